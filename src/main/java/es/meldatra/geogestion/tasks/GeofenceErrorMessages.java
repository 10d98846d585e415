package es.meldatra.geogestion.tasks;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;

import es.talbetro.mycompany.R;

/**
 * This class contains a static utility methods to get a localized error message from an exception
 * thrown while adding or removing geofences.
 */
public class GeofenceErrorMessages {

    // Suppresses default constructor, ensuring non-instantiability.
    private GeofenceErrorMessages() {}

    /**
     * Returns the error string for a geofencing exception.
     */
    public static String getErrorString(Context context, Exception e) {
        // Only ApiException carries a status code; any other exception, null included, gives the
        // unknown-error message.
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            return getErrorString(context, apiException.getStatusCode());
        } else {
            return context.getString(R.string.unknown_geofence_error);
        }
    }

    /**
     * Returns the error string for a geofencing error code.
     */
    public static String getErrorString(Context context, int errorCode) {
        // Any code other than the three listed, success included, falls to the generic message.
        switch (errorCode) {
            case GeofenceStatusCodes
                    .GEOFENCE_NOT_AVAILABLE:
                return context.getString(R.string.geofence_not_available);
            case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_GEOFENCES:
                return context.getString(R.string.geofence_too_many_geofences);
            case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return context.getString(R.string.geofence_too_many_pending_intents);
            default:
                return context.getString(R.string.unknown_geofence_error);
        }
    }
}
