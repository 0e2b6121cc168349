/*
 * Runs the entry screen for one bet type, whose settings arrive as Intent extras. Numbers typed
 * into edtNumeros are checked, collected in lista and shown in lvApostas. A value and a placement
 * ("colocação") then turn the list into a Bloco appended to DE.blocos. After each block the user
 * can add "valendo" blocks that reuse the numbers under related bet types, start another bet
 * (btMaisApostas) or finish, where MontagemStringPule encodes all of DE.blocos into DE.pule_str.
 * DE.pule_parcial_apostas and DE.pule_total_apostas are kept in step with lista, and view
 * visibility decides which stage the screen is in.
 */
package com.sunmi.printerhelper.activity.cb;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.sunmi.printerhelper.activity.cb.classes.Apostas;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Needs the launching Intent to carry the string extras that onCreate parses with Integer.parseInt
 * or compares with equals; a missing or non-numeric one throws during onCreate, before any view is
 * bound.
 */
public class Lanc_Set_19 extends AppCompatActivity {
    /**
     * aposta_id starts as the Intent's id but is overwritten while the screen is in use (90/91 for
     * long entries, 30, 31, 32, 42, 43, 45, 46 from the placement spinner); aposta_id_org keeps
     * the original, and both the spinner listener and btValendo copy it back before choosing
     * again. colSimbolo is the placement symbol copied into each block by MontaBloco.
     */
    private String aposta_id_org, aposta, aposta_id, apostas_valendo = "", aposta_valendo_nome = "", apostasValendoList = "", aposta_id_valendo, colSimbolo = "", pule_str = "", colocacao_tipo;
    /**
     * limite_apostas is how many numbers the list may hold before further edits push the screen on
     * to value entry (20 by default, 1 for long bets). valor_todas keeps the last whole-list value
     * in cents, and qtdd_vales counts the valendo blocks built on this screen.
     */
    private int valor_todas = 0, qtdd_vales = 0, limite_apostas = 20;
    /**
     * maxCaractColocaco is the digit limit of each free placement field (1 or 2) and is read live
     * by the placement watchers; limite_colocacao is the highest placement accepted; dz_max bounds
     * both the random pick and the sequential fill.
     */
    private int maxCaractColocaco = 1, limite_colocacao, min_caracteres, max_caracteres, limite_valor, dz_max = 0;
    /**
     * valer_m, valer_c and valer_c_inv start true and are cleared by the cotada checks; once false
     * they hide the matching valendo options and multiplied placements. They are set back to true
     * only on the btMaisApostas path and the brinde path of finalizar. estagioValendo is true from
     * a btValendo press until the valendo block is built.
     */
    private boolean apta_valendo = false, estagioValendo = false, usa_traco = false, aposta_tipo_estensivel = false, valer_m = true, valer_c = true, valer_c_inv = true;
    /**
     * Last accepted press time for btMaisApostas and finalizar; a second press within
     * DE.bloq_dp_click milliseconds of it is ignored.
     */
    private long mLastClickTime = 0;

    /**
     * Receives the ids split out by AdicionaIdValendoList; each call clears it first, so it holds
     * the ids of the latest DefineApostasValendo case only.
     */
    private ArrayList<String> valendo_id_lista = new ArrayList<>();

    private TextView txtValor, txtPule_total_apostas, txtBarra, txtBarra2, txtBarra3, txtDescApostaValendo, txtPule_total_valor;
    private EditText edtNumeros, edtValor, edtColocacao1, edtColocacao2, edtTgCol1, edtTgCol2, edtTgCol3;
    private Button btLimpa, btEntra, btCada, btTodas, btMaisApostas, btFinalizar, btValendo;
    private Spinner spColocacao;
    private SwipeMenuListView lvApostas;
    /**
     * Backing data for lvApostas during number entry; each change builds a fresh ArrayAdapter over
     * it so the list view shows the new contents. In the valendo stage lvApostas shows a different
     * adapter while lista keeps the numbers.
     */
    ArrayList<String> lista = new ArrayList<>();
    private ConstraintLayout cl1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Puts this activity in DE.act_Lanc_Inserir; btMaisApostas and finalizar finish the
        // activity held there as well as this one.
        DE.act_Lanc_Inserir = this;
        setContentView(R.layout.activity_lanc__set_19);
        Bundle extras = getIntent().getExtras();
        aposta = extras.getString("aposta");
        aposta_id = extras.getString("aposta_id");
        // Integer.parseInt throws NumberFormatException for a null or non-numeric extra, so these
        // four extras and dz_max must be numeric strings.
        limite_colocacao = Integer.parseInt(extras.getString("limite_colocacao"));
        min_caracteres = Integer.parseInt(extras.getString("min_caracteres"));
        max_caracteres = Integer.parseInt(extras.getString("max_caracteres"));
        colocacao_tipo = extras.getString("colocacao_tipo");
        limite_valor = Integer.parseInt(extras.getString("limite_valor"));
        apta_valendo = extras.getBoolean("apta_valendo");
        dz_max = Integer.parseInt(extras.getString("dz_max"));
        // Both flags arrive as strings and any value other than "0" counts as true; calling equals
        // on a missing extra throws, so both must be present.
        aposta_tipo_estensivel = !extras.getString("aposta_tipo_estensivel").equals("0");
        usa_traco = !extras.getString("usa_traço").equals("0");
        float tamFonte = 48;
        // Every bet name containing "Invertida" becomes extensible: numbers of any length from
        // min_caracteres up are accepted, and they join the list on a btEntra press instead of
        // automatically at full length.
        if (aposta.contains("Invertida")) aposta_tipo_estensivel = true;

        // Bets whose entries may exceed 14 characters, and id "44", accept a single entry. Ids 9
        // and 10 keep 20 because btEntra moves them to ids 90/91 with a limit of 1 only when an
        // entry really is longer than 14.
        if (max_caracteres > 14 || aposta_id.equals("44")) {
            limite_apostas = 1;
            if (aposta_id.equals("9") || aposta_id.equals("10")) {
                limite_apostas = 20;
            }
        }

        // Kept so later placement and valendo choices can return aposta_id to the id the screen
        // was opened with.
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


        // The free placement fields and their separator stay hidden until the spinner selects
        // "Outra" or "DG Colocado".
        edtColocacao1.setVisibility(View.INVISIBLE);
        edtColocacao2.setVisibility(View.INVISIBLE);
        txtBarra.setVisibility(View.INVISIBLE);

        FuncaoPalpiteOnLongHold();

