/*
 * Builds the list of selectable fields from the crmConfLocal preference, shows it through
 * SettingListAdapter, then asks the server for the current plan. When crmConfLocal is stored, the
 * list starts with two fixed entries and adds each clientExtraFields element whose type isn't
 * "file". That array is also mirrored into the clientExtraFields preference. getPlanParcial posts
 * a getPlan request through the shared Volley queue; when the server's extra fields differ from
 * the stored copy, it saves the new crmConf and restarts the activity, which rebuilds the list
 * from it. isFirstInstall and isInstallFromUpdate compare the package's first-install and
 * last-update times.
 */
package es.meldatra.geogestion.more;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.ExtraField;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {

    public static final String TAG = "SettingsActivity";
    private final LinkedList<String> mWordList = new LinkedList<>();
    private final ArrayList<ExtraField> mExtraFieldList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private SettingListAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Log.e(TAG, "onCreate");

        SpannableString s = new SpannableString(getString(R.string.settings));
        // The typeface span covers the whole title text, from 0 to its length.
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        HyperLog.e(TAG, "CRM_CONF_LOCAL: " + Utils.getStringPrefs("crmConfLocal", null));
        // Without a stored crmConfLocal the list stays empty and the clientExtraFields preference
        // is left untouched.
        if (Utils.getStringPrefs("crmConfLocal", null) != null) {
            try {
                JSONObject jsonObject = new JSONObject(Utils.getStringPrefs("crmConfLocal", null));
                HyperLog.i(TAG, "CRMCONF-Server:jsonObject " + jsonObject.toString());
                // These two fixed entries take positions 0 and 1, which the adapter displays by
                // value rather than by name.
                mExtraFieldList.add(new ExtraField("REF", "Referencia"));
                mExtraFieldList.add(new ExtraField("DIR", "Dirección"));
                if (jsonObject.has("clientExtraFields")) {
                    JSONArray jsonArray = (JSONArray) jsonObject.get("clientExtraFields");
                    HyperLog.i(TAG, "CRMCONF-Extra:jsonArray " + jsonArray.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = (JSONObject) jsonArray.get(i);
                        ExtraField extraField = new ExtraField(c);
                        // Fields of type "file" are left out of the switch list but still stay in
                        // the array saved below.
                        if (!extraField.getType().equals("file")){
                            mExtraFieldList.add(extraField);
                        }
                    }
                    // Saving the raw array lets getPlanParcial compare it with the server copy.
                    // When crmConfLocal has no array an empty string is saved instead, which never
                    // equals a JSON array's text, so any server array then counts as changed.
                    Utils.setStringPrefs("clientExtraFields", jsonArray.toString());
                    Log.e(TAG,"-->" + Utils.getStringPrefs("crmConfLocal", null));
                    Log.e(TAG,"CLIENTEXTRA-->" + Utils.getStringPrefs("clientExtraFields", null));
                } else {
                    HyperLog.e(TAG,"CRMCONF- No tiene extra fields");
                    Utils.setStringPrefs("clientExtraFields", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mRecyclerView = findViewById(R.id.recycler_settings);
        mAdapter = new SettingListAdapter(this, mExtraFieldList);
        mRecyclerView.setAdapter(mAdapter);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                                                                linearLayoutManager.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // Called after the adapter is attached, so the list first shows the stored data; a server
        // reply may later restart the activity with new fields.
        getPlanParcial(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null), this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Static, taking the activity only so a changed configuration can restart it.
     */
    public static void getPlanParcial(String serial, String imei, Activity activity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("op", "getPlan");
        params.put("serial", serial);
        params.put("imei", imei);
        HyperLog.i(TAG, "parametros:" + params);

        // The base address comes from the URL_WS preference, with a built-in default, and the
        // controller path is appended to it.
        String url = Utils.getStringPrefs("URL_WS", "https://tracking.example:8007");
        url = url + "/mobileController.m2m";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, url, new JSONObject(params), response -> {
                    HyperLog.i(TAG, "response:" + response);

                    try {
                        HyperLog.i(TAG, "response:" + response);
                        // Only code "0" is acted on; any other code leaves the stored
                        // configuration unchanged.
                        if (response.getString("code").equals("0")) {

                            if (response.getJSONObject("config").has("crmConf") && !response.getJSONObject("config").isNull("crmConf")) {

                                if (response.getJSONObject("config").getJSONObject("crmConf").has("clientExtraFields")) {
                                    String oldClientExtraFields = Utils.getStringPrefs("clientExtraFields", "");
                                    // Compares the two arrays' JSON text ignoring case, so a
                                    // change in field order or formatting also counts as
                                    // different.
                                    if (oldClientExtraFields.equalsIgnoreCase(response.getJSONObject("config").getJSONObject("crmConf").getJSONArray("clientExtraFields").toString())) {

                                        HyperLog.v(TAG, "ExtraFields not need to update");
                                    } else {
                                        // The whole server crmConf replaces crmConfLocal, which
                                        // drops switch selections SettingListAdapter stored there
                                        // unless the server copy contains them.
                                        Utils.setStringPrefs("crmConfLocal", response.getJSONObject("config").getJSONObject("crmConf").toString());

                                        // Restart the activity without animation to reload the fields
                                        activity.finish();
                                        // Finishes and relaunches the same Intent with no
                                        // transition animations, so the reload looks like a
                                        // refresh. The new onCreate saves the updated array, so
                                        // the next getPlan reply matches and causes no further
                                        // restart.
                                        activity.overridePendingTransition(0, 0);
                                        activity.startActivity(activity.getIntent());
                                        activity.overridePendingTransition(0, 0);
                                        HyperLog.v(TAG, "ExtraFields Update From Server");
                                    }

                                }
                            } else {
                                // A missing or null crmConf removes the key named "crmConf"
                                // through Utils.removeKey; crmConfLocal is not changed here.
                                Utils.removeKey("crmConf");
                            }
                        }

                    } catch (Exception e) {
                        // Parsing failures, such as a missing config object, end here and are only
                        // logged, and only when Constants.appContext has been set.
                        if (Constants.appContext != null) {
                            HyperLog.e(TAG, "VolleyException:" + e.getMessage());
                        }
                    }

                }, error -> {
                        if (Constants.appContext != null) {
                            HyperLog.e(TAG, "VolleyError:getPlan:" + error.getMessage());
                        }
                    });

        // The queue is obtained with Constants.appContext, which this activity does not set
        // itself.
        MySingleton.getInstance(Constants.appContext).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Returns true when the first-install and last-update times are equal, meaning the app has not
     * been updated since it was installed. It also returns true when the package lookup fails.
     */
    public static boolean isFirstInstall(Context context) {
        try {
            long installed = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long updated = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            if (installed == updated) {
                return true;
            }
            else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * For a found package this is the exact inverse of isFirstInstall, but on lookup failure it
     * returns false, so both methods then disagree with an update having happened.
     */
    public static boolean isInstallFromUpdate (Context context) {
        try {
            long installed = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long updated = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            if (installed == updated) {
                return false;
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
