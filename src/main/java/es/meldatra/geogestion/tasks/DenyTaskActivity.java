/*
 * Screen where the user types a reason for refusing a task and sends it. The send menu item checks
 * the reason and connectivity, then closeJob posts it to the web service through the Volley
 * singleton queue with state "a". A response code "0" finishes the activity. Other codes, parse
 * failures and network errors show an alert built from a string resource named by the server's
 * text or by a fixed key.
 */
package es.meldatra.geogestion.tasks;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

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

public class DenyTaskActivity extends AppCompatActivity {
    private static final String TAG = "DenyTaskActivity" ;
    private EditText reason ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deny_task);
        // Spans the whole title, from 0 to its length, with the custom typeface before it is set
        // on the action bar.
        SpannableString s = new SpannableString(getString(R.string.deny_task));
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent drawable fills the icon slot so no visible image appears beside the title.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);
        // Kept as a field because closeJob reads it again when building the request.
        reason = (EditText) findViewById(R.id.reason);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow behaves like back and leaves without sending anything.
            onBackPressed();
            return true;
        }

        else if (id == R.id.action_send) {
             // An empty reason blocks sending; the text isn't trimmed, so whitespace alone passes.
             if(reason.getText().toString().isEmpty()){
                 Utils.showAlert(this,getString(R.string.reason_mandatory));

             }
             else{
                 if(Utils.isNetworkAvailable(this)){
                     // License and device id are read from Constants.sp with null defaults; "a" is
                     // the fixed state this screen sends.
                     closeJob(Constants.sp.getString("license",null), Constants.sp.getString(Constants.DEVICE_ID,null),"a");
                 }
                 else{
                    Utils.showAlert(this,getString(R.string.no_internet));
                 }
             }

            // The click is consumed even when only an alert was shown, so it isn't passed on.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Posts op "manageJob" with serial, imei, the state and the typed reason (as "cause", the name
     * TaskActivity gives a task's reason) as JSON; a success response closes this screen.
     */
    public void closeJob(final String serial, final String imei, final String state){

        Map<String, String> params = new HashMap<>();
        params.put("op","manageJob");
        params.put("serial",serial);
        params.put("imei",imei);
        params.put("state",state);
        params.put("cause",reason.getText().toString());
        // Only the parameter names are logged; serial and imei stay out of the log
        HyperLog.i(TAG,"parametros:"+params.keySet());
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.wait));
        pDialog.show();
        // The base URL comes from the URL_WS preference with a built-in fallback and has the
        // endpoint appended; the params map becomes the JSON body.
        JsonObjectRequest jsonOblect = new JsonObjectRequest(
                Request.Method.POST,Utils.getStringPrefs("URL_WS","https://ws.example:8007")+ "/mobileController.m2m",new JSONObject(params), new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response) {
                // The progress dialog is hidden first in both listeners so it doesn't remain over
                // the alert that follows.
                pDialog.hide();
                try {
                    HyperLog.i(TAG,"response:"+response);
                    // A response without a code key throws JSONException, which the catch below
                    // turns into the WS_Service_Error alert.
                    if (response.getString("code").equals("0")){
                        finish();
                    }
                    else{
                        // The server's text is used as a resource name resolved through
                        // Utils.getStringIdentifier; any exception from this lookup also falls to
                        // the catch block.
                        Utils.showAlert(DenyTaskActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                    }
                }catch (Exception e){
                    HyperLog.i(TAG,"Exception:"+e.getMessage());
                    Utils.showAlert(DenyTaskActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(), "WS_Service_Error")));
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                HyperLog.i(TAG,"VolleyError:closeJob:"+error.getMessage());
                // Network and HTTP failures land here; the activity stays open so the user can
                // send again.
                Utils.showAlert(DenyTaskActivity.this,getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
            }
        }
        );
        // Volley runs the request asynchronously, so closeJob returns at once and the listeners
        // run later on the main thread.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonOblect);
    }
}
