/*
 * Lists search categories with Short codes 0 to 7 and display labels, exposing each code through
 * ValuedEnum.getValue and the constant name through getEnumName.
 */
package com.tallavia.guitarmusic.bean;

import com.tallavia.guitarmusic.core.ValuedEnum;

public enum SearchType implements ValuedEnum {
    TAPS((short) 0, "歌谱"),
    GOODS((short) 1, "商品"),
    SING((short) 2, "弹唱"),
    USER((short) 3, "用户"),
    ALL((short) 4, "全部"),
    COURSE((short) 5, "教程"),
    ARTICLE((short) 6, "文章"),
    VIDEO((short) 7, "小视频");
    

    public String name;
    /**
     * Each code equals the constant's position in the list; ALL, for example, is fifth and has
     * code 4.
     */
    public Short val;

    SearchType(Short val, String name) {
        this.val = val;
        this.name = name;
    }

    @Override
    public String getEnumName() {
        return name();
    }

    @Override
    public Object getValue() {
        return val;
    }
}
