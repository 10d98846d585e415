/*
 * Follows a flexible user's workday through the clocking screen with a simulated GPS position.
 * Start is confirmed, sometimes with an option screen, and then pause with a reason, resume and
 * stop follow. The tests also cover absences, the refusals before a start, and the pause and
 * countdown screens on their own. Each action is checked through the button states, the
 * preferences, the requests the server received, and the device state and event log the server
 * keeps. reply runs any screen opened for a result and feeds its result back.
 */
package es.meldatra.geogestion.yo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.CountDown;
import es.talbetro.mycompany.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The workday on MarcajeActivity as the main screen opens it for a flexible user: start with
 * a workday option (OptionsLocationActivity), pause with a reason (PauseSelectActivity), resume,
 * stop and absence, each posted to the stand-in, which keeps the events and the device's state.
 */
public class WorkdayTest extends AppTest {

    /**
     * Every test starts licensed, with flexible set and both location permissions granted, so the
     * clocking screen can take a position.
     */
    @Before
    public void flexibleUserWithLocation() {
        storeLicence();
        prefs.edit().putBoolean("flexible", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void startPauseWithAReasonResumeAndStop() throws Exception {
        // An accuracy of 10 is accepted for a start, while the refusal test shows that 500 gets
        // bad_accuracy.
        MarcajeActivity m = marcaje(10);
        m.findViewById(R.id.play).performClick();
        answer(m.getString(R.string.working_day_start), DialogInterface.BUTTON_POSITIVE);
        // The customer option is sent as the wdp id of workdayStart and becomes the device's state
        // on the server.
        reply(m, OptionsLocationActivity.class, o -> o.findViewById(R.id.customer).performClick());
        await(() -> !m.findViewById(R.id.play).isEnabled());
        assertTrue(m.findViewById(R.id.pause).isEnabled() && m.findViewById(R.id.stop).isEnabled());
        assertEquals("customer", server.received("workdayStart").get(0).getJSONObject("wdp").getString("id"));
        assertEquals("customer", state());

        m.findViewById(R.id.pause).performClick();
        // The other reason needs its free text; both are posted as the pause's reason and text,
        // and the state turns to pause.
        reply(m, PauseSelectActivity.class, p -> {
            ((RadioGroup) p.findViewById(R.id.pausas)).check(R.id.other);
            ((EditText) p.findViewById(R.id.other_pause)).setText("Recado");
            shadowOf(p).clickMenuItem(R.id.apply_request);
        });
        await(() -> prefs.getBoolean("pause", false));
        JSONObject pause = server.received("workdayPause").get(0);
        assertEquals(Constants.OTHER, pause.getInt("reason"));
        assertEquals("Recado", pause.getString("text"));
        assertEquals("pause", state());

        // Pressing pause again while paused resumes: play_running comes back on and the state
        // returns to the start option.
        m.findViewById(R.id.pause).performClick();
        await(() -> prefs.getBoolean("play_running", false));
        assertEquals("customer", state());

        m.findViewById(R.id.stop).performClick();
        // The stop confirmation resets the buttons and clears the state. The event log must then
        // list the four operations in the order they were made.
        answer(m.getString(R.string.working_day_stop), DialogInterface.BUTTON_POSITIVE);
        await(() -> m.findViewById(R.id.play).isEnabled());
        assertFalse(m.findViewById(R.id.pause).isEnabled() || m.findViewById(R.id.stop).isEnabled());
        assertEquals("", state());
        assertEquals(List.of("workdayStart", "workdayPause", "workdayResume", "workdayStop"), events());
    }

    @Test
    public void absenceChosenAtStartLocksTheDayUntilTomorrow() {
        MarcajeActivity m = marcaje(10);
        m.findViewById(R.id.play).performClick();
        answer(m.getString(R.string.working_day_start), DialogInterface.BUTTON_POSITIVE);
        // Choosing illness at the start records an absence instead of a workday, and it disables
        // all three buttons. The label of the absence shows both on screen and as the state.
        reply(m, OptionsLocationActivity.class, o -> o.findViewById(R.id.absent_illness).performClick());
        await(() -> prefs.getBoolean("absent", false));
        assertFalse(m.findViewById(R.id.play).isEnabled() || m.findViewById(R.id.pause).isEnabled() || m.findViewById(R.id.stop).isEnabled());
        assertEquals("Enfermedad", ((TextView) m.findViewById(R.id.activity)).getText().toString());
        assertEquals("Enfermedad", state());

        // While absent, select_activity asks to cancel the absence. Confirming clears absent and
        // the state, but play stays disabled. A second attempt is turned away with
        // workday_tomorrow.
        shadowOf(m).clickMenuItem(R.id.select_activity);
        answer(m.getString(R.string.absent_alert), DialogInterface.BUTTON_POSITIVE);
        await(() -> !prefs.getBoolean("absent", true));
        assertEquals("", state());
        assertFalse(m.findViewById(R.id.play).isEnabled());
        shadowOf(m).clickMenuItem(R.id.select_activity);
        assertEquals(m.getString(R.string.workday_tomorrow), alert());
    }

    @Test
    public void absenceDuringARunningDayStopsTheDayFirst() {
        // In the operative profile the start is posted right after the confirmation, without the
        // option screen, which is why play_running is awaited directly.
        prefs.edit().putString("appProfile", "operative").commit();
        MarcajeActivity m = marcaje(10);
        m.findViewById(R.id.play).performClick();
        answer(m.getString(R.string.working_day_start), DialogInterface.BUTTON_POSITIVE);
        await(() -> prefs.getBoolean("play_running", false));
        shadowOf(m).clickMenuItem(R.id.select_activity);
        reply(m, OptionsLocationActivity.class, o -> o.findViewById(R.id.absent_personal).performClick());
        await(() -> prefs.getBoolean("absent", false));
        // An absence chosen during a running day first stops the day, so workdayStop comes between
        // the start and setAbsent.
        assertEquals(List.of("workdayStart", "workdayStop", "setAbsent"), events());
        assertEquals("Problema familiar", state());
        assertFalse(prefs.getBoolean("play_running", true));
    }

    @Test
    public void startIsRefusedWithABadFixWithoutNetworkAndSoonAfterAStop() {
        // With accuracy 500 the start is refused with bad_accuracy before any confirmation dialog.
        MarcajeActivity m = marcaje(500);
        m.findViewById(R.id.play).performClick();
        assertEquals(m.getString(R.string.bad_accuracy), alert());
        fix(10);
        // A good position with no active network gives the no-internet alert, which is dismissed
        // with its positive button.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        m.findViewById(R.id.play).performClick();
        answer(m.getString(R.string.no_internet), DialogInterface.BUTTON_POSITIVE);
        // The network is still off here, yet minimum_time is shown. So a stop one minute ago is
        // checked before the network, and one minute is under the required gap. None of the three
        // refusals sends workdayStart.
        prefs.edit().putLong("stopTime", System.currentTimeMillis() - 60_000).commit();
        m.findViewById(R.id.play).performClick();
        assertEquals(m.getString(R.string.minimum_time), alert());
        assertTrue(server.received("workdayStart").isEmpty());
    }

    @Test
    public void serverRefusalOfTheStartIsShownAndTheDayStaysStopped() {
        // With an unknown licence the server refuses workdayStart. The error is shown, play stays
        // enabled and play_running stays false.
        prefs.edit().putString("license", "LIC-UNKNOWN").putString("appProfile", "operative").commit();
        MarcajeActivity m = marcaje(10);
        m.findViewById(R.id.play).performClick();
        answer(m.getString(R.string.working_day_start), DialogInterface.BUTTON_POSITIVE);
        assertEquals(m.getString(R.string.WS_Service_Error), awaitAlert());
        assertTrue(m.findViewById(R.id.play).isEnabled());
        assertFalse(prefs.getBoolean("play_running", false));
    }

    @Test
    public void pauseNeedsAReason() {
        PauseSelectActivity p = open(PauseSelectActivity.class);
        // Applying with no reason selected shows select_pause and keeps the screen open; after
        // lunch is checked, the result carries Constants.LUNCH under pause_selected.
        shadowOf(p).clickMenuItem(R.id.apply_request);
        assertEquals(p.getString(R.string.select_pause), alert());
        assertFalse(p.isFinishing());
        ((RadioGroup) p.findViewById(R.id.pausas)).check(R.id.lunch);
        shadowOf(p).clickMenuItem(R.id.apply_request);
        assertEquals(Constants.LUNCH, shadowOf(p).getResultIntent().getIntExtra("pause_selected", 0));
    }

    @Test
    public void countDownAnswersOkAfterFiveSecondsAndNothingWhenCancelled() {
        ShadowChoreographer.setPaused(true); // the progress animation would run the clock on at once
        CountDown done = open(CountDown.class);
        // At 4.5 s the countdown is still running, and by 5.5 s it has finished. It shows 0 and
        // answers RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertFalse(done.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(done.isFinishing());
        assertEquals("0", ((TextView) done.findViewById(R.id.tv_circular)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        CountDown cancelled = open(CountDown.class);
        // Cancelling finishes with RESULT_CANCELED, and running the clock 6 s on afterwards must
        // not turn it into RESULT_OK.
        cancelled.findViewById(R.id.btn_cancelar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    private MarcajeActivity marcaje(float accuracy) {
        // The screen is opened before the position is delivered, so its location listener is
        // already registered when the position arrives.
        MarcajeActivity m = open(MarcajeActivity.class);
        fix(accuracy);
        return m;
    }

    /** A fresh position from the GPS, as the screen's location provider receives it. */
    private void fix(float accuracy) {
        // The coordinates stay fixed and only the accuracy varies between tests; idle lets the
        // screen handle the update.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(40.4168, -3.7038, accuracy));
        idle();
    }

    /** Opens the screen that the activity started for a result, acts on it and hands its result back. */
    private <T extends Activity> void reply(Activity opener, Class<T> screen, Consumer<T> act) {
        // The next activity started for a result must be the expected screen. It is opened with
        // that very intent, acted on, and must finish. Its result code and intent are then handed
        // back to the opener, and idle runs the opener's handling.
        ShadowActivity.IntentForResult sent = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(screen.getName(), sent.intent.getComponent().getClassName());
        T s = open(screen, sent.intent);
        act.accept(s);
        assertTrue(s.isFinishing());
        shadowOf(opener).receiveResult(sent.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        idle();
    }

    /** Checks the message of the newest (appcompat) dialog and presses one of its buttons. */
    private void answer(String message, int button) {
        AlertDialog d = newestAlert();
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(button).performClick();
        idle();
    }

    /**
     * Scans the shown dialogs from newest to oldest and skips the dismissed and non-AppCompat
     * ones, so an alert answered earlier is never picked again. The result is null when no
     * AppCompat alert is showing.
     */
    private static AlertDialog newestAlert() {
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        return null;
    }

    /** The device's state as the stand-in keeps it for the team views. */
    private String state() {
        // The first asset whose imei is this device gives the state. An asset with no state gives
        // an empty string, and a device with no asset gives null.
        for (JSONObject a : server.records("assets")) if (DEVICE.equals(a.optString("imei"))) return a.optString("state");
        return null;
    }

    private List<String> events() {
        List<String> ops = new ArrayList<>();
        // Collects the op of each stored workday event in stored order, which the tests compare
        // against the expected sequence.
        for (JSONObject e : server.records("workday")) ops.add(e.optString("op"));
        return ops;
    }
}
