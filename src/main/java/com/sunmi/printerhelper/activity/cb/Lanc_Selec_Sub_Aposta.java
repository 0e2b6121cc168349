/*
 * Shows the sub-bet choices for the bet category passed in the "aposta" extra and opens
 * Lanc_Set_19 with the chosen bet's settings. Prepara_List_View picks a comma-separated table for
 * the category, onCreate splits it into dados, and adicionarLista walks it twelve fields per bet.
 * It keeps the available bets as display names, plus a parallel listaInfo of "#"-joined settings.
 * filtrarLista trims the names again against DE.apostasArrayList when SQL data is loaded. onResume
 * first runs the Logoff idle check, then rebuilds the list from the same dados and auto-selects a
 * lone entry; the back key leads to the main menu or the category screen depending on
 * DE.pule_instantanea.
 */
package com.sunmi.printerhelper.activity.cb;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.cb.classes.Apostas;

import java.text.ParseException;
import java.util.ArrayList;

public class Lanc_Selec_Sub_Aposta extends AppCompatActivity {
    /**
     * info holds the category table chosen by Prepara_List_View; dados is that table split on
     * commas, twelve fields per bet.
     */
    private String aposta = "", info = "";
    private String[] dados;
    private ListView lvSelecAposta;
    /**
     * One "#"-joined settings string per kept bet, added in the same order as the names
     * adicionarLista returns.
     */
    private ArrayList<String> listaInfo = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lanc__selec__sub__aposta);

        // getExtras() must be non-null and carry "aposta", and the value must match a case in
        // Prepara_List_View's switch for info to be filled.
        aposta = this.getIntent().getExtras().getString("aposta");

        lvSelecAposta = findViewById(R.id.lvSelecAposta);

        Prepara_List_View(aposta);

        // Split once here; onResume reuses dados, so the category table is not chosen again on
        // later resumes.
        dados = info.split(",");

        // The list is built here and again in onResume, which runs right after onCreate and
        // replaces this adapter.
        ArrayList<Listas> lista = adicionarLista(dados);

        ListasAdapter adaptador = new ListasAdapter(getBaseContext(), filtrarLista(lista));
        lvSelecAposta.setAdapter(adaptador);

        lvSelecAposta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The record at the tapped position splits back into eleven settings: id, placing
                // limit, min and max characters, dash flag, placing type, value limit,
                // apta_valendo, dz_min, dz_max and repetition; the name is not in it, so it is
                // read from lista instead.
                String listaInfoI = listaInfo.get(i);

                String[] vetorString = listaInfoI.split("#");
                // lista here is the list built in onCreate, captured by this listener.
                String aposta = lista.get(i).getItem();
                String aposta_id = vetorString[0];
                String limite_colocacao = vetorString[1];
                String min_caracteres = vetorString[2];
                String max_caracteres = vetorString[3];
                String usa_traço = vetorString[4];
                String colocacao_tipo = vetorString[5];
                String limite_valor = vetorString[6];
                boolean apta_valendo = Boolean.parseBoolean(vetorString[7]);
                String dz_min = vetorString[8];
                String dz_max = vetorString[9];
                String repeticao = vetorString[10];

                // Marks the current ticket in shared DE state as holding a Centena Uruguaia bet.
                if (aposta.contains("Centena Uruguaia")) {
                    DE.pule_tem_century = true;
                }

                Intent novaTela = new Intent(Lanc_Selec_Sub_Aposta.this, Lanc_Set_19.class);

                Bundle parametros = new Bundle();

                parametros.putString("aposta", aposta);
                parametros.putString("aposta_id", aposta_id);
                parametros.putString("limite_colocacao", limite_colocacao);
                parametros.putString("min_caracteres", min_caracteres);
                parametros.putString("max_caracteres", max_caracteres);
                parametros.putString("colocacao_tipo", colocacao_tipo);
                parametros.putString("limite_valor", limite_valor);
                parametros.putBoolean("apta_valendo", apta_valendo);
                parametros.putString("usa_traço", usa_traço);
                // The dash flag is sent a second time under the key "aposta_tipo_estensivel".
                parametros.putString("aposta_tipo_estensivel", usa_traço);
                parametros.putString("dz_min", dz_min);
                parametros.putString("dz_max", dz_max);
                parametros.putString("repeticao", repeticao);

                novaTela.putExtras(parametros);

                startActivity(novaTela);
                // Finishing removes this screen from the back stack, so leaving Lanc_Set_19 does
                // not return here.
                Lanc_Selec_Sub_Aposta.this.finish();
            }
        });
    }

    /**
     * Returns lista unchanged until DE.carregou_dados_sql is set; otherwise it removes every entry
     * whose name has no Apostas in DE.apostasArrayList with the same name that isDisponivel.
     * Matches are collected first and removed afterwards, so the list is not changed while it is
     * being iterated.
     */
    private ArrayList<Listas> filtrarLista(ArrayList<Listas> lista) {
        if (!DE.carregou_dados_sql) {
            return lista;
        }

        ArrayList<Listas> listaARemover = new ArrayList<>();

        boolean existeAposta = false;

        // JUNTA AS APOSTAS QUE NAO ESTAO DISPONIVEIS
        for (Listas an : lista) {
            String apostaName = an.getItem();

            for (Apostas ea : DE.apostasArrayList) {
                // SE TIVER A APOSTA E ESTA DISPONIVEL, SETA TRUE
                if ((ea.getNome().equals(apostaName)) && (ea.isDisponivel())) {
                    existeAposta = true;
                }
            }

            // SE NÃO EXISTE APOSTA, ESTA É ADICIONADA A LISTA DE REMOÇÃO
            if (!existeAposta) listaARemover.add(an);

            // Reset for each entry so one available bet does not carry over to the next.
            existeAposta = false;
        }

        for (int i = 0; i < listaARemover.size(); i++) {
            lista.remove(listaARemover.get(i));
        }

        return lista;
    }

    /**
     * fields is read in strides of twelve, with the bet name at offset 7; its length must be a
     * multiple of twelve or the offset reads run past the end. A bet is kept only if
     * VerificaDisponibilidadeAposta accepts it and the Uruguaia rules pass. Each kept bet adds its
     * name to the returned list and its other eleven fields to listaInfo, so both grow in step.
     */
    public ArrayList<Listas> adicionarLista(String[] fields) {
        int contW = 0;
        ArrayList<Listas> listasNovo = new ArrayList<Listas>();

        // Cleared so that the repeated calls from onCreate and onResume do not append duplicates.
        listaInfo.clear();

        // Monta cada linha de listaInfo com os campos separados por "#"
        StringBuilder sb = new StringBuilder();

        while (contW < fields.length) {
            if (VerificaDisponibilidadeAposta(fields[contW + 7])) {
                // Uruguaia bets appear only when DE.apenas_ext_ury is set and DE.pule_tem_milhar
                // is not. For example, with both set, Centena Uruguaia passes this test but fails
                // the next one.
                if (DE.apenas_ext_ury || !fields[contW + 7].contains("Uruguaia")) {
                    if (!(DE.pule_tem_milhar && fields[contW + 7].contains("Uruguaia"))) {
                        // For Unidade, the fields 4,7,1,1,0,… become
                        // "4#7#1#1#0#…#1000#true#0#9#0". The name at offset 7 is skipped, so the
                        // string has eleven parts, matching the indexes read in onItemClick.
                        sb.append(fields[contW]).append("#").append(fields[contW + 1]).append("#");
                        sb.append(fields[contW + 2]).append("#").append(fields[contW + 3]).append("#");
                        sb.append(fields[contW + 4]).append("#").append(fields[contW + 5]).append("#");
                        sb.append(fields[contW + 6]).append("#").append(fields[contW + 8]).append("#");
                        sb.append(fields[contW + 9]).append("#").append(fields[contW + 10]).append("#");
                        sb.append(fields[contW + 11]);

                        listaInfo.add(sb.toString()); //Add listaInfo
                        // Cleared so the next bet starts from an empty builder.
                        sb.setLength(0); //Reset

                        listasNovo.add(new Listas(fields[contW + 7])); //Add listasNovo
                    }
                }
            }

            contW += 12;
        }

        return listasNovo;
    }

    /**
     * Sets info to a fixed table for the given category, twelve comma-separated fields per bet.
     * The fields run in this order: id, placing limit, min and max characters, dash flag, placing
     * type, value limit, name, apta_valendo, dz_min, dz_max and repetition. Also refreshes
     * DE.apto_milhar_brinde, which only the Milhar case here reads.
     */
    private void Prepara_List_View(String aposta) {
        // Eligible only when a positive threshold is set and the ticket total reaches it. With
        // threshold 50 and total 60 the result is true; with threshold 0 it is always false.
        DE.apto_milhar_brinde = DE.milhar_brinde_limiar > 0 && DE.pule_total_valor >= DE.milhar_brinde_limiar;

        switch (aposta) {
            case "Milhar":
                // The Milhar Brinde entry (id 44) is offered only when eligible and the ticket has
                // no gift milhar yet.
                if (DE.apto_milhar_brinde && !DE.ha_milhar_brinde) {
                    info = "1,6,4,4,0,2130903052,100,Milhar,true,0,9999,0,44,1,4,4,0,2130903041,0,Milhar Brinde,false,0,9999,0,8,6,4,4,0,2130903051,100,Milhar Centena,true,0,9999,0,13,6,4,10,0,2130903054,100,Milhar Invertida,true,0,9999,0,12,6,4,10,0,2130903054,100,Milhar Centena Invertida,true,0,9999,0,28,4,5,5,0,2130903055,100,Super Milhar,false,0,99999,0";
                } else {
                    info = "1,6,4,4,0,2130903052,100,Milhar,true,0,9999,0,8,6,4,4,0,2130903051,100,Milhar Centena,true,0,9999,0,13,6,4,10,0,2130903054,100,Milhar Invertida,true,0,9999,0,12,6,4,10,0,2130903054,100,Milhar Centena Invertida,true,0,9999,0,28,4,5,5,0,2130903055,100,Super Milhar,false,0,99999,0";
                }
                break;
            case "Centena":
                info = "2,7,3,3,0,2130903042,500,Centena,true,0,999,0,11,7,3,10,0,2130903054,500,Centena Invertida,true,0,999,0,20,20,3,3,0,2130903054,500,Centena Uruguaia,false,0,999,0,84,6,3,3,0,2130903054,500,Centena Esquerda,false,0,999,0";
                break;
            case "Grupo":
                info = "5,6,2,2,0,2130903054,1000,Grupo,true,1,25,1,6,5,5,14,1,2130903045,1000,Duque de Grupo,true,1,25,1,7,5,8,14,1,2130903056,1000,Terno de Grupo,true,1,25,1,86,5,5,14,1,2130903046,1000,Duque de Grupo EMD,true,1,25,1,87,5,8,14,1,2130903057,1000,Terno de Grupo EMD,true,1,25,1,33,5,29,29,1,2130903040,1000,Grupo 10x4,false,1,25,1,34,5,29,29,1,2130903040,1000,Grupo 10x5,false,1,25,1,35,5,35,35,1,2130903040,1000,Grupo 12x5,false,1,25,1,36,5,44,44,1,2130903040,1000,Grupo 15x5,false,1,25,1,37,5,11,11,1,2130903040,1000,Grupo 4x4,false,1,25,1,38,5,14,14,1,2130903040,1000,Grupo 5x4,false,1,25,1,39,5,14,14,1,2130903040,1000,Grupo 5x5,false,1,25,1,40,5,20,20,1,2130903040,1000,Grupo 7x4,false,1,25,1,41,5,20,20,1,2130903040,1000,Grupo 7x5,false,1,25,1";
                break;
            case "Seninha":
                info = "57,5,41,41,1,2130903040,100,Seninha 14,false,1,60,0,58,5,44,44,1,2130903040,100,Seninha 15,false,1,60,0,59,5,47,47,1,2130903040,100,Seninha 16,false,1,60,0,60,5,50,50,1,2130903040,100,Seninha 17,false,1,60,0,61,5,53,53,1,2130903040,100,Seninha 18,false,1,60,0,62,5,56,56,1,2130903040,100,Seninha 19,false,1,60,0,63,5,59,59,1,2130903040,100,Seninha 20,false,1,60,0,64,5,74,74,1,2130903040,100,Seninha 25,false,1,60,0,65,5,89,89,1,2130903040,100,Seninha 30,false,1,60,0,66,5,104,104,1,2130903040,100,Seninha 35,false,1,60,0,67,5,119,119,1,2130903040,100,Seninha 40,false,1,60,0";
                break;
            case "Quininha":
                info = "70,5,38,38,1,2130903040,100,Quininha 13,false,1,80,0,71,5,41,41,1,2130903040,100,Quininha 14,false,1,80,0,72,5,44,44,1,2130903040,100,Quininha 15,false,1,80,0,73,5,47,47,1,2130903040,100,Quininha 16,false,1,80,0,74,5,50,50,1,2130903040,100,Quininha 17,false,1,80,0,75,5,53,53,1,2130903040,100,Quininha 18,false,1,80,0,76,5,56,56,1,2130903040,100,Quininha 19,false,1,80,0,77,5,59,59,1,2130903040,100,Quininha 20,false,1,80,0,78,5,74,74,1,2130903040,100,Quininha 25,false,1,80,0,79,5,89,89,1,2130903040,100,Quininha 30,false,1,80,0,80,5,104,104,1,2130903040,100,Quininha 35,false,1,80,0,81,5,119,119,1,2130903040,100,Quininha 40,false,1,80,0,82,5,134,134,1,2130903040,100,Quininha 45,false,1,80,0";
                break;
            case "Lotinho":
                info = "29,5,59,59,1,2130903050,1000,Lotinho,false,0,99,1";
                break;
            case "Dezena":
                info = "3,7,2,2,0,2130903054,1000,Dezena,true,0,99,1,9,5,5,29,1,2130903040,1000,Duque de Dezena,true,0,99,1,10,5,8,29,1,2130903040,1000,Terno de Dezena,true,0,99,1,88,5,5,14,1,2130903040,1000,Duque de Dezena EMD,true,0,99,1,89,5,8,14,1,2130903040,1000,Terno de Dezena EMD,true,0,99,1";
                break;
            case "Unidade":
                info = "4,7,1,1,0,2130903054,1000,Unidade,true,0,9,0";
                break;
            case "Bolão":
                info = "53,5,44,44,1,2130903040,1000,Bolão,false,0,99,1";
                break;
            case "Xata":
                info = "47,5,5,5,1,2130903040,1000,Xata,false,1,25,1";
                break;
            case "PV":
                info = "18,5,5,5,1,2130903040,1000,PV,true,1,25,1";
                break;
            case "PVV":
                info = "19,5,5,5,1,2130903040,1000,PVV,true,1,25,1";
                break;
            case "Acumulado de Grupo":
                info = "68,1,5,5,1,2130903041,1000,Acumulado de Grupo,false,1,25,1";
                break;
            case "Acumulado de Final":
                info = "24,1,5,5,1,2130903041,1000,Acumulado de Final,false,0,99,1";
                break;
            case "Super Quina":
                info = "83,5,38,38,1,2130903040,1000,Super Quina,false,1,80,0";
                break;
            case "Xispa":
                info = "48,5,23,23,1,2130903061,1000,Xispa 8x5,false,1,25,0,49,5,26,26,1,2130903061,1000,Xispa 9x5,false,1,25,0,50,5,29,29,1,2130903061,1000,Xispa 10x5,false,1,25,0,51,5,32,32,1,2130903061,1000,Xispa 11x5,false,1,25,0,52,5,35,35,1,2130903061,1000,Xispa 12x5,false,1,25,0";
                break;
            case "Super Fácil":
                info = "92,5,50,50,1,2130903040,100,Super Fácil 17,false,1,25,0,93,5,53,53,1,2130903040,100,Super Fácil 18,false,1,25,0,94,5,56,56,1,2130903040,100,Super Fácil 19,false,1,25,0,95,5,59,59,1,2130903040,100,Super Fácil 20,false,1,25,0,96,5,62,62,1,2130903040,100,Super Fácil 21,false,1,25,0,97,5,65,65,1,2130903040,100,Super Fácil 22,false,1,25,0,98,5,68,68,1,2130903040,100,Super Fácil 23,false,1,25,0,";
                break;
            case "Palpitão":
                info = "14,5,59,59,1,2130903040,1000,Palpitão,false,0,99,1";
                break;
            case "Super Sete":
                info = "1,6,4,4,0,2130903041,100,Milhar,true,0,9999,0,13,6,4,10,0,2130903041,100,Milhar Invertida,false,0,9999,0,8,6,4,4,0,2130903041,100,Milhar Centena,true,0,9999,0,12,6,4,10,0,2130903041,100,Milhar Centena Invertida,false,0,9999,0,2,7,3,3,0,2130903041,500,Centena,true,0,999,0,11,7,3,10,0,2130903041,500,Centena Invertida,false,0,999,0,5,6,2,2,0,2130903041,1000,Grupo,true,1,25,1,6,5,5,14,1,2130903048,1000,Duque de Grupo,true,1,25,1,7,5,8,14,1,2130903059,1000,Terno de Grupo,true,1,25,1,3,7,2,2,0,2130903041,1000,Dezena,true,0,99,1,9,5,5,14,1,2130903044,1000,Duque de Dezena,true,0,99,1,10,5,8,14,1,2130903044,1000,Terno de Dezena,true,0,99,1,4,7,1,1,0,2130903041,1000,Unidade,true,0,9,0,28,4,5,5,0,2130903041,100,Super Milhar,false,0,99999,0";
                break;
            case "Instantânea":
                info = "1,5,4,4,0,2130903054,20,Milhar,true,0,9999,0,8,5,4,4,0,2130903054,20,Milhar Centena,true,0,9999,0,2,5,3,3,0,2130903054,50,Centena,true,0,999,0,5,5,2,2,0,2130903054,100,Grupo,true,1,25,1,6,5,5,14,1,2130903045,50,Duque de Grupo,true,1,25,1,7,5,8,14,1,2130903056,50,Terno de Grupo,true,1,25,1,3,5,2,2,0,2130903054,100,Dezena,true,0,99,1,9,5,5,14,1,2130903040,50,Duque de Dezena,true,0,99,1,10,5,8,14,1,2130903040,20,Terno de Dezena,true,0,99,1,4,5,1,1,0,2130903054,100,Unidade,true,0,9,0";
                break;
        }
    }

    /**
     * Runs after onCreate and on each return to this screen. A failed Logoff idle check sends the
     * user to Login with DE status cleared; otherwise the list is rebuilt.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {

            if (!Logoff.verifica_hora_reg_x_atual()) {
                startActivity(new Intent(Lanc_Selec_Sub_Aposta.this, Login.class));
                DE.Limpa_Status();
                finish();
                return;
            }
        } catch (ParseException e) {
            // A parse failure is only logged, and the screen carries on as if the check had
            // passed.
            e.printStackTrace();
        }

        ArrayList<Listas> lista = adicionarLista(dados);

        ListasAdapter adaptador = new ListasAdapter(getBaseContext(), filtrarLista(lista));
        lvSelecAposta.setAdapter(adaptador);

        // With a single option there is nothing to choose, so the tap is simulated; the click
        // handler then opens Lanc_Set_19 and finishes this screen.
        if (lvSelecAposta.getCount() == 1) {
            lvSelecAposta.performItemClick(lvSelecAposta.getChildAt(0), 0, lvSelecAposta.getAdapter().getItemId(0));
        }
    }

    /**
     * super.onKeyDown runs first for every key. Back returns false after navigating; any other key
     * returns true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) { // BOTAO VOLTAR CELULAR
            // During an instant ticket, leaving asks for confirmation, and Sim clears DE status
            // before opening Principal. Otherwise back goes straight to the category list.
            if (DE.pule_instantanea) {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

                dlgAlert.setMessage("Desistir da pule atual e voltar ao Menu Principal?");
                dlgAlert.setCancelable(false);
                // Não only closes the dialog and leaves the ticket as it is.
                dlgAlert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                dlgAlert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent novaTela = new Intent(Lanc_Selec_Sub_Aposta.this, Principal.class);
                        DE.Limpa_Status();
                        startActivity(novaTela);
                        Lanc_Selec_Sub_Aposta.this.finish();
                    }
                });

                AlertDialog alert = dlgAlert.create();
                alert.setTitle("");
                alert.show();
            } else {
                startActivity(new Intent(this, Lanc_Selec_Aposta.class));
                finish();
            }

            return false;
        }

        return true;
    }

    /**
     * With SQL data loaded, a name is available only if DE.apostasArrayList has an Apostas of that
     * exact name marked disponivel. Otherwise it reads a flag from the "MyPref" preferences,
     * defaulting to false, caches it in the matching DE field and returns it. Names matching none
     * of these checks are always available.
     */
    private boolean VerificaDisponibilidadeAposta(String apostaName) {
        if (DE.carregou_dados_sql) {
            boolean existeAposta = false;

            for (Apostas ea : DE.apostasArrayList) {
                // SE TIVER A APOSTA E ESTA DISPONIVEL, SETA TRUE
                if ((ea.getNome().equals(apostaName)) && (ea.isDisponivel())) {
                    existeAposta = true;
                    break;
                }
            }

            return existeAposta;
        } else {
            SharedPreferences settings = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

            // Order matters: Duque de Grupo EMD contains both "EMD" and "Grupo ", so emd governs
            // it. Plain Duque de Grupo has no space after Grupo and falls through to true, while
            // Grupo 10x4 matches grupos_x.
            if (apostaName.contains("EMD")) {
                DE.emd = settings.getBoolean("emd", false);
                return DE.emd;
            } else if (apostaName.contains("Grupo ")) {
                DE.grupos_x = settings.getBoolean("grupos_x", false);
                return DE.grupos_x;
            } else if (apostaName.contains("Centena Uruguaia")) {
                DE.century = settings.getBoolean("century", false);
                return DE.century;
            } else if (apostaName.contains("Centena Esquerda")) {
                DE.centesq = settings.getBoolean("centesq", false);
                return DE.centesq;
            } else if (apostaName.contains("Super Milhar")) {
                DE.supermilhar = settings.getBoolean("supermilhar", false);
                return DE.supermilhar;
            } else {
                return true;
            }
        }
    }
}
