/*
 * After this app's package is replaced by an update, restarts location tracking, but only when a
 * license preference exists and url_i is empty. On O and later it enqueues
 * LocationJobIntentService work with the "GPSWathdog" action. Below O it starts
 * FusedLocationService directly. Both paths mark the intent with isReplaced=true so the service
 * can recognise an update restart.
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

public class PackageReplacedReceiver extends BroadcastReceiver {
    @SuppressWarnings("unused")
    protected static final String TAG = "PackageReplacedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = Objects.requireNonNull(intent.getAction());
        if (action.equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            Constants.appContext = context;

            // Si aun no está registrado, no hacemos nada
            if (Utils.getStringPrefs("license", null)==null)
                return;

            // Same branching as the boot receiver; only the extra differs, isReplaced instead of
            // isReboot.
            if (Utils.getStringPrefs("url_i", "").isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LocationJobIntentService.enqueueWork(context,new Intent("GPSWathdog").putExtra("isReplaced", true));
                } else {
                    Intent i = new Intent(context, FusedLocationService.class);
                    i.putExtra("isReplaced", true);
                    context.startService(i);
                }

            }
        }
    }


}
