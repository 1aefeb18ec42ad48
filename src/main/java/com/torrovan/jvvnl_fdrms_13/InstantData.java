/*
 * Shows the latest meter readings for one feeder, lets the user ask the server for a fresh
 * reading, and saves the readings as a PDF. onCreate fills the feeder fields from the launch
 * extras and starts Jsondata_Instant. That task returns nine strings per entry, which setListData
 * maps onto the text views. The request button runs Refresh_Jsondata_Instant; when both status
 * flags come back as "1", a four-minute Handler delay re-enables the button and posts a
 * notification that reopens this screen from details kept in the "values" preferences. The "state"
 * flag in the "button_data" preferences carries the button's enabled state across onResume calls,
 * and the download menu item goes through a storage-permission step before writing the PDF under
 * Grid_InstantData and posting a notification that opens it.
 */
package com.torrovan.jvvnl_fdrms_13;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in instance fields set by onCreate and the two AsyncTasks; their
 * onPostExecute methods run on the UI thread, so they can write to the views and dialogs directly.
 */
public class InstantData extends AppCompatActivity {
    /**
     * Identity of the feeder on screen, read from the launch extras in onCreate. Meeterno is
     * appended to both service URLs, and saveUserInfo copies all five into the "values"
     * preferences.
     */
    private String feeder_name, Meeterno, feeder_type, substation_name, Feederno;
    TextView dateTime, pss, voltage, current, powerFactor, frequency, actvPwr, actvEnergy;
    TextView feederName, demand,footerView,timer;
    /**
     * URL1 is static, so every instance of this screen shares it; Jsondata_Instant sets it to the
     * readings URL and Refresh_Jsondata_Instant clears it when the meter has no supply.
     */
    static String URL1,URL2;
    Button fab, fab2;
    ImageView iv, iv1;
    TextView tv_substation, tv_feedName, tv_feederType, tv_feedernumber, tv_meeternumber;
    /**
     * Both tasks share this field: each start path stores a new dialog here, and the task's
     * onPostExecute dismisses whichever dialog the field holds at that moment.
     */
    ProgressDialog pd;
    Bundle main_bundle;
    Context context;

