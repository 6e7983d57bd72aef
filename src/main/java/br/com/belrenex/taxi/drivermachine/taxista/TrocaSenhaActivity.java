/*
 * Lets the driver change their password: validar checks the three fields and, if they pass,
 * trocarSenha builds a TrocarSenhaObj and sends it through TrocarSenhaService. The service answers
 * through a callback that is re-posted on the Handler created in onCreate, so the dialogs are
 * shown on the main thread. A success dialog closes the screen when dismissed, and a failure shows
 * the returned message if there is one. The login and server token come from stored objects loaded
 * once in inicializarView, so they reflect the state when the screen was created.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.BaseFragmentActivity;
import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.TrocarSenhaObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.TrocarSenhaService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class TrocaSenhaActivity extends BaseFragmentActivity {
	private ConfiguracaoObj configObj;
	private EditText edtNovaSenha, edtRepetirSenha, edtSenhaAtual;
	private TaxiSetupObj taxiObj;
	private TrocarSenhaService trocarSenhaService;
	/**
	 * Created in onCreate with no Looper argument, so it is bound to the main thread; it must
	 * exist before trocarSenha runs.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		handler = new Handler();
		
		setContentView(R.layout.troca_senha);

		inicializarView();
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Null until the first send; only the service from the latest send is held here.
		if (trocarSenhaService != null) {
			trocarSenhaService.hideProgress();
		}
	}

	private void inicializarView() {
		taxiObj = TaxiSetupObj.carregar(this);

		configObj = ConfiguracaoObj.carregar(this);

		((Button) findViewById(R.id.btnContinueHeader)).setVisibility(View.GONE);
		Button btnBack = (Button) findViewById(R.id.btnBackHeader);
		btnBack.setText(R.string.voltar);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrocaSenhaActivity.this.finish();
			}
		});

		TextView txtHeader = (TextView) this.findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.troca_senha);

		Button btnSalvarSenha = (Button) findViewById(R.id.btnSalvarSenha);
		btnSalvarSenha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validar())
					trocarSenha();
			}
		});

		edtSenhaAtual = (EditText) findViewById(R.id.edtSenhaAtual);
		edtRepetirSenha = (EditText) findViewById(R.id.edtRepetirSenha);
		edtNovaSenha = (EditText) findViewById(R.id.edtNovaSenha);
	}

	protected boolean validar() {
		String senhaAtual = edtSenhaAtual.getText().toString();
		String novaSenha = edtNovaSenha.getText().toString();
		String repetirSenha = edtRepetirSenha.getText().toString();

		// Any empty field stops here with one required-fields warning; emptiness is decided by
		// Util.ehVazio.
		if (Util.ehVazio(novaSenha) || Util.ehVazio(senhaAtual)
				|| Util.ehVazio(repetirSenha)) {
			Util.showMessageAviso(this, R.string.camposObrigatorios);
			
			return false;
		}

		// Exact, case-sensitive comparison, so "abc" and "abc " do not match. The current password
		// is not compared with the new one.
		if (!novaSenha.equals(repetirSenha)) {
			Util.showMessageAviso(this, R.string.senhasNaoBatem);
			
			return false;
		}

		return true;
	}

	protected void trocarSenha() {
		// Each tap builds a new service and replaces the field, so onPause can only hide the
		// progress of the most recent one.
		trocarSenhaService = new TrocarSenhaService(this, new ICallback() {
			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// resposta is cast to DefaultObj, so the service must answer with that
						// type. A failure with an empty message shows nothing and leaves the form
						// as it is.
						if (resposta == null || !((DefaultObj) resposta).isSuccess()) {
							if (!Util.ehVazio(msgErro)) {
								Util.showMessageAviso(TrocaSenhaActivity.this, msgErro);
							}
						} else {
							Util.showMessage(TrocaSenhaActivity.this, R.string.aviso, android.R.drawable.ic_dialog_info, R.string.senhaAlterada, new ICallback() {
								@Override
								public void callback(String msgErro, Serializable resposta) {
									TrocaSenhaActivity.this.finish();
								}
							});
						}
					}
				});
			}
		});
		
		TrocarSenhaObj obj = new TrocarSenhaObj();
		// user_id is filled with the token from the stored server registration.
		obj.setUser_id(configObj.getRegistroServidor().getToken());
		obj.setConfirmacao(edtRepetirSenha.getText().toString());
		obj.setLogin(taxiObj.getLogin());
		obj.setNova_senha(edtNovaSenha.getText().toString());
		obj.setSenha(edtSenhaAtual.getText().toString());
		trocarSenhaService.enviar(obj);
	}
}
