/*
 * Keeps one in-memory copy of the driver configuration and stores it in the private "SHARED_PREFS"
 * file, one key per field, each key prefixed with the class name. carregar builds the single
 * shared instance on its first call, reading every key with a fallback default and decoding the
 * four array fields from JSON with Gson; later calls return that same object without reading
 * storage again. Callers change values through the setters and then call salvar, which writes
 * every field back, commits and then notifies an optional ICallback listener. salvar also clears
 * one key in the default preferences whenever the panic button is off.
 */
package br.com.belrenex.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import br.com.belrenex.taxi.drivermachine.obj.enumerator.TipoBandeiraEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.ConfiguracaoObj.AreaTaxista;
import br.com.belrenex.taxi.drivermachine.obj.json.TipoPagamentoObj;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;

public class ConfiguracaoTaxistaSetupObj implements Serializable {
	private static final long serialVersionUID = 529639641850397165L;
	private int tempo_espera;
	/**
	 * Holds the raw stored value (default 300 in carregar); only getTempo_inatividade converts it,
	 * by dividing by 60.
	 */
	private int tempo_inatividade;
	private String ultima_atualizacao;
	private boolean permite_cadastro_pelo_app;
	private boolean taxista_envia_mensagem_geral;
	private boolean exibir_programadas;
	private boolean exibir_mapa;
	private boolean confirma_mudanca_status_taxi;
	private boolean exibe_taxistas_online;
	private String tipoBandeira;
	private String sigla_moeda;
	private String sigla_pais;
	private String nome_cidade;
	private String urlSobre;
	private boolean verificar_root;
	private boolean habilita_macaneta;
	private boolean permite_alterar_filtros;
	private boolean permite_escolher_desconto_maximo;
	private TipoPagamentoObj[] tipo_pagamento;
	private Integer[] lista_desconto;
	/**
	 * Boxed Boolean, unlike the other flags, so it can hold null when set through its setter.
	 */
	private Boolean permite_alterar_cadastro_pelo_app;
	private String[] mascaraPlaca;
	private boolean exibe_botao_panico;
	private AreaTaxista[] areas_bloqueio;
	
	/**
	 * The single object handed out by carregar; it is created lazily and is never replaced or
	 * reset in this class.
	 */
	private static ConfiguracaoTaxistaSetupObj instance;
	
	/**
	 * Only one listener is held at a time: setListener replaces any previous one, and
	 * clearListener stops notifications from salvar.
	 */
	private ICallback listener = null;
	
	/**
	 * Private so that instances come only from carregar, which fills them from storage.
	 */
	private ConfiguracaoTaxistaSetupObj() {
	}
	
	public void setListener(ICallback listener) {
		this.listener = listener;
	}
	
	public void clearListener() {
		this.listener = null;
	}
	
