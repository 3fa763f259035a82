/*
 * Drives the event screens through the running app and the Backend server: the first fetch and
 * later opens, a refresh, an empty list and an unreachable server, the detail screen, attendance
 * set offline, map directions and a filter row. withEvents logs in and waits for the three rows
 * that the other tests read by position, and openEvent clicks one row and returns the detail
 * activity it starts. Some tests change the server mid-run with Backend.clear or Backend.stop, so
 * their steps must stay in the order written.
 */
package com.teltefen.org;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.teltefen.org.adapter.EventFilterPopUpListAdapter;
import com.teltefen.org.db.EventDbAdapter;
import com.teltefen.org.model.EventFilter;
import com.teltefen.org.model.HomeListItems;
import com.teltefen.org.ui.EventDetailActivity;
import com.teltefen.org.ui.MainActivity;
import com.teltefen.org.ui.MobileNumberVerification;
import com.teltefen.org.util.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventsTest extends AppTest {

    /**
     * The cast assumes R.id.list is a ListView in the main activity's current layout.
     */
    static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.list);
    }

    /**
     * Polls until the list shows three rows, so callers can read rows by position; here position 1
     * is Winter Workshop.
     */
    static MainActivity withEvents() throws Exception {
        MainActivity main = login(ASHA, "asha123");
        waitFor(() -> list(main).getCount() == 3);
        return main;
    }

    static EventDetailActivity openEvent(MainActivity main, int position) {
        // A null view and id 0 still fire the list's item click listener with the position.
        list(main).performItemClick(null, position, 0);
        return next(main, EventDetailActivity.class);
    }

    @Test
    public void firstOpenFetchesTheEventsAndLaterOpensReadTheDatabase() throws Exception {
        MainActivity main = withEvents();
        assertEquals("Winter Workshop", ((HomeListItems) list(main).getItemAtPosition(1)).getName());
        // After the first open the fetched events are in the local database, and one of them
        // counts as past.
        EventDbAdapter db = new EventDbAdapter(main);
        db.open();
        assertEquals(1, db.getPastCount());
        HomeListItems kept = db.getEvent("ev3");
        // A delta of 0 demands an exact match: the stored ev3 has latitude 0.
        assertEquals(0, kept.getLat(), 0);
        db.close();
        db.insertEventList(new ArrayList<>(Collections.singletonList(kept)));

        // The second login goes through the login screen again; work is held while the next
        // MainActivity starts and is run before the list is compared with the stored rows.
        MobileNumberVerification start = typeLogin(ASHA, "asha123");
        waitFor(start::isFinishing);
        List<Runnable> tasks = holdTasks();
        MainActivity again = next(start, MainActivity.class);
        runHeld(tasks);
        assertListInStep(list(again));
        // The reopened list settles on a single row, Health Camp.
        waitFor(() -> list(again).getCount() == 1);
        assertEquals("Health Camp", ((HomeListItems) list(again).getItemAtPosition(0)).getName());
    }

    @Test
    public void refreshFetchesTheEventsAgain() throws Exception {
        MainActivity main = withEvents();
        main.findViewById(R.id.imgEventRefersh).performClick();
        waitFor(() -> "Event list is refereshed.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingTheEventsDuringARefreshKeepsTheAppRunning() throws Exception {
        MainActivity main = withEvents();
        // With the server's event list emptied, the refresh gets a failed reply.
        Backend.clear("events");
        List<Runnable> tasks = holdTasks();
        main.findViewById(R.id.imgEventRefersh).performClick();
        MainActivityTest.open(main, R.id.txtDrawerExecutive);
        // The refresh's held work runs only after the Committee screen is open, and idling the
        // looper then runs anything it posted, which must not change the screen.
        runHeld(tasks);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Committee", text(main, R.id.txtTitle));
    }

    @Test
    public void noEventsAndAServerDownAreTold() throws Exception {
        Backend.clear("events");
        MainActivity main = login(ASHA, "asha123");
        // The server's flag false reply for an empty list gives this dialog and shows the no-data
        // label.
        waitFor(() -> "No events found".equals(dialogMessage()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtNoDataFound).getVisibility());
        // With the server stopped the refresh can't connect, which gives a different dialog.
        Backend.stop();
        main.findViewById(R.id.imgEventRefersh).performClick();
        waitFor(() -> "Unable to connect server".equals(dialogMessage()));
    }

    @Test
    public void anEventOpensWithItsDetails() throws Exception {
        EventDetailActivity event = openEvent(withEvents(), 1);
        assertEquals("Winter Workshop", text(event, R.id.txtEventDetailName));
        assertEquals("City Hospital Auditorium", text(event, R.id.txtEventDetailLocation));
        // The detail texts carry their labels, so the convenor's name and number and the fees are
        // checked with them.
        assertEquals("Convenor: Ravi Shah 9123456780", text(event, R.id.txtEventDetailConvenor));
        assertEquals("Fees: 1200", text(event, R.id.txtEventDetailFees));
        assertEquals("Hands-on sessions on emergency care.", text(event, R.id.txtEventDetailLongDesc));
    }

    @Test
    public void attendanceSetOfflineIsSentWhenANetworkComesUp() throws Exception {
        MainActivity main = withEvents();
        EventDetailActivity event = openEvent(main, 1);
        // The box is ticked with no network, so the change stays unsynced; the first broadcast
        // still reports no network, and the second, after switching to Wi-Fi, lets it be sent.
        setNetwork(NO_NETWORK);
        ((CheckBox) event.findViewById(R.id.chkEventDetailAttend)).performClick();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        setNetwork(ConnectivityManager.TYPE_WIFI);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        EventDbAdapter db = new EventDbAdapter(main);
        db.open();
        waitFor(() -> {
            Cursor unsent = db.getUnSyncEvent();
            int count = unsent.getCount();
            unsent.close();
            return count == 0;
        });
        db.close();
        // Reads the events back from the server as Asha; is_attain on the second event shows the
        // server recorded the attendance.
        JSONArray events = new JSONObject(new JSONParser(main).sendPostReq("http://events-api.example:1345/events-by-users",
                new JSONObject().put("association", 1).put("cell", ASHA).toString())).getJSONArray("data");
        assertTrue(events.getJSONObject(1).getBoolean("is_attain"));
    }

    @Test
    public void directionsStartAtTheDevicePosition() throws Exception {
        EventDetailActivity event = openEvent(withEvents(), 1);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The device's last GPS fix, 23.1 and 72.6, becomes saddr; daddr is the event's own
        // position, 23.03 and 72.58.
        here.setLatitude(23.1);
        here.setLongitude(72.6);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        event.findViewById(R.id.txtEventDetailLocation).performClick();
        assertEquals("http://maps.google.com/maps?saddr=23.1,72.6&daddr=23.03,72.58",
                shadowOf(event).getNextStartedActivity().getDataString());
    }

    @Test
    public void filterRowsShowTheCityAndItsChoice() {
        ArrayList<EventFilter> cities = new ArrayList<>(Collections.singletonList(new EventFilter("Pune", true)));
        View row = new EventFilterPopUpListAdapter(app(), R.layout.filter_listview_row, cities).getView(0, null, null);
        assertEquals("Pune", ((TextView) row.findViewById(R.id.txtFilterListName)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.chkFilterList)).isChecked());
    }
}