    /**
     * Static flags shared by all instances; activityState reads "alive" between onStart and onStop
     * and "dead" after onStop.
     */
    static String activityState;
    static boolean favSelected = false;
    /**
     * Text blocks that go into the PDF. INSTANT_FINAL_DATA is built from the readings in
     * doInBackground and INSTANT_FINAL_INFO from the feeder fields in onPostExecute, so both stay
     * null until the first load succeeds.
     */
    String INSTANT_FINAL_DATA,INSTANT_FINAL_INFO;
    /**
     * Passed to requestPermissions; onRequestPermissionsResult never compares it, so it treats any
     * result that reaches it as this request.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;
    /**
     * Builds the screen from the launch extras and then loads readings at once through
     * background(). The views must be looked up before background() runs, because the task's
     * onPostExecute writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_data_old);
        context = this;

        // Locks the screen to portrait, so turning the device does not switch it to landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent in = getIntent();
        main_bundle = in.getExtras();
        tv_substation = (TextView) findViewById(R.id.cardview_vary_substation);
        tv_feedName = (TextView) findViewById(R.id.cardview_vary_feedername);
        tv_feederType = (TextView) findViewById(R.id.cardview_vary_feedertype);
        tv_feedernumber = (TextView) findViewById(R.id.cardview_vary_feedernumber);
        tv_meeternumber = (TextView) findViewById(R.id.cardview_vary_meeternumber);
        ActionBar mActionbar = getSupportActionBar();
        mActionbar.setDisplayShowTitleEnabled(false);
        View mCustomview = LayoutInflater.from(this).inflate(R.layout.custom_imageview, null);
        TextView mTitletext = (TextView) mCustomview.findViewById(R.id.title_text);
        mTitletext.setText("Instant Data");
        mActionbar.setCustomView(mCustomview);
        mActionbar.setDisplayShowCustomEnabled(true);

        // Two key sets are accepted. A bundle of exactly five entries is read with the upper-case
        // keys, and a bundle of any other size is read with the lower-case keys that
        // fire_notification() writes. That notification bundle holds six entries, including
        // "flag", so it always takes the second branch.
        if (main_bundle.size()==5) {
            feeder_name = main_bundle.getString("FEEDERNAME");
            Meeterno = main_bundle.getString("MEETERNUM");
            feeder_type = main_bundle.getString("FEEDERTYPE");
            substation_name = main_bundle.getString("SUBSTATION");
            Feederno = main_bundle.getString("FEEDERNO");
        } else {
            feeder_name = main_bundle.getString("feedername");
            Meeterno = main_bundle.getString("meeternumber");
            feeder_type = main_bundle.getString("feedertype");
            substation_name = main_bundle.getString("substation");
            Feederno = main_bundle.getString("feedernumber");
        }
        tv_substation.setText("    " + substation_name);
        tv_feederType.setText("    " + feeder_type);
        tv_feedName.setText("    " + feeder_name);
        tv_feedernumber.setText("    " + Feederno);
        tv_meeternumber.setText("    " + Meeterno);

        dateTime = (TextView) findViewById(R.id.instant_vary_date);
        pss = (TextView) findViewById(R.id.instant_vary_pss);
        voltage = (TextView) findViewById(R.id.instant_vary_voltage);
        current = (TextView) findViewById(R.id.instant_vary_current);
        powerFactor = (TextView) findViewById(R.id.instant_vary_powerfactor);
        frequency = (TextView) findViewById(R.id.instant_vary_frequency);
        actvPwr = (TextView) findViewById(R.id.instant_vary_actvPwr);
        actvEnergy = (TextView) findViewById(R.id.instant_vary_actvEnergy);
        fab = (Button) findViewById(R.id.fab);
        fab2 = (Button) findViewById(R.id.fab2);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Asks for confirmation first. Only "Yes" stores state false, starts the request
                // and disables the button; "No" leaves everything unchanged.
                new AlertDialog.Builder(InstantData.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Confirmation").setMessage("Are you requesting for InstantData ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sp = getSharedPreferences("button_data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // Storing false before the request lets onResume keep the button disabled
                        // if the user leaves and returns. The value is set back to true when the
                        // request returns nothing, when the supply check fails, or when the
                        // four-minute wait ends.
                        editor.putBoolean("state", false);
                        editor.commit();

                        fab_background();
                        fab.setEnabled(false);
                    }
                }).setNegativeButton("No", null).show();


            }

        });


        // Open the feeder details screen
        fab2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // If a Custom_FeederDetails is already in the back stack, CLEAR_TOP closes every
                // activity above it, this screen included, before it is shown. Only the feeder and
                // meter numbers are passed on.
                Intent instantdata_intent = new Intent(InstantData.this, Custom_FeederDetails.class);
                Bundle bun = new Bundle();
                instantdata_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bun.putString("FEEDERNO", Feederno);
                bun.putString("MEETERNUM", Meeterno);
                instantdata_intent.putExtras(bun);
                startActivity(instantdata_intent);
            }
        });


        // Loads the readings as soon as the screen is created.
        background();
    }

    // Asks for storage permission on Android 6+, otherwise writes the PDF directly
    private void requestPermission() {

        // On API 23 and up, the answer arrives later in onRequestPermissionsResult, which also
        // checks the network. Below that level, the PDF is written immediately with no network
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
        } else {
            downloadInstantData(INSTANT_FINAL_DATA);
        }
    }
    /**
     * Handles each requested permission in turn in one of three ways. A rationale case means the
     * user refused and gets a toast. A granted permission writes the PDF if a network is up. A
     * refusal with no rationale opens a dialog that offers the app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        for (String permission : permissions) {

            // This check comes first because it returns false for a granted permission, so a grant
            // falls through to checkSelfPermission below.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                //denied
                Toast.makeText(this,"File can't be downloaded",Toast.LENGTH_SHORT).show();
            } else {
                if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    //allowed
                    if(isOnline())
                    {
                        downloadInstantData(INSTANT_FINAL_DATA);
                    }
                    else
                    {
                        showConnInfo("NETWORK NOT AVAILABLE");
                    }


                } else {
                    // A refusal with no rationale to show matches the log text: the user asked not
                    // to be asked again, so the system settings page is the remaining way to grant
                    // it.
                    Log.e("set to never ask again", permission);

                    AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                    alert.setTitle("Permission");
                    alert.setCancelable(false);
                    alert.setMessage("Manually allow storage permissions to download ?");
                    alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // open this app's settings page
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // NEW_TASK opens the settings page in its own task, and the "package"
                            // URI built from this app's package name selects this app's details
                            // page.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri = Uri.fromParts("package", InstantData.this.getPackageName(), null);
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
    }
    @Override
    protected void onStart() {
        super.onStart();
        activityState = "alive";
    }

    // ==================================For Navigation action bar Title Menu ===============

    Menu menu ;
    /**
     * The menu is kept in a field so updateMenuTitles can look items up. That call must come after
     * inflate, because findItem only finds items of the inflated menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;

        getMenuInflater().inflate(R.menu.second_menu, menu);
        updateMenuTitles();
        return true;
    }

    /**
     * Always returns true, which reports every item as handled, including ids that match no case
     * in the switch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        System.out.println("???????????????????????????" + id);

        switch (id) {
            case R.id.action_logout:
                // Logout happens only after confirmation. The three flags clear the whole task so
                // the login screen is left as the only activity, and the "finish" extra goes along
                // to that screen.
                new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Closing App").setMessage("Are you sure you want to Logout").setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(InstantData.this, LoginPageJVVNL.class);
                        intent.putExtra("finish", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // To clean up all activities
                        InstantData.this.startActivity(intent);
                        finish();
                        Toast.makeText(InstantData.this, "Successfully LoggedOut", Toast.LENGTH_SHORT).show();
                    }

                }).setNegativeButton("No", null).show();
                break;
            // Download goes through the permission step, which decides whether the PDF gets
            // written.
            case R.id.action_download:
                requestPermission();
                break;
            case R.id.action_share:
                // Runs only above KitKat, that is, API 20 and higher. Instead of sending a file,
                // it asks for an app that can view the Grid_InstantData folder through the
                // "resource/folder" type, and shows a toast when none is installed.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    Toast.makeText(this, "Sharing ......", Toast.LENGTH_SHORT).show();
                    //path is selected, now opening path using intent
                    Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "/Grid_InstantData/");
                    System.out.println("URIIIIIIIIIIIIIIIII: " + selectedUri.toString());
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
        }
        return true;
    }

    /**
     * The title comes from the static USER_NAME field of CustomRecyclerViewSubstations. The menu
     * field must already be set, which onCreateOptionsMenu does before calling this method.
     */
    private void updateMenuTitles() {

        MenuItem menu_profiler_name = menu.findItem(R.id.action_pname);
        menu_profiler_name.setTitle(CustomRecyclerViewSubstations.USER_NAME);

    }

