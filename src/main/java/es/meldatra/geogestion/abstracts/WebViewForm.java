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
     * Prints the HTML that the page hands over (getFormToProcess) through the system print
     * service, which can save it as a PDF: the content is laid out in a WebView of its own and
     * handed to createWebPrintJob once loaded. The page calls this off the main thread.
     */
    public void generatePDF(final String contentToPrint) {
        runOnUiThread(() -> {
            HyperLog.i(TAG, "generatePDF");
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
