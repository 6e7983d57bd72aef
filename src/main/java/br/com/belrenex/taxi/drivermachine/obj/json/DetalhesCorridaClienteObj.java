/*
 * Holds only a reply, response, with an id, a starting address, a value string, a Cliente holding
 * a nome, and an array of EventoSolicitacao entries that each carry a date-time string. All the
 * reply types have getters only.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class DetalhesCorridaClienteObj extends DefaultObj {

	private static final long serialVersionUID = 3225713295973015657L;
	private DetalhesCorridaClienteJson response;

	public class DetalhesCorridaClienteJson {
		private String id;
		private String endereco_partida;
		/**
		 * valor_corrida is a String, so any number parsing and format handling are left to the
		 * caller.
		 */
		private String valor_corrida;
		private Cliente cliente;
		/**
		 * Null until filled and possibly empty, so callers must check it before indexing.
		 */
		private EventoSolicitacao[] eventoSolicitacaos;

		public String getId() {
			return id;
		}

		public String getEndereco_partida() {
			return endereco_partida;
		}

		public String getValor_corrida() {
			return valor_corrida;
		}

		public Cliente getCliente() {
			return cliente;
		}

		public EventoSolicitacao[] getEventoSolicitacaos() {
			return eventoSolicitacaos;
		}
	}

	public class Cliente {
		private String nome;

		public String getNome() {
			return nome;
		}
	}

	public class EventoSolicitacao {
		private String data_hora;

		public String getData_hora() {
			return data_hora;
		}
	}

	public static class UF {
		private String sigla;

		public String getSigla() {
			return sigla;
		}
	}

	public DetalhesCorridaClienteJson getResponse() {
		return response;
	}
}
