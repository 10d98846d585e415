/*
 * Holds one catalogue product for the opportunity screens, with prices as text and a selected flag
 * for lists. Because toString returns the name, an ArrayAdapter can show and insert the product
 * without a custom view.
 */
package es.meldatra.geogestion.entity;

/**
 * One product an opportunity can be about. Prices are kept as the text the server sends; minPrice
 * is the lowest price allowed. toString gives the name, which the product autocomplete writes into
 * its field when a product is picked.
 */
public class Product {
    private String productId;
    private String name;
    private String description;
    private String ref;
    private String price;
    /**
     * Text like price, so compare the parsed numbers, not the strings: as text, "9" sorts after
     * "10".
     */
    private String minPrice;
    /**
     * Starts false until setSelected(true) is called.
     */
    private boolean selected;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return name;
    }
}
