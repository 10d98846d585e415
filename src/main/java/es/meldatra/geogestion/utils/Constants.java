/*
 * Holds the app's shared constants and a few pieces of process-wide mutable state in a single
 * holder that cannot be instantiated. Most members are string keys, action names, numeric codes
 * and time or distance values that other code reads by name. The public static final Strings and
 * primitives are compile-time constants, so their values are copied into each class that uses them
 * when that class is compiled. The non-final statics, such as the context, database, preferences
 * and service references and flags like IS_MOVING, start at their declared or default values and
 * are shared by every caller in the process. Whoever reads them depends on other code having set
 * them first. A configuration table gives each tunable setting a default, bounds and a multiplier,
 * and the CFG_ keys name its rows.
 */
package es.meldatra.geogestion.utils;

import android.content.Context;
import android.content.SharedPreferences;

import es.meldatra.geogestion.location.FusedLocationService;
import es.meldatra.geogestion.location.LocationJobIntentService;

/**
 * The class is final and its constructor is private, so it is never instantiated or subclassed,
 * and its members are reached only through the class name.
 */
public final class Constants {


    /**
     * This flag is public and non-final, so any class can flip it at runtime. It lives only as
     * long as the process and is true again whenever the class is loaded afresh.
     */
    public static boolean IS_MOVING = true;

    /**
     * CLIENTES and CLIENT both hold "1", and COWORKERS and NEWCLIENT both hold "2", so a
     * comparison on the string value alone cannot tell either pair apart.
     */
    public static String CLIENTES = "1";
    public static String COWORKERS = "2";

    private Constants() {
    }

    /**
     * These references start as null and stay null until other code assigns them. Every reader
     * must run after that assignment or check for null first.
     */
    public static Context appContext = null;
    public static APLDatabase mAPLDatabase = null;
    public static SharedPreferences sp = null;
    public static FusedLocationService currentLocationService = null;
    public static LocationJobIntentService currentLocationJob = null;

    /**
     * Both fields are non-final, so code that passes them as a panic flag gets whatever value they
     * hold at that moment, not a fixed true or false.
     */
    public static boolean WITHOUT_PANIC = false;
    public static boolean WITH_PANIC = true;
    public static boolean FLAG_GPS_HELP_PUSH=false;
    /**
     * 8388608 is 8 × 1024 × 1024 bytes. Because the field is a boxed Integer, comparing it with ==
     * against another Integer compares references, while comparing it with an int unboxes it and
     * compares values.
     */
    public final static Integer DEFAULT_MAX_FILESIZE= 8388608; //8 MB
    /**
     * WEB_URL is declared further down but is a compile-time constant, so this concatenation is
     * folded at compile time to WEB_URL followed by "/fichaje". If WEB_URL stopped being a
     * constant, this qualified forward reference would read null during class initialisation and
     * produce "null/fichaje".
     */
    public final static String FICHAJE_URL = Constants.WEB_URL +"/fichaje";

    public static final String LOG_FILE = "aplLog.txt";
    /**
     * The log switch values are strings, so callers must compare them with equals. "2" is a third
     * state alongside "1" and "0".
     */
    public static final String LOG_ACTIVATED = "1";
    public static final String LOG_DESACTIVATED = "0";
    public static final String LOG_DELETE = "2";
    public static final String LOG_MOBILE = "https://logs.example/save_mobile_log";


    public static final String SPLASH = "splash";

    public static final String PREF_IS_PROTECTED_APPS = "PREF_IS_PROTECTED_APPS";
    public static final int GPS_DISTANCE=1;
    public static final int GPS_ULTRA =2;
    public static final String CLIENT_EXTRA_FIELDS = "clientExtraFields";
    public static final String URL_MASSIVE = "url";
    public static final String URL = "url_i";

    public final static String POS_LAT = "latitude";
    public final static String POS_LON = "longitude";
    public final static String POS_ACU = "accuracy";
    public final static String POS_TS = "posTs";
    public final static String POS_SPD = "speed";

    /**
     * ADD is 1 and UPDATE is 3, and no constant here takes 2, so a switch over these three leaves
     * 2 unmatched.
     */
    public final static int DELETE=0;
    public final static int ADD=1;
    public final static int UPDATE=3;

    public final static String MULTIACCESS = "multiAccess";

    public final static String DEFAULT_FILE_LOCATION= "extrafields";
    public final static String NO_PIN = "NO_PIN";

    public static final String AUTHORITY = "es.talbetro.geogestion.fileprovider";

    /**
     * Activity recognition constants
     */

    public static final String PACKAGE_NAME = "com.google.android.gms.location.activityrecognition";

    public static final String OFFICE_LAT = "office_lat";
    public static final String OFFICE_LONG = "office_long";
    public static final String HOMEOFFICE_LAT = "homeoffice_lat";
    public static final String HOMEOFFICE_LONG= "homeoffice_long";



