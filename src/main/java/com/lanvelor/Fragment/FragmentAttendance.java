/*
 * Shows a student's attendance records for a month as a list. The data comes from a POST of
 * student id, month and school code, read from preferences, to attendance.php. A load starts when
 * the view is created, on swipe-to-refresh, and after the user picks a month in a picker dialog.
 * Each response is parsed with Gson into an Attendance that is either handed to the adapter or
 * replaced by the empty-content view. selectedMonth is shared by the refresh path and the dialog,
 * so a refresh keeps the month that was last picked. The calendar button asks the host activity to
 * open FragmentCalendarAttendance.
 */
package com.lanvelor.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lanvelor.Adapter.AdapterAttendance;
import com.lanvelor.Model.Attendance;
import com.lanvelor.R;
import com.lanvelor.Utils.Preference;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FragmentAttendance extends BaseFragment implements View.OnClickListener {
    Gson gson = new Gson();
    private View mView;
    private LinearLayout llEmptyContent;
    private SwipeRefreshLayout swipeView;
    private RecyclerView rvFragAttendance;
    private FloatingActionButton fabFilter, fabCalendarFilter;
    /**
     * Starts as an empty Attendance so that its results list can be handed to the adapter before
     * the first response arrives; each response replaces this object.
     */
    private Attendance mAttendance = new Attendance();
    private AdapterAttendance mAdapter;
    /**
     * 0 means no month has been chosen yet; after a pick it holds the month as 1 to 12.
     */
    private int selectedMonth = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_attendance, container, false);

        // Besides finding the views, this also starts the first load.
        initViewComponent();

        fabFilter.setOnClickListener(this);
        fabCalendarFilter.setOnClickListener(this);

        return mView;
    }

    private void initViewComponent() {
        llEmptyContent = mView.findViewById(R.id.llEmptyContent);
        swipeView = mView.findViewById(R.id.swipeView);
        rvFragAttendance = mView.findViewById(R.id.rvFragAttendance);
        fabFilter = mView.findViewById(R.id.fabFilter);
        fabCalendarFilter = mView.findViewById(R.id.fabCalendarFilter);

        // The adapter starts with the initial results list and is given each new list through
        // setArrayList when data arrives.
        mAdapter = new AdapterAttendance(mContext, mAttendance.results);
        rvFragAttendance.setLayoutManager(new GridLayoutManager(mContext, 1));
        rvFragAttendance.setAdapter(mAdapter);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAttendanceList();
            }
        });

        // setRefreshing does not fire onRefresh, so the spinner is shown by hand and the load is
        // started directly.
        swipeView.setRefreshing(true);
        getAttendanceList();
    }

    private void getAttendanceList() {
        try {
            if (Preference.isNetworkAvailable(mContext)) {
                // Both values fall back to an empty string if they are not stored, and they are
                // sent as they are.
                String studentId = Preference.getString(mContext, "SettingPreference_schoolsvm", "student_id", "");
                String mSchoolCode = Preference.getString(mContext, "SettingPreference_schoolsvm", "school_code", "");

                HashMap<String, String> hashMapParam = new HashMap<>();
                hashMapParam.put("student_id", studentId);
                // An empty month lets the server pick the default month
                if (selectedMonth == 0) {
                    hashMapParam.put("month", "");
                } else {
                    // Pads to two digits; for example, selectedMonth 3 is sent as "03".
                    hashMapParam.put("month", String.format(Locale.ENGLISH, "%02d", selectedMonth));
                }
                hashMapParam.put("school_code", mSchoolCode);

                // The request runs asynchronously, and the spinner stays on until the response or
                // error listener turns it off.
                CallWebService(Request.Method.POST, Preference.getBaseUrl(mContext) + "attendance.php", hashMapParam);
            } else {
                // When there is no network, the spinner is stopped and the empty view is shown
                // without sending a request.
                swipeView.setRefreshing(false);
                llEmptyContent.setVisibility(View.VISIBLE);
                rvFragAttendance.setVisibility(View.GONE);
                Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            swipeView.setRefreshing(false);
            llEmptyContent.setVisibility(View.VISIBLE);
            rvFragAttendance.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Queues a form POST whose body is the given map, returned from getParams. The listeners check
     * isAdded because the reply can arrive after the fragment has been detached, and touching
     * views or resources then would fail.
     */
    private void CallWebService(int requestMethod, String url, final HashMap<String, String> hashMapParam) {
        StringRequest stringRequest = new StringRequest(requestMethod, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (isAdded()) {
                                swipeView.setRefreshing(false);
                                // Malformed JSON, or a missing status, throws here and is handled
                                // by the catch, which shows the empty view.
                                mAttendance = gson.fromJson(response, Attendance.class);
                                // Only status "1" with a non-empty results list shows the list;
                                // every other outcome shows the empty view.
                                if (mAttendance.status.equalsIgnoreCase("1")) {
                                    if (mAttendance.results != null && mAttendance.results.size() > 0) {
                                        llEmptyContent.setVisibility(View.GONE);
                                        rvFragAttendance.setVisibility(View.VISIBLE);
                                        mAdapter.setArrayList(mAttendance.results);
                                    } else {
                                        llEmptyContent.setVisibility(View.VISIBLE);
                                        rvFragAttendance.setVisibility(View.GONE);
                                    }
                                } else if (mAttendance.status.equalsIgnoreCase("0")) {
                                    llEmptyContent.setVisibility(View.VISIBLE);
                                    rvFragAttendance.setVisibility(View.GONE);
                                } else {
                                    llEmptyContent.setVisibility(View.VISIBLE);
                                    rvFragAttendance.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            llEmptyContent.setVisibility(View.VISIBLE);
                            rvFragAttendance.setVisibility(View.GONE);

                            swipeView.setRefreshing(false);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    swipeView.setRefreshing(false);
                    llEmptyContent.setVisibility(View.VISIBLE);
                    rvFragAttendance.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return hashMapParam;
            }
        };

        // The queue comes from BaseFragment and is stopped in onDestroy, which ends pending
        // requests when the fragment is destroyed.
        mRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabFilter:
                showMonthDialog();
                break;

            case R.id.fabCalendarFilter:
                // Hands the fragment's name to the host activity, which switches to that screen.
                mContext.swipeFragment("FragmentCalendarAttendance", null);
                break;
        }
    }

    private void showMonthDialog() {
        // The current year and month set the dialog's initial selection.
        Calendar cal = Calendar.getInstance();
        MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(mContext, new MonthPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int selectedMonthInt, int selectedYear) {
                // This builds the same parameters as getAttendanceList but sends them directly,
                // without its network check or refresh spinner.
                String studentId = Preference.getString(mContext, "SettingPreference_schoolsvm", "student_id", "");
                String mSchoolCode = Preference.getString(mContext, "SettingPreference_schoolsvm", "school_code", "");

                // The picker's month is zero-based
                selectedMonth = selectedMonthInt + 1;

                HashMap<String, String> hashMapParam = new HashMap<>();
                hashMapParam.put("student_id", studentId);
                hashMapParam.put("month", String.format(Locale.ENGLISH, "%02d", selectedMonth));
                hashMapParam.put("school_code", mSchoolCode);

                CallWebService(Request.Method.POST, Preference.getBaseUrl(mContext) + "attendance.php", hashMapParam);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));

        // Reopening the dialog highlights the previous pick, converted back to zero-based form;
        // for example, 5 becomes 4.
        if (selectedMonth != 0) {
            builder.setActivatedMonth(selectedMonth - 1);
        }

        // The picker shows months only, so the year chosen in onDateSet is never sent and the
        // server receives only the month.
        builder.setTitle(getString(R.string.select_month))
                .setMonthRange(Calendar.JANUARY, Calendar.DECEMBER)
                .showMonthOnly()
                .setOnMonthChangedListener(new MonthPickerDialog.OnMonthChangedListener() {
                    @Override
                    public void onMonthChanged(int selectedMonth) {

                    }
                })
                .setOnYearChangedListener(new MonthPickerDialog.OnYearChangedListener() {
                    @Override
                    public void onYearChanged(int selectedYear) {

                    }
                })
                .build()
                .show();

    }
}
