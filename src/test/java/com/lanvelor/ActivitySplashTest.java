package com.lanvelor;

import static org.junit.Assert.assertNotNull;

import com.lanvelor.Activity.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @Test
    public void startShowsTheTwoImages() {
        ActivitySplash activity = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertNotNull(activity.findViewById(R.id.topImage));
        assertNotNull(activity.findViewById(R.id.bottomImage));
    }
}
