/*
 * Apart from a few static counters, every helper reads and writes the default preferences through
 * sp(), which needs Constants.sp or Constants.appContext to be set first. Socket reports are
 * pipe-separated texts with a common "+ANDROID,id,type|ts" head; they are queued in the database
 * and the socket listener is woken. The calendar helpers decide reporting hours from JSON texts
 * that getPlan stores. Every server call goes through one private post, which routes a "0" code to
 * a callback and everything else to an optional failure runnable and an alert.
 */
package es.meldatra.geogestion.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.material.snackbar.Snackbar;
import com.hypertrack.hyperlog.HyperLog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import es.meldatra.geogestion.entity.Mark;
import es.meldatra.geogestion.entity.Report;
import es.meldatra.geogestion.location.DetectedActivitiesIntentService;
import es.meldatra.geogestion.location.FusedLocationService;
import es.meldatra.geogestion.location.NavigationActivity;
import es.meldatra.geogestion.location.SocketManager;
import es.meldatra.geogestion.ws.MySingleton;
import es.talbetro.mycompany.R;

/**
 * Static helpers shared by the screens, the receivers and the location services: preferences
 * (through Constants.sp), the settings of Constants.CfgValues, alerts, date and number formats,
 * the workday calendar rules, the position bookkeeping, the reports queued for the socket, the
 * states kept for the screens and the server calls that need no screen of their own.
 */
public final class Utils {

    private static final String TAG = "Utils";
    /**
     * Base that post uses when no URL_WS preference is stored.
     */
    private static final String DEFAULT_WS = "https://ws.example:8007";

    /** Whether now is inside reporting hours; the services keep it from evaluateCalendar. */
    public static boolean isTimeToReport = false;
    /** Time in ms of the last report queued for the socket. */
    public static long lastSent = 0;
    /** Set when the installed version differs from the stored "version_app". */
    public static boolean isVersionChange = false;
    /** Socket acknowledgement bookkeeping, loaded by the services from "lastAcked"/"newerAck". */
    public static long lastAcked = 0;
    public static int newerAck = 0;

    /**
     * Private constructor: the class holds only static members and is never instantiated.
     */
    private Utils() {
    }

    //region Preferences

    /** Constants.sp, opened from Constants.appContext when nothing has opened it yet. */
    private static SharedPreferences sp() {
        // Precondition: Constants.sp or Constants.appContext is set. Otherwise this returns null
        // and every accessor below fails on it.
        if (Constants.sp == null && Constants.appContext != null) {
            Constants.sp = PreferenceManager.getDefaultSharedPreferences(Constants.appContext);
        }
        return Constants.sp;
    }

