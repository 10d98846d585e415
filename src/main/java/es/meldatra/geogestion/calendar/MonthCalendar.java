/*
 * Shows the worked time, a pending balance and a status balance for one month, fetched from the
 * web service. onCreateView inflates the view, creates the shared calendar and attaches the month
 * picker. onActivityCreated runs after it, sets context, shows the current month name and requests
 * the current month. The picker requests whatever month is chosen. getInfo turns a month into its
 * first and last day, posts a getInfo request and writes the returned times into the three text
 * views.
 */
package es.meldatra.geogestion.calendar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;
import com.whiteelephant.monthpicker.MonthPickerDialog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MonthCalendar extends Fragment {


    private static final String TAG =
            "MonthCalendar";

    private TextView hours_worked, hours_status, hours_pending, month_txt;
    /**
     * Set in onActivityCreated and used by the picker, the alerts and the request queue.
     */
    private Context context;

    /**
     * Month being shown. getInfo moves it to day 1 of the requested month, and its name is printed
     * when a response succeeds.
     */
    Calendar calendar;

    private LinearLayout select_month;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_month, container, false);

        hours_worked = (TextView) v.findViewById(R.id.hours_worked);
        hours_status = (TextView) v.findViewById(R.id.hours_status);
        hours_pending = (TextView) v.findViewById(R.id.hours_pending);
        month_txt = (TextView) v.findViewById(R.id.month);
        select_month = (LinearLayout) v.findViewById(R.id.select_month);

        calendar = Calendar.getInstance();

        // The picker opens on the calendar's current year and month, which after an earlier
        // request is the last month asked for, even if that request failed.
        select_month.setOnClickListener(view -> new MonthPickerDialog.Builder(getActivity(), (selectedMonth, selectedYear) -> {


            // Without a network the month is not requested and an OK-only dialog reports it.
            if (Utils.isNetworkAvailable(context))
                getInfo(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null), selectedMonth, selectedYear);
            else {
                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                adb.setPositiveButton(R.string.ok, (dialog, which) -> {
                });
                adb.setMessage(getString(R.string.no_internet));
                adb.create().show();
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH))
                .showMonthOnly()
                .build()
                .show());

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();

        Constants.appContext = getActivity().getApplicationContext();

        CharSequence s = DateFormat.format("MMMM", calendar);
        month_txt.setText(s);

        if (Utils.isNetworkAvailable(context))
            getInfo(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        else {
            AlertDialog.Builder adb = new AlertDialog.Builder(context);
            adb.setPositiveButton(R.string.ok, (dialog, which) -> {
            });
            adb.setMessage(getString(R.string.no_internet));
            adb.create().show();
        }
    }

    /**
     * Moves the calendar to the requested month before sending. The labels change only when the
     * response code is 0, so a failed request leaves the previous figures on screen.
     */
    public void getInfo(String license, String deviceId, final int month, int year) {

        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Calendar cal = Calendar.getInstance();
        // Day 1 is set on cal before the month so the month cannot roll over. On the 31st,
        // choosing month index 3 would otherwise land on the first of the next month; this way
        // getActualMaximum returns 30 and to becomes that month's last day.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));

        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("op", "getInfo");
        jsonParams.put("serial", license);
        jsonParams.put("imei", deviceId);
        jsonParams.put("year", year);
        // from is day 1 of the shown month and to is the last day of the same month.
        jsonParams.put("from", Utils.getFormatDate(calendar));
        jsonParams.put("to", Utils.getFormatDate(cal));
        HyperLog.i(TAG, "parametros:" + jsonParams);

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://server.example:8007") + "/mobileController.m2m", new JSONObject(jsonParams),
                response -> {

                    HyperLog.i(TAG, "response:" + response);
                    try {
                        // Code 0 is success. Any other code carries in text the name of a string
                        // resource, which is shown as an alert.
                        if (response.getString("code").equals("0")) {

                            CharSequence s = DateFormat.format("MMMM", calendar);
                            month_txt.setText(s);

                            // A missing or null time object shows -- for worked and blanks both
                            // balances.
                            if (response.has("time") && !response.isNull("time")) {
                                if (response.getJSONObject("time").has("worked") && !response.getJSONObject("time").isNull("worked"))
                                    hours_worked.setText(Utils.printTime(response.getJSONObject("time").getInt("worked")));
                                else
                                    hours_worked.setText("--");

                                if (response.getJSONObject("time").has("pending") && !response.getJSONObject("time").isNull("pending")) {
                                    int pending = response.getJSONObject("time").getInt("pending");
                                    // Balances above 60 get a plus sign and negative ones a minus
                                    // sign; values from 0 to 60 are printed bare. For example, 90
                                    // shows as + then printTime(90), 45 as printTime(45) alone,
                                    // and -30 as - then printTime(-30).
                                    if (pending > 60) {
                                        hours_pending.setText("+ " + Utils.printTime(pending));
                                    } else if (pending < 0) {
                                        hours_pending.setText("- " + Utils.printTime(pending));
                                    } else
                                        hours_pending.setText(Utils.printTime(pending));
                                } else
                                    hours_pending.setText("");


                                // Same sign rule as for pending; a missing status leaves the label
                                // blank.
                                if (response.getJSONObject("time").has("status") && !response.getJSONObject("time").isNull("status")) {
                                    int status = response.getJSONObject("time").getInt("status");
                                    if (status > 60) {
                                        hours_status.setText("+ " + Utils.printTime(status));
                                    } else if (status < 0) {
                                        hours_status.setText("- " + Utils.printTime(status));
                                    } else
                                        hours_status.setText(Utils.printTime(status));
                                } else
                                    hours_status.setText("");
                            } else {

                                hours_worked.setText("--");
                                hours_pending.setText("");
                                hours_status.setText("");
                            }
                        } else {
                            Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, response.getString("text"))));
                        }

                    } catch (Exception e) {
                        // The alert and the log are skipped once the fragment has left its screen.
                        if (isAdded()) {

                            HyperLog.e(TAG, "Exception:" + e.getMessage());
                            Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, "WS_Service_Error")));
                        }
                    }
                }, error -> {
            // isAdded guards getString and the alert, since getString needs the fragment attached
            // to its activity.
            if (isAdded()) {

                HyperLog.e(TAG, "VolleyError:getInfo:" + error.getMessage());
                Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, "Volley_Error")));
            }

        });

        MySingleton.getInstance(context).addToRequestQueue(postRequest);

    }

}
