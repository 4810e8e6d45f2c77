package com.lanvelor;

import static com.lanvelor.StandIn.eventually;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app with Robolectric as its host (the README's start command; not a test, and not in surefire's run):
 * the stand-in server with its sample data, base_url on it, the manifest's launcher activity started as Android
 * would, the main looper run until the splash hands on, then the screen that comes up printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // Run through JUnitCore so the Robolectric runner sets up the Android environment that
        // launch() needs.
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        StandIn.setUp();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lanvelor");
        final Activity splash = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // Moves the main looper's clock on by 2 s, so posts that the splash delayed come due.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        eventually(new Runnable() {
            @Override
            public void run() {
                assertNotNull(shadowOf(splash).peekNextStartedActivity());
            }
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric records the started intent but builds nothing from it, so the next screen is
        // built here.
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : StandIn.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
