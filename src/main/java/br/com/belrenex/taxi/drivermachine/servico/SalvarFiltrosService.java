/*
 * Saves a driver's request filters, payment filters and maximum discount at taxista/salvarFiltros.
 * enviar stores the FiltrosObj and overwrites its user_id with the token from the stored
 * configuration and its taxista_id with the id from the taxi setup, so caller values for these two
 * are ignored. prepareToSend encodes both filter arrays as JSON strings, and prepareToReceive
 * parses the reply into a new FiltrosObj. Forced retry and progress display are both on.
 */
package br.com.belrenex.taxi.drivermachine.servico;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.FiltroTaxistaObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.core.CoreCommJ;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** 
* Classe de comunicação com o servidor 
*/
public class SalvarFiltrosService extends CoreCommJ {

	private static final String URL_MODELO = "taxista/salvarFiltros";

	private static final String TAXISTA_ID = "taxista_id";
	private static final String USER_ID = "user_id";
	private static final String FILTRO_TAXISTA = "filtros_solicitacao";
	private static final String FILTRO_PAGAMENTO = "filtros_pagamento";
	private static final String DESCONTO_MAXIMO = "desconto_maximo";

	private FiltrosObj objeto;

	public SalvarFiltrosService(Context ctx, ICallback callback) {
		super(ctx, callback, URL_MODELO, false);
		setForceRetry(true);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String ret) {
		Gson gson = new Gson();
		objeto = gson.fromJson(ret, FiltrosObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson gson = new Gson();
		Map<String, Object> params = new HashMap<String, Object>();
		addParam(params, TAXISTA_ID, objeto.getTaxista_id());
		addParam(params, USER_ID, objeto.getUser_id());
		// Each array becomes a single JSON string parameter; Gson writes a null array as the text
		// null and an empty array as [].
		addParam(params, FILTRO_TAXISTA, gson.toJson(objeto.getFiltros_solicitacao()));
		addParam(params, FILTRO_PAGAMENTO, gson.toJson(objeto.getFiltros_pagamento()));
		// Integer rather than int, so it may be null when the caller never set it.
		addParam(params, DESCONTO_MAXIMO, objeto.getDesconto_maximo());
		return params;
	}

	/* 
	* Aqui preenche automaticamente o taxistaID e o "token da pessoa" 
	*/
	@Override
	public boolean enviar(DefaultObj objeto) {
		this.objeto = (FiltrosObj) objeto;
		ConfiguracaoObj config = ConfiguracaoObj.carregar(ctx);
		TaxiSetupObj setup = TaxiSetupObj.carregar(ctx);
		// Both ids come from stored settings at send time; for example, a caller-set taxista_id of
		// "5" is discarded in favour of setup.getTaxistaID().
		this.objeto.setUser_id(config.getRegistroServidor().getToken());
		this.objeto.setTaxista_id(setup.getTaxistaID());
		return super.enviar();
	}
	
	/**
	 * Unlike LogCorridaObj, these fields are not transient, so Gson reads and writes all five,
	 * including the nested FiltroTaxistaObj arrays.
	 */
	public static class FiltrosObj extends DefaultObj {

		private String user_id;
		private String taxista_id;
		private FiltroTaxistaObj[] filtros_solicitacao;
		private FiltroTaxistaObj[] filtros_pagamento;
		private Integer desconto_maximo;
		public String getTaxista_id() {
			return taxista_id;
		}
		public void setTaxista_id(String taxista_id) {
			this.taxista_id = taxista_id;
		}
		public String getUser_id() {
			return user_id;
		}
		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}
		public FiltroTaxistaObj[] getFiltros_solicitacao() {
			return filtros_solicitacao;
		}
		public void setFiltros_solicitacao(FiltroTaxistaObj[] filtros_solicitacao) {
			this.filtros_solicitacao = filtros_solicitacao;
		}
		public FiltroTaxistaObj[] getFiltros_pagamento() {
			return filtros_pagamento;
		}
		public void setFiltros_pagamento(FiltroTaxistaObj[] filtros_pagamento) {
			this.filtros_pagamento = filtros_pagamento;
		}
		public Integer getDesconto_maximo() {
			return desconto_maximo;
		}
		public void setDesconto_maximo(Integer desconto_maximo) {
			this.desconto_maximo = desconto_maximo;
		}
		
	}
	
}
