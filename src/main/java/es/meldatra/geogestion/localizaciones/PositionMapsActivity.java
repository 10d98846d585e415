/*
 * Lets the user pick a map position and hands it back to the calling screen as the activity
 * result. The position can come from a tap on the map, from geocoding the typed street, town and
 * country, from coordinates passed in the intent, or from the device's most accurate last known
 * fix. The chosen point lives in the shared fields latitude, longitude and markerOptions. Every
 * map call needs mMap, which is set only once onMapReady has run. On back or home, location_nosave
 * reverse-geocodes that point and returns it, or asks for confirmation when no point is set.
 */
package es.meldatra.geogestion.localizaciones;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.SegmentedSwitcher;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The activity registers itself both as the map-ready callback and as the listener for the
 * normal/satellite segmented switch.
 */
public class PositionMapsActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, OnMapReadyCallback {
    public static final String TAG = "PositionMapsActivity";
    /**
     * onRequestPermissionsResult matches on this code, though the request that uses it asks for
     * both fine and coarse location.
     */
    private static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 15;
    SegmentedSwitcher segmented;
    private EditText localidad, pais, calle;
    private TextView buscar;
    private Geocoder coder;
    private GoogleMap mMap;
    protected Utils utils;
    /**
     * latitude and longitude hold the current selection, and location_nosave treats a zero in
     * either one as no position chosen.
     */
    protected double latitude;
    protected double longitude;
    /**
     * One MarkerOptions is reused for every placement, and each placement overwrites only the
     * fields it sets; map taps set no title.
     */
    protected MarkerOptions markerOptions = new MarkerOptions();
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_maps);

        segmented = (SegmentedSwitcher) findViewById(R.id.segmented);
        // The map arrives asynchronously, so mMap stays null until onMapReady runs.
        initMapFragment();
        SpannableString s = new SpannableString(getString(R.string.mapa));
        // The span applies the custom font across the whole action bar title, from 0 to its
        // length.
        s.setSpan(new TypefaceSpan(PositionMapsActivity.this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // Forward and reverse lookups share this geocoder, which uses the device's default locale.
        coder = new Geocoder(this, Locale.getDefault());
        localidad = (EditText) findViewById(R.id.localidad);
        pais = (EditText) findViewById(R.id.pais);
        calle = (EditText) findViewById(R.id.calle);

        buscar = (TextView) findViewById(R.id.buscar);
        buscar.setOnClickListener(v -> {
            // A search runs when at least one of the three fields is non-empty; if all are empty,
            // the tap does nothing.
            if (!localidad.getText().toString().equalsIgnoreCase("") || !pais.getText().toString().equalsIgnoreCase("") || !calle.getText().toString().equalsIgnoreCase("")) {
                // The query joins street, town and country with single spaces; for example "Gran
                // Via", "Madrid" and "" give "Gran Via Madrid ".
                getSingleLocationFromAddress(calle.getText().toString() + " " + localidad.getText().toString() + " " + pais.getText().toString());
            }
        });

    }

    /**
     * Forward-geocodes the text and takes only the first match, then places the marker, moves the
     * camera and stores the coordinates. It returns that point, or null when there is no match or
     * the lookup throws.
     */
    public LatLng getSingleLocationFromAddress(String strAddress) {
        LatLng point = null;
        // Commas are turned into spaces before the lookup.
        strAddress = strAddress.replace(",", " ");
        List<Address> addresses = null;
        try {
            // The lookup asks for at most one result and runs synchronously on the calling thread,
            // here the UI thread.
            addresses = coder.getFromLocationName(strAddress, 1);
            if (!addresses.isEmpty()) {
                double location1 = addresses.get(0).getLatitude();
                double location2 = addresses.get(0).getLongitude();
                point = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                markerOptions.position(point);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_default));
                // The marker title shows the coordinates as "lat : lng".
                markerOptions.title(point.latitude + " : " + point.longitude);
                latitude = point.latitude;
                longitude = point.longitude;
                // Clearing first leaves only the new marker on the map.
                mMap.clear();
                // The camera centers on the point instantly, then animates the zoom to level 15.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(point));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
                mMap.addMarker(markerOptions);

                HyperLog.v("Latlng : ", point + "");
            }
        } catch (IOException e) {
            // I/O failures, such as an unreachable geocoding service, show the exception text in a
            // toast; other exceptions are only printed, and null is returned.
            Toast.makeText(PositionMapsActivity.this, e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return point;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both onCreate and onResume request the map, so onMapReady can run more than once,
        // including twice on first start; its setup must stay repeatable.
        initMapFragment();
    }

    private void initMapFragment() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapWithOverlay)).getMapAsync(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_ACCESS_COARSE_LOCATION) {
            // Only the first grant result is checked, which belongs to ACCESS_FINE_LOCATION, the
            // first entry in the request array.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableMyLocationIfPermitted();
                LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
                List<String> providers = lm.getProviders(true);

                /* Keep the most accurate last known location among the enabled providers */
                Location l = null;

                for (String provider : providers) {
                    Location lastKnown = lm.getLastKnownLocation(provider);
                    // A provider's fix is skipped when it is null or not strictly more accurate,
                    // because getAccuracy is a radius in meters. For example, with GPS at 8 m and
                    // network at 30 m, the GPS fix is kept.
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
                    // The camera animates over 1500 ms to zoom level 14, with no completion
                    // callback.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14), 1500, null);
                }
            }
        }
    }

    /**
     * Pressing the my-location button raises the minimum zoom to 15. Returning false lets the
     * map's default centering on the user still happen.
     */
    private GoogleMap.OnMyLocationButtonClickListener onMyLocationButtonClickListener = new GoogleMap.OnMyLocationButtonClickListener() {
        @Override
        public boolean onMyLocationButtonClick() {
            mMap.setMinZoomPreference(15);
            return false;
        }
    };

    /**
     * Shows the my-location layer and button only if fine location is granted; otherwise it does
     * nothing.
     */
    private void enableMyLocationIfPermitted() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Every later map call in this class depends on this assignment.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Normal is checked before the listener is attached, so this initial selection does not
        // call onCheckedChanged.
        segmented.check(R.id.idNormal);
        segmented.setOnCheckedChangeListener(PositionMapsActivity.this);
        mMap.setOnMyLocationButtonClickListener(onMyLocationButtonClickListener);
        enableMyLocationIfPermitted();
        // A minimum zoom of 12 limits how far the user can zoom out, and the my-location button
        // later raises it to 15.
        mMap.setMinZoomPreference(12);

        /**
         * SetOnMapClickListener allow us to change the position using press
         */
        mMap.setOnMapClickListener(point -> {
            // A tap moves the single marker to the touched point and stores its coordinates, so
            // that point is what gets returned on exit.
            markerOptions.position(point);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_default));
            latitude = point.latitude;
            longitude = point.longitude;
            mMap.clear();
            mMap.animateCamera(CameraUpdateFactory.newLatLng(point));
            mMap.addMarker(markerOptions);
        });


        /**
         * if editing or selected location
         */
        if (getIntent().getDoubleExtra("selectedLat", 0) != 0 && getIntent().getDoubleExtra("selectedLon", 0) != 0) {
            latitude = getIntent().getDoubleExtra("selectedLat", 0);
            longitude = getIntent().getDoubleExtra("selectedLon", 0);
            // name and color are null when absent; setPosition uses name as the marker title and
            // color to choose the icon.
            String name = getIntent().getStringExtra("selectedName");
            String color = getIntent().getStringExtra("selectedColor");
            setPosition(latitude, longitude, name, color);
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            enableMyLocationIfPermitted();

            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            List<String> providers = lm.getProviders(true);

            /* Keep the most accurate last known location among the enabled providers */
            Location l = null;

            for (String provider : providers) {
                Location lastKnown = lm.getLastKnownLocation(provider);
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
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14), 1500, null);
            } else {
                HyperLog.i(TAG, "bestLocation NULL");
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission request is made only when no rationale is pending for fine or
            // background location. Otherwise the user is sent to a settings alert, whose message
            // depends on whether the device runs API 31 or later.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
            && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                // The answer arrives in onRequestPermissionsResult under
                // REQUEST_CODE_ACCESS_COARSE_LOCATION.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_ACCESS_COARSE_LOCATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Versión nueva de Android (API 31 o posterior)
                Utils.showSettingsAlert(this, getString(R.string.no_location_map_fine));
            } else {
                Utils.showSettingsAlert(this, getString(R.string.no_location_map));
            }
        }
    }

    /**
     * Places the marker and zooms to 15 without clearing the map; the caller has already stored
     * lat and lng in the fields.
     */
    private void setPosition(Double lat, Double lng, String name, String color) {
        LatLng point = new LatLng(lat, lng);
        markerOptions.position(point);
        markerOptions.title(name);
        int c = Utils.setColorIcon(color);
        // The icon changes only when Utils.setColorIcon returns a non-zero resource; otherwise
        // markerOptions keeps its current icon.
        if (c != 0) markerOptions.icon(BitmapDescriptorFactory.fromResource(c));
        mMap.addMarker(markerOptions);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The satellite option uses the hybrid type, which shows imagery with labels.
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

    /**
     * Called on back or home. With a position set, it returns lat, lng and, if found, address as
     * RESULT_OK and then finishes. Without one, OK finishes with no result set, and Cancel just
     * dismisses the dialog.
     */
    private void location_nosave() {
        if (latitude != 0 && longitude != 0) {
            String address = getAddressFromLocation(latitude, longitude);
            Intent data = new Intent();
            data.putExtra("lat", latitude);
            data.putExtra("lng", longitude);
            // The address extra is left out when reverse geocoding fails or finds nothing.
            if (address != null) data.putExtra("address", address);

            setResult(RESULT_OK, data);
            this.finish();
        } else {
            AlertDialog.Builder obj = new AlertDialog.Builder(this);
            obj.setPositiveButton(R.string.ok, (dialog, which) -> {
                finish();
            });
            obj.setNegativeButton(R.string.cancel, (dialog, which) -> {
            });
            obj.setMessage(getString(R.string.close_without_confirmation));
            obj.create().show();
        }
    }

    /**
     * Trata de obtener una respuesta del servicio geocoder dada una latitud y una longitud.
     * Si la llamada al servicio falla, se captura el error y se notifica al usuario.
     *
     * @param latitude  latitud
     * @param longitude longitud
     * @return address
     */
    private String getAddressFromLocation(double latitude, double longitude) {


        // errorMessage stays empty unless a catch branch sets it, and only a non-empty message
        // triggers the log line and toast.
        String errorMessage = "";
        List<Address> addresses = null;

        try {
            // The reverse lookup is synchronous and asks for at most one address.
            addresses = coder.getFromLocation(
                    latitude, longitude, 1); // Get just a single address.

        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = getString(R.string.service_not_available);
            // Only the exception's cause is logged, and it may be null.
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
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }

        // Print to log
        String fullAddress = null;
        if (addresses != null && !addresses.isEmpty()) {
            // If an address exists, take the first one.
            Address address = addresses.get(0);
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                HyperLog.i(TAG, "address:" + address.getAddressLine(i));
                fullAddress = address.getAddressLine(i);

            }
        }
        return fullAddress;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar home arrow ends the screen the same way as the back key.
        if (id == android.R.id.home) {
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
        // The back key is consumed so that exiting always goes through location_nosave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            location_nosave();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
