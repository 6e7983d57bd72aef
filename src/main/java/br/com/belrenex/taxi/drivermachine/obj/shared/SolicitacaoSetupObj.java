/*
 * Holds the details of the driver's current ride request in one process-wide instance and mirrors
 * them into the private SharedPreferences file "SHARED_PREFS_SOLICITACAO", so they can be rebuilt
 * after the process restarts. carregar creates the instance once, filling each field from its
 * stored key or a default, and every later call returns that same object. Server replies come in
 * through updateFromDetalhesCorrida and updateFromStatusCorrida, which copy fields into the
 * instance and then call salvar to rewrite the keys and have the address, client and rating
 * objects save themselves. apagar and reset wipe both the fields and the stored file. A
 * read-and-clear flag, raised by salvarRegistro, tells a caller whether the ride record was saved
 * since it last asked.
 */
package br.com.belrenex.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.MetodoCalculoCorridaEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.belrenex.taxi.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.belrenex.taxi.drivermachine.obj.json.RegistroCorridaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.belrenex.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.belrenex.taxi.drivermachine.util.Util;

/**
 * The constructor is private, so an instance comes only from carregar, or from reset, which calls
 * carregar. Only carregar is synchronized; the getters, setters and save methods take no lock.
 */
public class SolicitacaoSetupObj
{
	/**
	 * campo usado para guardar a hora da solicitação em memória
	 */
	private static String tempHoraSolicitacao;
	
	/**
	 * sinaliza se o singleton foi modificado
	 */
	private boolean houveModificacao=false;	
	
	/**
	 * Stays null until the first carregar; reset sets it back to null so that carregar builds and
	 * reloads a new object.
	 */
	private static SolicitacaoSetupObj instance;
	private String clienteID;
	private String taxistaID;
	/**
	 * carregar always fills this with an empty request holding an empty nested status, so the
	 * chained getters used by salvar and isOrderAccepted find objects unless setSolicitacao is
	 * given null.
	 */
	private SolicitarTaxiObj.SolicitarTaxiJson statusSolicitacao;
	private MotivoCancelamentoObj.MotivoCancelamentoJson motivoCancelamento;
	private Boolean entradaPeloPassageiro;
	/**
	 * Payment sub-type string, also passed to Util.removePagamentoDeAlerta when the driver warning
	 * is read.
	 */
	private String tipo_pagamento_tipo;
	private Boolean solicitacao_via_app;
	/**
	 * Works as a cache: getValor_corrida_integral fills it from valor_corrida only while it is
	 * empty, and the result is kept until a setter empties it again.
	 */
	private String valor_corrida_integral;
	
	private String valor_cupom;	
	private String valor_desconto;	
	/**
	 * Neither this estimate nor the one below is written by salvar or read by carregar, so after a
	 * restart both stay null until the next update call.
	 */
	private Double estimativa_km_passageiro;
	private Double estimativa_segundos_passageiro;
	/**
	 * Opaque text that is saved and restored as it stands; apagar sets it to the empty string.
	 */
	private String dadosTaxi;
	private AvaliacaoSetupObj avaliacao;
	private ClienteSolicitacaoSetupObj cliente;
	private EnderecoSolicitacaoSetupObj endereco;
	
	/**
	 * Like timestampSolicitacao below, salvar writes this only when a request with a status is
	 * present, and writes an empty string otherwise.
	 */
	private String data_hora_solicitacao;
	private String timestampSolicitacao;
	private String numero_autorizacao;
	private String aviso_taxista;
	private String tipo_pagamento;
	private String bairro_destino;
	private String endereco_destino;
	private String referencia_partida;
	/**
	 * Kept as text; getValor_corrida_integral parses it with Double.parseDouble.
	 */
	private String valor_corrida;
	/**
	 * km and sec are strings that default to "0" in carregar and apagar, and salvarDistancias can
	 * save them on their own.
	 */
	private String km;
	private String sec;
	/**
	 * Holds the getData() string of a MetodoCalculoCorridaEnum, or "" when none is set;
	 * getMetodoCalculoCorrida turns it back into the enum through fromString.
	 */
	private String metodo_calculo_corrida;
	private String empresa;
	/**
	 * These Boolean flags default to false in carregar and apagar; salvar hands them to
	 * putBoolean, which unboxes them.
	 */
	private Boolean requerValor;
	private Boolean requerObs;
	private Boolean passou_arredores_local;
	private Boolean canceladaPeloCliente;
	private Boolean corridaCoorporativa;
	private RegistroCorridaObj registroCorrida;
	private Boolean requerFinalizacao;
	/**
	 * Saved by salvar as String.valueOf text; a null coordinate becomes the text "null", which
	 * Double.valueOf cannot parse when carregar reads it back.
	 */
	private Double lat_taxi;
	private Double lng_taxi;
	/**
	 * A primitive, so it is false by default and needs no null handling in salvar.
	 */
	private boolean permite_mensagem_cliente;
	/**
	 * Saved as four string keys; carregar rebuilds a coupon only when the stored id is not empty.
	 */
	private DetalhesCorridaJson.Cupom cupom;					
	/**
	 * salvar removes the key when this is null, so carregar can tell "no value" apart from a
	 * stored zero.
	 */
	private Integer quantidade_corridas_passageiro;
	private String nome;
	private String telefone;
	/**
	 * salvar stores "0" for null, and getPerc_desconto writes 0 into the field the first time it
	 * is read while null.
	 */
	private Integer perc_desconto;
	/**
	 * carregar always builds one, with id 0, a null name and zero rates when no keys are stored;
	 * salvar removes all six keys when it is null.
	 */
	private DetalhesCorridaJson.TarifaCategoria tarifaCategoria;
	/**
	 * carregar always builds one, taking the tipo taxímetro default "V", true for showing the
	 * passenger phone, true for driver cancellation and true for showing the technical sheet, and
	 * false or zero for the other settings.
	 */
	private DetalhesCorridaJson.DadosBandeira bandeira_chamada;
	
	
	private SolicitacaoSetupObj()
	{
		//construtor privado para impedir instanciamento externo
	}
	
	/**
	 * Sets only the static in-memory time; nothing here writes it to preferences.
	 */
	public static void setHoraSolicitacao(String horaSolicitacao)
	{
		tempHoraSolicitacao=horaSolicitacao;
	}
	
	public static String getHoraSolicitacao()
	{
		return tempHoraSolicitacao;
	}
	
	/**
	 * Writes only the km and sec keys and leaves every other stored key as it is; commit writes
	 * synchronously before returning.
	 */
	public void salvarDistancias(Context context)
	{
		SharedPreferences.Editor prefsPrivateEditor=context.getSharedPreferences("SHARED_PREFS_SOLICITACAO", Context.MODE_PRIVATE).edit();
		prefsPrivateEditor.putString("SolicitacaoSetupObj_km", this.km);
		prefsPrivateEditor.putString("SolicitacaoSetupObj_sec", this.sec);
		prefsPrivateEditor.commit();
	}
	
	/**
	 * Raises the modification flag before writing, so the next getHouveModificacao returns true
	 * even if the commit fails.
	 */
	public void salvarRegistro(Context context)
	{
		setHouveModificacao();	
		
		// Without a record the four keys get empty strings, so carregar reads back "" rather than
		// its own defaults.
		boolean hasRegistro=this.registroCorrida!=null;
		
		SharedPreferences.Editor prefsPrivateEditor=context.getSharedPreferences("SHARED_PREFS_SOLICITACAO", Context.MODE_PRIVATE).edit();
		
		prefsPrivateEditor.putString("SolicitacaoSetupObj_registro_corrida", hasRegistro?this.registroCorrida.getRegistro():"");
		prefsPrivateEditor.putString("SolicitacaoSetupObj_nome_registro_corrida", hasRegistro?this.registroCorrida.getNome():"");
		prefsPrivateEditor.putString("SolicitacaoSetupObj_nome_en_registro_corrida", hasRegistro?this.registroCorrida.getNome_en():"");
		prefsPrivateEditor.putString("SolicitacaoSetupObj_nome_es_registro_corrida", hasRegistro?this.registroCorrida.getNome_es():"");
		prefsPrivateEditor.commit();		
	}
	