    public static final String KEY_UID="UID";
    /**
     * Each of these keys is PACKAGE_NAME plus a suffix; for example, SHARED_PREFERENCES_NAME is
     * PACKAGE_NAME followed by ".SHARED_PREFERENCES". Changing PACKAGE_NAME renames all of them at
     * once, and values stored under the old names then become unreachable.
     */
    public static final String SHARED_PREFERENCES_NAME = PACKAGE_NAME + ".SHARED_PREFERENCES";
    public static final String ACTIVITY_EXTRA = PACKAGE_NAME + ".ACTIVITY_EXTRA";
    public static final String BROADCAST_ACTION = PACKAGE_NAME + ".BROADCAST_ACTION";
    public static final String ENGINE = "talbetro";
    public static final String LOGIN_VOX = "demo_user";
    public static final String PWD_VOX = "YOUR_PASSWORD";
    public static final String VOICE_SIGN = "voiceSign";
    public static final String ACTIVITY_UPDATES_REQUESTED_KEY = PACKAGE_NAME +
            ".ACTIVITY_UPDATES_REQUESTED";
    public static final String DETECTED_ACTIVITIES = PACKAGE_NAME + ".DETECTED_ACTIVITIES";
    /**
     * Both flags are mutable process-wide state with no synchronisation here, so readers on other
     * threads see whatever value was last written.
     */
    static public boolean IS_STOPPED = false;
    static public boolean IS_PANNICING = false;

    // DetectedActivity types: still, on foot, walking, running, on bicycle, in vehicle, tilting, unknown
    protected static final int[] MONITORED_ACTIVITIES = {3, 2, 7, 8, 1, 0, 5, 4};

    /**
     * The desired time between activity detections. Larger values will result in fewer activity
     * detections while improving battery life. A value of 0 will result in activity detections
     * at the fastest possible rate. Getting frequent updates negatively impact battery life; a real
     * app may prefer to request less frequent updates.
     */
    public static final long DETECTION_INTERVAL_IN_MILLISECONDS = 10 * 1000; // 10 secs

    /**
     * Neither double has a unit in this code. The START value is the larger of the two, 0.8
     * against 0.3, and because both are non-final any class can change them at runtime.
     */
    public static double ACCEL_THRESHOLD = 0.3;
    public static double ACCEL_THRESHOLD_START= 0.8;

    /**
     * Action names are matched by exact string, so a spelling change on either the sending or the
     * receiving side makes the match fail without any error.
     */
    public final static String STARTGPS = "StartGPS";
    public final static String STOPGPS = "StopGPS";
    public final static String PERIODICREPORT = "PeriodicReport";

    public final static String STOP_AUTOMATIC = "StopAutomatic";

    public final static String START_PAUSE = "StartPause";

    public final static String MESS_WD="MessWD";
    public final static String START_WD="StartWD";
    public final static String STOP_WD="StopWD";
    /**
     * The four task action codes are distinct single letters, so each letter maps to exactly one
     * action.
     */
    public final static String START_TASK="s";
    public final static String CLOSE_TASK="e";
    public final static String DENY_TASK="d";
    public final static String ACCEPT_TASK="a";

    //FIREBASE
    public static final String TYPE_ALARM = "type_alarm";

    //PUSHES NOTIFICATION ID
    public static final String NEW_GEO = "newGeo";
    public static final String PAUSE_NOTIFICATION = "pause_notification";
    public static final String NO_REPORT = "NoReport";

    public final static String STOP_PAUSE = "StopPause";


    /**
     * Constants used in the Geofence Broadcast Receiver.
     */
    public static final String FENCE_KEY = "fence_key";
    public static final String STOP_FENCE_KEY = "stop_fence_key";
    public static final String TASK_GEOFENCE = "TASK_GEOFENCE";
    /**
     * ID_PAUSE_DURATION (101) and ID_WORKING_DURATION (100) differ, so they can serve as separate
     * identifiers without one replacing the other.
     */
    public static final int ID_PAUSE_DURATION = 101;

    /**
     M TASK MANAGER CONSTANTS
     */

    public static final String STOP_GEOFENCE = "stop_geofence";
    public static final String CHRONO_TEXT = "chrono_text";
    public static final String PAUSE_TEXT = "pause_text";
    public static final String WORKDAY_TEXT = "workday_text";
    /**
     * These are the names under which values are stored. Renaming any of them leaves values saved
     * under the old name unread.
     */
    public static final String CHRONO_IS_RUNNING = "chrono_is_running";
    public static final String CHRONO_BASE = "chrono_base";
    public static final String CURRENT_ACTIVITY = "current_activity";
    public static final String PAUSE_BEGIN_TIME = "pauseBeginTime";
    public static final String PAUSE_END_TIME = "pauseEndTime";
    public static final int ID_WORKING_DURATION = 100;
    public static final String WORKDAY_DURATION = "workday_duration";
    public static final String DURATION_IS_FINISHED = "isFinished";
    public static final String IS_RESTARTED = "isRestarted";
    public static final String IS_REBOOTED = "isReboot";
    public static final String IS_REGISTERED = "isRegistered";
    public static final String IS_START_DAY = "isStartDay";
    public static final String IS_REPLACED = "isReplaced";
    public static final String IS_DETECTING_ACTIVIES = "isDetectingActivities";

