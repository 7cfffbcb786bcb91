/*
 * Stand-in for Answers (com.crashlytics.sdk.android:answers): a named custom event.
 */
package com.crashlytics.android.answers;

public class CustomEvent {
    public CustomEvent(String eventName) {
    }
}
