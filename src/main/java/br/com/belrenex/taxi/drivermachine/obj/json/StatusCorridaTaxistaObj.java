/*
 * Holds a ride-status query for a driver. Three transient identifiers (user, driver, ride) are
 * given at construction, and a StatusCorridaJson reply is the only field Java serialization keeps.
 * The reply carries the ride status, cancellation details, passenger distance and time estimates,
 * and nested ride-record and cancellation-reason objects. copy() gives a snapshot of the reply
 * whose two nested objects are replaced by their own copies.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class StatusCorridaTaxistaObj extends DefaultObj {

	private static final long serialVersionUID = 6569270775961491395L;
	
	private transient String user_id;
	private transient String taxista_id;
	private transient String id;
	private StatusCorridaJson response;
	
	/**
	 * The only constructor, so all three identifiers must be supplied up front; response stays
	 * null until setResponse.
	 */
	public StatusCorridaTaxistaObj(final String user_id, final String taxista_id, final String id){
		this.user_id = user_id;
		this.taxista_id = taxista_id;
		this.id = id;
	}
	
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(final String user_id) {
		this.user_id = user_id;
	}
	public String getTaxista_id() {
		return taxista_id;
	}
	public void setTaxista_id(final String taxista_id) {
		this.taxista_id = taxista_id;
	}
	public String getId() {
		return id;
	}
	public void setId(final String id) {
		this.id = id;
	}
	
	public StatusCorridaJson getResponse() {
		return response;
	}

	public void setResponse(final StatusCorridaJson response) {
		this.response = response;
	}

	/**
	 * Non-static inner class. Instances keep a reference to the enclosing StatusCorridaTaxistaObj,
	 * and a clone shares that same enclosing object.
	 */
	public class StatusCorridaJson implements Cloneable{
		
		private String id;
		private String aviso_taxista;
		private String cancelamento;
		private String statusSolicitacao_status;
		/**
		 * Boxed fields stay null when no value was set, so callers must check before unboxing.
		 */
		private Boolean cancelada_pelo_cliente;
		private Double estimativa_km_passageiro;
		private Double estimativa_segundos_passageiro;
		private RegistroCorridaObj registroCorrida;
		private MotivoCancelamentoObj.MotivoCancelamentoJson motivoCancelamento;
		
		public String getId() {
			return id;
		}
		
		public void setId(final String id) {
			this.id = id;
		}
		
		public String getAviso_taxista() {
			return aviso_taxista;
		}
		public void setAviso_taxista(final String aviso_taxista) {
			this.aviso_taxista = aviso_taxista;
		}
		public String getCancelamento() {
			return cancelamento;
		}
		public void setCancelamento(final String cancelamento) {
			this.cancelamento = cancelamento;
		}
		public String getStatusSolicitacao_status() {
			return statusSolicitacao_status;
		}
		public void setStatusSolicitacao_status(
				final String statusSolicitacao_status) {
			this.statusSolicitacao_status = statusSolicitacao_status;
		}
		public Boolean getCancelada_pelo_cliente() {
			return cancelada_pelo_cliente;
		}
		public void setCancelada_pelo_cliente(
				final Boolean cancelada_pelo_cliente) {
			this.cancelada_pelo_cliente = cancelada_pelo_cliente;
		}
		
		public RegistroCorridaObj getRegistroCorrida() {
			return registroCorrida;
		}

		public void setRegistroCorrida(final RegistroCorridaObj registroCorrida) {
			this.registroCorrida = registroCorrida;
		}

		public MotivoCancelamentoObj.MotivoCancelamentoJson getMotivoCancelamento() {
			return motivoCancelamento;
		}

		public void setMotivoCancelamento(final MotivoCancelamentoObj.MotivoCancelamentoJson motivoCancelamento) {
			this.motivoCancelamento = motivoCancelamento;
		}

		public Double getEstimativa_km_passageiro() {
			return estimativa_km_passageiro;
		}

		public void setEstimativa_km_passageiro(final Double estimativa_km_passageiro) {
			this.estimativa_km_passageiro = estimativa_km_passageiro;
		}
		
	    /**
	     * Object.clone copies every field shallowly. Strings, Boolean and Double are immutable, so
	     * sharing them is harmless, while the two nested objects are replaced below by the results
	     * of their own copy(). The result is typed Object, so callers cast it back to
	     * StatusCorridaJson.
	     */
	    public Object copy(){
	    	StatusCorridaJson json;
			try {
				json = (StatusCorridaJson)super.clone();
			} catch (final CloneNotSupportedException e) {
				e.printStackTrace();
				return null;
			}
			// A null nested object stays null in the copy instead of being copied.
			if (this.motivoCancelamento != null) {
				json.motivoCancelamento = this.motivoCancelamento.copy();
			}
			if (this.registroCorrida != null) {
				json.registroCorrida = this.registroCorrida.copy();
			}
	        return json;
	    }

		public Double getEstimativa_segundos_passageiro() {
			return estimativa_segundos_passageiro;
		}

		public void setEstimativa_segundos_passageiro(
				final Double estimativa_segundos_passageiro) {
			this.estimativa_segundos_passageiro = estimativa_segundos_passageiro;
		}
		
	}
	
}
