/*
 * Holds one mutable, process-wide value that chooses the app flavour; it defaults to 1.
 */
package lib.guitar.common;

/**
 * The flavour this build of the app is. appType 1 is the score app: the nav bar shows, and its
 * blog tab is hidden in audit mode. appType 2 is the rhythm (metronome) app.
 */
public class AppConfig {
    public static Integer appType = 1;
}
