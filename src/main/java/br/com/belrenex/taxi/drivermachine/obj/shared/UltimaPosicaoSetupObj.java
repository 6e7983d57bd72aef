/*
 * Keeps the last GPS fix and the support-point queue texts in one object backed by the
 * "SHARED_PREFS" preferences file. carregar builds a single cached instance from the stored keys
 * on its first call and returns that same object afterwards. carregarForceSharedPrefs builds a new
 * object from the same keys on every call. salvarLocalizacao writes a fix both to the preferences
 * and to the fields of the object it is called on, while salvarMensageriaPALogs writes the six
 * text fields exactly as the setters left them. The polling intervals, areaAtual, travadoPA and
 * preferenciaPA are held in memory only and are never read from or written to preferences here.
 */
package br.com.belrenex.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;

public class UltimaPosicaoSetupObj {

	/**
	 * Cached object from carregar; it stays null until that method first runs.
	 */
	private static UltimaPosicaoSetupObj instance = null;
	/**
	 * Guards salvarLocalizacao and carregarForceSharedPrefs, while carregar synchronizes on the
	 * class, which is a different monitor.
	 */
	private static Object lockObj = new Object();

	private String ultima_tentativa;
	private String ultima_tentativa_ok;
	private String ultima_exibicao;
	private String pontoApoio;
	private String posicaoFilaPA;
	private boolean travadoPA;
	private boolean preferenciaPA;
	private String textoPunicao;
	private double[][] areaAtual;
	/**
	 * Starting as an empty string lets addFluxo append to a freshly built object.
	 */
	private String fluxo = "";
	/**
	 * The boxed position fields are read back with fallbacks: lat and lng become 0.0 and acuracia
	 * becomes -1 when the key is absent or cannot be parsed.
	 */
	private Double lat;
	private Double lng;
	private Float acuracia;
	private long momento;
	/**
	 * Null means no speed is known, and hasVelocidade reports on exactly this.
	 */
	private Float velocidade;
	private boolean isMock;

	/**
	 * Both intervals start at 0, but clear sets them to null, so their getters can return null
	 * afterwards.
	 */
	private Integer intervaloPollingPosicaoTaxiSemCorrida = 0;
	private Integer intervaloPollingPosicaoTaxiComCorrida = 0;

	public void setAreaAtual(double[][] areaAtual) {
		this.areaAtual = areaAtual;
	}

	public double[][] getAreaAtual() {
		return areaAtual;
	}

	public void salvarLocalizacao(Context context, GPSDataObj obj) {

		// The preference writes, the field updates and the commit all run under lockObj, so a
		// carregarForceSharedPrefs call waiting on the same lock reads the committed fix.
		synchronized (lockObj) {

			SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Numbers are stored as text and parsed back when loading; for example, latitude -23.5
			// is stored as "-23.5" and read back with Double.valueOf.
			editor.putString("UltimaPosicaoSetupObj_lat", String.valueOf(obj.getLatitude()));
			editor.putString("UltimaPosicaoSetupObj_lng", String.valueOf(obj.getLongitude()));
			editor.putString("UltimaPosicaoSetupObj_acuracia", String.valueOf(obj.getAcuracia()));
			editor.putString("UltimaPosicaoSetupObj_momento", String.valueOf(obj.getQuando()));

			if (obj.hasVelocidade()) {
				editor.putString("UltimaPosicaoSetupObj_velocidade", String.valueOf(obj.getVelocidade()));
			} else {
				// Passing null to putString removes the key, so a later load finds no speed and
				// sets velocidade to null.
				editor.putString("UltimaPosicaoSetupObj_velocidade", null);
			}

			editor.putBoolean("UltimaPosicaoSetupObj_mock", obj.isMock());
			editor.putString("UltimaPosicaoSetupObj_fluxo", obj.getFluxo());

			this.lat = obj.getLatitude();
			this.lng = obj.getLongitude();
			this.acuracia = obj.getAcuracia();
			this.momento = obj.getQuando();

			if (obj.hasVelocidade()) {
				this.velocidade = obj.getVelocidade();
			} else {
				this.velocidade = null;
			}

			this.isMock = obj.isMock();

			this.fluxo = obj.getFluxo();

			// commit writes the file synchronously before returning, and it is still inside the
			// lock.
			editor.commit();
		}
	}

