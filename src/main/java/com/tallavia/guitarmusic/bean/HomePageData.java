package com.tallavia.guitarmusic.bean;

/**
 * 首页数据. No member is read by the app so far.
 */
public class HomePageData {
}
