/*
 * Signs a student in: login reads the three fields, adds the device's push token and posts them as
 * form fields to login.php under the saved base URL, through the activity's own Volley queue. The
 * reply reaches fillLoginResponse. On status "1" it stores the login flag, the school code and
 * password that were sent, and the student's details, then opens the dashboard and closes itself.
 * On "0" it shows the server's message. The queue is stopped in onDestroy, so requests end with
 * the screen.
 */
package com.lanvelor.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanvelor.R;
import com.lanvelor.Utils.Preference;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity {

    private EditText etSchoolCode, etMobile, etPassword;
    private Button btnLogin;
    /**
     * One queue per activity; it is created in onCreate and must be stopped in onDestroy, or its
     * dispatcher threads keep running.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mRequestQueue = Volley.newRequestQueue(this);

        etSchoolCode = findViewById(R.id.etSchoolCode);
        etMobile = findViewById(R.id.etMobile);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    @Override
    protected void onDestroy() {
        mRequestQueue.stop();
        super.onDestroy();
    }

    private void login() {
        // With no connected network nothing is sent and only a toast is shown.
        if (Preference.isNetworkAvailable(this)) {

            HashMap<String, String> mHashMap = new HashMap<>();
            // School code and mobile are trimmed, but the password is sent as typed, so any spaces
            // in it count.
            mHashMap.put("school_code", etSchoolCode.getText().toString().trim());
            mHashMap.put("student_mobile", etMobile.getText().toString().trim());
            mHashMap.put("student_password", etPassword.getText().toString());
            mHashMap.put("device_type", "0");
            String token = FirebaseInstanceId.getInstance().getToken();
            // getToken can return null before a token exists; the empty string keeps the fcm_token
            // field present in every request.
            if (token != null) {
                mHashMap.put("fcm_token", token);
            } else {
                mHashMap.put("fcm_token", "");
            }

            // getBaseUrl ends with "/", so the endpoint name is appended directly.
            CallWebService(Request.Method.POST, Preference.getBaseUrl(this) + "login.php", mHashMap);

        } else {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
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

        StringRequest mRequest = new StringRequest(method, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers this on the main thread, so the handler may touch views and
                // start activities.
                fillLoginResponse(response, mHashMap);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ActivityLogin.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley form-encodes this map as the request body; the same map later reaches
            // fillLoginResponse, so what gets saved is exactly what was sent.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                //Returning parameters
                return mHashMap;
            }
        };

        mRequestQueue.add(mRequest);
    }

    private void fillLoginResponse(String response, HashMap<String, String> mHashMap) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optString gives an empty string for a missing key, so a reply whose status is
            // neither "1" nor "0" matches no branch and the screen stays as it is.
            String status = jsonObject.optString("status");
            String msg = jsonObject.optString("msg");
            if (status.equals("1")) {

                JSONObject data = jsonObject.optJSONObject("data");

                Preference.setString(this, "SettingPreference_schoolsvm", "LoginStatus_schoolsvm", "1");
                Preference.setString(this, "SettingPreference_schoolsvm", "school_code", mHashMap.get("school_code"));
                Preference.setString(this, "SettingPreference_schoolsvm", "student_password", mHashMap.get("student_password"));

                // The student's details, under the keys that ActivitySplash saves them
                for (String key : new String[]{"student_id", "student_rfid", "standardid", "divisionid", "student_mobile",
                        "student_address", "Standard", "Division", "student_name"}) {
                    Preference.setString(this, "SettingPreference_schoolsvm", key, data.optString(key));
                }

                Intent intent = new Intent(ActivityLogin.this, ActivityDashboard.class);
                startActivity(intent);
                // Finishing removes the login screen from the back stack, so Back from the
                // dashboard does not return here.
                finish();
            } else if (status.equals("0")) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A reply that is not JSON, such as an HTML error page, ends here with a generic
            // message.
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }
}
