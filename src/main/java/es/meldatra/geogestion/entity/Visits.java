package es.meldatra.geogestion.entity;

import java.io.Serializable;

/**
 * A client's visits. Client only carries it; no screen reads or fills it yet. Serializable because
 * Client is.
 */
public class Visits implements Serializable {
}
