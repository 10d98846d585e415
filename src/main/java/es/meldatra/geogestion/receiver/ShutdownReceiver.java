/*
 * On device shutdown, when url_i is empty and Utils.isTimeToReport is true, builds a report with
 * Utils.sendShutDown and stores it as a "Panic" Report in Constants.mAPLDatabase. It then records
 * lastSent and flags the socket as writable. Unlike the other receivers, it has no license check.
 */
package es.meldatra.geogestion.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.meldatra.geogestion.entity.Report;
import es.meldatra.geogestion.location.SocketManager;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;

import java.util.Objects;

public class ShutdownReceiver extends BroadcastReceiver {
    @SuppressWarnings("unused")
    protected static final String TAG = "ShutdownReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = Objects.requireNonNull(intent.getAction());
        if (action.equalsIgnoreCase(Intent.ACTION_SHUTDOWN)) {
            Constants.appContext = context;
            if (Utils.getStringPrefs("url_i", "").isEmpty()) {
                if (Utils.isTimeToReport){
                String shutdownReport = Utils.sendShutDown();
                // Without a database the report is dropped, and neither lastSent nor the socket
                // flag changes.
                if (Constants.mAPLDatabase != null) {
                    // The report timestamp is in whole seconds (12345678 ms / 1000 = 12345), while
                    // lastSent below keeps milliseconds.
                    Constants.mAPLDatabase.addReport(new Report(System.currentTimeMillis() / 1000, shutdownReport,"Panic","0"));
                    Utils.lastSent = System.currentTimeMillis();
                    SocketManager.setWriteAvailable(true);
                }

            }
            }
            }
        }
    }
