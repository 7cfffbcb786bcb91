/*
 * Stand-in for Answers (com.crashlytics.sdk.android:answers), the Fabric kit the app registers in
 * AirG and logs custom events to. Events are accepted and not sent or kept.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit<Boolean> {

    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
    }
}
