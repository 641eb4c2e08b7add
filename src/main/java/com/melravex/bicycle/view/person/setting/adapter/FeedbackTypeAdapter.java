/*
 * Shows an array of FeedbackType values as list rows, each labelled from the type's string
 * resource. A tap on a row passes that row's type to the FeedbackTypeListener given at
 * construction. A null array is replaced by an empty one, so the list then simply has no rows.
 */
package com.melravex.bicycle.view.person.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.person.setting.enums.FeedbackType;

public class FeedbackTypeAdapter extends BaseAdapter {

    private Context context;
    private FeedbackType[] feedbackTypes;
    private FeedbackTypeListener listener;

    public FeedbackTypeAdapter(FeedbackType[] types, Context context, FeedbackTypeListener listener) {
        // Substituting an empty array lets getCount return 0 instead of throwing on a null array.
        this.feedbackTypes = types != null ? types : new FeedbackType[0];
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return feedbackTypes.length;
    }

    @Override
    public Object getItem(int position) {
        return getFeedbackType(position);
    }

    /**
     * Position must lie in 0 to length minus 1, or the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public FeedbackType getFeedbackType(int position) {
        return feedbackTypes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedbackViewHolder holder;
        View container;
        // New rows inflate and cache their views in a holder tag; recycled rows reuse the holder.
        if (convertView == null) {
            holder = new FeedbackViewHolder();
            container = LayoutInflater.from(context).inflate(R.layout.item_feedback_type, null);
            holder.nameView = container.findViewById(R.id.tv_my_problem);
            holder.selectedView = container.findViewById(R.id.iv_selected);
            container.setTag(holder);
        } else {
            holder = (FeedbackViewHolder) convertView.getTag();
            container = convertView;
        }
        final FeedbackType feedbackType = getFeedbackType(position);
        holder.nameView.setText(feedbackType.getmStringResourse());
        // The listener is replaced on every bind so a recycled row reports the type it now shows;
        // with a null listener taps are ignored.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFeedbackTypeSelected(feedbackType);
                }
            }
        });
        return container;
    }

    /**
     * Callback told which feedback type the user tapped.
     */
    public interface FeedbackTypeListener {

        void onFeedbackTypeSelected(FeedbackType feedbackType);
    }

    private class FeedbackViewHolder {

        TextView nameView;
        ImageView selectedView;
    }

}
