/*
 * Robolectric tests of the forms screens, run against the fake `server`, `prefs` and helpers
 * (`open`, `await`, `idle`, `offline`, `message`, `ok`) inherited from AppTest. A form is reached
 * the way a user reaches it: `fill` opens the form list with task extras, taps the first row and
 * builds WebViewFormActivity from the intent the list started. The web page is never run; tests
 * call the objects registered as the page's "Android" and "Form" JavaScript interfaces directly.
 * Forms saved offline are folders under the app's external Documents directory, counted by
 * `pending`, and uploads are checked through the records the server kept.
 */
package es.meldatra.geogestion.forms;

import static es.meldatra.geogestion.tasks.Screens.message;
import static es.meldatra.geogestion.tasks.Screens.ok;
import static es.meldatra.geogestion.tasks.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Menu;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.budiyev.android.codescanner.CodeScanner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import es.meldatra.geogestion.AppTest;
import es.meldatra.geogestion.more.ScannerNewActivity;
import es.meldatra.geogestion.tasks.Screens;
import es.talbetro.mycompany.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** Forms: the list, filling one in the WebView, saving it offline and uploading it later, the history, the completed form and scanning a code. */
public class FormsTest extends AppTest {

    /**
     * Runs before every test, so each one starts with a stored licence, location granted and the
     * same two forms on the server; f2 is flagged as a survey so the list test can check that flag
     * reaches the form's intent.
     */
    @Before
    public void licenceAndForms() throws Exception {
        storeLicence();
        // Location is granted here so a tap on a form opens it straight away; the permission test
        // revokes it again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server.add("forms", new JSONObject().put("id", "f1").put("title", "Inspeccion"));
        server.add("forms", new JSONObject().put("id", "f2").put("title", "Encuesta de calidad").put("survey", true));
    }

    private ListFormsActivity.ListFormsFragment forms(ListFormsActivity screen) {
        // The list fills in asynchronously, so the fragment is returned only once it has an
        // adapter; a null adapter means the forms have not arrived yet.
        await(() -> screen.fragment.getListAdapter() != null);
        return screen.fragment;
    }

    /** The form f1 of a task's client, opened from the form list as a tap on it does. */
    private WebViewFormActivity fill() {
        return fill(false);
    }

    /** Likewise, with the list's offline switch turned on once the form is chosen. */
    private WebViewFormActivity fill(boolean offline) {
        // These extras come back as the jobId and clientId request headers and as the jobId in the
        // saved copy, as the page-load test checks.
        ListFormsActivity list = open(ListFormsActivity.class, new Intent(app, ListFormsActivity.class)
                .putExtra("ParentClassName", "tasks.TaskActivity").putExtra("jobId", "j1").putExtra("idClient", "c1"));
        ListFormsActivity.ListFormsFragment fragment = forms(list);
        // Row 0 is f1, the first form the server was given.
        fragment.onListItemClick(fragment.getListView(), null, 0, 0);
        // The switch is clicked after the tap but before the form activity is built, and a click
        // toggles the stored offlineOn value rather than setting it, so calling this twice with
        // true turns offline mode off again.
        if (offline) list.findViewById(R.id.switch_online_offline).performClick();
        // Building the activity from the intent the list actually started means it gets exactly
        // the extras the list put on it.
        return open(WebViewFormActivity.class, shadowOf(app).getNextStartedActivity());
    }

    private static FormWebView web(Activity screen) {
        return screen.findViewById(R.id.webview);
    }

    /** What the form page's submit hands to Android.process. */
    private JSONObject answers() throws Exception {
        // The answer text is what later tests look for in the saved copy and in the uploaded
        // record.
        return new JSONObject().put("formId", "f1").put("title", "Inspeccion").put("license", LICENSE).put("imei", DEVICE)
                .put("histFormId", "false").put("answers", new JSONObject().put("answer", "Todo correcto")).put("ts", 1700000000);
    }

    private File documents() {
        return app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
    }

    /** The folders of forms waiting in Documents ("sending" aside). */
    private File[] pending() {
        // Plain files are skipped as well as "sending", so a stray file in Documents is not
        // counted as a waiting form.
        File[] all = documents().listFiles(f -> f.isDirectory() && !f.getName().equals("sending"));
        // listFiles gives null when Documents cannot be listed, which is read here as no waiting
        // forms.
        return all == null ? new File[0] : all;
    }

