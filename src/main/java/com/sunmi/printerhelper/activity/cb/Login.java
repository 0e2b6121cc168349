/*
 * Runs the login screen and the startup load for the app. onCreate may hand off to Calc, then
 * binds views, wires buttons and asks for runtime permissions; once they are granted it copies
 * stored "MyPref" settings and device identifiers into the static DE holder and picks a printer.
 * Entering the code and password runs SolicitaDados, which calls the configuracao_generica
 * procedure through SQLConnection and passes the reply to
 * ConexaoBase.Recebimento_Info_Inicial_Novo. On success, BuscarDadosCambistaEApostas reads the
 * cambista rows and starts four background loads that fill DE, then opens Principal. Another panel
 * turns a 12-letter release code into a server address, and a long press on the logo downloads an
 * APK and installs it only if its signature matches.
 */
package com.sunmi.printerhelper.activity.cb;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.cb.classes.Extracao;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Bluetooth members used here (mBluetoothAdapter, mmDevice, mmOutputStream, aberturaBlueTooth,
 * findBT, openBT) are inherited from ImpressaoBT. Most results are written to DE statics and to
 * the "MyPref" preferences rather than kept in this activity, so later screens read them from
 * there.
 */
public class Login extends ImpressaoBT {

    private TextView txtTerminal, txtImprimirSerial, txtVersao, txtFonte, txtDataVersao, txtAndroidBuild, txtSerialTexto;
    /**
     * Static so the static SolicitaCotadas task can write to it; it refers to the view bound by
     * whichever Login instance last ran carregarViews.
     */
    private static TextView txtCotadas;

    private ImageView imgLogo, imgQRCode, imgCopiarSerial;
    private Button btEntrar, btRedefinir, btSalvar;
    private ImageButton btUrlVoltar, btnUrl;
    private EditText edtCodigo, edtSenha, edtProvedor;
    private ConstraintLayout clLogin, clLiberacao;
    private Switch swUsarAndroidId;
    private String ip_local = "";
    /**
     * serial_pos is the device identifier sent as the IMEI argument of the login procedure, either
     * the telephony device id or ANDROID_ID; card_id is the SIM serial or a 20-character filler.
     */
    private String serial_pos = "", card_id = "";
    /**
     * When cod_cambista was saved by an earlier login it replaces the typed code and the code
     * field is hidden; num_pos is only shown in txtTerminal here.
     */
    private String cod_cambista = "", num_pos = "";
    private static Context context;
    private ProgressDialog pd;
    private static ProgressDialog spd;
    /**
     * The same request code is used by every branch of solicitarPermissoes and checked in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    private boolean dados_carregados = false;
    /**
     * Mirrors the "usar_android_id" preference; when true carregarDadosAparelho discards the
     * telephony id and uses ANDROID_ID.
     */
    private boolean usar_android_id = false;

    /**
     * Copies persisted settings into DE, using the literal defaults when a key is absent. It
     * touches edtCodigo and txtTerminal, so carregarViews must already have run, and it must run
     * before carregarDadosAparelho, which reads usar_android_id.
     */
    private void carregarDadosMemoria() {
        SharedPreferences myPref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        String nome_ponto = myPref.getString("nome_ponto", "LOTERIAS");
        String num_ponto = myPref.getString("num_ponto", "0001");
        String dias_reclamacao = myPref.getString("dias_reclamacao", "3");
        String linhas_resultado = myPref.getString("linhas_resultado", "5");
        String bichos = myPref.getString("bichos_nomen", "0");
        String tipo_compartilhamento = myPref.getString("tipo_compartilhamento", "png");
        int limiteReimpressao = myPref.getInt("limiteReimpressao", 0);
        boolean usar_impressora = myPref.getBoolean("usar_impressora", true);
        boolean compartilhar = myPref.getBoolean("compartilhar", true);
        boolean optar = myPref.getBoolean("optar", true);
        boolean semFormatacoes = myPref.getBoolean("sem_formatacao", false);
        boolean extender_sessao = myPref.getBoolean("extender_sessao", false);
        boolean linha_24_caracteres = myPref.getBoolean("linha24caracteres", false);
        boolean reimpressao = myPref.getBoolean("reimpressao", false);
        usar_android_id = myPref.getBoolean("usar_android_id", false);
        String ip_inicial = myPref.getString("ip_inicial", DE.ip_padrao);
        int porta = myPref.getInt("porta", 3001);
        cod_cambista = myPref.getString("cod_cambista", "");
        num_pos = myPref.getString("num_pos", "");


        // A stored code hides the code field; btnConectar only requires the code while the field
        // is visible, and NovoLoginSQL then uses cod_cambista.
        if (cod_cambista.equals("")) {
            edtCodigo.setVisibility(View.VISIBLE);
        } else {
            edtCodigo.setVisibility(View.GONE);
        }

        if (!num_pos.equals("")) {
            txtTerminal.setText("Terminal: " + num_pos);
        }

        String impModelo = myPref.getString("impModelo", "");

            // Cases only set a flag to true and never clear the others, so a flag set earlier in
            // the process stays on; an empty or unknown model name leaves every flag unchanged.
            switch (impModelo) {
                case "impressora_sunmi":
                    DE.impressora_sunmi = true;
                    break;
                case "impressora_iPosPrinter":
                    DE.impressora_iPosPrinter = true;
                    break;
                case "impressora_L3V1":
                    DE.impressora_L3V1 = true;
                    break;
                case "impressora_Pax":
                    DE.impressora_Pax = true;
                    break;
                case "impressora_Zio":
                    DE.impressora_Zio = true;
                    break;
            }

        // Left-pads with zeros to four characters, e.g. "7" becomes "0007" and "42" becomes
        // "0042"; values of four or more characters are kept as they are.
        if (num_ponto.length() < 4) {
            while (num_ponto.length() < 4) {
                num_ponto = "0" + num_ponto;
            }
        }

        DE.nome_ponto = nome_ponto;
        DE.num_ponto = num_ponto;
        DE.dias_reclamacao = dias_reclamacao;
        DE.linhas_resultado = linhas_resultado;
        DE.bichos = bichos;
        DE.limiteReimpressao = limiteReimpressao;
        DE.usar_impressora = usar_impressora;
        DE.semFormatacoes = semFormatacoes;
        DE.compartilhar = compartilhar;
        DE.optar = optar;
        DE.linha24caracteres = linha_24_caracteres;
        DE.reimpressao = reimpressao;

        // extender_sessao chooses which of the two DE logoff limits applies to the session.
        DE.limite_minutos_logoff = extender_sessao ? DE.logoff_longo : DE.logoff_curto;
        DE.tipo_compartilhamento = tipo_compartilhamento;

        // Both the first address and the current one start from the stored ip_inicial, which
        // conferirIpInicial has already made non-empty.
        DE.ip_1 = ip_inicial;
        DE.ip_atual = ip_inicial;
        DE.porta = porta;

        // Both values are read straight from preferences; Verifica_Impressora returns early when
        // NOVO_MODULO_IMPRESSAO is true, and BuscarExtracoesNomenclaturas sorts by OrdemExt.
        DE.NOVO_MODULO_IMPRESSAO = myPref.getBoolean("novo_modulo_impressao", false);
        DE.OrdemExt = myPref.getString("ordem_extracoes", "Agrupada");
    }

