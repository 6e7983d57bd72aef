/*
 * Shows the details of one ride picked from one of three lists (available, pending or scheduled)
 * and lets the driver accept or reject it by dragging slider bars. setContentView reads the ride
 * type and the serialized ride from the intent and stores the ride in just one of three fields.
 * Every private getter then branches on tipoCorrida to read from that field, so the type and the
 * filled field must match. inicializarView fills the text sections and chooses which sliders to
 * show from the taxi status and the ride type. Accepting builds an AceitarCorridaObj for the
 * inherited aceitarCorrida, and both the success and the lost-race callbacks close the screen
 * through the handler.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServicesControllerActivity;
import br.com.belrenex.taxi.drivermachine.obj.GCM.IChatReceiver;
import br.com.belrenex.taxi.drivermachine.obj.GCM.ISolicitacaoReceiver;
import br.com.belrenex.taxi.drivermachine.obj.GCM.IStatusChangeReceiver;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Registers itself as a client receiver with mc while resumed and removes itself on pause, so it
 * only gets status, chat and request callbacks while in the foreground.
 */
public class CorridasDetalheActivity extends ServicesControllerActivity implements IStatusChangeReceiver, IChatReceiver, ISolicitacaoReceiver {

    /**
     * Comes from an int extra that defaults to 0 when absent; code compares it only with
     * DISPONIVEIS and PENDENTES, so any other value is handled as a scheduled ride.
     */
    private TipoCorridaEnum tipoCorrida;

    private TextView txtNota, txtEndereco, txtObs, txtOS, txtBandeira, txtPagamento, txtDataHora, txtMinutosAntecedencia;
    private TextView txtDataHoraSolicitacao;

    /**
     * After setContentView at most one of these three holds the ride, the one matching
     * tipoCorrida, and the other two stay null.
     */
    private CorridasDisponiveisObj.CorridaJson corridaEscolhidaDisponivel = null;
    private CorridasPendentesObj.CorridaPendenteJson corridaEscolhidaPendente = null;
    private CorridasProgramadasObj.CorridaProgramadaJson corridaEscolhidaProgramada = null;

