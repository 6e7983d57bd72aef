/*
 * Holds one request to open a ride and the id the server returns for it. The caller fills in the
 * driver id, user id and start coordinates, and after the call reads the new id from the nested
 * response. The user id and the start-point holder are transient, so Java serialization drops
 * them, while the driver id and the response are kept.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class AbrirCorridaObj extends DefaultObj {

	private static final long serialVersionUID = -6824062642179209837L;

	private AbrirCorridaJson response;
	private transient String user_id;
	/**
	 * Created eagerly, so getSolicitacao returns a usable holder unless a caller sets it to null.
	 */
	private transient NovaSolicitacaoObj solicitacao = new NovaSolicitacaoObj();
	private String taxista_id;

	public static class NovaSolicitacaoObj {

		private Double lat_partida;

		private Double lng_partida;

		public Double getLat_partida() {
			return lat_partida;
		}

		public void setLat_partida(Double lat_partida) {
			this.lat_partida = lat_partida;
		}

		public Double getLng_partida() {
			return lng_partida;
		}

		public void setLng_partida(Double lng_partida) {
			this.lng_partida = lng_partida;
		}
	}

	/**
	 * Non-static inner class, so each instance is tied to an enclosing AbrirCorridaObj.
	 */
	public class AbrirCorridaJson {

		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

	}

	public AbrirCorridaJson getResponse() {
		return response;
	}

	public void setResponse(AbrirCorridaJson response) {
		this.response = response;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public NovaSolicitacaoObj getSolicitacao() {
		return solicitacao;
	}

	public void setSolicitacao(NovaSolicitacaoObj solicitacao) {
		this.solicitacao = solicitacao;
	}

	public String getTaxista_id() {
		return taxista_id;
	}

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

}
