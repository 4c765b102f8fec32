/*
 * Holds one row of the home list: type is one of the TYPE_ codes, object carries that row's data
 * and showAt gives its position. Any field a constructor does not take stays at 0 or null.
 */
package com.ixtafen.color.crystal.tinting.model;

public class HomeInfoBean {
    public static final int TYPE_TOP_BANNER = 0;
    public static final int TYPE_OLD_THEME = 4;
    public static final int TYPE_LIST_TITLE = 1;
    public static final int TYPE_LIST_CONTENT = 2;
    public static final int TYPE_OLD_THEME_TITLE = 3;

    public int type;
    public Object object;
    public long showAt;

    public HomeInfoBean(int type) {
        this.type = type;
    }

    public HomeInfoBean(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public HomeInfoBean(int type, long showAt, Object object) {
        this.type = type;
        this.showAt = showAt;
        this.object = object;
    }
}
