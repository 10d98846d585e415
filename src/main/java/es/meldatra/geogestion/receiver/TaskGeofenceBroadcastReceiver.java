package es.meldatra.geogestion.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.meldatra.geogestion.tasks.TaskGeofenceJobIntentService;

public class TaskGeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passes the geofence intent on unchanged, so the work runs outside the short receiver
        // callback.
        TaskGeofenceJobIntentService.enqueueWork(context,intent);
    }
}
