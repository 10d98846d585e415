/*
 * Holds one of the user's calendar requests, with its day as a CalendarDay so it can be matched
 * against calendar cells directly. Fields are set one by one through setters, and no value is
 * checked.
 */
package es.meldatra.geogestion.entity;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * One of the user's own calendar requests. type and state are the server's codes (type 1 is a
 * holiday; state 1 pending, 2 accepted); adjustedTime 0 means no adjustment; from and to give the
 * requested hours unless fullDay is set. detail starts empty, as the lists compare it with "".
 */
public class Request {
    private String id;
    private int type;
    private int state;
    /**
     * Stays non-null unless setDetail(null) is called, so calling equals on it is only at risk
     * from that call.
     */
    private String detail = "";
    /**
     * Since 0 means none, any other value, positive or negative, counts as an adjustment.
     */
    private int adjustedTime;
    private String from;
    private String to;
    private boolean fullDay;
    /**
     * Null until setDay is called, so code matching calendar days must set it first.
     */
    private CalendarDay day;

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getAdjustedTime() {
        return adjustedTime;
    }

    public void setAdjustedTime(int adjustedTime) {
        this.adjustedTime = adjustedTime;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public boolean isFullDay() {
        return fullDay;
    }

    public void setFullDay(boolean fullDay) {
        this.fullDay = fullDay;
    }

    public CalendarDay getDay() {
        return day;
    }

    public void setDay(CalendarDay day) {
        this.day = day;
    }
}