    private SeekBar seekAceitar, seekRejeitar;
    private View laySlideAceitar, laySlideRejeitar;
    private TextView txtCountdown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.corrida_taxista_detalhe);

        // Any type that is neither DISPONIVEIS nor PENDENTES falls to the last branch and is cast
        // as a scheduled ride.
        tipoCorrida = TipoCorridaEnum.getEnumFromID(getIntent().getIntExtra("br.com.belrenex.drivermachine.tipo.corridas", 0));
        // Without a serialized ride in EXTRA_INTENT the activity closes itself instead of showing
        // empty details.
        if (getIntent().getSerializableExtra(Intent.EXTRA_INTENT)!= null) {
            if (tipoCorrida==TipoCorridaEnum.DISPONIVEIS)
                corridaEscolhidaDisponivel = (CorridasDisponiveisObj.CorridaJson) getIntent().getSerializableExtra(Intent.EXTRA_INTENT);
            else if (tipoCorrida==TipoCorridaEnum.PENDENTES)
                corridaEscolhidaPendente = (CorridasPendentesObj.CorridaPendenteJson) getIntent().getSerializableExtra(Intent.EXTRA_INTENT);
            else
                corridaEscolhidaProgramada = (CorridasProgramadasObj.CorridaProgramadaJson) getIntent().getSerializableExtra(Intent.EXTRA_INTENT);
        } else {
            finish();
        }

    }

    @Override
    protected void inicializarView() {
        super.inicializarView();
        txtCountdown = (TextView) findViewById(R.id.txtCountdown);
        // INVISIBLE rather than GONE keeps the countdown's space in the layout.
        txtCountdown.setVisibility(View.INVISIBLE);

        laySlideRejeitar = findViewById(R.id.laySlideRejeitar);
        laySlideAceitar = findViewById(R.id.laySlideAceitar);
        seekAceitar = (SeekBar) findViewById(R.id.seekAceitar);
        seekRejeitar = (SeekBar) findViewById(R.id.seekRejeitar);

        // On API levels below 14 both thumbs get a fixed offset of 8 pixels.
        if (Build.VERSION.SDK_INT<14){
            seekAceitar.setThumbOffset(8);
            seekRejeitar.setThumbOffset(8);
        }

        resetSlide(seekAceitar);
        resetSlide(seekRejeitar);

        seekAceitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Makes aceitarCorrida(0) run once per drag: onProgressChanged fires at every step
            // past 50 (51, 52, 53...), and only the first one passes this check until
            // onStopTrackingTouch clears the flag.
            boolean accepted = false;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The action fires as soon as the bar passes 50, not when it is released.
                if (progress > 50){
                    if (!accepted) {
                        accepted = true;
                        aceitarCorrida(0);
                        // After one second the slider goes back to 0, so it is ready again if the
                        // screen is still open.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetSlide(seekAceitar);
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching one slider clears the other, so only one bar shows progress at a time.
                resetSlide(seekRejeitar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Released at 85 or below the bar snaps back to 0, and above 85 it stays. For
                // example, a release at 70 resets it, while a release at 90 leaves it until the
                // posted reset runs.
                if (seekAceitar.getProgress()<=85)
                    resetSlide(seekAceitar);
                accepted = false;
            }
        });

        // Unlike the accept slider there is no once-per-drag flag here, so each progress step
        // above 50 calls rejeitarCorrida.
        seekRejeitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > 50){
                    rejeitarCorrida();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetSlide(seekRejeitar);
                        }
                    }, 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetSlide(seekAceitar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekRejeitar.getProgress()<=85)
                    resetSlide(seekRejeitar);
            }
        });

        // Back finishes the screen, and the header's continue button is not used here.
        Button btnBack = (Button) findViewById(R.id.btnBackHeader);
        btnBack.setText(R.string.voltar);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);

        TextView txtHeader = (TextView)findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.detalhesCorrida);

        txtEndereco = (TextView)findViewById(R.id.corridaEndereco);
        txtNota = (TextView)findViewById(R.id.txtNota);
        txtObs = (TextView)findViewById(R.id.observacao);
        txtOS = (TextView)findViewById(R.id.os);
        txtDataHora = (TextView)findViewById(R.id.txtDataHora);
        txtMinutosAntecedencia = (TextView)findViewById(R.id.txtMinutosAntecedencia);
        txtBandeira = (TextView)findViewById(R.id.txtBandeira);
        txtPagamento = (TextView)findViewById(R.id.txtPagamento);

        // Builds the address as "apelido, endereco - bairro, cidade", leaving out each empty part.
        // With endereco "Rua A, 10", bairro "Centro", cidade "Outra" and apelido "Casa", the text
        // is "Casa, Rua A, 10 - Centro, Outra".
        String txtInfoEndereco = getEndereco();
        String bairro = getBairro();
        if (!Util.ehVazio(bairro))
            txtInfoEndereco += " - " + bairro;
        String cidade = getCidade();
        ConfiguracaoTaxistaSetupObj configTaxista = ConfiguracaoTaxistaSetupObj.carregar(this);
        // The city is left out when it equals, ignoring case, the city name in the driver's saved
        // configuration.
        if (!Util.ehVazio(cidade) && !cidade.equalsIgnoreCase(configTaxista.getNomeCidadeBandeira())){
            txtInfoEndereco += ", " + cidade;
        }
        String apelidoEndereco = getApelido();
        if (!Util.ehVazio(apelidoEndereco))
            txtInfoEndereco = apelidoEndereco + ", " + txtInfoEndereco;
        txtEndereco.setText(txtInfoEndereco);

        // Each optional section below is hidden (GONE) when its value is empty according to
        // Util.ehVazio.
        String nota = (getNota());
        findViewById(R.id.layNota).setVisibility(Util.ehVazio(nota)?View.GONE:View.VISIBLE);
        txtNota.setText(nota);

        String pagamento = getPagamentoString();
        findViewById(R.id.layPagamento).setVisibility(Util.ehVazio(pagamento)?View.GONE:View.VISIBLE);
        txtPagamento.setText(pagamento);

        String observacao = getObservacao();
        findViewById(R.id.layObservacao).setVisibility(Util.ehVazio(observacao)?View.GONE:View.VISIBLE);
        txtObs.setText(observacao);

        String idOS = getCorridaID();
        findViewById(R.id.layOS).setVisibility(Util.ehVazio(idOS)?View.GONE:View.VISIBLE);
        txtOS.setText(idOS);

        boolean ehBandeira = false;
        // Scheduled rides always return null here, so for them the flag text is hidden.
        String nomeBandeira = getBandeira();
        if(nomeBandeira!=null && nomeBandeira.length()>0){
            ehBandeira = true;
            txtBandeira.setVisibility(View.VISIBLE);
            txtBandeira.setText(nomeBandeira);
        } else {
            txtBandeira.setVisibility(View.GONE);
        }

        boolean ehDesconto = false;
        // The null check comes first because the Integer is unboxed for the comparison.
        if (getDesconto()!=null && getDesconto()>0){
            ehDesconto = true;
        }

        // Corridas com bandeira ou desconto usam o botão amarelo
        int res;
        if (ehBandeira || ehDesconto)
            res= R.drawable.yellow_seeker_big_btn;
        else
            res= R.drawable.green_seeker_big_btn;

        // setThumb can recompute the thumb offset from the new drawable, so the current offset,
        // such as the 8 set for old API levels, is saved and restored.
        int thumbOffset = seekAceitar.getThumbOffset();
        seekAceitar.setThumb(ResourcesCompat.getDrawable(getResources(), res, null));
        seekAceitar.setThumbOffset(thumbOffset);

        // Scheduled rides swap the distance/OS block for the schedule block: date and time, then
        // the advance in minutes followed by the "minutos" string.
        if(tipoCorrida==TipoCorridaEnum.PROGRAMADAS){
            findViewById(R.id.layDistOS).setVisibility(View.GONE);
            findViewById(R.id.layAgendamento).setVisibility(View.VISIBLE);
            txtDataHora.setText(getDataHoraFormatada());
            txtMinutosAntecedencia.setText(corridaEscolhidaProgramada.getAntecedencia() + " " + getResources().getString(R.string.minutos));
        }

        // Null for scheduled rides. The value is stored in SolicitacaoSetupObj before it is
        // formatted for display.
        String strDataHoraServidor = getDataHoraSolicitacao();
        SolicitacaoSetupObj.setHoraSolicitacao(strDataHoraServidor);
        String txtSolicitacaoHora = "";
        if (!Util.ehVazio(strDataHoraServidor)){
            txtSolicitacaoHora += String.format(getResources().getString(R.string.dataSolicitacao), strDataHoraServidor);
        }

        ImageView imgAceitarApp = (ImageView) findViewById(R.id.imgAppAceitarCorrida);
        txtDataHoraSolicitacao = (TextView) findViewById(R.id.txtSolicitacao);

        // The Boolean from getSolicitacao_via_app is unboxed here. The via-app text starts the
        // line, with its first letter capitalized, when there is no request time, and otherwise
        // goes after the time with a space.
        if (getSolicitacao_via_app()) {
            boolean primeiraStr = txtSolicitacaoHora.length() == 0;
            String pedidoViaApp = getResources().getString(R.string.pedidoViaApp);
            if (primeiraStr)
                txtSolicitacaoHora = Character.toString(pedidoViaApp.charAt(0)).toUpperCase() + pedidoViaApp.substring(1);
            else
                txtSolicitacaoHora += " "+ pedidoViaApp;
            imgAceitarApp.setVisibility(View.VISIBLE);
        } else {
            imgAceitarApp.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the row's space when there is nothing to show.
        if (txtSolicitacaoHora.length()>0) {
            txtDataHoraSolicitacao.setText(txtSolicitacaoHora);
            txtDataHoraSolicitacao.setVisibility(View.VISIBLE);
        } else {
            txtDataHoraSolicitacao.setVisibility(View.INVISIBLE);
            txtDataHoraSolicitacao.setText("");
        }

        // Slider rules: when the taxi is OCUPADO both sliders are hidden, and so are both for
        // scheduled rides. Pending rides show only accept, and available rides show both.
        taxiObj = TaxiSetupObj.carregar(this);
        if (taxiObj.getStatus()!=StatusTaxiEnum.OCUPADO){
            if(tipoCorrida==TipoCorridaEnum.PROGRAMADAS){
                laySlideAceitar.setVisibility(View.GONE);
                laySlideRejeitar.setVisibility(View.GONE);
            } else if (tipoCorrida!=TipoCorridaEnum.DISPONIVEIS){
                laySlideRejeitar.setVisibility(View.GONE);
            }
        } else {
            laySlideAceitar.setVisibility(View.GONE);
            laySlideRejeitar.setVisibility(View.GONE);
        }

        visualizarDistancia();
        findViewById(R.id.layAceitarCorrida).setVisibility(View.VISIBLE);
    }

    /**
     * setProgress(0) fires onProgressChanged with 0, which is below the threshold, so resetting
     * never triggers an action.
     */
    private void resetSlide(SeekBar seek) {
        seek.setProgress(0);
    }

    /**
     * For available rides it reads index 0 of the event array directly, so at least one event is
     * expected. Scheduled rides have no request time and return null.
     */
    private String getDataHoraSolicitacao() {
        if (tipoCorrida==TipoCorridaEnum.DISPONIVEIS){
            String dataServidor = corridaEscolhidaDisponivel.getEventoSolicitacaos()[0].getData_hora();
            return Util.getHoraFormatada(dataServidor);
        }else if (tipoCorrida==TipoCorridaEnum.PENDENTES){
            String dataServidor = corridaEscolhidaPendente.getData_hora_solicitacao();
            return Util.getHoraFormatada(dataServidor);
        } else {
            return null;
        }
    }

    /**
     * Expects the hour string to hold hours at positions 0-1 and minutes at 3-4. For example,
     * "14:30:00" gives "14h30" after the formatted date and " - ".
     */
    private String getDataHoraFormatada() {
        return (Util.getDataFormatada(corridaEscolhidaProgramada.getData()))
                + " - "
                + corridaEscolhidaProgramada.getHora().substring(0,2)
                + "h"
                + corridaEscolhidaProgramada.getHora().substring(3,5);
    }

    /**
     * Uses the same three-way dispatch on tipoCorrida as the other getters below, reading the
     * field that setContentView filled.
     */
    private String getObservacao() {
            if (tipoCorrida==TipoCorridaEnum.DISPONIVEIS){
                return corridaEscolhidaDisponivel.getObservacao();
            }else if (tipoCorrida==TipoCorridaEnum.PENDENTES){
                return corridaEscolhidaPendente.getObservacao();
            }else{
                return corridaEscolhidaProgramada.getObservacao();
            }
    }

    private String getNota() {
        if (tipoCorrida==TipoCorridaEnum.DISPONIVEIS){
            return corridaEscolhidaDisponivel.getAviso_taxista();
        }else if (tipoCorrida==TipoCorridaEnum.PENDENTES){
            return corridaEscolhidaPendente.getAviso_taxista();
        }else{
            return corridaEscolhidaProgramada.getAviso_taxista();
        }
    }

    private String getPagamentoString() {
        if (tipoCorrida==TipoCorridaEnum.DISPONIVEIS){
            return Util.formatTipoPagamento(corridaEscolhidaDisponivel.getTipo_pagamento(), corridaEscolhidaDisponivel.getNomeEmpresa(), corridaEscolhidaDisponivel.getPerc_desconto(), this);
        }else if (tipoCorrida==TipoCorridaEnum.PENDENTES){
            return Util.formatTipoPagamento(corridaEscolhidaPendente.getTipo_pagamento(), corridaEscolhidaPendente.getNomeEmpresa(), corridaEscolhidaPendente.getPerc_desconto(), this);
        }else{
            return Util.formatTipoPagamento(corridaEscolhidaProgramada.getTipo_pagamento(), corridaEscolhidaProgramada.getNomeEmpresa(), corridaEscolhidaProgramada.getPerc_desconto(), this);
        }
    }

    /**
     * May return null, which inicializarView treats as no discount.
     */
    private Integer getDesconto() {
        if (tipoCorrida==TipoCorridaEnum.DISPONIVEIS){
            return corridaEscolhidaDisponivel.getPerc_desconto();
        }else if (tipoCorrida==TipoCorridaEnum.PENDENTES){
            return corridaEscolhidaPendente.getPerc_desconto();
        }else{
            return corridaEscolhidaProgramada.getPerc_desconto();
        }
    }
    private String getEndereco() {
        if (tipoCorrida==TipoCorridaEnum.DISPONIVEIS){
            return corridaEscolhidaDisponivel.getEndereco_partida();
        }else if (tipoCorrida==TipoCorridaEnum.PENDENTES){
            return corridaEscolhidaPendente.getEndereco_partida();
        } else{
            return corridaEscolhidaProgramada.getEndereco_partida();
        }
    }

    private String getBairro() {
        if (tipoCorrida==TipoCorridaEnum.DISPONIVEIS){
            return corridaEscolhidaDisponivel.getBairro_partida();
        }else if (tipoCorrida==TipoCorridaEnum.PENDENTES){
            return corridaEscolhidaPendente.getBairro_partida();
        } else{
            return corridaEscolhidaProgramada.getBairro_partida();
        }
    }

    private String getCidade() {
        if (tipoCorrida==TipoCorridaEnum.DISPONIVEIS){
            return corridaEscolhidaDisponivel.getNome_cidade_partida();
        }else if (tipoCorrida==TipoCorridaEnum.PENDENTES){
            return corridaEscolhidaPendente.getNome_cidade_partida();
        } else{
            return corridaEscolhidaProgramada.getNome_cidade_partida();
        }
    }

    private String getApelido() {
        if (tipoCorrida==TipoCorridaEnum.DISPONIVEIS){
            return corridaEscolhidaDisponivel.getApelido_endereco_partida();
        }else if (tipoCorrida==TipoCorridaEnum.PENDENTES){
            return corridaEscolhidaPendente.getApelido_endereco_partida();
        } else{
            return corridaEscolhidaProgramada.getApelido_endereco_partida();
        }
    }

    /**
     * Only available and pending rides carry a flag name, and scheduled rides give null.
     */
    private String getBandeira() {
        if (tipoCorrida==TipoCorridaEnum.DISPONIVEIS){
            return corridaEscolhidaDisponivel.getNome_bandeira_chamada();
        }else if (tipoCorrida==TipoCorridaEnum.PENDENTES){
            return corridaEscolhidaPendente.getNome_bandeira_chamada();
        } else{
            return null;
        }
    }

    /**
     * Returns a Boolean that callers unbox, so a null value here would throw in inicializarView.
     */
    private Boolean getSolicitacao_via_app() {
        if (tipoCorrida==TipoCorridaEnum.DISPONIVEIS){
            return corridaEscolhidaDisponivel.getSolicitacao_via_app();
        }else if (tipoCorrida==TipoCorridaEnum.PENDENTES){
            return corridaEscolhidaPendente.getSolicitacao_via_app();
        } else{
            return corridaEscolhidaProgramada.getSolicitacao_via_app();
        }
    }

    /**
     * Scheduled rides hide the distance section and return early. Available rides take the
     * distance of the first taxi entry of the first event, and the value stays 0.0 when either
     * array is empty.
     */
    private void visualizarDistancia(){

        if (tipoCorrida == TipoCorridaEnum.PROGRAMADAS) {
            findViewById(R.id.layDistanciaPassageiro).setVisibility(View.GONE);
            return;
        }

        Double latPartida = 0.0;
        Double lngPartida = 0.0;
        Double distancia = 0.0;

        if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS){
            CorridasDisponiveisObj.EventoSolicitacao[] eventoSolicitacaos = corridaEscolhidaDisponivel.getEventoSolicitacaos();
            if (eventoSolicitacaos.length>0 && eventoSolicitacaos[0].getTaxistaEventoSolicitacaos().length>0) {
                // A start latitude or longitude that cannot be parsed is ignored, and the value
                // stays 0.0.
                try {
                    latPartida = Double.valueOf(corridaEscolhidaDisponivel.getLat_partida());
                } catch (Exception e) {}
                try {
                    lngPartida = Double.valueOf(corridaEscolhidaDisponivel.getLng_partida());
                } catch (Exception e) {}
                distancia = Double.valueOf(eventoSolicitacaos[0].getTaxistaEventoSolicitacaos()[0].getDistancia_km());
            }
        } else {
            // Reloads the last known position from shared preferences before a pending ride's own
            // distance is shown.
            UltimaPosicaoSetupObj.carregarForceSharedPrefs(this);

            distancia = corridaEscolhidaPendente.getDistancia_km();
        }
        apresentarDistanciaKm(distancia);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addClientReceiver in onResume, so this screen gets callbacks only while it
        // is in the foreground.
        mc.removeClientReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the session ended while the screen was away it closes at once. Otherwise it unlocks
        // the screen over the lock screen and registers for callbacks.
        if (loggedOut)
            finish();
        else {
            ManagerUtil.unlockPhone(getWindow());
            mc.addClientReceiver(this);
        }
    }

    @Override
    public boolean notificationCallback(Object objeto) {
        return false;
    }

    /**
     * Rejecting only records the ride id in the local reject list and closes the screen; nothing
     * is sent from here.
     */
    private void rejeitarCorrida() {
        RejeitarListSetupObj.getInstance().addSolicitacaoID(this, getCorridaID());
        finish();
    }

    @Override
    protected void aceitarCorrida(int estadoAceite) {

        ConfiguracaoObj configObj = ConfiguracaoObj.carregar(this);
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);

        SolicitacaoSetupObj solicitacaoObj = SolicitacaoSetupObj.carregar(this);
        AceitarCorridaObj aceitarCorridaObj = new AceitarCorridaObj();
        aceitarCorridaObj.setId(getCorridaID());
        aceitarCorridaObj.setUser_id(configObj.getRegistroServidor().getToken());
        aceitarCorridaObj.setTaxista_id(taxiObj.getTaxistaID());
        aceitarCorridaObj.setVersao(ManagerUtil.getAppVersion(this));
        aceitarCorridaObj.setEstadoAceite(estadoAceite);
        // Ticket and voucher flags come from the available ride when it is set, and otherwise from
        // the pending one. The ride counts as corporate if either flag is true.
        Boolean ehTicket = corridaEscolhidaDisponivel!=null?corridaEscolhidaDisponivel.isPedido_via_ticket():corridaEscolhidaPendente.isPedido_via_ticket();
        Boolean ehVoucher = corridaEscolhidaDisponivel!=null?corridaEscolhidaDisponivel.isPedido_via_voucher():corridaEscolhidaPendente.isPedido_via_voucher();
        solicitacaoObj.setCorridaCoorporativa(ehTicket || ehVoucher);
        // The corporate flag is saved before the accept request is sent.
        solicitacaoObj.salvar(this);

        aceitarCorrida(aceitarCorridaObj);

    }

    /**
     * Closing is posted to the handler, so finish runs on the handler's thread whatever thread
     * delivers the result.
     */
    @Override
    protected void onPostAceitarCorrida(String id, Serializable objeto) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * If another driver wins the ride, the screen closes the same way as on success.
     */
    @Override
    protected void onPostDerrotaAceite() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected String getCorridaID(){
        if (tipoCorrida==TipoCorridaEnum.DISPONIVEIS){
            return corridaEscolhidaDisponivel.getId();
        } else if (tipoCorrida==TipoCorridaEnum.PENDENTES){
            return corridaEscolhidaPendente.getId();
        }  else {
            return corridaEscolhidaProgramada.getId();
        }
    }

    @Override
    protected String getCorridaEventoSolicitacaoID(){
        if (tipoCorrida==TipoCorridaEnum.DISPONIVEIS){
            if (corridaEscolhidaDisponivel.getEventoSolicitacaos()!=null && corridaEscolhidaDisponivel.getEventoSolicitacaos().length>0) {
                return corridaEscolhidaDisponivel.getEventoSolicitacaos()[0].getId();
            }
        }
        return null;
    }
}
