/*
 * Sends a panic signal with the driver ID and position to taxista/panico, with retries forced and
 * no progress display. The nested AcionarPanicoObj carries the request fields. After
 * prepareToReceive it holds the Gson-parsed reply instead, which replaces the request.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AcionarPanicoService extends CoreCommJ {
	private static final String URL = "taxista/panico";

	private static final String TAXISTA_ID = "taxista_id";
	private static final String LAT = "lat";
	private static final String LNG = "lng";

	private AcionarPanicoObj objeto;

	public AcionarPanicoService(Context ctx, ICallback iCallback) {
		super(ctx, iCallback, URL, false);
		setForceRetry(true);
		setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String strEntrada) {
		// The reply is parsed into the same type, so fields absent from it take Gson's defaults.
		objeto = new Gson().fromJson(strEntrada, AcionarPanicoObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		HashMap<String, Object> paramsEntrada = new HashMap<String, Object>();

		addParam(paramsEntrada, TAXISTA_ID, objeto.getTaxista_id());
		addParam(paramsEntrada, LAT, objeto.getLat());
		addParam(paramsEntrada, LNG, objeto.getLng());

		return paramsEntrada;
	}

	@Override
	public boolean enviar(DefaultObj _entrada) {
		// Must precede prepareToSend. The coordinates are sent exactly as the caller set them,
		// since nothing in this class reads the location.
		this.objeto = (AcionarPanicoObj) _entrada;
		return super.enviar();
	}

	/**
	 * Request and reply object; lat and lng are primitives, so coordinates never set are sent as
	 * 0.0.
	 */
	public static class AcionarPanicoObj extends DefaultObj {

		private static final long serialVersionUID = -7093177209072731540L;

		private String taxista_id;
		private double lng;
		private double lat;

		public String getTaxista_id() {
			return taxista_id;
		}

		public void setTaxista_id(String taxista_id) {
			this.taxista_id = taxista_id;
		}

		public double getLng() {
			return lng;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}
	}
}
