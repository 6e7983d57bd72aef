/*
 * Keeps the GPS track of the current ride, with one TrajetoCorrida per phase: after acceptance
 * (ACEITO) and once the passenger is aboard (EM_ANDAMENTO). Each position goes to the track of the
 * phase derived from the stored solicitation. It is also appended as a GPX line to a per-ride text
 * file, which getLogCorrida later wraps into a complete GPX document. getInstance must run first
 * because it sets the context, and every public method except getLogCorrida is synchronized on the
 * instance.
 */
package br.com.belrenex.taxi.drivermachine.util.location;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.EnumMap;
import java.util.Map;

public class TrajetoManager {

	private static TrajetoManager instance;

	private Context ctx;
	/**
	 * Caches at most one track per phase; an entry is replaced when the stored solicitation id
	 * changes.
	 */
	private final Map<StatusSolicitacaoEnum, TrajetoCorrida> trajetos = new EnumMap<>(StatusSolicitacaoEnum.class);

	private TrajetoManager() {
	}

	public static synchronized TrajetoManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new TrajetoManager();
		}
		// The context is refreshed on every call and narrowed to the application context, so the
		// singleton holds no Activity.
		instance.ctx = ctx.getApplicationContext();
		return instance;
	}

	public synchronized void addPosition(GPSDataObj gps) {
		StatusSolicitacaoEnum fase = getFaseAtual();
		if (fase == null) {
			return;
		}
		TrajetoCorrida trajeto = obterTrajeto(fase);
		// Positions are ignored when there is no accepted ride, no solicitation id, or the track
		// is finished.
		if (trajeto == null || trajeto.finalizado) {
			return;
		}
		trajeto.addPosition(gps);
		// The file name combines the log prefix and the ride id, and each fix adds one GPX line.
		Util.appendToFile(TrajetoCorrida.TXM_FILE_LOG_PREFIX + trajeto.getId_corrida() + ".txt", gps.toGPX() + "\n", ctx);
	}

	public synchronized TrajetoCorrida getTrajetoAceito() {
		return obterTrajeto(StatusSolicitacaoEnum.ACEITO);
	}

	public synchronized TrajetoCorrida getTrajetoEmAndamento() {
		return obterTrajeto(StatusSolicitacaoEnum.EM_ANDAMENTO);
	}

	public synchronized String getTrajetoCodificado(StatusSolicitacaoEnum fase) {
		TrajetoCorrida trajeto = obterTrajeto(fase);
		return trajeto == null ? null : trajeto.getEncodedPolyline();
	}

	public synchronized GPSDataObj getCurrentKalmanLocation() {
		StatusSolicitacaoEnum fase = getFaseAtual();
		TrajetoCorrida trajeto = fase == null ? null : obterTrajeto(fase);
		return trajeto == null ? null : trajeto.getLastKalmanPosition();
	}

	public synchronized void limparTrajeto(String solicitacaoID) {
		if (Util.ehVazio(solicitacaoID)) {
			return;
		}
		// Fresh instances for the given id clear the persisted data of both phases, even when the
		// cache holds another ride; the whole cache is then dropped.
		new TrajetoCorrida(solicitacaoID, StatusSolicitacaoEnum.ACEITO, ctx).clear();
		new TrajetoCorrida(solicitacaoID, StatusSolicitacaoEnum.EM_ANDAMENTO, ctx).clear();
		trajetos.clear();
	}

	public String getLogCorrida(String solicitacaoID) {
		// Returns null when the ride has no log file or the file cannot be read.
		StringBuilder log = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"drivermachine\"><trk><trkseg>\n");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					ctx.openFileInput(TrajetoCorrida.TXM_FILE_LOG_PREFIX + solicitacaoID + ".txt"), "UTF-8"));
			try {
				String linha;
				while ((linha = reader.readLine()) != null) {
					log.append(linha).append('\n');
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return null;
		}
		return log.append("</trkseg></trk></gpx>").toString();
	}

	private StatusSolicitacaoEnum getFaseAtual() {
		SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(ctx);
		if (!sol.isOrderAccepted()) {
			return null;
		}
		String registro = sol.getRegistroCorrida() == null ? null : sol.getRegistroCorrida().getRegistro();
		// The ride is in progress either by solicitation status or by a boarding record from the
		// driver or the passenger; otherwise it is still in the accepted phase.
		if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(sol.getSolicitacao().getStatusSolicitacao().getStatus())
				|| RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(registro)
				|| RegistroCorridaEnum.PASSAGEIRO_MARCA_QUE_ENTROU.getData().equals(registro)) {
			return StatusSolicitacaoEnum.EM_ANDAMENTO;
		}
		return StatusSolicitacaoEnum.ACEITO;
	}

	private TrajetoCorrida obterTrajeto(StatusSolicitacaoEnum fase) {
		String id = SolicitacaoSetupObj.carregar(ctx).getSolicitacaoID();
		if (Util.ehVazio(id)) {
			return null;
		}
		TrajetoCorrida trajeto = trajetos.get(fase);
		// A cached track for another ride is replaced, so a new solicitation starts a fresh track
		// per phase.
		if (trajeto == null || !id.equals(trajeto.getId_corrida())) {
			trajeto = new TrajetoCorrida(id, fase, ctx);
			trajetos.put(fase, trajeto);
		}
		return trajeto;
	}
}
