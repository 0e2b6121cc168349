/*
 * Runs the screen for one bet type, chosen on the previous screen and described by intent extras:
 * numbers are typed, then given a colocação and a value, and the result is appended to the pule
 * being built. Text watchers on edtNumeros check each keystroke against ranges, duplicates and
 * DE.cotadas, and add finished entries to the list. btEntra moves on to the value stage, where
 * btCada or btTodas validate the input; EscreverPule then writes the printed lines and
 * VerificaEstagioValendo encodes the record. Counters, the total in cents, the encoded pule and
 * the print text live in DE statics shared with other screens. An optional valendo stage adds
 * linked records that join the pule string only when the screen is left.
 */
package com.sunmi.printerhelper.activity.cb;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.sunmi.printerhelper.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Lanc_Inserir_Apostas extends AppCompatActivity {

    /**
     * Root layout whose height ExpandirLayout switches between filling the screen after a record
     * is written and wrapping its content in the valendo stage.
     */
    private ConstraintLayout cl1;
    /**
     * edtColocacao1 and edtColocacao2 hold the start and end of a colocação range, or the two DG
     * numbers; edtTgCol1 to edtTgCol3 hold the three TG numbers.
     */
    private EditText edtColocacao1,edtColocacao2, edtNumeros, edtValor,edtTgCol1,edtTgCol2,edtTgCol3;
    private TextView txtDescApostaValendo, txtPule_total_apostas, txtBarra, txtValor,txtPule_total_valor,txtBarra2,txtBarra3;
    private Button btLimpa, btEntra, btCada, btTodas, btMaisApostas, btFinalizar, btValendo;
    private Spinner spColocacao;
    private SwipeMenuListView lvApostas;
    private static AsyncTask mTask;
    private static String data_atual = "tst";

    /**
     * aposta is the type's display name and drives most branches by string comparison. aposta_id
     * starts as the intent id, but spinner choices such as 3x, 4x, DG and TG overwrite it and
     * MontagemPule zero-pads it. aposta_id_org keeps the intent value for resets. apostas_valendo
     * collects encoded valendo records until the screen is left.
     */
    private String  aposta,aposta_id, colocacao = "", apostas_valendo = "", apostasValendoList ="", valor_apostas_string = "0,00", aposta_valendo_nome = "",colocacao_tipo,aposta_id_org, aposta_id_valendo;
    /**
     * valor_cada and valor_todas are in cents; each validation sets one and zeroes the other, so
     * their sum is the amount of the current record. limite_apostas caps the entries of one record
     * at 20 unless onCreate lowers it to 1. qtdd_vales counts the valendo records already encoded
     * on this screen.
     */
    private int min_caracteres, max_caracteres, limite_apostas = 20, valor_cada = 0, valor_todas = 0, limite_colocacao, limite_valor, qtdd_vales = 0,dz_max = 0;//CAMPO VAI REGEBER A QTDD DE DEZENAS MAX DA APOSTA
    /**
     * estagioValendo is true from a btValendo press until VerificaEstagioValendo writes the
     * valendo record; the swipe menu, the value buttons and EscreverPule all branch on it.
     */
    private boolean apta_valendo = false, estagioValendo = false, usa_traco = false;
    /**
     * Ids of the valendo options, kept at the same positions as the names ListaValendo shows, so a
     * clicked row index also picks its id.
     */
    private ArrayList<String> valendo_id_lista = new ArrayList<>();
    /**
     * Colocação flags: the spinner handler clears all of them and sets one, and MontagemPule and
     * MontagemValendo read them to choose the colocação suffix.
     */
    private boolean aposta_tipo_estensivel = false, colocacao_barra = false, colocacao_m = false, colocacao_e2 = false, colocacao_e3 = false, colocacao_ury = false, colocacao_td = false;

    /**
     * Cleared by the cotada checks when a typed number shares digits with a cotada; once false
     * they block the matching 3x/4x choices and valendo options. Only btMaisApostas sets them back
     * to true.
     */
    private boolean valer_m = true, valer_c = true, valer_c_inv = true;

    /**
     * Time of the last accepted press on btMaisApostas or btFinalizar, on the elapsedRealtime
     * clock, used to ignore a second press within DE.bloq_dp_click milliseconds.
     */
    private long mLastClickTime = 0;

    /**
     * Entries of the current record in typing order; the entry-stage list adapter is rebuilt from
     * it after every change.
     */
    ArrayList<String> lista = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Publishes this instance in shared state; btMaisApostas finishes the activity through
        // this reference.
        DE.act_Lanc_Inserir = this;

        setContentView(R.layout.activity_lanc__inserir__apostas);

        Bundle extras = getIntent().getExtras();
        // Each numeric extra arrives as a string and goes through Integer.valueOf, so each must
        // hold a decimal integer or onCreate throws NumberFormatException.
        aposta = extras.getString("aposta");
        aposta_id = extras.getString("aposta_id");
        limite_colocacao = Integer.valueOf(extras.getString("limite_colocacao"));
        min_caracteres = Integer.valueOf(extras.getString("min_caracteres"));
        max_caracteres = Integer.valueOf(extras.getString("max_caracteres"));
        colocacao_tipo = extras.getString("colocacao_tipo");
        limite_valor = Integer.valueOf(extras.getString("limite_valor"));
        apta_valendo = extras.getBoolean("apta_valendo");
        dz_max = Integer.valueOf(extras.getString("dz_max"));
        // Both flags are true for any value other than "0".
        aposta_tipo_estensivel = !extras.getString("aposta_tipo_estensivel").equals("0");
        usa_traco = !extras.getString("usa_traço").equals("0");

        // Invertida types count as extensible: entries of variable length that btEntra adds,
        // instead of being added automatically once max_caracteres is reached.
        if (aposta.contains("Invertida")){
            aposta_tipo_estensivel = true;
        }

        //LIMITE DE 1 APOSTA NESSES CASOS
        if ((max_caracteres > 14) || (aposta_id.equals("44"))){
            // Long entries (more than 14 characters) and type 44 allow a single entry per record.
            // The empty-text pass that follows each addition then presses btEntra, so the screen
            // moves to the value stage as soon as that entry is in.
            limite_apostas = 1;
        }

        // Kept because spinner handling and zero padding change aposta_id; Reseta_tipo_colocacao
        // and btValendo restore it from here.
        aposta_id_org = aposta_id;

        cl1 = findViewById(R.id.cl1);
        edtColocacao1 = findViewById(R.id.edtColocacao1);
        edtColocacao2 = findViewById(R.id.edtColocacao2);
        edtNumeros = findViewById(R.id.edtNumeros);
        edtTgCol1 = findViewById(R.id.edtTgCol1);
        edtTgCol2 = findViewById(R.id.edtTgCol2);
        edtTgCol3 = findViewById(R.id.edtTgCol3);
        edtValor = findViewById(R.id.edtValor);
        txtPule_total_apostas = findViewById(R.id.txtPule_total_apostas);
        txtPule_total_valor = findViewById(R.id.txtPule_total_valor);
        txtBarra = findViewById(R.id.txtBarra);
        txtBarra2 = findViewById(R.id.txtBarra2);
        txtBarra3 = findViewById(R.id.txtBarra3);
        txtDescApostaValendo = findViewById(R.id.txtDescApostaValendo);
        btLimpa = findViewById(R.id.btLimpa);
        btEntra = findViewById(R.id.btEntra);
        btCada = findViewById(R.id.btCada);
        btTodas = findViewById(R.id.btTodas);
        txtValor = findViewById(R.id.txtValor);
        btMaisApostas = findViewById(R.id.btMaisApostas);
        btFinalizar = findViewById(R.id.btFinalizar);
        btValendo = findViewById(R.id.btValendo);
        spColocacao = findViewById(R.id.spColocacao);
        lvApostas = findViewById(R.id.lvApostas);

        //----------------------------------------------------------------------------------------------------------------------------------------
        //EFEITO DE CLIQUE PALPITÃO
        //----------------------------------------------------------------------------------------------------------------------------------------
        edtColocacao1.setVisibility(View.INVISIBLE);
        edtColocacao2.setVisibility(View.INVISIBLE);
        txtBarra.setVisibility(View.INVISIBLE);

        FuncaoPalpiteOnLongHold();

        // Text size shrinks as the allowed length grows: max_caracteres 4 gives 44, while 30 gives
        // 18 and is raised to the floor of 26. Type names longer than 12 characters always use 26.
        float size = 48 - max_caracteres;

        if (size < 26){
            size = 26;
        }

        if (aposta.length() > 12){
            size = 26;
        }

        // Installs the delete swipe used in the entry stage; btValendo calls it again because the
        // menu depends on estagioValendo.
        SetSwipe();

        edtNumeros.setTextSize(size);

        // The hint doubles as the error display: validation turns it red with "inválido", and each
        // accepted entry restores this text in gray.
        edtNumeros.setHint(aposta);

        // Centena Uruguaia colocações use up to two digits per end, so both ends get a length
        // filter of 2.
        if (aposta.equals("Centena Uruguaia")){
            //LIMITA A QUANTIDADE DE CARACTERES
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(2);
            edtColocacao1.setFilters(filters);
            edtColocacao2.setFilters(filters);
        }

        // Fills the spinner from the colocacao_tipo array, then attaches the handler that turns
        // each choice into colocação flags and range fields.
        DefineSpinnerColocacoes();
        DefineSpColocacoesOnItemSelected();

        //LIMITA A QUANTIDADE DE CARACTERES
        InputFilter[] filters = new InputFilter[1];
        // The length filter keeps edtNumeros from exceeding max_caracteres, which lets the
        // auto-add checks below test for equality with it.
        filters[0] = new InputFilter.LengthFilter(max_caracteres);
        edtNumeros.setFilters(filters);

        edtNumeros.addTextChangedListener(new TextWatcher() {//Editar qtdd de numeros aqui
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each setText below re-runs this watcher on the new text before the call returns,
                // so every branch that edits the text returns at once instead of going on with the
                // stale value.
                String numeros_string = edtNumeros.getText().toString();

                // Once a Milhar, Centena or Milhar Centena is complete, the indirect check first
                // updates the valer_ flags. Then the direct check rejects an exact cotada match by
                // clearing the field and showing the alert.
                if (((aposta.equals("Milhar") && numeros_string.length() == max_caracteres))
                        || (aposta.equals("Centena") && numeros_string.length() == max_caracteres)
                        || (aposta.equals("Milhar Centena") && numeros_string.length() == max_caracteres)
                ){
                    Confere_Cotada_Invertida_Indireta(numeros_string);

                    if (!Confere_Cotada_Direta(numeros_string)){
                        edtNumeros.setText("");
                        Alerta_Cotada();
                        return;
                    }
                }

                // Invertida types are checked from min_caracteres on, so each further digit
                // triggers a new check; a rejection clears everything typed so far.
                if (((aposta.equals("Milhar Invertida") && (numeros_string.length() >= min_caracteres))
                   || (aposta.equals("Centena Invertida") && numeros_string.length() >= min_caracteres)
                   || (aposta.equals("Milhar Centena Invertida") && numeros_string.length() >= min_caracteres))
                   && !Confere_Cotada_Invertida(numeros_string)){
                    Alerta_Cotada();
                    edtNumeros.setText("");
                    return;
                }

                // When the record already holds limite_apostas entries, any further text change
                // becomes a btEntra press, which moves on to the value stage instead of taking
                // another entry. This also runs on the empty text left after an entry is added, so
                // reaching the limit moves on at once.
                if (DE.pule_parcial_apostas == limite_apostas){
                    btEntra.performClick();
                    return;
                }

                // Commas are dropped and the cursor moved to the end; the setText re-enters this
                // watcher with the cleaned text.
                if (edtNumeros.getText().toString().contains(",")){
                    edtNumeros.setText(edtNumeros.getText().toString().replace(",",""));
                    edtNumeros.setSelection(edtNumeros.getText().length());
                }

                // Multi-number types: two-digit numbers joined by dashes, e.g. "05-12-23". This
                // block edits the text as it is typed and always returns, so the generic checks
                // further down never see these types.
                if(aposta.equals("Duque de Grupo") || aposta.equals("Terno de Grupo")
                        || aposta.equals("Acumulado de Final")
                        || aposta.equals("Xata") || aposta.contains("Xispa")
                        || aposta.contains("Seninha")
                        || aposta.equals("Palpitão") || aposta.contains("PV")
                        || aposta.contains("Grupo ")
                        || aposta.equals("Super Quina")
                        || aposta.contains("Quininha")
                        || aposta.contains("de Dezena")) {

                    // A doubled dash is removed and the pass ends; the setText has already re-run
                    // the watcher on the cleaned text.
                    if (edtNumeros.getText().toString().contains("--")){
                        edtNumeros.setText(edtNumeros.getText().toString().replace("--",""));
                        return;
                    }

                    //CONFERINDO O GRUPO
                    int tamanho = edtNumeros.getText().toString().length();
                    String grupo_hard = edtNumeros.getText().toString();

                    // Lengths 2, 5, 8 and so on (3k+2) are the moments a two-digit number has just
                    // been completed. For these types it must lie in 1–25; otherwise the number
                    // and its dash are dropped. Example: "05-30" has length 5 and 30 exceeds 25,
                    // so the text becomes "05"; a lone "00" becomes empty.
                    if(       ((aposta.contains("Grupo"))
                            || (aposta.contains("PV"))
                            || (aposta.contains("Xispa"))
                            || (aposta.contains("Xata"))
                            ) && (tamanho > 1) &&
                            (
                                    grupo_hard.length() == 2
                                            || grupo_hard.length() == 5
                                            || grupo_hard.length() == 8
                                            || grupo_hard.length() == 11
                                            || grupo_hard.length() == 14
                                            || grupo_hard.length() == 17
                                            || grupo_hard.length() == 20
                                            || grupo_hard.length() == 23
                                            || grupo_hard.length() == 26
                                            || grupo_hard.length() == 29
                                            || grupo_hard.length() == 32
                                            || grupo_hard.length() == 35
                                            || grupo_hard.length() == 38
                                            || grupo_hard.length() == 41
                                            || grupo_hard.length() == 44
                                            || grupo_hard.length() == 47
                                            || grupo_hard.length() == 50
                                            || grupo_hard.length() == 53
                                            || grupo_hard.length() == 56
                                            || grupo_hard.length() == 59
                                            || grupo_hard.length() == 62
                                            || grupo_hard.length() == 65
                                            || grupo_hard.length() == 68
                                            || grupo_hard.length() == 71
                                            || grupo_hard.length() == 74
                                            || grupo_hard.length() == 77
                                            || grupo_hard.length() == 80
                                            || grupo_hard.length() == 83
                                            || grupo_hard.length() == 86
                                            || grupo_hard.length() == 89
                                            || grupo_hard.length() == 92
                                            || grupo_hard.length() == 95
                                            || grupo_hard.length() == 98
                                            || grupo_hard.length() == 101
                                            || grupo_hard.length() == 104
                                            || grupo_hard.length() == 107
                                            || grupo_hard.length() == 110
                                            || grupo_hard.length() == 113
                                            || grupo_hard.length() == 116
                                            || grupo_hard.length() == 119
                                            || grupo_hard.length() == 122
                                            || grupo_hard.length() == 125
                                            || grupo_hard.length() == 128
                                            || grupo_hard.length() == 131
                                            || grupo_hard.length() == 134
                                            || grupo_hard.length() == 137
                                            || grupo_hard.length() == 140
                                            || grupo_hard.length() == 143
                                            || grupo_hard.length() == 146
                                            || grupo_hard.length() == 149
                                            || grupo_hard.length() == 152
                                            || grupo_hard.length() == 155
                                            || grupo_hard.length() == 158
                            )
                    ){
                        // At length 3k+2 the dashes sit at positions 2, 5, 8 and so on, so the
                        // last two characters are always digits.
                        String dz_select = grupo_hard.substring(grupo_hard.length() - 2, grupo_hard.length());

                        if ((Integer.valueOf(dz_select) == 0) || (Integer.valueOf(dz_select) > 25)) {
                            String novo_grupo2;
                            // Removing three characters takes the dash along with the number; the
                            // first number has no dash before it, so only two are removed.
                            if (grupo_hard.length() >= 3) {
                                novo_grupo2 = grupo_hard.substring(0, grupo_hard.length() - 3);
                            } else {
                                novo_grupo2 = grupo_hard.substring(0, grupo_hard.length() - 2);
                            }

                            edtNumeros.setText(novo_grupo2);
                            edtNumeros.setSelection(edtNumeros.getText().length());
                            edtNumeros.setHint(aposta + " inválido");
                            edtNumeros.setHintTextColor(Color.RED);
                            return;
                        }
                    }

                    //VALIDAÇÃO IDENTIFICA GRUPOS REPETIDOS
                    int tamanho2 = edtNumeros.getText().toString().length();
                    String grupo_hard2 = edtNumeros.getText().toString();

                    // Same completion points for the types with wider ranges. Zero is rejected for
                    // all of them; Super Quina and Quininha reject values above 80, and Seninha
                    // values above 60. Xispa numbers were already limited to 1–25 by the block
                    // above.
                    if(       ((aposta.equals("Super Quina"))
                            || (aposta.contains("Xispa"))
                            || (aposta.contains("Seninha"))
                            || (aposta.contains("Quininha"))
                            ) && (tamanho2 > 1) &&
                            (
                                    grupo_hard2.length() == 2
                                            || grupo_hard2.length() == 5
                                            || grupo_hard2.length() == 8
                                            || grupo_hard2.length() == 11
                                            || grupo_hard2.length() == 14
                                            || grupo_hard2.length() == 17
                                            || grupo_hard2.length() == 20
                                            || grupo_hard2.length() == 23
                                            || grupo_hard2.length() == 26
                                            || grupo_hard2.length() == 29
                                            || grupo_hard2.length() == 32
                                            || grupo_hard2.length() == 35
                                            || grupo_hard2.length() == 38
                                            || grupo_hard2.length() == 41
                                            || grupo_hard2.length() == 44
                                            || grupo_hard2.length() == 47
                                            || grupo_hard2.length() == 50
                                            || grupo_hard2.length() == 53
                                            || grupo_hard2.length() == 56
                                            || grupo_hard2.length() == 59
                                            || grupo_hard2.length() == 62
                                            || grupo_hard2.length() == 65
                                            || grupo_hard2.length() == 68
                                            || grupo_hard2.length() == 71
                                            || grupo_hard2.length() == 74
                                            || grupo_hard2.length() == 77
                                            || grupo_hard2.length() == 80
                                            || grupo_hard2.length() == 83
                                            || grupo_hard2.length() == 86
                                            || grupo_hard2.length() == 89
                                            || grupo_hard2.length() == 92
                                            || grupo_hard2.length() == 95
                                            || grupo_hard2.length() == 98
                                            || grupo_hard2.length() == 101
                                            || grupo_hard2.length() == 104
                                            || grupo_hard2.length() == 107
                                            || grupo_hard2.length() == 110
                                            || grupo_hard2.length() == 113
                                            || grupo_hard2.length() == 116
                                            || grupo_hard2.length() == 119
                                            || grupo_hard2.length() == 122
                                            || grupo_hard2.length() == 125
                                            || grupo_hard2.length() == 128
                                            || grupo_hard2.length() == 131
                                            || grupo_hard2.length() == 134
                                            || grupo_hard2.length() == 137
                                            || grupo_hard2.length() == 140
                                            || grupo_hard2.length() == 143
                                            || grupo_hard2.length() == 146
                                            || grupo_hard2.length() == 149
                                            || grupo_hard2.length() == 152
                                            || grupo_hard2.length() == 155
                                            || grupo_hard2.length() == 158
                            )
                    ){
                        String dz_select2 = grupo_hard2.substring(grupo_hard2.length() - 2, grupo_hard2.length());

                        if ((Integer.valueOf(dz_select2) == 0)
                                || (Integer.valueOf(dz_select2) > 80 && (aposta.equals("Super Quina")
                                || aposta.contains("Quininha"))
                        )

                        ) {
                            String novo_grupo2;
                            if (grupo_hard2.length() >= 3) {
                                novo_grupo2 = grupo_hard2.substring(0, grupo_hard2.length() - 3);
                            } else {
                                novo_grupo2 = grupo_hard2.substring(0, grupo_hard2.length() - 2);
                            }

                            edtNumeros.setText(novo_grupo2);
                            edtNumeros.setSelection(edtNumeros.getText().length());
                            edtNumeros.setHint(aposta + " inválido");
                            edtNumeros.setHintTextColor(Color.RED);
                            return;
                        }
                        else if ((Integer.valueOf(dz_select2) == 0)
                                || (Integer.valueOf(dz_select2) > 60 && aposta.contains("Seninha"))
                        ) {
                            String novo_grupo2;
                            if (grupo_hard2.length() >= 3) {
                                novo_grupo2 = grupo_hard2.substring(0, grupo_hard2.length() - 3);
                            } else {
                                novo_grupo2 = grupo_hard2.substring(0, grupo_hard2.length() - 2);
                            }

                            edtNumeros.setText(novo_grupo2);
                            edtNumeros.setSelection(edtNumeros.getText().length());
                            edtNumeros.setHint(aposta + " inválido");
                            edtNumeros.setHintTextColor(Color.RED);
                            return;
                        } else {
                            // A number that passed the range checks is compared with every earlier
                            // number; the loop stops before the last split part, which is the
                            // number itself. Example: "07-12-07" splits into 07, 12, 07; the first
                            // 07 matches, so the text is cut back to "07-12", and the hint is not
                            // turned red.
                            String palpite_atual = edtNumeros.getText().toString();

                            if (palpite_atual.length() > 1) {
                                String grupos_str = edtNumeros.getText().toString();
                                String[] grupos = grupos_str.split("-");


                                String ult_grupo = edtNumeros.getText().toString();
                                ult_grupo = ult_grupo.substring(ult_grupo.length() - 2, ult_grupo.length());

                                for (int i = 0; i < grupos.length - 1; i++) {
                                    if (grupos[i].equals(ult_grupo)) {
                                        String novo_grupo2;
                                        if (grupo_hard2.length() >= 3) {
                                            novo_grupo2 = grupo_hard2.substring(0, grupo_hard2.length() - 3);
                                        } else {
                                            novo_grupo2 = grupo_hard2.substring(0, grupo_hard2.length() - 2);
                                        }

                                        edtNumeros.setText(novo_grupo2);
                                        edtNumeros.setSelection(edtNumeros.getText().length());

                                        return;
                                    }
                                }
                            }
                        }
                    }

                    //INSERE "-" ANTES DA PROXIMA DEZENA
                    if (tamanho2 == 3 || tamanho2 == 6 || tamanho2 == 9 || tamanho2 == 12 || tamanho2 == 15
                            || tamanho2 == 18 || tamanho2 == 21 || tamanho2 == 24 || tamanho2 == 27 || tamanho2 == 30
                            || tamanho2 == 33 || tamanho2 == 36 || tamanho2 == 39 || tamanho2 == 42 || tamanho2 == 45
                            || tamanho2 == 48 || tamanho2 == 51 || tamanho2 == 54 || tamanho2 == 57 || tamanho2 == 60
                            || tamanho2 == 63 || tamanho2 == 66 || tamanho2 == 69 || tamanho2 == 72 || tamanho2 == 75
                            || tamanho2 == 78 || tamanho2 == 81 || tamanho2 == 84 || tamanho2 == 87 || tamanho2 == 90
                            || tamanho2 == 93 || tamanho2 == 96 || tamanho2 == 99 || tamanho2 == 102 || tamanho2 == 105
                            || tamanho2 == 108 || tamanho2 == 111 || tamanho2 == 114 || tamanho2 == 117 || tamanho2 == 120
                            || tamanho2 == 123 || tamanho2 == 126 || tamanho2 == 129 || tamanho2 == 132 || tamanho2 == 135
                            || tamanho2 == 138) {
                        String com_traco = grupo_hard2.substring(0, grupo_hard2.length() - 1) + "-"
                                + grupo_hard2.substring(grupo_hard2.length() - 1, grupo_hard2.length());
                        edtNumeros.setText(com_traco);
                        edtNumeros.setSelection(edtNumeros.getText().length());
                    }

                    // For these types a full-length text is one entry: both counters rise, the
                    // hint resets and the field clears for the next entry. Duque and Terno de
                    // Grupo and the "de Dezena" types are not in this list, so they are added only
                    // through btEntra.
                    if(((aposta.contains("Grupo "))
                            ||  (aposta.equals("Acumulado de Final"))
                            || (aposta.equals("Palpitão"))
                            || (aposta.contains("PV"))
                            || (aposta.equals("Xata"))
                            || (aposta.contains("Xispa"))
                            || (aposta.contains("Seninha"))
                            || (aposta.contains("Quininha"))
                            || (aposta.equals("Super Quina")))
                            && (max_caracteres == tamanho2) ){
                        DE.pule_parcial_apostas++;
                        DE.pule_total_apostas++;

                        edtNumeros.setHint(aposta);
                        edtNumeros.setHintTextColor(Color.GRAY);

                        AddApostaLista(edtNumeros.getText().toString());

                        txtPule_total_apostas.setText(""+DE.pule_parcial_apostas);

                        edtNumeros.setText("");
                        return;
                    }

                    return;
                }

                //CONFERE GRUPO/NUMERO NOS ESTENSIVEIS
                if (aposta.equals("Grupo")) {
                    String palpite = edtNumeros.getText().toString();

                    if (palpite.length() == max_caracteres) {
                        int grupo_digitado = Integer.valueOf(edtNumeros.getText().toString());

                        if ((grupo_digitado == 0) || (grupo_digitado > 25)) {
                            edtNumeros.setText("");
                            edtNumeros.setHint(aposta + " inválido");
                            edtNumeros.setHintTextColor(Color.RED);
                            return;
                        }
                    }
                }

                //LIMITE DE APOSTAS BATEU,EXECUTA O BOTAO ENTRA AUTOMATICAMENTE
                if (DE.pule_parcial_apostas == limite_apostas) {
                    btEntra.performClick();
                    return;
                }

                //CAMPO DE DIGITAÇÃO CHEGOU NO LIMITE,ADICIONA AUTOMATICAMENTE A APOSTA
                if ((edtNumeros.getText().length() == max_caracteres)
                        && (DE.pule_parcial_apostas < limite_apostas)
                        && !aposta_tipo_estensivel) {

                    DE.pule_parcial_apostas++;
                    DE.pule_total_apostas++;
                    edtNumeros.setHint(aposta);
                    edtNumeros.setHintTextColor(Color.GRAY);
                    AddApostaLista(edtNumeros.getText().toString());
                    txtPule_total_apostas.setText("" + DE.pule_parcial_apostas);
                    edtNumeros.setText("");
                }
            }
        });

        // Touching a colocação field empties it, so a new value is typed from scratch. Returning
        // false leaves the touch to the field's normal handling, so the field still takes focus.
        edtColocacao1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edtColocacao1.setText("");
                return false;
            }
        });

        edtColocacao2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edtColocacao2.setText("");
                return false;
            }
        });

        // Same reset on touch for each of the three TG fields.
        edtTgCol1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edtTgCol1.setText("");
                return false;
            }
        });

        edtTgCol2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edtTgCol2.setText("");
                return false;
            }
        });

        edtTgCol3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edtTgCol3.setText("");
                return false;
            }
        });

        edtColocacao1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Checks run here, before afterTextChanged: a lone "0" and any value above
            // limite_colocacao are cleared at once, so the start of a range is at least 1.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(edtColocacao1.getText().toString().equals("0"))
                { edtColocacao1.setText(""); }

                if(!edtColocacao1.getText().toString().equals("")){
                    int col1 = Integer.valueOf(edtColocacao1.getText().toString());
                    if(col1 > limite_colocacao){
                        edtColocacao1.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //LIMITE DE COLOCAÇÃO MAXIMO
                if(!edtColocacao1.getText().toString().equals("") && !edtColocacao2.getText().toString().equals("")){
                    int col1 = Integer.valueOf(edtColocacao1.getText().toString());

                    if(col1 > limite_colocacao){
                        edtColocacao1.setText("");
                    }
                }

                //CENTENA URUGUAIA USA COLOCAÇÃO COM 2 DIGITOS
                if (aposta.equals("Centena Uruguaia")){

                    String col1_string = edtColocacao1.getText().toString();

                    if (col1_string.length() > 1){
                        //CASO SEJA MAIOR QUE 1 PASSA AUTOMATICAMENTE PRA ETAPA SEGUINTE
                        edtColocacao2.setText("");
                        edtColocacao2.requestFocus();
                    }

                }else {
                    if (edtColocacao1.getText().toString().length() > 0){
                        edtColocacao2.setText("");
                        edtColocacao2.requestFocus();
                    }
                }
            }
        });

        edtColocacao2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(edtColocacao2.getText().toString().equals("0"))
                { edtColocacao2.setText(""); }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //MAX COLOCACAO
                if(!edtColocacao1.getText().toString().equals("") && !edtColocacao2.getText().toString().equals("")){
                    int col1 = Integer.valueOf(edtColocacao1.getText().toString());
                    int col2 = Integer.valueOf(edtColocacao2.getText().toString());

                    if (aposta.equals("Centena Uruguaia")){
                        if((col1 > col2) && edtColocacao2.getText().toString().length() == 2){
                            edtColocacao2.setText("");
                        }
                    }else{
                        if((col1) > col2){
                            edtColocacao2.setText("");
                        }
                    }

                    if(col2 > limite_colocacao){
                        edtColocacao2.setText("");
                    }
                }

                // A complete end moves focus to edtNumeros during typing, or to edtValor once
                // edtNumeros has been hidden.
                if (aposta.equals("Centena Uruguaia")){
                    String col2_string = edtColocacao2.getText().toString();

                    if (col2_string.length() > 1){
                        if (edtNumeros.getVisibility() == View.VISIBLE){
                            edtNumeros.requestFocus();
                        }
                        else{
                            edtValor.requestFocus();
                        }
                    }

                }else{
                    if (edtColocacao2.getText().toString().length() > 0){
                        if (edtNumeros.getVisibility() == View.VISIBLE){
                            edtNumeros.requestFocus();
                        }
                        else{
                            edtValor.requestFocus();
                        }
                    }
                }
            }
        });

        // The first press clears the typed text; a press on an empty field removes the last entry
        // instead and undoes its count in both counters. Validation may have painted the hint red,
        // so the hint is restored first.
        btLimpa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //DEFINE OS CAMPOS PRA COR CINZA DEVIDO UMA VALIDAÇÃO QUE OS COLORE DE VERMELHO
                edtNumeros.setHint(aposta);
                edtNumeros.setHintTextColor(Color.GRAY);

                //CASO JA TENHA UM NUMERO DIGITADO VAI LIMPAR O CAMPO
                if(edtNumeros.getText().toString().length() > 0)
                {
                    edtNumeros.setText("");
                }
                else
                {
                    //EXCLUI A APOSTA DA LISTA QUANDO O CAMPO DIGITAÇÃO ESTA SEM NENHUM NUMERO
                    if (lvApostas.getCount() > 0){
                        int tam = lista.size();

                        lista.remove(tam-1);
                        lvApostas.setAdapter(new ArrayAdapter<>(getBaseContext(), R.layout.simple_list_item_custom, lista));

                        DE.pule_total_apostas--;
                        DE.pule_parcial_apostas--;
                        txtPule_total_apostas.setText("" + DE.pule_parcial_apostas);

                        lvApostas.setSelection(lvApostas.getAdapter().getCount()-1);
                    }
                }
            }
        });

        btEntra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects the press while the current spinner choice is blocked by a cotada;
                // VerificaCotadaColocacao has already reset the spinner and shown why.
                if(!VerificaCotadaColocacao(spColocacao.getSelectedItem().toString())){//VALIDAÇÃO PARA NÂO PERMITIR JOGAR SE A COTADA ESTIVER PRA OUTRAS APOSTAS
                    return;
                }

                int tamanho = edtNumeros.getText().toString().length();

                //APOSTAS ESTENSIVEIS COM MENOS NUMEROS QUE O MINIMO NÃO ENTRAM
                if(aposta_tipo_estensivel && (tamanho < min_caracteres) && limite_apostas != DE.pule_parcial_apostas && tamanho > 0){
                    return;
                }

                //Grupo/Dezena COM A ULTIMA DEZENA INCOMPLETA NÃO ENTRA
                if((aposta.contains("Grupo") || aposta.contains("Dezena"))
                        &&
                        (
                                tamanho == 7
                                        || tamanho == 10
                                        || tamanho == 13
                                        || tamanho == 16
                                        || tamanho == 19
                                        || tamanho == 22
                                        || tamanho == 25
                                        || tamanho == 28
                                        || tamanho == 31
                                        || tamanho == 34
                                        || tamanho == 37
                                        || tamanho == 40
                                        || tamanho == 43
                                        || tamanho == 46
                                        || tamanho == 49
                                        || tamanho == 52
                                        || tamanho == 55
                        )
                ){
                    return;
                }

                //Grupo COM NUMEROS SEPARADOS POR TRAÇO: LIMPA SE ALGUM FOR INVALIDO
                if(aposta.contains("Grupo") && (edtNumeros.getText().toString().length() > 2) && edtNumeros.getText().toString().contains("-")){
                    String grupo_str = edtNumeros.getText().toString();
                    String[] grupos = grupo_str.split("-");
                    for(String i : grupos){
                        int atual = Integer.valueOf(i);
                        if((atual > 25) || (atual == 0)){
                            edtNumeros.setText("");
                            return;
                        }
                    }
                }

                //APOSTA ESTENSIVEL COM NUMERO NA CAIXA DE DIGITAÇÃO
                if(aposta_tipo_estensivel && (DE.pule_parcial_apostas < limite_apostas) && (tamanho > 0)){
                    AddApostaLista(edtNumeros.getText().toString());
                    edtNumeros.setText("");
                    DE.pule_parcial_apostas++;
                    DE.pule_total_apostas++;
                    edtNumeros.setHint(aposta);
                    edtNumeros.setHintTextColor(Color.GRAY);

                    txtPule_total_apostas.setText("" + DE.pule_parcial_apostas);

                    return;
                }

                //PASSA PARA A ETAPA DO VALOR
                if (lvApostas.getCount() > 0) {
                    edtNumeros.setVisibility(View.INVISIBLE);
                    btLimpa.setVisibility(View.INVISIBLE);
                    btEntra.setVisibility(View.INVISIBLE);

                    edtValor.setVisibility(View.VISIBLE);
                    btCada.setVisibility(View.VISIBLE);
                    btTodas.setVisibility(View.VISIBLE);
                    txtValor.setVisibility(View.VISIBLE);
                    edtValor.setSelection(edtValor.getText().length());
                    edtValor.requestFocus();

                    // Type 44 skips value entry: btCada is pressed at once,
                    // ValidacaoValorApostaCada accepts a zero value for this type, and the shared
                    // DE.ha_milhar_brinde flag is set.
                    if(aposta_id.equals("44") ){
                        btCada.performClick();

                        DE.ha_milhar_brinde = true;
                    }
                }
            }
        });

        btCada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside the valendo stage the entry counter is realigned with the list before
                // validating, since the value checks multiply by it. In the valendo stage the list
                // shows valendo options, so its count must not overwrite the counter.
                if (lvApostas.getCount() != DE.pule_parcial_apostas && !estagioValendo){
                    DE.pule_parcial_apostas = lvApostas.getCount();
                }

                if (!ValidaColocacao()){return;}

                /*CASO A FUNÇÃO CHAMADA SEJA "FALSA" NÃO EXECUTA A CONTINUAÇÃO DO COMANDO*/
                if (!ValidacaoValorApostaCada()){return;}

                // EscreverPule must run before VerificaEstagioValendo, because it reads
                // estagioValendo to format the valendo line and VerificaEstagioValendo clears that
                // flag after encoding.
                EscreverPule();
                ExibirTeclado(v,false);
                ExpandirLayout(true);
                VerificaEstagioValendo();
            }
        });

        btTodas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as btCada, except that the value entered is a total for the whole
                // record.
                if (lvApostas.getCount() != DE.pule_parcial_apostas && !estagioValendo){
                    DE.pule_parcial_apostas = lvApostas.getCount();
                }

                if (!ValidaColocacao()){return;}

                if (!ValidacaoValorApostaTodas()){return;}

                EscreverPule();
                ExibirTeclado(v,false);
                ExpandirLayout(true);
                VerificaEstagioValendo();
            }
        });

        btMaisApostas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses closer together than DE.bloq_dp_click milliseconds are ignored, so a
                // double tap cannot add the record twice.
                if (SystemClock.elapsedRealtime() - mLastClickTime < DE.bloq_dp_click){return;}
                mLastClickTime = SystemClock.elapsedRealtime();

                // DE.act_Lanc_Inserir is this instance, as set in onCreate. The activity finishes
                // and Lanc_Selec_Aposta opens for the next type, while the pule string stays in DE
                // and keeps growing.
                DE.act_Lanc_Inserir.finish();//CLOSE CURRENT ACTIVITY
                finish();

                // The next record starts from zero entries, and DE.pule_qtdd_apostas_base is
                // advanced by one.
                DE.pule_parcial_apostas = 0;
                DE.pule_qtdd_apostas_base++;

                DE.ultima_aposta_foi_vale = false;
                valer_m = true;//RESETA AS VARIAVEIS DE VALIDAÇÃO
                valer_c = true;
                valer_c_inv = true;

                Intent i = new Intent(Lanc_Inserir_Apostas.this, Lanc_Selec_Aposta.class);
                startActivity(i);

                // Valendo records are attached to the last main record: its trailing "00" count
                // slot becomes "0" plus qtdd_vales, and the records follow. Example with two
                // vales: "…00" becomes "…02" plus both records. btValendo is offered only while
                // qtdd_vales is at most 4, so the count never passes 5 and stays one digit.
                if (apostas_valendo.length() > 0){
                    //SUBSTITUI OS 2 ULTIMOS CARACTERES PELA QTDD DE VALES
                    DE.pule_string_atual = DE.pule_string_atual.substring(0, DE.pule_string_atual.length() - 2);
                    DE.pule_string_atual += "0" + qtdd_vales;
                    DE.pule_string_atual += apostas_valendo;
                }
            }
        });

        btFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < DE.bloq_dp_click){return;}
                mLastClickTime = SystemClock.elapsedRealtime();

                // For Seninha a wait dialog that cannot be cancelled is shown and stored in
                // DE.dialog; nothing in this class dismisses it.
                if(DE.aposta_especial_selecionada.equals("Seninha")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(Lanc_Inserir_Apostas.this);
                    builder.setMessage("Montando a pule...")
                            .setCancelable(false);
                    DE.dialog = builder.create();
                    DE.dialog.setTitle("Aguarde");
                    DE.dialog.show();
                }

                // Same valendo suffix as in btMaisApostas. This screen is not finished here, so it
                // stays behind Lanc_Finalizar.
                if (apostas_valendo.length() > 0){
                    DE.pule_string_atual = DE.pule_string_atual.substring(0, DE.pule_string_atual.length() - 2);
                    DE.pule_string_atual += "0" + qtdd_vales;
                    DE.pule_string_atual += apostas_valendo;
                }

                Intent i = new Intent(Lanc_Inserir_Apostas.this, Lanc_Finalizar.class);
                startActivity(i);
            }
        });

        btValendo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DE.ultima_aposta_foi_vale = true;

                // Enters the valendo stage: the layout shrinks to its content, and the follow-up
                // buttons give way to the colocação and value controls.
                ExpandirLayout(false);

                btMaisApostas.setVisibility(View.GONE);
                btFinalizar.setVisibility(View.GONE);
                btValendo.setVisibility(View.GONE);

                spColocacao.setVisibility(View.VISIBLE);
                edtValor.setVisibility(View.VISIBLE);
                btCada.setVisibility(View.VISIBLE);
                btTodas.setVisibility(View.VISIBLE);
                txtValor.setVisibility(View.VISIBLE);
                txtDescApostaValendo.setVisibility(View.VISIBLE);

                estagioValendo = true;

                //----------------------------------------------------------------------------------------------------------------
                //PRA FUNCIONAR A EXCLUSÃO DE APOSTA NO ESTAGIO VALENDO,TEMOS QUE INICIAR O SWIPE NA MUDANÇA DE ESTAGIO
                //----------------------------------------------------------------------------------------------------------------
                SetSwipe();
                // The value field restarts at the zero of the mask.
                edtValor.setText("0,00");

                aposta_id = aposta_id_org;//RESET APOSTA ID PADRÂO PARA DEFINIR APOSTA VALENDO
                // DefineApostasValendo must run first, because ListaValendo filters the names and
                // ids it leaves in apostasValendoList and valendo_id_lista.
                DefineApostasValendo();
                ListaValendo();

                // With a single valendo option the soft keyboard is forced open.
                if (lvApostas.getCount() == 1){
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });

        txtBarra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from manual colocação to the spinner. The separator goes back to "/",
                // since DG Colocado sets it to "E", and the first item is selected.
                spColocacao.setVisibility(View.VISIBLE);
                edtColocacao1.setVisibility(View.INVISIBLE);
                edtColocacao2.setVisibility(View.INVISIBLE);
                txtBarra.setVisibility(View.INVISIBLE);
                txtBarra.setText("/");
                edtColocacao1.requestFocus();

                spColocacao.setSelection(0);
            }
        });

        txtBarra2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the three TG fields, selects the spinner's first item and returns focus
                // to the number field.
                spColocacao.setVisibility(View.VISIBLE);
                edtTgCol1.setVisibility(View.INVISIBLE);
                edtTgCol2.setVisibility(View.INVISIBLE);
                edtTgCol3.setVisibility(View.INVISIBLE);
                txtBarra2.setVisibility(View.INVISIBLE);
                txtBarra3.setVisibility(View.INVISIBLE);
                spColocacao.setSelection(0);
                edtNumeros.requestFocus();
            }
        });

        txtBarra3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as the txtBarra2 handler.
                spColocacao.setVisibility(View.VISIBLE);
                edtTgCol1.setVisibility(View.INVISIBLE);
                edtTgCol2.setVisibility(View.INVISIBLE);
                edtTgCol3.setVisibility(View.INVISIBLE);
                txtBarra2.setVisibility(View.INVISIBLE);
                txtBarra3.setVisibility(View.INVISIBLE);
                spColocacao.setSelection(0);
                edtNumeros.requestFocus();
            }
        });

        edtTgCol1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A TG number is kept only if it is non-zero, at most limite_colocacao and
                // different from the other two fields; otherwise the field is emptied. A kept
                // value clears the next TG field and moves focus to it.
                if(edtTgCol1.getText().toString().equals("0"))
                { edtTgCol1.setText(""); }

                if(!edtTgCol1.getText().toString().equals("")){
                    int col1 = Integer.valueOf(edtTgCol1.getText().toString());
                    if(col1 > limite_colocacao){
                        edtTgCol1.setText("");
                    }
                }

                if(!edtTgCol2.getText().toString().equals("") && (edtTgCol2.getText().toString().equals(edtTgCol1.getText().toString()))){
                    edtTgCol1.setText("");
                }

                if(!edtTgCol3.getText().toString().equals("") && (edtTgCol3.getText().toString().equals(edtTgCol1.getText().toString()))){
                    edtTgCol1.setText("");
                }

                if (edtTgCol1.getText().toString().length() > 0){
                    edtTgCol2.setText("");
                    edtTgCol2.requestFocus();
                }
            }
        });

        edtTgCol2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rules for the second TG number; on success focus moves to the third.
                if(edtTgCol2.getText().toString().equals("0"))
                { edtTgCol2.setText(""); }

                if(!edtTgCol2.getText().toString().equals("")){
                    int col1 = Integer.valueOf(edtTgCol2.getText().toString());
                    if(col1 > limite_colocacao){
                        edtTgCol2.setText("");
                    }
                }

                if(!edtTgCol1.getText().toString().equals("") && (edtTgCol1.getText().toString().equals(edtTgCol2.getText().toString()))){
                    edtTgCol2.setText("");
                }

                if(!edtTgCol3.getText().toString().equals("") && (edtTgCol3.getText().toString().equals(edtTgCol2.getText().toString()))){
                    edtTgCol2.setText("");
                }

                if (edtTgCol1.getText().toString().length() > 0){
                    edtTgCol3.setText("");
                    edtTgCol3.requestFocus();
                }
            }
        });

        edtTgCol3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rules for the third TG number; on success focus returns to edtNumeros.
                if(edtTgCol3.getText().toString().equals("0"))
                { edtTgCol3.setText(""); }

                if(!edtTgCol3.getText().toString().equals("")){
                    int col1 = Integer.valueOf(edtTgCol3.getText().toString());
                    if(col1 > limite_colocacao){
                        edtTgCol3.setText("");
                    }
                }

                if(!edtTgCol2.getText().toString().equals("") && (edtTgCol2.getText().toString().equals(edtTgCol3.getText().toString()))){
                    edtTgCol3.setText("");
                }

                if(!edtTgCol1.getText().toString().equals("") && (edtTgCol1.getText().toString().equals(edtTgCol3.getText().toString()))){
                    edtTgCol3.setText("");
                }

                if (edtTgCol1.getText().toString().length() > 0){
                    edtNumeros.requestFocus();
                }
            }
        });

        edtValor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Currency mask filled from the right: digits are appended at the end, and the
                // text is re-cut so the comma always sits before the last two. Each setText
                // re-enters this watcher, and the re-cut text matches none of the rules, so the
                // chain stops after one rewrite. An emptied field goes back to "0,00".
                if(edtValor.getText().toString().equals("")){
                    edtValor.setText("0,00");
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }

                String valor_texto = edtValor.getText().toString();
                // With the comma stripped, the text parses as cents, and leading zeros drop.
                // Example: "12,34" gives 1234 and "0,05" gives 5, so digitos is "5".
                int valor_int = Integer.valueOf(valor_texto.replace(",",""));
                String digitos = ""+valor_int;

                // Typing 0 on "0,00" keeps the value at zero.
                if (edtValor.getText().toString().equals("0,000")){
                    edtValor.setText("0,00");
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }

                // A comma in the second-to-last place means a digit was deleted, e.g. "1,23"
                // became "1,2"; any deletion resets the value to zero instead of shifting the
                // digits back.
                if (valor_texto.substring(valor_texto.length()-2, valor_texto.length()-1).equals(",")){
                    edtValor.setText("0,00");
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }

                // Each rule below matches the number of significant digits after the keystroke and
                // moves the comma one place: "0,005" gives 5 and becomes "0,05"; "0,051" becomes
                // "0,51"; "0,512" becomes "5,12"; "5,123" becomes "51,23".
                if (digitos.length() == 1 && valor_texto.contains("0,00") && valor_int > 0){
                    String valor_correto = "0,0" + digitos;
                    edtValor.setText(valor_correto);
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }

                if (digitos.length() == 2 && valor_texto.contains("0,0")){
                    String valor_correto = "0," + digitos;
                    edtValor.setText(valor_correto);
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }

                if (digitos.length() == 3 && valor_texto.substring(0, 2).equals("0,")){
                    String valor_correto = digitos.substring(0, 1) + "," + digitos.substring(1, digitos.length());
                    edtValor.setText(valor_correto);
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }

                if (digitos.length() == 4 && valor_texto.substring(1, 2).equals(",")){
                    String valor_correto = digitos.substring(0, 2) + "," + digitos.substring(2, digitos.length());
                    edtValor.setText(valor_correto);
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }

                // "51,234" becomes "512,34" and "512,345" becomes "5123,45". No rule covers seven
                // digits, so a further digit stays where it was typed.
                if (digitos.length() == 5 && valor_texto.substring(2, 3).equals(",")){
                    String valor_correto = digitos.substring(0, 3) + "," + digitos.substring(3, digitos.length());
                    edtValor.setText(valor_correto);
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }

                if (digitos.length() == 6 && valor_texto.substring(3, 4).equals(",")){
                    String valor_correto = digitos.substring(0, 4) + "," + digitos.substring(4, digitos.length());
                    edtValor.setText(valor_correto);
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }
            }
        });

        edtValor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch resets the value to "0,00" and opens the keyboard. Returning true
                // consumes the touch, so the cursor stays at the end, where the mask expects new
                // digits.
                edtValor.setText("0,00");
                edtValor.setSelection(edtValor.getText().length());

                ExibirTeclado(v,true);
                return true;
            }
        });

        // The total is kept in cents, and dividing as a double drops trailing zeros, so a
        // one-decimal result gets a "0" appended: 1250 gives "12.5" and then "12.50"; 1200 gives
        // "12.0" and then "12.00".
        txtPule_total_valor.setText("" + (double) DE.pule_total_valor / 100);

        String vend = txtPule_total_valor.getText().toString();
        if (vend.substring(vend.length() - 2, vend.length() - 1).equals(".")){
            txtPule_total_valor.setText(vend + "0");
        }

        // Taps on entry-stage rows only hide the keyboard; ListaValendo replaces this listener in
        // the valendo stage.
        lvApostas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ExibirTeclado(view,false);
            }
        });

        edtNumeros.requestFocus();
    }

    private void FuncaoPalpiteOnLongHold()
    {
        btEntra.setCompoundDrawablesWithIntrinsicBounds(R.drawable.press_hand, 0, 0, 0);
        btEntra.setPadding(15,0,15,0);

        // Long-pressing btEntra fills edtNumeros with random distinct numbers, which then pass
        // through the same watcher checks as typed text.
        btEntra.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Random r = new Random();

                // dz_max 25 draws from 1–25 (nextInt(25)+1); any other dz_max draws from 0 to
                // dz_max (nextInt(dz_max+1)).
                int incremento = (dz_max == 25 ? 1 : 0);
                int maximo = (dz_max == 25 ? 0 : 1);
                // With dashes each number takes three characters except the last, which takes two,
                // so min_caracteres 8 ("01-02-03") means 3 numbers. Without dashes, min_caracteres
                // numbers are drawn.
                int min_dz = usa_traco ? ((min_caracteres + 1) / 3) : min_caracteres;
                ArrayList<Integer> nums = new ArrayList<>();

                // Draws repeat until min_dz distinct values exist, so min_dz must not exceed the
                // size of the range or the loop never ends.
                while (nums.size() < min_dz)
                {
                    int num = r.nextInt(dz_max + maximo) + incremento;

                    if (nums.contains(num)) {}
                    else
                    {
                        nums.add(num);
                    }
                }

                String numeros = "";
                // Dashed types zero-pad each number, join the numbers with dashes and drop the
                // trailing dash. Grupo (id "5") uses only the first number, zero-padded. Other
                // types concatenate the numbers as they are.
                if (usa_traco) {
                    for (int o : nums) {
                        numeros += o > 9 ? (o + "") : ("0" + o);
                        numeros += "-";
                    }
                    numeros = numeros.substring(0, numeros.length() - 1);
                } else if (aposta_id.equals("5")) {//GRUPO
                    numeros += nums.get(0) > 9 ? (nums.get(0) + "") : ("0" + nums.get(0));
                } else {
                    for (int o : nums) {
                        numeros += o;
                    }
                }

                // The setText runs the edtNumeros watcher, which may validate the text, add it as
                // an entry and clear the field.
                edtNumeros.setText(numeros);
                edtNumeros.setSelection(edtNumeros.length());

                return true;
            }
        });
    }

    /**
     * Clears every colocação flag and restores the intent's aposta_id. Each spinner case calls it
     * before setting its own flag and id, and so does each 3x/4x case in MontagemValendo.
     */
    private void Reseta_tipo_colocacao(){
        colocacao_barra = false;
        colocacao_m = false;
        colocacao_e2 = false;
        colocacao_e3 = false;
        colocacao_ury = false;
        colocacao_td = false;

        aposta_id = aposta_id_org;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);

        // During typing, with money already in the pule and no special type selected, back returns
        // straight to type selection after clearing shared status. Otherwise a dialog asks before
        // the pule is discarded and Principal opens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if((DE.pule_total_valor > 0) && btEntra.getVisibility() == View.VISIBLE && DE.aposta_especial_selecionada.equals("")){
                Intent i = new Intent(Lanc_Inserir_Apostas.this, Lanc_Selec_Aposta.class);
                startActivity(i);

                DE.Limpa_Status();
                finish();

                return false;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Desistir da pule atual e voltar ao Menu Principal?")
                    .setCancelable(false)
                    .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int id) {
                            Intent i = new Intent(Lanc_Inserir_Apostas.this, Principal.class);
                            DE.Limpa_Status();

                            startActivity(i);
                            finish();

                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.setTitle("");
            dialog.show();
        }

        return false;
    }

    /**
     * Appends one entry, rebuilds the adapter over lista and scrolls to the newest row.
     */
    private void AddApostaLista(String aposta) {
        lista.add(aposta);

        ArrayAdapter adaptador = new ArrayAdapter<>(this.getBaseContext(), R.layout.simple_list_item_custom, lista);

        lvApostas.setAdapter(adaptador);
        lvApostas.setSelection(lvApostas.getCount());
        lvApostas.setSelection(lvApostas.getAdapter().getCount()-1);
    }

    /**
     * Deletes the swiped entry from lista and undoes its count in both counters; does nothing when
     * the list is empty.
     */
    private void LimpaApostaLista(int pos) {
        if (lvApostas.getCount() > 0) {

            DE.pule_total_apostas--;
            DE.pule_parcial_apostas--;
            txtPule_total_apostas.setText("" + DE.pule_parcial_apostas);

            lista.remove(pos);

            ArrayAdapter adaptador = new ArrayAdapter<>(this.getBaseContext(), R.layout.simple_list_item_custom, lista);

            lvApostas.setAdapter(adaptador);

            lvApostas.setSelection(lvApostas.getAdapter().getCount()-1);
        }
    }

    private boolean ValidacaoValorApostaCada() {
        // The masked text without its comma is the value in cents, so "2,00" gives 200. When
        // DE.pos_desc_acres is "2", the per-entry value used for printing is raised by
        // DE.pos_percentual percent: 2.00 with 10 becomes 2.20, formatted as "2.20".
        int valor_aposta_int = Integer.valueOf(edtValor.getText().toString()
                .replace(",", ""));

        //AGORA O CAMPO ESTA RECEBENDO EM INT
        Float valor_aposta_float = ((float) valor_aposta_int) / 100;

        if (DE.pos_desc_acres.equals("2")){
            Float juros = Float.valueOf(DE.pos_percentual);
            valor_aposta_float *= ((100 + juros) / 100);
        }

        valor_apostas_string = String.format(Locale.US,"%.2f", valor_aposta_float);

        // A zero value is refused without a message, except for type 44, which btEntra submits
        // without a value.
        if (valor_aposta_float <= 0 && !aposta_id.equals("44")){
            //APOSTA ZERADA
            return false;
        }

        // The limit is in whole reais and is compared with the value after any surcharge.
        if(valor_aposta_float > limite_valor){
            edtValor.setText("0,00");
            edtValor.setSelection(edtValor.getText().length());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("O valor para essa aposta não pode ser maior do que R$ " + limite_valor + ",00 por aposta." )
                    .setCancelable(false)
                    .setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.setTitle("");
            dialog.show();
            return false;
        }

        // valor_cada is the record total in cents, without surcharge: 200 cents times 3 entries
        // gives 600. valor_todas is zeroed so that MontagemPule sees only one of the two.
        valor_cada = valor_aposta_int * DE.pule_parcial_apostas;

        valor_todas = 0;
        return true;
    }

    private boolean ValidacaoValorApostaTodas() {
        int valor_aposta_int = Integer.valueOf(edtValor.getText().toString()
                .replace(",", ""));

        Float valor_aposta_float = ((float) valor_aposta_int) / 100;

        // The allowed total grows with the entry count: a limit of 10 with 3 entries allows 30.00.
        float valor_permitido = limite_valor * DE.pule_parcial_apostas;

        if (valor_aposta_float <= 0){
            //APOSTA ZERADA
            return false;
        }

        // Each entry needs at least one cent, so 2 cents cannot cover 3 entries.
        if(valor_aposta_int < DE.pule_parcial_apostas){
            Toast.makeText(getApplicationContext(), "Valor muito baixo para a quantidade de apostas",
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if(valor_aposta_float > valor_permitido){
            edtValor.setText("0,00");
            edtValor.setSelection(edtValor.getText().length());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("O valor para essa aposta não pode ser maior do que R$ " + limite_valor + ",00 por aposta." )
                    .setCancelable(false)
                    .setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.setTitle("");
            dialog.show();
            return false;
        }

        // The whole amount becomes valor_todas, and valor_cada is zeroed so that only this one
        // counts.
        valor_todas = valor_aposta_int;
        valor_cada = 0;

        // The per-entry value printed on the ticket uses integer division in cents: 1000 over 3
        // entries gives 333, shown as "3.33" before any surcharge.
        Float valor_aposta = (((float) (valor_aposta_int / DE.pule_parcial_apostas)) / 100);

        if (DE.pos_desc_acres.equals("2")){
            Float juros = Float.valueOf(DE.pos_percentual);
            valor_aposta *= ((100 + juros) / 100);
        }

        valor_apostas_string = String.format(Locale.US,"%.2f", valor_aposta);

        return true;
    }

    private void MontagemPule() {
        /*@,ID_DA_APOSTA,COLOCAÇÃO,#DE APOSTAS,APOSTAS,VALOR_TOTAL,00*/
        String col1 = edtColocacao1.getText().toString();
        String col2 = edtColocacao2.getText().toString();
        String col3 = edtTgCol1.getText().toString();
        String col4 = edtTgCol2.getText().toString();
        String col5 = edtTgCol3.getText().toString();

        if (aposta.equals("Centena Uruguaia")) {
            colocacao_ury = true;
        }

        //ALTERA COL1=COL2 COLOCACAO "0/" SE COLOCACAO SIMPLES COM INFORMAÇÕES IGUAIS
        if(col1.equals(col2) && !colocacao_ury) {
            // Example: 1º Prêmio writes 1 and 1, so with colocacao_barra the colocação becomes
            // "01/" rather than "11/".
            col1 = "0";
        }

        // Reseta_tipo_colocacao clears every flag before the spinner sets one. The checks run in
        // order, so a later true flag overwrites an earlier result. With none set, colocacao keeps
        // its previous value.
        if(colocacao_barra) {
            colocacao = col1 + col2 + "/";
        }

        if(colocacao_m) {
            colocacao = col1 + col2 + "M";
        }

        if(colocacao_e2) {
            colocacao = col1 + col2 + "E";
        }

        if (colocacao_e3){
            colocacao = col3 + col4 + col5 + "E";
        }

        // Centena Uruguaia pads both ends to two digits: 3 to 12 becomes "0312/", or "0312M" when
        // the spinner shows "1º E 1º ao 5º".
        if (colocacao_ury){
            col1 = (col1.length() == 1 ? ("0" + col1) : col1);
            col2 = (col2.length() == 1 ? ("0" + col2) : col2);
            if (spColocacao.getSelectedItem().toString().equals("1º E 1º ao 5º")){
                colocacao = col1 + col2 + "M";
            }
            else{
                colocacao = col1 + col2 + "/";
            }
        }

        if (colocacao_td){
            colocacao = col1 + col2 + "T";
        }

        String ap_montadas = "";

        // Entries are read back from the list in display order and joined with "%", to be split
        // again just below.
        for (int i = 0; i < lvApostas.getCount(); i++) {
            ap_montadas += lvApostas.getItemAtPosition(i).toString() + "%";
        }

        int acum = 1;
        String separado_str = "";
        String apostas_tratadas = "";

        String[] aposta_separada = ap_montadas.split("%");
        for (String palpite :aposta_separada) {
            //SEPARA AS APOSTAS GRANDES EM BLOCOS DE 10 DIGITOS
            separado_str = palpite;
            // Dashes are dropped before encoding, so "05-12" is handled as "0512"; separado_str
            // keeps the entry as it was typed.
            palpite = palpite.replace("-", "");

            int total_digitos = palpite.length();

            // An entry of exactly 10 digits records a count of 0, because each count takes a
            // single character.
            if (total_digitos == 10){
                total_digitos = 0;
            }

            // Entries over 10 digits are cut into 10-digit blocks. Each block but the last is
            // followed by "0"; the last is left-padded to 10 and followed by its own length, with
            // 10 written as 0. acum is the number of blocks: 25 digits give 3 blocks, the last
            // holding 5 digits padded with five zeros and followed by "5".
            if (palpite.length() > 10) {
                if (total_digitos <= 20) { acum = 2; }
                if (total_digitos > 20 && total_digitos < 31) { acum = 3; }
                if (total_digitos > 30 && total_digitos < 41) { acum = 4; }
                if (total_digitos > 40 && total_digitos < 51) { acum = 5; }
                if (total_digitos > 50 && total_digitos < 61) { acum = 6; }
                if (total_digitos > 60 && total_digitos < 71) { acum = 7; }
                if (total_digitos > 70 && total_digitos < 81) { acum = 8; }
                if (total_digitos > 80 && total_digitos < 91) { acum = 9; }
                if (total_digitos > 90 && total_digitos < 101) { acum = 10; }
                if (total_digitos > 100 && total_digitos < 111) { acum = 11; }
                if (total_digitos > 110 && total_digitos < 121) { acum = 12; }
                if (total_digitos > 120 && total_digitos < 131) { acum = 13; }
                if (total_digitos > 130 && total_digitos < 141) { acum = 14; }
                if (total_digitos > 140 && total_digitos < 151) { acum = 15; }
                if (total_digitos > 150 && total_digitos < 161) { acum = 16; }

                String tratado = "";

                int i;
                for (i = 0; i < (acum * 10) - 10; i += 10) {
                    tratado += palpite.substring(i, i + 10) + "0";//BLOCOS DE 10 SEGUIDOS DE "0"
                }

                String ult_int = palpite.substring(i, palpite.length());
                String dezenas = "" + ult_int.length();

                if (dezenas.equals("10") ) {
                    dezenas = "0";
                }

                while (ult_int.length() < 10) {
                    ult_int = "0" + ult_int;
                }

                tratado += ult_int + dezenas;

                apostas_tratadas = apostas_tratadas + tratado;
            }
            else {
                // Short entries are left-padded to 10 and followed by their length: "1234" becomes
                // "0000001234" and then "00000012344".
                while (palpite.length() < 10) {
                    palpite = "0" + palpite;
                }

                palpite += total_digitos;

                apostas_tratadas = apostas_tratadas + palpite;
            }
        }//FOREACH

        String apostas_strg;

        // The two-digit count field holds acum when a long entry set it, otherwise the entry
        // count: 3 entries give "03".
        if (acum > 1) {
            apostas_strg = "" + acum;

            if (apostas_strg.length() == 1) {
                apostas_strg = "0" + apostas_strg;
            }
        }
        else
        {
            if (DE.pule_parcial_apostas > 9) {
                apostas_strg = "" + DE.pule_parcial_apostas;
            } else {
                apostas_strg = "0" + DE.pule_parcial_apostas;
            }
        }

        int valor = valor_cada + valor_todas;

        // The surcharge is applied in double arithmetic, and the compound assignment truncates
        // back to int: 600 with 10 gives 660, and 333 with 10 gives 366.
        if (DE.pos_desc_acres.equals("2")){
            Double juros = Double.valueOf(DE.pos_percentual);
            valor *= ((100 + juros) / 100);
        }

        // When the last entry as typed, dashes included, is longer than 10 characters, the amount
        // is multiplied by acum. The result is left-padded to six digits, so 660 becomes "000660".
        String valor_total = "" + ((separado_str.length() > 10) ? valor * acum : valor);

        while (valor_total.length() < 6) {
            valor_total = "0" + valor_total;
        }

        valor = valor_cada + valor_todas;

        if (DE.pos_desc_acres.equals("2")){
            Double.valueOf(DE.pos_percentual);
        }

        // Ids are written with two digits, and the field itself keeps the padded value, e.g. "5"
        // becomes "05".
        if (aposta_id.length() == 1) {
            aposta_id = "0" + aposta_id;
        }

        // Record layout: "@", two-digit id, colocação, two-digit count, encoded entries, six-digit
        // amount, and a final "00". That final "00" is the valendo count slot that btMaisApostas
        // and btFinalizar may overwrite.
        String pule_montada = "@" + aposta_id + colocacao + apostas_strg + apostas_tratadas + valor_total + "00";

        DE.pule_string_atual = DE.pule_string_atual + pule_montada;
        DE.pule_total_valor += valor;

        // Same label refresh as in onCreate, with a "0" appended when only one decimal is shown.
        txtPule_total_valor.setText("" + (double) DE.pule_total_valor / 100);

        String vend = txtPule_total_valor.getText().toString();
        if (vend.substring(vend.length() - 2, vend.length() - 1).equals(".")){
            txtPule_total_valor.setText(vend + "0");
        }
    }

    private void MontagemValendo() {
        /*ID_DA_APOSTA_VALENDO,COLOCAÇÃO,VALOR_TOTAL*/
        String col1 = edtColocacao1.getText().toString();
        String col2 = edtColocacao2.getText().toString();

        // Valendo colocação forms: a range 1 to 5 gives "15"; a single place 1 gives a space and
        // then "1"; colocacao_m gives the start followed by "M"; Centena Uruguaia gives both ends
        // padded to two digits.
        if(!col1.equals(col2) && colocacao_barra) {
            colocacao = col1 + col2;
        }

        if(col1.equals(col2) && colocacao_barra) {
            colocacao = " " + col1;
        }

        if(colocacao_m) {
            colocacao = col1 + "M";
        }

        if (colocacao_ury){
            col1 = (col1.length() == 1 ? ("0" + col1) : col1);
            col2 = (col2.length() == 1 ? ("0" + col2) : col2);

            colocacao = col1 + col2;
        }


        // The surcharge uses the same truncating compound assignment as in MontagemPule, and the
        // amount is then padded to six digits.
        int valor = valor_cada + valor_todas;

        if (DE.pos_desc_acres.equals("2")){
            Double juros = Double.valueOf(DE.pos_percentual);
            valor *= ((100 + juros) / 100);
        }

        String valor_total = "" + valor;

        while (valor_total.length() < 6) {
            valor_total = "0" + valor_total;
        }

        valor = valor_cada + valor_todas;

        if (aposta_id.length() == 1) {
            aposta_id = "0" + aposta_id;
        }

        // When aposta_id holds a 3x or 4x id, set by a spinner choice, the valendo id comes from
        // the spinner text instead of the clicked row. colocacao was already built above, so the
        // flags set here only affect later calls.
        if (aposta_id.equals("30") || aposta_id.equals("31") || aposta_id.equals("32") || aposta_id.equals("45") || aposta_id.equals("46")){
            String coloc_spinner = spColocacao.getSelectedItem().toString();

            switch (coloc_spinner){
                case "Milhar Centena 3x":
                    Reseta_tipo_colocacao();
                    colocacao_barra = true;
                    aposta_id_valendo = "32";
                    break;
                case "Centena 3x":
                    Reseta_tipo_colocacao();
                    colocacao_barra = true;
                    aposta_id_valendo = "30";
                    break;
                case "Milhar 3x":
                    Reseta_tipo_colocacao();
                    colocacao_barra = true;
                    aposta_id_valendo = "31";
                    break;
                case "Milhar 4x":
                    Reseta_tipo_colocacao();
                    colocacao_barra = true;
                    aposta_id_valendo = "45";
                    break;
                case "Centena 4x":
                    Reseta_tipo_colocacao();
                    colocacao_barra = true;
                    aposta_id_valendo = "46";
                    break;
            }
        }

        String pule_montada = aposta_id_valendo + colocacao + valor_total;

        // Records are stored back to back; btMaisApostas and btFinalizar attach them after the
        // last main record.
        apostas_valendo += pule_montada;

        qtdd_vales++;

        DE.pule_total_valor += valor;

        txtPule_total_valor.setText("" + (double) DE.pule_total_valor / 100);

        String vend = txtPule_total_valor.getText().toString();
        if (vend.substring(vend.length() - 2, vend.length() - 1).equals(".")){
            txtPule_total_valor.setText(vend + "0");
        }
    }

    //DEFINE AS APOSTAS VALENDO NA LISTA E SEUS IDS
    private void ListaValendo() {
        // Names come from apostasValendoList and ids from valendo_id_lista; DefineApostasValendo
        // sets both at matching positions.
        String[] apostas_relacionadas = apostasValendoList.split(",");
        String apostas_lista_string = "";
        int id = 0;

        for (int i = 0; i < apostas_relacionadas.length; i++) {
            // Options ruled out by the cotada flags are skipped and their ids removed. id counts
            // the options kept so far, which equals the index the skipped option's id holds after
            // earlier removals, so both lists stay aligned. Example: for Milhar with valer_c
            // false, Milhar is kept, Centena at index 1 is removed, and every other name
            // containing "Centena" goes as well.
            if (aposta.contains("Milhar") && !valer_c && !aposta.equals("Milhar Centena") && apostas_relacionadas[i].contains("Centena")){

                valendo_id_lista.remove(id);

                Toast.makeText(getApplicationContext(), "Não poderá valer como Centena devido à uma aposta cotada.",
                        Toast.LENGTH_SHORT).show();

                continue;
            }

            if (aposta.contains("Milhar") && !valer_c_inv && !aposta.equals("Milhar Centena") && apostas_relacionadas[i].contains("Centena Invertida")){

                valendo_id_lista.remove(id);

                Toast.makeText(getApplicationContext(), "Não poderá valer como Centena Invertida devido à uma aposta cotada.",
                        Toast.LENGTH_SHORT).show();

                continue;
            }

            if (aposta.contains("Centena") && !valer_c_inv && apostas_relacionadas[i].contains("Centena Invertida")){

                valendo_id_lista.remove(id);

                Toast.makeText(getApplicationContext(), "Não poderá valer como Centena Invertida devido à uma aposta cotada.",
                        Toast.LENGTH_SHORT).show();

                continue;
            }

            // A cleared valer_m drops Milhar Invertida for every type.
            if (!valer_m && apostas_relacionadas[i].contains("Milhar Invertida")){

                valendo_id_lista.remove(id);

                Toast.makeText(getApplicationContext(), "Não poderá valer como Milhar Invertida devido à uma aposta cotada.",
                        Toast.LENGTH_SHORT).show();

                continue;
            }

            apostas_lista_string += "," + apostas_relacionadas[i];
            id++;
        }


        // The kept names start with a comma, which substring(1) removes before splitting.
        final String[] dados_separados = apostas_lista_string.substring(1, apostas_lista_string.length()).split(",");

        ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this, R.layout.my_simple_list, dados_separados);

        lvApostas.setAdapter(adaptador);

        //CLIQUE NO ITEM DO LISTVIEW À SELECIONAR UMA DAS APOSTAS VALENDO
        lvApostas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ExibirTeclado(view,true);

                // Row index i picks the name and, through the aligned id list, the valendo id.
                aposta_valendo_nome = dados_separados[i];
                aposta_id_valendo = valendo_id_lista.get(i);

                String selecionado = dados_separados[i];

                txtDescApostaValendo.setText("Valendo " + selecionado);

                // The spinner gets the colocação array for this valendo id, which is still
                // unpadded at this point, and the selection handler is attached again.
                DefineColocacaoTipoValendo(aposta_id_valendo);

                DefineSpColocacoesOnItemSelected();

                if (aposta_id_valendo.length() == 1) {
                    aposta_id_valendo = "0" + aposta_id_valendo;
                }

                // Milhar and Grupo options allow colocação up to 6, all others up to 7.
                if (!(aposta_valendo_nome.contains("Milhar") || aposta_valendo_nome.contains("Grupo"))){
                    limite_colocacao = 7;
                }
                else {
                    limite_colocacao = 6;
                }

                // All manual colocação fields are hidden, so the spinner is the only colocação
                // control.
                edtTgCol1.setVisibility(View.INVISIBLE);
                edtTgCol2.setVisibility(View.INVISIBLE);
                edtTgCol3.setVisibility(View.INVISIBLE);
                txtBarra.setVisibility(View.INVISIBLE);
                txtBarra2.setVisibility(View.INVISIBLE);
                txtBarra3.setVisibility(View.INVISIBLE);
                edtColocacao1.setVisibility(View.INVISIBLE);
                edtColocacao2.setVisibility(View.INVISIBLE);
                spColocacao.setVisibility(View.VISIBLE);
            }
        });

        // Clicks the first row through the listener, so an option is selected from the start.
        lvApostas.performItemClick(lvApostas.getChildAt(0), 0, lvApostas.getAdapter().getItemId(0));

        edtValor.setSelection(edtValor.getText().toString().length());
    }

    private void DefineApostasValendo() {
        // Maps the intent type, restored to aposta_id_org by btValendo, to the names and ids it
        // may be linked to, written at matching positions. Types 1 and 8 share one list, and so do
        // 18 and 19. Any other id leaves apostasValendoList empty.
        switch (aposta_id) {
            case "1"://MILHAR
                apostasValendoList = "Milhar,Centena,Dezena,Unidade,Milhar Centena,Duque de Dezena,Centena Invertida,Milhar Centena Invertida,Milhar Invertida";
                AdicionaIdValendoList("1,2,3,4,8,9,11,12,13");
                break;
            case "2":
                apostasValendoList = "Centena,Dezena,Unidade,Centena Invertida";
                AdicionaIdValendoList("2,3,4,11");
                break;
            case "3":
                apostasValendoList = "Dezena";
                AdicionaIdValendoList("3");
                break;
            case "4":
                apostasValendoList = "Unidade";
                AdicionaIdValendoList("4");
                break;
            case "5":
                apostasValendoList = "Grupo";
                AdicionaIdValendoList("5");
                break;
            case "6"://D.GRUPO
                apostasValendoList = "Duque de Grupo,Duque de Dezena";
                AdicionaIdValendoList("6,9");
                break;
            case "7":
                apostasValendoList = "Duque de Grupo,Terno de Grupo,Duque de Dezena,Terno de Dezena";
                AdicionaIdValendoList("6,7,9,10");
                break;
            case "8":
                apostasValendoList = "Milhar,Centena,Dezena,Unidade,Milhar Centena,Duque de Dezena,Centena Invertida,Milhar Centena Invertida,Milhar Invertida";
                AdicionaIdValendoList("1,2,3,4,8,9,11,12,13");
                break;
            case "10":
                apostasValendoList = "Duque de Dezena";
                AdicionaIdValendoList("9");
                break;
            case "18":
                apostasValendoList = "PV,PVV";
                AdicionaIdValendoList("18,19");
                break;
            case "19":
                apostasValendoList = "PV,PVV";
                AdicionaIdValendoList("18,19");
                break;
            default:
                apostasValendoList = "";
                break;
        }
    }

    private void AdicionaIdValendoList(String ids){
        // Replaces the ids with the comma-separated values in order; a single id without a comma
        // is added whole.
        valendo_id_lista.clear();

        if (ids.contains(",")){
            String[] ids_separados = ids.split(",");

            for (String id : ids_separados) {
                valendo_id_lista.add(id);
            }
        }
        else {
            valendo_id_lista.add(ids);
        }
    }

    private void DefineSpinnerColocacoes() {
        // colocacao_tipo carries an array resource id as a decimal string.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, Integer.valueOf(colocacao_tipo), R.layout.spinner_style);
        spColocacao.setAdapter(spinnerAdapter);
    }

    private void DefineColocacaoTipoValendo(String aposta_id_valendo) {
        ArrayAdapter<CharSequence> spinnerAdapter2 = null;

        // Ids 9, 10, 18 and 19 use Colocacao_15_unica; every other id, including 1, 2 and 8, uses
        // Colocacao_simples.
        switch (aposta_id_valendo) {
            case "1"://MILHAR
                spinnerAdapter2 = ArrayAdapter.createFromResource(this, R.array.Colocacao_simples, R.layout.spinner_style);
                break;
            case "2"://CENTENA
                spinnerAdapter2 = ArrayAdapter.createFromResource(this, R.array.Colocacao_simples, R.layout.spinner_style);
                break;
            case "9":
                spinnerAdapter2 = ArrayAdapter.createFromResource(this, R.array.Colocacao_15_unica, R.layout.spinner_style);
                break;
            case "10":
                spinnerAdapter2 = ArrayAdapter.createFromResource(this, R.array.Colocacao_15_unica, R.layout.spinner_style);
                break;
            case "8"://MILHAR CENTENA
                spinnerAdapter2 = ArrayAdapter.createFromResource(this, R.array.Colocacao_simples, R.layout.spinner_style);
                break;
            case "18":
                spinnerAdapter2 = ArrayAdapter.createFromResource(this, R.array.Colocacao_15_unica, R.layout.spinner_style);
                break;
            case "19":
                spinnerAdapter2 = ArrayAdapter.createFromResource(this, R.array.Colocacao_15_unica, R.layout.spinner_style);
                break;
            default:
                spinnerAdapter2 = ArrayAdapter.createFromResource(this, R.array.Colocacao_simples, R.layout.spinner_style);
                break;
        }
        spColocacao.setAdapter(spinnerAdapter2);
    }

    private void DefineSpColocacoesOnItemSelected(){
        spColocacao.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Turns the chosen item into one colocação flag, possibly a replacement aposta_id,
                // and a default range written into edtColocacao1 and edtColocacao2.
                String colocacao_selected = spColocacao.getItemAtPosition(position).toString();

                if (!VerificaCotadaColocacao(colocacao_selected)){//VALIDAÇÃO PARA NÂO PERMITIR JOGAR SE A COTADA ESTIVER PRA OUTRAS APOSTAS
                    return;
                }

                //col_fim VAI PARA edtColocacao2 E col_inicio PARA edtColocacao1
                int col_fim = 0, col_inicio = 0;

                // Outra, DG Colocado and TG Colocado swap the spinner for manual fields and leave
                // the range at 0. Writing "0" into the colocação fields is cleared by their
                // watchers, so the manual fields start empty. A label that matches no case also
                // leaves both empty.
                switch (colocacao_selected){
                    case "Outra":
                        Reseta_tipo_colocacao();
                        if (aposta.equals("Centena Uruguaia")) {
                            colocacao_ury = true;
                        } else {
                            colocacao_barra = true;
                        }

                        spColocacao.setVisibility(View.INVISIBLE);
                        edtColocacao1.setVisibility(View.VISIBLE);
                        edtColocacao2.setVisibility(View.VISIBLE);
                        txtBarra.setVisibility(View.VISIBLE);
                        edtColocacao1.requestFocus();
                        break;
                    case "Centena 3x":
                        Reseta_tipo_colocacao();
                        colocacao_barra = true;
                        // 3x, 4x, DG and TG replace aposta_id. Reseta_tipo_colocacao restores it on
                        // the next choice.
                        aposta_id = "30";
                        col_fim = 5;
                        col_inicio = 1;
                        break;
                    case "Milhar 3x":
                        Reseta_tipo_colocacao();
                        colocacao_barra = true;
                        aposta_id = "31";
                        col_fim = 5;
                        col_inicio = 1;
                        break;
                    case "Milhar Centena 3x":
                        Reseta_tipo_colocacao();
                        colocacao_barra = true;
                        aposta_id = "32";
                        col_fim = 5;
                        col_inicio = 1;
                        break;
                    case "1º Prêmio":
                        Reseta_tipo_colocacao();
                        colocacao_barra = true;
                        col_fim = 1;
                        col_inicio = 1;
                        break;
                    case "RP":
                        Reseta_tipo_colocacao();
                        colocacao_barra = true;
                        col_fim = 1;
                        col_inicio = 1;
                        break;
                    case "RGDM":
                        Reseta_tipo_colocacao();
                        colocacao_barra = true;
                        col_fim = 5;
                        col_inicio = 1;
                        break;
                    case "1º ao 4º":
                        Reseta_tipo_colocacao();
                        colocacao_barra = true;
                        col_fim = 4;
                        col_inicio = 1;
                        break;
                    case "1º ao 5º":
                        Reseta_tipo_colocacao();
                        colocacao_barra = true;
                        col_fim = 5;
                        col_inicio = 1;
                        break;
                    case "1º E 1º ao 4º":
                        Reseta_tipo_colocacao();
                        colocacao_m = true;
                        col_fim = 4;
                        col_inicio = 1;
                        break;
                    case "1º E 1º ao 5º":
                        Reseta_tipo_colocacao();
                        colocacao_m = true;
                        col_fim = 5;
                        col_inicio = 1;
                        break;
                    case "RP/RGDM":
                        Reseta_tipo_colocacao();
                        colocacao_m = true;
                        col_fim = 5;
                        col_inicio = 1;
                        break;
                    case "DG Colocado":
                        Reseta_tipo_colocacao();
                        colocacao_e2 = true;
                        aposta_id = "42";

                        spColocacao.setVisibility(View.INVISIBLE);
                        edtColocacao1.setVisibility(View.VISIBLE);
                        edtColocacao2.setVisibility(View.VISIBLE);
                        txtBarra.setVisibility(View.VISIBLE);
                        txtBarra.setText("E");
                        edtColocacao1.requestFocus();
                        break;
                    case "TG Colocado":
                        Reseta_tipo_colocacao();
                        colocacao_e3 = true;
                        aposta_id = "43";

                        spColocacao.setVisibility(View.INVISIBLE);
                        edtTgCol1.setVisibility(View.VISIBLE);
                        edtTgCol2.setVisibility(View.VISIBLE);
                        edtTgCol3.setVisibility(View.VISIBLE);
                        txtBarra2.setVisibility(View.VISIBLE);
                        txtBarra3.setVisibility(View.VISIBLE);
                        edtTgCol1.requestFocus();
                        break;
                    case "1a2-2a3-3a4-4a5":
                        Reseta_tipo_colocacao();
                        colocacao_td = true;
                        col_fim = 5;
                        col_inicio = 1;
                        break;
                    case "Centena 4x":
                        Reseta_tipo_colocacao();
                        colocacao_barra = true;
                        aposta_id = "46";
                        col_fim = 5;
                        col_inicio = 1;
                        break;
                    case "Milhar 4x":
                        Reseta_tipo_colocacao();
                        colocacao_barra = true;
                        aposta_id = "45";
                        col_fim = 5;
                        col_inicio = 1;
                        break;
                    case "1a3-2a4-3a5":
                        Reseta_tipo_colocacao();
                        colocacao_td = true;
                        col_fim = 5;
                        col_inicio = 1;
                        break;
                }
                // These writes run the colocação watchers, which check the values against
                // limite_colocacao and move focus along.
                edtColocacao1.setText(""+col_inicio);
                edtColocacao2.setText(""+col_fim);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void ExibirTeclado(View view, boolean exibir) {
        // Showing always targets edtValor, whatever view is passed. Hiding uses the view's window
        // token, and a null view is replaced by a new View that is not attached to a window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (exibir){
            imm.showSoftInput(edtValor, InputMethodManager.SHOW_IMPLICIT);
        }
        else {
            if (view == null) {
                view = new View(getApplicationContext());
            }

            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Layout params are changed in place, so requestLayout is needed for the new height to take
     * effect.
     */
    private void ExpandirLayout(boolean expandir) {
        if (expandir){
            cl1.getLayoutParams().height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        }
        else
        {
            cl1.getLayoutParams().height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        }
        cl1.requestLayout();
    }

    private void VerificaEstagioValendo() {
        // Encodes the record of the stage just finished, then resets the screen to the choice of
        // what comes next. estagioValendo is cleared here, so the next btCada or btTodas encodes a
        // main record unless btValendo is pressed again.
        if (estagioValendo) {
            MontagemValendo();
            estagioValendo = false;
        } else {
            MontagemPule();
        }

        btCada.setVisibility(View.INVISIBLE);
        btTodas.setVisibility(View.INVISIBLE);
        edtValor.setVisibility(View.INVISIBLE);
        txtValor.setVisibility(View.INVISIBLE);
        edtColocacao1.setVisibility(View.INVISIBLE);
        edtColocacao2.setVisibility(View.INVISIBLE);
        txtBarra.setVisibility(View.INVISIBLE);
        spColocacao.setVisibility(View.INVISIBLE);
        txtDescApostaValendo.setVisibility(View.INVISIBLE);
        edtTgCol1.setVisibility(View.INVISIBLE);
        edtTgCol2.setVisibility(View.INVISIBLE);
        edtTgCol3.setVisibility(View.INVISIBLE);
        txtBarra2.setVisibility(View.INVISIBLE);
        txtBarra3.setVisibility(View.INVISIBLE);

        btFinalizar.setVisibility(View.VISIBLE);
        // More types may be added only while the pule holds at most 50 entries.
        if(DE.pule_total_apostas <= 50) {
            btMaisApostas.setVisibility(View.VISIBLE);
        }

        // Another valendo record is offered only for types that allow it and while at most 4
        // exist, so this screen encodes at most 5.
        if (apta_valendo && (qtdd_vales <= 4)) {
            btValendo.setVisibility(View.VISIBLE);
        }
    }

    private void EscreverPule() {//MONTAGEM DO TEXTO DE IMPRESSÃO DA APOSTA
        // The colocação label starts as the spinner text and is replaced for manual choices. Outra
        // gives "start/end", with Centena Uruguaia padding both ends to two digits as in "03/12";
        // DG gives "a E b" and TG "a E b E c". Any 3x or 4x label is shortened to "3x" or "4x".
        String colocacao = spColocacao.getSelectedItem().toString();
        if (colocacao.equals("Outra")) {
            if (aposta.equals("Centena Uruguaia")) {
                String col1Uruguaia = edtColocacao1.getText().toString();
                String col2Uruguaia = edtColocacao2.getText().toString();
                String col1Formatado = col1Uruguaia.length() == 1 ? "0" + col1Uruguaia : col1Uruguaia;
                String col2Formatado = col2Uruguaia.length() == 1 ? "0" + col2Uruguaia : col2Uruguaia;

                colocacao = col1Formatado + "/" + col2Formatado;
            } else {
                colocacao = edtColocacao1.getText().toString() + "/" + edtColocacao2.getText().toString();
            }
        }

        if (colocacao.equals("DG Colocado")) {
            colocacao = edtColocacao1.getText().toString() + " E " + edtColocacao2.getText().toString();
        }

        if (colocacao.equals("TG Colocado")) {
            colocacao = edtTgCol1.getText().toString() + " E " + edtTgCol2.getText().toString() + " E " + edtTgCol3.getText().toString();
        }

        if(colocacao.contains("3x")){
            colocacao = "3x";
        }

        if(colocacao.contains("4x")){
            colocacao = "4x";
        }

        // These ids print no colocação at all. aposta_id may be zero-padded by now, and
        // Integer.valueOf reads "05" as 5 either way.
        int[] apostas_id = {56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83};
        List<Integer> apostas_id_esp = new ArrayList<>();

        for (int i = 0; i < apostas_id.length; i++) {
            apostas_id_esp.add(apostas_id[i]);
        }

        if (apostas_id_esp.contains(Integer.valueOf(aposta_id))) {
            colocacao = "";
        }

        String lista_string = "";

        // Entries are joined with "#" and the trailing "#" is removed. Several entries are laid
        // out by DE.NovaQuebraInteligente; a single entry is printed as it is.
        for (int i = 0; i < lvApostas.getCount(); i++) {
            lista_string += lvApostas.getItemAtPosition(i).toString() + "#";
        }

        lista_string = lista_string.substring(0, lista_string.length() - 1);

        //QUEBRA AS APOSTAS EM LINHAS PARA A IMPRESSÃO
        String apostas = "";
        String[] apostas_sep = lista_string.split("#");
        if (apostas_sep.length > 1) {
            apostas = DE.NovaQuebraInteligente(apostas_sep, 1);
        }
        else
        {
            apostas = apostas_sep[0];
        }

        // The valendo line names the option and its colocação and shows the per-entry value. Type
        // 44 prints no value line. Every other record gets the separator, the type name, the
        // colocação, the entries and a value line formatted by DE.JustificarLinha32.
        if (estagioValendo) {
            DE.imp_apostas = DE.imp_apostas + "\n\nVale " + aposta_valendo_nome + " " + colocacao + "\n" +
            DE.JustificarLinha32("Cada: R$ " + valor_apostas_string);
        }
        else if (aposta_id.equals("44")){
            DE.imp_apostas = DE.imp_apostas + DE.imp_separador_menos + aposta + " " + colocacao + "\n" +
            apostas;
        }
        else
        {
            DE.imp_apostas = DE.imp_apostas + DE.imp_separador_menos + aposta + " " + colocacao + "\n" +
            apostas + "\n" + DE.JustificarLinha32("Cada: R$ " + valor_apostas_string);
        }
    }

    private String NovaQuebraInteligente() {
        ArrayList<String> lista = new ArrayList<>();

        for (int i = 0; i < lvApostas.getCount(); i++) {
            lista.add(lvApostas.getItemAtPosition(i).toString());
        }

        int tamanho_max = 32;

        if (DE.linha24caracteres){
            tamanho_max = 24;
        }

        String apostas_montadas = "";

        for (int i = 0; i < lista.size();) {
            String aposta_montada = "";

            while ((lista.get(0).length() + aposta_montada.length() < tamanho_max) && i < lista.size()){
                aposta_montada += lista.get(i) + "   ";//ESPAÇO ENTRE APOSTAS
                i++;
            }

            while (aposta_montada.substring(aposta_montada.length() - 1, aposta_montada.length()).equals(" ")){
                aposta_montada = aposta_montada.substring(0, aposta_montada.length() - 1);//FORMATA FINAL DA APOSTA SEM ESPAÇO
            }

            apostas_montadas += aposta_montada + "\n";
        }

        return apostas_montadas;
    }

    /**
     * Rejects an invertida entry that uses the same digits as a cotada in any order; it always
     * passes when DE.confere_cotada_invertida is off.
     */
    private boolean Confere_Cotada_Invertida(String palpite) {
        if (!DE.confere_cotada_invertida){
            //CONFERENCIA DE COTADA DA APOSTA INVERTIDA DESLIGADA
            return true;
        }

        for (String cotada : DE.cotadas) {
            if (cotada == null) { continue; }

            // For the Centena types only the last three digits of the cotada count.
            if (aposta.equals("Centena Invertida") || aposta.equals("Milhar Centena Invertida")){
                cotada = cotada.substring(1, cotada.length());
            }

            int encontrados = 0;
            ArrayList encontrados_itens = new ArrayList();

            // Counts cotada digits that can be paired with distinct palpite positions, each
            // position used once. Example: cotada "1123" against "123" pairs 1, 2 and 3 but not
            // the second 1, giving 3.
            for (int i = 0; i < cotada.length(); i++) {
                String cotada_item = cotada.substring(i, i +1);

                for (int j = 0; j < palpite.length(); j++) {
                    String palpite_item = palpite.substring(j, j +1);

                    if (encontrados_itens.contains(j)){
                        continue;
                    }else{
                        if (cotada_item.equals(palpite_item)){
                            encontrados++;
                            encontrados_itens.add(j);
                            break;
                        }
                    }
                }
            }

            // Milhar Invertida is rejected when all four cotada digits are present, e.g. cotada
            // "1234" against "43215". The Centena types are rejected when all three remaining
            // digits are present.
            if (aposta.equals("Milhar Invertida") && encontrados > 3){
                return false;
            }

            if ((aposta.equals("Centena Invertida") || aposta.equals("Milhar Centena Invertida")) && encontrados > 2){
                return false;
            }
        }
        return true;
    }

    private boolean Confere_Cotada_Direta(String palpite) {
        // A milhar equal to a cotada is rejected. One that only shares the last three digits
        // passes but clears valer_c: with cotada "5678", "1678" passes and can no longer count as
        // Centena. Each non-null cotada must have at least four characters for these substring
        // calls.
        if (aposta.equals("Milhar") || aposta.equals("Milhar Centena")) {
            String milhar = palpite.substring(0, 4);

            for (String cotada : DE.cotadas) {
                if (cotada == null) { continue; }

                if (cotada.equals(milhar)) {
                    return false;
                }
            }

            for (String cotada : DE.cotadas) {
                if (cotada == null) { continue; }

                if (cotada.substring(1, cotada.length()).equals(milhar.substring(1, milhar.length()))) {
                    valer_c = false;
                }
            }
        }

        // A centena equal to the last three digits of a cotada is rejected, e.g. "678" against
        // "5678".
        if (aposta.equals("Centena") || aposta.equals("Milhar Centena")) {
            String centena = palpite.substring(palpite.length() - 3, palpite.length());

            for (String cotada : DE.cotadas) {
                if (cotada == null) { continue; }

                if (cotada.substring(1, 4).equals(centena)){
                    return false;
                }
            }
        }

        return true;
    }

    private void Confere_Cotada_Invertida_Indireta(String palpite) {
        // Never rejects: it only clears valer_m or valer_c_inv when a completed entry shares its
        // digits with a cotada in some order. Those flags later limit the 3x/4x choices and the
        // valendo options.
        if (!DE.confere_cotada_invertida){
            //CONFERENCIA DE COTADA DA APOSTA INVERTIDA DESLIGADA
            return;
        }

        for (String cotada : DE.cotadas) {
            if (cotada == null) { continue; }

            int encontrados = 0;
            ArrayList encontrados_itens = new ArrayList();

            // For Centena the cotada is cut to its last three digits before the first count, and
            // the entry has three digits, so valer_m cannot be cleared for that type.
            if (aposta.equals("Centena")){
                cotada = cotada.substring(1, cotada.length());
            }

            for (int i = 0; i < cotada.length(); i++) {
                String cotada_item = cotada.substring(i, i +1);

                for (int j = 0; j < palpite.length(); j++) {
                    String palpite_item = palpite.substring(j, j +1);

                    if (encontrados_itens.contains(j)){
                        continue;
                    }else{
                        if (cotada_item.equals(palpite_item)){
                            encontrados++;
                            encontrados_itens.add(j);
                            break;
                        }
                    }
                }
            }

            // All four digits are shared, so the entry can no longer count as an invertida milhar.
            if (encontrados > 3) { valer_m = false; }

            //A SEGUNDA CONFERENCIA USA A COTADA JA AJUSTADA ACIMA
            encontrados = 0;
            encontrados_itens = new ArrayList();

            // Milhar types drop one leading cotada digit here, and Centena keeps the three already
            // cut. More than two shared digits means all three are shared. Example: Milhar "4321"
            // against cotada "1234" shares 4 digits and then 3, clearing both flags.
            if (aposta.contains("Milhar")){
                cotada = cotada.substring(1, cotada.length());
            }

            for (int i = 0; i < cotada.length(); i++) {
                String cotada_item = cotada.substring(i, i +1);

                for (int j = 0; j < palpite.length(); j++) {
                    String palpite_item = palpite.substring(j, j +1);

                    if (encontrados_itens.contains(j)){
                        continue;
                    }else{
                        if (cotada_item.equals(palpite_item)){
                            encontrados++;
                            encontrados_itens.add(j);
                            break;
                        }
                    }
                }
            }

            if (encontrados > 2) { valer_c_inv = false; }
        }
    }

    private boolean VerificaCotadaColocacao(String tipo_coloc) {
        // Blocks a 3x or 4x colocação whose part is ruled out by the valer_ flags; the spinner
        // goes back to its first item and a toast explains the block.
        if (aposta.equals("Milhar Centena") && (!valer_m || !valer_c) && (tipo_coloc.equals("Milhar Centena 3x") || tipo_coloc.equals("Milhar Centena 4x"))){
            spColocacao.setSelection(0);
            Toast.makeText(getApplicationContext(), "Não poderá valer como " + tipo_coloc + " devido à uma aposta cotada", Toast.LENGTH_LONG).show();
            return false;
        }

        if (aposta.contains("Milhar") && !valer_m && (tipo_coloc.equals("Milhar 3x") || tipo_coloc.equals("Milhar 4x"))){
            spColocacao.setSelection(0);
            Toast.makeText(getApplicationContext(), "Não poderá valer como " + tipo_coloc + " devido à uma aposta cotada", Toast.LENGTH_LONG).show();
            return false;
        }

        if (aposta.contains("Centena") && !valer_c && (tipo_coloc.equals("Centena 3x") || tipo_coloc.equals("Centena 4x"))){
            spColocacao.setSelection(0);
            Toast.makeText(getApplicationContext(), "Não poderá valer como " + tipo_coloc + " devido à uma aposta cotada", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private String CorrigeQuebraImpressao(String apostas){
        try {
            if (min_caracteres == 4 && max_caracteres == 4){
                if (apostas.length() > 32){
                    apostas = apostas.substring(0, 32) + "..." + apostas.substring(35, apostas.length());
                }
                if (apostas.length() > 67){
                    apostas = apostas.substring(0, 67) + "..." + apostas.substring(70, apostas.length());
                }
                if (apostas.length() > 102){
                    apostas = apostas.substring(0, 102) + "..." + apostas.substring(105, apostas.length());
                }
            }

            if (min_caracteres == 3 && max_caracteres == 3){
                if (apostas.length() > 32){
                    apostas = apostas.substring(0, 27) + "@@@@@" + apostas.substring(30, apostas.length());
                }
                if (apostas.length() > 64){
                    apostas = apostas.substring(0, 59) + "@@@@@" + apostas.substring(62, apostas.length());
                }
                if (apostas.length() > 96){
                    apostas = apostas.substring(0, 91) + "@@@@@" + apostas.substring(94, apostas.length());
                }
            }

            if (min_caracteres == 2 && max_caracteres == 2){
                if (apostas.length() > 32){
                    apostas = apostas.substring(0, 32) + "..." + apostas.substring(35, apostas.length());
                }
                if (apostas.length() > 67){
                    apostas = apostas.substring(0, 67) + "..." + apostas.substring(70, apostas.length());
                }
            }

            return apostas;
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "Erro: " + e.toString(), Toast.LENGTH_LONG).show();
            throw e;
        }
    }

    private String NovoCorrigeQuebraImpressao(String apostas){
        try {
            String[] separado = apostas.split("   ");
            String montada = "";
            for(String palpite : separado){
                if (montada.length() < 32 && montada.length() + palpite.length() + 3 > 32){
                    montada += "\n";
                }
                else
                {
                    montada += "   " + palpite;
                }

                if (montada.length() < 64 && montada.length() + palpite.length() + 3 > 64){
                    montada += "\n";
                }
                else
                {
                    montada += "   " + palpite;
                }

                if (montada.length() < 96 && montada.length() + palpite.length() + 3 > 96){
                    montada += "\n";
                }
                else
                {
                    montada += "   " + palpite;
                }

                if (montada.length() < 128 && montada.length() + palpite.length() + 3 > 128){
                    montada += "\n";
                }
                else
                {
                    montada += "   " + palpite;
                }

                if (montada.length() < 160 && montada.length() + palpite.length() + 3 > 160){
                    montada += "\n";
                }
                else
                {
                    montada += "   " + palpite;
                }
            }

            return montada;
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "Erro: " + e.toString(), Toast.LENGTH_LONG).show();
            throw e;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //FUNÇÃO LOGOFF SE SEM ATIVIDADE
        try {
            // Sends the user to Login and clears shared status when
            // Logoff.verifica_hora_reg_x_atual returns false; a ParseException from that check is
            // only printed.
            if (!Logoff.verifica_hora_reg_x_atual()) {
                Intent i = new Intent(Lanc_Inserir_Apostas.this, Login.class);
                startActivity(i);
                DE.Limpa_Status();
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void SetSwipe(){
        // The creator runs when list rows are built and reads estagioValendo at that moment, so
        // rows in the valendo stage get no delete item. btValendo installs it again after setting
        // the flag.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00, 0x00)));
                deleteItem.setWidth(150);
                deleteItem.setTitle("Apagar");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);

                if (!estagioValendo){
                    menu.addMenuItem(deleteItem);
                }
            }
        };

        lvApostas.setMenuCreator(creator);

        lvApostas.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu2, int index) {
                // Index 0 is the only item, "Apagar", which deletes that row through
                // LimpaApostaLista; returning false lets the menu close.
                switch (index) {
                    case 0:
                        // delete
                        LimpaApostaLista(position);
                        break;
                }
                return false;
            }
        });

        lvApostas.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);
    }

    private void Alerta_Cotada() {
        // Only informs the user; callers clear the entry themselves.
        AlertDialog.Builder JanelaAviso = new AlertDialog.Builder(this);
        JanelaAviso.setMessage("Essa aposta está cotada e não pode ser jogada.")
                .setCancelable(true)
                .setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog aviso = JanelaAviso.create();
        aviso.setTitle("Aposta cotada");
        aviso.show();
    }

    private boolean ValidaColocacao() {
        // Requires both ends, or all three TG numbers, to be filled; spinner choices meet this
        // through the ranges their handler writes. For Centena Uruguaia a start above the end
        // clears both fields.
        if(!spColocacao.getSelectedItem().toString().equals("TG Colocado")){
            if (edtColocacao1.getText().toString().equals("") || edtColocacao2.getText().toString().equals("")) {
                Toast.makeText(this,"Colocação incompleta.",Toast.LENGTH_LONG).show();
                edtColocacao2.requestFocus();
                return false;
            }
        }
        else{
            if (edtTgCol1.getText().toString().equals("") || edtTgCol2.getText().toString().equals("") || edtTgCol3.getText().toString().equals("")){
                Toast.makeText(this,"Colocação incompleta.",Toast.LENGTH_LONG).show();
                edtTgCol1.requestFocus();
                return false;
            }
        }

        if (aposta.equals("Centena Uruguaia") &&
            (Integer.valueOf(edtColocacao1.getText().toString()) > Integer.valueOf(edtColocacao2.getText().toString()))) {
            edtColocacao1.setText("");
            edtColocacao2.setText("");
            Toast.makeText(this,"Colocação inválida.",Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }
}
