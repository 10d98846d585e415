/*
 * The constructor sets the itinerary's id and yyyyMMdd date once, and only the date can be read
 * afterwards.
 */
package es.meldatra.geogestion.entity;

/**
 * One itinerary: its id and its date as a yyyyMMdd number.
 */
public class Itinerary {
    private String id;
    private int date;

    public Itinerary(String id, int date) {
        this.id = id;
        this.date = date;
    }

    public int getDate() {
        return date;
    }
}
