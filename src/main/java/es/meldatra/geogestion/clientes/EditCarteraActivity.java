/*
 * Lets the user change the name and description of one Cartera and sends the change to the server.
 * onCreate fills the two fields from the idCartera, nameCartera and descCartera extras set by the
 * list fragment's edit action. The action bar's create item calls saveCartera, which checks the
 * name and the network before editName posts a renameClientLayer request. On success the list
 * screen is started again and reloads; on failure an alert shows the server's message or a generic
 * error.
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
import java.util.Map;

import org.json.JSONObject;

public class EditCarteraActivity extends AppCompatActivity {

    protected static final String TAG = "EditCarteraActivity";
    private EditText nameEdit;
    private EditText descEdit;
    /**
     * Replaced in onCreate by the intent extras; getStringExtra returns null for a missing extra,
     * so these defaults do not remain in that case.
     */
    private String idCartera="";
    private String descCartera = "";
    private String nameCartera = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cartera);

        SpannableString s = new SpannableString(getString(R.string.edit_cartera));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(s);

        Constants.appContext = getApplicationContext();

        idCartera = getIntent().getStringExtra("idCartera");
        nameCartera = getIntent().getStringExtra("nameCartera");
        descCartera = getIntent().getStringExtra("descCartera");

        nameEdit = (EditText)findViewById(R.id.cartera_name);
        nameEdit.setText(nameCartera);
        descEdit = (EditText)findViewById(R.id.cartera_desc);
        descEdit.setText(descCartera);

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_mark, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The create item of the menu_new_mark menu acts as save on this screen.
        if (id == R.id.action_create) {
            saveCartera();
            return true;
        }
        if (id == android.R.id.home) {
            // Up goes to the parent activity declared for this one, not necessarily to the
            // previous screen.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }





    /**
     * An empty name cancels the edit and closes the screen with nothing sent; a name made only of
     * spaces, such as "  ", is not empty and is sent as it is.
     */
    public void saveCartera() {
        if (!nameEdit.getText().toString().equals("")) {
            if (Utils.isNetworkAvailable(this)) {
                // Constants.sp is not assigned in this class; it relies on the value set earlier
                // by CarterasActivity or its fragment.
                String serial = Constants.sp.getString("license", null);
                String imei = Constants.sp.getString(Constants.DEVICE_ID, null);
                editName(serial, imei, nameEdit.getText().toString(), descEdit.getText().toString(), idCartera);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {

                });
                builder.setMessage(getString(R.string.no_internet));
                builder.create().show();
            }
        } else {
            finish();
        }
    }



    /**
     * Both fields and the id are sent on every save, even if the text was not changed; clientLayer
     * tells the server which record to rename.
     */
    public void editName(final String serial,
                         final String imei, final String name, final String desc, final String idCartera) {

        Map<String, String> arguments = new HashMap<String, String>();
        arguments.put("op", "renameClientLayer");
        arguments.put("serial", serial);
        arguments.put("imei", imei);
        arguments.put("name", name);
        arguments.put("description", desc);
        arguments.put("clientLayer", idCartera);
        HyperLog.i(TAG, "parametros:" + arguments);

        final ProgressDialog progressDialog = new ProgressDialog(EditCarteraActivity.this);
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs
                ("URL_WS", "https://ws.example:8007")+ "/mobileController.m2m", new JSONObject(arguments),
                response -> {
                    // Hidden in both callbacks, so the dialog does not stay up after the request
                    // ends either way.
                    progressDialog.hide();
                    try {
                        HyperLog.i(TAG, "response:" + response);
                        String code = response.getString("code");
                        if (code.equals("0")) {

                            // On success, a new CarterasActivity is started, and its list fragment
                            // reloads from the server so the change shows. The screens above the
                            // existing list are cleared and this activity is finished.
                            Intent intent = new Intent(EditCarteraActivity.this, CarterasActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            // A code other than "0" keeps the user on this screen with the typed
                            // text intact, so the save can be tried again.
                            Utils.showAlert(EditCarteraActivity.this, getString(Utils.getStringIdentifier(
                                    getApplicationContext(),
                                    response.getString("text"))));
                        }
                    } catch (Exception e) {
                        // Skips the alert when the activity is already closing, since showing a
                        // dialog then is not possible.
                        if (!isFinishing()) {
                            HyperLog.i(TAG, "Exception:" + e.getMessage());
                            Utils.showAlert(EditCarteraActivity.this, getString(Utils.getStringIdentifier(
                                    getApplicationContext(), "WS_Service_Error")));
                        }
                    }
                }, error -> {
            progressDialog.hide();
            if (!isFinishing()) {
                HyperLog.i(TAG, "VolleyError:" + error.getMessage());
                Utils.showAlert(EditCarteraActivity.this, getString(Utils.getStringIdentifier(
                        getApplicationContext(), "Volley_Error")));
            }
        });
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }


}
