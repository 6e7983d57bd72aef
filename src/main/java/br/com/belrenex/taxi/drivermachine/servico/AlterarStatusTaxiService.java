/*
 * Changes the driver's status at taxi/status and applies the reply on the device. enviar fills
 * IMEI, model, app version and OS version into AlterarStatusTaxiObj. prepareToSend adds the
 * carrier name and, when the configuration asks for it, a root check. prepareToReceive parses the
 * reply and restores the status that was sent. It then updates the status-bar icon, handles a
 * forced logout and stores the active driver count.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;
import android.telephony.TelephonyManager;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.AlterarStatusTaxiObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AlterarStatusTaxiService extends CoreCommJ {
	private static final String URL = "taxi/status";

	private static final String USER_ID = "user_id";
	private static final String TAXI_ID = "taxista_id";
	private static final String STATUS = "status";
	private static final String IMEI = "imei";
	private static final String MODELO = "modelo";
	private static final String VERSAO = "versao";
	private static final String VERSAO_SO = "versao_so";
	private static final String BOTAO_PRESSIONADO = "botao_pressionado";
	private static final String IS_ROOTED = "is_rooted";
	private static final String OPERADORA = "operadora";

	private AlterarStatusTaxiObj objeto;
	/**
	 * Holds the sent status while objeto is swapped for the reply.
	 */
	private String status_aux;

	public AlterarStatusTaxiService(Context ctx, ICallback iCallback) {
		super(ctx, iCallback, URL, false);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String strEntrada) {
		Gson gson = new Gson();
		// Must be read before objeto is replaced; the reply's own status is then overwritten, so
		// the icon shows the status that was requested.
		status_aux = objeto.getStatus(); // preserva o status enviado
		objeto = gson.fromJson(strEntrada, AlterarStatusTaxiObj.class);
		objeto.setStatus(status_aux);

		// Altera o icone de status do aplicativo
		Util.showIconStatusBar(ctx, StatusTaxiEnum.getText(objeto.getStatus(), ctx));

		// The local logout and stopping of services happen only when the broadcast call returns
		// false; otherwise nothing more is done here.
		if (objeto.getForce_logout()) {
			if (!Util.sendBroadcastForceLogout(ctx, objeto.getMessage())) {
				TaxiSetupObj.carregar(ctx).doLogout(ctx);
				MessageController.getInstance(ctx).pararServicos();
			}
		}

		// Runs for every reply, forced-logout ones included.
		TaxiSetupObj.carregar(ctx).setTaxistasAtivos(objeto.getTaxistasAtivos());
		Util.sendBroadcastTaxistasAtivos(ctx);

		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		HashMap<String, Object> paramsEntrada = new HashMap<String, Object>();
		addParam(paramsEntrada, USER_ID, objeto.getUser_id());
		addParam(paramsEntrada, TAXI_ID, objeto.getTaxista_id());
		addParam(paramsEntrada, STATUS, objeto.getStatus());
		addParam(paramsEntrada, IMEI, objeto.getImei());
		addParam(paramsEntrada, MODELO, objeto.getModelo());
		addParam(paramsEntrada, VERSAO, objeto.getVersao());
		addParam(paramsEntrada, VERSAO_SO, objeto.getVersao_so());
		addParam(paramsEntrada, BOTAO_PRESSIONADO, objeto.getBotao_pressionado());

		TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Fallback text is sent when the telephony service is unavailable.
		addParam(paramsEntrada, OPERADORA, telephony != null ? telephony.getNetworkOperatorName() : "Erro ao obter operadora");

		// is_rooted is added only when the driver configuration asks for it; otherwise the
		// parameter is left out.
		if (ConfiguracaoTaxistaSetupObj.carregar(ctx).getVerificarRoot())
			addParam(paramsEntrada, IS_ROOTED, Util.verificarRoot(ctx));

		return paramsEntrada;
	}

	@Override
	public boolean enviar(DefaultObj _entrada) {
		this.objeto = (AlterarStatusTaxiObj) _entrada;

		// Capturar dados
		objeto.setImei(ManagerUtil.getIMEI(ctx));
		// These overwrite any device values the caller set.
		objeto.setModelo(ManagerUtil.getDeviceName());
		objeto.setVersao(ManagerUtil.getAppVersion(ctx));
		objeto.setVersao_so(ManagerUtil.getSOVersion());

		return super.enviar();
	}
}
