package com.torrovan.jvvnl_fdrms_13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Button;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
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

    /** Grants storage, picks Download, answers the permission request, and returns the one PDF in the folder. */
    static String downloadedPdf(Activity a, String folder) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(a).clickMenuItem(R.id.action_download);
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        a.onRequestPermissionsResult(786, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        File[] pdfs = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
        assertEquals(1, pdfs.length);
        return PdfTextExtractor.getTextFromPage(new PdfReader(pdfs[0].getPath()), 1);
    }

    /** What tapping the app's notification opens. */
    static Intent notificationIntent(Activity a) {
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(nm).getNotification(101).contentIntent).getSavedIntent();
    }

    /** Taps share where no app opens folders, which must say so, then where one does; returns what it opened. */
    static Intent sharedFolder(Activity a) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(a).clickMenuItem(R.id.action_share);
        assertEquals("No app found to open the folder", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        shadowOf(a).clickMenuItem(R.id.action_share);
        Intent folder = shadowOf(a).getNextStartedActivity();
        assertEquals("resource/folder", folder.getType());
        return folder;
    }

    /** Presses one of the dialog's buttons, as a user would, and runs what it posts. */
    static void press(Dialog d, int button) {
        Button b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(button)
                : ((android.support.v7.app.AlertDialog) d).getButton(button);
        b.performClick();
        settle();
    }

    /** What a failing server sends in place of JSON. */
    static final String ERROR_PAGE = "<html><body>Service Unavailable</body></html>";

    interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps while every call gets body, or, for null, while nothing answers; then the stand-in is back. */
    static void whileServiceAnswers(String body, Steps steps) throws Exception {
        WebServiceStub.stop();
        HttpsServer server = null;
        try {
            if (body != null) {
                server = WebServiceStub.httpsServer(System.getProperty("stub.keystore"));
                server.createContext("/", exchange -> {
                    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, bytes.length);
                    exchange.getResponseBody().write(bytes);
                    exchange.close();
                });
                server.start();
            }
            steps.run();
        } finally {
            if (server != null) {
                server.stop(0);
            }
            startService();
        }
    }
}
