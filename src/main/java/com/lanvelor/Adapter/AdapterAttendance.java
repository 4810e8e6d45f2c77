/*
 * Binds attendance records to RecyclerView rows. Each row shows a circular student photo loaded by
 * Picasso, the name, date and time, a coloured present/absent label with a matching indicator
 * view, and a bottom view that appears only on the last row. Tapping the photo opens ActivityImage
 * with the photo URL and student name. setArrayList swaps the backing list and redraws every row.
 */
package com.lanvelor.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvelor.Activity.ActivityImage;
import com.lanvelor.Model.Attendance;
import com.lanvelor.R;
import com.lanvelor.Utils.Preference;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AdapterAttendance extends RecyclerView.Adapter<AdapterAttendance.ViewHolder> {

    private Context mContext;
    private ArrayList<Attendance.Result> mArrayList;

    public AdapterAttendance(Context mContext, ArrayList<Attendance.Result> mArrayList) {
        this.mContext = mContext;
        // The list reference is kept, not copied, so later changes to that list show up on the
        // next bind.
        this.mArrayList = mArrayList;
    }

    public void setArrayList(ArrayList<Attendance.Result> mArrayList) {
        // A null list is accepted; getItemCount then reports zero rows.
        this.mArrayList = mArrayList;

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the root's layout_ attributes are not resolved
        // against the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_attendace, null);
        ViewHolder mViewHolder = new ViewHolder(view);
        return mViewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder mViewHolder, final int position) {

        final Attendance.Result mAttendance = mArrayList.get(position);

        // The fade runs on every bind, including when a recycled holder is reused for another
        // record.
        Preference.setFadeAnimation(mViewHolder.mView);

        Picasso.get()
                .load(mAttendance.mStudentImage)
                .error(R.drawable.profile)
                .placeholder(R.drawable.profile)
                .into(mViewHolder.ivProfile);


        mViewHolder.tvName.setText(mAttendance.mStudentName);
        mViewHolder.tvDate.setText(mAttendance.mAttendanceDate);
        mViewHolder.tvTime.setText(mAttendance.mAttendanceTime);

        // Only status "0", compared ignoring case, counts as present; null or any other value, for
        // example "1", is shown as absent.
        if (mAttendance.mAttendanceStatus != null && mAttendance.mAttendanceStatus.equalsIgnoreCase("0")) {
            mViewHolder.viewIndicator.setBackgroundResource(R.color.colorPresent);
            mViewHolder.tvAttendance.setTextColor(ContextCompat.getColor(mContext, R.color.colorPresent));
            mViewHolder.tvAttendance.setText(mContext.getString(R.string.present));
        } else {

            mViewHolder.viewIndicator.setBackgroundResource(R.color.colorAbsent);
            mViewHolder.tvAttendance.setTextColor(ContextCompat.getColor(mContext, R.color.colorAbsent));
            mViewHolder.tvAttendance.setText(mContext.getString(R.string.absent));
        }

        // Only the final position shows viewBottom; both branches set visibility because recycled
        // holders keep their previous state.
        if (mArrayList.size() - 1 == position) {
            mViewHolder.viewBottom.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.viewBottom.setVisibility(View.GONE);
        }

        mViewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // mAttendance is captured at bind time, so the tap opens the record this holder was last
        // bound to.
        mViewHolder.ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ActivityImage.class);
                intent.putExtra("url", mAttendance.mStudentImage);
                intent.putExtra("title", mAttendance.mStudentName);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {


        if (mArrayList != null) {
            return mArrayList.size();
        } else {
            return 0;
        }
    }

    /**
     * Looks up the row's child views once per inflated layout so binding does not repeat
     * findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View mView;
        CircleImageView ivProfile;
        TextView tvAttendance, tvName, tvDate, tvTime;
        View viewIndicator, viewBottom;

        ViewHolder(@NonNull View mView) {
            super(mView);

            this.mView = mView;

            ivProfile = this.mView.findViewById(R.id.ivProfile);
            viewIndicator = this.mView.findViewById(R.id.viewIndicator);
            viewBottom = this.mView.findViewById(R.id.viewBottom);
            tvName = this.mView.findViewById(R.id.tvName);
            tvDate = this.mView.findViewById(R.id.tvDate);
            tvTime = this.mView.findViewById(R.id.tvTime);
            tvAttendance = this.mView.findViewById(R.id.tvAttendance);

        }
    }

}
