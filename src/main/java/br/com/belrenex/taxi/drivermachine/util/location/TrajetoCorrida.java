/*
 * Tracks one ride's route for a ride id and status: addPosition counts stopped time, then sends a
 * copy of each fix through addPositionKalman, which drops duplicate or inconsistent fixes, fills a
 * missing speed, smooths the point with SimpleKalmanFilter and adds distance only when the step
 * exceeds the fix's accuracy. Accepted points go to a window of at most 15 points and are appended
 * to an encoded polyline. Distance, stopped time, last fix and polyline are persisted in the
 * "TRAJETO_CORRIDA" SharedPreferences under keys built from ride id and status, reloaded by the
 * constructor (migrating id-only keys). parar freezes the route and writes a closing element to
 * the ride's log file once.
 */
package br.com.belrenex.taxi.drivermachine.util.location;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TrajetoCorrida {

	/**
	 * Log file name is this prefix plus the solicitation ID and ".txt".
	 */
	public static String TXM_FILE_LOG_PREFIX = "TXM_trajeto_";

	private static TrajetoCorrida instance;

	/**
	 * Key patterns take the ride id as %1$s and the status data as %2$s, e.g. ride 42 with status
	 * data S gives "trajeto_42_S_distancia_percorrida".
	 */
	private String DISTANCIA_PERCORRIDA = "trajeto_%1$s_%2$s_distancia_percorrida";
	private String TEMPO_PARADO = "trajeto_%1$s_%2$s_tempo_parado";
	private String ULTIMA_POSICAO = "trajeto_%1$s_%2$s_ultima_posicao";
	private String TRAJETO_FINALIZADO = "trajeto_%1$s_%2$s_finalizado";
	private String TRAJETO_CODIFICADO = "trajeto_%1$s_%2$s_codificado";

	/**
	 * Legacy keys keyed only by ride id; loadFromPrefs reads them once and moves the values to the
	 * new keys. The polyline has no legacy key.
	 */
	private String DISTANCIA_PERCORRIDA_OLD = "trajeto_%1$s_distancia_percorrida";
	private String TEMPO_PARADO_OLD = "trajeto_%1$s_tempo_parado";
	private String ULTIMA_POSICAO_OLD = "trajeto_%1$s_ultima_posicao";
	private String TRAJETO_FINALIZADO_OLD = "trajeto_%1$s_finalizado";

	/**
	 * Window of smoothed points, oldest first, capped at 15 by addPositionKalman.
	 */
	private LinkedList<GPSDataObj> trajeto_kalman = null;

	private Context ctx;
	private String id_corrida;
	private StatusSolicitacaoEnum statusCorrida;

	/**
	 * One filter per instance; its state carries over between fixes and is seeded by the saved
	 * last position on load.
	 */
	private SimpleKalmanFilter kalmanFilter;

	/**
	 * Distance in metres and stopped time in seconds, both persisted by salvarPrefs.
	 */
	private double distancia_percorrida = 0;
	private int tempo_parado = 0;
	/**
	 * Raw fix last accepted into the window, used to skip repeats; ultimaPosicaoRecebida is the
	 * raw fix last passed to addPosition.
	 */
	private GPSDataObj ultimaPosicaoCalculada;
	private GPSDataObj ultimaPosicaoRecebida;
    private String trajetoCodificado;

	boolean finalizado = false;
	boolean debug_location = true;
	/**
	 * When a fix without speed follows one with speed, that fix and the one after it are both
	 * discarded.
	 */
	boolean descartarProximo = false;
    boolean gpsPossuiVelocidade = false;

	public TrajetoCorrida(final String id_corrida, final StatusSolicitacaoEnum statusSolicitacao, final Context ctx) {
		this.ctx = ctx;
		this.id_corrida = id_corrida;
		this.statusCorrida = statusSolicitacao;

		this.debug_location = true;

		trajeto_kalman = new LinkedList<>();

		kalmanFilter = new SimpleKalmanFilter();

		// Must run last: it calls addPositionKalman, which needs the filter, the window and the
		// key fields already set.
		loadFromPrefs();
	}

	public void addPosition(GPSDataObj gps) {

		// Stopped time grows by the gap to the previous fix when speed is 2 or less and the gap is
		// 1 to 600 seconds, e.g. a 30 s gap adds 30, a 900 s gap adds nothing.
		if (gps.hasVelocidade()
				&& gps.getVelocidade() <= 2
				&& this.ultimaPosicaoRecebida != null) {

			int diff = Math.round(TimeUnit.MILLISECONDS.toSeconds(gps.getQuando() - this.ultimaPosicaoRecebida.getQuando()));

			if (diff > 0 && diff <= 600) {
				tempo_parado += diff;
			}
		}

		// The filter path may set the speed, so it works on a copy and ultimaPosicaoRecebida keeps
		// the raw value.
		addPositionKalman(gps.copy());
		salvarPrefs(gps);

		this.ultimaPosicaoRecebida = gps;
	}

	public void parar() {

		// Set first so later addPositionKalman and salvarPrefs calls do nothing.
		finalizado = true;

		final String idSolicitacao = SolicitacaoSetupObj.carregar(ctx).getSolicitacaoID();

		final SharedPreferences prefs = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);

		final boolean trajetoLocal_finalizado = prefs.getBoolean(String.format(TRAJETO_FINALIZADO, id_corrida,
				statusCorrida.getData()), false);

		// The persisted flag ensures the closing element is appended only once, even across new
		// instances for the same ride and status.
		if (!trajetoLocal_finalizado) {
			final String trajetoText = "<extensions><taximetro fim=\"" + Util.getCurrentTimeISO() + "\"/></extensions>";
			Util.appendToFile(TXM_FILE_LOG_PREFIX + idSolicitacao + ".txt", trajetoText, ctx);

			final SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(String.format(TRAJETO_FINALIZADO, id_corrida, statusCorrida.getData()), finalizado);
			editor.commit();
		}

	}

	private void addPositionKalman(GPSDataObj gps) {

        if (gps == null) {
            return;
        }

        if (finalizado) {
            return;
        }

		// Fixes equal to the last accepted raw fix add nothing.
		if (ultimaPosicaoCalculada != null && gps.equals(ultimaPosicaoCalculada)) {
			return;
		}

        if (gps.hasVelocidade()) {
            gpsPossuiVelocidade = true;
        } else {
            if (gpsPossuiVelocidade) {
                descartarProximo = true;
                gpsPossuiVelocidade = false;
                return;
            }
        }

		if (descartarProximo) {
			descartarProximo = false;
			return;
		}

		// A zero-speed fix is accepted only when the previous received fix exists and was also
		// stopped; during reload that field is still null, so a saved stopped fix is not re-added
		// to the window.
		if (gps.getVelocidade() == 0) {
			if (this.ultimaPosicaoRecebida == null || this.ultimaPosicaoRecebida.getVelocidade() > 0) {
				return;
			}
		}

		GPSDataObj lastGPS = getLastKalmanPosition();

			// Estimates speed against the point up to 10 back (index 5 of 15, index 0 of 5); if
			// that is not the latest point, half the latest speed is added and results below 0.30
			// become 0, e.g. 100 m in 20 s with latest speed 2 gives 6.
			if (trajeto_kalman.size() > 1) {

				int posicao = trajeto_kalman.size() > 10 ? (trajeto_kalman.size() - 10) : 0;

				GPSDataObj anteriorGPS = trajeto_kalman.get(posicao);

				double distanciaMetros = SphericalUtil.computeDistanceBetween(anteriorGPS.getLatLng(), gps.getLatLng());
				float diff = Math.abs((gps.getQuando() - anteriorGPS.getQuando()) / 1000f);

				float velocidadeCalculada;
				if (anteriorGPS != lastGPS) {
					velocidadeCalculada = (float) (distanciaMetros / diff) + ((lastGPS.getVelocidade() / 2f));

					if (velocidadeCalculada < 0.30) {
						velocidadeCalculada = 0;
					}
				} else {
					velocidadeCalculada = (float) (distanciaMetros / diff);
				}

				if (velocidadeCalculada == 0) {
					if (this.ultimaPosicaoRecebida == null || this.ultimaPosicaoRecebida.getVelocidade() > 0) {
						return;
					}
				}

				// The estimate only replaces a missing speed; a zero estimate after a moving fix
				// already dropped the fix above.
				if (!gps.hasVelocidade()) {
					gps.setVelocidade(velocidadeCalculada);
				}
			}

        // Rejects speeds above 43 (about 155 km/h in the m/s Location.getSpeed reports) and
        // positions Util.invalidPosition flags.
        if (!validarPosicao(gps)) {
            return;
        }

		// The filter advances even when the point below is not added.
		GPSDataObj kalmanGPS = kalmanFilter.process(gps);

		boolean distanciaPercorridaSomada = false;

		if (kalmanGPS != null && lastGPS != null) {
			double delta = SphericalUtil.computeDistanceBetween(lastGPS.getLatLng(), kalmanGPS.getLatLng());
			// Steps within the fix's accuracy are ignored and the window's last point stays as
			// anchor, so small moves accumulate until they exceed it, e.g. accuracy 15: 10 m
			// ignored, 20 m counted.
			if (delta > gps.getAcuracia()) {
				distancia_percorrida += delta;
				distanciaPercorridaSomada = true;
			}
		}

		// The first point is always stored, giving later steps an anchor.
		if (distanciaPercorridaSomada || trajeto_kalman.size() == 0) {
            ultimaPosicaoCalculada = gps;
            trajeto_kalman.addLast(kalmanGPS);
			if (trajeto_kalman.size() > 15) {
				trajeto_kalman.removeFirst();
			}

			addToTrajetoCodificado(kalmanGPS);
		}
	}

    private void addToTrajetoCodificado(GPSDataObj kalmanGPS) {

        // An empty polyline starts from ultimaPosicaoCalculada, the raw fix just accepted; later
        // points append the smoothed fix, decoding and re-encoding the whole line each time.
        if (Util.ehVazio(getEncodedPolyline())) {

            final List<LatLng> points = new ArrayList<>();

            points.add(ultimaPosicaoCalculada.getLatLng());

            this.trajetoCodificado = PolyUtil.encode(points);

        } else {

            final List<LatLng> points = PolyUtil.decode(trajetoCodificado);
            points.add(kalmanGPS.getLatLng());

            this.trajetoCodificado = PolyUtil.encode(points);
        }

    }

    private boolean validarPosicao(GPSDataObj gps) {

        if (gps.getVelocidade() > 43.0) {
            return false;
        }

        if (Util.invalidPosition(gps)) {
            return false;
        }

        return true;
    }

	public GPSDataObj getLastKalmanPosition() {

		if (trajeto_kalman.size() > 0) {

			return trajeto_kalman.get(trajeto_kalman.size() - 1);
		}

		return null;
	}

	/**
	 * Returns the window's coordinates from an array snapshot, so later changes to the window do
	 * not alter the result.
	 */
	public ArrayList<LatLng> obterTrajetoKalman() {

		if (trajeto_kalman == null) {
			return null;
		}

		final ArrayList<LatLng> out = new ArrayList<>();

		Object[] array = trajeto_kalman.toArray();

		for (Object obj : array) {
			out.add(((GPSDataObj) obj).getLatLng());
		}

		return out;
	}

	/**
	 * Runs after addPositionKalman so the saved distance and polyline include this fix; the
	 * finished flag is written only by parar and the migration.
	 */
	private void salvarPrefs(GPSDataObj gps) {

		if (finalizado) {
			return;
		}

		final SharedPreferences prefs = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();

		editor.putString(String.format(ULTIMA_POSICAO, id_corrida, statusCorrida.getData()), gps.serializeToString());
		editor.putFloat(String.format(DISTANCIA_PERCORRIDA, id_corrida, statusCorrida.getData()),
				(float) distancia_percorrida);
		editor.putInt(String.format(TEMPO_PARADO, id_corrida, statusCorrida.getData()), tempo_parado);
        editor.putString(String.format(TRAJETO_CODIFICADO, id_corrida, statusCorrida.getData()), getEncodedPolyline());
		editor.commit();
	}

	private void loadFromPrefs() {
		final SharedPreferences prefs = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);

        String ultimaPosicao = "";

		// The new distance key decides the layout; if absent, legacy keys are read with defaults,
		// removed, and rewritten under new keys, so a fresh ride stores zeros.
		if (prefs.contains(String.format(DISTANCIA_PERCORRIDA, id_corrida, statusCorrida.getData()))) {

			distancia_percorrida = prefs.getFloat(String.format(DISTANCIA_PERCORRIDA, id_corrida,
					statusCorrida.getData()), 0);
			tempo_parado = prefs.getInt(String.format(TEMPO_PARADO, id_corrida, statusCorrida.getData()), 0);
			finalizado = prefs.getBoolean(String.format(TRAJETO_FINALIZADO, id_corrida, statusCorrida.getData()),
					false);
			ultimaPosicao = prefs.getString(String.format(ULTIMA_POSICAO, id_corrida, statusCorrida.getData()),
					null);

            trajetoCodificado = prefs.getString(String.format(TRAJETO_CODIFICADO, id_corrida, statusCorrida.getData()), "");


        } else {

			distancia_percorrida = prefs.getFloat(String.format(DISTANCIA_PERCORRIDA_OLD, id_corrida), 0);
			tempo_parado = prefs.getInt(String.format(TEMPO_PARADO_OLD, id_corrida), 0);
			finalizado = prefs.getBoolean(String.format(TRAJETO_FINALIZADO_OLD, id_corrida), false);
			ultimaPosicao = prefs.getString(String.format(ULTIMA_POSICAO_OLD, id_corrida), null);

			final SharedPreferences.Editor editor = prefs.edit();

			editor.remove(String.format(DISTANCIA_PERCORRIDA_OLD, id_corrida));
			editor.remove(String.format(TEMPO_PARADO_OLD, id_corrida));
			editor.remove(String.format(TRAJETO_FINALIZADO_OLD, id_corrida));
			editor.remove(String.format(ULTIMA_POSICAO_OLD, id_corrida));

			editor.putFloat(String.format(DISTANCIA_PERCORRIDA, id_corrida, statusCorrida.getData()),
					(float) distancia_percorrida);
			editor.putInt(String.format(TEMPO_PARADO, id_corrida, statusCorrida.getData()), tempo_parado);
			editor.putBoolean(String.format(TRAJETO_FINALIZADO, id_corrida, statusCorrida.getData()),
					finalizado);
			editor.putString(String.format(ULTIMA_POSICAO, id_corrida, statusCorrida.getData()), ultimaPosicao);
			editor.commit();
		}

		// Replays the saved fix through the filter to seed it and the window, then marks it as
		// last accepted so an identical next fix is skipped.
		if (ultimaPosicao != null && ultimaPosicao.length() > 0) {
			GPSDataObj posicaoSalva = new GPSDataObj(ultimaPosicao);

			addPositionKalman(posicaoSalva);
			ultimaPosicaoCalculada = posicaoSalva;
		} else {
			ultimaPosicaoCalculada = null;
		}

		// Cleared so the first live fix does not count the gap across a reload as stopped time.
		ultimaPosicaoRecebida = null;
	}

	/**
	 * Removes persisted route data except the finished flag; in-memory fields keep their values.
	 */
	public void clear() {

		final SharedPreferences prefs = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);

		final SharedPreferences.Editor editor = prefs.edit();

		editor.remove(String.format(TRAJETO_CODIFICADO, id_corrida, statusCorrida.getData()));
		editor.remove(String.format(DISTANCIA_PERCORRIDA, id_corrida, statusCorrida.getData()));
		editor.remove(String.format(TEMPO_PARADO, id_corrida, statusCorrida.getData()));
		editor.remove(String.format(ULTIMA_POSICAO, id_corrida, statusCorrida.getData()));

		editor.commit();
	}

	public double getDistanciaPercorrida() {

		// A zero value is reloaded from prefs; the result is rounded metres, e.g. 1234.6 gives
		// 1235.0.
		if (distancia_percorrida == 0) {

			final SharedPreferences prefs = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);

			distancia_percorrida = prefs.getFloat(String.format(DISTANCIA_PERCORRIDA, id_corrida,
					statusCorrida.getData()), 0);
		}

		return Math.round(distancia_percorrida);
	}

	public int getTempoParado() {
		if (tempo_parado == 0) {

			final SharedPreferences prefs = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);

			tempo_parado = prefs.getInt(String.format(TEMPO_PARADO, id_corrida, statusCorrida.getData()), 0);
		}
		return tempo_parado;
	}

	/**
	 * Horário de início do trajeto em milliseconds
	 */
	public long getInicioTrajetoMillis() {

		// This is the oldest retained point, which after more than 15 accepted points is no longer
		// the first of the route.
		if (trajeto_kalman != null && trajeto_kalman.size() > 0) {

			return trajeto_kalman.get(0).getQuando();
		}

		return 0;
	}

	public String getId_corrida() {
		return this.id_corrida;
	}

	/**
	 * Later key lookups use the new id; data loaded for the old id stays in memory.
	 */
	public void setId_corrida(String id) {
		this.id_corrida = id;
	}

    public String getEncodedPolyline() {

        // An empty value is refreshed from prefs, so the polyline survives a new instance.
        if (Util.ehVazio(trajetoCodificado)) {
            final SharedPreferences prefs = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
            this.trajetoCodificado = prefs.getString(String.format(TRAJETO_CODIFICADO, id_corrida, statusCorrida.getData()), "");
        }

        return this.trajetoCodificado;
    }
}
