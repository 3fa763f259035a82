/*
 * Collects a user's details for the number passed in the "cell" extra and posts them to the
 * backend as JSON. onClick checks the network, then the name, then the password only when its
 * field is shown, and starts SaveUser. SaveUser reads the form and shows a blocking dialog on the
 * UI thread, then posts in the background. On success it saves the returned profile and member
 * state to UserDataPreferences. Back on the UI thread it shows an error or calls onUserSaved.
 * getServiceUrl and onUserSaved are the steps a subclass can replace.
 */
package com.teltefen.org.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.teltefen.org.R;
import com.teltefen.org.util.AppConstant;
import com.teltefen.org.util.JSONParser;
import com.teltefen.org.util.UserDataPreferences;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Registers the number that the login did not know, with the details that the app keeps of a user.
 * UpdateProfileActivity sends the same form to change them.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    EditText etName, etPassword, etCell2, etEducation, etEmail;
    String cell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppConstant.setAloneToolBarColor(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_register);
        etName = (EditText) findViewById(R.id.etRegName);
        etPassword = (EditText) findViewById(R.id.etRegPassword);
        etCell2 = (EditText) findViewById(R.id.etRegCell2);
        etEducation = (EditText) findViewById(R.id.etRegEducation);
        etEmail = (EditText) findViewById(R.id.etRegEmail);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        cell = getIntent().getStringExtra("cell");
    }

    @Override
    public void onClick(View v) {
        // The network is checked first, so an offline user sees that error even with an empty
        // name.
        if (!AppConstant.isNetworkAvailable(this)) {
            AppConstant.singleButtonAlertDialog(this, "Network Error!!!", "Please check your Internet Connection");
        } else if (etName.length() == 0) {
            AppConstant.singleButtonAlertDialog(this, "Error!!!", "Please enter your name");
        } else if (etPassword.getVisibility() == View.VISIBLE && etPassword.length() == 0) {
            AppConstant.singleButtonAlertDialog(this, "Error!!!", "Please enter password");
        } else {
            new SaveUser().execute();
        }
    }

    protected String getServiceUrl() {
        return "http://api.example:1345/auth/register";
    }

    /**
     * The user is saved: on to the home screen, as after a login.
     */
    protected void onUserSaved() {
        Intent homeActivity = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task, and finish
        // removes this one, so back does not return to the form.
        homeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeActivity);
        finish();
    }

    private class SaveUser extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        /**
         * flag is true only when the reply says so. isServerError marks a failed request or an
         * unreadable reply, and onPostExecute checks it before flag.
         */
        boolean flag = false, isServerError = false;
        String message, body;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Built here, on the UI thread, because it reads the EditTexts. association is
                // always 1.
                body = new JSONStringer().object()
                        .key("cell").value(cell)
                        .key("name").value(etName.getText().toString())
                        .key("password").value(etPassword.getText().toString())
                        .key("cell2").value(etCell2.getText().toString())
                        .key("education").value(etEducation.getText().toString())
                        .key("email").value(etEmail.getText().toString())
                        .key("association").value(1)
                        .endObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dialog = new ProgressDialog(RegisterActivity.this, ProgressDialog.THEME_HOLO_DARK);
            dialog.setMessage("Please wait...");
            dialog.setIndeterminate(true);
            // Not cancelable, so the user waits for the reply.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject jObj = new JSONObject(new JSONParser(getApplicationContext()).sendPostReq(getServiceUrl(), body));
                // A reply without "flag" counts as false and shows message, which is empty when
                // the reply has none.
                flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
                message = jObj.has("message") ? jObj.getString("message") : "";
                if (flag) {
                    // A true flag without a "data" object throws here, and the outcome is the
                    // server error dialog.
                    JSONObject data = jObj.getJSONObject("data");
                    // optString and optBoolean give empty text or false for missing keys, so
                    // partial data is saved as it is.
                    UserDataPreferences.saveCellNoANdID(RegisterActivity.this, cell, data.optString("name"),
                            data.optString("cell2"), data.optString("education"), data.optString("email"),
                            data.optString("image"));
                    UserDataPreferences.saveMemberState(RegisterActivity.this, data.optBoolean("is_member"),
                            data.optBoolean("is_authenticated"));
                }
            } catch (JSONException | IOException e) {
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
            if (isServerError) {
                AppConstant.singleButtonAlertDialog(RegisterActivity.this, "Error", "Unable to connect server.");
            } else if (flag) {
                onUserSaved();
            } else {
                AppConstant.singleButtonAlertDialog(RegisterActivity.this, "Error", message);
            }
        }
    }
}
