/*
 * Plain holder. AudioPlayer passes url to MediaPlayer.setDataSource and hands this same object
 * back in every listener callback.
 */
package com.garvorio.base.audioplayer;

/**
 * One piece of audio for AudioPlayer: where it plays from and the text the player bar shows.
 */
public class Audio {
    public String url;
    public String description;

    public Audio(String url, String description) {
        this.url = url;
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
