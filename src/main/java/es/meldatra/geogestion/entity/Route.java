/*
 * Plain holder for one client row of a predictive route: the id is fixed at construction, and
 * every other field is filled through setters by whoever builds the list, with no checks and no
 * derived values.
 */
package es.meldatra.geogestion.entity;

/**
 * One client of a predictive route. id is the client's id; priority is the label shown and prior 1
 * highlights the row; distance is the text shown ("2.3 km"); lat and lng place the client.
 */
public class Route {
    /**
     * Set only by the constructor and there is no setter, so a row always keeps the client it was
     * created for.
     */
    private String id;
    private String name;
    private String ipdv;
    private boolean visited;
    private int bloque;
    /**
     * A text label, while prior below is the separate number that decides the highlight.
     */
    private String priority;
    private int prior;
    private String address;
    private double lat;
    private double lng;
    /**
     * Already formatted for display, so it is never recomputed here from lat and lng.
     */
    private String distance;

    public Route(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIpdv() {
        return ipdv;
    }

    public void setIpdv(String ipdv) {
        this.ipdv = ipdv;
    }

    /**
     * Named getVisited rather than isVisited, so callers and any bean-style lookup must use this
     * name.
     */
    public boolean getVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public int getBloque() {
        return bloque;
    }

    public void setBloque(int bloque) {
        this.bloque = bloque;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public int getPrior() {
        return prior;
    }

    public void setPrior(int prior) {
        this.prior = prior;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
