/*
 * Pairs a lookup request, the transient user_id and id set by the caller, with a nested reply,
 * response, that holds a registration record and its Cidade. The reply types have getters only, so
 * their private fields can be filled only by code that writes them directly, never through this
 * API. Cidade reuses the UF type declared in DetalhesCorridaClienteObj.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class BuscarCadastroTaxistaObj extends DefaultObj {

	private static final long serialVersionUID = 4514686846811878843L;
	private transient String user_id;
	private transient String id;
	private BuscarCadastroTaxistaJson response;

	/**
	 * Inner (non-static) class: each instance is tied to an enclosing BuscarCadastroTaxistaObj, so
	 * creating one with new needs an outer instance.
	 */
	public class BuscarCadastroTaxistaJson {
		private String nome;
		private String cpf;
		private String email;
		private String telefone;
		private String data_nascimento;
		private String sexo;
		private String endereco;
		private String complemento;
		private String bairro;
		private String cep;
		/**
		 * A nested object rather than a plain name, carrying the city's id, nome_cidade and uf
		 * together.
		 */
		private Cidade cidade;
		private String vinculo;
		private String numero_cnh;
		private String modelo;
		private String placa;
		private String ano_modelo;
		/**
		 * The three photo ids are boxed Integer, so a record without one of them holds null rather
		 * than 0.
		 */
		private Integer foto_rosto_id;
		private Integer foto_autonomia_frente_id;
		private Integer foto_autonomia_verso_id;

		public String getNome() {
			return nome;
		}

		public String getCpf() {
			return cpf;
		}

		public String getEmail() {
			return email;
		}

		public String getTelefone() {
			return telefone;
		}

		public String getData_nascimento() {
			return data_nascimento;
		}

		public String getSexo() {
			return sexo;
		}

		public String getEndereco() {
			return endereco;
		}

		public String getComplemento() {
			return complemento;
		}

		public String getBairro() {
			return bairro;
		}

		public String getCep() {
			return cep;
		}

		public Cidade getCidade() {
			return cidade;
		}

		public String getVinculo() {
			return vinculo;
		}

		public String getNumero_cnh() {
			return numero_cnh;
		}

		public String getModelo() {
			return modelo;
		}

		public String getPlaca() {
			return placa;
		}

		public String getAno_modelo() {
			return ano_modelo;
		}

		public Integer getFoto_rosto_id() {
			return foto_rosto_id;
		}

		public Integer getFoto_autonomia_frente_id() {
			return foto_autonomia_frente_id;
		}

		public Integer getFoto_autonomia_verso_id() {
			return foto_autonomia_verso_id;
		}
	}

	public class Cidade {
		private String id;
		private String nome_cidade;
		/**
		 * UF is a static nested type of another class, so it can be built without any
		 * DetalhesCorridaClienteObj instance.
		 */
		private DetalhesCorridaClienteObj.UF uf;

		public String getId() {
			return id;
		}

		public String getNome_cidade() {
			return nome_cidade;
		}

		public DetalhesCorridaClienteObj.UF getUf() {
			return uf;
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

	public BuscarCadastroTaxistaJson getResponse() {
		return response;
	}
}
