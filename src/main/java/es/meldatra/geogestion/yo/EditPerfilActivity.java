/*
 * Lets the worker edit their profile. onCreate copies five stored profile values into the form,
 * and the toolbar's create action checks that name and phone are filled before posting
 * "setAssetInfo" to the web service. A success reply closes the screen, and any error is shown as
 * an alert. It reads Constants.sp, which this class never assigns, so that handle must already be
 * set when the activity starts.
 */
package es.meldatra.geogestion.yo;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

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

public class EditPerfilActivity extends AppCompatActivity 
{
	protected static final String TAG = "EditPerfilActivity";
	/**
	 * Form fields read by savePerfil and sent in full to setPerfilMC.
	 */
	private TextView name, workrole, phone, email, desc;
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState ) 
	{
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_edit_perfil);

        SpannableString title = new SpannableString(getString(R.string.edit_profile));
        title.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(title); 
        
        // Only the application context is refreshed here; the preferences handle is reused as
        // already set.
        Constants.appContext = this.getApplicationContext();
        name = (TextView) findViewById(R.id.name);
        workrole = (TextView) findViewById(R.id.workrole);
        phone = (TextView) findViewById(R.id.phone);
        email = (TextView) findViewById(R.id.email);
        desc = (TextView) findViewById(R.id.desc);

        // Each stored value is copied only when present, so fields without one keep their layout
        // default.
        if(Constants.sp.getString("worker_name", null) != null)
            name.setText(Constants.sp.getString("worker_name", null));

        if(Constants.sp.getString("worker_phone", null) != null)
            phone.setText(Constants.sp.getString("worker_phone", null));

        if(Constants.sp.getString("worker_email", null) != null)
            email.setText(Constants.sp.getString("worker_email", null));

        if(Constants.sp.getString("worker_job", null) != null)
            workrole.setText(Constants.sp.getString("worker_job", null));

        if(Constants.sp.getString("worker_desc", null) != null)
            desc.setText(Constants.sp.getString("worker_desc", null));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	// Reuses the menu_new_mark layout; its action_create item triggers savePerfil.
    	getMenuInflater().inflate(R.menu.menu_new_mark, menu);
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.action_create)
        {
        	savePerfil();
        	return true;
        }
        if (itemId == android.R.id.home)
        {
            // Up navigation returns to the parent activity declared for this screen.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    public void savePerfil()
    {
    	// Name and phone are mandatory, checked for exact emptiness only, so whitespace passes.
    	// The other three fields may be empty.
    	if(name.getText().toString().equals("") || phone.getText().toString().equals(""))
    	{
    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> {

            });
            alertDialog.setMessage(getString(R.string.mandatory_data));
            alertDialog.create().show();
    	}
    	else
    	{
    		// When offline, only an alert is shown and nothing is sent.
    		if(Utils.isNetworkAvailable(EditPerfilActivity.this))
	        	setPerfilMC(Constants.sp.getString("license", null),Constants.sp.getString(Constants.DEVICE_ID, null), name.getText().toString(), 
	        			desc.getText().toString(), workrole.getText().toString(), phone.getText().toString(), email.getText().toString());
	        else
	        {
	        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    		alertDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
                    
	    		     });
	    		alertDialog.setMessage(getString(R.string.no_internet));
	    		alertDialog.create().show();
	         }
    	}
    }

    /**
     * Posts op "setAssetInfo". The license goes under "serial", the device id under "imei", and
     * the profile fields go under their own keys. Stored profile preferences are not updated here.
     */
    public void setPerfilMC(final String license, final String serial, final String name, final String desc, final String role, final String phone, final String email)
    {
    	Map<String, String> params = new HashMap<>();
        params.put("op", "setAssetInfo");
        params.put("serial", license);
        params.put("imei", serial);
        params.put("name", name);
        params.put("desc", desc);
        params.put("workRole", role);
        params.put("phone", phone);
        params.put("email", email);
        HyperLog.i("EditPerfilActivity", "parametros:" + params);
    	
        final ProgressDialog  progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wait));
        progressDialog.show();
	        
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                Utils.getStringPrefs("URL_WS", "https://ws.example:8007") + "/mobileController.m2m",
                new JSONObject(params),
                response -> {
                    progressDialog.hide();
                    try 
		        	{
                        HyperLog.i("EditPerfilActivity", "response:" + response);
                        String code = response.getString("code");

		                // Code "0" means saved. The dialog is cancelled before finish() closes the
		                // screen.
		                if(code.equals("0")) 
		                {
                            progressDialog.cancel();
		                	finish();
		                }
		                else 
		                {
		                	// The server's "text" is treated as the name of a string resource, and
		                	// the text of that resource is shown.
		                	String erroMsg = response.getString("text");
		            		String stringError =getString(Utils.getStringIdentifier(getApplicationContext(), erroMsg));
		            		Utils.showAlert(EditPerfilActivity.this, stringError);
		                }
		            } 
		            catch (Exception e) 
		            {
		            	// The alert is skipped when the activity is already finishing, because it
		            	// could not be shown.
		            	if (!isFinishing()) {
                            HyperLog.e("EditPerfilActivity", "Exception:" + e.getMessage());
		            		String stringError = getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error"));
		            		Utils.showAlert(EditPerfilActivity.this, stringError);
		            	}
		            }
                },
                error -> {
                    // Network or HTTP failures show the Volley_Error resource and leave the form
                    // open for another try.
                    progressDialog.hide();
                    if (!isFinishing()) {
                        HyperLog.e("EditPerfilActivity", "VolleyError:setPerfilMC:" + error.getMessage());
                        String stringError = getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error"));
                        Utils.showAlert(EditPerfilActivity.this, stringError);
		            	}
                });
        
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);
    }


}
