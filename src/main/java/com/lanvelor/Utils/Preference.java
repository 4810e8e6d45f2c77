/*
 * Static helpers shared by the screens: string reads and writes to named private SharedPreferences
 * files, the server base URL kept in one of them, a network check, the app's version code, a store
 * link and a fade-in.
 */
package com.lanvelor.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class Preference {

    public static String getString(Context mContext, String prefName, String key, String defValue) {
        // A key that was never written returns defValue, which may be null.
        return mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setString(Context mContext, String prefName, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getString in the same process already sees the new value.
        mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Address of the school's hp_services, ending with "/"
     */
    public static String getBaseUrl(Context mContext) {
        // A saved base_url always wins over this default, so the server address can change without
        // a rebuild.
        return getString(mContext, "SettingPreference_schoolsvm", "base_url", "https://203.0.113.10/school365/hp_services/");
    }

    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getVersionCode(Context mContext) {
        try {
            return String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns an empty string rather than throwing if the package cannot be found.
            return "";
        }
    }

    /**
     * Opens the app's page in the store, or on the web when no store app answers
     */
    public static void rateAction(Context mContext) {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // Reached when no app handles the market scheme; the same store page then opens as a
            // web link.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
        }
    }

    public static void setFadeAnimation(View mView) {
        // Fades the view in from fully transparent to opaque over 300 ms.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300);
        mView.startAnimation(anim);
    }
}
