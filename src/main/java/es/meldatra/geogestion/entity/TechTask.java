/*
 * Mutable record of one technician task with only getters and setters, so nothing is computed or
 * validated and callers must keep state, times and flags consistent themselves. Because it travels
 * in an Intent as Serializable, every field type must stay serializable, or passing a task to the
 * task screen fails.
 */
package es.meldatra.geogestion.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One job (task) of the technician. Passed to the task screen as Serializable, so its extra fields
 * are serializable too. ts, initTs and closeTs are seconds since the epoch (0 when unset);
 * estimatedTime is in milliseconds; distance is metres from the device (0 when unknown). state
 * runs 0 assigned, 1 accepted, 2 initiated, 3 in the place, 4 partially closed. The two
 * notRequestBeInPoi flags waive being at the task's place to start or to finish it.
 */
public class TechTask implements Serializable {
    /**
     * Kept apart from reference; both are plain strings with no null or format checks.
     */
    private String id;
    private String reference;
    private String desc;
    /**
     * A bare int, so a value outside 0 to 4 is stored as it is and consumers must handle it.
     */
    private int state;
    private int priority;
    /**
     * Held as long seconds, so building a Date or Calendar from it needs a multiply by 1000; for
     * example, 60 becomes 60000 ms.
     */
    private long ts;
    private long initTs;
    private long closeTs;
    /**
     * An int of milliseconds holds at most Integer.MAX_VALUE ms, about 24.8 days, and the setter
     * makes no overflow check.
     */
    private int estimatedTime;
    /**
     * Stored independently of estimatedTime, and setting one never changes the other.
     */
    private boolean noTime;
    private double latitude;
    private double longitude;
    private String address;
    /**
     * A float in metres, so a task exactly at the device reads the same as an unknown distance.
     */
    private float distance;
    private String contact;
    private String contactPhone;
    private String contactEmail;
    private String idClient;
    private String refClient;
    private String formId;
    /**
     * A boxed Boolean, unlike the flags below, so it can be null, and unboxing a null into a
     * boolean throws NullPointerException.
     */
    private Boolean formIsSurvey;
    /**
     * Same null rule as formIsSurvey.
     */
    private Boolean denyFormPhoto;
    /**
     * Stored and returned by reference, so changes made through getArrExtraData alter this task;
     * null until set.
     */
    private ArrayList<ExtraField> arrExtraData;
    /**
     * fileId and fileName are set separately, and nothing here ties one to the other.
     */
    private String fileId;
    private String fileName;
    /**
     * A plain count; negative values are not rejected.
     */
    private int numVideos;
    /**
     * Both default to false, so a task requires being at its place unless the flag is set.
     */
    private boolean notRequestBeInPoiToStart;
    private boolean notRequestBeInPoiToFinish;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public long getInitTs() {
        return initTs;
    }

    public void setInitTs(long initTs) {
        this.initTs = initTs;
    }

    public long getCloseTs() {
        return closeTs;
    }

    public void setCloseTs(long closeTs) {
        this.closeTs = closeTs;
    }

    public int getEstimatedTime() {
        return estimatedTime;
    }

    public void setEstimatedTime(int estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    public boolean isNoTime() {
        return noTime;
    }

    public void setNoTime(boolean noTime) {
        this.noTime = noTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getIdClient() {
        return idClient;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }

    public String getRefClient() {
        return refClient;
    }

    public void setRefClient(String refClient) {
        this.refClient = refClient;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /**
     * May return null; see the field.
     */
    public Boolean getFormIsSurvey() {
        return formIsSurvey;
    }

    public void setFormIsSurvey(Boolean formIsSurvey) {
        this.formIsSurvey = formIsSurvey;
    }

    public Boolean getDenyFormPhoto() {
        return denyFormPhoto;
    }

    public void setDenyFormPhoto(Boolean denyFormPhoto) {
        this.denyFormPhoto = denyFormPhoto;
    }

    public ArrayList<ExtraField> getArrExtraData() {
        return arrExtraData;
    }

    public void setArrExtraData(ArrayList<ExtraField> arrExtraData) {
        this.arrExtraData = arrExtraData;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getNumVideos() {
        return numVideos;
    }

    public void setNumVideos(int numVideos) {
        this.numVideos = numVideos;
    }

    public boolean isNotRequestBeInPoiToStart() {
        return notRequestBeInPoiToStart;
    }

    public void setNotRequestBeInPoiToStart(boolean notRequestBeInPoiToStart) {
        this.notRequestBeInPoiToStart = notRequestBeInPoiToStart;
    }

    public boolean isNotRequestBeInPoiToFinish() {
        return notRequestBeInPoiToFinish;
    }

    public void setNotRequestBeInPoiToFinish(boolean notRequestBeInPoiToFinish) {
        this.notRequestBeInPoiToFinish = notRequestBeInPoiToFinish;
    }
}
