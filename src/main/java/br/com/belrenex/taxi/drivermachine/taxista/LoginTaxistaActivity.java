/*
 * Login screen for the driver. It prefills the saved login, and the password when saving was
 * chosen, from TaxiSetupObj, and suggests earlier logins as the driver types. It links to
 * registration, password recovery and the about screen. Login and registration both need the app's
 * runtime permissions; when they are missing, the pressed button is remembered in a flag,
 * permissions are requested with code 15, and onRequestPermissionsResult replays that action once
 * all are granted. A successful login copies the server's driver data into TaxiSetupObj, saves it,
 * adds the login to the suggestion list, forces a refresh of the driver configuration and then
 * opens SetTaxiActivity. The login is either the typed text or, in CPF mode, only the digits of a
 * CPF.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusTaxistaEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.AutenticarTaxistaObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.EmailListSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.belrenex.taxi.drivermachine.servico.AutenticarTaxistaService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.belrenex.taxi.drivermachine.util.IdentifierUtil;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Activity para login do taxista
 */
public class LoginTaxistaActivity extends Activity {

	private AutoCompleteTextView edtEmail;
	private EditText edtSenha;
	private Button btnLogin;
	private Button btnCadastro;
	private Button btnEsqueceuSenha;
	private CheckBox checkSalvarSenha;
	private View layFaleConosco;

	private TextView txtLabel;

	private TaxiSetupObj taxiObj;
	private Handler handler;
	private AutenticarTaxistaService service;
	private EmailListSetupObj emailListSetupObj;
	private ConfiguracaoTaxistaSetupObj confSetupObj;

	/**
	 * Read once in onCreate; it switches the field hint, the validation and the value sent to CPF
	 * digits.
	 */
	private Boolean loginCPF = false;

