/*
 * Robolectric tests for the statement (Extrato) screen. Each statement button sends a request, and
 * the reply opens Extrato_Demo_Impressao, whose txtTeste view holds the statement text. The tests
 * read that text and parse its "R$" amounts. They then print through the stub Bluetooth printer in
 * Impressoras and compare the output with the screen. Data comes from the ServidorCentral stub
 * database, which one test seeds directly with SQL. Helpers go back to the menu with the back key
 * so one login can open several statements in turn.
 */
package com.sunmi.printerhelper.activity.cb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sunmi.printerhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.impressoras.Impressoras;
import stubs.servidor.ServidorCentral;

@RunWith(RobolectricTestRunner.class)
public class ExtratoTest {

    @Test
    public void saldoAtualMostraEImprimeOMovimentoComAPuleLancada() {
        // Sessao.lancarPulePendente returns the menu after a ticket has been placed, so the day's
        // movement cannot be zero.
        Principal principal = Sessao.lancarPulePendente();

        Extrato_Demo_Impressao demo = extrato(principal, R.id.btMovimentoDia);

        String tela = texto(demo);
        assertTrue(tela, tela.contains("EXTRATO") && tela.contains("SALDO ATUAL"));
        // Example: with "MOV. BRUTO: R$ 2,00" and "COMISSAO: R$ 0,20", the net line must read
        // 1.80, within 0.001 to absorb floating-point error.
        double bruto = valor(tela, "MOV. BRUTO:"), comissao = valor(tela, "COMISSAO:");
        assertTrue(tela, bruto >= 2.00);
        assertEquals(bruto - comissao, valor(tela, "MOV. LIQUIDO:"), 0.001);

        // The printer capture is cleared first, so the check below sees only this print.
        // Sessao.passarGuarda is called before the print button.
        Impressoras.limpar();
        Sessao.passarGuarda();
        demo.findViewById(R.id.btImprimir1).performClick();
        String impresso = Impressoras.textoBluetooth();
        // The printed text must contain the exact gross-movement line shown on screen, not just
        // the same amount.
        assertTrue(impresso, impresso.contains("SALDO ATUAL") && impresso.contains(linha(tela, "MOV. BRUTO:")));
    }

    @Test
    public void ultimoFechamentoComissaoEFechamentosDaDataAbremSeusExtratos() {
        // The last closing, on 15/01/20, left nothing owed: its balance reads "HAVER: R$ 0.00".
        Sessao.noServidor("INSERT INTO fechamentos (cambista, data, datahora, operador, movimento, comissao, premios, "
                + "enviou, recebeu, devia, deve) VALUES (?, DATE '2020-01-15', CURRENT_TIMESTAMP, '12', 0, 0, 0, 0, 0, 0, 0)",
                ServidorCentral.CAMBISTA);
        // The character class accepts either "." or "," as the decimal mark, since the statement
        // may use either.
        Pattern saldoZero = Pattern.compile("HAVER:\\s+R\\$ 0[.,]00");
        // The closing row is inserted before login, so the statements requested afterwards can see
        // it.
        Principal principal = Sessao.entrar();

        Extrato_Demo_Impressao demo = extrato(principal, R.id.btSaldoRestante);
        assertTrue(texto(demo), texto(demo).contains("ULTIMO FECHAMENTO") && saldoZero.matcher(texto(demo)).find());

        // Each statement is opened from a fresh Extrato reached by going back to the menu, so one
        // login is reused.
        demo = extrato(voltar(demo), R.id.btComsAc);
        assertTrue(texto(demo), texto(demo).contains("COMISSAO ACUMULADA") && texto(demo).contains("SALDO:"));

        // January 15 matches the seeded closing.
        demo = fechamentosNaData(voltar(demo), 15);
        assertTrue(texto(demo), texto(demo).contains("FECHAMENTOS") && saldoZero.matcher(texto(demo)).find());

        // January 16 has no closing, and the screen shows the full message with the date as
        // dd/MM/yy.
        demo = fechamentosNaData(voltar(demo), 16);
        assertEquals("Não há fechamento na data selecionada 16/01/20", texto(demo));
    }

