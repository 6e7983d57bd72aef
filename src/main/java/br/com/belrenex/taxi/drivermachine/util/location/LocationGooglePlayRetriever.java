/*
 * Keeps one process-wide connection to the Google Play fused location provider, asks it for
 * high-accuracy updates every few seconds delivered to LocationService through a PendingIntent,
 * and writes positions to UltimaPosicaoSetupObj. getInstance builds the client, startRetrieval
 * connects it, and onConnected stores the last known location and registers the updates. Each fix
 * handed to didReceiveNewLocationFix is buffered for getBestFix and passed to TrajetoManager.
 * During an accepted ride it reports arrival near the pickup point; otherwise it tracks entry into
 * and exit from blocking areas. Addresses are looked up over HTTP in a background task that
 * retries.
 */
package br.com.belrenex.taxi.drivermachine.util.location;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.mapa.ICallbackAddress;
import br.com.belrenex.taxi.drivermachine.obj.GCM.ControlPollingService;
import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.belrenex.taxi.drivermachine.obj.GCM.PollingService;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.ConfiguracaoObj.AreaTaxista;
import br.com.belrenex.taxi.drivermachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.telas.EnderecoObj;
import br.com.belrenex.taxi.drivermachine.servico.RegistrarEventoCorridaTaxistaService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.Serializable;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * One instance serves as both the connection and the failure callback for its own GoogleApiClient,
 * so every connect result comes back through this object.
 */
