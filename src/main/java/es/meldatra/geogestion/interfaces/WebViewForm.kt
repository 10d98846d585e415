/*
 * Declares what a web-view form host provides: active element and log setters, QR reader switches,
 * form identifier and print jobs.
 */
package es.meldatra.geogestion.interfaces

import android.webkit.WebView

interface WebViewForm {
    fun setActiveElementId(id: String)
    fun setActiveSaveLog(msg: String)
    fun setActiveIsQrReader(enable: Boolean)
    fun setFormIdentifier()
    fun createPlainPrintJobBluetooth(contentToPrint: String, copies: Int)
    fun createWebPrintJob(webView: WebView)
    fun enableQrReader()
}
