/*
 * Sends an explicit broadcast to MyBroadcastReceiver and checks that it raises a toast with
 * exactly this text.
 */
package com.torrovan.jvvnl_fdrms_13;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyBroadcastReceiverTest extends AppTestSupport {

    @Test
    public void broadcastToTheDeclaredReceiverShowsItsToast() {
        Context app = RuntimeEnvironment.getApplication();
        // The intent sets no action and names only the receiver class, so it reaches just that
        // receiver.
        app.sendBroadcast(new Intent(app, MyBroadcastReceiver.class));
        settle();
        assertEquals("Hi....I am broadcast", ShadowToast.getTextOfLatestToast());
    }
}
