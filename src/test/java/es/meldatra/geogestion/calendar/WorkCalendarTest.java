/*
 * Drives the workday calendar screens end to end under Robolectric. Each test seeds the server
 * with clock events, incidences, requests or assets, opens a screen, and asserts both what the
 * screen shows and what the server received or now holds. Days travel as YYYYMMDD integers and
 * instants as epoch seconds, and clock, ts and day convert between them and Calendar. Screens
 * started for a result are opened by hand through reply, which hands their result back to the
 * opener. The await and idle calls between steps let loading and the main looper settle before
 * each assertion.
 */
package es.meldatra.geogestion.calendar;

import static es.meldatra.geogestion.tasks.Screens.row;
import static es.meldatra.geogestion.tasks.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.yo.MarcajeActivity;
import es.talbetro.mycompany.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.Consumer;

/**
 * The work calendar: the week, month and year views of the workday screen, and the day view
 * (WorkCalendarActivity, as the profile opens it) with applying for a request, compensating hours,
 * resolving an incidence, and the yearly summary, against the stand-in's getInfo and applyRequest.
 */
public class WorkCalendarTest extends AppTest {
    /**
     * A fixed past day in YYYYMMDD form; clock and ts split it into year 2024, month 0 (Calendar
     * months start at 0) and day 15.
     */
    private static final int PAST_DAY = 20240115;

    /**
     * Runs before every test, so every screen opens with a licence stored;
     * calendarShowsNoNetworkAndTheServersRefusal overwrites it later to get a refusal.
     */
    @Before
    public void licence() {
        storeLicence();
    }

    @Test
    public void weekMonthAndYearViewsShowTheHoursWorked() throws Exception {
        Calendar today = Calendar.getInstance();
        // other is January unless today is in January, then February, so the second clocked day
        // always falls in another month of the same year and only the month picker and the year
        // view reach it.
        int other = today.get(Calendar.MONTH) == 0 ? 1 : 0;
        // 00:10 to 01:40 gives 01:30 worked today, which the week and month views both show.
        clock(day(today), "00:10 workdayStart", "01:40 workdayStop");
        // 09:00 to 10:00 on the 15th of the other month adds 01:00 outside the current week and
        // month.
        clock(today.get(Calendar.YEAR) * 10000 + (other + 1) * 100 + 15, "09:00 workdayStart", "10:00 workdayStop");
        // Set before opening so the workday screen is built with its calendar fragments.
        prefs.edit().putBoolean("calendar", true).commit();
        MarcajeActivity m = open(MarcajeActivity.class);
        // The two fragments load separately, so the wait holds until each shows today's 01:30.
        await(() -> "01:30".equals(worked(view(m, WeekCalendar.class))) && "01:30".equals(worked(view(m, MonthCalendar.class))));
        assertEquals(DateFormat.format("MMMM", today).toString(), text(view(m, MonthCalendar.class), R.id.month));

        // The month picker's first wheel takes a zero-based month index; confirming it reloads the
        // month view for the other month, which shows only its 01:00.
        view(m, MonthCalendar.class).findViewById(R.id.select_month).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        pickers(picker)[0].setValue(other);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "01:00".equals(worked(view(m, MonthCalendar.class))));
        Calendar chosen = new GregorianCalendar(today.get(Calendar.YEAR), other, 1);
        assertEquals(DateFormat.format("MMMM", chosen).toString(), text(view(m, MonthCalendar.class), R.id.month));

