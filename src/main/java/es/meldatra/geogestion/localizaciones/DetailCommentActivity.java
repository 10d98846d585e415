/*
 * Fetches one comment from the server by the idComment extra and shows its identifier, text, time
 * and an optional base64 photo. onCreate binds the views, then either calls getComment or, when
 * offline, shows a no-internet dialog. getComment posts a poiMsgDetails request, and its response
 * listener writes the details object straight into the views. Apart from Up/Home handling, the
 * action bar menu is empty.
 */
package es.meldatra.geogestion.localizaciones;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import org.json.JSONException;
import org.json.JSONObject;

public class DetailCommentActivity extends AppCompatActivity {
	
	protected static final String TAG = "DetailCommentActivity";
	/**
	 * Filled by the response listener, so they must be bound in onCreate before getComment runs.
	 */
	TextView identifierComment, textComment, timeComment;
	LinearLayout layout_photo;
	ImageView photoComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_comment);

		//Personalizar ActionBar
		SpannableString s = new SpannableString(getString(R.string.comment));
		s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(),
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		getSupportActionBar().setTitle(s);
		
		//Obtenemos las variables del intent
		final String poimsg = getIntent().getStringExtra("idComment");
		Constants.appContext = getApplicationContext();
		// Initialized here because getComment reads the license and device id from Constants.sp.
		Constants.sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Constants.appContext = getApplicationContext();
		
		//Inicializamos las variables de la actividad
		identifierComment = (TextView) findViewById(R.id.comment_identifier);
		textComment = (TextView) findViewById(R.id.comment_text);
		timeComment = (TextView) findViewById(R.id.comment_time);
		photoComment = (ImageView) findViewById(R.id.comment_photo);
		layout_photo = (LinearLayout) findViewById(R.id.layout_photo);
		
		if (Utils.isNetworkAvailable(this)) {
			getComment(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), poimsg);
		}
		else {
			// Offline, only an OK dialog appears and the views keep their layout defaults.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(R.string.ok, new OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			builder.setMessage(getString(R.string.no_internet));
			AlertDialog alertDlg = builder.create();
			alertDlg.show();
		}
	}
	
	
	public void getComment(String serial, String imei, String poimsg) {
		
			/*-----------------
			  Parametros WS
			------------------*/
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("op", "poiMsgDetails");
		parametros.put("serial", serial);
		parametros.put("imei", imei);
		parametros.put("poimsg", poimsg);
		
		HyperLog.i(TAG, "parametros:" + parametros);
		
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.wait));
		dialog.show();

        // Port for the default base URL: 9009 when the newGeo preference is set, otherwise 8007. A
        // stored URL_WS replaces the whole base, port included.
        String port = "8007";
        if (Utils.getBooleanPrefs("newGeo", false)) {
            port = "9009";
        }

		String stringURL = Utils.getStringPrefs("URL_WS", "https://ws.example:" + port);
		String url = stringURL + "/mobileController.m2m";
		
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
			new JSONObject(parametros), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dialog.hide();
				try {
					HyperLog.i(TAG, "response:" + response);
					String code = response.getString("code");
					if (code.equals("0")) {
						
						try {
							// Fields come from the details object; identifier and comment are
							// optional, while ts is read without a check.
							JSONObject details = (JSONObject) response.get("details");
							String image = "";
							
							if (details.has("identifier")) {
								identifierComment.setText(details.get("identifier").toString());
							}
							
							if (details.has("comment")) {
								textComment.setText(details.get("comment").toString());
							}
							
							// ts is in seconds and becomes epoch milliseconds for DateUtils, e.g.
							// ts 1700000000 gives 1700000000000. A missing ts throws a
							// JSONException caught below, so the time and photo are then never
							// set.
							Long milliSeconds = (Integer) details.get("ts")* 1000l;
							// Time plus date with year, using abbreviated month and weekday names.
							int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
							String date = DateUtils.formatDateTime(DetailCommentActivity.this, milliSeconds, flags);
							timeComment.setText(date);
							
							if (details.has("image")) {
								image = details.get("image").toString();
							}
							
							if (!image.equals("")) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								// Lets the system reclaim the decoded pixels under memory
								// pressure.
								options.inPurgeable = true;
								// The image text is base64-decoded into raw bytes, then decoded
								// into a bitmap for the photo view.
								byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
								
								Bitmap bMap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
								Drawable drawable = new BitmapDrawable(getResources(), bMap);
								photoComment.setImageDrawable(drawable);
							}
							else if (image.equals("") && details.get("comment").equals(getString(R.string.visita_ok))){
								layout_photo.setVisibility(View.GONE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else {
						//Visualizamos el error correspondiente
						Utils.showAlert(DetailCommentActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
					}
				}
				catch(Exception Ex) {
					// Errors outside the details, such as a missing code, show the generic service
					// error unless the activity is closing.
					if (!isFinishing()) {
						HyperLog.e(TAG, "Exception:" + Ex.getMessage());
						Utils.showAlert(DetailCommentActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.hide();
				
				if (!isFinishing()) {
					HyperLog.e(TAG, "VolleyError:getComment:" + error.getMessage());
					Utils.showAlert(DetailCommentActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
				}
			}
		});
		
        //Access the RequestQueue through your singleton class.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Consultamos el id del item seleccionado
		int id = item.getItemId();

		// Respond to the action bar's Up/Home button
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated, so only the Up/Home button handled above responds.
		return true;
	}
	
}
