/*
 * Holds one comment on a point of interest. The five-argument constructor converts the server's
 * seconds to milliseconds once, so getTime needs no further scaling.
 */
package es.meldatra.geogestion.entity;

/**
 * One comment on a point of interest. The server gives its ts in seconds; time holds it in
 * milliseconds, ready for DateUtils.
 */
public class MessagePoi {
    private String idMessage;
    private String text;
    private String imei;
    private String identifier;
    private long time;
    /**
     * Not set by either constructor; only setImage fills it.
     */
    private String image;

    /**
     * Leaves time at 0 and every text field null.
     */
    public MessagePoi() {
    }

    public MessagePoi(String idMessage, String text, String imei, String identifier, int ts) {
        this.idMessage = idMessage;
        this.text = text;
        this.imei = imei;
        this.identifier = identifier;
        // The 1000L literal makes the product a long; an int times 1000 would overflow once ts
        // passes 2147483. For example, ts 1700 gives 1700000 ms.
        this.time = ts * 1000L;
    }

    public String getIdMessage() {
        return idMessage;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIdentifier() {
        return identifier;
    }

    public long getTime() {
        return time;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
