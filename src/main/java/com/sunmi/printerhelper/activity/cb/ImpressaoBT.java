/*
 * Bluetooth printing base for screens. findBT picks a paired device, openBT connects an RFCOMM
 * socket to it and exposes the socket's stream in mmOutputStream, and closeBT releases both, so
 * calls must go in that order. aberturaBlueTooth tells subclasses whether the last openBT ended
 * with a connected stream. mmDevice is kept between calls, so the device chosen first is reused
 * for every later connection by this instance.
 */
package com.sunmi.printerhelper.activity.cb;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * Base das telas que imprimem por BlueTooth: acha a impressora pareada (findBT), abre o socket
 * RFCOMM (openBT) e o fecha (closeBT). As subclasses escrevem em mmOutputStream.
 */
public class ImpressaoBT extends AppCompatActivity {

    // Serial Port Profile (SPP)
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mmDevice;
    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;
    /**
     * Reset to false at the start of openBT and in closeBT; it becomes true only after connect and
     * getOutputStream have both succeeded.
     */
    boolean aberturaBlueTooth = false;

    /**
     * Pega o adaptador padrão e, se nenhum aparelho foi escolhido ainda, o pareado de nome
     * "InnerPrinter" ou "IposPrinter" (os que o Login procura); senão o primeiro pareado.
     * Sem adaptador ou sem pareados, mmDevice fica null.
     */
    void findBT() {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // The early return on an already chosen device keeps the same printer across repeated
            // open and close cycles.
            if (mBluetoothAdapter == null || mmDevice != null)
                return;

            Set<BluetoothDevice> pareados = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : pareados) {
                if ("InnerPrinter".equals(device.getName()) || "IposPrinter".equals(device.getName())) {
                    mmDevice = device;
                    return;
                }
            }
            // Fallback: the loop body takes the first paired device in the set's iteration order
            // and returns at once.
            for (BluetoothDevice device : pareados) {
                mmDevice = device;
                return;
            }
        } catch (Exception e) {
            // Any exception while listing devices is only logged and leaves mmDevice as it was.
            e.printStackTrace();
        }
    }

    /**
     * Abre o socket com mmDevice. Sem aparelho não faz nada e aberturaBlueTooth fica false.
     */
    void openBT() throws IOException {
        aberturaBlueTooth = false;
        if (mmDevice == null)
            return;

        mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
        // connect blocks until the link is made or throws IOException; in that case
        // aberturaBlueTooth stays false and mmOutputStream is not set.
        mmSocket.connect();
        mmOutputStream = mmSocket.getOutputStream();
        aberturaBlueTooth = true;
    }

    /**
     * Fecha o stream e o socket, se abertos. Pode ser chamado mais de uma vez.
     */
    void closeBT() throws IOException {
        aberturaBlueTooth = false;
        // The fields are cleared before closing, so a second call finds nothing left to close. The
        // finally closes the socket even if closing the stream throws.
        OutputStream stream = mmOutputStream;
        BluetoothSocket socket = mmSocket;
        mmOutputStream = null;
        mmSocket = null;
        try {
            if (stream != null)
                stream.close();
        } finally {
            if (socket != null)
                socket.close();
        }
    }

    String desacentuaCaracteres(String texto) {
        return DE.desacentuaCaracteres(texto);
    }
}
