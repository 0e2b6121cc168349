/*
 * Cancels a pule placed through Sessao.lancarPulePendente, using the ticket number read from the
 * last pule printed, and checks the cancellation receipt sent to the printers. One test then asks
 * to cancel the same ticket again and expects the already-cancelled error. The other sets
 * DE.impressora_L3V1, keeps the print pool busy with an earlier job, destroys the screen, and
 * still expects the whole receipt. Impressoras is emptied just before confirming, so only the
 * receipt is in its records.
 */
package com.sunmi.printerhelper.activity.cb;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.cb.L3print.ThreadPoolManager;
import com.xcheng.printerservice.PrinterServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
        // The number may hold dots, for example 12.345; cancelar strips them before typing it.
        Matcher bilhete = Pattern.compile("BILHETE: ([\\d.]+)").matcher(DE.imp_ultima_pule);
        assertTrue(DE.imp_ultima_pule, bilhete.find());

        Cancelamento cancelamento = cancelar(principal, bilhete.group(1));
        Sessao.esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Pule cancelada com sucesso"));
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        Impressoras.limpar();
        // Confirming the dialog prints the receipt and goes back to Principal.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        principal = Sessao.proxima(cancelamento, Principal.class);
        String impresso = Impressoras.textoBluetooth();
        assertTrue(impresso, impresso.contains("COMPROVANTE CANCELAMENTO") && impresso.contains("BILHETE: " + bilhete.group(1)));

        // Same ticket again, from the new Principal, must be refused.
        cancelar(principal, bilhete.group(1));
        Sessao.esperarToast("Erro: Essa pule já foi cancelada.");
    }

    @Test
    public void comprovanteNaL3SaiInteiroComAImpressoraAindaOcupada() throws InterruptedException {
        Sessao.lancarPulePendente();
        Matcher bilhete = Pattern.compile("BILHETE: ([\\d.]+)").matcher(DE.imp_ultima_pule);
        assertTrue(DE.imp_ultima_pule, bilhete.find());
        // Saved and put back in the finally block, because the flag is static and shared with
        // other tests.
        boolean l3 = DE.impressora_L3V1;
        DE.impressora_L3V1 = true;
        try {
            // Built directly, not from the menu, so the test controls its lifecycle and can
            // destroy it below.
            ActivityController<Cancelamento> tela = Robolectric.buildActivity(Cancelamento.class).setup();
            Cancelamento cancelamento = tela.get();
            ((EditText) cancelamento.findViewById(R.id.edtBilhete)).setText(bilhete.group(1).replace(".", ""));
            cancelamento.findViewById(R.id.btConsultar).performClick();
            Sessao.esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Pule cancelada com sucesso"));
            Impressoras.limpar();
            // The L3 printer is still busy for a moment with an earlier job.
            ThreadPoolManager.getInstance().executeTask(() -> {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Android closes the screen once it has finished.
            Sessao.esperar(cancelamento::isFinishing);
            // Destroyed while the pool task still sleeps, so the receipt must print with the
            // activity already gone.
            tela.pause().stop().destroy();
            Sessao.esperar(() -> true);
            Impressoras.esperarImpressoraL3();
            String impresso = String.join("\n", PrinterServiceStandIn.textos);
            assertTrue(impresso, impresso.contains("COMPROVANTE CANCELAMENTO") && impresso.contains("Guarde o comprovante"));
        } finally {
            DE.impressora_L3V1 = l3;
        }
    }

    /**
     * Does not wait for the reply; each caller waits for the toast it expects.
     */
    private static Cancelamento cancelar(Principal principal, String bilhete) {
        Cancelamento cancelamento = Sessao.menu(principal, "Cancelamento", Cancelamento.class);
        ((EditText) cancelamento.findViewById(R.id.edtBilhete)).setText(bilhete.replace(".", ""));
        cancelamento.findViewById(R.id.btConsultar).performClick();
        return cancelamento;
    }
}