    /**
     * Called when you are no longer visible to the user. You will next receive either
     * {@link #onStart}, {@link #onDestroy}, or nothing, depending on later user activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        activityState = "dead";
    }

    // Ask the server to request fresh instant data for this meter
    private void fab_background() {
        if (isOnline()) {
            pd = ProgressDialog.show(InstantData.this, "Instant Data", "Loading Please Wait !!", true);
            // The feeder details are saved before the request, so the later notification can
            // rebuild this screen's extras from preferences even if this instance is gone.
            saveUserInfo();
            Refresh_Jsondata_Instant refresh_json_object = new Refresh_Jsondata_Instant();
            refresh_json_object.execute();
        } else {
            // When offline, only an error dialog appears; the stored false state and the disabled
            // button set by the "Yes" handler stay as they are.
            showConnInfo("CONNECT THE NETWORK");
        }
    }

    // Load the latest instant readings for this meter
    public void background() {

        // The indeterminate dialog from this four-argument show cannot be cancelled by the user.
        // It stays up until onPostExecute dismisses it.
        if (isOnline()) {
            pd = ProgressDialog.show(this, "Instant Data", "Loading Please Wait !! ....", true);
            Jsondata_Instant json_object = new Jsondata_Instant();
            json_object.execute();
        } else {
            showConnInfo("CONNECT THE NETWORK");
        }
    }


    /**
     * A network that is still connecting counts as online. getActiveNetworkInfo returns null when
     * no network is active, which counts as offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Fetches readings from the Instants endpoint for Meeterno and turns each entry of the
     * "Instant" array into nine strings, so entry k fills indices 9k to 9k+8.
     */
    public class Jsondata_Instant extends AsyncTask<Void, Void, ArrayList> {
        ArrayList instantDataList;
        StringBuilder sb = new StringBuilder();

