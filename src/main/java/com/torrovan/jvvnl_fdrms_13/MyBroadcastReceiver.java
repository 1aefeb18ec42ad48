/*
 * Answers any broadcast it receives with a short fixed toast and reads nothing from the intent.
 */
package com.torrovan.jvvnl_fdrms_13;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyBroadcastReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        Toast.makeText(context,"Hi....I am broadcast",Toast.LENGTH_SHORT).show();
    }
}
