/*
 * Builds one editable row per dynamic extra field inside a LinearLayout, then checks that the
 * required ones have been filled. addExtraFieldToFill picks a layout by the field's type string,
 * labels it, fills in any stored value and inserts the row at the given index.
 * missingRequiredExtraField reads each row back by its position, so rows must be added in the same
 * order as the list later passed for validation. Checkbox rows open a ListCheckboxFragment dialog,
 * and file rows hand attaching to a FileHelper, which also supplies the file value during
 * validation.
 */
package es.meldatra.geogestion.utils

import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.textfield.TextInputLayout
import com.hypertrack.hyperlog.HyperLog

import es.talbetro.mycompany.R
import es.meldatra.geogestion.entity.ExtraField
import es.meldatra.geogestion.helpers.FileHelper
import es.meldatra.geogestion.oportunidades.ListCheckboxFragment

object ExtraFieldsUtils {
    /**
     * Inflates with a null parent, so the row is sized by parentLayout when added. The index is
     * both the row's position in parentLayout and the id passed to the checkbox dialog and the
     * file helper. It must lie between 0 and the current child count, or addView throws.
     */
    @JvmStatic
    fun addExtraFieldToFill(
        currentActivity: AppCompatActivity,
        inflater: LayoutInflater,
        parentLayout: LinearLayout,
        extraField: ExtraField,
        index: Int,
        fileHelper: FileHelper?
    ) {
        HyperLog.i(
            "GvNewClientActivity",
            "ExtraFieldsUtils:incomingField " + extraField.type + " " + extraField.id + " , index " + index
        )
        // Every branch assigns view exactly once, so it can stay a val.
        val view: View
        when (extraField.type) {
            "text" -> {
                view =
                    inflater.inflate(R.layout.item_extrafield_tofill_text, null)
                val viewGroup = view.findViewById<TextInputLayout>(R.id.extrafield_tofill)
                // A required field shows a "(*) " prefix, so a required field named Phone shows
                // "(*) Phone".
                viewGroup.hint =
                    if (extraField.required) "(*) " + extraField.name else extraField.name
                // Both null and an empty string leave the input blank, showing only the hint.
                if (extraField.value != null && "" != extraField.value) {
                    view.findViewById<TextView>(R.id.extrafield_tofill_value).text =
                        extraField.value
                }
            }
            "radio" -> {
                view =
                    inflater.inflate(R.layout.item_extrafield_tofill_radio, null)
                val spinnerOptions = view.findViewById<Spinner>(R.id.extrafield_tofill)
                view.findViewById<TextView>(R.id.extrafield_tofill_name).text =
                    if (extraField.required) "(*) " + extraField.name else extraField.name
                val options = extraField.options
                // The field's options become the spinner entries in their given order.
                val arrayAdapter =
                    ArrayAdapter(currentActivity, android.R.layout.simple_spinner_item, options)
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinnerOptions.adapter = arrayAdapter
                if (extraField.value != null && "" != extraField.value) {
                    // getPosition finds the option equal to the stored text, and the spinner then
                    // opens on that entry.
                    spinnerOptions.setSelection(arrayAdapter.getPosition(extraField.value))
                }
            }
            "checkbox" -> {
                // With no stored value the dialog starts from a single empty string. A stored
                // "A,B" becomes ["A", "B"]. split does not trim, so "A, B" gives " B".
                var value = listOf("")
                var withVal = false
                if (extraField.value != null && "" != extraField.value) {
                    withVal = true
                    value = extraField.value!!.split(",")
                }
                val fm = currentActivity.supportFragmentManager
                // One dialog is made per row and reused on every tap. It gets the row index so its
                // result can be tied to this row.
                val dialogFragment = ListCheckboxFragment(
                    index,
                    extraField.options!!,
                    value
                )
                view =
                    inflater.inflate(R.layout.item_extrafield_tofill_checkbox, null)
                view.findViewById<TextView>(R.id.extrafield_tofill_name).text =
                    if (extraField.required) "(*) " + extraField.name else extraField.name
                // Only a stored value is copied into the summary text. Validation later reads this
                // same TextView for checkbox fields.
                if (withVal) {
                    view.findViewById<TextView>(R.id.extrafield_tofill_value).text =
                        extraField.value
                }
                val linearLayout = view.findViewById<LinearLayout>(R.id.extrafield_tofill_container)
                // showNow commits at once, so isAdded is already true on a second quick tap.
                // Without this check, showing the same fragment again would throw.
                linearLayout.setOnClickListener { if (!dialogFragment.isAdded) dialogFragment.showNow(fm, "listCheckboxFragment") }
            }
            "number" -> {
                view =
                    inflater.inflate(R.layout.item_extrafield_tofill_number, null)
                val tIL = view.findViewById<TextInputLayout>(R.id.extrafield_tofill)
                tIL.hint =
                    if (extraField.required) "(*) " + extraField.name else extraField.name
                if (extraField.value != null && "" != extraField.value) {
                    view.findViewById<TextView>(R.id.extrafield_tofill_value).text =
                        extraField.value
                }
            }
            "file" -> {
                // The state stays empty for a new field and becomes "saved" when a stored file
                // name exists.
                var fileFieldState = ""
                var currentFieldValue = ""
                view = inflater.inflate(R.layout.item_extrafield_tofill_file, null)
                view.findViewById<TextView>(R.id.extrafield_tofill_name).text =
                    if (extraField.required) "(*) " + extraField.name else extraField.name
                val button = view.findViewById<Button>(R.id.extrafield_attach_file)
                if (extraField.value != null && "" != extraField.value) {
                    val valueView = view.findViewById<TextView>(R.id.extrafield_tofill_value)
                    fileFieldState = "saved"
                    currentFieldValue = extraField.value
                    valueView.text = extraField.value
                    valueView.visibility = View.VISIBLE
                    if (fileHelper != null) {
                        // Registers the stored file with the helper, which
                        // missingRequiredExtraField later queries instead of reading the view.
                        fileHelper.setFieldSavedVal(extraField.id, currentFieldValue, fileFieldState)
                    }
                }
                // The listener captures these build-time values, so every tap passes the same
                // value and state. Later attach or remove choices must be tracked by FileHelper.
                val finalVal = currentFieldValue
                val finalSt = fileFieldState
                button.setOnClickListener {
                    if (fileHelper != null) {
                        // With a null fileHelper the attach button does nothing.
                        fileHelper.launchDialogAttach(
                            index,
                            currentActivity.getString(R.string.file),
                            currentActivity.getString(R.string.camera),
                            currentActivity.getString(R.string.gallery),
                            currentActivity.getString(R.string.remove_file),
                            currentActivity.getString(R.string.attach_file),
                            extraField.id,
                            finalVal,
                            finalSt
                        )
                    }
                }
            }
            "url" -> {
                view =
                    inflater.inflate(R.layout.item_extrafield_tofill_url, null)
                val tILUrl =
                    view.findViewById<TextInputLayout>(R.id.extrafield_tofill)
                tILUrl.hint =
                    if (extraField.required) "(*) " + extraField.name else extraField.name
                if (extraField.value != null && "" != extraField.value) {
                    view.findViewById<TextView>(R.id.extrafield_tofill_value).text =
                        extraField.value
                }
            }
            else -> {
                // Unknown or missing types are shown as a text field
                view =
                    inflater.inflate(R.layout.item_extrafield_tofill_text, null)
                val viewGroup = view.findViewById<TextInputLayout>(R.id.extrafield_tofill)
                viewGroup.hint =
                    if (extraField.required) "(*) " + extraField.name else extraField.name
                if (extraField.value != null && "" != extraField.value) {
                    view.findViewById<TextView>(R.id.extrafield_tofill_value).text =
                        extraField.value
                }
            }
        }
        parentLayout.addView(view, index)
    }

