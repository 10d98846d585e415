/*
 * Mutable card value with a no-argument constructor, so every field stays null or 0 until it is
 * set.
 */
package es.meldatra.geogestion.entity;

/**
 * One statistic card: quantity out of global. type names the string resource used as the card's
 * title when no title is given.
 */
public class Stat {
    private String title;
    private String type;
    /**
     * Doubles keep fractions; the ratio to global is left to the caller, and a global of 0 would
     * give an infinite or NaN ratio.
     */
    private double quantity;
    private double global;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getGlobal() {
        return global;
    }

    public void setGlobal(double global) {
        this.global = global;
    }
}
