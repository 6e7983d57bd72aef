/*
 * Shows five bank-detail fields on the driver's registration and returns to
 * CadPagamentoTaxistaActivity. carregarTela only enables or disables the fields, based on the
 * shared CadTaxiObj and the setup configuration. The header back button validates and then calls
 * gravar and goBack, while the hardware back key calls goBack directly without validating.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.CadastroBaseFragmentActivity;
import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

public class CadCartaoCreditoTaxistaActivity extends CadastroBaseFragmentActivity {

	private Button btnNextHeader;
	private Button btnBackHeader;
	private EditText edtDBAgencia;
	private EditText edtDBBanco;
	private EditText edtDBConta;
	private EditText edtDBCPF;
	private EditText edtDBNome;
	private TextView txtHeader;

	private CadTaxiObj objInterface;
	private ConfiguracaoTaxistaSetupObj configObj;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartao_credito_taxista);

		objInterface = CadTaxiObj.getInstance();
		configObj = ConfiguracaoTaxistaSetupObj.carregar(this);

		inicializarView();
		carregarTela();
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onPause() {

		super.onPause();

	};

	/**
	 * Each field is editable when registration is in progress or the configuration allows changes
	 * from the app; !(!a && !b) equals a || b, so only when both are false are all five locked.
	 */
	private void carregarTela() {
		// Não permitir alteração dos dados de pagamento caso o taxista ja tenha
		// cadastrado.
		ManagerUtil.setEditTextEnabled(edtDBAgencia, !(!objInterface.isCadastrando() && !configObj.isPermite_alterar_cadastro_pelo_app()));
		ManagerUtil.setEditTextEnabled(edtDBBanco, !(!objInterface.isCadastrando() && !configObj.isPermite_alterar_cadastro_pelo_app()));
		ManagerUtil.setEditTextEnabled(edtDBConta, !(!objInterface.isCadastrando() && !configObj.isPermite_alterar_cadastro_pelo_app()));
		ManagerUtil.setEditTextEnabled(edtDBCPF, !(!objInterface.isCadastrando() && !configObj.isPermite_alterar_cadastro_pelo_app()));
		ManagerUtil.setEditTextEnabled(edtDBNome, !(!objInterface.isCadastrando() && !configObj.isPermite_alterar_cadastro_pelo_app()));
	}

	private void inicializarView() {

		btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Invalid input keeps the user on this screen.
				if (!validar())
					return;
				gravar();
				goBack();
			}
		});

		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.cartaoCredito);

		// The header continue button is hidden, so header back is the only way forward from the
		// header.
		btnNextHeader = (Button) findViewById(R.id.btnContinueHeader);
		btnNextHeader.setVisibility(View.GONE);

		edtDBAgencia = (EditText) findViewById(R.id.edtDBAgencia);
		edtDBBanco = (EditText) findViewById(R.id.edtDBBanco);
		edtDBConta = (EditText) findViewById(R.id.edtDBConta);
		edtDBCPF = (EditText) findViewById(R.id.edtDBCPF);
		edtDBNome = (EditText) findViewById(R.id.edtDBNome);

	}

	/**
	 * All-or-nothing check. All five empty passes, and all five filled passes. Any mix, for
	 * example agency filled and account empty, shows the warning and returns false.
	 */
	protected boolean validar() {

		if (Util.ehVazio(edtDBAgencia.getText().toString()) && Util.ehVazio(edtDBBanco.getText().toString()) && Util.ehVazio(edtDBNome.getText().toString())
				&& Util.ehVazio(edtDBCPF.getText().toString()) && Util.ehVazio(edtDBConta.getText().toString()))
			return true;
		else if ((Util.ehVazio(edtDBAgencia.getText().toString()) || Util.ehVazio(edtDBBanco.getText().toString())
				|| Util.ehVazio(edtDBConta.getText().toString()) || Util.ehVazio(edtDBNome.getText().toString()) || Util.ehVazio(edtDBCPF.getText().toString()))) {

			Util.showMessageAviso(CadCartaoCreditoTaxistaActivity.this, R.string.camposObrigatoriosOuVazios);
			return false;

		}

		return true;
	}

	protected void gravar() {
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// Back is tracked on key down and handled on key up, so held or cancelled presses are
		// ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {

			// The hardware back key skips validar and gravar.
			goBack();

			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * This activity does not call finish() itself; CLEAR_TOP removes it only when an instance of
	 * the target activity is below it in the task.
	 */
	private void goBack() {

		Intent i = new Intent(this, CadPagamentoTaxistaActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);

	}
}
