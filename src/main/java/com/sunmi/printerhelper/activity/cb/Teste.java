/*
 * Drives a test screen for a built-in printer and a Bluetooth printer, and turns fixed-width
 * server replies into receipt text. onCreate puts a sample receipt into the edit field and wires
 * two buttons: the first queues an image and then each line of that text on a thread pool, picking
 * size and alignment per line; the second closes and reopens a Bluetooth link once permissions are
 * granted. onResume builds a fresh PrinterManager, whose onServiceConnected callback initialises
 * the printer. Other methods parse statement and draw-result strings into text shown in
 * txtResposta, keep a counter in SQLite, write bytes to an output stream and fetch a statement in
 * the background.
 */
package com.sunmi.printerhelper.activity.cb;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.SQLite.BancoController;
import com.sunmi.printerhelper.activity.cb.L3print.PrinterManager;
import com.sunmi.printerhelper.activity.cb.L3print.ThreadPoolManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Extends ImpressaoBT but also keeps a separate ImpressaoBT in bt; button two acts on bt, while
 * sendData writes to the inherited mmOutputStream.
 */
public class Teste extends ImpressaoBT implements PrinterManager.PrinterManagerListener {

    /**
     * A second instance, distinct from this activity; button two closes, finds and opens its link
     * and reads its aberturaBlueTooth flag.
     */
    private ImpressaoBT bt = new ImpressaoBT();

    private EditText edtMsg;
    private EditText edtRsp;
    private TextView txtResposta;
    private Button btTeste;
    private Button btTeste2;

    /**
     * Null until the first onResume and replaced on every resume; queued print tasks read this
     * field when they run, not when they are queued.
     */
    private PrinterManager mPrinterManager;
    /**
     * Application context, used to decode the bitmap resource.
     */
    private Context context;

    /**
     * Set in onPreExecute and dismissed in onPostExecute of SolicitaDados.
     */
    private ProgressDialog pd;

