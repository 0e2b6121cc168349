/*
 * Builds the main menu as one comma-joined string of labels, splits it into Listas items and shows
 * them in a ListView. Which labels appear depends on DE flags and on the "funcao_validar"
 * preference. A tap maps the label to a target activity. The entry actions first check
 * DE.pos_status and a daily limit kept in SharedPreferences, then call DE.Limpa_Status. "Captar
 * Jogos" may first ask which of two units to use. Each resume clears the DE pule counters,
 * recomputes DE.nsu_atual, and sends the user to Login when Logoff.verifica_hora_reg_x_atual
 * returns false.
 */
package com.sunmi.printerhelper.activity.cb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sunmi.printerhelper.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Random;

public class Principal extends AppCompatActivity {

    private ListView lvMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        lvMenu = findViewById(R.id.lvMenu);
        // The empty value is always replaced by one of the two branches below.
        String sMenu = "";

        if (DE.MODO_DEV_DEBUG)
            Toast.makeText(Principal.this, "MODO DEV - DEBUG - NÃO USAR EM PRODUÇÃO", Toast.LENGTH_SHORT).show();

        // "Instantânea" is only offered when DE.praticaInstantanea is set, so its switch case
        // below can only be reached in that mode.
        if (DE.praticaInstantanea)
            sMenu = "Captar Jogos,Instantânea";
        else
            sMenu = "Captar Jogos";

        sMenu = sMenu + ",Repetir Aposta";
        // "Validar" needs both a nonzero DE.cod_camb and the stored "funcao_validar" flag; a
        // missing preference key reads as false, hiding the item.
        if ((DE.cod_camb != 0)) {
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            if (preferences.getBoolean("funcao_validar", false)) {
                sMenu = sMenu + ",Validar";
            }
        }

        sMenu = sMenu + ",Resultados,Premiadas,Movimento do Dia" +
                ",Extrato,Cancelamento,Fechamento,Configurações do Ponto,Config. Impressão,Última Pule";

        // "Sair" is listed only from API 16 up, the same level encerrarApp requires for
        // finishAffinity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            sMenu = sMenu + ",Sair";

        // Labels must not contain commas, since they are split on ","; each label is also a switch
        // key below, so renaming one means changing its case too.
        String smenuTemp[] = sMenu.split(",");
        // Declared final so the click listener can look up the tapped row; list order matches
        // adapter positions.
        final ArrayList<Listas> lista = adicionarLista(smenuTemp);
        ListasAdapter listasAdapter = new ListasAdapter(getBaseContext(), lista);
        lvMenu.setAdapter(listasAdapter);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent tela = null;

                Listas listas = lista.get(position);
                String selecionado = listas.getItem();