    /**
     * Collects the identifiers sent at login and shows the app version. The telephony calls can
     * throw where access is restricted; the catch then sets card_id to twenty zeros and tries
     * ANDROID_ID for serial_pos. It also wires the ANDROID_ID switch.
     */
    private void carregarDadosAparelho() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            serial_pos = telephonyManager.getDeviceId();
            card_id = telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            card_id = "00000000000000000000";
            try {
                serial_pos = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ex) {
            }
        }

        // A null SIM serial becomes twenty spaces, the same width as the zero fallback, so
        // DE.sim_id and card_id always hold a 20-character value.
        if (card_id == null)
            card_id = "                    ";
        DE.sim_id = card_id;

        // The switch, or the "L3" model, forces ANDROID_ID even when the telephony id was read.
        if (usar_android_id || Build.MODEL.equals("L3"))
            serial_pos = null;

        // Also covers a getDeviceId call that returned null without throwing.
        if (serial_pos == null) {
            try {
                serial_pos = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ex) {
            }
        }

        /// Versão
        try {
            // Prefixing "" turns a null versionName into text rather than throwing; every "@" in
            // the name is then replaced with "." before it is shown and stored.
            String versao_app = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versao_app = versao_app.replace("@", ".");
            txtVersao.setText(versao_app);
            DE.versao_app = versao_app;
            // VERSAO_APP is the value passed to the login procedure, derived by DE.versaoAppBase
            // after versao_app is set.
            DE.VERSAO_APP = DE.versaoAppBase();
        } catch (PackageManager.NameNotFoundException e) {
        }
        /// Ip local
        ip_local = Utils.getIPAddress(true);
        DE.modelo = Build.MODEL;
        dados_carregados = serial_pos != null;

        // The saved state is applied before the listener is attached, so restoring the switch does
        // not save the value again or recreate the activity.
        swUsarAndroidId.setChecked(usar_android_id);
        swUsarAndroidId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences myPref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = myPref.edit();
                editor.putBoolean("usar_android_id", isChecked);
                editor.apply();

                try {
                    // recreate reruns onCreate, so serial_pos is read again with the new
                    // preference before the next login.
                    recreate();
                } catch (Exception ex) {
                    Log.d("TAG_REC", ex.getMessage());
                }
            }
        });
    }

    /**
     * Returns true only when every permission needed for this API level is already granted;
     * otherwise it asks for them and returns false, and onCreate skips data loading until
     * onRequestPermissionsResult recreates the activity. API 33 and above needs phone state, media
     * images and Bluetooth connect; API 31–32 needs phone state, both storage permissions and
     * Bluetooth connect; API 23–30 needs phone state and storage; below 23 it always returns true.
     */
    public boolean solicitarPermissoes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // A value of -1 is PackageManager.PERMISSION_DENIED, so this checks the same thing as
            // the != GRANTED tests beside it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    || (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == -1)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == -1)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                return false;
            }
        }
        return true;
    }

    /**
     * Must run before any listener is set or data is loaded, because every later step uses these
     * fields.
     */
    private void carregarViews() {
        txtTerminal = findViewById(R.id.txtTerminal);
        txtImprimirSerial = findViewById(R.id.txtImprimirSerial);
        txtVersao = findViewById(R.id.txtVersao);
        txtFonte = findViewById(R.id.txtFonte);
        txtDataVersao = findViewById(R.id.txtDataVersao);
        txtAndroidBuild = findViewById(R.id.txtAndBuild);
        txtCotadas = findViewById(R.id.txtCotadas);
        imgLogo = findViewById(R.id.imgLogo);
        imgQRCode = findViewById(R.id.imgQRCode);
        imgCopiarSerial = findViewById(R.id.imgCopiarSerial);
        btEntrar = findViewById(R.id.btEntrar);
        txtSerialTexto = findViewById(R.id.txtSerialTexto);
        edtCodigo = findViewById(R.id.edtCodigo);
        edtSenha = findViewById(R.id.edtSenhaFec);
        clLogin = findViewById(R.id.clLogin);
        clLiberacao = findViewById(R.id.clLiberacao);
        btUrlVoltar = findViewById(R.id.btUrlVoltar);
        btnUrl = findViewById(R.id.btnUrl);
        btRedefinir = findViewById(R.id.btRedefinir);
        btSalvar = findViewById(R.id.btSalvar);
        edtProvedor = findViewById(R.id.edtProvedor);
        swUsarAndroidId = findViewById(R.id.swUsarAndroidId);
    }

    /**
     * Checks the fields before connecting. The code is required only while its field is visible,
     * and the password is always required.
     */
    private void btnConectar() {
        if (edtCodigo.getText().toString().length() == 0 && edtCodigo.getVisibility() == View.VISIBLE) {
            Toast.makeText(getApplicationContext(), "Informe o código", Toast.LENGTH_SHORT).show();
        } else if (edtSenha.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), "Informe a senha", Toast.LENGTH_SHORT).show();
        } else
            conectar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // primeiraExecucaoDoAppModoCalc is evaluated first on every launch and clears its flag as
        // a side effect. The first launch after install therefore always reaches the login screen,
        // and later launches in calc mode go to Calc until DE.calc_pass_ok is true.
        if (!primeiraExecucaoDoAppModoCalc() && DE.modo_calc && !DE.calc_pass_ok) {  /// Em modo Calc sem senha validada, abre a calculadora
            Intent intent = new Intent(getApplicationContext(), Calc.class);
            startActivity(intent);
            // finish and return come before setContentView, so no view of this screen is bound or
            // touched on that path.
            this.finish();
            return;
        }

        setContentView(R.layout.activity_login);
        carregarViews();
        // Runs before carregarDadosMemoria so that "ip_inicial" already holds a non-empty value
        // when it is read.
        conferirIpInicial();
        btEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnConectar();
            }
        });
        // The long press points only this session at DE.ip_padrao on port 3001, without saving it,
        // vibrates, then logs in. Returning true consumes the event so the normal click does not
        // also fire.
        btEntrar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DE.ip_atual = DE.ip_padrao;
                DE.porta = 3001;
                vibrar();
                btnConectar();
                return true;
            }
        });
        imgCopiarSerial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copiarSerial();
            }
        });
        txtSerialTexto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copiarSerial();
            }
        });
        imgQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copiarSerial();
            }
        });
        // Shows the device identifier as text and as a QR code, and reveals the copy icon and the
        // ANDROID_ID switch. SolicitaDados calls this with performClick when the terminal is not
        // registered.
        txtImprimirSerial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSerialTexto.setText("" + serial_pos);
                imgCopiarSerial.setVisibility(View.VISIBLE);
                swUsarAndroidId.setVisibility(View.VISIBLE);

                QRCodeWriter qrCodeWriter = new QRCodeWriter();
                try {
                    // ZXing produces a 300×300 matrix; each true module is drawn as opaque black
                    // and each false one as opaque white into an RGB_565 bitmap of the same size.
                    BitMatrix bitMatrix = qrCodeWriter.encode(serial_pos, BarcodeFormat.QR_CODE, 300, 300);

                    Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.RGB_565);
                    for (int x = 0; x < 300; x++) {
                        for (int y = 0; y < 300; y++) {
                            bitmap.setPixel(x, y, bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                        }
                    }

                    imgQRCode.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        edtSenha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submits automatically when the password reaches exactly six characters; a
                // programmatic setText of six characters, as done in SolicitaDados, triggers the
                // same submit.
                if (edtSenha.getText().toString().length() == 6) {
                    btnConectar();
                }
            }
        });

        // Stays "?" when the installer check throws, and becomes "s" or "n" otherwise; only "s"
        // counts as a store install below.
        String instaladoViaStore = "?";

        try {
            if (DE.verifyInstallerId(getApplicationContext())) instaladoViaStore = "s";
            else instaladoViaStore = "n";
        } catch (Exception ex) {
        }
        txtFonte.setText(instaladoViaStore);
        txtDataVersao.setText(DE.data_versao);
        txtAndroidBuild.setText("a" + Build.VERSION.SDK_INT);
        DE.instaladoViaStore = instaladoViaStore.equals("s");

        imgLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The APK download is offered only when the app was not installed through the
                // store. Returning false leaves the long press unconsumed.
                if (!DE.instaladoViaStore) {
                    DownloadFile task = new DownloadFile();
                    task.execute("");
                }
                return false;
            }
        });

        // Swaps the login panel for the release-code panel; btSalvar, btRedefinir and btUrlVoltar
        // all swap back.
        btnUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clLogin.setVisibility(View.GONE);
                clLiberacao.setVisibility(View.VISIBLE);
                edtProvedor.requestFocus();
            }
        });

        btSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upper-casing lets lowercase letters in the release code match the table below.
                String pwd = edtProvedor.getText().toString().toUpperCase();

                // The code must have exactly 12 characters before it is decoded.
                if (pwd.length() != 12) {
                    Toast.makeText(Login.this, "Liberação incorreta. Verifique e corrija.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Each letter stands for the digit at the same index, so G is 0, T is 1, and so on
                // up to C as 9.
                String[] letras = {"G", "T", "B", "H", "W", "F", "Z", "J", "M", "C"};
                String[] numeros = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

                char[] palavra = pwd.toCharArray();
                String ordenado = "";

                // Characters not in the table add no digit, so a 12-character code containing any
                // other character decodes to fewer than 12 digits and fails the next check. For
                // example "TWF" decodes to "145".
                for (char letra : palavra) {
                    for (int i = 0; i < 10; i++) {
                        if (String.valueOf(letra).equals(letras[i]))
                            ordenado += numeros[i];
                    }
                }

                if (ordenado.length() != 12) {
                    Toast.makeText(Login.this, "Liberação incorreta. Verifique e corrija.", Toast.LENGTH_LONG).show();
                    return;
                }

                // The twelve digits become four three-digit groups joined by dots, keeping leading
                // zeros; for example "GGT" yields the group "001".
                String novo_ip = ordenado.substring(0, 3) + "." + ordenado.substring(3, 6) + "." + ordenado.substring(6, 9) + "." + ordenado.substring(9, 12);

                // The new address applies at once to this session and is also saved as
                // "ip_inicial" for later launches.
                DE.ip_atual = novo_ip;
                DE.ip_1 = novo_ip;

                SharedPreferences myPref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = myPref.edit();
                editor.putString("ip_inicial", novo_ip);
                editor.apply();

                clLiberacao.setVisibility(View.GONE);
                clLogin.setVisibility(View.VISIBLE);
            }
        });

        // Returns to the login panel and resets both the session address and the saved
        // "ip_inicial" to DE.ip_padrao.
        btRedefinir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clLiberacao.setVisibility(View.GONE);
                clLogin.setVisibility(View.VISIBLE);

                DE.ip_atual = DE.ip_padrao;
                DE.ip_1 = DE.ip_padrao;

                SharedPreferences myPref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = myPref.edit();
                editor.putString("ip_inicial", DE.ip_padrao);
                editor.apply();
            }
        });

        btUrlVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clLiberacao.setVisibility(View.GONE);
                clLogin.setVisibility(View.VISIBLE);
            }
        });

        // Settings, identifiers and the printer are loaded only once permissions are granted;
        // otherwise the permission result recreates the activity and this runs again.
        if (solicitarPermissoes()) {
            carregarDadosMemoria();
            carregarDadosAparelho();
            Verifica_Impressora();
        }
    }

    /**
     * Only the first entry of grantResults is checked. On grant, recreate reruns onCreate, where
     * solicitarPermissoes asks again for anything still missing. On denial a toast is shown and
     * the screen stays without loaded data.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                recreate();
            } else {
                Toast.makeText(getApplicationContext(), "O app não pode funcionar enquanto você não ceder as permissões necessárias.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies the identifier as plain text; the "" prefix turns a null serial_pos into the text
     * "null" instead of throwing.
     */
    private void copiarSerial() {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Serial do dispositivo", "" + serial_pos);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(), "Serial copiado", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
        }
    }

    /**
     * Starts the login task only when an active network reports itself connected; otherwise it
     * shows a toast and nothing runs.
     */
    public void conectar() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            SolicitaDados task = new SolicitaDados();
            task.execute("");
        } else {
            Toast.makeText(getApplicationContext(), "Não há conexão com a internet.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the background thread of BuscarDadosCambistaEApostas. It reads up to two cadastros
     * rows for DE.num_pos ordered by codigo: the first row sets the primary code, unit and the
     * pules_pendentes link, and the second sets the secondary code and unit. It then starts the
     * four loads that depend on DE.unidade_id.
     */
    private void BuscarCodigoCambistaEApostasDaUnidade() {
        String sql = "SELECT TOP 2 codigo, cidade, (SELECT string_pule FROM pules_pendentes WHERE indice = 1) as link FROM cadastros WHERE npos = " + DE.num_pos + " ORDER BY codigo;";
        Log.d("tag_deb", "SELECT TOP 2 codigo, cidade ");
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection conn = SQLConnection.connect();
            // Without a connection the method returns here, and none of the four follow-up loads
            // is started.
            if (conn == null) return;
            Statement stmt = conn.createStatement();
            ResultSet rs;
            int index = 0;
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                index++;
                if (index == 1) {
                    DE.cod_camb = rs.getInt("codigo");
                    DE.unidade_id = rs.getInt("cidade");
                    DE.link_pule_pix = rs.getString("link");
                }
                if (index == 2) {
                    DE.cod_camb_secund = rs.getInt("codigo");
                    DE.unidade_id_secund = rs.getInt("cidade");
                }
            }

            // When the terminal has a first unit configured (pos_und_1_cod other than "000") that
            // differs from the first row's unit, the primary and secondary values are swapped. For
            // example, rows (10, unit 5) and (11, unit 7) with pos_und_1_cod "007" give 7 ≠ 5, so
            // cod_camb becomes 11 and unidade_id becomes 7.
            if (!DE.pos_und_1_cod.equals("000") && Integer.parseInt(DE.pos_und_1_cod) != DE.unidade_id) {  /// Corrigir primeira unidade
                int temp;
                temp = DE.cod_camb; DE.cod_camb = DE.cod_camb_secund; DE.cod_camb_secund = temp;
                temp = DE.unidade_id; DE.unidade_id = DE.unidade_id_secund; DE.unidade_id_secund = temp;
            }
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // All four loads read DE.unidade_id, so they start only after the swap above. After an SQL
        // error they still start, using whatever DE.unidade_id already holds.
        new BuscarTabJogos().execute("");
        new BuscarExtracoesNomenclaturas().execute("");
        new BuscarCotadas().execute("");
        new BuscarConfCotadaInv().execute("");
    }

    /**
     * Picks the printer from the device model and the paired Bluetooth devices. Each call to
     * primeiraExecucaoDoApp clears the first-run flag, so only the first such call after install
     * returns true and sets a model flag. Later launches rely on the saved "impModelo" read in
     * carregarDadosMemoria.
     */
    private void Verifica_Impressora() {
        // The && short-circuits, so on models other than "L3" the first-run flag is not consumed
        // here.
        if (Build.MODEL.equals("L3") && primeiraExecucaoDoApp()) {
            DE.impressora_L3V1 = true;
            return;
        } else if (DE.NOVO_MODULO_IMPRESSAO)
            return;

        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // The enable request is not awaited, and the code reads bonded devices right away;
            // with Bluetooth off that set is empty. A device without Bluetooth gives a null
            // adapter, and the resulting exception lands in the catch.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // The model check does not depend on the paired device, so on these models the
                    // first device in the set triggers impressaoZio and ends the loop.
                    if (Build.MODEL.equals("POS-OS01") || Build.MODEL.equals("POSH5-OS01")) {
                        impressaoZio();
                        if (primeiraExecucaoDoApp())
                            DE.impressora_Zio = true;
                        break;
                    } else if (device.getName().equals("InnerPrinter")) {
                        mmDevice = device;
                        if (primeiraExecucaoDoApp())
                            DE.impressora_sunmi = true;
                        break;
                    } else if (device.getName().equals("IposPrinter")) {
                        mmDevice = device;
                        if (primeiraExecucaoDoApp())
                            DE.impressora_iPosPrinter = true;
                        break;
                    } else if ((Build.MODEL.equals("A910") || Build.MODEL.equals("A920") || Build.MODEL.equals("A930")) && primeiraExecucaoDoApp())
                        DE.impressora_Pax = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only on the first call after install, or after the preferences are cleared. On
     * that call it also saves the fixed default address as "ip_inicial". Since this runs after
     * carregarDadosMemoria, the current session keeps the address loaded earlier, and the new
     * value applies from the next launch.
     */
    private Boolean primeiraExecucaoDoApp() {
        SharedPreferences myPref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        boolean firstTime = myPref.getBoolean("primeira_execucao", true);
        if (firstTime) {
            SharedPreferences.Editor editor = myPref.edit();
            editor.putBoolean("primeira_execucao", false);
            editor.putString("ip_inicial", "203.0.113.10");
            editor.apply();
        }
        return firstTime;
    }

    /**
     * Saves the same fixed default address when "ip_inicial" is missing or empty, and leaves any
     * existing value untouched.
     */
    private void conferirIpInicial() {
        SharedPreferences myPref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        String ip_inicial = myPref.getString("ip_inicial", "");
        if (ip_inicial.equals("")) {
            SharedPreferences.Editor editor = myPref.edit();
            editor.putString("ip_inicial", "203.0.113.10");
            editor.apply();
        }
    }

    /**
     * Uses its own flag, separate from primeiraExecucaoDoApp, so consuming one does not affect the
     * other.
     */
    private Boolean primeiraExecucaoDoAppModoCalc() {
        SharedPreferences myPref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        boolean firstTime = myPref.getBoolean("primeira_execucao_calc", true);
        if (firstTime) {
            SharedPreferences.Editor editor = myPref.edit();
            editor.putBoolean("primeira_execucao_calc", false);
            editor.apply();
        }
        return firstTime;
    }

    private boolean verificaDataHora() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.HOUR, +3);
        Date dataAgoraMais3H = calendar.getTime();
        calendar.add(Calendar.HOUR, -6);
        Date dataAgoraMenos3H = calendar.getTime();

        String data_atual = DE.data_hora_server;
        String data_atual_barras = DE.data_hora_server;

        String sqlDate = "20" + data_atual.substring(10, 12) + "-" + data_atual.substring(8, 10) + "-" + data_atual.substring(6, 8) + " "
                + data_atual.substring(0, 2) + ":" + data_atual.substring(2, 4) + ":" + data_atual.substring(4, 6);
        String br_Date = data_atual_barras.substring(6, 8) + "/" + data_atual_barras.substring(8, 10) + "/20" + data_atual_barras.substring(10, 12) + " "
                + data_atual_barras.substring(0, 2) + ":" + data_atual_barras.substring(2, 4) + ":" + data_atual_barras.substring(4, 6);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date date = null;
        try {
            date = df.parse(sqlDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //////////////// Verificar AM/PM ///////////////////////
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        String hora = "" + calendar.get(Calendar.HOUR_OF_DAY);
        if (hora.equals("0") && br_Date.substring(11, 13).equals("12")) {
            calendar.add(Calendar.HOUR_OF_DAY, +12);
            date = calendar.getTime();
        }
        if (hora.equals("0") && br_Date.substring(11, 13).equals("00")) {
            date = calendar.getTime();
        }
        ///////////////// Fim Verificar AM/PM /////////////////////////////////////

        if (date.after(dataAgoraMais3H) || date.before(dataAgoraMenos3H)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Erro: Corrija a data/hora do aparelho.")
                    .setCancelable(false)
                    .setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                            finish();
                        }
                    });

            final AlertDialog alert = builder.create();
            alert.setTitle("");
            alert.show();
            return false;
        }
        return true;
    }

    private String Ip_Corrigido(String ip) {
        ip = ip.replace(".", "#");
        String[] ip_dividido = ip.split("#");
        String ip_final = "";
        for (String i : ip_dividido) {
            while (i.length() < 3)
                i = "0" + i;
            ip_final += i + ".";
        }
        try {
            ip_final = ip_final.substring(0, ip_final.length() - 1);
        } catch (Exception ex) {
        }
        DE.ip_local = ip_final;
        return ip_final;
    }

    /**
     * Right-pads with "0" to 24 characters and records the result in DE.imei; for example, a
     * 16-character ANDROID_ID gets eight zeros. Values of 24 characters or more are kept as they
     * are. With a null input the loop throws, the exception is swallowed, and null is stored and
     * returned.
     */
    private String Imei_Corrigido(String imei) {
        try {
            while (imei.length() < 24) imei = imei + "0";
        } catch (Exception ex) {
        }
        DE.imei = imei;
        return imei;
    }

    /**
     * Shows a dialog that can only be closed with its button, and the button does nothing beyond
     * closing it; the caller continues at once without waiting.
     */
    private void alertAlert(String msg, String titulo) {
        new AlertDialog.Builder(this)
                .setTitle(titulo)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    /**
     * Compares the signing certificates of the APK at the given path with those of the installed
     * app as sets, so their order does not matter. It returns false when either side has no
     * signatures, when the file cannot be parsed as a package, or on any exception.
     */
    private boolean assinaturaConfere(String caminho) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo baixado = pm.getPackageArchiveInfo(caminho, PackageManager.GET_SIGNATURES);
            PackageInfo instalado = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (baixado == null || baixado.signatures == null || baixado.signatures.length == 0
                    || instalado.signatures == null || instalado.signatures.length == 0)
                return false;
            return new HashSet<Signature>(Arrays.asList(baixado.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(instalado.signatures)));
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Installs the file named by folder and fileName, which DownloadFile sets. If the download
     * failed before they were set, the path becomes "nullnull", the signature check fails, and
     * only the toast appears.
     */
    private void instalarApk() {
        if (!assinaturaConfere(folder + fileName)) {
            Toast.makeText(getApplicationContext(), "Não foi possível validar o app baixado.", Toast.LENGTH_LONG).show();
            return;
        }
        Uri uriAux;
        if (Build.VERSION.SDK_INT >= 24) {
            File arquivo = new File(folder + fileName);
            uriAux = FileProvider.getUriForFile(getApplicationContext(), "com.app.cbandroid.cbandroid.fileprovider", arquivo);
        } else
            uriAux = Uri.fromFile(new File(folder + fileName));

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uriAux, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI; NEW_TASK is needed because
            // the activity is started from the application context.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
            finish();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Written by DownloadFile on its background thread and read by instalarApk after onPostExecute
     * runs.
     */
    private String fileName;
    private String folder;

    /**
     * Refreshes only the cotadas list, through SolicitaCotadas, when a network is connected. It is
     * separate from the BuscarCotadas task class of the same name.
     */
    public void BuscarCotadas() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            new SolicitaCotadas().execute("");
        } else {
            Toast.makeText(getApplicationContext(), "Não há conexão com a internet.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static so the static SolicitaCotadas can call it. It joins the cotadas column of every row
     * for the current unit into one string, returns "" without a connection, and after an SQL
     * error returns whatever was appended so far.
     */
    private static String BuscarCotadasSQL() {
        String sql = "SELECT cotadas FROM cotadas WHERE unidade = " + DE.unidade_id + ";";
        Log.d("tag_deb", "SELECT cotadas ");
        StringBuilder cotadas = new StringBuilder();
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection conn = SQLConnection.connect();
            if (conn == null) return "";
            Statement stmt = conn.createStatement();
            ResultSet rs;
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                cotadas.append(rs.getString("cotadas"));
            }
            stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return cotadas.toString();
    }

    /**
     * Performs the login round trip and routes on the reply: it retries, flips the ANDROID_ID
     * switch, shows errors, or passes the reply on and continues to BuscarDadosCambistaEApostas.
     */
    private class SolicitaDados extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // The dialog is kept in the shared pd field, which the follow-up load tasks also
            // dismiss.
            pd = ProgressDialog.show(Login.this, "", "Conectando...");
            pd.setCancelable(true);
        }

        @Override
        protected String doInBackground(String... params) {
            // Any exception leads to "", which onPostExecute reports as an unstable connection.
            try {
                return NovoLoginSQL();
            } catch (Exception ex) {
            }
            return "";
        }

        private String NovoLoginSQL() {
            String cambista, senha, retorno = "";
            // The saved code takes priority over the code field, which is hidden in that case
            // anyway.
            if (cod_cambista.equals(""))
                cambista = edtCodigo.getText().toString();
            else cambista = cod_cambista;
            senha = edtSenha.getText().toString();

            // Aspas simples dos valores digitados são duplicadas para não quebrar o comando SQL
            String sql = "DECLARE @retorno as nvarchar(MAX); " +
                    "EXECUTE configuracao_generica '" + cambista.replace("'", "''") + "','" + senha.replace("'", "''") + "','" + Imei_Corrigido(serial_pos) + "','" + DE.VERSAO_APP + "','" + card_id + "', @retorno OUTPUT; " +
                    "SELECT @retorno as ret;";
            Log.d("tag_deb", "DECLARE @retorno ");
            // The batch declares an output variable, executes configuracao_generica with code,
            // password, padded identifier, app version and SIM serial, and selects the variable as
            // "ret", so the output value comes back as an ordinary one-column result set.
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                Connection conn = SQLConnection.connect();
                if (conn == null) return "";

                Statement stmt = conn.createStatement();
                ResultSet rs;
                rs = stmt.executeQuery(sql);
                // If several rows come back, the last row's value is kept.
                while (rs.next()) {
                    try {
                        retorno = rs.getString("ret");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String retorno) {
            pd.dismiss();

            // An empty or null reply means no usable answer arrived. The numeric codes 590, 550
            // and 580 clear the password so it can be typed again.
            if (retorno == null || retorno.equals("")) {
                Toast.makeText(getApplicationContext(), "Erro: Não há uma conexão estável. Tente outra rede Wi-Fi ou Dados Móveis.", Toast.LENGTH_LONG).show();
            } else if (retorno.equals("590")) {/// Pos não encontrado
                Toast.makeText(getApplicationContext(), "Pos não encontrado", Toast.LENGTH_SHORT).show();
                edtSenha.setText("");
            } else if (retorno.equals("550")) {/// Senha incorreta
                Toast.makeText(getApplicationContext(), "Senha incorreta", Toast.LENGTH_SHORT).show();
                edtSenha.setText("");
            } else if (retorno.equals("580")) {/// Unidade não encontrada
                Toast.makeText(getApplicationContext(), "Unidade não encontrada", Toast.LENGTH_SHORT).show();
                edtSenha.setText("");
            } else {
                // The server replies with these progress texts while a retry is due; each one
                // starts a fresh SolicitaDados with its own dialog, so the server's replies decide
                // how many retries happen.
                if (retorno.equals("Conexão 2/3") ||
                        retorno.equals("Conexão 3/3")) {
                    Toast.makeText(getApplicationContext(), retorno, Toast.LENGTH_SHORT).show();
                    final SolicitaDados novoLogin = new SolicitaDados();
                    novoLogin.execute("");
                    return;
                } else if (retorno.equals("erro_server_3_off")) {
                    Toast.makeText(getApplicationContext(), "Não é possível conectar neste momento.", Toast.LENGTH_LONG).show();
                    return;
                } else if (retorno.equals("Erro_Term_Nao_Reg") ||
                        retorno.equals("Erro: terminal não encontrado em 'cidades'.")) {
                    // On the first "not registered" reply the switch is turned on; its listener
                    // saves the choice and recreates the activity, so the next attempt uses
                    // ANDROID_ID. If the switch is already on, the identifier and QR code are
                    // shown so the terminal can be registered.
                    if (!swUsarAndroidId.isChecked()) {
                        swUsarAndroidId.setChecked(true);
                        return;
                    } else {
                        Toast.makeText(getApplicationContext(), "Terminal sem registro. Cadastre o serial no site.", Toast.LENGTH_LONG).show();
                        txtTerminal.setText("Terminal sem registro");
                        txtImprimirSerial.performClick();
                    }

                } else if (retorno.equals("Erro_extracoes")) {
                    // This reply only shows a message and then continues to the processing below
                    // like any other reply.
                    Toast.makeText(getApplicationContext(), "Erro nas extrações. Contate o Suporte.", Toast.LENGTH_LONG).show();
                    txtTerminal.setText("Terminal sem registro");
                }

                // The version alert does not stop the flow; the reply is still processed after it.
                if (retorno.equals("Erro: versão defasada.")) {
                    alertAlert("A versão atual instalada não é mais suportada. Atualize o CB na Play Store, ou instalando um APK mais recente.", "Atualização necessária");
                }

                // The checks below read DE.num_pos, DE.pos_bloqueio_geral, DE.data_hora_server and
                // DE.pos_senha after this call has handled the reply.
                ConexaoBase.Recebimento_Info_Inicial_Novo(retorno, getApplicationContext());

                // These two terminal numbers skip the password prefills below.
                if (!DE.num_pos.equals("9563") && !DE.num_pos.equals("99563")) {
                    // Puts "00" plus the terminal number in the password field; for terminal
                    // "1234" that gives "001234", six characters, which fires the text watcher and
                    // submits again.
                    if (DE.MODO_DEV_DEBUG) {
                        SharedPreferences myPref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                        String senha = myPref.getString("pos_senha", "");
                        String dev_pass = "00" + DE.num_pos;
                        edtSenha.setText(dev_pass);
                    }
                    // In calc mode with a validated password, the saved "pos_senha" is put in the
                    // field; a six-character value submits again through the watcher.
                    if (DE.modo_calc && DE.calc_pass_ok) {
                        SharedPreferences myPref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                        String pass = myPref.getString("pos_senha", "");
                        edtSenha.setText(pass);
                    }
                }
                // The next step runs only when the reply has no block flag "S", the server time
                // and password are non-empty, and the terminal is not "9563"; any other case
                // closes the screen.
                if (DE.pos_bloqueio_geral.equals("S")) {
                    Toast.makeText(getApplicationContext(), "Não é possível fazer login agora. YSNP.", Toast.LENGTH_LONG).show();
                    finish();
                } else if (!DE.data_hora_server.equals("") && !DE.num_pos.equals("9563") && !DE.pos_senha.equals("")) {
                    BuscarDadosCambistaEApostas tasknovologin = new BuscarDadosCambistaEApostas();
                    tasknovologin.execute("");
                } else {
                    Toast.makeText(getApplicationContext(), "Não é possível fazer login agora. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    /**
     * Downloads a fixed APK to external storage while a horizontal progress dialog shows the
     * percentage, then always calls instalarApk.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private boolean isDownloaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Login.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Baixando app");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // The argument passed to execute is ignored and replaced by one of two fixed
                // addresses, chosen by DE.modo_calc.
                if (DE.modo_calc)
                    f_url[0] = "http://updates.example/files/calc.apk";
                else
                    f_url[0] = "http://updates.example/files/CB.apk";

                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lenghtOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                //Extract file name from URL
                fileName = f_url[0].substring(f_url[0].lastIndexOf('/') + 1, f_url[0].length());

                //External directory path to save file
                folder = Environment.getExternalStorageDirectory() + File.separator + "CB/";

                //Create folder if it does not exist
                File directory = new File(folder);

                // mkdirs also creates any missing parent folders.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                // Output stream to write file
                OutputStream output = new FileOutputStream(folder + fileName);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // Progress uses long arithmetic, total*100/length: for a 2,000,000-byte file,
                    // after 500 reads of 1024 bytes the total is 512,000 and the dialog shows 25.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    Log.d("TAG", "Progress: " + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                // Returns the saved path on success; any failure returns the fixed message
                // instead, and onPostExecute treats both the same way.
                return folder + fileName;

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            return "Something went wrong";
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Set progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String message) {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Download concluído", Toast.LENGTH_SHORT).show();
            // Installation is attempted whatever the download result; assinaturaConfere rejects a
            // missing or unreadable file.
            instalarApk();
        }
    }

    /**
     * Each flag is set to true by the onPostExecute of one of the four load tasks and is never set
     * back to false in this class, so after the first login in a process all four stay true.
     */
    private static boolean carregou_conf_cotada = false;
    private static boolean carregou_cotadas = false;
    private static boolean carregou_ext_nomenclatura = false;
    private static boolean carregou_tabjogos = false;

    private static void VerificarConclusaoBuscas() {
        if (carregou_conf_cotada && carregou_cotadas && carregou_ext_nomenclatura && carregou_tabjogos) {
            Log.d("tag_deb", "FIMMMMM ");
        }
    }

    /**
     * Reads one unit setting into DE.confere_cotada_invertida, where 1 means true. A missing
     * connection or a driver error sets it to true, and an empty result leaves the earlier value
     * unchanged.
     */
    private class BuscarConfCotadaInv extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String sql = "SELECT TOP 1 confere_cotada_invertida FROM cidades WHERE codigo = " + DE.unidade_id + " AND loja = 0 AND senha = '000'";
            Log.d("tag_deb", "INICIO - SELECT TOP 1 confere_cotada_invertida ");
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                Connection conn = SQLConnection.connect();
                // Throwing here sends a missing connection into the same catch as a query error,
                // so it also gets the true default.
                if (conn == null) throw new SQLException("Sem conexão");
                Statement stmt = conn.createStatement();
                ResultSet rs;
                rs = stmt.executeQuery(sql);
                while (rs.next()) {
                    DE.confere_cotada_invertida = rs.getInt("confere_cotada_invertida") == 1;
                }
                stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
                DE.confere_cotada_invertida = true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                DE.confere_cotada_invertida = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String retorno) {
            super.onPostExecute(retorno);
            // Three of the load tasks dismiss the shared dialog, so whichever finishes first
            // closes it.
            if (pd != null) {
                pd.dismiss();
            }
            Log.d("tag_deb", "FIM - SELECT TOP 1 confere_cotada_invertida ");
            carregou_conf_cotada = true;
            VerificarConclusaoBuscas();
        }
    }

    /**
     * Loads the unit's cotadas string, then cuts it into four-character entries for DE.cotadas.
     */
    private class BuscarCotadas extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String sql = "SELECT cotadas FROM cotadas WHERE unidade = " + DE.unidade_id + ";";
            Log.d("tag_deb", "INICIO - SELECT cotadas ");
            StringBuilder cotadas = new StringBuilder();
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                Connection conn = SQLConnection.connect();
                if (conn == null) return "";
                Statement stmt = conn.createStatement();
                ResultSet rs;
                rs = stmt.executeQuery(sql);
                while (rs.next()) {
                    cotadas.append(rs.getString("cotadas"));
                }
                stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return cotadas.toString();
        }

        @Override
        protected void onPostExecute(String cotadas) {
            super.onPostExecute(cotadas);
            if (pd != null) {
                pd.dismiss();
            }
            Log.d("tag_deb", "FIM - SELECT cotadas ");
            String agrupadas = "";
            try {
                if (cotadas.length() > 0) {
                    // Separa a sequência em grupos de 4 caracteres
                    for (int i = 0; i < cotadas.length(); i += 4) {
                        agrupadas += "#" + cotadas.substring(i, i + 4);
                    }
                    agrupadas = agrupadas.substring(1);
                    agrupadas = agrupadas + "#";
                    cotadas = agrupadas;

                    cotadas = cotadas.substring(0, cotadas.length() - 1);
                    DE.cotadas = cotadas.split("#");

                } else {
                    // An empty result becomes a single four-space entry, and txtCotadas shows "x"
                    // as a marker.
                    DE.cotadas = new String[1];
                    DE.cotadas[0] = "    ";
                    txtCotadas.setText("x");
                }
            } catch (Exception ex) {
                DE.cotadas = new String[1];
                DE.cotadas[0] = "    ";
                txtCotadas.setText("x");
            }
            carregou_cotadas = true;
            VerificarConclusaoBuscas();
        }
    }

    /**
     * Static, so it cannot reach instance members; that is why BuscarCotadasSQL and txtCotadas are
     * static. It parses the result exactly as BuscarCotadas does, but does not touch pd or the
     * load flags.
     */
    private static class SolicitaCotadas extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String cotadas = "";
            try {
                cotadas = BuscarCotadasSQL();
            } catch (Exception ex) {
            }
            return cotadas;
        }

        @Override
        protected void onPostExecute(String cotadas) {
            String agrupadas = "";
            try {
                if (cotadas.length() > 0) {
                    // Separa a sequência em grupos de 4 caracteres
                    for (int i = 0; i < cotadas.length(); i += 4) {
                        agrupadas += "#" + cotadas.substring(i, i + 4);
                    }
                    agrupadas = agrupadas.substring(1);
                    agrupadas = agrupadas + "#";
                    cotadas = agrupadas;

                    cotadas = cotadas.substring(0, cotadas.length() - 1);
                    DE.cotadas = cotadas.split("#");
                } else {
                    DE.cotadas = new String[1];
                    DE.cotadas[0] = "    ";
                    txtCotadas.setText("x");
                }
            } catch (Exception ex) {
                DE.cotadas = new String[1];
                DE.cotadas[0] = "    ";
                txtCotadas.setText("x");
            }
        }
    }

    /**
     * Vibrates for 100 ms, using VibrationEffect from API 26 and the older overload below that.
     */
    private void vibrar() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 100 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            v.vibrate(100);
    }

    /**
     * Connects to the Bluetooth printer through the inherited findBT and openBT and sends the byte
     * arrays DE.bArrMsg builds from the given markup. The toast depends only on the inherited
     * aberturaBlueTooth flag, so write errors caught here do not trigger it.
     */
    private void impressaoZio() {
        findBT();
        try {
            openBT();
            try {
                for (byte[] bytes : DE.bArrMsg("<e><4><2>\n")) {
                    mmOutputStream.write(bytes, 0, bytes.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!aberturaBlueTooth) {
            Toast.makeText(getApplicationContext(), "Não há conexão com a impressora BlueTooth.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces DE.apostas_da_unidade with the available game codes for the unit.
     * DE.carregou_apostas_sql is true only after at least one row was read, and it is false after
     * an error. DE.criarApostas runs only after a successful query. DE.carregou_dados_sql is set
     * to true in every case.
     */
    private class BuscarTabJogos extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String sql = "SELECT codigo from tabjogos where unidade = " + DE.unidade_id + " AND ext = '1' And disponibilidade = 1;";
            Log.d("tag_deb", "INICIO - SELECT codigo from tabjogos ");

            DE.apostas_da_unidade = new ArrayList<>();

            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver");

                Connection conn = SQLConnection.connect();
                if (conn == null) throw new SQLException("Sem conexão");
                Statement stmt = conn.createStatement();
                ResultSet rs;
                rs = stmt.executeQuery(sql);

                while (rs.next()) {
                    DE.apostas_da_unidade.add(rs.getInt("codigo"));
                    DE.carregou_apostas_sql = true;
                }
                stmt.close();

                DE.criarApostas();
            } catch (SQLException e) {
                e.printStackTrace();
                DE.carregou_apostas_sql = false;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                DE.carregou_apostas_sql = false;
            }
            DE.carregou_dados_sql = true;
            return null;
        }

        @Override
        protected void onPostExecute(String retorno) {
            super.onPostExecute(retorno);
            Log.d("tag_deb", "FIM - SELECT codigo from tabjogos ");
            carregou_tabjogos = true;
            VerificarConclusaoBuscas();
        }
    }

    /**
     * Rebuilds DE.extracoes_novas_list from the active draws of the unit and sets the flags for
     * the draw types found; the list and two of the flags are cleared first, so a failed query
     * leaves them empty and false.
     */
    private class BuscarExtracoesNomenclaturas extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String sql = "SELECT ncodigo, nomenclatura, ordem, descricao, encerra, concat(dom,seg,ter,qua,qui,sex,sáb) as dias FROM extracao WHERE stus = 'S' AND unidade = " + DE.unidade_id + " order by ordem;";
            Log.d("tag_deb", "INICIO - SELECT ncodigo, nomenclatura ");
            DE.extracoes_novas_list.clear();
            DE.praticaSuperSete = false;
            DE.praticaInstantanea = false;
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver");

                Connection conn = SQLConnection.connect();
                if (conn == null) throw new SQLException("Sem conexão");
                Statement stmt = conn.createStatement();
                ResultSet rs;
                rs = stmt.executeQuery(sql);
                while (rs.next()) {
                    String cod = rs.getString("ncodigo");
                    String ext = rs.getString("nomenclatura");
                    int ordem = rs.getInt("ordem");
                    String codext = rs.getString("descricao");
                    String encerraString = rs.getString("encerra");
                    // The seven weekday columns are joined and 0/1 turned into N/S; for example
                    // "0111110" becomes "NSSSSSN".
                    String codDays = rs.getString("dias").replaceAll("0", "N").replaceAll("1", "S");

                    String[] split = encerraString.split(":");
                    // Only the first two ":" parts are used; "14:30" and "14:30:00" both give
                    // 1430.
                    int encerra = Integer.parseInt(split[0] + split[1]);

                    /// Correções
                    if (codext.equals("W10")) codext = "INS";
                    if (codext.equals("S10")) codext = "S11";
                    if (codext.equals("S14")) codext = "S13";

                    Extracao extracao = new Extracao(cod, encerra, codext, codDays, ext, ordem);
                    DE.extracoes_novas_list.add(extracao);

                    // Codes "07" and "0W" mark Super Sete and Instantânea support; the title check
                    // sets praticaExt10lin.
                    if (extracao.getCodigo().equals("07"))
                        DE.praticaSuperSete = true;
                    if (extracao.getCodigo().equals("0W"))
                        DE.praticaInstantanea = true;

                    if (extracao.getTitulo().contains("Lotep") || extracao.getTitulo().contains("Lotece") ||
                            extracao.getTitulo().contains("Aval") || extracao.getTitulo().contains("Bahia")) {
                        DE.praticaExt10lin = true;
                    }
                }
                stmt.close();

                // "Agrupada" and "Encerramento" re-sort the list; any other value keeps the query
                // order, which is by ordem.
                switch (DE.OrdemExt) {
                    case "Agrupada":
                        Extracao.OrdenarPorOrdem(DE.extracoes_novas_list);
                        break;
                    case "Encerramento":
                        Extracao.OrdenarPorEncerra(DE.extracoes_novas_list);
                        break;
                }

            } catch (SQLException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String retorno) {
            super.onPostExecute(retorno);
            if (pd != null) {
                pd.dismiss();
            }
            Log.d("tag_deb", "FIM - SELECT ncodigo, nomenclatura ");
            carregou_ext_nomenclatura = true;
            VerificarConclusaoBuscas();
        }
    }

    /**
     * The dialog cannot be cancelled. onPostExecute runs as soon as the cambista query returns,
     * without waiting for the four loads it started, so Principal may open while they are still
     * running.
     */
    private class BuscarDadosCambistaEApostas extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(Login.this, "", "Conectando...");
            pd.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            BuscarCodigoCambistaEApostasDaUnidade();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The code and terminal number are saved only when the code was typed, so later
            // launches hide the code field and reuse the saved code.
            if (edtCodigo.getVisibility() == View.VISIBLE) {
                /// Salvar CodCambista
                SharedPreferences myPref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = myPref.edit();
                editor.putString("cod_cambista", edtCodigo.getText().toString());
                editor.putString("num_pos", DE.num_pos);
                editor.apply();
            }

            final Intent intent = new Intent(getApplicationContext(), Principal.class);
            startActivity(intent);
            // Clearing the password leaves an empty field for the next login; a length of 0 does
            // not trigger the six-character auto-submit.
            edtSenha.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences myPref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        String ip_inicial = myPref.getString("ip_inicial", DE.ip_padrao);
    }
}