	public synchronized void salvar(Context ctx) {
		// Each key here must match the key read in carregar, otherwise the saved value is never
		// found and the load falls back to its default. Note that urlSobre is stored under
		// "_url_sobre", not under the field name.
		Editor editor = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
		editor.putBoolean("ConfiguracaoTaxistaSetupObj_taxista_envia_mensagem_geral", taxista_envia_mensagem_geral);
		editor.putInt("ConfiguracaoTaxistaSetupObj_tempo_espera", tempo_espera);
		editor.putInt("ConfiguracaoTaxistaSetupObj_tempo_inatividade", tempo_inatividade);
		editor.putString("ConfiguracaoTaxistaSetupObj_ultima_atualizacao", ultima_atualizacao);
		editor.putString("ConfiguracaoTaxistaSetupObj_tipoBandeira", tipoBandeira);
		editor.putBoolean("ConfiguracaoTaxistaSetupObj_permite_cadastro_pelo_app", permite_cadastro_pelo_app);
		editor.putBoolean("ConfiguracaoTaxistaSetupObj_permite_alterar_cadastro_pelo_app", permite_alterar_cadastro_pelo_app);
		editor.putBoolean("ConfiguracaoTaxistaSetupObj_exibir_programadas", this.exibir_programadas);
		editor.putBoolean("ConfiguracaoTaxistaSetupObj_exibir_mapa", this.exibir_mapa);
		editor.putBoolean("ConfiguracaoTaxistaSetupObj_confirma_mudanca_status_taxi", this.confirma_mudanca_status_taxi);
		editor.putBoolean("ConfiguracaoTaxistaSetupObj_exibe_taxistas_online",this.exibe_taxistas_online);
		editor.putString("ConfiguracaoTaxistaSetupObj_sigla_pais", sigla_pais);
		editor.putString("ConfiguracaoTaxistaSetupObj_sigla_moeda", sigla_moeda);
		editor.putString("ConfiguracaoTaxistaSetupObj_nome_cidade", nome_cidade);
		editor.putString("ConfiguracaoTaxistaSetupObj_url_sobre", urlSobre);
		editor.putBoolean("ConfiguracaoTaxistaSetupObj_verificar_root", verificar_root);
		editor.putBoolean("ConfiguracaoTaxistaSetupObj_habilita_macaneta", habilita_macaneta);
		editor.putBoolean("ConfiguracaoTaxistaSetupObj_permite_alterar_filtros", permite_alterar_filtros);
		editor.putBoolean("ConfiguracaoTaxistaSetupObj_permite_escolher_desconto_maximo", permite_escolher_desconto_maximo);
		editor.putBoolean("ConfiguracaoTaxistaSetupObj_exibe_botao_panico", exibe_botao_panico);
		// With the panic button off, the floating-alert preference is removed from the default
		// preferences, so PreferencesObj.isExibirFloatingAlert finds no stored value and returns
		// its default true. This removal is committed on its own editor, before the main commit
		// below.
		if (exibe_botao_panico == false) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);			
			Editor prefsEditor = prefs.edit();
			prefsEditor.remove("pref_floating_alert");
			prefsEditor.commit();
		}
		
		// SharedPreferences has no put method for arrays, so each array is written as a JSON
		// string and carregar decodes it with the same array class.
		Gson gson = new Gson();
		String jsonString = gson.toJson(this.tipo_pagamento, TipoPagamentoObj[].class);
		editor.putString("ConfiguracaoTaxistaSetupObj_tipo_pagamento_json", jsonString);
		jsonString = gson.toJson(this.lista_desconto, Integer[].class);
		editor.putString("ConfiguracaoTaxistaSetupObj_lista_desconto_json", jsonString);
		jsonString = gson.toJson(mascaraPlaca, String[].class);
		editor.putString("ConfiguracaoTaxistaSetupObj_mascara_placa", jsonString);
		jsonString = gson.toJson(areas_bloqueio, AreaTaxista[].class);
		editor.putString("ConfiguracaoTaxistaSetupObj_areas_bloqueio", jsonString);
		
		// The commit runs synchronously and before the listener call, so the callback runs only
		// after the values have been written.
		editor.commit();
		
		if (this.listener != null) {
			// The listener receives null as its first argument and this object as its second.
			this.listener.callback(null, this);
		}
	}
	
	/**
	 * Synchronized on the class so that concurrent first calls cannot create two instances.
	 * Storage is read only while instance is null; after that, values change only through the
	 * setters.
	 */
	public static synchronized ConfiguracaoTaxistaSetupObj carregar(Context ctx) {
		if (instance == null) {
			instance = new ConfiguracaoTaxistaSetupObj();
			SharedPreferences shared = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
			instance.setTaxista_envia_mensagem_geral(shared.getBoolean("ConfiguracaoTaxistaSetupObj_taxista_envia_mensagem_geral", false));
			// Defaults apply when a key has never been saved: a wait time of 10 and an inactivity
			// value of 300, which getTempo_inatividade reports as 5.
			instance.setTempo_espera(shared.getInt("ConfiguracaoTaxistaSetupObj_tempo_espera", 10));
			instance.setTempo_inatividade(shared.getInt("ConfiguracaoTaxistaSetupObj_tempo_inatividade", 300));
			instance.setUltima_atualizacao(shared.getString("ConfiguracaoTaxistaSetupObj_ultima_atualizacao", ""));
			instance.setPermite_cadastro_pelo_app(shared.getBoolean("ConfiguracaoTaxistaSetupObj_permite_cadastro_pelo_app", true));
			instance.setPermite_alterar_cadastro_pelo_app(shared.getBoolean("ConfiguracaoTaxistaSetupObj_permite_alterar_cadastro_pelo_app", true));
			instance.setExibir_programadas(shared.getBoolean("ConfiguracaoTaxistaSetupObj_exibir_programadas", false));
			instance.setExibir_mapa(shared.getBoolean("ConfiguracaoTaxistaSetupObj_exibir_mapa", true));
			// With no saved value, the flag type falls back to the data string of
			// TipoBandeiraEnum.TAXI.
			instance.setTipoBandeira(shared.getString("ConfiguracaoTaxistaSetupObj_tipoBandeira", TipoBandeiraEnum.TAXI.getData()));
			instance.setConfirma_mudanca_status_taxi(shared.getBoolean("ConfiguracaoTaxistaSetupObj_confirma_mudanca_status_taxi", false));
			instance.setExibe_taxistas_online(shared.getBoolean("ConfiguracaoTaxistaSetupObj_exibe_taxistas_online", false));
			// The country code defaults to null, while the other string fields default to "".
			instance.setSiglaPais(shared.getString("ConfiguracaoTaxistaSetupObj_sigla_pais", null));
			instance.setSiglaMoeda(shared.getString("ConfiguracaoTaxistaSetupObj_sigla_moeda", ""));
			instance.setNomeCidadeBandeira(shared.getString("ConfiguracaoTaxistaSetupObj_nome_cidade", ""));
			instance.setUrlSobre(shared.getString("ConfiguracaoTaxistaSetupObj_url_sobre", ""));
			instance.setVerificarRoot(shared.getBoolean("ConfiguracaoTaxistaSetupObj_verificar_root", false));
			instance.setHabilitaMacaneta(shared.getBoolean("ConfiguracaoTaxistaSetupObj_habilita_macaneta", true));
			instance.setPermite_alterar_filtros(shared.getBoolean("ConfiguracaoTaxistaSetupObj_permite_alterar_filtros", false));
			instance.setPermite_escolher_desconto_maximo(shared.getBoolean("ConfiguracaoTaxistaSetupObj_permite_escolher_desconto_maximo", false));
			instance.setExibe_botao_panico(shared.getBoolean("ConfiguracaoTaxistaSetupObj_exibe_botao_panico", false));
			
			// An array whose key is absent stays null. getDesconto and getMaiorDesconto check for
			// that case.
			String stringValue;
			Gson gson = new Gson();
			stringValue = shared.getString("ConfiguracaoTaxistaSetupObj_tipo_pagamento_json", null);
			if (stringValue != null) {
				instance.tipo_pagamento = gson.fromJson(stringValue, TipoPagamentoObj[].class);				
			}
			stringValue = shared.getString("ConfiguracaoTaxistaSetupObj_lista_desconto_json", null);
			if (stringValue != null) {
				instance.lista_desconto = gson.fromJson(stringValue, Integer[].class);
			}
			stringValue = shared.getString("ConfiguracaoTaxistaSetupObj_mascara_placa", null);
			if (stringValue != null) {
				instance.mascaraPlaca = gson.fromJson(stringValue, String[].class);
			}
			
			stringValue = shared.getString("ConfiguracaoTaxistaSetupObj_areas_bloqueio", null);
			if (stringValue != null) {
				instance.areas_bloqueio = gson.fromJson(stringValue, AreaTaxista[].class);
			}
		}
		
		return instance;
	}
	
	public int getTempo_espera() {
		return tempo_espera;
	}
	public void setTempo_espera(int tempo_espera) {
		this.tempo_espera = tempo_espera;
	}
	/**
	 * Integer division turns the stored value into whole units of 60: 300 gives 5, 90 gives 1 and
	 * 59 gives 0. The setter and salvar take the raw value, so passing this result back into the
	 * setter divides it once more on the next read.
	 */
	public int getTempo_inatividade() {
		return tempo_inatividade / 60;
	}
	public void setTempo_inatividade(int tempo_inatividade) {
		this.tempo_inatividade = tempo_inatividade;
	}
	public String getUltima_atualizacao() {
		return ultima_atualizacao;
	}
	public void setUltima_atualizacao(String ultima_atualizacao) {
		this.ultima_atualizacao = ultima_atualizacao;
	}
	public boolean isPermite_cadastro_pelo_app() {
		return permite_cadastro_pelo_app;
	}
	public void setPermite_cadastro_pelo_app(boolean permite_cadastro_pelo_app) {
		this.permite_cadastro_pelo_app = permite_cadastro_pelo_app;
	}
	public boolean getTaxista_envia_mensagem_geral() {
		return taxista_envia_mensagem_geral;
	}
	public void setTaxista_envia_mensagem_geral(boolean taxista_envia_mensagem_geral) {
		this.taxista_envia_mensagem_geral = taxista_envia_mensagem_geral;
	}	
	
	/**
	 * Returns the same flag as getTaxista_envia_mensagem_geral.
	 */
	public boolean taxistaPodeEnviarMsgGeral(){
		return this.getTaxista_envia_mensagem_geral();
	}
	
	public boolean getExibir_programadas() {
		return exibir_programadas;
	}
	public void setExibir_programadas(boolean exibir_programadas) {
		this.exibir_programadas = exibir_programadas;
	}
	public String getTipoBandeira() {
		return this.tipoBandeira;
	}
	public void setTipoBandeira(String tipoBandeira) {
		this.tipoBandeira = tipoBandeira;
	}

	public boolean isExibir_mapa() {
		return this.exibir_mapa;
	}

	public void setExibir_mapa(boolean exibir_mapa) {
		this.exibir_mapa = exibir_mapa;
	}

	public boolean isConfirma_mudanca_status_taxi() {
		return this.confirma_mudanca_status_taxi;
	}

	public void setConfirma_mudanca_status_taxi(boolean confirma_mudanca_status_taxi) {
		this.confirma_mudanca_status_taxi = confirma_mudanca_status_taxi;
	}

	public void setExibe_taxistas_online(boolean exibe_taxistas_online) {
		this.exibe_taxistas_online=exibe_taxistas_online;
	}
	
	public boolean getExibe_taxistas_online(){
		return exibe_taxistas_online;
	}
	
	public String getSiglaPais() {
		return this.sigla_pais;
	}

	public void setSiglaPais(String sigla_pais) {
		this.sigla_pais = sigla_pais;
	}
	
	public String getSiglaMoeda() {
		return this.sigla_moeda;
	}

	public void setSiglaMoeda(String sigla_moeda) {
		this.sigla_moeda = sigla_moeda;
	}	

	public TipoPagamentoObj[] getTipo_pagamento() {
		return this.tipo_pagamento;
	}

	public void setTipo_pagamento(TipoPagamentoObj[] tipos_pagamentos) {
		this.tipo_pagamento = tipos_pagamentos;
	}

	/**
	 * Scans the payment types in array order and compares only the first character of each
	 * getTipo() with the argument; the first match returns its desconto. For example, with types
	 * "C" (desconto 5) and "D" (desconto 10), an argument of 'D' returns 10. It returns 0 when the
	 * array is null or nothing matches.
	 */
	public Integer getDesconto(char tipoPagamento) {
		if (this.tipo_pagamento == null) {
			return 0;
		}

		for (int i = 0; i < this.tipo_pagamento.length; i++) {
			TipoPagamentoObj tipoPagto = this.tipo_pagamento[i];
			if (tipoPagto.getTipo().charAt(0) == tipoPagamento)
				return tipoPagto.getDesconto();
		}

		return 0;
	}	
	
	public String getNomeCidadeBandeira() {
		return this.nome_cidade;
	}

	public void setNomeCidadeBandeira(String nome_cidade) {
		this.nome_cidade = nome_cidade;
	}
	
	public String getUrlSobre() {
		return this.urlSobre;
	}

	public void setUrlSobre(String urlSobre) {
		this.urlSobre = urlSobre;
	}
	
	public void setVerificarRoot(boolean verificarRoot) {
		this.verificar_root = verificarRoot;
	}
	
	public boolean getVerificarRoot() {
		return this.verificar_root;
	}
	
	public void setHabilitaMacaneta(boolean habilitaMacaneta) {
		this.habilita_macaneta = habilitaMacaneta;
	}
	
	public boolean getHabilitaMacaneta() {				
		return this.habilita_macaneta;
	}
	
	public void setListaDesconto(Integer[] listaDesconto) {
		this.lista_desconto = listaDesconto;
	}	
	
	public Integer[] getLista_desconto() {
		return this.lista_desconto;
	}	
	
	public boolean isPermite_alterar_filtros() {
		return this.permite_alterar_filtros;
	}

	public void setPermite_alterar_filtros(boolean permite_alterar_filtros) {
		this.permite_alterar_filtros = permite_alterar_filtros;
	}

	/**
	 * Retorna o maior desconto na listaDesconto (no mínimo 0) <br>
	 * Se a listaDesconto não estiver definida, será retornado null
	 */
	public Integer getMaiorDesconto() {
		// Null here tells callers that no discount list was loaded or set, which is different from
		// a list whose largest value is 0.
		if (this.lista_desconto == null) {
			return null;
		}
		
		// Starting from 0 sets the result's floor: [5, 15, 10] gives 15, while an empty array or
		// one of only negative values gives 0.
		int maiorDesconto = 0;
		for (int i = 0; i < this.lista_desconto.length; i++) {			
			maiorDesconto = Math.max(maiorDesconto, this.lista_desconto[i]);
		}
		
		return maiorDesconto;
	}

	public boolean isPermite_escolher_desconto_maximo() {
		return permite_escolher_desconto_maximo;
	}

	public void setPermite_escolher_desconto_maximo(boolean permite_escolher_desconto_maximo) {
		this.permite_escolher_desconto_maximo = permite_escolher_desconto_maximo;
	}

	public void setPermite_alterar_cadastro_pelo_app(Boolean permite_alterar_cadastro_pelo_app) {
		this.permite_alterar_cadastro_pelo_app = permite_alterar_cadastro_pelo_app;
	}
	
	/**
	 * Returns the boxed value, which can be null if the setter received null.
	 */
	public Boolean isPermite_alterar_cadastro_pelo_app() {
		return this.permite_alterar_cadastro_pelo_app;
	}

	public void setMascaraPlaca(String[] mascarasPlaca) {
		this.mascaraPlaca = mascarasPlaca;
	}

	public String[] getMascaraPlaca() {
		return mascaraPlaca;
	}
	
	public void setExibe_botao_panico(boolean exibe_botao_panico) {
		this.exibe_botao_panico = exibe_botao_panico;
	}
	
	public boolean getExibe_botao_panico() {
		return this.exibe_botao_panico;
	}
	
	public void setAreas_bloqueio(AreaTaxista[] areas_bloqueio) {
		this.areas_bloqueio = areas_bloqueio;
	}
	
	public AreaTaxista[] getAreas_bloqueio() {
		return this.areas_bloqueio;
	}
	
}
