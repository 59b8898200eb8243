/*
 * Holds the single token string from the server's reply, read through getToken.
 */
package com.tallavia.guitarmusic.api;

/**
 * 七牛上传token: the upload token the server signs for the app's Qiniu bucket.
 */
public class QiniuToken {
    public String token;

    public String getToken() {
        return token;
    }
}
