/*
 * Opens the print settings screen under Robolectric, flips its switches and spinner, taps Teste,
 * and checks the stored preferences, the DE flags and what each printer path received. Every flag
 * a test may change is copied into a field when JUnit builds the test instance, and voltarDE
 * writes them all back and empties Impressoras afterwards. testar always empties the printer
 * records before tapping, so each check sees only the sample. AparelhoBluetooth, used as a shadow
 * by two tests, records every RFCOMM socket the app makes and can make their writes fail.
 */
package com.sunmi.printerhelper.activity.cb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.widget.Spinner;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.cb.classes.Extracao;
import com.xcheng.printerservice.PrinterServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.ToIntFunction;

import stubs.impressoras.Impressoras;

@RunWith(RobolectricTestRunner.class)
public class ConfigImpressaoTest {

    /** The sample "Teste" prints with its tags <1>..<4> taken out. */
    private static final String AMOSTRA = "ABC\nABC\nABC\nABC\n\n";

    /**
     * JUnit creates a new instance per test, so these hold the values from before that test.
     */
    private final boolean sunmi = DE.impressora_sunmi;
    private final boolean iPos = DE.impressora_iPosPrinter;
    private final boolean l3 = DE.impressora_L3V1;
    private final boolean pax = DE.impressora_Pax;
    private final boolean zio = DE.impressora_Zio;
    private final boolean novoModulo = DE.NOVO_MODULO_IMPRESSAO;
    private final boolean usarImpressora = DE.usar_impressora;
    private final boolean compartilhar = DE.compartilhar;
    private final boolean optar = DE.optar;
    private final boolean linha24 = DE.linha24caracteres;
    private final boolean semFormatacoes = DE.semFormatacoes;
    private final String tipoCompartilhamento = DE.tipo_compartilhamento;
    private final String ordemExt = DE.OrdemExt;

    @After
    public void voltarDE() {
        DE.impressora_sunmi = sunmi;
        DE.impressora_iPosPrinter = iPos;
        DE.impressora_L3V1 = l3;
        DE.impressora_Pax = pax;
        DE.impressora_Zio = zio;
        DE.NOVO_MODULO_IMPRESSAO = novoModulo;
        DE.usar_impressora = usarImpressora;
        DE.compartilhar = compartilhar;
        DE.optar = optar;
        DE.linha24caracteres = linha24;
        DE.semFormatacoes = semFormatacoes;
        DE.tipo_compartilhamento = tipoCompartilhamento;
        DE.OrdemExt = ordemExt;
        Impressoras.limpar();
    }

    @Test
    public void cadaChaveFicaGuardada() {
        Config_Impressao tela = abrir();

        // One click per switch: linha24 and sem formatação turn on, and optar, compartilhar and
        // usar impressora, which start on, turn off.
        tela.findViewById(R.id.swLinha24).performClick();
        tela.findViewById(R.id.swSemForm).performClick();
        tela.findViewById(R.id.swiPosPrinter).performClick();
        tela.findViewById(R.id.swOptar).performClick();
        tela.findViewById(R.id.swCompartilhar).performClick();
        tela.findViewById(R.id.swUsarImpressora).performClick();

        SharedPreferences pref = preferencias();
        assertTrue(pref.getBoolean("linha24caracteres", false) && DE.linha24caracteres);
        assertTrue(pref.getBoolean("sem_formatacao", false) && DE.semFormatacoes);
        // The printer model is stored as a name under impModelo, not as its own boolean key.
        assertEquals("impressora_iPosPrinter", pref.getString("impModelo", null));
        assertTrue(DE.impressora_iPosPrinter);
        assertFalse(pref.getBoolean("optar", true) || DE.optar);
        assertFalse(pref.getBoolean("compartilhar", true) || DE.compartilhar);
        assertFalse(pref.getBoolean("usar_impressora", true) || DE.usar_impressora);

        testar(tela);
        assertEquals("Aparelho definido para não imprimir.", ShadowToast.getTextOfLatestToast());
        // Nothing was sent over Bluetooth while printing is turned off.
        assertEquals(0, Impressoras.bytesBluetooth().length);

        // Optar turns printing and sharing back on and locks both.
        tela.findViewById(R.id.swOptar).performClick();
        assertTrue(pref.getBoolean("optar", false) && DE.optar);
        assertTrue(pref.getBoolean("usar_impressora", false) && DE.usar_impressora);
        assertTrue(pref.getBoolean("compartilhar", false) && DE.compartilhar);
        assertFalse(tela.findViewById(R.id.swUsarImpressora).isEnabled());

        tela.findViewById(R.id.swNovoModuloImp).performClick();
        assertTrue(pref.getBoolean("novo_modulo_impressao", false) && DE.NOVO_MODULO_IMPRESSAO);
        // The new print module also disables the iPosPrinter switch.
        assertFalse(tela.findViewById(R.id.swiPosPrinter).isEnabled());
    }

