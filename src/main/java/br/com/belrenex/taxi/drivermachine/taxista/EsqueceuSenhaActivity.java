/*
 * Shows a form where the driver types a login and asks the server to start password recovery.
 * Pressing send checks that the field is not empty, builds an EsqueciSenhaObj from the saved
 * server token and the trimmed text, and passes it to EsqueciSenhaService. The service's callback
 * is posted through the Handler made in onCreate. On success the server's message is shown and the
 * screen closes from that dialog's callback; otherwise any error text is shown. Both the header
 * back button and the hardware back key go to the login screen.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.json.EsqueciSenhaObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.servico.EsqueciSenhaService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Activity para recuperar senha do taxista
 */
public class EsqueceuSenhaActivity extends Activity {
	private Button btnEnviar;
	private EditText edtEmail;
	private Button btnContinueHeader;
	private Button btnBackHeader;
	/**
	 * Created in onCreate on the activity's thread; the service callback posts its work through
	 * it, so dialogs and finish run on that thread.
	 */
	private Handler handler;
	/**
	 * Null until the first send; it is kept so onPause can hide its progress indicator.
	 */
	private EsqueciSenhaService serviceEsqueciSenha;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.esqueceusenha);

		handler = new Handler();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Views and listeners are looked up again and rebound on every resume, not only once at
		// creation.
		inicializarView();
	}

	private void inicializarView() {
		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.esqueceu_senha);
		txtHeader.setTextSize(15);

		btnContinueHeader = (Button) findViewById(R.id.btnContinueHeader);
		btnContinueHeader.setVisibility(View.INVISIBLE);

		btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setVisibility(View.VISIBLE);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});

		btnEnviar = (Button) findViewById(R.id.btnEnviarEmail);
		btnEnviar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty field stops here; validarEmail has already shown the warning.
				if (!validarEmail()) {
					return;
				}
				chamarServicoRecuperacaoSenha();
			}
		});

		this.edtEmail = (EditText) findViewById(R.id.edtEmail);
	}

	/** INICIALIZA SOLICITACAO AO SERVIDOR */
	protected void chamarServicoRecuperacaoSenha() {

		// Each send replaces any earlier service instance, so onPause only hides the progress of
		// the latest one.
		serviceEsqueciSenha = new EsqueciSenhaService(this, new ICallback() {
			public void callback(final String msgErro, final Serializable resposta) {
				handler.post(new Runnable() {
					public void run() {
						// Cleared only on success, so error text is shown only when the request
						// failed or gave no response.
						boolean mostrarMensagem = true;
						if (resposta != null) {
							// Resposta recebida do servidor
							final EsqueciSenhaObj retorno = (EsqueciSenhaObj) resposta;
							if (retorno.isSuccess()) {
								mostrarMensagem = false;
								// finish runs from the callback passed to the message dialog, not
								// right away.
								Util.showMessageAviso(EsqueceuSenhaActivity.this, retorno.getResponse().getMensagem(), new ICallback() {
									public void callback(String msgErro, Serializable resposta) {
										// Fecha a tela
										EsqueceuSenhaActivity.this.finish();
									}
								});
							}
						}
						// Reached with a null response or a failed one; an empty msgErro shows
						// nothing.
						if (mostrarMensagem && !Util.ehVazio(msgErro)) {
							Util.showMessageAviso(EsqueceuSenhaActivity.this, msgErro);
						}
					}
				});
			}
		});

		ConfiguracaoObj confObj = ConfiguracaoObj.carregar(this);
		EsqueciSenhaObj solicitacao = new EsqueciSenhaObj();
		// user_id is the server-registration token from the saved configuration, not the typed
		// login.
		solicitacao.setUser_id(confObj.getRegistroServidor().getToken());
		solicitacao.setLogin(edtEmail.getText().toString().trim());
		serviceEsqueciSenha.enviar(solicitacao);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Null when send was never pressed on this screen.
		if (serviceEsqueciSenha != null) {
			serviceEsqueciSenha.hideProgress();
		}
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

	/** Reconhece o pressionamento do botao Voltar. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the first back press and starting tracking lets onKeyUp see a tracked press;
		// repeated key events fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only a tracked, uncancelled release calls goBack, so back always returns to login
		// instead of just closing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			goBack();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	private void goBack() {
		Intent intent = new Intent(this, LoginTaxistaActivity.class);
		// With CLEAR_TOP, an existing login screen in the task is brought to the front and the
		// activities above it are removed; finish then also ends this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
