/*
 * Plain holder for one history-list form. It is built empty and filled through its setters, and
 * nothing is computed or checked here.
 */
package es.meldatra.geogestion.entity;

/**
 * One filled form of the history list. ts and lastTs are seconds since the epoch; client is the
 * point's name ("generic" for none); counter stays null when the server sends none.
 */
public class Form {
    private String id;
    private String name;
    /**
     * Independent of complete, so a survey can be marked complete or incomplete like any other
     * form.
     */
    private boolean survey;
    /**
     * Read through getDenyFormPhoto rather than an is-prefixed getter.
     */
    private boolean denyFormPhoto;
    private boolean complete;
    /**
     * Holds the literal text "generic" when the form belongs to no point, so code should compare
     * against that text rather than test for null.
     */
    private String client;
    private long ts;
    /**
     * Seconds since the epoch, like ts. Multiply by 1000 before passing it to millisecond APIs;
     * for example, 1500 becomes 1500000.
     */
    private long lastTs;
    private String userName;
    private String by;
    private String counter;
    private String infoToAsset;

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

    public boolean isSurvey() {
        return survey;
    }

    public void setSurvey(boolean survey) {
        this.survey = survey;
    }

    public boolean getDenyFormPhoto() {
        return denyFormPhoto;
    }

    public void setDenyFormPhoto(boolean denyFormPhoto) {
        this.denyFormPhoto = denyFormPhoto;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public long getLastTs() {
        return lastTs;
    }

    public void setLastTs(long lastTs) {
        this.lastTs = lastTs;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public String getInfoToAsset() {
        return infoToAsset;
    }

    public void setInfoToAsset(String infoToAsset) {
        this.infoToAsset = infoToAsset;
    }
}
