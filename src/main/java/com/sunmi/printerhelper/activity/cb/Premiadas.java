/*
 * Checks whether a ticket number has won a prize and, on request, prints a receipt for it. The
 * Consultar button cleans and pads the typed number into the shared parametros string. The
 * SolicitaDados task sends that string through ConexaoBase on a background thread and turns the
 * status code in the reply into a toast or, for a prize, a confirmation dialog. Printing goes to
 * DE.ImprimirSumni, to the PrinterManager line queue, or to the Bluetooth stream inherited from
 * ImpressaoBT. onResume rebuilds mPrinterManager and runs the Logoff check, while onPause and
 * onStop both close the Bluetooth link.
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

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements PrinterManagerListener so that the manager built in onResume can call back into
 * onServiceConnected.
 */
public class Premiadas extends ImpressaoBT implements PrinterManager.PrinterManagerListener{

    private EditText edtPos,edtNsu,edtBilhete;
    private Button btConsultar,btListaPremiadas;
    /**
     * Request text written by the Consultar click handler and read by
     * SolicitaDados.doInBackground, so a retried task resends the same query.
     */
    private String parametros;
    /**
     * Shown in onPreExecute and dismissed in onPostExecute, so each running SolicitaDados task
     * owns it for its lifetime.
     */
    private ProgressDialog pd;
    /**
     * Null until the first onResume, and replaced on every later resume.
     */
    private PrinterManager mPrinterManager;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premiadas);

        edtPos = findViewById(R.id.edtBilhetePosPrm);
        edtNsu = findViewById(R.id.edtBilheteNsuPrm);
        edtBilhete = findViewById(R.id.edtBilhete);
        btConsultar = findViewById(R.id.btConsultar);
        btListaPremiadas = findViewById(R.id.btListaPremiadas);

        edtBilhete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke hands the whole current text to DE.MascararNumeroBilheteEditText
                // together with the field itself.
                DE.MascararNumeroBilheteEditText(edtBilhete, s, getApplicationContext());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btConsultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dots in the typed text are dropped before validation, so "12.345" becomes
                // "12345", and input made only of dots counts as empty.
                String bilhete = edtBilhete.getText().toString().replaceAll("\\.","");
                if(bilhete.equals("")){
                    Toast.makeText(Premiadas.this,"Informe o número do Bilhete",Toast.LENGTH_SHORT).show();
                } else {
                    // Left-pads to eight digits: "12345" becomes "00012345". Input that already
                    // has eight or more characters is sent unchanged.
                    while (bilhete.length()<8){
                        bilhete = "0"+bilhete;
                    }

                    // The request is "211", then DE.num_pos, a space and the padded ticket, with
                    // no separator between the prefix and the terminal number.
                    parametros = "211" + DE.num_pos + " " + bilhete;
                    conectar();
                }
            }
        });

        btListaPremiadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Premiadas.this,Premiadas_Lista.class);
                startActivity(intent);
                // Finishing here keeps this screen off the back stack, so leaving the list does
                // not return to it.
                finish();
            }
        });

        edtPos.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the field empties it. Returning false lets the normal touch
                // handling still run, so focus and cursor placement work as usual.
                edtPos.setText("");
                return false;
            }
        });

        InputMethodManager imm;
        edtBilhete.requestFocus();
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtNsu, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onServiceConnected() {
        // Called once the PrinterManager started in onResume has connected, which makes it the
        // first point where the printer can be initialised.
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
        // Stops the manager assigned by the last onResume.
        mPrinterManager.onPrinterStop();
    }

    /**
     * Builds the attribute map with fixed zero line spacing and left and right margins of 5, then
     * queues one printTextWithAttributes call on the shared thread pool. The method returns before
     * anything is printed, and print errors are only logged.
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

    public void conectar(){
        // When DE.test_section is set, nothing is sent and no message is shown.
        if(DE.test_section){
            return;
        }
        //Verifica se há uma conexão com a internet no momento
        ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo  networkInfo  =  cm.getActiveNetworkInfo();
        // A request starts only when an active network reports itself connected. In every other
        // case the user just sees a toast.
        if  (networkInfo  !=  null  &&  networkInfo.isConnected()){
            //Conecta ao servidor dos servidores
            new SolicitaDados().execute("203.0.113.10:3040");
        } else{
            Toast.makeText(getApplicationContext(),"Não há conexão com a internet.",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass still gets every key. Back additionally opens Principal and closes this
        // screen. Returning false lets other handlers see the event too.
        super.onKeyDown(keyCode, event);
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent myIntent = new Intent(Premiadas.this, Principal.class);
            Premiadas.this.startActivity(myIntent);
            this.finish();
        }
        return false;
    }

    private class SolicitaDados extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Cancelable, so the user can dismiss the dialog, but the task keeps running and still
            // reaches onPostExecute.
            pd = ProgressDialog.show(Premiadas.this,"","Conectando...");
            pd.setCancelable(true);
        }

        @Override
        protected String doInBackground(String... params) {
            String dados = null;

            try {
                // Sends the shared parametros string. An IOException becomes null, which
                // onPostExecute reports as an unstable connection.
                dados = ConexaoBase.main(parametros,"","premiadas", null);
            } catch (IOException e) {
                dados = null;
            }
            return dados;
        }

        @Override
        protected void onPostExecute(String dados) {
            pd.dismiss();

            if(dados == null){
                Toast.makeText(getApplicationContext(),"Erro: Não há uma conexão estável com a Internet.",Toast.LENGTH_LONG).show();
                return;
            }
            // These two replies mean another attempt is needed. The progress text is shown and a
            // fresh task is started, which resends the same parametros.
            if(dados.equals("Conexão 2/3") || dados.equals("Conexão 3/3")){
                Toast.makeText(getApplicationContext(),dados,Toast.LENGTH_SHORT).show();
                new SolicitaDados().execute("");
            } else {

                if(dados.equals("erro_server_3_off")){
                    Toast.makeText(getApplicationContext(),"Não é possível conectar neste momento.",Toast.LENGTH_SHORT).show();
                    return;
                }
                String retorno = "";
                // Characters 4 to 6 of the reply hold the three-digit status code that selects the
                // branch below.
                String opcao = dados.substring(4,7);
                switch(opcao){
                    case "200":
                        //Pule premiada
                        String nsu = dados.substring( 7,13);
                        String id = dados.substring(13,19);
                        String cents = dados.substring(19);
                        int n_cents = Integer.parseInt(cents);
                        // The amount is converted from cents, so "001250" becomes 1250 and then
                        // 12.50, which is shown with two decimals.
                        double val = n_cents / 100.0;
                        AlertDialog.Builder dialog = new AlertDialog.Builder(Premiadas.this);
                        dialog.setMessage("O total de premiação dessa pule é de "+String.format("R$ %.2f", val)+". \nNsu: "+nsu+" Id: "+id+"\n\nDeseja imprimir esta premiação?")
                        .setCancelable(false)
                        .setNegativeButton("Não",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        // Declining only clears the NSU field. The ticket text
                                        // stays in place.
                                        edtNsu.setText("");
                                    }
                                })
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // When DE.usar_impressora is off, no receipt is built and a toast
                                // is shown instead.
                                if(DE.usar_impressora){
                                    Calendar agora = Calendar.getInstance();
                                    int dia = agora.getTime().getDate();
                                    int mes = agora.getTime().getMonth()+1;
                                    // Date.getYear counts from 1900, so subtracting 100 leaves a
                                    // year counted from 2000, which is printed without padding.
                                    int ano = (agora.getTime().getYear())-100;//no Android tem que diminuir 100 do ano atual
                                    int hora = agora.getTime().getHours();
                                    int min = agora.getTime().getMinutes();
                                    // Hours and minutes are zero-padded to two digits, for example
                                    // 7:05 becomes "07:05". Day and month are not padded.
                                    String data_hora = dia+"/"+mes+"/"+ano+" "+((hora>9) ? ""+hora : "0"+hora)+":";
                                    data_hora += ((min>9) ? ""+min : "0"+min);
                                    String cupom = "<c>"+DE.nome_ponto+DE.imp_separador_igual+
                                            "PREMIOS DE PULE"+DE.imp_separador_igual+
                                            "TERM: "+DE.num_pos+"\n"+
                                            "EMISSAO: "+data_hora+"\n"+
                                            "NSU: "+nsu+" ID: "+id+"\n"+
                                            "BILHETE: "+edtBilhete.getText().toString()+
                                            DE.imp_separador_menos+
                                            "TOTAL: "+String.format("R$ %.2f", val)+DE.imp_separador_igual+"\n\n";
                                    if(DE.impressora_sunmi){
                                        DE.ImprimirSumni(cupom);
                                    } else {
                                        // The Bluetooth link is opened right before sending.
                                        // sendData then chooses between the L3 queue and the raw
                                        // stream.
                                        iniciar_ConexaoBlueTooth();
                                        try {
                                            sendData(cupom);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(),"Aparelho definido para não imprimir.",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        AlertDialog alert = dialog.create();
                        alert.setTitle("Consulta de Premiação");
                        alert.show();
                        break;
                    case "201":
                        //Pule não premiada
                        retorno = "Não há prêmios nessa pule.";
                        break;
                    case "202":
                        //Pule já paga
                        retorno = "Essa pule já foi paga.";
                        break;
                    case "203":
                        //Pule não encontrada
                        retorno = "Bilhete não encontrado.";
                        break;
                    case "204":
                        //Permissão de consulta negada
                        retorno = "Não há permissão para a consulta.";
                        break;
                    default:
                        //Algum erro durante a consulta
                        retorno = "Erro: "+dados;
                        break;
                }
                // retorno stays empty only in the prize case, where the dialog replaces the toast.
                if(!retorno.equals("")){
                    Toast.makeText(getApplicationContext(),retorno,Toast.LENGTH_LONG).show();
                }
            }
        }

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

    /**
     * findBT must run before openBT. Success is read afterwards from the inherited
     * aberturaBlueTooth flag, and failure only produces a toast.
     */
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
        // Both onPause and onStop close the link, so closeBT can run twice in a row when the
        // activity goes to the background.
        encerrar_ConexaoBlueTooth();
    }

    protected void onStop(){
        super.onStop();
        encerrar_ConexaoBlueTooth();
    }

    protected void onResume(){
        super.onResume();

        // A new manager is made on every resume, so the previous one is stopped first.
        // onServiceConnected and onDestroy use the instance assigned last.
        if (mPrinterManager != null) mPrinterManager.onPrinterStop();
        mPrinterManager = new PrinterManager(this, this);
        mPrinterManager.onPrinterStart();

        try {
            // When Logoff reports the session is no longer allowed, the user is sent to Login,
            // DE.Limpa_Status is called and this screen closes. A ParseException is only logged
            // and leaves the user here.
            boolean esta_liberado = Logoff.verifica_hora_reg_x_atual();
            if(!esta_liberado){
                startActivity(new Intent(this, Login.class));
                DE.Limpa_Status();
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    void sendData(String msg) throws IOException {
        // Every message gets the "<4><2>" prefix and has its accents removed by
        // desacentuaCaracteres before either output path sees it.
        String texto = "<4><2>"+desacentuaCaracteres(msg);

        if(DE.impressora_L3V1){
            // Two "." lines are appended, so the split yields two extra lines after the receipt.
            // Each line is queued separately at size 28, typeface 1 and alignment 1.
            String corpo = DE.LimpaEditType(texto)+"\n.\n.";
            String[] vet = corpo.split("\n");
            for(String v:vet){
                int align = 1;
                int textsize = 28;
                int typeface = 1;
                ImprimirTextoSimples(v, textsize, typeface, align);
            }
            return;
        }

        // DE.semFormatacoes decides whether the text goes through DE.LimpaEditType before it is
        // chunked.
        if(DE.semFormatacoes){
            texto = DE.LimpaEditType(texto);
        }
        try {
            //início loop
            for (byte[] m:DE.bArrMsg(texto)) {
                mmOutputStream.write(m, 0, m.length);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
