/*
 * Lets the user pick a future day on a month calendar and send a compensation request for it,
 * either for the whole day or for a start and end hour. onCreate wires up the calendar, the
 * full-day switch and the two time pickers. The fields fullDay, daySelected and formatDate carry
 * the current choice between those listeners. The compensate menu action checks that choice and
 * hands it to compensateHours, which posts it to the web service through the shared request queue
 * and shows the answer in a dialog. updateCalendar marks days read from two stored preferences.
 */
package es.meldatra.geogestion.calendar;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompensateHoursActivity extends AppCompatActivity {

    private MaterialCalendarView mCalendarView;
    protected static final String TAG =
            "CompensateHoursActivity";
    private TextView dayStart, dayEnd;
    private TextView hourStart, hourEnd;
    /**
     * Day the request is for: today at first, then replaced by every calendar selection.
     */
    private CalendarDay daySelected;
    /**
     * Mirrors the switch; while true no hours are sent and the hours panel stays hidden.
     */
    private boolean fullDay = true;
    private LinearLayout startLayout, endLayout;
    private LinearLayout hoursNoReport;
    private Switch switchFullday;
    /**
     * Selected day as a short localized date with year, copied into both day labels when the
     * switch is turned off.
     */
    private String formatDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compensate_hours);

        SpannableString s = new SpannableString(getString(R.string.compensate_hours));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(s);

        Constants.appContext = getApplicationContext();
        mCalendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
        // Today is selected before getSelectedDate is read below, so daySelected starts out
        // non-null.
        mCalendarView.setDateSelected(CalendarDay.today(), true);
        mCalendarView.addDecorator(new Utils.TodayDecorator(getResources().getColor(R.color.erigeo_blue_primary)));
        mCalendarView.addDecorator(new Utils.HighlightWeekendsDecorator(getResources().getColor(R.color.erigeo_grey_light)));
        // Decorators for stored days are added after the today and weekend decorators.
        updateCalendar();

        daySelected = mCalendarView.getSelectedDate();
        formatDate = DateUtils.formatDateTime(CompensateHoursActivity.this, daySelected.getDate().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
        hoursNoReport = (LinearLayout) findViewById(R.id.hours_noreport);
        switchFullday = (Switch) findViewById(R.id.fullday);
        switchFullday.setChecked(true);
        fullDay = true;
        hoursNoReport.setVisibility(View.GONE);
        switchFullday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Turning the switch off resets both day labels to the selected day and both hours
                // to 00:00, so a request sent without picking times has equal start and end. The
                // text views used here are looked up further down in onCreate, before any click
                // can reach this code.
                if (switchFullday.isChecked()) {
                    hoursNoReport.setVisibility(View.GONE);
                    fullDay = true;
                } else {
                    fullDay = false;
                    hoursNoReport.setVisibility(View.VISIBLE);
                    dayStart.setText(formatDate);
                    dayEnd.setText(formatDate);
                    hourStart.setText("00:00");
                    hourEnd.setText("00:00");
                }
            }
        });
        startLayout = (LinearLayout) findViewById(R.id.startLayout);
        startLayout.setOnClickListener(view -> {
            DialogFragment timeFragment = new TimePickerFragment();
            Bundle args = new Bundle();
            // The start row passes range 1 and the end row passes range 2, so the shared picker
            // can tell which row opened it.
            args.putInt("range", 1);
            timeFragment.setArguments(args);
            timeFragment.show(getSupportFragmentManager(), "TimePicker");
        });
        endLayout = (LinearLayout) findViewById(R.id.endLayout);
        endLayout.setOnClickListener(view -> {
            DialogFragment timeFragment = new TimePickerFragment();
            Bundle args = new Bundle();
            args.putInt("range", 2);
            timeFragment.setArguments(args);
            timeFragment.show(getSupportFragmentManager(), "TimePicker");
        });
        dayStart = (TextView) findViewById(R.id.dayStart);
        dayEnd = (TextView) findViewById(R.id.dayEnd);
        hourStart = (TextView) findViewById(R.id.hourStart);
        hourEnd = (TextView) findViewById(R.id.hourEnd);

        // Picking any new day restores full-day mode, so hours chosen for an earlier day are not
        // sent for this one.
        mCalendarView.setOnDateChangedListener((widget, date, selected) -> {
            daySelected = date;
            formatDate = DateUtils.formatDateTime(CompensateHoursActivity.this, daySelected.getDate().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
            switchFullday.setChecked(true);
            fullDay = true;
            hoursNoReport.setVisibility(View.GONE);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.compensate_hours, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.compensate) {
            String start = "";
            String end = "";
            boolean correctHours = true;

            // Only days strictly after today pass; today and past days get the
            // check_compensate_is_before alert.
            if (daySelected.isAfter(CalendarDay.today())) {
                if (!fullDay) {
                    start = hourStart.getText().toString();
                    end = hourEnd.getText().toString();
                    // Hours are compared only when not in full-day mode, where start and end
                    // otherwise stay empty. Only a start later than the end is rejected; equal
                    // times, such as the default 00:00 pair, pass.
                    if (Utils.parseDate(start).after(Utils.parseDate(end))) {
                        correctHours = false;
                    }
                }

                if (correctHours) {

                    // Type 6 is fixed for this screen. In full-day mode start and end are empty
                    // strings, which makes compensateHours leave out from and to.
                    if (Utils.isNetworkAvailable(CompensateHoursActivity.this))
                        compensateHours(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), Utils.getFormatWSDate(mCalendarView.getSelectedDate().getDate()), 6, start, end, fullDay);
                    else {
                        AlertDialog.Builder adb = new AlertDialog.Builder(CompensateHoursActivity.this);
                        adb.setPositiveButton(R.string.ok, (dialog, which) -> {
                        });
                        adb.setMessage(getString(R.string.no_internet));
                        adb.create().show();
                    }
                } else
                    Utils.showAlert(CompensateHoursActivity.this, getString(R.string.check_hours));
            } else
                Utils.showAlert(CompensateHoursActivity.this, getString(R.string.check_compensate_is_before));
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the applyRequest body and posts it. The progress dialog stays up until either the
     * response or the error callback hides it.
     */
    public void compensateHours(String license, String deviceId, final int day, int type,
                                String start, String end, boolean fullDay) {

        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("op", "applyRequest");
        jsonParams.put("serial", license);
        jsonParams.put("imei", deviceId);
        jsonParams.put("day", day);
        jsonParams.put("type", type);
        jsonParams.put("text", Utils.getTypeRequest(CompensateHoursActivity.this, type));
        // An empty start or end means full day, so from and to are left out rather than sent
        // blank.
        if (!start.equals(""))
            jsonParams.put("from", start);
        if (!end.equals(""))
            jsonParams.put("to", end);
        jsonParams.put("identifier", Utils.getStringPrefs("worker_name", ""));

        // The fullDay key is only sent when true; a partial-day request has no fullDay key at all.
        if (fullDay)
            jsonParams.put("fullDay", true);

        HyperLog.i(TAG, "parametros:" + jsonParams);

        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.wait));
        progress.show();

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://server.example:8007") + "/mobileController.m2m", new JSONObject(jsonParams),
                response -> {

                    progress.hide();
                    HyperLog.i(TAG, "response:" + response);
                    try {
                        // Code 0 means accepted, and the success dialog closes the screen when
                        // dismissed. Any other code carries in text the name of a string resource,
                        // which is looked up and shown as an alert.
                        if (response.getString("code").equals("0")) {

                            AlertDialog.Builder adb = new AlertDialog.Builder(CompensateHoursActivity.this);
                            adb.setPositiveButton(R.string.ok, (dialog, which) -> CompensateHoursActivity.this.finish());
                            adb.setMessage(getString(R.string.compensate_success));
                            adb.create().show();
                        } else {

                            Utils.showAlert(CompensateHoursActivity.this, getString(Utils.getStringIdentifier(CompensateHoursActivity.this, response.getString("text"))));
                        }

                    } catch (Exception e) {
                        // Reached when code or text is missing or the resource name is unknown.
                        // The alert is skipped once the activity is finishing.
                        if (!isFinishing()) {
                            HyperLog.e(TAG, "Exception:" + e.getMessage());
                            Utils.showAlert(CompensateHoursActivity.this, getString(Utils.getStringIdentifier(CompensateHoursActivity.this, "WS_Service_Error")));
                        }
                    }
                }, error -> {
            progress.hide();
            if (!isFinishing()) {

                HyperLog.e(TAG, "VolleyError:CompensateHoursActivity:" + error.getMessage());
                Utils.showAlert(CompensateHoursActivity.this, getString(Utils.getStringIdentifier(CompensateHoursActivity.this, "Volley_Error")));
            }

        });

        MySingleton.getInstance(CompensateHoursActivity.this).addToRequestQueue(postRequest);

    }

    private void updateCalendar() {

        // Each preference holds a JSON object whose values are arrays of integers in yyyymmdd
        // form. The digits are split by position into year, month and day, and the month is
        // lowered by one, so 12 becomes 11 for CalendarDay.from.
        String sfes = Utils.getStringPrefs("fes", "");
        if (!sfes.equals("")) {
            ArrayList<CalendarDay> daysFestivo = new ArrayList<>();
            try {
                JSONObject dayjson = new JSONObject(sfes);
                Iterator<String> it = dayjson.keys();
                while (it.hasNext()) {
                    JSONArray arrayJson = dayjson.getJSONArray(it.next());
                    if (arrayJson.length() > 0) {
                        for (int i = 0; i < arrayJson.length(); i++) {
                            // daysFestivo is shared across all keys, so each non-empty array adds
                            // a decorator covering every day read so far, not only its own days.
                            daysFestivo.add(CalendarDay.from(Integer.parseInt(String.valueOf(arrayJson.getInt(i)).substring(0, 4)), Integer.parseInt(String.valueOf(arrayJson.getInt(i)).substring(4, 6)) - 1, Integer.parseInt(String.valueOf(arrayJson.getInt(i)).substring(6, 8))));
                        }
                        mCalendarView.addDecorator(new Utils.FestivoDecorator(Color.RED, daysFestivo));
                    }
                }
            } catch (Exception e) {
                // A malformed value stops reading this preference, but decorators added before the
                // failure stay on the calendar.
                HyperLog.e(TAG, "evaluateFestivo" + e.getMessage());
            }
        }
        String shol = Utils.getStringPrefs("hol", "");
        if (!shol.equals("")) {

            ArrayList<CalendarDay> daysHoly = new ArrayList<>();
            try {
                JSONObject dayjson = new JSONObject(shol);
                Iterator<String> it = dayjson.keys();
                while (it.hasNext()) {
                    JSONArray arrayJson = dayjson.getJSONArray(it.next());
                    if (arrayJson.length() > 0) {
                        for (int i = 0; i < arrayJson.length(); i++) {
                            daysHoly.add(CalendarDay.from(Integer.parseInt(String.valueOf(arrayJson.getInt(i)).substring(0, 4)), Integer.parseInt(String.valueOf(arrayJson.getInt(i)).substring(4, 6)) - 1, Integer.parseInt(String.valueOf(arrayJson.getInt(i)).substring(6, 8))));
                        }
                        // These days are decorated with red plus the circlebackground drawable,
                        // which sets them apart from the fes days.
                        mCalendarView.addDecorator(new Utils.HolyDecorator(Color.RED, daysHoly, getResources().getDrawable(R.drawable.circlebackground)));
                    }
                }
            } catch (Exception e) {
                // As with fes, a failure ends reading hol while earlier decorators remain.
                HyperLog.e(TAG, "evaluateFestivo" + e.getMessage());
            }
        }
    }
}
