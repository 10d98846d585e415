/*
 * Shows a remote form page in a WebView, picking its cache mode from preferences, connectivity and
 * a per-form version store, then loading the form address with extra request headers. The page
 * talks back through a JavaScript interface named "Android", whose process and photo methods write
 * submissions and photo data as JSON text files under a subdirectory named by formIdentifier in
 * the documents folder. The web client deletes that same subdirectory's files when an online
 * "save" request goes out, so formIdentifier must not change between saving a form and sending it.
 * A custom keyboard key and enableQrReader both start a scanner activity with request code 255,
 * and onActivityResult writes its result into the element whose id is held in activeElementId.
 * File inputs open camera or gallery intents, and their results return to the page through the
 * stored upload callbacks.
 */
package es.meldatra.geogestion.forms;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.abstracts.WebViewForm;
import es.meldatra.geogestion.async_bluetooth.AsyncBluetoothEscPosPrint;
import es.meldatra.geogestion.async_bluetooth.AsyncEscPosPrinter;
import es.meldatra.geogestion.more.ScannerNewActivity;
import es.meldatra.geogestion.utils.BarcodeKeyboardView;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "JavascriptInterface" })
public class WebViewFormActivity extends WebViewForm {

	private final static String TAG = "WebViewFormActivity";
	// Both request codes are 1, so onActivityResult tells the two file-chooser paths apart by SDK
	// level, not by code.
	private static final int INPUT_FILE_REQUEST_CODE = 1;
	private static final int FILECHOOSER_RESULTCODE = 1;
	// Name of the SharedPreferences file that maps each formId to the last version string recorded
	// by saveFormVersion.
	private static final String FORMS_VERSION = "forms_version";

	// Permissions codes
	public static final int PERMISSION_BLUETOOTH = 1;
	// Identifier for the permission request
	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 15;

	private Activity activity;
	private FormWebView webView;
	private ShareActionProvider mShareActionProvider;
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mFilePathCallback;
	private String mCameraPhotoPath;
	private Uri mCapturedImageURI = null;
	private String formIdentifier;
	// Starts as the base address from preferences; onCreate appends a render path and query, so
	// afterwards it is the full form address that isFormOrigin parses and onCreateOptionsMenu
	// shares.
	private String urlForm = Utils.getStringPrefs("URL_FORMS", "https://forms.example");
	private String clientId = "";
	private String clientEl = "";
	private String idItinerary = "";
	// -1 means no location; loadForm sends it as the header text "-1.0", and process and photo
	// write it into the JSON.
	private double lat = -1;
	private double lon = -1;
	private String formId = "";
	// Defaults to "0" when no version extra arrives, and is compared numerically with the stored
	// version in onCreate.
	private String versionForm = "0";
	private String jobId = "";
	private String title = "";
	// Set to true in onCreateOptionsMenu when the form was opened from history, so the Up button
	// goes to HistFormsActivity instead of going back.
	private boolean incomplete = false;
	private boolean isSurveyForm = false;
	private BarcodeKeyboardView kbd;


	// Paired bluetooth printers
	private BluetoothConnection selectedDevice;
	// Blocks the keyboard from starting a second scanner while one is already open; cleared in
	// onActivityResult.
	private boolean openedActivity=false;
	private String activeElementId;
	// A nullable Boolean that stays null until setActiveIsQrReader runs, which is why
	// onActivityResult checks it for null before unboxing.
	private Boolean isQrReader;
	// Replaced in onCreate by the "nFormsOffline" preference; both onCreate and process compare
	// stored entries against it.
	private int numForms = 10;



	// Results from the scanner (request code 255) are handled first and return early; everything
	// else is routed to the file-chooser callback for the running SDK level.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed scan does not enter this branch; it falls through, and because 255
		// matches neither file-chooser code it reaches super.onActivityResult.
		if (requestCode == 255 && resultCode==RESULT_OK) {

			String result=null;
			if (data!=null && data.hasExtra("result")) {
				result=data.getStringExtra("result");
			}
			if (result!=null && !result.isEmpty()) {
				if (getIsQrReader()!=null && getIsQrReader()) {
					HyperLog.e(TAG,"keyboard IsQrReader requestCode == 255:ElementId:"+getActiveElementId());
					// The element id must contain a hyphen; the limit of 2 keeps everything after
					// the first one, so "q-matrix-3" gives parts[1] = "matrix-3", which selects
					// the matrix setter below.
					String[] parts = getActiveElementId().split("-", 2);
					if (parts[1].contains("matrix")) {
						// JSONObject.quote wraps the scanned text in double quotes and escapes it,
						// so it can be placed into the script as a JavaScript string literal.
						webView.loadUrl("javascript:(function() { setQRValueToRowMatrix('" + parts[1] + "', " + JSONObject.quote(result) + ");Form.keyboardEvent();})();");

					}else {
						webView.loadUrl("javascript:(function() { setQRValueToQuestion('" + parts[1] + "', " + JSONObject.quote(result) + ");Form.keyboardEvent();})();");

					}
					// Resets the guard, the keyboard and the QR mode so that the next key press
					// can open the scanner again.
					setOpenedActivity(false);
					kbd.setVisibility(View.GONE);
					openedActivity = false;
					isQrReader = false;

				}else {
					// Survey forms find the question by its input id through a page function;
					// plain forms have the value set straight on the DOM element with that id.
					if (isSurveyForm) {
						webView.loadUrl("javascript:(function() { setQRValueToQuestionByInputId('" + getActiveElementId() + "', " + JSONObject.quote(result) + ");Form.keyboardEvent();})();");
					}else {
						webView.loadUrl("javascript:(function() { document.getElementById('" + getActiveElementId() + "').value =" + JSONObject.quote(result) + ";Form.keyboardEvent();})();");
					}
				}

			}
			// Cleared even when the scan returned no text, so the keyboard is not left locked.
			openedActivity = false;
			return;
		}
		HyperLog.e(TAG,"openedActivity = false");

		openedActivity=false;

