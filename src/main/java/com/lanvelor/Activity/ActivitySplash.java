/*
 * Runs the launch screen: it plays two image animations, waits two seconds, then posts the app
 * version and the stored school code to the server. If the server accepts the version and a stored
 * login flag equals "1", it logs in again in the background with the stored credentials and an FCM
 * token. It then saves the returned student profile and opens the dashboard; any other result
 * leads to the login screen. A rejected or unreadable version reply shows a non-cancelable update
 * dialog instead. The field reqType links each outgoing request to the handler that parses its
 * reply.
 */
package com.lanvelor.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanvelor.Model.Version;
import com.lanvelor.R;
import com.lanvelor.Utils.Preference;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends AppCompatActivity {

    private ImageView topImage, bottomImage;
    /**
     * Tags for the two request kinds; the response listener in CallWebService switches on these
     * values through reqType.
     */
    private static final int REQUEST_CHECK_VERSION = 0, REQUEST_LOGIN = 1;
    /**
     * Set just before each CallWebService call and read only when a reply arrives, so it always
     * names the request made last; login is only started from the version reply, so the two
     * requests never overlap.
     */
    private int reqType;
    /**
     * One Volley queue per activity instance, created in onCreate and stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws when
        // the feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager
                .LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        mRequestQueue = Volley.newRequestQueue(this);

        topImage = findViewById(R.id.topImage);
        bottomImage = findViewById(R.id.bottomImage);

        topImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.down));

        bottomImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.up));

        // The 2000 ms delay gives the animations time to play; the isFinishing check skips the
        // network call if the user already left during the wait.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    checkVersion();
                }
            }
        }, 2000);

    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so no further queued requests are processed once the
        // activity is gone.
        mRequestQueue.stop();
        super.onDestroy();
    }

    /**
     * Method for check Application version
     */

    private void checkVersion() {
        // With no network the app shows a toast and closes outright instead of falling back to the
        // login screen.
        if (Preference.isNetworkAvailable(this)) {

            // An empty school code is sent when none has been stored yet.
            String schoolCode = Preference.getString(this, "SettingPreference_schoolsvm", "school_code", "");

            HashMap<String, String> mHashMap = new HashMap<>();
            mHashMap.put("version", Preference.getVersionCode(this));
            mHashMap.put("school_code", schoolCode);

            reqType = REQUEST_CHECK_VERSION;

            // The reply is routed to fillCheckVersionResponse because reqType was set just above.
            CallWebService(Request.Method.POST, Preference.getBaseUrl(this) + "version.php", mHashMap);

        } else {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void login() {
        // The credentials are read back from the same preference file and key names that the rest
        // of this class uses.
        if (Preference.isNetworkAvailable(this)) {

            String studentMobile = Preference.getString(this, "SettingPreference_schoolsvm", "student_mobile", "");
            String schoolCode = Preference.getString(this, "SettingPreference_schoolsvm", "school_code", "");
            String studentPassword = Preference.getString(this, "SettingPreference_schoolsvm", "student_password", "");

            HashMap<String, String> mHashMap = new HashMap<>();
            mHashMap.put("school_code", schoolCode);
            mHashMap.put("student_mobile", studentMobile);
            mHashMap.put("student_password", studentPassword);
            mHashMap.put("device_type", "0");
            // The token can be null before Firebase has issued one, so an empty string is sent and
            // the fcm_token parameter is always present.
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token != null) {
                mHashMap.put("fcm_token", token);
            } else {
                mHashMap.put("fcm_token", "");
            }

            reqType = REQUEST_LOGIN;

            CallWebService(Request.Method.POST, Preference.getBaseUrl(this) + "login.php", mHashMap);

        } else {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Method For Web Service Call
     *
     * @param method    - HTTP method of the request
     * @param URL       - Just URL for call web service
     * @param mHashMap- Parameter for Web service
     */

    private void CallWebService(int method, String URL, final HashMap<String, String> mHashMap) {


        // Volley runs these listeners on the main thread, so they can show toasts and start
        // activities directly.
        StringRequest mRequest = new StringRequest(method, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A reqType matching neither case is ignored, and the splash screen stays up.
                switch (reqType) {

                    case REQUEST_CHECK_VERSION:
                        fillCheckVersionResponse(response);
                        break;

                    case REQUEST_LOGIN:
                        fillLoginResponse(response);
                        break;

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, whether on the version check or on the login, sends the user
                // to the login screen, so a failed version check never blocks startup.
                Toast.makeText(ActivitySplash.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(ActivitySplash.this, ActivityLogin.class);
                startActivity(intent);
                finish();
            }
        }) {
            // For a POST request Volley form-encodes this map as the request body; the same map
            // object passed in is returned.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                //Returning parameters
                return mHashMap;
            }
        };

        // Queued asynchronously; the result comes back through one of the listeners above.
        mRequestQueue.add(mRequest);
    }

    /**
     * Here WebService call's Response
     *
     * @param response - Response come from Webservice
     */

    private void fillCheckVersionResponse(String response) {
        // A JsonSyntaxException leaves mVersion null, and Gson also returns null for an empty
        // body, so both cases end in the update dialog.
        Gson mGson = new Gson();
        Version mVersion = null;
        try {
            mVersion = mGson.fromJson(response, Version.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (mVersion != null) {
            // Only the exact string "1" counts as accepted; for example {"status":"0"} shows the
            // out-of-date dialog.
            if (mVersion.status.equals("1")) {

                // The default "0" means a device with no stored flag goes to the login screen
                // instead of attempting a background login.
                String loginStatus = Preference.getString(this, "SettingPreference_schoolsvm", "LoginStatus_schoolsvm", "0");

                if (loginStatus.equals("1")) {
                    login();
                } else {
                    Intent intent = new Intent(this, ActivityLogin.class);
                    startActivity(intent);
                    finish();
                }

            } else {
                dialogOutDate();
            }
        } else {
            dialogOutDate();
        }
    }

    private void fillLoginResponse(String response) {
        // Status "1" saves the profile and opens the dashboard, and "0" clears the login flag and
        // opens the login screen. Any other status value matches neither branch and leaves the
        // splash screen showing.
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.optString("status");
            String msg = jsonObject.optString("msg");
            if (status.equals("1")) {

                JSONObject data = jsonObject.optJSONObject("data");

                // The flag is written first, so the next launch will try the background login
                // again.
                Preference.setString(this, "SettingPreference_schoolsvm", "LoginStatus_schoolsvm", "1");

                // optString returns an empty string for a missing key, so absent profile fields
                // are stored as empty strings rather than skipped.
                Preference.setString(this, "SettingPreference_schoolsvm", "student_id", data.optString("student_id"));
                Preference.setString(this, "SettingPreference_schoolsvm", "student_rfid", data.optString("student_rfid"));
                Preference.setString(this, "SettingPreference_schoolsvm", "standardid", data.optString("standardid"));
                Preference.setString(this, "SettingPreference_schoolsvm", "divisionid", data.optString("divisionid"));
                Preference.setString(this, "SettingPreference_schoolsvm", "student_mobile", data.optString("student_mobile"));
                Preference.setString(this, "SettingPreference_schoolsvm", "student_address", data.optString("student_address"));
                Preference.setString(this, "SettingPreference_schoolsvm", "Standard", data.optString("Standard"));
                Preference.setString(this, "SettingPreference_schoolsvm", "Division", data.optString("Division"));
                Preference.setString(this, "SettingPreference_schoolsvm", "student_name", data.optString("student_name"));

                Intent intent = new Intent(ActivitySplash.this, ActivityDashboard.class);
                startActivity(intent);
                finish();
            } else if (status.equals("0")) {
                // Resetting the flag makes the next launch go straight to the login screen rather
                // than retrying these credentials.
                Preference.setString(this, "SettingPreference_schoolsvm", "LoginStatus_schoolsvm", "0");
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(ActivitySplash.this, ActivityLogin.class);
                startActivity(intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable login JSON is handled the same way as a network error.
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(ActivitySplash.this, ActivityLogin.class));
            finish();
        }
    }

    /**
     * Method to call Dialog for inform Check-version is not updated
     */

    private void dialogOutDate() {
        // The dialog cannot be dismissed with back, and both buttons finish the activity, so the
        // app never continues past an out-of-date version.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.information);
        builder.setMessage(R.string.application_is_out_of_date_please_update_to_get_latest);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Hands off to Preference.rateAction and then closes the splash screen.
                Preference.rateAction(ActivitySplash.this);
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        final AlertDialog alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // AlertDialog buttons exist only once the dialog is shown, so the colour is
                // applied in the show listener rather than after create().
                Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });
        alert.show();
    }
}
