/*
 * Callback for item clicks, passing the view, its position and whether it was long-pressed.
 */
package com.torrovan.jvvnl_fdrms_13;

import android.view.View;

public interface ItemClickListener {

    void onClick(View v,int position,boolean isLongClick);
}
