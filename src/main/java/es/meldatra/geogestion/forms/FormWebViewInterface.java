/*
 * Bridges JavaScript in a form's WebView to its hosting WebViewForm activity, and each annotated
 * method forwards its call and arguments to that activity. Every call relies on the constructor
 * having received a WebViewForm context.
 */
package es.meldatra.geogestion.forms;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import es.meldatra.geogestion.abstracts.WebViewForm;

public class FormWebViewInterface {
    /**
     * Stays null when the constructor gets a context that is not a WebViewForm.
     */
    WebViewForm activity;

    /** Instantiate the interface and set the context */
    FormWebViewInterface(Context c) {
        if (c instanceof WebViewForm) {
            activity = (WebViewForm)c;
        }
    }

    @JavascriptInterface
    public void saveElementId(String id){
        // A null id is ignored; otherwise the id is stored and the QR-reader flag is recomputed
        // from it.
        if (id != null){
            activity.setActiveElementId(id);
            isQrReader(id);
        }
    }

    @JavascriptInterface
    public void isQrReader(String id){
        // The flag is true when "qrreader" appears anywhere in the id, so "field_qrreader_2" gives
        // true and "field_2" gives false.
        activity.setActiveIsQrReader(id.contains("qrreader"));
    }

    @JavascriptInterface
    public void saveLog(String msg){
        activity.setActiveSaveLog(msg);
    }

    @JavascriptInterface
    public void activeQrReader(){
        activity.enableQrReader();
    }

    @JavascriptInterface
    public void newFormIdentifier(){
        activity.setFormIdentifier();
    }

    @JavascriptInterface
    public void getFormToProcess(String contentToPrint){
        activity.generatePDF(contentToPrint);
    }

    @JavascriptInterface
    public void keyboardEvent() {
        // this method simulates a space key press (down and up), on the main thread that owns the views
        activity.runOnUiThread(() -> {
            activity.dispatchKeyEvent(new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, 0));
            activity.dispatchKeyEvent(new KeyEvent(0L, 0L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE, 0));
        });
    }

}
