/*
 * Holds one tab of the 交友圈 screen; title, style and type are public fields read through getters,
 * with no setters.
 */
package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

/**
 * 交友圈分类: style 1 or 2 picks the list look, type is the forum-list type.
 */
public class TabTopic extends Identity {
    public String title;
    public int style;
    public int type;

    public String getTitle() {
        return title;
    }

    public int getStyle() {
        return style;
    }

    public int getType() {
        return type;
    }
}
