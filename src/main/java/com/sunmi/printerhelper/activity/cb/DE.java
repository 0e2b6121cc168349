/*
 * Keeps the app's session state in public static fields and offers static helpers that read and
 * change it. The helpers reset the pule in progress, keep the last three pule strings in
 * preferences, and filter Extracao titles by weekday and closing time for results or for a new
 * pule. They also turn tagged text into byte chunks and 24- or 32-column lines for the printer
 * paths, and keep a six-digit NSU in preferences and SQLite. criarApostas builds the Apostas
 * catalogues from the ids in apostas_da_unidade. Many helpers read flags such as
 * linha24caracteres, impressora_Pax, pule_tem_century or carregou_apostas_sql, so callers must set
 * those before calling them.
 */
package com.sunmi.printerhelper.activity.cb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.SQLite.BancoController;
import com.sunmi.printerhelper.activity.cb.classes.Apostas;
import com.sunmi.printerhelper.activity.cb.classes.Extracao;
import com.sunmi.printerhelper.utils.AidlUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Every member is static and the class holds no instance state, so all screens share the same
 * values for the whole process.
 */
public class DE {

    public static boolean test_section = false;


    /**
     * Daily reprint cap used by verificarLimiteReimpressoes; a value of 0 turns the check off
     * entirely.
     */
    public static int limiteReimpressao;
    /**
     * Reprints counted for the current day; verificarLimiteReimpressoes resets it to 0 when the
     * saved date changes, and it lives only in memory, not in preferences.
     */
    public static int reprintsHoje;

    /**
     * When false, criarApostas turns on a default set of catalogue entries chosen by their list
     * position.
     */
    public static boolean carregou_apostas_sql;
    public static boolean compartilhar;
    public static boolean optar;
    public static boolean instaladoViaStore;

    public static String tipo_compartilhamento = "png";

    public static boolean MODO_DEV_DEBUG = false;

    /**
     * Both lists are replaced by new objects on each criarApostas call; the second is a shorter
     * catalogue with its own availability flags.
     */
    public static ArrayList<Apostas> apostasArrayList, apostasArrayListInstantanea;

    public static int pule_parcial_apostas;

    /**
     * Compared with "Super Sete" in Listar_Extracoes_Pules_Novo to keep only, or drop, the
     * extraction with that exact title; Limpa_Status clears it.
     */
    public static String aposta_especial_selecionada = "";

    public static boolean carregou_dados_sql = false;
    public static boolean disponibilidade_sena;

    /**
     * Limpa_Status empties this list in place rather than replacing it, so references held
     * elsewhere see it empty.
     */
    public static ArrayList<String> extracoes_selecionadas_list = new ArrayList<String>();
    public static int pule_total_apostas;
    /**
     * Added to the saved daily balance by Acresce_Saldo_Limite_dia; Limpa_Status sets it back to
     * 0.
     */
    public static int pule_total_valor;
    public static int pule_total_valor_imp;
    public static double pule_total_valor_vezes_exts;
    public static int qtdd_ext;

    public static int pule_pix_id;

    public static int logoff_curto = 10;
    public static int logoff_longo = 600;

    public static int limite_minutos_logoff = 10;

    public static boolean centesq, century, xata, xispa, pv, pvv;

    public static String   link_pule_pix = "";
    public static ArrayList<String> blocosList = new ArrayList<>();
    public static ArrayList<Bloco> blocos = new ArrayList<>();

    public static ArrayList<Extracao> extracoes_novas_list = new ArrayList<Extracao>();
    public static AlertDialog dialog;

    /**
     * Limpa_Status finishes this activity; if the field is null, the exception is swallowed there.
     */
    public static Activity act_Lanc_Inserir;
    /**
     * Pieces of the print text; Limpa_Status clears imp_total, imp_cab, imp_extracoes, imp_rodape,
     * imp_completa and imp_apostas but leaves the others as they are.
     */
    public static String imp_completa = "", imp_cab = "", imp_extracoes = "", imp_apostas = "", imp_ultima_pule = "", imp_vale_cabecalho = "", imp_vale_extracoes = "", imp_rodape = "", imp_total = "", imp_vale_rodape = "";
    public static String data_hora_server = "";
    public static String pule_comunicacao_inicial = "";
    public static String pule_string_atual = "";

    public static String pule_str = "";
    public static String extracoes_string = "";
    public static String extracoes_escolhidas = "";
    public static String data_escolhida = "";

    public static boolean pule_instantanea;
    public static boolean selecao_aposta_inicial = true;

    public static boolean colocacao_ceara = true;
    public static boolean pule_tem_milhar;
    /**
     * When true, Listar_Extracoes_Pules_Novo also removes extractions whose nomenclature matches
     * neither of the two values it allows for this content.
     */
    public static boolean pule_tem_century;
    /**
     * When true, Listar_Extracoes_Pules_Novo keeps only extractions with an allowed nomenclature
     * or a title containing one of four listed words.
     */
    public static boolean pule_tem_col_10lin;


    public static boolean apenas_ext_ury= true;
    public static boolean apto_milhar_brinde, ha_milhar_brinde;
    public static boolean calc_pass_ok;

    public static String ip_1 = "";
    public static String ip_2 = "";

    public static String ip_3 = "";
    public static int tentativa_con = 1;
    public static int setar_download = 0;

    public static String pos_senha = "";
    public static String pos_desc_acres = "";
    public static String pos_percentual = "";

    public static String pos_desc_acres_ud1 = "";
    public static String pos_percentual_ud1 = "";

    public static String pos_desc_acres_ud2 = "";
    public static String pos_percentual_ud2 = "";

    /**
     * Current NSU as text, left-padded with zeros to six characters by the Nsu_* methods;
     * NsuSQLite also inserts it as the first row when reading row 1 fails.
     */
    public static String nsu_atual = "1";
    public static String id_atual  = "";
    public static boolean praticaExt10lin;
    public static boolean praticaSuperSete;
    public static boolean praticaInstantanea = false;

    public static boolean modo_calc;
    public static String VERSAO_APP = "";
    public static String pos_status = "";

    public static boolean ultima_aposta_foi_vale  = false;

    public static int milhar_brinde_limiar = 0;
    public static int limite_dia = 0;
    public static String pos_bloqueio_geral = "";
    public static String encerramento_quina = "";

    public static String encerramento_sena = "";
    public static String encerramento_superfacil = "";
    public static String pos_msg = "";

    public static boolean reimpressao = false;
    public static String pos_und_1_cod = "000";
    public static String pos_und_1_nome = "";

    public static String pos_und_2_cod = "";
    public static String pos_und_2_nome = "";

    public static String undd_selecionada_cod = "000";
    public static String pos_und_selec_nome = "";
    public static String OrdemExt = "Agrupada";
    /**
     * Ids of the enabled Apostas; criarApostas loops over it and calls contains on it, so it must
     * be non-null before that call.
     */
    public static ArrayList<Integer> apostas_da_unidade;

    public static int unidade_id_secund;
    public static String hora_retornada_server = "";
    public static int unidade_id;
    public static String nome_ponto = "LOTERIAS";
    public static String num_ponto = "0001";
    public static String dias_reclamacao = "3";
    public static String linhas_resultado = "5";
    /**
     * "0" makes Bicho use its first name table; any other text selects the second table.
     */
    public static String bichos = "0";


    public static boolean ip_inicial_forcar_padrao = false;

    /**
     * Switches the line width used by the printing helpers from 32 to 24 columns;
     * NovaQuebraInteligente's fixed-width wrap uses 24 instead of 30.
     */
    public static boolean linha24caracteres;
    public static String data_versao = "";

    /*
     -- CONTROLE DE PRODUTO -------------------------------
     */
            public static boolean grupos_x = false;
            public static boolean palpitao = false;
            public static boolean lotinho = false;
            public static boolean superquina = false;
            public static boolean afinal = false;

           public static int total_apostas_base;
           public static int pule_qtdd_apostas_base = 1;
           public static boolean apostas_padrao = true;
    public static boolean supermilhar = false;
    public static boolean seninha = false;

    public static boolean quininha = false;
    public static boolean emd = false;


    public static boolean bolao = false;

