/*
 * Shows the details of one client or point of interest. On create it reads the launch intent's
 * extras, then either posts a getClientDetails request through the shared Volley queue and fills
 * the views from the JSON reply, or, with no network, fills them from the serialized Client extra.
 * A speed-dial menu opens related screens with the client id, and forms and comments can be gated
 * on the device being near the coordinates that arrive in that reply. A LocationProvider, started
 * in onStart and stopped in onStop, onDestroy or once a location arrives, keeps currentLocation up
 * to date. Permission request code 15 links showAlert and the speed dial to
 * onRequestPermissionsResult.
 */
package es.meldatra.geogestion.clientes;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Client;
import es.meldatra.geogestion.entity.ContactGv;
import es.meldatra.geogestion.entity.ExtraField;
import es.meldatra.geogestion.entity.GpClient;
import es.meldatra.geogestion.forms.ListFormsActivity;
import es.meldatra.geogestion.localizaciones.ListCommentsActivity;
import es.meldatra.geogestion.localizaciones.MarkMapActivity;
import es.meldatra.geogestion.location.LocationProvider;
import es.meldatra.geogestion.oportunidades.ListOportunitiesActivity;
import es.meldatra.geogestion.process.OrderActivity;
import es.meldatra.geogestion.tasks.ListCompletedTasksActivity;
import es.meldatra.geogestion.tasks.NewTaskActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.visitas.ListVisitActivity;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Overrides showAlert and handleNewLocation from LocationProvider.Callback and passes itself as
 * the callback when it builds the provider, so the permission prompt and each new fix come back
 * into this activity.
 */
public class DetailClientActivity extends AppCompatActivity implements LocationProvider.Callback {

    protected static final String TAG = "DetailClientActivity";
    /**
     * Static, so every instance shares the last fix. It starts as an empty Location whose latitude
     * is 0, and the speed-dial checks treat latitude 0 as no usable fix yet.
     */
    static Location currentLocation = new Location("current");
    /**
     * Static and replaced in onCreate by the "client" extra. It is read only by
     * getLocalClientInfo, the offline path.
     */
    private static Client client = new Client();
    /**
     * Today's date packed as a yyyyMMdd integer in onCreate. It is sent as the "date" extra to the
     * opportunities list.
     */
    private int date = 0;
    private TextView nameClient, descClient, ifClient, refClient, radiusClient, telfClient, emailClient, addressClient;
    private ImageView photoClient, call;
    LinearLayout layoutExtraFields, layoutPhone;
    ListView listExtraFields;
    private String idClient = "";
    /**
     * Empty unless the intent carries "realClient". It is forwarded to the forms list as its
     * "client" extra only when offline, in offline mode or when loading from cache.
     */
    private String clientReal = "";
    private String name_Client = "";
    private ArrayList<ContactGv> contactList;
    private ListView listContacts;
    private ImageButton ib_close;
    private Double credit = 0.0;
    /**
     * name and color come from the server reply's properties and are passed on to the map screen
     * as the marker name and color.
     */
    private String name = "";
    private String color = "";
    /**
     * Client coordinates, 0.0 until a server reply with geo data arrives. On the offline path they
     * stay 0.0, so the distance check and the comment and map screens receive 0,0.
     */
    private Double lat = 0.0, lon = 0.0;
    /**
     * Defaults to true. A reply whose details "type" is anything other than "client" (ignoring
     * case) sets it false, which skips the extra fields and removes the order and opportunity
     * speed-dial items.
     */
    private boolean isClient = true;
    SpeedDialView speedDial;
    /**
     * Kept as fields, set only when the matching preference adds the item, so getClient can remove
     * them later for non-client records; a null value means the item was never added.
     */
    SpeedDialActionItem new_order, opportunities;
    /**
     * Built in onCreate, which the lifecycle runs before onStart, so onStart and onStop can use it
     * without a null check.
     */
    private LocationProvider mLocationProvider;

    public DetailClientActivity() {
    }

