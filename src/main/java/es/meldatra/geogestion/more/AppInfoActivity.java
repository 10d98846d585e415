/*
 * Shows a read-only status screen, filled once in onCreate from values that other parts of the app
 * have stored in shared preferences. It also uses a pending-send count passed in the launching
 * Intent and a location check through Utils. Each icon is chosen by a boolean preference that
 * defaults to false when absent, except the report state, and the two text rows fall back to the
 * NoData string. Only onCreate sets these views, so newer values appear only when the screen is
 * opened again.
 */
package es.meldatra.geogestion.more;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.Utils;

public class AppInfoActivity extends AppCompatActivity {

    /**
     * Only these two views are kept as fields; every other view is a local used once in onCreate.
     */
    public ImageView imageViewGPS;
    public ImageView imageViewNet;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appinfo);
        // Stores the application context in a shared static field that other static code reads,
        // for example the request queue setup in SettingsActivity.
        Constants.appContext = getApplicationContext();

        imageViewGPS = findViewById(R.id.imageViewGPS);
        imageViewNet = findViewById(R.id.imageViewNet);
        TextView textViewLastPositionValue = findViewById(R.id.lastPositionValue);
        TextView textViewLastSendingValue = findViewById(R.id.lastSendingValue);
        TextView textViewReportState = findViewById(R.id.textReportState);
        ImageView imageViewReportState = findViewById(R.id.imageReportState);
        ImageView imageViewLocation = findViewById(R.id.imageLocation);
        ImageView imageViewBatterySaver = findViewById(R.id.imageBatterySaver);
        TextView textViewPendingSendings = findViewById(R.id.pendingSendings);

        /*
        * Check if GPS is Enabled
        * */
        if(Utils.getBooleanPrefs("gps_enable", false)){
            imageViewGPS.setImageResource(R.drawable.ic_gps_fixed_white);
        } else {
            imageViewGPS.setImageResource(R.drawable.ic_gps_off_white);
        }
        /*
         * Check Last Position Notification with Date
         * */
        textViewLastPositionValue.setText(Utils.getStringPrefs("pos_date", getString(R.string.NoData)));
        /*
         * Check if Internet Conenction is Connected
         * */
        if(Utils.getBooleanPrefs("server_enable", false)){
            imageViewNet.setImageResource(R.drawable.ic_tap_and_play_white);
        } else {
            imageViewNet.setImageResource(R.drawable.ic_phonelink_erase_white);
        }
        /*
         * Pending Sendings until Connection is recovered
         * */

        String pendigSendings = String.valueOf(getIntent().getIntExtra("pendingSendingsNum", 0));
        // A missing extra gives 0, so the field shows " 0" rather than staying empty.
        textViewPendingSendings.setText(" "+pendigSendings);

        /*
         * Check if Electronic Location is Enabled
         * */
        if (Utils.isLocationEnabled(this)) {
            imageViewLocation.setImageResource(R.drawable.ic_location_on_white);
        } else {
            imageViewLocation.setImageResource(R.drawable.ic_location_off_white);
        }
        /*
         * Check if Battery Saver is Enabled
         * */
        if(Utils.getBooleanPrefs("battery_saver", false)){
            // Battery saver has no off icon: when the preference is false the view is set GONE,
            // which also frees its layout space.
            imageViewBatterySaver.setVisibility(View.VISIBLE);
            imageViewBatterySaver.setImageResource(R.drawable.ic_battery_charging_full_white);
        } else {
            imageViewBatterySaver.setVisibility(View.GONE);
        }
        /*
         * Check Last Sending and Date
         * */
        textViewLastSendingValue.setText(Utils.getStringPrefs("last_sent",getString(R.string.NoData)));
        /*
         * Check if Within Time Slot of Report
         * */
        if((!Utils.getBooleanPrefs("flexible", false) && Utils.getBooleanPrefs("report_time", true)) ||
           (Utils.getBooleanPrefs("flexible", false) && Utils.getBooleanPrefs("report", true))){
            // The flexible flag picks which preference decides: when flexible is false report_time
            // is read, when true report is read. Both default to true, so an absent key counts as
            // inside the schedule. For example, flexible=true, report=false and report_time=true
            // gives the out-of-schedule text and the stop icon.
            textViewReportState.setText(getString(R.string.dentro_horario));
            imageViewReportState.setImageResource(R.drawable.ic_play_circle_filled_white);
        } else {
            textViewReportState.setText(getString(R.string.fuera_horario));
            imageViewReportState.setImageResource(R.drawable.ic_stop_white);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up arrow acts as a plain back press, returning to whichever screen opened
        // this one; any other item gets the default handling.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);

    }
}
