/*
 * Wraps a driver registration. The caller fills a Taxista, with a nested Cidade, through setters
 * only, attaches it along with the user id, and reads the created id back through getResponse.
 * user_id and taxista are transient, so Java serialization drops them while response is kept.
 * Taxista and Cidade have no getters, so their fields can be read from outside only through
 * reflection.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class TratarCadastrarTaxistaObj extends DefaultObj {

	private static final long serialVersionUID = 433374080352879494L;
	private transient String user_id;
	private transient Taxista taxista;
	private TratarCadastrarTaxistaJson response;

	/**
	 * Inner class for the reply, exposing only its id.
	 */
	public class TratarCadastrarTaxistaJson {
		private String id;

		public String getId() {
			return id;
		}
	}

	/**
	 * Non-static inner class, so creating one needs an enclosing object, for example obj.new
	 * Taxista().
	 */
	public class Taxista {
		private String id;
		private String nome;
		private String email;
		private String telefone;
		private String cpf;
		/**
		 * The birth date is kept as text, in whatever format the caller supplies.
		 */
		private String data_nascimento;
		private String sexo;
		private String vinculo;
		private String numero_cnh;
		private String endereco;
		private String complemento;
		private String bairro;
		private String cep;
		private Cidade cidade;
		/**
		 * The photo ids are boxed Integers, so each one may be left null.
		 */
		private Integer foto_rosto_id;
		private Integer foto_autonomia_frente_id;
		private Integer foto_autonomia_verso_id;

		public void setId(String id) {
			this.id = id;
		}

		public void setNome(String nome) {
			this.nome = nome;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public void setTelefone(String telefone) {
			this.telefone = telefone;
		}

		public void setCpf(String cpf) {
			this.cpf = cpf;
		}

		public void setData_nascimento(String data_nascimento) {
			this.data_nascimento = data_nascimento;
		}

		public void setSexo(String sexo) {
			this.sexo = sexo;
		}

		public void setVinculo(String vinculo) {
			this.vinculo = vinculo;
		}

		public void setNumero_cnh(String numero_cnh) {
			this.numero_cnh = numero_cnh;
		}

		public void setEndereco(String endereco) {
			this.endereco = endereco;
		}

		public void setComplemento(String complemento) {
			this.complemento = complemento;
		}

		public void setBairro(String bairro) {
			this.bairro = bairro;
		}

		public void setCep(String cep) {
			this.cep = cep;
		}

		public void setCidade(Cidade cidade) {
			this.cidade = cidade;
		}

		public void setFoto_rosto_id(Integer foto_rosto_id) {
			this.foto_rosto_id = foto_rosto_id;
		}

		public void setFoto_autonomia_frente_id(Integer foto_autonomia_frente_id) {
			this.foto_autonomia_frente_id = foto_autonomia_frente_id;
		}

		public void setFoto_autonomia_verso_id(Integer foto_autonomia_verso_id) {
			this.foto_autonomia_verso_id = foto_autonomia_verso_id;
		}
	}

	/**
	 * Also a non-static inner class, so it is built with obj.new Cidade() before being passed to
	 * setCidade.
	 */
	public class Cidade {
		private String id;
		private String nome_cidade;
		private String uf_id;

		public void setId(String id) {
			this.id = id;
		}

		public void setNome_cidade(String nome_cidade) {
			this.nome_cidade = nome_cidade;
		}

		public void setUf_id(String uf_id) {
			this.uf_id = uf_id;
		}
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public Taxista getTaxista() {
		return taxista;
	}

	public void setTaxista(Taxista taxista) {
		this.taxista = taxista;
	}

	public TratarCadastrarTaxistaJson getResponse() {
		return response;
	}
}
