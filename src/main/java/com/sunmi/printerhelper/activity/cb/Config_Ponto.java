/*
 * Provides a settings screen for the point. An operator number plus a six-character daily code
 * unlocks the editable fields, and each edit is written to the "MyPref" SharedPreferences file
 * right away and mirrored into static fields of DE. onCreate binds the views, attaches the switch
 * and checkbox listeners, fills the fields from DE through Buscar_e_Preencher_Dados, and only then
 * attaches the text and spinner listeners, so loading does not write the texts back. SenhaDia
 * computes the expected code from DE.data_hora_server and the operator number. onResume returns to
 * Login when Logoff reports the session expired, and the back key goes to Principal.
 */
package com.sunmi.printerhelper.activity.cb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.sunmi.printerhelper.R;

import java.text.ParseException;

/**
 * Keeps no saved state of its own: every setting lives in SharedPreferences and DE, so recreating
 * the activity reloads everything from DE in onCreate.
 */
public class Config_Ponto extends AppCompatActivity {

    /**
     * Operator number typed before the daily code; its integer value is the multiplier passed to
     * SenhaDia.
     */
    private EditText edtOp2;
    /**
     * Daily code field; the check against SenhaDia runs only once it holds exactly six characters.
     */
    private EditText edtSenhaConf;
    /**
     * A TextInputLayout rather than an EditText, so its text is read and written through
     * getEditText().
     */
    private TextInputLayout edtNomePonto;
    private EditText edtNumeroPonto;
    private EditText edtDiasReclamacao;
    private EditText edtLimiteReimpressao;
    private Spinner spLinhasResultado;
    private Spinner spBichos;
    private TextView lbApEsp;
    private TextView lbTitulo;
    private TextView lbBichos;
    private TextView lbNumPonto;
    private TextView lbLinhas;
    private TextView lbDias;
    private TextView lbXaodia;
    private Switch swExtenderSessao;
    private Switch swValidar;
    private CheckBox cbReimpressao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config__ponto);

        edtNomePonto = findViewById(R.id.edtNomePonto);
        edtNumeroPonto = findViewById(R.id.edtNumeroPonto);
        edtDiasReclamacao = findViewById(R.id.edtDiasReclamacao);
        edtOp2 = findViewById(R.id.edtOp2);
        edtSenhaConf = findViewById(R.id.edtSenhaConf);
        edtLimiteReimpressao = findViewById(R.id.edtLimiteReimpressao);
        spLinhasResultado = findViewById(R.id.spLinhasResultado);
        spBichos = findViewById(R.id.spBichos);
        lbApEsp = findViewById(R.id.lbApEsp);
        lbTitulo = findViewById(R.id.lbTitulo);
        lbBichos = findViewById(R.id.lbBichos);
        lbNumPonto =findViewById(R. id.lbNumPonto);
        lbLinhas = findViewById(R.id.lbLinhas);
        lbDias = findViewById(R.id.lbDias);
        lbXaodia = findViewById(R.id.lbXaodia);
        swExtenderSessao= findViewById(R.id.swExtenderSessao);
        swValidar= findViewById(R.id.swValidar);
        cbReimpressao= findViewById(R.id.cbReimpressao);


        // Entries come from array resources; linhas_resultado is stored as the item text, and
        // Buscar_e_Preencher_Dados maps it back to a position.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.linhas_resultado, R.layout.big_spinner_style);
        spLinhasResultado.setAdapter(adapter);

        // For spBichos the stored value is the selected item id, which ArrayAdapter reports as the
        // position, so it goes straight back into setSelection.
        ArrayAdapter<CharSequence> adapter_bichos = ArrayAdapter.createFromResource(this, R.array.nomes_bichos, R.layout.big_spinner_style);
        spBichos.setAdapter(adapter_bichos);

        // In DE.MODO_DEV_DEBUG the unlock step is skipped and the fields get the same visibility
        // that a correct code would give them.
        if (DE.MODO_DEV_DEBUG) {
            Toast.makeText(Config_Ponto.this, "MODO DEV - DEBUG - NÃO USAR EM PRODUÇÃO", Toast.LENGTH_SHORT).show();

            edtOp2.setVisibility(View.INVISIBLE);
            edtSenhaConf.setVisibility(View.INVISIBLE);
            edtNomePonto.setVisibility(View.VISIBLE);
            edtNumeroPonto.setVisibility(View.VISIBLE);
            edtDiasReclamacao.setVisibility(View.VISIBLE);
            edtLimiteReimpressao.setVisibility(View.VISIBLE);
            spLinhasResultado.setVisibility(View.VISIBLE);
            spBichos.setVisibility(View.VISIBLE);
            lbBichos.setVisibility(View.VISIBLE);

            lbTitulo.setVisibility(View.VISIBLE);
            lbNumPonto.setVisibility(View.VISIBLE);
            lbLinhas.setVisibility(View.VISIBLE);
            lbDias.setVisibility(View.VISIBLE);
            lbXaodia.setVisibility(View.VISIBLE);
            swExtenderSessao.setVisibility(View.VISIBLE);
            swValidar.setVisibility(View.VISIBLE);
            cbReimpressao.setVisibility(View.VISIBLE);

            // Called with force false, so it hides the soft keyboard after the fields are
            // revealed.
            ExibirTeclado(edtNomePonto,false);
        }

        // Writes both the preference and DE.reimpressao, so the running session sees the change
        // without rereading preferences.
        cbReimpressao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();

                DE.reimpressao = isChecked;
                editor.putBoolean("reimpressao",isChecked);
                editor.apply();
            }
        });

        // Input shorter than six characters is never checked against the code. A wrong
        // six-character code clears the field so the user types it again.
        edtSenhaConf.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String senha_dia;

                if (s.length() == 6 && !edtOp2.getText().toString().equals("")) {
                    // Integer.valueOf parses the operator number, and SenhaDia multiplies by it,
                    // so different operators get different codes on the same day.
                    senha_dia = SenhaDia(Integer.valueOf(edtOp2.getText().toString()));

                    if (s.toString().equals(senha_dia)) {
                        edtOp2.setVisibility(View.INVISIBLE);
                        edtSenhaConf.setVisibility(View.INVISIBLE);
                        edtNomePonto.setVisibility(View.VISIBLE);
                        edtNumeroPonto.setVisibility(View.VISIBLE);
                        edtDiasReclamacao.setVisibility(View.VISIBLE);
                        edtLimiteReimpressao.setVisibility(View.VISIBLE);
                        spLinhasResultado.setVisibility(View.VISIBLE);
                        spBichos.setVisibility(View.VISIBLE);
                        lbBichos.setVisibility(View.VISIBLE);

                        lbTitulo.setVisibility(View.VISIBLE);
                        lbNumPonto.setVisibility(View.VISIBLE);
                        lbLinhas.setVisibility(View.VISIBLE);
                        lbDias.setVisibility(View.VISIBLE);
                        lbXaodia.setVisibility(View.VISIBLE);
                        swExtenderSessao.setVisibility(View.VISIBLE);
                        swValidar.setVisibility(View.VISIBLE);
                        cbReimpressao.setVisibility(View.VISIBLE);

                        ExibirTeclado(edtNomePonto,false);

                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Senha incorreta", Toast.LENGTH_SHORT).show();
                        // setText("") re-enters afterTextChanged with an empty Editable; both
                        // checks then fail, so the re-entry ends there.
                        edtSenhaConf.setText("");
                    }
                }

                // Runs after the six-character check and also catches any text typed before an
                // operator number exists: it clears that text and moves focus back to edtOp2.
                if (edtOp2.getText().toString().equals("") && s.length() > 0) {
                    Toast.makeText(getApplicationContext(), "Primeiro, digite um número de operador.", Toast.LENGTH_LONG).show();
                    edtSenhaConf.setText("");
                    edtOp2.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

    // Opens Config_Ponto_Apostas_Especiais and finishes this activity, so it is no longer on the
    // back stack behind that screen.
    lbApEsp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;

            intent = new Intent(Config_Ponto.this, Config_Ponto_Apostas_Especiais.class);
            startActivity(intent);

            finish();
        }

    });

        // Only a boolean is stored. The limit that takes effect is DE.limite_minutos_logoff, set
        // to DE.logoff_longo or DE.logoff_curto, and Buscar_e_Preencher_Dados derives the switch
        // state back by comparing against DE.logoff_longo.
        swExtenderSessao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();

                if (isChecked) {
                    DE.limite_minutos_logoff = DE.logoff_longo;
                } else {
                    DE.limite_minutos_logoff = DE.logoff_curto;
                }
                editor.putBoolean("extender_sessao", isChecked);
                editor.apply();
            }
        });

        // Only persisted here. The initial load in Buscar_e_Preencher_Dados is the only other
        // place this screen reads funcao_validar.
        swValidar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();

                editor.putBoolean("funcao_validar", isChecked);
                editor.apply();
            }
        });


        // Runs after the switch and checkbox listeners exist but before the text and spinner
        // listeners. A setChecked that changes state re-runs the former and rewrites the same
        // values, while setText on the fields triggers no write.
        Buscar_e_Preencher_Dados();

        edtNomePonto.getEditText().addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Any edit to the name fills an empty edtDiasReclamacao with "3". That setText
                // fires the edtDiasReclamacao watcher, which also persists "3".
                if (edtDiasReclamacao.getText().toString().equals(""))
                    edtDiasReclamacao.setText("3");

                SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor insere = sp.edit();

                String str = edtNomePonto.getEditText().getText().toString();
                insere.putString("nome_ponto", str);

                // commit writes synchronously on the UI thread and returns once the value is
                // stored. The watchers for dias_reclamacao and bichos_nomen use apply, which
                // returns at once and writes in the background.
                insere.commit();
                DE.nome_ponto = str;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        edtOp2.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Moves focus to the code field once the operator number has two or more
                // characters.
                if (edtOp2.getText().toString().length() > 1) {
                    edtSenhaConf.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });



        edtNumeroPonto.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor insere = sp.edit();

                // Stored as raw text with no validation, so an empty field stores an empty string.
                String str = edtNumeroPonto.getText().toString();
                insere.putString("num_ponto", str);

                insere.commit();
                DE.num_ponto = str;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        edtDiasReclamacao.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor insere = sp.edit();

                String str = edtDiasReclamacao.getText().toString();
                insere.putString("dias_reclamacao", str);

                insere.apply();
                DE.dias_reclamacao = str;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        edtLimiteReimpressao.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor insere = sp.edit();

                // Empty or non-numeric text fails to parse and is stored as 0; clearing the field,
                // for example, writes 0.
                int str = 0;
                try{
                   str = Integer.valueOf(edtLimiteReimpressao.getText().toString());
                }
                catch(Exception e){}

                insere.putInt("limiteReimpressao", str);
                insere.commit();
                DE.limiteReimpressao = str;
				// Any change to the limit also zeroes DE.reprintsHoje, so counting restarts
				// against the new limit.
				DE.reprintsHoje = 0;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        spLinhasResultado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor insere = sp.edit();

                // Stores the item text, such as "7", not its position.
                String str = spLinhasResultado.getSelectedItem().toString();
                insere.putString("linhas_resultado", str);

                insere.commit();
                DE.linhas_resultado = str;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spBichos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor insere = sp.edit();

                // The id is turned into a string, such as "3", because DE.bichos and bichos_nomen
                // hold text.
                String str = spBichos.getSelectedItemId()+"";
                insere.putString("bichos_nomen", str);

                insere.apply();
                DE.bichos = str;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void Buscar_e_Preencher_Dados() {
        // Turns the stored line count into a spinner position by subtracting 5: "7" selects
        // position 2. A non-numeric value throws NumberFormatException here.
        int linhas_res = Integer.valueOf(DE.linhas_resultado)-5;

        SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        edtNomePonto.getEditText().setText(DE.nome_ponto);
        edtNumeroPonto.setText(DE.num_ponto);
        edtDiasReclamacao.setText(DE.dias_reclamacao);
        edtLimiteReimpressao.setText(DE.limiteReimpressao+"");
        spLinhasResultado.setSelection(linhas_res);
        // Parses DE.bichos back into the position stored by the spBichos listener.
        spBichos.setSelection(Integer.valueOf(DE.bichos));
        swExtenderSessao.setChecked(DE.limite_minutos_logoff == DE.logoff_longo);
        cbReimpressao.setChecked(DE.reimpressao);

        // funcao_validar is the only setting read from preferences here; every other value comes
        // from DE.
        boolean validar = sp.getBoolean("funcao_validar",false);
        swValidar.setChecked(validar);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base handler runs for every key. Only back also opens Principal and finishes this
        // activity.
        super.onKeyDown(keyCode, event);
        Intent intent;
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:

                intent = new Intent(Config_Ponto.this, Principal.class);
                startActivity(intent);
                finish();
                break;
        }
        return false;
    }

    // Daily password derived from the server date (dd, mm, yy) and the operator number
    private String SenhaDia(int num_oper) {
        // Reads fixed character ranges 6–8, 8–10 and 10–12 of DE.data_hora_server. A string
        // shorter than 12 characters throws StringIndexOutOfBoundsException.
        int dia = Integer.valueOf(DE.data_hora_server.substring(6, 8));
        int mes = Integer.valueOf(DE.data_hora_server.substring(8, 10));
        int ano_curto = Integer.valueOf(DE.data_hora_server.substring(10, 12));
        // The two-digit year is read as 20yy, so "24" gives 2024.
        int ano = (ano_curto + 2000);

        Double result =  dia * mes * ano * (ano * 0.36);
        result = result * 0.83;
        result = result * num_oper;

        // Divides by 10 until the value is at most 999999. For example, about 18,360,853.6 becomes
        // about 183,608.5 after two divisions.
        while (result > 999999)
            result = result / 10;

        String senha = result + "";
        // Keeps the first six characters of the Double's string form. In the example above,
        // "183608.5…" yields "183608".
        senha = senha.substring(0,6);

        return senha;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A ParseException from the session check is only printed, and the user stays on this
        // screen.
        try {
            // When the check returns false, Login is opened, DE.Limpa_Status() is called and this
            // activity is finished.
            if(!Logoff.verifica_hora_reg_x_atual()) {
                Intent intent_login=(new Intent(Config_Ponto.this, Login.class));
                startActivity(intent_login);
                DE.Limpa_Status();
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void ExibirTeclado(View view, boolean force)
    {
        // This screen only calls it with force false. That path hides the keyboard through the
        // given view's window token, once with HIDE_NOT_ALWAYS and once with flags 0.
        InputMethodManager imp = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if(force) {
            imp.showSoftInput(edtNomePonto,InputMethodManager.SHOW_IMPLICIT);
        } else {
            // A View created here is not attached to any window, so its window token is null.
            if(view == null) view = new View(getApplicationContext());
            imp.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
