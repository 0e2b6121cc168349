package com.sunmi.printerhelper.activity.cb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sunmi.printerhelper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.impressoras.Impressoras;

/** Última Pule: the last three tickets kept on the device, shared as an image and reprinted. */
@RunWith(RobolectricTestRunner.class)
public class UltimaPuleTest {

    @Before
    public void guardarTresPules() {
        Context ctx = RuntimeEnvironment.getApplication();
        // As Lanc_Demo_Impressao keeps each accepted ticket; no ticket of this run is in memory.
        DE.imp_ultima_pule = "";
        // Stored oldest to newest, so C is the most recent and A the oldest.
        DE.GravarUltimaPule(ctx, "PULE A\nBILHETE: 100.000.101");
        DE.GravarUltimaPule(ctx, "PULE B\nBILHETE: 100.000.102");
        DE.GravarUltimaPule(ctx, "PULE C\nBILHETE: 100.000.103");
        Impressoras.limpar();
    }

    @After
    public void limpar() {
        // DE is static and survives into later tests, so flags set here are returned to their
        // defaults.
        DE.optar = false;
        DE.reimpressao = false;
        DE.limiteReimpressao = 0;
    }

    @Test
    public void mostraAsTresUltimasECompartilhaComoImagem() {
        Ultima_Pule tela = Sessao.menu(Sessao.entrar(), "Última Pule", Ultima_Pule.class);
        TextView txt = tela.findViewById(R.id.txtLastImp);
        // The screen opens on the most recent stored ticket.
        assertTrue(txt.getText().toString().startsWith("PULE C"));
        tela.findViewById(R.id.btAnterior).performClick();
        assertTrue(txt.getText().toString().startsWith("PULE B"));
        tela.findViewById(R.id.btAnterior).performClick();
        // From B one press reaches A; the second press must leave A shown, so moving back stops at
        // the oldest ticket instead of wrapping round to C.
        tela.findViewById(R.id.btAnterior).performClick();
        assertTrue(txt.getText().toString().startsWith("PULE A"));
        // Moving forward from A reaches B again.
        tela.findViewById(R.id.btProxima).performClick();
        assertTrue(txt.getText().toString().startsWith("PULE B"));

        tela.findViewById(R.id.imgShareUltPule).performClick();

        // Sharing starts a chooser whose EXTRA_INTENT is the actual SEND intent.
        Intent escolha = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("image/png", envio.getType());
        Uri imagem = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is offered through a content URI from the app's file provider, not as a file
        // path.
        assertEquals("content", imagem.getScheme());
        assertEquals("com.app.cbandroid.cbandroid.fileprovider", imagem.getAuthority());
        // The ticket on screen is the one copied.
        ClipboardManager clipboard = (ClipboardManager) tela.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(txt.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void abertaParaCompartilharPedeAPermissaoUmaVezSo() {
        Sessao.entrar();
        // prepararAparelho granted this permission inside entrar, so it is denied afterwards to
        // make the screen ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The "tela_anterior" extra opens the screen in its share-on-open mode, which is what asks
        // for the permission.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ultima_Pule.class).putExtra("tela_anterior", "lancamentos");
        ActivityController<Ultima_Pule> tela = Robolectric.buildActivity(Ultima_Pule.class, intent).setup();
        ShadowActivity.PermissionsRequest pedido = shadowOf(tela.get()).getLastRequestedPermission();
        assertNotNull(pedido);

        // The permission dialog returns.
        tela.pause().resume();
        // assertSame checks the very same request object, so the resume after the permission
        // dialog made no new request.
        assertSame(pedido, shadowOf(tela.get()).getLastRequestedPermission());
    }

    @Test
    public void puleRepetidaSegueNaTelaQuandoElaERecriada() {
        Sessao.entrar();
        DE.optar = true;
        // The server's repeat: draw 09, date-time, date, Milhar 1234 1st to 5th R$ 2,00, total, NSU, id, ticket.
        DE.pule_repetida_retornada = "23609#000161225103000161225" + "01@0115/0100000012344000200" + "00"
                + "00000200" + "000123" + "654321" + "100000124";
        // Building the screen turns the returned string into the ticket text stored in
        // DE.imp_ultima_pule, with the date-time formatted as day/month/year.
        ActivityController<Repetir_Aposta_Recepcao_Impressao> tela =
                Robolectric.buildActivity(Repetir_Aposta_Recepcao_Impressao.class).setup();
        String bilhete = DE.imp_ultima_pule;
        assertTrue(bilhete, bilhete.contains("16/12/25 10:30:00"));

        // recreate destroys and rebuilds the activity from saved state.
        tela.recreate();
        assertEquals(bilhete, ((TextView) tela.get().findViewById(R.id.txtTestePrintRA)).getText().toString());
        Context ctx = RuntimeEnvironment.getApplication();
        // The rebuilt screen shows the same ticket, and slot 2 still holding C shows the ticket
        // was stored once, not again on recreation.
        assertEquals(bilhete, DE.BuscarUltimaPule(ctx, 1));
        assertTrue(DE.BuscarUltimaPule(ctx, 2).startsWith("PULE C"));
    }

    @Test
    public void reimprimeAteOLimiteDoDia() {
        // As Config_Ponto keeps them: reprint on, one reprint a day.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putBoolean("reimpressao", true).putInt("limiteReimpressao", 1).commit();
        Ultima_Pule tela = Sessao.menu(Sessao.entrar(), "Última Pule", Ultima_Pule.class);
        View btReprint = tela.findViewById(R.id.btReprint);
        // The button only shows because the "reimpressao" preference is on.
        assertEquals(View.VISIBLE, btReprint.getVisibility());

        // The guard is passed before each click so neither click is dropped as a double tap.
        Sessao.passarGuarda();
        btReprint.performClick();
        String impresso = Impressoras.textoBluetooth();
        assertTrue(impresso, impresso.contains("REIMPRESSAO"));
        // The reprint is of the newest stored ticket, C, and is marked as a reprint.
        assertTrue(impresso, impresso.contains("100.000.103"));

        Sessao.passarGuarda();
        btReprint.performClick();
        // With a limit of 1, the second press is refused with a toast.
        Sessao.esperarToast("Erro: O limite diário de reimpressões foi atingido.");
        // The printer text being unchanged shows nothing more was sent.
        assertEquals(impresso, Impressoras.textoBluetooth());
    }
}
