/*
 * Holds the details of one ride request (addresses, coordinates, passenger, payment values, status
 * and fare data) as mutable fields, with one getter and one setter per field. A few getters derive
 * their result instead of returning the field. getAviso_taxista filters the stored alert using the
 * payment type and company name. getSolicitacao_via_app turns null into false. The calculation
 * method and meter type are kept as raw strings and parsed to enums on every read. Nested types
 * carry the flag settings (DadosBandeira), the fare table (TarifaCategoria), the coupon, the
 * status, the city, the client and the company; several of their getters replace null with 0 or
 * false.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.enumerator.MetodoCalculoCorridaEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.TipoTaximetroEnum;
import br.com.belrenex.taxi.drivermachine.util.Util;

/**
 * There is no constructor and no field initializer, so every field is null until a setter or
 * something else assigns it. Callers must expect null from every getter except those that
 * substitute a default.
 */
public class DetalhesCorridaJson {

    private static final long serialVersionUID = -5084546022225788721L;
    private String passageiros;
    private String observacao;
    private String data_hora_solicitacao;
    private String endereco_partida;
    private String complemento_partida;
    private String bairro_partida;
    private String cep_partida;
    /**
     * Coordinates are boxed Double, so an unset position reads as null. Unboxing it without a
     * check throws NullPointerException.
     */
    private Double lat_partida, lng_partida;
    private String cancelamento;
    private Boolean cliente_especificou_taxista;
    /**
     * StatusSolicitacao, Cliente, Cidade and Empresa are inner (non-static) classes. Creating an
     * instance of any of them needs an enclosing DetalhesCorridaJson, and each instance keeps a
     * reference to it.
     */
    private StatusSolicitacao statusSolicitacao;
    private Cliente cliente;
    private MotivoCancelamentoObj.MotivoCancelamentoJson motivoCancelamento;
    private RegistroCorridaObj registroCorrida;
    private Boolean cancelada_pelo_cliente;
    private String aviso_taxista;
    private String tipo_pagamento;
    private String referencia_partida;
    /**
     * Money amounts here are plain strings; nothing in this class parses or checks their format,
     * so any arithmetic must parse them first.
     */
    private String valor_corrida;
    private String valor_corrida_integral;
    private String valor_desconto;
    private String valor_cupom;
    private String id;
    private String endereco_destino, bairro_destino;
    private Empresa empresa;
    private String numero_autorizacao;
    private String nome_passageiro;
    private Boolean requer_finalizacao;
    /**
     * Accessors for the desejado address and coordinates use camelCase names (getEnderecoDesejado,
     * getLatDesejado…), unlike the snake_case accessors used for the other fields.
     */
    private String endereco_desejado,
            bairro_desejado;
    private Double lat_desejado, lng_desejado;
    private Cidade cidadePartida;
    /**
     * Stays nullable in storage; only its getter collapses null to false.
     */
    private Boolean solicitacao_via_app;
    /**
     * This ride-level discount percentage is separate from Cupom.perc_desconto. That one reads as
     * 0 when unset, while this getter returns null.
     */
    private Integer perc_desconto;
    private String tipo_pagamento_tipo;
    private TarifaCategoria tarifaCategoria;
    private Boolean exibir_telefone_passageiro;
    private DadosBandeira bandeira_chamada;
    private String nome_cidade_partida;
    private Double estimativa_km_passageiro;
    private Double estimativa_segundos_passageiro;
    private Boolean permite_mensagem_cliente;
    private Cupom cupom;
    private Boolean passou_arredores_local;
    /**
     * Stored as the raw code string rather than the enum. The enum accessors convert on each call,
     * and the setter writes "" instead of null.
     */
    private String metodo_calculo_corrida;

    private Integer quantidade_corridas_passageiro;
    private String telefone_passageiro;

    private String apelido_endereco_desejado;
    private String apelido_endereco_partida;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNome_passageiro() {
        return nome_passageiro;
    }

    public void setNome_passageiro(String nome_passageiro) {
        this.nome_passageiro = nome_passageiro;
    }

    public String getTelefone_passageiro() {
        return telefone_passageiro;
    }

    public void setTelefone_passageiro(String telefone_passageiro) {
        this.telefone_passageiro = telefone_passageiro;
    }

