/*
 * Runs the app's background tracking and workday logic inside a JobIntentService. onCreate does
 * its setup only when a "license" preference exists: it fills configuration defaults, opens the
 * report database, starts the command listener thread, and schedules the periodic job, the weekly
 * workday alarms and the daily calendar reset. It then runs GPSWathdog once. GPSWathdog
 * re-evaluates the calendar, keeps the socket and status events current and queues positions.
 * Alarms reach the static AlarmReceiver, which starts or ends the workday. Work it enqueues,
 * including accelerometer start and stop, is dispatched in onHandleWork. Components talk only
 * through static fields, Constants, Utils and shared preference keys such as "is_moving",
 * "reportState" and "isDetectingActivities". Queued reports go to APLDatabase, and
 * SocketManager.setWriteAvailable flags them for sending.
 */
package es.meldatra.geogestion.location;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.FenceQueryRequest;
import com.google.android.gms.awareness.fence.FenceQueryResponse;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceStateMap;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.hypertrack.hyperlog.HyperLog;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.CurrentLocation;
import es.meldatra.geogestion.entity.Movement;
import es.meldatra.geogestion.entity.Report;
import es.meldatra.geogestion.entity.TechTask;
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
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

/**
 * Three callback roles share one instance: ResultCallback receives activity-detection request
 * results, SensorEventListener receives accelerometer samples, and the connectivity listener
 * receives network changes. Most state is static, so AlarmReceiver and static helpers can act when
 * no service instance is alive.
 */
