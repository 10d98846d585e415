/*
 * Lets the user edit a single visit (hour, comment, duration and whether it is in person) from a
 * JSON string passed in the launching intent. onCreate splits that JSON into the edited fields
 * plus the untouched keys kept in arrVisit. Saving rebuilds one JSON object from both. It then
 * either returns the object to the caller with its position or posts it to the web service through
 * saveVisitDetails, depending on the VisitInfoActivity extra. The time picker works off the visit
 * day held in date, and saving needs a non-empty hour and network access.
 */
package es.meldatra.geogestion.gvitinerarios;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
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
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class GvVisitDetailActivity extends AppCompatActivity {

    public static String TAG = "GvVisitDetailActivity";
    private EditText visit_hour, visit_comment, visit_duration;
    private ImageView delete_hour;
    private LinearLayout itineraries_conf;
    /**
     * Holds every key of the incoming visit JSON other than hour, comment, duration and present,
     * so those values are written back unchanged on save.
     */
    private ArrayList<Visit> arrVisit = new ArrayList<>();
    /**
     * When true, save goes to the server through saveVisitDetails; otherwise the JSON is handed
     * back to the caller as the activity result.
     */
    private boolean isVisitInfoActivity;
    private String clientId = "";
    /**
     * Visit day as an integer whose digits read year (0–4), month (4–6) and day (6–8); it stays 0
     * when the intent has no date extra.
     */
    private int date = 0;
    private RadioGroup present_radio;
    /**
     * Defaults to true, so a visit whose JSON has no present key is saved as in person.
     */
    private boolean present = true;
    /**
     * Index into the caller's visit list, read from the extras and echoed back unchanged in the
     * result intent.
     */
    private int position;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gv_visit_detail);

        // Builds the action bar title as a span so the custom typeface covers the whole string.
        SpannableString s = new SpannableString(getString(R.string.edit_visit));
        TypefaceSpan tf = new TypefaceSpan(this, "Telefonica-Regular.otf");
        s.setSpan(tf, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        // Stores the application context in a shared static field that other Utils and Constants
        // code can read.
        Constants.appContext = getApplicationContext();

        visit_hour = findViewById(R.id.visit_hour);
        visit_comment = findViewById(R.id.visit_comment);
        visit_duration = findViewById(R.id.visit_duration);
        present_radio  = findViewById(R.id.present_radio);
        delete_hour = findViewById(R.id.delete_hour);
        itineraries_conf= findViewById(R.id.ll_itineraries_conf);

        // Clearing the hour makes validateForm fail, so the visit cannot be saved until a new hour
        // is picked.
        delete_hour.setOnClickListener(view -> visit_hour.setText(""));

        visit_hour.setOnClickListener(view -> showTimePickerDialog());

        // Keeps the present flag in sync with the radio group; any other id leaves the flag as it
        // was.
        present_radio.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.present_yes:
                    present = true;
                    break;
                case R.id.present_no:
                    present = false;
                    break;
                default:
                    break;
            }
        });

        // With this preference on, the presence row is hidden (INVISIBLE still keeps its space)
        // and present is forced to true, so every save reports an in-person visit.
        if (Utils.getBooleanPrefs("denyNoInSiteVisitsApp", false)) {
            itineraries_conf.setVisibility(View.INVISIBLE);
            present = true;
        }

        // Throws if the activity is started with no extras at all.
        Bundle bundle = Objects.requireNonNull(getIntent().getExtras());
        //se obtiene la posición del array de visitas con la que se clickea
        position = bundle.getInt("position");
        isVisitInfoActivity = getIntent().getBooleanExtra("VisitInfoActivity", false);
        if (getIntent().hasExtra("clientId")) {
            clientId = getIntent().getStringExtra("clientId");
        }
        if (getIntent().hasExtra("date")) {
            date = getIntent().getIntExtra("date", 0);
        }
        try {
            // Walks every key of the visit JSON: the four known keys fill the form and all others
            // go into arrVisit. A JSONException stops the loop and leaves whatever was filled so
            // far.
            if (bundle.getString("visits") != null) {
                JSONObject jsonData = new JSONObject(bundle.getString("visits"));
                for (int i = 0; i < jsonData.names().length(); i++) {
                    if (jsonData.names().get(i).equals("hour")) {
                        // The hour is stored as a number and formatted by Utils; it is shown only
                        // when the formatted text contains no "-".
                        if(!Utils.getFormatHour(String.valueOf(jsonData.getInt("hour"))).contains("-"))
                            visit_hour.setText(Utils.getFormatHour(String.valueOf(jsonData.getInt("hour"))));
                    } else if (jsonData.names().get(i).equals("comment")) {
                        // A "-" comment is the placeholder written on save, so it is left out and
                        // the box stays empty.
                        if (!jsonData.getString("comment").equals("-")) visit_comment.setText(jsonData.getString("comment"));
                    } else if (jsonData.names().get(i).equals("duration")) {
                        // The duration is shown as its text form, whatever JSON type it has,
                        // unless that text is empty.
                        if (!jsonData.get("duration").toString().equals(""))
                            visit_duration.setText(jsonData.get("duration").toString());
                    } else if (jsonData.names().get(i).equals("present")) {
                        if (jsonData.get("present") != null){
                            // The "no" choice is checked only when the deny preference is off, so
                            // with the preference on the radio keeps its default and present stays
                            // true.
                            if (jsonData.getBoolean("present"))
                                present_radio.check(R.id.present_yes);
                            else if (!Utils.getBooleanPrefs("denyNoInSiteVisitsApp", false))
                                present_radio.check(R.id.present_no);
                        }
                    } else
                        arrVisit.add(new Visit(jsonData.names().getString(i), jsonData.get(jsonData.names().getString(i))));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail_itinerary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                if (validateForm()) {
                    //devolvemos el array al padre
                    Intent returnIntent = new Intent();
                    JSONObject jsonVisitData = new JSONObject();
                    int hour = 0;
                    // The hour text "HH:mm" loses its colon and is read as a number, e.g. "09:05"
                    // → "0905" → 905. An empty box or non-digit text leaves hour at 0.
                    if (!TextUtils.isEmpty(visit_hour.getText().toString())) {
                        String hourAux = visit_hour.getText().toString().replace(":","");
                        if (TextUtils.isDigitsOnly(hourAux))
                            hour = Integer.parseInt(hourAux);
                        else
                            HyperLog.e(TAG,"visit_hour is not numbers:" + hourAux);
                    }
                    // An empty comment is sent as "-". When loading, a comment equal to "-" is
                    // left out of the field, so this placeholder comes back as an empty box.
                    String comment = TextUtils.isEmpty(visit_comment.getText().toString())?"-":visit_comment.getText().toString();
                    // validateInteger returning -1 means the box could not be read, so the
                    // duration falls back to 30.
                    int duration = Utils.validateInteger(visit_duration.getText().toString()) == -1 ? 30 : Utils.validateInteger(visit_duration.getText().toString());
                    try {
                        // Untouched keys go in first. The fixed keys put afterwards replace any
                        // key of the same name.
                        for (int i = 0; i < arrVisit.size(); i++) {
                            jsonVisitData.put(arrVisit.get(i).getLabel(), arrVisit.get(i).getInfo());
                        }
                        jsonVisitData.put("hour", hour);
                        // Hour 0 (an empty box or 00:00) writes no initTs.
                        if (hour != 0) {
                            // Splits the visit day by digit position. The month is reduced by 1
                            // because Calendar months count from 0, so digits "07" become month
                            // index 6.
                            int year = Integer.parseInt(String.valueOf(date).substring(0, 4));
                            int month = Integer.parseInt(String.valueOf(date).substring(4, 6)) - 1;
                            int day = Integer.parseInt(String.valueOf(date).substring(6, 8));

                            String[] aux = visit_hour.getText().toString().split(":");
                            if (aux.length == 2) {
                                Calendar dateAux = Calendar.getInstance();
                                HyperLog.i(TAG, "hora:  " + Integer.parseInt(aux[0]) + " minutos: " + Integer.parseInt(aux[1]));
                                dateAux.set(year, month, day, Integer.parseInt(aux[0]), Integer.parseInt(aux[1]));
                                // initTs is the visit day at the chosen hour and minute in the
                                // device time zone, in seconds rather than milliseconds.
                                jsonVisitData.put("initTs", dateAux.getTimeInMillis() / 1000);
                            }
                        }
                        jsonVisitData.put("comment", comment);
                        jsonVisitData.put("duration", duration);

                        jsonVisitData.put("present", present);
                        jsonVisitData.put("type", "client");
                    } catch (JSONException  ex) {
                        HyperLog.e(TAG,"action_save:" + ex.getMessage());
                    }

                    // Both branches sit behind this check, so without connectivity even the
                    // return-to-caller path only shows the no-internet dialog and the screen stays
                    // open.
                    if(Utils.isNetworkAvailable(this)) {
                        // The server path finishes the activity only after a success response; the
                        // other path finishes at once with the JSON and position.
                        if (isVisitInfoActivity)
                            saveVisitDetails(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), date, clientId,jsonVisitData);
                        else {
                            returnIntent.putExtra("visits", jsonVisitData.toString());
                            returnIntent.putExtra("position", position);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                    }else{
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                        });
                        dialog.setMessage(getString(R.string.no_internet));
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                    }
                    return true;
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    // Pressing OK or dismissing the invalid-field alert asks for the soft keyboard
                    // to stay visible.
                    dialog.setPositiveButton(R.string.ok, (dialog1, which) -> getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE));
                    dialog.setOnDismissListener(dialog1 -> getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE));
                    dialog.setMessage(getString(R.string.invalid_field));
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                }
                break;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Funcion que guarda los datos modificados de la visita
     * @param license , nuestra licencia
     * @param deviceId , id de nuestro dispositivo
     * @param date , fecha de la visita a la que accedemos
     * @param clientId ,id del cliente al que accedemos en nuestra visita
     * @param visit , datos modificados de la visita
     */
    public void saveVisitDetails(String license, String deviceId, final int date, String clientId, JSONObject visit){
        // The request body names the operation in op, identifies the device by serial (license)
        // and imei (device id), and nests the visit JSON under visit.
        HashMap<String, Object> params = new HashMap<>();
        params.put("op", "saveVisitDetails");
        params.put("serial", license);
        params.put("imei",deviceId);
        params.put("itineraryDate", date);
        params.put("clientId", clientId);
        params.put("visit", visit);

        HyperLog.i(TAG,"parametros: itineraryDate=" + date + ", clientId=" + clientId + ", visit=" + visit);
        //llamada al servicio web para guardar los datos de la visita
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        // The POST goes to the URL_WS preference value (or a built-in default) plus the controller
        // path. Volley runs both callbacks on the main thread, so they can touch views and finish
        // the activity.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://api.example:9009") + "/mobileController.m2m", new JSONObject(params), (final JSONObject response) -> {
                    // The progress dialog is hidden on every outcome before the response is looked
                    // at.
                    pDialog.hide();
                    try {
                        HyperLog.i(TAG,"response:" + response);
                        String responseCode = response.getString("code");
                        // Only code "0" counts as success; it sets RESULT_OK and closes the
                        // screen.
                        if (responseCode.equals("0")) {
                            final Intent returnIntent = new Intent();
                            returnIntent.putExtra("date",date);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // The server's text field is used as the name of a string resource, so
                            // the alert shows the localized message for that name.
                            int trad = Utils.getStringIdentifier(getApplicationContext(), response.getString("text"));
                            Utils.showAlert(this, getString(trad));
                        }
                    } catch (final Exception e) {
                        // Alerts are skipped once the activity is finishing, since a dialog cannot
                        // be shown on a closing window.
                        if (!isFinishing()) {
                            HyperLog.e(TAG, "Exception:" + e.getMessage());
                            int trad = Utils.getStringIdentifier(this, "WS_Service_Error");
                            Utils.showAlert(this, getString(trad));
                        }
                    }
                }, (final VolleyError error) -> {
                    pDialog.hide();
                    if (!isFinishing()) {
                        HyperLog.e(TAG, "VolleyError:getItinerary:" + error.getMessage());
                        int trad = Utils.getStringIdentifier(this, "Volley_Error");
                        Utils.showAlert(this, getString(trad));
                    }
                });
        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    /**
     * Función que convierte un dato de fecha como int en fecha CalendarDay
     * @param dateSel, fecha seleccionada para esa visita
     * @return , la fecha convertida
     */
    private CalendarDay getSelectedDatesString(int dateSel) {
        // Reads the same digit positions as save, with the month reduced by 1 in the same way.
        return CalendarDay.from(
                Integer.parseInt(String.valueOf(dateSel).substring(0, 4)),
                Integer.parseInt(String.valueOf(dateSel).substring(4, 6)) - 1,
                Integer.parseInt(String.valueOf(dateSel).substring(6, 8))
        );
    }

    /**
     * Función que generará un timepicker a la hora de añadir hora a una visita
     * Si la estamos programando para hoy, solo deberán estar disponibles las horas
     * > las horas actuales
     */
    public void showTimePickerDialog() {
        // now is captured once when the picker opens. Both the picker's initial time and the
        // past-time check use that moment.
        Calendar now =  Calendar.getInstance();
        Calendar selectDate = getSelectedDatesString(date).getCalendar();

        // The picker opens at the current time in 12-hour mode (the false argument). The chosen
        // time is set on the visit day and compared with now. A past time clears the box and shows
        // an alert. Otherwise the box gets zero-padded "HH:mm", which the save step later splits
        // on ":".
        TimePickerDialog tpd = TimePickerDialog.newInstance((view,  hourOfDay,  minute,  second) -> {
            String time = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
            selectDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            selectDate.set(Calendar.MINUTE, minute);
            // For a visit day after today any time passes. On today, a time earlier than when the
            // picker opened is rejected.
            if (selectDate.before(now)) {
                Utils.showAlert(this, getString(R.string.check_time_visit));
                visit_hour.setText("");
            } else {
                visit_hour.setText(time);
            }
            view.setOnDismissListener(dialogInterface -> {
            });
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);
        tpd.setTitle(getString(R.string.visit_hour_picker));
        tpd.setVersion(TimePickerDialog.Version.VERSION_2);
        tpd.show(getFragmentManager(), "Timepickerdialog");
        tpd.setOnCancelListener(dialog -> {
        });
        tpd.setOnDismissListener(dialogInterface -> {
        });
    }

    @Override
    public void onBackPressed() {
        String message = getString(R.string.exit_without_saving);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Only OK runs the default back behaviour, which closes the screen without saving. The
        // action bar home button also routes here.
        dialog.setPositiveButton(R.string.ok, (dialogInterface, i) -> GvVisitDetailActivity.super.onBackPressed());
        dialog.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
        });
        dialog.setMessage(message);
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    public boolean validateForm() {
        // Only the hour is required. Comment and duration may be empty because save fills them
        // with "-" and 30.
        return !TextUtils.isEmpty(visit_hour.getText().toString());
    }
}
