/*
 * Logs a user in with a ten-digit mobile number and a password, then sends them to the right
 * screen. Tapping the floating button or pressing Go on the password field calls callWebService,
 * which checks connectivity and the input before starting VerifyMobile. When the reply's flag is
 * true, the task stores the returned profile and membership state in UserDataPreferences and opens
 * MainActivity. When the flag is false, it either reports a wrong password or hands the number to
 * RegisterActivity.
 */
package com.teltefen.org.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.teltefen.org.R;
import com.teltefen.org.util.AppConstant;
import com.teltefen.org.util.JSONParser;
import com.teltefen.org.util.UserDataPreferences;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MobileNumberVerification extends AppCompatActivity implements TextView.OnEditorActionListener {

    FloatingActionButton btnVerifyMobile;
    EditText etVerifyMobile, etPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        try {
            // A failure while styling the toolbar is only logged and does not stop the screen from
            // loading.
            AppConstant.setAloneToolBarColor(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnVerifyMobile = (FloatingActionButton) findViewById(R.id.fab);
        etVerifyMobile = (EditText) findViewById(R.id.etMobile);
        etPass = (EditText) findViewById(R.id.etPassword);
        etPass.setOnEditorActionListener(this);

        btnVerifyMobile.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                callWebService();
            }
        });
    }

    protected void callWebService() {
        if (AppConstant.isNetworkAvailable(this)) {
            // The number's length is checked before the password, so the number error is reported
            // first. For example, 9 digits with a password shows the number error, and 10 digits
            // with an empty password shows the password error.
            if (etVerifyMobile.length() == 10 && etPass.getText().length() > 0) {
                new VerifyMobile().execute();
            } else if (etVerifyMobile.length() != 10) {
                AppConstant.singleButtonAlertDialog(MobileNumberVerification.this, "Login Error!!!", "Invalid mobile number.\nNumber should be 10 digits only.");
            } else if (etPass.getText().length() == 0) {
                AppConstant.singleButtonAlertDialog(MobileNumberVerification.this, "Login Error!!!", "Please enter password");
            }

        } else {
            AppConstant.singleButtonAlertDialog(this, "Network Error!!!", "Please check your Internet Connection");
        }
    }

    /**
     * SINGLE_TOP with CLEAR_TOP reuses a MainActivity already in the task and clears the
     * activities above it. finish() then removes this login screen from the back stack.
     */
    public void startHomeActivity() {
        Intent homeActivity = new Intent(this, MainActivity.class);
        homeActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        homeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(homeActivity);
        finish();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the Go action submits the form. Any other action returns false, so the system
        // handles it as usual.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            callWebService();
            AppConstant.hideKeyboard(this, etPass);
            handled = true;
        }
        return handled;
    }

    /**
     * The cell and password are copied from the fields in onPreExecute on the UI thread.
     * doInBackground then works only with these copied strings and never touches the views.
     */
    private class VerifyMobile extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        private boolean flag = false, is_member = false, is_authenticated = false;

        String message, cell, pass;

        boolean isServerError = false;
        JSONObject dataObj;
        int code = 0;

        String name, image, education, cell2, email;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cell = etVerifyMobile.getText().toString();
            pass = etPass.getText().toString();
            dialog = new ProgressDialog(MobileNumberVerification.this, ProgressDialog.THEME_HOLO_DARK);
            dialog.setMessage("Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jParser = new JSONParser(getApplicationContext());
            try {
                // Sends the username (the mobile number), the password and is_device true to the
                // login endpoint as a JSON body.
                String json = jParser.sendPostReq("http://api.example:1345/auth/login",
                        new JSONStringer().object()
                                .key("username").value(cell)
                                .key("password").value(pass)
                                .key("is_device").value(true)
                                .endObject().toString());
                AppConstant.showLongToast(getApplicationContext(), json);

                JSONObject jObj = new JSONObject(json);
                flag = (jObj.has("flag") ? jObj.getBoolean("flag") : false);
                message = jObj.has("message") ? jObj.getString("message") : "";

                // The profile is read only on success. Missing keys become empty strings or false,
                // and both preference writes finish before onPostExecute navigates, so
                // MainActivity starts with the new state.
                if (flag) {
                    dataObj = jObj.getJSONObject("data");
                    name = (dataObj.has("name") ? dataObj.getString("name") : "");
                    image = (dataObj.has("image") ? dataObj.getString("image") : "");
                    education = (dataObj.has("education") ? dataObj.getString("education") : "");
                    cell2 = (dataObj.has("cell2") ? dataObj.getString("cell2") : "");
                    email = (dataObj.has("email") ? dataObj.getString("email") : "");
                    is_member = (dataObj.has("is_member") ? dataObj.getBoolean("is_member") : false);
                    is_authenticated = (dataObj.has("is_authenticated") ? dataObj.getBoolean("is_authenticated") : false);
                    // is_member and is_authenticated feed the flags that MembersAreaFragment later
                    // checks to choose between the directory and the authentication screens.
                    UserDataPreferences.saveMemberState(MobileNumberVerification.this, is_member, is_authenticated);
                    UserDataPreferences.saveCellNoANdID(MobileNumberVerification.this, cell, name, cell2, education, email, image);
                }


            } catch (JSONException e) {
                e.printStackTrace();
                isServerError = true;
            } catch (NullPointerException e) {
                e.printStackTrace();
                isServerError = true;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                isServerError = true;
            } catch (IOException e) {
                e.printStackTrace();
                isServerError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (!isServerError) {
                try {
                    if (flag) {
                        // user is registered
                        startHomeActivity();
                    } else if (!flag) {
                        // A failed login is classified by matching this exact server text. Any
                        // other failure message, including an empty one, is treated as an
                        // unregistered number and sent to registration.
                        if (message.contains("That password didn't match with the email you provided.")) {
                            AppConstant.singleButtonAlertDialog(MobileNumberVerification.this, "Error",
                                    "Password is incorrect.");
                        } else {
                            // user is not registered yet.Redirect to register page
                            Intent registerActivity = new Intent(MobileNumberVerification.this, RegisterActivity.class);
                            // The entered number travels to RegisterActivity as the "cell" extra,
                            // and finish() keeps the login screen out of the back stack.
                            registerActivity.putExtra("cell", etVerifyMobile.getText().toString());
                            startActivity(registerActivity);
                            finish();
                        }
                    } else {
                        AppConstant.singleButtonAlertDialog(MobileNumberVerification.this, "Error", "Something went wrong.\nPlease try again.");
                    }
                } catch (NullPointerException e) {
                    AppConstant.singleButtonAlertDialog(MobileNumberVerification.this, "Error", "Unable to connect Web Services.\nPlease try again.");
                }

            } else {
                AppConstant.singleButtonAlertDialog(MobileNumberVerification.this, "Error", "Unable to connect server.");
            }
        }
    }


}
