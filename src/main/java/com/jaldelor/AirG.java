/*
 * Application class that runs the parent setup, initializes Firebase, then passes a new
 * Crashlytics object to a further startup call.
 */
package com.jaldelor;

import com.google.firebase.FirebaseApp;

public class AirG extends ConfigApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize the Firebase SDK
        FirebaseApp.a(this);

        d.a.a.a.c_2.a(this, new com.crashlytics.android.c.b_2());
    }
}
