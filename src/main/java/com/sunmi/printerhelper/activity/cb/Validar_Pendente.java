/*
 * Shows the pules of cambista DE.cod_camb that are pending from the last 24 hours, and lets one be
 * picked to continue to printing. onResume checks the login time and then starts SolicitaDados.
 * Its background step queries SQL Server through jTDS and flattens the rows into one ###-separated
 * string. On the UI thread, adicionarPulesPendentes rebuilds the list from that string, and the
 * click and share listeners are set. onPostExecute schedules the next query ten seconds later
 * while tela_ativa holds, and onPause stops this loop. Tapping a row fills shared DE fields from
 * that pule and opens Lanc_Demo_Impressao.
 */
package com.sunmi.printerhelper.activity.cb;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.cb.classes.Extracao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;

public class Validar_Pendente extends AppCompatActivity {

    /**
     * Built once in onCreate; it is both shown in tvLinkComp and sent by the share button.
     */
    private String link_compartilhamento = "";
    private Button btnShareLink;
    private ListView lvPulesPendentes;
    private TextView tvLinkComp;
    /**
     * Mirrors the list last given to the adapter. Clicks read it by position, so it must be
     * refilled together with each new adapter.
     */
    private ArrayList<PulesPendentes> ppList = new ArrayList<PulesPendentes>();

