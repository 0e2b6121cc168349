/*
 * Robolectric tests for the daily movement screen. After a ticket has been placed, btMovimentoDia
 * opens Movimento_Dia_Demo_Impressao. Its text must show the header, today's date and a "Noturna"
 * amount of at least 2.00. The same line must appear in the stub Bluetooth print. btSaldoRestante
 * instead shows an appcompat AlertDialog, which for the seeded terminal reports no daily limit.
 */
package com.sunmi.printerhelper.activity.cb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sunmi.printerhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.impressoras.Impressoras;

@RunWith(RobolectricTestRunner.class)
public class MovimentoDiaTest {

    @Test
    public void movimentoDoDiaListaAPuleLancadaNaNoturnaEImprime() {
        Movimento_Dia movimento = Sessao.menu(Sessao.lancarPulePendente(), "Movimento do Dia", Movimento_Dia.class);
        movimento.findViewById(R.id.btMovimentoDia).performClick();
        Movimento_Dia_Demo_Impressao demo = Sessao.proxima(movimento, Movimento_Dia_Demo_Impressao.class);

        String tela = ((TextView) demo.findViewById(R.id.txtTeste)).getText().toString();
        String hoje = new SimpleDateFormat("dd/MM/yy").format(new Date());
        // The date line has a fixed-width "DATA" label padded with spaces, followed by today's
        // date as dd/MM/yy.
        assertTrue(tela, tela.contains("* MOVIMENTO DO DIA *") && tela.contains("DATA           " + hoje));
        // Group 1 captures the Noturna amount. The whole match is kept so the print can be checked
        // for the identical line.
        Matcher noturna = Pattern.compile("Noturna:\\s+R\\$ ([\\d.,]+)").matcher(tela);
        assertTrue(tela, noturna.find());
        // Example: "Noturna: R$ 2,00" gives "2.00" after the comma swap, which is at least the
        // placed ticket's 2.00.
        assertTrue(tela, Double.parseDouble(noturna.group(1).replace(",", ".")) >= 2.00);

        Impressoras.limpar();
        // The capture is cleared and Sessao.passarGuarda is called before btPrintMov, so only this
        // print is checked.
        Sessao.passarGuarda();
        demo.findViewById(R.id.btPrintMov).performClick();
        String impresso = Impressoras.textoBluetooth();
        assertTrue(impresso, impresso.contains("* MOVIMENTO DO DIA *") && impresso.contains(noturna.group()));
    }

    @Test
    public void saldoRestanteMostraOLimiteDoDia() {
        Movimento_Dia movimento = Sessao.menu(Sessao.entrar(), "Movimento do Dia", Movimento_Dia.class);
        movimento.findViewById(R.id.btSaldoRestante).performClick();

        // The saldo restante answer is shown as the latest dialog, and its message view is
        // android.R.id.message.
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        // The seeded terminal has no daily limit.
        assertEquals("Não há limite para o saldo.",
                ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString());
    }
}
