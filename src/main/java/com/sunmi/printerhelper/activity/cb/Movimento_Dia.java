/*
 * Lets the operator pick a report date, and a unit when two units are configured. It then fetches
 * that day's movement string and turns it into receipt text stored in DE.mov_dia before opening
 * the print-preview screen. onCreate wires the date field, the two buttons and the unit dialog.
 * NovaConexaoSQL runs a stored procedure on a worker thread and hands the raw string to
 * ImpressaoRetorno on the UI thread. SolicitaDados is a second fetch path through ConexaoBase that
 * ends the same way. The unit and cambista code live in fields that the unit dialog sets and that
 * the query and receipt read.
 */
package com.sunmi.printerhelper.activity.cb;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.sunmi.printerhelper.activity.cb.classes.Extracao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Calendar;

public class Movimento_Dia extends AppCompatActivity {

    /**
     * Progress dialog owned by SolicitaDados: it is shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    private ProgressDialog pd;

    private EditText edtData;
    private Button btMovimentoDia;
    private Button btSaldoRestante;
    private String parametros;
    /**
     * Code of the unit picked in SelecionaUnidade; "000" means none was picked, and
     * ImpressaoRetorno then leaves out the "Und:" line.
     */
    private String undd_selecionada_cod = "000";
    /**
     * Sent as the first procedure parameter. It starts as DE.cod_camb, read when the activity is
     * constructed, and becomes DE.cod_camb_secund only when the chosen unit equals
     * DE.unidade_id_secund.
     */
    private int cambista_selecionado_cod = DE.cod_camb;

    int tipo = 0;
    /**
     * Date currently shown in edtData. pMonth is zero-based as in Calendar, so updateDisplay adds
     * 1.
     */
    private int pYear;
    private int pMonth;
    private int pDay;
    private int pDayWeek;

