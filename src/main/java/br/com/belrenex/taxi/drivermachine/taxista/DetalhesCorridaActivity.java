/*
 * Runs the driver's screen for one accepted ride. It loads the stored request, taxi and
 * configuration objects and shows the passenger's details. A swipe control advances the ride,
 * posting each next event to the server. Once the passenger is on board it starts a route recorder
 * and a meter clock that ticks once per second. At drop-off it stops recording, optionally
 * collects a fare with trip variation, discount and coupon applied in that order, then sends the
 * finishing request. Accept, start and end times live in the "TRAJETO_CORRIDA" preferences keyed
 * by request id so a recreated screen resumes, and server callbacks and pushed statuses are all
 * handled on the UI handler.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.belrenex.taxi.drivermachine.ControllerActivity;
import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.GCM.IStatusChangeReceiver;
import br.com.belrenex.taxi.drivermachine.obj.GCM.TaxiFinalizacaoCorridaAndroidService;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.CancelarCorridaTaxiObj;
import br.com.belrenex.taxi.drivermachine.obj.json.Conversa;
import br.com.belrenex.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.belrenex.taxi.drivermachine.obj.json.FinalizarCorridaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaConversasObj;
import br.com.belrenex.taxi.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.belrenex.taxi.drivermachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.RegistroCorridaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.belrenex.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.CancelarCorridaTaxiService;
import br.com.belrenex.taxi.drivermachine.servico.FinalizarCorridaService;
import br.com.belrenex.taxi.drivermachine.servico.MotivoCancelamentoTaxistaService;
import br.com.belrenex.taxi.drivermachine.servico.RegistrarEventoCorridaTaxistaService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.belrenex.taxi.drivermachine.servico.mensageria.ListaConversasService;
import br.com.belrenex.taxi.drivermachine.taxista.msgs.MensagensActivity;
import br.com.belrenex.taxi.drivermachine.util.EditTextMask;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;
import br.com.belrenex.taxi.drivermachine.util.location.LocationGooglePlayRetriever;
import br.com.belrenex.taxi.drivermachine.util.location.TrajetoCorrida;
import br.com.belrenex.taxi.drivermachine.util.location.TrajetoManager;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Implements IStatusChangeReceiver so that, while registered between onResume and onDestroy,
 * pushed ride statuses reach notificationCallback and can close or refresh the screen.
 */
public class DetalhesCorridaActivity extends ControllerActivity implements IStatusChangeReceiver {

	private Button btnLigar, btnMensagem;
	private SolicitacaoSetupObj solObj;
	private TaxiSetupObj taxiObj;
	/**
	 * appVaiLigar is raised just before this screen starts a call, and EndCallListener turns it
	 * into ligando on the next off-hook event, so only calls started from the call button are
	 * marked as in progress.
	 */
	public boolean ligando, appVaiLigar;
	/**
	 * Holds the trimmed passenger phone, or stays empty when there is none or trimming fails; an
	 * empty value removes the SMS route from the message button and adds nothing to the call
	 * button text.
	 */
	private String telefonePassageiro = "";
	/**
	 * Raised whenever a navigation app launch is attempted and cleared again in onResume; while it
	 * is true, chamarTelaPrincipal starts the main screen as a new task from the application
	 * context.
	 */
	private boolean openingExternal = false;
	private ConfiguracaoObj configObj;
	EditText edtValorCorrida;
	EditText edtObservacao;
	RelativeLayout layAlertaDesconto;
	RelativeLayout layValorInput;
	RelativeLayout layValorTaximetro;
	RelativeLayout layAddObservacao;
	private Button btnAddObservacao;
	RelativeLayout layCupom;
	RelativeLayout layDesconto;
	RelativeLayout layTrajeto;
	RelativeLayout layValorTotal;
	TextView txtSiglaMoeda;
	TextView txtTrajetoValue;
	TextView txtDescontoPerc;
	TextView txtDescontoValue;
	TextView txtCupomInfo;
	TextView txtCupomValue;
	TextView txtValorTotalLabel;
	TextView txtValorTotalValue;
	TextView txtValorTaximetro;
	TextView txtValorTaximetroValue;
	private TextView txtTaximetro, txtDistancia, txtRegistro, txtRelogio;
	private Button btnOk, btnFichaTecnica;
	private SeekBar seekRegistro;
	/**
	 * Starts true so the first contextualizarAmbiente keeps the screen open whatever the stored
	 * status says; it is set true before each ride post and back to false when the registration or
	 * finishing callback arrives.
	 */
	private boolean mudandoStatus = true;
	private ListaConversasService listaConversasService;
	private FinalizarCorridaService finalizarCorridaService;
	private RegistrarEventoCorridaTaxistaService registroService;
	private CancelarCorridaTaxiService cancelarService;
	private MotivoCancelamentoTaxistaService motivoCancelamentoService;
	private MotivoCancelamentoObj.MotivoCancelamentoJson[] listaMotivos;
	private MotivoCancelamentoObj.MotivoCancelamentoJson motivoEscolhido;
	/**
	 * Zero means the ride has not ended. The meter thread loops only while it is zero, and
	 * updateValorCorrida uses it as a fixed end once it is set by finalizarGravadorTrajeto or
	 * restored from preferences.
	 */
	private long finalCorridaMillis = 0;
	/**
	 * Epoch milliseconds, restored from preferences per request; finalizarCorrida sends the
	 * difference between start and acceptance as the pickup duration in whole minutes.
	 */
	private long aceiteMillis;
	private long inicioCorridaMillis;
	private int POLLING_UPDATE_TIME_MS = 1000;
	private TrajetoManager trajetoManager;
	private ConfiguracaoTaxistaSetupObj configTaxistaObj;
	LocationGooglePlayRetriever locRet;
	private LinearLayout layTaximetro;
	/**
	 * Conversation targets passed to buscarConversaPrivativa; any value other than
	 * CONVERSA_PASSAGEIRO fetches the private chat with the central.
	 */
	static int CONVERSA_CENTRAL = 1;
	static int CONVERSA_PASSAGEIRO = 2;

	protected String observacao;
	/**
	 * Base fare before driver edits: the meter result or the precalculated (integral) price. A
	 * value under 0.01 makes updateValoresFimCorrida focus the field and open the keyboard.
	 */
	protected double valor_corrida_input = 0.0;
	protected double valor_corrida_final = 0.0;
	/**
	 * Amount currently in the fare field; updateValoresFimCorrida derives valor_corrida_final from
	 * it, and the text watcher compares against it to avoid recomputing the same value.
	 */
	protected double valor_corrida_cheio = 0.0;
	/**
	 * Calculated fare minus the precalculated one, set only when the difference exceeds the flag's
	 * tolerance; it is added to whatever the driver enters.
	 */
	protected float diferencaTrajeto = 0.0F;
	protected boolean exibeDiferencaTrajeto = false;
	protected double diferencaDesconto = 0.0;
	protected double diferencaCupom = 0.0;

	/**
	 * Watches call state after the call button registers it with the telephony service, marking a
	 * call as in progress only when the phone goes off-hook after this screen dialed.
	 */
	private class EndCallListener extends					PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			if (TelephonyManager.CALL_STATE_OFFHOOK == state && appVaiLigar) {
				ligando = true;
				appVaiLigar = false;
			}

