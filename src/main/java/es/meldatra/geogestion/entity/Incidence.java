/*
 * Plain holder for one incidence's id and detail text, filled through setters. No field is checked
 * or given a default.
 */
package es.meldatra.geogestion.entity;

/**
 * One workday incidence as the incidence list shows it: its id and detail text.
 */
public class Incidence {
    private String id;
    private String detail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
