/*
 * Holds the five text views of a list row, found once by id so an adapter can fill them on each
 * bind.
 */
package com.torrovan.jvvnl_fdrms_13;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class ItemViewHolder extends RecyclerView.ViewHolder{

        public TextView itemContent,itemContent2,itemContent3,itemContent4,itemContent5;

        public ItemViewHolder(View itemView) {
            super(itemView);

            // Each field maps to one row view id, and an id missing from the row's layout leaves
            // that field null.
            itemContent = (TextView) itemView.findViewById(R.id.tv);
            itemContent2 = (TextView) itemView.findViewById(R.id.tv1);
            itemContent3 = (TextView) itemView.findViewById(R.id.tv2);
            itemContent4 = (TextView) itemView.findViewById(R.id.tv3);
            itemContent5 = (TextView) itemView.findViewById(R.id.tv4);
        }

}
