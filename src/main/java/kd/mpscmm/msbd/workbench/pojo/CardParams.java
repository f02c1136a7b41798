/*
 * Lists the entities a card's user may browse. The list is created once and filled through the
 * getter, and it serializes together with its items.
 */
package kd.mpscmm.msbd.workbench.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 卡片的权限参数
 */
public class CardParams implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<CardEntityInfo> cardEntityInfos = new ArrayList<>();

    /** 用户拥有浏览权限的实体 */
    public List<CardEntityInfo> getCardEntityInfos() {
        return this.cardEntityInfos;
    }
}
