package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

/**
 * 博客评论. No member is read by the app so far.
 */
public class BlogComment extends Identity {
}
