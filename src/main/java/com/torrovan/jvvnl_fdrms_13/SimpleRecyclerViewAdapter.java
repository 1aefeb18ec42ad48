/*
 * Shows substation names in a RecyclerView, each beside a round letter badge coloured from the
 * name, and opens the feeder list for a tapped row. friendList is the caller's own list object,
 * which is displayed and rewritten in place by filter. searchList is a copy made at construction,
 * and filter searches it. Row holders turn both short and long clicks into one callback that
 * carries the position and a long-click flag.
 */
package com.torrovan.jvvnl_fdrms_13;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SimpleRecyclerViewAdapter extends RecyclerView.Adapter {


    private Context activity;
    private String[] mDataset;
    private List<String> friendList;
    private List<String> searchList;

    public SimpleRecyclerViewAdapter(CustomRecyclerViewSubstations context, List<String> objects){
        this.activity=context;
        this.friendList = objects;


        // These are copied elements, so clearing friendList later leaves them intact and an empty
        // query can restore the full set.
        searchList = new ArrayList<String>();
        searchList.addAll(friendList);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(
                viewGroup.getContext()).inflate(R.layout.list_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((ViewHolder) viewHolder).tv.setText(friendList.get(position));
        // charAt(0) throws on an empty name, so every name must have at least one character.
        String firstLetter = String.valueOf(friendList.get(position).charAt(0));
        ColorGenerator generator = ColorGenerator.MATERIAL;
        int color = generator.getColor(friendList.get(position));
        TextDrawable drawable = TextDrawable.builder().buildRound(firstLetter,color);
        ((ViewHolder) viewHolder).iv.setImageDrawable(drawable);

        ((ViewHolder) viewHolder).setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // Long clicks arrive with isLongClick true and are ignored here.
                if (!isLongClick) {
                    Intent feederlist = new Intent(activity, CustomRecyclerViewFeeders.class);
                    Bundle bun = new Bundle();
                    // The name is read from friendList at the clicked position, so it matches the
                    // filtered rows on screen.
                    bun.putString("SUBSTATION",friendList.get(position).toString());
                    System.out.println("???????????????????" + friendList.get(position).toString());
                    feederlist.putExtras(bun);
                    activity.startActivity(feederlist);

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return friendList.size();
    }

    public static class ViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
        ImageView iv;
        TextView tv;
        private ItemClickListener clickListener;

        public ViewHolder(View v) {
            super(v);
            System.out.println("++++++++++++++++++++++++++4");
            iv = (ImageView) v.findViewById(R.id.iv);
            tv = (TextView) v.findViewById(R.id.tv);

            v.setTag(v);

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }
        public void setClickListener(ItemClickListener itemClickListener){
            this.clickListener=itemClickListener;
        }
        @Override
        public void onClick(View v) {
            clickListener.onClick(v,getPosition(), false);

        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getPosition(), true);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    /**
     * Case-insensitive substring match. For "ab" and names "Abc", "Xab" and "Cd", friendList
     * becomes "Abc" and "Xab". An empty query restores all of searchList.
     */
    public void filter(final String charText) {
        String charText1 = charText.toLowerCase(Locale.getDefault());
        friendList.clear();
        if (charText1.length() == 0) {
            friendList.addAll(searchList);
        }
        else
        {
            for (String wp : searchList)
            {
                if (wp.toLowerCase(Locale.getDefault()).contains(charText1))
                {
                    friendList.add(wp);

                }
            }
        }
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>size:"+friendList.size());
        notifyDataSetChanged();

    }

    /**
     * Replaces the list reference instead of editing it. A later filter call clears and refills
     * this new list, still from searchList.
     */
    public void filterList(ArrayList<String> filterdNames) {
        this.friendList = filterdNames;
        notifyDataSetChanged();
    }
}
