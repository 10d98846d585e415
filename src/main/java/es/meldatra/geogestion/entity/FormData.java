/*
 * Room maps this class to the form table through the getters and setters, with id as the primary
 * key. The state code and timestamp are stored as given, with no checks.
 */
package es.meldatra.geogestion.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of the local form table: the form's id, its upload state and a timestamp.
 */
@Entity(tableName = "form")
public class FormData {
    /**
     * Room needs a non-null primary key, so id starts as the empty string instead of null. Each
     * row's id must be unique in the table.
     */
    @PrimaryKey
    @NonNull
    private String id = "";
    private int state;
    private long ts;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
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
}