    @Test
    public void outroPedidoComOPrimeiroEmCursoNaoTrocaOLayoutDoPrimeiro() {
        // Two requests are fired back to back, and the test checks that each still opens its own
        // statement and that neither fails with a toast starting "Capturado".
        Extrato extrato = Sessao.menu(Sessao.entrar(), "Extrato", Extrato.class);
        // Each request reaches the server when it is made; its reply waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With a synchronous executor, each task's background work runs inside the click. Both
        // requests therefore reach the server before either reply is processed on the main looper.
        try {
            extrato.findViewById(R.id.btComsAc).performClick();
            // The dialog shown for the first request is cancelled so the second button can be
            // pressed while the first reply is still pending.
            ShadowDialog.getLatestDialog().cancel();
            extrato.findViewById(R.id.btMovimentoDia).performClick();
        } finally {
            // The executor is reset in finally so later tests get normal AsyncTask scheduling even
            // if a click throws.
            ShadowPausedAsyncTask.reset();
        }
        // An always-true condition just lets Sessao.esperar run the queued replies once.
        Sessao.esperar(() -> true);

        String aviso = String.valueOf(ShadowToast.getTextOfLatestToast());
        assertFalse(aviso, aviso.startsWith("Capturado"));
        int extratos = 0;
        // Every started activity is drained from the shadow's queue, and only statement screens
        // are counted. Two means each request kept its own layout and result.
        for (Intent i; (i = shadowOf(extrato).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(Extrato_Demo_Impressao.class.getName())) extratos++;
        }
        assertEquals(2, extratos);
    }

    @Test
    public void fechamentoComDespesasDeCodigoZeroAindaSaiNoExtrato() {
        Extrato extrato = Sessao.menu(Sessao.entrar(), "Extrato", Extrato.class);
        // Setting tipo to 4 directly selects the closings layout, so ImpressaoRetorno can be
        // called without a server round trip.
        ReflectionHelpers.setField(extrato, "tipo", 4);
        // One closing of 15/01/20 whose expense block is a zero-padded entry (code 00).
        String registro = "0".repeat(73) + "150120" + "0".repeat(8) + "0000000000";
        // ImpressaoRetorno is private and is reached by reflection. The record is given its fixed
        // prefix and the "@" terminator before formatting.
        String impresso = ReflectionHelpers.callInstanceMethod(extrato, "ImpressaoRetorno",
                ClassParameter.from(String.class, "0000300" + registro + "@"));
        assertTrue(impresso, impresso.contains("FECHAMENTOS") && impresso.contains("15/01/20"));
    }

    /**
     * This helper opens the statement menu from the given screen, presses one button and returns
     * the statement screen it starts.
     */
    private static Extrato_Demo_Impressao extrato(Principal principal, int botao) {
        Extrato extrato = Sessao.menu(principal, "Extrato", Extrato.class);
        extrato.findViewById(botao).performClick();
        return Sessao.proxima(extrato, Extrato_Demo_Impressao.class);
    }

    /** "Fechamentos na data" with that day of January 2020 picked in the date field. */
    private static Extrato_Demo_Impressao fechamentosNaData(Principal principal, int dia) {
        Extrato extrato = Sessao.menu(principal, "Extrato", Extrato.class);
        extrato.findViewById(R.id.edtFechaData).performClick();
        DatePickerDialog escolha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 0 is January.
        escolha.updateDate(2020, 0, dia);
        escolha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This gives the date-set callback a chance to run before the search button reads the
        // field.
        Sessao.esperar(() -> true);
        extrato.findViewById(R.id.btFechaData).performClick();
        return Sessao.proxima(extrato, Extrato_Demo_Impressao.class);
    }

    private static Principal voltar(Activity tela) {
        // The back key is sent straight to onKeyDown, and the screen it starts is expected to be
        // the menu.
        tela.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return Sessao.proxima(tela, Principal.class);
    }

    private static String texto(Activity tela) {
        return ((TextView) tela.findViewById(R.id.txtTeste)).getText().toString();
    }

    /** The line of the statement that starts with that label. */
    private static String linha(String texto, String rotulo) {
        // The pattern is the quoted label, optional spaces, "R$ ", an optional minus sign, then
        // digits, dots and commas. If the label is absent, the assertion fails and prints the
        // whole text.
        Matcher m = Pattern.compile(Pattern.quote(rotulo) + "\\s*R\\$ -?[\\d.,]+").matcher(texto);
        assertTrue(texto, m.find());
        return m.group();
    }

    private static double valor(String texto, String rotulo) {
        String l = linha(texto, rotulo);
        // Example: "MOV. BRUTO: R$ 2,00" keeps "2,00" after "R$ ", which becomes "2.00" and parses
        // to 2.0.
        return Double.parseDouble(l.substring(l.indexOf("R$ ") + 3).replace(",", "."));
    }
}
