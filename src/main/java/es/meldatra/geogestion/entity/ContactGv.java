/*
 * Holds one contact's five text fields with plain getters and setters and no checks. Gson reads
 * and writes the private fields directly, so renaming a field changes its JSON key.
 */
package es.meldatra.geogestion.entity;

/**
 * One contact of a client or point. The contact list is sent to the server as Gson JSON, so the
 * field names are the server's keys: name, rol, tlf, mail and obs.
 */
public class ContactGv {
    private String name;
    private String rol;
    private String tlf;
    private String mail;
    private String obs;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * getRole and setRole read and write the rol field, so the JSON key stays rol whatever the
     * accessors are called.
     */
    public String getRole() {
        return rol;
    }

    public void setRole(String role) {
        this.rol = role;
    }

    /**
     * The telephone accessors map to the tlf key in the same way.
     */
    public String getTelephoneNumber() {
        return tlf;
    }

    public void setTelephoneNumber(String telephoneNumber) {
        this.tlf = telephoneNumber;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }
}
