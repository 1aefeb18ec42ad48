/*
 * Robolectric tests of InstantData, which shows the latest meter reading for one feeder.
 * fromFeeders builds the five extras the feeder screens send, open starts the screen and settles
 * so the reading loads, and text reads a trimmed TextView. The tests check the card and the
 * reading, and the closing alert for a meter without readings or for a failing service. They also
 * cover the request button, which stays disabled until a notification four minutes later, the
 * alert when the meter has no input supply, PDF download, sharing, the button to
 * Custom_FeederDetails and logout.
 */
package com.torrovan.jvvnl_fdrms_13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InstantDataTest extends AppTestSupport {

    /** The five extras CustomRecyclerViewFeeders and Custom_FeederDetails send. */
    static Intent fromFeeders(String meterNo) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), InstantData.class);
        in.putExtra("FEEDERNAME", "11kV BAPU NAGAR");
        in.putExtra("MEETERNUM", meterNo);
        in.putExtra("FEEDERTYPE", "Urban");
        in.putExtra("SUBSTATION", "33/11kV GANDHI NAGAR");
        in.putExtra("FEEDERNO", "F1001");
        return in;
    }

    static InstantData open(Intent in) {
        InstantData a = Robolectric.buildActivity(InstantData.class, in).setup().get();
        settle();
        return a;
    }

    static String text(InstantData a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void cardAndTheMetersLatestReading() {
        InstantData a = open(fromFeeders("M2001"));
        assertEquals("11kV BAPU NAGAR", text(a, R.id.cardview_vary_feedername));
        assertEquals("M2001", text(a, R.id.cardview_vary_meeternumber));
        // The expected values are the test service's latest reading for M2001, shown as sent.
        assertEquals("2026-12-16 10:00:00", text(a, R.id.instant_vary_date));
        assertEquals("ON", text(a, R.id.instant_vary_pss));
        assertEquals("11.2", text(a, R.id.instant_vary_voltage));
        assertEquals("38.6", text(a, R.id.instant_vary_current));
        assertEquals("0.96", text(a, R.id.instant_vary_powerfactor));
        assertEquals("49.98", text(a, R.id.instant_vary_frequency));
        assertEquals("742.1", text(a, R.id.instant_vary_actvPwr));
        assertEquals("905530.9", text(a, R.id.instant_vary_actvEnergy));
    }

    @Test
    public void meterWithoutReadingsOrAFailingServiceClosesTheScreen() throws Exception {
        // M2005 has no readings; this screen reuses the "No Feeders Available" message and closes
        // when it is confirmed.
        InstantData a = open(fromFeeders("M2005"));
        press(alertShowing("No Feeders Available"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        whileServiceAnswers(ERROR_PAGE, () -> {
            InstantData b = open(fromFeeders("M2001"));
            press(alertShowing("No Feeders Available"), DialogInterface.BUTTON_POSITIVE);
            assertTrue(b.isFinishing());
        });
    }

    @Test
    public void requestNotifiesAfterFourMinutesAndTheNotificationReopensThisFeeder() {
        InstantData a = open(fromFeeders("M2001"));
        a.findViewById(R.id.fab).performClick();
        // Confirming the request disables the fab and tells the user to wait four minutes.
        press(alertShowing("Are you requesting for InstantData ?"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.findViewById(R.id.fab).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Data will display with in 4 minutes"));

        // Running four minutes of the main looper's delayed work re-enables the fab and posts the
        // notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(a.findViewById(R.id.fab).isEnabled());
        Intent reopen = notificationIntent(a);
        // The notification's intent carries one extra more than the five the screen was opened
        // with.
        assertEquals(6, reopen.getExtras().size());
        // Opening from that intent must show the same feeder again, feeder number included.
        InstantData again = open(reopen);
        assertEquals("11kV BAPU NAGAR", text(again, R.id.cardview_vary_feedername));
        assertEquals("F1001", text(again, R.id.cardview_vary_feedernumber));
        assertEquals("38.6", text(again, R.id.instant_vary_current));
    }

    @Test
    public void meterWithoutInputSupplyOrAFailingRequestTurnsTheButtonBackOn() throws Exception {
        // M2002 has no input supply; after that alert the fab must be usable again.
        InstantData a = open(fromFeeders("M2002"));
        a.findViewById(R.id.fab).performClick();
        press(alertShowing("Are you requesting for InstantData ?"), DialogInterface.BUTTON_POSITIVE);
        alertShowing("Meter does not have input supply").dismiss();
        assertTrue(a.findViewById(R.id.fab).isEnabled());

        InstantData b = open(fromFeeders("M2001"));
        b.findViewById(R.id.fab).performClick();
        // The request is confirmed while the service sends an error page, which ends in the
        // no-data alert.
        whileServiceAnswers(ERROR_PAGE, () -> press(alertShowing("Are you requesting for InstantData ?"), DialogInterface.BUTTON_POSITIVE));
        alertShowing("No Feeders Available");
        // After the failed request the button_data preferences hold true under state.
        assertTrue(b.getSharedPreferences("button_data", Context.MODE_PRIVATE).getBoolean("state", false));
    }

    @Test
    public void downloadWritesThePdfAndNotifies() throws Exception {
        InstantData a = open(fromFeeders("M2001"));
        String text = downloadedPdf(a, "Grid_InstantData");
        assertTrue(text.contains("M2001"));
        assertTrue(text.contains("905530.9"));
        // Takes the text after the escaped "Avg. Power Factor(per Phase):" label up to the line's
        // end, so the PDF and the screen must format the value the same way.
        String pdfPowerFactor = text.split("Avg. Power Factor\\(per Phase\\)\\s*:")[1].split("\n")[0].trim();
        assertEquals(text(a, R.id.instant_vary_powerfactor), pdfPowerFactor);
        Intent view = notificationIntent(a);
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void shareOpensTheFolderIfAnAppCanAndSupplyButtonOpensFeederDetails() {
        InstantData a = open(fromFeeders("M2001"));
        assertTrue(sharedFolder(a).getData().toString().endsWith("/Grid_InstantData/"));

        // fab2 passes the feeder and meter numbers on to the supply screen.
        a.findViewById(R.id.fab2).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(Custom_FeederDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("F1001", details.getStringExtra("FEEDERNO"));
        assertEquals("M2001", details.getStringExtra("MEETERNUM"));
    }

    @Test
    public void logoutReturnsToSignInWithTheTaskCleared() {
        InstantData a = open(fromFeeders("M2001"));
        shadowOf(a).clickMenuItem(R.id.action_logout);
        press(alertShowing("Are you sure you want to Logout"), DialogInterface.BUTTON_POSITIVE);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginPageJVVNL.class.getName(), login.getComponent().getClassName());
        // The sign-in screen is started with FLAG_ACTIVITY_CLEAR_TASK set, and this screen
        // finishes.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(a.isFinishing());
    }
}
