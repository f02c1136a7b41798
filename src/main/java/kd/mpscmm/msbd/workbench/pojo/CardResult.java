/*
 * Carries one user's permission result for a card: whether its config must be filtered and,
 * optionally, the permitted entities. It is Java-serialized into the workbench page cache, keyed
 * by card id.
 */
package kd.mpscmm.msbd.workbench.pojo;

import java.io.Serializable;

/**
 * 用户对一张卡片的权限结果
 */
public class CardResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean needHandle;
    /**
     * When this is null and needHandle is true, the tests expect an empty permitted set, so every
     * "menu_" entry is removed.
     */
    private CardParams cardParams;

    /** 卡片配置是否需要按权限过滤 */
    public boolean isNeedHandle() {
        return this.needHandle;
    }

    /** 设置是否需要按权限过滤 */
    public void setNeedHandle(boolean needHandle) {
        this.needHandle = needHandle;
    }

    /** 卡片的权限参数，可为null */
    public CardParams getCardParams() {
        return this.cardParams;
    }

    /** 设置卡片的权限参数 */
    public void setCardParams(CardParams cardParams) {
        this.cardParams = cardParams;
    }
}
