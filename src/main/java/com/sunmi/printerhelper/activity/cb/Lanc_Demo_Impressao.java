/*
 * Sends the pule on a background task and, on success, rebuilds the full ticket text from DE,
 * shows it, stores it with DE.GravarUltimaPule, then prints it, shares it or both. Control runs
 * from onCreate to EnviarPule, then onPostExecute, then MontaPule. MontaPule either opens the
 * print-or-share dialog or calls imprimir and compartilhar directly. Each path ends in
 * AvisoSucesso or, after a share, in onActivityResult, and both return to Principal. sendData
 * picks the printer from DE's flags: the L3 service through mPrinterManager (created in onResume),
 * DE.ImprimirSumni, BluetoothPrinterUtil, or the raw Bluetooth socket inherited from ImpressaoBT.
 */
package com.sunmi.printerhelper.activity.cb;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.cb.L3print.PrinterManager;
import com.sunmi.printerhelper.activity.cb.L3print.ThreadPoolManager;
import com.sunmi.printerhelper.activity.cb.classes.BluetoothPrinterUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sends the pule prepared in DE (Lanc_Finalizar, Validar_Pendente) to the server, then shows,
 * stores and prints or shares the ticket the way Repetir_Aposta_Recepcao_Impressao does. Any
 * other answer is only shown. Back returns to Principal.
 */
