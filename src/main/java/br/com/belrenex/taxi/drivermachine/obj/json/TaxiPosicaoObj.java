/*
 * Carries one taxi position report: coordinates, GPS accuracy, speed, elapsed time, distance and
 * seconds as text, and the user, driver and flow identifiers, plus the server's TaxiPosicaoJson
 * reply. None of its fields is transient, so Java serialization keeps the report data along with
 * the reply. The getters for speed and for the reply's two Boolean flags turn a missing value into
 * 0 or false.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class TaxiPosicaoObj extends DefaultObj {

	private static final long serialVersionUID = 463263566388215856L;
	
	private Double latitude;
	private Double longitude;
	/**
	 * Primitive accuracy and elapsed time read 0 when never set, which cannot be told apart from a
	 * real zero.
	 */
	private float acuracia;
	private long tempoDecorrido;
	/**
	 * Distance and seconds are stored as strings and passed through unparsed.
	 */
	private String km;
	private String sec;
	//HÁ ESTADOS QUE NÃO VAI A VELOCIDADE — É ZERO, POR ISSO WRAPPER
	Float velocidade;
	
	private String user_id;
	private String taxista_id;
	private String fluxo;
	
	private TaxiPosicaoJson response;
	
	public String getFluxo() {
		return fluxo;
	}
	public void setFluxo(final String fluxo) {
		this.fluxo = fluxo;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(final String user_id) {
		this.user_id = user_id;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(final Double latitude) {
		this.latitude = latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(final Double longitude) {
		this.longitude = longitude;
	}
	public String getTaxista_id() {
		return taxista_id;
	}
	public void setTaxista_id(final String taxista_id) {
		this.taxista_id = taxista_id;
	}
	
	public TaxiPosicaoJson getResponse() {
		return response;
	}
	
	public void setResponse(final TaxiPosicaoJson response) {
		this.response = response;
	}
	
	public String getKm() {
		return km;
	}
	public void setKm(final String km) {
		this.km = km;
	}
	public String getSec() {
		return sec;
	}
	public void setSec(final String sec) {
		this.sec = sec;
	}
	
	public float getAcuracia() {
		return acuracia;
	}
	public void setAcuracia(final float acuracia) {
		this.acuracia = acuracia;
	}
	
	/**
	 * Unboxes with a fallback: a report built without setVelocidade returns 0.0f here instead of
	 * throwing on a null unbox.
	 */
	public float getVelocidade() {
		return velocidade == null ? 0 : velocidade;
	}
	public void setVelocidade(final Float velocidade) {
		this.velocidade = velocidade;
	}
	public long getTempoDecorrido() {
		return tempoDecorrido;
	}
	public void setTempoDecorrido(final long tempoDecorrido) {
		this.tempoDecorrido = tempoDecorrido;
	}
	public class TaxiPosicaoJson{
		
		private String pa;
		private String pf;
		private String tc;
		private String tn;
		private String avt;
		private Boolean travado;
		private Boolean preferencia;
		/**
		 * Array of arrays with no fixed shape. The getter hands out this same array, so any change
		 * a caller makes shows up here.
		 */
		private double[][] vertices;
		
		public double[][] getVertices() {
			return vertices;
		}
		public void setVertices(final double[][] vertices) {
			this.vertices = vertices;
		}
		public String getPa() {
			return pa;
		}
		public void setPa(final String pa) {
			this.pa = pa;
		}
		public String getPf() {
			return pf;
		}
		public void setPf(final String pf) {
			this.pf = pf;
		}
		public String getTc() {
			return tc;
		}
		public void setTc(final String tc) {
			this.tc = tc;
		}
		public String getTn() {
			return tn;
		}
		public void setTn(final String tn) {
			this.tn = tn;
		}
		public String getAvt() {
			return avt;
		}
		public void setAvt(final String avt) {
			this.avt = avt;
		}
		/**
		 * Never returns null despite the Boolean return type, because a null field is returned as
		 * false.
		 */
		public Boolean getTravado() {
			return travado == null ? false : travado;
		}
		public void setTravado(final Boolean travado) {
			this.travado = travado;
		}
		/**
		 * Returns a primitive, so an omitted flag maps to false and callers cannot tell it apart
		 * from an explicit false.
		 */
		public boolean getPreferencia() {
			return preferencia == null ? false : preferencia;
		}
		public void setPreferencia(final Boolean preferencia) {
			this.preferencia = preferencia;
		}
		
	}
	
}
