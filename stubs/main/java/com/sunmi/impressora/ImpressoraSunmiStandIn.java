// Stand-in for the Sunmi terminal's built-in printer service (a service on the device). The host
// registers an instance with Robolectric for AidlUtil's bind intent. It prints nothing: it keeps
// the bytes and the QR requests it receives in the public static fields below.
package com.sunmi.impressora;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImpressoraSunmiStandIn extends IImpressoraSunmi.Stub {

    /** Every byte received, in order. */
    public static final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    /** Data of each QR code requested. */
    public static final List<String> qrs = new CopyOnWriteArrayList<>();

    /** Forgets everything received. */
    public static void limpar() {
        synchronized (bytes) {
            bytes.reset();
        }
        qrs.clear();
    }

    /** The bytes received so far, read in the platform's default charset (as String.getBytes wrote them). */
    public static String texto() {
        synchronized (bytes) {
            return new String(bytes.toByteArray(), Charset.defaultCharset());
        }
    }

    @Override
    public void enviarDadosBrutos(byte[] dados) {
        synchronized (bytes) {
            bytes.write(dados, 0, dados.length);
        }
    }

    @Override
    public void imprimirQr(String dados, int tamanho, int nivelCorrecao) {
        qrs.add(dados);
    }
}
