/*
 * Shows a demo result sheet and prints or shares it. onCreate builds one text from the point,
 * terminal, app version, SDK level, point name and DE.resultado_impressao, plus a random
 * four-digit guess; the screen shows it after DE.LimpaEditType. The seek bar sets how many copies
 * one print press sends, each through Sunmi or, after Bluetooth is opened, sendData, which picks
 * between the L3V1, newer Bluetooth module and raw stream paths. The share button sends the
 * stripped text as plain text. onResume rebuilds the PrinterManager and checks the session; pause,
 * stop and destroy release the printer links.
 */
package com.sunmi.printerhelper.activity.cb;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.SeekBar;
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
import java.util.Random;

public class Resultado_Demo_Impressao extends ImpressaoBT implements PrinterManager.PrinterManagerListener {

    private TextView txtTeste;
    private ScrollView sv1;
    private Button btImprimir1;
    private Button btnShareRes;
    private SeekBar seekBar1;
    /**
     * Copies per press, from 1 up to the seek bar's maximum; the value 0 is never stored.
     */
    private int qtdd_impressao = 1;
    /**
     * Created anew on every onResume; it is null before the first resume.
     */
    private PrinterManager mPrinterManager;
    /**
     * Time of the last accepted print press, in elapsed-realtime milliseconds.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultado__demo__impressao);

        txtTeste = findViewById(R.id.txtTeste);
        sv1 = findViewById(R.id.sv1);
        seekBar1 = findViewById(R.id.seekBar1);
        btImprimir1 = findViewById(R.id.btImprimir1);
        btnShareRes = findViewById(R.id.btnShareRes);
        // nextInt(9999) yields 0 to 9998, so the guess never reads 9999. The loop left-pads it to
        // four digits, so 42 becomes 0042.
        Random r = new Random();
        String palpite = r.nextInt(9999) + "";
        while (palpite.length() < 4) {
            palpite = "0" + palpite;
        }
        palpite = "PALPITE: " + palpite + "\n\n";
        // This text keeps its markup, such as the '<c>' tag, for printing; display and sharing
        // pass it through DE.LimpaEditType.
        final String resultado = "PT " + DE.num_ponto + "  TM " + DE.num_pos + "  v" + DE.versao_app + " a" + Build.VERSION.SDK_INT +
                DE.imp_separador_igual + "<c>" + DE.nome_ponto +
                DE.imp_separador_igual + DE.resultado_impressao +
                DE.imp_separador_igual +
                palpite;
        txtTeste.setText(DE.LimpaEditType(resultado));

        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 still means one copy, so the button never reads 'Imprimir 0';
                // progress 3 sets three copies.
                if (progress==0) {
                    qtdd_impressao = 1;
                    btImprimir1.setText("Imprimir " + qtdd_impressao);
                } else {
                    qtdd_impressao = progress;
                    btImprimir1.setText("Imprimir " + qtdd_impressao);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        btnShareRes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing keeps the accents, while the print path removes them.
                String limpo = DE.LimpaEditType(resultado);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, limpo);
                sendIntent.setType("text/plain");

                Intent chooser = Intent.createChooser(sendIntent, null);
                startActivity(chooser);
            }
        });

        btImprimir1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press closer than DE.bloq_dp_click milliseconds to the last accepted one is
                // ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < DE.bloq_dp_click) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (DE.usar_impressora) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Resultado_Demo_Impressao.this);
                    alert.setMessage("Conectando à impressora...")
                            .setCancelable(false);
                    AlertDialog dialog = alert.create();
                    dialog.setTitle("Aguarde");

                    // The copy loop below runs on the UI thread, and the dialog is cancelled once
                    // every copy has been sent.
                    dialog.show();
                    // Accents are removed once, and the same payload is sent for every copy.
                    String payload = desacentuaCaracteres(resultado);
                    // Imprime conforme o numero informado
                    for (int i = 1; i <= qtdd_impressao; i++) {
                        try {
                            if (DE.impressora_sunmi) {
                                DE.ImprimirSumni(payload);
                            } else {
                                // Bluetooth is opened before each copy, because this screen's
                                // sendData does not open it itself.
                                iniciar_ConexaoBlueTooth();
                                try {
                                    sendData(payload);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            // Any other failure shows a toast, and the loop moves on to the next
                            // copy.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Erro Impressão: " + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    dialog.cancel();
                } else {
                    Toast.makeText(getApplicationContext(), "Aparelho definido para não imprimir.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * PrinterManager calls this after onPrinterStart in onResume has bound its service.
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
        mPrinterManager.printText("\n\n");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPrinterManager.onPrinterStop();
    }

    /**
     * Queues one print task per line on the shared thread pool, each with its own attribute map;
     * exceptions in the task are only logged.
     */
    private void ImprimirTextoSimples(final String text, int font_size, int bold, int alignment) {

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
     * Does nothing for L3V1. Otherwise it finds and opens the Bluetooth printer and shows a toast
     * when ImpressaoBT's aberturaBlueTooth flag stays false.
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

    @Override
    protected void onPause() {
        // The link is closed on both pause and stop; the print button reopens it for each copy.
        super.onPause();
        encerrar_ConexaoBlueTooth();
    }

    @Override
    protected void onStop() {
        super.onStop();
        encerrar_ConexaoBlueTooth();
    }

    /**
     * Unlike the ticket screen, this sendData has no Sunmi branch and adds no '<4><2>' prefix,
     * trailing newlines or separator swap; it relies on the caller to open Bluetooth.
     */
    void sendData(String payload) throws IOException {

        if (DE.impressora_L3V1) {
            // Two dot lines follow the text. Blank or single-space lines become '\r', and each
            // line is queued at size 28, bold, alignment 1.
            payload = DE.LimpaEditType(payload)+"\n"+"."+"\n"+".";
            String[] textarray = payload.split("\n");

            for (int i=0; i<textarray.length; i++) {
                if (textarray[i].equals(" ") || textarray[i].equals("")) {
                    textarray[i] = "\r";
                }

                int bold = 1;
                ImprimirTextoSimples(textarray[i], 28, bold, 1);
            }
        } else if (DE.NOVO_MODULO_IMPRESSAO){
            BluetoothPrinterUtil.printText(getApplicationContext(), DE.LimpaEditType(payload),2,0,0);
        }
        else {
            if (DE.linha24caracteres){
                payload = DE.LimpaEditType(payload);
            }

            if (DE.semFormatacoes){
                payload = DE.LimpaEditType(payload);
            }
            try {

                if (DE.impressora_iPosPrinter) {
                    payload = DE.LimpaEditType(payload);
                    // Comando ESC ! de modo de impressao; o segundo bit se soma ao primeiro.
                    byte[] format = new byte[]{27, 33, 0};
                    byte[] base_format = new byte[]{27, 33, 0};
                    // The mode byte is 8 here and 8 | 16 = 24 after the next line. ESC a 0 and
                    // then this mode are written ahead of the text.
                    format[2] = (byte) (base_format[2] | 8);
                    format[2] |= (byte) (base_format[2] | 16);
                    byte[] alinhamento = new byte[]{27, 97, 0};
                    mmOutputStream.write(alinhamento);
                    mmOutputStream.write(format);
                }

                // The byte arrays from DE.bArrMsg are written in order; any failure is only
                // logged.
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

        // A new PrinterManager is made on every resume, after stopping the previous one. onDestroy
        // stops the one from the latest resume.
        if (mPrinterManager != null) mPrinterManager.onPrinterStop();
        mPrinterManager = new PrinterManager(this,this);
        // Connect to service
        mPrinterManager.onPrinterStart();

        // A failed session check opens Login, clears DE status and finishes; a ParseException is
        // only logged.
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
     * Back goes to Resultado_Selecao and finishes; every key returns false after the superclass
     * call.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, Resultado_Selecao.class));
            finish();
        }
        return false;
    }
}
