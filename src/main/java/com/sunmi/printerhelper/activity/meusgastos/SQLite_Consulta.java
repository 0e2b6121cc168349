/*
 * Shows one month of stored expenses in one of three modes picked by the "tipo" extra: detalhado
 * lists each entry, agrupado lists sums per category, and detalhado_cat lists the entries of the
 * category passed as "categoria". onCreate reads the extras, cuts the "data" extra down to its
 * year-month part, highlights the active tab and calls buscar. buscar loads rows through
 * BancoController, binds them to the list and fills the total. Tapping an entry opens
 * SQLite_Edicao with its _id, and tapping a category reopens this screen in detalhado_cat; every
 * way out starts a new activity and finishes this one.
 */
package com.sunmi.printerhelper.activity.meusgastos;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.meusgastos.SQLite.BancoController;

public class SQLite_Consulta extends AppCompatActivity {

    /**
     * Stays null unless buscar bound an adapter, and onDestroy uses that to decide whether there
     * is a cursor to close.
     */
    private ListView lista;
    private TextView tvDetalhado;
    private TextView tvAgrupado;
    private TextView tvLancar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sqlite__consulta);

        tvDetalhado = findViewById(R.id.tvDetalhado);
        tvAgrupado = findViewById(R.id.tvAgrupado);
        tvLancar = findViewById(R.id.tvLancar);
        ConstraintLayout clDetalhado = findViewById(R.id.clDetalhado);
        ConstraintLayout clAgrupado = findViewById(R.id.clAgrupado);

        Intent i = getIntent();
        Bundle parametros = i.getExtras();

        String categoria = null;
        String tipo = null;
        String data = null;

        // data is expected in the dash form with the year first, and only year and month are kept
        // so the query covers the whole month, e.g. parts yyyy, mm, dd give yyyy-mm; any exception
        // here is shown as a toast and onCreate carries on.
        try {
            data = parametros.getString("data");
            tipo = parametros.getString("tipo");
            String[] dtSimples = data.split("-");
            data = dtSimples[0] + "-" + dtSimples[1];

            TextView tvMes = findViewById(R.id.tvMes);
            tvMes.setText(dataExib(dtSimples));

            // Only detalhado_cat reads a category; the other modes pass null on to the query.
            if (tipo.equals("detalhado_cat")){
                categoria = parametros.getString("categoria");
            }

        }catch (Exception ex){
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Calling finish after each jump keeps just one of these screens on the back stack.
        tvLancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent j = new Intent(SQLite_Consulta.this, SQLite_Insercao.class);
                startActivity(j);
                finish();
            }
        });

        // Reopens this screen with the date that Globais.ultimaData holds in d/m/yyyy, converted
        // to the dash form that onCreate splits on.
        tvDetalhado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent j = new Intent(SQLite_Consulta.this, SQLite_Consulta.class);
                j.putExtra("tipo", "detalhado");
                j.putExtra("data", Globais.converterData(Globais.ultimaData, false));
                startActivity(j);
                finish();
            }
        });

        tvAgrupado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent j = new Intent(SQLite_Consulta.this, SQLite_Consulta.class);
                j.putExtra("tipo", "agrupado");
                j.putExtra("data", Globais.converterData(Globais.ultimaData, false));
                startActivity(j);
                finish();
            }
        });

        // Both headers start hidden and at most one is shown; detalhado_cat shows neither.
        clDetalhado.setVisibility(View.INVISIBLE);
        clAgrupado.setVisibility(View.INVISIBLE);

        if (tipo.equals("detalhado")) {
            tvDetalhado.setTextColor(Color.WHITE);
            clDetalhado.setVisibility(View.VISIBLE);
        }

        if (tipo.equals("agrupado")) {
            tvAgrupado.setTextColor(Color.WHITE);
            clAgrupado.setVisibility(View.VISIBLE);
        }

        buscar(tipo, data, categoria);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is set (with its cursor) only for the detalhado, detalhado_cat and agrupado modes.
        if (lista != null) ((SimpleCursorAdapter) lista.getAdapter()).getCursor().close();
    }

    /**
     * Runs two queries through carregaDados: first the list rows for tipo, then a sum keyed
     * "total" or "total_cat" whose "valor" column fills tvTotal.
     */
    private void buscar(String tipo, String data, String categoria){

        BancoController crud = new BancoController(getBaseContext());
        final Cursor cursor;
        SimpleCursorAdapter adaptador;
        String[] colunas;
        int[] campos;

        // This cursor is shared by the adapter and the click listeners below, so it must stay open
        // while the list is shown; onDestroy closes it.
        cursor = crud.carregaDados(data, tipo, categoria);

        //DETALHADO
        if (tipo.equals("detalhado") || (tipo.equals("detalhado_cat"))){
            colunas = new String[] {"dia", "valor", "categoria", "descricao"};
            campos = new int[] {R.id.dia, R.id.valor, R.id.categoria, R.id.descricao};

            // SimpleCursorAdapter copies each named column into the view id at the same index, so
            // colunas and campos must keep the same length and order, and the cursor must carry an
            // _id column.
            adaptador = new SimpleCursorAdapter(getBaseContext(), R.layout.listview_consulta_detalhada_layout, cursor, colunas, campos, 0);

            lista = findViewById(R.id.lvDados);
            lista.setAdapter(adaptador);

            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int posicao, long id) {
                    // The list shows rows in cursor order, so the tapped position is also the
                    // cursor row; its _id is what SQLite_Edicao loads.
                    cursor.moveToPosition(posicao);
                    String codigo = cursor.getString(cursor.getColumnIndexOrThrow("_id"));

                    Intent j = new Intent(SQLite_Consulta.this, SQLite_Edicao.class);
                    j.putExtra("codigo", codigo);
                    startActivity(j);
                    finish();
                }
            });
        }

        //AGRUPADO
        if (tipo.equals("agrupado")){
            colunas = new String[] {"valor", "categoria"};
            campos = new int[] {R.id.valor, R.id.categoria};
            adaptador = new SimpleCursorAdapter(getBaseContext(), R.layout.listview_consulta_agrupada_layout, cursor, colunas, campos, 0);

            lista = findViewById(R.id.lvDados);
            lista.setAdapter(adaptador);

            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int posicao, long id) {
                    cursor.moveToPosition(posicao);
                    // This local categoria hides the method parameter; it is the name of the
                    // tapped group, passed on so the next screen filters to it.
                    String categoria = cursor.getString(cursor.getColumnIndexOrThrow("categoria"));

                    Intent j = new Intent(SQLite_Consulta.this, SQLite_Consulta.class);
                    j.putExtra("categoria", categoria);
                    j.putExtra("tipo", "detalhado_cat");
                    j.putExtra("data", Globais.converterData(Globais.ultimaData, false));
                    startActivity(j);
                    finish();
                }
            });
        }

        // detalhado and agrupado both show the month total; only detalhado_cat asks for the
        // category total.
        String tipoSoma = "total";

        if (tipo.equals("detalhado_cat")){
            tipoSoma = "total_cat";
        }

        Cursor cursorTotal = crud.carregaDados(data, tipoSoma, categoria);
        // total starts as the query key, so if the read below fails, the screen shows that word
        // instead of a sum and the error is shown as a toast.
        String total = tipoSoma;

        try{
            total = cursorTotal.getString(cursorTotal.getColumnIndexOrThrow("valor"));
        } catch (Exception ex){
            Toast.makeText(getApplicationContext(), "Erro: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        cursorTotal.close();

        TextView tvTotal = findViewById(R.id.tvTotal);
        tvTotal.setText(total + "");

    }

    /**
     * Turns the year and month parts into a Portuguese month name plus the year, e.g. parts yyyy
     * and 03 give "Março yyyy". Integer.valueOf accepts leading zeros, a month outside 1 to 12
     * gives "ND", and a part that is not a number throws NumberFormatException, which the catch in
     * onCreate turns into a toast.
     */
    private String dataExib(String[] dtSimples){
        String retorno = "";
        String mes = dtSimples[1];
        String ano = dtSimples[0];

        switch (Integer.valueOf(mes)){
            case 1:
                retorno = "Janeiro " + ano;
                break;
            case 2:
                retorno = "Fevereiro " + ano;
                break;
            case 3:
                retorno = "Março " + ano;
                break;
            case 4:
                retorno = "Abril " + ano;
                break;
            case 5:
                retorno = "Maio " + ano;
                break;
            case 6:
                retorno = "Junho " + ano;
                break;
            case 7:
                retorno = "Julho " + ano;
                break;
            case 8:
                retorno = "Agosto " + ano;
                break;
            case 9:
                retorno = "Setembro " + ano;
                break;
            case 10:
                retorno = "Outubro " + ano;
                break;
            case 11:
                retorno = "Novembro " + ano;
                break;
            case 12:
                retorno = "Dezembro " + ano;
                break;
            default:
                retorno = "ND " + ano;
        }

        return  retorno;
    }
}