    public final static String ACTION_ADD_GEOFENCE = "addGeofence";
    public static final String ACTION_REMOVE_GEOFENCE = "removeGeofence";
    public final static String ACTION_REMOVE_TASKGEOFENCE = "removeTaskGeofence";
    public static final String TASK_LOCATION = "startInPoi";
    public static final String TASK_LOCATION_FINISH = "endInPoi";
    public static final String TASK_NO_SATISFIED = "ifTaskNoSatisfied";

    public static final String PAUSE_NRR = "pause_NRR";
    public static final String PAUSE_NRR_STATE = "pause_NRR_state";
    public static final String RE_REGISTER_GEOFENCE = "register_geofence";
    public static final String RE_REGISTER_TASK_GEOFENCE = "register_task_geofence";
    public static final String MAX_SPEED = "maxSpeed";
    /**
     * CFG_GPSDISTANCE names the gpsMinDistance row of the configuration table, whose default of 75
     * equals GPS_MIN_DISTANCE. The two are declared separately, so changing one leaves the other
     * as it was.
     */
    public static final String CFG_GPSDISTANCE = "gpsMinDistance";
    public static final String CONTROL_MAX_SPEED = "controlMaxSpeed";


    /**
     * The radii are in metres, and the task geofence (100) is twice the plain one (50).
     */
    public static final int GEOFENCE_RADIUS_IN_METERS = 50 ;
    public static final int TASK_GEOFENCE_RADIUS_IN_METERS = 100 ;
    public static final int MOVE_EVAL_TIME=2000;
    /**
     * 60 × 1000 gives 60000, which is one minute if read as milliseconds.
     */
    public static final int GPS_WATCHDOG_TIME=60*1000;
    public static final int GPS_TIME=0;
    public static final String OPPS_STATUS = "oppsStatus";

    /**
     * This field is non-final. Its 40.0 matches the loc_accuracy default in the configuration
     * table, but nothing links the two, so a runtime change here does not reach the table.
     */
    public static double ACCURACY_RECOMMENDED = 40.0;


 /*
 Defaults and initializations
  */
 // Each row: key, default, minimum, maximum, multiplier
 public static final String[][] CfgValues = {{"modeReports", "0", "0", "1", "1"},
         {"modeSend", "15", "1", "600", "1000"}, {"modeSendIdle", "600", "60", "3600", "1000"},
         {"modeGpsScan", "5", "1", "120", "1000"}, {"modeStop", "120", "30", "1800", "1000"},
         {"CellsEnabled", "0", "0", "1", "1"}, {"GpsWarnEnabled", "0", "0", "1", "1"},
         {"Gpskm", "0", "0", "999999999", "1"}, {"loc_accuracy", "40", "20", "2000", "1"},
         {"stopGps", "15", "1", "60", "1"}, {"commPort", "9086", "9000", "10000", "1"},
         {"gpsMinDistance", "75", "0", "1000", "1"}, {"ChatMode", "0", "0", "1", "1"},
         {"modeNoStopLoc", "0", "0", "1", "1"}};

 /**
  * Each CFG_ key equals the first column of one CfgValues row, so a lookup by key finds that row's
  * default, minimum, maximum and multiplier, all stored as strings that callers must parse. For
  * modeSend, the default 15 times the multiplier 1000 gives 15000, and the bounds 1 and 600 scale
  * to 1000 and 600000. Rows with multiplier 1, such as commPort (default 9086, range 9000 to
  * 10000), keep their values unchanged. The table has fourteen rows.
  */
 public static final String CFG_REPORT = "modeReports";
 public static final String CFG_SEND =  "modeSend";
 public static final String CFG_STOP =  "modeStop";
 public static final String CFG_CELL =  "CellsEnabled";
 public static final String CFG_GPSWARN = "GpsWarnEnabled";
 public static final String CFG_KM =  "Gpskm";
 public static final String CFG_ACCURACY = "loc_accuracy";
 public static final String CFG_GPSSCAN = "modeGpsScan";
 public static final String CFG_GPSSTOP = "stopGps";
 public static final String CFG_SENDIDLE = "modeSendIdle";
 public static final String CFG_PORT = "commPort";
 /**
  * CFG_CHANGE has no row in CfgValues, so the table supplies no default or bounds for it.
  */
 public static final String CFG_CHANGE = "isChangeActivityMode";
 public static final String CFG_CHAT="ChatMode";
 public static final String CFG_NO_STOPLOC="modeNoStopLoc";

