package es.meldatra.geogestion.calendar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * Date dialog reduced to month and year; the picked values are kept in the fields.
 */
public class DateFragment extends DialogFragment {

    private int mYear;
    private int mMonth;
    private int mDay;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        // Year and month reset to the current ones on every dialog creation; mDay keeps whatever
        // was last set, or today's day when none was set yet.
        mMonth = c.get(Calendar.MONTH);
        if (mDay == 0) {
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }

        return customDatePicker();
    }

    DatePickerDialog.OnDateSetListener mDateSetListner = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
        }
    };

    // Hides the day column of the picker through reflection so only month and year remain
    private DatePickerDialog customDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(getContext(), mDateSetListner, mYear, mMonth, mDay);
        try {
            Field[] datePickerDialogFields = dialog.getClass().getDeclaredFields();
            for (Field datePickerDialogField : datePickerDialogFields) {
                // If the dialog has no field with this name, the lookup by view id below still
                // applies.
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(dialog);
                    Field datePickerFields[] = datePickerDialogField.getType().getDeclaredFields();
                    for (Field d : datePickerFields) {
                        // Either field name is accepted as the day column.
                        if ("mDayPicker".equals(d.getName()) || "mDaySpinner".equals(d.getName())) {
                            d.setAccessible(true);
                            Object dayPicker = d.get(datePicker);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
            int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
            View daySpinner = dialog.getDatePicker().findViewById(daySpinnerId);
            if (daySpinner != null) {
                daySpinner.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
        // Any reflection failure is swallowed, and the dialog is still returned with its day
        // column visible.
        return dialog;
    }
}
