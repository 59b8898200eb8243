package com.qq.e.ads.nativ;

/**
 * Stand-in for the GDT SDK's ADSize: an ad's width and height in dp, or FULL_WIDTH / AUTO_HEIGHT (the
 * stand-in's blank ads do not use it).
 */
public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
