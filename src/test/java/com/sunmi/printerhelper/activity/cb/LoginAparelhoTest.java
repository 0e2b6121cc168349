/*
 * Robolectric tests for the parts of the login screen other than logging in. Before each test, the
 * DE server addresses are copied, the device is prepared through Sessao, and the shadow
 * TelephonyManager and Secure settings are given a fixed device id and ANDROID_ID. The tests check
 * that the serial is shown as text and as a QR code that ZXing decodes back to the same value.
 * They also check that it can be copied to the clipboard and that the Android-id switch is saved.
 * A liberação code typed into edtProvedor becomes the server address, and Redefinir resets it to
 * DE.ip_padrao. The saved addresses are restored afterwards because the liberação tests overwrite
 * the static fields.
 */
package com.sunmi.printerhelper.activity.cb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sunmi.printerhelper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login's own screen apart from logging in: the device serial, its QR code, the server liberação. */
@RunWith(RobolectricTestRunner.class)
public class LoginAparelhoTest {

    /**
     * This is the device id the shadow TelephonyManager returns, and the serial every check
     * expects.
     */
    private static final String SERIAL = "356938035643809";
    /**
     * This value is written into Settings.Secure so the screen has a fixed ANDROID_ID to read.
     */
    private static final String ANDROID_ID = "9774d56d682e549c";

    private String ip1;
    private String ipAtual;

    @Before
    public void aparelho() {
        // The addresses are copied before anything in the test can change them, for voltarEndereco
        // to put back.
        ip1 = DE.ip_1;
        ipAtual = DE.ip_atual;
        Sessao.prepararAparelho();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(SERIAL);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    /**
     * DE.ip_1 and DE.ip_atual are static and are changed by saving or resetting a liberação, so
     * they are restored after each test.
     */
    @After
    public void voltarEndereco() {
        DE.ip_1 = ip1;
        DE.ip_atual = ipAtual;
    }

    @Test
    public void serialMostraQrCodeECopiaParaAAreaDeTransferencia() throws Exception {
        Login login = Sessao.abrirLogin();
        // Clicking the serial label fills the serial text, shows the copy icon and draws the QR
        // code.
        login.findViewById(R.id.txtImprimirSerial).performClick();

        assertEquals(SERIAL, ((TextView) login.findViewById(R.id.txtSerialTexto)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.imgCopiarSerial).getVisibility());
        Bitmap qr = ((BitmapDrawable) ((ImageView) login.findViewById(R.id.imgQRCode)).getDrawable()).getBitmap();
        // The drawable's bitmap is decoded and must equal the serial, which proves the QR code
        // encodes the serial itself.
        assertEquals(SERIAL, lerQrCode(qr));

        login.findViewById(R.id.imgCopiarSerial).performClick();
        ClipboardManager area = login.getSystemService(ClipboardManager.class);
        // Tapping the copy icon puts the serial as the first item of the clipboard's primary clip.
        assertEquals(SERIAL, area.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void chaveUsarAndroidIdFicaGuardada() {
        Login login = Sessao.abrirLogin();
        login.findViewById(R.id.txtImprimirSerial).performClick();
        View chave = login.findViewById(R.id.swUsarAndroidId);
        assertEquals(View.VISIBLE, chave.getVisibility());

        chave.performClick();

        // The default read is false, so true proves the switch click was stored under
        // "usar_android_id".
        assertTrue(preferencias().getBoolean("usar_android_id", false));
    }

    @Test
    public void liberacaoViraEnderecoDoServidorERedefinirVoltaAoPadrao() {
        Login login = Sessao.abrirLogin();
        // btnUrl swaps the panels: the liberação panel is shown and the login panel becomes GONE.
        login.findViewById(R.id.btnUrl).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.clLiberacao).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.clLogin).getVisibility());

        // 1 2 7 0 0 0 0 0 0 0 0 1
        ((EditText) login.findViewById(R.id.edtProvedor)).setText("TBJGGGGGGGGT");
        login.findViewById(R.id.btSalvar).performClick();

        // The twelve digits of the code are stored as four dot-joined groups of three,
        // 127.000.000.001. The same value goes to preferences, DE.ip_1 and DE.ip_atual, and the
        // login panel returns.
        assertEquals("127.000.000.001", preferencias().getString("ip_inicial", null));
        assertEquals("127.000.000.001", DE.ip_1);
        assertEquals("127.000.000.001", DE.ip_atual);
        assertEquals(View.VISIBLE, login.findViewById(R.id.clLogin).getVisibility());

        login.findViewById(R.id.btnUrl).performClick();
        login.findViewById(R.id.btRedefinir).performClick();
        // Redefinir writes DE.ip_padrao to both the preference and DE.ip_1 and shows the login
        // panel again.
        assertEquals(DE.ip_padrao, preferencias().getString("ip_inicial", null));
        assertEquals(DE.ip_padrao, DE.ip_1);
        assertEquals(View.VISIBLE, login.findViewById(R.id.clLogin).getVisibility());
    }

    @Test
    public void liberacaoIncorretaNaoMudaOEndereco() {
        Login login = Sessao.abrirLogin();
        login.findViewById(R.id.btnUrl).performClick();
        EditText codigo = login.findViewById(R.id.edtProvedor);

        // The toast count is taken first, so exactly the two refusals below are counted.
        int avisos = ShadowToast.shownToastCount();
        codigo.setText("TBJ");
        login.findViewById(R.id.btSalvar).performClick();
        // The first code is too short. This one has the right length but a different last
        // character, and both must be refused.
        codigo.setText("TBJGGGGGGGGX");
        login.findViewById(R.id.btSalvar).performClick();

        assertEquals(avisos + 2, ShadowToast.shownToastCount());
        assertEquals("Liberação incorreta. Verifique e corrija.", ShadowToast.getTextOfLatestToast());

        assertEquals("127.0.0.1", preferencias().getString("ip_inicial", null));
        assertEquals(View.VISIBLE, login.findViewById(R.id.clLiberacao).getVisibility());
    }

    private static SharedPreferences preferencias() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /**
     * This helper copies the bitmap's ARGB pixels into a luminance source, binarizes it and lets
     * ZXing's QRCodeReader decode it. If no code is found, ZXing throws and the test fails.
     */
    private static String lerQrCode(Bitmap qr) throws Exception {
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource fonte = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(fonte))).getText();
    }
}
