/*
 * Checks printing a form's ticket over Bluetooth. The form picks the printer out of the bonded
 * devices by its device class, writes the ticket to that device's RFCOMM socket and closes. With
 * no printer or a failed connection it reports the problem instead. Each test sets the bonded set
 * through the Robolectric adapter shadow, then either drives the page's "Form" JavaScript
 * interface or calls the print method directly, and reads back the socket's output or the toast
 * and on-screen message.
 */
package es.meldatra.geogestion.forms;

import static es.meldatra.geogestion.tasks.Screens.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Parcel;

import es.meldatra.geogestion.AppTest;
import es.talbetro.mycompany.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

/** Forms: a form's ticket printed on the paired Bluetooth printer (ESC/POS). */
public class PrintTicketTest extends AppTest {
    /**
     * Ticket markup: [C], [L] and [R] place text centred, left and right on a line, and <b> asks
     * for bold; the first test looks for the bold command and both texts in the bytes sent.
     */
    private static final String TICKET = "[C]<b>Bar Pepe</b>\n[L]Revision[R]12,50 €\n";

    /**
     * Opened fresh before every test.
     */
    private WebViewFormActivity form;

    /**
     * The licence and the Bluetooth connect permission come first, so the form opens past those
     * checks and may use the adapter.
     */
    @Before
    public void openForm() {
        storeLicence();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        form = open(WebViewFormActivity.class, new Intent(app, WebViewFormActivity.class).putExtra("formId", "f1").putExtra("clientId", "c1"));
    }

    /** A bonded device of the given major class (BluetoothClass.Device.Major). */
    private static BluetoothDevice bonded(String address, int deviceClass) {
        // A Robolectric device with no class yet; the lines below give it one.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        Parcel p = Parcel.obtain();
        p.writeInt(deviceClass);
        // Rewinds the parcel so createFromParcel reads the int just written; without it, reading
        // starts after that int.
        p.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(p));
        return device;
    }

    /**
     * Replaces the adapter's whole bonded set; a HashSet keeps no order, so the form can't find
     * the printer by its position.
     */
    private static void pair(BluetoothDevice... devices) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(devices)));
    }

    /** What reached the printer's socket. */
    private static InputStream printerInput(BluetoothDevice printer) throws IOException {
        // Returns the sink behind the socket's output stream, which collects what the form writes
        // to the printer.
        return shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
    }

    /**
     * Sliding-window search for part in data. Example: data {1,2,3}, part {2,3}: i = 0 compares
     * {1,2}, i = 1 compares {2,3} and returns true. An empty part matches at i = 0, even in empty
     * data.
     */
    private static boolean contains(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++)
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) return true;
        return false;
    }

    @Test
    public void ticketIsPrintedOnThePairedPrinterAndTheFormCloses() throws Exception {
        // The printer; the headphones paired beside it must be passed over.
        BluetoothDevice printer = bonded("00:11:22:33:44:55", BluetoothClass.Device.Major.IMAGING | 0x80);
        pair(bonded("00:11:22:33:44:66", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES), printer);
        InputStream input = printerInput(printer);
        // The ticket enters as the page's script would send it, through the interface registered
        // as "Form".
        FormWebView page = form.findViewById(R.id.webview);
        ((FormWebViewInterface) shadowOf(page).getJavascriptInterface("Form")).getFormToProcess(TICKET);
        // Runs the main looper so the form handles the ticket before the checks.
        idle();
        assertTrue(form.isFinishing());
        // The toast comes later than the finish, so it is awaited.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Success: The ticket is printed.", ShadowToast.getTextOfLatestToast());
        byte[] bytes = input.readAllBytes();
        // ESC @ initialises the printer, ESC E 1 turns bold on and GS V cuts the paper; the texts
        // are expected as windows-1252 bytes, where the euro sign is a single byte.
        assertTrue(contains(bytes, new byte[]{0x1B, '@'}));
        assertTrue(contains(bytes, new byte[]{0x1B, 'E', 1}));
        assertTrue(contains(bytes, "Bar Pepe".getBytes(Charset.forName("windows-1252"))));
        assertTrue(contains(bytes, "12,50 €".getBytes(Charset.forName("windows-1252"))));
        assertTrue(contains(bytes, new byte[]{0x1D, 'V'}));
    }

    @Test
    public void withNoPairedPrinterNothingIsPrintedAndTheFormStays() {
        // Only headphones are bonded, so no device qualifies as a printer.
        pair(bonded("00:11:22:33:44:66", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES));
        form.createPlainPrintJobBluetooth(TICKET, 1);
        assertEquals("No printer Detected!", message(form));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aPrinterThatDoesNotConnectIsReported() throws Exception {
        BluetoothDevice printer = bonded("00:11:22:33:44:55", BluetoothClass.Device.Major.IMAGING | 0x80);
        pair(printer);
        // Out of range: its socket is gone before the connection is tried.
        printer.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        form.createPlainPrintJobBluetooth(TICKET, 1);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Broken connection: Unable to connect the printer.", ShadowToast.getTextOfLatestToast());
    }
}
