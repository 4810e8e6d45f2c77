/*
 * Binds notification records to text-only RecyclerView rows showing the title, description and
 * date, plus a bottom view that appears only on the last row. Taps and long presses go to an
 * optional ClickListener set through setListener, along with the record and its current adapter
 * position. setArrayList swaps the backing list and redraws every row.
 */
package com.lanvelor.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvelor.Model.Notification;
import com.lanvelor.R;
import com.lanvelor.Utils.Preference;

import java.util.ArrayList;

public class AdapterNotification extends RecyclerView.Adapter<AdapterNotification.ViewHolder> {

    private Context mContext;
    private ArrayList<Notification.Result> mArrayList;
    private AdapterNotification.ClickListener mListener;

    public AdapterNotification(Context mContext, ArrayList<Notification.Result> mArrayList) {
        this.mContext = mContext;
        this.mArrayList = mArrayList;
    }

    public interface ClickListener {
        void OnClick(Notification.Result mResult, int position);

        boolean OnLongClick(Notification.Result mResult, int position);
    }

    /**
     * Can be set after rows are bound, because click handlers read the field when the click
     * happens.
     */
    public void setListener(AdapterNotification.ClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * A null list is accepted and yields zero rows.
     */
    public void setArrayList(ArrayList<Notification.Result> mArrayList) {
        this.mArrayList = mArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_notification, null);
        ViewHolder mViewHolder = new ViewHolder(view);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder mViewHolder, int position) {
        Notification.Result mResult = mArrayList.get(position);

        Preference.setFadeAnimation(mViewHolder.mView);

        mViewHolder.tvTitle.setText(mResult.mTitle);
        mViewHolder.tvDescription.setText(mResult.mDescription);
        mViewHolder.tvDate.setText(mResult.mDate);

        // Only the final position shows viewBottom; both branches are needed because holders are
        // recycled.
        if(mArrayList.size()-1 == position){
            mViewHolder.viewBottom.setVisibility(View.VISIBLE);
        }else{
            mViewHolder.viewBottom.setVisibility(View.GONE);
        }


        mViewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    // The position is read when the tap happens, so the record matches the list as
                    // it is then.
                    mListener.OnClick(mArrayList.get(mViewHolder.getAdapterPosition()),mViewHolder.getAdapterPosition());
                }
            }
        });

        mViewHolder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(mListener != null){
                    // Returns the listener's answer so it decides whether the long press is
                    // consumed; without a listener, false leaves it unconsumed.
                    return mListener.OnLongClick(mArrayList.get(mViewHolder.getAdapterPosition()),mViewHolder.getAdapterPosition());
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns zero for a null list so the RecyclerView shows no rows.
        if (mArrayList != null) {
            return mArrayList.size();
        } else {
            return 0;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View mView;
        TextView tvTitle, tvDate, tvDescription;
        View viewBottom;

        ViewHolder(@NonNull View mView) {
            super(mView);

            this.mView = mView;

            tvTitle = this.mView.findViewById(R.id.tvTitle);
            tvDate = this.mView.findViewById(R.id.tvDate);
            tvDescription = this.mView.findViewById(R.id.tvDescription);
            viewBottom = this.mView.findViewById(R.id.viewBottom);

        }
    }

}
