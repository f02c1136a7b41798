/*
 * Holds the menu id of one entity the user may browse; these ids become the permitted set handed
 * to doFilterCardConfig.
 */
package kd.mpscmm.msbd.workbench.pojo;

import java.io.Serializable;

/**
 * 卡片中的一个实体
 */
public class CardEntityInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String menuId;

    /** 实体的菜单ID */
    public String getMenuId() {
        return this.menuId;
    }

    /** 设置实体的菜单ID */
    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }
}
