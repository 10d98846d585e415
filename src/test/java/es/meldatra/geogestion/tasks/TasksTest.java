/*
 * Drives the task screens in Robolectric against the test web server inherited from AppTest. Tests
 * seed job records with job(), open activities, and act through clicks, speed-dial items, menu
 * items and Screens' dialog helpers. They then check the message shown, the next started intent,
 * or the server records the screens changed. Many assertions read back the JSONObject that job()
 * returned, relying on server.add keeping that same object, so status changes and later puts
 * appear on it. The geofence part feeds serialized Geofence events to the receiver, runs the
 * intent service the receiver starts, and reads the frames queued in the report database.
 */
package es.meldatra.geogestion.tasks;

import static es.meldatra.geogestion.tasks.Screens.message;
import static es.meldatra.geogestion.tasks.Screens.ok;
import static es.meldatra.geogestion.tasks.Screens.row;
import static es.meldatra.geogestion.tasks.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialView;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.entity.Report;
import es.meldatra.geogestion.entity.TechTask;
import es.meldatra.geogestion.forms.ListFormsActivity;
import es.meldatra.geogestion.forms.WebViewFormActivity;
import es.meldatra.geogestion.localizaciones.PositionMapsActivity;
import es.meldatra.geogestion.receiver.TaskGeofenceBroadcastReceiver;
import es.meldatra.geogestion.utils.Constants;
import es.talbetro.mycompany.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Tasks: the list, a task's detail and its state changes, a new task, completed tasks, chat, info, map, upload and geofence. */
public class TasksTest extends AppTest {

    @Before
    public void licence() {
        // Every test starts with a stored licence; tests that need a refusal then overwrite it
        // with an unknown one.
        storeLicence();
    }

    private JSONObject job(String id, String ref, int status) throws Exception {
        // The due time is an hour ahead in seconds, the imei is this device's so the list shows
        // the task, and the contact's client is c1, which the client-based screens filter on.
        JSONObject job = new JSONObject().put("_id", id).put("ref", ref).put("description", "Revisar " + ref).put("status", status)
                .put("imei", DEVICE).put("ts", System.currentTimeMillis() / 1000 + 3600).put("priority", 2)
                .put("contact", new JSONObject().put("name", "Ana").put("phone", "600111222").put("client", "c1"))
                .put("location", new JSONObject().put("address", "Calle Mayor 1").put("coordinates", new JSONObject().put("lat", 40.4).put("lon", -3.7)));
        // The returned object is the stored record, so a later put, such as a new imei or formId,
        // changes what the server answers.
        server.add("jobs", job);
        return job;
    }

    private static RecyclerView list(ListTasksActivity screen) {
        return screen.findViewById(R.id.listTasks);
    }

    /** Opens the list and then the detail of its first row, as a tap on it does. */
    private TaskActivity detail() {
        ListTasksActivity list = open(ListTasksActivity.class);
        // The first row exists only after the adapter is set and has items, so the click waits for
        // both.
        await(() -> list(list).getAdapter() != null && list(list).getAdapter().getItemCount() > 0);
        row(list(list), 0).performClick();
        // The tap starts TaskActivity with the task as an extra; that same intent opens the detail
        // here.
        return open(TaskActivity.class, shadowOf(app).getNextStartedActivity());
    }

    private void timeToReport() {
        // These two flags make it time to report; without them, starting a task shows
        // time_to_report.
        prefs.edit().putBoolean("flexible", true).putBoolean("report", true).commit();
    }

