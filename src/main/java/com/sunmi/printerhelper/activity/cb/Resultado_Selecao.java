/*
 * Lets the user pick a date and up to five draws, then fetches their results and builds a print
 * text in DE.resultado_impressao before opening Resultado_Demo_Impressao and closing this screen.
 * Changing the date rebuilds the list through CriaAdapter and resets the selection. Each list
 * click updates selectedItems and qtdd_ext, and also updates the SQL OR-clause in ext_lista
 * through SelecoesAdd and SelecoesRmv. The confirm button runs novoConectarSQL on a worker thread,
 * and three spinner entries each start a one-row lookup in a separate table. A second path,
 * conectar then SolicitaDados then MontaResultados, sends parametros to a server and turns its
 * fixed-position reply into the same kind of print text.
 */
package com.sunmi.printerhelper.activity.cb;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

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

public class Resultado_Selecao extends AppCompatActivity {
    // Spinner
    private Spinner spExtracoesCEF;

    /**
     * Titles currently checked in the list. A second click on a title finds it here and unchecks
     * it. The list is cleared whenever the date text changes.
     */
    private ArrayList<String> selectedItems = new ArrayList<>();

    private Button btConfirmarExtracoes;
    private Button btBuscaS7, btBuscaQuininha, btBuscaSeninha;
    private ListView lvExtracoes;
    private Switch swSuperMilhar;
    private EditText edtData;
    /**
     * Count of checked titles, kept in step with selectedItems by the item click listener. It is
     * reset by updateDisplay and by the date watcher, and confirm accepts only 1 to 5.
     */
    private int qtdd_ext = 0;
    private ProgressDialog pd;
    private String extracoes_escolhidas = "";
    /**
     * ext_lista collects one "next collate ... = 'code' OR " fragment per checked draw, each
     * ending in "OR ". parametros is built on confirm and read by SolicitaDados.
     */
    private String ext_lista = "", parametros = "";
    private ArrayList<String> lista_resultados = new ArrayList<>();
    private ArrayList<String> lista_grupos = new ArrayList<>();
    private ArrayList<String> lista_blocos = new ArrayList<>();

    /**
     * elapsedRealtime of the last accepted confirm click. Clicks that come within DE.bloq_dp_click
     * of it are dropped.
     */
    private long mLastClickTime = 0;

    /**
     * Mirrors the switch. Both the SQL path and the server path read it to decide whether to
     * append the per-digit block.
     */
    private boolean super_milhar = false;

    /*-------------------------------------------------------------------------*/
    // This integer will uniquely define the dialog to be used for displaying date picker.
    static final int DATE_DIALOG_ID = 0;

    // Variables to store and show (on text field) the current date, as well as the temporary variables to be used by the dialog to change the date.
    private int pYear, pMonth, pDay, pDayWeek;

