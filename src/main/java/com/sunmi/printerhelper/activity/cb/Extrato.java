/*
 * Lets a terminal user request a statement from the server and turns the fixed-width reply into
 * print markup. Each of the four buttons sets tipo and builds parametros from a command code,
 * DE.num_pos, a type digit where used, the chosen unit code and, for the dated request, the ddmmyy
 * date that updateDisplay keeps in data_selecionada. conectar then runs SolicitaDados off the main
 * thread. Its onPostExecute restores that request's tipo and parametros, retries on the two
 * partial-connection replies, and otherwise calls ImpressaoRetorno, which slices the reply at
 * fixed offsets, gathers expense lines through AddLinhaTipoDesp and picks a layout by tipo. The
 * result goes to DE.extrato, Extrato_Demo_Impressao is started and this screen finishes; unit and
 * date must be chosen before a button is tapped, since parametros reads them at click time.
 */
package com.sunmi.printerhelper.activity.cb;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sunmi.printerhelper.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;

/**
 * Screen state lives in fields shared by the click listeners, the date picker callback, the
 * background task and the parser, all of which run on the main thread except doInBackground.
 */
public class Extrato extends AppCompatActivity {

    private Button btFechaData, btSaldoAtual, btUltFecha, btComsAc;
    /**
     * undd_selecionada_cod stays "000" until a unit is picked, and "000" is also what
     * ImpressaoRetorno checks to leave out the unit line; data_selecionada holds the picked date
     * as six digits ddmmyy and is only appended to the request of the dated button.
     */
    private String parametros, undd_selecionada_cod = "000", data_selecionada = "";
    private EditText edtFechaData;
    /**
     * Accumulates one justified line per expense through AddLinhaTipoDesp; it must be emptied
     * before each record or statement is parsed, or lines from the previous one would be printed
     * again.
     */
    private String mDesp_imp = "";
    /**
     * Layout selector read by ImpressaoRetorno: 1 last closing, 2 current balance, 3 accumulated
     * commission, 4 closing on a date; with the initial 0 no layout matches and the printout is
     * empty.
     */
    private int tipo = 0;

    //  Data - - - - - - - - - - - - - - - - - -
    private int pYear, pMonth, pDay, pDayWeek;
    /**
     * Passed to showDialog by the date field's click listener and matched in onCreateDialog, which
     * builds the picker only for this id.
     */
    static final int DATE_DIALOG_ID = 0;

