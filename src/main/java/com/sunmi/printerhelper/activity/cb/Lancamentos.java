/*
 * Collects the numbers of one bet type, a colocação range and a value, and appends encoded records
 * for them to shared DE fields. The edtNumeros watcher validates each keystroke and moves finished
 * numbers into lista. btEntra then opens the value stage, where btCada or btTodas check the value
 * and colocação, add a block through MontarBloco and append a record through
 * VerificaEstagioValendo. btValendo opens a vale stage that lists related bet types, filtered by
 * flags the cotada checks cleared. btMaisApostas and btFinalizar splice the vale records into
 * DE.pule_string_atual before opening the next screen.
 */
package com.sunmi.printerhelper.activity.cb;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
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
import java.util.Locale;

public class Lancamentos extends AppCompatActivity {


    /**
     * View references, all bound in onCreate. clColocacoes holds the manual colocação inputs that
     * the bet-stage spinner shows for Outra, DG Colocado and TG Colocado.
     */
    private ConstraintLayout cl1,clColocacoes;
    private EditText edtNumeros,edtValor,edtColocacao1,edtColocacao2,edtTgCol1,edtTgCol2,edtTgCol3;
    private TextView txtPule_total_apostas,txtPule_total_valor,txtDescApostaValendo,txtBarra,txtValor,txtBarra2,txtBarra3;
    private Button btMaisApostas,btFinalizar, btLimpa,btEntra,btCada,btTodas,btValendo;
    /**
     * aposta is the bet name from the extras, and every rule check compares against it as a
     * string. aposta_id starts as the extra id, can be overwritten by spinner choices such as
     * "31", and is zero-padded by MontagemPule. aposta_id_original and aposta_id_org keep the
     * unchanged extra so the listeners and Reseta_tipo_colocacao can restore it. apostas_valendo
     * accumulates vale records, and apostasValendoList holds the comma-separated names shown in
     * the vale stage.
     */
    private String aposta,aposta_id,apostas_valendo="",colocacao="",apostasValendoList="",colocacao_tipo,valor_apostas_string ="0,00",aposta_id_original,aposta_id_org,aposta_id_valendo;
    /**
     * tipoValor is "cada" or "todas" and must be set before MontarBloco runs. blocoTipo switches
     * from "aposta" to "vale" in btValendo. colSimbolo is the colocação mark picked by the
     * bet-stage spinner and written into each block.
     */
    private String aposta_valendo_nome="",tipoValor,blocoTipo="aposta",colSimbolo="";
    private Spinner spColocacao;
    /**
     * limite_apostas caps the bets typed for one block: 20, or 1 for long numbers and id 44.
     * colLen is 2 when colocações can exceed 9. valor_cada and valor_todas are cents, and each
     * value check sets the other one to zero. qtdd_vales counts vale records for the splice in
     * btMaisApostas and btFinalizar.
     */
    private int limite_apostas=20,limite_colocacao,min_caracteres,max_caracteres,colLen=1,valor_cada=0,valor_todas=0,limite_valor,qtdd_vales=0,dz_min,dz_max;
    private SwipeMenuListView lvApostas;
    /**
     * Colocação flags read by MontagemPule and MontagemValendo. The vale spinner listener calls
     * Reseta_tipo_colocacao before setting one, so normally only one is set at a time.
     */
    private boolean aposta_tipo_estensivel=false,colocacao_barra=false,colocacao_m=false,colocacao_e2=false,colocacao_e3=false,colocacao_ury=false,colocacao_td=false;
    private boolean usa_traço,aceita_repeticao;
    /**
     * valer_m, valer_c and valer_c_inv start true and are cleared by the cotada checks as numbers
     * are typed. Once false, they bar the matching vale options until btMaisApostas resets them.
     * estagioValendo is true from btValendo until the next Cada or Todas press.
     */
    private boolean valer_m=true,valer_c=true,valer_c_inv=true,apta_valendo=false,estagioValendo=false;
    /**
     * Time of the last accepted press of btMaisApostas or btFinalizar, compared with
     * DE.bloq_dp_click to drop double taps.
     */
    private long  mLastClickTime = 0;

    /**
     * Backing list for lvApostas during the bet stage. Its size should match
     * DE.pule_parcial_apostas, and btCada and btTodas resync the counter from the list count.
     */
    ArrayList<String> lista = new ArrayList<String>();
    /**
     * Ids parallel to the names in apostasValendoList. AdicionaIdValendoList fills it and
     * ListaValendo trims it, so row i of the shown vale list maps to valendo_id_lista.get(i).
     */
    private ArrayList<String> valendo_id_lista = new ArrayList<String>();

    private static AsyncTask mTask;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this instance so that btMaisApostas can finish it through DE.act_Lanc_Inserir.
        DE.act_Lanc_Inserir =this;

        setContentView(R.layout.activity_lancamentos);

        // Every rule except apta_valendo arrives as a String extra. The numeric ones go through
        // Integer.valueOf, so a missing or non-numeric extra throws NumberFormatException and the
        // screen cannot open.
        Bundle extras = getIntent().getExtras();
        aposta = extras.getString("aposta");
        aposta_id = extras.getString("aposta_id");
        limite_colocacao = Integer.valueOf(extras.getString("limite_colocacao"));
        min_caracteres = Integer.valueOf(extras.getString("min_caracteres"));
        max_caracteres = Integer.valueOf(extras.getString("max_caracteres"));
        colocacao_tipo = extras.getString("colocacao_tipo");
        limite_valor=Integer.valueOf(extras.getString("limite_valor"));
        apta_valendo=extras.getBoolean("apta_valendo");
        aposta_id_original=extras.getString("aposta_id");
        // Only "1" turns usa_traço and aceita_repeticao on. A null extra would throw on equals.
        usa_traço=extras.getString("usa_traço").equals("1")?true:false;
        dz_min=Integer.valueOf(extras.getString("dz_min"));
        dz_max=Integer.valueOf(extras.getString("dz_max"));
        aceita_repeticao=extras.getString("repeticao").equals("1")?true:false;
        // The test is inverted compared with the two above: any value other than "0" makes the bet
        // extensible. Extensible numbers are added by btEntra rather than automatically when they
        // reach max_caracteres.
        aposta_tipo_estensivel=extras.getString("aposta_tipo_estensivel").equals("0")?false:true;
        // Numbers longer than 14 characters, and id 44, allow only one bet per block, so the first
        // number entered fills the list.
        if(max_caracteres >14 || aposta_id.equals("44")) limite_apostas=1;

        // Kept apart because spinner choices and the zero padding in MontagemPule change
        // aposta_id. Reseta_tipo_colocacao and btValendo copy this value back.
        aposta_id_org=aposta_id;

        cl1 = findViewById(R.id.cl1);
        clColocacoes = findViewById(R.id.clColocacoes);
        edtColocacao1 = findViewById(R.id.edtColocacao1);
        edtColocacao2 = findViewById(R.id.edtColocacao2);
        edtNumeros = findViewById(R.id.edtNumeros);
        edtTgCol1 = findViewById(R.id.edtTgCol1);
        edtTgCol2 = findViewById(R.id.edtTgCol2);
        edtTgCol3 = findViewById(R.id.edtTgCol3);
        edtValor= findViewById(R.id.edtValor);
        txtPule_total_apostas=findViewById(R.id.txtPule_total_apostas);
        txtPule_total_valor=findViewById(R.id.txtPule_total_valor);
        txtBarra=findViewById(R.id.txtBarra);
        txtBarra2=findViewById(R.id.txtBarra2);
        txtBarra3=findViewById(R.id.txtBarra3);
        txtDescApostaValendo=findViewById(R.id.txtDescApostaValendo);
        btLimpa =findViewById(R.id.btLimpa);
        btEntra=findViewById(R.id.btEntra);
        btCada = findViewById(R.id.btCada);
        btTodas=findViewById(R.id.btTodas);
        txtValor=findViewById(R.id.txtValor);
        btMaisApostas=findViewById(R.id.btMaisApostas);
        btFinalizar=findViewById(R.id.btFinalizar);
        btValendo=findViewById(R.id.btValendo);
        spColocacao = findViewById(R.id.spColocacao);
        lvApostas = findViewById(R.id.lvApostas);


        // The manual colocação inputs stay hidden until a spinner choice such as Outra or DG
        // Colocado reveals them.
        edtColocacao1.setVisibility(View.INVISIBLE);
        edtColocacao2.setVisibility(View.INVISIBLE);
        txtBarra.setVisibility(View.INVISIBLE);


        // Colocações above 9 need two digits. colLen 2 widens all five colocação inputs and makes
        // MontarBloco pad values such as "5" to "05".
        if (limite_colocacao > 9) {
            colLen = 2;
            InputFilter[] FilterArray = new InputFilter[1];FilterArray[0] = new InputFilter.LengthFilter(2);
            edtColocacao1.setFilters(FilterArray);
            edtColocacao2.setFilters(FilterArray);
            edtTgCol1.setFilters(FilterArray);
            edtTgCol2.setFilters(FilterArray);
            edtTgCol3.setFilters(FilterArray);
        }

        // The font shrinks as numbers get longer: max_caracteres 4 gives 44, and anything above 22
        // is floored at 26. Long bet names also force 26 so the hint fits.
        float tamanho_texto = 48 - max_caracteres;
        if (tamanho_texto < 26) tamanho_texto = 26;
        if (aposta.length() > 12) tamanho_texto = 26;
        // Called while estagioValendo is still false, so the swipe menu gets its delete item.
        SetSwipe();
        edtNumeros.setTextSize(tamanho_texto);
        edtNumeros.setHint(aposta);
        // Centena Uruguaia colocações are typed as two digits each, and the colocação watchers
        // wait for both digits before moving focus.
        if (aposta.equals("Centena Uruguaia")) {
            InputFilter[] FilterArray = new InputFilter[1];FilterArray[0] = new InputFilter.LengthFilter(2);
            edtColocacao1.setFilters(FilterArray);
            edtColocacao2.setFilters(FilterArray);
        }
        // The adapter must be set before the listener is attached. The listener then writes the
        // default range into edtColocacao1 and edtColocacao2 whenever the spinner reports a
        // selection.
        DefineSpinnerColocacoes();
        ConfiguraSpColocacoesOnItemSelected();

        // Caps the typed length at max_caracteres, the same length at which fixed-length bets are
        // added automatically.
        InputFilter[] FilterArray = new InputFilter[1];FilterArray[0] = new InputFilter.LengthFilter(max_caracteres);
        edtNumeros.setFilters(FilterArray);
        edtNumeros.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText calls made below, and those calls
                // re-enter this method with the new text. The branches that clear or shorten the
                // field then return or end, so the outer call does not act on the old text.
                String aposta_jogada = edtNumeros.getText().toString();
                //Verifica se a aposta está cotada
                if ((aposta.equals("Milhar") && aposta_jogada.length() == max_caracteres) || (aposta.equals("Centena") && aposta_jogada.length() == max_caracteres) || (aposta.equals("Milhar/Centena") && aposta_jogada.length() == max_caracteres)) {
                   // Runs before the direct check, so valer_m and valer_c_inv are cleared for a
                   // near match even when the bet itself is accepted. Those flags later limit the
                   // vale options.
                   Confere_Cotada_Invertida_Indireta(aposta_jogada);
                    // An exact cotada match empties the field and shows the cotada dialog instead
                    // of adding the bet. Emptying the field re-enters the watcher with empty text.
                    if (!Confere_Cotada_Direta(aposta_jogada)) {
                        edtNumeros.setText("");
                        Alerta_Cotada();
                        return;
                    }
                }