        // Bets typed without dashes get the sequential-fill long press on btLimpa and its icon;
        // dashed bets keep the plain button.
        if (!usa_traco) {
            btLimpa.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reticencias_sequencial_icon, 0, 0, 0);
            btLimpa.setPadding(15, 0, 15, 0);
            FuncaoApostaSequencial();
        }

        // The font shrinks one point per allowed character starting from 48, with a floor of 26:
        // max_caracteres 4 gives 44, max 30 gives 18 which becomes 26. A bet name longer than 12
        // characters forces 26 whatever the length.
        Float tamanhoTexto = tamFonte - this.max_caracteres;
        if (tamanhoTexto < 26) tamanhoTexto = 26f;
        if (aposta.length() > 12) tamanhoTexto = 26f;
        SetSwipe();


        edtNumeros.setTextSize(tamanhoTexto);
        edtNumeros.setHint(aposta);

        // With DE.praticaExt10lin, ids 1, 2, 3, 4, 5, 11 and 13 accept placements up to 10, and
        // the next check widens the placement fields to two digits so "10" can be typed.
        if (DE.praticaExt10lin && (aposta_id.equals("1") || aposta_id.equals("2") || aposta_id.equals("3") ||
                aposta_id.equals("4") || aposta_id.equals("5") || aposta_id.equals("11") || aposta_id.equals("13")))
            limite_colocacao = 10;

        if (aposta.equals("Centena Uruguaia") || DE.praticaExt10lin)
            RedefinirMaxCaractColocaco(2);

        // The adapter is set before the listener. When the spinner is laid out, its initial
        // selection fires the listener, which writes the default placement into edtColocacao1/2.
        DefineSpinnerColocacoes();
        DefineSpColocacoesOnItemSelected();

        // The length filter stops typing at max_caracteres; the number watcher relies on reaching
        // exactly that length to add a fixed-length bet automatically.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(this.max_caracteres);
        edtNumeros.setFilters(FilterArray);
        DefineWatcherEdtNumeros();
        // Touching a placement field empties it so a new value can be typed; returning false lets
        // the normal focus and cursor handling run.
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

        // Installs the two free-placement watchers; RedefinirMaxCaractColocaco calls it again,
        // which is why it removes the previous pair first.
        ConfgEdtsColTW();

        // One press has two roles: it clears text still being typed, or with an empty field it
        // removes the last list entry and lowers both counters so they stay equal to the list
        // size.
        btLimpa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtNumeros.setHint(aposta);
                edtNumeros.setHintTextColor(Color.GRAY);
                if (edtNumeros.getText().toString().length() > 0)
                    edtNumeros.setText("");
                else if (lvApostas.getCount() > 0) {
                    // lista.size() is one past the last index, so with three entries index 2 is
                    // removed.
                    int posicaoApagar = lista.size();
                    lista.remove(posicaoApagar - 1);
                    lvApostas.setAdapter(new ArrayAdapter<String>(getBaseContext(), R.layout.simple_list_item_custom, lista));
                    DE.pule_total_apostas--;
                    DE.pule_parcial_apostas--;
                    txtPule_total_apostas.setText("" + DE.pule_parcial_apostas);
                    lvApostas.setSelection(lvApostas.getAdapter().getCount() - 1);
                }
            }
        });

        // Runs when the user confirms entry, and also when the number watcher finds the list full;
        // it may add an extensible entry or switch the screen to value entry.
        btEntra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An option blocked by a cotada resets the spinner and stops the press here.
                if (!VerificaCotadaColocacao(spColocacao.getSelectedItem().toString())) return;

                int apostatam = edtNumeros.getText().toString().length();

                //Acima de 14 caracteres a aposta passa a usar outro id
                if (aposta_id.equals("9") || aposta_id.equals("10")) {
                    if (apostatam > 14) {
                        if (aposta_id.equals("9")) {
                            aposta_id = "90";
                            apta_valendo = false;
                        }
                        if (aposta_id.equals("10")) {
                            aposta_id = "91";
                            apta_valendo = false;
                        }

                        limite_apostas = 1;
                        btEntra.performClick();
                    } else {
                        // At 14 characters or fewer, the input is capped back to 14 so a short
                        // entry cannot grow past the switch point.
                        max_caracteres = 14;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(max_caracteres);
                        edtNumeros.setFilters(FilterArray);
                    }
                }

                // An extensible entry shorter than min_caracteres is ignored unless the list is
                // already full; an empty field falls through so a press with nothing typed moves
                // on to value entry.
                if (aposta_tipo_estensivel && apostatam < min_caracteres && limite_apostas != DE.pule_parcial_apostas && apostatam > 0)
                    return;

                // Lengths 7, 10, 13 … 55 (3k+1) end with half a pair, e.g. "01-02-0" has 7
                // characters, so the press is ignored until the pair is complete.
                if ((aposta.contains("Grupo") || aposta.contains("Dezena")) &&
                        (apostatam == 7 || apostatam == 10 || apostatam == 13 || apostatam == 16 ||
                                apostatam == 19 || apostatam == 22 || apostatam == 25 || apostatam == 28 ||
                                apostatam == 31 || apostatam == 34 || apostatam == 37 || apostatam == 40 ||
                                apostatam == 43 || apostatam == 46 || apostatam == 49 || apostatam == 52 ||
                                apostatam == 55)) return;

                // For Grupo bets with several groups, each dash-separated group must be 1 to 25;
                // one bad group clears the whole field.
                if (aposta.contains("Grupo") && edtNumeros.getText().toString().length() > 2) {
                    if (edtNumeros.getText().toString().contains("-")) {
                        String tmp[] = edtNumeros.getText().toString().split("-");
                        for (String i : tmp) {
                            int num = Integer.valueOf(i);
                            if (num == 0 || num > 25) {
                                edtNumeros.setText("");
                                return;
                            }
                        }
                    }
                }

                // Extensible bets join the list here rather than in the watcher. The counters rise
                // together with the list, and the press returns without changing stage.
                if (aposta_tipo_estensivel && (DE.pule_parcial_apostas < limite_apostas) && apostatam > 0) {
                    AddApostaLista(edtNumeros.getText().toString());
                    edtNumeros.setText("");
                    DE.pule_parcial_apostas++;
                    DE.pule_total_apostas++;
                    edtNumeros.setHint(aposta);
                    edtNumeros.setHintTextColor(Color.GRAY);
                    txtPule_total_apostas.setText(DE.pule_parcial_apostas + "");
                    return;
                }

                // With at least one number listed, entry controls are hidden and the value
                // controls shown, with the cursor at the end of edtValor.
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

                    // Id 44 skips manual value entry: btCada runs right away with the current
                    // value (ValidacaoValorApostaCada allows zero for this id), and
                    // DE.ha_milhar_brinde is set so finalizar does not offer the brinde again.
                    if (aposta_id.equals("44")) {
                        btCada.performClick();
                        DE.ha_milhar_brinde = true;
                    }

                }
            }
        });

        // "cada" means the typed value is per number; MontaBloco multiplies it by the number
        // count.
        btCada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValidaApostas("cada", v);
            }
        });

        // "todas" means the typed value covers the whole list and is not multiplied.
        btTodas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValidaApostas("todas", v);
            }
        });

        // Closes this bet and opens Lanc_Selec_Aposta for another one, keeping the blocks built so
        // far.
        btMaisApostas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((SystemClock.elapsedRealtime() - mLastClickTime) < DE.bloq_dp_click)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();

                // Finishes the activity held in DE.act_Lanc_Inserir and this one, then resets the
                // per-bet count and the cotada flags before the next bet's screen starts.
                DE.act_Lanc_Inserir.finish();
                finish();

                DE.pule_parcial_apostas = 0;
                DE.pule_qtdd_apostas_base++;
                DE.ultima_aposta_foi_vale = false;
                valer_m = true;
                valer_c = true;
                valer_c_inv = true;
                Intent intent = new Intent(Lanc_Set_19.this, Lanc_Selec_Aposta.class);
                startActivity(intent);
                if (apostas_valendo.length() > 0) {
                    DE.pule_string_atual = DE.pule_string_atual.substring(0, DE.pule_string_atual.length() - 2);
                    DE.pule_string_atual += "0" + Lanc_Set_19.this.qtdd_vales;
                    DE.pule_string_atual += apostas_valendo;
                }
            }
        });

        btFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalizar();
            }
        });

        // Enters the valendo stage: the post-block buttons are hidden, placement and value
        // controls shown, and the placement fields narrowed to one digit.
        btValendo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DE.ultima_aposta_foi_vale = true;

                estagioValendo = true;

                ExpandirLayout(false);
                RedefinirMaxCaractColocaco(1);
                btMaisApostas.setVisibility(View.GONE);
                btFinalizar.setVisibility(View.GONE);
                btValendo.setVisibility(View.GONE);
                spColocacao.setVisibility(View.VISIBLE);
                edtValor.setVisibility(View.VISIBLE);
                btCada.setVisibility(View.VISIBLE);
                btTodas.setVisibility(View.VISIBLE);
                txtValor.setVisibility(View.VISIBLE);
                txtDescApostaValendo.setVisibility(View.VISIBLE);
                // Rebuilt after estagioValendo is set, so the swipe menu no longer offers "Apagar"
                // while lvApostas lists valendo options.
                SetSwipe();

                edtValor.setText("0,00");
                // The spinner may have rewritten aposta_id for the base block;
                // DefineApostasValendo must switch on the original id.
                aposta_id = aposta_id_org;

                // Must run before ListaValendo, which splits the apostasValendoList string set
                // here.
                DefineApostasValendo();

                ListaValendo();

                // ListaValendo selects the first option by itself; with a single option the
                // keyboard is forced open so the value can be typed at once.
                if (lvApostas.getCount() == 1)
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        // Tapping the separator leaves free placement entry: the spinner returns to its first
        // option and the separator text goes back to "/", since DG Colocado changes it to "E".
        txtBarra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spColocacao.setVisibility(View.VISIBLE);
                edtColocacao1.setVisibility(View.INVISIBLE);
                edtColocacao2.setVisibility(View.INVISIBLE);
                txtBarra.setVisibility(View.INVISIBLE);
                txtBarra.setText("/");

                edtColocacao1.requestFocus();
                spColocacao.setSelection(0);

            }
        });

        // Leaves the three-field TG placement and returns to the spinner's first option, focusing
        // the number field.
        txtBarra2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Same as txtBarra2: either separator of the TG row leaves three-field entry.
        txtBarra3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Each TG field takes one placement: "0", values above limite_colocacao, and values
        // repeated in another TG field are cleared. An accepted value empties and focuses
        // edtTgCol2.
        edtTgCol1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtTgCol1.getText().toString().equals("0")) edtTgCol1.setText("");

                // Integer.valueOf runs only after the empty check, since an empty string would
                // throw.
                if (!edtTgCol1.getText().toString().equals("") && Integer.valueOf(edtTgCol1.getText().toString()) > limite_colocacao)
                    edtTgCol1.setText("");

                // Clearing from inside afterTextChanged fires this watcher again with empty text,
                // which passes every check and ends there.
                if (!edtTgCol2.getText().toString().equals("") && edtTgCol2.getText().toString().equals(edtTgCol1.getText().toString()))
                    edtTgCol1.setText("");
                if (!edtTgCol3.getText().toString().equals("") && edtTgCol3.getText().toString().equals(edtTgCol1.getText().toString()))
                    edtTgCol1.setText("");

                if (edtTgCol1.getText().toString().length() > 0) {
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
                // Same rules for the second TG placement: zero, over-limit or duplicate values are
                // cleared.
                if (edtTgCol2.getText().toString().equals("0")) edtTgCol2.setText("");
                if (!edtTgCol2.getText().toString().equals("") && Integer.valueOf(edtTgCol2.getText().toString()) > limite_colocacao)
                    edtTgCol2.setText("");

                if (!edtTgCol1.getText().toString().equals("") && edtTgCol1.getText().toString().equals(edtTgCol2.getText().toString()))
                    edtTgCol2.setText("");
                if (!edtTgCol3.getText().toString().equals("") && edtTgCol3.getText().toString().equals(edtTgCol2.getText().toString()))
                    edtTgCol2.setText("");

                if (edtTgCol1.getText().toString().length() > 0) {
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
                // Third TG placement follows the same zero, limit and duplicate rules.
                if (edtTgCol3.getText().toString().equals("0")) edtTgCol3.setText("");
                if (!edtTgCol3.getText().toString().equals("") && Integer.valueOf(edtTgCol3.getText().toString()) > limite_colocacao)
                    edtTgCol3.setText("");

                if (!edtTgCol2.getText().toString().equals("") && edtTgCol2.getText().toString().equals(edtTgCol3.getText().toString()))
                    edtTgCol3.setText("");
                if (!edtTgCol1.getText().toString().equals("") && edtTgCol1.getText().toString().equals(edtTgCol3.getText().toString()))
                    edtTgCol3.setText("");

                // With all three placements filled, focus moves to the value field.
                if (edtTgCol1.getText().toString().length() > 0 && edtTgCol2.getText().toString().length() > 0 && edtTgCol3.getText().toString().length() > 0) {
                    edtValor.requestFocus();
                }

            }
        });

        // Formats the value as money with two implied decimals, shifting the comma as digits are
        // typed: "0,00" + 5 gives "0,005" → "0,05", + 2 → "0,52", + 3 → "5,23", + 0 → "52,30".
        // Each setText runs this watcher again, and the new text matches no branch, so it settles.
        edtValor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = "";
                // An emptied field is refilled with "0,00" and the cursor moved to the end.
                if (edtValor.getText().toString().equals("")) {
                    edtValor.setText("0,00");
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }

                // Removing the comma gives the value in cents as a whole number: "52,30" becomes
                // 5230 and val "5230"; leading zeros vanish, so "0,05" gives val "5".
                val = edtValor.getText().toString();
                String tmp = val.replace(",", "");
                int vlr = Integer.valueOf(tmp);
                val = vlr + "";

                // Typing 0 at "0,00" gives "0,000", which is set back to "0,00".
                if (edtValor.getText().toString().equals("0,000")) {
                    edtValor.setText("0,00");
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }

                // A comma second from the end means a digit was deleted ("5,23" → "5,2"), so the
                // field resets to zero instead of shifting the comma back.
                if (edtValor.getText().toString().substring(edtValor.getText().toString().length() - 2, edtValor.getText().toString().length() - 1).equals(",")) {
                    edtValor.setText("0,00");
                    edtValor.setSelection(edtValor.getText().length());
                    return;
                }

                // Each branch picks by digit count and by where the comma sits before the
                // keystroke, e.g. val "523" with "0," in front becomes "5,23".
                if (val.length() == 1 && edtValor.getText().toString().contains("0,00") && vlr > 0) {
                    String aux = "0,0" + val;
                    edtValor.setText(aux);
                    edtValor.setSelection(edtValor.getText().length());
                } else if (val.length() == 2 && edtValor.getText().toString().contains("0,0")) {
                    String aux = "0," + val;
                    edtValor.setText(aux);
                    edtValor.setSelection(edtValor.getText().length());
                } else if (val.length() == 3 && edtValor.getText().toString().substring(0, 2).equals("0,")) {
                    String aux = val.substring(0, 1) + "," + val.substring(1, val.length());
                    edtValor.setText(aux);
                    edtValor.setSelection(edtValor.getText().length());
                } else if (val.length() == 4 && edtValor.getText().toString().substring(1, 2).equals(",")) {
                    String aux = val.substring(0, 2) + "," + val.substring(2, val.length());
                    edtValor.setText(aux);
                    edtValor.setSelection(edtValor.getText().length());
                } else if (val.length() == 5 && edtValor.getText().toString().substring(2, 3).equals(",")) {
                    String aux = val.substring(0, 3) + "," + val.substring(3, val.length());
                    edtValor.setText(aux);
                    edtValor.setSelection(edtValor.getText().length());
                } else if (val.length() == 6 && edtValor.getText().toString().substring(3, 4).equals(",")) {
                    String aux = val.substring(0, 4) + "," + val.substring(4, val.length());
                    edtValor.setText(aux);
                    edtValor.setSelection(edtValor.getText().length());
                }
            }
        });

        // Each touch resets the value to "0,00" with the cursor at the end and opens the keyboard;
        // returning true consumes the touch, so a tap cannot place the cursor mid-value.
        edtValor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edtValor.setText("0,00");
                edtValor.setSelection(edtValor.getText().length());
                ExibirTeclado(v, true);
                return true;
            }
        });
        // DE.pule_total_valor is in cents: 1250 shows as 12.50, with the decimal separator of the
        // default locale.
        txtPule_total_valor.setText(String.format("%.2f", Double.valueOf(DE.pule_total_valor / 100.0)));


        // During number entry, tapping a listed number only hides the keyboard; ListaValendo swaps
        // this listener out in the valendo stage.
        lvApostas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExibirTeclado(view, false);
            }
        });

        edtNumeros.requestFocus();
    }

    /**
     * Applies the new digit limit to both free placement fields, then recreates their watchers
     * through ConfgEdtsColTW.
     */
    public void RedefinirMaxCaractColocaco(int maxCaract) {
        maxCaractColocaco = maxCaract;
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxCaractColocaco);
        edtColocacao1.setFilters(FilterArray);
        edtColocacao2.setFilters(FilterArray);
        ConfgEdtsColTW();
    }

    void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Removes the watchers from any earlier call before adding new ones, so each placement field
     * carries one watcher of each kind however often this runs.
     */
    public void ConfgEdtsColTW() {

        edtColocacao1.removeTextChangedListener(edtCol1TextWatcher);

        edtColocacao2.removeTextChangedListener(edtCol2TextWatcher);

        edtCol1TextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int col1 = 0;
                if (!edtColocacao1.getText().toString().equals("")) col1 = Integer.parseInt(edtColocacao1.getText().toString());

                // A lone "0" is cleared as typed, since placements start at 1.
                if (edtColocacao1.getText().toString().equals("0")) edtColocacao1.setText("");
                if (!edtColocacao1.getText().toString().equals("") && limite_colocacao < 0) edtColocacao1.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                int col1 = 0;
                if (!edtColocacao1.getText().toString().equals("")) col1 = Integer.parseInt(edtColocacao1.getText().toString());

                // The first placement is checked against limite_colocacao only while the second
                // field also has text.
                if (!edtColocacao1.getText().toString().equals("") && !edtColocacao2.getText().toString().equals("") && (col1 > limite_colocacao))
                    edtColocacao1.setText("");

                // Reaching the digit limit completes the first placement: the second field is
                // emptied and focused.
                if (edtColocacao1.getText().toString().length() >= maxCaractColocaco) {
                    edtColocacao2.setText("");
                    edtColocacao2.requestFocus();
                }

                // In two-digit mode a first digit above 2 counts as complete, so typing 5 jumps
                // straight on while 1 or 2 waits for a possible second digit such as 10 or 12.
                if (maxCaractColocaco > 1 && col1 > 2) {
                    edtColocacao2.setText("");
                    edtColocacao2.requestFocus();
                }
            }
        };

        edtCol2TextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same zero rule as the first field.
                if (edtColocacao2.getText().toString().equals("0")) edtColocacao2.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                int col1 = 0, col2 = 0;
                if (!edtColocacao1.getText().toString().equals("")) col1 = Integer.parseInt(edtColocacao1.getText().toString());
                if (!edtColocacao2.getText().toString().equals("")) col2 = Integer.parseInt(edtColocacao2.getText().toString());

                if (!edtColocacao1.getText().toString().equals("") && !edtColocacao2.getText().toString().equals("")) {

                    // Once complete, a second placement lower than the first is cleared: 3 then 1
                    // empties the second field.
                    if (col1 > col2 && edtColocacao2.getText().toString().length() >= maxCaractColocaco)
                        edtColocacao2.setText("");

                    if (col2 > limite_colocacao)
                        edtColocacao2.setText("");
                }

                // A complete second placement sends focus to the number field if it is showing,
                // else to the value field.
                if (edtColocacao2.getText().toString().length() >= maxCaractColocaco || (maxCaractColocaco > 1 && col2 > 2)) {
                    if (edtNumeros.getVisibility() == View.VISIBLE)
                        edtNumeros.requestFocus();
                    else
                        edtValor.requestFocus();
                }
            }
        };
        edtColocacao1.addTextChangedListener(edtCol1TextWatcher);
        edtColocacao2.addTextChangedListener(edtCol2TextWatcher);
    }

    /**
     * Hold the current placement watchers so ConfgEdtsColTW can remove them before adding new
     * ones.
     */
    TextWatcher edtCol1TextWatcher = null, edtCol2TextWatcher = null;

    /**
     * Builds the pule string unless the user first qualifies for a free "Milhar Brinde".
     */
    public void finalizar() {
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < DE.bloq_dp_click)
            return;
        mLastClickTime = SystemClock.elapsedRealtime();

        // The brinde applies when a positive threshold is set and the pule's total in cents
        // reaches it; it is offered once (DE.ha_milhar_brinde), not with a special bet selected,
        // and not when DE.pule_tem_century is set.
        DE.apto_milhar_brinde = DE.milhar_brinde_limiar > 0 && DE.pule_total_valor >= DE.milhar_brinde_limiar;
        if (DE.apto_milhar_brinde && !DE.ha_milhar_brinde &&
                DE.aposta_especial_selecionada.equals("") && !DE.pule_tem_century) {
            // Reopens this same activity as id 44; onCreate then limits it to one four-character
            // entry, and btEntra presses btCada for it automatically.
            Intent intent = new Intent(Lanc_Set_19.this, Lanc_Set_19.class);
            Bundle extras = new Bundle();
            extras.putString("aposta", "Milhar Brinde");
            extras.putString("aposta_id", "44");
            extras.putString("limite_colocacao", "1");
            extras.putString("min_caracteres", "4");
            extras.putString("max_caracteres", "4");
            extras.putString("colocacao_tipo", "2130903041");
            extras.putString("limite_valor", "0");
            extras.putBoolean("apta_valendo", false);
            extras.putString("usa_traço", "0");
            extras.putString("aposta_tipo_estensivel", "0");
            extras.putString("dz_min", "0");
            extras.putString("dz_max", "9999");
            extras.putString("repeticao", "0");
            intent.putExtras(extras);

            // The current screens close and the per-bet state resets, as on btMaisApostas, before
            // the brinde screen starts.
            DE.act_Lanc_Inserir.finish();
            finish();

            DE.pule_parcial_apostas = 0;
            DE.pule_qtdd_apostas_base++;
            DE.ultima_aposta_foi_vale = false;
            valer_m = true;
            valer_c = true;
            valer_c_inv = true;
            startActivity(intent);
        } else MontagemStringPule();

    }

    /**
     * Validates each edit of edtNumeros and, for fixed-length bets, adds the number to the list
     * when it is complete. Many branches call setText, which runs this watcher again with the new
     * text before the current call ends, so each branch returns or leaves text that the next pass
     * accepts.
     */
    private void DefineWatcherEdtNumeros() {
        edtNumeros.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = "";
                val = edtNumeros.getText().toString();
                // Milhar, Centena and Milhar Centena are checked against DE.cotadas at full
                // length. The indirect check only clears valer flags; a direct match empties the
                // field and shows the cotada alert.
                if ((aposta.equals("Milhar") && val.length() == max_caracteres) || (aposta.equals("Centena") && val.length() == max_caracteres)
                        || (aposta.equals("Milhar Centena") && val.length() == max_caracteres)) {
                    Confere_Cotada_Invertida_Indireta(val);
                    if (!Confere_Cotada_Direta(val)) {
                        edtNumeros.setText("");
                        Alerta_Cotada();
                        return;
                    }
                }
                // Invertida bets are checked as soon as the minimum length is reached, since their
                // length can vary.
                if ((aposta.equals("Milhar Invertida") && val.length() >= min_caracteres) || (aposta.equals("Centena Invertida") && val.length() >= min_caracteres)
                        || (aposta.equals("Milhar Centena Invertida") && val.length() >= min_caracteres)) {

                    if (!Confere_Cotada_Invertida(val)) {
                        Alerta_Cotada();
                        edtNumeros.setText("");
                        return;
                    }
                }
                // With the list already at its limit, any edit goes to btEntra, which switches to
                // value entry.
                if (limite_apostas == DE.pule_parcial_apostas) {
                    btEntra.performClick();
                    return;
                }
                // Commas are stripped so a numeric keyboard's separator cannot enter a number.
                if (edtNumeros.getText().toString().contains(",")) {
                    edtNumeros.setText(edtNumeros.getText().toString().replace(",", ""));
                    edtNumeros.setSelection(edtNumeros.getText().length());
                }
                // Dash-separated bets: numbers are typed as two-digit pairs and the watcher
                // inserts the dashes.
                if (aposta.contains("Duque de") || aposta.contains("Terno de") || aposta.equals("Acumulado de Final") || aposta.equals("Acumulado de Grupo") ||
                        aposta.equals("Xata") || aposta.contains("Xispa") || aposta.contains("Seninha") || aposta.equals("Palpitão") ||
                        aposta.equals("Bolão") || aposta.equals("Lotinho") || aposta.contains("PV") || aposta.contains("Grupo ") || aposta.equals("Super Quina")
                        || aposta.contains("Quininha") || aposta.contains("Super Fácil") || aposta.contains("de Dezena")) {

                    // A doubled dash is removed; the setText re-runs the watcher on the result.
                    if (edtNumeros.getText().toString().contains("--")) {
                        edtNumeros.setText(edtNumeros.getText().toString().replace("--", ""));
                        return;
                    }

                    int tam = edtNumeros.getText().toString().length();
                    String numeros = edtNumeros.getText().toString();
                    // A length of the form 3k+2 (2, 5, 8 … 158) means a pair was just completed.
                    // For group-based bets it must be 1 to 25, otherwise the pair and its dash are
                    // removed and the hint turns red: "03-27" becomes "03".
                    if ((aposta.contains("Grupo") || aposta.contains("PV") || aposta.contains("Xispa") || aposta.contains("Xata")) && tam > 1 && (numeros.length() == 2 || numeros.length() == 5 || numeros.length() == 8 || numeros.length() == 11 || numeros.length() == 14 ||
                            numeros.length() == 17 || numeros.length() == 20 || numeros.length() == 23 || numeros.length() == 26 || numeros.length() == 29 ||
                            numeros.length() == 32 || numeros.length() == 35 || numeros.length() == 38 || numeros.length() == 41 || numeros.length() == 44 ||
                            numeros.length() == 47 || numeros.length() == 50 || numeros.length() == 53 || numeros.length() == 56 ||
                            numeros.length() == 59 || numeros.length() == 62 || numeros.length() == 65 || numeros.length() == 68 || numeros.length() == 71 ||
                            numeros.length() == 74 || numeros.length() == 77 || numeros.length() == 80 || numeros.length() == 83 || numeros.length() == 86 ||
                            numeros.length() == 89 || numeros.length() == 92 || numeros.length() == 95 || numeros.length() == 98 ||
                            numeros.length() == 101 || numeros.length() == 104 || numeros.length() == 107 || numeros.length() == 110 || numeros.length() == 113 ||
                            numeros.length() == 116 || numeros.length() == 119 || numeros.length() == 122 || numeros.length() == 125 || numeros.length() == 128 ||
                            numeros.length() == 131 || numeros.length() == 134 || numeros.length() == 137 || numeros.length() == 140 ||
                            numeros.length() == 143 || numeros.length() == 146 || numeros.length() == 149 || numeros.length() == 152 ||
                            numeros.length() == 155 || numeros.length() == 158)) {

                        // The last two characters are the pair just typed, e.g. "27" in "03-27".
                        String cod = numeros.substring(numeros.length() - 2, numeros.length());
                        int dezena = Integer.valueOf(cod);
                        if (dezena == 0 || dezena > 25) {
                            if (numeros.length() >= 3)
                                numeros = numeros.substring(0, numeros.length() - 3);
                            else numeros = numeros.substring(0, numeros.length() - 2);
                            edtNumeros.setText(numeros);
                            edtNumeros.setSelection(edtNumeros.getText().length());
                            edtNumeros.setHint(aposta + " inválido");
                            edtNumeros.setHintTextColor(Color.RED);
                            return;
                        }
                    }
                    tam = edtNumeros.getText().toString().length();
                    numeros = edtNumeros.getText().toString();
                    // Lottery-style bets check the same completed pair against their own range.
                    if ((aposta.equals("Super Quina") || aposta.contains("Xispa") || aposta.contains("Seninha") || aposta.contains("Quininha") || aposta.contains("Super Fácil")) && tam > 1 && (numeros.length() == 2 ||
                            numeros.length() == 5 || numeros.length() == 8 || numeros.length() == 11 || numeros.length() == 14 ||
                            numeros.length() == 17 || numeros.length() == 20 || numeros.length() == 23 || numeros.length() == 26 || numeros.length() == 29 ||
                            numeros.length() == 32 || numeros.length() == 35 || numeros.length() == 38 || numeros.length() == 41 || numeros.length() == 44 ||
                            numeros.length() == 47 || numeros.length() == 50 || numeros.length() == 53 || numeros.length() == 56 || numeros.length() == 59 ||
                            numeros.length() == 62 || numeros.length() == 65 || numeros.length() == 68 || numeros.length() == 71 || numeros.length() == 74 ||
                            numeros.length() == 77 || numeros.length() == 80 || numeros.length() == 83 || numeros.length() == 86 || numeros.length() == 89 ||
                            numeros.length() == 92 || numeros.length() == 95 || numeros.length() == 98 || numeros.length() == 101 ||
                            numeros.length() == 104 || numeros.length() == 107 || numeros.length() == 110 || numeros.length() == 113 || numeros.length() == 116 ||
                            numeros.length() == 119 || numeros.length() == 122 || numeros.length() == 125 || numeros.length() == 128 ||
                            numeros.length() == 131 || numeros.length() == 134 || numeros.length() == 137 || numeros.length() == 140 ||
                            numeros.length() == 143 || numeros.length() == 146 || numeros.length() == 149 || numeros.length() == 152 ||
                            numeros.length() == 155 || numeros.length() == 158)) {

                        String cod = numeros.substring(numeros.length() - 2);
                        int dezena = Integer.parseInt(cod);
                        // Zero is rejected for every bet in this block; the upper bounds are 80
                        // for Super Quina and Quininha, 60 for Seninha and 25 for Super Fácil.
                        if (dezena == 0 || (dezena > 80 && (aposta.equals("Super Quina") || aposta.contains("Quininha")))) {
                            if (numeros.length() >= 3) numeros = numeros.substring(0, numeros.length() - 3);
                            else numeros = numeros.substring(0, numeros.length() - 2);
                            edtNumeros.setText(numeros);
                            edtNumeros.setSelection(edtNumeros.getText().length());
                            edtNumeros.setHint(aposta + " inválido");
                            edtNumeros.setHintTextColor(Color.RED);
                            return;
                        } else if (dezena == 0 || (dezena > 60 && aposta.contains("Seninha"))) {
                            if (numeros.length() >= 3) numeros = numeros.substring(0, numeros.length() - 3);
                            else numeros = numeros.substring(0, numeros.length() - 2);
                            edtNumeros.setText(numeros);
                            edtNumeros.setSelection(edtNumeros.getText().length());
                            edtNumeros.setHint(aposta + " inválido");
                            edtNumeros.setHintTextColor(Color.RED);
                            return;
                        } else if (dezena == 0 || (dezena > 25 && aposta.contains("Super Fácil"))) {
                            if (numeros.length() >= 3) numeros = numeros.substring(0, numeros.length() - 3);
                            else numeros = numeros.substring(0, numeros.length() - 2);
                            edtNumeros.setText(numeros);
                            edtNumeros.setSelection(edtNumeros.getText().length());
                            edtNumeros.setHint(aposta + " inválido");
                            edtNumeros.setHintTextColor(Color.RED);
                            return;
                        }

                        // A pair repeated earlier in the same entry is removed: "05-12-05" becomes
                        // "05-12". The loop stops before the last element, the pair being checked.
                        String texto = edtNumeros.getText().toString();
                        if (texto.length() > 1) {
                            String[] aux = texto.split("-");
                            texto = edtNumeros.getText().toString();
                            String cod2 = texto.substring(texto.length() - 2, texto.length());
                            for (int i = 0; i < aux.length - 1; i++) {
                                if (aux[i].equals(cod2)) {
                                    if (texto.length() >= 3) texto = texto.substring(0, texto.length() - 3);
                                    else texto = texto.substring(0, texto.length() - 2);
                                    edtNumeros.setText(texto);
                                    edtNumeros.setSelection(edtNumeros.getText().length());
                                    return;
                                }
                            }
                        }
                    }
                    // When the length is a multiple of 3 (3 to 138), a dash goes before the last
                    // character: "051" becomes "05-1". tam keeps the length from before the dash.
                    tam = edtNumeros.getText().toString().length();
                    if (tam == 3 || tam == 6 || tam == 9 || tam == 12 || tam == 15 || tam == 18 || tam == 21 || tam == 24 || tam == 27 || tam == 30 ||
                            tam == 33 || tam == 36 || tam == 39 || tam == 42 || tam == 45 || tam == 48 || tam == 51 || tam == 54 || tam == 57 || tam == 60 ||
                            tam == 63 || tam == 66 || tam == 69 || tam == 72 || tam == 75 || tam == 78 || tam == 81 || tam == 84 || tam == 87 || tam == 90 ||
                            tam == 93 || tam == 96 || tam == 99 || tam == 102 || tam == 105 || tam == 108 || tam == 111 || tam == 114 || tam == 117 || tam == 120 ||
                            tam == 123 || tam == 126 || tam == 129 || tam == 132 || tam == 135 || tam == 138) {
                        val = edtNumeros.getText().toString();
                        val = val.substring(0, val.length() - 1) + "-" + val.substring(val.length() - 1, val.length());
                        edtNumeros.setText(val);
                        edtNumeros.setSelection(edtNumeros.getText().length());
                    }

                    // usa o tamanho lido antes de inserir o traço
                    if ((aposta.contains("Grupo ") || aposta.equals("Palpitão") || aposta.equals("Bolão") || aposta.equals("Lotinho") ||
                            aposta.contains("PV") || aposta.equals("Acumulado de Final") || aposta.equals("Acumulado de Grupo") ||
                            aposta.equals("Xata") || aposta.contains("Xispa") || aposta.contains("Seninha") || aposta.contains("Quininha") || aposta.contains("Super Fácil") || aposta.equals("Super Quina")) && (max_caracteres == tam)) {
                        // For dashed bets, the entry is complete when the pre-dash length equals
                        // max_caracteres. Counters rise before the number is added, and clearing
                        // the field runs the watcher once more on empty text.
                        DE.pule_parcial_apostas++;
                        DE.pule_total_apostas++;
                        edtNumeros.setHint(aposta);
                        edtNumeros.setHintTextColor(Color.GRAY);
                        AddApostaLista(edtNumeros.getText().toString());
                        txtPule_total_apostas.setText(DE.pule_parcial_apostas + "");
                        edtNumeros.setText("");
                    }
                } else {
                    // Plain Grupo is a single number that must be 1 to 25 once it reaches full
                    // length; otherwise the field clears and the hint turns red.
                    if (aposta.equals("Grupo")) {
                        if (edtNumeros.getText().toString().length() == max_caracteres) {
                            int num = Integer.valueOf(edtNumeros.getText().toString());
                            if (num == 0 || num > 25) {
                                edtNumeros.setText("");
                                edtNumeros.setHint(aposta + " inválido");
                                edtNumeros.setHintTextColor(Color.RED);
                                return;
                            }
                        }
                    }

                    // Same full-list check as above, reached by bets outside the dashed families.
                    if (limite_apostas == DE.pule_parcial_apostas) {
                        btEntra.performClick();
                        return;
                    }

                    // Non-extensible bets join the list as soon as they reach full length;
                    // extensible ones wait for btEntra.
                    if (edtNumeros.getText().length() == max_caracteres && DE.pule_parcial_apostas < limite_apostas && !aposta_tipo_estensivel) {
                        DE.pule_parcial_apostas++;
                        DE.pule_total_apostas++;
                        edtNumeros.setHint(aposta);
                        edtNumeros.setHintTextColor(Color.GRAY);
                        AddApostaLista(edtNumeros.getText().toString());
                        txtPule_total_apostas.setText(DE.pule_parcial_apostas + "");
                        edtNumeros.setText("");
                    }
                }
            }
        });
    }

    /**
     * Turns the list into a block. Order: resync the count, check placement, check value, refuse
     * an empty list, build the block, hide the keyboard, enlarge the layout, then show the
     * post-block buttons.
     */
    private void ValidaApostas(String tipoAposta, View v) {
        // Outside the valendo stage the counter is resynced with the list. In that stage lvApostas
        // shows valendo options, so the count is left alone and still gives the number of base
        // bets.
        if (lvApostas.getCount() != DE.pule_parcial_apostas && !estagioValendo)
            DE.pule_parcial_apostas = lvApostas.getCount();

        if (!ValidaColocacao()) return;

        if (tipoAposta.equals("cada") && !ValidacaoValorApostaCada()) return;
        if (tipoAposta.equals("todas") && !ValidacaoValorApostaTodas()) return;

        // With nothing listed, the screen returns to number entry instead of building an empty
        // block.
        if (lvApostas.getCount() == 0) {
            Toast.makeText(Lanc_Set_19.this, "Não há apostas...", Toast.LENGTH_SHORT).show();
            edtNumeros.setVisibility(View.VISIBLE);
            btLimpa.setVisibility(View.VISIBLE);
            btEntra.setVisibility(View.VISIBLE);
            edtValor.setVisibility(View.INVISIBLE);
            btCada.setVisibility(View.INVISIBLE);
            btTodas.setVisibility(View.INVISIBLE);
            txtValor.setVisibility(View.INVISIBLE);
            edtNumeros.requestFocus();
            return;
        }

        MontaBloco(tipoAposta);

        ExibirTeclado(v, false);

        ExpandirLayout(true);

        VerificaEstagioValendo();
    }

    /**
     * A long press continues from the last listed number, adding each following number padded to
     * min_caracteres until the list holds 20 or dz_max is passed. From "0123" with four characters
     * it adds "0124", "0125" and so on.
     */
    private void FuncaoApostaSequencial() {
        btLimpa.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (lvApostas.getCount() > 0 && !usa_traco) {
                    try {
                        String lastAposta = lvApostas.getItemAtPosition(lvApostas.getCount() - 1).toString();
                        // A last entry that is not a plain number makes Integer.valueOf throw; the
                        // catch below ends the fill with nothing added.
                        int last_milhar = Integer.valueOf(lastAposta);

                        while (lvApostas.getCount() < 20) {
                            last_milhar++;
                            if (last_milhar > dz_max) return true;

                            lastAposta = last_milhar + "";
                            lastAposta = AcresceZerosAEsq(lastAposta, min_caracteres);

                            // Numbers matching a cotada directly are skipped; Invertida bets also
                            // skip numbers rejected by the inverted check, and continue moves on
                            // to the next number.
                            if (Confere_Cotada_Direta(lastAposta)) {
                                Confere_Cotada_Invertida_Indireta(lastAposta);
                                if (aposta.contains("Invertida") && !Confere_Cotada_Invertida(lastAposta))
                                    continue;

                                AddApostaLista(lastAposta);
                                DE.pule_parcial_apostas++;
                                DE.pule_total_apostas++;
                                txtPule_total_apostas.setText(DE.pule_parcial_apostas + "");
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                return true;
            }
        });
    }

    /**
     * Builds one block from the current screen and appends it to DE.blocos, adding its value to
     * DE.pule_total_valor.
     */
    private void MontaBloco(String tipoAposta) {
        Bloco bloco = new Bloco();
        // Type 1 marks a valendo block and type 0 a base block; MontagemStringPule encodes the two
        // differently.
        bloco.setTipo(estagioValendo ? 1 : 0);
        // Only base blocks carry the numbers: the list items are joined with "¬" and split back
        // into an array.
        if (!estagioValendo) {
            String ap = "";
            for (int i = 0; i < lvApostas.getCount(); i++)
                ap += lvApostas.getItemAtPosition(i).toString() + "¬";
            String apsv[] = ap.split("¬");
            bloco.setApostas(apsv);
        }

        bloco.setId(estagioValendo ? aposta_id_valendo : aposta_id);
        // DG and TG Colocado override the id with 42 or 43; TG takes its three placements from the
        // TG fields.
        if (spColocacao.getSelectedItem().toString().equals("DG Colocado"))
            bloco.setId("42");//dg colocado
        if (spColocacao.getSelectedItem().toString().equals("TG Colocado")) {
            bloco.setCol1(edtTgCol1.getText().toString());
            bloco.setCol2(edtTgCol2.getText().toString());
            bloco.setCol3(edtTgCol3.getText().toString());
            bloco.setId("43"); //tg colocado
        } else {
            bloco.setCol1(edtColocacao1.getText().toString());
            bloco.setCol2(edtColocacao2.getText().toString());
            bloco.setCol3("");
        }

        bloco.setColSimbolo(colSimbolo);

        // The value becomes cents: "12,50" is 1250. With "cada" it is multiplied by
        // DE.pule_parcial_apostas, so three numbers give 3750.
        String tmp = edtValor.getText().toString().replace(",", "");
        int vlr_pule = Integer.valueOf(tmp);
        if (tipoAposta.equals("cada"))
            vlr_pule *= DE.pule_parcial_apostas;
        bloco.setValor(vlr_pule);
        //acerta 20
        if (bloco.getId().equals("20")) {
            // Id 20 needs two-digit placements, so "5" becomes "05".
            bloco.setCol1((bloco.getCol1().length() < 2) ? "0" + bloco.getCol1() : bloco.getCol1());
            bloco.setCol2((bloco.getCol2().length() < 2) ? "0" + bloco.getCol2() : bloco.getCol2());
        }

        // qtdd_vales decides whether VerificaEstagioValendo shows btValendo again.
        if (estagioValendo) qtdd_vales++;//vales

        DE.blocos.add(bloco);
        DE.pule_total_valor += vlr_pule;
    }

    /**
     * A long press on btEntra types a random bet; the text goes through the number watcher, which
     * validates it and may add it.
     */
    private void FuncaoPalpiteOnLongHold() {
        btEntra.setCompoundDrawablesWithIntrinsicBounds(R.drawable.press_hand, 0, 0, 0);
        btEntra.setPadding(15, 0, 15, 0);
        btEntra.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String num = "";

                Random random = new Random();
                int index = 0;
                int index_compensador = 0;

                // With dz_max 25 the draw is nextInt(25) + 1, giving 1 to 25; otherwise
                // nextInt(dz_max + 1), giving 0 to dz_max.
                if (dz_max == 25)
                    index = 1;
                else
                    index_compensador = 1;

                int digits;//quantidade de dezenas (ou grupos) para montar a aposta
                // Dashed bets take (min_caracteres + 1) / 3 pairs, e.g. 8 characters ("01-02-03")
                // give 3; bets without dashes take one value per character.
                if (usa_traco)
                    digits = ((min_caracteres + 1) / 3);
                else {
                    digits = min_caracteres;
                }

                ArrayList<Integer> deze = new ArrayList<>();

                while (deze.size() < digits) {
                    int newRandom = random.nextInt(dz_max + index_compensador) + index;
                    // Values are distinct, and zero is excluded when dz_max is 60, 80 or 25.
                    if (!deze.contains(newRandom) && !((dz_max == 60 || dz_max == 80 || dz_max == 25) && newRandom == 0))
                        deze.add(newRandom);
                }

                // Dashed bets get zero-padded pairs joined by dashes. Id 5 uses only the first
                // value, padded to two digits; other ids concatenate the values as drawn.
                if (usa_traco) {
                    for (int d : deze) {
                        num += (d > 9 ? d + "" : ("0" + d));
                        num += "-";
                    }
                    num = num.substring(0, num.length() - 1);
                } else {
                    if (aposta_id.equals("5"))
                        num += (deze.get(0) > 9 ? deze.get(0) : ("0" + deze.get(0)));
                    else for (int d : deze)
                        num += d;
                }

                edtNumeros.setText(num);
                edtNumeros.setSelection(edtNumeros.length());
                return true;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Back in value entry (outside valendo) returns to number entry. Back during number entry,
     * with value already in the pule and no special bet, opens bet selection. Any other case asks
     * before abandoning the whole pule.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (edtValor.getVisibility() == View.VISIBLE && !estagioValendo) {
                edtNumeros.setVisibility(View.VISIBLE);
                btLimpa.setVisibility(View.VISIBLE);
                btEntra.setVisibility(View.VISIBLE);
                edtValor.setVisibility(View.INVISIBLE);
                btCada.setVisibility(View.INVISIBLE);
                btTodas.setVisibility(View.INVISIBLE);
                txtValor.setVisibility(View.INVISIBLE);
                edtNumeros.requestFocus();
                ExibirTeclado(edtNumeros, true);
            } else if (((DE.pule_total_valor > 0) && btEntra.getVisibility() == View.VISIBLE && DE.aposta_especial_selecionada.equals(""))) {
                // Goes back to bet selection and keeps the blocks already built.
                startActivity(new Intent(this, Lanc_Selec_Aposta.class));
                finish();
            } else {
                // Confirming calls DE.Limpa_Status and returns to Principal; "Não" leaves
                // everything as it was.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Desistir da pule atual e voltar ao Menu Principal?")
                        .setCancelable(false)
                        .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Lanc_Set_19.this, Principal.class);
                                DE.Limpa_Status();
                                startActivity(intent);
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle("");
                alert.show();
            }
        }
        return false;
    }

    /**
     * The parameter hides the field of the same name. The adapter is rebuilt over lista and the
     * view scrolled to the newest entry.
     */
    private void AddApostaLista(String aposta) {
        lista.add(aposta); // adicionar item ao ArrayList

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(), R.layout.simple_list_item_custom,
                lista); // Gerar ArrayAdapter para exibir no ListView
        lvApostas.setAdapter(adapter);// Atribuir adapter ao ListView
        lvApostas.setSelection(lvApostas.getCount());

        lvApostas.setSelection(lvApostas.getAdapter().getCount() - 1);


    }

    /**
     * Removes the swiped row and lowers both counters, keeping them equal to the list size.
     */
    private void LimpaApostaLista(int pos) {
        if (lvApostas.getCount() > 0) {

            DE.pule_total_apostas--;
            DE.pule_parcial_apostas--;
            txtPule_total_apostas.setText(DE.pule_parcial_apostas + "");
            lista.remove(pos); // remover item do ArrayList

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(), R.layout.simple_list_item_custom,
                    lista); // Gerar ArrayAdapter para exibir no ListView
            lvApostas.setAdapter(adapter);// Atribuir adapter ao ListView
            lvApostas.setSelection(lvApostas.getAdapter().getCount() - 1);
        }
    }

    /**
     * Works in reais, not cents: "12,50" is 12.5. A total over all numbers of 10000 or more is
     * refused and the value reset.
     */
    private boolean ValidacaoValorApostaCada() {
        String tmp = edtValor.getText().toString().replace(",", "");
        Float vlr = Integer.valueOf(tmp) / 100.0f;

        Float valor_total = vlr * DE.pule_parcial_apostas;
        if (valor_total >= 10000) {
            edtValor.setText("0,00");
            edtValor.setSelection(edtValor.getText().length());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("O valor total das apostas não pode ser maior do que R$ 10.000,00.")
                    .setCancelable(false)
                    .setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle("");
            alert.show();
            return false;
        }

        // When DE.pos_desc_acres is "2" the per-bet value includes the surcharge percentage: 12.5
        // at 10 becomes 13.75, and that figure is compared with limite_valor.
        if (DE.pos_desc_acres.equals("2"))
            vlr = vlr * ((Float.valueOf(DE.pos_percentual) + 100.0f) / 100.0f);

        // Zero is accepted only for id 44.
        if (vlr <= 0 && !aposta_id.equals("44")) return false;

        if (vlr > limite_valor) {
            edtValor.setText("0,00");
            edtValor.setSelection(edtValor.getText().length());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("O valor para essa aposta não pode ser maior do que R$ " + limite_valor + ",00 por aposta.")
                    .setCancelable(false)
                    .setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle("");
            alert.show();
            return false;
        }

        valor_todas = 0;

        return true;
    }

    /**
     * Validates a value meant for the whole list, in cents and in reais.
     */
    private boolean ValidacaoValorApostaTodas() {
        String v = edtValor.getText().toString();
        v = v.replace(",", "");
        int valor = Integer.valueOf(v);
        Float vlr = valor / 100.0f;
        // The whole-list limit is the per-bet limit times the count: 50 for each of 4 numbers
        // allows 200.
        Float max_por_apo = Float.valueOf(limite_valor * DE.pule_parcial_apostas);//limite total das apostas

        if (vlr <= 0)
            return false;
        // Each number must get at least one cent, so 3 numbers need at least "0,03" (3 cents).
        if (valor < DE.pule_parcial_apostas) {
            Toast.makeText(getApplicationContext(), "Valor muito baixo para a quantidade de apostas", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (vlr > max_por_apo) {
            edtValor.setText("0,00");
            edtValor.setSelection(edtValor.getText().length());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("O valor para essa aposta não pode ser maior do que R$ " + limite_valor + ",00 por aposta.")
                    .setCancelable(false)
                    .setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setTitle("");
            alert.show();

            return false;
        }

        // Stores the accepted value in cents.
        valor_todas = valor;
        vlr = (valor / DE.pule_parcial_apostas) / 100.0f;

        if (DE.pos_desc_acres.equals("2"))
            vlr = vlr * ((Float.valueOf(DE.pos_percentual) + 100) / 100);

        return true;
    }

    /**
     * Fills lvApostas with the bet types the current numbers may also count as, and selects the
     * first.
     */
    private void ListaValendo() {
        String[] apostasValendo = apostasValendoList.split(",");
        apostasValendo = filtrarLista(apostasValendo);

        String apostasValendoCorrigidas = "";
        for (int i = 0; i < apostasValendo.length; i++) {
            apostasValendoCorrigidas += "," + apostasValendo[i];
        }

        ArrayList<String> listaValendo = new ArrayList<>();

        // Finds the vales ids configured for the original bet id in DE.apostasArrayList.
        int[] vales_id_atual = null;
        for (Apostas ap : DE.apostasArrayList) {
            if (ap.getAposta_id() == Integer.parseInt(aposta_id_org))
                vales_id_atual = ap.getVales_id();
        }

        // Adds the name of each available bet whose id is among those vales ids. Centena, Centena
        // Invertida and Milhar Invertida are left out, with a toast, when a cotada check has
        // cleared the matching flag.
        for (int ai : vales_id_atual) {
            for (Apostas ap2 : DE.apostasArrayList) {
                if (aposta.contains("Milhar") && !valer_c && !aposta.equals("Milhar Centena") && ap2.getNome().equals("Centena")) {
                    Toast.makeText(getApplicationContext(), "Não poderá valer como Centena devido à uma aposta cotada.", Toast.LENGTH_SHORT).show();
                    continue;
                } else
                if (aposta.contains("Milhar") && !valer_c_inv && !aposta.equals("Milhar Centena") && ap2.getNome().equals("Centena Invertida")) {
                    Toast.makeText(getApplicationContext(), "Não poderá valer como Centena Invertida devido à uma aposta cotada.", Toast.LENGTH_SHORT).show();
                    continue;
                } else
                if (aposta.contains("Centena") && !valer_c_inv && ap2.getNome().equals("Centena Invertida")) {
                    Toast.makeText(getApplicationContext(), "Não poderá valer como Centena Invertida devido à uma aposta cotada.", Toast.LENGTH_SHORT).show();
                    continue;
                } else
                if (!valer_m && ap2.getNome().equals("Milhar Invertida")) {
                    Toast.makeText(getApplicationContext(), "Não poderá valer como Milhar Invertida devido à uma aposta cotada.", Toast.LENGTH_SHORT).show();
                    continue;
                }


                if (ap2.getAposta_id() == ai && ap2.isDisponivel())
                    listaValendo.add(ap2.getNome());
            }
        }

        //apostas instantaneas
        if (DE.pule_instantanea) {
            // For DE.pule_instantanea the list is replaced by the available names from
            // apostasValendoList.
            listaValendo.clear();
            Collections.addAll(listaValendo, filtrarLista(apostasValendoList.split(",")));
        }

        //remove a primeira virgula (,)
        if (!apostasValendoCorrigidas.isEmpty()) apostasValendoCorrigidas = apostasValendoCorrigidas.substring(1, apostasValendoCorrigidas.length());

        // Taken before the click listener is made, so a tapped row maps to the name shown at that
        // position.
        final String[] dados_separados = listaValendo.toArray(new String[]{});

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.my_simple_list, listaValendo); // Gerar ArrayAdapter para exibir no ListView
        lvApostas.setAdapter(adapter); // Atribuir adapter ao listView
        lvApostas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View vw, int index, long l) {
                ExibirTeclado(vw, true);
                // A valendo choice sets the target id, the caption, and a spinner adapter for that
                // bet type.
                aposta_valendo_nome = dados_separados[index];

                // The id comes from the entry whose name matches; with several matches the last
                // one wins.
                for (Apostas ap : DE.apostasArrayList) {
                    if (ap.getNome().equals(aposta_valendo_nome))
                        aposta_id_valendo = ap.getAposta_id() + "";
                }

                String selectedFromList = (dados_separados[index]);
                txtDescApostaValendo.setText("Valendo " + selectedFromList);
                DefineColocacaoTipoValendo(aposta_id_valendo);

                DefineSpColocacoesOnItemSelected();
                int newCol;
                // The id is padded to two digits only after DefineColocacaoTipoValendo, whose
                // cases compare unpadded ids such as "6".
                if (aposta_id_valendo.length() == 1) aposta_id_valendo = "0" + aposta_id_valendo;

                // Valendo placements may reach 6 for Milhar and Grupo types and 7 for the others;
                // instant pules use 5.
                if (aposta_valendo_nome.contains("Milhar") || aposta_valendo_nome.contains("Grupo"))
                    newCol = 6;
                else newCol = 7;
                limite_colocacao = newCol;
                if (DE.pule_instantanea) limite_colocacao = 5;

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
        // Clicking the first row ensures a valendo type is selected even if the user never taps
        // one.
        lvApostas.performItemClick(lvApostas.getChildAt(0), 0, lvApostas.getAdapter().getItemId(0));
        edtValor.setSelection(edtValor.getText().toString().length());//move o cursor para o fim do campo de texto
    }

    /**
     * Before DE.carregou_dados_sql is set, names pass unfiltered; afterwards a name stays once for
     * each available entry with that name.
     */
    private String[] filtrarLista(String[] lst) {
        if (!DE.carregou_dados_sql) return lst;//verifica se os dados foram carregados

        ArrayList<String> listaFiltrada = new ArrayList<>();
        for (String str : lst) {
            for (Apostas ap : DE.apostasArrayList) {
                if (ap.getNome().equals(str) && ap.isDisponivel()) listaFiltrada.add(str);
            }
        }

        return listaFiltrada.toArray(new String[]{});
    }

    /**
     * Maps the original bet id to the comma-separated names it may count as, and passes their ids
     * to AdicionaIdValendoList. Ids not listed get no names.
     */
    private void DefineApostasValendo() {
        switch (aposta_id) {
            case "1":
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
            case "29":
                apostasValendoList = "Lotinho";
                AdicionaIdValendoList("29");
                break;
            case "4":
                apostasValendoList = "Unidade";
                AdicionaIdValendoList("4");
                break;
            case "5":
                apostasValendoList = "Grupo";
                AdicionaIdValendoList("5");
                break;
            case "6":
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
            case "9":
                apostasValendoList = "Duque de Grupo";
                AdicionaIdValendoList("6");
                break;
            case "10":
                apostasValendoList = "Duque de Dezena,Duque de Grupo,Terno de Grupo";
                AdicionaIdValendoList("9,6,7");
                break;
            case "12":
                apostasValendoList = "Centena Invertida,Milhar Centena Invertida,Milhar Invertida";
                AdicionaIdValendoList("11,12,13");
                break;
            case "13":
                apostasValendoList = "Centena Invertida,Milhar Centena Invertida,Milhar Invertida";
                AdicionaIdValendoList("11,12,13");
                break;
            case "11":
                apostasValendoList = "Centena Invertida";
                AdicionaIdValendoList("11");
                break;
            case "18":
                apostasValendoList = "PV,PVV";
                AdicionaIdValendoList("18,19");
                break;
            case "19":
                apostasValendoList = "PV,PVV";
                AdicionaIdValendoList("18,19");
                break;
            case "87":
                apostasValendoList = "Duque de Grupo,Terno de Grupo,Duque de Dezena,Terno de Dezena,Duque de Grupo EMD,Terno de Grupo EMD";
                AdicionaIdValendoList("6,7,9,10,86,87");
                break;
            case "86":
                apostasValendoList = "Duque de Grupo,Terno de Grupo,Duque de Dezena,Terno de Dezena,Duque de Grupo EMD";
                AdicionaIdValendoList("6,7,9,10,86");
                break;
            default:
                apostasValendoList = "";
                break;
        }

        // Instant pules use a shorter table that leaves out the inverted types; ids absent from it
        // get no names.
        if (DE.pule_instantanea) {
            switch (aposta_id) {

                case "1":
                    apostasValendoList = "Milhar,Centena,Dezena,Unidade,Milhar Centena,Duque de Dezena";
                    AdicionaIdValendoList("1,2,3,4,8,9");
                    break;
                case "2":
                    apostasValendoList = "Centena,Dezena,Unidade";
                    AdicionaIdValendoList("2,3,4");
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
                case "6":
                    apostasValendoList = "Duque de Grupo,Duque de Dezena";
                    AdicionaIdValendoList("6,9");
                    break;
                case "7":
                    apostasValendoList = "Duque de Grupo,Terno de Grupo,Duque de Dezena,Terno de Dezena";
                    AdicionaIdValendoList("6,7,9,10");
                    break;
                case "8":
                    apostasValendoList = "Milhar,Centena,Dezena,Unidade,Milhar Centena,Duque de Dezena";
                    AdicionaIdValendoList("1,2,3,4,8,9");
                    break;
                case "9":
                    apostasValendoList = "Duque de Grupo";
                    AdicionaIdValendoList("6");
                    break;
                case "10":
                    apostasValendoList = "Duque de Dezena,Duque de Grupo,Terno de Grupo";
                    AdicionaIdValendoList("9,6,7");
                    break;
                default:
                    apostasValendoList = "";
                    break;
            }
        }

    }

    /**
     * The list is cleared first, so only the ids of the latest call remain.
     */
    private void AdicionaIdValendoList(String ids) {
        valendo_id_lista.clear();
        if (ids.contains(",")) {
            for (String str : ids.split(","))
                valendo_id_lista.add(str);
        } else {
            valendo_id_lista.add(ids);
        }

    }

    /**
     * colocacao_tipo is parsed as an array resource id for the spinner's options.
     */
    private void DefineSpinnerColocacoes() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, Integer.valueOf(colocacao_tipo), R.layout.big_spinner_style);
        spColocacao.setAdapter(adapter);
    }

    /**
     * The parameter hides the field of the same name. "Super Sete" has its own option arrays;
     * other bets choose by id, with Colocacao_simples for unknown ids.
     */
    private void DefineColocacaoTipoValendo(String aposta_id) {
        ArrayAdapter<CharSequence> adapter;

        if (DE.aposta_especial_selecionada.equals("Super Sete")) {
            if (aposta_id.equals("6"))
                adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_dg_s7, R.layout.big_spinner_style);
            else if (aposta_id.equals("7"))
                adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_tg_s7, R.layout.big_spinner_style);
            else if (aposta_id.equals("9"))
                adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_ddz_tdz_s7, R.layout.big_spinner_style);
            else if (aposta_id.equals("10"))
                adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_ddz_tdz_s7, R.layout.big_spinner_style);
            else
                adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_1_unica, R.layout.big_spinner_style);
        } else {
            switch (aposta_id) {
                case "1":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_simples, R.layout.big_spinner_style);
                    break;
                case "2":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_simples, R.layout.big_spinner_style);
                    break;
                case "3":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_simples, R.layout.big_spinner_style);
                    break;
                case "4":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_simples, R.layout.big_spinner_style);
                    break;
                case "5":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_simples, R.layout.big_spinner_style);
                    break;
                case "6":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_dg_vales, R.layout.big_spinner_style);
                    break;
                case "7":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_tg_vales, R.layout.big_spinner_style);
                    break;
                case "8":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_simples, R.layout.big_spinner_style);
                    break;
                case "9":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_15_unica, R.layout.big_spinner_style);
                    break;
                case "10":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_15_unica, R.layout.big_spinner_style);
                    break;
                case "11":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_simples, R.layout.big_spinner_style);
                    break;
                case "12":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_simples, R.layout.big_spinner_style);
                    break;
                case "13":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_simples, R.layout.big_spinner_style);
                    break;
                case "18":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_15_unica, R.layout.big_spinner_style);
                    break;
                case "19":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_15_unica, R.layout.big_spinner_style);
                    break;
                case "29":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_lotinho, R.layout.big_spinner_style);
                    break;
                case "86":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_dg_emd_vales, R.layout.big_spinner_style);
                    break;
                case "87":
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_tg_emd_vales, R.layout.big_spinner_style);
                    break;
                default:
                    adapter = ArrayAdapter.createFromResource(this, R.array.Colocacao_simples, R.layout.big_spinner_style);
                    break;
            }
        }

        spColocacao.setAdapter(adapter);
    }

    /**
     * Turns a spinner option into col1/col2 and a symbol written into the placement fields, and
     * sets the id for options that make their own bet type.
     */
    private void DefineSpColocacoesOnItemSelected() {
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                String colocado_op = spColocacao.getItemAtPosition(position).toString();

                // An option blocked by a cotada resets the spinner to its first item and stops
                // here.
                if (!VerificaCotadaColocacao(colocado_op)) return;

                colSimbolo = "/";

                // Restores the original id, so an id set by an earlier option such as "Centena 3x"
                // does not carry over.
                aposta_id = aposta_id_org;

                int col1;
                int col2;

                switch (colocado_op) {
                    case "1\u00BA ao 2\u00BA":
                        col1 = 1;
                        col2 = 1;
                        colSimbolo = "/";
                        break;
                    case "1\u00BA ao 3\u00BA":
                        col1 = 1;
                        col2 = 1;
                        colSimbolo = "/";
                        break;
                    case "1\u00BA ao 4\u00BA":
                        col1 = 1;
                        col2 = 4;
                        colSimbolo = "/";
                        break;
                    case "1\u00BA ao 5\u00BA":
                        col1 = 1;
                        col2 = 5;
                        colSimbolo = "/";
                        break;
                    case "Milhar Centena 3x":
                        col1 = 1;
                        col2 = 5;
                        aposta_id = "32";
                        colSimbolo = "/";
                        break;
                    // Shows the free placement fields with "E" as separator; writing "0" into them
                    // lets their watchers clear them, so both start empty.
                    case "DG Colocado":
                        colSimbolo = "E";
                        aposta_id = "42";
                        spColocacao.setVisibility(View.INVISIBLE);
                        edtColocacao1.setVisibility(View.VISIBLE);
                        edtColocacao2.setVisibility(View.VISIBLE);
                        txtBarra.setVisibility(View.VISIBLE);
                        txtBarra.setText("E");
                        edtColocacao1.requestFocus();
                        col1 = 0;
                        col2 = 0;
                        break;
                    case "Centena 3x":
                        aposta_id = "30";
                        col1 = 1;
                        col2 = 5;
                        colSimbolo = "/";
                        break;
                    case "Centena 4x":
                        aposta_id = "46";
                        col1 = 1;
                        col2 = 5;
                        colSimbolo = "/";
                        break;
                    case "1\u00BA E 1\u00BA ao 4\u00BA":
                        col1 = 1;
                        col2 = 4;
                        colSimbolo = "M";
                        break;
                    case "1\u00BA E 1\u00BA ao 5\u00BA":
                        col1 = 1;
                        col2 = 5;
                        colSimbolo = "M";
                        break;
                    case "1a3-2a4-3a5":
                        col1 = 1;
                        col2 = 5;
                        colSimbolo = "T";
                        break;
                    case "3":
                        col1 = 3;
                        col2 = 3;
                        colSimbolo = "/";
                        break;
                    case "4":
                        col1 = 4;
                        col2 = 4;
                        colSimbolo = "/";
                        break;
                    case "5":
                        col1 = 5;
                        col2 = 5;
                        colSimbolo = "/";
                        break;
                    case "RP":
                        col1 = 1;
                        col2 = 1;
                        colSimbolo = "/";
                        break;
                    case "RGDM":
                        col1 = 1;
                        col2 = 5;
                        colSimbolo = "/";
                        break;
                    // Shows the three TG fields instead of the spinner; the col values written
                    // below go to the two-field row, which MontaBloco ignores for TG.
                    case "TG Colocado":
                        colSimbolo = "E";
                        aposta_id = "43";

                        spColocacao.setVisibility(View.INVISIBLE);
                        edtTgCol1.setVisibility(View.VISIBLE);
                        edtTgCol2.setVisibility(View.VISIBLE);
                        edtTgCol3.setVisibility(View.VISIBLE);
                        txtBarra2.setVisibility(View.VISIBLE);
                        txtBarra3.setVisibility(View.VISIBLE);
                        txtBarra2.setText("E");
                        txtBarra3.setText("E");
                        edtTgCol1.requestFocus();
                        col1 = 1;
                        col2 = 0;
                        break;
                    case "3 4 5":
                        col1 = 3;
                        col2 = 5;
                        colSimbolo = "/";
                        break;
                    // Free placement with "/" as separator; both fields start empty, as with DG
                    // Colocado.
                    case "Outra":
                        colSimbolo = "/";
                        spColocacao.setVisibility(View.INVISIBLE);
                        edtColocacao1.setVisibility(View.VISIBLE);
                        edtColocacao2.setVisibility(View.VISIBLE);
                        txtBarra.setVisibility(View.VISIBLE);
                        edtColocacao1.requestFocus();
                        col1 = 0;
                        col2 = 0;
                        break;
                    case "1\u00BA Pr\u00EAmio":
                        col1 = 1;
                        col2 = 1;
                        colSimbolo = "/";
                        break;
                    case "Milhar 3x":
                        aposta_id = "31";
                        col1 = 1;
                        col2 = 5;
                        colSimbolo = "/";
                        break;
                    case "Milhar 4x":
                        aposta_id = "45";
                        col1 = 1;
                        col2 = 5;
                        colSimbolo = "/";
                        break;
                    case "1a2-2a3-3a4-4a5":
                        col1 = 1;
                        col2 = 5;
                        colSimbolo = "T";
                        break;
                    case "RP/RGDM":
                        col1 = 1;
                        col2 = 5;
                        colSimbolo = "M";
                        break;
                    default:
                        col1 = 1;
                        col2 = 0;
                        break;
                }
                // Writing the fields runs their watchers. MontaBloco reads placements from these
                // fields, so "1º ao 5º" gives "1" and "5" with symbol "/".
                edtColocacao1.setText(col1 + "");
                edtColocacao2.setText(col2 + "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };

        spColocacao.setOnItemSelectedListener(listener);
    }

    /**
     * Showing the keyboard targets edtValor whatever view is passed; hiding uses the given view's
     * window token, or a new View when v is null.
     */
    private void ExibirTeclado(final View v, boolean visivel) {
        final View view;
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visivel)
            mInputMethodManager.showSoftInput(edtValor, InputMethodManager.SHOW_IMPLICIT);
        else {
            view = v == null ? new View(getApplicationContext()) : v;
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * true stretches cl1 to its parent and false wraps its content; requestLayout applies the
     * change.
     */
    private void ExpandirLayout(boolean force) {

        if (force)
            cl1.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        else
            cl1.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        cl1.requestLayout();
    }

    /**
     * Moves to the post-block stage. Leaving the valendo stage restores two-digit placement fields
     * where onCreate had set them, since btValendo narrowed them to one.
     */
    private void VerificaEstagioValendo() {
        if (estagioValendo) {
            estagioValendo = false;
            if (aposta.equals("Centena Uruguaia") || DE.praticaExt10lin)
                RedefinirMaxCaractColocaco(2);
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

        txtPule_total_valor.setText(String.format("%.2f", Double.valueOf(DE.pule_total_valor / 100.0)));
        // Another bet is offered while the pule holds 50 numbers or fewer.
        if (DE.pule_total_apostas <= 50)
            btMaisApostas.setVisibility(View.VISIBLE);
        // btValendo shows while the bet allows vales and qtdd_vales is at most 4, so up to five
        // valendo blocks can follow.
        if (apta_valendo && qtdd_vales <= 4)
            btValendo.setVisibility(View.VISIBLE);
    }

    /**
     * Counts how many digits of each cotada appear in the bet, each bet position used once. The
     * centena types drop the cotada's first digit. Milhar Invertida is refused when all four
     * digits match (cotada "1234", bet "4321"); centena types when three do. An exception ends the
     * check and accepts the bet.
     */
    private boolean Confere_Cotada_Invertida(String aposta) {

        if (!DE.confere_cotada_invertida) return true;
        try {
            for (String s : DE.cotadas) {
                if (s != null) {
                    if (this.aposta.equals("Centena Invertida") || this.aposta.equals("Milhar Centena Invertida"))
                        s = s.substring(1, s.length());

                    ArrayList<Integer> cotadasInv = new ArrayList<>();
                    int digitos = 0;

                    for (int i = 0; i < s.length(); i++) {
                        String dig1 = s.substring(i, i + 1); //digito da cotada
                        for (int j = 0; j < aposta.length(); j++) { //procura o digito na aposta

                            String dig2 = aposta.substring(j, j + 1);
                            if (!cotadasInv.contains(j) && dig1.equals(dig2)) { //cada posicao da aposta conta uma vez so
                                digitos += 1;
                                cotadasInv.add(j);
                                break;
                            }
                        }
                    }
                    if (this.aposta.equals("Milhar Invertida") && digitos > 3) {
                        return false;
                    } else if ((this.aposta.equals("Centena Invertida") || this.aposta.equals("Milhar Centena Invertida")) && digitos > 2) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Milhar types are refused when their first four characters equal a cotada; a cotada with the
     * same last three digits clears valer_c. Centena types are refused when their last three
     * characters equal characters 1 to 3 of a cotada. With cotada "5678": "5678" is refused,
     * "1678" accepted with valer_c cleared, "678" refused as Centena.
     */
    private boolean Confere_Cotada_Direta(String val) {

        try {
            if (aposta.equals("Milhar") || aposta.equals("Milhar Centena")) {
                String milhar = val.substring(0, 4);
                for (String cotada : DE.cotadas) {
                    if (cotada != null && cotada.equals(milhar)) {
                        return false;
                    }
                }
                for (String cotada : DE.cotadas) {
                    if (cotada != null && cotada.substring(1, cotada.length()).equals(milhar.substring(1, milhar.length())))
                        valer_c = false;
                }

            }
            if (aposta.equals("Centena") || aposta.equals("Milhar Centena")) {
                String centena = val.substring(val.length() - 3, val.length());
                for (String cotada : DE.cotadas) {
                    if (cotada != null && cotada.substring(1, 4).equals(centena)) {
                        return false;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Clears flags instead of refusing the bet. Per cotada, the first pass clears valer_m when
     * more than three digits match, and the second clears valer_c_inv when more than two match.
     * For Milhar bets the second pass drops the cotada's first digit. Any exception clears both
     * flags.
     */
    private void Confere_Cotada_Invertida_Indireta(String aposta) {

        if (!DE.confere_cotada_invertida) return;
        try {
            for (String s : DE.cotadas) {
                if (s != null) {
                    ArrayList<Integer> cotadasInv = new ArrayList<>();
                    if (this.aposta.equals("Centena")) s = s.substring(1, s.length());
                    int digitos = 0;

                    for (int i = 0; i < s.length(); i++) {
                        String dig1 = s.substring(i, i + 1); //digito da cotada
                        for (int j = 0; j < aposta.length(); j++) { //procura o digito na aposta

                            String dig2 = aposta.substring(j, j + 1);
                            if (!cotadasInv.contains(j) && dig1.equals(dig2)) { //cada posicao da aposta conta uma vez so
                                digitos += 1;
                                cotadasInv.add(j);
                                break;
                            }
                        }
                    }
                    if (digitos > 3) {
                        valer_m = false;
                    }
                }
                if (s != null) {
                    ArrayList<Integer> cotadasInv = new ArrayList<>();
                    if (this.aposta.contains("Milhar")) s = s.substring(1, s.length());
                    int digitos = 0;

                    for (int i = 0; i < s.length(); i++) {
                        String dig1 = s.substring(i, i + 1); //digito da cotada
                        for (int j = 0; j < aposta.length(); j++) { //procura o digito na aposta

                            String dig2 = aposta.substring(j, j + 1);
                            if (!cotadasInv.contains(j) && dig1.equals(dig2)) { //cada posicao da aposta conta uma vez so
                                digitos += 1;
                                cotadasInv.add(j);
                                break;
                            }
                        }
                    }
                    if (digitos > 2) {
                        valer_c_inv = false;
                    }
                }
            }
        } catch (Exception ex) {
            valer_m = false;
            valer_c_inv = false;
        }
    }

    /**
     * Refuses the multiplied placements (3x, 4x) that a cleared cotada flag rules out; resetting
     * the spinner runs its listener again with the first option.
     */
    private boolean VerificaCotadaColocacao(String colocado_op) {
        if (aposta.equals("Milhar Centena") && (!valer_m || !valer_c)) {
            if (colocado_op.equals("Milhar Centena 3x") || colocado_op.equals("Milhar Centena 4x")) {
                spColocacao.setSelection(0);
                Toast.makeText(getApplicationContext(), "Não poderá valer como " + colocado_op + " devido à uma aposta cotada", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if (aposta.contains("Milhar") && !valer_m) {
            if (colocado_op.equals("Milhar 3x") || colocado_op.equals("Milhar 4x")) {
                spColocacao.setSelection(0);
                Toast.makeText(getApplicationContext(), "Não poderá valer como " + colocado_op + " devido à uma aposta cotada", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if (aposta.contains("Centena") && !valer_c) {
            if (colocado_op.equals("Centena 3x") || colocado_op.equals("Centena 4x")) {
                spColocacao.setSelection(0);
                Toast.makeText(getApplicationContext(), "Não poderá valer como " + colocado_op + " devido à uma aposta cotada", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Whenever the screen comes back, a false result from Logoff.verifica_hora_reg_x_atual clears
     * the status and sends the user to Login. A ParseException is printed and the screen stays.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!Logoff.verifica_hora_reg_x_atual()) {
                Intent intent2 = new Intent(this, Login.class);
                startActivity(intent2);
                DE.Limpa_Status();
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The delete item is added only outside the valendo stage; btValendo calls this again after
     * setting estagioValendo. Index 0 is the only item, so it maps to LimpaApostaLista.
     */
    private void SetSwipe() {
        // Create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.RED));
                // set item width
                openItem.setWidth(150);
                openItem.setTitle("Apagar");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);

                if (!estagioValendo) menu.addMenuItem(openItem);// add to menu
            }
        };

        lvApostas.setMenuCreator(creator);

        lvApostas.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0: //apagar
                        LimpaApostaLista(position);
                        break;
                }
                return false;
            }
        });

        lvApostas.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);
    }

    /**
     * Cancelable alert with no action; the caller has already cleared the field.
     */
    private void Alerta_Cotada() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Essa aposta está cotada e não pode ser jogada.")
                .setCancelable(true)
                .setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle("Aposta cotada");
        alert.show();
    }

    /**
     * Checks the placement before a block is built. Options containing "Colocado" raise
     * limite_colocacao to 5. DG Colocado needs two different placements. TG needs three fields,
     * the others two.
     */
    private boolean ValidaColocacao() {
        if (spColocacao.getSelectedItem().toString().contains("Colocado"))
            limite_colocacao = 5;//limite colocado

        if (spColocacao.getSelectedItem().toString().equals("DG Colocado")) {
            if (edtColocacao1.getText().toString().equals(edtColocacao2.getText().toString())) {
                Toast.makeText(Lanc_Set_19.this, "Colocação incorreta.", Toast.LENGTH_LONG).show();
                edtColocacao2.requestFocus();
                return false;
            }
        }
        if (!spColocacao.getSelectedItem().toString().equals("TG Colocado")) {
            if (edtColocacao1.getText().toString().equals("") || edtColocacao2.getText().toString().equals("")) {
                Toast.makeText(Lanc_Set_19.this, "Colocação incompleta.", Toast.LENGTH_LONG).show();
                edtColocacao2.requestFocus();
                return false;
            }
        } else {
            if (edtTgCol1.getText().toString().equals("") || edtTgCol2.getText().toString().equals("") ||
                    edtTgCol3.getText().toString().equals("")) {
                Toast.makeText(Lanc_Set_19.this, "Colocação incompleta.", Toast.LENGTH_LONG).show();
                edtTgCol1.requestFocus();
                return false;
            }
        }

        // When two-digit placements are allowed, a first placement above the second is refused and
        // both cleared: 7 and 3 fails, 3 and 7 passes.
        if ((aposta.equals("Centena Uruguaia") || DE.praticaExt10lin) && (Integer.valueOf(edtColocacao1.getText().toString()) > Integer.valueOf(edtColocacao2.getText().toString()))) {
            edtColocacao1.setText("");
            edtColocacao2.setText("");
            Toast.makeText(Lanc_Set_19.this, "Colocação inválida.", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Encodes DE.blocos as zero-padded fields: a two-digit count of base blocks and "@", then each
     * base block as separator, id, placement, count, numbers and value, and each run of vales as
     * run length plus id, placement and value per vale.
     */
    private void MontagemStringPule() {
        int tam = DE.blocos.size();
        int qtdd_blocos_base = 0;

        //calcula qtdd apostas base
        for (Bloco b : DE.blocos)
            if (b.getTipo() == 0) qtdd_blocos_base++;

        DE.total_apostas_base = qtdd_blocos_base;

        pule_str = AcresceZerosAEsq(qtdd_blocos_base + "", 2);
        pule_str += "@";//Separador
        String colSpec = "", col1, col2, col3, aposta_id;
        int vlr_pule_sem_desconto = 0;
        boolean ja_adicionou_qtdd_vales = false;
        // 2 means no previous block; 0 and 1 are the block types and choose the separator written
        // before a base block.
        int tipoAnterior = 2;//ainda nao ha bloco anterior
        for (int i = 0; i < tam; i++) {
            int tipoPule = DE.blocos.get(i).getTipo();
            String ap[] = DE.blocos.get(i).getApostas();
            aposta_id = DE.blocos.get(i).getId();
            col1 = DE.blocos.get(i).getCol1();
            col2 = DE.blocos.get(i).getCol2();

            col3 = DE.blocos.get(i).getCol3();
            String colsimb = DE.blocos.get(i).getColSimbolo();
            int vlr = DE.blocos.get(i).getValor();

            // Raw values are summed here; the surcharge below changes only the amounts written
            // into the string, and DE.pule_total_valor keeps this raw sum.
            vlr_pule_sem_desconto += vlr;
            // After the loop this flag reflects the last block.
            DE.ultima_aposta_foi_vale = (tipoPule == 1);//atualiza status se ultima aposta foi vale

            //Se houver acréscimo
            if (DE.pos_desc_acres.equals("2"))
                vlr = (int) (vlr * (((100.0 + (Double.valueOf(DE.pos_percentual))) / 100.0)));

            // A base block after another base block writes "00@" first (zero vales, then
            // separator), after a vale just "@", and at the start nothing.
            if (tipoPule == 0) {
                if (tipoAnterior == 0) {
                    pule_str += "00@" + AcresceZerosAEsq(aposta_id, 2);
                }
                if (tipoAnterior == 1) {
                    pule_str += "@" + AcresceZerosAEsq(aposta_id, 2);
                }
                if (tipoAnterior == 2) {
                    pule_str += AcresceZerosAEsq(aposta_id, 2);
                }

                // With DE.praticaExt10lin, a placement above 7, or above 6 for ids 1, 8, 12 and
                // 13, sets DE.pule_tem_col_10lin.
                if (DE.praticaExt10lin) {
                    if (Integer.parseInt(col1) > 7 || Integer.parseInt(col2) > 7) {
                        DE.pule_tem_col_10lin = true;
                    }
                    if ((aposta_id.equals("1") || aposta_id.equals("13")) || aposta_id.equals("8") || aposta_id.equals("12"))
                        if (Integer.parseInt(col1) > 6 || Integer.parseInt(col2) > 6) {
                            DE.pule_tem_col_10lin = true;
                        }
                }


                // Placement 10 is written as "0" so it fits one character, except for id 20, whose
                // placements are two digits.
                if (col1.equals("10") && !aposta_id.equals("20")) col1 = "0";
                if (col2.equals("10") && !aposta_id.equals("20")) col2 = "0";
                // Col3 is empty except for TG blocks: col1 "1", col2 "10" and "/" give "10/".
                String colocacao = col1 + col2 + col3 + colsimb;
                pule_str += colocacao;

                String st = "";

                int total_tam_bloco = 0;

                // Each number loses its dashes, is left-padded to 10 and followed by its length
                // digit, with 10 written as 0: "05-12" becomes "0000000512" + "4".
                for (String a : ap) {
                    a = a.replace("-", "");
                    int tp = a.length();
                    if (tp == 10) tp = 0;

                    // Numbers over 10 digits are cut into 10-digit chunks: "12345678901234" gives
                    // "1234567890" + "0" and "0000001234" + "4". The count becomes the chunk count
                    // and the value is multiplied by it.
                    if (a.length() > 10) {
                        ArrayList<String> dz_list = new ArrayList<>();

                        for (int j = 0; j < a.length(); j += 10) {
                            int fim = (j + 10) > a.length() ? a.length() : j + 10;
                            dz_list.add(a.substring(j, fim));
                        }
                        for (String a2 : dz_list) {
                            st += (a2.length() == 10) ? a2 + "0" : AcresceZerosAEsq(a2, 10) + "" + a2.length();
                            total_tam_bloco = dz_list.size();
                        }

                        vlr *= total_tam_bloco; //divide a aposta longa em varios palpites
                    }
                    else {
                        while (a.length() < 10) a = "0" + a;
                        a += "" + tp;
                        st += a;
                    }
                }
                // Two-digit count, the numbers, then a six-digit value: three numbers at 1250 end
                // with "03" … "001250".
                pule_str += AcresceZerosAEsq((total_tam_bloco == 0) ? ap.length + "" : total_tam_bloco + "", 2) + st + (AcresceZerosAEsq(vlr + "", 6));
                ja_adicionou_qtdd_vales = false;
            }

            if (tipoPule == 1)//Aposta Apta Valendo
            {
                // The first vale of a run writes how many vales follow, counting up to five blocks
                // ahead and stopping at a base block; reads past the end of the list are caught.
                if (ja_adicionou_qtdd_vales == false) {
                    ja_adicionou_qtdd_vales = true;
                    int tmp = 0;
                    for (int k = i; k < i + 5; k++) {
                        try {
                            if (DE.blocos.get(k).getTipo() == 0) break;
                            else if (DE.blocos.get(k).getTipo() == 1)
                                tmp++;
                        } catch (Exception e) {
                        }
                    }
                    pule_str += AcresceZerosAEsq(tmp + "", 2);
                }

                // Different placements give both digits ("15"), equal ones a space and the digit
                // (" 1"), "M" gives col1 + "M", and ids 42/43 all placements.
                if (!col1.equals(col2) && colsimb.equals("/")) colSpec = col1 + col2;
                if (col1.equals(col2) && colsimb.equals("/")) colSpec = " " + col1;
                if (colsimb.equals("M")) colSpec = col1 + "M";
                if (aposta_id.equals("42") || aposta_id.equals("43"))
                    colSpec = col1 + col2 + col3;
                // Id 2 with placements 1 and 5 and value 300 writes "0215000300".
                pule_str += AcresceZerosAEsq(aposta_id, 2) + colSpec + AcresceZerosAEsq(vlr + "", 6);
            }
            tipoAnterior = tipoPule;
        }

        //guarda o valor sem acréscimo
        DE.pule_total_valor = vlr_pule_sem_desconto;

        // Stores DE.ID() and the finished string, then opens Lanc_Finalizar.
        DE.id_atual = DE.ID();
        DE.pule_str = pule_str;
        Intent i = new Intent(Lanc_Set_19.this, Lanc_Finalizar.class);
        startActivity(i);
    }

    /**
     * Pads on the left and does not truncate: ("7", 2) gives "07", ("123", 2) stays "123".
     */
    private String AcresceZerosAEsq(String s, int stringLength) {
        if (s.length() < stringLength) {
            while (s.length() < stringLength) {
                s = "0" + s;
            }

        }
        return s;
    }

}
