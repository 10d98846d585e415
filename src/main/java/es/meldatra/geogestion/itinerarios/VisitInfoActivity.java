/*
 * Shows one client visit as a list of label/value rows. onCreate reads the client, its id, the
 * date and the position from the launching intent. With a network it posts a getVisitDetails
 * request and fills the list from the reply; without one it parses the visit JSON carried inside
 * the client. Both paths rebuild arrVisit from the visit's hour, comment and poiName keys and hand
 * it to a VisitEditAdapter. The edit action passes the raw visit JSON, id, date and position on to
 * VisitDetailActivity, so it relies on one of those loads having set visits and arrVisit first.
 */
package es.meldatra.geogestion.itinerarios;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.entity.Mark;
import es.meldatra.geogestion.entity.Visit;
import es.meldatra.geogestion.entity.VisitEditAdapter;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VisitInfoActivity extends AppCompatActivity {
	
	protected static final String TAG = "VisitInfoActivity";
	private ListView visitList;
	private Mark client = new Mark();
	/**
	 * Raw JSON text of the loaded visit, kept so the edit action can forward it unchanged.
	 */
	private String visits;
	/**
	 * When true, onCreateOptionsMenu inflates nothing, so the edit action is never offered.
	 */
	private boolean notToday;
	private String idClient = "";
	/**
	 * Sent as itineraryDate; stays 0 when the intent carries no date.
	 */
	private int date = 0;
    /**
     * Overwritten only by a position extra other than -1, so a -1 leaves it at 0.
     */
    private int position = 0;
	/**
	 * Rows shown in the list; each load replaces the whole list, and its size decides whether the
	 * edit action forwards visits.
	 */
	private ArrayList<Visit> arrVisit = new ArrayList<Visit>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_info);
		
		//Personalizar ActionBar
		SpannableString s = new SpannableString(getString(R.string.detail_visit));
		s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(),
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		getSupportActionBar().setTitle(s);
		
		// Stores the application context in Constants for helpers that need one.
		Constants.appContext = getApplicationContext();
		visitList = (ListView) findViewById(android.R.id.list);
		
		if(getIntent().hasExtra("notToday"))
			notToday = getIntent().getBooleanExtra("notToday", false);
		
		if(getIntent().hasExtra("idClient")) {
			idClient = getIntent().getStringExtra("idClient");
		}
		
		//Obtener el cliente del intent
		if(getIntent().hasExtra("client")) {
			client = (Mark) getIntent().getSerializableExtra("client");
			idClient = client.getIdMark();
		}
		else if(getIntent().hasExtra("idClient")) {
			idClient = getIntent().getStringExtra("idClient");
		}
		else {
			HyperLog.i(TAG, "No hay idClient");
		}
		
		if(getIntent().hasExtra("date")) {
			date = getIntent().getIntExtra("date", 0);
		}

        if(getIntent().hasExtra("position") && getIntent().getIntExtra("position", -1) != -1) {
            position = getIntent().getIntExtra("position", -1);
        }
		
		// The license and device id stored in the shared preferences identify the caller to the
		// server.
		if (Utils.isNetworkAvailable(this)) {
			getItineraryDetails(Constants.sp.getString("license", null), Constants.sp.getString(Constants.DEVICE_ID, null), idClient, date);
		}
		else {
			// Offline fallback using the visit JSON embedded in the client; client starts as an
			// empty Mark, so the alert branch runs only if the client extra deserialized to null.
			if (client != null) {
				arrVisit = new ArrayList<Visit>();
				try {
					//Visita
					if (!client.getVisit().equalsIgnoreCase("")) {
						visits = client.getVisit();
						JSONObject visit = new JSONObject(visits);
						for (int i=0; i < visit.names().length(); i++) {
							if (visit.names().getString(i).equals("hour")) {
								arrVisit.add(new Visit(getString(R.string.hour), Utils.getFormatHour(visit.get(visit.names().getString(i)).toString())));
							}
							else if (visit.names().getString(i).equals("comment")) {
								arrVisit.add(new Visit(getString(R.string.comment), visit.get(visit.names().getString(i)).toString()));
							}
							else if (visit.names().getString(i).equals("poiName")) {
								arrVisit.add(new Visit(getString(R.string.name), visit.get(visit.names().getString(i)).toString()));
							}
						}
					}
					VisitEditAdapter adapter = new VisitEditAdapter(this, arrVisit);
					visitList.setAdapter(adapter);
				}
				catch (Exception e) {
					HyperLog.e(TAG, "getClient:Exception:" + e.getMessage());
				}
			}
			else {
				Utils.showAlert(this, getString(R.string.no_internet));
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true still shows the menu, which is empty when notToday is set.
		if (!notToday)
			getMenuInflater().inflate(R.menu.menu_visit_info, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Consultamos el id del item seleccionado
		int id = item.getItemId();
		
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		else if (id == R.id.edit_action) {
			if (Utils.isNetworkAvailable(this)) {
				Intent iactVisitDetail = new Intent(this, VisitDetailActivity.class);
				// visits is forwarded only when at least one row was parsed; otherwise
				// VisitDetailActivity gets no visits extra.
				if (arrVisit.size() != 0) {
					iactVisitDetail.putExtra("visits", visits);
				}
				iactVisitDetail.putExtra("position", position);
				iactVisitDetail.putExtra("poisId", idClient);
				iactVisitDetail.putExtra("date", date);
				iactVisitDetail.putExtra("VisitInfoActivity", true);
				// Morning and afternoon counters are passed through only if the launching intent
				// had them.
				if (getIntent().hasExtra("visitsAM"))
					iactVisitDetail.putExtra("visitsAM", getIntent().getIntExtra("visitsAM", 0));
				if (getIntent().hasExtra("visitsPM"))
					iactVisitDetail.putExtra("visitsPM", getIntent().getIntExtra("visitsPM", 0));

				this.startActivity(iactVisitDetail);
			}
			else {
				Utils.showAlert(this, getString(R.string.no_internet));
			}
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	//WS para obtener los detalles del itinerario de un cliente en una fecha concreta
	public void getItineraryDetails(String serial, String imei, final String poi, int date) {
		// Request body; the keys are the ones the server's getVisitDetails operation reads.
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("op", "getVisitDetails");
		parametros.put("serial", serial);
		parametros.put("imei", imei);
		parametros.put("poisId", poi);
		parametros.put("itineraryDate", date);
		
		HyperLog.i(TAG, "parametros:" + parametros);
		
		// Shown until either listener hides it.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.wait));
		dialog.show();
		
		// A stored URL_WS preference replaces the default server base.
		String stringURL = Utils.getStringPrefs("URL_WS", "https://ws.example:8007");
		String url = stringURL + "/mobileController.m2m";
		
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
			new JSONObject(parametros), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dialog.hide();
				try {
					HyperLog.i(TAG, "response:" + response);
					String code = response.getString("code");
					// Code "0" means success; for any other code the reply's text is looked up as
					// a string resource name and shown.
					if (code.equals("0")) {
						
						JSONObject details = (JSONObject) response.get("data");
						
						// A missing or null visit leaves arrVisit empty, so the list is cleared
						// and the edit action sends no visits.
						arrVisit = new ArrayList<Visit>();
						//Visita
						if (details.has("visit") && !details.isNull("visit")) {
							visits = details.get("visit").toString();
							JSONObject visit = new JSONObject(visits);
							for (int i=0; i < visit.names().length(); i++) {
								if (visit.names().getString(i).equals("hour")) {
									arrVisit.add(new Visit(getString(R.string.hour), Utils.getFormatHour(visit.get(visit.names().getString(i)).toString())));
								}
								else if (visit.names().getString(i).equals("comment")) {
									arrVisit.add(new Visit(getString(R.string.comment), visit.get(visit.names().getString(i)).toString()));
								}
								else if (visit.names().getString(i).equals("poiName")) {
									arrVisit.add(new Visit(getString(R.string.name), visit.get(visit.names().getString(i)).toString()));
								}
							}
						}
						
						VisitEditAdapter adapter = new VisitEditAdapter(VisitInfoActivity.this, arrVisit);
						visitList.setAdapter(adapter);
					}
					else {
						//Visualizamos el error correspondiente
						Utils.showAlert(VisitInfoActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
					}
				}
				catch(Exception Ex) {
					// No alert is raised for an activity that is already closing.
					if (!isFinishing()) {
						HyperLog.e(TAG, "getVisitDetail:Exception:" + Ex.getMessage());
						Utils.showAlert(VisitInfoActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.hide();
				
				if (!isFinishing()) {
					HyperLog.e(TAG, "getVisitDetail:VolleyError:" + error.getMessage());
					Utils.showAlert(VisitInfoActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
				}
			}
		});
		
        //Access the RequestQueue through your singleton class.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
	}
}
