/*
 * Row holder for a recycler list header, keeping its title text view so binding skips the lookup.
 */
package com.torrovan.jvvnl_fdrms_13;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class Headerviewholder extends RecyclerView.ViewHolder {

    public TextView headerTitle;

    public Headerviewholder(View itemView) {
        super(itemView);
        headerTitle=(TextView)itemView.findViewById(R.id.header_id);
    }


}
