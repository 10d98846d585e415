package es.meldatra.geogestion.calendar;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import es.talbetro.mycompany.R;

/**
 * 24-hour time picker that writes the chosen time as "HH:mm" into the host screen's field picked
 * by the "range" argument: 1 the start hour (hourStart), 2 the end hour (hourEnd), 3 the adjusted
 * time (hoursAdjusted). The dialog opens on the time already shown in that field.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private TextView target() {
        int range = getArguments() != null ? getArguments().getInt("range", 1) : 1;
        int id = range == 3 ? R.id.hoursAdjusted : range == 2 ? R.id.hourEnd : R.id.hourStart;
        return requireActivity().findViewById(id);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int hour = 0;
        int minute = 0;
        TextView field = target();
        if (field != null) {
            String[] units = field.getText().toString().trim().split(":");
            try {
                hour = Integer.parseInt(units[0]);
                minute = Integer.parseInt(units[1]);
            } catch (RuntimeException e) {
                // A field without "HH:mm" text opens the picker at 00:00.
                hour = 0;
                minute = 0;
            }
        }
        return new TimePickerDialog(requireActivity(), this, hour, minute, true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        TextView field = target();
        if (field != null) {
            field.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
        }
    }
}
