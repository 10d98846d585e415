/*
 * Holds one status option: a value, its description, a numeric valoration with a range string, and
 * a selection flag. Neither constructor sets the flag, so it starts false until setSelected is
 * called.
 */
package es.meldatra.geogestion.entity;

public class Status {

    private String val;
    private String desc;
    private int valoration;
    private String rangeValoration;
    private boolean isSelected;

    public boolean getSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Status(String val, String desc, int valoration, String rangeValoration) {
        this.desc = desc;
        this.val = val;
        this.valoration = valoration;
        this.rangeValoration = rangeValoration;
    }


    /**
     * Leaves every field at its Java default (null strings, 0, false) for filling through the
     * setters.
     */
    public Status(){
    }

    public String getDesc() {
        return desc;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getValoration() {
        return valoration;
    }

    public void setValoration(int valoration) {
        this.valoration = valoration;
    }

    public String getRangeValoration() {
        return rangeValoration;
    }

    public void setRangeValoration(String rangeValoration) {
        this.rangeValoration = rangeValoration;
    }
}
