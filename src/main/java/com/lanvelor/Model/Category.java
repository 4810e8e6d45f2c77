/*
 * Gson target for a list of notification types. toString returns the name, so anything that
 * renders a Result as text, such as an adapter row, shows that name.
 */
package com.lanvelor.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Category {
    public String status;
    public ArrayList<Result> results;

    public static class Result {
        @SerializedName("notification_type_id")
        public String mId;
        @SerializedName("notification_type_name")
        public String mName;

        @Override
        public String toString() {
            return mName;
        }
    }
}