 /**
  * These two fields are non-final. Their values, 1 and 0, fall within the modeReports row's range
  * of 0 to 1, and that row's default of 0 equals REPORT_MODE_ACTIVITY.
  */
 public  static int REPORT_MODE_NO_ACTIVITY = 1;
 public static int REPORT_MODE_ACTIVITY = 0;
 /**
  * 300000 ms is 5 × 60 × 1000. GPS_START holds the same number but is a separate constant, so the
  * two can diverge if either is edited.
  */
 public static final int GPS_STOPPED_TIME = 300000; // 5 minutos
 public static final int GPS_START =   300000;

    /**
     * Each LOW_ value is larger than its regular counterpart: a distance of 150 against
     * GPS_MIN_DISTANCE at 75, and a send time of 60000 against SEND_MIN_TIME at 15000.
     */
    public static final int GPS_MAXSEND_TIME=600 *1000; //10 minutos
    public static final int GPS_MIN_TIME_MILISSEC=15 *1000;  //15 segundos
    public static final int LOW_GPS_MIN_DISTANCE=150;
    public static final int LOW_SEND_MIN_TIME= 60 *1000;  // 1 min
    public static final int SEND_MIN_TIME=15*1000;  //15 segundos
    public static final int GPS_MIN_DISTANCE = 75;
    public static final long LOW_UPDATE_INTERVAL_IN_MILLISECONDS = 15000L;
    public static final long LOW_FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 15000L;

    /**
     * Unlike the neighbouring times, these are non-final and so can be changed at runtime.
     * GPS_MIN_TIME is marked as seconds, while START_TIME_MS is 15 × 60000 = 900000 ms, so
     * combining the two needs a factor of 1000.
     */
    public static int GPS_MIN_DISTANCE_NETWORK_PROVIDER = 200;
    public static final int GPS_MIN_TIME = 60; //segundos
    public static int GPS_UNAVAILABLE_TIME_S = 120; // 2 mins
    public static final int GPS_MIN_DELAY = 5000;
    public static final int START_TIME_MS = 15 * 60000; // 15 mins
    public static int INTERVAL_BATT_NOTIFY = 1;  // 1 hora
    public static int REAL_MOVE_MS = 10000;
    public static int REAL_STOP_MS = 20000;
    public static int STOP_TIME_MS = 2500;
 //FINEOF  CONFIGURACION GPS

 public static String IMSI= "";
 /**
  * DEVICE_ID starts as the literal "device_id" and can be reassigned. DEVICE_NAME and MAKER have
  * no initialiser, so they are null until some code sets them.
  */
 public static String DEVICE_ID= "device_id";
 public static String DEVICE_NAME;  //NOMBRE DEL DISPOSITIVO
 public static String MAKER;  //MARCA DEL CELULAR

 public static String APP_VERSION = "N/A";
 public static final String IS_ORDER = "isOrder";
 public static final String IS_GROUP = "isGroup";
 public static final String IS_MASSIVE = "is_massive";
 public static final String VISITS = "visits";

 /**
  * This field is non-final, so code comparing a device id against it uses whatever value it holds
  * at that moment.
  */
 public static String NO_DEVICE = "no-imei";
 public static final String SERVER_URL = "https://voice.example:8443/service/";

 public static final String CLIENT =  "1";
 public static final String WEB_URL = "https://portal.example";
 public static final String WS_IP="https://server.example";
 public static final String WS_PORT = "8007";
 public static final String PROIP="server.example";
 public static final String PREIP="pre.example"; //PREPRO

 /**
  * DEFAULT_IP takes PROIP, a bare host name with no scheme or port, unlike WS_IP, which includes
  * the scheme. Callers must therefore add those parts themselves.
  */
 public static final String DEFAULT_IP=PROIP;

 public static final String UPLOAD_URL = "https://server.example:8117/uploadJobFile";
 public static final String GV_WS_IP= "https://server.example";
 public static final String GV_WS_PORT= "9009";
 public static final String GP_WS_IP= "https://server.example";
 public static final String GP_WS_PORT= "9005";

 /**
  * Action codes are compared by integer value, so each code identifies its action only while no
  * other constant in the same check shares that value.
  */
 public static final int SENDPANIC_ACTION = 1;
 public static final int CONFIGURE_MSN_ACTION = 2;
 public static final int RESPONSE_CONFIGURE_MSN_ACTION = 3;

 //PARA NOTIFICACIONES
 public static final int GPS_ENABLE_ACTION = 4;

 public static final int GPS_DISABLE_ACTION = 5;
 /**
  * OTHER_REQUEST and GPS_DISABLE_ACTION both equal 5. A single switch cannot list both as case
  * labels, because duplicate case values do not compile.
  */
 public static final int OTHER_REQUEST = 5;
 public static final int SERVER_ENABLE_ACTION =6;
 public static final int SERVER_DISABLE_ACTION =7;
 public static final int GPS_HELP_ACTION_OFF =  14;
 public static final int GPS_HELP_ACTION_ON =  15;
 public static final int CONNECTION_ERROR_CODE =  19;
 public static final int POSITION_RECEIVED_ACTION =  10;
 public static final int SENDING_COMPLETE_ACTION =  11;
 public static final int PENDING_SENDING_ACTION =  12;
 public static final int RESET_PENDING_SENDING_ACTION =  13;
 public static final int PENDING_SENDING_ACTION_PANIC =  16;

