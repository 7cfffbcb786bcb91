/*
 * Stand-in for Google sign-in (com.google.android.gms:play-services-auth): GoogleAuthException, a
 * token request that failed for good.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
