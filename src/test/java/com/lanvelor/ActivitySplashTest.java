/*
 * Robolectric tests of the splash screen. After its delay the splash checks the app version, then
 * opens login, or signs in again with a saved login and opens the dashboard. Each test starts with
 * no login unless it stores one. Results are asserted through eventually because the network
 * answers arrive asynchronously.
 */
package com.lanvelor;

import static com.lanvelor.StandIn.eventually;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.lanvelor.Activity.ActivityDashboard;
import com.lanvelor.Activity.ActivityLogin;
import com.lanvelor.Activity.ActivitySplash;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    private ActivitySplash activity;

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
    }

    /**
     * Starts the splash and lets its 2 s pass
     */
    private void start() {
        activity = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Moving the main looper 2 seconds ahead fires the splash's delayed step without waiting
        // in real time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * Passes only once the splash has started the expected activity and is finishing, so the
     * splash stays off the back stack.
     */
    private void assertOpens(Class<?> activityClass) {
        eventually(new Runnable() {
            @Override
            public void run() {
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertNotNull(next);
                assertEquals(activityClass.getName(), next.getComponent().getClassName());
                assertTrue(activity.isFinishing());
            }
        });
    }

    @Test
    public void startShowsTheTwoImages() {
        // No looper idling here, so only the layout is checked, before any delayed step runs.
        activity = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertNotNull(activity.findViewById(R.id.topImage));
        assertNotNull(activity.findViewById(R.id.bottomImage));
    }

    @Test
    public void upToDateWithoutLoginOpensLogin() {
        start();
        assertOpens(ActivityLogin.class);
    }

    @Test
    public void savedLoginLogsInAgainAndOpensDashboard() {
        // Empty ids are stored so the assertions after opening prove the splash fetched and saved
        // them again, here 101 and 71.
        StandIn.loggedInAs("", "", "");
        StandIn.set("student_mobile", "9800000101");
        StandIn.set("student_password", "aarav101");
        start();
        assertOpens(ActivityDashboard.class);
        assertEquals("101", StandIn.get("student_id"));
        assertEquals("71", StandIn.get("divisionid"));
    }

    @Test
    public void refusedSavedLoginShowsTheServersMessageAndOpensLogin() {
        StandIn.loggedInAs("101", "7", "71");
        StandIn.set("student_mobile", "9800000101");
        StandIn.set("student_password", "changed");
        start();
        assertOpens(ActivityLogin.class);
        assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
        // A refused saved login resets the stored flag to "0" as well as showing the server's
        // message.
        assertEquals("0", StandIn.get("LoginStatus_schoolsvm"));
    }

    @Test
    public void outOfDateShowsDialogWhoseUpdateOpensTheStore() {
        // The test expects this school code to make the version check report an out-of-date app.
        StandIn.set("school_code", "SVM02");
        start();
        eventually(new Runnable() {
            @Override
            public void run() {
                assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.information), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets anything the click posted run before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.lanvelor", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void versionAnswerThatIsNotJsonShowsTheDialogInsteadOfCrashing() {
        // The trailing "?" turns whatever endpoint path the app appends into a query string, so
        // the reply is the image rather than JSON, and the dialog must appear instead of a crash.
        StandIn.set("base_url", StandIn.get("base_url") + "images/photo.png?");
        start();
        eventually(new Runnable() {
            @Override
            public void run() {
                assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
            }
        });
    }
}
