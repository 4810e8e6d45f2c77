/*
 * Stand-in for com.whiteelephant:monthpicker's MonthPickerDialog (not served), with the members that
 * FragmentAttendance calls: a dialog under its title that lists the months of the range with the activated one
 * marked, and hands the picked month (zero-based, as java.util.Calendar) with the year to OnDateSetListener.
 */
package com.whiteelephant.monthpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.DateFormatSymbols;
import java.util.Arrays;

public class MonthPickerDialog {

    public interface OnDateSetListener {
        void onDateSet(int selectedMonth, int selectedYear);
    }

    public interface OnMonthChangedListener {
        void onMonthChanged(int selectedMonth);
    }

    public interface OnYearChangedListener {
        void onYearChanged(int selectedYear);
    }

    private final AlertDialog mDialog;

    private MonthPickerDialog(AlertDialog mDialog) {
        this.mDialog = mDialog;
    }

    public void show() {
        mDialog.show();
    }

    public static class Builder {
        private final Context mContext;
        private final OnDateSetListener mOnDateSetListener;
        private final int mYear;
        private int mActivatedMonth, mMinMonth = 0, mMaxMonth = 11;
        private String mTitle;
        private OnMonthChangedListener mOnMonthChangedListener;

        public Builder(Context mContext, OnDateSetListener mOnDateSetListener, int year, int month) {
            this.mContext = mContext;
            this.mOnDateSetListener = mOnDateSetListener;
            this.mYear = year;
            this.mActivatedMonth = month;
        }

        public Builder setActivatedMonth(int month) {
            mActivatedMonth = month;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMonthRange(int minMonth, int maxMonth) {
            mMinMonth = minMonth;
            mMaxMonth = maxMonth;
            return this;
        }

        /**
         * Only months are listed here, always
         */
        public Builder showMonthOnly() {
            return this;
        }

        public Builder setOnMonthChangedListener(OnMonthChangedListener listener) {
            mOnMonthChangedListener = listener;
            return this;
        }

        /**
         * The year is not chosen here, so the listener is never called
         */
        public Builder setOnYearChangedListener(OnYearChangedListener listener) {
            return this;
        }

        public MonthPickerDialog build() {
            String[] months = Arrays.copyOfRange(new DateFormatSymbols().getMonths(), mMinMonth, mMaxMonth + 1);
            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setTitle(mTitle)
                    .setSingleChoiceItems(months, mActivatedMonth - mMinMonth, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A tap sets the date and closes the dialog at once, unlike the
                            // library's dialog, which waits for OK.
                            dialog.dismiss();
                            if (mOnMonthChangedListener != null) {
                                mOnMonthChangedListener.onMonthChanged(mMinMonth + which);
                            }
                            mOnDateSetListener.onDateSet(mMinMonth + which, mYear);
                        }
                    })
                    .create();
            return new MonthPickerDialog(dialog);
        }
    }
}
