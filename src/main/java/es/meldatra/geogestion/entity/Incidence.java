package es.meldatra.geogestion.entity;

/**
 * One workday incidence as the incidence list shows it: its detail text.
 */
public class Incidence {
    private String detail;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