	/**
	 * Writes every persisted field of this object, commits, then asks the address, client and
	 * rating objects to save theirs; callers use it after each bulk update.
	 */
	public void salvar(Context context)
	{
		// Both levels must be present, since the message, name and status keys read through
		// getStatusSolicitacao().
		boolean hasSolicitacao=(this.statusSolicitacao!=null && this.statusSolicitacao.getStatusSolicitacao()!=null);
		boolean hasRegistro=this.registroCorrida!=null;
		boolean hasMotivo=this.motivoCancelamento!=null;
		
		SharedPreferences.Editor prefsPrivateEditor=context.getSharedPreferences("SHARED_PREFS_SOLICITACAO", Context.MODE_PRIVATE).edit();
		
		// putBoolean takes a primitive, so the Boolean field is unboxed here.
		prefsPrivateEditor.putBoolean("SolicitacaoSetupObj_canceladaPeloCliente", this.canceladaPeloCliente);
		prefsPrivateEditor.putString("SolicitacaoSetupObj_km", km);
		prefsPrivateEditor.putString("SolicitacaoSetupObj_sec", sec);		
		prefsPrivateEditor.putString("SolicitacaoSetupObj_referencia_partida", referencia_partida);		
		// Each string key takes the raw field; a null value is handed straight to putString.
		prefsPrivateEditor.putString("SolicitacaoSetupObj_tipo_pagamento", tipo_pagamento);
		prefsPrivateEditor.putString("SolicitacaoSetupObj_tipo_pagamento_tipo", tipo_pagamento_tipo);	
		prefsPrivateEditor.putString("SolicitacaoSetupObj_bairro_destino", bairro_destino);
		prefsPrivateEditor.putString("SolicitacaoSetupObj_endereco_destino", endereco_destino);		
		prefsPrivateEditor.putString("SolicitacaoSetupObj_valor_corrida", valor_corrida);
		prefsPrivateEditor.putString("SolicitacaoSetupObj_valor_desconto", valor_desconto);		
		prefsPrivateEditor.putString("SolicitacaoSetupObj_valor_cupom", valor_cupom);		
		prefsPrivateEditor.putString("SolicitacaoSetupObj_valor_corrida_integral", valor_corrida_integral);		
		prefsPrivateEditor.putString("SolicitacaoSetupObj_empresa", empresa);
		// Reads the raw field, not getAviso_taxista, so the text saved is the unfiltered warning.
		prefsPrivateEditor.putString("SolicitacaoSetupObj_aviso_taxista", aviso_taxista);

		prefsPrivateEditor.putString("SolicitacaoSetupObj_numero_autorizacao", this.numero_autorizacao);
		prefsPrivateEditor.putString("SolicitacaoSetupObj_clienteID", this.clienteID);
		prefsPrivateEditor.putString("SolicitacaoSetupObj_taxistaID", this.taxistaID);
		// The request id is written as an empty string when there is no request or status, which
		// carregar then reads back as an empty id.
		prefsPrivateEditor.putString("SolicitacaoSetupObj_solicitacaoID", hasSolicitacao?this.statusSolicitacao.getId():"");
		prefsPrivateEditor.putString("SolicitacaoSetupObj_registro_corrida", hasRegistro?this.registroCorrida.getRegistro():"");
		prefsPrivateEditor.putString("SolicitacaoSetupObj_nome_registro_corrida", hasRegistro?this.registroCorrida.getNome():"");
		prefsPrivateEditor.putString("SolicitacaoSetupObj_nome_en_registro_corrida", hasRegistro?this.registroCorrida.getNome_en():"");
		prefsPrivateEditor.putString("SolicitacaoSetupObj_nome_es_registro_corrida", hasRegistro?this.registroCorrida.getNome_es():"");


		prefsPrivateEditor.putString("SolicitacaoSetupObj_mensagem_solicitacao", hasSolicitacao?this.statusSolicitacao.getStatusSolicitacao().getMensagem_cliente():"");
		prefsPrivateEditor.putString("SolicitacaoSetupObj_mensagem_es_solicitacao", hasSolicitacao?this.statusSolicitacao.getStatusSolicitacao().getMensagem_cliente_es():"");
		prefsPrivateEditor.putString("SolicitacaoSetupObj_mensagem_en_solicitacao", hasSolicitacao?this.statusSolicitacao.getStatusSolicitacao().getMensagem_cliente_en():"");
		
		prefsPrivateEditor.putString("SolicitacaoSetupObj_nome_solicitacao", hasSolicitacao?this.statusSolicitacao.getStatusSolicitacao().getNome():"");
		prefsPrivateEditor.putString("SolicitacaoSetupObj_nome_es_solicitacao", hasSolicitacao?this.statusSolicitacao.getStatusSolicitacao().getNome_es():"");
		prefsPrivateEditor.putString("SolicitacaoSetupObj_nome_en_solicitacao", hasSolicitacao?this.statusSolicitacao.getStatusSolicitacao().getNome_en():"");
		prefsPrivateEditor.putString("SolicitacaoSetupObj_status_solicitacao", hasSolicitacao?this.statusSolicitacao.getStatusSolicitacao().getStatus():"");

		prefsPrivateEditor.putString("SolicitacaoSetupObj_dadosTaxi", this.dadosTaxi);
		// Both time keys depend on hasSolicitacao, so a saved request without a status loses its
		// times on the next load.
		prefsPrivateEditor.putString("SolicitacaoSetupObj_horaSolicitacao", hasSolicitacao?this.timestampSolicitacao:"");
		prefsPrivateEditor.putString("SolicitacaoSetupObj_datahoraSolicitacao", hasSolicitacao?this.data_hora_solicitacao:"");
		prefsPrivateEditor.putString("SolicitacaoSetupObj_metodo_calculo_corrida", this.metodo_calculo_corrida);
		
		prefsPrivateEditor.putBoolean("SolicitacaoSetupObj_entradaPeloPassageiro", entradaPeloPassageiro);
		
		// Goes through the getters; getSolicitacao_via_app already turns a null into false, and
		// the other getters return the Boolean field.
		prefsPrivateEditor.putBoolean("SolicitacaoSetupObj_corridaCoorporativa", getCorridaCoorporativa());
		prefsPrivateEditor.putBoolean("SolicitacaoSetupObj_requerValor", getRequerValor());
		prefsPrivateEditor.putBoolean("SolicitacaoSetupObj_requerObs", getRequerObs());
		prefsPrivateEditor.putBoolean("SolicitacaoSetupObj_solicitacao_via_app", getSolicitacao_via_app());
		prefsPrivateEditor.putBoolean("SolicitacaoSetupObj_passou_arredores_local", getPassou_arredores_local());
		
		
		prefsPrivateEditor.putBoolean("SolicitacaoSetupObj_requerFinalizacao", getRequerFinalizacao());
		
		prefsPrivateEditor.putString("SolicitacaoSetupObj_cancelamento_id", hasMotivo?this.motivoCancelamento.getId():"");
		prefsPrivateEditor.putString("SolicitacaoSetupObj_cancelamento_motivo", hasMotivo?this.motivoCancelamento.getMotivo():"");
		prefsPrivateEditor.putString("SolicitacaoSetupObj_cancelamento_motivo_en", hasMotivo?this.motivoCancelamento.getMotivo_en():"");
		prefsPrivateEditor.putString("SolicitacaoSetupObj_cancelamento_motivo_es", hasMotivo?this.motivoCancelamento.getMotivo_es():"");
		
		// String.valueOf gives text such as "-23.5" for a value and "null" for a missing
		// coordinate.
		prefsPrivateEditor.putString("SolicitacaoSetupObj_lat_taxi", String.valueOf(this.lat_taxi));
		prefsPrivateEditor.putString("SolicitacaoSetupObj_lng_taxi", String.valueOf(this.lng_taxi));
		// Writing "0" instead of leaving the key out makes carregar restore 0 rather than null.
		if(perc_desconto!=null){
			prefsPrivateEditor.putString("SolicitacaoSetupObj_perc_desconto", String.valueOf(this.perc_desconto));
		}else{
			prefsPrivateEditor.putString("SolicitacaoSetupObj_perc_desconto", "0");
		}
		
		prefsPrivateEditor.putString("SolicitacaoSetupObj_nome", this.nome);		
		prefsPrivateEditor.putString("SolicitacaoSetupObj_telefone", this.telefone);
		
		// Removing the key keeps prefsPrivate.contains in carregar false, so the count stays null
		// after a reload.
		if(quantidade_corridas_passageiro!=null)
			prefsPrivateEditor.putInt("SolicitacaoSetupObj_quantidade_corridas_passageiro", quantidade_corridas_passageiro);
		else
			prefsPrivateEditor.remove("SolicitacaoSetupObj_quantidade_corridas_passageiro");
			
		// Percentage and amount go in as text and carregar parses them back with Integer.valueOf
		// and Double.valueOf.
		if (this.cupom!=null) {
			prefsPrivateEditor.putString("SolicitacaoSetupObj_cupom_id", this.cupom.getId());
			prefsPrivateEditor.putString("SolicitacaoSetupObj_cupom_codigo", this.cupom.getCodigo());
			prefsPrivateEditor.putString("SolicitacaoSetupObj_cupom_perc_desconto", String.valueOf(this.cupom.getPerc_desconto()));
			prefsPrivateEditor.putString("SolicitacaoSetupObj_cupom_valor_desconto", String.valueOf(this.cupom.getValorDesconto()));
		} else {
			// The empty id is what tells carregar to leave the coupon null.
			prefsPrivateEditor.putString("SolicitacaoSetupObj_cupom_id", "");
			prefsPrivateEditor.putString("SolicitacaoSetupObj_cupom_codigo", "");
			prefsPrivateEditor.putString("SolicitacaoSetupObj_cupom_perc_desconto", "0");
			prefsPrivateEditor.putString("SolicitacaoSetupObj_cupom_valor_desconto", "0");
		}
		
		
		prefsPrivateEditor.putBoolean("SolicitacaoSetupObj_permite_mensagem_cliente", this.permite_mensagem_cliente);
		
		//categoria de tarifa
		if (tarifaCategoria!=null) {
			prefsPrivateEditor.putInt("SolicitacaoSetupObj_TarifaCategoria_id", this.tarifaCategoria.getId());
			prefsPrivateEditor.putString("SolicitacaoSetupObj_TarifaCategoria_nome", this.tarifaCategoria.getNome());
			prefsPrivateEditor.putFloat("SolicitacaoSetupObj_TarifaCategoria_valor_bandeirada", this.tarifaCategoria.getValor_bandeirada());
			prefsPrivateEditor.putFloat("SolicitacaoSetupObj_TarifaCategoria_valor_km", this.tarifaCategoria.getValor_km());
			prefsPrivateEditor.putFloat("SolicitacaoSetupObj_TarifaCategoria_valor_minuto", this.tarifaCategoria.getValor_minuto());
			prefsPrivateEditor.putFloat("SolicitacaoSetupObj_TarifaCategoria_valor_minimo", this.tarifaCategoria.getValor_minimo());
		} else {
			prefsPrivateEditor.remove("SolicitacaoSetupObj_TarifaCategoria_id");
			prefsPrivateEditor.remove("SolicitacaoSetupObj_TarifaCategoria_nome");
			prefsPrivateEditor.remove("SolicitacaoSetupObj_TarifaCategoria_valor_bandeirada");
			prefsPrivateEditor.remove("SolicitacaoSetupObj_TarifaCategoria_valor_km");
			prefsPrivateEditor.remove("SolicitacaoSetupObj_TarifaCategoria_valor_minuto");
			prefsPrivateEditor.remove("SolicitacaoSetupObj_TarifaCategoria_valor_minimo");
		}
		
		if(bandeira_chamada!=null){
			prefsPrivateEditor.putString("SolicitacaoSetupObj_Bandeira_Chamada_Nome", this.bandeira_chamada.getNome());
			// Stores the getData() string of the meter type, which carregar passes back through
			// setTipo_taximetro.
			prefsPrivateEditor.putString("SolicitacaoSetupObj_Bandeira_Chamada_Tipo_Taximetro", this.bandeira_chamada.getTipo_taximetro().getData());
			prefsPrivateEditor.putBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Exibe_Telefone_Passageiro", this.bandeira_chamada.getExibir_telefone_passageiro());
			prefsPrivateEditor.putBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Permite_Alterar_Valor_Pre", this.bandeira_chamada.getPermite_alterar_valor_pre());		
			prefsPrivateEditor.putBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Permite_Cancelamento_Taxista", this.bandeira_chamada.getPermite_cancelamento_taxista_app());		
			prefsPrivateEditor.putBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Bandeira_App", this.bandeira_chamada.getBandeira_app());		
			prefsPrivateEditor.putInt("SolicitacaoSetupObj_Bandeira_Chamada_Raio_arredores_partida", this.bandeira_chamada.getRaio_arredores_partida());		
			prefsPrivateEditor.putFloat("SolicitacaoSetupObj_Bandeira_Chamada_Percentual_variacao_recalculo_corrida_maior", this.bandeira_chamada.getPercentual_variacao_recalculo_corrida_maior());		
			prefsPrivateEditor.putFloat("SolicitacaoSetupObj_Bandeira_Chamada_Percentual_variacao_recalculo_corrida_menor", this.bandeira_chamada.getPercentual_variacao_recalculo_corrida_menor());
			prefsPrivateEditor.putBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Exibir_Ficha_Tecnica", this.bandeira_chamada.getExibirFichaTecnica());		
			prefsPrivateEditor.putBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Desconto_Ignora_Valor_Minimo", this.bandeira_chamada.getDesconto_ignora_valor_minimo());
		} else {
			// Removing the keys makes the next carregar fall back to its defaults, such as "V" and
			// the three true flags.
			prefsPrivateEditor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Nome");
			prefsPrivateEditor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Tipo_Taximetro");
			prefsPrivateEditor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Exibe_Telefone_Passageiro");
			prefsPrivateEditor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Permite_Alterar_Valor_Pre");			
			prefsPrivateEditor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Permite_Cancelamento_Taxista");			
			prefsPrivateEditor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Bandeira_App");			
			prefsPrivateEditor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Raio_arredores_partida");			
			prefsPrivateEditor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Percentual_variacao_recalculo_corrida_maior");			
			prefsPrivateEditor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Percentual_variacao_recalculo_corrida_menor");
			prefsPrivateEditor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Exibir_Ficha_Tecnica");
			prefsPrivateEditor.remove("SolicitacaoSetupObj_Bandeira_Chamada_Desconto_Ignora_Valor_Minimo");
		}
		
		// This object's keys are committed before the sub-objects save their own data.
		prefsPrivateEditor.commit();

		// The three sub-objects must not be null here; carregar always sets them, but setEndereco,
		// setCliente or setAvaliacao can replace them.
		endereco.salvar(context);
		cliente.salvar(context);
		avaliacao.salvar(context);
	}
	
