package br.com.belrenex.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;
import android.os.Build;

import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.belrenex.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.CorridasPendentesService;
import br.com.belrenex.taxi.drivermachine.servico.TaxiPosicaoService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;
import br.com.belrenex.taxi.drivermachine.util.location.LocationGooglePlayRetriever;
import br.com.belrenex.taxi.drivermachine.util.location.TrajetoManager;

import java.io.Serializable;

/**
 * Sends the driver's position. The wait depends on whether an order is accepted and on intervals
 * the server returns.
 */
public class SE_TaxiPosicao extends ServiceExecutor {

	private static final int TIME_WAITING_UNTIL_NEXT_POLLING_ORDER_ACCEPTED = 20000; // a cada 20 segundos quando tem corridas ...
	private static final int TIME_WAITING_UNTIL_NEXT_POLLING_NO_ORDER = 30000; // a cada 30 segundos quando não tem corridas ...
	
	private static final long UM_MINUTO = 60000L; // 1 minuto

	private static long lastRunningFalse; 
	
	private TaxiPosicaoService service;
	private static boolean running;
	
	private boolean geoLocOK = false;
	
	public Double latitude;
	public Double longitude;

	private GPSDataObj gpsDataObj = new GPSDataObj();

	private LocationGooglePlayRetriever locRet;

