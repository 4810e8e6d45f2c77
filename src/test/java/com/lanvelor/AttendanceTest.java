/*
 * Robolectric tests of the attendance screens that the dashboard opens first: the month list, its
 * empty and offline states, the month filter, the calendar totals, and the sharing of one Volley
 * queue across refreshes. open stores a login for the given student id with standard 7 and
 * division 71 and then starts the dashboard. The tests expect three rows this month for student
 * 101 and none for 102.
 */
package com.lanvelor;

import static com.lanvelor.StandIn.eventually;
import static com.lanvelor.StandIn.row;
import static com.lanvelor.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.lanvelor.Activity.ActivityDashboard;
import com.lanvelor.Activity.ActivityImage;
import com.lanvelor.Fragment.FragmentCalendarAttendance;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    private ActivityDashboard activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
    }

    private void open(String studentId) {
        StandIn.loggedInAs(studentId, "7", "71");
        activity = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
        list = activity.findViewById(R.id.rvFragAttendance);
    }

    @Test
    public void listShowsTheMonthsAttendanceAndThePhotoOpensTheImage() {
        open("101");
        // LocalDate.toString gives yyyy-MM-dd, so the first eight characters are the year, the
        // month and the trailing dash, and appending 01 gives the first day of the current month.
        final String month = LocalDate.now().toString().substring(0, 8);
        eventually(new Runnable() {
            @Override
            public void run() {
                assertEquals(3, list.getAdapter().getItemCount());
                // The first row must be the first day of the month, so the list starts at the
                // month's earliest record.
                assertEquals(month + "01", text(row(list, 0), R.id.tvDate));
            }
        });
        View first = row(list, 0), last = row(list, 2);
        assertEquals("Aarav Mehta", text(first, R.id.tvName));
        assertEquals("08:55", text(first, R.id.tvTime));
        TextView present = first.findViewById(R.id.tvAttendance), absent = last.findViewById(R.id.tvAttendance);
        assertEquals("Present", present.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.colorPresent), present.getCurrentTextColor());
        assertEquals("Absent", absent.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.colorAbsent), absent.getCurrentTextColor());
        assertEquals(View.GONE, first.findViewById(R.id.viewBottom).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.viewBottom).getVisibility());

        first.findViewById(R.id.ivProfile).performClick();
        // Clicking the photo starts ActivityImage at once, with no network wait, passing the photo
        // URL and the student's name as a String title.
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityImage.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("url").endsWith("/images/photo.png"));
        assertEquals("Aarav Mehta", image.getStringExtra("title"));
    }

    @Test
    public void studentWithoutAttendanceThisMonthSeesTheEmptyState() {
        open("102");
        eventually(new Runnable() {
            @Override
            public void run() {
                assertEquals(View.VISIBLE, activity.findViewById(R.id.llEmptyContent).getVisibility());
                assertEquals(View.GONE, list.getVisibility());
            }
        });
    }

    @Test
    public void withoutNetworkTheListSaysSoAndShowsTheEmptyState() {
        // With no active network isNetworkAvailable is false, so no request is sent. The toast and
        // the empty state are therefore already in place when setup returns, with no need for
        // eventually.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open("101");
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llEmptyContent).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void monthFilterShowsThePickedMonthsRows() {
        open("101");
        // This gives the previous month in the current year. In January, minusMonths gives
        // December of the year before and withYear moves it back to December of this year, so the
        // picker's item 11 is clicked.
        final LocalDate previous = LocalDate.now().withDayOfMonth(1).minusMonths(1).withYear(LocalDate.now().getYear());
        eventually(new Runnable() {
            @Override
            public void run() {
                assertEquals(3, list.getAdapter().getItemCount());
            }
        });
        activity.findViewById(R.id.fabFilter).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.select_month), shadowOf(picker).getTitle().toString());
        // Picker items are the months in calendar order, so the index is the month number minus
        // one.
        shadowOf(picker).clickOnItem(previous.getMonthValue() - 1);
        eventually(new Runnable() {
            @Override
            public void run() {
                assertEquals(previous.withDayOfMonth(10).toString(), text(row(list, 0), R.id.tvDate));
                assertEquals("Absent", text(row(list, 2), R.id.tvAttendance));
            }
        });
    }

    @Test
    public void calendarShowsTheMonthsTotalsAndReloadsOnAnotherMonth() {
        open("101");
        // The calendar button replaces the list with FragmentCalendarAttendance in the same
        // container, which shows its totals as "N Days".
        activity.findViewById(R.id.fabCalendarFilter).performClick();
        eventually(new Runnable() {
            @Override
            public void run() {
                assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof FragmentCalendarAttendance);
                assertEquals("2 Days", ((TextView) activity.findViewById(R.id.tvPresent)).getText().toString());
                assertEquals("1 Days", ((TextView) activity.findViewById(R.id.tvAbsent)).getText().toString());
            }
        });
        ((MaterialCalendarView) activity.findViewById(R.id.calendarView)).goToPrevious();
        // Going back a month must reload the totals; the previous month's figures are the reverse
        // of this month's, so values left over from this month would fail.
        eventually(new Runnable() {
            @Override
            public void run() {
                assertEquals("1 Days", ((TextView) activity.findViewById(R.id.tvPresent)).getText().toString());
                assertEquals("2 Days", ((TextView) activity.findViewById(R.id.tvAbsent)).getText().toString());
            }
        });
    }

    /**
     * The live threads of Volley's request queues started after the thread of that id
     */
    private static int networkThreadsSince(long id) {
        int count = 0;
        // getAllStackTraces holds the live threads of the whole JVM, including queues from earlier
        // tests. Ids grow with each new thread, so the id filter keeps only the threads created
        // after the marker.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher && thread.getId() > id && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void refreshesShareTheScreensRequestQueueWhichStopsWithIt() throws Exception {
        // This thread is never started; it only reserves an id that every thread created
        // afterwards exceeds.
        final long since = new Thread().getId();
        StandIn.loggedInAs("101", "7", "71");
        ActivityController<ActivityDashboard> controller = Robolectric.buildActivity(ActivityDashboard.class).setup();
        for (int i = 0; i < 3; i++) {
            // Three pull-to-refresh gestures, each expected to reload the list after the first
            // load.
            StandIn.pullToRefresh((SwipeRefreshLayout) controller.get().findViewById(R.id.swipeView));
        }
        eventually(new Runnable() {
            @Override
            public void run() {
                // Volley starts four network dispatchers per queue by default, so 4 means the
                // first load and all three refreshes used one queue; a queue per load would give
                // 16.
                assertEquals(4, networkThreadsSince(since));
            }
        });
        // Destroying the activity must stop that queue, ending all of its dispatcher threads.
        controller.destroy();
        eventually(new Runnable() {
            @Override
            public void run() {
                assertEquals(0, networkThreadsSince(since));
            }
        });
    }
}