	/**
	 * Synchronized, so two threads calling at once cannot each build an instance. The context is
	 * used only on the first call, or the first after reset; later calls return the cached object
	 * and ignore the context.
	 */
	public static synchronized SolicitacaoSetupObj carregar(Context context)
	{
		if (instance==null)
		{
			instance = new SolicitacaoSetupObj();			
			// The request and status types are inner classes, so each needs an enclosing
			// SolicitarTaxiObj to be created.
			instance.statusSolicitacao=new SolicitarTaxiObj().new SolicitarTaxiJson();
			instance.statusSolicitacao.setStatus_solicitacao(new SolicitarTaxiObj().new StatusSolicitacaoObj());
			instance.motivoCancelamento=new MotivoCancelamentoObj().new MotivoCancelamentoJson();			
			instance.registroCorrida=new RegistroCorridaObj();
			// The address, client and rating objects are loaded through their own carregar before
			// this object reads its keys.
			instance.endereco=EnderecoSolicitacaoSetupObj.carregar(context);
			instance.cliente=ClienteSolicitacaoSetupObj.carregar(context);			
			instance.avaliacao=AvaliacaoSetupObj.carregar(context);			
			
			SharedPreferences prefsPrivate=context.getSharedPreferences("SHARED_PREFS_SOLICITACAO", Context.MODE_PRIVATE);
			
			// The "0" defaults match what apagar sets, so a fresh install and a wiped ride look
			// the same.
			instance.km=prefsPrivate.getString("SolicitacaoSetupObj_km", "0");
			instance.sec=prefsPrivate.getString("SolicitacaoSetupObj_sec", "0");
			
			instance.referencia_partida=prefsPrivate.getString("SolicitacaoSetupObj_referencia_partida", "");			
			instance.aviso_taxista=prefsPrivate.getString("SolicitacaoSetupObj_aviso_taxista", "");
			instance.tipo_pagamento=prefsPrivate.getString("SolicitacaoSetupObj_tipo_pagamento", "");
			instance.tipo_pagamento_tipo=prefsPrivate.getString("SolicitacaoSetupObj_tipo_pagamento_tipo", "");
			instance.bairro_destino=prefsPrivate.getString("SolicitacaoSetupObj_bairro_destino", "");
			instance.endereco_destino=prefsPrivate.getString("SolicitacaoSetupObj_endereco_destino", "");			
			instance.valor_corrida=prefsPrivate.getString("SolicitacaoSetupObj_valor_corrida", "");			
			instance.valor_desconto=prefsPrivate.getString("SolicitacaoSetupObj_valor_desconto", "");			
			instance.valor_cupom=prefsPrivate.getString("SolicitacaoSetupObj_valor_cupom", "");			
			instance.valor_corrida_integral=prefsPrivate.getString("SolicitacaoSetupObj_valor_corrida_integral", "");			
			instance.empresa=prefsPrivate.getString("SolicitacaoSetupObj_empresa", "");
			
			instance.numero_autorizacao=prefsPrivate.getString("SolicitacaoSetupObj_numero_autorizacao", "");
			instance.clienteID=prefsPrivate.getString("SolicitacaoSetupObj_clienteID", "");
			instance.taxistaID=prefsPrivate.getString("SolicitacaoSetupObj_taxistaID", "");
			// Only the id is restored into the request; the rest of the request object keeps its
			// empty state.
			instance.statusSolicitacao.setId(prefsPrivate.getString("SolicitacaoSetupObj_solicitacaoID", ""));
			instance.timestampSolicitacao=prefsPrivate.getString("SolicitacaoSetupObj_horaSolicitacao", "");
			instance.data_hora_solicitacao=prefsPrivate.getString("SolicitacaoSetupObj_datahoraSolicitacao", "");
			instance.metodo_calculo_corrida=prefsPrivate.getString("SolicitacaoSetupObj_metodo_calculo_corrida", "");

			// Message, names and status are restored into the nested status object, which the
			// lines above always create.
			instance.statusSolicitacao.getStatusSolicitacao().setMensagem_cliente(prefsPrivate.getString("SolicitacaoSetupObj_mensagem_solicitacao", ""));
			instance.statusSolicitacao.getStatusSolicitacao().setNome(prefsPrivate.getString("SolicitacaoSetupObj_nome_solicitacao", ""));
			instance.statusSolicitacao.getStatusSolicitacao().setNome_es(prefsPrivate.getString("SolicitacaoSetupObj_nome_es_solicitacao", ""));
			instance.statusSolicitacao.getStatusSolicitacao().setNome_en(prefsPrivate.getString("SolicitacaoSetupObj_nome_en_solicitacao", ""));
			instance.statusSolicitacao.getStatusSolicitacao().setStatus(prefsPrivate.getString("SolicitacaoSetupObj_status_solicitacao", ""));
			
			// The record fields come back as "" when missing, because salvar writes "" when no
			// record was present.
			instance.registroCorrida.setRegistro(prefsPrivate.getString("SolicitacaoSetupObj_registro_corrida", ""));
			instance.registroCorrida.setNome(prefsPrivate.getString("SolicitacaoSetupObj_nome_registro_corrida", ""));
			instance.registroCorrida.setNome_en(prefsPrivate.getString("SolicitacaoSetupObj_nome_en_registro_corrida", ""));
			instance.registroCorrida.setNome_es(prefsPrivate.getString("SolicitacaoSetupObj_nome_es_registro_corrida", ""));
			instance.dadosTaxi = prefsPrivate.getString("SolicitacaoSetupObj_dadosTaxi", "");
					
			instance.motivoCancelamento.setId(prefsPrivate.getString("SolicitacaoSetupObj_cancelamento_id", ""));
			instance.motivoCancelamento.setMotivo(prefsPrivate.getString("SolicitacaoSetupObj_cancelamento_motivo", ""));
			instance.motivoCancelamento.setMotivo_en(prefsPrivate.getString("SolicitacaoSetupObj_cancelamento_motivo_en", ""));
			instance.motivoCancelamento.setMotivo_es(prefsPrivate.getString("SolicitacaoSetupObj_cancelamento_motivo_es", ""));
			
			// Every boolean read here defaults to false, so a missing key means "not set".
			instance.entradaPeloPassageiro=prefsPrivate.getBoolean("SolicitacaoSetupObj_entradaPeloPassageiro", false);
			
			instance.canceladaPeloCliente=prefsPrivate.getBoolean("SolicitacaoSetupObj_canceladaPeloCliente", false);
			
			instance.corridaCoorporativa=prefsPrivate.getBoolean("SolicitacaoSetupObj_corridaCoorporativa", false);
			instance.requerValor=prefsPrivate.getBoolean("SolicitacaoSetupObj_requerValor", false);
			instance.requerObs=prefsPrivate.getBoolean("SolicitacaoSetupObj_requerObs", false);
			instance.solicitacao_via_app=prefsPrivate.getBoolean("SolicitacaoSetupObj_solicitacao_via_app", false);
			instance.passou_arredores_local=prefsPrivate.getBoolean("SolicitacaoSetupObj_passou_arredores_local", false);
			instance.requerFinalizacao = prefsPrivate.getBoolean("SolicitacaoSetupObj_requerFinalizacao", false);
			instance.permite_mensagem_cliente = prefsPrivate.getBoolean("SolicitacaoSetupObj_permite_mensagem_cliente", false);			
			
			//categoria de tarifa
			instance.tarifaCategoria = new DetalhesCorridaJson.TarifaCategoria();
			instance.tarifaCategoria.setId(prefsPrivate.getInt("SolicitacaoSetupObj_TarifaCategoria_id", 0));
			instance.tarifaCategoria.setNome(prefsPrivate.getString("SolicitacaoSetupObj_TarifaCategoria_nome", null));
			instance.tarifaCategoria.setValor_bandeirada(prefsPrivate.getFloat("SolicitacaoSetupObj_TarifaCategoria_valor_bandeirada", 0));
			instance.tarifaCategoria.setValor_km(prefsPrivate.getFloat("SolicitacaoSetupObj_TarifaCategoria_valor_km", 0));
			instance.tarifaCategoria.setValor_minuto(prefsPrivate.getFloat("SolicitacaoSetupObj_TarifaCategoria_valor_minuto", 0));
			instance.tarifaCategoria.setValor_minimo(prefsPrivate.getFloat("SolicitacaoSetupObj_TarifaCategoria_valor_minimo", 0));			
			
			// Likewise always built, so getBandeira_chamada is non-null after a load until apagar
			// sets it to null.
			instance.bandeira_chamada = new DetalhesCorridaJson.DadosBandeira();
			instance.bandeira_chamada.setNome(prefsPrivate.getString("SolicitacaoSetupObj_Bandeira_Chamada_Nome", null));
			instance.bandeira_chamada.setTipo_taximetro(prefsPrivate.getString("SolicitacaoSetupObj_Bandeira_Chamada_Tipo_Taximetro", "V"));			
			instance.bandeira_chamada.setExibir_telefone_passageiro(prefsPrivate.getBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Exibe_Telefone_Passageiro", true));			
			instance.bandeira_chamada.setPermite_alterar_valor_pre(prefsPrivate.getBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Permite_Alterar_Valor_Pre", false));			
			instance.bandeira_chamada.setPermite_cancelamento_taxista_app(prefsPrivate.getBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Permite_Cancelamento_Taxista", true));			
			instance.bandeira_chamada.setBandeira_app(prefsPrivate.getBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Bandeira_App", false));			
			instance.bandeira_chamada.setRaio_arredores_partida(prefsPrivate.getInt("SolicitacaoSetupObj_Bandeira_Chamada_Raio_arredores_partida", 0));			
			instance.bandeira_chamada.setPercentual_variacao_recalculo_corrida_maior(prefsPrivate.getFloat("SolicitacaoSetupObj_Bandeira_Chamada_Percentual_variacao_recalculo_corrida_maior", 0));			
			instance.bandeira_chamada.setPercentual_variacao_recalculo_corrida_menor(prefsPrivate.getFloat("SolicitacaoSetupObj_Bandeira_Chamada_Percentual_variacao_recalculo_corrida_menor", 0));			
			instance.bandeira_chamada.setExibirFichaTecnica(prefsPrivate.getBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Exibir_Ficha_Tecnica", true));	
			instance.bandeira_chamada.setDesconto_ignora_valor_minimo(prefsPrivate.getBoolean("SolicitacaoSetupObj_Bandeira_Chamada_Desconto_Ignora_Valor_Minimo", false));	
			
			// One try covers both coordinates: if latitude fails to parse, longitude is not read
			// and both stay null; an empty catch drops the error.
			try
			{
				instance.lat_taxi = Double.valueOf(prefsPrivate.getString("SolicitacaoSetupObj_lat_taxi", "0"));
				instance.lng_taxi = Double.valueOf(prefsPrivate.getString("SolicitacaoSetupObj_lng_taxi", "0"));
			} catch(Exception ex) {				
			}
			
			try {
				// With the default "0" this yields 0; text that does not parse leaves
				// perc_desconto null, and the getter later turns that null into 0.
				String percDesconto = prefsPrivate.getString("SolicitacaoSetupObj_perc_desconto", "0");
				if (!Util.ehVazio(percDesconto)) {
					instance.perc_desconto = Integer.valueOf(percDesconto);					
				}
			} catch(Exception ex) {				
			}
			
			instance.nome = prefsPrivate.getString("SolicitacaoSetupObj_nome", "");
			instance.telefone = prefsPrivate.getString("SolicitacaoSetupObj_telefone", "");
			// Stays null unless the key exists, matching the remove done by salvar for a null
			// count.
			instance.quantidade_corridas_passageiro = null;
			if (prefsPrivate.contains("SolicitacaoSetupObj_quantidade_corridas_passageiro"))
				instance.quantidade_corridas_passageiro = prefsPrivate.getInt("SolicitacaoSetupObj_quantidade_corridas_passageiro", 0);
			
			// A coupon is restored only when its id is not empty; text that does not parse in
			// either number drops the whole coupon and leaves the field null.
			try {
				String cupom_id = prefsPrivate.getString("SolicitacaoSetupObj_cupom_id", "");
				String cupom_codigo = prefsPrivate.getString("SolicitacaoSetupObj_cupom_codigo", "");
				String cupom_perc_desconto = prefsPrivate.getString("SolicitacaoSetupObj_cupom_perc_desconto", "0");
				String cupom_valor_desconto = prefsPrivate.getString("SolicitacaoSetupObj_cupom_valor_desconto", "0");
				if (!Util.ehVazio(cupom_id)) {
					DetalhesCorridaJson.Cupom cupom = new DetalhesCorridaJson.Cupom();
					cupom.setId(cupom_id);
					cupom.setCodigo(cupom_codigo);
					cupom.setPerc_desconto(Integer.valueOf(cupom_perc_desconto));
					cupom.setValorDesconto(Double.valueOf(cupom_valor_desconto));
					instance.cupom = cupom;
				}
			} catch(Exception ex) {				
			}
						
		}
		
		return instance;		
	}

	public String getClienteID()
	{
		return clienteID;
	}

	public void setClienteID(String clienteID)
	{
		this.clienteID = clienteID;
	}
	
	public String getTimestampSolicitacao()
	{
		return timestampSolicitacao;
	}

	public void setTimestampSolicitacao(String timestampSolicitacao)
	{
		this.timestampSolicitacao = timestampSolicitacao;
	}
	
	public String getData_hora_solicitacao() {
		return data_hora_solicitacao;
	}

	public void setData_hora_solicitacao(String data_hora_solicitacao) {
		this.data_hora_solicitacao = data_hora_solicitacao;
	}
	
	public SolicitarTaxiObj.SolicitarTaxiJson getSolicitacao()
	{
		return statusSolicitacao;
	}

	public void setSolicitacao(SolicitarTaxiObj.SolicitarTaxiJson statusSolicitacao)
	{
		this.statusSolicitacao = statusSolicitacao;
	}

	public String getTaxistaID()
	{
		return taxistaID;
	}

	public void setTaxistaID(String taxistaID)
	{
		this.taxistaID = taxistaID;
	}
	
	/**
	 * Gives null both when the id is null and when getSolicitacao() is null, because the
	 * NullPointerException that case throws is caught here.
	 */
	public String getSolicitacaoID() {
		String toReturn = null;
		try {
			if (getSolicitacao().getId() != null) {
				toReturn = getSolicitacao().getId();
			}
		} catch (Exception e) {
		}
	
		return toReturn;
	}
	
	/**
	 * Clears every key in the file, drops the cached instance and rebuilds it through carregar, so
	 * the new object holds defaults; callers still holding the old reference keep seeing the old
	 * data.
	 */
	public static SolicitacaoSetupObj reset(Context context)
	{
		new SolicitacaoSetupObj();		
		SharedPreferences.Editor prefsPrivateEditor=context.getSharedPreferences("SHARED_PREFS_SOLICITACAO", Context.MODE_PRIVATE).edit();
		prefsPrivateEditor.clear();
		prefsPrivateEditor.commit();
		
		instance=null;
		return carregar(context);
	}
	
	/**
	 * Resets the fields on this same instance instead of replacing it, so references held
	 * elsewhere see the cleared state. The client and rating objects are wiped too, while the
	 * address object is left as it is.
	 */
	public void apagar(Context context)
	{
		this.setClienteID("");
		this.setTaxistaID("");
		this.setNumero_autorizacao("");
		this.setSolicitacao(new SolicitarTaxiObj().new SolicitarTaxiJson());
		getSolicitacao().setStatus_solicitacao(new SolicitarTaxiObj().new StatusSolicitacaoObj());
		this.setRegistroCorrida(new RegistroCorridaObj());
		this.setMotivoCancelamento(new MotivoCancelamentoObj().new MotivoCancelamentoJson());
		this.setCanceladaPeloCliente(false);
		this.setTimestampSolicitacao("");
		this.setData_hora_solicitacao("");
		this.setDadosTaxi("");
		this.setCorridaCoorporativa(false);
		this.setRequerFinalizacao(false);
		this.setRequerValor(false);
		this.setRequerObs(false);
		this.setSolicitacao_via_app(false);
		this.setPassou_arredores_local(false);
		this.setEntradaPeloPassageiro(false);
		this.setReferencia_partida("");		
		this.setAviso_taxista("");
		this.setTipo_pagamento("");
		this.setEmpresa("");
		this.setBairro_destino("");
		this.setEndereco_destino("");
		this.setValor_corrida("");
		this.setValor_corrida_integral("");
		this.setValor_cupom("");
		this.setValor_desconto("");
		this.setKm("0");
		this.setSec("0");
		// A null method becomes "" through setMetodoCalculoCorrida, and getMetodoCalculoCorrida
		// then passes "" to fromString.
		this.setMetodoCalculoCorrida(null);
		this.setTipo_pagamento_tipo(null);
		this.setPerc_desconto(null);
		this.setCupom(null);
		this.setTarifaCategoria(null);
		this.setEstimativa_km_passageiro(0d);
		this.setEstimativa_segundos_passageiro(0d); 
		// Set straight to null, so getBandeira_chamada returns null until the next detail update,
		// while carregar would have built one with defaults.
		this.bandeira_chamada = null;
		this.cliente.apagar(context);
		this.avaliacao.apagar(context);
		
		// The file is cleared after the fields are reset, so nothing stale is left in storage
		// until the next salvar writes the whole set again.
		SharedPreferences.Editor prefsPrivateEditor=context.getSharedPreferences("SHARED_PREFS_SOLICITACAO", Context.MODE_PRIVATE).edit();
		prefsPrivateEditor.clear();
		prefsPrivateEditor.commit();		
	}

	public RegistroCorridaObj getRegistroCorrida() {
		return registroCorrida;
	}

	public void setRegistroCorrida(RegistroCorridaObj registroCorrida) {
		this.registroCorrida = registroCorrida;
	}

	public String getDadosTaxi()
	{
		return dadosTaxi;
	}

	public void setDadosTaxi(String dadosTaxi)
	{
		this.dadosTaxi = dadosTaxi;
	}

	public EnderecoSolicitacaoSetupObj getEndereco()
	{
		return endereco;
	}

	public void setEndereco(EnderecoSolicitacaoSetupObj endereco)
	{
		this.endereco = endereco;
	}
	
	/**
	 * Copies a full ride detail into this object and its address and client, then calls salvar to
	 * persist it. A null input returns at once, with nothing changed or saved.
	 */
	public void updateFromDetalhesCorrida(Context context, DetalhesCorridaJson lastDetalhesCorridaJson) {

		DetalhesCorridaJson input = lastDetalhesCorridaJson;
		
		if (input==null) return;				
		
		setRequerFinalizacao(Util.getSafeBoolean(input.getRequer_finalizacao()));
		Util.dlog("/n/n/n/nREQUER FINALIZACAO = " + this.getRequerFinalizacao() + "/n/n/n/n");
		setNumero_autorizacao(Util.getSafeString(input.getNumero_autorizacao()));
		setReferencia_partida(Util.getSafeString(input.getReferencia_partida()));
		setAviso_taxista(Util.getSafeString(input.getAviso_taxista()));
		String tipo_pagamento=Util.getSafeString(input.getTipo_pagamento());
		setTipo_pagamento(tipo_pagamento);
		// A corporate ride is one whose payment string equals the data of ETICKET, VOUCHER or
		// E_TICKET; any other payment string gives false.
		setCorridaCoorporativa(TipoPagamentoEnum.ETICKET.getData().equals(tipo_pagamento)||TipoPagamentoEnum.VOUCHER.getData().equals(tipo_pagamento)||TipoPagamentoEnum.E_TICKET.getData().equals(tipo_pagamento));		
		// Without a status in the input, requerValor and requerObs keep their earlier values.
		if (input.getStatusSolicitacao()!=null) {
			setRequerValor(input.getStatusSolicitacao().getRequer_valor());
			setRequerObs(input.getStatusSolicitacao().getRequer_obs());
		}
		setSolicitacao_via_app(input.getSolicitacao_via_app());
		setPassou_arredores_local(input.getPassou_arredores_local());
		setPerc_desconto(input.getPerc_desconto());
		setCupom(input.getCupom());
		setTipo_pagamento_tipo(input.getTipo_pagamento_tipo());
		setTarifaCategoria(input.getTarifaCategoria());
		setData_hora_solicitacao(input.getData_hora_solicitacao());
		setNome(input.getNome_passageiro());
		setQuantidade_corridas_passageiro(input.getQuantidade_corridas_passageiro());
		setTelefone(input.getTelefone_passageiro());
		// The company changes only when the input carries one; otherwise the earlier name stays.
		if (input.getEmpresa()!=null) {
			setEmpresa(Util.getSafeString(input.getEmpresa().getNome()));
		}		
		setBairro_destino(Util.getSafeString(input.getBairro_destino()));
		setEndereco_destino(Util.getSafeString(input.getEndereco_destino()));					
		setValor_corrida(Util.getSafeString(input.getValor_corrida()));
		setValor_desconto(Util.getSafeString(input.getValor_desconto()));
		setValor_cupom(Util.getSafeString(input.getValor_cupom()));
		setValor_corrida_integral(Util.getSafeString(input.getValor_corrida_integral()));
		setBandeira_chamada(input.getBandeira_chamada().copy());
		
		// When the input has no record, name and registro become null, but the en and es names
		// keep their earlier values.
		if (input.getRegistroCorrida()!=null) {
			registroCorrida.setNome(input.getRegistroCorrida().getNome());
			registroCorrida.setNome_en(input.getRegistroCorrida().getNome_en());
			registroCorrida.setNome_es(input.getRegistroCorrida().getNome_es());
			registroCorrida.setRegistro(input.getRegistroCorrida().getRegistro());			
		} else {
			registroCorrida.setNome(null);
			registroCorrida.setRegistro(null);			
		}
						
		// A new request object replaces the old one, so a status missing from the input leaves an
		// empty status object, not the previous one.
		SolicitarTaxiObj.SolicitarTaxiJson ss = new SolicitarTaxiObj().new SolicitarTaxiJson();
		ss.setId(input.getId());

		SolicitarTaxiObj.StatusSolicitacaoObj sso = new SolicitarTaxiObj().new StatusSolicitacaoObj();		
		if (input.getStatusSolicitacao()!=null) {
			sso.setMensagem_cliente(input.getStatusSolicitacao().getMensagem_cliente());
			sso.setMensagem_cliente_en(input.getStatusSolicitacao().getMensagem_cliente_en());
			sso.setMensagem_cliente_es(input.getStatusSolicitacao().getMensagem_cliente_es());
			sso.setNome(input.getStatusSolicitacao().getNome());
			sso.setNome_es(input.getStatusSolicitacao().getNome_es());
			sso.setNome_en(input.getStatusSolicitacao().getNome_en());
			sso.setStatus(input.getStatusSolicitacao().getStatus());
			sso.setRequer_valor(input.getStatusSolicitacao().getRequer_valor());
			sso.setRequer_obs(input.getStatusSolicitacao().getRequer_obs());
		}
		ss.setStatus_solicitacao(sso);

		setSolicitacao(ss);
		
		// The client id and client fields are updated only when the input has a client; the client
		// object is saved later by salvar.
		if (input.getCliente()!=null) {
			setClienteID(input.getCliente().getId());
			cliente.setBairro(input.getCliente().getBairro());
			cliente.setEmail(input.getCliente().getEmail());
			cliente.setEndereco(input.getCliente().getEndereco());
			cliente.setId(input.getCliente().getId());
			cliente.setNome_contato(input.getCliente().getNome_contato());
			cliente.setNome_razao(input.getCliente().getNome_razao());
			cliente.setSobrenome(input.getCliente().getSobrenome_fantasia());
			cliente.setTelefone(input.getCliente().getTelefone());
			cliente.setTipo_cliente(input.getCliente().getTipo_cliente());
		}
		
		// A missing cancellation reason keeps the reason stored earlier.
		if (input.getMotivoCancelamento()!=null) {
			motivoCancelamento.setId(input.getMotivoCancelamento().getId());
			motivoCancelamento.setMotivo(input.getMotivoCancelamento().getMotivo());
			motivoCancelamento.setMotivo_en(input.getMotivoCancelamento().getMotivo_en());
			motivoCancelamento.setMotivo_es(input.getMotivoCancelamento().getMotivo_es());
		}

		canceladaPeloCliente = Util.getSafeBoolean(input.getCancelada_pelo_cliente());							
		// The address fields are overwritten on every call, null values included.
		endereco.setObservacao(input.getObservacao());		
		endereco.setApelido_partida(input.getApelido_endereco_partida());
		endereco.setEndereco(input.getEndereco_partida());
		endereco.setComplemento(input.getComplemento_partida());
		endereco.setBairro(input.getBairro_partida());
		endereco.setCidade(input.getNome_cidade_partida());
		endereco.setLat(input.getLat_partida());
		endereco.setLng(input.getLng_partida());
		
		endereco.setApelido_desejado(input.getApelido_endereco_desejado());
		endereco.setEnderecoDesejado(input.getEnderecoDesejado());
		endereco.setBairroDesejado(input.getBairroDesejado());
		endereco.setLatDesejado(input.getLatDesejado());
		endereco.setLngDesejado(input.getLngDesejado());
		
		estimativa_km_passageiro = input.getEstimativa_km_passageiro();
		estimativa_segundos_passageiro = input.getEstimativa_segundos_passageiro();
		
		setPermite_mensagem_cliente(input.getPermite_mensagem_cliente());
		
		setMetodoCalculoCorrida(input.getMetodo_calculo_corrida());
		
		// Persists everything, sub-objects included, so the stored data matches this update.
		salvar(context);
	}

	/**
	 * Applies a lighter status reply. A non-null reply whose isSuccess() is false is ignored, and
	 * so is anything that is not a StatusCorridaTaxistaObj, null included.
	 */
	public void updateFromStatusCorrida(Context context, Object statusCorridaJson) {		

		if (statusCorridaJson!=null) {
			if (!((DefaultObj)statusCorridaJson).isSuccess()) return;
		}
		
		StatusCorridaTaxistaObj statusCorridaObj = null; 
		
		if (statusCorridaJson instanceof StatusCorridaTaxistaObj) {			
			statusCorridaObj = (StatusCorridaTaxistaObj) statusCorridaJson;
		} else {			
			return;
		}
		
		StatusCorridaTaxistaObj.StatusCorridaJson input = statusCorridaObj.getResponse();
		
		if (input==null) return;

		// Only the warning, record, status code, cancellation data, client-cancel flag and
		// estimates change here; the rest stays as the last detail update left it.
		setAviso_taxista(Util.getSafeString(input.getAviso_taxista()));

		if (input.getRegistroCorrida()!=null) {
			registroCorrida.setNome(input.getRegistroCorrida().getNome());
			registroCorrida.setNome_en(input.getRegistroCorrida().getNome_en());
			registroCorrida.setNome_es(input.getRegistroCorrida().getNome_es());
			registroCorrida.setRegistro(input.getRegistroCorrida().getRegistro());			
		} else {
			registroCorrida.setNome(null);
			registroCorrida.setRegistro(null);			
		}
			
		// Only the status code is replaced; the status names and messages from the last detail
		// update are kept.
		if (getSolicitacao()!=null) {			
			if (getSolicitacao().getStatusSolicitacao()!=null) {				
				getSolicitacao().getStatusSolicitacao().setStatus(input.getStatusSolicitacao_status());						
			}			
		}
		
		// The same four reason fields are copied by this block and the next one, so when a reason
		// is present the values end up the same either way.
		if (input.getMotivoCancelamento()!=null) {			
			motivoCancelamento.setMotivo(input.getMotivoCancelamento().getMotivo());
			motivoCancelamento.setMotivo_en(input.getMotivoCancelamento().getMotivo_en());
			motivoCancelamento.setMotivo_es(input.getMotivoCancelamento().getMotivo_es());
			motivoCancelamento.setId(input.getMotivoCancelamento().getId());
		}
						
		if (input.getMotivoCancelamento()!=null) {
			motivoCancelamento.setId(input.getMotivoCancelamento().getId());
			motivoCancelamento.setMotivo(input.getMotivoCancelamento().getMotivo());
			motivoCancelamento.setMotivo_en(input.getMotivoCancelamento().getMotivo_en());
			motivoCancelamento.setMotivo_es(input.getMotivoCancelamento().getMotivo_es());
		}
		
		canceladaPeloCliente = Util.getSafeBoolean(input.getCancelada_pelo_cliente());
		estimativa_km_passageiro = input.getEstimativa_km_passageiro();
		estimativa_segundos_passageiro = input.getEstimativa_segundos_passageiro();
									              
		// Saves the whole object, not only the fields changed above.
		salvar(context);
	}

	public MotivoCancelamentoObj.MotivoCancelamentoJson getMotivoCancelamento()
	{
		return motivoCancelamento;
	}

	public void setMotivoCancelamento(MotivoCancelamentoObj.MotivoCancelamentoJson motivoCancelamento)
	{
		this.motivoCancelamento = motivoCancelamento;
	}

	public Boolean getEntradaPeloPassageiro()
	{
		return entradaPeloPassageiro;
	}

	public void setEntradaPeloPassageiro(Boolean entradaPeloPassageiro)
	{
		this.entradaPeloPassageiro = entradaPeloPassageiro;
	}

	public ClienteSolicitacaoSetupObj getCliente()
	{
		return cliente;
	}
	
	public void setCliente(ClienteSolicitacaoSetupObj cliente)
	{
		this.cliente = cliente;
	}

	public Boolean getCanceladaPeloCliente()
	{
		return canceladaPeloCliente;
	}

	public void setCanceladaPeloCliente(Boolean canceladaPeloCliente)
	{
		this.canceladaPeloCliente = canceladaPeloCliente;
	}

	public AvaliacaoSetupObj getAvaliacao()
	{
		return avaliacao;
	}

	public void setAvaliacao(AvaliacaoSetupObj avaliacao)
	{
		this.avaliacao = avaliacao;
	}
		
	public Double getLat_taxi() {
		return lat_taxi;
	}

	public void setLat_taxi(Double lat_taxi) {
		this.lat_taxi = lat_taxi;
	}

	public Double getLng_taxi() {
		return lng_taxi;
	}

	public void setLng_taxi(Double lng_taxi) {
		this.lng_taxi = lng_taxi;
	}

	public Boolean getCorridaCoorporativa() {
		return corridaCoorporativa;
	}

	public void setCorridaCoorporativa(Boolean isCorridaCoorporativa) {
		this.corridaCoorporativa = isCorridaCoorporativa;
	}

	public Boolean getRequerValor() {
		return requerValor;
	}

	public void setRequerValor(Boolean requerValor) {
		this.requerValor = requerValor;
	}

	public Boolean getRequerObs() {
		return requerObs;
	}

	public void setRequerObs(Boolean requerObs) {
		this.requerObs = requerObs;
	}

	/**
	 * Any failure while reading the chained status, such as a null request, counts as not
	 * accepted.
	 */
	public boolean isOrderAccepted() {		
		try {
			return isOrderAccepted(getSolicitacao().getStatusSolicitacao().getStatus());
		} catch(Exception e) {
			return false;
		}
	}

	/**
	 * True only for the data strings of ACEITO and EM_ANDAMENTO; null or any other status gives
	 * false.
	 */
	public boolean isOrderAccepted(String status) {
		return StatusSolicitacaoEnum.ACEITO.getData().equals(status) || StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(status);
	}
	
	public String getReferencia_partida() {
		return referencia_partida;
	}

	public void setReferencia_partida(String referencia_partida) {
		this.referencia_partida = referencia_partida;
	}

	/**
	 * Returns the stored warning filtered through Util.removePagamentoDeAlerta using the payment
	 * sub-type and company, while the field itself keeps the raw text.
	 */
	public String getAviso_taxista() {
		return Util.removePagamentoDeAlerta(aviso_taxista, getTipo_pagamento_tipo(), empresa);
	}

	public void setAviso_taxista(String aviso_taxista) {		
		this.aviso_taxista = aviso_taxista;
	}

	public String getTipo_pagamento() {
		return tipo_pagamento;
	}

	public void setTipo_pagamento(String tipo_pagamento) {
		this.tipo_pagamento = tipo_pagamento;
	}	

	public String getBairro_destino() {
		return bairro_destino;
	}

	public void setBairro_destino(String bairro_destino) {
		this.bairro_destino = bairro_destino;
	}

	public String getEndereco_destino() {
		return endereco_destino;
	}

	public void setEndereco_destino(String endereco_destino) {
		this.endereco_destino = endereco_destino;
	}

	public String getValor_corrida() {
		return valor_corrida;
	}

	public void setValor_corrida(String valor_corrida) {
		this.valor_corrida = valor_corrida;
	}

	public String getEmpresa() {
		return empresa;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	public String getNumero_autorizacao() {
		return numero_autorizacao;
	}

	public void setNumero_autorizacao(String numero_autorizacao) {
		this.numero_autorizacao = numero_autorizacao;
	}

	public Boolean getRequerFinalizacao() {
		return requerFinalizacao;
	}

	public void setRequerFinalizacao(Boolean requerFinalizacao) {
		this.requerFinalizacao = requerFinalizacao;
	}

	public String getKm() {
		return km;
	}

	public void setKm(String km) {
		this.km = km;
	}

	public String getSec() {
		return sec;
	}

	public void setSec(String sec) {
		this.sec = sec;
	}	
	
	/**
	 * Retorna se o singleton foi modificado e limpa a sinalização
	 */
	public boolean getHouveModificacao()
	{
		boolean houveModificacao=this.houveModificacao;
		clearHouveModificacao();
		return houveModificacao;		
	}
	
	/**
	 * sinaliza modificação feita no singleton
	 */
	public void setHouveModificacao()
	{
		this.houveModificacao=true;		
	}
	
	/**
	 * reseta a sinalização de modificação
	 */
	public void clearHouveModificacao()
	{
		this.houveModificacao=false;		
	}

	/**
	 * A null flag reads as false, which lets salvar pass it to putBoolean.
	 */
	public boolean getSolicitacao_via_app() {
		return solicitacao_via_app!=null&&solicitacao_via_app;
	}

	public void setSolicitacao_via_app(Boolean solicitacao_via_app) {
		this.solicitacao_via_app = solicitacao_via_app;
	}	
	
	/**
	 * Writes 0 into the field when it is null, so even a read changes the object's state.
	 */
	public Integer getPerc_desconto(){
		if(perc_desconto == null)
			perc_desconto = 0;
		return perc_desconto;
	}
	
	public void setPerc_desconto(Integer perc_desconto){
		this.perc_desconto = perc_desconto;
	}

	public String getTipo_pagamento_tipo(){
		return this.tipo_pagamento_tipo;
	}
	
	public void setTipo_pagamento_tipo(String tipo_pagamento_tipo){
		this.tipo_pagamento_tipo = tipo_pagamento_tipo;
	}
	

	public DetalhesCorridaJson.TarifaCategoria getTarifaCategoria() {
		return this.tarifaCategoria;
	}
	
	/**
	 * False when there is no category object; otherwise the category object decides.
	 */
	public boolean hasTarifaCategoria() {
		
		if (this.tarifaCategoria==null) return false;
		
		return this.tarifaCategoria.hasTarifaCategoria();
		
	}
	
	public void setTarifaCategoria(DetalhesCorridaJson.TarifaCategoria tarifaCategoria) {
		this.tarifaCategoria = tarifaCategoria;
	}

	public DetalhesCorridaJson.DadosBandeira getBandeira_chamada(){
		return this.bandeira_chamada;
	}
	
	public void setBandeira_chamada(DetalhesCorridaJson.DadosBandeira bandeira_chamada){
		this.bandeira_chamada = bandeira_chamada;
	}
	
	public Double getEstimativaKmPassageiro(){
		return this.estimativa_km_passageiro;
	}
	
	public void setEstimativa_km_passageiro(Double estimativa_km_passageiro){
		this.estimativa_km_passageiro = estimativa_km_passageiro;
	}
	
	public Double getEstimativaSegundosPassageiro(){
		return this.estimativa_segundos_passageiro;
	}
	
	public void setEstimativa_segundos_passageiro(Double estimativa_segundos_passageiro){
		this.estimativa_segundos_passageiro = estimativa_segundos_passageiro;
	}
	
	public boolean getPermite_mensagem_cliente() {
		return this.permite_mensagem_cliente;
	}

	public void setPermite_mensagem_cliente(boolean permite_mensagem_cliente) {
		this.permite_mensagem_cliente = permite_mensagem_cliente;
	}
	
	/**
	 * Reads through getPerc_desconto, so a null percentage counts as 0 and gives false.
	 */
	public boolean temDesconto(){
		if (this.getPerc_desconto() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean temCupom(){
		if (this.getCupom() == null) 
			return false;
		return true;
	}
	
	/**
	 * An amount above 0.1 wins over a percentage; a coupon with amount 5.0 and percentage 10 is
	 * VALOR. When both are at most 0.1 the result is null, the same as when there is no coupon.
	 */
	public DetalhesCorridaJson.TipoCupomEnum getTipoCupom(){
		if(temCupom()){
			if(this.cupom.getValorDesconto() > 0.1){
				return DetalhesCorridaJson.TipoCupomEnum.VALOR;
			}else{
				if(this.cupom.getPerc_desconto() > 0.1){
					return DetalhesCorridaJson.TipoCupomEnum.PERCENTUAL;
				}else{
					//Não possui nenhum tipo
					return null;
				}
			}
		}
		return null;
	}
	public DetalhesCorridaJson.Cupom getCupom(){
		return this.cupom;
	}
	
	public void setCupom(DetalhesCorridaJson.Cupom cupom){
		this.cupom = cupom;
	}
	
	/**
	 * Rebuilds the full fare by adding back the coupon and then the discount. With valor_corrida
	 * "90", a 10 percent coupon and perc_desconto 10: the coupon gives 90 + 9 = 99, the discount
	 * gives about 9.9 because of the float division, and the result is about 108.9, which is
	 * cached. It also stores that discount through setValor_desconto.
	 */
	public String getValor_corrida_integral() {
		
		if(Util.ehVazio(valor_corrida_integral)){// salva o cálculo, até o fim da corrida
			
			// Empty or non-numeric valor_corrida text makes parseDouble throw
			// NumberFormatException, which this method does not catch.
			double valor = Double.parseDouble(getValor_corrida());
			
			if (this.temCupom()) {
				// Any coupon that is not VALOR is treated as a percentage, including one whose
				// getTipoCupom is null; for example valor 20 with a coupon amount of 5 gives 25.
				if (this.getTipoCupom() == DetalhesCorridaJson.TipoCupomEnum.VALOR) {
					valor = valor + this.getCupom().getValorDesconto();
				} else {
					valor = valor + (((float) this.getCupom().getPerc_desconto() / (float) 100) * valor);
				}
			}
			
			if (this.temDesconto()) {
				// The percentage is applied to the value already raised by the coupon, not to the
				// original fare.
				double valorDesconto = (((float) this.getPerc_desconto() / (float) 100) * valor);
				this.setValor_desconto("" + valorDesconto);
				
				valor = valor + valorDesconto;
			}

			valor_corrida_integral = "" + valor;	
		}
		
		return valor_corrida_integral;
	}

	public void setValor_corrida_integral(String valor_corrida_integral) {
		this.valor_corrida_integral = valor_corrida_integral;
	}

	/**
	 * A null field reads as "0", while an empty string is returned as it is.
	 */
	public String getValor_desconto() {
		if(this.valor_desconto == null)
			return "0";
		return valor_desconto;
	}

	public void setValor_desconto(String valor_desconto) {
		this.valor_desconto = valor_desconto;
	}	

	public String getValor_cupom() {
		if(this.valor_cupom == null)
			return "0";
		return valor_cupom;
	}

	public void setValor_cupom(String valor_cupom) {
		this.valor_cupom = valor_cupom;
	}		

	public Boolean getPassou_arredores_local() {
		return passou_arredores_local;
	}

	public void setPassou_arredores_local(Boolean passou_arredores_local) {
		this.passou_arredores_local = passou_arredores_local;
	}

	/**
	 * Converts the stored data string each time through MetodoCalculoCorridaEnum.fromString.
	 */
	public MetodoCalculoCorridaEnum getMetodoCalculoCorrida() {
		return MetodoCalculoCorridaEnum.fromString(this.metodo_calculo_corrida);
	}
	
	public void setMetodoCalculoCorrida(MetodoCalculoCorridaEnum mcce) {
		// A null method is stored as "", which salvar then writes like any other method string.
		if (mcce!=null) {						
			this.metodo_calculo_corrida = mcce.getData();
		} else {
			this.metodo_calculo_corrida = "";
		}
	}
	
	/**
	 * This check and the two below compare by identity with the enum constant returned by
	 * getMetodoCalculoCorrida.
	 */
	public boolean isPreCalculadoFixo() {
		return getMetodoCalculoCorrida()==MetodoCalculoCorridaEnum.PRE_CALCULADO_FIXO;
	}
	
	public boolean isPreCalculadoVariavel() {
		return getMetodoCalculoCorrida()==MetodoCalculoCorridaEnum.PRE_CALCULADO_VARIVEL;
	}
	
	public boolean isPosCalculado() {
		return getMetodoCalculoCorrida()==MetodoCalculoCorridaEnum.POS_CALCULADO;
	}

	/**
	 * Null means unknown; carregar and salvar keep that apart from a count of zero.
	 */
	public Integer getQuantidade_corridas_passageiro() {
		return quantidade_corridas_passageiro;
	}

	public void setQuantidade_corridas_passageiro(Integer quantidade_corridas_passageiro) {
		this.quantidade_corridas_passageiro = quantidade_corridas_passageiro;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}
	
}
