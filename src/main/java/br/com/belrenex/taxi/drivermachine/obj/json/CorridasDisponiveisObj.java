/*
 * Models a response listing the rides available to a driver. It nests each ride (CorridaJson), the
 * ride's company (Empresa), its events (EventoSolicitacao) and the drivers linked to each event
 * (TaxistaEventoSolicitacao). All nested types are non-static inner classes, so each instance is
 * bound to an enclosing instance. eliminarCorridasRejeitadas filters the ride array against the
 * RejeitarListSetupObj singleton, and buscarCorridaMaisRecente takes the array's first element.
 * Each clone copies its own level and calls the next level's clone for some children, but arrays
 * are copied shallowly, so their elements stay shared with the original.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CorridasDisponiveisObj extends DefaultObj implements Cloneable {

    private static final long serialVersionUID = 6569270775961491395L;
    /**
     * Marked transient, so Java serialization skips this field and the next one, and they come
     * back null after deserialization.
     */
    private transient String taxista_id;
    private transient String user_id;
    private CorridasDisponiveis response;

    /**
     * Retorna a primeira corrida da lista de disponíveis, ou null se não houver nenhuma.
     */
    public CorridaJson buscarCorridaMaisRecente(Context aContext) {
        CorridasDisponiveis corridasDisponiveis = response;
        CorridaJson corridaMaisRecente = null;

        // Expects response to be set; only the array inside it is checked for null. The code does
        // no date comparison and just returns index 0, so for disponiveis [A, B, C] the result is
        // A. The aContext argument is not read here.
        if (corridasDisponiveis.getDisponiveis() != null) {
            CorridaJson[] corridas = response.getDisponiveis();
            if (corridas.length > 0) {
                corridaMaisRecente = corridas[0];
            }
        }
        return corridaMaisRecente;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public CorridasDisponiveis getResponse() {
        return response;
    }

    public void setResponse(CorridasDisponiveis response) {
        this.response = response;
    }

    @Override
    public CorridasDisponiveisObj clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly, including the transient ids. The calls below
        // then replace the error and validation-error containers with their own clone copies, and
        // the response with a CorridasDisponiveis.clone copy. Filtering the copy's disponiveis
        // array therefore leaves the original's array untouched.
        CorridasDisponiveisObj aRetorno = (CorridasDisponiveisObj) super.clone();
        aRetorno.setErros(getErros() != null ? getErros().clone() : null);
        aRetorno.setSuccess(isSuccess());
        aRetorno.setValidationErrors(getValidationErrors() != null ? getValidationErrors().clone() : null);
        aRetorno.setResponse(getResponse() != null ? getResponse().clone() : null);
        return aRetorno;
    }

    /**
     * Every field is a String or Boolean, which are immutable, so a clone shares no mutable state
     * with its source.
     */
    public class Empresa implements Serializable, Cloneable {

        private static final long serialVersionUID = -5284093866910919208L;
        private String id;
        private String nome;
        private Boolean aceita_ticket;
        private Boolean aceita_voucher;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public Boolean getAceita_ticket() {
            return aceita_ticket;
        }

        public void setAceita_ticket(Boolean aceita_ticket) {
            this.aceita_ticket = aceita_ticket;
        }

        public Boolean getAceita_voucher() {
            return aceita_voucher;
        }

        public void setAceita_voucher(Boolean aceita_voucher) {
            this.aceita_voucher = aceita_voucher;
        }

        @Override
        public Empresa clone() throws CloneNotSupportedException {
            // These setters write back the same references super.clone already copied, so the
            // result equals a plain field-by-field copy.
            Empresa aRetorno = (Empresa) super.clone();
            aRetorno.setAceita_ticket(aceita_ticket);
            aRetorno.setAceita_voucher(aceita_voucher);
            aRetorno.setId(id);
            aRetorno.setNome(nome);
            return aRetorno;
        }
    }

    /**
     * The boxed fields (Boolean, Integer) can be null, while the primitive boolean fields default
     * to false when absent.
     */
    public class CorridaJson implements Serializable, Cloneable {
        private static final long serialVersionUID = 2455830792047540252L;
        private String id;
        private Boolean cliente_especificou_taxista;
        private EventoSolicitacao[] eventoSolicitacaos;
        private String endereco_partida;
        private String complemento_partida;
        private String bairro_partida;
        private String referencia_partida;
        private String aviso_taxista;
        private Empresa empresa;
        private String lat_partida;
        private String lng_partida;
        private String observacao;
        private boolean aceita_cartao_credito;
        private boolean aceita_cartao_debito;
        private boolean pedido_via_voucher;
        private boolean pedido_via_ticket;
        private String nome_bandeira_chamada;
        private Boolean solicitacao_via_app;
        private String tipo_pagamento;
        private Integer perc_desconto;
        private String nome_cidade_partida;
        private String apelido_endereco_partida;

        public CorridaJson() {
            super();
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Boolean getCliente_especificou_taxista() {
            return cliente_especificou_taxista;
        }

        public void setCliente_especificou_taxista(Boolean cliente_especificou_taxista) {
            this.cliente_especificou_taxista = cliente_especificou_taxista;
        }

        public EventoSolicitacao[] getEventoSolicitacaos() {
            return eventoSolicitacaos;
        }

        public void setEventoSolicitacaos(EventoSolicitacao[] eventoSolicitacaos) {
            this.eventoSolicitacaos = eventoSolicitacaos;
        }

        public String getEndereco_partida() {
            return endereco_partida;
        }

        public void setEndereco_partida(String endereco_partida) {
            this.endereco_partida = endereco_partida;
        }

        public String getComplemento_partida() {
            return complemento_partida;
        }

        public void setComplemento_partida(String complemento_partida) {
            this.complemento_partida = complemento_partida;
        }

        public String getBairro_partida() {
            return bairro_partida;
        }

        public void setBairro_partida(String bairro_partida) {
            this.bairro_partida = bairro_partida;
        }

        /**
         * Clears only the departure address, neighbourhood, complement and coordinates.
         * referencia_partida, nome_cidade_partida, apelido_endereco_partida, id and all payment
         * data keep their values.
         */
        public void clear() {
            setBairro_partida(null);
            setEndereco_partida(null);
            setComplemento_partida(null);
            setLat_partida(null);
            setLng_partida(null);
        }

        public boolean isAceita_cartao_credito() {
            return aceita_cartao_credito;
        }

        public void setAceita_cartao_credito(boolean aceita_cartao_credito) {
            this.aceita_cartao_credito = aceita_cartao_credito;
        }

        public boolean isPedido_via_ticket() {
            return pedido_via_ticket;
        }

        public void setPedido_via_ticket(boolean pedido_via_ticket) {
            this.pedido_via_ticket = pedido_via_ticket;
        }

        public boolean isPedido_via_voucher() {
            return pedido_via_voucher;
        }

        public void setPedido_via_voucher(boolean pedido_via_voucher) {
            this.pedido_via_voucher = pedido_via_voucher;
        }

        public boolean isAceita_cartao_debito() {
            return aceita_cartao_debito;
        }

        public void setAceita_cartao_debito(boolean aceita_cartao_debito) {
            this.aceita_cartao_debito = aceita_cartao_debito;
        }

        public String getObservacao() {
            return observacao;
        }

        public void setObservacao(String observacao) {
            this.observacao = observacao;
        }

        /**
         * Returns null when no company is attached. getAviso_taxista passes this value on to Util.
         */
        public String getNomeEmpresa() {
            return empresa != null ? empresa.getNome() : null;
        }

        public Empresa getEmpresa() {
            return empresa;
        }

        public void setEmpresa(Empresa empresa) {
            this.empresa = empresa;
        }

        @Override
        public CorridaJson clone() throws CloneNotSupportedException {
            // empresa gets its own Empresa.clone copy. The eventoSolicitacaos array is copied
            // shallowly, so both rides point to the same EventoSolicitacao objects. Fields without
            // a setter call here (nome_bandeira_chamada, solicitacao_via_app, tipo_pagamento,
            // perc_desconto, nome_cidade_partida, apelido_endereco_partida) still carry over from
            // super.clone.
            CorridaJson aRetorno = (CorridaJson) super.clone();
            aRetorno.setLat_partida(lat_partida);
            aRetorno.setLng_partida(lng_partida);
            aRetorno.setAceita_cartao_credito(aceita_cartao_credito);
            aRetorno.setAceita_cartao_debito(aceita_cartao_debito);
            aRetorno.setBairro_partida(bairro_partida);
            aRetorno.setCliente_especificou_taxista(cliente_especificou_taxista);
            aRetorno.setComplemento_partida(complemento_partida);
            aRetorno.setEmpresa(empresa != null ? empresa.clone() : null);
            aRetorno.setEndereco_partida(endereco_partida);
            aRetorno.setEventoSolicitacaos(eventoSolicitacaos != null ? eventoSolicitacaos.clone() : null);
            aRetorno.setId(id);
            aRetorno.setObservacao(observacao);
            aRetorno.setPedido_via_ticket(pedido_via_ticket);
            aRetorno.setPedido_via_voucher(pedido_via_voucher);
            aRetorno.setReferencia_partida(referencia_partida);
            // Copies the raw field, not the getter's result, so the copy's getAviso_taxista runs
            // the same Util filtering again with its own payment type and company name.
            aRetorno.setAviso_taxista(aviso_taxista);
            return aRetorno;
        }

        public String getReferencia_partida() {
            return referencia_partida;
        }

        public void setReferencia_partida(String referencia_partida) {
            this.referencia_partida = referencia_partida;
        }

        public String getAviso_taxista() {
            // The stored warning is never returned as-is. It always passes through
            // Util.removePagamentoDeAlerta together with the payment type and company name, and
            // either of those may be null.
            return Util.removePagamentoDeAlerta(aviso_taxista, getTipo_pagamento(), getNomeEmpresa());
        }

        public void setAviso_taxista(String aviso_taxista) {
            this.aviso_taxista = aviso_taxista;
        }

        public String getLat_partida() {
            return lat_partida;
        }

        public void setLat_partida(String lat_partida) {
            this.lat_partida = lat_partida;
        }

        public String getLng_partida() {
            return lng_partida;
        }

        public void setLng_partida(String lng_partida) {
            this.lng_partida = lng_partida;
        }

        public String getNome_bandeira_chamada() {
            return nome_bandeira_chamada;
        }

        public void setNome_bandeira_chamada(String nome_bandeira_chamada) {
            this.nome_bandeira_chamada = nome_bandeira_chamada;
        }

        public Boolean getSolicitacao_via_app() {
            // A null flag reads as false, so callers never get a null Boolean back.
            return solicitacao_via_app != null && solicitacao_via_app;
        }

        public void setSolicitacao_via_app(Boolean solicitacao_via_app) {
            this.solicitacao_via_app = solicitacao_via_app;
        }

        public String getTipo_pagamento() {
            return tipo_pagamento;
        }

        public void setTipo_pagamento(String tipo_pagamento) {
            this.tipo_pagamento = tipo_pagamento;
        }

        public Integer getPerc_desconto() {
            return perc_desconto;
        }

        public void setPerc_desconto(Integer perc_desconto) {
            this.perc_desconto = perc_desconto;
        }

        public String getNome_cidade_partida() {
            return nome_cidade_partida;
        }

        public void setNome_cidade_partida(String nome_cidade_partida) {
            this.nome_cidade_partida = nome_cidade_partida;
        }

        public String getApelido_endereco_partida() {
            return apelido_endereco_partida;
        }

        public void setApelido_endereco_partida(String apelido_endereco_partida) {
            this.apelido_endereco_partida = apelido_endereco_partida;
        }
    }

    /**
     * Each clone copies pendentes, programadas and disponiveis explicitly. The hash fields, tld
     * and pendentes_ids come only from super.clone, so the pendentes_ids array is shared between
     * the original and the copy.
     */
    public class CorridasDisponiveis implements Serializable, Cloneable {

        private static final long serialVersionUID = -780427726616961689L;
        private String pendentes;
        private String programadas;
        private CorridaJson[] disponiveis;
        private String hash_pendentes;
        private String hash_programadas;

        private int[] pendentes_ids;

        /**
         * Exposed through getTempoListaDisponiveis and setTempoListaDisponiveis. The setter's
         * empty-to-"0" rule applies only to values passed through that setter.
         */
        private String tld;

        public String getPendentes() {
            return pendentes;
        }

        public void setPendentes(String pendentes) {
            this.pendentes = pendentes;
        }

        public CorridaJson[] getDisponiveis() {
            return disponiveis;
        }

        public void setDisponiveis(CorridaJson[] disponiveis) {
            this.disponiveis = disponiveis;
        }

        @Override
        public CorridasDisponiveis clone() throws CloneNotSupportedException {
            CorridasDisponiveis aRetorno = (CorridasDisponiveis) super.clone();
            aRetorno.setPendentes(pendentes);
            aRetorno.setProgramadas(programadas);
            // Copying the array lets eliminarCorridasRejeitadas on the copy replace its own array.
            // The CorridaJson elements themselves are the same instances as in the original.
            aRetorno.setDisponiveis(disponiveis != null ? disponiveis.clone() : null);
            return aRetorno;
        }

        public String getProgramadas() {
            return programadas;
        }

        public void setProgramadas(String programadas) {
            this.programadas = programadas;
        }

        public void eliminarCorridasRejeitadas() {
            // A null or empty array is left as it is. After filtering, the array is always
            // non-null, and it can be empty if every ride was rejected.
            if (getDisponiveis() == null || getDisponiveis().length == 0) {
                return;
            }
            RejeitarListSetupObj aSingleton = RejeitarListSetupObj.getInstance();
            List<CorridaJson> aList = new ArrayList<CorridaJson>();
            for (CorridaJson aCorridaTmp : getDisponiveis()) {
                if (!aSingleton.isSolicitacaoIDRejected(aCorridaTmp.getId())) {
                    // A ride is dropped when its own id is rejected, or when the id of its first
                    // event is rejected. Events after index 0 are not checked. Example: for [A, B,
                    // C], where B's id is rejected and C's first event id is rejected, only [A]
                    // remains, and the original order is kept.
                    if (aCorridaTmp.getEventoSolicitacaos() != null && aCorridaTmp.getEventoSolicitacaos().length > 0 && aSingleton.isEventoSolicitacaoIDRejected(aCorridaTmp.getEventoSolicitacaos()[0].getId())) {
                        continue;
                    }
                    aList.add(aCorridaTmp);
                }
            }
            // Replaces the array rather than editing it in place. Any other holder of the old
            // array, such as a clone source, keeps every ride.
            setDisponiveis(aList.toArray(new CorridaJson[aList.size()]));
        }

        public String getHash_pendentes() {
            return hash_pendentes;
        }

        public void setHash_pendentes(String hash_pendentes) {
            this.hash_pendentes = hash_pendentes;
        }

        public String getHash_programadas() {
            return hash_programadas;
        }

        public void setHash_programadas(String hash_programadas) {
            this.hash_programadas = hash_programadas;
        }

        public String getTempoListaDisponiveis() {
            return tld;
        }

        public void setTempoListaDisponiveis(String aTempoListaDisponiveis) {
            // Empty input, as judged by Util.ehVazio, is stored as the string "0". Every value
            // that passes through this setter is therefore non-empty.
            if (Util.ehVazio(aTempoListaDisponiveis)) {
                aTempoListaDisponiveis = "0";
            }
            this.tld = aTempoListaDisponiveis;
        }

        public int[] getPendentes_ids() {
            return pendentes_ids;
        }

        public void setPendentes_id(int[] aPendentesIds) {
            pendentes_ids = aPendentesIds;
        }
    }

    /**
     * The clone copies the driver-event array shallowly, so the original and the copy share the
     * same TaxistaEventoSolicitacao instances.
     */
    public class EventoSolicitacao implements Serializable, Cloneable {
        private static final long serialVersionUID = 7057999489744261095L;
        private String id;
        private String tipo_evento_solicitacao;
        private String data_hora;
        private TaxistaEventoSolicitacao[] taxistaEventoSolicitacaos;

        public EventoSolicitacao() {
            super();
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTipo_evento_solicitacao() {
            return tipo_evento_solicitacao;
        }

        public void setTipo_evento_solicitacao(String tipo_evento_solicitacao) {
            this.tipo_evento_solicitacao = tipo_evento_solicitacao;
        }

        public String getData_hora() {
            return data_hora;
        }

        public void setData_hora(String data_hora) {
            this.data_hora = data_hora;
        }

        public TaxistaEventoSolicitacao[] getTaxistaEventoSolicitacaos() {
            return taxistaEventoSolicitacaos;
        }

        public void setTaxistaEventoSolicitacaos(TaxistaEventoSolicitacao[] taxistaEventoSolicitacaos) {
            this.taxistaEventoSolicitacaos = taxistaEventoSolicitacaos;
        }

        @Override
        public EventoSolicitacao clone() throws CloneNotSupportedException {
            EventoSolicitacao aRetorno = (EventoSolicitacao) super.clone();
            aRetorno.setData_hora(data_hora);
            aRetorno.setId(id);
            aRetorno.setTaxistaEventoSolicitacaos(taxistaEventoSolicitacaos != null ? taxistaEventoSolicitacaos.clone() : null);
            aRetorno.setTipo_evento_solicitacao(tipo_evento_solicitacao);
            return aRetorno;
        }

        /**
         * Inner class of an inner class, so each instance needs an enclosing EventoSolicitacao,
         * which in turn needs a CorridasDisponiveisObj.
         */
        public class TaxistaEventoSolicitacao implements Serializable, Cloneable {
            private static final long serialVersionUID = -3555408057536144597L;
            private String lat;
            private String lng;
            private String distancia_km;
            private String id;
            private String taxista_id;

            public TaxistaEventoSolicitacao() {
                super();
            }

            public String getLat() {
                return lat;
            }

            public void setLat(String lat) {
                this.lat = lat;
            }

            public String getLng() {
                return lng;
            }

            public void setLng(String lng) {
                this.lng = lng;
            }

            public String getDistancia_km() {
                // An empty distance reads as "0" without changing the field. clone copies the raw
                // field, so an empty value stays empty in the copy and also reads as "0" there.
                if (Util.ehVazio(distancia_km)) {
                    return "0";
                }
                return distancia_km;
            }

            public void setDistancia_km(String distancia_km) {
                this.distancia_km = distancia_km;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTaxista_id() {
                return taxista_id;
            }

            public void setTaxista_id(String taxista_id) {
                this.taxista_id = taxista_id;
            }

            @Override
            public TaxistaEventoSolicitacao clone() throws CloneNotSupportedException {
                // Every field is a String, so this copy shares no mutable state with its source.
                // The setter calls repeat what super.clone already copied.
                TaxistaEventoSolicitacao aRetorno = (TaxistaEventoSolicitacao) super.clone();
                aRetorno.setDistancia_km(distancia_km);
                aRetorno.setId(id);
                aRetorno.setLat(lat);
                aRetorno.setLng(lng);
                aRetorno.setTaxista_id(taxista_id);
                return aRetorno;
            }
        }
    }

}
