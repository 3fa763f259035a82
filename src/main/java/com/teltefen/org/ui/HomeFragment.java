/*
 * Shows the event list, loading it from the local event database or, when that is empty, from the
 * server. On view creation it reads the row count from EventDbAdapter. A count above zero starts
 * setListFromDb. A count of zero starts GetEvents with a blocking progress dialog. GetEvents posts
 * the user's cell number, parses each returned event into a HomeListItems and writes the batch to
 * the database on the main thread, then starts setListFromDb, so the rows shown come from the
 * database rather than straight from the response. setListFromDb refills the static homeListItem
 * in place, notifies the static adapter and scrolls to the row index from getPastCount. The
 * refresh icon belongs to MainActivity; this fragment sets its click listener and spins it during
 * a manual refresh.
 */
package com.teltefen.org.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltefen.org.BaseFragment;
import com.teltefen.org.R;
import com.teltefen.org.adapter.EventFilterPopUpListAdapter;
import com.teltefen.org.adapter.HomeListAdapter;
import com.teltefen.org.db.EventDbAdapter;
import com.teltefen.org.model.EventFilter;
import com.teltefen.org.model.HomeListItems;
import com.teltefen.org.util.AppConstant;
import com.teltefen.org.util.JSONParser;
import com.teltefen.org.util.UserDataPreferences;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    ListView listView;
    /**
     * Declared but not assigned in this class; filter views and eventFilterList are likewise
     * unused here.
     */
    ImageView imgFilterHost, imgFilterCity, imgFilterTags;
    TextView txtFilterHost, txtFilterCity, txtFilterTag, txtNoDataFound;
    ArrayList<EventFilter> eventFilterList;
    EventFilterPopUpListAdapter filterAdapter;
    public static final String TAG = "Events";
    /**
     * Backing list of the adapter; setListFromDb clears and refills this same instance rather than
     * reassigning it, so the adapter built over it in onCreateView keeps seeing the new rows.
     */
    public static ArrayList<HomeListItems> homeListItem;
    public static HomeListAdapter adapter;
    ArrayList<String> attendingEventList;
    ImageView imgEventRefersh;
    /**
     * When true, a back press reloads the full list from the database instead of leaving the
     * screen; this class only ever resets it to false.
     */
    boolean isFiltering = false;
    /**
     * Set in onAttach; onCreateView reads the shared refresh icon from it, so it must be non-null
     * before the view is created.
     */
    private MainActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means the fragment only works attached to MainActivity; any other host throws
        // ClassCastException here.
        this.activity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_frag, container, false);
        // A new list for each created view; the adapter at the next steps is built over this
        // instance, so later static reads reach the current one.
        homeListItem = new ArrayList<>();
        imgEventRefersh = activity.imgEventRefersh;
        // Stops any rotation left running on the shared icon by an earlier refresh.
        imgEventRefersh.clearAnimation();
        imgEventRefersh.setOnClickListener(this);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new HomeListAdapter(getActivity(), R.layout.home_list_row, homeListItem);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent i = new Intent(getActivity(),
                        EventDetailActivity.class);
                // The click position indexes homeListItem directly, which matches the rows because
                // the adapter is backed by that same list.
                i.putExtra("eventId", homeListItem.get(position).getEventId());
                i.putExtra("position", position);
                // this is the intent call to pass the events id to the
                // detailed event activity
                startActivity(i);
            }
        });
        // Opens the database only long enough to count rows, closing it before any task starts.
        EventDbAdapter adap = new EventDbAdapter(getActivity());
        adap.open();
        int i = adap.getCount();
        adap.close();
        // With rows stored, the screen shows them without a network call; a negative count would
        // start neither task.
        if (i > 0) {
            new setListFromDb().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (i == 0) {
            // An empty database triggers a server fetch with the progress dialog shown
            // (showProgress true).
            new GetEvents(getActivity(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting on ACTION_UP only means one back press acts once, not on both down and
                // up.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the back press so the activity does not close the
                    // screen; returning false lets normal back handling run.
                    if (isFiltering) {
                        new setListFromDb().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        isFiltering = false;
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Toggles between the empty-state text and the list by the current size of homeListItem;
     * called when the server reports no events.
     */
    public void setNoDataLayout() {
        if (homeListItem.size() > 0) {
            txtNoDataFound.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            txtNoDataFound.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgEventRefersh:
                // Without a network the refresh is refused with a toast and the icon stays
                // enabled.
                if (AppConstant.isNetworkAvailable(getActivity())) {
                    // Disabled so a second tap cannot start an overlapping fetch; onPostExecute
                    // re-enables it when showProgress is false.
                    imgEventRefersh.setEnabled(false);
                    new GetEvents(getActivity(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_anim);
                    imgEventRefersh.startAnimation(anim);
                } else {
                    AppConstant.showLongToast(getActivity(), getActivity().getResources().getString(R.string.no_internet));
                }
                break;
        }
    }

    /*This class fetches the event list from the server and stores it in the db.*/
    private class GetEvents extends AsyncTask<Void, Void, Void> {
        /**
         * Per-event parse fields, reassigned on each loop pass; all events share these fields, so
         * only the HomeListItems built from them survives an iteration.
         */
        String id;
        String name;
        String organizer;
        long created_date;
        String convenor;
        String convenor_no;
        String co_convenor;
        String co_convenor_no;
        String course_fees;
        String faculty;
        String createdBy;
        long registration_last_date, end_date;
        String eventStatus;
        String link, identifiers;
        String image;
        String registerLink;
        String short_Desc;
        String long_Desc;
        String location;
        Double lat = 0.0d;
        Double lng = 0.0d;
        ProgressDialog dialog;
        boolean showProgress;
        ArrayList<HomeListItems> Item;
        long start_date;
        boolean isServiceError = false;
        String speakers, maximum_delegates, pre_requisites;
        String tags;
        int isAttending = 0;
        boolean flag = false;

        /**
         * showProgress true means the first load with a modal dialog; false means a manual refresh
         * shown by the spinning icon instead.
         */
        public GetEvents(Context context, boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created even when not shown, so onPostExecute can call isShowing
            // without a null check.
            dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
            if (showProgress) {
                dialog.setMessage("As application is loading data from server it may take some time...");
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.show();
            }
            // Collects the parsed events; it is written to the database only if parsing finished
            // without error.
            Item = new ArrayList<>();

        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jParser = new JSONParser(getActivity());
            try {
                // Sends a JSON body such as {"association":1,"cell":"<stored cell number>"}, with
                // the association as a long.
                String events = jParser.sendPostReq("http://events-api.example:1345/events-by-users", new JSONStringer().object()
                        .key("association")
                        .value(1l)
                        .key("cell")
                        .value(UserDataPreferences.getCellNo(getActivity()))
                        .endObject().toString());
                JSONObject obj = new JSONObject(events);
                // A missing flag key counts as false; then nothing is parsed and onPostExecute
                // shows "No events found".
                flag = (obj.has("flag")) ? obj
                        .getBoolean("flag") : false;

                if (flag) {
                    JSONArray eventArray = obj.getJSONArray("data");
                    for (int i = 0; i < eventArray.length(); i++) {
                        JSONObject x = eventArray.getJSONObject(i);
                        // Dates are reset on each pass because each one is assigned only when its
                        // key exists; without this an event lacking "end_date" would keep the
                        // previous event's end date. The string fields need no reset since every
                        // one is assigned on both branches.
                        created_date = end_date = registration_last_date = start_date = 0;
                        id = (x.has("id")) ? x.getString("id") : "";
                        name = (x.has("name")) ? x.getString("name") : "";
                        organizer = (x.has("organizer")) ? x.getString("organizer") : "";
                        // A present but empty date string stores 0; any other value is converted
                        // by AppConstant.getTimeStamp.
                        if (x.has("createdAt")) {
                            if (x.getString("createdAt").equals("")) {
                                created_date = 0;
                            } else {
                                created_date = AppConstant
                                        .getTimeStamp(x
                                                .getString("createdAt"));
                            }
                        }
                        convenor = (x.has("convenor")) ? x.getString("convenor") : "";
                        convenor_no = (x.has("convenor_no")) ? x.getString("convenor_no") : "";
                        co_convenor = (x.has("co_convenor")) ? x.getString("co_convenor") : "";
                        co_convenor_no = (x.has("co_convenor_no")) ? x.getString("co_convenor_no") : "";
                        course_fees = (x.has("course_fees")) ? x.getString("course_fees") : "";
                        createdBy = (x.has("created_by")) ? x.getString("created_by") : "";
                        if (x.has("end_date")) {
                            if (x.getString("end_date").equals("")) {
                                end_date = 0l;
                            } else {
                                end_date = AppConstant.getTimeStamp(x
                                        .getString("end_date"));
                            }
                        }
                        eventStatus = (x.has("event_status")) ? x.getString("event_status") : "";
                        faculty = (x.has("faculty")) ? x.getString("faculty") : "";
                        // Stored as 1 or 0. A non-boolean value makes getBoolean throw, which ends
                        // the whole loop in the catch below.
                        boolean willAttend = (x.has("is_attain")) ? x.getBoolean("is_attain") : false;
                        if (willAttend) {
                            isAttending = 1;
                        } else {
                            isAttending = 0;
                        }
                        location = (x.has("location")) ? x.getString("location") : "";
                        // optDouble falls back to 0 when the key is missing or not a number, so
                        // coordinates never fail the parse.
                        lat = x.optDouble("lat", 0);
                        lng = x.optDouble("lng", 0);
                        long_Desc = (x.has("long_desc")) ? x.getString("long_desc") : "";
                        maximum_delegates = (x.has("maximum_delegates")) ? x.getString("maximum_delegates") : "";
                        pre_requisites = (x.has("pre_requisites")) ? x.getString("pre_requisites") : "";
                        registerLink = (x.has("register_link")) ? x.getString("register_link") : "";
                        link = (x.has("link")) ? x.getString("link") : "";
                        if (x.has("registration_last_date")) {
                            if (x.getString("registration_last_date")
                                    .equals("")) {
                                registration_last_date = 0;
                            } else {
                                registration_last_date = AppConstant
                                        .getTimeStamp(x
                                                .getString("registration_last_date"));
                            }
                        }
                        short_Desc = (x.has("short_desc")) ? x
                                .getString("short_desc") : "";
                        speakers = (x.has("speakers")) ? x.getString("speakers") : "";
                        if (x.has("start_date")) {
                            if (x.getString("start_date").equals("")) {
                                start_date = 0;
                            } else {
                                start_date = AppConstant.getTimeStamp(x
                                        .getString("start_date"));
                            }
                        }
                        course_fees = (x.has("course_fees") ? x.getString("course_fees") : "");
                        // Tags and identifiers are kept as JSON text; a missing key gives the
                        // string "[]", and two tags give for example ["a","b"].
                        JSONArray tagArray = (x.has("tags")) ? x.getJSONArray("tags") : new JSONArray();
                        tags = tagArray.toString();
                        JSONArray identifierArray = (x.has("identifiers")) ? x.getJSONArray("identifiers") : new JSONArray();
                        identifiers = identifierArray.toString();
                        // Arguments are positional and must follow the HomeListItems constructor
                        // order exactly; swapping two String or long fields would compile but
                        // store wrong values.
                        Item.add(new HomeListItems(
                                id,
                                name,
                                organizer,
                                created_date,
                                start_date,
                                end_date,
                                location,
                                lat,
                                lng,
                                registration_last_date,
                                short_Desc,
                                long_Desc,
                                registerLink,
                                eventStatus,
                                image,
                                createdBy,
                                convenor,
                                convenor_no,
                                co_convenor,
                                co_convenor_no,
                                speakers,
                                maximum_delegates,
                                course_fees,
                                faculty,
                                pre_requisites,
                                identifiers,
                                tags,
                                isAttending,
                                link));
                    }
                }

            } catch (JSONException | Resources.NotFoundException | IOException | NullPointerException e) {
                // Any of these failures, even on the last event, marks a service error, and
                // onPostExecute then discards every event already parsed.
                e.printStackTrace();
                isServiceError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed before the activity check, so the dialog closes even when the results are
            // then thrown away.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Only a manual refresh disabled and spun the icon, so only that path restores it.
            if (!showProgress) {
                imgEventRefersh.setEnabled(true);
                imgEventRefersh.clearAnimation();
            }
            // A detached fragment has no context for the database or dialogs, so the results are
            // dropped and nothing is stored.
            if (getActivity() == null) {
                return;
            }
            if (!isServiceError) {
                if (flag) {
                    EventDbAdapter db = new EventDbAdapter(getActivity());
                    try {
                        // Runs on the main thread; a failed insert is only logged, and the reload
                        // below then shows whatever the database already holds.
                        db.insertEventList(Item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Reloads from the database instead of showing Item directly, so the list
                        // reflects the stored rows and their order.
                        new setListFromDb().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!showProgress) {
                        AppConstant.showLongToast(getActivity(), "Event list is refereshed.");
                    }
                } else {
                    // homeListItem is left as it was, so after a first load it is still empty and
                    // setNoDataLayout shows the empty-state text.
                    AppConstant.singleButtonAlertDialog(getActivity(), "Error", "No events found");
                    setNoDataLayout();
                }
            } else {
                // Reached for network, parse and null failures alike, all reported with the same
                // message.
                AppConstant.singleButtonAlertDialog(getActivity(), "Error", "Unable to connect server");
            }

        }
    }

    /*This class for setting event list from db.*/
    private class setListFromDb extends AsyncTask<Void, Void, Void> {
        EventDbAdapter evntAdapter;
        ArrayList<HomeListItems> events;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened on the main thread and left open through the background query; onPostExecute
            // closes it after reading the scroll index.
            evntAdapter = new EventDbAdapter(getActivity());
            evntAdapter.open();
        }

        @Override
        protected Void doInBackground(Void... params) {
            events = evntAdapter.getEventList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Read before close, since the adapter cannot be queried afterwards; the count is used
            // as the row to scroll to.
            int index = evntAdapter.getPastCount();
            evntAdapter.close();
            // Refilling the same list instance keeps the adapter's reference valid; assigning a
            // new list would leave the adapter showing the old data.
            homeListItem.clear();
            homeListItem.addAll(events);
            try {
                // An IllegalStateException from the notify is only logged, so the scroll and
                // visibility steps still run.
                adapter.notifyDataSetChanged();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Puts row number index at the top with no pixel offset; for example a count of 3
            // shows the fourth row first.
            listView.setSelectionFromTop(index, 0);
            // The same visibility switch as setNoDataLayout, applied after the list is refilled.
            if (homeListItem.size() > 0) {
                txtNoDataFound.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                txtNoDataFound.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }
}
