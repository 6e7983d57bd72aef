/*
 * Holds a user id, an id and a Veiculo carrying placa, modelo, ano_modelo and vtr_bandeira, all
 * set through setters. The three outer fields are transient, so Java serialization of the object
 * drops them.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class TratarDadosVeiculoObj extends DefaultObj {

	private static final long serialVersionUID = 805699240014837314L;
	private transient String user_id;
	private transient String id;
	private transient Veiculo veiculo;

	/**
	 * Non-static inner class built with obj.new Veiculo(). It has setters but no getters.
	 */
	public class Veiculo {
		private String placa;
		private String modelo;
		private String ano_modelo;
		private String vtr_bandeira;

		public void setPlaca(String placa) {
			this.placa = placa;
		}

		public void setModelo(String modelo) {
			this.modelo = modelo;
		}

		public void setAno_modelo(String ano_modelo) {
			this.ano_modelo = ano_modelo;
		}

		public void setVtr_bandeira(String vtr_bandeira) {
			this.vtr_bandeira = vtr_bandeira;
		}
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Veiculo getVeiculo() {
		return veiculo;
	}

	public void setVeiculo(Veiculo veiculo) {
		this.veiculo = veiculo;
	}
}
