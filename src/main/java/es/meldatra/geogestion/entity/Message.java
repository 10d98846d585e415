/*
 * Holds one chat or forum message. The type decides which media id fields carry meaning, and the
 * others stay null. All values are filled through setters with no checks, so a type "2" message
 * without idImage is accepted as is.
 */
package es.meldatra.geogestion.entity;

/**
 * One chat or forum message. time is seconds since the epoch. type is the local code: "0" text,
 * "1" location, "2" image (idImage), "3" audio (idAudio) and "4" photo (idPhoto and thumbnail).
 */
public class Message {
    private String text;
    private String from;
    private String fromId;
    /**
     * Seconds since the epoch. Multiply by 1000 for millisecond APIs; for example, 60 becomes
     * 60000.
     */
    private long time;
    /**
     * A String, so compare it with equals, as in "3".equals(type), not with ==.
     */
    private String type;
    private String idAudio;
    private String idImage;
    private String idPhoto;
    private String thumbnail;
    /**
     * Starts false until setReadCheck(true) is called.
     */
    private boolean readCheck;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdAudio() {
        return idAudio;
    }

    public void setIdAudio(String idAudio) {
        this.idAudio = idAudio;
    }

    public String getIdImage() {
        return idImage;
    }

    public void setIdImage(String idImage) {
        this.idImage = idImage;
    }

    public String getIdPhoto() {
        return idPhoto;
    }

    public void setIdPhoto(String idPhoto) {
        this.idPhoto = idPhoto;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isReadCheck() {
        return readCheck;
    }

    public void setReadCheck(boolean readCheck) {
        this.readCheck = readCheck;
    }
}
