// Stand-in for the AIDL interface IPrinterService of the L3 terminal's printer service
// (package com.xcheng.printerservice, on the device). Same shape as AIDL-generated Java, in-process
// only (no Parcel transactions). Exactly the members PrinterManager calls.
package com.xcheng.printerservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface IPrinterService extends IInterface {

    void sendRAWData(byte[] dados, IPrinterCallback callback) throws RemoteException;

    void printText(String texto, IPrinterCallback callback) throws RemoteException;

    void printTextWithAttributes(String texto, Map atributos, IPrinterCallback callback) throws RemoteException;

    void printColumnsTextWithAttributes(String[] colunas, List atributos, IPrinterCallback callback) throws RemoteException;

    void printBarCode(String dados, int tipo, int largura, int altura, boolean mostrarTexto, IPrinterCallback callback) throws RemoteException;

    void printQRCode(String dados, int opcao, int tamanho, IPrinterCallback callback) throws RemoteException;

    void printBitmap(Bitmap imagem, IPrinterCallback callback) throws RemoteException;

    void printBitmapWithAttributes(Bitmap imagem, Map atributos, IPrinterCallback callback) throws RemoteException;

    void printWrapPaper(int linhas, IPrinterCallback callback) throws RemoteException;

    void printStepWrapPaper(int passos, IPrinterCallback callback) throws RemoteException;

    void setPrinterSpeed(int velocidade, IPrinterCallback callback) throws RemoteException;

    void upgradePrinter() throws RemoteException;

    String getFirmwareVersion() throws RemoteException;

    String getBootloaderVersion() throws RemoteException;

    void printerInit(IPrinterCallback callback) throws RemoteException;

    void printerReset(IPrinterCallback callback) throws RemoteException;

    int printerTemperature(IPrinterCallback callback) throws RemoteException;

    boolean printerPaper(IPrinterCallback callback) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one does not override onTransact, so a call arriving
     * through transact gets Binder's default handling and reaches none of the methods above.
     */
    abstract class Stub extends Binder implements IPrinterService {
        private static final String DESCRIPTOR = "com.xcheng.printerservice.IPrinterService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder; the local object when the binder lives in this process. */
        public static IPrinterService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, whereas AIDL-generated asInterface
            // would wrap it in a proxy.
            return local instanceof IPrinterService ? (IPrinterService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
