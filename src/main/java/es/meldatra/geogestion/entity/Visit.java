/*
 * Immutable label and value pair, both set once by the constructor.
 */
package es.meldatra.geogestion.entity;

/**
 * One label and value of a visit's details. info keeps the value as given (text, or the raw JSON
 * value when the details are edited and sent back).
 */
public class Visit {
    private String label;
    /**
     * Typed as Object, so readers must check the runtime type before casting.
     */
    private Object info;

    public Visit(String label, Object info) {
        this.label = label;
        this.info = info;
    }

    public String getLabel() {
        return label;
    }

    public Object getInfo() {
        return info;
    }
}