    @Test
    public void listShowsTheFormsSearchesThemAndOpensTheChosenOne() {
        ListFormsActivity screen = open(ListFormsActivity.class, new Intent(app, ListFormsActivity.class)
                .putExtra("ParentClassName", "location.NavigationActivity").putExtra("idClient", "generic"));
        ListFormsActivity.ListFormsFragment fragment = forms(screen);
        assertEquals(2, fragment.getListAdapter().getCount());
        // The server's answer is cached under forms_json; the offline test relies on that cache to
        // build the list without a network.
        assertTrue(prefs.getString("forms_json", "").contains("Encuesta de calidad"));
        // "encu" matches only "Encuesta de calidad", which leaves one row, so position 0 then
        // means f2.
        screen.onQueryTextChange("encu");
        await(() -> fragment.getListView().getAdapter().getCount() == 1);
        fragment.onListItemClick(fragment.getListView(), null, 0, 0);
        Intent form = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("f2", form.getStringExtra("formId"));
        assertTrue(form.getBooleanExtra("isSurvey", false));
        assertEquals("generic", form.getStringExtra("clientId"));
    }

    @Test
    public void offlineListComesFromTheLastAnswerAndWithoutItSaysThereIsNoInternet() {
        offline();
        // With no network and nothing cached under forms_json, the list shows the no-internet
        // message and never gets an adapter.
        ListFormsActivity none = open(ListFormsActivity.class);
        assertEquals(app.getString(R.string.no_internet), message(none));
        assertNull(none.fragment.getListAdapter());
        // Once the cached answer is present, the list is built from it alone: one form here gives
        // one row.
        prefs.edit().putString("forms_json", "{\"code\":\"0\",\"forms\":[{\"id\":\"f1\",\"title\":\"Inspeccion\",\"survey\":false}]}").commit();
        assertEquals(1, open(ListFormsActivity.class).fragment.getListAdapter().getCount());
    }

