package com.sunmi.printerhelper.activity.meusgastos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.sunmi.printerhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LancadorTest {

    @Test
    public void lancadorAbreLancaDespesaELista() {
        Intent lancador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.sunmi.printerhelper");
        SQLite_Insercao insercao = (SQLite_Insercao) Robolectric.buildActivity(SQLite_Insercao.class, lancador).setup().get();

        ((EditText) insercao.findViewById(R.id.edtValor)).setText("12.5");
        ((EditText) insercao.findViewById(R.id.edtDescricao)).setText("conta de luz");
        insercao.findViewById(R.id.btnCadastrar).performClick();
        insercao.findViewById(R.id.tvDetalhado).performClick();

        Intent lista = shadowOf(insercao).getNextStartedActivity();
        SQLite_Consulta consulta = Robolectric.buildActivity(SQLite_Consulta.class, lista).setup().get();
        ShadowLooper.idleMainLooper();
        ListView lvDados = consulta.findViewById(R.id.lvDados);
        assertEquals(1, lvDados.getAdapter().getCount());
        TextView descricao = lvDados.getAdapter().getView(0, null, lvDados).findViewById(R.id.descricao);
        assertEquals("conta de luz", descricao.getText().toString());
    }
}
