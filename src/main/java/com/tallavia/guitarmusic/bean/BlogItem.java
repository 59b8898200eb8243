/*
 * Holds one blog file entry, filled through setters; being Serializable, it can be put into an
 * Intent or Bundle.
 */
package com.tallavia.guitarmusic.bean;

import java.io.Serializable;

/**
 * One attachment/outline item of a blog: t is the file type (1 image, 2 video, 3 audio, 4 gtp), c the Qiniu key.
 */
public class BlogItem implements Serializable {
    public int t;
    public String c;

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public void setC(String c) {
        this.c = c;
    }
}
