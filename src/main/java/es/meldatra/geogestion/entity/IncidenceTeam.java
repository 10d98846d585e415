/*
 * Holds one team member's incidence ready for display, with every field a String set one by one
 * with no checks. Because day, hour and type are already display text, their order as strings may
 * differ from the order by time.
 */
package es.meldatra.geogestion.entity;

/**
 * One incidence of a team member. day and hour are already formatted for display, and type is the
 * translated label of the incidence type.
 */
public class IncidenceTeam {
    private String id;
    /**
     * Has a setter but no getter, so it can be written but not read back through this class.
     */
    private String imei;
    private String name;
    private String day;
    private String hour;
    private String type;
    /**
     * Like imei, it can be written here but not read back.
     */
    private String detail;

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

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
