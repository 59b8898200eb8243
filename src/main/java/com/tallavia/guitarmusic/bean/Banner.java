package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

/**
 * 轮播图. No member is read by the app so far.
 */
public class Banner extends Identity {
}
