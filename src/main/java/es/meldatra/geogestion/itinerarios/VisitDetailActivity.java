package es.meldatra.geogestion.itinerarios;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Visit;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the hour and comment of one visit. It saves straight to the server when opened with the
 * "VisitInfoActivity" extra. Otherwise it hands the edited JSON and "position" back to the caller.
 */
public class VisitDetailActivity extends AppCompatActivity {

    public static String TAG = "VisitDetailActivity";
    private EditText visit_hour;
    private EditText visit_comment;
    private ImageView delete_hour;
    private int position;
    private ArrayList<Visit> arrVisit = new ArrayList<>();
    private boolean isVisitInfoActivity;
    private String poisId = "";
    private int date = 0;
    private int visitsAM = 0;
    private int visitsPM = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_itinerary_detail);
        visit_hour = (EditText) findViewById(R.id.visit_hour);
        // The field is not focusable, so no keyboard opens. The hour changes only through the
        // picker or the delete icon.
        visit_hour.setFocusable(false);
        visit_hour.setClickable(true);
        visit_hour.setLongClickable(false);
        visit_comment = (EditText) findViewById(R.id.visit_comment);
        delete_hour = (ImageView) findViewById(R.id.delete_hour);
        //Set title bar
        SpannableString s = new SpannableString(getString(R.string.edit_visit));
        s.setSpan(new TypefaceSpan(VisitDetailActivity.this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(s);

        Constants.appContext = getApplicationContext();
        // Read the extras

        Bundle b = getIntent().getExtras();
        // Requires extras to be present; getExtras() is read without a check.
        this.position = b.getInt("position");

        this.isVisitInfoActivity = getIntent().getBooleanExtra("VisitInfoActivity", false);
        if (getIntent().hasExtra("poisId"))
            poisId = getIntent().getStringExtra("poisId");
        if (getIntent().hasExtra("date"))
            date = getIntent().getIntExtra("date", 0);
        if (getIntent().hasExtra("visitsAM"))
            visitsAM = getIntent().getIntExtra("visitsAM", 0);
        if (getIntent().hasExtra("visitsPM"))
            visitsPM = getIntent().getIntExtra("visitsPM", 0);

        // "hour" and "comment" fill the two fields. Every other key is kept as a Visit and written
        // back unchanged on save. A "-" marks an empty value, so a comment equal to "-", or an hour
        // containing "-", is left blank.
        try {
            if (b.getString("visits") != null) {
                JSONObject visits = new JSONObject(b.getString("visits"));
                for (int i = 0; i < visits.names().length(); i++) {
                    if (visits.names().get(i).equals("hour")) {
                        if (!Utils.getFormatHour(String.valueOf(visits.getInt("hour"))).contains("-"))
                            visit_hour.setText(Utils.getFormatHour(String.valueOf(visits.getInt("hour"))));
                    } else if (visits.names().get(i).equals("comment")) {
                        if (!visits.getString("comment").equals("-"))
                            visit_comment.setText(visits.getString("comment"));
                    } else {
                        arrVisit.add(new Visit(visits.names().getString(i), visits.get(visits.names().getString(i)).toString()));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        visit_hour.setOnClickListener(view -> {
            showTimePickerDialog();
        });

        delete_hour.setOnClickListener(view -> {
            visit_hour.setText("");
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail_itinerary, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            Intent intent = new Intent();
            JSONObject visit = new JSONObject();
            // The hour "HH:mm" without its colon, e.g. "09:30" becomes 930. An empty field gives
            // 0, meaning no hour. 00:00 also gives 0 and counts as no hour.
            int time = TextUtils.isEmpty(visit_hour.getText().toString()) ? 0 : Integer.parseInt(visit_hour.getText().toString().replace(":", ""));
            // "-" stands for an empty comment; onCreate reads it back as blank.
            String horaEntero = TextUtils.isEmpty(visit_comment.getText().toString()) ? "-" : visit_comment.getText().toString();
            try {
                // Extra keys go in first, so hour, comment and initTs written afterwards replace
                // any key of the same name. A stored initTs survives only when no hour is set.
                for (int i = 0; i < arrVisit.size(); i++) {
                    visit.put(arrVisit.get(i).getLabel(), arrVisit.get(i).getInfo());
                }
                visit.put("hour", time);
                if (time != 0) {
                    // yyyyMMdd split into parts; the month is made zero-based for Calendar.
                    int anyo = Integer.parseInt(String.valueOf(date).substring(0, 4));
                    int month = Integer.parseInt(String.valueOf(date).substring(4, 6)) - 1;
                    int dia = Integer.parseInt(String.valueOf(date).substring(6, 8));

                    final String[] chunks = visit_hour.getText().toString().split(":");
                    Calendar visitTime = Calendar.getInstance();

                    HyperLog.i("VisitDetailActivity", "hora:  " + Integer.parseInt(chunks[0]) + " minutos: " + Integer.parseInt(chunks[1]));
                    // Only year through minute are set, so the seconds and millis of the current
                    // moment remain in the timestamp.
                    visitTime.set(anyo, month, dia, Integer.parseInt(chunks[0]), Integer.parseInt(chunks[1]));
                    // Seconds since the epoch, computed in the device's default time zone.
                    long epoch = visitTime.getTimeInMillis() / 1000;
                    visit.put("initTs", epoch);
                }
                visit.put("comment", horaEntero);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Network is required even when the result is only returned to the caller.
            if (Utils.isNetworkAvailable(this)) {
                // The AM/PM limits are checked only when an hour is both required and set. A limit
                // of 0 means unlimited. The counts come from the caller, and reaching the limit
                // blocks the save.
                if (Utils.getBooleanPrefs("hourRequired", false) && time != 0) {
                    if (Utils.getIntegerPrefs("visitsLimitAM", 0) != 0 || Utils.getIntegerPrefs("visitsLimitPM", 0) != 0) {
                        if (Utils.getIntegerPrefs("visitsLimitAM", 0) != 0 && Utils.isTimeAM(time) && visitsAM >= Utils.getIntegerPrefs("visitsLimitAM", 0)) {
                            Utils.showAlert(VisitDetailActivity.this, getString(R.string.limit_AM));
                        } else if (Utils.getIntegerPrefs("visitsLimitPM", 0) != 0 && !Utils.isTimeAM(time) && visitsPM >= Utils.getIntegerPrefs("visitsLimitPM", 0)) {
                            Utils.showAlert(VisitDetailActivity.this, getString(R.string.limit_PM));
                        } else {
                            if (isVisitInfoActivity) {
                                saveVisitDetails(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), date, poisId, visit);
                            } else {
                                intent.putExtra("visits", visit.toString());
                                intent.putExtra("position", this.position);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }
                    } else {
                        if (isVisitInfoActivity) {
                            saveVisitDetails(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), date, poisId, visit);
                        } else {
                            intent.putExtra("visits", visit.toString());
                            intent.putExtra("position", this.position);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                } else if (Utils.getBooleanPrefs("hourRequired", false) && time == 0) {
                    Utils.showAlert(VisitDetailActivity.this, getString(R.string.hour_required));
                } else {
                    if (isVisitInfoActivity) {
                        saveVisitDetails(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), date, poisId, visit);
                    } else {
                        intent.putExtra("visits", visit.toString());
                        intent.putExtra("position", this.position);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(VisitDetailActivity.this);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {

                });
                builder.setMessage(getString(R.string.no_internet));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            return true;
        }

        // Home button: back
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts one visit for a point and date. On code "0" it reopens ItinerariesActivity with "bd"
     * and the date. Any other code only hides the progress dialog.
     */
    public void saveVisitDetails(final String serial, final String imei, final int itineraryDate, String poisId,
                                 JSONObject visit) {

        Map<String, Object> params = new HashMap<>();
        params.put("op", "saveVisitDetails");
        params.put("serial", serial);
        params.put("imei", imei);
        params.put("itineraryDate", itineraryDate);
        params.put("poisId", poisId);
        params.put("visit", visit);

        HyperLog.i(TAG, "parametros:" + params);

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m", new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();
                        try {
                            HyperLog.i(TAG, "response:" + response);
                            String jsonString = response.getString("code");
                            new ArrayList<>();
                            if (jsonString.equals("0")) {
                                Intent intent = new Intent(VisitDetailActivity.this, ItinerariesActivity.class);
                                intent.putExtra("bd", true );
                                intent.putExtra("date", itineraryDate );
                                startActivity(intent);

                            }
                        } catch (Exception ex) {
                            if (!isFinishing()) {
                                HyperLog.e(TAG, "Exception:" + ex.getMessage());
                                Utils.showAlert(VisitDetailActivity.this, getString(Utils.getStringIdentifier(VisitDetailActivity.this, "WS_Service_Error")));
                            }
                        }
                    }
                }, (VolleyError error) -> {
                    pDialog.hide();
                    if (!isFinishing()) {
                        HyperLog.e(TAG, "VolleyError:getItinerary:" + error.getMessage());
                        Utils.showAlert(VisitDetailActivity.this, getString(Utils.getStringIdentifier(this, "Volley_Error")));
                    }
                });
        MySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    /**
     * Turns a yyyyMMdd int into a CalendarDay, with the month zero-based as in the other activity.
     */
    private CalendarDay getSelectedDatesString(int dateSel) {
        CalendarDay day = CalendarDay.from(Integer.parseInt(String.valueOf(dateSel).substring(0, 4)), Integer.parseInt(String.valueOf(dateSel).substring(4, 6)) - 1, Integer.parseInt(String.valueOf(dateSel).substring(6, 8)));
        return day;
    }

    public void showTimePickerDialog() {
        Calendar now = Calendar.getInstance();
        CalendarDay day = getSelectedDatesString(date);
        final Calendar calendar = day.getCalendar();
        TimePickerDialog tpd = TimePickerDialog.newInstance((view, hourOfDay, minute, second) -> {
            // Zero-padded "HH:mm" in 24-hour form. This is the form that onOptionsItemSelected
            // splits on ":".
            String time = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            //Si la hora seleccionada es anterior al momento en que el usuario está mostramos error.
            if (calendar.before(now)) {
                Utils.showAlert(VisitDetailActivity.this, getString(R.string.check_time_visit));
                visit_hour.setText("");
            } else {
                visit_hour.setText(time);
            }
            view.setOnDismissListener(dialog -> {

            });
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);

        tpd.setTitle("Hora del Itinerario");
        tpd.setVersion(TimePickerDialog.Version.VERSION_2);
        tpd.show(getFragmentManager(), "Timepickerdialog");

        tpd.setOnCancelListener(dialog -> {

        });
        tpd.setOnDismissListener(dialog -> {

        });
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VisitDetailActivity.this);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            super.onBackPressed();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {

        });
        builder.setMessage(getString(R.string.exit_without_saving));
        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
