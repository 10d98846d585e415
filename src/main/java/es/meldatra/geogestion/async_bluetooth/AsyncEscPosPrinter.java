package es.meldatra.geogestion.async_bluetooth;

import com.dantsu.escposprinter.connection.DeviceConnection;

/**
 * A print job for AsyncEscPosPrint: the printer connection, the printer's settings (dots per inch,
 * paper width in millimetres, characters per line) and the formatted text to print.
 */
public class AsyncEscPosPrinter {
    private final DeviceConnection printerConnection;
    private final int printerDpi;
    private final float printerWidthMM;
    private final int printerNbrCharactersPerLine;
    private String textToPrint = "";

    public AsyncEscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        this.printerConnection = printerConnection;
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
    }

    public DeviceConnection getPrinterConnection() {
        return printerConnection;
    }

    public int getPrinterDpi() {
        return printerDpi;
    }

    public float getPrinterWidthMM() {
        return printerWidthMM;
    }

    public int getPrinterNbrCharactersPerLine() {
        return printerNbrCharactersPerLine;
    }

    public String getTextToPrint() {
        return textToPrint;
    }

    public AsyncEscPosPrinter setTextToPrint(String textToPrint) {
        this.textToPrint = textToPrint;
        return this;
    }
}
