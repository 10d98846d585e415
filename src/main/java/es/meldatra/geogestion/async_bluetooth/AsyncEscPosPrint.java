package es.meldatra.geogestion.async_bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.hypertrack.hyperlog.HyperLog;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

/**
 * Prints AsyncEscPosPrinter jobs off the main thread: connects to the job's printer, prints its
 * formatted text with the job's printer settings, cuts the paper and disconnects. A progress dialog
 * follows the steps and the outcome is shown in an alert, or in a toast once the screen is gone.
 * Subclasses choose the printer when the job has none.
 */
public abstract class AsyncEscPosPrint extends AsyncTask<AsyncEscPosPrinter, Integer, Integer> {
    private static final String TAG = "AsyncEscPosPrint";

    public static final int FINISH_SUCCESS = 1;
    public static final int FINISH_NO_PRINTER = 2;
    public static final int FINISH_PRINTER_DISCONNECTED = 3;

    public static final int PROGRESS_CONNECTING = 1;
    public static final int PROGRESS_CONNECTED = 2;
    public static final int PROGRESS_PRINTING = 3;
    public static final int PROGRESS_PRINTED = 4;

    // Windows-1252 (printer code page 16) holds the Spanish letters the forms print
    private static final Charset CHARSET = Charset.forName("windows-1252");
    private static final int CODE_PAGE = 16;

    private ProgressDialog dialog;
    private final WeakReference<Context> weakContext;

    public AsyncEscPosPrint(Context context) {
        this.weakContext = new WeakReference<>(context);
    }

    @Override
    protected Integer doInBackground(AsyncEscPosPrinter... printersData) {
        if (printersData.length == 0) {
            return FINISH_NO_PRINTER;
        }
        AsyncEscPosPrinter printerData = printersData[0];
        DeviceConnection connection = printerData.getPrinterConnection();
        if (connection == null) {
            return FINISH_NO_PRINTER;
        }
        try {
            this.publishProgress(PROGRESS_CONNECTING);
            connection.connect();
            this.publishProgress(PROGRESS_CONNECTED);
            EscPosPrinter printer = new EscPosPrinter(connection, printerData.getPrinterDpi(),
                    printerData.getPrinterWidthMM(), printerData.getPrinterNbrCharactersPerLine(), CHARSET, CODE_PAGE);
            this.publishProgress(PROGRESS_PRINTING);
            printer.printFormattedTextAndCut(printerData.getTextToPrint());
            this.publishProgress(PROGRESS_PRINTED);
            return FINISH_SUCCESS;
        } catch (EscPosConnectionException e) {
            HyperLog.e(TAG, "Printing failed: " + e.getMessage());
            return FINISH_PRINTER_DISCONNECTED;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected void onPreExecute() {
        Activity activity = liveActivity();
        if (this.dialog == null && activity != null) {
            this.dialog = new ProgressDialog(activity);
            this.dialog.setTitle("Printing in progress...");
            this.dialog.setMessage("...");
            this.dialog.setProgressNumberFormat("%1d / %2d");
            this.dialog.setCancelable(false);
            this.dialog.setIndeterminate(false);
            this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.dialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (this.dialog == null) {
            return;
        }
        switch (progress[0]) {
            case PROGRESS_CONNECTING:
                this.dialog.setMessage("Connecting printer...");
                break;
            case PROGRESS_CONNECTED:
                this.dialog.setMessage("Printer is connected...");
                break;
            case PROGRESS_PRINTING:
                this.dialog.setMessage("Printer is printing...");
                break;
            case PROGRESS_PRINTED:
                this.dialog.setMessage("Printer has finished...");
                break;
        }
        this.dialog.setProgress(progress[0]);
        this.dialog.setMax(PROGRESS_PRINTED);
    }

    @Override
    protected void onPostExecute(Integer result) {
        Context context = this.weakContext.get();
        Activity activity = liveActivity();
        if (this.dialog != null && context instanceof Activity && !((Activity) context).isDestroyed()) {
            this.dialog.dismiss();
        }
        this.dialog = null;
        String title, message;
        switch (result) {
            case FINISH_SUCCESS:
                title = "Success";
                message = "The ticket is printed.";
                break;
            case FINISH_NO_PRINTER:
                title = "No printer";
                message = "No paired printer was found.";
                break;
            default:
                title = "Broken connection";
                message = "Unable to connect the printer.";
                break;
        }
        if (activity != null) {
            new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
        } else if (context != null) {
            // The screen that asked for the ticket has closed: the outcome goes to a toast.
            Toast.makeText(context.getApplicationContext(), title + ": " + message, Toast.LENGTH_LONG).show();
        }
    }

    /** The calling screen while it can still show a dialog, else null. */
    private Activity liveActivity() {
        Context context = this.weakContext.get();
        if (context instanceof Activity && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
            return (Activity) context;
        }
        return null;
    }
}