    /**
     * Read by the delayed runnable; it decides whether another query round starts.
     */
    private boolean tela_ativa = true;
    // The 10-second repeat and the query under way, both stopped in onPause.
    private final Handler handler = new Handler();
    /**
     * The latest task started, kept so that onPause can cancel it.
     */
    private AsyncTask<String, Void, String> consulta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validar_pendente);

        btnShareLink        = findViewById(R.id.btnShareLink);
        lvPulesPendentes    = findViewById(R.id.lvPulesPendentes);
        tvLinkComp          = findViewById(R.id.tvLinkComp);

        link_compartilhamento = DE.link_pule_pix + DE.cod_camb;

        tvLinkComp.setText(link_compartilhamento);
        DE.Limpa_Status();
    }

    /**
     * Reads the flat array five entries per pule (indice, datahora, valortotal, string_pule_pos,
     * extracoes) and puts the same objects into both the returned list and ppList. Parsing stops
     * at the first bad or incomplete group and keeps the pules before it. An empty query gives
     * [""], where itens[2] throws at once, so both lists end up empty.
     */
    public ArrayList<PulesPendentes> adicionarPulesPendentes(String[] itens){
        ArrayList<PulesPendentes> pendentes = new ArrayList<>();
        ppList.clear();

        try {

            for(int i=0; i<itens.length; i+=5)
            {
                // Formats with the default locale, so "12.5" becomes "R$ 12.50".
                String sValor = "R$ " + String.format("%.2f", Double.valueOf(itens[i + 2]));

                String sDataHora = itens[i + 1];
                // A datahora in the form yyyy-MM-dd HH:mm:ss.fff becomes dd/MM/yy HH:mm. The date
                // part is split on "-", reversed and loses its century, and the time part loses
                // its fraction and then its seconds.
                String[] sDataHora_ = sDataHora.split(" ")[0].split("-");
                String sDataHora_D = sDataHora_[2] + "/" + sDataHora_[1] + "/" + sDataHora_[0].substring(2) + " ";
                String sDataHora_H = sDataHora.split(" ")[1].split("\\.")[0];

                String sDataHora_Fim = sDataHora_D + sDataHora_H.substring(0, 5);

                PulesPendentes pendente = new PulesPendentes(itens[i],
                                                             sDataHora_Fim,
                                                             sValor,
                                                             itens[i + 3],
                                                             itens[i + 4]);
                pendentes.add(pendente);
                ppList.add(pendente);//atualiza lista
            }

        } catch (Exception e) {
            // dados incompletos encerram a leitura
        }
        return pendentes;
    }

    /**
     * Runs on the AsyncTask's background thread. It makes the network query there and touches
     * views only through runOnUiThread.
     */
    private void BuscarPulesPendentes()
    {
        // Each row appends its five columns, each followed by ###. String.split drops the trailing
        // empty piece, so the array length is a multiple of five when every row is read.
        String dados = ""; //indice###datahora###valortotal###string_pule_pos###extracoes###

        // Keeps only rows newer than 24 hours by the server's clock that belong to DE.cod_camb,
        // newest indice first, and the list shows them in that order.
        String sSql = "select indice, datahora, valortotal, string_pule_pos, nextracoes as extracoes from pules_pendentes WHERE datahora > DATEADD(hh, -24, getdate()) AND cambista = ? ORDER BY indice DESC;";

        java.sql.Connection con = null;
        try
        {
            // Loading the jTDS class registers its JDBC driver before the connection is requested.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            con = SQLConnection.connect();
            PreparedStatement st = con.prepareStatement(sSql);
            st.setObject(1, DE.cod_camb);
            ResultSet rs = st.executeQuery();

            while (rs.next())
            {
                dados = dados + rs.getString("indice") + "###" +
                        rs.getString("datahora") + "###" +
                        rs.getString("valortotal") + "###" +
                        rs.getString("string_pule_pos") + "###" +
                        rs.getString("extracoes") + "###";
            }
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, "SQLException: " + e.getMessage(), Toast.LENGTH_SHORT).show());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, "ClassNotFoundException: " + e.getMessage(), Toast.LENGTH_SHORT).show());
        } finally {
            // Closing the connection also closes its statement and result set, after an error too.
            try {
                if (con != null) con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // This also runs after a failure above, so the list is replaced by whatever was read
        // before it, possibly nothing. The list and its listeners are set on the UI thread.
        final String lidos = dados;
        runOnUiThread(() -> {
            ArrayList<PulesPendentes> alist = adicionarPulesPendentes(lidos.split("###"));

            // Every refresh builds a new adapter from the freshly parsed list and replaces the old
            // one.
            PulesAdapter adapter = new PulesAdapter(getBaseContext(), alist);
            lvPulesPendentes.setAdapter(adapter);

            lvPulesPendentes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        // position indexes ppList, which was filled in the same order as the
                        // adapter's list.
                        PulesPendentes p = ppList.get(position);

                        String pule_id = p.getId();
                        String pule_valor = p.getTotal();
                        String pule_extracoes = p.getExtracoes();
                        String pule_string = p.getString();

                        String data_validade = "";
                        int encerr = 999999;
                        DE.extracoes_string = "";
                        // "R$ 12.50" keeps only its digits and becomes 1250, the amount in cents.
                        DE.pule_total_valor = Integer.parseInt(pule_valor.replaceAll("[\\D]", ""));//mantém apenas os dígitos
                        DE.pule_total_valor_imp = DE.pule_total_valor;

                        // Takes the earliest closing time among the extractions whose code is one of
                        // the two-character codes of pule_extracoes. If none matches, encerr stays at
                        // 999999.
                        for (Extracao e : DE.extracoes_novas_list) {
                            // The (..)* prefix lets a match start only at an even offset. In
                            // "0512", the codes "05" and "12" match, but "51" does not.
                            if (pule_extracoes.matches("(..)*" + e.getCodigo() + ".*")) {
                                DE.extracoes_string += e.getCodigo();
                                if (e.getEncerramento() < encerr) {
                                    encerr = e.getEncerramento();
                                }
                            }
                        }
                        // Characters 87 to 92 of string_pule_pos are read as ddMMyy and rearranged
                        // below as 20yy-MM-dd.
                        String data_pule = pule_string.substring(87,93);
                        String horario = encerr+"";
                        // A closing time such as 930 gets a leading zero, giving "0930" and the
                        // time 09:30:00.
                        if(horario.length()==3){
                            horario = "0"+horario;
                        }
                        data_validade = "20"+data_pule.substring(4,6) + "-" + data_pule.substring(2,4) + "-" + data_pule.substring(0,2) + " " + horario.substring(0,2) + ":" + horario.substring(2,4) + ":00";

                        DE.pule_data_validade = data_validade;
                        DE.pule_data_validade_stored = data_pule;

                        int inc = 2;
                        // Walks the extraction codes two characters at a time and appends the
                        // title of each matching entry, one per line, in the order the codes
                        // appear in pule_extracoes.
                        for(int ext = 0; ext<pule_extracoes.length(); ext += inc)
                        {
                            String codigo = pule_extracoes.substring(ext,ext+inc);
                            for (Extracao e : DE.extracoes_novas_list) {
                                if (codigo.equals(e.getCodigo())) {
                                    DE.imp_extracoes += e.getTitulo() + "\n";
                                }
                            }
                        }
                        // Cuts the last line break off. If imp_extracoes is empty this throws and the
                        // click ends at the toast.
                        DE.imp_extracoes = DE.imp_extracoes.substring(0,DE.imp_extracoes.length()-1);

                        //REMONTA STRING DA PULE!!!!
                        String pule_string_ret = "000DataHoraServ";
                        // Drops the first 72 characters here and 15 more below, so pule_string_ret
                        // is "000DataHoraServ" followed by the original text from offset 87. The
                        // result is then "122", the extraction codes, "#" and that text.
                        pule_string   = pule_string.substring(72);//recorta datahora pos
                        pule_string_ret += (pule_string.substring(15));//pega datahora serv
                        pule_string = "122" + pule_extracoes + "#" + pule_string_ret;

                        // Runs before nsu_atual is read below, both for the pule string and for
                        // the communication header.
                        DE.Nsu_acrescer_novo(getApplicationContext());
                        DE.id_atual = DE.ID();
                        // Keeps everything but the last 22 characters, then adds "00", then the 8
                        // characters that stood at length-22 to length-14, and finally nsu_atual
                        // and id_atual in place of the last 14.
                        DE.pule_string_atual = pule_string.substring(0, pule_string.length() - 22) +
                                "00" +
                                pule_string.substring(pule_string.length() - 22, pule_string.length() - 14) +
                                DE.nsu_atual + DE.id_atual;

                        DE.pule_comunicacao_inicial = "010" + DE.num_pos + DE.VERSAO_APP + DE.nsu_atual;
                        DE.pule_pix_id = Integer.parseInt(pule_id);

                        // finish takes this screen off the back stack, and the onPause that
                        // follows ends the refresh loop.
                        startActivity(new Intent(Validar_Pendente.this, Lanc_Demo_Impressao.class));
                        finish();

                    } catch (Exception e) {
                        // Any parse or index error in the steps above ends up here. DE fields set
                        // before the error keep their new values.
                        Toast.makeText(Validar_Pendente.this, e.getMessage() + "", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // Set again on every refresh, replacing the previous listener. It copies the link to
            // the clipboard and then opens the system share chooser with the link as plain text.
            btnShareLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("", link_compartilhamento));

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, link_compartilhamento);

                    sendIntent.setType("text/plain");

                    Intent shareIntent = Intent.createChooser(sendIntent, null);
                    startActivity(shareIntent);
                }
            });
        });
    }

    @Override
    public boolean onKeyDown(int codigo, KeyEvent evento) {

        super.onKeyDown(codigo, evento);

        // Back opens Principal and closes this screen. After super has handled the event, false is
        // returned for every key.
        switch (codigo) {
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(Validar_Pendente.this, Principal.class));
                finish();
                break;
        }

        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        tela_ativa = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loop: the pending 10-second repeat is dropped, and a query under way is
        // cancelled so that it schedules none. onResume then starts exactly one loop again.
        tela_ativa = false;
        handler.removeCallbacksAndMessages(null);
        if (consulta != null) consulta.cancel(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // When the check fails, the user is sent to Login and the method returns before any
            // query starts. A ParseException is only printed, and the list still loads.
            if( !Logoff.verifica_hora_reg_x_atual() )
            {
                startActivity(new Intent(Validar_Pendente.this, Login.class));
                DE.Limpa_Status();
                finish();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        tela_ativa = true;
        // Starts the first round; each later round is posted by onPostExecute.
        consulta = new SolicitaDados().execute();
    }

    /**
     * doInBackground runs the query, which posts its toasts and the list to the UI thread;
     * onPostExecute schedules the next round.
     */
    private class SolicitaDados extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // BuscarPulesPendentes catches its own SQL and driver errors, so only other exceptions
            // produce the "Sol: " text.
            try {
                BuscarPulesPendentes();
            } catch (Exception e) {
                return "Sol: " + e.getMessage();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String response) {
            if (!response.equals("")) {
                Toast.makeText(Validar_Pendente.this, response, Toast.LENGTH_LONG).show();
            }

            // repete a consulta a cada 10 segundos enquanto a tela estiver ativa
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Checked again when the delay ends, because the screen may have paused in the
                    // meantime. The runnable runs on the main thread, which is where execute has
                    // to be called.
                    if(tela_ativa) {
                        consulta = new SolicitaDados().execute();
                    }
                }
            }, 10000);
        }
    }
}