 /**
  * PERMISSIONS_LOC shares 15 with GPS_HELP_ACTION_ON, and PERMISSIONS_BACK shares 18 with
  * TIME_REPORT. Code that checks codes from both groups in one place cannot tell such a pair
  * apart.
  */
 public static final int PERMISSIONS_LOC=  15;
 public static final int PERMISSIONS_BACK = 18;
 public static final int CONNECT_GOOGLEAPICLIENT=  20;
 public static final int CHANGE_ENVIROMENT_PRE = 8;
 public static final int CHANGE_ENVIROMENT_PRO = 9;

 // Message Types to server commands
 public static final int NO_TIME_REPORT = 17;
 /**
  * TIME_REPORT and NO_TIME_REPORT differ by one (18 and 17), and so do PERM_RETRIB and
  * PERM_NO_RETRIB (4 and 3), so receivers must match the exact value.
  */
 public static final int TIME_REPORT = 18;
 public static final int PERM_NO_RETRIB = 3;
 public static final int PERM_RETRIB = 4;

 /**
  * Job kinds are 0 and 1, so a zero value from an uninitialised int field reads as JOB_PERIODIC.
  */
 public static final int JOB_PERIODIC = 0;
 public static final int JOB_MOVE = 1;

 /**
  * The request codes run from 2 to 8 and are distinct from one another, which lets a result
  * callback pick the right branch by code alone.
  */
 public static final int MY_PERMISSIONS_REQUEST_ACCESS_LOCATION = 2;
 public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 3;
 public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 4;
 public static final int MY_PERMISSIONS_REQUEST_AUDIO_RECORD = 5;
 public static final int MY_PERMISSIONS_REQUEST_MODIFY_AUDIO_SETTINGS = 6;
 public static final int MY_PERMISSIONS_REQUEST_BROADCAST_STICKY = 7;
 public static final int MY_PERMISSIONS_CAMERA = 8;

 public static final String PROTOCOL_VERSION = "v0.16";
 public static final String PROTOCOL = "Owa11A";
 public static final String TRANSPORT = "TCP/IP";
 public static final String OS_NAME = "Android";
 public static final String OS_ICON_NAME = "fa fa-android";
 /**
  * These are Android display density scale factors: 1.5, 2.0 and 3.0 here, continued by
  * DENSITY_XXXHIGH at 4.0 further down.
  */
 public static final float DENSITY_HIGH = 1.5f;
 public static final float DENSITY_XHIGH = 2.0f;
 public static final float DENSITY_XXHIGH = 3.0f;

 //Keys used by Camera
 public static final int REQUEST_IMAGE_CAPTURE = 1;
 /**
  * These are storage keys for company and worker profile fields, one key per field.
  */
 public static final String COMPANY_NAME = "company_name";
 public static final String COMPANY_LOGO = "company_image";
 public static final String WORKER_NAME = "worker_name";
 public static final String WORKER_JOB = "worker_job";
 public static final String WORKER_EMAIL = "worker_email";
 public static final String WORKER_PHONE = "worker_phone";
 public static final String WORKER_DESC = "worker_desc";
 public static final String WORKER_PHOTO = "worker_photo";

 public static final String LOG_TAG = "WebCache";

 //IntData
 public static final String USER = "user";
 public static final String PWD = "pwd";
 public static final String   URL_WS = "URL_WS";
 public static final String   DEVICE_ADMINISTRATOR = "device_administrator";
 public static final String   CODE = "code";

 public static final String ICON_GREEN = "green";
 public static final String ICON_RED = "red";
 public static final String ICON_ORANGE = "orange";
 public static final String ICON_GRAY = "gray";
 public static final String ICON_PINK = "pink";
 public static final String ICON_BLACK = "black";
 public static final String ICON_BLUE = "blue";
 public static final String ICON_PURPLE = "purple";
 /**
  * Both suffixes begin with a space so they can be appended directly to a number; for example, 50
  * + M_KEY gives "50 m".
  */
 public static final String M_KEY = " m";  //PARA METROS
 public static final String KMH_KEY = " km/h";

 public static final String NEWCLIENT = "2";

 public static final String ORDER = "order";
 public static final String ORDERS = "orders";

 //PARA LOS FRAGMENTS

 public static final String SHOW_POI_ID = "showPoiId";

//PAUSE
 public final static String KEY_PAUSE = "pause";

