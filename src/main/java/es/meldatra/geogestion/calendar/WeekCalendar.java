/*
 * Shows the worked, pending and status times for a seven-day span that starts at the date the
 * calendar widget currently displays. When the hosting activity is created, the fragment registers
 * itself as the widget's month-change listener and fetches once. Each later page change fetches
 * again through the same path. getInfo posts a JSON request with the license and device id from
 * preferences, and its response callback either fills the three text views or shows an alert.
 * Without a network connection no request is made and only an informational dialog appears.
 */
package es.meldatra.geogestion.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * WeekCalendar fragment to get total amount of hours in
 * selected week.
 */
public class WeekCalendar extends Fragment  implements OnMonthChangedListener {

    private static final String TAG = "WeekCalendar";
    /**
     * Set to the hosting activity in onActivityCreated and used for network checks, dialogs and
     * the request queue, so getInfo must not run before that.
     */
    private Context context;
    /**
     * Bound in onCreateView and written only from the response callback in getInfo.
     */
    private TextView hours_worked, hours_status, hours_pending;
    private MaterialCalendarView calendar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_week, container, false);

        hours_worked = (TextView) view.findViewById(R.id.hours_worked);
        hours_status = (TextView) view.findViewById(R.id.hours_status);
        hours_pending = (TextView) view.findViewById(R.id.hours_pending);
        calendar = (MaterialCalendarView) view.findViewById(R.id.calendarView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();
        // Publishes the application context in a shared static field before any request below is
        // started.
        Constants.appContext = getActivity().getApplicationContext();
        // Registered before the first fetch so that each later month page calls onMonthChanged and
        // sends a new request.
        calendar.setOnMonthChangedListener(this);

        // The first fetch happens here rather than in onCreateView because it needs the context
        // assigned above.
        if(Utils.isNetworkAvailable(context)) {
            getInfo(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The OK button has no action of its own: the dialog just dismisses and nothing is
            // retried.
            builder.setPositiveButton(R.string.ok, (dialog, id) -> {

            });
            builder.setMessage(getString(R.string.no_internet));
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * Builds a one-week range and posts it; results arrive asynchronously on the callbacks, so the
     * views change after this method has returned.
     */
    public void getInfo(String serial, String imei) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(calendar.getCurrentDate().getDate());
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(calendar.getCurrentDate().getDate());
        // Both copies start from the widget's current date and the second is moved 7 days ahead; a
        // current date of 3 March gives from 3 March and to 10 March, and Calendar.add rolls over
        // month ends.
        cal2.add(Calendar.DAY_OF_MONTH, 7);

        Map<String, Object> params = new HashMap<>();
        params.put("op", "getInfo");
        params.put("serial", serial);
        params.put("imei", imei);
        // The year comes from the widget's current date, not the end of the range, so a span
        // reaching into January still sends the earlier year.
        params.put("year", calendar.getCurrentDate().getYear());
        params.put("from", Utils.getFormatDate(cal));
        params.put("to", Utils.getFormatDate(cal2));

        HyperLog.i(TAG, "parametros:" + params);

        // The base URL is read from preferences on each call, so a changed setting applies to the
        // next request.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://server.example:8007") + "/mobileController.m2m", new JSONObject(params), (JSONObject response) -> {

            HyperLog.i(TAG, "response:" + response);

            try {

                String res = response.getString("code");
                String text;

                // Code "0" means success; any other code is reported through the server-provided
                // text.
                if (res.equals("0")) {

                    if (response.has("time") && !response.isNull("time")) {

                        if (response.getJSONObject("time").has("worked") && !response.getJSONObject("time").isNull("worked"))
                            hours_worked.setText(Utils.printTime(response.getJSONObject("time").getInt("worked")));
                        else hours_worked.setText("--");
                        if (response.getJSONObject("time").has("pending") && !response.getJSONObject("time").isNull("pending")) {
                            int pending = response.getJSONObject("time").getInt("pending");
                            // Values above 60 get a leading "+ ", negative values get "- ", and 0
                            // through 60 are shown unsigned; e.g. 90 shows as "+ " followed by
                            // printTime(90), while 45 shows as printTime(45) alone.
                            if (pending > 60)
                                hours_pending.setText("+ " + Utils.printTime(pending));
                            else if (pending < 0)
                                hours_pending.setText("- " + Utils.printTime(pending));
                            else hours_pending.setText(Utils.printTime(pending));
                        } else hours_pending.setText("");
                        if (response.getJSONObject("time").has("status") && !response.getJSONObject("time").isNull("status")) {
                            int status = response.getJSONObject("time").getInt("status");
                            // Status follows the same sign rules as pending.
                            if (status > 60)
                                hours_status.setText("+ " + Utils.printTime(status));
                            else if (status < 0)
                                hours_status.setText("- " + Utils.printTime(status));
                            else hours_status.setText(Utils.printTime(status));
                        } else hours_status.setText("");

                    } else {
                        // With no time object the worked field shows a dash placeholder and the
                        // other two are blanked.
                        hours_worked.setText("--");
                        hours_pending.setText("");
                        hours_status.setText("");
                    }



                } else {
                    text = response.getString("text"); // Errors are returned as string IDs
                    // The text is looked up as a string resource name, so the alert shows the
                    // localized message for that key.
                    Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), text)));
                }

            } catch (Exception e) {
                // Parsing failures, including a missing "code" key, land here; the alert is
                // skipped when the fragment no longer has an activity.
                if (getActivity() != null) {
                    HyperLog.e(TAG, "Exception:" + e.getMessage());
                    Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "WS_Service_Error")));
                }
            }

        }, e -> {
            // Network and HTTP failures reported by the request queue are handled here with the
            // same detached-fragment guard.
            if (getActivity() != null) {
                HyperLog.e(TAG, "VolleyError:getInfo:" + e.getMessage());
                Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "Volley_Error")));
            }
        });

        // Queued on the app-wide singleton queue obtained from the activity context.
        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        {
            // The widget and date arguments are unused; getInfo recomputes the range from
            // calendar.getCurrentDate().
            if(Utils.isNetworkAvailable(context)) {
                getInfo(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setPositiveButton(R.string.ok, (dialog, id) -> {

                });
                builder.setMessage(getString(R.string.no_internet));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }
}
