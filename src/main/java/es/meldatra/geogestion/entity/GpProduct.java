/*
 * Holds one product line of an order: the catalogue data (id, name, ref, price, stock) and the
 * ordered qty and total. total is stored, not computed, so code that changes qty or price must
 * also call setTotal.
 */
package es.meldatra.geogestion.entity;

import java.io.Serializable;

/**
 * Product of an order. Lists of products travel as Gson JSON (the order's "products"), so the field
 * names are the server's keys. units is the stock, qty the amount ordered and total qty × price.
 */
public class GpProduct implements Serializable {
    /**
     * The leading underscore matches the JSON key. The field has a setter only.
     */
    private String _id;
    private String name;
    private String ref;
    private double price;
    private int units;
    private int qty;
    /**
     * For example, qty 3 at price 2.5 gives 7.5. Sums in double arithmetic can leave small
     * rounding errors.
     */
    private double total;

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