    // the callback received when the user "sets" the Date in the DatePickerDialog
    private DatePickerDialog.OnDateSetListener pDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Called by the picker on confirm; monthOfYear is zero-based like Calendar.MONTH,
                // so it is stored unchanged and updateDisplay adds one when formatting.
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    pYear = year;
                    pMonth = monthOfYear;
                    pDay = dayOfMonth;
                    // Without this call data_selecionada would keep the previous date and the
                    // dated request would ask for the wrong day.
                    updateDisplay();
                }
            };
    //  Data - - - - - - - - - - - - - - - - - -

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extrato);

        btFechaData = findViewById(R.id.btFechaData);
        edtFechaData = findViewById(R.id.edtFechaData);
        // The field names differ from the layout ids: btSaldoAtual is bound to btMovimentoDia and
        // btUltFecha to btSaldoRestante, and each listener below is named after its field.
        btSaldoAtual = findViewById(R.id.btMovimentoDia);
        btUltFecha = findViewById(R.id.btSaldoRestante);
        btComsAc = findViewById(R.id.btComsAc);


        //--------------------------------------------------------------------------------------- ProgressDialog - Extrato/SaldoAtual
        btSaldoAtual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipo = 2;
                // tipo must be set before conectar: SolicitaDados keeps it with parametros and
                // sets it back when the response arrives, for ImpressaoRetorno to pick the layout
                // by it. The request is command code, terminal number, type digit, then unit code.
                parametros = "318" + DE.num_pos + "2" + undd_selecionada_cod;
                // The request goes out only if there is an active network; otherwise tipo and
                // parametros stay set but nothing is sent.
                conectar();
            }
        });
        //--------------------------------------------------------------------------------------- ProgressDialog - Extrato/SaldoAtual


        //--------------------------------------------------------------------------------------- ProgressDialog - Extrato/UltimoFech
        btUltFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipo = 1;
                // Same shape as the current-balance request but with command "319" and type digit
                // "1"; e.g. terminal "12345" and no unit give "3191234510000" wait no: "319" +
                // "12345" + "1" + "000" = "319123451000".
                parametros = "319" + DE.num_pos + "1" + undd_selecionada_cod;
                conectar();
            }
        });
        //--------------------------------------------------------------------------------------- ProgressDialog - Extrato/UltimoFech


        //--------------------------------------------------------------------------------------- ProgressDialog - Extrato/ComsAc
        btComsAc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipo = 3;
                // The commission request has no type digit: command "307", terminal number and
                // unit code only.
                parametros = "307" + DE.num_pos + undd_selecionada_cod;
                conectar();
            }
        });
        //--------------------------------------------------------------------------------------- ProgressDialog - Extrato/ComsAc


        //--------------------------------------------------------------------------------------- ProgressDialog - FechamentoData
        btFechaData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipo = 4;
                // The date comes last; e.g. terminal "12345", no unit and 5 March 2024 give "320"
                // + "12345" + "4" + "000" + "050324".
                parametros = "320" + DE.num_pos + "4" + undd_selecionada_cod + data_selecionada;
                conectar();
            }
        });
        //--------------------------------------------------------------------------------------- ProgressDialog - FechamentoData

        atualizarDataAoIniciar(); // Data
        // Shows the unit chooser only when units are configured; the date has already been set to
        // today by the call before it, so every request has a date even if the picker is never
        // opened.
        SelecionaUnidade();       // Unidades
    }

    //Imprime uma data padrao.
    private void updateDisplay() {
        // Builds two-digit day, month and year parts; for 5 March 2024 (pMonth 2) this yields
        // "05", "03" and "24", so data_selecionada becomes "050324" and the field shows
        // "05/03/24".
        String dia, mes, ano;

        if (pDay > 9) {
            dia = pDay + "";
        } else {
            dia = "0" + pDay;
        }

        // The month is zero-based, so one is added before padding; pMonth 8 (September) becomes
        // "09", pMonth 9 becomes "10".
        if (pMonth + 1 > 9) {
            mes = (pMonth + 1) + "";
        } else {
            mes = "0" + (pMonth + 1);
        }

        // Takes the last two digits of a four-digit year, 2024 giving "24"; a year with fewer than
        // four digits would throw here.
        ano = (pYear + "").substring(2, 4);
        data_selecionada = dia + mes + ano;

        edtFechaData.setText(new StringBuilder().append(dia).append("/").append(mes).append("/").append(ano));
    }

    // Controle da data e hora
    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker opens on the date last stored in pYear, pMonth and pDay, so reopening it
        // starts from the previous choice rather than today.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, pDateSetListener, pYear, pMonth, pDay);
        }
        // Any other id yields no dialog.
        return null;
    }

    private void atualizarDataAoIniciar() {

        // Tapping the date field opens the picker instead of typing; the text is only ever written
        // by updateDisplay.
        edtFechaData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });

        final Calendar calendario = Calendar.getInstance();
        pYear = calendario.get(Calendar.YEAR);
        pMonth = calendario.get(Calendar.MONTH);
        // Calendar counts Sunday as 1, so after subtracting one Sunday is 0 and Saturday 6.
        pDayWeek = calendario.get(Calendar.DAY_OF_WEEK) - 1;
        pDay = calendario.get(Calendar.DAY_OF_MONTH);
        updateDisplay();
    }

    //Prepara a conexão para envio dos dados
    public void conectar() {
        // ==============================================================
        if (DE.test_section) return;
        // ==============================================================
        // verifica a conectividade
        ConnectivityManager ConnectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is why the check
        // below tests for null before isConnected.
        NetworkInfo networkInfo = ConnectionManager.getActiveNetworkInfo();

        // se estiver conectado conecta
        if (networkInfo != null && networkInfo.isConnected() == true) {
            // Executa o envio da requisição.
            new SolicitaDados().execute();
        } else {
            // The toast is the only feedback; no progress dialog is shown because SolicitaDados is
            // never created.
            Toast.makeText(getApplicationContext(), "Não há conexão com a internet.", Toast.LENGTH_LONG).show();
        }

    }

    //Verifica se voltou um ou mais layout's anteriores
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass handles the key first; for the back key this screen then opens Principal
        // itself and finishes, and false is returned for every key.
        super.onKeyDown(keyCode, event);
        // onKeyDown(int keyCode, KeyEvent event) => Paramêtro usado para capturar os eventos dos cliques das teclas física do celular
        //  Celular = Keyboard
        // KeyEvent.KEYCODE_BACK => código referente a seta de voltar ao Layout anterior
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:  // Capture o evento de voltar, e envia o usuario de volta
                // Going back always lands on Principal, whatever screen opened this one.
                Intent intent = new Intent(this, Principal.class);
                startActivity(intent);  // Retorna ao layout da tela Principal
                finish(); // Finaliza a tela atual
                break;
        }
        return false;
    }

    //+---------------------------------------------------------------+  AsyncTask
    //+---------------------------------------------------------------+  AsyncTask

    //SolicitaDados Método interno da classe Extrato.
    //Rotina que aguarda por uma resposta (resultado)
    private class SolicitaDados extends AsyncTask<String, Void, String> {

        AlertDialog dialog;
        // This request's own dialog, type and parameters. Cancelling the dialog closes only it;
        // the request keeps running while another button may start another request.
        private ProgressDialog pd;
        /**
         * Field initializers run when the task is constructed on the main thread, so these copies
         * hold the values of the click that started it; the retry in onPostExecute is constructed
         * after tipo and parametros are restored, so it copies the same request.
         */
        private final int tipo_pedido = tipo;
        private final String parametros_pedido = parametros;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground; setCancelable(true) lets
            // the back key dismiss the dialog without stopping the request.
            pd = ProgressDialog.show(Extrato.this, "", "Conectando...");
            pd.setCancelable(true);
        }

        // tenta fazer uma conexão
        @Override
        protected String doInBackground(String... params) {
            String resultado = null;
            try {
                // An IOException leaves resultado null; onPostExecute treats null as an unstable
                // connection.
                resultado = ConexaoBase.main(parametros_pedido, "", "extrato", null);
            } catch (IOException e) {
            } finally {
            }
            return resultado;
        }

        // Recebe o resultado da conexão e pega o tipo de dado
        @Override
        protected void onPostExecute(String resultado) {
            // The progress dialog is closed first, so every branch below starts with no dialog on
            // screen.
            pd.dismiss();
            // Back to this request's values, which the retry below and ImpressaoRetorno read.
            tipo = tipo_pedido;
            parametros = parametros_pedido;
            // Four outcomes are told apart: null, one of the two partial-connection messages, the
            // server-off code, and anything else, which is taken as a statement reply.
            if (resultado == null) {
                Toast.makeText(getApplicationContext(), "Erro: Não há uma conexão estável com a Internet.", Toast.LENGTH_LONG).show();

            } else if ((resultado.equals("Conexão 2/3") || (resultado.equals("Conexão 3/3")))) {
                // The partial-connection text itself is shown briefly so the user sees that
                // another attempt follows.
                Toast.makeText(getApplicationContext(), resultado, Toast.LENGTH_SHORT).show();
                // On "Conexão 2/3" or "Conexão 3/3" the request is sent again with the same
                // parametros, under a new progress dialog. The "" argument has no effect, since
                // doInBackground reads the request's copy.
                new SolicitaDados().execute("");
            } else if (resultado.equals("erro_server_3_off")) {
                // No retry is made for this code; the user stays on this screen and can tap a
                // button again.
                Toast.makeText(getApplicationContext(),"Não é possível conectar neste momento.",Toast.LENGTH_SHORT).show();
            } else { // Chama a solicitação, neste caso montando a View para impressão
                try {
                    // ImpressaoRetorno indexes the reply at fixed offsets, so a short or malformed
                    // reply throws StringIndexOutOfBoundsException or NumberFormatException; the
                    // catch shows the message and returns before the print screen is opened,
                    // leaving DE.extrato as it was.
                    DE.extrato = ImpressaoRetorno(resultado);

                } catch (Exception e) {
                    Toast.makeText(Extrato.this, "Capturado em ImpressaoRetorno(): " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }

                //Retorna os dados Formatados da solicitação
                Intent extrato_impressao = new Intent(Extrato.this, Extrato_Demo_Impressao.class);
                // DE.extrato was assigned just above, before the print screen is started.
                startActivity(extrato_impressao);
                // Finishing here means this screen is not on the back stack behind the print
                // screen.
                finish();
            }
        }
    }
