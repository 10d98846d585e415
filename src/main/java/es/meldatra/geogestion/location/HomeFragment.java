/*
 * Builds the home screen: today's agenda, module shortcuts, the clock-in and absence flow driven
 * by location, and a manager dashboard. onResume rebuilds the screen on each return. It turns JSON
 * lists kept in preferences into local cache rows, reads pending tasks and visits back, and binds
 * them to two horizontal lists after a schedule entry. A LocationProvider stores one fix in the
 * static currentLocation, which selectActivity, onActivityResult and the server calls read. Each
 * server call posts an op-named JSON body, shows a progress dialog until a callback runs, and
 * treats code "0" as success.
 */
package es.meldatra.geogestion.location;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.clientes.CarterasActivity;
import es.meldatra.geogestion.clientes.ClientActivity;
import es.meldatra.geogestion.dao.LocalCacheManager;
import es.meldatra.geogestion.dao.TaskData;
import es.meldatra.geogestion.dao.VisitData;
import es.meldatra.geogestion.entity.Event;
import es.meldatra.geogestion.entity.EventTodayAdapter;
import es.meldatra.geogestion.entity.ExtraField;
import es.meldatra.geogestion.entity.ModuleAdapter;
import es.meldatra.geogestion.entity.TechTask;
import es.meldatra.geogestion.forms.ListFormsActivity;
import es.meldatra.geogestion.gvitinerarios.GvItinerariesActivity;
import es.meldatra.geogestion.gvitinerarios.GvVisitInfoActivity;
import es.meldatra.geogestion.itinerarios.ItinerariesActivity;
import es.meldatra.geogestion.itinerarios.VisitInfoActivity;
import es.meldatra.geogestion.process.ListOrder;
import es.meldatra.geogestion.tasks.ListTasksActivity;
import es.meldatra.geogestion.tasks.TaskActivity;
import es.meldatra.geogestion.team.NotificationTeamActivity;
import es.meldatra.geogestion.team.TeamActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;
import es.meldatra.geogestion.yo.MarcajeActivity;
import es.meldatra.geogestion.yo.OptionsLocationActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LocationProvider.Callback so the provider created in onActivityCreated can hand its
 * fixes to handleNewLocation.
 */
public class HomeFragment extends Fragment implements LocationProvider.Callback {
    private static final String TAG = "HomeFragment";
    /**
     * Request code for OptionsLocationActivity. selectActivity passes the literal 8, so the two
     * must stay equal for onActivityResult to handle the reply.
     */
    public static final int WD_ACTIVITY_REQUEST = 8;
    /**
     * Default shared preferences, set in onActivityCreated. Holds license, device id,
     * weekCalendar, flexible, pause, absent_ts and the office coordinates; other keys are read
     * through the Utils helpers.
     */
    private SharedPreferences sp;
    /**
     * The host activity, assigned in onActivityCreated and again in onResume. Network callbacks
     * cast it to Activity to show alerts.
     */
    private Context context;
    /**
     * Shows how many agenda entries exist besides the schedule entry at index 0.
     */
    private TextView numSchedule;
    private RecyclerView mRecyclerEvent;
    private RecyclerView mRecyclerModule;
    /**
     * Rebuilt on every onResume. setAbsent calls notifyDataSetChanged on it after a successful
     * reply, so onResume must have run before that reply arrives.
     */
    private EventTodayAdapter eventAdapter;
    private ModuleAdapter moduleAdapter;
    private LinearLayout layoutModules;
    private LinearLayout layoutDirector;
    /**
     * Dashboard counters. They are written only by getDashboard and only for keys present in its
     * reply.
     */
    private TextView office, home_office, baja, permisos, holidays, incidences, requests, porcent;
    private ProgressBar progress_quantity;
    private Button notif_manage, team_manage;
    private LocationProvider mLocationProvider;
    private LocationManager locManager;
    /**
     * Stays false until a getDashboard reply carries a statistics flag. The team button passes its
     * current value to TeamActivity, so a tap before the reply sends false.
     */
    private boolean statistics = false;

    /**
     * Static, so every instance shares it and it survives fragment recreation. It is written only
     * by handleNewLocation and is null until the first fix; readers also treat a latitude of 0 as
     * no fix.
     */
    static Location currentLocation;

    @Override
    public void onStart() {
        // Relies on onActivityCreated having created mLocationProvider, which the fragment
        // lifecycle runs before onStart.
        super.onStart();
        // handleNewLocation stops the provider after the first fix it handles, so each start
        // yields a fresh currentLocation.
        mLocationProvider.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops updates while the fragment is not visible; a later onStart begins a new request.
        mLocationProvider.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 15 is the request code used by both requestPermissions calls in this class. In both
        // requests fine location is first, so grantResults[0] is its result.
        if (requestCode == 15) {
            if ((grantResults.length > 0) && (grantResults[0]
                    == PackageManager.PERMISSION_GRANTED)) {
                // Restarting the provider here gets a fix as soon as permission is granted,
                // without waiting for the next onStart.
                mLocationProvider.start();
            }
        }
    }

