/*
 * Reports whether the device currently has an active network that is connected, using the
 * application's context.
 */
package com.brarefen.sslib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SSNetworkConnectivity {
	public static boolean isNetworkAvailable() {
		Context context = SSApplication.shared().getContext();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A missing active network gives null and counts as offline.
		return info != null && info.isConnected();
	}
}