    /**
     * Static, so shared by every instance; passed as the first argument to ConexaoBase.main.
     */
    private static String parametros ="";
    /**
     * Kept as a field because AddLinhaTipoDesp appends expense lines to it while gerarExtrato
     * builds a record.
     */
    String mDesp_imp ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_teste);

        // The application context rather than the activity, so holding it does not keep the
        // activity alive.
        context = this.getApplicationContext();

        btTeste = findViewById(R.id.btTeste);
        btTeste2 = findViewById(R.id.btTeste2);

        edtMsg = findViewById(R.id.edtMsg);
        edtRsp = findViewById(R.id.edtRsp);

        txtResposta = findViewById(R.id.txtResposta);

        String msgImp ="";
        // Sample receipt; its <c> markers and dash or equals lines decide how button one prints
        // each line.
        msgImp = "<c>LOTERIAS\n------------------------\n<c>* MOVIMENTO DO DIA *\n------------------------\nTERM: 6052       LOJA: 0001\n28/03/23     21:28:51\n------------------------\nDATA           28/03/23\nEXTRACOES:" +
               "\nPT Rio 18h:              R$ 0,03\n\n------------------------\nMOVIMENTO:               R$ 0,03\n========================\n";
        edtRsp.setText(msgImp);

        // Built from 24-character digit runs; where a run has no trailing newline the next run
        // joins it, so a line here can reach 48 characters.
        msgImp = "012345678901234567890123\n"+            // 24
                "012345678901234567890123\n"+
                "\n"+
                "012345678901234567890123"+
                "012345678901234567890123\n"+
                "012345678901234567890123\n"+
                "\n"+
                "012345678901234567890123";

        msgImp += "012345678901234567890123\n"+            // 24
                "012345678901234567890123\n"+
                "\n"+
                "012345678901234567890123";

        msgImp += "012345678901234567890123\n"+            // 24
                "012345678901234567890123\n"+
                "\n"+
                "012345678901234567890123";

        msgImp += "012345678901234567890123\n"+            // 24
                "012345678901234567890123\n"+
                "\n"+
                "012345678901234567890123";

        msgImp += "012345678901234567890123\n"+            // 24
                "012345678901234567890123\n"+
                "\n"+
                "012345678901234567890123";

        btTeste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image task is queued first, then one task per text line.
                imprimirBitmap();

                // String.split drops trailing empty strings but keeps inner ones, so a blank line
                // between lines is still printed as an empty item.
                String linhas[] = edtRsp.getText().toString().split("\n");
                for (String item : linhas) {
                    String cod = "";
                    int tam = 28;
                    int alinhamento = 1;

                    // A line holding <c>, five dashes or six equals signs prints at size 36 with
                    // alignment 0 and the <c> marker removed; any other line prints at size 28
                    // with alignment 1. Example: the dash separator gets size 36, "TERM: 6052
                    // LOJA: 0001" gets 28.
                    if(!item.contains("<c>") && !item.contains("-----") && !item.contains("======")) {
                        tam = 28; alinhamento = 1;
                    } else {
                        cod = "<c>";
                        tam = 36; alinhamento = 0;
                        item = item.replaceAll(cod,"");
                    }

                    // The bold argument is fixed at 1 and goes into the typeface attribute.
                    ImprimirTextoSimples(item,tam,1,alinhamento);
                }
            }
        });

        btTeste2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The link is closed before any permission check; a failure only shows a toast
                    // and the handler goes on.
                    bt.closeBT();
                } catch (IOException ex) {
                    Toast.makeText(getApplicationContext(),"N\u00e3o foi poss\u00edvel encerrar o BlueTooth.", Toast.LENGTH_SHORT).show();
                }

                // Android 12 (S) and later know only BLUETOOTH_CONNECT and BLUETOOTH_SCAN, earlier
                // releases only BLUETOOTH and BLUETOOTH_ADMIN. Both of this release's must be
                // granted; if either is missing, both are requested with request code 0.
                String[] permissoes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}
                        : new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
                // Both permissions for this release must be granted before the link is touched.
                if(ContextCompat.checkSelfPermission(getApplicationContext(), permissoes[0]) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getApplicationContext(), permissoes[1]) == PackageManager.PERMISSION_GRANTED) {

                    // findBT runs before openBT; an openBT failure is only logged, and success is
                    // then judged from bt.aberturaBlueTooth.
                    bt.findBT();
                    try {
                        bt.openBT();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    if (!bt.aberturaBlueTooth) {
                        Toast.makeText(getApplicationContext(), "N\u00e3o h\u00e1 conex\u00e3o com a impressora BlueTooth.", Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // No connection is tried in this click; pressing again after granting runs the
                    // branch above.
                    ActivityCompat.requestPermissions(Teste.this, permissoes, 0);

                }
            }
        });

    }


    /**
     * Listener callback; initialises the printer through whichever manager onResume created last.
     */
    @Override
    public void onServiceConnected() {
        mPrinterManager.printerInit();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * Prints two newlines directly on the calling thread, not through the thread pool.
     */
    private void printBreakingLine(){
        mPrinterManager.printText("\n\n");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new manager is created on every resume; the previous one is stopped first, and onDestroy stops the last.
        if (mPrinterManager != null) mPrinterManager.onPrinterStop();
        // The activity is passed for both arguments; as a PrinterManagerListener it can receive
        // onServiceConnected.
        mPrinterManager = new PrinterManager(this,this);
        mPrinterManager.onPrinterStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the manager created by the last onResume.
        mPrinterManager.onPrinterStop();
    }

    /**
     * Builds a fresh attribute map per call, so queued tasks never share one: line spacing 0, left
     * and right margins 5, size, alignment, and bold as typeface. The print runs on the shared
     * pool, and any exception is only logged.
     */
    private void ImprimirTextoSimples(final String text,int size,int bold, int align) {
        // Final so the anonymous Runnable can capture it.
        final Map<String, Object> attributes = new HashMap<String, Object>();

        attributes.put("key_attributes_linespace", 0);
        attributes.put("key_attributes_textsize", size);// tamanho
        attributes.put("key_attributes_align", align);// alinhamento
        attributes.put("key_attributes_marginleft",5);
        attributes.put("key_attributes_marginright",5);
        attributes.put("key_attributes_typeface", bold);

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
     * Decodes the drawable on every call and queues it with alignment 2 and margins of 10; print
     * errors are only logged.
     */
    private void imprimirBitmap() {

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.taca_campeao);
        final Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("key_attributes_align", 2);
        attributes.put("key_attributes_marginleft",10);
        attributes.put("key_attributes_marginright",10);

        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    mPrinterManager.printBitmap(bitmap, attributes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void DoubleToMonetaryString(Double value){
        try {
            // String.format without a locale uses the default one, so 3.5 shows as "3.50" or
            // "3,50" by device locale; any exception is swallowed and the field stays unchanged.
            String monetario = String.format("%.2f", value);
            edtRsp.setText(monetario);
        }catch (Exception e){
        }
    }

    /**
     * Records in edtRsp are split on '#'. Each holds 8-digit amounts in cents at fixed offsets: 0
     * devia, 8 gross, 16 prizes, 24 commission, 32 sent, 40 to send, 56 received, 64 balance, a
     * 6-digit date at 73, net at 79, and from 87 optional expense blocks. The text is built for
     * txtResposta and not printed.
     */
    private void gerarExtrato(){
        Double devia =0.0, mov_bruto =0.0, mov_liquido =0.0, comissao =0.0, mandar =0.0, premios =0.0, enviou =0.0, recebeu =0.0, despesas =0.0, saldo =0.0, tot_desp=0.0;
        String saldo_imp="HAVER:", mTipo_desp= "";

        String resp = edtRsp.getText().toString();

        String ArrayResultado[] = resp.split("#");

        // The header takes its shop and terminal values from DE and ends with a fixed date text.
        String msgImp = "<c>" + DE.nome_ponto + DE.imp_separador_igual + "undd_nomeTERM: " + DE.num_pos + "\nLOJA: " + DE.num_ponto + "     EXTRATO" + DE.imp_separador_igual + "<c>FECHAMENTOS" + DE.imp_separador_igual +
                "<c>31/12/2021   23:59:59\n\n";

        for (int i=0; i < ArrayResultado.length; i++){
            String mRes = ArrayResultado[i].substring(0);
            if(i == 0) {
                // The first record starts after a 4-character prefix; later ones keep only the
                // part before their first '@'.
                mRes = mRes.substring(4);
            } else {
                String tmp[] = mRes.split("@");
                mRes = tmp[0];
            }

            // Each amount is parsed as cents, so "00001250" becomes 12.5.
            devia = (Double.parseDouble(mRes.substring(0,8))/100);
            mov_bruto = (Double.parseDouble(mRes.substring(8,16))/100);
            premios = (Double.parseDouble(mRes.substring(16,24))/100);
            comissao = (Double.parseDouble(mRes.substring(24,32))/100);
            enviou = (Double.parseDouble(mRes.substring(32,40))/100);

            // valor negativo vem com '-' em meio aos digitos
            String msg = mRes.substring(40,48);
            // Any hyphen becomes '0' and a leading '-' replaces the first character. Example
            // "000-1234" becomes "-0001234", parsed as -12.34; further passes give the same
            // string.
            for (int i1 = 1; i1 < msg.length(); i1++){
                if (msg.contains("-")){
                    String semHifens = msg.replaceAll("-","0");
                    msg = "-"+ semHifens.substring(1,semHifens.length());
                }
            }

            mandar = (Double.parseDouble(msg)/100);
            recebeu = (Double.parseDouble(mRes.substring(56,64))/100);
            saldo = (Double.parseDouble(mRes.substring(64,72))/100);
            // Index 72 is skipped; the six date digits get slashes after pairs, so "280323"
            // becomes "28/03/23".
            String mDia = mRes.substring(73,79);
            mDia = mDia.substring(0,2) + "/" + mDia.substring(2,4) + "/" + mDia.substring(4,6);
            mov_liquido = (Double.parseDouble(mRes.substring(79,87))/100);

            // A positive balance prints as DEVE:; zero or negative prints as HAVER: with the sign
            // removed, so -5 prints as HAVER: with 5.00.
            if(saldo > 0){
                saldo_imp = "DEVE:";
            } else {
                saldo *= -1;
                saldo_imp = "HAVER:";
            }

            // Expense blocks exist only past offset 87; mDesp_imp is reset here for each such
            // record.
            if(mRes.length() > 87){
                mDesp_imp = "";

                // blocos de 10: 2 digitos de tipo + 8 de valor
                String mDespesas = mRes.substring(87);

                // Each 10-character block is a 2-digit type plus 8 digits of cents; a trailing
                // partial block makes substring throw.
                for (int x = 0; x < mDespesas.length();){
                    mTipo_desp = mDespesas.substring(x, x+2);
                    String sValor = mDespesas.substring(x+2,x+10);
                    // tot_desp holds only the current block, while despesas sums all blocks of the
                    // record.
                    tot_desp = Double.parseDouble(sValor) / 100;
                    despesas += tot_desp;

                    // Codes outside 1 to 15 add no line but their value still counts in despesas.
                    AddLinhaTipoDesp(Integer.parseInt(mTipo_desp),tot_desp);
                    x+=10;
                }
                // The accumulated text ends with the last line's newline, so that newline and the
                // character before it are removed.
                mDesp_imp = mDesp_imp.substring(0,mDesp_imp.length() - 2);
            }

            // Each record gets its own block; <c> and <e> are markers left in the text.
            msgImp += "<c>***\n" + mDia + "\n";
            msgImp +=  "<e>" + DE.JustificarLinha32("DEVIA:       " + String.format("R$ %.2f", (devia))) + "\n";
            msgImp +=  DE.JustificarLinha32("MOV. BRUTO:  " + String.format("R$ %.2f", mov_bruto)) + "\n";
            msgImp +=  DE.JustificarLinha32("MOV. LIQUIDO:" + String.format("R$ %.2f", mov_liquido)) + "\n";
            msgImp +=  DE.JustificarLinha32("COMISSAO:    " + String.format("R$ %.2f", comissao)) + "\n";
            msgImp +=  DE.JustificarLinha32("MANDAR:      " + String.format("R$ %.2f", mandar)) + "\n";
            msgImp +=  DE.JustificarLinha32("PREMIOS:     " + String.format("R$ %.2f", premios)) + "\n";
            msgImp +=  DE.JustificarLinha32("ENVIOU:      " + String.format("R$ %.2f", enviou)) + "\n";
            msgImp +=  DE.JustificarLinha32("RECEBEU:     " + String.format("R$ %.2f", recebeu)) + "\n";
            // The expense line and the expense section appear only when the record had a positive
            // total.
            if (despesas > 0){
                msgImp +=  DE.JustificarLinha32("DESPESAS:     " + String.format("R$ %.2f", despesas)) + "\n";
            }
            msgImp +=  DE.JustificarLinha32(saldo_imp + String.format("R$ %.2f", saldo));

            if (despesas > 0){
                msgImp +=  DE.imp_separador_igual + "<c> * * DESPESAS * * " + DE.imp_separador_igual + mDesp_imp + DE.imp_separador_igual;
                msgImp +=  DE.JustificarLinha32("TOTAL DESP:     " + String.format("R$ %.2f", despesas)) + "\n";
            }

            // Reset so the next record's total starts from zero; the other amounts are overwritten
            // by the next parse.
            despesas = 0.0;
        }
        // A closing message section from DE.pos_msg follows all records.
        msgImp +=  DE.imp_separador_igual + "<c> * * MENSAGEM * * \n" + DE.pos_msg + "\n";

        txtResposta.setText(msgImp);
    }

    /**
     * Appends one justified line for codes 1 to 15; any other code adds nothing.
     */
    private void AddLinhaTipoDesp(int codigo, Double valor){

        switch (codigo) {
            case 1:
                mDesp_imp += DE.JustificarLinha32("\u00c1GUA: " + String.format("R$ %.2f", (valor))) + "\n";
                break;
            case 2:
                mDesp_imp += DE.JustificarLinha32("LUZ: " + String.format("R$ %.2f", (valor))) + "\n";
                break;
            case 3:
                mDesp_imp += DE.JustificarLinha32("TELEFONE: " + String.format("R$ %.2f", (valor))) + "\n";
                break;
            case 4:
                mDesp_imp += DE.JustificarLinha32("ALUGUEL: " + String.format("R$ %.2f", (valor))) + "\n";
                break;
            case 5:
                mDesp_imp += DE.JustificarLinha32("FUNCION\u00c1RIOS: " + String.format("R$ %.2f", (valor))) + "\n";
                break;
            case 6:
                mDesp_imp += DE.JustificarLinha32("REFEI\u00c7\u00d5ES: " + String.format("R$ %.2f", (valor))) + "\n";
                break;
            case 7:
                mDesp_imp += DE.JustificarLinha32("SERVI\u00c7OS: " + String.format("R$ %.2f", (valor))) + "\n";
                break;
            case 8:
                mDesp_imp += DE.JustificarLinha32("REFORMAS: " + String.format("R$ %.2f", (valor))) + "\n";
                break;
            case 9:
                mDesp_imp += DE.JustificarLinha32("OUTROS: " + String.format("R$ %.2f", (valor))) + "\n";
                break;
            case 10:
                mDesp_imp += DE.JustificarLinha32("INVESTIMENTOS: " + String.format("R$ %.2f", (valor))) + "\n";
                break;
            case 11:
                mDesp_imp += DE.JustificarLinha32("COMBUST\u00cdVEL: " + String.format("R$ %.2f", (valor))) + "\n";
                break;
            case 12:
                mDesp_imp += DE.JustificarLinha32("PR\u00caMIO RECLAME: " + String.format("R$ %.2f", (valor))) + "\n";
                break;
            case 13:
                mDesp_imp += DE.JustificarLinha32("SOBRELUCRO: " + String.format("R$ %.2f", (valor))) + "\n";
                break;
            case 14:
                mDesp_imp += DE.JustificarLinha32("COMISS\u00c3O: " + String.format("R$ %.2f", (valor))) + "\n";
                break;
            case 15:
                mDesp_imp += DE.JustificarLinha32("SEMANAL: " + String.format("R$ %.2f", (valor))) + "\n";
                break;
        }

    }

    /**
     * Layout: 5 characters of type, 9 one-character draw codes, 6 date characters, then 120
     * characters per draw slot. Only the first five slots are read, and code "0" skips a slot. The
     * offset follows the slot position, so a code in slot 2 reads characters 240 to 359 of the
     * prize part, even when earlier slots were skipped.
     */
    private void NovoMontaRes(String mRes) {

        // Sets the shared DE.linhas_resultado to 7 lines per draw.
        DE.linhas_resultado ="7";
        boolean exibirsuper;

        exibirsuper = true;
        String tipo = mRes.substring(0,5);
        String extracoes_cod = mRes.substring(5,14);
        String extracoes_data = mRes.substring(14,20);
        String premios = mRes.substring(20);

        String tot_result="";
        String super4="4: ";
        String super3="3: ";
        String super2="2: ";
        String super1="1: ";

        ArrayList <String> mExtracoesCod = new ArrayList<String>();
        ArrayList <String> mPremios = new ArrayList<String>();
        ArrayList <String> mGrupos = new ArrayList<String>();

        // cada extracao ocupa 120 caracteres: 80 de milhares + 40 de grupos
        for(int i = 0; i < extracoes_cod.length();){
            String extracao = extracoes_cod.substring(i,i+1);
            if(!extracao.equals("0") && i < 5){
                mExtracoesCod.add(extracoes_cod.substring(i,i+1));
                mPremios.add(premios.substring((i*120),(i*120)+ 80));
                mGrupos.add(premios.substring((i*120)+80,(i*120)+ 120));
            }
            i +=1;
        }

        String sValNum ="";

        for(int i =0; i < mExtracoesCod.size(); i++) {
            int limite = Integer.valueOf(DE.linhas_resultado);
            // Draws "6" and "A" list 20 results; all others list 7, the value just set in DE.
            if(mExtracoesCod.get(i).equals("6") || mExtracoesCod.get(i).equals("A")){
                limite = 20;
            } else {
                limite = Integer.valueOf(DE.linhas_resultado);
            }
            tot_result += ExtracoesCodigoParaNome(mExtracoesCod.get(i)) + "\n";
            // y walks the 4-digit numbers and x*2 the 2-digit groups of the same slot.
            for(int x =0, y =0; x < limite;x++){
                sValNum = mPremios.get(i).substring(y,y+4);
                String sGrupo = mGrupos.get(i).substring(x*2,x*2+2);
                // In 20-line draws the first nine lines get an extra space after the colon; the
                // rest fall to the branch below but add nothing to the super lines, since the
                // limit is 20.
                if (limite == 20 && x < 9){
                    tot_result += (x + 1) + "<4>  :  " + sValNum + "<4><2>   " + sGrupo + "   PAPAGAIO\n";
                } else{
                    // In 7-line draws the seventh line leaves out its group.
                    if (limite < 10 && x ==6){
                        tot_result += (x + 1) + "<4>  : " + sValNum + "<4><2>   " + "\n";
                    } else{
                        tot_result += (x + 1) + "<4>  : " + sValNum + "<4><2>   " + sGrupo + "   PAPAGAIO\n";
                    }

                    if(exibirsuper && limite < 10) {
                        if(x < 5){
                            super1 += "<4>"+sValNum.substring(0,1)+"<2>";
                            super2 += "<4>"+sValNum.substring(1,2)+"<2>";
                            super3 += "<4>"+sValNum.substring(2,3)+"<2>";
                            super4 += "<4>"+sValNum.substring(3,4)+"<2>";
                        }
                    }

                }
                y +=4;
            }
            // Appends the digit columns after each 7-line draw and resets them for the next draw.
            if(exibirsuper && limite < 10) {
                tot_result += "\nSuper Milhar " + ExtracoesCodigoParaNome(mExtracoesCod.get(i)) + "\n" + super1 + "\n" + super2 + "\n" + super3 + "\n" + super4 + "\n";
                super1 = "1: ";
                super2 = "2: ";
                super3 = "3: ";
                super4 = "4: ";
            }
            tot_result += "\n\n";
        }

        // The whole text passes through DE.LimpaEditType before it is shown.
        txtResposta.setText(DE.LimpaEditType(tot_result));
    }

    /**
     * Case-sensitive: "j", "k" and "l" differ from "J", "K" and "L"; an unknown code returns the
     * error text.
     */
    private String ExtracoesCodigoParaNome(String mCod){
        String mNome = "Erro selecao extracao";

        switch(mCod){
            case "1":
                mNome = "PT Rio 11h";
                break;
            case "2":
                mNome = "PT Rio 14h";
                break;
            case "3":
                mNome = "PT Rio 18h";
                break;
            case "4":
                mNome = "PT Rio 21h";
                break;
            case "5":
                mNome = "Federal 19h";
                break;
            case "6":
                mNome = "Uruguaia 15h";
                break;
            case "A":
                mNome = "Uruguaia 21h";
                break;
            case "B":
                mNome = "S\u00e3o Paulo 13h";
                break;
            case "C":
                mNome = "S\u00e3o Paulo 20h";
                break;
            case "D":
                mNome = "Capital 14h";
                break;
            case "E":
                mNome = "Capital 18h";
                break;
            case "F":
                mNome = "Paran\u00e1 16h";
                break;
            case "G":
                mNome = "Paran\u00e1 11h";
                break;
            case "H":
                mNome = "Paran\u00e1 14h";
                break;
            case "I":
                mNome = "Paran\u00e1 18h";
                break;
            case "J":
                mNome = "Paran\u00e1 21h";
                break;
            case "K":
                mNome = "Goi\u00e1s 11h";
                break;
            case "L":
                mNome = "Goi\u00e1s 14h";
                break;
            case "M":
                mNome = "Goi\u00e1s 16h";
                break;
            case "N":
                mNome = "Goi\u00e1s 18h";
                break;
            case "O":
                mNome = "Goi\u00e1s 21h";
                break;
            case "P":
                mNome = "S\u00e3o Paulo 16h";
                break;
            case "Q":
                mNome = "PT Rio 16h";
                break;
            case "R":
                mNome = "S\u00e3o Paulo 10h";
                break;
            case "S":
                mNome = "Cear\u00e1 19h";
                break;
            case "T":
                mNome = "Sorte 14h";
                break;
            case "V":
                mNome = "Sorte 18h";
                break;
            case "j":
                mNome = "Capital 11h";
                break;
            case "k":
                mNome = "Capital 16h";
                break;
            case "l":
                mNome = "Capital 20h";
                break;
        }
        return mNome;
    }

    /**
     * Reads the stored counter, adds one and writes it back to record 1; a non-numeric value makes
     * Integer.valueOf throw.
     */
    private void UpdateNsuSQLite() {
        BancoController controller = new BancoController(getApplicationContext());
        int nsu_att = Integer.valueOf(NsuSQLite());

        nsu_att += 1;
        controller.alteraRegistro(1, nsu_att + "", getApplicationContext());
    }

    /**
     * Reads the "nsu" column of record 1; any exception while reading inserts DE.nsu_atual and
     * returns that value instead.
     */
    private String NsuSQLite() {

        String mRet="";
        BancoController controller = new BancoController(getApplicationContext());
        Cursor cur = controller.carregaDadoById(1);

        try {
            mRet = cur.getString(cur.getColumnIndexOrThrow("nsu"));
        } catch (Exception ex) {
            controller.insereDado(DE.nsu_atual);
            mRet = DE.nsu_atual;
        }

        return mRet;
    }

    /**
     * Adds two newlines, then writes each byte array from DE.bArrMsg in turn; write failures are
     * caught and logged here.
     */
    void sendData(String msg) throws IOException {
        msg += "\n\n";

        try {
            for (final byte[] item : DE.bArrMsg(msg)) {
                mmOutputStream.write(item, 0, item.length);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the background request only with a connected active network; otherwise it shows a
     * toast.
     */
    public void conectar() {

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            SolicitaDados solDados = new SolicitaDados();
            solDados.execute("");
        } else {
            Toast.makeText(getApplicationContext(),"N\u00e3o h\u00e1 conex\u00e3o com a internet." , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs the "extrato" request off the UI thread and puts the reply into edtRsp.
     */
    private class SolicitaDados extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The dialog can be cancelled by the user, which does not stop the task.
            pd = ProgressDialog.show(Teste.this, "", "Conectando...");
            pd.setCancelable(true);
        }

        @Override
        protected String doInBackground(String... urls) {
            String resposta = null;

            try {
                // An IOException is swallowed and leaves the reply null.
                resposta = ConexaoBase.main(parametros, "", "extrato",null);

            } catch (IOException e) {
            }
            return resposta;
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();

            // Replies longer than 4 characters lose their first 4; null or shorter replies are
            // passed on unchanged.
            if (result != null && result.length() > 4){
                result = result.substring(4);
            }

            edtRsp.setText(result);
        }
    }

    /**
     * Returns true on every call.
     */
    private boolean primeiraExecucaoDoApp() {
        return true;
    }

}
