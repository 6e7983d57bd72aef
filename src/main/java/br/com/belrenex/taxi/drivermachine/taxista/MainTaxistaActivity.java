/*
 * Drives the driver's main screen, which shows the day's statistics and, when a ride is offered, a
 * card with its details, a countdown and two sliders to accept or reject it. On each resume it
 * either asks the server for the driver's current ride (first resume after creation) or works from
 * the locally saved request, and then either shows idle statistics or follows a ride in progress.
 * Offers arrive either cached in CorridasDisponiveisService or as push payloads through
 * notificationCallback, and both go through verificarCorridasDisponiveis to mostrarAceitarCorrida.
 * The fields corrida, contandoSegundosRestantes and segundosRestantes are shared by the card, the
 * one-second countdown ticks on the handler and the slider listeners. The base class supplies
 * solObj, taxiObj, configObj, handler, isPaused and the main button.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.belrenex.taxi.drivermachine.CustomApplication;
import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.ServicesControllerActivity;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.GCM.IPontoApoioReceiver;
import br.com.belrenex.taxi.drivermachine.obj.GCM.ISolicitacaoReceiver;
import br.com.belrenex.taxi.drivermachine.obj.GCM.IStatusChangeReceiver;
import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.belrenex.taxi.drivermachine.obj.GCM.PushPayloadObj;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusMainButtonEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.belrenex.taxi.drivermachine.obj.json.DetalhesCorridaTaxistaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.EstatisticasObj;
import br.com.belrenex.taxi.drivermachine.obj.json.MensagemJson;
import br.com.belrenex.taxi.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.belrenex.taxi.drivermachine.servico.CorridasDisponiveisService;
import br.com.belrenex.taxi.drivermachine.servico.DetalhesCorridaTaxistaService;
import br.com.belrenex.taxi.drivermachine.servico.EstatisticasService;
import br.com.belrenex.taxi.drivermachine.servico.SalvarFiltrosService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;
import br.com.belrenex.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;

/**
 * Main driver activity; it registers itself with the message controller on resume to receive
 * offers, pending rides and status changes.
 */
