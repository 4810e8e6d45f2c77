/*
 * Hosts one fragment at a time in flContainer and lets the navigation drawer choose it. Each
 * drawer item maps to a simple class name, and swipeFragment turns that name into a fragment under
 * com.lanvelor.Fragment by reflection and replaces whatever the container holds. Other screens can
 * call swipeFragment directly, which is how fragments that are not in the menu get shown.
 */
package com.lanvelor.Activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.lanvelor.R;

public class ActivityDashboard extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // An id with no case falls through without changing the fragment, yet the drawer
                // still closes and returning true still marks the item as selected.
                switch (item.getItemId()) {
                    case R.id.navAttendance:
                        swipeFragment("FragmentAttendance", null);
                        break;
                    case R.id.navEvent:
                        swipeFragment("FragmentEvent", null);
                        break;
                    case R.id.navHomework:
                        swipeFragment("FragmentHomework", null);
                        break;
                    case R.id.navNotification:
                        swipeFragment("FragmentNotification", null);
                        break;
                    case R.id.navOtherNotification:
                        swipeFragment("FragmentOtherNotification", null);
                        break;
                    case R.id.navProfile:
                        swipeFragment("FragmentProfile", null);
                        break;
                }
                drawerLayout.closeDrawers();
                return true;
            }
        });

        // On recreation the fragment manager restores the previous fragment itself, so replacing
        // it here would discard what the user had open.
        if (savedInstanceState == null) {
            swipeFragment("FragmentAttendance", null);
        }
    }

    /**
     * Shows the fragment of that class name, with the bundle as its arguments
     *
     * @param fragmentName - simple class name of a fragment in com.lanvelor.Fragment
     * @param bundle       - arguments of the fragment, or null
     */

    public void swipeFragment(String fragmentName, Bundle bundle) {
        Fragment fragment = Fragment.instantiate(this, "com.lanvelor.Fragment." + fragmentName, bundle);
        // The transaction is not added to the back stack, so Back leaves the activity rather than
        // the fragment; commit runs later on the main looper, not before this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
    }
}