    @Override
    public void onStart() {
        super.onStart();
        mLocationProvider.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocationProvider.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 15 is the code used by every permission request in this class. Only the first
        // result is checked; in both request arrays that entry is ACCESS_FINE_LOCATION. On a grant
        // the provider restarts to get a fix, but the user still has to tap the speed-dial item
        // again.
        if (requestCode == 15) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationProvider.start();
                }
            }
        }
    }

    @Override
    public void showAlert() {
        // When the system wants a rationale shown, this does nothing, so no prompt appears and no
        // location arrives. Otherwise it asks for fine location directly with code 15.
        boolean shouldProvideRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);

        if (!shouldProvideRationale) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    15);
        }
    }

    @Override
    public void handleNewLocation(Location location) {
        // Stores the fix for the distance checks, then stops updates, so the provider runs only
        // until one location arrives; the next onStart starts it again.
        currentLocation = location;
        mLocationProvider.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HyperLog.v(TAG, "onDestroy");
        // The provider is assigned in onCreate; the check avoids calling stop on a field that was
        // never set.
        if (mLocationProvider != null) {
            mLocationProvider.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_client);
        // Builds the action-bar title with a custom TypefaceSpan over the whole string; it is set
        // as the title a few lines below.
        SpannableString s = new SpannableString(getString(R.string.detail_client));
        s.setSpan(new es.meldatra.geogestion.utils.TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLocationProvider = new LocationProvider(this, this);

        // android.text.format.Time has zero-based months, hence the +1 below. Both month and day
        // are zero-padded so the concatenation always yields eight digits.
        Time t = new Time(Time.getCurrentTimezone());
        t.setToNow();

        int dayOfMonth = t.monthDay;
        int month = t.month + 1;
        int year = t.year;

        String monthS = String.format("%02d", month);
        String dayOfMonthS = String.format("%02d", dayOfMonth);

        // Example: for day 7 of month 3, monthS is "03" and dayOfMonthS is "07", so date becomes
        // the year followed by "0307", that is year * 10000 + 307.
        date = Integer.parseInt(year + monthS + dayOfMonthS);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(s);
        // Sets static globals that later code reads: getClient takes the license and device id
        // from Constants.sp, and the speed-dial permission checks use Constants.appContext.
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Constants.appContext = getApplicationContext();
        nameClient = findViewById(R.id.client_det_name);
        descClient = findViewById(R.id.client_det_desc);
        ifClient = findViewById(R.id.client_det_if);
        refClient = findViewById(R.id.client_det_ref);
        radiusClient = findViewById(R.id.client_det_radio);
        telfClient = findViewById(R.id.telefono);
        emailClient = findViewById(R.id.email);
        addressClient = findViewById(R.id.client_det_address);
        photoClient = findViewById(R.id.clientDetailPhoto);
        layoutExtraFields = findViewById(R.id.layout_extrafields);
        listExtraFields = findViewById(R.id.list_extrafields);
        listContacts = findViewById(R.id.list_contacts);
        // The position indexes contactList. That list and the adapter's names are filled in the
        // same loop in getClient, so their positions line up.
        listContacts.setOnItemClickListener((parent, view, position, id) -> showContact(position));
        layoutPhone = findViewById(R.id.layout_phone);
        call = findViewById(R.id.call);
        ib_close = findViewById(R.id.ib_close);
        // With no drawable, as when the reply had no image or it failed to decode, only a toast
        // appears. Otherwise the photo opens in a dialog sized to the full display.
        photoClient.setOnClickListener(view -> {
            if (photoClient.getDrawable() == null) {
                Toast.makeText(getApplicationContext(), "No hay imagen disponible", Toast.LENGTH_SHORT).show();
            } else {
                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();
                loadPhoto(photoClient, width, height);
            }
        });

        client = (Client) getIntent().getSerializableExtra("client");

        if (getIntent().hasExtra("realClient")) {
            clientReal = getIntent().getStringExtra("realClient");
        }

        idClient = getIntent().getStringExtra("idClient");
        name_Client = getIntent().getStringExtra("name");
        contactList = new ArrayList<>();
        credit = getIntent().getDoubleExtra("credit", 0.00);
        LinearLayout layoutCredit = findViewById(R.id.layout_credit);
        TextView textCredit = findViewById(R.id.credit);
        textCredit.setText(String.format(Locale.US, "%.2f", credit));
        // getDoubleExtra returns the 0.00 default when "credit" is absent, so the credit row is
        // hidden both when the extra is missing and when it is zero.
        if (credit == null || credit == 0) {
            layoutCredit.setVisibility(View.GONE);
        } else {
            layoutCredit.setVisibility(View.VISIBLE);
        }

        // ACTION_DIAL only opens the dialer with the number filled in from whatever text the phone
        // view holds at tap time; it does not place the call, so no call permission is requested.
        layoutPhone.setOnClickListener(view -> {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            String dial = "tel:" + telfClient.getText();
            HyperLog.i(TAG, "tel:" + dial);
            callIntent.setData(Uri.parse(dial));
            startActivity(callIntent);
        });

        // Built only from the launch extras, not from the server reply. It is captured by the
        // speed-dial lambda and sent whole to OrderActivity.
        GpClient gpClient = new GpClient();
        gpClient.setId(idClient);
        gpClient.setName(name_Client);
        gpClient.setCredit(credit);
        // Online, the views are filled later when the request's response arrives. Offline, a
        // snackbar warns and the views are filled at once from the serialized client, without
        // contacts, photo or coordinates.
        if (Utils.isNetworkAvailable(this)) {
            getClient(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), idClient);
        } else {
            Utils.showSnackbar(findViewById(android.R.id.content), getString(R.string.no_internet));
            getLocalClientInfo();
        }
        // Also stored in the speedDial field so the response handler in getClient can remove items
        // from it.
        SpeedDialView speedDialView = speedDial = findViewById(R.id.speedDial_clientdetail);

        // These four items are always added. The new task, opportunities and order items are added
        // after the listener, depending on preferences.
        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.item_formulario, R.drawable.ic_client_forms)
                .setLabel(R.string.forms)
                .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.client, getTheme()))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                .create());

        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.item_comentario, R.drawable.ic_client_comments)
                .setLabel(R.string.list_comments)
                .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.client, getTheme()))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                .create());

        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.item_completed_tasks, R.drawable.ic_completed_tasks)
                .setLabel(R.string.completed_task)
                .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.client, getTheme()))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                .create());

        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.item_visitas, R.drawable.ic_client_visits)
                .setLabel(R.string.list_visits)
                .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.client, getTheme()))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                .create());

        // Dispatches on the item id, so items added after this listener is set are handled too.
        // Opportunities and new order only reach here when their preferences added them.
        speedDialView.setOnActionSelectedListener(actionItem -> {
            switch (actionItem.getId()) {
                case R.id.item_formulario:

                    // With "formLocation" enabled, forms may only be opened within 250 m of the client
                    if (Utils.getBooleanPrefs("formLocation", false)) {
                        // The location gate needs fine-location permission. Without it, the code
                        // falls through to the rationale or request branch below and the forms
                        // screen is not opened on this tap.
                        if (ContextCompat.checkSelfPermission(Constants.appContext,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            // After this call, the check reads whatever currentLocation holds,
                            // which handleNewLocation may have set earlier; latitude 0 counts as
                            // no fix.
                            Utils.setLocation(this);

                            if (currentLocation != null) {
                                if (currentLocation.getLatitude() != 0) {
                                    final float distance_config = Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), lat, lon);

                                    // The test is strictly greater, so a distance of exactly 250
                                    // still opens the forms.
                                    if (distance_config > 250) {
                                        Utils.showAlert(this, getString(R.string.form_not_valid_position));
                                    } else {
                                        Intent intent = new Intent(this, ListFormsActivity.class);
                                        intent.putExtra("idClient", idClient);

                                        // The two checks below put the same "client" extra, so it
                                        // is set once if either condition holds: offline, offline
                                        // mode on, or autoLoadFromCache on.
                                        if (!Utils.isNetworkAvailable(getApplicationContext()) || Utils.getBooleanPrefs("offlineOn", false)) {
                                            intent.putExtra("client", clientReal);
                                        }

                                        if (Utils.getBooleanPrefs("autoLoadFromCache", false)) {
                                            intent.putExtra("client", clientReal);
                                        }

                                        startActivity(intent);
                                    }
                                } else {
                                    Utils.showAlert(this, getString(R.string.not_valid_position));
                                }

                            } else {
                                Utils.showAlert(this, getString(R.string.not_valid_position));
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // If a rationale is due for fine or background location, the user is
                            // sent toward settings with a message that differs on API 31 and
                            // above. Otherwise fine and coarse location are requested with code
                            // 15.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    Utils.showSettingsAlert(this, getString(R.string.no_location_form_fine));
                                } else {
                                    Utils.showSettingsAlert(this, getString(R.string.no_location_form));
                                }
                            } else {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                        15);
                            }
                        }
                    } else {
                        // Without the location gate, the forms screen always opens, with the same
                        // conditional "client" extra as the gated path.
                        Intent intent = new Intent(this, ListFormsActivity.class);
                        intent.putExtra("idClient", idClient);
                        HyperLog.i(TAG, "DetailClient idClient:" + idClient + ":isClient:" + clientReal);
                        if (!Utils.isNetworkAvailable(getApplicationContext()) || Utils.getBooleanPrefs("offlineOn", false)) {
                            intent.putExtra("client", clientReal);
                        }

                        if (Utils.getBooleanPrefs("autoLoadFromCache", false)) {
                            intent.putExtra("client", clientReal);
                        }

                        startActivity(intent);
                    }
                    break;
                case R.id.item_comentario:

                    // Same gate as for forms, with comment-specific messages. The comments screen
                    // receives the client id as "idPoi" plus the client's coordinates.
                    if (Utils.getBooleanPrefs("formLocation", false)) {
                        if (ContextCompat.checkSelfPermission(Constants.appContext,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            Utils.setLocation(this);

                            if (currentLocation != null) {
                                if (currentLocation.getLatitude() != 0) {
                                    final float distance_config = Utils.distance(currentLocation.getLatitude(), currentLocation.getLongitude(), lat, lon);

                                    if (distance_config > 250) {
                                        Utils.showAlert(this, getString(R.string.comment_not_valid_position));
                                    } else {
                                        Intent intent = new Intent(this, ListCommentsActivity.class);
                                        intent.putExtra("idPoi", idClient);
                                        intent.putExtra("lat", lat);
                                        intent.putExtra("lon", lon);
                                        startActivity(intent);
                                    }
                                } else {
                                    Utils.showAlert(this, getString(R.string.not_valid_position));
                                }
                            } else {
                                Utils.showAlert(this, getString(R.string.not_valid_position));
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    Utils.showSettingsAlert(this, getString(R.string.no_location_comments_fine));
                                } else {
                                    Utils.showSettingsAlert(this, getString(R.string.no_location_comments));
                                }
                            } else {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                        15);
                            }
                        }
                    } else {
                        Intent intent = new Intent(this, ListCommentsActivity.class);
                        intent.putExtra("idPoi", idClient);
                        intent.putExtra("lat", lat);
                        intent.putExtra("lon", lon);
                        startActivity(intent);
                    }
                    break;

                // The remaining items open their screens without any location check, passing the
                // client id under the key each screen expects: "idClient" or "clientId".
                case R.id.item_completed_tasks:
                    Intent intent = new Intent(this, ListCompletedTasksActivity.class);
                    intent.putExtra("idClient", idClient);
                    startActivity(intent);
                    break;
                case R.id.item_visitas:
                    intent = new Intent(this, ListVisitActivity.class);
                    intent.putExtra("clientId", idClient);
                    startActivity(intent);
                    break;

                case R.id.item_new_task:
                    intent = new Intent(this, NewTaskActivity.class);
                    intent.putExtra("idClient", idClient);
                    startActivity(intent);
                    break;
                case R.id.item_oportunidades:
                    intent = new Intent(getApplication(), ListOportunitiesActivity.class);
                    intent.putExtra("clientId", idClient);
                    intent.putExtra("date", date);
                    startActivity(intent);
                    break;
                case R.id.new_order:
                    intent = new Intent(getApplication(), OrderActivity.class);
                    // gpClient holds only the id, name and credit from the launch extras.
                    intent.putExtra("client", gpClient);
                    startActivity(intent);
                    break;
            }
            return false;
        });
        // The new task item is added unless the denyNewTasksApp preference is true. The other two
        // items below are added only when their preferences are true.
        if (!Utils.getBooleanPrefs("denyNewTasksApp", false)) {
            speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.item_new_task, R.drawable.ic_client_new_task)
                    .setLabel(R.string.new_task)
                    .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.client, getTheme()))
                    .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                    .create());
        }

        if (Utils.getBooleanPrefs("crm", false)) {
            // The built item is kept in the opportunities field so getClient can remove it for
            // non-client records.
            speedDialView.addActionItem(opportunities = new SpeedDialActionItem.Builder(R.id.item_oportunidades, R.drawable.ic_client_opportunities)
                    .setLabel(R.string.history_opportunities)
                    .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.client, getTheme()))
                    .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                    .create());
        }

        if (Utils.getBooleanPrefs("order", false)) {
            speedDialView.addActionItem(new_order = new SpeedDialActionItem.Builder(R.id.new_order, R.drawable.ic_client_pedidos)
                    .setLabel(R.string.new_order)
                    .setLabelColor(ResourcesCompat.getColor(getResources(), R.color.client, getTheme()))
                    .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, getTheme()))
                    .create());
        }
    }

    /**
     * Offline fill from the static client. Extra fields show only when the list is non-empty.
     * Contacts, photo, color and coordinates are not set here, so lat and lon stay 0.0.
     */
    private void getLocalClientInfo() {
        ArrayList<ExtraField> extraFields_Data = new ArrayList<>();
        extraFields_Data = client.getExtraFields();
        if (extraFields_Data != null && extraFields_Data.size() > 0) {
            layoutExtraFields.setVisibility(View.VISIBLE);
            ExtraFieldsAdapter adapterExtraFields = new ExtraFieldsAdapter(this, extraFields_Data);
            adapterExtraFields.notifyDataSetChanged();

            listExtraFields.setAdapter(adapterExtraFields);
            Utils.setListViewHeightBasedOnChildren(listExtraFields);
        }

        nameClient.setText(client.getNameClient());
        descClient.setText(client.getDescClient());
        ifClient.setText(client.getIfClient());
        refClient.setText(client.getRef());
        radiusClient.setText(client.getRadioClient());
        telfClient.setText(client.getPhoneClient());
        emailClient.setText(client.getEmailClient());
        addressClient.setText(client.getAddressClient());
    }

    /**
     * Fills a contact dialog from contactList at pos, which is the list row tapped. The dialog is
     * not cancelable, so only its cancel button closes it.
     */
    public void showContact(final int pos) {
        final Dialog dialog = new Dialog(DetailClientActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_contact);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        final TextView name = dialog.findViewById(R.id.name);
        final TextView role = dialog.findViewById(R.id.role);
        final TextView phone = dialog.findViewById(R.id.phone);
        final TextView mail = dialog.findViewById(R.id.mail);
        final TextView comment = dialog.findViewById(R.id.comment);

        if (contactList.get(pos) != null) {
            ContactGv contactGv = contactList.get(pos);
            name.setText(contactGv.getName());
            role.setText(contactGv.getRole());
            phone.setText(contactGv.getTelephoneNumber());
            mail.setText(contactGv.getMail());
            comment.setText(contactGv.getObs());
        }

        Button cancel = dialog.findViewById(R.id.cancelDialog);
        cancel.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
        // The full-width layout parameters are applied after show(), once the dialog's window is
        // displayed.
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Posts {"op":"getClientDetails", serial, imei, clientId} as a JSON body and shows a progress
     * dialog until the reply or an error arrives. On success it fills the views, contacts, photo,
     * coordinates and extra fields; otherwise it shows an alert.
     */
    public void getClient(String serial, String imei, final String clientId) {

        JsonObjectRequest jsObjRequest;
        HashMap<String, String> parametros = new HashMap<>();
        parametros.put("op", "getClientDetails");
        parametros.put("serial", serial);
        parametros.put("imei", imei);
        parametros.put("clientId", clientId);
        JSONObject jsObj = new JSONObject(parametros);

        HyperLog.i(TAG, "parametros:clientId=" + clientId);

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.wait));
        progress.show();

        // The base address comes from the URL_WS preference, with a built-in default when it is
        // unset; the controller path is appended to it.
        jsObjRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://api.example:9009") + "/mobileController.m2m", jsObj, response -> {
            progress.hide();
            try {
                HyperLog.i(TAG, "getClientDetails-response:" + response);

                // A "code" of "0" means success. Any other code shows an alert whose text key from
                // the reply is resolved to a string resource through Utils.getStringIdentifier.
                if (response.getString("code").equals("0")) {
                    JSONObject details_obj = (JSONObject) response.get("details");
                    if (details_obj.has("type")) {
                        isClient = details_obj.getString("type").equalsIgnoreCase("client");
                    }

                    // An empty properties array, whose text is "[]", skips the name, contacts,
                    // address, color and coordinates, so lat and lon keep their previous values.
                    if (!details_obj.get("properties").toString().equals("[]")) {
                        JSONObject propObj = new JSONObject(details_obj.get("properties").toString());
                        name = propObj.get("name").toString();
                        nameClient.setText(name);
                        if (propObj.has("description")) {
                            descClient.setText(propObj.get("description").toString());
                        }
                        if (details_obj.has("if")) {
                            ifClient.setText(details_obj.get("if").toString());
                        }
                        if (details_obj.has("ref")) {
                            refClient.setText(details_obj.get("ref").toString());
                        }
                        if (propObj.has("tlf")) {
                            telfClient.setText(propObj.get("tlf").toString());
                            if (!propObj.getString("tlf").isEmpty()) {
                                call.setVisibility(View.VISIBLE);
                            }

                        }
                        if (propObj.has("mail")) {
                            emailClient.setText(propObj.get("mail").toString());
                        }
                        // "address" is read with get, which throws JSONException when the key is
                        // absent. That jumps to the outer catch and the WS_Service_Error alert,
                        // skipping contacts, color, geo, image and extra fields.
                        JSONObject addressObj = new JSONObject(propObj.get("address").toString());
                        // A JSON null becomes the text "null" via toString, so that value is
                        // skipped and the address view keeps its previous text.
                        if (addressObj.has("address") && !"null".equals(addressObj.get("address").toString())) {
                            addressClient.setText(addressObj.get("address").toString());
                        }
                        if (propObj.has("contacts")) {
                            // Each contact is added to contactList and its name, or "" when
                            // missing, to contactStringList in the same pass, keeping row
                            // positions matched for showContact. Missing role, phone, mail or obs
                            // stay null.
                            JSONArray jsonArrayContacts = new JSONArray(propObj.get("contacts").toString());
                            if (jsonArrayContacts.length() > 0) {
                                ArrayList<String> contactStringList = new ArrayList<>();
                                for (int i = 0; i < jsonArrayContacts.length(); i++) {
                                    JSONObject obj = (JSONObject) jsonArrayContacts.get(i);
                                    ContactGv contactGv = new ContactGv();
                                    contactGv.setName(obj.has("name") ? obj.get("name").toString() : "");
                                    contactGv.setRole(obj.has("rol") ? obj.get("rol").toString() : null);
                                    contactGv.setTelephoneNumber(obj.has("tlf") ? obj.get("tlf").toString() : null);
                                    contactGv.setMail(obj.has("mail") ? obj.get("mail").toString() : null);
                                    contactGv.setObs(obj.has("obs") ? obj.get("obs").toString() : null);
                                    contactList.add(contactGv);
                                    contactStringList.add(obj.has("name") ? obj.get("name").toString() : "");
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, contactStringList);
                                listContacts.setAdapter(adapter);
                                Utils.setListViewHeightBasedOnChildren(listContacts);
                            }
                        }

                        if (propObj.has("color")) {
                            color = propObj.get("color").toString();
                        }

                        // "geo" and "coords" are also required. "radius" is optional, and lat and
                        // lon must be numbers or getDouble throws into the outer catch.
                        JSONObject geoObj = new JSONObject(details_obj.get("geo").toString());
                        JSONObject coordsObj = new JSONObject(geoObj.get("coords").toString());
                        if (geoObj.has("radius")) {
                            radiusClient.setText(geoObj.get("radius").toString());
                        }
                        lat = coordsObj.getDouble("lat");
                        lon = coordsObj.getDouble("lon");
                    }

                    // The image is a Base64 string. Any exception while decoding or setting it is
                    // only logged, so the extra fields and speed-dial updates below still run.
                    if (details_obj.has("image") && !details_obj.get("image").toString().equals("")) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPurgeable = true;
                            byte[] imgDecodableString = Base64.decode(details_obj.get("image").toString(), Base64.DEFAULT);

                            Bitmap bitmap = BitmapFactory.decodeByteArray(imgDecodableString, 0, imgDecodableString.length, options);
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                            photoClient.setImageDrawable(drawable);
                        } catch (Exception e) {
                            HyperLog.e(TAG, "getClient:bitmap:Exception:" + e.getMessage());
                        }
                    }

                    // Only records of type client get extra fields. Each key whose value is an
                    // object with a non-empty "value" becomes an ExtraField. For example,
                    // {"a":{"value":"x"},"b":{"value":""},"c":"t"} yields only a.
                    if (isClient) {
                        if (details_obj.has("extrafields") && !details_obj.get("extrafields").toString().equals("[]")) {
                            JSONObject propObj = (JSONObject) details_obj.get("extrafields");
                            Iterator<String> extraFields_Keys = propObj.keys();

                            ArrayList<ExtraField> arrExtraData = new ArrayList<>();
                            while (extraFields_Keys.hasNext()) {
                                String keyName = extraFields_Keys.next();
                                if (propObj.get(keyName) instanceof JSONObject) {
                                    JSONObject jsObjExtra = (JSONObject) propObj.get(keyName);
                                    if (jsObjExtra.has("value") && !"".equals(jsObjExtra.getString("value"))) {
                                        arrExtraData.add(new ExtraField(jsObjExtra));
                                    }
                                }
                            }

                            HyperLog.i(TAG, "getClient:ExtraFields:arrExtraData_Size:" + arrExtraData.size());
                            if (arrExtraData.size() > 0) {
                                layoutExtraFields.setVisibility(View.VISIBLE);
                                ExtraFieldsAdapter adapterExtraFields = new ExtraFieldsAdapter(this, arrExtraData);
                                adapterExtraFields.notifyDataSetChanged();

                                listExtraFields.setAdapter(adapterExtraFields);
                                Utils.setListViewHeightBasedOnChildren(listExtraFields);
                            }

                        }
                    }
                    // Orders and opportunities only apply to clients
                    if (new_order != null && !isClient) {
                        speedDial.removeActionItem(new_order);
                    }
                    if (opportunities != null && !isClient) {
                        speedDial.removeActionItem(opportunities);
                    }

                } else {
                    Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                }
            } catch (Exception e) {
                // The alert is skipped when the activity is already finishing, so no dialog is
                // shown for a closing screen.
                if (!isFinishing()) {
                    HyperLog.e(TAG, "getClient:Exception:" + e.getMessage());
                    Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                }
            }
        }, error -> {
            // The progress dialog is hidden on the error path as well, so it never stays up after
            // the request ends.
            progress.hide();
            if (!isFinishing()) {
                HyperLog.e(TAG, "getClient:VolleyError:" + error.getMessage());
                Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        });
        // Queued on the shared request queue from MySingleton. The response and error lambdas run
        // later, after onCreate has returned.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail_client, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sends the name, color and coordinates taken from the server reply. Offline these are
        // still "", "" and 0.0.
        if (id == R.id.action_client_map) {
            Intent intent = new Intent(this, MarkMapActivity.class);
            intent.putExtra("mark_name", name);
            intent.putExtra("mark_color", color);
            intent.putExtra("mark_lat", lat);
            intent.putExtra("mark_lon", lon);
            startActivity(intent);
            return true;
        }

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the current drawable in a borderless dialog with a transparent background, sized to
     * the width and height passed in, which are the display dimensions; the dialog's close button
     * dismisses it.
     */
    private void loadPhoto(ImageView clientDetailPhoto, final int width, final int height) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fullimage_dialoge,
                (ViewGroup) findViewById(R.id.layout_root));
        ImageView fullImage = layout.findViewById(R.id.fullimage);
        fullImage.setImageDrawable(clientDetailPhoto.getDrawable());
        fullImage.getLayoutParams().height = height;
        fullImage.getLayoutParams().width = width;
        fullImage.requestLayout();
        dialog.setContentView(layout);
        dialog.show();
        View ib_close = dialog.findViewById(R.id.ib_close);
        ib_close.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Renders a list of ExtraField rows. A fresh row is inflated on every getView without reusing
     * convertView, and every item id is 0.
     */
    public class ExtraFieldsAdapter extends BaseAdapter {

        private final Context context;
        private final ArrayList<ExtraField> arrExtra;

        private ExtraFieldsAdapter(Context context, ArrayList<ExtraField> arrExt) {
            this.context = context;
            this.arrExtra = arrExt;
        }

        @Override
        public int getCount() {
            return arrExtra.size();
        }

        @Override
        public ExtraField getItem(int position) {
            return arrExtra.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ExtraField currentExtraField = arrExtra.get(position);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_extra_data, parent, false);
            TextView extraFieldName = view.findViewById(R.id.extraFieldName);
            TextView extraFieldValue = view.findViewById(R.id.extraFieldValue);
            Button extraBtnDownload = view.findViewById(R.id.extraBtnDownload);

            extraFieldName.setText(currentExtraField.getName());
            // A non-empty file id marks a file field: the value is shown shortened and the
            // download button stays visible. Any other field hides the button.
            if (currentExtraField.getFileId() != null && !"".equals(currentExtraField.getFileId())) {

                String value = currentExtraField.getValue();
                // Values longer than 34 characters are cut. For example, a 40-character value
                // shows its first 34 characters followed by "...", 37 in all.
                if (34 < value.length()) {
                    value = value.substring(0, 34) + "...";
                }
                extraFieldValue.setText(value);
                extraBtnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The file id is saved in the fileServerId preference before
                        // Utils.downloadFile is called with this activity.
                        Utils.setStringPrefs("fileServerId", currentExtraField.getFileId());
                        Utils.downloadFile(DetailClientActivity.this);
                    }
                });
            } else {
                extraBtnDownload.setVisibility(View.GONE);

                // A "url" field is wrapped in an anchor whose href and text are both the value,
                // then made clickable through LinkMovementMethod. The HTML mode flag exists only
                // from API 24, hence the version branch.
                if ("url".equals(currentExtraField.getType())) {
                    extraFieldValue.setClickable(true);
                    extraFieldValue.setMovementMethod(LinkMovementMethod.getInstance());
                    String text = "<a href='" + currentExtraField.getValue() + "'>" + currentExtraField.getValue() + "</a>";

                    if (24 <= Build.VERSION.SDK_INT) {
                        extraFieldValue.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        extraFieldValue.setText(Html.fromHtml(text));
                    }

                    extraFieldValue.setLinksClickable(true);
                    extraFieldValue.setTextColor(Color.BLUE);
                    extraFieldValue.setLinkTextColor(Color.BLUE);
                } else {
                    extraFieldValue.setText(currentExtraField.getValue());
                }
            }

            return view;
        }
    }
}
