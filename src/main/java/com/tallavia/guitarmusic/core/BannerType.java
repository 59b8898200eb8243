/*
 * Names the kinds of banner target, each with a Short code from 0 to 5 and a display label;
 * getValue returns the code and getEnumName the constant name.
 */
package com.tallavia.guitarmusic.core;

public enum BannerType implements ValuedEnum {

    BLOG((short) 0, "帖子"),
    ALBUM((short) 1, "专题"),
    LINK((short) 2, "链接"),
    TAB((short) 3, "歌谱"),
    SEARCH((short) 4, "搜索"),
    SINGER((short) 5, "歌手"),
    ;


    public String name;
    public Short val;

    BannerType(Short val, String name) {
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
