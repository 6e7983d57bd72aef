/*
 * Lists the entries of one queue, each shown as a position and a name. The queue may be an area, a
 * support point or a named queue, picked by two extras from ListaPAActivity. onResume reads the
 * FilaJson and its type, sets the header and stores the source in areaObj, paObj or filaObj.
 * atualizarTela then sends a request through the matching service. All three services share one
 * callback, which checks the response's runtime type, builds a DetalhesFilaAdapter from the
 * returned array and switches between the list and the empty message. onPause hides the progress
 * of any service already created.
 */
package br.com.belrenex.taxi.drivermachine.taxista.pa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServicesControllerActivity;
import br.com.belrenex.taxi.drivermachine.obj.GCM.IChatReceiver;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaFilaAreaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaFilaFilaAreaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaFilaPAObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaFilasObj;
import br.com.belrenex.taxi.drivermachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.belrenex.taxi.drivermachine.servico.CorridasDisponiveisService;
import br.com.belrenex.taxi.drivermachine.servico.FilaAreaService;
import br.com.belrenex.taxi.drivermachine.servico.FilaFilaTaxistaService;
import br.com.belrenex.taxi.drivermachine.servico.FilaPAService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.taxista.CorridasActivity;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class DetalheFilaActivity extends ServicesControllerActivity implements IChatReceiver {	
	private TextView txtCabecalho;
	private ListView lista;
	private DetalhesFilaAdapter adapter;
	/**
	 * Of these three fields, atualizarTela uses the first that is non-null, checking area, then
	 * PA, then fila.
	 */
	private ListaFilasObj.FilaJson paObj;
	private ListaFilasObj.FilaJson areaObj;
	private ListaFilasObj.FilaJson filaObj;
	private Button backButton;
	private TextView txtMensagem;
	private FilaPAService paService;
	private FilaAreaService areaService;
	private FilaFilaTaxistaService filaService;
	/**
	 * Built once and given to every service, so all three response types arrive here.
	 */
	private ICallback serviceCallback;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.detalhes_fila);
	}
	
	@Override
	protected void inicializarView() {
		super.inicializarView();
		
		setMainButton(StatusMainButtonEnum.CORRIDA);
		
		backButton = (Button) findViewById(R.id.btnBackHeader);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.voltar);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only finishes this screen, returning to whatever opened it.
				finish();
			}
		});
		
		View btnDireito = findViewById(R.id.btnHeaderDireito);
		btnDireito.setVisibility(View.GONE);

		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.fila);
		
		txtCabecalho = (TextView)findViewById(R.id.txtFila);	
		
		txtMensagem = (TextView)findViewById(R.id.txtMensagem);
		txtMensagem.setText(R.string.nenhumveiculo);
		txtMensagem.setVisibility(View.GONE);
		
		lista = (ListView)findViewById(R.id.listaDetalhes);
	}
	
	@Override
	protected void doMainButtonPressed() {
		try{
			// Same as in the rides flow: the cached rides are copied into the shared object before
			// CorridasActivity opens, and a failure is ignored so navigation still happens.
			CorridasDisponiveisTaxiObj.getInstance()
					.setCorridasJson(CorridasDisponiveisService.getCorridaDisponivelPopupTaxista().getResponse().getDisponiveis());
		}catch (Exception e) { }
		
		Intent intent = new Intent(this, CorridasActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Both extras are read again on every resume, and a missing FilaJson finishes the screen.
		ListaFilasObj.FilaJson fonte = (ListaFilasObj.FilaJson) getIntent().getSerializableExtra(ListaPAActivity.INTENT_FILA_OBJ);
		String tipoFila = getIntent().getStringExtra(ListaPAActivity.INTENT_TIPO_FILA);
		
		if(loggedOut || fonte == null){
			finish();
		}else{
			ManagerUtil.cancelMessageNotification(this);
			/** 
			 * devido a esse cabecalho ser reaproveitado, passo por um tratamento no texto, de acordo com a tela **/
			if(ListaPAActivity.TIPO_FILA_AREA.equals(tipoFila)){
				// The queue's name fills the format string. For an unrecognised type the header
				// and the three fields stay unchanged, so on a first resume no request is sent.
				txtCabecalho.setText(String.format(getResources().getString(R.string.area), fonte.getNome()));
				areaObj = fonte;
			} else if(ListaPAActivity.TIPO_FILA_PA.equals(tipoFila)){
				txtCabecalho.setText(String.format(getResources().getString(R.string.pa), fonte.getNome()));
				paObj = fonte;
			}else if(ListaPAActivity.TIPO_FILA_FILA.equals(tipoFila)){
				txtCabecalho.setText(String.format(getResources().getString(R.string.fila_nome), fonte.getNome()));
				filaObj = fonte;
			}
			
			atualizarTela();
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
		if(areaService != null){
			areaService.hideProgress();
		}
		if(paService != null){
			paService.hideProgress();
		}
		if(filaService != null){
			filaService.hideProgress();
		}
	}

	/**
	 * Sends one request for the stored queue and leaves the result to serviceCallback. Each
	 * service is created only when first needed and is then reused.
	 */
	private void atualizarTela(){
		if(serviceCallback == null){
			serviceCallback = new ICallback() {
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// erro becomes false only for a successful response of one of the
							// three known types. Any other type, or a failure, leads to a warning,
							// but only if msgErro is non-empty.
							boolean erro = true;
							if(resposta != null){
								if(resposta instanceof ListaFilaPAObj){
									ListaFilaPAObj result = (ListaFilaPAObj)resposta;
									if(result.isSuccess()){
										erro = false;
										adapter = new DetalhesFilaAdapter(DetalheFilaActivity.this, result.getResponse());
										lista.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										// A null array counts as 0, so the empty message is shown
										// and the list is hidden.
										refreshScreen(result.getResponse() != null ? result.getResponse().length : 0);
									}
								} else if(resposta instanceof ListaFilaAreaObj){
									ListaFilaAreaObj result = (ListaFilaAreaObj)resposta;
									if(result.isSuccess()){
										erro = false;
										adapter = new DetalhesFilaAdapter(DetalheFilaActivity.this, result.getResponse());
										lista.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										refreshScreen(result.getResponse() != null ? result.getResponse().length : 0);
									}
								} else if(resposta instanceof ListaFilaFilaAreaObj){
									ListaFilaFilaAreaObj result = (ListaFilaFilaAreaObj)resposta;
									if(result.isSuccess()){
										erro = false;
										adapter = new DetalhesFilaAdapter(DetalheFilaActivity.this, result.getResponse());
										lista.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										refreshScreen(result.getResponse() != null ? result.getResponse().length : 0);
									}
								}
							}
							
							if(erro && !Util.ehVazio(msgErro)){
								Util.showMessageAviso(DetalheFilaActivity.this, msgErro);
							}
						}
					});
				}
			};
		}
		
		if(areaObj != null){
			if(areaService == null){
				areaService = new FilaAreaService(this, serviceCallback);
			}
			
			ListaFilaAreaObj objJson = new ListaFilaAreaObj();
			// The request carries only the selected queue's id.
			objJson.setArea_id(areaObj.getId());				
			areaService.enviar(objJson);			
		} else if(paObj != null){
			if(paService == null){
				paService = new FilaPAService(this, serviceCallback);
			}
			
			ListaFilaPAObj objJson = new ListaFilaPAObj();
			objJson.setPonto_apoio_id(paObj.getId());				
			paService.enviar(objJson);			
		} else if(filaObj != null){
			if(filaService == null){
				filaService = new FilaFilaTaxistaService(this, serviceCallback);
			}
			
			ListaFilaFilaAreaObj objJson = new ListaFilaFilaAreaObj();
			objJson.setFila_fila_taxista_id(filaObj.getId());				
			filaService.enviar(objJson);		
		}
	}
	
	/**
	 * Shows exactly one of the two views. For example, size 0 shows the message and hides the
	 * list, while size 5 hides the message and shows the list.
	 */
	private void refreshScreen(int size){
		txtMensagem.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
		lista.setVisibility(size != 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean notificationCallback(Object result) {
		// Returns false for every notification and starts no reload.
		return false;
	}

}
