/*
 * Edits the address and CPF fields (CPF, street, complement, neighbourhood, CEP, state, city) of
 * the shared CadTaxiObj record. carregarTela copies the stored values into the views, defaults the
 * state, and asks EnderecoUtil to load that state's cities. The callback then reads the cities
 * back by state text and builds the adapter used by the city picker. Picking a new state clears
 * the city and loads again. gravar copies trimmed view values back to the record. Header back
 * saves and returns, continue validates, saves and opens CadAutomovelTaxistaActivity, and hardware
 * back returns without saving.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.CadastroBaseFragmentActivity;
import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.json.CidadeObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.belrenex.taxi.drivermachine.servico.CidadeService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.EnderecoUtil;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class CadPagamentoTaxistaActivity extends CadastroBaseFragmentActivity {
	
	/**
	 * Stays null until the first city callback. City taps are ignored while it is null or empty.
	 */
	private CidadeObj.CidadeJson[] cidadeArray = null;
	private ArrayAdapter<CidadeObj.CidadeJson> adapterCidade = null;
	
	private View layUF;
	
	private EditText edtCPF, edtEndr, edtCompl, edtBairro, edtCEP;
	private TextView txtHeader, txtUF, txtCidade;
	private Button btnBackHeader, btnNextHeader;
	
	private CadTaxiObj objInterface;	
	private ConfiguracaoTaxistaSetupObj configObj;
	
	private Handler handler;
	
	private CidadeService cidadeService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagamento_taxista);
		
		objInterface = CadTaxiObj.getInstance();
		configObj = ConfiguracaoTaxistaSetupObj.carregar(this);
		
		handler = new Handler();
		
		inicializarView();
		carregarTela();		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private void carregarTela() {
		edtCPF.setText(objInterface.getCpf());
		edtEndr.setText(objInterface.getEndereco());
		edtCompl.setText(objInterface.getComplemento());
		
		txtCidade.setText(objInterface.getCidade());
		txtCidade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cidadeArray != null && cidadeArray.length > 0)
					mostrarListaCidade();
			}
		});
			        	
		edtBairro.setText(objInterface.getBairro());
		edtCEP.setText(objInterface.getCep());
		
		// An empty state is replaced by the default resource before the substring below, which
		// needs at least two characters.
		if (Util.ehVazio(objInterface.getUf()))
			objInterface.setUf(getResources().getString(R.string.uf_default));
		
		// Only the first two characters are shown, and that text is what the city lookup and
		// gravar use.
		txtUF.setText(objInterface.getUf().substring(0, 2));
		
		// The callback ignores msgErro and resposta. It re-reads the cities for the current state
		// text from EnderecoUtil, so a failed load leaves the array null or empty and the city
		// field disabled.
		cidadeService = EnderecoUtil.setCidadesFromUF(this, txtUF.getText().toString(), new ICallback() {					
			@Override
			public void callback(String msgErro, Serializable resposta) {

				handler.post(new Runnable() {
					
					@Override
					public void run() {
						
						cidadeArray = EnderecoUtil.getCidadesFromUF(txtUF.getText().toString());
						
						txtCidade.setEnabled(cidadeArray != null && cidadeArray.length > 0);
						// A disabled city field is also emptied, so no city from another state
						// stays on screen.
						if (!txtCidade.isEnabled())
							txtCidade.setText("");
						
						if (cidadeArray != null)
							adapterCidade = new ArrayAdapter<CidadeObj.CidadeJson>(CadPagamentoTaxistaActivity.this, android.R.layout.simple_dropdown_item_1line, cidadeArray);
					}
				});
			}
		});
		
		// Each field is editable only while registering or when the config allows editing from the
		// app. The same rule guards the state picker.
		ManagerUtil.setEditTextEnabled(edtCPF, objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app());
		ManagerUtil.setEditTextEnabled(edtEndr, objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app());
		ManagerUtil.setEditTextEnabled(edtCompl, objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app());
		ManagerUtil.setEditTextEnabled(txtCidade, objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app());
		ManagerUtil.setEditTextEnabled(edtBairro, objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app());
		ManagerUtil.setEditTextEnabled(edtCEP, objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app());
		
		// Runs after the enable calls above, so the city field's enabled state depends only on
		// whether a state is set, until the callback narrows it to a non-empty city list.
		txtCidade.setEnabled(!Util.ehVazio(txtUF.getText().toString()));
	}
	
	protected void mostrarListaCidade() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.escolha_cidade)
				.setCancelable(true)
				.setSingleChoiceItems(adapterCidade, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									CidadeObj.CidadeJson item = adapterCidade.getItem(which);
									// Only the city ID is stored on the record here. The name goes
									// to the view and is copied to the record by gravar.
									objInterface.setCidade_id(item.getId());
									txtCidade.setText(item.getNome_cidade());
									dialog.dismiss();
								}
							});
		builder.create().show();
	}

	private void inicializarView() {
		btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving before goBack keeps header-back edits. Hardware back, in onKeyUp, calls
				// goBack without gravar.
				gravar();
				goBack();
			}
		});
		
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.pagamento);
		
		btnNextHeader = (Button) findViewById(R.id.btnContinueHeader);
		btnNextHeader.setText(R.string.cont);
		btnNextHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validar returns true, so continue always saves and opens the next screen.
				if (!validar())
					return;

				gravar();

				Intent	it =  new Intent(CadPagamentoTaxistaActivity.this, CadAutomovelTaxistaActivity.class);


				startActivity(it);
			}
		});
		
		edtCPF= (EditText) findViewById(R.id.edtCPF);
        edtEndr = (EditText) findViewById(R.id.edtEndereco);
        edtCompl = (EditText) findViewById(R.id.edtComplemento);
        txtCidade = (TextView) findViewById(R.id.txtCidade);
        edtBairro = (EditText) findViewById(R.id.edtBairro);
        edtCEP = (EditText) findViewById(R.id.edtCep);

        txtUF = (TextView) findViewById(R.id.txtCadUF);
        layUF = findViewById(R.id.layCadUF);
        layUF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!objInterface.isCadastrando() && !configObj.isPermite_alterar_cadastro_pelo_app()) 
					Util.showMessageAviso(CadPagamentoTaxistaActivity.this, getResources().getString(R.string.naocadastrar));
				else
					mostrarListaUF();
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (cidadeService != null)
			cidadeService.hideProgress();
	}

	protected void mostrarListaUF() {
		String[] uf = EnderecoUtil.getStringArrayUFs();
		final List<String> listaUF = Arrays.asList(uf);
		// The two-character view text is compared with the full entries. A row is preselected only
		// if an entry equals that text exactly; otherwise idx is -1 and no row is preselected.
		int idx = listaUF.indexOf(txtUF.getText().toString());
        
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.uf)
					.setCancelable(true)
					.setSingleChoiceItems(uf, idx,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The full entry is stored here. gravar later overwrites
										// it with the two-character view text.
										objInterface.setUf(listaUF.get(which));
										// The city belongs to the old state, so its ID, name and
										// view text are all cleared before the new lookup.
										objInterface.setCidade_id("");
										txtCidade.setText("");
										
										objInterface.setCidade_id("");
										objInterface.setCidade("");
										
										final String uf = listaUF.get(which).substring(0, 2);
										
										txtUF.setText(uf);
										
										// Replaces the earlier service reference, so onPause only
										// hides the progress of the latest lookup.
										cidadeService = EnderecoUtil.setCidadesFromUF(CadPagamentoTaxistaActivity.this, uf, new ICallback() {					
											@Override
											public void callback(String msgErro, Serializable resposta) {
												
												handler.post(new Runnable() {
													
													@Override
													public void run() {
														cidadeArray = EnderecoUtil.getCidadesFromUF(txtUF.getText().toString());
														// Unlike the first load, the city text is not
														// cleared here, since it was already emptied above.
														txtCidade.setEnabled(cidadeArray != null && cidadeArray.length > 0);
														
														if (cidadeArray != null)
															adapterCidade = new ArrayAdapter<CidadeObj.CidadeJson>(CadPagamentoTaxistaActivity.this, android.R.layout.simple_dropdown_item_1line, cidadeArray);
													}
												});
											}
										});
										
										dialog.dismiss();
									}
								});
		builder.create().show();
	}
	
	/**
	 * Copies trimmed view text into the record. This is the only place these fields are written
	 * back, apart from the state and city pickers.
	 */
	protected void gravar(){
		objInterface.setCpf(edtCPF.getText().toString().trim());
		objInterface.setUf(txtUF.getText().toString().trim());
		objInterface.setEndereco(edtEndr.getText().toString().trim());
		objInterface.setComplemento(edtCompl.getText().toString().trim());
		objInterface.setCidade(txtCidade.getText().toString().trim());
		objInterface.setBairro(edtBairro.getText().toString().trim());
		objInterface.setCep(edtCEP.getText().toString().trim());
	}
	
	protected boolean validar (){
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is only tracked on the first down event, so holding the key does not trigger
		// repeats.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Navigates on key up for a tracked, non-cancelled press, without calling gravar.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled()) {
			goBack();

			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * There is no finish() here. With CLEAR_TOP, this screen is removed only if
	 * CadastroTaxistaActivity already sits below it in the task.
	 */
	private void goBack(){
		Intent it = new Intent(this, CadastroTaxistaActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}
}
