/*
 * Shows the receipt text from DE.mov_dia and prints it through a printer path chosen by DE flags.
 * The print button uses the Sunmi routine, or else opens the inherited Bluetooth connection and
 * calls sendData. sendData in turn branches to a PrinterManager service, BluetoothPrinterUtil, or
 * raw bytes on mmOutputStream. A PrinterManager is created on each resume and stopped on the next
 * resume or on destroy, and Bluetooth is closed on pause and stop.
 */
package com.sunmi.printerhelper.activity.cb;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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

public class Movimento_Dia_Demo_Impressao extends ImpressaoBT implements PrinterManager.PrinterManagerListener {

    private TextView txtTeste;

    /**
     * Time of the last accepted click in elapsedRealtime milliseconds, used to ignore repeated
     * taps.
     */
    private long mLastClickTime = 0;

    private Button btPrintMov;

    private PrinterManager mPrinterManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movimento__dia__demo__impressao);

        this.txtTeste = findViewById(R.id.txtTeste);
        this.btPrintMov = findViewById(R.id.btPrintMov);

        // The preview shows the text after DE.LimpaEditType, while the print path starts from
        // DE.mov_dia itself.
        txtTeste.setText(DE.LimpaEditType(DE.mov_dia));

        btPrintMov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within DE.bloq_dp_click milliseconds of the last accepted one are dropped:
                // with a value of 1000, a tap 400 ms later does nothing.
                if (SystemClock.elapsedRealtime() - mLastClickTime < DE.bloq_dp_click) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (!DE.usar_impressora) {

                    Toast.makeText(getApplicationContext(), "Aparelho definido para não imprimir.", Toast.LENGTH_LONG).show();
                } else {
                    // Accents are removed before any printer path receives the text.
                    String msgTemp = desacentuaCaracteres(DE.mov_dia);

                    if (DE.impressora_sunmi) {
                        DE.ImprimirSumni(msgTemp);
                    } else {
                        // Bluetooth is opened for each print, and sendData is called whether or
                        // not the opening succeeded.
                        iniciar_ConexaoBlueTooth();
                        try {
                            sendData(msgTemp);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    /**
     * Print service connected successfully
     */
    @Override
    public void onServiceConnected() {
        // PrinterManager calls this once its service connects, and it initialises the printer.
        mPrinterManager.printerInit();
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }


    /**
     * print line breaks
     */
    private void printBreakingLine() {
        mPrinterManager.printText("\n\r" + "\n\r");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPrinterManager.onPrinterStop();
    }


    /**
     * Print simple information to the printer
     *
     * @param text      String information that need to be printed
     * @param textSize  Font size
     * @param font      Typeface
     * @param alignment Aligned format (center or other)
     */
    private void ImprimirTextoSimples(final String text, final int textSize, final int font, final int alignment) {

        // Every line gets the same attribute map: no line spacing, margins of 5, and the caller's
        // size, alignment and typeface.
        Map<String, Integer> formatting = new HashMap<>();
        formatting.put("key_attributes_linespace", 0);//line spacing
        formatting.put("key_attributes_textsize", textSize);// text size
        formatting.put("key_attributes_align", alignment);// display position
        formatting.put("key_attributes_marginleft", 5);// left margin
        formatting.put("key_attributes_marginright", 5);// right margin
        formatting.put("key_attributes_typeface", font);// type

        // Printing runs on the ThreadPoolManager pool; a failure is printed and dropped, so the
        // caller never sees an error.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    mPrinterManager.printTextWithAttributes(text, formatting);// print text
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
     * Inicia a conexao BlueTooth
     */
    protected void iniciar_ConexaoBlueTooth() {
        // The L3V1 printer prints through PrinterManager in sendData, so no Bluetooth connection
        // is opened for it.
        if (DE.impressora_L3V1) {
            return;
        }

        findBT();
        try {
            openBT();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // aberturaBlueTooth is the inherited flag set by the open attempt; when it is false, the
        // only effect is a toast.
        if (!aberturaBlueTooth) {

            Toast.makeText(getApplicationContext(), "Não há conexão com a impressora BlueTooth.", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * encerra a conexao BlueTooth
     */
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
        // Because both pause and stop close the connection, closeBT runs twice when the activity
        // goes to the background.
        encerrar_ConexaoBlueTooth();

    }

    @Override
    protected void onStop() {
        super.onStop();
        encerrar_ConexaoBlueTooth();

    }


    /**
     * Envia a mensagem para a impressora.
     */
    void sendData(String text) throws IOException {
        // Branch order matters: L3V1 and the new module return early, so the later flags only
        // affect the raw-byte path.
        if (DE.impressora_L3V1) {
            text = DE.LimpaEditType(text);

            // Adds two extra lines holding "." after the text, printed by the same per-line call
            // as the receipt.
            text += "\n.\n.";

            String[] linhas_imprimir_string = text.split("\n");
            for (String linha_imp : linhas_imprimir_string) {
                // Each line is sent as its own task with size 28, typeface 1 and alignment 1.
                ImprimirTextoSimples(linha_imp, 28, 1, 1);
            }

            return;
        } else if (DE.NOVO_MODULO_IMPRESSAO) {
            text = DE.LimpaEditType(text);
            BluetoothPrinterUtil.printText(getApplicationContext(), text, 2, 0, 0);
            return;
        }

        if (DE.linha24caracteres) {
            text = DE.LimpaEditType(text);
        }

        if (DE.semFormatacoes) {
            text = DE.LimpaEditType(text);
        }
        try {

            if (DE.impressora_iPosPrinter) {

                text = DE.LimpaEditType(text);

                // arrText starts equal to arrNormal. The two OR steps set its third byte to 0|8,
                // then 8|16, giving 24, and it is written after the alignment bytes.
                byte[] arrText = new byte[]{0x1B, 0x21, 0x00};
                byte[] arrNormal = new byte[]{0x1B, 0x21, 0x00};
                byte[] arrEsquerda = new byte[]{0x1B, 0x61, 0x00};

                arrText[2] = (byte) (arrNormal[2] | 8);
                arrText[2] |= (byte) (arrNormal[2] | 16);//Ligar modo altura dupla

                mmOutputStream.write(arrEsquerda);
                mmOutputStream.write(arrText);

            }

            // DE.bArrMsg splits the text into byte arrays written in order. An exception stops at
            // the failing chunk and is only printed.
            for (byte[] entrada : DE.bArrMsg(text)) {
                mmOutputStream.write(entrada, 0, entrada.length);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new manager is created on every resume, after the previous one is stopped. onDestroy
        // stops the last one created.
        if (mPrinterManager != null) mPrinterManager.onPrinterStop();
        mPrinterManager = new PrinterManager(this, this);
        mPrinterManager.onPrinterStart();

        //verifica se deve fazer logoff
        try {
            // A false result sends the user to Login after clearing DE status; a ParseException is
            // only printed.
            boolean result_verif_hora = Logoff.verifica_hora_reg_x_atual();

            if (!result_verif_hora) {
                Intent intent = new Intent(Movimento_Dia_Demo_Impressao.this, Login.class);

                Movimento_Dia_Demo_Impressao.this.startActivity(intent);
                DE.Limpa_Status();
                Movimento_Dia_Demo_Impressao.this.finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);

        // Back always returns to Principal and finishes this screen, and false is returned for
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, Principal.class);
            startActivity(intent);
            finish();
        }
        return false;
    }
}
