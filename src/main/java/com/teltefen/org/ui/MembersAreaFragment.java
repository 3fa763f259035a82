/*
 * Shows the members directory to authenticated users, and to everyone else a screen that walks
 * them through authentication. onCreateView picks the layout from flags saved in
 * UserDataPreferences. For authenticated users, showMembersView loads members from the local
 * database, or downloads them with GetMembers when the table is empty, and wires up the search and
 * refresh controls owned by MainActivity. AuthenticateUser sends the stored cell number to the
 * server; for known members it then opens an OTP dialog, and an SMS broadcast can fill that
 * dialog's field while the fragment is resumed. showList rebuilds the view after authentication
 * succeeds by detaching and reattaching the fragment.
 */
package com.teltefen.org.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltefen.org.BaseFragment;
import com.teltefen.org.R;
import com.teltefen.org.adapter.MemberslistAdapter;
import com.teltefen.org.db.MembersDbAdapter;
import com.teltefen.org.model.MemberListItem;
import com.teltefen.org.util.AppConstant;
import com.teltefen.org.util.CheckOtp;
import com.teltefen.org.util.JSONParser;
import com.teltefen.org.util.UserDataPreferences;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MembersAreaFragment extends BaseFragment implements View.OnClickListener,SearchView.OnCloseListener,SearchView.OnQueryTextListener {

    public static final String TAG = "E-Directory";
    public MemberslistAdapter adapter;
    public boolean isSearch = false;
    /**
     * Backing list handed to the adapter. getDataFromDb clears and refills it in place, so the
     * adapter keeps pointing at the same list object.
     */
    ArrayList<MemberListItem> memberListItem;
    ListView listView;
    MainActivity activity;
    SearchView searchView;
    ImageView imgEventRefersh;
    TextView txtNoDataFound;
    View view;
    AlertDialog.Builder alert;
    /**
     * Created only by showOtpDialog, so it stays null until that dialog has been shown at least
     * once; the SMS receiver writes into it.
     */
    EditText etOtp;

    private BroadcastReceiver smsReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, because the fragment reads its searchView, imgSearch
        // and imgEventRefersh fields and calls its setViewVisiblity method.
        this.activity = (MainActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the app-defined "SMSRECEIVED" action, which carries the OTP in its "code"
        // extra. The priority only affects ordered broadcasts.
        IntentFilter intentFilter = new IntentFilter("SMSRECEIVED");
        intentFilter.setPriority(1000);
        smsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                //Fetch the message.
                String code = intent.getStringExtra("code");
                Log.i("InchooTutorial", code);
                try {
                    // If the broadcast arrives before showOtpDialog has created etOtp, the call
                    // fails; the catch only logs it, so the receiver does not crash.
                    etOtp.setText(code);
                } catch (Exception e) {
                    Log.e("Edittext", e.toString());
                }
            }
        };

        //Register the receiver
        getActivity().registerReceiver(smsReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the OTP field can only be filled
        // automatically while the fragment is in the foreground.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        searchView = activity.searchView;
        imgEventRefersh = activity.imgEventRefersh;

        // Resets the shared refresh icon in case an earlier refresh left it disabled and spinning.
        imgEventRefersh.setEnabled(true);
        imgEventRefersh.clearAnimation();

        // Three unauthenticated states are handled. A known member only needs the OTP step, a
        // pending request hides the button, and anyone else is offered an authentication request.
        // Clicking the button starts AuthenticateUser.
        if (!UserDataPreferences.getIsAuth(getActivity())) {
            view = inflater.inflate(R.layout.member_unauthenticated, container, false);
            Button btnAuth = (Button) view.findViewById(R.id.btnAuth);
            btnAuth.setOnClickListener(this);
            activity.imgSearch.setVisibility(View.GONE);
            imgEventRefersh.setVisibility(View.GONE);

            TextView txtMemAreaText = (TextView) view.findViewById(R.id.txtMemAreaText);

            if (UserDataPreferences.getIsMember(getActivity())) {
                txtMemAreaText.setText("You are one step away from being authenticated to BOS app");
                btnAuth.setText("Get OTP Code");
            } else if (UserDataPreferences.getIsRequestedMember(getActivity())) {
                txtMemAreaText.setText("Your request is in process.");
                btnAuth.setVisibility(View.GONE);
            } else {
                txtMemAreaText.setText("You are not authenticated user.To Authenticate click below.");
                btnAuth.setText("Authenticate");
            }

        } else {
            view = inflater.inflate(R.layout.list_frag, container, false);
            showMembersView();
        }
        return view;
    }

    /**
     * Needs view to already be inflated from list_frag, because it looks up the list and the
     * empty-state text inside it.
     */
    private void showMembersView() {
        activity.imgSearch.setVisibility(View.VISIBLE);
        imgEventRefersh.setVisibility(View.VISIBLE);
        listView = (ListView) view.findViewById(R.id.list);
        memberListItem = new ArrayList<>();
        // The adapter receives the same memberListItem instance plus this fragment, so list
        // changes made here reach it through notifyDataSetChanged.
        adapter = new MemberslistAdapter(getActivity(), R.layout.executive_committee_list_row, memberListItem, this);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        txtNoDataFound.setText("No Members Found");
        listView.setAdapter(adapter);
        MembersDbAdapter adap = new MembersDbAdapter(getActivity());
        adap.open();
        // The database row count picks the data source. Any cached rows are shown at once; an
        // empty table triggers a first download that shows a progress dialog (GetMembers(false)).
        int i = adap.getCount();
        adap.close();
        if (i > 0) {
            getDataFromDb();
        } else if (i == 0) {
            // execute() uses AsyncTask's default serial executor, whereas the refresh button runs
            // GetMembers on THREAD_POOL_EXECUTOR.
            new GetMembers(false).execute();
        }
        imgEventRefersh.setOnClickListener(this);
        activity.imgSearch.setOnClickListener(this);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()

        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
    }

    /**
     * Reloads every cached member from the database into memberListItem, then mirrors the same
     * rows into the adapter's arrayList. The final visibility toggle shows the empty-state text
     * when no rows came back.
     */
    private void getDataFromDb() {
        MembersDbAdapter memberDbAdapter = new MembersDbAdapter(getActivity());
        memberDbAdapter.open();
        this.memberListItem.clear();
        this.memberListItem.addAll(memberDbAdapter.getMemberList());
        memberDbAdapter.close();
        adapter.notifyDataSetChanged();
        try {
            // The try means that a failure while copying into adapter.arrayList does not stop the
            // visibility update below.
            adapter.arrayList.clear();
            adapter.arrayList.addAll(this.memberListItem);
        } catch (Exception e) {
            e.toString();
        }

        if (memberListItem.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            txtNoDataFound.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            txtNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgEventRefersh:
                if (AppConstant.isNetworkAvailable(getActivity())) {
                    // Disabling the icon blocks overlapping refreshes. GetMembers.onPostExecute
                    // re-enables it and stops the rotation once the download finishes.
                    imgEventRefersh.setEnabled(false);
                    new GetMembers(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_anim);
                    imgEventRefersh.startAnimation(animation);
                } else {
                    AppConstant.showLongToast(getActivity(), getActivity().getResources().getString(R.string.no_internet));
                }
                break;
            case R.id.imgSearch:
                // Search opens as an overlay: MainActivity hides its own views through
                // setViewVisiblity(false), and onClose restores them.
                searchView.setVisibility(View.VISIBLE);
                isSearch = true;
                searchView.onActionViewExpanded();
                searchView.setIconifiedByDefault(true);
                searchView.requestFocus();
                activity.setViewVisiblity(false);
                break;
            case R.id.btnAuth:
                // Sends the authentication request, passing in whether the stored preferences
                // currently mark the user as a member.
                new AuthenticateUser(UserDataPreferences.getIsMember(getActivity())).execute();
                break;
        }
    }

    @Override
    public boolean onClose() {
        activity.setViewVisiblity(true);
        searchView.setVisibility(View.GONE);
        // Returning false lets the SearchView run its default close handling after the overlay has
        // been hidden.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Both submitting and every text change filter the adapter with the current query.
        // Returning false leaves the SearchView's default handling in place.
        adapter.filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.filter(newText);
        return false;
    }

    /**
     * Switches between the list and the empty-state text. Both views exist only after
     * showMembersView has run.
     */
    public void showNoDataFound(boolean noDataFound) {
        if (noDataFound) {
            txtNoDataFound.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            txtNoDataFound.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the stored cell number with association 1 to the server's authentication-request
     * endpoint, behind a progress dialog that cannot be cancelled. A JSON, I/O, null or
     * missing-resource failure sets isServerError, and onPostExecute then shows a generic
     * connection error instead of the server's reply.
     */
    public class AuthenticateUser extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        boolean isServerError;
        String message;
        boolean is_Member;
        private boolean flag = false;

        public AuthenticateUser(boolean b) {
            is_Member = b;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
            dialog.setMessage("Authenticating please wait...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jParser = new JSONParser(getActivity());
            try {
                String json = jParser.sendPostReq("http://api.example:1345/lookup-user/authentication-request",
                        new JSONStringer().object()
                                .key("cell").value(UserDataPreferences.getCellNo(getActivity()))
                                .key("association").value(1)
                                .endObject().toString());


                JSONObject jObj = new JSONObject(json);
                // Missing keys fall back to false and an empty message instead of throwing, so a
                // reply of {} counts as a refusal with a blank message.
                flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
                message = jObj.has("message") ? jObj.getString("message") : "";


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
                    // A true flag means the server accepted the request. Members then move on to
                    // OTP entry, while non-members are told the outcome through the server's
                    // message.
                    if (flag) {

                        if (UserDataPreferences.getIsMember(getActivity()))
                            showOtpDialog();
                        else {
                            // Saving the pending state makes onCreateView show the "in process"
                            // text, without a button, the next time the view is built.
                            UserDataPreferences.saveIsRequestedMember(getActivity(), true);
                            AppConstant.singleButtonAlertDialog(getActivity(), "Authentication Message", message);
                        }
                    } else {
                        AppConstant.singleButtonAlertDialog(getActivity(), "Authentication Message", message);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                AppConstant.singleButtonAlertDialog(getActivity(), "Error", "Unable to connect Server.\nPlease try after some time.");
            }
        }
    }

    /**
     * Builds the OTP entry dialog in code. OK hands the typed code, the stored cell number and
     * this fragment to CheckOtp, and Cancel simply closes the dialog.
     */
    private void showOtpDialog() {

        Toast.makeText(getActivity(), "You will shortly recevie an OTP code through sms.", Toast.LENGTH_LONG).show();
        alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Enter OTP code received on mobile no. " + UserDataPreferences.getCellNo(getActivity()));
        // The dialog cannot be dismissed by tapping outside or pressing back; only its two buttons
        // close it.
        alert.setCancelable(false);
        etOtp = new EditText(getActivity());
        etOtp.setHint("otp");
        etOtp.setSingleLine(true);
        // setMaxEms caps the field's width at about six characters. It does not limit how many
        // characters can be typed.
        etOtp.setMaxEms(6);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10, 10, 10, 10);
        layout.addView(etOtp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 20, 0);
        etOtp.setLayoutParams(params);

        alert.setView(layout);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AppConstant.hideKeyboard(getActivity(), etOtp);
                new CheckOtp(getActivity(), MembersAreaFragment.this,
                        etOtp.getText().toString(),
                        UserDataPreferences.getCellNo(getActivity())).execute();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetMembers extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog;
        /**
         * Parsed rows collect here on the background thread. They are written to the database only
         * when the reply's flag is true.
         */
        ArrayList<MemberListItem> Item = new ArrayList<>();
        boolean flag;
        boolean isRefreshing = false;
        String message;


        public GetMembers(boolean isRefreshing) {
            this.isRefreshing = isRefreshing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
            // On a refresh the spinning icon stands in for progress, so the dialog is created but
            // never shown; the isShowing check in onPostExecute then skips the dismiss.
            if (!isRefreshing) {
                dialog.setMessage("Please wait it will take some time...");
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                dialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser parser = new JSONParser(getActivity());
            try {

                String json = parser.sendGetReq("http://api.example:1345/lookup-authenticated-user/list/1");
                JSONObject jObj = new JSONObject(json);
                // flag and message are read before "data". If "data" is missing, getJSONArray
                // throws and the loop is skipped, leaving Item empty while flag and message keep
                // their parsed values.
                flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
                message = jObj.has("message") ? jObj.getString("message") : "";
                JSONArray jArray = jObj.getJSONArray("data");
                Log.d("Array==>", "" + jArray.length());
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject dataObj = jArray.getJSONObject(i);
                    // Every missing field becomes an empty string. For example, a row holding only
                    // "name" produces a name followed by five blank values.
                    Item.add(new MemberListItem(
                            (dataObj.has("name") ? dataObj.getString("name") : ""),
                            (dataObj.has("cell") ? dataObj.getString("cell") : ""),
                            (dataObj.has("cell2") ? dataObj.getString("cell2") : ""),
                            (dataObj.has("email") ? dataObj.getString("email") : ""),
                            (dataObj.has("education") ? dataObj.getString("education") : ""),
                            (dataObj.has("image") ? dataObj.getString("image") : "")));
                }
                Log.d("Array==>", "" + Item.size());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (isRefreshing) {
                    imgEventRefersh.setEnabled(true);
                    imgEventRefersh.clearAnimation();
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // On success the download is inserted into the database and the screen is reloaded
                // from there, so it shows the database contents rather than Item directly.
                // Otherwise message decides the alert: it is null only when the request failed
                // before message was read, and an absent key gives an empty string. In both cases
                // the current list stays on screen.
                if (flag) {
                    MembersDbAdapter db = new MembersDbAdapter(getActivity());
                    db.insertMemberList(Item);
                    getDataFromDb();
                    if (isRefreshing) {
                        AppConstant.showLongToast(getActivity(), "List is refereshed.");
                    }
                } else if (message != null) {
                    AppConstant.singleButtonAlertDialog(getActivity(), "Message", message);
                    if (memberListItem.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        txtNoDataFound.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        txtNoDataFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    AppConstant.singleButtonAlertDialog(getActivity(), "Error", "Unable to connect Server.\nPlease try after some time.");
                    if (memberListItem.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        txtNoDataFound.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        txtNoDataFound.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showList() {
        if (UserDataPreferences.getIsAuth(getActivity())) {
            // Detaching and reattaching tears down and recreates the view, so onCreateView runs
            // again and now takes the authenticated branch. Nothing happens while the preference
            // still says unauthenticated.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }
}
