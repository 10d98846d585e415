/*
 * Wraps LocationManager for one caller. start() checks permission, clears any earlier
 * registration, registers this object with the GPS provider, the network provider or both, and
 * forwards the newest recent cached fix. onLocationChanged then forwards each live fix while
 * mStarted holds. mStarted is shared state: request() sets it on any successful registration,
 * stop() clears it, and it gates both removeUpdates and delivery.
 */
package es.meldatra.geogestion.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.hypertrack.hyperlog.HyperLog;

/**
 * Gives a screen the device's position through the platform LocationManager. start() asks the
 * GPS and network providers for updates and hands every fix to the callback (a recent last known
 * fix first, if any); stop() ends the updates. Without location permission the callback's
 * showAlert() is called instead, so the screen can ask for it and start again.
 */
public class LocationProvider implements LocationListener {
    private static final String TAG = "LocationProvider";
    /** A last known fix older than this (ms) is not handed on at start. */
    private static final long MAX_LAST_KNOWN_AGE = 2 * 60 * 1000;
    private static final long INTERVAL = 10 * 1000;
    private static final long HIGH_ACCURACY_INTERVAL = 1000;

    public interface Callback {
        void handleNewLocation(Location location);

        void showAlert();
    }

    private final Context mContext;
    private final Callback mCallback;
    /** True: satellite fixes only, once a second (the network is used only with GPS off). */
    private final boolean mHighAccuracy;
    private final LocationManager mLocationManager;
    private boolean mStarted = false;

    public LocationProvider(Context context, Callback callback) {
        this(context, callback, false);
    }

    public LocationProvider(Context context, Callback callback, boolean highAccuracy) {
        mContext = context;
        mCallback = callback;
        mHighAccuracy = highAccuracy;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts (or restarts) the location updates.
     */
    public void start() {
        boolean fine = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            HyperLog.i(TAG, "start: no location permission");
            mCallback.showAlert();
            return;
        }
        // Clearing first means a restart never leaves this listener registered twice. It also
        // resets mStarted, so mStarted ends true only if a request below succeeds.
        stop();
        if (mLocationManager == null) return;
        // GPS needs the fine permission as well as an enabled provider; with coarse permission
        // only, the network provider is the sole source.
        boolean gps = fine && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        long interval = mHighAccuracy ? HIGH_ACCURACY_INTERVAL : INTERVAL;
        Location lastKnown = null;
        if (gps) {
            lastKnown = request(LocationManager.GPS_PROVIDER, interval);
        }
        // The network provider is asked whenever GPS is off, and also alongside GPS in normal
        // mode. For example, high accuracy with GPS on asks GPS alone every 1000 ms, while normal
        // mode with GPS on asks both every 10000 ms.
        if (!gps || !mHighAccuracy) {
            lastKnown = newer(lastKnown, request(LocationManager.NETWORK_PROVIDER, interval));
        }
        HyperLog.i(TAG, "start: updates requested:" + mStarted + " gps:" + gps);
        // MAX_LAST_KNOWN_AGE is 120000 ms, so a cached fix taken 90 s ago is handed on and one
        // taken 150 s ago is not.
        if (lastKnown != null && System.currentTimeMillis() - lastKnown.getTime() < MAX_LAST_KNOWN_AGE) {
            mCallback.handleNewLocation(lastKnown);
        }
    }

    /**
     * Ends the location updates; safe to call when they are not running.
     */
    public void stop() {
        if (mStarted && mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        mStarted = false;
    }

    /**
     * Asks one provider for updates on the main thread and returns its last known fix.
     */
    private Location request(String provider, long interval) {
        try {
            // A minimum distance of 0 leaves the interval as the only throttle, and callbacks
            // arrive on the main looper whatever thread calls start().
            mLocationManager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
            mStarted = true;
            return mLocationManager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            HyperLog.e(TAG, "request " + provider + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the later of two fixes by time, and either may be null. On equal times the first
     * argument is kept, which in start() is the GPS fix.
     */
    private static Location newer(Location a, Location b) {
        if (a == null) return b;
        if (b == null) return a;
        return b.getTime() > a.getTime() ? b : a;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Drops fixes that were already queued on the main looper when stop() ran.
        if (mStarted && location != null) {
            mCallback.handleNewLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
