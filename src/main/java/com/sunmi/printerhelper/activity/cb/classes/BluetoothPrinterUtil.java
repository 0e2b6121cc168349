package com.sunmi.printerhelper.activity.cb.classes;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.widget.Toast;

import com.sunmi.printerhelper.activity.cb.DE;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothPrinterUtil {

    // Serial Port Profile UUID
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Define the printer name
    private static final String PRINTER_NAME = "Your Printer Name";

    /**
     * Opens a fresh RFCOMM connection for each call and blocks in connect(). Style then alignment
     * are written before the text so both apply to it. tentativa 0 allows one retry; any other value
     * allows none.
     */
    public static void printText(Context context, String text, int textStyle, int textAlignment, int tentativa) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            showToast(context, "Bluetooth is not supported on this device");
            return;
        }

        // Toasts cover both early exits, so the caller gets no return value to check.
        BluetoothDevice bluetoothDevice = findPairedPrinter(bluetoothAdapter);

        if (bluetoothDevice == null) {
            showToast(context, "Printer not found or not paired");
            return;
        }

        BluetoothSocket bluetoothSocket = null;
        try {
            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
            bluetoothSocket.connect();
            OutputStream outputStream = bluetoothSocket.getOutputStream();

            // Apply text style
            byte[] styleCommand = null;
            if (textStyle == 1) { // Normal
                styleCommand = new byte[]{0x1B, 0x21, 0x00};
            } else if (textStyle == 2) { // Bold, double height
                styleCommand = new byte[]{0x1B, 0x21, 0x18};
            } else if (textStyle == 3) { // Double height and width
                styleCommand = new byte[]{0x1B, 0x21, 0x30};
            }
            outputStream.write(styleCommand);

            // Apply text alignment
            byte[] alignmentCommand = null;
            if (textAlignment == 0) { // Left aligned
                alignmentCommand = new byte[]{0x1B, 0x61, 0x00};
            } else if (textAlignment == 1) { // Center aligned
                alignmentCommand = new byte[]{0x1B, 0x61, 0x01};
            } else if (textAlignment == 2) { // Right aligned
                alignmentCommand = new byte[]{0x1B, 0x61, 0x02};
            }
            outputStream.write(alignmentCommand);

            // Write the text
            outputStream.write(text.getBytes());

            outputStream.flush();
            outputStream.close();
            bluetoothSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
            showToast(context, "Failed to send print command: " + e.getMessage());
            // Closing the socket closes its stream too, so the retry does not leave it held.
            try {
                if (bluetoothSocket != null) bluetoothSocket.close();
            } catch (IOException ignored) {
            }
            // The retry passes tentativa 1, so a failing print recurses at most once. Whether it
            // retries at all depends on the DE flag.
            if (tentativa == 0 && DE.FORCAR_IMPRESSAO_NOVO_MODULO) {
                printText(context, text, textStyle, textAlignment, 1);
            }

        }
    }

    // Returns the bonded device named PRINTER_NAME or of the imaging (printer) class; without one,
    // the first bonded device
    private static BluetoothDevice findPairedPrinter(BluetoothAdapter bluetoothAdapter) {
        BluetoothDevice firstDevice = null;
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                BluetoothClass deviceClass = device.getBluetoothClass();
                if (PRINTER_NAME.equals(device.getName())
                        || (deviceClass != null && deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING)) {
                    return device;
                }
                if (firstDevice == null) firstDevice = device;
            }
        }
        return firstDevice;
    }

    private static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
