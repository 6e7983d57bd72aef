/*
 * An IntentService handles one location delivery per intent, turns the chosen Location into a
 * GPSDataObj and passes it to the shared LocationGooglePlayRetriever singleton through
 * didReceiveNewLocationFix. The location comes from the intent's LocationResult, otherwise from
 * the retriever's last fused location, or, in the replay branch, from a JSON list read from a raw
 * resource. The fix gets its mock flag, accuracy, time and speed, and the speed may be replaced by
 * distance over time from the last saved position. Retrieval is stopped once the taxi setup
 * reports that nobody is logged in.
 */
package br.com.belrenex.taxi.drivermachine.util.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Build;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.gps.GPXDataObj;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;

public class LocationService extends IntentService {

	/**
	 * rotina para testar corridas feitas,
	 * devolvendo dados salvos.
	 */
	boolean debug = false;

	static Long diff_time;
	/**
	 * Static, so the replay position and parsed list survive across service instances in the same
	 * process and advance one point per intent.
	 */
	static int idx = 0;
	static GPXDataObj[] gpxList;

	public LocationService() {
		super("TXM Location");
	}

	public LocationService(String name) {
		super("TXM Location");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Trace of the branches taken: "A" result present, "B" fallback to fused location, "C" a
		// location was found, e.g. "[AC]" or "[ABC]" when the result had no last location.
		String fluxo = "[";

		Location location = null;

		SolicitacaoSetupObj solicitacao = SolicitacaoSetupObj.carregar(this);

		if (debug && RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(solicitacao.getRegistroCorrida().getRegistro())) {

			if (gpxList == null) {
				final String gpx = Util.readRawData(this, R.raw.array_latlng);
				gpxList = new Gson().fromJson(gpx, GPXDataObj[].class);
			}

			location = gpxList[idx].toLocation();

			// A point whose equivalent time is still in the future ends the intent without
			// advancing idx, so the same point is retried next time.
			if (gpxList[idx].getCurrentTimeEquivalence() > System.currentTimeMillis()) {
				return;
			}
			System.out.println("TXMDBG - Location ID: " + idx);
			idx++;
		} else {

			if (LocationResult.hasResult(intent)) {

				LocationResult result = LocationResult.extractResult(intent);

				if (result != null) {
					fluxo += "A";

					location = result.getLastLocation();
				}

			}

			if (location == null) {
				fluxo += "B";
				location = LocationGooglePlayRetriever.getInstance(this).getLastFusedLocation();
			}
		}

		LocationGooglePlayRetriever locationRetriever = LocationGooglePlayRetriever.getInstance(this);

		if (location != null) {

			fluxo += "C";

			locationRetriever.isGPSEnabled(this);

			location.getExtras();
			boolean locationFromMock = false;

			// isFromMockProvider exists from API 18; older devices keep the flag false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				locationFromMock = location.isFromMockProvider();
			}

			GPSDataObj geo = new GPSDataObj(location.getLongitude(), location.getLatitude());
			geo.setMock(locationFromMock);
			geo.setAcuracia(location.getAccuracy());
			geo.setQuando(location.getTime());
			geo.setVelocidade(location.hasSpeed() ? location.getSpeed() : null);

			UltimaPosicaoSetupObj posicao = UltimaPosicaoSetupObj.carregarForceSharedPrefs(this);

			// When enabled and a valid last position exists, speed becomes metres over seconds,
			// e.g. 50 m between fixes 10 s apart gives 5; a zero time gap yields 0 instead of
			// dividing by zero.
			if (Util.getCalcularVelocidadeGPS(this) && posicao != null && !Util.invalidPosition(posicao.getLng(), posicao.getLat())) {

				double distancia = Util.calcularDistanciaMetrosByLongLat(posicao.getLng(), geo.getLongitude(),
				        posicao.getLat(), geo.getLatitude());

				float diff = Math.abs((geo.getQuando() - posicao.getMomento()) / 1000f);

				geo.setVelocidade((float) (diff == 0 ? 0 : distancia / diff));
			}

			geo.addFluxo(fluxo + "]");

			locationRetriever.didReceiveNewLocationFix(geo);

			Util.dlog(location == null ? "GEO LOC NULL!" : location.getTime() + " " + location.getLatitude() + "/" + location.getLongitude() + "/"
					+ location.getAccuracy());

			if (!TaxiSetupObj.carregar(this).getLogado()) {
				locationRetriever.stopRetrieval();
			}
		}

		stopSelf();
	}

}