	/**
	 * Set from the last permission result; while true, onResume stops requesting permissions on
	 * its own, so a denial does not reopen the system dialog on every resume.
	 */
	boolean user_denied_permissions = false;
	// Hack - Encapsula a operacao do botao de login/cadastro
	// Apos ter permissionado termos que redirecionar o botao pressionado para
	// tratar a operacao corretamente
	boolean userPressedLoginButton = false;
	/**
	 * Both flags are cleared at the end of every permission result.
	 */
	boolean userPressedCadastrarButton = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.logintaxi);

		handler = new Handler();
		loginCPF = Util.getLoginCPF(this);

		inicializarView();
	}

	private void inicializarView() {
		taxiObj = TaxiSetupObj.carregar(this);
		emailListSetupObj = new EmailListSetupObj(getApplicationContext());
		confSetupObj = ConfiguracaoTaxistaSetupObj.carregar(getApplicationContext());

		TextView txtVersao = (TextView) findViewById(R.id.txtVersaoLogin);

		// The version label is shown only when a backend tag is configured.
		if (Util.getBackendTag(this) == null) {
			txtVersao.setVisibility(View.GONE);
		} else {
			txtVersao.setText(Util.getAppVersionFormated(this));
		}

		btnCadastro = (Button) findViewById(R.id.btnCadastrar);
		btnCadastro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doCadastrar();
			}
		});

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doLogin();
			}
		});

		btnEsqueceuSenha = (Button) findViewById(R.id.btnEsqueceuSenha);
		btnEsqueceuSenha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chamarServicoRecuperacaoSenha();
			}
		});

		this.edtEmail = (AutoCompleteTextView) findViewById(R.id.edtTelefone);
		if (loginCPF)
			edtEmail.setHint(R.string.cpf);

		// Threshold 1 makes suggestions appear after the first typed character.
		this.edtEmail.setThreshold(1);
		edtEmail.setAdapter(null);
		// Suggestions come from emailListSetupObj, which gets each login after a successful
		// authentication.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_textview_item, emailListSetupObj.loadArray());
		edtEmail.setAdapter(adapter);

		this.edtSenha = (EditText) findViewById(R.id.edtSenha);

		this.txtLabel = (TextView) findViewById(R.id.txtLabelCadastrar);

		checkSalvarSenha = (CheckBox) findViewById(R.id.checkSalvarSenha);
		layFaleConosco = findViewById(R.id.layFaleConosco);

		layFaleConosco.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginTaxistaActivity.this, SobreTaxistaActivity.class);
				intent.putExtra(SobreTaxistaActivity.INTENT_CHECK_USER_LOGIN, false);
				startActivity(intent);
			}
		});

		carregarDados();
	}

	private void carregarDados() {
		// Focus moves to the first field still to fill: the password when a login was saved, the
		// login button when the password was restored too.
		if (!Util.ehVazio(taxiObj.getLogin())) {
			edtEmail.setText(taxiObj.getLogin());
			edtSenha.requestFocus();
		}

		// The password is restored only when the saved-password flag is also on.
		if (!Util.ehVazio(taxiObj.getSenha()) && taxiObj.getSalvarSenha()) {
			edtSenha.setText(taxiObj.getSenha());
			btnLogin.requestFocus();
		}

		checkSalvarSenha.setChecked(taxiObj.getSalvarSenha());

		// The registration label and button are hidden when the configuration does not allow
		// sign-up from the app.
		if (!confSetupObj.isPermite_cadastro_pelo_app()) {
			txtLabel.setVisibility(View.GONE);
			btnCadastro.setVisibility(View.GONE);
		}
	}

	private void doLogin() {
		if (!validar()) {
			return;
		}

		// Set before the permission check so that, after the system dialog,
		// onRequestPermissionsResult calls doLogin again, which validates the form a second time.
		userPressedLoginButton = true;

		// Verifica as permissoes da aplicacao
		if (!checkPermissions(true)) {
			return;
		}

		chamarServicoLogin();
	}

	private void doCadastrar() {
		// Registration has no form validation and uses the same replay flag as login.
		userPressedCadastrarButton = true;

		if (!checkPermissions(true)) {
			return;
		}

		// Apaga o obj do cadastro para salvar o do usuario
		CadTaxiObj.getInstance().apagar();
		startActivity(new Intent(LoginTaxistaActivity.this, CadastroTaxistaActivity.class));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Until a denial is recorded, missing permissions are requested without the explanation
		// dialog each time the screen resumes.
		if (!user_denied_permissions) {
			checkPermissions(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (service != null) {
			service.hideProgress();
		}
	}

	/**
	 * Returns true only when permissions are already granted. When it returns false, the request
	 * has been started, either at once or after the explanation dialog, and its answer arrives
	 * later in onRequestPermissionsResult.
	 */
	private boolean checkPermissions(boolean showAlertDialog) {
		if (!ManagerUtil.checkAppPermissions(this)) {
			// Apresenta a mensagem de permissao de acesso
			if (showAlertDialog) {
				String mensagemGPS = getString(R.string.aviso_permissao_gps);

				Util.showMessageAviso(this, mensagemGPS, new ICallback() {
					public void callback(String msgErro, Serializable resposta) {
						requestPermissions();
					}
				});
			} else {
				requestPermissions();
			}
			return false;
		}
		return true;
	}

	private void requestPermissions() {
		// Request code 15 must match the one checked in onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this, ManagerUtil.REQUIRED_PERMISSIONS, 15);
	}

	// Callback da activity da resposta das permissoes de acesso
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Starts true; a cancelled request with empty arrays, or another request code, leaves it
		// true.
		boolean allGranted = true;
		if (requestCode == 15 && grantResults.length > 0) { // If request is
															// cancelled, the
															// result arrays are
															// empty.
			for (int ii = 0; ii < grantResults.length; ii++) {
				if (grantResults[ii] != PackageManager.PERMISSION_GRANTED) {
					allGranted = false;
				}
			}
		}

		user_denied_permissions = !allGranted;

		// When both flags are set, login is replayed, not registration.
		if (allGranted && userPressedLoginButton) {
			doLogin();
		} else if (allGranted && userPressedCadastrarButton) {
			doCadastrar();
		} else if (!allGranted) {
			Util.showMessageAviso(this, R.string.aviso_permissao_gps_negada);
		}

		// Reset whatever the outcome, so a later grant from onResume does not replay an old click.
		userPressedLoginButton = false;
		userPressedCadastrarButton = false;
	}

	/** INICIALIZA SOLICITACAO AO SERVIDOR */
	protected void chamarServicoLogin() {
		// The response is posted through the handler so the TaxiSetupObj updates, dialogs and
		// navigation run on the activity's thread.
		service = new AutenticarTaxistaService(this, new ICallback() {
			public void callback(final String msgErro, final Serializable resposta) {
				handler.post(new Runnable() {
					public void run() {
						boolean mostrarMensagem = true;
						if (resposta != null) {
							// Resposta recebida do servidor
							final AutenticarTaxistaObj retorno = (AutenticarTaxistaObj) resposta;
							if (retorno.isSuccess()) {
								// The server's status code is converted to StatusTaxistaEnum
								// before it is stored.
								taxiObj.setStatusTaxista(StatusTaxistaEnum.getEnumData(retorno.getResponse().getStatus_taxista()));
								taxiObj.setTaxistaID(retorno.getResponse().getId());
								taxiObj.setPlaca(retorno.getResponse().getPlaca());
								taxiObj.setAno_modelo(retorno.getResponse().getAno_modelo());
								taxiObj.setModelo(retorno.getResponse().getModelo());
								// The stored login is the one echoed back by the server. The
								// password is the typed text, saved whatever the checkbox says;
								// the salvarSenha flag decides whether carregarDados fills it back
								// in.
								taxiObj.setLogin(retorno.getLogin());
								taxiObj.setSenha(edtSenha.getText().toString());
								taxiObj.setLogado(true);
								taxiObj.setSalvarSenha(checkSalvarSenha.isChecked());
								taxiObj.setBandeiraId(retorno.getResponse().getBandeira_id());
								taxiObj.setFiltros_pagamento(retorno.getResponse().getFiltros_pagamento());
								taxiObj.setFiltros_solicitacao(retorno.getResponse().getFiltros_solicitacao());
								taxiObj.setDesconto_maximo(retorno.getResponse().getDesconto_maximo());
								// Message counters change only when the response carries message
								// data; otherwise the earlier values stay.
								if (retorno.getResponse().getDadosMensagem() != null) {
									taxiObj.setMensagem_nao_lida_id(retorno.getResponse().getDadosMensagem().getMensagem_nao_lida_id());
									taxiObj.setConversa_nao_lida_id(retorno.getResponse().getDadosMensagem().getConversa_nao_lida_id());
									taxiObj.setUltimo_sequencial(retorno.getResponse().getDadosMensagem().getUltimo_sequencial());
									taxiObj.setUltimo_sequencial_lido(retorno.getResponse().getDadosMensagem().getUltimo_sequencial_lido());
								}
								// Driver data is saved here, before the configuration refresh and
								// the move to SetTaxiActivity.
								taxiObj.salvar(LoginTaxistaActivity.this);

								mostrarMensagem = false;
								emailListSetupObj.addEmail(retorno.getLogin());

								// With the lite app key, the last-update value is cleared on a
								// freshly loaded configuration object.
								if (Util.getAppKey(LoginTaxistaActivity.this).equalsIgnoreCase(getString(R.string.app_key_lite))) {
									ConfiguracaoTaxistaSetupObj confSetupObj = ConfiguracaoTaxistaSetupObj.carregar(LoginTaxistaActivity.this);
									confSetupObj.setUltima_atualizacao(null);
								}

								// Atualiza as configuracoes taxista
								ConfiguracaoTaxistaUtil.forceUpdate(getApplicationContext(), new ICallback() {
									public void callback(String msgErro, Serializable resposta) {
										handler.post(new Runnable() {
											public void run() {
												// Vai pra tela principal do
												// taxi
												Intent intent = new Intent(LoginTaxistaActivity.this, SetTaxiActivity.class);
												startActivity(intent);
												finish();
											}
										});
									}
								});
							} else { // Houve um erro na requisicao

								// A non-empty error under the "versao" key opens the update
								// dialog, which finishes this screen from its callback; the return
								// skips the generic message below.
								String error = retorno.getError("versao");

								if (!Util.ehVazio(error)) {
									Util.atualizacaoDialog(LoginTaxistaActivity.this, error, new ICallback() {
										public void callback(String msgErro, Serializable resposta) {
											finish();
										}
									});

									return;
								}
							}
						}

						// Reached for a null response and for failures without a "versao" error.
						if (mostrarMensagem && !Util.ehVazio(msgErro)) {
							Util.showMessageAviso(LoginTaxistaActivity.this, msgErro);
						}
					}
				});
			}
		});

		ConfiguracaoObj confObj = ConfiguracaoObj.carregar(this);
		AutenticarTaxistaObj solicitacao = new AutenticarTaxistaObj();
		solicitacao.setUser_id(confObj.getRegistroServidor().getToken());
		// In CPF mode only digits are sent, so a formatted value like 111.222.333-44 goes out as
		// 11122233344.
		if (loginCPF)
			solicitacao.setLogin(Util.extractOnlyNumbers(edtEmail.getText().toString().trim()));
		else
			solicitacao.setLogin(edtEmail.getText().toString().trim());
		solicitacao.setImei(ManagerUtil.getIMEI(this));
		solicitacao.setVersao(ManagerUtil.getAppVersion(this));
		solicitacao.setSenha(edtSenha.getText().toString());
		service.enviar(solicitacao);
	}

	/* Validacoes */
	protected boolean validar() {
		// Validacao do formulario
		if (Util.ehVazio(edtSenha.getText().toString())) {
			Util.showMessageAviso(this, R.string.camposObrigatorios);
			return false;
		}

		// The CPF is validated as digits only, the same form that chamarServicoLogin sends.
		if (loginCPF && !IdentifierUtil.validaCPF(Util.extractOnlyNumbers(edtEmail.getText().toString().trim()))) {
			Util.showMessageAviso(this, R.string.cpfinvalido);
			return false;
		}

		return true;
	}

	/** Abre a tela de recuperacao de senha */
	protected void chamarServicoRecuperacaoSenha() {
		// Only opens the recovery screen; the server request is made there.
		startActivity(new Intent(this, EsqueceuSenhaActivity.class));
	}

	/* Validacoes */
	protected boolean validarEmail() {
		// Validacao do formulario
		if (Util.ehVazio(edtEmail.getText().toString())) {
			Util.showMessageAviso(this, R.string.emailObrigatorios);
			return false;
		}
		return true;
	}
}
