/*
 * Shows the prize list stored in DE.lista_premiadas and prints it when the button is pressed. A
 * click first passes a time-based debounce. The text then has its accents removed and goes to
 * DE.ImprimirSumni or, after opening Bluetooth, to sendData. sendData checks DE flags in a fixed
 * order and prints through the PrinterManager queue, BluetoothPrinterUtil, or raw bytes on the
 * inherited mmOutputStream. The lifecycle matches Premiadas: the manager is rebuilt with a Logoff
 * check on resume, Bluetooth is closed on pause and stop, and Back returns to Premiadas_Lista.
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

public class Premiadas_LIsta_Demo_Impressao extends ImpressaoBT implements PrinterManager.PrinterManagerListener{

    private TextView txtTexto;
    private Button btPrintPrm;
    private PrinterManager mPrinterManager;
    /**
     * elapsedRealtime in milliseconds of the last click that was accepted. Zero means the first
     * click is always accepted.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premiadas__lista__demo__impressao);

        txtTexto = findViewById(R.id.txtTexto);
        btPrintPrm = findViewById(R.id.btPrintPrm);
        txtTexto.setText(DE.LimpaEditType(DE.lista_premiadas));

        btPrintPrm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks closer together than DE.bloq_dp_click milliseconds are dropped. With a
                // threshold of 1000, a second tap 400 ms after the first does nothing.
                if (SystemClock.elapsedRealtime() - mLastClickTime < DE.bloq_dp_click){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if(DE.usar_impressora){
                    // Accents are removed here, so sendData receives text that is already
                    // converted.
                    String texto = desacentuaCaracteres(DE.lista_premiadas);
                    if(DE.impressora_sunmi){
                        DE.ImprimirSumni(texto);
                    } else {
                        // The link is opened on every print, and sendData runs even when the
                        // opening failed.
                        iniciar_ConexaoBlueTooth();
                        try {
                            sendData(texto);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(),"Aparelho definido para não imprimir.",Toast.LENGTH_LONG).show();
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

    private void printBreakingLine() {
        mPrinterManager.printText("\n\r\n\r");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPrinterManager.onPrinterStop();
    }

    /**
     * Queues one attributed print call on the shared thread pool and returns at once. Errors are
     * only logged.
     */
    private void ImprimirTextoSimples(final String text, int textsize,int typeface, int align) {
        final Map<String, Object> param = new HashMap<>();
        param.put("key_attributes_linespace", 0);
        param.put("key_attributes_textsize", textsize);
        param.put("key_attributes_align", align);
        param.put("key_attributes_marginleft", 5);
        param.put("key_attributes_marginright", 5);
        param.put("key_attributes_typeface", typeface);
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    mPrinterManager.printTextWithAttributes(text, param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    void openBT() throws IOException {
        super.openBT();
    }

    void findBT() {
        super.findBT();
    }

    void closeBT() throws IOException {
        super.closeBT();
    }

    protected void iniciar_ConexaoBlueTooth(){
        findBT();
        try {
            openBT();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(!aberturaBlueTooth){
            Toast.makeText(getApplicationContext(),"Não há conexão com a impressora BlueTooth.",Toast.LENGTH_LONG).show();
        }
    }

    protected void encerrar_ConexaoBlueTooth(){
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

    protected void onStop(){
        super.onStop();
        encerrar_ConexaoBlueTooth();
    }

    void sendData(String msg) throws IOException {
        if(DE.impressora_L3V1){
            // The two extra "." lines are printed after the list. Here each line is queued at size
            // 26, smaller than the receipt in Premiadas.
            String corpo = DE.LimpaEditType(msg)+"\n.\n.";
            String[] vet = corpo.split("\n");
            for(String v:vet){
                int align = 1;
                int textsize = 26;
                int typeface = 1;
                ImprimirTextoSimples(v, textsize, typeface, align);
            }
            return;
        }

        // The new module takes precedence over every raw-stream option below and returns without
        // writing to mmOutputStream.
        if(DE.NOVO_MODULO_IMPRESSAO){
            String texto = DE.LimpaEditType(msg);
            BluetoothPrinterUtil.printText(getApplicationContext(), texto, 2, 0, 0);
            return;
        }

        // Either flag, linha24caracteres or semFormatacoes, sends the text through
        // DE.LimpaEditType. When both are set, it passes through twice.
        if(DE.linha24caracteres){
            msg = DE.LimpaEditType(msg);
        }
        if(DE.semFormatacoes){
            msg = DE.LimpaEditType(msg);
        }
        try {
            if(DE.impressora_iPosPrinter){
                msg = DE.LimpaEditType(msg);

                byte[] PRINTER_FORMAT = {0x1b, 0x21, 0x00};
                byte[] PRINTER_DEFAULT = {0x1b, 0x21, 0x00};  //Startup Size
                byte[] JUSTIFY_LEFT = {0x1B, 0x61, 0x00};

                // In ESC/POS the command ESC ! n sets print modes. Bit 8 is emphasised, and the
                // second line adds bit 16, so the byte ends as 24 (0x18).
                PRINTER_FORMAT[2] = (byte) (PRINTER_DEFAULT[2] | 8);//bold (fat text)
                PRINTER_FORMAT[2] |= (byte) (PRINTER_DEFAULT[2] | 16); //double strike

                // Left alignment and the print mode are sent before the text so that they apply to
                // it.
                mmOutputStream.write(JUSTIFY_LEFT);
                mmOutputStream.write(PRINTER_FORMAT);
            }

            //início loop
            for (byte[] m:DE.bArrMsg(msg)) {
                mmOutputStream.write(m, 0, m.length);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recreated on every resume: the previous instance is stopped here, and onDestroy stops the
        // last one.
        if (mPrinterManager != null) mPrinterManager.onPrinterStop();
        mPrinterManager = new PrinterManager(this, this);
        mPrinterManager.onPrinterStart();

        try {
            // When Logoff reports the session has expired, the user goes back to Login with
            // DE.Limpa_Status cleared, and a ParseException is only logged.
            boolean esta_liberado = Logoff.verifica_hora_reg_x_atual();
            if(!esta_liberado){
                startActivity(new Intent(Premiadas_LIsta_Demo_Impressao.this, Login.class));
                DE.Limpa_Status();
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        // Back returns to Premiadas_Lista and finishes this screen, and false is returned for
        // every key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent myIntent = new Intent(Premiadas_LIsta_Demo_Impressao.this, Premiadas_Lista.class);
            Premiadas_LIsta_Demo_Impressao.this.startActivity(myIntent);
            this.finish();
        }
        return false;
    }
}
