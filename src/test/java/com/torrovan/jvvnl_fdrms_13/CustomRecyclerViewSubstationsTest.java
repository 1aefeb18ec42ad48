/*
 * Robolectric tests of CustomRecyclerViewSubstations, the screen a signed-in user reaches. open
 * passes the username extra, rows reads the tv text of each laid-out substation row, and items
 * lists a spinner's adapter entries. The tests check that the circle and constituency spinners
 * narrow the list, that the search box and filterList work, and that tapping a row opens
 * CustomRecyclerViewFeeders. They also check the alerts that finish the screen when data is
 * missing, the password change and its effect on the saved sign-in, and the logout prompt on back.
 */
package com.torrovan.jvvnl_fdrms_13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomRecyclerViewSubstationsTest extends AppTestSupport {

    static CustomRecyclerViewSubstations open(String user) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CustomRecyclerViewSubstations.class);
        in.putExtra("username", user);
        // Unlike the other screens' open helpers this one does not settle, so each caller settles
        // itself or lets alertShowing do it.
        return Robolectric.buildActivity(CustomRecyclerViewSubstations.class, in).setup().get();
    }

    static List<String> rows(CustomRecyclerViewSubstations a) {
        RecyclerView list = a.findViewById(R.id.simpleRecyclerView);
        List<String> names = new ArrayList<>();
        // The list has no adapter until substations have loaded; the check then returns an empty
        // list instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        }
        return names;
    }

    static String items(Spinner s) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            items.add(s.getAdapter().getItem(i));
        }
        return items.toString();
    }

    @Test
    public void circlesConstituenciesAndSubstationsFillTheScreen() throws Exception {
        CustomRecyclerViewSubstations a = open("jen");
        settle();
        assertEquals(3, rows(a).size());
        // The options menu shows the signed-in username as an item title.
        assertEquals("jen", shadowOf(a).getOptionsMenu().findItem(R.id.action_pname).getTitle());
        assertEquals("[JAIPUR, DAUSA]", items(a.findViewById(R.id.circle_spinner)));
        // The constituency spinner starts with ALL, which shows every substation of the circle.
        assertEquals("[ALL, MALVIYA NAGAR, SANGANER]", items(a.findViewById(R.id.mla_spinner)));
        RecyclerView list = a.findViewById(R.id.simpleRecyclerView);
        assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.iv)).getDrawable() instanceof TextDrawable);

        ((Spinner) a.findViewById(R.id.mla_spinner)).setSelection(1);
        settle();
        // Index 1 picks MALVIYA NAGAR, which has two of the three substations.
        assertEquals("[33/11kV GANDHI NAGAR, 33/11kV JAWAHAR CIRCLE]", rows(a).toString());
        ((Spinner) a.findViewById(R.id.circle_spinner)).setSelection(1);
        settle();
        // Changing the circle to index 1 (DAUSA) replaces the list with that circle's one
        // substation.
        assertEquals("[33/11kV BANDIKUI]", rows(a).toString());
    }

    @Test
    public void searchNarrowsTheListAndTappingARowOpensItsFeeders() throws Exception {
        CustomRecyclerViewSubstations a = open("jen");
        settle();
        assertEquals(3, rows(a).size());
        EditText search = a.findViewById(R.id.editsearch);
        // The lower-case query must match the upper-case name.
        search.setText("gandhi");
        settle();
        assertEquals("[33/11kV GANDHI NAGAR]", rows(a).toString());
        search.setText("");
        settle();
        assertEquals(3, rows(a).size());
        RecyclerView list = a.findViewById(R.id.simpleRecyclerView);
        ((SimpleRecyclerViewAdapter) list.getAdapter()).filterList(new ArrayList<>(Arrays.asList("33/11kV SANGANER")));
        settle();
        // filterList replaces the shown rows directly; clearing the search afterwards must still
        // bring all three back, so the full list survives the filter.
        assertEquals("[33/11kV SANGANER]", rows(a).toString());
        search.setText("");
        settle();
        assertEquals(3, rows(a).size());

        ((RecyclerView) a.findViewById(R.id.simpleRecyclerView)).getChildAt(0).performClick();
        // After the reset the first row is GANDHI NAGAR, and its name goes to the feeder screen as
        // SUBSTATION.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomRecyclerViewFeeders.class.getName(), next.getComponent().getClassName());
        assertEquals("33/11kV GANDHI NAGAR", next.getStringExtra("SUBSTATION"));
    }

    static void closesWith(String message, CustomRecyclerViewSubstations a) {
        // alertShowing settles first, so the alert raised by a load that has only been posted is
        // on screen before it is pressed.
        press(alertShowing(message), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void noCirclesAFailingServiceOrNoSubstationsCloseTheScreen() throws Exception {
        // "nobody" has no circles; the two calls below get the same alert when nothing answers
        // (null body) and when the service sends an error page.
        closesWith("No Circles Available", open("nobody"));
        whileServiceAnswers(null, () -> closesWith("No Circles Available", open("jen")));
        whileServiceAnswers(ERROR_PAGE, () -> closesWith("No Circles Available", open("jen")));

        // "ravi" sees two constituencies; index 2 (LALSOT) has no substations, which gives its own
        // closing alert.
        CustomRecyclerViewSubstations b = open("ravi");
        settle();
        assertEquals("[ALL, BANDIKUI, LALSOT]", items(b.findViewById(R.id.mla_spinner)));
        ((Spinner) b.findViewById(R.id.mla_spinner)).setSelection(2);
        closesWith("No Substation Available", b);
    }

    private static void changePassword(CustomRecyclerViewSubstations a, String old, String nw, String confirm) {
        shadowOf(a).clickMenuItem(R.id.action_cp);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.oldPwd)).setText(old);
        ((EditText) d.findViewById(R.id.newPwd)).setText(nw);
        ((EditText) d.findViewById(R.id.confirmPwd)).setText(confirm);
        // The dialog reads the three fields only when submit is pressed, so they are filled first.
        d.findViewById(R.id.btnsubmit).performClick();
    }

    @Test
    public void passwordChangeClearsTheSavedSignInUnlessMismatchedOrRefused() throws Exception {
        SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
        // A saved sign-in for ravi is seeded so the test can see whether a password change clears
        // it.
        data.edit().putString("uname", "ravi").putString("pass", "ravi123").commit();
        CustomRecyclerViewSubstations a = open("ravi");
        settle();
        assertEquals(1, rows(a).size());

        // Differing new and confirm fields give the mismatch alert.
        changePassword(a, "ravi123", "new1", "new2");
        alertShowing("Password mismatched. Enter Properly....").dismiss();
        changePassword(a, "wrong", "new1", "new1");
        alertShowing("Password updation failed").dismiss();
        // Neither the mismatch nor the refused wrong old password may touch the saved sign-in.
        assertEquals("ravi", data.getString("uname", null));

        // A password containing a slash must be accepted.
        changePassword(a, "ravi123", "new/1", "new/1");
        press(alertShowing("Password chaged sucessfully"), DialogInterface.BUTTON_POSITIVE);
        // Success blanks the saved username to an empty string and then closes the screen.
        assertEquals("", data.getString("uname", null));
        assertTrue(a.isFinishing());
        // Changing the password back, with the new one as the old, must also succeed on a fresh
        // screen.
        changePassword(open("ravi"), "new/1", "ravi123", "ravi123");
        alertShowing("Password chaged sucessfully");
    }

    @Test
    public void backAsksThenSignsOut() throws Exception {
        CustomRecyclerViewSubstations a = open("jen");
        settle();
        assertEquals(3, rows(a).size());
        // Back does not leave at once; it asks first, and only the positive button finishes.
        a.onBackPressed();
        press(alertShowing("Are you sure you want to Logout"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        // Logging out stores the string "true" under logout in the logoutState preferences.
        assertEquals("true", a.getSharedPreferences("logoutState", Context.MODE_PRIVATE).getString("logout", null));
    }
}
