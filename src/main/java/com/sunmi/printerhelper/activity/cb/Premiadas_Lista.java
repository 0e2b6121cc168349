/*
 * Lets the operator pick a date and up to five extractions, then builds the text of a prize list,
 * stores it in DE.lista_premiadas and opens Premiadas_LIsta_Demo_Impressao to show it. Both
 * buttons set parametros and bt_dia_press_last and then run NovaConexaoSQL on a worker thread,
 * which queries the premiacao table over JDBC and assembles the receipt row by row. List clicks
 * keep selectedItems, qtdd_ext and the SQL fragment ext_lista in step, and any change to the date
 * text resets all three. SolicitaDados sends parametros through ConexaoBase and parses the
 * fixed-width reply with MontagemImpressao, while MontaResultados turns a results reply into
 * DE.resultado_impressao. On start the screen shows today's date and, when the terminal has a
 * second unit, asks which one to use, which may switch the operator code the query filters on.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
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
import java.util.ArrayList;
import java.util.Calendar;

public class Premiadas_Lista extends AppCompatActivity {

    private ListView lvExtPr;
    private Button btPorDia;
    private Button btPorExt;
    private EditText edtDataPr;
    private ProgressDialog pd;
    /**
     * Titles of the checked rows, in the order they were checked; MontaResultados labels each
     * reply block with the title at the same index, so this order must match the order of the
     * blocks in the reply.
     */
    private ArrayList<String> selectedItems = new ArrayList<>();
    /**
     * Number of checked rows, kept equal to selectedItems.size() by the click listener; the
     * extraction button accepts only 1 to 5, and MontaResultados reads this many 42-character
     * blocks.
     */
    private int qtdd_ext = 0;
    private int pYear;
    private int pMonth;
    private int pDay;
    private int pDayWeek;
    /**
     * Operator code that NovaConexaoSQL puts into its WHERE clause; it starts as DE.cod_camb and
     * SelecionaUnidade may replace it with DE.cod_camb_secund.
     */
    private int cambista_selecionado_cod = DE.cod_camb;
    /**
     * SQL fragment built from one clause per checked extraction, each ending in " OR ";
     * NovaConexaoSQL trims the trailing "OR " before wrapping it in parentheses.
     */
    private String ext_lista = "";
    /**
     * Request string for SolicitaDados: "203", the terminal number, the date digits and either "E"
     * or ext_lista, set by whichever button was pressed.
     */
    private String parametros = "";
    /**
     * Stays "000" until a unit is picked in SelecionaUnidade.
     */
    private String undd_selecionada_cod = "000";
    /**
     * Scratch lists that MontaResultados clears and refills for each 42-character block.
     */
    private ArrayList<String> lista_resultados = new ArrayList<>();
    private ArrayList<String> lista_grupos = new ArrayList<>();
    private ArrayList<String> lista_blocos = new ArrayList<>();
    private long mLastClickTime = 0;
    /**
     * True after the day button and false after the extraction button; it decides whether
     * NovaConexaoSQL adds the extraction filter and which warning text SolicitaDados shows.
     */
    private boolean bt_dia_press_last = false;
    /**
     * Set by MontagemImpressao when the reply ends partway through a bet, so SolicitaDados warns
     * that the list may be incomplete before opening the preview.
     */
    private boolean avisar_sobre_limite = false;

    //DATA=====================================================================================
    static final int DATE_DIALOG_ID = 0;
    /**
     * Writes pDay, pMonth and pYear into the date field as dd/MM/yy. Setting the text fires the
     * TextWatcher added in onCreate, which clears the selections and rebuilds the list; the first
     * call in onCreate runs before that watcher exists.
     */
    private void updateDisplay() {
        String dia;
        String mes;
        String ano;
        // Single-digit values get a leading zero, e.g. day 5 gives "05".
        if (pDay>9)
        {
            dia = pDay + "";
        }
        else
        {
            dia = "0" + pDay;
        }
        // Calendar months are zero-based, so index 0 is shown as "01".
        if ((pMonth+1)>9)
        {
            mes = "" + (pMonth + 1);
        }
        else
        {
            mes = "0" + (pMonth + 1);
        }
        String ano_ = pYear +"";
        // Keeps the third and fourth characters, the last two digits of a four-digit year.
        ano = ano_.substring(2,4);
        edtDataPr.setText(new StringBuilder().append(dia).append("/").append(mes).append("/").append(ano));
    }
    /**
     * Stores the date picked in the dialog and redisplays it; the text change then resets the
     * extraction choices through the watcher.
     */
    private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            pYear = year;
            pMonth = monthOfYear;
            pDay = dayOfMonth;
            updateDisplay();
        }
    };
    //DATA=====================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premiadas__lista);

        btPorDia = findViewById(R.id.btPorDia);
        btPorExt = findViewById(R.id.btPorExt);
        lvExtPr = findViewById(R.id.lvExtPr);
        // Rows show check marks, but the chosen titles are tracked separately in selectedItems by
        // the click listener.
        lvExtPr.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        edtDataPr = findViewById(R.id.edtDataPr);
        edtDataPr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog that onCreateDialog builds for DATE_DIALOG_ID, starting at the
                // date held in pYear, pMonth and pDay.
                showDialog(DATE_DIALOG_ID);
            }
        });
        // Starts on the device's current date, so the list first shows today's extractions.
        final Calendar c = Calendar.getInstance();
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH);
        pDay = c.get(Calendar.DAY_OF_MONTH);
        pDayWeek = c.get(Calendar.DAY_OF_WEEK);
        updateDisplay();
        // Fills the list for the starting date; this call is needed because updateDisplay above
        // ran before the TextWatcher was attached.
        CriaAdapter();

        btPorDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bt_dia_press_last = true;
                // The date text "dd/MM/yy" loses its slashes and becomes six digits. This path
                // sets bt_dia_press_last to true, so NovaConexaoSQL queries every extraction of
                // the day.
                parametros = "203" + DE.num_pos + edtDataPr.getText().toString().replaceAll("/","") + "E";
                // The database work runs off the main thread; NovaConexaoSQL posts its screen
                // changes back to it.
                new Thread(() -> NovaConexaoSQL()).start();
            }
        });
        btPorExt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extraction query needs at least one clause in ext_lista, and the limit is
                // checked here because the list click only warns at six and still adds the item.
                if (qtdd_ext<1)
                {
                    Toast.makeText(getApplicationContext(), "Escolha ao menos uma extração.", Toast.LENGTH_LONG).show();
                    return;
                }
                if (qtdd_ext>=6)
                {
                    Toast.makeText(getApplicationContext(), "Não é possível escolher mais que 6 extrações ao mesmo tempo.", Toast.LENGTH_LONG).show();
                    return;
                }
                bt_dia_press_last = false;
                // bt_dia_press_last is false here, so NovaConexaoSQL turns ext_lista into the
                // filter on nextracao.
                parametros = "203" + DE.num_pos + edtDataPr.getText().toString().replaceAll("/","") + ext_lista;
                new Thread(() -> NovaConexaoSQL()).start();
            }
        });
        edtDataPr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // A new date brings a new list of extractions, so the old selections and their SQL
                // clauses are dropped before the list is rebuilt.
                selectedItems.clear();
                qtdd_ext = 0;
                ext_lista = "";
                CriaAdapter();
            }
        });
        lvExtPr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each row's view is the text view showing the extraction title; the blank
                // placeholder row from CriaAdapter is ignored.
                String r = ((TextView) view).getText().toString();
                if (r.equals(""))
                {
                    return;
                }
                // A second click on a row unchecks it: it leaves selectedItems, the count drops,
                // and its clause is cut from ext_lista.
                if (selectedItems.contains(r))
                {
                    selectedItems.remove(r);
                    qtdd_ext--;
                    SelecoesRmv(r);
                }
                else
                {
                    // At six or more the toast warns, but the item is still added; the extraction
                    // button then refuses to run.
                    if (qtdd_ext >= 6)
                    {
                        Toast.makeText(getApplicationContext(), "Não é possível solicitar mais do que 6 extrações para impressão de uma única vez.", Toast.LENGTH_LONG).show();
                    }
                    selectedItems.add(r);
                    qtdd_ext++;
                    SelecoesAdd(r);
                }
            }
        });

        // Asks for the unit last, after the listeners are in place; the chosen operator code is
        // read only when a button starts a query.
        SelecionaUnidade();
    }


    //SqlConexão
    public void NovaConexaoSQL() {
        // Runs off the main thread. Queries the prize table directly for the chosen date and
        // operator, and builds the receipt text row by row. The filter depends on whether the day
        // button or the extraction button was pressed last.
        String colocacao1;
        String colocacao2;
        String colocacao3;
        String descricao_jogo;

        String cabecalho_extracao, clausulas;
        String query = "";
        String bilhete;
        String cod_nsu;
        String coloc;
        String aposta;
        String id_pule;
        String extracao_nome;
        String extracao_anterior = "0";
        Double valor;
        Double premio;
        Double total_premios = 0.0;
        String premio_str;
        String valor_str;
        String colocacoes;
        String hora = "";
        String imprimir = "";

        String data_ex = edtDataPr.getText().toString();
        String filtro_extracoes = "";

        // Only the extraction button adds a filter. With one selection, ext_lista is " nextracao
        // COLLATE Latin1_General_CS_AI='X' OR ", and cutting the last three characters leaves
        // "…='X' ", which sits inside " AND ( … ) ".
        if (!bt_dia_press_last)
        {
            clausulas = ext_lista.substring(0,ext_lista.length() - 3);
            filtro_extracoes = " AND (" + clausulas + ") ";
        }


        query = query + "  SELECT premiacao.id_apsto as bil, ";
        query = query + " nsu, ";
        query = query + " idpule, ";
        query = query + " descricao as descr, ";
        query = query + " inicial as c1, ";
        query = query + " final as c2, ";
        query = query + " colocacao3 as c3, ";
        query = query + " tipo as col_tipo, ";
        query = query + " aposta, ";
        query = query + " valor, ";
        query = query + " premiacao.premio as prm,";
        query = query + " extracao as ext, ";
        query = query + " nextracao as next, ";
        query = query + " getdate() as emissao FROM premiacao WITH (NOLOCK)";
        query = query + " JOIN configjogos WITH (NOLOCK) ON premiacao.jogo = configjogos.codigo ";
        query = query + " JOIN cadastros  WITH (NOLOCK) ON cadastros.codigo = premiacao.cambista ";
        // The operator code is an int concatenated into the text, while the date is bound as the
        // only parameter at setString(1, …).
        query = query + " WHERE cambista  = " + cambista_selecionado_cod;
        query = query + " AND premiacao.data = ? " + filtro_extracoes;
        query = query + " AND cadastros.premio = 0 ";
        // Sorting by nextracao first keeps all rows of one extraction together, which the header
        // logic below depends on to print each extraction name once.
        query = query + " ORDER BY nextracao, descricao, aposta, inicial, final, colocacao3, tipo, valor; ";

        Connection sql_connect = null;
        try {
            // Loads the jTDS driver class. If it is missing, the catch below only logs, and the
            // method goes on to open the preview with just the header and a zero total.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");

            sql_connect = SQLConnection.connect();
            // With no connection, the method returns without a message and the screen stays as it
            // is.
            if (sql_connect == null) {
                return;
            }

            PreparedStatement stm = sql_connect.prepareStatement(query);
            stm.setString(1, data_ex);
            ResultSet rslt = stm.executeQuery(); // Consulta no SQL

            while (rslt.next()) {
                // A row that throws, for example on a null column before replaceAll, is logged and
                // skipped, and the following rows are still processed.
                try
                {
                    bilhete = rslt.getString("bil");
                    cod_nsu = rslt.getString("nsu");
                    id_pule = rslt.getString("idpule");
                    descricao_jogo = rslt.getString("descr");
                    colocacao1 = rslt.getString("c1");
                    colocacao2 = rslt.getString("c2");
                    colocacao3 = rslt.getString("c3");
                    coloc = rslt.getString("col_tipo").replaceAll(" ", "");
                    aposta = rslt.getString("aposta");
                    valor = rslt.getDouble("valor");
                    premio = rslt.getDouble("prm");
                    extracao_nome = rslt.getString("next");

                    // Replaces the extraction code with its title from DE.extracoes_novas_list;
                    // when no code matches, the raw code is printed.
                    for (Extracao e_ : DE.extracoes_novas_list)
                    {
                        if (e_.getCodigo().equals(extracao_nome))
                        {
                            extracao_nome = e_.getTitulo();
                            break;
                        }
                    }

                    // The server's getdate() value is the same for every row; the last row's value
                    // is used in the header, and it stays "" when there are no rows.
                    hora = rslt.getString("emissao");

                    aposta = aposta.replaceAll(" ", "");
                    colocacao3 = colocacao3.replaceAll(" ", "");
                    total_premios = total_premios + premio;
                    // Joins the placements with the type text, e.g. c1 "1", type "/", c2 "5" gives
                    // "1/5"; a third placement is appended only when c3 is not "0".
                    colocacoes = colocacao1 + coloc + colocacao2;
                    if (!colocacao3.equals("0"))
                    {
                        colocacoes = colocacao1 + coloc + colocacao2 + coloc + colocacao3;
                    }
                    DE.PontuarNumBilhete(bilhete);

                    // Cabeçalho da extração só quando ela muda
                    if (!extracao_anterior.equals(extracao_nome))
                    {
                        // extracao_anterior starts as "0", so the first row always gets a header.
                        cabecalho_extracao = DE.imp_separador_igual + extracao_nome + DE.imp_separador_menos;
                        extracao_anterior = extracao_nome;
                    }
                    else
                    {
                        cabecalho_extracao = "";
                    }

                    String linha = cabecalho_extracao
                            + "<e>ID: " + id_pule + " NSU: " + cod_nsu + "\n"
                            + descricao_jogo + " " + colocacoes + "\n"
                            + aposta + "\n";
                    // String.format uses the device's default locale, so the decimal separator
                    // follows the device setting.
                    valor_str = String.format("R$ %.2f", valor);
                    linha = linha + DE.JustificarLinha32("VALOR: " + valor_str) + "\n";
                    premio_str = String.format("R$ %.2f", premio);
                    linha = linha + DE.JustificarLinha32("PREMIO: " + premio_str) + DE.imp_separador_menos;
                    imprimir = imprimir + linha;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
            // A failed query opens no receipt: an empty one would read as a day without prizes.
            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "SQLException: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            return;
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } finally {
            // Closing the connection also closes its statement and result set, on every path.
            try { if (sql_connect != null) sql_connect.close(); } catch (SQLException e) { e.printStackTrace(); }
        }

        // The header is built after the loop because it needs the emission time read from the
        // rows.
        String cabecalho = "<2><c>" + DE.nome_ponto + DE.imp_separador_igual
                + "TERM: " + DE.num_pos + "       LOJA: " + DE.num_ponto + "\n"
                + DE.isoToNormalDate(hora) + DE.imp_separador_igual
                + "<c>* LISTA DE PREMIOS *" + DE.imp_separador_igual
                + "<c>" + edtDataPr.getText().toString();

        String rodape = DE.imp_separador_igual + DE.JustificarLinha32("TOTAL: " + String.format("R$ %.2f", total_premios));

        rodape = rodape + "\n\n\n";
        // The preview screen takes the text from the shared DE.lista_premiadas field instead of
        // from the intent.
        DE.lista_premiadas = cabecalho + imprimir + rodape;

        Intent intent = new Intent(this, Premiadas_LIsta_Demo_Impressao.class);
        // This method runs on a worker thread, so starting the activity and finishing this one are
        // posted to the main thread.
        runOnUiThread(() -> {
            startActivity(intent);
            finish();
        });
    }

    /**
     * Rebuilds the list from the extractions DE returns for the current date text and day. A null
     * result becomes a single blank row, which the click listener ignores.
     */
    private void CriaAdapter() {
        String[] dropItems = DE.Listar_Extracoes_Resultados_Novo(edtDataPr.getText().toString(), pDay, false);
        if (dropItems != null)
        {
            ArrayAdapter<String> dropAdapter = new ArrayAdapter<>(this, R.layout.rowlayout, R.id.checkBox, dropItems);
            lvExtPr.setAdapter(dropAdapter);
        }
        else
        {
            ArrayAdapter<String> dropAdapter = new ArrayAdapter<>(this, R.layout.rowlayout, R.id.checkBox, new String[]{""});
            lvExtPr.setAdapter(dropAdapter);
        }


    }

    /**
     * Used by the legacy showDialog call. DATE_DIALOG_ID gets a date picker wired to
     * pDateSetListener, and any other id gets null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this,
                        pDateSetListener,
                        pYear, pMonth, pDay);
        }
        return null;
    }

    /**
     * Appends the clause for the extraction whose title matches. The collation makes the code
     * comparison case-sensitive and accent-insensitive. If no title matches, nothing is appended
     * even though the caller has already counted the selection.
     */
    private void SelecoesAdd(String text)
    {
        for (Extracao e_ : DE.extracoes_novas_list)
        {
            if (text.equals(e_.getTitulo()))
            {
                ext_lista = ext_lista + " nextracao COLLATE Latin1_General_CS_AI='" + e_.getCodigo() + "' OR ";
                break;
            }
        }
    }
    /**
     * Rebuilds exactly the clause SelecoesAdd appended for this title and removes it from
     * ext_lista; String.replace removes every copy, so the two methods must keep the same format.
     */
    private void SelecoesRmv(String text)
    {
        for (Extracao e_ : DE.extracoes_novas_list)
        {
            if (text.equals(e_.getTitulo()))
            {
                text = " nextracao COLLATE Latin1_General_CS_AI='" + e_.getCodigo() + "' OR ";
                ext_lista = ext_lista.replace(text, "");
                break;
            }
        }
    }

    //AsyncTask============================================================================
    private class SolicitaDados extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(Premiadas_Lista.this, "", "Conectando...");
            pd.setCancelable(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            String str = null;
            try {
                // Sends the current parametros; an IOException becomes null, which onPostExecute
                // reports as an unstable connection.
                str = ConexaoBase.main(parametros, "", "resultado", null);
            } catch (IOException e) {
                str = null;
            }
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            pd.dismiss();
            if (str == null) {
                Toast.makeText(getApplicationContext(), "Erro: Não há uma conexão estável com a Internet.", Toast.LENGTH_LONG).show();
            }
            else if (str.equals("Conexão 2/3") || str.equals("Conexão 3/3"))
            {
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                new SolicitaDados().execute("");
            }
            else if (str.equals("erro_server_3_off"))
            {
                Toast.makeText(getApplicationContext(), "Não é possível conectar neste momento.", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The reply's code sits at characters 4 to 6. When DE.pos_cinco_digitos is set,
                // the body starts one character later, at 12 instead of 11.
                if (str.substring(4, 7).equals("203")) {
                    if (DE.pos_cinco_digitos)
                    {
                        DE.lista_premiadas = MontagemImpressao(str.substring(12,str.length()));
                    }
                    else
                    {
                        DE.lista_premiadas = MontagemImpressao(str.substring(11,str.length()));
                    }


                    Intent intent = new Intent(Premiadas_Lista.this, Premiadas_LIsta_Demo_Impressao.class);
                    // The flag is set inside MontagemImpressao just above. The warning cannot be
                    // cancelled, so the preview opens only after the user presses "Entendi".
                    if (avisar_sobre_limite)
                    {
                        String t = bt_dia_press_last ? "É possível que hajam mais prêmios que a busca pelo dia não pôde apresentar. Tente buscar as extrações individualmente para conferir." : "É possível que hajam mais prêmios que a busca por extração não pôde apresentar. Se tem a pule em mãos, tente consultar pelo NSU.";
                        AlertDialog.Builder builder = new AlertDialog.Builder(Premiadas_Lista.this);
                        builder.setMessage(t).setCancelable(false)
                                .setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setTitle("Atenção!");
                        alert.show();
                    }
                    else
                    {
                        startActivity(intent);
                        finish();
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), "Não houve premiação.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    //=====================================================================================

    public void conectar() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new SolicitaDados().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Não há conexão com a internet.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns a results reply into printable text in DE.resultado_impressao and opens
     * Resultado_Demo_Impressao without finishing this screen. The two checks below return early
     * with a toast.
     */
    private void MontaResultados(String str) {
        String codigo_resposta = str.substring(4,7);
        String resultado_str;
        String data_resultado;
        if (str.contains("\n320"))
        {
            Toast.makeText(getApplicationContext(), "Uma das extrações selecionadas ainda não ocorreu.", Toast.LENGTH_LONG).show();
            return;
        }
        if (str.contains("636000320"))
        {
            Toast.makeText(getApplicationContext(), "A extração selecionada não ocorreu nessa data.", Toast.LENGTH_LONG).show();
            return;
        }

        /* MÉDODO TICKET (ADAPTADO PRA COMPORTAR 'N' EXTRAÇÕES)*/
        if (codigo_resposta.equals("631"))
        {
            // Splits six characters at offsets 20 to 25 into three two-character parts joined by
            // "/"; the blocks start at offset 26.
            data_resultado = str.substring(20,22) + "/" + str.substring(22,24) + "/" + str.substring(24,26);
            str = str.substring(26,str.length());
            resultado_str = data_resultado + "\n\n";
            String a = "";
            lista_blocos.clear();

            int inicio = 0;
            int fim = 42;

            // Reads one 42-character block per selected extraction, so the reply must hold at
            // least qtdd_ext blocks in selection order.
            for (int x = 0; x < qtdd_ext; x++)
            {
                a = str.substring(inicio, fim);
                lista_blocos.add(a);
                inicio = inicio + 42;
                fim = fim + 42;
            }

            int x = 0;
            for (String bloco : lista_blocos)
            {
                resultado_str = resultado_str + selectedItems.get(x) + "\n";
                x++;
                // Cada bloco: 7 resultados de 4 dígitos seguidos de 7 grupos de 2 dígitos
                lista_resultados.clear();
                lista_grupos.clear();

                for (int i = 0; i < 28; i = i + 4)
                {
                    lista_resultados.add(bloco.substring(i,i+4));
                }
                for (int i = 28; i < 42; i = i + 2)
                {
                    lista_grupos.add(bloco.substring(i,i+2));
                }

                String premio_numero;
                int numero_premio = 1;
                // DE.linhas_resultado sets how many lines are printed per block.
                int qnt_resultados = Integer.valueOf(DE.linhas_resultado);
                for (int i = 0; i < qnt_resultados; i++)
                {
                    // numero_premio grows only on the full lines, so for i = 0 to 5 it goes from 1
                    // to 6. At i = 6 it is 7, and that line shows only the last three digits of
                    // the result, with no group or animal.
                    if (numero_premio==7)
                    {
                        premio_numero = lista_resultados.get(i);
                        premio_numero = premio_numero.substring(1,4);
                        resultado_str = resultado_str + (i+1) + ".:   " + premio_numero + "\n";
                    }
                    else
                    {
                        resultado_str = resultado_str + (i+1) + ".:   " + lista_resultados.get(i)
                                + "   " + lista_grupos.get(i) + "   " + DE.Bicho(lista_grupos.get(i)) + "\n";
                        numero_premio++;
                    }

                }
                resultado_str = resultado_str + "\n";
            }

        }
        else
        {
            resultado_str = "";
        }

        // For code 636, the reply length decides the game: 24 characters is labelled Quininha and
        // 27 is labelled Seninha, and the numbers from offset 10 on are printed under the date
        // field's text. Any other length keeps the text from above, which is "" when the code is
        // not 631.
        if (codigo_resposta.equals("636") && str.length() == 24)
        {
            resultado_str = "Resultado Quininha:";
            data_resultado = edtDataPr.getText().toString();
            resultado_str = resultado_str + "\n" + data_resultado + "\n" + str.substring(10) + "\n";
            str = resultado_str;
        }
        if (codigo_resposta.equals("636") && str.length() == 27)
        {
            resultado_str = "Resultado Seninha:";
            data_resultado = edtDataPr.getText().toString();
            resultado_str = resultado_str + "\n" + data_resultado + "\n" + str.substring(10) + "\n";
        }

        DE.resultado_impressao = resultado_str;
        Intent intent = new Intent(this, Resultado_Demo_Impressao.class);
        startActivity(intent);

    }

    /**
     * Every key goes to super first; Back also opens Premiadas and closes this screen, and false
     * is returned in all cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(Premiadas_Lista.this, Premiadas.class);
                startActivity(intent);
                finish();
        }
        return false;
    }
    /**
     * Checked each time the screen returns. When Logoff.verifica_hora_reg_x_atual() is false, it
     * goes to Login, clears DE status and finishes; a ParseException is only logged and the screen
     * stays.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!Logoff.verifica_hora_reg_x_atual())
            {
                Intent intent = new Intent(Premiadas_Lista.this, Login.class);
                startActivity(intent);
                DE.Limpa_Status();
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the SolicitaDados reply body into the same receipt layout as NovaConexaoSQL. The body
     * is a series of sections: a 3-character extraction code, a 2-digit bet count, then that many
     * 81-character bet records.
     */
    private String MontagemImpressao(String str)
    {
        String hora = "";

        Calendar c = Calendar.getInstance();
        int h;
        int mi;
        int s;
        int day, mes, ano;
        String hora_c;
        String min_c;
        String seg_c;
        String dia_c;
        String mes_c;
        String ano_c;


        // The header time comes from the device clock, as dd/MM/yy HH:mm:ss, with the year reduced
        // by 2000.
        h = c.get(Calendar.HOUR_OF_DAY);
        mi = c.get(Calendar.MINUTE);
        s = c.get(Calendar.SECOND);
        day = c.get(Calendar.DAY_OF_MONTH);
        mes = c.get(Calendar.MONTH) + 1;
        ano = c.get(Calendar.YEAR);
        ano = ano - 2000;
        if (h>9) { hora_c = h+":";}
        else { hora_c = "0"+h+":";}
        if (mi>9) { min_c = mi+":";}
        else { min_c = "0"+mi+":";}
        if (s>9) { seg_c = s+"";}
        else { seg_c = "0"+s+"";}
        if (day>9) { dia_c = day+"";}
        else { dia_c = "0"+day+"";}
        if (mes>9) { mes_c = mes+"";}
        else { mes_c = "0"+mes+"";}
        ano_c = ano+"";
        hora = dia_c  + "/" + mes_c + "/" + ano_c +
                "     " + hora_c + min_c + seg_c;

        String imprimir = "<c>" + DE.nome_ponto + DE.imp_separador_igual
                + "TERM: " + DE.num_pos + "       LOJA: " + DE.num_ponto + "\n"
                + hora + DE.imp_separador_igual
                + "<c>* LISTA DE PREMIOS *" + DE.imp_separador_igual
                + "<c>" + edtDataPr.getText().toString();

        Double total_extracao = 0.0;
        boolean limite_atingido = false;
        int inicio = 0;

        while (true)
        {
            // The previous section's total is printed at the top of the next pass and before the
            // stop checks, so the last section's total still appears. A section whose prizes add
            // up to zero gets no total line.
            if (total_extracao > 0.0) {
                imprimir = imprimir + DE.JustificarLinha32("TOTAL EXTRACAO: " + String.format("R$ %.2f", total_extracao));
            }
            if (limite_atingido)
            {
                break;
            }
            // Five characters or fewer cannot hold a section header, so parsing ends.
            if (str.substring(inicio, str.length()).length() <= 5)
            {
                break;
            }

            // Cabeçalho da extração: nomenclatura (3) + quantidade de apostas (2)
            String extracao_nome = str.substring(inicio, inicio + 3);
            // Sections are matched by nomenclature here, whereas NovaConexaoSQL matches rows by
            // code; an unknown nomenclature is printed as is.
            for (Extracao e_ : DE.extracoes_novas_list) {
                if (e_.getNomenclatura().equals(extracao_nome)) {
                    extracao_nome = e_.getTitulo();
                    break;
                }
            }
            int qtd_apostas = Integer.valueOf(str.substring(inicio + 3, inicio + 5));
            inicio = inicio + 5;

            imprimir = imprimir + DE.imp_separador_igual + extracao_nome + DE.imp_separador_igual;
            total_extracao = 0.0;

            int i = 0;
            while (i < qtd_apostas)
            {
                // Each bet needs a full 81 characters. valor is read from offsets 61 to 69 and
                // divided by 100, so "000000250" gives 2.50. premio is read from offsets 72 to 80
                // and divided by 1000, so "000012000" gives 12.00. Offsets 70 and 71 are skipped.
                if (str.substring(inicio, str.length()).length() >= 81)
                {
                    // Cada aposta ocupa 81 caracteres: NSU, ID, jogo, tamanho e aposta, colocação, valor e prêmio
                    String cod_nsu = str.substring(inicio, inicio + 6);
                    String id_pule = str.substring(inicio + 6, inicio + 12);
                    int aposta_int = Integer.valueOf(str.substring(inicio + 12, inicio + 14));
                    int tam_aposta = Integer.valueOf(str.substring(inicio + 14, inicio + 16));
                    String aposta = str.substring(inicio + 16, inicio + 16 + tam_aposta);
                    String coloc = str.substring(inicio + 56, inicio + 61);
                    Double valor = Double.valueOf(str.substring(inicio + 61, inicio + 70)) / 100.0;
                    Double premio = Double.valueOf(str.substring(inicio + 72, inicio + 81)) / 1000.0;
                    inicio = inicio + 81;

                    total_extracao = total_extracao + premio;

                    imprimir = imprimir
                            + "NSU " + cod_nsu + "             " + "ID " + id_pule + "\n"
                            + Aposta_Nome(aposta_int) + " " + Colocacao_Nome(coloc, aposta_int) + "\n"
                            + VerificaSeSepara(aposta, aposta_int) + "\n"
                            + DE.JustificarLinha32("VALOR: " + String.format("R$ %.2f", valor)) + "\n"
                            + DE.JustificarLinha32("PREMIO: " + String.format("R$ %.2f", premio))
                            + DE.imp_separador_menos;
                    i++;
                    continue;
                }
                // A partial record means the reply was cut short, so the warning flag is raised.
                // When nothing remains, the loop stops without a warning.
                if (str.substring(inicio, str.length()).length() > 0)
                {
                    avisar_sobre_limite = true;
                }
                limite_atingido = true;
                break;
            }
        }

        imprimir = imprimir + DE.imp_separador_igual + "\n\n";
        return imprimir;
    }

    /**
     * Builds the placement text from the 5-character field. For "/" and "E", both numbers are
     * parsed as ints, so "01/05" becomes "1/5" and "01E05" becomes "1 E 5". Bet types in the list
     * below, and any field with none of M, /, E or T, get "".
     */
    private String Colocacao_Nome(String coloc, int aposta)
    {
        // All 31 entries are copied into the list so that contains can test the bet type.
        int c[]={30,31,32,45,46,56,57,58,59,60,61,62,63,64,65,66,67,70,71,72,73,74,75,76,77,78,79,80,81,82,83};
        ArrayList<Integer> tipos_sem_colocacao = new ArrayList<>();

        for (int ix= 0;ix<31;ix++)
        {
            tipos_sem_colocacao.add(c[ix]);
        }
        Boolean sem_colocacao = tipos_sem_colocacao.contains(aposta);

        if (sem_colocacao) {
            return "";
        }
        if (coloc.contains("M")) {
            return "1o E 1o ao 5o";
        } else if (coloc.contains("/")) {
            return Integer.valueOf(coloc.substring(0, 2)) + "/" + Integer.valueOf(coloc.substring(3, 5));
        } else if (coloc.contains("E")) {
            return Integer.valueOf(coloc.substring(0, 2)) + " E " + Integer.valueOf(coloc.substring(3, 5));
        } else if (coloc.contains("T")) {
            if (aposta == 6)
            {
                return "1a2-2a3-3a4-4a5";
            }
            if (aposta == 7)
            {
                return "1a3-2a4-3a5";
            }
        }
        return "";
    }
    /**
     * For the 23 bet types listed, the digits are printed in pairs joined by "-", so "0512"
     * becomes "05-12". Other types are returned unchanged.
     */
    private String VerificaSeSepara(String aposta, int aposta_int)
    {
        int c[]={6,7,33,34,35,36,37,38,39,40,41,9,10,14,18,19,24,42,43,47,48,49,50};
        ArrayList<Integer> tipos_em_pares = new ArrayList<>();

        for (int i= 0;i<23;i++)
        {
            tipos_em_pares.add(c[i]);
        }
        Boolean separa = tipos_em_pares.contains(aposta_int);
        if (separa)
        {
            String a = "";
            for (int x = 0, y = aposta.length(); x < y; x = x + 2)
            {
                String b = aposta.substring(x, x + 2) + "-";
                a = a + b;
            }
            int tam = a.length();
            // Drops the trailing "-" left after the last pair.
            aposta = a.substring(0, tam - 1);
        }
        return aposta;
    }
    /**
     * Skipped when DE.pos_und_1_cod is "000". Otherwise it shows a dialog that cannot be
     * dismissed, listing the two unit names. The choice is matched by name, so if both names are
     * equal the first unit always wins.
     */
    private void SelecionaUnidade() {
        if (DE.pos_und_1_cod.equals("000"))
        {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Qual a unidade?");
        builder.setCancelable(false);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_selectable_list_item);
        arrayAdapter.add(DE.pos_und_1_nome);
        arrayAdapter.add(DE.pos_und_2_nome);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);
                        if (strName.equals(DE.pos_und_1_nome)) {
                            undd_selecionada_cod = DE.pos_und_1_cod;
                            DE.pos_und_selec_nome = DE.pos_und_1_nome;
                        } else {
                            undd_selecionada_cod = DE.pos_und_2_cod;
                            DE.pos_und_selec_nome = DE.pos_und_2_nome;
                        }
                        // When the chosen unit's code, parsed as an int, equals
                        // DE.unidade_id_secund, later queries use the secondary operator code; the
                        // other unit leaves the current code unchanged.
                        if (Integer.parseInt(undd_selecionada_cod) == DE.unidade_id_secund)
                        {
                            cambista_selecionado_cod = DE.cod_camb_secund;
                        }
                    }
                });
        builder.show();
    }
    /**
     * Maps a bet type code to its printed name. Several codes map to "", and some names repeat, as
     * with 9 and 90, 10 and 91, and 21 and 83.
     */
    private  String Aposta_Nome(int aposta_int) {
        String nome_aposta;
        switch (aposta_int) {
            case 0: nome_aposta = ""; break;
            case 1: nome_aposta = "Milhar"; break;
            case 2: nome_aposta = "Centena"; break;
            case 3: nome_aposta = "Dezena"; break;
            case 4: nome_aposta = "Unidade"; break;
            case 5: nome_aposta = "Grupo"; break;
            case 6: nome_aposta = "Duque de Grupo"; break;
            case 7: nome_aposta = "Terno de Grupo"; break;
            case 8: nome_aposta = "Milhar Centena"; break;
            case 9: nome_aposta = "Duque de Dezena"; break;
            case 10: nome_aposta = "Terno de Dezena"; break;
            case 11: nome_aposta = "Centena Invertida"; break;
            case 12: nome_aposta = "Milhar Centena Invertida"; break;
            case 13: nome_aposta = "Milhar Invertida"; break;
            case 14: nome_aposta = "Palpitão"; break;
            case 15: nome_aposta = ""; break;
            case 16: nome_aposta = ""; break;
            case 17: nome_aposta = ""; break;
            case 18: nome_aposta = "PV"; break;
            case 19: nome_aposta = "PVV"; break;
            case 20: nome_aposta = "Centena Uruguaia"; break;
            case 21: nome_aposta = "Super Quina"; break;
            case 22: nome_aposta = ""; break;
            case 23: nome_aposta = ""; break;
            case 24: nome_aposta = "Acumulado de Final"; break;
            case 25: nome_aposta = ""; break;
            case 26: nome_aposta = ""; break;
            case 27: nome_aposta = ""; break;
            case 28: nome_aposta = "Super Milhar"; break;
            case 29: nome_aposta = ""; break;
            case 30: nome_aposta = "Centena 3X"; break;
            case 31: nome_aposta = "Milhar 3X"; break;
            case 32: nome_aposta = "Milhar Centena 3X"; break;
            case 33: nome_aposta = "Grupo 10x4"; break;
            case 34: nome_aposta = "Grupo 10x5"; break;
            case 35: nome_aposta = "Grupo 12x5"; break;
            case 36: nome_aposta = "Grupo 15x5"; break;
            case 37: nome_aposta = "Grupo 4x4"; break;
            case 38: nome_aposta = "Grupo 5x4"; break;
            case 39: nome_aposta = "Grupo 5x5"; break;
            case 40: nome_aposta = "Grupo 7x4"; break;
            case 41: nome_aposta = "Grupo 7x5"; break;
            case 42: nome_aposta = "DG Grupo Col"; break;
            case 43: nome_aposta = "TG Grupo Col"; break;
            case 44: nome_aposta = "Milhar Brinde"; break;
            case 45: nome_aposta = "Milhar 4X"; break;
            case 46: nome_aposta = "Centena 4X"; break;
            case 47: nome_aposta = "Xata"; break;
            case 48: nome_aposta = "Xispa 8x5"; break;
            case 49: nome_aposta = "Xispa 9x5"; break;
            case 50: nome_aposta = "Xispa 10x5"; break;
            case 51: nome_aposta = "Xispa 11x5"; break;
            case 52: nome_aposta = "Xispa 12x5"; break;
            case 53: nome_aposta = "Bolão"; break;
            case 54: nome_aposta = ""; break;
            case 55: nome_aposta = ""; break;
            case 56: nome_aposta = ""; break;
            case 57: nome_aposta = "Seninha 14"; break;
            case 58: nome_aposta = "Seninha 15"; break;
            case 59: nome_aposta = "Seninha 16"; break;
            case 60: nome_aposta = "Seninha 17"; break;
            case 61: nome_aposta = "Seninha 18"; break;
            case 62: nome_aposta = "Seninha 19"; break;
            case 63: nome_aposta = "Seninha 20"; break;
            case 64: nome_aposta = "Seninha 25"; break;
            case 65: nome_aposta = "Seninha 30"; break;
            case 66: nome_aposta = "Seninha 35"; break;
            case 67: nome_aposta = "Seninha 40"; break;
            case 68: nome_aposta = ""; break;
            case 69: nome_aposta = ""; break;
            case 70: nome_aposta = "Quininha 13"; break;
            case 71: nome_aposta = "Quininha 14"; break;
            case 72: nome_aposta = "Quininha 15"; break;
            case 73: nome_aposta = "Quininha 16"; break;
            case 74: nome_aposta = "Quininha 17"; break;
            case 75: nome_aposta = "Quininha 18"; break;
            case 76: nome_aposta = "Quininha 19"; break;
            case 77: nome_aposta = "Quininha 20"; break;
            case 78: nome_aposta = "Quininha 25"; break;
            case 79: nome_aposta = "Quininha 30"; break;
            case 80: nome_aposta = "Quininha 35"; break;
            case 81: nome_aposta = "Quininha 40"; break;
            case 82: nome_aposta = "Quininha 45"; break;
            case 83: nome_aposta = "Super Quina"; break;
            case 84: nome_aposta = ""; break;
            case 85: nome_aposta = ""; break;
            case 86: nome_aposta = ""; break;
            case 87: nome_aposta = ""; break;
            case 88: nome_aposta = ""; break;
            case 89: nome_aposta = ""; break;
            case 90: nome_aposta = "Duque de Dezena"; break;
            case 91: nome_aposta = "Terno de Dezena"; break;
            default: nome_aposta = ""; break;

        }
        return nome_aposta;
    }
}
