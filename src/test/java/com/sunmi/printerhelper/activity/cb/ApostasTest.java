/*
 * Runs the bet-entry flow under Robolectric: log in, open a menu entry, choose family and
 * modality, type numbers, set a placement and a value, then check the pule string, the totals and
 * the screen started next. Bets, blocks and totals are read from static DE fields, which limpar
 * resets after every test. Screens are reached through Sessao, whose calls return the activity
 * started from the one passed in. The private helpers type one digit at a time, select spinner
 * items by label, tap list rows by label and swipe rows to delete them, so the screens react to
 * each step as they would to a user.
 */
package com.sunmi.printerhelper.activity.cb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.cb.classes.Extracao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Captar Jogos and Instantânea: from the menu through the bet screens to the pule string. A phone
 * screen tall enough for the bet list to show a few rows under the entry panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ApostasTest {

    /**
     * JUnit builds a new instance for each test, so this field holds the logoff limit as it was
     * before that test changed it.
     */
    private final int limiteLogoff = DE.limite_minutos_logoff;

    @After
    public void limpar() {
        // Runs after failed tests as well, so the DE state of one test never reaches the next.
        DE.Limpa_Status();
        DE.limite_minutos_logoff = limiteLogoff;
    }

    @Test
    public void captarJogosMontaAPuleComDuasFamiliasEAbreAFinalizacao() {
        // Both the family row and the modality row carry the label Milhar.
        Lanc_Set_19 milhar = escolher(Sessao.menu(Sessao.entrar(), "Captar Jogos", Lanc_Selec_Aposta.class), "Milhar", "Milhar");
        ListView lvApostas = milhar.findViewById(R.id.lvApostas);
        digitar(milhar, "1234");
        digitar(milhar, "9012");
        digitar(milhar, "5678");
        assertEquals(3, lvApostas.getCount());
        // Deleting row 1, 9012, leaves 1234 and 5678, so 5678 moves up to position 1.
        apagar(lvApostas, 1);
        assertEquals(2, lvApostas.getCount());
        assertEquals("5678", lvApostas.getItemAtPosition(1));
        colocacao(milhar, "1º Prêmio");
        milhar.findViewById(R.id.btEntra).performClick();
        valor(milhar, "2,00");
        milhar.findViewById(R.id.btCada).performClick();
        assertEquals(1, DE.blocos.size());
        // btCada charges the value once per bet: 2 bets × R$ 2,00 = 4.00.
        assertEquals("4.00", ((TextView) milhar.findViewById(R.id.txtPule_total_valor)).getText().toString());

        Sessao.passarGuarda();
        milhar.findViewById(R.id.btMaisApostas).performClick();
        Lanc_Set_19 grupo = escolher(Sessao.proxima(milhar, Lanc_Selec_Aposta.class), "Grupo", "Grupo");
        digitar(grupo, "05");
        colocacao(grupo, "1º ao 5º");
        grupo.findViewById(R.id.btEntra).performClick();
        valor(grupo, "3,00");
        grupo.findViewById(R.id.btTodas).performClick();
        assertEquals(2, DE.blocos.size());
        // btTodas charges the value once for all of the block's bets: 4.00 from Milhar plus 3.00
        // from this Grupo bet gives 7.00.
        assertEquals("7.00", ((TextView) grupo.findViewById(R.id.txtPule_total_valor)).getText().toString());

        Sessao.passarGuarda();
        grupo.findViewById(R.id.btFinalizar).performClick();
        // Two base blocks: Milhar (01) on the 1st prize, 2 bets at R$ 2,00 each; Grupo (05) 1st to
        // 5th, 1 bet for R$ 3,00 in all.
        assertEquals("02@" + "0111/02" + "00000012344" + "00000056784" + "000400"
                + "00@" + "0515/01" + "00000000052" + "000300", DE.pule_str);
        // The total is kept in cents: R$ 7,00 is 700.
        assertEquals(700, DE.pule_total_valor);
        assertTrue(Sessao.iniciou(grupo, Lanc_Finalizar.class));
    }

    @Test
    public void limpaApagaOTextoEDepoisAUltimaAposta() {
        Lanc_Set_19 milhar = escolher(Sessao.menu(Sessao.entrar(), "Captar Jogos", Lanc_Selec_Aposta.class), "Milhar", "Milhar");
        ListView lvApostas = milhar.findViewById(R.id.lvApostas);
        EditText edtNumeros = milhar.findViewById(R.id.edtNumeros);
        digitar(milhar, "1234");
        digitar(milhar, "5678");
        digitar(milhar, "90");

        // The field still holds "90", so this first press only empties it and both bets stay.
        milhar.findViewById(R.id.btLimpa).performClick();
        assertEquals("", edtNumeros.getText().toString());
        assertEquals(2, lvApostas.getCount());
        milhar.findViewById(R.id.btLimpa).performClick();
        // The list view knows at once, not only at its next layout: a second quick press must not
        // find the removed row.
        assertEquals(1, lvApostas.getCount());
        Sessao.esperar(() -> true);

        assertEquals(1, lvApostas.getCount());
        // Only the first bet, 1234, is left, and the bet counter agrees.
        assertEquals("1234", lvApostas.getItemAtPosition(0));
        assertEquals("1", ((TextView) milhar.findViewById(R.id.txtPule_total_apostas)).getText().toString());
    }

    @Test
    public void instantaneaMontaAPuleInstantaneaEAbreAFinalizacao() {
        Lanc_Selec_Aposta selecao = Sessao.menu(Sessao.entrar(), "Instantânea", Lanc_Selec_Aposta.class);
        // Choosing Instantânea sets the instant flag before any modality is picked.
        assertTrue(DE.pule_instantanea);

        Lanc_Set_19 milhar = escolher(selecao, null, "Milhar");
        digitar(milhar, "1234");
        colocacao(milhar, "1º ao 5º");
        milhar.findViewById(R.id.btEntra).performClick();
        valor(milhar, "1,00");
        milhar.findViewById(R.id.btCada).performClick();
        Sessao.passarGuarda();
        milhar.findViewById(R.id.btFinalizar).performClick();

        // Same block layout as the Captar Jogos pule, with one block: Milhar on 1st to 5th, one
        // bet for R$ 1,00.
        assertEquals("01@" + "0115/01" + "00000012344" + "000100", DE.pule_str);
        assertTrue(DE.pule_instantanea);
        assertTrue(Sessao.iniciou(milhar, Lanc_Finalizar.class));
    }

    @Test
    public void sessaoVencidaVaiAoLoginSemAbrirAApostaUnica() {
        // The unit sells Super Quina and the terminal lists only the special lotteries: one entry,
        // which the screen opens by itself.
        Sessao.noServidor("INSERT INTO tabjogos VALUES (?, 1, '1', 1)", 21);
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit().putBoolean("apP", false).commit();
            Principal principal = Sessao.entrar();
            // Logoff adds the limit to the last use: a negative limit means it has already passed.
            DE.limite_minutos_logoff = -1;
            Lanc_Selec_Aposta selecao = Sessao.menu(principal, "Captar Jogos", Lanc_Selec_Aposta.class);

            assertEquals(1, ((ListView) selecao.findViewById(R.id.lvSelecAposta)).getCount());
            // Login is the only screen started: the next call finds nothing more, so the single
            // bet entry was never opened.
            assertEquals(Login.class.getName(), shadowOf(selecao).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(selecao).getNextStartedActivity());
        } finally {
            Sessao.noServidor("DELETE FROM tabjogos WHERE codigo = ?", 21);
        }
    }

    /**
     * Lancamentos, the older entry screen, opened with the extras the modality list gives: each
     * bet and each block value count once, a TG Colocado out of order adds no block, and Limpa
     * tells the list view at once.
     */
    @Test
    public void lancamentosContaUmaVezENaoMontaBlocoRecusado() {
        Lanc_Selec_Aposta selecao = Sessao.menu(Sessao.entrar(), "Captar Jogos", Lanc_Selec_Aposta.class);
        tocar(selecao.findViewById(R.id.lvSelecAposta), "Grupo");
        Lanc_Selec_Sub_Aposta sub = Sessao.proxima(selecao, Lanc_Selec_Sub_Aposta.class);
        tocar(sub.findViewById(R.id.lvSelecAposta), "Terno de Grupo");
        // Waits until the modality list has started Lanc_Set_19, then reuses that intent, extras
        // included, but aimed at Lancamentos.
        Sessao.esperar(() -> Sessao.iniciou(sub, Lanc_Set_19.class));
        // Lancamentos names its colocação list by letter: "e" is Terno de Grupo's.
        Intent intent = shadowOf(sub).getNextStartedActivity().setClass(sub, Lancamentos.class).putExtra("colocacao_tipo", "e");
        Lancamentos terno = Sessao.abrir(Lancamentos.class, intent);
        ListView lvApostas = terno.findViewById(R.id.lvApostas);

        digitar(terno, "051015");
        terno.findViewById(R.id.btEntra).performClick();
        digitar(terno, "010203");
        terno.findViewById(R.id.btEntra).performClick();
        // Entra has left the field empty, so this Limpa removes the last bet, 010203, instead of
        // text.
        terno.findViewById(R.id.btLimpa).performClick();
        assertEquals(1, lvApostas.getCount());
        Sessao.esperar(() -> true);
        assertEquals(1, DE.pule_total_apostas);

        colocacao(terno, "TG Colocado");
        terno.findViewById(R.id.btEntra).performClick();
        // 3, 1, 5 is out of order, so Todas builds no block: the pule string stays empty and the
        // value stays at 0.
        tg(terno, "3", "1", "5");
        valor(terno, "3,00");
        terno.findViewById(R.id.btTodas).performClick();
        assertEquals("", DE.pule_string_atual);
        assertEquals(0, DE.pule_total_valor);

        // The same three fields in order, 1, 3, 5, are accepted.
        tg(terno, "1", "3", "5");
        terno.findViewById(R.id.btTodas).performClick();
        // One "@" mark for the one block added.
        assertEquals(1, DE.pule_string_atual.split("@").length - 1);
        // 300 cents for R$ 3,00, still counted against a single bet.
        assertEquals(300, DE.pule_total_valor);
        assertEquals(1, DE.pule_total_apostas);
        assertEquals("3.00", ((TextView) terno.findViewById(R.id.txtPule_total_valor)).getText().toString());
    }

    /**
     * Extracoes_Data_Selecao: a date typed only in part goes back to today's, and a later date
     * with today's day of month lists the draws that have already closed today.
     */
    @Test
    public void dataDasExtracoesIncompletaOuPosteriorNoMesmoDia() {
        Sessao.entrar();
        // Closes at midnight: closed all of today, open on any later date.
        Extracao meiaNoite = new Extracao("99", 0, "MN", "SSSSSSS", "Meia-noite", 99);
        // Added to the shared draw list and removed in the finally block, so the other tests never
        // see it.
        DE.extracoes_novas_list.add(meiaNoite);
        try {
            Extracoes_Data_Selecao tela = Sessao.abrir(Extracoes_Data_Selecao.class, new Intent());
            EditText edtData = tela.findViewById(R.id.edtData1);
            ListView lista = tela.findViewById(R.id.lvExtracoes1);
            String hoje = edtData.getText().toString();

            // Cutting today's text to its first six characters leaves the date incomplete, and the
            // field goes back to today's full date.
            edtData.setText(hoje.substring(0, 6));
            assertEquals(hoje, edtData.getText().toString());

            Calendar proximoAno = Calendar.getInstance();
            proximoAno.add(Calendar.YEAR, 1);
            // The same day and month one year on, so its day of month matches today's.
            edtData.setText(new SimpleDateFormat("dd/MM/yy").format(proximoAno.getTime()));
            ArrayList<Object> titulos = new ArrayList<>();
            for (int i = 0; i < lista.getAdapter().getCount(); i++) titulos.add(lista.getAdapter().getItem(i));
            assertTrue(titulos.contains("Meia-noite"));
        } finally {
            DE.extracoes_novas_list.remove(meiaNoite);
        }
    }

    /** A pule whose bet line can't be read gives "falha_leitura" each time, not a partial text. */
    @Test
    public void puleIlegivelFalhaTodaVez() {
        // Header up to "#000", server time, terminal, one bet whose type is not a number, then the
        // total, NSU and ID.
        String ilegivel = "12201#000" + "161226180000" + "000123" + "01" + "@XX11/" + "0000000400" + "000001" + "000002";
        // Called twice so that a first failure is shown to leave nothing behind that would change
        // the second result.
        assertEquals("falha_leitura", DestrincharPuleImpressao.Destrinchar(ilegivel));
        assertEquals("falha_leitura", DestrincharPuleImpressao.Destrinchar(ilegivel));
    }

    /**
     * Taps the family (none for an instant pule: the list forwards by itself), then the modality,
     * and opens the entry screen.
     */
    private static Lanc_Set_19 escolher(Lanc_Selec_Aposta selecao, String familia, String modalidade) {
        // A null family skips the first tap and waits for the sub-list straight away.
        if (familia != null) tocar(selecao.findViewById(R.id.lvSelecAposta), familia);
        Lanc_Selec_Sub_Aposta sub = Sessao.proxima(selecao, Lanc_Selec_Sub_Aposta.class);
        tocar(sub.findViewById(R.id.lvSelecAposta), modalidade);
        return Sessao.proxima(sub, Lanc_Set_19.class);
    }

    /** Taps the row of a bet list that shows that label. */
    private static void tocar(ListView lista, String rotulo) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Rows hold Listas items and are matched on getItem(); a fresh row view is built for
            // the click.
            if (((Listas) lista.getAdapter().getItem(i)).getItem().equals(rotulo)) {
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, lista.getItemIdAtPosition(i));
                return;
            }
        }
        // The test fails at once, naming the label, when no row shows it.
        throw new AssertionError("Não há \"" + rotulo + "\" na lista");
    }

    private static void digitar(Activity tela, String numeros) {
        EditText edtNumeros = tela.findViewById(R.id.edtNumeros);
        // Appended one character at a time, so each digit is a separate edit of the field.
        for (char c : numeros.toCharArray()) edtNumeros.append(String.valueOf(c));
        Sessao.esperar(() -> true);
    }

    private static void colocacao(Activity tela, String opcao) {
        Spinner sp = tela.findViewById(R.id.spColocacao);
        for (int i = 0; i < sp.getCount(); i++) {
            // There is no break, so if several items match, the last one is the one left selected.
            if (sp.getItemAtPosition(i).toString().equals(opcao)) sp.setSelection(i);
        }
        Sessao.esperar(() -> true);
    }

    private static void valor(Activity tela, String valor) {
        EditText edtValor = tela.findViewById(R.id.edtValor);
        // Starts from "0,00" and appends only the digits, so "2,00" is entered as 2, 0, 0.
        edtValor.setText("0,00");
        for (char c : valor.replace(",", "").toCharArray()) edtValor.append(String.valueOf(c));
    }

    /** Fills the three TG Colocado fields, emptied first so their repeat checks see only these. */
    private static void tg(Activity tela, String c1, String c2, String c3) {
        int[] ids = {R.id.edtTgCol1, R.id.edtTgCol2, R.id.edtTgCol3};
        for (int id : ids) ((EditText) tela.findViewById(id)).setText("");
        String[] valores = {c1, c2, c3};
        for (int i = 0; i < 3; i++) ((EditText) tela.findViewById(ids[i])).setText(valores[i]);
    }

    /** Swipes the row to the right (the list's swipe direction) and taps its "Apagar". */
    private static void apagar(ListView lista, int posicao) {
        // Child views are counted from the first visible row, so the row must be on screen; the
        // screen size set on the class leaves room for a few rows.
        View linha = lista.getChildAt(posicao - lista.getFirstVisiblePosition());
        float y = linha.getTop() + linha.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A press at x 10, moved to x 250 within 50 ms and released at 100 ms: a 240 px drag to
        // the right.
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 250, y, 0));
        ArrayList<View> achados = new ArrayList<>();
        lista.findViewsWithText(achados, "Apagar", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one "Apagar" must be visible, the one on the swiped row.
        assertEquals(1, achados.size());
        achados.get(0).performClick();
        Sessao.esperar(() -> true);
    }
}
