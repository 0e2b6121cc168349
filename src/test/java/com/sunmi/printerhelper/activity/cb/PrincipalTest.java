/*
 * Robolectric tests for the Principal menu after login. With "Validar" enabled, the menu must list
 * the expected rows in order and each row must start its own screen. "Sair" must finish the app,
 * and going past the inactivity limit must send a screen back to Login. Monitor_FEP must stop
 * showing toasts once it is destroyed. DE is static and outlives each test, so the logoff limit is
 * saved per instance and restored after every test.
 */
package com.sunmi.printerhelper.activity.cb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.sunmi.printerhelper.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    /**
     * JUnit creates a new instance for every test, so this captures the limit before that test
     * changes it, and voltarLimite puts it back.
     */
    private final int limiteLogoff = DE.limite_minutos_logoff;

    @After
    public void voltarLimite() {
        DE.limite_minutos_logoff = limiteLogoff;
    }

    @Test
    public void menuListaOQueOLoginPermiteEAbreCadaTela() {
        // Turning "funcao_validar" on is what makes the "Validar" row part of the expected menu
        // below.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit()
                .putBoolean("funcao_validar", true).commit();
        Principal principal = Sessao.entrar();

        List<String> rotulos = Arrays.asList("Captar Jogos", "Instantânea", "Repetir Aposta", "Validar", "Resultados", "Premiadas",
                "Movimento do Dia", "Extrato", "Cancelamento", "Fechamento", "Configurações do Ponto",
                "Config. Impressão", "Última Pule", "Sair");
        // telas has one entry fewer than rotulos and drives the loop, so "Sair" is never tapped
        // here; both "Captar Jogos" and "Instantânea" lead to Lanc_Selec_Aposta.
        List<Class<?>> telas = Arrays.asList(Lanc_Selec_Aposta.class, Lanc_Selec_Aposta.class, Repetir_Aposta.class, Validar_Pendente.class,
                Resultado_Selecao.class, Premiadas.class, Movimento_Dia.class, Extrato.class, Cancelamento.class,
                Fechamento.class, Config_Ponto.class, Config_Impressao.class, Ultima_Pule.class);
        assertEquals(rotulos, rotulos(principal));

        for (int i = 0; i < telas.size(); i++) {
            tocar(principal, rotulos.get(i));
            // tocar does not consume the started intent, so each tap's intent is taken off the
            // shadow's queue here, leaving the queue ready for the next tap.
            Intent iniciada = shadowOf(principal).getNextStartedActivity();
            assertEquals(rotulos.get(i), telas.get(i).getName(), iniciada.getComponent().getClassName());
        }
    }

    @Test
    public void sairFechaOApp() {
        Principal principal = Sessao.entrar();
        tocar(principal, "Sair");
        assertTrue(principal.isFinishing());
        // A null next intent proves that "Sair" only finished the activity and started no other
        // screen.
        assertNull(shadowOf(principal).getNextStartedActivity());
    }

    @Test
    public void semUsoAlemDoLimiteATelaVoltaAoLogin() {
        Principal principal = Sessao.entrar();
        // Logoff adds the limit to the last use: a negative limit means it has already passed.
        DE.limite_minutos_logoff = -1;

        // Building Config_Ponto through the menu is what triggers the inactivity check; with the
        // limit already passed, it must start Login and finish itself.
        Activity tela = Sessao.menu(principal, "Configurações do Ponto", Config_Ponto.class);

        assertTrue(Sessao.iniciou(tela, Login.class));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void monitorFechadoNaoConsultaMais() throws Exception {
        Sessao.entrar();
        // The menu's "Monitor" row is not listed; the screen is opened as Principal would open it.
        ActivityController<Monitor_FEP> monitor = Robolectric.buildActivity(Monitor_FEP.class).setup();
        // A baseline count, so the wait below detects toasts produced by starting the monitor.
        int avisos = ShadowToast.shownToastCount();
        monitor.get().findViewById(R.id.btIniciar).performClick();
        Sessao.esperar(() -> ShadowToast.shownToastCount() > avisos);

        // The whole teardown runs before the count is recorded, so any toast after this point
        // would come from work left running past destroy.
        monitor.pause().stop().destroy();
        int vistos = ShadowToast.shownToastCount();
        // The clock is moved 10 seconds and real time is given to background threads, then the
        // looper is idled again so anything they posted runs before the count is compared.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();

        assertEquals(vistos, ShadowToast.shownToastCount());
    }

    /** Taps the menu row with that label (without opening the screen it starts). */
    private static void tocar(Principal principal, String rotulo) {
        // Unlike Sessao.menu, no row view is inflated and the started screen is not built, so the
        // caller can inspect the intent.
        ListView menu = principal.findViewById(R.id.lvMenu);
        int posicao = rotulos(principal).indexOf(rotulo);
        // The position also serves as the id, since the click is only used to reach the menu's
        // item listener.
        menu.performItemClick(null, posicao, posicao);
    }

    /**
     * Each adapter item is a Listas whose getItem text is the row label, so the list comes back in
     * on-screen order.
     */
    private static List<String> rotulos(Principal principal) {
        ListView menu = principal.findViewById(R.id.lvMenu);
        List<String> rotulos = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            rotulos.add(((Listas) menu.getAdapter().getItem(i)).getItem());
        return rotulos;
    }
}
