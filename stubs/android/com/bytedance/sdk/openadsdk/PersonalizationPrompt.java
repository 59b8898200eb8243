package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the CSJ SDK's PersonalizationPrompt: the "personalised ads" entry of the dislike
 * choices.
 */
public class PersonalizationPrompt {
    private final String name;

    public PersonalizationPrompt(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
