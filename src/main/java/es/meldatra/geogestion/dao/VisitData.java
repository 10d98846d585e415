/*
 * Holds one row of the visit table, with one field per column, which VisitDataDao_Impl binds on
 * write and fills on read.
 */
package es.meldatra.geogestion.dao;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of the local visit table: a visit of today's agenda. id is the client's id and client its
 * name; date is yyyyMMdd and hour the HHMM text; state 0 is pending; ts is when the row was stored,
 * in milliseconds. isVisit is the flag that VisitDataDao.findById matches along with the id (0
 * until set).
 */
@Entity(tableName = "visit")
public class VisitData {
    /**
     * id alone is the key, so at most one row exists per id, whatever its isVisit value. A second
     * insert with the same id aborts.
     */
    @PrimaryKey
    @NonNull
    private String id = "";
    private String client;
    private int date;
    /**
     * Defaults to empty text, so an object stored without calling setHour writes '' rather than
     * NULL. A NULL read from the table still comes back as null.
     */
    private String hour = "";
    /**
     * Stored as INTEGER 1 for true and 0 for false.
     */
    private boolean present;
    private int state;
    private long ts;
    private int isVisit;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getIsVisit() {
        return isVisit;
    }

    public void setIsVisit(int isVisit) {
        this.isVisit = isVisit;
    }
}