    /**
     * The only id onCreateDialog handles; any other id yields null.
     */
    static final int DATE_DIALOG_ID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movimento__dia);

        btMovimentoDia = findViewById(R.id.btMovimentoDia);
        btSaldoRestante = findViewById(R.id.btSaldoRestante);

        edtData = findViewById(R.id.edtData);

        edtData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });

        //pega a data do sistema
        final Calendar cal = Calendar.getInstance();
        pYear = cal.get(Calendar.YEAR);
        pMonth = cal.get(Calendar.MONTH);
        pDay = cal.get(Calendar.DAY_OF_MONTH);
        pDayWeek = cal.get(Calendar.DAY_OF_WEEK);

        // Seeds edtData with today's date, so a report can be requested without opening the
        // picker.
        updateDisplay();

        btMovimentoDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turns the displayed "dd/MM/yy" text into six digits. For example, day 5 and
                // month 3 become "0503" followed by the two year digits, which is the procedure's
                // date parameter.
                String data_pedido = edtData.getText().toString().replace("/", "");

                // The query runs off the UI thread; NovaConexaoSQL posts the screen change back.
                new Thread(() -> NovaConexaoSQL(data_pedido)).start();
            }
        });

        btSaldoRestante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //mostra o saldo restante do limite diario

                String msg = "";
                Double saldoRestante_reais;

                SharedPreferences sharedPreferences = Movimento_Dia.this.getApplicationContext().getSharedPreferences("MyPref", 0); // 0 - for private mode
                // Amount already used today, in cents, read from the "MyPref" preferences; it is 0
                // when never stored.
                int saldo_atual_limite_dia_sqlite = sharedPreferences.getInt("saldo_atual_limite_dia", 0);

                // Both values are in cents: a limit of 50000 with 12550 used leaves 37450, divided
                // by 100 and shown with two decimals as 374.50.
                int saldoRestante_centavos = DE.limite_dia - saldo_atual_limite_dia_sqlite;

                saldoRestante_reais = Double.valueOf((double) saldoRestante_centavos / 100);

                // A zero limit means no limit and is tested first, so the subtraction result is
                // ignored in that case.
                if (DE.limite_dia == 0) {
                    msg = "Não há limite para o saldo.";
                } else if (saldoRestante_reais <= 0) {
                    msg = "O limite já foi atingido! O saldo no momento é de R$ " + String.format("%.2f", saldoRestante_reais);
                } else {
                    msg = "Ainda restam R$ " + String.format("%.2f", saldoRestante_reais) + " de saldo.";
                }

                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(Movimento_Dia.this);
                dlgAlert.setMessage(msg);

                dlgAlert.setCancelable(false);

                // The button only closes the dialog, and setCancelable(false) makes it the only
                // way out.
                dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog innerAlertDialog = dlgAlert.create();
                innerAlertDialog.setTitle("");
                innerAlertDialog.show();
            }
        });

        // Runs after the listeners are set. When a unit is configured, the non-cancelable choice
        // dialog stays up until the user picks one.
        SelecionaUnidade();

    }

    /**
     * Runs on the worker thread started by the Movimento button and passes the cambista code and
     * six-digit date to the procedure. If SQLConnection returns no connection, it leaves without
     * changing screens. On a SQL or driver-loading exception, retorno stays empty,
     * ImpressaoRetorno yields an empty receipt, and the preview still opens.
     */
    public void NovaConexaoSQL(String data_pedido) {
        // The batch declares a local variable for the OUTPUT parameter, because only the final
        // SELECT produces a result set that executeQuery can read.
        String query = " DECLARE @p_movdia as nvarchar(500); ";

        query += " EXECUTE mvto_dia_cambista_cliente  ?, ";// ponto
        query += " ?, ";//data pedido
        query += " @p_movdia OUTPUT; ";
        query += " SELECT @p_movdia as mov, getdate() as emissao; ";

        String retorno = "";
        Connection conn = null;

        try {
            // Loads the jTDS JDBC driver class so it is registered before SQLConnection.connect
            // opens the connection.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            conn = SQLConnection.connect();

            if (conn != null) {
                PreparedStatement statement = conn.prepareStatement(query);
                statement.setInt(1, this.cambista_selecionado_cod);
                statement.setString(2, data_pedido);
                ResultSet rs = statement.executeQuery();

                // Each row overwrites retorno, so only the last row's "mov" is kept, and no rows
                // leave it empty. The "emissao" column is read but not used.
                while (rs.next()) {

                    // A failure reading one row is printed and the loop continues, keeping the
                    // previous value of retorno.
                    try {

                        retorno = rs.getString("mov");
                        rs.getString("emissao");
                    } catch (Exception error) {

                        error.printStackTrace();
                    }

                }

            } else {
                return;
            }
        } catch (SQLException e) {

            e.printStackTrace();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closing the connection also closes its statement and result set.
            try {
                if (conn != null) conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        final String mov = retorno;
        // The DE.mov_dia write and the screen change run on the UI thread. Finishing the activity
        // keeps back navigation from returning here.
        runOnUiThread(() -> {
            DE.mov_dia = ImpressaoRetorno(mov);
            Intent intent = new Intent(this, Movimento_Dia_Demo_Impressao.class);
            Movimento_Dia.this.startActivity(intent);
            Movimento_Dia.this.finish();
        });

    }

    /**
     * Does nothing when DE.test_section is set. Otherwise it starts SolicitaDados only when
     * ConnectivityManager reports an active, connected network, and shows a toast if there is
     * none.
     */
    public void conectar() {
        if (DE.test_section) {
            return;
        }
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if (isConnected) {
            new SolicitaDados().execute();
        } else {

            Toast.makeText(this.getApplicationContext(), "Não há conexão com a internet.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The super result is ignored: back always opens Principal and finishes this screen, and
        // false is returned for every key.
        super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent intent = new Intent(this, Principal.class);
            startActivity(intent);
            finish();

        }
        return false;
    }

    /**
     * Builds the receipt from the raw string. Prefixing "0000" shifts every offset by four. The
     * input's first 3 chars are the movement type; for "307" and "308" the next 8 digits are the
     * total in cents, then 2 digits give the number of 11-char entries (3-char nomenclature plus 8
     * cents digits). Input of four chars or fewer gives an empty string, and any exception gives
     * "Erro: " plus its message.
     */
    private String ImpressaoRetorno(String retorno) {
        String saida = "";

        Calendar now = Calendar.getInstance();
        int hora = now.get(Calendar.HOUR_OF_DAY);
        int minuto = now.get(Calendar.MINUTE);
        int segundo = now.get(Calendar.SECOND);

        int dia = now.get(Calendar.DAY_OF_MONTH);
        int mes = now.get(Calendar.MONTH) + 1;
        int ano = now.get(Calendar.YEAR) - 2000;

        String hora_impre = "";
        // Pads each time field to two digits: hour 7, minute 5 and second 30 give "07:05:30".
        hora_impre = hora > 9 ? hora + ":" : "0" + hora + ":";
        hora_impre += minuto > 9 ? minuto + ":" : "0" + minuto + ":";
        hora_impre += segundo > 9 ? segundo + "" : "0" + segundo + "";

        String data_impre = "";
        data_impre += dia > 9 ? dia + "" : "0" + dia + "";
        data_impre += "/";
        data_impre += mes > 9 ? mes + "" : "0" + mes + "";
        // Five spaces separate the date from the time on the same line.
        data_impre += "/" + ano + "     ";

        data_impre += hora_impre;

        try {

            // A null input throws here and ends in the catch, which produces the "Erro:" text.
            if (retorno.length() > 4) {
                retorno = "0000" + retorno;

                String tipo_movimento = retorno.substring(4, 7);


                String ext_mov = "";

                double movimento = 0;

                // Other type codes skip parsing, leaving movimento at 0 with no extraction lines,
                // but the header and footer are still built.
                if (tipo_movimento.equals("307") || tipo_movimento.equals("308")) {
                    String movimento_str = retorno.substring(7, 15);
                    movimento = Double.valueOf(movimento_str);
                    movimento /= 100;

                    // Example: "307" + "00012345" + "02" + "XYZ00001000" + "QRS00002345" gives a
                    // total of 123.45 and two entries, XYZ at 10.00 and QRS at 23.45. A string
                    // shorter than its declared entries throws and ends in the catch.
                    int qtd_extr = Integer.valueOf(retorno.substring(15, 17));
                    int ii = 0;
                    int ini = 17;
                    int fim = 20;

                    String nome_mudado = "";

                    // ini and fim bracket the current 3-char nomenclature, and the value is the 8
                    // chars after fim. Both move by 11 to reach the next entry.
                    while (ii < qtd_extr) {
                        String nome_ext = retorno.substring(ini, fim);
                        nome_mudado = nome_ext;

                        double valor_orig = 0;
                        String parte_valor_orig = retorno.substring(fim, fim + 8);
                        valor_orig = Double.valueOf(parte_valor_orig);

                        valor_orig /= 100;

                        //converte o nome ao que vai ser impresso
                        for (Extracao extracao_atual : DE.extracoes_novas_list) {
                            if (extracao_atual.getNomenclatura().equals(nome_ext)) {
                                nome_mudado = extracao_atual.getTitulo();
                                break;
                            }
                        }

                        ini += 11;
                        fim += 11;

                        ext_mov += DE.JustificarLinha32(nome_mudado + ": " + String.format("R$ %.2f", valor_orig));
                        ext_mov += "\n";

                        ii++;
                    }
                }

                // The "DATA" line prints the date chosen in edtData, while data_impre holds the
                // moment the receipt was formatted.
                saida = "<c>" + DE.nome_ponto + DE.imp_separador_menos + "<c>" +
                        "* MOVIMENTO DO DIA *" + DE.imp_separador_menos;

                String linha_und = "";

                // The unit line appears only after a unit was chosen in SelecionaUnidade.
                if (!this.undd_selecionada_cod.equals("000")) {

                    linha_und = "Und: " + DE.pos_und_selec_nome + "\n";

                }

                saida += linha_und +

                        "TERM: " + DE.num_pos +
                        "       LOJA: " + DE.num_ponto +
                        "\n" + data_impre + DE.imp_separador_menos +
                        "DATA           " + edtData.getText().toString() + "\nEXTRACOES:\n" +
                        ext_mov + DE.imp_separador_menos +
                        DE.JustificarLinha32("MOVIMENTO: " + String.format("R$ %.2f", movimento)) +
                        DE.imp_separador_igual + "\n\n";

            }

        } catch (Exception ex) {
            saida = "Erro: " + ex.getMessage();
        }

        return saida;
    }

    /**
     * Formats the picker fields as "dd/MM/yy": day 5 and month index 2 give "05/03/" plus the last
     * two digits of pYear.
     */
    private void updateDisplay() {
        String dia = pDay > 9 ? (pDay + "") : ("0" + pDay);
        String mes = ((pMonth + 1) > 9 ? (pMonth + 1) + "" : ("0" + (pMonth + 1))) + "";
        String ano = (pYear + "").substring(2, 4);
        edtData.setText(
                new StringBuilder().append(dia)

                        .append("/").append(mes)
                        .append("/").append(ano)
        );

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                // The picker opens on the date currently held in pYear, pMonth and pDay.
                return new DatePickerDialog(this, pDateSetListener, pYear, pMonth, pDay);
        }
        return null;
    }

    /**
     * Stores the picked date and refreshes edtData, which is what the Movimento button reads.
     */
    private DatePickerDialog.OnDateSetListener pDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    pYear = year;
                    pMonth = monthOfYear;
                    pDay = dayOfMonth;
                    updateDisplay();
                }
            };

    @Override
    protected void onResume() {
        super.onResume();

        //verifica se deve fazer logoff
        try {
            // If Logoff.verifica_hora_reg_x_atual returns false, it opens Login, clears DE status
            // and finishes this screen. A ParseException is only printed, and the screen stays.
            boolean result_verif_hora = Logoff.verifica_hora_reg_x_atual();

            if (!result_verif_hora) {
                Intent intent = new Intent(Movimento_Dia.this, Login.class);

                Movimento_Dia.this.startActivity(intent);
                DE.Limpa_Status();
                Movimento_Dia.this.finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    //SELECIONA A UNIDADE
    private void SelecionaUnidade() {

        // Shows the choice only when unit 1 has a code other than "000". Otherwise
        // undd_selecionada_cod stays "000" and the default cambista code is used.
        if (!DE.pos_und_1_cod.equals("000")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Qual a unidade?");
            alert.setCancelable(false);

            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_selectable_list_item);
            arrayAdapter.add(DE.pos_und_1_nome);
            arrayAdapter.add(DE.pos_und_2_nome);

            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {


                }
            });


            alert.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The pick is matched by name, so if both names are equal, unit 1 is always
                    // chosen.
                    String sel_und = arrayAdapter.getItem(which);

                    if (sel_und.equals(DE.pos_und_1_nome)) {
                        undd_selecionada_cod = DE.pos_und_1_cod;
                        DE.pos_und_selec_nome = DE.pos_und_1_nome;
                    } else {
                        undd_selecionada_cod = DE.pos_und_2_cod;
                        DE.pos_und_selec_nome = DE.pos_und_2_nome;
                    }

                    // Only the secondary unit changes the cambista code; picking the other unit
                    // keeps the current code.
                    if (Integer.parseInt(undd_selecionada_cod) == DE.unidade_id_secund) {
                        cambista_selecionado_cod = DE.cod_camb_secund;
                    }


                }

            });

            alert.show();
        }

    }

    /**
     * Fetches the movement string through ConexaoBase with parametros and "extrato". A null result
     * reports an unstable connection, "Conexão 2/3" or "3/3" starts a fresh task, and
     * "erro_server_3_off" reports the server unreachable. Any other result is formatted into
     * DE.mov_dia before the preview opens.
     */
    private class SolicitaDados extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Cancelable, so back dismisses the dialog, but the task itself keeps running.
            Movimento_Dia.this.pd = ProgressDialog.show(Movimento_Dia.this, "", "Conectando...");
            Movimento_Dia.this.pd.setCancelable(true);
        }

        @Override
        protected String doInBackground(String... params) {
            String retorno = null;
            try {

                // An IOException leaves retorno null, which onPostExecute reports as a connection
                // error.
                retorno = ConexaoBase.main(parametros, "", "extrato", null);
            } catch (IOException e) {
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String result) {

            Movimento_Dia.this.pd.dismiss();

            if (result == null) {
                Toast.makeText(getApplicationContext(), "Erro: Não há uma conexão estável com a Internet.", Toast.LENGTH_LONG).show();
            } else if (result.equals("Conexão 2/3") || result.equals("Conexão 3/3")) {

                Toast.makeText(getApplicationContext(), "" + result, Toast.LENGTH_SHORT).show();

                // Each retry is a new task with its own progress dialog, and retries continue
                // while the result is one of these two strings.
                new SolicitaDados().execute("");
            } else if (result.equals("erro_server_3_off")) {

                Toast.makeText(getApplicationContext(), "Não é possível conectar neste momento.", Toast.LENGTH_SHORT).show();
            } else {

                DE.mov_dia = ImpressaoRetorno(result);

                Intent intent = new Intent(Movimento_Dia.this, Movimento_Dia_Demo_Impressao.class);

                Movimento_Dia.this.startActivity(intent);
                Movimento_Dia.this.finish();
            }
        }
    }

}
