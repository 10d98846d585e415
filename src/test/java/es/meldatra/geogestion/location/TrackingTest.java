package es.meldatra.geogestion.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.entity.Movement;
import es.meldatra.geogestion.entity.Report;
import es.meldatra.geogestion.server.ServerStandIn;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Background tracking: LocationJobIntentService (as the host creates it for the work that
 * NavigationActivity, the receivers and JobExecution enqueue) and LocationUpdateService report to
 * the stand-in's tracking socket, started and stopped by the workday, the schedule and the
 * server's commands.
 */
public class TrackingTest extends AppTest {
    /**
     * The socket server for the current test; the offline test replaces it with a new one on the
     * same port to simulate the server coming back.
     */
    private ServerStandIn tracker;

    @Before
    public void socketInRange() throws Exception {
        // The search starts at a random port from 9000 to 9899, and trackerOn probes upward from
        // there, so the chosen port stays within the range the app accepts.
        tracker = trackerOn(9000 + (int) (Math.random() * 900));
        prefs.edit().putString(SocketManager.KEY_HOST, "127.0.0.1").putInt(Constants.CFG_PORT, tracker.socketPort()).commit();
        // Static state outlives a test in the same JVM, so each field the services read is reset:
        // the database handle, the send and report flags, the start-of-day flag, the accelerometer
        // and mock flags, a new Movement and no saved last position.
        Constants.mAPLDatabase = null;
        Utils.lastSent = 0;
        Utils.isTimeToReport = false;
        LocationUpdateService.isStartDay = false;
        LocationJobIntentService.isAccelerometer = false;
        // iAccel and lastValidPosition are written through ReflectionHelpers by field name, so
        // renaming either field breaks setup at run time, not at compile time.
        ReflectionHelpers.setStaticField(LocationJobIntentService.class, "iAccel", new Movement());
        LocationJobIntentService.mockEnabled = false;
        ReflectionHelpers.setStaticField(LocationUpdateService.class, "lastValidPosition", null);
    }

    @After
    public void closeSocket() {
        // A channel exists only if some work opened the socket; tests that never connect leave it
        // null.
        if (SocketManager.socketChannel != null) SocketManager.disconnect(SocketManager.socketChannel);
        tracker.stop();
        // The handle is closed before it is nulled; the next test's setup only nulls it and cannot
        // close a handle it no longer sees.
        if (Constants.mAPLDatabase != null) Constants.mAPLDatabase.close();
        Constants.mAPLDatabase = null;
        Constants.currentLocationJob = null;
        Utils.isTimeToReport = false;
        LocationUpdateService.isStartDay = false;
    }

    /** The stand-in on the first free port from the given one (the app takes commPort within 9000–10000). */
    private static ServerStandIn trackerOn(int port) throws IOException {
        // Each IOException from ServerStandIn.start is taken to mean the port is in use, and the
        // next port is tried. For example, if 9897 is taken and 9898 is free, the method returns a
        // server on 9898.
        for (; ; port++) {
            try {
                return ServerStandIn.start(0, 0, 0, 0, port);
            } catch (IOException taken) {
                // The check follows the attempt, so port 10000 is still tried; the failure from
                // that last attempt is the one rethrown.
                if (port >= 10000) throw taken;
            }
        }
    }

    @Test
    public void aFixFromTheLocationCallbackReachesTheTrackingSocketOnce() throws Exception {
        workday(true);
        startTracking();
        // The start command is what makes the service request updates and set mLocationCallback,
        // which deliver reads; building the service without it leaves nothing to call.
        LocationUpdateService updates = Robolectric.buildService(LocationUpdateService.class,
                new Intent("ACTION_START_FOREGROUND_SERVICE")).create().startCommand(0, 1).get();
        deliver(updates, fix(40.4168, -3.7038, 10));
        // ",P|" marks a position frame; awaitReport returns the first such frame in arrival order.
        String report = awaitReport(",P|");
        // Coordinates go out with six decimals, latitude and longitude joined by ';', so 40.4168
        // is sent as 40.416800.
        assertTrue(report, report.contains("|40.416800;-3.703800|"));
        assertTrue("battery 80, flags: no panic, still, GPS on, location on: " + report, report.contains("|80|0011|"));
        // The queue empties only once the frame has been sent and removed from the database, so
        // this also proves the queued copy was cleared after sending.
        await(() -> Constants.mAPLDatabase.getReports().isEmpty());
        // If any frame arrived twice, the set of received frames would be smaller than the list,
        // so equal sizes mean no duplicates.
        assertEquals("each report once", new HashSet<>(tracker.reports()).size(), tracker.reports().size());
    }

