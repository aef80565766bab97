/*
 * RecyclerView adapter whose rows are string arrays shown in the three TextViews of item_row.
 * Callers fill the list from getRows and, once the adapter is attached, must call
 * notifyDataSetChanged themselves. A tapped row is reported to the AdapterView.OnItemClickListener
 * with its adapter position.
 */
package com.melredor.usercontrol;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melredor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 每行三段文字的列表，点击一行交给OnItemClickListener
 */
public class TextRowAdapter extends RecyclerView.Adapter<TextRowAdapter.RowHolder> {
    /**
     * Handed out directly by getRows, so callers change it in place.
     */
    private final List<String[]> rows = new ArrayList<>();
    private AdapterView.OnItemClickListener listener;

    public List<String[]> getRows() {
        return rows;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        String[] row = rows.get(position);
        TextView[] views = {holder.tv_first, holder.tv_second, holder.tv_third};
        for (int i = 0; i < views.length; i++) {
            // Missing entries blank their view, so a two-string row shows an empty third line;
            // strings beyond the third are ignored.
            views[i].setText(i < row.length ? row[i] : "");
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    class RowHolder extends RecyclerView.ViewHolder {
        TextView tv_first;
        TextView tv_second;
        TextView tv_third;

        RowHolder(View itemView) {
            super(itemView);
            tv_first = itemView.findViewById(R.id.tv_first);
            tv_second = itemView.findViewById(R.id.tv_second);
            tv_third = itemView.findViewById(R.id.tv_third);
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // Parent is passed as null because no AdapterView exists. The listener is read
                    // at click time, so it can be set after binding. The position can be
                    // NO_POSITION (-1) while a row is being removed.
                    listener.onItemClick(null, v, getAdapterPosition(), getItemId());
                }
            });
        }
    }
}
