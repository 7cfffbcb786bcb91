/*
 * Application class that runs the parent setup, initializes Firebase, then passes a new
 * Answers kit to Fabric.with.
 */
package com.jaldelor;

import com.google.firebase.FirebaseApp;

public class AirG extends ConfigApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize the Firebase SDK
        FirebaseApp.initializeApp(this);

        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.answers.Answers());
    }
}
