/*
 * Holds a client's id, name and remaining credit. Being Serializable lets it travel in a Bundle
 * between screens, and Gson stores its three fields under their own names.
 */
package es.meldatra.geogestion.entity;

import java.io.Serializable;

/**
 * Client of an order. Passed between screens as Serializable and kept as Gson JSON in the order
 * preferences. credit is the amount the client may still order.
 */
public class GpClient implements Serializable {
    private String id;
    private String name;
    /**
     * A boxed Double, so it may be null when no credit is known. Unboxing it into a double without
     * a null check throws a NullPointerException.
     */
    private Double credit;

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

    public Double getCredit() {
        return credit;
    }

    public void setCredit(Double credit) {
        this.credit = credit;
    }
}
