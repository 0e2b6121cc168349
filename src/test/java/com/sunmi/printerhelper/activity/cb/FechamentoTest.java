/*
 * Robolectric tests for the closing (Fechamento) screen. An operator number and the day's
 * password, taken from the screen's private SenhaDia, reveal the btAgora button. An amount typed
 * digit by digit is then recorded. Pressing btAgora saves the closing, shows a toast and opens
 * Fechamento_Demo_Impressao. Its text and the stub Bluetooth print are checked for the operator,
 * today's date and the amount sent. A wrong password must clear the field and keep btAgora hidden.
 */
package com.sunmi.printerhelper.activity.cb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sunmi.printerhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import stubs.impressoras.Impressoras;

@RunWith(RobolectricTestRunner.class)
public class FechamentoTest {

    @Test
    public void fechamentoComASenhaDoDiaGravaMostraEImprime() {
        Fechamento fechamento = Sessao.menu(Sessao.entrar(), "Fechamento", Fechamento.class);
        ((EditText) fechamento.findViewById(R.id.edtOp)).setText("12");
        ((EditText) fechamento.findViewById(R.id.edtSenhaFec)).setText(senhaDoDia(fechamento, 12));
        // A right password shows the btAgora button.
        assertEquals(View.VISIBLE, fechamento.findViewById(R.id.btAgora).getVisibility());
        EditText mandou = fechamento.findViewById(R.id.edtMandou);
        // Digits are appended one at a time as a keyboard would, so the field's formatting turns
        // "500" into "5,00" (cents entry).
        for (char digito : "500".toCharArray()) mandou.append(String.valueOf(digito));
        assertEquals("5,00", mandou.getText().toString());

        fechamento.findViewById(R.id.btAgora).performClick();
        Fechamento_Demo_Impressao demo = Sessao.proxima(fechamento, Fechamento_Demo_Impressao.class);

        assertEquals("Fechamento gravado com sucesso.", ShadowToast.getTextOfLatestToast());
        String tela = ((TextView) demo.findViewById(R.id.txtTeste)).getText().toString();
        // The closing is expected to carry today's date in dd/MM/yy form, taken from the test
        // machine's clock.
        String hoje = new SimpleDateFormat("dd/MM/yy").format(new Date());
        // The amount may use either "." or "," as the decimal mark, with any spacing after the
        // label.
        Pattern enviou = Pattern.compile("ENVIOU:\\s+R\\$ 5[.,]00");
        assertTrue(tela, tela.contains("FECHAMENTO") && tela.contains("OPERADOR: 12") && tela.contains(hoje));
        assertTrue(tela, enviou.matcher(tela).find());

        // The capture is cleared before printing, so only this closing's output is checked.
        Impressoras.limpar();
        Sessao.passarGuarda();
        demo.findViewById(R.id.btImprimir1).performClick();
        String impresso = Impressoras.textoBluetooth();
        assertTrue(impresso, impresso.contains("OPERADOR: 12") && enviou.matcher(impresso).find());
    }

    @Test
    public void senhaErradaMostraSenhaIncorretaENaoAbreOsValores() {
        Fechamento fechamento = Sessao.menu(Sessao.entrar(), "Fechamento", Fechamento.class);
        EditText senha = fechamento.findViewById(R.id.edtSenhaFec);
        senha.setText("1");
        Sessao.esperarToast("Primeiro, digite um número de operador.");
        assertEquals("", senha.getText().toString());

        ((EditText) fechamento.findViewById(R.id.edtOp)).setText("12");
        // If the day's password happens to be "111111", "222222" is used, so the typed value is
        // always wrong.
        String errada = senhaDoDia(fechamento, 12).equals("111111") ? "222222" : "111111";
        senha.setText(errada);

        Sessao.esperarToast("Senha incorreta");
        assertEquals("", senha.getText().toString());
        // btAgora stays INVISIBLE, so no amounts can be entered or saved.
        assertEquals(View.INVISIBLE, fechamento.findViewById(R.id.btAgora).getVisibility());
    }

    /** The password of the day as the screen computes it from the server time. */
    private static String senhaDoDia(Fechamento fechamento, int operador) {
        return ReflectionHelpers.callInstanceMethod(fechamento, "SenhaDia", ClassParameter.from(int.class, operador));
    }
}
