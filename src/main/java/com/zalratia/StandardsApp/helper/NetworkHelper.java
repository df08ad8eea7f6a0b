/*
 * Reports whether the device has a connected active network, and shows a plain alert when it does
 * not.
 */
package com.zalratia.StandardsApp.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    public static boolean isOffline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Having no active network counts as offline, and so does a network that exists but is not
        // yet connected.
        return networkInfo == null || !networkInfo.isConnected();
    }

    public static void displayOfflineAlert(Context context) {
        // The context must be able to host a dialog, such as an activity.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Offline");
        alert.setMessage("You appear to be offline. Please connect to the Internet and try again.");
        // A null listener makes OK simply close the dialog.
        alert.setPositiveButton("OK", null);
        alert.show();
    }
}
