/*
 * Runs a closing screen where an operator unlocks amount entry with a six-digit code computed from
 * the server date and the operator number, types two amounts, and sends them to the server.
 * onCreate wires text watchers that gate the entry fields and keep each amount masked with a comma
 * before its last two digits, while SelecionaUnidade may first ask for a unit. Either button
 * builds the shared parametros string and calls conectar, which starts SolicitaDados to send it
 * off the main thread. A reply carrying the expected code is turned by ImpressaoRetorno into
 * printable text in DE.fechamento before the print screen opens. onResume sends the user back to
 * Login whenever the Logoff check fails.
 */
package com.sunmi.printerhelper.activity.cb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sunmi.printerhelper.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;

public class Fechamento extends AppCompatActivity {

    /**
     * Stays "000" unless a unit is picked in SelecionaUnidade; it is appended to every request
     * and, when still "000", the receipt leaves out its unit line.
     */
    private String undd_selecionada_cod = "000";
    private EditText edtOp = null;
    private EditText edtSenhaFec = null;
    private EditText edtMandou = null;
    private EditText edtRecebeu = null;
    private TextView lbMandou = null;
    private TextView lbRecebeu = null;
    private Button btOntem = null;
    private Button btAgora = null;
    /**
     * operador is captured at button click and read again later by ImpressaoRetorno for the
     * receipt; parametros is written by the click handlers and read by SolicitaDados on its
     * background thread, so it must be set before conectar runs.
     */
    private String operador = "", parametros;
    /**
     * Created in SolicitaDados.onPreExecute and dismissed in onPostExecute; each retry replaces it
     * with a new dialog.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fechamento);

        edtOp = findViewById(R.id.edtOp);
        edtSenhaFec = findViewById(R.id.edtSenhaFec);
        edtMandou = findViewById(R.id.edtMandou);
        edtRecebeu = findViewById(R.id.edtRecebeu);
        lbMandou = findViewById(R.id.lbMandou);
        lbRecebeu = findViewById(R.id.lbRecebeu);
        btOntem = findViewById(R.id.btOntem);
        btAgora = findViewById(R.id.btAgora);

        // The amount fields, their labels and both send buttons stay hidden until the password
        // watcher accepts the code for the typed operator.
        edtMandou.setVisibility(View.INVISIBLE);
        edtRecebeu.setVisibility(View.INVISIBLE);
        lbMandou.setVisibility(View.INVISIBLE);
        lbRecebeu.setVisibility(View.INVISIBLE);
        btAgora.setVisibility(View.INVISIBLE);
        btOntem.setVisibility(View.INVISIBLE);

        // Both amounts start at the masked zero that the amount watchers expect; their rules
        // compare against "0,00" and "0,0".
        edtMandou.setText("0,00");
        edtRecebeu.setText("0,00");

        btAgora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commas are stripped, so a masked "5,37" is sent as "537" and "0,00" as "000";
                // the amount watchers replace an empty field with "0,00", so the "0" fallbacks
                // below only cover text they left empty.
                String valorMandou = edtMandou.getText().toString().replace(",", "");
                String valorRecebeu = edtRecebeu.getText().toString().replace(",", "");

                if(edtMandou.getText().toString().equals("")) {
                    valorMandou = "0";
                }

                if(edtRecebeu.getText().toString().equals("")) {
                    valorRecebeu = "0";
                }

                operador = edtOp.getText().toString();
                // Example: with amounts "5,37" and "0,00", operator "12" and no unit chosen, the
                // string is "5071", then DE.num_pos, then "537-000@12000".
                parametros = "5071" + DE.num_pos + valorMandou + "-" + valorRecebeu + "@" + operador + undd_selecionada_cod;
                conectar();
            }
        });

        btOntem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String valorMandou = edtMandou.getText().toString().replace(",", "");
                String valorRecebeu = edtRecebeu.getText().toString().replace(",", "");

                if(edtMandou.getText().toString().equals("")) {
                    valorMandou = "0";
                }

                if(edtRecebeu.getText().toString().equals("")) {
                    valorRecebeu = "0";
                }

                operador = edtOp.getText().toString();
                // Same layout as the other button; only the four-digit prefix differs, so the
                // server tells the two requests apart by it.
                parametros = "5072" + DE.num_pos + valorMandou + "-" + valorRecebeu + "@" + operador + undd_selecionada_cod;
                conectar();
            }
        });

        edtSenhaFec.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check runs only at exactly six characters, the length SenhaDia returns;
                // shorter input is left alone while the user types.
                if(s.length() == 6) {
                    if(!edtOp.getText().toString().equals("")) {
                        String edtStringSenha = s.toString();

                        // The operator text is parsed with Integer.valueOf, so it is expected to
                        // hold digits only.
                        if (edtStringSenha.equals(SenhaDia(Integer.valueOf(edtOp.getText().toString())))) {
                            edtOp.setVisibility(View.INVISIBLE);
                            edtSenhaFec.setVisibility(View.INVISIBLE);
                            edtMandou.setVisibility(View.VISIBLE);
                            edtRecebeu.setVisibility(View.VISIBLE);
                            lbMandou.setVisibility(View.VISIBLE);
                            lbRecebeu.setVisibility(View.VISIBLE);
                            btAgora.setVisibility(View.VISIBLE);
                            btOntem.setVisibility(View.VISIBLE);

                            // Moves the cursor to the end of "0,00" so typed digits are appended
                            // where the amount mask expects them.
                            edtMandou.setSelection(edtMandou.getText().length());
                        } else {
                            Toast.makeText(getApplicationContext(), "Senha incorreta", Toast.LENGTH_SHORT).show();
                            // Clearing the field fires this watcher again with length zero, which
                            // matches neither branch, so nothing repeats.
                            edtSenhaFec.setText("");
                        }
                    }
                }

                // Blocks any password input while the operator field is empty, so the code is
                // always checked against a typed operator number.
                if(edtOp.getText().toString().equals("") && s.length() > 0) {
                    Toast.makeText(getApplicationContext(), "Primeiro, digite um número de operador.", Toast.LENGTH_LONG).show();
                    edtSenhaFec.setText("");
                    edtOp.requestFocus();
                }
            }
        });

        edtMandou.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every setText in this watcher fires the watcher again on the new text, so each
                // rule must reach a state that no later rule rewrites.
                if(edtMandou.getText().toString().equals("")) {
                    edtMandou.setText("0,00");
                    edtMandou.setSelection(edtMandou.getText().length());
                } else {
                    String campoSaldoString = edtMandou.getText().toString();
                    // Commas and dots are dropped and the rest parsed as an integer, so leading
                    // zeros vanish: "0,005" becomes 5 and its string "5".
                    int campoSaldoIntegerSemVirgula = Integer.valueOf(campoSaldoString.replace(",", "").replace(".", ""));

                    String campoSaldoStringSemVirgula = "" + campoSaldoIntegerSemVirgula;

                    // A zero typed onto "0,00" gives "0,000", which is reset so the value stays
                    // zero instead of being shifted.
                    if(edtMandou.getText().toString().equals("0,000")) {
                        edtMandou.setText("0,00");
                        edtMandou.setSelection(edtMandou.getText().length());
                    } else {
                        // A comma in the second-to-last position means a digit was deleted from
                        // the two decimals, for example backspace on "5,37" leaves "5,3"; any such
                        // deletion resets the field to "0,00" instead of shifting the value right.
                        if(campoSaldoString.substring(campoSaldoString.length() - 2, campoSaldoString.length() - 1).equals(",")) {
                            edtMandou.setText("0,00");
                            edtMandou.setSelection(edtMandou.getText().length());
                        } else {
                            // First digit typed on "0,00": "0,005" parses to 5 and becomes "0,05".
                            // The test that the value is above zero keeps the rewritten "0,00"
                            // from being set again and re-entering this watcher without end.
                            if(campoSaldoStringSemVirgula.length() == 1 && campoSaldoString.contains("0,00") && campoSaldoIntegerSemVirgula > 0) {
                                campoSaldoStringSemVirgula = "0,0" + campoSaldoStringSemVirgula;
                                edtMandou.setText(campoSaldoStringSemVirgula);
                                edtMandou.setSelection(edtMandou.getText().length());
                            } else if(campoSaldoStringSemVirgula.length() == 2 && campoSaldoString.contains("0,0")) {
                                campoSaldoStringSemVirgula = "0," + campoSaldoStringSemVirgula;
                                edtMandou.setText(campoSaldoStringSemVirgula);
                                edtMandou.setSelection(edtMandou.getText().length());
                            } else if(campoSaldoStringSemVirgula.length() == 3 && campoSaldoString.substring(0, 2).equals("0,")) {
                                campoSaldoStringSemVirgula = campoSaldoStringSemVirgula.substring(0, 1) + "," + campoSaldoStringSemVirgula.substring(1, campoSaldoStringSemVirgula.length());
                                edtMandou.setText(campoSaldoStringSemVirgula);
                                edtMandou.setSelection(edtMandou.getText().length());
                            } else if(campoSaldoStringSemVirgula.length() == 4 && campoSaldoString.substring(1, 2).equals(",")) {
                                campoSaldoStringSemVirgula = campoSaldoStringSemVirgula.substring(0, 2) + "," + campoSaldoStringSemVirgula.substring(2, campoSaldoStringSemVirgula.length());
                                edtMandou.setText(campoSaldoStringSemVirgula);
                                edtMandou.setSelection(edtMandou.getText().length());
                            } else if(campoSaldoStringSemVirgula.length() == 5 && campoSaldoString.substring(2, 3).equals(",")) {
                                campoSaldoStringSemVirgula = campoSaldoStringSemVirgula.substring(0, 3) + "," + campoSaldoStringSemVirgula.substring(3, campoSaldoStringSemVirgula.length());
                                edtMandou.setText(campoSaldoStringSemVirgula);
                                edtMandou.setSelection(edtMandou.getText().length());
                            } else if(campoSaldoStringSemVirgula.length() == 6 && campoSaldoString.substring(3, 4).equals(",")) {
                                campoSaldoStringSemVirgula = campoSaldoStringSemVirgula.substring(0, 4) + "," + campoSaldoStringSemVirgula.substring(4, campoSaldoStringSemVirgula.length());
                                edtMandou.setText(campoSaldoStringSemVirgula);
                                edtMandou.setSelection(edtMandou.getText().length());
                            }
                        }
                    }
                }
            }
        });

        edtOp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Moves focus to the password field once two characters have been typed, so a
                // two-character operator number needs no extra tap.
                if(edtOp.getText().toString().length() == 2) {
                    edtSenhaFec.requestFocus();
                }
            }
        });


        edtMandou.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch resets the amount to "0,00", so a correction means retyping the whole
                // value.
                edtMandou.setText("0,00");
                edtMandou.requestFocus();
                edtMandou.setSelection(edtMandou.getText().length());
                ExibirTeclado(v, true);
                // Returning true consumes the touch so the field does not handle it itself; focus,
                // cursor and keyboard are therefore set by hand above.
                return true;
            }
        });

        edtRecebeu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same masking rules as the other amount field, applied to this one; each rewrite
                // likewise re-enters this watcher until no rule matches.
                if(edtRecebeu.getText().toString().equals("")) {
                    edtRecebeu.setText("0,00");
                    edtRecebeu.setSelection(edtRecebeu.getText().length());
                } else {
                    String campoSaldoString = edtRecebeu.getText().toString();
                    // "0,537" parses to 537, and on re-entry "5,37" also parses to 537, which no
                    // rule touches again.
                    int campoSaldoIntegerSemVirgula = Integer.valueOf(campoSaldoString.replace(",", "").replace(".", ""));

                    String campoSaldoStringSemVirgula = "" + campoSaldoIntegerSemVirgula;

                    if(edtRecebeu.getText().toString().equals("0,000")) {
                        edtRecebeu.setText("0,00");
                        edtRecebeu.setSelection(edtRecebeu.getText().length());
                    } else {
                        // Deleting one of the two decimal digits leaves a comma second from the
                        // end, which resets the field to "0,00".
                        if(campoSaldoString.substring(campoSaldoString.length() - 2, campoSaldoString.length() - 1).equals(",")) {
                            edtRecebeu.setText("0,00");
                            edtRecebeu.setSelection(edtRecebeu.getText().length());
                        } else {
                            // The test that the value is above zero stops "0,00" from being
                            // rewritten to itself in a loop of watcher calls.
                            if(campoSaldoStringSemVirgula.length() == 1 && campoSaldoString.contains("0,00") && campoSaldoIntegerSemVirgula > 0) {
                                campoSaldoStringSemVirgula = "0,0" + campoSaldoStringSemVirgula;
                                edtRecebeu.setText(campoSaldoStringSemVirgula);
                                edtRecebeu.setSelection(edtRecebeu.getText().length());
                            } else if(campoSaldoStringSemVirgula.length() == 2 && campoSaldoString.contains("0,0")) {
                                campoSaldoStringSemVirgula = "0," + campoSaldoStringSemVirgula;
                                edtRecebeu.setText(campoSaldoStringSemVirgula);
                                edtRecebeu.setSelection(edtRecebeu.getText().length());
                            } else if(campoSaldoStringSemVirgula.length() == 3 && campoSaldoString.substring(0, 2).equals("0,")) {
                                campoSaldoStringSemVirgula = campoSaldoStringSemVirgula.substring(0, 1) + "," + campoSaldoStringSemVirgula.substring(1, campoSaldoStringSemVirgula.length());
                                edtRecebeu.setText(campoSaldoStringSemVirgula);
                                edtRecebeu.setSelection(edtRecebeu.getText().length());
                            } else if(campoSaldoStringSemVirgula.length() == 4 && campoSaldoString.substring(1, 2).equals(",")) {
                                campoSaldoStringSemVirgula = campoSaldoStringSemVirgula.substring(0, 2) + "," + campoSaldoStringSemVirgula.substring(2, campoSaldoStringSemVirgula.length());
                                edtRecebeu.setText(campoSaldoStringSemVirgula);
                                edtRecebeu.setSelection(edtRecebeu.getText().length());
                            } else if(campoSaldoStringSemVirgula.length() == 5 && campoSaldoString.substring(2, 3).equals(",")) {
                                campoSaldoStringSemVirgula = campoSaldoStringSemVirgula.substring(0, 3) + "," + campoSaldoStringSemVirgula.substring(3, campoSaldoStringSemVirgula.length());
                                edtRecebeu.setText(campoSaldoStringSemVirgula);
                                edtRecebeu.setSelection(edtRecebeu.getText().length());
                            } else if(campoSaldoStringSemVirgula.length() == 6 && campoSaldoString.substring(3, 4).equals(",")) {
                                campoSaldoStringSemVirgula = campoSaldoStringSemVirgula.substring(0, 4) + "," + campoSaldoStringSemVirgula.substring(4, campoSaldoStringSemVirgula.length());
                                edtRecebeu.setText(campoSaldoStringSemVirgula);
                                edtRecebeu.setSelection(edtRecebeu.getText().length());
                            }
                        }
                    }
                }
            }
        });

        edtRecebeu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch discards the current amount; the true return below stops the field's own
                // touch handling.
                edtRecebeu.setText("0,00");
                edtRecebeu.requestFocus();
                edtRecebeu.setSelection(edtRecebeu.getText().length());
                ExibirTeclado(v, true);
                return true;
            }
        });

        SelecionaUnidade();
    }

    /**
     * Derives the six-character code from the date fields inside DE.data_hora_server and the
     * operator number, so the expected code changes with the server date and differs per operator.
     */
    private String SenhaDia(int op) {
        // Characters at positions 6-7 are read as the day, 8-9 as the month and 10-11 as a
        // two-digit year, which gets 2000 added.
        int dia = Integer.valueOf(DE.data_hora_server.substring(6, 8));
        int mes = Integer.valueOf(DE.data_hora_server.substring(8, 10));
        int ano = Integer.valueOf(DE.data_hora_server.substring(10, 12)) + 2000;

        // The product is computed in double because multiplying day, month, year and the scaled
        // year exceeds the int range.
        Double senha = Double.valueOf(dia * mes * ano * (ano * 0.36));

        senha = senha * 0.83;

        senha *= op;

        // Dividing by ten until the value is at most 999999 leaves six integer digits when the
        // product is large enough: 12345678.9 becomes 123456.789.
        while(senha > 999999) {
            senha /= 10;
        }

        // The first six characters of the double's text form the code, so 123456.789 yields
        // "123456", the length the password watcher waits for.
        return (senha + "").substring(0, 6);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key is also passed to the default handling first; for Back the activity then opens
        // Principal explicitly and finishes itself.
        super.onKeyDown(keyCode, event);

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Intent next = new Intent(Fechamento.this, Principal.class);
            startActivity(next);
            finish();
        }

