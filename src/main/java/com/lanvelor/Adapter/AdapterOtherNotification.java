/*
 * Binds a list of notification results to rows that show an image, title, description and date,
 * with a bottom spacer that is visible only under the last row. Clicks and long clicks on a row go
 * to an optional ClickListener, along with the item and its adapter position read at the moment of
 * the click. The adapter keeps the list reference it is given rather than a copy, and setArrayList
 * swaps that reference and redraws every row.
 */
package com.lanvelor.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelor.Model.Notification;
import com.lanvelor.R;
import com.lanvelor.Utils.Preference;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterOtherNotification extends RecyclerView.Adapter<AdapterOtherNotification.ViewHolder> {
    private ArrayList<Notification.Result> mArrayList;
    private Context mContext;
    private ClickListener mListener;

    /**
     * Callbacks for row taps; the boolean from OnLongClick is passed back as the view's long-click
     * result, so returning true consumes the event.
     */
    public interface ClickListener {
        void OnClick(Notification.Result mResult, int position);

        boolean OnLongClick(Notification.Result mResult, int position);
    }

    public AdapterOtherNotification(Context mContext, ArrayList<Notification.Result> mArrayList) {
        this.mContext = mContext;
        this.mArrayList = mArrayList;
    }

    public void setListener(ClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Replaces the held list and calls notifyDataSetChanged so every visible row rebinds; a null
     * list is allowed and makes getItemCount report zero.
     */
    public void setArrayList(ArrayList<Notification.Result> mArrayList) {
        this.mArrayList = mArrayList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View mView, viewBottom;
        ImageView ivImage;
        TextView tvTitle, tvDescription, tvDate;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
            ivImage = mView.findViewById(R.id.ivImage);

            tvTitle = mView.findViewById(R.id.tvTitle);
            tvDate = mView.findViewById(R.id.tvDate);

            tvDescription = mView.findViewById(R.id.tvDescription);
            viewBottom = mView.findViewById(R.id.viewBottom);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_other_notification, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Notification.Result mResult = mArrayList.get(position);

        Preference.setFadeAnimation(holder.mView);
        // While the image loads, and if it fails to load, the image_not_found drawable is shown.
        Picasso.get().load(mResult.mImage).error(R.drawable.image_not_found).placeholder(R.drawable.image_not_found).into(holder.ivImage);
        holder.tvTitle.setText(mResult.mTitle);
        holder.tvDescription.setText(mResult.mDescription);
        holder.tvDate.setText(mResult.mDate);

        // Only the last row shows the bottom spacer
        if (mArrayList.size() - 1 == position) {
            holder.viewBottom.setVisibility(View.VISIBLE);
        } else {
            // Both branches are needed because holders are recycled, so a holder that last showed
            // the final row would otherwise keep its spacer visible.
            holder.viewBottom.setVisibility(View.GONE);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read when the click happens, not captured at bind time, so
                    // the item reported matches where the row sits at that moment.
                    mListener.OnClick(mArrayList.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            }
        });

        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    return mListener.OnLongClick(mArrayList.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
                // With no listener set, the long click is not consumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of throwing.
        return (mArrayList != null) ? mArrayList.size() : 0;
    }
}
