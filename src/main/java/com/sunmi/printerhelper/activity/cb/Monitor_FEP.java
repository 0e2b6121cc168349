/*
 * Polls a result through ConexaoBase in a loop and shows each reply as a toast. The button calls
 * Buscar, which sets the fixed request parameter and, through conectar, starts SolicitaDados only
 * if a network is connected. onPostExecute shows the background task's reply, then posts
 * repetirBusca to run Buscar again ten seconds later, so each round starts the next. onDestroy
 * removes any pending repeat.
 */
package com.sunmi.printerhelper.activity.cb;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sunmi.printerhelper.R;

import java.io.IOException;

public class Monitor_FEP extends AppCompatActivity {
    /**
     * Static, and read by the background task in doInBackground.
     */
    private static String parametros = "";
    private final Handler handler = new Handler();
    Runnable repetirBusca = new Runnable() {
        @Override
        public void run() {
            Buscar();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_monitor__fep);

        Button btIniciar = findViewById(R.id.btIniciar);

        btIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Buscar();
            }
        });
    }

    public void Buscar() {
        parametros = "6361234280918";
        conectar();
    }

    public void conectar() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE); // Pega o serviço de conexão

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo(); // Verifica a conexão

        // With no connected network nothing runs and no repeat is scheduled, so the polling loop
        // stops here.
        if (networkInfo != null && networkInfo.isConnected()) { // Caso conectado
            new SolicitaDados().execute(); // Executa
        }
    }

    private class SolicitaDados extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute () {
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                // On IOException, result stays null and is handed to onPostExecute as is.
                result = ConexaoBase.main(parametros, "", "resultado", null);
            } catch (IOException e) {

            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A reply that comes after the screen is closed shows nothing and schedules nothing.
            if (isDestroyed()) return;
            Toast.makeText(Monitor_FEP.this, result, Toast.LENGTH_LONG).show();

            // The next round runs 10000 ms after this reply. Tapping the button while a loop runs
            // starts a second, parallel chain.
            handler.postDelayed(repetirBusca, 10000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending repeats; a task still running is kept from rescheduling by the isDestroyed
        // check in onPostExecute.
        handler.removeCallbacks(repetirBusca);
    }
}
