/*
 * A WebView whose only addition is registering the Form bridge. The shorter constructors chain
 * into the three-argument one, so the bridge is present whether the view is built in code or
 * inflated from a layout.
 */
package es.meldatra.geogestion.forms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the form layouts (form_web_view, form_complete_web_view). It exposes
 * FormWebViewInterface to the page as "Form", so the page's Form.saveElementId, Form.keyboardEvent
 * and the other calls reach the hosting form screen.
 */
public class FormWebView extends WebView {

    public FormWebView(Context context) {
        this(context, null);
    }

    public FormWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public FormWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The bridge gets the Context this view was created with.
        addJavascriptInterface(new FormWebViewInterface(context), "Form");
    }
}
