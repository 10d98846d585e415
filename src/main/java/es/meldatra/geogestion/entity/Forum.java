/*
 * Holds one forum thread: its header fields, its tag page text and the list of its Message
 * entries. The object is filled through setters, and setArrData keeps the list it is given rather
 * than a copy.
 */
package es.meldatra.geogestion.entity;

import java.util.ArrayList;

/**
 * One forum thread. creationTime and updateTime are seconds since the epoch; titleTag and textTag
 * hold the thread's tag page, and arrData its messages.
 */
public class Forum {
    private String idForum;
    private String title;
    private String text;
    private String createdBy;
    /**
     * Seconds since the epoch. A thread with 1000 here and 2000 in updateTime was changed 1000
     * seconds after it was made.
     */
    private long creationTime;
    private long updateTime;
    /**
     * Set separately from arrData, so it is not derived from the list's size and may differ from
     * it.
     */
    private int numMsgs;
    /**
     * Stays null until setArrData is called.
     */
    private ArrayList<Message> arrData;
    /**
     * Written only through setTitleTag; textTag has both accessors.
     */
    private String titleTag;
    private String textTag;

    public String getIdForum() {
        return idForum;
    }

    public void setIdForum(String idForum) {
        this.idForum = idForum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setNumMsgs(int numMsgs) {
        this.numMsgs = numMsgs;
    }

    public void setArrData(ArrayList<Message> arrData) {
        this.arrData = arrData;
    }

    public void setTitleTag(String titleTag) {
        this.titleTag = titleTag;
    }

    public String getTextTag() {
        return textTag;
    }

    public void setTextTag(String textTag) {
        this.textTag = textTag;
    }
}
