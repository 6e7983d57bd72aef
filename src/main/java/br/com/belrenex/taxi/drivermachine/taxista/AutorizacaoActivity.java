/*
 * Shows the driver's pending authorization for a ride and submits an authorization code to
 * finalize its payment. On every resume it queries AutorizacaoPendenteService with the server
 * token and driver id. The callback is posted through the shared handler, stores the reply in obj,
 * and then either fills the screen or warns that nothing is pending and closes. When the button is
 * pressed and the code field is not empty, it sends a finalization request built from obj's id and
 * fare plus the trimmed code, and closes after a success message. A query reply must already be in
 * obj before the authorize path can build its request.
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
import br.com.belrenex.taxi.drivermachine.obj.json.AutorizacaoPendenteObj;
import br.com.belrenex.taxi.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.belrenex.taxi.drivermachine.obj.json.EnviarFinalizacaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.AutorizacaoPendenteService;
import br.com.belrenex.taxi.drivermachine.servico.EnviarFinalizacaoService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class AutorizacaoActivity extends BaseFragmentActivity {

	private TextView txtDataCorrida;
	private TextView txtNumOs;
	private TextView txtEndPartida;
	private TextView txtValor;
	private Button autorizar;
	private EditText edtCodAutorizacao;
	private Handler handler;
	private ConfiguracaoObj configObj;
	private TaxiSetupObj taxiObj;
	private TextView txtNomePassageiro;

	/**
	 * Last finalization reply; it is written only inside the finalization callback.
	 */
	private EnviarFinalizacaoObj finalizarObj = null;
	
	private AutorizacaoPendenteService autorizacaoPendenteService;
	private EnviarFinalizacaoService enviarFinalizacaoService;

	/**
	 * Last pending-authorization reply, set by the query callback. autorizarFinalizacao reads its
	 * id and fare, so it must hold a reply with a non-null getResponse() before the button is
	 * used.
	 */
	private DetalhesCorridaClienteObj obj = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autorizacao);
		
		// Created in onCreate on the main thread, so runnables posted from service callbacks run
		// on the UI thread where the views can be touched.
		handler = new Handler();
		configObj = ConfiguracaoObj.carregar(AutorizacaoActivity.this);
		taxiObj = TaxiSetupObj.carregar(AutorizacaoActivity.this);
		
		inicializarView();

	}
	
	/**
	 * The service and its callback are created once and reused on later resumes; every call still
	 * sends a fresh request.
	 */
	protected void chamarServicoAutorizacaoPendente() {
		
		if (autorizacaoPendenteService == null) {
			autorizacaoPendenteService = new AutorizacaoPendenteService(this,
					new ICallback() {

				@Override
				public void callback(final String msgErro,
						final Serializable resposta) {

					// The view work is posted to the handler instead of being run directly in the
					// service callback.
					handler.post(new Runnable() {

						@Override
						public void run() {


	
							// A null reply or a reply without success sets erro; success with a
							// filled response fills the screen, and success without one warns and
							// closes.
							boolean erro=false;
							if (resposta != null) {

								obj = (DetalhesCorridaClienteObj) resposta;
	
								if (obj.isSuccess()) {
	
									// Nenhuma autorização pendente
									if (obj.getResponse() == null
											|| Util.ehVazio(obj.getResponse().getId().toString())) {
	
										// The warning's callback closes the activity once the user
										// dismisses it. getId() is reached only when getResponse()
										// is non-null, thanks to short-circuit evaluation.
										Util.showMessageAviso(AutorizacaoActivity.this,
												R.string.nenhumpendente,
												new ICallback() {
	
													@Override
													public void callback(
															String msgErro,
															Serializable resposta) {
														AutorizacaoActivity.this.finish();
	
													}
	
												});
	
									} else
										prepararPreenchimento(obj);
	
								} else
									erro = true;
	
							} else
								erro = true;
	
							// Failures are shown only when msgErro has text; a failure with an
							// empty message leaves the screen unchanged and silent.
							if (erro && !Util.ehVazio(msgErro))
								Util.showMessageAviso(AutorizacaoActivity.this,
										msgErro);
						}
					});
				}
	
			});
	
		}

		// user_id carries the server registration token, not a user id from the reply.
		AutorizacaoPendenteObj reqObj = new AutorizacaoPendenteObj();
		reqObj.setUser_id(configObj.getRegistroServidor().getToken());
		reqObj.setTaxista_id(taxiObj.getTaxistaID());

		autorizacaoPendenteService.enviar(reqObj);
	}

	/**
	 * Fills the views from a successful reply; its address, id and fare must be non-null.
	 */
	private void prepararPreenchimento(DetalhesCorridaClienteObj obj) {
		// Montar endereço

		txtEndPartida.setText(obj.getResponse().getEndereco_partida().toString());

		// When there is no client, both the value and its label are hidden instead of being left
		// blank.
		if (obj.getResponse().getCliente() != null)
			txtNomePassageiro.setText(obj.getResponse().getCliente().getNome());
		else {
			txtNomePassageiro.setVisibility(View.GONE);
			findViewById(R.id.lblNomePassageiro).setVisibility(View.GONE);
		}

		txtNumOs.setText(obj.getResponse().getId().toString());
		// Shows the fare with a comma as the decimal separator, for example "25.5" becomes "25,5".
		txtValor.setText(obj.getResponse().getValor_corrida().toString().replace(".", ","));
		// Buscar data hora
		for (DetalhesCorridaClienteObj.EventoSolicitacao sol : obj.getResponse().getEventoSolicitacaos()) {
			txtDataCorrida.setText(Util.getDataHoraFormatada(sol.getData_hora()).toString());
		}
		
		// Moves focus to the code field so the driver can type immediately.
		if (edtCodAutorizacao.hasFocusable())
			edtCodAutorizacao.requestFocus();

	}

	@Override
	public void onResume() {
		super.onResume();

		// The query runs on every resume, so returning to this screen refetches the data.
		chamarServicoAutorizacaoPendente();

	}

	@Override
	public void onPause() {
		super.onPause();

		// Hides the progress indicator of any request in flight; either service is still null if
		// it was never used.
		if (autorizacaoPendenteService != null)
			autorizacaoPendenteService.hideProgress();
		
		if (enviarFinalizacaoService != null)
			enviarFinalizacaoService.hideProgress();

	}
	
	/**
	 * Unlike the query service, a new service is built on every press, so the field always refers
	 * to the latest request.
	 */
	private void autorizarFinalizacao()
	{
		
		enviarFinalizacaoService = new EnviarFinalizacaoService(this,
				new ICallback() {
			
					@Override
					public void callback(final String msgErro,
							final Serializable resposta) {
						
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								
								boolean erro=false;

										if (resposta != null) {
											
											finalizarObj = (EnviarFinalizacaoObj) resposta;
											
											if (finalizarObj.isSuccess()){
												Util.showMessageAviso(AutorizacaoActivity.this,
														R.string.pagamentoAutorizado, new ICallback() {
														

															@Override
															public void callback(String msgErro,
																	Serializable resposta) {
																AutorizacaoActivity.this
																		.finish();

															}});
											} else
												erro = true;
										} else
											erro = true;

										if (erro && !Util.ehVazio(msgErro))
											Util.showMessageAviso(AutorizacaoActivity.this, msgErro);
										
							}
						});
					}
				});
		
		EnviarFinalizacaoObj solicitacao = new EnviarFinalizacaoObj();
		solicitacao.getSolicitacao().setTaxista_id(taxiObj.getTaxistaID());
		
		// Id and fare come from obj, the last query reply, not from the text shown. The code is
		// trimmed, so surrounding spaces are not sent.
		solicitacao.getSolicitacao().setId(obj.getResponse().getId().toString());
		solicitacao.getSolicitacao().setValor_corrida(obj.getResponse().getValor_corrida().toString());
		solicitacao.getSolicitacao().setNumero_autorizacao(edtCodAutorizacao.getText().toString().trim());
		
		solicitacao.setUser_id(configObj.getRegistroServidor().getToken());
		
		enviarFinalizacaoService.enviar(solicitacao);
	}

	private void inicializarView() {
		txtDataCorrida = (TextView) findViewById(R.id.txtdatahora);
		txtNumOs = (TextView) findViewById(R.id.txtnumos);
		txtEndPartida = (TextView) findViewById(R.id.txtenderecopartida);
		txtValor = (TextView) findViewById(R.id.txtvalor);
		txtNomePassageiro = (TextView) findViewById(R.id.txtnomepassageiro);

		autorizar = (Button) findViewById(R.id.btnAutorizar);
		edtCodAutorizacao = (EditText) findViewById(R.id.edtCodAutorizacao);

		autorizar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty code stops here; validar has already shown the warning.
				if (!validar())
					return;

				autorizarFinalizacao();

			}
		});

		// In the header, continue is hidden and back only closes this screen.
		Button btnnext = (Button) findViewById(R.id.btnContinueHeader);
		btnnext.setVisibility(View.INVISIBLE);

		Button btnback = (Button) findViewById(R.id.btnBackHeader);
		btnback.setText(R.string.voltar);
		
		btnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AutorizacaoActivity.this.finish();
				
			}
		});
		
		TextView txtTitulo = (TextView) findViewById(R.id.txtHeader);
		txtTitulo.setText(R.string.autorizacaopend);
		// TextView.setTextSize(float) uses scaled pixels, so 15 follows the user's font-size
		// setting.
		txtTitulo.setTextSize(15);
		
		

	}

	/**
	 * Returns false and shows the required-field warning only when the code field is empty.
	 */
	protected boolean validar() {

		if (Util.ehVazio(edtCodAutorizacao.getText().toString())) {
			Util.showMessageAviso(AutorizacaoActivity.this, R.string.camposObrigatorios);
			return false;
		}

		return true;
	}

}
