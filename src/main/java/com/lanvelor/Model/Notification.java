/*
 * Gson target for the notifications reply: a status and one Result per notification, with its
 * title, description, date and image URL.
 */
package com.lanvelor.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Notification {
    public String status;
    public ArrayList<Result> results;

    public static class Result {
        @SerializedName("notification_title")
        public String mTitle;
        @SerializedName("notification_description")
        public String mDescription;
        @SerializedName("notification_date")
        public String mDate;
        @SerializedName("notification_image")
        public String mImage;
    }
}
