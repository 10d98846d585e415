/*
 * Checks the static helpers of Utils directly, with their inputs written to the shared preferences
 * rather than entered through screens. The schedule tests set today's week entry with week and the
 * holiday lists with listing. They then read evaluateCalendar, evaluateFestivo, evaluateHoliday
 * and isStartReport, and resetCalendar undoes the day's absence. The remaining tests pin down pure
 * conversions: settings clamping and scaling, distance, date and time formats, and the lookup of a
 * server code's message. Values tied to the clock are built from Calendar.getInstance, so they
 * hold on whatever day the tests run.
 */
package es.meldatra.geogestion.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import es.meldatra.geogestion.AppTest;
import es.talbetro.mycompany.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;

/** The rules the shared helpers in Utils carry: reporting hours, settings, distance, dates, codes. */
public class UtilsRulesTest extends AppTest {

    @Test
    public void aFixedScheduleReportsInsideTodaysHoursOutsideItsNoReportBlock() throws Exception {
        // With no week stored, there are no hours to report in.
        assertFalse("no schedule", Utils.evaluateCalendar());
        // 00:00 to 23:59 covers any time the test runs, so reporting is on and both the start hour
        // and the time-to-report flag are written to the preferences.
        week(new JSONObject().put("from", "00:00").put("to", "23:59"));
        assertTrue(Utils.evaluateCalendar());
        assertEquals("00:00", prefs.getString(Constants.FROM_CALENDAR, null));
        assertTrue(prefs.getBoolean(Constants.KEY_TIME_TO_REPORT, false));
        // A noReport block spanning the whole day switches reporting off again.
        week(new JSONObject().put("from", "00:00").put("to", "23:59").put("noReport", new JSONObject().put("from", "00:00").put("to", "23:59")));
        assertFalse("inside the no-report block", Utils.evaluateCalendar());
        // A schedule from 00:00 to 00:00 has no hours left, whatever the time.
        week(new JSONObject().put("from", "00:00").put("to", "00:00"));
        assertFalse("hours over", Utils.evaluateCalendar());
    }

    @Test
    public void holidaysFestivosAbsenceAndPausesStopReportingUntilTheDailyReset() throws Exception {
        week(new JSONObject().put("from", "00:00").put("to", "23:59"));
        // Each block is cleared before the next one is set, so every false below comes from one
        // cause alone.
        prefs.edit().putString(Constants.HOLIDAYS, listing(today())).commit();
        assertFalse("holiday", Utils.evaluateCalendar());
        prefs.edit().remove(Constants.HOLIDAYS).putString(Constants.FESTIVOS, listing(today())).commit();
        assertFalse("festivo", Utils.evaluateCalendar());
        prefs.edit().remove(Constants.FESTIVOS).putBoolean(Constants.KEY_PAUSE, true).commit();
        assertFalse("paused", Utils.evaluateCalendar());
        prefs.edit().putBoolean(Constants.KEY_PAUSE, false).putBoolean(Constants.KEY_ABSENT, true).commit();
        assertFalse("absent", Utils.evaluateCalendar());
        // resetCalendar sets isTimeToReport and clears the absence flag.
        Utils.resetCalendar(app);
        assertTrue(Utils.isTimeToReport);
        assertFalse(prefs.getBoolean(Constants.KEY_ABSENT, true));
    }

    @Test
    public void aFlexibleWorkerReportsWhileTheWorkdayRuns() {
        // A flexible worker has no hours to check, so reporting follows KEY_MANUAL_REPORT alone.
        prefs.edit().putBoolean(Constants.KEY_FLEXIBLE, true).putBoolean(Constants.KEY_MANUAL_REPORT, true).commit();
        assertTrue(Utils.evaluateCalendar());
        prefs.edit().putBoolean(Constants.KEY_MANUAL_REPORT, false).commit();
        assertFalse(Utils.evaluateCalendar());
    }

