/*
 * Robolectric tests for the expense screens: SQLite_Insercao for adding, SQLite_Consulta for
 * listing, and SQLite_Edicao for editing. Each test opens the app through its launcher intent,
 * which lands on SQLite_Insercao. Helpers fill and submit the form, tap list rows, and read row
 * counts and cell text, with navigation going through Sessao.proxima. The tests cover one expense
 * being listed, edited and deleted with the total following it; the grouped and per-category
 * lists; and the two ways the launcher hands off to Login.
 */
package com.sunmi.printerhelper.activity.meusgastos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.cb.Login;
import com.sunmi.printerhelper.activity.cb.Sessao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MeusGastosTest {

    @Test
    public void despesaListadaEEditadaEDepoisApagada() {
        // Each test starts from the launcher screen with its own freshly built activity.
        SQLite_Insercao insercao = abrirLancador();
        lancar(insercao, "Energia", "12.5", "conta de luz");
        // tvDetalhado opens the list with one row per expense.
        insercao.findViewById(R.id.tvDetalhado).performClick();
        SQLite_Consulta lista = Sessao.proxima(insercao, SQLite_Consulta.class);

        tocarLinha(lista, 0);
        SQLite_Edicao edicao = Sessao.proxima(lista, SQLite_Edicao.class);
        EditText valor = edicao.findViewById(R.id.edtValorEd);
        // The stored value comes back as typed, "12.5".
        assertEquals("12.5", valor.getText().toString());
        valor.setText("20");
        ((EditText) edicao.findViewById(R.id.edtDescricaoEd)).setText("conta de água");
        edicao.findViewById(R.id.btnEditarEd).performClick();

        lista = Sessao.proxima(edicao, SQLite_Consulta.class);
        assertEquals(1, linhas(lista));
        assertEquals("conta de água", texto(lista, 0, R.id.descricao));
        assertEquals("20", texto(lista, 0, R.id.valor));
        // After the edit the single row's value is also the total.
        assertEquals("20", ((TextView) lista.findViewById(R.id.tvTotal)).getText().toString());

        tocarLinha(lista, 0);
        edicao = Sessao.proxima(lista, SQLite_Edicao.class);
        edicao.findViewById(R.id.btnDeletarEd).performClick();
        lista = Sessao.proxima(edicao, SQLite_Consulta.class);
        assertEquals(0, linhas(lista));
        // With no rows left the total reads "0".
        assertEquals("0", ((TextView) lista.findViewById(R.id.tvTotal)).getText().toString());
    }

    @Test
    public void listasAgrupadaEDeUmaCategoriaSomamPorCategoria() {
        SQLite_Insercao insercao = abrirLancador();
        // Casa gets 10 and 5.5, Mercado gets 7, so the grouped list should show Casa 15.5 and
        // Mercado 7, totalling 22.5.
        lancar(insercao, "Casa", "10", "aluguel");
        lancar(insercao, "Mercado", "7", "feira");
        lancar(insercao, "Casa", "5.5", "gás");
        insercao.findViewById(R.id.tvAgrupado).performClick();

        SQLite_Consulta agrupada = Sessao.proxima(insercao, SQLite_Consulta.class);
        // Two rows, one per category, with Casa first.
        assertEquals(2, linhas(agrupada));
        assertEquals("Casa", texto(agrupada, 0, R.id.categoria));
        assertEquals("15.5", texto(agrupada, 0, R.id.valor));
        assertEquals("Mercado", texto(agrupada, 1, R.id.categoria));
        assertEquals("7", texto(agrupada, 1, R.id.valor));
        assertEquals("22.5", ((TextView) agrupada.findViewById(R.id.tvTotal)).getText().toString());

        // Tapping the Casa group opens a list of only Casa's two expenses, still totalling 15.5.
        tocarLinha(agrupada, 0);
        SQLite_Consulta casa = Sessao.proxima(agrupada, SQLite_Consulta.class);
        assertEquals(2, linhas(casa));
        assertEquals("Casa", texto(casa, 1, R.id.categoria));
        assertEquals("15.5", ((TextView) casa.findViewById(R.id.tvTotal)).getText().toString());
    }

    @Test
    public void toqueLongoNaBolaAbreOLogin() {
        SQLite_Insercao insercao = abrirLancador();
        // A long press on the ball button must start Login and finish the launcher screen.
        insercao.findViewById(R.id.btnCadBola).performLongClick();
        assertTrue(Sessao.iniciou(insercao, Login.class));
        assertTrue(insercao.isFinishing());
    }

    @Test
    public void comIpInicialGuardadoOLancadorVaiDiretoAoLogin() {
        // With "ip_inicial" already stored, the launcher screen must hand off to Login straight
        // away when it is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit()
                .putString("ip_inicial", "127.0.0.1").commit();
        SQLite_Insercao insercao = abrirLancador();
        assertTrue(Sessao.iniciou(insercao, Login.class));
        assertTrue(insercao.isFinishing());
    }

    private static SQLite_Insercao abrirLancador() {
        // The package's launch intent is used so the activity is started the way the launcher
        // starts it.
        Intent lancador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.sunmi.printerhelper");
        return (SQLite_Insercao) Robolectric.buildActivity(SQLite_Insercao.class, lancador).setup().get();
    }

    private static void lancar(SQLite_Insercao insercao, String categoria, String valor, String descricao) {
        ((Spinner) insercao.findViewById(R.id.spCategoria)).setSelection(Arrays.asList(Globais.categorias).indexOf(categoria));
        ((EditText) insercao.findViewById(R.id.edtValor)).setText(valor);
        ((EditText) insercao.findViewById(R.id.edtDescricao)).setText(descricao);
        insercao.findViewById(R.id.btnCadastrar).performClick();
    }

    private static void tocarLinha(Activity lista, int posicao) {
        ListView lvDados = lista.findViewById(R.id.lvDados);
        // No row view is needed; the adapter's item id for that position is passed as the click
        // id.
        lvDados.performItemClick(null, posicao, lvDados.getAdapter().getItemId(posicao));
    }

    private static int linhas(Activity lista) {
        return ((ListView) lista.findViewById(R.id.lvDados)).getAdapter().getCount();
    }

    private static String texto(Activity lista, int linha, int campo) {
        ListView lvDados = lista.findViewById(R.id.lvDados);
        // The row is inflated with no recycled view, and the requested field's text is read from
        // it.
        TextView t = lvDados.getAdapter().getView(linha, null, lvDados).findViewById(campo);
        return t.getText().toString();
    }
}
