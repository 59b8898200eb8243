/*
 * Tells where tapping a message leads: code 0 means no navigation, and codes 1 to 3 open a blog,
 * album or user detail.
 */
package com.tallavia.guitarmusic.core;

public enum MessageLinkType implements ValuedEnum {
    NULL((short) 0,"不跳转"),
    BLOG((short) 1,"博客详情"),
    ALBUM((short)2,"专题详情"),
    USER((short)3,"用户详情");

    public String name;
    /**
     * val is a primitive short, so getValue autoboxes it to a Short on each call.
     */
    public short val;


    MessageLinkType(short val, String name) {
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
