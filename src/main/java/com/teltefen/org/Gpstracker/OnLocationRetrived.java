/*
 * Callback interface that delivers a single retrieved Location.
 */
package com.teltefen.org.Gpstracker;

import android.location.Location;

public interface OnLocationRetrived {
   void locationRetrived(Location location);
}
