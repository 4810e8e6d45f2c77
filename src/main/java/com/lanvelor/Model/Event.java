/*
 * Gson target for the events reply: a status and one Result per event, with its name, date,
 * description and image URL.
 */
package com.lanvelor.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Event {
    public String status;
    public ArrayList<Result> results;

    public static class Result {
        @SerializedName("event_name")
        public String mName;
        @SerializedName("event_date")
        public String mDate;
        @SerializedName("event_description")
        public String mDescription;
        @SerializedName("event_image")
        public String mImage;
    }
}