    @Test
    public void ordemDasExtracoesReordenaALista() {
        Config_Impressao tela = abrir();
        // The seeded draws are grouped in the order they close: group them the other way round.
        List<Extracao> extracoes = DE.extracoes_novas_list;
        Extracao.OrdenarPorEncerra(DE.extracoes_novas_list);
        // Numbered from the last to close: with 3 draws sorted by closing time, ordem becomes 3,
        // 2, 1.
        for (int i = 0; i < extracoes.size(); i++) extracoes.get(i).setOrdem(extracoes.size() - i);
        Extracao.OrdenarPorOrdem(DE.extracoes_novas_list);
        Spinner ordem = tela.findViewById(R.id.spOrdemExt);

        // Position 1 is Encerramento, which sorts the shared list by closing time.
        ordem.setSelection(1);
        // Lets the spinner's selection callback run before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals("Encerramento", preferencias().getString("ordem_extracoes", null));
        assertTrue(crescente(extracoes, Extracao::getEncerramento));

        ordem.setSelection(0);
        ShadowLooper.idleMainLooper();
        assertEquals("Agrupada", preferencias().getString("ordem_extracoes", null));
        assertTrue(crescente(extracoes, Extracao::getOrdem));
        // Holds only because ordem was reversed above, so grouping and closing order differ.
        assertFalse(crescente(extracoes, Extracao::getEncerramento));
    }

    @Test
    public void testeImprimeNaImpressoraBluetoothComum() {
        Config_Impressao tela = abrir();
        testar(tela);
        assertEquals(AMOSTRA, semTagsOcultas(Impressoras.textoBluetooth()));
    }

    @Test
    public void testeNaIPosPrinterComecaPorEscA0EEscExclamacao10() {
        Config_Impressao tela = abrir();
        tela.findViewById(R.id.swiPosPrinter).performClick();
        testar(tela);

        byte[] enviado = Impressoras.bytesBluetooth();
        // The six command bytes named by the test come first; the rest must be the sample alone.
        assertArrayEquals(new byte[]{0x1B, 0x61, 0x00, 0x1B, 0x21, 0x10}, Arrays.copyOf(enviado, 6));
        assertEquals(AMOSTRA, semTagsOcultas(texto(Arrays.copyOfRange(enviado, 6, enviado.length))));
    }

    @Test
    public void testeNaPaxNaoImprimeAsTagsQueElaAcrescentaNemNoFim() {
        Config_Impressao tela = abrir();
        tela.findViewById(R.id.swPax).performClick();
        testar(tela);

        // Pax puts "<4><2>" at the start of every line, so the text ends in a tag.
        String impresso = Impressoras.textoBluetooth();
        assertFalse(impresso, impresso.contains("<4>") || impresso.contains("<2>"));
        // Once the hidden tags are taken out, what is left is exactly the sample.
        assertEquals(AMOSTRA, semTagsOcultas(impresso));
    }

    @Test
    public void zioLigadaEnviaSeusComandosEImprimeOTeste() {
        Config_Impressao tela = abrir();
        // Emptied just before the click, so the check sees only what turning swZio on sends: a
        // line break.
        Impressoras.limpar();
        tela.findViewById(R.id.swZio).performClick();
        assertEquals("\n", semTagsOcultas(Impressoras.textoBluetooth()));

        testar(tela);
        assertEquals(AMOSTRA, semTagsOcultas(Impressoras.textoBluetooth()));
    }

