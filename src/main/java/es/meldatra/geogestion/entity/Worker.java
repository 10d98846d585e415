/*
 * Immutable name and state pair, set once by the constructor and read by WorkerAdapter rows.
 */
package es.meldatra.geogestion.entity;

/**
 * One team member and the state of their workday ("" when the server gives none).
 */
public class Worker {
    private String name;
    private String state;

    public Worker(String name, String state) {
        this.name = name;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }
}
