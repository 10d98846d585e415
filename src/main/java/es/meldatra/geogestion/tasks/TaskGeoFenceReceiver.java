/*
 * Receives broadcasts and only writes a log line for each one; onReceive does no other work.
 */
package es.meldatra.geogestion.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hypertrack.hyperlog.HyperLog;

public class TaskGeoFenceReceiver extends BroadcastReceiver {

    protected static final String TAG = "TaskGeoFenceReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        HyperLog.i(TAG,"onReceive TASK GEOFRENCE EVENT");

    }
}
