/*
 * Shows a screen of switches that turn each special bet type on or off, keeping every choice both
 * in static flags on DE and in the private "MyPref" SharedPreferences file. onCreate binds the
 * switches and loads the saved flags into DE through Busca_Apostas_Especiais. It then attaches
 * listeners that pass each toggle to AtribuirCheck with a short code, and checks every switch
 * whose DE flag is true. Since the listeners are attached before those setChecked calls, any call
 * that changes a switch's state runs AtribuirCheck and writes the same value back. The back key
 * opens Principal, and onResume sends the user to Login when the Logoff time check fails.
 */
package com.sunmi.printerhelper.activity.cb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.sunmi.printerhelper.R;

import java.text.ParseException;

public class Config_Ponto_Apostas_Especiais extends AppCompatActivity {

    /**
     * Switches bound once in onCreate; each maps to one DE flag and one preference key through the
     * code passed to AtribuirCheck.
     */
    Switch swGruposx, swPalpitão, swSuperQuina, swAfinal, swCentenaUruguaia, swCentenaEsquerda, swXata, swXispa, swPV, swPVV, swSuperMilhar,swSeninha, swQuininha,
            swLotinho, swApEMD, swApPadrao, swApBolao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config__ponto__apostas__especiais);

        swGruposx = findViewById(R.id.swGruposx);
        swPalpitão = findViewById(R.id.swPalpitão);
        swSuperQuina = findViewById(R.id.swSuperQuina);
        swAfinal = findViewById(R.id.swAfinal);
        swCentenaUruguaia = findViewById(R.id.swCentenaUruguaia);
        swCentenaEsquerda = findViewById(R.id.swCentenaEsquerda);
        swXata = findViewById(R.id.swXata);
        swXispa = findViewById(R.id.swXispa);
        swPV = findViewById(R.id.swPV);
        swPVV = findViewById(R.id.swPVV);
        swSuperMilhar = findViewById(R.id.swSuperMilhar);
        swSeninha = findViewById(R.id.swSeninha);
        swQuininha = findViewById(R.id.swQuininha);
        swLotinho = findViewById(R.id.swLotinho);
        swApEMD = findViewById(R.id.swApEMD);
        swApPadrao = findViewById(R.id.swApPadrao);
        swApBolao = findViewById(R.id.swApBolao);

        // Must run before the checks further down, which read DE; otherwise they would show
        // whatever DE held before this screen opened instead of the stored values.
        Busca_Apostas_Especiais();

        // Each listener passes a short code, not the preference key, so AtribuirCheck does the
        // mapping; for example "palp" becomes DE.palpitao and the key "palpitao", and "centu"
        // becomes DE.century.
        swGruposx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AtribuirCheck("gruposx", isChecked);

            }
        });

        swPalpitão.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AtribuirCheck("palp", isChecked);
            }
        });

        swSuperQuina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AtribuirCheck("sq", isChecked);
            }
        });

        swAfinal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AtribuirCheck("af", isChecked);
            }
        });

        swCentenaUruguaia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AtribuirCheck("centu", isChecked);
            }
        });


        swCentenaEsquerda.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AtribuirCheck("centesq", isChecked);
            }
        });


        swXata.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AtribuirCheck("xata", isChecked);
            }
        });

        swXispa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AtribuirCheck("xispa", isChecked);
            }
        });

        swPV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AtribuirCheck("pv", isChecked);
            }
        });

        swPVV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AtribuirCheck("pvv", isChecked);
            }
        });

        swSuperMilhar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AtribuirCheck("sm", isChecked);
            }
        });

        swSeninha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AtribuirCheck("sen", isChecked);
            }
        });

        swQuininha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AtribuirCheck("qui", isChecked);
            }
        });

        swLotinho.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AtribuirCheck("lot", isChecked);
            }
        });

        swApEMD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AtribuirCheck("emd", isChecked);
            }
        });

        swApPadrao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AtribuirCheck("apP", isChecked);
            }
        });

        swApBolao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AtribuirCheck("bolao", isChecked);
            }
        });



        // Only true flags call setChecked, so a switch whose flag is false keeps the state the
        // layout gives it. A call that changes the state fires the listener above, which stores
        // the same true value again and commits it.
        if(DE.grupos_x) {
            swGruposx.setChecked(true);
        }

        if(DE.palpitao){
            swPalpitão.setChecked(true);
        }

        if(DE.superquina){
            swSuperQuina.setChecked(true);
        }

        if(DE.afinal){
            swAfinal.setChecked(true);
        }

        if(DE.century){
            swCentenaUruguaia.setChecked(true);
        }

        if(DE.centesq){
            swCentenaEsquerda.setChecked(true);
        }
        if(DE.xata){
            swXata.setChecked(true);
        }

        if(DE.xispa){
            swXispa.setChecked(true);
        }

        if(DE.pv){
            swPV.setChecked(true);
        }

        if(DE.pvv){
            swPVV.setChecked(true);
        }

        if(DE.supermilhar){
            swSuperMilhar.setChecked(true);
        }

        if(DE.seninha){
            swSeninha.setChecked(true);
        }

        if(DE.quininha){
            swQuininha.setChecked(true);
        }

        if(DE.lotinho){
            swLotinho.setChecked(true);
        }

        if(DE.emd){
            swApEMD.setChecked(true);
        }

        if(DE.apostas_padrao){
            swApPadrao.setChecked(true);
        }

        if(DE.bolao){
            swApBolao.setChecked(true);
        }
    }

    /**
     * Maps a listener code to a DE flag and a preference key, sets both to flag, and commits. The
     * DE field and the saved file are updated together, so a later Busca_Apostas_Especiais reads
     * back what the user chose. A code that matches no case changes nothing, but the empty edit is
     * still committed.
     */
    private void AtribuirCheck(String aposta, boolean flag) {

        Context applicationContext = getApplicationContext();

        // Opened in MODE_PRIVATE under the same file name that Busca_Apostas_Especiais reads, so
        // the keys written here are the ones loaded there.
        SharedPreferences mPrefs = applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mPrefs.edit();

        // The switch compares strings by equals, so codes must match the listener literals
        // exactly, case included; "apP" and "app" are different codes.
        switch (aposta) {

            case "palp":

                DE.palpitao = flag;
                ed.putBoolean("palpitao", flag);
                break;

            case "gruposx":

                DE.grupos_x = flag;
                ed.putBoolean("grupos_x", flag);
                break;

            case "sq":

                DE.superquina = flag;
                ed.putBoolean("superquina", flag);
                break;

            case "af":

                DE.afinal = flag;
                ed.putBoolean("afinal", flag);
                break;

            case "centu":

                DE.century = flag;
                ed.putBoolean("century", flag);
                break;

            case "centesq":

                DE.centesq = flag;
                ed.putBoolean("centesq", flag);
                break;

            case "xata":

                DE.xata = flag;
                ed.putBoolean("xata", flag);
                break;

            case "xispa":

                DE.xispa = flag;
                ed.putBoolean("xispa", flag);
                break;

            case "pv":

                DE.pv = flag;
                ed.putBoolean("pv", flag);
                break;

            case "pvv":

                DE.pvv = flag;
                ed.putBoolean("pvv", flag);
                break;

            case "sm":

                DE.supermilhar = flag;
                ed.putBoolean("supermilhar", flag);
                break;

            case "sen":

                DE.seninha = flag;
                ed.putBoolean("seninha", flag);
                break;

            case "qui":

                DE.quininha = flag;
                ed.putBoolean("quininha", flag);
                break;

            case "lot":

                DE.lotinho = flag;
                ed.putBoolean("lotinho", flag);
                break;

            case "emd":

                DE.emd = flag;
                ed.putBoolean("emd", flag);
                break;

            // This is the only case where the code and the preference key are the same string;
            // DE.apostas_padrao is stored under "apP", and the loader reads that same key.
            case "apP":

                DE.apostas_padrao = flag;
                ed.putBoolean("apP", flag);
                break;

            case "bolao":

                DE.bolao = flag;
                ed.putBoolean("bolao", flag);
                break;
        }

        // commit writes to disk before returning, so the value is stored even if the activity is
        // finished right after the toggle.
        ed.commit();


    }

    /**
     * Copies every stored flag from "MyPref" into the static DE fields, using the keys that
     * AtribuirCheck writes. A key that was never saved falls back to the default given in each
     * call.
     */
    private void Busca_Apostas_Especiais() {

        Context applicationContext = getApplicationContext();

        SharedPreferences mPrefs = applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        DE.grupos_x = mPrefs.getBoolean("grupos_x", false);
        DE.palpitao = mPrefs.getBoolean("palpitao", false);
        DE.superquina = mPrefs.getBoolean("superquina", false);
        DE.afinal = mPrefs.getBoolean("afinal", false);
        DE.century = mPrefs.getBoolean("century", false);
        DE.centesq = mPrefs.getBoolean("centesq", false);
        DE.xata = mPrefs.getBoolean("xata", false);
        DE.xispa = mPrefs.getBoolean("xispa", false);
        DE.pv = mPrefs.getBoolean("pv", false);
        DE.pvv = mPrefs.getBoolean("pvv", false);
        DE.supermilhar = mPrefs.getBoolean("supermilhar", false);
        DE.seninha = mPrefs.getBoolean("seninha", false);
        DE.quininha = mPrefs.getBoolean("quininha", false);
        DE.lotinho = mPrefs.getBoolean("lotinho", false);
        DE.emd = mPrefs.getBoolean("emd", false);
        // Unlike the other bet types, standard bets default to true, so on a fresh install
        // DE.apostas_padrao is on and the loop of checks in onCreate ticks swApPadrao.
        DE.apostas_padrao = mPrefs.getBoolean("apP", true);
        DE.bolao = mPrefs.getBoolean("bolao", false);
    }


    /**
     * super.onKeyDown runs first for every key. Back then starts Principal and finishes this
     * screen. The method returns false for every key, so the event is never reported as consumed
     * here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        super.onKeyDown(keyCode, event);

        switch(keyCode)

        {
            case KeyEvent.KEYCODE_BACK:

                // Starting Principal explicitly means back always leads to that screen, whatever
                // activity opened this one.
                Intent intent2= new Intent(this, Principal.class);
                startActivity(intent2);
                // Finishing removes this screen from the back stack, so back from Principal does
                // not return here.
                finish();
                break;
        }

        return false;
    }

    /**
     * Runs on every return to the foreground, not only at creation, so the session check repeats
     * each time the user comes back to this screen.
     */
    @Override
    protected void onResume() {

        super.onResume();

        try {
            // When Logoff.verifica_hora_reg_x_atual returns false, the user is sent to Login,
            // DE.Limpa_Status is called and this screen is finished. A ParseException is only
            // printed, and the screen stays open.
            if (!Logoff.verifica_hora_reg_x_atual()) {

                Intent intent = new Intent(this, Login.class);
                startActivity(intent);
                DE.Limpa_Status();
                finish();//finishing activity

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
}
