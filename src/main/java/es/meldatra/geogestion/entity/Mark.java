/*
 * Holds one map point or client: identifiers, name, address, contact data, display attributes such
 * as color, icon, image and radius, a group list and coordinates, plus flags for selection and
 * client status. Most fields map to MARKS columns, as their comments note. They are read and
 * written through plain getters and setters with no checks, so any String or list field may be
 * null. The class is Serializable, so all its fields, the group list included, travel with it when
 * it is serialized.
 */
package es.meldatra.geogestion.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Mark implements Serializable {
    private String ref;// MARKS.REF
    private String idMark;// MARKS.ID: identificador
    private String nameMark;// MARKS.NAME: nombre
    private String addressMark;// MARKS.ADDRESS: dirección
    private String descMark;// MARKS.DESCRIPTION
    private String phoneMark;// MARKS.PHONE: telefono
    private String radioMark;// MARKS.RADIUS
    private String icon;// MARKS.ICON
    private String image;//MARKS.IMAGE
    private ArrayList<String> groupMark;// MARKS.GROUP

    private String colorMark;// MARKS.COLOR

    private String visit; // Visita asociada MARKS.VISIT

    private String refMark;//Referencia de cliente

    private String mailMark;//Dirección de correo

    /**
     * Coordinates default to 0.0 until set, so an unset mark reads as 0,0.
     */
    private double latitude;
    private double longitude;

    private boolean selected; //Mark seleccionado
    private boolean client; //Indica que es un cliente

    /**
     * Turns an HHMM integer into "HH:MM" text by zero-padding to four digits and splitting after
     * the second digit: 930 becomes "0930" and then "09:30". Zero returns null, meaning no hour.
     * Values with more than four digits keep only their first four, so 12345 gives "12:34". The
     * method uses no instance state.
     */
    public String getFormatedHour(int hour){
        String result = null;

        if(hour != 0){
            String hourF = String.format("%04d", hour);
            result = hourF.substring(0,2)+":"+hourF.substring(2,4);
        }

        return result;
    }


    public String getVisit() {
        return visit;
    }

    public void setVisit(String visit) {
        this.visit = visit;
    }

    public String getAddressMark() {
        return addressMark;
    }

    public void setAddressMark(String addressMark) {
        this.addressMark = addressMark;
    }

    public String getIdMark() {
        return idMark;
    }

    public void setIdMark(String idMark) {
        this.idMark = idMark;
    }

    public String getNameMark() {
        return nameMark;
    }

    public String getDescMark() {
        return descMark;
    }

    public String getPhoneMark() {
        return phoneMark;
    }

    public String getColorMark() {
        return colorMark;
    }

    public String getRadioMark() {
        return radioMark;
    }

    public void setNameMark(String nameMark) {
        this.nameMark = nameMark;
    }

    public void setDescMark(String descMark) {
        this.descMark = descMark;
    }

    public void setPhoneMark(String phoneMark) {
        this.phoneMark = phoneMark;
    }

    public void setColorMark(String colorMark) {
        this.colorMark = colorMark;
    }

    public void setRadioMark(String radioMark) {
        this.radioMark = radioMark;
    }

    public ArrayList<String> getGroupMark() {
        return groupMark;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getGroupMark.
     */
    public void setGroupMark(ArrayList<String> groupMark) {
        this.groupMark = groupMark;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isClient() {
        return client;
    }

    public void setClient(boolean client) {
        this.client = client;
    }

    public String getRefMark() {
        return refMark;
    }

    public void setRefMark(String refMark) {
        this.refMark = refMark;
    }

    public String getMailMark() {
        return mailMark;
    }

    public void setMailMark(String mailMark) {
        this.mailMark = mailMark;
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

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }
}