    public String getPassageiros() {
        return passageiros;
    }

    public void setPassageiros(String passageiros) {
        this.passageiros = passageiros;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getData_hora_solicitacao() {
        return data_hora_solicitacao;
    }

    public void setData_hora_solicitacao(String data_hora_solicitacao) {
        this.data_hora_solicitacao = data_hora_solicitacao;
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

    public String getCep_partida() {
        return cep_partida;
    }

    public void setCep_partida(String cep_partida) {
        this.cep_partida = cep_partida;
    }

    public Double getLat_partida() {
        return lat_partida;
    }

    public void setLat_partida(Double lat_partida) {
        this.lat_partida = lat_partida;
    }

    public Double getLng_partida() {
        return lng_partida;
    }

    public void setLng_partida(Double lng_partida) {
        this.lng_partida = lng_partida;
    }

    public String getCancelamento() {
        return cancelamento;
    }

    public void setCancelamento(String cancelamento) {
        this.cancelamento = cancelamento;
    }

    public Boolean getCliente_especificou_taxista() {
        return cliente_especificou_taxista;
    }

    public void setCliente_especificou_taxista(Boolean cliente_especificou_taxista) {
        this.cliente_especificou_taxista = cliente_especificou_taxista;
    }

    public StatusSolicitacao getStatusSolicitacao() {
        return statusSolicitacao;
    }

    public void setStatusSolicitacao(StatusSolicitacao statusSolicitacao) {
        this.statusSolicitacao = statusSolicitacao;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public MotivoCancelamentoObj.MotivoCancelamentoJson getMotivoCancelamento() {
        return motivoCancelamento;
    }

    public void setMotivoCancelamento(MotivoCancelamentoObj.MotivoCancelamentoJson motivoCancelamento) {
        this.motivoCancelamento = motivoCancelamento;
    }

    public RegistroCorridaObj getRegistroCorrida() {
        return registroCorrida;
    }

    public void setRegistroCorrida(RegistroCorridaObj registroCorrida) {
        this.registroCorrida = registroCorrida;
    }

    public Cidade getCidadePartida() {
        return cidadePartida;
    }

    public void setCidadePartida(Cidade cidadePartida) {
        this.cidadePartida = cidadePartida;
    }

    public Boolean getCancelada_pelo_cliente() {
        return cancelada_pelo_cliente;
    }

    public void setCancelada_pelo_cliente(Boolean cancelada_pelo_cliente) {
        this.cancelada_pelo_cliente = cancelada_pelo_cliente;
    }

    /**
     * Computed on every read, not at set time. When empresa is non-null, the stored alert, the
     * current getTipo_pagamento() value and empresa.getNome() go through
     * Util.removePagamentoDeAlerta, and that result is returned. Without a company the raw text
     * comes back. Because the filtering happens here, setting empresa or tipo_pagamento after the
     * alert still changes what this returns, and the stored field is never altered.
     */
    public String getAviso_taxista() {
        if (empresa != null) {
            return Util.removePagamentoDeAlerta(aviso_taxista, getTipo_pagamento(), empresa.getNome());
        } else {
            return aviso_taxista;
        }
    }

    /**
     * Stores the unfiltered text; any payment-related filtering is applied only by the getter.
     */
    public void setAviso_taxista(String aviso_taxista) {
        this.aviso_taxista = aviso_taxista;
    }

    public String getReferencia_partida() {
        return referencia_partida;
    }

    public void setReferencia_partida(String referencia_partida) {
        this.referencia_partida = referencia_partida;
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

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public String getNumero_autorizacao() {
        return numero_autorizacao;
    }

    public void setNumero_autorizacao(String numero_autorizacao) {
        this.numero_autorizacao = numero_autorizacao;
    }

    public Boolean getRequer_finalizacao() {
        return requer_finalizacao;
    }

    public void setRequer_finalizacao(Boolean requer_finalizacao) {
        this.requer_finalizacao = requer_finalizacao;
    }

    public String getEnderecoDesejado() {
        return endereco_desejado;
    }

    public void setEnderecoDesejado(String endereco_desejado) {
        this.endereco_desejado = endereco_desejado;
    }

    public String getBairroDesejado() {
        return bairro_desejado;
    }

    public void setBairroDesejado(String bairro_desejado) {
        this.bairro_desejado = bairro_desejado;
    }

    public Double getLatDesejado() {
        return lat_desejado;
    }

    public void setLatDesejado(Double lat_desejado) {
        this.lat_desejado = lat_desejado;
    }

    public Double getLngDesejado() {
        return lng_desejado;
    }

    public void setLngDesejado(Double lng_desejado) {
        this.lng_desejado = lng_desejado;
    }

    public Boolean getSolicitacao_via_app() {
        // Declared Boolean but never returns null: unset or FALSE gives false, TRUE gives true.
        // Callers can therefore unbox the result without a null check, unlike most other Boolean
        // getters here.
        return solicitacao_via_app != null && (solicitacao_via_app);
    }

    public void setSolicitacao_via_app(Boolean solicitacao_via_app) {
        this.solicitacao_via_app = solicitacao_via_app;
    }

    public Integer getPerc_desconto() {
        return perc_desconto;
    }

    public void setPerc_desconto(Integer perc_desconto) {
        this.perc_desconto = perc_desconto;
    }

    public String getTipo_pagamento_tipo() {
        return tipo_pagamento_tipo;
    }

    public void setTipo_pagamento_tipo(String tipo_pagamento_tipo) {
        this.tipo_pagamento_tipo = tipo_pagamento_tipo;
    }

    public TarifaCategoria getTarifaCategoria() {
        return tarifaCategoria;
    }

    public void setTarifaCategoria(TarifaCategoria tarifaCategoria) {
        this.tarifaCategoria = tarifaCategoria;
    }

    public Boolean getExibir_telefone_passageiro() {
        return exibir_telefone_passageiro;
    }

    public void setExibir_telefone_passageiro(Boolean exibir_telefone_passageiro) {
        this.exibir_telefone_passageiro = exibir_telefone_passageiro;
    }

    public DadosBandeira getBandeira_chamada() {
        return bandeira_chamada;
    }

    public void setBandeira_chamada(DadosBandeira bandeira_chamada) {
        this.bandeira_chamada = bandeira_chamada;
    }

    public String getNome_cidade_partida() {
        return nome_cidade_partida;
    }

    public void setNome_cidade_partida(String nome_cidade_partida) {
        this.nome_cidade_partida = nome_cidade_partida;
    }

    public Double getEstimativa_km_passageiro() {
        return estimativa_km_passageiro;
    }

    public void setEstimativa_km_passageiro(Double estimativa_km_passageiro) {
        this.estimativa_km_passageiro = estimativa_km_passageiro;
    }

    public Double getEstimativa_segundos_passageiro() {
        return estimativa_segundos_passageiro;
    }

    public void setEstimativa_segundos_passageiro(Double estimativa_segundos_passageiro) {
        this.estimativa_segundos_passageiro = estimativa_segundos_passageiro;
    }

    public Boolean getPermite_mensagem_cliente() {
        return permite_mensagem_cliente;
    }

    public void setPermite_mensagem_cliente(Boolean permite_mensagem_cliente) {
        this.permite_mensagem_cliente = permite_mensagem_cliente;
    }

    public Cupom getCupom() {
        return cupom;
    }

    public void setCupom(Cupom cupom) {
        this.cupom = cupom;
    }

    public String getValor_corrida_integral() {
        return valor_corrida_integral;
    }

    public void setValor_corrida_integral(String valor_corrida_integral) {
        this.valor_corrida_integral = valor_corrida_integral;
    }

    public String getValor_desconto() {
        return valor_desconto;
    }

    public void setValor_desconto(String valor_desconto) {
        this.valor_desconto = valor_desconto;
    }

    public String getValor_cupom() {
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
     * Parses the stored string on each call, so the result is whatever
     * MetodoCalculoCorridaEnum.fromString returns for it, including for the "" written by the
     * setter on null.
     */
    public MetodoCalculoCorridaEnum getMetodo_calculo_corrida() {
        return MetodoCalculoCorridaEnum.fromString(metodo_calculo_corrida);
    }

    /**
     * Accepts only the enum; there is no String setter for this field. A non-null value stores its
     * getData() code, and null stores the empty string, so after this call the field itself is
     * never null.
     */
    public void setMetodo_calculo_corrida(MetodoCalculoCorridaEnum metodoCalculo) {
        if(metodoCalculo != null)
        metodo_calculo_corrida = metodoCalculo.getData();
            else
        metodo_calculo_corrida = "";
    }

    public Integer getQuantidade_corridas_passageiro() {
        return quantidade_corridas_passageiro;
    }

    public void setQuantidade_corridas_passageiro(Integer quantidade_corridas_passageiro) {
        this.quantidade_corridas_passageiro = quantidade_corridas_passageiro;
    }

    public String getApelido_endereco_desejado() {
        return apelido_endereco_desejado;
    }

    public void setApelido_endereco_desejado(String apelido_endereco_desejado) {
        this.apelido_endereco_desejado = apelido_endereco_desejado;
    }

    public String getApelido_endereco_partida() {
        return apelido_endereco_partida;
    }

    public void setApelido_endereco_partida(String apelido_endereco_partida) {
        this.apelido_endereco_partida = apelido_endereco_partida;
    }

    /**
     * Flag and meter settings for the ride. Some getters substitute defaults: the radius and both
     * percentages return 0, and exibir ficha técnica returns false. Others return the raw Boolean,
     * which may be null.
     */
    public static class DadosBandeira {
        private String nome;
        private Float percentual_variacao_recalculo_corrida_maior;
        private Float percentual_variacao_recalculo_corrida_menor;
        private Boolean exibir_ficha_tecnica, desconto_ignora_valor_minimo;
        private String tipo_taximetro;
        private Boolean permite_cancelamento_taxista_app;
        private Boolean permite_alterar_valor_pre;
        private Boolean exibir_telefone_passageiro;
        private Boolean bandeira_app;
        private Integer raio_arredores_partida;

        /**
         * Builds an independent instance field by field through the setters. Every field is an
         * immutable String or boxed wrapper, so later changes to the copy do not affect the
         * original.
         */
        public DadosBandeira copy() {
            DadosBandeira bandeira = new DadosBandeira();

            // The meter type is read through the enum getter and written back through the enum
            // overload. The copy therefore holds the getData() code of the parsed enum rather than
            // the original string as stored.
            bandeira.setTipo_taximetro(getTipo_taximetro());
            // These fields are copied from the fields themselves, not through the defaulting
            // getters, so a null radius or percentage stays null in the copy instead of becoming
            // 0.
            bandeira.setNome(nome);
            bandeira.setPermite_cancelamento_taxista_app(permite_cancelamento_taxista_app);
            bandeira.setPermite_alterar_valor_pre(permite_alterar_valor_pre);
            bandeira.setExibir_telefone_passageiro(exibir_telefone_passageiro);
            bandeira.setBandeira_app(bandeira_app);
            bandeira.setRaio_arredores_partida(raio_arredores_partida);
            // Passing the raw fields matters here: getPercentual_variacao_* would turn null into
            // 0f and the copy would no longer match the original's unset state.
            bandeira.setPercentual_variacao_recalculo_corrida_maior(percentual_variacao_recalculo_corrida_maior);
            bandeira.setPercentual_variacao_recalculo_corrida_menor(percentual_variacao_recalculo_corrida_menor);
            // Uses the field, so a null exibir_ficha_tecnica remains null in the copy even though
            // getExibirFichaTecnica reports it as false.
            bandeira.setExibirFichaTecnica(exibir_ficha_tecnica);
            bandeira.setDesconto_ignora_valor_minimo(desconto_ignora_valor_minimo);
            return bandeira;
        }

        /**
         * Re-parses the stored code string on each call through TipoTaximetroEnum.fromString.
         */
        public TipoTaximetroEnum getTipo_taximetro() {
            return TipoTaximetroEnum.fromString(this.tipo_taximetro);
        }

        /**
         * Precondition: tipoTaximetro must be non-null, because getData() is called on it
         * directly.
         */
        public void setTipo_taximetro(TipoTaximetroEnum tipoTaximetro) {
            this.tipo_taximetro = tipoTaximetro.getData();
        }

        /**
         * Stores the code without validation; it is interpreted only when getTipo_taximetro parses
         * it.
         */
        public void setTipo_taximetro(String tipo_taximetro) {
            this.tipo_taximetro = tipo_taximetro;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public Boolean getPermite_cancelamento_taxista_app() {
            return permite_cancelamento_taxista_app;
        }

        public void setPermite_cancelamento_taxista_app(Boolean permite_cancelamento_taxista_app) {
            this.permite_cancelamento_taxista_app = permite_cancelamento_taxista_app;
        }

        public Boolean getPermite_alterar_valor_pre() {
            return permite_alterar_valor_pre;
        }

        public void setPermite_alterar_valor_pre(Boolean permite_alterar_valor_pre) {
            this.permite_alterar_valor_pre = permite_alterar_valor_pre;
        }

        public Boolean getExibir_telefone_passageiro() {
            return exibir_telefone_passageiro;
        }

        public void setExibir_telefone_passageiro(Boolean exibir_telefone_passageiro) {
            this.exibir_telefone_passageiro = exibir_telefone_passageiro;
        }

        public Boolean getBandeira_app() {
            return bandeira_app;
        }

        public void setBandeira_app(Boolean bandeira_app) {
            this.bandeira_app = bandeira_app;
        }


        /**
         * Calling equals on the constant means a null result from getTipo_taximetro yields false
         * instead of throwing. The same holds in isTaximetroFisico, so both can be false at once.
         */
        public boolean isTaximetroVirtual() {
            if (TipoTaximetroEnum.VIRTUAL.equals(getTipo_taximetro()))
                return true;
            return false;
        }

        /**
         * Exactly one of isTaximetroVirtual and isTaximetroFisico can be true for a given stored
         * code; any other value gives false from both.
         */
        public boolean isTaximetroFisico() {
            if (TipoTaximetroEnum.FISICO.equals(getTipo_taximetro()))
                return true;
            return false;
        }

        /**
         * Returns a primitive int, so an unset radius reads as 0 rather than null.
         */
        public int getRaio_arredores_partida() {
            if (raio_arredores_partida == null)
                return 0;
            return raio_arredores_partida;
        }

        public void setRaio_arredores_partida(Integer raio_arredores_partida) {
            this.raio_arredores_partida = raio_arredores_partida;
        }

        /**
         * An unset percentage reads as 0f, the same as an explicit zero, so callers cannot tell
         * the two apart through this getter.
         */
        public Float getPercentual_variacao_recalculo_corrida_maior() {
            if(percentual_variacao_recalculo_corrida_maior == null)
                return 0f;
            return percentual_variacao_recalculo_corrida_maior;
        }

        public void setPercentual_variacao_recalculo_corrida_maior(Float percentual_variacao_recalculo_corrida_maior) {
            this.percentual_variacao_recalculo_corrida_maior = percentual_variacao_recalculo_corrida_maior;
        }

        /**
         * Same defaulting rule as the maior variant: null becomes 0f.
         */
        public Float getPercentual_variacao_recalculo_corrida_menor() {
            if(percentual_variacao_recalculo_corrida_menor == null)
                return 0f;
            return percentual_variacao_recalculo_corrida_menor;
        }

        public void setPercentual_variacao_recalculo_corrida_menor(Float percentual_variacao_recalculo_corrida_menor) {
            this.percentual_variacao_recalculo_corrida_menor = percentual_variacao_recalculo_corrida_menor;
        }

        /**
         * Returns false, never null, when the flag was not set.
         */
        public Boolean getExibirFichaTecnica() {
            if(exibir_ficha_tecnica == null)
                return false;

            return exibir_ficha_tecnica;
        }

        public void setExibirFichaTecnica(Boolean exibir_ficha_tecnica) {
            this.exibir_ficha_tecnica = exibir_ficha_tecnica;
        }

        /**
         * Unlike getExibirFichaTecnica, this returns the raw Boolean, so it may be null.
         */
        public Boolean getDesconto_ignora_valor_minimo() {
            return desconto_ignora_valor_minimo;
        }

        public void setDesconto_ignora_valor_minimo(Boolean desconto_ignora_valor_minimo) {
            this.desconto_ignora_valor_minimo = desconto_ignora_valor_minimo;
        }
    }

    /**
     * Fare values for the ride. The rates are boxed Floats in storage but read back as primitive
     * floats, with 0 for unset. Most setters take a primitive float, so once set those rates
     * cannot return to null. valor_minimo's setter takes Float and can store null again.
     */
    public static class TarifaCategoria {

        /**
         * A primitive int, so an unset id is 0, which hasTarifaCategoria treats as "no fare".
         */
        private int id;
        private String nome;
        private Float valor_bandeirada;
        private Float valor_km;
        private Float valor_minuto;
        private Float valor_minimo;
        private Float valor_hora_parada;


        /**
         * First rejects id 0, then rejects a fare whose per-km and minimum values are both under
         * 0.1. Unset rates count as 0 through the getters. Example: id 5, valor_km 0.05,
         * valor_minimo null gives 0.05 < 0.1 and 0 < 0.1, so false. The same fare with
         * valor_minimo 8.0 returns true. Bandeirada, per-minute and idle rates play no part in the
         * check.
         */
        public boolean hasTarifaCategoria() {
            if(id == 0)
                return false;

            if(getValor_km() < 0.1 && getValor_minimo() < 0.1)// sem valor por km nem valor mínimo, não há tarifa válida
                return false;

            return true;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        /**
         * Unset reads as 0, the same as an explicit zero fare.
         */
        public float getValor_bandeirada() {
            if (valor_bandeirada == null)
                return 0;
            return valor_bandeirada;
        }

        public void setValor_bandeirada(float valor) {
            this.valor_bandeirada = valor;
        }

        public float getValor_km() {
            if (valor_km == null)
                return 0;
            return valor_km;
        }

        public void setValor_km(float valor) {
            this.valor_km = valor;
        }

        public float getValor_minuto() {
            if (valor_minuto == null)
                return 0;
            return valor_minuto;
        }

        public void setValor_minuto(float valor) {
            this.valor_minuto = valor;
        }

        public float getValor_minimo() {
            if (valor_minimo == null)
                return 0;
            return valor_minimo;
        }

        /**
         * The only setter here that takes a boxed Float, so passing null resets the minimum to
         * unset, which the getter then reports as 0.
         */
        public void setValor_minimo(Float valor_minimo) {
            this.valor_minimo = valor_minimo;
        }

        /**
         * Returns the stored idle-time rate per hour, or 0 when unset.
         */
        public float getValor_hora_parada() {
            if (valor_hora_parada == null)
                return 0;
            return valor_hora_parada;
        }

        public void setValor_hora_parada(float valor) {
            this.valor_hora_parada = valor;
        }

        /**
         * Derives a per-minute idle rate from the hourly one. Example: valor_hora_parada 30.0
         * gives 30 / 60 = 0.5 per minute. An unset hourly rate gives 0.
         */
        public float getValor_minuto_parado() {
            return getValor_hora_parada() / 60f;
        }

    }

    /**
     * Coupon attached to the ride. Both discount getters return 0 instead of null when unset, so
     * callers can unbox them directly.
     */
    public static class Cupom {
        private String codigo;
        private Double valor_desconto;
        private String id;
        private Integer perc_desconto;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCodigo() {
            return codigo;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public Double getValorDesconto() {
            // The conditional mixes an int literal with a Double, so it is evaluated as a double
            // and boxed back. An unset value returns 0.0, and a stored value is returned
            // unchanged.
            return valor_desconto == null ? 0 : valor_desconto;
        }

        public void setValorDesconto(Double valor_desconto) {
            this.valor_desconto = valor_desconto;
        }

        public Integer getPerc_desconto() {
            // An unset percentage reads as 0, unlike DetalhesCorridaJson.getPerc_desconto, which
            // can return null.
            return perc_desconto == null ? 0 : perc_desconto;
        }

        public void setPerc_desconto(Integer perc_desconto) {
            this.perc_desconto = perc_desconto;
        }
    }

    /**
     * Each constant carries a one-letter code, which getData returns. This enum itself provides no
     * lookup from a code back to a constant.
     */
    public enum TipoCupomEnum {

        VALOR("V"),
        PERCENTUAL("P");

        private String tc;

        TipoCupomEnum(String tc) {
            this.tc = tc;
        }

        public String getData() {
            return tc;
        }

    }

    /**
     * Request status with its name and client message in three language variants. requer_obs and
     * requer_valor are package-private primitives, so they read as false until set.
     */
    public class StatusSolicitacao {
        private String status;
        private String nome;
        private String nome_es;
        private String nome_en;
        private String mensagem_cliente;
        private String mensagem_cliente_es;
        private String mensagem_cliente_en;
        /**
         * Package-private rather than private, so other classes in this package can read or write
         * these flags directly, bypassing the accessors.
         */
        boolean requer_obs;
        boolean requer_valor;

        public boolean getRequer_valor() {
            return requer_valor;
        }

        public void setRequer_valor(boolean requer_valor) {
            this.requer_valor = requer_valor;
        }

        public boolean getRequer_obs() {
            return requer_obs;
        }

        public void setRequer_obs(boolean requer_obs) {
            this.requer_obs = requer_obs;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getMensagem_cliente() {
            return mensagem_cliente;
        }

        public void setMensagem_cliente(String mensagem_cliente) {
            this.mensagem_cliente = mensagem_cliente;
        }

        public String getNome_es() {
            return nome_es;
        }

        public void setNome_es(String nome_es) {
            this.nome_es = nome_es;
        }

        public String getNome_en() {
            return nome_en;
        }

        public void setNome_en(String nome_en) {
            this.nome_en = nome_en;
        }

        public String getMensagem_cliente_es() {
            return mensagem_cliente_es;
        }

        public void setMensagem_cliente_es(String mensagem_cliente_es) {
            this.mensagem_cliente_es = mensagem_cliente_es;
        }

        public String getMensagem_cliente_en() {
            return mensagem_cliente_en;
        }

        public void setMensagem_cliente_en(String mensagem_cliente_en) {
            this.mensagem_cliente_en = mensagem_cliente_en;
        }

        /**
         * Chooses one of the three name variants via Util.getMessageFromIdioma. They are passed in
         * the order base, English, Spanish, and changing that order changes which text is shown.
         */
        public String getNomeCorreto() {
            return Util.getMessageFromIdioma(nome, nome_en, nome_es);
        }

        /**
         * Same selection as getNomeCorreto, applied to the client message variants in the same
         * base, English, Spanish order.
         */
        public String getMensagem_clienteCorreta() {
            return Util.getMessageFromIdioma(mensagem_cliente, mensagem_cliente_en, mensagem_cliente_es);
        }
    }

    /**
     * City of the pickup point. Its uf field reuses the UF type nested in
     * DetalhesCorridaClienteObj instead of declaring one here.
     */
    public class Cidade {
        private DetalhesCorridaClienteObj.UF uf;
        private String id;
        private String nome_cidade;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNome_cidade() {
            return nome_cidade;
        }

        public void setNome_cidade(String nome_cidade) {
            this.nome_cidade = nome_cidade;
        }

        public DetalhesCorridaClienteObj.UF getUf() {
            return uf;
        }

        public void setUf(DetalhesCorridaClienteObj.UF uf) {
            this.uf = uf;
        }
    }

    /**
     * Client data; every field is a String declared on a single line, and all start as null.
     */
    public class Cliente {
        private String tipo_cliente, nome_razao, sobrenome_fantasia, telefone, nome_contato, email, endereco, bairro, id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTipo_cliente() {
            return tipo_cliente;
        }

        public void setTipo_cliente(String tipo_cliente) {
            this.tipo_cliente = tipo_cliente;
        }

        public String getNome_razao() {
            return nome_razao;
        }

        public void setNome_razao(String nome_razao) {
            this.nome_razao = nome_razao;
        }

        public String getSobrenome_fantasia() {
            return sobrenome_fantasia;
        }

        public void setSobrenome_fantasia(String sobrenome_fantasia) {
            this.sobrenome_fantasia = sobrenome_fantasia;
        }

        public String getTelefone() {
            return telefone;
        }

        public void setTelefone(String telefone) {
            this.telefone = telefone;
        }

        public String getNome_contato() {
            return nome_contato;
        }

        public void setNome_contato(String nome_contato) {
            this.nome_contato = nome_contato;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEndereco() {
            return endereco;
        }

        public void setEndereco(String endereco) {
            this.endereco = endereco;
        }

        public String getBairro() {
            return bairro;
        }

        public void setBairro(String bairro) {
            this.bairro = bairro;
        }
    }

    /**
     * Holds only the company name, which getAviso_taxista passes to Util.removePagamentoDeAlerta
     * when this object is present.
     */
    public class Empresa {
        private String nome;

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }
    }
}
