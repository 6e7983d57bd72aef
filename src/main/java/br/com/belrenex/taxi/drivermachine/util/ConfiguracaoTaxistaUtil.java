/*
 * Refreshes the driver's stored settings from the server at most once per ten-minute window,
 * unless a forced refresh is requested. Each call loads the saved ConfiguracaoTaxistaSetupObj and
 * checks its last-update stamp and the static forceUpdate flag to decide whether to fetch. If it
 * does, it sends a ConfiguracaoObj request through ConfiguracaoTaxistaService. On a successful
 * response, the service callback copies the response's fields into that same setup object, saves
 * it, and only then notifies the caller's callback. forceUpdate raises the shared flag before
 * delegating, and the next fetch that starts clears it.
 */
package br.com.belrenex.taxi.drivermachine.util;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.json.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.ConfiguracaoTaxistaService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class ConfiguracaoTaxistaUtil {

    private static ConfiguracaoTaxistaUtil instance;

    /**
     * Lazily creates one shared instance; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized ConfiguracaoTaxistaUtil getInstance(){
        if(instance == null){
            instance = new ConfiguracaoTaxistaUtil();
        }
        return instance;
    }

    /**
     * Set by forceUpdate and cleared as soon as a fetch starts, so it bypasses the time check for
     * exactly one fetch.
     */
    private static boolean forceUpdate;
    /**
     * Minutes that must pass since the stored stamp before another fetch is allowed.
     */
    private final static int TEMPO_PARA_PROXIMA_ATUALIZACAO = 10;

    /**
     * Same refresh with no caller callback, which also means no progress indicator is shown.
     */
    public static void getConfiguracoesBandeira(Context ctx){
        getConfiguracoesBandeira(ctx, null);
    }

    public static void getConfiguracoesBandeira(final Context ctx, final ICallback callback){

        final ConfiguracaoTaxistaSetupObj config = ConfiguracaoTaxistaSetupObj.carregar(ctx);

        // Only refresh when never loaded, when the last update is older than the interval, or when forced
        final boolean needUpdate = Util.ehVazio(config.getUltima_atualizacao()) || Util.getDateDiffMinutes(Util.getCurrentDate(), config.getUltima_atualizacao()) > TEMPO_PARA_PROXIMA_ATUALIZACAO || forceUpdate;
        if (needUpdate) {
            forceUpdate = false;
            // The stamp is written and saved before the request goes out, so calls within the next
            // ten minutes skip the fetch whether or not this one succeeds. For example, a second
            // call five minutes later sends nothing.
            config.setUltima_atualizacao(Util.getCurrentDate());
            config.salvar(ctx);

            ConfiguracaoTaxistaService service = new ConfiguracaoTaxistaService(ctx, new ICallback() {
                @Override
                public void callback(String erro, Serializable response) {
                    // A null response is only logged. The caller's callback is not invoked for it,
                    // nor for a response whose isSuccess is false.
                    if (response != null) {
                        ConfiguracaoObj configuracaoObj = (ConfiguracaoObj) response;
                        if (configuracaoObj.isSuccess()) {
                            config.setTempo_espera(Integer.valueOf(configuracaoObj.getTempoEspera()));
                            config.setTempo_inatividade(Integer.valueOf(configuracaoObj.getTempoInatividade()));
                            // Re-stamped with the completion time, so the ten-minute window counts
                            // from when the data arrived.
                            config.setUltima_atualizacao(Util.getCurrentDate());
                            config.setPermite_cadastro_pelo_app(configuracaoObj.getPermiteCadastroTaxista());
                            config.setPermite_alterar_cadastro_pelo_app(configuracaoObj.getPermiteAlterarCadastroTaxista());
                            config.setTaxista_envia_mensagem_geral(configuracaoObj.getTaxista_envia_mensagem_geral());
                            config.setExibir_programadas(configuracaoObj.getExibeCorridasProgramadas());
                            config.setTipoBandeira(configuracaoObj.getResponse().getTipoBandeira());
                            config.setExibir_mapa(configuracaoObj.getExibeMapa());
                            config.setExibe_taxistas_online(configuracaoObj.getExibe_taxistas_online());
                            config.setConfirma_mudanca_status_taxi(configuracaoObj.getConfirmarMudancaStatusTaxi());
                            config.setSiglaPais(configuracaoObj.getSiglaPais());
                            config.setSiglaMoeda(configuracaoObj.getSiglaMoeda());
                            config.setTipo_pagamento(configuracaoObj.getResponse().getTipo_pagamento());
                            config.setNomeCidadeBandeira(configuracaoObj.getResponse().getNome_cidade());
                            config.setUrlSobre(configuracaoObj.getResponse().getUrlSobre());
                            config.setVerificarRoot(configuracaoObj.getVerificarRoot());
                            config.setHabilitaMacaneta(configuracaoObj.getHabilitaMacaneta());
                            config.setListaDesconto(configuracaoObj.getListaDesconto());
                            config.setPermite_alterar_filtros(configuracaoObj.getPermite_alterar_filtros());
                            config.setPermite_escolher_desconto_maximo(configuracaoObj.getPermite_escolher_desconto_maximo());
                            config.setExibe_botao_panico(configuracaoObj.getExibe_botao_panico());
                            config.setMascaraPlaca(configuracaoObj.getMascara_placa());
                            config.setAreas_bloqueio(configuracaoObj.getResponse().getAreas_bloqueio());

                            // Saved once, after all fields are copied. The caller is then notified
                            // with a null error and a null response, so it must read the new
                            // values back through ConfiguracaoTaxistaSetupObj.carregar.
                            config.salvar(ctx);
                            if (callback != null) callback.callback(null,null);
                        }

                    } else {
                        Util.dlog("ERRO - CONFIGURACAO" + erro + " ");
                    }
                }
            });

            ConfiguracaoObj request = new ConfiguracaoObj();
            TaxiSetupObj taxisetup = TaxiSetupObj.carregar(ctx);
            // The taxista id is attached only when the stored setup has one; otherwise the request
            // is sent without it.
            if (!Util.ehVazio(taxisetup.getTaxistaID())){
                request.setTaxistaId(taxisetup.getTaxistaID());
            }
            // A progress indicator is shown only when the caller passed a callback.
            service.setShowProgress((callback == null) ? false : true);
            service.enviar(request);
        }

    }

    /**
     * Raises the shared flag before delegating, so this call fetches even inside the ten-minute
     * window. The callback is still reached only on a successful response.
     */
    public static void forceUpdate(Context ctx, ICallback callback){
        forceUpdate = true;
        getConfiguracoesBandeira(ctx, callback);
    }

}
