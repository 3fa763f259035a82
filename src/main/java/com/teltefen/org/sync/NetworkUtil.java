/*
 * Gives a display text for the active network: "Wifi" for connected Wi-Fi, "Mobile data" for
 * connected mobile data, and otherwise not connected. The last case includes a connected network
 * of any other type.
 */
package com.teltefen.org.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * "Wifi" or "Mobile data" for the connected network's kind, else "Not connected to Internet".
     */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, which leads to the last return.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI)
                return "Wifi";
            if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                return "Mobile data";
        }
        return "Not connected to Internet";
    }
}
