/*
 * Shows search-history strings as rows, each with a remove button. Both listeners are supplied by
 * the caller and attached once per holder when it is created. bind() stores the title in the row's
 * tag and the position in the remove button's tag, so the shared listeners can tell which entry
 * was clicked. removeHistoryItem deletes by position and rebinds every row.
 */
package com.valvonor.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvonor.common.adapter.RefreshAdapter;
import com.valvonor.main.R;

import java.util.List;

public class SearchHistoryAdapter extends RefreshAdapter<String> {

    public View.OnClickListener itemClickListener;
    public View.OnClickListener removeClickListener;

    public SearchHistoryAdapter(Context context, View.OnClickListener removeClickListener, View.OnClickListener itemClickListener) {
        super(context);
        this.itemClickListener = itemClickListener;
        this.removeClickListener = removeClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchHistoryViewHolder(mInflater.inflate(R.layout.item_search_history, parent, false));
    }

    /**
     * Rows are bound in this payload overload. RecyclerView calls it for each bind, and it does
     * not forward to the two-argument overload below.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        ((SearchHistoryViewHolder) holder).bind(mList.get(position), position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
    }


    /**
     * notifyDataSetChanged rebinds every row, which refreshes the stored position tags after items
     * shift. For example, removing index 1 from [a, b, c] makes c's remove tag 1.
     */
    public void removeHistoryItem(int position) {
        getList().remove(position);
        notifyDataSetChanged();
    }

    public class SearchHistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView removeView;

        public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            removeView = itemView.findViewById(R.id.img_remove);
            itemView.setOnClickListener(itemClickListener);
            removeView.setOnClickListener(removeClickListener);
        }

        public void bind(String title, int position) {
            itemView.setTag(title);
            // The tag is the position at bind time; it stays correct only because removal rebinds
            // all rows.
            removeView.setTag(position);
            titleView.setText(title);
        }
    }
}
