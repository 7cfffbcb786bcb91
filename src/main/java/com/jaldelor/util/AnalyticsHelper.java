/*
 * Sends screen views and events to the app's Tracker, reached by casting the activity's
 * Application to AirG, and names both after the activity's simple class name.
 */
package com.jaldelor.util;

import android.app.Activity;

import com.jaldelor.AirG;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;

import java.util.HashMap;

public class AnalyticsHelper {

    public static void trackScreen(Activity activity, String title) {

        AirG app = (AirG) activity.getApplication();
        Tracker t = app.getTracker();

        // Example: title Inbox in activity Settings gives Settings~Inbox; a null title leaves just
        // Settings.
        String nom = activity.getClass().getSimpleName();
        if (title != null) {
            nom += "~" + title;
        }

        t.setScreenName(nom);
        t.send(new ScreenViewBuilder().build());
    }

    /**
     * Use the string resource Ids
     * setup for the GA events. These Ids all start with GA_
     * @param activity the activity to send the event
     * @param id identifier represented by string resources
     */
    public static void trackEvent(Activity activity, int id) {
        trackEventWithParams(activity, id, null);
    }

    /**
     * Use the string resource Ids
     * setup for the GA events. These Ids all start with GA_
     * @param activity the activity to send the event
     * @param id identifier represented by string resources
     * @param params params to send with the ga event
     */
    public static void trackEventWithParams(Activity activity, int id, HashMap<String,String> params) {

        // Each entry adds "key: value ", so a map of a to 1 gives "a: 1 " with a trailing space;
        // order follows HashMap iteration, and a null map leaves the label empty.
        String label = "";

        if(params != null) {
            for(String key :  params.keySet()) {
                label += key + ": " + params.get(key) + " ";
            }
        }

        // A null activity sends nothing, though the label has already been built; trackScreen has
        // no such check.
        if (activity != null) {
            AirG app = (AirG) activity.getApplication();
            Tracker t = app.getTracker();

            String category = activity.getClass().getSimpleName();
            // id must be a string resource; its text becomes the event action.
            String action = activity.getString(id);

            EventBuilder builder = new EventBuilder();
            builder.setCategory(category);
            builder.setAction(action);
            builder.setLabel(label);

            t.send(builder.build());
        }
    }
}
