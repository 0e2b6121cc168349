// Host side of the printer stand-ins, for Robolectric. Stands in for the printers the app reaches
// on a device: the L3 terminal's printer service, the Sunmi built-in printer service, and a paired
// Bluetooth printer. Call these inside a Robolectric environment (a test, or the start class).
package stubs.impressoras;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sunmi.impressora.ImpressoraSunmiStandIn;
import com.sunmi.printerhelper.activity.cb.L3print.ThreadPoolManager;
import com.sunmi.printerhelper.utils.AidlUtil;
import com.xcheng.printerservice.PrinterServiceStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class Impressoras {

    /** Bind intent of the L3 printer service (as PrinterManager builds it). */
    public static final String PACOTE_L3 = "com.xcheng.printerservice";
    public static final String ACAO_L3 = "com.xcheng.printerservice.IPrinterService";
    /** Bind intent of the Sunmi built-in printer (as AidlUtil builds it). */
    public static final String PACOTE_SUNMI = "com.sunmi.impressora";
    public static final String ACAO_SUNMI = "com.sunmi.impressora.IImpressoraSunmi";
    /** Address given to the paired Bluetooth printer. */
    public static final String ENDERECO_BLUETOOTH = "00:11:22:33:44:55";

    /** Everything written to any Bluetooth printer socket so far. */
    private static final ByteArrayOutputStream gravadoBluetooth = new ByteArrayOutputStream();

    private Impressoras() {
    }

    /**
     * Registers the two service stand-ins so that bindService reaches them (PrinterManager's
     * onServiceConnected then calls printerInit, as on the device), connects AidlUtil again (App
     * bound it before any registration could be made) and runs the main looper so the connections
     * have been delivered when this returns. Robolectric forgets registrations between tests:
     * call it in each test, before the activities start.
     */
    public static void registrarServicos() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setPackage(PACOTE_L3).setAction(ACAO_L3),
                new ComponentName(PACOTE_L3, PrinterServiceStandIn.class.getName()),
                new PrinterServiceStandIn());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setPackage(PACOTE_SUNMI).setAction(ACAO_SUNMI),
                new ComponentName(PACOTE_SUNMI, ImpressoraSunmiStandIn.class.getName()),
                new ImpressoraSunmiStandIn());
        AidlUtil.getInstance().connectPrinterService(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pairs a Bluetooth printer named {@code nome}: grants the Bluetooth permissions, turns the
     * default adapter on and makes the device its only bonded one. Whatever the app writes to an
     * RFCOMM socket of the device is kept and read back by {@link #textoBluetooth()}.
     * Robolectric hands out one socket for all devices and a closed socket cannot connect again,
     * so a fresh socket takes its place each time the app looks through the bonded devices (as it
     * does before creating a socket) and each time it closes a socket's stream.
     */
    public static BluetoothDevice parearImpressoraBluetooth(String nome) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice impressora = ShadowBluetoothDevice.newInstance(ENDERECO_BLUETOOTH);
        shadowOf(impressora).setName(nome);
        shadowOf(impressora).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adaptador).setBondedDevices(new Pareados(impressora));
        novoSocket();
        return impressora;
    }

    /** Bytes written to the Bluetooth printer so far. */
    public static byte[] bytesBluetooth() {
        synchronized (gravadoBluetooth) {
            return gravadoBluetooth.toByteArray();
        }
    }

    /** Bytes written to the Bluetooth printer so far, read in the default charset (as String.getBytes wrote them). */
    public static String textoBluetooth() {
        return new String(bytesBluetooth(), Charset.defaultCharset());
    }

    /** Bytes the Sunmi built-in printer received so far, as a String. */
    public static String textoSunmi() {
        return ImpressoraSunmiStandIn.texto();
    }

    /** Waits until the L3 print tasks queued so far (ThreadPoolManager's single thread) have run. */
    public static void esperarImpressoraL3() throws InterruptedException {
        CountDownLatch fim = new CountDownLatch(1);
        ThreadPoolManager.getInstance().executeTask(fim::countDown);
        if (!fim.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("L3 print tasks did not finish");
    }

    /** Forgets what every printer stand-in has received (L3, Sunmi, Bluetooth). */
    public static void limpar() {
        PrinterServiceStandIn.limpar();
        ImpressoraSunmiStandIn.limpar();
        synchronized (gravadoBluetooth) {
            gravadoBluetooth.reset();
        }
    }

    /** Puts a fresh socket, whose output is recorded, where Robolectric's createRfcommSocketToServiceRecord takes it. */
    private static void novoSocket() {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        shadowOf(socket).setOutputStream(new SaidaImpressora());
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", socket);
    }

    /** The bonded devices: the printer alone. Looking through them readies a fresh socket. */
    private static class Pareados extends AbstractSet<BluetoothDevice> {
        private final BluetoothDevice impressora;

        Pareados(BluetoothDevice impressora) {
            this.impressora = impressora;
        }

        @Override
        public Iterator<BluetoothDevice> iterator() {
            novoSocket();
            return Collections.singleton(impressora).iterator();
        }

        @Override
        public int size() {
            return 1;
        }
    }

    /** The socket's output: keeps the bytes; closing it makes the next socket a fresh one. */
    private static class SaidaImpressora extends PipedOutputStream {
        /**
         * Unlike PipedOutputStream, whose writes throw IOException while no PipedInputStream is
         * connected, these writes never touch a pipe. The bytes only go to gravadoBluetooth, and
         * since neither write checks anything, bytes written after close are still recorded.
         */
        @Override
        public void write(int b) {
            synchronized (gravadoBluetooth) {
                gravadoBluetooth.write(b);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) {
            synchronized (gravadoBluetooth) {
                gravadoBluetooth.write(b, off, len);
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
            novoSocket();
        }
    }
}
