/*
 * Screen where the taxista opens a ride at their current GPS position and then has it accepted
 * automatically. Pressing the button sends the request with the service's own progress turned off
 * and shows a local spinner; on success the activity registers with MessageController and stores
 * the returned request id as the auto-accept id. When an available-rides notification carries that
 * id, aceitarCorrida(0) sends the accept, the spinner's message changes, and onPostAceitarCorrida
 * closes it. onPause unregisters, so notifications arriving while paused are not handled here.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServicesControllerActivity;
import br.com.belrenex.taxi.drivermachine.obj.GCM.ISolicitacaoReceiver;
import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.belrenex.taxi.drivermachine.obj.json.AbrirCorridaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.AbrirCorridaService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;
import br.com.belrenex.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;

public class AbrirCorridaActivity extends ServicesControllerActivity implements ISolicitacaoReceiver {

	private Handler handler;
	private LayoutInflater mInflater;
	private TextView txtTop;
	private TextView txtHeader;
	private TextView txtBottom;
	private Button abrirCorridaButton;
	MessageController mc;
	ProgressDialog progressDialog;
	ConfiguracaoTaxistaSetupObj configTaxistaObj;
	CorridasDisponiveisObj.CorridaJson corrida;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView() {
        handler = new Handler();
        mInflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // mc is created here; onPause and the success callback both dereference it.
        mc = MessageController.getInstance(this);
        setContentView(R.layout.abertura_corrida);
	}

	@Override
	public void inicializarView() {
		super.inicializarView();
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.aberturaDeCorrida);
		
		findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);

		Button btn = (Button) findViewById(R.id.btnBackHeader);
		btn.setText(R.string.voltar);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		abrirCorridaButton = (Button) findViewById(R.id.btnAbrirCorrida);
		txtTop = (TextView) findViewById(R.id.txtAberturaTop);
		txtBottom = (TextView) findViewById(R.id.txtAberturaBottom);
		
		abrirCorridaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AbrirCorridaService abrirCorridaService = new AbrirCorridaService(AbrirCorridaActivity.this, new ICallbackIncompletePost() {
					
					@Override
					public void callback(String mensagem, Serializable resposta) {

						// Failure is the default: a null response or isSuccess() false both show
						// the message, when one is given, and close the spinner.
						boolean erro = true;
						if (resposta != null) {
							AbrirCorridaObj abrirCorrida = (AbrirCorridaObj) resposta;
							if (abrirCorrida.isSuccess()) {
								erro = false;
								// On success the spinner is left open and registration starts only
								// now, so notifications are handled only after a successful open;
								// the spinner stays up until onPostAceitarCorrida closes it.
								mc.addClientReceiver(AbrirCorridaActivity.this);
								// Loaded fresh here; notificationCallback loads TaxiSetupObj again
								// to read this id back.
								TaxiSetupObj taxiObj = TaxiSetupObj.carregar(AbrirCorridaActivity.this);
								taxiObj.setAutoAceitarSolId(abrirCorrida.getResponse().getId());
							}
						}
						if (erro) {

							if (!Util.ehVazio(mensagem) ) {
								Util.showMessageAviso(AbrirCorridaActivity.this, mensagem);
							}
							
							if ( progressDialog  != null ) progressDialog.dismiss();
						}
					}

					@Override
					public void onIncompletePost(Throwable t) {
						// The post ended without a response: only the spinner is closed, with no
						// message shown.
						if ( progressDialog  != null ) progressDialog.dismiss();
					}
				});
				AbrirCorridaObj corridaObj = new AbrirCorridaObj();
				AbrirCorridaObj.NovaSolicitacaoObj solicitacao = new AbrirCorridaObj.NovaSolicitacaoObj();
				LocationGooglePlayRetriever gps = LocationGooglePlayRetriever.getInstance(AbrirCorridaActivity.this);
				// Pickup is the current GPS fix, and user_id carries the server registration
				// token.
				solicitacao.setLat_partida(gps.getCurrentGPSData().getLatitude());
				solicitacao.setLng_partida(gps.getCurrentGPSData().getLongitude());
				corridaObj.setTaxista_id(AbrirCorridaActivity.this.taxiObj.getTaxistaID());
				corridaObj.setUser_id(AbrirCorridaActivity.this.configObj.getRegistroServidor().getToken());
				corridaObj.setSolicitacao(solicitacao);
				// The service's own progress is off because this screen shows its own dialog, kept
				// in progressDialog so the callbacks and the accept step can update or close it.
				abrirCorridaService.setShowProgress(false);
				abrirCorridaService.enviar(corridaObj);
				progressDialog = AbrirCorridaActivity.this.showProgressDialog(AbrirCorridaActivity.this.getString(R.string.carregando_abertura_corrida));
			}
		});
		configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mc.removeClientReceiver(this);
	}
	
	@Override
	public boolean notificationCallback(Object payload) {
		// Returns true for every CorridasDisponiveisObj, matched or not, and false for other
		// payloads. Each ride whose id equals the stored auto-accept id triggers an accept; a null
		// stored id matches nothing.
		boolean ret = false;
		if ( payload instanceof CorridasDisponiveisObj ) {
			CorridasDisponiveisObj corridas = (CorridasDisponiveisObj) payload;
			CorridasDisponiveisObj.CorridaJson[] cArray = corridas.getResponse().getDisponiveis();
			TaxiSetupObj taxiObj = TaxiSetupObj.carregar(AbrirCorridaActivity.this);
			String autoAceitarId = taxiObj.getAutoAceitarSolId();
			for (CorridasDisponiveisObj.CorridaJson c : cArray) {
				if (c.getId().equals(autoAceitarId)) {
					corrida = c;
					this.aceitarCorrida(0);
				}
			}
			ret = true;
		}
		return ret;
	}
	
	@Override
	protected void aceitarCorrida(int modo) {
		AceitarCorridaObj aceitarCorridaObj = new AceitarCorridaObj();
		// corrida must already hold the matching ride; notificationCallback sets it just before
		// calling with modo 0.
		aceitarCorridaObj.setId(corrida.getId());
		aceitarCorridaObj.setUser_id(configObj.getRegistroServidor().getToken());
		aceitarCorridaObj.setTaxista_id(taxiObj.getTaxistaID());
		aceitarCorridaObj.setVersao(ManagerUtil.getAppVersion(this));
		aceitarCorridaObj.setEstadoAceite(modo);

		// a variavel corridaCoorporativa modela o estado de espera de um taxista quando aceita uma corrida coportariva
		// └>  o taxista aceita a corrida logo ele precisa "esperar" a confirmacao da empresa (adm do cliente)
		solObj.setCorridaCoorporativa(false); 
		// Saving persists the reset flag before the superclass sends the accept.
		solObj.salvar(this);

		super.aceitarCorrida(aceitarCorridaObj);
		// The spinner from the open step, if any, now reports the accept in progress;
		// onPostAceitarCorrida closes it.
		if ( progressDialog  != null ) {
			progressDialog.setMessage(getString(R.string.carregando_aceite));
		}
	}
	

	@Override
	protected void onPostAceitarCorrida(String mensagem, Serializable json) {
		if ( progressDialog  != null ) progressDialog.dismiss();
	}
	
	private ProgressDialog showProgressDialog(String mensagem) {
		// Non-cancelable indeterminate spinner in the custom style; it is already shown when
		// returned, so the caller only keeps the reference.
		ProgressDialog  progressDialog = new ProgressDialog(this, R.style.CustomDialog);
		progressDialog.setMessage(mensagem);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		return progressDialog;
    }
}
