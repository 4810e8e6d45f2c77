package com.lanvelor.Fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.lanvelor.Activity.ActivityDashboard;

public class BaseFragment extends Fragment {
    public ActivityDashboard mContext;

    @Override
    public void onAttach(Context context) {
        mContext = (ActivityDashboard) context;
        super.onAttach(context);
    }
}
