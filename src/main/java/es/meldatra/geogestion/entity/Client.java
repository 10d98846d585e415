/*
 * Holds one client's data: identifiers, contact details, map coordinates, display settings such as
 * icon and colour, extra fields and visit information. It also keeps screen state, the selected
 * flag and the list position. It implements ClientTask through its getLatitude, getLongitude,
 * getVisitDetail and getNameClient accessors, so it can be passed wherever that interface is
 * expected. Apart from getFormatedHour, every method only reads or writes one field.
 */
package es.meldatra.geogestion.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization writes every non-transient field, so the ExtraField, HistVisit and Visits
 * objects referenced here are written along with the client.
 */
public class Client implements Serializable, ClientTask {

    private String idClient;
    private String ref;
    private String nameClient;
    private String phoneClient;
    private String radioClient;
    /**
     * Primitive coordinates default to 0.0 when never set, so an unset position cannot be told
     * apart from a real 0,0 by its value alone.
     */
    private double latitude;
    private double longitude;
    private String addressClient;
    private String icon;
    private String image;
    private ArrayList<ExtraField> extraFields;
    private String emailClient;
    private String itineraryId;
    //Variables cliente
    private String descClient;
    private String colorClient;
    private String ifClient;
    private String visitDetail;
    //Variables temporales para añadir a visitas
    private boolean selected;

    /**
     * Kept separately from isVisited; each flag has its own getter and setter, and neither updates
     * the other.
     */
    private boolean isVisitedManual;

    private boolean isVisited;
    //Variables activity
    private int position;

    private HistVisit histVisit;
    /**
     * Set independently of histVisit, and nothing here keeps the id and the object in step.
     */
    private String histVisitId;

    private String original;
    /**
     * Stored and returned by reference, so changes made through the getter's list change this
     * client's groups.
     */
    private ArrayList<String> groupClient;
    private Visits visits;

    private String jsonObjectExtrafield;

    /**
     * Boxed, so it stays null until set, unlike the primitive coordinates; unboxing a null value
     * throws.
     */
    private Double credit;


    public String getJsonObjectExtrafield() {
        return jsonObjectExtrafield;
    }

    public void setJsonObjectExtrafield(String jsonObjectExtrafield) {
        this.jsonObjectExtrafield = jsonObjectExtrafield;
    }

    public HistVisit getHistVisit() {
        return histVisit;
    }

    public void setHistVisit(HistVisit histVisit) {
        this.histVisit = histVisit;
    }

    /**
     * Plain int defaulting to 0, so an unset position reads as the first slot.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setHistVisitId(String histVisitId) {
        this.histVisitId = histVisitId;
    }

    public String getIdClient() {
        return idClient;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }

    public String getNameClient() {
        return nameClient;
    }

    public void setNameClient(String nameClient) {
        this.nameClient = nameClient;
    }

    public void setRadioClient(String RadioClient) {
        this.radioClient = RadioClient;
    }

    public void setAddressClient(String addressClient) {
        this.addressClient = addressClient;
    }


    public String getDescClient() {
        return descClient;
    }

    public void setDescClient(String descClient) {
        this.descClient = descClient;
    }

    public String getColorClient() {
        return colorClient;
    }

    public void setColorClient(String colorClient) {
        this.colorClient = colorClient;
    }

    public String getVisitDetail() {
        return visitDetail;
    }

    public void setVisitDetail(String visitDetail) {
        this.visitDetail = visitDetail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    //Convierte HHMM en "HH:MM"
    public String getFormatedHour(int hourInt){
        // Zero means no hour and yields null. Otherwise the value is zero-padded to four digits
        // and split after the second: 930 becomes "0930" and then "09:30", and 1415 becomes
        // "14:15". A value above 9999 keeps only its first four digits, so 12345 gives "12:34".
        if(hourInt!=0){
            String hour=String.format("%04d",hourInt);
            hour=hour.substring(0,2)+":"+ hour.substring(2,4);
            return  hour;
        }else{
            return  null;
        }
    }

    public String getIfClient() {
        return ifClient;
    }

    public void setIfClient(String ifClient) {
        this.ifClient = ifClient;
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

    public String getRadioClient() {
        return radioClient;
    }

    public String getAddressClient() {
        return addressClient;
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

    public String getItineraryId() {
        return itineraryId;
    }

    public void setItineraryId(String itineraryId) {
        this.itineraryId = itineraryId;
    }

    public String getHistVisitId() {
        return histVisitId;
    }

    public String getPhoneClient() {
        return phoneClient;
    }

    public void setPhoneClient(String phoneClient) {
        this.phoneClient = phoneClient;
    }

    public ArrayList<String> getGroupClient() {
        return groupClient;
    }

    public void setGroupClient(ArrayList<String> groupClient) {
        this.groupClient = groupClient;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public ArrayList<ExtraField> getExtraFields() {
        return extraFields;
    }

    public void setExtraFields(ArrayList<ExtraField> extraFields) {
        this.extraFields = extraFields;
    }

    public String getEmailClient() {
        return emailClient;
    }

    public void setEmailClient(String emailClient) {
        this.emailClient = emailClient;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public boolean isVisited() {
        return isVisited;
    }

    public void setVisited(boolean visited) {
        this.isVisited = visited;
    }

    public boolean isVisitedManual() {
        return isVisitedManual;
    }

    public void setVisitedManual(boolean visitedManual) {
        isVisitedManual = visitedManual;
    }

    public Visits getVisits() {
        return visits;
    }

    public void setVisits(Visits visits) {
        this.visits = visits;
    }

    public Double getCredit() {
        return credit;
    }

    public void setCredit(Double credit) {
        this.credit = credit;
    }
}
