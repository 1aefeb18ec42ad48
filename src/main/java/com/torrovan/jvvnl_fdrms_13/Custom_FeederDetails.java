/*
 * An Android screen that shows the daily supply record of one feeder over a date range, fetched
 * from a web service. onCreate binds the views and calls background, which sets a default range
 * and starts the GetDuration task. The task downloads and parses the records on a worker thread,
 * then fills the header views and the list on the UI thread. The floating buttons reopen the range
 * dialog or move to the instant-data screen. The download menu item writes the last fetched
 * records to a PDF through the shared FINAL_INFO and FINAL_DATA strings and posts a notification
 * that opens the PDF.
 */
package com.torrovan.jvvnl_fdrms_13;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both floating buttons and for every button in the range dialog,
 * so onClick tells them apart by view id.
 */
public class Custom_FeederDetails extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView.LayoutManager mLayoutManager;
    TextView substation, feedName, feederType, fromdateText, todateText;
    TextView feederNumber, meeterNumber;
    /**
     * Static, so these values outlive this activity and are shared by every instance in the
     * process. startDate and currentDate hold the display form dd-MM-yyyy, while fromDate and
     * toDate hold the yyyy-MM-dd form placed in the request path.
     */
    static String startDate, currentDate, fromDate, toDate;
    List<ItemObject> data = new ArrayList<>();
    FloatingActionButton fab, fab2;
    SimpleRecyclerViewSecondAdapter mSimpleRecyclerViewAdapter;
    /**
     * Rebuilt on every setListData call, holding one ItemObject per parsed row in the order the
     * service returned them.
     */
    public ArrayList CustomListViewValuesArr;
    ArrayList jsonList;
    /**
     * Shared scratch values: background uses them for yesterday's date, and each date picker
     * overwrites them with its own starting date just before it opens.
     */
    private int mYear, mMonth, mDay;
    AlertDialog dialog;
    AlertDialog.Builder alert;
    Menu menu;
    String MEETERNUM, SUBSTATION, FNAME, FTYPE;

    /**
     * Written by GetDuration after a successful fetch and read by downloadSupplyData, so a PDF
     * contains whatever the most recent fetch left here.
     */
    String FINAL_INFO,FINAL_DATA;

    /**
     * Request code handed to requestPermissions; the result arrives in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;

    FileOutputStream fout;

    Toolbar toolbar;


    private RecyclerView mSimpleRecyclerView;

    ImageView btnDatePicker, btnDatePicker2;

    String url_date;


    ObjectOutputStream oOut;
    private String filepath = "MyFileStorage";
    File myExternalFile;


    /**
     * Builds the screen and starts the first fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample);

        //For customizing action bar
        ActionBar mActionbar = getSupportActionBar();
        // The default title is hidden and replaced by an inflated custom view whose text is set
        // here.
        mActionbar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomview = mInflater.inflate(R.layout.custom_imageview, null);
        TextView mTitleTextView = mCustomview.findViewById(R.id.title_text);
        mTitleTextView.setText("Supply Data");
        mActionbar.setCustomView(mCustomview);
        mActionbar.setDisplayShowCustomEnabled(true);


        // to stop screen rotating by default
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        substation = findViewById(R.id.cardview_vary_substation);
        feedName = findViewById(R.id.cardview_vary_feedername);
        feederType = findViewById(R.id.cardview_vary_feedertype);
        feederNumber = findViewById(R.id.cardview_vary_feedernumber);
        meeterNumber = findViewById(R.id.cardview_vary_meeternumber);


        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab2 = (FloatingActionButton) findViewById(R.id.fab2);
        fab.setOnClickListener(this);
        fab2.setOnClickListener(this);

        mSimpleRecyclerView = (RecyclerView) findViewById(R.id.simpleRecyclerView);
        // The list's size does not change with its content, so RecyclerView can skip re-measuring
        // itself on adapter changes.
        mSimpleRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mSimpleRecyclerView.setLayoutManager(mLayoutManager);
        mSimpleRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Runs last because the fetch it starts writes into the header TextViews and the
        // RecyclerView when it finishes, so those must already be bound.
        background();
    }





    /**
     * On API 23 and above, storage permission is requested every time, even if already granted,
     * and the download runs from onRequestPermissionsResult. On older versions the permission is
     * granted at install, so the PDF is written at once, without the connectivity check done in
     * the callback.
     */
    private void requestPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
        } else {
            downloadSupplyData(FINAL_DATA);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Each requested permission is handled on its own, and only one branch runs for it.
        for (String permission : permissions) {
            // True when the user denied the request but may still be asked again, so the file is
            // not written.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                Toast.makeText(this, "File can't be downloaded", Toast.LENGTH_SHORT).show();
            } else if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {

                // A granted permission leads to the PDF only when a network is active; otherwise
                // the same "NETWORK NOT AVAILABLE" dialog as background is shown.
                if (isOnline()) {
                    downloadSupplyData(FINAL_DATA);
                } else {
                    showConnInfo("NETWORK NOT AVAILABLE");
                }

            } else {
                // Reached when the permission is denied and no rationale is due, which is the case
                // after the user chose not to be asked again; the only route left is the app's
                // system settings page.
                Log.e("set to never ask again", permission);
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(Custom_FeederDetails.this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                alert.setTitle("Permission");
                alert.setCancelable(false);
                alert.setMessage("Manually allow storage permissions to download ?");

                alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Opens this app's details page in system settings, identified by a
                        // package: URI built from the package name.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);

                    }
                });

                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });

                alert.show();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // FileOutputStream truncates any existing file. A new stream is opened on every resume
            // and closed in onStop, or here when a pause without a stop left it open.
            myExternalFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"SupplyDetails.txt");
            if (fout != null) {
                fout.close();
            }
            fout = new FileOutputStream(myExternalFile);
            System.out.println("FFFFFFFFFFFFFFFFFF: "+fout);
            if(fout==null)
            {
                Toast.makeText(this, ""+fout, Toast.LENGTH_SHORT).show();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);

        // Kept so updateMenuTitles can find items later; it must be assigned before that call.
        this.menu = menu;

        getMenuInflater().inflate(R.menu.supplydata_menu, menu);
        // Runs after inflation, because the profile-name item exists only once the menu resource
        // is loaded.
        updateMenuTitles();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        super.onOptionsItemSelected(item);

        // The method returns true for every item, so each selection counts as handled here.
        int id = item.getItemId();
        System.out.println("???????????????????????????"+id);

        switch (id) {
            case R.id.action_logout:
                // A confirmed logout starts the login screen with NEW_TASK plus CLEAR_TASK, which
                // empties the current task so Back cannot return here, then finishes this
                // activity.
                new android.app.AlertDialog.Builder(Custom_FeederDetails.this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Closing App")
                        .setMessage("Are you sure you want to Logout")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(Custom_FeederDetails.this, LoginPageJVVNL.class);

                                intent.putExtra("finish", true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                Toast.makeText(Custom_FeederDetails.this, "Successfully LoggedOut", Toast.LENGTH_SHORT).show();

                            }
                        })
                        .setNegativeButton("No", null).show();

                break;

            case R.id.action_share:

                // Share needs an API level above KitKat; on older versions only a toast is shown.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    Toast.makeText(this, "Sharing ......", Toast.LENGTH_SHORT).show();

                    // Points at the same folder that downloadSupplyData writes PDFs into, and asks
                    // for an app that can display a folder of that MIME type.
                    Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "/JVVNL_SupplyData/");
                    System.out.println("URIIIIIIIIIIIIIIIII: "+selectedUri.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(selectedUri, "resource/folder");

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "No app found to open the folder", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, "For this android version share doesn't support ...!", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.action_download:

                // The PDF is written later, from requestPermission or its permission callback, not
                // here.
                requestPermission();


                break;


        }
        return true;
    }

    /**
     * Sets the profile item's title from the static user name held by
     * CustomRecyclerViewSubstations.
     */
    private void updateMenuTitles() {
        MenuItem menu_profiler_name = menu.findItem(R.id.action_pname);
        menu_profiler_name.setTitle(CustomRecyclerViewSubstations.USER_NAME);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // fab opens the date-range dialog, and fab2 opens the instant-data screen.
            case R.id.fab:
                alertdata();
                break;
            case R.id.fab2:
                goToInstantData();

                break;
            // The from-date picker opens on day 1 of the current month. This can differ from the
            // default range, which starts on day 1 of yesterday's month.
            case R.id.fromdateimageButton:

                // Default to the first day of the current month
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = 1;

                DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // monthOfYear is zero-based, hence +1. The text is not
                                // zero-padded: day 5 of month index 2 shows as "5-3-<year>".
                                fromdateText.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);

                                url_date = (year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);


                            }
                        }, mYear, mMonth, mDay);
                // Both pickers cap the choosable date at the present moment, so neither end of a
                // range can lie in the future.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();


                break;

            case R.id.todateimageButton:

                // Get Current Date
                final Calendar c1 = Calendar.getInstance();
                mYear = c1.get(Calendar.YEAR);
                mMonth = c1.get(Calendar.MONTH);
                // The to-date picker opens on today.
                mDay = c1.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog1 = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                todateText.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);

                                url_date = (year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);


                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog1.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog1.show();
                break;

            // Confirm reads both TextViews in dd-MM-yyyy form and stores them as the new default
            // range for the next dialog.
            case R.id.btnconfirm:
                String fDate = fromdateText.getText().toString();
                String tDate = todateText.getText().toString();

                currentDate = tDate;
                startDate = fDate;

                // SimpleDateFormat ignores the count of pattern letters when parsing numbers, so
                // the unpadded "5-3-<year>" parses, and targetFormat then yields "<year>-03-05".
                DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date date = new Date();
                Date date2 = new Date();
                // If either text fails to parse, its Date keeps the current time set above, so
                // that end of the range falls back to today.
                try {

                    date = originalFormat.parse(fDate);
                    date2 = originalFormat.parse(tDate);


                } catch (ParseException e) {
                    e.printStackTrace();
                }
                fromDate = targetFormat.format(date);
                toDate = targetFormat.format(date2);

                // Offline, nothing is fetched and the dialog stays open.
                if (isOnline()) {

                    new GetDuration().execute();


                    // The dialog closes at once while the fetch runs behind its progress dialog.
                    dialog.dismiss();
                }
                break;


            case R.id.btncancel:
                dialog.dismiss();
                break;
        }

    }

    /**
     * Hands the feeder's identity to InstantData.
     */
    private void goToInstantData() {
        Intent in = getIntent();
        Bundle bundle = in.getExtras();
        // The meter and feeder numbers come from the extras this activity was started with, which
        // must be present.
        MEETERNUM = bundle.getString("MEETERNUM");
        String feederno = bundle.getString("FEEDERNO");

        Intent instantIntent = new Intent(this, InstantData.class);
        // CLEAR_TOP makes an InstantData already in the task come forward, with the activities
        // above it removed, instead of stacking a second one.
        instantIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bun = new Bundle();
        // FNAME, FTYPE and SUBSTATION are filled by GetDuration from the last parsed row, and are
        // null until a fetch has parsed at least one row.
        bun.putString("FEEDERNAME", FNAME);
        bun.putString("MEETERNUM", MEETERNUM);
        bun.putString("FEEDERTYPE", FTYPE);
        bun.putString("SUBSTATION", SUBSTATION);
        bun.putString("FEEDERNO", feederno);


        instantIntent.putExtras(bun);

        startActivity(instantIntent);

    }

    /**
     * Builds the range dialog; the confirm, cancel and picker buttons all route back to onClick
     * through this activity.
     */
    private void alertdata() {
        alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_dialog, null);
        alert.setView(dialogView);
        // The date TextViews are rebound to each new dialog, so the picker callbacks and confirm
        // always work with the dialog now shown. They are prefilled with the last stored range.
        todateText = dialogView.findViewById(R.id.todatetxt);
        todateText.setText("" + currentDate);
        fromdateText = dialogView.findViewById(R.id.fromdatetxt);
        fromdateText.setText("" + startDate);

        Button confirm = dialogView.findViewById(R.id.btnconfirm);
        Button cancel = dialogView.findViewById(R.id.btncancel);

        btnDatePicker = (ImageView) dialogView.findViewById(R.id.fromdateimageButton);
        btnDatePicker2 = (ImageView) dialogView.findViewById(R.id.todateimageButton);

        btnDatePicker.setOnClickListener(this);
        btnDatePicker2.setOnClickListener(this);

        // Not cancelable, so only the confirm and cancel buttons close it.
        alert.setCancelable(false);
        dialog = alert.create();
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        dialog.show();

    }

    /* Checks if there is any connectivity */
    private boolean isOnline() {
        // getActiveNetworkInfo returns null when there is no default network, and
        // isConnectedOrConnecting is also true while a connection is still being set up.
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    //Parsing downloaded SupplyStatus data

    class GetDuration extends AsyncTask<Void, Void, ArrayList> {
        /**
         * Fetches and parses the supply records off the UI thread; a new instance is made for each
         * fetch because an AsyncTask can run only once.
         */
        private String TAG = GetDuration.class.getSimpleName();
        Context context;
        String JsonString;
        ProgressDialog pd;

        /**
         * Per task, so the PDF row text never carries rows from an earlier fetch.
         */
        StringBuilder sb = new StringBuilder();

        ArrayList supplyList;


        /**
         * Returns a list of string maps, one per record, or null when the response is missing or
         * holds no usable rows.
         */
        @Override
        protected ArrayList doInBackground(Void... arg0) {

            // Reads the feeder number from this activity's launch extras and the range from the
            // static fromDate and toDate.
            Intent in = getIntent();
            Bundle bundle = in.getExtras();
            String feederno = bundle.getString("FEEDERNO");
            String date_from = fromDate;
            String date_to = toDate;

            // The path is the feeder number followed by the from and to dates in yyyy-MM-dd,
            // joined without URL encoding.
            String url = "https://fdrms.vendor.example:9004/feederdetails/Service1.svc/Rest/SupplyData/" + feederno + "/" + date_from + "/" + date_to;

            System.out.println("LLLLLLLLLLLLLLLLLLLL in supplydata: " + url);

            HttpHandler httpHandler = new HttpHandler();

            // Making a request to url and getting response
            String JsonStr = httpHandler.makeServiceCall(url);
            System.out.println(":::::::::::::::::::::::::::" + JsonStr);

            // No response, or any response whose text contains "null" anywhere, is treated as no
            // data. The task then returns null, and onPostExecute shows "No Data Found".
            if (JsonStr == null || JsonStr.contains("null")) {
                return null;
            } else {
                supplyList = new ArrayList();
                try {
                    JSONObject jobj = new JSONObject(JsonStr);
                    JSONArray jDuration = jobj.getJSONArray("SupplyStatus");
                    if (jDuration == null)
                    {
                        return null;
                    }
                    else if(jDuration.length()==0)
                    {
                        // An empty SupplyStatus array is also reported as "No Data Found".
                        return null;
                    }
                    else {
                        for (int i = 0; i < jDuration.length(); i++) {
                            JSONObject JOBJ = jDuration.getJSONObject(i);


                            // These fields are overwritten for each row, so after the loop they
                            // hold the last row's values. They are written here on the worker
                            // thread.
                            FTYPE = JOBJ.getString("FeederType");
                            FNAME = JOBJ.getString("FeederName");
                            SUBSTATION = JOBJ.getString("Substation");
                            String DATE = JOBJ.getString("SupplyDate");
                            String TSUPPLY = JOBJ.getString("TotalDur");
                            String BSUPPLY = JOBJ.getString("ThreePhSupplyDur");
                            String TRIPPINGS = JOBJ.getString("ThreePhTripps");
                            String TOTALTRIPPS = JOBJ.getString("TotalTripps");

                            HashMap<String, String> hm = new HashMap<String, String>();
                            hm.put("feedertype", FTYPE);

                            hm.put("feedername", FNAME);

                            hm.put("substation", SUBSTATION);
                            hm.put("date", DATE);
                            hm.put("totalsupply", TSUPPLY);
                            hm.put("blockedsupply", BSUPPLY);
                            hm.put("trippings", TRIPPINGS);
                            hm.put("totaltripps", TOTALTRIPPS);
                            // The map keeps the values as received, including empty strings; the
                            // "-" substitution below touches only the PDF text, and setListData
                            // does its own.
                            supplyList.add(hm);

                            // Row text for the PDF export


                            if (BSUPPLY.equals("")) {
                                BSUPPLY = "-";
                            }
                            if (TOTALTRIPPS.equals("")) {
                                TOTALTRIPPS = "-";
                            }
                            if (TRIPPINGS.equals("")) {
                                TRIPPINGS = "-";
                            }

                            // One padded line per record in the order date, total supply,
                            // three-phase supply, total trips, three-phase trips, followed by a
                            // dashed rule. Total supply is written as received, even when empty.
                            sb.append("     " + DATE + "                 " + TSUPPLY + "                       " + BSUPPLY + "                       " + TOTALTRIPPS + "                        " + TRIPPINGS + "\n" + "------------------------------------------------------------------------------------------------------------------------------" + "\n");


                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Json Parsing error");
                    // A parse error after some rows were added keeps those rows. The task then
                    // returns the partial list, and FINAL_DATA holds their text.
                    if (supplyList.isEmpty()) {
                        return null;
                    }
                }

                // Set only on the path that returns a list.
                FINAL_DATA = sb.toString();

            }

            return supplyList;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate progress dialog stays up until onPostExecute dismisses it.
            pd = ProgressDialog.show(Custom_FeederDetails.this, "Feeder Status", "Fetching Feeder Status!", true);
        }

        @Override
        protected void onPostExecute(ArrayList data) {
            super.onPostExecute(data);

            // Dismissed first, so the progress dialog closes whether or not data arrived.
            pd.dismiss();
            Intent in = getIntent();
            Bundle bundle = in.getExtras();
            String feederno = bundle.getString("FEEDERNO");
            String meeterno = bundle.getString("MEETERNUM");


            // A non-null list always has at least one entry: every path that returns it either
            // finished a loop over a non-empty array or caught an error after adding a row.
            if (data == null) {
                showConnInfo("No Data Found");
            } else {

                // Feeder type, name and substation in the header come from the first row. The
                // F-fields used by goToInstantData hold the last row.
                HashMap<String, String> hashmap = (HashMap<String, String>) data.get(0);

                feederType.setText("     " + hashmap.get("feedertype") );
                feedName.setText("     " + hashmap.get("feedername") );
                substation.setText("     " + hashmap.get("substation"));
                // Feeder and meter numbers come from the launch extras, not from the response.
                feederNumber.setText("     "+feederno);
                meeterNumber.setText("     "+meeterno);

                // The block printed at the top of the exported PDF.
                FINAL_INFO="========================================================================"+"\n"+
                        "\t\t\tFeederType             :   "+hashmap.get("feedertype")+"\n"+
                        "FeederName           :   "+hashmap.get("feedername")+"\n"+
                        "Substation                :  "+hashmap.get("substation")+"\n"+
                 "FeederNumber        :    "+feederno+"\n"+
                 "MeterNumber          :   "+meeterno+"\n"+
                        "========================================================================";

                // Rebuilds the list from the parsed rows.
                setListData(data);
            }

        }
    }

    /**
     * Converts the parsed maps into ItemObjects and installs a fresh adapter, replacing the list
     * that was shown before.
     */
    public void setListData(ArrayList data) {

        CustomListViewValuesArr = new ArrayList();
        jsonList = data;
        int length = jsonList.size();
        System.out.println("+++++++++++++++++++++++++++++++++++++++++length" + length);

        for (int i = 0; i < length; i++) {

            final ItemObject data1 = new ItemObject();

            HashMap gm = (HashMap) jsonList.get(i);
            data1.setDate("" + gm.get("date"));
            // Each numeric field shows "-" when its value is an empty string. For example,
            // totalsupply "12:30" with blockedsupply "" gives a total of "12:30" and a three-phase
            // supply of "-".
            if (gm.get("totalsupply").equals("")) {
                data1.setTsupply("-");
            } else {
                data1.setTsupply("" + gm.get("totalsupply"));
            }
            if (gm.get("blockedsupply").equals("")) {
                data1.setBsupply("-");
            } else {
                data1.setBsupply("" + gm.get("blockedsupply"));
            }
            if (gm.get("trippings").equals("")) {
                data1.setTrippings("-");
            } else {
                data1.setTrippings("" + gm.get("trippings"));
            }
            if (gm.get("totaltripps").equals("")) {
                data1.setTotaltrippings("-");
            } else {
                data1.setTotaltrippings("" + gm.get("totaltripps"));
            }


            CustomListViewValuesArr.add(data1);


        }

        System.out.println("+++++++++++++++++++++++++++++++++++++++++arrlength" + CustomListViewValuesArr.size());

        // A new adapter is set on every fetch instead of updating the old one.
        mSimpleRecyclerViewAdapter = new SimpleRecyclerViewSecondAdapter(CustomListViewValuesArr);
        mSimpleRecyclerView.setAdapter(mSimpleRecyclerViewAdapter);

    }

    private void forHeader() {
        final ItemObject data1 = new ItemObject();

        data1.setDate("");
        data1.setTsupply("");
        data1.setBsupply("");
        data1.setTrippings("");

        CustomListViewValuesArr.add(data1);


    }


    /**
     * Sets the default range and starts the first fetch. The range runs from day 1 of yesterday's
     * month to yesterday. mMonth and mYear both come from yesterday's calendar. For
     * example, if yesterday is day 14 of month index 5, startDate is "1-6-<year>" and currentDate
     * is "14-06-<year>".
     */
    public void background() {

        String pattern = "dd-MM-yyyy";
        // Uses the default locale. Its output is parsed back below with an English-locale format,
        // which works because the pattern has only numeric fields.
        final SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        Calendar cal = Calendar.getInstance();
        // Steps back one day, so on day 1 of a month the range covers the whole previous month.
        cal.add(Calendar.DAY_OF_MONTH, -1);

        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);
        System.out.println("?????????????????????????????????previousDay:::" + mYear + "-" + mMonth + "-" + mDay);


        System.out.println(sdf.format(cal.getTime()));
        currentDate = sdf.format(cal.getTime());
        System.out.println("==================Current date:" + currentDate);


        //FOR FIRST DATE




        mDay = 1;

        // Not zero-padded, which originalFormat still parses, as in the range dialog.
        startDate = mDay + "-" + (mMonth + 1) + "-" + mYear;
        System.out.println("==================Month starting date:" + startDate);


        DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date();
        Date date2 = new Date();
        try {
            date = originalFormat.parse(startDate);
            date2 = originalFormat.parse(currentDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing fails, the Date keeps the current time and that end of the range becomes
        // today.
        fromDate = targetFormat.format(date);
        toDate = targetFormat.format(date2);
        System.out.println("Final Date from:" + fromDate);
        System.out.println("Final Date to:" + toDate);

        // This first fetch is the only one started without the range dialog.
        if (isOnline()) {

            new GetDuration().execute();
        } else {
            showConnInfo("NETWORK NOT AVAILABLE");
        }
    }

    /**
     * Shows the given message in a dark, non-cancelable dialog that only its OK button closes.
     */
    public void showConnInfo(String toast) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(Custom_FeederDetails.this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        alert.setTitle("RESPONCE");
        alert.setCancelable(false);
        alert.setMessage(toast);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        alert.show();
    }


    /**
     * The parameter takes the value of the FINAL_DATA field that callers pass in. The PDF is built
     * from it and from FINAL_INFO.
     */
    private void downloadSupplyData(String FINAL_DATA) {

        // The name is fixed before any storage check, so the notification names the same file that
        // was written.
        String file_name = generateFileName();
        File file = null;

        Document doc = new Document();

        try
        {
            // isExternalStorageAvailable also accepts read-only media, but checkWritable accepts
            // only a mounted volume, so both together need writable storage.
            if (isExternalStorageAvailable() && checkWritable())
            {
                // The same folder the share menu item opens.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/JVVNL_SupplyData";

                // This toast appears before the file is written, so it also shows when writing
                // later fails.
                Toast.makeText(this, "File downloaded: " + path, Toast.LENGTH_SHORT).show();


                // The two headings name the column groups: supply durations, then trip counts.
                // Each group has a total and a three-phase column, matching the row order of
                // FINAL_DATA.
                String Main_Heading = "SUPPLY (HH:MM)                   No.of Trippings";
                String Heading = "Date             TotalSupply              BlockSupply              TotalSupply          BlockSupply";

                // mkdirs also creates any missing parent folders; its result is not checked, and a
                // failure surfaces as an IOException when the stream opens.
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // A name reused within the same second replaces the earlier file, because
                // FileOutputStream truncates it.
                file = new File(dir, file_name);

                FileOutputStream fOut = new FileOutputStream(file);

                // Binds the document to the stream; the document must be opened before paragraphs
                // are added.
                PdfWriter.getInstance(doc, fOut);

                //open the document
                doc.open();

                // FINAL_DATA already holds line breaks and dashed rules, so each record comes out
                // on its own line in this one paragraph.
                Paragraph p2 = new Paragraph(FINAL_DATA);
                Paragraph p1 = new Paragraph(Heading);
                Paragraph p3 = new Paragraph(Main_Heading);
                Paragraph p4 = new Paragraph(FINAL_INFO);

                p1.setAlignment(Paragraph.ALIGN_CENTER);
                p2.setAlignment(Paragraph.ALIGN_JUSTIFIED);
                p3.setAlignment(Paragraph.ALIGN_CENTER);
                p4.setAlignment(Paragraph.ALIGN_LEFT);

                // Order on the page: feeder info, group heading, column heading, then the rows.
                doc.add(p4);
                doc.add(p3);
                doc.add(p1);
                doc.add(p2);

            } else {
                Toast.makeText(this, "Storage is not available to store files...", Toast.LENGTH_SHORT).show();

            }
        }
        catch (DocumentException docEx)
        {
            // Clearing file stops the notification for a document that failed.
            Log.e("PDFCreator", "DocumentException:" + docEx);
            file = null;
        }
        catch (IOException ioEx)
        {
            Log.e("PDFCreator", "ioException:" + ioEx);
            file = null;
        }
        finally
        {
            // Runs on every path, so the document is closed even after an error; on success this
            // finishes the PDF.
            doc.close();

        }


        // No file was created when storage was unavailable, and none was written when writing failed
        if (file != null) {
            fire_notification(file_name, "JVVNL_SupplyData", "100", file);
        }



    }

    /**
     * Builds a name from the current time, to the second, such as
     * "supplyDataFile_<ddMMyy>-14_05_09 PM.pdf". HH is the 24-hour clock, and "a" adds the default
     * locale's AM/PM marker.
     */
    private String generateFileName() {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("ddMMyy-HH_mm_ss a");
        String formattedDate = df.format(c.getTime());
        String filename = "supplyDataFile_" + formattedDate + ".pdf";
        return filename;
    }

    /**
     * Posts a notification that opens the written PDF; the directory argument is not read.
     */
    private void fire_notification(String file, String directory, String percent, File argfile) {
        Uri pdfUri ;
        // getUriForFile needs a FileProvider declared under this authority whose paths include the
        // file; the content URI lets another app read a file it could not open by path.
        pdfUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", argfile);

        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(pdfUri, "application/pdf");
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The read grant on the intent passes to the PDF viewer that the notification launches.
        PendingIntent pi = PendingIntent.getActivity(this, 0, pdfIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Ongoing means the user cannot swipe the notification away; auto-cancel removes it once
        // it is tapped. The percent argument shows as "100%".
        Notification no = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("Supply Data")
                .setContentText("Download completed")
                .setContentInfo(percent + "%")
                .setColor(Color.RED)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setOngoing(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 101 makes each new download replace the previous notification.
        notificationManager.notify(101, no);

    }

    /**
     * True for a mounted volume, whether writable or read-only.
     */
    public boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        System.out.println("++++++++++"+state);

        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * True only for a mounted volume that is writable.
     */
    public static boolean checkWritable() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Closes the stream that onResume opened, so a stream is never left open while the activity is
     * stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if(fout !=null){
            try {
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
