/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-core): CallbackManager. The
 * sign-in stand-in answers a login button at once (see LoginButton), so no activity result is
 * ever the Facebook login's: onActivityResult handles none.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
