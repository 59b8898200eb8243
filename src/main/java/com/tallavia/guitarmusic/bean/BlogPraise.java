package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

/**
 * 博客点赞. No member is read by the app so far.
 */
public class BlogPraise extends Identity {
}
