package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the CSJ (Pangle) SDK's TTAdConfig: the settings the SDK is started with (the
 * stand-in's blank ads use none of them).
 */
public class TTAdConfig {
    private TTAdConfig() {
    }

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder asyncInit(boolean async) {
            return this;
        }

        /**
         * Always an empty config: every setter above drops its value, where the SDK's builder
         * stores each.
         */
        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
