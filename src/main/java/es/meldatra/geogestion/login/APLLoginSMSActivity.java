/*
 * Runs the second login step: onCreate takes phone, license and an optional pin from the intent,
 * and pinAutomatic submits a pin through validatePin at once, with no user action. validatePin
 * posts the pin with device data and the push registration id. On code "0" it commits the license
 * and the isLogged flag and copies url_i and url into preferences. Any pin other than NO_PIN then
 * stores the returned asset_id and opens AssetActivity. NO_PIN either fetches the company image or
 * opens a web view or NavigationActivity, depending on the stored url_i.
 */
package es.meldatra.geogestion.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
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

public class APLLoginSMSActivity extends AppCompatActivity {

    private static final String TAG = "APLLoginSMSActivity";
	public TextView editSmsCode;
	/**
	 * The pin initializer is overwritten in onCreate by the intent extra, which can be null;
	 * phoneNumber and license can be null as well.
	 */
	String phoneNumber, license, pin = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        SpannableString s = new SpannableString(getString(R.string.app_name));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources()
                .getColor(android.R.color.transparent)));

        getSupportActionBar().setTitle(s);

		this.phoneNumber = getIntent().getStringExtra("phone");
		this.license = getIntent().getStringExtra("license");
		this.pin = getIntent().getStringExtra("pin");
        setContentView(R.layout.loginsmsscreen);

		// Assigns the shared preferences only if no earlier screen has done so, before
		// pinAutomatic reads them.
		if(Constants.sp == null){
			Constants.sp = PreferenceManager.getDefaultSharedPreferences(this);
		}
		Constants.appContext = getApplicationContext();

		this.editSmsCode= findViewById(R.id.editSmsCode);
		pinAutomatic();
	}

	/**
	 * Fills the field with the intent pin when it is non-empty and with a fixed fallback value
	 * otherwise. It then validates using the field text, the stored device id and the stored
	 * registration id.
	 */
	private void pinAutomatic (){
        if (this.pin != null && !this.pin.equalsIgnoreCase("")){

            this.editSmsCode.setText(this.pin);
        }
        else{
            String pin = "0000";
            editSmsCode.setText(pin);
        }

        if (this.editSmsCode.getText().toString() != null){
			validatePin(this.phoneNumber,this.license,Constants.sp.getString(Constants.DEVICE_ID,null),this.editSmsCode.getText().toString() ,Constants.sp.getString("registration_id",""));

		} else {
			Utils.showAlert(this, this.getString(R.string.Pin_Empty) );

		}
	}
		/**
		 * Sends the pin, phone, serial and device id together with fixed protocol and client
		 * fields and the device's serial, brand and model; the result decides which screen comes
		 * next.
		 */
		public void validatePin(final String phone,final String serial, final String imei, final String pin, final String pushid)
		{
			Map<String, Object> params = new HashMap<>();
			params.put("op", "validatePin");
			params.put("phone", phone);
			params.put("serial", serial);
			params.put("imei", imei);
			params.put("pin", pin);
			params.put("alias", Build.SERIAL.toUpperCase());
			params.put("protocol", "Owa11A");
			params.put("version", "v0.16");
			params.put("transport", "TCP/IP");
			params.put("os_icon", "fa fa-android");
			params.put("maker", Build.BRAND);
			params.put("model", Build.MODEL);
			params.put("os", "Android");
			params.put("preloaded",true);
			// An empty registration id leaves pushid out of the request and sets push_pending to
			// true instead.
			if (!pushid.equals(""))
				params.put("pushid",pushid);
			else
				Utils.setBooleanPrefs("push_pending",true);
			params.put("uid", Utils.getStringPrefs("UID",""));
			// El pin no se escribe en el log
			Map<String, Object> logParams = new HashMap<>(params);
			logParams.remove("pin");
			HyperLog.i(TAG,"parametros:" + logParams);

			final ProgressDialog mDialog = new ProgressDialog(this);
			mDialog.setMessage(getString(R.string.wait));
			mDialog.show();

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
					Utils.getStringPrefs("URL_WS","https://ws-host.example:8007") + "/mobileController.m2m", new JSONObject(params),
					response -> {
						mDialog.hide();
						try {
							HyperLog.i(TAG,"response:" + response);
							if (response.getString("code").equals("0"))
							{
								// commit() writes synchronously, so a later start of
								// APLLoginActivity finds the license and skips its form.
								SharedPreferences.Editor editor = Constants.sp.edit();
								editor.putString("license", license);
								editor.putBoolean("isLogged", true);
								editor.commit();
								// A missing or empty url_i clears both url_i and url; otherwise
								// both are copied, and a response that has url_i but no url throws
								// and ends in the WS_Service_Error alert.
								if (!response.has("url_i") || response.getString("url_i").isEmpty()) {
									Utils.setStringPrefs("url_i","");
									Utils.setStringPrefs("url","");
								}
								else {
									Utils.setStringPrefs("url_i",response.getString("url_i"));
									Utils.setStringPrefs("url",response.getString("url"));
								}

								//Con pin pasa directamente a los datos del asset
								if(!pin.equalsIgnoreCase("NO_PIN")){
									// The pin parameter shadows the field, so this tests the value
									// actually sent, ignoring case ("no_pin" also counts as
									// NO_PIN). Any other value stores asset_id both as assetId and
									// as the device id, which AssetActivity sends as its imei.
									Utils.setStringPrefs("assetId",response.getString("asset_id"));
									Utils.setStringPrefs(Constants.DEVICE_ID,response.getString("asset_id"));
                                    startActivity(new Intent(this, AssetActivity.class));
                                }
                                else{
                                    // With no url_i, the company image is requested when online
                                    // and an alert is shown otherwise; this screen opens no other
                                    // activity on that path.
                                    if (Utils.getStringPrefs("url_i","").isEmpty()) {
                                        if (Utils.isNetworkAvailable(this))
                                            Utils.getCompanyImage(Constants.sp.getString("license",null), Constants.sp.getString(Constants.DEVICE_ID,null), this);
                                        else {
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
                                    }else {
										// With is_massive set, url replaces url_i before the check
										// below, so an empty url leads to NavigationActivity.
										if (Utils.getBooleanPrefs("is_massive",false))
											Utils.setStringPrefs("url_i", Utils.getStringPrefs("url",""));
										// A url_i containing "asset" anywhere opens
										// NavigationActivity. Any other non-empty value is loaded
										// in WebViewFichajeActivity, and FLAG_ACTIVITY_CLEAR_TOP
										// removes activities above an existing instance of it.
										if (!Utils.getStringPrefs("url_i","").isEmpty() && !Utils.getStringPrefs("url_i","").contains("asset")) {
											Intent intentUrl = new Intent(this, WebViewFichajeActivity.class);
											intentUrl.putExtra("url_i",Utils.getStringPrefs("url_i",""));
											intentUrl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intentUrl);
										} else {
                                            startActivity(new Intent(this, NavigationActivity.class));
                                        }
									}
								}
							}
							else
							{
								// Non-zero codes show the string resource named by the response's
								// text field, and the screen stays open.
								Utils.showAlert(this, this.getString(Utils.getStringIdentifier(getApplicationContext(),response.getString("text"))));
							}
						}
						catch(Exception e)
						{
							if (!isFinishing()) {
								HyperLog.e(TAG,"Exception:" + e.getMessage());
								Utils.showAlert(this, this.getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")) );
							}
						}
					},
					error -> {
						mDialog.hide();
						if (!isFinishing()) {
							HyperLog.e(TAG, "VolleyError:validatePin:" + error.getMessage());
							Utils.showAlert(this, this.getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")) );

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
		//Handle item selection
		int id = item.getItemId();
		if (id == R.id.action_accept) {
			if (Utils.isNetworkAvailable(this)) {
				// Accept reruns validatePin with the typed pin and the same stored ids as
				// pinAutomatic; offline it only alerts.
				if (this.editSmsCode.getText().toString() != null)
					validatePin(this.phoneNumber,this.license,Constants.sp.getString(Constants.DEVICE_ID,null),this.editSmsCode.getText().toString() ,Constants.sp.getString("registration_id",""));
				else {
					Utils.showAlert(this, this.getString(R.string.Pin_Empty) );
				}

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

			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