        @Override
        protected ArrayList doInBackground(Void... voids) {
            String url= " https://feeders.service.example:9004/feederdetails/Service1.svc/Rest/Instants/"+ Meeterno;
            // URL1 is set before the call, so it holds this URL even when the request fails.
            URL1 = url;
            HttpHandler hh = new HttpHandler();
            // A null answer from makeServiceCall is treated as a failed request and becomes a null
            // result.
            String JsonStr = hh.makeServiceCall(url);
            System.out.println("second>>>>>>>>>>>>>>>>>>>>>>>>>"+url);
            if (JsonStr == null) {
                return null;
            }
            instantDataList = new ArrayList<>();

            try {
                JSONObject jobj = new JSONObject(JsonStr);
                JSONArray jfeeders = jobj.getJSONArray("Instant");

                System.out.println("No of elements: " + jfeeders.length());
                // Null is returned for an empty "Instant" array, no answer, or an answer without one
                // whole entry. That makes onPostExecute call ConnInfo, which closes the screen when
                // OK is pressed.
                if (jfeeders.length() == 0) {
                    return null;
                }
                for (int i = 0; i < jfeeders.length(); i++) {

                    // getString throws JSONException for a missing key and converts numbers to
                    // text. Because all nine values are read before any is added, an entry is
                    // added only when all nine keys are present.
                    JSONObject JOBJ = jfeeders.getJSONObject(i);

                    String JAvgCurrent = JOBJ.getString("AvgCurrent");
                    String JAvgVoltage = JOBJ.getString("AvgVoltage");
                    String JCumkwh = JOBJ.getString("CUMKWH");
                    String JPss = JOBJ.getString("EventStatus");
                    String JFrequency = JOBJ.getString("Freq");
                    String JKW = JOBJ.getString("KW");
                    String JMDKW = JOBJ.getString("MDKW");
                    String JMDate = JOBJ.getString("MDate");
                    String JQA = JOBJ.getString("QA");
                    // Any MDKW value containing the text "null" becomes "-". MDKW is kept at index 5
                    // of the list; neither the screen nor the PDF text shows it.
                    if(JMDKW.contains("null"))
                    {
                        JMDKW = "-";
                    }


                    // setListData relies on this fixed order: 0 AvgCurrent, 1 AvgVoltage, 2
                    // CUMKWH, 3 Freq, 4 KW, 5 MDKW, 6 MDate, 7 QA, 8 EventStatus.
                    instantDataList.add(JAvgCurrent);
                    instantDataList.add(JAvgVoltage);
                    instantDataList.add(JCumkwh);
                    instantDataList.add(JFrequency);
                    instantDataList.add(JKW);
                    instantDataList.add(JMDKW);
                    instantDataList.add(JMDate);
                    instantDataList.add(JQA);
                    instantDataList.add(JPss);

                    // This is reassigned on every pass, so after the loop it holds the text of the
                    // last entry. setListData shows indices 0 to 8, which is the first entry, so
                    // the two agree only when the array has one entry.
                    INSTANT_FINAL_DATA = "========================================================================"+
                            "\n\t\t\tReading Date Time                          :   " + JMDate +
                            "\nPowerSupply Status                          :   " + JPss +
                            "\nAvg. Voltage(kV per Phase)              :  " + JAvgVoltage +
                            "\nAvg. Current(Amps per Phase)        :    " + JAvgCurrent +
                            "\nAvg. Power Factor(per Phase)          :   " + JQA +
                            "\nFrequency (Hz)                                  :   " + JFrequency +
                            "\nTotal Active Power(kW)                     :   " + JKW +
                            "\nCumulative Active Energy(kWh)          :   " + JCumkwh +
                            "\n========================================================================";
                }



            } catch (final JSONException e) {
                // If a later entry fails after earlier ones were added, the entries read so far
                // are returned; only an empty list is turned into null.
                e.printStackTrace();
                if (instantDataList.isEmpty()) {
                    return null;
                }
            }

            return instantDataList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread, so it can dismiss the dialog and fill the views. A null result
         * shows ConnInfo, and its OK button finishes the screen.
         */
        @Override
        protected void onPostExecute(final ArrayList data) {
            super.onPostExecute(data);

            pd.dismiss();

            if (data != null) {
                setListData(data);
                // The header block is built only after a successful load, from the fields set in
                // onCreate; downloadInstantData writes it above the readings.
                INSTANT_FINAL_INFO = "========================================================================" +
                        "\n\t\t\tFeederType             :   " + feeder_type +
                        "\nFeederName           :   " + feeder_name +
                        "\nSubstation                :  " + substation_name +
                        "\nFeederNumber        :    " + Feederno +
                        "\nMeterNumber          :   " + Meeterno +
                        "\n========================================================================";
            } else {
                ConnInfo("No Feeders Available");
            }


        }


    }