        ((TabLayout) m.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Selecting tab 2 creates the year fragment only then, so view may return null until the
        // looper has run; worked passes that null through.
        idle();
        // Year total: 01:30 + 01:00 = 02:30.
        await(() -> view(m, YearCalendar.class) != null && "02:30".equals(worked(view(m, YearCalendar.class))));
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), text(view(m, YearCalendar.class), R.id.month));
    }

    @Test
    public void dayViewShowsItsClockRecordsAndResolvingAnIncidenceSendsTheAdjustedTime() throws Exception {
        // 09:00 to 13:00 is 4 h and 14:00 to 17:30 is 3 h 30, so the day shows 07:30 worked with
        // one pause between.
        clock(PAST_DAY, "09:00 workdayStart", "13:00 workdayPause", "14:00 workdayResume", "17:30 workdayStop");
        // Record 1 is the 13:00 pause; giving it Constants.LUNCH makes the pause row show the
        // lunch label.
        server.records("workday").get(1).put("reason", Constants.LUNCH);
        // An incidence of this device at 09:30 of the same day, whose detail text the incidence
        // list shows.
        server.seed(new JSONObject().put("incidences", new JSONArray().put(new JSONObject().put("id", "inc-1").put("imei", DEVICE)
                .put("ts", ts(PAST_DAY, 9, 30)).put("type", "startDayIncidence").put("detail", "Entrada sin fichar"))));
        // The day reaches the screen as the int extra date in YYYYMMDD form.
        WorkCalendarActivity w = open(WorkCalendarActivity.class, new Intent(app, WorkCalendarActivity.class).putExtra("date", PAST_DAY));
        await(() -> "07:30".equals(text(root(w), R.id.time_work)));
        // realBegin is the first event's time in the device's time format; ts gives seconds, so it
        // is multiplied by 1000.
        assertEquals(DateUtils.formatDateTime(app, ts(PAST_DAY, 9, 0) * 1000, DateUtils.FORMAT_SHOW_TIME), text(root(w), R.id.realBegin));
        assertEquals(1, ((RecyclerView) w.findViewById(R.id.listPause)).getAdapter().getItemCount());
        assertEquals(app.getString(R.string.lbl_lunch), text(row(w.findViewById(R.id.listPause), 0), R.id.reason));
        RecyclerView incidences = w.findViewById(R.id.listIncidence);
        assertEquals("Entrada sin fichar", text(row(incidences, 0), R.id.name));

        // Tapping the incidence starts ResolveIncidenceActivity for a result, which proposes the
        // day's 07:30 as the adjusted time.
        row(incidences, 0).performClick();
        reply(w, ResolveIncidenceActivity.class, r -> {
            assertEquals("07:30", text(root(r), R.id.hoursAdjusted));
            ((EditText) r.findViewById(R.id.text_comments)).setText("Olvidé fichar");
            shadowOf(r).clickMenuItem(R.id.apply_request);
            await(r::isFinishing);
        });
        JSONObject incidence = server.records("incidences").get(0);
        // 27000 seconds is the 07:30 shown: 7.5 × 3600.
        assertEquals(27000, incidence.getInt("adjustedTime"));
        assertEquals("Olvidé fichar", incidence.getString("comment"));
        // After the result the day screen calls getInfo a second time, and the resolved incidence
        // is gone from the reloaded list.
        await(() -> server.received("getInfo").size() == 2 && incidences.getAdapter().getItemCount() == 0);
    }

    @Test
    public void applyingForHolidaysStoresAPendingRequestShownOnThatDay() throws Exception {
        Calendar later = Calendar.getInstance();
        // Seven days ahead keeps the date in the future, which the holiday check in
        // ApplyRequestActivity requires.
        later.add(Calendar.DAY_OF_MONTH, 7);
        // The stored worker name travels with the request as name.
        prefs.edit().putString("worker_name", "Marta").commit();
        WorkCalendarActivity w = open(WorkCalendarActivity.class, new Intent(app, WorkCalendarActivity.class).putExtra("date", day(later)));
        shadowOf(w).clickMenuItem(R.id.add_request);
        reply(w, ApplyRequestActivity.class, a -> {
            // The first entry of the type list goes out as type 1, and a new request is stored
            // with state 1.
            shadowOf((ListView) a.findViewById(R.id.list)).performItemClick(0);
            ((EditText) a.findViewById(R.id.text_comments)).setText("Viaje");
            shadowOf(a).clickMenuItem(R.id.apply_request);
            await(a::isFinishing);
        });
        JSONObject request = server.records("requests").get(0);
        assertEquals(1, request.getInt("type"));
        assertEquals(day(later), request.getInt("day"));
        assertEquals(1, request.getInt("state"));
        assertEquals("Viaje", request.getString("detail"));
        assertEquals("Marta", request.getString("name"));
        // Handing the result back makes the day screen reload and list the new request.
        await(() -> ((RecyclerView) w.findViewById(R.id.listRequest)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void applyRequestRefusesNoTypeAPastHolidayAndAnEmptyAdjustment() {
        // 15 January 2024 is past and tWorked is 0 seconds, so each check below can fail in turn.
        ApplyRequestActivity a = open(ApplyRequestActivity.class, new Intent(app, ApplyRequestActivity.class)
                .putExtra("selectDate", CalendarDay.from(2024, 0, 15)).putExtra("tWorked", 0));
        // With no type chosen, the first check asks for one.
        shadowOf(a).clickMenuItem(R.id.apply_request);
        assertEquals(a.getString(R.string.select_request), alert());
        ListView list = a.findViewById(R.id.list);
        // The first type on a past date fails the check that a holiday must be later.
        shadowOf(list).performItemClick(0);
        shadowOf(a).clickMenuItem(R.id.apply_request);
        assertEquals(a.getString(R.string.check_holiday_is_after), alert());
        // The second type shows the adjusted time from tWorked, 0 seconds as 00:00, and refuses it
        // as not more than zero.
        shadowOf(list).performItemClick(1);
        assertEquals("00:00", text(root(a), R.id.hoursAdjusted));
        shadowOf(a).clickMenuItem(R.id.apply_request);
        assertEquals(a.getString(R.string.adjusted_time_more_than_0), alert());
        // None of the refused attempts reaches the server.
        assertTrue(server.received("applyRequest").isEmpty());
        // ResolveIncidenceActivity with no hours entered applies the same more-than-zero rule
        // before any updateRequest.
        ResolveIncidenceActivity r = open(ResolveIncidenceActivity.class, new Intent(app, ResolveIncidenceActivity.class)
                .putExtra("selectDate", CalendarDay.from(2024, 0, 15)).putExtra("idIncidence", "inc-1"));
        shadowOf(r).clickMenuItem(R.id.apply_request);
        assertEquals(r.getString(R.string.adjusted_time_more_than_0), alert());
        assertTrue(server.received("updateRequest").isEmpty());
    }

    @Test
    public void partOfAFutureDayNeedsItsStartBeforeItsEndAndCompensatedHoursGoAsType7() throws Exception {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 3);
        ApplyRequestActivity a = open(ApplyRequestActivity.class, new Intent(app, ApplyRequestActivity.class)
                .putExtra("selectDate", CalendarDay.from(later)).putExtra("tWorked", 0));
        // Entry 5 of the type list is what goes out as type 7 below.
        shadowOf((ListView) a.findViewById(R.id.list)).performItemClick(5);
        // Clicking fullday lets a start and end within the day be picked.
        a.findViewById(R.id.fullday).performClick();
        pick(a, R.id.startLayout, 10, 0);
        // An end before the start, 10:00 to 09:00, is refused with check_hours and nothing is
        // sent.
        pick(a, R.id.endLayout, 9, 0);
        shadowOf(a).clickMenuItem(R.id.apply_request);
        assertEquals(a.getString(R.string.check_hours), alert());
        // With the end moved to 12:00 the request goes out, its noReport span stored as HH:mm
        // strings.
        pick(a, R.id.endLayout, 12, 0);
        shadowOf(a).clickMenuItem(R.id.apply_request);
        await(a::isFinishing);
        JSONObject request = server.records("requests").get(0);
        assertEquals(7, request.getInt("type"));
        assertEquals("10:00", request.getJSONObject("noReport").getString("from"));
        assertEquals("12:00", request.getJSONObject("noReport").getString("to"));
    }

    @Test
    public void compensatingHoursAsksForAFutureDayAndSendsIt() throws Exception {
        // Opened with no date extra.
        WorkCalendarActivity w = open(WorkCalendarActivity.class);
        shadowOf(w).clickMenuItem(R.id.add_compensation);
        // The compensate item starts CompensateHoursActivity as a plain activity, not for a
        // result, so it is opened from the next started intent.
        CompensateHoursActivity c = open(CompensateHoursActivity.class, shadowOf(w).getNextStartedActivity());
        // Pressing compensate before any day is chosen is refused with check_compensate_is_before.
        shadowOf(c).clickMenuItem(R.id.compensate);
        assertEquals(c.getString(R.string.check_compensate_is_before), alert());
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 3);
        // onDateClicked is not public, so reflection makes it accessible and calls it on the
        // calendar view as a tap on the day three days ahead would.
        Method tap = MaterialCalendarView.class.getDeclaredMethod("onDateClicked", CalendarDay.class, boolean.class);
        tap.setAccessible(true);
        tap.invoke(c.findViewById(R.id.calendarView), CalendarDay.from(later), true);
        shadowOf(c).clickMenuItem(R.id.compensate);
        // Success is shown in an appcompat dialog, and the activity is finishing only after it is
        // confirmed.
        await(() -> shownDialog() != null);
        confirm(c.getString(R.string.compensate_success));
        assertTrue(c.isFinishing());
        JSONObject request = server.records("requests").get(0);
        // Compensation goes out as a full-day type 6 request for the tapped day.
        assertEquals(6, request.getInt("type"));
        assertEquals(day(later), request.getInt("day"));
        assertTrue(request.getJSONObject("noReport").getBoolean("fullDay"));
    }

    @Test
    public void summaryShowsTheYearsHoursHolidaysLeftAndRequests() throws Exception {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // One 8-hour day on 1 June of this year.
        clock(year * 10000 + 601, "08:00 workdayStart", "16:00 workdayStop");
        // The device gets 22 holidays, plus three requests: two of type 1 with states 2 and 1, and
        // one of type 4.
        server.seed(new JSONObject().put("assets", new JSONArray().put(new JSONObject().put("imei", DEVICE).put("holidays", 22)))
                .put("requests", new JSONArray().put(request("r1", year * 10000 + 310, 1, 2)).put(request("r2", year * 10000 + 812, 1, 1))
                        .put(request("r3", year * 10000 + 505, 4, 3))));
        SummaryActivity s = open(SummaryActivity.class);
        await(() -> "08:00".equals(text(root(s), R.id.hours_worked)));
        // 20 days are left of the seeded 22.
        assertEquals(s.getString(R.string.left_days) + " 20", text(root(s), R.id.holidays));
        // All three requests are listed as events; of the two type 1 ones, one lands in the
        // accepted list and one in the pending list.
        assertEquals(3, ((RecyclerView) s.findViewById(R.id.listEvents)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) s.findViewById(R.id.holiday_accepted)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) s.findViewById(R.id.holiday_pending)).getAdapter().getItemCount());

        ((Spinner) s.findViewById(R.id.year)).setSelection(0);
        // Spinner position 0 is the previous year, fetched as the second getInfo; it has no clock
        // events, so it shows 00:00, and the event list is left with no adapter.
        await(() -> "00:00".equals(text(root(s), R.id.hours_worked)));
        assertEquals(year - 1, server.received("getInfo").get(1).getInt("year"));
        assertNull(((RecyclerView) s.findViewById(R.id.listEvents)).getAdapter());
    }

    @Test
    public void calendarShowsNoNetworkAndTheServersRefusal() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The active network is kept so it can be restored; clearing it makes the calendar show
        // no_internet without calling getInfo.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        WorkCalendarActivity w = open(WorkCalendarActivity.class);
        assertEquals(w.getString(R.string.no_internet), alert());
        assertTrue(server.received("getInfo").isEmpty());
        shadowOf(cm).setActiveNetworkInfo(network);
        // A licence the server doesn't know makes the summary's request fail with
        // WS_Service_Error.
        prefs.edit().putString("license", "LIC-UNKNOWN").commit();
        SummaryActivity s = open(SummaryActivity.class);
        await(() -> s.getString(R.string.WS_Service_Error).equals(alert()));
    }

    // ----- helpers -----

    /** Seeds this device's clock events of one day, each "HH:mm op". */
    private void clock(int day, String... events) throws Exception {
        JSONArray a = new JSONArray();
        for (String e : events) {
            // Splitting on a space or a colon turns "09:00 workdayStart" into 09, 00 and
            // workdayStart.
            String[] p = e.split("[ :]");
            // 20240115 gives year 2024, month 1 - 1 = 0 and day 15; the time is local, and
            // dividing by 1000 yields the epoch seconds stored as ts.
            Calendar c = new GregorianCalendar(day / 10000, day / 100 % 100 - 1, day % 100, Integer.parseInt(p[0]), Integer.parseInt(p[1]));
            a.put(new JSONObject().put("op", p[2]).put("imei", DEVICE).put("ts", c.getTimeInMillis() / 1000));
        }
        // All of the day's events are seeded at once as workday records.
        server.seed(new JSONObject().put("workday", a));
    }

    private static long ts(int day, int hour, int minute) {
        // Same YYYYMMDD split as clock, returning the epoch seconds of one local time.
        return new GregorianCalendar(day / 10000, day / 100 % 100 - 1, day % 100, hour, minute).getTimeInMillis() / 1000;
    }

    private JSONObject request(String id, int day, int type, int state) throws Exception {
        // A request of this device with a YYYYMMDD day, a type and a state, as the summary reads
        // them.
        return new JSONObject().put("id", id).put("imei", DEVICE).put("day", day).put("type", type).put("state", state);
    }

    /** Opens the screen that the activity started for a result, acts on it and hands its result back. */
    private <T extends Activity> void reply(Activity opener, Class<T> screen, Consumer<T> act) {
        // Takes the intent the opener last started for a result and checks that it targets the
        // expected screen.
        ShadowActivity.IntentForResult sent = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(screen.getName(), sent.intent.getComponent().getClassName());
        T s = open(screen, sent.intent);
        // act must leave the screen finished with its result set, because receiveResult below
        // reads that result code and intent.
        act.accept(s);
        shadowOf(opener).receiveResult(sent.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        // Idling runs the opener's result handling before the caller asserts.
        idle();
    }

    /** Sets a time through the picker that the layout's click opens. */
    private void pick(Activity a, int layout, int hour, int minute) {
        // The click shows the TimePickerDialog, and idling lets it show before getLatestDialog
        // picks it.
        a.findViewById(layout).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets hour and minute directly, and the positive button hands them to the
        // screen's listener.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Checks the newest (appcompat) dialog's message and presses OK. */
    private void confirm(String message) {
        // Reads the message of the dialog that shownDialog finds, then presses its positive
        // button.
        assertEquals(message, ((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString());
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static androidx.appcompat.app.AlertDialog shownDialog() {
        // Walks every dialog shown so far and keeps the last appcompat one still showing, so the
        // newest wins; the result is null when none is open.
        androidx.appcompat.app.AlertDialog d = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof androidx.appcompat.app.AlertDialog && shown.isShowing()) d = (androidx.appcompat.app.AlertDialog) shown;
        return d;
    }

    private static View root(Activity a) {
        // The decor view spans the whole window, so lookups also reach views outside the content
        // frame.
        return a.getWindow().getDecorView();
    }

    private static int day(Calendar c) {
        // Adds 1 to the zero-based month: 15 January 2024 gives 2024 × 10000 + 1 × 100 + 15 =
        // 20240115.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private static View view(MarcajeActivity m, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of that type, or null while none is attached.
        for (Fragment f : m.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        return null;
    }

    private static String worked(View v) {
        // Null-tolerant, so await conditions can call it before the fragment exists.
        return v == null ? null : text(v, R.id.hours_worked);
    }

    private static NumberPicker[] pickers(AlertDialog d) {
        // Finds the first NumberPicker in the dialog and takes the first two children of its
        // parent as the wheels; index 0 is the one the month test sets.
        ViewGroup wheels = (ViewGroup) ((NumberPicker) find(d.getWindow().getDecorView(), NumberPicker.class)).getParent();
        return new NumberPicker[]{(NumberPicker) wheels.getChildAt(0), (NumberPicker) wheels.getChildAt(1)};
    }

    private static View find(View v, Class<?> type) {
        // Depth-first search in child order, returning the first view of the type or null.
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