                // Inverted bets are checked from min_caracteres onward, so a partial entry that
                // already reaches the hit limit is refused before it is finished.
                if ((aposta.equals("Milhar Invertida") && aposta_jogada.length() >= min_caracteres) || (aposta.equals("Centena Invertida") && aposta_jogada.length() >= min_caracteres) || (aposta.equals("Milhar/Centena Invertida") && aposta_jogada.length() >= min_caracteres)) {
                    if (!Confere_Cotada_Invertida(aposta_jogada)) {
                       Alerta_Cotada();
                        edtNumeros.setText("");
                        return;
                    }
                }

                // With the list full, any further keystroke presses btEntra, which moves on to the
                // value stage instead of adding a bet.
                if (DE.pule_parcial_apostas == limite_apostas) {
                    btEntra.performClick();
                    return;
                }

                // Commas are stripped, so "12,3" becomes "123". Setting the text re-enters the
                // watcher, and the cursor is put back at the end.
                if (edtNumeros.getText().toString().contains(",")) {
                    edtNumeros.setText(edtNumeros.getText().toString().replace(",", ""));
                    edtNumeros.setSelection(edtNumeros.getText().length());
                }

                // Multi-number bets are typed as two-digit pairs separated by dashes, such as
                // "03-17-22". This block validates each completed pair and always returns, so the
                // single-number logic below never runs for these types.
                if (aposta.equals("Duque de Grupo") || aposta.equals("Terno de Grupo") || aposta.equals("Acumulado de Final") || aposta.equals("Xata") || aposta.contains("Xispa") || aposta.contains("Seninha") || aposta.equals("Palpitão") || aposta.contains("PV") || aposta.contains("Grupo ") || aposta.equals("Super Quina") || aposta.contains("Quininha") || aposta.contains("de Dezena")) {

                    // A doubled dash is removed as a whole, so "12--" becomes "12". Returning
                    // leaves the re-entered call to process the shortened text.
                    if (edtNumeros.getText().toString().contains("--")) {
                        edtNumeros.setText(edtNumeros.getText().toString().replace("--", ""));
                        return;
                    }

                    // numLen is taken before any pair is removed, and it is measured again below
                    // before the dezena checks.
                    int numLen = edtNumeros.getText().toString().length();
                    String numbers = edtNumeros.getText().toString();

                    //Validando modalidade de grupo
                    if ((aposta.contains("Grupo") || aposta.contains("PV") || aposta.contains("Xispa") || aposta.contains("Xata")) && numLen > 1 && (numbers.length() == 2 || numbers.length() == 5 || numbers.length() == 8 || numbers.length() == 11 || numbers.length() == 14 || numbers.length() == 17 || numbers.length() == 20 || numbers.length() == 23 || numbers.length() == 26 || numbers.length() == 29 || numbers.length() == 32 || numbers.length() == 35 || numbers.length() == 38 || numbers.length() == 41 || numbers.length() == 44 || numbers.length() == 47 || numbers.length() == 50 || numbers.length() == 53 || numbers.length() == 56 || numbers.length() == 59 || numbers.length() == 62 || numbers.length() == 65 || numbers.length() == 68 || numbers.length() == 71 || numbers.length() == 74 || numbers.length() == 77 || numbers.length() == 80 || numbers.length() == 83 || numbers.length() == 86 || numbers.length() == 89 || numbers.length() == 92 || numbers.length() == 95 || numbers.length() == 98 || numbers.length() == 101 || numbers.length() == 104 || numbers.length() == 107 || numbers.length() == 110 || numbers.length() == 113 || numbers.length() == 116 || numbers.length() == 119 || numbers.length() == 122 || numbers.length() == 125 || numbers.length() == 128 || numbers.length() == 131 || numbers.length() == 134 || numbers.length() == 137 || numbers.length() == 140 || numbers.length() == 143 || numbers.length() == 146 || numbers.length() == 149 || numbers.length() == 152 || numbers.length() == 155 || numbers.length() == 158)) {
                        // The long length list matches 2, 5, 8 up to 158. At those lengths a pair
                        // has just been completed in the "NN-NN" layout, so the last two
                        // characters are parsed as the new group. Groups of 0 or above 25 are
                        // refused.
                        int grupo = Integer.valueOf(numbers.substring(numbers.length() - 2, numbers.length()));
                        if (grupo == 0 || grupo > 25) {
                            // Drops the bad pair together with its dash: "05-26" becomes "05",
                            // while a bad first pair such as "30" leaves the field empty.
                            numbers = numbers.length() >= 3 ? numbers.substring(0, numbers.length() - 3) : numbers.substring(0, numbers.length() - 2);
                            edtNumeros.setText(numbers);
                            edtNumeros.setSelection(edtNumeros.getText().length());
                            // The red hint is visible only once the field is empty. It turns grey
                            // again when the next bet is added or btLimpa is pressed.
                            edtNumeros.setHint(aposta + " inválido");
                            edtNumeros.setHintTextColor(Color.RED);
                            return;
                        }
                    }

                    //Validando modalidade de dezena
                    numLen = edtNumeros.getText().toString().length();
                    numbers = edtNumeros.getText().toString();
                    // Uses the same pair-completion lengths as above. Dezena bets refuse 00 and,
                    // for Super Quina and Quininha, anything above 80.
                    if ((aposta.equals("Super Quina") || aposta.contains("Xispa") || aposta.contains("Seninha") || aposta.contains("Quininha")) && numLen > 1 && (numbers.length() == 2 || numbers.length() == 5 || numbers.length() == 8 || numbers.length() == 11 || numbers.length() == 14 || numbers.length() == 17 || numbers.length() == 20 || numbers.length() == 23 || numbers.length() == 26 || numbers.length() == 29 || numbers.length() == 32 || numbers.length() == 35 || numbers.length() == 38 || numbers.length() == 41 || numbers.length() == 44 || numbers.length() == 47 || numbers.length() == 50 || numbers.length() == 53 || numbers.length() == 56 || numbers.length() == 59 || numbers.length() == 62 || numbers.length() == 65 || numbers.length() == 68 || numbers.length() == 71 || numbers.length() == 74 || numbers.length() == 77 || numbers.length() == 80 || numbers.length() == 83 || numbers.length() == 86 || numbers.length() == 89 || numbers.length() == 92 || numbers.length() == 95 || numbers.length() == 98 || numbers.length() == 101 || numbers.length() == 104 || numbers.length() == 107 || numbers.length() == 110 || numbers.length() == 113 || numbers.length() == 116 || numbers.length() == 119 || numbers.length() == 122 || numbers.length() == 125 || numbers.length() == 128 || numbers.length() == 131 || numbers.length() == 134 || numbers.length() == 137 || numbers.length() == 140 || numbers.length() == 143 || numbers.length() == 146 || numbers.length() == 149 || numbers.length() == 152 || numbers.length() == 155 || numbers.length() == 158)) {
                        int grupo = Integer.valueOf(numbers.substring(numbers.length() - 2, numbers.length()));
                        if (grupo == 0 || (grupo>80 && (aposta.equals("Super Quina") || aposta.contains("Quininha")))) {
                            numbers = numbers.length() >= 3 ? numbers.substring(0, numbers.length() - 3) : numbers.substring(0, numbers.length() - 2);
                            edtNumeros.setText(numbers);
                            edtNumeros.setSelection(edtNumeros.getText().length());
                            edtNumeros.setHint(aposta + " inválido");
                            edtNumeros.setHintTextColor(Color.RED);
                            return;
                        }

                        else if(grupo==0 || (grupo>60 && aposta.contains("Seninha"))){
                            // Reached for Seninha above 60, since a zero pair has already returned
                            // above: "12-61" becomes "12".
                            numbers = numbers.length() >= 3 ? numbers.substring(0, numbers.length() - 3) : numbers.substring(0, numbers.length() - 2);
                            edtNumeros.setText(numbers);
                            edtNumeros.setSelection(edtNumeros.getText().length());
                            edtNumeros.setHint(aposta + " inválido");
                            edtNumeros.setHintTextColor(Color.RED);
                            return;
                        }

                        numbers=edtNumeros.getText().toString();

                        if(numbers.length()>1) {
                            // The text is split on dashes and its last pair is compared with every
                            // earlier element; the last element is the pair itself and is skipped.
                            // "07-12-07" splits into 07, 12, 07, matches at index 0, and is cut
                            // back to "07-12".
                            String[] dezenas = numbers.split("-");
                            numbers = edtNumeros.getText().toString();
                            String numDezena = numbers.substring(numbers.length() - 2, numbers.length());

                            for (int i = 0; i < dezenas.length - 1; i++) {
                                if (dezenas[i].equals(numDezena)) {
                                    numbers = numbers.length() >= 3 ? numbers.substring(0, numbers.length() - 3) : numbers.substring(0, numbers.length() - 2);
                                    edtNumeros.setText(numbers);
                                    edtNumeros.setSelection(edtNumeros.getText().length());
                                    return;
                                }
                            }
                        }

                    }

                    if (numLen == 3 || numLen == 6 || numLen == 9 || numLen == 12 || numLen == 15 || numLen == 18 || numLen == 21 || numLen == 24 || numLen == 27 || numLen == 30 || numLen == 33 || numLen == 36 || numLen == 39 || numLen == 42 || numLen == 45 || numLen == 48 || numLen == 51 || numLen == 54 || numLen == 57 || numLen == 60 || numLen == 63 || numLen == 66 || numLen == 69 || numLen == 72 || numLen == 75 || numLen == 78 || numLen == 81 || numLen == 84 || numLen == 87 || numLen == 90 || numLen == 93 || numLen == 96 || numLen == 99 || numLen == 102 || numLen == 105 || numLen == 108 || numLen == 111 || numLen == 114 || numLen == 117 || numLen == 120 || numLen == 123 || numLen == 126 || numLen == 129 || numLen == 132 || numLen == 135 || numLen == 138) {
                        // Lengths 3, 6, 9 up to 138 mean a digit was typed right after a full
                        // pair, so a dash is inserted before it: "123" becomes "12-3". The setText
                        // re-enters the watcher with the new text.
                        numbers = numbers.substring(0, numbers.length() - 1) + "-" + numbers.substring(numbers.length() - 1, numbers.length());
                        edtNumeros.setText(numbers);
                        edtNumeros.setSelection(edtNumeros.getText().length());
                    }
                    // A listed multi-number bet is added once numLen, measured on the formatted
                    // text with its dashes and before any dash was inserted above, equals
                    // max_caracteres. Adding increments both DE counters, restores the grey hint
                    // and clears the field for the next bet.
                    if ((aposta.contains("Grupo ") || aposta.equals("Palpitão") || aposta.contains("PV") || aposta.equals("Acumulado de Final") || aposta.equals("Xata") || aposta.contains("Xispa") || aposta.contains("Seninha") || aposta.contains("Quininha") || aposta.equals("Super Quina")) && max_caracteres == numLen) {
                        DE.pule_parcial_apostas++;
                        DE.pule_total_apostas++;
                        edtNumeros.setHint(aposta);
                        edtNumeros.setHintTextColor(Color.GRAY);
                        AddApostaLista(edtNumeros.getText().toString());
                        txtPule_total_apostas.setText(DE.pule_parcial_apostas + "");
                        edtNumeros.setText("");
                    }
                    return;
                }

                // Plain Grupo is a single number and is validated only when complete: "26" clears
                // the field and shows the red hint.
                if (aposta.equals("Grupo") && edtNumeros.getText().toString().length() == max_caracteres) {
                    int grupo = Integer.valueOf(edtNumeros.getText().toString());
                    if (grupo == 0 || grupo > 25) {
                        edtNumeros.setText("");
                        edtNumeros.setHint(aposta + " inválido");
                        edtNumeros.setHintTextColor(Color.RED);
                        return;
                    }
                }

                if (DE.pule_parcial_apostas == limite_apostas) {
                    btEntra.performClick();
                    return;
                }