    /**
     * Asks the SMS endpoint for Meeterno and collects SMSStatus and SupplyStatus from the "SMS"
     * array, two strings per entry, added only after both keys have been read.
     */
    public class Refresh_Jsondata_Instant extends AsyncTask<Void, Void, ArrayList> {
        ArrayList instantDataList;

        @Override
        protected ArrayList doInBackground(Void... voids) {

            String url= "https://feeders.service.example:9004/feederdetails/Service1.svc/Rest/SMS/"+ Meeterno;
            HttpHandler hh = new HttpHandler();
            String JsonStr = hh.makeServiceCall(url);
            System.out.println("second>>>>>>>>>>>>>>>>>>>>>>>>>"+url);
            if (JsonStr == null) {
                return null;
            }
            instantDataList = new ArrayList<>();

            try {
                JSONObject jobj = new JSONObject(JsonStr);
                JSONArray jfeeders = jobj.getJSONArray("SMS");

                System.out.println("No of elements: " + jfeeders.length());
                if (jfeeders.length() == 0) {
                    return null;
                }
                for (int i = 0; i < jfeeders.length(); i++) {

                    JSONObject JOBJ = jfeeders.getJSONObject(i);

                    String JSMSStatus = JOBJ.getString("SMSStatus");
                    String JSupplyStatus = JOBJ.getString("SupplyStatus");

                    instantDataList.add(JSMSStatus);
                    instantDataList.add(JSupplyStatus);



                }



            } catch (final JSONException e) {
                // As in Jsondata_Instant, a failure after complete pairs keeps the pairs read so
                // far; only an empty list becomes null.
                e.printStackTrace();
                if (instantDataList.isEmpty()) {
                    return null;
                }
            }

            return instantDataList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final ArrayList data) {
            super.onPostExecute(data);

            pd.dismiss();

            if (data != null) {
                // Only the first pair is used, at indices 0 and 1.
                String smsStatus = data.get(0).toString();
                String supplyStatus = data.get(1).toString();

                // Both values must be exactly the text "1". For example, SMSStatus "1" with
                // SupplyStatus "0" goes to the else branch and reports no input supply.
                if(smsStatus.equals("1")&& supplyStatus.equals("1")) {
                    backgroundForInstant();
                }
                else
                {
                    // Stores true and re-enables the button, so onResume also shows it enabled
                    // later; URL1 is cleared as well.
                    SharedPreferences sp = getSharedPreferences("button_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("state", true);
                    editor.commit();
                    URL1 = null;
                    fab.setEnabled(true);
                    showConnInfo("Meter does not have input supply");

                }


            } else {
                // On a failed request, the stored state is reset to true before ConnInfo closes
                // the screen, so the button starts enabled on the next visit.
                getSharedPreferences("button_data", Context.MODE_PRIVATE).edit().putBoolean("state", true).commit();
                ConnInfo("No Feeders Available");
            }


        }


    }

