/*
 * Wraps DatePickerDialog in a DialogFragment. newInstance stores the listener in a field, and
 * onCreateDialog builds the dialog on the current date each time the dialog is created.
 */
package es.meldatra.geogestion.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog that opens on today's date and hands the chosen date to the listener given
 * to newInstance (month zero-based, as DatePickerDialog gives it).
 */
public class DatePickerFragment extends DialogFragment {

    /**
     * Held only in memory: a fragment the system re-creates starts with this null, and the dialog
     * then reports the chosen date to nobody.
     */
    private DatePickerDialog.OnDateSetListener listener;

    public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new Calendar at each creation, so a dialog re-created on a later day opens on that
        // day.
        final Calendar c = Calendar.getInstance();
        return new DatePickerDialog(requireActivity(), listener, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
}
