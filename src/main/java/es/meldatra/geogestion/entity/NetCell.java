/*
 * Plain public holder for one cell's network identifiers, a timestamp and a type.
 */
package es.meldatra.geogestion.entity;

public class NetCell {

    public int plmn;
    public int lac;
    public int cellid;
    public long ts;
    public int type;
}
