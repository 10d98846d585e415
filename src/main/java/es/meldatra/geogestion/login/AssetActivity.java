/*
 * Collects the asset's name, description and phone after a PIN login. When online, onCreate either
 * submits at once through modifyAsset under automatic login or calls getAssetInfo to prefill the
 * three fields from the service. The accept item also goes through modifyAsset, which checks the
 * required fields with data_nosaved unless automatic login is on, saves worker_name and passes the
 * values to setAssetInfo. Only a successful setAssetInfo marks the asset as validated and opens
 * RegisterUserActivity, and the back key is ignored.
 */
package es.meldatra.geogestion.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AssetActivity extends AppCompatActivity {

    private static final String TAG = "AssetActivity";

    EditText assetName;
    EditText assetPhone;
    /**
     * Replaced in onCreate by the stored license, which is null when none has been saved.
     */
    String license = "";
    EditText assetDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset);

        SpannableString s = new SpannableString(getString(R.string.user_data));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources()
                .getColor(android.R.color.transparent)));

        getSupportActionBar().setTitle(s);

        // Unlike the login screens, this always reassigns the shared preferences, using the
        // application context.
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Constants.appContext = getApplicationContext();

        // APLLoginSMSActivity commits this license after a successful PIN check; it is sent below
        // as the serial parameter.
        license = Constants.sp.getString("license",null);

        assetName = (EditText) this.findViewById(R.id.asset_name);
        assetDesc = (EditText) this.findViewById(R.id.asset_desc);
        assetPhone = (EditText) this.findViewById(R.id.asset_phone);

        // Offline, no request is made and the fields stay empty; the accept item can retry later.
        if (Utils.isNetworkAvailable(this)) {
            // Under automatic login the stored data are submitted at once and the service values
            // are never loaded. Otherwise the device id sent is the asset_id stored by the PIN
            // step.
            if(Constants.sp.getBoolean("automaticLogin",false))
                modifyAsset();
            else
                getAssetInfo(license,Constants.sp.getString(Constants.DEVICE_ID,null));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.setMessage(this.getString(R.string.no_internet));
            AlertDialog afd = builder.create();
            afd.show();
        }
    }

    /**
     * Prefills the form from the service. isNull skips both absent keys and JSON nulls, leaving
     * the matching field unchanged.
     */
    public void getAssetInfo(final String serial, final String imei)
    {
        Map<String, String> params = new HashMap<>();
        params.put("op", "getAssetInfo");
        params.put("serial", serial);
        params.put("imei", imei);
        HyperLog.i(TAG,"parametros:" + params);

        final ProgressDialog mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.wait));
        mDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                Utils.getStringPrefs("URL_WS","https://ws-host.example:8007") + "/mobileController.m2m", new JSONObject(params),
                response -> {
                    mDialog.hide();
                    try {
                        HyperLog.i(TAG,"response:" + response);
                        // Fields are filled only when the code is the string "0".
                        if (response.getString("code").equals("0")) {
                            if (!response.isNull("name"))
                                assetName.setText(response.getString("name"));
                            if (!response.isNull("desc"))
                                assetDesc.setText(response.getString("desc"));
                            if (!response.isNull("phone"))
                                assetPhone.setText(response.getString("phone"));
                        } else {
                            // Non-zero codes show the string resource named by the response's text
                            // field and leave the fields untouched.
                            Utils.showAlert(this, this.getString(Utils.getStringIdentifier(getApplicationContext(),response.getString("text"))) );
                        }
                    } catch (Exception e) {
                        if (!isFinishing()) {
                            HyperLog.e(TAG,"Exception:getAssetInfo:" + e.getMessage());
                            Utils.showAlert(this, this.getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")) );
                        }
                    }
                },
                error -> {
                    mDialog.hide();
                    if (!isFinishing()) {
                        HyperLog.e(TAG,"VolleyError:getAssetInfo:" + error.getMessage());
                        Utils.showAlert(this, this.getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")) );

                    }
                });

        // Volley delivers the response later on the main thread, so onCreate returns before the
        // fields are filled.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Posts the edited asset data; name, desc and phone are sent as given, including empty
     * strings.
     */
    public void setAssetInfo(final String serial, final String imei, final String name, final String desc,final String phone)
    {
        Map<String, String> params = new HashMap<>();
        params.put("op", "setAssetInfo");
        params.put("serial", serial);
        params.put("imei", imei);
        params.put("name", name);
        params.put("desc", desc);
        params.put("phone", phone);
        HyperLog.i(TAG,"parametros:" + params);

        final ProgressDialog mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.wait));
        mDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                Utils.getStringPrefs("URL_WS","https://ws-host.example:8007") + "/mobileController.m2m", new JSONObject(params),
                response -> {
                    mDialog.hide();
                    try {
                        HyperLog.i(TAG,"response:" + response);
                        if (response.getString("code").equals("0")) {
                            // Sets the flag that APLLoginActivity resets to false at the start of
                            // each serial validation.
                            Utils.setBooleanPrefs("asset_validated", true);
                            startActivity(new Intent(this, RegisterUserActivity.class));
                        } else {
                            Utils.showAlert(this, this.getString(Utils.getStringIdentifier(getApplicationContext(),response.getString("text"))) );
                        }
                    } catch (Exception e) {
                        // A failure while reading the response shows the WS_Service_Error alert,
                        // unless the activity is finishing, and no screen change happens.
                        if (!isFinishing()) {
                            HyperLog.e(TAG,"Exception:setAssetInfo:" + e.getMessage());
                            Utils.showAlert(this, this.getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")) );
                        }
                    }
                },
                error -> {
                    mDialog.hide();
                    if (!isFinishing()) {
                        HyperLog.e(TAG,"VolleyError:setAssetInfo:" + error.getMessage());
                        Utils.showAlert(this, this.getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")) );

                    }
                });

        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Returns true only when both name and phone are non-empty, and alerts only about the first
     * missing one. For example, an empty name with phone "600" shows the name alert and returns
     * false. Text made only of spaces counts as filled.
     */
    private boolean data_nosaved(){
        boolean can_do =  false;

        if(assetName.getText().toString().equals(""))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.setMessage(this.getString(R.string.name_asset_required));
            AlertDialog afd = builder.create();
            afd.show();
        }
        else if(assetPhone.getText().toString().equals("")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.setMessage(this.getString(R.string.phone_asset_required));
            AlertDialog afd = builder.create();
            afd.show();
        }else{
            can_do =  true;
        }

        return can_do;
    }
    private void modifyAsset() {
        if (Utils.isNetworkAvailable(this)) {
            // The || short-circuits, so automatic login skips data_nosaved and its alerts
            // entirely.
            if((Constants.sp.getBoolean("automaticLogin",false)) || (data_nosaved())) {

                String assetNameStr;
                String assetPhoneStr;
                if (Constants.sp.getBoolean("automaticLogin",false)) {
                    // Name and phone both take the phone saved by loginAutomatic, or an empty
                    // string when none was saved.
                    assetNameStr = Constants.sp.getString("phone", "");
                    assetPhoneStr = Constants.sp.getString("phone", "");
                    Constants.sp.edit().putString("worker_name", assetNameStr).commit();
                }
                else {
                    assetNameStr = assetName.getText().toString();
                    assetPhoneStr = assetPhone.getText().toString();
                }

                // worker_name is committed before the request is sent, so it stays set even if
                // setAssetInfo fails.
                Constants.sp.edit().putString("worker_name", assetNameStr).commit();

                // The description is always read from its field, also under automatic login.
                setAssetInfo(license, Constants.sp.getString(Constants.DEVICE_ID, null), assetNameStr, assetDesc.getText().toString(), assetPhoneStr);
            }
        } else {
            // Offline, only an alert is shown and nothing is saved or sent.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            builder.setMessage(this.getString(R.string.no_internet));
            AlertDialog afd = builder.create();
            afd.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_accept, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_accept) {

            // Returns true in every case, whether or not modifyAsset sent a request.
            modifyAsset();


            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving out the super call keeps the back key from closing this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
