/*
 * Builds a destination-address payload. The outer setters write straight into the single
 * EnderecoDestinoJson held in solicitacao, and getSolicitacao returns that same instance, so
 * values set before or after the call are all visible through it. The payload class has no
 * accessors of its own; the outer class can reach its private fields because both sit in one
 * top-level class.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class EnderecoDestinoObj extends DefaultObj {

	private static final long serialVersionUID = -365068573836348612L;
	private transient String user_id;
	/**
	 * Created together with the object so the setters can write into it at once. It is transient,
	 * so Java serialization does not carry it.
	 */
	private transient EnderecoDestinoJson solicitacao = new EnderecoDestinoJson();

	public static class EnderecoDestinoJson {
		private String id;
		private String endereco_destino;
		private String complemento_destino;
		private String bairro_destino;
		private String cidade_destino;
		private String uf_destino;
		private String cep_destino;
		/**
		 * Latitude and longitude are stored here as strings, unlike the Double coordinates in
		 * FinalizarCorridaObj.
		 */
		private String lat_destino;
		private String lng_destino;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public EnderecoDestinoJson getSolicitacao() {
		return solicitacao;
	}

	public void setId(String id) {
		solicitacao.id = id;
	}

	public void setEndereco_destino(String endereco_destino) {
		solicitacao.endereco_destino = endereco_destino;
	}

	public void setComplemento_destino(String complemento_destino) {
		solicitacao.complemento_destino = complemento_destino;
	}

	public void setBairro_destino(String bairro_destino) {
		solicitacao.bairro_destino = bairro_destino;
	}

	public void setCidade_destino(String cidade_destino) {
		solicitacao.cidade_destino = cidade_destino;
	}

	public void setUf_destino(String uf_destino) {
		solicitacao.uf_destino = uf_destino;
	}

	public void setCep_destino(String cep_destino) {
		solicitacao.cep_destino = cep_destino;
	}

	public void setLat_destino(String lat_destino) {
		solicitacao.lat_destino = lat_destino;
	}

	public void setLng_destino(String lng_destino) {
		solicitacao.lng_destino = lng_destino;
	}
}
