/*
 * Shows the worked, pending and status times for a whole year chosen with a year-only picker. One
 * Calendar created in onCreateView supplies the current year for the initial label, the first
 * request, and the picker's default and upper bound. onActivityCreated assigns the context and
 * fetches the current year. Each pick in the picker fetches the chosen year through getInfo, which
 * posts a JSON request and, on success, writes the year into the label and fills the three text
 * views. Without network only an informational dialog is shown.
 */
package es.meldatra.geogestion.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

/**
 * YearCalendar fragment. View with a year selector to display
 * the total amount of hours in the selected year.
 */
public class YearCalendar extends Fragment {

    private static final String TAG = "YearCalendar";
    private Context context;
    /**
     * month_txt is the label on the selector and holds the year; the other three are written only
     * from getInfo's response callback.
     */
    private TextView hours_worked, hours_status, hours_pending, month_txt;
    private LinearLayout select_month;
    /**
     * Created once with the current time; getInfo changes its month and day when given a month
     * other than -1, so later reads may not be today.
     */
    Calendar calendar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_month, container, false);

        hours_worked = (TextView) view.findViewById(R.id.hours_worked);
        hours_status = (TextView) view.findViewById(R.id.hours_status);
        hours_pending = (TextView) view.findViewById(R.id.hours_pending);
        month_txt = (TextView) view.findViewById(R.id.month);
        select_month = (LinearLayout) view.findViewById(R.id.select_month);
        // Created here rather than in onActivityCreated because the picker listener below and the
        // label set later both read it.
        calendar = Calendar.getInstance();

        select_month.setOnClickListener(v -> {

            // The picker was given the current year and month 0 as its initial choice.
            MonthPickerDialog.Builder builder =  new MonthPickerDialog.Builder(getActivity(), new MonthPickerDialog.OnDateSetListener(){
                @Override
                public void onDateSet(int selectedMonth, int selectedYear) {

                    if(Utils.isNetworkAvailable(context)) {
                        // selectedMonth is ignored: -1 is passed so the request covers the whole
                        // selectedYear.
                        getInfo(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null), -1, selectedYear);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        builder.setMessage(getString(R.string.no_internet));
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }}, calendar.get(Calendar.YEAR), 0);

            // Year-only mode with a range from 1990 to the current year keeps later years out of
            // the list.
            builder.showYearOnly().setYearRange(1990, calendar.get(Calendar.YEAR)).build().show();

        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();
        Constants.appContext = getActivity().getApplicationContext();
        // Shows the current year right away, before any response; a successful response rewrites
        // it with the requested year.
        month_txt.setText(DateFormat.format("yyyy", calendar));

        if(Utils.isNetworkAvailable(context)) {
            // Month -1 selects the whole-year form of the request.
            getInfo(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null), -1, calendar.get(Calendar.YEAR));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(R.string.ok, (dialog, id) -> {

            });
            builder.setMessage(getString(R.string.no_internet));
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * month is a Calendar month index (0 for January) or -1; with -1 only the year is sent, and
     * any other value also adds a from/to pair for that month.
     */
    public void getInfo(String serial, String imei, final int month, final int year) {

        Map<String, Object> params = new HashMap<String, Object>();

        if (month != -1) {
            // Changes the shared field, so later reads of calendar, including the picker's default
            // year, see this state.
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH,1);
            Calendar calendar2 = Calendar.getInstance();
            // Day 1 is set before the month so that on 31 January, setting month 3 (April) does
            // not roll over to 1 May; getActualMaximum then gives the last day, 30 April.
            calendar2.set(Calendar.DAY_OF_MONTH, 1);
            calendar2.set(Calendar.MONTH, month);
            calendar2.set(Calendar.DAY_OF_MONTH, calendar2.getActualMaximum(Calendar.DATE));
            params.put("from", Utils.getFormatDate(calendar));
            params.put("to", Utils.getFormatDate(calendar2));
        }

        params.put("op", "getInfo");
        params.put("serial", serial);
        params.put("imei", imei);
        // In whole-year mode this is the only time filter in the request.
        params.put("year", year);

        HyperLog.i(TAG, "parametros:" + params);

        // The base URL is read from preferences on each call.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://server.example:8007") + "/mobileController.m2m", new JSONObject(params), (JSONObject response) -> {

            HyperLog.i(TAG, "response:" + response);

            try {

                String res = response.getString("code");
                String text;

                // Only a "0" code updates the label, so a failed request leaves the previously
                // shown year.
                if (res.equals("0")) {

                    // The label comes from the requested year, not from the calendar field.
                    month_txt.setText(year + "");

                    if (response.has("time") && !response.isNull("time")) {

                        if (response.getJSONObject("time").has("worked") && !response.getJSONObject("time").isNull("worked"))
                            hours_worked.setText(Utils.printTime(response.getJSONObject("time").getInt("worked")));
                        else hours_worked.setText("--");
                        if (response.getJSONObject("time").has("pending") && !response.getJSONObject("time").isNull("pending")) {
                            int pending = response.getJSONObject("time").getInt("pending");
                            // Same sign rule as the week view: above 60 gets "+ ", below 0 gets "-
                            // ", and 0 through 60 get no sign.
                            if (pending > 60)
                                hours_pending.setText("+ " + Utils.printTime(pending));
                            else if (pending < 0)
                                hours_pending.setText("- " + Utils.printTime(pending));
                            else hours_pending.setText(Utils.printTime(pending));
                        } else hours_pending.setText("");
                        if (response.getJSONObject("time").has("status") && !response.getJSONObject("time").isNull("status")) {
                            int status = response.getJSONObject("time").getInt("status");
                            // Status uses the same sign rule as pending.
                            if (status > 60)
                                hours_status.setText("+ " + Utils.printTime(status));
                            else if (status < 0)
                                hours_status.setText("- " + Utils.printTime(status));
                            else hours_status.setText(Utils.printTime(status));
                        } else hours_status.setText("");
                    } else {
                        // Without a time object, worked shows a dash and the others are cleared.
                        hours_worked.setText("--");
                        hours_pending.setText("");
                        hours_status.setText("");
                    }
                } else {
                    text = response.getString("text"); // Errors are returned as string IDs
                    // context holds the hosting activity, which the cast relies on; the server's
                    // text names a string resource that is resolved to its localized message.
                    Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, text)));
                }

            } catch (Exception e) {
                // Skips the alert once the fragment has left its screen.
                if (isAdded()) {
                    HyperLog.e(TAG, "Exception:" + e.getMessage());
                    Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, "WS_Service_Error")));
                }
            }

        }, e -> {
            // Network and HTTP failures share the attachment check used for parsing errors above.
            if (isAdded()) {
                HyperLog.e(TAG, "VolleyError:getInfo:" + e.getMessage());
                Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, "Volley_Error")));
            }
        });

        // Queued on the app-wide singleton queue obtained from context.
        MySingleton.getInstance(context).addToRequestQueue(request);
    }
}
