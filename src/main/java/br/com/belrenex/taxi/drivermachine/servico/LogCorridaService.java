/*
 * Sends a ride's route, as GPX text, to solicitacao/logCorrida together with user, driver and
 * request ids. A caller fills a LogCorridaObj and passes it to enviar, which stores it in objeto
 * before handing off to the base send. prepareToSend reads that stored object to build the
 * parameter map. prepareToReceive parses the reply with Gson into a new LogCorridaObj that
 * replaces objeto.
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

/** 
* Classe de comunicação com o servidor para logar um trajeto de uma corrida. 
*/
public class LogCorridaService extends CoreCommJ {

	private static final String URL = "solicitacao/logCorrida";
		
	private static final String USER_ID = "user_id"; 
	private static final String TAXISTA_ID = "taxista_id"; 	
	private static final String SOLICITACAO_ID = "solicitacao_id"; 
	private static final String TRAJETO_GPX = "trajeto_gpx"; 

	/**
	 * Holds the outgoing request until a reply is parsed, then the parsed reply; null until enviar
	 * or prepareToReceive assigns it.
	 */
	private LogCorridaObj objeto;
	
	public LogCorridaService(Context ctx, ICallback callback) {
		super(ctx, callback, URL, false);
		// Forced retry is switched on and progress display off; both are base-class settings
		// applied once per instance.
		setForceRetry(true);
		setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String ret) {
		Gson gson = new Gson();
		objeto = gson.fromJson(ret, LogCorridaObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Dereferences objeto, so enviar must have stored a request first; each value goes under
		// the snake_case key declared above.
		addParam(params, USER_ID, objeto.getUser_id());
		addParam(params, TAXISTA_ID, objeto.getTaxista_id());
		addParam(params, SOLICITACAO_ID, objeto.getSolicitacao_id());
		addParam(params, TRAJETO_GPX, objeto.getTrajeto_gpx());
		return params;
	}

	@Override
	public boolean enviar(DefaultObj objeto) {
		// The cast throws ClassCastException if any other DefaultObj subtype is passed.
		this.objeto = (LogCorridaObj) objeto;
		return super.enviar();
	}

	public static class LogCorridaObj extends DefaultObj {

		private static final long serialVersionUID = 6569270775961491395L;
		/**
		 * All four fields are transient, so Gson with default settings neither writes nor reads
		 * them; after prepareToReceive parses a reply, these four stay null on the new object.
		 */
		private transient String solicitacao_id;
		private transient String taxista_id;
		private transient String trajeto_gpx;
		private transient String user_id;

		public String getSolicitacao_id() {
			return solicitacao_id;
		}
		public void setSolicitacao_id(String solicitacao_id) {
			this.solicitacao_id = solicitacao_id;
		}
		public String getTaxista_id() {
			return taxista_id;
		}
		public void setTaxista_id(String taxista_id) {
			this.taxista_id = taxista_id;
		}
		public String getTrajeto_gpx() {
			return trajeto_gpx;
		}
		public void setTrajeto_gpx(String trajeto_gpx) {
			this.trajeto_gpx = trajeto_gpx;
		}
		public String getUser_id() {
			return user_id;
		}
		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}
		
	}
	
}
