/*
 * Plain data holder for a Cartera record made of an id, a name and a description, all strings. It
 * can be created empty and filled through setters, or filled at once through the three-argument
 * constructor.
 */
package es.meldatra.geogestion.entity;

public class Cartera {
    String idCartera;
    String nameCartera;
    String descCartera;

    public Cartera(){}

    public Cartera(String idCartera, String nameCartera, String descCartera){
        this.idCartera = idCartera;
        this.nameCartera = nameCartera;
        this.descCartera = descCartera;
    }

    public String getIdCartera() {
        return idCartera;
    }

    public void setIdCartera(String idCartera) {
        this.idCartera = idCartera;
    }

    public String getNameCartera() {
        return nameCartera;
    }

    public void setNameCartera(String nameCartera) {
        this.nameCartera = nameCartera;
    }

    public String getDescCartera() {
        return descCartera;
    }

    public void setDescCartera(String descCartera) {
        this.descCartera = descCartera;
    }
}
