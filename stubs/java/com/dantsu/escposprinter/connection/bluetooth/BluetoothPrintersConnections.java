package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ESC/POS printer library's list of paired Bluetooth printers
 * (com.dantsu.escposprinter), which no registry here serves. The printers are the bonded devices of
 * the default Bluetooth adapter whose device class is an imaging one.
 */
public class BluetoothPrintersConnections {

    /** The paired printers, or null when there is none. */
    public BluetoothConnection[] getList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        List<BluetoothConnection> printers = new ArrayList<>();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            BluetoothClass deviceClass = device.getBluetoothClass();
            // Any imaging device counts here; the library also checks the full device class before
            // treating a device as a printer.
            if (deviceClass != null && deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                printers.add(new BluetoothConnection(device));
            }
        }
        return printers.isEmpty() ? null : printers.toArray(new BluetoothConnection[0]);
    }

    /** The first paired printer that accepts a connection (left connected), or null. */
    public static BluetoothConnection selectFirstPaired() {
        BluetoothConnection[] printers = new BluetoothPrintersConnections().getList();
        if (printers != null) {
            for (BluetoothConnection printer : printers) {
                try {
                    return printer.connect();
                } catch (EscPosConnectionException e) {
                    // Try the next printer.
                }
            }
        }
        return null;
    }
}
