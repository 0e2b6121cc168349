// Stand-in for the L3 terminal's printer service (com.xcheng.printerservice, a service on the
// device). The host registers an instance with Robolectric for the bind intent PrinterManager
// uses. It prints nothing: it keeps what it is asked to print in the public static lists below,
// answers the callback with onComplete, and returns plain values for the getters.
package com.xcheng.printerservice;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every call appends to static lists shared by all instances and kept until limpar runs, so
 * entries from an earlier use stay in place. For each text line and bitmap, a matching entry is
 * added to its attribute list, keeping the two lists index-aligned. Bar code type and size, QR
 * option and size, feed lines, steps and speed are ignored, and upgradePrinter does nothing.
 * printerTemperature and printerPaper never call their callback and always return 40 and true.
 */
public class PrinterServiceStandIn extends IPrinterService.Stub {

    /** Text lines, in the order received (printText, printTextWithAttributes, each column). */
    public static final List<String> textos = new CopyOnWriteArrayList<>();
    /** The attribute map of each entry of textos (empty map for printText). */
    public static final List<Map> atributos = new CopyOnWriteArrayList<>();
    /** Bitmaps (printBitmap, printBitmapWithAttributes). */
    public static final List<Bitmap> bitmaps = new CopyOnWriteArrayList<>();
    /** The attribute map of each entry of bitmaps (empty map for printBitmap). */
    public static final List<Map> atributosBitmaps = new CopyOnWriteArrayList<>();
    /** Raw bytes (sendRAWData), one array per call. */
    public static final List<byte[]> dadosBrutos = new CopyOnWriteArrayList<>();
    /** Data of the bar codes and QR codes. */
    public static final List<String> codigos = new CopyOnWriteArrayList<>();
    /** How many times printerInit was called. */
    public static volatile int inicializacoes;

    /** Forgets everything received. */
    public static void limpar() {
        textos.clear();
        atributos.clear();
        bitmaps.clear();
        atributosBitmaps.clear();
        dadosBrutos.clear();
        codigos.clear();
        inicializacoes = 0;
    }

    /** A copy, as the map would arrive from another process. */
    private static Map copia(Map mapa) {
        return mapa == null ? null : new HashMap(mapa);
    }

    private static void concluir(IPrinterCallback callback) throws RemoteException {
        if (callback != null) callback.onComplete();
    }

    @Override
    public void sendRAWData(byte[] dados, IPrinterCallback callback) throws RemoteException {
        dadosBrutos.add(dados);
        concluir(callback);
    }

    @Override
    public void printText(String texto, IPrinterCallback callback) throws RemoteException {
        textos.add(texto);
        atributos.add(new HashMap());
        concluir(callback);
    }

    @Override
    public void printTextWithAttributes(String texto, Map atributosTexto, IPrinterCallback callback) throws RemoteException {
        textos.add(texto);
        atributos.add(copia(atributosTexto));
        concluir(callback);
    }

    @Override
    public void printColumnsTextWithAttributes(String[] colunas, List atributosColunas, IPrinterCallback callback) throws RemoteException {
        for (int i = 0; i < colunas.length; i++) {
            textos.add(colunas[i]);
            Object atributo = atributosColunas != null && i < atributosColunas.size() ? atributosColunas.get(i) : null;
            atributos.add(atributo instanceof Map ? copia((Map) atributo) : new HashMap());
        }
        concluir(callback);
    }

    @Override
    public void printBarCode(String dados, int tipo, int largura, int altura, boolean mostrarTexto, IPrinterCallback callback) throws RemoteException {
        codigos.add(dados);
        concluir(callback);
    }

    @Override
    public void printQRCode(String dados, int opcao, int tamanho, IPrinterCallback callback) throws RemoteException {
        codigos.add(dados);
        concluir(callback);
    }

    @Override
    public void printBitmap(Bitmap imagem, IPrinterCallback callback) throws RemoteException {
        bitmaps.add(imagem);
        atributosBitmaps.add(new HashMap());
        concluir(callback);
    }

    @Override
    public void printBitmapWithAttributes(Bitmap imagem, Map atributosImagem, IPrinterCallback callback) throws RemoteException {
        bitmaps.add(imagem);
        atributosBitmaps.add(copia(atributosImagem));
        concluir(callback);
    }

    @Override
    public void printWrapPaper(int linhas, IPrinterCallback callback) throws RemoteException {
        concluir(callback);
    }

    @Override
    public void printStepWrapPaper(int passos, IPrinterCallback callback) throws RemoteException {
        concluir(callback);
    }

    @Override
    public void setPrinterSpeed(int velocidade, IPrinterCallback callback) throws RemoteException {
        concluir(callback);
    }

    @Override
    public void upgradePrinter() {
    }

    @Override
    public String getFirmwareVersion() {
        return "1.0";
    }

    @Override
    public String getBootloaderVersion() {
        return "1.0";
    }

    @Override
    public void printerInit(IPrinterCallback callback) throws RemoteException {
        inicializacoes++;
        concluir(callback);
    }

    @Override
    public void printerReset(IPrinterCallback callback) throws RemoteException {
        concluir(callback);
    }

    @Override
    public int printerTemperature(IPrinterCallback callback) {
        return 40;
    }

    @Override
    public boolean printerPaper(IPrinterCallback callback) {
        return true;
    }
}
