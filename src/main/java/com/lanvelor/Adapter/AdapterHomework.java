/*
 * Binds homework records to RecyclerView rows. Each row shows an image loaded by Picasso, a title,
 * a date, and a description that is hidden when empty, plus a bottom view that appears only on the
 * last row. Taps and long presses go to an optional ClickListener set through setListener after
 * construction. setArrayList swaps the backing list and redraws every row.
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

import com.lanvelor.Model.Homework;
import com.lanvelor.R;
import com.lanvelor.Utils.Preference;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterHomework extends RecyclerView.Adapter<AdapterHomework.ViewHolder> {

    private Context mContext;
    private ArrayList<Homework.Result> mArrayList;
    private ClickListener mListener;

    public AdapterHomework(Context mContext, ArrayList<Homework.Result> mArrayList) {
        this.mContext = mContext;
        this.mArrayList = mArrayList;
    }

    public interface ClickListener {
        void OnClick(Homework.Result mResult, int position);

        boolean OnLongClick(Homework.Result mResult, int position);
    }

    /**
     * Can be called at any time; rows read the field when clicked, so rows already bound use the
     * new listener.
     */
    public void setListener(ClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * A null list is accepted and yields zero rows.
     */
    public void setArrayList(ArrayList<Homework.Result> mArrayList) {
        this.mArrayList = mArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_homework, null);
        ViewHolder mViewHolder = new ViewHolder(view);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder mViewHolder, int position) {
        Preference.setFadeAnimation(mViewHolder.mView);

        Homework.Result mResult = mArrayList.get(position);

        Picasso.get()
                .load(mResult.mImageUrl)
                .error(R.drawable.image_not_found)
                .placeholder(R.drawable.image_not_found)
                .into(mViewHolder.ivImage);

        mViewHolder.tvTitle.setText(mResult.mTitle);
        // Uses equals on mDescription, so the description must be non-null here; an empty string
        // collapses the view with GONE so it takes no space.
        mViewHolder.tvDescription.setVisibility(mResult.mDescription.equals("")?View.GONE:View.VISIBLE);
        mViewHolder.tvDescription.setText(mResult.mDescription);
        mViewHolder.tvDate.setText(mResult.mDate);

        // Only the final position shows viewBottom; both branches are needed because recycled
        // holders keep their previous visibility.
        if(mArrayList.size()-1 == position){
            mViewHolder.viewBottom.setVisibility(View.VISIBLE);
        }else{
            mViewHolder.viewBottom.setVisibility(View.GONE);
        }


        mViewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    // The adapter position is read at tap time so the record matches the current
                    // list.
                    mListener.OnClick(mArrayList.get(mViewHolder.getAdapterPosition()),mViewHolder.getAdapterPosition());
                }
            }
        });

        mViewHolder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(mListener != null){
                    // The listener's return value decides whether the long press is consumed; with
                    // no listener, false lets the press pass on.
                    return mListener.OnLongClick(mArrayList.get(mViewHolder.getAdapterPosition()),mViewHolder.getAdapterPosition());
                }
                return false;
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
        ImageView ivImage;
        TextView tvTitle, tvDescription, tvDate;
        View viewBottom;

        ViewHolder(@NonNull View mView) {
            super(mView);

            this.mView = mView;

            ivImage = this.mView.findViewById(R.id.ivImage);
            tvTitle = this.mView.findViewById(R.id.tvTitle);
            tvDescription = this.mView.findViewById(R.id.tvDescription);
            tvDate = this.mView.findViewById(R.id.tvDate);
            viewBottom = this.mView.findViewById(R.id.viewBottom);
        }
    }
}
