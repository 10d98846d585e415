package es.meldatra.geogestion.tasks;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles task geofence events on the IntentService worker thread. Entering or dwelling reports
 * the task place as reached, exiting as left.
 */
public class TaskGeoFenceIntenService extends IntentService {

    protected static final String TAG = "TaskGeoFenceIntenService";
    /**
     * Set for each event before getTransitionString reads it. The report sends whatever this
     * holds.
     */
    Location loc;

    public TaskGeoFenceIntenService() {
        super("TaskGeoFenceIntenService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Maneja los eventos de la transición al entrar o salir del radio establecido al definir la Geocerca.
     * @param intent Maneja el intent que es llamado.
     */

    @Override
    protected void onHandleIntent(Intent intent) {

        HyperLog.i(TAG, "onHandleIntent TASK GEOFRENCE EVENT");

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An event with an error returns before any place is reported.
        if (geofencingEvent.hasError()) {
            String errorMessage = getErrorString(this, geofencingEvent.getErrorCode());
            HyperLog.i(TAG, "Task Geofencing error: " + geofencingEvent.getErrorCode() + " detail:" + errorMessage);
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        HyperLog.i(TAG, "geofenceTransition" + geofenceTransition);
        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {

            // Must be assigned before the details are built below, because building them sends
            // this location.
            this.loc = new Location(geofencingEvent.getTriggeringLocation());

            String geofenceTransitionDetails = getGeofenceTransitionDetails(
                    this, geofenceTransition, geofencingEvent.getTriggeringGeofences());

            HyperLog.i(TAG, "geofenceTransitionDetails: " + geofenceTransitionDetails);

        } else {
            // Log the error.
            HyperLog.i(TAG, getString(R.string.geofence_transition_invalid_type));
        }
    }

    /**
     * Definimos una función para hacer strig a partir de una geofencing transition e información
     * de las geocercas relacionadas para permitir loggearlas.
     *
     * @param context Utilizda para obtener los recursos de String.
     * @param geofenceTransition Tiene el valor de la transición.
     * @param triggeringGeofences Las geocercas activadas.
     * @return Los detalles de la transición como String.
     */

    private String getGeofenceTransitionDetails(
            Context context,
            int geofenceTransition,
            List<Geofence> triggeringGeofences) {

        // This call also reports the task place, so building the log text has the side effect of
        // sending the position.
        String geofenceTransitionString = getTransitionString(geofenceTransition);

        // Añadimos los ids de las geocercas a un mismo String
        ArrayList triggeringGeofencesIdsList = new ArrayList();
        for (Geofence geofence : triggeringGeofences) {
            triggeringGeofencesIdsList.add(geofence.getRequestId());
        }
        String triggeringGeofencesIdsString = TextUtils.join(", ",  triggeringGeofencesIdsList);

        return geofenceTransitionString + ": " + triggeringGeofencesIdsString;
    }

    /**
     * Obtiene una cadena representando la geofence transition y envía la posición de la tarea.
     * @param transitionType Valor numérico de la transición.
     * @return Cadena con la información sobre la transición.
     */

    private String getTransitionString(int transitionType) {
        HyperLog.i(TAG, "GEOFRENCE EVENT: " + transitionType);
        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                // Enter and dwell both send true; only exit sends false.
                Utils.sendTaskPlace(this.loc, true);
                HyperLog.i(TAG, "ENTER TASK GEOFRENCE EVENT");
                return "Enter geofence";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                Utils.sendTaskPlace(this.loc, false);
                HyperLog.i(TAG, "EXIT TASK GEOFRENCE EVENT");
                return "Exit geofence";
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                Utils.sendTaskPlace(this.loc, true);
                HyperLog.i(TAG, "DWELL TASK GEOFRENCE EVENT");
                return "Dwell geofence";
            default:
                return "Unknown";
        }
    }

    /**
     * Describre los posibles errores al registrar o activar las geocercas.
     * @param context Utilizado para acceder a los recursos de String.
     * @param errorCode Codigo de error para analizar.
     * @return Devuelve el error en formato de cadena.
     */

    public String getErrorString(Context context, int errorCode) {

        HyperLog.i(TAG, "GEOFRENCE errorCode: " + errorCode);

        Resources mResources = context.getResources();

        switch (errorCode) {
            // Only this code also sends a local "TASK_GEOFENCE" broadcast with
            // register_task_geofence=true, so listeners can register the geofences again. It
            // happens while the error text is being built.
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:

                // Notificamos a cada Activity de que tiene que registrar las geofences

                Intent toastIntent = new Intent("TASK_GEOFENCE");
                toastIntent.putExtra("register_task_geofence", true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(toastIntent);

                return mResources.getString(R.string.geofence_not_available);

            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return mResources.getString(R.string.geofence_too_many_geofences);

            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return mResources.getString(R.string.geofence_too_many_pending_intents);

            default:
                return mResources.getString(R.string.unknown_geofence_error);
        }
    }

}