    public static boolean usar_impressora = true;
    public static boolean impressora_sunmi;
    public static boolean impressora_Pax;
    public static boolean impressora_Zio;
    public static boolean impressora_L3V1;
    public static boolean impressora_iPosPrinter;
    public static boolean NOVO_MODULO_IMPRESSAO;
    public static boolean FORCAR_IMPRESSAO_NOVO_MODULO = true;
    public static String extrato = "";
    public static String mov_dia = "";
    public static String fechamento = "";
    public static int porta = 3001;
    public static String num_pos = "9563";
    public static String resultado_impressao = "";
    public static String impressoras = "";
    public static String pule_repetida_retornada = "";
    public static String lista_premiadas = "";

    public static String imp_separador_igual = "";
    public static String imp_separador_menos = "";
    public static String imp_separador_igual_printer= "";
    public static String imp_separador_menos_printer= "";

    public static String ip_atual = "";
            public static String ip_padrao = "";

    public static String   sim_id = "";

    public static String ip_local = "";
    public static String imei = "";

    public static boolean semFormatacoes = false;

    public static String modelo = "";

    public static String versao_app;

    public static String pule_string_ext_val = "";
    public static String pule_string_ext_fed = "";

    public static boolean confere_cotada_invertida = true;

    /**
     * A 24 by 4 table of strings, allocated once; its cells start as null.
     */
    public static String[][] extracoes = new String[24][4];

    public static String pule_data_validade_stored = "";
    public static String pule_data_validade = "";

    public static String ultima_data_reimpressao 	= "";
    public static String ultima_string_retry 		= "";

    public static int cod_camb, cod_camb_secund;

    public static boolean pos_cinco_digitos;

    public static String[] cotadas;

    public static int bloq_dp_click = 2000;


    /**
     * Sets the pule in progress back to its starting values: counters to 0, text pieces to empty,
     * the content flags to false, and selecao_aposta_inicial, colocacao_ceara and apenas_ext_ury
     * to true. Block lists and the selected-extraction list are emptied in place, and the
     * insertion activity is closed last.
     */
    public static void Limpa_Status() {

        blocos.clear();
        blocosList.clear();

        imp_total = "";
        imp_cab = "";
        imp_extracoes = "";
        imp_rodape =  "";

        apenas_ext_ury= true;

        pule_parcial_apostas = 0;

        pule_total_apostas   = 0;

        pule_total_valor = 0;
        pule_total_valor_vezes_exts = 0;

        qtdd_ext = 0;

        pule_pix_id = 0;

        imp_completa = "";
        imp_apostas  = "";

        aposta_especial_selecionada = "";

        pule_str = "";
        pule_string_atual = "";

        pule_data_validade = "";

        pule_comunicacao_inicial = "";

        extracoes_string = "";
        extracoes_escolhidas = "";

        data_escolhida = "";

        selecao_aposta_inicial = true;
        colocacao_ceara = true;

        pule_tem_milhar = false;
        pule_tem_century = false;
        pule_tem_col_10lin = false;

        apto_milhar_brinde = false;


        ha_milhar_brinde = false;

        pule_instantanea = false;


        // Removes from the front until nothing is left; the list object stays the same, which
        // matters for any holder of the reference.
        while (extracoes_selecionadas_list.size() > 0) {

            extracoes_selecionadas_list.remove(0);
        }


        // The finish call comes after every field reset, so if it throws, even on a null
        // act_Lanc_Inserir, the reset is already complete and the exception is simply discarded.
        try {
            act_Lanc_Inserir.finish();

        } catch ( Exception e) {}

    }

    /**
     * Sends the two fixed byte sequences first, then the text with its numbered tags stripped by
     * LimpaEditType, encoded by getBytes() with the platform default charset.
     */
    public static void ImprimirSumni(String texto){

        AidlUtil.getInstance().sendRawData(new byte[]{});
        AidlUtil.getInstance().sendRawData(new byte[]{});
        AidlUtil.getInstance().sendRawData(DE.LimpaEditType(texto).getBytes());

    }


    /**
     * Sends one fixed byte sequence, then asks AidlUtil to print the text as a QR code, passing 1
     * and 1 as its size arguments.
     */
    public static void ImprimirSumniQRCode(String texto){

        AidlUtil.getInstance().sendRawData(new byte[]{});

        AidlUtil.getInstance().printQr(texto,1, 1);

    }

    /**
     * Positions 1, 2 and 3 map to the newest, second and third pule strings kept by
     * GravarUltimaPule; any other position, or a key never written, returns an empty string.
     */
    public static String BuscarUltimaPule (Context context, int posicao) {

        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        if (posicao == 1) {

            return (prefs.getString("ultima_pule", ""));

        } else {

            if (posicao == 2) {

                return (prefs.getString("penultima_pule", ""));

            } else {

                if (posicao == 3) {
                    return (prefs.getString("antepenultima_pule", ""));
                }
            }
        }

        return "";

    }

    /**
     * Moves the history down one slot before storing: the old newest becomes second, the old
     * second becomes third, and the old third is lost. commit() writes synchronously, so an
     * immediate BuscarUltimaPule sees the new values.
     */
    public static void GravarUltimaPule(Context context, String pule_string) {

        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Both old values are read before any put, because edits become visible only after commit
        // and the shift needs the previous contents.
        String penultima = prefs.getString("ultima_pule","");
        String antepenultima = prefs.getString("penultima_pule","");

        editor.putString("antepenultima_pule", antepenultima);
        editor.putString("penultima_pule", penultima);
        editor.putString("ultima_pule", pule_string);
        editor.commit();

    }

