/*
 * Immutable pair of a group name and its whole-number percent, set once by the constructor and
 * only read afterwards.
 */
package es.meldatra.geogestion.entity;

/**
 * One group of the team's time control, with its percentage.
 */
public class Statistic {
    private String group;
    private int percent;

    public Statistic(String group, int percent) {
        this.group = group;
        this.percent = percent;
    }

    public String getGroup() {
        return group;
    }

    public int getPercent() {
        return percent;
    }
}
