package com.tallavia.guitarmusic.bean;

/**
 * Whether the current user praised a blog. No member is read by the app so far.
 */
public class DidPraiseBlogDto {
}
