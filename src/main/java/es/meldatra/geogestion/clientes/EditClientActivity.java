/*
 * Lets the user rename one client and sends the new name to the web service. onCreate takes the
 * client id, current name and layer id from the launching Intent and fills the text field. The
 * create menu item calls saveName, which checks the text and connectivity before editName posts
 * the rename request. On a success code the layer id is handed on to ClientPoisActivity; any other
 * code, a malformed response or a network error shows an alert instead.
 */
package es.meldatra.geogestion.clientes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
 * Actividad que permite editar el nombre de un cliente.
 */
public class EditClientActivity extends AppCompatActivity {
    protected static final String TAG = "EditClientActivity";

    /**
     * Filled from Intent extras in onCreate; getStringExtra returns null for any extra the caller
     * did not put, so these defaults are then replaced by null.
     */
    private String idClient = "";
    private String nameClient = "";
    /**
     * Only kept so the success path can pass it back to ClientPoisActivity as the "idLayer" extra.
     */
    private String idLayer = "";

    private EditText clientName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_client);
        final SpannableString s = new SpannableString(this.getString(R.string.edit_client));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(s);

        idClient = getIntent().getStringExtra("idClient");
        nameClient = getIntent().getStringExtra("nameClient");
        idLayer = getIntent().getStringExtra("idLayer");

        clientName = (EditText) findViewById(R.id.mark_name);
        // Prefilled so that saving an untouched field sends the current name back.
        clientName.setText(nameClient);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_mark, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_create) {
            saveName();
            return true;
        } else if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Comprueba si se ha introducido el nombre del cliente y, si lo hay, lo envía al servidor.
     * Si el nombre está vacío, cierra la actividad.
     */
    public void saveName(){
        // An empty field means there is nothing to save, so the activity just closes and no
        // request is sent; whitespace-only text is not empty and is sent as typed.
        String strName = "";
        if (!clientName.getText().toString().equals("")) {
            strName = clientName.getText().toString();
            if (Utils.isNetworkAvailable(this)) {
                // Constants.sp is not assigned in this class, so it must already hold the shared
                // preferences; a missing license or device id comes back as null.
                String license = Constants.sp.getString("license", null);
                String os_token = Constants.sp.getString(Constants.DEVICE_ID, null);
                editName(license, os_token, strName, idClient);

            }else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                // The OK button has no action of its own; the dialog closes and the typed name
                // stays for another try.
                dialog.setPositiveButton(R.string.ok, (dialog1, which) -> {
                });

                dialog.setMessage(getString(R.string.no_internet));
                AlertDialog alert = dialog.create();
                alert.show();
            }
        } else {
            finish();
        }
    }

    /**
     * Editar nombre del cliente
     * @param license Licencia del usuario.
     * @param os_token Identificador del dispositivo móvil.
     * @param name Nuevo nombre del cliente.
     * @param idClient Identificador del cliente.
     */
    public void editName(final String license, final String os_token, final String name, String idClient) {
        // Request body for the rename: serial carries the license, imei the device id and
        // clientPoi the client being renamed.
        HashMap<String, String> map = new HashMap<>();
        map.put("op", "renameClientPoi");
        map.put("serial", license);
        map.put("imei", os_token);
        map.put("name", name);
        map.put("clientPoi", idClient);
        HyperLog.i(TAG, "parametros:" + map);

        // Diálogo que muestra el estado de carga.
        final ProgressDialog progressDialog = new ProgressDialog(EditClientActivity.this);
        progressDialog.setMessage(getString(R.string.wait));
        // Both the response and the error callbacks hide the dialog, so it stays up for the whole
        // request.
        progressDialog.show();

        // The endpoint comes from the URL_WS preference, with a fallback.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://ws.server.example:8007") + "/mobileController.m2m", new JSONObject(map), response -> {
            progressDialog.hide();
            try {
                HyperLog.i(TAG, "response:" + response);
                // The service signals success with the string "0"; a missing "code" key throws
                // JSONException and falls into the catch below.
                if(response.getString("code").equals("0")){
                    Intent intent = new Intent(this, ClientPoisActivity.class);
                    intent.putExtra("idLayer", idLayer);
                    startActivity(intent);
                }else{
                    // For any other code, the server's "text" value is used as the name of a
                    // string resource and shown in an alert.
                    Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                }
            } catch (Exception e) {
                // Se ha producido un error en el formato de respuesta JSON.
                if(!isFinishing()) {
                    // Runs only while the activity is not finishing, because the reply can arrive
                    // after the user has left; the alert uses the generic service error string.
                    HyperLog.e(TAG, "Exception:" + e.getMessage());
                    Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                }
            }
        }, error -> {
            progressDialog.hide();
            if(!isFinishing()) {
                HyperLog.e(TAG, "VolleyError:" + error.getMessage());
                Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        });

        // The request runs asynchronously on the shared queue, so editName returns at once and
        // both callbacks run later.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

}
