package com.sunmi.printerhelper.activity.cb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sunmi.printerhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.regex.Pattern;

import stubs.impressoras.Impressoras;
import stubs.servidor.ServidorCentral;

@RunWith(RobolectricTestRunner.class)
public class PremiadasTest {

    @Test
    public void bilhetePremiadoMostraAPremiacaoEImprimeOCupom() {
        // entrar logs in afresh and menu taps the row and builds the started screen, so premiadas
        // is a fully set-up activity.
        Premiadas premiadas = Sessao.menu(Sessao.entrar(), "Premiadas", Premiadas.class);
        ((EditText) premiadas.findViewById(R.id.edtBilhete)).setText(ServidorCentral.BILHETE_PREMIADO);
        premiadas.findViewById(R.id.btConsultar).performClick();

        // The consultation answers asynchronously, so esperar idles the main looper until an
        // AlertDialog is the latest dialog, failing after 20 seconds.
        Sessao.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Consulta de Premiação",
                ((TextView) dialogo.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        String mensagem = ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
        // Accepts either "36.00" or "36,00", so the check holds whichever decimal separator the
        // formatting produces; the same pattern is reused on the printed text below.
        Pattern total = Pattern.compile("R\\$ 36[.,]00");
        // The message is passed as the assertion text so a failure shows what the dialog actually
        // said.
        assertTrue(mensagem, total.matcher(mensagem).find() && mensagem.contains("Nsu: 000001 Id: 111111"));

        Impressoras.limpar();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sessao.esperar(() -> !dialogo.isShowing());
        String impresso = Impressoras.textoBluetooth();
        assertTrue(impresso, impresso.contains("PREMIOS DE PULE") && impresso.contains("BILHETE: 100.000.001")
                && total.matcher(impresso).find());
    }

    @Test
    public void bilheteVazioOuDesconhecidoAvisa() {
        Premiadas premiadas = Sessao.menu(Sessao.entrar(), "Premiadas", Premiadas.class);
        // With the field left empty the click must stop at the first toast without consulting the
        // server.
        premiadas.findViewById(R.id.btConsultar).performClick();
        Sessao.esperarToast("Informe o número do Bilhete");

        ((EditText) premiadas.findViewById(R.id.edtBilhete)).setText("999999999");
        premiadas.findViewById(R.id.btConsultar).performClick();
        Sessao.esperarToast("Bilhete não encontrado.");
    }

    @Test
    public void listaAbreAsPremiadasDoDia() {
        Premiadas premiadas = Sessao.menu(Sessao.entrar(), "Premiadas", Premiadas.class);
        premiadas.findViewById(R.id.btListaPremiadas).performClick();
        // iniciou only inspects the started intents and drops ones for other screens; the list
        // screen itself is not built.
        assertTrue(Sessao.iniciou(premiadas, Premiadas_Lista.class));
    }

    @Test
    public void voltarATelaNaoDeixaOutraLigacaoDeImpressora() {
        Sessao.entrar();
        // The shared list text is seeded before the loop because the print-list screen is built
        // directly here, not through Premiadas_Lista.
        DE.lista_premiadas = "<c>* LISTA DE PREMIOS *\n";
        for (Class<? extends Activity> tela : Arrays.asList(Premiadas.class, Premiadas_LIsta_Demo_Impressao.class)) {
            // setup runs the whole start-up lifecycle through resume, so any binding done on start
            // is already counted.
            ActivityController<? extends Activity> controle = Robolectric.buildActivity(tela).setup();
            int ligadas = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
            // A pause/resume cycle must leave the bound-connection count as it was; a resume that
            // binds again without a matching unbind would raise it, and the assertion names the
            // screen.
            controle.pause().resume();
            assertEquals(tela.getSimpleName(), ligadas,
                    shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        }
    }
}
