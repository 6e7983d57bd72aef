/*
 * Polling task that reports the driver's status to the backend through AlterarStatusTaxiService.
 * Before sending it records Crashlytics context, then stops if GPS is off, a send is still in
 * flight, or the status is TRANSICAO. An accepted order forces the status to OCUPADO, which is
 * reported once per solicitation ID. A static isRunning flag, cleared by the callback or a
 * timeout, stops overlapping sends.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.AlterarStatusTaxiObj;
import br.com.belrenex.taxi.drivermachine.servico.AlterarStatusTaxiService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.Util;
import br.com.belrenex.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.sql.Timestamp;

public class SE_AlterarStatusTaxi extends ServiceExecutor {
    /**
     * 3 * 60 * 1000 = 180000 ms, returned as the polling interval.
     */
    private static final int TIME_WAITING_UNTIL_NEXT_POLLING = 3 * 60 * 1000;// 3 minutos
    /**
     * Set only for non-accepted orders; cleared in the callback, when enviar returns false, or
     * once DOIS_MINUTOS have passed since lastRunningFalse.
     */
    private static Boolean isRunning = false;
    private static long lastRunningFalse;
    /**
     * Holds the solicitation ID whose OCUPADO status the backend confirmed.
     */
    private String solIDBackendAvisadoStatusOcupado = "";

    public SE_AlterarStatusTaxi(Context context) {
        super(context);
    }

    @Override
    public void execute() {
        super.execute();
        Crashlytics.setString("status", taxiSetupObj.getStatus().getData());
        Crashlytics.setString("solicitacao_id", solObj.getSolicitacaoID());
        Crashlytics.setString("solicitacao_status", solObj.getSolicitacao().getStatusSolicitacao().getStatus());
        Crashlytics.setString("solIDBackendAvisadoStatusOcupado", solIDBackendAvisadoStatusOcupado);
        Crashlytics.setString("lastHitted", new Timestamp(lastHit).toString());

        // Evitar envio de status quando o GPS estiver desligado
        if (!LocationGooglePlayRetriever.getInstance(context).isGPSEnabled(context)) {
            Crashlytics.log("Não enviando status.\nMotivo: GPS desativado.");
            // Logs a non-fatal exception so the message and keys above get reported.
            Crashlytics.logException(new Exception());
            return;
        }

        // Evitar envio de status se a função ainda estiver executando.
        if (isRunning) {
            // Example: with lastRunningFalse at t and now past t + DOIS_MINUTOS, the stuck flag is
            // cleared and sending goes on.
            long diff = System.currentTimeMillis() - lastRunningFalse;
            if (diff > DOIS_MINUTOS) {// 2 minutos
                isRunning = false;
            } else {
                Crashlytics.log("Não enviando status.\nMotivo: IsRunning com menos de 2 minutos.");
                Crashlytics.logException(new Exception());
                return;
            }
        }

        // Caso esteja em transição, evitar o envio de status.
        if (StatusTaxiEnum.TRANSICAO.equals(taxiSetupObj.getStatus())) {
            Crashlytics.log("Não enviando status.\nMotivo: Em transição.");
            Crashlytics.logException(new Exception());
            return;
        }
        // Stamped only after all guards pass, just before isRunning may be set.
        lastRunningFalse = System.currentTimeMillis();

        // Obter status atual da solicitação para uso também no retorno do serviço.
        final String statusSolicitacao = solObj.getSolicitacao().getStatusSolicitacao().getStatus();

        if (solObj.isOrderAccepted(statusSolicitacao)) {
            taxiSetupObj.setStatus(StatusTaxiEnum.OCUPADO);
            // Sends OCUPADO only when no ID is recorded or the order changed, so each accepted
            // order is reported once after success. This branch leaves isRunning untouched.
            if (Util.ehVazio(solIDBackendAvisadoStatusOcupado) || !solIDBackendAvisadoStatusOcupado.equals(solObj.getSolicitacaoID())) {
                Util.dlog("------ AVISANDO STATUS OCUPADO AO BACKEND -------");
            } else {
                Crashlytics.log("Não enviando status.\nMotivo: Prevenção de mudança de status com corrida em andamento.");
                return;
            }
        } else {
            // Clearing the ID lets a later acceptance of the same order be reported again.
            solIDBackendAvisadoStatusOcupado = "";
            isRunning = true;
        }

        AlterarStatusTaxiObj alterarStatusTaxiObj = new AlterarStatusTaxiObj();
        alterarStatusTaxiObj.setUser_id(confObj.getRegistroServidor().getToken());
        alterarStatusTaxiObj.setTaxista_id(taxiSetupObj.getTaxistaID());
        // Carries OCUPADO if the branch above forced it.
        alterarStatusTaxiObj.setStatus(taxiSetupObj.getStatus().getData());

        AlterarStatusTaxiService alterarStatusTaxiService = new AlterarStatusTaxiService(context, new ICallback() {
            @Override
            public void callback(String identificador, Serializable s) {
                // On a null response or failure the ID stays unset, so the next poll retries
                // OCUPADO.
                if (s != null) {
                    if (((AlterarStatusTaxiObj) s).isSuccess()) {
                        // Checks the status captured before sending, not the current one.
                        if (solObj.isOrderAccepted(statusSolicitacao)) {
                            Util.dlog("------ AVISADO STATUS DE OCUPADO AO BACKEND APÓS CORRIDA ACEITA -------");
                            solIDBackendAvisadoStatusOcupado = solObj.getSolicitacaoID();
                        }
                    }
                }

                // Cleared whatever the outcome, so the next poll can send.
                isRunning = false;
            }
        });
        alterarStatusTaxiService.setShowProgress(false);

        // If enviar returns false, the flag is cleared here so the next poll is not held back
        // until the DOIS_MINUTOS timeout.
        if (!alterarStatusTaxiService.enviar(alterarStatusTaxiObj)) {
            isRunning = false;
        }
    }

    @Override
    public int getTimeWaitingNextPolling() {
        return TIME_WAITING_UNTIL_NEXT_POLLING;
    }
}
