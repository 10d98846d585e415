package es.meldatra.geogestion.abstracts;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.hypertrack.hyperlog.HyperLog;

/**
 * Screen that hosts a form page in a FormWebView (WebViewFormActivity, WebViewFormCompleteActivity).
 * The page reaches it through FormWebViewInterface; the actions it offers are those of
 * interfaces.WebViewForm, which each screen implements.
 */
public abstract class WebViewForm extends AppCompatActivity implements es.meldatra.geogestion.interfaces.WebViewForm {

    private static final String TAG = "WebViewForm";

    /**
     * Prints what the page hands over (getFormToProcess). HTML goes to the system print service,
     * which can save it as a PDF: it is laid out in a WebView of its own and handed to
     * createWebPrintJob once loaded. Plain ticket text goes to the paired Bluetooth printer, one
     * copy. The page calls this off the main thread.
     */
    public void generatePDF(final String contentToPrint) {
        runOnUiThread(() -> {
            HyperLog.i(TAG, "generatePDF");
            if (!contentToPrint.trim().startsWith("<")) {
                createPlainPrintJobBluetooth(contentToPrint, 1);
                return;
            }
            WebView printView = new WebView(this);
            printView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    createWebPrintJob(view);
                }
            });
            printView.loadDataWithBaseURL(null, contentToPrint, "text/html", "utf-8", null);
        });
    }
}
