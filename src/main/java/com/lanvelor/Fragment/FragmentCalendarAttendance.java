/*
 * Shows one month of attendance on a calendar, marking each returned date with a present or absent
 * background and showing the two totals in text views. It sends the same attendance.php POST as
 * the list screen: first with an empty month, then with the calendar's month each time the user
 * pages to a new month. fillAttendanceListResponse parses each reply and redraws the screen. Old
 * decorators are cleared before new ones are added, so only the latest response is displayed.
 */
package com.lanvelor.Fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.lanvelor.Model.Attendance;
import com.lanvelor.R;
import com.lanvelor.Utils.EventDecorator;
import com.lanvelor.Utils.Preference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FragmentCalendarAttendance extends BaseFragment {
    Gson gson = new Gson();
    private View mView;
    private MaterialCalendarView calendarView;
    private TextView tvPresent, tvAbsent;
    private Attendance mAttendance = new Attendance();
    /**
     * Stays 0 until the calendar changes month, so the first request sends an empty month; after
     * that it holds 1 to 12.
     */
    private int selectedMonth = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_calendar_attendance, container, false);

        initViewComponent();

        return mView;
    }

    private void initViewComponent() {
        calendarView = mView.findViewById(R.id.calendarView);
        tvPresent = mView.findViewById(R.id.tvPresent);
        tvAbsent = mView.findViewById(R.id.tvAbsent);

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Adds one to the widget's month before sending, so a month value of 0 is sent as
                // "01".
                selectedMonth = date.getMonth() + 1;
                getAttendanceList();
            }
        });
        // The first load sends an empty month because selectedMonth is still 0.
        getAttendanceList();
    }

    private void getAttendanceList() {
        try {
            if (Preference.isNetworkAvailable(mContext)) {
                String studentId = Preference.getString(mContext, "SettingPreference_schoolsvm", "student_id", "");
                String mSchoolCode = Preference.getString(mContext, "SettingPreference_schoolsvm", "school_code", "");

                HashMap<String, String> hashMapParam = new HashMap<>();
                hashMapParam.put("student_id", studentId);
                if (selectedMonth == 0) {
                    hashMapParam.put("month", "");
                } else {
                    hashMapParam.put("month", String.format(Locale.ENGLISH, "%02d", selectedMonth));
                }
                hashMapParam.put("school_code", mSchoolCode);

                CallWebService(Request.Method.POST, Preference.getBaseUrl(mContext) + "attendance.php", hashMapParam);
            } else {
                // Offline, only a toast is shown, and the calendar keeps its previous markings and
                // totals.
                Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void CallWebService(int requestMethod, String url, final HashMap<String, String> hashMapParam) {
        StringRequest stringRequest = new StringRequest(requestMethod, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The check skips parsing and view updates once the fragment is no longer
                        // attached.
                        if (isAdded()) {
                            fillAttendanceListResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                    // On a network error the totals are reset to zero but the existing day
                    // markings are left in place.
                    tvPresent.setText(String.format(Locale.ENGLISH, "%s DAYS", "0"));
                    tvAbsent.setText(String.format(Locale.ENGLISH, "%s DAYS", "0"));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return hashMapParam;
            }
        };

        mRequestQueue.add(stringRequest);
    }

    private void fillAttendanceListResponse(String response) {
        try {
            // Malformed JSON or a missing status throws here and is handled by the outer catch,
            // which clears the calendar.
            mAttendance = gson.fromJson(response, Attendance.class);
            if (mAttendance.status.equalsIgnoreCase("1")) {
                if (mAttendance.results != null && mAttendance.results.size() > 0) {
                    ArrayList<CalendarDay> presentList = new ArrayList<>();
                    ArrayList<CalendarDay> absentList = new ArrayList<>();

                    for (int i = 0; i < mAttendance.results.size(); i++) {
                        // Each date must be in year-month-day form with dashes. A row that fails
                        // to parse is skipped by the inner catch, so the other rows are still
                        // marked.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        try {
                            Date date = simpleDateFormat.parse(mAttendance.results.get(i).mAttendanceDate);

                            String status = mAttendance.results.get(i).mAttendanceStatus;

                            CalendarDay calendarDay = CalendarDay.from(date);
                            // Status "0" goes to the present list and every other value goes to
                            // the absent list. A null status throws NullPointerException, which
                            // the inner catch does not handle, so the outer catch resets the whole
                            // display.
                            if (status.equals("0")) {
                                presentList.add(calendarDay);
                            } else {
                                absentList.add(calendarDay);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    Drawable drawablePresent = ActivityCompat.getDrawable(mContext, R.drawable.background_present);
                    Drawable drawableAbsent = ActivityCompat.getDrawable(mContext, R.drawable.background_absent);

                    // Clearing first keeps markings from an earlier month or response from staying
                    // on screen.
                    calendarView.removeDecorators();
                    calendarView.addDecorators(new EventDecorator(drawablePresent, presentList),
                            new EventDecorator(drawableAbsent, absentList));

                    // The totals come from the server's present and absent fields rather than from
                    // counting the lists; for example, a present value of "18" is shown as "18
                    // Days".
                    tvPresent.setText(String.format(Locale.ENGLISH, "%s Days", mAttendance.mPresent));
                    tvAbsent.setText(String.format(Locale.ENGLISH, "%s Days", mAttendance.mAbsent));
                } else {
                    // An empty result set clears the markings and shows zero for both totals.
                    calendarView.removeDecorators();

                    tvPresent.setText(String.format(Locale.ENGLISH, "%s Days", "0"));
                    tvAbsent.setText(String.format(Locale.ENGLISH, "%s Days", "0"));
                }
            } else if (mAttendance.status.equalsIgnoreCase("0")) {
                calendarView.removeDecorators();

                tvPresent.setText(String.format(Locale.ENGLISH, "%s Days", "0"));
                tvAbsent.setText(String.format(Locale.ENGLISH, "%s Days", "0"));
            } else {
                calendarView.removeDecorators();

                tvPresent.setText(String.format(Locale.ENGLISH, "%s Days", "0"));
                tvAbsent.setText(String.format(Locale.ENGLISH, "%s Days", "0"));
            }
        } catch (Exception e) {
            // Any parse failure leaves an empty calendar with zero totals.
            calendarView.removeDecorators();
            e.printStackTrace();

            tvPresent.setText(String.format(Locale.ENGLISH, "%s DAYS", "0"));
            tvAbsent.setText(String.format(Locale.ENGLISH, "%s DAYS", "0"));
        }
    }
}
