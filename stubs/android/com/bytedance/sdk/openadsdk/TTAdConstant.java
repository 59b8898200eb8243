package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the CSJ SDK's TTAdConstant (the values the project uses).
 */
public class TTAdConstant {
    public static final int VERTICAL = 1;
    /** getInteractionType(): the ad opens a landing page. */
    public static final int INTERACTION_TYPE_LANDING_PAGE = 3;

    public enum RitScenes {
        CUSTOMIZE_SCENES, GAME_GIFT_BONUS
    }
}
