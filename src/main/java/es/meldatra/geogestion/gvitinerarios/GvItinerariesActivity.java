/*
 * Two server calls drive the screen: getItineraries adds dots to days, and getItinerary fills
 * arrClients for dateSelected. showClients redraws the list whenever the clients or the location
 * change. dateSelected is the shared state: loadDay sets it first, and a reply for any other day
 * is dropped, so only the last day chosen is shown. LocationProvider starts in onStart and stops
 * after the first fix or in onStop, and each fix recomputes the distances. An OK result from
 * either child screen reloads the current day.
 */
package es.meldatra.geogestion.gvitinerarios;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import es.meldatra.geogestion.entity.Client;
import es.meldatra.geogestion.entity.ClientTask;
import es.meldatra.geogestion.entity.GvItinerary;
import es.meldatra.geogestion.entity.Tarea;
import es.meldatra.geogestion.gvadapter.GvClientAdapter;
import es.meldatra.geogestion.itinerarios.ItinerariesActivity;
import es.meldatra.geogestion.location.LocationProvider;
import es.meldatra.geogestion.tasks.ListTasksActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.talbetro.mycompany.R;
import es.talbetro.mycompany.databinding.ActivityGvItinerariesBinding;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Itinerary calendar of the "newGeo" flow, the counterpart of ItinerariesActivity. Days with an
 * itinerary get a dot (op getItineraries, a week either side of the shown date, or from the first
 * day of a month browsed to); the selected day lists its clients (op getItineraryVisitDetails)
 * with how many are visited. A client opens GvVisitInfoActivity; the speed dial edits the day's
 * itinerary in GvDetailItineraryActivity. A "date" extra (yyyyMMdd) opens on that day.
 */
public class GvItinerariesActivity extends AppCompatActivity implements LocationProvider.Callback {

