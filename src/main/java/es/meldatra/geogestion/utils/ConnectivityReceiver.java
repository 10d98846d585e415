/*
 * Turns the connectivity broadcast into one boolean callback. With no listener registered, the
 * broadcast is just dropped.
 */
package es.meldatra.geogestion.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives the connectivity-change broadcast and tells the registered listener whether the
 * device is online now. The listener is static: the location service that registered last gets
 * the callbacks.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Public and static, so each assignment replaces the previous listener; setting it to null
     * stops the callbacks.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
