/*
 * Holds an album as read from the back end: its title, cover key, description and blogs, all kept
 * as public fields and read through getters only.
 */
package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;
import java.util.List;

/**
 * 专辑: a titled set of blogs with a cover image (Qiniu key).
 */
public class Album extends Identity {
    public String title;
    public String imagePath; // 封面, Qiniu key
    public String description;
    public List<Blog> blogList;

    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getDescription() {
        return description;
    }

    public List<Blog> getBlogList() {
        return blogList;
    }
}