 /**
  * These pause keys sit alongside KEY_PAUSE, which holds "pause", and the separate PAUSE constant,
  * which holds "pause_selected". The two are different strings, so they name different entries.
  */
 public final static String KEY_PAUSE_TIME = "pause_time";
 public final static String KEY_PAUSE_TIME_TEXT = "pause_time_text";
 public final static String KEY_IS_MOVING = "is_moving";
 public final static String KEY_PLAY_RUNNING = "play_running";

 /**
  * The last position is stored one field per key, so each field is read and written independently.
  */
 public final static String KEY_SHARED_POS_LAT = "pos_lat";
 public final static String KEY_SHARED_POS_LON = "pos_lon";
 public final static String KEY_SHARED_POS_SPEED = "pos_speed";
 public final static String KEY_SHARED_POS_ALT = "pos_alt";
 public final static String KEY_SHARED_POS_DATE = "pos_date";

 public final static String KEY_SHARED_LAST_SENT = "last_sent";

 public final static String KEY_ACTIV_RECOG_STATE = "activityRecogState";
 public final static String KEY_GPS_STATE = "gpsState";
 public final static String KEY_SOCKET_STATE = "socketState";
 public final static String KEY_NOTIF_STATE = "notifState";
 public final static String KEY_LOC_STATE = "locationState";
 public final static String KEY_REPORT_STATE = "reportState";
 public final static String KEY_DATA_STATE = "dataState";
 public final static String KEY_LAST_ACKED = "lastAcked";
 public final static String KEY_PENDING_MSGS = "pending_msgs";
 public final static String KEY_NEWER_ACK= "newerAck";

  public final static String KEY_LOG_ACTIVATED = "logActivated";

 /**
  * RESET_CALENDAR_PENDING and RESET_CALENDAR_TS are lowercase keys, while RESET_CALENDAR is a
  * distinct mixed-case string, so the three never collide.
  */
 public static final String RESET_CALENDAR_PENDING = "reset_calendar_pending";
 public static final String RESET_CALENDAR_TS = "reset_calendar_ts";
 public static final String RESET_CALENDAR = "ResetCalendar";

 public static final String AUTOMATIC_LOGIN = "automaticLogin";
 public static final String TERMS_ACCEPTED = "termsIsAccepted";

 public static final String CONTACT_NAME = "contact_name";
 public static final String CONTACT_IMEI = "contact_imei";
 public static final String CONTACT_ADDED = "contact_added";
 public static final String CONTACTS_TABLE_CREATED = "constants_table_created";

     public static final String TRIP = "trip";
     public static final String RESPONSABLE = "responsable";

     public static final String OFFICE = "office";
     public static final String CUSTOMER = "customer";
     public static final String HOME_OFFICE = "homeoffice";

     /**
      * GENERIC and GENERIC_FORM are both "generic", and LOCATION and PROFILE_LOCATION are both
      * "location", so in either pair a string comparison matches both names.
      */
     public static final String GENERIC = "generic";
     public static final String GENERIC_FORM = "generic";
     public static final String ADDIN = "addin";
     public static final String TRAINING = "training";
     public static final String CRM = "crm";
     public static final String LOCATION = "location";

     /**
      * APP_PROFILE is the key, and the PROFILE_ constants are the string values that can be stored
      * under it.
      */
     public static final String APP_PROFILE = "appProfile";
     public static final String PROFILE_NONE = "none";
     public static final String PROFILE_OPERARIO = "operative";
     public static final String PROFILE_DIRECTOR = "director";
     public static final String PROFILE_BACKGROUND = "background";
     public static final String PROFILE_LOCATION = "location";
     public static final String PROFILE_FICHAJE = "sign";
     public static final String PROFILE_CHAT ="chat";


     public static final String KEY_BATT_LEVEL = "batt_level";
     public static final String KEY_VERSION_APP = "version_app";

    //export constants
    public static final int VISIT = 1;
    /**
     * The export kinds are TASK 0, VISIT 1 and FICHAJE 2, three distinct values.
     */
    public static final int TASK = 0;
    public static final int FICHAJE = 2;

     /**
      * The task states are declared out of numeric order but cover 0 to 6 without gaps: assigned
      * 0, accepted 1, initiated 2, in the place 3, finished for today 4, finished definitively 5,
      * refused 6.
      */
     public static final int SCHEDULED_VISIT = 0;
     public static final int DONE_VISIT = 1;
     public static final int FINISHED_DEFINITIVE_TASK = 5;
     public static final int FINISHED_FOT_TODAY_TASK = 4;
     public static final int INITIATED_TASK = 2;
     public static final int INTHEPLACE_TASK = 3;
     public static final int ACCEPTED_TASK = 1;
     public static final int ASSIGNED_TASK = 0;
     public static final int REFUSED_TASK = 6;
     public static final String ISINITIATED_TASK = "IS_INITIATED_TASK";

     public static final String KEY_TAKE_PHOTO = "take_photo";
     public static final String VISIT_PENDING="visitPending";

