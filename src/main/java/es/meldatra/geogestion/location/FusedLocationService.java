/*
 * Runs as a long-lived Android background service that tracks the device during configured
 * reporting hours and queues position, working-day, pause and configuration reports in the local
 * database for the socket writer. onCreate sets everything up only when a "license" preference
 * exists and the platform is below Android O. In that case it registers alarm, battery,
 * connectivity and provider receivers, schedules a periodic watchdog and calendar alarms, and
 * picks one of two motion detectors: activity recognition (evalMovement plus an exit geofence) or
 * the accelerometer (onSensorChanged plus EvalAccelMovement). Both detectors start and stop fused
 * location updates, whose fixes pass through onNewLocation and getLastPosition before sendLocation
 * queues them. Much of the state is static and shared through Utils, Constants and shared
 * preferences. GPSWathdog re-checks the calendar and resends stale positions, and sendFiles
 * uploads queued form files and photos over HTTP.
 */
package es.meldatra.geogestion.location;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.hypertrack.hyperlog.HyperLog;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.CurrentLocation;
import es.meldatra.geogestion.entity.Movement;
import es.meldatra.geogestion.entity.Report;
import es.meldatra.geogestion.entity.TechTask;
import es.meldatra.geogestion.receiver.ServiceRestartReceiver;
import es.meldatra.geogestion.tasks.TaskGeoFenceIntenService;
import es.meldatra.geogestion.utils.APLDatabase;
import es.meldatra.geogestion.utils.ConnectivityReceiver;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.JobExecution;
import es.meldatra.geogestion.utils.LocManager;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;
import es.meldatra.geogestion.yo.MarcajeActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class FusedLocationService extends Service implements ResultCallback<Status>, SensorEventListener, ConnectivityReceiver.ConnectivityReceiverListener {
    // Action broadcast when the location providers change
    private static final String BROADCAST_ACTION_GPS = "android.location.PROVIDERS_CHANGED";
    private static final String PACKAGE_NAME = "es.meldatra.geogestion.location";

    public final static long UPDATE_INTERVAL_IN_MILLISECONDS = 5000L;
    public final static long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000L;

    /**
     * 15 s interval pair used by the LOC_DEFAULT and LOC_NETWORK requests built in
     * createLocationRequest.
     */
    public final static long LOW_UPDATE_INTERVAL_IN_MILLISECONDS = 15000L;
    public final static long LOW_FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 15000L;

    protected static final String TAG = "FUSED";

    // location status flag
    public static boolean gpsEnabled = true;
    public static Context context;
    /**
     * Most recent accepted fix, shared statically. InitSPVariables restores it from preferences,
     * checkLastLocation clears it when both providers are off, and onNewLocation and
     * getLastPosition replace it. While it is null, the next fix in onNewLocation becomes the
     * baseline before any accuracy or speed check.
     */
    public static Location lastValidPosition;
    /**
     * Set to true by stopLocation and to false only by the non-balanced branch of startLocation.
     * checkCalendar and stopWD read it so they do not stop updates twice.
     */
    public static boolean isStopLocation;
    /**
     * True only after requestActivityUpdates succeeds, and reset by a successful
     * removeActivityUpdates. Both flags are set inside async task listeners, so they lag the
     * request.
     */
    public static boolean isDetectingActivities = false;
    /**
     * Set by startAccelerometer and cleared by stopAccelerometer. checkCalendar checks this flag
     * and isDetectingActivities so that it never starts a second detector.
     */
    public static boolean isAccelerometer = false;
    /**
     * Movement state exposed to other classes; EvalAccelMovement updates its status and
     * RealMovement flag on confirmed starts and stops, and its ts becomes the fix time sent on a
     * stop.
     */
    public static Movement deviceMove = new Movement();
    /**
     * Broadcast intent for the MoveEval alarm, used by scheduleAccelJob below Lollipop; it is
     * assigned only where activity reporting is off, in onCreate and checkActivity.
     */
    private static Intent iMove;
    private static locMode currentMode = locMode.LOC_DEFAULT;
    /**
     * Movement decision shared by both detectors. When false, onNewLocation logs fixes as stopped,
     * and checkAndSendData uses it to choose between the 54 s heartbeat and the modeSendIdle
     * heartbeat.
     */
    public static boolean isMoving;
    /**
     * Raw battery level from the last ACTION_BATTERY_CHANGED broadcast; the stored batt_level
     * preference changes only under the hysteresis in mBatInfoReceiver.
     */
    public static int battery;
    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Provides access to the Geofencing API.
     */
    private GeofencingClient mGeofencingClient;
    /**
     * Stores the PendingIntent used to request geofence monitoring.
     */
    private PendingIntent mGeofencePendingIntent;
    /**
     * Stores the PendingIntent used to request task geofence monitoring.
     */
    private PendingIntent mTaskGeofencePendingIntent;
    //GPS
    private static LocManager mLocationManager;
    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest mLocationRequest;
    /**
     * Callback for Location events.
     */
    private LocationCallback mLocationCallback;
    /**
     * Represents a geographical location.
     */
    private Location mLocation;
    public boolean isStartLocation = false;
    /**
     * True while a StartGPS run is active. onNewLocation then stamps fixes with the current time,
     * skips the modeSend throttle, and stops updates once the first fix is handled.
     */
    public boolean isStartDay = false;
    protected Thread tListener;
    /**
     * Binder endpoint returned by onBind; it is only created in the licensed branch of onCreate.
     */
    Messenger mMessenger;
    SharedPreferences prefs;
    public static boolean mockEnabled;
    public static boolean isMockLocation;
    protected StopBroadcastReceiver stopBroadcastReceiver;
    protected ActivityDetectionBroadcastReceiver mBroadcastReceiver;
    protected TaskBroadcastReceiver taskBroadcastReceiver;
    protected ConnectivityReceiver connectivityReceiver;
    private ActivityRecognitionClient mActivityRecognitionClient;
    private SharedPreferences mSharedPreferences;
    /**
     * Seconds of the last TILTING report at confidence 100, and of the last counted activity.
     * evalMovement skips a batch when both fall in the same second.
     */
    private long tsTilting = 0;
    private long tsOthers = 0;
    private static boolean needUpdate;
    private SensorManager mSensorManager;
    /**
     * Accelerometer filter and motion state: gravity and linear acceleration per axis, the moving
     * flag, last motion time and the confirmed RealMovement state.
     */
    private static Movement iAccel = new Movement();
    private static AlarmManager mAlarmManager;
    private static PendingIntent pendingMove;
    /**
     * Set by schedulePeriodicJob even when scheduling fails, so onDestroy always tries to cancel
     * the periodic job or alarm.
     */
    public static boolean isScheduleJob = false;
    private static PendingIntent pendingPeriodic;
    private static Intent iPeriodic;
    private AlertDialog alert;

    @Override
    public void onCreate() {
        super.onCreate();
        HyperLog.i(TAG, "onCreate.inicio: isDetectingActivities:" + isDetectingActivities);
        //Setting static param
        Constants.currentLocationService = this;
        // Publishes this instance and the application context statically, so Utils and the static
        // methods below can reach preferences and the service.
        Constants.appContext = this.getApplicationContext();
        // The variable that contains all application-level default shared preferences values
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Seeds missing integer config keys before any Utils.getIntegerCfg call below reads them,
        // and reloads the stored baseline position.
        InitSPVariables(prefs);
        Utils.isTimeToReport = Utils.evaluateCalendar();
        // All setup runs only when a license is stored and the platform is below Android O.
        // Otherwise the else branch stops the service, and every client, manager and receiver
        // field set here stays null.
        if (prefs.getString("license", null) != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (Constants.sp == null) {
                Constants.sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            }
            HyperLog.setLogLevel(Log.VERBOSE);
            // The database is the outgoing report queue; sendLocation, sendReportState, stopMix
            // and sendConfiguration add rows to it and then wake the socket writer.
            Constants.mAPLDatabase = new APLDatabase(this); //Open database
            mMessenger = new Messenger(new IncomingHandler());
            mLocationManager = new LocManager();
            // The socket endpoint is set, with the port taken from the commPort config, before the
            // command listener thread is started on the lines below.
            SocketManager.host = "socket-server.example";
            SocketManager.port = Integer.toString(Utils.getIntegerCfg("commPort"));
            tListener = new Thread(new CmdListener());
            tListener.setDaemon(true);
            tListener.start();

            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            //initGeofence
            mGeofencingClient = LocationServices.getGeofencingClient(this);
            //Create a new ActivityRecognitionClient
            mActivityRecognitionClient = new ActivityRecognitionClient(this);
            //Callback
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // Each callback batch forwards only its most recent location, so earlier fixes
                    // in a batch never reach onNewLocation.
                    onNewLocation(locationResult.getLastLocation());
                }

                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    super.onLocationAvailability(locationAvailability);
                    HyperLog.i(TAG, "locationAvailability:" + locationAvailability.isLocationAvailable());
                }
            };
            needUpdate = true;

            // Must be assigned before schedulePeriodicJob, scheduleWD and scheduleResetCalendar
            // below, which all schedule through it.
            mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            //BatteryLevel
            this.registerReceiver(this.mBatInfoReceiver, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
            // The ACTION_BATTERY_CHANGED receiver registered just above is sticky, so
            // mBatInfoReceiver receives the current level right away. The periodic watchdog is
            // then scheduled.
            schedulePeriodicJob();

            // The PeriodicReport receiver serves the repeating alarm that schedulePeriodicJob sets
            // below Lollipop; mAlarmReceiver dispatches it to GPSWathdog.
            registerAlarmReceiver("PeriodicReport");

            // Builds the week's start, stop and message alarms from the weekCalendar preference.
            // StartWD and StopWD receivers are needed only in flexible mode, where scheduleWD sets
            // those alarms instead of StartGPS.
            scheduleWD();
            if (Utils.getBooleanPrefs("flexible", false)) {
                registerAlarmReceiver("StartWD");
                registerAlarmReceiver("StopWD");
            }

            registerAlarmReceiver("StartGPS");
            registerAlarmReceiver("StopGPS");
            registerAlarmReceiver("MessWD");
            // Outside flexible mode, a daily alarm at 00:01 resets the calendar; the receiver
            // checks a five-minute window before acting.
            if(!Utils.getBooleanPrefs("flexible",false)){
                scheduleResetCalendar();
                registerAlarmReceiver("ResetCalendar");
            }
            //ConnectivityReceiver
            registerConnectivityReceiver();
            //LocationReceiver
            registerReceiver(gpsLocationReceiver, new IntentFilter(
                    BROADCAST_ACTION_GPS));

            // During reporting hours the current connectivity and GPS provider states are sent at
            // once, instead of waiting for the next change broadcast.
            if (Utils.isTimeToReport) {
                Utils.checkConnection(this);
                checkGPS(this);
            }
            if (Utils.isReportActivity()) {
                // Activity-recognition mode needs two local receivers: one for detected-activity
                // batches and one for stop-geofence events or re-registration requests.
                mBroadcastReceiver = new ActivityDetectionBroadcastReceiver();
                LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                        new IntentFilter("com.google.android.gms.location.activityrecognition.BROADCAST_ACTION"));
                //Stopped Receiver for rego stopGeoFence
                stopBroadcastReceiver = new StopBroadcastReceiver();
                LocalBroadcastManager.getInstance(this).registerReceiver(stopBroadcastReceiver,
                        new IntentFilter("stop_fence_key"));
            } else {
                // In accelerometer mode, MoveEval alarms drive EvalAccelMovement and iMove is the
                // intent they fire; on Lollipop and later the evaluation is scheduled as a job
                // instead.
                registerAlarmReceiver("MoveEval");
                iMove = new Intent("MoveEval");
            }

            //Task GeoFence
            taskBroadcastReceiver = new TaskBroadcastReceiver();
            // Task geofence re-registration requests arrive as local TASK_GEOFENCE broadcasts,
            // whatever the motion mode.
            LocalBroadcastManager.getInstance(this).registerReceiver(taskBroadcastReceiver,
                    new IntentFilter("TASK_GEOFENCE"));

            // Restores acknowledgement counters kept across restarts; the defaults are 0.
            Utils.lastAcked = Constants.sp.getLong("lastAcked", 0);
            Utils.newerAck = Constants.sp.getInt("newerAck", 0);
            try {
                // APP_VERSION is compared in onStartCommand to detect a version change. If the
                // lookup fails, the previous value stays.
                Constants.APP_VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
            }
            // Runs the watchdog once at start, so calendar state, detectors and heartbeats do not
            // wait for the first periodic tick.
            checkLastLocation();
            GPSWathdog();
        } else {
            HyperLog.i(TAG, "stop: onCreate");
            stopSelf();
        }
    }

    /**
     * Re-adds the task geofence from the TechTask JSON that addTaskGeoFence saved, when a
     * TASK_GEOFENCE broadcast carries register_task_geofence=true. Other broadcasts only log.
     */
    public class TaskBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            HyperLog.i("", "TaskBroadcastReceiver");
            if (intent != null) {
                boolean reRegister = intent.getBooleanExtra("register_task_geofence", false);
                if (reRegister) {
                    HyperLog.i("", "RE_REGISTER_TASK_GEOFENCE");
                    // Gson returns null for a null string, so a missing TASK_GEOFENCE entry skips
                    // re-registration.
                    TechTask techTask = new Gson().fromJson(Constants.sp.getString("TASK_GEOFENCE", null), TechTask.class);
                    if (techTask != null) {
                        addTaskGeoFence(techTask);
                    }
                }
            }
        }
    }

    /**
     * Callback that fires when location changes.
     */
    private void onNewLocation(Location location) {
        if (location != null) {
            mLocation = location;
            HyperLog.i(TAG, "onNewLocation: " + mLocation.getLongitude() + ", " + mLocation.getLatitude() + ", " + mLocation.getTime() + ", " + mLocation.getAccuracy());
            // Fixes more than 1800 s old are restamped with the current time. For example, a
            // cached fix 2,000 s old takes the current time, so the throttle and speed estimate
            // below treat it as fresh.
            if (((System.currentTimeMillis() - mLocation.getTime()) / 1000) > 1800) {
                HyperLog.i(TAG, "onLocationChanged:diff time:" + ((System.currentTimeMillis() - mLocation.getTime()) / 1000));
                mLocation.setTime(System.currentTimeMillis());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // A mock-provider fix only sets isMockLocation, which checkMockLocation reports
                // later, and is otherwise dropped. It never becomes the baseline or gets sent.
                if (Utils.isFromMockProvider(mLocation)) {
                    isMockLocation = true;
                    return;
                } else {
                    isMockLocation = false;
                }
            }
            // During a start-of-day run every fix takes the current time, so the report carries
            // the moment the run began rather than the provider's time.
            if (isStartDay) {
                mLocation.setTime(System.currentTimeMillis());
            }
            // The first fix without a baseline is accepted whatever its accuracy.
            // getLastLocationAPI then asks for a cached fix, which may refine the baseline
            // asynchronously. A start-of-day run stops here after one fix and clears isStartDay,
            // so the send step below applies the usual throttle to this fix.
            if (lastValidPosition == null) {
                HyperLog.i(TAG, "onLocationChanged: lastValidPosition is null");
                lastValidPosition = mLocation;
                Utils.saveLastValidPosition(lastValidPosition);
                getLastLocationAPI();
                if (isStartDay) {
                    HyperLog.i(TAG, "onLocationChanged: isStartDay: remove location updates");
                    stopLocation();
                    isStartDay = false;
                }
            }
            // The calendar is re-evaluated for every fix, so a fix arriving just after the
            // reporting window closes is not sent.
            Utils.isTimeToReport = Utils.evaluateCalendar();
            HyperLog.i(TAG, "onLocationChanged: isTimeReport: " + Utils.isTimeToReport);
            if (!Utils.isTimeToReport) {
                HyperLog.i(TAG, "onLocationChanged:Fuera de horario");
                // Outside reporting hours only accurate fixes move the baseline. With loc_accuracy
                // 50, a 30 m fix is stored and a 60 m fix is ignored, and neither is sent.
                if (mLocation.getAccuracy() < Utils.getIntegerCfg("loc_accuracy")) {
                    lastValidPosition = mLocation;
                    Utils.saveLastValidPosition(lastValidPosition);
                }
                return;
            }

            if (!isMoving) {
                // mLocationRequest is always built by startLocation before updates are requested,
                // so the interval logged here is the active request's.
                HyperLog.i(TAG, "onLocationChanged: PARADO:" + String.format("Last position: [%d] %f, %f (%f) %d -> %s %s", System.currentTimeMillis() / 1000, mLocation.getLatitude(), mLocation.getLongitude(), mLocation.getAccuracy(), mLocationRequest.getInterval(), mLocation.hasSpeed(), mLocation.getProvider()));
            }
            HyperLog.i(TAG, "onLocationChanged: location.getAccuracy():" + mLocation.getAccuracy());
            // An inaccurate fix only refreshes the baseline's time and is not sent. With
            // loc_accuracy 50, a 60 m fix stops here while the baseline keeps its coordinates.
            if (mLocation.getAccuracy() > Utils.getIntegerCfg("loc_accuracy")
                    || (mLocation.getAccuracy() > Utils.getIntegerCfg("loc_accuracy") * 2
                    && !mLocationManager.isGPSEnabled())) {
                //Solo actualiza hora ultima Valida
                lastValidPosition.setTime(mLocation.getTime());
                Utils.saveLastValidPosition(lastValidPosition);
                HyperLog.i(TAG, "onLocationChanged: NOT_SEND: NO_VALID_POSITION:ACCURACY:" + String.format("Last position: [%d] %f, %f (%f) %d -> %s %s", System.currentTimeMillis() / 1000, mLocation.getLatitude(), mLocation.getLongitude(), mLocation.getAccuracy(), mLocationRequest.getInterval(), mLocation.hasSpeed(), mLocation.getProvider()));
                return;
            }

            // The estimate is metres over whole seconds; for example, 300 m over 10 s gives 30. A
            // gap under one second divides by zero, giving Infinity or NaN, which fails the
            // VALID_DISTANCE check below.
            float speedEstimation = 0;
            if (lastValidPosition != null && mLocation.getTime() != lastValidPosition.getTime()) {
                speedEstimation = mLocation.distanceTo(lastValidPosition) / ((mLocation.getTime() - lastValidPosition.getTime()) / 1000);
            }
            // A reported speed of 0 is treated as no speed (-1), which puts the fix under the
            // speed-estimate gate on the next line.
            if (mLocation.getSpeed() == 0) {
                mLocation.setSpeed(-1);
            }
            // A fix is dropped only when the estimate reaches Constants.VALID_DISTANCE and the
            // provider gave no usable speed; a fix with a reported speed passes even after a large
            // jump.
            if (!(speedEstimation < Constants.VALID_DISTANCE) && mLocation.getSpeed() == -1) {
                return;
            }
            // The UI gets the position even when the throttle below keeps it from being queued.
            Utils.sendMsgToActivity(Constants.POSITION_RECEIVED_ACTION, mLocation);
            // After the first position of a day, the distance from the baseline is added to the
            // Gpskm counter. For example, a counter of 1200 plus 85.6 m stores 1285, because the
            // cast truncates.
            if (!Utils.getBooleanPrefs("firstPosition", true)) {
                if (lastValidPosition != null) {
                    float accumulated = mLocation.distanceTo(lastValidPosition);
                    HyperLog.i(TAG, "onLocationChanged: Accumulated Distance: " + accumulated + " / " + Utils.getIntegerCfg("Gpskm") + " -> " + Utils.getBooleanPrefs("firstPosition", true));
                    Utils.setIntegerPrefs("Gpskm", (int) (accumulated + Utils.getIntegerCfg("Gpskm")));
                }
            } else {
                // The first position of a day only clears the flag, so no distance is counted from
                // the previous day's last fix; checkCalendar sets the flag back to true outside
                // hours.
                Utils.setBooleanPrefs("firstPosition", false);
            }
            // The baseline moves on every fix that passes the filters, including fixes the
            // throttle below keeps from being sent.
            lastValidPosition = mLocation;
            Utils.saveLastValidPosition(lastValidPosition);

            boolean sendLocation = true;
            // Throttle: with modeSend 60000 and the last send 40 s ago, the fix is not queued
            // unless a start-of-day run is active.
            if (System.currentTimeMillis() - Utils.lastSent <= Utils.getIntegerCfg("modeSend") && !isStartDay) {
                sendLocation = false;
            }
            if (!sendLocation) {
                HyperLog.i(TAG, "managePosition: NOT_SEND: NO_VALID_POSITION:CFG_SEND:" + String.format("Last position: [%d] %f, %f (%f) %d -> %s %f %f", System.currentTimeMillis() / 1000, mLocation.getLatitude(), mLocation.getLongitude(), mLocation.getAccuracy(), mLocationRequest.getInterval(), mLocation.getProvider(), mLocation.getSpeed(), speedEstimation));
            } else {
                HyperLog.i(TAG, "managePosition: SEND:VALID (> :" + Utils.getIntegerCfg("modeSend") + " " + String.format("Last position: [%d] %f, %f (%f) %d -> %s %f %f", System.currentTimeMillis() / 1000, mLocation.getLatitude(), mLocation.getLongitude(), mLocation.getAccuracy(), mLocationRequest.getInterval(), mLocation.getProvider(), mLocation.getSpeed(), speedEstimation));
                // Queues the fix as a non-panic report, which also updates Utils.lastSent, and
                // then passes it to Utils.checkDuckOut.
                sendLocation(mLocation, Constants.WITHOUT_PANIC);
                Utils.checkDuckOut(mLocation);
                // A start-of-day run needs one sent position, so updates stop after it.
                if (isStartDay) {
                    HyperLog.i(TAG, "isStartDay: remove location updates");
                    stopLocation();
                    isStartDay = false;
                }
            }
        }
    }

    /**
     * Every alarm action shares mAlarmReceiver, which switches on the action. Registration is not
     * exported, so other apps' broadcasts do not reach it, while the app's own PendingIntents do.
     */
    private void registerAlarmReceiver(String action) {
        ContextCompat.registerReceiver(this, mAlarmReceiver, new IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Registers for connectivity changes and installs this service as the receiver's static
     * listener, so network changes end in onNetworkConnectionChanged.
     */
    private void registerConnectivityReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, intent);
        setConnectivityListener(this);
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // The listener is a single static slot, so the last caller replaces any earlier listener.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    /**
     * Callback will be triggered when there is change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isOnline) {
        // The network state is reported only during reporting hours; outside them the change is
        // ignored and not replayed later.
        if (Utils.isTimeToReport) {
            Utils.sendDataState(isOnline);
        }
    }

    private void InitSPVariables(SharedPreferences p) {
        // A null preferences object skips seeding and also skips reloading lastValidPosition.
        if (p == null) {
            HyperLog.i(TAG, "Preferences Null");
            return;
        }
        // Each CfgValues row is a key and a default stored as text. Keys already present are left
        // alone, so defaults never overwrite server-set values. A default that is not a number
        // throws NumberFormatException.
        for (int i = 0; i < Constants.CfgValues.length; i++) {
            if (!p.contains(Constants.CfgValues[i][0])) {
                String tempStr = Constants.CfgValues[i][1];
                int value = Integer.parseInt(tempStr);
                Utils.setIntegerPrefs(Constants.CfgValues[i][0], value);
            }
        }
        lastValidPosition = Utils.getLastValidPosition();
    }

    public void GPSWathdog() {
        // Called by the PeriodicReport alarm and at the end of onCreate. Calendar evaluation comes
        // first because it may start or stop a detector, then push-id refresh, provider,
        // activity-mode and socket checks, heartbeats, and finally deferred geofence removals.
        Context context = this.getApplicationContext();
        Constants.appContext = context;
        // checkCalendar also starts detection on entering the reporting window and stops
        // everything on leaving it.
        Utils.isTimeToReport = checkCalendar();
        HyperLog.i(TAG, "GPSWathdog: isTimeToReport: " + Utils.isTimeToReport);
        if (Utils.isVersionChange) {
            HyperLog.i(TAG, "GPSWathdog: isVersionChanged:" + Utils.isVersionChange);
            Utils.getInfoApp();
            // A pending push id, when one is stored, is preferred over the registration id.
            Utils.updatePushId(!Utils.getStringPrefs("push_id_pending", "").equals("") ? Utils.getStringPrefs("push_id_pending", "") : Utils.getStringPrefs("registration_id", ""));
        }
        if (Utils.getBooleanPrefs("push_pending", false)) {
            Utils.updatePushId(!Utils.getStringPrefs("push_id_pending", "").equals("") ? Utils.getStringPrefs("push_id_pending", "") : Utils.getStringPrefs("registration_id", ""));
        }
        // Clears the baseline when both providers are off. checkActivity then applies any pending
        // switch between activity recognition and accelerometer.
        checkLastLocation();
        checkActivity();
        // Clients are recreated lazily because the watchdog can run on an instance whose onCreate
        // skipped setup.
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        }
        if (mActivityRecognitionClient == null) {
            mActivityRecognitionClient = new ActivityRecognitionClient(this);
        }
        if (mGeofencingClient == null) {
            mGeofencingClient = LocationServices.getGeofencingClient(this);
        }
        //Check on Socket
        if (!SocketManager.isConnected() && !SocketManager.isConnecting() && Utils.isNetworkAvailable(this)) {
            HyperLog.i(TAG, "Reconnecting socket");
            // A new listener thread starts only when the socket is neither connected nor
            // connecting and a network is available. Unlike the one in onCreate, this thread is
            // not a daemon.
            new Thread(new CmdListener()).start();
        } else {
            HyperLog.i(TAG, "Connected socket");
        }
        if (Utils.isTimeToReport) {
            // The socket state is reported during reporting hours: false when disconnected with a
            // network available, true when connected. With no network nothing is reported.
            if (!SocketManager.isConnected() && !SocketManager.isConnecting() && Utils.isNetworkAvailable(this)) {
                Utils.sendSocketState(false);
            } else {
                if (Utils.isNetworkAvailable(this) && SocketManager.isConnected()) {
                    Utils.sendSocketState(true);
                }
            }
            // Refreshes provider, connectivity, battery-saver and mock states, and stores the
            // current battery level, before the heartbeat check.
            checkSettings(this);
            checkBattery();
            if (mLocationManager != null) {
                HyperLog.i(TAG, "isGPS:" + mLocationManager.isGPSEnabled() + " isNetwork:" + mLocationManager.isNetWorkEnabled());
                // checkAndSendData runs only when LocManager exists, that is, after a licensed
                // onCreate.
                checkAndSendData(Utils.isTimeToReport,Utils.isReportActivity(),mLocationManager.isGPSEnabled(), mLocationManager.isNetWorkEnabled());
                checkMockLocation();
            }
            Utils.sendBatterySaver(Utils.isSaveModeEnabled(this));
        }
        // Removal flags are set by checkActivity, checkCalendar and stopWD when a stop geofence
        // exists. They are cleared right away, before the async removal completes.
        if (Utils.getBooleanPrefs("removeGeofence", false)) {
            removeGeoFence();
            Utils.setBooleanPrefs("removeGeofence", false);
        }
        if (Utils.getBooleanPrefs("removeTaskGeofence", false)) {
            removeTaskGeoFence();
            Utils.setBooleanPrefs("removeTaskGeofence", false);
        }
    }

    private void checkBattery() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery intent returns the last battery
        // status without registering anything.
        Intent batteryStatus = this.registerReceiver(null, iFilter);
        // A missing level extra stores -1. Unlike mBatInfoReceiver, this always overwrites
        // batt_level.
        int level = batteryStatus.getIntExtra("level", -1);
        Utils.setIntegerPrefs("batt_level", level);
        HyperLog.i(TAG, "checkBattery:level:" + level);
    }

    private boolean deviceStopTime(long currentTime) {
        // True once modeStop milliseconds have passed since the given time; for example, with
        // modeStop 300000, a time 6 minutes old returns true.
        if (System.currentTimeMillis() - currentTime >= Utils.getIntegerCfg("modeStop")) {
            return true;
        }
        return false;
    }

    //Evalua existencia de localizacion permitida
    public void checkLastLocation() {
        // When both providers are off, the baseline and the stored latitude are cleared, so the
        // next fix after they return is accepted as a fresh baseline.
        if (mLocationManager != null && !mLocationManager.isGPSEnabled() && !mLocationManager.isNetWorkEnabled()) {
            if (lastValidPosition != null) {
                lastValidPosition = null;
                if (prefs != null && prefs.contains("latitude")) {
                    prefs.edit().remove("latitude").commit();
                }
            }
        }
    }

    //Remove activity and start Acceler
    public void checkActivity() {
        HyperLog.i(TAG, "checkActivity");
        // The flag marks a pending change of motion mode; nothing happens until it is set.
        Boolean isChangeReportMode = Utils.getBooleanPrefs("isChangeActivityMode", false);
        HyperLog.i(TAG, "isChangeModeReport:" + isChangeReportMode);
        if (isChangeReportMode) {
            // Receivers or the MoveEval alarm for the new mode are set up first. Receivers from
            // the previous mode stay registered.
            if (Utils.isReportActivity()) {
                HyperLog.i(TAG, "isReportActivity");
                mBroadcastReceiver = new ActivityDetectionBroadcastReceiver();
                LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                        new IntentFilter("com.google.android.gms.location.activityrecognition.BROADCAST_ACTION"));
                stopBroadcastReceiver = new StopBroadcastReceiver();
                LocalBroadcastManager.getInstance(this).registerReceiver(stopBroadcastReceiver,
                        new IntentFilter("stop_fence_key"));
            } else {
                HyperLog.i(TAG, "NOT:isReportActivity");
                registerAlarmReceiver("MoveEval");
                iMove = new Intent("MoveEval");
            }
            // Detectors are swapped only if one is running; otherwise checkCalendar starts the
            // right one when the reporting window opens.
            if (isDetectingActivities || isAccelerometer) {
                HyperLog.i(TAG, "isDetectingActivities || isAccelerometer");
                // Switching to activity mode: the accelerometer and its evaluation job stop, and
                // activity updates are requested unless already active.
                if (Utils.isReportActivity() && isAccelerometer) {
                    HyperLog.i(TAG, "isReportActivity() && isAccelerometer");
                    // Stop Accelerometer detection
                    stopAccelerometer();

                    if (!isDetectingActivities) {
                        HyperLog.i(TAG, "!isDetectingActivities");
                        //Start activity
                        requestActivityUpdates();
                    }
                } else if (!Utils.isReportActivity() && isDetectingActivities) {
                    // Switching to accelerometer mode: an existing stop geofence is flagged for
                    // removal by the next watchdog. Removing activity updates also stops location
                    // updates once the removal succeeds, and then the accelerometer starts.
                    HyperLog.i(TAG, "!isReportActivity() && isDetectingActivities");
                    // Start Accelerometer detection
                    String fenceKey = Utils.getStringPrefs("stop_fence_key", null);
                    if (fenceKey != null) {
                        Utils.setBooleanPrefs("removeGeofence", true);
                    }
                    removeActivityUpdates();
                    if (!isAccelerometer) {
                        HyperLog.i(TAG, "!isAccelerometer");
                    }
                    startAccelerometer();
                }
            }
            // The flag is cleared even when no detector was running, so the switch is not retried.
            Utils.setBooleanPrefs("isChangeActivityMode", false);
        }
    }

    /**
     * Returns whether the current time falls in the reporting calendar. Starting or stopping
     * detection, the start and end reports and the geofence cleanup are side effects of the call.
     */
    public boolean checkCalendar() {
        HyperLog.i(TAG, "checkCalendar");

        boolean isTimeToReport = Utils.evaluateCalendar();

        if (Constants.sp == null) {
            Constants.sp = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // When the calendar has changed, the alarms are rebuilt. scheduleWD clears the flag only
        // if it parses the calendar without an exception.
        if (Utils.getBooleanPrefs("isChangeCalendar", false)) {
            scheduleWD();
        }

        // Detection starts only while no detector is running, so repeated watchdog ticks inside
        // the window do not restart it.
        if (isTimeToReport && !isAccelerometer && !isDetectingActivities) {
            if (Utils.isReportActivity()) {
                HyperLog.i("REPORT_MODE_ACTIVITY", "requestActivityUpdates");
                requestActivityUpdates();
            } else {
                HyperLog.i("REPORT_MODE_NO_ACTIVITY", "startAccelerometer");
                startAccelerometer();
            }
            // Outside flexible mode, entering the window sends a start-of-day report;
            // sendReportState ignores it when reportState is already true.
            if (!Constants.sp.getBoolean("flexible", false)) {
                HyperLog.i("TIME_TO_REPORT", "sendReportState");
                sendReportState(true);
                checkSettings(this);
            }
            Utils.sendMsgToActivity(Constants.TIME_REPORT, null);
        } else if (!isTimeToReport && (isAccelerometer || isDetectingActivities || Utils.getBooleanPrefs("reportState", true))) {
            // Leaving the window runs while a detector is active or reportState is still true, so
            // the stop steps repeat until the end report has been stored.
            if (Utils.isReportActivity()) {
                HyperLog.i("STATE", "removeActivityUpdates:isAccelerometer: " + isAccelerometer + " isDetectingActivities: " + isDetectingActivities + " KEY_REPORT_STATE: " + Utils.getBooleanPrefs("reportState", true));
                removeActivityUpdates();
                String fenceKey = Utils.getStringPrefs("stop_fence_key", null);
                if (fenceKey != null) {
                    //Marcar para remover geoFence
                    Utils.setBooleanPrefs("removeGeofence", true);
                }
            } else {
                HyperLog.i("STATE", "stopAccelerometer");
                stopAccelerometer();
            }
            // Location updates are stopped unless stopLocation already marked them stopped.
            if (!isStopLocation) {
                HyperLog.i("STATE", "isStopLocation");
                stopLocation();
            }
            // The next day's first fix will not add distance from today's last position.
            Utils.setBooleanPrefs("firstPosition", true);
            // The end-of-day report is sent only once the to_calendar time has passed. For
            // example, with to 18:00, a check at 18:05 sends it, and a check during a midday gap
            // outside the window does not.
            Date dateCal2 = Utils.parseDate(Utils.getStringPrefs("to_calendar", null));
            Calendar calendarNow = Calendar.getInstance();
            Date dateNow = Utils.parseDate(calendarNow.get(Calendar.HOUR_OF_DAY) + ":" + calendarNow.get(Calendar.MINUTE));
            if (!Constants.sp.getBoolean("flexible", false) && dateCal2 != null && dateCal2.before(dateNow)) {
                HyperLog.i("NO_TIME_TO_REPORT", "sendReportState");
                sendReportState(false);
            }
            // Stop and task geofences left after hours are removed.
            if(Constants.sp.getString("stop_geofence", null)!=null){
                HyperLog.i(TAG, "Reset stopGeoFence");
                removeGeoFence();
            }
            if(Constants.sp.getString("TASK_GEOFENCE", null)!=null){
                HyperLog.i(TAG, "Reset taskGeoFence");
                removeTaskGeoFence();
            }
            Utils.sendMsgToActivity(Constants.NO_TIME_REPORT, null);
        }
        return isTimeToReport;
    }

    public void checkAndSendData(boolean isTimeToReport,boolean modeFence, boolean isGPS, boolean isNetwork) {
        // Heartbeat that resends a position when nothing was sent recently. It runs only during
        // reporting hours and needs GPS or network location enabled.
        long currentTime = System.currentTimeMillis();
        boolean needSendPosition = false;
        if (isTimeToReport) {
            HyperLog.i("[FUSED]", "checkAndSendData");
            if (isMoving) {
                HyperLog.i(TAG, "ISmoving:");
                if (!isGPS && !isNetwork) {
                    HyperLog.i(TAG, "ISmoving:No GPS - No Network");
                } else {
                    // While moving, a position is resent when more than 54 s have passed since the
                    // last send.
                    if (currentTime - Utils.lastSent > 54000) {
                        needSendPosition = true;
                    }
                }
            } else {
                // While idle, a position is resent once lastSent + modeSendIdle − 6 s is reached.
                // For example, with modeSendIdle 600000, a send at time T allows a resend from T +
                // 594 s.
                if (Utils.lastSent + Utils.getIntegerCfg("modeSendIdle") - 6000 <= System.currentTimeMillis()) {
                    HyperLog.i(TAG, "Not moving:needSendPosition:lastSend:" + (Utils.lastSent + Utils.getIntegerCfg("modeSendIdle") - 6000) + " currentTimeMillis:" + System.currentTimeMillis());
                    if (!isGPS && !isNetwork) {
                        HyperLog.i(TAG, "NotMoving:No GPS - No Network");
                    } else {
                        HyperLog.i(TAG, "Not moving:needSendPosition:isGps || isNetwork");
                        needSendPosition = true;
                    }
                }
            }
            if (needSendPosition) {
                // The stored baseline is restamped with the current time, saved and resent, so the
                // report shows the device still at its last valid place.
                if (Utils.getLastValidPosition() != null) {
                    Location currentLocation = Utils.getLastValidPosition();
                    currentLocation.setTime(currentTime);
                    Utils.saveLastValidPosition(currentLocation);
                    sendLocation(currentLocation, Constants.WITHOUT_PANIC);
                } else {
                    try {
                        // Without a stored baseline, the fused provider's cached fix is filtered
                        // through getLastPosition and sent asynchronously; failures are only
                        // logged.
                        Task<Location> locationResult = mFusedLocationClient.getLastLocation();
                        locationResult.addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(Task<Location> task) {
                                if (task.isSuccessful() && task.getResult() != null) {
                                    HyperLog.i(TAG, "needSendPosition");
                                    Location location = getLastPosition(task.getResult());
                                    sendLocation(location, Constants.WITHOUT_PANIC);
                                } else {
                                    if (task.getException() != null) {
                                        HyperLog.i(TAG, "needSendPosition:getLastPosition:Exception:" + task.getException());
                                    }
                                }
                            }
                        });

                    } catch (SecurityException e) {
                        HyperLog.i(TAG, "needSendPosition:getLastPosition:SecurityException:" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Uploads one queued item per call from the form's sending directory. Files older than 24 h
     * are deleted. A photo with a matching form file is posted and the method returns; PostPhoto's
     * success handler calls sendFiles again for the next file. A lone form file is posted with
     * PostForm. The return value counts photos deleted for lacking a form.
     */
    public int sendFiles(String formIdentifier) {


        HyperLog.i(TAG,"sendFiles: formIdentifier:"+formIdentifier);

        File mediaStorageDir;
        File mediaStorageDirSending;

        // From KitKat the app-specific external Documents directory is used; earlier versions use
        // the public external storage path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mediaStorageDir = this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS + "/"+formIdentifier);
            mediaStorageDirSending = this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS + "/sending/"+formIdentifier);

        } else {
            mediaStorageDir = new File (Environment.getExternalStorageDirectory() + "/Documents/"+formIdentifier);
            mediaStorageDirSending = new File (Environment.getExternalStorageDirectory() + "/Documents/sending/"+formIdentifier);

        }

        // Create the sending directory if it does not exist
        if(!mediaStorageDirSending.exists()){
            // mkdir creates only the last level, so the directory stays missing if its parent does
            // not exist; listFiles then returns null and the else branch runs.
            mediaStorageDirSending.mkdir();
        }

        File[] sendingfiles = mediaStorageDirSending.listFiles();
        int num_img=0;

        if(sendingfiles != null && sendingfiles.length >0){

            HyperLog.i("FORMS:sendFiles", "length:"+sendingfiles.length);
            HyperLog.i("FORMS:sendFiles", "isSendingPhoto: "+Utils.getBooleanPrefs("isSendingPhoto", false));

            for(File infile : sendingfiles){

                HyperLog.i("FORMS:sendFiles", "name:"+infile.getName());

                if(infile.isFile()){

                    Long lastModif = infile.lastModified();

                    HyperLog.i("FORMS:sendFiles", "infile.lastModified():"+lastModif);

                    // va is lastModified − (now − 24 h), negative when the file is older than a
                    // day. For example, a file modified 25 h ago gives −1 h and is deleted.
                    Long va = (lastModif - (System.currentTimeMillis() - (1000L*60*60*24L)));
                    if(va<0){

                        HyperLog.i("FORMS:sendFiles:", "Deleted sending file - more than 24 hours:"+infile.getName());
                        infile.delete();
                    }
                }

                // isSendingPhoto is set by PostPhoto while an upload is in flight; new sends are
                // blocked until a response, an error or the one-hour unblock below clears it.
                Boolean isSending=Utils.getBooleanPrefs("isSendingPhoto", false);

                if(!isSending){

                    // Records the time of this send attempt under the form identifier key.
                    long current = System.currentTimeMillis();
                    Utils.setLongPrefs(formIdentifier, current);

                    if(infile.isFile() && infile.getName().startsWith("img")){

                        // A photo named img_A_B... needs form file form_A_B.txt. Names with fewer
                        // than three underscore-separated parts throw
                        // ArrayIndexOutOfBoundsException.
                        String[] nomFileTemp = infile.getName().split("_");
                        String formfile = "form_"+nomFileTemp[1]+"_"+nomFileTemp[2]+".txt";
                        File formInputFile= new File(mediaStorageDirSending,formfile);
                        if(formInputFile.exists()) {
                            //PostPhoto
                            PostPhoto(mediaStorageDirSending,infile.getName(),formInputFile.getName(),formIdentifier);
                            // Returns right after queueing one photo; the rest of the directory is
                            // handled by the call chained from PostPhoto's success handler.
                            return num_img;
                        }
                        else{
                            //Elimina foto si no contiene un documento asociado
                            infile.delete();

                            HyperLog.i("FORMS:sendFiles", "photo delete because there is not form: "+infile.getName());
                            // Counts a photo that had no form file and was deleted.
                            num_img++;

                            HyperLog.i("FORMS:sendFiles", "count: "+num_img);
                        }

                    }

                    // sendingfiles is the listing taken before the loop, so files deleted above
                    // still count toward its length. A form is posted only when it was the single
                    // entry.
                    if(num_img==0){
                        if(sendingfiles.length>0){
                            HyperLog.i("FORMS:sendFiles", "sendFiles.name: "+sendingfiles[0].getName());
                        }
                        if(sendingfiles.length==1 && sendingfiles[0].getName().startsWith("form_")){

                            HyperLog.i("FORMS:sendFiles", "only one form ");
                            PostForm(mediaStorageDir,mediaStorageDirSending,sendingfiles[0].getName(),formIdentifier);
                        }else{

                            HyperLog.i("FORMS:sendFiles", "caso raro");
                        }
                    }
                }else{

                    HyperLog.i("FORMS:sendFiles", "(getLongPrefs(blockedTime, 0): "+Utils.getLongPrefs("blockedTime", 0));

                    // Unblocks uploads when blockedTime − (now − 1 h) < 0. For example,
                    // blockedTime set 70 minutes ago gives −10 minutes, and a stored 0 also
                    // unblocks.
                    if(Utils.getLongPrefs("blockedTime", 0) - (System.currentTimeMillis() - (1000 * 60 * 60 )) < 0) { //One hour

                        Utils.setBooleanPrefs("isSendingPhoto", false);
                        Utils.setLongPrefs("blockedTime",0);

                        HyperLog.i("FORMS:sendFiles:", "Unblocked - more than one hour:");
                    }
                }
            }
        }
        else{
            HyperLog.i("FORMS:sendFiles", "Delete sending directory because there is not any files :  "+mediaStorageDirSending.getName() );

            // File.delete removes only an empty directory; any remaining file keeps it.
            mediaStorageDirSending.delete();
        }
        return num_img;

    }

    /**
     * Reads the form JSON from the sending directory and posts it to URL_FORMS +
     * /form_renderer/save. On success it deletes the form file and then both directories; the
     * directory deletes succeed only when they are empty.
     */
    public void PostForm(File storageDir, File storageDirSending, String formName, String formIdentifier) {

        File formInputFile= new File(storageDirSending,formName);

        FileReader fr = null;

        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        BufferedReader fIn=null;
        String jsonStr;
        JSONObject jbody = null;

        try {

            // On a read or JSON error, the failure is logged and jbody stays null.
            fr=new FileReader(formInputFile);
            fIn = new BufferedReader(fr);
            while( (line = fIn.readLine()) != null ) {
                stringBuilder.append(line).append('\n');
            }

            jsonStr = stringBuilder.toString();

            jbody = new JSONObject(jsonStr);
            HyperLog.i("FORMS:PostForm", "jsonStr: "+jsonStr);

        } catch (Exception e) {
            e.printStackTrace();

            HyperLog.i("FORMS:PostForm:exception:fileReader",e.getMessage());

        } finally {

            try {
                // If the file could not be opened, fIn is null, and the resulting exception is
                // caught and logged.
                fIn.close();
            } catch (Exception ex) {

                HyperLog.i("FORMS:PostForm:exception:fIn.close",ex.getMessage());
            }
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                Utils.getStringPrefs("URL_FORMS", "https://forms.example") + "/form_renderer/save",
                jbody,
                (JSONObject response) -> {
                    try {
                        HyperLog.i("FUSEDFORMS:PostForm", "Form Sent: "+formName);
                        HyperLog.i("FUSEDFORMS:PostForm", "borro form "+formInputFile.getName());
                        HyperLog.i("FUSEDFORMS:PostForm", "borro dir sending "+storageDirSending.getName());
                        HyperLog.i("FUSEDFORMS:PostForm", "borro dir storage"+storageDir.getName());

                        formInputFile.delete();
                        storageDirSending.delete();
                        storageDir.delete();
                    }
                    catch (Exception e) {
                        HyperLog.e("FUSEDException:FORMS:PostForm","delete dirs: "+e.getMessage());
                    }
                },
                (VolleyError error) -> {
                    if (error.networkResponse != null) {
                        HyperLog.e("Exception:FORMS:PostForm:FileName:",formName+" VolleyError: " + error.networkResponse.statusCode);
                    } else {
                        HyperLog.e("Excepction:FORMS:PostForm:FileName:",formName+" VolleyError: " + error.getMessage());
                    }
                }
        ){
            // Declares the body as plain application/json.
            @Override
            public String getBodyContentType(){
                return "application/json";
            }
        };

        // Requests go through the shared Volley queue from MySingleton; success and error
        // callbacks arrive later, on Volley's delivery thread.
        MySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(jsonObjReq);

    }

    /**
     * Posts one photo JSON to URL_FORMS + /form/file, linked to its form through histFormId. It
     * sets the isSendingPhoto block before queueing; both callbacks clear it. A response carrying
     * histFormId stores that id in the form file, deletes the photo and continues with sendFiles.
     */
    public void PostPhoto(File storageDirSending, String Filename, String FormName, String formIdentifier) {

        File imgInputFile= new File(storageDirSending,Filename);
        File formInputFile= new File(storageDirSending,FormName);

        FileReader imgfr = null;
        FileReader formfr= null;

        String line=null;
        BufferedReader imgFin=null;
        BufferedReader formFin=null;

        StringBuilder stringBuilder = new StringBuilder();
        String jsonImage=null;
        String jsonForm=null;
        JSONObject jbody = null;

        try {

            imgfr=new FileReader(imgInputFile);
            imgFin = new BufferedReader(imgfr);

            while( (line = imgFin.readLine()) != null ) {
                stringBuilder.append(line).append('\n');
            }
            jsonImage = stringBuilder.toString();

            // The builder is emptied and reused for the form file.
            stringBuilder.delete(0,stringBuilder.length());
            formfr=new FileReader(formInputFile);
            formFin = new BufferedReader(formfr);

            while( (line = formFin.readLine()) != null ) {
                stringBuilder.append(line).append('\n');
            }
            jsonForm = stringBuilder.toString();

        }catch(Exception ex) {
            ex.printStackTrace();
            HyperLog.e("FORMS:PostPhoto:exception:fileReader",ex.getMessage());
        }finally {
            try {
                imgFin.close();
                formFin.close();
            } catch (Exception ex) {
            }
        }

        try {

            // If a read failed, requireNonNull throws and the catch below logs it; the flags are
            // still set and the request is still queued.
            jbody=new JSONObject(Objects.requireNonNull(jsonImage));
            JSONObject jbodyform=new JSONObject(Objects.requireNonNull(jsonForm));

            HyperLog.i("FUSEDFORMS:PostPhoto:strForm", jsonForm);

            // The form's histFormId is the text "false" until the server has returned an id. A
            // missing key throws JSONException, caught below, and the photo is posted without the
            // id.
            String histForm=jbodyform.getString("histFormId");

            if(!histForm.equals("false")){
                // histFormId
                jbody.remove("histFormId");
                // The photo body's histFormId is replaced with the form's, so every later photo is
                // attached to the form entry the server returned for the first one.
                jbody.put("histFormId",jbodyform.getString("histFormId"));

                HyperLog.e("FUSEDFORMS:PostPhoto:", "envio de foto:" +System.currentTimeMillis()+" histFormId: "+histForm);

            }else{

                HyperLog.e("FUSEDFORMS:PostPhoto:", "primer envio de foto:" +System.currentTimeMillis());
            }
        }
        catch (Exception e) {

            HyperLog.e("FUSEDFORMS:PostPhoto:exception",e.getMessage());
        }
        // Blocks sendFiles from starting another upload, and records when the block began for the
        // one-hour unblock.
        Utils.setBooleanPrefs("isSendingPhoto", true);
        Utils.setLongPrefs("blockedTime", System.currentTimeMillis());

        HyperLog.i("FUSEDFORMS:PostPhoto", "isSendingPhoto: TRUE");

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                Utils.getStringPrefs("URL_FORMS", "https://forms.example") + "/form/file",
                jbody,
                response -> {
                    // The block is cleared before the response is inspected, so a failure while
                    // parsing it cannot leave uploads blocked.
                    Utils.setBooleanPrefs("isSendingPhoto", false);
                    Utils.setLongPrefs("blockedTime",0);

                    HyperLog.i("FUSEDFORMS:PostPhoto", "isSendingPhoto: FALSE");

                    try {

                        HyperLog.i("FUSEDFORMS:PostPhoto", "Photo Sent: "+Filename);
                        HyperLog.i("FUSEDFORMS:PostPhoto", "Photo: "+response.toString());


                        // Without histFormId in the response, the photo is kept and the chain
                        // pauses until the next sendFiles call.
                        if(response.has("histFormId")){
                            String histFormId=response.getString("histFormId");

                            // Writes the id into the form file first, so later photos and the
                            // final form post carry it.
                            SetHistFormId(storageDirSending, FormName, histFormId);

                            // delete file image
                            HyperLog.i("FUSEDFORMS:PostPhoto", "delete: "+imgInputFile.getName());
                            imgInputFile.delete();

                            //continua con el siguiente fichero
                            sendFiles(formIdentifier);
                        }
                    } catch (Exception e) {
                        HyperLog.e("FUSEDExcepction:FORMS:PostPhoto:FileName",Filename+"response: "+e.getMessage());
                    }
                }, error -> {
            // On error the block is cleared but all files stay queued for a later sendFiles.
            Utils.setBooleanPrefs("isSendingPhoto", false);
            Utils.setLongPrefs("blockedTime",0);

            HyperLog.i("FUSEDFORMS:PostPhoto", "isSendingPhoto: FALSE");
            if (error.networkResponse != null) {
                HyperLog.e("FUSEDException:FORMS:PostPhoto:FileName:", Filename+" VolleyError: " + error.networkResponse.statusCode);
            } else {
                HyperLog.e("FUSEDExcepction:FORMS:PostPhoto:FileName:", Filename+" VolleyError: " + error.getMessage());
            }
        }){
            @Override
            public String getBodyContentType(){
                return "application/json";
            }
        };
        MySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(jsonObjReq);

    }

    /**
     * Rewrites the form file in place with histFormId set to histId. If reading or parsing fails,
     * jbodyform stays null, the write throws and is caught, and the file is left unchanged.
     */
    public void SetHistFormId(File storageDirSending, String FormName, String histId) {

        File formInputFile = new File(storageDirSending, FormName);
        File formInputFile1 = new File(storageDirSending, FormName);

        FileReader fr = null;
        String jsonForm = null;
        String line = null;
        BufferedReader fIn = null;

        StringBuilder stringBuilder = new StringBuilder();

        try {

            fr = new FileReader(formInputFile);
            fIn = new BufferedReader(fr);

            while ((line = fIn.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            jsonForm = stringBuilder.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
            HyperLog.e("Exception:FORMS:SetHistFormId", " FileReader: "+ex.getMessage());

        } finally {
            try {
                fIn.close();
            } catch (Exception ex) {
            }
        }

        JSONObject jbodyform = null;
        try {

            // A null jsonForm makes the constructor throw; the catch logs it.
            jbodyform = new JSONObject(jsonForm);

            if (jbodyform.has("histFormId")) {
                jbodyform.remove("histFormId");
            }
            jbodyform.put("histFormId", histId);

        } catch (Exception e) {
            HyperLog.e("Exception:FORMS:SetHistFormId", " put HistId: "+e.getMessage());
        }

        try {
            BufferedWriter bw;
            // Opening with append=false truncates the file, so the new JSON replaces the old
            // content rather than adding to it.
            bw = new BufferedWriter(new FileWriter(formInputFile1, false));
            bw.write(jbodyform.toString());
            bw.close();
        } catch (Exception e) {
            HyperLog.e("Exception:FORMS:SetHistFormId","on SetHistId: "+e.getMessage());
        }

    }


    /**
     * Reports mock-location state only on a change: isMockLocation against the last reported
     * mockEnabled. Repeated calls with the same state send nothing.
     */
    public static void checkMockLocation() {
        if (isMockLocation && !mockEnabled) {
            mockEnabled = true;
            Utils.sendMockLocation(true);
        } else if (!isMockLocation && mockEnabled) {
            mockEnabled = false;
            Utils.sendMockLocation(false);
        }
    }


    public void sendReportState(boolean isReporting) {
        // Acts only when the requested state differs from the stored reportState, so repeated
        // start or end calls queue one report each way.
        if (isReporting != Utils.getBooleanPrefs("reportState", false)) {
            // Without the database nothing is queued, and reportState is not updated, so a later
            // call retries.
            if (Constants.mAPLDatabase != null) {
                // Starting or ending the working day clears any pause state.
                Utils.setLongPrefs("pauseBeginTime", 0);
                Utils.setLongPrefs("pauseEndTime", 0);
                Utils.setBooleanPrefs("pauseState", false);
                long currentTime = 0;
                if (isReporting) {
                    HyperLog.i(TAG, "sendReportState");
                    getLastLocationAPI();
                    // The start report takes the workday start time from Utils.getWDTime and first
                    // requests a fresh cached fix to refresh the baseline.
                    currentTime = Utils.getWDTime(true);
                } else {
                    currentTime = Utils.getWDTime(false);
                }
                // The message includes the Gpskm distance counter at the moment of the report.
                String msgPos = Utils.getReportState(isReporting, Utils.getIntegerCfg("Gpskm"), currentTime);
                HyperLog.i(TAG, "sendReportState: " + msgPos);
                Constants.mAPLDatabase.addReport(new Report(currentTime, msgPos, "Panic", "0"));
                // Updating lastSent delays the next heartbeat in checkAndSendData.
                Utils.lastSent = System.currentTimeMillis();
                // Signals the socket writer that queued reports are waiting.
                SocketManager.setWriteAvailable(true);
                Utils.setBooleanPrefs("reportState", isReporting);
                //stats
                if (Utils.getBooleanPrefs("crm", false)) {
                    // With crm enabled, stats are requested for the license and device id;
                    // otherwise the cached stats are cleared.
                    Utils.getStats(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null));
                } else {
                    Utils.setStringPrefs("arrStats", "");
                }
            }
        }
    }

    /**
     * Queues an automatic end-of-day report at the given time and marks the day stopped. Unlike
     * sendReportState, it does not compare with reportState or check the database, so
     * Constants.mAPLDatabase must already be open.
     */
    public static void stopMix(long currentTime) {
        String msgPos = Utils.getReportState(false, Utils.getIntegerCfg("Gpskm"), currentTime);
        HyperLog.i(TAG, "stopMix: " + msgPos);
        Constants.mAPLDatabase.addReport(new Report(currentTime, msgPos, "Panic", "0"));
        Utils.lastSent = System.currentTimeMillis();
        SocketManager.setWriteAvailable(true);
        // Resets the manual clock-in state held by MarcajeActivity and marks the stop as
        // automatic.
        MarcajeActivity.resetManual(Constants.appContext);
        Utils.setBooleanPrefs("StopAutomatic", true);
        Utils.setBooleanPrefs("reportState", false);
    }

    private void sendPauseState(boolean isPaused) {
        // Acts only on a change of the stored pauseState and only with the database open.
        if (isPaused != Utils.getBooleanPrefs("pauseState", false)) {
            if (Constants.mAPLDatabase != null) {
                long pauseTime = Utils.getPauseTime(isPaused);
                getLastLocationAPI();
                if (isPaused) {
                    checkSettings(Constants.appContext);
                    // A pause start stores the pause begin time, switches the report flags and
                    // saves the wall-clock start, plus a formatted time for display.
                    Utils.setLongPrefs("pauseBeginTime", pauseTime);
                    Utils.setBooleanPrefs("pause", true);
                    Utils.setBooleanPrefs("report", false);
                    Utils.setLongPrefs("pause_time", new Date().getTime());
                    Utils.setBooleanPrefs("play_running", false);
                    Constants.sp.edit().putString("pause_time_text", DateUtils.formatDateTime(Constants.appContext, new Date().getTime(), DateUtils.FORMAT_SHOW_TIME)).apply();
                } else {
                    Utils.setLongPrefs("pauseEndTime", pauseTime);
                    // On resume, the elapsed pause is added to paused_time_sum. For example,
                    // pause_time 12:00:00 and a resume at 12:30:00 add 1,800,000 ms.
                    long total_time = Utils.getLongPrefs("paused_time_sum", 0) + (new Date().getTime() - Utils.getLongPrefs("pause_time", 0));
                    Utils.setLongPrefs("paused_time_sum", total_time);
                    Utils.setLongPrefs("pause_time", 0);
                    Utils.setBooleanPrefs("pause", false);
                    Utils.setBooleanPrefs("report", true);
                    Utils.setBooleanPrefs("play_running", true);
                }
                String msgPos = Utils.getPauseState(isPaused, pauseTime);
                HyperLog.i(TAG, "sendPauseState: " + msgPos);
                // Pause reports are stored with the pause time, not the current time.
                Constants.mAPLDatabase.addReport(new Report(pauseTime, msgPos, "Panic", "0"));
                Utils.lastSent = System.currentTimeMillis();
                SocketManager.setWriteAvailable(true);
                Utils.setBooleanPrefs("pauseState", isPaused);
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        HyperLog.i(TAG, "onTaskRemoved");
        // Only a licensed install is restarted after its task is removed.
        String license = Utils.getStringPrefs("license", null);
        if (license != null) {
            Intent restartServiceTaskIntent = new Intent(getApplicationContext(), this.getClass());
            restartServiceTaskIntent.setPackage(getPackageName());
            // Request code 1 with FLAG_ONE_SHOT; FLAG_IMMUTABLE is added from Android M.
            PendingIntent restartPendingIntentTask = PendingIntent.getService(getApplicationContext(), 1,restartServiceTaskIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // Restarts the service about one second later on the elapsed-time clock, which keeps
            // running in deep sleep but does not wake the device.
            alarmService.set(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime()+1000,restartPendingIntentTask);
        }
    }

    private void schedulePeriodicJob() {
        int retSchedule;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, the watchdog is a periodic JobScheduler job with id JOB_PERIODIC and
            // period GPS_WATCHDOG_TIME, run by JobExecution.
            retSchedule = StartJob(Constants.JOB_PERIODIC,Constants.GPS_WATCHDOG_TIME,true);
            if(retSchedule==JobScheduler.RESULT_SUCCESS) {
                HyperLog.i("LOC","Periodic programmed");
            }
            else {
                HyperLog.i("LOC", "Periodic FAILED: " + retSchedule);
            }
        }
        else {
            iPeriodic = new Intent("PeriodicReport");
            // Below Lollipop, a PeriodicReport broadcast goes to mAlarmReceiver, which calls
            // GPSWathdog.
            pendingPeriodic = PendingIntent.getBroadcast(this, 0, iPeriodic,Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);
            Log.d("LOC", "Periodic programmed: setInexactRepeating");
            // The first alarm is now, then roughly every 60 s; inexact repeating lets the system
            // batch deliveries.
            mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis(), 60000, pendingPeriodic);
        }
        isScheduleJob=true;
    }

    /**
     * Builds the StartGPS alarm intent for one day of the week. The request code is the day id, so
     * each day has its own PendingIntent. FLAG_UPDATE_CURRENT makes rescheduling a day replace its
     * extras rather than add a second alarm.
     */
    public static PendingIntent pIntentStartGPS(Context context, int day) {

        Intent in=new Intent("StartGPS");

        in.putExtra("id",day);
        return PendingIntent.getBroadcast(context, day, in, Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * StopGPS counterpart of pIntentStartGPS, keyed by day of week; startGPS sets it stopGps
     * minutes after tracking starts.
     */
    public static PendingIntent pIntentStopGPS(Context context,int day){

        Intent iMove=new Intent("StopGPS");
        iMove.putExtra("id",day);
        return  PendingIntent.getBroadcast(context, day, iMove, Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * StartWD notification intent. startWDMillis is in seconds, because scheduleWD divides by 1000
     * and startWD multiplies back.
     */
    public static PendingIntent pIntentStartWD(Context context, int day, String startTime , long millis) {

        Intent wd=new Intent("StartWD");

        wd.putExtra("id",day);
        wd.putExtra("text",startTime);
        wd.putExtra("startWDMillis",millis);

        return PendingIntent.getBroadcast(context, day, wd, Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * StopWD intent carrying the stop text, the time in seconds, and whether the day should be
     * stopped automatically (stopWD then calls stopMix).
     */
    public static PendingIntent pIntentStopWD(Context context, int day, String stopTime , long millis, boolean stopAutomatic) {

        Intent wd=new Intent("StopWD");

        wd.putExtra("id",day);
        wd.putExtra("text",stopTime);
        wd.putExtra("stopWDMillis",millis);
        wd.putExtra("StopAutomatic",stopAutomatic);
        HyperLog.i(TAG,"pIntentStopWD:stopWDMillis:"+millis);

        return PendingIntent.getBroadcast(context, day, wd, Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * The action is chosen by the caller, and timeMillis holds milliseconds, matching pauseWD,
     * which does not multiply by 1000.
     */
    public static PendingIntent pIntentPause(Context context, String startOrStop, int day, String pauseMessage , long millis) {

        Intent pause=new Intent(startOrStop);

        pause.putExtra("id",day);
        pause.putExtra("text",pauseMessage);
        pause.putExtra("timeMillis",millis);

        return PendingIntent.getBroadcast(context, day, pause, Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * MessWD intent; timeMillis holds seconds here, as messWD multiplies by 1000.
     */
    public static PendingIntent pIntentMessage(Context context, int day, String message , long millis) {

        Intent pause=new Intent("MessWD");

        pause.putExtra("id",day);
        pause.putExtra("text",message);
        pause.putExtra("timeMillis",millis);
        HyperLog.i(TAG,"pIntentMessage:messMillis:"+millis);

        return PendingIntent.getBroadcast(context, day, pause, Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);

    }

    public void scheduleResetCalendar() {

        // FLAG_CANCEL_CURRENT replaces any previous ResetCalendar PendingIntent, so repeated calls
        // keep one daily alarm.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent("ResetCalendar"), Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Targets 00:01 today; seconds and milliseconds keep the current values, which is why the
        // receiver compares whole minutes.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 1);

        // A first trigger already past fires at once and then repeats daily; the receiver ignores
        // any delivery outside 00:01 to 00:06.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pi);
        DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
        DateTime dateSet = new DateTime(calendar.getTimeInMillis());

    }

    /**
     * Schedules each day's alarms from the weekCalendar JSON. Top-level keys hold shared texts,
     * margins and sign flags; keys 1 to 7 hold a day's from and to times and up to two timed
     * messages. Request codes per day: id for start, id+1000 for the last-call start, id+2000 for
     * stop, id+3000 for automatic stop, id+4000 and id+5000 for the messages.
     */
    private void scheduleWD() {

        HyperLog.i(TAG,"scheduleWD");

        // Margins in minutes. A stop margin of -1 means no automatic stop is scheduled, and any
        // existing one is cancelled.
        int init_day_margin=0;
        int stop_day_margin=-1;

        // An empty calendar schedules nothing and leaves isChangeCalendar untouched.
        String json = Constants.sp.getString("weekCalendar", "");

        HyperLog.i(TAG,"scheduleWD:json: "+json);

        if (!json.equals("")) {
            JSONObject obj;
            Calendar calendarDay, calendarDayStop;
            int today;
            try {

                obj = new JSONObject(json);
                String startTime="";
                String stopTime="";

                // notif_start_wd records whether the calendar carries a start text.
                if(obj.has("start")){
                    startTime= obj.getString("start");
                    Utils.setBooleanPrefs("notif_start_wd", true);
                }
                else{

                    Utils.setBooleanPrefs("notif_start_wd", false);
                }

                if(obj.has("stopTime")){
                    stopTime= obj.getString("stopTime");
                }

                // stopDuration is stored as the working-day text for display elsewhere.
                if(obj.has("stopDuration")){

                    Utils.setStringPrefs("workday_text", obj.getString("stopDuration"));
                }
                String startPauseMessage;
                String endPauseMessage;
                if(obj.has("startPauseMessage")){
                    startPauseMessage= obj.getString("startPauseMessage");
                }
                if(obj.has("endPauseMessage")){
                    endPauseMessage= obj.getString("endPauseMessage");
                }
                // initDayMargin comes as text and empty means 0; workDayStopMargin comes as an
                // int.
                if(obj.has("initDayMargin") && !obj.getString("initDayMargin").equals("")){
                    init_day_margin=  Integer.parseInt(obj.getString("initDayMargin"));
                }
                if(obj.has("workDayStopMargin")){
                    stop_day_margin= obj.getInt("workDayStopMargin");
                }
                // Sign flags are copied only when present and not null, so absent keys keep their
                // earlier values.
                if(obj.has("strictSign") && !obj.isNull("strictSign")){
                    Utils.setBooleanPrefs("strictSign", obj.getBoolean("strictSign"));
                }
                if(obj.has("voiceSign") && !obj.isNull("voiceSign")){
                    Utils.setBooleanPrefs("voiceSign", obj.getBoolean("voiceSign"));
                }

                // Maps JSON day i to Calendar day id as i+1, with 7 becoming 1. For example, 1 is
                // Monday (Calendar 2) and 7 is Sunday (Calendar 1).
                for (int i = 1; i <= 7; i++) {
                    if (obj.has(Integer.toString(i))) {
                        JSONObject day = (JSONObject) obj.get(Integer.toString(i));
                        // A day spanning 00:00–00:00, 00:00–23:59 or 00:00–23:45 gets no alarms;
                        // any existing start, stop and first message alarms for it are cancelled
                        // instead.
                        if (day.getString("from").equalsIgnoreCase("00:00") && day.getString("to").equalsIgnoreCase("00:00") || day.getString("from").equalsIgnoreCase("00:00") && day.getString("to").equalsIgnoreCase("23:59") || day.getString("from").equalsIgnoreCase("00:00") && day.getString("to").equalsIgnoreCase("23:45")) {
                            //Eliminamos alarmas de deshabilitar si es necesario
                            int id = i + 1;
                            if (i == 7) id = 1;

                            // FLAG_NO_CREATE returns null when no matching PendingIntent exists,
                            // so this only probes for an existing StartWD alarm.
                            boolean alarmUp = (PendingIntent.getBroadcast(this, id,
                                    new Intent("StartWD"),
                                    Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_NO_CREATE)
                                    != null);

                            HyperLog.i(TAG,"alarmUp: "+alarmUp);

                            if (alarmUp) {
                                HyperLog.i(TAG, "Alarm is already active");
                                Intent intent = new Intent("StartWD");
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_CANCEL_CURRENT);
                                mAlarmManager.cancel(pendingIntent);
                                pendingIntent.cancel();
                                intent = new Intent("StopWD");
                                // The stop alarm for the same day uses request code id + 2000, so
                                // it must be cancelled with that code.
                                pendingIntent = PendingIntent.getBroadcast(this, id + 2000, intent, Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_CANCEL_CURRENT);
                                mAlarmManager.cancel(pendingIntent);
                                pendingIntent.cancel();
                            }

                            // The message alarms use request code id + 4000.
                            id += 4000;

                            boolean alarmMessageUp = (PendingIntent.getBroadcast(this, id,
                                    new Intent("MessWD"),
                                    Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_NO_CREATE)
                                    != null);

                            HyperLog.i(TAG,"alarmMessage: "+alarmMessageUp);

                            if (alarmMessageUp) {
                                HyperLog.i(TAG, "Alarm Message is already active");
                                Intent intent = new Intent("MessWD");
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, intent, Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_CANCEL_CURRENT);
                                mAlarmManager.cancel(pendingIntent);
                                pendingIntent.cancel();
                            }

                        } else {
                            // Calendar day of week (Sunday = 1) for this entry
                            int id = i + 1;

                            if (i == 7) id = 1;
                            // The calendar keeps the current seconds and milliseconds; the
                            // receivers compare whole minutes, so this offset has no effect.
                            calendarDay = Calendar.getInstance();

                            today = calendarDay.get(Calendar.DAY_OF_WEEK);
                            // Times must be HH:mm. For example, "08:30" gives 8 and 30. A shorter
                            // string throws; the catch below aborts the rest of the week and
                            // leaves isChangeCalendar set, so the next checkCalendar retries.
                            int hourA=Integer.parseInt(day.getString("from").substring(0,2));
                            int minutesA=Integer.parseInt(day.getString("from").substring(3,5));
                            calendarDay.set(Calendar.HOUR_OF_DAY,hourA);
                            calendarDay.set(Calendar.MINUTE,minutesA);
                            // Setting DAY_OF_WEEK moves within the current week. Days before
                            // today, except Sunday, move a week ahead. For example, on a Wednesday
                            // (4) a Monday entry (2) goes to next Monday. An earlier time today is
                            // not moved, so its alarm fires at once and the receiver's ±5 minute
                            // window ignores it.
                            calendarDay.set(Calendar.DAY_OF_WEEK, id);

                            if (id < today && id != 1) {
                                calendarDay.add(Calendar.DATE, 7);
                            }
                            // The stop time of the same day is computed the same way as the start.
                            calendarDayStop = Calendar.getInstance();
                            today = calendarDayStop.get(Calendar.DAY_OF_WEEK);
                            int hourAS=Integer.parseInt(day.getString("to").substring(0,2));
                            int minutesAS=Integer.parseInt(day.getString("to").substring(3,5));
                            calendarDayStop.set(Calendar.HOUR_OF_DAY,hourAS);
                            calendarDayStop.set(Calendar.MINUTE,minutesAS);
                            calendarDayStop.set(Calendar.DAY_OF_WEEK, id);
                            if (id < today && id != 1) {
                                calendarDayStop.add(Calendar.DATE, 7);
                            }

                            // First scheduled message
                            Calendar calendarDayTimeMess=null;
                            String messageText="";
                            // The optional first message uses the same HH:mm parsing and week
                            // shift; its text is shown by messWD.
                            if(day.has("timeMessage")){
                                JSONObject timeMess= day.getJSONObject("timeMessage");
                                calendarDayTimeMess = Calendar.getInstance();
                                today = calendarDayTimeMess.get(Calendar.DAY_OF_WEEK);
                                int hourAM=Integer.parseInt(timeMess.getString("hour").substring(0,2));
                                int minutesADM=Integer.parseInt(timeMess.getString("hour").substring(3,5));
                                messageText= timeMess.getString("text");
                                calendarDayTimeMess.set(Calendar.HOUR_OF_DAY,hourAM);
                                calendarDayTimeMess.set(Calendar.MINUTE,minutesADM);
                                calendarDayTimeMess.set(Calendar.DAY_OF_WEEK, id);

                                if (id < today && id != 1) {
                                    calendarDayTimeMess.add(Calendar.DATE, 7);
                                }
                            }
                            // Second scheduled message
                            Calendar calendarDayTimeMess2=null;
                            String messageText2="";
                            if(day.has("timeMessage2")){
                                JSONObject timeMess= day.getJSONObject("timeMessage2");
                                calendarDayTimeMess2 = Calendar.getInstance();
                                today = calendarDayTimeMess2.get(Calendar.DAY_OF_WEEK);
                                int hourAM=Integer.parseInt(timeMess.getString("hour").substring(0,2));
                                int minutesADM=Integer.parseInt(timeMess.getString("hour").substring(3,5));
                                messageText2=timeMess.getString("text");
                                calendarDayTimeMess2.set(Calendar.HOUR_OF_DAY,hourAM);
                                calendarDayTimeMess2.set(Calendar.MINUTE,minutesADM);
                                calendarDayTimeMess2.set(Calendar.DAY_OF_WEEK, id);

                                if (id < today && id != 1) {
                                    calendarDayTimeMess2.add(Calendar.DATE, 7);
                                }
                            }

                            // Flexible mode only sends start and stop notifications, with an
                            // optional automatic stop; fixed mode instead schedules a StartGPS
                            // alarm at the day's start.
                            if(Utils.getBooleanPrefs("flexible",false)){

                                // These are aliases of calendarDay and calendarDayStop, so the
                                // margin additions below change those objects too.
                                Calendar calendarInit=calendarDay;
                                Calendar calendarEnd=calendarDayStop;

                                String lastCall= getApplicationContext().getString(R.string.last_call);

                                // Work day start notification
                                mAlarmManager.set(AlarmManager.RTC_WAKEUP,calendarInit.getTimeInMillis(),pIntentStartWD(this,id,startTime,calendarInit.getTimeInMillis()/1000));

                                // A non-zero initial margin adds a last-call notification. For
                                // example, start 08:00 with margin 15 triggers at 08:15 plus 15
                                // ms, with its text prefixed by the last_call string.
                                if(init_day_margin!=0){

                                    calendarInit.add(Calendar.MINUTE,init_day_margin);
                                    mAlarmManager.set(AlarmManager.RTC_WAKEUP,calendarInit.getTimeInMillis()+init_day_margin,pIntentStartWD(this,id+1000,lastCall+startTime,calendarInit.getTimeInMillis()/1000+init_day_margin));

                                }
                                // Work day stop notification
                                mAlarmManager.set(AlarmManager.RTC_WAKEUP,calendarEnd.getTimeInMillis(),pIntentStopWD(this,id+2000,stopTime,calendarEnd.getTimeInMillis()/1000,false));

                                // A stop margin other than -1 schedules an automatic stop that
                                // many minutes after the stop time; for example, stop 18:00 with
                                // margin 30 fires at 18:30 with StopAutomatic=true.
                                if(stop_day_margin!=-1){

                                    calendarEnd.add(Calendar.MINUTE,stop_day_margin);

                                    HyperLog.i(TAG,"22:stopMargin:dayStop.getTimeInMillis():"+calendarEnd.getTimeInMillis());
                                    mAlarmManager.set(AlarmManager.RTC_WAKEUP,calendarEnd.getTimeInMillis(),pIntentStopWD(this,id+3000,"",calendarEnd.getTimeInMillis()/1000,true));

                                }else{

                                    //Deletes the automatic stop
                                    Intent automaticStopWD=new Intent("StopWD");
                                    boolean stopWD = (PendingIntent.getBroadcast(this, id+3000,
                                            automaticStopWD,
                                            Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT)
                                            != null);
                                    if (stopWD) {
                                        HyperLog.i(TAG,"STOP_WD:existe");
                                        PendingIntent pendingWDIntent = PendingIntent.getBroadcast(this, id+3000, automaticStopWD, Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_CANCEL_CURRENT);
                                        mAlarmManager.cancel(pendingWDIntent);
                                        pendingWDIntent.cancel();
                                    }
                                }

                            }
                            else {
                                // Fixed mode: the StartGPS alarm uses the day id as request code,
                                // the same code startGPS reuses for next week's alarm.
                                mAlarmManager.set(AlarmManager.RTC_WAKEUP,calendarDay.getTimeInMillis(),pIntentStartGPS(this,id));
                            }

                            boolean messageUp = true;
                            // Schedule the messages or cancel the existing ones
                            if(calendarDayTimeMess!=null){

                                HyperLog.i(TAG,"MESS_WD:time:"+calendarDayTimeMess.getTimeInMillis());
                                // A present message is scheduled with request code id + 4000 and
                                // its time in seconds.
                                mAlarmManager.set(AlarmManager.RTC_WAKEUP,calendarDayTimeMess.getTimeInMillis(),pIntentMessage(this,id+4000,messageText,calendarDayTimeMess.getTimeInMillis()/1000));

                            }else {
                                Intent mess1=new Intent("MessWD");
                                messageUp = (PendingIntent.getBroadcast(this, id+4000,
                                        mess1,
                                        Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT)
                                        != null);
                                if (messageUp) {
                                    HyperLog.i(TAG,"MESS_WD_1:existe");
                                    PendingIntent pendingMessIntent = PendingIntent.getBroadcast(this, id+4000, mess1, Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_CANCEL_CURRENT);
                                    mAlarmManager.cancel(pendingMessIntent);
                                    pendingMessIntent.cancel();
                                }
                            }
                            if(calendarDayTimeMess2!=null){
                                HyperLog.i(TAG,"MESS_WD_2:time:"+calendarDayTimeMess2.getTimeInMillis());
                                // The second message uses request code id + 5000.
                                mAlarmManager.set(AlarmManager.RTC_WAKEUP,calendarDayTimeMess2.getTimeInMillis(),pIntentMessage(this,id+5000,messageText2,calendarDayTimeMess2.getTimeInMillis()/1000));

                            }else {
                                Intent mess2=new Intent("MessWD");
                                messageUp = (PendingIntent.getBroadcast(this, id+5000,
                                        mess2,
                                        Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT)
                                        != null);
                                if (messageUp) {
                                    HyperLog.i(TAG,"MESS_WD_2:existe");
                                    PendingIntent pendingMessIntent = PendingIntent.getBroadcast(this, id+5000, mess2, Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_CANCEL_CURRENT);
                                    mAlarmManager.cancel(pendingMessIntent);
                                    pendingMessIntent.cancel();
                                }
                            }

                            // setCalendarGPS records that at least one working day was scheduled.
                            Utils.setBooleanPrefs("setCalendarGPS", true);
                        }
                    }
                }
                Utils.setBooleanPrefs("isChangeCalendar", false);

            } catch (Exception e) {
                // Any exception aborts the remaining days and is only logged.
                HyperLog.e(TAG,"Exception:"+e.getMessage());
            }
        }
    }

    /**
     * Shows the start-of-day notification for a StartWD alarm, only in flexible mode (true when
     * the key is unset), outside reporting, not paused, on a working day, with non-empty text.
     * millis is in seconds.
     */
    public void startWD(String startTime, long millis){

        DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
        // Both times are cut to the whole minute before comparing.
        DateTime dateNotif = new DateTime(millis*1000).withSecondOfMinute(0).withMillisOfSecond(0);

        HyperLog.i(TAG,"startWD: "+fmt.print(dateNotif)+" millis:"+millis);

        DateTime dateNow = new DateTime().withSecondOfMinute(0).withMillisOfSecond(0);
        HyperLog.i(TAG,"now: "+fmt.print(dateNow));

        if(Utils.getBooleanPrefs("flexible",true) && !Utils.isTimeToReport && !Utils.getBooleanPrefs("pause", false)) {

            // The alarm counts only within ±5 minutes of its scheduled minute. For example,
            // scheduled 08:00 and delivered 08:04 shows it; delivered at 08:07, or fired at once
            // for an earlier time today, it is ignored.
            if(!dateNow.isBefore(dateNotif.minusMinutes(5)) && !dateNow.isAfter(dateNotif.plusMinutes(5))){
                // Only on working days
                if(!Utils.evaluateHoliday(CalendarDay.today()) && !Utils.evaluateFestivo(CalendarDay.today()) && !startTime.isEmpty()){
                    sendWorkingDayNotification(startTime);
                }
            }
        }
    }

    /**
     * Handles StopWD alarms in flexible mode while reporting or paused, within ±5 minutes of the
     * scheduled minute. A normal alarm shows the stop text on working days. An automatic one ends
     * the day whatever the holidays.
     */
    private void stopWD(String stopTime, long millis, boolean autoStop){

        DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
        DateTime dateNotif = new DateTime(millis*1000).withSecondOfMinute(0).withMillisOfSecond(0);
        HyperLog.v(TAG,"stopWD: "+fmt.print(dateNotif)+" millis:"+millis+" stopAutomatic: "+autoStop);

        DateTime dateNow = new DateTime().withSecondOfMinute(0).withMillisOfSecond(0);
        HyperLog.i(TAG,"now: "+fmt.print(dateNow));

        // A paused day still counts, so an automatic stop can end a day that was left on pause.
        if(Utils.getBooleanPrefs("flexible",true) && (Utils.isTimeToReport || (!Utils.isTimeToReport && Utils.getBooleanPrefs("pause", false)))) {

            if(!dateNow.isBefore(dateNotif.minusMinutes(5)) && !dateNow.isAfter(dateNotif.plusMinutes(5))){
                // Si es dia laborable
                if(!Utils.evaluateHoliday(CalendarDay.today()) && !Utils.evaluateFestivo(CalendarDay.today()) && !autoStop && !stopTime.isEmpty()) {
                    sendWorkingDayNotification(stopTime);
                }
                // Automatic stop: queues the end report and tells the UI, then stops the active
                // motion detector and location updates.
                if(autoStop){
                    HyperLog.i(TAG, "stopAutomatic");
                    // The alarm's seconds value becomes the report time, so the stop is recorded
                    // at its scheduled minute rather than at delivery.
                    stopMix(millis);
                    Utils.sendMsgToActivity(Constants.NO_TIME_REPORT, null);
                    // In activity mode, the stop geofence is only flagged here; the next watchdog
                    // tick removes it.
                    if (Utils.isReportActivity()) {
                        // Stop Activity detection
                        removeActivityUpdates();
                        String fenceKey = Utils.getStringPrefs("stop_fence_key", null);
                        if (fenceKey != null) {
                            //Marcar para remover geoFence
                            Utils.setBooleanPrefs("removeGeofence", true);
                        }
                    } else {
                        stopAccelerometer();
                    }
                    if (!isStopLocation) {
                        stopLocation();
                    }
                }
            }
        }
    }

    /**
     * Starts or ends an automatic pause within ±5 minutes of millis, which here is in
     * milliseconds.
     */
    public void pauseWD(String type, String body, long millis) {

        HyperLog.i(TAG,"pauseWD:"+type);
        DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
        DateTime dateNotif = new DateTime(millis).withSecondOfMinute(0).withMillisOfSecond(0);

        HyperLog.i(TAG,"pauseWD:dateNotif: "+fmt.print(dateNotif)+" millis:"+millis);

        DateTime dateNow= new DateTime().withSecondOfMinute(0).withMillisOfSecond(0);
        HyperLog.i(TAG, "pauseWD:now: " + fmt.print(dateNow));

        if(!dateNow.isBefore(dateNotif.minusMinutes(5)) && !dateNow.isAfter(dateNotif.plusMinutes(5))){

            // A pause starts only while reporting and not already paused; a resume only while not
            // reporting and with pause set (true when the key is unset).
            if(Utils.isTimeToReport && type.equals("StartPause")  && !Utils.getBooleanPrefs("pause", false)){

                Utils.workdayPauseAuto();

            }else if(!Utils.isTimeToReport && type.equals("StopPause") &&  Utils.getBooleanPrefs("pause", true) ){

                Utils.workdayResumeAuto();

            }
        }
    }

    /**
     * Shows a timed calendar message within ±5 minutes of its scheduled minute, skipping holidays;
     * millis is in seconds.
     */
    public void messWD(String text, long millis){

        DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
        DateTime dateNotif = new DateTime(millis*1000).withSecondOfMinute(0).withMillisOfSecond(0);

        HyperLog.i(TAG,"messWD: "+fmt.print(dateNotif)+" millis:"+millis);

        DateTime dateNow = new DateTime().withSecondOfMinute(0).withMillisOfSecond(0);

        if (!dateNow.isBefore(dateNotif.minusMinutes(5)) && !dateNow.isAfter(dateNotif.plusMinutes(5))) {
            if(!Utils.evaluateHoliday(CalendarDay.today()) && !Utils.evaluateFestivo(CalendarDay.today())){
                // Si es dia laborable
                HyperLog.i(TAG, "messWD:sendMessageNotification:Dia Laboral");
                sendMessageNotification(text);
            }else{
                // Si es festivo
                HyperLog.i(TAG, "messWD: NOT: sendMessageNotification:FESTIVO");
            }
        }
    }

    /**
     * Posts with notification id 1, the same id sendMessageNotification uses, so each notification
     * replaces the previous one.
     */
    private void sendWorkingDayNotification(String text) {
        HyperLog.i(TAG, "sendWorkingDayNotification");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_notif)
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text);
        Intent intent = new Intent(this, NavigationActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(intent);
        // Tapping opens NavigationActivity through a back stack built by TaskStackBuilder.
        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
    }

    /**
     * Same builder as sendWorkingDayNotification, with the calendar message as text and the shared
     * id 1.
     */
    private void sendMessageNotification(String text) {
        HyperLog.i(TAG, "sendMessageNotification");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_notif)
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text);
        Intent intent = new Intent(this, NavigationActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(intent);
        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
    }

    /**
     * Composes a location report and queues it for sending.
     */
    public static void sendLocation(Location location, boolean manual) {
        long current=System.currentTimeMillis()/1000;
        // The report time is in seconds. After a reboot, onStartCommand stores ts_reboot; the
        // first report afterwards takes that time and clears the key, so only one report carries
        // it.
        long rebootTs=0;

        if (Constants.sp.getLong("ts_reboot", 0) > 0) {
            HyperLog.i(TAG, "reboot device");

            rebootTs=Constants.sp.getLong("ts_reboot", 0);
            current = rebootTs;
            Constants.sp.edit().putLong("ts_reboot", 0).commit();
        }
        // Created lazily because static callers may run before onCreate has built it.
        if (mLocationManager == null) {
            mLocationManager = new LocManager();
        }

        String msgData;
        if (location != null) {
            // A fix time ahead of the report time is capped and its speed flag cleared. For
            // example, current 1000 and fix time 1003 send tsGPS 1000 with hSpeed false.
            long tsGPS = location.getTime() / 1000;
            boolean hSpeed;
            if (tsGPS > current) {
                tsGPS = current;
                hSpeed = false;
            } else {
                hSpeed = location.hasSpeed();
            }
            // The message carries battery level, speed, accuracy, bearing, panic flag, stored
            // is_moving, GPS and location settings, the fix time, the reboot time and the Gpskm
            // counter.
            msgData = Utils.getMessage(current, location.getLatitude(), location.getLongitude(), Constants.sp.getInt("batt_level", 0), location.getSpeed(), location.getAccuracy(),
                    hSpeed, location.getBearing(), manual, Constants.sp.getBoolean("is_moving", false), mLocationManager.isGPSEnabled(), Utils.isLocationEnabled(Constants.appContext), 0, 0, 0, tsGPS, rebootTs, Utils.getIntegerCfg("Gpskm"));
        } else {
            // A null location still queues a report with zero coordinates and no fix time, so
            // device state is still sent.
            msgData = Utils.getMessage(current, 0, 0, Constants.sp.getInt("batt_level", 0), 0, 0, false, 0, manual, Constants.sp.getBoolean("is_moving", false), mLocationManager.isGPSEnabled(), Utils.isLocationEnabled(Constants.appContext), 0, 0, 0, 0L, rebootTs, Utils.getIntegerCfg("Gpskm"));
        }

        HyperLog.i(TAG, "sendLocation:" + msgData);
        //Save msg on Db
        Constants.mAPLDatabase.addReport(new Report(current, msgData, "Panic", "0"));
        // Updating lastSent delays the heartbeat in checkAndSendData; the UI is told which kind of
        // report is pending.
        Utils.lastSent = System.currentTimeMillis();
        if(manual){
            Utils.sendMsgToActivity(Constants.PENDING_SENDING_ACTION_PANIC,null);
        }else{
            Utils.sendMsgToActivity(Constants.PENDING_SENDING_ACTION,null);
        }
        // Requires Constants.sp and Constants.mAPLDatabase to be set already; the row is queued,
        // then the writer is woken.
        SocketManager.setWriteAvailable(true);
    }

    public static void sendConfiguration(){
        long current=System.currentTimeMillis()/1000;
        String msgCfg;
        // Builds "+ANDROID,<device id>,C|O|<seconds>" followed by one "|n;value" per CfgValues
        // row, n counting from 1. For example, two rows with values 50 and 60000 give
        // "...|1;50|2;60000$".
        String msgData = "+ANDROID," + Utils.getStringPrefs(Constants.DEVICE_ID,null) + ",C|O|" + current;

        //Send specific config data based on Constants.CfgValues
        for (int i = 0; i < Constants.CfgValues.length; i++) {
            msgData = msgData + "|" + (i + 1) + ";" + Utils.getIntegerCfg(Constants.CfgValues[i][0]);
        }
        msgCfg = msgData + "$";

        //Save msg on Db
        Constants.mAPLDatabase.addReport(new Report(current, msgCfg, "Panic", "0"));

        // The configuration goes out on the same queue and writer as the position reports.
        SocketManager.setWriteAvailable(true);
    }

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            try {
                // The stored level changes only on a drop of at least INTERVAL_BATT_NOTIFY or on
                // any rise. For example, with interval 5 and 80 stored: 77 is ignored, 75 is
                // stored, 81 is stored. Exceptions are swallowed.
                battery = intent.getIntExtra("level", 0);
                int lastValue = prefs.getInt("batt_level", 0);
                if((lastValue - battery ) >= Constants.INTERVAL_BATT_NOTIFY)
                    Utils.setIntegerPrefs("batt_level",battery);
                else
                    if((lastValue - battery)<0)
                        Utils.setIntegerPrefs("batt_level",battery);
            } catch (Exception e) {
            }
        }
    };

    private BroadcastReceiver mAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HyperLog.i(TAG, "mAlarmReceiver:intent: " + intent.getAction());
            // Routes each registered alarm action; the extras read must match those the pIntent
            // builders put.
            switch(intent.getAction()) {
                case "MessWD":
                    messWD(intent.getStringExtra("text"),intent.getLongExtra("timeMillis",0));
                    break;
                case "StartWD":
                    startWD(intent.getStringExtra("text"),intent.getLongExtra("startWDMillis",0));
                    break;
                case "StopWD":
                    stopWD(intent.getStringExtra("text"),intent.getLongExtra("stopWDMillis",0),intent.getBooleanExtra("StopAutomatic",false));
                    break;
                case "StopGPS":
                    // A StopGPS alarm acts only during a start-of-day run; otherwise updates
                    // driven by motion detection keep running.
                    if (isStartDay) {
                        HyperLog.i(TAG, "mAlarmReceiver:stopLocation");
                        stopLocation();
                    }
                    break;
                case "StartGPS":
                    // The id extra is the day of week, which Utils.isStartReport uses to confirm
                    // this day starts tracking.
                    startGPS(context,intent.getIntExtra("id",0));
                    break;
                case "PeriodicReport":
                    GPSWathdog();
                    break;
                case "MoveEval":
                    // Accelerometer evaluation tick, from the MoveEval alarm below Lollipop.
                    EvalAccelMovement();
                    break;
                case "ResetCalendar":
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 1);

                    DateTime datetime = new DateTime(calendar.getTimeInMillis());
                    datetime = datetime.withSecondOfMinute(0).withMillisOfSecond(0);
                    DateTime nowDate = new DateTime();
                    nowDate = nowDate.withSecondOfMinute(0).withMillisOfSecond(0);

                    // Resets the calendar only if the alarm arrives between 00:01 and 00:06. For
                    // example, delivered at 00:03 it resets; a catch-up firing at 10:00 is
                    // ignored.
                    if (nowDate.isEqual(datetime) || (nowDate.isAfter(datetime) && (nowDate.isBefore(datetime.plusMinutes(5))))) {
                        HyperLog.i(TAG, "mAlarmReceiver:ALARM: RESET_CALENDAR: " + DateFormat.getInstance().format(System.currentTimeMillis()));
                        Utils.resetCalendar(context);
                    } else {
                        HyperLog.i(TAG, "mAlarmReceiver:ALARM: NO_RESET_CALENDAR: ");

                    }
                    break;
            }
        }
    };

    /**
     * On a confirmed start day, starts high-accuracy tracking as a start-of-day run. A StopGPS
     * alarm follows stopGps minutes later, and the same start is rescheduled one week ahead.
     */
    public void startGPS(Context context,int day) {

        HyperLog.i(TAG, "STARTGPS: " + DateFormat.getInstance().format(System.currentTimeMillis()) + " id: " + day);

        if (Utils.isStartReport(System.currentTimeMillis(),day)) {
            HyperLog.i(TAG,"Alarm:startGPS:startLocation");
            startLocation(LocationRequest.PRIORITY_HIGH_ACCURACY,true);
            //Schedule for next week
            Calendar next_GPS = Calendar.getInstance();

            next_GPS.setTime(new Date(System.currentTimeMillis()));
            // One week ahead keeps the same weekday, so its DAY_OF_WEEK request code matches the
            // alarm that scheduleWD set for that day and replaces it.
            next_GPS.add(Calendar.DATE, 7);

            HyperLog.i(TAG,"Alarm:GPS_next_week: " + DateFormat.getInstance().format(next_GPS.getTimeInMillis()));
            Calendar today_GPS = Calendar.getInstance();

            today_GPS.setTime(new Date(System.currentTimeMillis()));

            // For example, stopGps 10 at 08:00 schedules StopGPS at 08:10, keyed by that day of
            // week.
            today_GPS.add(Calendar.MINUTE, Utils.getIntegerCfg("stopGps"));

            HyperLog.i(TAG,"Alarm:GPS_today: " + DateFormat.getInstance().format(today_GPS.getTimeInMillis()));

            Log.d("LOC", "GPS_next_week programmed: set");

            mAlarmManager.set(
                    AlarmManager.RTC_WAKEUP, today_GPS.getTimeInMillis(),
                    pIntentStopGPS(context,today_GPS.get(Calendar.DAY_OF_WEEK)));

            mAlarmManager.set(
                    AlarmManager.RTC_WAKEUP, next_GPS.getTimeInMillis(),
                    pIntentStartGPS(context,next_GPS.get(Calendar.DAY_OF_WEEK)));
        }
    }

    /**
     * Static entry point for positions obtained outside this service's callback: same stale and
     * mock handling as onNewLocation, then an accuracy check only, with no speed filter or
     * throttle.
     */
    public static void managePosition(Context context, Location location) {
        if (((System.currentTimeMillis() - location.getTime()) / 1000) > 1800) {
            HyperLog.i(TAG, "managePosition:current location:" + location.getLongitude());
            HyperLog.i(TAG, "managePosition:diff time:" + ((System.currentTimeMillis() - location.getTime()) / 1000));
            location.setTime(System.currentTimeMillis());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Mock fixes return before the duck-out check.
            if (Utils.isFromMockProvider(location)) {
                isMockLocation = true;
                return;
            } else {
                isMockLocation = false;
            }
        }

        // Accuracy above loc_accuracy rejects the fix. Rejected fixes are only logged; unlike
        // onNewLocation, the baseline time is not refreshed.
        if (location.getAccuracy() > Utils.getIntegerCfg("loc_accuracy") || (location.getAccuracy() > Utils.getIntegerCfg("loc_accuracy") * 2
                && !mLocationManager.isGPSEnabled())) {
            HyperLog.i(TAG, "managePosition:NOT VALID:accuracy:" + location.getAccuracy());
        } else {
            HyperLog.i(TAG, "managePosition:VALID");
            // Accepted fixes are sent first and then saved as the baseline.
            sendLocation(location, Constants.WITHOUT_PANIC);
            Utils.saveLastValidPosition(location);
        }

        // The duck-out check runs for every non-mock fix, including rejected ones.
        Utils.checkDuckOut(location);

    }

    /**
     * Sends a panic report from the cached fused fix. With no location manager, or both providers
     * off, only a toast is shown.
     */
    public void sendPanic() {
        HyperLog.i(TAG, "SEND_PANIC ");
        if (mLocationManager != null) {
            if (!mLocationManager.isGPSEnabled()&& !mLocationManager.isNetWorkEnabled() ) {
                Toast.makeText(this, getString(R.string.no_location), Toast.LENGTH_LONG).show();
            } else {
                try {
                    Task<Location> locationResult=mFusedLocationClient.getLastLocation();
                    locationResult.addOnCompleteListener(task -> {
                        if (task.isSuccessful() &&task.getResult()!=null) {
                            // getLastPosition replaces the mLocation field with the position it
                            // accepts, so the panic report carries that filtered position rather
                            // than the raw fix.
                            mLocation = task.getResult();
                            getLastPosition(mLocation);
                            sendLocation(mLocation, Constants.WITH_PANIC);
                        } else {
                            HyperLog.e(TAG, "getLastPosition:Failed to get location.");
                        }
                    });
                } catch (SecurityException e) {
                    HyperLog.e(TAG, "Lost location permission." + e);
                }
            }
        }else{
            Toast.makeText(this, getString(R.string.no_location), Toast.LENGTH_LONG).show();
        }
    }

    private void getLastLocationAPI() {
        // Without coarse location permission, the permission screen opens in a new task and no fix
        // is requested.
        if (ContextCompat.checkSelfPermission(Constants.appContext,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Intent i=new Intent(Constants.appContext, NoLocationPermissionActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }else{
            try {
                // The result only updates the baseline through getLastPosition; nothing is sent
                // here.
                Task<Location> locationResult=mFusedLocationClient.getLastLocation();
                locationResult.addOnCompleteListener(task -> {
                    if (task.isSuccessful() &&task.getResult()!=null) {
                        getLastPosition(task.getResult());
                    } else {
                        HyperLog.e(TAG, "getLastPosition:Failed to get location.");
                    }
                });
            } catch (SecurityException e) {
                Log.e(TAG, "Lost location permission." + e);
            }
        }

    }

    /**
     * Returns the last valid location, updating it with the given one when that one is valid.
     */
    public Location getLastPosition(Location loc) {
        mLocation = loc;
        // Falls back to the persisted baseline when the in-memory one is missing.
        if (lastValidPosition == null) {
            lastValidPosition = Utils.getLastValidPosition();
        }
        // The mock flag is updated, but the fix is still processed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isMockLocation = Utils.isFromMockProvider(mLocation);
        }
        // Mutates the caller's Location: no speed becomes -1 and no bearing becomes 0.
        if (!mLocation.hasSpeed()) {
            mLocation.setSpeed(-1);
        }
        if (!mLocation.hasBearing()) {
            mLocation.setBearing(0);
        }

        // With no baseline, a fix is accepted in flexible mode, or when its time in seconds is at
        // or after Utils.getWDTime(true). A rejected fix is returned unchanged.
        if (lastValidPosition == null) {
            // Outside flexible mode, a location is accepted as baseline only if its time in
            // seconds is at or after Utils.getWDTime(true).
            if (mLocation != null && (((mLocation.getTime() / 1000) >= Utils.getWDTime(true) && !Constants.sp.getBoolean("flexible", false)) || (Constants.sp.getBoolean("flexible", false)))) {
                HyperLog.i(TAG, "lastValidPosition == null: " + mLocation.getLongitude() + " ; " + mLocation.getLatitude() + " ; " + mLocation.getAccuracy() + " ; " + mLocation.getTime());
                lastValidPosition = mLocation;
                Utils.saveLastValidPosition(lastValidPosition);
            }
        } else {
            //Check Valid Position
            if (mLocation.getAccuracy() > Utils.getIntegerCfg("loc_accuracy")) {
                HyperLog.i(TAG, "checkValidLocation: NOT VALID:ACCURACY: " + mLocation.getLongitude() + " ; " + mLocation.getLatitude() + " ; " + mLocation.getAccuracy() + " ; " + mLocation.getTime() + " lastValidPosition: " + lastValidPosition.getLongitude() + " ; " + lastValidPosition.getLatitude() + " ; " + lastValidPosition.getAccuracy() + " ; " + lastValidPosition.getTime());
                //Update timing and continue
                lastValidPosition.setTime(mLocation.getTime());
                Utils.saveLastValidPosition(lastValidPosition);
                // An inaccurate fix only refreshes the baseline's time, and the baseline is
                // returned in its place.
                mLocation = lastValidPosition;
            } else {
                float speedEstimation = 0;
                // Whole-second division, as in onNewLocation: a gap under one second gives
                // Infinity or NaN, and the fix is rejected.
                if (mLocation.getTime() != lastValidPosition.getTime()) {
                    speedEstimation = mLocation.distanceTo(lastValidPosition) / ((mLocation.getTime() - lastValidPosition.getTime()) / 1000);
                }
                // A fix that passes the speed check moves the baseline only when it is more than
                // 150 m away; nearer fixes refresh only its time. Both need the workday rule and a
                // newer time.
                if (speedEstimation < Constants.VALID_DISTANCE) {

                    float distance=mLocation.distanceTo(lastValidPosition);
                    // For example, a fix 200 m from the baseline replaces it; one 80 m away leaves
                    // its coordinates and moves only the time.
                    if (distance > 150.0f) {
                        HyperLog.i(TAG, "checkValidLocation: VALID: >150 m " + mLocation.getLongitude() + " ; " + mLocation.getLatitude() + " ; " + mLocation.getAccuracy() + " ; " + mLocation.getTime() + " -> " + speedEstimation + " lastValidPosition: " + lastValidPosition.getLongitude() + " ; " + lastValidPosition.getLatitude() + " ; " + lastValidPosition.getAccuracy() + " ; " + lastValidPosition.getTime());
                        if (((mLocation.getTime() / 1000) >= Utils.getWDTime(true) && !Constants.sp.getBoolean("flexible", false)) || (Constants.sp.getBoolean("flexible", false))) {
                            // An older fix never replaces a newer baseline, even beyond 150 m.
                            if (lastValidPosition.getTime() < mLocation.getTime()) {
                                HyperLog.i(TAG, "checkValidLocation:actualiza");
                                lastValidPosition = mLocation;
                                Utils.saveLastValidPosition(lastValidPosition);
                            }
                        }
                    } else {

                        HyperLog.i(TAG, "checkValidLocation: VALID: < 150 m " + mLocation.getLongitude() + " ; " + mLocation.getLatitude() + " ; " + mLocation.getAccuracy() + " ; " + mLocation.getTime() + " -> " + speedEstimation + " lastValidPosition: " + lastValidPosition.getLongitude() + " ; " + lastValidPosition.getLatitude() + " ; " + lastValidPosition.getAccuracy() + " ; " + lastValidPosition.getTime());
                        if (((mLocation.getTime() / 1000) >= Utils.getWDTime(true) && !Constants.sp.getBoolean("flexible", false)) || (Constants.sp.getBoolean("flexible", false))) {
                            if (lastValidPosition.getTime() < mLocation.getTime()) {
                                HyperLog.i(TAG, "checkValidLocation:actualiza solo time");
                                //Update timing
                                lastValidPosition.setTime(mLocation.getTime());
                                Utils.saveLastValidPosition(lastValidPosition);
                            }
                        }
                    }
                } else {
                    HyperLog.i(TAG, "checkValidLocation: NOT VALID: spdEstimation: " + mLocation.getLongitude() + " ; " + mLocation.getLatitude() + " ; " + mLocation.getAccuracy() + " ; " + mLocation.getTime() + " -> " + speedEstimation + " lastValidPosition: " + lastValidPosition.getLongitude() + " ; " + lastValidPosition.getLatitude() + " ; " + lastValidPosition.getAccuracy() + " ; " + lastValidPosition.getTime());
                }
            }
            // Whatever was decided, the method returns the baseline, which may be the new fix.
            mLocation = lastValidPosition;
        }
        return mLocation;
    }

    public void removeActivityUpdates() {
        if (mActivityRecognitionClient != null) {
            HyperLog.i(TAG, "removeActivityUpdates");
            // The same PendingIntent as the request must be passed, so removal matches.
            Task<Void> task = mActivityRecognitionClient.removeActivityUpdates(getActivityDetectionPendingIntent());
            // Stopping location updates is tied to successful removal, so a failed removal leaves
            // tracking on.
            task.addOnSuccessListener(result -> {
                stopLocation();
                isDetectingActivities = false;
                HyperLog.i(TAG, "removeActivityUpdates: success");
            });
            task.addOnFailureListener(it -> HyperLog.e(TAG, "removeActivityUpdates: failed"));
        }
    }

    public void requestActivityUpdates() {
        if (mActivityRecognitionClient != null) {
            HyperLog.i(TAG, "requestActivityUpdates");
            // Batches arrive at DetectedActivitiesIntentService every
            // DETECTION_INTERVAL_IN_MILLISECONDS.
            Task<Void> task = mActivityRecognitionClient.requestActivityUpdates(Constants.DETECTION_INTERVAL_IN_MILLISECONDS, getActivityDetectionPendingIntent());
            // Clears stored is_moving, so the first batch above the threshold starts tracking.
            task.addOnSuccessListener(task1 -> {
                isDetectingActivities = true;
                Utils.setBooleanPrefs("is_moving", false);
                HyperLog.i(TAG, "requestActivityUpdates:success");
            });
            task.addOnFailureListener(task1 -> HyperLog.e(TAG, "requestActivityUpdates:failed"));
        }
    }

    private PendingIntent getActivityDetectionPendingIntent() {
        HyperLog.i(TAG, "getActivityDetectionPendingIntent");
        Intent intent = new Intent(this, DetectedActivitiesIntentService.class);
        // Mutable from Android M so the system can attach the detection results to the intent.
        return PendingIntent.getService(this, 0, intent, Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getGeofenceStopPendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        // Cached after the first call, so addGeoFence and removeGeoFence refer to the same fence
        // registration.
        Intent intent = new Intent(this, GeofenceStopIntentService.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when calling
        // addGeofences() and removeGeofences().
        mGeofencePendingIntent = PendingIntent.getService(this, 0 , intent, Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }

    private GeofencingRequest getGeofencingStopRequest(Location mLoc) {
        // One exit-only fence called stop_fence_key, centred on the stop position. It expires
        // after 86,400,000 ms (24 h), and exits are reported within about 30 s.
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

// The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
// GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
// is already inside that geofence.
        builder.setInitialTrigger(Geofence.GEOFENCE_TRANSITION_ENTER);
// Add the geofences to be monitored by geofencing service.
        builder.addGeofence(new Geofence.Builder()
                // Set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setRequestId("stop_fence_key")

                // Set the circular region of this geofence.
                .setCircularRegion(mLoc.getLatitude(),
                        mLoc.getLongitude(),
                        Constants.GEOFENCE_RADIUS_IN_METERS
                )

                // Set the expiration duration of the geofence. This geofence gets automatically
                // removed after this period of time.
                .setExpirationDuration(86400000L)

                // Set the transition types of interest. Alerts are only generated for these
                // transition. Only exit transitions are tracked here.
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)

                .setNotificationResponsiveness(30000)

                // Create the geofence.
                .build());
        return builder.build();
    }

    private void addGeoFence(final Location location) {
        HyperLog.i(TAG, "addGeoFence");
        // Without fine location permission no fence is added and nothing is saved.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Create a geofence request
        //Activado cuando no detectamos movimiento
        if (mGeofencingClient != null) {
            Task<Void> task = mGeofencingClient.addGeofences(getGeofencingStopRequest(location), getGeofenceStopPendingIntent());
            // The centre is saved only after the fence is added, for re-registration after a
            // reboot or a re-register request.
            task.addOnSuccessListener(task1 -> {
                HyperLog.i(TAG, "addGeofences:success");
                // Save the geofence location
                CurrentLocation currentLocation = new CurrentLocation(location.getLatitude(), location.getLongitude());
                String cLocation = new Gson().toJson(currentLocation);
                //Then save in Shared Preferences
                Constants.sp.edit().putString("stop_geofence", cLocation).commit();
            });
            task.addOnFailureListener(task1 -> HyperLog.i(TAG, "addGeofences:failed Exception:" + task1.getMessage()));
        }
    }

    private void removeGeoFence() {
        if (mGeofencingClient != null) {
            // Removes every fence registered with the stop PendingIntent, then clears the saved
            // centre on success.
            Task<Void> task = mGeofencingClient.removeGeofences(getGeofenceStopPendingIntent());
            task.addOnSuccessListener(task1 -> {
                HyperLog.i(TAG, "removeGeofences:success");
                // Remove from Saved in cache
                Constants.sp.edit().remove("stop_geofence").commit();
            });
            task.addOnFailureListener(task1 -> HyperLog.e(TAG, "removeGeofences:failed Exception:" + task1.getMessage()));
        }
    }

    protected void evalMovement(ArrayList<DetectedActivity> detectedActivities) {
        HyperLog.i(TAG, "evalMovement");
        // A sum must exceed 51 (out of 100 per activity) to count as a decision.
        int thresVal = 51;
        int mov   = 0;
        int stop  = 0;
        int other = 0;
        for(DetectedActivity activity : detectedActivities) {
            HyperLog.i("evalMovement", String.format("%d -> %d", activity.getType(), activity.getConfidence()));
            // IN_VEHICLE, ON_BICYCLE and ON_FOOT add to the movement sum, STILL to the stop sum
            // and UNKNOWN to the other sum. Other types, such as WALKING and RUNNING, add to none.
            switch(activity.getType()){
                case DetectedActivity.IN_VEHICLE:
                case DetectedActivity.ON_BICYCLE:
                case DetectedActivity.ON_FOOT: {
                    mov += activity.getConfidence();
                    tsOthers = (System.currentTimeMillis()/1000);
                    break;
                }
                case DetectedActivity.STILL:{
                    stop += activity.getConfidence();
                    tsOthers = (System.currentTimeMillis()/1000);
                    break;
                }
                // Only TILTING at full confidence is timed, and it adds to no sum.
                case DetectedActivity.TILTING:{
                    if (activity.getConfidence() == 100){
                            tsTilting = (System.currentTimeMillis() / 1000);
                    }
                    break;
                }

                case DetectedActivity.UNKNOWN:{
                    other += activity.getConfidence();
                    tsOthers = (System.currentTimeMillis()/1000);
                    break;
                }
            }
        }

        // A batch is skipped when full-confidence tilting and a counted activity fall in the same
        // second.
        if (tsTilting == tsOthers){
            HyperLog.i("evalMovement:", "tsTilting == tsOther");
        }else{
            // When movement already leads, unknown confidence is added to it. For example,
            // IN_VEHICLE 45, STILL 10 and UNKNOWN 20 give 65, which starts tracking; STILL 40,
            // ON_FOOT 30 and UNKNOWN 30 change nothing.
            if (mov > stop){
                mov=mov+other;
            }

            if (stop > thresVal){
                HyperLog.i("evalMovement","stopPercent: " + stop);

                // A stop acts only when stored is_moving is true, or after a restart, when
                // isRestarted forces one decision.
                if(Utils.getBooleanPrefs("is_moving", false) || Utils.getBooleanPrefs("isRestarted", false)   ) {

                    HyperLog.i("evalMovement", "STOP Location");
                    stopLocation();

                    isMoving = false;
                    Utils.setBooleanPrefs("is_moving", false);
                    if (Utils.getBooleanPrefs("isRestarted", false)) {
                        Utils.setBooleanPrefs("isRestarted", false);
                    }
                    // With a provider on, the cached fix sets the stop position and an exit
                    // geofence is placed there, to restart tracking when the device leaves.
                    if (mLocationManager.isGPSEnabled() || mLocationManager.isNetWorkEnabled()) {
                        try {
                            Task<Location> locationResult = mFusedLocationClient.getLastLocation();
                            locationResult.addOnCompleteListener(task -> {
                                if (task.isSuccessful() && task.getResult() != null) {
                                    mLocation = task.getResult();
                                    getLastPosition(mLocation);
                                    // After getLastPosition, mLocation is the accepted baseline,
                                    // and it is sent only when more accurate than loc_accuracy.
                                    if (mLocation.getAccuracy() < Utils.getIntegerCfg("loc_accuracy")) {
                                        sendLocation(mLocation, Constants.WITHOUT_PANIC);
                                    }
                                    if (mLocation != null) {
                                        //addGeoFence for stop detection
                                        addGeoFence(mLocation);
                                    }
                                } else {
                                    HyperLog.e(TAG, "getLastPosition:Failed to get location.");
                                }
                            });
                        } catch (SecurityException e) {
                            HyperLog.e("evalMovement", "Lost location permission." + e);
                        }
                    }

                }
            }
            if (mov > thresVal){
                HyperLog.i("evalMovement:","movePercent: "  + mov);
                // Starting applies only when not already moving, or once after a restart.
                if (!Utils.getBooleanPrefs("is_moving", false) || Utils.getBooleanPrefs("isRestarted", false)) {

                    HyperLog.i(TAG,"START Location");

                    startLocation(LocationRequest.PRIORITY_HIGH_ACCURACY,false);
                    isMoving = true;
                    Utils.setBooleanPrefs("is_moving", true);
                    if (Utils.getBooleanPrefs("isRestarted", false)) {
                        Utils.setBooleanPrefs("isRestarted", false);
                    }
                }
            }
        }
    }

    /**
     * Receives the detected activities and evaluates movement.
     */
    public class ActivityDetectionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get the list of the probable activities associated with the current state of the device. Each activity is associated with a confidence level, which is an int between 0 and 100.
            ArrayList<DetectedActivity> detectedActivities = intent.getParcelableArrayListExtra("com.google.android.gms.location.activityrecognition.ACTIVITY_EXTRA");
            // Batches come from the local broadcast sent after activity detection.
            evalMovement(detectedActivities);
        }
    }

    public static void checkGPS(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            HyperLog.i(TAG, "GPS is Enabled in your device");
            Utils.sendMsgToActivity(Constants.GPS_ENABLE_ACTION, null);
            gpsEnabled = true;
            // GPS state goes to the UI and the server; sendGPSEvent receives false when the
            // provider is on and true when it is off.
            Utils.sendGPSEvent(false);
        } else {
            HyperLog.i(TAG, "GPS is Disabled in your device");
            Utils.sendMsgToActivity(Constants.GPS_DISABLE_ACTION, null);
            gpsEnabled = false;
            Utils.sendGPSEvent(true);
        }
    }

    /**
     * Static so alarm and watchdog paths can refresh all reported device settings at once.
     */
    public static void checkSettings(Context context) {
        checkGPS(context);
        Utils.checkConnection(context);
        Utils.sendBatterySaver(Utils.isSaveModeEnabled(context));
        checkMockLocation();
    }

    private BroadcastReceiver gpsLocationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // only handled during the reporting time
            if ( Utils.isTimeToReport && intent.getAction().matches(BROADCAST_ACTION_GPS)) {
                // Provider changes outside reporting hours are ignored and not replayed when the
                // window opens.
                checkGPS(context);
            }
        }

    };

    private class StopBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            HyperLog.i(TAG, "StopBroadcastReceiver");
            // Two kinds of message share this receiver: a re-register request, or the stop fence's
            // exit event.
            boolean reRegister = intent.getBooleanExtra("register_geofence", false);
            if (reRegister) {
                HyperLog.i(TAG, "RE_REGISTER_GEOFENCE");
                CurrentLocation currentLocation = new Gson().fromJson(Constants.sp.getString("stop_geofence", null), CurrentLocation.class);
                if (currentLocation != null) {
                    // Only latitude and longitude are needed to rebuild the fence.
                    Location location = new Location("");
                    location.setLatitude(currentLocation.getLat());
                    location.setLongitude(currentLocation.getLng());
                    addGeoFence(location);
                }
            } else {
                HyperLog.i(TAG, "STOP_FENCE_KEY");
                // An exit restarts high-accuracy tracking only if not already moving, and only
                // when the event carries stop_fence_key=true.
                if (!Utils.getBooleanPrefs("is_moving", false) && intent.getBooleanExtra("stop_fence_key", false)) {
                    HyperLog.i(TAG, "START Location");
                    startLocation(LocationRequest.PRIORITY_HIGH_ACCURACY,false);
                    isMoving = true;
                    Utils.setBooleanPrefs("is_moving", true);
                }
                // The fence is removed after any exit event; a new one is added at the next stop.
                removeGeoFence();
            }
        }
    }

    private void removeTaskGeoFence() {

        // Created lazily so removal works even when onCreate skipped setup.
        if (mGeofencingClient == null) {
            mGeofencingClient = LocationServices.getGeofencingClient(this);
        }

        // Removal succeeds only through the same cached task PendingIntent used when adding.
        Task<Void> task = mGeofencingClient.removeGeofences(getTaskGeofencePendingIntent());
        task.addOnSuccessListener(task1 -> {
            HyperLog.i(TAG, "removeTaskGeoFence:success");
            // Remove from Saved in cache
            Constants.sp.edit().remove("TASK_GEOFENCE").commit();
        });
        task.addOnFailureListener(task1 -> HyperLog.e(TAG, "removeTaskGeoFence:failed Exception:" + task1.getMessage()));
    }

    private void addTaskGeoFence(final TechTask techTask) {
        HyperLog.i(TAG, "addTaskGeoFence");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Create a geofence request
        //Activado cuando se entra en tarea
        if (mGeofencingClient == null) {
            mGeofencingClient = LocationServices.getGeofencingClient(this);
        }
        // Needs fine location permission. On success the whole TechTask JSON is saved, which
        // TaskBroadcastReceiver reads back to re-register.
        Task<Void> task = mGeofencingClient.addGeofences(getGeofencingRequest(techTask), getTaskGeofencePendingIntent());
        task.addOnSuccessListener(task1 -> {
            HyperLog.i(TAG, "addTaskGeoFence:success");
            // Save the task, which re-registration reads back as a TechTask
            String cLocation = new Gson().toJson(techTask);
            //Then save in Shared Preferences
            Constants.sp.edit().putString("TASK_GEOFENCE", cLocation).commit();
        });
        task.addOnFailureListener(task1 -> HyperLog.i(TAG, "addTaskGeoFence:failed Exception:" + task1.getMessage()));
    }

    private PendingIntent getTaskGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mTaskGeofencePendingIntent != null) {
            return mTaskGeofencePendingIntent;
        }
        Intent intent = new Intent(this, TaskGeoFenceIntenService.class);
        // Created once with FLAG_CANCEL_CURRENT and then cached, so add and remove share one
        // instance.
        mTaskGeofencePendingIntent = PendingIntent.getService(this, 0 , intent, Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE:PendingIntent.FLAG_CANCEL_CURRENT);
        return mTaskGeofencePendingIntent;
    }

    private GeofencingRequest getGeofencingRequest(TechTask t) {
        HyperLog.i("task.getId()",t.getId());
        // A fence named by the task id, with the task radius. It reports entry, exit and dwell
        // after 30 s inside, and expires after 24 h.
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
// The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
// GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
// is already inside that geofence.
        builder.setInitialTrigger(Geofence.GEOFENCE_TRANSITION_ENTER);
// Add the geofences to be monitored by geofencing service.
        builder.addGeofence(new Geofence.Builder()
                // Set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setRequestId(t.getId())

                // Set the circular region of this geofence.
                .setCircularRegion(t.getLatitude(),
                        t.getLongitude(),
                        Constants.TASK_GEOFENCE_RADIUS_IN_METERS
                )

                // Set the expiration duration of the geofence. This geofence gets automatically
                // removed after this period of time.
                .setExpirationDuration(86400000L)

                // Set the transition types of interest. Alerts are only generated for these
                // transition. Entry, exit and dwell transitions are tracked here.
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                        | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)

                .setNotificationResponsiveness(30000)

                .setLoiteringDelay(30000)

                // Create the geofence.
                .build());
        return builder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HyperLog.i(TAG, "onStartCommand");
        //Initialize sharedPref if is null
        if (Constants.sp == null) {
            Constants.sp = PreferenceManager.getDefaultSharedPreferences(this);
        }
        //Restart geofencingService
        if (mGeofencingClient == null) {
            mGeofencingClient = LocationServices.getGeofencingClient(this);
        }
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        }
        //Check Version App to UpdatePush
        if (Utils.getStringPrefs("version_app", null) == null || !Utils.getStringPrefs("version_app", null).equals(Constants.APP_VERSION)) {
            // A stored version differing from APP_VERSION makes the next watchdog refresh app info
            // and the push id.
            HyperLog.i(TAG, "isVersionChange");
            Utils.isVersionChange = true;
        }
        if (intent != null && Utils.isTimeToReport) {
            // On reboot or package replacement, the stop geofence is rebuilt from its saved
            // centre, since registered fences do not survive those events.
            if (intent.getBooleanExtra("isReboot", false) || intent.getBooleanExtra("isReplaced", false)) {
                // Restore stopped geofence
                String fenceKey = Constants.sp.getString("stop_geofence", null);
                if (fenceKey != null) {
                    HyperLog.i(TAG, "addGeoFence:IS_REBOOTED|IS_REPLACED");
                    CurrentLocation currentLocation = new Gson().fromJson(Constants.sp.getString("stop_geofence", null), CurrentLocation.class);
                    if (currentLocation != null) {
                        Location location = new Location("");
                        location.setLatitude(currentLocation.getLat());
                        location.setLongitude(currentLocation.getLng());
                        addGeoFence(location);
                    }
                }
                if (intent.getBooleanExtra("isReboot", false)) {
                    // Recorded in seconds; sendLocation uses it once as the next report's time and
                    // then clears it.
                    Constants.sp.edit().putLong("ts_reboot", System.currentTimeMillis() / 1000).commit();
                    HyperLog.i(TAG, "onStartCommand:IS_REBOOTED: " + System.currentTimeMillis() / 1000);
                }
            } else {
                if (intent.getBooleanExtra("isRestarted", false)) {
                    // isRestarted lets the next evalMovement decision apply whatever is_moving is
                    // stored.
                    Constants.sp.edit().putBoolean("isRestarted", true).commit();
                    HyperLog.i(TAG, "onStartCommand:IS_RESTARTED: " + System.currentTimeMillis() / 1000);
                }
            }
            // Without a baseline, the cached fix is only shown in the UI, skipping mock fixes; it
            // is not sent or stored.
            if (lastValidPosition == null) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    Intent i=new Intent(this, NoLocationPermissionActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }else {
                    try {
                        Task<Location> locationResult = mFusedLocationClient.getLastLocation();
                        locationResult.addOnCompleteListener(task -> {
                            if (task.isSuccessful() && task.getResult() != null) {
                                mLocation = task.getResult();
                                HyperLog.i(TAG, "onStartCommand:getLastLocation:" + mLocation);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    if (!Utils.isFromMockProvider(mLocation)) {
                                        Utils.sendMsgToActivity(Constants.POSITION_RECEIVED_ACTION, mLocation);
                                    }
                                } else {
                                    Utils.sendMsgToActivity(Constants.POSITION_RECEIVED_ACTION, mLocation);
                                }
                            } else {
                                HyperLog.i(TAG, "onStartCommand:getLastLocation:Failed to get location");
                            }
                        });
                    } catch (SecurityException e) {
                        HyperLog.e(TAG, "onStartCommand:Lost location permission: " + e);
                        Log.e(TAG, "Lost location permission." + e);
                    }
                }

            }
        }
        // START_STICKY makes the system recreate the service with a null intent, which skips the
        // intent-based steps above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        HyperLog.i(TAG, "onBind:intent:" + intent.getData());
        // Clients use IncomingHandler: message 1 sends a panic report, message 2 rebroadcasts GPS
        // and server status.
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        HyperLog.i(TAG, "onUnbind:intent:" + intent.getData());
        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }

    // called when a client binds again after all clients had unbound
    @Override
    public void onRebind(Intent intent) {
        HyperLog.i(TAG, "onRebind:intent:" + intent.getData());
        super.onRebind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        HyperLog.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Removes all location updates.
     */
    public void removeLocationUpdates() {
        HyperLog.i(TAG, "removeLocationUpdates");
        try {
            if (mLocationCallback != null) {
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                HyperLog.e(TAG, "removeLocationUpdates success");
            } else {
                HyperLog.e(TAG, "NOT removeLocationUpdates callback is null");
            }
        } catch (SecurityException  e) {
            HyperLog.e(TAG, "Lost location permission. Could not remove updates." + e);
        }
    }

    class IncomingHandler extends Handler {
        /**
         * Points SocketManager at a new host and port and starts a fresh command listener thread.
         */
        private void changeEnviroment(String host, String port) {
            //Modify socketManager
            SocketManager.host = host;
            SocketManager.port = port;
            //Create thread
            new Thread(new CmdListener()).start();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    sendPanic();
                    break;
                case 2:
                    Messenger status = msg.replyTo;
                    if (mLocationManager.isGPSEnabled())
                        Utils.sendMsgToActivity(Constants.GPS_ENABLE_ACTION, null);
                    else
                        Utils.sendMsgToActivity(Constants.GPS_DISABLE_ACTION, null);
                    // A missing channel or a lost connection is reported as server disabled.
                    if ((SocketManager.socketChannel == null) || (!SocketManager.isConnected()))
                        Utils.sendMsgToActivity(Constants.SERVER_DISABLE_ACTION, null);
                    else
                        Utils.sendMsgToActivity(Constants.SERVER_ENABLE_ACTION, null);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onDestroy() {
        HyperLog.i(TAG, "Service:onDestroy");
        super.onDestroy();

        // A licensed install with location permission asks ServiceRestartReceiver to bring the
        // service back; otherwise it stops.
        String license = Utils.getStringPrefs("license", null);
        if(license!=null && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            sendBroadcast(new Intent(this, ServiceRestartReceiver.class));
            HyperLog.i(TAG,"after restarterReceiver");

        }else {

            HyperLog.i(TAG,"stopSelf");
            stopSelf();
        }
        // Stops the accelerometer and its evaluation job.
        stopAccelerometer();
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which skips the remaining unregisters in this block. For example, an unlicensed start
        // never registered mBatInfoReceiver, so the first call throws.
        try {
            if (mBatInfoReceiver != null)
                this.unregisterReceiver(mBatInfoReceiver);

            if (mAlarmReceiver != null)
                this.unregisterReceiver(mAlarmReceiver);

            if (connectivityReceiver != null)
                this.unregisterReceiver(connectivityReceiver);

            // unregister location service receiver
            if (gpsLocationReceiver != null) {
                unregisterReceiver(gpsLocationReceiver);
            }

            if (mBroadcastReceiver !=null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
            }
            if (stopBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(stopBroadcastReceiver);
            }

            if(taskBroadcastReceiver!=null){
                LocalBroadcastManager.getInstance(this).unregisterReceiver(taskBroadcastReceiver);
            }
        }catch (IllegalArgumentException e){
            HyperLog.e(TAG, "OnDestroy: Exception: "+e.getMessage());
        }
        // Cancels the watchdog with the same mechanism that schedulePeriodicJob chose for the
        // platform level.
        if (isScheduleJob) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StopJob(Constants.JOB_PERIODIC);
            }
            else {
                mAlarmManager.cancel(pendingPeriodic);
            }
        }
    }

    private void createLocationRequest(locMode mode) {
        if(mLocationRequest != null) mLocationRequest = null;
        mLocationRequest=new LocationRequest();
        switch (mode) {
            // Default and network modes are identical: balanced power, 15 s interval and a 150 m
            // smallest displacement.
            case LOC_DEFAULT:
                mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                mLocationRequest.setInterval(LOW_UPDATE_INTERVAL_IN_MILLISECONDS);
                mLocationRequest.setFastestInterval(LOW_FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
                mLocationRequest.setSmallestDisplacement(150.0F);
                break;
            case LOC_NETWORK:
                //Network
                mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                mLocationRequest.setInterval(LOW_UPDATE_INTERVAL_IN_MILLISECONDS);
                mLocationRequest.setFastestInterval(LOW_FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
                mLocationRequest.setSmallestDisplacement(150.0F);
                break;
            case LOC_SATELLITE:
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Satellite mode uses the modeGpsScan interval in milliseconds and the
                // gpsMinDistance displacement in metres, with no fastest interval set.
                mLocationRequest.setInterval(Utils.getIntegerCfg("modeGpsScan"));
                mLocationRequest.setSmallestDisplacement(Utils.getIntegerCfg("gpsMinDistance"));
                break;
        }
        currentMode = mode;
    }

    /*
     * Starts Location
     */
    public void startLocation(int priority, boolean isStartDay) {
        HyperLog.i(TAG, "startLocation: isStartDay"+isStartDay);
        // Assigns the instance flag onNewLocation checks, not a local copy, so a start-of-day run
        // stops after its first fix.
        this.isStartDay = isStartDay;

        // A balanced priority builds the default request and leaves isStopLocation unchanged; any
        // other priority builds the satellite request.
        if (priority == LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY) {
            createLocationRequest(locMode.LOC_DEFAULT);
            requestLocationUpdates();
        } else {
            if(priority == LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY) {
                createLocationRequest(locMode.LOC_NETWORK);
            }else{
                createLocationRequest(locMode.LOC_SATELLITE);
            }
            requestLocationUpdates();
            HyperLog.i(TAG, "startLocation:getInterval: " + mLocationRequest.getInterval());
            // Clearing isStopLocation lets checkCalendar and stopWD stop these updates later.
            isStopLocation = false;
        }
        isStartLocation = true;
    }

    public void requestLocationUpdates() {
        HyperLog.i(TAG, "requestLocationUpdates");
        try {
            // The request replaces any earlier one for the same callback; fixes are delivered on
            // the calling thread's looper.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
            HyperLog.e(TAG, "Lost location permission. Could not request updates." + unlikely);
        }
    }

    protected void stopLocation() {
        HyperLog.i(TAG, "stopLocation");
        // Removing updates for the shared callback ends tracking from every source at once.
        removeLocationUpdates();
        if (gpsEnabled)
            Utils.sendMsgToActivity(Constants.GPS_ENABLE_ACTION, null);

        // Marks tracking as stopped so later stop paths skip it.
        isStopLocation = true;
    }

    @Override
    public void onResult(Status status) {
        if (status.isSuccess()) {
            HyperLog.i(TAG, "onResult: Success update activity detection");
        } else {
            HyperLog.i(TAG, "onResult: Error update activity detection: " + status.getStatusMessage());
        }

    }

    public void startAccelerometer() {
        HyperLog.i(TAG, "startAccelerometer");
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Register listener
        Sensor mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // SENSOR_DELAY_GAME gives a fast sample rate for the filter in onSensorChanged.
        mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_GAME);
        isAccelerometer = true;
    }

    public void stopAccelerometer() {
        // Acts only when the accelerometer was started, so extra calls are harmless; the
        // evaluation job or alarm is cancelled too.
        if (isAccelerometer) {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
            }
            stopAccelJob();
            isAccelerometer = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event){
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER){
            return;
        }
        // Low-pass filter with alpha 0.8 tracks gravity, and the remainder is linear acceleration.
        // For example, gravity 9.8 on z and a sample of 11.8 give gravity 10.2 and linear 1.6.
        for(int i = 0; i < 3; i++){
            //Simple Low-Pass Filter
            iAccel.gravity[i] = 0.8 * iAccel.gravity[i] + (1 - 0.8) * event.values[i];
            //Simple High-Pass Filter
            iAccel.linAcc[i] = event.values[i] - iAccel.gravity[i];
        }

        // Magnitude of the linear acceleration vector.
        iAccel.lAcc = Math.abs(Math.sqrt(Math.pow(iAccel.linAcc[0],2) + Math.pow(iAccel.linAcc[1],2) + Math.pow(iAccel.linAcc[2],2)));
        // Above ACCEL_THRESHOLD the device is marked moving and the motion time is refreshed on
        // every such sample.
        if (iAccel.lAcc > Constants.ACCEL_THRESHOLD) {
            boolean oldMoving = iAccel.moving;
            iAccel.moving = Constants.IS_MOVING;
            iAccel.ts=System.currentTimeMillis();
            // Evaluation is scheduled only on a change from stopped to moving while no real
            // movement is confirmed, so steady shaking does not reschedule it.
            if (oldMoving == Constants.IS_STOPPED){
                if (iAccel.RealMovement == Constants.IS_STOPPED) {
                    scheduleAccelJob(Constants.MOVE_EVAL_TIME);
                }
            }
        }
    }

    /**
     * Job id 1 is one-shot, after the given delay; EvalAccelMovement schedules the next one. Below
     * API 21 a repeating MoveEval alarm is used, which needs iMove already set.
     */
    private void scheduleAccelJob(int interval) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A one-shot job with a minimum latency; scheduling the same JOB_MOVE id again
            // replaces the pending job.
            int retSchedule= StartJob(Constants.JOB_MOVE, interval, false);
            if(retSchedule==JobScheduler.RESULT_SUCCESS) {
                HyperLog.i("LOC", "Accel programmed");
            }
            else {
                HyperLog.i("LOC", "Accel FAILED: " + retSchedule);
            }
        }
        else {
            pendingMove = PendingIntent.getBroadcast(this, 1, iMove, Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE:PendingIntent.FLAG_UPDATE_CURRENT);
            // Below Lollipop the alarm repeats by itself, starting now, at the given interval.
            mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingMove);
        }
    }

    private void stopAccelJob() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StopJob(Constants.JOB_MOVE);
        }
        else {
            mAlarmManager.cancel(pendingMove);
        }
    }

    /**
     * Decides confirmed movement from the raw moving flag. No motion for STOP_TIME_MS sets raw
     * stopped. Raw motion lasting beyond REAL_MOVE_MS starts tracking. Raw stop lasting beyond
     * REAL_STOP_MS ends the confirmed movement and sends a final position.
     */
    public void EvalAccelMovement(){
        HyperLog.i("ACCEL", "EvalAccelMovement");
        // The evaluation job is one-shot, so each tick schedules the next; stopAccelJob cancels it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            scheduleAccelJob(Constants.MOVE_EVAL_TIME);
        if (iAccel.moving == Constants.IS_MOVING){
            // No sample above the threshold for STOP_TIME_MS flips the raw state to stopped and
            // starts the stop timer.
            if (System.currentTimeMillis() - iAccel.ts > Constants.STOP_TIME_MS){
                iAccel.moving = Constants.IS_STOPPED;
                iAccel.startMovets = 0;
                iAccel.stopMovets = System.currentTimeMillis();
                HyperLog.i("ACCEL", "Stopped");
                // With no confirmed movement, evaluation stops until the next motion sample
                // reschedules it.
                if (iAccel.RealMovement == Constants.IS_STOPPED){
                    stopAccelJob();
                }
            }else{
                if (iAccel.startMovets > 0) {
                    if (iAccel.RealMovement == Constants.IS_STOPPED) {
                        // Continuous motion since startMovets for more than REAL_MOVE_MS confirms
                        // movement and starts high-accuracy tracking.
                        if (System.currentTimeMillis() - iAccel.startMovets > Constants.REAL_MOVE_MS) {
                            iAccel.RealMovement = Constants.IS_MOVING;
                            iAccel.stopMovets = 0;
                            HyperLog.i("ACCEL", "RealMovement -> Start GPS");
                            isMoving = true;
                            Utils.setBooleanPrefs("is_moving", true);
                            deviceMove.setStatus(true, System.currentTimeMillis());
                            deviceMove.RealMovement = true;
                            HyperLog.i(TAG,"ACCEL:startLocation");
                            startLocation(LocationRequest.PRIORITY_HIGH_ACCURACY,false);
                        }
                    }
                }else{
                    // The first evaluation tick during motion records when motion began.
                    iAccel.startMovets = iAccel.ts;
                }
            }
        }else{
            if (iAccel.RealMovement == Constants.IS_MOVING) {
                if (iAccel.stopMovets > 0) {
                    // A raw stop lasting beyond REAL_STOP_MS ends confirmed movement and the
                    // evaluation job, then sends the cached fix as the stop position.
                    if (System.currentTimeMillis() - iAccel.stopMovets > Constants.REAL_STOP_MS) {
                        iAccel.RealMovement = Constants.IS_STOPPED;
                        iAccel.stopMovets = 0;
                        deviceMove.setStatus(false, System.currentTimeMillis());
                        stopAccelJob();
                        HyperLog.i("ACCEL", "STOP:By non-movement:MOVING:FALSE");
                        deviceMove.RealMovement = false;
                        isMoving = false;
                        Utils.setBooleanPrefs("is_moving", false);
                        if (mLocationManager.isGPSEnabled() || mLocationManager.isNetWorkEnabled()){
                            try {
                                Task<Location> locationResult = mFusedLocationClient.getLastLocation();
                                locationResult.addOnCompleteListener(task -> {
                                    if (task.isSuccessful() && task.getResult() != null) {
                                        mLocation = task.getResult();
                                        // The fix time is replaced by deviceMove.ts before
                                        // filtering, so the stop report carries the device's own
                                        // time.
                                        mLocation.setTime(deviceMove.ts); //Update time according to local
                                        getLastPosition(mLocation);
                                        sendLocation(mLocation, Constants.WITHOUT_PANIC);
                                    } else {
                                        HyperLog.e(TAG, "getLastPosition:Failed to get location.");
                                    }
                                });
                            } catch (SecurityException e) {
                                HyperLog.e(TAG, "Lost location permission." + e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Schedules JobExecution with the given id, either periodic with the given period or one-shot
     * after at least that delay. Returns JobScheduler's result code, RESULT_SUCCESS or
     * RESULT_FAILURE.
     */
    private int StartJob(int id, long time, boolean intervaled){
        // Component associated with this Job Service
        ComponentName mServiceComponent = new ComponentName(this, JobExecution.class);
        JobInfo.Builder builder;
        if(intervaled) {
            // Building a periodic job
            builder = new JobInfo.Builder(id, mServiceComponent).setPeriodic(time);
        }
        else {
            // Building a Job with a delay
            builder = new JobInfo.Builder(id, mServiceComponent).setMinimumLatency(time);
        }
        return ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(builder.build());
    }

    /**
     * Cancels the job with this id; an id with no pending job is ignored.
     */
    private void StopJob(int id){
        HyperLog.i("FUSED","StopJob:id"+id);
        ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).cancel(id);
    }

    /**
     * Request profiles for createLocationRequest; currentMode records the last one built.
     */
    enum locMode {
        LOC_DEFAULT, LOC_NETWORK, LOC_SATELLITE

    }

}
