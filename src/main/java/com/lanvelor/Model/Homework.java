/*
 * Gson target for the homework reply: a status and one Result per item, with its title,
 * description, date and image URL.
 */
package com.lanvelor.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Homework {
    public String status;
    public ArrayList<Result> results;

    public static class Result {
        @SerializedName("homework_title")
        public String mTitle;
        @SerializedName("homework_description")
        public String mDescription;
        @SerializedName("homework_date")
        public String mDate;
        @SerializedName("homework_image")
        public String mImageUrl;
    }
}
