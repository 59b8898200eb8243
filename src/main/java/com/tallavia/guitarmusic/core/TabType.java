/*
 * Gives the format of a tab: image (0), GTP (1) or plain text (2), each with a label.
 */
package com.tallavia.guitarmusic.core;

public enum TabType implements ValuedEnum {

    IMG((short) 0, "图片"),
    GTP((short) 1, "GTP"),
    TXT((short) 2, "TXT");

    public String name;
    public Short val;

    TabType(Short val, String name) {
        this.val = val;
        this.name = name;
    }

    @Override
    public String getEnumName() {
        return name();
    }

    /**
     * Returns the label; for GTP and TXT it is the same text as the constant name.
     */
    public String getName() {
        return name;
    }

    @Override
    public Object getValue() {
        return val;
    }
}
