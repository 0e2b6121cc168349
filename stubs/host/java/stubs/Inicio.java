// Start of the app on this machine (README's start command). Robolectric stands in for the Android
// device (the host); the stand-ins of stubs/ stand in for the central server and the printers. It
// does the host's part only: starts the stand-ins, points the app's settings at them, grants the
// permissions a person would grant, opens the launcher activity and prints what the screen shows.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.impressoras.Impressoras;
import stubs.servidor.ServidorCentral;

@RunWith(RobolectricTestRunner.class)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServidorCentral.configurarApp(app);
        Impressoras.registrarServicos();
        Impressoras.parearImpressoraBluetooth("Impressora BT");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.out.println("Servidor central (stand-in) em 127.0.0.1:" + ServidorCentral.porta()
                + ", cambista " + ServidorCentral.CAMBISTA + ", senha " + ServidorCentral.SENHA);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int telas = 0; intent != null && intent.getComponent() != null && telas < 3; telas++) {
            Activity tela = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("== " + tela.getClass().getSimpleName() + (tela.isFinishing() ? " (encerrada)" : ""));
            imprimir(tela.getWindow().getDecorView());
            intent = shadowOf(tela).getNextStartedActivity();
        }
    }

    private static void imprimir(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String texto = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
            if (t.getText().length() > 0 || t.getHint() != null)
                System.out.println(v.getClass().getSimpleName() + ": " + texto);
        } else if (v instanceof AbsSpinner) {
            System.out.println("Spinner: " + ((AbsSpinner) v).getSelectedItem());
        } else if (v instanceof AdapterView) {
            AdapterView<?> lista = (AdapterView<?>) v;
            for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++)
                System.out.println("- " + lista.getAdapter().getItem(i));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                imprimir(((ViewGroup) v).getChildAt(i));
        }
    }
}
