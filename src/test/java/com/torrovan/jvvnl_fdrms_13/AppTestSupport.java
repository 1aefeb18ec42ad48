package com.torrovan.jvvnl_fdrms_13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Button;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import fdrmsstub.WebServiceStub;

/** Starts the web-service stand-in; the app's AsyncTasks run in line, and settle() runs what they post. */
public abstract class AppTestSupport {

    @BeforeClass
    public static void startService() throws Exception {
        WebServiceStub.start(System.getProperty("stub.keystore"));
    }

    @Before
    public void runTasksInLine() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps each authority's roots for the process; each test has new storage.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Lets a second of the main looper's time pass: posted results, layout and chained loads. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The alert dialog on screen, which must show the message. */
    static AlertDialog alertShowing(String message) {
        settle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, String.valueOf(shadowOf(d).getMessage()));
        assertTrue(d.isShowing());
        return d;
    }

    /** Presses one of the dialog's buttons, as a user would, and runs what it posts. */
    static void press(Dialog d, int button) {
        Button b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(button)
                : ((android.support.v7.app.AlertDialog) d).getButton(button);
        b.performClick();
        settle();
    }
}
