/*
 * Sends the system and app broadcasts that start or stop background work, and checks what the
 * receivers and JobExecution leave in the JobScheduler, the report database and the notification
 * manager. The tracking work counts as present when job 1000 is pending. Static state that
 * outlives a test (JobIntentService's enqueuers, the report database and the reporting flag) is
 * cleared before and after each test, so no test sees another's leftovers.
 */
package es.meldatra.geogestion.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.entity.Report;
import es.meldatra.geogestion.location.FusedLocationService;
import es.meldatra.geogestion.location.LocationJobIntentService;
import es.meldatra.geogestion.location.NavigationActivity;
import es.meldatra.geogestion.utils.APLDatabase;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.JobExecution;
import es.meldatra.geogestion.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/**
 * The receivers and JobExecution that start the tracking work (LocationJobIntentService's
 * job, id 1000) and the shutdown and pause-timer receivers, reached by the broadcasts the system
 * and the app send.
 */
public class ReceiversTest extends AppTest {
    private JobScheduler jobs;

    @Before
    public void jobs() {
        // The scheduler belongs to this test's application, so it is fetched for each test.
        jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Also run before, so the first test starts clean too.
        reset();
    }

    /** JobIntentService keeps each class's enqueuer, with the scheduler of the test that made it. */
    @After
    public void reset() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        // Null, so reports are written only where a test sets its own database.
        Constants.mAPLDatabase = null;
        // Reports are queued only inside reporting hours; false keeps that off by default.
        Utils.isTimeToReport = false;
    }

    @Test
    public void bootStartsTheTrackingWorkOnlyWithALicenceAndNoMassiveUrl() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // Without a licence, boot schedules nothing.
        assertNull("no licence", trackingWork());
        storeLicence();
        prefs.edit().putString("url_i", "https://massive.example").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // A stored url_i also blocks the work.
        assertNull("massive url stored", trackingWork());
        prefs.edit().putString("url_i", "").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // With a licence and url_i emptied, boot schedules LocationJobIntentService's job.
        assertEquals(LocationJobIntentService.class.getName(), trackingWork().getService().getClassName());
    }

    @Test
    public void anUpdateAndTheLocationServiceEndRestartTheTrackingWork() {
        storeLicence();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        idle();
        assertTrue("package replaced", trackingWork() != null);
        // Cleared so the next assertion passes only if the service's end schedules the work again.
        jobs.cancelAll();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Creating and destroying the service is enough; its end reschedules the tracking work.
        Robolectric.buildService(FusedLocationService.class).create().destroy();
        idle();
        assertTrue("restarted after FusedLocationService ended", trackingWork() != null);
    }

    @Test
    public void jobExecutionHandsItsTwoJobsToTheTrackingService() {
        JobExecution execution = Robolectric.buildService(JobExecution.class).create().get();
        for (int id : new int[]{0, 1}) {
            // Ids 0 and 1 both hand off the work and return false, so the job ends at once.
            assertFalse("done at once", execution.onStartJob(params(id)));
            assertTrue("job " + id, trackingWork() != null);
            jobs.cancelAll();
        }
        // Any other id, 7 here, schedules nothing.
        execution.onStartJob(params(7));
        assertNull("an unknown job", trackingWork());
    }

    @Test
    public void shutdownQueuesItsReportOnlyInsideReportingHours() {
        storeLicence();
        // A real database gives the receiver somewhere to queue the report.
        Constants.mAPLDatabase = new APLDatabase(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idle();
        assertTrue(Constants.mAPLDatabase.getReports().isEmpty());
        Utils.isTimeToReport = true;
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idle();
        List<Report> reports = Constants.mAPLDatabase.getReports();
        assertEquals(1, reports.size());
        // The report is +ANDROID, the device, then E|digits|shutdown;1 ending in $.
        assertTrue(reports.get(0).getReport(), reports.get(0).getReport().matches("\\+ANDROID," + DEVICE + ",E\\|\\d+\\|shutdown;1\\$"));
    }

    @Test
    public void thePauseTimerShowsItsNotificationUnlessAMassiveUrlIsStored() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the pause_notification type raises the notification.
        app.sendBroadcast(pauseTimer().putExtra("type_alarm", "other"));
        idle();
        assertEquals(0, shadowOf(notifications).size());
        prefs.edit().putString("url_i", "https://massive.example").commit();
        app.sendBroadcast(pauseTimer());
        idle();
        assertEquals(0, shadowOf(notifications).size());
        prefs.edit().remove("url_i").commit();
        app.sendBroadcast(pauseTimer());
        idle();
        // The notification has id 1, its text is the intent's extra, and tapping it opens
        // NavigationActivity.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("Fin de la pausa", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntents()[0];
        assertEquals(NavigationActivity.class.getName(), opens.getComponent().getClassName());
    }

    /** The alarm's intent as PauseSelectActivity builds it. */
    private Intent pauseTimer() {
        return new Intent(app, TimerExpiredReceiver.class).putExtra("type_alarm", "pause_notification")
                .putExtra("pause_notification", "Fin de la pausa");
    }

    private JobInfo trackingWork() {
        return jobs.getPendingJob(1000);
    }

    private static JobParameters params(int id) {
        // Only the job id is set; every other argument is null, zero or false.
        return new JobParameters(null, null, id, null, null, null, 0, false, false, false, null, null, null);
    }
}