		// On API 21 and up, results go to mFilePathCallback, which onShowFileChooser stored.
		if (Build.VERSION.SDK_INT >= 21) {
			if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {

				Uri[] results = null;
				// La captura de la foto se ha completado correctamente
				if (resultCode == Activity.RESULT_OK) {
					// A gallery pick returns its URI in the intent data; a camera capture written
					// to EXTRA_OUTPUT returns none, so the path saved in onShowFileChooser is used
					// instead.
					if (null != data && null != data.getData()) {
						String dataString = data.getDataString();
						if (null != dataString) {
							HyperLog.e(TAG,"dataString");
							results = new Uri[]{Uri.parse(dataString)};
						}
					}
					else if (mCameraPhotoPath != null){
						HyperLog.e(TAG,"mCameraPhotoPath OK");
						results = new Uri[]{Uri.parse(mCameraPhotoPath)};

					}else {
						HyperLog.e(TAG,"mCameraPhotoPath NULL");

					}
				}
				// The callback is called even with null (for example after a cancel), so the
				// page's file input gets an answer; it is then cleared so that a later chooser
				// starts fresh.
				mFilePathCallback.onReceiveValue(results);
				mFilePathCallback = null;

			} else {
				super.onActivityResult(requestCode, resultCode, data);
				HyperLog.e(TAG,"requestCode != INPUT_FILE_REQUEST_CODE ");

			}
		}

