/*
 * Apart from hour and state, nothing can be set from outside; with no constructor, ref starts null
 * and ts and distance start at their -1 markers.
 */
package es.meldatra.geogestion.entity;

/**
 * Light view of a task, used to check a new task against the existing ones and to list tasks
 * beside clients. hour is the task's time as the server sends it; ts (seconds) and distance
 * (metres) are -1 until known, which the list shows as no value.
 */
public class Tarea {
    /**
     * There is no setter, so this class never changes it after creation.
     */
    private String ref;
    private String hour;
    private int state;
    private long ts = -1;
    private float distance = -1;

    public String getRef() {
        return ref;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTs() {
        return ts;
    }

    public float getDistance() {
        return distance;
    }
}
