/*
 * Stand-in for the Facebook SDK's FacebookException: an error of a login or share.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
