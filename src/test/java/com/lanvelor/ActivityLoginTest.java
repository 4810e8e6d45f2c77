/*
 * Robolectric tests of the login screen against the server behind the saved base URL. Each test
 * fills the three fields and clicks the button, then waits through eventually because Volley
 * answers on its own threads. A success must open the dashboard and store the student, while a
 * refused password must only show the server's message.
 */
package com.lanvelor;

import static com.lanvelor.StandIn.eventually;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.lanvelor.Activity.ActivityDashboard;
import com.lanvelor.Activity.ActivityLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    private ActivityLogin activity;

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
        // setup runs create through resume, so the form is on screen and the click listener is set
        // before logIn runs.
        activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
    }

    private void logIn(String schoolCode, String mobile, String password) {
        ((EditText) activity.findViewById(R.id.etSchoolCode)).setText(schoolCode);
        ((EditText) activity.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void goodCredentialsOpenDashboardAndSaveTheStudent() {
        logIn("SVM01", "9800000101", "aarav101");
        eventually(new Runnable() {
            @Override
            public void run() {
                assertEquals(ActivityDashboard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        });
        // These values come from what was sent plus the reply's data object; the wait above is
        // enough because every setString runs before startActivity.
        assertEquals("1", StandIn.get("LoginStatus_schoolsvm"));
        assertEquals("SVM01", StandIn.get("school_code"));
        assertEquals("aarav101", StandIn.get("student_password"));
        assertEquals("101", StandIn.get("student_id"));
        assertEquals("7", StandIn.get("standardid"));
        assertEquals("71", StandIn.get("divisionid"));
        assertEquals("Aarav Mehta", StandIn.get("student_name"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        logIn("SVM01", "9800000101", "wrong");
        eventually(new Runnable() {
            @Override
            public void run() {
                assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
            }
        });
        // Status "0" only shows a toast, so no activity is started, the screen is not finishing
        // and LoginStatus_schoolsvm is never written.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertNull(StandIn.get("LoginStatus_schoolsvm"));
    }
}
