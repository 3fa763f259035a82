/*
 * Checks an OTP against the backend off the main thread, while a progress dialog that can't be
 * cancelled blocks the screen. doInBackground posts the cell, the OTP and an association id of 1
 * as JSON. It stores the answer's flag and message, or marks a server error, in fields that
 * onPostExecute then reads on the main thread. A true flag saves the user as both member and
 * authenticated and tells the fragment to show its list; otherwise an alert shows the reason.
 */
package com.teltefen.org.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.teltefen.org.ui.MembersAreaFragment;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Sends the OTP that a member typed or received; on success the member is authenticated and the
 * members list opens.
 */
public class CheckOtp extends AsyncTask<Void, Void, Void> {

    Context context;
    MembersAreaFragment fragment;
    String otp, cell, message;
    boolean flag = false, isServerError = false;
    ProgressDialog dialog;

    public CheckOtp(Context context, MembersAreaFragment fragment, String otp, String cell) {
        this.context = context;
        this.fragment = fragment;
        this.otp = otp;
        this.cell = cell;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage("Verifying please wait...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String json = new JSONParser(context).sendPostReq("http://api.example:1345/lookup-user/verify-otp",
                    new JSONStringer().object()
                            .key("cell").value(cell)
                            .key("otp").value(otp)
                            .key("association").value(1)
                            .endObject().toString());
            JSONObject jObj = new JSONObject(json);
            // An answer without flag counts as a refusal, and one without message shows an empty
            // alert.
            flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
            message = jObj.has("message") ? jObj.getString("message") : "";
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            // Covers both an unreachable server and a body that isn't JSON.
            isServerError = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The progress dialog is dismissed before any alert appears, so the two don't stack.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (isServerError) {
            AppConstant.singleButtonAlertDialog(context, "Error", "Unable to connect server.");
        } else if (flag) {
            UserDataPreferences.saveMemberState(context, true, true);
            fragment.showList();
        } else {
            AppConstant.singleButtonAlertDialog(context, "Error", message);
        }
    }
}
