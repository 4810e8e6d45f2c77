/*
 * Robolectric tests of the dashboard, with student 101 logged in before each test: the drawer's
 * fragment switching, the profile's details, photo and rate link, and the image screen. Fragment
 * changes are checked after idling the main looper, because commit runs there later. Data from the
 * server is awaited with eventually.
 */
package com.lanvelor;

import static com.lanvelor.StandIn.eventually;
import static com.lanvelor.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;

import com.lanvelor.Activity.ActivityDashboard;
import com.lanvelor.Activity.ActivityImage;
import com.lanvelor.Fragment.FragmentAttendance;
import com.lanvelor.Fragment.FragmentCalendarAttendance;
import com.lanvelor.Fragment.FragmentEvent;
import com.lanvelor.Fragment.FragmentHomework;
import com.lanvelor.Fragment.FragmentNotification;
import com.lanvelor.Fragment.FragmentOtherNotification;
import com.lanvelor.Fragment.FragmentProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private ActivityDashboard activity;

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
        StandIn.loggedInAs("101", "7", "71");
    }

    private void assertShows(Class<?> fragmentClass) {
        // Without idling, the replace committed by swipeFragment has not run yet and the container
        // still holds the previous fragment.
        ShadowLooper.idleMainLooper();
        // Compares exact classes, so a subclass of the expected fragment would fail.
        assertEquals(fragmentClass, activity.getSupportFragmentManager().findFragmentById(R.id.flContainer).getClass());
    }

    @Test
    public void opensOnAttendanceAndEachNavigationItemShowsItsFragment() {
        activity = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
        assertShows(FragmentAttendance.class);
        // Attendance comes last to prove the drawer can return to the fragment it opened on; both
        // arrays must stay in the same order.
        int[] items = {R.id.navEvent, R.id.navHomework, R.id.navNotification, R.id.navOtherNotification, R.id.navProfile, R.id.navAttendance};
        Class<?>[] fragments = {FragmentEvent.class, FragmentHomework.class, FragmentNotification.class,
                FragmentOtherNotification.class, FragmentProfile.class, FragmentAttendance.class};
        NavigationView navigation = activity.findViewById(R.id.navigationView);
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction goes through the listener set in onCreate, just as a tap
            // would.
            navigation.getMenu().performIdentifierAction(items[i], 0);
            assertShows(fragments[i]);
        }
        // The calendar fragment is not in the drawer menu, so it is opened by name.
        activity.swipeFragment("FragmentCalendarAttendance", null);
        assertShows(FragmentCalendarAttendance.class);
    }

    @Test
    public void profileShowsAndSavesTheStudentsDetails() {
        activity = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
        activity.swipeFragment("FragmentProfile", null);
        eventually(new Runnable() {
            @Override
            public void run() {
                // Waiting on tvName alone means the other fields and the saved preferences are
                // expected to be filled in the same step.
                assertEquals("Aarav Mehta", text(activity.getWindow().getDecorView(), R.id.tvName));
            }
        });
        assertEquals("Aarav Mehta", text(activity.getWindow().getDecorView(), R.id.tvTitleName));
        assertEquals("9800000101", text(activity.getWindow().getDecorView(), R.id.tvMobile));
        // Standard and division show the server's names, 7th and A, not the stored ids 7 and 71.
        assertEquals("7th", text(activity.getWindow().getDecorView(), R.id.tvStandard));
        assertEquals("A", text(activity.getWindow().getDecorView(), R.id.tvDivision));
        assertEquals("12 Lake Road, Pune", text(activity.getWindow().getDecorView(), R.id.tvAddress));
        assertEquals("SVM01", text(activity.getWindow().getDecorView(), R.id.tvSchoolCode));
        assertTrue(StandIn.get("student_image").endsWith("/images/photo.png"));
        assertEquals("Aarav Mehta", StandIn.get("student_name"));

        activity.findViewById(R.id.ivProfile).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityImage.class.getName(), image.getComponent().getClassName());
        // The image screen gets the same URL the profile saved, and the title comes as a
        // CharSequence, hence getCharSequenceExtra.
        assertEquals(StandIn.get("student_image"), image.getStringExtra("url"));
        assertEquals("Aarav Mehta", image.getCharSequenceExtra("title").toString());

        activity.findViewById(R.id.tvUpdate).performClick();
        // The update link opens the market URI built from the package name, the one
        // Preference.rateAction tries first.
        assertEquals("market://details?id=com.lanvelor", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void imageScreenShowsTheTitleAndLoadsTheImage() {
        // The "?screen" suffix turns the request into a query on image.png.
        Intent intent = new Intent().putExtra("url", StandIn.get("base_url") + "images/image.png?screen").putExtra("title", "Sports day");
        final ActivityImage image = Robolectric.buildActivity(ActivityImage.class, intent).setup().get();
        assertEquals("Sports day", image.getTitle().toString());
        final ImageView view = image.findViewById(R.id.ivImage);
        // Before Picasso's background load finishes, the view holds the placeholder, which the
        // test expects to be a GradientDrawable.
        assertTrue(view.getDrawable() instanceof GradientDrawable);
        eventually(new Runnable() {
            @Override
            public void run() {
                assertTrue(view.getDrawable() instanceof BitmapDrawable);
                // A bitmap 160 pixels wide shows that the served image replaced the placeholder,
                // rather than the error drawable.
                assertEquals(160, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
            }
        });
    }
}
