/*
 * Stand-in for Firebase (com.google.firebase:firebase-common): FirebaseApp. Not served; accepts the
 * app's initialization call and records nothing.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
