/*
 * Builds the driver's settings screen: it fills the header, sets the footer main button and wires
 * each menu row to open another screen or to log out. The profile row runs a chain of calls.
 * prepararCadastro checks the driver's status and creates two services on first use. It makes sure
 * language data is loaded and then asks the server for the registration. The reply fills the
 * CadTaxiObj singleton before CadastroTaxistaActivity opens. Service callbacks come back through
 * the shared handler, and they read taxiObj and configObj, which are loaded in inicializarView.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.FooterControllerActivity;
import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.SexoEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusTaxistaEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.VinculoEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.BuscarCadastroTaxistaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.IdiomaObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.belrenex.taxi.drivermachine.servico.BuscarCadastroTaxistaService;
import br.com.belrenex.taxi.drivermachine.servico.IdiomaService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.taxista.msgs.ConversasActivity;
import br.com.belrenex.taxi.drivermachine.taxista.pa.ListaPAActivity;
import br.com.belrenex.taxi.drivermachine.util.IdiomaUtil;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class ConfiguracaoTaxistaActivity extends FooterControllerActivity {
	

	/**
	 * Created in setContentView and bound to the looper of the thread that calls it. Logout and
	 * both service callbacks post their work here, so that work runs on that thread.
	 */
	private Handler handler;
	private Button btnBackHeader;
	private View laySair;
	private View layListaPA;
	private View laySobre;
	private View laySenha;
	private View layCadastro;
	private View layMensagens;
	private View layParametrizacao;
	private View layAutorizacao;
	private View layHistorico;
	private View layCalculadora;
	private View layAberturaDeCorrida;
	/**
	 * These three setup objects stay null until inicializarView loads them. prepararCadastro and
	 * carregarCadastroTaxista read them, so the profile row must not be used before that.
	 */
	private TaxiSetupObj taxiObj;
	private ConfiguracaoObj configObj;
	private ConfiguracaoTaxistaSetupObj configSetupObj;

	/**
	 * Both services stay null until the first call to prepararCadastro creates them. After that
	 * they are reused, which is why onPause checks them for null.
	 */
	private BuscarCadastroTaxistaService cadastroTaxistaService;
	private IdiomaService idiomaService;
	
	protected MessageController mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// SE RECEBEU O EXTRA_INTENT, O BOTAO PRINCIPAL PASSA A SER O DE CORRIDA
		String msg = getIntent().getStringExtra(Intent.EXTRA_INTENT);
		// Only whether the extra is present matters; any non-null string, even an empty one,
		// selects the CORRIDA main button, and the text itself is never read.
		if (msg != null) {
			setMainButton(StatusMainButtonEnum.CORRIDA);
		}

	}

	@Override
	public void setContentView() {
		// The handler must exist before any listener or callback posts to it, so it is created
		// here, ahead of the layout.
		handler = new Handler();
		setContentView(R.layout.configuracao_taxista);
	}

	@Override
	protected void doConfigPressed() {
		// Nao eh necessario fazer nada aqui. Esta na mesma tela
	}

	@Override
	protected void doMainButtonPressed() {
		// On this screen the main button closes the activity and returns to the one below it in
		// the stack.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Called on every resume, not only the first time, so the window is unlocked each time the
		// screen comes back to the front.
		ManagerUtil.unlockPhone(getWindow());
	}

	@Override
	public void onPause() {
		super.onPause();

		// The services exist only after the profile row has been tapped. Hiding their progress
		// here keeps an indicator from staying on screen after the activity is paused.
		if (idiomaService != null)
			idiomaService.hideProgress();

		if (cadastroTaxistaService != null)
			cadastroTaxistaService.hideProgress();
	}

	@Override
	public void inicializarView() {
		super.inicializarView();

		// COMPLETA O CABECALHO
		TextView txt = (TextView) findViewById(R.id.txtHeader);
		txt.setText(R.string.configuracoes);

		// INSERE A VERSAO DO APLICATIVO
		txt = (TextView) findViewById(R.id.txtVersao);
		txt.setText(Util.getAppVersionFormated(this));

		// OCULTA O BOTAO DE CONTINUAR
		Button btnInfo = (Button) findViewById(R.id.btnContinueHeader);
		btnInfo.setVisibility(View.GONE);

		// SELECIONA O BOTAO VOLTAR
		btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setVisibility(View.VISIBLE);
		btnBackHeader.setText(R.string.voltar);

		btnBackHeader.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfiguracaoTaxistaActivity.this.finish();
			}
		});

		// MAPA is the default main button when this view is set up.
		setMainButton(StatusMainButtonEnum.MAPA);

		// SELECIONA O BOTAO DO MENU
		imgConfig.setImageResource(R.drawable.tabbarconfigpress);

		laySair = findViewById(R.id.layConfSair);
		laySair.setVisibility(View.VISIBLE);
		laySair.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// EFETUA O LOGOUT DO TAXISTA
				handler.post(new Runnable() {

					@Override
					public void run() {
						logoutTaxista();
					}
				});
			}
		});

		// IR PARA A LISTA DE PA
		layListaPA = findViewById(R.id.layListaPA);
		layListaPA.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(ConfiguracaoTaxistaActivity.this,
						ListaPAActivity.class);
				startActivity(i);
			}
		});

		// IR PARA A PAGINA SOBRE
		laySobre = findViewById(R.id.layConfSobre);
		laySobre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ConfiguracaoTaxistaActivity.this,
						SobreTaxistaActivity.class);

				startActivity(i);
			}
		});

		laySenha = findViewById(R.id.laySenha);
		laySenha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ConfiguracaoTaxistaActivity.this,
						TrocaSenhaActivity.class);
				startActivity(i);
			}
		});

		layCadastro = findViewById(R.id.layCadastro);
		layCadastro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile edit opens only while no request is active; otherwise the tap is
				// ignored with no message.
				if (StatusSolicitacaoEnum
						.isSolicitacaoAtiva(ConfiguracaoTaxistaActivity.this) == false)
					prepararCadastro();
			}
		});

		layMensagens = findViewById(R.id.layMensagens);
		layMensagens.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ConfiguracaoTaxistaActivity.this,
						ConversasActivity.class);
				startActivity(i);
			}
		});

		layParametrizacao = findViewById(R.id.layParametrizacoes);
		layParametrizacao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ConfiguracaoTaxistaActivity.this,
						ParametrizacaoActivity.class);
				startActivity(i);
			}
		});

		layAutorizacao = findViewById(R.id.layAutorizacao);
		layAutorizacao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ConfiguracaoTaxistaActivity.this,
						AutorizacaoActivity.class);
				startActivity(i);
			}
		});

		layHistorico = findViewById(R.id.layHistorico);
		layHistorico.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ConfiguracaoTaxistaActivity.this,
						MinhasCorridasActivity.class);
				startActivity(i);
			}
		});

		layCalculadora = findViewById(R.id.layCalculadora);
		layCalculadora.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ConfiguracaoTaxistaActivity.this,
						CalculadoraDescontoActivity.class);
				startActivity(i);
			}
		});

		layAberturaDeCorrida = findViewById(R.id.layAberturaDeCorrida);
		layAberturaDeCorrida.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ConfiguracaoTaxistaActivity.this,
						AbrirCorridaActivity.class);
				startActivity(i);
			}
		});

		// Each setup object is loaded again every time this view is set up. prepararCadastro and
		// carregarCadastroTaxista read them later.
		taxiObj = TaxiSetupObj.carregar(this);
		configObj = ConfiguracaoObj.carregar(this);
		configSetupObj = ConfiguracaoTaxistaSetupObj.carregar(this);

		// REGRA PARA HABILITAR A MACANETA
		if (configSetupObj.getHabilitaMacaneta()) {
			layAberturaDeCorrida.setVisibility(View.VISIBLE);
		} else {
			layAberturaDeCorrida.setVisibility(View.GONE);
		}
	}

	private void carregarCadastroTaxista() {

		// MONTA O REQUEST PARA ENVIO AO SERVIDOR
		BuscarCadastroTaxistaObj request = new BuscarCadastroTaxistaObj();
		// The request carries the driver ID from taxiObj and the token from the server
		// registration in configObj. The reply is handled by the callback built in
		// prepararCadastro.
		request.setId(taxiObj.getTaxistaID());
		request.setUser_id(configObj.getRegistroServidor().getToken());

		// INICIA O SERVICO DE BUSCA
		cadastroTaxistaService.enviar(request);
	}

	/**
	 * Returns quietly for inactive or rejected drivers. Otherwise it makes sure both services
	 * exist, then either loads the language first or goes straight to fetching the registration.
	 */
	protected void prepararCadastro() {
		// VERIFICA O STATUS ATUAL DO TAXISTA
		// SE SEU STATUS ESTIVER BLOQUEADO (INATIVO) NÃO PERMITE O ACESSO
		final StatusTaxistaEnum status = taxiObj.getStatusTaxista();
		if (StatusTaxistaEnum.INATIVO == status) {
			return;
		}

		// SE O STATUS DO USUÁRIO ESTIVER REJEITDO NÃO PERMITE O EDIT DE SEUS
		// CADASTROS
		if (StatusTaxistaEnum.REJEITADO == status) {
			return;
		}

		// CRIA O CALLBACK DO SERVIÇO DE IDIOMA
		if (idiomaService == null) {
			// The callback goes through the handler. On success it stores the language data in
			// IdiomaUtil and continues to carregarCadastroTaxista, which completes the same chain
			// as the direct path below.
			idiomaService = new IdiomaService(this, new ICallback() {

				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							boolean msgErroFlag = true;
							// A null response and an unsuccessful response both leave the flag
							// set. The error text is then shown only if it is non-empty, so a
							// failure with no message shows nothing.
							if (resposta != null && ((IdiomaObj) resposta).isSuccess()) {
								IdiomaUtil.getInstance().setData((IdiomaObj) resposta);
								msgErroFlag = false;
								carregarCadastroTaxista();
							}

							if (msgErroFlag && !Util.ehVazio(msgErro)) {
								Util.showMessageAviso(ConfiguracaoTaxistaActivity.this, msgErro);
							}
						}
					});

				}
			});
		}

		// CRIA O CALLBACK DO SERVIÇO DE CADASTRO DO TAXISTA
		if (cadastroTaxistaService == null) {
			cadastroTaxistaService = new BuscarCadastroTaxistaService(
					ConfiguracaoTaxistaActivity.this, new ICallback() {

						@Override
						public void callback(final String msgErro, final Serializable resposta) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									boolean msgErroFlag = true;
									// The flag stays true when the response is null, reports
									// failure, or throws while the fields are copied. In each case
									// only msgErro, if non-empty, is shown; the empty catch
									// discards the exception itself.
									if (resposta != null) {
										BuscarCadastroTaxistaObj obj = (BuscarCadastroTaxistaObj) resposta;
										if (obj.isSuccess()) {

											// SUCESSO NA BUSCA

											BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson response = obj.getResponse();

											try {

												CadTaxiObj instancia = CadTaxiObj.getInstance();

												// Marks the singleton as editing an existing
												// registration before it is filled from the server
												// reply.
												instancia.setAlterandoCadastro(true);

												instancia.setBairro(response
														.getBairro());

												instancia.setCep(Util
														.apenasAlfanumericos(response
																.getCep()));

												instancia.setComplemento(response
														.getComplemento());

												instancia.setCpf(Util
														.apenasAlfanumericos(response
																.getCpf()));

												instancia
														.setDataNascimento(Util
																.getSQLDate(response
																		.getData_nascimento()));

												instancia.setEmail(response
														.getEmail());

												instancia
														.setEndereco(response
																.getEndereco());

												// The ternaries keep a missing ID as null. Passing
												// null straight to String.valueOf would store the
												// text "null" instead.
												instancia
														.setFotoAutonomiaFrenteID(response.getFoto_autonomia_frente_id() == null ? null : String
																.valueOf(response
																		.getFoto_autonomia_frente_id()));

												instancia
														.setFotoAutonomiaVersoID(response.getFoto_autonomia_verso_id() == null ? null : String
																.valueOf(response
																		.getFoto_autonomia_verso_id()));

												instancia.setFotoRostoID(response.getFoto_rosto_id() == null ? null : String
														.valueOf(response
																.getFoto_rosto_id()));

												// The image contents are cleared so no picture from
												// an earlier edit stays in the singleton; only the
												// photo IDs come from the server.
												instancia.setFoto(null);
												instancia
														.setAutonomiaFrente(null);
												instancia
														.setAutonomiaVerso(null);

												instancia.setNomeCompleto(response
														.getNome());

												instancia.setModelo(response
														.getModelo());
												// Model, plate and model year are also written to
												// taxiObj. This only changes the object in memory;
												// no save call follows in this callback.
												taxiObj.setModelo(response
														.getModelo());

												instancia.setPlaca(response
														.getPlaca());
												taxiObj.setPlaca(response
														.getPlaca());

												instancia.setAnoModelo(response
														.getAno_modelo());
												taxiObj.setAno_modelo(response
														.getAno_modelo());

												// Sex and vinculo arrive as server values and are
												// stored as the descriptions returned by their enums
												// for this context.
												instancia.setSexo(SexoEnum
														.getDescription(
																ConfiguracaoTaxistaActivity.this,
																response.getSexo()));

												instancia
														.setTelefone(response
																.getTelefone());

												// Without a city in the reply, the singleton's UF,
												// city ID and city name are left as they were. A
												// city with no UF sets the UF to null.
												if (response.getCidade() != null) {
													instancia
															.setUf(response
																	.getCidade()
																	.getUf() == null ? null : response
																	.getCidade()
																	.getUf()
																	.getSigla());
													instancia
															.setCidade_id(response
																	.getCidade()
																	.getId());
													instancia
															.setCidade(response
																	.getCidade()
																	.getNome_cidade());
												}

												instancia
														.setVinculo(VinculoEnum
																.getDescription(
																		ConfiguracaoTaxistaActivity.this,
																		response.getVinculo()));

												instancia
														.setNumero_cnh(response
																.getNumero_cnh());

												// The flag is cleared before the activity starts, so
												// an exception thrown by startActivity is swallowed
												// without showing any message.
												msgErroFlag = false;

												// INICIA A ACTIVITY DE CADASTRO
												// TAXISTA
												Intent i = new Intent(
														ConfiguracaoTaxistaActivity.this,
														CadastroTaxistaActivity.class);
												startActivity(i);
											} catch (Exception e) {
											}
										}

									}

									if (msgErroFlag
											&& !Util.ehVazio(msgErro)) {
										Util.showMessageAviso(ConfiguracaoTaxistaActivity.this, msgErro);
									}
								}
							});

						}
					});
		}

		// Null language data means IdiomaService must run first and its callback continues the
		// chain. Once the data is cached, later taps skip that request.
		if (IdiomaUtil.getInstance().getData() == null) {
			// INICIA O CALLBACK PARA INDENTIFICAR E TRATAR O IDIOMA
			idiomaService.enviar(new IdiomaObj());
		} else {
			// JA TEM O IDIOMA ATUAL. ENTAO SEGUE-SE AO PROXIMO PASSO
			carregarCadastroTaxista();
		}

	}

}
