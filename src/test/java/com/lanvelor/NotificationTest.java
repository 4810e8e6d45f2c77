package com.lanvelor;

import static com.lanvelor.StandIn.eventually;
import static com.lanvelor.StandIn.row;
import static com.lanvelor.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanvelor.Activity.ActivityDashboard;
import com.lanvelor.Activity.ActivityImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private ActivityDashboard activity;
    /**
     * Both fields are set by show, so it must run before assertRows or swipeView are used.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
        StandIn.loggedInAs("101", "7", "71");
    }

    private void show(String fragmentName) {
        activity = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
        activity.swipeFragment(fragmentName, null);
        ShadowLooper.idleMainLooper();
        // The same list id serves both FragmentNotification and FragmentOtherNotification.
        list = activity.findViewById(R.id.rvFragNotification);
    }

    private void assertRows(final int count, final String firstTitle) {
        eventually(new Runnable() {
            @Override
            public void run() {
                assertEquals(count, list.getAdapter().getItemCount());
                assertEquals(firstTitle, text(row(list, 0), R.id.tvTitle));
            }
        });
    }

    private SwipeRefreshLayout swipeView() {
        return activity.findViewById(R.id.swipeView);
    }

    @Test
    public void notificationsOfAllTypesThenOfTheChosenType() throws Exception {
        show("FragmentNotification");
        assertRows(3, "Uniform check");

        activity.findViewById(R.id.fabFilter).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, types.getListView().getAdapter().getCount());
        assertEquals("All", types.getListView().getAdapter().getItem(0).toString());
        assertEquals("Holiday", types.getListView().getAdapter().getItem(2).toString());
        // Position 2 is the third entry of the type list, checked above to be "Holiday".
        shadowOf(types).clickOnItem(2);
        assertRows(1, "Winter break");

        StandIn.pullToRefresh(swipeView());
        // The refresh must keep the chosen type, so one row is still expected rather than three.
        assertRows(1, "Winter break");
    }

    @Test
    public void refreshBeforeAnyTypeHasLoadedAsksForACategory() throws Exception {
        // Overrides the SVM01 code saved by loggedInAs before the activity is built. The refresh
        // below is pulled straight after show, without waiting for any answer.
        StandIn.set("school_code", "SVM02");
        show("FragmentNotification");
        StandIn.pullToRefresh(swipeView());
        assertEquals(activity.getString(R.string.please_select_category), ShadowToast.getTextOfLatestToast());
        // pullToRefresh turns the spinner on itself, so this checks that the fragment turned it
        // off again.
        assertFalse(swipeView().isRefreshing());
    }

    @Test
    public void typesThatFailToLoadShowTheEmptyStateAndStopTheSpinner() {
        // Every request path then gains a "missing/" prefix. For example, notification-type.php
        // arrives as "missing/notification-type", matches no case in HpServicesServer.answer, and
        // gets a 404 with an empty body.
        StandIn.set("base_url", StandIn.get("base_url") + "missing/");
        show("FragmentNotification");
        eventually(new Runnable() {
            @Override
            public void run() {
                assertEquals(View.VISIBLE, activity.findViewById(R.id.llEmptyContent).getVisibility());
                assertFalse(swipeView().isRefreshing());
            }
        });
    }

    @Test
    public void otherNotificationsAreThisStudentsAndOpenTheImage() {
        show("FragmentOtherNotification");
        assertRows(2, "Well done");
        assertEquals("Fee reminder", text(row(list, 1), R.id.tvTitle));
        assertEquals("Good marks in the maths test", text(row(list, 0), R.id.tvDescription));

        row(list, 0).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityImage.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("url").endsWith("/images/image.png"));
        assertEquals("Well done", image.getStringExtra("title"));
    }
}
