/*
 * Lets the user pick a draw date and up to nine draws (extrações) offered on that date, then
 * stores the choice in DE's fields and opens Lanc_Selec_Aposta. The date text in edtData drives
 * everything: each change passes through CorrigirDataAnterior, which resets it to today when it is
 * invalid or in the past, and then AtualizarExtracoesConformeData clears the selection and
 * rebuilds the list through Listar_Extracoes. List clicks toggle titles in
 * DE.extracoes_selecionadas_list and keep qtdd_ext and extracoes_escolhidas in step with it. When
 * a first unit name is set, a dialog that cannot be cancelled asks which unit to use.
 */
package com.sunmi.printerhelper.activity.cb;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.cb.classes.Extracao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class Extracoes_Data_Selecao extends AppCompatActivity {

	static final int DATE_DIALOG_ID = 0;

    private Button btConfirmarExtracoes;
    private ListView lvExtracoes;
    private EditText edtData;
    /**
     * pDayWeek runs 0 for Sunday to 6 for Saturday (DAY_OF_WEEK minus 1) and is used as an index
     * into each draw's getDias() string.
     */
    private int pYear, pMonth, pDay, pDayWeek;
    /**
     * Count of selected draws; it must match the size of DE.extracoes_selecionadas_list, so every
     * add, remove or clear of that list also changes it.
     */
    private int qtdd_ext = 0;
    private int menor_encerramento = 999999;
    private String extracoes_escolhidas = "";
    private int DiaInicial;
    private long mLastClickTime = 0;

    final Calendar calVerDiaAtualInicial = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extracoes__data__selecao);

        btConfirmarExtracoes = findViewById(R.id.btConfirmarExtracoes1);
        lvExtracoes = findViewById(R.id.lvExtracoes1);
        lvExtracoes.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        edtData = findViewById(R.id.edtData1);
        // edtData is set by updateDisplay before Listar_Extracoes reads and parses it, and the
        // TextWatcher is attached only later, so this first fill does not run
        // CorrigirDataAnterior.
        DiaInicial = calVerDiaAtualInicial.get(Calendar.DAY_OF_MONTH);
        edtData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });
        // get the current date
        final Calendar c = Calendar.getInstance();
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH);
        pDayWeek = c.get(Calendar.DAY_OF_WEEK)-1;
        pDay = c.get(Calendar.DAY_OF_MONTH);
        // display the current date
        updateDisplay();

        String[] extracoes = Listar_Extracoes();
        Arrays.sort(extracoes);
        if (DE.pule_tem_century) {
            Toast.makeText(Extracoes_Data_Selecao.this, "Só poderá ser lançada para as Loterias Uruguaias.", Toast.LENGTH_SHORT).show();
        }
        btConfirmarExtracoes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Preventing multiple clicks
                if (SystemClock.elapsedRealtime() - mLastClickTime < DE.bloq_dp_click){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Only counts from 1 to 9 go on; the selection text, count and date text are
                // copied to DE before the next screen starts and this one finishes.
                if (qtdd_ext > 9) {
                    Toast.makeText(getApplicationContext(), "Não é possível solicitar mais do que 9 extrações de uma única vez.", Toast.LENGTH_LONG).show();
                }else{
                    if (qtdd_ext==0) {
                        Toast.makeText(getApplicationContext(), "Escolha ao menos uma extração.", Toast.LENGTH_LONG).show();
                    }else {

                        DE.qtdd_ext = qtdd_ext;
                        DE.data_escolhida = edtData.getText().toString();
                        DE.extracoes_escolhidas = extracoes_escolhidas;

                        Intent irTeclado = new Intent(Extracoes_Data_Selecao.this, Lanc_Selec_Aposta.class);
                        startActivity(irTeclado);
                        finish();
                    }
                }
            }

        });

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.rowlayout, R.id.checkBox, extracoes);
        lvExtracoes.setAdapter(adapter);

        lvExtracoes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final String item = ((TextView) view).getText().toString();
                // An empty title only occurs as the single row shown when no draw qualifies,
                // because splitting an empty string yields one empty element; such a row is
                // ignored.
                if (item.equals("")){}else{
                    // Selection is keyed by the title text, so a click on a selected title
                    // deselects it and otherwise adds it; ShowSelecteds then rebuilds the
                    // newline-joined text.
                    if (DE.extracoes_selecionadas_list.contains(item)){
                        DE.extracoes_selecionadas_list.remove(item);
                        qtdd_ext--;
                    }else {
                        if (qtdd_ext >= 9) {
                            Toast.makeText(getApplicationContext(), "Não é possível solicitar mais do que 9 extrações de uma única vez.", Toast.LENGTH_LONG).show();
                        }
                        DE.extracoes_selecionadas_list.add(item);
                        qtdd_ext++;
                    }
                    ShowSelecteds();
                }
            }
        });

        edtData.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // A date from the picker or typed text lands here. When the date is rejected,
                // CorrigirDataAnterior writes today's date back, which fires this watcher again;
                // that nested pass accepts today and rebuilds the list, then the outer pass shows
                // the toast.
                if (CorrigirDataAnterior()){
                    AtualizarExtracoesConformeData(); // caso a data seja digitada
                }else{
                    Toast.makeText(getApplicationContext(), "A data não pode ser anterior à hoje.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Se houver unidade definida, seleciona
        if (!DE.pos_und_1_nome.equals("")){
            SelecionaUnidade();
        }
    }

    /**
     * Returns the titles of draws held on the date in edtData, with "/" turned into "-" to match
     * the dd-MM-yy pattern. Draws are skipped when their getDias() character for that weekday is
     * "N", when the century flag is set and the code is not U15 or U21, or when their Super Sete
     * title does not match the chosen special bet.
     */
    private String[] Listar_Extracoes() {
        String retorno = "";
        String data_selecionada = edtData.getText().toString().replace("/", "-");

        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yy");
        Date date1 = null;
        try {
            date1 = formatter.parse(data_selecionada);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        pDayWeek = c1.get(Calendar.DAY_OF_WEEK)-1;

        for (Extracao extracao : DE.extracoes_novas_list) {

            // Worked example: a Wednesday gives DAY_OF_WEEK 4, so pDayWeek is 3 and the fourth
            // character of getDias() is tested.
            if (extracao.getDias().substring(pDayWeek, pDayWeek+1).equals("N")) {
                // extração sem sorteio nesse dia da semana, não exibir
            } else {
                if (DE.pule_tem_century && !extracao.getNomenclatura().equals("U15") && !extracao.getNomenclatura().equals("U21")) {
                    // Não inclui os que não estão na lista (Se for pule tem century)
                }else{
                    if (DE.aposta_especial_selecionada.equals("Super Sete") ? extracao.getTitulo().equals("Super Sete") : !extracao.getTitulo().equals("Super Sete")){

                        // pDay, pMonth and pYear hold today's date, because CorrigirDataAnterior
                        // resets them before every list rebuild.
                        if (c1.get(Calendar.DAY_OF_MONTH) == pDay && c1.get(Calendar.MONTH) == pMonth && c1.get(Calendar.YEAR) == pYear) {
                            // data escolhida é igual a de hoje, verificar se a hora atual ultrapassou o encerramento
                            Calendar c = Calendar.getInstance();
                            int hora = c.get(Calendar.HOUR_OF_DAY);
                            int minuto = c.get(Calendar.MINUTE);
                            String horas = "";
                            if (hora < 10) {
                                horas = "0" + hora;
                            } else {
                                horas = hora + "";
                            }
                            String minutos = "";
                            if (minuto < 10) {
                                minutos = "0" + minuto;
                            } else {
                                minutos = minuto + "";
                            }
                            // Hour and minute are zero-padded into HHMM, so 9:05 becomes "0905"
                            // and parses to 905; it is compared with getEncerramento() as an
                            // integer. A draw whose closing time equals the current minute is
                            // still listed.
                            String hora_minuto_atual = horas + minutos;
                            if (Integer.valueOf(hora_minuto_atual) <= extracao.getEncerramento()) {
                                retorno = retorno + extracao.getTitulo() + ",";
                            }
                        } else {
                            // data futura - incluir todas
                            retorno = retorno + extracao.getTitulo() + ",";
                        }
                    }
                }
            }
        }

        // Removes the trailing comma. An empty result stays "" and splits into one empty title.
        if (retorno.length()>1){
            retorno = retorno.substring(0, retorno.length()-1);
        }

        return retorno.split(",");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog builds this dialog once per id and reuses it, so the initial picker date
        // comes from pYear, pMonth and pDay at the first call.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, pDateSetListener, pYear, pMonth, pDay);
        }
        return null;
    }

    /**
     * Writes the date as dd/MM/yy, for example day 5 of month index 0 in 2024 becomes "05/01/24".
     */
    private void updateDisplay() {
        // Month is 0 based so add 1
        String dia,mes,ano;
        if (pDay>9){
            dia = pDay+"";
        }else{
            dia = "0"+pDay;
        }
        if ((pMonth+1)>9){
            mes = (pMonth+1)+"";
        }else{
            mes = "0"+(pMonth+1);
        }
        ano = pYear+"";
        ano = ano.substring(2,4);
        edtData.setText(dia+"/"+mes+"/"+ano);
    }

    private DatePickerDialog.OnDateSetListener pDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Setting the text in updateDisplay starts the TextWatcher, which checks the
                    // date and rebuilds the list.
                    pYear = year;
                    pMonth = monthOfYear;
                    pDay = dayOfMonth;
                    updateDisplay();
                }
            };

    /**
     * Joins the selected titles, each followed by a newline, so the text ends with "\n" whenever
     * something is selected.
     */
    private void ShowSelecteds(){
        String saida = "";
        for (String ext : DE.extracoes_selecionadas_list) {
            saida += ext + "\n";
        }

        extracoes_escolhidas = saida;
    }

    private void AtualizarExtracoesConformeData(){
        // Selection and count are cleared together so the next clicks start from an empty state,
        // since the rebuilt list may no longer contain earlier titles.
        while (DE.extracoes_selecionadas_list.size()>0){
            DE.extracoes_selecionadas_list.remove(0); // zera selecionadas
        }
        qtdd_ext = 0;
        String[] extracoes = Listar_Extracoes(); // lista nova em array adaptado
        Arrays.sort(extracoes);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.rowlayout, R.id.checkBox, extracoes);
        lvExtracoes.setAdapter(adapter); // atualiza a listview conforme data correta
    }

    /**
     * Returns false and puts today's date back in edtData when the typed text is not a date or is
     * earlier than today. Both dates are parsed at the same day precision, so today itself
     * passes. This also resets pYear, pMonth and pDay to today.
     */
    private boolean CorrigirDataAnterior(){
        boolean ok = true;
        // get the current date
        final Calendar c = Calendar.getInstance();
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH);
        pDay = c.get(Calendar.DAY_OF_MONTH);

        String dia,mes,ano;
        if (pDay>9){
            dia = pDay+"";
        }else{
            dia = "0"+pDay;
        }
        if ((pMonth+1)>9){
            mes = (pMonth+1)+"";
        }else{
            mes = "0"+(pMonth+1);
        }
        ano = pYear+"";
        ano = ano.substring(2,4);
        String data_correta = dia+"-"+mes+"-"+ano;

        String data_digitada = edtData.getText().toString().replace("/","-");

        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yy");
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = formatter.parse(data_correta);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            date2 = formatter.parse(data_digitada);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Text that does not parse as a date is replaced by today's date, like an earlier date.
        if (date2 == null || date2.before(date1)){
            ok = false;
            edtData.setText(data_correta.replace("-","/"));
        }

        return ok;
    }

    private void SelecionaUnidade(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Extracoes_Data_Selecao.this);
        builder.setTitle("Qual a unidade?");
        builder.setCancelable(false);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Extracoes_Data_Selecao.this, android.R.layout.simple_selectable_list_item);
        arrayAdapter.add(DE.pos_und_1_nome);
        arrayAdapter.add(DE.pos_und_2_nome);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.setAdapter(arrayAdapter,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                String nome = arrayAdapter.getItem(item);

                // Matching is by name, so when both unit names are equal the first unit's code is
                // chosen.
                if (nome.equals(DE.pos_und_1_nome)){
                    DE.undd_selecionada_cod = DE.pos_und_1_cod;
                    DE.pos_und_selec_nome = DE.pos_und_1_nome;
                }else{
                    DE.undd_selecionada_cod = DE.pos_und_2_cod;
                    DE.pos_und_selec_nome = DE.pos_und_2_nome;
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // verificar se hora atual passou da hora regressiva definida e fazer logoff (entrar no login)
        try {
            // A false result sends the user to Login, clears status and closes this screen; a
            // ParseException is only logged and the screen stays.
            if (!Logoff.verifica_hora_reg_x_atual()){
                startActivity(new Intent(this, Login.class));
                DE.Limpa_Status();
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
