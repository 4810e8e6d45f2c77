/*
 * Binds event records to RecyclerView rows showing the name, date, description and an image loaded
 * by Picasso, with a fallback drawable. A row tap is forwarded to the ClickListener passed to the
 * constructor, along with the record and its current adapter position. setArrayList swaps the
 * backing list and redraws every row.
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

import com.lanvelor.Model.Event;
import com.lanvelor.R;
import com.lanvelor.Utils.Preference;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterEvent extends RecyclerView.Adapter<AdapterEvent.ViewHolder> {

    private Context mContext;
    private ArrayList<Event.Result> mArrayList;
    private ClickListener mClickListener;


    /**
     * The listener may be null; taps are then ignored.
     */
    public AdapterEvent(Context mContext, ArrayList<Event.Result> mArrayList, ClickListener mClickListener) {
        this.mContext = mContext;
        this.mArrayList = mArrayList;
        this.mClickListener = mClickListener;
    }

    /**
     * A null list is accepted and yields zero rows.
     */
    public void setArrayList(ArrayList<Event.Result> mArrayList) {
        this.mArrayList = mArrayList;
        notifyDataSetChanged();
    }

    /**
     * Callbacks for row interaction; each receives the record and its adapter position.
     */
    public interface ClickListener {
        void OnClick(Event.Result mResult, int position);

        boolean OnLongClick(Event.Result mResult, int position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_event, null);
        ViewHolder mViewHolder = new ViewHolder(view);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder mViewHolder, int position) {

        Preference.setFadeAnimation(mViewHolder.mView);

        final Event.Result mResult = mArrayList.get(position);

        mViewHolder.tvEventName.setText(mResult.mName);
        mViewHolder.tvEventDate.setText(mResult.mDate);
        mViewHolder.tvEventDescription.setText(mResult.mDescription);


        // The same drawable is used while loading and when the load fails.
        Picasso.get()
                .load(mResult.mImage)
                .error(R.drawable.image_not_found)
                .placeholder(R.drawable.image_not_found)
                .into(mViewHolder.ivImage);

        mViewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickListener != null) {
                    // The position is looked up when the tap happens, not taken from the bound
                    // position, so it matches the list as it is then.
                    mClickListener.OnClick(mArrayList.get(mViewHolder.getAdapterPosition()), mViewHolder.getAdapterPosition());
                }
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

    class ViewHolder extends RecyclerView.ViewHolder {

        View mView;
        TextView tvEventName, tvEventDate, tvEventDescription;
        ImageView ivImage;

        ViewHolder(@NonNull View mView) {
            super(mView);

            this.mView = mView;


            tvEventName = this.mView.findViewById(R.id.tvEventName);
            tvEventDate = this.mView.findViewById(R.id.tvEventDate);
            ivImage = this.mView.findViewById(R.id.ivImage);
            tvEventDescription = this.mView.findViewById(R.id.tvEventDescription);

        }
    }

}
