/*
 * Shows a school's events on a month calendar, with a sliding panel that lists the events of the
 * selected day. Building the view starts a month request to event-all.php. Its reply marks each
 * event date on the calendar and then chains into a day request to event.php for the selected
 * date, which fills the list and the count label. Both requests go through the same
 * CallWebService, and the shared reqType field tells it which reply handler to run. Picking a day
 * reloads only that day, while paging to another month reloads the marks and then the selected
 * day.
 */
package com.lanvelor.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.lanvelor.Activity.ActivityImage;
import com.lanvelor.Adapter.AdapterEvent;
import com.lanvelor.Model.Event;
import com.lanvelor.R;
import com.lanvelor.Utils.EventDecorator;
import com.lanvelor.Utils.Preference;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FragmentEvent extends BaseFragment {

    private View mView;

    //Local objects
    private Event mEvent = new Event();
    Gson gson = new Gson();
    private AdapterEvent mAdapter;

    private SlidingUpPanelLayout sliding_layout;
    private ImageView flipBtn;
    private MaterialCalendarView calendarView;
    private TextView tvEventCount;
    private RecyclerView rvFragEvent;

    /**
     * One-based month (1 to 12) sent as the month parameter. A value of 0 means unset and is sent
     * as an empty string.
     */
    private int selectedMonth = 0;

    private final static int REQUEST_EVENT_BY_DATE = 1;
    private final static int REQUEST_EVENT_BY_MONTH = 2;
    /**
     * Tags the next request. getEvent and getEventList set it just before calling CallWebService,
     * which copies it so that each reply reaches the handler for the request that produced it.
     */
    private int reqType = 0;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_event, container, false);
        initViewComponent();
        return mView;
    }

    private void initViewComponent() {
        sliding_layout = mView.findViewById(R.id.sliding_layout);
        flipBtn = mView.findViewById(R.id.flipBtn);
        calendarView = mView.findViewById(R.id.calendarView);

        // Selecting a day fetches only that day's events. The calendar marks from the last month
        // reply stay as they are.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                getEvent(date);
            }
        });

        // Today is selected before any request, so the day request chained after the month reply
        // has a date to ask for.
        Date date = Calendar.getInstance().getTime();
        calendarView.setSelectedDate(date);


        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // CalendarDay months are zero-based here, hence the +1. For example, month index 3
                // becomes 4 and is sent as "04".
                selectedMonth = date.getMonth() + 1;
                getEventList();
            }
        });

        // Initial load for the month that holds today's selection. Its reply also triggers the
        // first day request.
        selectedMonth = calendarView.getSelectedDate().getMonth() + 1;
        getEventList();

        tvEventCount = mView.findViewById(R.id.tvEventCount);
        rvFragEvent = mView.findViewById(R.id.rvFragEvent);
        // Tapping an event opens ActivityImage with the event's image and name as the "url" and
        // "title" extras. A long press returns false, so it is not consumed.
        mAdapter = new AdapterEvent(mContext, mEvent.results, new AdapterEvent.ClickListener() {
            @Override
            public void OnClick(Event.Result result, int pos) {
                Intent intent = new Intent(mContext, ActivityImage.class);
                intent.putExtra("url", result.mImage);
                intent.putExtra("title", result.mName);
                startActivity(intent);
            }

            @Override
            public boolean OnLongClick(Event.Result result, int pos) {
                return false;
            }
        });

        rvFragEvent.setLayoutManager(new GridLayoutManager(mContext, 1));
        rvFragEvent.setAdapter(mAdapter);

        // The flip button is turned 180 degrees only while the panel is fully expanded, and back
        // to 0 in every other state.
        sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    flipBtn.setRotation(180);
                } else {
                    flipBtn.setRotation(0);
                }
            }
        });
    }

    /**
     * Requests the events of one day. When offline it only shows a toast and the no-event text,
     * leaving the current list in place.
     */
    private void getEvent(CalendarDay date) {

        try {
            if (Preference.isNetworkAvailable(mContext)) {
                // Builds a zero-padded date with the month shifted to one-based. For example,
                // month index 0 and day 7 give "…-01-07".
                String selectedDate = String.format(Locale.ENGLISH , "%04d-%02d-%02d", date.getYear(), (date.getMonth() + 1), date.getDay());
                // A missing school code falls back to an empty string, which is still sent as a
                // parameter.
                String schoolCode = Preference.getString(mContext, "SettingPreference_schoolsvm", "school_code", "");

                HashMap<String, String> params = new HashMap<>();
                params.put("event_date", selectedDate);
                params.put("school_code", schoolCode);

                reqType = REQUEST_EVENT_BY_DATE;
                CallWebService(Request.Method.POST, Preference.getBaseUrl(mContext) + "event.php", params);
            } else {
                Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                tvEventCount.setText(getString(R.string.no_event_found));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests every event of selectedMonth so the calendar can mark event days. When offline only
     * a toast is shown and the existing marks stay.
     */
    private void getEventList() {
        try {
            if (Preference.isNetworkAvailable(mContext)) {
                String schoolCode = Preference.getString(mContext, "SettingPreference_schoolsvm", "school_code", "");

                HashMap<String, String> params = new HashMap<>();
                if (selectedMonth == 0)
                    params.put("month", "");
                else
                    params.put("month", String.format(Locale.ENGLISH, "%02d", selectedMonth));

                params.put("school_code", schoolCode);

                reqType = REQUEST_EVENT_BY_MONTH;
                CallWebService(Request.Method.POST, Preference.getBaseUrl(mContext) + "event-all.php", params);
            } else {
                Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void CallWebService(int method, String url, HashMap<String, String> params) {
        // Copied into a final local because reqType is a field that the next call overwrites. With
        // a month request and a day request in flight, each reply still reaches its own handler.
        final int requestType = reqType;
        StringRequest mWebService = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Replies arriving after the fragment is detached are dropped, since getString and
                // the view updates need an attached fragment.
                if (isAdded()) {
                    switch (requestType) {
                        case REQUEST_EVENT_BY_DATE:
                            fillEventResponse(response);
                            break;
                        case REQUEST_EVENT_BY_MONTH:
                            fillEventListResponse(response);
                            break;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    // Any network or server error shows the no-event text and hides the list,
                    // whichever request failed.
                    tvEventCount.setText(getString(R.string.no_event_found));
                    rvFragEvent.setVisibility(View.GONE);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        mRequestQueue.add(mWebService);
    }

    /**
     * Parses the month reply and marks each event date on the calendar. Every path, including
     * parse failure, ends by requesting the selected day, so one month load always refreshes the
     * list too.
     */
    private void fillEventListResponse(String response) {
        try {
            mEvent = gson.fromJson(response, Event.class);
            if (mEvent.status.equalsIgnoreCase("1")) {
                if (mEvent.results != null && mEvent.results.size() > 0) {
                    ArrayList<CalendarDay> dates = new ArrayList<>();
                    for (int i = 0; i < mEvent.results.size(); i++) {
                        // Each event date must be in yyyy-MM-dd format. An entry that fails to
                        // parse is skipped, and the other entries are still marked.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        try {
                            Date date = simpleDateFormat.parse(mEvent.results.get(i).mDate);
                            dates.add(CalendarDay.from(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    Drawable drawableEvent = ActivityCompat.getDrawable(mContext, R.drawable.background_event);
                    // Old decorators are cleared first so that marks from the previously shown
                    // month do not remain.
                    calendarView.removeDecorators();
                    calendarView.addDecorators(new EventDecorator(drawableEvent, dates));
                } else {
                    calendarView.removeDecorators();
                }
            } else if (mEvent.status.equalsIgnoreCase("0")) {
                calendarView.removeDecorators();
            } else {
                calendarView.removeDecorators();
            }
        } catch (Exception e) {
            calendarView.removeDecorators();
            e.printStackTrace();
        }

        getEvent(calendarView.getSelectedDate());
    }

    @SuppressLint("SetTextI18n")
    private void fillEventResponse(String response) {
        try {
            mEvent = gson.fromJson(response, Event.class);
            if (mEvent.status.equalsIgnoreCase("1")) {
                if (mEvent.results != null && mEvent.results.size() > 0) {
                    rvFragEvent.setVisibility(View.VISIBLE);
                    mAdapter.setArrayList(mEvent.results);
                    // The count text is the size followed by the event_found string. For example,
                    // 3 results give "3" plus that text.
                    tvEventCount.setText(mEvent.results.size() + getString(R.string.event_found));
                } else {
                    rvFragEvent.setVisibility(View.GONE);
                    tvEventCount.setText(getString(R.string.no_event_found));
                }
            } else if (mEvent.status.equalsIgnoreCase("0")) {
                rvFragEvent.setVisibility(View.GONE);
                tvEventCount.setText(getString(R.string.no_event_found));
            } else {
                rvFragEvent.setVisibility(View.GONE);
                tvEventCount.setText(getString(R.string.no_event_found));
            }
        } catch (Exception e) {
            tvEventCount.setText(getString(R.string.no_event_found));
            rvFragEvent.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }
}
