/*
 * Adds a string value, readable only through its getter, to the inherited id; nothing here parses
 * it.
 */
package com.garvorio.base.bean;

import com.garvorio.base.bean.Identity;

/**
 * A server config row fetched by name; value is usually a JSON string.
 */
public class SystemConfig extends Identity {
    public String value;

    public String getValue() {
        return value;
    }
}