public class MainTaxistaActivity extends ServicesControllerActivity implements IPontoApoioReceiver,
        IStatusChangeReceiver, ISolicitacaoReceiver {

    /**
     * Static flag that makes the next onResume fetch the driver's ride from the server instead of
     * trusting local state. onCreate sets it to true, and onResume clears it on first use or when
     * the saved request was cancelled by the passenger.
     */
    public static boolean recontextualizacao = true;

    private View layAceitarCorrida;
    private TextView txtos;
    private TextView txtObservacao;
    private TextView numeroTaxistasAtivos;
    private View layTaxistasAtivos;
    private TextView txtCountdown;
    private Button btnMostrarMapa;
    private SeekBar seekAceitar;
    private SeekBar seekRejeitar;
    private TextView txtDataHoraSolicitacao;
    private ImageView imgApp;
    private LayoutInflater mInflater;
    private View layObservacao;
    private TextView txtNota;
    private View layNota;
    private TextView txtPagamento;
    private View layPagamento;
    /**
     * Latest available rides from an offer payload; doMainButtonPressed hands it to the ride list
     * screen, and it is set to null when an offer fails, is empty or a ride ends.
     */
    protected CorridasDisponiveisObj.CorridaJson[] listaCorridas;
    /**
     * Ride currently shown on the accept card, or null when no card is shown or the countdown has
     * run out; accept, reject and the id getters all read it.
     */
    private CorridasDisponiveisObj.CorridaJson corrida;
    /**
     * Holder of rejected request and event ids, consulted by mostrarAceitarCorrida so a rejected
     * or already handled offer is not shown again.
     */
    private RejeitarListSetupObj rejeitarObj;
    /**
     * True while the accept card is counting down; it blocks new offers from replacing the card
     * and stops the pending tick when cleared.
     */
    private boolean contandoSegundosRestantes = false;
    private int segundosRestantes;
    /**
     * Default countdown length; mostrarAceitarCorrida overwrites it with the configured wait time,
     * and because it is static the last value persists for later offers.
     */
    private static Integer SEGUNDOS_RESTANTES = 10;
    private DetalhesCorridaTaxistaService detalhesCorridaTaxistaService;
    private EstatisticasService estatisticasService;
    private TextView txtQtdCorridas;
    private TextView txtValorCorridas;
    private TextView txtHoras;
    private TextView txtMediaAvaliacoes;
    private View layHoras;
    private View layValorPagamento;
    private TextView txtHeaderMotoristas;
    private ImageView imgStar;
    private View layValorTotal;
    protected TextView txtCorridaEndereco;
    protected TextView txtBandeira;
    private View layDescontoMaximo;
    private TextView txtDescontoMaximo;

    /**
     * Set when onResume redirects straight to the ride list, so contextualizarAmbiente does not
     * also start a statistics request for a screen that is being left.
     */
    private boolean goingMapScreen = false;

    private ConfiguracaoTaxistaSetupObj configTaxistaObj;
    private TextView txtPercDescontoMaximo;

    /**
     * Key of the one-shot flag in the "SHARED_PREFS" file that sends the next resume to the
     * authorization screen.
     */
    private static final String SHARED_PREFS_REDIRECT_AUTORIZACAO = "RedirectAutorizacao_MainTaxistaActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The driver configuration is loaded before super.onCreate so that inicializarView, which
        // reads configTaxistaObj for the discount selector, finds it set if the base class runs it
        // during creation.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(getApplicationContext());
        super.onCreate(savedInstanceState);
        // Each new instance forces the next resume to rebuild its state from the server.
        recontextualizacao = true;
    }

    /**
     * Binds the layout and the statistics views filled later by updateEstatisticas.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.maininfotaxi);

        txtQtdCorridas = (TextView) findViewById(R.id.txtQtdCorridas);
        txtValorCorridas = (TextView) findViewById(R.id.txtValorCorridas);
        txtHoras = (TextView) findViewById(R.id.txtHoras);
        layHoras = findViewById(R.id.layHoras);
        layValorPagamento = findViewById(R.id.layValorPagamento);
        layValorTotal = findViewById(R.id.layValorTotal);
        txtMediaAvaliacoes = (TextView) findViewById(R.id.txtMediaAvaliacoes);
    }

    /**
     * Fills and shows the accept card for one ride and starts its countdown. Nothing happens when
     * a countdown is already running, when the ride is null, or when its first event has no driver
     * event. A ride whose request id or first event id is in the rejected list is skipped
     * silently.
     */
    protected void mostrarAceitarCorrida(CorridasDisponiveisObj.CorridaJson corrida) {
        if (contandoSegundosRestantes || corrida == null) {
            return;
        }
        this.corrida = corrida;
        CorridasDisponiveisObj.EventoSolicitacao[] eventos = this.corrida.getEventoSolicitacaos();
        if (eventos.length > 0 && eventos[0].getTaxistaEventoSolicitacaos().length > 0) {
            RejeitarListSetupObj rejeitarObj = RejeitarListSetupObj.getInstance();
            if (rejeitarObj.isSolicitacaoIDRejected(this.corrida.getId())) {
                return;
            }
            if (rejeitarObj.isEventoSolicitacaoIDRejected(eventos[0].getId())) {
                return;
            }
            String data_hora = eventos[0].getData_hora();
            String dataSolicitacao = Util.getHoraFormatada(data_hora);
            // The formatted request time is kept in SolicitacaoSetupObj for later screens.
            SolicitacaoSetupObj.setHoraSolicitacao(dataSolicitacao);
            String textoNotificacao = "";
            if (!Util.ehVazio(dataSolicitacao)) {
                textoNotificacao += String.format(getResources().getString(R.string.dataSolicitacao), dataSolicitacao);
            }
            if (this.corrida.getSolicitacao_via_app()) {
                // When no date text exists, the app-request text starts the sentence with its
                // first letter upper-cased; otherwise it is appended after a space.
                boolean pedido_via_app_first = textoNotificacao.length() == 0;
                String pedidoViaApp = getResources().getString(R.string.pedidoViaApp);
                // sem data, o texto do pedido via app vira o inicio da frase
                textoNotificacao = pedido_via_app_first
                        ? Character.toString(pedidoViaApp.charAt(0)).toUpperCase() + pedidoViaApp.substring(1)
                        : textoNotificacao + " " + pedidoViaApp;
                imgApp.setVisibility(View.VISIBLE);
            } else {
                imgApp.setVisibility(View.GONE);
            }

            // With neither a date nor an app flag the line is kept INVISIBLE rather than GONE, so
            // the card layout keeps its space.
            if (textoNotificacao.length() > 0) {
                txtDataHoraSolicitacao.setText(textoNotificacao);
                txtDataHoraSolicitacao.setVisibility(View.VISIBLE);
            }else{
                txtDataHoraSolicitacao.setVisibility(View.INVISIBLE);
                txtDataHoraSolicitacao.setText("");
            }

            // A configured wait time replaces the 10-second default; segundosRestantes is then
            // reset from it for this offer.
            if (!Util.ehVazio(String.valueOf(configTaxistaObj.getTempo_espera()))) {
                SEGUNDOS_RESTANTES = configTaxistaObj.getTempo_espera();
            }
            segundosRestantes = SEGUNDOS_RESTANTES;

            // The distance shown is the one reported for the first driver entry of the first
            // event.
            Double taxistaDirectDistance = Double.valueOf(eventos[0].getTaxistaEventoSolicitacaos()[0].getDistancia_km());
            apresentarDistanciaKm(taxistaDirectDistance);

            // Start coordinates default to 0 and stay 0 when either value fails to parse, so a
            // malformed coordinate never blocks the card.
            Double latPartida = Double.valueOf(0);
            Double lngPartida = Double.valueOf(0);

            try {
                latPartida = Double.valueOf(this.corrida.getLat_partida());
            } catch (Exception e) {
            }

            try {
                lngPartida = Double.valueOf(this.corrida.getLng_partida());
            } catch (Exception e) {
            }

            txtCountdown.setVisibility(View.VISIBLE);
            txtCountdown.setText("(" + String.valueOf(segundosRestantes) + ")");

            if (Util.ehVazio(this.corrida.getEndereco_partida())) {
                txtCorridaEndereco.setVisibility(View.GONE);
            } else {
                txtCorridaEndereco.setVisibility(View.VISIBLE);

                // The address is composed as nickname, street, district and city; for example
                // "Casa", "Rua A, 10", "Centro" and a city other than the configured one give
                // "Casa, Rua A, 10 - Centro, Campinas".
                String enderecoCompleto = corrida.getEndereco_partida();
                String bairro = corrida.getBairro_partida();
                if (!Util.ehVazio(bairro)) {
                    enderecoCompleto += " - " + bairro.trim();
                }
                String nomeCidade = corrida.getNome_cidade_partida();
                // Reloads the configuration locally, shadowing the field, to compare against the
                // current city of the driver's fleet.
                ConfiguracaoTaxistaSetupObj configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(this);
                // The city is appended only when it differs, ignoring case, from the fleet's city,
                // so local rides show a shorter address.
                if (!Util.ehVazio(nomeCidade)
                        && !nomeCidade.equalsIgnoreCase(configTaxistaObj.getNomeCidadeBandeira())) {
                    enderecoCompleto += ", " + nomeCidade.trim();
                }

                if (!Util.ehVazio(corrida.getApelido_endereco_partida())) {
                    enderecoCompleto = corrida.getApelido_endereco_partida() + ", " + enderecoCompleto;
                }

                txtCorridaEndereco.setText(enderecoCompleto);
            }

            String nome_bandeira_chamada = corrida.getNome_bandeira_chamada();
            boolean temBandeira = true;
            if (Util.ehVazio(nome_bandeira_chamada)) {
                temBandeira = false;
                txtBandeira.setVisibility(View.GONE);
            } else {
                txtBandeira.setVisibility(View.VISIBLE);
                txtBandeira.setText(nome_bandeira_chamada);
            }

            // A fleet name or a discount above zero switches the accept thumb from green to
            // yellow; a null discount counts as none.
            boolean temDesconto = (corrida.getPerc_desconto() != null && (corrida.getPerc_desconto() > 0));
            int bg_seekBar = (temBandeira || temDesconto ? R.drawable.yellow_seeker_big_btn : R.drawable.green_seeker_big_btn);

            // setThumb recomputes the thumb offset from the new drawable, so the current offset is
            // saved first and restored afterwards to keep the thumb aligned.
            int thumbOffset = seekAceitar.getThumbOffset();
            seekAceitar.setThumb(ResourcesCompat.getDrawable(getResources(), bg_seekBar, null));
            seekAceitar.setThumbOffset(thumbOffset);

            if (Util.ehVazio(corrida.getObservacao())) {
                layObservacao.setVisibility(View.GONE);
            } else {
                layObservacao.setVisibility(View.VISIBLE);
                txtObservacao.setText(corrida.getObservacao().toString().trim());
            }

            if (Util.ehVazio(corrida.getAviso_taxista())) {
                layNota.setVisibility(View.GONE);
            } else {
                layNota.setVisibility(View.VISIBLE);
                txtNota.setText(corrida.getAviso_taxista().toString().trim());
            }

            String strPagamento = Util.formatTipoPagamento(corrida.getTipo_pagamento(), corrida.getNomeEmpresa(),
                    corrida.getPerc_desconto(), this);

            if (Util.ehVazio(strPagamento)) {
                layPagamento.setVisibility(View.GONE);
            } else {
                layPagamento.setVisibility(View.VISIBLE);
                txtPagamento.setText(strPagamento);
            }

            // A ride paid by ticket or voucher is marked corporate and saved at once, so the flag
            // is in place before the driver accepts.
            solObj.setCorridaCoorporativa(corrida.isPedido_via_ticket() || corrida.isPedido_via_voucher());
            solObj.salvar(this);

            if (Util.ehVazio(this.corrida.getId())) {
                txtos.setVisibility(View.GONE);
            } else {
                txtos.setVisibility(View.VISIBLE);
                txtos.setText(corrida.getId().toString().trim());
            }

            // The card is shown and the flag raised before the first tick is scheduled, because
            // contarTempoAceite returns without posting when the flag is false.
            layAceitarCorrida.setVisibility(View.VISIBLE);
            contandoSegundosRestantes = true;
            contarTempoAceite();
        }
    }

    /**
     * Schedules one countdown tick a second later; each tick schedules the next until the count
     * passes zero. Starting from 10, the card shows (10) at once and then (10), (9) and so on down
     * to (0) on the ticks, so it stays about 11 seconds. On timeout statistics refresh without a
     * progress dialog, the card hides and corrida becomes null.
     */
    private void contarTempoAceite() {
        if (!contandoSegundosRestantes) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A pause or an accept or reject clears the flag; the pending tick then ends the
                // countdown without hiding the card.
                if (!contandoSegundosRestantes || isPaused) {
                    contandoSegundosRestantes = false;
                    return;
                }

                txtCountdown.setText("(" + String.valueOf(segundosRestantes--) + ")");
                txtCountdown.setVisibility(View.VISIBLE);
                contandoSegundosRestantes = segundosRestantes >= 0;
                if (contandoSegundosRestantes) {
                    contarTempoAceite();
                } else {
                    updateEstatisticas(false);
                    layAceitarCorrida.setVisibility(View.GONE);
                    corrida = null;
                }
            }
        }, 1000);
    }

    /**
     * Stops the countdown and hides the card before sending the acceptance for the current ride,
     * so a late tick cannot time the card out mid-request. The request carries the ride id, the
     * server registration token, the driver id, the app version and the accept state the slider
     * passes in (0).
     */
    @Override
    protected void aceitarCorrida(int estadoAceite) {
        if (corrida == null) {
            return;
        }
        contandoSegundosRestantes = false;
        layAceitarCorrida.setVisibility(View.GONE);

        AceitarCorridaObj aceitarCorridaObj = new AceitarCorridaObj();
        aceitarCorridaObj.setId(corrida.getId());
        aceitarCorridaObj.setUser_id(configObj.getRegistroServidor().getToken());
        aceitarCorridaObj.setTaxista_id(taxiObj.getTaxistaID());
        aceitarCorridaObj.setVersao(ManagerUtil.getAppVersion(this));
        aceitarCorridaObj.setEstadoAceite(estadoAceite);

        // The corporate flag is saved again right before the request, in case solObj changed since
        // the card was shown.
        solObj.setCorridaCoorporativa(corrida.isPedido_via_ticket() || corrida.isPedido_via_voucher());
        solObj.salvar(this);

        // The request object is passed to the base class overload, which reports back through
        // onPostAceitarCorrida.
        aceitarCorrida(aceitarCorridaObj);
    }

    /**
     * When the driver becomes busy during a countdown, the remaining seconds drop to 0, so the
     * next tick shows (0), decrements to -1 and times the card out.
     */
    @Override
    protected void onPostAlterarStatusTaxi(String msg, Serializable response) {
        if (taxiObj.getStatus() == StatusTaxiEnum.OCUPADO) {
            if (contandoSegundosRestantes) {
                segundosRestantes = 0;
            }
        }
    }

    @Override
    protected void onPostAceitarCorrida(String msg, Serializable response) {
        esconderCorrida();
    }

    /**
     * After an accept, the first event id is added to the rejected list so the same offer is not
     * shown again, and the screen is rebuilt from the saved request.
     */
    private void esconderCorrida() {
        if (corrida == null) {
            return;
        }
        if (corrida.getEventoSolicitacaos() != null && corrida.getEventoSolicitacaos().length > 0) {
            rejeitarObj.addEventoSolicitacaoID(this, corrida.getEventoSolicitacaos()[0].getId());
        }
        contextualizarAmbiente();
    }

    /**
     * Gives the base class the id of the ride on the card, or null when no card is active.
     */
    @Override
    protected String getCorridaID() {
        return corrida != null ? corrida.getId() : null;
    }

    /**
     * Gives the base class the id of the first event of the ride on the card, or null when there
     * is no ride or no event.
     */
    @Override
    protected String getCorridaEventoSolicitacaoID() {
        if (corrida == null) {
            return null;
        }
        return corrida.getEventoSolicitacaos() != null && corrida.getEventoSolicitacaos().length > 0 ? corrida.getEventoSolicitacaos()[0].getId() : null;
    }

    /**
     * Binds the card, sliders, discount selector and map button; the sliders act once their
     * progress passes 50 and snap back to 0 one second later.
     */
    @Override
    protected void inicializarView() {
        txtCountdown = (TextView) findViewById(R.id.txtCountdown);
        seekAceitar = (SeekBar) findViewById(R.id.seekAceitar);
        seekRejeitar = (SeekBar) findViewById(R.id.seekRejeitar);
        // On platform versions below 14 both thumbs get a fixed offset of 8.
        if (Build.VERSION.SDK_INT < 14) {
            seekAceitar.setThumbOffset(8);
            seekRejeitar.setThumbOffset(8);
        }

        resetSlide(seekAceitar);
        resetSlide(seekRejeitar);

        seekAceitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Makes one drag accept only once, however many progress changes follow past 50; it
            // resets when the finger lifts.
            boolean hasAccepted = false;

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // Releasing at 85 or below snaps the slider back; above 85 it stays until the
                // delayed reset.
                if (seekAceitar.getProgress() <= 85) {
                    resetSlide(seekAceitar);
                }
                hasAccepted = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                // Touching one slider resets the other, so both are never shown half dragged.
                resetSlide(seekRejeitar);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > 50 && !hasAccepted) {
                    hasAccepted = true;

                    aceitarCorrida(0);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetSlide(seekAceitar);
                        }
                    }, 1000);
                }
            }
        });

        seekRejeitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                if (seekRejeitar.getProgress() <= 85) {
                    resetSlide(seekRejeitar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                resetSlide(seekAceitar);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress change above 50 calls rejeitarCorrida and schedules a reset one
                // second later.
                if (progress > 50) {
                    rejeitarCorrida();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetSlide(seekRejeitar);
                        }
                    }, 1000);
                }
            }
        });

        numeroTaxistasAtivos = (TextView) findViewById(R.id.txtTaxistasAtivos);
        layTaxistasAtivos = findViewById(R.id.layTaxistasAtivos);

        txtHeaderMotoristas = (TextView) findViewById(R.id.txtHeaderMotoristas);
        imgStar = (ImageView) findViewById(R.id.imgStar);

        // The rejected list is taken before super.inicializarView runs, so it is set if the base
        // class triggers work that reaches esconderCorrida or rejeitarCorrida.
        rejeitarObj = RejeitarListSetupObj.getInstance();
        txtDataHoraSolicitacao = (TextView) findViewById(R.id.txtSolicitacao);
        imgApp = (ImageView) findViewById(R.id.imgAppAceitarCorrida);
        super.inicializarView();
        Button btnSair = (Button) findViewById(R.id.btnBackHeader);
        btnSair.setText(R.string.sair);
        btnSair.setVisibility(View.INVISIBLE);

        layAceitarCorrida = findViewById(R.id.layAceitarCorrida);
        txtCorridaEndereco = (TextView) findViewById(R.id.corridaEndereco);
        txtObservacao = (TextView) findViewById(R.id.observacao);
        txtos = (TextView) findViewById(R.id.os);
        txtNota = (TextView) findViewById(R.id.txtNota);
        layNota = findViewById(R.id.layNota);
        layObservacao = findViewById(R.id.layObservacao);
        txtPagamento = (TextView) findViewById(R.id.txtPagamento);
        layPagamento = findViewById(R.id.layPagamento);
        layDescontoMaximo = findViewById(R.id.layDescontoMaximo);
        txtDescontoMaximo = (TextView) findViewById(R.id.txtDescontoMaximo);
        txtPercDescontoMaximo = (TextView) findViewById(R.id.txtPercDescontoMaximo);
        layDescontoMaximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exibirOpcoesDescontoMaximo();
            }
        });

        // The discount selector shows only when the configuration allows choosing a maximum
        // discount and provides a non-empty list of options.
        if (configTaxistaObj.isPermite_escolher_desconto_maximo()
                && configTaxistaObj.getLista_desconto() != null
                && configTaxistaObj.getLista_desconto().length > 0) {
            atualizarDescontoMaximoLabel();
        } else {
            layDescontoMaximo.setVisibility(View.GONE);
        }

        // segundas infos do card
        txtBandeira = (TextView) findViewById(R.id.txtBandeira);

        btnMostrarMapa = (Button) findViewById(R.id.btnAbrirMapa);
        btnMostrarMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirMapa();
            }
        });

    }

    /**
     * Moves a slider back to its start.
     */
    private void resetSlide(SeekBar v) {
        v.setProgress(0);
    }

    /**
     * Rejecting records the whole request id, so every later event of the same ride is skipped
     * too, and the screen is then rebuilt.
     */
    private void rejeitarCorrida() {
        if (corrida == null) {
            return;
        }
        rejeitarObj.addSolicitacaoID(this, corrida.getId());
        contextualizarAmbiente();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Clearing the flag makes the pending tick stop, and the next onResume treats the screen as
     * idle and rebuilds it.
     */
    @Override
    public void onPause() {
        super.onPause();
        contandoSegundosRestantes = false;
    }

    /**
     * Decides what to show on return: a finished login session closes the screen, a pending
     * authorization redirect opens that screen once, a cached offer opens the accept card, and
     * otherwise the state is rebuilt from the server or from the saved request.
     */
    @Override
    public void onResume() {
        goingMapScreen = false;
        // A null service makes updateEstatisticas build a fresh one for this visit, and lets
        // contextualizarAmbiente request statistics again.
        estatisticasService = null;
        super.onResume();
        mc.addClientReceiver(this);

        if (loggedOut) {
            finish();
            return;
        }

        // Verificar se precisa ir para a tela de autorização
        if (getRedirectAutorizacao()) {
            // The flag is cleared before starting the authorization screen, so it redirects only
            // once.
            setRedirectAutorizacao(this, false);
            startActivity(new Intent(this, AutorizacaoActivity.class));
            return;
        }

        ConfiguracaoTaxistaUtil.getConfiguracoesBandeira(this);
        // An offer that arrived while the screen was away is taken from the service cache; when it
        // yields a most recent ride, the card is shown and no rebuild follows.
        CorridasDisponiveisObj corridaDisponiveis = CorridasDisponiveisService.getCorridaDisponivelPopupTaxista();
        boolean contextualizar = !contandoSegundosRestantes;
        if (corridaDisponiveis != null && !contandoSegundosRestantes
                && corridaDisponiveis.isSuccess()
                && corridaDisponiveis.buscarCorridaMaisRecente(this) != null) {
            verificarCorridasDisponiveis(corridaDisponiveis);
            contextualizar = false;
        }
        if (contextualizar) {
            // A request cancelled by the passenger skips the server fetch, so
            // contextualizarAmbiente can show the cancellation reason from the saved request.
            if (solObj.getCanceladaPeloCliente()) {
                recontextualizacao = false;
            }
            if (recontextualizacao) {
                recontextualizacao = false;
                contextualizacaoInicial();
            } else {
                contextualizarAmbiente();
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Asks the server for the driver's current ride with the main button disabled. On success with
     * a ride, the saved request is updated from it; on success without one, the saved request is
     * deleted; either way contextualizarAmbiente runs. On failure a toast announces a retry after
     * 10 seconds, and the retry runs only if the screen is not paused then.
     */
    private void contextualizacaoInicial() {
        detalhesCorridaTaxistaService = new DetalhesCorridaTaxistaService(this, true, new ICallback() {
            @Override
            public void callback(final String msg, final Serializable response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DetalhesCorridaTaxistaObj obj;
                        boolean contextualizarFalhou = false;
                        boolean deveLimparSol = true;
                        // A null response or one without success counts as failure; the cast
                        // happens only when the response is not null.
                        if (response == null || !(obj = (DetalhesCorridaTaxistaObj) response)
                                .isSuccess()) {
                            contextualizarFalhou = true;
                        } else {
                            if (obj.getResponse() != null) {
                                solObj.updateFromDetalhesCorrida(
                                        MainTaxistaActivity.this,
                                        obj.getResponse());
                                deveLimparSol = false;
                            }
                        }
                        if (contextualizarFalhou) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(
                                            MainTaxistaActivity.this,
                                            getResources().getString(
                                                    R.string.novaTentativa) + " "
                                                    + String.valueOf(10) + " s",
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isPaused) {
                                        contextualizacaoInicial();
                                    }
                                }
                            }, 10000);
                        }else {
                            if (deveLimparSol) {
                                solObj.apagar(MainTaxistaActivity.this);
                            }
                            contextualizarAmbiente();
                        }
                    }
                });
            }
        });

        // The main button stays unclickable until contextualizarAmbiente re-enables it, so it
        // cannot be used while the ride state is unknown, including across retries.
        imgMainButton.setClickable(false);
        setMainButton(StatusMainButtonEnum.CORRIDA);
        DetalhesCorridaTaxistaObj obj = new DetalhesCorridaTaxistaObj();
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setUser_id(configObj.getRegistroServidor().getToken());
        detalhesCorridaTaxistaService.enviar(obj);
    }

    /**
     * Sets the screen from the status of the saved request. No status, or finished, not attended,
     * awaiting acceptance or cancelled, means no ride in progress: the saved request is deleted,
     * the card hidden and either an unread chat message, a redirect or the statistics follow. Any
     * other status means a ride in progress: the driver is marked busy and the base class follows
     * the request.
     */
    private void contextualizarAmbiente() {
        imgMainButton.setClickable(true);
        setMainButton(StatusMainButtonEnum.CORRIDA);
        SolicitarTaxiObj.StatusSolicitacaoObj status = solObj.getSolicitacao().getStatusSolicitacao();
        String statusStr = (status != null ? status.getStatus() : "nulo");
        Util.dlog("--- Status = " + statusStr + "----------------");
        if (status == null || Util.ehVazio(status.getStatus()) || // Sem solicitacao
                StatusSolicitacaoEnum.FINALIZADO.getData().equals(status.getStatus()) ||
                StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(status.getStatus()) ||
                StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().equals(status.getStatus()) ||
                StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus())) {

            // A finished or cancelled ride frees the driver: the ride list is dropped, the status
            // toggle is unchecked, the free status is saved and shown in the status bar.
            if (status != null && (StatusSolicitacaoEnum.FINALIZADO.getData().equals(status.getStatus())
                    || StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus()))) {
                listaCorridas = null;
                tbStatusTaxi.setChecked(false);
                taxiObj.setStatus(StatusTaxiEnum.LIVRE);
                taxiObj.salvar(this);
                Util.showIconStatusBar(this, StatusTaxiEnum.getText(StatusTaxiEnum.LIVRE.getData(),
                        this));
                // After a finished ride the main button is pressed on the next handler turn,
                // opening the ride list.
                if (StatusSolicitacaoEnum.FINALIZADO.getData().equals(status.getStatus())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imgMainButton.performClick();
                        }
                    });
                }
            }

            if (status != null && StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus())) {
                String motivoCancelamento = solObj.getMotivoCancelamento().getMotivoCorreto();
                // The passenger's reason is shown only when it is not empty and the cancellation
                // came from the passenger; closing the message presses the main button.
                if (!Util.ehVazio(motivoCancelamento) && solObj.getCanceladaPeloCliente()) {
                    Util.showMessageAviso(this,
                            String.format(getResources().getString(R.string.msgCancelamentoPassageiro), motivoCancelamento),
                            new ICallback() {
                                @Override
                                public void callback(String msg, Serializable response) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imgMainButton.performClick();
                                        }
                                    });
                                }
                            });
                }
            }

            // The saved request is deleted only after the cancellation reason has been read from
            // it.
            solObj.apagar(this);
            layAceitarCorrida.setVisibility(View.GONE);
            contandoSegundosRestantes = false;

            // An unread chat message is replayed as if a push of type "17" had just arrived, using
            // the stored conversation and last sequence number; both stored ids are parsed as ints
            // and the replay runs only when both are positive.
            if (taxiObj.hasMensagemNaoLida()) {
                int mensagemNaoLidaID = Integer.parseInt(taxiObj.getMensagem_nao_lida_id());
                int ultimoSequencial = Integer.parseInt(taxiObj.getUltimo_sequencial());

                if (mensagemNaoLidaID > 0 && ultimoSequencial > 0) {
                    // Local controller shadowing the field, obtained from
                    // MessageController.getInstance.
                    final MessageController mc = MessageController.getInstance(this);

                    final MensagemJson mensagemJson = new MensagemJson();
                    mensagemJson.eu = false;
                    mensagemJson.sq = taxiObj.getUltimo_sequencial();

                    final PushPayloadObj pobj = new PushPayloadObj();
                    pobj.setPushType("17");
                    pobj.setConversaId(taxiObj.getConversa_nao_lida_id());
                    pobj.setMensagemWAJson(mensagemJson);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mc.notificationMessageFromGCMArrived(MainTaxistaActivity.this, pobj, true);
                        }
                    });
                }
            } else {
                // The redirect extra is read and then removed from the intent, so it acts on one
                // resume only.
                boolean redirecionarParaListaCorridas = getIntent().getBooleanExtra(
                        "br.com.belrenex.drivermachine.MainTaxistaActivity", false);
                getIntent().removeExtra("br.com.belrenex.drivermachine.MainTaxistaActivity");
                // With the redirect requested and the base class allowing it, the main button is
                // pressed to open the ride list, and goingMapScreen blocks the statistics request.
                if (redirecionarParaListaCorridas && super.shouldFinishActivity()) {
                    goingMapScreen = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imgMainButton.performClick();
                        }
                    });
                } else if (estatisticasService == null && !goingMapScreen) {
                    updateEstatisticas(true);
                }
            }
        } else { // Corrida em andamento
            // A ride in progress checks the status toggle, saves the busy status and hands over to
            // acompanharSolicitacao.
            tbStatusTaxi.setChecked(true);
            taxiObj.setStatus(StatusTaxiEnum.OCUPADO);
            taxiObj.salvar(this);
            acompanharSolicitacao();
        }
    }

    /**
     * Requests the day's statistics and fills the panel when a successful response comes back;
     * views change only on the handler thread. The service is built once per visit and reused; a
     * null or unsuccessful response leaves the panel as it was.
     */
    private void updateEstatisticas(boolean showProgress) {
        if (estatisticasService == null) {
            estatisticasService = new EstatisticasService(this, new ICallback() {
                @Override
                public void callback(String msg, Serializable serializable) {
                    if (serializable != null) {
                        final EstatisticasObj obj = (EstatisticasObj) serializable;
                        if (obj.isSuccess()) {
                            final EstatisticasObj.EstatisticasJson response = obj.getResponse();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    txtQtdCorridas.setText("" + response.getTotalQtdCorridas());
                                    String cifrao = configTaxistaObj.getSiglaMoeda();
                                    txtValorCorridas.setText(Util.formatarMoeda(response.getTotalValorCorridas(), cifrao));
                                    // Without per-payment values both the payment table and the
                                    // total row are hidden.
                                    if (response.getValor_corridas() == null) {
                                        layValorPagamento.setVisibility(View.GONE);
                                        layValorTotal.setVisibility(View.GONE);
                                    } else {
                                        layValorPagamento.setVisibility(View.VISIBLE);
                                        layValorTotal.setVisibility(View.VISIBLE);
                                        atualizaTabelaValorPagamento(response.getValor_corridas());
                                    }
                                    if (response.getMinutos_trabalhados() != null) {
                                        // Worked minutes are turned into whole seconds before
                                        // formatting; 90.5 minutes gives "5430".
                                        txtHoras.setText(Util.formataTempo(MainTaxistaActivity.this, Math.round(response.getMinutos_trabalhados() * 60) + ""));
                                        layHoras.setVisibility(View.VISIBLE);
                                    } else {
                                        layHoras.setVisibility(View.GONE);
                                    }

                                    txtMediaAvaliacoes.setText(String.format("%1$.1f", response.getMedia_avaliacoes()));


                                    // An average of exactly 0.0 means no ratings: a text replaces
                                    // the number and the star hides. Otherwise one decimal is
                                    // shown in the default locale, 4.66 becoming "4.7" or "4,7".
                                    if (response.getMedia_avaliacoes() == 0.0 ) {
                                        txtMediaAvaliacoes.setText(R.string.sem_avaliacao);
                                        imgStar.setVisibility(View.GONE);
                                    } else {
                                        txtMediaAvaliacoes.setText(String.format("%1$.1f", response.getMedia_avaliacoes()  ));
                                        imgStar.setVisibility(View.VISIBLE);
                                    }

                                    atualizarTaxistasAtivos();
                                }
                            });
                        }
                    }
                }
            });
        }
        EstatisticasObj obj = new EstatisticasObj();
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setUser_id(configObj.getRegistroServidor().getToken());
        // The progress dialog can be dismissed, and is shown only when the caller asks for it: yes
        // from contextualizarAmbiente, no after a countdown times out.
        estatisticasService.setProgressCancelable(true);
        estatisticasService.setShowProgress(showProgress);
        estatisticasService.enviar(obj);
    }

    /**
     * Shows the active driver count stored in TaxiSetupObj, hiding the count and its header when
     * it is empty; nothing happens before the count view is bound.
     */
    @Override
    protected void atualizarTaxistasAtivos() {
        String qtdeTaxistas = TaxiSetupObj.carregar(this).getTaxistasAtivos();
        if (numeroTaxistasAtivos != null) {
            if (!Util.ehVazio(qtdeTaxistas)) {
                numeroTaxistasAtivos.setText(qtdeTaxistas);
                layTaxistasAtivos.setVisibility(View.VISIBLE);
                txtHeaderMotoristas.setVisibility(View.VISIBLE);
            } else {
                layTaxistasAtivos.setVisibility(View.GONE);
                txtHeaderMotoristas.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the driver's maximum discount, defaulting it to the configuration's largest discount
     * when unset; 0 shows the "no discount" text and hides the label, otherwise the percentage is
     * shown, for example 10 as the formatted 10 percent string.
     */
    private void atualizarDescontoMaximoLabel() {
        if (taxiObj.getDesconto_maximo() == null) {
            taxiObj.setDesconto_maximo(configTaxistaObj.getMaiorDesconto());
        }

        if (taxiObj.getDesconto_maximo() == 0) {
            txtDescontoMaximo.setVisibility(View.GONE);
            txtPercDescontoMaximo.setText(getString(R.string.sem_desconto_info));
        } else {
            txtDescontoMaximo.setVisibility(View.VISIBLE);
            txtPercDescontoMaximo.setText(getString(R.string.desconto_maximo_perc, taxiObj.getDesconto_maximo()));
        }
    }

    /**
     * Hands the latest available rides to the shared holder read by the ride list screen, then
     * opens it with no transition animation.
     */
    @Override
    protected void doMainButtonPressed() {
        CorridasDisponiveisTaxiObj.getInstance().setCorridasJson(listaCorridas);
        startActivity(new Intent(this, CorridasActivity.class));
        overridePendingTransition(0, 0);
    }

    /**
     * Returns true when the payload is handled here: an offer goes to
     * verificarCorridasDisponiveis, a successful pending-rides payload opens the pending tab on
     * the handler thread. Push payloads and anything else return false.
     */
    @Override
    public boolean notificationCallback(final Object payload) {
        if (payload instanceof CorridasDisponiveisObj) {
            verificarCorridasDisponiveis((CorridasDisponiveisObj) payload);
            return true;
        } else if (payload instanceof CorridasPendentesObj) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CorridasPendentesObj obj = (CorridasPendentesObj) payload;
                    if (obj.isSuccess()) {
                        mostrarCorridasPendentes(obj);
                    }
                }
            });
            return true;
        } else if (payload instanceof PushPayloadObj) {
            return false;
        }
        return false;
    }

    /**
     * Rebuilds the per-payment table from scratch; old rows are removed first so repeated
     * refreshes never duplicate them, and a null list leaves it empty.
     */
    private void atualizaTabelaValorPagamento(EstatisticasObj.ValorPagamentoJson[] lista) {

        ViewGroup group = (ViewGroup) layValorPagamento;
        group.removeAllViews();

        if (lista == null) {
            return;
        }

        for (EstatisticasObj.ValorPagamentoJson valorPagamentoJson : lista) {
            // Each row is inflated with the group as parent but not attached, so its layout
            // parameters apply when addView attaches it.
            View inflatedView = mInflater.inflate(R.layout.valor_pagamento_row, group, false);
            inflatedView = alimentarValorPagamentoView(valorPagamentoJson, inflatedView);
            group.addView(inflatedView);
        }

    }

    /**
     * Fills one payment row with the payment type and its value formatted in the configured
     * currency; the value is converted with Double.valueOf before formatting.
     */
    private View alimentarValorPagamentoView(EstatisticasObj.ValorPagamentoJson valorPagamentoJson, View v) {
        if (v == null) {
            return null;
        }

        TextView txDescricao = (TextView) v.findViewById(R.id.txtValorPagamento);
        TextView txValor = (TextView) v.findViewById(R.id.txtValorPagamentoValue);

        txDescricao.setText(valorPagamentoJson.getTipo_pagamento());
        txValor.setText(Util.formatarMoeda(Double.valueOf(valorPagamentoJson.getValor_corridas()), configTaxistaObj.getSiglaMoeda()));
        return v;
    }

    /**
     * Handles a batch of available rides only while no card is counting down and the driver is
     * free. A successful non-empty batch is copied into listaCorridas and its most recent ride is
     * shown on the handler thread; an empty or failed batch clears listaCorridas.
     */
    private void verificarCorridasDisponiveis(final CorridasDisponiveisObj obj) {
        if (contandoSegundosRestantes) {
            return;
        }
        if (!taxiObj.isLivre()) {
            return;
        }
        if (obj.isSuccess()) {
            if (obj.getResponse() != null &&
                    obj.getResponse().getDisponiveis() != null &&
                    obj.getResponse().getDisponiveis().length > 0) {
                listaCorridas = obj.getResponse().getDisponiveis().clone();
                // Clearing the service cache keeps onResume from showing the same batch again.
                CorridasDisponiveisService.setCorridasDisponiveis(null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mostrarAceitarCorrida(obj.buscarCorridaMaisRecente(MainTaxistaActivity.this));
                    }
                });
            } else {
                listaCorridas = null;
                CorridasDisponiveisService.setCorridasDisponiveis(null);
            }
        } else {
            listaCorridas = null;
        }
    }

    /**
     * Opens the ride list on its pending tab, but only when the base class allows leaving this
     * screen.
     */
    private void mostrarCorridasPendentes(final CorridasPendentesObj obj) {
        if (!super.shouldFinishActivity()) {
            return;
        }
        Intent it = new Intent(this, CorridasActivity.class);
        it.putExtra("mostrar_aba_padrao", TipoCorridaEnum.PENDENTES.getID());
        startActivity(it);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is tracked on its first press only and consumed, so the action happens on release.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A tracked, not cancelled back release sends the user to the home screen instead of
        // closing the activity, so it stays alive behind.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            Intent i = new Intent("android.intent.action.MAIN");
            i.addCategory("android.intent.category.HOME");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stores the one-shot authorization redirect flag; commit writes it synchronously, so a
     * following onResume already reads the new value.
     */
    public static void setRedirectAutorizacao(Context context, boolean enviar) {
        SharedPreferences settings = context.getSharedPreferences("SHARED_PREFS",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SHARED_PREFS_REDIRECT_AUTORIZACAO, enviar);
        editor.commit();
    }

    /**
     * Reads the flag, defaulting to false when it was never set.
     */
    public boolean getRedirectAutorizacao() {
        SharedPreferences prefs = getSharedPreferences("SHARED_PREFS",
                Context.MODE_PRIVATE);
        return prefs.getBoolean(SHARED_PREFS_REDIRECT_AUTORIZACAO, false);
    }

    private static final String PREF_DEFAULT_MAP_ROUTE = "pref_default_map_route";

    /**
     * Opens a map app chosen in the default preferences: "2" for Google Maps and "1" for Waze,
     * each only when installed; any other case uses a generic geo:0,0 intent. The choice is logged
     * as an analytics event, and a failed start shows a message that no map app is installed.
     */
    public void abrirMapa() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String mapaEscolhido = prefs.getString(PREF_DEFAULT_MAP_ROUTE, null);
        String app = "Nenhum";
        Intent it = new Intent(android.content.Intent.ACTION_VIEW);

        if (Util.isMapsInstalled(getBaseContext()) && "2".equals(mapaEscolhido)) {
            app = "Google Maps";
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setPackage("com.google.android.apps.maps");
        } else if (Util.isWazeInstalled(getBaseContext()) && "1".equals(mapaEscolhido)) {
            app = "Waze";
            LocationGooglePlayRetriever locationGooglePLayRetriever = LocationGooglePlayRetriever.getInstance(this);
            // Before opening Waze the current GPS data is requested from the location retriever.
            locationGooglePLayRetriever.getCurrentGPSData();
            it.setPackage("com.waze");
        } else {
            it.setData(Uri.parse(String.format("geo:0,0")));
        }

        Util.logGAEvent(((CustomApplication)getApplication()).getDefaultTracker(), getString(R.string.ga_interacao), getString(R.string.ga_interacao_abrir_mapa), app, null);

        try {
            startActivity(it);
        } catch (Exception e) {
            Util.showMessageAviso(this, R.string.nenhumAppMapaInstalado);
        }
    }

    /**
     * Shows a single-choice dialog of the configured discount limits with the current one checked;
     * a limit of 0 is labelled as no discount. For limits 0, 5 and 10 with a current 5, the dialog
     * opens with the second item checked, and with no current value it checks the first.
     */
    private void exibirOpcoesDescontoMaximo() {
        final Integer[] array_limite_descontos = configTaxistaObj.getLista_desconto();

        if (array_limite_descontos != null && array_limite_descontos.length > 0) {
            String[] items = new String[array_limite_descontos.length];
            int selected = 0;

            for (int i = 0; i < array_limite_descontos.length; i++) {
                if (array_limite_descontos[i].equals(taxiObj.getDesconto_maximo())) {
                    selected = i;
                }

                if (array_limite_descontos[i] == 0) {
                    items[i] = getString(R.string.sem_desconto_option);
                } else {
                    items[i] = getString(R.string.percentual_de_desconto, array_limite_descontos[i]);
                }
            }

            Util.showSingleChoiceDialog(this, getString(R.string.alerta_desconto_maximo_title), items, selected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AlertDialog alertDialog = (AlertDialog) dialogInterface;
                    ListView listView = alertDialog.getListView();

                    // The dialog's checked position picks the limit to save.
                    salvarDesconto(array_limite_descontos[listView.getCheckedItemPosition()]);
                }
            });
        }
    }

    /**
     * Sends the chosen maximum discount to the server; only a successful reply stores it locally
     * and refreshes the label on the handler thread. A failure shows the server message when it is
     * not empty, and the local value stays unchanged.
     */
    private void salvarDesconto(final Integer novo_desconto) {
        SalvarFiltrosService salvarFiltrosService = new SalvarFiltrosService(this, new ICallback() {
            @Override
            public void callback(String msg, Serializable response) {
                boolean falhou = true;

                if (response != null && ((DefaultObj) response).isSuccess()) {
                    falhou = false;
                    taxiObj.setDesconto_maximo(novo_desconto);
                    taxiObj.salvar(MainTaxistaActivity.this);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            atualizarDescontoMaximoLabel();
                        }
                    });
                }

                if (falhou && !Util.ehVazio(msg)) {
                    Util.showMessageAviso(MainTaxistaActivity.this, msg);
                }
            }
        });
        SalvarFiltrosService.FiltrosObj filtrosObj = new SalvarFiltrosService.FiltrosObj();
        filtrosObj.setDesconto_maximo(novo_desconto);
        filtrosObj.setTaxista_id(taxiObj.getTaxistaID());


        salvarFiltrosService.enviar(filtrosObj);
    }

}