                // While DE.pos_bloqueio_geral is "S", every tap only shows the error toast and
                // closes this activity, whatever item was chosen.
                if (DE.pos_bloqueio_geral.equals("S")) {
                    Toast.makeText(getApplicationContext(), "Ocorreu um erro e a aplicação precisou ser fechada.", Toast.LENGTH_LONG).show();
                    finish();
                } else {

                    // A label with no matching case leaves tela null, so nothing is started and
                    // the menu stays open.
                    switch (selecionado) {

                        case "Movimento do Dia":
                            tela = new Intent(Principal.this, Movimento_Dia.class);
                            break;

                        case "Premiadas":
                            tela = new Intent(Principal.this, Premiadas.class);
                            break;

                        case "Resultados":
                            tela = new Intent(Principal.this, Resultado_Selecao.class);
                            break;

                        case "Validar":
                            tela = new Intent(Principal.this, Validar_Pendente.class);
                            break;

                        case "Extrato":
                            tela = new Intent(Principal.this, Extrato.class);
                            break;

                        case "Cancelamento":
                            tela = new Intent(Principal.this, Cancelamento.class);
                            break;

                        case "Repetir Aposta":
                            // The checks run in order: status block, then daily limit, then state
                            // reset. Each early return happens before tela is set, so the menu
                            // stays open with only a toast.
                            if (DE.pos_status.equals("S")) {
                                Toast.makeText(getApplicationContext(),  "Não é possível repetir apostas no momento.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (!Confere_Limite_dia()) {
                                Toast.makeText(getApplicationContext(), "Erro: Limite do dia atingido.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            DE.Limpa_Status();
                            tela = new Intent(Principal.this, Repetir_Aposta.class);
                            break;

                        case "Instantânea":
                            if (DE.pos_status.equals("S")) {
                                Toast.makeText(getApplicationContext(),  "Não é possível captar jogos no momento.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (!Confere_Limite_dia()) {
                                Toast.makeText(getApplicationContext(), "Erro: Limite do dia atingido.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            DE.Limpa_Status();
                            // This flag is the only difference from the "Captar Jogos" path, which
                            // sets it false and can open the same Lanc_Selec_Aposta screen.
                            DE.pule_instantanea = true;
                            tela = new Intent(Principal.this, Lanc_Selec_Aposta.class);
                            break;

                        case "Captar Jogos":
                            if (DE.pos_status.equals("S")) {
                                Toast.makeText(getApplicationContext(),  "Não é possível captar jogos no momento.", Toast.LENGTH_LONG).show();
                                return;
                            }

                            if (!Confere_Limite_dia()) {
                                Toast.makeText(getApplicationContext(), "Erro: Limite do dia atingido.", Toast.LENGTH_LONG).show();
                                return;
                            }

                            DE.Limpa_Status();
                            DE.pule_instantanea = false;
                            // When a first unit name is configured, the dialog does its own
                            // navigation and tela stays null here, so this activity is not
                            // finished yet.
                            if (!DE.pos_und_1_nome.equals("")) {
                                SelecionaUnidade();
                            } else {
                                tela = new Intent(Principal.this, Lanc_Selec_Aposta.class);
                            }
                            break;

                        case "Configurações do Ponto":
                            tela = new Intent(Principal.this, Config_Ponto.class);
                            break;

                        case "Config. Impressão":
                            tela = new Intent(Principal.this, Config_Impressao.class);
                            break;

                        case "Última Pule":
                            tela = new Intent(Principal.this, Ultima_Pule.class);
                            break;

                        case "Monitor":
                            tela = new Intent(Principal.this, Monitor_FEP.class);
                            break;

                        case "Teste":
                            tela = new Intent(Principal.this, Teste.class);
                            break;

                        case "Fechamento":
                            tela = new Intent(Principal.this, Fechamento.class);
                            break;

                        case "Sair":
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                encerrarApp();
                            break;

                        default:
                            break;
                    }

                    // Finishing after the start removes the menu from the back stack, so returning
                    // to it re-runs onCreate and rebuilds the list.
                    if (tela != null) {
                        startActivity(tela);
                        finish();
                    }
                }
            }
        });

        // Runs on every onCreate; the request is repeated as long as either storage permission is
        // still missing.
        AskForPermissions(Principal.this);
    }

    private void encerrarApp() {
        // Repeats the API 16 check because finishAffinity is not available below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            DE.Limpa_Status();
            finishAffinity();
        }
    }

    /**
     * Takes the larger of the NSU stored in preferences (default "1") and the one read from
     * SQLite, then left-pads it with zeros to six digits into DE.nsu_atual. Example: preference
     * "120" and database "135" give "000135". It is static, so callers only need a Context.
     */
    public static void NsuBuscar(Context contexto) {

        SharedPreferences settings = contexto.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String nsu_lcl = settings.getString("NSU_STR", "1");  // NSU do SharedPreferences do local
        String nsu_db = DE.NovoBuscaNsuSQLite(contexto);  // NSU do SQLite da máquina

        try {
            int int_nsu_lcl = Integer.parseInt(nsu_lcl);
            int int_nsu_db = Integer.parseInt(nsu_db);
            // nextInt(99998) returns 0 to 99997, so this value falls in 1 to 99998; the parsed
            // paths below do not use it.
            int int_nsu_rnd = 1 + new Random().nextInt(99999 - 1);
            nsu_lcl = String.valueOf(int_nsu_lcl);

            // A larger preference value and a tie both keep the preference value, so the result
            // never drops below either source.
            if (int_nsu_lcl < int_nsu_db) {
                nsu_lcl = String.valueOf(int_nsu_db);
            } else if (int_nsu_lcl > int_nsu_db) {
                nsu_lcl = String.valueOf(int_nsu_lcl);
            } else if (int_nsu_lcl == int_nsu_db) {
                nsu_lcl = String.valueOf(int_nsu_lcl);
            } else {
                nsu_lcl = String.valueOf(int_nsu_rnd);
            }

            // Ajustando String NSU e Colocar o número e 0 para zerar as posições em branco da String.
            nsu_lcl = "" + nsu_lcl;
            // Padding only adds zeros: 7 becomes "000007", while a value with six or more digits
            // is left as it is.
            while (nsu_lcl.length() < 6) {
                nsu_lcl = "0" + nsu_lcl;
            }
            DE.nsu_atual = nsu_lcl;

        } catch (Exception e) {
            // 1 a 5 dígitos ---- > se não conseguir fazer o parse
            nsu_lcl = "";
            // Reached when either string is not a valid int (null, empty or non-numeric); a random
            // 1 to 99998 is used instead, e.g. 4321 becomes "004321".
            int int_nsu_rnd = 1 + new Random().nextInt(99999 - 1);
            nsu_lcl = "" + int_nsu_rnd;

            // Ajustando String NSU e Colocar o número e 0 para zerar as posições em branco da String.
            while (nsu_lcl.length() < 6) {
                nsu_lcl = "0" + nsu_lcl;
            }
            DE.nsu_atual = nsu_lcl;
        }
    }

    /**
     * Below API 23 permissions are granted at install, so nothing is requested. Otherwise both
     * storage permissions are requested together when either is missing, using request code 0.
     */
    public void AskForPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] requiredPermission = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(activity, requiredPermission, 0);
        }
    }

    /**
     * Wraps each label in its own Listas in the same order, so list positions match the order of
     * the labels; an empty array yields an empty list.
     */
    public ArrayList<Listas> adicionarLista(String[] str) {
        ArrayList<Listas> lista = new ArrayList<Listas>();
        Listas listas = new Listas("");

        for (int i = 0; i < str.length; i++) {
            listas = new Listas(str[i]);
            lista.add(listas);
        }
        return lista;
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to this screen, so the counters are zeroed each
        // time the menu becomes visible.
        super.onResume();

        // zerar variaveis do jogo em andamento...
        DE.pule_total_valor = 0;
        DE.pule_total_valor_vezes_exts = 0;
        DE.pule_string_atual = "";
        DE.pule_parcial_apostas = 0;
        DE.pule_total_apostas = 0;
        // The base quantity resets to 1 rather than 0, unlike the other counters.
        DE.pule_qtdd_apostas_base = 1;

        // Recomputed on every resume so DE.nsu_atual reflects whatever was saved to preferences or
        // SQLite since the last visit.
        NsuBuscar(getApplicationContext());

        try {
            // A ParseException is only printed, and the menu stays open as if the check had
            // passed.
            if (!Logoff.verifica_hora_reg_x_atual()) {
                Intent tela = new Intent(Principal.this, Login.class);
                startActivity(tela);
                DE.Limpa_Status();
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the daily limit is positive and the stored balance is strictly above
     * it; a limit of zero or less disables the check. Example: with limit 500, a balance of 500
     * passes and 501 fails. Mode 0 is MODE_PRIVATE, the same file used elsewhere here.
     */
    private boolean Confere_Limite_dia() {
        SharedPreferences settings;
        settings = getApplicationContext().getSharedPreferences("MyPref", 0);
        int int_saldo_atual = settings.getInt("saldo_atual_limite_dia", 0);

        // Caso o saldo atual é MAIOR que o limite_dia, não pode continuar.
        if ((int_saldo_atual > DE.limite_dia) && (DE.limite_dia > 0)) {
            return false;
        } else {
            return true;
        }
    }

    // Metodo para travar o botão voltar do celular, até ser pressionado 2 vezes
    private long mLastClickTime = 0;

    /**
     * The superclass handler runs first for every key. On back, if more than 3000 ms have passed
     * since the stored time, the time is saved, a toast is shown and false is returned. Because
     * mLastClickTime starts at 0, the first press takes this branch once the device has been up
     * over three seconds. Any other key, or a back press within the window, returns true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (SystemClock.elapsedRealtime() - mLastClickTime > 3000) {
                mLastClickTime = SystemClock.elapsedRealtime();
                Toast.makeText(getApplicationContext(),"Pressione 'Voltar' novamente para sair.", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Shows a non-cancelable dialog with the two unit names. The chosen unit's code, name,
     * desc_acres and percentual are copied into the DE "selected" fields, then Lanc_Selec_Aposta
     * is opened and the menu finishes.
     */
    private void SelecionaUnidade() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Principal.this);
        builder.setTitle("Qual a unidade?");
        builder.setCancelable(false);
        final ArrayAdapter<String> arrayUnid = new ArrayAdapter<String>(Principal.this, android.R.layout.simple_selectable_list_item);
        arrayUnid.add(DE.pos_und_1_nome);
        arrayUnid.add(DE.pos_und_2_nome);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                return;
            }
        });

        //adiciona os itens no AlertDialog.
        builder.setAdapter(arrayUnid, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent tela;

                String strName = arrayUnid.getItem(which);
                // The match is by name: anything not equal to unit 1's name selects unit 2, and if
                // both names are equal, unit 1 is always picked.
                if (strName.equals(DE.pos_und_1_nome)) {
                    DE.undd_selecionada_cod = DE.pos_und_1_cod;
                    DE.pos_und_selec_nome = DE.pos_und_1_nome;
                    DE.pos_desc_acres = DE.pos_desc_acres_ud1;
                    DE.pos_percentual = DE.pos_percentual_ud1;
                } else {
                    DE.undd_selecionada_cod = DE.pos_und_2_cod;
                    DE.pos_und_selec_nome = DE.pos_und_2_nome;
                    DE.pos_desc_acres = DE.pos_desc_acres_ud2;
                    DE.pos_percentual = DE.pos_percentual_ud2;
                }
                tela = new Intent(Principal.this, Lanc_Selec_Aposta.class);
                startActivity(tela);
                finish();

            }
        });
        //exibe
        builder.show();
    }
}
