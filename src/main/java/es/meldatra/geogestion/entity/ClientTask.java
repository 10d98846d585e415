/*
 * Read access to coordinates, name and visit detail; Client implements it.
 */
package es.meldatra.geogestion.entity;

public interface ClientTask {
    double getLatitude();

    double getLongitude();

    String getVisitDetail();

    String getNameClient();
}
