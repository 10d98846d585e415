/*
 * Pairs an itinerary id with its planning date, which is stored as a plain int.
 */
package es.meldatra.geogestion.entity;

public class GvItinerary {

    String id;
    int date;// Fecha planificación

    public GvItinerary(String id, int date) {
        this.id = id;
        this.date = date;
    }

    public int getDate() {
        return date;
    }
}
