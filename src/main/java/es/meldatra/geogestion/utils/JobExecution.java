/*
 * Runs two scheduled location jobs, the periodic GPS watchdog and the movement check, chosen by
 * job id. On Android O and above each job enqueues an action Intent to LocationJobIntentService.
 * Below O it calls the running FusedLocationService held in Constants.currentLocationService, or
 * starts that service when none is registered. Unknown ids are only logged.
 */
package es.meldatra.geogestion.utils;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.hypertrack.hyperlog.HyperLog;

import es.meldatra.geogestion.location.FusedLocationService;
import es.meldatra.geogestion.location.LocationJobIntentService;

public class JobExecution extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        switch (params.getJobId()){
            case Constants.JOB_PERIODIC:
                HyperLog.i("JOB_PERIODIC", "Periodic");
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
                    HyperLog.i("JOB_PERIODIC", "LocationJobIntentService.GPSWATCHDOG");
                    // The action string is the only data sent, so LocationJobIntentService must
                    // match "GPSWathdog" exactly as spelled here.
                    LocationJobIntentService.enqueueWork(this, new Intent("GPSWathdog"));
                }else{
                    if(Constants.currentLocationService != null) {
                        HyperLog.i("JOB_PERIODIC", "GPSWathdog");
                        Constants.currentLocationService.GPSWathdog();
                    }
                    else {
                        HyperLog.i("JOB_PERIODIC", "startService");
                        // Only the service is started here; the watchdog itself is not called in
                        // this run of the job.
                        startService((new Intent(this, FusedLocationService.class)));
                    }
                }
                break;
            case Constants.JOB_MOVE:
                HyperLog.i("JOB_MOVE", "EvalMovent");
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
                    HyperLog.i("JOB_MOVE", "LocationJobIntentService.EVALACCELMOVEMENT");
                    LocationJobIntentService.enqueueWork(this, new Intent("EvalAccelMovement"));
                }else{
                    if(Constants.currentLocationService != null) {
                        HyperLog.i("JOB_MOVE", "EvalMovent");
                        Constants.currentLocationService.EvalAccelMovement();
                    }
                    else {
                        HyperLog.i("JOB_MOVE", "startService");
                        startService((new Intent(this, FusedLocationService.class)));
                    }
                }
                break;
            default:
                HyperLog.e("JOB", String.format("Id (%d) not found", params.getJobId()));
        }
        // Returning false marks the job finished as soon as this method returns; the enqueued or
        // called work carries on outside the job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        HyperLog.i("JOB", String.format("STOP id = %d", params.getJobId()));
        // Returning false asks the scheduler not to retry a stopped job.
        return false;
    }
}