    @Test
    public void coarseAndMockFixesAreNotReportedAndTheMockIsFlagged() throws Exception {
        workday(true);
        startTracking();
        LocationUpdateService updates = Robolectric.buildService(LocationUpdateService.class,
                new Intent("ACTION_START_FOREGROUND_SERVICE")).create().startCommand(0, 1).get();
        // A 500 m accuracy is the coarse case; the 10 m mock below differs only in its mock flag,
        // so each filter is tested alone.
        deliver(updates, fix(40.4168, -3.7038, 500));
        Location mock = fix(40.4168, -3.7038, 10);
        mock.setMock(true);
        deliver(updates, mock);
        // The mock is flagged by the watchdog pass, not by the callback, so the test waits for
        // "mockLocation;1" only after running that work.
        work(new Intent(LocationJobIntentService.GPSWATCHDOG));
        awaitReport("mockLocation;1");
        // queuedOrSent also covers frames still in the database, so a rejected fix cannot hide in
        // the queue.
        assertFalse(queuedOrSent().stream().anyMatch(r -> r.contains(",P|")));
    }

    @Test
    public void theWatchdogResendsTheLastPositionOnlyWhileTheWorkdayRuns() throws Exception {
        // The saved position is what the watchdog resends, since no fix is ever delivered in this
        // test.
        Utils.saveLastValidPosition(fix(41.3874, 2.1686, 12));
        workday(false);
        startTracking();
        // With the workday off, no position is queued or sent even though tracking started and a
        // position is saved.
        assertEquals(0, positions());
        workday(true);
        work(new Intent(LocationJobIntentService.GPSWATCHDOG));
        assertTrue(awaitReport(",P|").contains("|41.387400;2.168600|"));
        prefs.edit().putBoolean(Constants.KEY_PAUSE, true).commit();
        // lastSent is zeroed as in setup, so the second watchdog pass starts from the same send
        // state as the first and the pause is the only change.
        Utils.lastSent = 0;
        work(new Intent(LocationJobIntentService.GPSWATCHDOG));
        assertEquals("paused: no more positions", 1, positions());
    }

    @Test
    public void afterABootTheFirstPositionCarriesTheBootTime() throws Exception {
        Utils.saveLastValidPosition(fix(41.3874, 2.1686, 12));
        workday(true);
        // Boot time in seconds, the same unit as the frame's timestamp field.
        long boot = System.currentTimeMillis() / 1000;
        // The first work carries isReboot, as the boot path would enqueue it; the second pass
        // below does not.
        startTracking(true, new Intent(LocationJobIntentService.GPSWATCHDOG).putExtra("isReboot", true));
        Utils.lastSent = 0;
        work(new Intent(LocationJobIntentService.GPSWATCHDOG));
        // The boot pass and the normal pass each produce one distinct position, so two means both
        // were handled.
        await(() -> positions() == 2);
        String report = queuedOrSent().stream().filter(r -> r.contains(",P|")).reduce((a, b) -> b).get();
        // In the '|'-split frame, field 1 is the timestamp and field 10 the reboot time; the last
        // position frame must carry a timestamp no earlier than the boot and equal to the reboot
        // time.
        long ts = Long.parseLong(report.split("[|]")[1]), reboot = Long.parseLong(report.split("[|]")[10]);
        assertTrue(report, ts >= boot && ts == reboot);
        // After use the stored reboot time is reset to 0; the default of -1 would show the key had
        // never been written.
        assertEquals(0, prefs.getLong("ts_reboot", -1));
    }

    @Test
    public void withLocationOffTheWatchdogReportsItAndSendsNoPosition() throws Exception {
        Utils.saveLastValidPosition(fix(41.3874, 2.1686, 12));
        workday(true);
        // GPS is off for this run, and the network provider is always off in startTracking, so
        // location is off entirely.
        startTracking(false, new Intent(LocationJobIntentService.GPSWATCHDOG));
        awaitReport("gpsState;1");
        assertFalse(queuedOrSent().stream().anyMatch(r -> r.contains(",P|")));
        // Besides sending no position, the pass clears the saved last position, so a later pass
        // cannot resend it.
        assertNull("the stale position is dropped", Utils.getLastValidPosition());
    }