    /**
     * Returns the titles of extractions to show results for on data, or null when none are left.
     * For today's date it drops extractions not marked for the weekday and those closed less than
     * ten minutes ago. Past dates keep every extraction, and future dates give null.
     */
    public static String[] Listar_Extracoes_Resultados_Novo(String data, int dia, boolean detectar_apto3) {

        // Slashes become dashes before parsing; a ParseException is only printed, leaving
        // user_data null for setTime.
        String date = data.replace("/","-");

        SimpleDateFormat myFormatString = new SimpleDateFormat("");

        Date user_data = null;
        try {
            user_data = myFormatString.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String titulos ="";

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(user_data);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so selecionado is 0 to 6 and
        // indexes one character of getDias(); a Wednesday, for example, gives 4 - 1 = 3.
        int selecionado = (calendar.get(Calendar.DAY_OF_WEEK)) - 1;

        for (Extracao extracao : DE.extracoes_novas_list) {

            if (detectar_apto3) {

                // With detectar_apto3 set, the extraction with code "07" and the one matching the
                // second compared code are left out for every date.
                if (extracao.getCodigo().equals("07") || extracao.getCodigo().equals("")) continue;
            }

            // The weekday and closing-time filters apply only when data is today and its day of
            // month equals dia; for earlier dates the loop goes straight to adding the title.
            if (DE.ConfereData(data) == 1 && calendar.get(Calendar.DAY_OF_MONTH) == dia) {

                // The one character of getDias() at the weekday index is compared, and a match
                // skips the extraction for today.
                if(extracao.getDias().substring(selecionado,(selecionado+1)).equals("")) {
                    continue;
                }

                // hora atual com 10 minutos de folga, no formato HHmm
                final Calendar c = Calendar.getInstance();
                // Subtracting ten minutes first means an extraction is listed only ten minutes
                // after closing: with a closing value of 1420, at 14:29 hora is 1419, which is
                // less, so it is skipped; at 14:30 hora is 1420 and it is listed.
                c.add(Calendar.MINUTE,-10 );
                String hora = "";

                // Hour and minute are each padded to two digits and joined as HHmm text, so 09:05
                // becomes "0905", which Integer.valueOf reads as 905 for the numeric comparison
                // with getEncerramento().
                if (c.get(Calendar.HOUR_OF_DAY)<10) {

                    hora +="0"+c.get(Calendar.HOUR_OF_DAY);

                } else {

                    hora +=c.get(Calendar.HOUR_OF_DAY)+"";
                }


                if (c.get(Calendar.MINUTE)<10) {
                    hora +="0"+c.get(Calendar.MINUTE);

                } else {

                    hora +=c.get(Calendar.MINUTE)+"";
                }

                // extrações ainda não encerradas hoje ficam de fora
                if (Integer.valueOf(hora) < extracao.getEncerramento() &&

                        !extracao.getCodigo().equals("")) {
                    continue;
                }
            }

            titulos += extracao.getTitulo() + ",";
        } // for



        // Removes the trailing comma; the length guard skips the case where no title was added.
        if (titulos.length() > 1) {

            titulos = titulos.substring(0, titulos.length() - 1);


        }

        // A date after today clears the list, so future dates always end in null no matter what
        // the loop collected.
        if (ConfereData(data) == 2) {

            titulos = "";

        }

        // Gives null rather than an empty array, so callers must check for null before using the
        // result.
        if (titulos.equals("")) return null;
        else return titulos.split(",");

    }

    /**
     * Returns the titles of extractions that a new pule for data may use, or null when none
     * qualify. The weekday and content filters apply to every date, and for today the time filter
     * drops extractions past their closing time.
     */
    public static String[] Listar_Extracoes_Pules_Novo(String data, int dia, boolean aceitar_super_sete) {

        String date = data.replace("/","-");

        // Same parse as in the results listing; a ParseException is printed and user_data stays
        // null.
        SimpleDateFormat myFormatString = new SimpleDateFormat("");

        Date user_data = null;
        try {
            user_data = myFormatString.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String titulos = "";

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(user_data);

        int selecionado = (calendar.get(Calendar.DAY_OF_WEEK)) - 1;

        for (Extracao extracao : DE.extracoes_novas_list) {

            // Skips an extraction when any of these holds: its weekday character matches; its
            // nomenclature equals an excluded value; the pule has century content and the
            // nomenclature is not allowed for it; the pule has col_10lin content and neither the
            // nomenclature nor one of the four title words allows it. The last condition covers
            // Super Sete, unless aceitar_super_sete is set: with "Super Sete" selected, only that
            // exact title survives; otherwise that title is removed.
            if (extracao.getDias().substring(selecionado,(selecionado+1)).equals("")

                    || extracao.getNomenclatura().equals("")

                    || extracao.getNomenclatura().equals("")

                    || (pule_tem_century && !extracao.getNomenclatura().equals("")

                    && !extracao.getNomenclatura().equals(""))

                    || (pule_tem_col_10lin && !extracao.getNomenclatura().equals("")
                    && !extracao.getNomenclatura().equals("") && !extracao.getTitulo().contains("Lotep ") && !extracao.getTitulo().contains("Lotece ") && !extracao.getTitulo().contains("Aval ") && !extracao.getTitulo().contains("Bahia "))

                    || (!aceitar_super_sete
                    && (aposta_especial_selecionada.equals("Super Sete") ?
                    (!extracao.getTitulo().equals("Super Sete")) :
                    (extracao.getTitulo().equals("Super Sete"))))) continue;

            // There is no ten-minute margin here, and the test is strictly greater: with a closing
            // value of 1420, the extraction is still offered at 14:20 and dropped from 14:21 on.
            if (DE.ConfereData(data) == 1 && calendar.get(Calendar.DAY_OF_MONTH) == dia) {

                Calendar c = Calendar.getInstance();

                String hora = "";

                if (c.get(Calendar.HOUR_OF_DAY)<10) {

                    hora +="0"+c.get(Calendar.HOUR_OF_DAY);

                } else {

                    hora +=c.get(Calendar.HOUR_OF_DAY)+"";
                }


                if (c.get(Calendar.MINUTE)<10) {
                    hora +="0"+c.get(Calendar.MINUTE);

                } else {

                    hora +=c.get(Calendar.MINUTE)+"";
                }

                // remove a extração já encerrada hoje
                if (Integer.valueOf(hora) > extracao.getEncerramento())
                    continue;
            }

            titulos = titulos + extracao.getTitulo() + ",";

        } // for

        // Removes the trailing comma left by the loop; with no titles the string stays empty.
        if (titulos.length() > 1) {

            titulos = titulos.substring(0, titulos.length() - 1);
        }

        // Null, not an empty array, signals that no extraction is available.
        if (titulos.equals("")) return null;
        else return titulos.split(",");

    }

    /**
     * Compares data with today and returns 0 when data is earlier, 2 when it is later and 1
     * otherwise, which includes the same day. Today is first built as dd-MM-yy text so that both
     * dates pass through the same formatter.
     */
    private static int ConfereData (String data) {

        Calendar cal1 = Calendar.getInstance();

        int yr = cal1.get(Calendar.YEAR);
        int mth = cal1.get(Calendar.MONTH);
        int dy = cal1.get(Calendar.DAY_OF_MONTH);

        int comparacao; String dia;

        // Single-digit days get a leading zero, so day 5 becomes "05" and day 12 stays "12".
        if (dy>9) {

            dia = ""+dy+"";

        } else {

            dia = "0"+dy;
        }

        // Calendar.MONTH counts from 0, so one is added before padding; month index 2 becomes
        // "03".
        mth++;

        String mes;

        if (mth>9) {

            mes = ""+mth;

        } else {

            mes = "0"+mth;
        }

        String ano = ""+yr;

        // Keeps only the last two digits of the four-digit year.
        ano = ano.substring(2,4);

        String data_atual = dia+"-"+mes+"-"+ano;

        // Slashes in the input become dashes to match the separator used for today's text.
        data = data.replace("/","-");

        SimpleDateFormat myFormatString = new SimpleDateFormat("");
        Date atual = null;
        try {
            atual = myFormatString.parse(data_atual);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date escolhida = null;
        try {
            escolhida = myFormatString.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Earlier dates return 0 at once; equal dates fail both the identity test and after(), so
        // they reach the final else and return 1; later dates return 2.
        if(escolhida.before(atual)) {

            comparacao = 0;

        } else {

            if(escolhida == atual) {

                comparacao = 1;

            } else {

                if(escolhida.after(atual)) {

                    comparacao = 2;

                } else {
                    comparacao = 1;
                }}}

        return comparacao;
    }

    /**
     * Maps a three-character tag to the byte sequence sent for it; "<1>", "<2>" and "<4>" share
     * one sequence, and an unmapped tag returns null.
     */
    private static byte[] editType(String tag) {

        byte[] muito_esquerda = {};

        byte[] mht = {};

        byte[] medio = {};

        byte[] maior = {};
        byte[] muito_maior = { };


        switch (tag){
            case "<c>":
                return muito_esquerda;
            case "<e>":
                return maior;
            case "<d>":
                return muito_maior;
            case "<1>":
                return medio;
            case "<2>":
                return medio;
            case "<3>":
                return mht;
            case "<4>":
                return medio;
            default:
                return null;
        }
    }



    /**
     * Splits the message into byte chunks for the printer. Each time a known three-character tag
     * is found, the text since the previous tag is added, followed by that tag's bytes from
     * editType, and scanning continues after the tag. The text after the last tag is added at the
     * end.
     */
    public static ArrayList<byte[]> bArrMsg(String Msg) {

        String msgx = Msg;

        // With impressora_Pax, all existing tags are removed and every line, including the first,
        // is prefixed with "<4><2>"; for example "A\nB" becomes "<4><2>A\n<4><2>B".
        if (impressora_Pax) {

            msgx = "<4><2>"+ LimpaEditType(msgx);
            msgx = msgx.replaceAll("\n", "\n<4><2>");

        }

        // With impressora_Zio, the tags are removed before scanning, so the text goes out without
        // those control chunks.
        if (impressora_Zio) msgx = LimpaEditType(msgx);

        ArrayList<byte[]> bMsgBH = new ArrayList<byte[]>();

        bMsgBH.clear();
        int inicio = 0;

        // The loop stops at length minus 3 so that substring(i, i + 3) stays in range; a message
        // shorter than three characters skips the loop and comes back as a single chunk.
        for (int i = 0; i <= (msgx.length() - 3); i++) {


            String tmpTag = msgx.substring(i, i + 3);


            if (tmpTag.equals("<1>") || tmpTag.equals("<2>") || tmpTag.equals("<3>") || tmpTag.equals("<4>")
                    || tmpTag.equals("") || tmpTag.equals("") || tmpTag.equals("")) {
                // Two tags in a row produce an empty text chunk between them: "<4><2>" adds empty
                // text and the "<4>" bytes, then empty text and the "<2>" bytes.
                bMsgBH.add(msgx.substring(inicio, i).getBytes());
                bMsgBH.add(editType(tmpTag));
                inicio = i + 3;
            }


        }


        // The tail from the last tag to the end is always added, even when it is empty.
        bMsgBH.add(msgx.substring(inicio, msgx.length()).getBytes());
        return bMsgBH;

    }

    /**
     * Widens a line by adding one space after every colon on each pass, repeating while it is
     * shorter than the limit. "A:B" on a 32-column line grows one space per pass until it reaches
     * 32 characters; with two colons each pass adds two, so the result can reach limit plus one. A
     * line without a colon comes back unchanged.
     */
    public static String JustificarLinha32(String msg) {

        int limite = 32;

        if (linha24caracteres) limite = 24;

        while (msg.length()<limite && msg.contains(":")) {

            msg = msg.replace(":", ": ");
        }
        return msg;

    }

    /**
     * Centres text by left padding only: (limit - length) / 2 spaces, rounded down, with nothing
     * added on the right. Ten characters on a 32-column line get 11 leading spaces; text longer
     * than the limit is cut to it.
     */
    public static String AlinharLinhaTextoImp(String msg) {

        int limite = 32;

        if (linha24caracteres) limite = 24;

        if (msg.length()>limite) {

            msg = msg.substring(0, limite);
            return msg;

        } else {

            int padding = (limite - msg.length()) / 2;

            while (padding>0){

                msg = " "+msg;
                padding--;
            }
            return msg;
        }

    }

    /**
     * Removes the numbered tags "<1>" to "<4>" anywhere in the text; ImprimirSumni and the Zio and
     * Pax branches of bArrMsg rely on this before sending text.
     */
    public static String LimpaEditType(String frase) {

        String nova = frase.replace("<1>", "");
        nova = nova.replace("<2>", "");
        nova = nova.replace("<3>", "");
        nova = nova.replace("<4>", "");
        nova = nova.replace("", "");
        nova = nova.replace("", "");
        nova = nova.replace("", "");

        return nova;
    }

    /**
     * nextInt(899999) returns 0 to 899998, so adding 100000 always gives a six-digit number from
     * 100000 to 999998, returned as text.
     */
    public static String ID() {

        int randomPIN = new Random().nextInt(899999)+100000;
        return (randomPIN + "");

    }

    /**
     * Lays out the bet numbers for the ticket. Items are packed into lines separated by two
     * spaces, using the length of the first item to judge how much more fits. For the listed bet
     * types, the text is then regrouped into two-character pieces joined by "-" and wrapped at a
     * fixed width. Other types keep the packed lines unchanged.
     */
    public static String NovaQuebraInteligente(String[] msg, int tipo_aposta) {


        String msgBilhete = "";

        int limite = 32;

        if (linha24caracteres) {

            limite = 24;
        }

        boolean quebrar = true;

        int i = 0;

        while (i < msg.length) {
            String linha_atual = "";

            // With 4-character items on a 32-column line, the line length goes 0, 6, 12, 18, 24,
            // 30; the test 4 + 30 < 32 fails, so five items fit, and after trimming the line is 28
            // characters.
            while (msg[0].length() + linha_atual.length() < (limite) && (i < msg.length)) {

                linha_atual = linha_atual + (msg[i]) + "  ";

                i++;

            }

            // Trailing spaces, including the two after the last item, are removed before the
            // newline is added.
            while (linha_atual.substring((linha_atual.length() - 1), linha_atual.length()).equals(" "))

                linha_atual = linha_atual.substring(0, (linha_atual.length() - 1));


            msgBilhete += linha_atual + "\n";

        }

        // para estas apostas os números saem em pares separados por "-"
        if (tipo_aposta == 90 || tipo_aposta == 91 || tipo_aposta == 14 || tipo_aposta == 29
                || tipo_aposta == 33 || tipo_aposta == 34 || tipo_aposta == 35 || tipo_aposta == 36
                || tipo_aposta == 40 || tipo_aposta == 41 || tipo_aposta == 48 || tipo_aposta == 49
                || tipo_aposta == 50 || tipo_aposta == 51 || tipo_aposta == 52 || tipo_aposta == 53
                || tipo_aposta == 57 || tipo_aposta == 58 || tipo_aposta == 59 || tipo_aposta == 60
                || tipo_aposta == 61 || tipo_aposta == 62 || tipo_aposta == 63 || tipo_aposta == 64
                || tipo_aposta == 65 || tipo_aposta == 66 || tipo_aposta == 67 || tipo_aposta == 70
                || tipo_aposta == 71 || tipo_aposta == 72 || tipo_aposta == 73 || tipo_aposta == 74
                || tipo_aposta == 75 || tipo_aposta == 76 || tipo_aposta == 77 || tipo_aposta == 78
                || tipo_aposta == 79 || tipo_aposta == 80 || tipo_aposta == 81 || tipo_aposta == 82
                || tipo_aposta == 83 || tipo_aposta == 92 || tipo_aposta == 93 || tipo_aposta == 94
                || tipo_aposta == 95 || tipo_aposta == 96 || tipo_aposta == 97 || tipo_aposta == 98) {

            // newStr is cut into two-character pieces joined by "-", and the final dash is then
            // dropped; for example, "010203" becomes "01-02-03".
            String newStr = msgBilhete.replaceAll("", "");

            String agrupado = "";

            for (int j = 0; j < newStr.length(); j += 2) {

                agrupado = agrupado + newStr.substring(j, j + 2) + "-";
            }

            msgBilhete = agrupado.substring(0, agrupado.length() - 1);

        } else {

            quebrar = false;
        }

        // The fixed wrap width is 24 on 24-column printers and 30 otherwise, not the 32 used for
        // packing.
        int largura = 24;

        if (!linha24caracteres) largura = 30;

        // quebra o texto em linhas de largura fixa
        if (quebrar) {

            String quebrado = "";
            int inicio = 0;

            // Cuts full-width slices; the remainder is taken by skipping as many characters as the
            // slices hold. With a width of 30 and 65 characters, slices 0-30 and 30-60 get a
            // newline each, and the last 5 characters follow, ending with a newline.
            for (int fim = largura; fim < msgBilhete.length(); fim += largura) {

                quebrado = quebrado + msgBilhete.substring(inicio, fim) + "\n";
                inicio = fim;
            }

            msgBilhete = quebrado + msgBilhete.substring(quebrado.replaceAll("\n", "").length(), msgBilhete.length());
            msgBilhete = msgBilhete + "\n";
        }

        return msgBilhete;
    }

    /**
     * Returns whether one more reprint is allowed today and, if so, counts it. With a limit of 2,
     * the first two calls return true as reprintsHoje goes to 1 and 2, and the third returns
     * false. The saved date only decides when the in-memory count starts over.
     */
    public static boolean verificarLimiteReimpressoes(Context context) {


        if (limiteReimpressao==0) return true;

        final Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);

        // The month here is Calendar's zero-based value; it only has to match the same text saved
        // earlier, so any format works as long as it stays the same on both sides.
        String data = d+"/"+m+"/"+y;

        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String data_ultima_reimpressao = (prefs.getString("ultima_data_reimpressao","0"));

        if (!data.equals(data_ultima_reimpressao)) {

            reprintsHoje = 0;


            // apply() saves asynchronously; the date is stored, but the count stays only in
            // reprintsHoje.
            editor.putString("ultima_data_reimpressao", data);
            editor.apply();


        }
        if (reprintsHoje<limiteReimpressao) {

            reprintsHoje++;
            return true;

        } else {

            return false;

        }

    }

    /**
     * Overwrites record id 1 with the given NSU text through BancoController.alteraRegistro;
     * Nsu_acrescer_novo and Nsu_decrescer_novo keep SQLite in step with preferences this way.
     */
    public static void NovoUpdateNsuSQLite(String nsu_atual, Context context) {


        BancoController crud = new BancoController(context);

        crud.alteraRegistro(1, nsu_atual, context);


    }

    /**
     * Reads the NSU column from record id 1; any exception while reading, such as a missing row or
     * column, makes the method return "0".
     */
    public static String NovoBuscaNsuSQLite(Context context) {

        BancoController crud = new BancoController(context);
        Cursor cursor = crud.carregaDadoById(1);

        try {

            return cursor.getString(cursor.getColumnIndexOrThrow(""));

        } catch (Exception e) {}

        return "0";

    }


    /**
     * Reads the NSU stored in record id 1. If reading throws, it inserts nsu_atual as a new record
     * and uses that value. The result is padded with zeros to at least six characters ("42"
     * becomes "000042"), and longer values are kept whole.
     */
    public static String NsuSQLite(Context context) {

        BancoController crud = new BancoController(context);


        Cursor cursor = crud.carregaDadoById(1);

        String nsu = "";

        try {
            nsu = (cursor.getString(cursor.getColumnIndexOrThrow("")));

        } catch (Exception e) {

            crud.insereDado(nsu_atual);
            nsu = nsu_atual;
        }


        while (nsu.length() < 6) {

            nsu = "0" + nsu;
        }


        return nsu;

    }

    /**
     * Moves the text NSU in preferences forward by one, stores it in nsu_atual as six padded
     * digits, and writes it to both preferences and SQLite record 1.
     */
    public static void Nsu_acrescer_novo(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // A missing key starts from a random value below 99999; stored text that is not an integer
        // makes parseInt throw NumberFormatException, which is not caught here.
        String nsu = prefs.getString("", "" + new Random().nextInt(99999));
        int valor = Integer.parseInt(nsu) + 1;

        // Wraps at the top: a stored 999998 becomes 999999, which meets the test and restarts at
        // 1, so nsu_atual is "000001".
        if (valor >= 999999) {

            valor = 1;
        }

        nsu_atual = valor + "";

        while (nsu_atual.length() < 6) {

            nsu_atual = "0" + nsu_atual;
        }

        editor.putString("",(valor)+"");

        // SQLite is updated before the preferences apply(), and apply() then saves asynchronously.
        DE.NovoUpdateNsuSQLite((valor)+"", context);

        editor.apply();


    }

    /**
     * Moves the text NSU back by one in preferences and SQLite and refreshes nsu_atual. There is
     * no lower bound and no wrap, so 1 becomes 0 and 0 becomes -1. A missing key starts from a
     * random value below 999.
     */
    public static void Nsu_decrescer_novo(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String nsu = prefs.getString("", "" + new Random().nextInt(999));

        int valor = Integer.parseInt(nsu) - 1;


        editor.putString("",(valor)+"");

        DE.NovoUpdateNsuSQLite((valor)+"", context);


        editor.apply();

        nsu_atual = valor + "";

        while (nsu_atual.length() < 6) {

            nsu_atual = "0" + nsu_atual;
        }
    }

    /**
     * Builds "0" + first character + "@" + second and third characters of versao_app, so "123"
     * gives "01@23"; versao_app must be set and at least three characters long, or substring
     * throws.
     */
    public static String versaoAppBase() {

        String vb01 = versao_app.substring(0,1);
        String vb02 = versao_app.substring(1,3);

        String base = "0"+vb01+"@"+vb02;

        return base;

    }

    /**
     * Each accented letter is replaced by the letter at the same index in naoAcentuado; both
     * strings have 24 characters, so "Ação" becomes "Acao". Letters not in the list pass through
     * unchanged.
     */
    public static String desacentuaCaracteres(String s) {

        String acentuado   = "ãáâéêíîóõôúçÃÁÂÉÊÍÎÓÔÕÚÇ";
        String naoAcentuado   = "aaaeeiiooouc" + "AAAEEIIOOOUC";

        for(int i=0;i<acentuado.length();i++){
            s = s.replace(acentuado.charAt(i), naoAcentuado.charAt(i));
        }
        return s;
    }

    /**
     * Integer-based NSU kept under a preferences int key, starting from 1 when absent. The method
     * adds one, raises the result above the NSU of the newest stored pule if needed, pads it into
     * nsu_atual and commits it synchronously.
     */
    public static void Nsu_acrescer(Context context, int valor_ajuste) {

        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        int nsu = prefs.getInt("",1);
        nsu = nsu + 1;

        // evita repetir o número da última pule gravada
        try {
            // Takes the first six characters of the second field of the newest pule as a number.
            // If the new value is not above it, the count continues from it plus one: a stored 41
            // gives 42, and a last pule with NSU 50 lifts it to 51. A missing pule, a short field
            // or non-numeric text throws, and the plain increment is kept.
            int ultima_nsu = (Integer.valueOf(BuscarUltimaPule(context, 1).split("")[1].substring(0,6)));

            if (nsu <= ultima_nsu) {

                nsu = ultima_nsu+1;
            }

        } catch (Exception e){}


        nsu_atual = nsu+"";

        while (nsu_atual.length() < 6)
            nsu_atual = "0"+nsu_atual;

        editor.putInt("",nsu);
        editor.commit();

    }

    /**
     * Decrements the int NSU; a missing key gives 1 - 1 = 0, and apply() saves asynchronously.
     */
    public static void Nsu_decrescer(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        int nsu = prefs.getInt("",1);

        nsu = nsu - 1;

        editor.putInt("",nsu);
        editor.apply();

        nsu_atual = nsu+"";

        while (nsu_atual.length() < 6)
            nsu_atual = "0"+nsu_atual;
    }

    /**
     * Turns s, a number from 1 to 25, into a zero-based index into one of two 25-name tables
     * chosen by bichos; with bichos "0", "1" gives "Avestruz". Values outside 1 to 25 throw
     * ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
     */
    public static String Bicho(String s) {
        int indice = Integer.parseInt(s) - 1;
        String[] group = {"Avestruz", "Aguia", "Burro", "Borboleta", "Cachorro", "Cabra", "Carneiro", "Camelo", "Cobra", "Coelho", "Cavalo", "Elefante", "Galo", "Gato", "Jacare", "Leao", "Macaco", "Porco", "Pavao", "Peru", "Touro", "Tigre", "Urso", "Veado", "Vaca"};
        String[] group2 = {"Tigre", "Peru", "Cachorro", "Avestruz", "Cervo", "", "Veado", "Cavalo", "Gato", "Ovelha", "Rato", "Camelo", "Porco", "Burro", "Coelho", "Macaco", "Tatu", "Leao", "Pomba", "Elefante", "Girafa", "Urso", "Cabrito", "Galo", "Aguia"};

        if (bichos.equals("0")) return group[indice];

        return group2[indice];
    }


    /**
     * Matches the package name of the installing app exactly against the two listed names; a null
     * name gives false.
     */
    public static boolean verifyInstallerId(Context context) {

        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

        // The package name of the app that has installed your app
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        // true if your app has been downloaded from Play Store
        return installer != null && validInstallers.contains(installer);
    }

    /**
     * Regroups the field text in threes from the left: "1234567" becomes "123.456.7" and "1234"
     * becomes "123.4". Existing dots are removed first, so running it on its own output changes
     * nothing. setText runs only when the text differs, and the cursor then moves to the end. Any
     * exception is shown as a long Toast.
     */
    public static void MascararNumeroBilheteEditText(EditText editText, CharSequence s, Context context) {
        try {
            // Remove pontos existentes para evitar duplicação
            String semPontos = s.toString().replaceAll("\\.", "");

            // Formata com pontos após o 3º e o 6º dígitos
            String formatado;
            if (semPontos.length() > 6) {
                formatado = semPontos.substring(0, 3) + "." + 
                           semPontos.substring(3, 6) + "." + 
                           semPontos.substring(6);
            } else if (semPontos.length() > 3) {
                formatado = semPontos.substring(0, 3) + "." + semPontos.substring(3);
            } else {
                formatado = semPontos;
            }

            if (!formatado.equals(s.toString())) {
                editText.setText(formatado);
                editText.setSelection(formatado.length());
            }
        } catch (Exception e) {
            Toast.makeText(context, "Erro ao mascarar: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Groups from the right instead: "1234" becomes "1.234" and "1234567" becomes "1.234.567",
     * while three characters or fewer stay as they are. If anything throws, including on a null
     * input, the input is returned as given.
     */
    public static String MascararNumeroBilheteString(String numero) {
        try {
            String formatado = numero;
            
            // Adiciona pontos antes dos dois últimos grupos de 3 dígitos
            if (numero.length() > 3 && numero.length() <= 6) {
                formatado = numero.substring(0, numero.length()-3) + "." + 
                           numero.substring(numero.length()-3);
            } else if (numero.length() > 6) {
                formatado = numero.substring(0, numero.length()-6) + "." + 
                           numero.substring(numero.length()-6, numero.length()-3) + "." +
                           numero.substring(numero.length()-3);
            }
            
            return formatado;
        } catch (Exception e) {
            return numero; // Retorna o número original em caso de erro
        }
    }



    /**
     * Rebuilds both Apostas catalogues, then marks as available each entry whose id is in
     * apostas_da_unidade. When carregou_apostas_sql is false, a default set is also turned on by
     * list position, so adding or reordering entries above position 26 changes which bets those
     * indexes enable.
     */
    public static void criarApostas() {

        apostasArrayList = new ArrayList<>();

        // MILHAR
        apostasArrayList.add(new Apostas(1, 6, 4, 4, false,  R.array.Colocacao_milhar, 100, "Milhar", true, 0, 9999, false, R.array.Colocacao_simples, new int[]{}));

        // MILHAR BRINDE
        apostasArrayList.add(new Apostas(44, 1, 4, 4, false,  R.array.Colocacao_1_unica, 0, "Milhar Brinde", false, 0, 9999, false, R.array.Colocacao_simples, new int[]{ }));

        // MILHAR CENTENA
        apostasArrayList.add(new Apostas(8,  6,   4, 4,    false,    R.array.Colocacao_mc, 100, "Milhar Centena", true, 0, 9999, false, R.array.Colocacao_simples, new int[]{}));

        // MILHAR INVERTIDA
        apostasArrayList.add(new Apostas(13, 6, 4, 4, false, R.array.Colocacao_simples, 100, "Milhar Invertida", true, 0, 9999, false, R.array.Colocacao_simples, new int[]{ 11, 12, 13}));

        // MILHAR CENTENA INVERTIDA
        apostasArrayList.add(new Apostas(12,  6,   4, 4,    false,    R.array.Colocacao_simples, 100, "Milhar Centena Invertida", true, 0, 9999, false, R.array.Colocacao_simples, new int[]{  11, 12, 13}));

        // SUPERMILHAR
        apostasArrayList.add(new Apostas(28, 4, 5, 5, false,  R.array.Colocacao_sm, 100, "Super Milhar", false, 0, 99999, false, 0, new int[]{}));

        // CENTENA
        apostasArrayList.add(new Apostas(2,  7,   3, 3,    false,    R.array.Colocacao_centena, 500, "Centena", true, 0, 999, false, R.array.Colocacao_simples, new int[]{ 2, 3, 4, 11}));

        // CENTENA INVERTIDA
        apostasArrayList.add(new Apostas(11, 7,   3, 10, false,    R.array.Colocacao_simples, 500, "Centena Invertida", true, 0, 999, false, R.array.Colocacao_simples, new int[]{ 11 }));

        // CENTENA URUGUAIA
        apostasArrayList.add(new Apostas(20,  20,   3, 3,    false,    R.array.Colocacao_simples, 500, "Centena Uruguaia", false, 0, 999, false, 0, new int[]{   }));

        // CENTENA ESQUERDA
        apostasArrayList.add(new Apostas(84,  6,   3, 3,    false,    R.array.Colocacao_simples, 500, "Centena Esquerda", false, 0, 999, false, 0, new int[]{   }));

        // GRUPO
        apostasArrayList.add(new Apostas(5,  6,   2, 2,    false,    R.array.Colocacao_simples, 1000, "Grupo", true, 1, 25, true, R.array.Colocacao_simples, new int[]{ 5   }));

        // DUQUE DE GRUPO
        apostasArrayList.add(new Apostas(6 ,5 ,   5, 14, true,   R.array.Colocacao_dg, 1000, "Duque de Grupo", true, 1,   25, true, R.array.Colocacao_dg_vales, new int[]{6, 9  }));

        // TERNO DE GRUPO
        apostasArrayList.add(new Apostas(7 ,5 ,   8, 14, true,   R.array.Colocacao_tg, 1000, "Terno de Grupo", true, 1 ,    25,  true, R.array.Colocacao_tg_vales, new int[]{6, 7, 9, 10 }));

        // DUQUE DE GRUPO EMD
        apostasArrayList.add(new Apostas(86 ,5 ,   5, 14, true,   R.array.Colocacao_dg_emd, 1000, "Duque de Grupo EMD", true, 1,   25, true, R.array.Colocacao_dg_emd_vales, new int[]{6, 7, 9, 10, 86  }));

        // TERNO DE GRUPO EMD
        apostasArrayList.add(new Apostas(87 ,5 ,   8, 14, true,   R.array.Colocacao_tg_emd, 1000, "Terno de Grupo EMD", true, 1 ,    25,  true, R.array.Colocacao_tg_emd_vales, new int[]{6, 7, 9, 10, 86, 87 }));

        // GRUP 10x4
        apostasArrayList.add(new Apostas(33 ,5 ,   29, 29, true,   R.array.Colocacao_15_unica, 1000, "Grupo 10x4", false, 1,   25, true, 0, new int[]{  }));
        // GRUP 10x5
        apostasArrayList.add(new Apostas(34 ,5 ,   29,29, true,   R.array.Colocacao_15_unica, 1000, "Grupo 10x5", false, 1,   25, true, 0, new int[]{  }));
        // GRUP 12x5
        apostasArrayList.add(new Apostas(35 ,5 ,   35,35, true,   R.array.Colocacao_15_unica, 1000, "Grupo 12x5", false, 1,   25, true, 0, new int[]{  }));
        // GRUP 15x5
        apostasArrayList.add(new Apostas(36 ,5 ,   44,44, true,   R.array.Colocacao_15_unica, 1000, "Grupo 15x5", false, 1,   25, true, 0, new int[]{  }));

        // GRUP 4x4
        apostasArrayList.add(new Apostas(37 ,5 ,   11,11, true,   R.array.Colocacao_15_unica, 1000, "Grupo 4x4", false, 1,   25, true, 0, new int[]{  }));
        // GRUP 5x4
        apostasArrayList.add(new Apostas(38 ,5 ,   14,14, true,   R.array.Colocacao_15_unica, 1000, "Grupo 5x4", false, 1,   25, true, 0, new int[]{  }));
        // GRUP 5x5
        apostasArrayList.add(new Apostas(39 ,5 ,   14,14, true,   R.array.Colocacao_15_unica, 1000, "Grupo 5x5", false, 1,   25, true, 0, new int[]{  }));

        // GRUP 7x4
        apostasArrayList.add(new Apostas(40 ,5 ,   20,20, true,   R.array.Colocacao_15_unica, 1000, "Grupo 7x4", false, 1,   25, true, 0, new int[]{  }));
        // GRUP 7x5
        apostasArrayList.add(new Apostas(41 ,5 ,   20,20, true,   R.array.Colocacao_15_unica, 1000, "Grupo 7x5", false, 1,   25, true, 0, new int[]{  }));

        // DEZENA
        apostasArrayList.add(new Apostas(3, 7,   2, 2,   false, R.array.Colocacao_simples, 1000, "Dezena", true, 0, 99, true, R.array.Colocacao_simples, new int[]{3 }));

        // DUQUE DE DEZENA
        apostasArrayList.add(new Apostas(9, 5,   5, 29, true, R.array.Colocacao_15_unica, 1000, "Duque de Dezena", true, 0, 99, true, R.array.Colocacao_15_unica, new int[]{6 }));

        // TERNO DE DEZENA
        apostasArrayList.add(new Apostas(10, 5,   8,29, true, R.array.Colocacao_15_unica, 1000, "Terno de Dezena", true, 0, 99, true, R.array.Colocacao_15_unica, new int[]{6,7,9}));


        // DUQUE DE DEZENA EMD
        apostasArrayList.add(new Apostas(88, 5,   5, 14, true, R.array.Colocacao_15_unica, 1000, "Duque de Dezena EMD", false, 0, 99, true, 0, new int[]{  }));

        // TERNO DE DEZENA EMD
        apostasArrayList.add(new Apostas(89, 5,   8,   14, true, R.array.Colocacao_15_unica, 1000, "Terno de Dezena EMD", false, 0, 99, true, 0, new int[]{  }));


        // UNIDADE
        apostasArrayList.add(new Apostas(4,  7,   1, 1,   false, R.array.Colocacao_simples, 1000, "Unidade", true, 0, 9, false, R.array.Colocacao_simples, new int[]{4  }));

        // PALPITÃO
        apostasArrayList.add(new Apostas(14, 5,   59, 59,   true, R.array.Colocacao_15_unica, 1000, "Palpitão", false, 0, 99, true, 0, new int[]{  }));

        // BOLÃO
        apostasArrayList.add(new Apostas(53, 5,   44, 44,   true, R.array.Colocacao_15_unica, 1000, "Bolão", false, 0, 99, true, 0, new int[]{  }));

        // LOTINHO
        apostasArrayList.add(new Apostas(29, 5,   59, 59,   true, R.array.Colocacao_lotinho, 1000, "Lotinho", false, 0, 99, true, 0, new int[]{ 29 }));

        // SUPER QUINA
        apostasArrayList.add(new Apostas(21, 5,   38, 38,   true, R.array.Colocacao_15_unica, 1000, "Super Quina", false, 1, 80, false, 0, new int[]{ }));

        apostasArrayList.add(new Apostas(18, 5,   5, 5,   true, R.array.Colocacao_15_unica, 1000, "", true, 1, 25, true, R.array.Colocacao_15_unica, new int[]{ 18, 19 }));
        apostasArrayList.add(new Apostas(19, 5,   5, 5,   true, R.array.Colocacao_15_unica, 1000, "", true, 1, 25, true, R.array.Colocacao_15_unica, new int[]{ 18, 19 }));

        // ACUMULADOS
        apostasArrayList.add(new Apostas(24, 1,   5, 5,   true, R.array.Colocacao_1_unica, 1000, "Acumulado de Final", false, 0, 99, true, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(68, 1,   5, 5,   true, R.array.Colocacao_1_unica, 1000, "Acumulado de Grupo", false, 1, 25, true, 0, new int[]{  }));

        // XATA
        apostasArrayList.add(new Apostas(47, 5,   5, 5,   true, R.array.Colocacao_15_unica, 1000, "Xata", false, 1, 25, true, 0, new int[]{  }));

        // XISPA
        apostasArrayList.add(new Apostas(48, 5,   23, 23,   true, R.array.Colocacao_xispa, 1000, "Xispa 8x5", false, 1, 25, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(49, 5,   26, 26,   true, R.array.Colocacao_xispa, 1000, "Xispa 9x5", false, 1, 25, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(50, 5,   29, 29,   true, R.array.Colocacao_xispa, 1000, "Xispa 10x5", false, 1, 25, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(51, 5,   32, 32, true, R.array.Colocacao_xispa, 1000, "Xispa 11x5", false, 1, 25, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(52, 5,   35, 35, true, R.array.Colocacao_xispa, 1000, "Xispa 12x5", false, 1, 25, false, 0, new int[]{  }));

        // SENINHA
        apostasArrayList.add(new Apostas(57, 5,   41, 41, true, R.array.Colocacao_15_unica, 100, "Seninha 14", false, 1, 60, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(58, 5,   44, 44, true, R.array.Colocacao_15_unica, 100, "Seninha 15", false, 1, 60, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(59, 5,   47, 47, true, R.array.Colocacao_15_unica, 100, "Seninha 16", false, 1, 60, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(60, 5,   50, 50, true, R.array.Colocacao_15_unica, 100, "Seninha 17", false, 1, 60, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(61, 5,   53, 53, true, R.array.Colocacao_15_unica, 100, "Seninha 18", false, 1, 60, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(62, 5,   56, 56, true, R.array.Colocacao_15_unica, 100, "Seninha 19", false, 1, 60, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(63, 5,   59, 59, true, R.array.Colocacao_15_unica, 100, "Seninha 20", false, 1, 60, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(64, 5,   74, 74, true, R.array.Colocacao_15_unica, 100, "Seninha 25", false, 1, 60, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(65, 5,   89, 89, true, R.array.Colocacao_15_unica, 100, "Seninha 30", false, 1, 60, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(66, 5,   104, 104, true, R.array.Colocacao_15_unica, 100, "Seninha 35", false, 1, 60, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(67, 5,   119, 119, true, R.array.Colocacao_15_unica, 100, "Seninha 40", false, 1, 60, false, 0, new int[]{  }));

        // QUININHA
        apostasArrayList.add(new Apostas( 70 , 5,  38 , 38, true, R.array.Colocacao_15_unica, 100, "Quininha 13", false, 1, 80, false, 0, new int[]{  }));

        apostasArrayList.add(new Apostas( 71 , 5,  41 , 41, true, R.array.Colocacao_15_unica, 100, "Quininha 14", false, 1, 80, false, 0, new int[]{  }));

        apostasArrayList.add(new Apostas( 72 , 5,  44 , 44, true, R.array.Colocacao_15_unica, 100, "Quininha 15", false, 1, 80, false, 0, new int[]{  }));

        apostasArrayList.add(new Apostas( 73 , 5,  47 , 47, true, R.array.Colocacao_15_unica, 100, "Quininha 16", false, 1, 80, false, 0, new int[]{  }));

        apostasArrayList.add(new Apostas( 74 , 5,  50 , 50, true, R.array.Colocacao_15_unica, 100, "Quininha 17", false, 1, 80, false, 0, new int[]{  }));

        apostasArrayList.add(new Apostas( 75 , 5,  53 , 53, true, R.array.Colocacao_15_unica, 100, "Quininha 18", false, 1, 80, false, 0, new int[]{  }));

        apostasArrayList.add(new Apostas( 76 , 5,  56 , 56, true, R.array.Colocacao_15_unica, 100, "Quininha 19", false, 1, 80, false, 0, new int[]{  }));

        apostasArrayList.add(new Apostas( 77 , 5,  59 , 59, true, R.array.Colocacao_15_unica, 100, "Quininha 20", false, 1, 80, false, 0, new int[]{  }));

        apostasArrayList.add(new Apostas( 78 , 5,  74 , 74, true, R.array.Colocacao_15_unica, 100, "Quininha 25", false, 1, 80, false, 0, new int[]{  }));

        apostasArrayList.add(new Apostas( 79 , 5,  89 , 89, true, R.array.Colocacao_15_unica, 100, "Quininha 30", false, 1, 80, false, 0, new int[]{  }));

        apostasArrayList.add(new Apostas( 80, 5,  104 , 104, true, R.array.Colocacao_15_unica, 100, "Quininha 35", false, 1, 80, false, 0, new int[]{  }));

        apostasArrayList.add(new Apostas( 81, 5,  119 , 119, true, R.array.Colocacao_15_unica, 100, "Quininha 40", false, 1, 80, false, 0, new int[]{  }));

        apostasArrayList.add(new Apostas( 82, 5,  134 , 134, true, R.array.Colocacao_15_unica, 100, "Quininha 45", false, 1, 80, false, 0, new int[]{  }));

        // SUPER FACIL
        apostasArrayList.add(new Apostas(92, 5,   50, 50, true, R.array.Colocacao_15_unica, 100, "Super Fácil 17", false, 1, 25, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(93, 5,   53, 53, true, R.array.Colocacao_15_unica, 100, "Super Fácil 18", false, 1, 25, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(94, 5,   56, 56, true, R.array.Colocacao_15_unica, 100, "Super Fácil 19", false, 1, 25, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(95, 5,   59, 59, true, R.array.Colocacao_15_unica, 100, "Super Fácil 20", false, 1, 25, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(96, 5,   62, 62, true, R.array.Colocacao_15_unica, 100, "Super Fácil 21", false, 1, 25, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(97, 5,   65, 65, true, R.array.Colocacao_15_unica, 100, "Super Fácil 22", false, 1, 25, false, 0, new int[]{  }));
        apostasArrayList.add(new Apostas(98, 5,   68, 68, true, R.array.Colocacao_15_unica, 100, "Super Fácil 23", false, 1, 25, false, 0, new int[]{  }));

        // An entry is enabled when any id in apostas_da_unidade equals its aposta id; entries that
        // never match keep the availability Apostas gave them.
        for (Apostas aposta : apostasArrayList) {
            for (Integer unidade : DE.apostas_da_unidade) {
                if (unidade == aposta.getAposta_id()) aposta.setDisponivel(true);
            }
        }

        // apostas ativas por padrão quando não vieram do banco
        if(!carregou_apostas_sql){

            // Positions 0, 2, 3, 4, 6, 7, 10, 11, 12, 24, 25 and 26 are Milhar, Milhar Centena,
            // Milhar Invertida, Milhar Centena Invertida, Centena, Centena Invertida, Grupo, Duque
            // de Grupo, Terno de Grupo, Dezena, Duque de Dezena and Terno de Dezena in the order
            // added above.
            apostasArrayList.get(0).setDisponivel(true);

            apostasArrayList.get(2).setDisponivel(true);
            apostasArrayList.get(3).setDisponivel(true);
            apostasArrayList.get(4).setDisponivel(true);

            apostasArrayList.get(6).setDisponivel(true);
            apostasArrayList.get(7).setDisponivel(true);

            apostasArrayList.get(10).setDisponivel(true);
            apostasArrayList.get(11).setDisponivel(true);
            apostasArrayList.get(12).setDisponivel(true);

            apostasArrayList.get(24).setDisponivel(true);
            apostasArrayList.get(25).setDisponivel(true);
            apostasArrayList.get(26).setDisponivel(true);

        }

        if (DE.apostas_da_unidade.contains(1) &&  DE.apostas_da_unidade.contains(2)) apostasArrayList.get(2).setDisponivel(true); // liga Milhar Centena caso Milhar e Centena ativas para o ponto
        if (DE.apostas_da_unidade.contains(11) &&  DE.apostas_da_unidade.contains(13)) apostasArrayList.get(4).setDisponivel(true); // liga Milhar Centena Invertida caso Centena Invertida e Milhar Invertida ativas para o ponto



        // EXIBIÇÃO INSTANTANEAS LIMITADA

        apostasArrayListInstantanea = new ArrayList<>();




        // MILHAR
        apostasArrayListInstantanea.add(new Apostas(1, 5,   4, 4,   false, R.array.Colocacao_simples, 100, "Milhar", true, 0, 9999, false, R.array.Colocacao_simples, new int[]{ 1, 2, 3, 4, 8, 9 }));

        // MILHAR BRINDE
        apostasArrayListInstantanea.add(new Apostas(44, 1, 4, 4, false,  R.array.Colocacao_simples, 0, "Milhar Brinde", false, 0, 9999, false, R.array.Colocacao_simples, new int[]{ }));

        // MILHAR CENTENA
        apostasArrayListInstantanea.add(new Apostas(8,   5,   4, 4,   false, R.array.Colocacao_simples, 100, "Milhar Centena", true, 0, 9999, false, R.array.Colocacao_simples,  new int[]{ 1, 2, 3, 4, 8, 9 }));

        // CENTENA
        apostasArrayListInstantanea.add(new Apostas(2,   5,   3, 3,   false,  R.array.Colocacao_simples, 500, "Centena", true, 0, 999, false, R.array.Colocacao_simples,  new int[]{ 2, 3, 4 }));

        // GRUPO
        apostasArrayListInstantanea.add(new Apostas(5,   5,   2, 2,   false,  R.array.Colocacao_simples, 1000, "Grupo", true, 1, 25, true, R.array.Colocacao_simples,  new int[]{ 5 }));

        // DUQUE DE GRUPO
        apostasArrayListInstantanea.add(new Apostas(6,   5,   5, 14, true, R.array.Colocacao_dg, 1000, "Duque de Grupo", true, 1, 25, true, R.array.Colocacao_dg_vales,  new int[]{ 6, 9 }));

        // TERNO DE GRUPO
        apostasArrayListInstantanea.add(new Apostas(7,   5,   8, 14, true, R.array.Colocacao_tg, 1000, "Terno de Grupo", true, 1, 25, true, R.array.Colocacao_tg_vales,  new int[]{ 6, 7, 9, 10 }));

        // DEZENA
        apostasArrayListInstantanea.add(new Apostas(3,   5,   2, 2,   false, R.array.Colocacao_simples, 1000, "Dezena", true, 0, 99, true, R.array.Colocacao_simples, new int[]{ 3 }));

        // DUQUE DE DEZENA
        apostasArrayListInstantanea.add(new Apostas(9,   5,  5, 29, true, R.array.Colocacao_15_unica, 1000, "Duque de Dezena", true, 0, 99, true, R.array.Colocacao_15_unica, new int[]{ 6 }));

        // TERNO DE DEZENA
        apostasArrayListInstantanea.add(new Apostas(10,   5, 8, 29,  true, R.array.Colocacao_15_unica, 1000, "Terno de Dezena", true, 0, 99, true, R.array.Colocacao_15_unica, new int[]{ 6, 7, 9 }));

        // UNIDADE
        apostasArrayListInstantanea.add(new Apostas(4,   5,   1, 1,   false, R.array.Colocacao_simples, 1000, "Unidade", true, 0, 9, false, R.array.Colocacao_simples, new int[]{ 4 }));

        // Same id match as for the main catalogue, applied to the shorter list.
        for (Apostas aposta : apostasArrayListInstantanea) {
            for (Integer unidade : DE.apostas_da_unidade) {
                if (unidade == aposta.getAposta_id()) aposta.setDisponivel(true);
            }
        }


        // liga Milhar Centena instantânea caso Milhar e Centena ativas para o ponto
        if (DE.apostas_da_unidade.contains(1) && DE.apostas_da_unidade.contains(2)) apostasArrayListInstantanea.get(2).setDisponivel(true);

    }


    /**
     * Parses data as given, without the slash-to-dash replacement the listing methods apply, and
     * reports whether the weekday index is 0; Calendar numbers Sunday as 1, so it becomes 0 after
     * subtracting one.
     */
    public static boolean isSunday(String data, Context context) {

        SimpleDateFormat myFormatString = new SimpleDateFormat("");
        Date user_data = null;
        try {
            user_data = myFormatString.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(user_data);

        return ((calendar.get(Calendar.DAY_OF_WEEK))-1)==0;

    }

    /**
     * Formats the current time with the caller's pattern in the default locale; for example,
     * "HH:mm" gives the current hour and minute.
     */
    public static String getFormattedDate(String pattern) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        String dateString = simpleDateFormat.format(calendar.getTime());
        return dateString;
    }

    /**
     * Funcao para acrescentar o valor da pule atual ao saldo do limite dia
     */

    public static void Acresce_Saldo_Limite_dia(Context context){

        // Adds pule_total_valor to the integer saved under saldo_atual_limite_dia, starting from 0
        // when absent. It must run before Limpa_Status resets the total, or it adds 0. A null
        // context does nothing, and commit() writes synchronously.
        if(context!=null){

            SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("saldo_atual_limite_dia",prefs.getInt("saldo_atual_limite_dia",0)+ DE.pule_total_valor);

            editor.commit();
        }
    }

    public static void UpdateNsuSQLite(boolean versao, Context context) {
    }

    public static String PontuarNumBilhete(String numero_bilhete) {

        // Only nine-character input gets dots inserted; any other length is returned as given.
        if (numero_bilhete.length()==9) {

            StringBuilder stringBuilder = new StringBuilder(numero_bilhete);
            stringBuilder.insert(3, ".");
            stringBuilder.insert(6, ".");

            return stringBuilder.toString();

        } else {

            return numero_bilhete;
        }
    }

    /**
     * Parses text in "yyyy-MM-dd HH:mm:ss" form and reformats it with the second formatter; if
     * parsing or formatting throws, the input is returned unchanged.
     */
    public static String isoToNormalDate(String isoDate) {

        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat normalDateFormat = new SimpleDateFormat("");

        Date date;
        String normalDateString = isoDate;

        try {
            date = iso8601Format.parse(isoDate);
            normalDateString = normalDateFormat.format(date);
        }
        catch (Exception e){}

        return normalDateString;
    }


}
