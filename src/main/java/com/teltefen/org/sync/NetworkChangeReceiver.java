/*
 * On a connectivity broadcast that reports Wi-Fi or mobile data, a background task runs through
 * three steps. It reads the attendance choices not yet synced from the local event database and
 * posts them to the server as one JSON body. If the reply carries a true "flag", it marks those
 * event ids as synced. A static AppConstant flag is set right after the task starts, so later
 * broadcasts start no new task while that flag stays true.
 */
package com.teltefen.org.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.teltefen.org.db.EventDbAdapter;
import com.teltefen.org.util.AppConstant;
import com.teltefen.org.util.JSONParser;
import com.teltefen.org.util.UserDataPreferences;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The two branches below do the same work, and any other status string starts nothing.
        String status = NetworkUtil.getConnectivityStatusString(context);

        if (status.equals("Wifi")) {
            // The flag is set on the main thread as soon as the task is queued, not when it
            // finishes, so a burst of broadcasts starts only one task.
            if (!AppConstant.isWallNotificationCalled) {
                new RequestTask(context).execute();
                AppConstant.isWallNotificationCalled = true;
            }

        }else if(status.equals("Mobile data")){
            if(!AppConstant.isWallNotificationCalled){
                new RequestTask(context).execute();
                AppConstant.isWallNotificationCalled = true;
            }


        }
    }

    /**
     * Fields carry results from doInBackground to onPostExecute. events and willAttend are
     * parallel lists, where index i of one matches index i of the other.
     */
    private class RequestTask extends AsyncTask<Void, Void, Void> {


        Context context;
        JSONObject objMainList = new JSONObject();
        boolean flag = false;
        ArrayList<String> events;
        ArrayList<Boolean> willAttend;

        public RequestTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {


            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            EventDbAdapter eda = new EventDbAdapter(context);

            events = new ArrayList<String>();
            willAttend = new ArrayList<Boolean>();

            eda.open();
            // Column 0 is read as the event id and column 1 as an int, where 0 means false and any
            // other value means true. For example, a row ("e7", 2) gives willAttend true.
            Cursor c = eda.getUnSyncEvent();
            if(c.getCount()>0){
                c.moveToFirst();
                while (!c.isAfterLast()){
                    events.add(c.getString(0));
                    if(c.getInt(1) == 0)
                        willAttend.add(false);
                    else
                        willAttend.add(true);
                    c.moveToNext();
                }
            }
            c.close();
            eda.close();

            // The body takes the shape {"cell":..., "association":1, "events":[{"eventId":...,
            // "willAttend":...}]}.
            JSONObject objEvent;
            JSONArray jsonArrayEvents = new JSONArray();

            if (events.size() > 0) {
                try {

                    objMainList.put("cell", UserDataPreferences.getCellNo(context));
                    objMainList.put("association", 1);
                    for (int i = 0; i < events.size(); i++) {
                        objEvent = new JSONObject();
                        objEvent.put("eventId", events.get(i));
                        objEvent.put("willAttend", willAttend.get(i));

                        jsonArrayEvents.put(objEvent);

                    }
                    objMainList.put("events", jsonArrayEvents);

                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                }

            }

            // With no unsynced rows no request is sent, flag stays false and onPostExecute does
            // nothing.
            if (events.size() > 0) {
                JSONParser jsonParser = new JSONParser(context);
                try {
                    String strJson = jsonParser.sendPostReq("http://server.example:1345/attain-events-sync", objMainList.toString());

                    JSONObject jObj = new JSONObject(strJson);

                    // A reply without "flag", or any caught exception, leaves flag false, so the
                    // rows stay unsynced.
                    flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;

                } catch (NullPointerException npe) {
                    npe.printStackTrace();

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // Runs on the main thread and passes updateSyncedEvents the same id list that was
            // sent.
            if (flag) {
                if(events.size()>0) {
                    EventDbAdapter eda = new EventDbAdapter(context);
                    eda.updateSyncedEvents(events);
                }
            }
        }

    }
}