	public SE_TaxiPosicao(Context context) {
		super(context);
		
		// Prepara para retrieve GPS Point mais preciso
		locRet = LocationGooglePlayRetriever.getInstance(context);
		// Retrieval starts here so a best fix may already exist by the first execute.
		locRet.startRetrieval();
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	@Override
	public void execute() {
		super.execute();

		if (locRet == null) {
			locRet = LocationGooglePlayRetriever.getInstance(context);
		}
		
		gpsDataObj = locRet.getBestFix();
		
		// Without a best fix the current GPS data is used and a reconnection is forced. With no
		// position at all it returns without touching running.
		if (gpsDataObj == null) {
			gpsDataObj = locRet.getCurrentGPSData();
			locRet.forceReconnection();			
			if (gpsDataObj == null) {
				return;
			}
			gpsDataObj.addFluxo("I"); // Indica que usou o padrão ao invés do bestFix
		}
		else {
			gpsDataObj.addFluxo("H"); // Indica que usou o bestFix 
		}

		// Se a posição é mais velha que 1 minuto força reconexão
		if (System.currentTimeMillis() - gpsDataObj.getQuando() > UM_MINUTO) {
			locRet.forceReconnection();
		}
		
		// Força a ligação do Google Play Services, aí quando chamado o getBestFix() já temos fix
		locRet.startRetrieval();

		final boolean mock;
		
		// Below API 23 the system mock-location setting is checked. From 23 on, the fix's own mock
		// flag is checked.
		if (Build.VERSION.SDK_INT < 23) {
			mock = ManagerUtil.isMockLocationOn(context);
		}
		else {
			mock = gpsDataObj.isMock();
		}
		
		// Caso GPS desligado ou Fake GPS ligado sem permissão, cancela
		if (!locRet.isGPSEnabled(context) || (!Util.getPermiteFakeGPS(context) && mock)) {
			running = false;
			return;
		}

		final UltimaPosicaoSetupObj objSetup;

		if (running) {
			if (System.currentTimeMillis() - lastRunningFalse > DOIS_MINUTOS) { // caso já esteja rodando há mais de 2 minutos, zera o flag. Para não ficar travado por nada.
				running = false;
			}
			else {
				return;
			}
		}

		// Validity is taken from the raw fix before any Kalman substitution, so a valid Kalman
		// position never turns an invalid raw fix into a send.
		geoLocOK = !Util.invalidPosition(gpsDataObj.getLongitude(), gpsDataObj.getLatitude());
		
		// Se há solicitação, usa a posição filtrada por Kalman do trajeto, quando válida
		if (!Util.ehVazio(solObj.getSolicitacaoID())) {
			GPSDataObj kalman = TrajetoManager.getInstance(context).getCurrentKalmanLocation();
			if (kalman != null && !Util.invalidPosition(kalman.getLongitude(), kalman.getLatitude())) {
				this.gpsDataObj = kalman;
				this.gpsDataObj.addFluxo("K");
			}
		}				
		
		if (!geoLocOK) {
			running = false;
			return;
		}
		
		// Despite its name, this records when a request goes out, and the two-minute stuck check
		// measures from here.
		lastRunningFalse = System.currentTimeMillis();
		
		objSetup = UltimaPosicaoSetupObj.carregar(context);

		TaxiPosicaoObj obj = new TaxiPosicaoObj();
		obj.setTaxista_id(taxiSetupObj.getTaxistaID());
		obj.setUser_id(confObj.getRegistroServidor().getToken());

		obj.setLatitude(gpsDataObj.getLatitude());
		obj.setLongitude(gpsDataObj.getLongitude());
		obj.setAcuracia(gpsDataObj.getAcuracia());
		if (gpsDataObj.hasVelocidade()) {
			obj.setVelocidade(gpsDataObj.getVelocidade());
		}
		obj.setTempoDecorrido(gpsDataObj.getQuando());

		String fluxo = gpsDataObj.getFluxo();
		// Keeps only the last 100 characters; for a 130-character string that is characters 30 to
		// 129.
		if (fluxo.length() > 100) {
			fluxo = fluxo.substring(fluxo.length()-100, fluxo.length());
		}
		obj.setFluxo(fluxo);

		// Envia km e tempo apenas quando a corrida está aceita
		if (solObj.getSolicitacao() != null && solObj.getSolicitacao().getStatusSolicitacao() != null) {
			String status = solObj.getSolicitacao().getStatusSolicitacao().getStatus();
			
			if (StatusSolicitacaoEnum.ACEITO.getData().equals(status)) {
				obj.setKm(solObj.getKm());
				obj.setSec(solObj.getSec());
			}
			else {
				obj.setKm("0");
				obj.setSec("0");
			}
		}
		
		// The service and its callback are created once per instance and reused on later executes.
		if (service == null) {			
			service = new TaxiPosicaoService(context, new ICallback() {
				@Override
				public void callback(String tag, Serializable data) {
					// Cleared on every callback, even when data is null or unsuccessful.
					running = false;
					if (data != null) {
						TaxiPosicaoObj posicaoResp = (TaxiPosicaoObj) data;
						if (posicaoResp.isSuccess()) {

							// Atualiza a data do último retorno de posição com sucesso!
							Util.dlog("GEOLOC ENVIADOS");
		
							objSetup.setUltima_tentativa_ok(Util.getCurrentDate());
														
							if (posicaoResp.getResponse() != null) {
								MessageController c = MessageController.getInstance(context);
								
								objSetup.setPontoApoio(Util.getSafeString(posicaoResp.getResponse().getPa())); 
								objSetup.setPosicaoFilaPA(Util.getSafeString(posicaoResp.getResponse().getPf())); 
								objSetup.setTextoPunicao(Util.getSafeString(posicaoResp.getResponse().getAvt())); 
								
								objSetup.setPreferenciaPA(posicaoResp.getResponse().getPreferencia());
								objSetup.setTravadoPA(posicaoResp.getResponse().getTravado());
								
								// Only a non-null area together with vertices triggers the beep,
								// the stored area and the pending-request query. A null area
								// clears the stored area.
								if (posicaoResp.getResponse().getPa() != null) {
									if (posicaoResp.getResponse().getVertices() != null) {
										ManagerUtil.playMudaArea(); // Bip para indicar que entrou em nova região
										objSetup.setAreaAtual(posicaoResp.getResponse().getVertices());
										CorridasPendentesService s = new CorridasPendentesService(context, new ICallback() {
											@Override
											public void callback(String tag, Serializable data) {
												if (data != null) {
													CorridasPendentesObj resp = (CorridasPendentesObj) data;
													if (resp.isSuccess()) {
														CorridasPendentesObj.CorridaPendenteJson[] pendentes = resp.getResponse().getPendentes();
														if (pendentes != null && pendentes.length > 0) {
															for (CorridasPendentesObj.CorridaPendenteJson pendente : pendentes) {
																// Each pending entry in the current area beeps and
																// forwards the whole response, so two matching
																// entries forward it twice.
																if (pendente.getArea_nome().equals(posicaoResp.getResponse().getPa())) {
																	ManagerUtil.playBipSolicitacaoPendente();
																	c.notificationFromPollingArrived(data);																
																}
															}
														}
													}
												}
											}});
										CorridasPendentesObj o = new CorridasPendentesObj();
										o.setUser_id(ConfiguracaoObj.carregar(context).getRegistroServidor().getToken());
										o.setTaxista_id(TaxiSetupObj.carregar(context).getTaxistaID());
										s.enviar(o);
									}
								}
								else {
									objSetup.setAreaAtual((double[][]) null);
								}
								// These tc and tn values are in seconds and drive the
								// position-polling interval read later.
								Integer intervaloComCorrida = Util.getSafeInteger(posicaoResp.getResponse().getTc());
								Integer intervaloSemCorrida = Util.getSafeInteger(posicaoResp.getResponse().getTn());
								
								objSetup.setIntervaloPollingPosicaoTaxiComCorrida(intervaloComCorrida);
								objSetup.setIntervaloPollingPosicaoTaxiSemCorrida(intervaloSemCorrida);
								
								// Passa para a mensageria
								c.notificationFromPollingArrived(posicaoResp);
							}
							else {
								// A successful reply without a response body wipes the stored
								// setup.
								objSetup.clear();
							}							
							objSetup.salvarMensageriaPALogs(context);
						}
						
						// The outer callback runs whenever data is non-null, successful or not.
						if (callback != null) {
							callback.callback(tag, data);
						}					
					}
				}
			});
		}
		
		service.setShowProgress(false); // Nunca mostra progressbar, fica quieto no seu canto.
		
		// Salva a última tentativa de comunicar a posição, tendo sucesso ou não
		objSetup.setUltima_tentativa(Util.getCurrentDate());
		objSetup.salvarMensageriaPALogs(context);
		
		// FAZ CHAMADA
		if (!service.enviar(obj)) {
			// A request that was never sent clears the flag so the next tick can retry.
			running = false;
		}
	}

	@Override
	public int getTimeWaitingNextPolling() {
		// A stored value of 15 gives 15000 ms. A null or non-positive value falls back to 20 s
		// with an accepted order and 30 s without.
		UltimaPosicaoSetupObj o = UltimaPosicaoSetupObj.carregar(context);

		if (solObj.isOrderAccepted()) {
			// Tenta utilizar o tempo configurado, se salvo
			if (o != null && o.getIntervaloPollingPosicaoTaxiComCorrida() != null && o.getIntervaloPollingPosicaoTaxiComCorrida() > 0) {
				return o.getIntervaloPollingPosicaoTaxiComCorrida() * 1000; // Em segundos
			}

			// Caso não tenha retornado pelo Servidor, então utiliza o padrão ...
			return TIME_WAITING_UNTIL_NEXT_POLLING_ORDER_ACCEPTED;							
		}
		else {
			// Tenta utilizar o tempo configurado, se salvo
			if (o != null && o.getIntervaloPollingPosicaoTaxiSemCorrida() != null && o.getIntervaloPollingPosicaoTaxiSemCorrida() > 0) {
				return o.getIntervaloPollingPosicaoTaxiSemCorrida() * 1000; // Em segundos
			}
			
			// Caso não tenha retornado pelo Servidor, então utiliza o padrão ...
			return TIME_WAITING_UNTIL_NEXT_POLLING_NO_ORDER;			
		}
	}
}
