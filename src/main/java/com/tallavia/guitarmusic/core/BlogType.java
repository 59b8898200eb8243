/*
 * Lists blog kinds with Short codes 0 to 3 and display labels.
 */
package com.tallavia.guitarmusic.core;

public enum BlogType implements ValuedEnum {
    FEELING((short) 0, "说说"),
    GUITAR_MUSIC((short) 1, "吉他谱"),
    SING((short) 2, "弹唱"),
    TEACH((short) 3, "教程");

    public String name;
    public Short val;

    BlogType(Short val, String name) {
        this.val = val;
        this.name = name;
    }

    @Override
    public String getEnumName() {
        return name();
    }

    /**
     * Returns the display label, whereas getEnumName returns the constant name, such as FEELING.
     */
    public String getName() {
        return name;
    }

    @Override
    public Object getValue() {
        return val;
    }
}
