/*
 * Runs fused location updates as a foreground service and hands each fix to the job service. Start
 * and stop requests both arrive through onStartCommand. The static isStartDay flag is set from the
 * start intent and read by the callback, which ends the updates once a start-of-day fix has been
 * sent. The static getLastPosition judges fixes against a baseline held in lastValidPosition and
 * persisted through Utils.
 */
package es.meldatra.geogestion.location;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.hypertrack.hyperlog.HyperLog;

import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;
import es.talbetro.mycompany.R;

/**
 * Foreground location service of the job-based reporting (API 26 on). LocationJobIntentService
 * starts it with ACTION_START_FOREGROUND_SERVICE when movement begins or a start-of-day run is due
 * (extra "isStartDay"), and stops it with ACTION_STOP_FOREGROUND_SERVICE, also from the "StopGPS"
 * alarm. Each fix goes through LocationJobIntentService.managePosition, which filters and queues
 * it.
 */
public class LocationUpdateService extends Service {

    private static final String TAG = "LocationUpdateService";
    private static final String ACTION_START = "ACTION_START_FOREGROUND_SERVICE";
    private static final String ACTION_STOP = "ACTION_STOP_FOREGROUND_SERVICE";
    private static final int NOTIFICATION_ID = 1004;

    /**
     * True during a start-of-day run. Updates stop after the first location sent, or when the
     * "StopGPS" alarm clears it.
     */
    public static boolean isStartDay = false;
    /**
     * Baseline kept by getLastPosition, loaded from Utils.getLastValidPosition when empty.
     */
    private static Location lastValidPosition;

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Guards startLocation so that repeated start intents do not register the callback twice.
     */
    private boolean requesting = false;

    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location loc = locationResult.getLastLocation();
            if (loc == null)
                return;
            // A start-of-day fix is stamped now, whatever time the provider gave it.
            if (isStartDay)
                loc.setTime(System.currentTimeMillis());
            // managePosition returns nothing, so whether it sent the fix is read from a change in
            // Utils.lastSent.
            long sentBefore = Utils.lastSent;
            LocationJobIntentService.managePosition(LocationUpdateService.this, loc);
            if (isStartDay && Utils.lastSent != sentBefore) {
                HyperLog.i(TAG, "isStartDay: first location sent, stop");
                isStartDay = false;
                stopLocation();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Constants.appContext = getApplicationContext();
        if (Constants.sp == null)
            Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    /**
     * The stop action also arrives through startForegroundService, so the notification is shown
     * before either action is handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service started with startForegroundService must call startForeground promptly, so
        // this runs on every start request.
        startForeground(NOTIFICATION_ID, buildNotification());
        String action = intent != null ? intent.getAction() : null;
        HyperLog.i(TAG, "onStartCommand:" + action);
        if (ACTION_STOP.equals(action)) {
            stopLocation();
        } else {
            if (intent != null && intent.getBooleanExtra("isStartDay", false))
                isStartDay = true;
            startLocation();
        }
        // The system does not restart the service after killing it; only a new start intent brings
        // it back.
        return START_NOT_STICKY;
    }

    private android.app.Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel with an existing id does no harm, so this runs every time the
            // notification is built.
            nm.createNotificationChannel(new NotificationChannel("channel_01", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, "channel_01")
                .setSmallIcon(R.drawable.icon_notif)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.location))
                .setOngoing(true)
                .build();
    }

    private void startLocation() {
        if (requesting)
            return;
        LocationRequest request = LocationRequest.create()
                .setInterval(FusedLocationService.UPDATE_INTERVAL_IN_MILLISECONDS)
                .setFastestInterval(FusedLocationService.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            mFusedLocationClient.requestLocationUpdates(request, mLocationCallback, Looper.getMainLooper());
            requesting = true;
        } catch (SecurityException e) {
            HyperLog.e(TAG, "Lost location permission:" + e.getMessage());
            // Without permission the service shuts itself down instead of staying in the
            // foreground with no updates.
            stopLocation();
        }
    }

    private void stopLocation() {
        // Clears the guard so a later start can request again, then removes the notification and
        // ends the service. The callback also reaches this on the main looper.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        requesting = false;
        stopForeground(true);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Checks a fix against the last valid position and returns that baseline, updated when the fix
     * is valid. A fix coarser than 'loc_accuracy' metres only refreshes the baseline's time. One
     * that implies a speed of VALID_DISTANCE or more is ignored. Inside the workday (or in flexible
     * mode) a newer fix more than 150 m away replaces the baseline, and a nearer one refreshes its
     * time. With no baseline at all, the fix is returned and, inside the workday, becomes the
     * baseline.
     */
    public static Location getLastPosition(Location loc) {
        if (lastValidPosition == null)
            lastValidPosition = Utils.getLastValidPosition();
        // A fix without speed gets -1 and a fix without bearing gets 0, so both fields hold a
        // value from here on.
        if (!loc.hasSpeed())
            loc.setSpeed(-1);
        if (!loc.hasBearing())
            loc.setBearing(0);
        // Fix times are in ms and are divided by 1000 to compare in seconds with
        // Utils.getWDTime(true).
        boolean inWorkday = Constants.sp.getBoolean("flexible", false) || (loc.getTime() / 1000) >= Utils.getWDTime(true);
        if (lastValidPosition == null) {
            if (inWorkday) {
                lastValidPosition = loc;
                Utils.saveLastValidPosition(loc);
            }
            return loc;
        }
        if (loc.getAccuracy() > Utils.getIntegerCfg("loc_accuracy")) {
            // A coarse fix cannot move the baseline, but its time still marks the baseline as
            // current.
            lastValidPosition.setTime(loc.getTime());
            Utils.saveLastValidPosition(lastValidPosition);
        } else {
            float speedEstimation = 0;
            if (loc.getTime() != lastValidPosition.getTime())
                speedEstimation = loc.distanceTo(lastValidPosition) / ((loc.getTime() - lastValidPosition.getTime()) / 1000);
            // The fix must also be newer than the baseline. An older or equal-time fix, or one
            // outside the workday, is only logged.
            if (speedEstimation < Constants.VALID_DISTANCE && inWorkday && lastValidPosition.getTime() < loc.getTime()) {
                // A move of up to 150 m counts as the same place: the old coordinates stay and
                // only the time advances. A fix 80 m away, for example, keeps the baseline
                // position with the new time.
                if (loc.distanceTo(lastValidPosition) > 150.0f)
                    lastValidPosition = loc;
                else
                    lastValidPosition.setTime(loc.getTime());
                Utils.saveLastValidPosition(lastValidPosition);
            } else {
                HyperLog.i(TAG, "getLastPosition: NOT VALID: " + speedEstimation);
            }
        }
        // The result is the baseline, not the fix, except in the no-baseline case above.
        return lastValidPosition;
    }
}
