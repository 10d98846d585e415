/*
 * Hosts the page given in the url_i extra inside a WebView, or hands a stored address to a Custom
 * Tab, and offers a menu action that signs the device out against the web service. onCreate
 * configures the WebView and wires in GeoWebChromeClient and Client. GeoWebChromeClient answers
 * page requests for location, microphone and other resources with dialogs. Client keeps navigation
 * inside the WebView and reports progress and load errors. signOut posts to the service and, on
 * success, clears stored license and device data, then restarts the app at MainActivity.
 */
package es.meldatra.geogestion.fichaje;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.location.MainActivity;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;
import es.meldatra.geogestion.ws.MySingleton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class WebViewFichajeActivity extends AppCompatActivity {

    private WebView webView;
    private static final String TAG = "WebViewFichajeActivity";

    /**
     * Request code that onRequestPermissionsResult routes to the stored geolocation callback; the
     * audio request uses 5.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 116;
    /**
     * A pending WebView geolocation answer and its origin, replied to once the location permission
     * result arrives; while the callback is null, that result is ignored.
     */
    private GeolocationPermissions.Callback mGeoLocationCallback;
    private String mGeoLocationRequestOrigin = "";

    @SuppressLint({"SetJavaScriptEnabled", "UseCompatLoadingForColorStateLists"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SpannableString titleApp = new SpannableString(getString(R.string.app_name));

        setContentView(R.layout.activity_web_view_form);

        // The custom typeface spans the whole title, from index 0 to its length.
        titleApp.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, titleApp.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // The up arrow is offered only when url_i is empty, which matches the case where
        // onBackPressed leaves the screen normally.
        if(getIntent().getStringExtra("url_i").isEmpty()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        getSupportActionBar().setTitle(titleApp);

        // Publishes the application context through the shared static Constants.appContext for
        // other code to use.
        Constants.appContext = getApplicationContext();

        // Remote debugging of page content is switched on only when the application flags mark the
        // build as debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        webView = (WebView) findViewById(R.id.webview);
        // Geolocation and JavaScript are enabled so the page can run scripts and ask for position;
        // pinch zoom works without on-screen zoom buttons.
        webView.getSettings().setGeolocationEnabled(true);
        webView.setWebChromeClient(new GeoWebChromeClient());
        webView.setWebViewClient(new Client());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Without a url_i extra nothing is loaded and the WebView stays empty.
        if(getIntent().getStringExtra("url_i")!=null) {
            // Stored device id, license, user and password, plus the device time zone id; null is
            // passed as the default when a preference is missing.
            Map<String, String> params = new HashMap<String, String>();
            params.put("imei", Utils.getStringPrefs(Constants.DEVICE_ID, null));
            params.put("license", Utils.getStringPrefs("license", null));
            params.put("user", Utils.getStringPrefs("user", null));
            params.put("pwd", Utils.getStringPrefs("pwd", null));
            params.put("timezone", TimeZone.getDefault().getID());

            HyperLog.i("WebViewFichajeActivity", "WebViewFichajeActivity:url:" + getIntent().getStringExtra("url_i"));
            // Any url_i containing "asset" bypasses the WebView; the address opened is then the
            // URL_FICHAJE preference, not url_i.
            if(getIntent().getStringExtra("url_i").contains("asset")) {

                Bundle extras = new Bundle();
                for (String key : params.keySet()) {
                    extras.putString(key, params.get(key));
                }

                // The Custom Tab is pinned to the browser package checked here, and the activity
                // finishes right after launching it, so it leaves the back stack.
                if(isPackageExisted("com.android.chrome")) {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.launchUrl(this, Uri.parse(Utils.getStringPrefs("URL_FICHAJE", "https://timeclock.example/fichaje")));
                    finish();
                } else {
                    // Without that browser, the only way forward offered is signing out; touching
                    // outside the dialog does not close it.
                    HyperLog.i("WebViewFichajeActivity", "NO EXISTE CHROME");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                        signOut();
                    });
                    builder.setMessage(getString(R.string.no_bronwser));
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            } else {
                // The parameter map goes out as extra HTTP request headers of this first load
                // only; links later reloaded by Client.shouldOverrideUrlLoading do not carry them.
                webView.loadUrl(getIntent().getStringExtra("url_i"), params);


            }
        }

    }

    /**
     * Asks for the microphone runtime permission when a page requests audio capture. Below Android
     * M nothing is asked, since permissions are granted at install. When a rationale is due, the
     * settings alert is shown instead of a request. Otherwise the answer comes back in
     * onRequestPermissionsResult under code 5.
     */
    private void askForAudioPermission() {
        HyperLog.i(TAG, "askForAudioPermission:prevRequesting:checking:" + ContextCompat.checkSelfPermission(WebViewFichajeActivity.this, Manifest.permission.RECORD_AUDIO));
        if (ContextCompat.checkSelfPermission(WebViewFichajeActivity.this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            HyperLog.i(TAG, "askForAudioPermission:inside:1");
            // If DOESN'T have permission, so prompt the user.

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                HyperLog.i(TAG, "askForAudioPermission:inside:2");
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        WebViewFichajeActivity.this,
                        Manifest.permission.RECORD_AUDIO)) {
                    Utils.showSettingsAlert(this, getString(R.string.no_audio));
                } else {
                    // No explanation needed, we can request the permission.
                    requestPermissions(
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            5);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location result: on a grant, the stored WebView callback is told to allow and remember.
        // On a denial, or on a cancellation where grantResults is empty, it is told to refuse
        // without remembering.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (mGeoLocationCallback != null) {
                    // Call the stored callback
                    mGeoLocationCallback.invoke(mGeoLocationRequestOrigin, true, true);
                }
            } else {
                if (mGeoLocationCallback != null) {
                    // Deny it
                    mGeoLocationCallback.invoke(mGeoLocationRequestOrigin, false, false);
                }
            }
        } else if(requestCode == 5) {
            // Audio result: a denial, or the empty result of a cancelled request, points the user
            // to the settings alert; a grant needs no action.
            if (!(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Utils.showSettingsAlert(this, getString(R.string.no_audio));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_exit_app, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Logout needs the network: offline it only shows a notice, while online a confirmation
        // dialog guards signOut.
        if (id == R.id.action_logout) {
            if(Utils.isNetworkAvailable(this)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    signOut();
                });
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                });
                builder.setMessage(getString(R.string.sign_out_check));
                builder.create().show();
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                });
                builder.setMessage(getString(R.string.no_internet));
                builder.create().show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Answers page requests for location and other protected resources with dialogs shown on the
     * activity.
     */
    public class GeoWebChromeClient extends WebChromeClient {
        private static final String TAG = "MyActivity";
        /**
         * Asks the user at each location prompt. Allow passes remember true, so the WebView keeps
         * the grant for that origin; deny passes false, so the page is asked again next time.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {

            HyperLog.i(TAG, "onGeolocationPermissionsShowPrompt()");

            // Let the user decide whether the page may use the location
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    WebViewFichajeActivity.this);
            builder.setMessage(WebViewFichajeActivity.this.getString(R.string.fichaje_loc))
                    .setCancelable(true)
                    .setPositiveButton(WebViewFichajeActivity.this.getString(R.string.permitir),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // origin, allow, remember
                                    callback.invoke(origin, true, true);
                                }
                            })
                    .setNegativeButton(WebViewFichajeActivity.this.getString(R.string.bloquear),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // origin, allow, remember
                                    callback.invoke(origin, false, false);
                                }
                            });

            builder.create().show();
        }

        /**
         * Handles each request in two steps. Any audio capture resource first triggers the Android
         * microphone permission. Then a dialog that cannot be cancelled lists the origin and all
         * resources, and grants or denies them together. The two prompts do not wait for each
         * other.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(PermissionRequest request) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (int i = 0; i < request.getResources().length; i++) {
                    HyperLog.i(TAG, "webview:Request:Permission:" + request.getResources()[i]);
                    if (request.getResources()[i].equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                        askForAudioPermission();
                    }
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final List<String> permission = Arrays.asList(request.getResources());
                HyperLog.e(TAG, "Permission to -> " + permission.toString());
                new AlertDialog.Builder(WebViewFichajeActivity.this)
                        .setMessage(request.getOrigin() + "\n" + permission.toString())
                        .setCancelable(false)
                        .setPositiveButton(WebViewFichajeActivity.this.getString(R.string.permitir),
                                (dialog, which) -> request.grant(request.getResources()))
                        .setNegativeButton(WebViewFichajeActivity.this.getString(R.string.bloquear),
                                (dialog, which) -> request.deny())
                        .show();
            }
        }
    }

    /**
     * Keeps all navigation inside this WebView and covers each load with a progress dialog.
     */
    public class Client extends WebViewClient {
        ProgressDialog progressDialog;

        /**
         * Every link is reloaded in the same view; returning true stops the WebView from also
         * handling the original navigation.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            return true;
        }

        /**
         * Only one dialog exists at a time: redirects and repeated start events while it is up
         * reuse it. onPageFinished dismisses it and sets it to null, so the next load creates a
         * fresh one.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(WebViewFichajeActivity.this);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }


        }

        @Override
        public void onPageFinished(WebView view, String url) {
            HyperLog.v("WebCache", "onPageFinished: ******* " + url);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        /**
         * Replaces the failed page with about:blank, then shows the error description in a dialog
         * whose OK closes the activity. The isFinishing check keeps the dialog off an activity
         * that is already closing.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            HyperLog.e("WebCache", "Web Error: " + errorCode + " : " + description);
            view.loadUrl("about:blank");
            if (WebViewFichajeActivity.this != null && !WebViewFichajeActivity.this.isFinishing()) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(WebViewFichajeActivity.this);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    WebViewFichajeActivity.this.finish();
                });
                builder.setMessage(description + ": " + WebViewFichajeActivity.this.getString(R.string.error_load_addin));
                builder.create().show();
            }
        }
    }

    /**
     * WebView history is used first. Once it is exhausted, an empty url_i leaves the screen
     * normally; otherwise the whole task moves to the background and this activity stays alive.
     */
    @Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if(getIntent().getStringExtra("url_i").isEmpty()) {
                super.onBackPressed();
            } else {
                moveTaskToBack(true);
            }
        }
    }

    /**
     * Posts op signOut with the stored UID, the license as serial and the device id to the
     * service's mobileController.m2m endpoint, through the shared Volley queue from MySingleton.
     * Volley delivers both listeners on the main thread, so they can work with dialogs and start
     * activities directly.
     */
    private void signOut() {
        final Map params = new HashMap();
        params.put("op", "signOut");
        params.put("uid", Utils.getStringPrefs("UID", null));
        params.put("serial", Utils.getStringPrefs("license", null));
        params.put("imei", Utils.getStringPrefs(Constants.DEVICE_ID, null));
        HyperLog.i(TAG, "parametros:" + params);

        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.wait));
        mProgressDialog.show();
        // POST the sign-out request and handle the JSON response.
        final JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://services.example:8007") + "/mobileController.m2m",
                new JSONObject(params),
                response -> {
                    mProgressDialog.hide();
                    try {
                        HyperLog.i(TAG, "response:" + response);
                        // Code "0" means success. Any other code carries, in text, the name of a
                        // string resource, which is shown as the alert message.
                        if (!response.getString("code").equals("0")) {
                            Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), response.getString("text"))));
                        } else {
                            // commit writes synchronously, so the license is gone before
                            // MainActivity starts; NEW_TASK with CLEAR_TASK then removes this
                            // screen and everything below it from the back stack.
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WebViewFichajeActivity.this);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.remove("license");
                            editor.commit();
                            Utils.setStringPrefs(Constants.DEVICE_ID, null);
                            Utils.setStringPrefs("url_i","");
                            Intent homeIntent = new Intent(this, MainActivity.class);
                            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(homeIntent);
                        }
                    } catch (Exception e) {
                        // Missing response fields make getString throw JSONException and land
                        // here; the generic connection message is shown only while the activity is
                        // still alive.
                        if (!isFinishing()) {
                            HyperLog.e(TAG, "Exception:" + e.getMessage());
                            Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "WS_CONNECT_EXCEPTION")));
                        }
                    }
                },
                error -> {
                    // Network or HTTP failures hide the progress dialog and show the Volley_Error
                    // message, again only for a live activity.
                    mProgressDialog.hide();
                    if (!isFinishing()) {
                        HyperLog.e(TAG, "VolleyError:signOut:" + error.getMessage());
                        Utils.showAlert(this, getString(Utils.getStringIdentifier(getApplicationContext(), "Volley_Error")));
                    }
                });

        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Returns true when the package is installed: getPackageInfo throws NameNotFoundException for
     * an unknown package, and that maps to false.
     */
    public boolean isPackageExisted(String targetPackage){
        PackageManager pm=getPackageManager();
        try {
            pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
