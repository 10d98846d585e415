/*
 * Shows a yearly work summary for this device. A spinner offering the previous, current and next
 * year drives onItemSelected, which, when the network is available, calls getInfo to POST a
 * getInfo operation with the stored license and device ID. The JSON reply fills the worked,
 * pending and status time labels and the remaining-holidays label, two horizontal lists of
 * accepted and pending holiday days, and a vertical list of requests drawn by the nested
 * EventAdapter. The response callback writes straight into view fields that onCreate looks up, so
 * onCreate must run first. For the current year only, the status value is also saved to
 * preferences under "status_hours".
 */
package es.meldatra.geogestion.calendar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.CircleAdapter;
import es.meldatra.geogestion.entity.Request;
import es.meldatra.geogestion.entity.RequestAdapter;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.SeparatorDecoration;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SummaryActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Log tag passed to every HyperLog call in getInfo, covering the parameters, the raw response
     * and both error paths.
     */
    protected static final String TAG = "SummaryActivity";

    /**
     * Default shared preferences, read in onItemSelected for the "license" and Constants.DEVICE_ID
     * values sent with each request.
     */
    private SharedPreferences spref;
    private TextView hours_worked, holidays, hours_status, hours_pending, today;
    private Spinner spinnerYear;
    private RecyclerView recyclerEvents, recyclerHolAccepted, recyclerHolPending;
    /**
     * yearSelected starts at 0 and is set only from the spinner; currentYear is fixed in onCreate
     * and decides whether getInfo persists the status value.
     */
    private int yearSelected = 0, currentYear;
    /**
     * Day lists rebuilt from scratch on every response that has a non-empty requests array, so
     * results from an earlier year never mix with the new one.
     */
    private ArrayList<CalendarDay> arrHolAccepted, arrHolPending;
    /**
     * Kept as a field, so when a response lacks "holidays" the subtraction in getInfo uses the
     * value from the last response that had it, or 0 if none has.
     */
    private int holidaysTotal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title text gets a custom typeface through a span over its whole length, and the action
        // bar icon is replaced by a transparent drawable.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        SpannableString s = new SpannableString(getString(R.string.summary));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(s);
        // Stores the application context in a shared static, not this activity, so the static
        // reference does not hold the activity.
        Constants.appContext = getApplicationContext();
        spref = PreferenceManager.getDefaultSharedPreferences(this);

        spinnerYear = (Spinner) findViewById(R.id.year);
        currentYear = CalendarDay.today().getYear();
        // Only three years are offered: with currentYear N the items are N-1, N and N+1 as
        // strings, which onItemSelected parses back into an int.
        String [] years = new String[]{String.valueOf(currentYear-1), String.valueOf(currentYear), String.valueOf(currentYear +1)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(adapter);
        // Position of the current year in the adapter, which is 1 given the array order above.
        int spinnerPosition = adapter.getPosition(String.valueOf(CalendarDay.today().getYear()));
        spinnerYear.setSelection(spinnerPosition);
        // The listener is attached after the initial selection; data loading happens only through
        // onItemSelected, never directly from onCreate.
        spinnerYear.setOnItemSelectedListener(this);

        holidays = (TextView) findViewById(R.id.holidays);

        // Accepted and pending holidays each get their own horizontal layout manager; one layout
        // manager instance cannot be shared between two RecyclerViews.
        recyclerHolAccepted = (RecyclerView) findViewById(R.id.holiday_accepted);
        LinearLayoutManager layoutManagerHolAccepted = new LinearLayoutManager(this);
        layoutManagerHolAccepted.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerHolAccepted.setLayoutManager(layoutManagerHolAccepted);

        recyclerHolPending = (RecyclerView) findViewById(R.id.holiday_pending);
        LinearLayoutManager layoutManagerHolAccepted2 = new LinearLayoutManager(this);
        layoutManagerHolAccepted2.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerHolPending.setLayoutManager(layoutManagerHolAccepted2);

        today = (TextView) findViewById(R.id.today);
        hours_worked = (TextView) findViewById(R.id.hours_worked);
        hours_status = (TextView) findViewById(R.id.hours_status);
        hours_pending = (TextView) findViewById(R.id.hours_pending);
        // The requests list scrolls vertically, with a thin gray separator drawn between rows.
        recyclerEvents = (RecyclerView) findViewById(R.id.listEvents);
        recyclerEvents.setLayoutManager(new LinearLayoutManager(this));
        SeparatorDecoration decoration = new SeparatorDecoration(this, Color.GRAY, 0.5f);
        recyclerEvents.addItemDecoration(decoration);
        // Shows today's date in numeric form including the year, formatted for the device locale.
        today.setText(DateUtils.formatDateTime(this, CalendarDay.today().getDate().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the year back from the selected spinner string, e.g. position 0 with current year
        // N gives N-1.
        yearSelected = Integer.parseInt((String)spinnerYear.getItemAtPosition(position));
        // With no connection nothing is requested and the labels and lists keep whatever the last
        // successful reply put there; only an alert with a no-op OK button appears.
        if(Utils.isNetworkAvailable(this)){
            getInfo(spref.getString("license", null), spref.getString(Constants.DEVICE_ID, null), yearSelected);
        }else{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> {});
            alertDialog.setMessage(getString(R.string.no_internet));
            alertDialog.create().show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Binds Request objects to item_event rows, one row per request in list order; the click
     * listener is stored and handed to each holder at bind time.
     */
    public static class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {

        private final ArrayList<Request> arrRequest;
        private final RequestAdapter.OnItemClickListener listener;

        public EventAdapter(ArrayList<Request> values, RequestAdapter.OnItemClickListener listener) {
            this.arrRequest = values;
            this.listener = listener;
        }

        @Override
        public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_event, parent, false);
            return new EventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EventViewHolder holder, int position) {
            Context ctx = holder.itemView.getContext();
            holder.bind(arrRequest.get(position), listener, ctx);
        }

        @Override
        public int getItemCount() {
            return arrRequest.size();
        }

        /**
         * Each position gets its own view type, so a holder is only reused for the same position.
         * This matters because bind only ever switches optional views to VISIBLE and only sets
         * colours for states 1 to 4, so a holder shared between positions would keep views and
         * colours from its previous item.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Holds the row's views; each optional part (description, adjusted time, from/to block,
         * full-day marker) stays at its layout visibility unless the bound item fills it.
         */
        class EventViewHolder extends RecyclerView.ViewHolder {

            private TextView day, month, name, desc, adjusted, from, to, fullDay;
            private LinearLayout noReport;
            /**
             * Last state copied from the bound item; only values 1 to 4 change text colours.
             */
            private int state = 0;

            public EventViewHolder(View v) {
                super(v);
                day = (TextView) v.findViewById(R.id.day);
                month = (TextView) v.findViewById(R.id.month);
                name = (TextView) v.findViewById(R.id.name);
                desc = (TextView) v.findViewById(R.id.desc);
                adjusted = (TextView) v.findViewById(R.id.adjusted);
                from = (TextView) v.findViewById(R.id.from);
                to = (TextView) v.findViewById(R.id.to);
                fullDay = (TextView) v.findViewById(R.id.fullDay);
                noReport = (LinearLayout) v.findViewById(R.id.noReport);
            }

            /**
             * Fills one row from a request: the type label comes from Utils.getTypeRequest, then
             * optional parts are revealed one by one, then colours are applied by state, and
             * finally the day number and short month name are written.
             */
            public void bind(final Request item, final RequestAdapter.OnItemClickListener listener, Context ctx) {
                name.setText(Utils.getTypeRequest(ctx, item.getType()));
                // Description is shown only when the detail text is non-empty.
                if(!item.getDetail().equals("")){
                    desc.setVisibility(View.VISIBLE);
                    desc.setText(item.getDetail());
                }
                // Adjusted time of 0 is how getInfo marks a missing or null adjustedTime, so zero
                // hides the field.
                if(item.getAdjustedTime() != 0){
                    adjusted.setVisibility(View.VISIBLE);
                    adjusted.setText(Utils.printTime(item.getAdjustedTime()));
                }
                // The from/to block appears only when both ends were present in the reply's
                // noReport object; one end alone is not enough.
                if(item.getFrom() != null && item.getTo() != null){
                    noReport.setVisibility(View.VISIBLE);
                    from.setText(item.getFrom());
                    to.setText(item.getTo());
                }
                if(item.isFullDay()){
                    fullDay.setVisibility(View.VISIBLE);
                }

                // States 1, 2, 3 and 4 map to light blue, green, red and orange for every text
                // view in the row, including day and month; any other state leaves the layout's
                // default colours.
                state = item.getState();

                // color letters
                if(state == 1){
                    name.setTextColor(ctx.getResources().getColor(R.color.erigeo_blue_light));
                    desc.setTextColor(ctx.getResources().getColor(R.color.erigeo_blue_light));
                    adjusted.setTextColor(ctx.getResources().getColor(R.color.erigeo_blue_light));
                    day.setTextColor(ctx.getResources().getColor(R.color.erigeo_blue_light));
                    month.setTextColor(ctx.getResources().getColor(R.color.erigeo_blue_light));
                    from.setTextColor(ctx.getResources().getColor(R.color.erigeo_blue_light));
                    to.setTextColor(ctx.getResources().getColor(R.color.erigeo_blue_light));
                    fullDay.setTextColor(ctx.getResources().getColor(R.color.erigeo_blue_light));
                }
                else if(state == 2){
                    name.setTextColor(ctx.getResources().getColor(R.color.erigeo_green));
                    desc.setTextColor(ctx.getResources().getColor(R.color.erigeo_green));
                    adjusted.setTextColor(ctx.getResources().getColor(R.color.erigeo_green));
                    day.setTextColor(ctx.getResources().getColor(R.color.erigeo_green));
                    month.setTextColor(ctx.getResources().getColor(R.color.erigeo_green));
                    from.setTextColor(ctx.getResources().getColor(R.color.erigeo_green));
                    to.setTextColor(ctx.getResources().getColor(R.color.erigeo_green));
                    fullDay.setTextColor(ctx.getResources().getColor(R.color.erigeo_green));
                }
                else if(state == 3){
                    name.setTextColor(ctx.getResources().getColor(R.color.erigeo_red));
                    desc.setTextColor(ctx.getResources().getColor(R.color.erigeo_red));
                    adjusted.setTextColor(ctx.getResources().getColor(R.color.erigeo_red));
                    day.setTextColor(ctx.getResources().getColor(R.color.erigeo_red));
                    month.setTextColor(ctx.getResources().getColor(R.color.erigeo_red));
                    from.setTextColor(ctx.getResources().getColor(R.color.erigeo_red));
                    to.setTextColor(ctx.getResources().getColor(R.color.erigeo_red));
                    fullDay.setTextColor(ctx.getResources().getColor(R.color.erigeo_red));
                }
                else if(state == 4){
                    name.setTextColor(ctx.getResources().getColor(R.color.erigeo_orange));
                    desc.setTextColor(ctx.getResources().getColor(R.color.erigeo_orange));
                    adjusted.setTextColor(ctx.getResources().getColor(R.color.erigeo_orange));
                    day.setTextColor(ctx.getResources().getColor(R.color.erigeo_orange));
                    month.setTextColor(ctx.getResources().getColor(R.color.erigeo_orange));
                    from.setTextColor(ctx.getResources().getColor(R.color.erigeo_orange));
                    to.setTextColor(ctx.getResources().getColor(R.color.erigeo_orange));
                    fullDay.setTextColor(ctx.getResources().getColor(R.color.erigeo_orange));
                }

                // Day of month as a plain number, taken from the CalendarDay built out of the
                // reply's day value.
                day.setText(String.valueOf(item.getDay().getDay()));
                // Abbreviated month name in the default locale with any periods removed, so a
                // locale that writes the short month with a trailing dot shows it without the dot.
                month.setText(new SimpleDateFormat("MMM").format(item.getDay().getDate()).replace(".",""));
            }
        }

    }


    /**
     * Sends one POST for the given year and applies the reply to the screen. A progress dialog is
     * shown before the request is queued and hidden first thing in both the success and error
     * callbacks. A reply with code "0" is parsed section by section; any other code shows the
     * message whose string resource is named by the reply's "text" field.
     */
    public void getInfo(final String  license, final String  deviceID, final int year) {
        // Request body keys are op, serial, imei and year; license and deviceID may be null when
        // the preferences lack them.
        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("op", "getInfo");
        jsonParams.put("serial", license);
        jsonParams.put("imei", deviceID);
        jsonParams.put("year", year);
        HyperLog.i(TAG, "parametros:" + jsonParams);
        final ProgressDialog progressDialog = new ProgressDialog(SummaryActivity.this);
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.show();

        // Endpoint base comes from the URL_WS preference, with a built-in fallback, plus the fixed
        // controller path; the map is sent as the JSON body.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(com.android.volley.Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m", new JSONObject(jsonParams), response -> {
            progressDialog.hide();
            HyperLog.i(TAG, "response:" + response);
            try {
                if (response.getString("code").equals("0")) {
                    if(response.has("time") && !response.isNull("time")){

                        // Worked time shows "--" when the time object lacks it or has null.
                        if(response.getJSONObject("time").has("worked") && !response.getJSONObject("time").isNull("worked")){
                            hours_worked.setText(Utils.printTime(response.getJSONObject("time").getInt("worked")));
                        }else{
                            hours_worked.setText("--");
                        }

                        if(response.getJSONObject("time").has("pending") && !response.getJSONObject("time").isNull("pending")){
                            int pending = response.getJSONObject("time").getInt("pending");
                            // Sign rule shared with status: above 60 gets "+ ", below 0 gets "- ",
                            // and 0 to 60 gets no sign. For example 90 shows "+ " before
                            // printTime(90), 45 shows printTime(45) alone, and -30 shows "- "
                            // before printTime(-30).
                            if(pending > 60){
                                hours_pending.setText("+ " + Utils.printTime(pending));
                            }else if(pending < 0){
                                hours_pending.setText("- " + Utils.printTime(pending));
                            }else{
                                hours_pending.setText(Utils.printTime(pending));
                            }
                        }else{
                            hours_pending.setText("");
                        }

                        if(response.getJSONObject("time").has("status") && !response.getJSONObject("time").isNull("status")){
                            int status = response.getJSONObject("time").getInt("status");
                            if(status > 60){
                                hours_status.setText("+ " + Utils.printTime(status));
                            }else if(status < 0){
                                hours_status.setText("- " + Utils.printTime(status));
                            }else{
                                hours_status.setText(Utils.printTime(status));
                            }
                            // Only the current year's status is saved to "status_hours"; when the
                            // status is missing it is reset to 0, so a past or future year never
                            // overwrites it.
                            if(currentYear == year) {
                                Utils.setIntegerPrefs("status_hours", response.getJSONObject("time").getInt("status"));
                            }
                        }else{
                            hours_status.setText("");
                            if(currentYear == year) {
                                Utils.setIntegerPrefs("status_hours", 0);
                            }
                        }

                    }else{
                        // Without a time object all three time labels are reset, so values from a
                        // previously selected year do not linger.
                        hours_worked.setText("--");
                        hours_pending.setText("");
                        hours_status.setText("");
                    }

                    if(response.has("holidays") && !response.isNull("holidays")){
                        // First shows the raw total; if the reply also has requests, the label is
                        // overwritten further down with the remaining count.
                        holidaysTotal = response.getInt("holidays");
                        holidays.setText(getString(R.string.left_days) + " " + holidaysTotal);
                    }

                    // A missing "requests" key clears all three lists, and an empty array does the
                    // same in the branch below.
                    if(response.has("requests")){
                        JSONArray arr = response.getJSONArray("requests");

                        if(arr != null){
                            if(arr.length() > 0) {
                                // Every request goes into arrRequest for the events list; holiday
                                // requests are also copied by day into the accepted or pending
                                // list.
                                ArrayList<Request> arrRequest = new ArrayList<>();
                                arrHolAccepted = new ArrayList<>();
                                arrHolPending = new ArrayList<>();

                                for(int i=0; i<arr.length(); i++){
                                    Request r = new Request();
                                    if(arr.getJSONObject(i).has("id")) {
                                        r.setId(arr.getJSONObject(i).getString("id"));
                                    }
                                    if(arr.getJSONObject(i).has("type")) {
                                        r.setType(arr.getJSONObject(i).getInt("type"));
                                    }
                                    if(arr.getJSONObject(i).has("state")) {
                                        r.setState(arr.getJSONObject(i).getInt("state"));
                                    }
                                    if(arr.getJSONObject(i).has("detail")) {
                                        r.setDetail(arr.getJSONObject(i).getString("detail"));
                                    }
                                    // Missing or null adjustedTime becomes 0, which bind treats as
                                    // nothing to show.
                                    if(arr.getJSONObject(i).has("adjustedTime") && !arr.getJSONObject(i).isNull("adjustedTime")) {
                                        r.setAdjustedTime(arr.getJSONObject(i).getInt("adjustedTime"));
                                    }else{
                                        r.setAdjustedTime(0);
                                    }
                                    // noReport is an optional nested object; from, to and fullDay
                                    // are each copied only when present, so from and to stay unset
                                    // otherwise and bind keeps that block hidden.
                                    if(arr.getJSONObject(i).has("noReport") && !arr.getJSONObject(i).isNull("noReport")) {
                                        if(arr.getJSONObject(i).getJSONObject("noReport").has("from")){
                                            r.setFrom(arr.getJSONObject(i).getJSONObject("noReport").getString("from"));
                                        }
                                        if(arr.getJSONObject(i).getJSONObject("noReport").has("to")){
                                            r.setTo(arr.getJSONObject(i).getJSONObject("noReport").getString("to"));
                                        }
                                        if(arr.getJSONObject(i).getJSONObject("noReport").has("fullDay")){
                                            r.setFullDay(arr.getJSONObject(i).getJSONObject("noReport").getBoolean("fullDay"));
                                        }
                                    }
                                    // The day arrives as an eight-digit integer read as YYYYMMDD:
                                    // characters 0-3 give the year, 4-5 the month and 6-7 the day.
                                    // One is subtracted from the month because CalendarDay.from
                                    // here takes a zero-based month; a value with fewer than eight
                                    // digits throws and lands in the catch below.
                                    if(arr.getJSONObject(i).has("day")) {
                                        r.setDay(CalendarDay.from(Integer.parseInt(String.valueOf(arr.getJSONObject(i).getInt("day")).substring(0, 4)),
                                                Integer.parseInt(String.valueOf(arr.getJSONObject(i).getInt("day")).substring(4, 6)) - 1,
                                                Integer.parseInt(String.valueOf(arr.getJSONObject(i).getInt("day")).substring(6, 8))));
                                    }
                                    arrRequest.add(r);

                                    // Holidays in any state other than accepted or pending go only
                                    // to the events list and are not counted.
                                    if(r.getType() == Constants.HOLIDAY) {
                                        if(r.getState() == Constants.ACCEPTED)
                                            arrHolAccepted.add(r.getDay());
                                        if(r.getState() == Constants.PENDING)
                                            arrHolPending.add(r.getDay());
                                    }

                                }

                                if(arrHolAccepted != null) {
                                    CircleAdapter cAdapter = new CircleAdapter(arrHolAccepted, Constants.ACCEPTED);
                                    recyclerHolAccepted.setAdapter(cAdapter);
                                }

                                if(arrHolPending != null) {
                                    CircleAdapter cAdapter = new CircleAdapter(arrHolPending, Constants.PENDING);
                                    recyclerHolPending.setAdapter(cAdapter);
                                }

                                // Remaining days equal the total minus accepted and pending
                                // holiday requests; with 22 total, 3 accepted and 2 pending the
                                // label shows 20 - wait, 22 - 3 - 2 = 17, so it shows 17. When the
                                // requests array is empty this line is skipped and the raw total
                                // stays.
                                holidays.setText(getString(R.string.left_days) + " " + (holidaysTotal - arrHolAccepted.size() - arrHolPending.size()));

                                // Rows get a no-op click listener.
                                SummaryActivity.EventAdapter eAdapter = new SummaryActivity.EventAdapter(arrRequest, v -> {});
                                recyclerEvents.setAdapter(eAdapter);
                            }else{
                                // Clearing the adapters removes rows left over from the previously
                                // selected year.
                                recyclerEvents.setAdapter(null);
                                recyclerHolAccepted.setAdapter(null);
                                recyclerHolPending.setAdapter(null);
                            }
                        }
                    }else{
                        recyclerEvents.setAdapter(null);
                        recyclerHolAccepted.setAdapter(null);
                        recyclerHolPending.setAdapter(null);
                    }
                } else {
                    // A non-zero code carries the name of a string resource in "text", which is
                    // looked up and shown as an alert.
                    Utils.showAlert(SummaryActivity.this, getString(Utils.getStringIdentifier(SummaryActivity.this, response.getString("text"))));
                }
            } catch (Exception e) {
                // Any parsing error, such as a missing "code" or a malformed day, is logged and
                // reported with the WS_Service_Error message, unless the activity is already
                // finishing.
                if (!isFinishing()) {
                    HyperLog.e(TAG, "Exception:" + e.getMessage());
                    Utils.showAlert(SummaryActivity.this, getString(Utils.getStringIdentifier(SummaryActivity.this, "WS_Service_Error")));
                }
            }

        }, error -> {
            // Network or HTTP failures hide the dialog and show the Volley_Error message; the
            // screen keeps its previous contents.
            progressDialog.hide();
            if (!isFinishing()) {
                HyperLog.e(TAG, "VolleyError:getInfo:" + error.getMessage());
                Utils.showAlert(SummaryActivity.this, getString(Utils.getStringIdentifier(SummaryActivity.this, "Volley_Error")));
            }
        });

        // The request is sent through the app-wide queue held by MySingleton, and both callbacks
        // run later, after getInfo has returned.
        MySingleton.getInstance(this).addToRequestQueue(jsonObjReq);
    }

}
