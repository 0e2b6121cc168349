package com.sunmi.printerhelper.activity.cb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.sunmi.printerhelper.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.impressoras.Impressoras;
import stubs.servidor.ServidorCentral;

/** The app's start as the tests go through it: stand-ins, settings, Login, Principal. */
public final class Sessao {

    /** A paired Bluetooth printer of no particular make: the raw Bluetooth path. */
    public static final String IMPRESSORA = "Impressora BT";

    /**
     * Only static helpers, so no instances.
     */
    private Sessao() {
    }

    /** Grants the permissions Login asks for and points the app at the stand-ins. */
    public static void prepararAparelho() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before Login is built, so its permission checks pass without any permission
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ServidorCentral.configurarApp(app);
        Impressoras.registrarServicos();
        Impressoras.parearImpressoraBluetooth(IMPRESSORA);
    }

    public static Login abrirLogin() {
        // setup runs the lifecycle through resume, as a real launch would.
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    /** Types code and password (six digits log in by themselves) and waits for Login's answer. */
    public static void digitarSenha(Login login, String codigo, String senha) {
        ((EditText) login.findViewById(R.id.edtCodigo)).setText(codigo);
        ((EditText) login.findViewById(R.id.edtSenhaFec)).setText(senha);
    }

    /** Logs in with the seeded terminal and opens the menu Login starts, once DE is loaded. */
    public static Principal entrar() {
        // DE outlives the test: forget the previous login's loads so the wait below sees this one's.
        DE.carregou_dados_sql = false;
        // Clearing cotadas as well means the wait below only succeeds once this login has loaded
        // it again.
        DE.cotadas = null;
        prepararAparelho();
        Login login = abrirLogin();
        digitarSenha(login, ServidorCentral.CAMBISTA, ServidorCentral.SENHA);
        // All three must hold; if the extraction list stays empty or cotadas stays null, esperar
        // fails with a timeout after 20 seconds.
        esperar(() -> DE.carregou_dados_sql && !DE.extracoes_novas_list.isEmpty() && DE.cotadas != null);
        // Login starts Principal after loading, and proxima builds it from that intent.
        return proxima(login, Principal.class);
    }

    /** Taps the menu row with that label and opens the screen it starts. */
    public static <T extends Activity> T menu(Principal principal, String item, Class<T> tela) {
        ListView lvMenu = principal.findViewById(R.id.lvMenu);
        for (int i = 0; i < lvMenu.getAdapter().getCount(); i++) {
            if (((Listas) lvMenu.getAdapter().getItem(i)).getItem().equals(item)) {
                // A freshly inflated row view and the real item id are passed so the menu's click
                // listener sees a realistic click.
                lvMenu.performItemClick(lvMenu.getAdapter().getView(i, null, lvMenu), i, lvMenu.getItemIdAtPosition(i));
                return proxima(principal, tela);
            }
        }
        // A missing label fails with the label in the message instead of returning null.
        throw new AssertionError("Não há \"" + item + "\" no menu");
    }

    /** Runs a statement on the central-server stand-in, to arrange a test's own data there. */
    public static void noServidor(String sql, Object... valores) {
        ServidorCentral.iniciar();
        try (Connection con = DriverManager.getConnection(ServidorCentral.urlJdbc())) {
            PreparedStatement ps = con.prepareStatement(sql);
            // JDBC parameter indexes start at 1, hence i + 1.
            for (int i = 0; i < valores.length; i++) ps.setObject(i + 1, valores[i]);
            ps.executeUpdate();
        } catch (SQLException e) {
            // Wrapping the SQLException as an AssertionError fails the test at the point of the
            // bad setup.
            throw new AssertionError(e);
        }
    }

    /** A pending pule of the test's own, a copy of the seeded one (2) under the next indice: the first of the list. */
    public static void pulePendente() {
        // The new indice is computed inside the statement as MAX + 1, so repeated calls keep
        // adding further copies, each with a higher indice.
        noServidor("INSERT INTO pules_pendentes SELECT (SELECT MAX(indice) + 1 FROM pules_pendentes), datahora, "
                + "valortotal, string_pule_pos, nextracoes, cambista, string_pule FROM pules_pendentes WHERE indice = 2");
    }

    /**
     * Logs in with "Validar" on, validates a pending pule of its own (R$ 2,00 on the Noturna),
     * lets Lanc_Demo_Impressao send it and picks "Imprimir"; returns the menu its "Ok" opens.
     * The server's ticket is in DE.imp_ultima_pule ("BILHETE: 100.000.123").
     */
    public static Principal lancarPulePendente() {
        // Without this preference the "Validar" row would be missing and menu would throw.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit()
                .putBoolean("funcao_validar", true).commit();
        pulePendente();
        Validar_Pendente validar = menu(entrar(), "Validar", Validar_Pendente.class);
        ListView lista = validar.findViewById(R.id.lvPulesPendentes);
        // The list fills asynchronously from the server, so the first row is tapped only once the
        // adapter has items.
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        Lanc_Demo_Impressao lanc = proxima(validar, Lanc_Demo_Impressao.class);
        // Lanc_Demo_Impressao sends the pule first and only then shows the option dialog, so the
        // wait requires the print button itself to be present.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btOptarPrint) != null);
        // Without moving past the double-tap guard, this click could be ignored as a repeat.
        passarGuarda();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOptarPrint).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The alert's "Ok" starts Principal, which is built and returned.
        return proxima(lanc, Principal.class);
    }

    public static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** Waits for the activity to start that screen (other intents it started are passed over) and opens it. */
    public static <T extends Activity> T proxima(Activity de, Class<T> tela) {
        // iniciou drops intents for other screens, and the matching one is then consumed and used
        // to build the screen, so its extras reach it.
        esperar(() -> iniciou(de, tela));
        return abrir(tela, shadowOf(de).getNextStartedActivity());
    }

    /** Whether the activity's next started intent is that screen; intents for other screens are dropped. */
    public static boolean iniciou(Activity de, Class<?> tela) {
        Intent intent;
        // peek leaves the matching intent queued so proxima can take it; non-matching ones,
        // including intents with no component, are removed one by one.
        while ((intent = shadowOf(de).peekNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(tela.getName())) return true;
            shadowOf(de).getNextStartedActivity();
        }
        return false;
    }

    /** Runs the main looper until the condition holds (background tasks and the stand-ins answer). */
    public static void esperar(BooleanSupplier condicao) {
        // The deadline is wall-clock time, 20 seconds from the call.
        long fim = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) throw new AssertionError("tempo esgotado");
            // Idling runs what was posted to the main looper, and the short sleep gives background
            // threads time to finish their work.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle after the condition holds runs anything posted at that moment; with a
        // condition that is already true, this single idle is all esperar does.
        ShadowLooper.idleMainLooper();
    }

    public static void esperarToast(String texto) {
        // Only the latest toast is compared; while there is none, equals returns false and the
        // wait goes on.
        esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Moves the clock past the app's double-tap guard (DE.bloq_dp_click). */
    public static void passarGuarda() {
        // The looper clock advances one millisecond more than the guard, so the time since the
        // last tap is strictly greater than it.
        ShadowLooper.idleMainLooper(DE.bloq_dp_click + 1, TimeUnit.MILLISECONDS);
    }
}
