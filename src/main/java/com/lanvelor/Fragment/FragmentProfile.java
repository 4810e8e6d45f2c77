/*
 * Shows the logged-in student's profile, fetched from the server on creation and on each
 * pull-to-refresh. A successful response is copied into stored preferences and marks the login
 * status "1". It then queues a version check request and fills the image and text views. Status
 * "0" marks the login status "0" and shows the server's message. CallWebService captures reqType
 * at send time, so each request keeps its own kind, and the success listener parses only profile
 * responses.
 */
package com.lanvelor.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lanvelor.Activity.ActivityDashboard;
import com.lanvelor.Activity.ActivityImage;
import com.lanvelor.Model.Version;
import com.lanvelor.R;
import com.lanvelor.Utils.Preference;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfile extends BaseFragment implements View.OnClickListener {

    /**
     * Request kinds; reqType is set to one of these just before CallWebService copies it.
     */
    private static final int REQUEST_CHECK_VERSION = 0;
    private static final int REQUEST_GETPROFILE = 1;
    private View mView;
    private SwipeRefreshLayout swipeView;
    private ImageView ivProfile;
    private TextView tvTitleName, tvName, tvMobile, tvStandard, tvDivision, tvAddress, tvSchoolCode, tvUpdate;
    private ProgressBar progressBar;
    /**
     * Holds the kind of the request being built; CallWebService copies it into a final local.
     */
    private int reqType;
    /**
     * Set by loadData from the profile response and null until a profile has loaded; passed to the
     * image screen on tap.
     */
    private String imageUrl;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_profile, container, false);
        initViewComponent();
        return mView;
    }

    private void initViewComponent() {
        swipeView = mView.findViewById(R.id.swipeView);
        ivProfile = mView.findViewById(R.id.ivProfile);
        tvTitleName = mView.findViewById(R.id.tvTitleName);
        tvName = mView.findViewById(R.id.tvName);
        tvMobile = mView.findViewById(R.id.tvMobile);
        tvStandard = mView.findViewById(R.id.tvStandard);
        tvDivision = mView.findViewById(R.id.tvDivision);
        tvAddress = mView.findViewById(R.id.tvAddress);
        tvSchoolCode = mView.findViewById(R.id.tvSchoolCode);
        tvUpdate = mView.findViewById(R.id.tvUpdate);
        ivProfile.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getProfile();
            }
        });
        // The spinner is shown for the first load, and the response and error handlers turn it
        // off.
        swipeView.setRefreshing(true);
        getProfile();

    }

    private void getProfile() {
        // Without a network, the spinner is stopped and a toast is shown; nothing is queued.
        if (Preference.isNetworkAvailable(mContext)) {
            HashMap<String, String> map = new HashMap<>();

            // Missing preferences fall back to empty strings and are sent as such.
            map.put("student_id", Preference.getString(mContext, "SettingPreference_schoolsvm", "student_id", ""));
            map.put("school_code", Preference.getString(mContext, "SettingPreference_schoolsvm", "school_code", ""));

            reqType = REQUEST_GETPROFILE;
            CallWebService(Request.Method.POST, Preference.getBaseUrl(mContext) + "student-profile.php", map);
        } else {
            swipeView.setRefreshing(false);
            Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void CallWebService(int method, String URL, final HashMap<String, String> parameters) {
        // Copied so each request's listener sees the kind it was sent with, even after reqType
        // changes. Example: the profile request captures 1; its response calls checkVersion, which
        // sets reqType to 0 and queues a request that captures 0.
        final int requestType = reqType;
        StringRequest mRequest = new StringRequest(method, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only profile responses are parsed here; a version response, captured as
                // REQUEST_CHECK_VERSION, leads to no action in this listener.
                if (requestType == REQUEST_GETPROFILE) {
                    swipeView.setRefreshing(false);
                    fillProfileResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Ignored once the fragment is detached, since getString needs an attached
                // fragment.
                if (isAdded()) {
                    swipeView.setRefreshing(false);
                    Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return parameters;
            }
        };
        mRequestQueue.add(mRequest);
    }

    private void fillProfileResponse(String response) {
        try {
            // A response that is not a JSON object throws JSONException, which is reported with a
            // generic toast.
            JSONObject object = new JSONObject(response);


            // optString yields an empty string for a missing key, so a missing status matches
            // neither branch and nothing more happens; the spinner was already stopped.
            String status = object.optString("status");
            String msg = object.optString("msg");
            if (status.equals("1")) {
                JSONObject dataJsonObj = object.optJSONObject("data");

                // optString stores an empty string for any missing field. The divisionid and
                // student_id written here are read by the notification screens when they build
                // their requests.
                Preference.setString(mContext, "SettingPreference_schoolsvm", "LoginStatus_schoolsvm", "1");
                Preference.setString(mContext, "SettingPreference_schoolsvm", "student_id", dataJsonObj.optString("student_id"));
                Preference.setString(mContext, "SettingPreference_schoolsvm", "student_rfid", dataJsonObj.optString("student_rfid"));
                Preference.setString(mContext, "SettingPreference_schoolsvm", "standardid", dataJsonObj.optString("standardid"));
                Preference.setString(mContext, "SettingPreference_schoolsvm", "divisionid", dataJsonObj.optString("divisionid"));
                Preference.setString(mContext, "SettingPreference_schoolsvm", "student_image", dataJsonObj.optString("student_image"));
                Preference.setString(mContext, "SettingPreference_schoolsvm", "student_mobile", dataJsonObj.optString("student_mobile"));
                Preference.setString(mContext, "SettingPreference_schoolsvm", "student_address", dataJsonObj.optString("student_address"));
                Preference.setString(mContext, "SettingPreference_schoolsvm", "Standard", dataJsonObj.optString("Standard"));
                Preference.setString(mContext, "SettingPreference_schoolsvm", "Division", dataJsonObj.optString("Division"));
                Preference.setString(mContext, "SettingPreference_schoolsvm", "student_name", dataJsonObj.optString("student_name"));
                // The version request is queued before the views are filled; its result arrives
                // asynchronously through CallWebService.
                checkVersion();
                loadData(dataJsonObj);
            } else if (status.equals("0")) {
                // Status "0" clears the stored login flag and shows the server's msg text.
                Preference.setString(mContext, "SettingPreference_schoolsvm", "LoginStatus_schoolsvm", "0");
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadData(JSONObject dataJsonObj) {
        imageUrl = dataJsonObj.optString("student_image");
        // The profile drawable is shown while the image loads and if loading fails.
        Picasso.get().load(imageUrl).error(R.drawable.profile).placeholder(R.drawable.profile).into(ivProfile);
        tvMobile.setText(dataJsonObj.optString("student_mobile"));
        tvAddress.setText(dataJsonObj.optString("student_address"));
        // The school code is not part of this response, so it is read from preferences.
        tvSchoolCode.setText(Preference.getString(mContext, "SettingPreference_schoolsvm", "school_code", ""));
        tvStandard.setText(dataJsonObj.optString("Standard"));
        tvDivision.setText(dataJsonObj.optString("Division"));
        tvName.setText(dataJsonObj.optString("student_name"));
        // The student name fills both the header title and the name field.
        tvTitleName.setText(dataJsonObj.optString("student_name"));
    }

    /**
     * Sends the app's version code together with the school code; without a network it only shows
     * a toast.
     */
    private void checkVersion() {
        if (Preference.isNetworkAvailable(mContext)) {
            String schoolCode = Preference.getString(mContext, "SettingPreference_schoolsvm", "school_code", "");

            HashMap<String, String> map = new HashMap<>();
            map.put("version", Preference.getVersionCode(mContext));
            map.put("school_code", schoolCode);
            // Set right before the call so CallWebService captures REQUEST_CHECK_VERSION for this
            // request.
            reqType = REQUEST_CHECK_VERSION;
            CallWebService(Request.Method.POST, Preference.getBaseUrl(mContext) + "version.php", map);
        } else {
            Toast.makeText(mContext, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void fillCheckVersionResponse(String response) {
        Gson gson = new Gson();
        Version version = gson.fromJson(response, Version.class);
        if (version != null && version.status.equals("1")) {
            startActivity(new Intent(mContext, ActivityDashboard.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivProfile:
                Intent i = new Intent(mContext, ActivityImage.class);
                i.putExtra("url", imageUrl);
                // The name currently shown in tvName becomes the image screen's title.
                i.putExtra("title", tvName.getText());
                startActivity(i);
                break;

            case R.id.tvUpdate:
                // Handling of the update label is left entirely to Preference.rateAction.
                Preference.rateAction(mContext);
                break;
        }
    }
}
