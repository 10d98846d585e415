/*
 * Holds one order header and its product list. Price is set on its own and is not summed from each
 * product's total. The whole object graph goes through Java serialization, so any new field must
 * hold a Serializable value.
 */
package es.meldatra.geogestion.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One order. Passed between screens as Serializable, so its products are serializable too.
 * createdTs and deliveryTs are seconds since the epoch; status 1 is a new order and 5 a delivered
 * one.
 */
public class GpOrder implements Serializable {
    private String ref;
    /**
     * No range check is made, so any int code from the server is stored as is.
     */
    private int status;
    /**
     * Seconds since the epoch, like deliveryTs. deliveryTs minus createdTs gives the wait in
     * seconds; for example, 86400 is one day.
     */
    private long createdTs;
    private long deliveryTs;
    /**
     * clientId and clientName copy the client's details into the order, so the order does not hold
     * a GpClient object.
     */
    private String clientId;
    private String clientName;
    private String contact;
    private String observations;
    private double price;
    private String commercialId;
    private String commercialName;
    /**
     * ArrayList is Serializable, so the list travels with the order as long as every GpProduct in
     * it does.
     */
    private ArrayList<GpProduct> products;

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreatedTs() {
        return createdTs;
    }

    public void setCreatedTs(long createdTs) {
        this.createdTs = createdTs;
    }

    public long getDeliveryTs() {
        return deliveryTs;
    }

    public void setDeliveryTs(long deliveryTs) {
        this.deliveryTs = deliveryTs;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setCommercialId(String commercialId) {
        this.commercialId = commercialId;
    }

    public String getCommercialName() {
        return commercialName;
    }

    public void setCommercialName(String commercialName) {
        this.commercialName = commercialName;
    }

    /**
     * Returns the held list itself, so changes made by callers show up in this order.
     */
    public ArrayList<GpProduct> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<GpProduct> products) {
        this.products = products;
    }
}