    public static String getStringPrefs(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void setStringPrefs(String key, String value) {
        // The setters use apply: the in-memory value changes at once and is written to disk in the
        // background, so a read right after a write sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBooleanPrefs(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void setBooleanPrefs(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /**
     * SharedPreferences getters throw ClassCastException for a key stored with another type, such
     * as a config integer that getPlan kept as text.
     */
    public static int getIntegerPrefs(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void setIntegerPrefs(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static long getLongPrefs(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static void setLongPrefs(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static float getFloatPrefs(String key, float defValue) {
        return sp().getFloat(key, defValue);
    }

    public static void setFloatPrefs(String key, float value) {
        sp().edit().putFloat(key, value).apply();
    }

    public static void removeKey(String key) {
        // After removal the typed getters return their defaults again.
        sp().edit().remove(key).apply();
    }

    /**
     * A setting of Constants.CfgValues: the stored value (or the row's default), kept within the
     * row's minimum and maximum and multiplied by its multiplier, e.g. modeSend 15 gives 15000 ms.
     * A key outside the table is read as a plain integer preference.
     */
    public static int getIntegerCfg(String key) {
        // Each row holds, as decimal text, the key, the default, the minimum, the maximum and the
        // multiplier.
        for (String[] row : Constants.CfgValues) {
            if (row[0].equals(key)) {
                int value = getIntegerPrefs(key, Integer.parseInt(row[1]));
                // Clamp first, then scale. For a row with minimum 5, maximum 60 and multiplier
                // 1000, a stored 2 becomes 5 and returns 5000, and a stored 90 becomes 60 and
                // returns 60000.
                value = Math.max(Integer.parseInt(row[2]), Math.min(Integer.parseInt(row[3]), value));
                return value * Integer.parseInt(row[4]);
            }
        }
        // A key outside the table is neither clamped nor scaled, and it defaults to 0.
        return getIntegerPrefs(key, 0);
    }

    /** Activity-recognition mode (modeReports 0) rather than the accelerometer. */
    public static boolean isReportActivity() {
        // With mode 0 the multiplier cannot change the comparison, since 0 times any multiplier is
        // 0.
        return getIntegerCfg(Constants.CFG_REPORT) == Constants.REPORT_MODE_ACTIVITY;
    }

    //endregion

    //region Resources, alerts and dialogs

    /**
     * The string resource named by a server code ("text" of an answer). An unknown code gives the
     * generic service error.
     */
    public static int getStringIdentifier(Context context, String name) {
        // A null or empty name skips the lookup, and getIdentifier returns 0 for a name without a
        // string resource, so both end in WS_Service_Error.
        int id = name == null || name.isEmpty() ? 0
                : context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? id : R.string.WS_Service_Error;
    }

    /** A message with an OK button. Nothing is shown on a screen that is gone or closing. */
    public static void showAlert(Activity activity, String message) {
        // Server callbacks can arrive after the screen has closed; this check skips the dialog
        // then.
        if (activity == null || activity.isFinishing()) return;
        // Not cancelable: only OK closes it, and OK does nothing else.
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.ok, null).show();
    }

    /** What a screen does with a server answer whose code is "0". */
    public interface OnAnswer {
        void handle(JSONObject response) throws Exception;
    }

    /**
     * Posts an op to the web service with a progress dialog and hands a "0" answer to onSuccess. Any
     * other code shows the server's "text" as a string resource name; failures show the service or
     * connection error.
     */
    public static void post(Activity activity, String tag, Map<String, ?> params, OnAnswer onSuccess) {
        // The form for screens: it owns the progress dialog and passes the screen to the private
        // post, so failures also get their alert.
        HyperLog.i(tag, "parametros:" + params);
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(activity.getString(R.string.wait));
        progress.show();
        post(params, activity, response -> {
            // The dialog is hidden before onSuccess runs, so a handler that opens another screen
            // or dialog is not covered by it. On failure progress::hide runs before the alert.
            progress.hide();
            onSuccess.handle(response);
        }, progress::hide);
    }

    /** Like showAlert, but a tap outside or the back key also dismisses it. */
    public static void showAlertDismiss(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(true)
                .setPositiveButton(R.string.ok, null).show();
    }

    /** Explains a refused permission and offers the app's page in the system settings. */
    public static void showSettingsAlert(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) return;
        // A "package:<name>" Uri opens this app's own details page, where the user can grant the
        // permission by hand.
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(R.string.settings, (d, w) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(R.string.cancel, null).show();
    }

    /** Shows the given layout in a dialog that closes with its button or a tap outside. */
    public static void cancelableCustomCloseDialog(Activity activity, int layout) {
        if (activity == null || activity.isFinishing()) return;
        // Inflated with a null parent, so the root's layout params from the XML are ignored and
        // the dialog sizes the view.
        new AlertDialog.Builder(activity).setView(activity.getLayoutInflater().inflate(layout, null))
                .setCancelable(true).setPositiveButton(R.string.close, null).show();
    }

    public static void showSnackbar(View view, String message) {
        // The view only serves to find a parent to attach the snackbar to.
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * With GPS off, asks the user to turn location on and offers the location settings. With GPS
     * on nothing happens: the screen's location provider delivers the next fix.
     */
    public static void setLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as nothing to do, like GPS being on.
        if (lm == null || lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) return;
        // A context that is not an Activity, such as a service, gets no dialog, since a dialog
        // needs a screen window.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context).setMessage(R.string.no_location)
                    .setPositiveButton(R.string.settings, (d, w) -> context.startActivity(
                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                    .setNegativeButton(R.string.cancel, null).show();
        }
    }

    /** Whether Play services can be used; otherwise explains it, with Google's fix when there is one. */
    public static boolean checkGooglePlayServices(Activity activity) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        // The call returns a ConnectionResult code, and SUCCESS is the only one that allows use.
        int code = api.isGooglePlayServicesAvailable(activity);
        if (code == ConnectionResult.SUCCESS) return true;
        if (api.isUserResolvableError(code)) {
            // The error dialog uses request code 0. This method still returns false at once,
            // before the user acts on the dialog.
            api.getErrorDialog(activity, code, 0).show();
        } else {
            showAlert(activity, activity.getString(R.string.google_play_required));
        }
        return false;
    }

    /** Makes a ListView inside a scrolling screen as tall as all its rows. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        // Before the first layout the width is 0, so rows are measured without a bound. After
        // layout they are held to the list's width, which matters for rows that wrap to several
        // lines.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row is built anew, with no recycled view, so the cost grows with the number of
            // rows.
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: three rows of 40 px with a 1 px divider give 120 + 2 =
        // 122 px, and an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /** Pin drawable for a colour name ("red", "green", ...), 0 when there is none. */
    public static int setColorIcon(String colour) {
        // A null colour returns before the switch, because a switch on a null String throws.
        if (colour == null) return 0;
        switch (colour) {
            case Constants.ICON_RED: return R.drawable.marker_red;
            case Constants.ICON_GREEN: return R.drawable.marker_green;
            case Constants.ICON_BLUE: return R.drawable.marker_blue;
            case Constants.ICON_PURPLE: return R.drawable.marker_purple;
            case Constants.ICON_ORANGE: return R.drawable.marker_orange;
            case Constants.ICON_PINK: return R.drawable.marker_pink;
            case Constants.ICON_GRAY: return R.drawable.marker_gray;
            case Constants.ICON_BLACK: return R.drawable.marker_black;
            default: return 0;
        }
    }

    /** Text colour that stays readable on the pin of that colour. */
    public static int getTextColor(String colour) {
        // Only the two light pins get black text; any other value, null included, gets white.
        return Constants.ICON_ORANGE.equals(colour) || Constants.ICON_PINK.equals(colour) ? Color.BLACK : Color.WHITE;
    }

    /** Label of a calendar request type (1 holidays ... 6 and 7 compensated hours). */
    public static String getTypeRequest(Context context, int type) {
        switch (type) {
            case Constants.HOLIDAY: return context.getString(R.string.holidays);
            case Constants.RECT_HOURS: return context.getString(R.string.rect_hours);
            case Constants.PERM_NO_RETRIB: return context.getString(R.string.perm_no_retrib);
            case Constants.PERM_RETRIB: return context.getString(R.string.perm_retrib);
            case Constants.COMPENSATE_HOURS:
            // COMPENSATE_HOURS + 1 shares the label, so both compensated-hours types read the
            // same. Any type not listed gets the other-request label.
            case Constants.COMPENSATE_HOURS + 1: return context.getString(R.string.compensate_hours);
            default: return context.getString(R.string.other_request);
        }
    }

    /** String resource of an order status; the numbers follow the task status codes. */
    public static int getState(int status) {
        switch (status) {
            case Constants.ASSIGNED_TASK: return R.string.assigned;
            case Constants.ACCEPTED_TASK: return R.string.acceptted;
            case Constants.INITIATED_TASK: return R.string.initiated;
            case Constants.INTHEPLACE_TASK: return R.string.intheplace;
            case Constants.FINISHED_FOT_TODAY_TASK: return R.string.partial_closed;
            case Constants.FINISHED_DEFINITIVE_TASK: return R.string.closed;
            case Constants.REFUSED_TASK: return R.string.refused;
            // An unknown status code shows the data-not-available text rather than failing.
            default: return R.string.data_not_avalaible;
        }
    }

    /**
     * Label of the current workday activity code ("office", "customer", "absent", ...). Codes
     * without their own label use the string resource of that name, else the code itself.
     */
    public static String getActivity(Context context, String code) {
        if (code == null || code.isEmpty()) return "";
        switch (code) {
            case Constants.OFFICE: return context.getString(R.string.office);
            case Constants.CUSTOMER: return context.getString(R.string.on_customer);
            case Constants.ABSENT:
                // An absence shows its stored reason when one was saved, else the raw code.
                String reason = getStringPrefs(Constants.ABSENT_REASON, "");
                return reason == null || reason.isEmpty() ? code : reason;
            default:
                // A code without a string resource of that name comes back as it is, so new server
                // codes still show as text.
                int id = context.getResources().getIdentifier(code, "string", context.getPackageName());
                return id != 0 ? context.getString(id) : code;
        }
    }

    //endregion

    //region Device state

    public static boolean isNetworkAvailable(Context context) {
        // A null context reads as offline, as do a missing service and no active network.
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Location services on, by GPS or by network. */
    public static boolean isLocationEnabled(Context context) {
        // Either provider is enough here, unlike setLocation and checkSettings, which look only at
        // GPS.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isSaveModeEnabled(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode();
    }

    public static boolean isFromMockProvider(Location location) {
        // A null location never counts as a mock.
        return location != null && location.isFromMockProvider();
    }

    /** Reports the data connection state (on change). */
    public static void checkConnection(Context context) {
        // sendState queues a report only when the stored value changes, so repeated calls with the
        // same state send nothing.
        sendDataState(isNetworkAvailable(context));
    }

    /** Reports GPS, data connection and battery saver states, as the services do on their checks. */
    public static void checkSettings(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // The screens' flag means "enabled" while the report means "GPS off", hence the !gps
        // below.
        sendMsgToActivity(gps ? Constants.GPS_ENABLE_ACTION : Constants.GPS_DISABLE_ACTION, null);
        sendGPSEvent(!gps);
        checkConnection(context);
        sendBatterySaver(isSaveModeEnabled(context));
    }

    private static PendingIntent activityIntent(Context context) {
        Intent intent = new Intent(context, DetectedActivitiesIntentService.class);
        // Same target and request code 0 every time, so register and unregister build matching
        // PendingIntents. The intent is mutable so the system can add the detection result to it.
        return PendingIntent.getService(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Starts activity detection (every DETECTION_INTERVAL_IN_MILLISECONDS) towards
     * DetectedActivitiesIntentService; "isDetectingActivities" is set once it runs.
     */
    public static void registerDetectedActivityFence(Context context) {
        try {
            ActivityRecognition.getClient(context)
                    .requestActivityUpdates(Constants.DETECTION_INTERVAL_IN_MILLISECONDS, activityIntent(context))
                    .addOnSuccessListener(v -> {
                        setBooleanPrefs(Constants.IS_DETECTING_ACTIVIES, true);
                        setBooleanPrefs(Constants.KEY_IS_MOVING, false);
                    })
                    .addOnFailureListener(e -> HyperLog.e(TAG, "registerDetectedActivityFence:" + e.getMessage()));
        } catch (SecurityException e) {
            // A SecurityException from the call is only logged, and the detecting flag is then
            // left as it was.
            HyperLog.e(TAG, "registerDetectedActivityFence:" + e.getMessage());
        }
    }

    /** Stops activity detection and clears "isDetectingActivities". */
    public static void unregisterDetectedActivityFence(Context context) {
        try {
            ActivityRecognition.getClient(context).removeActivityUpdates(activityIntent(context))
                    .addOnFailureListener(e -> HyperLog.e(TAG, "unregisterDetectedActivityFence:" + e.getMessage()));
        } catch (SecurityException e) {
            HyperLog.e(TAG, "unregisterDetectedActivityFence:" + e.getMessage());
        }
        // Cleared whatever the outcome of the removal, which is asynchronous and whose failures
        // are only logged.
        setBooleanPrefs(Constants.IS_DETECTING_ACTIVIES, false);
    }

    //endregion

    //region Numbers, dates and times

    /** Distance in metres between two points. */
    public static float distance(double lat1, double lon1, double lat2, double lon2) {
        float[] result = new float[1];
        // distanceBetween writes the distance into result[0]; a one-element array asks for nothing
        // else.
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }

    public static String commaToPoint(String number) {
        return number == null ? null : number.replace(',', '.');
    }

    /** The number written in the text (comma or point), -1 when there is none. */
    public static double validatDouble(String text) {
        try {
            // Null and unreadable text both end in the catch and give -1; "3,5" becomes 3.5.
            return Double.parseDouble(commaToPoint(text.trim()));
        } catch (Exception e) {
            return -1;
        }
    }

    public static double validatDoublePositive(String text) {
        // Failures and negative numbers both become 0.
        return Math.max(0, validatDouble(text));
    }

    /** The integer written in the text, -1 when there is none. */
    public static int validateInteger(String text) {
        try {
            // Decimal text such as "3.5" gives -1 here, and a comma is not converted.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static int validateIntegerPositive(String text) {
        return Math.max(0, validateInteger(text));
    }

    public static int randInt(int min, int max) {
        // Both ends are included: randInt(1, 6) draws nextInt(6), 0..5, and returns 1..6. max must
        // be at least min, since nextInt needs a positive bound.
        return min + new Random().nextInt(max - min + 1);
    }

    public static String twoDigits(int n) {
        // Pads to two digits, so 7 gives "07"; larger numbers keep all their digits, so 123 gives
        // "123".
        return String.format(Locale.US, "%02d", n);
    }

    /** Seconds as "HH:MM"; the sign is left to the caller. */
    public static String printTime(long seconds) {
        long s = Math.abs(seconds);
        // Only whole minutes; leftover seconds are dropped: 3725 s gives "01:02". Hours do not
        // wrap, so 90000 s gives "25:00".
        return String.format(Locale.US, "%02d:%02d", s / 3600, (s % 3600) / 60);
    }

    /** Hours of a time in seconds. */
    public static int getHour(int seconds) {
        return seconds / 3600;
    }

    /** Minutes past the hour of a time in seconds. */
    public static int getMinute(int seconds) {
        return (seconds % 3600) / 60;
    }

    /** Milliseconds as "M:SS", or "H:MM:SS" from one hour. */
    public static String milliSecondsToTimer(long ms) {
        long s = ms / 1000;
        // 65000 ms gives "1:05", and 3725000 ms gives "1:02:05".
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60)
                : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    public static int getProgressPercentage(long current, long total) {
        // current is multiplied before the division, so 1 of 3 gives 33, not 0; a total of zero or
        // less gives 0.
        return total <= 0 ? 0 : (int) (current * 100 / total);
    }

    /** An HHMM hour (930) as "09:30"; "-" when there is no hour. */
    public static String getFormatHour(String hhmm) {
        int hour = validateInteger(hhmm);
        // Zero, negative numbers and unreadable text (read as -1) all give "-".
        if (hour <= 0) return "-";
        // Padding to four digits brings back the hour's leading zero: 930 gives "0930", then
        // "09:30".
        String h = String.format(Locale.US, "%04d", hour);
        return h.substring(0, 2) + ":" + h.substring(2, 4);
    }

    /** Whether an HHMM hour is before noon. */
    public static boolean isTimeAM(int hhmm) {
        // 1159 is before noon, 1200 and later are not; the value is HHMM, not a count of minutes.
        return hhmm < 1200;
    }

    /** Visits with an hour set before noon. */
    public static int getVisitAM(List<Mark> marks) {
        return countVisits(marks, true);
    }

    /** Visits with an hour set from noon on. */
    public static int getVisitPM(List<Mark> marks) {
        return countVisits(marks, false);
    }

    private static int countVisits(List<Mark> marks, boolean am) {
        int n = 0;
        for (Mark mark : marks) {
            try {
                // Marks without a visit are skipped. A visit without an hour reads 0 and counts in
                // neither half.
                if (mark.getVisit() == null || mark.getVisit().isEmpty()) continue;
                int hour = new JSONObject(mark.getVisit()).optInt("hour", 0);
                if (hour != 0 && isTimeAM(hour) == am) n++;
            } catch (JSONException e) {
                // A malformed visit is logged and skipped, so the count covers only readable ones.
                HyperLog.e(TAG, "countVisits:" + e.getMessage());
            }
        }
        return n;
    }

    /** A Calendar day as the yyyyMMdd integer the server uses. */
    public static int getFormatDate(Calendar calendar) {
        // MONTH is zero-based, hence the +1: month index 2 on day 5 adds 3*100 + 5 = 305 to
        // year*10000.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** A date as yyyyMMdd. */
    public static int getFormatWSDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        // The day is taken in the device time zone.
        calendar.setTime(date);
        return getFormatDate(calendar);
    }

    /** A "dd-MM-yyyy" (or "dd/MM/yyyy") text date as "yyyyMMdd". */
    public static String getFormatWSDate(String date) throws ParseException {
        // Slashes become dashes so one pattern reads both forms. The parser is lenient by default,
        // so out-of-range parts roll over instead of failing; text that cannot be parsed throws
        // ParseException.
        Date d = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(date.replace('/', '-'));
        return String.valueOf(getFormatWSDate(d));
    }

    public static String formatIntToFormataedDate(int year, int month, int day) {
        // The month is used as given, unlike in getFormatDate, so callers pass it one-based.
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }

    /** A yyyyMMdd integer as a Calendar at the start of that day. */
    public static Calendar getCalendarDate(int yyyymmdd) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the result is exactly midnight. The middle two digits are
        // turned back into a zero-based month.
        calendar.clear();
        calendar.set(yyyymmdd / 10000, (yyyymmdd / 100) % 100 - 1, yyyymmdd % 100);
        return calendar;
    }

    /** Seconds since the epoch as "dd-MM-yyyy". */
    public static String getDateFromTimestamp(long seconds) {
        // Seconds are multiplied into milliseconds for Date, and the device time zone applies.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(seconds * 1000));
    }

    /** Milliseconds since the epoch as "HH:mm". */
    public static String getTimeFromTimestamp(long ms) {
        // Unlike getDateFromTimestamp, this takes milliseconds.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(ms));
    }

    /**
     * Whether a timestamp falls today. Callers pass seconds (cached tasks) or milliseconds
     * (calendar days); values below 10^11 are taken as seconds.
     */
    public static boolean isToday(long ts) {
        Calendar day = Calendar.getInstance();
        // 10^11 ms is only a few years after the epoch, while 10^11 s lies thousands of years
        // ahead, so any present-day value falls on the right side.
        day.setTimeInMillis(ts < 100000000000L ? ts * 1000 : ts);
        // Compared as yyyyMMdd integers, so only the calendar day in the device time zone matters.
        return getFormatDate(day) == getFormatDate(Calendar.getInstance());
    }

    /** An "H:mm" time of day as a Date (of 1 January 1970); null for none or unreadable text. */
    public static Date parseDate(String time) {
        if (time == null) return null;
        try {
            // The result holds only the hours and minutes, on the epoch day in the device time
            // zone, so it compares correctly only with other results of this method.
            return new SimpleDateFormat("HH:mm", Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.trim().split(":");
        // Expects "H:mm": "08:30" gives 8*60 + 30 = 510. Text without a colon or with non-digits
        // throws a RuntimeException, which evaluateCalendar and getWDTime catch.
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** Whether the minute of day lies in [from, to); "23:59" closes the day, from > to spans midnight. */
    private static boolean inWindow(int now, String from, String to) {
        int f = minutes(from), t = minutes(to);
        // A closing "23:59" is widened to 1440, so the last minute of the day still counts as
        // inside.
        if (t == 23 * 60 + 59) t = 24 * 60;
        // Night shift: from "22:00" (1320) to "06:00" (360) makes f > t, so 23:00 (1380 >= 1320)
        // and 05:00 (300 < 360) are inside and 12:00 is not.
        return f <= t ? now >= f && now < t : now >= f || now < t;
    }

    private static String stamp(long ms) {
        // The timestamp format the screens show for pos_date and last_sent.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date(ms));
    }

    //endregion

    //region Calendar rules

    /** Today's entry of "weekCalendar" (keys "1" Monday to "7" Sunday), or null. */
    private static JSONObject todayCalendar() {
        String json = getStringPrefs(Constants.WEEK, "");
        if (json == null || json.isEmpty()) return null;
        // DAY_OF_WEEK runs from 1 Sunday to 7 Saturday; the mapping below makes Monday (2) "1" and
        // Sunday (1) "7".
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        try {
            // optJSONObject gives null for a missing day or one that is not an object, which
            // evaluateCalendar treats as a day without hours.
            return new JSONObject(json).optJSONObject(String.valueOf(dow == Calendar.SUNDAY ? 7 : dow - 1));
        } catch (JSONException e) {
            HyperLog.e(TAG, "weekCalendar:" + e.getMessage());
            return null;
        }
    }

    /**
     * Whether now is inside reporting hours. Flexible workers report while their workday runs
     * ("report"). Otherwise today's "weekCalendar" hours decide (stored as from_calendar and
     * to_calendar), except on holidays and festivos and inside the day's "noReport" block. An
     * absence or a pause stops reporting in both modes. The answer is kept in "report_time".
     */
    public static boolean evaluateCalendar() {
        boolean report = false;
        if (getBooleanPrefs(Constants.KEY_FLEXIBLE, false)) {
            // Flexible mode ignores the week calendar and leaves from_calendar and to_calendar
            // untouched.
            report = getBooleanPrefs(Constants.KEY_MANUAL_REPORT, false);
        } else {
            JSONObject day = todayCalendar();
            if (day != null && day.has("from") && day.has("to")) {
                // Stored before the window check, so getWDTime can date the start and end reports
                // even when the check below fails.
                setStringPrefs(Constants.FROM_CALENDAR, day.optString("from"));
                setStringPrefs(Constants.TO_CALENDAR, day.optString("to"));
                Calendar c = Calendar.getInstance();
                int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
                try {
                    JSONObject noReport = day.optJSONObject("noReport");
                    // Every condition must hold: inside today's hours, neither a holiday nor a
                    // festivo, and outside the noReport block when that block has both ends.
                    report = inWindow(now, day.getString("from"), day.getString("to"))
                            && !evaluateHoliday(CalendarDay.today()) && !evaluateFestivo(CalendarDay.today())
                            && !(noReport != null && noReport.has("from") && noReport.has("to")
                            && inWindow(now, noReport.getString("from"), noReport.getString("to")));
                } catch (JSONException | RuntimeException e) {
                    // A bad time text in either block leaves report false, so an unreadable
                    // calendar means no reporting.
                    HyperLog.e(TAG, "evaluateCalendar:" + e.getMessage());
                }
            } else {
                // A day without both ends clears the stored hours, so getWDTime falls back to now.
                removeKey(Constants.FROM_CALENDAR);
                removeKey(Constants.TO_CALENDAR);
            }
        }
        report = report && !getBooleanPrefs(Constants.KEY_ABSENT, false) && !getBooleanPrefs(Constants.KEY_PAUSE, false);
        setBooleanPrefs(Constants.KEY_TIME_TO_REPORT, report);
        return report;
    }

    /** Whether the day is one of the festivos ("fes": JSON object of yyyyMMdd arrays). */
    public static boolean evaluateFestivo(CalendarDay day) {
        return isListed(Constants.FESTIVOS, day);
    }

    /** Whether the day is one of the worker's holidays ("hol", same form as "fes"). */
    public static boolean evaluateHoliday(CalendarDay day) {
        return isListed(Constants.HOLIDAYS, day);
    }

    private static boolean isListed(String key, CalendarDay day) {
        String json = getStringPrefs(key, "");
        if (json == null || json.isEmpty()) return false;
        // The CalendarDay becomes the same yyyyMMdd integer the lists hold, so the match is a
        // plain integer comparison.
        int date = getFormatDate(day.getCalendar());
        try {
            JSONObject lists = new JSONObject(json);
            // Every array in the object is searched whatever its key, and the first match returns.
            for (Iterator<String> it = lists.keys(); it.hasNext(); ) {
                JSONArray days = lists.optJSONArray(it.next());
                for (int i = 0; days != null && i < days.length(); i++) {
                    if (days.optInt(i) == date) return true;
                }
            }
        } catch (JSONException e) {
            // Malformed JSON counts as not listed.
            HyperLog.e(TAG, "isListed:" + key + ":" + e.getMessage());
        }
        return false;
    }

    /**
     * Whether the fixed-schedule start alarm of weekday 'day' (Calendar.DAY_OF_WEEK) may start
     * location at 'now' (ms): not in flexible mode, on that weekday, not a holiday or festivo and
     * not absent.
     */
    public static boolean isStartReport(long now, int day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        CalendarDay today = CalendarDay.from(c);
        // Short-circuit order means the holiday and festivo lists are parsed only on the right
        // weekday outside flexible mode.
        return !getBooleanPrefs(Constants.KEY_FLEXIBLE, false) && c.get(Calendar.DAY_OF_WEEK) == day
                && !evaluateHoliday(today) && !evaluateFestivo(today) && !getBooleanPrefs(Constants.KEY_ABSENT, false);
    }

    /**
     * Timestamp in seconds of the workday start (or end) report: today's from_calendar (or
     * to_calendar) on a fixed schedule, now in flexible mode or without hours. A start still ahead
     * belongs to yesterday (night shift); an end still ahead means the day ends now.
     */
    public static long getWDTime(boolean start) {
        long now = System.currentTimeMillis() / 1000;
        String time = getStringPrefs(start ? Constants.FROM_CALENDAR : Constants.TO_CALENDAR, null);
        if (getBooleanPrefs(Constants.KEY_FLEXIBLE, false) || time == null) return now;
        try {
            Calendar c = Calendar.getInstance();
            // HOUR_OF_DAY 0 plus the whole minute count relies on the lenient Calendar carrying
            // minutes into hours: "08:30" gives 510 minutes, which is 08:30 today.
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, minutes(time));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long t = c.getTimeInMillis() / 1000;
            // A start of "22:00" read at 02:00 is still ahead, so it moves back 86400 s to the
            // night before; an end still ahead is clamped to now.
            return t <= now ? t : (start ? t - 86400 : now);
        } catch (RuntimeException e) {
            // A malformed time returns now, so the report still goes out.
            return now;
        }
    }

    /** Timestamp in seconds of a pause or resume report: the moment it happens. */
    public static long getPauseTime(boolean isPaused) {
        // Only logged; the argument does not change the result.
        HyperLog.i(TAG, "setPauseTime:" + isPaused);
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Daily reset at 00:01 on fixed schedules: yesterday's absence and activity end, and the
     * reporting state is evaluated again for the new day.
     */
    public static void resetCalendar(Context context) {
        // Set first because every call below reads preferences through sp().
        if (Constants.appContext == null) Constants.appContext = context.getApplicationContext();
        setBooleanPrefs(Constants.KEY_ABSENT, false);
        setLongPrefs(Constants.KEY_ABSENT_TS, 0);
        setStringPrefs(Constants.ABSENT_REASON, "");
        setStringPrefs(Constants.CURRENT_ACTIVITY, "");
        setBooleanPrefs(Constants.STOP_AUTOMATIC, false);
        // Stored in milliseconds, unlike the report timestamps, which are in seconds.
        setLongPrefs(Constants.RESET_CALENDAR_TS, System.currentTimeMillis());
        // Evaluated after the absence flags are cleared, since evaluateCalendar reads them.
        isTimeToReport = evaluateCalendar();
    }

    //endregion

    //region Position bookkeeping

    /** Keeps the filtered baseline position ("latitude", "longitude", "accuracy", "posTs", "speed"). */
    public static void saveLastValidPosition(Location location) {
        if (location == null) return;
        // Coordinates are stored as text to keep full double precision, which putFloat would lose;
        // accuracy and speed fit in floats.
        sp().edit().putString(Constants.POS_LAT, String.valueOf(location.getLatitude()))
                .putString(Constants.POS_LON, String.valueOf(location.getLongitude()))
                .putFloat(Constants.POS_ACU, location.getAccuracy())
                .putLong(Constants.POS_TS, location.getTime())
                .putFloat(Constants.POS_SPD, location.getSpeed()).apply();
    }

    /** The baseline kept by saveLastValidPosition; null once "latitude" is gone. */
    public static Location getLastValidPosition() {
        SharedPreferences p = sp();
        // The latitude key alone decides; the other fields default to 0 when missing.
        if (p == null || !p.contains(Constants.POS_LAT)) return null;
        Location location = new Location("lastValid");
        location.setLatitude(Double.parseDouble(p.getString(Constants.POS_LAT, "0")));
        location.setLongitude(Double.parseDouble(p.getString(Constants.POS_LON, "0")));
        location.setAccuracy(p.getFloat(Constants.POS_ACU, 0));
        location.setTime(p.getLong(Constants.POS_TS, 0));
        location.setSpeed(p.getFloat(Constants.POS_SPD, 0));
        return location;
    }

    /** The last position the service announced to the screens (code 10), or null. */
    public static Location getLastShownPosition() {
        SharedPreferences p = sp();
        // Filled by sendMsgToActivity for POSITION_RECEIVED_ACTION, with the same keys.
        if (p == null || !p.contains(Constants.KEY_SHARED_POS_LAT)) return null;
        Location location = new Location("lastShown");
        location.setLatitude(Double.parseDouble(p.getString(Constants.KEY_SHARED_POS_LAT, "0")));
        location.setLongitude(Double.parseDouble(p.getString(Constants.KEY_SHARED_POS_LON, "0")));
        location.setSpeed(p.getFloat(Constants.KEY_SHARED_POS_SPEED, 0));
        location.setAltitude(p.getFloat(Constants.KEY_SHARED_POS_ALT, 0));
        return location;
    }

    /**
     * Records a position the server accepted with a workday operation: it becomes the service's
     * baseline and the last position shown.
     */
    public static void managePosition(Context context, Location location) {
        if (location == null) return;
        if (Constants.appContext == null) Constants.appContext = context.getApplicationContext();
        saveLastValidPosition(location);
        // Updates the service's in-memory baseline as well as the stored copy, so both agree.
        FusedLocationService.lastValidPosition = location;
        sendMsgToActivity(Constants.POSITION_RECEIVED_ACTION, location);
    }

    /**
     * While working from home (homeoffice_lat/long set), a position more than 250 m from home
     * marks "duckOut" once and reports it.
     */
    public static void checkDuckOut(Location location) {
        float lat = getFloatPrefs(Constants.HOMEOFFICE_LAT, 0), lon = getFloatPrefs(Constants.HOMEOFFICE_LONG, 0);
        // A zero home coordinate means no home is set. Once duckOut is true, no further check runs
        // until something clears it.
        if (location == null || lat == 0 || lon == 0 || getBooleanPrefs(Constants.KEY_DUCK_OUT, false)) return;
        if (distance(location.getLatitude(), location.getLongitude(), lat, lon) > 250) {
            // sendState stores the flag and queues one E report, so the event is reported once.
            sendState(Constants.KEY_DUCK_OUT, true);
        }
    }

    //endregion

    //region Reports for the socket and states for the screens

    private static String head(char type, long ts) {
        // The prefix of every socket report. For type 'P' at ts 1000 it is "+ANDROID,<id>,P|1000",
        // and a missing device id prints as "null".
        return String.format(Locale.US, "+ANDROID,%s,%c|%d", getStringPrefs(Constants.DEVICE_ID, null), type, ts);
    }

    private static void queueReport(long ts, String message) {
        // The database is opened lazily from appContext; with neither of them available the report
        // is dropped.
        if (Constants.mAPLDatabase == null) {
            if (Constants.appContext == null) return;
            Constants.mAPLDatabase = new APLDatabase(Constants.appContext);
        }
        HyperLog.i(TAG, "queueReport:" + message);
        // Every report is stored with the same two fixed values, whatever its kind.
        Constants.mAPLDatabase.addReport(new Report(ts, message, "Panic", "0"));
        SocketManager.setWriteAvailable(true);
    }

    /** Stores a device state and, when it changed, queues "+ANDROID,id,E|ts|key;0|1$". */
    private static void sendState(String key, boolean value) {
        SharedPreferences p = sp();
        // The contains check makes the first call for a key always store and report. After that an
        // equal value returns here, so only changes are queued.
        if (p.contains(key) && p.getBoolean(key, !value) == value) return;
        p.edit().putBoolean(key, value).apply();
        long ts = System.currentTimeMillis() / 1000;
        // sendMockLocation(true) at ts 1000 queues "+ANDROID,<id>,E|1000|mockLocation;1$".
        queueReport(ts, head('E', ts) + "|" + key + ";" + (value ? 1 : 0) + "$");
    }

    /**
     * Position report "+ANDROID,id,P|ts|lat;lon|speed|accuracy|bearing|battery|flags|plmn;lac;cell
     * |gpsTs|rebootTs|km$" (type A for a panic). Flags are four digits: panic, moving, GPS on,
     * location on. Speed is -1 when the fix has none.
     */
    public static String getMessage(long ts, double lat, double lon, int battery, float speed, float accuracy,
                                    boolean hasSpeed, float bearing, boolean panic, boolean moving, boolean gps,
                                    boolean locationOn, int plmn, int lac, int cellId, long tsGps, long tsReboot, int km) {
        // Locale.US keeps the decimal point whatever the device language, since ';' and '|'
        // separate the fields. Coordinates get six decimals (about 0.1 m), speed and accuracy one,
        // bearing none.
        return head(panic ? 'A' : 'P', ts) + String.format(Locale.US, "|%.6f;%.6f|%.1f|%.1f|%.0f|%d|%d%d%d%d|%d;%d;%d|%d|%d|%d$",
                lat, lon, hasSpeed ? speed : -1f, accuracy, bearing, battery, panic ? 1 : 0, moving ? 1 : 0,
                gps ? 1 : 0, locationOn ? 1 : 0, plmn, lac, cellId, tsGps, tsReboot, km);
    }

    /** Workday start (1) or end (0) report with the distance counter: "+ANDROID,id,R|ts|1|km$". */
    public static String getReportState(boolean isReporting, int km, long ts) {
        // A start with 12 km at ts 1000 gives "+ANDROID,<id>,R|1000|1|12$".
        return head('R', ts) + "|" + (isReporting ? 1 : 0) + "|" + km + "$";
    }

    /** Pause (1) or resume (0) report: "+ANDROID,id,W|ts|1$". */
    public static String getPauseState(boolean isPaused, long ts) {
        return head('W', ts) + "|" + (isPaused ? 1 : 0) + "$";
    }

    /** The report the shutdown receiver queues when the phone switches off. */
    public static String sendShutDown() {
        // Only builds the text; unlike sendState, it neither queues nor stores anything.
        long ts = System.currentTimeMillis() / 1000;
        return head('E', ts) + "|shutdown;1$";
    }

    /** Queues the position of a task geofence transition, in (true) or out of (false) the place. */
    public static void sendTaskPlace(Location location, boolean inPlace) {
        long ts = System.currentTimeMillis() / 1000;
        // A null location sends 0;0 instead of skipping the report.
        double lat = location == null ? 0 : location.getLatitude(), lon = location == null ? 0 : location.getLongitude();
        queueReport(ts, head('T', ts) + String.format(Locale.US, "|%.6f;%.6f|%d$", lat, lon, inPlace ? 1 : 0));
        // lastSent is kept in milliseconds, while the report carries seconds.
        lastSent = System.currentTimeMillis();
    }

    /**
     * Queues the app and device information (version, protocol, maker, model, Android level) and
     * records the version as reported, which ends isVersionChange.
     */
    public static void getInfoApp() {
        long ts = System.currentTimeMillis() / 1000;
        queueReport(ts, head('I', ts) + String.format(Locale.US, "|%s|%s|%s;%s|%s;%d$", Constants.APP_VERSION,
                Constants.PROTOCOL_VERSION, Build.MANUFACTURER, Build.MODEL, Constants.OS_NAME, Build.VERSION.SDK_INT));
        setStringPrefs(Constants.KEY_VERSION_APP, Constants.APP_VERSION);
        isVersionChange = false;
    }

    public static void sendGPSEvent(boolean gpsOff) {
        // true means GPS off, the opposite of the screens' gps_enable flag.
        sendState(Constants.KEY_GPS_STATE, gpsOff);
    }

    /** Socket connected or not: told to the screens (codes 6/7) and reported on change. */
    public static void sendSocketState(boolean connected) {
        sendMsgToActivity(connected ? Constants.SERVER_ENABLE_ACTION : Constants.SERVER_DISABLE_ACTION, null);
        sendState(Constants.KEY_SOCKET_STATE, connected);
    }

    public static void sendDataState(boolean online) {
        sendState(Constants.KEY_DATA_STATE, online);
    }

    public static void sendBatterySaver(boolean enabled) {
        sendState(Constants.KEY_BATTERY_SAVER_STATE, enabled);
    }

    public static void sendMockLocation(boolean mock) {
        sendState("mockLocation", mock);
    }

    public static void sendNotificationChannel(boolean enabled) {
        sendState(Constants.KEY_NOTIF_STATE, enabled);
    }

    public static void sendLocationPermissionEvent(boolean missing) {
        // As with the GPS event, true reports a missing permission, not a granted one.
        sendState(Constants.KEY_LOC_STATE, missing);
    }

    public static void sendBackgroundLocationPermissionEvent(boolean missing) {
        sendState(Constants.KEY_BACK_LOC_STATE, missing);
    }

    public static void sendPreciseLocation(boolean missing) {
        sendState(Constants.KEY_PRECISE_LOC_STATE, missing);
    }

    public static void sendActivityRecognitionPermissionEvent(boolean missing) {
        sendState(Constants.KEY_ACTIV_RECOG_STATE, missing);
    }

    /**
     * Keeps what the service sees for the screens that show it: "gps_enable" (4/5),
     * "server_enable" (6/7), the last position and "pos_date" (10), "last_sent" (12/16) and
     * "report_time" (17/18).
     */
    public static void sendMsgToActivity(int code, Location location) {
        // Nothing is broadcast: each code only updates preferences the screens read, and unknown
        // codes are ignored.
        switch (code) {
            case Constants.GPS_ENABLE_ACTION:
            case Constants.GPS_DISABLE_ACTION:
                setBooleanPrefs("gps_enable", code == Constants.GPS_ENABLE_ACTION);
                break;
            case Constants.SERVER_ENABLE_ACTION:
            case Constants.SERVER_DISABLE_ACTION:
                setBooleanPrefs("server_enable", code == Constants.SERVER_ENABLE_ACTION);
                break;
            case Constants.POSITION_RECEIVED_ACTION:
                if (location != null) {
                    // The same keys getLastShownPosition reads back; the date comes from the
                    // location's own time, not from now.
                    sp().edit().putString(Constants.KEY_SHARED_POS_LAT, String.valueOf(location.getLatitude()))
                            .putString(Constants.KEY_SHARED_POS_LON, String.valueOf(location.getLongitude()))
                            .putFloat(Constants.KEY_SHARED_POS_SPEED, location.getSpeed())
                            .putFloat(Constants.KEY_SHARED_POS_ALT, (float) location.getAltitude())
                            .putString(Constants.KEY_SHARED_POS_DATE, stamp(location.getTime())).apply();
                }
                break;
            case Constants.PENDING_SENDING_ACTION:
            case Constants.PENDING_SENDING_ACTION_PANIC:
                // Both sending codes, normal and panic, stamp the current wall-clock time.
                setStringPrefs(Constants.KEY_SHARED_LAST_SENT, stamp(System.currentTimeMillis()));
                break;
            case Constants.NO_TIME_REPORT:
            case Constants.TIME_REPORT:
                // The same report_time flag evaluateCalendar writes, so either path can set it.
                setBooleanPrefs(Constants.KEY_TIME_TO_REPORT, code == Constants.TIME_REPORT);
                break;
            default:
                break;
        }
    }

    //endregion

    //region Server calls

    /**
     * Posts an operation to the URL_WS server. A code "0" answer goes to 'ok'. Other codes,
     * unreadable answers and connection errors run 'failed' and, when a screen is given, are shown
     * on it; otherwise they are only logged.
     */
    private static void post(Map<String, ?> params, Activity screen, OnAnswer ok, Runnable failed) {
        // A screen gives its application context, so the request queue does not hold the screen.
        // Without a screen, appContext must be set, or the call does nothing.
        Context context = screen != null ? screen.getApplicationContext() : Constants.appContext;
        if (context == null) return;
        // String.valueOf prints "null" for a missing op; the value is used only in logs.
        String op = String.valueOf(params.get("op"));
        HyperLog.i(TAG, "parametros:op=" + op);
        // The whole map goes as one JSON body to a single endpoint, where the op key selects the
        // operation.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                getStringPrefs(Constants.URL_WS, DEFAULT_WS) + "/mobileController.m2m", new JSONObject(params),
                response -> {
                    // Message key used for answers without a text and for unreadable ones.
                    String text = "WS_Service_Error";
                    try {
                        HyperLog.i(TAG, op + ":response:" + response);
                        if (response.getString("code").equals("0")) {
                            // An exception thrown by ok.handle lands in the catch below, so a
                            // failing handler counts as a bad answer: failed runs and the alert
                            // shows.
                            ok.handle(response);
                            return;
                        }
                        // For any other code, the server's text names the string resource shown:
                        // text "X" shows R.string.X when that resource exists, else the generic
                        // error.
                        text = response.optString("text", text);
                    } catch (Exception e) {
                        HyperLog.e(TAG, op + ":Exception:" + e.getMessage());
                    }
                    if (failed != null) failed.run();
                    if (screen != null) showAlert(screen, screen.getString(getStringIdentifier(context, text)));
                },
                error -> {
                    HyperLog.e(TAG, "VolleyError:" + op + ":" + error.getMessage());
                    if (failed != null) failed.run();
                    // Transport failures, including HTTP error statuses, get a separate connection
                    // message.
                    if (screen != null) showAlert(screen, screen.getString(R.string.Volley_Error));
                });
        // The request runs asynchronously on the shared Volley queue, and Volley delivers these
        // callbacks on the main thread.
        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    /** The op with this device's licence ("serial") and id ("imei"). */
    public static Map<String, Object> params(String op) {
        // The licence and device id are read at call time, so a later login changes the next call.
        return params(op, getStringPrefs(Constants.KEY_LICENSE, null), getStringPrefs(Constants.DEVICE_ID, null));
    }

    private static Map<String, Object> params(String op, String serial, String imei) {
        // A new mutable map each time, so callers can add their own fields, such as pushid.
        Map<String, Object> params = new HashMap<>();
        params.put("op", op);
        params.put("serial", serial);
        params.put("imei", imei);
        return params;
    }

    /**
     * Fetches today's agenda: the "tasks" and "visits" arrays of the answer go to "arrTasks" and
     * "arrVisits" (imported by the home screen), their pending counts to "taskPending" and
     * "visitPending". A list the answer lacks is left as it was.
     */
    public static void getDiary(String serial, String imei) {
        post(params("getDiary", serial, imei), null, response -> {
            JSONArray tasks = response.optJSONArray("tasks");
            JSONArray visits = response.optJSONArray("visits");
            int pending = 0;
            // Pending tasks are those assigned or accepted; a task without a status reads -1 and
            // is not pending. The list and its count are written only together.
            for (int i = 0; tasks != null && i < tasks.length(); i++) {
                int status = tasks.getJSONObject(i).optInt("status", -1);
                if (status == Constants.ASSIGNED_TASK || status == Constants.ACCEPTED_TASK) pending++;
            }
            if (tasks != null) {
                setStringPrefs(Constants.ARRAY_TASKS, tasks.toString());
                setIntegerPrefs(Constants.TASK_PENDING, pending);
            }
            if (visits != null) {
                setStringPrefs(Constants.ARRAY_VISITS, visits.toString());
                // Every visit counts as pending, whatever its state.
                setIntegerPrefs(Constants.VISIT_PENDING, visits.length());
            }
        }, null);
    }

    /**
     * Fetches the plan (the device's configuration) and stores each "config" entry under its own
     * key: booleans and integers as such, anything else (texts, the week calendar, holiday lists,
     * crmConf) as text; a null entry removes its key. A changed week calendar sets
     * "isChangeCalendar" so the services schedule it again. Errors are shown on 'screen' if given.
     */
    public static void getPlan(String serial, String imei, Activity screen) {
        post(params("getPlan", serial, imei), screen, response -> {
            JSONObject config = response.optJSONObject("config");
            if (config == null) return;
            // Read before the loop so the comparison after apply sees the old calendar against the
            // new one.
            String oldCalendar = getStringPrefs(Constants.WEEK, "");
            SharedPreferences.Editor editor = sp().edit();
            for (Iterator<String> it = config.keys(); it.hasNext(); ) {
                String key = it.next();
                // JSON null arrives as JSONObject.NULL, never as Java null.
                Object value = config.get(key);
                // The JSON type chooses the typed put: true goes to putBoolean, 5 to putInt, and
                // 5.5, a number beyond int range or a nested object go to putString as their JSON
                // text.
                if (value == JSONObject.NULL) editor.remove(key);
                else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
                else if (value instanceof Integer) editor.putInt(key, (Integer) value);
                else editor.putString(key, value.toString());
            }
            // crmConf is removed when the answer lacks it, unlike the other keys, which keep their
            // old values when missing.
            if (!config.has(Constants.CRM_CONF)) editor.remove(Constants.CRM_CONF);
            editor.apply();
            // Compared after apply, which has already updated the in-memory values read here.
            if (!oldCalendar.equals(getStringPrefs(Constants.WEEK, ""))) {
                setBooleanPrefs(Constants.KEY_CALENDAR_CHANGED, true);
            }
        }, null);
    }

    /** Fetches the CRM statistics into "arrStats" (array of {name, Q, G}). */
    public static void getStats(String serial, String imei) {
        post(params("getStats", serial, imei), null, response -> {
            JSONArray stats = response.optJSONArray("stats");
            // A missing array stores an empty text and clears the earlier statistics.
            setStringPrefs(Constants.ARRAY_STATS, stats == null ? "" : stats.toString());
        }, null);
    }

    /**
     * After login: fetches the company data ("company_name", and the Base64 logo as
     * "company_image") and opens the main screen. Errors are shown on the login screen.
     */
    public static void getCompanyImage(String serial, String imei, Activity screen) {
        post(params("getAssetInfoMC", serial, imei), screen, response -> {
            JSONObject company = response.optJSONObject("company");
            if (company != null) {
                // isNull is true for both missing and JSON-null fields, so either keeps the value
                // stored before.
                if (!company.isNull("name")) setStringPrefs(Constants.COMPANY_NAME, company.getString("name"));
                if (!company.isNull("logo")) setStringPrefs(Constants.COMPANY_LOGO, company.getString("logo"));
            }
            // Navigation happens only on a "0" answer; on failure the login screen stays with an
            // alert.
            screen.startActivity(new Intent(screen, NavigationActivity.class));
            screen.finish();
        }, null);
    }

    /**
     * Sends the push id. Once accepted it becomes "registration_id" and nothing is pending; until
     * then it waits in "push_id_pending" with "push_pending" set.
     */
    public static void updatePushId(String pushId) {
        // An empty id is not sent and leaves the pending state untouched.
        if (pushId == null || pushId.isEmpty()) return;
        Map<String, Object> params = params("updatePushid");
        params.put("pushid", pushId);
        post(params, null, response -> {
            setStringPrefs(Constants.PROPERTY_REG_ID, pushId);
            setStringPrefs(Constants.PUSH_ID_PENDING, "");
            setBooleanPrefs(Constants.PUSH_PENDING, false);
        }, () -> {
            // Runs on a refused answer and on a transport error alike, keeping the id for another
            // attempt.
            setStringPrefs(Constants.PUSH_ID_PENDING, pushId);
            setBooleanPrefs(Constants.PUSH_PENDING, true);
        });
    }

    private static Map<String, Object> workdayParams(String op) {
        Map<String, Object> params = params(op);
        // Uses the stored baseline, not a new position; with none stored, 0/0 is sent.
        Location location = getLastValidPosition();
        params.put("latitude", location == null ? 0 : location.getLatitude());
        params.put("longitude", location == null ? 0 : location.getLongitude());
        // Clamped and scaled like any setting when the key is in the CfgValues table.
        params.put("km", getIntegerCfg(Constants.CFG_KM));
        return params;
    }

    /** The scheduled pause: tells the server (reason "other") and pauses the workday as the screen does. */
    public static void workdayPauseAuto() {
        Map<String, Object> params = workdayParams("workdayPause");
        params.put("reason", Constants.OTHER);
        post(params, null, response -> {
            // Local state changes only after the server accepts, so a failed call leaves the
            // workday running.
            long now = System.currentTimeMillis();
            setBooleanPrefs(Constants.KEY_PAUSE, true);
            setBooleanPrefs(Constants.KEY_MANUAL_REPORT, false);
            setLongPrefs(Constants.KEY_PAUSE_TIME, now);
            setBooleanPrefs(Constants.KEY_PLAY_RUNNING, false);
            // The display text uses the device locale, while the stored times are in milliseconds.
            setStringPrefs(Constants.KEY_PAUSE_TIME_TEXT, new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(now)));
        }, null);
    }

    /** The end of the scheduled pause: tells the server and resumes, adding the pause to paused_time_sum. */
    public static void workdayResumeAuto() {
        post(workdayParams("workdayResume"), null, response -> {
            long now = System.currentTimeMillis();
            // Adds the length of this pause: paused at 10:00 and resumed at 10:15 adds 900000 ms.
            // A missing pause time defaults to now and adds 0.
            setLongPrefs(Constants.KEY_PAUSED_SUM, getLongPrefs(Constants.KEY_PAUSED_SUM, 0)
                    + (now - getLongPrefs(Constants.KEY_PAUSE_TIME, now)));
            setLongPrefs(Constants.KEY_PAUSE_TIME, 0);
            setBooleanPrefs(Constants.KEY_PAUSE, false);
            setBooleanPrefs(Constants.KEY_MANUAL_REPORT, true);
            setBooleanPrefs(Constants.KEY_PLAY_RUNNING, true);
        }, null);
    }

    /**
     * Downloads the file whose id is in "fileServerId" with the system download manager into
     * Downloads, from the file service beside the upload one (the URL_UPLOAD setting,
     * downloadJobFile?fileId=...).
     */
    public static void downloadFile(Activity activity) {
        String id = getStringPrefs("fileServerId", "");
        if (activity == null || id == null || id.isEmpty()) return;
        // The URL_UPLOAD preference wins; without it the base is the upload URL constant without
        // its /uploadJobFile suffix. /downloadJobFile?fileId=<id> is then added.
        Uri uri = Uri.parse(getStringPrefs("URL_UPLOAD", Constants.UPLOAD_URL.replace("/uploadJobFile", "")) + "/downloadJobFile").buildUpon()
                .appendQueryParameter("fileId", id).build();
        // The licence and device id travel as request headers rather than query parameters.
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .addRequestHeader("license", getStringPrefs(Constants.KEY_LICENSE, ""))
                .addRequestHeader("imei", getStringPrefs(Constants.DEVICE_ID, ""))
                .setDescription(activity.getString(R.string.downloading_file))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, id);
        // The file is saved under the bare id as its name, with no extension added.
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) return;
        dm.enqueue(request);
        Toast.makeText(activity, R.string.downloading_file, Toast.LENGTH_LONG).show();
    }

    //endregion

    //region Files

    /** A new empty JPEG file for a camera photo in the app's pictures folder. */
    public static File createImageFile(Context context) throws IOException {
        String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
        // createTempFile adds random digits after the prefix and creates the file, so two photos
        // in the same second still get distinct names.
        return File.createTempFile(name, ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    /** The cached copy of a message image ("<id>.png" in the app's pictures folder). */
    public static File getFile(Context context, String id) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), id + ".png");
    }

    public static boolean existFile(Context context, String id) {
        return getFile(context, id).exists();
    }

    /** The file to write a downloaded message image into, its folder created. */
    public static File createImageFileById(Context context, String id) {
        File file = getFile(context, id);
        File dir = file.getParentFile();
        // A failed mkdirs is only logged, and the file is returned all the same.
        if (dir != null && !dir.exists() && !dir.mkdirs()) HyperLog.e(TAG, "createImageFileById:mkdirs");
        return file;
    }

    /** The cached copy of a voice note, where the messages screen writes it ("<id>.mp4"). */
    public static File getAudio(Context context, String id) {
        // The folder name comes from a string resource, so it must match the folder where the
        // messages screen records.
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), context.getString(R.string.recordings_dir_name));
        return new File(dir, id + ".mp4");
    }

    public static boolean existAudio(Context context, String id) {
        return getAudio(context, id).exists();
    }

    /** The photo turned upright as its EXIF orientation says. */
    public static Bitmap setOrientation(Bitmap bitmap, String path) {
        int degrees;
        try {
            // Flipped and transposed orientations fall to the default case and come back
            // unrotated.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                default: return bitmap;
            }
        } catch (IOException e) {
            HyperLog.e(TAG, "setOrientation:" + e.getMessage());
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A new bitmap is made and the input is left as it was; filter true smooths the rotated
        // pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    //endregion

    //region Calendar decorators

    /** Today in the given colour and bold. */
    public static class TodayDecorator implements DayViewDecorator {
        private final int color;

        public TodayDecorator(int color) {
            this.color = color;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // today() is read at every check, so a calendar left open past midnight moves the mark
            // to the new day.
            return CalendarDay.today().equals(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(color));
            view.addSpan(new StyleSpan(Typeface.BOLD));
        }
    }

    /** The worker's holidays: the given background drawable and text colour. */
    public static class HolyDecorator implements DayViewDecorator {
        private final int color;
        private final Set<CalendarDay> days;
        private final Drawable background;

        public HolyDecorator(int color, Collection<CalendarDay> days, Drawable background) {
            this.color = color;
            // Copied into a HashSet, so each check is a constant-time lookup and later changes to
            // the caller's collection have no effect.
            this.days = new HashSet<>(days);
            this.background = background;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return days.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(background);
            view.addSpan(new ForegroundColorSpan(color));
        }
    }

    /** Saturdays and Sundays on a background of the given colour. */
    public static class HighlightWeekendsDecorator implements DayViewDecorator {
        private final int color;

        public HighlightWeekendsDecorator(int color) {
            this.color = color;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            int dow = day.getCalendar().get(Calendar.DAY_OF_WEEK);
            return dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
        }

        @Override
        public void decorate(DayViewFacade view) {
            // A new ColorDrawable for each day, so no drawable is shared between day views.
            view.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /** Festivos in the given text colour. */
    public static class FestivoDecorator implements DayViewDecorator {
        private final int color;
        private final Set<CalendarDay> days;

        public FestivoDecorator(int color, Collection<CalendarDay> days) {
            this.color = color;
            // Copied into a set for the same reasons as in HolyDecorator.
            this.days = new HashSet<>(days);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return days.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(color));
        }
    }

    //endregion
}