    protected static final String TAG = "GvItinerariesActivity";
    /**
     * Request codes told apart in onActivityResult; only REQUEST_ITINERARY also refreshes the
     * calendar dots.
     */
    private static final int REQUEST_ITINERARY = 1, REQUEST_VISIT = 2;
    private ActivityGvItinerariesBinding binding;
    /**
     * Filled by getItinerary and handed by reference to each new GvClientAdapter; it holds Client
     * objects, which showClients casts back.
     */
    private final ArrayList<ClientTask> arrClients = new ArrayList<>();
    /**
     * The selected day as the int from Utils.getFormatDate; it is 0 until the first loadDay, and
     * onActivityResult treats 0 as no day.
     */
    private int dateSelected = 0;
    /**
     * Null until the first fix, and while it is null showClients leaves the distance placeholder
     * in place.
     */
    private Location currentLocation;
    private LocationProvider mLocationProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityGvItinerariesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        SpannableString s = new SpannableString(getString(R.string.itinerarios));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);
        // Stores the application context in a static, not the activity, so the static does not
        // keep this screen alive.
        Constants.appContext = getApplicationContext();

        binding.listItineraries.setLayoutManager(new LinearLayoutManager(this));
        binding.calendarView.addDecorator(new ItinerariesActivity.OneDayDecorator());
        int date = getIntent().getIntExtra("date", 0);
        // A missing extra reads as 0 and falls back to today; otherwise Utils.getCalendarDate
        // turns the int into a calendar day.
        CalendarDay day = date != 0 ? CalendarDay.from(Utils.getCalendarDate(date)) : CalendarDay.today();
        binding.calendarView.setDateSelected(day, true);
        binding.calendarView.setCurrentDate(day);
        // The listener also fires when a day is deselected; only a selection loads a day.
        binding.calendarView.setOnDateChangedListener((widget, d, selected) -> {
            if (selected)
                loadDay(d);
        });
        binding.calendarView.setOnMonthChangedListener((widget, d) -> {
            Calendar from = d.getCalendar();
            Calendar to = d.getCalendar();
            // Covers the date passed in up to 7 days after it; for example, the 1st gives the
            // range 1st to 8th.
            to.add(Calendar.DATE, 7);
            getItineraries(Utils.getFormatDate(from), Utils.getFormatDate(to));
        });

        // The "noCreateVisits" preference, false by default, hides the speed dial so no itinerary
        // can be edited from here.
        if (!Utils.getBooleanPrefs("noCreateVisits", false)) {
            binding.speedDialItineraries.addActionItem(new SpeedDialActionItem.Builder(R.id.item_itineraries_new_itinerary, R.drawable.ic_client_visits)
                    .setLabel(R.string.new_itinerary)
                    .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                    .create());
            binding.speedDialItineraries.setOnActionSelectedListener(actionItem -> {
                if (actionItem.getId() == R.id.item_itineraries_new_itinerary)
                    editItinerary();
                // Returning false lets the speed dial close after the action.
                return false;
            });
        } else {
            binding.speedDialItineraries.hide();
        }

        // The first range spans 7 days either side; for example, the 15th asks for the 8th to the
        // 22nd.
        Calendar from = day.getCalendar();
        from.add(Calendar.DATE, -7);
        Calendar to = day.getCalendar();
        to.add(Calendar.DATE, 7);
        getItineraries(Utils.getFormatDate(from), Utils.getFormatDate(to));
        loadDay(day);
        // Created after the first loads; it only starts in onStart, which runs after onCreate, so
        // it exists by then.
        mLocationProvider = new LocationProvider(this, this);
    }

    /**
     * Only today or a later day can be edited; an earlier one gets the date_before alert.
     */
    private void editItinerary() {
        // Comparing against yesterday lets today pass isAfter: with today the 10th, the 10th and
        // later open the editor and the 9th gets the alert.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        CalendarDay day = binding.calendarView.getSelectedDate();
        if (day != null && day.isAfter(CalendarDay.from(yesterday))) {
            Intent intent = new Intent(this, GvDetailItineraryActivity.class);
            // The selected day goes to the editor as the same int form as dateSelected.
            intent.putExtra("date", Utils.getFormatDate(day.getCalendar()));
            startActivityForResult(intent, REQUEST_ITINERARY);
        } else {
            Utils.showAlert(this, getString(R.string.date_before));
        }
    }

    private void loadDay(CalendarDay day) {
        // Set before the network check, so even offline a reply still pending for the previous day
        // is discarded.
        dateSelected = Utils.getFormatDate(day.getCalendar());
        if (Utils.isNetworkAvailable(this))
            getItinerary(dateSelected);
        else
            Utils.showAlert(this, getString(R.string.no_internet));
    }

    /**
     * Marks with a red dot the days of the range that have an itinerary ("data": _id and date).
     */
    public void getItineraries(int dateFrom, int dateTo) {
        Map<String, Object> params = Utils.params("getItineraries");
        params.put("from", dateFrom);
        params.put("to", dateTo);
        Utils.post(this, TAG, params, response -> {
            JSONArray data = response.optJSONArray("data");
            ArrayList<CalendarDay> dates = new ArrayList<>();
            // A missing "data" array gives no dots; getJSONObject, getString and getInt throw on a
            // malformed entry, which ends the loop.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                GvItinerary itinerary = new GvItinerary(obj.getString("_id"), obj.getInt("date"));
                dates.add(CalendarDay.from(Utils.getCalendarDate(itinerary.getDate())));
            }
            // Each call adds a new decorator on top of the earlier ones, so dots accumulate and
            // are never removed here.
            if (!dates.isEmpty())
                binding.calendarView.addDecorator(new ItinerariesActivity.EventDecorator(Color.RED, dates));
        });
    }

    /**
     * Lists the clients of the day's itinerary ("data": _id, visits, properties with name,
     * description and color, coords and visited).
     */
    public void getItinerary(final int date) {
        Map<String, Object> params = Utils.params("getItineraryVisitDetails");
        params.put("itineraryDate", date);
        Utils.post(this, TAG, params, response -> {
            // Drops replies for a day no longer selected: if the user picks day A then day B and
            // A's reply arrives last, it is ignored.
            if (date != dateSelected)
                return;
            arrClients.clear();
            JSONArray data = response.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                Client client = new Client();
                client.setIdClient(c.getString("_id"));
                // Visits are kept as their JSON text, or "" when absent or null.
                client.setVisitDetail(c.has("visits") && !c.isNull("visits") ? c.get("visits").toString() : "");
                JSONObject properties = c.optJSONObject("properties");
                client.setNameClient(properties != null ? properties.optString("name", "") : "");
                client.setColorClient(properties != null ? properties.optString("color", "") : "");
                // A placeholder until showClients has a fix to replace it with a distance.
                client.setDescClient(getString(R.string.data_not_avalaible));
                JSONObject coords = c.optJSONObject("coords");
                // Without coords no position is set; showClients skips the distance for a latitude
                // of 0, which also covers coords lacking "lat".
                if (coords != null) {
                    client.setLatitude(coords.optDouble("lat", 0));
                    client.setLongitude(coords.optDouble("lon", 0));
                }
                client.setVisited(c.optBoolean("visited", false));
                arrClients.add(client);
            }
            showClients();
        });
    }

    /**
     * Rebuilds the list with the distances from the last fix, and the visited count.
     */
    private void showClients() {
        int visited = 0;
        // Today is compared in the same int form as dateSelected.
        boolean isToday = dateSelected == Utils.getFormatDate(CalendarDay.today().getCalendar());
        // Clients switched to visited by hand today are kept in the "clientsVisited" preference.
        ArrayList<String> manual = isToday ? manualVisits() : new ArrayList<>();
        for (ClientTask item : arrClients) {
            Client client = (Client) item;
            // The distance is skipped without a fix, for a client at latitude 0, or when the fix
            // is mocked, leaving the earlier text.
            if (currentLocation != null && client.getLatitude() != 0 && !Utils.isFromMockProvider(currentLocation))
                client.setDescClient(String.format("%.1f", Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), client.getLatitude(), client.getLongitude()) / 1000) + " km");
            // Recomputed on every redraw, so on any day but today no client counts as marked by
            // hand.
            client.setVisitedManual(manual.contains(client.getIdClient()));
            // A client counts once even when both flags are set; 3 visited out of 5 shows "3 / 5".
            if (client.isVisited() || client.isVisitedManual())
                visited++;
        }
        binding.visited.setText(visited + " / " + arrClients.size());
        // A new adapter on every call rebuilds the whole list, with the location and isToday taken
        // as they are at this moment.
        binding.listItineraries.setAdapter(new GvClientAdapter(arrClients, new GvClientAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Client item) {
                Intent intent = new Intent(GvItinerariesActivity.this, GvVisitInfoActivity.class);
                intent.putExtra("client", item);
                intent.putExtra("date", dateSelected);
                startActivityForResult(intent, REQUEST_VISIT);
            }

            @Override
            public void onItemClickTarea(Tarea item) {
                // Any task row opens the full task list, not that task.
                startActivity(new Intent(GvItinerariesActivity.this, ListTasksActivity.class));
            }
        }, currentLocation, this, isToday));
    }


    /**
     * The ids in "arrVisited" of the "clientsVisited" preference, as GvClientAdapter keeps them.
     */
    private static ArrayList<String> manualVisits() {
        ArrayList<String> ids = new ArrayList<>();
        try {
            // A failure to read or parse the preference, or a missing arrVisited, gives an empty
            // list.
            JSONArray visited = new JSONObject(Utils.getStringPrefs("clientsVisited", "")).getJSONArray("arrVisited");
            for (int i = 0; i < visited.length(); i++)
                ids.add(visited.getString(i));
        } catch (Exception e) {
            // Nothing marked by hand yet.
        }
        return ids;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs a loaded day and a network, and a cancelled child screen changes nothing.
        if (resultCode == RESULT_OK && dateSelected != 0 && Utils.isNetworkAvailable(this)) {
            if (requestCode == REQUEST_ITINERARY)
                getItineraries(dateSelected, dateSelected);
            getItinerary(dateSelected);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mLocationProvider.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocationProvider.stop();
    }

    @Override
    public void handleNewLocation(Location location) {
        currentLocation = location;
        // Redraws at once with the new distances, without fetching the day again.
        showClients();
        // One fix per start, as in ItinerariesActivity.
        mLocationProvider.stop();
    }

    @Override
    public void showAlert() {
        // While Android asks for no rationale (a first request, or after a permanent denial) the
        // permissions are requested; after a plain denial a settings alert is shown, with a
        // message chosen for Android 12 and later.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 15);
        } else {
            Utils.showSettingsAlert(this, getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? R.string.no_location_visits_fine : R.string.no_location_visits));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, fine location, is checked, and a grant starts the provider again
        // for a fix.
        if (requestCode == 15 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            mLocationProvider.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back and returns to the screen that opened this one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
