package com.lanvelor;

import static com.lanvelor.StandIn.eventually;
import static com.lanvelor.StandIn.row;
import static com.lanvelor.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvelor.Activity.ActivityDashboard;
import com.lanvelor.Activity.ActivityImage;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EventHomeworkTest {

    /**
     * Built anew for each test in setUp, after StandIn has saved base_url and the login. Anything
     * the dashboard reads from preferences while starting is therefore already there.
     */
    private ActivityDashboard activity;

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
        StandIn.loggedInAs("101", "7", "71");
        activity = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
    }

    /**
     * Taps a day of the current month, as the calendar's day view does
     */
    private void tapDay(int day) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // getDeclaredMethod also finds a non-public method, and setAccessible then lets invoke
        // call it. If the library has no such method with these parameters, this throws
        // NoSuchMethodException rather than failing an assertion.
        Method onDateClicked = MaterialCalendarView.class.getDeclaredMethod("onDateClicked", CalendarDay.class, boolean.class);
        onDateClicked.setAccessible(true);
        onDateClicked.invoke(activity.findViewById(R.id.calendarView), CalendarDay.from(calendar), true);
    }

    @Test
    public void eventsOfTheSelectedDayAreListedAndOpenTheImage() throws Exception {
        activity.swipeFragment("FragmentEvent", null);
        // Runs the fragment transaction that swipeFragment queued, so the count and list views
        // exist before they are looked up.
        ShadowLooper.idleMainLooper();
        final TextView count = activity.findViewById(R.id.tvEventCount);
        final RecyclerView list = activity.findViewById(R.id.rvFragEvent);
        // Waits only until the count shows any text. That means the first load has been answered
        // before a day is tapped.
        eventually(new Runnable() {
            @Override
            public void run() {
                assertTrue(count.getText().length() > 0);
            }
        });
        tapDay(5);
        eventually(new Runnable() {
            @Override
            public void run() {
                assertEquals("2 event found", count.getText().toString());
                assertEquals("Science fair", text(row(list, 0), R.id.tvEventName));
            }
        });
        // Once the wait above has seen row 0 laid out, row 1 is read at once without polling.
        assertEquals("Parents meeting", text(row(list, 1), R.id.tvEventName));
        row(list, 0).performClick();
        // getNextStartedActivity removes the intent it returns, so each click must be followed by
        // exactly one read.
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityImage.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("url").endsWith("/images/image.png"));
        assertEquals("Science fair", image.getStringExtra("title"));

        // The list is expected to be hidden, not merely emptied, when the day has no events.
        tapDay(6);
        eventually(new Runnable() {
            @Override
            public void run() {
                assertEquals("No event found", count.getText().toString());
                assertEquals(View.GONE, list.getVisibility());
            }
        });

        final SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        eventually(new Runnable() {
            @Override
            public void run() {
                panel.computeScroll(); // as each frame's drawing does
                // A delta of 0 requires the flip button to be rotated to exactly 180 degrees once
                // the panel has settled expanded.
                assertEquals(180f, activity.findViewById(R.id.flipBtn).getRotation(), 0f);
            }
        });
    }

    @Test
    public void dayTappedWhileTheMonthLoadsStillGetsTheMonthsMarks() throws Exception {
        activity.swipeFragment("FragmentEvent", null);
        // Runs the transaction without idling the main looper, so the day is tapped while the
        // fragment's first request is still unanswered.
        activity.getSupportFragmentManager().executePendingTransactions();
        tapDay(5);
        final TextView count = activity.findViewById(R.id.tvEventCount);
        // dayViewDecorators is a private field of MaterialCalendarView, read by reflection. The
        // single decorator expected is the month's marks, added once even though a day was tapped
        // meanwhile.
        final Field decorators = MaterialCalendarView.class.getDeclaredField("dayViewDecorators");
        decorators.setAccessible(true);
        eventually(new Runnable() {
            @Override
            public void run() {
                assertEquals("2 event found", count.getText().toString());
                try {
                    assertEquals(1, ((List<?>) decorators.get(activity.findViewById(R.id.calendarView))).size());
                } catch (IllegalAccessException e) {
                    // Field.get throws a checked exception that Runnable.run cannot declare.
                    // Wrapping it as a RuntimeException lets eventually catch it and retry until
                    // its deadline.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Test
    public void homeworkListsTheClassesRowsWithEmptyDescriptionHidden() {
        activity.swipeFragment("FragmentHomework", null);
        ShadowLooper.idleMainLooper();
        final RecyclerView list = activity.findViewById(R.id.rvFragHomework);
        eventually(new Runnable() {
            @Override
            public void run() {
                // Exactly two rows are expected for standard 7, division 71. The count is checked
                // before any row is read, so a third matching row would fail here.
                assertEquals(2, list.getAdapter().getItemCount());
                assertEquals("Maths: fractions", text(row(list, 0), R.id.tvTitle));
            }
        });
        View second = row(list, 1);
        assertEquals("English: reading", text(second, R.id.tvTitle));
        assertEquals(View.GONE, second.findViewById(R.id.tvDescription).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tvDescription).getVisibility());
        // The bottom view stays visible on this last row as well.
        assertEquals(View.VISIBLE, second.findViewById(R.id.viewBottom).getVisibility());

        second.performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityImage.class.getName(), image.getComponent().getClassName());
        assertEquals("English: reading", image.getStringExtra("title"));
    }
}
