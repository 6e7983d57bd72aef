/*
 * Shows the driver's chat conversations and reloads them from the server. The overridden
 * setContentView and inicializarView build the header, the empty-list text and the list. onResume
 * reads whether the screen came from a push, registers this activity with mc as a chat receiver
 * and asks ListaConversasService for the list. The service's callback, posted through handler,
 * swaps in a new adapter built from the returned Conversa array. notificationCallback runs the
 * same reload when a push carries a message, without a progress dialog and with a sound. onPause
 * unregisters the receiver and hides any pending progress, pairing with the registration made in
 * onResume.
 */
package br.com.belrenex.taxi.drivermachine.taxista.msgs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServicesControllerActivity;
import br.com.belrenex.taxi.drivermachine.obj.GCM.IChatReceiver;
import br.com.belrenex.taxi.drivermachine.obj.GCM.PushPayloadObj;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.Conversa;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaConversasObj;
import br.com.belrenex.taxi.drivermachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.belrenex.taxi.drivermachine.servico.CorridasDisponiveisService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.servico.mensageria.ListaConversasService;
import br.com.belrenex.taxi.drivermachine.taxista.ConfiguracaoTaxistaActivity;
import br.com.belrenex.taxi.drivermachine.taxista.CorridasActivity;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class ConversasActivity extends ServicesControllerActivity implements IChatReceiver{
	private Button backButton;
	private ListView listaConversas;
	private ConversasAdapter adapterConversas;
	private TextView txtMensagem;
	/**
	 * Set on every resume from the launching intent. When true it hides the back button, and the
	 * main button forwards it to CorridasActivity.
	 */
	private boolean provenientePush = false;
	private AdapterView.OnItemClickListener itemListClick;
	/**
	 * Created on the first atualizarTela and reused afterwards, so its single callback serves
	 * every reload; onPause uses it to hide a pending progress.
	 */
	private ListaConversasService listaConversasService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.conversas_taxista);
	}
	
	@Override
	protected void inicializarView() {
		super.inicializarView();
		
		setMainButton(StatusMainButtonEnum.CORRIDA);
		
		backButton = (Button) findViewById(R.id.btnBackHeader);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.voltar);
		// Goes to ConfiguracaoTaxistaActivity with CLEAR_TOP, which drops the activities above an
		// existing instance of it, then finishes this screen.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConversasActivity.this, ConfiguracaoTaxistaActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		View btnDireito = findViewById(R.id.btnHeaderDireito);
		btnDireito.setVisibility(View.GONE);

		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.conversas);
		
		txtMensagem = (TextView)findViewById(R.id.txtMensagem);
		txtMensagem.setText(R.string.nenhumamensagem);
		txtMensagem.setVisibility(View.GONE);
		
		itemListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				// A tap on a row with no item does nothing; otherwise the tapped Conversa is sent
				// to MensagensActivity as a serializable extra.
				if(adapterView.getItemAtPosition(position) == null){
					return;
				}
				Conversa conversa = (Conversa)adapterView.getItemAtPosition(position);
				Intent intent = new Intent(ConversasActivity.this, MensagensActivity.class);
				intent.putExtra("br.com.belrenex.drivermachine", conversa);
				startActivity(intent);
			}
		};
		
		listaConversas = (ListView)findViewById(R.id.listaConversas);
		listaConversas.setOnItemClickListener(itemListClick);
		listaConversas.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
	}
	
	@Override
	protected void doMainButtonPressed() {		
		try{
			// Copies the available rides held by CorridasDisponiveisService into the shared
			// CorridasDisponiveisTaxiObj before the rides screen opens; an exception anywhere in
			// the chain is swallowed, so navigation still happens.
			CorridasDisponiveisTaxiObj.getInstance()
					.setCorridasJson(CorridasDisponiveisService.getCorridaDisponivelPopupTaxista().getResponse().getDisponiveis());
		}catch (Exception e) { }
		
		Intent intent = new Intent(this, CorridasActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("br.com.belrenex.drivermachine.message_chat_push", provenientePush);
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(loggedOut){
			finish();
		}else{			
			ManagerUtil.cancelMessageNotification(this);
			
			Intent intent = getIntent();
			// Defaults to false when the extra is absent.
			provenientePush = intent.getBooleanExtra("br.com.belrenex.drivermachine.message_chat_push", false);
			
			if(provenientePush){
				backButton.setVisibility(View.GONE);
			}			
			
			/** adiciona Callback que sera chamado quando uma mensagem for recebida **/
			if(mc != null){
				// Receiving pushes depends on mc being present; without it the list reloads only
				// on resume.
				mc.addClientReceiver(this);
			}		
			
			// false: a normal reload that shows the progress dialog and plays no sound.
			atualizarTela(false);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		/** remove callback **/
		if(mc != null){
			mc.removeClientReceiver(this);
		}
		
		/** se existe servico, remove o progress **/
		if(listaConversasService != null){
			listaConversasService.hideProgress();
		}
	}
	
	/**
	 * Sends a new request carrying the driver's id from taxiObj on each call. novaMensagem is true
	 * only for push-driven reloads: the progress is hidden and, on success, a sound plays.
	 */
	private void atualizarTela(final boolean novaMensagem){
		if(listaConversasService == null){
			listaConversasService = new ListaConversasService(this, new ICallback() {
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					// Posting to handler keeps every view update inside the handler's thread,
					// whichever thread delivers the service callback.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// erro stays true unless the response is a successful
							// ListaConversasObj. A warning appears only when erro is true and
							// msgErro is non-empty, so a failure without a message is silent.
							boolean erro = true;
							
							if(resposta != null){
								ListaConversasObj result = (ListaConversasObj)resposta;
								if(result.isSuccess()){
									erro = false;
									adapterConversas = new ConversasAdapter(ConversasActivity.this, result.getResponse());
									listaConversas.setAdapter(adapterConversas);
									adapterConversas.notifyDataSetChanged();
									// An empty array shows the "no messages" text; for example,
									// length 0 makes it VISIBLE, and length 3 makes it GONE.
									txtMensagem.setVisibility(result.getResponse().length == 0 ? View.VISIBLE : View.GONE);
									if(novaMensagem){
										ManagerUtil.blimblom();
									}
								}
							}							
							
							if(erro && !Util.ehVazio(msgErro)){
								Util.showMessageAviso(ConversasActivity.this, msgErro);
							}
						}
					});
				}
			});
		}
		
		ListaConversasObj objJson = new ListaConversasObj();
		objJson.setTaxista_id(taxiObj.getTaxistaID());
		// The inverse of novaMensagem: resume reloads show progress, push reloads do not.
		listaConversasService.setShowProgress(!novaMensagem);
		listaConversasService.enviar(objJson);
	}

	@Override
	public boolean notificationCallback(Object result) {
		// Only a PushPayloadObj with a non-null getMensagemWAJson triggers a reload, and the
		// method returns true for every input.
		if((result instanceof PushPayloadObj)){
			PushPayloadObj push = (PushPayloadObj)result;
			if(push.getMensagemWAJson() != null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						atualizarTela(true);
					}
				});
			}
		}
		return true;
	}
}
