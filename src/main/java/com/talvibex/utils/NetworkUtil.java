/*
 * Reports whether the device has a connected active network. A second method also shows a short
 * toast when it does not. Both read the connectivity service afresh on every call.
 */
package com.talvibex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvibex.common.ToastShow;

public class NetworkUtil {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline, with no
        // exception.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Like isOnline, but tells the user when there is no connection.
     */
    public static boolean isOnlineValidation(Context context) {
        boolean online = isOnline(context);
        if (!online) {
            ToastShow.Short(context, "No internet connection");
        }
        return online;
    }
}