    /**
     * Writes one PDF to Grid_InstantData on external storage: the feeder header from
     * INSTANT_FINAL_INFO first, then the given readings text.
     */
    private void downloadInstantData(String data) {
        String filename = generateFileName();
        File file = null;
        Document doc = new Document();
        {
            try {
                // isExternalStorageAvailable also accepts read-only media, but checkWritable
                // requires MEDIA_MOUNTED, so the two together pass only for writable storage.
                if (isExternalStorageAvailable() && checkWritable()) {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Grid_InstantData";
                    // The toast appears before the file is written, so it shows even if writing
                    // then fails.
                    Toast.makeText(InstantData.this, "File downloaded: " + path, Toast.LENGTH_SHORT).show();
                    File dir = new File(path);
                    // The result of mkdirs is not checked. If the folder cannot be created,
                    // opening the FileOutputStream throws an IOException, which the handler below
                    // catches and which leaves file null.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    file = new File(dir, filename);
                    FileOutputStream fOut = new FileOutputStream(file);
                    // Ties the output stream to doc, so content added between open and close is
                    // written into the file.
                    PdfWriter.getInstance(doc, fOut);

                    //open the document
                    doc.open();

                    Paragraph p2 = new Paragraph(data);
                    Paragraph p4 = new Paragraph(INSTANT_FINAL_INFO);
                    p2.setAlignment(Paragraph.ALIGN_TOP);
                    p4.setAlignment(Paragraph.ALIGN_LEFT);
                    doc.add(p4);
                    doc.add(p2);

                } else {
                    Toast.makeText(InstantData.this, "Storage is not available to store files...", Toast.LENGTH_SHORT).show();
                }
            } catch (DocumentException de) {
                Log.e("PDFCreator", "DocumentException:" + de);
                file = null;
            } catch (IOException e) {
                Log.e("PDFCreator", "ioException:" + e);
                file = null;
            } finally {
                // Runs on every path, including the failure paths and the branch where storage is
                // unavailable.
                doc.close();
            }
            // The notification is shown only once the PDF has been written.
            if (file != null) {
                fire_notification(filename, "Grid_InstantData", "100", file);
            }

        }


    }

    /**
     * Of the four parameters, only argfile and percent are used. The file is exposed through
     * FileProvider, which needs a provider declared under the package name plus ".provider".
     */
    private void fire_notification(String file, String directory, String percent, File argfile) {

        Uri pdfUri = FileProvider.getUriForFile(
                this, getApplicationContext().getPackageName() + ".provider", argfile);

        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(pdfUri, "application/pdf");
        // Grants the viewer app read access to the content URI, since it gets a content URI rather
        // than a file path.
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent pi = PendingIntent.getActivity(this, 0, pdfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // With ongoing set, the user cannot swipe the notification away; auto-cancel removes it
        // when the user taps it to open the PDF.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle("Instant Data").setContentText("Download completed").setContentInfo(percent + "%").setColor(Color.RED).setAutoCancel(true).setContentIntent(pi).setOngoing(true);

        Notification no = builder.build();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // fire_notification() also uses id 101, so whichever notification is posted last replaces
        // the other.
        nm.notify(101, no);


    }

    private String generateFileName() {
        Calendar c = Calendar.getInstance();

        // The pattern gives day, month and two-digit year, then 24-hour time with underscores and
        // an AM/PM marker. Names differ only down to the second, so two downloads in the same
        // second get one name and the second write replaces the first file.
        SimpleDateFormat df = new SimpleDateFormat("ddMMyy-HH_mm_ss a");
        String formattedDate = df.format(c.getTime());
        String filename = "InstantDataFile_" + formattedDate + ".pdf";

        return filename;
    }

    /**
     * Returns true for mounted storage whether it is writable or read-only.
     */
    public boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        System.out.println("++++++++++"+state);
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean checkWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }


