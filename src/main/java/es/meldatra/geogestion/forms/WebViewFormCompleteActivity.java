/*
 * Shows a server-rendered form in a WebView and connects the page to file downloads, printing and
 * logging. onCreate styles the action bar and configures the WebView. It then builds the full form
 * URL from the stored base URL, the histFormId extra and a timestamp, and calls loadForm. loadForm
 * sends device and license headers with the first request and registers a download listener. The
 * print, log, QR and element-id methods override hooks declared by WebViewForm. Back navigation
 * walks the WebView history before leaving the activity.
 */
package es.meldatra.geogestion.forms;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.hypertrack.hyperlog.HyperLog;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.abstracts.WebViewForm;
import es.meldatra.geogestion.async_bluetooth.AsyncBluetoothEscPosPrint;
import es.meldatra.geogestion.async_bluetooth.AsyncEscPosPrinter;
import es.meldatra.geogestion.utils.Constants;
import es.meldatra.geogestion.utils.TypefaceSpan;
import es.meldatra.geogestion.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class WebViewFormCompleteActivity extends WebViewForm {

    public final static int PERMISSION_BLUETOOTH = 0x0001;

    private static final String TAG = "WebViewFormCompleteActivity";

    /**
     * Read from preferences once, when the activity instance is created. onCreate then appends the
     * path and query, so after onCreate the field holds the complete form URL and must not be
     * appended to again.
     */
    private String urlForm=Utils.getStringPrefs("URL_FORMS", "https://forms.example");

    private static final int REQUEST_WRITE_STORAGE_REQUEST_CODE = 1;
    private FormWebView webView;
    private BluetoothConnection selectedDevice;
    /**
     * onCreate replaces this with the histFormId extra, which is null when the intent has no such
     * extra.
     */
    private String formId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_complete_web_view);


        SpannableString s = new SpannableString(getString(R.string.app_name));
        // The span covers the whole title, from 0 to length, with exclusive flags, so only the
        // existing text is styled.
        s.setSpan(new TypefaceSpan(this, "Telefonica-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s);

        // Remote WebView debugging is switched on only when the app's debuggable flag is set, so
        // release builds keep it off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // Stores the application context in a static field so other code can reach it without an
        // activity reference.
        Constants.appContext = getApplicationContext();
        webView = findViewById(R.id.webview);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // The form page needs JavaScript; zoom is allowed by gesture, with the on-screen zoom
        // buttons hidden.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        formId=getIntent().getStringExtra("histFormId");
        // The isSurvey extra selects the advanced-forms endpoint. For example, formId 42 gives
        // "<base>/form/render_edit?histFormId=42&ts=<millis>". The ts value makes every load URL
        // distinct.
        if(getIntent().hasExtra("isSurvey") && getIntent().getBooleanExtra("isSurvey",false)){
            urlForm += "/advanced-forms/render_edit?histFormId=" + formId + "&ts=" + System.currentTimeMillis();
        }else{
            urlForm += "/form/render_edit?histFormId=" + formId + "&ts=" + System.currentTimeMillis();
        }
        HyperLog.v(TAG,"urlForm:"+urlForm+"formId:"+formId );
        loadForm();

    }

    private void loadForm(){
        // These headers go with this initial loadUrl request. Missing preferences put null values
        // into the map.
        Map<String, String> headers = new HashMap<>();
        headers.put("imei", Utils.getStringPrefs(Constants.DEVICE_ID, null));
        headers.put("license", Utils.getStringPrefs("license", null));
        headers.put("histFormId", formId);
        HyperLog.i(TAG,"LOADFORM: formId:"+formId);
        webView.loadUrl(urlForm, headers);


        // Runs when the page starts a download. WebView cookies and the user agent are copied onto
        // the DownloadManager request so the server sees the same session. The file name is
        // guessed from the URL, the Content-Disposition and the MIME type, and is used as both the
        // title and the file name in public Downloads.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimetype);
            String cookies = CookieManager.getInstance().getCookie(url);
            request.addRequestHeader("cookie", cookies);
            request.addRequestHeader("User-Agent", userAgent);
            request.setDescription(getString(R.string.downloading_file));
            request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
            // Before Android Q, writing to public Downloads needs the storage permission. Without
            // it, the permission prompt is shown and this request is not enqueued, so the download
            // must be started again after the permission is granted.
            if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (hasWritePermissions()) {
                    DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(getApplicationContext(), getString(R.string.downloading_file), Toast.LENGTH_LONG).show();
                } else {
                    requestAppPermissionsWriteStorage();
                }
            }else{
                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), getString(R.string.downloading_file), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it also steps back through the
        // WebView history.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Leaves the activity only when the WebView has no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void createWebPrintJob(WebView webView) {

        //  Get a PrintManager instance
        PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);

        // Builds the job name from the app name and sets ISO A6 as the requested media size.
        String jobName = getString(R.string.app_name) + " Document";
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A6);
        // The WebView print adapter is only used from Lollipop on
        if  (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            PrintDocumentAdapter printAdapter =
                    webView.createPrintDocumentAdapter(jobName);
            //  Create a print job with name and adapter instance
            printManager.getPrintJobs();
            // Hands the WebView's print adapter to the system print framework under the job name,
            // with the A6 attributes.
            PrintJob printJob = printManager.print(jobName, printAdapter, builder.build());
            PrintJobInfo info = printJob.getInfo();
            PrintJobInfo.Builder builderInfo = new PrintJobInfo.Builder(info);
            builderInfo.setCopies(2);
            builderInfo.build();
        }
    }

    @Override
    public void createPlainPrintJobBluetooth(String text, final int nbCopies) {

        // Takes the first Bluetooth printer connection in the returned list. A null or empty list
        // shows the "No printer Detected!" dialog instead.
        BluetoothConnection[] bluetoothPrinters = new BluetoothPrintersConnections().getList();

        if (bluetoothPrinters != null && bluetoothPrinters.length > 0) {
            selectedDevice = bluetoothPrinters[0];
            HyperLog.e(TAG, "Bluetooh devices-> " + selectedDevice.getDevice().getName());

            // Starts one asynchronous print task per copy, each with a new AsyncEscPosPrinter for
            // the same device. finish() runs right after the tasks are queued, so the activity
            // closes while they print. With nbCopies of zero or less, no task runs but the
            // activity still finishes.
            for (int i = 0; i < nbCopies; i++) {
                new AsyncBluetoothEscPosPrint(this)
                        .execute(this.getAsyncEscPosPrinter(selectedDevice, text));
            }
            finish();

        } else {

            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            // The OK button only dismisses the dialog.
            builder1.setPositiveButton(R.string.ok, (d, arg1) -> {
            });
            builder1.setMessage("No printer Detected!");
            AlertDialog dialog1 = builder1.create();
            dialog1.show();
            HyperLog.e(TAG, "No printers detected");
        }

    }
    /**
     * WebViewClient that shows a progress dialog while pages load and asks the user how to go on
     * when the certificate check fails.
     */
    private class SSLTolerentWebViewClient extends WebViewClient {
        /**
         * A null value means no dialog is showing. onPageStarted creates one only when this is
         * null, so repeated starts don't stack dialogs, and onPageFinished resets it.
         */
        ProgressDialog progressDialog;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("Home", "Permission Failed");
            view.loadUrl(url);
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if(progressDialog == null) {
                progressDialog = new ProgressDialog(WebViewFormCompleteActivity.this);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            try{
                // The catch also covers onPageFinished arriving with no dialog created, when
                // progressDialog is still null.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }catch(Exception exception){
                exception.printStackTrace();
            }
        }
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                       SslError error) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    WebViewFormCompleteActivity.this);
            AlertDialog alertDialog = builder.create();
            String message = "SSL Certificate error.";
            // The primary error code picks the message; any other code keeps the generic text. The
            // question about continuing is appended in every case.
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

            alertDialog.setTitle("SSL Certificate Error");
            alertDialog.setMessage(message);
            // OK tells the handler to proceed with the load and Cancel tells it to cancel the
            // load.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    (dialog, which) -> handler.proceed());
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    (dialog, which) -> handler.cancel());
            alertDialog.show();
        }

    }
    /**
     * Asks for read and write external storage together, and only when either one is missing.
     * Below Lollipop it returns without asking.
     */
    private void requestAppPermissionsWriteStorage() {

        // The storage permission dialog is only requested from Android 5.0 on.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }  else {
            if (hasReadPermissions() && hasWritePermissions()) {
                return;
            } else {
                ActivityCompat.requestPermissions(this,new String[]{
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_STORAGE_REQUEST_CODE);
            }
        }

    }

    private boolean hasReadPermissions() {
        return (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasWritePermissions() {
        return (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * QR reading, the form identifier and the element-id hooks do nothing in this activity.
     */
    @Override
    public void enableQrReader() {

    }

    @Override
    public void setFormIdentifier() {


    }

    @Override
    public void setActiveSaveLog(String text) {
        // Page-supplied text is logged at error level so it appears in the HyperLog output.
        HyperLog.e(TAG,"SaveLogWebview -> " + text);
    }

    @Override
    public void setActiveIsQrReader(boolean isQrReader) {

    }

    @Override
    public void setActiveElementId(String id) {

    }

    /**
     * Asynchronous printing
     */

    public AsyncEscPosPrinter getAsyncEscPosPrinter(DeviceConnection printerConnection, String toprint) {
        SimpleDateFormat format = new SimpleDateFormat("'on' yyyy-MM-dd 'at' HH:mm:ss");
        // Wraps the connection in a printer object with fixed parameters and sets the text;
        // setTextToPrint returns the printer that is passed to the async task.
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(printerConnection, 203, 48f, 32);
        return printer.setTextToPrint(toprint);
    }

}
