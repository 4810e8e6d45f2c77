package com.lanvelor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvelor.Utils.Preference;
import com.squareup.picasso.PicassoProvider;

import hpservices.HpServicesServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part for the tests and the launcher: the hp_services stand-in on 127.0.0.1 with its sample
 * data, base_url pointed at it, Picasso's provider set up, and the main looper run while the network answers.
 */
public final class StandIn {

    private static HpServicesServer server;

    /**
     * Call before building an activity. base_url is written again each time because Robolectric
     * clears preferences between tests.
     */
    public static void setUp() throws IOException {
        // Started only once and reused by every later setUp; port 0 takes any free port.
        if (server == null) {
            server = HpServicesServer.start(0, new File("stubs/hp_services.json"));
        }
        // Picasso takes its context from this provider, whose authority is the package name with
        // the library's suffix.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanvelor.com.squareup.picasso");
        set("base_url", server.getBaseUrl());
    }

    /**
     * Saves the details of a logged-in student of the sample data
     */
    public static void loggedInAs(String studentId, String standardId, String divisionId) {
        set("LoginStatus_schoolsvm", "1");
        set("school_code", "SVM01");
        set("student_id", studentId);
        set("standardid", standardId);
        set("divisionid", divisionId);
    }

    public static void set(String key, String value) {
        Preference.setString(RuntimeEnvironment.getApplication(), "SettingPreference_schoolsvm", key, value);
    }

    public static String get(String key) {
        return Preference.getString(RuntimeEnvironment.getApplication(), "SettingPreference_schoolsvm", key, null);
    }

    /**
     * Runs the main looper until the check passes, for up to 10 s while the stand-in answers
     */
    public static void eventually(Runnable check) {
        // A wall-clock deadline, since answers come over a real socket on another thread rather
        // than on the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Also advances the looper's clock by 25 ms, so delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            try {
                check.run();
                return;
            } catch (AssertionError | RuntimeException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    /**
     * Pulls a list down, as a swipe does: the spinner shows, then the listener is told
     */
    public static void pullToRefresh(SwipeRefreshLayout swipeView) throws Exception {
        // setRefreshing alone never calls the listener, so the private mListener is called
        // directly, as a swipe would.
        swipeView.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeView)).onRefresh();
    }

    /**
     * The row view at a position of a list, once laid out
     */
    public static View row(RecyclerView recyclerView, int position) {
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The texts of the visible TextViews (hints of empty ones) under a view
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Gone or invisible views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
