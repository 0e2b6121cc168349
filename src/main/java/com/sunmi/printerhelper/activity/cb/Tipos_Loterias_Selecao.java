/*
 * Shows a two-entry lottery-type menu ("Comum" and "Instantânea") and starts Lanc_Selec_Aposta for
 * either choice, closing this screen. The entries come from splitting one comma-separated string
 * into Listas items, which a ListasAdapter binds to the ListView. A click is refused, and the
 * screen closed, while DE.pos_bloqueio_geral is "S". On every resume, the session time is checked,
 * and the user is sent to Login when it fails. A first Back press only warns; a second press
 * within three seconds is consumed.
 */
package com.sunmi.printerhelper.activity.cb;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sunmi.printerhelper.R;

import java.text.ParseException;
import java.util.ArrayList;

public class Tipos_Loterias_Selecao extends AppCompatActivity {
    private long mLastClickTime = 0;
    private ListView lvMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipos_loterias_selecao);

        lvMenu = findViewById(R.id.lvMenuTipoLot);

        // Splitting "Comum,Instantânea" on the comma yields {"Comum", "Instantânea"}, so the list
        // has two rows in that order.
        String[] menus = {"Comum,Instantânea"};
        menus = menus[0].split(",");

        final ArrayList<Listas> lista = adicionarLista(menus);

        ListasAdapter la = new ListasAdapter(getBaseContext(),lista);
        lvMenu.setAdapter(la);

        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item text of the tapped row is the switch key; a key matching neither case
                // does nothing.
                String key = lista.get(position).getItem();
                Intent intent;

                // This check runs before any navigation, so no choice is acted on while the flag
                // is "S"; the toast is shown and only this activity is finished.
                if(DE.pos_bloqueio_geral.equals("S")){
                    Toast.makeText(getApplicationContext(),"Ocorreu um erro e a aplicação precisou ser fechada.",
                            Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                switch (key)
                {
                    case "Comum":
                        intent = new Intent(Tipos_Loterias_Selecao.this, Lanc_Selec_Aposta.class);
                        startActivity(intent);
                        finish();
                        break;

                    case "Instantânea":
                        intent = new Intent(Tipos_Loterias_Selecao.this, Lanc_Selec_Aposta.class);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * Clears DE status and finishes every activity in this task's affinity; on API levels below
     * JELLY_BEAN nothing happens.
     */
    private void encerrarApp(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            DE.Limpa_Status();
            finishAffinity();
        }
    }

    /**
     * Asks for both external-storage permissions with request code 0 when either one is missing;
     * below API 23 it does nothing, because those permissions are granted at install time there.
     */
    public void AskForPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT>=23) {

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions   (activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},0);

            }
        }
    }

    /**
     * Wraps each string in a Listas, keeping the input order; an empty array gives an empty list.
     */
    public ArrayList<Listas> adicionarLista(String[] itens)
    {
        ArrayList<Listas> lista = new ArrayList<Listas>();

        for (int i = 0; i < itens.length; i++) {
            lista.add(new Listas(itens[i]));
        }

        return  lista;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // When the check returns false, Login is opened and DE status cleared before this
            // screen finishes; a ParseException is only printed, and the user stays on this
            // screen.
            if(!Logoff.verifica_hora_reg_x_atual()){
                Intent intent = new Intent(this, Login.class);
                startActivity(intent);
                DE.Limpa_Status();
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

        // The superclass handler always runs first; the result below is decided only by the timing
        // logic.
        super.onKeyDown(keyCode, event);
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: first Back at 10 000 ms stamps the time and shows the toast; a second at 12
            // 000 ms gives 2 000 ≤ 3 000 and returns true. A press after 13 000 ms starts the
            // warning again.
            if (SystemClock.elapsedRealtime() - mLastClickTime <= 3000){
                return true;
            }else{
                mLastClickTime = SystemClock.elapsedRealtime();
                Toast.makeText(getApplicationContext(),"Pressione 'Voltar' novamente para sair.",
                        Toast.LENGTH_LONG).show();
            }
            return false;
        }
        // Every key other than Back is reported as handled.
        return true;
    }
}
