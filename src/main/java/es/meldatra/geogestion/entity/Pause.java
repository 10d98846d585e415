/*
 * Holds a single pause length as an int, set through setDuration and 0 until then.
 */
package es.meldatra.geogestion.entity;

/**
 * One workday pause; duration is what Utils.printTime formats.
 */
public class Pause {
    private int duration;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
