/*
 * Lists notifications for the stored student and school, fetched with one POST request on creation
 * and again on each pull-to-refresh. The parsed results go to an adapter whose item taps open an
 * image screen with that item's image and title. The reqType field and switch only ever hold one
 * request kind here. Every failure hides the list and shows the empty-content view.
 */
package com.lanvelor.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.lanvelor.Activity.ActivityImage;
import com.lanvelor.Adapter.AdapterOtherNotification;
import com.lanvelor.Model.Notification;
import com.lanvelor.R;
import com.lanvelor.Utils.Preference;

import java.util.HashMap;
import java.util.Map;

public class FragmentOtherNotification extends BaseFragment {


    /**
     * The only request kind; reqType is set to it before every call.
     */
    private static final int REQUEST_NOTIFICATION_LIST = 2;
    private View mView;
    private RecyclerView rvFragNotification;
    private AdapterOtherNotification mAdapter;
    private SwipeRefreshLayout swipeView;
    private LinearLayout llEmptyContent;
    Gson gson = new Gson();
    /**
     * Replaced by each parsed response; its initial results list seeds the adapter.
     */
    private Notification mNotification = new Notification();
    private int reqType = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_other_notification, container, false);
        initViewComponent();
        return mView;
    }

    private void initViewComponent() {
        llEmptyContent = mView.findViewById(R.id.llEmptyContent);
        swipeView = mView.findViewById(R.id.swipeView);
        rvFragNotification = mView.findViewById(R.id.rvFragNotification);
        mAdapter = new AdapterOtherNotification(mContext, mNotification.results);
        // A one-column grid behaves as a vertical list.
        rvFragNotification.setLayoutManager(new GridLayoutManager(mContext, 1));
        rvFragNotification.setAdapter(mAdapter);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always refetches, since this screen has no type selection to check
                // first.
                getNotificationList();
            }
        });

        mAdapter.setListener(new AdapterOtherNotification.ClickListener() {
            @Override
            public void OnClick(Notification.Result result, int position) {
                // Passes the tapped item's image url and title to the image screen as the "url"
                // and "title" extras.
                Intent i = new Intent(mContext, ActivityImage.class);
                i.putExtra("url", result.mImage);
                i.putExtra("title", result.mTitle);
                startActivity(i);

            }

            @Override
            public boolean OnLongClick(Notification.Result result, int position) {
                // Long presses are left unconsumed.
                return false;
            }
        });

        // The spinner is shown up front, and the response or error handler turns it off.
        swipeView.setRefreshing(true);
        getNotificationList();
    }

    private void getNotificationList() {
        try {
            // Skips re-setting the indicator when a pull gesture has already started it.
            if (!swipeView.isRefreshing())
                swipeView.setRefreshing(true);
            if (Preference.isNetworkAvailable(mContext)) {

                // Both ids fall back to empty strings when not stored and are sent regardless.
                String student_id = Preference.getString(mContext, "SettingPreference_schoolsvm", "student_id", "");
                String school_code = Preference.getString(mContext, "SettingPreference_schoolsvm", "school_code", "");

                HashMap<String, String> map = new HashMap<>();
                map.put("student_id", student_id);
                map.put("school_code", school_code);
                reqType = REQUEST_NOTIFICATION_LIST;
                CallWebService(Request.Method.POST, Preference.getBaseUrl(mContext) + "student-teacher-notification-list.php", map);
            } else {
                swipeView.setRefreshing(false);
                llEmptyContent.setVisibility(View.VISIBLE);
                rvFragNotification.setVisibility(View.GONE);
                Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any exception while preparing or queuing the request stops the spinner and ends in
            // the empty state.
            swipeView.setRefreshing(false);
            llEmptyContent.setVisibility(View.VISIBLE);
            rvFragNotification.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Queues a Volley POST whose getParams returns the given map as form fields. The callbacks
     * read reqType when they run.
     */
    private void CallWebService(int method, String URL, final HashMap<String, String> parameters) {

        StringRequest mRequest = new StringRequest(method, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Responses are ignored once the fragment is detached, since getString and the
                // views need an attached fragment.
                if (isAdded()) {
                    swipeView.setRefreshing(false);
                    switch (reqType) {
                        case REQUEST_NOTIFICATION_LIST:
                            fillNotificationList(response);
                            break;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    switch (reqType) {

                        case REQUEST_NOTIFICATION_LIST:
                            swipeView.setRefreshing(false);
                            llEmptyContent.setVisibility(View.VISIBLE);
                            rvFragNotification.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return parameters;
            }
        };
        // The base fragment's queue runs the request asynchronously and delivers the result to the
        // listeners above.
        mRequestQueue.add(mRequest);
    }

    private void fillNotificationList(String response) {
        try {
            // A null parse result or a null status throws inside the try and lands in the empty
            // view.
            mNotification = gson.fromJson(response, Notification.class);

            // Only status "1" with a non-empty list shows the list. Status "0", any other status
            // and an empty list show the empty view, and the adapter keeps its previous items.
            if (mNotification.status.equalsIgnoreCase("1")) {
                if (mNotification.results != null && mNotification.results.size() > 0) {
                    llEmptyContent.setVisibility(View.GONE);
                    rvFragNotification.setVisibility(View.VISIBLE);
                    mAdapter.setArrayList(mNotification.results);

                } else {
                    llEmptyContent.setVisibility(View.VISIBLE);
                    rvFragNotification.setVisibility(View.GONE);
                }

            } else if (mNotification.status.equalsIgnoreCase("0")) {
                llEmptyContent.setVisibility(View.VISIBLE);
                rvFragNotification.setVisibility(View.GONE);
            } else {
                llEmptyContent.setVisibility(View.VISIBLE);
                rvFragNotification.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            llEmptyContent.setVisibility(View.VISIBLE);
            rvFragNotification.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

}
