package com.sunmi.printerhelper.activity.cb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.cb.classes.Extracao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.impressoras.Impressoras;
import stubs.servidor.ServidorCentral;

/** Validar: the cambista's pending pules, sent to the server, printed and kept as the last pule. */
@RunWith(RobolectricTestRunner.class)
public class ValidarPendenteTest {

    @Before
    public void ligarValidar() {
        // As Config_Ponto's "Validar" switch keeps it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putBoolean("funcao_validar", true).commit();
        Impressoras.limpar();
    }

    @After
    public void limpar() {
        // Limpa_Status and clearing the last pule keep DE's static state from leaking into other
        // test classes.
        DE.Limpa_Status();
        DE.imp_ultima_pule = "";
    }

    @Test
    public void validarPuleDaListaEnviaImprimeGuardaOBilheteETiraDaLista() {
        // The copy is added before the screen opens, so it is in the first query's results.
        Sessao.pulePendente();
        Validar_Pendente validar = Sessao.menu(Sessao.entrar(), "Validar", Validar_Pendente.class);
        ListView lista = pendentes(validar);
        // The first row is inflated to read its indice, needed later to check the pule has left
        // the list, and its total, written with a dot.
        View linha = lista.getAdapter().getView(0, null, lista);
        String indice = ((TextView) linha.findViewById(R.id.id)).getText().toString();
        assertEquals("R$ 2.00", ((TextView) linha.findViewById(R.id.total)).getText().toString());

        lista.performItemClick(linha, 0, lista.getItemIdAtPosition(0));
        // The tap starts Lanc_Demo_Impressao, which proxima builds with the tap's intent.
        Lanc_Demo_Impressao lanc = Sessao.proxima(validar, Lanc_Demo_Impressao.class);
        Sessao.esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btOptarPrint) != null);
        Dialog optar = ShadowDialog.getLatestDialog();
        Sessao.passarGuarda();
        optar.findViewById(R.id.btOptarPrint).performClick();
        // With an always-true condition, esperar just idles the main looper once, running what the
        // print click posted.
        Sessao.esperar(() -> true);

        String bilhete = ((TextView) lanc.findViewById(R.id.txtPuleLD)).getText().toString();
        // The ticket number is captured so its digits can be looked for in the printed text.
        Matcher numero = Pattern.compile("BILHETE: (\\d{3}\\.\\d{3}\\.\\d{3})").matcher(bilhete);
        assertTrue(bilhete, numero.find());
        assertTrue(bilhete, bilhete.contains("Noturna"));
        assertTrue(bilhete, bilhete.contains("NSU: " + DE.nsu_atual));
        assertTrue(Impressoras.textoBluetooth().contains(numero.group(1)));
        assertEquals(bilhete, DE.imp_ultima_pule);
        // The accepted ticket is stored as the newest last pule, in slot 1.
        assertEquals(bilhete, DE.BuscarUltimaPule(lanc, 1));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // "Ok" leads back to Principal, and Validar is reopened to get a fresh query from the
        // server.
        ListView depois = pendentes(Sessao.menu(Sessao.proxima(lanc, Principal.class), "Validar", Validar_Pendente.class));
        for (int i = 0; i < depois.getAdapter().getCount(); i++) {
            // No row may carry the validated pule's indice any more.
            assertNotEquals(indice, ((PulesPendentes) depois.getAdapter().getItem(i)).getId());
        }
    }

    @Test
    public void compartilharCopiaEEnviaOLinkDoCambista() {
        Validar_Pendente validar = Sessao.menu(Sessao.entrar(), "Validar", Validar_Pendente.class);
        // Waits for the first query to fill the list before the share button is pressed.
        pendentes(validar);

        validar.findViewById(R.id.btnShareLink).performClick();

        // The seeded link plus the cambista's code.
        String link = "https://pix.example/validar?cambista=" + ServidorCentral.CAMBISTA;
        // The link must be both copied to the clipboard and sent as EXTRA_TEXT through a chooser.
        ClipboardManager clipboard = (ClipboardManager) validar.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent escolha = shadowOf(validar).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals(link, envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pausarERetomarDeixaUmaConsultaACada10sQueFechaSuaConexao() {
        Sessao.noServidor("SET QUERY_STATISTICS TRUE");
        Sessao.entrar();
        ActivityController<Validar_Pendente> tela = Robolectric.buildActivity(Validar_Pendente.class).setup();
        ListView lista = pendentes(tela.get());
        // Paused and resumed within the 10 seconds: the resumed query runs, then one loop goes on.
        Adapter antes = lista.getAdapter();
        tela.pause().resume();
        // A new adapter is the sign that the query run on resume has finished.
        Sessao.esperar(() -> lista.getAdapter() != antes);
        // Counts are taken only after the resumed query, so the assertions measure only the
        // following 10-second loop.
        long consultas = contar(CONSULTAS), sessoes = contar(SESSOES);

        Adapter retomada = lista.getAdapter();
        // Moving the looper clock 10 seconds makes one scheduled poll due.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Sessao.esperar(() -> lista.getAdapter() != retomada);
        // A second loop's query would follow at once.
        long fim = System.currentTimeMillis() + 500;
        Sessao.esperar(() -> System.currentTimeMillis() > fim);
        // Exactly one more execution: a second polling loop left by the pause/resume would add
        // another.
        assertEquals(consultas + 1, contar(CONSULTAS));
        // An unchanged session count shows each poll closed its connection.
        assertEquals(sessoes, contar(SESSOES));
    }

    @Test
    public void extracoesDaPuleSaoLidasDeDoisEmDoisCaracteres() {
        Sessao.entrar();
        // Noturna (09) then PT Tarde (03): "0903" also holds "90" across the two codes.
        Extracao noventa = new Extracao("90", 930, "N90", "1111111", "Extra 90", 9);
        DE.extracoes_novas_list.add(noventa);
        // A copy of the seeded pule whose extraction string is "0903".
        Sessao.noServidor("INSERT INTO pules_pendentes SELECT (SELECT MAX(indice) + 1 FROM pules_pendentes), datahora, "
                + "valortotal, string_pule_pos, '0903', cambista, string_pule FROM pules_pendentes WHERE indice = 2");
        Validar_Pendente validar = Robolectric.buildActivity(Validar_Pendente.class).setup().get();
        ListView lista = pendentes(validar);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, lista.getItemIdAtPosition(0));
        // The copy and the extra extraction are removed right after the tap, so later queries and
        // tests do not see them.
        Sessao.noServidor("DELETE FROM pules_pendentes WHERE nextracoes = '0903'");
        DE.extracoes_novas_list.remove(noventa);

        // Only 03 and 09 were read, and DE holds them as "0309"; "90" was not picked up.
        assertEquals("0309", DE.extracoes_string);
        // The validity is asserted to end at 16:00:00, with the value included in the failure
        // message.
        assertTrue(DE.pule_data_validade, DE.pule_data_validade.endsWith(" 16:00:00"));
    }

    /**
     * Sums execution counts of statements containing the screen's pending-pules query text; this
     * statistics query also contains that text, so it is excluded by its own table name.
     */
    private static final String CONSULTAS = "SELECT COALESCE(SUM(EXECUTION_COUNT), 0) FROM INFORMATION_SCHEMA.QUERY_STATISTICS "
            + "WHERE SQL_STATEMENT LIKE '%from pules_pendentes WHERE datahora%' AND SQL_STATEMENT NOT LIKE '%QUERY_STATISTICS%'";
    /**
     * contar's own connection is one of the sessions counted, and it is present in both readings
     * it is compared across.
     */
    private static final String SESSOES = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";

    /** A count read on the central-server stand-in. */
    private static long contar(String sql) {
        try (Connection con = DriverManager.getConnection(ServidorCentral.urlJdbc());
             ResultSet rs = con.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the screen's first query and returns its list. */
    private static ListView pendentes(Validar_Pendente validar) {
        ListView lista = validar.findViewById(R.id.lvPulesPendentes);
        Sessao.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        return lista;
    }
}
