/*
 * Registers this device for a user against the web service and then routes to the next screen.
 * onCreate styles the action bar, loads the shared preferences held in Constants and binds the
 * form. When the "automaticLogin" preference is set, it calls registerUser at once with the stored
 * "user" and "pwd" values instead of waiting for input. Otherwise the accept menu item validates
 * the two password fields and checks the network before calling registerUser. registerUser posts a
 * "signIn" operation through the shared Volley queue, and its listener stores the returned asset
 * id. It then opens the web view, opens the navigation screen or fetches the company image,
 * depending on the "url_i" preference.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.fichaje.WebViewFichajeActivity;
import es.meldatra.geogestion.location.NavigationActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterUserActivity extends AppCompatActivity {

    private static final String TAG = "RegisterUserActivity";
    private EditText user;
    private EditText pwd;
    private EditText pwd2;
    private CheckBox checkMassive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app name is wrapped in a span so the title shows in a custom typeface from the
        // assets, and the icon is set to a transparent drawable so only the text appears.
        final SpannableString s = new SpannableString(this.getString(R.string.app_name));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        this.getSupportActionBar().setTitle(s);

        // Constants.sp is static and shared with other screens, so it is created only when still
        // null and reused afterwards; Constants.appContext is reassigned on every onCreate.
        if (Constants.sp==null) Constants.sp = PreferenceManager.getDefaultSharedPreferences(this);
        Constants.appContext=getApplicationContext();

        setContentView(R.layout.activity_register_user);
        user=(EditText)findViewById(R.id.user);
        pwd=(EditText)findViewById(R.id.pwd);
        pwd2=(EditText)findViewById(R.id.pwd2);
        checkMassive=(CheckBox)findViewById(R.id.massive);

        // The massive checkbox is only shown when a "url_i" preference already exists, because the
        // response handler only reads it in that same branch.
        if (!Utils.getStringPrefs("url_i","").isEmpty()) checkMassive.setVisibility(View.VISIBLE);

        // With "automaticLogin" set, registration starts before the user touches the form and
        // skips the network check done in onOptionsItemSelected; empty strings are sent when no
        // credentials are stored.
        if (Constants.sp.getBoolean("automaticLogin",false)){
           registerUser(Utils.getStringPrefs("user",""),Utils.getStringPrefs("pwd",""));
        }

    }

    //   ------------------------ REGISTRO DE USUARIO------------------------
    private void registerUser(final String user, final String pwd){

        // "uid" and "serial" come from the "UID" and "license" preferences, read with a null
        // default.
        Map<String, String> params = new HashMap<String, String>();
        params.put("op", "signIn");
        params.put("user", user);
        params.put("pass", pwd);
        params.put("uid", Utils.getStringPrefs("UID", null));
        params.put("serial", Utils.getStringPrefs("license", null));
        // La contraseña no se escribe en el log
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.put("pass", "***");
        HyperLog.i(TAG,"parametros:"+logParams);

        // The progress dialog stays up until one of the two listeners hides it, and both do so as
        // their first step.
        final ProgressDialog dialog=new ProgressDialog(this);
        dialog.setMessage(getString(R.string.wait));
        dialog.show();

        // The base address comes from the "URL_WS" preference with a built-in default; the map
        // becomes the JSON body, and Volley calls the listeners back on the main thread.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://api.example:8007") + "/mobileController.m2m", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.hide();
                try {
                    HyperLog.i(TAG,"response:"+response);

                    // A "code" of "0" means success; any other code carries a "text" key that is
                    // looked up as a string resource name and shown in an alert. A missing key
                    // throws JSONException and ends in the catch below.
                    if (response.getString("code").equals("0")){
                        // The network is checked again here; if it has dropped, nothing is saved
                        // and only the no-internet alert appears.
                        if (Utils.isNetworkAvailable(RegisterUserActivity.this)) {
                            // "assetId" and the Constants.DEVICE_ID preference both receive the
                            // same "asset_id" value.
                            Utils.setBooleanPrefs("isRegistered", true);
                            Utils.setStringPrefs("assetId", response.getString("asset_id"));
                            Utils.setStringPrefs(Constants.DEVICE_ID, response.getString("asset_id"));

                            // A non-empty "url_i" selects the clock-in flow, where the credentials
                            // are stored and the next screen opened; otherwise only the company
                            // image is requested and no screen is started here.
                            if (!Utils.getStringPrefs("url_i","").isEmpty()){
                                // A ticked box overwrites "url_i" with the "url" preference, so
                                // the test below reads the new value. For example, if "url" is
                                // empty, "url_i" becomes empty and the else branch opens
                                // NavigationActivity.
                                if (checkMassive.isChecked()) Utils.setStringPrefs("url_i",Utils.getStringPrefs("url",""));
                                Utils.setStringPrefs("user", user);
                                Utils.setStringPrefs("pwd", pwd);

                                // A "url_i" that contains "asset" is never opened in the web view;
                                // NavigationActivity is shown instead.
                                if (!Utils.getStringPrefs("url_i","").isEmpty() && !Utils.getStringPrefs("url_i","").contains("asset")) {
                                    Intent intent=new Intent(RegisterUserActivity.this,WebViewFichajeActivity.class);
                                    intent.putExtra("url_i",Utils.getStringPrefs("url_i",""));
                                    startActivity(intent);
                                } else {
                                    Intent intent=new Intent(RegisterUserActivity.this,NavigationActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                // INICIO  CARGA DE IMAGEN DE EMPRESA --------------------------------------------------
                                if (Utils.isNetworkAvailable(RegisterUserActivity.this)) {

                                    // Reads the "license" and DEVICE_ID values through
                                    // Constants.sp, the latter just written above, and passes this
                                    // activity as the context.
                                    Utils.getCompanyImage(Constants.sp.getString("license", null),
                                            Constants.sp.getString(Constants.DEVICE_ID, null),RegisterUserActivity.this);
                                } else {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegisterUserActivity.this);
                                    alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    alertDialog.setMessage(getString(R.string.no_internet));
                                    AlertDialog dialog_a = alertDialog.create();
                                    dialog_a.show();
                                }

                            }

                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegisterUserActivity.this);
                            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alertDialog.setMessage(getString(R.string.no_internet));
                            AlertDialog dialog_a = alertDialog.create();
                            dialog_a.show();
                        }
                    } else {
                        Utils.showAlert(RegisterUserActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(),response.getString("text"))));
                    }
                }catch (Exception e){
                    // The isFinishing guard keeps an alert from being shown on an activity that is
                    // closing; the fallback text is the "WS_CONNECT_EXCEPTION" string resource.
                    if (!isFinishing()){
                        HyperLog.e(TAG,"Exception:"+e.getMessage());
                        Utils.showAlert(RegisterUserActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(),"WS_CONNECT_EXCEPTION")));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.hide();
                // Transport failures use the "Volley_Error" resource; the dialog was already
                // hidden even when the activity is finishing.
                if (!isFinishing()) {
                    HyperLog.e(TAG,"VolleyError:registerUser:"+error.getMessage());
                    Utils.showAlert(RegisterUserActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(),"Volley_Error")));
                }
            }
        });

        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // menu_accept supplies the action_accept item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_accept, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        if (menuItem.getItemId() == R.id.action_accept) {
            // The password must be non-empty and match the confirmation, ignoring case, so "Abc"
            // and "abc" pass while "" and "" fail the first test and show the same_pwd alert.
            if (!pwd.getText().toString().equalsIgnoreCase("") && pwd.getText().toString().equalsIgnoreCase(pwd2.getText().toString())){
                if (Utils.isNetworkAvailable(RegisterUserActivity.this)) {
                    // Hides the soft keyboard from the focused view so it does not cover the
                    // progress dialog; skipped when no view has focus.
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    registerUser(user.getText().toString(), pwd.getText().toString());
                } else {
                    AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(RegisterUserActivity.this);
                    alertDialog2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialog2.setMessage(getString(R.string.no_internet));
                    AlertDialog dialog2 = alertDialog2.create();
                    dialog2.show();
                }
            } else Utils.showAlert(this,getString(R.string.same_pwd));
            // The accept item is always consumed, whatever the outcome; other items go to the
            // superclass.
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


}
