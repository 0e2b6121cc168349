/*
 * Entry screen for new expenses and the starting point of the flow. It first sends the user to
 * Login when the "ip_inicial" preference is not empty. Otherwise it sets the date to today, or to
 * Globais.ultimaData when one exists, fills the category spinner and wires the buttons. Every date
 * change goes through updateDisplay, which writes the d/m/yyyy label and copies it into
 * Globais.ultimaData, the value the other screens use when they navigate. The tabs save the mode
 * in Globais.ultimoTipo and open SQLite_Consulta with the label date in dash form.
 */
package com.sunmi.printerhelper.activity.meusgastos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.cb.Login;
import com.sunmi.printerhelper.activity.meusgastos.SQLite.BancoController;

import java.util.Calendar;

public class SQLite_Insercao extends AppCompatActivity {

    private TextView data;
    private EditText valor;
    private Spinner categoria;
    private EditText descricao;

    BancoController crud;

    private int pYear;
    private int pMonth;
    private int pDay;
    static final int DATE_DIALOG_ID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sqlite__insercao);

        // Organizando as preferências do aplicativo
        SharedPreferences preferencias = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // A stored non-empty value starts Login and finishes this screen, but finish does not
        // return, so the rest of onCreate still runs.
        String ipidentificado = preferencias.getString("ip_inicial", "");

        if(!(ipidentificado.equals(""))){
            startActivity(new Intent(this, Login.class));
            finish();
        }


        ImageButton btnCadastrar = findViewById(R.id.btnCadastrar);
        ImageButton btnCadBola = findViewById(R.id.btnCadBola);
        TextView tvDetalhado = findViewById(R.id.tvDetalhado);
        TextView tvAgrupado = findViewById(R.id.tvAgrupado);
        data = findViewById(R.id.lbData);
        valor = findViewById(R.id.edtValor);
        categoria = findViewById(R.id.spCategoria);
        descricao = findViewById(R.id.edtDescricao);
        TextView tvLancar = findViewById(R.id.tvLancar);

        crud = new BancoController(getBaseContext());

        tvDetalhado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the tabs on the other screens, these do not finish, so Back comes back
                // here.
                Globais.ultimoTipo = "detalhado";

                String dataAgora = data.getText().toString();
                dataAgora = Globais.converterData(dataAgora, false);

                Intent i = new Intent(SQLite_Insercao.this, SQLite_Consulta.class);
                i.putExtra("tipo", "detalhado");
                i.putExtra("data",dataAgora);
                startActivity(i);
            }
        });

        tvAgrupado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globais.ultimoTipo = "agrupado";

                String dataAgora = data.getText().toString();
                dataAgora = Globais.converterData(dataAgora, false);

                Intent i = new Intent(SQLite_Insercao.this, SQLite_Consulta.class);
                i.putExtra("tipo", "agrupado");
                i.putExtra("data",dataAgora);
                startActivity(i);
            }
        });

        /*
            ### Evento Botão Cadastrar ###
         */
        btnCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String dataCadastro = data.getText().toString();
                dataCadastro = Globais.converterData(dataCadastro, false);
                String valorCadastro = valor.getText().toString();
                String categoriaCadastro = categoria.getSelectedItem().toString();
                String descricaoCadastro = descricao.getText().toString();
                // diaCadastro is the picked day of month as text.
                String diaCadastro = pDay + "";

                // The string returned by insereDado is shown as a toast as it is; value and
                // description are then cleared, while date and category stay for the next entry.
                String resultado = crud.insereDado(dataCadastro, diaCadastro, valorCadastro, categoriaCadastro, descricaoCadastro);
                Toast.makeText(SQLite_Insercao.this, "" + resultado, Toast.LENGTH_LONG).show();

                valor.setText("");
                descricao.setText("");
                valor.requestFocus();
            }
        });

        /*
            ### Evento do Botão Data ###
         */
        data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(DATE_DIALOG_ID);
            }
        });

        //definindo data padrao como agora
        final Calendar c = Calendar.getInstance();
        // Defaults to today; Calendar.MONTH is already zero-based like pMonth.
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH);
        pDay = c.get(Calendar.DAY_OF_MONTH);

        //definindo data como a ultima data
        if (!Globais.ultimaData.equals("")){
            // ultimaData is the d/m/yyyy text written by updateDisplay, so the parts come as day,
            // month and year in that order.
            String[] dataDecompo = Globais.ultimaData.split("/");
            pYear = Integer.valueOf(dataDecompo[2]);
            pMonth = Integer.valueOf(dataDecompo[1]) - 1;
            pDay = Integer.valueOf(dataDecompo[0]);
        }

        // Must run after the date fields are set, because it also writes ultimaData back.
        updateDisplay();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_style, Globais.categorias);
        adapter.setDropDownViewResource(R.layout.spinner_style);
        categoria.setAdapter(adapter);

        valor.requestFocus();

        btnCadBola.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent i = new Intent(SQLite_Insercao.this, Login.class);
                startActivity(i);
                finish();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    /*
        ### Objetos e Métodos relacionados ao Date Picker ###
     */
    private void updateDisplay(){
        data.setText(new StringBuilder().append(pDay).append("/").append(pMonth + 1).append("/").append(pYear).append(""));
        // Every screen reads ultimaData to build its date extra, so this keeps them all on the
        // date last shown here.
        Globais.ultimaData = data.getText().toString();
    }

    @Override
    protected Dialog onCreateDialog(int id){
        switch(id){
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, pDateSetListener, pYear, pMonth, pDay);
        }
        return null;
    }

    /*
        ### Definindo a ação depois de definir a data no date picker ###
     */
    private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            pYear = year;
            pMonth = monthOfYear;
            pDay = dayOfMonth;
            updateDisplay();
        }
    };

}
