/*
 * Holds one latitude and longitude pair, set once by the constructor. No setters exist, so a new
 * position needs a new instance.
 */
package es.meldatra.geogestion.entity;

/**
 * Position where the device stopped, kept as Gson JSON in the "stop_geofence" preference and read
 * back with the same class.
 */
public class CurrentLocation {
    /**
     * Gson uses these field names, lat and lng, as the keys of the stored JSON.
     */
    private double lat;
    private double lng;

    public CurrentLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
