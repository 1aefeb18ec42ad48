/*
 * Lists the 11kV feeders of one substation and opens either supply details or instant data for a
 * chosen feeder. onCreate reads the substation from the launching intent and, when a network is
 * present, runs Jsondata_Feeders, which fetches and parses the feeder list off the main thread and
 * hands it to setListData to build the adapter and row click handler. A row click opens a dialog
 * with two radio choices: one starts the details screen directly, the other calls background to
 * compute a date range and run GetDuration, which fetches supply status and starts the instant
 * data screen. The search box filters the adapter's list in place, and the click handler reads
 * that same list, so positions match what is shown.
 */
package com.torrovan.jvvnl_fdrms_13;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomRecyclerViewFeeders extends AppCompatActivity implements SearchView.OnQueryTextListener{

    /**
     * Progress dialog for the feeder list load, shown in onCreate and dismissed in
     * Jsondata_Feeders.onPostExecute; GetDuration uses its own.
     */
    ProgressDialog pd;
    ListView feedersListView;
    /**
     * Feeder names and numbers collected in list order by setListData.
     */
    ArrayList feedNameList=new ArrayList<String>();
    ArrayList feedNoList=new ArrayList<String>();
    CustomListViewSubstationaAdapter adapter;
    /**
     * argumenthm holds the feeder chosen for instant data and must be set by background before
     * GetDuration reads it; hm is rebuilt per feeder while parsing; hm1 ends up holding the last
     * parsed supply status entry.
     */
    HashMap<String,String> argumenthm,hm,hm1;
    Toolbar toolbar;
    String Substation;
    TextView sub_tv,sub_tv1;
    AlertDialog.Builder alert;
    /**
     * Feeder choice dialog from the most recent row click; GetDuration dismisses it after
     * launching the instant data screen.
     */
    AlertDialog dialog;
    /**
     * Static, so the date range computed by background is shared by all instances of this screen;
     * frmDate and tDate are the yyyy-MM-dd values sent to the service.
     */
    static String currentDate,startDate,frmDate,tDate;
    private int mDay, mMonth, mYear;
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_recycler_view_feeders);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sub_tv=(TextView)findViewById(R.id.sub_tv);
        sub_tv1=(TextView)findViewById(R.id.sub_tv1);
        ((SearchView)findViewById(R.id.search)).setOnQueryTextListener(this);

        ActionBar mActionbar = getSupportActionBar();
        mActionbar.setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomview = mInflater.inflate(R.layout.custom_imageview,null);
        TextView mTitleTextView = (TextView) mCustomview.findViewById(R.id.title_text);
        mTitleTextView.setText("11kV Feeders");
        mActionbar.setCustomView(mCustomview);
        mActionbar.setDisplayShowCustomEnabled(true);


        Intent feeder_listView = getIntent();
        // The launching intent must carry a SUBSTATION string extra.
        Substation = feeder_listView.getExtras().getString("SUBSTATION");
        System.out.println("================="+Substation);
        sub_tv.setText(""+Substation);
        // One animation instance drives both labels, so they fade in step, reversing direction
        // every 2000 ms without end after a 200 ms start delay.
        Animation anim    =   new AlphaAnimation(0.0f, 2.0f);
        anim.setDuration(2000);
        anim.setStartOffset(200);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        sub_tv.startAnimation(anim);
        sub_tv1.startAnimation(anim);

        // Without a network the list is not loaded and only a notice appears.
        if(isOnline()) {
            pd=ProgressDialog.show(CustomRecyclerViewFeeders.this,"User Data","Loading Please Wait !!",true);
            new Jsondata_Feeders().execute();
        }else{
            showConnInfo("CONNECT THE NETWORK");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Stored before updateMenuTitles runs, because that method looks the profile item up
        // through this field.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.second_menu, menu);
        updateMenuTitles();
        return true;
    }

    private void updateMenuTitles() {
        MenuItem menu_profiler_name = menu.findItem(R.id.action_pname);
        // Shows the user name held in a static field of CustomRecyclerViewSubstations as the item
        // title.
        menu_profiler_name.setTitle(CustomRecyclerViewSubstations.USER_NAME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        System.out.println("???????????????????????????"+id);
        switch (id){
            case R.id.action_logout:
                new android.app.AlertDialog.Builder(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Closing App")
                        .setMessage("Are you sure you want to Logout")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(CustomRecyclerViewFeeders.this,LoginPageJVVNL.class);
                                intent.putExtra("finish", true);
                                // These flags start the login screen in a fresh task and clear the
                                // existing back stack, so back does not return here after logout.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                Toast.makeText(CustomRecyclerViewFeeders.this,"Successfully LoggedOut",Toast.LENGTH_SHORT).show();

                            }

                        })
                        .setNegativeButton("No", null)
                        .show();
                break;
        }
        // Returns true for every item, including ones the switch does not handle.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra because filtering already happens on each text change.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query restores the full list and clears any text filter on the list view.
        if (TextUtils.isEmpty(newText)) {
            adapter.filter("");
            feedersListView.clearTextFilter();
        } else {
            adapter.filter(newText);
        }
        return true;
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True while connected or connecting; with no active network the info is null, which gives
        // false.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }
    /**
     * Fetches the feeder list for Substation on a background thread and delivers it to setListData
     * on the main thread.
     */
    public class Jsondata_Feeders extends AsyncTask <Void, Void, ArrayList>
    {
        ArrayList<HashMap> FeedList;
        Context context;
        ListView mLV;

        @Override
        protected ArrayList doInBackground (Void...voids){
            System.out.println("substation in customFeeders :"+Substation);
            // Encodes the name for the URL path: spaces become ~ and slashes become @, e.g. "AB
            // CD/2" becomes "AB~CD@2". This rewrites the Substation field itself, after the label
            // was already set from the raw name.
            if(Substation.contains(" ")){
                Substation=Substation.replace(" ", "~");
                System.out.println("First if substation in customFeeders :"+Substation);
            }
            if(Substation.contains("/")){
                Substation=Substation.replace("/","@");
                System.out.println("Second if substation in customFeeders :"+Substation);
            }
            String url="https://feeder-service.example:9004/feederdetails/Service1.svc/Rest/GetFeeders/"+Substation;
            HttpHandler hh=new HttpHandler();
            String JsonStr=hh.makeServiceCall(url);
            System.out.println("second>>>>>>>>>>>>>>>>>>>>>>>>>"+url);
            // No response body means no feeders.
            if (JsonStr == null) {
                return null;
            }
            FeedList = new ArrayList<HashMap>();
            try {
                // Expects a top-level object whose SubstnFeeders array holds objects with
                // FeederName, FeederNo and MeterNo strings.
                JSONArray jfeeders = new JSONObject(JsonStr).getJSONArray("SubstnFeeders");
                System.out.println("No of elements: " +  jfeeders.length());
                if (jfeeders.length()==0)
                {
                    return null;
                }

                for (int i = 0; i < jfeeders.length(); i++) {
                    JSONObject JOBJ = jfeeders.getJSONObject(i);
                    String JFeederName = JOBJ.getString("FeederName");
                    String JFeederNo = JOBJ.getString("FeederNo");
                    String JMeterNo = JOBJ.getString("MeterNo");

                    // A fresh map per feeder, so each list entry is a separate object even though
                    // the field is reused.
                    hm = new HashMap<String, String>();
                    hm.put("FeederName", JFeederName);
                    hm.put("FeederNo", JFeederNo);
                    hm.put("MeterNo", JMeterNo);

                    FeedList.add(hm);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error after some feeders were read still returns those feeders; only an
                // error before the first one yields null.
                if (FeedList.isEmpty()) {
                    return null;
                }
            }
            return FeedList;
        }

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute (ArrayList data){
            super.onPostExecute(data);
            pd.dismiss();
            // Null comes from an empty feeder array, no answer, or an answer without one feeder.
            if(data!=null){
                setListData(data);

            }else {
                // ConnInfo closes this screen when OK is pressed.
                ConnInfo("No Feeders Available");
            }
        }
        ArrayList jsonList;
        /**
         * Runs on the main thread from onPostExecute. The adapter keeps jsonList itself, so
         * filtering changes this list, and jsonList.get(position) in the click handler returns the
         * feeder in the tapped row.
         */
        public void setListData(final ArrayList jsonList) {
            this.jsonList = jsonList;
            int length=jsonList.size();
            System.out.println("***********************************************length"+length);
            for(int i=0; i<length;i++){
                HashMap gm=(HashMap) jsonList.get(i);
                feedNameList.add(gm.get("FeederName"));
                feedNoList.add(gm.get("FeederNo"));
            }
            feedersListView=(ListView)findViewById(R.id.list);
            adapter=new CustomListViewSubstationaAdapter(CustomRecyclerViewFeeders.this,R.layout.second_page,jsonList);
            feedersListView.setAdapter(adapter);
            feedersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    System.out.println("mmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmm");

                    alert = new AlertDialog.Builder(CustomRecyclerViewFeeders.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_from_feeders, null);
                    alert.setView(dialogView);

                    Button ok=(Button)dialogView.findViewById(R.id.alert_ok);
                    final RadioButton bSupply = (RadioButton) dialogView.findViewById(R.id.rb1);
                    final RadioButton bInstant = (RadioButton) dialogView.findViewById(R.id.rb2);


                    // Created before the listener so the OK handler and GetDuration can dismiss
                    // this instance.
                    dialog = alert.create();
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The details choice passes feeder number, name and meter number as
                            // extras and closes the dialog at once.
                            if(bSupply.isChecked()){
                                Intent feederlist_in=new Intent(CustomRecyclerViewFeeders.this, Custom_FeederDetails.class);
                                Bundle bun=new Bundle();
                                HashMap hm=(HashMap) jsonList.get(position);
                                bun.putString("FEEDERNO", hm.get("FeederNo").toString());
                                bun.putString("FEEDERNAME", hm.get("FeederName").toString());
                                bun.putString("MEETERNUM",hm.get("MeterNo").toString());
                                feederlist_in.putExtras(bun);
                                startActivity(feederlist_in);
                                dialog.dismiss();

                            }else if(bInstant.isChecked()){

                                // The instant choice leaves the dialog open; GetDuration closes it
                                // only when data arrives. With neither choice checked, OK does
                                // nothing.
                                HashMap hm=(HashMap) jsonList.get(position);
                                background(hm);

                            }

                        }
                    });

                    dialog.show();
                }
            });
        }
    }
    /**
     * Shows a notice that cannot be cancelled by back or an outside touch; its OK button only
     * closes the notice.
     */
    public void showConnInfo(String toast) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        alert.setTitle("RESPONCE");
        alert.setCancelable(false);
        alert.setMessage(toast);
        alert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        alert.show();

    }
    /**
     * Like showConnInfo, but OK also finishes this screen; it is shown when no feeders came back.
     */
    public void ConnInfo(String toast) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        alert.setTitle("RESPONCE");
        alert.setCancelable(false);
        alert.setMessage(toast);
        alert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alert.show();

    }
    /**
     * Records the chosen feeder, builds the range from the first day of yesterday's month to
     * yesterday, and starts GetDuration when online.
     */
    public void background(HashMap arghm){
        argumenthm=arghm;

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar cal = Calendar.getInstance();
        // Year, month and day come from yesterday.
        cal.add(Calendar.DATE, -1);
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DATE);
        System.out.println("?????????????????????????????????previousDay:::" + mYear +"-"+ mMonth +"-"+ mDay);
        System.out.println(sdf.format(cal.getTime()));
        // currentDate is yesterday in dd-MM-yyyy, zero-padded by the formatter.
        currentDate=sdf.format(cal.getTime());
        System.out.println("==================Current date:"+currentDate);
        mDay=1;
        // Calendar months are zero-based, hence the +1. The day is forced to 1 and nothing is
        // padded, e.g. month index 2 gives "1-3-" then the year. When today is the 1st, yesterday
        // falls in the previous month, so the range covers that whole month.
        startDate=mDay +"-"+(mMonth+1)+"-"+mYear;
        System.out.println("==================Month starting date:"+startDate);

        DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date();
        Date date2 = new Date();
        // The dd-MM-yyyy pattern also parses the unpadded start date; if either parse fails, that
        // date keeps its default of the current moment.
        try {
            date = originalFormat.parse(startDate);
            date2 = originalFormat.parse(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both dates are re-emitted as yyyy-MM-dd, the form placed in the SupplyData URL.
        frmDate = targetFormat.format(date);
        tDate = targetFormat.format(date2);
        System.out.println("Final Date from:" + frmDate);
        System.out.println("Final Date to:" + tDate);
        if(isOnline()) {
            new GetDuration().execute();
        }else{
            showConnInfo("NETWORK NOT AVAILABLE");
        }
    }
    /**
     * Fetches supply status for argumenthm's feeder from frmDate to tDate and opens the instant
     * data screen with the result.
     */
    class GetDuration extends AsyncTask<Void, Void, ArrayList> {
        ArrayList supplyList;
        String JsonString,FTYPE,FNAME,SUBSTATION;
        private String TAG = GetDuration.class.getSimpleName();
        Context context;
        /**
         * Shadows the outer progress dialog, so dismissing this one leaves the feeder list dialog
         * field untouched.
         */
        ProgressDialog pd;

        @Override
        protected ArrayList doInBackground(Void... voids) {
            String feederno = argumenthm.get("FeederNo");
            String date_from = frmDate;
            String date_to = tDate;
            // URL path holds the feeder number, then the from date, then the to date.
            String url="https://feeder-service.example:9004/feederdetails/Service1.svc/Rest/SupplyData/"+feederno+"/"+date_from+"/"+date_to;
            System.out.println("LLLLLLLLLLLLLLLLLLLL in instantdata: "+url);
            HttpHandler hh=new HttpHandler();
            String JsonStr=hh.makeServiceCall(url);
            System.out.println(":::::::::::::::::::::::::::"+JsonStr);
            // No answer, or any "null" text anywhere in the body, is treated as no data.
            if(JsonStr == null || JsonStr.contains("null")){
                return null;
            }else{
                supplyList=new ArrayList<>();
                try{
                    JSONObject jsonObject=new JSONObject(JsonStr);
                    JSONArray jDuration=jsonObject.getJSONArray("SupplyStatus");
                    // org.json's getJSONArray throws rather than returning null. A missing key
                    // therefore reaches the catch, which returns null when no entry was read.
                    if(jDuration==null){
                        return null;
                    }else if(jDuration.length()==0){
                        return null;
                    }

                    // Each entry overwrites FTYPE, FNAME, SUBSTATION and hm1, so after the loop
                    // hm1 holds the last entry.
                    for (int i=0; i<jDuration.length(); i++){
                        JSONObject JOBJ=jDuration.getJSONObject(i);
                        FTYPE=JOBJ.getString("FeederType");
                        FNAME=JOBJ.getString("FeederName");
                        SUBSTATION=JOBJ.getString("Substation");

                        hm1=new HashMap<String, String>();
                        hm1.put("feedertype",FTYPE);
                        hm1.put("feedername",FNAME);
                        hm1.put("substation",SUBSTATION);
                        System.out.println("====================For Instant : "+hm1.get("feedertype"));
                        supplyList.add(hm1);
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                    Log.e(TAG, "Json Parsing error");
                    // As with the feeder list, entries read before a parse error are still
                    // returned.
                    if(supplyList.isEmpty()){
                        return null;
                    }
                }
            }
            return supplyList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the fetch starts, and it cannot be cancelled by the
            // user.
            pd = ProgressDialog.show(CustomRecyclerViewFeeders.this, "Feeder Status", "Fetching Feeder Status!", true);
        }

        @Override
        protected void onPostExecute(ArrayList data) {
            super.onPostExecute(data);
            pd.dismiss();
            System.out.println("*********************************data: "+data);
            // No data gives a notice that keeps this screen open.
            if(data==null){
                showConnInfo("No Data Found for instantData");
            }else {
                Intent instantIntent = new Intent(CustomRecyclerViewFeeders.this, InstantData.class);
                Bundle bun = new Bundle();
                bun.putString("FEEDERNAME", argumenthm.get("FeederName").toString());
                bun.putString("MEETERNUM", argumenthm.get("MeterNo").toString());
                // Feeder type and substation come from hm1, the last supply status entry parsed,
                // not from the returned list.
                bun.putString("FEEDERTYPE", hm1.get("feedertype").toString());
                bun.putString("SUBSTATION", hm1.get("substation").toString());
                bun.putString("FEEDERNO", argumenthm.get("FeederNo").toString());
                instantIntent.putExtras(bun);
                startActivity(instantIntent);
                // Closes the feeder choice dialog only after the instant data screen has been
                // started.
                dialog.dismiss();
            }
        }
    }

}