public class Lanc_Demo_Impressao extends ImpressaoBT implements PrinterManager.PrinterManagerListener {
    private TextView txtPuleLD;
    private ProgressDialog pd;
    private Dialog dialog;
    private PrinterManager mPrinterManager;
    /**
     * Printer copy of the ticket, set in MontaPule: accents removed, "..." dropped and "@@@@@"
     * widened to five spaces. The impressora_sunmi branch of sendData prints this field.
     */
    private String mImpressao;
    /**
     * Times of the last accepted click on each dialog button, in elapsedRealtime milliseconds;
     * they are used to ignore repeated taps.
     */
    private long mLastClickTimePrint = 0;
    private long mLastClickTimeShare = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lanc__demo__impressao);

        txtPuleLD = findViewById(R.id.txtPuleLD);
        dialog = new Dialog(this);

        // The upload starts as soon as the screen is created; nothing is shown until onPostExecute
        // fills txtPuleLD.
        new EnviarPule().execute();
    }

    private class EnviarPule extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(Lanc_Demo_Impressao.this, "", "Conectando...");
        }

        @Override
        protected String doInBackground(String... params) {
            String resposta = null;
            // An IOException leaves resposta null, which onPostExecute reports as having no stable
            // Internet connection.
            try {
                resposta = ConexaoBase.main(DE.pule_comunicacao_inicial, DE.pule_string_atual, "pule", getApplicationContext());
            } catch (IOException e) {
            }
            // A pule validated from Validar_Pendente (DE.pule_pix_id) leaves the pending list once accepted.
            if (resposta != null && resposta.startsWith("Pule gravada com sucesso.") && DE.pule_pix_id != 0) {
                // Runs here, off the main thread, because it opens a JDBC connection; a failed
                // delete only leaves the pule in the pending list.
                RemoverPulePendente(DE.pule_pix_id);
            }
            return resposta;
        }

        @Override
        protected void onPostExecute(String resposta) {
            // The progress dialog is dismissed on every outcome, including the retry, which shows
            // a new one in its own onPreExecute.
            pd.dismiss();
            String aviso;
            if (resposta == null) {
                aviso = "Erro: Não há uma conexão estável com a Internet.";
            } else if (resposta.equals("Conexão 2/3") || resposta.equals("Conexão 3/3")) {
                // Nothing was sent yet: the next server is tried, as the other screens do.
                Toast.makeText(getApplicationContext(), resposta, Toast.LENGTH_SHORT).show();
                // A new EnviarPule instance is needed because an AsyncTask can be executed only
                // once.
                new EnviarPule().execute();
                return;
            } else if (resposta.equals("erro_server_3_off")) {
                aviso = "Não é possível conectar neste momento.";
            } else if (resposta.startsWith("Pule gravada com sucesso.")) {
                // Only the text after the success message is passed on; MontaPule then drops its
                // first 4 characters as the header.
                MontaPule(resposta.substring("Pule gravada com sucesso.".length()));
                return;
            } else {
                // Any other reply is shown word for word on screen and in a long toast, and the
                // screen stays open until Back is pressed.
                aviso = resposta;
            }
            txtPuleLD.setText(aviso);
            Toast.makeText(getApplicationContext(), aviso, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes the pending row by its indice on the central SQL Server. The driver is loaded first
     * because SQLConnection.connect goes through DriverManager. Any failure, including connect
     * returning null, is caught and only logged.
     */
    private void RemoverPulePendente(int indice) {
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = SQLConnection.connect();
            PreparedStatement st = con.prepareStatement("DELETE FROM pules_pendentes WHERE indice = ?;");
            st.setInt(1, indice);
            st.executeUpdate();
            st.close();
            con.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * r is the server's reply: 4 header chars, "300", ..., then NSU(6), ID(6) and the 9-digit
     * ticket number at the end.
     */
    private void MontaPule(String r) {
        String t = r.substring(4);
        // Example: if t has 30 characters, nsu is t[9..15) and bilhete is t[21..30). The six
        // characters between them, t[15..21), are the ID and are not used. t must therefore hold
        // at least 21 characters.
        int tam = t.length();
        String nsu = t.substring(tam - 21, tam - 15);
        String bilhete = t.substring(tam - 9);

        // Validar_Pendente runs DE.Limpa_Status, so it arrives without total and footer; they are
        // made as Lanc_Finalizar.Imprimir_na_Tela makes them.
        if (DE.imp_total.equals("")) {
            // Example: pule_total_valor 1550 gives "TOTAL:   R$ 15.50"; Locale.US forces a dot as
            // the decimal separator.
            DE.imp_total = DE.imp_separador_igual + DE.JustificarLinha32("TOTAL:   R$ "
                    + String.format(Locale.US, "%.2f", Double.valueOf(DE.pule_total_valor) / 100)) + DE.imp_separador_igual;
        }
        if (DE.imp_rodape.equals("")) {
            // NSURET and NSUINT are placeholders, replaced below with the reply's NSU and the
            // masked ticket number.
            DE.imp_rodape = "\nID: " + "   NSU: " + "NSURET" + "\nBILHETE: " + "NSUINT" + "\nRECL. MAXIMO " + DE.dias_reclamacao + " DIAS\nCONFIRA SUA APOSTA";
        }

        // DE.imp_cab holds only the draw titles (the same text as DE.imp_extracoes) or nothing, so
        // the header is made as Repetir_Aposta.MontaImpressao makes it.
        String data = DE.pule_data_validade_stored;
        // pule_data_validade_stored needs at least six characters; the first six are split into
        // pairs, so 123456 becomes "VALE  12/34/56".
        String cabecalho = "   \n<c>" + DE.nome_ponto + DE.imp_separador_igual + "PT " + DE.num_ponto
                + "  TM " + DE.num_pos + "  v" + DE.versao_app + " a" + Build.VERSION.SDK_INT
                + "\nVALE  " + data.substring(0, 2) + "/" + data.substring(2, 4) + "/" + data.substring(4, 6) + DE.imp_separador_igual;

        // Parts in ticket order: header, draw titles, bets unpacked from the pule string, total,
        // the server's time, the footer with NSU and ticket, a dash separator, then DE.pos_msg.
        String texto_pule = cabecalho + DE.imp_extracoes
                + DestrincharPuleImpressao.Destrinchar(DE.pule_string_atual)
                + DE.imp_total + DE.hora_retornada_server
                + DE.imp_rodape.replace("NSURET", nsu).replace("NSUINT", DE.MascararNumeroBilheteString(bilhete))
                + DE.imp_separador_menos + DE.pos_msg;

        // As in Repetir_Aposta_Recepcao_Impressao: screen and stored copy turn "..." and "@@@@@"
        // into three spaces; the printed copy drops "..." and widens "@@@@@" to five spaces.
        DE.imp_ultima_pule = DE.LimpaEditType(texto_pule.replace("...", "   ").replace("@@@@@", "   "));
        txtPuleLD.setText(DE.imp_ultima_pule);
        DE.GravarUltimaPule(getApplicationContext(), DE.imp_ultima_pule);

        // The printer copy starts from the raw text, not the screen copy, so LimpaEditType is
        // applied per printer inside sendData instead of here.
        mImpressao = desacentuaCaracteres(texto_pule.replace("...", "").replace("@@@@@", "     "));
        // With DE.optar or the L3 printer the user chooses in a dialog. Otherwise the ticket
        // prints and then shares; compartilhar's AvisoSucesso is the only success dialog here,
        // because imprimir shows one only under optar.
        if (DE.optar || DE.impressora_L3V1) {
            ConfiguraViewsDialogOptar();
        } else {
            imprimir();
            compartilhar();
        }
    }

    @Override
    public void onServiceConnected() {
        // PrinterManager callback after its service connects; the printer is initialised here
        // rather than in onResume.
        mPrinterManager.printerInit();
    }

    /**
     * Queues one line as a Runnable on ThreadPoolManager. font_size, bold and alignment go into
     * the attribute map under the service's key names, with margins fixed at 5 and no extra line
     * spacing. A failure on a line is only logged.
     */
    private void ImprimirTextoSimples(String text, int font_size, int bold, int alignment) {
        final Map<String, Integer> configure = new HashMap<>();
        configure.put("key_attributes_linespace", 0);
        configure.put("key_attributes_textsize", font_size);
        configure.put("key_attributes_align", alignment);
        configure.put("key_attributes_marginleft", 5);
        configure.put("key_attributes_marginright", 5);
        configure.put("key_attributes_typeface", bold);
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    mPrinterManager.printTextWithAttributes(text, configure);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void AvisoSucesso() {
        // The dialog can't be cancelled, so the only way out is Ok, which opens Principal and
        // finishes this screen.
        final Intent intent = new Intent(this, Principal.class);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Pule gravada com sucesso.")
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(intent);
                                finish();
                            }
                        });
        builder.create().show();
    }

    private void imprimir() {
        Toast.makeText(this, "Pule gravada com sucesso.", Toast.LENGTH_SHORT).show();

        // When usar_impressora is false only the printout is skipped; the success toast above and
        // AvisoSucesso still happen.
        if (DE.usar_impressora) {
            try {
                sendData(mImpressao + "\n\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Aparelho definido para não imprimir.", Toast.LENGTH_SHORT).show();
        }

        // Under optar, the print button ends the flow, so the success dialog is shown here.
        if (DE.optar) {
            AvisoSucesso();
        }
    }

    private void compartilhar() {
        if (DE.compartilhar) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The screen copy is also placed on the clipboard as plain text before the image is
            // shared.
            clipboard.setPrimaryClip(ClipData.newPlainText("", DE.imp_ultima_pule));

            // The capture is taken after the TextView has been laid out with the ticket.
            txtPuleLD.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread after layout; onActivityResult later overwrites the
                    // image file with a blank one.
                    Uri imageUri = Screenshot.takeScreenShotAndShareIt(txtPuleLD, getApplicationContext());

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("image/png");
                    i.putExtra(Intent.EXTRA_STREAM, imageUri);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Starting the chooser for a result makes onActivityResult run once it closes,
                    // whatever the user picked.
                    startActivityForResult(Intent.createChooser(i, ""), 0);
                }
            });
        } else {
            AvisoSucesso();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached only after a share: the shared PNG is replaced by a blank one, then the app
        // returns to Principal.
        Screenshot.overwriteImage(getApplicationContext());
        startActivity(new Intent(this, Principal.class));
        finish();
    }

    private void ConfiguraViewsDialogOptar() {
        dialog.setContentView(R.layout.optar_dialog);
        dialog.setCancelable(false);
        dialog.setTitle("Imprimir ou Compartilhar?");

        Button btOptarPrint = dialog.findViewById(R.id.btOptarPrint);
        Button btOptarShare = dialog.findViewById(R.id.btOptarShare);

        btOptarPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a click within DE.bloq_dp_click ms of the last accepted one is
                // ignored; with 1000, a second tap 400 ms later does nothing.
                if (SystemClock.elapsedRealtime() - mLastClickTimePrint < DE.bloq_dp_click) {
                    return;
                }
                mLastClickTimePrint = SystemClock.elapsedRealtime();
                imprimir();
                // hide, not dismiss, so the same Dialog object stays ready to be shown again.
                dialog.hide();
            }
        });

        btOptarShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTimeShare < DE.bloq_dp_click) {
                    return;
                }
                mLastClickTimeShare = SystemClock.elapsedRealtime();
                compartilhar();
                dialog.hide();
            }
        });

        dialog.show();
    }

    protected void iniciar_ConexaoBlueTooth() {
        // The L3 printer prints through mPrinterManager, so no Bluetooth socket is opened for it.
        if (!DE.impressora_L3V1) {
            findBT();
            try {
                openBT();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // openBT failures are already logged; this flag alone decides whether the user is
            // warned.
            if (!aberturaBlueTooth) {
                Toast.makeText(getApplicationContext(), "Não há conexão com a impressora BlueTooth.", Toast.LENGTH_LONG).show();
            }
        }
    }

    protected void encerrar_ConexaoBlueTooth() {
        try {
            closeBT();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same routing as Repetir_Aposta_Recepcao_Impressao.sendData.
     */
    void sendData(String payload) throws IOException {
        if (DE.impressora_L3V1) {
            // The L3 path prints line by line: the text is cleaned, two lines holding a single dot
            // are appended, and each line is queued at size 26, typeface 1 and alignment 1.
            payload = DE.LimpaEditType(payload) + "\n" + "." + "\n" + ".";
            String[] textarray = payload.split("\n");
            for (int i = 0; i < textarray.length; i++) {
                ImprimirTextoSimples(textarray[i], 26, 1, 1);
            }
        } else if (DE.impressora_sunmi) {
            DE.ImprimirSumni(mImpressao + "\n\n");
        } else if (DE.NOVO_MODULO_IMPRESSAO) {
            BluetoothPrinterUtil.printText(getApplicationContext(), DE.LimpaEditType(payload), 2, 0, 0);
        } else {
            // A fresh socket is opened for every send; onPause and onStop close it.
            iniciar_ConexaoBlueTooth();

            if (DE.linha24caracteres || DE.semFormatacoes) {
                payload = DE.LimpaEditType(payload);
            }

            // The "<4><2>" prefix and two trailing newlines are added to the accent-free text on
            // every raw Bluetooth send.
            payload = "<4><2>" + desacentuaCaracteres(payload) + "\n\n";
            // 24-character lines keep the screen separators; wider printers get DE's
            // printer-specific ones.
            if (!DE.linha24caracteres) {
                // Substitui pelo separador de acordo com a impressora.
                payload = payload.replace(DE.imp_separador_igual, DE.imp_separador_igual_printer);
                payload = payload.replace(DE.imp_separador_menos, DE.imp_separador_menos_printer);
            }
            try {
                if (DE.impressora_iPosPrinter) {
                    payload = DE.LimpaEditType(payload);
                    // Comando ESC ! de modo de impressao, como nas outras telas.
                    byte[] format = new byte[]{27, 33, 0};
                    byte[] base_format = new byte[]{27, 33, 0};
                    format[2] = (byte) (base_format[2] | 8);
                    format[2] = (byte) (base_format[2] | 16);
                    byte[] alinhamento = new byte[]{27, 97, 0};
                    // The alignment command is written before the mode command, and both go out
                    // before the text bytes.
                    mmOutputStream.write(alinhamento);
                    mmOutputStream.write(format);
                }

                // DE.bArrMsg splits the text into byte chunks written in order. If no socket was
                // opened, mmOutputStream is null, the exception is caught and logged, and nothing
                // prints.
                for (byte[] byArr : DE.bArrMsg(payload)) {
                    mmOutputStream.write(byArr, 0, byArr.length);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        // Back goes to Principal, not to the screen that opened this one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, Principal.class));
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new PrinterManager is created and started on each resume; onDestroy stops whichever
        // one is current at that time.
        mPrinterManager = new PrinterManager(this, this);
        mPrinterManager.onPrinterStart();

        try {
            // When Logoff.verifica_hora_reg_x_atual returns false the session ends: Login opens,
            // DE state is cleared and this screen finishes.
            if (!Logoff.verifica_hora_reg_x_atual()) {
                startActivity(new Intent(this, Login.class));
                DE.Limpa_Status();
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // closeBT does nothing on a second call, so closing in both onPause and onStop causes no
        // error.
        encerrar_ConexaoBlueTooth();
    }

    @Override
    protected void onStop() {
        super.onStop();
        encerrar_ConexaoBlueTooth();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPrinterManager.onPrinterStop();
    }
}
