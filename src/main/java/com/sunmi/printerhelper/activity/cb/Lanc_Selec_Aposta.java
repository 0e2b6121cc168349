/*
 * Lets the user pick the bet type for the current ticket and passes the choice on to
 * Lanc_Selec_Sub_Aposta. onCreate first loads the enable flags into the shared static DE state. It
 * then picks a comma-separated list of bet names from other DE flags, keeps only the names that
 * pass Verifica_Disponibilidade_Aposta, and shows them in the ListView. A click writes the choice
 * back into DE, starts the next screen and finishes this one. onResume checks the session time and
 * picks the entry itself when only one is listed, while the back key asks for confirmation before
 * clearing DE and returning to Principal.
 */
package com.sunmi.printerhelper.activity.cb;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.cb.classes.Apostas;

import java.text.ParseException;
import java.util.ArrayList;

public class Lanc_Selec_Aposta extends AppCompatActivity {

    private ListView lvSelecAposta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lanc__selec__aposta);
        lvSelecAposta = findViewById(R.id.lvSelecAposta);
        // Must run before the list is chosen, because the apostas_padrao branch and the
        // availability fallback read the flags it loads.
        Busca_Apostas_Especiais();

        String apostas = "";

        // An instant ticket skips the choice and forwards "Instantânea" straight away. finish()
        // does not stop onCreate, so the code below still runs with apostas left empty.
        if (DE.pule_instantanea) {
            Intent aposta_siga = new Intent(Lanc_Selec_Aposta.this, Lanc_Selec_Sub_Aposta.class);
            Bundle p = new Bundle();
            p.putString("aposta", "Instantânea");
            aposta_siga.putExtras(p);
            startActivity(aposta_siga);
            finish();
        } else {
            // The first choice of a ticket offers the longer lists, which include Super Sete,
            // Super Quina and Super Fácil. The flag is cleared here, so later visits get the
            // shorter lists.
            if (DE.selecao_aposta_inicial) {
                DE.selecao_aposta_inicial = false;

                // After the click handler stores a special bet, that single name is the whole
                // list, in both branches.
                if (DE.aposta_especial_selecionada.equals("")) {
                    if (DE.apostas_padrao) {
                        apostas = "Milhar,Centena,Grupo,Dezena,Unidade,Super Sete,Palpitão,Lotinho,Super Quina,PV,PVV,Acumulado de Final,Acumulado de Grupo,Xata,Xispa,Seninha,Quininha,Bolão,Super Fácil";
                    } else {
                        apostas = "Palpitão,Lotinho,Super Quina,PV,PVV,Acumulado de Final,Xata,Xispa,Seninha,Quininha,Bolão,Super Fácil";
                    }
                } else {
                    apostas = DE.aposta_especial_selecionada;
                }
            } else {
                if (DE.aposta_especial_selecionada.equals("")) {
                    if (DE.apostas_padrao) {
                        // With DE.pule_tem_century set, Milhar is the only name dropped from the
                        // default list.
                        if (DE.pule_tem_century) {
                            apostas = "Centena,Grupo,Dezena,Unidade,Palpitão,Lotinho,PV,PVV,Acumulado de Final,Acumulado de Grupo,Xata,Xispa,Bolão";
                        } else {
                            apostas = "Milhar,Centena,Grupo,Dezena,Unidade,Palpitão,Lotinho,PV,PVV,Acumulado de Final,Acumulado de Grupo,Xata,Xispa,Bolão";
                        }
                    } else {
                        apostas = "Palpitão,Lotinho,PV,PVV,Acumulado de Final,Acumulado de Grupo,Xata,Xispa,Bolão";
                    }
                } else {
                    apostas = DE.aposta_especial_selecionada;
                }
            }
        }

        // The leading comma in the pattern means only a name that follows another is removed. If
        // aposta_especial_selecionada is just "Super Sete", the string has no comma and the name
        // stays.
        if (!DE.praticaSuperSete)
            apostas = apostas.replace(",Super Sete","");

        // For example, "PV,PVV" becomes {"PV", "PVV"}. An empty string becomes one empty name.
        String[] nomes_apostas = apostas.split(",");

        final ArrayList<Listas> lista = adicionarLista(nomes_apostas);
        ListasAdapter adaptador = new ListasAdapter(getBaseContext(), lista);
        lvSelecAposta.setAdapter(adaptador);

        lvSelecAposta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position indexes lista directly, because the adapter shows that same list in the
                // same order.
                final Listas item = lista.get(position);
                String aposta = item.getItem();

                // Seninha can pass the availability filter and still be refused here by
                // DE.disponibilidade_sena, with no change to DE.
                if (aposta.equals("Seninha") && !DE.disponibilidade_sena) {
                    Toast.makeText(getApplicationContext(), "Seninha indisponível no momento", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // Storing one of these five names limits every later visit to that name alone,
                    // as in the branches above.
                    if (aposta.equals("Super Quina") || aposta.equals("Super Fácil") || aposta.equals("Super Sete") || aposta.equals("Seninha") || aposta.equals("Quininha")) {
                        DE.aposta_especial_selecionada = aposta;
                    }

                    // Records that the ticket now contains a Milhar bet.
                    if (aposta.contains("Milhar")) {
                        DE.pule_tem_milhar = true;
                    }

                    Intent aposta_siga = new Intent(Lanc_Selec_Aposta.this, Lanc_Selec_Sub_Aposta.class);
                    Bundle p = new Bundle();
                    p.putString("aposta", aposta);
                    aposta_siga.putExtras(p);
                    startActivity(aposta_siga);
                    finish();
                }
            }
        });
    }


    /**
     * Keeps the input order and drops any name that fails the availability check. The result can
     * be empty, which leaves the ListView with no rows.
     */
    public ArrayList<Listas> adicionarLista(String[] nomes_apostas) {
        ArrayList<Listas> lista = new ArrayList<>();
        for (int i = 0; i < nomes_apostas.length; i++) {
            if (Verifica_Disponibilidade_Aposta(nomes_apostas[i])) {
                lista.add(new Listas(nomes_apostas[i]));
            }
        }
        return lista;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass handler runs for every key first. The back key then shows the dialog and
        // returns false, and every other key returns true.
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Lanc_Selec_Aposta.this);
            builder.setMessage("Desistir da pule atual e voltar ao Menu Principal?").setCancelable(false).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent Principal = new Intent(Lanc_Selec_Aposta.this, Principal.class);
                    // Clears the ticket state before Principal starts, so no partial ticket
                    // carries over.
                    DE.Limpa_Status();
                    startActivity(Principal);
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.setTitle("");
            alert.show();

            return false;
        }
        return true;
    }


    /**
     * Each bet flag defaults to false when its key is missing. apostas_padrao is read from "apP"
     * and defaults to true.
     */
    private void Busca_Apostas_Especiais() {
        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        DE.grupos_x = mPrefs.getBoolean("grupos_x", false);
        DE.palpitao = mPrefs.getBoolean("palpitao", false);
        DE.lotinho = mPrefs.getBoolean("lotinho", false);
        DE.superquina = mPrefs.getBoolean("superquina", false);
        DE.afinal = mPrefs.getBoolean("afinal", false);
        DE.century = mPrefs.getBoolean("century", false);
        DE.xata = mPrefs.getBoolean("xata", false);
        DE.xispa = mPrefs.getBoolean("xispa", false);
        DE.pv = mPrefs.getBoolean("pv", false);
        DE.pvv = mPrefs.getBoolean("pvv", false);
        DE.supermilhar = mPrefs.getBoolean("supermilhar", false);
        DE.seninha = mPrefs.getBoolean("seninha", false);
        DE.quininha = mPrefs.getBoolean("quininha", false);
        DE.bolao = mPrefs.getBoolean("bolao", false);
        DE.apostas_padrao = mPrefs.getBoolean("apP", true);
    }


    /**
     * Has two sources. Once DE.carregou_dados_sql is set, only DE.apostasArrayList decides.
     * Otherwise the preference flags loaded in Busca_Apostas_Especiais decide.
     */
    private boolean Verifica_Disponibilidade_Aposta(String aposta) {


        if (DE.carregou_dados_sql) {
            for (Apostas aposta_item : DE.apostasArrayList) {
                // A name passes on an exact match with an available item. Four grouped names also
                // pass when any available item's id falls in their range. For example, Xispa
                // passes when an item with id 50 is available, even though its name differs.
                if (aposta_item.getNome().equals(aposta) && aposta_item.isDisponivel())
                    return true;
                else if (aposta.equals("Xispa") && aposta_item.getAposta_id() >= 48 && aposta_item.getAposta_id() <= 52 && aposta_item.isDisponivel())
                    return true;
                else if (aposta.equals("Quininha") && aposta_item.getAposta_id() >= 70 && aposta_item.getAposta_id() <= 82 && aposta_item.isDisponivel())
                    return true;
                else if (aposta.equals("Seninha") && aposta_item.getAposta_id() >= 57 && aposta_item.getAposta_id() <= 67 && aposta_item.isDisponivel())
                    return true;
                else if (aposta.equals("Super Fácil") && aposta_item.getAposta_id() >= 92 && aposta_item.getAposta_id() <= 98 && aposta_item.isDisponivel())
                    return true;
            }
            // When the loaded data has no match the answer is false, and the preference flags are
            // not consulted.
            return false;
        }

        // Names without a case, such as Milhar, Centena, Grupo, Super Sete and Super Fácil, fall
        // through to false.
        switch (aposta) {
            case "Lotinho":
                return DE.lotinho;
            case "Palpitão":
                return DE.palpitao;
            // Both accumulated bets are controlled by the same afinal flag.
            case "Acumulado de Grupo":
                return DE.afinal;
            case "Acumulado de Final":
                return DE.afinal;
            case "Xata":
                return DE.xata;
            case "Xispa":
                return DE.xispa;
            case "Super Quina":
                return DE.superquina;
            case "Seninha":
                return DE.seninha;
            case "Quininha":
                return DE.quininha;
            case "Bolão":
                return DE.bolao;
            case "PV":
                return DE.pv;
            case "PVV":
                return DE.pvv;
        }

        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A ParseException is only printed, so the screen stays open and carries on as if the
            // check had passed.
            if (!Logoff.verifica_hora_reg_x_atual()) {
                Intent Logout = new Intent(this, Login.class);
                startActivity(Logout);
                DE.Limpa_Status();
                finish();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // With a single entry, for example after a special bet is stored, the click handler runs
        // at once and the user moves straight to the next screen.
        if (lvSelecAposta.getCount() == 1) {
            int position = 0;
            lvSelecAposta.performItemClick(lvSelecAposta.getChildAt(position), position, lvSelecAposta.getAdapter().getItemId(position));
        }

    }
}
