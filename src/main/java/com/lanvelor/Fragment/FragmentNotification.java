/*
 * Shows a school's notifications filtered by notification type, fetched in two chained POST
 * requests. On creation it requests the type list for the stored school code. When that succeeds
 * it prepends an "All" entry with id "0", selects it and at once requests notifications for that
 * type, division and school. The floating filter button opens a dialog over the same type list,
 * and choosing an entry stores its id and refetches. Both requests go through one Volley helper
 * whose callbacks dispatch on the shared reqType field, and every failure path hides the list and
 * shows the empty-content view.
 */
package com.lanvelor.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lanvelor.Adapter.AdapterNotification;
import com.lanvelor.Model.Category;
import com.lanvelor.Model.Notification;
import com.lanvelor.R;
import com.lanvelor.Utils.Preference;

import java.util.HashMap;
import java.util.Map;

public class FragmentNotification extends BaseFragment implements View.OnClickListener {

    /**
     * Request kinds stored in reqType before each call, so the shared Volley callbacks know which
     * parser or error branch to run.
     */
    private static final int REQUEST_NOTIFICATION_TYPE_LIST = 1;
    private static final int REQUEST_NOTIFICATION_LIST = 2;
    private View mView;
    private RecyclerView rvFragNotification;
    private AdapterNotification mAdapter;
    private SwipeRefreshLayout swipeView;
    private LinearLayout llEmptyContent;
    /**
     * Replaced by each parsed notification response; its initial results list is what the adapter
     * is constructed with.
     */
    private Notification mNotification = new Notification();
    Gson gson = new Gson();
    private FloatingActionButton fabFilter;
    /**
     * Holds the last parsed type list. After a successful load its results start with the
     * prepended "All" entry, and the filter dialog indexes into this same list.
     */
    private Category mCategory = new Category();
    /**
     * Sent as notification_id. It stays empty until a type list has loaded, which the refresh
     * handler uses to tell whether filtering is possible.
     */
    private String selectedTypeId = "";
    /**
     * Built only when the type list comes back non-empty, so the filter dialog has entries only
     * after that.
     */
    private ArrayAdapter<Category.Result> mCategoryAdapter;
    private int reqType = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_notification, container, false);
        initViewComponent();
        // The button is looked up in initViewComponent, so the listener can only be attached after
        // that call.
        fabFilter.setOnClickListener(this);
        return mView;
    }

    private void initViewComponent() {
        llEmptyContent = mView.findViewById(R.id.llEmptyContent);
        swipeView = mView.findViewById(R.id.swipeView);
        rvFragNotification = mView.findViewById(R.id.rvFragNotification);
        mAdapter = new AdapterNotification(mContext, mNotification.results);
        fabFilter = mView.findViewById(R.id.fabFilter);
        // A one-column grid lays the items out as a vertical list.
        rvFragNotification.setLayoutManager(new GridLayoutManager(mContext, 1));
        rvFragNotification.setAdapter(mAdapter);
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only reloads notifications, never the type list. With no types
                // loaded or no selection, it stops the spinner and asks the user to pick a
                // category instead.
                if (mCategory.results != null && mCategory.results.size() > 0 && !selectedTypeId.equalsIgnoreCase("")) {
                    getNotificationList();
                } else {
                    swipeView.setRefreshing(false);
                    Toast.makeText(mContext, getString(R.string.please_select_category), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Item taps do nothing, and long presses return false, leaving them unconsumed.
        mAdapter.setListener(new AdapterNotification.ClickListener() {
            @Override
            public void OnClick(Notification.Result result, int position) {
            }

            @Override
            public boolean OnLongClick(Notification.Result result, int position) {
                return false;
            }
        });

        // The spinner is shown before the first request, and the response or error handler turns
        // it off.
        swipeView.setRefreshing(true);
        getNotificationTypeList();
    }

    private void getNotificationTypeList() {
        try {
            // Skips re-setting the indicator when a pull gesture has already started it.
            if (!swipeView.isRefreshing())
                swipeView.setRefreshing(true);
            if (Preference.isNetworkAvailable(mContext)) {

                // A missing preference falls back to an empty school code, which is still sent.
                String school_code = Preference.getString(mContext, "SettingPreference_schoolsvm", "school_code", "");

                HashMap<String, String> map = new HashMap<>();
                map.put("school_code", school_code);
                // Set before the request is queued because the callbacks read this field when the
                // response arrives.
                reqType = REQUEST_NOTIFICATION_TYPE_LIST;
                CallWebService(Request.Method.POST, Preference.getBaseUrl(mContext) + "notification-type.php", map);
            } else {
                swipeView.setRefreshing(false);
                llEmptyContent.setVisibility(View.VISIBLE);
                rvFragNotification.setVisibility(View.GONE);
                Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any exception while building or queuing the request stops the spinner and leaves the
            // screen in the empty state.
            swipeView.setRefreshing(false);
            llEmptyContent.setVisibility(View.VISIBLE);
            rvFragNotification.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void getNotificationList() {
        try {
            if (!swipeView.isRefreshing())
                swipeView.setRefreshing(true);
            if (Preference.isNetworkAvailable(mContext)) {

                // Division and school come from stored preferences. selectedTypeId is "0" for the
                // All entry or the id picked in the dialog.
                String division_id = Preference.getString(mContext, "SettingPreference_schoolsvm", "divisionid", "");
                String school_code = Preference.getString(mContext, "SettingPreference_schoolsvm", "school_code", "");

                HashMap<String, String> map = new HashMap<>();
                map.put("division_id", division_id);
                map.put("school_code", school_code);
                map.put("notification_id", selectedTypeId);
                reqType = REQUEST_NOTIFICATION_LIST;
                CallWebService(Request.Method.POST, Preference.getBaseUrl(mContext) + "notification.php", map);
            } else {
                swipeView.setRefreshing(false);
                llEmptyContent.setVisibility(View.VISIBLE);
                rvFragNotification.setVisibility(View.GONE);
                Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            swipeView.setRefreshing(false);
            llEmptyContent.setVisibility(View.VISIBLE);
            rvFragNotification.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Wraps a Volley POST whose getParams hands the given map to Volley as form fields. The
     * callbacks read reqType when they run rather than a value captured at send time, so they
     * dispatch on whichever request kind was set last.
     */
    private void CallWebService(int method, String URL, final HashMap<String, String> parameters) {

        StringRequest mRequest = new StringRequest(method, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Responses arriving after the fragment is detached are dropped, since getString
                // and the views need an attached fragment.
                if (isAdded()) {
                    // The spinner is stopped before parsing. A successful type list then calls
                    // getNotificationList, which turns the spinner back on for the chained
                    // request.
                    swipeView.setRefreshing(false);
                    switch (reqType) {
                        case REQUEST_NOTIFICATION_TYPE_LIST:
                            fillNotificationTypeList(response);
                            break;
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
                    // Both request kinds fail the same way: the spinner stops and the empty view
                    // is shown.
                    switch (reqType) {
                        case REQUEST_NOTIFICATION_TYPE_LIST:
                            swipeView.setRefreshing(false);
                            llEmptyContent.setVisibility(View.VISIBLE);
                            rvFragNotification.setVisibility(View.GONE);
                            break;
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
        // The queue comes from the base fragment; the request runs asynchronously and its result
        // arrives in the listeners above.
        mRequestQueue.add(mRequest);
    }

    private void fillNotificationTypeList(String response) {
        try {
            // Parsing replaces mCategory. A null parse result or a null status throws inside the
            // try and ends in the empty view.
            mCategory = gson.fromJson(response, Category.class);

            // Only status "1" with at least one type goes on. Status "0", any other status and an
            // empty list all show the empty view.
            if (mCategory.status.equalsIgnoreCase("1")) {
                if (mCategory.results != null && mCategory.results.size() > 0) {
                    // prepend an "All" entry and select it by default
                    Category.Result result = new Category.Result();
                    result.mName = "All";
                    result.mId = "0";
                    mCategory.results.add(0, result);
                    // Example: server types [A, B] become [All(0), A, B], so the first
                    // notification request sends notification_id "0".
                    selectedTypeId = mCategory.results.get(0).mId;

                    // The adapter wraps the same list the dialog reads by index, so the picked
                    // position maps straight to mCategory.results. ArrayAdapter displays each
                    // entry through its toString.
                    mCategoryAdapter = new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, mCategory.results);
                    getNotificationList();

                } else {
                    llEmptyContent.setVisibility(View.VISIBLE);
                    rvFragNotification.setVisibility(View.GONE);
                }
            } else if (mCategory.status.equalsIgnoreCase("0")) {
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

    private void fillNotificationList(String response) {
        try {
            // Replaces mNotification. The adapter only receives new results for status "1" with a
            // non-empty list; otherwise it keeps its previous items while the list is hidden.
            mNotification = gson.fromJson(response, Notification.class);

            if (mNotification.status.equalsIgnoreCase("1")) {
                if (mNotification.results != null && mNotification.results.size() > 0) {
                    llEmptyContent.setVisibility(View.GONE);
                    rvFragNotification.setVisibility(View.VISIBLE);
                    // Hands the new list to the adapter; the list was made visible just above.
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

    @Override
    public void onClick(View v) {
        // Only the filter button is registered with this listener.
        switch (v.getId()) {
            case R.id.fabFilter:
                showCategoryDialog();
                break;
        }
    }

    private void showCategoryDialog() {
        // Tapping an entry acts immediately; the dialog has no confirm button.
        new AlertDialog.Builder(mContext).setAdapter(mCategoryAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index comes from the dialog adapter, which wraps mCategory.results, so
                // position 0 picks the All entry with id "0".
                selectedTypeId = mCategory.results.get(which).mId;
                getNotificationList();
            }
        }).create().show();
    }
}
