/*
 * Keeps one shared connection to the printer service and passes raw bytes and QR requests to it.
 * connectPrinterService binds by package and action, and conexao later stores the remote interface
 * in impressora, or clears it on disconnect. Both print methods drop the request when impressora
 * is null.
 */
package com.sunmi.printerhelper.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.sunmi.impressora.IImpressoraSunmi;

/**
 * The Sunmi built-in printer as the app sees it. App connects it at start; until the service is
 * connected, the print calls do nothing.
 */
public class AidlUtil {

    /**
     * Created eagerly when the class loads, so every caller of getInstance shares this one
     * binding.
     */
    private static final AidlUtil instancia = new AidlUtil();

    private IImpressoraSunmi impressora;

    private final ServiceConnection conexao = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            impressora = IImpressoraSunmi.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            impressora = null;
        }
    };

    private AidlUtil() {
    }

    public static AidlUtil getInstance() {
        return instancia;
    }

    public void connectPrinterService(Context context) {
        Intent intent = new Intent();
        intent.setPackage("com.sunmi.impressora");
        intent.setAction("com.sunmi.impressora.IImpressoraSunmi");
        // bindService returns before the service connects, so a print call made right after this
        // line can still find impressora null and be lost.
        context.bindService(intent, conexao, Context.BIND_AUTO_CREATE);
    }

    public void sendRawData(byte[] dados) {
        if (impressora == null) return;
        try {
            impressora.enviarDadosBrutos(dados);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void printQr(String dados, int tamanho, int nivelCorrecao) {
        if (impressora == null) return;
        try {
            impressora.imprimirQr(dados, tamanho, nivelCorrecao);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
