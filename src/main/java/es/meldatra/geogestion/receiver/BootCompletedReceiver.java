/*
 * When the device finishes booting, restarts location tracking, but only if a license preference
 * is stored and the url_i preference is empty. On Android O and later it enqueues
 * LocationJobIntentService work under the "GPSWathdog" action. Earlier versions start
 * FusedLocationService directly. Both intents carry isReboot=true, so the receiving side can tell
 * a boot start apart from other starts.
 */
package es.meldatra.geogestion.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import es.meldatra.geogestion.location.FusedLocationService;
import es.meldatra.geogestion.location.LocationJobIntentService;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;

import java.util.Objects;

public class BootCompletedReceiver extends BroadcastReceiver {
    @SuppressWarnings("unused")
    protected static final String TAG = "BootCompletedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without an action throws NullPointerException here instead of failing later
        // inside equalsIgnoreCase.
        String action = Objects.requireNonNull(intent.getAction());
        if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            // Stores the received context in the shared static field before any Utils call in this
            // method.
            Constants.appContext = context;

            // Si aun no está registrado, no hacemos nada
            if (Utils.getStringPrefs("license", null)==null)
                return;

            if (Utils.getStringPrefs("url_i", "").isEmpty()){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        LocationJobIntentService.enqueueWork(context,new Intent("GPSWathdog").putExtra("isReboot", true));
                } else {
                    Intent i = new Intent(context,FusedLocationService.class);
                    i.putExtra("isReboot",true);
                    context.startService(i);
                }

            }


        }
    }

}
