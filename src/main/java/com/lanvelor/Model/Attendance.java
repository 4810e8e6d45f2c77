/*
 * Gson target for the attendance reply: a status, the present and absent totals, and one Result
 * per record with the student's name, photo URL, date, time and attendance status.
 */
package com.lanvelor.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Attendance {
    public String status;
    /**
     * Totals stay strings as sent; any arithmetic on them needs parsing first.
     */
    @SerializedName("present")
    public String mPresent;
    @SerializedName("absent")
    public String mAbsent;
    public ArrayList<Result> results;

    public static class Result {
        @SerializedName("student_name")
        public String mStudentName;
        @SerializedName("student_image")
        public String mStudentImage;
        @SerializedName("attendance_date")
        public String mAttendanceDate;
        @SerializedName("attendance_time")
        public String mAttendanceTime;
        @SerializedName("attendance_status")
        public String mAttendanceStatus;
    }
}
