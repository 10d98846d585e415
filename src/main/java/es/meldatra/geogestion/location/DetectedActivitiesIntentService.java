/*
 * Relays activity-recognition results inside the app. Each intent delivered here is checked for a
 * result, and the probable activities are logged, copied into a list and sent out as one local
 * broadcast. Work runs on the IntentService worker thread, one intent at a time.
 */
package es.meldatra.geogestion.location;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.hypertrack.hyperlog.HyperLog;

import es.meldatra.geogestion.utils.Constants;

import java.util.ArrayList;

/**
 * Target of the activity-recognition updates that FusedLocationService requests. It hands the
 * probable activities on to the service's ActivityDetectionBroadcastReceiver as a local
 * Constants.BROADCAST_ACTION broadcast carrying them under Constants.ACTIVITY_EXTRA.
 */
public class DetectedActivitiesIntentService extends IntentService {

    protected static final String TAG = "DetectedActivitiesIS";

    public DetectedActivitiesIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without a recognition result send nothing, and so does a null intent.
        if (intent == null || !ActivityRecognitionResult.hasResult(intent))
            return;
        // The activities are copied into an ArrayList because putParcelableArrayListExtra takes
        // one.
        ArrayList<DetectedActivity> detectedActivities = new ArrayList<>(ActivityRecognitionResult.extractResult(intent).getProbableActivities());
        HyperLog.i(TAG, "detectedActivities:" + detectedActivities);
        Intent localIntent = new Intent(Constants.BROADCAST_ACTION);
        localIntent.putParcelableArrayListExtra(Constants.ACTIVITY_EXTRA, detectedActivities);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
