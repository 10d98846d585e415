/*
 * Forwards each received intent to TaskGeoFenceIntenService, changing only its target class, so
 * the service sees the original action and extras.
 */
package es.meldatra.geogestion.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.meldatra.geogestion.tasks.TaskGeoFenceIntenService;

public class TaskGeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(intent.setClass(context, TaskGeoFenceIntenService.class));
    }
}
