// Stand-in for the Sunmi terminal's built-in printer service (a service on the device), as an
// AIDL-shaped interface. Only what AidlUtil needs: raw bytes and a QR code. In-process only
// (no Parcel transactions). Bound with the action "com.sunmi.impressora.IImpressoraSunmi" in the
// package "com.sunmi.impressora".
package com.sunmi.impressora;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IImpressoraSunmi extends IInterface {

    void enviarDadosBrutos(byte[] dados) throws RemoteException;

    void imprimirQr(String dados, int tamanho, int nivelCorrecao) throws RemoteException;

    abstract class Stub extends Binder implements IImpressoraSunmi {
        private static final String DESCRIPTOR = "com.sunmi.impressora.IImpressoraSunmi";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder; the local object when the binder lives in this process. */
        public static IImpressoraSunmi asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, whereas AIDL-generated asInterface
            // would wrap it in a proxy.
            return local instanceof IImpressoraSunmi ? (IImpressoraSunmi) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