public class LocationGooglePlayRetriever implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Cached GPS provider state shared by all callers; isGPSEnabled broadcasts only when a fresh
	 * reading differs from it, so starting at false makes the first reading with GPS on send one
	 * broadcast.
	 */
	private static boolean isGPSEnabled = false;
	/**
	 * Reflects only the most recent fix passed to addFix, not whether any earlier fix was mocked.
	 */
	private static boolean isMockLocationActive = false;
	private static LocationGooglePlayRetriever instance = null;
	/**
	 * Accuracy bound for isQualityOK; the comparison is strict, so exactly 150 m fails.
	 */
	private static final float C_150_METROS = 150;

	/**
	 * One-shot flag: armed by forceReconnection(), read and cleared by getForceReconnection, and
	 * also cleared in onConnected.
	 */
	private boolean forceReconnection = false;
	/**
	 * Time of the last forced reconnect, which connect(true) stamps; forceReconnection uses it to
	 * arm the flag at most once per 30 s.
	 */
	private long lastReconnection = 0;
	/**
	 * 30,000 ms window used both as the freshness limit in getBestFix and as the reconnect
	 * throttle.
	 */
	private static long TRINTA_SEGUNDOS = 30 * 1000;
	private TrajetoManager locationListenner;
	/**
	 * Requested interval between updates, in milliseconds.
	 */
	private static long UPDATE_INTERVAL = 3000;
	/**
	 * Lower bound in milliseconds on how often updates may arrive when the provider has them
	 * sooner.
	 */
	private static long FATEST_UPDATE_INTERVAL = 1000;
	/**
	 * Speed bound for isQualityOK in metres per second (33 m/s is about 119 km/h), also strict.
	 */
	private static final float C_33_METROS_POR_SEGUNDO = 33;

	public static final String FIRST_FIX = "br.com.belrenex.taxi.drivermachine.util.location.FIRSTFIX";
	/**
	 * Local broadcast action sent whenever the driver's blocking area changes, on entry or on
	 * exit.
	 */
	public static final String INTENT_TAXISTA_AREA_BLOQUEIO = "INTENT_TAXISTA_AREA_BLOQUEIO";

	private GoogleApiClient mGoogleApiClient;
	private Intent mIntentService;
	/**
	 * Kept so a later setupLocationUpdates or stopRetrieval can remove the same registration it
	 * made.
	 */
	private PendingIntent mPendingIntent;

	/**
	 * Set only by onConnected from the provider's last location; getEndereco(Context, callback)
	 * and checkGeoLocalization read it.
	 */
	private GPSDataObj gpsDataObj = null;
	
	/**
	 * Created lazily by addFix and drained by getBestFix, so it holds only the fixes received
	 * since the last drain.
	 */
	private ArrayList<GPSDataObj> listFixes = null;

	private android.content.Context context = null;

	// ---------------------------
	// FUNCOES DE INICIALIZACAO
	// ---------------------------
	private LocationGooglePlayRetriever(Context context) {
		// Holds the application context, which outlives any activity that called getInstance.
		this.context = context.getApplicationContext();
		// The client is only built here; nothing connects until startRetrieval,
		// setupLocationUpdates or a failure retry calls connect.
		buildGoogleApiClient();
		locationListenner = TrajetoManager.getInstance(context);
    }
   
	
	/**
	 * Lazy singleton; the context is used only on the first call and later arguments are ignored.
	 */
	public synchronized static LocationGooglePlayRetriever getInstance(Context context) {
		if (instance == null) {
			instance = new LocationGooglePlayRetriever(context);
		}
		return instance;
	}
	
	public synchronized void addFix(GPSDataObj gpsFull) {
		isMockLocationActive = gpsFull.isMock();	
		if (listFixes == null) {
			listFixes = new ArrayList<GPSDataObj>();
		}
		listFixes.add(gpsFull);
	}
	
	private synchronized void clearFixes() {
		if (listFixes != null) {
			listFixes.clear();
		} else {
			listFixes = new ArrayList<GPSDataObj>();
		}
	}
	
	/**
	 * Picks the most accurate fix no older than 30 s, and on equal accuracy the later one in the
	 * list wins because of <=. Example: fixes taken 40 s, 10 s and 5 s ago with accuracies 5, 20
	 * and 20 give the 5 s-old fix, since the first is stale. The choice is persisted, and null is
	 * returned when nothing is fresh.
	 */
	public synchronized GPSDataObj getBestFix() {
		GPSDataObj bestFix = null;
		if (listFixes != null) {
			long oldestTimeAllowed = System.currentTimeMillis() - TRINTA_SEGUNDOS;
			for (GPSDataObj fix : listFixes) {
				if (fix.getQuando() >= oldestTimeAllowed) {
					if ((bestFix == null) || (fix.getAcuracia() <= bestFix.getAcuracia())) {
						bestFix = fix;
					}
				}
			}
			if (bestFix != null) {
				UltimaPosicaoSetupObj.carregar(context).salvarLocalizacao(context, bestFix);
			}
		}
		// Runs even when no fix qualified, so stale fixes are dropped and each fix is considered
		// by at most one call.
		clearFixes();
		return bestFix;
	}

	private void createGpsDisabledAlert(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.gps_desligado)
				.setTitle(R.string.aviso)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns false only when both the GPS and the network providers are off; either one alone
	 * counts as active.
	 */
	public boolean checkGPSActive(boolean exibirAlerta, Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		boolean gpsOuRede = true;

		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			gpsOuRede = false;

			if (exibirAlerta) {
				createGpsDisabledAlert(context);
			}

		}
		return gpsOuRede;
	}

	// CLASSE DE CONSTRUCAO DA API CLIENT
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	/**
	 * Starts from the persisted position, with "D" appended to its flow tag and marked as coming
	 * from prefs. It is replaced by the fused last location only when that location is newer.
	 */
	public GPSDataObj getCurrentGPSData() {
		UltimaPosicaoSetupObj p = UltimaPosicaoSetupObj.carregarForceSharedPrefs(context);
		GPSDataObj g = new GPSDataObj();
		g.setLatitude(p.getLat());
		g.setLongitude(p.getLng());
		g.setAcuracia(p.getAcuracia());
		g.setQuando(p.getMomento());
		if (p.hasVelocidade()) {
			g.setVelocidade(p.getVelocidade());
		}
		g.addFluxo(p.getFluxo());
		g.addFluxo("D");
		g.setFromPrefs(true);
		if (mGoogleApiClient != null) {
			Location l = null;
			try {
				l = getLastFusedLocation();
				UltimaPosicaoSetupObj posicaoAnterior = UltimaPosicaoSetupObj.carregarForceSharedPrefs(context);
				// With speed calculation on and a valid stored position, speed becomes distance
				// over elapsed time. Example: 150 m covered in 10,000 ms gives deltaT 10 s and 15
				// m/s.
				if (Util.getCalcularVelocidadeGPS(context) && posicaoAnterior != null && !Util.invalidPosition(posicaoAnterior.getLng(), posicaoAnterior.getLat())) {
					float deltaT = Math.abs((l.getTime() - posicaoAnterior.getMomento()) / 1000f);
					double distance = Util.calcularDistanciaMetrosByLongLat(posicaoAnterior.getLng(), l.getLongitude(), posicaoAnterior.getLat(), l.getLatitude());
					l.setSpeed((float)(distance / deltaT));
				}
			} catch (Exception e) {
			}
			// The newer-than check stops an older fused fix from overwriting what is stored;
			// saveLocation persists the winner and appends "F" to its flow tag.
			if (l != null && l.getTime() > g.getQuando()) {
				g = saveLocation(l, g.getFluxo());
			}
		}

		return g;
	}


	public boolean isGoogleAPIConnected() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	/**
	 * False when disconnected or on any exception; when neither fine nor coarse permission is
	 * granted it also logs the driver out before returning false.
	 */
	public boolean isLocationAvailable() {
		if (isGoogleAPIConnected()) {
			try {
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
					TaxiSetupObj taxista = TaxiSetupObj.carregar(context);
					taxista.doLogout(context);
					return false;
				}
				return LocationServices.FusedLocationApi.getLocationAvailability(mGoogleApiClient).isLocationAvailable();
			} catch (Exception e) {
				return false;
			}
		} else { return false; }
	}

	public boolean isMockLocationActive() {
		return isMockLocationActive;
	}

	// ---------------------------------------------------------
	// METODOS PARA INCIAR/PARAR/REINICIAR GOOGLE API CLIENT
	// ---------------------------------------------------------
	private synchronized boolean getForceReconnection() {
		boolean force = forceReconnection;
		forceReconnection = false;
		return force;
	}

	public synchronized void forceReconnection() {
		Util.dlog("--------- FORCE RECONNECTION");
		// Arms only if more than 30 s have passed since the last forced reconnect; a call inside
		// the window sets the flag back to false. With lastReconnection still 0, the first call
		// always arms.
		forceReconnection = System.currentTimeMillis() - lastReconnection > TRINTA_SEGUNDOS;
	}

	public void startRetrieval() {
		// Consumes the flag: reconnect when armed, otherwise connect only if the client is not
		// already connected.
		connect(getForceReconnection());
	}

	/**
	 * Does nothing unless connected. The IllegalStateException from removing updates is ignored so
	 * that disconnect still runs.
	 */
	public void stopRetrieval() {
		if (isGoogleAPIConnected()) {
			try {
				LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mPendingIntent);
			} catch (IllegalStateException e) {}
			mGoogleApiClient.disconnect();
		}
	}

	// -----------------------------------------
	// METODOS PARA MANIPULAR ERROS DA API
	// -----------------------------------------

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Retries a plain connect only for network and internal errors; any other error is logged
		// and leaves the client disconnected.
		int errorCode = result.getErrorCode();
		Crashlytics.log("ERROR " + result.getErrorCode() + ": " + result.getErrorMessage());
		Crashlytics.logException(new Exception("GoogleApiClient Connection Failure: " + result.getErrorMessage()));
		if (errorCode == ConnectionResult.NETWORK_ERROR
				|| errorCode == ConnectionResult.INTERNAL_ERROR) {

			connect(false);

		}
	}

	// ----------------------------------------------------------------------------------------------
	// --- METODO PARA CONECTAR MODERNAMENTE
	// ----------------------------------------------------------------------------------------------

	private void connect(boolean force) {
		if (mGoogleApiClient == null) {
			buildGoogleApiClient();
		}
		// A forced call stamps lastReconnection and reconnects even when already connected; an
		// unforced call is a no-op when connected.
		if (force) {
			lastReconnection = System.currentTimeMillis();
			mGoogleApiClient.reconnect();
		} else if (!isGoogleAPIConnected()) {
			mGoogleApiClient.connect();
		}
	}

	// ----------------------------------------------------------------------------------------------
	// --- METODOS PARA CONFIGURAR NOVA MODERNIZACAO
	// ----------------------------------------------------------------------------------------------

	@Override
	public void onConnected(Bundle bundle) {
		// Without location permission it logs the driver out and registers nothing. Otherwise the
		// last known location is stored with tag "[0]F" before updates are requested.
		forceReconnection = false;
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			TaxiSetupObj taxista = TaxiSetupObj.carregar(context);
			taxista.doLogout(context);
			return;
		}
		Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		if (mLastLocation != null) {
			gpsDataObj = saveLocation(mLastLocation, "[0]");
		}
		setupLocationUpdates(false);
	}

	private GPSDataObj saveLocation(Location l, String tagFluxo) {
		// GPSDataObj takes longitude first and latitude second in this constructor.
		GPSDataObj pos = new GPSDataObj(l.getLongitude(), l.getLatitude());
		pos.setAcuracia(l.getAccuracy());
		pos.setQuando(l.getTime());
		// A location without speed stores null rather than 0.
		pos.setVelocidade(l.hasSpeed() ? l.getSpeed() : null);
		pos.addFluxo(tagFluxo + "F");
		UltimaPosicaoSetupObj.carregar(context).salvarLocalizacao(context, pos);
		return pos;
	}

	/**
	 * When not connected, it forces a reconnect and registers nothing; onConnected calls this
	 * again after the connection succeeds. When connected, the old registration is removed before
	 * a new one is made.
	 */
	public void setupLocationUpdates(boolean force) {
		LocationRequest request = createLocationRequest(force);
		if (!isGoogleAPIConnected()) {
			connect(true);
		} else {
			if (mPendingIntent != null) {
				LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mPendingIntent);
			}

			mIntentService = new Intent(context, LocationService.class);
			// Request code 11 with FLAG_UPDATE_CURRENT yields a matching PendingIntent for
			// LocationService on every call, updated with the newest intent.
			mPendingIntent = PendingIntent.getService(context, 11, mIntentService, PendingIntent.FLAG_UPDATE_CURRENT);
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				TaxiSetupObj taxista = TaxiSetupObj.carregar(context);
				taxista.doLogout(context);
				return;
			}
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, mPendingIntent);
		}
	}

	/**
	 * Both limits are strict: accuracy 149.9 m with 10 m/s passes, accuracy 150 m fails whatever
	 * the speed.
	 */
	public boolean isQualityOK(GPSDataObj gps) {
		return (gps.getAcuracia() < C_150_METROS) && (gps.getVelocidade() < C_33_METROS_POR_SEGUNDO);
	}

	public LocationRequest createLocationRequest(boolean force) {
		LocationRequest mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// High accuracy, 3 s normal interval and 1 s fastest interval.
		return mLocationRequest.setInterval(UPDATE_INTERVAL)	.setFastestInterval(FATEST_UPDATE_INTERVAL);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Only logs; this method starts no reconnection.
		Crashlytics.logException(new Exception("GoogleApiClient ConnectionSuspended: " + cause));
	}

	/**
	 * Reverse geocoding of the given coordinates; a null callback means no task is started.
	 */
	public void getEndereco(Context context, double lat, double lng,
                            ICallbackAddress callback) {
		if (callback == null) {
			return;
		}
		GPSDataObj data = new GPSDataObj(lng, lat);
		new EnderecoAsyncTask().execute(context, data, callback);
	}

	/**
	 * Forward geocoding of a free-text address.
	 */
	public void getEndereco(Context context, String rua,
			ICallbackAddress callback) {
		if (callback == null) {
			return;
		}
		new EnderecoAsyncTask().execute(context, rua, callback);
	}

	/**
	 * Uses the location stored at connection time; if none exists, the callback gets null at once
	 * on the calling thread.
	 */
	public void getEndereco(Context context, ICallbackAddress callback) {
		if (callback == null) {
			return;
		}
		if (gpsDataObj == null) {
			callback.callback(null);
			return;
		}
		new EnderecoAsyncTask().execute(context, gpsDataObj, callback);
	}
	

	/**
	 * Task parameters are [context, GPSDataObj or address String, ICallbackAddress]; the type of
	 * the second one picks reverse or forward lookup.
	 */
	private class EnderecoAsyncTask extends
			AsyncTask<Object, Void, EnderecoObj> {

		private ICallbackAddress cb = null;
		private Context contexto = null;

		@Override
		protected EnderecoObj doInBackground(Object... params) {

			contexto = ((Context) params[0]).getApplicationContext();
			GPSDataObj gps = null;
			String endereco = null;

			boolean found = false;
			// Up to 3 attempts; the second and third wait 2 s first, and an interrupted wait uses
			// up an attempt without a request.
			int counter = 3;
			Exception erro = null;
			EnderecoObj enderecoObj = null;

			if (params[1] instanceof GPSDataObj) {
				gps = (GPSDataObj) params[1];
			} else {
				endereco = (String) params[1];
			}
			cb = (ICallbackAddress) params[2];

			while (!found && counter > 0) {
				
				if (counter < 3) {
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
						// interrompido: esta tentativa e descartada
						counter--;
						continue;
					}
				}

				try {
					
					if (gps != null) {
						enderecoObj = translateJsonAddress(searchLocationJson(
								gps.getLatitude(), gps.getLongitude(), 1,
								contexto));	
						// A reverse lookup counts as found only when both city and street address
						// are non-empty; a forward lookup needs a LatLng.
						if (!Util.ehVazio(enderecoObj.getCidade())
								&& !Util.ehVazio(enderecoObj.getEndereco())) {
							found = true;
						}
					} else {
						
						enderecoObj = translateJsonAddress(searchLocationJson(
								endereco, 1, contexto));						
						if (enderecoObj.getLatLng() != null) {
							found = true;
						}
					}


				} catch (Exception e) {
					// The exception is kept but the loop goes on; a failed attempt is counted the
					// same as an empty result.
					erro = e;
				}

				counter--;

			}

			// After all attempts fail, the EnderecoObj from getInstance is either cleared or, if
			// it is in finishing mode, has the flag reset and, for coordinate lookups, gets an
			// address text built from the raw latitude and longitude.
			if (!found) {
				
				enderecoObj = EnderecoObj.getInstance();
				
				if (!enderecoObj.isFinishing()) {
					enderecoObj.apagar();
				} else {
					 enderecoObj.setFinishing(false);
					 
					 if (gps != null) {
							
							String	mensagem = String.format(
									contexto.getResources().getString(R.string.tripaddressfinshingerror),
									gps.getLatitudeString(),
									gps.getLongitudeString());
						 
						 enderecoObj.setEndereco(mensagem);
						 
					 }	
				} 

			}

			return enderecoObj;

		}

		@Override
		protected void onPostExecute(EnderecoObj result) {
			// AsyncTask runs this on the UI thread, so the callback may touch views.
			cb.callback(result);
		}

		private EnderecoObj translateJsonAddress(JSONObject address) {
			return EnderecoObj.getInstance().carregarJsonFromGeocode(address);
		}

	}

	// CLASSE PRIVADA PARA LER DADOS HTTP E CONVERTE-LOS PARA JSONOBJECT
	private static class ParserJson {

		public static JSONObject getJSONfromURL(String url) {

			JSONObject json = null;

			try {

				URL urlX = new URL(url);

				// The multi-argument URI constructor quotes characters that are illegal in a URI,
				// such as spaces in a typed address, which new URI(String) would reject.
				URI uri = new URI(urlX.getProtocol(), urlX.getUserInfo(),
						urlX.getHost(), urlX.getPort(), urlX.getPath(),
						urlX.getQuery(), urlX.getRef());

				HttpGet httpget = new HttpGet(uri);
				HttpClient httpclient = new DefaultHttpClient();
				String result = EntityUtils.toString(httpclient.execute(httpget).getEntity(), "UTF-8");

				// If the body fails to parse, the empty object stays in json; if the request
				// itself fails before this line, null is returned.
				json = new JSONObject();
				json = new JSONObject(result);

			} catch (Exception e) {
				Util.dlog("Error in http connection " + e.toString());
			}

			return json;
		}

	}

	/**
	 * Both coordinates must exceed 0.01 degrees in absolute value, which rejects zero or near-zero
	 * positions; for example, (0.005, -46.6) fails.
	 */
	public boolean checkGeoLocalization() {
		return (gpsDataObj != null
				&& Math.abs(gpsDataObj.getLatitude()) > 0.01 && Math
				.abs(gpsDataObj.getLongitude()) > 0.01);
	}

	private static JSONObject searchLocationJson(String endereco,
			int maxResults, Context context) throws Exception {
		// The address goes into the query without encoding here; ParserJson quotes it when
		// building the URI.
		return ParserJson.getJSONfromURL(Util.getGeocodeURL(context) + "?address=" + endereco);
	}

	private static JSONObject searchLocationJson(double lat, double lng,
			int maxResults, Context context) throws Exception {
		return ParserJson.getJSONfromURL(Util.getGeocodeURL(context) + "?latlng=" + lat + "," + lng);
	}

	/**
	 * Checks only the GPS provider, unlike checkGPSActive, and broadcasts PROVIDERS_CHANGED_ACTION
	 * locally only when the state differs from the cached value.
	 */
	public boolean isGPSEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean atualState = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isGPSEnabled != atualState) {
			isGPSEnabled = atualState;
			sendBroadcastChangeProvider(context);
		}
		return isGPSEnabled;
	}

	private void sendBroadcastChangeProvider(Context context) {
		Util.dlog("A enviar broadcast de mudança de provider de localização");
		Intent intent = new Intent( LocationManager.PROVIDERS_CHANGED_ACTION );
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}


	/**
	 * Every fix is buffered and given to TrajetoManager before either branch runs; an active
	 * request selects the pickup check and no request selects blocking-area handling.
	 */
	public void didReceiveNewLocationFix(GPSDataObj g) {
		addFix(g);
		locationListenner.addPosition(g);
		SolicitacaoSetupObj solicitacao = SolicitacaoSetupObj.carregar(context);

		// CHECAR SE HA UMA SOLICITACAO ATIVA PARA CHECAR ARRENDORES DA PARTIDA
		if (StatusSolicitacaoEnum.isSolicitacaoAtiva(context)) {
			// Runs only while the request is ACEITO and pickup proximity is not yet saved, so
			// after one success later fixes skip this.
			if (!solicitacao.getPassou_arredores_local()
					&& StatusSolicitacaoEnum.ACEITO.getData().equals(
							solicitacao.getSolicitacao().getStatusSolicitacao()
									.getStatus())) {
				int distanciaArredoresPartida = solicitacao.getBandeira_chamada().getRaio_arredores_partida();

				// The radius from the request's flag is in metres and inclusive. Until a success
				// is saved, every fix inside it posts another registration.
				if (Util.calcularDistanciaMetrosByLongLat(g.getLongitude(),
						solicitacao.getEndereco().getLng(), g.getLatitude(),
						solicitacao.getEndereco().getLat()) <= distanciaArredoresPartida) {

					// Fazer o controle de polling se encontra
					ControlPollingService pollingService = MessageController
							.getInstance(context).getPollingService();

					// Without a polling service the proximity goes unreported and the flag stays
					// false, so a later fix inside the radius tries again.
					if (pollingService == null) {
						return;
					}

					pollingService.post(new Runnable() {

						@Override
						public void run() {

							RegistrarEventoCorridaTaxistaService service = new RegistrarEventoCorridaTaxistaService(
									context, new ICallbackIncompletePost() {

										@Override
										public void onIncompletePost(
												Throwable exception) {

										}

										@Override
										public void callback(
												String errorMessage,
												Serializable objRetorno) {
											// Only a non-null, successful reply sets and saves the
											// proximity flag; any other reply is logged as a
											// failure.
											boolean erro = true;
											if (objRetorno != null) {
												RegistrarEventoCorridaTaxistaObj retorno = (RegistrarEventoCorridaTaxistaObj) objRetorno;
												if (retorno.isSuccess()) {
													erro = false;
													solicitacao
															.setPassou_arredores_local(true);
													solicitacao
															.salvar(context);
												}
											}

											if (erro) {
												if (!Util
														.ehVazio(errorMessage)) {
													Crashlytics.log(errorMessage);
												}
												Crashlytics.logException(new Exception("Erro ao registrar Proximidade com o endereço de partida"));
											}

										}
									});

							ConfiguracaoObj configuracao = ConfiguracaoObj.carregar(context);
							TaxiSetupObj taxista = TaxiSetupObj.carregar(context);

							// The request carries the server token, request id, driver id and the
							// ARREDORES_DO_LOCAL event code.
							RegistrarEventoCorridaTaxistaObj service_request = new RegistrarEventoCorridaTaxistaObj();
							service_request.setUser_id(configuracao
									.getRegistroServidor().getToken());
							service_request.setId(solicitacao
									.getSolicitacaoID());
							service_request.setTaxista_id(taxista
									.getTaxistaID());
							service_request
									.setRegistro(RegistroCorridaEnum.ARREDORES_DO_LOCAL
											.getData());

							service.enviar(service_request);
						}
					});

				}
			}
		} else {
			// TRATA AREA DE BLOQUEIO. SE ESTIVER EM CORRIDA ENTAO NAO TRATA A
			// AREA DE BLOQUEIO
			UltimaPosicaoSetupObj atual = UltimaPosicaoSetupObj.carregar(context);
			double[][] areaAtual = atual.getAreaAtual();
			double[] taxistaPosition = new double[] {g.getLatitude(), g.getLongitude()};
			TaxiSetupObj taxistaObj = TaxiSetupObj.carregar(context);
			ConfiguracaoTaxistaSetupObj configuracaoTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(context);
			AreaTaxista taxistaLocalAreaBloq = null;
			if (configuracaoTaxistaObj.getAreas_bloqueio() != null
					&& configuracaoTaxistaObj.getAreas_bloqueio().length > 0) {
				// The first configured area whose polygon contains the position wins; with none
				// configured, the driver is treated as outside every area.
				for (AreaTaxista areaTaxista : configuracaoTaxistaObj.getAreas_bloqueio()) {
					if (Util.taxistaNaArea(areaTaxista.getVertices(), taxistaPosition)) {
						taxistaLocalAreaBloq = areaTaxista;
						break;
					}
				}
			}

			// An empty id stands for "no area", so entering, leaving or moving between areas all
			// make the ids differ.
			String idAreaOld = "";
			if (taxistaObj.getAreaBloqueio() != null) {
				idAreaOld = taxistaObj.getAreaBloqueio().getArea_id();
			}

			String idAreaNew = "";
			if (taxistaLocalAreaBloq != null) {
				idAreaNew = taxistaLocalAreaBloq.getArea_id();
			}

			if (!idAreaOld.equals(idAreaNew)) {
				// TAXISTA MUDOU DE AREA (seja por sair ou entrar em uma)

				taxistaObj.setAreaBloqueio(taxistaLocalAreaBloq);

				final AreaTaxista areaTaxistaFinal = taxistaLocalAreaBloq;

				// Posted to the main looper because Toast needs a Looper thread and this method
				// may run on another thread.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(INTENT_TAXISTA_AREA_BLOQUEIO);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

						if (areaTaxistaFinal != null) {
							Toast.makeText(
									context.getApplicationContext(),
									String.format(
											context.getString(R.string.area_bloqueio_entrada),
											areaTaxistaFinal.getNome()),
									Toast.LENGTH_LONG).show();
							ManagerUtil.playAreaBloqueio();
						} else {
							Toast.makeText(
									context.getApplicationContext(),
									String.format(
											context.getString(R.string.area_bloqueio_saida)),
									Toast.LENGTH_LONG).show();
						}
					}
				});
			}
			// Leaving the area recorded with the last stored position asks the polling service for
			// an immediate position update; a null area skips this, and call failures are ignored.
			if (areaAtual != null && !Util.taxistaNaArea(areaAtual, taxistaPosition)) {
				// chama servico atualizar posicao
				PollingService service = MessageController.getInstance(context).getPollingService();

				if (service != null) {
					try {
						service.callServicePosicaoNow();
					} catch (Exception e) {
					}
				}
			}

		}
	}

	// ----------------------------------------------------------------------------------------------
	// METODOS PARA VERIFICAR O LAST FIXED LOCATION
	// ----------------------------------------------------------------------------------------------

	public Location getLastFusedLocation() {
		// Without fine or coarse permission it logs the driver out and returns null; otherwise it
		// returns the provider's last location, which may itself be null.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			TaxiSetupObj taxista = TaxiSetupObj.carregar(context);
			taxista.doLogout(context);
			return null;
		}
		return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
	}

}
