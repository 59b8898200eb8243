/*
 * Marks whether a blog holds its own content (code 0) or an outside link (code 1), exposed through
 * ValuedEnum.
 */
package com.tallavia.guitarmusic.core;

public enum BlogLinkType implements ValuedEnum {

    SELF((short) 0, "自发内容"),
    OUT((short) 1, "外链");

    public String name;
    public Short val;

    BlogLinkType(Short val, String name) {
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
