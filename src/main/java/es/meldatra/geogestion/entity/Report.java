/*
 * Holds one row of the reports table. The four-argument constructor builds a row not yet stored
 * and leaves id at 0; the five-argument one chains to it and then sets id for rows read back. No
 * setters exist, so changing the state means building a new Report.
 */
package es.meldatra.geogestion.entity;

/**
 * One row of the local reports table. dateTime is seconds since the epoch; state "0" is unsent and
 * "1" sent. id is the row id, known only for rows read back from the table.
 */
public class Report {
    private int id;
    private long dateTime;
    private String report;
    private String type;
    private String state;

    public Report(long dateTime, String report, String type, String state) {
        this.dateTime = dateTime;
        this.report = report;
        this.type = type;
        this.state = state;
    }

    public Report(int id, long dateTime, String report, String type, String state) {
        this(dateTime, report, type, state);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getReport() {
        return report;
    }

    public String getType() {
        return type;
    }

    public String getState() {
        return state;
    }
}
