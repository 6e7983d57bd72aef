/*
 * Carries a driver's acceptance of a ride: the driver, user, ride id, version, position and a
 * local acceptance state, plus the server's reply. The reply stores its outcome as a single
 * character. StatusAceiteEnum turns that character into one of three named outcomes and back, so
 * callers read and write the outcome through the enum.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class AceitarCorridaObj extends DefaultObj {

	private static final long serialVersionUID = 9028130393066720257L;
	private String taxista_id;
	private String user_id;
	private String id;
	private String versao;
	private AceitarResponse response;
	/**
	 * Plain int with no link to StatusAceiteEnum, so its meaning is set by whoever calls the
	 * setter.
	 */
	private int estadoAceite;
	private double lat;
	private double lng;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTaxista_id() {
		return taxista_id;
	}

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id_solicitacao) {
		this.id = id_solicitacao;
	}

	public static class AceitarResponse {

		private char status_aceite;
		private String message;
		private Integer tempo_espera;
		private DetalhesCorridaJson dados_solicitacao;

		public Integer getTempo_espera() {
			return tempo_espera;
		}

		public void setTempo_espera(Integer tempo_espera) {
			this.tempo_espera = tempo_espera;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public DetalhesCorridaJson getDados_solicitacao() {
			return dados_solicitacao;
		}

		public void setDados_solicitacao(DetalhesCorridaJson dados_solicitacao) {
			this.dados_solicitacao = dados_solicitacao;
		}

		public StatusAceiteEnum getStatusAceite() {
			return StatusAceiteEnum.valueOf(status_aceite);
		}

		/**
		 * Stores the enum's char code. Passing null throws NullPointerException.
		 */
		public void setStatusAceite(StatusAceiteEnum sae) {
			status_aceite = sae.status;
		}
	}

	public enum StatusAceiteEnum {

		DERROTA('D'), ESPERA('E'), VITORIA('V');

		private char status;

		private StatusAceiteEnum(char status) {
			this.status = status;
		}

		/**
		 * Overloads the built-in valueOf(String) with a char lookup. ESPERA and VITORIA are
		 * matched exactly, and everything else falls through to DERROTA, so this never returns
		 * null or throws.
		 */
		public static StatusAceiteEnum valueOf(char status) {
			if (status == ESPERA.status)
				return ESPERA;
			else if (status == VITORIA.status)
				return VITORIA;
			else
				return DERROTA;
		}

	}

	public AceitarResponse getResponse() {
		return response;
	}

	public void setResponse(AceitarResponse response) {
		this.response = response;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public int getEstadoAceite() {
		return estadoAceite;
	}

	public void setEstadoAceite(int estadoAceite) {
		this.estadoAceite = estadoAceite;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}
}
