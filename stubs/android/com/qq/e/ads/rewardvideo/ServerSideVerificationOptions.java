package com.qq.e.ads.rewardvideo;

/**
 * Stand-in for the GDT SDK's ServerSideVerificationOptions (the project sets none of its fields).
 */
public class ServerSideVerificationOptions {
    public static class Builder {
        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