    private static boolean shown(TaskActivity screen, int button) {
        return screen.findViewById(button).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listShowsTheDeviceTasksAndARowOpensItsDetail() throws Exception {
        job("j1", "T-1", 0);
        // The imei is changed after the record is stored, so the server no longer lists j2 for
        // this device.
        job("j2", "T-2", 2).put("imei", "other-device");
        ListTasksActivity screen = open(ListTasksActivity.class);
        await(() -> list(screen).getAdapter() != null);
        assertEquals(1, list(screen).getAdapter().getItemCount());
        assertEquals("Revisar T-1", text(row(list(screen), 0), R.id.desc));
        // Status 0 is shown as assigned and status 1 as accepted; the next test checks the second
        // case.
        assertEquals(screen.getString(R.string.assigned), text(row(list(screen), 0), R.id.status));
        row(list(screen), 0).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), next.getComponent().getClassName());
        // The row passes the whole TechTask as a serializable "task" extra, not just its id.
        assertEquals("j1", ((TechTask) next.getSerializableExtra("task")).getId());
    }

    @Test
    public void offlineListComesFromTheLastAnswerOrSaysThereIsNoInternet() throws Exception {
        offline();
        // With no network and no stored answer, the list shows no_internet instead of requesting.
        assertEquals(app.getString(R.string.no_internet), message(open(ListTasksActivity.class)));
        // tasks_json holds the last list answer; once it is stored, an offline open builds the
        // list from it.
        prefs.edit().putString("tasks_json", new JSONObject().put("jobs", new JSONArray().put(job("j1", "T-1", 1))).toString()).commit();
        ListTasksActivity screen = open(ListTasksActivity.class);
        assertEquals(1, list(screen).getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.acceptted), text(row(list(screen), 0), R.id.status));
    }

    @Test
    public void refusedOrUnreachableListIsEmptiedAndTheErrorShown() {
        prefs.edit().putString("license", "LIC-UNKNOWN").commit();
        ListTasksActivity screen = open(ListTasksActivity.class);
        await(() -> message(screen) != null);
        assertEquals(app.getString(R.string.WS_Service_Error), message(screen));
        // After a refusal the list is emptied: no adapter is set at all.
        assertNull(list(screen).getAdapter());
        // Stopping the server turns the refusal case into the unreachable case, which shows
        // Volley_Error.
        server.stop();
        storeLicence();
        ListTasksActivity again = open(ListTasksActivity.class);
        await(() -> app.getString(R.string.Volley_Error).equals(message(again)));
    }

    @Test
    public void detailAcceptsStartsAndClosesTheTaskWithAComment() throws Exception {
        JSONObject job = job("j1", "T-1", 0);
        timeToReport();
        TaskActivity screen = detail();
        assertEquals("T-1", text(screen.getWindow().getDecorView(), R.id.reference));
        screen.findViewById(R.id.btnAccept).performClick();
        await(() -> shown(screen, R.id.btnBegin));
        // Each button sends one state change: accept sets 1, begin sets 2 and closing sets 5; the
        // next button only appears after the server answers.
        assertEquals(1, job.getInt("status"));
        screen.findViewById(R.id.btnBegin).performClick();
        await(() -> shown(screen, R.id.btnEndDef));
        assertEquals(2, job.getInt("status"));
        screen.findViewById(R.id.btnEndDef).performClick();
        // The first OK confirms the close; the second sends it with the comment typed into the
        // dialog in between.
        ok(screen);
        ((EditText) Screens.dialog(screen).findViewById(R.id.comment)).setText("Hecho");
        ok(screen);
        await(screen::isFinishing);
        assertEquals(5, job.getInt("status"));
        assertEquals("Hecho", job.getString("comment"));
        // finishType true marks a satisfied close; the not-satisfied close below sends false with
        // a cause.
        assertTrue(job.getBoolean("finishType"));
    }

    @Test
    public void aTaskOpenedByItsIdShowsTheFetchedTask() throws Exception {
        job("j1", "T-1", 0);
        // Given only taskId, the screen fetches the task and then starts another TaskActivity
        // carrying it as "task".
        open(TaskActivity.class, new Intent(app, TaskActivity.class).putExtra("taskId", "j1"));
        // peek leaves the intent in place, so the next line can take it.
        await(() -> shadowOf(app).peekNextStartedActivity().hasExtra("task"));
        TaskActivity shown = open(TaskActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("T-1", text(shown.getWindow().getDecorView(), R.id.reference));
    }

    @Test
    public void closingNotSatisfiedSendsTheChosenReason() throws Exception {
        JSONObject job = job("j1", "T-1", 2);
        timeToReport();
        prefs.edit().putString("arrReasonsNotSatis", new JSONArray().put("Cliente ausente").put("Sin material").toString()).commit();
        TaskActivity screen = detail();
        screen.findViewById(R.id.btnEndDef).performClick();
        // The neutral button picks the not-satisfied close, which asks for a reason from
        // arrReasonsNotSatis.
        Screens.click(screen, DialogInterface.BUTTON_NEUTRAL);
        RecyclerView reasons = Screens.dialog(screen).findViewById(R.id.recycler_list_single_status);
        // The dialog's list is measured and laid out by hand so its rows exist as children; child
        // 1 is the second reason, "Sin material".
        reasons.measure(0, 0);
        reasons.layout(0, 0, 600, 600);
        reasons.getChildAt(1).performClick();
        await(screen::isFinishing);
        assertEquals(5, job.getInt("status"));
        assertEquals("Sin material", job.getString("cause"));
        assertFalse(job.getBoolean("finishType"));
    }

    @Test
    public void refusingAsksFirstAndTheSettingDenyDeclineTaskHidesIt() throws Exception {
        JSONObject job = job("j1", "T-1", 0);
        TaskActivity screen = detail();
        screen.findViewById(R.id.btnRefuse).performClick();
        // Refusing first asks for confirmation; nothing is sent until OK.
        assertEquals(app.getString(R.string.task_refuse_text), message(screen));
        ok(screen);
        await(() -> !shown(screen, R.id.btnAccept));
        // Status 6 is refused, shown as the refused state with the accept button hidden.
        assertEquals(6, job.getInt("status"));
        assertEquals(app.getString(R.string.refused), text(screen.getWindow().getDecorView(), R.id.state));
        // The record is set back to status 0 so the second detail offers accept again.
        job.put("status", 0);
        prefs.edit().putBoolean("denyDeclineTask", true).commit();
        TaskActivity again = detail();
        assertTrue(shown(again, R.id.btnAccept));
        // denyDeclineTask hides only refuse; accept stays.
        assertFalse(shown(again, R.id.btnRefuse));
    }

    @Test
    public void closingATaskThatCarriesAFormOpensTheForm() throws Exception {
        job("j1", "T-1", 2).put("formId", "f1");
        timeToReport();
        TaskActivity screen = detail();
        screen.findViewById(R.id.btnEndDef).performClick();
        // The first OK confirms the close and the second sends it; because the task has a formId,
        // finishing opens the form instead.
        ok(screen);
        ok(screen);
        // The wait lasts until the next started intent names a component.
        await(() -> shadowOf(app).peekNextStartedActivity() != null && shadowOf(app).peekNextStartedActivity().getComponent() != null);
        Intent form = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("f1", form.getStringExtra("formId"));
        assertEquals("j1", form.getStringExtra("jobId"));
        // The form gets the form id, the job id and the client id of the task's contact.
        assertEquals("c1", form.getStringExtra("clientId"));
    }

    @Test
    public void startingWaitsForReportTimeForNoOtherStartedTaskAndForThePlace() throws Exception {
        JSONObject job = job("j1", "T-1", 1);
        TaskActivity screen = detail();
        screen.findViewById(R.id.btnBegin).performClick();
        // Without report time, begin only shows a message and sends nothing.
        assertEquals(app.getString(R.string.time_to_report), message(screen));
        timeToReport();
        TaskActivity busy = detail();
        // IS_INITIATED_TASK marks another task as already started, which blocks this one.
        prefs.edit().putBoolean("IS_INITIATED_TASK", true).commit();
        busy.findViewById(R.id.btnBegin).performClick();
        assertEquals(app.getString(R.string.startedTask), message(busy));
        // startInPoi makes begin require the device to be at the task's place, judged by a fine
        // fix from the GPS provider.
        prefs.edit().putBoolean("IS_INITIATED_TASK", false).putBoolean("startInPoi", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This fix is far from the task's 40.4, -3.7, so begin is refused with
        // is_not_task_location.
        shadowOf(lm).simulateLocation(fix(41.39, 2.17, 5));
        TaskActivity far = detail();
        far.findViewById(R.id.btnBegin).performClick();
        assertEquals(app.getString(R.string.is_not_task_location), message(far));
        // Here the fix is 0.0001° off in both latitude and longitude, about 11 m north and 8.5 m
        // east, roughly 14 m in all, and begin goes through.
        shadowOf(lm).simulateLocation(fix(40.4001, -3.7001, 5));
        TaskActivity there = detail();
        there.findViewById(R.id.btnBegin).performClick();
        await(() -> shown(there, R.id.btnEndDef));
        assertEquals(2, job.getInt("status"));
    }

    @Test
    public void aStateChangeTheServerRefusesOrCannotReachLeavesTheTaskAsItWas() throws Exception {
        JSONObject job = job("j1", "T-1", 0);
        TaskActivity screen = detail();
        // Changing the stored id makes the server no longer find j1, which gives a refusal rather
        // than a network error.
        job.put("_id", "deleted-meanwhile");
        screen.findViewById(R.id.btnAccept).performClick();
        await(() -> message(screen) != null);
        assertEquals(app.getString(R.string.WS_Service_Error), message(screen));
        ok(screen);
        server.stop();
        screen.findViewById(R.id.btnAccept).performClick();
        await(() -> message(screen) != null);
        assertEquals(app.getString(R.string.Volley_Error), message(screen));
        assertTrue(shown(screen, R.id.btnAccept));
        // After both failures the accept button is still shown and the record keeps status 0.
        assertEquals(0, job.getInt("status"));
    }

    @Test
    public void notificationActionsAcceptOrRefuseTheTask() throws Exception {
        JSONObject job = job("j1", "T-1", 0);
        // A notification's accept action opens the list with the task id and accepts without
        // asking.
        open(ListTasksActivity.class, new Intent(app, ListTasksActivity.class).setAction(ListTasksActivity.ACTION_ACCEPT_TASK).putExtra("id", "j1"));
        await(() -> job.optInt("status") == 1);
        ListTasksActivity refuse = open(ListTasksActivity.class, new Intent(app, ListTasksActivity.class).setAction(ListTasksActivity.ACTION_REFUSE_TASK).putExtra("id", "j1"));
        // The refuse action, like the detail's refuse button, asks for confirmation before
        // sending.
        assertEquals(app.getString(R.string.task_refuse_text), message(refuse));
        ok(refuse);
        await(() -> job.optInt("status") == 6);
    }

    /** Picks an item of a screen's speed dial, as a tap on its button does. */
    private static void speedDial(Activity screen, int dial, int item) {
        SpeedDialView view = screen.findViewById(dial);
        // The dial is opened first so its items are shown before one is clicked.
        view.open();
        ((FabWithLabelView) view.findViewById(item)).getFab().performClick();
    }

    private static String tomorrowAt10() {
        // The date is 24 hours from now in the device's default locale, followed by two spaces and
        // the time, the format the date field takes here.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 86400000L)) + "  10:30";
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void newTaskFromTheListIsCreatedAtThePlaceChosenOnTheMap() throws Exception {
        ListTasksActivity list = open(ListTasksActivity.class);
        speedDial(list, R.id.speedDial_tasks, R.id.item_itineraries_new_tasks);
        // The speed-dial item starts NewTaskActivity; that intent opens it.
        NewTaskActivity screen = open(NewTaskActivity.class, shadowOf(app).getNextStartedActivity());
        type(screen, R.id.desc, "Cambiar contador");
        type(screen, R.id.ref, "T-9");
        type(screen, R.id.date, tomorrowAt10());
        screen.findViewById(R.id.address).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(PositionMapsActivity.class.getName(), map.getComponent().getClassName());
        // The map picker's result gives the new task's coordinates and address, as the map screen
        // would return them.
        shadowOf(screen).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("lat", 40.42).putExtra("lng", -3.71).putExtra("address", "Gran Via 1"));
        shadowOf(screen).clickMenuItem(R.id.action_accept);
        await(() -> message(screen) != null);
        assertEquals(app.getString(R.string.new_task_success), message(screen));
        // The created task is the first job record on the server, since this test seeds none.
        JSONObject job = server.records("jobs").get(0);
        assertEquals("Cambiar contador", job.getString("description"));
        assertEquals("T-9", job.getString("ref"));
        assertEquals("Gran Via 1", job.getJSONObject("location").getString("address"));
        assertEquals(-3.71, job.getJSONObject("location").getJSONObject("coordinates").getDouble("lon"), 1e-9);
        // The screen finishes only after the success message is acknowledged.
        ok(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newTaskNeedsADescriptionAFutureDateAPlaceAndTheNetwork() {
        NewTaskActivity screen = open(NewTaskActivity.class);
        shadowOf(screen).clickMenuItem(R.id.action_accept);
        // The checks run in this order: description, date, place, a date in the future, then
        // network. Each test step fills one more field and gets the next message.
        assertEquals(app.getString(R.string.task_desc_required), message(screen));
        type(screen, R.id.desc, "Cambiar contador");
        shadowOf(screen).clickMenuItem(R.id.action_accept);
        assertEquals(app.getString(R.string.task_date_required), message(screen));
        type(screen, R.id.date, "01/01/2020  10:30");
        shadowOf(screen).clickMenuItem(R.id.action_accept);
        assertEquals(app.getString(R.string.map_required), message(screen));
        screen.findViewById(R.id.address).performClick();
        // This result carries only coordinates, which is enough to pass the place check.
        shadowOf(screen).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("lat", 40.42).putExtra("lng", -3.71));
        shadowOf(screen).clickMenuItem(R.id.action_accept);
        assertEquals(app.getString(R.string.date_notvalid), message(screen));
        offline();
        shadowOf(screen).clickMenuItem(R.id.action_accept);
        assertEquals(app.getString(R.string.no_internet), message(screen));
        // None of the refused tries reached the server.
        assertTrue(server.received("newTask").isEmpty());
    }

    @Test
    public void newTaskForAClientTakesTheClientsContactAndPlace() throws Exception {
        // The client's name, phone and address sit under properties and its coordinates under geo,
        // which is where the screen reads contact and place from.
        server.add("clients", new JSONObject().put("_id", "c1").put("ref", "CL-1").put("properties", new JSONObject().put("name", "Bar Pepe")
                .put("tlf", "911222333").put("address", new JSONObject().put("address", "Plaza 2"))).put("geo", new JSONObject()
                .put("coords", new JSONObject().put("lat", 40.3).put("lon", -3.6))));
        NewTaskActivity screen = open(NewTaskActivity.class, new Intent(app, NewTaskActivity.class).putExtra("idClient", "c1"));
        // With idClient, the screen fetches the client and fills contact and address before
        // anything is typed.
        await(() -> text(screen.getWindow().getDecorView(), R.id.contact).equals("Bar Pepe"));
        assertEquals("Plaza 2", text(screen.getWindow().getDecorView(), R.id.address));
        type(screen, R.id.desc, "Revisar cafetera");
        type(screen, R.id.date, tomorrowAt10());
        shadowOf(screen).clickMenuItem(R.id.action_accept);
        await(() -> !server.received("newTask").isEmpty());
        JSONObject sent = server.received("newTask").get(0);
        assertEquals("c1", sent.getString("client"));
        assertEquals("CL-1", sent.getString("clientRef"));
        assertEquals("911222333", sent.getString("phone"));
        // The request carries the client's id, reference, phone and coordinates.
        assertEquals(40.3, sent.getDouble("latitude"), 1e-9);
    }

    @Test
    public void aTaskForAClientOpenedOfflineIsCreatedForItOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before going offline so it can be restored.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        offline();
        NewTaskActivity screen = open(NewTaskActivity.class, new Intent(app, NewTaskActivity.class).putExtra("idClient", "c1"));
        // The screen was opened offline, so it could not fetch the client; the network is back
        // before sending.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        type(screen, R.id.desc, "Revisar cafetera");
        type(screen, R.id.date, tomorrowAt10());
        shadowOf(screen).clickMenuItem(R.id.action_accept);
        await(() -> !server.received("newTask").isEmpty());
        // The request still names c1, taken from the intent rather than from a fetched client
        // record.
        assertEquals("c1", server.received("newTask").get(0).getString("client"));
    }

    @Test
    public void denyingATaskNeedsAReasonAndTheNetwork() throws Exception {
        DenyTaskActivity screen = open(DenyTaskActivity.class);
        shadowOf(screen).clickMenuItem(R.id.action_send);
        // An empty reason is refused before any request is made.
        assertEquals(app.getString(R.string.reason_mandatory), message(screen));
        type(screen, R.id.reason, "No procede");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        await(() -> !server.received("manageJob").isEmpty() && !app.getString(R.string.reason_mandatory).equals(message(screen)));
        // The screen names no job, so the server cannot tell which one to deny.
        assertFalse(server.received("manageJob").get(0).has("jobId"));
        assertEquals("No procede", server.received("manageJob").get(0).getString("cause"));
        assertEquals(app.getString(R.string.WS_Service_Error), message(screen));
        offline();
        shadowOf(screen).clickMenuItem(R.id.action_send);
        assertEquals(app.getString(R.string.no_internet), message(screen));
        // The offline try sent nothing, so the one earlier request is still the only one.
        assertEquals(1, server.received("manageJob").size());
    }

    private static RecyclerView completed(ListCompletedTasksActivity screen) {
        return screen.findViewById(R.id.listTasks);
    }

    @Test
    public void completedTasksOfAClientAreListedAndSearchedByReference() throws Exception {
        job("j1", "T-1", 5);
        job("j2", "T-2", 4);
        job("j3", "T-3", 1);
        // j4 is closed but belongs to client c2, and j3 has status 1, so only j1 and j2 are listed
        // for c1.
        job("j4", "T-4", 5).getJSONObject("contact").put("client", "c2");
        ListCompletedTasksActivity screen = open(ListCompletedTasksActivity.class, new Intent(app, ListCompletedTasksActivity.class).putExtra("idClient", "c1"));
        await(() -> completed(screen).getAdapter() != null);
        assertEquals(2, completed(screen).getAdapter().getItemCount());
        // Status 5 is shown as closed.
        assertEquals(app.getString(R.string.closed), text(row(completed(screen), 0), R.id.status));
        // A lowercase query matches "T-2", so the search ignores case.
        screen.onQueryTextChange("t-2");
        await(() -> completed(screen).getAdapter().getItemCount() == 1);
        assertEquals("T-2", text(row(completed(screen), 0), R.id.reference));
    }

    @Test
    public void aCompletedTaskWithoutFilesIsListedWithTheOthers() throws Exception {
        // An empty files_id array must not drop the task from the list.
        job("j1", "T-1", 5).put("files_id", new JSONArray());
        job("j2", "T-2", 4);
        ListCompletedTasksActivity screen = open(ListCompletedTasksActivity.class, new Intent(app, ListCompletedTasksActivity.class).putExtra("idClient", "c1"));
        await(() -> completed(screen).getAdapter() != null);
        assertEquals(2, completed(screen).getAdapter().getItemCount());
    }

    @Test
    public void completedTasksShowTheRefusalOrThatThereIsNoInternet() {
        prefs.edit().putString("license", "LIC-UNKNOWN").commit();
        ListCompletedTasksActivity screen = open(ListCompletedTasksActivity.class, new Intent(app, ListCompletedTasksActivity.class).putExtra("idClient", "c1"));
        await(() -> message(screen) != null);
        assertEquals(app.getString(R.string.WS_Service_Error), message(screen));
        assertNull(completed(screen).getAdapter());
        offline();
        // A second open, offline and without a client, shows no_internet before any request.
        assertEquals(app.getString(R.string.no_internet), message(open(ListCompletedTasksActivity.class)));
    }

    @Test
    public void taskChatShowsTheMessagesAndSendsOne() throws Exception {
        job("j1", "T-1", 1);
        // The message belongs to j1 by its jobId; the chat lists only that task's messages.
        server.add("jobMsgs", new JSONObject().put("jobId", "j1").put("text", "¿Llegas a las 10?").put("fromId", "office").put("from", "Oficina").put("ts", 1700000000));
        speedDial(detail(), R.id.speedDial_task, R.id.chat);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The speed dial passes the task id to the chat screen.
        assertEquals("j1", intent.getStringExtra("taskId"));
        TaskDetailsChatActivity chat = open(TaskDetailsChatActivity.class, intent);
        ListView messages = chat.findViewById(android.R.id.list);
        await(() -> messages.getAdapter().getCount() == 1);
        assertEquals("Revisar T-1", text(chat.getWindow().getDecorView(), R.id.text_forum));
        type(chat, R.id.message, "Sí, voy");
        chat.findViewById(R.id.send).performClick();
        await(() -> messages.getAdapter().getCount() == 2);
        // The sent message is the second jobMsgs record, after the one seeded above.
        JSONObject sent = server.records("jobMsgs").get(1);
        assertEquals("Sí, voy", sent.getString("text"));
        // A sent message comes from this device, using its id as fromId.
        assertEquals(DEVICE, sent.getString("fromId"));
    }

    @Test
    public void chatOfATaskTheServerDoesNotKnowShowsTheRefusal() {
        // The notification action opens the chat by an id that the server does not know.
        TaskDetailsChatActivity chat = open(TaskDetailsChatActivity.class, new Intent(app, TaskDetailsChatActivity.class)
                .setAction("ACTION_OPEN_TASK_CHAT").putExtra("id", "gone"));
        await(() -> message(chat) != null);
        assertEquals(app.getString(R.string.WS_Service_Error), message(chat));
    }

    @Test
    public void infoShowsTheTaskAddressAndContact() throws Exception {
        job("j1", "T-1", 1);
        // The info item's id is taken from androidx.media.R here.
        speedDial(detail(), R.id.speedDial_task, androidx.media.R.id.info);
        TaskInfoActivity info = open(TaskInfoActivity.class, shadowOf(app).getNextStartedActivity());
        View root = info.getWindow().getDecorView();
        assertEquals("Calle Mayor 1", text(root, R.id.address));
        assertEquals("600111222", text(root, R.id.contact_phone));
        // A contact without an email shows data_not_avalaible.
        assertEquals(app.getString(R.string.data_not_avalaible), text(root, R.id.contact_email));
    }

    @Test
    public void formsItemOpensTheTaskFormOrTheFormListForTheTask() throws Exception {
        job("j1", "T-1", 2);
        speedDial(detail(), R.id.speedDial_task, R.id.forms);
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(ListFormsActivity.class.getName(), list.getComponent().getClassName());
        // Without a formId, the forms item opens the form list for the task's job and client.
        assertEquals("j1", list.getStringExtra("jobId"));
        assertEquals("c1", list.getStringExtra("idClient"));
        // Once the record has a formId, a new detail opens that form directly.
        server.records("jobs").get(0).put("formId", "f1");
        speedDial(detail(), R.id.speedDial_task, R.id.forms);
        Intent form = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("f1", form.getStringExtra("formId"));
    }

    @Test
    public void mapShowsTheTaskPlaceAndUpReturnsToTheTask() throws Exception {
        job("j1", "T-1", 1);
        shadowOf(detail()).clickMenuItem(R.id.action_poi_map);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The map gets the task's coordinates and description as its marker.
        assertEquals(40.4, intent.getDoubleExtra("mark_lat", 0), 1e-9);
        assertEquals("Revisar T-1", intent.getStringExtra("mark_name"));
        TaskMapActivity map = open(TaskMapActivity.class, intent);
        // The home (up) item finishes the map screen.
        shadowOf(map).clickMenuItem(android.R.id.home);
        assertTrue(map.isFinishing());
    }

    private File media(String name) throws Exception {
        // Pending media sit under the external Pictures directory in "tasks", named after a job id
        // and a millisecond time.
        File dir = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tasks");
        dir.mkdirs();
        File f = new File(dir, name);
        // Three bytes, so an upload record's size of 3 shows the file's content was sent.
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return f;
    }

    @Test
    public void uploadSendsEachPendingPhotoAndVideoAndDeletesIt() throws Exception {
        File photo = media("j1_1700000000000.jpg"), video = media("j1_1700000001000.mp4");
        ListTasksActivity list = open(ListTasksActivity.class);
        shadowOf(list).clickMenuItem(R.id.uploads);
        TaskUploadActivity screen = open(TaskUploadActivity.class, shadowOf(app).getNextStartedActivity());
        // The counter shows the number of pending files, here the photo and the video.
        assertEquals("2", text(screen.getWindow().getDecorView(), R.id.txt_contador_archivos));
        screen.findViewById(R.id.upload).performClick();
        ok(screen);
        await(() -> server.records("files").size() == 2 && "0".equals(text(screen.getWindow().getDecorView(), R.id.txt_contador_archivos)));
        // Each file is deleted only once it has been uploaded.
        assertFalse(photo.exists() || video.exists());
        assertEquals(3, server.records("files").get(0).getInt("size"));
    }

    @Test
    public void uploadOfflineOrToAnUnreachableServerKeepsTheFiles() throws Exception {
        File photo = media("j1_1700000000000.jpg");
        TaskUploadActivity screen = open(TaskUploadActivity.class);
        // The server is stopped after the screen opens, so the failure comes from the upload
        // itself.
        server.stop();
        screen.findViewById(R.id.upload).performClick();
        ok(screen);
        await(() -> message(screen) != null);
        assertEquals(app.getString(R.string.errorUpload), message(screen));
        offline();
        screen.findViewById(R.id.upload).performClick();
        ok(screen);
        // Offline, the upload is refused at once; no wait is needed.
        assertEquals(app.getString(R.string.no_internet), message(screen));
        // Neither failure deletes the file.
        assertTrue(photo.exists());
    }

    /** A geofence event as Play services hands it to the receiver registered by TaskActivity. */
    private static Intent geofenceEvent(int transition, Location where) {
        // The geofence is serialized to bytes, the form in which the list extra carries geofences;
        // its request id is the task id j1, with a 100 m circle at the task's place.
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) new Geofence.Builder().setRequestId("j1")
                .setCircularRegion(40.4, -3.7, 100).setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build()));
        // The extras use the keys under which a geofence event carries its transition, the
        // triggered geofences and the triggering location.
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", where);
    }

    /** Hands an event to the receiver and runs the service it starts; the reports queued for the tracking socket. */
    private List<String> deliver(Intent event) {
        // The receiver only starts TaskGeoFenceIntenService; the service does the work, so it is
        // run here directly with the same intent.
        new TaskGeofenceBroadcastReceiver().onReceive(app, event);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TaskGeoFenceIntenService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(TaskGeoFenceIntenService.class, started).create().get().onHandleIntent(started);
        List<String> out = new ArrayList<>();
        // With no database handle, the result is an empty list rather than an error.
        for (Report r : Constants.mAPLDatabase == null ? new ArrayList<Report>() : Constants.mAPLDatabase.getReports()) out.add(r.getReport());
        return out;
    }

    @Test
    public void geofenceEnterAndExitReportTheTaskPlaceReachedAndLeft() {
        // The handle is cleared first, as TrackingTest's setup does, so no handle left by an
        // earlier test is read.
        Constants.mAPLDatabase = null;
        List<String> reports = deliver(geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER, fix(40.4001, -3.7001, 5)));
        assertEquals(1, reports.size());
        // On entry the frame is "+ANDROID,", the device, then "T|" with seconds, the triggering
        // location and 1, ending in '$'.
        assertTrue(reports.get(0), reports.get(0).matches("\\+ANDROID," + DEVICE + ",T\\|\\d+\\|40\\.400100;-3\\.700100\\|1\\$"));
        // The second event's frame is queued after the first, which is why index 1 is checked.
        reports = deliver(geofenceEvent(Geofence.GEOFENCE_TRANSITION_EXIT, fix(40.41, -3.7, 5)));
        // On exit the frame carries the triggering location and ends with 0.
        assertTrue(reports.get(1), reports.get(1).endsWith("|40.410000;-3.700000|0$"));
    }

    @Test
    public void geofenceErrorReportsNothingAndAsksForTheFencesAgainWhenUnavailable() {
        Constants.mAPLDatabase = null;
        boolean[] askedAgain = {false};
        // A local receiver on TASK_GEOFENCE records whether the service asked to register the task
        // geofences again.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                askedAgain[0] = intent.getBooleanExtra("register_task_geofence", false);
            }
        }, new IntentFilter("TASK_GEOFENCE"));
        // An error intent carries no transition, so no frame is queued.
        assertTrue(deliver(new Intent().putExtra("gms_error_code", GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE)).isEmpty());
        // Idling lets the local broadcast reach the receiver before the check.
        idle();
        assertTrue(askedAgain[0]);
    }
}
