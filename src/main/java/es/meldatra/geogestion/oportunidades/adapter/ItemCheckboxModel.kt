/*
 * Holds one option's display name and its mutable checked state.
 */
package es.meldatra.geogestion.oportunidades.adapter

class ItemCheckboxModel(name: String, checked: Boolean) {
    var name: String = ""
    var checked: Boolean = false

    init {
        this.name = name
        this.checked = checked
    }

}
