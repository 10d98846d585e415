/*
 * Lists the technician's jobs fetched from a web service, lets the user sort, search and change
 * their state, and falls back to a cached copy when offline. onStart starts location updates and
 * requests the jobs; a location fix is stored in currentLocation, triggers another fetch so
 * distances can be filled in, and then stops the provider. Each response with code "0" is cached
 * under "tasks_json" in the preferences held by Constants.sp, parsed into TechTask objects in
 * arrTasks, and shown through the inner TaskAdapter, whose filter narrows rows by reference. State
 * changes go through manageJob, which refetches the list when the server accepts them.
 */
package es.meldatra.geogestion.tasks;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NavUtils;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.location.GeofencingClient;
import com.hypertrack.hyperlog.HyperLog;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.ExtraField;
import es.meldatra.geogestion.entity.TechTask;
import es.meldatra.geogestion.location.LocationProvider;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location callback, search-query listener and sort-spinner listener, so all three
 * feed the same arrTasks list and taskAdapter field.
 */
public class ListTasksActivity extends AppCompatActivity implements LocationProvider.Callback, SearchView.OnQueryTextListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = "ListTasksActivity";
    /**
     * Intent actions for opening the activity to accept or refuse a job; the job id comes in the
     * "id" extra and onCreate passes it to manageJob.
     */
    public static final String ACTION_ACCEPT_TASK = "ACTION_ACCEPT_TASK";
    public static final String ACTION_REFUSE_TASK = "ACTION_REFUSE_TASK";

    /**
     * Replaced by a new instance on every fetch, cache load and sort; onQueryTextChange filters
     * whichever instance is current and does nothing while it is still null.
     */
    private TaskAdapter taskAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Starts as a Location with latitude and longitude 0 until handleNewLocation replaces it; the
     * online parse treats a longitude of exactly 0, and sortByDistance a latitude or longitude of
     * exactly 0, as having no fix.
     */
    Location currentLocation = new Location("current");
    /**
     * Jobs from the last successful online fetch; sortByRef, sortByPriority and sortByDistance all
     * reorder this list in place.
     */
    ArrayList<TechTask> arrTasks = new ArrayList<>();
    private Spinner spinner;

    private LocationProvider mLocationProvider;
    private SpeedDialView speedDial;
    private GeofencingClient mGeofencingClient;
    private PendingIntent mGeofencePendingIntent;

    /**
     * Sets up the title, sort spinner, job list and speed-dial button, and handles a launch with
     * an accept or refuse action; no jobs are requested here, that waits for onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_tasks);

        // Change Font ActionBar
        SpannableString s = new SpannableString(getString(R.string.tasks));
        // The span covers the whole title, from 0 to its length, so the entire action bar title
        // uses the bundled font.
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        // Constants.sp must be set here before onStart runs getTasks, because every request, the
        // offline cache and the adapter's started-job flag read it.
        Constants.appContext = getApplicationContext();
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Location Provider Creation
        mLocationProvider = new LocationProvider(this, this);


        spinner = findViewById(R.id.sort);
        // Position 0 is a label meaning no sort; positions 1 to 3 are the labels that
        // onItemSelected and the fetch code match against to call sortByRef, sortByPriority and
        // sortByDistance.
        String[] sort_options = {getString(R.string.sort_by), getString(R.string.ref), getString(R.string.task_sort_by_priority), getString(R.string.sort_by_distance)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, sort_options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Restores the position stored by onItemSelected, defaulting to 0, the no-sort label; the
        // false argument applies it without animation.
        spinner.setSelection(Utils.getIntegerPrefs("selectionSort", 0), false);

        spinner.setOnItemSelectedListener(this);

        // Start View
        recyclerView = findViewById(R.id.listTasks);
        // Rows are stacked vertically; no adapter is attached yet, one is set only once jobs are
        // fetched or loaded from the cache.
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // Check Actions (Accept, Refuse)
        String id = getIntent().getStringExtra("id");
        String action = getIntent().getAction();

        if (action != null) {
            if (action.equals(ACTION_ACCEPT_TASK)) {
                // Accepting goes straight to the server with status 1, while refusing below first
                // asks for confirmation and then sends status 6.
                manageJob(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), 1, id, null);
            } else if (action.equals(ACTION_REFUSE_TASK)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ListTasksActivity.this);
                builder.setNegativeButton(R.string.cancel, (dialog, id2) -> {

                });

                builder.setPositiveButton(R.string.ok, (dialog, id2) -> {
                    manageJob(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), 6, id, null);
                });
                builder.setMessage(getString(R.string.task_refuse_text));
                AlertDialog do_logout = builder.create();
                do_logout.show();
            }

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Any launch that carries an action clears every notification this app has posted, not
            // only the one that was tapped.
            mNotificationManager.cancelAll();
        }

        speedDial = findViewById(R.id.speedDial_tasks);

        // Check Settings
        if (Utils.getBooleanPrefs("denyNewTasksApp", false)) {
            // Hide FAB
            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) speedDial.getLayoutParams();
            // Clearing the anchor and setting a 0 by 0 size, together with hide(), keeps the dial
            // from taking any space in the coordinator layout.
            p.setAnchorId(View.NO_ID);
            p.width = 0;
            p.height = 0;
            speedDial.setLayoutParams(p);
            speedDial.hide();
        } else {
            // The create-task action is added only when new tasks are allowed; selecting it opens
            // NewTaskActivity.
            SpeedDialActionItem addNewTask = new SpeedDialActionItem.Builder(R.id.item_itineraries_new_tasks, R.drawable.ic_client_forms)
                    .setLabel(R.string.createTask)
                    .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.task, getTheme()))
                    .setFabBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.task, getTheme()))
                    .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                    .create();

            speedDial.addActionItem(addNewTask);

            speedDial.setOnActionSelectedListener(actionItem -> {
                if (actionItem.getId() == R.id.item_itineraries_new_tasks) {
                    Intent it = new Intent(this, NewTaskActivity.class);

                    startActivity(it);

                    return false;
                }
                return false;
            });
        }

    }

    /**
     * Picks between a live fetch and the cached "tasks_json" copy. Offline it shows a toast and
     * then either rebuilds the list from the cache or, with nothing cached, shows a no-internet
     * dialog.
     */
    private void getTasks() {

        if (Utils.isNetworkAvailable(this)) {
            getTasks(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null));
        } else {
            Toast.makeText(getApplicationContext(), "Modo Offline", Toast.LENGTH_LONG).show();

            // Get SharedPreferences
            String sharedValueofTasks = Constants.sp.getString("tasks_json", null);

            if (sharedValueofTasks != null) {

                    ArrayList<TechTask> temporal = new ArrayList<>();
                    // Reads the same cached string as sharedValueofTasks; if it cannot be parsed,
                    // the error is logged and the method returns with the list left as it was.
                    String buffer = Constants.sp.getString("tasks_json", null);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(buffer);
                    } catch (Throwable t) {
                        HyperLog.e(TAG, "Could not parse malformed JSON: " + buffer);
                        return;
                    }

                    try {
                        TechTask itemTemporal;
                        // A missing "jobs" key throws a JSONException, caught at the end of this
                        // block, so nothing new is shown.
                        JSONArray arr_jobs = ((JSONArray) jsonObject.get("jobs"));

                        // An empty "jobs" array skips the loop but still installs an adapter over
                        // the empty list.
                        if (arr_jobs != null && arr_jobs.length() > 0) {
                            JSONObject json_job;
                            for (int i = 0; i < arr_jobs.length(); i++) {
                                json_job = (JSONObject) arr_jobs.get(i);
                                itemTemporal = new TechTask();

                                if (json_job.has("description")) { //Compruebo que el registro tiene datos del Format:String
                                    itemTemporal.setDesc(json_job.getString("description"));
                                }
                                if (json_job.has("location")) { //Compruebo que el registro tiene datos del Format:Object
                                    // Once "location" is present, "coordinates" with both "lon"
                                    // and "lat" are required; if one is absent, getJSONObject or
                                    // getDouble throws and the whole cache rebuild stops.
                                    itemTemporal.setLongitude(json_job.getJSONObject("location").getJSONObject("coordinates").getDouble("lon"));
                                    itemTemporal.setLatitude(json_job.getJSONObject("location").getJSONObject("coordinates").getDouble("lat"));

                                    if (json_job.getJSONObject("location").has("address")) { //Compruebo que el registro tiene datos del Format:String
                                        itemTemporal.setAddress(json_job.getJSONObject("location").getString("address"));
                                    }
                                }
                                if (json_job.has("initialTerm")) {
                                    // initialTerm and finalTerm are stored as given; the row
                                    // formats them as seconds and shows "--" when they stay 0.
                                    itemTemporal.setInitTs(json_job.getLong("initialTerm"));
                                }
                                if (json_job.has("finalTerm")) {
                                    itemTemporal.setCloseTs(json_job.getLong("finalTerm"));
                                }

                                if (json_job.has("contact")) { //Compruebo que el registro tiene datos del Format:Object
                                    // Inside "contact", "name" and "phone" are required; "client"
                                    // is optional and falls back to "generic".
                                    itemTemporal.setContact(json_job.getJSONObject("contact").getString("name"));
                                    itemTemporal.setContactPhone(json_job.getJSONObject("contact").getString("phone"));
                                    if (json_job.getJSONObject("contact").has("client")) { //Compruebo que el registro tiene datos del Format:String
                                        itemTemporal.setIdClient(json_job.getJSONObject("contact").getString("client"));
                                    } else {
                                        itemTemporal.setIdClient("generic");
                                    }
                                }
                                if (json_job.has("priority")) {
                                    itemTemporal.setPriority(json_job.getInt("priority"));
                                }
                                if (json_job.has("status")) {
                                    itemTemporal.setState(json_job.getInt("status"));
                                }
                                if (json_job.has("_id")) { //Compruebo que el registro tiene datos del Format:String
                                    itemTemporal.setId(json_job.getString("_id"));
                                }
                                if (json_job.has("ref")) { //Compruebo que el registro tiene datos del Format:String
                                    itemTemporal.setReference(json_job.getString("ref"));
                                }
                                if (json_job.has("estimatedTime")) {
                                    // Converts seconds to milliseconds: an "estimatedTime" of 90
                                    // is stored as 90000, and a missing value becomes 0.
                                    itemTemporal.setEstimatedTime(json_job.getInt("estimatedTime") * 1000);
                                } else
                                    itemTemporal.setEstimatedTime(0);

                                if (json_job.has("ts")) {
                                    // ts is kept in seconds; 0, also used when it is missing,
                                    // makes the row skip setting its date and hour.
                                    itemTemporal.setTs(json_job.getLong("ts"));
                                } else
                                    itemTemporal.setTs(0);

                                // A missing "jobNoTime" counts as true, so the row shows only the
                                // date and makes the hour invisible.
                                if (json_job.has("jobNoTime")) {
                                    itemTemporal.setNoTime(json_job.getBoolean("jobNoTime"));
                                } else
                                    itemTemporal.setNoTime(true);


                                if (json_job.has("formId")) { //Compruebo que el registro tiene datos del Format:String
                                    itemTemporal.setFormId(json_job.getString("formId"));
                                }
                                if (json_job.has("formIsSurvey")) {
                                    itemTemporal.setFormIsSurvey(json_job.getBoolean("formIsSurvey"));
                                }

                                if (json_job.has("denyFormPhoto")) {
                                    itemTemporal.setDenyFormPhoto(json_job.getBoolean("denyFormPhoto"));
                                }

                                // The distance is measured from currentLocation; in this offline
                                // path only a null location counts as missing.
                                if (currentLocation != null) {
                                    itemTemporal.setDistance(Utils.distance(itemTemporal.getLatitude(), itemTemporal.getLongitude(), currentLocation.getLatitude(), currentLocation.getLongitude()));
                                } else
                                    itemTemporal.setDistance(0);

                                // Every element of "extraFields" is handed whole to ExtraField; an
                                // empty array leaves the task's extra data unset.
                                if (json_job.has("extraFields")) { //Compruebo que el registro tiene datos del Format:ARRAY
                                    JSONArray arr_ef = (JSONArray) json_job.get("extraFields");
                                    if (arr_ef != null && arr_ef.length() > 0) {
                                        ArrayList<ExtraField> arr_ef_temporal = new ArrayList<>();
                                        if (arr_ef.length() > 0) {
                                            JSONObject itemT;
                                            for (int z = 0; z < arr_ef.length(); z++) {
                                                itemT = (JSONObject) arr_ef.get(z);
                                                arr_ef_temporal.add(new ExtraField(itemT));
                                            }
                                            itemTemporal.setArrExtraData(arr_ef_temporal);

                                        }
                                    }
                                }

                                if (json_job.has("files_id") && json_job.getJSONArray("files_id").length() > 0) {
                                    // Only the first file id is used. An empty "files_id" array
                                    // is skipped. "fileNames" is keyed by file id.
                                    String value_file = (String) json_job.getJSONArray("files_id").get(0);
                                    itemTemporal.setFileId(value_file);

                                    if (json_job.has("fileNames")) {
                                        // getString throws when "fileNames" has no entry for that
                                        // id, which ends the rebuild like any other JSONException.
                                        itemTemporal.setFileName(json_job.getJSONObject("fileNames").getString(value_file));
                                    }
                                }

                                if (json_job.has("videos")) {
                                    itemTemporal.setNumVideos(json_job.getInt("videos"));
                                }


                                temporal.add(itemTemporal);
                            }


                        }
                        // The adapter is built on the local list from the cache; arrTasks keeps
                        // whatever the last online fetch put in it.
                        taskAdapter = new TaskAdapter(this, temporal);
                        recyclerView.setAdapter(taskAdapter);

                        // Reapplies the saved sort by comparing the selected spinner item with
                        // each label using ==; each sort method sorts arrTasks and installs a new
                        // adapter over that list.
                        if (spinner.getSelectedItem() == getString(R.string.ref)) {
                            sortByRef();
                        } else if (spinner.getSelectedItem() == getString(R.string.task_sort_by_priority)) {
                            sortByPriority();
                        } else if (spinner.getSelectedItem() == getString(R.string.sort_by_distance)) {
                            sortByDistance();
                        }

                    } catch (JSONException e) {
                        // A JSON error here ends the rebuild with only a stack trace, leaving
                        // whatever adapter was already attached.
                        e.printStackTrace();
                    }

            } else {
                // Offline with nothing cached, only a dialog is shown and the list keeps its
                // current adapter.
                AlertDialog.Builder builder = new AlertDialog.Builder(ListTasksActivity.this);
                builder.setPositiveButton(R.string.ok,
                        (dialog, id) -> {
                        });
                builder.setMessage(getString(R.string.no_internet));
                final AlertDialog do_logout = builder.create();
                do_logout.show();

            }
        }


    }

    /**
     * Runs on every return to the foreground: location is restarted and jobs are fetched, so a fix
     * that arrives afterwards causes a second fetch that can fill in distances.
     */
    @Override
    public void onStart() {


        HyperLog.i(TAG, "ListTaskActivity:onStart");
        super.onStart();
        mLocationProvider.start();
        getTasks();

    }

    @Override
    public void onResume() {
        super.onResume();
        HyperLog.i(TAG, "onResume");


    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        HyperLog.i(TAG, "TaskActivity:onItemSelected: " + spinner.getSelectedItem());

        // For an ArrayAdapter the item id equals the position, so this stores 0 to 3 for onCreate
        // to restore next time.
        Utils.setIntegerPrefs("selectionSort", (int)spinner.getSelectedItemId());

        // Choosing the no-sort label still saves position 0 but leaves the current order
        // untouched.
        if (spinner.getSelectedItem() != getString(R.string.sort_by)) {
            if (spinner.getSelectedItem() == getString(R.string.ref)) {
                sortByRef();
            } else if (spinner.getSelectedItem() == getString(R.string.task_sort_by_priority)) {
                sortByPriority();
            } else if (spinner.getSelectedItem() == getString(R.string.sort_by_distance)) {
                sortByDistance();
            }
        }


    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }


    /**
     * Inflates the menu and connects its search view to this activity's query listener.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list_tasks, menu);

        // The search field is the action view of the "search" item, so typing reaches
        // onQueryTextChange.
        final MenuItem searchItem = menu.findItem(R.id.search);

        SearchView searchview = (SearchView) searchItem.getActionView();

        // Get the search manager
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchview.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));


        // Listener
        searchview.setOnQueryTextListener(this);
        // While search is expanded every other menu item is hidden, and collapsing shows them
        // again.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                setItemsVisibility(menu, searchItem, true);
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                setItemsVisibility(menu, searchItem, false);
                return true; // Return true to expand action view
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Toggles each item except the given one, which is compared by reference and so stays as it
     * is.
     */
    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            if (item != exception)
                item.setVisible(visible);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The uploads item opens TaskUploadActivity; Up returns to the parent activity declared
        // for this one in the manifest.
        if (id == R.id.uploads) {
            startActivity(new Intent(this, TaskUploadActivity.class));
            return true;
        } else if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning false leaves submit to the SearchView's default handling; filtering already
     * happens as the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }


    /**
     * Case-insensitive lexicographic order, so "A10" sorts before "a2" because '1' comes before
     * '2'; ties keep their earlier order because Collections.sort is stable.
     */
    public void sortByRef() {
        Collections.sort(arrTasks, (x, y) -> x.getReference().compareToIgnoreCase(y.getReference()));
        taskAdapter = new TaskAdapter(this, arrTasks);
        recyclerView.setAdapter(taskAdapter);
    }

    /**
     * Highest priority first: a job with priority 4 ends up before one with 0, and equal
     * priorities keep their previous relative order.
     */
    public void sortByPriority() {
        Collections.sort(arrTasks, (x, y) -> {
            if (x.getPriority() > y.getPriority()) return -1;
            if (x.getPriority() < y.getPriority()) return 1;
            return 0;
        });
        taskAdapter = new TaskAdapter(this, arrTasks);
        recyclerView.setAdapter(taskAdapter);
    }

    /**
     * Nearest job first from currentLocation. Without a usable fix, meaning null or a latitude or
     * longitude of exactly 0, every comparison returns 0 and the stable sort leaves the list
     * unchanged.
     */
    public void sortByDistance() {


        Collections.sort(arrTasks, (x, y) -> {

            if (currentLocation != null && currentLocation.getLatitude() != 0 && currentLocation.getLongitude() != 0) {

                float distanceCurrentToX = Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), x.getLatitude(), x.getLongitude());
                float distanceCurrentToY = Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), y.getLatitude(), y.getLongitude());
                if (distanceCurrentToX < distanceCurrentToY) return -1;
                if (distanceCurrentToX > distanceCurrentToY) return 1;

            }
            return 0;
        });

        taskAdapter = new TaskAdapter(this, arrTasks);
        recyclerView.setAdapter(taskAdapter);
    }

    /**
     * Filter.filter runs TaskFilter.performFiltering on a worker thread and delivers the result to
     * publishResults; returning true marks the text change as handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        if (taskAdapter != null)
            taskAdapter.getFilter().filter(newText);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 15 is the request code used in showAlert; only a granted first result restarts the
        // provider, and a denial does nothing more.
        if (requestCode == 15 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mLocationProvider.start();
        }
    }

    /**
     * Explains why location is needed or asks for the location permissions, implementation of {@link LocationProvider.Callback}.
     */
    @Override
    public void showAlert() {


        // If the user has already declined once, a settings prompt replaces a new request; from
        // API level S on, a different message is used.
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Utils.showSettingsAlert(ListTasksActivity.this,
                        getString(R.string.no_location_tasks_fine)

                );
            } else {
                Utils.showSettingsAlert(ListTasksActivity.this,
                        getString(R.string.no_location_tasks)
                );
            }

        } else {
            // Fine and coarse location are requested together, and the answer arrives in
            // onRequestPermissionsResult under code 15.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 15);
        }

    }

    /**
     * Callback called with the current location, implementation of {@link LocationProvider.Callback}.
     *
     * @param location new location
     */
    @Override
    public void handleNewLocation(Location location) {
        HyperLog.i(TAG, "TaskActivity:handleNewLocation: " + location.toString());
        // Storing the fix before getTasks lets the new fetch compute each job's distance; the
        // provider then stays stopped until onStart or a retry from handleError starts it again.
        currentLocation = location;
        getTasks();
        mLocationProvider.stop();


    }

    /**
     * Shows an error of the Google Play services connection and lets the user retry.
     *
     * @param errorCode error code
     */
    public void handleError(String errorCode) {

        // OK restarts the location provider to retry, while Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(ListTasksActivity.this);
        builder.setPositiveButton(R.string.ok,
                (dialog, id) -> {
                    mLocationProvider.start();
                });
        builder.setNegativeButton(R.string.cancel,
                (dialog, id) -> {
                });
        builder.setMessage("Error Google Play services:" + errorCode);
        final AlertDialog do_logout = builder.create();
        do_logout.show();
    }


    /**
     * Posts op getJobs with the license serial and device id. IS_INITIATED_TASK is cleared first
     * and set again by onBindViewHolder for any bound row that is initiated or in place. With code
     * "0" the raw response is cached and arrTasks rebuilt; any other code, a parse error or a
     * network error detaches the list and shows an alert.
     */
    public void getTasks(String serial, String imei) {

        // Map of parameters
        Map<String, Object> jsonParams = new HashMap<>();
        // These three entries are sent as the JSON request body.
        jsonParams.put("op", "getJobs");
        jsonParams.put("serial", serial);
        jsonParams.put("imei", imei);

        // Show Logs
        HyperLog.i(TAG, "parametros:" + jsonParams);

        // Show Dialog
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wait));
        // A new dialog is created per request, and every response and error path below hides it.
        progressDialog.show();

        // Set Shared Preferences
        Constants.sp.edit().putBoolean("IS_INITIATED_TASK", false).commit();

        // Create Request
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m",
                new JSONObject(jsonParams),
                (JSONObject response) -> {
                    // Volley delivers this on the main thread, so views can be updated directly;
                    // the dialog is hidden before anything else.
                    progressDialog.hide();
                    try {

                        // Show Logs
                        HyperLog.i(TAG, "response:" + response);

                        // Good Response
                        if (response.getString("code").equals("0")) {

                            // Set Shared Preferences
                            SharedPreferences.Editor myEdit = Constants.sp.edit();
                            // The whole response is cached, which is the structure the offline
                            // branch of getTasks() parses.
                            myEdit.putString("tasks_json", response.toString()).apply();

                            // A fresh list, so sorting and the adapter only ever see jobs from
                            // this response.
                            arrTasks = new ArrayList<>();
                            TechTask itemTemporal;

                            // response.get throws when "jobs" is missing, which lands in the catch
                            // below that detaches the list.
                            JSONArray arr_jobs = ((JSONArray) response.get("jobs"));
                            if (arr_jobs != null && arr_jobs.length() > 0) {

                                // Variables
                                JSONObject json_job;

                                // Cycle Jobs
                                for (int i = 0; i < arr_jobs.length(); i++) {
                                    // Each job must be a JSON object; any other element type
                                    // throws ClassCastException, which is also caught below as an
                                    // Exception.
                                    json_job = (JSONObject) arr_jobs.get(i);
                                    itemTemporal = new TechTask();

                                    if (json_job.has("description")) { //Compruebo que el registro tiene datos del Format:String
                                        itemTemporal.setDesc(json_job.getString("description"));
                                    }
                                    if (json_job.has("location")) { //Compruebo que el registro tiene datos del Format:Object
                                        itemTemporal.setLongitude(json_job.getJSONObject("location").getJSONObject("coordinates").getDouble("lon"));
                                        itemTemporal.setLatitude(json_job.getJSONObject("location").getJSONObject("coordinates").getDouble("lat"));

                                        if (json_job.getJSONObject("location").has("address")) { //Compruebo que el registro tiene datos del Format:String
                                            itemTemporal.setAddress(json_job.getJSONObject("location").getString("address"));
                                        }
                                    }
                                    if (json_job.has("initialTerm")) {
                                        itemTemporal.setInitTs(json_job.getLong("initialTerm"));
                                    }
                                    if (json_job.has("finalTerm")) {
                                        itemTemporal.setCloseTs(json_job.getLong("finalTerm"));
                                    }

                                    if (json_job.has("contact")) { //Compruebo que el registro tiene datos del Format:Object
                                        itemTemporal.setContact(json_job.getJSONObject("contact").getString("name"));
                                        itemTemporal.setContactPhone(json_job.getJSONObject("contact").getString("phone"));
                                        if (json_job.getJSONObject("contact").has("client")) { //Compruebo que el registro tiene datos del Format:String
                                            itemTemporal.setIdClient(json_job.getJSONObject("contact").getString("client"));
                                        } else {
                                            itemTemporal.setIdClient("generic");
                                        }

                                        // Unlike the offline parse, this path also reads the
                                        // contact email and the two notRequestBeInPoi flags.
                                        if (json_job.getJSONObject("contact").has("email")) { //Compruebo que el registro tiene datos del Format:String
                                            itemTemporal.setContactEmail(json_job.getJSONObject("contact").getString("email"));
                                        }
                                    }
                                    if (json_job.has("priority")) {
                                        itemTemporal.setPriority(json_job.getInt("priority"));
                                    }
                                    if (json_job.has("status")) {
                                        itemTemporal.setState(json_job.getInt("status"));
                                    }
                                    if (json_job.has("_id")) { //Compruebo que el registro tiene datos del Format:String
                                        itemTemporal.setId(json_job.getString("_id"));
                                    }
                                    if (json_job.has("ref")) { //Compruebo que el registro tiene datos del Format:String
                                        itemTemporal.setReference(json_job.getString("ref"));
                                    }
                                    if (json_job.has("estimatedTime")) {

                                        itemTemporal.setEstimatedTime(json_job.getInt("estimatedTime") * 1000); // Milisegundos
                                    } else
                                        itemTemporal.setEstimatedTime(0);

                                    if (json_job.has("ts")) {
                                        itemTemporal.setTs(json_job.getLong("ts"));
                                    } else
                                        itemTemporal.setTs(0);

                                    if (json_job.has("jobNoTime")) {
                                        itemTemporal.setNoTime(json_job.getBoolean("jobNoTime"));
                                    } else
                                        itemTemporal.setNoTime(true);


                                    if (json_job.has("formId")) { //Compruebo que el registro tiene datos del Format:String
                                        itemTemporal.setFormId(json_job.getString("formId"));
                                    }
                                    if (json_job.has("formIsSurvey")) {
                                        itemTemporal.setFormIsSurvey(json_job.getBoolean("formIsSurvey"));
                                    }

                                    if (json_job.has("denyFormPhoto")) {
                                        itemTemporal.setDenyFormPhoto(json_job.getBoolean("denyFormPhoto"));
                                    }

                                    // Here a longitude of exactly 0 also counts as no fix, which
                                    // leaves distance 0, shown in the row as not available.
                                    if (currentLocation != null && currentLocation.getLongitude() != 0) {
                                        HyperLog.i(TAG, "currentLocation:" + currentLocation.getLongitude());
                                        itemTemporal.setDistance(Utils.distance(itemTemporal.getLatitude(), itemTemporal.getLongitude(), currentLocation.getLatitude(), currentLocation.getLongitude()));
                                    } else
                                        itemTemporal.setDistance(0);

                                    if (json_job.has("extraFields")) { //Compruebo que el registro tiene datos del Format:ARRAY
                                        JSONArray arr_ef = (JSONArray) json_job.get("extraFields");
                                        if (arr_ef != null && arr_ef.length() > 0) {
                                            ArrayList<ExtraField> arr_ef_temporal = new ArrayList<>();
                                            if (arr_ef.length() > 0) {
                                                JSONObject itemT;
                                                for (int z = 0; z < arr_ef.length(); z++) {
                                                    itemT = (JSONObject) arr_ef.get(z);
                                                    arr_ef_temporal.add(new ExtraField(itemT));
                                                }

                                                itemTemporal.setArrExtraData(arr_ef_temporal);

                                            }
                                        }
                                    }

                                    if (json_job.has("files_id") && json_job.getJSONArray("files_id").length() > 0) {
                                        // The cast expects string ids; any other type throws and
                                        // ends in the service-error alert.
                                        String value_file = (String) json_job.getJSONArray("files_id").get(0);
                                        itemTemporal.setFileId(value_file);

                                        if (json_job.has("fileNames")) {
                                            itemTemporal.setFileName(json_job.getJSONObject("fileNames").getString(value_file));
                                        }
                                    }

                                    if (json_job.has("videos")) {
                                        itemTemporal.setNumVideos(json_job.getInt("videos"));
                                    }

                                    // Both flags default to false when absent.
                                    if (json_job.has("notRequestBeInPoiToStart")) {
                                        itemTemporal.setNotRequestBeInPoiToStart(json_job.getBoolean("notRequestBeInPoiToStart"));
                                    } else
                                        itemTemporal.setNotRequestBeInPoiToStart(false);

                                    if (json_job.has("notRequestBeInPoiToFinish")) {
                                        itemTemporal.setNotRequestBeInPoiToFinish(json_job.getBoolean("notRequestBeInPoiToFinish"));
                                    } else
                                        itemTemporal.setNotRequestBeInPoiToFinish(false);


                                    arrTasks.add(itemTemporal);
                                }
                            }

                            // Set Tasks
                            taskAdapter = new TaskAdapter(ListTasksActivity.this, arrTasks);
                            recyclerView.setAdapter(taskAdapter);

                            // Sort Tasks
                            if (spinner.getSelectedItem() == getString(R.string.ref)) {
                                sortByRef();
                            } else if (spinner.getSelectedItem() == getString(R.string.task_sort_by_priority)) {
                                sortByPriority();
                            } else if (spinner.getSelectedItem() == getString(R.string.sort_by_distance)) {
                                sortByDistance();
                            }
                        }
                        // Code != 0
                        else {
                            // With a non-zero code the list is detached before the server's
                            // message is shown.
                            recyclerView.setAdapter(null);
                            // The server's "text" is resolved through Utils.getStringIdentifier
                            // and shown with getString, so the alert shows the app's own string
                            // for that name.
                            Utils.showAlert(ListTasksActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                        }
                    } catch (Exception e) {
                        recyclerView.setAdapter(null);

                        // Comprobar si la Activity está Finalizando
                        if (!isFinishing()) {
                            // Logging and the alert happen only while the activity is not
                            // finishing; the list is detached in either case.
                            HyperLog.i(TAG, "Exception:" + e.getMessage());

                            //Show Error Exception
                            Utils.showAlert(ListTasksActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                        }
                    }
                },
                (error) -> {
                    progressDialog.hide();
                    recyclerView.setAdapter(null);

                    // Comprobar si la Activity está Finalizando
                    if (!isFinishing()) {
                        HyperLog.i(TAG, "VolleyError:getTasks:" + error.getMessage());

                        //Show Error Volley
                        Utils.showAlert(ListTasksActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
                    }
                });

        // Añadir direccion del servicio a la cola de peticiones
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }


    /**
     * Sends op manageJob to set one job's status; the calls here pass 1 for accept, 2 for begin, 4
     * for end for today, 5 for definitive end and 6 for refuse. When the server replies with code
     * "0" and the network is available, the list is fetched again; otherwise a dialog or alert is
     * shown.
     */
    public void manageJob(String serial, String imei, final int state, final String task_id, final TechTask task) {

        // Map of parameters
        Map<String, Object> jsonParams = new HashMap<>();
        // Same endpoint as getJobs, distinguished only by op.
        jsonParams.put("op", "manageJob");
        jsonParams.put("serial", serial);
        jsonParams.put("imei", imei);
        jsonParams.put("status", Integer.valueOf(state));
        jsonParams.put("jobId", task_id);
        // Unix time in seconds: a currentTimeMillis value of 5250 is sent as 5.
        jsonParams.put("ts", System.currentTimeMillis() / 1000L);
        // An eight-digit number of year, month and day in the device's default time zone.
        jsonParams.put("day", Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())));

        // Read from app configuration through Utils, the same value for every job.
        jsonParams.put("distance", Utils.getIntegerCfg("Gpskm"));

        // Show Logs
        HyperLog.i(TAG, "parametros:" + jsonParams);

        // Show Dialog
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.show();

        // Create Request
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m",
                new JSONObject(jsonParams),
                (JSONObject response) -> {
                    progressDialog.hide();
                    try {

                        // Show Logs
                        HyperLog.i(TAG, "response:" + response);

                        // Good Response
                        if (response.getString("code").equals("0")) {
                            // Check Internet
                            if (Utils.isNetworkAvailable(getApplicationContext())) {
                                // Ask Tasks
                                getTasks(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null));

                            } else {
                                // A success while offline cannot refresh the list, so this dialog
                                // is the only feedback.
                                AlertDialog.Builder builder = new AlertDialog.Builder(ListTasksActivity.this);
                                builder.setPositiveButton(R.string.ok,
                                        (dialog, id) -> {
                                        });
                                builder.setMessage(getString(R.string.no_internet));
                                final AlertDialog do_logout = builder.create();
                                do_logout.show();
                            }

                        }
                        // Code != 0
                        else {
                            Utils.showAlert(ListTasksActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                        }
                    } catch (Exception e) {

                        // Comprobar si la Activity está Finalizando
                        if (!isFinishing()) {
                            HyperLog.i(TAG, "Exception:" + e.getMessage());

                            //Show Error Exception
                            Utils.showAlert(ListTasksActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                        }
                    }
                },
                (error) -> {
                    progressDialog.hide();
                    // Unlike a failed reply, a network failure here also detaches the list.
                    recyclerView.setAdapter(null);

                    // Comprobar si la Activity está Finalizando
                    if (!isFinishing()) {
                        HyperLog.i(TAG, "VolleyError:getTasks:" + error.getMessage());

                        //Show Error Volley
                        Utils.showAlert(ListTasksActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
                    }
                });

        // Añadir direccion del servicio a la cola de peticiones
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Keeps the full list in arrayTasks and the visible rows in filteredList; both start as the
     * same list and only TaskFilter replaces filteredList. onBindViewHolder positions index
     * filteredList.
     */
    private class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> implements Filterable {
        private final Context context;
        private final ArrayList<TechTask> arrayTasks;
        private TaskFilter mFilter;
        private ArrayList<TechTask> filteredList;

        @Override
        public Filter getFilter() {
            // Created on first use and reused, so one filter instance serves every query for this
            // adapter.
            if (mFilter == null)
                mFilter = new TaskFilter();

            return mFilter;
        }

        private TaskAdapter(Context context, ArrayList<TechTask> values) {
            this.context = context;
            this.arrayTasks = values;
            this.filteredList = values;
        }

        @Override
        public TaskAdapter.TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The cast requires item_task to have a LinearLayout root.
            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_task, parent, false);
            return new TaskAdapter.TaskViewHolder(v);

        }

        @Override
        public void onBindViewHolder(final TaskAdapter.TaskViewHolder holder, final int position) {

            // Each action button is hidden on every bind; their listeners are still attached
            // further down.
            holder.btnAccept.setVisibility(View.GONE);
            holder.btnRefuse.setVisibility(View.GONE);
            holder.btnBegin.setVisibility(View.GONE);
            holder.btnEndDef.setVisibility(View.GONE);
            holder.btnEndForToday.setVisibility(View.GONE);
            holder.descTask.setText(filteredList.get(position).getDesc());
            if (filteredList.get(position).getTs() != 0) {
                // ts is in seconds and is scaled to milliseconds for DateUtils, shown as a numeric
                // date with the year.
                holder.date.setText(String.valueOf(DateUtils.formatDateTime(context, (long) filteredList.get(position).getTs() * 1000, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)));

                if (!filteredList.get(position).isNoTime()) {
                    holder.hour.setVisibility(View.VISIBLE);
                    holder.hour.setText(Utils.getTimeFromTimestamp(filteredList.get(position).getTs() * 1000));
                } else {
                    // INVISIBLE rather than GONE keeps the hour's space in the row layout.
                    holder.hour.setVisibility(View.INVISIBLE);
                }
            }

            // 0 shows "--"; any other value is treated as seconds and shown as an abbreviated date
            // and time.
            if (filteredList.get(position).getInitTs() != 0)
                holder.dStart.setText(String.valueOf(DateUtils.formatDateTime(context, (long) filteredList.get(position).getInitTs() * 1000, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)));
            else
                holder.dStart.setText("--");
            if (filteredList.get(position).getCloseTs() != 0)
                holder.dEnd.setText(String.valueOf(DateUtils.formatDateTime(context, (long) filteredList.get(position).getCloseTs() * 1000, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)));
            else
                holder.dEnd.setText("--");
            // Priorities 0 to 4 map to planned, low, medium, high and urgent.
            if (filteredList.get(position).getPriority() == 0)
                holder.priority.setText(R.string.task_priority_planned);
            if (filteredList.get(position).getPriority() == 1)
                holder.priority.setText(R.string.task_priority_low);
            if (filteredList.get(position).getPriority() == 2)
                holder.priority.setText(R.string.task_priority_medium);
            if (filteredList.get(position).getPriority() == 3)
                holder.priority.setText(R.string.task_priority_high);
            if (filteredList.get(position).getPriority() == 4)
                holder.priority.setText(R.string.task_priority_urgent);
            holder.reference.setText(filteredList.get(position).getReference());
            // Distance is divided by 1000 and printed with one decimal plus " km", using the
            // default locale's decimal separator; 0 shows the not-available text.
            holder.distance.setText(filteredList.get(position).getDistance() != 0 ? (String.format("%.1f", filteredList.get(position).getDistance() / 1000) + " km") : getString(R.string.data_not_avalaible));

            // The state is matched against each Constants task state in turn, and each match sets
            // its own label and colour.
            if (filteredList.get(position).getState() == Constants.ASSIGNED_TASK) {
                holder.status.setText(getResources().getString(R.string.assigned));
                holder.status.setTextColor(getResources().getColor(R.color.erigeo_blue_actionbar));
            }

            if (filteredList.get(position).getState() == Constants.ACCEPTED_TASK) {
                holder.status.setText(getResources().getString(R.string.acceptted));
                holder.status.setTextColor(getResources().getColor(R.color.green_privacity));
            }

            if (filteredList.get(position).getState() == Constants.INITIATED_TASK) {
                holder.status.setText(getResources().getString(R.string.initiated));
                holder.status.setTextColor(getResources().getColor(R.color.mdtp_light_gray));
            }

            if (filteredList.get(position).getState() == Constants.INTHEPLACE_TASK) {
                holder.status.setText(getResources().getString(R.string.intheplace));
                holder.status.setTextColor(getResources().getColor(R.color.mdtp_light_gray));
            }

            // Marks that a job is under way; btnBegin reads this flag and refuses to start another
            // job while it is true.
            if (filteredList.get(position).getState() == Constants.INITIATED_TASK
                    || filteredList.get(position).getState() == Constants.INTHEPLACE_TASK) {
                Constants.sp.edit().putBoolean("IS_INITIATED_TASK", true).commit();
            }

            if (filteredList.get(position).getState() == Constants.FINISHED_FOT_TODAY_TASK) {
                holder.status.setText(getResources().getString(R.string.partial_closed));
                holder.status.setTextColor(getResources().getColor(R.color.mdtp_light_gray));
            }

            if (filteredList.get(position).getState() == Constants.FINISHED_DEFINITIVE_TASK) {
                holder.status.setText(getResources().getString(R.string.closed));
                holder.status.setTextColor(getResources().getColor(R.color.mdtp_light_gray));
            }

            if (filteredList.get(position).getState() == Constants.REFUSED_TASK) {
                holder.status.setText(getResources().getString(R.string.refused));
                holder.status.setTextColor(getResources().getColor(R.color.red));
            }

            // The tapped row's TechTask from filteredList goes to TaskActivity as the "task"
            // extra, which requires TechTask to be Parcelable or Serializable.
            holder.itemView.setOnClickListener(view -> {

                Intent intent = new Intent(context, TaskActivity.class);
                intent.putExtra("task", filteredList.get(position));

                startActivity(intent);

            });

            // Begin sends status 2 only when no job is marked started and Utils.isTimeToReport is
            // true; otherwise an alert names the condition that blocked it.
            holder.btnBegin.setOnClickListener(v -> {
                HyperLog.i(TAG, "IS INITIATED BOOLEAN: " + Constants.sp.getBoolean("IS_INITIATED_TASK", false));
                if (!Constants.sp.getBoolean("IS_INITIATED_TASK", false)) {
                    if (Utils.isTimeToReport) {
                        manageJob(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), 2, arrayTasks.get(position).getId(), arrayTasks.get(position));
                    } else {
                        Utils.showAlert(ListTasksActivity.this, getString(R.string.time_to_report));
                    }
                } else {
                    //alerta porque hay otros sin acabar
                    Utils.showAlert(ListTasksActivity.this, getString(R.string.startedTask));
                }
            });

            // Accept sends status 1 at once, with no confirmation step.
            holder.btnAccept.setOnClickListener(v -> {
                manageJob(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), 1, arrayTasks.get(position).getId(), arrayTasks.get(position));
            });

            holder.btnRefuse.setOnClickListener(v -> {

                AlertDialog.Builder builder = new AlertDialog.Builder(ListTasksActivity.this);
                builder.setNegativeButton(R.string.cancel, (dialog, id) -> {

                });

                // After sending status 6, the time_to_report alert is also shown.
                builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                    manageJob(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), 6, filteredList.get(position).getId(), filteredList.get(position));
                    Utils.showAlert(ListTasksActivity.this, getString(R.string.time_to_report));
                });
                builder.setMessage(getString(R.string.task_refuse_text));
                AlertDialog do_logout = builder.create();
                do_logout.show();

            });

            holder.btnEndForToday.setOnClickListener(v -> {

                AlertDialog.Builder builder = new AlertDialog.Builder(ListTasksActivity.this);
                builder.setNegativeButton(R.string.cancel, (dialog, id) -> {

                });

                // End for today sends status 4 after confirmation, and only when
                // Utils.isTimeToReport is true.
                builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                    if (Utils.isTimeToReport) {
                        manageJob(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), 4, filteredList.get(position).getId(), filteredList.get(position));
                    } else {
                        Utils.showAlert(ListTasksActivity.this, getString(R.string.time_to_report));
                    }
                });
                builder.setMessage(getString(R.string.task_end_text));
                AlertDialog do_logout = builder.create();
                do_logout.show();
            });

            holder.btnEndDef.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(ListTasksActivity.this);
                builder.setNegativeButton(R.string.cancel, (dialog, id) -> {

                });

                // Definitive end sends status 5 under the same confirmation and report-time check.
                builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                    if (Utils.isTimeToReport) {
                        manageJob(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), 5, filteredList.get(position).getId(), filteredList.get(position));
                    }else{
                        Utils.showAlert(ListTasksActivity.this,getString(R.string.time_to_report));
                    }
                });
                builder.setMessage(getString(R.string.task_end_text));
                AlertDialog do_logout = builder.create();
                do_logout.show();
            });


        }

        @Override
        public int getItemCount() {
            // Counts filtered rows, so after a search only the matching jobs are shown.
            return filteredList.size();
        }


        /**
         * Looks up each row view once when created, so binding only has to set content and
         * listeners.
         */
        public class TaskViewHolder extends RecyclerView.ViewHolder {

            public TextView descTask, dStart, dEnd, date, hour, status, reference, priority, distance;
            public Button btnBegin, btnAccept, btnRefuse, btnEndForToday, btnEndDef;


            public TaskViewHolder(View v) {
                super(v);
                descTask = v.findViewById(R.id.desc);
                dStart = v.findViewById(R.id.d_start);
                dEnd = v.findViewById(R.id.d_end);
                date = v.findViewById(R.id.date);
                hour = v.findViewById(R.id.hour);
                reference = v.findViewById(R.id.reference);
                priority = v.findViewById(R.id.priority);
                distance = v.findViewById(R.id.distance);

                btnBegin = v.findViewById(R.id.btnBegin);
                btnAccept = v.findViewById(R.id.btnAccept);
                btnRefuse = v.findViewById(R.id.btnRefuse);
                btnEndForToday = v.findViewById(R.id.btnEnd);
                btnEndDef = v.findViewById(R.id.btnEndDef);
                status = v.findViewById(R.id.status);

            }
        }

        /**
         * Filters by task reference as a case-insensitive substring, and a query with no text
         * brings back the full list.
         */
        private class TaskFilter extends Filter {

            protected FilterResults performFiltering(CharSequence constraint) {

                Log.d("constraint", constraint.toString());

                FilterResults filterResults = new FilterResults();

                // A null or empty query returns arrayTasks itself, so clearing the search shows
                // every job in its current order.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<TechTask> tempList = new ArrayList<TechTask>();

                    // search the reference in the task list
                    for (TechTask task : arrayTasks) {
                        // For example, the query "b1" keeps references "AB12" and "b1" but drops
                        // "B2".
                        if (task.getReference().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            tempList.add(task);
                        }
                    }

                    filterResults.count = tempList.size();
                    filterResults.values = tempList;
                } else {

                    filterResults.count = arrayTasks.size();
                    filterResults.values = arrayTasks;
                }
                return filterResults;
            }

            /**
             * Notify about filtered list to ui
             *
             * @param constraint text
             * @param results    filtered result
             */
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread; replacing the list and calling notifyDataSetChanged
                // redraws every row.
                filteredList = (ArrayList<TechTask>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
