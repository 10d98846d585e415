/*
 * Signs a user in against the same web service and hands off to the SMS login screen. onCreate
 * styles the action bar, loads the shared preferences held in Constants, binds the form and links
 * the "login" text to APLLoginActivity. The accept menu item checks the network and calls signIn,
 * which posts a "signIn" operation. On success the listener stores the returned serial as the
 * license, the asset id, the registration flag, the massive choice and the credentials. It then
 * starts APLLoginSMSActivity with an empty phone and "NO_PIN" as the pin extra.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

public class SignInActivity extends AppCompatActivity {

    private static final String TAG = "SignInActivity";
    private EditText user;
    private EditText pwd;
    private CheckBox checkMassive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SpannableString s = new SpannableString(this.getString(R.string.app_name));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        this.getSupportActionBar().setTitle(s);

        // Constants.sp is static and shared, created only when still null; Constants.appContext is
        // reassigned every time.
        if (Constants.sp==null) Constants.sp = PreferenceManager.getDefaultSharedPreferences(this);
        Constants.appContext=getApplicationContext();

        setContentView(R.layout.activity_signin);
        user=(EditText)findViewById(R.id.user);
        pwd=(EditText)findViewById(R.id.pwd);
        checkMassive=(CheckBox)findViewById(R.id.massive);
        TextView login = (TextView)findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from the application object and this screen is not
                // finished, so it stays on the back stack.
                startActivity(new Intent(getApplication(),APLLoginActivity.class));
            }
        });
    }

    //   ------------------------ LOGIN DE USUARIO------------------------
    private void signIn(final String user, final String pwd){

        // Unlike the registration screen, no "serial" is sent; the license is taken from the
        // response instead.
        Map<String, String> params = new HashMap<String, String>();
        params.put("op", "signIn");
        params.put("user", user);
        params.put("pass", pwd);
        params.put("uid", Utils.getStringPrefs("UID", null));
        // La contraseña no se escribe en el log
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.put("pass", "***");
        HyperLog.i(TAG,"parametros:"+logParams);

        final ProgressDialog dialog=new ProgressDialog(this);
        dialog.setMessage(getString(R.string.wait));
        dialog.show();

        // Uses the same "URL_WS" base and endpoint as the registration screen, with the same
        // built-in default.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://api.example:8007") + "/mobileController.m2m", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.hide();
                try {
                    HyperLog.i(TAG,"response:"+response);

                    // Only a "code" of "0" counts as success; a missing "serial" or "asset_id"
                    // throws and is reported by the catch below.
                    if (response.getString("code").equals("0")){
                        // The returned serial is saved as "license" and also passed as an extra,
                        // so the next screen gets it both ways.
                        Utils.setStringPrefs("license", response.getString("serial"));
                        Utils.setStringPrefs("assetId", response.getString("asset_id"));
                        Utils.setStringPrefs(Constants.DEVICE_ID, response.getString("asset_id"));
                        Utils.setBooleanPrefs("isRegistered", true);

                        // "is_massive" is written on every successful sign-in, so an unticked box
                        // clears an earlier true value.
                        if (checkMassive.isChecked()) Utils.setBooleanPrefs("is_massive",true); else Utils.setBooleanPrefs("is_massive",false);
                        Utils.setStringPrefs("user", user);
                        Utils.setStringPrefs("pwd", pwd);

                        // This screen is not finished after starting the SMS screen, so back
                        // navigation returns to it.
                        Intent intent = new Intent(SignInActivity.this,APLLoginSMSActivity.class);
                        intent.putExtra("phone","");
                        intent.putExtra("license",response.getString("serial"));
                        intent.putExtra("pin","NO_PIN");
                        startActivity(intent);

                    } else {
                        Utils.showAlert(SignInActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(),response.getString("text"))));
                    }
                }catch (Exception e){
                    // The isFinishing guard keeps an alert from being shown on a closing activity;
                    // the fallback text is the "WS_CONNECT_EXCEPTION" resource.
                    if (!isFinishing()){
                        HyperLog.e(TAG,"Exception:"+e.getMessage());
                        Utils.showAlert(SignInActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(),"WS_CONNECT_EXCEPTION")));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden before the guard, so it closes even when no alert is shown.
                dialog.hide();
                if (!isFinishing()) {
                    HyperLog.e(TAG,"VolleyError:signIn:"+error.getMessage());
                    Utils.showAlert(SignInActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(),"Volley_Error")));
                }
            }
        });

        // Add the request to the RequestQueue.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_accept, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        if (menuItem.getItemId() == R.id.action_accept) {
            // The fields are sent as typed, even when empty, and the server's code decides the
            // outcome.
            if (Utils.isNetworkAvailable(SignInActivity.this)) {
                signIn(user.getText().toString(), pwd.getText().toString());
            } else {
                AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(SignInActivity.this);
                alertDialog2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog2.setMessage(getString(R.string.no_internet));
                AlertDialog dialog2 = alertDialog2.create();
                dialog2.show();
            }
          // The accept item is always consumed; other items go to the superclass.
          return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


}