public class LocationJobIntentService extends JobIntentService implements ResultCallback<Status>, SensorEventListener, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Action strings for intents passed to enqueueWork. onHandleWork matches them exactly in its
     * switch, so a new action also needs a case there. Some cases run only during report time.
     */
    public static final String START_ACCELEROMETER = "StartAcceloremetr";
    public static final String STOP_ACCELEROMETER = "StopAcceloremetr";
    public static final String EVALACCELMOVEMENT = "EvalAccelMovement";
    public static final String GPSWATCHDOG = "GPSWathdog";
    public static final String STOP_JOB = "StopJob";
    public static final String ACTION_SEND_ACTIVITIES = "ACTION_SEND_ACTIVITIES";
    public static final String ACTION_STOP_LOCATION = "ACTION_STOP_LOCATION";
    protected static final String TAG = "JobIntentService";

    /**
     * True between startAccelerometer and stopAccelerometer. checkCalendar and checkActivity use
     * it, with the "isDetectingActivities" preference, to see which movement detector is running.
     * Because it is static, it resets to false when the process restarts.
     */
    public static boolean isAccelerometer = false;
    /**
     * Set by schedulePeriodicJob even when scheduling failed. The STOP_JOB action cancels
     * JOB_PERIODIC only when this is true in the current process.
     */
    public static boolean isScheduleJob = false;
    public static long movingSince;
    public static long stoppedSince;
    public static Context context;
    /**
     * Updated by checkGPS from the GPS provider state on each settings check.
     */
    public static boolean gpsEnabled = true;
    /**
     * isMockLocation is the state of the latest fix, as managePosition sets it. mockEnabled is the
     * state last reported to the server, so checkMockLocation sends an event only when the two
     * differ.
     */
    public static boolean isMockLocation = false;
    public static boolean mockEnabled = false;
    public static int battery;
    final Handler mHandler = new Handler();
    private static final String PACKAGE_NAME =
            "es.meldatra.geogestion.location";

    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME +
            ".started_from_notification";
    /**
     * Public movement state that EvalAccelMovement updates when real movement starts or stops. Its
     * ts stamps the final position that is sent when the device stops.
     */
    public static Movement deviceMove = new Movement();

    /**
     * Accelerometer state shared by onSensorChanged and EvalAccelMovement. It holds the filtered
     * gravity vector, the linear acceleration, the raw moving flag and its last timestamp, and the
     * start and stop timestamps used to confirm real movement or a real stop.
     */
    private static Movement iAccel = new Movement();
    /**
     * Static so that static paths such as sendLocation and managePosition can read provider state.
     * onCreate creates it only with a license, and sendLocation creates it lazily when a fix
     * arrives first.
     */
    private static LocManager mLocationManager;
    /**
     * Every enqueueWork call for this class must use the same job ID, because JobIntentService
     * ties the work queue of a class to that ID.
     */
    static final int JOB_ID = 1000;
    protected Thread tListener;
    /**
     * Assigned in onCreate before scheduleWD and scheduleResetCalendar run. Both use it, so they
     * depend on onCreate having reached that step.
     */
    private static AlarmManager mAlarmManager;
    private static final String BROADCAST_ACTION_GPS = "android.location.PROVIDERS_CHANGED";

    private static PendingIntent pendingPeriodic;
    private static Intent iMove;
    private static PendingIntent pendingMove;
    private SensorManager mSensorManager;
    private AlertDialog alert;

    protected StopBroadcastReceiver stopBroadcastReceiver;
    protected TaskBroadcastReceiver taskBroadcastReceiver;
    protected ConnectivityReceiver connectivityReceiver;
    /**
     * Google Play services location and geofencing clients, created in onCreate. The task geofence
     * methods recreate the geofencing client when they run on an instance that skipped that step.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private GeofencingClient mGeofencingClient;
    private PendingIntent mGeofencePendingIntent;
    /**
     * Cached so that adding and removing task geofences use the same PendingIntent. The
     * stop-geofence intent also uses request code 0, but it targets a different service class, so
     * the two intents stay distinct.
     */
    private PendingIntent mTaskGeofencePendingIntent;


    /**
     * Initialisation order matters here: preferences, configuration defaults, database and
     * LocManager come first, then the listener thread and the alarms. The receivers, the calendar
     * evaluation and the first watchdog run come last, because they read what the earlier steps
     * set up.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Publishes this instance so other code can reach the running service.
        Constants.currentLocationJob = this;
        Constants.appContext = getApplicationContext();
        // Preferences are loaded before the license check, because the check itself reads them.
        Constants.sp =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        // Without a license nothing else is set up: no database, no LocManager, no alarms and no
        // receivers. onHandleWork repeats the same check, so unlicensed work is ignored.
        if (Constants.sp.getString("license", null) != null) {
            String msg = "onCreate.inicio: isDetectingActivities:" + Utils.getBooleanPrefs("isDetectingActivities", false);
            HyperLog.i(TAG,msg);
            if (Constants.sp == null) {
                Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            }
            // Writes default configuration values before getIntegerCfg("commPort") is read below.
            // Reversing the order would read an unset port on a first run.
            InitSPVariables(Constants.sp);
            Constants.mAPLDatabase = new APLDatabase(this);
            mLocationManager = new LocManager();

            // Host and port are set before CmdListener starts, so the listener thread sees them
            // when it connects.
            SocketManager.host = "socket.example";
            SocketManager.port = Integer.toString(Utils.getIntegerCfg("commPort"));

            // A daemon thread does not keep the process alive on its own. GPSWathdog starts a new
            // listener when the socket is neither connected nor connecting.
            tListener = new Thread(new CmdListener());
            tListener.setDaemon(true);
            tListener.start();

            mAlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            // Registers the periodic JobExecution job and builds the weekday start, stop and
            // message alarms from the stored "weekCalendar" JSON.
            schedulePeriodicJob();
            scheduleWD();
            // A missing "flexible" key counts as non-flexible here, so the daily ResetCalendar
            // alarm is scheduled. AlarmReceiver.startWD and stopWD read the same key with a
            // default of true.
            if (!Utils.getBooleanPrefs("flexible", false)) {
                scheduleResetCalendar();
            }

            // The stop-fence receiver is needed only in activity-report mode. checkActivity
            // replaces it when the mode changes while the service is alive.
            if (Utils.isReportActivity()) {
                HyperLog.i(TAG,"isReportActivity");
                stopBroadcastReceiver = new StopBroadcastReceiver();
                LocalBroadcastManager.getInstance(this).registerReceiver(stopBroadcastReceiver, new IntentFilter("stop_fence_key"));
            }

            // If the package lookup throws, Constants.APP_VERSION keeps its previous value and the
            // version comparison below uses that value.
            try {
                PackageManager manager = this.getPackageManager();
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                Constants.APP_VERSION = info.versionName;
            } catch (Exception e) {
            }
            // A missing or different stored "version_app" marks a version change. GPSWathdog then
            // refreshes the app info, the plan and the push id.
            if (Utils.getStringPrefs("version_app", null) == null || !Utils.getStringPrefs("version_app", null).equals(Constants.APP_VERSION)) {
                HyperLog.i(TAG,"isVersionChange");
                Utils.isVersionChange = true;
            }
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            mGeofencingClient = LocationServices.getGeofencingClient(this);

            // The task geofence receiver is registered in both report modes, because task
            // geofences do not depend on how movement is detected.
            taskBroadcastReceiver = new TaskBroadcastReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(taskBroadcastReceiver, new IntentFilter("TASK_GEOFENCE"));


            // Calendar state is evaluated before the permission and connectivity checks, which run
            // only inside report time.
            Utils.isTimeToReport = Utils.evaluateCalendar();

            if (Utils.isTimeToReport) {
                Utils.checkConnection(LocationJobIntentService.this);
                checkGPS(this);
                checkActivityRecognitionPermission(this);
            }

            // Restores the acknowledgement counters from preferences, so a restarted process
            // continues from the last stored values.
            Utils.lastAcked = Constants.sp.getLong("lastAcked", 0L);
            Utils.newerAck = Constants.sp.getInt("newerAck", 0);

            // The first watchdog pass runs at once instead of waiting for the periodic job.
            GPSWathdog();
        } else {
            HyperLog.i(TAG,"NO LICENSE");
        }
    }

    private void showToast(String Text) {
        Toast.makeText(this, Text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles "stop_fence_key" local broadcasts. With the "register_geofence" extra it reads the
     * stored stop location. Otherwise an exit from the stop geofence during report time starts
     * foreground location tracking and marks the device as moving.
     */
    public class StopBroadcastReceiver extends BroadcastReceiver {
        public StopBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            HyperLog.i(TAG,"StopBroadcastReceiver: intent:" + intent.getAction());
            if (intent.getBooleanExtra("register_geofence", false)) {
                HyperLog.i(TAG,"RE_REGISTER_GEOFENCE");
                Gson gson = new Gson();
                CurrentLocation mCurrentLocation = gson.fromJson(Utils.getStringPrefs("stop_geofence", null), CurrentLocation.class);
                if (mCurrentLocation != null) {
                    Location geoloc = new Location("");
                    geoloc.setLatitude(mCurrentLocation.getLat());
                    geoloc.setLongitude(mCurrentLocation.getLng());
                }
            } else {
                HyperLog.i(TAG,"STOP_FENCE_KEY: " + intent.getBooleanExtra("stop_fence_key", false));
                Utils.isTimeToReport = Utils.evaluateCalendar();
                // Checking "is_moving" first keeps a second exit event from starting the location
                // service again while tracking is already marked as running.
                if (!Utils.getBooleanPrefs("is_moving", false) && intent.getBooleanExtra("stop_fence_key", false) && Utils.isTimeToReport) {
                    HyperLog.i(TAG,"GEOFENCE:START Location");
                    startLocNotification();
                    Utils.setBooleanPrefs("is_moving", true);
                }
                HyperLog.i(TAG,"removeGeoFence despues de arrancar localizaci\u00f3n");
                // The stop geofence is removed whether or not tracking started, so each registered
                // stop fence triggers at most one start.
                removeGeoFence();
            }
        }
    }

    /**
     * Re-adds a task geofence from the task JSON stored under "TASK_GEOFENCE" when asked with the
     * "register_task_geofence" extra. The JSON is the one addTaskGeoFence saves after a successful
     * registration.
     */
    public class TaskBroadcastReceiver extends BroadcastReceiver {
        public TaskBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            HyperLog.i("", "TaskBroadcastReceiver");
            if (intent != null) {
                if (intent.getBooleanExtra("register_task_geofence", false)) {
                    HyperLog.i("", "RE_REGISTER_TASK_GEOFENCE");
                    Gson gson = new Gson();
                    TechTask mTasks = gson.fromJson(Utils.getStringPrefs("TASK_GEOFENCE", null), TechTask.class);
                    if (mTasks != null) {
                        addTaskGeoFence(mTasks);
                    }
                }
            }
        }
    }

    private void registerConnectivityReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, intentFilter);
        setConnectivityListener(this);
    }

    /**
     * Only logs the action it receives. The battery level that gets reported is read by
     * checkBattery through the sticky battery intent.
     */
    public static class BatteryLevelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            HyperLog.v("BatteryLevelReceiver", "intent:" + intent.getAction());
        }
    }

    /**
     * Receives every AlarmManager broadcast built by the pIntent helpers and
     * scheduleResetCalendar. It runs without a service instance, so it sets Constants.appContext
     * and reaches the service only through enqueueWork or static methods.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        protected static final String TAG = "AlarmReceiver";
        /**
         * Set at the start of each onReceive, because the helper methods below use it for system
         * services and notifications.
         */
        private Context context;

        @Override
        public void onReceive(Context mcontext, Intent intent) {
            HyperLog.i(TAG, "intent:" + intent.getAction());
            context = mcontext;
            Constants.appContext = mcontext;
            switch (intent.getAction()) {
                // Accepts the alarm only from 00:01 up to, but not including, 00:16 today.
                // Repeating alarms are inexact, and a first trigger time already in the past fires
                // at once. Example: scheduling at 14:00 fires immediately, the time falls outside
                // the window and no reset happens. A delivery at 00:09 resets.
                case "ResetCalendar":
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 1);
                    DateTime dateCalendar = new DateTime(calendar.getTimeInMillis())
                            .withSecondOfMinute(0)
                            .withMillisOfSecond(0);

                    DateTime nowDate = new DateTime()
                            .withSecondOfMinute(0)
                            .withMillisOfSecond(0);
                    // Seconds and milliseconds are zeroed on both sides, so the comparison works
                    // in whole minutes.
                    if (nowDate.isEqual(dateCalendar) || (nowDate.isAfter(dateCalendar) && nowDate.isBefore(dateCalendar.plusMinutes(15)))) {
                        HyperLog.i(TAG, "mAlarmReceiver:ALARM: RESET_CALENDAR: " + DateFormat.getInstance().format(System.currentTimeMillis()));
                        Utils.resetCalendar(context);
                    } else {
                        HyperLog.i(TAG, "mAlarmReceiver:ALARM: NO_RESET_CALENDAR: ");
                    }
                    break;
                case "StartWD":
                    String textStart = intent.getStringExtra("text");
                    // "startWDMillis" holds seconds, not milliseconds, because scheduleWD divides
                    // the alarm time by 1000. startWD multiplies it back.
                    long iStart = intent.getLongExtra("startWDMillis", 0);
                    int id = intent.getIntExtra("id", 0);
                    startWD(textStart, iStart, id);
                    break;
                case "StopWD":
                    String textStop = intent.getStringExtra("text");
                    long iStop = intent.getLongExtra("stopWDMillis", 0);
                    boolean stopAutomatic = intent.getBooleanExtra("StopAutomatic", false);
                    stopWD(textStop, iStop, stopAutomatic);
                    break;

                // Ends the GPS session that startGPS opened at workday start. It acts only when
                // that session is marked active and on API 26+, and it then clears the flag so a
                // repeated alarm does nothing.
                case "StopGPS":
                    if (LocationUpdateService.isStartDay) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            HyperLog.i(TAG, "stopLocation");
                            Intent i = new Intent(context, LocationUpdateService.class);
                            i.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                            context.startForegroundService(i);
                            LocationUpdateService.isStartDay = false;
                        }
                    }

                    break;

                case "MessWD":
                    String textMess = intent.getStringExtra("text");
                    long iMess = intent.getLongExtra("timeMillis", 0);
                    messWD(textMess, iMess);
                    break;

            }
        }

        /**
         * Flexible days only show a reminder when the user is not reporting and not paused.
         * Non-flexible days start the day on their own: GPS, report state true, a TIME_REPORT
         * broadcast and a movement detector. Both paths run only within five minutes of the
         * scheduled time and skip holidays.
         */
        private void startWD(String text, long iSec, int id) {
            DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
            // The seconds value is converted back to milliseconds and truncated to the minute.
            // Example: alarm 08:00, delivery at 08:04 is inside the window, and delivery at 08:06
            // is ignored.
            DateTime dateNotif = new DateTime(iSec * 1000)
                    .withSecondOfMinute(0)
                    .withMillisOfSecond(0);
            DateTime nowDate = new DateTime()
                    .withSecondOfMinute(0)
                    .withMillisOfSecond(0);

            if (Utils.getBooleanPrefs("flexible", true) && !Utils.isTimeToReport && !Utils.getBooleanPrefs("pause", false) && !nowDate.isBefore(dateNotif.minusMinutes(5)) && !nowDate.isAfter(dateNotif.plusMinutes(5))) {
                if (!Utils.evaluateHoliday(CalendarDay.today()) && !Utils.evaluateFestivo(CalendarDay.today())) {
                    // scheduleWD passes an empty text when the calendar has no "start" message,
                    // and then no notification is shown.
                    if (!text.isEmpty())
                        sendWorkingDayNotification(text);
                }
            }

            if (!Utils.getBooleanPrefs("flexible", true) && !Utils.isTimeToReport && !nowDate.isBefore(dateNotif.minusMinutes(5)) && !nowDate.isAfter(dateNotif.plusMinutes(5))) {
                if (!Utils.evaluateHoliday(CalendarDay.today()) && !Utils.evaluateFestivo(CalendarDay.today())) {
                        startGPS(id);
                    sendReportState(true);
                    Utils.sendMsgToActivity(Constants.TIME_REPORT, null);
                    if (Utils.isReportActivity()) {
                        Utils.registerDetectedActivityFence(context);
                    } else {
                        // The receiver has no service instance, so the accelerometer start goes
                        // through enqueueWork. onHandleWork runs START_ACCELEROMETER only while
                        // Utils.isTimeToReport is true in the process that handles the job.
                        Intent intent = new Intent(START_ACCELEROMETER);
                        enqueueWork(context, intent);
                    }
                } else {
                    HyperLog.i(TAG, "NOT:registerDetected:FESTIVO");
                }
            }
        }

        /**
         * The flexible branch runs while reporting, or while paused outside report time. It shows
         * the stop reminder, or for an automatic stop closes the day through stopMix and stops
         * detection. The non-flexible branch runs while reporting: it sends report state false and
         * stops detection. Both need the ±5 minute window and skip holidays.
         */
        private void stopWD(String text, long iSec, boolean stopAutomatic) {
            DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
            DateTime dateNotif = new DateTime(iSec * 1000).withSecondOfMinute(0).withMillisOfSecond(0);
            HyperLog.v(TAG, "stopWD: " + fmt.print(dateNotif) + " millis:" + iSec + " stopAutomatic: " + stopAutomatic);
            DateTime nowDate = new DateTime().withSecondOfMinute(0).withMillisOfSecond(0);
            HyperLog.v(TAG, "now: " + fmt.print(nowDate));

            // A flexible user on a pause is not in report time, so the pause condition still lets
            // the stop reminder and the automatic stop apply to them.
            if (Utils.getBooleanPrefs("flexible", true) && ((Utils.isTimeToReport) || (!Utils.isTimeToReport && Utils.getBooleanPrefs("pause", false)))
                    && !nowDate.isBefore(dateNotif.minusMinutes(5)) && !nowDate.isAfter(dateNotif.plusMinutes(5))) {
                if (!Utils.evaluateHoliday(CalendarDay.today()) && !Utils.evaluateFestivo(CalendarDay.today())) {
                    if (!stopAutomatic && !text.isEmpty())
                        sendWorkingDayNotification(text);
                }

                if (stopAutomatic) {
                    HyperLog.i(TAG, "stopAutomatic");
                    // The alarm time in seconds becomes the report timestamp, so the day closes at
                    // the scheduled stop time rather than at delivery time.
                    stopMix(iSec);
                    Utils.sendMsgToActivity(Constants.NO_TIME_REPORT, null);
                    if (Utils.isReportActivity()) {
                        Utils.unregisterDetectedActivityFence(context);
                    } else {
                        Intent intent = new Intent(STOP_ACCELEROMETER);
                        enqueueWork(context, intent);
                    }

                    if (Utils.getStringPrefs("stop_fence_key", null) != null) {
                        // "removeGeofence" is handled by onHandleWork both inside and outside
                        // report time, so the removal still runs after the day has ended.
                        Intent i = new Intent();
                        i.setAction("removeGeofence");
                        enqueueWork(context, i);
                    }
                }
            }

            // A missing "flexible" key counts as flexible here, so this non-flexible branch needs
            // the key explicitly set to false.
            if (!Utils.getBooleanPrefs("flexible", true) && Utils.isTimeToReport && !nowDate.isBefore(dateNotif.minusMinutes(5)) && !nowDate.isAfter(dateNotif.plusMinutes(5))) {
                if (!Utils.evaluateHoliday(CalendarDay.today()) && !Utils.evaluateFestivo(CalendarDay.today())) {
                    sendReportState(false);
                    Utils.sendMsgToActivity(Constants.NO_TIME_REPORT, null);
                    if (Utils.isReportActivity()) {
                        Utils.unregisterDetectedActivityFence(context);
                    } else {
                        Intent intent = new Intent(STOP_ACCELEROMETER);
                        enqueueWork(context, intent);
                    }

                    if (Utils.getStringPrefs("stop_fence_key", null) != null) {
                        Intent i = new Intent();
                        i.setAction("removeGeofence");
                        enqueueWork(context, i);
                    }
                } else {
                    HyperLog.i(TAG, "unregisterDetected:FESTIVO");
                }
            }
        }

        /**
         * Pauses automatically on "StartPause" only while reporting and not paused. It resumes on
         * "StopPause" only while not reporting, and a missing "pause" key then counts as paused.
         * Outside five minutes of the scheduled time, neither happens.
         */
        public void pauseWD(String action, String text, long iSec) {
            HyperLog.i(TAG, "pauseWD:" + action);
            DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
            DateTime dateNotif = new DateTime(iSec * 1000).withSecondOfMinute(0).withMillisOfSecond(0);
            HyperLog.i(TAG, "dateNotif: " + fmt.print(dateNotif) + " millis:" + iSec);
            DateTime nowDate = new DateTime().withSecondOfMinute(0).withMillisOfSecond(0);
            HyperLog.i(TAG, "now: " + fmt.print(nowDate));

            if (!nowDate.isBefore(dateNotif.minusMinutes(5)) && !nowDate.isAfter(dateNotif.plusMinutes(5))) {
                if ((Utils.isTimeToReport) && action.equals("StartPause") && !Utils.getBooleanPrefs("pause", false)) {
                    Utils.workdayPauseAuto();
                } else if ((!Utils.isTimeToReport) && action.equals("StopPause") && Utils.getBooleanPrefs("pause", true)) {
                    Utils.workdayResumeAuto();
                }
            }
        }

        /**
         * Shows a scheduled calendar message within five minutes of its time, except on holidays.
         */
        public void messWD(String text, long iSec) {
            HyperLog.i(TAG, "messWD:long: " + iSec);
            DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
            DateTime dateNotif = new DateTime(iSec * 1000).withSecondOfMinute(0).withMillisOfSecond(0);
            DateTime nowDate = new DateTime().withSecondOfMinute(0).withMillisOfSecond(0);
            if (!nowDate.isBefore(dateNotif.minusMinutes(5)) && !nowDate.isAfter(dateNotif.plusMinutes(5))) {
                if (!Utils.evaluateHoliday(CalendarDay.today()) && !Utils.evaluateFestivo(CalendarDay.today()))
                    sendMessageNotification(text);
            }
        }

        /**
         * Creating a channel that already exists does not change its settings, so calling this on
         * every notification is harmless. Both notification methods post with id 1003, so each new
         * one replaces the one still showing.
         */
        private void sendWorkingDayNotification(String text) {
            HyperLog.i(TAG, "sendWorkingDayNotification");

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                String name = context.getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                String CHANNEL_ID = "channel_01";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                notificationManager.createNotificationChannel(channel);
            }

            // The MAX priority set here only affects devices below API 26. On newer ones the
            // channel's high importance decides how the notification appears.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"channel_01")
                    .setSmallIcon(R.drawable.icon_notif)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setPriority( NotificationCompat.PRIORITY_MAX )
                    .setContentText(text);

            Intent resultIntent = new Intent(context, NavigationActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            stackBuilder.addNextIntent(resultIntent);
            // PendingIntent mutability must be declared on newer Android versions.
            // FLAG_UPDATE_CURRENT refreshes the existing intent for request code 0.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
            mBuilder.setContentIntent(resultPendingIntent);

            notificationManager.notify(1003, mBuilder.build());
        }

        /**
         * Same layout and id as the workday notification, but without the explicit priority. A
         * calendar message therefore replaces a pending workday reminder.
         */
        private void sendMessageNotification(String text) {
            HyperLog.i(TAG, "sendMessageNotification");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                String name = context.getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                String CHANNEL_ID = "channel_01";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,"channel_01")
                    .setSmallIcon(R.drawable.icon_notif)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setContentText(text);

            Intent resultIntent = new Intent(context, NavigationActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
            mBuilder.setContentIntent(resultPendingIntent);

            notificationManager.notify(1003, mBuilder.build());
        }


        /**
         * Starts the foreground location session only if Utils.isStartReport accepts this time and
         * id. It then sets a StopGPS alarm "stopGps" minutes later. Example: stopGps 60, started
         * Monday 08:00, alarm Monday 09:00 with request code 2, Calendar.MONDAY. The service
         * starts only on API 26+, but the alarm is set on every version.
         */
        public void startGPS(int id) {

            HyperLog.i(TAG, "STARTGPS: " + DateFormat.getInstance().format(System.currentTimeMillis()) + " id: " + id);
            if (Utils.isStartReport(System.currentTimeMillis(), id)) {
                Intent i = new Intent(context, LocationUpdateService.class);
                i.setAction("ACTION_START_FOREGROUND_SERVICE");
                i.putExtra("isStartDay", true);
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(i);
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(System.currentTimeMillis()));
                calendar.add(Calendar.MINUTE, Utils.getIntegerCfg("stopGps"));
                AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntentStopGPS(context, calendar.get(Calendar.DAY_OF_WEEK)));
            }
        }

        /**
         * The request code is the weekday, 1 to 7. A later StopGPS alarm for the same weekday
         * replaces an earlier one. Its "StopGPS" action keeps it apart from StartWD intents with
         * the same code.
         */
        public PendingIntent pIntentStopGPS(Context context, int id) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setAction("StopGPS");
            intent.putExtra("id", id);
            return PendingIntent.getBroadcast(context, id, intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    //JobIntentService will receive the enqueued Intents in its onHandleWork(Intent) method
    public static void enqueueWork(Context context, Intent work) {
        // appContext is set first because static helpers reached from the receiver and from
        // onHandleWork use it. Every caller shares JOB_ID.
        Constants.appContext = context;
        enqueueWork(context, LocationJobIntentService.class, JOB_ID, work);
    }

    /**
     * Each CfgValues row holds a preference key and its default as a string. Only missing keys are
     * written, so values already stored, for example from the server, are never overwritten. A
     * default that is not an integer makes parseInt throw.
     */
    private void InitSPVariables(SharedPreferences p) {
        HyperLog.i(TAG,"InitSPVariables");
        if (p == null) {
            HyperLog.i(TAG,"Preferences Null");
            return;
        }
        for (int n = 0; n < Constants.CfgValues.length; n++) {
            int value = 0;
            if (!p.contains(Constants.CfgValues[n][0])) {
                value = Integer.parseInt(Constants.CfgValues[n][1]);
                Utils.setIntegerPrefs(Constants.CfgValues[n][0], value);
            }
        }
    }

    protected void queryFence(final String fenceKey) {
        HyperLog.i(TAG,"GPSWathdog: queryActivityFence");
        Awareness.getFenceClient(this).queryFences(FenceQueryRequest.forFences(Arrays.asList(fenceKey))).
                addOnSuccessListener(new OnSuccessListener<FenceQueryResponse>() {
                    @Override
                    public void onSuccess(FenceQueryResponse fenceQueryResponse) {
                        FenceStateMap map = fenceQueryResponse.getFenceStateMap();
                        if (map.getFenceKeys().size() == 0) {
                            HyperLog.i(TAG,"GPSWathdog: queryActivityFence: NO ESTA DETECTANDO ACTIVIDAD");
                            Utils.setBooleanPrefs("isDetectingActivities", false);
                        }
                        for (String key : map.getFenceKeys()) {
                            FenceState state = map.getFenceState(key);
                            HyperLog.i(TAG,"ActivityFence " + key + ": " +
                                    state.getCurrentState() + ", was=" +
                                    state.getPreviousState() + ", lastUpdateTime=" + DateFormat.getDateTimeInstance()
                                    .format(new Date(state.getLastFenceUpdateTimeMillis())));
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        HyperLog.i(TAG,"Failed: " + e);
                    }
                });
    }


    /**
     * Runs once in onCreate and again for each GPSWATCHDOG job. checkCalendar comes first because
     * it starts or stops detection and sets Utils.isTimeToReport, which gates the socket state,
     * settings, battery, position and battery-saver steps below.
     */
    public void GPSWathdog() {
        Constants.appContext = getApplicationContext();

        Utils.isTimeToReport = checkCalendar();
        HyperLog.i(TAG,"GPSWathdog: isTimeToReport: "+ Utils.isTimeToReport);

        if (Utils.isVersionChange) {
            HyperLog.i(TAG,"getInfoApp: isVersionChanged:" + Utils.isVersionChange);
            Utils.getInfoApp();
            HyperLog.i(TAG,"getPlan: isVersionChanged:" + Utils.isVersionChange);
            Utils.getPlan(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null), null);
            // The pending push id is preferred while it is non-empty. Otherwise the stored
            // registration id is sent again.
            Utils.updatePushId(!Utils.getStringPrefs("push_id_pending","").equals("") ?
                    Utils.getStringPrefs("push_id_pending","") :
                    Utils.getStringPrefs("registration_id",""));
        }
        if (Utils.getBooleanPrefs("push_pending", false)) {
            Utils.updatePushId(!Utils.getStringPrefs("push_id_pending","").equals("") ?
                    Utils.getStringPrefs("push_id_pending","") :
                    Utils.getStringPrefs("registration_id",""));
        }

        checkLastLocation();
        checkActivity();

        // A new listener starts only when the socket is neither connected nor connecting and a
        // network exists. This avoids piling up threads while a connection attempt is in progress.
        if (!SocketManager.isConnected() && !SocketManager.isConnecting() && Utils.isNetworkAvailable(this)) {
            HyperLog.i("COMM", "Reconnecting socket");
            new Thread(new CmdListener()).start();
        } else {
            HyperLog.i("COMM", "Connected socket");
        }

        // With a network but no socket, false is reported. With a connected socket, true is
        // reported. While connecting, or with neither network nor socket, nothing is sent.
        if (Utils.isTimeToReport) {
            if (!SocketManager.isConnected() && !SocketManager.isConnecting() && Utils.isNetworkAvailable(this)) {
                Utils.sendSocketState(false);
            } else {
                if (SocketManager.isConnected()) {
                    Utils.sendSocketState(true);
                }
            }
            checkSettings(this);

            checkBattery();

            // mLocationManager is null when onCreate ran without a license, so those checks are
            // skipped. Positions are only sent when coarse location permission is granted.
            if (mLocationManager != null) {
                boolean locationPemissionCoarse = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                HyperLog.i("GPSWathdog", "isGPS:" + mLocationManager.isGPSEnabled() + " isNetwork:" + mLocationManager.isNetWorkEnabled()
                + " locationPemissionCoarse:" + locationPemissionCoarse);
                if (locationPemissionCoarse) {
                    checkAndSendData(Utils.isTimeToReport, Utils.isReportActivity(), mLocationManager.isGPSEnabled(), mLocationManager.isNetWorkEnabled());
                }
                checkMockLocation();
            }

            Utils.sendBatterySaver(Utils.isSaveModeEnabled(LocationJobIntentService.this));

        }
    }

    /**
     * Registering a null receiver returns the last sticky battery intent without registering
     * anything. The stored value is the raw EXTRA_LEVEL, not divided by EXTRA_SCALE, and -1 means
     * the extra was absent.
     */
    private void checkBattery() {
        Intent batteryLevelIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryLevelIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        Utils.setIntegerPrefs("batt_level", level);
        HyperLog.i(TAG,"checkBattery:level:" + level);
    }

    private boolean deviceStopTime(long ts) {

        HyperLog.i(TAG,"deviceStopTime:ts:" + ts + " currentTs:" + System.currentTimeMillis() + " CFG_STOP:" + Utils.getIntegerCfg("modeStop"));
        return (System.currentTimeMillis() - ts) >= Utils.getIntegerCfg("modeStop");

    }


    /**
     * When both GPS and network providers are off but a last valid position exists, the stored
     * "latitude" entry is removed. commit writes synchronously, so later reads in the same pass
     * see the removal.
     */
    public void checkLastLocation() {
        if (mLocationManager != null && !mLocationManager.isGPSEnabled() && !mLocationManager.isNetWorkEnabled() && Utils.getLastValidPosition() != null) {
            HyperLog.i(TAG,"checkLastLocation:lastValidPosition = null");
            if (Constants.sp == null) {
                Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            }
            if (Constants.sp != null && Constants.sp.contains("latitude")) {
                Constants.sp.edit().remove("latitude").commit();
            }
        }
    }

    /**
     * Applies a pending switch between accelerometer and activity-fence detection, flagged by
     * "isChangeActivityMode". Entering activity mode stops the accelerometer and registers the
     * fence if it is not already detecting. Leaving it unregisters the fence, starts the
     * accelerometer and removes the stop geofence. The flag is cleared even when no detector was
     * running.
     */
    public void checkActivity() {

            Boolean ischangeActivityMode = Boolean.valueOf(Utils.getBooleanPrefs("isChangeActivityMode", false));

            if (ischangeActivityMode) {

                if (Utils.isReportActivity()) {
                    HyperLog.i(TAG,"isReportActivity");
                    // The stop receiver is unregistered and registered again with a fresh
                    // instance. This instance then listens for "stop_fence_key" after a switch
                    // into activity mode.
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(stopBroadcastReceiver);
                    stopBroadcastReceiver = new StopBroadcastReceiver();
                    LocalBroadcastManager.getInstance(this).registerReceiver(stopBroadcastReceiver, new IntentFilter("stop_fence_key"));
                }
                if (Utils.getBooleanPrefs("isDetectingActivities", false) || isAccelerometer) {
                    HyperLog.i(TAG,"isDetectingActivities || isAccelerometer");
                    if (Utils.isReportActivity() && isAccelerometer) {
                        HyperLog.i(TAG,"isReportActivity() && isAccelerometer");
                        stopAccelerometer();
                        if (!Utils.getBooleanPrefs("isDetectingActivities", false)) {
                            HyperLog.i(TAG,"!isDetectingActivities");
                            Utils.registerDetectedActivityFence(this);
                        }
                    } else if (!Utils.isReportActivity() && Utils.getBooleanPrefs("isDetectingActivities", false)) {
                        HyperLog.i(TAG,"!isReportActivity() && isDetectingActivities");
                        Utils.unregisterDetectedActivityFence(this);
                        if (!isAccelerometer) {
                            HyperLog.i(TAG,"!isAccelerometer");
                            startAccelerometer();
                        }
                        if (Utils.getStringPrefs("stop_fence_key", null) != null) {
                            removeGeoFence();
                        }
                    }
                }
                Utils.setBooleanPrefs("isChangeActivityMode", false);
            }

    }

    /**
     * Detection state tells report-time entry from exit. Detection is started only when neither
     * the accelerometer nor the activity fence runs, and stopped only when one does, so repeated
     * calls in the same state do nothing. The result becomes Utils.isTimeToReport in GPSWathdog.
     */
    public boolean checkCalendar() {

        boolean isTimeToReport = Utils.evaluateCalendar();

        if (Constants.sp == null) {
            Constants.sp = PreferenceManager.getDefaultSharedPreferences(this);
        }

        // A calendar change flagged elsewhere rebuilds all weekday alarms here. scheduleWD clears
        // the flag only after a full successful parse.
        if (Utils.getBooleanPrefs("isChangeCalendar", false)) {
            scheduleWD();
        }

        if (isTimeToReport) {
            if (!isAccelerometer && !Utils.getBooleanPrefs("isDetectingActivities", false)) {
                if (Utils.isReportActivity()) {
                    HyperLog.i("REPORT_MODE_ACTIVITY", "requestActivityUpdates");
                    Utils.registerDetectedActivityFence(this);
                } else {
                    HyperLog.i("REPORT_MODE_NO_ACTIVITY", "startAccelerometer");
                    startAccelerometer();
                }

                // Only non-flexible users have the workday opened here. Flexible users open it
                // themselves.
                if (!Constants.sp.getBoolean("flexible", false)) {
                    HyperLog.i("TIME_TO_REPORT", "sendReportState:TRUE");
                    sendReportState(true);
                    checkSettings(this);
                }
                Utils.sendMsgToActivity(Constants.TIME_REPORT, null);
            }

        } else {

            if (isAccelerometer || Utils.getBooleanPrefs("isDetectingActivities", false)) {

                if (Utils.isReportActivity()) {
                    HyperLog.i("checkCalendar", "unregisterDetectedActivityFence: isAccelerometer: " + isAccelerometer + " IS_DETECTING_ACTIVIES:" + Utils.getBooleanPrefs("isDetectingActivities", false) + " KEY_REPORT_STATE: " + Utils.getBooleanPrefs("reportState", false));
                    Utils.unregisterDetectedActivityFence(this);
                } else {
                    HyperLog.i("checkCalendar", "stopAccelerometer");
                    stopAccelerometer();
                }

                // "firstPosition" is set so that the next report period starts as a first
                // position.
                Utils.setBooleanPrefs("firstPosition", true);
                Date dateTo = Utils.parseDate(Utils.getStringPrefs("to_calendar", null));
                Calendar calendar = Calendar.getInstance();
                // The current time is built as hour and minute without padding, so 9:05 becomes
                // "9:5". Report state false is sent only when the calendar end time is earlier
                // than now, not when report time ends early, for example on a holiday.
                Date dateToTime = (Utils.parseDate(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE)));
                if (!Constants.sp.getBoolean("flexible", false) && dateTo != null) {
                    if (dateTo.before(dateToTime)) {
                        HyperLog.i("NO_TIME_TO_REPORT", "sendReportState:FALSE");
                        sendReportState(false);
                    }
                }

                // Leftover geofences are removed when report time ends. Each preference is deleted
                // only after a successful removal, so a failed removal is tried again on the next
                // pass.
                if (Constants.sp.getString("stop_geofence", null) != null) {
                    HyperLog.i(TAG,"Reset stopGeoFence");
                    removeGeoFence();
                }

                if (Constants.sp.getString("TASK_GEOFENCE", null) != null) {
                    HyperLog.i(TAG,"Reset taskGeoFence");
                    removeTaskGeoFence();
                }
                Utils.sendMsgToActivity(Constants.NO_TIME_REPORT, null);
            }
        }
        return isTimeToReport;
    }


    /**
     * While moving, a position is sent when more than 54 s have passed since the last one. When
     * idle, a position is sent when lastSent + modeSendIdle - 6000 ≤ now. Both margins are six
     * seconds short of the interval, so the watchdog's timing jitter does not push a send to the
     * next run. Example: modeSendIdle 600000, lastSent 12:00:00, due from 12:09:54.
     */
    public void checkAndSendData(boolean isTimeReport, boolean isReportSetup, boolean isGps, boolean isNetwork) {
        long now = System.currentTimeMillis();

        if (!isTimeReport) return;

        HyperLog.i(TAG,"checkAndSendData:ISmoving:"+ Utils.getBooleanPrefs("is_moving", false));

        if (Utils.getBooleanPrefs("is_moving", false)) {
            if ((isGps || isNetwork)) {
                if (now - Utils.lastSent > 54000L) {
                    try {
                        // getLastLocation is asynchronous, so the position is queued later on the
                        // listener. A null result or an exception sends nothing this pass.
                        mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                if (task.isSuccessful() && task.getResult() != null) {
                                    HyperLog.i(TAG, "needSendPosition");
                                    sendLocation(LocationUpdateService.getLastPosition(task.getResult()), Constants.WITHOUT_PANIC);
                                } else {
                                    if (task.getException() != null) {
                                        HyperLog.i(TAG, "needSendPosition:" + "getLastPosition:Exception:" + task.getException());
                                    }
                                }
                            }
                        });
                    } catch (SecurityException e) {
                        HyperLog.i(TAG,"needSendPosition:" + "getLastPosition:SecurityException:" + e.getMessage());
                    }
                }
            } else {
                HyperLog.i(TAG,"ISmoving:No GPS - No Network");
            }
        } else {
            if ((Utils.lastSent + Utils.getIntegerCfg("modeSendIdle") - 6000) <= System.currentTimeMillis()) {
                HyperLog.i(TAG,"Not moving:needSendPosition:" + "lastSend:" + (Utils.lastSent + Utils.getIntegerCfg("modeSendIdle") - 6000)+ " currentTimeMillis:" + System.currentTimeMillis());

                if ((isGps || isNetwork)) {
                    HyperLog.i(TAG,"Not moving:needSendPosition:" +"isGps || isNetwork");
                    // The idle path reuses the last valid position, restamped with the current
                    // time and saved back. The fused last location is asked for only when no valid
                    // position is stored.
                    Location lastValidPosition = Utils.getLastValidPosition();
                    if (lastValidPosition != null) {
                        lastValidPosition.setTime(System.currentTimeMillis());
                        Utils.saveLastValidPosition(lastValidPosition);
                        sendLocation(lastValidPosition, Constants.WITHOUT_PANIC);
                    } else {
                        try {
                            mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                                @Override
                                public void onComplete(@NonNull Task<Location> task) {
                                    if (task.isSuccessful() && task.getResult() != null) {
                                        HyperLog.i(TAG, "needSendPosition");
                                        sendLocation(LocationUpdateService.getLastPosition(task.getResult()), Constants.WITHOUT_PANIC);
                                    } else {
                                        if (task.getException() != null) {
                                            HyperLog.i(TAG, "needSendPosition:" + "getLastPosition:Exception:" + task.getException());
                                        }
                                    }
                                }
                            });
                        } catch (SecurityException e) {
                            HyperLog.i(TAG,"needSendPosition:" + "getLastPosition:SecurityException:" + e.getMessage());
                        }
                    }

                } else {
                    HyperLog.i(TAG,"NotMoving:No GPS - No Network");
                }
            }  else {
                HyperLog.i(TAG,"Not moving:NOT needSendPosition:" + "lastSend:" + (Utils.lastSent + Utils.getIntegerCfg("modeSendIdle") - 6000) + " currentTimeMillis:" + System.currentTimeMillis());
            }
        }
    }
    /**
     * Scans the Documents folder. Each subfolder is a form group named by its identifier, and
     * "sending" holds the groups being posted. Files older than five days are deleted. The first
     * "form" file found in any group moves its group's files to sending/<id> and starts sendFiles.
     * The counter is shared across all groups, so one form is moved per call. Every file in the
     * Pictures folder is deleted at the end.
     */
    public static void checkAndSendForms() {
        HyperLog.i(TAG,"checkAndSendForms");
        File dir;
        File sendDir;
        File picturesDir;
        // API 19+ uses the app's own external folders. Older versions use the shared public
        // folders on external storage.
        if (Build.VERSION.SDK_INT >= 19) {
            dir = Constants.appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            sendDir = Constants.appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS+"/sending");
            picturesDir = Constants.appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + "/Documents");
            sendDir = new File(Environment.getExternalStorageDirectory() + "/Documents/sending");
            picturesDir = new File(Environment.getExternalStorageDirectory() + "/Pictures");
        }
        if (dir != null) {
            File[] formsGroup = dir.listFiles();
            if (formsGroup != null) {
                int counter = 0;
                for (File formGroup : formsGroup) {
                    if (!formGroup.getName().equals("sending")) {
                        String formIdentifier = formGroup.getName();
                        HyperLog.i("[FORM]:checkAndSendForms:id:", formIdentifier);
                        File[] files = formGroup.listFiles();
                        // sendFiles returns how many photos it deleted for lacking a form. A group
                        // with such deletions is skipped for the rest of this pass.
                        if (sendFiles(formIdentifier) != 0) {
                            continue;
                        }
                        if (files != null && files.length > 0) {
                            for (File file : files) {
                                if (file.isFile()) {
                                    // 24 × 60 × 60 × 1000 × 5 = 432,000,000 ms, so the cut-off
                                    // here is five days.
                                    long oneHour = 24 * 60 * 60 * 1000 * 5L;
                                    long diff = file.lastModified() - (System.currentTimeMillis() - oneHour);
                                    if (diff < 0) {
                                        HyperLog.i("FORM:checkAndSendForms", "Deleted storage file - more than 5 days: " + file.getName());
                                        file.delete();
                                    }
                                    if (file.getName().startsWith("form") && counter == 0) {
                                        //open sending
                                        HyperLog.i("FORMS:checkAndSendForms", "form: " + file.getName());
                                        String s_form = file.getName();
                                        // Drops the "form_" prefix and the four-character
                                        // extension. "form_123_4.txt" becomes "123_4", the
                                        // identifier shared by the form and its photos.
                                        s_form = s_form.substring(5, s_form.length() - 4);
                                        final String finalS_form = s_form;

                                        File[] files_form = formGroup.listFiles(new FilenameFilter() {
                                            public boolean accept(File dir, String name) {
                                                // Selects every file whose lower-cased name contains
                                                // the identifier, for example "img_123_4_1.jpg" and
                                                // the form itself.
                                                return name.toLowerCase().contains(finalS_form);
                                            }
                                        });

                                        if (files_form != null) {
                                            //create group directory
                                            sendDir = new File(sendDir + "/" + s_form);
                                            if (!sendDir.exists()) {
                                                sendDir.mkdir();
                                            }
                                            for (File inFile : files_form) {
                                                if (inFile.isFile()) {
                                                    inFile.renameTo(new File(sendDir, inFile.getName()));
                                                    HyperLog.i("FORMS:checkAndSendForms", "sending directory file: " + inFile.getName());
                                                }
                                            }
                                        }
                                        sendFiles(s_form);
                                        counter++;
                                    }
                                }
                            }
                        } else {
                            // A group with no files left is deleted. Deleting a folder only works
                            // once it is empty.
                            if (sendFiles(formIdentifier) == 0) {
                                HyperLog.i("FORMS:checkAndSendForms", "Delete storage directory because there is not any files :  " + sendDir.getName());
                                formGroup.delete();
                            }
                        }
                    } else {
                        // The "sending" folder itself: each queued group is processed again.
                        // Deleting "sending" succeeds only once it is empty.
                        File[] files = formGroup.listFiles();
                        // open the file and send
                        if (files != null) {
                            for (File group : files) {
                                String formIdentifier = group.getName();
                                if (sendFiles(formIdentifier) == 0) {
                                //delete directory because there is not any files
                                    HyperLog.i(TAG+"FORMS:checkAndSendForms:formSendingIdentifier", "Delete storage directory because there is not any files :  " + sendDir.getName());
                                    formGroup.delete();
                                }
                            }
                        }
                    }
                }
            }
            if (picturesDir != null) {
                File[] files = picturesDir.listFiles();
                if(files != null) {
                    HyperLog.i(TAG, "FORMS:checkAndSendForms:filesPictures: " + files.length);
                    if(files.length > 0) {
                        HyperLog.i(TAG, "FORMS:checkAndSendForms:Pictures delete NOW");
                        for (File file : files) {
                            HyperLog.i(TAG+"FORMS:checkAndSendForms:", "Delete picture:  " + file.getName());
                            file.delete();
                        }
                    } else {
                        HyperLog.i(TAG, "FORMS:checkAndSendForms:Not Pictures to delete");
                    }
                }
            }
        }
    }

    /**
     * Processes sending/<id>: files older than a day are removed and photos are posted before
     * their form. One photo is posted at a time while "isSendingPhoto" is false. The form is
     * posted only once it is the sole remaining file. Returns the number of photos deleted because
     * their form file is missing.
     */
    public static int sendFiles(String formIdentifier) {
        HyperLog.i(TAG, "sendFiles: formIdentifier:" + formIdentifier);
        File sendDir;
        File dir;
        if (Build.VERSION.SDK_INT >= 19) {
            dir = Constants.appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS + "/" + formIdentifier);
            sendDir = Constants.appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS + "/sending/" + formIdentifier);
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + "/Documents/" + formIdentifier);
            sendDir = new File(Environment.getExternalStorageDirectory() + "/Documents/sending/" + formIdentifier);
        }
        // The folder is created if needed and deleted again below when empty, so calling this for
        // an unknown identifier leaves nothing behind.
        if (!sendDir.exists()) {
            sendDir.mkdir();
        }
        int count = 0;
        File[] files = sendDir.listFiles();
        if (files != null && files.length > 0) {
            HyperLog.i("FORMS:sendFiles", "length:" + files.length);
            HyperLog.i("FORMS:sendFiles", "isSendingPhoto: " + Utils.getBooleanPrefs("isSendingPhoto", false));
            for (File file : files) {
                HyperLog.i("FORMS:sendFiles", "name:" + file.getName());
                //delete if more than 1 day
                if (file.isFile()) {
                    long oneHour = 24 * 60 * 60 * 1000;
                    HyperLog.i("FORMS:sendFiles", "infile.lastModified():" + file.lastModified());
                    long diff = file.lastModified() - (System.currentTimeMillis() - oneHour);
                    if (diff < 0) {
                        HyperLog.i("FORMS:sendFiles:", "Deleted sending file - more than 24 hours:" + file.getName());
                        file.delete();
                    }
                }
                // 1 ) foto mientras no este en marcha el envio de fotos
                if (!Utils.getBooleanPrefs("isSendingPhoto", false)) {
                    // The current time is recorded under a key equal to the identifier, marking
                    // the last pass over this group.
                    Utils.setLongPrefs(formIdentifier, System.currentTimeMillis());
                    if (file.isFile() && file.getName().startsWith("img")) {
                        //get form name
                        String name = file.getName();
                        // Photo names need at least two underscores. "img_123_4_1.jpg" maps to
                        // "form_123_4.txt". A name with fewer parts throws
                        // ArrayIndexOutOfBoundsException.
                        String[] splittedName = name.split("_");
                        String formName = "form_" + splittedName[1] + "_" + splittedName[2] + ".txt";
                        File inFile = new File(sendDir, formName);
                        if (inFile.exists()) {
                            PostPhoto(sendDir, file.getName(), formName, formIdentifier);
                            // Only one photo request is in flight at a time. PostPhoto's success
                            // handler calls sendFiles again to continue with the next photo.
                            break;
                        } else {
                            file.delete();
                            HyperLog.i("FORMS:sendFiles", "photo delete because there is not form: " + file.getName());
                            count++;
                            HyperLog.i("FORMS:sendFiles", "count: " + count);

                        }
                    }
                    if (count == 0) {
                        if (files.length > 0) {
                            HyperLog.i("FORMS:sendFiles", "sendFiles.name: " + files[0].getName());
                        }
                        // 2 ) caso inicio, 1 solo formulario
                        if (files.length == 1 && files[0].getName().startsWith("form_") && !Utils.getBooleanPrefs("isSendingForm_" + formIdentifier, false)) {
                            HyperLog.i("FORMS:sendFiles", "only one form ");
                            PostForm(dir, sendDir, files[0].getName(), formIdentifier);
                        } else {
                            //casos raros
                            HyperLog.i("FORMS:sendFiles", "caso raro");
                        }
                    }
                } else {
                    HyperLog.i("FORMS:sendFiles", "(getLongPrefs(blockedTime, 0): " + Utils.getLongPrefs("blockedTime", 0));
                    // If a photo request never answered, the lock is released one hour, 3,600,000
                    // ms, after "blockedTime", so posting can resume.
                    long oneHour = 60 * 60 * 1000;
                    long diff = Utils.getLongPrefs("blockedTime", 0) - (System.currentTimeMillis() - oneHour);
                    if (diff < 0) {
                        Utils.setBooleanPrefs("isSendingPhoto", false);
                        Utils.setLongPrefs("blockedTime",0);
                        HyperLog.i("FORMS:sendFiles:", "Unblocked - more than one hour:");
                    }
                }
            }
        } else {
            HyperLog.i("FORMS:sendFiles", "Delete sending directory because there is not any files :  " + sendDir.getName());
            sendDir.delete();
        }
        return count;
    }

    /**
     * Reads the form file as JSON and posts it to the forms URL. Success deletes the form file,
     * then the sending folder and the storage folder; the folder deletes take effect only when
     * empty. On error the sending flag is cleared, so the next pass posts the form again. If
     * reading or parsing fails, no request is made.
     */
    public static void PostForm(final File dir, final File sendDir, final String fName, final String formIdentifier) {
        File inFile = new File(sendDir, fName);   //get the file
        StringBuilder contents = new StringBuilder();
        BufferedReader reader = null;
        JSONObject request = null;
        String strLine;
        try {
            reader = new BufferedReader(new FileReader(inFile));
            while ((strLine = reader.readLine()) != null) {
                contents.append(strLine);
                contents.append('\n');
            }
            String formString = contents.toString();
            request = new JSONObject(formString);
            HyperLog.i("FORMS:PostForm", "jsonStr: " + formString);
            // The flag is set only after the JSON parsed, so a corrupt form never blocks its
            // group.
            Utils.setBooleanPrefs("isSendingForm_" + formIdentifier, true);
        } catch (Exception e){
            e.printStackTrace();
            HyperLog.i("FORMS:PostForm:exception:fileReader", e.getMessage());
        } finally {
            try {
                // The catch also absorbs the NullPointerException thrown when the file could not
                // be opened and reader is still null.
                reader.close();
            } catch (Exception e) {

            }
        }

        if (request != null) {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    Utils.getStringPrefs("URL_FORMS", "https://forms.example") + "/form_renderer/save", request,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Utils.removeKey("isSendingForm_" + formIdentifier);
                                HyperLog.i(TAG + "FORMS:PostForm", "Form Sent: " + fName);
                                HyperLog.i(TAG + "FORMS:PostForm", "borro form " + inFile.getName());
                                HyperLog.i(TAG + "FORMS:PostForm", "borro dir sending " + sendDir.getName());
                                HyperLog.i(TAG + "FORMS:PostForm", "borro dir storage" + dir.getName());
                                // clean the sending folder
                                inFile.delete();
                                sendDir.delete();
                                dir.delete();
                            } catch (Exception e) {
                                HyperLog.e(TAG + "Exception:FORMS:PostForm", "delete dirs: " + e.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Utils.removeKey("isSendingForm_" + formIdentifier);
                            if (error.networkResponse != null) {
                                HyperLog.e(TAG + "Exception:FORMS:PostForm:FileName:", fName + " VolleyError: " + error.networkResponse.statusCode);
                            } else {
                                HyperLog.e(TAG + "Excepction:FORMS:PostForm:FileName:", fName + " VolleyError: " + error.getMessage());
                            }
                        }
                    }
            ) {
                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            MySingleton.getInstance(Constants.appContext).addToRequestQueue(jsonObjectRequest);
        }
    }


    /**
     * The request body is the JSON read from the image file. The form file is read only for its
     * "histFormId". The photo lock is set before the request is queued, and both callbacks release
     * it.
     */
    public static void PostPhoto(final File dir, final String fName, final String formName,  final String formIdentifier) {
        File image = new File(dir, fName);   //get the file
        File form = new File(dir, formName);
        StringBuilder contents = new StringBuilder();
        BufferedReader reader = null;
        BufferedReader reader2 = null;
        JSONObject request = null;
        String strLine;
        String sjsonForm = null;
        String sjsonImage = null;
        try {
            reader = new BufferedReader(new FileReader(image));
            while ((strLine = reader.readLine()) != null) {
                contents.append(strLine);
                contents.append('\n');
            }
            sjsonForm = contents.toString();
            contents.delete(0, contents.length());
            reader2 = new BufferedReader(new FileReader(form));
            while ((strLine = reader2.readLine()) != null) {
                contents.append(strLine);
                contents.append('\n');
            }
            sjsonImage = contents.toString();
            reader.close();
            reader2.close();
        } catch (Exception e){
            e.printStackTrace();
            HyperLog.e("FORMS:PostPhoto:exception:fileReader", e.getMessage());
        } finally {
            try {
                reader.close();
                reader2.close();
            } catch (Exception e){

            }
        }
        try {
            request = new JSONObject(sjsonForm);
            JSONObject forminfo = new JSONObject(sjsonImage);
            HyperLog.i("FORMS:PostPhoto:strForm", sjsonImage);
            String histFormId = forminfo.getString("histFormId");
            // The form file holds the literal string "false" until a photo response supplies an
            // id. The first photo is posted without a server id, and later photos carry the id
            // that SetHistFormId stored.
            if (!histFormId.equals("false")) {
                request.remove("histFormId");
                request.put("histFormId", forminfo.getString("histFormId"));
                HyperLog.e("FORMS:PostPhoto:", "envio de foto:" + System.currentTimeMillis() + " histFormId: " + histFormId);
            } else {
                HyperLog.e("FORMS:PostPhoto:", "primer envio de foto:" + System.currentTimeMillis());
            }
        } catch (Exception e) {
            HyperLog.e("FORMS:PostPhoto:exception", e.getMessage());
        }
        // block photo posting
        Utils.setBooleanPrefs("isSendingPhoto", true);
        Utils.setLongPrefs("blockedTime", System.currentTimeMillis());
        HyperLog.i("FORMS:PostPhoto", "isSendingPhoto: " + "TRUE");

        //this is the actual photo with the form data
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                Utils.getStringPrefs("URL_FORMS", "https://forms.example") + "/form/file", request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utils.setBooleanPrefs("isSendingPhoto", false);
                        Utils.setLongPrefs("blockedTime",0);
                        HyperLog.i(TAG + "FORMS:PostPhoto", "isSendingPhoto: " + "FALSE");
                        try {
                            HyperLog.i(TAG + "FORMS:PostPhoto", "Photo Sent: " + fName);
                            HyperLog.i(TAG + "FORMS:PostPhoto", "Photo: " + response.toString());
                            // Only a response carrying histFormId writes the id into the form file
                            // and deletes the photo, and sendFiles then continues with the next
                            // photo or with the form. Otherwise the photo stays and is posted again
                            // on a later pass.
                            if (response.has("histFormId")) {
                                SetHistFormId(dir, formName, response.getString("histFormId"));
                                HyperLog.i(TAG + "FORMS:PostPhoto", "delete: " + image.getName());
                                image.delete();
                                sendFiles(formIdentifier);
                            }
                        } catch (Exception e) {
                            HyperLog.e(TAG + "Excepction:FORMS:PostPhoto:FileName", fName + "response: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError  error) {
                        Utils.setBooleanPrefs("isSendingPhoto", false);
                        Utils.setLongPrefs("blockedTime", 0);
                        HyperLog.i(TAG + "FORMS:PostPhoto", "isSendingPhoto: " + "FALSE");
                        if (error.networkResponse != null) {
                            HyperLog.e(TAG + "Exception:FORMS:PostPhoto:FileName:", fName + " VolleyError: " + error.networkResponse.statusCode);
                        } else {
                            HyperLog.e(TAG + "Excepction:FORMS:PostPhoto:FileName:", fName + " VolleyError: " + error.getMessage());
                        }
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        MySingleton.getInstance(Constants.appContext).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Replaces "histFormId" in the form file with the value from the server. form and temp are the
     * same path, so the file is rewritten in place: FileWriter without append truncates it first.
     * The result is a single line of JSON.
     */
    public static void SetHistFormId(File file, String formName, String histFormId) {
        File form = new File(file, formName);
        File temp = new File(file, formName);
        StringBuilder contents = new StringBuilder();
        BufferedReader reader = null;
        JSONObject request = null;
        String strLine;
        String jsonForm = null;
        try {
            reader = new BufferedReader(new FileReader(form));
            while ((strLine = reader.readLine()) != null) {
                contents.append(strLine);
                contents.append('\n');
            }
            jsonForm = contents.toString();
        } catch (Exception e){
            e.printStackTrace();
            HyperLog.e("Exception:FORMS:SetHistFormId", " FileReader: " + e.getMessage());
        } finally {
            try {
                reader.close();
            } catch (Exception e) {

            }
        }

        try {
            request = new JSONObject(jsonForm);
            if (request.has("histFormId"))
                request.remove("histFormId");
            request.put("histFormId", histFormId);
        } catch (Exception e) {
            HyperLog.e("Exception:FORMS:SetHistFormId", " put HistId: " + e.getMessage());
        }

        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(temp, false));
            bufferedWriter.write(request.toString());
            bufferedWriter.close();

        } catch (Exception e) {
            HyperLog.e("Exception:FORMS:SetHistFormId", "on SetHistId: " + e.getMessage());
        }
    }

    /**
     * Reports only changes. Example: fixes marked mock, mock, real send true once and then false
     * once.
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

    /**
     * Does nothing when mode equals the stored "reportState", so repeated start or stop calls are
     * harmless. The pause markers are cleared, the state message is queued with the workday
     * timestamp, and lastSent is reset so the idle send timer restarts.
     */
    public static void sendReportState(boolean mode) {

        long timestamp;
        if (mode != Utils.getBooleanPrefs("reportState", false)) {

            if (Constants.mAPLDatabase != null) {

                Utils.setLongPrefs("pauseBeginTime", 0);
                Utils.setLongPrefs("pauseEndTime", 0);
                Utils.setBooleanPrefs("pauseState", false);
                if (mode)
                    timestamp = Utils.getWDTime(true);
                else {
                    timestamp = Utils.getWDTime(false);
                }
                String message = Utils.getReportState(mode, Utils.getIntegerCfg("Gpskm"), timestamp);
                HyperLog.i(TAG, "sendReportState: " + message);

                Constants.mAPLDatabase.addReport(new Report(timestamp, message, "Panic", "0"));

                Utils.lastSent = System.currentTimeMillis();
                SocketManager.setWriteAvailable(true);
                // "reportState" is written only after the report is queued. Without a database
                // nothing is queued, and the next call tries again.
                Utils.setBooleanPrefs("reportState", mode);

                if (Utils.getBooleanPrefs("crm", false)) {
                    Utils.getStats(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null));
                } else {
                    Utils.setStringPrefs("arrStats","");
                }
            }
        }
    }

    /**
     * Closes the day using the alarm time, in seconds, as the timestamp. Unlike sendReportState it
     * always reports, and it opens mAPLDatabase when the alarm starts a fresh process.
     */
    public static void stopMix(long time) {

        String message = Utils.getReportState(false, Utils.getIntegerCfg("Gpskm"), time);
        HyperLog.i(TAG, "stopMix: " + message);
        if (Constants.mAPLDatabase == null) {
            Constants.mAPLDatabase = new APLDatabase(Constants.appContext);
        }
        // The database is opened here if needed, because an alarm can call this in a process where
        // onCreate has not run.
        Constants.mAPLDatabase.addReport(new Report(time, message, "Panic", "0"));
        Utils.lastSent = System.currentTimeMillis();
        SocketManager.setWriteAvailable(true);
        MarcajeActivity.resetManual(Constants.appContext);
        Utils.setBooleanPrefs("StopAutomatic", true);
        Utils.setBooleanPrefs("reportState", false);

    }

    //send with timestamp momment where happend a pause or a resume
    private static void sendPauseState(boolean mode) {
        long timestamp;
        if (mode != Utils.getBooleanPrefs("pauseState", false)) {

            if (Constants.mAPLDatabase != null) {

                timestamp = Utils.getPauseTime(mode);

                if (mode) {
                    Utils.setLongPrefs("pauseBeginTime", timestamp);
                    Utils.setBooleanPrefs("pause", true);
                    Utils.setBooleanPrefs("report", false);

                    Utils.setLongPrefs("pause_time", new Date().getTime());
                    Utils.setBooleanPrefs("play_running", false);
                    String date = DateUtils.formatDateTime(Constants.appContext, new Date().getTime(), DateUtils.FORMAT_SHOW_TIME);
                    Constants.sp.edit().putString("pause_time_text", date).apply();

                } else {
                    Utils.setLongPrefs("pauseEndTime", timestamp);
                    long pausedTime = Utils.getLongPrefs("paused_time_sum", 0L);
                    long from = Utils.getLongPrefs("pause_time", 0L);
                    pausedTime += (new Date().getTime() - from);
                    Utils.setLongPrefs("paused_time_sum", pausedTime);
                    Utils.setLongPrefs("pause_time", 0L);

                    Utils.setBooleanPrefs("pause", false);
                    Utils.setBooleanPrefs("report", true);
                    Utils.setBooleanPrefs("play_running", true);

                }
                String message = Utils.getPauseState(mode, timestamp);
                HyperLog.i(TAG, "sendPauseState: " + message);
                Constants.mAPLDatabase.addReport(new Report(timestamp, message, "Panic", "0"));

                Utils.lastSent = System.currentTimeMillis();
                SocketManager.setWriteAvailable(true);
                Utils.setBooleanPrefs("pauseState", mode);
            }
        }
    }

    // periodic job every minute
    private void schedulePeriodicJob() {
        // The periodic job targets JobExecution, the entry point of the repeated watchdog runs.
        int retSchedule = StartJob(Constants.JOB_PERIODIC, Constants.GPS_WATCHDOG_TIME, true);
        if (retSchedule == JobScheduler.RESULT_SUCCESS) {
            HyperLog.i(TAG, "schedulePeriodicJob:Periodic programmed");
        } else {
            HyperLog.i(TAG, "schedulePeriodicJob:Periodic FAILED: " + retSchedule);
        }

        isScheduleJob = true;
    }

    /**
     * Request codes separate the alarms of each weekday: id 1 to 7 for the start, +1000 for the
     * start reminder, +2000 for the stop, +3000 for the automatic stop, +4000 for the first
     * message and +5000 for the second. The "startWDMillis" extra is in seconds.
     */
    public static PendingIntent pIntentStartWD(Context context, int id, String text, long iSec) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setAction("StartWD");
        alarmIntent.putExtra("id", id);
        alarmIntent.putExtra("text", text);
        alarmIntent.putExtra("startWDMillis", iSec);
        return PendingIntent.getBroadcast(context, id, alarmIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * "StopAutomatic" tells stopWD whether to close the day itself or only show the reminder text.
     */
    public static PendingIntent pIntentStopWD(Context context, int id, String text, long iSec, boolean stopAutomatic) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setAction("StopWD");
        alarmIntent.putExtra("id", id);
        alarmIntent.putExtra("text", text);
        alarmIntent.putExtra("stopWDMillis", iSec);
        alarmIntent.putExtra("StopAutomatic", stopAutomatic);
        HyperLog.i(TAG, "pIntentStopWD:stopWDMillis:" + iSec);
        return PendingIntent.getBroadcast(context, id, alarmIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * The action is chosen by the caller and the time travels as "timeMillis" in seconds, as in
     * pIntentMessage.
     */
    public static PendingIntent pIntentPause(Context context, String pauseAction, int id, String text, long iSec) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setAction(pauseAction);
        alarmIntent.putExtra("id", id);
        alarmIntent.putExtra("text", text);
        alarmIntent.putExtra("timeMillis", iSec);
        return PendingIntent.getBroadcast(context, id, alarmIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent pIntentMessage(Context context, int id, String text, long iSec) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setAction("MessWD");
        alarmIntent.putExtra("id", id);
        alarmIntent.putExtra("text", text);
        alarmIntent.putExtra("timeMillis", iSec);
        return PendingIntent.getBroadcast(context, id, alarmIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Rebuilds the weekly alarms from the "weekCalendar" JSON. Top-level keys hold message texts
     * and margins, and keys "1" to "7" hold each day's "from" and "to" times as "HH:mm". A day
     * from 00:00 to 00:00, 23:59 or 23:45 has its alarms cancelled. Other days get start, stop,
     * optional margin and message alarms.
     */
    private void scheduleWD() {
        HyperLog.i(TAG, "scheduleWD");
        if (Constants.sp == null) {
            Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        String json = Constants.sp.getString("weekCalendar", "");
        HyperLog.i(TAG, "scheduleWD:json: " + json);
        if (!json.equals("")) {
            try {
                JSONObject prot = new JSONObject(json);
                String textStart = "";
                String textStop = "";

                if (prot.has("start")) {
                    textStart = prot.getString("start");
                    Utils.setBooleanPrefs("notif_start_wd", true);
                } else {
                    Utils.setBooleanPrefs("notif_start_wd", false);
                }
                if (prot.has("stopTime")) {
                    textStop = prot.getString("stopTime");
                }
                if (prot.has("stopDuration")) {
                    Utils.setStringPrefs("workday_text", prot.getString("stopDuration"));
                }
                if (prot.has("startPauseMessage")) {
                    prot.getString("startPauseMessage");
                }
                if (prot.has("endPauseMessage"))
                    prot.getString("endPauseMessage");

                // initDayMargin arrives as a string and workDayStopMargin as a number. A missing
                // stop margin becomes -1, meaning no automatic stop.
                int initMargin = 0;
                if (prot.has("initDayMargin") && !prot.getString("initDayMargin").equals("")) {
                    initMargin = Integer.parseInt(prot.getString("initDayMargin"));
                }
                int stopMargin;
                if(prot.has("workDayStopMargin")) {
                    stopMargin = prot.getInt("workDayStopMargin");
                } else {
                    stopMargin = -1;
                }
                HyperLog.i(TAG, "stopMargin:" + stopMargin);
                if (prot.has("strictSign") && !prot.isNull("strictSign")) {
                    Utils.setBooleanPrefs("strictSign", prot.getBoolean("strictSign"));
                }
                if (prot.has("voiceSign") && !prot.isNull("voiceSign")) {
                    Utils.setBooleanPrefs("voiceSign", prot.getBoolean("voiceSign"));
                }
                for (int i = 1; i <= 7; i++) {
                    if (prot.has(Integer.toString(i))) {
                        JSONObject json1 = (JSONObject) prot.get(Integer.toString(i));
                        if ((json1.getString("from").equalsIgnoreCase("00:00") && json1.getString("to").equalsIgnoreCase("00:00"))
                                || (json1.getString("from").equalsIgnoreCase("00:00") && json1.getString("to").equalsIgnoreCase("23:59"))
                                || (json1.getString("from").equalsIgnoreCase("00:00") && json1.getString("to").equalsIgnoreCase("23:45"))) { //eliminar alarmas si existen
                            // JSON days are Monday-first, Calendar days are Sunday-first: key 1
                            // maps to Calendar.MONDAY (2), key 6 to SATURDAY (7) and key 7 to
                            // SUNDAY (1).
                            int id = i == 7 ? 1 : i + 1;

                            boolean startExist;
                            Intent alarmIntentStart = new Intent(this, AlarmReceiver.class);
                            alarmIntentStart.setAction("StartWD");
                            // FLAG_NO_CREATE only checks whether a matching PendingIntent exists.
                            // Matching looks at the action, the component and the request code,
                            // not the extras.
                            startExist = (PendingIntent.getBroadcast(this, id, alarmIntentStart, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE : PendingIntent.FLAG_NO_CREATE)) != null);

                            if (startExist) {
                                HyperLog.i(TAG, "Alarm is already active");
                                PendingIntent intentStart = PendingIntent.getBroadcast(this, id, alarmIntentStart, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT));
                                mAlarmManager.cancel(intentStart);
                                intentStart.cancel();

                                Intent alarmIntentStop = new Intent(this, AlarmReceiver.class);
                                alarmIntentStop.setAction("StopWD");
                                PendingIntent intentStop = PendingIntent.getBroadcast(this, id + 2000, alarmIntentStop, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT));
                                mAlarmManager.cancel(intentStop);
                                intentStop.cancel();
                            }


                            Intent alarmIntent = new Intent(this, AlarmReceiver.class);
                            alarmIntent.setAction("MessWD");

                            boolean messExist = PendingIntent.getBroadcast(this, id + 4000, alarmIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE : PendingIntent.FLAG_NO_CREATE)) != null;
                            if (messExist) {
                                HyperLog.i(TAG, "Alarm Message is already active");
                                PendingIntent intent = PendingIntent.getBroadcast(this, id + 4000, alarmIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT));
                                mAlarmManager.cancel(intent);
                                intent.cancel();
                            }

                            continue;
                        }
                        else {
                            int id = i == 7 ? 1 : i + 1;
                            Calendar timeFrom;
                            Calendar timeTo;
                            Calendar timeMessage;
                            Calendar timeMessage2 = null;

                            timeFrom = Calendar.getInstance();
                            int dayWeek = timeFrom.get(Calendar.DAY_OF_WEEK);
                            // "from" must look like "HH:mm". "08:30" gives hour 8 and minute 30,
                            // and a shorter string throws, which aborts the whole rebuild.
                            int sHoraI = Integer.parseInt((json1.getString("from")).substring(0, 2));
                            int sMinutoI = Integer.parseInt((json1.getString("from")).substring(3, 5));
                            timeFrom.set(Calendar.HOUR_OF_DAY, sHoraI);
                            timeFrom.set(Calendar.MINUTE, sMinutoI);
                            timeFrom.set(Calendar.SECOND, 0);
                            // Setting DAY_OF_WEEK moves the date within the current week. A target
                            // day before today, other than Sunday, is pushed a week ahead.
                            // Example: today Wednesday (4), Monday (2) moves to next Monday.
                            // Today's slot is not shifted even when its time has passed, so the
                            // alarm fires at once and startWD's ±5 minute check discards it.
                            timeFrom.set(Calendar.DAY_OF_WEEK, id);
                            if (id < dayWeek && id != 1)
                                timeFrom.add(Calendar.DAY_OF_YEAR, 7);

                            mAlarmManager.set(AlarmManager.RTC_WAKEUP, timeFrom.getTimeInMillis(), pIntentStartWD(this, id, textStart, timeFrom.getTimeInMillis() / 1000));
                            // A second StartWD alarm, request code id + 1000, fires about
                            // initMargin minutes after the start and carries the last-call text in
                            // front of the start message.
                            if (initMargin!=0) {
                                String msgStart = getApplicationContext().getString(R.string.last_call);
                                timeFrom.add(Calendar.MINUTE,initMargin);
                                mAlarmManager.set(AlarmManager.RTC_WAKEUP, timeFrom.getTimeInMillis() + initMargin, pIntentStartWD(this, id + 1000, msgStart + textStart, timeFrom.getTimeInMillis() / 1000 + initMargin));
                            }

                            timeTo = Calendar.getInstance();
                            dayWeek = timeTo.get(Calendar.DAY_OF_WEEK);
                            int eHoraI = Integer.parseInt((json1.getString("to")).substring(0, 2));
                            int eMinutoI = Integer.parseInt((json1.getString("to")).substring(3, 5));
                            timeTo.set(Calendar.HOUR_OF_DAY, eHoraI);
                            timeTo.set(Calendar.MINUTE, eMinutoI);
                            timeTo.set(Calendar.SECOND, 0);
                            timeTo.set(Calendar.DAY_OF_WEEK, id);
                            if (id < dayWeek && id != 1)
                                timeTo.add(Calendar.DAY_OF_YEAR, 7);

                            mAlarmManager.set(AlarmManager.RTC_WAKEUP, timeTo.getTimeInMillis(), pIntentStopWD(this, id + 2000, textStop, timeTo.getTimeInMillis() / 1000, false));
                            // The automatic stop fires stopMargin minutes after the stop time and
                            // has empty text. That empty text is the flag that stops stopWD from
                            // showing a reminder.
                            if (stopMargin!=-1) {
                                timeTo.add(Calendar.MINUTE,stopMargin);
                                HyperLog.i(TAG, "stopMargin:dayStop.getTimeInMillis():" + timeTo.getTimeInMillis());
                                mAlarmManager.set(AlarmManager.RTC_WAKEUP, timeTo.getTimeInMillis(), pIntentStopWD(this, id + 3000, "", timeTo.getTimeInMillis() / 1000, true));
                            } else {
                                boolean messStopExist;
                                Intent alarmIntent = new Intent(this, AlarmReceiver.class);
                                alarmIntent.setAction("StopWD");
                                // Without FLAG_NO_CREATE this lookup creates the PendingIntent
                                // when it is missing, so the cancel below runs on every rebuild.
                                messStopExist = PendingIntent.getBroadcast(this, id + 3000, alarmIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT)) != null;
                                if (messStopExist) {
                                    HyperLog.i(TAG, "STOP_WD:existe");
                                    PendingIntent intent = PendingIntent.getBroadcast(this, id + 3000, alarmIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT));
                                    mAlarmManager.cancel(intent);
                                    intent.cancel();
                                }
                            }

                            // add messages
                            if (json1.has("timeMessage")) {
                                JSONObject timeMess = json1.getJSONObject("timeMessage");
                                timeMessage = Calendar.getInstance();
                                int dayWeek1 = timeMessage.get(Calendar.DAY_OF_WEEK);
                                int sHoraI1 = Integer.parseInt((timeMess.getString("hour")).substring(0, 2));
                                int sMinutoI1 = Integer.parseInt((timeMess.getString("hour")).substring(3, 5));
                                String text = timeMess.getString("text");
                                timeMessage.set(Calendar.HOUR_OF_DAY, sHoraI1);
                                timeMessage.set(Calendar.MINUTE, sMinutoI1);
                                timeMessage.set(Calendar.DAY_OF_WEEK, id);
                                if (id < dayWeek1 && id != 1)
                                    timeMessage.add(Calendar.DAY_OF_YEAR, 7);

                                mAlarmManager.set(AlarmManager.RTC_WAKEUP, timeMessage.getTimeInMillis(), pIntentMessage(this, id + 4000, text, timeMessage.getTimeInMillis() / 1000));
                                HyperLog.i(TAG, "Alarm timeMessage : " + timeMessage.getTimeInMillis());
                            } else {
                                boolean messExist;
                                Intent alarmIntent = new Intent(this, AlarmReceiver.class);
                                alarmIntent.setAction("MessWD");
                                messExist = PendingIntent.getBroadcast(this, id + 4000, alarmIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE : PendingIntent.FLAG_NO_CREATE)) != null;
                                if (messExist) {
                                    HyperLog.i(TAG, "Alarm timeMessage is already active");
                                    PendingIntent intent = PendingIntent.getBroadcast(this, id + 4000, alarmIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT));
                                    mAlarmManager.cancel(intent);
                                    intent.cancel();
                                }
                            }
                            if (json1.has("timeMessage2")) {
                                JSONObject timeMess = json1.getJSONObject("timeMessage2");
                                timeMessage2 = Calendar.getInstance();
                                int dayWeek1 = timeMessage2.get(Calendar.DAY_OF_WEEK);
                                int sHoraI1 = Integer.parseInt((timeMess.getString("hour")).substring(0, 2));
                                int sMinutoI1 = Integer.parseInt((timeMess.getString("hour")).substring(3, 5));
                                String text = timeMess.getString("text");
                                timeMessage2.set(Calendar.HOUR_OF_DAY, sHoraI1);
                                timeMessage2.set(Calendar.MINUTE, sMinutoI1);
                                timeMessage2.set(Calendar.DAY_OF_WEEK, id);
                                if (id < dayWeek1 && id != 1)
                                    timeMessage2.add(Calendar.DAY_OF_YEAR, 7);

                                mAlarmManager.set(AlarmManager.RTC_WAKEUP, timeMessage2.getTimeInMillis(), pIntentMessage(this, id + 5000, text, timeMessage2.getTimeInMillis() / 1000));
                                HyperLog.i(TAG, "Alarm timeMessage2 : " + timeMessage2.getTimeInMillis());
                            } else {
                                boolean messExist2;
                                Intent alarmIntent = new Intent(this, AlarmReceiver.class);
                                alarmIntent.setAction("MessWD");
                                messExist2 = PendingIntent.getBroadcast(this, id + 5000, alarmIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE : PendingIntent.FLAG_NO_CREATE)) != null;
                                if (messExist2) {
                                    HyperLog.i(TAG, "Alarm timeMessage2 is already active");
                                    PendingIntent intent = PendingIntent.getBroadcast(this, id + 5000, alarmIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT));
                                    mAlarmManager.cancel(intent);
                                    intent.cancel();
                                }
                            }
                            Utils.setBooleanPrefs("setCalendarGPS", true);
                        }
                    }
                }
                // Reached only when the whole JSON parsed. After an exception "isChangeCalendar"
                // stays set, and checkCalendar retries on the next watchdog run.
                Utils.setBooleanPrefs("isChangeCalendar", false);
            } catch (Exception e) {
                HyperLog.e(TAG, "scheduleWD:Exception:" + e.getMessage());
            }
        }
    }

    /**
     * JOB_MOVE is one-shot with a minimum latency. Scheduling it again under the same ID replaces
     * the pending job, so only one evaluation is ever queued.
     */
    private void scheduleAccelJob(int msSendAccel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int retSchedule = StartJob(Constants.JOB_MOVE, msSendAccel, false);
            if (retSchedule == JobScheduler.RESULT_SUCCESS) {
                HyperLog.i("LOC", "Accel programmed");
            } else {
                HyperLog.i("LOC", "Accel FAILED: " + retSchedule);
            }
        }
    }


    private void stopAccelJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StopJob(Constants.JOB_MOVE);
        }
    }

    /**
     * Both job kinds run JobExecution. Periodic jobs repeat every interval, one-shot jobs run
     * after at least the delay. The return value is JobScheduler.RESULT_SUCCESS or RESULT_FAILURE.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private int StartJob(int id, long msSendAccel, boolean isPeriodic) {
        ComponentName jobService = new ComponentName(this, JobExecution.class);
        JobInfo jobInfo = isPeriodic ? new JobInfo.Builder(id, jobService)
                .setPeriodic(msSendAccel)
                .build() :
                new JobInfo.Builder(id, jobService)
                        .setMinimumLatency(msSendAccel)
                        .build();

        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        return scheduler.schedule(jobInfo);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void StopJob(int id) {
        HyperLog.i(TAG,"StopJob:id:"+id);
        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        scheduler.cancel(id);
    }

    /**
     * Fixes older than 1800 s, 30 minutes, are restamped with the current time. Mock fixes set
     * isMockLocation and are dropped before any other step. A fix whose accuracy radius in metres
     * exceeds "loc_accuracy" is rejected. Example: with 50, a 60 m fix is dropped and a 40 m fix
     * is sent and saved. Every non-mock fix goes to checkDuckOut.
     */
    public static void managePosition(Context context, Location loc) {
        long diffTime = (System.currentTimeMillis() - loc.getTime()) / 1000;
        if((diffTime > 1800)) {
            HyperLog.i(TAG,"managePosition:current location:" + loc.getLongitude());
            HyperLog.i(TAG,"managePosition:diff time:" + (System.currentTimeMillis() - loc.getTime()) / 1000);
            loc.setTime(System.currentTimeMillis());
        }
        if (Build.VERSION.SDK_INT >= 18) {
            if (Utils.isFromMockProvider(loc)) {
                isMockLocation = true;
                return;
            } else {
                isMockLocation = false;
            }
        }

        if (loc.getAccuracy() > Utils.getIntegerCfg("loc_accuracy") || (loc.getAccuracy() > Utils.getIntegerCfg("loc_accuracy")*2 && !mLocationManager.isGPSEnabled())) {

            HyperLog.i(TAG,"managePosition:NOT VALID:accuracy:" + loc.getAccuracy());
        } else {
            HyperLog.i(TAG,"managePosition:VALID");

            sendLocation(loc, Constants.WITHOUT_PANIC);
            Utils.saveLastValidPosition(loc);
        }

        Utils.checkDuckOut(loc);

    }

    /**
     * Times are in seconds. After a reboot the stored "ts_reboot" replaces the current time once
     * and is then cleared. A GPS time later than that timestamp is capped at it. A null location
     * sends a message with zero coordinates and zero GPS time, so a status report still goes out.
     */
    public static void sendLocation(Location loc, boolean panic) {
        long ts = System.currentTimeMillis() / 1000;
        long tsReboot = 0;
        if (Utils.getLongPrefs("ts_reboot", 0) > 0) {
            HyperLog.i(TAG,"reboot device");
            tsReboot = Utils.getLongPrefs("ts_reboot", 0);
            Utils.setLongPrefs("ts_reboot", 0);
                ts = tsReboot;
        }
        String msg;

        if (loc != null) {
            long tsGps = loc.getTime()/1000;
            if (tsGps > ts) {
                HyperLog.i(TAG,"tsGps > ts");
                tsGps = ts;
            }
            double latitude = loc.getLatitude();
            double longitude = loc.getLongitude();
            // A speed of 0 or -1 counts as no speed. Example: 3.2 m/s sets hasSpeed, 0 does not.
            boolean hasSpeed = loc.getSpeed() != 0 && loc.getSpeed() != -1;

            if (mLocationManager == null)
                mLocationManager = new LocManager();
            msg = Utils.getMessage(ts, latitude, longitude, Utils.getIntegerPrefs("batt_level", 0), loc.getSpeed(), loc.getAccuracy(), hasSpeed,
            loc.getBearing(), panic, Utils.getBooleanPrefs("is_moving", false), mLocationManager.isGPSEnabled(), Utils.isLocationEnabled(Constants.appContext), 0, 0, 0, tsGps, tsReboot, Utils.getIntegerCfg("Gpskm"));
        } else {
            msg = Utils.getMessage(ts, 0, 0, Utils.getIntegerPrefs("batt_level", 0), 0, 0, false,
            0, panic, Utils.getBooleanPrefs("is_moving", false), mLocationManager.isGPSEnabled(), Utils.isLocationEnabled(Constants.appContext), 0, 0, 0, 0, tsReboot, Utils.getIntegerCfg("Gpskm"));
        }
        HyperLog.i(TAG, "sendLocation:" + msg);

        if(Constants.mAPLDatabase==null) {
            Constants.mAPLDatabase = new APLDatabase(Constants.appContext);
        }
        Constants.mAPLDatabase.addReport(new Report(ts, msg, "Panic", "0"));
        Utils.lastSent = System.currentTimeMillis();
        // PENDING_SENDING_ACTION_PANIC goes to the activity for panic reports and PENDING_SENDING_ACTION otherwise.
        if(panic) {
            Utils.sendMsgToActivity(Constants.PENDING_SENDING_ACTION_PANIC, null);
        } else {
            Utils.sendMsgToActivity(Constants.PENDING_SENDING_ACTION, null);
        }
        SocketManager.setWriteAvailable(true);
    }


    //a este metodo llego para enviar el evento de configuracion, desde donde se arma el evento que se enviara en el array (Constants.mAPLDatabase.addReport)
    public static void sendConfiguration() {
        // Builds "+ANDROID,<device id>,C|O|<ts>" and appends "|<n>;<value>" for each configuration
        // entry, numbered from 1 in CfgValues order, then "$". Example: two entries with values 30
        // and 5 give "…|1;30|2;5$". mAPLDatabase must already exist here; this method does not
        // open it.
        long ts = System.currentTimeMillis() / 1000;
        String strCfg = "+ANDROID," + Utils.getStringPrefs(Constants.DEVICE_ID, null) + ",C|O|" + ts;
        //here put all configuration parameters
        for (int n = 0; n < Constants.CfgValues.length; n++) {
            strCfg = strCfg + "|" + (n+1) + ";" + Utils.getIntegerCfg(Constants.CfgValues[n][0]);
        }
        strCfg += "$";
        Constants.mAPLDatabase.addReport(new Report(ts, strCfg, "Panic", "0"));
        SocketManager.setWriteAvailable(true);
    }

    //Geofence
    private PendingIntent getGeofenceStopPendingIntent() {
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceStopIntentService.class);
        return mGeofencePendingIntent = PendingIntent.getService(this, 0, intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private GeofencingRequest getGeofencingStopRequest(Location mLoc) {
        HyperLog.i(TAG, "getGeofencingStopRequest:" + mLoc.getLatitude() + " ; " + mLoc.getLongitude());
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofence(new Geofence.Builder()
                .setRequestId("stop_fence_key")
                .setCircularRegion(mLoc.getLatitude(), mLoc.getLongitude(), Constants.GEOFENCE_RADIUS_IN_METERS)
                .setExpirationDuration(60 * 60 * 24 * 1000L)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                .setNotificationResponsiveness(30*1000)
                .build());
        return builder.build();
    }

    private void addGeoFence(final Location loc) {
        HyperLog.i(TAG, "addGeoFence");
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mGeofencingClient.addGeofences(getGeofencingStopRequest(loc), getGeofenceStopPendingIntent())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Geofences added
                        HyperLog.i(TAG,"addGeofences:success");
                        CurrentLocation mCurrentLocation = new CurrentLocation(loc.getLatitude(), loc.getLongitude());
                        Utils.setStringPrefs("stop_geofence", new Gson().toJson(mCurrentLocation));

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        HyperLog.i(TAG,"addGeofences:failed " + "Exception:" + e.getMessage());
                    }
                });
    }

    /**
     * Removes the stop geofence by its request id. Only a successful removal deletes
     * "stop_geofence", so callers can test that key to see whether a fence is still registered.
     */
    private void removeGeoFence() {
        if (Constants.sp == null) {
            Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        ArrayList<String> geofenceIds = new ArrayList<String>();
        geofenceIds.add("stop_fence_key");
        mGeofencingClient.removeGeofences(geofenceIds)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        // Geofences removed
                        HyperLog.i(TAG,"removeGeofences:success");
                        Constants.sp.edit().remove("stop_geofence").commit();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failed to remove geofences
                        HyperLog.i(TAG,"removeGeofences:failed " + "Exception:" + e.getMessage());
                    }
                });
    }

    /**
     * Needs fine location permission. The task is stored as JSON only after Play services accepts
     * the fence, and the reboot path and TaskBroadcastReceiver use that copy to register it again.
     */
    private void addTaskGeoFence(final TechTask mTasks) {
        HyperLog.i(TAG, "addTaskGeoFence");
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mGeofencingClient == null) {
            mGeofencingClient = LocationServices.getGeofencingClient(this);
        }
        mGeofencingClient.addGeofences(getGeofencingRequest(mTasks), getTaskGeofencePendingIntent())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Geofences added
                        HyperLog.i(TAG, "addTaskGeoFence:success");
                        Utils.setStringPrefs("TASK_GEOFENCE", new Gson().toJson(mTasks));
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        HyperLog.i(TAG, "addTaskGeoFence:failed " + "Exception:" + e.getMessage());
                    }
                });
    }

    /**
     * Removing by PendingIntent clears every fence registered with the task intent. On success the
     * stored task is deleted, so a reboot does not restore it.
     */
    private void removeTaskGeoFence() {
        if (Constants.sp == null) {
            Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        if (mGeofencingClient == null) {
            mGeofencingClient = LocationServices.getGeofencingClient(this);
        }

        mGeofencingClient.removeGeofences(getTaskGeofencePendingIntent())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Geofences removed
                        HyperLog.i(TAG, "removeTaskGeoFence:success");
                        Constants.sp.edit().remove("TASK_GEOFENCE").commit();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        HyperLog.e(TAG, "removeTaskGeoFence:failed " + "Exception:" + e.getMessage());
                    }
                });
    }

    private PendingIntent getTaskGeofencePendingIntent() {
        if (mTaskGeofencePendingIntent != null) {
            return mTaskGeofencePendingIntent;
        }
        Intent intent = new Intent(this, TaskGeoFenceIntenService.class);
        return mTaskGeofencePendingIntent = PendingIntent.getService(this, 0, intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * One circular fence per task, keyed by the task id. It fires on enter, exit and dwell, dwell
     * after 30 s of loitering, and expires after 86,400,000 ms, 24 hours.
     */
    private GeofencingRequest getGeofencingRequest(TechTask mTasks) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofence(new Geofence.Builder()
                .setRequestId(mTasks.getId())
                .setCircularRegion(mTasks.getLatitude(), mTasks.getLongitude(), Constants.TASK_GEOFENCE_RADIUS_IN_METERS)
                .setExpirationDuration(60 * 60 * 24 * 1000L)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
                .setNotificationResponsiveness(30 * 1000)
                .setLoiteringDelay(30 * 1000)
                .build());
        return builder.build();
    }

    /**
     * The service is started only on API 26+. Below that this method does nothing.
     */
    private void startLocNotification() {
        HyperLog.i(TAG, "startNotification");
        Intent i = new Intent(this, LocationUpdateService.class);
        i.setAction("ACTION_START_FOREGROUND_SERVICE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(i);
        }
    }

    /**
     * The stop is sent as an action to the same service, started through startForegroundService so
     * the service itself handles shutdown.
     */
    private void stopLocNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                HyperLog.i(TAG, "stopLocNotification");
                Intent i = new Intent(this, LocationUpdateService.class);
                i.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                startForegroundService(i);
        }
    }

    //start /stop location tracking by accelerometer steps

    //Accel Movement
    public void EvalAccelMovement() {
        // Trace: onSensorChanged marks the device moving with a timestamp. The first evaluation
        // sets startMovets from it. A later one still moving after REAL_MOVE_MS confirms real
        // movement: "is_moving" is set and tracking starts. With no shake for STOP_TIME_MS the raw
        // state turns stopped and stopMovets is set. After REAL_STOP_MS more, real movement ends,
        // "is_moving" clears and a final position is sent.
        HyperLog.i("ACCEL", "EvalAccelMovement");
        // The evaluation job is one-shot, so each evaluation schedules the next one; the branches
        // below that end the evaluation cancel it again.
        scheduleAccelJob(Constants.MOVE_EVAL_TIME);
        if (iAccel.moving == Constants.IS_MOVING) {
            if ((System.currentTimeMillis() - iAccel.ts) > Constants.STOP_TIME_MS) {
                iAccel.moving = Constants.IS_STOPPED;
                iAccel.startMovets = 0;
                iAccel.stopMovets = System.currentTimeMillis();
                HyperLog.i("ACCEL", "Stopped");
                // A raw stop with no confirmed movement ends the evaluation chain. The next shake
                // in onSensorChanged starts a new one.
                if (iAccel.RealMovement == Constants.IS_STOPPED) {
                    stopAccelJob();
                }
            } else if (iAccel.startMovets > 0) {
                if (iAccel.RealMovement == Constants.IS_STOPPED && (System.currentTimeMillis() - iAccel.startMovets) > Constants.REAL_MOVE_MS) {
                    iAccel.RealMovement = Constants.IS_MOVING;
                    iAccel.stopMovets = 0;
                    HyperLog.i("MOVE", "RealMovement -> Start GPS");
                    Utils.setBooleanPrefs("is_moving", true);
                    deviceMove.setStatus(true, System.currentTimeMillis());
                    deviceMove.RealMovement = true;

                    HyperLog.i(TAG, "EvalAccelMovement:startLocation");
                    startLocNotification();
                }
            } else
                iAccel.startMovets = iAccel.ts;
        } else {
            if ((iAccel.RealMovement == Constants.IS_MOVING) && (iAccel.stopMovets > 0) && (System.currentTimeMillis() - iAccel.stopMovets) > Constants.REAL_STOP_MS) {
                iAccel.RealMovement = Constants.IS_STOPPED;
                iAccel.stopMovets = 0;
                HyperLog.i(TAG, "STOP:By non-movement:MOVING:FALSE");
                deviceMove.setStatus(false, System.currentTimeMillis());
                deviceMove.RealMovement = false;
                stopAccelJob();
                Utils.setBooleanPrefs("is_moving", false);
                if (mLocationManager.isGPSEnabled() || mLocationManager.isNetWorkEnabled()) {
                    try {
                        mFusedLocationClient.getLastLocation().addOnCompleteListener(task -> {
                            if (task.isSuccessful() && task.getResult() != null) {
                                HyperLog.i(TAG, "STOP:getLastLocationAPI");
                                Location mLoc = LocationUpdateService.getLastPosition(task.getResult());
                                // The final fix is stamped with the time held in deviceMove. If no
                                // fix comes back, the last valid position is sent, and if that is
                                // null sendLocation sends zero coordinates.
                                if (mLoc != null)
                                    mLoc.setTime(deviceMove.ts);

                                sendLocation(mLoc, Constants.WITHOUT_PANIC);
                            } else {
                                HyperLog.i(TAG, "STOP:getLastPosition:" + "Failed to get location and send lastValidPosition");
                                sendLocation(Utils.getLastValidPosition(), Constants.WITHOUT_PANIC);
                            }
                        });
                    } catch (SecurityException unlikely) {
                        Log.e(TAG, "Lost location permission." + unlikely);
                    }
                }
            }
        }
    }

    //Init Accelerometer, force switch on
    private void startAccelerometer() {
        // SENSOR_DELAY_GAME gives a fast sample rate, so gravity filtering and threshold checks
        // react quickly. Registering without a handler delivers samples on the main thread.
        HyperLog.i(TAG, "startAccelerometer");
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        isAccelerometer = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * A low-pass filter with alpha 0.8 tracks gravity, and the remainder is linear acceleration.
     * Example: gravity 9.8, sample 11.8 gives gravity 0.8 × 9.8 + 0.2 × 11.8 = 10.2 and linear
     * 1.6. Above ACCEL_THRESHOLD the device is marked moving. An evaluation is scheduled only on
     * the change from stopped while no real movement is confirmed, so continuous shaking does not
     * reschedule on every sample.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
            return;

        // low-pass filter isolates gravity, the rest is linear acceleration
        for (int i = 0; i < 3; i++) {
            final double alpha = 0.8;

            iAccel.gravity[i] = alpha * iAccel.gravity[i] + (1 - alpha) * event.values[i];
            iAccel.linAcc[i] = event.values[i] - iAccel.gravity[i];
        }
        iAccel.lAcc = Math.abs(Math.sqrt(Math.pow(iAccel.linAcc[0], 2) + Math.pow(iAccel.linAcc[1], 2) + Math.pow(iAccel.linAcc[2], 2)));

        if (iAccel.lAcc > Constants.ACCEL_THRESHOLD) {
            boolean wasMoving = iAccel.moving;
            iAccel.moving = Constants.IS_MOVING;
            iAccel.ts = System.currentTimeMillis();
            if ((wasMoving == Constants.IS_STOPPED) && (iAccel.RealMovement == Constants.IS_STOPPED))
                scheduleAccelJob(Constants.MOVE_EVAL_TIME);
        }
    }

    //Stop Accelerometer, force switch off
    public void stopAccelerometer() {
        // Does nothing when the accelerometer is not marked running, so it can be called from
        // onDestroy, checkCalendar and checkActivity without checks.
        HyperLog.i(TAG, "stopAccelerometer");
        if (isAccelerometer) {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
            }
            stopAccelJob();
            isAccelerometer = false;
        }
    }



    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only with a license, a one-shot alarm restarts this service one second after the task is
        // removed. ELAPSED_REALTIME does not wake a sleeping device, so the restart may wait until
        // the device wakes.
        HyperLog.i(TAG, "onTaskRemoved");
        if (Utils.getStringPrefs("license",null) != null) {
            Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
            restartServiceIntent.setPackage(getPackageName());
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_ONE_SHOT));
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 1000,
                    restartServicePendingIntent);
        }
    }

    void toast(final CharSequence text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LocationJobIntentService.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Connectivity changes are reported only during report time, matching the other status
        // events.
        if (Utils.isTimeToReport) {
            Utils.sendDataState(isConnected);
        }
    }

    /**
     * Only licensed devices do anything here. During report time a reboot or package replacement
     * first restores the task geofence and activity detection and stores the reboot time, then the
     * action is dispatched. Outside report time only location-stop and stop-geofence removal run,
     * and every other action is dropped.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Constants.appContext = getApplicationContext();
        if (Utils.getStringPrefs("license",null) != null) {
            HyperLog.i(TAG, "onHandleWork");
            if (intent != null) {
                HyperLog.i(TAG, "onHandleWork:intent:" + intent.getAction());
                if (Utils.isTimeToReport) {
                    if (intent.getBooleanExtra("isReboot", false) || intent.getBooleanExtra("isReplaced", false)) {
                        if (intent.getBooleanExtra("isReplaced", false)) {
                            HyperLog.i("onHandleWork","IS_REPLACED: TRUE");
                        }
                        if (Utils.getStringPrefs("stop_geofence", null) != null) {
                            HyperLog.i(TAG,"addGeoFence:IS_REBOOTED|IS_REPLACED");
                            Gson gson = new Gson();
                            CurrentLocation mCurrentLocation = gson.fromJson(Utils.getStringPrefs("stop_geofence", null), CurrentLocation.class);
                            if (mCurrentLocation != null) {
                                Location geoloc = new Location("");
                                geoloc.setLatitude(mCurrentLocation.getLat());
                                geoloc.setLongitude(mCurrentLocation.getLng());
                            }
                        }

                        if (Utils.getStringPrefs("TASK_GEOFENCE", null) != null) {
                            HyperLog.i(TAG,"TASK_GEOFENCE:IS_REBOOTED|IS_REPLACED");
                            Gson gson = new Gson();
                            TechTask mTasks = gson.fromJson(Utils.getStringPrefs("TASK_GEOFENCE", null), TechTask.class);
                            if (mTasks != null && mTasks.getId() != null) {
                                addTaskGeoFence(mTasks);
                            }
                        }

                        if (Utils.evaluateCalendar()) {
                            Utils.registerDetectedActivityFence(this);
                            if (intent.getBooleanExtra("isReboot", false)) {
                                // Stored in seconds. The next sendLocation uses it once as the
                                // report timestamp and clears it.
                                Utils.setLongPrefs("ts_reboot", System.currentTimeMillis() / 1000);
                                HyperLog.i("onHandleWork","IS_REBOOTED: " + System.currentTimeMillis() / 1000);
                            }
                        }
                    }
                    if (intent.getAction() != null) {
                        switch (intent.getAction()) {
                            case "removeTaskGeofence":
                                removeTaskGeoFence();
                                break;

                            case ACTION_STOP_LOCATION:
                                stopLocNotification();
                                break;

                            // Cancels the jobs and removes the license. From then on onCreate and
                            // onHandleWork skip all work until a license is stored again.
                            case STOP_JOB:
                                if (isScheduleJob)
                                    StopJob(Constants.JOB_PERIODIC);
                                StopJob(Constants.JOB_MOVE);
                                if (Constants.sp == null) {
                                    Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                }
                                SharedPreferences.Editor editor = Constants.sp.edit();
                                editor.remove("license");
                                editor.commit();
                                break;

                            case "removeGeofence":
                                removeGeoFence();
                                break;

                            case EVALACCELMOVEMENT:
                                EvalAccelMovement();
                                break;

                            case START_ACCELEROMETER:
                                startAccelerometer();
                                break;

                            case STOP_ACCELEROMETER:
                                stopAccelerometer();
                                break;

                            case GPSWATCHDOG:
                                GPSWathdog();
                                break;

                        }
                    }
                } else {
                    HyperLog.i("JobIntentService", "onHandleWork:intent:" + intent.getAction());
                    if (intent.getAction() != null) {
                        switch (intent.getAction()) {
                            case ACTION_STOP_LOCATION:
                                stopLocNotification();
                                break;

                            case "removeGeofence":
                                removeGeoFence();
                                break;
                        }
                    }
                }

            }
        } else {
            HyperLog.i("JobIntentService", "onHandleWork:NO_LICENSE");
        }
    }

    //Called once the service is no longer in use and it is getting destroyed
    @Override
    public void onDestroy() {
        HyperLog.i("JobIntentService","Service:onDestroy");
        super.onDestroy();

        if (Utils.getStringPrefs("license",null) == null || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            HyperLog.i("JobIntentService", "stopSelf");
            stopSelf();
        }

        // JobIntentService destroys itself once its work queue drains, so the accelerometer
        // listener and the local receivers live only as long as this instance.
        stopAccelerometer();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(taskBroadcastReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        HyperLog.i("JobIntentService", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

        /**
         * Logs whether an activity-detection update request succeeded. Nothing else depends on the
         * result.
         */
        @Override
        public void onResult(Status status) {
        if (status.isSuccess()) {
            HyperLog.i(TAG, "onResult: Success update activity detection");
        } else {
            HyperLog.i(TAG, "onResult: Error update activity detection: " + status.getStatusMessage());
        }
    }

    /**
     * Repeats daily from 00:01 today. That time is usually past, so the first delivery comes at
     * once, and the ResetCalendar handler ignores it because it falls outside 00:01–00:16.
     * FLAG_CANCEL_CURRENT replaces the previous PendingIntent on each call.
     */
    public void scheduleResetCalendar() {
        HyperLog.i(TAG,"scheduleResetCalendar: " + DateFormat.getInstance().format(System.currentTimeMillis()));

        Intent alarmIntent = new Intent("ResetCalendar");
        alarmIntent.setClass(this, AlarmReceiver.class);
        PendingIntent resetCalendarIntent = PendingIntent.getBroadcast(this, 0,alarmIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT));

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 01);

        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, resetCalendarIntent);
        HyperLog.i("Alarm","scheduleResetCalendar: " + DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss").print(new DateTime(calendar.getTimeInMillis()))
                + " millis:" + calendar.getTimeInMillis() / 1000);
    }


    /**
     * Each check sends an event whose flag is true when something is missing. Without fine
     * location, API 31+ sends a precise-location event and older versions a permission event.
     * Background location is reported only on API 29+. The GPS provider state updates gpsEnabled
     * and is broadcast to the activity.
     */
    public static void checkGPS(Context context) {

        HyperLog.i(TAG,"checkGPS");
        //check permissions
        boolean permissionAccessFineLocationApproved =
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;

        boolean backgroundLocationPermissionApproved;
        if (permissionAccessFineLocationApproved) {
            HyperLog.i(TAG,"permissionAccessFineLocationApproved: TRUE");
            if (Build.VERSION.SDK_INT >= 31) {
                HyperLog.i(TAG,"preciseLocation: TRUE");
                Utils.sendPreciseLocation(false);
            } else {
                Utils.sendLocationPermissionEvent(false);
            }
        } else {
            HyperLog.i(TAG,"permissionAccessFineLocationApproved: FALSE");
            if (Build.VERSION.SDK_INT >= 31) {
                HyperLog.i(TAG,"preciseLocation: FALSE");
                Utils.sendPreciseLocation(true);
            } else {
                Utils.sendLocationPermissionEvent(true);
            }
        }

        backgroundLocationPermissionApproved =
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT >= 29) {
            if (backgroundLocationPermissionApproved) {
                HyperLog.i(TAG, "backgroundLocationPermissionApproved: TRUE");
                Utils.sendBackgroundLocationPermissionEvent(false);
            } else {
                HyperLog.i(TAG, "backgroundLocationPermissionApproved: FALSE");
                Utils.sendBackgroundLocationPermissionEvent(true);
            }
        }

        // check gps status
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            HyperLog.i(TAG,"gpsEnabled: TRUE");
            Utils.sendMsgToActivity(Constants.GPS_ENABLE_ACTION, null);
            gpsEnabled = true;
            Utils.sendGPSEvent(false);
        } else {
            HyperLog.i(TAG,"gpsEnabled: FALSE");
            Utils.sendMsgToActivity(Constants.GPS_DISABLE_ACTION, null);
            gpsEnabled = false;
            Utils.sendGPSEvent(true);
        }
    }

    //check permissions
    public static void checkActivityRecognitionPermission(Context context) {
        // Same convention as checkGPS: true is sent when activity recognition permission is not
        // granted.
        boolean permissionLocation = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) ==
                PackageManager.PERMISSION_GRANTED;
        if (permissionLocation) {
            HyperLog.v(TAG,"ActivityRecognitionPermission:true");
            Utils.sendActivityRecognitionPermissionEvent(false);
        } else {
            HyperLog.v(TAG,"ActivityRecognitionPermission:false");
            Utils.sendActivityRecognitionPermissionEvent(true);
        }
    }


    //check requirements
    public static void checkSettings(Context context) {
        // Re-sends every requirement to the server: location permissions and GPS, activity
        // recognition, connectivity, battery saver, mock state and notifications. On API 28+ it
        // also logs background restriction and the standby bucket.
        HyperLog.i(TAG,"checkSettings");
        checkGPS(context);
        checkActivityRecognitionPermission(context);
        Utils.checkConnection(context);
        Utils.sendBatterySaver(Utils.isSaveModeEnabled(context));
        checkMockLocation();
        checkNotifEnabled(context, "channel_01");
        if (Build.VERSION.SDK_INT >= 28) {
            checkBackgroundRestrictive(context);
            checkStandbyBucketRestricted(context);
        }
    }

    public static void checkNotifEnabled(Context context, String channelId) {
        // Reports whether the app's notifications are enabled as a whole, not the state of one
        // channel.
        NotificationManagerCompat notifManager = NotificationManagerCompat.from(context);

       boolean areNotificationsEnabled = notifManager.areNotificationsEnabled();
        Utils.sendNotificationChannel(areNotificationsEnabled);
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    public static void checkBackgroundRestrictive(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean backgroundRestricted = activityManager.isBackgroundRestricted();
        HyperLog.v(TAG,"BackgroundRestrictive:" + backgroundRestricted);
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    public static void checkStandbyBucketRestricted(Context context) {
        UsageStatsManager manager = (UsageStatsManager)
                context.getSystemService(Context.USAGE_STATS_SERVICE);

        int appStandbyBucket = manager.getAppStandbyBucket();

        HyperLog.v(TAG,"AppStandbyBucket:" + appStandbyBucket);
    }
}
