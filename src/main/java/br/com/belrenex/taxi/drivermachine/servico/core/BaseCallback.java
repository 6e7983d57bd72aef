package br.com.belrenex.taxi.drivermachine.servico.core;

/**
 * Classe de interface que referencia todos tipos de callback utilizado na aplicacao. 
 */
public interface BaseCallback {
	// interface basica para retorno/callbacks de servicos
	
}
