/*
 * Asks the connectivity service whether an active network is connected. The second method gives
 * the same answer and, when offline, also shows a long toast in the centre of the screen, so a
 * caller can test and warn in one call.
 */
package com.drarevan.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Tells whether the device has a network connection.
 */
public class InternetConnectedAgent {

	public static boolean isConnectedToInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline, and a network that exists but is
		// not yet connected also gives false.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * As isConnectedToInternet, and when offline it tells the user so.
	 */
	public static boolean isConnectedToInternetWithNotification(Context context) {
		boolean isConnected = isConnectedToInternet(context);
		if (!isConnected) {
			Toast toast = Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		return isConnected;
	}
}
