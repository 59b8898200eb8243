/*
 * Carries the token and user of a successful login as public fields with getters only.
 */
package com.tallavia.guitarmusic.bean;

/**
 * Login answer: the token sent on later requests, and the user.
 */
public class LoginResult {
    public String token;
    public User user;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }
}
