/*
 * Holds one device group and whether it is ticked in the list. The selected flag is view state set
 * locally, not data from the server.
 */
package es.meldatra.geogestion.entity;

/**
 * One device group that a client can be put in; selected is its check state in the group list.
 */
public class GroupDevice {
    private String id;
    private String name;
    /**
     * Starts false, so every group shows unticked until setSelected(true) is called.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
