package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the CSJ SDK's FilterWord: one "not interested" reason.
 */
public class FilterWord {
    private final String name;

    public FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
