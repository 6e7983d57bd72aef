/*
 * Carries a vehicle lookup. The transient request values are user_id plus either taxista_id or
 * placa, depending on the constructor used. The DadosVeiculo response holds the vehicle's details
 * as plain strings and nullable Booleans.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class DadosVeiculoObj extends DefaultObj {

	private static final long serialVersionUID = -4104962196013838431L;

	/**
	 * Transient request value; Java serialization leaves it out.
	 */
	private transient String user_id;
	
	private transient String taxista_id;
	
	private transient String placa;
	
	private DadosVeiculo response;
	
	/**
	 * Uses String.valueOf(Object), so 42 becomes "42" and a null Integer becomes the
	 * four-character string "null", not a null field.
	 */
	public DadosVeiculoObj(String user_id, Integer taxista_id) {
		super();
		this.user_id = user_id;
		this.taxista_id = String.valueOf(taxista_id);
	}

	/**
	 * Sets placa and leaves taxista_id null, so a caller gets one key or the other depending on
	 * the constructor.
	 */
	public DadosVeiculoObj(String user_id, String placa) {
		super();
		this.user_id = user_id;
		this.placa = placa;
	}
	
	/**
	 * Leaves every field null until the setters are called.
	 */
	public DadosVeiculoObj() { }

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

	public String getPlaca() {
		return placa;
	}

	public void setPlaca(String placa) {
		this.placa = placa;
	}
	
	public DadosVeiculo getResponse() {
		return response;
	}

	public void setResponse(DadosVeiculo response) {
		this.response = response;
	}
	
	/**
	 * Inner class tied to an enclosing DadosVeiculoObj; unlike the nested types in the sibling
	 * holders, it defines no clone().
	 */
	public class DadosVeiculo {
		
		private String id;
		
		private String placa;
		
		/**
		 * Stored as text with no numeric parsing; the Booleans below may be null.
		 */
		private String passageiros;
		
		private Boolean adaptado_cadeirante;
		
		private String modelo;
		
		private String ano_modelo;
		
		private Boolean porta_malas_grande;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getPlaca() {
			return placa;
		}

		public void setPlaca(String placa) {
			this.placa = placa;
		}

		public String getPassageiros() {
			return passageiros;
		}

		public void setPassageiros(String passageiros) {
			this.passageiros = passageiros;
		}

		public Boolean getAdaptado_cadeirante() {
			return adaptado_cadeirante;
		}

		public void setAdaptado_cadeirante(Boolean adaptado_cadeirante) {
			this.adaptado_cadeirante = adaptado_cadeirante;
		}

		public String getModelo() {
			return modelo;
		}

		public void setModelo(String modelo) {
			this.modelo = modelo;
		}

		public String getAno_modelo() {
			return ano_modelo;
		}

		public void setAno_modelo(String ano_modelo) {
			this.ano_modelo = ano_modelo;
		}

		public Boolean getPorta_malas_grande() {
			return porta_malas_grande;
		}

		public void setPorta_malas_grande(Boolean porta_malas_grande) {
			this.porta_malas_grande = porta_malas_grande;
		}
		
	}
		
}
