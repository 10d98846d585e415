package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the ESC/POS printer library's Bluetooth connection (com.dantsu.escposprinter), which no
 * registry here serves. It opens an RFCOMM socket to a paired printer on the serial port profile and
 * writes the printer's bytes to that socket.
 */
public class BluetoothConnection extends DeviceConnection {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private BluetoothSocket socket;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return this.device;
    }

    @Override
    public BluetoothConnection connect() throws EscPosConnectionException {
        if (this.isConnected()) {
            return this;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // Discovery slows an RFCOMM connection down, so it is stopped first.
            adapter.cancelDiscovery();
        }
        try {
            // Always asks for the serial port profile UUID; the library takes the device's first
            // advertised UUID, and uses this one only when it is advertised or none is.
            this.socket = this.device.createRfcommSocketToServiceRecord(SPP_UUID);
            this.socket.connect();
            this.outputStream = this.socket.getOutputStream();
        } catch (IOException e) {
            this.disconnect();
            throw new EscPosConnectionException("Unable to connect to bluetooth device.");
        }
        return this;
    }

    @Override
    public BluetoothConnection disconnect() {
        try {
            if (this.outputStream != null) this.outputStream.close();
        } catch (IOException ignored) {
        }
        try {
            if (this.socket != null) this.socket.close();
        } catch (IOException ignored) {
        }
        this.outputStream = null;
        this.socket = null;
        return this;
    }
}
