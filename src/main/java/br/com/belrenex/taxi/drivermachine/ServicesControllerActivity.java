/*
 * Adds ride acceptance and taxi status changes on top of ControllerActivity, each backed by a
 * lazily built service whose callback posts its handling onto handler. inicializarView prepares
 * both services before the footer wires up the toggle, so mudarStatusTaxi and aceitarCorrida find
 * them ready. An accept reply is routed by its status: a wait shows a timed progress bar and then
 * calls aceitarCorrida(1), a loss records the request as rejected and frees the taxi, and a win
 * marks the taxi busy and starts following the request. onResume reloads the request and
 * configuration before the base class resumes, and onPause detaches this activity from the message
 * controller.
 */
package br.com.belrenex.taxi.drivermachine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;

import br.com.belrenex.taxi.drivermachine.obj.GCM.ControlPollingService;
import br.com.belrenex.taxi.drivermachine.obj.GCM.IMessageReceiver;
import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.AlterarStatusTaxiObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.AceitarCorridaService;
import br.com.belrenex.taxi.drivermachine.servico.AlterarStatusTaxiService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;

public abstract class ServicesControllerActivity extends ControllerActivity implements IMessageReceiver
{

    protected AlterarStatusTaxiService alterarStatusTaxiService = null;
    protected AlterarStatusTaxiObj alterarStatusTaxiObj;
    protected SolicitacaoSetupObj solObj;
    protected ConfiguracaoObj configObj;
    protected AceitarCorridaService aceitarService = null;
    protected UltimaPosicaoSetupObj ultimaPosicaoSetupObj;
    /**
     * True between the ticks of the wait countdown and its finish; while set, shouldFinishActivity
     * reports false.
     */
    private boolean aceitandoCorrida = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ultimaPosicaoSetupObj = UltimaPosicaoSetupObj.carregar(this);

    }

    /**
     * Returns true for every notification without reading it.
     */
    @Override
    public boolean notificationCallback(final Object notification)
    {
        return true;
    }

    protected void processarPontoApoio(UltimaPosicaoSetupObj ultimaPosicao)
    {
        // Override
    }

    /**
     * Builds a fresh position object carrying only these three values and hands it to the
     * overridable hook.
     */
    protected void processarPontoApoio(String idPontoApoio, String posicaoPA, String textoPunicao)
    {
        UltimaPosicaoSetupObj ultimaPosicao = new UltimaPosicaoSetupObj();
        ultimaPosicao.setPontoApoio(idPontoApoio);
        ultimaPosicao.setPosicaoFilaPA(posicaoPA);
        ultimaPosicao.setTextoPunicao(textoPunicao);

        this.processarPontoApoio(ultimaPosicao);
    }

    /**
     * Needs prepararAceitarCorridaService to have run first; if the post is incomplete, the
     * service's onIncompletePost puts the status back to LIVRE.
     */
    protected void aceitarCorrida(AceitarCorridaObj pObj)
    {
        /**
         * mudar status antes de enviar objeto, para Feedback.
         */
        taxiObj.setStatus(StatusTaxiEnum.TRANSICAO);
        aceitarService.enviar(pObj);
    }

    /**
     * Empty hook; esperaAceite calls it with 1 when its countdown ends.
     */
    protected void aceitarCorrida(int origemAceitar)
    {
    }

    protected void prepararAceitarCorridaService()
    {
        // Built only once per activity; the error-message flag below is reset on every call, and
        // this callback shows errors itself.
        if (aceitarService == null)
        {
            aceitarService = new AceitarCorridaService(this, new ICallbackIncompletePost()
            {

                @Override
                public void onIncompletePost(Throwable cause)
                {
                    taxiObj.setStatus(StatusTaxiEnum.LIVRE);
                    recontextualizarApp();
                }

                @Override
                public void callback(final String msgErro, final Serializable resposta)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            // A taxi already busy ignores the reply and only refreshes the screen.
                            if ((taxiObj != null) && (taxiObj.getStatus() == StatusTaxiEnum.OCUPADO))
                            {
                                recontextualizarApp();
                            }
                            else
                            {
                                // Each branch handler returns true when it has taken over, which
                                // keeps the taxi from being freed; an unknown accept status, a
                                // null reply, or a failed reply with no version error leaves it
                                // true. For example, vitoriaAceite returns false when anything in
                                // it throws, so the taxi goes back to LIVRE here.
                                boolean liberarTaxi = true;

                                if ((resposta != null))
                                {
                                    AceitarCorridaObj corridaObj = (AceitarCorridaObj) resposta;
                                    if (corridaObj.isSuccess())
                                    {
                                        if (corridaObj.getResponse().getStatusAceite() == AceitarCorridaObj.StatusAceiteEnum.ESPERA)
                                        {
                                            liberarTaxi = !esperaAceite(corridaObj);
                                        }
                                        else if (corridaObj.getResponse().getStatusAceite() == AceitarCorridaObj.StatusAceiteEnum.DERROTA)
                                        {
                                            liberarTaxi = !derrotaAceite(corridaObj);
                                        }
                                        else if (corridaObj.getResponse().getStatusAceite() == AceitarCorridaObj.StatusAceiteEnum.VITORIA)
                                        {
                                            liberarTaxi = !vitoriaAceite(corridaObj);
                                        }

                                    }
                                    else
                                    {
                                        // A version error shows the update dialog, finishes the
                                        // activity when it is closed, and returns before the taxi
                                        // is freed.
                                        String error = corridaObj.getError("versao");
                                        if (!Util.ehVazio(error))
                                        {
                                            Util.atualizacaoDialog(ServicesControllerActivity.this, error, new ICallback()
                                            {
                                                @Override
                                                public void callback(String msgErro,
                                                                     Serializable resposta)
                                                {
                                                    finish();
                                                }
                                            });
                                            return;
                                        }
                                    }
                                }

                                if (liberarTaxi)
                                {
                                    taxiObj.setStatus(StatusTaxiEnum.LIVRE);
                                    // With an error message the screen is refreshed only after the
                                    // driver dismisses the warning, and the stored request and its
                                    // address are deleted before solObj is saved again; with none
                                    // it refreshes at once.
                                    if (!Util.ehVazio(msgErro))
                                    {
                                        Util.showMessageAviso(ServicesControllerActivity.this, msgErro, new ICallback()
                                        {
                                            @Override
                                            public void callback(String msgErro, Serializable resposta)
                                            {
                                                recontextualizarApp();
                                            }
                                        });
                                        solObj.apagar(ServicesControllerActivity.this);
                                        solObj.getEndereco().apagar(ServicesControllerActivity.this);
                                        solObj.salvar(ServicesControllerActivity.this);
                                    }
                                    else
                                    {
                                        recontextualizarApp();
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }
        aceitarService.setShowErrorMessage(false);

    }

    protected boolean shouldFinishActivity()
    {
        return !aceitandoCorrida;
    }

    protected boolean esperaAceite(final AceitarCorridaObj corridaObj)
    {
        // Negative waits count as zero. With 10 seconds the timer runs 10000 ms and ticks every
        // 10000/100=100 ms; a tick with 7500 ms left gives (10-7.5)/10*100=25 percent. With zero
        // the timer finishes at once without ticking.
        final int tempoEspera = Math.max(corridaObj.getResponse().getTempo_espera(), 0);

        final ProgressDialog progress = new ProgressDialog(ServicesControllerActivity.this);

        if (Util.isTaxiExecutivo(this))
        {
            progress.setMessage(getResources().getString(R.string.selecao_motorista));
        }
        else
        {
            progress.setMessage(getResources().getString(R.string.selecao_taxista));
        }

        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setProgress(0);
        progress.setMax(100);
        progress.setCancelable(false);
        progress.show();

        // Mulplica o tempo em segundo por 1000 milissegundo
        new CountDownTimer(1000 * tempoEspera, (tempoEspera * 1000) / 100)
        {

            @Override
            public void onTick(long millisUntilFinished)
            {

                // Set on each tick and cleared again in onFinish.
                aceitandoCorrida = true;
                float tempoEscoado = tempoEspera - millisUntilFinished / 1000.0f;
                float perEscoado = (tempoEscoado / tempoEspera) * 100;
                progress.setProgress((int) perEscoado);

            }

            @Override
            public void onFinish()
            {
                aceitandoCorrida = false;

                // Dismisses only a dialog still showing on an activity that is not finishing, then
                // retries the accept through aceitarCorrida(1).
                if (progress != null && progress.isShowing() && !isFinishing())
                {
                    progress.dismiss();
                }
                aceitarCorrida(1);
            }

        }.start();

        // Always true, so the accept callback never frees the taxi during the wait.
        return true;

    }

    protected boolean derrotaAceite(final AceitarCorridaObj corridaObj)
    {
        // The rejected ID is stored only when a subclass supplies one; the default getter returns
        // null, so nothing is added.
        final RejeitarListSetupObj listaIdsRejeitados = RejeitarListSetupObj.getInstance();
        if (getCorridaEventoSolicitacaoID() != null)
        {
            listaIdsRejeitados.addEventoSolicitacaoID(this, getCorridaEventoSolicitacaoID());
        }

        // Frees the taxi itself and returns true, so the callback skips its own freeing branch;
        // onPostDerrotaAceite runs after the driver dismisses the message.
        taxiObj.setStatus(StatusTaxiEnum.LIVRE);
        Util.showMessageAviso(this, corridaObj.getResponse().getMessage(), new ICallback()
        {
            @Override
            public void callback(String msgErro, Serializable resposta)
            {
                onPostDerrotaAceite();
            }
        });

        return true;
    }

    protected void onPostDerrotaAceite()
    {
        // Override
    }

    protected boolean vitoriaAceite(final AceitarCorridaObj corridaObj)
    {
        try
        {
            // Shows the busy status icon, then marks and saves the taxi as OCUPADO before the
            // request is updated from the reply.
            Util.showIconStatusBar(this, StatusTaxiEnum.getText(StatusTaxiEnum.OCUPADO.getData(), this));

            taxiObj.setStatus(StatusTaxiEnum.OCUPADO);
            taxiObj.salvar(this);

            solObj.updateFromDetalhesCorrida(getApplicationContext(), corridaObj.getResponse().getDados_solicitacao());
            // Distance and elapsed seconds start from "0" for the ride just won.
            solObj.setKm("0");
            solObj.setSec("0");
            solObj.setTimestampSolicitacao(SolicitacaoSetupObj.getHoraSolicitacao());

            MessageController mc = MessageController.getInstance(this);
            ControlPollingService polling = mc.getPollingService();
            // The polling service may be absent; failures of the immediate status poll are
            // swallowed so they do not undo the acceptance.
            if (polling != null)
            {
                try
                {
                    polling.callServiceStatusNow();
                }
                catch (Exception e)
                {
                }

            }

            onPostAceitarCorrida(null, null);
            // Following the request is posted rather than called, so it runs after the current
            // handling finishes.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    acompanharSolicitacao();
                }
            });

        }
        catch (Exception excep)
        {
            System.out.println("TXMDBG - " + excep);
            return false;
        }

        return true;
    }

    protected void onPostAceitarCorrida(final String msgErro, final Serializable resposta)
    {
        // Override
    }

    /**
     * Both getters return null here; subclasses override them to identify the current ride.
     */
    protected String getCorridaEventoSolicitacaoID()
    {
        return null;
    }

    protected String getCorridaID()
    {
        return null;
    }

    protected void prepararAlterarStatusTaxiService()
    {
        if (alterarStatusTaxiService == null)
        {
            alterarStatusTaxiService = new AlterarStatusTaxiService(this, new ICallback()
            {
                @Override
                public void callback(final String msg, final Serializable resposta)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            // Stays true unless a successful reply arrives, whose status string is
                            // mapped back to the enum and saved.
                            boolean mostarErro = true;
                            if (resposta != null)
                            {
                                AlterarStatusTaxiObj alterarStatusTaxiObj = (AlterarStatusTaxiObj) resposta;
                                if (alterarStatusTaxiObj.isSuccess())
                                {
                                    taxiObj.setStatus(StatusTaxiEnum.getEnumData(alterarStatusTaxiObj.getStatus()));
                                    taxiObj.salvar(ServicesControllerActivity.this);
                                    mostarErro = false;
                                }

                            }

                            if (mostarErro)
                            {
                                // alterarStatusTaxiObj here is the field holding the requested
                                // status, so the toggle flips back: a failed request for OCUPADO
                                // leaves it unchecked. onPostAlterarStatusTaxi then runs on both
                                // outcomes.
                                tbStatusTaxi.setChecked(StatusTaxiEnum.LIVRE.getData().equals(alterarStatusTaxiObj.getStatus()));
                                if (!Util.ehVazio(msg))
                                {
                                    Util.showMessageAviso(ServicesControllerActivity.this, msg);
                                }
                            }
                            onPostAlterarStatusTaxi(msg, resposta);
                        }
                    });
                }
            });
        }
    }

    protected void onPostAlterarStatusTaxi(final String msgErro, final Serializable resposta)
    {
        // Override
    }

    @Override
    protected void mudarStatusTaxi(final boolean ocupado)
    {
        // configObj must already be loaded, which onResume does, since its registration token
        // becomes the user ID.
        alterarStatusTaxiObj = new AlterarStatusTaxiObj();
        alterarStatusTaxiObj.setStatus((ocupado ? StatusTaxiEnum.OCUPADO : StatusTaxiEnum.LIVRE).getData());
        alterarStatusTaxiObj.setTaxista_id(taxiObj.getTaxistaID());
        alterarStatusTaxiObj.setUser_id(configObj.getRegistroServidor().getToken());
        alterarStatusTaxiObj.setBotao_pressionado(true);

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // When enviar returns false the toggle is reverted the same way as in the
                // callback.
                if (!alterarStatusTaxiService.enviar(alterarStatusTaxiObj))
                    tbStatusTaxi.setChecked(StatusTaxiEnum.LIVRE.getData().equals(alterarStatusTaxiObj.getStatus()));
            }
        });
    }

    @Override
    protected void inicializarView()
    {
        // Services are prepared before the footer views get their listeners, so a toggle tap
        // always finds alterarStatusTaxiService.
        prepararAceitarCorridaService();
        prepararAlterarStatusTaxiService();
        super.inicializarView();
    }

    @Override
    public void onPause()
    {
        // Hides any status-change progress and stops this activity receiving messages while it is
        // in the background.
        super.onPause();
        isPaused = true;
        if (alterarStatusTaxiService != null)
            alterarStatusTaxiService.hideProgress();

        mc.removeClientReceiver(this);
    }

    @Override
    public void onResume()
    {
        // Loaded before super.onResume so the request and configuration are current even when a
        // logged-out resume returns early below.
        solObj = SolicitacaoSetupObj.carregar(this);
        configObj = ConfiguracaoObj.carregar(this);
        super.onResume();

        if (loggedOut)
            return;

        isPaused = false;

        // The toggle follows the saved status unless a confirmation dialog is open, which would
        // otherwise lose the driver's pending choice.
        if ((tbStatusTaxi != null) && (!confirmandoMudancaStatus))
        {
            tbStatusTaxi.setChecked(StatusTaxiEnum.OCUPADO == taxiObj.getStatus());
        }

        // Runs on every resume of a logged-in session.
        mc.iniciarServicos();
    }

}
