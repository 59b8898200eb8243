/*
 * Only message is read from the error body; its other fields are not kept.
 */
package com.tallavia.guitarmusic.api;

/**
 * The JSON body of a server error.
 */
public class ErrorCode {
    public String message;

    public String getMessage() {
        return message;
    }
}
