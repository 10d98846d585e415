/*
 * Shows a calendar of the device's itineraries and, under it, the points to visit on the selected
 * day, fetched by POSTing JSON to the configured web service through the shared Volley queue. On
 * creation and on month changes, getItineraries fetches itinerary dates for a range and marks
 * those days with dots. getItinerary fetches one day's detail, turns each entry into a Mark and
 * binds the list to a fresh ClientAdapter. A successful response for today is kept in preferences
 * so getItineraryCache can rebuild today's list offline. A location provider feeds
 * currentLocation, and a fix reloads the day so each Mark gets a distance label, while the menu
 * re-sorts the list by name, distance or visit hour.
 */
package es.meldatra.geogestion.itinerarios;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.ClientAdapter;
import es.meldatra.geogestion.entity.Itinerary;
import es.meldatra.geogestion.entity.Mark;
import es.meldatra.geogestion.localizaciones.DetailMarkActivity;
import es.meldatra.geogestion.location.LocationProvider;
import es.meldatra.geogestion.location.NavigationActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own calendar date and month listener and as the LocationProvider callback, so the
 * provider reports permission problems through showAlert and fixes through handleNewLocation here.
 */
public class ItinerariesActivity extends AppCompatActivity  implements
        OnDateSelectedListener, OnMonthChangedListener, LocationProvider.Callback {

    protected static final String TAG = "ItinerariesActivity";
    /**
     * Default shared preferences. Read for the license and device id sent with every request, and
     * used to store today's raw itinerary response for offline use.
     */
    private SharedPreferences sp;

    /**
     * Date format of the default locale, read only by getSelectedDatesString.
     */
    private static final DateFormat FORMATTER = SimpleDateFormat.getDateInstance();

    private MaterialCalendarView calendar;
    /**
     * Replaced by a new ClientAdapter on every load and every sort rather than updated in place.
     */
    ClientAdapter clientAdapter;

    /**
     * Itineraries from getItineraries responses. Each response appends to this list, and the
     * new-itinerary menu action searches it for the selected day.
     */
    private ArrayList<Itinerary> arrItineraries = new ArrayList<>();

    private ListView clientList;
    /**
     * Selected day in the integer form returned by Utils.getFormatDate, 0 until onCreate sets it.
     * Passed to every ClientAdapter and used as the key for the cache lookup.
     */
    private int dateSelected = 0;

    /**
     * Marks shown in the list. Each load replaces the list, and the sort methods reorder it in
     * place.
     */
    ArrayList<Mark> arrClientsItinerary = new ArrayList<>();

    /**
     * Starts as an empty Location with longitude 0, which the distance code treats as having no
     * fix. Labels therefore read data-not-available until handleNewLocation stores a real fix.
     */
    Location currentLocation = new Location("current");

    /**
     * Day loaded in onCreate, which handleNewLocation reloads. While it is 0, a fix triggers no
     * reload, and onDateSelected does not change it.
     */
    private int intDate = 0;

    /**
     * Created at the end of onCreate and started in onStart. Stopped in onStop, in onDestroy and
     * after the first fix it delivers.
     */
    private LocationProvider mLocationProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_itinerarios);
        SpannableString s = new SpannableString(getString(R.string.itinerarios));
        // Applies the bundled font asset to the whole title text through TypefaceSpan before the
        // text is set as the action bar title.
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        // Publishes the application context through the static Constants.appContext field.
        Constants.appContext = getApplicationContext();
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        calendar = findViewById(R.id.calendarView);
        // Adds the decorator that tints the current day's cell, separate from the dot decorators
        // added later for itinerary days.
        calendar.addDecorator(new OneDayDecorator());

        calendar.setOnDateChangedListener(this);

        // A nonzero "date" extra selects that day, converted through Utils.getCalendarDate, and
        // moves the visible month to it. Otherwise today is selected, so a selection always exists
        // below.
        if(getIntent().getIntExtra("date", 0) != 0){
            int dateDetail = getIntent().getIntExtra("date", 0);
            Utils.getCalendarDate(dateDetail);
            calendar.setDateSelected(CalendarDay.from(Utils.getCalendarDate(dateDetail)), true);
            calendar.setCurrentDate(CalendarDay.from(Utils.getCalendarDate(dateDetail)));
        }else{
            calendar.setDateSelected(CalendarDay.today(), true);
        }


        calendar.setOnMonthChangedListener(this);

        clientList = (ListView) findViewById(android.R.id.list);

        // Opens DetailMarkActivity for the tapped Mark. notToday is false only when the selected
        // day lies in the range from today to today, which means it is today.
        clientList.setOnItemClickListener((parent, view, i, id) -> {
            Mark selectedItem = (Mark) clientList.getAdapter().getItem(i);
            Intent detailActivity = new Intent(ItinerariesActivity.this, DetailMarkActivity.class);
            detailActivity.putExtra("idPoi", selectedItem.getIdMark());
            detailActivity.putExtra("idItinerary", selectedItem.getIdMark());
            if(calendar.getSelectedDate() != null && calendar.getSelectedDate().isInRange(CalendarDay.today(), CalendarDay.today())){
                detailActivity.putExtra("notToday", false);
            }else{
                detailActivity.putExtra("notToday", true);
            }

            startActivity(detailActivity);

        });

        // Asks for itinerary dates from 7 days before to 7 days after the selected day, so the
        // dots cover both sides of it.
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.setTime(calendar.getSelectedDate().getDate());
        calendarFrom.add(Calendar.DATE, -7);

        Calendar calendarTo = Calendar.getInstance();
        calendarTo.setTime(calendar.getSelectedDate().getDate());
        calendarTo.add(Calendar.DATE, 7);
        getItineraries(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), Utils.getFormatDate(calendarFrom), Utils.getFormatDate(calendarTo));

        // Loads the selected day's points from the network when it is available. Otherwise it
        // falls back to the cached response, which getItineraryCache accepts only if its date
        // matches.
        if (calendar.getSelectedDate() != null) {
            calendar.getSelectedDate();
            // intDate and dateSelected start equal. Later date taps change only dateSelected.
            intDate = Utils.getFormatDate(calendar.getSelectedDate().getCalendar());
            dateSelected = intDate;
            if (Utils.isNetworkAvailable(ItinerariesActivity.this)) {
                getItinerary(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), intDate);
            } else {
                getItineraryCache(dateSelected);
            }
        }

        // Created last because it calls back into this activity. It is started in onStart, which
        // runs after onCreate.
        mLocationProvider = new LocationProvider(this, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_itineraries, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.new_itinerary);
        // Hides the new-itinerary action when the noCreateVisits preference is true, and shows it
        // when the preference is false or unset.
        if(Utils.getBooleanPrefs("noCreateVisits", false)){
            item.setVisible(false);
        }else{
            item.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.new_itinerary) {

            // cal is now minus one day, so isAfter accepts today and later days, and any earlier
            // selected day falls through to the alert.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            if (calendar.getSelectedDate() != null && calendar.getSelectedDate().isAfter(CalendarDay.from(cal))) {



                // Local value that shadows the field. It is compared with the date of each loaded
                // itinerary.
                int dateSelected = Utils.getFormatDate(calendar.getSelectedDate().getCalendar());
                Intent detailItinerary = new Intent(ItinerariesActivity.this, NewItineraryActivity.class);
                boolean hasItinerary = false;
                // A loaded itinerary with the same date supplies the date extra; otherwise the
                // selected day does. Either way NewItineraryActivity receives the selected day's
                // value.
                if (arrItineraries != null) {
                    for (int i = 0; i < arrItineraries.size(); i++) {
                        if (arrItineraries.get(i).getDate() == dateSelected) {
                            detailItinerary.putExtra("date", arrItineraries.get(i).getDate());
                            hasItinerary = true;
                        }

                    }
                }
                if (!hasItinerary) {
                    detailItinerary.putExtra("date", dateSelected);
                }


                startActivity(detailItinerary);
            } else {
                // Shown for days before today. The OK button only dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(ItinerariesActivity.this);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                });
                builder.setMessage(getString(R.string.date_before));
                AlertDialog alert = builder.create();
                alert.show();
            }
            return true;
        }

        if (id == R.id.sort_by_name) {
            sortByName();
            return true;
        }
        if (id == R.id.sort_by_distance) {
            sortByDistance();
            return true;
        }

        if (id == R.id.sort_by_hour) {
            sortByHour();
            return true;
        }

        // The Up arrow goes through onBackPressed, so it also opens NavigationActivity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting here means a fresh fix is requested each time the activity becomes visible
        // again. handleNewLocation stops the provider after one fix.
        mLocationProvider.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops updates while the activity is not visible, so no location callback runs against a
        // hidden screen.
        mLocationProvider.stop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        mLocationProvider.stop();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 15 is the one passed to requestPermissions in showAlert. Only the first
        // result is checked, and a grant restarts the provider to obtain a fix.
        switch (requestCode) {
            case 15: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    mLocationProvider.start();
                }
            }
        }
    }

    @Override
    public void showAlert() {
        // Called by LocationProvider. When neither permission needs a rationale, the permissions
        // are requested directly; otherwise a settings alert is shown, with its own message on
        // Android 12 (S) and later.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            // No rationale needed: request the permissions directly.
            String[] perms = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };

            // The code 15 ties this request to onRequestPermissionsResult.
            requestPermissions(perms, 15);
        } else {
            // Show location settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Utils.showSettingsAlert(this, getString(R.string.no_location_visits_fine));
            } else {
                Utils.showSettingsAlert(this, getString(R.string.no_location_visits));
            }
        }
    }

    @Override
    public void handleNewLocation(Location location) {
        // Stores the fix and reloads the onCreate day so that every Mark is rebuilt with a
        // distance label. The provider is then stopped, so one start yields one fix.
        HyperLog.i(TAG, "ItinerariesActivity:handleNewLocation: " + location.toString());

        currentLocation = location;
        if(intDate != 0) {
            if (Utils.isNetworkAvailable(ItinerariesActivity.this)) {
                getItinerary(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), intDate);
            } else {
                getItineraryCache(dateSelected);
            }
        }
        mLocationProvider.stop();
    }

    public void sortByName() {
        // Sorts in place by name, ignoring case. Binding a new adapter afterwards is how the list
        // is redrawn.
        Collections.sort(arrClientsItinerary, (Mark m1, Mark m2) -> (m1.getNameMark().compareToIgnoreCase(m2.getNameMark())));
        clientAdapter = new ClientAdapter(ItinerariesActivity.this, arrClientsItinerary, dateSelected, calendar);

        clientList.setAdapter(clientAdapter);

    }

    public void sortByDistance() {
        // Each comparison computes both distances from currentLocation. Without a fix (longitude
        // 0), every pair compares equal, and because Collections.sort is stable the current order
        // is kept.
        Collections.sort(arrClientsItinerary, (Mark m1, Mark m2) ->{
            int result = 0;
            if(currentLocation != null && currentLocation.getLongitude() != 0) {
                float distanceM1 = Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), m1.getLatitude(), m1.getLongitude());
                float distanceM2 = Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), m2.getLatitude(), m2.getLongitude());
                // For example, distances 800 and 1500 give -1, so the nearer mark goes first;
                // equal distances give 0.
                if (distanceM1 < distanceM2) result = -1;
                if (distanceM1 > distanceM2) result = 1;
            }
            return result;
        });

        clientAdapter = new ClientAdapter(ItinerariesActivity.this, arrClientsItinerary, dateSelected, calendar);

        clientList.setAdapter(clientAdapter);

    }

    public void sortByHour() {
            // Orders marks by the "hour" field of their visit JSON. Marks with an empty visit
            // string or no hour go after those that have one, and pairs that cannot be parsed
            // count as equal.
            Collections.sort(arrClientsItinerary, (Mark m1, Mark m2) -> {
                try {
                    if (!m1.getVisit().equals("") && !m2.getVisit().equals("")) {

                        JSONObject visit1 = new JSONObject(m1.getVisit());
                        JSONObject visit2 = new JSONObject(m2.getVisit());

                        if (visit1.has("hour") && visit2.has("hour")) {
                            int hour1 = visit1.getInt("hour");
                            int hour2 = visit2.getInt("hour");
                            // An hour of 0 is treated as 2400, so it sorts after any real hour.
                            // For example, 0 against 1500 becomes 2400 against 1500, and the mark
                            // with 1500 goes first.
                            if(hour1 == 0) hour1 = 2400;
                            if(hour2 == 0) hour2 = 2400;
                            return Integer.compare(hour1, hour2);
                        } else if (visit1.has("hour") && !visit2.has("hour")) {
                            int hour1 = visit1.getInt("hour");
                            if(hour1 == 0) hour1 = 2400;
                            int hour2 = 2400;
                            return hour1 < hour2 ? -1 : 0;
                        } else if (!visit1.has("hour") && visit2.has("hour")) {
                            int hour2 = visit2.getInt("hour");
                            if(hour2 == 0) hour2 = 2400;
                            int hour1 = 2400;
                            return hour1 > hour2 ? 1 : 0;
                        } else {
                            return 0;
                        }
                    } else if ((m1.getVisit().equals("") && m2.getVisit().equals(""))) {
                        return 0;
                    } else if (m1.getVisit().equals("") && !m2.getVisit().equals("")) {
                        JSONObject visit2 = new JSONObject(m2.getVisit());
                        if (visit2.has("hour")) {
                            return 1;
                        } else {
                            return 0;
                        }
                    } else if (!m1.getVisit().equals("") && m2.getVisit().equals("")) {
                        JSONObject visit1 = new JSONObject(m1.getVisit());
                        if (visit1.has("hour")) {
                            return -1;
                        } else {
                            return 0;
                        }
                    } else {
                        return 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A visit string that is not valid JSON makes the pair compare equal instead
                    // of aborting the sort.
                    return 0;
                }
            });

        // Rebinds the list with the new order. getItineraryCache also calls this, so cached lists
        // always show in hour order.
        clientAdapter = new ClientAdapter(this, arrClientsItinerary, dateSelected, calendar);

        clientList.setAdapter(clientAdapter);

    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
            // Online, any day is fetched. Offline, only today can be rebuilt from the cache,
            // because only today's response is ever stored; any other day clears the list and
            // shows a no-internet alert.
            dateSelected = Utils.getFormatDate(date.getCalendar());

            if (Utils.isNetworkAvailable(ItinerariesActivity.this)) {
                getItinerary(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), dateSelected);
            } else {
                if(date.equals(CalendarDay.today())){
                    getItineraryCache(dateSelected);
                }else {
                    clientList.setAdapter(null);
                    Utils.showAlert(ItinerariesActivity.this, getString(R.string.no_internet));
                }
            }

    }

    /**
     * Sends the getItineraryDetails operation for one day with license and device id. The endpoint
     * comes from the URL_WS preference, with a built-in default. A progress dialog stays up until
     * either Volley callback hides it.
     */
    public void getItinerary(String license, String imei, final int date) {
        Map<String, Object> params = new HashMap<>();

        params.put("op", "getItineraryDetails");
        params.put("serial", license);
        params.put("imei", imei);
        params.put("itineraryDate",date);

        HyperLog.i(TAG, "parametros:" + params);

        ProgressDialog progress;

        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.wait));
        progress.show();

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                Utils.getStringPrefs("URL_WS", "https://ws.service.example:8007") + "/mobileController.m2m",
                new JSONObject(params),
                response -> {
                    if(progress != null){
                        progress.hide();
                    }
                    try {
                        HyperLog.i(TAG, "response:" + response);

                        String code = response.getString("code");

                        // Code "0" means success. Any other code clears the list in the else
                        // branch below.
                        if (code.equals("0")) {
                            // Builds today's integer the same way as the requested date. A
                            // response for today is saved raw under itinerary_today_json, which is
                            // the only data getItineraryCache reads.
                            Calendar today = Calendar.getInstance();
                            today.set(Calendar.HOUR_OF_DAY, 0);
                            int todayInt = Utils.getFormatDate(today);
                            if(date == todayInt){
                                sp.edit().putString("itinerary_today_json", response.toString()).apply();
                            }

                            // A new list per response keeps marks from an earlier day out of the
                            // result.
                            arrClientsItinerary = new ArrayList<>();

                            JSONArray jsonArray = (JSONArray) response.get("data");

                            if (jsonArray != null) {
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject itinerariesObject = (JSONObject) jsonArray.get(i);
                                        Mark mark = new Mark();
                                        mark.setIdMark(itinerariesObject.get("_id").toString());
                                        // Empty properties arrive serialised as "[]". In that case
                                        // name, description and color are left unset.
                                        if(!itinerariesObject.get("properties").toString().equals("[]")){
                                            JSONObject properties = new JSONObject(itinerariesObject.get("properties").toString());
                                            mark.setNameMark(properties.get("name").toString());
                                            // This description is replaced below by the distance
                                            // label, so the list shows the distance text instead.
                                            if (properties.has("description"))
                                                mark.setDescMark(properties.get("description").toString());
                                            else
                                                mark.setDescMark("");
                                            if (properties.has("color"))
                                                mark.setColorMark(properties.get("color").toString());
                                            else
                                                mark.setColorMark("");
                                        }

                                        // Visits are kept as JSON text, with "" when the key is
                                        // missing or null. sortByHour depends on that empty-string
                                        // convention.
                                        if (itinerariesObject.has("visits") && !itinerariesObject.isNull("visits")) {
                                            mark.setVisit(itinerariesObject.get("visits").toString());
                                        } else {
                                            mark.setVisit("");
                                        }
                                        // A missing "coords" or lat/lon value throws, and the
                                        // whole response then falls into the catch, which clears
                                        // the list.
                                        JSONObject coords = new JSONObject(itinerariesObject.get("coords").toString());

                                        mark.setLatitude(coords.getDouble("lat"));
                                        mark.setLongitude(coords.getDouble("lon"));

                                        float distance = 0;
                                        // A distance is computed only with a fix (nonzero
                                        // longitude). On JELLY_BEAN_MR2 and later, a location
                                        // flagged by Utils.isFromMockProvider is ignored, so the
                                        // distance stays 0.
                                        if(currentLocation != null && currentLocation.getLongitude() != 0) {
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                                if(!Utils.isFromMockProvider(currentLocation)) {
                                                    distance = Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), mark.getLatitude(), mark.getLongitude());
                                                }
                                            }else{
                                                distance = Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), mark.getLatitude(), mark.getLongitude());
                                            }
                                        }
                                        // The value is divided by 1000 and shown with one decimal
                                        // in the default locale, so 1500 becomes "1.5 km". A
                                        // distance of exactly 0 shows data-not-available instead.
                                        if (distance != 0) {
                                            mark.setDescMark(String.format("%.1f", distance / 1000) + " km");
                                        } else {
                                            mark.setDescMark(getString(R.string.data_not_avalaible));
                                        }
                                        arrClientsItinerary.add(mark);
                                    }

                                    clientAdapter = new ClientAdapter(ItinerariesActivity.this, arrClientsItinerary, dateSelected, calendar);

                                    clientList.setAdapter(clientAdapter);

                                } else {
                                    // Successful response with no entries: the list is emptied.
                                    clientList.setAdapter(null);
                                }
                            }

                        } else {
                            arrClientsItinerary.clear();
                            clientList.setAdapter(null);
                        }

                    } catch (Exception e) {
                        // Any parse or cast failure clears the list. The alert is skipped when the
                        // activity is finishing, so no dialog is opened on a closing window.
                        clientList.setAdapter(null);
                        if (!ItinerariesActivity.this.isFinishing()) {
                            HyperLog.e(TAG, "Exception:" + e.getMessage());
                            Utils.showAlert(ItinerariesActivity.this, getString(Utils.getStringIdentifier(ItinerariesActivity.this, "WS_Service_Error")));
                        }
                    }
                }, error -> {
            // Network or HTTP failure: hides the progress dialog, clears the list and alerts
            // unless the activity is finishing.
            if(progress != null){
                progress.hide();
            }
            clientList.setAdapter(null);
            if (!ItinerariesActivity.this.isFinishing()) {
                HyperLog.e(TAG, "VolleyError:getItinerary:" + error.getMessage());
                Utils.showAlert(ItinerariesActivity.this, getString(Utils.getStringIdentifier(ItinerariesActivity.this, "Volley_Error")));
            }
        }
        );


        MySingleton.getInstance(this).addToRequestQueue(jsonRequest);

    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

        // Fetches itinerary dates from the day passed in by the calendar to 7 days after it, and
        // adds dots for them.
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.setTime(date.getDate());

        Calendar calendarTo = Calendar.getInstance();
        calendarTo.setTime(date.getDate());
        calendarTo.add(Calendar.DATE, 7);
        getItineraries(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), Utils.getFormatDate(calendarFrom), Utils.getFormatDate(calendarTo));

    }

    /**
     * Highlights a single day (today by default) with a background color.
     */
    public static class OneDayDecorator implements DayViewDecorator {

        /**
         * Eight-digit color string whose first byte is alpha, giving a translucent fill over the
         * day cell.
         */
        private final int color = Color.parseColor("#2200C6D7");
        private CalendarDay date;
        private final Drawable highlightDrawable;

        public OneDayDecorator() {
            // Captured once at construction, so the highlighted day does not move if the screen
            // stays open past midnight.
            date = CalendarDay.today();
            highlightDrawable = new ColorDrawable(color);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // A null date decorates nothing; otherwise only the exact matching day is tinted.
            return date != null && day.equals(date);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(highlightDrawable);
        }

        /**
         * We're changing the internals, so make sure to call {@linkplain MaterialCalendarView#invalidateDecorators()}
         */
        public void setDate(Date date) {
            this.date = CalendarDay.from(date);
        }
    }

    private String getSelectedDatesString() {
        // Returns "No Selection" when nothing is selected, otherwise the day formatted with
        // FORMATTER.
        CalendarDay date = calendar.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return FORMATTER.format(date.getDate());
    }

    /**
     * Sends the getItineraries operation for the integer range from dateFrom to dateTo, and turns
     * the returned itinerary dates into red dots on the calendar.
     */
    public void getItineraries(String license, String imei, int dateFrom, int dateTo) {
        Map<String, Object> params = new HashMap<>();

        params.put("op", "getItineraries");
        params.put("serial", license);
        params.put("imei", imei);
        params.put("from", dateFrom);
        params.put("to", dateTo);

        HyperLog.i(TAG, "parametros:" + params);

        ProgressDialog progress;

        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.wait));
        progress.show();

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                Utils.getStringPrefs("URL_WS", "https://ws.service.example:8007") + "/mobileController.m2m",
                new JSONObject(params),
                response -> {
                    if(progress != null){
                        progress.hide();
                    }
                    try {
                        HyperLog.i(TAG, "response:" + response);

                        String code = response.getString("code");

                        clientList.setAdapter(null);
                        if (code.equals("0")) {

                            JSONArray jsonArray = (JSONArray) response.get("data");
                            if (jsonArray != null) {
                                if (jsonArray.length() > 0) {

                                    ArrayList<CalendarDay> datesItineraries = new ArrayList<>();


                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject itinerariesObject = (JSONObject) jsonArray.get(i);
                                        // The "date" value is cast to Integer, so it must arrive
                                        // as a JSON integer. A string or long throws and reaches
                                        // the catch.
                                        Itinerary it = new Itinerary(itinerariesObject.get("_id").toString(), (Integer) itinerariesObject.get("date"));

                                        arrItineraries.add(it);

                                        // Reads the date digits as text: characters 0–3 are the
                                        // year, 4–5 the month and 6–7 the day. The -1 converts the
                                        // month to the zero-based month that this CalendarDay.from
                                        // takes.
                                        datesItineraries.add(CalendarDay.from(Integer.parseInt(String.valueOf(itinerariesObject.get("date")).substring(0, 4)),
                                                Integer.parseInt(String.valueOf(itinerariesObject.get("date")).substring(4, 6)) - 1,
                                                Integer.parseInt(String.valueOf(itinerariesObject.get("date")).substring(6, 8))));
                                    }


                                    // Each response adds a new decorator, and earlier ones stay,
                                    // so dots from previous ranges remain visible.
                                    calendar.addDecorator(new EventDecorator(Color.RED, datesItineraries));
                                }
                            }
                        }else{
                            // On a non-zero code, the "text" field names a string resource, which
                            // is looked up by name and shown.
                            Utils.showAlert(ItinerariesActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                        }


                    } catch (Exception e) {
                        if (!ItinerariesActivity.this.isFinishing()) {
                            HyperLog.e(TAG, "Exception:" + e.getMessage());
                            Utils.showAlert(ItinerariesActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                        }
                    }
                }, error -> {
            if(progress != null){
                progress.hide();
            }
            if (!ItinerariesActivity.this.isFinishing()) {
                HyperLog.e(TAG, "VolleyError:getItineraries:" + error.getMessage());
                Utils.showAlert(ItinerariesActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        }
        );


        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);

    }

    @Override
    public void onBackPressed() {
        // Starts NavigationActivity without calling super, so back never simply finishes this
        // activity.
        Intent mainActivity = new Intent(this, NavigationActivity.class);
        startActivity(mainActivity);
    }


    /**
     * Decorate several days with a dot
     */
    public static class EventDecorator implements DayViewDecorator {

        private final int color;
        private final HashSet<CalendarDay> dates;

        public EventDecorator(int color, Collection<CalendarDay> dates) {
            this.color = color;
            // Copied into a HashSet so each day's check is a hash lookup on CalendarDay equality,
            // independent of later changes to the caller's collection.
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // Adds a dot of radius 5 in the given color under each matching day.
            view.addSpan(new DotSpan(5, color));
        }
    }

    /**
     * Rebuilds the list from the saved today response. It is used only when that response's
     * top-level "date" equals the requested date; a missing date reads as 0 and matches only a
     * request for 0.
     */
    public void getItineraryCache(int date){

        if (sp.getString("itinerary_today_json", null) != null) {

            String itinerary = sp.getString("itinerary_today_json", null);
            try {
                JSONObject result = new JSONObject(itinerary);
                int dateItem = 0;
                if (result.has("date")) {
                    dateItem = result.getInt("date");
                }

                // A cached response for a different day is not shown, and the list is cleared
                // instead.
                if (dateItem == date) {
                    JSONArray jsonArray = (JSONArray) result.get("data");
                    // Parses entries exactly as getItinerary does, including the distance label
                    // based on currentLocation.
                    arrClientsItinerary = new ArrayList<>();
                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itineraryObject = (JSONObject) jsonArray.get(i);
                            Mark mark = new Mark();
                            mark.setIdMark(itineraryObject.get("_id").toString());
                            if(!itineraryObject.get("properties").toString().equals("[]")){
                                JSONObject properties = new JSONObject(itineraryObject.get("properties").toString());
                                mark.setNameMark(properties.get("name").toString());
                                if (properties.has("description"))
                                    mark.setDescMark(properties.get("description").toString());
                                else
                                    mark.setDescMark("");
                                if (properties.has("color"))
                                    mark.setColorMark(properties.get("color").toString());
                                else
                                    mark.setColorMark("");
                            }
                            if (itineraryObject.has("visits") && !itineraryObject.isNull("visits")) {
                                mark.setVisit(itineraryObject.get("visits").toString());
                            } else {
                                mark.setVisit("");
                            }
                            JSONObject coords = new JSONObject(itineraryObject.get("coords").toString());

                            mark.setLatitude(coords.getDouble("lat"));
                            mark.setLongitude(coords.getDouble("lon"));

                            float distance = 0;
                            if(currentLocation != null && currentLocation.getLongitude() != 0) {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    if(!Utils.isFromMockProvider(currentLocation)) {
                                        distance = Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), mark.getLatitude(), mark.getLongitude());
                                    }
                                }else{
                                    distance = Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), mark.getLatitude(), mark.getLongitude());
                                }
                            }
                            if (distance != 0) {
                                mark.setDescMark(String.format("%.1f", distance / 1000) + " km");
                            } else {
                                mark.setDescMark(getString(R.string.data_not_avalaible));
                            }
                            arrClientsItinerary.add(mark);
                        }

                        // The adapter set here is replaced at once by sortByHour, which reorders
                        // the cached marks and rebinds the list.
                        clientAdapter = new ClientAdapter(ItinerariesActivity.this, arrClientsItinerary, dateSelected, calendar);

                        clientList.setAdapter(clientAdapter);
                        sortByHour();

                        // Tells the user the list comes from the stored copy rather than the
                        // network.
                        Toast.makeText(this, getString(R.string.itinerary_cache), Toast.LENGTH_LONG).show();
                    }else {
                        clientList.setAdapter(null);
                    }
                } else {
                    clientList.setAdapter(null);
                }
            } catch (JSONException e) {
                // A corrupt stored response is logged and leaves the list empty.
                HyperLog.e(TAG, "ITINERARY_TODAY_JSON: Exception:" + e.getMessage());
                clientList.setAdapter(null);
            }
        } else {
            // Nothing is cached yet, so an offline load shows the no-internet alert.
            clientList.setAdapter(null);
            Utils.showAlert(this, getString(R.string.no_internet));
        }
    }

}
