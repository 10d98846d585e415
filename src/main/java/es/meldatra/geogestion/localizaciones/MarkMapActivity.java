/*
 * Shows one location from the launching intent as a titled, optionally coloured marker on a Google
 * map, with a segmented switcher that toggles between normal and hybrid map types. onCreate styles
 * the action bar and asks the map fragment for its map asynchronously. onMapReady stores the map,
 * enables the my-location layer if fine location is already granted, wires the switcher and places
 * the marker through setPosition. onResume checks Google Play services and then requests the map
 * again, so onMapReady and the marker placement run again on every resume.
 */
package es.meldatra.geogestion.localizaciones;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.SegmentedSwitcher;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;

public class MarkMapActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener,OnMapReadyCallback{

    public static final String TAG = "MarkMapActivity";
    /**
     * Request code handed to the Play services error dialog for its resolution activity.
     */
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    protected Utils utils;
    /**
     * A single MarkerOptions instance is reused by every setPosition call, so any option not
     * overwritten in a later call, such as an icon, carries over to the next marker.
     */
    protected MarkerOptions markerOptions=new MarkerOptions();
    private GoogleMap mMap;

    SegmentedSwitcher segmented;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_map);
        SpannableString s = new SpannableString(getString(R.string.mapa));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Refreshes the static context and default SharedPreferences held in Constants each time
        // the activity is created.
        Constants.appContext=getApplicationContext();
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        segmented = (SegmentedSwitcher) findViewById(R.id.segmented);
        initMapFragment();
    }

    /**
     * Needs mMap to be set, so it is only called from onMapReady. Utils.setColorIcon maps the
     * colour string to a drawable resource id; a result of 0 leaves the marker's icon as it was,
     * which is the default pin on first use.
     */
    private void setPosition(Double lat,Double lon,String mensaje,String color){
        LatLng location = new LatLng(lat,lon);
        markerOptions.position(location);
        markerOptions.title(mensaje);
        int iconoColor= Utils.setColorIcon(color);
        if (iconoColor!=0) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(iconoColor));
        }
        mMap.addMarker(markerOptions);
        // Zoom 15.0 is close enough to show individual streets around the marker.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15.0f));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A recoverable status has already opened the Play services resolution dialog inside
        // isGooglePlayServicesAvailable, and this plain alert is shown on top of it for any status
        // that is not SUCCESS.
        if (!isGooglePlayServicesAvailable()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
            });
            alertDialogBuilder.setMessage(getString(R.string.google_play_required));
            alertDialogBuilder.create().show();

        }
        initMapFragment();
    }
    /**
     * Returns true only for ConnectionResult.SUCCESS. Recoverable statuses show the resolution
     * dialog and return false; unrecoverable ones return false with no dialog.
     */
    private boolean isGooglePlayServicesAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
            showGooglePlayServicesAvailabilityErrorDialog(status);
            return false;
        }
        return status == ConnectionResult.SUCCESS;
    }
    void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        // Posting through runOnUiThread shows the dialog on the main thread, whichever thread
        // calls this.
        runOnUiThread(() -> {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, MarkMapActivity.this, REQUEST_GOOGLE_PLAY_SERVICES);
            dialog.show();
        });
    }
    private void initMapFragment() {
        // The cast assumes R.id.mapWithOverlay in activity_mark_map is a SupportMapFragment. Each
        // call schedules another onMapReady on this activity.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapWithOverlay);
        mapFragment.getMapAsync(this);
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap=googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The my-location dot is turned on only if fine location was already granted; no
        // permission is requested here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        // check runs before the listener is attached, so this initial selection does not call
        // onCheckedChanged; the map type is already set above.
        segmented.check(R.id.idNormal);
        // The listener is registered only after mMap is assigned, so onCheckedChanged can only run
        // once the map exists.
        segmented.setOnCheckedChangeListener(this);
        // Missing extras default to 0.0, which puts the marker at latitude 0, longitude 0. A
        // missing name or colour arrives as null.
        Double lat=getIntent().getDoubleExtra("mark_lat",0.0);
        Double lon=getIntent().getDoubleExtra("mark_lon",0.0);
        String mensaje=getIntent().getStringExtra("mark_name");
        String color=getIntent().getStringExtra("mark_color");
        setPosition(lat,lon,mensaje,color);
    }
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Only the two switcher ids are handled; any other id leaves the map type unchanged.
        switch (id){
            case R.id.idSatelite:
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case R.id.idNormal:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id== android.R.id.home){
            // Goes to the parent declared for this activity and returns true so the Up event is
            // consumed.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
