/*
 * Turns a list of ItemObject rows into a RecyclerView list with one header row on top.
 * getItemViewType marks position 0 as the header, and onCreateViewHolder inflates supply_header or
 * supply_row to match. onBindViewHolder then sets the header title, or fills five columns from the
 * ItemObject one place earlier in the list, so the row count is always one more than the list
 * size.
 */
package com.torrovan.jvvnl_fdrms_13;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Supply rows of the feeder details screen: a header row with the column headings (supply_header,
 * in supply_row's columns), then one row per ItemObject in the PDF's column order.
 */
public class SimpleRecyclerViewSecondAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Holds the caller's list itself, so the caller's later edits show once the adapter is
     * notified.
     */
    private List<ItemObject> itemObjects;

    public SimpleRecyclerViewSecondAdapter(List<ItemObject> itemObjects) {
        this.itemObjects = itemObjects;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new Headerviewholder(inflater.inflate(R.layout.supply_header, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.supply_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof Headerviewholder) {
            ((Headerviewholder) holder).headerTitle.setText("SUPPLY (HH:MM)");
            return;
        }
        // Position counts the header, so position 2 binds itemObjects.get(1). With an empty list
        // only the header exists and this line never runs.
        ItemObject row = itemObjects.get(position - 1);
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.itemContent.setText(row.getDate());
        itemHolder.itemContent2.setText(row.getTsupply());
        itemHolder.itemContent3.setText(row.getBsupply());
        itemHolder.itemContent4.setText(row.getTotaltrippings());
        itemHolder.itemContent5.setText(row.getTrippings());
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header: three ItemObjects give four rows.
        return itemObjects.size() + 1;
    }
}