	/**
	 * Persists the six text fields of this object without taking lockObj; a field that is null
	 * removes its key. The position keys are left as they were.
	 */
	public void salvarMensageriaPALogs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("UltimaPosicaoSetupObj_posicaoFilaPA", posicaoFilaPA);
		editor.putString("UltimaPosicaoSetupObj_pontoApoio", pontoApoio);
		editor.putString("UltimaPosicaoSetupObj_punicao", textoPunicao);
		editor.putString("UltimaPosicaoSetupObj_ultima_tentativa", ultima_tentativa);
		editor.putString("UltimaPosicaoSetupObj_ultima_tentativa_ok", ultima_tentativa_ok);
		editor.putString("UltimaPosicaoSetupObj_ultima_exibicao", ultima_exibicao);
		editor.commit();
	}

	/**
	 * Only the first call reads preferences. Later calls return the cached object whatever context
	 * is passed, so keys written afterwards by another object are not seen here;
	 * carregarForceSharedPrefs rereads them instead.
	 */
	public static synchronized UltimaPosicaoSetupObj carregar(Context context) {

		if (instance == null) {

			instance = new UltimaPosicaoSetupObj();

			SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
			instance.ultima_tentativa = prefs.getString("UltimaPosicaoSetupObj_ultima_tentativa", "");
			instance.ultima_tentativa_ok = prefs.getString("UltimaPosicaoSetupObj_ultima_tentativa_ok", "");
			instance.ultima_exibicao = prefs.getString("UltimaPosicaoSetupObj_ultima_exibicao", "");
			instance.pontoApoio = prefs.getString("UltimaPosicaoSetupObj_pontoApoio", "");
			instance.textoPunicao = prefs.getString("UltimaPosicaoSetupObj_punicao", "");
			instance.posicaoFilaPA = prefs.getString("UltimaPosicaoSetupObj_posicaoFilaPA", "");

			instance.isMock = prefs.getBoolean("UltimaPosicaoSetupObj_mock", false);
			instance.fluxo = prefs.getString("UltimaPosicaoSetupObj_fluxo", "");

			// If either coordinate fails to parse, both are reset to 0.0, including a latitude
			// that had already parsed.
			try {
				instance.lat = Double.valueOf(prefs.getString("UltimaPosicaoSetupObj_lat", "0"));
				instance.lng = Double.valueOf(prefs.getString("UltimaPosicaoSetupObj_lng", "0"));
			} catch (Exception e) {
				instance.lat = 0.0;
				instance.lng = 0.0;
			}

			try {
				// The "-1" default marks that no accuracy was ever saved.
				instance.acuracia = Float.valueOf(prefs.getString("UltimaPosicaoSetupObj_acuracia", "-1"));
			} catch (Exception e) {
				instance.acuracia = -1f;
			}

			try {
				instance.momento = Long.valueOf(prefs.getString("UltimaPosicaoSetupObj_momento", "0"));
			} catch (Exception e) {
				instance.momento = 0l;
			}

			// A missing key gives null here, which leaves hasVelocidade false instead of reporting
			// a speed of 0.
			try {
				String spdTxt = prefs.getString("UltimaPosicaoSetupObj_velocidade", null);
				if (spdTxt != null) {
					instance.velocidade = Float.valueOf(spdTxt);
				} else {
					instance.velocidade = null;
				}
			} catch (Exception e) {
				instance.velocidade = null;
			}

		}

		return instance;

	}

	/**
	 * Returns a new object each time; it is not cached and does not replace instance. Its
	 * memory-only fields keep their defaults: the intervals are 0, the flags are false and
	 * areaAtual is null.
	 */
	public static UltimaPosicaoSetupObj carregarForceSharedPrefs(Context context) {

		synchronized (lockObj) {

			UltimaPosicaoSetupObj objeto = new UltimaPosicaoSetupObj();

			SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
			objeto.ultima_tentativa = prefs.getString("UltimaPosicaoSetupObj_ultima_tentativa", "");
			objeto.ultima_tentativa_ok = prefs.getString("UltimaPosicaoSetupObj_ultima_tentativa_ok", "");
			objeto.ultima_exibicao = prefs.getString("UltimaPosicaoSetupObj_ultima_exibicao", "");

			objeto.pontoApoio = prefs.getString("UltimaPosicaoSetupObj_pontoApoio", "");
			objeto.posicaoFilaPA = prefs.getString("UltimaPosicaoSetupObj_posicaoFilaPA", "");
			objeto.textoPunicao = prefs.getString("UltimaPosicaoSetupObj_punicao", "");
			objeto.fluxo = prefs.getString("UltimaPosicaoSetupObj_fluxo", "");

			objeto.isMock = prefs.getBoolean("UltimaPosicaoSetupObj_mock", false);

			try {
				objeto.lat = Double.valueOf(prefs.getString("UltimaPosicaoSetupObj_lat", "0"));
				objeto.lng = Double.valueOf(prefs.getString("UltimaPosicaoSetupObj_lng", "0"));
			} catch (Exception e) {
				objeto.lat = 0.0;
				objeto.lng = 0.0;
			}

			try {
				objeto.acuracia = Float.valueOf(prefs.getString("UltimaPosicaoSetupObj_acuracia", "-1"));
			} catch (Exception e) {
				objeto.acuracia = -1f;
			}

			try {
				objeto.momento = Long.valueOf(prefs.getString("UltimaPosicaoSetupObj_momento", "0"));
			} catch (Exception e) {
				objeto.momento = 0l;
			}
			// There is no else branch because velocidade is already null on a new object when the
			// key is missing.
			try {
				String spdTxt = prefs.getString("UltimaPosicaoSetupObj_velocidade", null);
				if (spdTxt != null) {
					objeto.velocidade = Float.valueOf(spdTxt);
				}
			} catch (Exception e) {
				objeto.velocidade = null;
			}

			return objeto;
		}
	}

	public String getPontoApoio() {
		return pontoApoio;
	}

	public void setPontoApoio(String pontoApoio) {
		this.pontoApoio = pontoApoio;
	}

	public String getPosicaoFilaPA() {
		return posicaoFilaPA;
	}

	public void setPosicaoFilaPA(String posicaoFilaPA) {
		this.posicaoFilaPA = posicaoFilaPA;
	}

	public String getUltima_tentativa() {
		return ultima_tentativa;
	}

	public void setUltima_tentativa(String ultima_tentativa) {
		this.ultima_tentativa = ultima_tentativa;
	}

	public String getUltima_tentativa_ok() {
		return ultima_tentativa_ok;
	}

	public void setUltima_tentativa_ok(String ultima_tentativa_ok) {
		this.ultima_tentativa_ok = ultima_tentativa_ok;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public String getUltima_exibicao() {
		return ultima_exibicao;
	}

	public void setUltima_exibicao(String ultima_exibicao) {
		this.ultima_exibicao = ultima_exibicao;
	}

	public Integer getIntervaloPollingPosicaoTaxiSemCorrida() {
		return intervaloPollingPosicaoTaxiSemCorrida;
	}

	public void setIntervaloPollingPosicaoTaxiSemCorrida(Integer intervaloPollingPosicaoTaxiSemCorrida) {
		this.intervaloPollingPosicaoTaxiSemCorrida = intervaloPollingPosicaoTaxiSemCorrida;
	}

	public Integer getIntervaloPollingPosicaoTaxiComCorrida() {
		return intervaloPollingPosicaoTaxiComCorrida;
	}

	public void setIntervaloPollingPosicaoTaxiComCorrida(Integer intervaloPollingPosicaoTaxiComCorrida) {
		this.intervaloPollingPosicaoTaxiComCorrida = intervaloPollingPosicaoTaxiComCorrida;
	}

	public Float getAcuracia() {
		return acuracia;
	}

	public void setAcuracia(Float acuracia) {
		this.acuracia = acuracia;
	}

	public long getMomento() {
		return momento;
	}

	public void setMomento(long momento) {
		this.momento = momento;
	}

	/**
	 * Returns 0 when no speed is known; call hasVelocidade to tell a real speed of 0 from an
	 * absent one.
	 */
	public float getVelocidade() {
		if (velocidade == null)
			return 0F;
		return velocidade;
	}

	public void setVelocidade(Float velocidade) {
		this.velocidade = velocidade;
	}

	public boolean hasVelocidade() {
		return velocidade != null;
	}

	public String getTextoPunicao() {
		return textoPunicao;
	}

	public void setTextoPunicao(String textoPunicao) {
		this.textoPunicao = textoPunicao;
	}

	public boolean isMock() {
		return isMock;
	}

	public void setMock(boolean isMock) {
		this.isMock = isMock;
	}

	public String getFluxo() {
		return fluxo;
	}

	/**
	 * Null is treated as an empty string, so starting from "" and adding "A" then "B" yields "AB".
	 * The next salvarLocalizacao overwrites this text with the fix's own value.
	 */
	public void addFluxo(String txt) {
		if (this.fluxo == null)
			fluxo = "";
		this.fluxo += txt;
	}

	public void setTravadoPA(boolean travadoPA) {
		this.travadoPA = travadoPA;
	}

	public boolean getTravadoPA() {
		return travadoPA;
	}

	public void setPreferenciaPA(boolean preferenciaPA) {
		this.preferenciaPA = preferenciaPA;
	}

	public boolean getPreferenciaPA() {
		return preferenciaPA;
	}

	/**
	 * Resets only the in-memory support-point state. Preferences, position and the ultima_* texts
	 * are left untouched, and the intervals become null rather than their initial 0.
	 */
	public void clear() {
		setPontoApoio("");
		setPosicaoFilaPA("");
		setTravadoPA(false);
		setPreferenciaPA(false);
		setTextoPunicao("");
		setIntervaloPollingPosicaoTaxiComCorrida(null);
		setIntervaloPollingPosicaoTaxiSemCorrida(null);
		setAreaAtual(null);
	}

}
