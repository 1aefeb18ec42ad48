/*
 * Login screen that checks that both fields are filled and the device is online, then sends the
 * user id and password to a REST service on a background task. If the reply contains "true", it
 * opens the substation list. Both fields are cleared after every tap on the button. When the
 * checkbox is ticked at a successful login, the credentials and a state flag go into the "data"
 * preferences, and onResume reads them back to refill the fields. Failures and the offline case
 * appear in a warning dialog that cannot be cancelled.
 */
package com.torrovan.jvvnl_fdrms_13;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class LoginPageJVVNL extends Activity {
    EditText userid, password;
    Button loginButton;
    CheckBox mCheckBox;
    /**
     * Holds the "state" preference read in onResume, which defaults to true when the key is
     * absent.
     */
    boolean mState;
    /**
     * Copies of the typed credentials for saveUserInfo, because the text fields are cleared right
     * after the request starts.
     */
    String username,userPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        userid = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.login);
        mCheckBox=(CheckBox)findViewById(R.id.login_check) ;
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty id or password stops here with a toast, and no network check or request
                // follows.
                if (userid.getText().toString().equals("") || password.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter Credentials ", Toast.LENGTH_LONG).show();
                } else{

                    boolean flag = isOnline();
                    if (flag) {
                        username=userid.getText().toString();
                        userPassword=password.getText().toString();

                        // The id goes first and the password second, and doInBackground reads them
                        // by those positions.
                        new GetContacts().execute(username,userPassword);

                    } else {
                        showConnInfo("CONNECT THE NETWORK");
                    }
                }
                // Runs on every branch, so the fields are cleared even when no request was sent.
                userid.setText("");
                password.setText("");
            }

        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        //--- read prefs here ---
        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
        mState = sp.getBoolean("state", true);
        System.out.println("state is:" + mState);
        // With no stored keys, the default true still applies and the fields get empty strings.
        // The checkbox is unchecked here, so credentials are saved again only if it is ticked
        // before the next successful login.
        if (mState) {
            userid.setText(""+sp.getString("uname", ""));
            password.setText(""+sp.getString("pass", ""));
            mCheckBox.setChecked(false);

        }
    }


    private class GetContacts extends AsyncTask<String, Void, String> {
        String userd="";
        /**
         * A new dialog comes with each task instance, and each click creates a new task.
         */
        ProgressDialog pd = new ProgressDialog(LoginPageJVVNL.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("Signing.........");
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... url) {
            // Uri.encode percent-encodes each credential, so slashes or spaces cannot split the
            // path segments.
            String urlc = "https://fdrms.example:9004/FeederDetails/Service1.svc/REST/UserData/"+ Uri.encode(url[0])+"/"+Uri.encode(url[1]);
            userd = url[0];
            HttpHandler hh = new HttpHandler();

            // Making a request to url and getting response
            String JsonStr = null;
            // Any exception leaves JsonStr null, and onPostExecute reports a null reply as invalid
            // credentials.
            try {
                JsonStr = hh.makeServiceCall(urlc);
            }catch (Exception e){
                e.printStackTrace();
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE" +JsonStr);
            }
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>" +JsonStr);
            return JsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            System.out.println(">>>>>@@@@@@@@@@@@@@@@@@@@@@@@@@" +result);
            if(result == null){
                showConnInfo("Invalid credentials");
            }else if(result.contains("true")){
                if (mCheckBox.isChecked()) {
                    saveUserInfo();
                }
                Intent passintent = new Intent(LoginPageJVVNL.this, CustomRecyclerViewSubstations.class);
                Bundle bun=new Bundle();
                // The next screen gets the user id captured in doInBackground under the "username"
                // key.
                bun.putString("username",userd);
                System.out.println("uuuuuuuuuuuuuuuuuuuuuuuuuuu "+userd);
                passintent.putExtras(bun);
                startActivity(passintent);
                userid.setText("");
                password.setText("");
            }else{
                showConnInfo("Invalid credentials");
            }

        }
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connecting network also counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Shows the given text in a modal warning whose one OK button only closes it.
     */
    public void showConnInfo(String toast) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(LoginPageJVVNL.this);
        alert.setTitle("Warning");
        alert.setMessage(toast);
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();

    }

    /**
     * Stores the last submitted credentials and sets "state" to true. commit writes synchronously
     * before returning.
     */
    private void saveUserInfo() {
        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("uname", username);
        editor.putString("pass", userPassword);
        editor.putBoolean("state", true);
        editor.commit();
    }
}
