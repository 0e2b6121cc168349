/*
 * Robolectric tests of the login flow against the ServidorCentral stub. A good login fills the
 * static DE fields with the terminal's data and reaches the menu. A wrong password or an
 * unreachable server stops on a toast and never starts Principal. One test feeds a raw login
 * answer straight to ConexaoBase's parser. Another runs the post-login load tasks against a JDBC
 * URL nothing can open. Tests that change the static SQLConnection.url put back
 * ServidorCentral.urlJdbc() in finally, so later tests still reach the stub.
 */
package com.sunmi.printerhelper.activity.cb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.AsyncTask;
import android.widget.ListView;

import com.sunmi.printerhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.servidor.ServidorCentral;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginComCodigoESenhaChegaAoMenuComDadosDoServidor() {
        Principal principal = Sessao.entrar();

        // After login, DE holds the terminal number, the cambista code as an int, unit 1, and
        // non-empty extraction and bet lists.
        assertEquals(ServidorCentral.NUM_POS, DE.num_pos);
        assertEquals(Integer.parseInt(ServidorCentral.CAMBISTA), DE.cod_camb);
        assertEquals(1, DE.unidade_id);
        assertFalse(DE.extracoes_novas_list.isEmpty());
        assertFalse(DE.apostas_da_unidade.isEmpty());
        // "7777" is expected as the first quoted number loaded from the stub's data.
        assertEquals("7777", DE.cotadas[0]);
        ListView menu = principal.findViewById(R.id.lvMenu);
        // The menu's first adapter item is "Captar Jogos", read through Listas.getItem.
        assertEquals("Captar Jogos", ((Listas) menu.getAdapter().getItem(0)).getItem());
    }

    @Test
    public void senhaErradaMostraSenhaIncorreta() {
        Sessao.prepararAparelho();
        Login login = Sessao.abrirLogin();
        // The stub's cambista is used with a password that does not match, so only the password is
        // wrong.
        Sessao.digitarSenha(login, ServidorCentral.CAMBISTA, "999999");
        Sessao.esperarToast("Senha incorreta");
        // Sessao.iniciou checks that the login screen never started Principal.
        assertFalse(Sessao.iniciou(login, Principal.class));
    }

    @Test
    public void semServidorMostraErroDeConexao() {
        Sessao.prepararAparelho();
        // Without the stand-in's URL, SQLConnection goes to the address Redefinir leaves (the blank default).
        SQLConnection.url = null;
        try {
            Login login = Sessao.abrirLogin();
            login.findViewById(R.id.btnUrl).performClick();
            // Redefinir resets the address to the default, which with url cleared leaves no
            // reachable server for the login query.
            login.findViewById(R.id.btRedefinir).performClick();
            Sessao.digitarSenha(login, ServidorCentral.CAMBISTA, ServidorCentral.SENHA);
            Sessao.esperarToast("Erro: Não há uma conexão estável. Tente outra rede Wi-Fi ou Dados Móveis.");
            assertFalse(Sessao.iniciou(login, Principal.class));
        } finally {
            // The stub's URL is restored in finally so the remaining tests keep working even if an
            // assertion fails.
            SQLConnection.url = ServidorCentral.urlJdbc();
        }
    }

    @Test
    public void loginAoMeioDiaComASenaEncerradaDeManhaNaoOfereceASena() {
        // Login's answer as the server sends it: server time 12:30:00 of 16/12/26, sena closing 09:00 that day.
        String resposta = "0000500#N0" + String.format("%04d", ServidorCentral.porta()) + "5000000N127.000.000.001"
                + "20:00:00" + "00000000" + "123000161226" + ServidorCentral.NUM_POS + ServidorCentral.SENHA + "D00"
                + "16/12/2026 09:00:00" + " ".repeat(100) + "000";
        // The parser is called directly with a null second argument, so no screen is involved.
        // Server time 12:30 is after the 09:00 sena closing, so DE.disponibilidade_sena must end
        // false.
        ConexaoBase.Recebimento_Info_Inicial_Novo(resposta, null);
        assertFalse(DE.disponibilidade_sena);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cargasDoLoginSemConexaoTerminamComoFalha() throws Exception {
        Sessao.prepararAparelho();
        Login login = Sessao.abrirLogin();
        // Each completion flag the wait below depends on starts false. carregou_apostas_sql starts
        // true, so ending false proves a failing load cleared it.
        DE.carregou_dados_sql = false;
        DE.carregou_apostas_sql = true;
        DE.confere_cotada_invertida = false;
        // carregou_ext_nomenclatura is a private static of Login and is reset by reflection.
        ReflectionHelpers.setStaticField(Login.class, "carregou_ext_nomenclatura", false);
        // The login's first query got through; the server is gone for the loads that follow it.
        SQLConnection.url = "jdbc:nenhum:";
        try {
            for (String carga : new String[]{"BuscarTabJogos", "BuscarExtracoesNomenclaturas", "BuscarConfCotadaInv"}) {
                // Each load is a Login inner class built by name, with the login screen as its
                // outer instance, and run as an AsyncTask.
                Object tarefa = ReflectionHelpers.callConstructor(Class.forName(Login.class.getName() + "$" + carga),
                        ClassParameter.from(Login.class, login));
                ((AsyncTask<String, Void, String>) tarefa).execute("");
            }
            // The wait lasts until all three tasks have set their completion flags, which shows
            // each one finished even though its connection failed.
            Sessao.esperar(() -> DE.carregou_dados_sql && DE.confere_cotada_invertida
                    && ReflectionHelpers.<Boolean>getStaticField(Login.class, "carregou_ext_nomenclatura"));
            assertFalse(DE.carregou_apostas_sql);
        } finally {
            SQLConnection.url = ServidorCentral.urlJdbc();
        }
    }
}
