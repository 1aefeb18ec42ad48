/*
 * Drives LoginPageJVVNL under Robolectric against the stub web service. Each case launches the
 * launcher activity, types a pair into the user and password fields, clicks login and checks what
 * follows. A correct pair must open CustomRecyclerViewSubstations, and a ticked remember box must
 * keep the pair in the fields. An empty field, a wrong pair, a stopped service and a missing
 * network must each be refused.
 */
package com.torrovan.jvvnl_fdrms_13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fdrmsstub.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class LoginPageJVVNLTest extends AppTestSupport {

    /**
     * Fails if the manifest's launcher activity is not LoginPageJVVNL. setup() takes the activity
     * through create, start and resume.
     */
    private static ActivityController<LoginPageJVVNL> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginPageJVVNL.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginPageJVVNL.class, launcher).setup();
    }

    private static void signIn(LoginPageJVVNL a, String user, String password) {
        ((TextView) a.findViewById(R.id.username)).setText(user);
        ((TextView) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.login).performClick();
    }

    @Test
    public void goodPairOpensSubstationsAndTheRememberedPairIsFilledIn() throws Exception {
        ActivityController<LoginPageJVVNL> controller = launch();
        LoginPageJVVNL a = controller.get();
        ((CheckBox) a.findViewById(R.id.login_check)).setChecked(true);
        signIn(a, "jen", "jen123");
        settle();
        // getNextStartedActivity removes the intent it returns, so the later check sees only the
        // intent from the second sign-in.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomRecyclerViewSubstations.class.getName(), next.getComponent().getClassName());
        assertEquals("jen", next.getStringExtra("username"));

        controller.pause().resume();
        assertEquals("jen", ((EditText) a.findViewById(R.id.username)).getText().toString());
        assertEquals("jen123", ((EditText) a.findViewById(R.id.password)).getText().toString());

        // The stub splits the path on '/' and needs exactly two segments for userdata, so the '/',
        // '?' and '#' must reach it percent-encoded.
        signIn(a, "asha", "asha/1?#");
        settle();
        assertEquals("asha", shadowOf(a).getNextStartedActivity().getStringExtra("username"));
    }

    @Test
    public void emptyFieldWrongPairUnreachableServiceAndNoNetworkAreRefused() throws Exception {
        LoginPageJVVNL a = launch().get();
        signIn(a, "jen", "");
        assertEquals("Enter Credentials ", ShadowToast.getTextOfLatestToast());

        signIn(a, "jen", "wrong");
        alertShowing("Invalid credentials").dismiss();
        // An unreachable service must give the same alert as a wrong pair. stop() leaves the
        // service down, so the finally brings it back even if the check fails.
        WebServiceStub.stop();
        try {
            signIn(a, "jen", "jen123");
            alertShowing("Invalid credentials").dismiss();
        } finally {
            startService();
        }

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        signIn(a, "jen", "jen123");
        alertShowing("CONNECT THE NETWORK");
        // No intent was taken from the queue earlier in this case, so null means none of these
        // sign-ins started an activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
