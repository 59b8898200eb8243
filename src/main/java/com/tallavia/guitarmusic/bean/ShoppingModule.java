package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

/**
 * 商品首页模块. No member is read by the app so far.
 */
public class ShoppingModule extends Identity {
}
