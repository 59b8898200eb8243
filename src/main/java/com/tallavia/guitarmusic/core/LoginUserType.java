/*
 * Identifies the login client with Short codes PC 0, APP 1 and IOS 2; getValue returns that code
 * as a boxed Short.
 */
package com.tallavia.guitarmusic.core;

public enum LoginUserType implements ValuedEnum {
    PC((short) 0, "PC登陆"),
    APP((short) 1, "APP登录"),
    IOS((short) 2, "IOS");

    public String name;
    public Short val;

    LoginUserType(Short val, String name) {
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
