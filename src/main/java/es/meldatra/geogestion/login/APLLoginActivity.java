/*
 * Handles the first login step: when a license is already stored in the shared preferences it goes
 * straight to NavigationActivity, otherwise it shows phone and license-code fields. validateSerial
 * posts these values and the device id to the web service through the shared Volley queue. On code
 * "0" it resets the registration flags, stores the navigation setting and opens
 * APLLoginSMSActivity with phone and license as extras. When the automaticLogin preference is set,
 * loginAutomatic takes both values from the launching intent and validates without user input.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.location.NavigationActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class APLLoginActivity extends AppCompatActivity {

	private static final String TAG = "APLLoginActivity";

	private EditText editPhone, editCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The span runs from 0 to the title's length, and EXCLUSIVE_EXCLUSIVE keeps text inserted
		// at either edge from taking the typeface.
		SpannableString s = new SpannableString(getString(R.string.app_name));
		s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		getSupportActionBar().setIcon(new ColorDrawable(this.getResources()
				.getColor(android.R.color.transparent)));

		getSupportActionBar().setTitle(s);

		// Constants.sp is a shared static that is assigned only if no earlier screen has done so;
		// every later read in this class depends on it.
		if(Constants.sp == null){
			Constants.sp = PreferenceManager.getDefaultSharedPreferences(this);
		}
		Constants.appContext = getApplicationContext();

		// The license is written only after a successful PIN step in APLLoginSMSActivity, so a
		// stored license skips the form and no layout is inflated.
		if(Constants.sp.getString("license",null) != null){
			startActivity(new Intent(this,NavigationActivity.class));
		}
		else {
			setContentView(R.layout.activity_apllogin);
			editPhone = (EditText) this.findViewById(R.id.editPhoneNumber);
			editCode = (EditText) this.findViewById(R.id.editlicensecode);

			TextView signinTv = findViewById(R.id.signin);
			signinTv.setOnClickListener(v -> startActivity(new Intent(getApplication(), SignInActivity.class)));

			// Phone and license come from intent extras and are null when the launcher did not
			// supply them.
			if (Constants.sp.getBoolean("automaticLogin", false)) {

				String license = getIntent().getStringExtra("license");
				String phone = getIntent().getStringExtra("phone");
				loginAutomatic(phone,license);
			}
		}

	}

	/**
	 * commit() saves the phone synchronously, so AssetActivity can later read it under automatic
	 * login.
	 */
	private void loginAutomatic( final String phone, final String license){

		//Guarda el teléfono en las preferencias
		Constants.sp.edit().putString("phone",phone).commit();

		editPhone.setText(phone);
		editCode.setText(license);
		if (Utils.isNetworkAvailable(this)) {
			// The values are read back from the fields, so the request sends exactly what the form
			// shows.
			validateSerial(this.editPhone.getText().toString(), this.editCode.getText().toString(), Constants.sp.getString(Constants.DEVICE_ID,null));
		} else {
			// Offline, only an alert is shown; its OK button needs no code because the dialog
			// closes on click.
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

	/**
	 * Every parameter is sent as a JSON string, and uid falls back to an empty string when the
	 * preference is missing. The full parameters, serial included, go to the log.
	 */
	private void validateSerial(final String phone, final String serial, final String imei)
	{
		Map<String, String> params = new HashMap<>();
		params.put("op", "validateSerial");
		params.put("phone", phone);
		params.put("serial", serial);
		params.put("imei", imei);
		params.put("uid", Utils.getStringPrefs("UID",""));
		HyperLog.i(TAG,"parametros:" + params);

		final ProgressDialog mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.wait));
		mDialog.show();

		// Posts to the base URL stored as URL_WS, or a default base when it is unset, plus the
		// controller path; both callbacks hide the progress dialog first.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				Utils.getStringPrefs("URL_WS", "https://ws-host.example:8007") + "/mobileController.m2m", new JSONObject(params),
				response -> {
					mDialog.hide();
					try {
						HyperLog.i(TAG,"response:" + response);
						// Success is the string "0"; any other code carries a text field naming
						// the string resource to show.
						if (response.getString("code").equals("0"))
						{
							//Marca la aplicación como no registrada todavía.
							Utils.setBooleanPrefs("isRegistered",false);

							//Establece que el asset todavía no está validado a false.
							Utils.setBooleanPrefs("asset_validated",false);

							//Lee la configuración
							if (!response.isNull("config")){
								// A config object without a boolean navigation key makes
								// getBoolean throw, which ends in the WS_CONNECT_EXCEPTION alert
								// and no screen change.
								JSONObject config = response.getJSONObject("config");
								//Habilita o deshabilita la navegación si así está configurado
								Utils.setBooleanPrefs("navigation", config.getBoolean("navigation"));
							}

							// Pasa a la pantalla de introducir el Pin
							Intent registerIntent = new Intent(this,APLLoginSMSActivity.class);
							registerIntent.putExtra("phone", editPhone.getText().toString());
							registerIntent.putExtra("license", editCode.getText().toString());
							startActivity(registerIntent);
						}
						else
						{
							Utils.showAlert(this, this.getString(Utils.getStringIdentifier(getApplicationContext(),response.getString("text")) ));

						}
					}
					catch(Exception e)
					{
						// Alerts are skipped once the activity is finishing, since no dialog can
						// be attached to it then.
						if (!isFinishing()) {
							HyperLog.e(TAG, "Exception:" + e.getMessage());
							Utils.showAlert(this, this.getString(Utils.getStringIdentifier(getApplicationContext(), "WS_CONNECT_EXCEPTION")));
						}
					}
				},
				error -> {
					mDialog.hide();
					if (!isFinishing()) {
						HyperLog.e(TAG,"VolleyError:validateSerial:" + error.getMessage());
						Utils.showAlert(this, this.getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
					}
				});

		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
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
		// Accept reruns validateSerial with whatever is typed, using the same offline alert as
		// loginAutomatic.
		if (id == R.id.action_accept) {
			if (Utils.isNetworkAvailable(this)) {
				this.validateSerial(editPhone.getText().toString(),
						this.editCode.getText().toString(), Constants.sp.getString(Constants.DEVICE_ID,null));
			} else {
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

			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