     public static final String NUM_FORMS_OFFLINE = "nFormsOffline";
     /**
      * This value of 10 is the fallback paired with the NUM_FORMS_OFFLINE key above it.
      */
     public static final int NUM_FORMS_OFFLINE_DEFAULT = 10;
     public static final String UPLOAD_OFFLINE_FORMS_BY_WIFI = "uploadOfflineFormsByWifi";

     /**
      * The form states are 0, 1 and 2, and FORM_SENT is 0, so an int field that was never set
      * reads as sent.
      */
     public static final int FORM_SENT = 0;
     public static final int FORM_PENDING = 1;
     public static final int FORM_SAVED = 2;

    /**
     * These statuses start at 1, so 0 matches none of them.
     */
    public static final int PENDING = 1;
    public static final int ACCEPTED = 2;
    public static final int REJECTED = 3;

    /**
     * This field starts as an empty string and is non-final, so readers see the empty value until
     * other code sets it.
     */
    public static String COUNTRY_CODE = "";

    public static final String PAUSE = "pause_selected";
    public static final String KEY_PAUSED_SUM = "paused_time_sum";
    public static final String WORKDAY_OPTION = "workday_option";
    public static final String WORKDAY_OPTION_TEXT = "workday_option_text";
    public static final String WORKDAY_LOCATION = "workday_location";
    public static final String WD_BEGIN_HOUR = "workingBeginHour";

    public static final String OFFLINE_ON = "offlineOn";
    public static final String DENY_NEW_TASK = "denyNewTasksApp";
    public static final String LGk4 = "LG-M160";
    public static final String LGg4 = "LG-X230";

    /**
     * ABSENT and KEY_ABSENT both hold "absent" and so name the same stored entry.
     */
    public static final String ABSENT = "absent";
    public static final String ABSENT_ILLNESS = "Enfermedad";
    public static final String ABSENT_PERSONAL = "Problema familiar";
    public static final String PUSH_PENDING = "push_pending";
    public static final String PUSH_ID_PENDING = "push_id_pending";

    public static final String TASK_PENDING = "taskPending";
    public static final String NOTIF_STARTWD = "notif_start_wd";
    public static final String CHANNEL_ID = "channel_01";
    public static final String CLIENTS = "clients";
    public static final String MSG_PANIC_TYPE = "Panic";
    public static final String CLIENT_SORT_BY = "clientSortBy";
    public static final String TASKS = "tasks";
    public static final String CRM_CONF = "crmConf";
    public static final String CRM_CONF_LOCAL = "crmConfLocal";
    public static final String CRM_CONF_SERVER = "crmConfServer";

    public static final String MOVEEVAL = "MoveEval";
    public static final String KEY_FORM_LOCATION = "formLocation";
    public static final String KEY_STANDBY_RESTRICTED = "standyBucketRestricted";
    public static final String KEY_BACKGROUND_RESTRICTED = "backgoundRestricted";

    public static final String FROM_NRR = "from_nrr";
    public static final String TO_NRR = "to_nrr";
    public static final String FROM_CALENDAR = "from_calendar";
    public static final String TO_CALENDAR = "to_calendar";
    public static final String INIT_DAY_MARGIN = "initDayMargin";
    public static final String CONFIG_NO_GALLERY = "denyFormPhoto";

    public static final String APP_SHARED_PREF = "APP_SHARED_PREF";
    public static final String FROM_PAUSE = "from_pause";
    public static final String TO_PAUSE = "to_pause";

    public static final String DENSITY = "density";
    /**
     * DENSITY_XXXHIGH continues the density series from 3.0 to 4.0. DENSITY, by contrast, is a
     * string key.
     */
    public static final float DENSITY_XXXHIGH = 4.0f;

    public static final String VISITS_LIMIT_AM = "visitsLimitAM";
    public static final String VISITS_LIMIT_PM = "visitsLimitPM";
    public static final String VISITS_AM = "visitsAM";
    public static final String VISITS_PM = "visitsPM";
    public static final String STATUS_HOURS = "status_hours";

    public static final String CLIENTS_JSON = "clients_json";
    public static final String TASKS_JSON = "tasks_json";
    public static final String FORMS_JSON = "forms_json";
    public static final String ITINERARY_TODAY_JSON = "itinerary_today_json";
    public static final String FORMS = "forms";
    public static final String CLIENTS_VISITED = "clientsVisited";
    public static final String ITINERARIES_CONF = "itinerariesConf";
    public static final String FULL_NRR = "full_nrr";

    public static final String ABSENT_REASON = "absent_reason";
    public static final String KEY_REPORT_INICIO = "reportInicio";
    public static final String KEY_REPORT_FIN = "reportFin";
    public static final String KEY_NRR = "noReportRequest";

    /**
     * Priorities rise with value from 0 to 4, so numeric comparisons order tasks from planned to
     * urgent.
     */
    public static final int TASK_PRIORITY_PLANED = 0;
    public static final int TASK_PRIORITY_LOW = 1;
    public static final int TASK_PRIORITY_MEDDIUM = 2;
    public static final int TASK_PRIORITY_HIGH = 3;
    public static final int TASK_PRIORITY_URGENT = 4;

