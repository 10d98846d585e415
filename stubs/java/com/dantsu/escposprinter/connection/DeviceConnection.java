package com.dantsu.escposprinter.connection;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the ESC/POS printer library's connection base (com.dantsu.escposprinter), which no
 * registry here serves. A connection opens an output stream to a printer; the bytes written are
 * buffered and reach the printer on send().
 */
public abstract class DeviceConnection {
    protected OutputStream outputStream;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    /** Opens the stream to the printer; does nothing when it is already open. */
    public abstract DeviceConnection connect() throws EscPosConnectionException;

    /** Closes the stream to the printer. */
    public abstract DeviceConnection disconnect();

    public boolean isConnected() {
        return this.outputStream != null;
    }

    /** Adds bytes to the buffer sent by send(). */
    public void write(byte[] bytes) {
        this.data.write(bytes, 0, bytes.length);
    }

    /** Sends the buffered bytes to the printer and empties the buffer. */
    public void send() throws EscPosConnectionException {
        if (!this.isConnected()) {
            throw new EscPosConnectionException("Unable to send data to a printer that is not connected.");
        }
        try {
            this.data.writeTo(this.outputStream);
            // Returns right after the flush; the library's send() also waits a while afterwards,
            // longer when more data was sent.
            this.outputStream.flush();
        } catch (IOException e) {
            throw new EscPosConnectionException(e.getMessage());
        } finally {
            this.data.reset();
        }
    }
}
