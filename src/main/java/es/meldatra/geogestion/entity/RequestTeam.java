/*
 * Holds one team member's request as display text for the team screen, filled field by field
 * through setters. type stays an int code while the other values are strings. type and imei can be
 * written but not read back through this class.
 */
package es.meldatra.geogestion.entity;

/**
 * One request of a team member, as the team screen shows it. day, adjustedTime and fullday are
 * already formatted texts; each stays null when the server sends no value.
 */
public class RequestTeam {
    private String id;
    private String imei;
    private String name;
    private String day;
    private int type;
    private String detail;
    private String text;
    /**
     * Text, unlike the int in Request, so a missing value is null rather than 0; check for null
     * before showing it.
     */
    private String adjustedTime;
    /**
     * The name has a lower-case d, unlike Request's fullDay, so its accessors are getFullday and
     * setFullday.
     */
    private String fullday;
    private String from;
    private String to;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAdjustedTime() {
        return adjustedTime;
    }

    public void setAdjustedTime(String adjustedTime) {
        this.adjustedTime = adjustedTime;
    }

    public String getFullday() {
        return fullday;
    }

    public void setFullday(String fullday) {
        this.fullday = fullday;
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
}
