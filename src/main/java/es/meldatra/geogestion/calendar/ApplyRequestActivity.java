/*
 * Screen for filing one request for a single calendar day, read from the "selectDate" intent
 * extra. A single-choice list offers six request kinds, and the list position plus one is used as
 * the type code. The list listener shows or hides the hour, full-day and adjusted-time fields
 * according to the kind and to whether the day is past or future. The menu action checks the same
 * date rules, the network and the entered hours, then calls applyRequest, which posts a JSON body
 * through Volley. On server code "0" the day is returned with RESULT_OK and the screen finishes.
 */
package es.meldatra.geogestion.calendar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.HashMap;

import org.json.JSONObject;

public class ApplyRequestActivity extends AppCompatActivity {

    protected static final String TAG = "AddRequestActivity";
    private ListView listView;
    private Switch switchFullday;
    private TextView dayStart, dayEnd, hourStart, hourEnd, hoursAdjusted;
    private EditText textComments;
    private CalendarDay selectDate;
    private LinearLayout hoursNoReport, startLayout, endLayout, timeAdjusted, fulldayLayout, dataLayout;
    /**
     * Value from the "tWorked" extra, default 0, split by Utils.getHour and Utils.getMinute into
     * the initial adjusted-time label.
     */
    private int tWorked = 0;
    /**
     * True while the full-day switch is on; set by the list listener for kinds 3, 4 and 6 and by
     * the switch, then passed to applyRequest.
     */
    private boolean fullDay = false;
    /**
     * Abbreviated date with year, used as the action bar title and as the start and end day
     * labels.
     */
    private String formatDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_request);

        Constants.appContext = this.getApplicationContext();

        // The extra must be present, because getDate() on the next statement is called without a
        // null check.
        selectDate = getIntent().getParcelableExtra("selectDate");
        tWorked = getIntent().getIntExtra("tWorked", 0);

        formatDate = DateUtils.formatDateTime(this, selectDate.getDate().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
        SpannableString s = new SpannableString(formatDate);
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(s);

        // Order matters: position 0..5 becomes type 1..6 (holidays, hour adjustment, unpaid, paid,
        // other, compensation) in both listeners below.
        String[] value = new String[]{getString(R.string.holidays), getString(R.string.rect_hours), getString(R.string.perm_no_retrib), getString(R.string.perm_retrib), getString(R.string.other_request), getString(R.string.compensate_hours)};
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1, value));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDivider(null);

        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        fulldayLayout = (LinearLayout) findViewById(R.id.fulldayLayout);

        hoursNoReport = (LinearLayout) findViewById(R.id.hours_noreport);
        startLayout = (LinearLayout) findViewById(R.id.startLayout);
        // The start picker passes range 1, the end picker 2 and the adjusted-time picker 3. All
        // three use the same fragment class and the tag "TimePicker".
        startLayout.setOnClickListener(v -> {
            DialogFragment newFragment = new TimePickerFragment();
            Bundle args = new Bundle();
            args.putInt("range", 1);
            newFragment.setArguments(args);
            newFragment.show(this.getSupportFragmentManager(), "TimePicker");
        });

        endLayout = (LinearLayout) findViewById(R.id.endLayout);
        endLayout.setOnClickListener(v -> {
            DialogFragment newFragment = new TimePickerFragment();
            Bundle args = new Bundle();
            args.putInt("range", 2);
            newFragment.setArguments(args);
            newFragment.show(this.getSupportFragmentManager(), "TimePicker");
        });

        dayStart = (TextView) findViewById(R.id.dayStart);
        dayEnd = (TextView) findViewById(R.id.dayEnd);
        hourStart = (TextView) findViewById(R.id.hourStart);
        hourEnd = (TextView) findViewById(R.id.hourEnd);
        timeAdjusted = (LinearLayout) findViewById(R.id.time_adjusted);
        timeAdjusted.setOnClickListener(v -> {
            DialogFragment newFragment = new TimePickerFragment();
            Bundle args = new Bundle();
            args.putInt("range", 3);
            newFragment.setArguments(args);
            newFragment.show(this.getSupportFragmentManager(), "TimePicker");
        });

        hoursAdjusted = findViewById(R.id.hoursAdjusted);
        textComments = findViewById(R.id.text_comments);

        // getCheckedItemPosition gives -1 when nothing is checked, so the 1-based kind is then 0.
        // Each selection clears the comment text.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            textComments.setText("");
            // An hour adjustment is only allowed for a day before today; otherwise an alert is
            // shown and the layouts keep their previous visibility.
            if (listView.getCheckedItemPosition() + 1 == 2) { //Es ajuste horario
                if (selectDate.isBefore(CalendarDay.today())) {
                    dataLayout.setVisibility(View.VISIBLE);
                    fulldayLayout.setVisibility(View.GONE);
                    timeAdjusted.setVisibility(View.VISIBLE);
                    // Zero-padded HH:MM, e.g. hour 7 and minute 5 give "07:05". The send step
                    // parses this same format back.
                    hoursAdjusted.setText(String.format("%02d", Utils.getHour(tWorked)) + ":" + String.format("%02d", Utils.getMinute(tWorked)));

                    HyperLog.i(TAG, "Horas ajustadas:" + tWorked);

                } else {
                    Utils.showAlert(ApplyRequestActivity.this, getString(R.string.check_rectif_is_before));
                }

            } else if (listView.getCheckedItemPosition() + 1 == 3 || listView.getCheckedItemPosition() + 1 == 4 || listView.getCheckedItemPosition() + 1 == 6) { // Es Permiso No Retribuido, Retribuido o Compensación de horas
                // Paid, unpaid and compensation requests need a future day. The switch is reset to
                // on every time, which hides the hour range.
                if (selectDate.isAfter(CalendarDay.today())) {
                    dataLayout.setVisibility(View.VISIBLE);
                    timeAdjusted.setVisibility(View.GONE);
                    fulldayLayout.setVisibility(View.VISIBLE);
                    switchFullday = (Switch) findViewById(R.id.fullday);
                    switchFullday.setChecked(true);
                    fullDay = true;
                    hoursNoReport.setVisibility(View.GONE);
                    // Replaces any earlier listener. Turning full day off shows the range, sets
                    // both day labels to the selected date and resets both hours to 00:00.
                    switchFullday.setOnClickListener(v -> {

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
                    });

                } else {
                    Utils.showAlert(ApplyRequestActivity.this, getString(R.string.check_permiso_is_after));
                }

            } else {
                // Holidays and other requests have no extra fields. Holidays only warn here about
                // a non-future day and stay selected; the send step blocks them.
                dataLayout.setVisibility(View.GONE);
                timeAdjusted.setVisibility(View.GONE);
                fulldayLayout.setVisibility(View.GONE);
                if (listView.getCheckedItemPosition() + 1 == 1) { //Es vacaciones
                    if (!selectDate.isAfter(CalendarDay.today())) {
                        Utils.showAlert(ApplyRequestActivity.this, getString(R.string.check_holiday_is_after));
                    }
                }

            }


        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.apply_request, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the apply_request item is handled here; every item still reaches the parent class
        // at the end.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.apply_request) {
            // Enviar registro de permiso/vacaciones.
            int typeRequest = listView.getCheckedItemPosition() + 1;
            // 0 means no list item is checked (-1 + 1).
            if (typeRequest != 0) { //Es una petición.
                // The network is checked here and again inside each branch just before sending.
                // Offline, a no_internet dialog with an empty OK action is shown.
                if (Utils.isNetworkAvailable(this)) {
                    String text = textComments.getText().toString();
                    // Other requests are sent for any date, with adjustedTime -1 and empty hours
                    // so that applyRequest leaves those keys out.
                    if (typeRequest == 5) { //Otra petición
                        if (Utils.isNetworkAvailable(this)) {
                            applyRequest(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null), Utils.getFormatWSDate(selectDate.getDate()), typeRequest, text, -1, "", "", false);

                        } else {
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                            builder2.setPositiveButton(R.string.ok, (dialog, which) -> {
                            });
                            builder2.setMessage(getString(R.string.no_internet));
                            AlertDialog alert = builder2.create();
                            alert.show();
                        }

                    } else if (typeRequest == 1) { //Vacaciones
                        // Holidays are sent only for days after today.
                        if (selectDate.isAfter(CalendarDay.today())) {
                            if (Utils.isNetworkAvailable(this)) {
                                applyRequest(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), Utils.getFormatWSDate(selectDate.getDate()), typeRequest, text, -1, "", "", false);

                            } else {
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                                builder2.setPositiveButton(R.string.ok, (dialog, which) -> {
                                });
                                builder2.setMessage(getString(R.string.no_internet));
                                AlertDialog alert = builder2.create();
                                alert.show();
                            }

                        } else {
                            Utils.showAlert(ApplyRequestActivity.this, getString(R.string.check_holiday_is_after));

                        }
                    } else if (typeRequest == 2) { // Ajuste horario
                        if (selectDate.isBefore(CalendarDay.today())) {
                            // Converts the "HH:MM" label to seconds, e.g. "01:30" gives 1*3600 +
                            // 30*60 = 5400. A zero total is refused with an alert.
                            String[] units = hoursAdjusted.getText().toString().split(":");
                            int hours = Integer.parseInt(units[0]);
                            int minutes = Integer.parseInt(units[1]);
                            int adjustedTime = hours * 3600 + minutes * 60;
                            if (adjustedTime != 0) {
                                if (Utils.isNetworkAvailable(this)) {
                                    applyRequest(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), Utils.getFormatWSDate(selectDate.getDate()), typeRequest, text, adjustedTime, "", "", false);

                                } else {
                                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                                    builder2.setPositiveButton(R.string.ok, (dialog, which) -> {
                                    });
                                    builder2.setMessage(getString(R.string.no_internet));
                                    AlertDialog alert = builder2.create();
                                    alert.show();
                                }

                            } else {
                                Utils.showAlert(ApplyRequestActivity.this, getString(R.string.adjusted_time_more_than_0));
                            }
                        } else {
                            Utils.showAlert(ApplyRequestActivity.this, getString(R.string.check_rectif_is_before));
                        }

                    } else {
                        // Remaining kinds 3, 4 and 6 need a day after today.
                        if (selectDate.isAfter(CalendarDay.today())) {
                            if (!fullDay) {

                                String start = hourStart.getText().toString();
                                String end = hourEnd.getText().toString();
                                boolean correct = true;

                                // Only a start strictly after the end is refused. Equal times,
                                // such as the default 00:00 to 00:00, pass this check.
                                if (Utils.parseDate(start).after(Utils.parseDate(end))) {
                                    correct = false;
                                }

                                if (correct) {

                                    if (Utils.isNetworkAvailable(this)) {
                                        // Compensation (list kind 6) is sent to the server as type
                                        // 7; the local variable is not used again afterwards.
                                        if (typeRequest == 6)
                                            typeRequest = 7;
                                        applyRequest(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), Utils.getFormatWSDate(selectDate.getDate()), typeRequest, text, -1, start, end, fullDay);
                                    } else {
                                        //Mostramos dialogo
                                        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                                        builder2.setPositiveButton(R.string.ok, (dialog, which) -> {
                                        });
                                        builder2.setMessage(getString(R.string.no_internet));
                                        AlertDialog alert = builder2.create();
                                        alert.show();
                                    }

                                } else {
                                    Utils.showAlert(ApplyRequestActivity.this, getString(R.string.check_hours));
                                }
                            } else {
                                if (Utils.isNetworkAvailable(this)) {
                                    if (typeRequest == 6)
                                        typeRequest = 7;
                                    // A full day sends empty hours, so no from or to keys, plus
                                    // fullDay true.
                                    applyRequest(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), Utils.getFormatWSDate(selectDate.getDate()), typeRequest, text, -1, "", "", fullDay);
                                } else {
                                    //Mostramos dialogo
                                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                                    builder2.setPositiveButton(R.string.ok, (dialog, which) -> {
                                    });
                                    builder2.setMessage(getString(R.string.no_internet));
                                    AlertDialog alert = builder2.create();
                                    alert.show();
                                }
                            }


                        } else {
                            Utils.showAlert(ApplyRequestActivity.this, getString(R.string.check_permiso_is_after));
                        }


                    }

                } else {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                    builder2.setPositiveButton(R.string.ok, (dialog, which) -> {
                    });
                    builder2.setMessage(getString(R.string.no_internet));
                    AlertDialog alert = builder2.create();
                    alert.show();
                }
            } else {
                // Nothing checked in the list: asks the user to select a request kind.
                Utils.showAlert(ApplyRequestActivity.this, getString(R.string.select_request));
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /* Solicitar petición o vacaciones */
    public void applyRequest(String serial, String imei, int reqDate, int type, String reqText, int adjustedTime, String hourStart, String hourEnd, boolean fullDay) {

        // Post params to be sent to the server
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Builds the request body. "from" and "to" are added only when non-empty, "adjustedTime"
        // only when not -1, and "fullDay" only when true. "text" is the label Utils.getTypeRequest
        // gives for the type code, and "description" is the user's comment.
        params.put("op", "applyRequest");
        params.put("serial", serial);
        params.put("imei", imei);
        params.put("day", reqDate);
        params.put("type", type);
        params.put("text", Utils.getTypeRequest(this, type));
        params.put("description", reqText);
        params.put("identifier", Utils.getStringPrefs("worker_name", ""));
        if (!hourStart.equals(""))
            params.put("from", hourStart);
        if (!hourEnd.equals(""))
            params.put("to", hourEnd);
        if (adjustedTime != -1)
            params.put("adjustedTime", adjustedTime);
        if (fullDay)
            params.put("fullDay", true);

        HyperLog.i(TAG, "parametros:" + params);

        // Stays visible until either callback hides it.
        final ProgressDialog pdialog = new ProgressDialog(this);
        pdialog.setMessage(getString(R.string.wait));
        pdialog.show();

        // POSTs the params as a JSON object to the base URL stored under URL_WS, which has a
        // built-in default, followed by the mobileController.m2m path.
        JsonObjectRequest jsonObject = new JsonObjectRequest(Request.Method.POST,
                Utils.getStringPrefs("URL_WS", "https://server.example:8007") + "/mobileController.m2m", new JSONObject(params),
                response -> {
                    pdialog.hide();
                    HyperLog.i(TAG, "response:" + response);
                    try {
                        // Code "0" means success: the selected day goes back under "result". Any
                        // other code's "text" is looked up as a string resource name and shown.
                        if (response.getString("code").equals("0")) {
                            Intent intent = new Intent();
                            intent.putExtra("result", selectDate);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Utils.showAlert(this, getString(Utils.getStringIdentifier(this, response.getString("text"))));
                        }
                    } catch (Exception e) {
                        // Any exception here, such as a missing "code" key, shows the generic
                        // WS_Service_Error alert, but only while the activity is not finishing.
                        if (!this.isFinishing()) {
                            HyperLog.e(TAG, "Exception:" + e.getMessage());
                            Utils.showAlert(ApplyRequestActivity.this, getString(Utils.getStringIdentifier(this, "WS_Service_Error")));

                        }
                    }

                }, error -> {
            pdialog.hide();
            // Network or HTTP failures show the Volley_Error alert, skipped if the activity is
            // finishing.
            if (!this.isFinishing()) {
                HyperLog.e(TAG, "VolleyError:applyRequest:" + error.getMessage());
                Utils.showAlert(ApplyRequestActivity.this, getString(Utils.getStringIdentifier(this, "Volley_Error")));

            }
        });

        // Enqueues on the shared queue and returns at once; the outcome is handled only in the two
        // callbacks above.
        MySingleton.getInstance(this).addToRequestQueue(jsonObject);

    }

}
