package com.facebook;

/**
 * Stand-in for the Facebook Android SDK's FacebookException, which no registry serves.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
