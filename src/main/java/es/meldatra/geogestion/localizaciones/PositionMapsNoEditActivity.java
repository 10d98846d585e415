/*
 * Shows a map that cannot be edited, with a normal/hybrid switch. When fine location is already
 * granted, it centers on the device's most accurate last known fix; it never asks for the
 * permission and does not react to taps. The coordinates of that fix fill latitude and longitude.
 * On back or home, location_nosave reverse-geocodes them and returns them as the result, or asks
 * for confirmation when there is no fix. mMap is set only in onMapReady, which both onCreate and
 * onResume request.
 */
package es.meldatra.geogestion.localizaciones;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.SegmentedSwitcher;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class PositionMapsNoEditActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, OnMapReadyCallback {
    /**
     * All log lines from this screen are written under this tag.
     */
    public static final String TAG = "MapHomeActivity";
    SegmentedSwitcher segmented;
    private GoogleMap mMap;
    protected Utils utils;
    protected double latitude;
    /**
     * These fields are set only from the last known fix and stay 0 otherwise, which
     * location_nosave reads as no position.
     */
    protected double longitude;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_maps_no_edit);


        segmented = (SegmentedSwitcher) findViewById(R.id.segmented);
        // The map arrives asynchronously, so mMap stays null until onMapReady runs.
        initMapFragment();
        SpannableString s = new SpannableString(getString(R.string.mapa));
        s.setSpan(new TypefaceSpan(PositionMapsNoEditActivity.this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map is requested again on resume, so onMapReady and its camera move can run again.
        initMapFragment();
    }

    private void initMapFragment() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapWithOverlay)).getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Normal is checked before the listener is attached, so onCheckedChanged is not called for
        // this initial selection.
        segmented.check(R.id.idNormal);
        segmented.setOnCheckedChangeListener(PositionMapsNoEditActivity.this);
        // Without fine location the screen shows the map at its default camera; no permission
        // request is made here.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            List<String> providers = lm.getProviders(true);

            /* Keep the most accurate last known location among the enabled providers */
            Location l = null;

            for (String provider : providers) {
                Location lastKnown = lm.getLastKnownLocation(provider);
                // A fix is kept only if it is non-null and strictly more accurate, meaning a
                // smaller radius. For example, 8 m beats 30 m.
                if (lastKnown == null || l != null && !(lastKnown.getAccuracy() < l.getAccuracy())) {
                    continue;
                }
                l = lastKnown;
            }


            if (l != null) {
                latitude = l.getLatitude();
                longitude = l.getLongitude();
                LatLng latLng = new LatLng(latitude,
                        longitude);
                // The camera animates over 1500 ms to zoom level 14.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14), 1500, null);
            }
        }

    }

    private String getAddressFromLocation(double latitude, double longitude) {

        // Each call builds a new geocoder with the device's default locale.
        Geocoder mGeocoder = new Geocoder(PositionMapsNoEditActivity.this, Locale.getDefault());

        String errorMessage = "";
        List<Address> addresses = null;

        try {
            // The reverse lookup is synchronous and asks for at most one address.
            addresses = mGeocoder.getFromLocation(
                    latitude, longitude, 1); // Get just a single address.

        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = getString(R.string.service_not_available);
            HyperLog.i(TAG, errorMessage, ioException.getCause());

        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = getString(R.string.invalid_lat_long_used);
            HyperLog.i(TAG, errorMessage, illegalArgumentException.getCause());

        } catch (Exception e) {
            errorMessage = getString(R.string.error_unknown);
            HyperLog.i(TAG, errorMessage, e.getCause());
        }

        // Notify the user of the error.
        if (!errorMessage.equalsIgnoreCase("")) {
            HyperLog.i(TAG, "errorMessage:" + errorMessage);
            Toast.makeText(PositionMapsNoEditActivity.this, errorMessage, Toast.LENGTH_LONG).show();
        }

        // Print to log
        String fullAddress = null;
        if (addresses != null && !addresses.isEmpty()) {
            // If an address exists, take the first one.
            Address address = addresses.get(0);
            // Every line is logged but only the last is kept as the returned address; when the
            // address has no lines, null is returned.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                HyperLog.i(TAG, "address:" + address.getAddressLine(i));
                fullAddress = address.getAddressLine(i);
            }
        }

        return fullAddress;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.idSatelite) {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (checkedId == R.id.idNormal) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_position_map, menu);
        return true;
    }

    private void location_nosave() {
        // A zero in either coordinate means no fix was found, so the confirmation dialog is shown
        // instead.
        if (latitude != 0 && longitude != 0) {
            String address = getAddressFromLocation(latitude, longitude);
            Intent data = new Intent();
            data.putExtra("lat", latitude);
            data.putExtra("lng", longitude);
            // The address extra is added only when the lookup produced a line.
            if (address != null) data.putExtra("address", address);

            setResult(RESULT_OK, data);
            this.finish();
        } else {
            AlertDialog.Builder obj = new AlertDialog.Builder(this);
            obj.setPositiveButton(R.string.ok, (dialog, which) -> {
                // OK finishes without setting a result.
                finish();
            });
            obj.setNegativeButton(R.string.cancel, (dialog, which) -> {
            });
            obj.setMessage(getString(R.string.close_without_confirmation));
            obj.create().show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home arrow behaves like the back key.
            location_nosave();
            return true;
        }
        if (id == R.id.help) {
            startActivity(new Intent(this, PositionHelpActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed so that exiting goes through location_nosave.
            location_nosave();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
