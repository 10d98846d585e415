/*
 * Base class for the Robolectric screen tests. Before each test it starts a fresh ServerStandIn
 * and seeds one licence record. It then points the static Constants and the default
 * SharedPreferences at that server, and stops the server after the test. Subclasses open screens
 * with open, which runs the activity lifecycle and drains the main looper, and wait for server
 * answers with await. They read what the screen shows through alert, dialog and confirm. await
 * polls the looper and wakes Ion's network thread, so answers produced off the main thread reach
 * the UI.
 */
package es.meldatra.geogestion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.ion.Ion;

import es.meldatra.geogestion.server.ServerStandIn;
import es.meldatra.geogestion.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in its host, Robolectric, against the back-end stand-in on this machine: every server
 * setting points at the stand-in, which knows one licence, LICENSE, as if it had been granted earlier.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Seeded as the only serial the server knows, and written into preferences by storeLicence.
     */
    protected static final String LICENSE = "LIC-TEST";
    /**
     * Saved both as the device id and as assetId; subclasses also use it as the imei of the
     * records they seed.
     */
    protected static final String DEVICE = "device-1";

    protected ServerStandIn server;
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = ServerStandIn.start();
        // Seeds a "licenses" collection holding a single record whose serial is LICENSE.
        server.seed(new JSONObject().put("licenses", new JSONArray().put(new JSONObject().put("serial", LICENSE))));
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // These are static fields, so each test overwrites them with its own preferences and
        // application before any screen opens.
        Constants.sp = prefs;
        Constants.appContext = app;
        // commit writes synchronously, so every URL is in place before the first screen is built.
        // URL_FICHAJE and URL_CHECKVOX are derived from mainUrl with a path suffix.
        prefs.edit().putString("URL_WS", server.mainUrl()).putString("URL_GP_WS", server.ordersUrl())
                .putString("URL_UPLOAD", server.uploadUrl()).putString("URL_FORMS", server.mainUrl())
                .putString("URL_FICHAJE", server.mainUrl() + "/fichaje").putString("URL_CHECKVOX", server.mainUrl() + "/")
                .putString(Constants.DEVICE_ID, DEVICE).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores a licence the way APLLoginSMSActivity does after the server granted it. */
    protected void storeLicence() {
        // Committed synchronously so that a screen opened right after this call already sees the
        // licence. Both url keys are stored empty.
        prefs.edit().putString("license", LICENSE).putBoolean("isLogged", true).putString("url_i", "")
                .putString("url", "").putString("assetId", DEVICE).commit();
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start, resume and visible; idle then runs what
        // those callbacks posted to the main looper.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    protected void idle() {
        // Runs every task due now on the paused main looper; delayed tasks stay queued until the
        // clock is advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the newest alert on screen (progress dialogs aside), or null. */
    protected String alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The walk goes newest first and skips ProgressDialog, which is itself an AlertDialog. It
        // also skips dismissed dialogs and the Play services notice. AppCompat dialogs are not
        // android.app.AlertDialog, so they are never returned here.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                    && !isPlayServicesNotice(shadowOf((AlertDialog) dialog).getMessage())) {
                return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        return null;
    }

    /** Waits for an alert and returns its message. */
    protected String awaitAlert() {
        // Fails through await's assertion if no alert appears within its time limit.
        await(() -> alert() != null);
        return alert();
    }

    /**
     * Lets the main looper deliver the stand-in's answers until the condition holds (10 s at most).
     * Ion's network thread can miss the wake-up for a new request and sleep until its 30 s timeout,
     * so each round posts it an empty task, which wakes it.
     */
    protected void await(BooleanSupplier condition) {
        // At most 400 rounds of a 25 ms sleep, which is about 10 s plus the time spent idling. The
        // condition is tested before each round, so a condition that already holds costs no sleep.
        for (int i = 0; i < 400 && !holds(condition); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            AsyncServer ion = Ion.getDefault(app).getServer();
            // An empty task posted to Ion's AsyncServer wakes its loop; the post is skipped when
            // that server is not running.
            if (ion.isRunning()) ion.post(() -> { });
            idle();
        }
        // Fails the test instead of returning, so callers never continue on an unmet condition.
        assertTrue("condition not reached", holds(condition));
    }

    /** A condition on what a screen has not built yet (a list before its adapter) does not hold yet. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            // A NullPointerException or IndexOutOfBoundsException counts as not yet; any other
            // exception propagates and fails the test.
            return condition.getAsBoolean();
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            return false;
        }
    }

    /** Takes the device off the network. */
    protected static void offline() {
        // After this, getActiveNetworkInfo returns null for the whole application until a test
        // sets it again.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The message of the newest dialog on screen, platform or AppCompat (progress dialogs aside), or null. */
    protected static String dialog() {
        Dialog d = newestDialog();
        // newestDialog already guarantees the message view exists, so the cast and getText are
        // reached only for a real dialog.
        return d == null ? null : String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    /** Presses the positive button of that dialog. */
    protected static void confirm() {
        // button1 is the positive button id in both platform and AppCompat alert layouts. This
        // call throws NullPointerException if no matching dialog is shown. The idle then runs the
        // click's consequences.
        newestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog newestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            // Unlike alert, this accepts any dialog type with a message view, which is how
            // AppCompat dialogs are found.
            TextView message = d.findViewById(android.R.id.message);
            if (d.isShowing() && !(d instanceof ProgressDialog) && message != null && !isPlayServicesNotice(message.getText())) return d;
        }
        return null;
    }

    /**
     * Google's own notice that the host has no Play services, which a screen that checks for them
     * shows at any time: it is not the app's answer to what a test does.
     */
    private static boolean isPlayServicesNotice(CharSequence message) {
        // A null message is never treated as the notice.
        return message != null && message.toString().contains("Google Play services");
    }

    /** A fresh GPS position. */
    protected static Location fix(double lat, double lon, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(accuracy);
        // Stamped with the system clock's current time so the fix reads as new.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }
}
