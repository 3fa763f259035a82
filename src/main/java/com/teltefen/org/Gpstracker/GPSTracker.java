/*
 * Tracks the device's position: it reads the last cached fix from the GPS or network provider,
 * then registers itself as a listener for both, keeping each reported latitude and longitude in
 * fields read through the getters. The constructor starts this at once, and both coordinates stay
 * at -101 until a fix arrives. Callers should check canGetLocation() before using the coordinates,
 * and call stopUsingGPS() to end updates. onBind returns null, and the work runs from the
 * constructor with the given Context.
 */
package com.teltefen.org.Gpstracker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.teltefen.org.ui.EventDetailActivity;

public class GPSTracker extends Service implements LocationListener {	
	private final Context context;
    protected LocationManager locationManager;	
	public boolean isGPSEnabled = false;
	public boolean isNetworkEnabled = false;
	boolean canGetLocation = false;
	EventDetailActivity eventDetailActivity;

	// -101 marks "no location known yet"
	double latitude = -101;
	double longitude = -101;

	// The minimum distance to change Updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 500;

	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60; // 1 minute

	/**
	 * The lookup runs here, so the fields are already set, or left at their defaults, when the
	 * constructor returns.
	 */
	public GPSTracker(Context context) {
		this.context = context;
		getLocation();
	}

	public void getLocation() {
		try {	
			Log.d("Gps Service Started","");
			locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// canGetLocation becomes true when either provider is on, even if there is no cached
			// fix and the coordinates are still -101.
			if (isGPSEnabled || isNetworkEnabled) {
				this.canGetLocation = true;
			    Location location = null;
				// The network provider's cached fix is read when GPS is disabled or has no cached
				// fix.
				if (isGPSEnabled) { 
					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if (location == null) {
					if (isNetworkEnabled) {
						location = locationManager
                           .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);						
					}
				}
				// With a cached fix, updates are limited to one per minute and 500 m. Without one,
				// the 10 ms / 1 m request asks for a first fix as soon as possible.
				if (location != null) {
					onLocationChanged(location);
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
	                MIN_TIME_BW_UPDATES,
	                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
	                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
	                MIN_TIME_BW_UPDATES,
	                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				}else{
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
		                10,
		                1, this);
		             locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
		                10,
		                1, this); 
				}
			} 		
		}catch (Exception e) {
			// Any failure, such as a SecurityException when location permission is missing, is
			// only printed, and the fields keep the values set before it.
			e.printStackTrace();
		}

	}
	
	public void stopUsingGPS(){
		// Null when getLocation failed before it fetched the service.
		if(locationManager != null){
			locationManager.removeUpdates(GPSTracker.this);
		}		
	}
	
	public boolean canGetLocation() {
		return this.canGetLocation;
	}


	@Override
	public void onLocationChanged(Location location) {	
		// On the first fix only, while latitude still holds -101, the listener is registered again
		// with the 1-minute / 500 m limits. Later fixes just overwrite the coordinates. The Double
		// unboxes, so the comparison is numeric.
		if(getCurrentLatitude() == -101){
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
            MIN_TIME_BW_UPDATES,
            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
             locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
            MIN_TIME_BW_UPDATES,
            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);  
		  }
		     setCurrentLatitude(location.getLatitude());
		     setCurrentLongitude(location.getLongitude());
		
}
        
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public Double getCurrentLatitude() {
		return latitude;
	}

	public void setCurrentLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getCurrentLongitude() {
		return longitude;
	}

	public void setCurrentLongitude(Double longitude) {
		this.longitude = longitude;
	}
	
	@Override
	public void onDestroy() {
			super.onDestroy();
	}		

}
