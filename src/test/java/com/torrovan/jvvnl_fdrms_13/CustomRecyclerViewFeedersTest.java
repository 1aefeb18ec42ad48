/*
 * Robolectric tests of CustomRecyclerViewFeeders against the test web service. open starts the
 * screen for a substation and settles the main looper so the feeder list has loaded. names reads
 * the tv text of each laid-out row, and choose taps a row and confirms a radio option in the
 * dialog that the tap opens. The tests cover the listing, the alert for a substation without
 * feeders, case-insensitive search, and both radio choices, including the alert when instant data
 * is missing or the service returns an error page.
 */
package com.torrovan.jvvnl_fdrms_13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomRecyclerViewFeedersTest extends AppTestSupport {

    static CustomRecyclerViewFeeders open(String substation) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CustomRecyclerViewFeeders.class);
        in.putExtra("SUBSTATION", substation);
        // setup() runs the activity through create, start and resume; the settle that follows lets
        // the posted load results reach the list.
        CustomRecyclerViewFeeders a = Robolectric.buildActivity(CustomRecyclerViewFeeders.class, in).setup().get();
        settle();
        return a;
    }

    static List<String> names(CustomRecyclerViewFeeders a) {
        ListView list = a.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        // getChildCount counts only laid-out rows, which is enough for the three feeders these
        // tests expect.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        }
        return names;
    }

    /** Taps the feeder row, picks the radio button and presses OK. */
    static void choose(CustomRecyclerViewFeeders a, int row, int radio) {
        ListView list = a.findViewById(R.id.list);
        // Position and id are both the row index, which is all the list's click listener is given
        // here.
        list.performItemClick(list.getChildAt(row), row, row);
        Dialog d = ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(radio)).setChecked(true);
        d.findViewById(R.id.alert_ok).performClick();
        settle();
    }

    @Test
    public void substationFeedersAreListedWithAColourBlock() {
        CustomRecyclerViewFeeders a = open("33/11kV GANDHI NAGAR");
        assertEquals("33/11kV GANDHI NAGAR", ((TextView) a.findViewById(R.id.sub_tv)).getText().toString());
        assertEquals("[11kV BAPU NAGAR, 11kV TONK PHATAK, 11kV DURGAPURA]", names(a).toString());
        ListView list = a.findViewById(R.id.list);
        assertTrue(list.getChildAt(0).findViewById(R.id.iv).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void substationWithoutFeedersClosesTheScreen() {
        // This substation has no feeders, so confirming the alert must finish the screen.
        CustomRecyclerViewFeeders a = open("33/11kV SANGANER");
        press(alertShowing("No Feeders Available"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchNarrowsTheFeedersInAnyCase() {
        CustomRecyclerViewFeeders a = open("33/11kV GANDHI NAGAR");
        SearchView search = a.findViewById(R.id.search);
        // "tONK" in mixed case must still match, and an empty query must bring back all three
        // feeders.
        search.setQuery("tONK", false);
        settle();
        assertEquals("[11kV TONK PHATAK]", names(a).toString());
        search.setQuery("", false);
        settle();
        assertEquals(3, names(a).size());
    }

    @Test
    public void supplyDataOpensFeederDetails() {
        CustomRecyclerViewFeeders a = open("33/11kV GANDHI NAGAR");
        // rb1 leads to Custom_FeederDetails with the row's feeder and meter numbers.
        choose(a, 0, R.id.rb1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Custom_FeederDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("F1001", next.getStringExtra("FEEDERNO"));
        assertEquals("M2001", next.getStringExtra("MEETERNUM"));
    }

    @Test
    public void instantDataFetchesSupplyThenOpensInstantData() throws Exception {
        CustomRecyclerViewFeeders a = open("33/11kV GANDHI NAGAR");
        // rb2 on the second row must fetch first and then open InstantData with exactly five
        // extras.
        choose(a, 1, R.id.rb2);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(InstantData.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getExtras().size());
        assertEquals("Urban", next.getStringExtra("FEEDERTYPE"));
        assertEquals("33/11kV GANDHI NAGAR", next.getStringExtra("SUBSTATION"));
        assertEquals("M2002", next.getStringExtra("MEETERNUM"));

        // The third feeder has no instant data: the alert shows and, as the null below checks, no
        // screen is started.
        choose(a, 2, R.id.rb2);
        alertShowing("No Data Found for instantData").dismiss();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // An error page in place of JSON must give the same alert and start nothing.
        whileServiceAnswers(ERROR_PAGE, () -> choose(a, 0, R.id.rb2));
        alertShowing("No Data Found for instantData");
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
