/*
 * Plain mutable data holder for one contact record, filled either through one of its three
 * constructors or field by field through setters. The class runs no checks, so every field holds
 * exactly what was last passed in. Its status values come in three groups of flag, timestamp and
 * extra value: absent, wdp and paused. Nothing keeps the members of a group in step with each
 * other, so callers that change one must set the others themselves.
 */
package es.meldatra.geogestion.entity;

public class Contact {
    private String imei;
    private String identifier;
    private String details;
    private String telephone_number;
    private String workRole;
    private String email;
    /**
     * Stored as an int rather than a boolean, and the class puts no limit on its range.
     */
    private int tracking;
    private String photoID;
    private String photo;
    /**
     * The absent group is absent, absentTs and absentReason. Each is set on its own, so a flag can
     * change while a stale timestamp or reason stays behind.
     */
    private int absent;
    private long absentTs;
    private String absentReason;
    /**
     * The wdp group is wdp, wdpId and wdpText. It follows the same pattern as the absent group,
     * with an int value plus two strings.
     */
    private int wdp;
    private String wdpId;
    private String wdpText;
    /**
     * The paused group mirrors the absent group, except that pausedReason is an int while
     * absentReason is a String. Callers therefore pass a code here and free text there.
     */
    private int paused;
    private long pausedTs;
    private int pausedReason;

    /**
     * Leaves every String null and every number zero until the setters run.
     */
    public Contact() {
    }
    /**
     * Sets only the two identifying fields; everything else keeps its default of null or zero.
     */
    public Contact(String _imei, String _identifier) {
        this.imei = _imei;
        this.identifier = _identifier;
    }
    /**
     * Assigns each argument to the field of the same position. Many neighbouring parameters share
     * a type (String, int, long), so passing two of them in swapped order still compiles and
     * silently stores values in the wrong fields.
     */
    public Contact(String _imei, String _identifier, String _details, String _telephone_number,
        String _workRole, String _email, int _tracking, String _photoID, String _photo, int _absent,
        long _absentTs, String _absentReason, int _wdp, String _wdpId, String _wdpText, int _paused,
        long _pausedTs, int _pausedReason) {
        this.imei = _imei;
        this.identifier = _identifier;
        this.details = _details;
        this.telephone_number =_telephone_number;
        this.workRole=_workRole;
        this.email=_email;
        this.tracking=_tracking;
        this.photoID=_photoID;
        this.photo=_photo;
        this.absent = _absent;
        this.absentTs = _absentTs;
        this.absentReason = _absentReason;
        this.wdp = _wdp;
        this.wdpId = _wdpId;
        this.wdpText = _wdpText;
        this.paused = _paused;
        this.pausedTs = _pausedTs;
        this.pausedReason = _pausedReason;
    }

    public String getImei() {
        return imei;
    }
    public void setImei(String imei) {
        this.imei = imei;
    }
    public String getIdentifier() {
        return identifier;
    }
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getTelephone_number() {
        return telephone_number;
    }

    public void setTelephone_number(String telephone_number) {
        this.telephone_number = telephone_number;
    }

    public String getWorkRole() {
        return workRole;
    }

    public void setWorkRole(String workRole) {
        this.workRole = workRole;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getTracking() {
        return tracking;
    }

    public void setTracking(int tracking) {
        this.tracking = tracking;
    }

    public String getPhotoID() {
        return photoID;
    }

    public void setPhotoID(String photoID) {
        this.photoID = photoID;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getAbsent() {
        return absent;
    }

    public void setAbsent(int absent) {
        this.absent = absent;
    }

    public long getAbsentTs() {
        return absentTs;
    }

    public void setAbsentTs(long absentTs) {
        this.absentTs = absentTs;
    }

    public String getAbsentReason() {
        return absentReason;
    }

    public void setAbsentReason(String absentReason) {
        this.absentReason = absentReason;
    }

    public int getWdp() {
        return wdp;
    }

    public void setWdp(int wdp) {
        this.wdp = wdp;
    }

    public String getWdpId() {
        return wdpId;
    }

    public void setWdpId(String wdpId) {
        this.wdpId = wdpId;
    }

    public String getWdpText() {
        return wdpText;
    }

    public void setWdpText(String wdpText) {
        this.wdpText = wdpText;
    }

    public void setPaused(int paused) {
        this.paused = paused;
    }

    public int getPaused() {
        return paused;
    }

    public void setPausedTs(long pausedTs) {
        this.pausedTs = pausedTs;
    }

    public long getPausedTs() {
        return pausedTs;
    }

    public void setPausedReason(int pausedReason) {
        this.pausedReason = pausedReason;
    }

    public int getPausedReason() {
        return pausedReason;
    }
}