    @Test
    public void testeNoNovoModuloImprimeEmNegritoAlinhadoAEsquerda() {
        Config_Impressao tela = abrir();
        tela.findViewById(R.id.swNovoModuloImp).performClick();
        testar(tela);

        byte[] enviado = Impressoras.bytesBluetooth();
        assertArrayEquals(new byte[]{0x1B, 0x21, 0x18, 0x1B, 0x61, 0x00}, Arrays.copyOf(enviado, 6));
        assertEquals(AMOSTRA, semTagsOcultas(texto(Arrays.copyOfRange(enviado, 6, enviado.length))));
    }

    @Test
    public void testeNaSunmiVaiParaAImpressoraInterna() {
        Config_Impressao tela = abrir();
        tela.findViewById(R.id.swSunmi).performClick();
        testar(tela);

        assertEquals(AMOSTRA, semTagsOcultas(Impressoras.textoSunmi()));
        // The internal path sends nothing over Bluetooth.
        assertEquals(0, Impressoras.bytesBluetooth().length);
    }

    @Test
    public void testeNaL3VaiLinhaALinhaAoServicoDaImpressora() throws Exception {
        Config_Impressao tela = abrir();
        tela.findViewById(R.id.swL3).performClick();
        testar(tela);
        // Waits for the print pool, since the L3 path prints off the main thread.
        Impressoras.esperarImpressoraL3();

        List<String> linhas = new ArrayList<>();
        for (String linha : PrinterServiceStandIn.textos) linhas.add(semTagsOcultas(linha));
        // One text per line: the four sample lines, two blank lines, then two "." lines.
        assertEquals(Arrays.asList("ABC", "ABC", "ABC", "ABC", "", "", ".", "."), linhas);
        // Text size of the first line's attributes.
        assertEquals(28, PrinterServiceStandIn.atributos.get(0).get("key_attributes_textsize"));
        assertEquals(0, Impressoras.bytesBluetooth().length);
    }

    @Test
    public void semImpressoraPareadaAvisaQueNaoHaConexao() {
        Principal principal = Sessao.entrar();
        // No bonded devices at all, so Teste finds no printer.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        Config_Impressao tela = Sessao.menu(principal, "Config. Impressão", Config_Impressao.class);

        testar(tela);
        assertEquals("Não há conexão com a impressora BlueTooth.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = AparelhoBluetooth.class)
    public void novoModuloImprimeNaImpressoraEntreOsPareados() {
        Config_Impressao tela = abrir();
        tela.findViewById(R.id.swNovoModuloImp).performClick();
        BluetoothDevice impressora = pareado("00:11:22:33:44:66", "Impressora", 0x0680);
        BluetoothDevice fone = pareado("00:11:22:33:44:77", null, 0x0418);
        // The headphones come first in the set, so a path that took the first bonded device would
        // pick the wrong one.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(fone, impressora)));
        // Cleared after setup, so only sockets made by Teste are counted.
        AparelhoBluetooth.aparelhos.clear();

        testar(tela);
        // The last socket made belongs to the printer, class 0x0680.
        assertSame(impressora, AparelhoBluetooth.aparelhos.get(AparelhoBluetooth.aparelhos.size() - 1));
    }

    @Test
    @Config(shadows = AparelhoBluetooth.class)
    public void novoModuloQueNaoConsegueEscreverFechaOsSockets() {
        Config_Impressao tela = abrir();
        tela.findViewById(R.id.swNovoModuloImp).performClick();
        AparelhoBluetooth.sockets.clear();
        AparelhoBluetooth.semEscrita = true;
        try {
            testar(tela);
        } finally {
            // Reset in the finally block, because the flag is static and would break later tests.
            AparelhoBluetooth.semEscrita = false;
        }
        // The toast carries the message of the write failure from the unconnected pipe.
        assertEquals("Failed to send print command: Pipe not connected", ShadowToast.getTextOfLatestToast());
        // Each socket made during the attempt is left closed.
        for (BluetoothSocket socket : AparelhoBluetooth.sockets) assertFalse(socket.isConnected());
    }

    @Test
    public void voltarATelaNaoDeixaOServicoDaL3LigadoDuasVezes() {
        Sessao.entrar();
        ActivityController<Config_Impressao> tela = Robolectric.buildActivity(Config_Impressao.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // Counted after setup, so only bindings added by pause and resume would change it.
        int ligados = shadowOf(app).getBoundServiceConnections().size();

        tela.pause().resume();
        assertEquals(ligados, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void conectarNoTesteSoPedeAsPermissoesBluetoothDestaVersao() {
        Sessao.prepararAparelho();
        Application app = RuntimeEnvironment.getApplication();
        // All four Bluetooth permissions start denied.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Teste teste = Robolectric.buildActivity(Teste.class).setup().get();

        teste.findViewById(R.id.btTeste2).performClick();
        ShadowActivity.PermissionsRequest pedido = shadowOf(teste).getLastRequestedPermission();
        // Of the four denied, only the two newer ones are asked for.
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN),
                Arrays.asList(pedido.requestedPermissions));

        // With what Android 12 and later ask for granted, the printer connects and nothing is asked again.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        teste.findViewById(R.id.btTeste2).performClick();
        // The same request object means no new request was made.
        assertSame(pedido, shadowOf(teste).getLastRequestedPermission());
        assertNotEquals("Não há conexão com a impressora BlueTooth.", ShadowToast.getTextOfLatestToast());
    }

    /** A bonded device with that name and Bluetooth class (0x0680 printer, 0x0418 headphones). */
    private static BluetoothDevice pareado(String endereco, String nome, int classe) {
        BluetoothDevice aparelho = ShadowBluetoothDevice.newInstance(endereco);
        shadowOf(aparelho).setName(nome);
        shadowOf(aparelho).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(aparelho).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, classe)));
        return aparelho;
    }

