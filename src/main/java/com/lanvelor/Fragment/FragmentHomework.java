/*
 * Lists homework for the student's standard and division, fetched from homework.php with IDs saved
 * in preferences, and reloads it on pull-to-refresh. initViewComponent wires up the list, refresh
 * and click handlers, shows the spinner and starts the first load. Each load runs getHomeworkList,
 * then CallWebService, whose reply handler chooses between the list and the empty-content panel.
 * Every outcome except a successful non-empty reply shows the empty panel and hides the list, and
 * each path that runs while the fragment is attached stops the spinner.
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
import com.lanvelor.Adapter.AdapterHomework;
import com.lanvelor.Model.Homework;
import com.lanvelor.R;
import com.lanvelor.Utils.Preference;

import java.util.HashMap;
import java.util.Map;

public class FragmentHomework extends BaseFragment {

    private View mView;

    //Local objects
    private Homework mHomework = new Homework();
    Gson gson = new Gson();
    private AdapterHomework mAdapter;

    private LinearLayout llEmptyContent;
    private SwipeRefreshLayout swipeView;
    private RecyclerView rvFragHomework;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_homework, container, false);
        initViewComponent();
        return mView;
    }

    private void initViewComponent() {
        llEmptyContent = mView.findViewById(R.id.llEmptyContent);
        swipeView = mView.findViewById(R.id.swipeView);
        rvFragHomework = mView.findViewById(R.id.rvFragHomework);

        mAdapter = new AdapterHomework(mContext, mHomework.results);
        rvFragHomework.setLayoutManager(new GridLayoutManager(mContext, 1));
        rvFragHomework.setAdapter(mAdapter);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHomeworkList();
            }
        });
        // Setting refreshing from code does not call the refresh listener, so the spinner is shown
        // here and the first load is started explicitly at the end of this method.
        swipeView.setRefreshing(true);

        // Tapping an item opens ActivityImage with its image URL and title as the "url" and
        // "title" extras. A long press returns false, so it is not consumed.
        mAdapter.setListener(new AdapterHomework.ClickListener() {
            @Override
            public void OnClick(Homework.Result result, int pos) {
                Intent intent = new Intent(mContext, ActivityImage.class);
                intent.putExtra("url", result.mImageUrl);
                intent.putExtra("title", result.mTitle);
                startActivity(intent);
            }

            @Override
            public boolean OnLongClick(Homework.Result result, int pos) {
                return false;
            }
        });

        getHomeworkList();
    }

    /**
     * Reads the class identifiers and school code from preferences and posts them. Missing values
     * default to empty strings and are still sent.
     */
    private void getHomeworkList() {
        try {
            if (Preference.isNetworkAvailable(mContext)) {
                String StandardID = Preference.getString(mContext, "SettingPreference_schoolsvm", "standardid", "");
                String DivisionID = Preference.getString(mContext, "SettingPreference_schoolsvm", "divisionid", "");
                String schoolCode = Preference.getString(mContext, "SettingPreference_schoolsvm", "school_code", "");

                HashMap<String, String> params = new HashMap<>();
                params.put("standard_id", StandardID);
                params.put("division_id", DivisionID);
                params.put("school_code", schoolCode);

                CallWebService(Request.Method.POST, Preference.getBaseUrl(mContext) + "homework.php", params);
            } else {
                // Offline means no request is made, so the spinner has to be stopped here or it
                // would keep turning.
                swipeView.setRefreshing(false);
                llEmptyContent.setVisibility(View.VISIBLE);
                rvFragHomework.setVisibility(View.GONE);
                Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            swipeView.setRefreshing(false);
            llEmptyContent.setVisibility(View.VISIBLE);
            rvFragHomework.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void CallWebService(int method, String url, HashMap<String, String> params) {
        StringRequest mWebService = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Replies arriving after the fragment is detached are ignored and leave the views
                // untouched.
                if (isAdded()) {
                    try {
                        // The spinner is stopped before parsing so that it also stops when parsing
                        // throws, and the catch block stops it again.
                        swipeView.setRefreshing(false);
                        mHomework = gson.fromJson(response, Homework.class);
                        // Only status "1" with at least one result shows the list. A status of
                        // "0", any other status, an empty list, or an exception all fall back to
                        // the empty panel.
                        if (mHomework.status.equalsIgnoreCase("1")) {
                            if (mHomework.results != null && mHomework.results.size() > 0) {
                                llEmptyContent.setVisibility(View.GONE);
                                rvFragHomework.setVisibility(View.VISIBLE);
                                mAdapter.setArrayList(mHomework.results);
                            } else {
                                llEmptyContent.setVisibility(View.VISIBLE);
                                rvFragHomework.setVisibility(View.GONE);
                            }
                        } else if (mHomework.status.equalsIgnoreCase("0")) {
                            llEmptyContent.setVisibility(View.VISIBLE);
                            rvFragHomework.setVisibility(View.GONE);
                        } else {
                            llEmptyContent.setVisibility(View.VISIBLE);
                            rvFragHomework.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        llEmptyContent.setVisibility(View.VISIBLE);
                        rvFragHomework.setVisibility(View.GONE);
                        swipeView.setRefreshing(false);
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any request error shows the empty panel and stops the spinner, keeping the same
                // state as a failed reply.
                if (isAdded()) {
                    swipeView.setRefreshing(false);
                    llEmptyContent.setVisibility(View.VISIBLE);
                    rvFragHomework.setVisibility(View.GONE);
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


}
