/*
 * Binds a list of feeder maps to list view rows, showing each feeder's name beside a colour
 * swatch, and narrows that list by a case-insensitive search on feeder name. The constructor keeps
 * the caller's list as the live data and copies it into a snapshot. filter clears the live list,
 * refills it from the snapshot and then notifies the view, so the caller's own reference to that
 * list sees the filtered contents too.
 */
package com.torrovan.jvvnl_fdrms_13;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CustomListViewSubstationaAdapter extends ArrayAdapter {

    private Context activity;
    /**
     * Same list object the caller passed and the base class holds; filter mutates it in place.
     */
    private List<HashMap> friendList;
    /**
     * Snapshot of every entry at construction time; filter always rebuilds from it, so clearing
     * the live list loses nothing.
     */
    private List<HashMap> searchList;
    public CustomListViewSubstationaAdapter(Context context, int resource, List<HashMap> objects) {
        super(context, resource, objects);
        this.activity = context;
        this.friendList = objects;
        searchList = new ArrayList<HashMap>();
        searchList.addAll(friendList);
    }

    @Override
    public int getCount() {
        return friendList.size();
    }

    @Override
    public Object getItem(int position) {
        return friendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current filtered list, so the same feeder can get a different
        // id after a search.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        System.out.println("======================");

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        System.out.println("======================" + inflater);
        final ViewHolder viewHolder;
        // Only newly inflated rows get a new holder; recycled rows reuse the holder stored in
        // their tag and skip the view lookups.
        if (convertView == null) {

            System.out.println("++++++++++++++++++++++++++2");
            convertView = inflater.inflate(R.layout.second_page, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            System.out.println("++++++++++++++++++++++++++3");
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Log.i("********", "" + friendList.get(position));
        final HashMap feederlist = friendList.get(position);


        viewHolder.Feedername.setText(""+feederlist.get("FeederName"));
        viewHolder.FeederNo.setText("FeederNo :"+feederlist.get("FeederNo"));
        // Feeder and meter numbers are filled in but hidden, so only the name shows.
        viewHolder.FeederNo.setVisibility(View.GONE);
        viewHolder.MeterNo.setText("MeeterNo :"+feederlist.get("MeterNo"));
        viewHolder.MeterNo.setVisibility(View.GONE);
        System.out.println("+++++++++++++"+feederlist.get("MeterNo"));
        ColorGenerator generator = ColorGenerator.MATERIAL;
        // The TextDrawable generator picks a colour from the key's hash code, and maps with the
        // same contents hash the same, so a feeder keeps its colour across rebinds and filtering.
        final int color = generator.getColor(getItem(position));
        viewHolder.iv.setBackgroundColor(color);
        return convertView;
    }
    private class ViewHolder {

        ImageView iv;
        TextView Feedername,FeederNo,MeterNo;

        public ViewHolder(View v) {
            System.out.println("++++++++++++++++++++++++++4");
            iv = (ImageView) v.findViewById(R.id.iv);
            Feedername = (TextView) v.findViewById(R.id.tv);
            FeederNo = (TextView) v.findViewById(R.id.tv1);
            MeterNo = (TextView) v.findViewById(R.id.tv2);

        }


    }
    // Filters the list by feeder name
    public void filter(String charText) {
        // Query and names are both lower-cased with the device locale, so matching ignores case,
        // e.g. "nor" matches "NORTH 11KV".
        charText = charText.toLowerCase(Locale.getDefault());
        friendList.clear();
        // An empty query restores the full snapshot.
        if (charText.length() == 0) {
            friendList.addAll(searchList);
        } else {

            for (HashMap wp : searchList) {
                String strout = (String) wp.get("FeederName");

                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>strout:"+strout);
                if (strout.toLowerCase(Locale.getDefault()).contains(charText)) {
                    System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>strin:"+wp);
                    friendList.add(wp);
                }
            }
        }
        System.out.println(">>>>>>>>>>>>>>>>>size:"+friendList.size());
        notifyDataSetChanged();
    }
}
