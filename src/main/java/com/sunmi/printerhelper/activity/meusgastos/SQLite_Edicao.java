/*
 * Edits or deletes one stored expense whose _id comes in the "codigo" extra. onCreate loads that
 * row once through carregaDadoById, fills the form, selects the matching category, and seeds
 * pYear, pMonth and pDay from the stored dash date; acaoClick then wires the buttons. The date
 * picker writes back into those fields through updateDisplay, which also refreshes mDia. Saving
 * turns the shown d/m/yyyy label back into dash form and calls alteraRegistro. Saving, deleting
 * and the tabs all return to SQLite_Consulta, using Globais.ultimoTipo or a fixed mode together
 * with Globais.ultimaData, and finish this screen.
 */
package com.sunmi.printerhelper.activity.meusgastos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.meusgastos.SQLite.BancoController;

public class SQLite_Edicao extends AppCompatActivity {

    /**
     * Id handed to showDialog and matched in onCreateDialog; it is the only dialog this screen
     * builds.
     */
    static final int DATE_DIALOG_ID = 0;
    private TextView data;
    private EditText valor;
    private Spinner categoria;
    private EditText descricao;
    private ImageButton alterar;
    private ImageButton deletar;
    BancoController crud;
    String codigo;
    Cursor cursor;

    /**
     * Picker state; pMonth is zero-based, as in Calendar and DatePickerDialog, so one is added
     * whenever it is shown or stored.
     */
    private int pYear;
    private int pMonth;
    private int pDay;
    /**
     * Day of month as text, saved next to the date by alteraRegistro; updateDisplay keeps it in
     * step with pDay.
     */
    String mDia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sqlite__edicao);

        Intent i = getIntent();
        codigo = i.getStringExtra("codigo");

        crud = new BancoController(getBaseContext());
        data = findViewById(R.id.lbDataEd);
        valor = findViewById(R.id.edtValorEd);
        categoria = findViewById(R.id.spCategoriaEd);
        descricao = findViewById(R.id.edtDescricaoEd);
        alterar = findViewById(R.id.btnEditarEd);
        deletar = findViewById(R.id.btnDeletarEd);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_style, Globais.categorias);
        adapter.setDropDownViewResource(R.layout.spinner_style);
        categoria.setAdapter(adapter);

        // codigo must be numeric, because Integer.parseInt throws NumberFormatException on a
        // missing or non-numeric value.
        cursor = crud.carregaDadoById(Integer.parseInt(codigo));
        // This raw stored date is soon replaced by updateDisplay with the d/m/yyyy form.
        data.setText(cursor.getString(cursor.getColumnIndexOrThrow("data")));
        valor.setText(cursor.getString(cursor.getColumnIndexOrThrow("valor")));
        descricao.setText(cursor.getString(cursor.getColumnIndexOrThrow("descricao")));

        String categoriaGravada = cursor.getString(cursor.getColumnIndexOrThrow("categoria"));

        // Scans the spinner items for the stored name; if none matches, the spinner stays on its
        // first item.
        for(int j= 0; j < categoria.getCount(); j++){
            String catAtual = categoria.getItemAtPosition(j).toString();
            if(catAtual.equals(categoriaGravada)){
                categoria.setSelection(j);
                break;
            }
        }

        String dtAtual = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        // The cursor is closed after the last column read, and everything after this works on
        // copied strings and ints.
        cursor.close();
        String[] arrayData = dtAtual.split("-");

        pYear = Integer.valueOf(arrayData[0]);
        // Stored months count from one and picker months from zero, so a stored 03 becomes pMonth
        // 2.
        pMonth = Integer.valueOf(arrayData[1]) - 1;
        pDay = Integer.valueOf(arrayData[2]);

        updateDisplay();

        acaoClick(); // iniciando eventos

        TextView tvDetalhado = findViewById(R.id.tvDetalhado);
        TextView tvAgrupado = findViewById(R.id.tvAgrupado);
        TextView tvLancar = findViewById(R.id.tvLancar);

        tvLancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SQLite_Edicao.this, SQLite_Insercao.class);
                startActivity(i);
                finish();
            }
        });

        // These tabs use Globais.ultimaData, last set on the insertion screen, not the date of the
        // record being edited.
        tvDetalhado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SQLite_Edicao.this, SQLite_Consulta.class);
                i.putExtra("tipo", "detalhado");
                i.putExtra("data", Globais.converterData(Globais.ultimaData, false));
                startActivity(i);
                finish();
            }
        });

        tvAgrupado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SQLite_Edicao.this, SQLite_Consulta.class);
                i.putExtra("tipo", "agrupado");
                i.putExtra("data", Globais.converterData(Globais.ultimaData, false));
                startActivity(i);
                finish();
            }
        });
    }

    private void acaoClick(){
        /*
            ### Evento do Botão Data ###
         */
        data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showDialog builds the picker through onCreateDialog on first use and reuses that
                // same dialog on later calls.
                showDialog(DATE_DIALOG_ID);
            }
        });

        /*
            ### Evento do Botão Alterar ###
         */
        alterar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String codigoEdicao = codigo; //Código do Registro
                String dataEdicao = data.getText().toString();
                String valorEdicao = valor.getText().toString();
                String categoriaEdicao = categoria.getSelectedItem().toString();
                String descricaoEdicao = descricao.getText().toString();
                String diaEdicao = mDia;

                // The label holds d/m/yyyy from updateDisplay, and converterData turns it into the
                // unpadded dash form before saving.
                dataEdicao = Globais.converterData(dataEdicao, false);

                crud.alteraRegistro(Integer.parseInt(codigoEdicao), dataEdicao, valorEdicao,
                        categoriaEdicao, descricaoEdicao, diaEdicao);

                Intent i = new Intent(SQLite_Edicao.this, SQLite_Consulta.class);
                // Goes back to the list mode last picked on the insertion screen.
                i.putExtra("tipo", Globais.ultimoTipo);
                i.putExtra("data", Globais.converterData(Globais.ultimaData, false));
                startActivity(i);
                finish();
            }
        });

        /*
            ### Evento do Botão Deletar ###
         */
        deletar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crud.deletaRegistro(Integer.parseInt(codigo));
                Intent i = new Intent(SQLite_Edicao.this, SQLite_Consulta.class);
                i.putExtra("tipo", Globais.ultimoTipo);
                i.putExtra("data", Globais.converterData(Globais.ultimaData, false));
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Day and month are written without zero padding, e.g. pDay 5, pMonth 2 and pYear yyyy show as
     * 5/3/yyyy.
     */
    private void updateDisplay(){
        data.setText(new StringBuilder().append(pDay).append("/").append(pMonth + 1).append("/").append(pYear).append(""));
        mDia = pDay + "";
    }

    @Override
    protected Dialog onCreateDialog(int id){
        switch(id){
            case DATE_DIALOG_ID:
                // Opens on the current picker fields; any other id returns null, so no dialog is
                // built.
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
            // monthOfYear is zero-based like pMonth, so it is stored as it comes.
            pYear = year;
            pMonth = monthOfYear;
            pDay = dayOfMonth;
            updateDisplay();
        }
    };
}
