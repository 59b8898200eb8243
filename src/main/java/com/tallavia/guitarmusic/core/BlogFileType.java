/*
 * Classifies a blog attachment as image, audio or video, with Short codes 0, 1 and 2 and labels
 * for display.
 */
package com.tallavia.guitarmusic.core;

public enum BlogFileType implements ValuedEnum {
    IMAGE((short) 0, "图片"),
    AUDIO((short) 1, "音频"),
    VIDEO((short)2, "视频");

    public String name;
    public Short val;

    BlogFileType(Short val, String name) {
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
