/*
 * Robolectric tests for the point-configuration screen, reached by logging in through Sessao and
 * picking "Configurações do Ponto" from the menu. An operator number must be typed before the
 * day's password, and the password is produced by the screen's own private SenhaDia. Only a right
 * password reveals the editable fields. Every check reads the value twice: from the "MyPref"
 * SharedPreferences file and from the static DE fields the screens also write. Because DE is
 * static and outlives a test, its values are copied when the test instance is built and written
 * back after each test.
 */
package com.sunmi.printerhelper.activity.cb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.sunmi.printerhelper.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ConfigPontoTest {

    /**
     * JUnit builds a fresh instance for every test method, so these copies hold DE as it was just
     * before that test ran.
     */
    private final String nomePonto = DE.nome_ponto;
    private final String numPonto = DE.num_ponto;
    private final String linhasResultado = DE.linhas_resultado;
    private final boolean xispa = DE.xispa;
    private final boolean apostasPadrao = DE.apostas_padrao;

    /**
     * Without this restore, names, numbers and switches written by one test would leak into the
     * next test in the same JVM.
     */
    @After
    public void voltarDE() {
        DE.nome_ponto = nomePonto;
        DE.num_ponto = numPonto;
        DE.linhas_resultado = linhasResultado;
        DE.xispa = xispa;
        DE.apostas_padrao = apostasPadrao;
    }

    @Test
    public void senhaDoDiaMostraOsCamposQueGuardamCadaMudanca() {
        Config_Ponto tela = abrir();
        // Before unlocking, the point-name field must not be visible, so the later VISIBLE check
        // proves the password did the unlocking.
        assertNotEquals(View.VISIBLE, tela.findViewById(R.id.edtNomePonto).getVisibility());

        ((EditText) tela.findViewById(R.id.edtOp2)).setText("12");
        // The password is taken from the screen's private SenhaDia for operator 12, so the test
        // stays in step with whatever rule the screen uses. Typing it is enough to unlock, with no
        // button press.
        String senha = ReflectionHelpers.callInstanceMethod(tela, "SenhaDia", ClassParameter.from(int.class, 12));
        ((EditText) tela.findViewById(R.id.edtSenhaConf)).setText(senha);

        assertEquals(View.VISIBLE, tela.findViewById(R.id.edtNomePonto).getVisibility());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.swValidar).getVisibility());
        // Once unlocked, the operator field is hidden (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, tela.findViewById(R.id.edtOp2).getVisibility());

        ((TextInputLayout) tela.findViewById(R.id.edtNomePonto)).getEditText().setText("BANCA DO TESTE");
        ((EditText) tela.findViewById(R.id.edtNumeroPonto)).setText("0042");
        ((Spinner) tela.findViewById(R.id.spLinhasResultado)).setSelection(2);
        // Spinner selection listeners are delivered through the main looper, so the looper is
        // drained before the click to let the selection be handled first.
        ShadowLooper.idleMainLooper();
        tela.findViewById(R.id.swValidar).performClick();

        SharedPreferences pref = preferencias();
        assertEquals("BANCA DO TESTE", pref.getString("nome_ponto", null));
        assertEquals("BANCA DO TESTE", DE.nome_ponto);
        assertEquals("0042", pref.getString("num_ponto", null));
        assertEquals("0042", DE.num_ponto);
        // Spinner position 2 is expected to be stored as the string "7", both in preferences and
        // in DE.linhas_resultado.
        assertEquals("7", pref.getString("linhas_resultado", null));
        assertEquals("7", DE.linhas_resultado);
        // The default passed is false, so one click must have switched the validation option on
        // and saved it.
        assertTrue(pref.getBoolean("funcao_validar", false));
    }

    @Test
    public void senhaErradaMostraSenhaIncorreta() {
        Config_Ponto tela = abrir();
        EditText senha = tela.findViewById(R.id.edtSenhaConf);

        // A password typed before any operator number is refused with a toast and the field is
        // emptied.
        senha.setText("1");
        Sessao.esperarToast("Primeiro, digite um número de operador.");
        assertEquals("", senha.getText().toString());

        ((EditText) tela.findViewById(R.id.edtOp2)).setText("12");
        // A password that does not match leaves the configuration fields hidden, and the field is
        // cleared again.
        senha.setText("000000");
        Sessao.esperarToast("Senha incorreta");
        assertEquals("", senha.getText().toString());
        assertNotEquals(View.VISIBLE, tela.findViewById(R.id.edtNomePonto).getVisibility());
    }

    @Test
    public void apostasEspeciaisGuardamCadaChave() {
        Config_Ponto ponto = abrir();
        // The lbApEsp label opens the special-bets screen, which Sessao.proxima then returns.
        ponto.findViewById(R.id.lbApEsp).performClick();
        Config_Ponto_Apostas_Especiais tela = Sessao.proxima(ponto, Config_Ponto_Apostas_Especiais.class);

        tela.findViewById(R.id.swXispa).performClick();
        tela.findViewById(R.id.swApPadrao).performClick();

        // Each assertion passes a default opposite to the expected value, so a key that was never
        // written makes it fail: xispa must turn on, and the "apP" key must turn off.
        assertTrue(preferencias().getBoolean("xispa", false));
        assertTrue(DE.xispa);
        assertFalse(preferencias().getBoolean("apP", true));
        assertFalse(DE.apostas_padrao);
    }

    private static Config_Ponto abrir() {
        // Sessao.entrar logs in and returns the menu, and Sessao.menu picks the entry by its text
        // and returns the opened screen.
        return Sessao.menu(Sessao.entrar(), "Configurações do Ponto", Config_Ponto.class);
    }

    private static SharedPreferences preferencias() {
        // Mode 0 is MODE_PRIVATE, and "MyPref" is the same file the screens write.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
    }
}