    /** Bluetooth devices that keep each socket the app makes and its device; semEscrita makes the sockets' writes fail. */
    @Implements(BluetoothDevice.class)
    public static class AparelhoBluetooth extends ShadowBluetoothDevice {
        /**
         * Static and shared by every shadow instance, so tests clear them before use.
         */
        static final List<BluetoothDevice> aparelhos = new ArrayList<>();
        static final List<BluetoothSocket> sockets = new ArrayList<>();
        static boolean semEscrita;

        @RealObject
        private BluetoothDevice real;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            // An unconnected pipe throws on every write.
            if (semEscrita) shadowOf(socket).setOutputStream(new PipedOutputStream());
            // The real device, not the shadow, so tests can compare it with assertSame.
            aparelhos.add(real);
            sockets.add(socket);
            return socket;
        }
    }

    private static Config_Impressao abrir() {
        return Sessao.menu(Sessao.entrar(), "Config. Impressão", Config_Impressao.class);
    }

    /** Taps "Teste" with the printers' records emptied. */
    private static void testar(Config_Impressao tela) {
        Impressoras.limpar();
        // Called before the tap, as in the other Sessao flows that move on from a screen.
        Sessao.passarGuarda();
        tela.findViewById(R.id.btnTesteImp).performClick();
        // Runs the main looper so the tap's posted work finishes before the checks.
        ShadowLooper.idleMainLooper();
    }

    /** Takes out <c>, <e>, <d>: DE turns them into bytes only through hidden (blank) strings, so they go out as typed. */
    private static String semTagsOcultas(String texto) {
        return texto.replaceAll("<[ced]>", "");
    }

    private static String texto(byte[] bytes) {
        // Bytes read back with the platform's default charset.
        return new String(bytes, Charset.defaultCharset());
    }

    /**
     * True when each value is no greater than the next; an empty or one-item list is always in
     * order.
     */
    private static boolean crescente(List<Extracao> extracoes, ToIntFunction<Extracao> campo) {
        for (int i = 1; i < extracoes.size(); i++)
            if (campo.applyAsInt(extracoes.get(i - 1)) > campo.applyAsInt(extracoes.get(i))) return false;
        return true;
    }

    private static SharedPreferences preferencias() {
        // Same preferences file as the app, opened in mode 0 (MODE_PRIVATE).
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
    }
}
