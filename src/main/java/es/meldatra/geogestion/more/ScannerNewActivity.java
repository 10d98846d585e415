/*
 * Runs a camera barcode scanner, asks the user to confirm each decoded value in a dialog, and
 * returns the accepted text to the caller as the "result" extra with RESULT_OK. The decode
 * callback posts its work to the UI thread, where it fills cleanValues and opens the dialog. The
 * dialog's listener callbacks then either finish with that value or restart the preview to scan
 * again. The preview is started in onResume and released in onPause, and a tap on the preview also
 * restarts it. A menu item switches between portrait and landscape.
 */
package es.meldatra.geogestion.more;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.utils.MessageDialogFragment;

public class ScannerNewActivity extends AppCompatActivity implements MessageDialogFragment.MessageDialogListener {

    private static final String TAG = "ScannerNewActivity";
    private CodeScanner mCodeScanner;
    /**
     * Raw decoded text of the latest scan; cleanValues holds the version that is actually
     * returned.
     */
    private String result;
    /**
     * Overwritten on every decode, so a confirmation always returns the text of the most recent
     * scan.
     */
    private String cleanValues = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_new);

        /* Show toolbar */
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);// displays a back button
        }

        CodeScannerView scannerView = findViewById(R.id.scanner);
        mCodeScanner = new CodeScanner(this, scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result rawResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result = rawResult.getText();

                        if (rawResult.getBarcodeFormat().toString() == "PDF_417"){
                            Log.e(TAG, "Paso por PDF_417");
                            Log.e(TAG, "-> "+result);

                            // Trims the text, then collapses each run of two or more whitespace
                            // characters into one space, so the split on single spaces below
                            // produces no empty tokens from repeated spaces.
                            String trimmedString = result.trim();
                            String removedExtraSpaces = trimmedString.replaceAll("\\s{2,}", " ");

                            // Keep only the short tokens of the scanned text
                            String tokens[] = removedExtraSpaces.split(" ");
                            // Reset before rebuilding so a rescan after a rejected dialog doesn't
                            // append to the earlier value. Tokens of 30 or more characters are
                            // dropped, and kept tokens are joined, each followed by a space. For
                            // example, "AB   CD" plus a 40-character token becomes "AB CD ".
                            cleanValues = "";
                            for (int i=0; i<tokens.length; i++){
                                if(tokens[i].length()<30){
                                    System.out.println(tokens[i]);
                                    cleanValues = cleanValues + tokens[i] + " ";
                                }
                            }
                            showMessageDialog("Valor = "+cleanValues+", Formato = "+ rawResult.getBarcodeFormat().toString());
                        } else {
                            // Any other format is returned exactly as decoded, without trimming or
                            // token filtering.
                            cleanValues = result;
                            Log.e(TAG, "No es un archivo PDF_417");
                            Log.e(TAG, "-> "+result);
                            showMessageDialog("Valor = "+rawResult.getText()+", Formato = "+ rawResult.getBarcodeFormat().toString());
                        }

                    }
                });
            }
        });
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives the user a way to start scanning again by tapping the scanner view.
                mCodeScanner.startPreview();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview starts here rather than in onCreate, so the camera is reopened each time the
        // activity comes back to the foreground after onPause released it.
        mCodeScanner.startPreview();
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause so it is freed while the activity is still
        // leaving the foreground.
        mCodeScanner.releaseResources();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);

        menu.findItem(R.id.rotate_screen);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.rotate_screen:
                // Reads the current orientation and requests the other one, so each tap toggles.
                // Any value other than landscape, including an undefined orientation, switches to
                // landscape, and the requested orientation stays fixed until the next tap.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void showMessageDialog(String value) {
        // The activity is passed as the listener, so the dialog's buttons call
        // onDialogPositiveClick or onDialogNegativeClick below.
        MessageDialogFragment dialog = MessageDialogFragment.newInstance("Confirmar resultado", value, this);
        dialog.show(getSupportFragmentManager(), "scan_results");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // The camera is released before finishing; the caller reads the confirmed text from the
        // "result" extra of its activity result.
        mCodeScanner.releaseResources();
        Intent resultado = new Intent();
        resultado.putExtra("result", cleanValues);
        setResult(Activity.RESULT_OK, resultado);
        finish();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Rejecting restarts the preview so the user can scan again; cleanValues keeps the
        // rejected text until the next decode overwrites it.
        mCodeScanner.startPreview();
        dialog.dismiss();
    }
}
