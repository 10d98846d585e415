/*
 * Plain holder of one group chat's id, name and description, filled through setters with no
 * checks.
 */
package es.meldatra.geogestion.entity;

/**
 * One group chat: its id, name and description.
 */
public class GroupChat {
    private String id;
    private String name;
    /**
     * Any of the three fields may stay null, because nothing gives them a default.
     */
    private String desc;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
