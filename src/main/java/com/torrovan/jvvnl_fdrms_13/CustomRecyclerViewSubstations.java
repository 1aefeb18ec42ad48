/*
 * Shows the substations that a logged-in user may see, narrowed first by circle and then by MLA
 * constituency, with a text box that filters the loaded list. On start-up a chain of background
 * requests runs: the circle list fills the first spinner and starts the MLA request for the first
 * circle, and the MLA list fills the second spinner and starts the substation request for its
 * first entry, "ALL". Picking a different item in either spinner restarts the chain from that
 * point. Each step's onPostExecute dismisses the shared field pd, so a progress dialog is shown
 * before every chained request. The user name always comes from the launching intent's "username"
 * extra, and a logout flag is kept in shared preferences.
 */
package com.torrovan.jvvnl_fdrms_13;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered as a SearchView listener; the same adapter filter is driven by both that
 * listener and the searchET text watcher.
 */
public class CustomRecyclerViewSubstations extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mSimpleRecyclerView;
    ArrayList jsonList;
    ProgressDialog pd;
    Toolbar toolbar;
    /**
     * Set by Jsondata_MLAs.onPostExecute to the very list given to the MLA spinner adapter, so a
     * spinner position indexes straight into it.
     */
    ArrayList MLAList;
    private RecyclerView.LayoutManager mLayoutManager;
    SimpleRecyclerViewAdapter mSimpleRecyclerViewAdapter;
    /**
     * Kept as a field so the submit button's click handler inside alertdata can close the dialog
     * that the method creates afterwards.
     */
    android.support.v7.app.AlertDialog dialog;
    android.support.v7.app.AlertDialog.Builder alert_pwd;
    Spinner circle_spinner;
    Spinner mla_spinner;
    /**
     * Static copy of the intent's user name, written when the options menu is built.
     */
    public static String USER_NAME;
    /**
     * The selected circle, which the MLA spinner listener sends with the chosen MLA; it is set by
     * the circle spinner listener and by the first circle load.
     */
    public String circle = "";
    /**
     * Passed as the second argument to Jsondata_MLAs, which only prints it.
     */
    String flag = "0";
    Boolean isIt = false;
    ArrayList mRecyclerViewValues = new ArrayList<>();

    AlertDialog alert;
    private Menu menu;
    /**
     * Filled on the background thread by Jsondata_Circles, and it is also the list behind the
     * circle spinner adapter, so spinner positions map one-to-one onto it.
     */
    ArrayList CircleList;

    EditText searchET;
    /**
     * Holds the current watcher so that setListData can detach it before attaching a new one;
     * otherwise each reload would add another watcher and every keystroke would filter several
     * times.
     */
    TextWatcher searchWatcher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_recycler_view_substations);

        // Keeps the keyboard closed on entry so that searchET does not grab focus and open it.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        circle_spinner = (Spinner) findViewById(R.id.circle_spinner);
        mla_spinner = (Spinner) findViewById(R.id.mla_spinner);
        searchET = (EditText) findViewById(R.id.editsearch);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActionBar mActionbar = getSupportActionBar();
        mActionbar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomview = mInflater.inflate(R.layout.custom_imageview, null);
        TextView mTitleTextView = (TextView) mCustomview.findViewById(R.id.title_text);
        mTitleTextView.setText("33/11kV Substations");
        mActionbar.setCustomView(mCustomview);
        mActionbar.setDisplayShowCustomEnabled(true);

        circle_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new circle resets the MLA list and, through the chain, the substation list;
                // unlike the start-up path, no progress dialog is shown here before the request.
                circle = (String) CircleList.get(position);
                flag = "1";
                new Jsondata_MLAs().execute(circle, flag);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                Toast.makeText(CustomRecyclerViewSubstations.this,
                        "No circle selected", Toast.LENGTH_SHORT).show();

            }
        });
        mla_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item at this position may be "ALL", which is sent as-is to ask for every
                // substation in the circle.
                String mla = (String) MLAList.get(position);
                new Jsondata_Substations().execute(circle, mla);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(CustomRecyclerViewSubstations.this,
                        "No MLA selected", Toast.LENGTH_SHORT).show();
            }
        });

        // Offline, no request starts, so the spinners stay empty and only the message dialog
        // appears.
        if (isOnline()) {
            pd = ProgressDialog.show(CustomRecyclerViewSubstations.this, "User Data", "Loading Please Wait !!", true);
            new Jsondata_Circles().execute();
        } else {
            showConnInfo("CONNECT THE NETWORK");
        }

    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Closing App")
                .setMessage("Are you sure you want to Logout")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Records "true" under the "logout" key before closing; onResume sets it
                        // back to "false" the next time the screen shows.
                        saveUserInfo("true");
                        finish();
                        Toast.makeText(CustomRecyclerViewSubstations.this, "Successfully LoggedOut", Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("No", null).show();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        updateMenuTitles();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        System.out.println("???????????????????????????" + id);
        switch (id) {
            // The password entry opens the change dialog; the user-name item has no case and falls
            // through to return true.
            case R.id.action_cp:
                alertdata();
                break;
            case R.id.action_logout:
                // This confirmation only finishes the activity and writes no logout flag, unlike
                // the back-button path.
                alert = new AlertDialog.Builder(CustomRecyclerViewSubstations.this)
                        .setIcon(
                                android.R.drawable.ic_dialog_alert)
                        .setTitle("Closing App")
                        .setMessage("Are you sure you want to Logout")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface arg0,
                                            int arg1) {
                                        finish();
                                        Toast.makeText(
                                                CustomRecyclerViewSubstations.this,
                                                "Successfully LoggedOut",
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                })
                        .setNegativeButton("No", null).show();
                break;

        }

        return true;
    }


    /**
     * Must run after this.menu is assigned in onCreateOptionsMenu, because it looks up the
     * user-name item in that menu and sets the item's title to the intent's "username".
     */
    private void updateMenuTitles() {

        Intent in = getIntent();
        String username = in.getExtras().getString("username");
        USER_NAME = username;

        MenuItem menu_profiler_name = menu.findItem(R.id.action_pname);
        menu_profiler_name.setTitle(username);
    }


    /**
     * Builds a cancelable dialog from password_ui; the new password must match the confirmation
     * before any request is sent.
     */
    private void alertdata() {
        alert_pwd = new android.support.v7.app.AlertDialog.Builder(CustomRecyclerViewSubstations.this);
        View dialogView = getLayoutInflater().inflate(R.layout.password_ui, null);
        alert_pwd.setView(dialogView);
        final EditText e_oldPwd = (EditText) dialogView.findViewById(R.id.oldPwd);
        final EditText e_newPwd = (EditText) dialogView.findViewById(R.id.newPwd);
        final EditText e_confirmPwd = (EditText) dialogView.findViewById(R.id.confirmPwd);
        Button b_submit = (Button) dialogView.findViewById(R.id.btnsubmit);

        b_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPwd = e_newPwd.getText().toString();
                String oldPwd = e_oldPwd.getText().toString();
                String confirmPwd = e_confirmPwd.getText().toString();
                // Compares only the new and confirm fields; the old password is checked by the
                // service, not here.
                if (newPwd.equals(confirmPwd)) {
                    new Json_Pwd_Change().execute(oldPwd, newPwd);
                } else {
                    showConnInfo("Password mismatched. Enter Properly....");
                }
                // Closes the input dialog whether the request went out or the mismatch alert was
                // shown.
                dialog.dismiss();
            }
        });

        alert_pwd.setCancelable(true);
        dialog = alert_pwd.create();
        dialog.show();


    }

    /**
     * Sends old and new passwords (arguments 0 and 1) with the user name to the change-password
     * service and shows the outcome; it has its own progress dialog, separate from the activity's
     * pd.
     */
    private class Json_Pwd_Change extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        String newPassword ="";
        Json_Pwd_Change() {
            pd = new ProgressDialog(CustomRecyclerViewSubstations.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("Changing.........");
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... url) {
            Intent in = getIntent();
            String username = in.getExtras().getString("username");
            // Each path segment is passed through Uri.encode, so characters such as '/' or spaces
            // in a password cannot split the path.
            String urlc = " https://feeders.example:9004/feederdetails/Service1.svc/Rest/changeuserpwd/" + Uri.encode(username) + "/" + Uri.encode(url[0]) + "/" + Uri.encode(url[1]);
            // Kept for onPostExecute, which runs on the main thread after this method returns.
            newPassword = url[1];
            HttpHandler hh = new HttpHandler();
            String JsonStr = null;
            try {
                JsonStr = hh.makeServiceCall(urlc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>" + JsonStr);
            return JsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            System.out.println(">>>>>@@@@@@@@@@@@@@@@@@@@@@@@@@" + result);
            // A null body means makeServiceCall failed or threw; either way the user sees the
            // not-updated message.
            if (result == null)
                showConnInfo("Password not updated");
            else {
                // "true" is tested first, so a body that contains both words counts as success,
                // and a body with neither shows nothing at all.
                if (result.contains("true")) {
                    // Uses the dialog whose OK button also finishes this activity.
                    showConnInfoPwd("Password chaged sucessfully");
                    savePwdInfo(newPassword);
                } else if (result.contains("false")) {
                    showConnInfo("Password updation failed");
                }
            }

        }
    }

    /**
     * Clears the stored "uname" and "pass" in the "data" preferences and sets "state" to true;
     * commit writes synchronously, so the values are saved before the success dialog can close the
     * screen.
     */
    private void savePwdInfo(String np) {
        SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("uname", "");
        editor.putString("pass", "");
        editor.putBoolean("state", true);
        editor.commit();
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    /**
     * TextUtils.isEmpty also treats null as empty, so filter always gets a non-null string, and ""
     * is passed for an empty query.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText)) {
            mSimpleRecyclerViewAdapter.filter("");
        } else {

            mSimpleRecyclerViewAdapter.filter(newText);

        }
        return true;
    }


    /**
     * Fetches the circles for the user and returns them as strings taken from each "Circle" field
     * in the "Circles" array.
     */
    public class Jsondata_Circles extends AsyncTask<Void, Void, ArrayList> {
        ListView mLV;
        Context context;

        @Override
        protected ArrayList doInBackground(Void... voids) {
            Intent in = getIntent();
            String username = in.getExtras().getString("username");
            System.out.println("username in custom :" + username);
            String url = " https://feeders.example:9004/feederdetails/Service1.svc/Rest/Circles/" + Uri.encode(username);
            HttpHandler hh = new HttpHandler();
            String JsonStr = hh.makeServiceCall(url);
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>" + url);
            if (JsonStr == null)
                return null;
            // Assigned before parsing, so even on a parse error the field refers to whatever
            // circles were read up to that point.
            CircleList = new ArrayList<>();
            try {
                JSONArray jcircles = new JSONObject(JsonStr).getJSONArray("Circles");
                System.out.println("No of elements: " + jcircles.length());
                // An empty array gives null, which onPostExecute reports as "No Circles Available"
                // and then the activity closes.
                if (jcircles.length() == 0)
                    return null;
                for (int i = 0; i < jcircles.length(); i++) {
                    String JCircle = jcircles.getJSONObject(i).getString("Circle");
                    CircleList.add(JCircle);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed response keeps any circles already parsed; only when none were read
                // is it treated like no data.
                if (CircleList.isEmpty())
                    return null;
            }
            return CircleList;

        }

        protected void onPreExecute() {

            super.onPreExecute();
        }

        /**
         * Dismisses the dialog shown in onCreate, then shows a new one because
         * Jsondata_MLAs.onPostExecute dismisses pd again.
         */
        protected void onPostExecute(ArrayList data) {

            super.onPostExecute(data);
            pd.dismiss();

            if (data != null) {
                ArrayAdapter aa = new ArrayAdapter(CustomRecyclerViewSubstations.this, android.R.layout.simple_spinner_dropdown_item, data);
                circle_spinner.setAdapter(aa);
                if (isOnline()) {
                    pd = ProgressDialog.show(CustomRecyclerViewSubstations.this, "User Data", "Loading Please Wait !!", true);
                    // The first circle becomes the current one, so the MLA and substation requests
                    // made at start-up both use it.
                    circle = (String) data.get(0);
                    new Jsondata_MLAs().execute(circle, flag);
                } else {
                    showConnInfo("CONNECT THE NETWORK");
                }
            } else {
                ConnInfo("No Circles Available");
            }


        }
    }


    /**
     * Fetches the MLA constituencies for the user and circle (argument 0) and returns them with
     * "ALL" first; argument 1 is only printed.
     */
    public class Jsondata_MLAs extends AsyncTask<String, Void, ArrayList> {


        @Override
        protected ArrayList doInBackground(String... strings) {
            Intent in = getIntent();
            String username = in.getExtras().getString("username");
            System.out.println("username in custom :" + username);
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            // The circle goes into the path without encoding, unlike the user name.
            String url = " https://feeders.example:9004/feederdetails/Service1.svc/Rest/MLA/" + Uri.encode(username) + "/" + strings[0];
            System.out.println("++++++++++++++++" + url);
            HttpHandler hh = new HttpHandler();
            String JsonStr = hh.makeServiceCall(url);
            System.out.println("MMMMMMMMMMMMMMMMMMMMMMMMM:: " + JsonStr);
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>" + url);
            if (JsonStr == null)
                return null;
            // This local list is separate from the activity's MLAList field, which is only
            // replaced on the main thread in onPostExecute.
            ArrayList MLAList = new ArrayList();
            // "ALL" always sits at index 0, so the first item in the spinner and the first
            // automatic substation request both cover the whole circle.
            MLAList.add("ALL");
            System.out.println("???????????????????" + strings[1]);
            try {
                JSONArray jmlas = new JSONObject(JsonStr).getJSONArray("MLAs");
                System.out.println("No of elements: " + jmlas.length());
                if (jmlas.length() == 0)
                    return null;
                for (int i = 0; i < jmlas.length(); i++) {
                    String JMla = jmlas.getJSONObject(i).getString("MLA_CONST");
                    System.out.println("==================" + JMla);
                    // The service encodes spaces as '@'
                    if (JMla.contains("@")) {
                        JMla = JMla.replace("@", " ");
                    }
                    MLAList.add(JMla);
                }
                // Starts at 1 to keep the leading "ALL", and steps j back after each removal so
                // the item that shifts into that slot is checked too: ["ALL","X","ALL","ALL"]
                // becomes ["ALL","X"].
                for (int j = 1; j < MLAList.size(); j++) {
                    if (MLAList.get(j).toString().equals("ALL")) {
                        MLAList.remove(j--);
                    }

                }


            } catch (JSONException e) {
                // After a parse error, the list still holds "ALL" plus any names read so far, so
                // the spinner is filled rather than treated as empty.
                e.printStackTrace();
            }
            return MLAList;
        }


        protected void onPreExecute() {

            super.onPreExecute();
        }

        /**
         * A null result happens only when there is no response or the MLA array is empty; it shows
         * the "No Substation Available" message and then closes the activity.
         */
        protected void onPostExecute(ArrayList data) {

            super.onPostExecute(data);
            pd.dismiss();
            if (data != null) {
                // Swapping the field for the same list the adapter uses keeps the MLA spinner
                // listener's position lookups in step with what is shown.
                MLAList = data;
                ArrayAdapter aa = new ArrayAdapter(CustomRecyclerViewSubstations.this, android.R.layout.simple_spinner_dropdown_item, data);
                mla_spinner.setAdapter(aa);
                if (isOnline()) {
                    pd = ProgressDialog.show(CustomRecyclerViewSubstations.this, "User Data", "Loading Please Wait !!", true);
                    // This is always "ALL" here, because doInBackground puts it at index 0.
                    String mla = (String) data.get(0);
                    System.out.println("========================" + mla);
                    new Jsondata_Substations().execute(circle, mla);
                } else {
                    showConnInfo("CONNECT THE NETWORK");
                }
            } else {
                ConnInfo("No Substation Available");
            }


        }
    }

    /**
     * Fetches the substations for a circle (argument 0) and MLA (argument 1) and shows them in the
     * RecyclerView with search filtering.
     */
    public class Jsondata_Substations extends AsyncTask<String, Void, ArrayList> {
        ArrayList SubList;

        @Override
        protected ArrayList doInBackground(String... strings) {
            Intent in = getIntent();
            String username = in.getExtras().getString("username");
            System.out.println("username in custom :" + username);
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            // Turns spaces back into '@', matching the encoding that Jsondata_MLAs reverses; for
            // example, "A B" is sent as "A@B".
            if (strings[1].contains(" ")) {
                strings[1] = strings[1].replace(" ", "@");
            }
            // The circle and MLA segments are not run through Uri.encode.
            String url = "https://feeders.example:9004/feederdetails/Service1.svc/Rest/Substations/" + Uri.encode(username) + "/" + strings[0] + "/" + strings[1];
            System.out.println("++++++++++++++++" + url);
            HttpHandler hh = new HttpHandler();
            String JsonStr = hh.makeServiceCall(url);
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>" + url);
            if (JsonStr == null)
                return null;
            SubList = new ArrayList<>();
            try {
                JSONArray jsubstations = new JSONObject(JsonStr).getJSONArray("SubStations");
                System.out.println("No of elements: " + jsubstations.length());
                // An empty list from the service is reported the same way as a failed request.
                if (jsubstations.length() == 0)
                    return null;
                for (int i = 0; i < jsubstations.length(); i++) {
                    String JSubstation = jsubstations.getJSONObject(i).getString("SubStation");
                    SubList.add(JSubstation);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (SubList.isEmpty())
                    return null;
            }
            return SubList;
        }


        protected void onPreExecute() {

            super.onPreExecute();
        }

        protected void onPostExecute(ArrayList data) {

            super.onPostExecute(data);
            // Closes whichever progress dialog the last chained step opened.
            pd.dismiss();
            if (data != null) {
                setListData(data);
            } else {
                ConnInfo("No Substation Available");
            }


        }

        /**
         * Builds a fresh adapter on each load and rewires searchET, so filtering always acts on
         * the most recently loaded list.
         */
        public void setListData(ArrayList jsonList) {
            int length = jsonList.size();
            System.out.println("+++++++++++++++++++++++++++++++++++++++++length" + length);
            mSimpleRecyclerView = (RecyclerView) findViewById(R.id.simpleRecyclerView); // Assigning the RecyclerView Object to the xml View
            mSimpleRecyclerView.setHasFixedSize(true);
            // Letting the system know that the list objects are of fixed size
            mLayoutManager = new LinearLayoutManager(CustomRecyclerViewSubstations.this);
            mSimpleRecyclerView.setLayoutManager(mLayoutManager);
            mSimpleRecyclerViewAdapter = new SimpleRecyclerViewAdapter(CustomRecyclerViewSubstations.this, jsonList);
            // Getting the Custom Adapter Object
            mSimpleRecyclerView.setAdapter(mSimpleRecyclerViewAdapter);
            // Detaches the watcher from any earlier load; on the first call searchWatcher is still
            // null.
            searchET.removeTextChangedListener(searchWatcher);
            searchET.addTextChangedListener(searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Reads the field rather than a captured adapter, so the filter acts on
                    // whatever adapter is current when the text changes.
                    mSimpleRecyclerViewAdapter.filter(editable.toString());
                }
            });
        }
    }

    /**
     * Loads every substation for the user through GetSubStations with "ALL", without the circle or
     * MLA selection, and shows the result the same way as Jsondata_Substations.
     */
    public class Jsondata extends AsyncTask<Void, Void, ArrayList> {
        ListView mLV;
        Context context;
        ArrayList SubList;

        @Override
        protected ArrayList doInBackground(Void... voids) {
            Intent in = getIntent();
            String username = in.getExtras().getString("username");
            System.out.println("username in custom :" + username);
            String url = "https://feeders.example:9004/feederdetails/Service1.svc/Rest/GetSubStations/" + Uri.encode(username) + "/ALL";
            HttpHandler hh = new HttpHandler();
            String JsonStr = hh.makeServiceCall(url);
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>" + url);
            if (JsonStr == null)
                return null;
            SubList = new ArrayList<>();
            try {
                JSONArray jsubstations = new JSONObject(JsonStr).getJSONArray("SubStations");
                System.out.println("No of elements: " + jsubstations.length());
                if (jsubstations.length() == 0)
                    return null;
                for (int i = 0; i < jsubstations.length(); i++) {
                    String JSubstation = jsubstations.getJSONObject(i).getString("SubStation");
                    SubList.add(JSubstation);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (SubList.isEmpty())
                    return null;
            }
            return SubList;

        }

        protected void onPreExecute() {

            super.onPreExecute();
        }

        protected void onPostExecute(ArrayList data) {

            super.onPostExecute(data);
            // Dismisses the shared pd, so a progress dialog has to be showing before this task
            // starts.
            pd.dismiss();

            if (data != null) {
                setListData(data);
            } else {
                ConnInfo("No Substation Available");
            }

        }

        /**
         * Same steps as Jsondata_Substations.setListData: a new adapter, and searchET rewired to
         * filter it.
         */
        public void setListData(ArrayList jsonList) {
            int length = jsonList.size();
            System.out.println("+++++++++++++++++++++++++++++++++++++++++length" + length);
            mSimpleRecyclerView = (RecyclerView) findViewById(R.id.simpleRecyclerView); // Assigning the RecyclerView Object to the xml View
            mSimpleRecyclerView.setHasFixedSize(true);
            // Letting the system know that the list objects are of fixed size
            mLayoutManager = new LinearLayoutManager(CustomRecyclerViewSubstations.this);
            mSimpleRecyclerView.setLayoutManager(mLayoutManager);
            mSimpleRecyclerViewAdapter = new SimpleRecyclerViewAdapter(CustomRecyclerViewSubstations.this, jsonList);
            // Getting the Custom Adapter Object
            mSimpleRecyclerView.setAdapter(mSimpleRecyclerViewAdapter);

            searchET.removeTextChangedListener(searchWatcher);
            searchET.addTextChangedListener(searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    mSimpleRecyclerViewAdapter.filter(editable.toString());
                }
            });

        }

    }


    /**
     * A null active network means offline; a network that is still connecting counts as online.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Message-only dialog: OK just closes it and the activity stays open; it cannot be cancelled,
     * so the user must press OK.
     */
    public void showConnInfo(String toast) {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                CustomRecyclerViewSubstations.this,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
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
     * Same as showConnInfo, except that OK also finishes the activity; it is used after a
     * successful password change.
     */
    public void showConnInfoPwd(String toast) {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                CustomRecyclerViewSubstations.this,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        alert.setTitle("RESPONCE");
        alert.setCancelable(false);
        alert.setMessage(toast);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                finish();
            }
        });
        alert.show();

    }

    /**
     * OK finishes the activity, so any "no data" result at any step of the loading chain ends this
     * screen.
     */
    public void ConnInfo(String toast) {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                CustomRecyclerViewSubstations.this,AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        alert.setTitle("RESPONCE");
        alert.setCancelable(false);
        alert.setMessage(toast);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                finish();
            }
        });
        alert.show();

    }




    /**
     * Clearing the text fires the watcher, if one is attached, which resets the filter to the full
     * list.
     */
    @Override
    protected void onPause() {
        super.onPause();
        searchET.setText("");
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Every time the screen returns to the foreground, the "logout" flag is marked "false"
        // again.
        saveUserInfo("false");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes "state" from the "button_data" preferences, separate from the "data" and
        // "logoutState" files used elsewhere.
        SharedPreferences sp = getSharedPreferences("button_data", Context.MODE_PRIVATE);
        sp.edit()
                .remove("state")
                .commit();
    }

    /**
     * Writes the given string under "logout" in the "logoutState" preferences; commit saves it
     * before the caller goes on to finish the activity.
     */
    private void saveUserInfo(String state) {
        SharedPreferences sp = getSharedPreferences("logoutState", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("logout", state);
        editor.commit();
    }

}
