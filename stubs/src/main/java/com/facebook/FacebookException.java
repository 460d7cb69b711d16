/*
 * Stand-in for the Facebook SDK's FacebookException (not rebuilt: Facebook share is an outside
 * service).
 */
package com.facebook;

/**
 * A failure of a Facebook SDK call.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
