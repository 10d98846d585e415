/*
 * Holds the system LocationManager obtained through Constants.appContext and keeps the most recent
 * fix passed to onLocationChanged. The gpsEnabled and netEnabled flags record provider state once,
 * at construction. isGPSEnabled and isNetWorkEnabled query it live on each call.
 */
package es.meldatra.geogestion.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocManager implements LocationListener{

    private boolean gpsEnabled = false;
    private boolean netEnabled = false;

    private Location last;

    private LocationManager locationManager;

    /**
     * Constants.appContext must already be set when this runs.
     */
    public LocManager() {
        locationManager = (LocationManager)Constants.appContext.getSystemService(Context.LOCATION_SERVICE);
        if(isGPSEnabled()) gpsEnabled = true;
        if(isNetWorkEnabled()) netEnabled = true;
    }

    public void Start(int mode) {
    }

    public void Stop() {

    }

    @Override
    public void onLocationChanged(Location location) {
        last = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public boolean isGPSEnabled(){
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetWorkEnabled(){
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Returns null until onLocationChanged has been called at least once.
     */
    public Location getLastPosition(){
        return last;
    }
}
