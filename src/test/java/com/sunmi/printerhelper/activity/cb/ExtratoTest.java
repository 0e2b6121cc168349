package com.sunmi.printerhelper.activity.cb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sunmi.printerhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.impressoras.Impressoras;

@RunWith(RobolectricTestRunner.class)
public class ExtratoTest {

    @Test
    public void saldoAtualMostraEImprimeOMovimentoComAPuleLancada() {
        Principal principal = Sessao.lancarPulePendente();

        Extrato_Demo_Impressao demo = extrato(principal, R.id.btMovimentoDia);

        String tela = texto(demo);
        assertTrue(tela, tela.contains("EXTRATO") && tela.contains("SALDO ATUAL"));
        double bruto = valor(tela, "MOV. BRUTO:"), comissao = valor(tela, "COMISSAO:");
        assertTrue(tela, bruto >= 2.00);
        assertEquals(bruto - comissao, valor(tela, "MOV. LIQUIDO:"), 0.001);

        Impressoras.limpar();
        Sessao.passarGuarda();
        demo.findViewById(R.id.btImprimir1).performClick();
        String impresso = Impressoras.textoBluetooth();
        assertTrue(impresso, impresso.contains("SALDO ATUAL") && impresso.contains(linha(tela, "MOV. BRUTO:")));
    }

    @Test
    public void ultimoFechamentoComissaoEFechamentosDaDataAbremSeusExtratos() {
        Principal principal = Sessao.entrar();

        Extrato_Demo_Impressao demo = extrato(principal, R.id.btSaldoRestante);
        assertTrue(texto(demo), texto(demo).contains("ULTIMO FECHAMENTO") && texto(demo).contains("DEVIA:"));

        demo = extrato(voltar(demo), R.id.btComsAc);
        assertTrue(texto(demo), texto(demo).contains("COMISSAO ACUMULADA") && texto(demo).contains("SALDO:"));

        // Whether a closing was made today depends on the tests run before: either answer is a statement.
        demo = extrato(voltar(demo), R.id.btFechaData);
        assertTrue(texto(demo), texto(demo).contains("FECHAMENTOS") && texto(demo).contains("DEVIA:")
                || texto(demo).startsWith("Não há fechamento na data selecionada"));
    }

    private static Extrato_Demo_Impressao extrato(Principal principal, int botao) {
        Extrato extrato = Sessao.menu(principal, "Extrato", Extrato.class);
        extrato.findViewById(botao).performClick();
        return Sessao.proxima(extrato, Extrato_Demo_Impressao.class);
    }

    private static Principal voltar(Activity tela) {
        tela.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return Sessao.proxima(tela, Principal.class);
    }

    private static String texto(Activity tela) {
        return ((TextView) tela.findViewById(R.id.txtTeste)).getText().toString();
    }

    /** The line of the statement that starts with that label. */
    private static String linha(String texto, String rotulo) {
        Matcher m = Pattern.compile(Pattern.quote(rotulo) + "\\s*R\\$ -?[\\d.,]+").matcher(texto);
        assertTrue(texto, m.find());
        return m.group();
    }

    private static double valor(String texto, String rotulo) {
        String l = linha(texto, rotulo);
        return Double.parseDouble(l.substring(l.indexOf("R$ ") + 3).replace(",", "."));
    }
}