    /**
     * Walks the fields in list order and returns the name of the first required field whose row is
     * empty, after focusing that row. It returns "ok" when none is empty.
     */
    @JvmStatic
    fun missingRequiredExtraField(
        parentLayout: LinearLayout,
        extraFields: ArrayList<ExtraField>,
        fileHelper: FileHelper?
    ): String {
        for (i in extraFields.indices) {
            val field = extraFields[i]
            if (field.required) {
                HyperLog.i(
                    "GvNewClientActivity",
                    "ExtraFieldsUtils:fieldName: " + field.name + " :isReq:" + field.required
                )
                // Row i is assumed to belong to field i, which holds only if parentLayout holds
                // exactly these rows, added in list order.
                val itemField = parentLayout.getChildAt(i)
                // The value source depends on the type. Radio rows give the selected option's
                // text. Checkbox rows give the dialog's summary text. File rows ask the helper,
                // and a null fileHelper throws here as soon as a required file field is reached.
                // Any other type reads the EditText, matching the text layout used for unknown
                // types.
                val fieldVal: CharSequence = when (field.type) {
                    "text" -> itemField.findViewById<EditText>(R.id.extrafield_tofill_value).text.toString()
                    "radio" -> itemField.findViewById<Spinner>(R.id.extrafield_tofill).selectedItem.toString()
                    "checkbox" -> itemField.findViewById<TextView>(R.id.extrafield_tofill_value).text
                    "number" -> itemField.findViewById<EditText>(R.id.extrafield_tofill_value).text.toString()
                    // A file marked for removal counts as empty
                    "file" -> fileHelper!!.getFieldInfo(field.id, "cntFileName").replace("removeMe", "")
                    else -> itemField.findViewById<EditText>(R.id.extrafield_tofill_value).text.toString()
                }

                HyperLog.i("GvNewClientActivity", "ExtraFieldsUtils:fieldVal $fieldVal")
                if ("" == fieldVal) {
                    // A plain row container is not focusable in touch mode by default, so
                    // requestFocus would fail without this line.
                    itemField.isFocusableInTouchMode = true
                    itemField.requestFocus()
                    return field.name
                }
            }
        }
        // Also returned for an empty list or when no field is required.
        return "ok"
    }
}
