/*
 * Shows and outputs a repeated betting ticket. onCreate parses the raw server reply in
 * DE.pule_repetida_retornada: the last nine characters are the ticket number, eight digits near
 * the end are the total in cents, and twelve digits further in are the server time. It then
 * assembles the ticket from DE's header, extraction, body and footer pieces, shows and saves it,
 * and either opens a print-or-share dialog or prints and shares at once. Printing goes through
 * sendData, which picks one of four printer paths from DE flags. onResume rebuilds the
 * PrinterManager and checks the session; pause, stop and destroy release the printer links.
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
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class Repetir_Aposta_Recepcao_Impressao extends ImpressaoBT implements PrinterManager.PrinterManagerListener {
    /**
     * Ticket body produced by DestrincharPuleImpressao from the raw reply; onCreate appends it to
     * the empty starting value.
     */
    public String pule_processada = "";
    /**
     * Framed TOTAL line built by DefineTotalImp; it stays empty until onCreate reaches that call.
     */
    public String total_imp = "";
    public String hora_serv = "";
    public String param_cancel = "";
    public String resposta = "";
    private Button btOptarPrint;
    private Button btOptarShare;
    /**
     * Running read offset into the raw reply; it starts at 0, and onCreate moves it past the bet
     * section and then past the twelve time digits.
     */
    public int cont = 0;
    private Dialog dialog;
    private boolean falha_leitura = false;
    private TextView txtTestePrintRA;
    private ProgressDialog pd;
    private Context mContext;
    /**
     * Last nine characters of the raw reply, used as the ticket number that is masked into the
     * NOVO_NUM_BILHETE placeholder.
     */
    private String mBilhete;
    /**
     * Replaced on every onResume and stopped in onDestroy; it is null before the first resume,
     * while onServiceConnected and ImprimirTextoSimples both use it.
     */
    private PrinterManager mPrinterManager;
    /**
     * Printer copy of the ticket: its placeholders are replaced differently from the screen copy
     * and its accents are removed; the Sunmi path of sendData prints this field directly.
     */
    private String mImpressao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repetir__aposta__recepcao__impressao);

        txtTestePrintRA = findViewById(R.id.txtTestePrintRA);
        dialog = new Dialog(this);
        mContext = getApplicationContext();

        // Recreated (e.g. by a rotation), the screen has already read and kept its ticket and
        // printed, shared or offered it; the shared string below is empty, so it shows the kept
        // ticket again.
        if (savedInstanceState != null) {
            txtTestePrintRA.setText(DE.imp_ultima_pule);
            return;
        }

        // The body is extracted before the reply is cleared further down, since every parse step
        // below reads the same string.
        pule_processada = pule_processada + DestrincharPuleImpressao.Destrinchar(DE.pule_repetida_retornada);
        // Serve para usar a extração do bilhete abaixo.
        int indice_router_inicio_bilhete = 22;
        int tamanho_numero_bilhete = 9;
        // The total starts 31 characters before the end. With a 100-character reply,
        // controle_inicio is 69 and the eight digits at indexes 71 to 78 are read as cents.
        int controle_inicio = DE.pule_repetida_retornada.length() - indice_router_inicio_bilhete - tamanho_numero_bilhete;

        // A reply shorter than nine characters makes this substring throw before anything is
        // shown.
        mBilhete = DE.pule_repetida_retornada.substring(DE.pule_repetida_retornada.length() -9);

        DefineTotalImp(Integer.valueOf(DE.pule_repetida_retornada.substring(controle_inicio + 2, controle_inicio + 10)));

        // The time digits follow the part before the first '#' plus four more characters; if that
        // part is 40 characters long, reading starts at index 44. Without any '#' a fixed offset
        // of 78 is used.
        if (DE.pule_repetida_retornada.contains("#")) {
            String[] partes = DE.pule_repetida_retornada.split("#");
            cont += partes[0].length()+4;
        } else {
            cont += 78;
        }

        // The twelve digits are regrouped in pairs as aa/bb/cc dd:ee:ff to form the ticket's
        // server time line.
        String aux_datas = DE.pule_repetida_retornada.substring(cont, cont+12);
        cont+= 12;
        String aux_data_vencimento = DE.pule_repetida_retornada.substring(cont, cont+6);
        hora_serv = aux_datas.substring(0,2)+ "/" +aux_datas.substring(2,4)+ "/" +
                aux_datas.substring(4,6)+ " " +aux_datas.substring(6,8)+ ":" +aux_datas.substring(8,10)+ ":" +aux_datas.substring(10,12);

        // Cleared only after all the substrings above have been taken, so a later screen does not
        // read this reply again.
        DE.pule_repetida_retornada = "";

        if (!falha_leitura) {
            // The parts are joined in a fixed order: header, extractions, body, total, server
            // time, footer, a dashed separator and the trailing message. The masked ticket number
            // then replaces every occurrence of the placeholder.
            String texto_pule = (DE.imp_vale_cabecalho + DE.imp_vale_extracoes + pule_processada + total_imp + hora_serv + DE.imp_vale_rodape + DE.imp_separador_menos + DE.pos_msg)
                    .replace("NOVO_NUM_BILHETE", DE.MascararNumeroBilheteString(mBilhete));
            // Screen copy: both '...' and '@@@@@' become three spaces before DE.LimpaEditType
            // removes the edit-type markup.
            DE.imp_ultima_pule = texto_pule.replace("...", "   ").replace("@@@@@", "   ");
            DE.imp_ultima_pule = DE.LimpaEditType(DE.imp_ultima_pule);
            txtTestePrintRA.setText(DE.imp_ultima_pule);
            // Stored through DE.GravarUltimaPule so the last ticket is kept after this screen
            // closes.
            DE.GravarUltimaPule(getApplicationContext(), DE.imp_ultima_pule);

            // Printer copy: '...' is dropped and '@@@@@' becomes five spaces, so its columns
            // differ from the screen copy. The markup is left in place for sendData to handle per
            // printer.
            mImpressao = desacentuaCaracteres(texto_pule.replace("...", "").replace("@@@@@", "     "));
            // With DE.optar or an L3V1 printer, the user chooses in a dialog. Otherwise the ticket
            // is printed at once and compartilhar runs right after.
            if (DE.optar || DE.impressora_L3V1) {
                optar();
            } else {
                imprimir();
                compartilhar();
            }

        } else {
            txtTestePrintRA.setText("");
        }

    }

    /**
     * PrinterManager calls this once its service is bound, which follows onPrinterStart in
     * onResume.
     */
    @Override
    public void onServiceConnected() {
        mPrinterManager.printerInit();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    private void printBreakingLine() {
        mPrinterManager.printText("\n\r" +
                "\n\r");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPrinterManager.onPrinterStop();
    }

    /**
     * Each call builds its own attribute map and queues one print task on the shared thread pool,
     * so the caller returns before the text reaches the printer. Failures inside the task are only
     * logged.
     */
    private void ImprimirTextoSimples(String text, int font_size, int bold, int alignment) {
        Map<String, Integer> configure = new HashMap<>();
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

    /**
     * Elapsed-realtime milliseconds of the last accepted press of each dialog button. Because both
     * start at 0, a press within the first 100 seconds after boot is also ignored.
     */
    private long mLastClickTimePrint=0;
    private long mLastClickTimeShare=0;
    private void optar() {
        ConfiguraViewsDialogOptar();
    }

    /**
     * With DE.compartilhar, the screen text goes to the clipboard and the AtualizaTexto then
     * EnviarCapturaPule chain shares a screenshot. Otherwise a non-cancelable alert is shown; its
     * Ok opens Principal and ends this screen.
     */
    private void compartilhar() {

        if (DE.compartilhar) {

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard receives DE.imp_ultima_pule, the screen copy with markup already
            // removed.
            ClipData clip = ClipData.newPlainText("", DE.imp_ultima_pule);
            clipboard.setPrimaryClip(clip);

            new AtualizaTexto().execute(DE.imp_ultima_pule);

        } else {
            final Intent intent = new Intent(this, Principal.class);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Pule repetida com sucesso.")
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
    }

    /**
     * The success toast appears even when printing is turned off or sendData fails, because the
     * IOException is only logged.
     */
    private void imprimir() {
        Toast.makeText(this, "Pule repetida com sucesso.",
                Toast.LENGTH_SHORT).show();

        if (DE.usar_impressora) {

            try {
                // Two extra newlines are added to the printer copy before sendData applies its own
                // per-printer changes.
                sendData(mImpressao + "\n\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Aparelho definido para não imprimir.", Toast.LENGTH_SHORT).show();
        }

        // Only with DE.optar does printing end with the alert that leads to Principal; on the
        // automatic path, compartilhar is the step after printing.
        if (DE.optar) {
            final Intent intent = new Intent(this, Principal.class);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Pule repetida com sucesso.")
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
    }


    /**
     * Passes its string through the background step unchanged, so the text update runs on the UI
     * thread in onPostExecute. That method then starts the screenshot task, so the view already
     * holds the text when it is captured.
     */
    private class AtualizaTexto extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            result = result.replace("...", "   ").replace("@@@@@", "   ");
            txtTestePrintRA.setText(result);
            new EnviarCapturaPule().execute();
        }
    }

    private class EnviarCapturaPule extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Screenshot.takeScreenShotAndShareIt takes the ticket view and returns a Uri, which
            // is sent as a PNG stream through a chooser.
            Uri imageUri = Screenshot.takeScreenShotAndShareIt(txtTestePrintRA, getApplicationContext());

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/png");
            i.putExtra(Intent.EXTRA_STREAM, imageUri);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Uses request code 0; whatever the result, onActivityResult then returns to
            // Principal.
            startActivityForResult(Intent.createChooser(i, ""), 0);
        }
    }

    /**
     * Converts cents to reais, for example 1250 gives 12.50. String.format uses the default
     * locale, so the decimal separator can be a comma. The line goes through DE.JustificarLinha32
     * and sits between two DE.imp_separador_igual separators.
     */
    private void DefineTotalImp(int valor_total) {
        Double total = Double.valueOf(valor_total)/Double.valueOf(100);
        String total_string = String.format("%.2f", total);
        total_imp = DE.imp_separador_igual+DE.JustificarLinha32("TOTAL:   R$ "+total_string)+DE.imp_separador_igual;
    }

    /**
     * Back always leaves for Repetir_Aposta and finishes; every key returns false after the
     * superclass has handled it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, Repetir_Aposta.class));
            finish();
        }
        return false;
    }

    /**
     * These three overrides only delegate to ImpressaoBT.
     */
    @Override
    void openBT() throws IOException {
        super.openBT();
    }
    @Override
    void findBT() {
        super.findBT();
    }
    @Override
    void closeBT() throws IOException {
        super.closeBT();
    }

    /**
     * Skipped for L3V1, which prints through PrinterManager. Otherwise it finds and opens the
     * Bluetooth device and shows a toast when ImpressaoBT's aberturaBlueTooth flag stays false.
     */
    protected void iniciar_ConexaoBlueTooth()  {
        if (!DE.impressora_L3V1) {
            findBT();
            try {
                openBT();
            } catch (IOException e) {
                e.printStackTrace();
            }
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
     * The Bluetooth link is closed on both pause and stop, so closeBT runs twice when the screen
     * goes to the background. sendData reopens the link on its next raw-stream print.
     */
    @Override
    protected void onPause() {
        super.onPause();
        encerrar_ConexaoBlueTooth();
    }

    @Override
    protected void onStop() {
        super.onStop();
        encerrar_ConexaoBlueTooth();
    }

    /**
     * Takes the first matching path in order: L3V1, Sunmi, the newer Bluetooth module, then the
     * raw Bluetooth stream. Failures in the L3V1 and raw-stream paths are only logged.
     */
    void sendData(String payload) throws IOException {

        if (DE.impressora_L3V1) {
            // Two lines holding a dot are added after the text. For example, 'A\nB' becomes four
            // lines, each queued separately at size 26, bold, alignment 1.
            payload = DE.LimpaEditType(payload)+"\n"+"."+"\n"+".";
            String[] textarray = payload.split("\n");

            for (int i = 0; i < textarray.length; i++) {
                ImprimirTextoSimples(textarray[i], 26, 1, 1);
            }
        } else if (DE.impressora_sunmi) {
            // This path prints mImpressao rather than payload; when called from imprimir, both
            // hold the same text with two newlines.
            DE.ImprimirSumni(mImpressao + "\n\n");
        } else if (DE.NOVO_MODULO_IMPRESSAO){
            BluetoothPrinterUtil.printText(getApplicationContext(), DE.LimpaEditType(payload),2,0,0);
        }
        else {
            // The connection is opened on every call, because onPause and onStop close it.
            iniciar_ConexaoBlueTooth();

            if (DE.linha24caracteres){
                payload = DE.LimpaEditType(payload);
            }

            if (DE.semFormatacoes){
                payload = DE.LimpaEditType(payload);
            }

            // The '<4><2>' prefix is added after accents are removed and before the trailing
            // newlines.
            payload = "<4><2>"+desacentuaCaracteres(payload);

            payload += "\n\n";
            if (!DE.linha24caracteres) {
                // Substitui pelo separador de acordo com a impressora.
                payload = payload.replace(DE.imp_separador_igual, DE.imp_separador_igual_printer);
                payload = payload.replace(DE.imp_separador_menos, DE.imp_separador_menos_printer);
            }
            try {

                if (DE.impressora_iPosPrinter) {
                    payload = DE.LimpaEditType(payload);
                    // Comando ESC ! de modo de impressao: negrito (8) e altura dupla (16) somados.
                    byte[] format = new byte[]{27, 33, 0};
                    byte[] base_format = new byte[]{27, 33, 0};
                    // The mode byte is 8 after this step and 8 | 16 = 24 after the next.
                    format[2] = (byte) (base_format[2] | 8);
                    format[2] |= 16;
                    // ESC a with 0 selects left alignment; it is written just before the mode
                    // command.
                    byte[] alinhamento = new byte[]{27, 97, 0};
                    mmOutputStream.write(alinhamento);
                    mmOutputStream.write(format);
                }

                // The byte arrays from DE.bArrMsg are written to the open stream in order.
                for (byte[] byArr : DE.bArrMsg(payload)) {
                    mmOutputStream.write(byArr, 0, byArr.length);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new PrinterManager is made on every resume, after the previous one is stopped.
        // onDestroy stops the one from the latest resume.
        if (mPrinterManager != null) mPrinterManager.onPrinterStop();
        mPrinterManager = new PrinterManager(this,this);
        // Connect to service
        mPrinterManager.onPrinterStart();


        // If the session check fails, the screen opens Login, clears DE status and finishes. A
        // ParseException is only logged and leaves the screen open.
        try {
            if (!Logoff.verifica_hora_reg_x_atual()) {
                startActivity(new Intent(this, Login.class));
                DE.Limpa_Status();
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached after the share chooser; Screenshot.overwriteImage is called for any result before
     * returning to Principal.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Screenshot.overwriteImage(getApplicationContext());
        startActivity(new Intent(this, Principal.class));
        finish();
    }

    /**
     * The dialog cannot be cancelled, so leaving it takes one of its two buttons.
     */
    private void ConfiguraViewsDialogOptar() {
        dialog.setContentView(R.layout.optar_dialog);
        dialog.setCancelable(false);
        dialog.setTitle("Imprimir ou Compartilhar?");

        btOptarPrint = dialog.findViewById(R.id.btOptarPrint);
        btOptarShare = dialog.findViewById(R.id.btOptarShare);

        btOptarPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press within 100000 ms (100 s) of the last accepted one is ignored; the print
                // and share buttons keep separate times.
                if (SystemClock.elapsedRealtime() - mLastClickTimePrint < 100000){
                    return;
                }
                mLastClickTimePrint = SystemClock.elapsedRealtime();

                imprimir();

                dialog.hide();
            }
        });

        btOptarShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTimeShare < 100000){
                    return;
                }
                mLastClickTimeShare = SystemClock.elapsedRealtime();

                compartilhar();

                dialog.hide();
            }
        });

        dialog.show();
    }
}
