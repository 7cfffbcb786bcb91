package com.jaldelor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldelor.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The README's start command (not part of the test suite; run it with -Dtest=RunApp): starts the stub server, then
 * the app under Robolectric as its host (the manifest's Application and launcher activity), follows the activities it
 * opens with the loopers idled, and prints the screen reached: the activity and its visible texts.
 * -Drunapp.user=NAME:PASSWORD first creates that user on the server and stores its account on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test public void run() throws Exception {
        Backend backend = new Backend().start();
        try {
            String user = System.getProperty("runapp.user");
            if (user != null && user.contains(":")) backend.signIn(backend.user(user.split(":")[0], user.split(":")[1]));
            System.out.println("Stub server: " + backend.baseUrl());

            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
            Activity screen = start(main);
            for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 3000; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(main.getComponent().getPackageName())) {
                    screen = start(next);
                    quiet = System.currentTimeMillis();
                }
                Thread.sleep(25);
            }
            System.out.println("Screen reached: " + screen.getClass().getName());
            print(screen.getWindow().getDecorView());
        } finally {
            backend.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        System.out.println("Started: " + intent.getComponent().getClassName());
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    private static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