    /**
     * The dialog cannot be cancelled. OK dismisses it and finishes the activity, so this is the
     * path where the screen has nothing to show.
     */
    public void ConnInfo(String toast) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        alert.setTitle("RESPONCE");
        alert.setCancelable(false);
        alert.setMessage(toast);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                //stop the activity
                dialog.dismiss();
                finish();
            }

        });
        alert.show();
    }

    /**
     * Same kind of dialog, titled ERROR, but OK only dismisses it and the screen stays open.
     */
    public void showConnInfo(String toast) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        alert.setTitle("ERROR");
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
     * Maps list positions to views, for example index 6 (MDate) to the date view and index 7 (QA)
     * to power factor. Only indices 0 to 8 are read, which is the first entry.
     */
    private void setListData(ArrayList x) {
        dateTime.setText(" " + x.get(6).toString());
        voltage.setText(" " + x.get(1).toString());
        current.setText(" " + x.get(0).toString());
        powerFactor.setText(" " + x.get(7).toString());
        frequency.setText(" " + x.get(3).toString());
        actvPwr.setText(" " + x.get(4).toString());
        actvEnergy.setText(" " + x.get(2).toString());
        pss.setText("" + x.get(8).toString());

    }

    /**
     * Called only when both status flags are "1"; the toast uses the context field set in
     * onCreate.
     */
    private void backgroundForInstant() {
        Toast.makeText(context, "Data will display with in 4 minutes in notification please wait ....!", Toast.LENGTH_SHORT).show();

        // After 4 minutes re-enable the request button and notify the user
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The Handler was created on the main thread, so this runs there and can touch the
                // button. It acts on this instance's fab even if the user has left the screen.
                fab.setEnabled(true);
                System.out.println("Timerrrrrrrrrrrrrrrrr");
                SharedPreferences sp1 = getSharedPreferences("button_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = sp1.edit();
                editor1.putBoolean("state", true);
                editor1.commit();
                SharedPreferences sp = getSharedPreferences("logoutState", Context.MODE_PRIVATE);
                // Posts the notification unless the "logoutState" preferences hold logout "true".
                // A missing value defaults to "false", so the notification is posted.
                if(!"true".equals(sp.getString("logout","false"))) {
                        fire_notification();
                }
            }

            // Time in milliseconds for 4 minutes
        }, 4 * 60 * 1000);

    }

    /**
     * Rebuilds the lower-case extras bundle from the "values" preferences written by saveUserInfo,
     * so tapping the notification opens InstantData for that feeder. Missing keys become empty
     * strings, and flag defaults to "no".
     */
    private void fire_notification() {
        SharedPreferences sp=getSharedPreferences("values", Context.MODE_PRIVATE);

        Intent i = new Intent(this, InstantData.class);
        Bundle b = new Bundle();
        b.putString("feedername",sp.getString("Feedername",""));
        b.putString("meeternumber",sp.getString("MeeterNumber",""));
        b.putString("feedertype",sp.getString("FeederType",""));
        b.putString("substation",sp.getString("Substation",""));
        b.putString("feedernumber",sp.getString("FeederNumber",""));
        b.putString("flag",sp.getString("flag","no"));

        i.putExtras(b);
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.star_big_on)
                .setContentTitle("Instant Data")
                .setContentText(""+sp.getString("Feedername",""))
                .setColor(Color.RED).setAutoCancel(true)
                .setContentIntent(pi);

        Notification no = builder.build();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(101, no);
    }


    public void reverseTimer(int Seconds, final TextView tv) {

        // Runs for Seconds plus one extra second and ticks each second. For Seconds = 90, the
        // first tick sees about 91000 ms, which is 91 s, or 1 minute 31 seconds, shown as "TIME :
        // 01:31".
        new CountDownTimer(Seconds * 1000 + 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;

                tv.setText("TIME : " + String.format("%02d", minutes)
                        + ":" + String.format("%02d", seconds));
            }

            public void onFinish() {
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the button from the stored "state" flag, which defaults to enabled when nothing
        // has been stored yet.
        SharedPreferences sp1 = getSharedPreferences("button_data", Context.MODE_PRIVATE);
        boolean state = sp1.getBoolean("state", true);
        if (state) {
            fab.setEnabled(true);
        } else {
            fab.setEnabled(false);
        }
    }

    /**
     * Writes the feeder details under the keys fire_notification() reads back. commit writes
     * synchronously, so they are saved before the request task starts.
     */
    private void saveUserInfo() {
        SharedPreferences sp=getSharedPreferences("values", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("Feedername",feeder_name);
        editor.putString("MeeterNumber",Meeterno);
        editor.putString("FeederType",feeder_type);
        editor.putString("Substation",substation_name);
        editor.putString("FeederNumber",Feederno);
        editor.putString("flag","1");
        editor.commit();
    }

}
