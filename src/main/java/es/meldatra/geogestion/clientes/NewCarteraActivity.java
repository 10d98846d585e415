/*
 * Creates a new client portfolio from a name and a description typed by the user. onCreate also
 * stores the application context and the default shared preferences in the static fields of
 * Constants, which this class reads for the license and device id. The create menu item checks
 * connectivity and calls newCartera, which posts the request. On success it opens
 * CarterasActivity; a failure code, a malformed reply or a network error shows an alert instead.
 */
package es.meldatra.geogestion.clientes;

import android.app.ProgressDialog;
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
import androidx.core.app.NavUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Actividad que permite crear una nueva cartera de clientes. Para crear una nueva cartera es
 * necesario darle un nombre y una descripción.
 */
public class NewCarteraActivity extends AppCompatActivity {
    protected static final String TAG = "NewCarteraActivity";

    private EditText nameCartera;
    private EditText descCartera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_cartera);

        final SpannableString s = new SpannableString(this.getString(R.string.new_cartera));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        Constants.appContext = getApplicationContext();
        // Must be set before the create action reads the license and device id from Constants.sp.
        Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Constants.appContext = getApplicationContext();

        nameCartera = (EditText) findViewById(R.id.cartera_name);
        descCartera = (EditText) findViewById(R.id.cartera_desc);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_cartera, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Name and description are sent as typed; neither is checked for being empty here.
        if (id == R.id.action_create) {
            if (Utils.isNetworkAvailable(this)) {
                String name = nameCartera.getText().toString();
                String desc = descCartera.getText().toString();
                String license = Constants.sp.getString("license", null);
                String os_token = Constants.sp.getString(Constants.DEVICE_ID, null);
                newCartera(license, os_token, name, desc);
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                // OK only closes the dialog; the typed fields are kept so the user can try again.
                dialog.setPositiveButton(R.string.ok, (dialog1, which) -> {
                });

                dialog.setMessage(getString(R.string.no_internet));
                AlertDialog alert = dialog.create();
                alert.show();
            }
            return true;
        } else if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Realizar petición para crear una nueva cartera.
     * @param license Licencia del usuario.
     * @param os_token Identificador del dispositivo móvil.
     * @param name Nombre de la nueva cartera.
     * @param desc Descripción de la nueva cartera.
     */
    public void newCartera(String license, String os_token, String name, final String desc) {
        HashMap<String, String> map = new HashMap<>();
        // Request body for the new layer: operation name, license as serial, device id as imei,
        // plus the name and description.
        map.put("op", "newClientLayer");
        map.put("serial", license);
        map.put("imei", os_token);
        map.put("name", name);
        map.put("description", desc);
        HyperLog.i(TAG, "parametros:" + map);

        // Diálogo que muestra el estado de carga.
        final ProgressDialog progressDialog = new ProgressDialog(NewCarteraActivity.this);
        progressDialog.setMessage(getString(R.string.wait));
        // Both callbacks hide it, so it covers the whole request.
        progressDialog.show();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.server.example:8007") + "/mobileController.m2m", new JSONObject(map), response -> {
            progressDialog.hide();
            try {
                HyperLog.i(TAG, "response:" + response);
                // The string "0" in "code" means the portfolio was created.
                if(response.getString("code").equals("0")){
                    Intent intent = new Intent(this, CarterasActivity.class);
                    // Opens the portfolio list on success; this activity is not finished here.
                    startActivity(intent);
                }else{
                    // Otherwise the server's "text" value names the string resource shown in the
                    // alert.
                    Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                }
            } catch (Exception e) {
                // Se ha producido un error en el formato de respuesta JSON.
                if(!isFinishing()) {
                    // The alert is skipped if the activity is already finishing when the reply
                    // arrives.
                    HyperLog.e(TAG, "Exception:" + e.getMessage());
                    Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                }
            }
        }, error -> {
            progressDialog.hide();
            if(!isFinishing()) {
                // Volley reports network and HTTP failures here, and the same finishing check
                // applies.
                HyperLog.e(TAG, "VolleyError:newCartera:" + error.getMessage());
                Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        });

        // Queued asynchronously on the shared queue, so the method returns before any reply.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

}
