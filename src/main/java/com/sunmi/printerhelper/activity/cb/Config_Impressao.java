/*
 * Provides a settings screen for the printer and receipt-sharing options, plus a test print. Each
 * switch or spinner change writes one value into the shared DE fields and the "MyPref" preferences
 * together, and Buscar_e_Preencher_Dados pushes the stored DE values back into the widgets on
 * creation. The test button and sendData choose one print path from the DE flags: the Sunmi call,
 * the L3 PrinterManager, BluetoothPrinterUtil, or raw bytes over the Bluetooth stream opened by
 * the ImpressaoBT superclass. onResume creates the PrinterManager that onDestroy stops. onPause
 * and onStop close the Bluetooth link.
 */
package com.sunmi.printerhelper.activity.cb;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.cb.L3print.PrinterManager;
import com.sunmi.printerhelper.activity.cb.L3print.ThreadPoolManager;
import com.sunmi.printerhelper.activity.cb.classes.BluetoothPrinterUtil;
import com.sunmi.printerhelper.activity.cb.classes.Extracao;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class Config_Impressao extends ImpressaoBT implements PrinterManager.PrinterManagerListener {

    private Button btnTesteImp;
    private Switch swUsarImpressora, swiPosPrinter,swLinha24;
    private Switch swPdf, swCompartilhar, swOptar;
    private Switch swSunmi, swPax,swL3,swSemForm, swZio;
    private Switch  swNovoModuloImp;
    /**
     * Time in SystemClock.elapsedRealtime milliseconds of the last accepted test-button click.
     * Starting at 0 lets the first click through.
     */
    private long mLastClickTime = 0;
    /**
     * Replaced on every onResume. onServiceConnected, onDestroy and the L3 print path all use
     * whichever instance is current.
     */
    private PrinterManager mPrinterManager;

    private Spinner spOrdemExt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_impressao);

        // VARIAVEIS
        swUsarImpressora = findViewById(R.id.swUsarImpressora);
        swPdf = findViewById(R.id.swPdf);
        swCompartilhar = findViewById(R.id.swCompartilhar);
        swOptar = findViewById(R.id.swOptar);
        swLinha24 = findViewById(R.id.swLinha24);
        swNovoModuloImp = findViewById(R.id.swNovoModuloImp);
        swiPosPrinter = findViewById(R.id.swiPosPrinter);
        swSunmi = findViewById(R.id.swSunmi);
        swPax = findViewById(R.id.swPax);
        swZio = findViewById( R.id.swZio);
        swL3 = findViewById(R.id.swL3);

        swSemForm = findViewById(R.id.swSemForm);
        btnTesteImp = findViewById(R.id.btnTesteImp);
        spOrdemExt = findViewById(R.id.spOrdemExt);

        //SPINNER
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ordem_extracoes, R.layout.big_spinner_style);
        spOrdemExt.setAdapter(adapter);
        // Android usually also calls this listener for the initial selection and again after
        // setSelection in Buscar_e_Preencher_Dados, so opening the screen rewrites the stored
        // order and re-sorts the list.
        spOrdemExt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner label itself is stored, not its index. Only "Agrupada" and
                // "Encerramento" trigger a sort of DE.extracoes_novas_list in place; any other
                // label is saved but leaves the list order unchanged.
                DE.OrdemExt = parent.getItemAtPosition(position).toString();

                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                editor.putString("ordem_extracoes", DE.OrdemExt);
                editor.apply();
                switch( DE.OrdemExt){
                    case "Agrupada":
                        Extracao.OrdenarPorOrdem(DE.extracoes_novas_list);
                        break;

                    case "Encerramento":
                        Extracao.OrdenarPorEncerra(DE.extracoes_novas_list);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        //LISTENER - swNovoModuloImp
        swNovoModuloImp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the new print module on disables the per-model switches, because
                // sendData routes everything through BluetoothPrinterUtil before it checks any
                // model flag.
                DE.NOVO_MODULO_IMPRESSAO = aplicarPreferencia(isChecked, "novo_modulo_impressao");
                swSunmi.setEnabled(!isChecked) ;
                swiPosPrinter.setEnabled(!isChecked) ;
                swPax.setEnabled(!isChecked) ;
                swZio.setEnabled(!isChecked) ;
                swL3.setEnabled(!isChecked) ;
                swSemForm.setEnabled(!isChecked) ;
            }
        });

        swiPosPrinter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The returned state goes into the DE flag. The preference write only records
                // which model name is current under "impModelo".
                DE.impressora_iPosPrinter = aplicarPreferenciaImpressora(isChecked, "impressora_iPosPrinter");
            }
        });

        swSunmi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DE.impressora_sunmi = aplicarPreferenciaImpressora(isChecked, "impressora_sunmi");
            }
        });

        swPax.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DE.impressora_Pax = aplicarPreferenciaImpressora(isChecked, "impressora_Pax");
            }
        });

        swZio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DE.impressora_Zio = aplicarPreferenciaImpressora(isChecked, "impressora_Zio");
                // Switching Zio on immediately opens the Bluetooth link and sends its setup tags.
                // Switching it off sends nothing.
                if(isChecked){ impressaoZio();}
            }
        });

        swL3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DE.impressora_L3V1 = aplicarPreferenciaImpressora(isChecked, "impressora_L3V1");
            }
        });

        swSemForm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DE.semFormatacoes = aplicarPreferencia(isChecked, "sem_formatacao");
            }
        });

        swLinha24.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DE.linha24caracteres = aplicarPreferencia(isChecked, "linha24caracteres");
            }
        });

        swUsarImpressora.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DE.usar_impressora = aplicarPreferencia(isChecked, "usar_impressora");
            }
        });

        swPdf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                // Stored as the strings "pdf" or "png" rather than a boolean.
                // Buscar_e_Preencher_Dados treats anything other than "pdf" as unchecked.
                DE.tipo_compartilhamento = (isChecked)? "pdf" :"png";
                editor.putString("tipo_compartilhamento", (isChecked)? "pdf" :"png");
                editor.apply();
            }
        });

        swCompartilhar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DE.compartilhar = aplicarPreferencia(isChecked, "compartilhar");
            }
        });

        swOptar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                // The optar value and any forced values go into one editor and are applied
                // together at the end.
                DE.optar = isChecked;
                editor.putBoolean("optar", isChecked);
                if (isChecked) {
                    // setChecked(true) also fires the other switches' listeners, which write the
                    // same keys. The explicit puts below repeat those values in this editor.
                    swUsarImpressora.setChecked(true);
                    swCompartilhar.setChecked(true);
                    DE.compartilhar = true;
                    editor.putBoolean("compartilhar", true);
                    DE.usar_impressora = true;
                    editor.putBoolean("usar_impressora", true);
                    swUsarImpressora.setEnabled(false);
                    swCompartilhar.setEnabled(false);
                } else {
                    swUsarImpressora.setEnabled(true);
                    swCompartilhar.setEnabled(true);
                }
                editor.apply();
            }
        });



        // Runs after every listener is attached. Any setChecked that changes a switch's state
        // fires its listener, so stored values are written back, and a stored Zio flag opens
        // Bluetooth straight away.
        Buscar_e_Preencher_Dados();

        btnTesteImp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Preventing multiple clicks
                if (SystemClock.elapsedRealtime() - mLastClickTime < DE.bloq_dp_click){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();


                if( !DE.usar_impressora){

                    Toast.makeText(getApplicationContext(),"Aparelho definido para não imprimir.", Toast.LENGTH_LONG).show();
                    return;
                }

                // The Sunmi flag is checked before the Bluetooth path. With it set, no Bluetooth
                // connection is opened and sendData is not used.
                if (DE.impressora_sunmi) {

                    DE.ImprimirSumni("<e><1>ABC\n<c><3>ABC\n<d><4>ABC\n<e><2>ABC\n\n");
                }
                else {

                    // For L3 this returns at once, and sendData then prints through
                    // mPrinterManager instead of the stream.
                    iniciar_ConexaoBlueTooth();

                    try {
                        sendData("<e><1>ABC\n<c><3>ABC\n<d><4>ABC\n<e><2>ABC\n\n");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });




    }


    @Override
    public void onServiceConnected() {
        // Callback from PrinterManager once its service binds. It initializes the printer for the
        // instance created in onResume.
        mPrinterManager.printerInit();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    private void printBreakingLine() {
        mPrinterManager.printText("\n" + "\r"+ "\n"+ "\r");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on onResume having run, since mPrinterManager is only assigned there.
        mPrinterManager.onPrinterStop();
    }



    /**
     * Prints one line through mPrinterManager on a ThreadPoolManager task, so the caller returns
     * before printing ends. Margins of 5 and line spacing 0 are fixed; the other three attributes
     * come from the arguments. Exceptions are only logged.
     */
    private void ImprimirTextoSimples( final String text, int tam, int estilo, int posicao){

        final Map<String, Object> attributes = new HashMap<>();
        attributes.put("key_attributes_linespace",   0);
        attributes.put("key_attributes_textsize",    tam);
        attributes.put("key_attributes_align",       posicao);
        attributes.put("key_attributes_marginleft",  5);
        attributes.put("key_attributes_marginright", 5);
        attributes.put("key_attributes_typeface",    estilo);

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

    /**
     * Copies the current DE values into the widgets without reading preferences itself. The
     * new-module switch is set last, so its listener's enable and disable settings are the ones
     * that remain.
     */
    private void Buscar_e_Preencher_Dados() {

        swUsarImpressora.setChecked(DE.usar_impressora);
        swPdf.setChecked(DE.tipo_compartilhamento.equals("pdf"));
        swCompartilhar.setChecked(DE.compartilhar);
        swOptar.setChecked(DE.optar);
        swLinha24.setChecked(DE.linha24caracteres);
        swSunmi.setChecked(DE.impressora_sunmi);
        swiPosPrinter.setChecked(DE.impressora_iPosPrinter);
        swPax.setChecked(DE.impressora_Pax);
        swZio.setChecked( DE.impressora_Zio);
        swL3.setChecked(DE.impressora_L3V1);
        swSemForm.setChecked(DE.semFormatacoes);
        swNovoModuloImp.setChecked(DE.NOVO_MODULO_IMPRESSAO);

        swSunmi.setEnabled(  !DE.NOVO_MODULO_IMPRESSAO);
        swiPosPrinter.setEnabled( !DE.NOVO_MODULO_IMPRESSAO);
        swPax.setEnabled( !DE.NOVO_MODULO_IMPRESSAO);
        swZio.setEnabled( !DE.NOVO_MODULO_IMPRESSAO);

        swSemForm.setEnabled( !DE.NOVO_MODULO_IMPRESSAO);
        // Encerramento -> 1, qualquer outro valor -> 0
        int indic = 0;
        switch( DE.OrdemExt){
            case "Agrupada": indic = 0; break;
            case "Encerramento": indic = 1; break;
        }
        spOrdemExt.setSelection(indic);
    }

    /**
     * Persists a boolean under the given key and returns it unchanged, so callers can assign the
     * result straight to the matching DE field.
     */
    private boolean aplicarPreferencia(boolean estado, String chave) {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).edit();
        editor.putBoolean(chave, estado);
        editor.apply();
        return estado;
    }

    /**
     * Only the single "impModelo" key is written, never a per-model boolean. Turning any model off
     * clears it to an empty string even if another model is still on. For example, Sunmi on stores
     * "impressora_sunmi", then Pax off stores "".
     */
    private boolean aplicarPreferenciaImpressora(boolean estado, String modelo) {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).edit();
        if( estado){
            editor.putString("impModelo", modelo);

        }else{
            editor.putString("impModelo", "");
        }
        editor.apply();
        return estado;
    }

    //=====================================================================================================================================================
    //   VOLTAR
    //=====================================================================================================================================================
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass handles every key first. Back then goes to Principal and closes this
        // screen, and returning false reports every key as unhandled.
        super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(Config_Impressao.this , Principal.class));
            finish();
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // A new PrinterManager is created and started on every resume; the previous one is stopped first.
        if (mPrinterManager != null) mPrinterManager.onPrinterStop();
        mPrinterManager = new PrinterManager(Config_Impressao.this, this);
        mPrinterManager.onPrinterStart();

        try {
            // When the session check fails, DE status is cleared and the user is sent to Login. A
            // ParseException is only logged, and the user stays on this screen.
            if( !Logoff.verifica_hora_reg_x_atual() ){

                startActivity(new Intent(Config_Impressao.this,Login.class));
                DE.Limpa_Status();
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // Impressoras BlueTooth

    @Override
    void openBT() throws IOException {
        // These overrides only forward to ImpressaoBT, so the stream, the connection flag and
        // their state all live in the superclass.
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

    // this will find a bluetooth printer device
    protected void iniciar_ConexaoBlueTooth() {

        // L3 printing goes through mPrinterManager, so no Bluetooth device is searched for or
        // opened.
        if( DE.impressora_L3V1) return;

        findBT();
        try {
            openBT();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // openBT failures are only logged. The toast depends on the inherited aberturaBlueTooth
        // flag, not on whether an exception happened.
        if( !aberturaBlueTooth){
            Toast.makeText(getApplicationContext(),"Não há conexão com a impressora BlueTooth.", Toast.LENGTH_LONG).show();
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
        // Closing on both pause and stop means a test print needs a fresh connection each time the
        // screen returns to the front. The test button and Zio switch open one for that reason.
        encerrar_ConexaoBlueTooth();
    }

    @Override
    protected void onStop() {
        super.onStop();
        encerrar_ConexaoBlueTooth();
    }

    // send data to the PRINTER device
    void sendData( String msg) throws IOException {

        if( DE.impressora_L3V1 ){

            // Adding "\n.\n." makes the split end with two "." lines after the message. For
            // example, "A\nB" becomes "A", "B", ".", "." and four print tasks of size 28, typeface
            // 1, alignment 1. Empty lines inside the message are kept; trailing empty strings are
            // not, but here the message always ends in ".".
            msg = DE.LimpaEditType(msg) + "\n" + ".\n" + "." ;
            for (String text : msg.split("\n")) {
                ImprimirTextoSimples(text, 28, 1, 1);
            }
            return;
        }

        if (DE.NOVO_MODULO_IMPRESSAO) {

            // The activity's own Bluetooth link is closed before BluetoothPrinterUtil prints, and
            // it is not reopened afterward.
            encerrar_ConexaoBlueTooth();

            msg = DE.LimpaEditType( msg );

            BluetoothPrinterUtil.printText(getApplicationContext(), msg, 2, 0, 0);

            return;
        }

        // If both flags are set, LimpaEditType runs twice on the same text.
        if (DE.linha24caracteres) {
            msg = DE.LimpaEditType(msg);
        }
        if (DE.semFormatacoes) {
            msg = DE.LimpaEditType(msg);
        }

        try {

            // The alignment and text-mode bytes go out before the message body on this same
            // stream.
            if (DE.impressora_iPosPrinter) {

                msg = DE.LimpaEditType( msg );

                // Final bytes sent are arrText = {0x1B, 0x21, 0x10}, because the second assignment
                // replaces the first.
                byte[] arrText = new byte[]{0x1B, 0x21, 0x00};  // modo de texto enviado
                byte[] arrNormal = new byte[]{0x1B, 0x21, 0x00};
                arrText[2] = (byte) (arrNormal[2] | 0x08);
                arrText[2] = (byte) (arrNormal[2] | 0x10);
                byte[] arrEsquerda = new byte[]{0x1B,0x61,0x00};
                mmOutputStream.write(arrEsquerda);
                mmOutputStream.write(arrText);

            }
            // DE.bArrMsg splits the message into byte blocks, which are written in order. An
            // exception in any write, including one caused by a stream that was never opened, is
            // logged and stops the remaining blocks.
            for (byte[] bloco : DE.bArrMsg( msg)) {
                mmOutputStream.write(bloco, 0, bloco.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //ZIO
    private void impressaoZio() {

        // Opens the Bluetooth link itself and leaves it open after sending the setup tags. The
        // link is closed later in onPause or onStop.
        findBT();

        try {
            openBT();

            String comandos = "<e><4><2>\n";

            try {
                // Write errors are caught here and connection errors in the outer catch. Either
                // way the toast below still reports a link that did not open.
                for (byte[] bloco : DE.bArrMsg( comandos )) {
                    mmOutputStream.write(bloco, 0, bloco.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        if( !aberturaBlueTooth){
            Toast.makeText(getApplicationContext(),"Não há conexão com a impressora BlueTooth.", Toast.LENGTH_LONG).show();
        }
    }

}
