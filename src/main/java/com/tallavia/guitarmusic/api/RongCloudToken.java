package com.tallavia.guitarmusic.api;

/**
 * 融云token. No member is read by the app so far.
 */
public class RongCloudToken {
}
