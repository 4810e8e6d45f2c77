/*
 * Base for fragments hosted by ActivityDashboard: it stores the host activity on attach and gives
 * each fragment its own Volley request queue, which it creates in onCreate and stops in onDestroy.
 */
package com.lanvelor.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanvelor.Activity.ActivityDashboard;

public class BaseFragment extends Fragment {
    public ActivityDashboard mContext;
    public RequestQueue mRequestQueue;

    @Override
    public void onAttach(Context context) {
        // Throws ClassCastException if the fragment is attached to any other activity.
        mContext = (ActivityDashboard) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so mContext is already set when the queue is built.
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    @Override
    public void onDestroy() {
        mRequestQueue.stop();
        super.onDestroy();
    }
}
