/*
 * Enumerates the two user relations, each carrying an Integer code (CARE 1, FANS 2) and a display
 * label; getValue returns the code and getEnumName the constant's name.
 */
package com.tallavia.guitarmusic.bean;

import com.tallavia.guitarmusic.core.ValuedEnum;

public enum RelationType implements ValuedEnum {

    CARE(1, "关注的人"),
    FANS(2, "粉丝");

    public String name;
    public Integer val;

    RelationType(Integer val, String name) {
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
