/*
 * Holds the two IM app key constants, chosen by a user's appType.
 */
package app.guitar.common.helper;

/**
 * The JMessage app keys of the two apps whose users chat with each other: a user's
 * {@code appType} 0 is the primary app, any other the secondary one.
 */
public class ImAppKeys {
    public static final String PRIMARY_APP_KEY = "local";
    public static final String SECONDARY_APP_KEY = "local-metronome";
}
