/*
 * Shows the company profile screen: onCreate restores a Base64 logo cached in shared preferences,
 * decoding it downsampled to fit the logo view, and then, if the network is up, calls getPerfilMC
 * with the stored license and device id. getPerfilMC posts a getAssetInfoMC request through
 * Volley; its response fills the name, address, contact and phone views and caches the name.
 * Server error codes and failures appear as alerts whose text is looked up by string-resource
 * name. Constants.sp is assigned in onCreate before it is read here and in the response listener.
 */
package es.meldatra.geogestion.yo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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

public class CompanyActivity extends AppCompatActivity {
	/**
	 * Replaced in onCreate by the stored "license" preference, which is null when that key is
	 * absent, and then sent as the serial parameter.
	 */
	private String license = "";
	private TextView company_name, company_address, company_phone, company_contact;
	private ImageView company_logo;
	private static final String TAG = "CompanyActivity";
	private static final String DIALOG_ERROR = "dialog_error";
	static final int REQUEST_IMAGE_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company);
		SpannableString s = new SpannableString(getString(R.string.app_name));
		s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		actionbar.setTitle(s);
		Constants.appContext = this.getApplicationContext();
		// Shared preferences are kept in a static field so the listeners below and the Utils
		// helpers can read them.
		Constants.sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		Constants.appContext = this.getApplicationContext();
		license = Constants.sp.getString("license", null);

		company_name = (TextView)this.findViewById(R.id.company_name);
		company_address = (TextView)this.findViewById(R.id.company_address);
		company_phone = (TextView)this.findViewById(R.id.company_phone);
		company_contact = (TextView)this.findViewById(R.id.company_contact);
		company_logo = (ImageView)this.findViewById(R.id.company_logo);


		
		if (Constants.sp.getString("company_image",null) != null){
			Bitmap bitmap = null;
			String encodedImage = Constants.sp.getString("company_image",null);
		    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		    // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
		    // yields no bitmap, so bitmap stays null until the loop below.
		    bmOptions.inJustDecodeBounds = true;
			try {
					byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
					bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, bmOptions);


					int photoW = bmOptions.outWidth;
					int photoH = bmOptions.outHeight;
					int targetW = company_logo.getMaxWidth();
					int targetH = company_logo.getMaxHeight();
					double scaleByW = photoW / (double)targetW;
					double scaleByH = photoH / (double)targetH;
					// The smaller of the two ratios is used, but never below 1, and then rounded
					// down to a power of two. For example, a 1000x600 image with a 200x200 limit
					// gives ratios 5 and 3, so scale 3, log 1 and finalScale 2.
					int scale = (int)Math.max(1.0, Math.min(scaleByW, scaleByH));
					int log = (int)Math.floor(Math.log(scale) / Math.log(2.0));
					int finalScale = (int)Math.pow(2.0, log);

					try {
						bmOptions.inJustDecodeBounds = false;
					    bmOptions.inSampleSize = finalScale;
					    bmOptions.inPurgeable = true;
					    int nextScale = finalScale;
					    // Each pass decodes at the current inSampleSize and shows the result.
					    // After an OutOfMemoryError the sample size becomes the doubled nextScale
					    // for the next pass. Starting from finalScale 2, the attempts use 2, 4, 8
					    // and so on. The loop stops once a bitmap exists or nextScale passes 256.
					    do {
					    	nextScale *= 2;
					    	try {
								bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, bmOptions);
								BitmapDrawable mBitmapDrawable = new BitmapDrawable(this.getResources(), bitmap);
								this.company_logo.setImageDrawable(mBitmapDrawable);
					    	} catch (OutOfMemoryError err) {
					    		// Retry with a larger sample size after running out of memory
					    		HyperLog.e(TAG, "OutOfMemoryError" + err.toString());
					    		bmOptions.inSampleSize = nextScale;
					    	}
					    } while (bitmap == null && nextScale <= 256);
					} catch (OutOfMemoryError err) {
						HyperLog.e(TAG, "OutOfMemoryError" + err.toString());
					}
			} catch (OutOfMemoryError err) {
				HyperLog.e(TAG, "OutOfMemoryError" + err.toString());
			}
		}
		// Without a network the profile is not requested. Only an informational dialog appears,
		// and its OK button just dismisses it.
		if (Utils.isNetworkAvailable(this)) {
			this.getPerfilMC(license, Constants.sp.getString(Constants.DEVICE_ID, null));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(R.string.ok, new OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.setMessage(this.getString(R.string.no_internet));
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Returns true without inflating anything, so the options menu has no items.
	 */
	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {  
		return true;  
	}

	/**
	 * Sends serial and imei as they are, even when either one is null.
	 */
	public void getPerfilMC(String serial, String imei) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "getAssetInfoMC");
		params.put("serial", serial);
		params.put("imei", imei);
		HyperLog.i(TAG, "parametros:op=" + params.get("op"));

		// Hidden in both the success and the error listener, so it stays up until Volley delivers
		// a result.
		final ProgressDialog progressBar = new ProgressDialog(this);
		progressBar.setMessage(this.getString(R.string.wait));
		progressBar.show();

		// The base URL comes from the URL_WS preference, with a fixed fallback, and the controller
		// path is appended to it.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS","https://ws.example:8007")+"/mobileController.m2m", new JSONObject(params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				progressBar.hide();
				try {
					// A code of "0" means success. It also triggers Utils.getPlan with the stored
					// license and device id. Each company field is shown only when it is present
					// and non-null, and only the name is persisted, under "company_name".
					if (response.getString("code").equals("0")) {
						Utils.getPlan(Utils.getStringPrefs("license", null), Utils.getStringPrefs(Constants.DEVICE_ID, null),null);
						if (!response.isNull("company")) {
							JSONObject company = (JSONObject) response.get("company");
							if (!company.isNull("name")) {
								String name = company.getString("name");
								company_name.setText(name);
								Constants.sp.edit().putString("company_name", name).commit();
							}
							if (!company.isNull("address")) {
								String address = company.getString("address");
								company_address.setText(address);
							}
							if (company.has("contact") && !company.isNull("contact")) {
								String contact = company.getString("contact");
								company_contact.setText(contact);
							}
							if (!company.isNull("phone")) {
								String phone = company.getString("phone");
								company_phone.setText(phone);
							}
						}

					} else {
						// On a non-zero code, the server's "text" value is treated as the name of
						// a string resource for the alert.
						Utils.showAlert(CompanyActivity.this,
								getString(Utils.getStringIdentifier(getApplicationContext(),response.getString("text"))));
					}
				} catch (OutOfMemoryError err) {
					HyperLog.e(TAG, "OutOfMemoryError" + err.toString());
				} catch (Exception e) {
					if (!isFinishing()){
						HyperLog.e(TAG, "Exception:"+e.getMessage());
						Utils.showAlert(CompanyActivity.this,
								getString(Utils.getStringIdentifier(getApplicationContext(),"WS_Service_Error")));
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressBar.hide();
				// Skips the alert when the activity is already closing, since showing a dialog on
				// a finishing activity is pointless.
				if (!isFinishing()){
					HyperLog.e(TAG, "VolleyError:getPerfilMC:"+error.getMessage());
					Utils.showAlert(CompanyActivity.this,
							getString(Utils.getStringIdentifier(getApplicationContext(),"Volley_Error")));
					
				}
			}
		});
		// Queues the request on the shared singleton queue and returns at once. Results arrive
		// later through the two listeners.
		MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest); 
	}
}