    public static final String ARRAY_PRODUCTS = "arrProducts";

    public static final String ARRAY_STATS = "arrStats";

    public static final String ARRAY_TASKS= "arrTasks";
    public static final String ARRAY_TASKS_ITINERARY= "arrTasksItinerary";
    public static final String ARRAY_VISITS= "arrVisits";

    public static final String KEY_STOP_TIME  = "stopTime";
    public static final String KEY_CALENDAR  = "calendar";
    public static final String KEY_PAUSE_STATE  = "pauseState";

    public static final String KEY_PRECISE_LOC_STATE  = "preciseLocState";
    public static final String KEY_BACK_LOC_STATE  = "backgroundLocState";
    public static final String KEY_LICENSE  = "license";

    public static final String KEY_PHONE = "phone";
    public static final String KEY_DUCK_OUT ="duckOut";

    public static final String KEY_STOP  = "stop";

    public static final String KEY_ABSENT_TS= "absent_ts";



    public static final String KEY_ABSENT  = "absent";
    public static final String KEY_ABSENT_PERMISSION = "absentPermission";
    public static final String KEY_FIRSTPOS  = "firstPosition";
    public static final String KEY_TASK  = "technicals";
    public static final String KEY_MANUAL_REPORT  = "report";
    public static final String KEY_NAVIGATION  = "navigation";
    public static final String KEY_DOZE = "doze";
    public static final String KEY_BATTERY_SAVER_STATE = "battery_saver";
    public static final String KEY_FLEXIBLE = "flexible";
    public static final String KEY_TS_REBOOT = "ts_reboot";
    public static final String KEY_SET_CALENDAR_GPS = "setCalendarGPS";

    public static final String CARTERAS_JSON= "carteras_json";
    public static final String ARRAY_STATS_BYCATS = "arrStatsByCats";

    //NO_TRACKING MANAGER
    public static final String WEEK= "weekCalendar";
    /**
     * FESTIVOS and HOLIDAYS are distinct short keys ("fes" and "hol"). HOLIDAY is a separate int
     * code with the value 1.
     */
    public static final String FESTIVOS= "fes";
    public static final String HOLIDAYS = "hol";
    public static final String ID_CLIENT= "idClient";
    public static final int HOLIDAY = 1;


    public static final String KEY_CLIENT_EDIT= "noEditClient";
    public static final String KEY_CLIENT_CREATE= "denyCreateClients";
    public static final String KEY_POI_CREATE= "denyCreatePois";
    public static final String KEY_CLIENT_DELETE= "denyDeleteClient";

    public static final String KEY_SPLIT_SHIFT= "splitShift";
    public static final String KEY_TIME_TO_REPORT= "report_time";
    public static final String KEY_CALENDAR_CHANGED= "isChangeCalendar";
    public static final String KEY_NAME= "name_asset";
    public static final String KEY_ASSET_ID= "assetId";
    public static final String KEY_ASSET_VALID= "asset_validated";

    public final static int ZERO= 0;

    public static final String ITINERARIES_DENY= "denyNoInSiteVisitsApp";
    public static final String NO_SCHEDULE_VISIT= "noCreateVisits";
    /**
     * This value is boxed as a Double, so unboxing happens at each arithmetic use.
     */
    public final static Double VALID_DISTANCE= 60.0;

    public static final int COMPENSATE_HOURS = 6;
    public static final int RECT_HOURS = 2;

    public static final String HOUR_REQUIRED ="hourRequired";

    public static final String STRICT_SIGN = "strictSign";

    public static final String ENABLE_GPS_ALERT = "enableAlertGPS";

    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";

    public static final int INCIDENCE = 4;

    public static final String DENY_DECLINE_TASK= "denyDeclineTask";

    public static final String ARRAY_REASONS_NOT_SATIS = "arrReasonsNotSatis";

    public static final String ARRAY_STATUS_OPORTUNITY = "arrStatusOportunity";

    public static final String GOTO = "go_to";

    public static final String KEY_ADDIN = "addings";

    public static final String FORUM_FEATURE = "forumFeature";

    public static final String GP_DELIVERED = "show_delivered";

    public static final String FIRST_COLOR = "app_first_color";


    /**
     * 432000 is 5 × 24 × 3600, five days in seconds.
     */
    public static final long FIVE_DAYS_SECONDS = 432000L;

    public static final String AUTOLOAD_FROM_CACHE = "autoLoadFromCache";

    public static final String KEY_TASK_GEOFENCE = "taskGeofence";

    // Pause types
    public static int COFFEE = 1;
    /**
     * COFFEE through OTHER hold 1 to 4 but are non-final, so each is read at runtime and any class
     * can reassign it.
     */
    public static int LUNCH = 2;
    public static int DOCTOR = 3;
    public static int OTHER = 4;
}