    @Test
    public void reportsQueuedWhileOfflineGoOutOnThePassAfterTheServerIsBack() throws Exception {
        // The port is remembered so the new server can bind the same one, which the app's stored
        // CFG_PORT still names.
        int port = tracker.socketPort();
        tracker.stop();
        workday(true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the reports must go to the database instead of being sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startTracking();
        // Waiting until the connection attempt has ended makes the following check describe the
        // settled offline state.
        await(() -> !SocketManager.isConnecting());
        // Both must hold: no connection, and at least one report queued.
        assertFalse(SocketManager.isConnected() || Constants.mAPLDatabase.getReports().isEmpty());
        tracker = trackerOn(port);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // This watchdog pass is the first one after the server and network are back; it must both
        // report the data state and flush the queue.
        work(new Intent(LocationJobIntentService.GPSWATCHDOG));
        awaitReport("dataState;0");
        await(() -> Constants.mAPLDatabase.getReports().isEmpty());
    }

    @Test
    public void aConfigurationCommandSetsTheSettingsInRangeAndIsAnswered() throws Exception {
        startTracking();
        // The command can only be pushed once the server holds the app's connection.
        await(() -> tracker.isConnected());
        // The command lists key;value pairs separated by '|'. The assertions below show key 2
        // stored in CFG_SEND as 30 × 1000 = 30000, and key 9 stored in CFG_ACCURACY.
        tracker.sendCommand("+CFG|2;30|9;5");
        // ",C|O|" is the answer frame to the command, and it echoes the values actually stored.
        String answer = awaitReport(",C|O|");
        assertEquals(30000, Utils.getIntegerCfg(Constants.CFG_SEND));
        assertEquals("5 is below loc_accuracy's minimum", 40, Utils.getIntegerCfg(Constants.CFG_ACCURACY));
        assertTrue("the frame gives the values in use: " + answer, answer.contains("|2;30000|") && answer.contains("|9;40|"));
    }

    @Test
    public void aNewVersionReportsTheAppInfoAndRefreshesThePlanAndThePushId() throws Exception {
        // The licence record's config is what the app downloads. The assertion below shows
        // modeSendIdle 120 stored in CFG_SENDIDLE as 120000.
        server.records("licenses").get(0).put("config", new JSONObject().put("crm", true).put("modeSendIdle", 120));
        prefs.edit().putString("registration_id", "push-1").commit();
        startTracking();
        // ",I|" is the app-info frame that a new version sends on the first pass.
        awaitReport(",I|");
        // PUSH_PENDING defaults to true here, so a missing key also counts as still pending.
        await(() -> prefs.getBoolean("crm", false) && !prefs.getBoolean(Constants.PUSH_PENDING, true));
        assertEquals(120000, Utils.getIntegerCfg(Constants.CFG_SENDIDLE));
        assertEquals("push-1", server.received("updatePushid").get(0).getString("pushid"));
    }

    @Test
    public void theScheduledStartStartsLocationForTheFirstFixAndReportsTheWorkdayStart() throws Exception {
        // Before 00:10 the schedule starts two minutes ahead, otherwise two minutes back, so hhmm
        // never gets a negative minute. For example, at 08:15 (minute 495) the day runs from 08:13
        // to 08:14.
        int shift = minuteOfDay() < 10 ? 2 : -2;
        // Not flexible, so the schedule decides the workday, and only today's key is set.
        schedule(false, new JSONObject().put(today(), new JSONObject().put("from", hhmm(shift)).put("to", hhmm(shift + 1))));
        startTracking();
        // Before the start alarm fires, it is not yet time to report, even though the scheduled
        // window has begun.
        assertFalse(Utils.isTimeToReport);
        fire(alarm("StartWD", false));
        // The alarm's handling starts LocationUpdateService to get a first fix; that start intent
        // is reused below to build the service.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LocationUpdateService.class.getName(), start.getComponent().getClassName());
        assertTrue(alarm("StopGPS", false) != null && start.getBooleanExtra("isStartDay", false));
        // ",R|" is the workday frame, here ending in "|1|0" for the start.
        assertTrue(awaitReport(",R|").endsWith("|1|0"));
        LocationUpdateService updates = Robolectric.buildService(LocationUpdateService.class, start).create().startCommand(0, 1).get();
        deliver(updates, fix(40.4168, -3.7038, 10));
        awaitReport(",P|");
        // The isStartDay service stops itself once that first fix is reported.
        assertTrue("stops after the first fix", shadowOf(updates).isStoppedBySelf());
    }

    @Test
    public void theScheduledAutomaticStopEndsAForgottenFlexibleWorkday() throws Exception {
        workday(true);
        // A zero stop margin, with the day ending now, lets the automatic StopWD alarm be
        // scheduled for a flexible worker.
        schedule(true, new JSONObject().put("workDayStopMargin", 0)
                .put(today(), new JSONObject().put("from", "00:01").put("to", hhmm(0))));
        startTracking();
        ShadowAlarmManager.ScheduledAlarm stop = alarm("StopWD", true);
        fire(stop);
        // The alarm's own stopWDMillis extra is the time the closing frame must carry.
        long at = shadowOf(stop.operation).getSavedIntent().getLongExtra("stopWDMillis", 0);
        assertTrue(awaitReport(",R|").contains("|" + at + "|0|"));
        assertTrue(prefs.getBoolean("StopAutomatic", false));
        // Both flags default to true here, so a key that was never cleared also fails.
        assertFalse(prefs.getBoolean("report", true) || prefs.getBoolean("reportState", true));
    }

    @Test
    public void droppingTheStopMarginCancelsTheAutomaticStop() throws Exception {
        JSONObject week = new JSONObject().put(today(), new JSONObject().put("from", "00:01").put("to", hhmm(0)));
        // Parsing week's text makes a separate copy, so adding the margin here does not change
        // week, which is stored again below without it.
        schedule(true, new JSONObject(week.toString()).put("workDayStopMargin", 0));
        startTracking();
        assertNotNull(alarm("StopWD", true));
        schedule(true, week);
        // The watchdog pass re-reads the schedule and drops the automatic stop alarm now that no
        // margin is set.
        work(new Intent(LocationJobIntentService.GPSWATCHDOG));
        assertNull(alarm("StopWD", true));
    }

    @Test
    public void anAutomaticStopThatStartsTheProcessWhilePausedClosesTheDay() {
        storeLicence();
        prefs.edit().putBoolean(Constants.KEY_FLEXIBLE, true).putBoolean(Constants.KEY_PAUSE, true).commit();
        long at = System.currentTimeMillis() / 1000;
        // The receiver is called directly, with no earlier work to start the process, while a
        // flexible day is paused.
        new LocationJobIntentService.AlarmReceiver().onReceive(app, new Intent("StopWD").putExtra("stopWDMillis", at).putExtra("StopAutomatic", true));
        // Setup nulled the database handle, so this read works only because handling the alarm
        // opened the database and queued the closing frame.
        assertTrue(queuedOrSent().stream().anyMatch(r -> r.contains("|" + at + "|0|")));
        assertTrue(prefs.getBoolean("StopAutomatic", false));
    }

    @Test
    public void movementIsEvaluatedTwoSecondsLaterAndAgainUntilItSettles() {
        workday(true);
        startTracking();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ServiceController<LocationJobIntentService> service = Robolectric.buildService(LocationJobIntentService.class).create();
        // An accelerometer event with large values on all three axes counts as movement.
        service.get().onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{20, 20, 20}).build());
        // The event schedules a one-shot movement evaluation that waits MOVE_EVAL_TIME before
        // running.
        JobInfo evaluation = jobs.getPendingJob(Constants.JOB_MOVE);
        assertFalse(evaluation.isPeriodic());
        assertEquals(Constants.MOVE_EVAL_TIME, evaluation.getMinLatencyMillis());
        // The job is cancelled so the check below sees only a job that the evaluation work
        // schedules again itself.
        jobs.cancel(Constants.JOB_MOVE);
        work(new Intent(LocationJobIntentService.EVALACCELMOVEMENT));
        assertEquals(Constants.MOVE_EVAL_TIME, jobs.getPendingJob(Constants.JOB_MOVE).getMinLatencyMillis());
    }

    // ----- helpers -----

    /** A flexible worker whose workday runs (the clock-in screen stored "report") or not. */
    private void workday(boolean running) {
        // KEY_MANUAL_REPORT is the flag set by clocking in; with KEY_FLEXIBLE it puts the worker
        // on a flexible day.
        prefs.edit().putBoolean(Constants.KEY_FLEXIBLE, true).putBoolean(Constants.KEY_MANUAL_REPORT, running).commit();
    }

    private void schedule(boolean flexible, JSONObject week) {
        // The week JSON is stored as text under WEEK; its keys come from today(), and
        // workDayStopMargin can sit beside them.
        prefs.edit().putBoolean(Constants.KEY_FLEXIBLE, flexible).putString(Constants.WEEK, week.toString()).commit();
    }

    /** The watchdog work NavigationActivity enqueues at the program's start. */
    private void startTracking() {
        startTracking(true, new Intent(LocationJobIntentService.GPSWATCHDOG));
    }

    /** The device as the host gives it (battery, permissions, GPS), then the first work. */
    private void startTracking(boolean gps, Intent first) {
        // This runs before every start, so each test that starts tracking has a stored licence,
        // location permissions, battery and GPS state.
        storeLicence();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The sticky battery broadcast is where the 80 in position frames comes from.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        // The network provider is always off, so the gps argument alone decides whether location
        // is on.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        work(first);
    }

    /** One enqueued work, as the host runs it: a service instance that handles it and ends. */
    private void work(Intent work) {
        // The work runs directly on the test thread through onHandleWork, not through the job
        // queue. Each run uses a fresh instance, so only static fields carry state from one run to
        // the next.
        ServiceController<LocationJobIntentService> job = Robolectric.buildService(LocationJobIntentService.class).create();
        job.get().onHandleWork(work);
        job.destroy();
        // Idling runs what the work posted to the main looper before the test checks results.
        idle();
    }

    /** What Play services' fused provider hands the service's location callback. */
    private static void deliver(LocationUpdateService updates, Location fix) {
        // The private field is read by name and holds a callback only after startCommand has run
        // on that service.
        LocationCallback callback = ReflectionHelpers.getField(updates, "mLocationCallback");
        callback.onLocationResult(LocationResult.create(List.of(fix)));
    }

    private String awaitReport(String part) {
        // The wait ends when any frame contains the text; the frame returned is the earliest one
        // that matches.
        await(() -> tracker.reports().stream().anyMatch(r -> r.contains(part)));
        return tracker.reports().stream().filter(r -> r.contains(part)).findFirst().get();
    }

    private List<String> queuedOrSent() {
        List<String> all = new ArrayList<>(tracker.reports());
        // Queued frames lose their '$' before they join the received ones. positions() then counts
        // distinct frames, so a frame both queued and received counts once, as long as the two
        // texts match.
        for (Report r : Constants.mAPLDatabase.getReports()) all.add(r.getReport().replace("$", ""));
        return all;
    }

    private int positions() {
        // The count is of distinct position frames in both places, not of sends.
        return (int) queuedOrSent().stream().filter(r -> r.contains(",P|")).distinct().count();
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action, boolean automatic) {
        // Scans every scheduled alarm and returns the first whose intent has the action and whose
        // StopAutomatic extra, read as false when absent, equals the argument; returns null if
        // none match.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            if (action.equals(intent.getAction()) && intent.getBooleanExtra("StopAutomatic", false) == automatic) return a;
        }
        return null;
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Idling lets the receiver and any work it starts finish before the test continues.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        idle();
    }

    private static int minuteOfDay() {
        Calendar c = Calendar.getInstance();
        // Minutes since midnight on the device clock; for example, 14:05 gives 14 × 60 + 5 = 845.
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** The time of day the given minutes from now, "HH:mm". */
    private static String hhmm(int minutes) {
        // The sum is not wrapped at either end of the day, so callers keep it within 0 to 1439.
        // For example, at 14:05 (845) with 3 minutes added, 848 is formatted as "14:08".
        int m = minuteOfDay() + minutes;
        return String.format(Locale.US, "%02d:%02d", m / 60, m % 60);
    }

    /** Today's key in "weekCalendar": "1" Monday to "7" Sunday. */
    private static String today() {
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 and Monday as 2, so Sunday becomes "7" and every other day
        // is one less, giving Monday "1".
        return String.valueOf(dow == Calendar.SUNDAY ? 7 : dow - 1);
    }
}
