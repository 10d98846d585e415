/*
 * Holds one colour-spinner entry as a key and label pair. The two-argument constructor sets both,
 * the no-argument one leaves both null, and no setters exist.
 */
package es.meldatra.geogestion.entity;

/**
 * Colour entry of the colour spinners. hex holds the key sent as the colour, such as "red", or the
 * empty string for the placeholder entry; name is the label shown.
 */
public class Colour {
    private String hex;
    private String name;

    public Colour() {
    }

    public Colour(String hex, String name) {
        this.hex = hex;
        this.name = name;
    }

    public String getHex() {
        return hex;
    }

    public String getName() {
        return name;
    }
}
