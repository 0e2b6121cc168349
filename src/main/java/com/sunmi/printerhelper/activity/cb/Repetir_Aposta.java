/*
 * Lets the operator repeat an existing ticket for a chosen bet type and date. The operator picks a
 * type in the spinner, picks up to six extractions from the list (type 1 only) and types the
 * ticket number. The OK handler validates this input and builds the validity date/time and the
 * extraction code string. A background thread then reads the next NSU and runs the stored
 * procedure repetir_bilhete_cliente. RetornoNovaConexaoSQL turns the returned status code into an
 * error toast, or fills the print strings and opens the print screen. selectedItems, qtdd_ext and
 * ext_lista must change together, and emConexao blocks input while a request is running.
 */
package com.sunmi.printerhelper.activity.cb;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.cb.classes.Extracao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Repetir_Aposta extends AppCompatActivity {

	private Spinner spTipoRA;
	private EditText edtDataRA, edtBilhetePos, edtBilheteNsu, edtBilhete;
	private ListView lvExtracoesRA;
	private Button btConfirmarExtracoesRA;

	private ProgressDialog pd;

	/**
	 * Time from SystemClock.elapsedRealtime of the last OK click that was accepted. The next click
	 * is ignored until DE.bloq_dp_click milliseconds have passed.
	 */
	private long mLastClickTime = 0;
	/**
	 * Set to true when the OK handler starts validating and cleared on every exit path. While it
	 * is true, OK clicks and list taps are ignored.
	 */
	private boolean emConexao = false;
	/**
	 * Titles of the chosen extractions, in the order they were tapped. ListaExtraçõesNaImpressao
	 * joins them into DE.imp_vale_extracoes.
	 */
	private ArrayList<String> selectedItems = new ArrayList<String>();
	/**
	 * Keeps "000" until the operator picks a unit in the dialog opened by SelecionaUnidade.
	 */
	private String undd_selecionada_cod = "000";
	/**
	 * Sent as the third parameter of the stored procedure. SelecionaUnidade replaces it with
	 * DE.cod_camb_secund when the chosen unit code equals DE.unidade_id_secund.
	 */
	private int cambista_selecionado_cod = DE.cod_camb;
	/**
	 * qtdd_ext counts the selections. menor_encerramento is read only by AtribuirHorarioMaximo,
	 * which uses its first two digits as the hour and the next two as the minute; for example,
	 * 1930 gives 19:30.
	 */
	private int qtdd_ext = 0, menor_encerramento = 999999;
	/**
	 * ext_lista holds one two-character code per selected title, so its length divided by 2 gives
	 * the number of selections. Before sending, it is padded to 18 characters, or replaced by "05"
	 * for types above 1.
	 */
	private String pule_id = "", ext_lista = "";
	/**
	 * Built by the OK handler and read only by SolicitaDados.
	 */
	private String parametros = "";

	private String[] items;

	// Variaveis de data
	private int pYear, pMonth, pDay, DiaInicial, pDayWeek;
	/**
	 * Captured once when the activity is created. DiaInicial is taken from it and serves as
	 * "today" in the closing-time checks.
	 */
	final Calendar calVerDiaAtualInicial = Calendar.getInstance();

	//Criacao das variaveis para exibir o DatePicker ao clicar no EditTextView..
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Stores the picked date, then writes it into edtDataRA through updateDisplay. That text
	 * change fires the date field's watcher, which checks the date and reloads the list.
	 */
	private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() { 
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) { 
			pYear = year; 
			pMonth = monthOfYear; 
			pDay = dayOfMonth; 
			updateDisplay(); 
		} 
	}; 

	//Limpa as seleções e exibe a data atual no campo de data.
	private void updateDisplay() { 
		// qtdd_ext is not reset here. The date field's watcher resets it through
		// AtualizarExtracoesConformeData after the setText below.
		ext_lista = "";

		while(selectedItems.size()>0)
			selectedItems.remove(0);

		// Zero-pads day and month, and the month index is shifted by one: day 5 with month index 2
		// gives "05" and "03". Only the last two digits of the year are kept, so the field reads
		// dd/MM/yy.
		String diazin = (pDay > 9) ? "" + pDay : "0" + pDay;
		String mesin = ((pMonth+1) > 9) ? "" + (pMonth+1) : "0" + (pMonth+1);
		String anozin = (pYear+"").substring(2,4); 
		edtDataRA.setText( diazin + "/" + mesin + "/" + anozin); 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repetir__aposta);

		btConfirmarExtracoesRA = findViewById(R.id.btConfirmarExtracoesRA);

		lvExtracoesRA = findViewById(R.id.lvExtracoesRA);
		// Multiple choice only makes the rows show a checked state. The actual selection is
		// tracked in selectedItems by the item click listener.
		lvExtracoesRA.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		edtDataRA = findViewById(R.id.edtDataRA);
		edtBilhetePos = findViewById(R.id.edtBilhetePos);
		edtBilheteNsu = findViewById(R.id.edtBilheteNsu);
		edtBilhete = findViewById(R.id.edtBilhete);
		spTipoRA = findViewById(R.id.spTipoRA);

		edtBilhete.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Re-masks the ticket number on every change. The OK handler later removes the
				// dots.
				DE.MascararNumeroBilheteEditText(edtBilhete, s,
						getApplicationContext());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});


		// Day of the month when the activity was created. It is compared with the day typed in the
		// date field.
		DiaInicial = calVerDiaAtualInicial.get(Calendar.DAY_OF_MONTH);

		//COMBO BOX - Alimentando...
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.tipo_aposta_ra,
				R.layout.big_spinner_style);
		spTipoRA.setAdapter(adapter);


		edtDataRA.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				// The dialog itself is built in onCreateDialog from the date currently held.
				showDialog(DATE_DIALOG_ID); 
			} 
		}); 


		// get the current date
		Calendar c = Calendar.getInstance(); 
		pYear = c.get(Calendar.YEAR); 
		pMonth = c.get(Calendar.MONTH); 
		pDayWeek = c.get(Calendar.DAY_OF_WEEK)-1;
		pDay = c.get(Calendar.DAY_OF_MONTH);

		// display the current date
		updateDisplay();

		//---------=========== Define o conteúdo da lista de extrações dinamicamente ===========---------//
		String[] extracoes =  DE.Listar_Extracoes_Pules_Novo(edtDataRA.getText().toString(), pDay, true);

		if ( extracoes != null) {
			//Atribui itens à lista
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.rowlayout, R.id.checkBox, extracoes);
			lvExtracoesRA.setAdapter(adapter1);
		}
		else {
			String[] valor = {""};
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.rowlayout, R.id.checkBox, valor);
			lvExtracoesRA.setAdapter(adapter1);
		}      

		//Clique do botão OK
		btConfirmarExtracoesRA.setOnClickListener(new View.OnClickListener() {    			

			// Runs the checks in order: type chosen, extractions chosen, ticket number, count
			// limit, product-mixing rules, Sunday rule and closing time. Only when all pass does
			// it build the request and start the background thread.
			public void onClick(View v) {

				//Evita duplique de clique.. Quando o usuário demora mais de bloq_dp_click milisegundos p clicar novamente.
				//Nem repete de novo enquanto a repetição anterior ainda está em conexão.
				if (emConexao || SystemClock.elapsedRealtime() - mLastClickTime < DE.bloq_dp_click){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				if (spTipoRA.getSelectedItemPosition() == 0) {
					spTipoRA.performClick();
				} 
				else {
					// Set before validation. Every rejection below resets it to false so the form
					// can be used again.
					emConexao = true;

					//Fecha o teclado virtual.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// Type 1 uses the list selections. Every other type treats the spinner item
					// itself as the only extraction: qtdd_ext is forced to 1 and the print list is
					// rebuilt.
					if (spTipoRA.getSelectedItemPosition() == 1) {

						if (qtdd_ext==0) {
							Toast.makeText(getApplicationContext(), "Escolha ao menos uma extração.", Toast.LENGTH_LONG).show();
							emConexao = false;
							return;
						} 
					} else {
						selectedItems.add(spTipoRA.getSelectedItem().toString());
						qtdd_ext = 1;
						ListaExtraçõesNaImpressao();
					}

					String[] partes; 
					String numero_bilhete;

					String texto = edtBilhete.getText().toString();
					// Removes the mask dots, so "12.345.678" becomes "12345678".
					partes = texto.split("\\."); 
					numero_bilhete = "";
					for (int n = 0; n < partes.length; n++) numero_bilhete += partes[n];

					// These checks look at the raw masked text, so the dots count toward the
					// minimum of 8 characters.
					if (edtBilhete.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(), "Informe o número do Bilhete que deseja repetir.", Toast.LENGTH_LONG).show();
						emConexao = false;
						return;
					} else if (edtBilhete.getText().toString().length()<8) {
						Toast.makeText(getApplicationContext(), "Número do Bilhete incompleto.", Toast.LENGTH_LONG).show();
						emConexao = false;
						return;
					}
					//Verifica se possui mais do que seis extrações selecionadas 
					else if (qtdd_ext > 6) {
						Toast.makeText(getApplicationContext(), "Não é possível selecionar mais do que 6 extrações de uma única vez.", Toast.LENGTH_LONG).show();
						emConexao = false;
						return;
					}

					//Super Sete e Uruguaia nunca podem ser repetidas junto com outras extrações
					else if (qtdd_ext > 1 && selectedItems.contains("Super Sete")) {
						Toast.makeText(getApplicationContext(), "A Super Sete só repere para si própria.", Toast.LENGTH_LONG).show();
						emConexao = false;
						return;
					}

					else {

						// temUruguaia is set when any title contains "Uruguaia", and temOutras
						// when any title does not. Both being set means the two kinds are mixed,
						// which is rejected.
						boolean temUruguaia = false, temOutras = false;
						for(String s : selectedItems)
						{
							if(s.contains("Uruguaia")) {
								temUruguaia = true;	
							}
							if(s.contains("Uruguaia") == false) {
								temOutras = true;
							}
						}
						if(temUruguaia == true && temOutras == true) {
							Toast.makeText(getApplicationContext(), "A Uruguaia só repere para si própria.", Toast.LENGTH_LONG).show();
							emConexao = false;
							return;
						} 
						else if ((spTipoRA.getSelectedItemPosition() == 2 || spTipoRA.getSelectedItemPosition() == 3 || spTipoRA.getSelectedItemPosition() == 5) && DE.isSunday(edtDataRA.getText().toString(),getApplicationContext())) {
							Toast.makeText(getApplicationContext(), "Não pode ser lançado para domingos...", Toast.LENGTH_SHORT).show();
							emConexao = false;
						}
						else if ((spTipoRA.getSelectedItemPosition() != 2 && spTipoRA.getSelectedItemPosition() != 3) || VerificarEncerramentoQuina()) {

							if (spTipoRA.getSelectedItemPosition() != 5 || VerificarEncerramentoSuperfacil()) {

								// Counts the newlines in DE.imp_vale_extracoes;
								// ListaExtraçõesNaImpressao adds one per selected title.
								int qtd_quebra_lin = (DE.imp_vale_extracoes.length() - DE.imp_vale_extracoes.replaceAll("\n","").length()); 
								int qtd_ext_selecionadas = ext_lista.length() / 2;

								// For spinner-only types the single spinner item counts as one
								// selection, whatever ext_lista holds.
								if (spTipoRA.getSelectedItemPosition() != 0 && spTipoRA.getSelectedItemPosition() != 1) {
									qtd_ext_selecionadas = 1;
								}
								
								// The newline count, the code count and qtdd_ext must all agree.
								// For example, two list selections give 2 newlines, a 4-character
								// ext_lista and qtdd_ext 2. On a mismatch, updateDisplay clears
								// the selections before the retry.
								if (!VerificaIntegridadeDosDados(qtd_quebra_lin, qtd_ext_selecionadas, qtdd_ext)) {
									Toast.makeText(Repetir_Aposta.this, "Ops! Algo deu errado. Por favor, tente novamente."
											, Toast.LENGTH_LONG).show();
									updateDisplay();
									emConexao = false;
									return;
								}

								/*---Gerando id da pule---*/
								pule_id = DE.ID();

								/*----- Tratando a DATA DE VALIDADE  (Tratando a data nula ao inserir uma sena) -----*/
								if (spTipoRA.getSelectedItemPosition() == 4) {
									// For type 4, DE.pule_data_validade is built from characters
									// 0-1, 3-4 and 8-9 of DE.encerramento_sena.
									String encerramento =  DE.encerramento_sena;
									DE.pule_data_validade = encerramento.substring(0, 2) + encerramento.substring(3, 5) + encerramento.substring(8, 10);
								} 
								else {
									// Otherwise the field text without its slashes is used, so
									// "05/03/24" becomes "050324". AtribuirHorarioMaximo later
									// slices this six-character form by position.
									DE.pule_data_validade = edtDataRA.getText().toString();
									DE.pule_data_validade = DE.pule_data_validade.replaceAll("/","");
								}
								// Copied before AtribuirHorarioMaximo rewrites
								// DE.pule_data_validade, so the procedure receives the
								// six-character form.
								String data_validade = DE.pule_data_validade;
								/*--------------------------------------------------*/

								//Completa o número do bilhete com zeros à esquerda até 9 dígitos
								while(numero_bilhete.length() < 9) {
									numero_bilhete = "0" + numero_bilhete;
								}

								data_validade = data_validade.replaceAll("/","");

								// Pads with leading spaces to 18 characters; three codes (6
								// characters) get 12 spaces.
								while (ext_lista.length()<18) {
									ext_lista = " " + ext_lista;
								}

								// The NSU is raised before the request. The error branches in
								// RetornoNovaConexaoSQL lower it again with DE.Nsu_decrescer_novo.
								DE.Nsu_acrescer_novo(getApplicationContext());
								int tipo_aposta = spTipoRA.getSelectedItemPosition();
								// Types above 1 send "05" in place of the padded list.
								if (tipo_aposta > 1) {
									ext_lista = "05";
								}
								parametros = "220"+tipo_aposta+DE.num_pos+""+DE.pule_data_validade+numero_bilhete+" "+DE.nsu_atual
										+pule_id+""+ext_lista;
								
								// Must run after DE.pule_data_validade holds its six-character
								// form, because it reads that value by position.
								AtribuirHorarioMaximo();
								
								//As duas etapas SQL rodam fora da thread da tela; a resposta volta a ela.
								final String bilhete = numero_bilhete, validade = data_validade;
								// The two database steps run one after the other on this thread.
								// Only the final result is sent back to the UI thread.
								new Thread(() -> {
									//Conexão SQL: busca o próximo NSU do cambista
									String nsu_max = null;
									try
									{
										Class.forName("net.sourceforge.jtds.jdbc.Driver");
										Connection conn = SQLConnection.connect();
										if (conn == null)
										{
											// With no connection, the form is unlocked and the
											// thread stops without showing a message.
											runOnUiThread(() -> emConexao = false);
											return;
										} 
										Statement sta = conn.createStatement();
										// Reads the highest NSU plus one for DE.cod_camb; if there
										// are several rows, the last one wins.
										String Query = "SELECT max(nsu)+1 as nsu FROM pules WHERE cambista = "+DE.cod_camb+";";

										ResultSet rs = sta.executeQuery(Query);
										while (rs.next())
										{
											try{
												nsu_max = rs.getString("nsu");
											}catch(Exception ex){
												ex.printStackTrace();
											}
										}
										//Fechar a conexão fecha também o statement e o result set.
										conn.close();
									}
									catch (SQLException se)
									{
										se.printStackTrace();
									}
									catch (ClassNotFoundException e)
									{
										e.printStackTrace();
									}

									// A null value (no row or a failed query) starts at 1. A value
									// above 999999, such as 1000000, wraps to "1".
									int nsu_max_int = (nsu_max==null)?1:Integer.parseInt(nsu_max);
									DE.nsu_atual = (nsu_max_int>999999)?"1":""+nsu_max_int;

									// One batch declares the output variable, runs the procedure
									// with seven inputs, and returns the output as a single-column
									// row.
									String query = "DECLARE @nw_textpule as nvarchar(MAX); " +
											"EXECUTE repetir_bilhete_cliente ?, ?, ?, ?, ?, ?, ?, " +
											"@nw_textpule OUTPUT; SELECT @nw_textpule as nw_textpule";

									String nw_textpule = "";
									//Conexão SQL: repete o bilhete
									try
									{
										Class.forName("net.sourceforge.jtds.jdbc.Driver");
										Connection conn = SQLConnection.connect();
										if (conn == null)
										{
											runOnUiThread(() -> emConexao = false);
											return;
										}
										PreparedStatement sta = conn.prepareStatement(query);
										sta.setInt(1, tipo_aposta);
										// The padded ticket number must be all digits. Otherwise
										// the NumberFormatException caught below leaves
										// nw_textpule empty.
										sta.setLong(2, Long.parseLong(bilhete));
										sta.setInt(3, cambista_selecionado_cod);
										sta.setString(4, DE.nsu_atual);
										sta.setString(5, pule_id);
										sta.setString(6, validade);
										sta.setString(7, ext_lista);
										ResultSet rs1 = sta.executeQuery();
										while (rs1.next())
										{
											try{
												nw_textpule = rs1.getString("nw_textpule");
											}catch(Exception ex){
												ex.printStackTrace();
											}
										}
										conn.close();
									}
									catch (SQLException se)
									{
										se.printStackTrace();
									}
									catch (NumberFormatException ne)
									{
										ne.printStackTrace();
									}
									catch (ClassNotFoundException e)
									{
										e.printStackTrace();
									}

									// If nothing came back, this is an empty string.
									// RetornoNovaConexaoSQL then fails at its substring and shows
									// the connection error dialog.
									String retorno = nw_textpule;
									runOnUiThread(() -> RetornoNovaConexaoSQL(retorno));
								}).start();
								
							}
							else {
								Toast.makeText(getApplicationContext(), "Super Fácil encerrada hoje.", Toast.LENGTH_LONG).show();
								emConexao = false;
								return;
							}
						}
						else {
							Toast.makeText(getApplicationContext(), "Quina encerrada hoje.", Toast.LENGTH_LONG).show();
							emConexao = false;
							return;
						}
					}
				}    			

			}
		});

		//Configurando o clique no item da Lista
		lvExtracoesRA.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (emConexao == false) {

					String selectedItem = ((TextView) view).getText().toString();
					if (selectedItem.equals("")) {
						return;
					}

					if(selectedItems.contains(selectedItem)) {
						selectedItems.remove(selectedItem);
						qtdd_ext--;
						SelecoesRmv(selectedItem);
					} else {
						if(qtdd_ext >= 6) {
							Toast.makeText(getApplicationContext(), "Não é possível selecionar mais do que 6 extrações de uma única vez.", Toast.LENGTH_LONG).show();

						}
						selectedItems.add(selectedItem);
						qtdd_ext++;
						SelecoesAdd(selectedItem);
					}

					ListaExtraçõesNaImpressao();
				}
			}
		});

		//Configurando a seleção do tipo de aposta
		spTipoRA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				AtualizarExtracoesConformeData();
				//Apenas quando um tipo de aposta foi selecionado...
				if (position!=0) {
					//Fecha o teclado virtual.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//Configurando Alterar data..
		edtDataRA.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (CorrigirDataAnterior() == false) 
				{
					Toast.makeText(getApplicationContext(), "A data não pode ser anterior à hoje.", Toast.LENGTH_LONG).show();
				}
				else
				{
					AtualizarExtracoesConformeData();
				}
			}
		});


		//Limpa o campo do POS ao ser tocado
		edtBilhetePos.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {				

				edtBilhetePos.setText("");
				return false;

			}
		});


		edtBilhetePos.setText(DE.num_pos);
		edtBilhete.requestFocus();

		SelecionaUnidade();

		InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imgr.showSoftInput(edtBilheteNsu, InputMethodManager.SHOW_IMPLICIT);

	}

	/**
	 * Runs on the UI thread with the procedure's text output.
	 */
	private void RetornoNovaConexaoSQL(String nw_textpule) {

		//A conexão terminou: a lista de extrações volta a aceitar toques.
		emConexao = false;
		// The "0000" prefix puts the server text at index 4, the same layout SolicitaDados
		// receives. A leading "-" moves the three-digit status code one position to the right.
		nw_textpule = "0000" + nw_textpule;

		String confirmacao_pule = "";
		try {
			confirmacao_pule = nw_textpule.substring(4, 7);
			if (confirmacao_pule.contains("-")) {
				confirmacao_pule = nw_textpule.substring(5, 8);
			}
		} catch (Exception e) {
			ErroConexaoDialog();
			return;
		}

		// Each known error code shows its own message and gives back the NSU raised before the
		// request.
		if (confirmacao_pule.equals("201")) {
			toastAndDecresceNsu("Erro: Pule não encontrada.");
			return;
		}
		if (confirmacao_pule.equals("202")) {
			toastAndDecresceNsu("Erro ao gravar pule.");
			return;
		}
		if (confirmacao_pule.equals("203")) {
			toastAndDecresceNsu("Erro: Extração inválida.");
			return;
		}
		if (confirmacao_pule.equals("205")) {
			toastAndDecresceNsu("Erro: Saldo insuficiente.");
			return;
		}
		if (confirmacao_pule.equals("209")) {
			toastAndDecresceNsu("Erro: Pule não pertence à essa unidade.");
			return;
		}
		if (confirmacao_pule.equals("504")) {
			toastAndDecresceNsu("Erro: Pule não possui apostas comuns.");
			return;
		}
		if (confirmacao_pule.equals("505")) {
			toastAndDecresceNsu("Erro: Pule não possui Super Quina.");
			return;
		}
		if (confirmacao_pule.equals("506")) {
			toastAndDecresceNsu("Erro: Pule não possui Quininha.");
			return;
		}
		if (confirmacao_pule.equals("507")) {
			toastAndDecresceNsu("Erro: Pule não possui Seninha.");
			return;
		}
		if (confirmacao_pule.equals("508")) {
			toastAndDecresceNsu("Erro: Pule não possui Super Fácil.");
			return;
		}
		if (confirmacao_pule.equals("512")) {
			toastAndDecresceNsu("Erro: Pule não possui Super Sete.");
			return;
		}
		if (confirmacao_pule.equals("513")) {
			toastAndDecresceNsu("Erro: Pule não possui Uruguaia.");
			return;
		}

		// Codes 236 and 200 mean success; the stored text has the four-character prefix removed.
		if (confirmacao_pule.equals("236") || confirmacao_pule.equals("200")) {
			DE.pule_repetida_retornada = nw_textpule.substring(4);
			int tam = DE.pule_repetida_retornada.length();
			//NSU atualizado com o retornado pelo servidor
			DE.nsu_atual = DE.pule_repetida_retornada.substring(tam - 21, tam - 15);
			// MontaImpressao fills the DE print strings, which must be ready before the print
			// screen starts.
			MontaImpressao();
			AlertDialog.Builder builder = new AlertDialog.Builder(Repetir_Aposta.this);
			builder.setMessage("Preparando impressão...").setCancelable(true);

			Intent in = new Intent(Repetir_Aposta.this, Repetir_Aposta_Recepcao_Impressao.class);
			startActivity(in);
			finish();
		} else {
			// Any unlisted code also gives back the NSU. The dialog warns that the ticket may
			// still have been recorded.
			DE.Nsu_decrescer_novo(getApplicationContext());
			ErroConexaoDialog();
		}
	}

	/**
	 * Only DATE_DIALOG_ID builds a dialog; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID: 
			return new DatePickerDialog(this, pDateSetListener, pYear, pMonth, pDay); 
		}
		return null;
	}

	//Atualiza a String da impressão com as extrações selecionadas.
	private void ListaExtraçõesNaImpressao() {

		// Each title is followed by a newline, including the last one; MontaImpressao removes that
		// trailing newline.
		String conteudo = "";
		for(String s : selectedItems)
		{ 
			conteudo += s + "\n";
		}

		DE.imp_vale_extracoes = conteudo;
	}

	/**
	 * Reads DE.pule_data_validade as day (0-1), month (2-3) and two-digit year (4-5). It rewrites
	 * the value as "20yy-MM-dd hh:mm:00", with the hour and minute taken from menor_encerramento.
	 */
	private void AtribuirHorarioMaximo () {

		//Formata Data
		String ano, mes, dia;

		ano = "20" + DE.pule_data_validade.substring(4,6);
		mes = DE.pule_data_validade.substring(2,4);
		dia = DE.pule_data_validade.substring(0,2);

		String minuto = ""+menor_encerramento;

		String hora = minuto.substring(0,2);
		minuto = minuto.substring(2,4);


		DE.pule_data_validade = ano+"-"+mes+"-"+dia+" "+hora+":"+minuto+":00";
	}

	/**
	 * Clears every selection, reloads the list for the date in the field, and shows the list only
	 * when type 1 is selected.
	 */
	private void AtualizarExtracoesConformeData() {

		while(selectedItems.size()>0)
			selectedItems.remove(0);
		qtdd_ext = 0;
		ext_lista = "";

		String[] extracoes =  DE.Listar_Extracoes_Pules_Novo(edtDataRA.getText().toString(), pDay, true);

		if ( extracoes != null) {
			//Atribui itens à lista
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.rowlayout, R.id.checkBox, extracoes);
			lvExtracoesRA.setAdapter(adapter1);
		}
		else {
			String[] valor = {""};
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.rowlayout, R.id.checkBox, valor);
			lvExtracoesRA.setAdapter(adapter1);
		}

		//A lista de extrações só é exibida para o tipo de aposta 1
		if (spTipoRA.getSelectedItemPosition() != 1) {
			// INVISIBLE keeps the list's layout space while hiding it.
			lvExtracoesRA.setVisibility(View.INVISIBLE);
			qtdd_ext = 0;
		}
		else
		{
			lvExtracoesRA.setVisibility(View.VISIBLE);
			qtdd_ext = 0;
		}
	}




	//Verifica se a data digitada é anterior à hoje!
	private boolean CorrigirDataAnterior ()
	{
		Calendar calendario = Calendar.getInstance();
		int ano = calendario.get(Calendar.YEAR);
		int mes = calendario.get(Calendar.MONTH);
		int dia = calendario.get(Calendar.DAY_OF_MONTH);

		String hoje = ((dia > 9) ? "" + dia : "0" + dia) + "-" + (((mes+1) > 9) ? "" + (mes+1) : "0" + (mes+1))
				+ "-" + (ano+"").substring(2,4);
		String dataSelecionada = "" + edtDataRA.getText().toString().replace("/","-");

		SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yy");

		Date date_hoje = null;
		try {
			date_hoje = formato.parse(hoje);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Date date_selecionada = null;
		try {
			date_selecionada = formato.parse(dataSelecionada);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		boolean dataAnterior = true;

		// An earlier date is replaced by today. That setText fires the watcher again, and the
		// second pass succeeds and reloads the list.
		if (date_selecionada.before(date_hoje)) {
			dataAnterior = false;
			//A data escolhida volta a ser hoje; uma data futura fica como escolhida.
			pYear = ano;
			pMonth = mes;
			pDay = dia;
			edtDataRA.setText(hoje.replace("-", "/"));
		}

		return dataAnterior;
	}

	/*Verifica se a quina ainda está aberta... ou seja, se o horário atual ainda é menor que o de encerramento
	caso superior: retorna false. Não armazena a pule.
	 */
	private boolean VerificarEncerramentoQuina () {

		Calendar calendario = Calendar.getInstance();

		//Verificar se o dia selecionado na Aplicação é hoje
		int dia_selecionado =  Integer.valueOf(edtDataRA.getText().toString().substring(0, 2));

		if (dia_selecionado == DiaInicial) {
			int horario_encerramento =  Integer.valueOf(DE.encerramento_quina.substring(0, 2) + DE.encerramento_quina.substring(3, 5));

			//Comparar as horas quando for hoje
			int hora = calendario.get(Calendar.HOUR_OF_DAY);
			String corrige_hora = (hora < 10) ? "0" + hora : "" + hora;

			int minuto = calendario.get(Calendar.MINUTE);
			String corrige_minuto = (minuto < 10) ? "0" + minuto : "" + minuto;
			int agora = Integer.valueOf(corrige_hora + corrige_minuto);

			if (agora > horario_encerramento)
				return false;
		}

		return true;
	}

	/**
	 * Same check as VerificarEncerramentoQuina, but against DE.encerramento_superfacil.
	 */
	private boolean VerificarEncerramentoSuperfacil () {

		Calendar calendario = Calendar.getInstance();

		//Verificar se o dia selecionado na Aplicação é hoje
		int dia_selecionado =  Integer.valueOf(edtDataRA.getText().toString().substring(0, 2));

		if (dia_selecionado == DiaInicial) {
			int horario_encerramento =  Integer.valueOf(DE.encerramento_superfacil.substring(0, 2) + DE.encerramento_superfacil.substring(3, 5));

			//Comparar as horas quando for hoje
			int hora = calendario.get(Calendar.HOUR_OF_DAY);
			String corrige_hora = (hora < 10) ? "0" + hora : "" + hora;

			int minuto = calendario.get(Calendar.MINUTE);
			String corrige_minuto = (minuto < 10) ? "0" + minuto : "" + minuto;
			int agora = Integer.valueOf(corrige_hora + corrige_minuto);

			if (agora > horario_encerramento)
				return false;
		}
		return true;
	}


	@Override
	protected void onResume() {
		super.onResume();

		try {
			// If Logoff.verifica_hora_reg_x_atual returns false, the screen returns to Login and
			// DE status is cleared. A ParseException is only logged, and the screen stays open.
			if (!Logoff.verifica_hora_reg_x_atual()) {
				Intent login = new Intent(Repetir_Aposta.this, Login.class);
				startActivity(login);
				DE.Limpa_Status();
				finish();
			}

		} catch (ParseException e1) {
			e1.printStackTrace();
		}		    
	}

	/**
	 * Appends the code of every Extracao whose title matches. If two entries share a title, both
	 * codes are added.
	 */
	private void SelecoesAdd(String extracao_titulo) {

		for(Extracao e : DE.extracoes_novas_list) 
		{
			if (e.getTitulo().equals(extracao_titulo)) {
				ext_lista += e.getCodigo();
			}
		}
	}

	private void SelecoesRmv(String extracao_titulo) {

		for(Extracao e : DE.extracoes_novas_list) 
		{
			if (e.getTitulo().equals(extracao_titulo)) {
				//Os códigos têm dois caracteres: remove o que começa numa posição par.
				ext_lista = ext_lista.replaceFirst("^((..)*?)" + e.getCodigo(), "$1");
			}
		}
	}



	/**
	 * Does nothing when DE.test_section is set. Otherwise it starts SolicitaDados only if an
	 * active network is connected.
	 */
	public void conectar() {
		if (DE.test_section) {
			return;
		}

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			// fetch data
			new SolicitaDados().execute("");
		} else {

			Toast.makeText(getApplicationContext(), "Não há conexão com a internet."
					, Toast.LENGTH_LONG).show();

		}       
	}

	/**
	 * Sends parametros through ConexaoBase.main with "extrato" and handles the text reply the way
	 * RetornoNovaConexaoSQL does. An IOException leaves the reply null.
	 */
	private class SolicitaDados extends AsyncTask<String, Void, String> {

		@Override    
		protected void onPreExecute() {
			pd = ProgressDialog.show(Repetir_Aposta.this, "" ,"Conectando...");
			pd.setCancelable(true);
		}

		@Override
		protected  String doInBackground(String... params){
			String resposta = null;
			try {
				resposta = ConexaoBase.main(parametros, "", "extrato", getApplicationContext());
			}catch (IOException ex){

			}
			return resposta;
		}

		@Override
		protected void onPostExecute(String resposta){

			pd.dismiss();
			// The reply has arrived, so the form is unlocked whatever the reply says.
			emConexao = false;

			if(resposta == null) {
				Toast.makeText(getApplicationContext(), "Erro: Não há uma conexão estável com a Internet.", Toast.LENGTH_LONG).show();
				DE.Nsu_decrescer_novo(getApplicationContext());
			}

			//Avisa se este terminal não estiver registrado...
			else if (resposta.equals("Erro_Term_Nao_Reg")){
				DE.Nsu_decrescer_novo(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Este terminal ainda não está registrado. Informe o serial ao Suporte.", Toast.LENGTH_LONG).show();
			}

			else if ((resposta.equals("Conexão 2/3")) || (resposta.equals("Conexão 3/3"))) {
				Toast.makeText(getApplicationContext(), resposta, Toast.LENGTH_SHORT).show();
				// For the "Conexão 2/3" and "Conexão 3/3" replies, the same parametros are sent
				// again in a new task.
				new SolicitaDados().execute("");
			}

			else if (resposta.equals("erro_server_3_off")) {
				Toast.makeText(getApplicationContext(), "Não é possível conectar neste momento.", Toast.LENGTH_SHORT).show();
				DE.Nsu_decrescer_novo(getApplicationContext());
			}

			else {
				String confirmacao_pule = "";
				try {
					// Here the status code is read directly at index 4 of the reply, with no
					// prefix added.
					confirmacao_pule = resposta.substring(4, 7);
					if (confirmacao_pule.contains("-")) {
						confirmacao_pule = resposta.substring(5, 8);
					}
				} catch (Exception e) {
					ErroConexaoDialog();
					return;
				}

				if (confirmacao_pule.equals("201")) {
					toastAndDecresceNsu("Erro: Pule não encontrada.");
					return;
				}
				if (confirmacao_pule.equals("202")) {
					toastAndDecresceNsu("Erro ao gravar pule.");
					return;
				}
				if (confirmacao_pule.equals("203")) {
					toastAndDecresceNsu("Erro: Extração inválida.");
					return;
				}
				if (confirmacao_pule.equals("205")) {
					toastAndDecresceNsu("Erro: Saldo insuficiente.");
					return;
				}
				if (confirmacao_pule.equals("209")) {
					toastAndDecresceNsu("Erro: Pule não pertence à essa unidade.");
					return;
				}
				if (confirmacao_pule.equals("504")) {
					toastAndDecresceNsu("Erro: Pule não possui apostas comuns.");
					return;
				}
				if (confirmacao_pule.equals("505")) {
					toastAndDecresceNsu("Erro: Pule não possui Super Quina.");
					return;
				}
				if (confirmacao_pule.equals("506")) {
					toastAndDecresceNsu("Erro: Pule não possui Quininha.");
					return;
				}
				if (confirmacao_pule.equals("507")) {
					toastAndDecresceNsu("Erro: Pule não possui Seninha.");
					return;
				}
				if (confirmacao_pule.equals("508")) {
					toastAndDecresceNsu("Erro: Pule não possui Super Fácil.");
					return;
				}
				if (confirmacao_pule.equals("512")) {
					toastAndDecresceNsu("Erro: Pule não possui Super Sete.");
					return;
				}
				if (confirmacao_pule.equals("513")) {
					toastAndDecresceNsu("Erro: Pule não possui Uruguaia.");
					return;
				}

				if (confirmacao_pule.equals("236") || confirmacao_pule.equals("200")) {
					DE.pule_repetida_retornada = resposta.substring(4);
					int tam = DE.pule_repetida_retornada.length();
					//NSU atualizado com o retornado pelo servidor
					DE.nsu_atual = DE.pule_repetida_retornada.substring(tam - 21, tam - 15);
					MontaImpressao();
					AlertDialog.Builder builder = new AlertDialog.Builder(Repetir_Aposta.this);
					builder.setMessage("Preparando impressão...").setCancelable(true);

					// Unlike RetornoNovaConexaoSQL, this path shows DE.dialog before the print
					// screen opens.
					DE.dialog = builder.create();
					DE.dialog.setTitle("Conectando");
					DE.dialog.show();

					Intent j = new Intent(Repetir_Aposta.this, Repetir_Aposta_Recepcao_Impressao.class);
					startActivity(j);
					finish();
				} else {
					DE.Nsu_decrescer_novo(getApplicationContext());
					ErroConexaoDialog();
					return;
				}

			}
		}

	}

	/**
	 * Used by every recognised error code: shows the message, then gives back the NSU raised
	 * before the request.
	 */
	private void toastAndDecresceNsu (String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		DE.Nsu_decrescer_novo(getApplicationContext());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back always leads to Principal and closes this screen. Every key, Back included, returns
		// false after the superclass has handled it.
		super.onKeyDown(keyCode, event);
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			Intent i = new Intent(Repetir_Aposta.this , Principal.class);
			startActivity(i);
			finish();
			break;
		}
		return false;
	}

	//Exibe o aviso de erro de conexão
	private void ErroConexaoDialog() {
		// The dialog cannot be dismissed by cancelling; the Ok button only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(Repetir_Aposta.this);
		builder.setTitle("Erro de Conexão");
		builder.setMessage("Erro: Conexão Incompleta. É possível que sua pule tenha sido contabilizada, MESMO SEM TER SIDO IMPRESSA. Verifique seu saldo, ou contate sua equipe para verificar a pule e efetuar o cancelamento, caso necessário.")
		.setCancelable(false)
		.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
			}
		});
		builder.create().show();
	}

	/**
	 * Builds the print header with the field date, or for type 4 the first 11 characters of
	 * DE.encerramento_sena. It then removes the trailing newline from the extraction block and
	 * builds the footer with the pule ID and NSU.
	 */
	private void MontaImpressao (){
		//Define a string do cabeçalho da impressão. Extrações do Jogo e o rodapé.
		DE.imp_vale_cabecalho = "   \n<c>"+DE.nome_ponto+DE.imp_separador_igual+"PT "+DE.num_ponto
				+"  TM "+DE.num_pos+"  v"+DE.versao_app+" a" + Build.VERSION.SDK_INT
				+"\nVALE  "+edtDataRA.getText().toString()+DE.imp_separador_igual;

		if (spTipoRA.getSelectedItemPosition() == 4) {
			DE.imp_vale_cabecalho = "   \n<c>"+DE.nome_ponto+DE.imp_separador_igual+"PT "+DE.num_ponto
					+"  TM "+DE.num_pos+"  v"+DE.versao_app+" a" + Build.VERSION.SDK_INT
					+"\nVALE  "+DE.encerramento_sena.substring(0, 11)+DE.imp_separador_igual;
		}

		//Remove o último enter do bloco de extrações para impressão
		DE.imp_vale_extracoes = DE.imp_vale_extracoes.substring(0, DE.imp_vale_extracoes.length()-1);

		int n = Integer.parseInt(DE.nsu_atual);
		int pule = Integer.parseInt(pule_id);

		DE.imp_vale_rodape = "\nID: " + pule_id + "   NSU: " + DE.nsu_atual + "\n" +
				"BILHETE: " + "NOVO_NUM_BILHETE" + "\nRECL. MAXIMO "+
				DE.dias_reclamacao+" DIAS\n* CONFIRA SUA APOSTA *";
	}

	//Seleciona a unidade qual o usuário trabalhará ao rodar a aplicação.
	private void SelecionaUnidade () {
		// The unit dialog appears only when DE.pos_und_1_cod is not "000". It cannot be cancelled,
		// so a unit must be picked.
		if (!DE.pos_und_1_cod.equals("000")) {
			AlertDialog.Builder pos_undd = new AlertDialog.Builder(Repetir_Aposta.this);
			pos_undd.setTitle("Qual a unidade?");

			pos_undd.setCancelable(false);
			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_selectable_list_item);
			arrayAdapter.add(DE.pos_und_1_nome);
			arrayAdapter.add(DE.pos_und_2_nome);
			pos_undd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});

			pos_undd.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The choice is matched by name, so if both unit names are equal, the first
					// unit is always chosen.
					if (arrayAdapter.getItem(which).equals(DE.pos_und_1_nome)) {
						undd_selecionada_cod = DE.pos_und_1_cod;
						DE.pos_und_selec_nome = DE.pos_und_1_nome;
					} else {
						undd_selecionada_cod = DE.pos_und_2_cod;
						DE.pos_und_selec_nome = DE.pos_und_2_nome;
					}

					if (Integer.parseInt(undd_selecionada_cod) == DE.unidade_id_secund) {
						cambista_selecionado_cod = DE.cod_camb_secund;
					}
				}
			});
			pos_undd.show();
		}
	}

	// numeroDeItens representa a quantidade de extrações selecionadas
	private boolean VerificaIntegridadeDosDados(int qtd_quebra_lin, int qtd_ext_selecionadas, int numeroDeItens) {

		// Erro ao contabilizar os enters.
		if (qtd_quebra_lin != qtd_ext_selecionadas) {
			return false;
		}

		// Erro na contagem das extrações selecionadas.
		if (qtd_ext_selecionadas != numeroDeItens) {
			return false;
		}

		if (qtd_ext_selecionadas != qtd_quebra_lin) {
			return false;
		}

		return true;
	}
}