    @Test
    public void festivosAndHolidaysAreListedDays() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Festivos hold a national list and a local list, and tomorrow sits in the local one.
        // Holidays are set to text that is not JSON.
        prefs.edit().putString(Constants.FESTIVOS, new JSONObject().put("national", new JSONArray().put(1))
                .put("local", new JSONArray().put(Utils.getFormatDate(tomorrow))).toString()).putString(Constants.HOLIDAYS, "not json").commit();
        assertTrue(Utils.evaluateFestivo(CalendarDay.from(tomorrow)));
        assertFalse(Utils.evaluateFestivo(CalendarDay.today()));
        // An unreadable holidays list counts as no holiday rather than throwing.
        assertFalse("unreadable list", Utils.evaluateHoliday(CalendarDay.from(tomorrow)));
    }

    @Test
    public void theStartAlarmMayStartLocationOnItsWeekdayOfAWorkingDayOnly() throws Exception {
        long now = System.currentTimeMillis();
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        assertTrue(Utils.isStartReport(now, weekday));
        // weekday % 7 + 1 is the next weekday and wraps Saturday (7) to Sunday (1).
        assertFalse("another weekday", Utils.isStartReport(now, weekday % 7 + 1));
        prefs.edit().putString(Constants.HOLIDAYS, listing(today())).commit();
        assertFalse("holiday", Utils.isStartReport(now, weekday));
        prefs.edit().remove(Constants.HOLIDAYS).putBoolean(Constants.KEY_ABSENT, true).commit();
        assertFalse("absent", Utils.isStartReport(now, weekday));
        // A flexible worker gets no start, even on a working day of its weekday.
        prefs.edit().putBoolean(Constants.KEY_ABSENT, false).putBoolean(Constants.KEY_FLEXIBLE, true).commit();
        assertFalse("flexible", Utils.isStartReport(now, weekday));
    }

    @Test
    public void settingsTakeTheirDefaultWithinTheirRangeTimesTheirMultiplier() {
        // CFG_SEND defaults to 15 and is returned multiplied by 1000.
        assertEquals("default 15 s", 15000, Utils.getIntegerCfg(Constants.CFG_SEND));
        // The stored 0 and 5000 fall outside the range of their keys, so each comes back clamped
        // before the multiplier is applied.
        prefs.edit().putInt(Constants.CFG_SEND, 0).putInt(Constants.CFG_SENDIDLE, 5000).putInt(Constants.CFG_PORT, 80)
                .putInt(Constants.CFG_CHANGE, 3).commit();
        assertEquals("minimum 1 s", 1000, Utils.getIntegerCfg(Constants.CFG_SEND));
        assertEquals("maximum 3600 s", 3600000, Utils.getIntegerCfg(Constants.CFG_SENDIDLE));
        // A stored port of 80 comes back as 9000.
        assertEquals(9000, Utils.getIntegerCfg(Constants.CFG_PORT));
        // A key outside the table is returned as stored, with no range or multiplier applied.
        assertEquals("outside the table", 3, Utils.getIntegerCfg(Constants.CFG_CHANGE));
        assertTrue(Utils.isReportActivity());
        // isReportActivity is on by default and turns off once CFG_REPORT is 1.
        prefs.edit().putInt(Constants.CFG_REPORT, 1).commit();
        assertFalse(Utils.isReportActivity());
    }

    @Test
    public void distanceIsInMetres() {
        // The two points lie about 505 km apart, and the result is in metres with a 3 km
        // tolerance.
        assertEquals(505000, Utils.distance(40.4168, -3.7038, 41.3874, 2.1686), 3000);
        assertEquals(0, Utils.distance(40.4168, -3.7038, 40.4168, -3.7038), 0.01);
    }

    @Test
    public void datesAndTimesAreReadAndWrittenInTheServersAndScreensForms() throws Exception {
        // Both dd-MM-yyyy and dd/MM/yyyy become yyyyMMdd for the server.
        assertEquals("20240305", Utils.getFormatWSDate("05-03-2024"));
        assertEquals("20240305", Utils.getFormatWSDate("05/03/2024"));
        // getCalendarDate and getFormatDate undo each other, so 20240305 goes to a Calendar and
        // back unchanged.
        Calendar day = Utils.getCalendarDate(20240305);
        assertEquals(20240305, Utils.getFormatDate(day));
        // getDateFromTimestamp takes seconds and gives dd-MM-yyyy.
        assertEquals("05-03-2024", Utils.getDateFromTimestamp(day.getTimeInMillis() / 1000));
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 5);
        // getTimeFromTimestamp takes milliseconds here, unlike getDateFromTimestamp above.
        assertEquals("09:05", Utils.getTimeFromTimestamp(day.getTimeInMillis()));
        // printTime takes seconds: 3725 s is 1 h 2 min 5 s, printed as hours and minutes, 01:02.
        assertEquals("01:02", Utils.printTime(3725));
        // milliSecondsToTimer shows hours only when there are some: 65 s gives 1:05 and 3725 s
        // gives 1:02:05.
        assertEquals("1:05", Utils.milliSecondsToTimer(65000));
        assertEquals("1:02:05", Utils.milliSecondsToTimer(3725000));
        // An hour written without its colon, such as 930, becomes 09:30, and 0 prints as a dash.
        assertEquals("09:30", Utils.getFormatHour("930"));
        assertEquals("-", Utils.getFormatHour("0"));
        // parseDate reads H:mm, so 7:30 lies 7.5 h after 0:00. Text it cannot parse gives null.
        assertEquals(7 * 3600000L + 30 * 60000L, Utils.parseDate("7:30").getTime() - Utils.parseDate("0:00").getTime());
        assertNull(Utils.parseDate("later"));
        long now = System.currentTimeMillis();
        // isToday accepts a timestamp in seconds or in milliseconds alike.
        assertTrue("seconds and milliseconds", Utils.isToday(now / 1000) && Utils.isToday(now));
        // day is the fixed day set above with its hour changed, so it is not today.
        assertFalse(Utils.isToday(day.getTimeInMillis()));
    }

    @Test
    public void aServerCodeNamesItsMessageAndAnUnknownOneTheGenericError() {
        // A code that names a string resource gives that resource's id, while an unknown name or
        // null gives WS_Service_Error.
        assertEquals(R.string.Volley_Error, Utils.getStringIdentifier(app, "Volley_Error"));
        assertEquals(R.string.WS_Service_Error, Utils.getStringIdentifier(app, "NO_SUCH_CODE"));
        assertEquals(R.string.WS_Service_Error, Utils.getStringIdentifier(app, null));
    }

    /** Today's entry of the week schedule, fixed hours. */
    private void week(JSONObject today) throws Exception {
        // Calendar counts Sunday as 1 through Saturday as 7, but the week is keyed Monday 1 to
        // Sunday 7. So Sunday maps to "7" and Wednesday (4) maps to "3".
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // KEY_FLEXIBLE is cleared so that evaluateCalendar checks the fixed hours.
        prefs.edit().putBoolean(Constants.KEY_FLEXIBLE, false)
                .putString(Constants.WEEK, new JSONObject().put(String.valueOf(dow == Calendar.SUNDAY ? 7 : dow - 1), today).toString()).commit();
    }

    private static int today() {
        // Returns today as the yyyyMMdd int that the lists hold.
        return Utils.getFormatDate(Calendar.getInstance());
    }

    private static String listing(int day) throws Exception {
        // The day is listed under key "2", the form the holiday and festivo checks read in these
        // tests.
        return new JSONObject().put("2", new JSONArray().put(day)).toString();
    }
}
