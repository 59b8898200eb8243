/*
 * Serializable base whose id is a boxed Long, so it stays null until it is set.
 */
package com.garvorio.base.bean;

import java.io.Serializable;

/**
 * Base of the entities that the server identifies by a Long id.
 */
public class Identity implements Serializable {
    public Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
