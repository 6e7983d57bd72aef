/*
 * Logs the driver in at taxista/login with a progress message from fazendoLogin. enviar stores the
 * AutenticarTaxistaObj and copies the login into the inherited email field. prepareToSend sends
 * user ID, login, password, IMEI and version. prepareToReceive replaces the object with the
 * Gson-parsed reply, puts back the login that was sent and subscribes the device to a Firebase
 * topic named after the reply's bandeira ID.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.GCM.PushPayloadObj;
import br.com.belrenex.taxi.drivermachine.obj.json.AutenticarTaxistaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.MensagemJson;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AutenticarTaxistaService extends CoreCommJ {
	private static final String URL = "taxista/login";

	private static final String USER_ID = "user_id";
	private static final String LOGIN = "login";
	private static final String SENHA = "senha";
	private static final String IMEI = "imei";
	private static final String VERSAO = "versao";

	private static Integer ultimoIDMensageria = 0;

	private AutenticarTaxistaObj objeto;
	private String login_aux;

	public AutenticarTaxistaService(Context ctx, ICallback iCallback) {
		super(ctx, iCallback, URL, false);
		setShowProgress(true);
	}

	@Override
	protected String getProgressMessage() {
		return ctx.getResources().getString(R.string.fazendoLogin);
	}

	@Override
	protected Serializable prepareToReceive(String strEntrada) {
		Gson gson = new Gson();
		login_aux = objeto.getLogin(); // preserva o login enviado
		objeto = gson.fromJson(strEntrada, AutenticarTaxistaObj.class);
		objeto.setLogin(login_aux);
		try {
			// The topic is the string resource followed by bandeira_id, so tag "t" and ID 3 give
			// "t3". Any failure, a null response included, is logged to Crashlytics and the parsed
			// reply is still returned.
			FirebaseMessaging.getInstance().subscribeToTopic(ctx.getString(R.string.firebase_push_tag) + objeto.getResponse().getBandeira_id());
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		HashMap<String, Object> paramsEntrada = new HashMap<String, Object>();
		addParam(paramsEntrada, USER_ID, objeto.getUser_id());
		addParam(paramsEntrada, LOGIN, objeto.getLogin());
		addParam(paramsEntrada, SENHA, objeto.getSenha());
		addParam(paramsEntrada, IMEI, objeto.getImei());
		addParam(paramsEntrada, VERSAO, objeto.getVersao());

		return paramsEntrada;
	}

	@Override
	public boolean enviar(DefaultObj _entrada) {
		this.objeto = (AutenticarTaxistaObj) _entrada;
		// email is a field inherited from CoreCommJ, set from the login before sending.
		email = objeto.getLogin();
		return super.enviar();
	}

	@SuppressWarnings("unused")
	private PushPayloadObj popularPayLoadMessage(String texto_mensagem, Integer proximoIDMensageria) {
		MensagemJson msgJson = new MensagemJson();
		msgJson.eu = false;
		msgJson.sq = proximoIDMensageria.toString();

		PushPayloadObj payload = new PushPayloadObj();
		payload.setPushType("17");
		payload.setConversaId(texto_mensagem);
		payload.setMensagemWAJson(msgJson);
		return payload;
	}
}
