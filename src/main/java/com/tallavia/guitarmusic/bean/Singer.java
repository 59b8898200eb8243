/*
 * Holds a singer record with its name, read through getName only.
 */
package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

/**
 * 歌手.
 */
public class Singer extends Identity {
    public String name;

    public String getName() {
        return name;
    }
}
