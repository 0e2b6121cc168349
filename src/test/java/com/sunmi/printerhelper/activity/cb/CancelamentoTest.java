package com.sunmi.printerhelper.activity.cb;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.sunmi.printerhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.impressoras.Impressoras;

@RunWith(RobolectricTestRunner.class)
public class CancelamentoTest {

    @Test
    public void puleLancadaCancelaImprimeOComprovanteENaoCancelaDuasVezes() {
        Principal principal = Sessao.lancarPulePendente();
        Matcher bilhete = Pattern.compile("BILHETE: ([\\d.]+)").matcher(DE.imp_ultima_pule);
        assertTrue(DE.imp_ultima_pule, bilhete.find());

        Cancelamento cancelamento = cancelar(principal, bilhete.group(1));
        Sessao.esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Pule cancelada com sucesso"));
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        Impressoras.limpar();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        principal = Sessao.proxima(cancelamento, Principal.class);
        String impresso = Impressoras.textoBluetooth();
        assertTrue(impresso, impresso.contains("COMPROVANTE CANCELAMENTO") && impresso.contains("BILHETE: " + bilhete.group(1)));

        cancelar(principal, bilhete.group(1));
        Sessao.esperarToast("Erro: Essa pule já foi cancelada.");
    }

    private static Cancelamento cancelar(Principal principal, String bilhete) {
        Cancelamento cancelamento = Sessao.menu(principal, "Cancelamento", Cancelamento.class);
        ((EditText) cancelamento.findViewById(R.id.edtBilhete)).setText(bilhete.replace(".", ""));
        cancelamento.findViewById(R.id.btConsultar).performClick();
        return cancelamento;
    }
}
