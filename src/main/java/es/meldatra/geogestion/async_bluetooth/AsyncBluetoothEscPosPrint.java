/*
 * Prepares a Bluetooth printer connection and then hands the print job to the parent class's
 * background work. Progress value 1 is published first. If the job has no connection, it is
 * replaced by a new printer descriptor that uses the first paired Bluetooth printer and copies the
 * dpi, width, characters per line and text. Otherwise the given connection is opened, and a
 * failure is only printed.
 */
package es.meldatra.geogestion.async_bluetooth;

import android.content.Context;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

public class AsyncBluetoothEscPosPrint extends AsyncEscPosPrint {

    public AsyncBluetoothEscPosPrint(Context context) {
        super(context);
    }

    @Override
    protected Integer doInBackground(AsyncEscPosPrinter... printersData) {
        if (printersData.length == 0) {
            // With no job passed, returns 2 at once, without publishing progress or calling the
            // parent class.
            return 2;
        }

        AsyncEscPosPrinter printerData = printersData[0];
        DeviceConnection printerConnection = printerData.getPrinterConnection();

        this.publishProgress(1);

        if (printerConnection == null) {
            // Replaces the array slot so the parent class reads the rebuilt descriptor instead of
            // the connection-less one.
            printersData[0] = new AsyncEscPosPrinter(
                    BluetoothPrintersConnections.selectFirstPaired(),
                    printerData.getPrinterDpi(),
                    printerData.getPrinterWidthMM(),
                    printerData.getPrinterNbrCharactersPerLine()
            );
            printersData[0].setTextToPrint(printerData.getTextToPrint());
        } else {
            try {
                printerConnection.connect();
            } catch (EscPosConnectionException e) {
                e.printStackTrace();
            }
        }

        return super.doInBackground(printersData);
    }
}
