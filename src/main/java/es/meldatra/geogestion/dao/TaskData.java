/*
 * Holds one row of the task table, with one field per column, that Room writes through the getters
 * and fills through the setters.
 */
package es.meldatra.geogestion.dao;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of the local task table: a task of today's agenda. ts is the task's time in seconds, or -1
 * for none; state is the task status (0 and 1 count as pending). hour is the nullable column that
 * version 6 added.
 */
@Entity(tableName = "task")
public class TaskData {
    @PrimaryKey
    @NonNull
    private String id = "";
    private String ref;
    private int state;
    private long ts;
    /**
     * May stay null, in which case it is stored as NULL.
     */
    private String hour;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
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

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }
}
