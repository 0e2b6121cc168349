/*
 * Shows the statement text DE.extrato in a scrolling view and prints it when the button is
 * pressed, either through DE.ImprimirSumni or through the Bluetooth sending path of the
 * ImpressaoBT base class. sendData picks one of three outputs: line-by-line printing through
 * PrinterManager when DE.impressora_L3V1 is set, BluetoothPrinterUtil when
 * DE.NOVO_MODULO_IMPRESSAO is set, or raw bytes from DE.bArrMsg written to mmOutputStream. A
 * PrinterManager is created in onResume and stopped in onDestroy, while the Bluetooth link is
 * opened on each print and closed in onPause and onStop. The back key returns to Principal.
 */
package com.sunmi.printerhelper.activity.cb;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.cb.L3print.PrinterManager;
import com.sunmi.printerhelper.activity.cb.L3print.ThreadPoolManager;
import com.sunmi.printerhelper.activity.cb.classes.BluetoothPrinterUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class Extrato_Demo_Impressao extends ImpressaoBT implements PrinterManager.PrinterManagerListener {

    private TextView txtTeste;
    private ScrollView sv1;
    private Button btImprimir1;
    private PrinterManager mPrinterManager;
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extrato__demo__impressao);

        txtTeste = findViewById(R.id.txtTeste);
        sv1 = findViewById(R.id.sv1);
        btImprimir1 = findViewById(R.id.btImprimir1);

        txtTeste.setText(DE.LimpaEditType(DE.extrato));

        btImprimir1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks
                if (SystemClock.elapsedRealtime() - mLastClickTime < DE.bloq_dp_click){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (!DE.usar_impressora){
                    Toast.makeText(getApplicationContext(), "Aparelho definido para não imprimir.", Toast.LENGTH_LONG).show();
                }else {
                    // Accents are removed before either printer path receives the text.
                    String extrato = desacentuaCaracteres(DE.extrato);
                    if (DE.impressora_sunmi) {
                        // Se a impressora for da sumni -- Rotina específica para a sunmi
                        DE.ImprimirSumni(extrato);
                    } else {
                        // se a impressora for por bluetooth
                        iniciar_ConexaoBlueTooth();
                        // sendData runs even when opening the connection failed; its exceptions
                        // are only logged.
                        try {
                            sendData(extrato);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onServiceConnected() {
        mPrinterManager.printerInit();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    private void printBreakingLine(){
        mPrinterManager.printText("\n\r" + "\n\r");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPrinterManager.onPrinterStop();//remember to stop service
    }

    /**
     * Builds an attribute map of size, font, alignment and 5-unit side margins, then hands the
     * print call to a ThreadPoolManager task so it runs off the calling thread; exceptions in the
     * task are only logged.
     */
    private void ImprimirTextoSimples(final String text, int textSize, int font, int alignment){
        final Map<String, Object> attributes = new HashMap<String, Object>();
        // line spacing attribute
        attributes.put("key_attributes_linespace", 0);
        attributes.put("key_attributes_textsize", textSize);
        attributes.put("key_attributes_align", alignment);
        attributes.put("key_attributes_marginleft", 5);
        attributes.put("key_attributes_marginright", 5);
        attributes.put("key_attributes_typeface", font);

        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    mPrinterManager.printTextWithAttributes(text, attributes);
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

    protected void iniciar_ConexaoBlueTooth() {
        // The L3V1 printer goes through PrinterManager, so no Bluetooth socket is opened for it.
        if (DE.impressora_L3V1){
        }else{
            findBT();
            try {
                openBT();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // aberturaBlueTooth comes from the base class and reports whether openBT connected.
            if (!aberturaBlueTooth){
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
        super.onPause();
        encerrar_ConexaoBlueTooth();
    }

    @Override
    protected void onStop() {
        super.onStop();
        encerrar_ConexaoBlueTooth();
    }

    void sendData(String msgPrint) throws IOException {

        if (DE.impressora_L3V1){
            // Cortar a mensagem em partes
            String txt = "";
            txt = DE.LimpaEditType(msgPrint);
            // Two extra lines with a single dot are appended; for example "A\nB" becomes four
            // lines, "A", "B", ".", ".", each printed by its own call with size 28, font 1 and
            // alignment 1.
            txt += "\n.\n.";
            String[] arrLinhas = txt.split("\n");
            for (String linha : arrLinhas) {
                ImprimirTextoSimples(linha, 28, 1, 1);
            }
        }else {

            if (DE.NOVO_MODULO_IMPRESSAO) {
                BluetoothPrinterUtil.printText(getApplicationContext(), DE.LimpaEditType(msgPrint), 2, 0, 0);
            } else {
                // Each of these three flags strips formatting through DE.LimpaEditType before
                // sending.
                if (DE.linha24caracteres) {
                    msgPrint = DE.LimpaEditType(msgPrint);
                }

                if (DE.semFormatacoes) {
                    msgPrint = DE.LimpaEditType(msgPrint);
                }

                try {
                    if (DE.impressora_iPosPrinter) {
                        msgPrint = DE.LimpaEditType(msgPrint);

                        byte[] arrText = {0x1b, 0x21, 0x00};  // 0- normal size typeface
                        byte[] arrNormal = {0x1b, 0x21, 0x00};  // 0- normal size typeface
                        byte[] arrEsquerda = {0x1b, 0x61, 0x00};  // 0- esquerda

                        arrText[2] = (byte) (arrNormal[2] | 0x08); // 5- bold with medium text
                        // Combined with the previous line, so the mode byte that is sent is 0x18.
                        arrText[2] |= (byte) (arrNormal[2] | 0x10); // 6- bold with large text

                        // The alignment command is written first, then the mode command, and only
                        // then the message bytes.
                        mmOutputStream.write(arrEsquerda);
                        mmOutputStream.write(arrText);
                    }

                    // DE.bArrMsg gives byte arrays written in order; any exception stops the
                    // remaining writes and is only logged, so the declared IOException does not
                    // escape from this branch.
                    for (byte[] arrLinhas : DE.bArrMsg(msgPrint)) {
                        mmOutputStream.write(arrLinhas, 0, arrLinhas.length);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new PrinterManager is created and started on every resume, after the previous one is
        // stopped. onServiceConnected then initialises it.
        if (mPrinterManager != null) mPrinterManager.onPrinterStop();
        mPrinterManager = new PrinterManager(this,this);
        mPrinterManager.onPrinterStart();

        // verificar se hora atual passou da hora regressiva definida e fazer logoff (entrar no login)
        try {
            if (!Logoff.verifica_hora_reg_x_atual()){
                startActivity(new Intent(this, Login.class));
                DE.Limpa_Status();
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false after the superclass call; only Back also opens Principal and
        // finishes this screen.
        super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) { // se for Voltar, volta à tela Principal
            Intent iraPM = new Intent(this, Principal.class);
            startActivity(iraPM);
            finish();
        }
        return false;
    }

}
