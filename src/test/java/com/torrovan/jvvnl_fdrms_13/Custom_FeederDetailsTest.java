/*
 * Robolectric tests of Custom_FeederDetails, the supply screen for one feeder. open passes a
 * feeder number, a feeder name and a meter number, then settles so the card and the supply list
 * load. rows binds every adapter position into fresh view holders to read header and item texts,
 * even rows the RecyclerView has not laid out. The tests check the default range from the month's
 * first day to yesterday, picking a range in the dialog, the no-data alert, PDF download with its
 * notification, a denied storage permission, sharing the PDF folder and the button to InstantData.
 */
package com.torrovan.jvvnl_fdrms_13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Custom_FeederDetailsTest extends AppTestSupport {

    static Custom_FeederDetails open(String feederNo, String meterNo) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Custom_FeederDetails.class);
        in.putExtra("FEEDERNO", feederNo);
        // The card shows 11kV BAPU NAGAR although this extra is "any", so the card's name comes
        // from the service reply.
        in.putExtra("FEEDERNAME", "any");
        in.putExtra("MEETERNUM", meterNo);
        Custom_FeederDetails a = Robolectric.buildActivity(Custom_FeederDetails.class, in).setup().get();
        settle();
        return a;
    }

    static String text(Custom_FeederDetails a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    /** The texts of each row the supply list binds, the header first. */
    static List<String> rows(Custom_FeederDetails a) {
        RecyclerView list = a.findViewById(R.id.simpleRecyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creating and binding through the adapter reads every position, even when the list is
            // longer than what the screen lays out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder row = (ItemViewHolder) holder;
                rows.add(row.itemContent.getText() + "|" + row.itemContent2.getText() + "|" + row.itemContent3.getText()
                        + "|" + row.itemContent4.getText() + "|" + row.itemContent5.getText());
            } else {
                // Relies on the header layout's second child being the group that holds the column
                // headings.
                ViewGroup columns = (ViewGroup) ((ViewGroup) holder.itemView).getChildAt(1);
                List<CharSequence> headings = new ArrayList<>();
                for (int c = 0; c < columns.getChildCount(); c++) {
                    headings.add(((TextView) columns.getChildAt(c)).getText());
                }
                // The header becomes "title: heading|heading|...", which is the form the first
                // assertion below compares.
                rows.add(((Headerviewholder) holder).headerTitle.getText() + ": " + TextUtils.join("|", headings));
            }
        }
        return rows;
    }

    static String day(LocalDate d) {
        // Gives dd-MM-yyyy with zero-padded day and month: day 5 of month 3 gives "05-03-"
        // followed by the year.
        return String.format("%02d-%02d-%d", d.getDayOfMonth(), d.getMonthValue(), d.getYear());
    }

    @Test
    public void cardAndOneRowADayFromTheFirstToYesterday() {
        Custom_FeederDetails a = open("F1001", "M2001");
        assertEquals("Urban", text(a, R.id.cardview_vary_feedertype));
        assertEquals("11kV BAPU NAGAR", text(a, R.id.cardview_vary_feedername));
        assertEquals("33/11kV GANDHI NAGAR", text(a, R.id.cardview_vary_substation));
        assertEquals("F1001", text(a, R.id.cardview_vary_feedernumber));
        assertEquals("M2001", text(a, R.id.cardview_vary_meeternumber));

        // By default there is one row per day from the first of yesterday's month up to yesterday,
        // plus the header. If yesterday is the 9th, that is 9 data rows and 10 in all; on the 1st
        // of a month it covers the whole previous month.
        LocalDate yesterday = LocalDate.now().minusDays(1);
        List<String> rows = rows(a);
        assertEquals(yesterday.getDayOfMonth() + 1, rows.size());
        // The title spans two TotalSupply|BlockSupply pairs after the Date column.
        assertEquals("SUPPLY (HH:MM): Date|TotalSupply|BlockSupply|TotalSupply|BlockSupply", rows.get(0));
        // Rows run in ascending date order, from the month's first day down to yesterday last.
        assertTrue(rows.get(1).startsWith(day(yesterday.withDayOfMonth(1)) + "|"));
        assertTrue(rows.get(rows.size() - 1).startsWith(day(yesterday) + "|"));
    }

    @Test
    public void confirmReloadsTheChosenRangeWithDashesForEmptyValuesAndCancelCloses() {
        Custom_FeederDetails a = open("F1001", "M2001");
        // The fab opens the range dialog, and its from-date button opens a DatePickerDialog.
        a.findViewById(R.id.fab).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        range.findViewById(R.id.fromdateimageButton).performClick();
        LocalDate from = LocalDate.now().minusDays(10);
        // The picker is answered through its listener with a zero-based month, hence
        // getMonthValue() - 1.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        ((ShadowDatePickerDialog) shadowOf(picker)).getOnDateSetListenerCallback()
                .onDateSet(picker.getDatePicker(), from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        range.findViewById(R.id.btnconfirm).performClick();
        settle();
        assertFalse(range.isShowing());
        List<String> rows = rows(a);
        // From ten days ago up to yesterday is 10 days, plus the header makes 11.
        assertEquals(11, rows.size());
        assertTrue(rows.get(1).startsWith(day(from) + "|"));
        // At least one empty value in the range must show as "-".
        assertTrue(rows.toString().contains("|-|"));

        a.findViewById(R.id.fab).performClick();
        range = ShadowDialog.getLatestDialog();
        // Cancel closes the range dialog without reloading.
        range.findViewById(R.id.btncancel).performClick();
        assertFalse(range.isShowing());
    }

    @Test
    public void feederWithoutSupplyOrAFailingServiceShowsNoData() throws Exception {
        // F1003 has no supply data; an error page in place of JSON must give the same alert.
        open("F1003", "M2003");
        alertShowing("No Data Found").dismiss();
        whileServiceAnswers(ERROR_PAGE, () -> open("F1001", "M2001"));
        alertShowing("No Data Found");
    }

    @Test
    public void downloadWritesThePdfAndNotifies() throws Exception {
        Custom_FeederDetails a = open("F1001", "M2001");
        // The PDF is written under JVVNL_SupplyData, and page 1 must carry the headings and
        // yesterday's date.
        String text = downloadedPdf(a, "JVVNL_SupplyData");
        assertTrue(text.contains("FeederName"));
        assertTrue(text.contains("No.of Trippings"));
        assertTrue(text.contains(day(LocalDate.now().minusDays(1))));

        Intent view = notificationIntent(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The notification opens the PDF through the app's FileProvider authority.
        assertEquals("com.torrovan.jvvnl_fdrms_13.provider", view.getData().getAuthority());
    }

    @Test
    public void deniedStorageGivesAToastOrOffersTheSettings() {
        Custom_FeederDetails a = open("F1001", "M2001");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Request code 786 is the one downloadedPdf answers with, so the activity treats this as
        // its storage request.
        a.onRequestPermissionsResult(786, storage, denied);
        // With no rationale to show, the denial is taken as final and the alert offers the app's
        // settings screen.
        press(alertShowing("Manually allow storage permissions to download ?"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // Once a rationale should be shown, the same denial gives only a toast.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        a.onRequestPermissionsResult(786, storage, denied);
        assertEquals("File can't be downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensThePdfFolderIfAnAppCanAndInstantButtonOpensInstantData() {
        Custom_FeederDetails a = open("F1001", "M2001");
        // Sharing opens the folder that holds the PDFs, not a single file.
        assertTrue(sharedFolder(a).getData().toString().endsWith("/JVVNL_SupplyData/"));

        // fab2 sends the card's feeder name, not the "any" passed in, along with four other
        // extras.
        a.findViewById(R.id.fab2).performClick();
        Intent instant = shadowOf(a).getNextStartedActivity();
        assertEquals(InstantData.class.getName(), instant.getComponent().getClassName());
        assertEquals(5, instant.getExtras().size());
        assertEquals("11kV BAPU NAGAR", instant.getStringExtra("FEEDERNAME"));
        assertEquals("M2001", instant.getStringExtra("MEETERNUM"));
    }
}
