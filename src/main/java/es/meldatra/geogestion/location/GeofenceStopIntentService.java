/*
 * Turns geofencing events into a single local broadcast. An exit transition and an
 * unavailable-geofencing error each set a different boolean extra on the same intent. Every other
 * event is dropped without a broadcast.
 */
package es.meldatra.geogestion.location;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.hypertrack.hyperlog.HyperLog;

/**
 * Target of the "stop_fence_key" geofence that the location services set around the place where
 * the device stopped. Leaving it sends the local "stop_fence_key" broadcast with the extra
 * stop_fence_key=true, on which their StopBroadcastReceiver starts location again. When geofencing
 * becomes unavailable the same broadcast asks them to register the fence again
 * (register_geofence=true).
 */
public class GeofenceStopIntentService extends IntentService {

    protected static final String TAG = "GeofenceStopIntentService";

    public GeofenceStopIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An intent that carries no geofencing data has nothing to report.
        if (event == null)
            return;
        Intent stopIntent = new Intent("stop_fence_key");
        if (event.hasError()) {
            HyperLog.i(TAG, "Geofencing error: " + event.getErrorCode());
            // Only the not-available error is passed on; any other error code is logged and
            // dropped.
            if (event.getErrorCode() != GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE)
                return;
            stopIntent.putExtra("register_geofence", true);
        } else if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
            HyperLog.i(TAG, "EXIT stop geofence");
            stopIntent.putExtra("stop_fence_key", true);
        } else {
            // Enter and dwell transitions send nothing; only an exit is acted on.
            return;
        }
        // Exactly one of the two extras is set when control reaches this point.
        LocalBroadcastManager.getInstance(this).sendBroadcast(stopIntent);
    }
}