    /**
     * Checks location permission first, then activity recognition; each may show its own prompt in
     * one call. It only requests or explains and returns nothing.
     */
    public void checkLocationPermission() {
        // From Android Q on, both fine and background location must be granted, or the user is
        // prompted. Below Q only fine location is checked, because background location has no
        // separate permission there.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED))) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
            // When neither rationale flag is set (first ask, or the user chose not to be asked
            // again), the system dialog is requested directly. The array asks for fine and coarse
            // location only.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 15);
            } else {
                // On Android S and later a different settings message is shown; both messages send
                // the user to the settings alert from Utils.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Utils.showSettingsAlert(getActivity(), getString(R.string.permission_location_back_fine));
                } else {
                    Utils.showSettingsAlert(getActivity(), getString(R.string.permission_location_back));
                }
            }
        }

        // Runs whatever the location result was. A missing activity-recognition grant on Q+ only
        // shows a settings alert; it is never requested here. The permission is named by its
        // string.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACTIVITY_RECOGNITION") != PackageManager.PERMISSION_GRANTED)){
            Utils.showSettingsAlert(getActivity(), getString(R.string.permission_activity));
        }
    }

    /**
     * Called by LocationProvider with each fix. The fix replaces the shared static, and updates
     * stop until the next start or permission grant.
     */
    public void handleNewLocation(Location location) {
        currentLocation = location;
        mLocationProvider.stop();
    }

    public void showAlert(){}


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onActivityCreated created the
        // provider.
        HyperLog.v(TAG, "onDestroy");
        if (mLocationProvider != null)
            mLocationProvider.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        HyperLog.v(TAG, "onResume");

        // Refreshes context, because the host activity can change between creations of this
        // fragment.
        context = getActivity();
        checkLocationPermission();

        // The schedule entry from setTime is always added first, at index 0. numSchedule excludes
        // it later by subtracting one.
        ArrayList<Event> arrEvent = new ArrayList<>();
        Event event = setTime(LocalDate.now());
        arrEvent.add(event);

        // Both lists start empty. They are replaced by cache query results only when the cache has
        // pending rows.
        ArrayList<TaskData> arrPendingTask = new ArrayList<>();
        ArrayList<VisitData> arrPend = new ArrayList<>();
        ArrayList<ModuleAdapter.Module> arrModule = new ArrayList<>();
        // Modules go into the list handed to ModuleAdapter in this order: clients, visits, forms,
        // tasks, orders.
        ModuleAdapter.Module cl = new ModuleAdapter.Module("clients");
        arrModule.add(cl);

        ModuleAdapter.Module visit = new ModuleAdapter.Module("visits");
        // The visits badge comes from the visitPending preference, defaulting to 0.
        visit.setPending(Utils.getIntegerPrefs("visitPending", 0));
        arrModule.add(visit);

        ModuleAdapter.Module forms = new ModuleAdapter.Module("forms");
        // The forms badge is counted from files on disk each time onResume runs.
        forms.setPending(pendingForms());
        arrModule.add(forms);

        ModuleAdapter.Module tasks = new ModuleAdapter.Module("tasks");
        tasks.setPending(Utils.getIntegerPrefs("taskPending", 0));
        arrModule.add(tasks);

        ModuleAdapter.Module orders = new ModuleAdapter.Module("orders");
        arrModule.add(orders);

        // Location-only profiles show no agenda
        if (!Utils.getStringPrefs("appProfile", "").isEmpty() && (Utils.getStringPrefs("appProfile", "").equals("location") || Utils.getStringPrefs("appProfile", "").equals("background") || Utils.getStringPrefs("appProfile", "").equals("sign"))) {

        } else {
            // Both lists are still empty at this point. So the diary is fetched when either stored
            // pending count is nonzero; for example, visitPending 2 gives 2 != 0 and calls
            // getDiary.
            if (Utils.getIntegerPrefs("visitPending", 0) != arrPend.size() || Utils.getIntegerPrefs("taskPending", 0) != arrPendingTask.size()) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    // The license and device id from preferences identify the device; either may
                    // be null if never stored.
                    Utils.getDiary(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null));
                }
            }

            // An arrTasks preference that is not empty means a task list is waiting to be copied
            // into the local cache.
            if (!Utils.getStringPrefs("arrTasks", "").isEmpty()) {
                try {
                    // Deleting every cached task first makes the cache mirror the list. If parsing
                    // fails part way, the rows added so far stay and the preference is not
                    // cleared, so the next onResume retries the whole import.
                    LocalCacheManager.getInstance(getActivity().getApplicationContext()).deleteTaskAll();
                    JSONArray arrTasks = new JSONArray(Utils.getStringPrefs("arrTasks", ""));

                    for (int i = 0; i < arrTasks.length(); i++) {
                        JSONObject arrayTasks = (JSONObject) arrTasks.get(i);
                        TaskData task = new TaskData();

                        // _id, ref and status are required. getString and getInt throw when a key
                        // is missing, which aborts the whole import into the catch below.
                        task.setId(arrayTasks.getString("_id"));
                        task.setRef(arrayTasks.getString("ref"));
                        task.setState(arrayTasks.getInt("status"));
                        if (arrayTasks.has("hour")) {
                            task.setTs(arrayTasks.getInt("hour"));
                        } else {
                            // -1 marks a task that has no hour.
                            task.setTs(-1L);
                        }

                        LocalCacheManager.getInstance(getActivity().getApplicationContext()).addTask(task);
                    }
                    // Clearing the preference after a full import stops the same list being
                    // imported again on the next resume.
                    Utils.setStringPrefs("arrTasks", "");
                } catch (Exception e) {
                    HyperLog.i(TAG, "Exception:ARRAY_TASKS:" + e.getMessage());
                    // Parse failures are logged and shown with the generic data-error alert; the
                    // agenda is still built from whatever the cache holds.
                    Utils.showAlert((Activity) context, getString(R.string.error_data));
                }
            }

            // The pending-task query runs twice: once to test for rows, then again to keep the
            // result.
            if (!LocalCacheManager.getInstance(getActivity().getApplicationContext()).findPendingTasks().isEmpty()) {
                arrPendingTask = LocalCacheManager.getInstance(getActivity().getApplicationContext()).findPendingTasks();
                for (int i = 0; i < arrPendingTask.size(); i++) {
                    Event event_task = new Event();
                    // Every task entry gets the same fixed label; ref, ts and status from the
                    // cache tell them apart.
                    event_task.setName("Tarea");
                    event_task.setId(arrPendingTask.get(i).getId());
                    event_task.setType(Constants.TASK);
                    event_task.setRef(arrPendingTask.get(i).getRef());
                    event_task.setTs(arrPendingTask.get(i).getTs());
                    event_task.setStatus(arrPendingTask.get(i).getState());
                    arrEvent.add(event_task);
                }
            }

            // Same import pattern as tasks: the visit table is cleared, each JSON entry becomes a
            // row, and the preference is cleared only after every entry succeeds.
            if (!Utils.getStringPrefs("arrVisits", "").isEmpty()) {
                try {
                    LocalCacheManager.getInstance(getActivity().getApplicationContext()).deleteVisitAll();
                    JSONArray arrVisits = new JSONArray(Utils.getStringPrefs("arrVisits", ""));
                    // Calendar is read once before the loop, so every imported visit gets the same
                    // current date.
                    Calendar calendar = Calendar.getInstance();
                    for (int i = 0; i < arrVisits.length(); i++) {
                        JSONObject arrayVisits = (JSONObject) arrVisits.get(i);
                        VisitData visit2 = new VisitData();
                        // idClient and nameClient are required; a missing one throws and aborts
                        // the import.
                        visit2.setId(arrayVisits.getString("idClient"));
                        // Each imported visit starts in state 0, which the query below reads back
                        // as pending, with the import time as its timestamp.
                        visit2.setState(0);
                        visit2.setTs(System.currentTimeMillis());
                        visit2.setClient(arrayVisits.getString("nameClient"));
                        visit2.setDate(Utils.getFormatDate(calendar));
                        if (arrayVisits.has("hour")) {
                            visit2.setHour(arrayVisits.getString("hour"));
                        }
                        // present defaults to false when the entry has no such key.
                        if (arrayVisits.has("present")) {
                            visit2.setPresent(arrayVisits.getBoolean("present"));
                        } else
                            visit2.setPresent(false);
                        LocalCacheManager.getInstance(getActivity().getApplicationContext()).addVisit(visit2);
                    }

                    Utils.setStringPrefs("arrVisits", "");
                } catch (Exception e) {
                    HyperLog.i(TAG, "Exception:ARRAY_VISITS:" + e.getMessage());
                    Utils.showAlert((Activity) context, getString(R.string.error_data));
                }
            }

            // Only visits in state 0, the state every import assigns, are shown in the agenda.
            if (!LocalCacheManager.getInstance(getActivity().getApplicationContext()).findVisitByState(0).isEmpty()) {
                arrPend = LocalCacheManager.getInstance(getActivity().getApplicationContext()).findVisitByState(0);

                for (int i = 0; i < arrPend.size(); i++) {
                    Event event_visit = new Event();
                    event_visit.setType(Constants.VISIT);
                    event_visit.setId(arrPend.get(i).getId());
                    event_visit.setClient(arrPend.get(i).getClient());
                    event_visit.setDate(arrPend.get(i).getDate());
                    event_visit.setHour(arrPend.get(i).getHour());
                    event_visit.setPresent(arrPend.get(i).isPresent());
                    arrEvent.add(event_visit);
                }
            }

            // Subtracting one leaves out the schedule entry. For example, 2 tasks and 3 visits
            // make 6 entries, so 5 is shown. Location-only profiles skip this, so the text keeps
            // its layout value.
            numSchedule.setText(String.valueOf(arrEvent.size() - 1));
            // Only users flagged responsable fetch the dashboard. Without network they get a
            // dialog whose OK button only closes it.
            if (Utils.getBooleanPrefs("responsable", false)) {
                if (Utils.isNetworkAvailable(context)) {
                    getDashboard(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null));
                } else {
                    AlertDialog.Builder b = new AlertDialog.Builder(context);
                    b.setPositiveButton(R.string.ok, (dialogInterface, i) -> {

                    });
                    b.setMessage(getString(R.string.no_internet));
                    b.create().show();
                }
            }
        }

        // The agenda list scrolls horizontally. A new layout manager and adapter are set on each
        // resume, which replaces the previous ones.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerEvent.setLayoutManager(layoutManager);

        // Taps are routed by event type. Tasks and visits need network; the schedule entry starts
        // the clock-in flow.
        eventAdapter = new EventTodayAdapter(arrEvent, item -> {
            if (item.getType() == Constants.TASK) {
                if (Utils.isNetworkAvailable(context)) {
                    // Task details are not cached, so a tap fetches them by id and getTaskById
                    // opens TaskActivity from the reply.
                    getTaskById(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), item.getId());
                } else {
                    AlertDialog.Builder b = new AlertDialog.Builder(context);
                    b.setPositiveButton(R.string.ok, (dialogInterface, i) -> {

                    });
                    b.setMessage(getString(R.string.no_internet));
                    b.create().show();
                }
            } else if (item.getType() == Constants.VISIT) {
                if (Utils.isNetworkAvailable(context)) {


                    // The newGeo preference picks between the two visit-info screens. Both receive
                    // the client id and the visit date.
                    if (Utils.getBooleanPrefs("newGeo", false)) {
                        Intent intent = new Intent(getContext(), GvVisitInfoActivity.class);
                        intent.putExtra("idClient", item.getId());
                        intent.putExtra("date", item.getDate());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), VisitInfoActivity.class);
                        intent.putExtra("idClient", item.getId());
                        intent.putExtra("date", item.getDate());
                        startActivity(intent);
                    }
                } else {
                    AlertDialog.Builder b = new AlertDialog.Builder(context);
                    b.setPositiveButton(R.string.ok, (dialogInterface, i) -> {

                    });
                    b.setMessage(getString(R.string.no_internet));
                    b.create().show();
                }
            } else if (item.getType() == Constants.FICHAJE) {
                // Clock-in is ignored for the background profile; an empty profile counts as
                // allowed.
                if (Utils.getStringPrefs("appProfile", "").isEmpty() || !Utils.getStringPrefs("appProfile", "").equals("background")) {
                    // When evaluateHoliday reports today, the tap does nothing.
                    if (!Utils.evaluateHoliday(CalendarDay.today())) {
                        // Flexible-schedule users go straight to MarcajeActivity, with no location
                        // check.
                        if(sp.getBoolean("flexible", false)) {
                            Intent intent = new Intent(getContext(), MarcajeActivity.class);
                            startActivity(intent);
                        } else {
                            // Constants.appContext is set in onActivityCreated, so this check
                            // depends on that having run.
                            if (ContextCompat.checkSelfPermission(Constants.appContext,
                                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                // evaluateFestivo gives a second day check; when it is true, the
                                // location flow is skipped.
                                if (!Utils.evaluateFestivo(CalendarDay.today())) {
                                    // currentLocation may still be null here; selectActivity then
                                    // asks Utils for a position instead of opening the options
                                    // screen.
                                    selectActivity(currentLocation);
                                }
                            } else {
                                // After an earlier denial, settings guidance is shown; otherwise
                                // the permission is requested with code 15, whose grant restarts
                                // the provider.
                                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    Utils.showSettingsAlert(getActivity(), getString(R.string.no_location_activity));
                                } else
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 15);
                            }
                        }
                    }
                }
            }
        });
        mRecyclerEvent.setAdapter(eventAdapter);

        // The module list also scrolls horizontally and is rebuilt on every resume, so the form
        // badge stays current.
        LinearLayoutManager layoutModule = new LinearLayoutManager(getContext());
        layoutModule.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerModule.setLayoutManager(layoutModule);

        // Routes each module id to its screen. Clients and visits pick the newGeo or older screen
        // from the same preference as the agenda.
        moduleAdapter = new ModuleAdapter(arrModule, item -> {
            if (item.getId() == "clients") {
                if (Utils.getBooleanPrefs("newGeo", false)) {
                    Intent intent = new Intent(getActivity(), ClientActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), CarterasActivity.class);
                    startActivity(intent);
                }
            } else if (item.getId() == "visits") {
                if (Utils.getBooleanPrefs("newGeo", false)) {
                    Intent intent = new Intent(getActivity(), GvItinerariesActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ItinerariesActivity.class);
                    startActivity(intent);
                }
            } else if (item.getId() == "forms") {
                Intent intent = new Intent(getContext(), ListFormsActivity.class);
                // The form list is opened with a generic client and told which screen it came
                // from.
                intent.putExtra("ParentClassName", "location.NavigationActivity");
                intent.putExtra("idClient", "generic");
                startActivity(intent);
            } else if (item.getId() == "tasks") {
                Intent intent = new Intent(getContext(), ListTasksActivity.class);
                startActivity(intent);
            } else if (item.getId() == "orders") {
                Intent intent = new Intent(getActivity(), ListOrder.class);
                startActivity(intent);
            }
        });
        mRecyclerModule.setAdapter(moduleAdapter);

    }

    /**
     * Runs after onCreateView and before onStart, so everything the later callbacks need is set
     * here.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // Publishes the application context globally; the permission checks in this class read it
        // from Constants.
        Constants.appContext = getActivity().getApplicationContext();
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // The provider reports back through this fragment's handleNewLocation.
        mLocationProvider = new LocationProvider(context, this);
        locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    }

    /**
     * Inflates the home layout and binds its views. Profile and role preferences are read once
     * here, so a change applies only when the view is created again.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        numSchedule = (TextView) v.findViewById(R.id.num_schedule);
        mRecyclerEvent = (RecyclerView) v.findViewById(R.id.listEvents);
        mRecyclerModule = (RecyclerView) v.findViewById(R.id.listModules);
        layoutModules = (LinearLayout) v.findViewById(R.id.modules);
        HyperLog.i(TAG, "APP_PROFILE:" + Utils.getStringPrefs("appProfile", ""));
        // For the location, background and sign profiles, the module row is hidden with INVISIBLE,
        // so it still takes its space in the layout.
        if (!Utils.getStringPrefs("appProfile", "").isEmpty() && (Utils.getStringPrefs("appProfile", "").equals("location") || Utils.getStringPrefs("appProfile", "").equals("background") || Utils.getStringPrefs("appProfile", "").equals("sign"))) {
            layoutModules.setVisibility(View.INVISIBLE);
        } else {
            layoutModules.setVisibility(View.VISIBLE);
        }

        layoutDirector = (LinearLayout) v.findViewById(R.id.director);
        // The director panel is visible only to users flagged responsable, matching the users for
        // whom onResume calls getDashboard.
        if (Utils.getBooleanPrefs("responsable", false)) {
            layoutDirector.setVisibility(View.VISIBLE);
        } else {
            layoutDirector.setVisibility(View.GONE);
        }

        office = (TextView) v.findViewById(R.id.num_office);
        home_office = (TextView) v.findViewById(R.id.num_home_office);
        baja = (TextView) v.findViewById(R.id.num_baja);
        permisos = (TextView) v.findViewById(R.id.num_permisos);
        holidays = (TextView) v.findViewById(R.id.num_holidays);
        incidences = (TextView) v.findViewById(R.id.num_incidences);
        requests = (TextView) v.findViewById(R.id.num_requests);
        porcent = (TextView) v.findViewById(R.id.porcent);
        progress_quantity = (ProgressBar) v.findViewById(R.id.progress_quantity);

        notif_manage = (Button) v.findViewById(R.id.notif_manage);
        // Opens the team notifications screen.
        notif_manage.setOnClickListener((view) -> {
            Intent intent = new Intent(getContext(), NotificationTeamActivity.class);
            startActivity(intent);
        });

        team_manage = (Button) v.findViewById(R.id.team_manage);
        team_manage.setOnClickListener((view) -> {
            Intent intent = new Intent(getContext(), TeamActivity.class);
            // Passes the statistics flag as it stands at tap time, so it depends on whether
            // getDashboard has already replied.
            intent.putExtra("statistics", statistics);
            startActivity(intent);
        });

        return v;
    }

    // Counts saved form files, both pending and in the sending folder
    private int pendingForms() {
        // Counts files named form* one level inside each folder under Documents, plus one level
        // inside each folder under Documents/sending. For example, Documents/a/form1,
        // Documents/a/form2 and Documents/sending/b/form3 give 3.
        int count = 0;
        // getExternalFilesDir returns null when external storage is unavailable; the method then
        // returns 0.
        File mPath = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File sendPath = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS + "/sending");

        File[] listData;

        if (mPath != null) {
            listData = mPath.listFiles();
            if (listData != null) {
                for (File f1 : listData) {
                    // Every entry but sending is treated as a folder of saved forms. listFiles
                    // returns null for a plain file, which the check below skips.
                    if (!f1.getName().equals("sending")) {
                        HyperLog.i("pendingForms:id:", f1.getName());
                        File[] listForms = f1.listFiles();
                        if (listForms != null) {
                            if (listForms.length > 0) {
                                for (File f : listForms) {
                                    if (f.isFile()) {
                                        // Only files whose names start with form are counted;
                                        // other files and nested folders are ignored.
                                        if (f.getName().startsWith("form")) {
                                            count++;
                                            HyperLog.i("pendingForms", "pendingForms: " + count);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (f1.getName().equals("sending")) {

                        // The sending folder is scanned through its own path, one level deeper,
                        // because its forms sit in per-form folders.
                        if (sendPath != null) {
                            // Reassigning listData does not disturb the outer loop, because an
                            // enhanced for over an array evaluates the array only once.
                            listData = sendPath.listFiles();
                            if (listData != null) {
                                for (File f1Send : listData) {
                                    listData = f1Send.listFiles();
                                    if (listData != null) {
                                        if (listData.length > 0) {
                                            for (File fSend : listData) {
                                                if (fSend.isFile()) {
                                                    if (fSend.getName().startsWith("form")) {
                                                        count++;
                                                        HyperLog.e("Sending:id:name - ", fSend.getName());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Forms waiting and forms being sent are added together into one badge number.
        return count;
    }

    /**
     * The clock-in path after the tap checks. An absent user is offered to end the absence;
     * clock-in is blocked for the rest of the day an absence began; otherwise
     * OptionsLocationActivity opens with the fix or an office flag.
     */
    private void selectActivity(Location cl) {
        // When absent is set, OK calls setAbsent with false, which clears the absence; Cancel does
        // nothing.
        if (Utils.getBooleanPrefs("absent", false)) {
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                if (Utils.isNetworkAvailable(context)) {
                    setAbsent(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), false, "");
                } else {
                    Utils.showAlert((Activity) context, getString(R.string.no_internet));
                }
            });
            b.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {

            });
            b.setMessage(getString(R.string.absent_alert));
            b.create().show();
        } else {
            // A nonzero absent_ts from today blocks clock-in with the workday-tomorrow alert. Once
            // the day has changed, execution falls through and resets the timestamp.
            if(sp.getLong("absent_ts", 0) != 0 && !isDifferentDay(Utils.getLongPrefs("absent_ts", 0))){
                Utils.showAlert((Activity) context, getString(R.string.workday_tomorrow));
            } else {
                // Clears the absence timestamp so later taps on the same day are not blocked
                // again.
                Utils.setLongPrefs("absent_ts", 0);
                // Asks Utils for a position before the checks below, whatever they decide.
                Utils.setLocation(context);
                if (ContextCompat.checkSelfPermission(Constants.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // With the GPS provider off, nothing more happens; no screen opens and no
                    // alert is shown.
                    if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // A latitude of exactly 0 counts as no fix, so Utils is asked for a
                        // position again instead.
                        if (cl != null && cl.getLatitude() != 0) {
                            // An office latitude of 0 means no office is stored, so the screen
                            // gets the raw fix without comparing distance.
                            if (sp.getFloat("office_lat", 0) != 0) {
                                // Farther than 250 from the stored office by Utils.distance, the
                                // screen gets the fix. Within 250, it only gets the office flag.
                                if (Utils.distance(cl.getLatitude(), cl.getLongitude(), sp.getFloat("office_lat", 0), sp.getFloat("office_long", 0)) > 250) {
                                    Intent intent = new Intent(context, OptionsLocationActivity.class);
                                    intent.putExtra("workday_location", cl);
                                    startActivityForResult(intent, 8);
                                } else {
                                    Intent intent = new Intent(context, OptionsLocationActivity.class);
                                    intent.putExtra("office", true);
                                    startActivityForResult(intent, 8);
                                }
                            } else {
                                Intent intent = new Intent(context, OptionsLocationActivity.class);
                                intent.putExtra("workday_location", cl);
                                startActivityForResult(intent, 8);
                            }
                        } else {
                            Utils.setLocation(context);
                        }
                    }
                } else {
                    Utils.showAlert(getActivity(), getString(R.string.no_permision));
                }
            }
        }
    }

    /**
     * Handles the option chosen in OptionsLocationActivity. The absent option stops the workday or
     * records an absence; any other option is sent as the new activity with the current fix.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HyperLog.i(TAG, "REQUEST CODE: " + requestCode);
        if (requestCode == WD_ACTIVITY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {

                // A RESULT_OK reply must carry workday_option, because equals is called on it
                // directly.
                String workdayOption = data.getStringExtra("workday_option");
                String workdayTrip = data.getStringExtra("workday_option_text");
                if (workdayOption.equals("absent")) {
                    if (Utils.isNetworkAvailable(context)) {
                        // If evaluateCalendar is true or the pause preference is set, the workday
                        // is stopped with an empty text; otherwise an absence is recorded at once
                        // through setAbsent.
                        if (Utils.evaluateCalendar() || sp.getBoolean("pause", false)) {
                            if (currentLocation != null && currentLocation.getLatitude() != 0) {
                                // With an empty text, workdayStop does not go on to call setAbsent
                                // after its reply.
                                workdayStop(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), currentLocation, "");
                            } else {
                                // Without a usable fix, only a position request is made; the user
                                // has to choose again once a fix exists.
                                Utils.setLocation(context);
                            }
                        } else {
                            setAbsent(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), true, "");
                        }
                    } else {
                        AlertDialog.Builder b = new AlertDialog.Builder(context);
                        b.setPositiveButton(R.string.ok, (dialogInterface, i) -> {

                        });
                        b.setMessage(getString(R.string.no_internet));
                        b.create().show();
                    }
                } else {
                    if (Utils.isNetworkAvailable(context)) {
                        if (currentLocation != null && currentLocation.getLatitude() != 0) {
                            // The trip argument is always an empty string here, so what_activity
                            // never adds a text field from this call.
                            what_activity(sp.getString("license", null), sp.getString(Constants.DEVICE_ID, null), workdayOption, "", currentLocation);
                        } else {
                            Utils.setLocation(getActivity());
                        }
                    } else {
                        AlertDialog.Builder b = new AlertDialog.Builder(context);
                        b.setPositiveButton(R.string.ok, (dialogInterface, i) -> {

                        });
                        b.setMessage(getString(R.string.no_internet));
                        b.create().show();
                    }
                }
            }
        }
    }

    /**
     * Builds the schedule entry for the given date from the weekCalendar JSON, keyed by Joda day
     * of week, 1 for Monday to 7 for Sunday. On a Wednesday, for example, key "3" supplies from
     * and to.
     */
    private Event setTime(LocalDate dateReact) {
        Event ev = new Event();
        ev.setType(Constants.FICHAJE);
        JSONObject arrayWeek = null;
        // With no stored calendar, or no key for that day, the entry has only its type set and no
        // times.
        String calendar = sp.getString("weekCalendar", "");

        if (!calendar.equals("")) {
            try {
                arrayWeek = new JSONObject(calendar);
                if (arrayWeek.has(Integer.toString(dateReact.getDayOfWeek()))) {
                    JSONObject day = (JSONObject) arrayWeek.get(Integer.toString(dateReact.getDayOfWeek()));
                    // Side effect: today's start hour is also stored in workingBeginHour.
                    Utils.setStringPrefs("workingBeginHour", day.getString("from"));
                    ev.setStart(day.getString("from"));
                    ev.setStop(day.getString("to"));
                    // A noReport object marks a split day; its from and to become the pause bounds
                    // when present.
                    if (day.has("noReport")) {
                        ev.setSplit(true);
                        if (day.getJSONObject("noReport").has("from")) {
                            ev.setStartPause(day.getJSONObject("noReport").getString("from"));
                        }
                        if (day.getJSONObject("noReport").has("to")) {
                            ev.setStopPause(day.getJSONObject("noReport").getString("to"));
                        }
                    } else {
                        ev.setSplit(false);
                    }
                }
            } catch (Exception ex) {
                // A malformed calendar is only logged. The entry keeps whatever fields were set
                // before the exception.
                HyperLog.e("setTime:exception:", "setTime" + ex.getMessage());
            }
        }

        // Always returns an event of FICHAJE type, even when parsing failed.
        return ev;
    }

    /**
     * Fetches a job by id through the getJobs op and opens TaskActivity for each job in the reply.
     */
    public void getTaskById(final String serial, final String imei, final String task) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("op", "getJobs");
        params.put("serial", serial);
        params.put("imei", imei);
        params.put("jobId", task);

        HyperLog.i(TAG, "parametros:" + params);

        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        // IS_INITIATED_TASK is reset with commit, a synchronous write, before the request is
        // queued.
        sp.edit().putBoolean("IS_INITIATED_TASK", false).commit();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m" , new JSONObject(params),

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        TechTask tk = null;
                        pDialog.hide();
                        try {
                            HyperLog.i(TAG, "response:" + response);
                            // A nonzero code uses the reply's text as a string resource name for
                            // the alert.
                            if (!response.getString("code").equals("0")) {
                                Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context.getApplicationContext(), response.getString("text"))));
                            } else {
                                // Each job in the array builds its own TechTask and starts its own
                                // TaskActivity; an empty array opens nothing.
                                JSONArray arrTasks = (JSONArray) response.get("jobs");
                                if (arrTasks.length() > 0) {
                                    for (int j = 0; j < arrTasks.length(); j++) {
                                        JSONObject arrayTasks = (JSONObject) arrTasks.get(j);
                                        tk = new TechTask();
                                        if (arrayTasks.has("description")) {
                                            tk.setDesc(arrayTasks.getString("description"));
                                        }

                                        if (arrayTasks.has("location")) {
                                            // A location object must contain coordinates with lon
                                            // and lat, or the exception path shows the
                                            // service-error alert. address is optional.
                                            tk.setLongitude(arrayTasks.getJSONObject("location").getJSONObject("coordinates").getDouble("lon"));
                                            tk.setLatitude(arrayTasks.getJSONObject("location").getJSONObject("coordinates").getDouble("lat"));
                                            if (arrayTasks.getJSONObject("location").has("address"))
                                                tk.setAddress(arrayTasks.getJSONObject("location").getString("address"));
                                        }

                                        if (arrayTasks.has("initialTerm")) {
                                            tk.setInitTs(arrayTasks.getLong("initialTerm"));
                                        }

                                        if (arrayTasks.has("finalTerm")) {
                                            tk.setCloseTs(arrayTasks.getLong("finalTerm"));
                                        }

                                        if (arrayTasks.has("contact")) {
                                            // A contact must have name and phone; email is
                                            // optional.
                                            tk.setContact(arrayTasks.getJSONObject("contact").getString("name"));
                                            tk.setContactPhone(arrayTasks.getJSONObject("contact").getString("phone"));
                                            if (arrayTasks.getJSONObject("contact").has("email")) {
                                                tk.setContactEmail(arrayTasks.getJSONObject("contact").getString("email"));
                                            }
                                        }

                                        if (arrayTasks.has("priority")) {
                                            tk.setPriority(arrayTasks.getInt("priority"));
                                        }

                                        if (arrayTasks.has("status")) {
                                            tk.setState(arrayTasks.getInt("status"));
                                        }

                                        if (arrayTasks.has("_id")) {
                                            tk.setId(arrayTasks.getString("_id"));
                                        }

                                        if (arrayTasks.has("ref")) {
                                            tk.setReference(arrayTasks.getString("ref"));
                                        }

                                        if (arrayTasks.has("estimatedTime")) {
                                            // estimatedTime is multiplied by 1000, so 90 becomes
                                            // 90000. When absent it is 0.
                                            tk.setEstimatedTime(arrayTasks.getInt("estimatedTime") * 1000);
                                        } else {
                                            tk.setEstimatedTime(0);
                                        }

                                        if (arrayTasks.has("ts")) {
                                            tk.setTs(arrayTasks.getLong("ts"));
                                        } else {
                                            tk.setTs(0L);
                                        }

                                        if (arrayTasks.has("jobNoTime")) {
                                            tk.setNoTime(arrayTasks.getBoolean("jobNoTime"));
                                        } else {
                                            // jobNoTime defaults to true when the job omits it.
                                            tk.setNoTime(true);
                                        }

                                        if (arrayTasks.has("formId")) {
                                            tk.setFormId(arrayTasks.getString("formId"));
                                        }

                                        // Extra fields are wrapped one by one in ExtraField and
                                        // set only when the array is not empty.
                                        if (arrayTasks.has("extraFields")) {
                                            JSONArray arrExtraFields = (JSONArray) arrayTasks.get("extraFields");
                                            if (arrExtraFields != null) {
                                                ArrayList<ExtraField> arrayFields = new ArrayList<>();
                                                if (arrExtraFields.length() > 0) {
                                                    for (int i = 0; i < arrExtraFields.length(); i++) {
                                                        JSONObject extraFieldsArray  = (JSONObject) arrExtraFields.get(i);
                                                        arrayFields.add(new ExtraField(extraFieldsArray));
                                                    }
                                                    tk.setArrExtraData(arrayFields);
                                                }
                                            }
                                        }

                                        // Only the first file id is kept. Its name is looked up in
                                        // the fileNames object, using that id as the key.
                                        if (arrayTasks.has("files_id") && arrayTasks.getJSONArray("files_id").length() > 0) {
                                            JSONArray arrayField = arrayTasks.getJSONArray("files_id");
                                            String fileId = (String) arrayField.get(0);
                                            tk.setFileId(fileId);
                                            if (arrayTasks.has("fileNames")) {
                                                tk.setFileName(arrayTasks.getJSONObject("fileNames").getString(fileId));
                                            }
                                        }

                                        if (arrayTasks.has("videos") ) {
                                            tk.setNumVideos(arrayTasks.getInt("videos"));
                                        }

                                        Intent intent = new Intent(context, TaskActivity.class);
                                        intent.putExtra("task", tk);
                                        startActivity(intent);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any parse failure, including a missing code, shows the service-error
                            // alert after the dialog is hidden.
                            HyperLog.i(TAG, "Exception:getTaskById:" + e.getMessage());
                            Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context.getApplicationContext(), "WS_Service_Error")));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        pDialog.hide();
                        HyperLog.i(TAG, "VolleyError:getTaskById:" + e.getMessage());
                        Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context.getApplicationContext(), "Volley_Error")));
                    }
                });
        // Volley delivers both callbacks on the main thread, so they can touch views and start
        // activities directly.
        MySingleton.getInstance(context.getApplicationContext()).addToRequestQueue(jsonRequest);
    }

    /**
     * Reports the chosen workday activity with the fix via the whatActivity op. On success it
     * stores current_activity and rebuilds this fragment's view.
     */
    public void what_activity(final String serial, final String imei, final String activity, final String trip, final Location loc) {
        Map<String, Object> params = new HashMap<String, Object>();
        JSONObject obj = null;
        params.put("op", "whatActivity");
        params.put("serial", serial);
        params.put("imei", imei);
        params.put("latitude", loc.getLatitude());
        params.put("longitude", loc.getLongitude());
        // km comes from the Gpskm config value; the other location calls send it too.
        params.put("km", Utils.getIntegerCfg("Gpskm"));
        try {
            obj = new JSONObject();
            obj.put("id", activity);
            // The activity id always goes in wdp. text is added only for a trip with a non-empty
            // description.
            if (activity.equals("trip") && !trip.equals("")) {
                obj.put("text", trip);
            }

            params.put("wdp", obj);
        } catch (Exception e) {
            HyperLog.e(TAG, "Exception:" + e.getMessage());
        }

        HyperLog.i(TAG, "parametros:" + params);
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m", new JSONObject(params),

                response -> {
                    try {
                        pDialog.hide();
                        HyperLog.i(TAG, "response:" + response);
                        // On success the shared fix is passed to managePosition before
                        // current_activity is stored.
                        if (response.getString("code").equals("0")) {
                            if (currentLocation != null) {
                                Utils.managePosition(context, currentLocation);
                            }

                            Utils.setStringPrefs("current_activity", activity);
                            // Detaching and reattaching the fragment recreates its view, so
                            // onCreateView and onResume run again and rebuild the agenda.
                            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                        } else {
                            Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), response.getString("text"))));
                        }
                    } catch (Exception e) {
                        HyperLog.e(TAG, "Exception:" + e.getMessage());
                        Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "WS_Service_Error")));
                    }
                },

                error -> {
                    pDialog.hide();
                    HyperLog.e(TAG, "VolleyError:what_activity:" + error.getMessage());
                    Utils.showAlert(getActivity(), getString(Utils.getStringIdentifier(getActivity().getApplicationContext(), "Volley_Error")));
                });
        MySingleton.getInstance(context.getApplicationContext()).addToRequestQueue(jsonRequest);
    }

    /**
     * Ends the workday via the workdayStop op with the given fix. A non-empty text then records an
     * absence with that text as its reason.
     */
    public void workdayStop(final String serial, final String imei, final Location loc, final String text) {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("op", "workdayStop");
        params.put("serial", serial);
        params.put("imei", imei);
        params.put("latitude", loc.getLatitude());
        params.put("longitude", loc.getLongitude());
        params.put("km", Utils.getIntegerCfg("Gpskm"));

        HyperLog.i(TAG, "parametros:" + params);
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m", new JSONObject(params),

                response -> {
                    try {
                        pDialog.hide();
                        HyperLog.i(TAG, "response:" + response);
                        if (response.getString("code").equals("0")) {
                            HyperLog.i("WD", "STOP");
                            if (loc != null) {
                                Utils.managePosition(context, loc);
                            }

                            // The chained setAbsent reads license and device id through Utils
                            // rather than sp.
                            if (!text.equalsIgnoreCase("")) {
                                setAbsent(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null), true, text);
                            }
                        } else {
                            Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context.getApplicationContext(), response.getString("text"))));
                        }
                    } catch (Exception e) {
                        // The null checks on context keep the callbacks from showing alerts once
                        // context is gone.
                        if (context != null) {
                            HyperLog.e(TAG, "Exception:" + e.getMessage());
                            Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context.getApplicationContext(), "WS_Service_Error")));
                        }
                    }
                },

                error -> {
                    pDialog.hide();
                    if (context != null) {
                        HyperLog.e(TAG, "VolleyError:workdayStop:" + error.getMessage());
                        Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context, "Volley_Error")));
                    }
                });
        MySingleton.getInstance(context).addToRequestQueue(jsonRequest);
    }

    /**
     * Sets or clears the absence via the setAbsent op. On success it updates the absent,
     * reportFin, current_activity, absent_ts and absent_reason preferences and refreshes the
     * agenda.
     */
    public void setAbsent(final String serial, final String imei, final boolean value, final String reason) {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("op", "setAbsent");
        params.put("serial", serial);
        params.put("imei", imei);
        params.put("value", value);
        // reason is sent only when it is not empty; the km value is always sent.
        if (!reason.isEmpty()) {
            params.put("reason", reason);
        }
        params.put("km", Utils.getIntegerCfg("Gpskm"));

        HyperLog.i(TAG, "parametros:" + params);
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m", new JSONObject(params),

                response -> {
                    try {
                        pDialog.hide();
                        HyperLog.i(TAG, "response:" + response);
                        if (response.getString("code").equals("0")) {
                            HyperLog.i("WD", "ABSENT: " + value);
                            // The local shadows the static field; both name the same last known
                            // fix.
                            Location currentLocation = HomeFragment.currentLocation;
                            if (currentLocation != null) {
                                Utils.managePosition(context, currentLocation);
                            }
                            Utils.setBooleanPrefs("absent", value);
                            // reportFin is reset to 0 on every successful change, setting or
                            // clearing.
                            Utils.setLongPrefs("reportFin", 0);
                            if (value) {
                                Utils.setStringPrefs("current_activity", "absent");
                                // absent_ts records when the absence began; selectActivity uses it
                                // to block clock-in for the rest of that day.
                                sp.edit().putLong("absent_ts", System.currentTimeMillis()).commit();
                                Utils.setStringPrefs("absent_reason", reason);
                            } else {
                                // Clearing an absence leaves absent_ts and absent_reason
                                // untouched.
                                Utils.setStringPrefs("current_activity", "");
                            }

                            // Only notifies the adapter; the event list itself is not rebuilt
                            // here.
                            eventAdapter.notifyDataSetChanged();
                        } else {
                            Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context.getApplicationContext(), response.getString("text"))));
                        }
                    } catch (Exception e) {
                        if (context != null) {
                            HyperLog.e(TAG, "Exception:" + e.getMessage());
                            Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context.getApplicationContext(), "WS_Service_Error")));
                        }
                    }
                },

                error -> {
                    pDialog.hide();
                    if (context != null) {
                        HyperLog.e(TAG, "VolleyError:setAbsent:" + error.getMessage());
                        Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context.getApplicationContext(), "Volley_Error")));
                    }
                });
        MySingleton.getInstance(context.getApplicationContext()).addToRequestQueue(jsonRequest);
    }

    /**
     * Reports whether a timestamp falls on another day than now. 0 returns false without any other
     * work.
     */
    public static boolean isDifferentDay(long lDate) {
        boolean differentDay = false;
        DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
        if (lDate != 0) {
            // Side effect: each nonzero call stores the current time in reset_calendar_ts.
            Utils.setLongPrefs("reset_calendar_ts", System.currentTimeMillis());
            // Seconds and milliseconds are dropped before the comparison; they only affect the
            // logged text.
            DateTime dLastControl = new DateTime(lDate).withSecondOfMinute(0).withMillisOfSecond(0);
            HyperLog.i("tsAbsent", "tsAbsent: " + fmt.print(dLastControl) + " millis:" + lDate);

            DateTime dNow = new DateTime().withSecondOfMinute(0).withMillisOfSecond(0);
            HyperLog.i("dateNow", "dateNow: " + fmt.print(dNow) + " millis:" + lDate);
            // Only the day of the year is compared. For example, 23:59 and 00:01 of the next day
            // differ, so the result is true.
            if (dNow.getDayOfYear() != dLastControl.getDayOfYear()) {
                differentDay = true;
            } else {
                differentDay = false;
            }
        }

        HyperLog.i(TAG, "differentDay:" + differentDay);
        return differentDay;
    }

    /**
     * Loads the manager's counters via the getDashboard op and fills only the views whose keys the
     * reply contains.
     */
    public void getDashboard(final String serial, final String imei) {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("op", "getDashboard");
        params.put("serial", serial);
        params.put("imei", imei);


        HyperLog.i(TAG, "parametros:" + params);
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m", new JSONObject(params),

                response -> {
                    try {
                        pDialog.hide();
                        HyperLog.i(TAG, "response:" + response);
                        if (response.getString("code").equals("0")) {
                            if (response.has("timeControl")) {
                                JSONObject timeControl = response.getJSONObject("timeControl");
                                // timeControl must have a status object, or getJSONObject throws
                                // and the service-error alert is shown.
                                if (timeControl.getJSONObject("status").has("office")) {
                                    office.setText("" + timeControl.getJSONObject("status").getInt("office"));
                                }

                                if (timeControl.getJSONObject("status").has("homeoffice")) {
                                    home_office.setText("" + timeControl.getJSONObject("status").getInt("homeoffice"));
                                }

                                if (timeControl.getJSONObject("status").has("holiday")) {
                                    holidays.setText("" + timeControl.getJSONObject("status").getInt("holiday"));
                                }

                                if (timeControl.getJSONObject("status").has("sick")) {
                                    baja.setText("" + timeControl.getJSONObject("status").getInt("sick"));
                                }

                                if (timeControl.getJSONObject("status").has("permission")) {
                                    permisos.setText("" + timeControl.getJSONObject("status").getInt("permission"));
                                }

                                if (timeControl.has("incidences")) {
                                    incidences.setText("" + timeControl.getInt("incidences"));
                                }

                                if (timeControl.has("requests")) {
                                    requests.setText("" + timeControl.getInt("requests"));
                                }

                                // percent sets both the label, for example 75 as "75%", and the
                                // progress bar value.
                                if (timeControl.has("percent")) {
                                    porcent.setText(timeControl.getInt("percent") + "%");
                                    progress_quantity.setProgress(timeControl.getInt("percent"));
                                }
                            }

                            // The statistics flag is kept for the team button; views already
                            // filled stay filled.
                            if (response.has("statistics")) {
                                statistics = response.getBoolean("statistics");
                            }

                        } else {
                            Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context.getApplicationContext(), response.getString("text"))));
                        }
                    } catch (Exception e) {
                        HyperLog.e(TAG, "Exception:" + e.getMessage());
                        Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context.getApplicationContext(), "WS_Service_Error")));
                    }
                },

                error -> {
                    pDialog.hide();
                    HyperLog.e(TAG, "VolleyError:getDashboard:" + error.getMessage());
                    Utils.showAlert((Activity) context, getString(Utils.getStringIdentifier(context.getApplicationContext(), "Volley_Error")));
                });
        MySingleton.getInstance(context.getApplicationContext()).addToRequestQueue(jsonRequest);
    }
}
