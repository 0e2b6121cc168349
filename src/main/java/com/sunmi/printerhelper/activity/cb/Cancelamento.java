/*
 * Lets an operator cancel a ticket by its number and optionally print a cancellation receipt. The
 * click handler builds the request string in parametros, conectar checks the network, and
 * SolicitaDados sends it through ConexaoBase.main off the UI thread, then maps the reply's status
 * code to a toast. On success it stores the NSU and Id and offers a receipt, which
 * Imprimir_Cancelamento formats and sends through DE.ImprimirSumni, the PrinterManager line path
 * or the inherited Bluetooth stream, chosen by DE flags. onResume rebuilds the PrinterManager and
 * runs Logoff's time check, while onPause and onStop close the Bluetooth link.
 */
package com.sunmi.printerhelper.activity.cb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.cb.L3print.PrinterManager;
import com.sunmi.printerhelper.activity.cb.L3print.ThreadPoolManager;
import com.sunmi.printerhelper.activity.cb.classes.BluetoothPrinterUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Inherits from ImpressaoBT the Bluetooth calls that the overrides below pass to, and listens to
 * PrinterManager so the printer is initialised once its service connects.
 */
public class Cancelamento extends ImpressaoBT implements PrinterManager.PrinterManagerListener {

    private Button btCancelar;
    private EditText edtPos, edtNsu, edtBilhete;
    private ProgressDialog pd;
    /**
     * parametros is written by the click handler and read by SolicitaDados on its background
     * thread; mNsuImp and mIdImp are set only by a "400" reply and read when the receipt is built.
     */
    private String parametros, mNsuImp, mIdImp;
    /**
     * Replaced on every onResume, so no print call here may run before the first resume.
     */
    private PrinterManager mPrinterManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelamento);

        edtPos = findViewById(R.id.edtBilhetePosCanc);
        edtNsu =  findViewById(R.id.edtBilheteNsuCanc);
        edtBilhete = findViewById(R.id.edtBilhete);
        btCancelar = findViewById(R.id.btConsultar);
        // Passes each text change in the ticket field, with the field itself, to
        // DE.MascararNumeroBilheteEditText.
        edtBilhete.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                DE.MascararNumeroBilheteEditText(edtBilhete ,s, getApplicationContext());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Dots are removed, so only the remaining characters count toward the ten-digit
                // length.
                String bilhete = edtBilhete.getText().toString().replaceAll("\\.", "");

                if(bilhete.equals("")){
                    Toast.makeText(Cancelamento.this,"Informe o número do Bilhete", Toast.LENGTH_SHORT).show();
                }else{
                    // Left-pads with zeros to ten characters, for example "12.345" becomes "12345"
                    // and then "0000012345"; a longer number is sent unchanged.
                    while(bilhete.length() < 10){
                        bilhete = "0" + bilhete;
                    }

                    // The request is "408", then DE.num_pos, then the padded ticket, stored in the
                    // field that the background task reads.
                    parametros = "408" + DE.num_pos + bilhete;
                    conectar();
                }
            }
        });

        edtPos.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent arg1) {
                edtPos.setText("");
                // Returning false leaves the touch to the field's normal handling, so it still
                // takes focus after being cleared.
                return false;
            }
        });

        edtBilhete.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtNsu, InputMethodManager.SHOW_IMPLICIT);
    }


    @Override
    public void onServiceConnected() {
        // Called back once the PrinterManager started in onResume has connected to its service.
        mPrinterManager.printerInit();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    private void printBreakingLine() {
        mPrinterManager.printText("\n\r" + "\n\r");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops only the manager made by the latest onResume.
        mPrinterManager.onPrinterStop();
    }

    /**
     * Prints one line through mPrinterManager with zero line spacing, margins of 5 on each side,
     * and the given size, typeface and alignment.
     */
    private void ImprimirTextoSimples(final String text, final int textsize, final int typeface, final int alinhamento) {
        final Map attributes = new HashMap();
        attributes.put("key_attributes_linespace", 0);
        attributes.put("key_attributes_textsize", textsize);
        attributes.put("key_attributes_align", alinhamento);
        attributes.put("key_attributes_marginleft", 5);
        attributes.put("key_attributes_marginright", 5);
        attributes.put("key_attributes_typeface", typeface);

        // Each line becomes its own task on the shared pool, so the call returns before printing;
        // any exception is printed and the line is skipped.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            public void run() {
                try {
                    mPrinterManager.printTextWithAttributes(text, attributes);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    //-----------------------------------------------------------------------------------------

    public void conectar(){
        // When DE.test_section is set, no request is made and nothing is shown.
        if(DE.test_section){
            return;
        }

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Only an active, connected network starts the task; otherwise a toast reports no
        // internet.
        if (networkInfo != null && networkInfo.isConnected()) {

            new SolicitaDados().execute("203.0.113.10:3040");

        } else {
            Toast.makeText(getApplicationContext(), "Não há conexão com a internet.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs the cancel request once; a reply of "Conexão 2/3" or "Conexão 3/3" starts a fresh
     * instance, which reads the same parametros.
     */
    private class SolicitaDados extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(Cancelamento.this, "",
                    "Procurando pule...");
            pd.setCancelable(true);
        }

        @Override
        protected String doInBackground(String... urls) {

            String resposta = null;
            try {
                // An IOException leaves resposta null, which onPostExecute reports as an unstable
                // connection.
                resposta = ConexaoBase.main(parametros, "", "cancelamento", null);
            } catch (IOException e) {

            }

            return resposta;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();

            // A null reply means the request failed, so no status code is parsed.
            if(result == null){
                Toast.makeText(getApplicationContext(), "Erro: Não há uma conexão estável com a Internet.", Toast.LENGTH_LONG).show();
            } else if(result.equals("Conexão 2/3") || result.equals("Conexão 3/3")) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                // Retries with a new task because an AsyncTask can execute only once; the retries
                // end when the server stops replying with these two strings.
                new SolicitaDados().execute("");
            } else if(result.equals("erro_server_3_off")){
                Toast.makeText(getApplicationContext(), "Não é possível conectar neste momento.", Toast.LENGTH_SHORT).show();
            } else {
                // Strips the first four characters of the reply. The next three are the status
                // code. For "400", characters 3 to 9 are the NSU and 9 to 15 the Id, so corpo
                // needs at least 15 characters. Example: "XXXX400123456654321" gives NSU "123456"
                // and Id "654321". An unlisted code leaves mensagem empty, so the toast is blank.
                String corpo = result.substring(4, result.length());
                String mensagem = "";
                switch (corpo.substring(0,3)){
                    case "400":
                        mNsuImp = corpo.substring(3,9);
                        mIdImp = corpo.substring(9,15);
                        mensagem = "Pule cancelada com sucesso\n\nNsu: " + mNsuImp + " Id: " + mIdImp;
                        solicitarImpressaoCancelamento();
                        break;
                    case "401":
                        mensagem = "Erro: Essa pule já foi cancelada.";
                        break;
                    case "404":
                        mensagem = "Erro: Você não tem permissão para cancelar essa pule.";
                        break;
                    case "402":
                        mensagem = "Erro: Esse Bilhete não foi encontrado.";
                        break;
                    case "405":
                        mensagem = "Erro: Já não é mais possível cancelar essa pule.";
                        break;
                }

                Toast.makeText(getApplicationContext(), mensagem, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Shown only after a "400" reply, with no cancel on back; both buttons end by opening
     * Principal and finishing this activity.
     */
    private void solicitarImpressaoCancelamento() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Imprimir comprovante de cancelamento?")
                .setCancelable(false)
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // Without printing, the move happens at once.
                        Intent it = new Intent(Cancelamento.this, Principal.class);
                        startActivity(it);

                        Cancelamento.this.finish();
                    }
                })
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Printing runs before the activity moves on to Principal and finishes.
                        // The move waits behind the L3 lines queued on the thread pool, since
                        // onDestroy stops the printer service they print through.
                        Cancelamento.this.Imprimir_Cancelamento();
                        dialog.cancel();

                        ThreadPoolManager.getInstance().executeTask(() -> runOnUiThread(() -> {
                            Intent it = new Intent(Cancelamento.this, Principal.class);
                            startActivity(it);

                            Cancelamento.this.finish();
                        }));
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("");
        alert.show();
    }

    private void Imprimir_Cancelamento() {
        // The receipt prints the ticket as typed, dots included, unlike the padded number sent in
        // the request.
        String bilhete_imp = edtBilhete.getText().toString(), texto = "";

        Calendar c = Calendar.getInstance();

        // Reads the current day, month, hour and minute; the month is zero-based, hence the plus
        // one.
        int dia = c.getTime().getDate();
        int mes = c.getTime().getMonth() + 1;
        int hora = c.getTime().getHours();
        int minutos = c.getTime().getMinutes();
        String dia_imp, mes_imp, hora_imp, minu_imp;

        // Each part is zero-padded to two digits, so day 5, month 3, 9:07 gives "05/03 09:07".
        if (dia > 9) dia_imp = dia + "/";
        else dia_imp = "0" + dia + "/";

        if (mes > 9) mes_imp = mes + " ";
        else mes_imp = "0" + mes + " ";

        if (hora > 9) hora_imp = hora + ":";
        else hora_imp = "0" + hora + ":";

        if (minutos > 9) minu_imp = minutos + "";
        else minu_imp = "0" + minutos;

        String data_auxiliar = dia_imp + mes_imp + hora_imp + minu_imp;
        // The receipt holds DE.nome_ponto, DE.num_ponto, the date, the NSU, the Id and the ticket,
        // split by DE.imp_separador_igual, ending with three newlines.
        texto = "<c>" + DE.nome_ponto + (DE.imp_separador_igual ) +
                "LOJA: " + DE.num_ponto + "   " + data_auxiliar +
                (DE.imp_separador_igual ) +
                "COMPROVANTE CANCELAMENTO\n" +
                "NSU: " + mNsuImp + " ID: " + mIdImp + "\nBILHETE: " + bilhete_imp + (DE.imp_separador_igual ) +
                "Guarde o comprovante\n\n\n";

        // With DE.usar_impressora off, only a toast is shown and nothing is printed.
        if(DE.usar_impressora){

            if(DE.impressora_sunmi){
                DE.ImprimirSumni(texto);
            } else{
                // Opens the Bluetooth link just before sending; for DE.impressora_L3V1 that call
                // returns at once and sendData prints through PrinterManager.
                iniciar_ConexaoBlueTooth();
                try {
                    // An IOException from sending is printed and the receipt is not retried.
                    sendData(texto);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {
            Toast.makeText(getApplicationContext(),"Aparelho definido para não imprimir comprovante de cancelamento.", Toast.LENGTH_LONG).show();
        }
    }

    //-----------------------------------------------------------------------------------------

    void openBT() throws IOException {
        super.openBT();
    }

    void closeBT() throws IOException {
        super.closeBT();
    }

    void findBT() {
        super.findBT();
    }

    protected void iniciar_ConexaoBlueTooth() {
        // The L3V1 printer needs no Bluetooth link, so find and open are skipped.
        if(DE.impressora_L3V1) return;
        findBT();
        try {
            openBT();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // aberturaBlueTooth is inherited from ImpressaoBT; when it is false after the open
        // attempt, the user is told the printer is not connected.
        if(!aberturaBlueTooth){
            Toast.makeText(getApplicationContext(), "Não há conexão com a impressora " +
                    "BlueTooth.", Toast.LENGTH_LONG).show();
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
     * Closes the Bluetooth link whenever the activity leaves the foreground.
     */
    protected void onPause() {
        super.onPause();
        encerrar_ConexaoBlueTooth();
    }

    /**
     * Closes the link again on stop; closeBT's IOException is only printed.
     */
    protected void onStop() {
        super.onStop();
        encerrar_ConexaoBlueTooth();
    }

    protected void onResume() {
        super.onResume();

        // A new PrinterManager is made on every resume, after the previous one is stopped.
        // onDestroy stops the latest one, and onServiceConnected initialises it.
        if (mPrinterManager != null) mPrinterManager.onPrinterStop();
        mPrinterManager = new PrinterManager(this, this);
        mPrinterManager.onPrinterStart();

        boolean esta_liberado = true;

        try {
            // If the check throws a ParseException, esta_liberado stays true and the user remains
            // here.
            esta_liberado = Logoff.verifica_hora_reg_x_atual();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A failed check opens Login, calls DE.Limpa_Status and finishes this activity.
        if(!esta_liberado){
            Intent it = new Intent(this, Login.class);
            startActivity(it);
            DE.Limpa_Status();

            finish();
        }
    }

    void sendData(String texto) throws IOException {
        // L3V1 takes priority over every other flag: the cleaned text gets two extra "." lines and
        // each line is queued separately, size 28, typeface 1, alignment 1.
        if(DE.impressora_L3V1) {
            String frase_auxiliar = DE.LimpaEditType(texto) +
                    "\n" + "." +
                    "\n" + ".";
            // Splitting on newlines drops the newlines themselves, since each queued call prints
            // one line.
            String[] linhas = frase_auxiliar.split("\n");
            for (String l :linhas) {
                ImprimirTextoSimples(l,28,1,1);
            }
            return;
        }

        // With DE.NOVO_MODULO_IMPRESSAO the cleaned text goes to BluetoothPrinterUtil.printText
        // with arguments 2, 0, 0 and the stream below is not used.
        if(DE.NOVO_MODULO_IMPRESSAO) {
            BluetoothPrinterUtil.printText(getApplicationContext(), DE.LimpaEditType(texto), 2, 0, 0);
            return;
        }

        // Either flag runs the text through DE.LimpaEditType before the chunks are written.
        if(DE.linha24caracteres){
            texto = DE.LimpaEditType(texto);
        }

        if(DE.semFormatacoes){
            texto = DE.LimpaEditType(texto);
        }

        try {

            // For this printer the text is cleaned and two three-byte sequences are written before
            // the message.
            if(DE.impressora_iPosPrinter){
                texto = DE.LimpaEditType(texto);
                byte[] format = {27, 33, 0};
                byte[] alinhamento = {27, 97, 0};
                //0 = esquerda - 1 = Centro - 2 = direita
                byte[] modo_padrao = {27, 33, 0};

                // The third byte of format becomes 8 ORed with 0x10, that is 0x18, because both
                // source bytes are zero.
                format[2] = (byte) (alinhamento[2] | 8);
                format[2] |= (byte) (modo_padrao[2] | 0x10);

                mmOutputStream.write(alinhamento);
                mmOutputStream.write(format);
            }

            // The text is written in the chunks DE.bArrMsg returns; any exception stops the
            // writing and is printed, not rethrown.
            for (byte[] b: DE.bArrMsg(texto)) {
                mmOutputStream.write(b, 0, b.length);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    //-----------------------------------------------------------------------------------------

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        // Back always opens Principal and finishes this activity, after the superclass has handled
        // the key.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Intent it = new Intent(this, Principal.class);
            startActivity(it);

            Cancelamento.this.finish();
        }

        // Returns false for every key, including back.
        return false;
    }

    private void ExibirTeclado(View v, boolean ExibirTeclado){
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);


        // Showing always targets edtNsu, whatever view is passed.
        if(ExibirTeclado){
            inputManager.showSoftInput(edtNsu, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // With no view, a fresh one is made so there is a window token to pass to the hide
            // calls.
            if(v == null) v = new View(getApplicationContext());

            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

}
