/*
 * Wraps one collection record around the blog it points to; PersonalListView skips records whose
 * blog is null.
 */
package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

/**
 * 博客收藏: the collected blog.
 */
public class BlogCollect extends Identity {
    public Blog blog;

    public Blog getBlog() {
        return blog;
    }
}
