/*
 * Plain holder of a past visit's date text and comment. The date is not parsed here, so its format
 * is whatever the server sent.
 */
package es.meldatra.geogestion.entity;

import java.io.Serializable;

/**
 * One past visit of a client: its date as the server sends it and its comment. Serializable
 * because Client holds one.
 */
public class HistVisit implements Serializable {
    private String date;
    private String comment;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
