package es.meldatra.geogestion.entity;

/**
 * One workday pause; duration is what Utils.printTime formats, reason what the row shows of why.
 */
public class Pause {
    private int duration;
    private String reason;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