//+---------------------------------------------------------------+  AsyncTask
//+---------------------------------------------------------------+  AsyncTask

    //RetornoImpressao Método interno da classe Extrato.
    private String ImpressaoRetorno(String resultado) {
        // Each Double below starts at 0.0, so any field the reply does not supply prints as R$
        // 0.00 instead of failing.
        String impressao = "", data = "", rotulo_saldo, fechamento, valor, entrada_despesa, data_retornada;
        Double valor_despesa = 0.0, devia = 0.0, mov_bruto = 0.0, premios = 0.0, comissao = 0.0, enviou = 0.0, mandar = 0.0, recebeu = 0.0, saldo = 0.0, desp_total = 0.0, mov_liquido = 0.0;

        //+ Data e Hora
        Calendar calendario = Calendar.getInstance();
        int horas = calendario.get(Calendar.HOUR_OF_DAY);
        int minutos = calendario.get(Calendar.MINUTE);
        int segundos = calendario.get(Calendar.SECOND);
        int dia = calendario.get(Calendar.DAY_OF_MONTH);
        int mes = calendario.get(Calendar.MONTH) + 1;
        // Two-digit year taken arithmetically, 2024 giving 24; unlike day and month it is not
        // zero-padded.
        int ano = calendario.get(Calendar.YEAR) - 2000;
        String hora_atual = "", minuto_atual = "", segundo_atual = "", dia_atual = "", mes_atual = "";

        // Each part below is padded to two digits; the hour and minute parts carry their trailing
        // colon.
        if (horas > 9) {
            hora_atual = horas + ":";
        } else {
            hora_atual = "0" + horas + ":";
        }

        if (minutos > 9) {
            minuto_atual = minutos + ":";
        } else {
            minuto_atual = "0" + minutos + ":";
        }

        if (segundos > 9) {
            segundo_atual = segundos + "";
        } else {
            segundo_atual = "0" + segundos + "";
        }

        if (dia > 9) {
            dia_atual = dia + "";
        } else {
            dia_atual = "0" + dia + "";
        }

        if (mes > 9) {
            mes_atual = mes + "";
        } else {
            mes_atual = "0" + mes + "";
        }

        // Printed timestamp of this device, not of the server; at 09:05:07 on 3 February 2024 it
        // reads "03/02/24     09:05:07".
        data = dia_atual + "/" + mes_atual + "/" + ano + "     " + hora_atual + minuto_atual + segundo_atual;
        //- Data e Hora - - - - - - - - - - - - - - - - - - -

        if (resultado.length() > 4) {
            // Characters 4 to 6 hold the reply type, which chooses how the rest is read: "300" or
            // "800" carry a single statement, "308" a commission balance, "320" means no closing
            // on the date, and other values are read as a closing list when tipo is 4.
            String tipo_requisicao = resultado.substring(4, 7);
            // posição a partir da qual seguem os campos adicionais da resposta
            int posicao;

            // Every amount is eight digits with two implied decimals, so "00012345" becomes
            // 123.45; the fields sit back to back from index 7, with the slices 55 to 63 and 79 to
            // 80 not read.
            if ((tipo_requisicao.equals("300") || tipo_requisicao.equals("800")) && resultado.length() > 8) {
                devia = Double.valueOf(resultado.substring(7, 15)) / 100;
                mov_bruto = Double.valueOf(resultado.substring(15, 23)) / 100;
                premios = Double.valueOf(resultado.substring(23, 31)) / 100;
                comissao = Double.valueOf(resultado.substring(31, 39)) / 100;
                enviou = Double.valueOf(resultado.substring(39, 47)) / 100;

                valor = "";
                valor = resultado.substring(47, 55);

                // Every '-' is turned into '0' and a '-' then replaces the first character, so
                // "000-1500" becomes "-0001500" and parses to -15.00; later passes give the same
                // string, and a field without '-' is left unchanged.
                for (int cont = 1; cont < valor.length(); cont++) {
                    if (valor.contains("-")) {
                        valor = valor.replaceAll("-", "0");
                        valor = "-" + valor.substring(1, valor.length());
                    }
                }

                mandar = Double.valueOf(valor) / 100;
                recebeu = Double.valueOf(resultado.substring(63, 71)) / 100;
                saldo = Double.valueOf(resultado.substring(71, 79)) / 100;

                // Six characters ddmmyy from index 80, reshaped to "dd/mm/yy" for the printout.
                data_retornada = resultado.substring(80, 86);
                String dia_retornado = data_retornada.substring(0, 2);
                String mes_retornado = data_retornada.substring(2, 4);
                String ano_retornado = data_retornada.substring(4, 6);

                data_retornada = dia_retornado + "/" + mes_retornado + "/" + ano_retornado;

                // A positive balance prints as DEVE; zero or negative prints as HAVER with the
                // sign dropped, so -250.00 becomes "HAVER:" R$ 250.00.
                if (saldo > 0) {
                    rotulo_saldo = "DEVE:";
                } else {
                    saldo = Math.abs(saldo);
                    rotulo_saldo = "HAVER:";
                }

                // Marks where the statement's date begins; the "308" slice and the last-closing
                // expense slots are both located relative to it.
                posicao = 80;

            } else {
                // Any reply type other than "300" and "800" lands here, including "308" and the
                // closing-list replies, so this toast is shown for those too; parsing then goes on
                // from index 7.
                Toast.makeText(getApplicationContext(), "Dados não disponíveis.", Toast.LENGTH_LONG).show();
                rotulo_saldo = "DEVE";
                data_retornada = "";
                posicao = 7;
            }

            // The commission balance is the eight digits right after the current position, chars 7
            // to 14 when the else branch above ran; it is stored in devia, which the tipo 3 layout
            // prints as SALDO.
            if (tipo_requisicao.equals("308")) {
                devia = Double.valueOf(resultado.substring(posicao, posicao + 8)) / 100;
                posicao = posicao + 8;
            }

            // Retornando o comando de impressão a na tela funcional Extrato_Demo_Impressao.java
            fechamento = "";

            String aux_print_und = "";
            // The unit line appears only after a unit was chosen in SelecionaUnidade, which also
            // sets DE.pos_und_selec_nome.
            if (!undd_selecionada_cod.equals("000")) {
                aux_print_und = "Und: " + DE.pos_und_selec_nome + "\n";
            }

            // The dated request returns either the "320" no-closing reply or a list of closing
            // records, and only the first case ends here.
            if (tipo == 4) {
                if (tipo_requisicao.equals("320")) {
                    // Names the selected date "dd/mm/yy". The message is returned as the printout,
                    // so onPostExecute stores it in DE.extrato and still opens the print screen.
                    fechamento = "Não há fechamento na data selecionada " + edtFechaData.getText();
                    Toast.makeText(Extrato.this, fechamento, Toast.LENGTH_SHORT).show();
                    return fechamento;
                } else {
                    // Only the part before the first "@" is kept, and it is split on "#" into
                    // records; the first record still carries the 7-character header, which is why
                    // it is cut at 7 below.
                    String[] fechamentos = resultado.split("@");
                    fechamentos = fechamentos[0].split("#");

                    impressao = "" +
                            "<c>" + DE.nome_ponto + DE.imp_separador_igual +
                            "" + aux_print_und + "" +
                            "TERM: " + DE.num_pos + "\n" +
                            "LOJA: " + DE.num_ponto + "     EXTRATO" + DE.imp_separador_igual +
                            "<c>FECHAMENTOS" + DE.imp_separador_igual +
                            "<c>" + data + "\n";

                    // Each record is parsed into the same shared amount variables and appended to
                    // impressao before the next record overwrites them.
                    String registro = "";
                    for (int i = 0; i < fechamentos.length; i++) {
                        mDesp_imp = ""; // zerado para o preenchimento abaixo
                        desp_total = 0.0; // cada fechamento soma apenas as suas despesas
                        registro = "";
                        if (i == 0) {
                            registro = fechamentos[i].substring(7);
                        } else {
                            registro = fechamentos[i].split("@")[0];
                        }

                        // Record fields are eight-digit amounts with two implied decimals at 0, 8,
                        // 16, 24, 32, 40 (signed), 56 and 64, a date ddmmyy at 73 and the net
                        // movement at 79; 48 to 55 and 72 are not read.
                        devia = Double.parseDouble(registro.substring(0, 8)) / 100;
                        mov_bruto = Double.parseDouble(registro.substring(8, 16)) / 100;
                        premios = Double.parseDouble(registro.substring(16, 24)) / 100;
                        comissao = Double.parseDouble(registro.substring(24, 32)) / 100;
                        enviou = Double.parseDouble(registro.substring(32, 40)) / 100;

                        valor = "";
                        valor = registro.substring(40, 48);

                        for (int cont = 1; cont < valor.length(); cont++) {
                            if (valor.contains("-")) {
                                valor = valor.replaceAll("-", "0");
                                valor = "-" + valor.substring(1, valor.length());
                            }
                        }

                        mandar = Double.parseDouble(valor) / 100;
                        recebeu = Double.parseDouble(registro.substring(56, 64)) / 100;
                        saldo = Double.parseDouble(registro.substring(64, 72)) / 100;

                        data_retornada = registro.substring(73, 79);
                        String dia_retornado = data_retornada.substring(0, 2);
                        String mes_retornado = data_retornada.substring(2, 4);
                        String ano_retornado = data_retornada.substring(4, 6);
                        data_retornada = dia_retornado + "/" + mes_retornado + "/" + ano_retornado;

                        // Unlike the single-statement reply, a closing record carries its own net
                        // movement right after the date.
                        mov_liquido = Double.parseDouble(registro.substring(79, 87)) / 100;

                        if (saldo > 0) {
                            rotulo_saldo = "DEVE:";
                        } else {
                            saldo = Math.abs(saldo);
                            rotulo_saldo = "HAVER:";
                        }

                        // Pega as despesas
                        String despesas = "", despesas_tipo = "";
                        // Anything past index 87 is expenses in 10-character groups: a two-digit
                        // code and an eight-digit amount, so "0100012500" is code 1 for R$ 125.00;
                        // a tail that is not a multiple of ten throws on the last group.
                        if (registro.length() > 87) {
                            despesas = registro.substring(87);

                            for (int pos_desp = 0; pos_desp < despesas.length(); pos_desp += 10) {
                                despesas_tipo = despesas.substring(pos_desp, (pos_desp + 2));
                                int codigo_despesa = Integer.parseInt(despesas_tipo);
                                valor_despesa = Double.parseDouble(despesas.substring((pos_desp + 2), (pos_desp + 10))) / 100;
                                // The amount counts towards the total whether or not
                                // AddLinhaTipoDesp prints a line for its code.
                                desp_total = desp_total + valor_despesa;
                                AddLinhaTipoDesp(codigo_despesa, valor_despesa);
                            }
                            // Drops the "\n" of the last expense line so the separator that
                            // follows sits right after it. Codes outside 1 to 15 add no line.
                            if (mDesp_imp.endsWith("\n")) mDesp_imp = mDesp_imp.substring(0, mDesp_imp.length() - 1);
                        }

                        // Each record opens with "***" and its own closing date; the fixed spaces
                        // after each label keep the amounts in one column before JustificarLinha32
                        // is applied, and "R$ %.2f" formats with the device's default locale.
                        impressao += "" +
                                "\n<c>***" +
                                "\n" + data_retornada + "" +
                                "\n<e>" + DE.JustificarLinha32("DEVIA:       " + String.format("R$ %.2f", devia)) + "\n" +
                                "" + DE.JustificarLinha32("MOV. BRUTO:  " + String.format("R$ %.2f", mov_bruto)) + "\n" +
                                "" + DE.JustificarLinha32("MOV. LIQUIDO:" /* ":" para alinhar */ + String.format("R$ %.2f", mov_liquido)) + "\n" +
                                "" + DE.JustificarLinha32("COMISSAO:    " + String.format("R$ %.2f", comissao)) + "\n" +
                                "" + DE.JustificarLinha32("MANDAR:      " + String.format("R$ %.2f", mandar)) + "\n" +
                                "" + DE.JustificarLinha32("PREMIOS:     " + String.format("R$ %.2f", premios)) + "\n" +
                                "" + DE.JustificarLinha32("ENVIOU:      " + String.format("R$ %.2f", enviou)) + "\n" +
                                "" + DE.JustificarLinha32("RECEBEU:     " + String.format("R$ %.2f", recebeu)) + "\n";

                        // The total line and the detailed expense block are both printed only when
                        // the record had a positive expense total.
                        if (desp_total > 0) {
                            impressao += "" +
                                    "" + DE.JustificarLinha32("DESPESAS:     " + String.format("R$ %.2f", desp_total)) + "\n";
                        }

                        impressao += "" +
                                "" + DE.JustificarLinha32(rotulo_saldo + String.format("R$ %.2f", saldo));

                        if (desp_total > 0) {
                            impressao += "" + DE.imp_separador_igual +
                                    "<c> * * DESPESAS * * " + DE.imp_separador_igual +
                                    "" + mDesp_imp + "" + DE.imp_separador_igual +
                                    "" + DE.JustificarLinha32("TOTAL DESP:     " + String.format("R$ %.2f", desp_total));
                        }
                    }
                }

                // The message block is added once, after all records.
                impressao += "" + DE.imp_separador_igual +
                        "" + "<c> * * MENSAGEM * * \n" +
                        "" + DE.pos_msg + "\n";
            }
            // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
            if (tipo == 2) {
                // Pega o movimento líquido
                valor = resultado.substring(224, 231);
                // Net movement for the current balance is read at the fixed slice 224 to 230,
                // seven digits with two implied decimals, so "0012345" becomes 123.45; the other
                // amounts come from the "300"/"800" branch above and stay 0.00 otherwise.
                mov_liquido = Double.valueOf(valor) / 100;

                // This layout has no ENVIOU, RECEBEU or expense lines, and its labels are not
                // padded, so the amounts are aligned only by JustificarLinha32.
                impressao = "" +
                        "<c>" + DE.nome_ponto + DE.imp_separador_igual +
                        "" + aux_print_und + "" +
                        "TERM: " + DE.num_pos + "\n" +
                        "LOJA: " + DE.num_ponto + "     EXTRATO" + DE.imp_separador_igual +
                        "<c>SALDO ATUAL" + DE.imp_separador_igual +
                        "<c>" + data + "\n" +
                        "..." +
                        "\n" + data_retornada + "" +
                        "\n<e>" + DE.JustificarLinha32("DEVIA:" + String.format("R$ %.2f", devia)) + "\n" +
                        "" + DE.JustificarLinha32("MOV. BRUTO:" + String.format("R$ %.2f", mov_bruto)) + "\n" +
                        "" + DE.JustificarLinha32("MOV. LIQUIDO:" + String.format("R$ %.2f", mov_liquido)) + "\n" +
                        "" + DE.JustificarLinha32("COMISSAO:" + String.format("R$ %.2f", comissao)) + "\n" +
                        "" + DE.JustificarLinha32("MANDAR:" + String.format("R$ %.2f", mandar)) + "\n" +
                        "" + DE.JustificarLinha32("PREMIOS:" + String.format("R$ %.2f", premios)) + "\n" +
                        "" + DE.JustificarLinha32(rotulo_saldo + String.format("R$ %.2f", saldo)) + "" + DE.imp_separador_igual +
                        DE.pos_msg + "\n";

            }

            // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
            if (tipo == 1) {

                // Pega o movimento líquido
                valor = resultado.substring(224, 231);
                // Same fixed net-movement slice as the current-balance layout.
                mov_liquido = Double.valueOf(valor) / 100;

                // Emptied here because the field may still hold lines from an earlier parse on
                // this screen.
                mDesp_imp = "";
                // Pega as despesas
                try {
                    // Nine expense slots of ten characters follow the statement, 90 characters
                    // from posicao + 151, i.e. 231 to 320 when posicao is 80; the appended "\n"
                    // makes the loop bound length - 1 equal 90, so it stops after the ninth slot.
                    valor = resultado.substring(posicao + 151, posicao + 241) + "\n";

                    for (int cont = 0; cont < valor.length() - 1; cont += 10) {
                        entrada_despesa = valor.substring(cont, cont + 10) + "\n";
                        // Each slot is a two-digit code and an eight-digit amount with two implied
                        // decimals; a code outside 1 to 15 still adds its amount to desp_total.
                        int codigo_despesa = Integer.valueOf(entrada_despesa.substring(0, 2));
                        valor_despesa = Double.valueOf(entrada_despesa.substring(2, 10)) / 100;
                        desp_total = desp_total + valor_despesa;

                        AddLinhaTipoDesp(codigo_despesa, valor_despesa);
                    }
                } catch (Exception capturado) {
                    // A reply too short for all nine slots, or a non-numeric slot, ends the loop
                    // here; slots read before the failure stay in mDesp_imp and desp_total and the
                    // printout is still built.
                    Toast.makeText(Extrato.this, "Capturado no novo try: " + capturado.getMessage(), Toast.LENGTH_LONG).show();
                }

                impressao = "" +
                        "<c>" + DE.nome_ponto + DE.imp_separador_igual +
                        "" + aux_print_und + "" +
                        "TERM: " + DE.num_pos + "\n" +
                        "LOJA: " + DE.num_ponto + "     EXTRATO" + DE.imp_separador_igual +
                        "<c>ULTIMO FECHAMENTO" + DE.imp_separador_igual +
                        "<c>" + data + "\n" +
                        "..." +
                        "\n" + data_retornada + "" +
                        "\n<e>" + DE.JustificarLinha32("DEVIA:       " + String.format("R$ %.2f", devia)) + "\n" +
                        "" + DE.JustificarLinha32("MOV. BRUTO:  " + String.format("R$ %.2f", mov_bruto)) + "\n" +
                        "" + DE.JustificarLinha32("MOV. LIQUIDO:" /* ":" para alinhar */ + String.format("R$ %.2f", mov_liquido)) + "\n" +
                        "" + DE.JustificarLinha32("COMISSAO:    " + String.format("R$ %.2f", comissao)) + "\n" +
                        "" + DE.JustificarLinha32("MANDAR:      " + String.format("R$ %.2f", mandar)) + "\n" +
                        "" + DE.JustificarLinha32("PREMIOS:     " + String.format("R$ %.2f", premios)) + "\n" +
                        "" + DE.JustificarLinha32("ENVIOU:      " + String.format("R$ %.2f", enviou)) + "\n" +
                        "" + DE.JustificarLinha32("RECEBEU:     " + String.format("R$ %.2f", recebeu)) + "\n";

                // Pega as despesas
                if (desp_total > 0) {
                    impressao += "" +
                            "" + DE.JustificarLinha32("DESPESAS:     " + String.format("R$ %.2f", desp_total)) + "\n";

                }

                impressao += "" +
                        "" + DE.JustificarLinha32(rotulo_saldo + String.format("R$ %.2f", saldo));
                // Unlike the closing list, this expense block ends with its own separator before
                // the message.
                if (desp_total > 0) {
                    impressao += "" + DE.imp_separador_igual +
                            "<c> * * DESPESAS * * " + DE.imp_separador_igual +
                            "" + mDesp_imp + "" + DE.imp_separador_igual +
                            "" + DE.JustificarLinha32("TOTAL DESP:     " + String.format("R$ %.2f", desp_total)) + "" + DE.imp_separador_igual;
                }

                // The message is appended after the balance, or after the expense block when there
                // is one.
                impressao += DE.pos_msg + "\n";
            }
            // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -


            // Detalhes do período de comissão acumulada
            if (tipo == 3) {
                // Prints only the balance held in devia, which the "308" reply or the "300"/"800"
                // branch fills; otherwise it prints R$ 0.00.
                impressao = "" +
                        "<c>" + DE.nome_ponto + DE.imp_separador_igual +
                        "<c>* COMISSAO ACUMULADA *" + DE.imp_separador_igual +
                        "" + aux_print_und + "" +
                        "TERM: " + DE.num_pos + "\n" +
                        data + DE.imp_separador_menos +
                        "" + DE.JustificarLinha32("SALDO:  " + String.format("R$ %.2f", devia)) + "" + DE.imp_separador_igual +
                        DE.pos_msg + "\n";
            }
        }

        // Empty when the reply was four characters or fewer or tipo matched no layout.
        return impressao;
    }

    //AddLinhaTipodespesa() Método interno da classe Extrato
    private void AddLinhaTipoDesp(int tipo, Double desp_aux) {

        // The parameter tipo here is the expense code and hides the field tipo; codes 1 to 15 each
        // append one justified label and amount line ending in "\n" to mDesp_imp, and any other
        // code appends nothing.
        switch (tipo) {
            case 1:
                mDesp_imp += "" + DE.JustificarLinha32("ÁGUA: " + String.format("R$ %.2f", desp_aux)) + "\n";
                break;
            case 2:
                mDesp_imp += "" + DE.JustificarLinha32("LUZ: " + String.format("R$ %.2f", desp_aux)) + "\n";
                break;
            case 3:
                mDesp_imp += "" + DE.JustificarLinha32("TELEFONE: " + String.format("R$ %.2f", desp_aux)) + "\n";
                break;
            case 4:
                mDesp_imp += "" + DE.JustificarLinha32("ALUGUEL: " + String.format("R$ %.2f", desp_aux)) + "\n";
                break;
            case 5:
                mDesp_imp += "" + DE.JustificarLinha32("FUNCIONÁRIOS: " + String.format("R$ %.2f", desp_aux)) + "\n";
                break;
            case 6:
                mDesp_imp += "" + DE.JustificarLinha32("REFEIÇÕES: " + String.format("R$ %.2f", desp_aux)) + "\n";
                break;
            case 7:
                mDesp_imp += "" + DE.JustificarLinha32("SERVIÇOS: " + String.format("R$ %.2f", desp_aux)) + "\n";
                break;
            case 8:
                mDesp_imp += "" + DE.JustificarLinha32("REFORMAS: " + String.format("R$ %.2f", desp_aux)) + "\n";
                break;
            case 9:
                mDesp_imp += "" + DE.JustificarLinha32("OUTROS: " + String.format("R$ %.2f", desp_aux)) + "\n";
                break;
            case 10:
                mDesp_imp += "" + DE.JustificarLinha32("INVESTIMENTOS: " + String.format("R$ %.2f", desp_aux)) + "\n";
                break;
            case 11:
                mDesp_imp += "" + DE.JustificarLinha32("COMBUSTÍVEL: " + String.format("R$ %.2f", desp_aux)) + "\n";
                break;
            case 12:
                mDesp_imp += "" + DE.JustificarLinha32("PRÊMIO RECLAME: " + String.format("R$ %.2f", desp_aux)) + "\n";
                break;
            case 13:
                mDesp_imp += "" + DE.JustificarLinha32("SOBRELUCRO: " + String.format("R$ %.2f", desp_aux)) + "\n";
                break;
            case 14:
                mDesp_imp += "" + DE.JustificarLinha32("COMISSÃO: " + String.format("R$ %.2f", desp_aux)) + "\n";
                break;
            case 15:
                mDesp_imp += "" + DE.JustificarLinha32("SEMANAL: " + String.format("R$ %.2f", desp_aux)) + "\n";
                break;
        }
    }

    //SelecionaUnidades() Método interno da classe Extrato.
    // Pergunta qual unidade usar, caso o terminal tenha unidades cadastradas
    private void SelecionaUnidade() {

        // "000" as the first unit code means no units are configured: no dialog is shown and
        // undd_selecionada_cod keeps "000".
        if (!DE.pos_und_1_cod.equals("000")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Qual a unidade?");
            // The dialog cannot be dismissed without a choice, so once it is shown a unit is
            // always selected.
            alertDialog.setCancelable(false);
            // Only two units are offered, listed by name from DE.pos_und_1_nome and
            // DE.pos_und_2_nome.
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_selectable_list_item);
            arrayAdapter.add(DE.pos_und_1_nome);
            arrayAdapter.add(DE.pos_und_2_nome);
            // Go ahead and set up click listener
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });


            alertDialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The choice is matched by name, so if both units share a name the first one
                    // is always taken; clicking an item also closes the list dialog.
                    String strName = arrayAdapter.getItem(which);
                    if (strName.equals(DE.pos_und_1_nome)) {
                        undd_selecionada_cod = DE.pos_und_1_cod;
                        // Stores the chosen name where ImpressaoRetorno reads it for the unit
                        // line.
                        DE.pos_und_selec_nome = DE.pos_und_1_nome;
                        return;
                    } else {
                        undd_selecionada_cod = DE.pos_und_2_cod;
                        DE.pos_und_selec_nome = DE.pos_und_2_nome;
                        return;
                    }
                }
            });

            alertDialog.show();
        }
    }

    //Checa se o tempo aguardado para envio do comando foi excedido.
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume; when the check returns false the Login screen is opened,
            // DE.Limpa_Status is called and this screen finishes.
            if (!Logoff.verifica_hora_reg_x_atual()) {
                Intent intent = new Intent(this, Login.class);
                startActivity(intent);  // Retorna à tela de Login
                DE.Limpa_Status();
                // finaliza a tela
                finish();
            }
        } catch (ParseException e) {
            // A ParseException from the check is only printed, and the user stays on this screen.
            e.printStackTrace();
        }
    }

}
