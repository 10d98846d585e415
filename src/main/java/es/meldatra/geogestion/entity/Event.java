/*
 * Flat holder for the three agenda entry kinds, told apart by type. Each kind fills only its own
 * subset of fields and leaves the rest at their defaults, so callers must read type first to know
 * which getters mean anything. Every field has a setter, and no value is checked.
 */
package es.meldatra.geogestion.entity;

/**
 * One entry of today's agenda. type 0 is a task (id, ref, ts in seconds or -1, status), 1 a visit
 * (id, client, date as yyyyMMdd, hour as HHMM text, present) and 2 the workday (start, stop and,
 * on a split day, the pause from startPause to stopPause).
 */
public class Event {
    /**
     * No range check is made, so a code outside 0 to 2 is stored as is and matches none of the
     * three kinds.
     */
    private int type;
    private String name;
    private String id;
    private String ref;
    /**
     * -1 is a marker rather than a time, so test for it before turning ts into a date.
     */
    private long ts;
    private int status;
    private String client;
    /**
     * A yyyyMMdd number, so comparing two dates as plain ints orders them by day.
     */
    private int date;
    /**
     * Starts as the empty string rather than null, so a visit without an hour can still be used as
     * text.
     */
    private String hour = "";
    private boolean present;
    private String start;
    private String stop;
    private String startPause;
    private String stopPause;
    /**
     * Marks a split workday; only when it is true do startPause and stopPause describe a pause.
     */
    private boolean split;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStop() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public String getStartPause() {
        return startPause;
    }

    public void setStartPause(String startPause) {
        this.startPause = startPause;
    }

    public String getStopPause() {
        return stopPause;
    }

    public void setStopPause(String stopPause) {
        this.stopPause = stopPause;
    }

    public boolean isSplit() {
        return split;
    }

    public void setSplit(boolean split) {
        this.split = split;
    }
}
