/*
 * Shows one stored event, looked up by the "eventId" extra, and lets the user open its link, get
 * directions and mark attendance. The database is open only for the lookup. Each tick of the
 * checkbox goes through setWillAttend, which opens and closes the database again and marks the row
 * unsent. The extra must name a stored event, because getEvent returns null otherwise and the
 * first getter call throws.
 */
package com.teltefen.org.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teltefen.org.Gpstracker.GPSTracker;
import com.teltefen.org.R;
import com.teltefen.org.db.EventDbAdapter;
import com.teltefen.org.model.HomeListItems;
import com.teltefen.org.util.AppConstant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One stored event: its details, the user's attendance (sent later by NetworkChangeReceiver) and
 * directions to its place.
 */
public class EventDetailActivity extends AppCompatActivity {

    HomeListItems event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure to color the toolbar is only logged, so the screen still loads.
        try {
            AppConstant.setToolBarColor(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.event_detail_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.eventDetailToolbar);
        setSupportActionBar(toolbar);
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Event");

        // Final so that the checkbox listener can use it after onCreate returns.
        final EventDbAdapter adapter = new EventDbAdapter(this);
        adapter.open();
        event = adapter.getEvent(getIntent().getStringExtra("eventId"));
        adapter.close();

        // One format serves both ends of the range, giving "start - end" in the device locale.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        setText(R.id.txtEventDetailName, event.getName());
        setText(R.id.txtEventDetailOrganizer, "Organizer: " + event.getOrganizer());
        setText(R.id.txtEventDetailDate, format.format(new Date(event.getStartDate())) + " - "
                + format.format(new Date(event.getEndDate())));
        setText(R.id.txtEventDetailLocation, event.getLocation());
        setText(R.id.txtEventDetailShortDesc, event.getShortDesc());
        setText(R.id.txtEventDetailLongDesc, event.getLongDesc());
        setText(R.id.txtEventDetailConvenor, "Convenor: " + event.getConvenor() + " " + event.getConvenorNo());
        setText(R.id.txtEventDetailCoConvenor, "Co-convenor: " + event.getCoConvenor() + " " + event.getCoConvenorNo());
        setText(R.id.txtEventDetailSpeakers, "Speakers: " + event.getSpeakers());
        setText(R.id.txtEventDetailFees, "Fees: " + event.getCourseFees());
        setText(R.id.txtEventDetailLink, event.getLink());

        findViewById(R.id.txtEventDetailLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstant.openUrl(EventDetailActivity.this, event.getLink());
            }
        });
        findViewById(R.id.txtEventDetailLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDirections();
            }
        });
        CheckBox chkAttend = (CheckBox) findViewById(R.id.chkEventDetailAttend);
        // Set before the listener is attached, so showing the stored value writes nothing.
        chkAttend.setChecked(event.getIsAttending() == 1);
        chkAttend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written at once, so quick toggles leave only the last value.
                adapter.setWillAttend(event.getEventId(), isChecked);
            }
        });
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * Directions to the event, from the device's position when GPSTracker has one.
     */
    private void showDirections() {
        GPSTracker gps = new GPSTracker(this);
        // When the latitude is anything but -101, the device position is added as saddr. Otherwise
        // the query carries only the destination.
        String from = gps.getCurrentLatitude() != -101
                ? "saddr=" + gps.getCurrentLatitude() + "," + gps.getCurrentLongitude() + "&" : "";
        // GPSTracker is stopped once both coordinates have been read.
        gps.stopUsingGPS();
        // With no position and an event at 12.5, 77.25, the query is daddr=12.5,77.25.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + from
                + "daddr=" + event.getLat() + "," + event.getLng())));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up simply finishes, returning to whatever screen is below.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
