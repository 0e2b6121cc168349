package com.sunmi.printerhelper.activity.cb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;

import com.sunmi.printerhelper.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.impressoras.Impressoras;
import stubs.servidor.ServidorCentral;

/** The app's start as the tests go through it: stand-ins, settings, Login, Principal. */
public final class Sessao {

    /** A paired Bluetooth printer of no particular make: the raw Bluetooth path. */
    public static final String IMPRESSORA = "Impressora BT";

    private Sessao() {
    }

    /** Grants the permissions Login asks for and points the app at the stand-ins. */
    public static void prepararAparelho() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ServidorCentral.configurarApp(app);
        Impressoras.registrarServicos();
        Impressoras.parearImpressoraBluetooth(IMPRESSORA);
    }

    public static Login abrirLogin() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    /** Types code and password (six digits log in by themselves) and waits for Login's answer. */
    public static void digitarSenha(Login login, String codigo, String senha) {
        ((EditText) login.findViewById(R.id.edtCodigo)).setText(codigo);
        ((EditText) login.findViewById(R.id.edtSenhaFec)).setText(senha);
    }

    /** Logs in with the seeded terminal and opens the menu Login starts, once DE is loaded. */
    public static Principal entrar() {
        prepararAparelho();
        Login login = abrirLogin();
        digitarSenha(login, ServidorCentral.CAMBISTA, ServidorCentral.SENHA);
        esperar(() -> DE.carregou_dados_sql && !DE.extracoes_novas_list.isEmpty() && DE.cotadas != null);
        return proxima(login, Principal.class);
    }

    public static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** Waits for the activity to start that screen (other intents it started are passed over) and opens it. */
    public static <T extends Activity> T proxima(Activity de, Class<T> tela) {
        esperar(() -> iniciou(de, tela));
        return abrir(tela, shadowOf(de).getNextStartedActivity());
    }

    /** Whether the activity's next started intent is that screen; intents for other screens are dropped. */
    public static boolean iniciou(Activity de, Class<?> tela) {
        Intent intent;
        while ((intent = shadowOf(de).peekNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(tela.getName())) return true;
            shadowOf(de).getNextStartedActivity();
        }
        return false;
    }

    /** Runs the main looper until the condition holds (background tasks and the stand-ins answer). */
    public static void esperar(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) throw new AssertionError("tempo esgotado");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public static void esperarToast(String texto) {
        esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Moves the clock past the app's double-tap guard (DE.bloq_dp_click). */
    public static void passarGuarda() {
        ShadowLooper.idleMainLooper(DE.bloq_dp_click + 1, TimeUnit.MILLISECONDS);
    }
}
