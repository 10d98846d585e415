package com.whiteelephant.monthpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;

/**
 * Stand-in for the month picker library's dialog (com.whiteelephant.monthpicker), which no registry
 * here serves. An alert dialog with a month and a year wheel; OK hands the chosen month (0 to 11, as
 * in Calendar) and year to the listener.
 */
public class MonthPickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(int selectedMonth, int selectedYear);
    }

    private MonthPickerDialog(Builder builder) {
        super(builder.context);
        // Two NumberPicker wheels stand in for the library's own view, which shows a grid of
        // months beside a list of years.
        NumberPicker month = new NumberPicker(builder.context);
        month.setMinValue(0);
        month.setMaxValue(11);
        month.setDisplayedValues(Arrays.copyOf(DateFormatSymbols.getInstance().getMonths(), 12));
        month.setValue(builder.month);
        NumberPicker year = new NumberPicker(builder.context);
        year.setMinValue(Math.min(builder.minYear, builder.year));
        year.setMaxValue(Math.max(builder.maxYear, builder.year));
        year.setValue(builder.year);
        year.setWrapSelectorWheel(false);
        month.setVisibility(builder.yearOnly ? View.GONE : View.VISIBLE);
        year.setVisibility(builder.monthOnly ? View.GONE : View.VISIBLE);

        LinearLayout layout = new LinearLayout(builder.context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(month);
        layout.addView(year);
        setView(layout);
        setButton(BUTTON_POSITIVE, builder.context.getString(android.R.string.ok),
                (dialog, which) -> builder.listener.onDateSet(month.getValue(), year.getValue()));
        setButton(BUTTON_NEGATIVE, builder.context.getString(android.R.string.cancel), (dialog, which) -> { });
    }

    public static class Builder {
        private final Context context;
        private final OnDateSetListener listener;
        private final int year, month;
        private int minYear = 1900, maxYear = 2100;
        private boolean monthOnly, yearOnly;

        /** Opens at the given year and month (0 to 11). */
        public Builder(Context context, OnDateSetListener listener, int year, int month) {
            this.context = context;
            this.listener = listener;
            this.year = year;
            this.month = month;
        }

        /** Only the month wheel shows; the year stays the given one. */
        public Builder showMonthOnly() {
            this.monthOnly = true;
            this.yearOnly = false;
            return this;
        }

        /** Only the year wheel shows; the month stays the given one. */
        public Builder showYearOnly() {
            this.yearOnly = true;
            this.monthOnly = false;
            return this;
        }

        public Builder setYearRange(int minYear, int maxYear) {
            this.minYear = minYear;
            this.maxYear = maxYear;
            return this;
        }

        public MonthPickerDialog build() {
            return new MonthPickerDialog(this);
        }
    }
}
