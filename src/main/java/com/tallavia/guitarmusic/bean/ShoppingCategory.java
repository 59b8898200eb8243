package com.tallavia.guitarmusic.bean;

import com.garvorio.base.bean.Identity;

/**
 * 商品分类. No member is read by the app so far.
 */
public class ShoppingCategory extends Identity {
}