        // Returns false for every key, including Back.
        return false;
    }

    public void conectar() {
        // In test mode nothing is sent.
        if (DE.test_section) {
            return;
        }

        ConnectivityManager conectivtyManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conectivtyManager.getActiveNetworkInfo();

        // Without an active, connected network the request is not started and only a message is
        // shown.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // The task is run without arguments; doInBackground reads the parametros field
            // instead.
            new SolicitaDados().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Não há conexão com a internet.", Toast.LENGTH_LONG).show();
        }
    }

    private class SolicitaDados extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(Fechamento.this, "", "Conectando...");
            pd.setCancelable(true);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when the connection throws IOException, which onPostExecute reports as an
            // unstable connection.
            String result = null;

            try {
                // Sends the request built by the last button click.
                result = ConexaoBase.main(parametros, "", "extrato", null);
            } catch (IOException e1) {
                // Erro de Conexão
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();

            // The result is checked in order: null, a retry marker, a server-off marker, and
            // otherwise a reply whose characters 4-6 carry the command code.
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Erro: Não há uma conexão estável com a Internet.", Toast.LENGTH_LONG).show();
            } else if(result.equals("Conexão 2/3") || (result.equals("Conexão 3/3"))) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();

                // On either retry marker a new task resends the same parametros, since the field
                // has not changed in between.
                new SolicitaDados().execute("");
            } else if(result.equals("erro_server_3_off")) {
                Toast.makeText(getApplicationContext(), "Não é possível conectar neste momento.", Toast.LENGTH_SHORT).show();
            } else {
                // Only a reply with "503" at characters 4-6 is treated as a saved closing; any
                // other reply shows an error and closes this screen.
                if(result.substring(4, 7).equals("503")) {
                    // The receipt text is stored in DE for the print screen started next, which
                    // has no other input from here.
                    DE.fechamento = ImpressaoRetorno(result);

                    Toast.makeText(getApplicationContext(), "Fechamento gravado com sucesso.", Toast.LENGTH_LONG).show();

                    Intent imp = new Intent(Fechamento.this, Fechamento_Demo_Impressao.class);
                    startActivity(imp);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Erro: Não foi possível gravar o fechamento.", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    /**
     * Shows the keyboard for the given view, or hides it when exibir is false; the hide path falls
     * back to a new view when v is null before reading a window token.
     */
    private void ExibirTeclado(View v, boolean exibir) {
        InputMethodManager imm =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (exibir)
        {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
        else
        {
            if (v == null)
                v = new View(getApplicationContext());

            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm2.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private String ImpressaoRetorno(String str) {
        String saida = "";

        // Characters 4-6 hold the command code; the caller only passes replies where it is "503",
        // so the parsing branch below always runs from this screen.
        String tipoComando = str.substring(4, 7);

        Double movimento = 0.0, comissao = 0.0, enviou = 0.0, recebeu = 0.0, devia = 0.0, deve = 0.0;

        String data = "";

        // The local device clock supplies the print timestamp, while the closing date comes from
        // the reply.
        Calendar calendario = Calendar.getInstance();
        int horas = calendario.get(Calendar.HOUR_OF_DAY);
        int minuto = calendario.get(Calendar.MINUTE);
        int segundo = calendario.get(Calendar.SECOND);
        int dia = calendario.get(Calendar.DATE);
        int mes = calendario.get(Calendar.MONTH) + 1;
        // The year is kept as two digits by subtracting 2000 and is printed without padding.
        int ano = calendario.get(Calendar.YEAR) - 2000;
        String vhoras = "", vminuto = "", vsegundo = "", vdia = "", vmes = "";

        // Each time part under ten gets a leading zero, so 9 hours 5 minutes 7 seconds prints as
        // "09:05:07".
        if(horas >= 10) {
            vhoras += horas;
        } else {
            vhoras += "0" + horas;
        }

        vhoras += ":";

        if(minuto >= 10) {
            vminuto += minuto;
        } else {
            vminuto += "0" + minuto;
        }

        vminuto += ":";

        if(segundo >= 10) {
            vsegundo += segundo;
        } else {
            vsegundo += "0" + segundo;
        }

        if(dia >= 10) {
            vdia += dia;
        } else {
            vdia += "0" + dia;
        }

        vdia += "";

        if(mes >= 10) {
            vmes += mes;
        } else {
            vmes += "0" + mes;
        }

        String dataAtual = "" + vdia + "/" + vmes + "/" + ano + "     " + vhoras + vminuto + vsegundo;

        if(str.length() > 4) {
            if(tipoComando.equals("503")) {
                // Characters 7-12 hold the closing date as six digits, printed with slashes
                // between each pair.
                String data_resposta = str.substring(7, 13);

                // Data recebida na resposta
                data += data_resposta.substring(0, 2) + "/" + data_resposta.substring(2, 4) + "/" + data_resposta.substring(4, 6);

                // Each amount is an eight-digit field in hundredths: "00012345" gives 123.45. The
                // six fields run back to back from 13 to 61.
                movimento = Double.valueOf(str.substring(13, 21)) / 100;
                comissao = Double.valueOf(str.substring(21, 29)) / 100;
                enviou = Double.valueOf(str.substring(29, 37)) / 100;
                recebeu = Double.valueOf(str.substring(37, 45)) / 100;
                devia = Double.valueOf(str.substring(45, 53)) / 100;
                deve = Double.valueOf(str.substring(53, 61)) / 100;
            }

            String cabec_undd = "";

            // The unit line appears only when a unit was chosen, using the name stored in DE by
            // SelecionaUnidade.
            if(!undd_selecionada_cod.equals("000")) {
                cabec_undd = "Und: " + DE.pos_und_selec_nome + "\n";
            }

            // Each amount line goes through DE.JustificarLinha32 and is formatted with two
            // decimals by String.format in the device's default locale.
            String cabec = "<c>" + DE.nome_ponto + DE.imp_separador_igual + "<c>FECHAMENTO" + DE.imp_separador_igual +
                    cabec_undd + "OPERADOR: " + operador + "\n" + "TERM: " + DE.num_pos + "\n" + "LOJA: " + DE.num_ponto + "         " + data +
                    DE.imp_separador_igual + DE.JustificarLinha32("MOVIMENTO:" + String.format("R$ %.2f", movimento)) + "\n" +
                    DE.JustificarLinha32("COMISSAO: " + String.format("R$ %.2f", comissao)) + "\n" + DE.JustificarLinha32("ENVIOU:   " + String.format("R$ %.2f", enviou)) + "\n" +
                    DE.JustificarLinha32("RECEBEU:  " + String.format("R$ %.2f", recebeu)) + "\n" + DE.JustificarLinha32("DEVIA:    " + String.format("R$ %.2f", devia)) + "\n\n";

            // A negative balance is printed with a HAVER label and its sign flipped: a field value
            // of -1500 gives -15.00, printed as 15.00.
            if(deve < 0) {
                cabec += DE.JustificarLinha32("HAVER:    " + String.format("R$ %.2f", deve * -1)) + "\n\n";
            } else {
                cabec += DE.JustificarLinha32("DEVE:     " + String.format("R$ %.2f", deve)) + "\n\n";
            }

            cabec += "<c>**CONFIRA SEU EXTRATO**" + "\n" + "RESUMO P/ MAIS DETALHES" + DE.imp_separador_igual + dataAtual + "\n\n";

            saida = cabec;
        }

        return saida;
    }

    private void SelecionaUnidade() {
        // The prompt appears only when a first unit code other than "000" is set; otherwise the
        // unit code stays "000".
        if(!DE.pos_und_1_cod.equals("000") ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Qual a unidade?");
            // The dialog cannot be dismissed by Back or an outside tap, so a unit must be picked;
            // the empty cancel listener is never reached through those.
            builder.setCancelable( false );

            final ArrayAdapter< String > arrayAdapter = new ArrayAdapter< String >(this, android.R.layout.simple_selectable_list_item );
            arrayAdapter.add( DE.pos_und_1_nome );
            arrayAdapter.add( DE.pos_und_2_nome );

            builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
                @Override public void onCancel( DialogInterface dialog ) {

                }
            });

            builder.setAdapter( arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {

                    String strName = arrayAdapter.getItem( which );

                    // The choice is matched by name, so if both unit names are equal the first
                    // unit's code is always used.
                    if(strName.equals(DE.pos_und_1_nome)) {
                        undd_selecionada_cod = DE.pos_und_1_cod;
                        DE.pos_und_selec_nome = DE.pos_und_1_nome;
                    } else {
                        undd_selecionada_cod = DE.pos_und_2_cod;
                        DE.pos_und_selec_nome = DE.pos_und_2_nome;
                    }
                }
            });

            builder.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // When the check fails the session status in DE is cleared and the user is sent to
            // Login; a ParseException only prints its trace and leaves this screen open.
            if(Logoff.verifica_hora_reg_x_atual() == false) {
                Intent next = new Intent(Fechamento.this, Login.class);
                startActivity(next);
                DE.Limpa_Status();
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
