// Stand-in for the AIDL interface IPrinterCallback of the L3 terminal's printer service
// (package com.xcheng.printerservice, on the device). Same shape as AIDL-generated Java, in-process
// only (no Parcel transactions). Members as PrinterManager uses them.
package com.xcheng.printerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterCallback extends IInterface {

    void onException(int codigo, String mensagem) throws RemoteException;

    void onLength(long atual, long total) throws RemoteException;

    void onComplete() throws RemoteException;

    void onRealLength(double atualReal, double totalReal) throws RemoteException;

    /**
     * Lacks the AIDL-generated onTransact and asInterface, so only direct in-process calls reach
     * these methods.
     */
    abstract class Stub extends Binder implements IPrinterCallback {
        private static final String DESCRIPTOR = "com.xcheng.printerservice.IPrinterCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