			if (state == TelephonyManager.CALL_STATE_IDLE) {
				boolean logando = ligando;
			}
		}
	}

	/**
	 * A single meter thread per screen. While no end time is set it posts updateTaximetro to the
	 * UI thread and then sleeps for POLLING_UPDATE_TIME_MS. Interrupting it in onDestroy breaks
	 * the sleep with InterruptedException, which leaves the loop and ends the thread.
	 */
	Thread relogioTaximetro = new Thread() {
		public void run() {
			try {
				// Checking finalCorridaMillis here stops the ticking after drop-off, so the clock
				// and meter keep their last shown values.
				while (!isInterrupted() && finalCorridaMillis == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateTaximetro();
						}
					});
					Thread.sleep(POLLING_UPDATE_TIME_MS);
				}
			} catch (InterruptedException e) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.detalhe_corrida_taxi);
	}

	@Override
	protected void inicializarView() {
		super.inicializarView();
		configObj = ConfiguracaoObj.carregar(this);
		taxiObj = TaxiSetupObj.carregar(this);
		solObj = SolicitacaoSetupObj.carregar(this);
		configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(this);
		locRet = LocationGooglePlayRetriever.getInstance(getBaseContext());
		trajetoManager = TrajetoManager.getInstance(this);
		
		inicializarRegistroService();
		servicoFinalizar();

		// Hides the footer and both header buttons; together with the swallowed back key, the
		// driver can only leave this screen through the ride flow.
		findViewById(R.id.incFooter).setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtHeader)).setText(R.string.detalhes);
		findViewById(R.id.btnHeaderDireito).setVisibility(View.GONE);
		findViewById(R.id.btnBackHeader).setVisibility(View.GONE);
		
		TextView txtNomeBandeira = (TextView) findViewById(R.id.txtNomeBandeiraCorrida);
		// The flag name appears only when the call came through a flag that is not the app's own.
		if (this.solObj.getBandeira_chamada() != null && !this.solObj.getBandeira_chamada().getBandeira_app()) {
			txtNomeBandeira.setText(this.solObj.getBandeira_chamada().getNome());
			txtNomeBandeira.setVisibility(View.VISIBLE);
		} else {
			txtNomeBandeira.setVisibility(View.GONE);
		}
		
		txtPrevisaoDistancia = (TextView) findViewById(R.id.txtPrevisaoDistancia);
		layTaximetro  = (LinearLayout) findViewById(R.id.layTaximetro);
		layTaximetro.setVisibility(View.GONE);
		txtTaximetro  = (TextView) findViewById(R.id.txtTaximetro);
		txtDistancia  = (TextView) findViewById(R.id.txtDistancia);
		txtRelogio    = (TextView) findViewById(R.id.txtRelogio);
		
		TextView txtSolicitacao = (TextView) findViewById(R.id.txtSolicitacao);
		// When the request time formats to an empty string, its row is hidden and its text
		// cleared.
		String horaFormatada = Util.getHoraFormatada(solObj.getData_hora_solicitacao());
		if (Util.ehVazio(horaFormatada)) {
			txtSolicitacao.setVisibility(View.GONE);
			txtSolicitacao.setText("");
		} else {
			txtSolicitacao.setText(String.format(getResources().getString(R.string.dataSolicitacao), horaFormatada));
			txtSolicitacao.setVisibility(View.VISIBLE);
		}

		Button btnRota = (Button) findViewById(R.id.btnRota);
		btnRota.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		
		// Opens navigation to the pickup point, or to the destination once the passenger is on
		// board. It tries the saved preferred app first, then any installed app, and finally a
		// generic geo intent.
		btnRota.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				locRet.getCurrentGPSData();
			
				boolean mMap = Util.isMapsInstalled(DetalhesCorridaActivity.this);
				boolean mWaze = Util.isWazeInstalled(DetalhesCorridaActivity.this);
				
				double latRota;
				double lngRota;
				double latPartida = solObj.getEndereco().getLat();
				double lngPartida = solObj.getEndereco().getLng();
				RegistroCorridaObj registroCorrida = solObj.getRegistroCorrida();
				boolean openRouteApp = false;
				
				// After either boarding registration the destination is the target. A destination
				// that fails Util.invalidPosition falls back to the pickup point, as do all
				// earlier stages.
				if (registroCorrida != null && (RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(registroCorrida.getRegistro()) 
						|| RegistroCorridaEnum.PASSAGEIRO_MARCA_QUE_ENTROU.getData().equals(registroCorrida.getRegistro()))) {
					latRota  = solObj.getEndereco().getLatDesejado();
					lngRota  = solObj.getEndereco().getLngDesejado();
					if (Util.invalidPosition(latRota, lngRota)) {
						latRota = latPartida;
						lngRota = lngPartida;
					}
				} else {
					latRota = latPartida;
					lngRota = lngPartida;
				}

				// The preference holds "0" for no preferred app, "1" for Waze and "2" for Google
				// Maps. A null value is not "0", so it enters the inner checks, matches neither of
				// them, and leaves openRouteApp false.
				final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DetalhesCorridaActivity.this);
				String mapaPreferido = sp.getString("pref_default_map_route", null);
				if (!"0".equals(mapaPreferido)) {
					if ("1".equals(mapaPreferido)) {
						openRouteApp = abrirRotaWaze(latRota, lngRota);
					} else if ("2".equals(mapaPreferido)) {
						openRouteApp = abrirRotaMaps(latRota, lngRota);
					}
				}
				
				// With both apps installed a chooser is shown and openRouteApp is set true at
				// once, because the dialog reports its own failures; with only one installed that
				// app is tried directly.
				if (!openRouteApp) {
					if (mMap && mWaze) {
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						
						String[] apps = new String[] { "Waze", "Google Maps" };
						final double targetLat = latRota;
						final double targetLng = lngRota;
						
						Util.showItemsDialog(DetalhesCorridaActivity.this, "Escolha um aplicativo", apps, new android.content.DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								boolean action = false;
								String prefAction = "0";
								// Choice 0 and 1 follow the order of the apps array: Waze saves
								// "1" and Google Maps saves "2".
								if (which == 0) {
									action = abrirRotaWaze(targetLat, targetLng);
									prefAction = "1";
								} else if (which == 1) {
									action = abrirRotaMaps(targetLat, targetLng);
									prefAction = "2";
								}
								
								// Only a successful launch is stored as the default, so an app
								// that fails to open is not picked automatically next time.
								if (!action) {
									Util.showMessageAviso(DetalhesCorridaActivity.this, R.string.nenhumAppMapaInstalado);
								} else {
									SharedPreferences.Editor edite = sp.edit();
									edite.putString("pref_default_map_route", prefAction);
									edite.commit();
								}
							}
						});
						
						openRouteApp = true;
					} else if (mMap) {
						openRouteApp = abrirRotaMaps(latRota, lngRota);
					} else if (mWaze) {
						openRouteApp = abrirRotaWaze(latRota, lngRota);
					} 
				}
				
				if (!openRouteApp) {
					// Locale.ENGLISH keeps a dot as the decimal mark in the URI, giving for
					// example geo:0,0?q=-23.550520,-46.633308 rather than comma decimals.
					String geo = String.format(Locale.ENGLISH, "geo:0,0?q=%1$f,%2$f", latRota, lngRota);
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 	Uri.parse(geo));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						Util.showMessageAviso(DetalhesCorridaActivity.this, R.string.nenhumAppMapaInstalado);
					}
				}
			}
		});

		Button btnCancelar = (Button) findViewById(R.id.btnCancelar);
		// The cancel button exists only when the calling flag allows the driver to cancel from the
		// app.
		if (solObj.getBandeira_chamada() != null && solObj.getBandeira_chamada().getPermite_cancelamento_taxista_app()) {
			btnCancelar.setVisibility(View.VISIBLE);
			btnCancelar.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
			btnCancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					iniciarCancelamento();
				}
			});
		} else {
			btnCancelar.setVisibility(View.GONE);
		}
		
		btnLigar = (Button) findViewById(R.id.btnLigar);
		
		// The call button appears only when the flag exposes the passenger phone, and then its
		// label gains " - " plus the phone when one is known.
		if (solObj.getBandeira_chamada() != null && solObj.getBandeira_chamada().getExibir_telefone_passageiro()) {
			btnLigar.setVisibility(View.VISIBLE);
			btnLigar.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
			try {
				telefonePassageiro = solObj.getTelefone().trim();
			} catch (Exception e) {
			}
			btnLigar.setText(btnLigar.getText() + (Util.ehVazio(telefonePassageiro) ? "" : (" - " + telefonePassageiro)));
			btnLigar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The raw phone is read again and reduced to alphanumerics before validation.
					// appVaiLigar is raised before the dialer starts so the coming off-hook event
					// is attributed to this call; an invalid number does nothing.
					String telefone = solObj.getTelefone();
					if (Util.validarTelefone(Util.apenasAlfanumericos(telefone))) {
						PhoneStateListener phoneListener = new EndCallListener();
						TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
						telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
						String uriTelefone = "tel:"+ Util.apenasAlfanumericos(telefone);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriTelefone));
						appVaiLigar = true;
						startActivity(intent);
					}
				}
			});
		} else  {
			btnLigar.setVisibility(View.GONE);
		}

		txtRegistro   = (TextView) findViewById(R.id.txtRegistro);
		seekRegistro  = (SeekBar) findViewById(R.id.seekRegistro);
		if (android.os.Build.VERSION.SDK_INT < 14) {
			seekRegistro.setThumbOffset(8);
		}
		seekRegistro.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		// Swipe-to-confirm: dragging past 75 fires mudarEstadoCorrida once per drag, because
		// hasChangedState blocks the further calls at 76, 77 and so on. The bar snaps back to zero
		// on release and again one second after firing.
		seekRegistro.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			boolean hasChangedState = false;
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekRegistro.setProgress(0);
				hasChangedState = false;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress > 75 && !hasChangedState) {
					hasChangedState = true;
					mudarEstadoCorrida();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							seekRegistro.setProgress(0);
						}
					}, 1000);
				}
			}
		});

		
		btnFichaTecnica = (Button) findViewById(R.id.btnFichaTecnica);
		btnFichaTecnica.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetalhesCorridaActivity.this, FichaTecnicaActivity.class);
				intent.putExtra(FichaTecnicaActivity.INTENT_SOLICITACAO_ID, solObj.getSolicitacaoID());
				startActivity(intent);
			}
		});
		btnFichaTecnica.setVisibility(solObj.getBandeira_chamada() != null && solObj.getBandeira_chamada().getExibirFichaTecnica() ? View.VISIBLE : View.GONE);

		btnMensagem = (Button) findViewById(R.id.btnMensagem);
		btnMensagem.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		// When a passenger phone is known or client messaging is allowed, the driver chooses a
		// recipient; otherwise the private chat with the central opens directly.
		btnMensagem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Util.ehVazio(telefonePassageiro) || solObj.getPermite_mensagem_cliente()) {
					perguntarDestinatarioMsg();
				} else {
					buscarConversaPrivativa(CONVERSA_CENTRAL);
				}
			}
		});

		((TextView) findViewById(R.id.txtNome)).setText(solObj.getNome().toUpperCase(Util.getBrasilLocale()));
		ImageView imgApp = (ImageView) findViewById(R.id.imgAppDetalheCorrida);
		if (solObj.getSolicitacao_via_app()) {
			imgApp.setVisibility(View.VISIBLE);
		} else {
			imgApp.setVisibility(View.GONE);
		}
		
		if (solObj.getQuantidade_corridas_passageiro() != null) {
			((TextView) findViewById(R.id.txtQtdCorridas)).setText(getString(R.string.qtd_corridas_passageiro, solObj.getQuantidade_corridas_passageiro()));
		} else {
			findViewById(R.id.layQtdCorridas).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.txtNumOS)).setText(solObj.getSolicitacao().getId());
		
		// Builds the pickup text from optional parts. For example, street "Rua A", complement
		// "Apto 2", district "Centro" and nickname "Casa" give "Casa, Rua A, Apto 2 - Centro";
		// empty parts are skipped.
		TextView txtEnd = ((TextView) findViewById(R.id.txtEndereco));
		String endereco = solObj.getEndereco().getEndereco(); 
		if (!Util.ehVazio(solObj.getEndereco().getComplemento())) {
			endereco += ", " + solObj.getEndereco().getComplemento();
		}
		if (!Util.ehVazio(solObj.getEndereco().getBairro())) {
			endereco += " - " + solObj.getEndereco().getBairro();
		}
		if (!Util.ehVazio(solObj.getEndereco().getApelido_partida())) {
			endereco = solObj.getEndereco().getApelido_partida() + ", " + endereco;
		}
		txtEnd.setText(endereco);
		
		View layNota = findViewById(R.id.layNota);
		String aviso_taxista = solObj.getAviso_taxista();
		if (Util.ehVazio(aviso_taxista)) {
			layNota.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.txtNota)).setText(aviso_taxista);
			layNota.setVisibility(View.VISIBLE);
		}

		View layPagamento = findViewById(R.id.layPagamento);
		// The payment row is hidden when the formatted payment type is null or empty.
		String pagamento = Util.formatTipoPagamento(solObj.getTipo_pagamento_tipo(), solObj.getEmpresa(), solObj.getPerc_desconto(), this);
		if (pagamento == null || pagamento.length() <= 0) {
			layPagamento.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.txtPagamento)).setText(pagamento);
		}

		View layObs = findViewById(R.id.layObservacao);
		String observacao = solObj.getEndereco().getObservacao();
		if (Util.ehVazio(observacao)) {
			layObs.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.txtObs)).setText(observacao);
			layObs.setVisibility(View.VISIBLE);
		}

		View layRefPartida = findViewById(R.id.layRefPartida);
		String referencia_partida = solObj.getReferencia_partida();
		if (Util.ehVazio(referencia_partida)) {
			layRefPartida.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.txtRefPartida)).setText(referencia_partida);
			layRefPartida.setVisibility(View.VISIBLE);
		}
		
		// The scroll container is revealed only after every field above has been filled.
		findViewById(R.id.scroll).setVisibility(View.VISIBLE);
	}

	/**
	 * Advances the ride one step. The three stored objects are reloaded first because callbacks
	 * may have saved newer state since the screen was built. The event is then addressed with the
	 * server token, request id and driver id.
	 */
	private void mudarEstadoCorrida() {

		solObj = SolicitacaoSetupObj.carregar(DetalhesCorridaActivity.this);
		configObj = ConfiguracaoObj.carregar(DetalhesCorridaActivity.this);
		taxiObj = TaxiSetupObj.carregar(DetalhesCorridaActivity.this);

		final RegistrarEventoCorridaTaxistaObj obj = new RegistrarEventoCorridaTaxistaObj();
		obj.setUser_id(configObj.getRegistroServidor().getToken());
		obj.setId(solObj.getSolicitacaoID());
		obj.setTaxista_id(taxiObj.getTaxistaID());

		// The next step is derived from the stored request. When none is returned, the base
		// recontextualizarApp is called instead of posting anything.
		String proximoRegistroTaxista = RegistroCorridaEnum.getProximoRegistroTaxista(solObj);
		if (!Util.ehVazio(proximoRegistroTaxista)) {
			obj.setRegistro(proximoRegistroTaxista);

			// Drop-off is not posted through registroService. The recorder is stopped first,
			// fixing the end time. A fare panel follows when a value is required, a precalculated
			// value exists or the flag uses a virtual meter; otherwise finishing is sent with an
			// empty payload.
			if (RegistroCorridaEnum.SAIDA_PASSAGEIRO.getData().equals(proximoRegistroTaxista)) {
				finalizarGravadorTrajeto();
				if (solObj.getRequerValor() || !Util.ehVazio(solObj.getValor_corrida())
						|| (solObj.getBandeira_chamada() != null && solObj.getBandeira_chamada().isTaximetroVirtual())) {
					setValorCorrida(); // Corte para entrada do valor da corrida
				} else {
					finalizarCorrida();
				}
			} else {
				// mudandoStatus is raised before posting so a resume or push arriving meanwhile
				// does not close the screen; the address is refreshed right away from the current
				// stored step.
				mudandoStatus = true;
				registroService.enviar(obj);
				mostrarEnderecoRelevante();
			}
		} else {
			recontextualizarApp();
		}
	}
	
	@SuppressLint("InflateParams")
	protected void perguntarDestinatarioMsg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(DetalhesCorridaActivity.this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.escolher_sms_msg, null);
		builder.setView(dialogView);
		final AlertDialog alertDialog = builder.create();
		final TextView txtTitulo = (TextView) dialogView.findViewById(R.id.txtTitle);
		final ListView listView = (ListView) dialogView.findViewById(R.id.list);
		listView.setVisibility(View.GONE);
		final Button btnPassageiro = (Button) dialogView.findViewById(R.id.btnPassageiro);
		btnPassageiro.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		if (solObj.getPermite_mensagem_cliente()) {
			btnPassageiro.setText(R.string.passageiro);
		} else {
			btnPassageiro.setText(R.string.sms_passageiro);
		}
		
		Button btnCancelar = (Button) dialogView.findViewById(R.id.btnCancelar);
		btnCancelar.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		final Button btnCentral = (Button) dialogView.findViewById(R.id.btnCentral);
		btnCentral.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		btnCentral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				buscarConversaPrivativa(CONVERSA_CENTRAL);
			}
		});
		btnPassageiro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (solObj.getPermite_mensagem_cliente()) {
					alertDialog.dismiss();
					buscarConversaPrivativa(CONVERSA_PASSAGEIRO);
				} else {
					listView.startAnimation(AnimationUtils.loadAnimation(DetalhesCorridaActivity.this, R.anim.anim_slide_up));
					btnPassageiro.startAnimation(AnimationUtils.loadAnimation(DetalhesCorridaActivity.this, R.anim.anim_slide_exit_up));
					btnPassageiro.setVisibility(View.GONE);
					btnCentral.setVisibility(View.GONE);
					btnCentral.setAnimation(AnimationUtils.loadAnimation(DetalhesCorridaActivity.this, R.anim.anim_slide_exit_up));
					listView.setVisibility(View.VISIBLE);
					txtTitulo.setText(R.string.escolha_msg_sms);
					escolherSMSMensagem();
				}
			}

			// Picks the template array by vehicle type: moto taxi, executive car, or taxi
			// otherwise. A tapped template gets " - ", the model label and model, "; ", and the
			// plate label and plate appended. It is handed to the messaging app through an smsto
			// intent addressed to telefonePassageiro.
			private void escolherSMSMensagem() {
				Context context = getBaseContext();
				String[] arraySMSMsgs;
				int arrayRes;
				if (Util.isMotoTaxi(context)) {
					arrayRes = R.array.sms_msg_array_moto;
				} else if (Util.isTaxiExecutivo(context)) {
					arrayRes = R.array.sms_msg_array_carro;
				} else {
					arrayRes = R.array.sms_msg_array_taxi;
				}
				arraySMSMsgs = getResources().getStringArray(arrayRes);
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(DetalhesCorridaActivity.this, android.R.layout.simple_list_item_1, arraySMSMsgs);
				listView.setAdapter(adapter);
				final String[] arrayFinal = arraySMSMsgs;
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
						alertDialog.dismiss();
						String msg = arrayFinal[index] + " - "
								+ getResources().getString(R.string.modelo)
								+ taxiObj.getModelo() + "; "
								+ getResources().getString(R.string.placa)
								+ taxiObj.getPlaca();
						Toast.makeText(DetalhesCorridaActivity.this, R.string.enviando_sms, Toast.LENGTH_SHORT).show();
						Uri uri = Uri.parse("smsto:" + telefonePassageiro);
						Intent i = new Intent(Intent.ACTION_SENDTO, uri);
						i.putExtra("sms_body", msg);
						startActivity(i);
					}
				});
			}
		});
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		if (Util.isRunning(DetalhesCorridaActivity.this)) {
			alertDialog.show();
		}
	}
	
	/**
	 * The passenger chat opens MensagensActivity directly. The central chat lazily creates one
	 * ListaConversasService, reused on later taps, fetches the driver's conversations with a
	 * progress indicator, and opens the first one that is not a group.
	 */
	protected void buscarConversaPrivativa(int tipoConversa) {
		if (tipoConversa == CONVERSA_PASSAGEIRO) {
			Intent intent = new Intent(DetalhesCorridaActivity.this, MensagensActivity.class);
			intent.putExtra("br.com.belrenex.drivermachine.message_chat_push", Boolean.FALSE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		} else {
			if (listaConversasService == null) {
				listaConversasService = new ListaConversasService(DetalhesCorridaActivity.this, new ICallback() {
					@Override
					public void callback(String msgErro, Serializable resposta) {
						boolean erro = true;
						if (resposta != null) {
							ListaConversasObj obj = (ListaConversasObj) resposta;
							if (obj.isSuccess()) {
								Conversa[] response = obj.getResponse();
								Conversa privativa = null;
								// Only the first non-group conversation is used; when none exists
								// the driver is told no private conversation is available.
								for (Conversa item : response) {
									if (!item.isGrupo()) {
										privativa = item;
										break;
									}
								}
								if (privativa != null) {
									erro = false;
									Intent intent = new Intent(DetalhesCorridaActivity.this, MensagensActivity.class);
									intent.putExtra("br.com.belrenex.drivermachine", privativa);
									intent.putExtra("br.com.belrenex.drivermachine.message_chat_push", Boolean.FALSE);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(intent);
								} else {
									Util.showMessageAviso(DetalhesCorridaActivity.this,
											getResources().getString(R.string.conversaPrivativaNaoDisponivel));
								}
							}
						}
						// Service errors are shown only when they carry a non-empty message;
						// otherwise a failed fetch passes silently.
						if (erro) {
							if (!Util.ehVazio(msgErro)) {
								Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
							}
						}
					}
				});
			}
			ListaConversasObj obj = new ListaConversasObj();
			obj.setTaxista_id(taxiObj.getTaxistaID());
			listaConversasService.setShowProgress(true);
			listaConversasService.enviar(obj);
		}
	}

	/**
	 * The estimated distance and time to the passenger show only before any registration.
	 * Afterwards the row becomes INVISIBLE, keeping its space.
	 */
	private void mostrarDistancia() {
		RegistroCorridaObj registroCorrida = this.solObj.getRegistroCorrida();
		if (registroCorrida == null || Util.ehVazio(registroCorrida.getRegistro())) {
			apresentarDistanciaTempo(solObj.getEstimativaKmPassageiro(), solObj.getEstimativaSegundosPassageiro());
		} else {
			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds the fare panel. The visibility guard turns repeat calls, from the swipe and from a
	 * resumed screen, into no-ops. Because the panel is shown only at the very end, the early
	 * return on invalid timestamps leaves it hidden so a later call can retry.
	 */
	private void setValorCorrida() {

		final View layValorCorrida = findViewById(R.id.layValorCorrida);
		if (layValorCorrida.getVisibility() == View.VISIBLE)
			return;
		
		txtSiglaMoeda = (TextView) findViewById(R.id.txtSiglaMoeda);
		txtDescontoPerc = (TextView) findViewById(R.id.txtDescontoPerc);
		txtDescontoValue = (TextView) findViewById(R.id.txtDescontoValue);
		txtTrajetoValue = (TextView) findViewById(R.id.txtTrajetoValue);
		txtCupomInfo = (TextView) findViewById(R.id.txtCupomInfo);
		txtCupomValue = (TextView) findViewById(R.id.txtCupomValue);
		txtValorTotalLabel = (TextView) findViewById(R.id.txtValorTotalLabel);
		txtValorTotalValue = (TextView) findViewById(R.id.txtValorTotalValue);
		txtValorTaximetro = (TextView) findViewById(R.id.txtValorTaximetro);
		txtValorTaximetroValue = (TextView) findViewById(R.id.txtValorTaximetroValue);
		layDesconto = (RelativeLayout) findViewById(R.id.layDesconto);
		layTrajeto = (RelativeLayout) findViewById(R.id.layTrajeto);
		layCupom = (RelativeLayout) findViewById(R.id.layCupom);
		layValorTaximetro = (RelativeLayout) findViewById(R.id.layValorTaximetro);
		layValorInput = (RelativeLayout) findViewById(R.id.layValorInput);
		layAddObservacao = (RelativeLayout) findViewById(R.id.layAddObservacao);
		layValorTotal = (RelativeLayout) findViewById(R.id.layValorTotal);
		layAlertaDesconto = (RelativeLayout) findViewById(R.id.layAlertaDesconto);
		btnAddObservacao = (Button) findViewById(R.id.btnAddObservacao);
		btnAddObservacao.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		// Reveals the observation field, focuses it and opens the keyboard after 50 ms so the
		// field is ready to receive it.
		btnAddObservacao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layAddObservacao.setVisibility(View.VISIBLE);
				btnAddObservacao.setVisibility(View.GONE);
				edtObservacao.requestFocus();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ManagerUtil.showSoftKeyboard(DetalhesCorridaActivity.this);
					}
				}, 50);
			}
		});
		
		btnOk = (Button) findViewById(R.id.btnEnviarValor);
		btnOk.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		edtValorCorrida = (EditText) findViewById(R.id.edtValorCorrida);
		// The mask keeps two decimal places while the driver types.
		edtValorCorrida.addTextChangedListener(EditTextMask.insert(edtValorCorrida, 2));
		edtObservacao = (EditText) findViewById(R.id.edtObservacao);
		
		// While a trip variation is shown the field is not focusable, so a tap offers to drop the
		// variation. Yes clears diferencaTrajeto, hides its row, unlocks and focuses the field,
		// and recomputes from valor_corrida_input.
		edtValorCorrida.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!edtValorCorrida.isFocusable() && exibeDiferencaTrajeto) {

					AlertDialog.Builder builder = new AlertDialog.Builder(DetalhesCorridaActivity.this);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(R.string.aviso);
					builder.setMessage(R.string.alerta_alterar_valor_com_variacao);
					builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							exibeDiferencaTrajeto = false;
							diferencaTrajeto = 0;
							layTrajeto.setVisibility(View.GONE);
							edtValorCorrida.setFocusable(true);
							edtValorCorrida.setFocusableInTouchMode(true);
							edtValorCorrida.requestFocus();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									ManagerUtil.showSoftKeyboard(DetalhesCorridaActivity.this);
								}
							}, 500);
							updateValoresFimCorrida(valor_corrida_input);
						}
					});
					builder.setNegativeButton("N\u00e3o", null);
					builder.show();
				}
			}
		});

		edtValorCorrida.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence texto, int arg1, int arg2,
					int arg3) {
				// Turns text like 1.234,56 into 1234.56 by removing dots and replacing the comma.
				// A recompute runs only when the result differs from valor_corrida_cheio by more
				// than 0.01, which stops the loop when updateValoresFimCorrida writes the
				// formatted value back.
				String s = edtValorCorrida.getText().toString().trim().replace(".", "").replace(",", ".");
				if (Util.ehVazio(s)) {
					return;
				}
				double parseDouble = Double.parseDouble(s);
				if (Math.abs(valor_corrida_cheio-parseDouble) > 0.01) {
					updateValoresFimCorrida(parseDouble);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
		if (solObj.temDesconto()) {
			layDesconto.setVisibility(View.VISIBLE);
		} else {
			layDesconto.setVisibility(View.GONE);
		}
		
		if (solObj.temCupom()) {
			layCupom.setVisibility(View.VISIBLE);
		} else {
			layCupom.setVisibility(View.GONE);
		}
		
		// The label tells the driver whether the shown base came from a precalculated price or
		// from the meter.
		if (!Util.ehVazio(solObj.getValor_corrida())) {
			txtValorTaximetro.setText(R.string.valor_precalculado);
		} else {
			txtValorTaximetro.setText(R.string.valor_taximetro);
		}
		
		// Each opening of the panel starts from zero values and zero differences before
		// recalculating.
		valor_corrida_input = 0;
		valor_corrida_final = 0;
		
		diferencaDesconto = 0;
		diferencaCupom = 0;
		diferencaTrajeto = 0;
		
		// Inputs for the meter formula: distance, stop time converted from seconds to minutes, and
		// ride duration in whole minutes, truncated, so 125000 ms becomes 2 minutes.
		double distanciaCorridaPercorrida = trajetoManager.getTrajetoEmAndamento().getDistanciaPercorrida();
		int latenciaTempoParado = trajetoManager.getTrajetoEmAndamento().getTempoParado();
		long diff = finalCorridaMillis - inicioCorridaMillis;
		long duracaoCorrida = TimeUnit.MILLISECONDS.toMinutes(diff);
		
		// The variation check runs only for a variable precalculated fare. The base price is the
		// integral price when a discount or coupon applies. Example: base 20.00, calculated 24.00
		// and an upward tolerance of 10 give |4/20| = 0.20 > 0.10, so the variation shows,
		// diferencaTrajeto becomes 4.00 and the field locks.
		if (!Util.ehVazio(solObj.getValor_corrida()) && solObj.isPreCalculadoVariavel()) {
			float valor_pre = Float.parseFloat(solObj.temDesconto() || solObj.temCupom() ? solObj.getValor_corrida_integral() : solObj.getValor_corrida());
			float valor_calculado = (float) Util.calcularValorCorrida(distanciaCorridaPercorrida, duracaoCorrida, TimeUnit.SECONDS.toMinutes(latenciaTempoParado), solObj.getTarifaCategoria());
			float percentualVariacaoTotal = 0;
			if (valor_calculado >= valor_pre) {
				percentualVariacaoTotal = solObj.getBandeira_chamada().getPercentual_variacao_recalculo_corrida_maior().floatValue();
			} else {
				percentualVariacaoTotal = solObj.getBandeira_chamada().getPercentual_variacao_recalculo_corrida_menor().floatValue();
			}
			
			// A base of 0.01 or less always counts as varied, which also keeps the ratio from
			// dividing by zero.
			if (valor_pre <= 0.01 ||
					Math.abs((valor_calculado-valor_pre)/valor_pre) > (percentualVariacaoTotal/100f)) {
				exibeDiferencaTrajeto = true;
				edtValorCorrida.setClickable(true);
				diferencaTrajeto = valor_calculado - valor_pre;
				edtValorCorrida.setFocusable(false);
			}
		}
		
		// A fixed fare, precalculated or virtual meter with a tariff, that the flag forbids
		// editing hides the input and shows the value as text. Its meter row is hidden too when no
		// discount, coupon or variation changes it. An editable fare hides the total row in that
		// same unchanged case.
		if ((!Util.ehVazio(solObj.getValor_corrida()) || (solObj.getBandeira_chamada().isTaximetroVirtual() && solObj.hasTarifaCategoria()))
				&& !solObj.getBandeira_chamada().getPermite_alterar_valor_pre()) {
			
			layValorInput.setVisibility(View.GONE);
			txtValorTaximetroValue.setVisibility(View.VISIBLE);
			
			if (!solObj.temCupom() && !solObj.temDesconto() && !exibeDiferencaTrajeto) {
				layValorTaximetro.setVisibility(View.GONE);
			}
		} else if (Util.ehVazio(solObj.getValor_corrida()) || solObj.getBandeira_chamada().getPermite_alterar_valor_pre()) {
			if (!solObj.temCupom() && !solObj.temDesconto() && !exibeDiferencaTrajeto) {
				layValorTotal.setVisibility(View.GONE);
			}
		}
		
		layTrajeto.setVisibility(exibeDiferencaTrajeto ? View.VISIBLE : View.GONE);
		
		// Seeds the values. A precalculated fare sets the final from the stored value, with the
		// integral price, discount and coupon amounts as the base when either applies. A virtual
		// meter computes the value from the recorded route.
		if (!Util.ehVazio(solObj.getValor_corrida())) {
			valor_corrida_final = Double.parseDouble(solObj.getValor_corrida());
			
			if (solObj.temDesconto() || solObj.temCupom()) {
				valor_corrida_input = Double.parseDouble(solObj.getValor_corrida_integral());
				if (solObj.temDesconto()) {
					diferencaDesconto = Double.parseDouble(solObj.getValor_desconto());
				}
				if (solObj.temCupom()) {
					diferencaCupom = Double.parseDouble(solObj.getValor_cupom());
				}
			} else {
				valor_corrida_input = valor_corrida_final;
			}
		} else if (solObj.getBandeira_chamada().isTaximetroVirtual() && solObj.hasTarifaCategoria()) {
			
			// A missing or reversed start or end time is reported to Crashlytics with both
			// timestamps, and the panel stays hidden rather than showing a fare built from a bogus
			// duration.
			if (finalCorridaMillis == 0 || inicioCorridaMillis == 0 || finalCorridaMillis < inicioCorridaMillis) {
				Crashlytics.setLong("finalCorridaMillis", finalCorridaMillis);
				Crashlytics.setLong("inicioCorridaMillis", inicioCorridaMillis);
				Crashlytics.logException(new Exception("Erro C\u00e1lculo Corrida: Dura\u00e7\u00e3o inv\u00e1lida"));
				return;
			}
			
			if (exibeDiferencaTrajeto) {
				valor_corrida_input = Double.parseDouble(solObj.getValor_corrida_integral());
				valor_corrida_final = Util.calcularValorCorrida(distanciaCorridaPercorrida, duracaoCorrida, TimeUnit.SECONDS.toMinutes(latenciaTempoParado), solObj.getTarifaCategoria());
			} else {
				valor_corrida_input = Util.calcularValorCorrida(distanciaCorridaPercorrida, duracaoCorrida, TimeUnit.SECONDS.toMinutes(latenciaTempoParado), solObj.getTarifaCategoria());
				valor_corrida_final = valor_corrida_input;
			}
		}
		
		String sigla_moeda = ConfiguracaoTaxistaSetupObj.carregar(this).getSiglaMoeda();
		final String sigla_final = sigla_moeda;
		
		txtSiglaMoeda.setText(sigla_moeda);
		// Measuring with 0,0 (unspecified) gives the currency label's natural width before layout.
		// The fare text is then padded by that width, or by at least 40 px, so digits never sit
		// under the symbol.
		txtSiglaMoeda.measure(0,0);
		edtValorCorrida.setPadding(Math.max(40, txtSiglaMoeda.getMeasuredWidth()), edtValorCorrida.getPaddingTop(), edtValorCorrida.getPaddingRight(), edtValorCorrida.getPaddingBottom());
		updateValoresFimCorrida(valor_corrida_input);
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A request already cancelled or finalized ignores the button, so a late tap
				// cannot post a second finish.
				if (StatusSolicitacaoEnum.CANCELADO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())
						|| StatusSolicitacaoEnum.FINALIZADO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
					return;
				}
				observacao = edtObservacao.getText().toString();
				// For editable fares the trimmed text is written back with the caret kept, and
				// mirrored into the meter text. A fare under 0.01 is refused silently.
				if (solObj.getBandeira_chamada().getPermite_alterar_valor_pre() || Util.ehVazio(solObj.getValor_corrida())) {
					String valorTexto = edtValorCorrida.getText().toString().trim();
					int selectionEnd = edtValorCorrida.getSelectionEnd();
	
					edtValorCorrida.setText(valorTexto);
					txtValorTaximetroValue.setText(sigla_final + " " + valorTexto);
					edtValorCorrida.setSelection(Math.min(selectionEnd, valorTexto.length()));
					
					if (valor_corrida_cheio < 0.01) {
						return;
					}

					String strValorConfirmacao = Util.getValorConfirmacao(DetalhesCorridaActivity.this);
					
					// The low-fare threshold defaults to 3.20. A configured value has its number
					// extracted and divided by 100, so 500 gives 5.00. Any parse failure keeps the
					// default.
					Double valor_confirmacao = 3.20d;
					
					if (!Util.ehVazio(strValorConfirmacao)) {
						try {
							valor_confirmacao = new Double(Util.extractOnlyNumbers(strValorConfirmacao)) / 100d;
						} catch (Exception e) {
						}
					}
					
					// Confirmation is asked only for a manually entered fare, one with no
					// precalculated value, at or below the threshold.
					if (valor_corrida_cheio <= valor_confirmacao && Util.ehVazio(solObj.getValor_corrida())) {
						confirmarValor();
						return;
					}
				}
				
				enviarValor();
			}

			// Shows the final amount with the driver's currency; Yes sends it, No leaves the panel
			// open for correction.
			private void confirmarValor() {
				ConfiguracaoTaxistaSetupObj configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(DetalhesCorridaActivity.this);
				String siglaMoeda = configTaxistaObj.getSiglaMoeda();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(DetalhesCorridaActivity.this);
				builder.setTitle(R.string.aviso);
				builder.setMessage(
						String.format(getResources().getString(R.string.confirmarValorBaixo),
								Util.formatarMoeda(valor_corrida_final, siglaMoeda)));
				builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						enviarValor();
					}
				});
				builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				builder.create().show();
			}
		});

		layValorCorrida.setVisibility(View.VISIBLE);
	}

	/**
	 * Recomputes every total from an entered amount. The amount becomes valor_corrida_cheio and
	 * the trip difference is added. Then the percentage discount is applied, held at the tariff
	 * minimum unless the flag says discounts ignore it, and last the coupon. Each deduction is
	 * kept as a positive difference for display and sending.
	 */
	protected void updateValoresFimCorrida(double valor) {
		
		valor_corrida_cheio = valor;
		valor_corrida_final  = valor_corrida_cheio + diferencaTrajeto;
		
		if (solObj.temDesconto()) {
			double valor_com_desconto = Util.aplicarDesconto(valor_corrida_final, solObj.getPerc_desconto());
			if (solObj.getBandeira_chamada() != null && !solObj.getBandeira_chamada().getDesconto_ignora_valor_minimo()) {
				// Verifica se o desconto ficou abaixo do valor m\u00ednimo da tarifa e impede o valor
				if (valor_com_desconto < solObj.getTarifaCategoria().getValor_minimo()) {
					
					// Example with a minimum of 10: a fare of 11 discounted to 9.90 is raised to
					// 10, leaving a difference of 1. A fare of 8, already under the minimum, gets
					// no discount and a difference of 0. The alert row is shown in both cases.
					if (valor_corrida_final < solObj.getTarifaCategoria().getValor_minimo()) {
						// Valor ja abaixo do minimo: nao aplica desconto
						valor_com_desconto = valor_corrida_final;
					} else {
						valor_com_desconto = solObj.getTarifaCategoria().getValor_minimo();
					}
					layAlertaDesconto.setVisibility(View.VISIBLE);
				} else {
					layAlertaDesconto.setVisibility(View.GONE);
				}
			}
			diferencaDesconto = Math.abs(valor_corrida_final-valor_com_desconto);
			valor_corrida_final = valor_com_desconto;
		}
		
		if (solObj.temCupom()) {
			if (DetalhesCorridaJson.TipoCupomEnum.VALOR == solObj.getTipoCupom()) {
				// Desconto em R$
				diferencaCupom = Math.min(valor_corrida_final, solObj.getCupom().getValorDesconto().doubleValue());
				valor_corrida_final = valor_corrida_final - diferencaCupom;
			} else {
				// Desconto em %
				double valor_com_desconto_cupom = Util.aplicarDesconto(valor_corrida_final, solObj.getCupom().getPerc_desconto());
				diferencaCupom = Math.abs(valor_corrida_final-valor_com_desconto_cupom);
				valor_corrida_final = valor_com_desconto_cupom;
			}
		}
		
		String sigla_moeda = configTaxistaObj.getSiglaMoeda();
		String valorCorrida_cheio_formatado = Util.formatarMoeda(this.valor_corrida_cheio, "");
		// The field is rewritten only when its text differs from the formatted amount, avoiding a
		// needless text-change event.
		if (!edtValorCorrida.getText().toString().trim().equals(valorCorrida_cheio_formatado)) {
			edtValorCorrida.setText(valorCorrida_cheio_formatado);
		}

		txtValorTaximetroValue.setText(Util.formatarMoeda(this.valor_corrida_cheio, sigla_moeda));
		
		edtValorCorrida.setSelection(edtValorCorrida.getText().length());
		// Focus and keyboard are forced only when the base is under 0.01, so the driver must type
		// a value, and only if the field is enabled and not already focused.
		if (edtValorCorrida.isEnabled() && !edtValorCorrida.hasFocus() && valor_corrida_input < 0.01) {
			edtValorCorrida.requestFocus();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ManagerUtil.showSoftKeyboard(DetalhesCorridaActivity.this);
				}
			}, 50);
		}
		
		if (exibeDiferencaTrajeto) {
			txtTrajetoValue.setText(Util.formatarMoeda(diferencaTrajeto, sigla_moeda));
		}
		
		if (solObj.temDesconto()) {
			txtDescontoValue.setText(Util.formatarMoeda(-diferencaDesconto, sigla_moeda));
			txtDescontoPerc.setText(getString(R.string.valor_off, solObj.getPerc_desconto()));
		}
		
		if (solObj.temCupom()) {
			txtCupomValue.setText(Util.formatarMoeda(-diferencaCupom, sigla_moeda));
			txtCupomInfo.setText(solObj.getCupom().getCodigo());
		}
		
		txtValorTotalValue.setText(Util.formatarMoeda(valor_corrida_final, sigla_moeda));
	}

	/**
	 * Builds the finishing payload. Coupon and discount amounts, plus the integral value (entered
	 * amount plus trip difference), go only when either applies. Meter and original meter values
	 * go only for editable or non-precalculated fares. The final value always goes, each formatted
	 * to two decimals, so 27.5 becomes 27.50 before Util.formatValue.
	 */
	protected void enviarValor() {
		FinalizarCorridaObj obj = new FinalizarCorridaObj();
		if (solObj.temCupom() || solObj.temDesconto()) {
			if (solObj.temCupom()) {
				obj.getSolicitacao().setValor_cupom(Util.formatValue(String.format("%1$.2f", diferencaCupom)));
			}
			if (solObj.temDesconto()) {
				obj.getSolicitacao().setValor_desconto(Util.formatValue(String.format("%1$.2f", diferencaDesconto)));
			}
			obj.getSolicitacao().setValor_corrida_integral(Util.formatValue(String.format("%1$.2f", valor_corrida_cheio+diferencaTrajeto)));
		}
		if (Util.ehVazio(solObj.getValor_corrida()) || solObj.getBandeira_chamada().getPermite_alterar_valor_pre()) {
			obj.getSolicitacao().setValor_taximetro(Util.formatValue(String.format("%1$.2f", valor_corrida_cheio)));
			obj.getSolicitacao().setValor_taximetro_original(Util.formatValue(String.format("%1$.2f", valor_corrida_input)));
		}
		
		obj.getSolicitacao().setValor_corrida(Util.formatValue(String.format("%1$.2f", valor_corrida_final)));
		
		if (!Util.ehVazio(observacao)) {
			obj.getSolicitacao().setObservacao_taxista(observacao);
		}
		finalizarCorrida(obj);
	}

	/**
	 * Finishes with an empty payload, used when no fare is collected and when the server confirms
	 * a drop-off registration.
	 */
	protected void finalizarCorrida() {
		finalizarCorrida(new FinalizarCorridaObj());
	}
	
	/**
	 * Fills the payload's identity fields and clears the authorization number. It adds the current
	 * position as destination and both encoded routes: pickup under ACEITO, ride under
	 * EM_ANDAMENTO. Durations go in whole minutes; for example, acceptance 420000 ms before start
	 * gives a pickup duration of 7.
	 */
	protected void finalizarCorrida(FinalizarCorridaObj obj) {
		if (solObj == null) {
		 	solObj = SolicitacaoSetupObj.carregar(DetalhesCorridaActivity.this);
		}

		obj.setUser_id(configObj.getRegistroServidor().getToken());
		obj.getSolicitacao().setId(solObj.getSolicitacaoID());
		obj.getSolicitacao().setNumero_autorizacao(null);
		obj.getSolicitacao().setTaxista_id(taxiObj.getTaxistaID());

		GPSDataObj currentGPSData = locRet.getCurrentGPSData();
		obj.getSolicitacao().setLat_destino(currentGPSData.getLatitude());
		obj.getSolicitacao().setLng_destino(currentGPSData.getLongitude());
		
		obj.getSolicitacao().setTrajeto_passageiro(trajetoManager.getTrajetoCodificado(StatusSolicitacaoEnum.ACEITO));
		obj.getSolicitacao().setTrajeto_corrida(   trajetoManager.getTrajetoCodificado(StatusSolicitacaoEnum.EM_ANDAMENTO));

		obj.getSolicitacao().setDuracao_passageiro_taximetro_virtual(TimeUnit.MILLISECONDS.toMinutes(inicioCorridaMillis - aceiteMillis));
		obj.getSolicitacao().setDistancia_passageiro_taximetro_virtual(trajetoManager.getTrajetoAceito().getDistanciaPercorrida());
		obj.getSolicitacao().setDuracao_taximetro_virtual(TimeUnit.MILLISECONDS.toMinutes(finalCorridaMillis - inicioCorridaMillis));
		obj.getSolicitacao().setTempo_parado_taximetro_virtual(TimeUnit.SECONDS.toMinutes(trajetoManager.getTrajetoEmAndamento().getTempoParado()));
		obj.getSolicitacao().setDistancia_taximetro_virtual(trajetoManager.getTrajetoEmAndamento().getDistanciaPercorrida());
		// Raised before posting so contextualizarAmbiente keeps the screen while the finish is in
		// flight.
		mudandoStatus = true;
		finalizarCorridaService.enviar(obj);
	}

	/**
	 * The finish callback clears mudandoStatus and handles the reply on the UI handler. In-app
	 * card payments end at once when paid or pending, with a sound; refused or other statuses end
	 * after the driver dismisses a message. Other payments end directly. On failure the error is
	 * logged and shown, and the screen stays so the driver can retry.
	 */
	private void servicoFinalizar() {
		finalizarCorridaService = new FinalizarCorridaService(this, new ICallback() {
			@Override
			public void callback(String msgErro, Serializable resposta) {
				mudandoStatus = false;
				DetalhesCorridaActivity.this.handler.post(new Runnable() {

					@Override
					public void run() {
						boolean erro = true;
						if (resposta != null) {
							FinalizarCorridaObj obj = (FinalizarCorridaObj) resposta;
							if (obj.isSuccess()) {
								if (TipoPagamentoEnum.CARTAO_APP.getSigla().equals(solObj.getTipo_pagamento_tipo())) {
									String status_pagamento = obj.getResponse().getStatus_pagamento();
									if (FinalizarCorridaObj.STATUS_PAGAMENTO_PAGO.equals(status_pagamento)
											|| FinalizarCorridaObj.STATUS_PAGAMENTO_PENDENTE.equals(status_pagamento)) {
										ManagerUtil.playPagamentoRealizado(DetalhesCorridaActivity.this);
										encerrarCorrida();
										return;
									} 

									if (FinalizarCorridaObj.STATUS_PAGAMENTO_RECUSADO.equals(status_pagamento)) {
										Util.showMessage(DetalhesCorridaActivity.this, R.string.aviso, 0, R.string.pagamentoCartaoRecusado, new ICallback() {
											@Override
											public void callback(String msg, Serializable res) {
												encerrarCorrida();
											}
										});
									} else {
										Util.showMessage(DetalhesCorridaActivity.this, R.string.aviso, 0,
												R.string.erroFinalizacaoCorridaPagamento, new ICallback() {
													@Override
													public void callback(String msg, Serializable res) {
														encerrarCorrida();
													}
												});
									}
									return;
								}
								
								encerrarCorrida();
								return;
							}
						}
						if (erro) {
							if (!Util.ehVazio(msgErro)) {
								Crashlytics.log("DetalhesCorridaActivity.servicoFinalizar(): " + msgErro);
								Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * On success the returned step is stored and saved. Drop-off sends the finish, boarding starts
	 * the recorder, and the button label and address refresh. Any failure, including an incomplete
	 * post, ends in recontextualizarApp, after the error message is dismissed when there is one.
	 */
	private void inicializarRegistroService() {
		registroService = new RegistrarEventoCorridaTaxistaService(this, new ICallbackIncompletePost() {
			@Override
			public void callback(String msgErro, Serializable resposta) {
				mudandoStatus = false;
				DetalhesCorridaActivity.this.handler.post(new Runnable() {
					@Override
					public void run() {
						boolean erro = true;
						if (resposta != null) {
							RegistrarEventoCorridaTaxistaObj obj = (RegistrarEventoCorridaTaxistaObj) resposta;
							if (obj.isSuccess()) {
								erro = false;
								RegistroCorridaObj registroCorrida = new RegistroCorridaObj();
								registroCorrida.setRegistro(obj.getRegistro());
								solObj.setRegistroCorrida(registroCorrida);
								solObj.salvarRegistro(DetalhesCorridaActivity.this);
								
								if (RegistroCorridaEnum.SAIDA_PASSAGEIRO.getData().equals(registroCorrida.getRegistro())) {
									finalizarCorrida();
								} else {
									if (RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(registroCorrida.getRegistro()) || RegistroCorridaEnum.PASSAGEIRO_MARCA_QUE_ENTROU.getData().equals(registroCorrida.getRegistro())) {
										iniciarGravadorTrajeto();
									}
									mostrarTextoBotaoRegistro();
									mostrarEnderecoRelevante();
								}
								return;
							}
						}
						if (erro) {
							if (!Util.ehVazio(msgErro)) {
								Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro, new ICallback() {
									
									@Override
									public void callback(String msg, Serializable res) {
										recontextualizarApp();
									}
								});
							} else {
								recontextualizarApp();
							}
						}
					} 
				});
			}
			
			@Override
			public void onIncompletePost(Throwable e) {
				recontextualizarApp();
			}
		});
	}

	/**
	 * Hands the driver id, request id and current position, as strings, to a background service.
	 * It then marks the request FINALIZADO locally with empty name and client message, and frees
	 * the taxi. requerFinalizacao is read before the status is rewritten and decides whether the
	 * main screen redirects to authorization.
	 */
	private void encerrarCorrida() {
		GPSDataObj destino = locRet.getCurrentGPSData(); // o endereco de destino e a distancia do trajeto seguem em segundo plano
		startService(new Intent(this, TaxiFinalizacaoCorridaAndroidService.class).putExtra("taxista_id", taxiObj.getTaxistaID()).putExtra("solicitacao_id", solObj.getSolicitacaoID())
				.putExtra("latitude", String.valueOf(destino.getLatitude())).putExtra("longitude", String.valueOf(destino.getLongitude())));
		boolean requerirFinalizacao = solObj.getRequerFinalizacao();
		SolicitarTaxiObj.StatusSolicitacaoObj statusSolicitacao = solObj.getSolicitacao().getStatusSolicitacao();
		statusSolicitacao.setStatus(StatusSolicitacaoEnum.FINALIZADO.getData());
		statusSolicitacao.setNome("");
		statusSolicitacao.setMensagem_cliente("");
		solObj.getSolicitacao().setStatus_solicitacao(statusSolicitacao);
		solObj.salvar(this);
		taxiObj.setStatus(StatusTaxiEnum.LIVRE);
		taxiObj.salvar(this);
		chamarTelaPrincipal(false, requerirFinalizacao);
	}
	
	/**
	 * Lazily builds both services once. Cancellation reasons are fetched only the first time and
	 * cached in listaMotivos, so later attempts open the dialog straight away.
	 */
	private void iniciarCancelamento() {
		if (cancelarService == null) {
			cancelarService = new CancelarCorridaTaxiService(this, new ICallbackIncompletePost() {
				@Override
				public void callback(String msgErro, Serializable resposta) {
					DetalhesCorridaActivity.this.handler.post(new Runnable() {
						@Override
						public void run() {
							// An error message wins over any reply. A successful cancel frees the
							// taxi, marks the request cancelled and saves it, and adds its id to
							// the rejection list before returning to the main screen.
							if (msgErro != null) {
								Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
								return;
							}
							if (resposta != null) {
								DefaultObj obj = (DefaultObj) resposta;
								if (obj.isSuccess()) {
									taxiObj.setStatus(StatusTaxiEnum.LIVRE);
									taxiObj.salvar(DetalhesCorridaActivity.this);
									solObj.getSolicitacao().getStatusSolicitacao()
											.setStatus(StatusSolicitacaoEnum.CANCELADO.getData());
									solObj.salvar(DetalhesCorridaActivity.this);
									RejeitarListSetupObj.getInstance().addSolicitacaoID(DetalhesCorridaActivity.this, solObj.getSolicitacaoID());
									chamarTelaPrincipal(false);
								}
							}
						}
					});
				}
				@Override
				public void onIncompletePost(Throwable e) {
					// An incomplete cancel post goes back to the main screen, clearing activities
					// above it, and closes this one.
					Intent intent = new Intent(DetalhesCorridaActivity.this, MainTaxistaActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
		}
		
		if (motivoCancelamentoService == null) {
			motivoCancelamentoService = new MotivoCancelamentoTaxistaService(this, new ICallback() {
				@Override
				public void callback(String msgErro, Serializable resposta) {
					DetalhesCorridaActivity.this.handler.post(new Runnable() {
						@Override
						public void run() {
							// Erro
							if (msgErro != null) {
								Util.showMessageAviso(DetalhesCorridaActivity.this, msgErro);
								return;
							}
							if (resposta != null) {
								MotivoCancelamentoObj motivo = (MotivoCancelamentoObj) resposta;
								if (motivo.isSuccess()) {
									listaMotivos = motivo.getResponse();
									mostrarDialogoCancelamento();
								}
							}
						}
					});
				}
			});
		}
		if (listaMotivos == null) {
			MotivoCancelamentoObj obj = new MotivoCancelamentoObj();
			motivoCancelamentoService.enviar(obj);
		} else {
			mostrarDialogoCancelamento();
		}
	}

	/**
	 * The reason is reset to null on every opening, so OK does nothing until a row is tapped.
	 * ArrayAdapter reports an item's id as its position, which is why the id indexes listaMotivos
	 * directly.
	 */
	private void mostrarDialogoCancelamento() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				DetalhesCorridaActivity.this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.cancelamento_dialog, null);
		builder.setView(dialogView);
		final AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		ArrayAdapter<MotivoCancelamentoObj.MotivoCancelamentoJson> adapter = new ArrayAdapter<MotivoCancelamentoObj.MotivoCancelamentoJson>(
				DetalhesCorridaActivity.this,
				android.R.layout.simple_list_item_single_choice, listaMotivos);
		ListView lista = (ListView) dialogView.findViewById(R.id.list);
		lista.setAdapter(adapter);
		lista.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		motivoEscolhido = null;
		
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
				motivoEscolhido = listaMotivos[(int) id];
			}
		});
		
		Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
		Button btnCancelar = (Button) dialogView.findViewById(R.id.btnCancelar);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (motivoEscolhido == null) {
					return;
				}
				cancelarCorrida();
				alertDialog.dismiss();
			}
		});
		
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		if (Util.isRunning(DetalhesCorridaActivity.this)) {
			alertDialog.show();
		}
	}

	/**
	 * Relies on motivoEscolhido being set, which the dialog's OK check guarantees before calling.
	 */
	protected void cancelarCorrida() {
		CancelarCorridaTaxiObj obj = new CancelarCorridaTaxiObj();
		obj.setId(solObj.getSolicitacaoID());
		obj.setUser_id(configObj.getRegistroServidor().getToken());
		obj.setTaxista_id(taxiObj.getTaxistaID());
		obj.setMotivo_cancelamento_id(motivoEscolhido.getId());
		cancelarService.enviar(obj);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Hides any progress indicator left by a pending service call so it does not outlive the
	 * paused screen.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (listaConversasService != null) 			{listaConversasService.hideProgress();}
		if (cancelarService != null) { 				cancelarService.hideProgress(); }
		if (registroService != null) { 				registroService.hideProgress(); }
		if (finalizarCorridaService != null) { 		finalizarCorridaService.hideProgress(); }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupting the meter thread breaks its sleep and ends its loop; the status receiver is
		// detached so no later push reaches this destroyed screen.
		relogioTaximetro.interrupt();
		if (this.mc != null) {
			mc.removeClientReceiver(this);
		}
	}

	/**
	 * The acceptance time is taken on the first resume for this request and persisted under
	 * "aceite_corrida_" plus its id; later resumes reuse it. The screen then registers as a status
	 * receiver and re-evaluates its state on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (aceiteMillis == 0) {
			SharedPreferences settings = getApplicationContext().getSharedPreferences(
					"TRAJETO_CORRIDA", Context.MODE_PRIVATE);
			long millisSalvo = settings.getLong("aceite_corrida_"+solObj.getSolicitacaoID(), 0);
			if (millisSalvo < 0.1) {
				aceiteMillis = System.currentTimeMillis();
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("aceite_corrida_"+solObj.getSolicitacaoID(), aceiteMillis);
				editor.commit();
			} else {
				aceiteMillis = millisSalvo;
			}
		}
		
		openingExternal = false;
		this.mc.addClientReceiver(this);
		contextualizarAmbiente();
	}

	/**
	 * The screen stays open while a change is in flight or the status is present and neither
	 * finalized nor cancelled. After boarding it restarts the recorder. If an end time was saved,
	 * it also stops the route and restores the end time so the fare panel reopens after a restart.
	 * Otherwise it leaves, flagging cancellation when the status says so.
	 */
	private void contextualizarAmbiente() {
		
		SolicitarTaxiObj.StatusSolicitacaoObj statusSolicitacao = solObj.getSolicitacao().getStatusSolicitacao();
		Util.dlog("CONTEXTUALIZANDO AMBIENTE DETALHE - STATUS = "
				+ (statusSolicitacao != null ? statusSolicitacao.getStatus() : "nulo"));

		boolean semStatus = (statusSolicitacao == null || Util.ehVazio(statusSolicitacao.getStatus()));
		if (mudandoStatus
				|| (!semStatus && !StatusSolicitacaoEnum.FINALIZADO.getData()
						.equals(statusSolicitacao.getStatus())
						&& !StatusSolicitacaoEnum.CANCELADO.getData().equals(
								statusSolicitacao.getStatus()))) {
			
			if (solObj.getRegistroCorrida() != null && (RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(solObj.getRegistroCorrida().getRegistro())
					|| RegistroCorridaEnum.PASSAGEIRO_MARCA_QUE_ENTROU.getData().equals(solObj.getRegistroCorrida().getRegistro()))) {
				SharedPreferences settings = getApplicationContext().getSharedPreferences(
						"TRAJETO_CORRIDA", Context.MODE_PRIVATE);
				long millis = settings.getLong("final_corrida_"+solObj.getSolicitacaoID(), 0);
				iniciarGravadorTrajeto();
				
				if (millis > 0) {
					trajetoManager.getTrajetoEmAndamento().parar();
					finalCorridaMillis = millis;
					setValorCorrida();
				}
			} 
			mostrarTextoBotaoRegistro();
			mostrarEnderecoRelevante();
			mostrarDistancia();
		}
		else {
			if (!semStatus) {
				chamarTelaPrincipal(StatusSolicitacaoEnum.CANCELADO.getData().equals(statusSolicitacao.getStatus()));
			} else {
				chamarTelaPrincipal(false);
			}
		}
	}

	/**
	 * No registration yet gives the arrival label. A registration other than arrival gives the
	 * finish label when the driver marked boarding or the status is EM_ANDAMENTO. Every remaining
	 * case gives the passenger-entered label. The bar is reset to zero with each new label.
	 */
	private void mostrarTextoBotaoRegistro() {
		int textRes = R.string.finalizarCorrida;
		RegistroCorridaObj registroCorrida = solObj.getRegistroCorrida();
		
		if (registroCorrida == null || Util.ehVazio(registroCorrida.getRegistro())) {
			textRes = R.string.chegouAoLocal;
		} else if (!RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(registroCorrida.getRegistro())
				&& (RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(registroCorrida.getRegistro()) 
						|| (solObj.getSolicitacao().getStatusSolicitacao() != null && StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())))) {
			textRes = R.string.finalizarCorrida;
		} else {
			textRes = R.string.passageiroEntrouVeiculo;
		}
		
		if (textRes != 0) {
			txtRegistro.setText(textRes);
			seekRegistro.setProgress(0);
		}
	}

	/**
	 * After boarding the formatted destination is shown in a highlight colour; when it is empty,
	 * or before boarding, the pickup address is shown in white.
	 */
	private void mostrarEnderecoRelevante() {
		RegistroCorridaObj registroCorrida = this.solObj.getRegistroCorrida();
		TextView txtEndereco = ((TextView) findViewById(R.id.txtEndereco));
		
		String endereco = null;
		
		if (registroCorrida != null && 
				(RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(registroCorrida.getRegistro()) 
						|| RegistroCorridaEnum.PASSAGEIRO_MARCA_QUE_ENTROU.getData().equals(registroCorrida.getRegistro()))) {
			endereco = solObj.getEndereco().getFormatedEnderecoDesejado();
		} 
		
		if (Util.ehVazio(endereco)) {
			endereco = solObj.getEndereco().getFormatedEnderecoPartida();
			txtEndereco.setTextColor(Color.WHITE);
		} else {
			// Cor mais destacada.
			txtEndereco.setTextColor(Color.parseColor("#FED61E"));
		}
		
		txtEndereco.setText(endereco);
	}
	
	/**
	 * A client cancellation is saved on the request and announced with a sound. The recorded route
	 * for this request is cleared in every case. The new task from the application context covers
	 * a screen that may be behind another app; otherwise activities above the main screen are
	 * cleared.
	 */
	protected void chamarTelaPrincipal(boolean cancelado, boolean redirecionarAutorizacao) {
		if (cancelado) {
			solObj.setCanceladaPeloCliente(true);
			solObj.salvar(this);
			Util.dlog("PASSAGEIRO CANCELOU ----  BRING TO FRONT");
			ManagerUtil.callTaxiSound(this);
		}
		TrajetoManager.getInstance(this).limparTrajeto(solObj.getSolicitacaoID());
		Intent intent = new Intent(DetalhesCorridaActivity.this,
				MainTaxistaActivity.class);
		MainTaxistaActivity.setRedirectAutorizacao(this, redirecionarAutorizacao);
		if (cancelado || openingExternal) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	protected void chamarTelaPrincipal(boolean cancelado) {
		chamarTelaPrincipal(cancelado, false);
	}

	@Override
	public boolean notificationCallback(final Object payload) {
		Util.dlog("NOTIFICATION CALLBACK -----------");
		if (payload != null && payload instanceof StatusCorridaTaxistaObj) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					StatusCorridaTaxistaObj obj = (StatusCorridaTaxistaObj) payload;
					boolean erro = !obj.isSuccess();
					if (obj.isSuccess()) {
						if (Util.ehVazio(obj.getResponse().getId())) {
							erro = true;
						} else {
							tratarNotificacao(obj.getResponse());
						}
					}
					if (erro) {
						solObj.getEndereco().apagar(DetalhesCorridaActivity.this);
						solObj.apagar(DetalhesCorridaActivity.this);
						Util.showMessageAviso(DetalhesCorridaActivity.this, R.string.solicitacaoInvalida,
								new ICallback() {
									@Override
									public void callback(String msg, Serializable res) {
										finish();
									}
								});
					}
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Statuses for other requests are ignored. A cancellation clears mudandoStatus so
	 * contextualizarAmbiente leaves even during a pending post; any status re-evaluates the
	 * screen.
	 */
	protected void tratarNotificacao(StatusCorridaTaxistaObj.StatusCorridaJson json) {
		if (json.getId().equals(solObj.getSolicitacaoID())) {
			if (json.getStatusSolicitacao_status().equals(
					StatusSolicitacaoEnum.CANCELADO.getData())) {
				mudandoStatus = false;
			}
			contextualizarAmbiente();
		} else {
			Util.dlog("NOTIFICACAO INVALIDA -----------");
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
				&& !event.isCanceled()) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Ensures a start time exists. The meter row shows only for a virtual meter without a
	 * precalculated value. A Java thread can start only once, so the state check stops a second
	 * start from throwing.
	 */
	public void iniciarGravadorTrajeto() {
		iniciarRelogio();
		// exibe o taxímetro dentro da corrida
		if (layTaximetro != null
				&& Util.ehVazio(solObj.getValor_corrida()) 
				&& solObj.getBandeira_chamada() != null 
				&& solObj.getBandeira_chamada().isTaximetroVirtual()) {
			layTaximetro.setVisibility(View.VISIBLE);
			updateTaximetro();
		} else {
			layTaximetro.setVisibility(View.GONE);
		}
		if (!relogioTaximetro.isAlive() && relogioTaximetro.getState() != Thread.State.TERMINATED) {
			relogioTaximetro.start();
		}
	}

	/**
	 * The end time is persisted under "final_corrida_" plus the request id so a resumed screen
	 * reopens the fare panel. Setting it also ends the meter loop after its current sleep.
	 */
	public void finalizarGravadorTrajeto() {
		finalCorridaMillis = System.currentTimeMillis();
		SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(
				"TRAJETO_CORRIDA", Context.MODE_PRIVATE).edit();
		editor.putLong("final_corrida_"+solObj.getSolicitacaoID(), finalCorridaMillis);
		editor.commit();
		
		trajetoManager.getTrajetoEmAndamento().parar();
	}

	/**
	 * The start time is taken once and persisted under "inicio_corrida_" plus the request id, so
	 * every later duration, and any recreated screen, measures from the first boarding.
	 */
	public void iniciarRelogio() {
		if (inicioCorridaMillis == 0) {
			SharedPreferences settings = getApplicationContext().getSharedPreferences(
					"TRAJETO_CORRIDA", Context.MODE_PRIVATE);
			long millisSalvo = settings.getLong("inicio_corrida_"+solObj.getSolicitacaoID(), 0);
			if (millisSalvo < 0.1) {
				inicioCorridaMillis = System.currentTimeMillis();
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("inicio_corrida_"+solObj.getSolicitacaoID(), inicioCorridaMillis);
				editor.commit();
			} else {
				inicioCorridaMillis = millisSalvo;
			}
		}
	}
	
	public void updateTaximetro() {
		updateTempo();
		updateDistancia();
		updateValorCorrida();
	}
	
	/**
	 * Formats elapsed milliseconds as a UTC time of day, which turns an epoch offset into a plain
	 * duration: 3723000 ms shows 01:02:03. It shows zero before the ride starts and wraps after 24
	 * hours.
	 */
	public void updateTempo() {
		long millis = System.currentTimeMillis() - inicioCorridaMillis;
		
		millis = inicioCorridaMillis != 0 ? millis : 0;
		
		Date date = new Date(millis);
		DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		String dateFormatted = formatter.format(date);
		txtRelogio.setText(dateFormatted);
	}
	
	/**
	 * Skipped for finished or cancelled requests. Under 1000 m the distance shows in whole metres,
	 * so 850 gives "850 m"; from 1000 m up it shows kilometres with two decimals, so 12345 gives
	 * 12.35 Km, with the default locale's decimal mark.
	 */
	public void updateDistancia() {
		
		if (solObj.getSolicitacao().getStatusSolicitacao() != null && (StatusSolicitacaoEnum.CANCELADO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())
			|| StatusSolicitacaoEnum.FINALIZADO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus()))) {
			return;
		}
		
		if (trajetoManager == null || trajetoManager.getTrajetoEmAndamento() == null) {
			return;
		}
		
		double distanciaCorridaPercorrida = trajetoManager.getTrajetoEmAndamento().getDistanciaPercorrida();
		
		if (txtDistancia == null) { return; }
		
		if (distanciaCorridaPercorrida < 1000) {
			txtDistancia.setText(String.format("%.0f m", distanciaCorridaPercorrida));
		} else {
			txtDistancia.setText(String.format("%.2f Km", distanciaCorridaPercorrida/1000));
		}
	}

	/**
	 * Runs only when a tariff category exists. It prices distance, whole elapsed minutes and stop
	 * minutes; after drop-off the end time is fixed, so the shown value stops changing.
	 */
	public void updateValorCorrida() {
		TrajetoCorrida trajetoEmAndamento = trajetoManager.getTrajetoEmAndamento();
		if (solObj.hasTarifaCategoria() && trajetoEmAndamento != null) {
			double distanciaCorridaPercorrida = trajetoEmAndamento.getDistanciaPercorrida();
			long inicio;

			long fim = (finalCorridaMillis > 0) ? finalCorridaMillis : System.currentTimeMillis();
			
			inicio = inicioCorridaMillis;

			long diff = fim - inicio;
			int latenciaTempoParado = trajetoEmAndamento.getTempoParado();

			double taximetro = Util.calcularValorCorrida(distanciaCorridaPercorrida, TimeUnit.MILLISECONDS.toMinutes(diff), TimeUnit.SECONDS.toMinutes(latenciaTempoParado), solObj.getTarifaCategoria());
			
			txtTaximetro.setText(Util.formatarMoeda(taximetro, configTaxistaObj.getSiglaMoeda()));
		}
	}

	/**
	 * Marks an external launch and builds a navigation URI with dot decimals and six places, such
	 * as -23.550520, aimed only at the Google Maps package. Resolving the intent first avoids
	 * ActivityNotFoundException, and the result tells callers whether the app opened.
	 */
	public boolean abrirRotaMaps(double targetLat, double targetLng) {
		openingExternal = true;
		
		Uri uri = Uri.parse(String.format(Locale.ENGLISH, "google.navigation:q=%1$f,%2$f", targetLat, targetLng));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage("com.google.android.apps.maps");
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Double.toString always uses a dot decimal, so the coordinates fit the waze scheme; false is
	 * returned when no installed app handles that scheme.
	 */
	public boolean abrirRotaWaze(double targetLat, double targetLng) {
		openingExternal = true;
		
		// waze://?ll=<lat>,<lng>&navigate=yes
		String value = "waze://?ll=" 
				+ Double.toString(targetLat * 1E6/ 1E6) + ","
				+ Double.toString(targetLng * 1E6 /  1E6) + "&navigate=yes";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
			return true;
		} else {
			return false;
		}
	}
	
}