		else if (Build.VERSION.SDK_INT <= 19) {

			if(requestCode == FILECHOOSER_RESULTCODE && null != mUploadMessage)
			{

				if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessage == null) {
					return;
				}
				Uri result=null;
				try
				{
					if (resultCode == RESULT_OK) {

						// retrieve from the private variable if the intent is null
						result = data == null ? mCapturedImageURI : data.getData();
					}
				}
				catch(Exception e)
				{
					Toast.makeText(getApplicationContext(), "activity :"+e, Toast.LENGTH_LONG).show();
				}
				// null is delivered on cancel too, and the callback is then dropped.
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;

			}else {
				super.onActivityResult(requestCode, resultCode, data);
			}

		}
	}


	// Binds the custom keyboard from R.xml.keyboard to its view. Only key code 255 does anything:
	// it starts the scanner. Relies on the activity field, which onCreate assigns before calling
	// this.
	public void setKeyboard() {
		HyperLog.e(TAG,"setKeyboard");
		kbd = findViewById(R.id.keyboardview);
		Keyboard k = new Keyboard(this, R.xml.keyboard);
		kbd.setKeyboard(k);
		kbd.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
			public void onKey(int primaryCode, int[] keyCodes) {

				// Camera permission is checked on every key press; without it only a toast is
				// shown and no scanner starts.
				if (ContextCompat.checkSelfPermission(activity,Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED) {
					// The openedActivity check stops repeated presses from stacking several
					// scanner activities.
					if (primaryCode == 255  && !getOpenedActivity()) {
						HyperLog.e(TAG,"barcodeScanner");
						setOpenedActivity(true);
						Intent i = new Intent(getBaseContext(), ScannerNewActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// Asks the page to report the focused element's id before the scanner
						// opens, so onActivityResult knows which field gets the scanned value.
						webView.loadUrl("javascript:Form.saveElementId(document.activeElement.id);");
						setOpenedActivity(true);
						startActivityForResult(i, 255);
						return;

					}
				}else{
					Toast.makeText(activity,"No está habilitado el permiso de cámara. Habilitelo en Aplicaciones -> Geogestión -> Permisos " ,Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void swipeRight() {
			}

			@Override
			public void swipeLeft() {
			}

			@Override
			public void swipeDown() {
			}

			@Override
			public void swipeUp() {
			}

			@Override
			public void onRelease(int primaryCode) {
			}

			@Override
			public void onPress(int primaryCode) {
			}

			@Override
			public void onText(CharSequence text) {
			}

		});

	}


	// Runs in order: layout and action bar, WebView settings and cache mode, building the form
	// address from intent extras, clients and keyboard, then the camera permission, the offline
	// storage limit check and finally loadForm.
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		HyperLog.e(TAG,"onCreate");


		setContentView(R.layout.form_web_view);

		// The app name gets a custom font span and is used as the action bar title.
		SpannableString spanString = new SpannableString(this.getString(R.string.app_name));
		TypefaceSpan tf = new TypefaceSpan(this,"Telefonica-Regular.otf");
		spanString.setSpan(tf, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(spanString);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging of the WebView is turned on only when the app is built as
			// debuggable.
			WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}


		try {
			Constants.appContext = getApplicationContext();
			activity = this;
			webView = (FormWebView) findViewById(R.id.webview);
			// The "isSurvey" extra picks the advanced-forms paths, the version-based cache rule
			// and the survey-only behaviour further on.
			isSurveyForm = (getIntent().hasExtra("isSurvey") && getIntent().getBooleanExtra("isSurvey",false));
			webView.getSettings().setUseWideViewPort(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setAppCacheEnabled(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setAllowContentAccess(true);
			// Exposes LoadListener to page scripts as the global "Android"; only its
			// @JavascriptInterface methods, process and photo, can be called from the page.
			webView.addJavascriptInterface(new LoadListener(this), "Android");

			//If the preference is selected, cache loading will be implemented
			if (Utils.getBooleanPrefs("autoLoadFromCache", false)) {
				// formId is read here already because the cache decision below needs it; it is
				// read again in the general setup after this block.
				if (getIntent().getStringExtra("formId") != null) {
					formId = getIntent().getStringExtra("formId");
				}
				if (getIntent().getStringExtra("version") != null) {
					versionForm = getIntent().getStringExtra("version");
				}
				HyperLog.e(TAG, "New Entrance formId: " + formId + " Version: " + versionForm);
				// "Offline" means either no network or the "offlineOn" preference; this same test
				// recurs in onCreate, process, shouldInterceptRequest and onPageFinished.
				if ( !Utils.isNetworkAvailable(this) || Utils.getBooleanPrefs("offlineOn", false)) {
					// Prunes app cache files older than 7 days, then forces cache-only loading, so
					// a form never cached will not load.
					clearCache(getApplicationContext(), 7);
					webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
					HyperLog.i(TAG, "No network available Load Form from caché only");
				}else {

					// A stored version exists only if saveFormVersion ran for this formId on an
					// earlier visit.
					if (findFormLocal(formId)) {
						// Worked example: stored "3" and incoming "4" skips the cache and records
						// "4"; "4" against "4" uses the cache if possible. A non-numeric version
						// makes Integer.valueOf throw, and the catch below logs it and skips the
						// rest of this block, including the page load.
						String versionLocal = findFormVersionLocal(formId);
						if (isSurveyForm) {
							// Advanced forms: the version is compared to decide whether the cache is skipped
							if (Integer.valueOf(versionLocal) < Integer.valueOf(versionForm)) {
								webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
								//If the form version is superior load new version i.e. clean cache
								saveFormVersion(formId, versionForm);
								HyperLog.e(TAG,"Loading new form network...");
							} else {
								webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
								HyperLog.e(TAG, "Loading form from caché...");
							}

						} else {
							// Old forms are always loaded from network
							webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
							saveFormVersion(formId, versionForm);
							HyperLog.e(TAG, "Old forms load form network...");
						}
					} else {
						// The first time a form id is seen it is fetched from the network and its
						// version is recorded.
						webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
						saveFormVersion(formId, versionForm);
					}
				}


			}else{  //if not implements cache
				// Without autoLoadFromCache, offline mode still prefers the cache but may fall
				// back to the network.
				if ( !Utils.isNetworkAvailable(this) || Utils.getBooleanPrefs("offlineOn", false)) {
					clearCache(getApplicationContext(), 7);
					webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

				}else {
					webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				}

			}


			HyperLog.e(TAG, "onCreate: webView settings");

			// A "formId" extra means a new form; without it, "histFormId" names an earlier
			// submission, which is opened for editing.
			if (getIntent().getStringExtra("formId") != null) {
				formId = getIntent().getStringExtra("formId");

				if (getIntent().hasExtra("client")) {
					clientEl = getIntent().getStringExtra("client");
					HyperLog.i(TAG, "Incoming client entity");
				}

				if (getIntent().hasExtra("clientId")) {
					clientId = getIntent().getStringExtra("clientId");
				}

				if (getIntent().hasExtra("jobId")) {
					jobId = getIntent().getStringExtra("jobId");
				}

				if (getIntent().hasExtra("idItinerary")) {
					idItinerary = getIntent().getStringExtra("idItinerary");
				}

				if (getIntent().hasExtra("lat")){
					// A latitude of exactly 0 is treated as missing, so lat and lon both stay -1.
					if (getIntent().getDoubleExtra("lat",0)!= 0) {
						lat = getIntent().getDoubleExtra("lat", -1);
						lon = getIntent().getDoubleExtra("lon", -1);
					}
				}

				if (isSurveyForm) {
					// For example, formId "abc" turns the base into base +
					// "/advanced-forms/render?formId=abc".
					urlForm += "/advanced-forms/render?formId=" + formId;
				} else {
					urlForm += "/form/render?formId=" + formId;
				}

				HyperLog.v(TAG, "urlForm:" + urlForm + " clientId:" + clientId + " jobId:" + jobId);
			} else {
				formId = getIntent().getStringExtra("histFormId");
				title = getIntent().getStringExtra("title");
				if (isSurveyForm) {
					// The ts parameter comes from the current time in milliseconds, so each edit
					// address is different from the last.
					urlForm += "/advanced-forms/render_edit?histFormId=" + formId + "&ts=" + System.currentTimeMillis();
				} else {
					urlForm += "/form/render_edit?histFormId=" + formId + "&ts=" + System.currentTimeMillis();
				}
				HyperLog.v(TAG, "urlForm:" + urlForm + "formId:" + formId);
			}
			// Id for the submitted forms
			formIdentifier = formId + "_" + System.currentTimeMillis() / 1000;
			// formIdentifier, set just above as formId plus the time in whole seconds, names the
			// storage subdirectory used by process, photo and DelSentFiles.
			HyperLog.i(TAG, "WebCache on create formidentifier - "+formIdentifier);

			webView.setWebViewClient(new Client());
			webView.setWebChromeClient(new ChromeClient());

			// After recreation the page is brought back by onRestoreInstanceState, not reloaded
			// here; loadForm later loads this same address again, this time with the extra
			// headers.
			if (savedInstanceState == null) {
				webView.loadUrl(urlForm);
			}

			// The limit is read here so that the storage check below and later calls to process
			// use the preference value.
			numForms = Utils.getIntegerPrefs("nFormsOffline", Constants.NUM_FORMS_OFFLINE_DEFAULT);
			HyperLog.i(TAG, "NUM_FORMS_OFFLINE:" + numForms);
			setKeyboard();
		}
		catch (Exception ex) {
			HyperLog.e(TAG,"exception1:"+ ex.getMessage());

		}

		// Shows the custom keyboard view with an animation whenever the soft keyboard opens, and
		// hides it when the soft keyboard closes.
		KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {

			@Override
			public void onVisibilityChanged(boolean isOpen) {
				if (isOpen) {
					kbd.showWithAnimation(new Animation() {
						@Override
						public void start() {
							super.start();
						}
					});

				}else {
					kbd.setVisibility(View.GONE);
				}
			}
		});

		try {

			// Camera permission is requested with code 8 on API 23 and up;
			// onRequestPermissionsResult shows the settings alert if it is refused.
			if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA))!= PackageManager.PERMISSION_GRANTED&& Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
					Utils.showSettingsAlert(this, getString(R.string.no_camera));
				} else {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, 8);
				}
			}


			// Code to clean old forms on device if forms are offline
			if ( !Utils.isNetworkAvailable(this) || Utils.getBooleanPrefs("offlineOn", false)) {

				// The same documents directory is used by process and DelSentFiles; each saved
				// form occupies one subdirectory there.
				File storageDir;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					storageDir = new File("" + getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
				} else {
					storageDir = new File(Environment.getExternalStorageDirectory() + "/Documents");
				}

				// Deleting files on the root directory

				File[] contents = storageDir.listFiles();
				// Loose files in the root are deleted; subdirectories are kept and, together with
				// those files, make up contents.length for the limit check.
				if (contents != null) {
					for (File file : contents) {
						if (file.isFile()) {
							HyperLog.i("WebCache", "LoadListener: borrar ficheros sueltos:" + file.delete());
							file.delete();
						}
					}
					if (contents != null) {
						// With numForms 10, exactly 10 entries shows a warning only, while 11 or
						// more shows a dialog whose OK closes the form.
						if (contents.length  == numForms){
							// Warning: the limit of stored forms has been reached
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setPositiveButton(R.string.ok, (dialog, which) -> {
								// Do nothing
							});
							builder.setMessage(getString(R.string.form_limit_prev));
							AlertDialog alertDialogName = builder.create();
							alertDialogName.show();

						}else if (contents.length > numForms) {

							// The limit of stored forms has been exceeded, the form is closed
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setPositiveButton(R.string.ok, (dialog, which) -> finish());
							builder.setMessage(getString(R.string.form_limit));
							AlertDialog alertDialogName = builder.create();
							alertDialogName.show();
						}
					}
				}

			}
			// After a turn the page comes back through onRestoreInstanceState, with what was filled in
			if (savedInstanceState == null) {
				// Runs only on a fresh start, paired with the check above that skips loadUrl after
				// recreation.
				loadForm();
			}

		}catch (Exception e) {
			HyperLog.e(TAG,"exception2:"+ e.getMessage());

		}
	}

	// Requests RECORD_AUDIO with code 5 on API 23 and up when it is not granted; below API 23
	// nothing is requested. The result arrives asynchronously in onRequestPermissionsResult.
	private void askForAudioPermission() {
		HyperLog.i(TAG, "askForAudioPermission:prevRequesting:checking:"+(ContextCompat.checkSelfPermission (this,Manifest.permission.RECORD_AUDIO)));

		if ((ContextCompat.checkSelfPermission (this,Manifest.permission.RECORD_AUDIO))!= PackageManager.PERMISSION_GRANTED) {
			HyperLog.i(TAG, "askForAudioPermission:inside:1");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				HyperLog.i(TAG, "askForAudioPermission:inside:2");
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {

					Utils.showSettingsAlert(this, getString(R.string.no_audio));
				} else {
					requestPermissions (new String[]{Manifest.permission.RECORD_AUDIO}, 5);
				}
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Obtenemos el resultado de la comprobación de los permisos

		switch (requestCode){
			// Code 8 is the camera request from onCreate and code 5 is the audio request from
			// askForAudioPermission; an empty grantResults array, which comes from a cancelled
			// dialog, counts as refused.
			case 8:
				if (!(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					Utils.showSettingsAlert(this, getString(R.string.no_camera));
				}
				break;
			case 5:
				if (!(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					Utils.showSettingsAlert(this, getString(R.string.no_audio));
				}
				break;
		}

	}

	// Walks the tree depth first and returns how many entries it deleted. Subdirectories are
	// cleared before their own age check, because delete only removes empty directories. With
	// numDays 7 the cutoff is now minus 7 × 86,400,000 = 604,800,000 ms; the int times long
	// product is computed as a long.
	static int clearCacheFolder(final File dir, final int numDays) {

		int deletedFiles = 0;
		if (dir!= null && dir.isDirectory()) {
			try {
				// listFiles returns null for a directory it cannot read; the resulting exception
				// is caught below and the count reached so far is returned.
				for (File child:dir.listFiles()) {

					//first delete subdirectories recursively
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}

					//then delete the files and subdirectories in this dir
					//only empty directories can be deleted, so subdirs have been done first
					if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
						// A directory that still has younger files fails to delete and is not
						// counted.
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			}
			catch(Exception e) {
				Log.e(TAG, String.format("Failed to clean the cache, error %s", e.getMessage()));
			}
		}
		return deletedFiles;
	}


	// Prunes the app's internal cache directory and logs how many entries were removed.
	public static void clearCache(final Context context, final int numDays) {
		Log.i(TAG, String.format("Starting cache prune, deleting files older than %d days", numDays));
		int numDeletedFiles = clearCacheFolder(context.getCacheDir(), numDays);
		Log.i(TAG, String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
	}


	// Prints the given text on the first paired Bluetooth printer, once per copy
	@Override
	public void createPlainPrintJobBluetooth(String textPrint, int numCopies) {

		// Uses the first paired Bluetooth printer in the list; the others are ignored.
		BluetoothPrintersConnections connections = new BluetoothPrintersConnections();
        BluetoothConnection[] bt = connections.getList();
        if (bt!=null && bt.length > 0) {
            selectedDevice = bt[0];
            HyperLog.e(TAG,"Bluetooh devices-> "+selectedDevice.getDevice().getName());
            // Starts one asynchronous print task per copy, each with its own printer object from
            // getAsyncEscPosPrinter; a count of 0 or less prints nothing but still closes the
            // form.
            for (int i = 0; i < numCopies; i++) {
                (new AsyncBluetoothEscPosPrint(this))
                        .execute(this.getAsyncEscPosPrinter(selectedDevice, textPrint));
            }
            // The activity closes right after the print tasks are queued, without waiting for them
            // to finish.
            this.finish();
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                // Do nothing
            });
            builder.setMessage("No printer Detected!");
            AlertDialog alertDialogName = builder.create();
            alertDialogName.show();
            HyperLog.e(TAG,"No printers detected");

        }
	}

	// Function to load the web resource
	private void loadForm() {
		try {

			// Parameters sent as extra headers
			Map<String, String> extraHeaders = new HashMap<>();
			// These headers go with the form page request made by loadUrl below.
			extraHeaders.put("formId", formId);
			// The device id and license come from preferences and may be null; a HashMap accepts
			// null values.
			extraHeaders.put("imei", Utils.getStringPrefs(Constants.DEVICE_ID, null));
			extraHeaders.put("license", Utils.getStringPrefs("license", null));
			// itineraryId is sent only together with a non-empty clientId.
			if (clientId != null && !clientId.equalsIgnoreCase("")) {
				extraHeaders.put("clientId", clientId);
				if (!idItinerary.equals("")) {
					extraHeaders.put("itineraryId", idItinerary);
				}
			}
			if (jobId != null && !jobId.equals("")) {
				extraHeaders.put("jobId", jobId);
			}
			// Without a location these become "-1.0".
			extraHeaders.put("lat", lat+"");
			extraHeaders.put("lon", lon+"");

			// Loading external resource
			HyperLog.i(TAG, "urlForm:  " +urlForm);
			HyperLog.i(TAG, "extraHeaders:  " +extraHeaders);

			webView.loadUrl(urlForm, extraHeaders);

		}
		catch (Exception ex) {
			HyperLog.e(TAG,"exception3:"+ ex.getMessage());

		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		HyperLog.e("Forms:","rotate screen saved web");

		// The WebView's state is saved after the activity's own state, into the same bundle, and
		// is read back in onRestoreInstanceState.
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		HyperLog.e("Forms:","rotate screen restored web");

		super.onRestoreInstanceState(savedInstanceState);
		webView.restoreState(savedInstanceState);
	}

	// Assign the handling of the top menu option to the share button
	@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share, menu);

		// The rotate item is shown only for survey forms; each tap switches between fixed portrait
		// and fixed landscape, so the orientation stays locked after the first tap.
		MenuItem item = menu.findItem(R.id.rotate_screen);
		if (isSurveyForm) {
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					//Checking the orientation of the screen
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					HyperLog.i("Forms:","rotate screen clic");

					return true;
				}
			});
		} else {
			item.setVisible(false);
		}

		// New forms hide the first item of the share menu; forms opened from history get a share
		// intent instead.
		if (getIntent().getStringExtra("formId") != null) {
			MenuItem menuItem = menu.getItem(0);
			menuItem.setVisible(false);

		} else {
			incomplete = true;
			// Assigning the sharing part
			mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.share));
			// urlForm already holds "?histFormId=...&ts=...", so the device id and license are
			// added with "&", e.g. ".../form/render_edit?histFormId=7&ts=5&imei=X&license=Y".
			String historicForm = urlForm + "&imei=" + Utils.getStringPrefs(Constants.DEVICE_ID, null) + "&license=" + Utils.getStringPrefs("license", null);
			title = getString(R.string.app_name) + ": " + title;

			// ACTION_SENDTO with a "mailto:" URI limits the targets to email apps.
			Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:"));
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, historicForm);
			mShareActionProvider.setShareIntent(intent);
		}

		return true;
	}

	// Handling the top menu option as Back
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Forms opened from history start HistFormsActivity; other forms go through
			// onBackPressed, which steps back through the page history first.
			if (incomplete) {
				Intent intent = new Intent(this, HistFormsActivity.class);
				startActivity(intent);
			} else {
				this.onBackPressed();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView history first and leaves the activity only when no page remains
		// to go back to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	public boolean getOpenedActivity() {
		return openedActivity;
	}

	public void setOpenedActivity(boolean openedActivity) {
		this.openedActivity = openedActivity;

	}

	public String getActiveElementId() {
		return activeElementId;

	}

	@Override
	public void setActiveElementId(String activeElementId) {
		this.activeElementId = activeElementId;

	}

	// May return null until setActiveIsQrReader has been called.
	public Boolean getIsQrReader() {
		return isQrReader;
	}

	@Override
	public void setActiveIsQrReader(boolean isQrReader) {
		this.isQrReader = isQrReader;
	}

	// Starts the same scanner as the keyboard key, with request code 255, so the result comes back
	// through the same branch of onActivityResult.
	@Override
	public void enableQrReader() {
		setOpenedActivity(true);
		Intent i = new Intent(getBaseContext(), ScannerNewActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		setOpenedActivity(true);
		startActivityForResult(i, 255);
	}

	// Assign the identifier for the submitted forms
	@Override
	public void setFormIdentifier() {
		// A new identifier sends the next submission to a fresh subdirectory; seconds are used, so
		// formId "abc" at 1,000,500 ms becomes "abc_1000", and two calls within the same second
		// give the same value.
		formIdentifier = formId + "_" + System.currentTimeMillis() / 1000;
		HyperLog.i(TAG, "WebCache clean and fill forms pressed - formIdentifier: "+formIdentifier);
	}

	// Prints the content of the given web view with the system print service
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	@Override
	public void createWebPrintJob(WebView webView) {
		// Sends the page to the system print service; the adapter is created only on API 21 and
		// up, so on API 19 and 20 nothing is printed.
		PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

		String jobName = getString(R.string.app_name) + " Document";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
			printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
		}
	}

	/**
	 * Function to call the javascript functions in order to send task and client data
	 */

	public void setInfoOffline() {
		// Acts only for survey forms: it first marks the page as disconnected, then sends the task
		// and then the client to the page's preloadFormInfo.
		if (isSurveyForm) {
			// The typeof check keeps pages without setConnectionStatus from raising a script
			// error.
			webView.loadUrl("javascript:(function() { if ('undefined' !== typeof setConnectionStatus && null !== setConnectionStatus) { setConnectionStatus(false); } })();");
			HyperLog.i(TAG, "calling setTaskToAdvForm to advanced form clientId");
			setTaskToAdvForm();
			HyperLog.i(TAG, "calling setClientToAdvForm to advanced form:" + clientId + ":isClient:" + (getIntent().hasExtra("client") ? "si" : "no"));
			setClientToAdvForm();
		}
	}

	// Looks up the job whose "_id" equals the "jobId" extra inside the "jobs" array of the
	// "tasks_json" preference, sends the first match and returns; without a match, nothing is
	// sent.
	private void setTaskToAdvForm() {
		try {
			// If a task is selected, the task information will be send to the advanced forms
			if (getIntent().hasExtra("jobId")) {
				// Getting the id of the selected task
				String jobId = getIntent().getStringExtra("jobId");
				if (jobId != null && Utils.getStringPrefs("tasks_json", null) != null) {

					// Getting the string with the tasks info
					String jsonContenido = Utils.getStringPrefs("tasks_json", null);
					JSONObject jsonObject = new JSONObject(jsonContenido);
					JSONArray tasks = (JSONArray) jsonObject.get("jobs");
					if (tasks.length() > 0) {
						JSONObject task;
						for (int i=0; i<tasks.length(); i++) {
							task = (JSONObject) tasks.get(i);
							// Jobs without an "_id" field are skipped rather than failing the
							// lookup.
							if (task.has("_id") && task.getString("_id").equals(jobId)) {
								// Sending the selected job to the void function preloadFormInfo in the advanced forms
								webView.loadUrl("javascript:(function() { if ('undefined' !== typeof preloadFormInfo && null !== preloadFormInfo) { preloadFormInfo('"
										+ task.toString() + "', 'task'); } })();");
								HyperLog.i(TAG, "Done - sent task info offline");
								return;
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			HyperLog.e(TAG, "sending task info to adv form in offline: " + e.getMessage());
		}
	}

	private void setClientToAdvForm() {
		try {
			// If a client is selected, the client information will be send to the advanced forms
			if (!clientEl.equals("")) {

				// clientEl holds the raw "client" extra from onCreate.
				HyperLog.i(TAG, "Prev - sent client info offline mode.ClientObj:" + clientEl);
				// Sending the selected klient to the void function preloadFormInfo in the advanced forms
				webView.loadUrl("javascript:(function() { if ('undefined' !== typeof preloadFormInfo && null !== preloadFormInfo) { preloadFormInfo("
						+ clientEl + ", 'client'); } })();");
				HyperLog.i(TAG, "Done - sent client info offline");
			} else {
				// With no client, preloadFormInfo receives the string '{}'; this script has no
				// typeof guard, so a page without that function gets a script error.
				HyperLog.e(TAG, "clienEl empty - clean data");
				// Sending an empty client to the void function preloadFormInfo in the advanced forms
				webView.loadUrl("javascript:(function() { { preloadFormInfo('{}"
						+  "', 'client'); } })();");
			}

		} catch (Exception e) {
			HyperLog.e(TAG, "sending task info to adv form in offline: " + e.getMessage());
		}
	}

	@Override
	public void setActiveSaveLog(String url) {
		HyperLog.e(TAG,"SaveLogWebview -> "+url);

	}

	// Creates a new printer object for each call with the given connection and the fixed numbers
	// shown, and returns the result of setTextToPrint.
	@SuppressLint("SimpleDateFormat")
	public AsyncEscPosPrinter getAsyncEscPosPrinter(DeviceConnection printerConnection, String textToPrint) {
		SimpleDateFormat format = new SimpleDateFormat("'on' yyyy-MM-dd 'at' HH:mm:ss");
		AsyncEscPosPrinter printer = new AsyncEscPosPrinter(printerConnection, 203, 48f, 32);
		return printer.setTextToPrint(textToPrint);
	}

	/**
	 * Method to save new versions of form in Shared Preferences
	 * @param formId
	 * @param version
	 */
	public void saveFormVersion(String formId, String version){
		// Mode 0 is MODE_PRIVATE; commit writes synchronously, so the version is stored before
		// onCreate goes on to load the page.
		SharedPreferences prefs = getSharedPreferences(FORMS_VERSION,0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(formId,version);
		edit.commit();
		HyperLog.e(TAG,"Form saved: "+formId+" version: "+version);
	}

	/**
	 * Method to check if exists a form locally
	 * @param formId
	 * @return
	 */
	public boolean findFormLocal(String formId){
		// A form counts as known when its stored version is non-empty; an empty stored string
		// counts as unknown.
		SharedPreferences prefs = getSharedPreferences(FORMS_VERSION,0);
		String verisonLocal = prefs.getString(formId, "");
		if(verisonLocal.length()!= 0) return true;
		return false;
	}

	/**
	 * Method to find version formId in SahredPereferences
	 * @param formId
	 * @return
	 */
	public String findFormVersionLocal(String formId){
		// Returns "0" when nothing is stored; onCreate calls it only after findFormLocal returned
		// true.
		SharedPreferences prefs = getSharedPreferences(FORMS_VERSION,0);
		String verisonLocal = prefs.getString(formId, "");
		if(verisonLocal.length()== 0) return "0";
		HyperLog.e(TAG,"FormId Local: "+formId+" version: "+verisonLocal);
		return verisonLocal;
	}

	// Checks whether the given address belongs to the same origin as the form
	private boolean isFormOrigin(Uri uri) {
		Uri base = Uri.parse(urlForm);
		return uri != null
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
				&& base.getPort() == uri.getPort();
	}

	// Loads form pages in the web view and hands any other address to the system
	private boolean loadOrOpenExternally(WebView view, String url) {
		// Returning true in both cases tells the WebView the app handled the address: form pages
		// load here and any other address opens in another app.
		Uri uri = Uri.parse(url);
		if (isFormOrigin(uri)) {
			view.loadUrl(url);
			return true;
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			// When no app can open the address it is only logged, and the current page stays.
			HyperLog.e(TAG, "No activity to open: " + url);
		}
		return true;
	}


	// Class to intercept the form information submit
	public class LoadListener {

		/**
		 * Used only for the connectivity check in process.
		 */
		Context mContext;

		public LoadListener(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void process(String str){
			try {
				// Malformed JSON throws here and ends in the catch below, which shows the "not
				// saved" alert.
				JSONObject jsonObject = new JSONObject(str);
				// clientId, location and jobId are added only when a client was passed in.
				if (!clientId.equalsIgnoreCase("")) {
					jsonObject.put("clientId", clientId);
					jsonObject.put("lat", lat);
					jsonObject.put("lon", lon);
					if (jobId != null && !jobId.isEmpty())
						jsonObject.put("jobId", jobId);
				}

				// Control that controls that the submit of this form has an ticket assigned
				Boolean hasTicket = false;
				// When the submission carries a true "hasTicket", the offline notice does not
				// close the form.
				if (jsonObject.has("hasTicket")) {
					hasTicket = jsonObject.getBoolean("hasTicket");
				}

				// File name for the submitted form
				String filename = "form_" + formIdentifier + ".txt";
				HyperLog.i("WebCache", "LoadListener: clientId:" + clientId);
				File storageDir;

				// Building the directory where the submitted file is going to be saved
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					storageDir = new File("" + getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
				} else {
					storageDir = new File(Environment.getExternalStorageDirectory() + "/Documents");
				}
				// mkdir creates only the last directory level.
				if (!storageDir.exists())
					storageDir.mkdir();
				HyperLog.i("WebCache", "LoadListener: storageDir:"+storageDir.toString());

				// Control that checks the limit of stored forms
				File[] files = storageDir.listFiles();
				// listFiles returns null when the directory cannot be read, which leads to the
				// "not saved" alert below.
				if (files != null) {


					// Counts every entry in the documents directory, both form subdirectories and
					// loose files. With numForms 10, up to 11 entries still save; at 12 or more,
					// this form's subdirectory is emptied and the form closes.
					if (files.length <= numForms + 1) {
						// Named by formIdentifier, the same subdirectory that photo writes to and
						// DelSentFiles empties.
						File subDir = new File(storageDir + "/" + formIdentifier);
						if (!subDir.exists())
							subDir.mkdir();

						File fSubmit = new File(subDir, filename);
						HyperLog.i("WebCache", "LoadListener: fSubmit:"+fSubmit.toString());

						if (!fSubmit.exists())
						{
							HyperLog.i("WebCache", "LoadListener: fSubmit: crea el formulario");
							fSubmit.createNewFile();
						} else {
							HyperLog.i("WebCache", "LoadListener: fSubmit: existe el formulario");

						}
						// Saving the file on the disk
						BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(fSubmit, true));
						// The file is opened in append mode, so a second submit with the same
						// formIdentifier adds another JSON object after the first.
						bufferedWriter.write(jsonObject.toString());
						bufferedWriter.close();
						HyperLog.i("WebCache", "submit form saved @ " + subDir + "/" + filename + "/clientId:" + clientId);


						// If there is no network, a message is displayed and the form closes, except if it has a ticket
						if (!Utils.isNetworkAvailable(mContext) || Utils.getBooleanPrefs("offlineOn", false)) {

							AlertDialog.Builder builder = new AlertDialog.Builder(WebViewFormActivity.this);
							// An effectively final copy, because the lambda cannot capture the
							// reassigned hasTicket.
							Boolean finalHasTicket1 = hasTicket;
							builder.setPositiveButton(R.string.ok, (dialog, which) -> {
								if (!finalHasTicket1) {
									finish();
								}
							});

							builder.setMessage(getString(R.string.form_no_internet));
							// The page calls process off the main thread: the dialog is made and shown on it
							runOnUiThread(() -> {
								// The dialog is built and shown inside runOnUiThread because this
								// method does not run on the main thread.
								AlertDialog alertDialogName = builder.create();
								alertDialogName.show();
							});
						}
					} else {
						// Removing the folder if there are no more files to save and displaying the dialog
						File subDir = new File(storageDir + "/" + formIdentifier);
						HyperLog.i("WebCache", "LoadListener: delete: storageDir" + subDir.toString());

						// Only files are removed first, because the directory delete that follows
						// succeeds only once the directory is empty.
						File[] contents = subDir.listFiles();
						if (contents != null) {
							for (File file : contents) {
								if (file.isFile()) {
									file.delete();
								}
							}
						}

						HyperLog.i("WebCache", "LoadListener: delete:" + subDir.getName());

						subDir.delete();
						AlertDialog.Builder builder = new AlertDialog.Builder(WebViewFormActivity.this);
						builder.setPositiveButton(R.string.ok, (dialog, which) -> finish());
						builder.setMessage(getString(R.string.form_limit));
						runOnUiThread(() -> {
							AlertDialog alertDialogName = builder.create();
							alertDialogName.show();
						});
					}
				}else {
					HyperLog.i("WebCache", "LoadListener: list: NULL");
					// Also shown through runOnUiThread, for the same threading reason as the
					// dialogs above.
					runOnUiThread(() -> Utils.showAlert(WebViewFormActivity.this, getString(R.string.form_not_saved)));

				}

			} catch (Exception e) {
				HyperLog.e("WebCache", "LoadListener: exception:"+e.getMessage());
				runOnUiThread(() -> Utils.showAlert(WebViewFormActivity.this, getString(R.string.form_not_saved)));

				e.printStackTrace();
			}

		}

		@JavascriptInterface
		public void photo(String str){
			try {
				JSONObject jsonObject = new JSONObject(str);
				if (clientId != null && !clientId.equalsIgnoreCase("")) {
					jsonObject.put("clientId", clientId);
					jsonObject.put("lat", lat);
					jsonObject.put("lon", lon);
				}

				//Name of the photo
				String filename = "img_" + formIdentifier + "_";
				// With formIdentifier "abc_1000" and cid "p1" the name is "img_abc_1000_p1.txt";
				// without a cid the current time in milliseconds is used instead.
				if (jsonObject.has("cid")) {
					filename += jsonObject.getString("cid") + ".txt";
				} else {
					filename += System.currentTimeMillis() + ".txt";
				}

				File storageDir = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					storageDir= new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/" + formIdentifier);
				} else {
					storageDir = new File(Environment.getExternalStorageDirectory() + "/Documents/" + formIdentifier);
				}
				// Only the subdirectory is created; the documents directory above it must already
				// exist.
				if (!storageDir.exists())
					storageDir.mkdir();

				File fSubmit = new File(storageDir, filename);
				if (!fSubmit.exists())
				{

					fSubmit.createNewFile();
				}

				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(fSubmit, true));
				bufferedWriter.write(jsonObject.toString());
				bufferedWriter.close();
				HyperLog.i("WebCache", "submit photo saved @ " + storageDir + "/" + filename + "/clientId:" + clientId);

			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public class Client extends WebViewClient {

		/**
		 * Created once per load in onPageStarted and cleared in onPageFinished, so overlapping
		 * loads share a single dialog.
		 */
		ProgressDialog progressDialog;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps form pages inside the WebView and hands other addresses to other apps.
			return loadOrOpenExternally(view, url);
		}

		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		@SuppressLint("NewApi")
		@Nullable
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

			// When the submit has been made and we are online, it will delete files from the device
			if (url.contains("save")) {
				// Offline the save request is answered with an empty response
				if ( !Utils.isNetworkAvailable(getApplicationContext()) || Utils.getBooleanPrefs("offlineOn", false)) {
					// Offline, the request is answered locally with an empty body and never
					// reaches the network; the stored files stay in place.
					return new WebResourceResponse("text/html", "UTF-8", null);
				}else {
					//The files that are sent are deleted
					DelSentFiles(formIdentifier);
				}
			}

			// Online, the stored files are deleted before the request is passed on, so they are
			// gone before the server replies.
			return super.shouldInterceptRequest(view, url);
		}

		// Function to delete files
		private void DelSentFiles(final String key) {
			// Targets the subdirectory of the current formIdentifier; the key argument only
			// filters file names inside it.
			File storageDir;
			// Searching directory for the submitted files
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				storageDir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/" + formIdentifier);
			} else {
				storageDir = new File(Environment.getExternalStorageDirectory() + "/Documents/" + formIdentifier);
			}
			HyperLog.i("WebCache", "Deleting files... "+ formIdentifier);

			// Deleting the files
			File[] contents = storageDir.listFiles((dir, name) -> name.toLowerCase().contains(key));
			if (contents != null) {
				for (File file : contents) {
					if (file.isFile()) {
						file.delete();
					}
				}
			}

			// Removes the directory only if the filter left nothing behind, since delete fails on
			// a non-empty directory.
			storageDir.delete();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Creating a loading progress dialog
			if(progressDialog == null){
				// A dialog is created only when none exists, so redirects during one load do not
				// stack dialogs.
				progressDialog = new ProgressDialog(WebViewFormActivity.this);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			HyperLog.i("WebCache", "onPageFinished: ******* "+ url);
			try{
				// Hiding the loading progress dialog
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// If there is no network, OnLine mode is desabled and the data is loaded
				if ( !Utils.isNetworkAvailable(getApplicationContext()) || Utils.getBooleanPrefs("offlineOn", false)){
					// Offline, the page gets the task and client data through setInfoOffline and
					// is switched to its offline mode.
					setInfoOffline();
					webView.loadUrl("javascript:setFalseOnlineForm();");


				}if(Utils.getBooleanPrefs("autoLoadFromCache", false)){
					setInfoOffline();
				}
			}catch(Exception exception){
				exception.printStackTrace();
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// If there is an error, a message is displayed and the form closes
			HyperLog.e("WebCache", "Web Error: "+ errorCode + " : " + description + " : " + failingUrl);
			// The failed page is replaced with a blank one before the dialog whose OK closes the
			// form.
			view.loadUrl("about:blank");
			// The isFinishing check avoids showing a dialog on an activity that is already
			// closing.
			if (WebViewFormActivity.this!=null && !WebViewFormActivity.this.isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(WebViewFormActivity.this);
				builder.setPositiveButton(R.string.ok, (dialog, which) -> finish());
				builder.setMessage(getString(R.string.offline_forms));
				AlertDialog alertDialogName = builder.create();
				alertDialogName.show();
			}

		}

		@Override
		public void onReceivedSslError(WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
			// Certificate errors cancel the load and are only logged; the user sees no prompt.
			handler.cancel();
			HyperLog.e(TAG,"SSL Error - " + error.toString());
		}
	}

	public class ChromeClient extends WebChromeClient {

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

			// Only one callback is stored, so a pending one from an earlier chooser is answered
			// with null before being replaced.
			if( mFilePathCallback != null) {
				mFilePathCallback.onReceiveValue(null);
			}
			mFilePathCallback = filePathCallback;

			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Camera-only mode can come from this extra or from the "denyFormPhoto" preference.
			boolean denyFormPhoto = getIntent().hasExtra("denyFormPhoto")&& getIntent().getBooleanExtra("denyFormPhoto",false);
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

				File photoFile = null;
				try {
					photoFile = Utils.createImageFile(getApplicationContext());
					takePictureIntent.putExtra("PhotoPath",mCameraPhotoPath);
				} catch (IOException ex) {
					Log.e(TAG, "Unable to create Image File", ex);
				}
				if (photoFile != null) {
					// Stored with a "file:" prefix because onActivityResult turns it into the
					// result URI when the camera returns no data.
					mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();

					// FileProvider gives a content URI the camera app can write to; the authority
					// string must match the provider declared for the app.
					Uri photoURI = FileProvider.getUriForFile(
							WebViewFormActivity.this,
							"es.talbetro.geogestion.fileprovider", photoFile);
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}
				} else {
					// If the image file cannot be created, the camera intent is dropped and the
					// chooser below offers the gallery only.
					takePictureIntent = null;
				}
			}

			// In camera-only mode the camera is launched directly; otherwise a chooser opens with
			// the gallery as the main intent and the camera offered as an extra option.
			if (Utils.getBooleanPrefs("denyFormPhoto", false) || denyFormPhoto) {
				startActivityForResult(takePictureIntent, INPUT_FILE_REQUEST_CODE);
			} else {
				Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
				contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
				contentSelectionIntent.setType("image/*");

				Intent intentArray[];
				if(takePictureIntent != null) {
					intentArray = new Intent[]{takePictureIntent};
				} else {
					intentArray = new Intent[0];
				}

				Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
				chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
				chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.image_chooser));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

				startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
			}
			// Returning true keeps the callback pending until onActivityResult answers it.
			return true;
		}

		// Legacy file chooser callback with accept type
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// Has no @Override because WebChromeClient declares no public openFileChooser; the
			// result is handled by the API 19 and below branch of onActivityResult.
			mUploadMessage = uploadMsg;
			boolean denyFormPhoto = (getIntent().hasExtra("denyFormPhoto")&& getIntent().getBooleanExtra("denyFormPhoto",false));
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File photoFile = null;
			try {
				photoFile = Utils.createImageFile(getApplicationContext());
			} catch (IOException ex) {
				Log.e(TAG, "Unable to create Image File", ex);
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// A file URI is kept so that onActivityResult can fall back to it when the camera
				// returns no intent.
				mCapturedImageURI = Uri.fromFile(photoFile);
				i.putExtra( MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					// On API 16 and up, write access goes with the intent through ClipData and the
					// grant flag; below that it is granted to each camera app that can handle the
					// intent.
					i.setClipData(ClipData.newUri(getContentResolver(), "A photo", mCapturedImageURI));
					i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				} else {
					List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList) {
						String packageName = resolveInfo.activityInfo.packageName;
						grantUriPermission(packageName, mCapturedImageURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}
				}
			}

			if (Utils.getBooleanPrefs("denyFormPhoto", false) || denyFormPhoto) {
				startActivityForResult(i, FILECHOOSER_RESULTCODE);
			} else {
				Intent filesIntent = new Intent(Intent.ACTION_GET_CONTENT);
				filesIntent.addCategory(Intent.CATEGORY_OPENABLE);
				filesIntent.setType("image/*");

				Intent chooser = Intent.createChooser(filesIntent, getString(R.string.image_chooser));
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{i});

				// The chooser offers the gallery with the camera as an extra option and uses the
				// same request code as camera-only mode.
				startActivityForResult(chooser, FILECHOOSER_RESULTCODE);
			}

		}

		// Legacy file chooser callback without accept type
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// Passes an empty accept type; the accept type is not used when picking intents.
			openFileChooser(uploadMsg, "");
		}

		// Legacy file chooser callback with capture hint
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			// The capture hint is ignored; only the callback and accept type are passed on.
			openFileChooser(uploadMsg, acceptType);
		}

		// When the form requests special permission
		@Override
		public void onPermissionRequest(final PermissionRequest request) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Requests from any origin other than the form's scheme, host and port are denied
				// outright.
				if (!isFormOrigin(request.getOrigin())) {
					HyperLog.e(TAG, "Permission denied to -> " + request.getOrigin());
					request.deny();
					return;
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// For each audio-capture resource, the app-level RECORD_AUDIO permission is
				// requested; that prompt is asynchronous and does not delay the grant below.
				for (int permission_i = 0; permission_i < request.getResources().length; permission_i++) {
					HyperLog.i(TAG, "webview:Request:Permission:" + request.getResources()[permission_i]);
					if (request.getResources()[permission_i].equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
						// Ask for the microphone permission at app level
						askForAudioPermission();
					}
				}
			}


			// Granting all requested resources to the form
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				HyperLog.e(TAG, "Permission to -> "+Arrays.toString(request.getResources()));
				// Every resource the form asked for is granted, whatever the app-level permission
				// outcome turns out to be.
				request.grant(request.getResources());
			}


		}
	}

	// Handles navigation and the loading dialog the same way as Client, but on a certificate error
	// it asks the user whether to continue.
	private class SSLTolerentWebViewClient extends WebViewClient {

		ProgressDialog progressDialog;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("Home", "Permission Failed");
			return loadOrOpenExternally(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			if(progressDialog == null){
				progressDialog = new ProgressDialog(WebViewFormActivity.this);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try{
				// If no dialog was created, the null access throws and is caught and printed
				// below.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}catch(Exception exception){
				exception.printStackTrace();
			}

		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

			final AlertDialog.Builder builder = new AlertDialog.Builder(WebViewFormActivity.this);

			String message = "SSL Certificate error.";
			// Four primary errors get their own wording; any other error keeps the generic
			// message.
			switch (error.getPrimaryError()) {
				case SslError.SSL_UNTRUSTED:
					message = "The certificate authority is not trusted.";
					break;
				case SslError.SSL_EXPIRED:
					message = "The certificate has expired.";
					break;
				case SslError.SSL_IDMISMATCH:
					message = "The certificate Hostname mismatch.";
					break;
				case SslError.SSL_NOTYETVALID:
					message = "The certificate is not yet valid.";
					break;
			}
			message += " Do you want to continue anyway?";

			builder.setTitle("SSL Certificate Error");
			builder.setMessage(message);
			// OK lets the load go ahead despite the error, and Cancel stops it.
			builder.setPositiveButton("OK", (dialog, which) -> handler.proceed());
			builder.setNegativeButton("Cancel", (dialog, which) -> handler.cancel());
			final AlertDialog dialog = builder.create();
			dialog.show();

		}

	}

}