    // OnDateSetListener - obtain the values set by the user in the date picker dialog
    private DatePickerDialog.OnDateSetListener pDateSetListener =

            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {

                    // The values received are stored in our class level variables pYear, pMonth & pDay. The method update_display is invoked to show the selected date on the button.
                    pYear = year;
                    // Zero-based month as DatePicker gives it; updateDisplay adds 1 for display.
                    pMonth = monthOfYear;
                    pDay = dayOfMonth;

                    updateDisplay();
                }
            };

    // Display the current date provided by the pMonth, pDay & pYear on the text field

    private void updateDisplay() {
        // The selection belongs to a date, so the count and the OR-clause start over. The setText
        // below also fires the TextWatcher once it is registered, which clears selectedItems and
        // rebuilds the list.
        qtdd_ext= 0;
        ext_lista = "";
        String d, m, y;

        // Zero-pads to two digits: day 5 gives "05", and month index 0 gives "01".
        if(pDay>9) {
            d = pDay + "";
        } else {
            d = "0" + pDay;
        }

        if ((pMonth + 1) > 9) {
            m = (pMonth + 1) + "";
        } else {
            m = "0" + (pMonth + 1);
        }

        // Keeps the last two digits of a four-digit year. For example, 5 March 2024 shows as
        // "05/03/24", the text the queries and CriaAdapter read back.
        y = (pYear + "").substring(2,4);
        edtData.setText(new StringBuilder()

                .append(d).append("/")
                .append(m).append("/")
                .append(y));
        // Puts the spinner back on entry 0, so picking the same lookup entry again counts as a
        // change and fires onItemSelected.
        spExtracoesCEF.setSelection(0);
    }

    // Plotting activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultados__selecao);

        btConfirmarExtracoes = findViewById(R.id.btConfirmarExtracoes);
        swSuperMilhar = findViewById(R.id.swSuperMilhar);
        lvExtracoes = findViewById(R.id.lvExtracoes);
        // Multiple-choice mode lets each row keep its own checked state.
        lvExtracoes.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        edtData = findViewById(R.id.edtData);
        spExtracoesCEF = findViewById(R.id.spExtracoesCEF);

        edtData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onCreateDialog, which builds the picker from pYear, pMonth and
                // pDay.
                showDialog(DATE_DIALOG_ID);
            }
        });

        //Preenchimento do Spinner Combo Caixa
        ArrayAdapter<CharSequence> adapterExtracoesCEF = ArrayAdapter.createFromResource(this,R.array.tipo_extracoes_cef, R.layout.big_spinner_style);

        spExtracoesCEF.setAdapter(adapterExtracoesCEF);

        // Get the current date form the Calendar.
        final Calendar c = Calendar.getInstance();
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH);
        pDay = c.get(Calendar.DAY_OF_MONTH);
        pDayWeek = c.get(Calendar.DAY_OF_WEEK);

        // The TextWatcher is not registered yet, so this first setText does not rebuild the list.
        // That is why CriaAdapter is called explicitly next.
        updateDisplay();
        CriaAdapter();

        swSuperMilhar.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                super_milhar = isChecked;
            }
        });

        btConfirmarExtracoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a second tap within DE.bloq_dp_click of the last accepted one does
                // nothing.
                if (android.os.SystemClock.elapsedRealtime() - mLastClickTime < DE.bloq_dp_click) {
                    return;
                }

                mLastClickTime = android.os.SystemClock.elapsedRealtime();

                if (qtdd_ext==0) {
                    // Tratamento: Ao menos uma extração deve ser selecionada.
                    Toast.makeText(getApplicationContext(), "Escolha ao menos uma extração.", Toast.LENGTH_LONG).show();
                } else if(qtdd_ext>5) {
                    // Tratamento: No máximo 5 resultados
                    Toast.makeText(getApplicationContext(), "Não é possível solicitar mais do que 5 extrações para impressão de uma única vez.", Toast.LENGTH_LONG).show();
                } else {
                    // The slashes are stripped from the date: "05/03/24" becomes "050324", giving
                    // "638" + DE.num_pos + "050324" + ext_lista.
                    parametros = "638" + DE.num_pos + edtData.getText().toString().replaceAll("/", "") + ext_lista;
                    // The database work runs off the main thread; the query methods post their
                    // screen changes back to it.
                    new Thread(() -> novoConectarSQL(edtData.getText().toString(), ext_lista)).start();
                }
            }
        });

        edtData.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change to edtData, including updateDisplay's setText. Any date
                // change therefore discards the selection, and the rebuilt adapter shows all rows
                // unchecked.
                selectedItems.clear();
                qtdd_ext= 0;
                CriaAdapter();
            }
        });

        lvExtracoes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are TextViews built from the titles by CriaAdapter. An empty text is the
                // placeholder row shown when no draws exist for the date, so it is ignored.
                String selectedItem = ((TextView) view).getText().toString();

                if(selectedItem.equals("")) {
                    return;
                }else if(selectedItems.contains(selectedItem)) {
                    // Unchecking undoes the add: the title leaves the list, the count drops and
                    // its fragment is removed from ext_lista.
                    selectedItems.remove(selectedItem);
                    qtdd_ext--;
                    SelecoesRmv(selectedItem);
                }
                else {
                    if(qtdd_ext>=9) {
                        Toast.makeText(getApplicationContext(), "Não é possível solicitar mais do que 9 extrações para impressão de uma única vez.", Toast.LENGTH_LONG).show();
                    }

                    selectedItems.add(selectedItem);
                    qtdd_ext++;
                    SelecoesAdd(selectedItem);
                }
            }
        });

        spExtracoesCEF.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner text is compared with three fixed entries. Each match starts its
                // lookup on a new thread, because the lookups do blocking database calls.
                String selectedItem = parent.getItemAtPosition(position).toString();

                if(selectedItem.equals("Quina")){
                    new Thread(() -> buscarQuina()).start();
                }

                if(selectedItem.equals("Sena")){
                    new Thread(() -> buscarSena()).start();
                }

                if(selectedItem.equals("Lotofácil")){
                    new Thread(() -> buscarSuperFacil()).start();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Handle empty selection
            }
        });
    }

    /**
     * Runs on a worker thread. It queries one row per selected draw for the date, renders each row
     * as 5, 7, 10 or 20 numbered lines plus optional digit blocks, and then switches to the print
     * screen on the UI thread.
     */
    private void novoConectarSQL(String data, String list_ext) {
        // Execução de query
        String ext_remove_fim = "";

        // Remove o "OR " final da lista de extrações
        ext_remove_fim   = list_ext.substring(0, list_ext.length()-3);

        // Joins results to extracao on the code with a case-sensitive, accent-insensitive
        // collation. Only the date is bound as a parameter; the unit id and the OR-list are
        // inlined. Rows come back in extracao.ordem order, which sets the print order.
        String querySql = "SELECT * " +
                "FROM resultados " +
                "JOIN extracao " +
                "ON resultados.next collate latin1_general_cs_ai  = extracao.ncodigo collate latin1_general_cs_ai " +
                "WHERE resultados.data = ?  " +
                "AND extracao.unidade = " + DE.unidade_id + "  " +
                "AND (" + ext_remove_fim + ") " +
                "ORDER BY extracao.ordem;";
        // Conexão
        try {
            // Loads the jTDS JDBC driver class before connecting. If it is not found, the
            // ClassNotFoundException catch only prints the trace.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");

            java.sql.Connection con;
            con = SQLConnection.connect();

            // Without a connection the method ends quietly and the user stays on this screen.
            if (con == null) {
                return;
            } else {
                // Criando strings para armazenar resultados
                StringBuilder txt_resultado = new StringBuilder();
                // Opening tokens for the whole result text; every line below is appended after
                // them.
                txt_resultado.append("<4>");
                txt_resultado.append("<2>");
                StringBuilder txt_super_milhar = new StringBuilder();

                PreparedStatement stmt = con.prepareStatement(querySql);
                stmt.setString(1, data);
                java.sql.ResultSet rs = stmt.executeQuery();

                // A execução da query pode retornar mais do que uma linha
                while (rs.next()) {
                    // Campo next (código da extração), campo pri (1º resultado), seg (2º resultado), ter (3º resultado), gr20 (20º grupo, por exemplo) etc
                    String[] resultados = {
                            rs.getString("pri"), rs.getString("seg"), rs.getString("ter"), rs.getString("qua"), rs.getString("qui"), rs.getString("sex"), rs.getString("setm"), rs.getString("oit"), rs.getString("non"), rs.getString("decm"),
                            rs.getString("rs11"), rs.getString("rs12"), rs.getString("rs13"), rs.getString("rs14"), rs.getString("rs15"), rs.getString("rs16"), rs.getString("rs17"), rs.getString("rs18"), rs.getString("rs19"), rs.getString("rs20")
                    };

                    // Index x in both arrays is prize x+1: resultados holds columns pri to rs20
                    // and grupos holds gr1 to gr20.
                    String[] grupos = {
                            rs.getString("gr1"), rs.getString("gr2"), rs.getString("gr3"), rs.getString("gr4"), rs.getString("gr5"),
                            rs.getString("gr6"), rs.getString("gr7"), rs.getString("gr8"), rs.getString("gr9"), rs.getString("gr10"),
                            rs.getString("gr11"), rs.getString("gr12"), rs.getString("gr13"), rs.getString("gr14"), rs.getString("gr15"),
                            rs.getString("gr16"), rs.getString("gr17"), rs.getString("gr18"), rs.getString("gr19"), rs.getString("gr20")
                    };

                    // Exactly one of these flags becomes true, and it picks the rendering branch
                    // below.
                    boolean ext5 = false, ext10 = false, ext7 = false, ext20 = false;
                    // Tratamento para moldar resultados de 5 a 20 números.

                    int total_numeros = Integer.valueOf(DE.linhas_resultado);

                    // "---" marks an empty prize, so the shape is found by testing the 20th, then
                    // the 10th, then the 7th. For example, rs20 "---" with decm "1234" gives
                    // ext10. In the 7 and 5 cases total_numeros keeps DE.linhas_resultado, which
                    // the ext7 branch uses.
                    if (!resultados[19].contains("---")) {
                        ext20 = true;
                        total_numeros = 20;
                    } else {
                        if (!resultados[9].contains("---")) {
                            ext10 = true;
                            total_numeros = 10;
                        } else {
                            if (!resultados[6].contains("---")) {
                                ext7 = true;
                            } else {
                                ext5 = true;
                            }
                        }
                    }

                    // Capturar nome da extração.
                    String extracao_selecionada = rs.getString("next");
                    // Stays empty if no Extracao has this code, so the block prints with no title.
                    String nome_extracao = "";
                    for (Extracao ex : DE.extracoes_novas_list)  {
                        if (extracao_selecionada.equals(ex.getCodigo())) {
                            nome_extracao = "<e>" + ex.getTitulo();
                            break;
                        }
                    }

                    // Atribuir titulo ao resultado
                    txt_resultado.append(nome_extracao);
                    // Pular linha
                    txt_resultado.append("\n");

                    // Each line reads "n:", the number between tokens, then the group and DE.Bicho
                    // of that group, for example "3:   <4>4821<4><2>   06   ...".
                    if(ext20) {
                        // Mapear resultado a um array contendo até 20 digitos.
                        for (int x = 0; x < 20; x++) {
                            txt_resultado.append((x + 1));
                            txt_resultado.append(":   <4>");
                            txt_resultado.append(resultados[x]);
                            txt_resultado.append("<4><2>   ");
                            txt_resultado.append(grupos[x]);
                            txt_resultado.append("   ");
                            txt_resultado.append(DE.Bicho(grupos[x]));
                            txt_resultado.append("\n");
                        }
                        txt_resultado.append("\n\n");
                    } else if(ext10) {
                        // Mapear resultado a um array contendo até 10 digitos.
                        for (int x = 0; x < 10; x++) {
                            txt_resultado.append((x + 1) + ":   <4>");
                            txt_resultado.append(resultados[x]);
                            txt_resultado.append("<4><2>   ");
                            txt_resultado.append(grupos[x]);
                            txt_resultado.append("   ");
                            txt_resultado.append(DE.Bicho(grupos[x]));
                            txt_resultado.append("\n");
                        }
                        txt_resultado.append("\n\n");
                    } else if(ext7) {
                        // Mapear resultado a um array contendo até 7 digitos.
                        for (int x = 0; x < 5; x++) {
                            txt_resultado.append((x+1));
                            txt_resultado.append(":   <4>");
                            txt_resultado.append(resultados[x]);
                            txt_resultado.append("<4><2>   ");
                            txt_resultado.append(grupos[x]);
                            txt_resultado.append("   ");
                            txt_resultado.append(DE.Bicho(grupos[x]));
                            txt_resultado.append("\n");
                        }
                        // Five lines are always printed. The 6th is added when total_numeros is 6,
                        // and the 6th and 7th are added when it is 7.
                        if (total_numeros == 6) {
                            txt_resultado.append("6:   <4>");
                            txt_resultado.append(resultados[5]);
                            txt_resultado.append("<4><2>   ");
                            txt_resultado.append(grupos[5]);
                            txt_resultado.append("   ");
                            txt_resultado.append(DE.Bicho(grupos[5]));
                            txt_resultado.append("\n");
                        } else if (total_numeros == 7) {
                            txt_resultado.append("6:   <4>");
                            txt_resultado.append(resultados[5]);
                            txt_resultado.append("<4><2>   ");
                            txt_resultado.append(grupos[5]);
                            txt_resultado.append("   ");
                            txt_resultado.append(DE.Bicho(grupos[5]));
                            txt_resultado.append("\n");
                            // O 7º resultado é impresso sem o primeiro dígito e sem grupo
                            txt_resultado.append("7:    <4>");
                            // For example, a 7th result "1234" prints as "234".
                            txt_resultado.append(resultados[6].substring(1));
                        }
                        txt_resultado.append("<4><2>\n\n");
                    } else if(ext5) {
                        // Mapear resultado a um array contendo até 5 digitos.
                        for (int x = 0; x < 5; x++) {
                            txt_resultado.append((x + 1) + ":   <4>");
                            txt_resultado.append(resultados[x]);
                            txt_resultado.append("<4><2>   ");
                            txt_resultado.append(grupos[x]);
                            txt_resultado.append("   ");
                            txt_resultado.append(DE.Bicho(grupos[x]));
                            txt_resultado.append("\n");
                        }
                        txt_resultado.append("<4><2>\n\n");
                    }

                    // Super Milhar

                    if (!ext20 && super_milhar) {
                        /*
                     ___    ___    ___    ___
                    |6 |   |0 |   |9 |   |7 |
                    | 3|   | 0|   | 4|   | 2|
                    |  |   |  |   |  |   |  |
                    |  |   |  |   |  |   |  |
                    |  |   |  |   |  |   |  |
                    '--'   '--'   '--'   '--'

                     */

                        StringBuilder num1 = new StringBuilder();
                        StringBuilder num2 = new StringBuilder();
                        StringBuilder num3 = new StringBuilder();
                        StringBuilder num4 = new StringBuilder();

                        // Transposes the first five results digit by digit. Results 1234, 5678,
                        // 9012, 3456 and 7890 give num1 "15937", num2 "26048", num3 "37159" and
                        // num4 "48260". Each result needs at least four characters.
                        for (int x = 0; x < 5; x++) {
                            num1.append(resultados[x].substring(0, 1));
                            num2.append(resultados[x].substring(1, 2));
                            num3.append(resultados[x].substring(2, 3));
                            num4.append(resultados[x].substring(3, 4));
                        }

                        // Digit blocks are collected apart from the main text and appended after
                        // all draws, headed by the draw's name.
                        txt_super_milhar.append("\n<2>Super Milhar " + nome_extracao + "\n");
                        txt_super_milhar.append("1:   <4>" + num1 + "<2>\n");
                        txt_super_milhar.append("2:   <4>" + num2 + "<2>\n");
                        txt_super_milhar.append("3:   <4>" + num3 + "<2>\n");
                        txt_super_milhar.append("4:   <4>" + num4 + "<2>\n");
                    }

                }
                // Closing the statement also closes rs; the connection is closed after it.
                stmt.close();
                con.close();


                // Enviar resultado (no formato texto) para a intent 'Resultado_Demo_Impressao' e então, para a classe nativa de impressão.

                DE.resultado_impressao = data + "\n\n" + txt_resultado + txt_super_milhar;
                // Chamada da tela de impressão
                runOnUiThread(() -> {
                    startActivity(new Intent(this, Resultado_Demo_Impressao.class));
                    finish();
                });

            }
        } catch (SQLException e) {
            // Database errors are only logged; the user sees nothing and stays on this screen.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Método para buscar resultado da quina
    private void buscarQuina() {
        // Looks up one value from resultados_quina for the date text exactly as shown in edtData
        // ("dd/MM/yy"). The print screen opens only if the text exceeds 12 characters. Errors are
        // shown as toasts posted to the UI thread.
        String txt_resultado = "";
        // Conexão
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = SQLConnection.connect();
            // With no connection nothing opens and the screen stays, as in novoConectarSQL.
            if (con == null) return;

            PreparedStatement st = con.prepareStatement("SELECT TOP 1 pri AS res FROM resultados_quina WHERE data = ?;");
            st.setString(1, edtData.getText().toString());
            ResultSet rst = st.executeQuery();

            while (rst.next()){
                // TOP 1 returns at most one row. A null column concatenates as "null", which at 4
                // characters stays below the threshold.
                txt_resultado = txt_resultado + rst.getString("res");
            }
            st.close();
            con.close();
        } catch (SQLException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, "SQLException: " + e.getMessage(), Toast.LENGTH_SHORT).show());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, "ClassNotFoundException: " + e.getMessage(), Toast.LENGTH_SHORT).show());
        }

        // At 12 characters or fewer nothing happens and no message is shown.
        if(txt_resultado.length()>12){
            DE.resultado_impressao = "Resultado Quina:\n" + edtData.getText().toString() + "\n" + txt_resultado + "\n";
            runOnUiThread(() -> {
                startActivity(new Intent(this, Resultado_Demo_Impressao.class));
                finish();
            });
        }
    }

    // Método para buscar resultado da sena
    private void buscarSena() {
        // Same flow as buscarQuina, but against resultados_seninha and with its own header line.
        String txt_resultado = "";
        // Conexão
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = SQLConnection.connect();
            if (con == null) return;

            PreparedStatement st = con.prepareStatement("SELECT TOP 1 pri AS res FROM resultados_seninha WHERE data = ?;");
            st.setString(1, edtData.getText().toString());
            ResultSet rst = st.executeQuery();

            while (rst.next()){
                txt_resultado = txt_resultado + rst.getString("res");
            }
            st.close();
            con.close();
        } catch (SQLException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, "SQLException: " + e.getMessage(), Toast.LENGTH_SHORT).show());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, "ClassNotFoundException: " + e.getMessage(), Toast.LENGTH_SHORT).show());
        }

        if(txt_resultado.length()>12){
            DE.resultado_impressao = "Resultado Sena:\n" + edtData.getText().toString() + "\n" + txt_resultado + "\n";
            runOnUiThread(() -> {
                startActivity(new Intent(this, Resultado_Demo_Impressao.class));
                finish();
            });
        }
    }

    // Método para buscar resultado da super fácil
    private void buscarSuperFacil() {
        // Same flow as buscarQuina, but against resultados_lotinha, and it needs more than 30
        // characters before opening the print screen.
        String txt_resultado = "";
        // Conexão
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection con = SQLConnection.connect();
            if (con == null) return;

            PreparedStatement st = con.prepareStatement("SELECT TOP 1 pri AS res FROM resultados_lotinha WHERE data = ?;");
            st.setString(1, edtData.getText().toString());
            ResultSet rst = st.executeQuery();

            while (rst.next()){
                txt_resultado = txt_resultado + rst.getString("res");
            }
            st.close();
            con.close();
        } catch (SQLException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, "SQLException: " + e.getMessage(), Toast.LENGTH_SHORT).show());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, "ClassNotFoundException: " + e.getMessage(), Toast.LENGTH_SHORT).show());
        }

        if(txt_resultado.length()>30){
            DE.resultado_impressao = "Resultado Super Fácil:\n" + edtData.getText().toString() + "\n" + txt_resultado + "\n";
            runOnUiThread(() -> {
                startActivity(new Intent(this, Resultado_Demo_Impressao.class));
                finish();
            });
        }
    }

    // Calling the dialog to be shown
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID builds a dialog, a picker opened at pYear, pMonth and pDay with
        // pDateSetListener; other ids get null.
        switch (id) {
            case DATE_DIALOG_ID:
                // atribuir o listener para recuperar a data
                return new DatePickerDialog(this, pDateSetListener, pYear, pMonth, pDay);
        }
        return null;
    }

    /**
     * Finds the Extracao whose title matches the row text and appends its OR fragment. A title
     * with no match leaves ext_lista unchanged.
     */
    private void SelecoesAdd(String selecao) {
        for (Extracao ex: DE.extracoes_novas_list) {
            if(selecao.equals(ex.getTitulo())) {
                ext_lista = ext_lista + "next collate latin1_general_cs_ai = '" + ex.getCodigo() + "' OR ";
                break;
            }
        }
    }

    private void SelecoesRmv(String selecao) {
        for (Extracao ex: DE.extracoes_novas_list) {
            if(selecao.equals(ex.getTitulo())) {
                // Removes every occurrence of this draw's fragment, so the remaining fragments
                // keep their order and trailing "OR ".
                ext_lista = ext_lista.replaceAll("next collate latin1_general_cs_ai = '" + ex.getCodigo() + "' OR ", "");
                break;
            }
        }
    }

    // Manda o celular conectar-se à internet
    public void conectar() {
        // With DE.test_section set, no request is made.
        if (DE.test_section) {
            return;
        }

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // The task starts only when an active network reports it is connected; otherwise a toast
        // is shown.
        if (networkInfo != null && networkInfo.isConnected()) {
            new SolicitaDados().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Não há conexão com a internet.", Toast.LENGTH_LONG).show();
        }
    }

    // Classe para conexão com o servidor por meio do celular sendo utilizado
    private class SolicitaDados extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Cancelable progress dialog kept in pd so that onPostExecute can dismiss it.
            pd = ProgressDialog.show(Resultado_Selecao.this, "", "Conectando...");
            pd.setCancelable(true);
        }

        @Override
        protected String doInBackground(String... params) {
            String resposta = null;
            try {
                // Sends parametros, built on confirm. An IOException leaves resposta null, which
                // onPostExecute reports as an unstable connection.
                resposta = ConexaoBase.main(parametros, "", "resultado", null);
            } catch (IOException e) {
            }
            return resposta;
        }

        @Override
        protected void onPostExecute(String result) {

            pd.dismiss();
            if(result == null) {
                Toast.makeText(getApplicationContext(), "Erro: Não há uma conexão estável com a Internet.", Toast.LENGTH_LONG).show();
                return;
            } else if (result.equals("Conexão 2/3") || result.equals("Conexão 3/3")) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                SolicitaDados solicitacao = new SolicitaDados();
                solicitacao.execute("");
                return;
            } else if (result.equals("erro_server_3_off")){
                Toast.makeText(getApplicationContext(), "Não é possível conectar neste momento.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Any parse error, such as an out-of-range substring on a short reply, is shown as a
            // toast instead of crashing.
            try {
                MontaResultados(result);
            } catch (Exception e) {
                Toast.makeText(Resultado_Selecao.this, "" + e.toString(), Toast.LENGTH_LONG).show();
            }
        }

    }

    // Monta o resultado resgatado do servidor para impressão.
    private void MontaResultados(String resposta) {
        // Campo com a variável do código da mensagem enviada pelo servidor
        String codigo_resposta = resposta.substring(4, 7);
        String aux_resultados = "";

        // Caso ao menos uma das extrações não tenha ocorrido
        if (resposta.contains("\n320")) {
            Toast.makeText(getApplicationContext(), "Uma das extrações selecionadas ainda não ocorreu.", Toast.LENGTH_LONG).show();
            return;
        }

        // Caos a extração selecionada não possua resultados nessa data.
        if (resposta.contains("636000320")) {
            Toast.makeText(getApplicationContext(), "A extração selecionada não ocorreu nessa data.", Toast.LENGTH_LONG).show();
            return;
        }

        // Há resultados para mostrar.
        if (codigo_resposta.equals("631")) {

            int pos = 0;

            //Pegar as extrações selecionadas de acordo com a string extracao
            String texto_acumulado = "";
            String extracoes = "";
            String grupos_resultados = "";
            String data = "";

            // DE.pos_cinco_digitos shifts the layout by one character. Without it, nine draw codes
            // sit at 11 to 19, ddMMyy at 20 to 25 and data from 26. So "050324" becomes
            // "05/03/24".
            if (DE.pos_cinco_digitos) {
                extracoes = resposta.substring(12, 21);
                grupos_resultados = resposta.substring(27);
                data = resposta.substring(21, 23) + "/" + resposta.substring(23, 25) + "/" + resposta.substring(25, 27);
            } else {
                extracoes = resposta.substring(11, 20);
                grupos_resultados = resposta.substring(26);
                data = resposta.substring(20, 22) + "/" + resposta.substring(22, 24) + "/" + resposta.substring(24, 26);
            }

            texto_acumulado += "<c>" + data + "\n\n<e>";

            ArrayList<String> extracoes_desmembrado = new ArrayList<String>();
            ArrayList<String> resultados_desmembrado = new ArrayList<String>();
            ArrayList<String> grupos_desmembrado = new ArrayList<String>();

            // de acordo com a posição padrão dos dados, vai desmembrando conforme a variavel extracoes.
            while (pos < extracoes.length()) {
                if (extracoes.substring(pos, pos + 1).equals("0")) {
                    pos += 1;
                    continue;
                } else if (pos >= 5) {//apenas 5 extracoes são fornecidas por vez.
                    break;
                }

                extracoes_desmembrado.add(extracoes.substring(pos, pos + 1)); // cada letra e numero que compoem o array de extracoes
                // Cada extração ocupa 120 caracteres: 80 de milhares seguidos de 40 de grupos.
                resultados_desmembrado.add(grupos_resultados.substring(pos * 120, (pos * 120) + 80));
                grupos_desmembrado.add(grupos_resultados.substring((pos * 120) + 80, (pos * 120) + 120));

                pos++;
            }

            int quantidade_numeros_exibir = 0;
            String resultado_a_exibir = "";

            String n4 = "4: ", n3 = "3: ", n2 = "2: ", n1 = "1: ";

            // De acordo com a quantidade de extrações será montado as impressões, podendo ser de 20, 10, 5 números forma mapeados.
            for (int a = 0; a < extracoes_desmembrado.size(); a++) {

                // Número de dígitos da extração
                if(extracoes_desmembrado.get(a).equals("6") || extracoes_desmembrado.get(a).equals("A")){
                    quantidade_numeros_exibir = 20;
                } else {
                    quantidade_numeros_exibir = Integer.valueOf(DE.linhas_resultado);
                }

                resultado_a_exibir = texto_acumulado + ExtracoesCodigoParaNome(extracoes_desmembrado.get(a))+"\n";

                for (int num = 0; num < quantidade_numeros_exibir; num++) {
                    // Number n takes 4 characters at n*4 and its group takes 2 at n*2. For num 2
                    // that is milhar characters 8 to 11 and group characters 4 to 5. When fewer
                    // than 10 lines are shown, the 7th uses characters 25 to 27 and has no group.
                    if (quantidade_numeros_exibir < 10 && num == 6) {
                        // O 7º resultado é impresso sem o primeiro dígito e sem grupo
                        resultado_a_exibir += (num + 1) + "<4>: " + resultados_desmembrado.get(a).substring((num * 4) + 1, (num * 4) + 4) + "<4><2>   \n";
                    } else {
                        resultado_a_exibir += (num + 1) + "<4>: " + resultados_desmembrado.get(a).substring(num * 4, (num * 4) + 4) + "<4><2>   " + grupos_desmembrado.get(a).substring(num * 2, (num * 2) + 2) + "   " + DE.Bicho(grupos_desmembrado.get(a).substring(num * 2, (num * 2) + 2)) +"\n";
                    }

                    // Super Milhar (caso o switch de super milhar esteja ativo)
                    if (super_milhar && quantidade_numeros_exibir < 10 && num < 5) {
                        // The first five numbers are split into digit columns n1 to n4, each digit
                        // wrapped in tokens.
                        n1 = n1 + "<4>" + resultados_desmembrado.get(a).substring((num * 4), (num * 4) + 1) + "<2>";
                        n2 = n2 + "<4>" + resultados_desmembrado.get(a).substring((num * 4)+1, (num * 4) + 2) + "<2>";
                        n3 = n3 + "<4>" + resultados_desmembrado.get(a).substring((num * 4)+2, (num * 4) + 3) + "<2>";
                        n4 = n4 + "<4>" + resultados_desmembrado.get(a).substring((num * 4)+3, (num * 4) + 4) + "<2>";
                    }
                }

                // The block is emitted per draw, and then the columns are reset so the next draw
                // starts fresh.
                if (super_milhar && quantidade_numeros_exibir < 10) {
                    resultado_a_exibir += "\nSuper Milhar " + ExtracoesCodigoParaNome(extracoes_desmembrado.get(a)) + "\n" + n1 + "\n" + n2 + "\n" + n3 + "\n" + n4 + "\n";

                    n4 = "4: ";
                    n3 = "3: ";
                    n2 = "2: ";
                    n1 = "1: ";
                }

                // texto_acumulado carries everything built so far, and each pass starts from it.
                // The text grows cumulatively, and the date header appears only once, at the
                // start.
                texto_acumulado = resultado_a_exibir + "\n";
            }
            // Drops the "\n" added after the last pass.
            aux_resultados = texto_acumulado.substring(0, texto_acumulado.length()-1);
        } else {
            // Other codes start with empty text; the 636 and 639 checks below may still fill it.
            aux_resultados = "";
        }

        // Para seninha será usado um tratamento parecido com o da quina
        if (codigo_resposta.equals("636") && resposta.length() == 24) {
            resposta = "Resultado Quininha:\n" + edtData.getText().toString() + "\n<4>" + resposta.substring(10) + "\n<2>";
            aux_resultados = resposta;
        }

        if (codigo_resposta.equals("636") && resposta.length() == 27) {
            resposta = "Resultado Seninha:\n" + edtData.getText().toString() + "\n" + resposta.substring(10) + "\n";
            aux_resultados = resposta;
        }

        // Tratamento para super 7
        if (codigo_resposta.equals("639") && resposta.length() == 23) {

            String n3 = resposta.substring(11, 13);
            String n2 = resposta.substring(13, 15);
            String n1 = resposta.substring(15, 17);

            String g3 = resposta.substring(17, 19);
            String g2 = resposta.substring(19, 21);
            String g1 = resposta.substring(21, 23);

            aux_resultados = "Resultado Super Sete:\n" + edtData.getText().toString() + "\n" + resposta.substring(10, 17) +
                    "\n1: " + n1 + " - " + g1 + "   " + DE.Bicho(g1) +
                    "\n2: " + n2 + " - " + g2 + "   " + DE.Bicho(g2) +
                    "\n3: " + n3 + " - " + g3 + "   " + DE.Bicho(g3) + "\n";
        }

        // After the two early returns, the print screen opens even if no branch filled
        // aux_resultados.
        DE.resultado_impressao = aux_resultados;

        startActivity(new Intent(this, Resultado_Demo_Impressao.class));
        finish();
    }

    // Método para nomear cada extração com base na terminação 'next'
    private String ExtracoesCodigoParaNome(String s) {
        // Linear search from code to title. The "k" fallback and the placeholder string both end
        // up in the printed text.
        for(Extracao ex: DE.extracoes_novas_list) {
            if(s.equals(ex.getCodigo())){
                return ex.getTitulo();
            }
        }

        if(s.equals("k")) {
            return "Goiás 11h";
        }
        return "nome_extracao_faltando";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens Principal and finishes this screen. The method returns false for every key
        // after super has already handled it.
        super.onKeyDown(keyCode, event);

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Ação para o botão 'voltar' padrão do celular
                startActivity(new Intent(this, Principal.class));
                finish();
                break;
        }

        return false;
    }

    @Override
    protected void onResume() {
        // Runs after onCreate too. updateDisplay re-renders the last chosen date rather than
        // today, and with the watcher now registered its setText clears the selection and rebuilds
        // the list.
        super.onResume();

        //Atualiza a data
        updateDisplay();

        try {
            // If the session check fails, the user goes to Login, the shared status is cleared and
            // this screen closes. A ParseException is only logged and the screen stays.
            if(!Logoff.verifica_hora_reg_x_atual()){

                startActivity(new Intent(this, Login.class));
                DE.Limpa_Status();
                finish();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    // Preenche a lista com as extrações disponíveis para a data informada.
    private void CriaAdapter() {
        // Asks for the draw titles for the shown date and pDay. A null answer yields a single
        // empty row, which the click listener ignores. Rows use rowlayout, with the checkBox view
        // holding each title.
        String[] titulos = DE.Listar_Extracoes_Resultados_Novo(edtData.getText().toString(), pDay, true);
        if(titulos !=null) {

            ArrayAdapter<String> adapter = new ArrayAdapter<>
                    (this, R.layout.rowlayout, R.id.checkBox, titulos);

            lvExtracoes.setAdapter(adapter);
        } else {

            ArrayAdapter<String> adapter = new ArrayAdapter<>
                    (this, R.layout.rowlayout, R.id.checkBox, new String[] {""});

            lvExtracoes.setAdapter(adapter);
        }
    }
}
