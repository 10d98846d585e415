/*
 * Starts location tracking again whenever any broadcast reaches it, since no action is checked. It
 * applies the same license and empty url_i gates as the boot receiver. On O and later it enqueues
 * plain "GPSWathdog" work. Earlier versions log the stop and start FusedLocationService with
 * isRestarted=true.
 */
package es.meldatra.geogestion.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.hypertrack.hyperlog.HyperLog;

import es.meldatra.geogestion.location.FusedLocationService;
import es.meldatra.geogestion.location.LocationJobIntentService;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;

public class ServiceRestartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Constants.appContext = context;

        // Si aun no está registrado, no hacemos nada
        if (Utils.getStringPrefs("license", null)==null)
            return;

        if (Utils.getStringPrefs("url_i", "").isEmpty()) {

            // Unlike the pre-O path, the enqueued intent carries no isRestarted extra and nothing
            // is logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LocationJobIntentService.enqueueWork(context,new Intent("GPSWathdog"));
            } else {
                HyperLog.v("Restarter", "Service stoppped");
                Intent i = new Intent(context, FusedLocationService.class);
                i.putExtra("isRestarted",true);
                context.startService(i);
            }

        }
    }
}
