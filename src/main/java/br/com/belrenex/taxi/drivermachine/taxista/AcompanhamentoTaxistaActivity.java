/*
 * Waiting screen for a taxista with a ride in progress, driven by the stored SolicitacaoSetupObj
 * reloaded on each resume. On resume it either forwards to the ride details screen, when launched
 * with EXTRA_INITIAL_INTENTS set, or registers for status notifications and returns to
 * MainTaxistaActivity if the stored ride is finished, cancelled or has no status. Status
 * notifications are handled through handler; an invalid one erases the stored request and closes
 * the screen. Location refreshes are throttled to one per 20 seconds, and the back key is
 * consumed.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import br.com.calnovan.mapa.MapWrapperLayout;
import br.com.belrenex.taxi.drivermachine.ControllerActivity;
import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.obj.GCM.IStatusChangeReceiver;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.belrenex.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.CancelarCorridaTaxiService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.servico.rota.BuscarRotaThread;
import br.com.belrenex.taxi.drivermachine.servico.rota.RotasObj;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;

public class AcompanhamentoTaxistaActivity extends ControllerActivity implements IStatusChangeReceiver {

	/**
	 * Minimum milliseconds between two handled calls of refreshLocalizacao.
	 */
	private static final int MAP_REDRAW_TIME = 20000;
	
	private MapWrapperLayout mapWrapperLayout;
	private SolicitacaoSetupObj solObj;
	private MarkerOptions taxistaOptionsMarker, passageiroOptionsMarker;
	private Marker taxistaMarker, passageiroMarker;
	private BuscarRotaThread rotaThread;
	private LatLng gpsCenter;
	private CancelarCorridaTaxiService cancelarService;
	private long lastMapDraw = 0;
	protected boolean cancelado;
	private boolean tapped;
	private GPSDataObj gpsUsuario;
    /**
     * Starts true and becomes false only in onResume; while true, route errors are not shown.
     */
    private Boolean isPaused = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.acompanhamento_taxi);
	}

	protected void chamarTelaPrincipal(){
		Intent it = new Intent(this, MainTaxistaActivity.class);
		// CLEAR_TOP returns to an existing MainTaxistaActivity, dropping the activities above it,
		// and finish() removes this one too.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		this.finish();
	}

	@Override
	public void refreshLocalizacao() {
		// lastMapDraw starts at 0, so the first call passes; after a draw at t=100000 ms, a call
		// at 115000 is dropped (15000 < 20000) and one at 120000 proceeds.
		if (System.currentTimeMillis() - lastMapDraw < MAP_REDRAW_TIME)
			return;

		lastMapDraw = System.currentTimeMillis();

		// This snapshot of the superclass's gpsDataObj is what calcularRota later uses as its
		// origin.
		gpsUsuario = gpsDataObj;

		taxistaOptionsMarker = new MarkerOptions()
				.position(gpsUsuario.getLatLng())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinpontodeedicao));

		// The passenger marker is built once per activity instance from the stored address, and
		// later refreshes reuse it.
		if (passageiroOptionsMarker == null) {
			GPSDataObj gpsPassageiro = new GPSDataObj(solObj.getEndereco()
					.getLng(), solObj.getEndereco().getLat());
			
			String nomeCliente = solObj.getCliente().getNome_razao();
			String nomePassageiro = solObj.getNome();
			// The client name is appended after " - " only when it is not empty.
			String title = nomePassageiro + (!Util.ehVazio(nomeCliente) ? " - " + nomeCliente : "");
			
			// Each optional part is appended with its own separator only when not empty:
			// complement after " - ", district and city after ", ", state after " - ".
			String endereco = solObj.getEndereco().getEndereco()
					+ (!Util.ehVazio(solObj.getEndereco().getComplemento()) ? " - " + solObj.getEndereco().getComplemento() : "")
					+ (!Util.ehVazio(solObj.getEndereco().getBairro()) ? ", " + solObj.getEndereco().getBairro() : "")
					+ (!Util.ehVazio(solObj.getEndereco().getCidade()) ? ", " + solObj.getEndereco().getCidade() : "")
					+ (!Util.ehVazio(solObj.getEndereco().getUf()) ? " - " + solObj.getEndereco().getUf() : "");
			

			passageiroOptionsMarker = new MarkerOptions().position(
					gpsPassageiro.getLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.pinpass))
					.title(title)
					.snippet(endereco);
		}

		redesenhaOverlay();
	}

	public synchronized void redesenhaOverlay() {
	}

	@Override
	protected void inicializarView() {
		super.inicializarView();
		findViewById(R.id.btnBackHeader).setVisibility(View.GONE);

		Button btn = (Button) findViewById(R.id.btnHeaderDireito);
		btn.setText(R.string.cancelar);
		btn.setVisibility(View.GONE);
		setMainButton(StatusMainButtonEnum.INFO);
		imgConfig.setVisibility(View.GONE);
		findViewById(R.id.txtConfig).setVisibility(View.GONE);
		tbStatusTaxi.setVisibility(View.GONE);
	}

	@Override
    public void onStart() {
            super.onStart();
    }
	
	@Override
    public void onPause() {
    	super.onPause();
    	// Marked paused before unregistering, so route errors arriving later are not shown on a
    	// hidden screen.
    	isPaused = true;
    	if (cancelarService  != null) {
    		cancelarService.hideProgress();
    	}
    	if (mc != null) {
    		mc.removeClientReceiver(this);
    	}
    }
	
	@Override
    public void onResume() {
    	isPaused = false;
    	// Reloaded before super.onResume and before any status check, so each resume works on the
    	// request as it is now stored.
    	solObj = SolicitacaoSetupObj.carregar(AcompanhamentoTaxistaActivity.this);
        super.onResume();
		tapped = false;
        if (getIntent().getBooleanExtra(Intent.EXTRA_INITIAL_INTENTS, false)) {
	    	// The flag is cleared before forwarding, so a later resume registers and checks the
	    	// status instead of reopening the details screen; this branch registers no receiver.
	    	setIntent(getIntent().putExtra(Intent.EXTRA_INITIAL_INTENTS, false));
			doMainButtonPressed();
        } else {
            mc.addClientReceiver(this);
            contextualizarAmbiente();
        }
    }
	
	private void contextualizarAmbiente() {
		SolicitarTaxiObj.StatusSolicitacaoObj status = solObj.getSolicitacao().getStatusSolicitacao();
		// No status object, an empty status, FINALIZADO or CANCELADO all count as the ride being
		// over.
		boolean semStatus = ((status == null) || Util.ehVazio(status.getStatus()));
    	if (semStatus || StatusSolicitacaoEnum.FINALIZADO.getData().equals(status.getStatus())
    	               || StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus())) {
    		chamarTelaPrincipal();
    		
    	}
	}
	
	@Override
	protected void doMainButtonPressed() {
		startActivity(new Intent(this, DetalhesCorridaActivity.class));
	}
	
	@Override
	public boolean notificationCallback(final Object payload) {
		boolean ret = false;
		if (payload instanceof StatusCorridaTaxistaObj ) {
			// Returns true at once for any StatusCorridaTaxistaObj; the handling itself runs later
			// through handler.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					StatusCorridaTaxistaObj statusObj = (StatusCorridaTaxistaObj) payload;
	    			// A failed response, or a successful one with an empty id, is invalid;
	    			// getResponse is read only on success.
	    			boolean invalida = !statusObj.isSuccess();
	    			if (statusObj.isSuccess()) {
	    				if (Util.ehVazio(statusObj.getResponse().getId())) {
	    					invalida = true;
	    				} else {
	    					tratarNotificacao(statusObj.getResponse());
	    				}
	    			}
				   	if (invalida) {
	            		// Solicitacao invalida
	    				solObj.getEndereco().apagar(AcompanhamentoTaxistaActivity.this);
	    				solObj.apagar(AcompanhamentoTaxistaActivity.this);
	    				Util.showMessageAviso(AcompanhamentoTaxistaActivity.this, R.string.solicitacaoInvalida, new ICallback() {
	    					
	    					@Override
	    					public void callback(String mensagem, Serializable resposta) {
	    						AcompanhamentoTaxistaActivity.this.finish();
	    					}
	    				});
	            	}
				}
			});
			ret = true;
		}
		return ret;
	}
	
    protected void tratarNotificacao(StatusCorridaTaxistaObj.StatusCorridaJson json){
		// Notifications for another request id are ignored; a matching one re-runs the status
		// check, which may leave the screen.
		if (json.getId().equals(solObj.getSolicitacaoID())) {
	    	contextualizarAmbiente();
		}
	}
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)  {
	     // A back press with repeat count 0 is consumed and tracked, and onKeyUp consumes its
	     // release, so a single back press never reaches the superclass; held-key repeats still go
	     // to super.onKeyDown.
	     if (keyCode == KeyEvent.KEYCODE_BACK
	             && event.getRepeatCount() == 0) {
	         // Start tracking the initial event as we are interested in the
	         // key up event as well.
	         event.startTracking();
	         return true;
	     }
	     return super.onKeyDown(keyCode, event);
	 }
	 
	 @Override
	 public boolean onKeyUp(int keyCode, KeyEvent event)  {
	     if (keyCode == KeyEvent.KEYCODE_BACK
	             && event.isTracking()
	             && !event.isCanceled()) {
	         return true;
	     }
	     return super.onKeyUp(keyCode, event);
	 }
	 

	private void calcularRota() {
		// Origin is the gpsUsuario snapshot from the last handled refreshLocalizacao, null before
		// the first one; the destination is the passenger address.
		GPSDataObj origem = gpsUsuario;
		GPSDataObj destino = new GPSDataObj(solObj.getEndereco().getLng(),
				solObj.getEndereco().getLat());
		rotaThread = new BuscarRotaThread(origem, destino, this,
				new ICallback() {
					@Override
					public void callback(String mensagem, final Serializable resposta) {
				    	handler.post(new Runnable() {
							public void run() {
						    	// Results arriving after cancelado is set are dropped before any
						    	// drawing or message.
						    	if (cancelado) return;

						    	// Codes: 0 routes found and drawn, 1 no response at all, 2 a
						    	// response with no routes, which includes a RotasObj whose parse
						    	// failed before adding any route.
						    	int erro = 0;
								if (resposta != null) {
									RotasObj retorno = (RotasObj) resposta;
									if (retorno.getRotas().size() > 0) {
										erro = 0; desenharRota(retorno);
									} else {
										erro = 2;
									}
								} else {
									erro = 1;
								}
								
								// Both error messages appear only while the screen is not paused,
								// and each finishes the activity once acknowledged.
								if (erro == 2 && !isPaused) {
						    		Util.showMessageAviso(AcompanhamentoTaxistaActivity.this, R.string.rotaNaoCalculada, new ICallback() {
										
										@Override
										public void callback(String mensagem, Serializable resposta) {
											AcompanhamentoTaxistaActivity.this.finish();
										}
									});
								}
								
								if (erro == 1 && !isPaused) {
						    		Util.showMessageAviso(AcompanhamentoTaxistaActivity.this, R.string.internetNOK, new ICallback() {
										
										@Override
										public void callback(String mensagem, Serializable resposta) {
											AcompanhamentoTaxistaActivity.this.finish();
										}
									});
								}
							}
				    	});
					}
				});
		rotaThread.start();
	}
	
	
	private void esperarMapa(long delay) {
		// Tries preencherMapa after delay and, on any exception, retries every 300 ms until it
		// completes.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					preencherMapa();
				} catch (Exception e) {
					esperarMapa(300);
				}
			}
		}, delay);
	}
	
	private void desenharRota(RotasObj retorno) {
	}
	
	
	private void preencherMapa() throws Exception {
	}

	protected void zoomSpan(long duracao, LatLng[] pontos) {
	}
}