    @Test
    public void openingAFormWithoutLocationPermissionAsksForItFirst() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ListFormsActivity screen = open(ListFormsActivity.class);
        ListFormsActivity.ListFormsFragment fragment = forms(screen);
        fragment.onListItemClick(fragment.getListView(), null, 0, 0);
        // The tap asks for location instead of opening the form; Robolectric turns the request
        // into a REQUEST_PERMISSIONS intent, and nothing else is started after it.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void formPageLoadsWithTheTaskAndClientAndItsSentAnswersLeaveNoCopy() throws Exception {
        WebViewFormActivity form = fill();
        // The page is loaded from the server's render address for the chosen form, with the
        // licence and the task's ids sent as headers.
        assertEquals(server.mainUrl() + "/form/render?formId=f1", shadowOf(web(form)).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web(form)).getLastAdditionalHttpHeaders();
        assertEquals(LICENSE, headers.get("license"));
        assertEquals("j1", headers.get("jobId"));
        assertEquals("c1", headers.get("clientId"));
        ((WebViewFormActivity.LoadListener) shadowOf(web(form)).getJavascriptInterface("Android")).process(answers().toString());
        // Saving the answers leaves exactly one folder with the copy in it, and the task's jobId
        // has been added to that copy.
        File[] saved = pending();
        assertEquals(1, saved.length);
        JSONObject copy = new JSONObject(new String(Files.readAllBytes(saved[0].listFiles()[0].toPath())));
        assertEquals("j1", copy.getString("jobId"));
        assertEquals("Todo correcto", copy.getJSONObject("answers").getString("answer"));
        assertNull(message(form));
        // The page then posts the answers to the renderer; once that request leaves, the copy goes.
        shadowOf(web(form)).getWebViewClient().shouldInterceptRequest(web(form), server.mainUrl() + "/form_renderer/save");
        assertFalse(saved[0].exists());
    }

    @Test
    public void aFormSentOfflineFromThePageThreadSaysItWillBeSentLaterAndCloses() throws Exception {
        WebViewFormActivity form = fill(true);
        WebViewFormActivity.LoadListener page = (WebViewFormActivity.LoadListener) shadowOf(web(form)).getJavascriptInterface("Android");
        String answers = answers().toString();
        // The call is made from a thread other than the main one. Joining that thread and then
        // idling lets whatever it posted to the main looper run before the dialog is read.
        Thread bridge = new Thread(() -> page.process(answers));
        bridge.start();
        bridge.join();
        idle();
        assertEquals(app.getString(R.string.form_no_internet), message(form));
        ok(form);
        assertTrue(form.isFinishing());
    }

    @Test
    public void aFormThatCannotBeSavedSaysSo() throws Exception {
        WebViewFormActivity form = fill(true);
        // A plain file is put where the form's folder would go, with the name read from the
        // activity's private field, so the offline copy cannot be written and the save-failure
        // message appears.
        assertTrue(new File(documents(), ReflectionHelpers.<String>getField(form, "formIdentifier")).createNewFile());
        ((WebViewFormActivity.LoadListener) shadowOf(web(form)).getJavascriptInterface("Android")).process(answers().toString());
        assertEquals(app.getString(R.string.form_not_saved), message(form));
    }

    @Test
    public void aTurnKeepsThePageAsFilledIn() {
        // A controller is needed to call recreate; the recreated activity's web view has no
        // headers recorded, so the page was not requested again.
        ActivityController<WebViewFormActivity> form = Robolectric.buildActivity(WebViewFormActivity.class, fill().getIntent()).setup();
        form.recreate();
        assertNull("not loaded again", shadowOf(web(form.get())).getLastAdditionalHttpHeaders());
    }

    @Test
    public void theScanKeyOpensTheScannerAgainAfterEachScan() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        WebViewFormActivity form = fill();
        // The keyboard's action listener is not reachable from the test directly, so its getter is
        // called by reflection.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(form.findViewById(R.id.keyboardview), "getOnKeyboardActionListener");
        for (String code : new String[]{"A-1", "B-2"}) {
            // Each round has to start a new scanner for a result, so after one result is delivered
            // the same key still opens the scanner again.
            keys.onKey(255, null);
            ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
            assertEquals(ScannerNewActivity.class.getName(), scan.intent.getComponent().getClassName());
            shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", code));
        }
    }

    @Test
    public void formSavedOfflineWithItsPhotoIsUploadedLater() throws Exception {
        ListFormsActivity list = open(ListFormsActivity.class);
        // This click stores offlineOn as true, so the following fill() without its own click still
        // saves offline.
        list.findViewById(R.id.switch_online_offline).performClick();
        assertTrue(prefs.getBoolean("offlineOn", false));
        WebViewFormActivity form = fill();
        WebViewFormActivity.LoadListener page = (WebViewFormActivity.LoadListener) shadowOf(web(form)).getJavascriptInterface("Android");
        // The photo is handed over before the answers, and the saved folder then holds two files.
        page.photo(new JSONObject().put("cid", "p1").put("formId", "f1").put("content", "iVBORw0KGgo=").toString());
        page.process(answers().toString());
        assertEquals(app.getString(R.string.form_no_internet), message(form));
        ok(form);
        assertTrue(form.isFinishing());
        assertEquals(2, pending()[0].listFiles().length);

        // Clicking again turns offline mode off so that the upload can go out.
        list.findViewById(R.id.switch_online_offline).performClick();
        shadowOf(list).clickMenuItem(R.id.uploads);
        FormsUploadActivity upload = open(FormsUploadActivity.class, shadowOf(app).getNextStartedActivity());
        // The counter on the upload screen shows how many forms are waiting: one at this point.
        assertEquals("1", text(upload.getWindow().getDecorView(), R.id.txt_contador_archivos));
        upload.findViewById(R.id.upload).performClick();
        ok(upload);
        // The form record must arrive marked complete; the photo's record then points to that form
        // record's id.
        await(() -> server.records("histForms").size() == 1 && server.records("histForms").get(0).optBoolean("complete"));
        JSONObject sent = server.records("histForms").get(0);
        assertEquals("Todo correcto", sent.getJSONObject("answers").getString("answer"));
        assertEquals("c1", sent.getString("clientId"));
        assertEquals(sent.getString("id"), server.records("formFiles").get(0).getString("histFormId"));
        // The upload finishes when the folder is gone and the counter has dropped to 0.
        await(() -> pending().length == 0 && "0".equals(text(upload.getWindow().getDecorView(), R.id.txt_contador_archivos)));
    }

    @Test
    public void uploadWaitsForTheNetworkAndWhenSoSetForAWifiWithInternet() throws Exception {
        ((WebViewFormActivity.LoadListener) shadowOf(web(fill(true))).getJavascriptInterface("Android")).process(answers().toString());
        // uploadOfflineFormsByWifi is turned on, so the network type now decides whether an upload
        // may start.
        prefs.edit().putBoolean("offlineOn", false).putBoolean("uploadOfflineFormsByWifi", true).commit();
        FormsUploadActivity upload = open(FormsUploadActivity.class);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities mobile = ShadowNetworkCapabilities.newInstance(), wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(mobile).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(mobile).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Mobile data with internet is not enough: after this click the form stays where it was.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), mobile);
        upload.findViewById(R.id.upload).performClick();
        ok(upload);
        // A form that goes out moves to Documents/sending at once; this one stays where it was.
        assertEquals(1, pending().length);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // The connected network info is kept before offline() so that the same info can be put
        // back later.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        offline();
        // Validated wifi alone is not enough while the device has no connection, so the form still
        // waits.
        upload.findViewById(R.id.upload).performClick();
        ok(upload);
        assertEquals(1, pending().length);
        shadowOf(cm).setActiveNetworkInfo(connected);
        // With wifi and the connection both restored, the form goes out and its folder disappears.
        upload.findViewById(R.id.upload).performClick();
        ok(upload);
        await(() -> server.records("histForms").size() == 1 && pending().length == 0);
    }

    @Test
    public void offlineFormsStopAtTheStoredFormsLimit() {
        // Two folders against a limit of 2 only warns when a form is opened; a third folder gets
        // the blocking message, and confirming it closes the form.
        prefs.edit().putInt("nFormsOffline", 2).commit();
        new File(documents(), "f1_1").mkdirs();
        new File(documents(), "f1_2").mkdirs();
        WebViewFormActivity warned = fill(true);
        assertEquals(app.getString(R.string.form_limit_prev), message(warned));
        new File(documents(), "f1_3").mkdirs();
        // offlineOn is still on from the previous fill(true), so the limit is checked here as
        // well.
        WebViewFormActivity full = fill(false);
        assertEquals(app.getString(R.string.form_limit), message(full));
        ok(full);
        assertTrue(full.isFinishing());
    }

    private JSONObject histForm(String id, boolean complete) throws Exception {
        // Both time fields are set to the current time in seconds.
        JSONObject h = new JSONObject().put("id", id).put("formId", "f1").put("title", "Inspeccion").put("complete", complete)
                .put("poiName", "Bar Pepe").put("ts", System.currentTimeMillis() / 1000).put("lastTs", System.currentTimeMillis() / 1000);
        server.add("histForms", h);
        return h;
    }

    @Test
    public void historyListsTheFilledFormsAndOpensThemCompleteOrToFinish() throws Exception {
        // h1 is seeded as complete and h2 as unfinished, which decides which screen each row
        // opens.
        histForm("h1", true);
        histForm("h2", false);
        shadowOf(open(ListFormsActivity.class)).clickMenuItem(R.id.hist_forms);
        HistFormsActivity history = open(HistFormsActivity.class, shadowOf(app).getNextStartedActivity());
        ListView rows = history.findViewById(android.R.id.list);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // The options menu is created on a MenuBuilder so that the history's SearchView can be
        // reached and driven.
        Menu menu = new MenuBuilder(history);
        history.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        // Neither seeded form is titled like "encuesta", so the search empties the list, and an
        // empty query brings back both rows.
        search.setQuery("encuesta", false);
        await(() -> rows.getAdapter().getCount() == 0);
        search.setQuery("", false);
        await(() -> rows.getAdapter().getCount() == 2);
        assertTrue(text(rows.getAdapter().getView(0, null, rows), R.id.client).endsWith("Bar Pepe"));
        // Row 0 is the complete h1. It opens the read-only WebViewFormCompleteActivity, which
        // loads render_edit with its id both in the URL and in a header.
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent complete = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewFormCompleteActivity.class.getName(), complete.getComponent().getClassName());
        WebViewFormCompleteActivity shown = open(WebViewFormCompleteActivity.class, complete);
        assertTrue(shadowOf(web(shown)).getLastLoadedUrl().startsWith(server.mainUrl() + "/form/render_edit?histFormId=h1&ts="));
        assertEquals("h1", shadowOf(web(shown)).getLastAdditionalHttpHeaders().get("histFormId"));
        // The checkbox cuts the list to one row, and that row opens the unfinished h2 in the
        // normal form screen so it can be finished.
        history.findViewById(R.id.checkbox_saved).performClick();
        assertEquals(1, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).performClick();
        WebViewFormActivity toFinish = open(WebViewFormActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(web(toFinish)).getLastLoadedUrl().startsWith(server.mainUrl() + "/form/render_edit?histFormId=h2&ts="));
    }

    @Test
    public void historyShowsTheRefusalOrThatThereIsNoInternet() {
        // The server refuses an unknown licence, and the history shows the service error; without
        // a network it shows the no-internet message instead.
        prefs.edit().putString("license", "LIC-UNKNOWN").commit();
        HistFormsActivity refused = open(HistFormsActivity.class);
        await(() -> message(refused) != null);
        assertEquals(app.getString(R.string.WS_Service_Error), message(refused));
        offline();
        assertEquals(app.getString(R.string.no_internet), message(open(HistFormsActivity.class)));
    }

    /** The scanner's camera: the code scanner that ScannerNewActivity drives. */
    private static CodeScanner camera(ScannerNewActivity scanner) throws Exception {
        // mCodeScanner is private, so reflection is used to reach it; the tests call decode on it
        // as the camera would.
        Field f = ScannerNewActivity.class.getDeclaredField("mCodeScanner");
        f.setAccessible(true);
        return (CodeScanner) f.get(scanner);
    }

    @Test
    public void scannedCodeFillsTheFormQuestionThatAskedForIt() throws Exception {
        WebViewFormActivity form = fill();
        FormWebViewInterface bridge = (FormWebViewInterface) shadowOf(web(form)).getJavascriptInterface("Form");
        // The id is saved with its "q-" prefix, and the script sent back to the page uses it
        // without that prefix: "q-qrreader_1" becomes "qrreader_1".
        bridge.saveElementId("q-qrreader_1");
        bridge.activeQrReader();
        ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ScannerNewActivity.class.getName(), scan.intent.getComponent().getClassName());
        ScannerNewActivity scanner = open(ScannerNewActivity.class, scan.intent);
        // Only the text and format of the result are filled in; the raw bytes and points are left
        // null.
        camera(scanner).decode(new Result("ABC-123", null, null, BarcodeFormat.QR_CODE));
        idle();
        assertEquals("Valor = ABC-123, Formato = QR_CODE", message(scanner));
        ok(scanner);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanner's own result intent is handed back to the form, which then loads a script
        // that puts the code into the question and calls the keyboard event.
        shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("javascript:(function() { setQRValueToQuestion('qrreader_1', \"ABC-123\");Form.keyboardEvent();})();",
                shadowOf(web(form)).getLastLoadedUrl());
    }

    @Test
    public void scannedPdf417KeepsOnlyItsShortWordsAndARejectedCodeScansAgain() throws Exception {
        ScannerNewActivity scanner = open(ScannerNewActivity.class);
        // The surrounding spaces and the long run of digits are dropped, and the short words are
        // joined by single spaces, which gives "AB 1234 ".
        camera(scanner).decode(new Result("  AB   1234 0123456789012345678901234567890123 ", null, null, BarcodeFormat.PDF_417));
        idle();
        assertEquals("Valor = AB 1234 , Formato = PDF_417", message(scanner));
        // The negative button rejects the code, and the scanner keeps decoding: the next code gets
        // its own message.
        Screens.click(scanner, android.content.DialogInterface.BUTTON_NEGATIVE);
        camera(scanner).decode(new Result("XYZ", null, null, BarcodeFormat.QR_CODE));
        idle();
        assertEquals("Valor = XYZ, Formato = QR_CODE", message(scanner));
    }
}
