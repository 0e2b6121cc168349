/*
 * Lets the user pick a date and up to nine extractions for the pule being built, then assembles
 * the pule record in the shared DE state and opens Lanc_Demo_Impressao. onCreate fills the date
 * field with today and loads the extraction list for that date. The TextWatcher on the date field
 * resets past dates to today, reloads the list and clears any selection. Taps on list rows toggle
 * titles in selectedItems, which ShowSelecteds joins into extracoes_escolhidas. Confirmar checks
 * the choice against the special bet type and closing times, turns titles into codes, computes the
 * total with the POS discount, writes the pule strings and print texts into DE, then finishes this
 * activity and DE.act_Lanc_Inserir.
 */
package com.sunmi.printerhelper.activity.cb;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Lanc_Finalizar extends AppCompatActivity{
	private ListView lvExtracoes;
	private Button btConfirmarExtracoes;

	/**
	 * Titles of the ticked rows in tap order; qtdd_ext is kept in step with its size by the item
	 * listener and cleared with it by AtualizarExtracoesConformeData.
	 */
	private ArrayList<String> selectedItems = new ArrayList<>();
	private int qtdd_ext = 0; //extracoes que vai mandar nesta pule
	/**
	 * Starts above any HHmm closing time; AddStringExtracoes120 lowers it to the earliest closing
	 * among the chosen extractions, and AtribuirHorarioMaximo turns it into the validity time.
	 */
	private int menor_encerramento = 999999;
	/**
	 * Chosen titles joined by newlines with no trailing one; Confirmar may replace it with a fixed
	 * title or the special bet name before printing.
	 */
	private String extracoes_escolhidas = "";
	/**
	 * Concatenated codes of the chosen extractions followed by "#000", which a unit code can
	 * replace.
	 */
	private String extracoes_string = "";
	private String pule_id = "";
	private Context mContext;
	/**
	 * Day of month when the activity was created; the closing checks combine it with a full
	 * dd/MM/yy comparison to decide that the field holds today.
	 */
	private int DiaInicial;
    private EditText edtData;
	/**
	 * Time of the last accepted Confirmar, on the elapsedRealtime clock, for the double-tap guard.
	 */
	private long mLastClickTime = 0L;

    // *
    // * Variaveis relativas ao DatePickerDialog que mostra a data
    // *
    static final int DATE_DIALOG_ID = 0;
    private int pYear;
    private int pMonth, pDay, pDayWeek;
	/**
	 * Created together with the activity, so DiaInicial reflects the day the screen opened, not
	 * the day a later check runs.
	 */
	final Calendar calVerDiaAtualInicial = Calendar.getInstance();
    // * Callback received when the user "picks" a date in the dialog
    private DatePickerDialog.OnDateSetListener pDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Setting the text through updateDisplay fires the date field's TextWatcher, which
                // checks the pick and reloads the list.
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    pYear = year;
                    pMonth = monthOfYear;
                    pDay = dayOfMonth;
                    updateDisplay();
                }
            };
    /**
     * Formats pYear, pMonth and pDay as dd/MM/yy; Calendar months are zero based, so month index 0
     * prints as "01", day 5 prints as "05", and the year keeps its third and fourth digits.
     */
    private void updateDisplay() {
        String sAno = (pYear+"").substring(2,4);
        String sMes = ((pMonth+1)>9)?(pMonth+1)+"":"0"+(pMonth+1);
        String sDia = (pDay>9)?pDay+"":"0"+pDay;
        edtData.setText(new StringBuilder().append(sDia).append("/").append(sMes).append("/").append(sAno));
    }

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lanc__finalizar);

		btConfirmarExtracoes = findViewById(R.id.btConfirmarExtracoes);
		lvExtracoes = findViewById(R.id.lvExtracoes);
        lvExtracoes.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        edtData = findViewById(R.id.edtData);
        DiaInicial = calVerDiaAtualInicial.get(Calendar.DAY_OF_MONTH);
		mContext = getApplicationContext();
        edtData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // showDialog is the managed-dialog API: onCreateDialog builds the picker on first
                // use and Android reuses that instance afterwards, so later changes to pYear,
                // pMonth and pDay do not reach a picker already created.
                showDialog(DATE_DIALOG_ID);
            }
        });

        // get the current date
        final Calendar c = Calendar.getInstance();
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the subtraction gives 0 for Sunday through 6
        // for Saturday.
        pDayWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        pDay = c.get(Calendar.DAY_OF_MONTH);
        // Runs before the TextWatcher is attached below, so this first text skips the past-date
        // check and the reload.
        updateDisplay();

        // Mostrar as extracoes da data na lista
        String Data = edtData.getText().toString();
        String[] sArray;

        // On null a single row with an empty title is shown instead; the item listener ignores
        // taps on that row.
        sArray = DE.Listar_Extracoes_Pules_Novo(Data,pDay,false);
        if (sArray != null)
        {
            ArrayAdapter<String> stringArray = new ArrayAdapter<String>(this,R.layout.rowlayout,R.id.checkBox, sArray);
            lvExtracoes.setAdapter(stringArray);
        }else{
            // Vazio a lista pois n tem extracoes
            String[] str_vazio = {""};
            ArrayAdapter<String> stringVazio = new ArrayAdapter<String>(this,R.layout.rowlayout,R.id.checkBox, str_vazio);
            lvExtracoes.setAdapter(stringVazio);
        }

        // These toasts only inform; nothing here restricts which rows can be picked.
        if (DE.pule_tem_century) { Toast.makeText(this, "Só poderá ser lançada para as Loterias Uruguaias.", Toast.LENGTH_SHORT).show(); }
        if (DE.pule_tem_col_10lin) { Toast.makeText(this, "Só poderá ser lançada para essas Loterias.", Toast.LENGTH_SHORT).show(); }

		btConfirmarExtracoes.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                try{
                    // Exceptions from Confirmar, such as parsing the closing times or substring
                    // calls on short strings, end here as a long toast; the automatic click
                    // further down goes through this same handler.
                    Confirmar();
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(),"Capturado em Confirmar(): "+e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
		});

        //
        // Atualizando ListView de Extracoes
        //
        String[] strArrayExt;
        strArrayExt = DE.Listar_Extracoes_Pules_Novo(Data,pDay,false);
        if (strArrayExt != null)
        {
            ArrayAdapter<String> stringArray = new ArrayAdapter<String>(this,R.layout.rowlayout,R.id.checkBox, strArrayExt);
            lvExtracoes.setAdapter(stringArray);
        }else{
            String[] str_vazio = {""};
            ArrayAdapter<String> stringVazio = new ArrayAdapter<String>(this,R.layout.rowlayout,R.id.checkBox, str_vazio);
            lvExtracoes.setAdapter(stringVazio);
        }
        // For these special bets Confirmar fixes the extraction itself, so the list is hidden;
        // INVISIBLE keeps its space in the layout.
        if (DE.aposta_especial_selecionada.equals("Super Quina") || DE.aposta_especial_selecionada.equals("Quininha") || DE.aposta_especial_selecionada.equals("Super Fácil")) {
            lvExtracoes.setVisibility(ListView.INVISIBLE);
        }

        lvExtracoes.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter,
                                    View view, int position, long arg3) {

                TextView textView = (TextView) view;
                String titulo = textView.getText().toString();

                // The placeholder row shown when there are no extractions has an empty title and
                // is ignored.
                if(titulo.equals("")) {
                    return;
                }

                // A second tap on a title removes it; titles stay unique in selectedItems because
                // they are added only when absent.
                if (selectedItems.contains(titulo)) {
                    selectedItems.remove(titulo);

                    qtdd_ext--;
                } else {
                    // The warning does not stop the add, so the count can pass 9; Confirmar is
                    // where more than 9 is refused.
                    if (qtdd_ext>=9) {
                        Toast.makeText(getApplicationContext(), "Não é possível solicitar mais do que 9 extrações de uma única vez.", Toast.LENGTH_LONG).show();
                    }
                    selectedItems.add(titulo);

                    qtdd_ext++;
                }

                // extracoes_escolhidas is rebuilt after every toggle.
                ShowSelecteds();
            }
        });

        //
        // Atualizando ListView de Extracoes conforme a DATA preenchida
        //
        edtData.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // *
                // * Verifica se a DATA NAO ESTA PREENCHIDA CORRETAMENTE
                // *
                if ( ! CorrigirDataAnterior()) {
                    Toast.makeText(getApplicationContext(), "A data não pode ser anterior à hoje.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Reloading clears the selection, because the extractions offered depend on the
                // date.
                AtualizarExtracoesConformeData();
            }
        });

        if (DE.aposta_especial_selecionada.equals("Seninha") || DE.pule_instantanea) {
            // For Seninha and instant pules nothing is picked: Confirmar fixes the extraction, so
            // the screen confirms at once and, when it succeeds, finishes before the user
            // interacts.
            btConfirmarExtracoes.performClick();
        }
        if (DE.aposta_especial_selecionada.equals("Super Sete")) {
            // Moves the field to the next Monday, Wednesday or Friday; that setText also passes
            // through the watcher.
            IndicarProxDataSuperSete();
            AtualizarExtracoesConformeData();
        }
    }

	/**
	 * Every early return happens before DE is written, so a refused tap leaves the shared pule
	 * untouched and can simply be retried; only after the guards does it fill the DE strings and
	 * navigate away.
	 */
	private void Confirmar() {
        // mis-clicking prevention
        if (SystemClock.elapsedRealtime() - mLastClickTime < DE.bloq_dp_click){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

		// qtdd_ext can reach 10 or more because the item listener only warns.
		if (qtdd_ext>9) {
			Toast.makeText(getApplicationContext(), "Não é possível solicitar mais do que 9 extrações de uma única vez.", Toast.LENGTH_LONG).show();
			return;
		}

		if (DE.pule_tem_milhar) {
            // Exact title match against the two Uruguaia rows.
            if (selectedItems.contains("Uruguaia 15h") || selectedItems.contains("Uruguaia 21h")) {
                Toast.makeText(getApplicationContext(), "Sua pule tem ao menos uma Milhar. Essa aposta não pode ser feita para a Lot. Uruguaia.", Toast.LENGTH_LONG).show();
                return;
            }
		}

        if (DE.aposta_especial_selecionada.equals("Seninha") || DE.pule_instantanea
                || DE.aposta_especial_selecionada.equals("Quininha")
                || DE.aposta_especial_selecionada.equals("Super Fácil")
                || DE.aposta_especial_selecionada.equals("Super Quina")
                ) {
            // For these bets the list is ignored: the chosen text becomes one fixed title and the
            // count 1, whatever was ticked.
            extracoes_escolhidas = "Federal 19h"; qtdd_ext=1;
        } else {
            if (qtdd_ext==0) {Toast.makeText(getApplicationContext(), "Escolha ao menos uma extração.", Toast.LENGTH_LONG).show(); return;}
        }
        // Instant pules replace that fixed title with their own; the count stays 1.
        if (DE.pule_instantanea) { extracoes_escolhidas = "Instantânea "; qtdd_ext=1; }

        if (DE.aposta_especial_selecionada.equals("Super Quina")
                || DE.aposta_especial_selecionada.equals("Quininha") ) {
            // DE.isSunday receives the dd/MM/yy text of the field.
            if (DE.isSunday(edtData.getText().toString(),mContext)) {
                Toast.makeText(mContext, "Não pode ser lançado para domingos...", Toast.LENGTH_SHORT).show();
                return;
            }
            // EStah apos o encerramento tb.
            if ( ! VerificarEncerramentoQuina()) {
                Toast.makeText(getApplicationContext(), "Extração encerrada.", Toast.LENGTH_LONG).show();
                return;
            }
        } else if (DE.aposta_especial_selecionada.equals("Super Fácil") ) {
            if (DE.isSunday(edtData.getText().toString(),mContext)) {
                Toast.makeText(mContext, "Não pode ser lançado para domingos...", Toast.LENGTH_SHORT).show();
                return;
            }
            // Está apos o encerramento tb.
            if ( ! VerificarEncerramentoSuperfacil()) {
                Toast.makeText(getApplicationContext(), "Extração encerrada.", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Matching is by substring of extracoes_escolhidas, so a forced title above still yields a
        // code when a listed extraction carries that title.
        AddStringExtracoes120(); // Transforma a lista das ext Escolhidas em STRING
        // Verifica se a integridade dos dados está OK
        int qtddExt = extracoes_escolhidas.length() - extracoes_escolhidas.replaceAll("\n","").length();
        if (DE.aposta_especial_selecionada.equals("")) {
            VerificaIntegridadeDosDados(qtddExt, extracoes_string.substring(0, extracoes_string.length()-3).replaceAll("0", "").length()/3, qtdd_ext);
        } else {
            VerificaIntegridadeDosDados(1, extracoes_string.substring(0, extracoes_string.length()-3).replaceAll("0", "").length()/3, qtdd_ext);
        }

        // From here on the special bet name plus a space is the text printed as the extraction.
        if (! DE.aposta_especial_selecionada.equals("")) { extracoes_escolhidas = DE.aposta_especial_selecionada+" "; }

        // DE.pule_total_valor is in cents; e.g. 250 cents over 3 extractions gives 750, stored
        // here as 7.5.
        DE.pule_total_valor_vezes_exts = (DE.pule_total_valor * qtdd_ext);
        DE.pule_total_valor_vezes_exts = DE.pule_total_valor_vezes_exts / 100.00;

        // Total em centavos, com o desconto do POS aplicado se houver
        int totalPule = DE.pule_total_valor * qtdd_ext;
        if (DE.pos_desc_acres.equals("1")) {
            double total = totalPule * ((100.00-Double.valueOf(DE.pos_percentual))/100.00);
            totalPule = (int)total;
        }
        String str = ""+totalPule;
        DE.pule_total_valor_imp = totalPule;

        int totalfs;
        // The total is left-padded with zeros to 8 digits after a vale bet and to 10 otherwise,
        // e.g. 675 becomes "0000000675".
        if (DE.ultima_aposta_foi_vale) {
            totalfs = 8;
        } else {
            totalfs = 10;
        }
        while (str.length()<totalfs) { str = "0"+str; }
        DE.pule_str += str;

        DE.pule_comunicacao_inicial = "010"+DE.num_pos+DE.VERSAO_APP+DE.nsu_atual;
        if (DE.aposta_especial_selecionada.equals("Seninha")) {
            // Positions 0-2, 3-5 and 8-10 of a dd/MM/yyyy text give day, month and the last two
            // year digits, the same ddMMyy layout as the other branch.
            DE.pule_data_validade = DE.encerramento_sena.substring(0,2)+DE.encerramento_sena.substring(3,5)+DE.encerramento_sena.substring(8,10);
            DE.pule_data_validade_stored = DE.pule_data_validade;
            DE.pule_data_validade_stored = DE.pule_data_validade_stored.replaceAll("/","");
        } else {
            // The field's dd/MM/yy without slashes, that is ddMMyy.
            DE.pule_data_validade = edtData.getText().toString().replaceAll("/","");
            DE.pule_data_validade_stored = edtData.getText().toString().replaceAll("/","");
        }

        // When the POS has named units, "#000" becomes "#" plus DE.undd_selecionada_cod and the
        // total is not repeated; otherwise the padded total, already at the end of DE.pule_str, is
        // appended once more before the NSU and id.
        if (!DE.pos_und_1_nome.equals("")) {
            extracoes_string = extracoes_string.replace("#000", "#"+DE.undd_selecionada_cod);
            DE.pule_string_atual = "122"+extracoes_string+"DataHoraServ"+ DE.pule_data_validade + DE.pule_str + DE.nsu_atual + DE.id_atual;
        }else{
            DE.pule_string_atual = "122"+extracoes_string+"DataHoraServ"+ DE.pule_data_validade + DE.pule_str + str + DE.nsu_atual + DE.id_atual;
        }

        // Instant pules end with the "123W" prefix, replacing the "122" string built above.
        if (DE.pule_instantanea) {
            DE.pule_string_atual = "123"+extracoes_string+"DataHoraServ"+ DE.pule_data_validade + DE.pule_str + str + DE.nsu_atual + DE.id_atual;
            DE.pule_string_atual = "123W"+extracoes_string+"DataHoraServ"+ DE.pule_data_validade + DE.pule_str + str + DE.nsu_atual + DE.id_atual;
        }
        // Must run after DE.pule_total_valor_imp is set, because it formats that value.
        Imprimir_na_Tela();

                DE.imp_cab = "" + extracoes_escolhidas;
                DE.imp_extracoes = extracoes_escolhidas;
                // Must come after the pule strings are built, because it replaces
                // DE.pule_data_validade (ddMMyy, already embedded in them) with a full date-time
                // text.
                AtribuirHorarioMaximo();
                Intent telaimpressao = new Intent(Lanc_Finalizar.this, Lanc_Demo_Impressao.class);
                startActivity(telaimpressao);
                // With both activities finished, going back from the print screen returns to
                // neither.
                DE.act_Lanc_Inserir.finish();
                finish();
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DATE_DIALOG_ID:
            // Opens on the current pYear, pMonth and pDay; any other id gets no dialog.
            return new DatePickerDialog(this, pDateSetListener, pYear, pMonth, pDay);
        }
        return null;
    }

    // Monta o texto das extracoes escolhidas, uma por linha
	private void ShowSelecteds() {
		// The last title gets no trailing newline, so N titles contain N-1 line breaks.
		String str = "";

		for (int i=0; i<selectedItems.size(); i++) {
			str = str + selectedItems.get(i);
			if (i!=selectedItems.size()-1) {
				str = str + "\n";
			}
		}

		extracoes_escolhidas = str;
	}

    private void Imprimir_na_Tela() {
        // DE.pule_total_valor_imp is the amount charged in cents (all extractions, net of the POS
        // discount). Locale.US forces a decimal point, so 250 prints as "2.50".
        String str = "TOTAL:   R$ "+ String.format(Locale.US, "%.2f", ((Double.valueOf(DE.pule_total_valor_imp)/100)));
        DE.imp_total = DE.imp_separador_igual+DE.JustificarLinha32(str)+DE.imp_separador_igual;
        // When DE.pos_status is "T" the footer prints TESTE in place of id and NSU plus an
        // invalid-pule line; otherwise it carries pule_id, the literal texts NSURET and NSUINT,
        // and DE.dias_reclamacao.
        if (DE.pos_status.equals("T")) {
            DE.imp_rodape = "\nID: TESTE"+"   NSU: "+"TESTE\n***PULE INVALIDA***";
        } else {
            DE.imp_rodape = "\nID: "+pule_id +"   NSU: "+"NSURET"+"\nBILHETE: "+"NSUINT"+"\nRECL. MAXIMO "+DE.dias_reclamacao+" DIAS\nCONFIRA SUA APOSTA";
        }
    }

    /**
     * Walks DE.extracoes_novas_list in its own order, not tap order; an extraction counts as
     * chosen when its title occurs anywhere in extracoes_escolhidas, so a title contained in a
     * longer chosen title also matches.
     */
    private void AddStringExtracoes120() {
        extracoes_string = "";
        DE.extracoes_string = "";
        for (Extracao extracao : DE.extracoes_novas_list)
        {
            if (extracoes_escolhidas.contains(extracao.getTitulo())){
                extracoes_string+=extracao.getCodigo();
                DE.extracoes_string =  DE.extracoes_string + extracao.getCodigo();
                // Closing times compare as integers, e.g. 930 and 1400 keep 930.
                if (extracao.getEncerramento()<menor_encerramento) {
                    menor_encerramento = extracao.getEncerramento();
                }
            }
        }
        extracoes_string += "#000";
    }

    /**
     * Turns ddMMyy into "20yy-MM-dd HH:mm:00"; menor_encerramento 930 is padded to "0930" and
     * gives 09:30, so a 3 or 4 digit HHmm value is expected.
     */
    private void AtribuirHorarioMaximo(){
        String DataHora = DE.pule_data_validade;
        String Horario = menor_encerramento+"";
        if (Horario.length()==3) {
            Horario = "0"+Horario;
        }
        DE.pule_data_validade = "20"+DataHora.substring(4,6)+"-"+DataHora.substring(2,4)+"-"+DataHora.substring(0,2)+" "+Horario.substring(0,2)+":"+Horario.substring(2,4)+":00";
    }

    private void AtualizarExtracoesConformeData() {
        // A new date offers new extractions, so the old selection and its count are dropped.
        while (selectedItems.size() > 0)
        {
            selectedItems.remove(0);
        }
        qtdd_ext = 0; //extracoes que vai mandar nesta pule

        String Data = edtData.getText().toString();
        String[] sArray;
        // When called from the watcher, pDay holds today's day, because CorrigirDataAnterior runs
        // first and overwrites it; the chosen date reaches this call through the Data text.
        sArray = DE.Listar_Extracoes_Pules_Novo(Data,pDay,false);
        if (sArray != null)
        {
            ArrayAdapter<String> stringArray = new ArrayAdapter<String>(this,R.layout.rowlayout,R.id.checkBox, sArray);
            lvExtracoes.setAdapter(stringArray);
        }else{
            // Vazio a lista pois n tem extracoes
            String[] str_vazio = {""};
            ArrayAdapter<String> stringVazio = new ArrayAdapter<String>(this,R.layout.rowlayout,R.id.checkBox, str_vazio);
            lvExtracoes.setAdapter(stringVazio);
        }
        // Unlike onCreate, instant pules also hide the list here.
        if (DE.aposta_especial_selecionada.equals("Super Quina") || DE.aposta_especial_selecionada.equals("Quininha") || DE.aposta_especial_selecionada.equals("Super Fácil") || DE.pule_instantanea) {
            lvExtracoes.setVisibility(ListView.INVISIBLE);
        }
    }

    /**
     * Returns true when the field, with slashes turned into dashes, parses as dd-MM-yy and is not
     * before today; otherwise writes today back as dd/MM/yy and returns false. Either way pYear,
     * pMonth and pDay end up set to today.
     */
    private boolean CorrigirDataAnterior() {
        // Verifica se a DATA NAO ESTA PREENCHIDA CORRETAMENTE
        //--------------obtendo data e HORA do dispositivo atual e jogando para Variaveis auxiliares
        final Calendar c = Calendar.getInstance();
        pYear = c.get(Calendar.YEAR);
        pMonth = c.get(Calendar.MONTH);
        pDay = c.get(Calendar.DAY_OF_MONTH);
        String data_atual_aux = (pDay>9)?pDay+"":"0"+pDay;
        data_atual_aux += "-"+(((pMonth+1)>9)?(pMonth+1)+"":"0"+(pMonth+1))+"-"+(pYear+"").substring(2,4);
        //--------------obtendo data digitada no EditText
        String data_digitada = edtData.getText().toString().replace("/","-");
        // Both values parse to midnight with the same pattern, so today passes and only earlier
        // days fail; SimpleDateFormat is lenient by default, so a day such as 32 rolls into the
        // next month instead of failing.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yy");
        Date DataAtual=null;
        Date DataDig=null;
        try {
            DataAtual = formatter.parse(data_atual_aux);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            DataDig = formatter.parse(data_digitada);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //--------------verificando se o usuario digitou uma data anterior a do dispositivo
        if (DataDig == null || DataDig.before(DataAtual)){
            data_atual_aux = data_atual_aux.replace("-","/");
            edtData.setText(data_atual_aux);
            return false;
        } else {
            return true;
        }
    }

    private void IndicarProxDataSuperSete() {
        Calendar c = Calendar.getInstance();
        // With 0 as Sunday and 6 as Saturday, Sunday, Tuesday and Thursday move one day ahead and
        // Saturday two, landing on Monday, Wednesday or Friday; those three days keep today.
        int diaSemana = c.get(Calendar.DAY_OF_WEEK) - 1;
        // Se n for segunda, ou quarta, ou sexta
        if (diaSemana == 0 || diaSemana == 2 || diaSemana == 4) {
            c.add(Calendar.DATE, 1);
            Toast.makeText(this, "Só corre às segundas, quartas e sextas.", Toast.LENGTH_SHORT).show();
        }
        if (diaSemana == 6) {
            c.add(Calendar.DATE, 2);
            Toast.makeText(this, "Só corre às segundas, quartas e sextas.", Toast.LENGTH_SHORT).show();
        }
        int ano = c.get(Calendar.YEAR);
        int mes = c.get(Calendar.MONTH);
        int dia = c.get(Calendar.DAY_OF_MONTH);
        String sDia = (dia>9)?dia+"":"0"+dia;
        String sMes = ((mes+1)>9)?(mes+1)+"":"0"+(mes+1);
        String sAno = (ano+"").substring(2,4);
        String sData = sDia+"/"+sMes+"/"+sAno;
        edtData.setText(sData);
    }

    /**
     * True unless the field holds today and the current time is past DE.encerramento_quina, read
     * as HH:mm with digits at positions 0-1 and 3-4: "19:30" gives 1930, at 19:45 the value 1945
     * is greater and it returns false, while exactly 19:30 still passes.
     */
    private boolean VerificarEncerramentoQuina() {
        final Calendar c = Calendar.getInstance();
        int iData = Integer.valueOf(edtData.getText().toString().substring(0, 2));
        // "Today" is the day captured when the activity was created, in today's month and year.
        if (iData == DiaInicial && edtData.getText().toString().equals(new SimpleDateFormat("dd/MM/yy").format(c.getTime()))) {
            int iEncerr = Integer.valueOf(DE.encerramento_quina.substring(0, 2) + DE.encerramento_quina.substring(3, 5));
            int iHora = c.get(Calendar.HOUR_OF_DAY);
            int iMinu = c.get(Calendar.MINUTE);
            String sHora = (iHora<10)?"0"+iHora:iHora+"";
            String sMinu = (iMinu<10)?"0"+iMinu:iMinu+"";
            int iMinutosAtual = Integer.valueOf(sHora+sMinu);
            if (iMinutosAtual > iEncerr) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as VerificarEncerramentoQuina, using DE.encerramento_superfacil.
     */
    private boolean VerificarEncerramentoSuperfacil() {
        final Calendar c = Calendar.getInstance();
        int iData = Integer.valueOf(edtData.getText().toString().substring(0, 2));
        if (iData == DiaInicial && edtData.getText().toString().equals(new SimpleDateFormat("dd/MM/yy").format(c.getTime()))) {
            int iEncerr = Integer.valueOf(DE.encerramento_superfacil.substring(0, 2) + DE.encerramento_superfacil.substring(3, 5));
            int iHora = c.get(Calendar.HOUR_OF_DAY);
            int iMinu = c.get(Calendar.MINUTE);
            String sHora = (iHora<10)?"0"+iHora:iHora+"";
            String sMinu = (iMinu<10)?"0"+iMinu:iMinu+"";
            int iMinutosAtual = Integer.valueOf(sHora+sMinu);
            if (iMinutosAtual > iEncerr) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows a non-cancelable list of the two unit names; picking one stores that unit's code and
     * name in DE, puts the code in place of "#000", rebuilds DE.pule_string_atual and finishes the
     * way Confirmar does. DE.pule_str, DE.pule_data_validade and extracoes_escolhidas must already
     * be filled.
     */
    private void SelecionaUnidade(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Qual a unidade?");
        builder.setCancelable(false);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_selectable_list_item);
        arrayAdapter.add(DE.pos_und_1_nome);
        arrayAdapter.add(DE.pos_und_2_nome);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                // Matched by name, so if both units share a name the first unit's code is used.
                if (strName.equals(DE.pos_und_1_nome)) {
                    DE.undd_selecionada_cod = DE.pos_und_1_cod;
                    DE.pos_und_selec_nome = DE.pos_und_1_nome;
                } else {
                    DE.undd_selecionada_cod = DE.pos_und_2_cod;
                    DE.pos_und_selec_nome = DE.pos_und_2_nome;
                }
                extracoes_string = extracoes_string.replace("#000", "#"+DE.undd_selecionada_cod);
                DE.pule_string_atual = "122"+extracoes_string+"DataHoraServ"+ DE.pule_data_validade + DE.pule_str + DE.nsu_atual + DE.id_atual;
                if (DE.pule_instantanea) {
                    DE.pule_string_atual = "123"+extracoes_string+"DataHoraServ"+ DE.pule_data_validade + DE.pule_str + DE.nsu_atual + DE.id_atual;
                }
                Imprimir_na_Tela();
                // Drops the last character, the trailing space of a special bet or instant title;
                // an empty extracoes_escolhidas would throw here.
                DE.imp_cab = "" + extracoes_escolhidas.substring(0, extracoes_escolhidas.length()-1);
                DE.imp_extracoes = extracoes_escolhidas;
                AtribuirHorarioMaximo();
                Intent telaimpressao = new Intent(Lanc_Finalizar.this, Lanc_Demo_Impressao.class);
                startActivity(telaimpressao);
                DE.act_Lanc_Inserir.finish();
                finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // When Logoff.verifica_hora_reg_x_atual returns false the login screen opens,
            // DE.Limpa_Status clears the shared state and this screen closes; a ParseException
            // from the check is only logged and the screen stays.
            if (!Logoff.verifica_hora_reg_x_atual()) {
                Intent telalogin = new Intent(this, Login.class);
                startActivity(telalogin);
                DE.Limpa_Status();
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when all three counts are equal.
     */
    private boolean VerificaIntegridadeDosDados(int QtddExtracoesGlobal, int QtddExtracoesString, int QtddRegistrosParaMandar) {
        if ((QtddExtracoesGlobal == QtddExtracoesString) && (QtddExtracoesGlobal == QtddRegistrosParaMandar) && (QtddExtracoesString == QtddRegistrosParaMandar)) {
            return true;
        } else {
            return false;
        }
    }

}