                // Fixed-length bets are added as soon as max_caracteres characters are typed. For
                // Milhar with max 4, typing "1234" lists it, counts it and empties the field.
                // Extensible bets wait for btEntra.
                if (edtNumeros.getText().length() == max_caracteres && DE.pule_parcial_apostas < limite_apostas && aposta_tipo_estensivel != true) {
                    DE.pule_parcial_apostas++;
                    DE.pule_total_apostas++;
                    edtNumeros.setHint(aposta);
                    edtNumeros.setHintTextColor(Color.GRAY);

                    AddApostaLista(edtNumeros.getText().toString());
                    txtPule_total_apostas.setText(DE.pule_parcial_apostas + "");
                    edtNumeros.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Touching a colocação field clears it so a new value is typed from scratch. Returning
        // false lets the normal focus and cursor handling run. The four listeners below do the
        // same for their fields.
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
            public void afterTextChanged(Editable s) {

                // With both fields filled, a start above limite_colocacao is cleared.
                if ((!edtColocacao1.getText().toString().equals("") && !edtColocacao2.getText().toString().equals("")) && Integer.valueOf(edtColocacao1.getText().toString()) > limite_colocacao)
                    edtColocacao1.setText("");
                // Centena Uruguaia moves on after two digits, other bets after one. Moving on
                // clears edtColocacao2, so typing the start always resets the end.
                if (aposta.equals("Centena Uruguaia")) {
                    if (edtColocacao1.getText().toString().length() > 1) {
                        edtColocacao2.setText("");
                        edtColocacao2.requestFocus();
                    }
                } else {
                    if (edtColocacao1.getText().toString().length() > 0) {
                        edtColocacao2.setText("");
                        edtColocacao2.requestFocus();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // A lone "0" is refused so that colocações start at 1. With limite_colocacao 7,
                // typing "8" is cleared at once. These clearing calls re-enter the watcher with
                // empty text.
                if (edtColocacao1.getText().toString().equals("0")) edtColocacao1.setText("");

                if (!edtColocacao1.getText().toString().equals("") && Integer.valueOf(edtColocacao1.getText().toString()) > limite_colocacao)
                    edtColocacao1.setText("");

            }
        });
        edtColocacao2.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                //Corrige Limite colocação
                if (!edtColocacao1.getText().toString().equals("") && !edtColocacao2.getText().toString().equals("")) {


                    // The end must not be below the start. For Centena Uruguaia a lower end is
                    // cleared only once it has two digits, so with start 5 the end "12" can get
                    // past its first digit "1".
                    int col1 = Integer.valueOf(edtColocacao1.getText().toString());
                    int col2 = Integer.valueOf(edtColocacao2.getText().toString());
                    if (aposta.equals("Centena Uruguaia")) {
                        if (col1 > col2) {
                            if (edtColocacao2.getText().toString().length() == 2) {
                                edtColocacao2.setText("");
                            }
                        }
                    } else {
                        if (col1 > col2) {
                            edtColocacao2.setText("");
                        }
                    }

                    // Ends beyond limite_colocacao are cleared too.
                    if (col2 > limite_colocacao) {
                        edtColocacao2.setText("");

                    }
                }

                // After a complete end, focus goes to edtNumeros while numbers are still being
                // typed. In the value stage, when edtNumeros is hidden, it goes to edtValor.
                if (aposta.equals("Centena Uruguaia")) {
                    if (edtColocacao2.getText().toString().length() > 1) {
                        if (edtNumeros.getVisibility() == View.VISIBLE) {
                            edtNumeros.requestFocus();
                        } else {
                            edtValor.requestFocus();
                        }
                    }
                } else {
                    if (edtColocacao2.getText().toString().length() > 0) {
                        if (edtNumeros.getVisibility() == View.VISIBLE) {
                            edtNumeros.requestFocus();
                        } else {
                            edtValor.requestFocus();
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // A lone "0" end is refused, as with the start.
                if (edtColocacao2.getText().toString().equals("0"))
                    edtColocacao2.setText("");

            }
        });
        btLimpa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first press clears unfinished typing. A press on an empty field removes the
                // last listed bet and decrements both DE counters, undoing one add.
                edtNumeros.setHint(aposta);
                edtNumeros.setHintTextColor(Color.GRAY);
                if (edtNumeros.getText().toString().length() > 0) {
                    edtNumeros.setText("");
                } else if (lvApostas.getCount() > 0) {
                    lista.remove(lista.size() - 1);
                    // A fresh adapter is built each time, as in AddApostaLista.
                    lvApostas.setAdapter(new ArrayAdapter<String>(getBaseContext(), R.layout.simple_list_item_custom, lista));
                    DE.pule_total_apostas--;
                    DE.pule_parcial_apostas--;
                    txtPule_total_apostas.setText(DE.pule_parcial_apostas + "");
                    lvApostas.setSelection(lvApostas.getAdapter().getCount() - 1);
                }
            }
        });
        btEntra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops when the current spinner choice is barred by a cotada flag.
                // VerificaCotadaColocacao also resets the spinner to its first item.
                if(!VerificaCotadaColocacao(spColocacao.getSelectedItem().toString())) return;
                // dg_len counts the dashes as well as the digits.
                int dg_len = edtNumeros.getText().toString().length();
                // Extensible bets shorter than min_caracteres are ignored while the list still has
                // room. An empty field skips this check and may open the value stage.
                if (aposta_tipo_estensivel && dg_len < min_caracteres && limite_apostas != DE.pule_parcial_apostas && dg_len > 0) {
                    return;
                }

                // Lengths 7, 10 up to 55 end in a lone digit after a dash, such as "01-02-3", so
                // an unfinished pair is not accepted.
                if ((aposta.contains("Grupo") || aposta.contains("Dezena")) && (dg_len == 7 || dg_len == 10 || dg_len == 13 || dg_len == 16 || dg_len == 19 || dg_len == 22 || dg_len == 25 || dg_len == 28 || dg_len == 31 || dg_len == 34 || dg_len == 37 || dg_len == 40 || dg_len == 43 || dg_len == 46 || dg_len == 49 || dg_len == 52 || dg_len == 55)) {
                    return;
                }

                // Re-checks every dash-separated group of a group bet. A single group of 0 or
                // above 25 clears the whole entry.
                if (aposta.contains("Grupo") && edtNumeros.getText().toString().length() > 2 && edtNumeros.getText().toString().contains("-")) {
                    String[] grupos = edtNumeros.getText().toString().split("-");
                    for (String s : grupos) {
                        int grupo = Integer.valueOf(s);
                        if (grupo == 0 || grupo > 25) {
                            edtNumeros.setText("");
                            return;
                        }
                    }
                }

                // Extensible bets are added here on the button press rather than by the watcher.
                // The screen stays in the bet stage for more numbers.
                if (aposta_tipo_estensivel && DE.pule_parcial_apostas < limite_apostas && dg_len > 0) {
                    AddApostaLista(edtNumeros.getText().toString());

                    edtNumeros.setText("");
                    DE.pule_parcial_apostas++;
                    DE.pule_total_apostas++;
                    edtNumeros.setHint(aposta);
                    edtNumeros.setHintTextColor(Color.GRAY);
                    txtPule_total_apostas.setText(DE.pule_parcial_apostas + "");

                    return;
                }

                // With nothing typed and at least one listed bet, the number inputs give way to
                // the value input and the Cada and Todas buttons.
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
                    // Id 44 skips value entry: Cada is pressed at once, which
                    // ValidacaoValorApostaCada accepts even at zero, and DE.ha_milhar_brinde is
                    // set.
                    if(aposta_id.equals("44")) {
                        btCada.performClick();
                        DE.ha_milhar_brinde=true;
                    }
                }
            }
        });
        btCada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Outside the vale stage the counter is resynced to the list count before any
                // arithmetic uses it. In the vale stage the list shows vale types, not bets, so
                // the counter is left alone.
                if(lvApostas.getCount()!=DE.pule_parcial_apostas && estagioValendo!=true){
                    DE.pule_parcial_apostas=lvApostas.getCount();
                }

                // Order matters. The colocação and value are checked first. tipoValor must be set
                // before MontarBloco multiplies by the bet count. VerificaEstagioValendo runs last
                // because it reads valor_cada and valor_todas and hides the inputs MontarBloco
                // read.
                if(!ValidaColocacao()) return;

                if (!ValidacaoValorApostaCada()) return;

                tipoValor = "cada";
                if (!MontarBloco()) return;
                ExibirTeclado(v, false);
                ExpandirLayout(true);
                VerificaEstagioValendo();
            }
        });
        btTodas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lvApostas.getCount()!=DE.pule_parcial_apostas && estagioValendo!=true) {
                    DE.pule_parcial_apostas=lvApostas.getCount();
                }

                if(!ValidaColocacao()) return;

                // Same sequence as btCada, with the typed value taken as the total for all listed
                // bets.
                if (!ValidacaoValorApostaTodas()) return;

                tipoValor = "todas";
                if (!MontarBloco()) return;
                ExibirTeclado(v, false);
                ExpandirLayout(true);
                VerificaEstagioValendo();

            }
        });
        btMaisApostas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses within DE.bloq_dp_click milliseconds of the previous one are ignored, so
                // a double tap cannot append the vale records twice.
                if (SystemClock.elapsedRealtime() - mLastClickTime < DE.bloq_dp_click){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // DE.act_Lanc_Inserir holds the most recently created instance of this screen,
                // normally this one.
                DE.act_Lanc_Inserir.finish();
                finish();
                // The per-block counter and the vale flags start over for the next bet type, and
                // DE.pule_qtdd_apostas_base counts one more finished type.
                DE.pule_parcial_apostas=0;
                DE.pule_qtdd_apostas_base++;
                DE.ultima_aposta_foi_vale=false;
                valer_m=true;
                valer_c=true;
                valer_c_inv=true;

                Intent intent = new Intent(Lancamentos.this, Lanc_Selec_Aposta.class);
                startActivity(intent);
                // When vales were recorded, the two-character "00" tail that ends each
                // MontagemPule record is replaced by "0" plus the vale count, followed by the vale
                // records. A pule ending in "...000600" + "00" with two vales becomes
                // "...00060002" plus apostas_valendo. VerificaEstagioValendo stops offering vales
                // after five, so the count fits one digit.
                if(apostas_valendo.length()>0){
                    DE.pule_string_atual=DE.pule_string_atual.substring(0,DE.pule_string_atual.length()-2);
                    DE.pule_string_atual+="0"+qtdd_vales;
                    DE.pule_string_atual+=apostas_valendo;
                }
            }
        });
        btFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < DE.bloq_dp_click){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Seninha pules show a non-cancelable wait dialog, kept in DE.dialog, before the
                // next screen opens.
                if(DE.aposta_especial_selecionada.equals("Seninha")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Lancamentos.this);
                    builder.setMessage("Montando a pule...").setCancelable(false);
                    DE.dialog = builder.create();
                    DE.dialog.setTitle("Aguarde");
                    DE.dialog.show();

                }
                // Same vale splice as in btMaisApostas.
                if(apostas_valendo.length()>0){
                    DE.pule_string_atual=DE.pule_string_atual.substring(0,DE.pule_string_atual.length()-2);
                    DE.pule_string_atual+="0"+qtdd_vales;
                    DE.pule_string_atual+=apostas_valendo;
                }
                Intent intent = new Intent(Lancamentos.this, Lanc_Finalizar.class);
                startActivity(intent);
            }
        });
        btValendo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Enters the vale stage. blocoTipo makes MontarBloco record vale blocks, and
                // estagioValendo makes VerificaEstagioValendo call MontagemValendo on the next
                // Cada or Todas press.
                blocoTipo="vale";
                DE.ultima_aposta_foi_vale=true;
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
                estagioValendo=true;
                // Runs again so the swipe menu creator sees estagioValendo and offers no delete
                // item for vale rows.
                SetSwipe();

                // Resetting the value re-enters the edtValor watcher, which leaves "0,00"
                // unchanged.
                edtValor.setText("0,00");
                // Restores the extra id. Spinner choices may have set it to an id such as "31",
                // and MontagemPule pads it, while DefineApostasValendo switches on the unpadded
                // id.
                aposta_id=aposta_id_org;
                // DefineApostasValendo must run first, because ListaValendo splits
                // apostasValendoList and filters valendo_id_lista.
                DefineApostasValendo();
                ListaValendo();
                //Abre o teclado quando há apenas uma aposta valendo na lista
                if(lvApostas.getCount()==1) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });
        //> spColocacoes
        txtBarra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the separator goes back to spinner mode and selects the first item. That
                // item's listener refills the range fields.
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
                // Same as above for the three-field TG input; focus returns to edtNumeros.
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
                // Identical to the txtBarra2 handler.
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
            public void afterTextChanged(Editable s) {

                // Each TG field refuses a lone "0", a value above limite_colocacao, and a value
                // already present in another TG field.
                if (edtTgCol1.getText().toString().equals("0")) edtTgCol1.setText("");

                if (!edtTgCol1.getText().toString().equals("") && Integer.valueOf(edtTgCol1.getText().toString()) > limite_colocacao)
                    edtTgCol1.setText("");
                //Remove colocação repetida nos outros campos
                if (!edtTgCol2.getText().toString().equals("") && edtTgCol2.getText().toString().equals(edtTgCol1.getText().toString()))
                    edtTgCol1.setText("");

                if (!edtTgCol3.getText().toString().equals("") && edtTgCol3.getText().toString().equals(edtTgCol1.getText().toString()))
                    edtTgCol1.setText("");

                // Clearing edtTgCol2 runs its watcher, which clears edtTgCol3 as well. So typing
                // the first field empties both later fields before focus moves to the second.
                if (edtTgCol1.getText().toString().length() > 0) {
                        edtTgCol2.setText("");
                        edtTgCol2.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        edtTgCol2.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                if (edtTgCol2.getText().toString().equals("0")) edtTgCol2.setText("");

                if (!edtTgCol2.getText().toString().equals("") && Integer.valueOf(edtTgCol2.getText().toString()) > limite_colocacao)
                    edtTgCol2.setText("");
                if (!edtTgCol1.getText().toString().equals("") && edtTgCol1.getText().toString().equals((edtTgCol2.getText().toString())))
                    edtTgCol2.setText("");
                if (!edtTgCol3.getText().toString().equals("") && edtTgCol3.getText().toString().equals(edtTgCol2.getText().toString()))
                    edtTgCol2.setText("");



                    if (edtTgCol1.getText().toString().length() > 0) {
                        edtTgCol3.setText("");
                        edtTgCol3.requestFocus();

                    }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        edtTgCol3.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                if (edtTgCol3.getText().toString().equals("0")) edtTgCol3.setText("");


                if (!edtTgCol3.getText().toString().equals("") && Integer.valueOf(edtTgCol3.getText().toString()) > limite_colocacao)
                    edtTgCol3.setText("");
                //Remove colocação repetida nos outros campos

                if (!edtTgCol2.getText().toString().equals("") && edtTgCol2.getText().toString().equals(edtTgCol3.getText().toString()))
                    edtTgCol3.setText("");
                if (!edtTgCol1.getText().toString().equals("") && edtTgCol1.getText().toString().equals(edtTgCol3.getText().toString()))
                    edtTgCol3.setText("");


                if (edtTgCol1.getText().toString().length() > 0) {

                        edtNumeros.requestFocus();

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        edtValor.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The field works as a cents mask: its digits are read as a whole number of cents,
                // and the comma is moved to sit before the last two digits. Each rewrite re-enters
                // this watcher, and the reformatted text matches none of the branches, so the
                // recursion stops there. An emptied field becomes "0,00".
                if (edtValor.getText().toString().equals("")) {
                    edtValor.setText("0,00");
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }
                String valor = edtValor.getText().toString();
                // Removing the comma gives the cents: "0,005" gives 5. Text with other non-digits
                // would throw NumberFormatException.
                int count = Integer.valueOf(valor.replace(",", ""));
                String centavos = "" + count;

                // Typing 0 on "0,00" produces "0,000", which is put back to "0,00".
                if(edtValor.getText().toString().equals("0,000")){
                    edtValor.setText("0,00");
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }
                // A comma in second-to-last place means a digit was deleted, as with "0,0" after a
                // backspace on "0,05". The value is reset to "0,00" rather than reshaped.
                if(valor.substring(valor.length()-2,valor.length()-1).equals(",")){
                    edtValor.setText("0,00");
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }
                // Typing 5 on "0,00" gives "0,005", which is 5 cents and is shown as "0,05".
                if (centavos.length() == 1 && valor.contains("0,00") && count > 0) {
                    centavos = "0,0" + centavos;
                    edtValor.setText(centavos);
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }
                // Typing 1 on "0,05" gives "0,051", which is 51 cents and is shown as "0,51".
                if (centavos.length() == 2 && valor.contains("0,0")) {
                    centavos = "0," + centavos;
                    edtValor.setText(centavos);
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }
                // Typing 2 on "0,51" gives "0,512", which is 512 cents and is shown as "5,12".
                if (centavos.length() == 3 && valor.substring(0, 2).equals("0,")) {
                    centavos = centavos.substring(0, 1) + "," + centavos.substring(1, centavos.length());
                    edtValor.setText(centavos);
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }
                // "5,123" becomes "51,23".
                if (centavos.length() == 4 && valor.substring(1, 2).equals(",")) {
                    centavos = centavos.substring(0, 2) + "," + centavos.substring(2, centavos.length());
                    edtValor.setText(centavos);
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }
                // "51,234" becomes "512,34".
                if (centavos.length() == 5 && valor.substring(2, 3).equals(",")) {
                    centavos = centavos.substring(0, 3) + "," + centavos.substring(3, centavos.length());
                    edtValor.setText(centavos);
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }
                // "512,345" becomes "5123,45". Longer input is not reshaped further.
                if (centavos.length() == 6 && valor.substring(3, 4).equals(",")) {
                    centavos = centavos.substring(0, 4) + "," + centavos.substring(4, centavos.length());
                    edtValor.setText(centavos);
                    edtValor.setSelection(edtValor.getText().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        edtValor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch resets the value to "0,00" with the cursor at the end and shows the
                // keyboard. Returning true consumes the touch, so the cursor cannot be placed
                // inside the number and the mask always works from the right.
                edtValor.setText("0,00");
                edtValor.setSelection(edtValor.getText().length());
                ExibirTeclado(v,true);

                    return true;
            }
        });

        // Shows the running total left by earlier blocks of the same pule.
        UpdateTvTotalPule();
        // In the bet stage a tap only hides the keyboard. ListaValendo replaces this listener for
        // the vale stage.
        lvApostas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExibirTeclado(view,false);
            }
        });

        edtNumeros.requestFocus();
    }
    /**
     * Clears every colocação flag and restores the extra id. The flag set next then decides the
     * colocação, and an id override from an earlier choice, such as "31", does not linger.
     */
    private void Reseta_tipo_colocacao() {
        colocacao_barra = false;
        colocacao_m = false;
        colocacao_e2 = false;
        colocacao_e3 = false;
        colocacao_ury = false;
        colocacao_td=false;
        aposta_id=aposta_id_org;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns false after the superclass call.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // With a total already recorded, the bet stage still showing and no special bet
            // selected, back goes straight to the bet-type selection after calling
            // DE.Limpa_Status. Otherwise a dialog asks before leaving for Principal.
            if(DE.pule_total_valor>0 && btEntra.getVisibility()==View.VISIBLE && DE.aposta_especial_selecionada.equals("")) {

                Intent intent = new Intent(this, Lanc_Selec_Aposta.class);
                startActivity(intent);
                DE.Limpa_Status();
                finish();
                return false;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Desistir da pule atual e voltar ao Menu Principal?").setCancelable(false).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            }).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Confirming calls DE.Limpa_Status, then opens Principal and closes this
                    // screen. Choosing No keeps the user here.
                    Intent intent = new Intent(Lancamentos.this, Principal.class);
                    DE.Limpa_Status();
                    startActivity(intent);
                    Lancamentos.this.finish();
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.setTitle("");
            alert11.show();
        }
        return false;
    }

    /**
     * The parameter shadows the field aposta, so inside this method that name means the number
     * being added. The adapter is rebuilt over lista on each call and the list scrolls to its last
     * row. The callers update the counters.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void AddApostaLista(String aposta){
            lista.add(aposta);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(),R.layout.simple_list_item_custom,lista);
            lvApostas.setAdapter(adapter);
            lvApostas.setSelection(lvApostas.getCount());
            lvApostas.setSelection(lvApostas.getAdapter().getCount() - 1);
    }

    /**
     * Removes the bet at the swiped position and decrements both DE counters. The only guard is a
     * non-empty list, so the position must be valid.
     */
    private void LimpaApostaLista(int i){
        if(lvApostas.getCount() > 0) {

            DE.pule_total_apostas--;
            DE.pule_parcial_apostas--;
            txtPule_total_apostas.setText("" + DE.pule_parcial_apostas);
            lista.remove(i);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(), R.layout.simple_list_item_custom, lista);
            lvApostas.setAdapter(adapter);
            lvApostas.setSelection(lvApostas.getAdapter().getCount() - 1);
        }
    }

    /**
     * Checks a per-bet value. The field is read as cents: "2,00" gives 200, which is 2.00. With
     * DE.pos_desc_acres "2" it is scaled by (100 + DE.pos_percentual) / 100, so 10 gives 2.20. The
     * scaled value is formatted with a dot into valor_apostas_string and compared with
     * limite_valor in whole reais.
     */
    private boolean ValidacaoValorApostaCada(){
        int valor_numero_apostas = Integer.valueOf(edtValor.getText().toString().replace(",", ""));
        Float valor_aposta = valor_numero_apostas / 100f;
        if(DE.pos_desc_acres.equals("2")){
            Float desc = (100 + Float.valueOf(DE.pos_percentual));
            valor_aposta=valor_aposta*(desc/100);
        }

        valor_apostas_string = String.format(Locale.US, "%.2f", valor_aposta);
        // Zero or negative values are refused, except for id 44, which passes even at zero.
        if (valor_aposta <= 0 && !aposta_id.equals("44")) return false;

        if (valor_aposta > limite_valor) {
            edtValor.setText("0,00");
            edtValor.setSelection(edtValor.getText().length());
            AlertDialog.Builder builder = new AlertDialog.Builder(Lancamentos.this);
            builder.setMessage("O valor para essa aposta não pode ser maior do que R$ "+ limite_valor +",00 por aposta.").setCancelable(false)
                    .setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.setTitle("");
            alert11.show();

            return false;
        }
        // valor_cada holds the block total in cents, the unscaled per-bet cents times the bet
        // count: 200 for 3 bets gives 600. The percentage is applied to it later in MontagemPule.
        valor_cada = valor_numero_apostas * DE.pule_parcial_apostas;
        valor_todas=0;
        return true;
    }
    /**
     * Checks a total for all listed bets. The limit is limite_valor per bet times the count,
     * compared with the unscaled total. A total with fewer cents than bets, such as 0,02 for 3
     * bets, is refused.
     */
    private boolean ValidacaoValorApostaTodas(){
        int valor_todas_apostas = Integer.valueOf(edtValor.getText().toString().replace(",", ""));
        Float valor_aposta = valor_todas_apostas / 100f;
        Float limite_valor_todas = (float) (limite_valor * DE.pule_parcial_apostas);

        if (valor_aposta <= 0) return false;

        if (valor_todas_apostas < DE.pule_parcial_apostas) {
            Toast.makeText(getApplicationContext(), "Valor muito baixo para a quantidade de apostas", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (valor_aposta > limite_valor_todas) {
            edtValor.setText("0,00");
            edtValor.setSelection(edtValor.getText().length());
            AlertDialog.Builder builder = new AlertDialog.Builder(Lancamentos.this);
            builder.setMessage("O valor para essa aposta não pode ser maior do que R$ " +limite_valor+",00 por aposta." ).setCancelable(false)
                    .setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.setTitle("");
            alert11.show();
            return false;
        }

        // For 10,00 over 3 bets, valor_todas is 1000, and the per-bet value below is 333 / 100 =
        // 3.33, then scaled as in the Cada check.
        valor_todas=valor_todas_apostas;
        valor_cada=0;
        // Divisão inteira dos centavos pela quantidade de apostas
        valor_aposta=valor_todas_apostas/DE.pule_parcial_apostas/100f;

        if(DE.pos_desc_acres.equals("2")){
            Float desc = (100 + Float.valueOf(DE.pos_percentual));
            valor_aposta=valor_aposta*(desc/100);
        }

        valor_apostas_string = String.format(Locale.US,"%.2f",valor_aposta);
        return true;
    }

    /**
     * Appends one "@" record for the current block to DE.pule_string_atual and adds its unscaled
     * value to DE.pule_total_valor. The record holds "@", a two-digit id, the colocação, a
     * two-digit count, one code per listed number, a six-digit value in cents, and a "00" tail
     * that the vale splice later replaces.
     */
    private void MontagemPule(){

        String coloc = edtColocacao1.getText().toString();
        String coloc2 = edtColocacao2.getText().toString();
        String tgcol1 = edtTgCol1.getText().toString();
        String tgcol2 = edtTgCol2.getText().toString();
        String tgcol3 = edtTgCol3.getText().toString();

        // Centena Uruguaia always uses the two-digit colocação form below.
        if(aposta.equals("Centena Uruguaia")) colocacao_ury=true;
        // Equal ends collapse the start to "0": 1 to 1 with the barra flag gives "01/".
        if (coloc.equals(coloc2))  coloc = "0";
        // The colocação is the start, the end and a type mark ("/", "M", "E" or "T"). For example
        // "1", "5" and barra give "15/". If several flags were set, the last matching line wins,
        // so Reseta_tipo_colocacao must run before any flag is set.
        if (colocacao_barra) colocacao = coloc + coloc2 + "/";
        if (colocacao_m) colocacao = coloc + coloc2 + "M";
        if (colocacao_e2) colocacao = coloc + coloc2 + "E";
        if (colocacao_e3) colocacao = tgcol1 + tgcol2 + tgcol3 + "E";
        // Two-digit ends for Centena Uruguaia: 1 to 5 gives "0105/", or "0105M" when the spinner
        // shows "1º E 1º ao 5º".
        if (colocacao_ury) {
            if (coloc.length() == 1) coloc = "0" + coloc;
            if (coloc2.length() == 1) coloc2 = "0" + coloc2;
            if(spColocacao.getSelectedItem().toString().equals("1º E 1º ao 5º")){
                colocacao = coloc + coloc2 + "M";
            }
            else {
                colocacao = coloc + coloc2 + "/";
            }
        }
        if (colocacao_td)  colocacao = coloc + coloc2 + "T";


        String tg_milhares = "";
        String tg_tripa = "";
        String[] lista_milhar;
        for (int i = 0; i < lvApostas.getCount(); i++) {
            //Concatena as milhas com %
            tg_tripa += lvApostas.getItemAtPosition(i).toString() + "%";
        }

        //Acima temos todas as milhas em var tg_tripa + %
        lista_milhar = tg_tripa.split("%");
        int array_len;
        String a_tgm = "";
        String a_cd = "";
        array_len = 1;
        // Each listed number becomes an 11-character code: its digits without dashes, left-padded
        // to 10, plus a length digit. "1234" gives "0000001234" and "4". A 10-digit number uses
        // the length digit "0", which is why cadeia_tamanho is 0 for it.
        for (String aLista_milhar : lista_milhar) {
            a_tgm = aLista_milhar;
            String milha = a_tgm.replace("-", "");
            int cadeia_tamanho = milha.length() == 10 ? 0 : milha.length();

            // Numbers longer than 10 digits are cut into 10-digit chunks, and array_len is the
            // chunk count: 25 digits give 3.
            if (milha.length() > 10) {

                if (cadeia_tamanho <= 20) array_len = 2;
                if (cadeia_tamanho > 20 && cadeia_tamanho < 31) array_len = 3;
                if (cadeia_tamanho > 30 && cadeia_tamanho < 41) array_len = 4;
                if (cadeia_tamanho > 40 && cadeia_tamanho < 51) array_len = 5;
                if (cadeia_tamanho > 50 && cadeia_tamanho < 61) array_len = 6;
                if (cadeia_tamanho > 60 && cadeia_tamanho < 71) array_len = 7;
                if (cadeia_tamanho > 70 && cadeia_tamanho < 81) array_len = 8;
                if (cadeia_tamanho > 80 && cadeia_tamanho < 91) array_len = 9;
                if (cadeia_tamanho > 90 && cadeia_tamanho < 101) array_len = 10;
                if (cadeia_tamanho > 100 && cadeia_tamanho < 111) array_len = 11;
                if (cadeia_tamanho > 110 && cadeia_tamanho < 121) array_len = 12;
                if (cadeia_tamanho > 120 && cadeia_tamanho < 131) array_len = 13;
                if (cadeia_tamanho > 130 && cadeia_tamanho < 141) array_len = 14;
                if (cadeia_tamanho > 140 && cadeia_tamanho < 151) array_len = 15;
                if (cadeia_tamanho > 150 && cadeia_tamanho < 161) array_len = 16;

                milha = "";
                String a_milha = "";
                int ix;
                // Every chunk but the last is copied whole and followed by "0"; for 25 digits this
                // copies two chunks.
                for (ix = 0; ix < (array_len * 10) - 10; ix = ix + 10) {
                    milha = a_tgm.replace("-", "");
                    a_milha += milha.substring(ix, ix + 10) + "0";
                }

                milha = a_tgm.replace("-", "");
                String a_cd_mt = "";
                // The remainder is padded to 10 and followed by its length, or "0" for a full
                // chunk. 25 digits end with 5 digits padded plus "5"; exactly 20 digits end with a
                // full chunk plus "0".
                String a_milha_resto = milha.substring(ix, milha.length());

                a_cd_mt = a_milha_resto.length() + "";

                if (a_cd_mt.equals("10")) a_cd_mt = "0";

                while (a_milha_resto.length() < 10) a_milha_resto = "0" + a_milha_resto;

                a_cd += a_milha + a_milha_resto + a_cd_mt;
            } else {
                tg_milhares = a_tgm.replace("-", "");
                String a_cd_mt1 = "";
                a_cd_mt1 = cadeia_tamanho + "";
                while (tg_milhares.length() < 10)
                    tg_milhares = "0" + tg_milhares;

                tg_milhares = tg_milhares + a_cd_mt1;
                a_cd += tg_milhares;
            }
        }

        String div = "";
        // div is the chunk count when a long number was coded, otherwise the bet count, both as
        // two digits: 3 bets give "03". array_len is not reset per number, so it keeps the value
        // from the last long one.
        if (array_len > 1) {
            div +=array_len;
            if (div.length() == 1) div = "0" + div;
        }
        else {
            div = DE.pule_parcial_apostas > 9 ? DE.pule_parcial_apostas + "" : "0" + DE.pule_parcial_apostas;
        }

        // The record carries the scaled value: 600 cents with a 10 percent adjustment becomes 660.
        int val = valor_cada + valor_todas;

        if(DE.pos_desc_acres.equals("2")){
            val=(int) (val * (Double.valueOf(Double.valueOf(DE.pos_percentual)+100)/100));
        }

        String val_cada_todas = val  +"";

        // When the last listed number's text, dashes included, is longer than 10 characters, the
        // value is multiplied by array_len. Padding then gives six digits, such as "000660".
        if (a_tgm.length() > 10) val_cada_todas = (val * array_len) +"";

        while (val_cada_todas.length() < 6)  val_cada_todas = "0" + val_cada_todas ;


        // O total da pule soma o valor sem o ajuste percentual
        int val2 = valor_cada + valor_todas;
        if(DE.pos_desc_acres.equals("2")){
            Double.valueOf(Double.valueOf(DE.pos_percentual)+100);
        }

        String prefixo;
        // aposta_id keeps the "0" padding afterwards. Later string comparisons against one-digit
        // ids such as "1" no longer match until Reseta_tipo_colocacao restores aposta_id_org.
        if (aposta_id.length() == 1) aposta_id = "0" + aposta_id;
        // For Milhar id "1" with colocação "15/" and one bet "1234" at 6,00, the record is
        // "@0115/01" + "00000012344" + "000600" + "00".
        prefixo = "@" + aposta_id + colocacao + div + a_cd + val_cada_todas + "00";

        // Appended after whatever earlier screens and blocks left in DE.pule_string_atual.
        DE.pule_string_atual += prefixo;

        DE.pule_total_valor += val2;
        // Shows the total as a plain decimal, replacing the "Total R$" text that UpdateTvTotalPule
        // wrote. 1250 cents prints as "12.5", so a trailing zero is added to give "12.50".
        txtPule_total_valor.setText( (Double.valueOf(DE.pule_total_valor)/100)+ "");
        String texto = txtPule_total_valor.getText().toString();
        if (texto.substring(texto.length() - 2, texto.length() - 1).equals("."))
            txtPule_total_valor.setText(texto + "0");

    }

    /**
     * Builds one vale record (id, colocação, six-digit value), appends it to apostas_valendo and
     * counts it in qtdd_vales. Nothing reaches DE.pule_string_atual until btMaisApostas or
     * btFinalizar splices it in.
     */
    private void MontagemValendo(){

        String coloc = edtColocacao1.getText().toString();
        String coloc2 = edtColocacao2.getText().toString();

        // Vale colocações carry no type mark. 1 to 5 with barra gives "15", equal ends give a
        // space plus the start such as " 1", and the M flag gives the start plus "M". When none of
        // these flags is set, colocacao keeps its previous value.
        if(!coloc.equals(coloc2)){
            if(colocacao_barra){
                colocacao = coloc + coloc2;
            }
        }
        if(coloc.equals(coloc2)) {
            if(colocacao_barra){
                colocacao = " "+coloc;
            }
        }
        if(colocacao_m){
            colocacao = coloc + "M";

        }

        // Centena Uruguaia ends are padded to two digits each: 1 to 5 gives "0105".
        if(colocacao_ury){
            if(coloc.length()==1){
                coloc = "0" + coloc;
            }
            if(coloc2.length()==1){
                coloc2 = "0" + coloc2;
            }
            colocacao=coloc+coloc2;
        }

        // As in MontagemPule, the record gets the scaled value and the total gets the unscaled
        // one: 300 cents at 10 percent writes "000330" and adds 300.
        int val=valor_cada+valor_todas;
        int val_ajustado=val;
        if(DE.pos_desc_acres.equals("2")){
            val_ajustado=(int) (val * (Double.valueOf(Double.valueOf(DE.pos_percentual)+100)/100));
        }
        String val_cd=val_ajustado+"";
        while(val_cd.length()<6){
            val_cd="0"+val_cd;
        }

        if(aposta_id.length()==1) aposta_id="0"+aposta_id;
        // For the multiplier ids, the spinner's current text replaces the id taken from the vale
        // list. colocacao is already built, so the Reseta_tipo_colocacao calls here affect only
        // later records.
        if(aposta_id.equals("30") || aposta_id.equals("31") || aposta_id.equals("32") || aposta_id.equals("45") || aposta_id.equals("46")){
            switch (spColocacao.getSelectedItem().toString()){
                case "Milhar 3x":
                    Reseta_tipo_colocacao();
                    colocacao_barra=true;
                    aposta_id_valendo="31";
                    break;
                case "Milhar 4x":
                    Reseta_tipo_colocacao();
                    colocacao_barra=true;
                    aposta_id_valendo="45";
                    break;
                case "Milhar/Centena 3x":
                    Reseta_tipo_colocacao();
                    colocacao_barra=true;
                    aposta_id_valendo="32";
                    break;
                case "Centena 3x":
                    Reseta_tipo_colocacao();
                    colocacao_barra=true;
                    aposta_id_valendo="30";
                    break;
                case "Centena 4x":
                    Reseta_tipo_colocacao();
                    colocacao_barra=true;
                    aposta_id_valendo="46";
                    break;
            }

        }


        // Id "01", colocação "15" and "000300" give "0115000300". Records are joined with no
        // separator.
        String prefixo=aposta_id_valendo+colocacao+val_cd;
        apostas_valendo+=prefixo;
        qtdd_vales++;
        DE.pule_total_valor += val;
        txtPule_total_valor.setText( (Double.valueOf(DE.pule_total_valor)/100) + "");
        String texto = txtPule_total_valor.getText().toString();
        if (texto.substring(texto.length() - 2, texto.length() - 1).equals(".")) txtPule_total_valor.setText(texto + "0");
    }

    /**
     * Shows the vale options for the current bet, minus those barred by cleared cotada flags, and
     * selects the first one. Removing a name also removes its id at countApostaListaValid, the
     * number of names kept so far, which keeps ids aligned with the rows. For Milhar with valer_c
     * false, "Centena" at index 1 drops id "2".
     */
    private void ListaValendo(){

        String[] apostasValendoSplit = apostasValendoList.split(",");
        String apValendoChk = "";
        int countApostaListaValid=0;
        for (int i=0;i<apostasValendoSplit.length;i++) {

                // The first matching rule decides. Names that merely contain the word also match,
                // so "Milhar Centena" is barred along with "Centena".
                if(aposta.contains("Milhar") && !valer_c && !aposta.equals("Milhar/Centena") && apostasValendoSplit[i].contains("Centena")){
                    valendo_id_lista.remove(countApostaListaValid);
                    Toast.makeText(getApplicationContext(), "Não poderá valer como Centena devido à uma aposta cotada.", Toast.LENGTH_SHORT).show();
                }
                else if(aposta.contains("Milhar") && !valer_c_inv && !aposta.equals("Milhar/Centena") && apostasValendoSplit[i].contains("Centena Invertida")){
                    valendo_id_lista.remove(countApostaListaValid);
                    Toast.makeText(getApplicationContext(), "Não poderá valer como Centena Invertida devido à uma aposta cotada.", Toast.LENGTH_SHORT).show();
                }
                else if(aposta.contains("Centena") && !valer_c_inv && apostasValendoSplit[i].contains("Centena Invertida")){
                    valendo_id_lista.remove(countApostaListaValid);
                    Toast.makeText(getApplicationContext(), "Não poderá valer como Centena Invertida devido à uma aposta cotada.", Toast.LENGTH_SHORT).show();
                }
                else if(!valer_m && apostasValendoSplit[i].contains("Milhar Invertida")){
                    valendo_id_lista.remove(countApostaListaValid);
                    Toast.makeText(getApplicationContext(), "Não poderá valer como Milhar Invertida devido à uma aposta cotada.", Toast.LENGTH_SHORT).show();
                }
                else {
                    apValendoChk += "," + apostasValendoSplit[i];
                    countApostaListaValid++;
                }
        }
        // apValendoChk starts with a comma, which substring(1) removes before splitting.
        String[] dados_separados = apValendoChk.substring(1, apValendoChk.length()).split(",");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.my_simple_list, dados_separados);
        lvApostas.setAdapter(adapter);
        // Replaces the bet-stage item listener; no later code sets another one.
        lvApostas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Selecting a vale option shows the keyboard for edtValor and records its name and
                // id. It then rebuilds the spinner for that vale type with the vale listener and
                // returns to spinner mode.
                ExibirTeclado(view, true);
                aposta_valendo_nome = dados_separados[position];
                aposta_id_valendo = valendo_id_lista.get(position);
                String title_aposta = dados_separados[position];
                txtDescApostaValendo.setText("Valendo " + title_aposta);
                //spColocacao define o tipo de colocação na seleção de aposta valendo
                DefineColocacaoTipoValendo(aposta_id_valendo);
                DefineSpColocacoesOnItemSelected();
                // Padding comes after DefineColocacaoTipoValendo, whose switch expects unpadded
                // ids such as "9".
                if (aposta_id_valendo.length() == 1) aposta_id_valendo = "0" + aposta_id_valendo;
                // Vale colocações may reach 6 for Milhar and Grupo options and 7 for the others.
                if (aposta_valendo_nome.contains("Milhar") || aposta_valendo_nome.contains("Grupo"))
                    limite_colocacao = 6;
                else limite_colocacao = 7;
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
        // Selects the first option in code. getChildAt(0) can be null before the list is laid out,
        // but the listener passes the view only to ExibirTeclado with true, which does not use it.
        lvApostas.performItemClick(lvApostas.getChildAt(0), 0, lvApostas.getAdapter().getItemId(0));
        edtValor.setSelection(edtValor.getText().toString().length());
    }

    /**
     * Fills the vale names and their ids from aposta_id. Each case must list names and ids in the
     * same order and count, because rows are matched to ids by position. Ids without a case leave
     * apostasValendoList empty.
     */
    private void DefineApostasValendo() {

        switch (aposta_id) {
            case "1": // Milhar
                apostasValendoList = "Milhar,Centena,Dezena,Unidade,Milhar Centena,Duque de Dezena,Centena Invertida,Milhar Centena Invertida,Milhar Invertida";
                AdicionaIdValendoList("1,2,3,4,8,9,11,12,13");
                break;
            case "8": // Milhar / Centena
                apostasValendoList = "Milhar,Centena,Dezena,Unidade,Milhar Centena,Duque de Dezena,Centena Invertida,Milhar Centena Invertida,Milhar Invertida";
                AdicionaIdValendoList("1,2,3,4,8,9,11,12,13");
                break;
            case "2": //Centena
                apostasValendoList = "Centena,Dezena,Unidade,Centena Invertida";
                AdicionaIdValendoList("2,3,4,11");
                break;
            case "3": //Dezena
                apostasValendoList = "Dezena";
                AdicionaIdValendoList("3");
                break;
            case "4": //Unidade
                apostasValendoList = "Unidade";
                AdicionaIdValendoList("4");
                break;
            case "5": //Grupo
                apostasValendoList = "Grupo";
                AdicionaIdValendoList("5");
                break;
            // This case offers Duque de Dezena with id 9.
            case "10": //Terno de Dezena
                apostasValendoList = "Duque de Dezena";
                AdicionaIdValendoList("9");
                break;
            case "6": //Duque de grupo
                apostasValendoList = "Duque de Grupo,Duque de Dezena";
                AdicionaIdValendoList("6,9");
                break;
            case "7": //Terno de grupo
                apostasValendoList = "Duque de Grupo,Terno de Grupo,Duque de Dezena,Terno de Dezena";
                AdicionaIdValendoList("6,7,9,10");
                break;
            case "18": //PV
                apostasValendoList = "PV,PVV";
                AdicionaIdValendoList("18,19");
                break;
            case "19": // PVV
                apostasValendoList = "PV,PVV";
                AdicionaIdValendoList("18,19");
                break;
            default:
                apostasValendoList = "";
                break;
        }
    }

    /**
     * Replaces valendo_id_lista with the comma-separated ids, in order. A single id without a
     * comma is added as it stands.
     */
    private void AdicionaIdValendoList(String padrao) {

        valendo_id_lista.clear();
       if(padrao.contains(",")) {
           String[] indices = padrao.split(",");
           for (String s : indices) {
               valendo_id_lista.add(s);
           }
       }else valendo_id_lista.add(padrao);
    }

    //<Spinners
    private void DefineSpinnerColocacoes() {

        // colocacao_tipo, a one-letter code from the extras, picks the string array of spinner
        // choices. Unknown codes fall back to Colocacao_simples.
        ArrayAdapter<CharSequence> adapter;
        switch (colocacao_tipo) {
            case "h":
                adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_sm, R.layout.spinner_style);
                break;
            case "c": //Centena(c)
                adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_centena, R.layout.spinner_style);//Centenas
                break;
            case "b": //Milhar(b)
                adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_milhar, R.layout.spinner_style);//Milhares
                break;
            case "i": // Milhar centena
                adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_mc, R.layout.spinner_style);
                break;
            case "g": // Xispa
                adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_xispa, R.layout.spinner_style);
                break;
            case "j": // Colocação Única 1
                adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_1_unica, R.layout.spinner_style);
                break;
            case "f": // Colocação Única 15
                adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_15_unica, R.layout.spinner_style);
                break;
            case "d": // DG
                adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_dg, R.layout.spinner_style);
                break;
            case "e": // Terno(e)
                adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_tg, R.layout.spinner_style);
                break;
            case "a": //Simples(a)
                adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_simples, R.layout.spinner_style);
                break;
            default:
                adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_simples, R.layout.spinner_style);
                break;
        }
        spColocacao.setAdapter(adapter);

    }
    private void DefineColocacaoTipoValendo(String tipo_valendo){

        ArrayAdapter<CharSequence> adapter;
        // Called with the unpadded vale id: 9, 10, 18 and 19 get Colocacao_15_unica, and every
        // other id gets Colocacao_simples.
        switch(tipo_valendo){
            case "1": //Milhar
                adapter = ArrayAdapter.createFromResource(this,R.array.Colocacao_simples, R.layout.spinner_style); //Simples
                break;
            case "8": // Milhar / Centena
                adapter = ArrayAdapter.createFromResource(this,R.array.Colocacao_simples, R.layout.spinner_style);
                break;
            case "2": //Centena
                adapter = ArrayAdapter.createFromResource(this,R.array.Colocacao_simples, R.layout.spinner_style); //Simples
                break;
            case "18": //PV
                adapter = ArrayAdapter.createFromResource(this,R.array.Colocacao_15_unica, R.layout.spinner_style);
                break;
            case "19": //PVV
                adapter = ArrayAdapter.createFromResource(this,R.array.Colocacao_15_unica, R.layout.spinner_style);
                break;
            case "10": //Terno de Dezena
                adapter = ArrayAdapter.createFromResource(this,R.array.Colocacao_15_unica, R.layout.spinner_style);
                break;
            case "9": //Duque de Dezena
                adapter = ArrayAdapter.createFromResource(this,R.array.Colocacao_15_unica, R.layout.spinner_style);
                break;
            default:
                adapter = ArrayAdapter.createFromResource(this,R.array.Colocacao_simples, R.layout.spinner_style); //Simples
                break;
        }
        spColocacao.setAdapter(adapter);

    }
    /**
     * Replaces the listener from ConfiguraSpColocacoesOnItemSelected for the vale stage. It sets the
     * flags MontagemPule and MontagemValendo read, and fills the range fields with preset ends.
     */
    private void DefineSpColocacoesOnItemSelected() {

        //> Títulos spColocações
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selected= spColocacao.getItemAtPosition(position).toString();
                // A barred choice returns after VerificaCotadaColocacao resets the spinner to item
                // 0, which runs this listener again for that item.
                if(!VerificaCotadaColocacao(selected)) return;
                // The defaults give the range 1 to 0. Each case sets the end, and the manual cases
                // set the start to 0.
                int col1=1;
                int col2=0;
                switch (selected){
                    case "1º ao 4º":
                        Reseta_tipo_colocacao();
                        colocacao_barra=true;
                        col2=4;
                        break;
                    case "1º ao 5º":
                        Reseta_tipo_colocacao();
                        colocacao_barra=true;
                        col2=5;
                        break;
                    case "1º E 1º ao 5º":
                        Reseta_tipo_colocacao();
                        colocacao_m=true;
                        col2=5;
                        break;
                    case "1º E 1º ao 4º":
                        Reseta_tipo_colocacao();
                        colocacao_m=true;
                        col2=4;
                        break;
                    case "RP":
                        Reseta_tipo_colocacao();
                        colocacao_barra=true;
                        col2=1;
                        break;
                    case "RGDM":
                        Reseta_tipo_colocacao();
                        colocacao_barra=true;
                        col2=5;
                        break;
                    case "RP/RGDM":
                        Reseta_tipo_colocacao();
                        colocacao_m=true;
                        col2=5;
                        break;
                    case "1a3-2a4-3a5":
                        Reseta_tipo_colocacao();
                        colocacao_td=true;
                        col2=5;
                        break;
                    case "1a2-2a3-3a4-4a5":
                        Reseta_tipo_colocacao();
                        colocacao_td=true;
                        col2=5;
                        break;
                    case "Milhar 3x":
                        Reseta_tipo_colocacao();
                        colocacao_barra=true;
                        col2=5;
                        // The multiplier choices replace aposta_id until the next
                        // Reseta_tipo_colocacao.
                        aposta_id="31";
                        break;
                    case "Milhar 4x":
                        Reseta_tipo_colocacao();
                        colocacao_barra=true;
                        col2=5;
                        aposta_id="45";
                        break;
                    case "Milhar/Centena 3x":
                        Reseta_tipo_colocacao();
                        colocacao_barra=true;
                        col2=5;
                        aposta_id="32";
                        break;
                    case "Centena 3x":
                        Reseta_tipo_colocacao();
                        colocacao_barra=true;
                        col2=5;
                        aposta_id="30";
                        break;
                    case "Centena 4x":
                        Reseta_tipo_colocacao();
                        colocacao_barra=true;
                        col2=5;
                        aposta_id="46";
                        break;
                    case "DG Colocado":
                        Reseta_tipo_colocacao();
                        colocacao_e2=true;
                        aposta_id="42";
                        // DG Colocado switches to the two manual fields with "E" as the separator.
                        // TG Colocado below uses the three TG fields instead.
                        spColocacao.setVisibility(View.INVISIBLE);
                        edtColocacao1.setVisibility(View.VISIBLE);
                        edtColocacao2.setVisibility(View.VISIBLE);
                        txtBarra.setVisibility(View.VISIBLE);
                        txtBarra.setText("E");
                        edtColocacao1.requestFocus();
                        col1=0;
                        break;
                    case "TG Colocado":
                        Reseta_tipo_colocacao();
                        colocacao_e3 = true;
                        aposta_id="43";
                        spColocacao.setVisibility(View.INVISIBLE);
                        edtTgCol1.setVisibility(View.VISIBLE);
                        edtTgCol2.setVisibility(View.VISIBLE);
                        edtTgCol3.setVisibility(View.VISIBLE);
                        txtBarra2.setVisibility(View.VISIBLE);
                        txtBarra3.setVisibility(View.VISIBLE);
                        edtTgCol1.requestFocus();
                        col1=0;
                        break;
                    case "1º Prêmio":
                        Reseta_tipo_colocacao();
                        colocacao_barra=true;
                        col2=1;
                        break;
                    case "Outra":
                        Reseta_tipo_colocacao();
                        // Outra uses the Uruguaia flag for Centena Uruguaia and the barra flag
                        // otherwise.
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
                        col1=0;
                        break;
                    default:
                        col1=0;
                        break;
                }
                // The start is written before the end, because a non-empty start clears
                // edtColocacao2 through its watcher. A written "0" is cleared at once by the
                // fields' own watchers, so the manual cases and unknown items leave empty fields
                // to type into.
                edtColocacao1.setText(col1 + "");
                edtColocacao2.setText(col2+ "");
            }
            @Override
            public void onNothingSelected(AdapterView <?> parent){
            }
        };

        spColocacao.setOnItemSelectedListener(listener);
    }

    //</Spinners

    //< Configurações visuais
    private void ExibirTeclado(View v, boolean b){

        // true shows the keyboard for edtValor whatever view is passed. false hides it using the
        // window token of v, and a null v is replaced by a new View so that getWindowToken can be
        // called.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (b){

            imm.showSoftInput(edtValor, InputMethodManager.SHOW_IMPLICIT);

        }
        else{
            if(v==null){
                v= new View(getApplicationContext());
            }
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return;
    }

    /**
     * true stretches cl1 to MATCH_PARENT after a block is recorded, and false shrinks it to
     * WRAP_CONTENT when the vale stage starts. requestLayout applies the new height.
     */
    private void ExpandirLayout(boolean b){
        ViewGroup.LayoutParams param = cl1.getLayoutParams();
        if(b) param.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        else param.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        cl1.requestLayout();

    }
    /**
     * Runs after MontarBloco. A vale press goes to MontagemValendo and ends the vale stage; any
     * other press goes to MontagemPule. All value and colocação inputs are then hidden and the
     * next-step buttons shown.
     */
    private void VerificaEstagioValendo() {

        if (estagioValendo){
            MontagemValendo();
            estagioValendo=false;
        }
        else MontagemPule();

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

        // More bet types are offered only while DE.pule_total_apostas is at most 50. Vales are
        // offered only while apta_valendo holds and qtdd_vales is at most 4, which allows five
        // vales per screen.
        if(DE.pule_total_apostas<=50) btMaisApostas.setVisibility(View.VISIBLE);
        if(apta_valendo && qtdd_vales<=4) btValendo.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one record to DE.blocosList, made of fields joined by "#": type, the numbers joined by
     * "¬", id, three colocação fields, symbol and value in cents. For example
     * "aposta#1234¬5678#1#1#5##/#600" for two bets at 3,00 each. The bet count, the vale count
     * and the pule total are kept by the bet entry, MontagemPule and MontagemValendo. Returns
     * false, adding nothing, when the colocação is rejected.
     */
    private boolean MontarBloco() {
        // val is the bet count used by the Cada multiplication below.
        int val=DE.pule_parcial_apostas;
        String tipoBloco="";
        String numbersString ="";
        String valores="";
        String apostaData="";

        // These locals shadow the field colocacao that MontagemPule and MontagemValendo use. For
        // TG Colocado the three TG fields are read instead.
        String colocacao = edtColocacao1.getText().toString();
        String colocacao2 = edtColocacao2.getText().toString();
        String colocacao3 = edtTgCol3.getText().toString();
        if(spColocacao.getSelectedItem().toString().equals("TG Colocado")) {
            colocacao = edtTgCol1.getText().toString();
            colocacao2 = edtTgCol2.getText().toString();
            colocacao3 = edtTgCol3.getText().toString();
        }

        int col1;
        int col2;
        int col3;
        // An empty or non-numeric start or end shows a toast, and the block is not recorded.
        try {
             col1 = Integer.valueOf(colocacao);
             col2 = Integer.valueOf(colocacao2);
            } catch (Exception e) {
            toast("Colocação inválida", 1);
            return false;
        }

        // A valid range has the start at most the end, with both within limite_colocacao. With
        // limit 7, both 3 to 2 and 1 to 8 are refused.
        if (col2 < col1 || col1 > limite_colocacao || col2 > limite_colocacao) {
            toast("Colocação inválida", 1);
            return false;

        }



        // A third colocação must be at least the other two and within the limit.
        if(!colocacao3.equals("")) {
            col3 = Integer.valueOf(colocacao3);
            if (col3 < col2 || col3 < col1 || col3 > limite_colocacao) {
                toast("Colocação inválida", 1);
                return false;
            }
        }

        if(!VerificaCotadaColocacao(spColocacao.getSelectedItem().toString())) return false;

        // Two-digit colocações are padded, so "5" becomes "05". The third one is not padded.
        if(colLen==2){
            while(colocacao.length()<2){
                colocacao="0"+colocacao;
            }
            while(colocacao2.length()<2){
                colocacao2="0"+colocacao2;
            }
        }

        int valorBloco = Integer.valueOf(edtValor.getText().toString().replace(",", ""));
        // Cada stores the per-bet cents times the bet count: 2,00 for 3 bets gives 600. Todas
        // stores the total as typed.
        if (tipoValor.equals("cada")) valorBloco *= val;

        // Bet blocks join the listed numbers with "¬" and use aposta_id, which spinner choices may
        // have overridden.
        if (blocoTipo.equals("aposta")) {
            tipoBloco = blocoTipo;
            for (int i = 0; i < lvApostas.getCount(); i++) {
                apostaData = lvApostas.getItemAtPosition(i).toString() + "¬";
                numbersString += apostaData;
            }
            // Drops the "¬" after the last number. The list must not be empty here, or substring
            // gets a negative end.
            numbersString = numbersString.substring(0, numbersString.length() - 1);
            apostaData = aposta_id;
            valores = tipoBloco + "#" + numbersString + "#" + apostaData+ "#" + colocacao + "#" + colocacao2+ "#"+colocacao3+"#" + colSimbolo+ "#" + valorBloco;
        }
        // Vale blocks carry an empty numbers field and the vale id chosen in ListaValendo.
        if (blocoTipo.equals("vale")) {
            tipoBloco = blocoTipo;
            apostaData = aposta_id_valendo;
            valores = tipoBloco + "#" + numbersString + "#" + apostaData+ "#" + colocacao + "#" + colocacao2+ "#"+colocacao3+"#" + colSimbolo+ "#" + valorBloco;
        }

        DE.blocosList.add(valores);
        UpdateTvTotalPule();
        return true;
    }


    /**
     * Refuses an inverted bet that shares too many digits with any non-null entry in DE.cotadas.
     * Each cotada digit is matched with at most one unused played position, so hits counts the
     * digits the two have in common. Milhar Invertida is refused at 4 hits. The Centena variants
     * compare the cotada without its first digit and are refused at 3. Cotada "1234" against
     * "4321" gives 4 hits.
     */
    private boolean Confere_Cotada_Invertida(String aposta_jogada) {
        for (String cot : DE.cotadas) {
            if (cot != null) {
                if (aposta.equals("Centena Invertida") || aposta.equals("Milhar/Centena Invertida")) {
                    cot = cot.substring(1, cot.length());
                }

                int hits = 0;
                ArrayList<Integer> posicoesHits = new ArrayList<Integer>();

                for (int j = 0; j < cot.length(); j++) {
                    String num_cotado = cot.substring(j, j + 1);
                    int posicoes = aposta_jogada.length();
                    for (int k = 0; k < posicoes; k++) {
                        String num_jogado = aposta_jogada.substring(k, k + 1);
                        if (!posicoesHits.contains(k) && num_cotado.equals(num_jogado)) {
                            hits++;
                            posicoesHits.add(k);
                            break;
                        }
                    }
                }
                if (aposta.equals("Milhar Invertida") && hits > 3) {
                    return false;
                } else if (aposta.equals("Centena Invertida") || aposta.equals("Milhar/Centena Invertida")) {
                    if (hits > 2) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Milhar types compare their first four digits with each cotada and refuse an exact match. A
     * cotada that shares only the last three digits, such as "1234" against "5234", clears valer_c
     * instead. Centena types are refused when their last three digits equal digits 2 to 4 of a
     * cotada, as "234" against "1234". A cotada shorter than 4 characters would throw in
     * substring(1,4).
     */
    private boolean Confere_Cotada_Direta(String aposta_jogada) {

        if (aposta.equals("Milhar") || aposta.equals("Milhar/Centena")) {
            String milhar_jogada = aposta_jogada.substring(0, 4);
            for (String cot : DE.cotadas) {
                if (cot != null && cot.equals(milhar_jogada)) {
                    return false;
                }
            }
            for (String cot : DE.cotadas){
                if(cot!=null && cot.substring(1,cot.length()).equals(milhar_jogada.substring(1,milhar_jogada.length()))) {
                    valer_c=false;
                }
            }
        }
        if (aposta.equals("Centena") || aposta.equals("Milhar/Centena")) {
            String centena_jogada = aposta_jogada.substring(aposta_jogada.length() - 3, aposta_jogada.length());
            for (String cot : DE.cotadas) {
                if (cot != null && cot.substring(1,4).equals(centena_jogada)) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Refuses nothing; it clears vale flags for accepted direct bets. The first pass counts shared
     * digits as in Confere_Cotada_Invertida and clears valer_m at 4 hits. The second pass clears
     * valer_c_inv at 3 hits, using the cotada without its first digit for Milhar types. Milhar
     * "4321" against cotada "1234" clears both flags.
     */
    private void Confere_Cotada_Invertida_Indireta(String aposta_jogada) {
        //MI - MC Invertidas  M - C
        for (String cot : DE.cotadas) {
            if(cot!=null){
                int hits = 0;
                ArrayList<Integer> posicoesHits = new ArrayList<Integer>();

                if(aposta.equals("Centena")) cot=cot.substring(1,cot.length());

                for (int j = 0; j < cot.length(); j++) {
                    String num_cotado = cot.substring(j, j+1);
                    for (int k = 0; k < aposta_jogada.length(); k++) {
                        String num_jogado = aposta_jogada.substring(k, k + 1);
                        if (!posicoesHits.contains(k) && num_cotado.equals(num_jogado)) {
                            hits++;
                            posicoesHits.add(k);
                            break;
                        }
                    }
                }
                if (hits > 3) valer_m=false;
            }

            if(cot!=null){
                int hits = 0;
                ArrayList<Integer> posicoesHits = new ArrayList<Integer>();

                if(aposta.contains("Milhar")) cot=cot.substring(1,cot.length());

                for (int j = 0; j < cot.length(); j++) {
                    String num_cotado = cot.substring(j, j+1);
                    for (int k = 0; k < aposta_jogada.length(); k++) {
                        String num_jogado = aposta_jogada.substring(k, k + 1);
                        if (!posicoesHits.contains(k) && num_cotado.equals(num_jogado)) {
                            hits++;
                            posicoesHits.add(k);
                            break;
                        }
                    }
                }
                if (hits > 2) valer_c_inv=false;
            }
        }
    }
    /**
     * Maps the cleared flags to barred spinner choices. A barred choice resets the spinner to its
     * first item and shows a toast. Milhar/Centena contains both words, so all three rules apply
     * to it.
     */
    private boolean VerificaCotadaColocacao(String selected) {
        if(aposta.equals("Milhar/Centena") && (valer_m==false || valer_c==false)) {
            if (selected.equals("Milhar/Centena 3x") || selected.equals("Milhar/Centena 4x")) {
                spColocacao.setSelection(0);
                Toast.makeText(getApplicationContext(), "Não poderá valer como " + selected + " devido à uma aposta cotada", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if(aposta.contains("Milhar") && valer_m==false){
            if (selected.equals("Milhar 3x") || selected.equals("Milhar 4x")) {
                spColocacao.setSelection(0);
                Toast.makeText(getApplicationContext(), "Não poderá valer como " + selected + " devido à uma aposta cotada", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if(aposta.contains("Centena") && valer_c==false){
            if (selected.equals("Centena 3x") || selected.equals("Centena 4x")) {
                spColocacao.setSelection(0);
                Toast.makeText(getApplicationContext(), "Não poderá valer como " + selected + " devido à uma aposta cotada", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onResume(){

        // Each return to the screen calls Logoff.verifica_hora_reg_x_atual. false sends the user
        // to Login after DE.Limpa_Status. A ParseException is only printed, and the screen stays
        // open.
        super.onResume();
      try {
            if(!Logoff.verifica_hora_reg_x_atual()){
                Intent intent = new Intent(this, Login.class);
                startActivity(intent);
                DE.Limpa_Status();
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the right-swipe delete menu. The creator reads estagioValendo when it builds a
     * row's menu, so rows in the vale stage get no item. Index 0, the delete item, removes the
     * swiped bet through LimpaApostaLista.
     */
    private void SetSwipe() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
            // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
            // set item background
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                // set width
            deleteItem.setWidth(150);
            // set title
                deleteItem.setTitle("Apagar");
            // set item title fontsize
                deleteItem.setTitleSize(18);
            // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
            // add to menu
                if (!estagioValendo) menu.addMenuItem(deleteItem);
            }
        };
    // set creator
        lvApostas.setMenuCreator(creator);

        lvApostas.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        LimpaApostaLista(position);
                        break;
                }
                return false;
            }
        });
        lvApostas.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);
    }

    /**
     * A cancelable dialog whose button only closes it. The callers also clear the typed number.
     */
    private void Alerta_Cotada() {
        AlertDialog.Builder alerta_cotada = new AlertDialog.Builder(this);
        alerta_cotada.setMessage("Essa aposta está cotada e não pode ser jogada.").setCancelable(true)
                .setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = alerta_cotada.create(); //creating alert dialog
        alert.setTitle("Aposta cotada");
        alert.show(); //show alert dialog
    }

    /**
     * Checks that the needed colocação fields are filled: both range fields, or all three TG
     * fields for TG Colocado. Range checks against the limit happen later in MontarBloco. For
     * Centena Uruguaia, a start above the end clears both fields and is refused.
     */
    private boolean ValidaColocacao(){

         String colocacao1 = edtColocacao1.getText().toString();
         String colocacao2 = edtColocacao2.getText().toString();

         if(!spColocacao.getSelectedItem().toString().equals("TG Colocado")) {
             if (colocacao1.equals("") || colocacao2.equals("")) {
                 Toast.makeText(this, "Colocação incompleta.", Toast.LENGTH_LONG).show();
                 edtColocacao2.requestFocus();
                 return false;
             }
         }else{
             String tgcol1 = edtTgCol1.getText().toString();
             String tgcol2 = edtTgCol2.getText().toString();
             String colocacao3 = edtTgCol3.getText().toString();

             if (tgcol1.equals("") || tgcol2.equals("") || colocacao3.equals("")) {
                 Toast.makeText(this, "Colocação incompleta.", Toast.LENGTH_LONG).show();
                 edtTgCol1.requestFocus();
                 return false;
             }
         }


        if(aposta.equals("Centena Uruguaia")){
             if(Integer.valueOf(colocacao1)>Integer.valueOf(colocacao2)) {
                 edtColocacao1.setText("");
                 edtColocacao2.setText("");
                 Toast.makeText(this, "Colocação inválida.", Toast.LENGTH_LONG).show();
                 return false;
             }
         }
        return true;
    }

    /**
     * 0 shows a short toast and 1 a long one. Any other value shows nothing.
     */
    private void toast(String msg, int duracao) {
        if (duracao == 0) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        if (duracao == 1) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * String.format without a Locale uses the device default, so the decimal mark can differ from
     * the Locale.US values used in the value checks. 1250 cents shows as 12,50 under a locale with
     * a comma decimal mark.
     */
    private void UpdateTvTotalPule(){
        String total="Total R$\n"+String.format("%.2f",(Double.valueOf(DE.pule_total_valor)/100));
        txtPule_total_valor.setText(total);
    }

    /**
     * The bet-stage spinner listener. Each selection first restores the defaults: mark "/", the
     * extra id, and hidden TG fields and panel. The case then sets the mark for MontarBloco, the
     * end and any id override, and shows the manual panel for Outra, DG Colocado and TG Colocado.
     */
    private void ConfiguraSpColocacoesOnItemSelected(){
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selected= spColocacao.getItemAtPosition(position).toString();
                int col2=0;
                colSimbolo="/";
                aposta_id=aposta_id_original;
                txtBarra.setText("/");
                edtTgCol1.setVisibility(View.GONE);
                edtTgCol2.setVisibility(View.GONE);
                edtTgCol3.setVisibility(View.GONE);
                txtBarra2.setVisibility(View.GONE);
                txtBarra3.setVisibility(View.GONE);
                clColocacoes.setVisibility(View.GONE);

                switch (selected){
                    case "1º ao 4º":
                        colSimbolo="/";
                        col2=4;
                        break;
                    case "1º ao 5º":
                        colSimbolo="/";
                        col2=5;
                        break;
                    case "1º E 1º ao 4º":
                        colSimbolo="M";
                        col2=4;
                        break;
                    case "1º E 1º ao 5º":
                        colSimbolo="M";
                        col2=5;
                        break;
                    case "RP":
                        colSimbolo="/";
                        col2=1;
                        break;
                    case "RGDM":
                        colSimbolo="/";
                        col2=5;
                        break;
                    case "RP/RGDM":
                        colSimbolo="M";
                        col2=5;
                        break;
                    case "1a2-2a3-3a4-4a5":
                        colSimbolo="T";
                        col2=5;
                        break;
                    case "1a3-2a4-3a5":
                        colSimbolo="T";
                        col2=5;
                        break;
                    case "Milhar 3x":
                        colSimbolo="/";
                        aposta_id="31";
                        col2=5;
                        break;
                    case "Milhar 4x":
                        colSimbolo="/";
                        aposta_id="45";
                        col2=5;
                        break;
                    case "Milhar/Centena 3x":
                        colSimbolo="/";
                        aposta_id="32";
                        col2=5;
                        break;
                    case "1º Prêmio":
                        colSimbolo="/";
                        col2=1;
                        break;
                    case "Centena 3x":
                        colSimbolo="/";
                        aposta_id="30";
                        col2=5;
                        break;
                    case "Centena 4x":
                        colSimbolo="/";
                        aposta_id="46";
                        col2=5;
                        break;
                    case "Outra":
                        colSimbolo="/";
                        clColocacoes.setVisibility(View.VISIBLE);
                        col2=0;
                        break;
                    case "DG Colocado":
                        colSimbolo="E";
                        aposta_id="42";
                        clColocacoes.setVisibility(View.VISIBLE);
                        txtBarra.setText("E");
                        break;
                    case "TG Colocado":
                        colSimbolo="E";
                        aposta_id="43";
                        clColocacoes.setVisibility(View.VISIBLE);
                        edtTgCol1.setVisibility(View.VISIBLE);
                        edtTgCol2.setVisibility(View.VISIBLE);
                        edtTgCol3.setVisibility(View.VISIBLE);
                        txtBarra2.setVisibility(View.VISIBLE);
                        txtBarra3.setVisibility(View.VISIBLE);
                        txtBarra2.setText("E");
                        txtBarra3.setText("E");
                        break;
                }
                // The start is always 1. The manual cases leave the end at 0, which the end
                // field's watcher clears.
                edtColocacao1.setText(1 + "");
                edtColocacao2.setText(col2+ "");
                // Manual choices also empty the TG fields.
                if(selected.equals("Outra") || selected.equals("DG Colocado") || selected.equals("TG Colocado")){
                    edtTgCol1.setText("");
                    edtTgCol2.setText("");
                    edtTgCol3.setText("");
                }
                // For id 44, every selection sets DE.ha_milhar_brinde and presses Cada.
                if(aposta_id.equals("44")) {
                    DE.ha_milhar_brinde=true;
                    btCada.performClick();
                }
            }
            @Override
            public void onNothingSelected(AdapterView <?> parent){
            }
        };

        spColocacao.setOnItemSelectedListener(listener);
    }
}
