/*
 * Keeps a queue of finished rides in the private preferences file "SHARED_PREFS_FINALIZACAO" and
 * delivers them one at a time through SE_CorridaFinalizada polling targets. onStartCommand stores
 * the intent's ride as a FINALIZACAO_ entry. run waits 4 s, then repeatedly calls buscarProximoID
 * to load the highest pending id into the shared fields, builds a target for it and drives it
 * until it reports its duty done. A finished ride's entries are deleted. A ride that uses up its
 * tries gets its timeout counter raised, and the loop stops. The loop also ends and calls stopSelf
 * when no entry is left.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import br.com.belrenex.taxi.drivermachine.obj.GCM.Polling.FactoryPollingService;
import br.com.belrenex.taxi.drivermachine.obj.GCM.Polling.SE_CorridaFinalizada;
import br.com.belrenex.taxi.drivermachine.obj.shared.SharedPreferencesSet;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TaxiFinalizacaoCorridaAndroidService extends PollingService {
    /**
     * The prefixes sit in front of a 15-digit zero-padded id, so one ride owns several keys. Key
     * order follows numeric id order for ids of up to 15 digits.
     */
    private static final String PREFIXO = "FINALIZACAO_";
    private static final String PREFIXO_QTD_ERROS = "QTDERROSFINALIZACAO_";
    /**
     * This is a budget, not a count of calls: each execute costs 10 and each check on a running
     * target costs 3.
     */
    private static final int MAX_TRIES = 500;
    /**
     * This counts stopped runs per ride, stored under PREFIXO_QTD_ERROS.
     */
    private static final Integer MAX_TIMEOUT_TIMES = 40;


    /**
     * These fields are shared by onStartCommand, buscarProximoID and run; each buscarProximoID
     * overwrites them with the entry it picked.
     */
    private String taxistaID;
    private String solicitacaoID;
    private String lat, lng;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        // A null intent skips persisting, but entries saved earlier remain in preferences for run
        // to process.
        if (intent != null) {
            taxistaID = intent.getStringExtra("taxista_id");
            solicitacaoID = intent.getStringExtra("solicitacao_id");
            lat = intent.getStringExtra("latitude");
            lng = intent.getStringExtra("longitude");
            adicionarDadosNaoFinalizados();
        }
        return super.onStartCommand(intent, flags, startid);
    }

    /**
     * Each of the four removals uses the same padded id, so the entry and all its counters go
     * together.
     */
    public void excluirIDFinalizado(String solicitacaoID) {
        SharedPreferences sp = this.getSharedPreferences(
                "SHARED_PREFS_FINALIZACAO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        SharedPreferencesSet.removeStringSet(editor, prepararChaveSolicitacaoID(solicitacaoID));
        editor.remove(prepararChaveSolicitacaoID(solicitacaoID, PREFIXO_QTD_ERROS));

        editor.remove(prepararChaveSolicitacaoID(solicitacaoID,
                "ERROFINALIZACAO_"));
        editor.remove(prepararChaveSolicitacaoID(solicitacaoID,
                "DERROFINALIZACAO_"));

        Util.dlog("---- " + "SOLICITACAO ID = " + solicitacaoID + " EXCLUIDA DA LISTA -- " + this.getClass().getName());
        editor.commit();
    }

    /**
     * Sets the shared fields from the pending entry with the greatest key and returns true;
     * returns false when no FINALIZACAO_ key exists or the entry can't be parsed.
     */
    public boolean buscarProximoID() {
        SharedPreferences sp = this.getSharedPreferences(
                "SHARED_PREFS_FINALIZACAO", Context.MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();

        if (map == null || map.size() == 0) {
            Util.dlog("---- " + "SERVICO " + this.getClass().getName()
                    + "  NENHUM ID buscarProximoID");
            return false;
        }

        // Reset so that the catch block deletes only an id parsed during this call.
        solicitacaoID = null;
        try {
            TreeSet<String> tree = new TreeSet<String>();
            Set<String> keys = map.keySet();
            for (String key : keys) {
                if (key.startsWith(PREFIXO))
                    tree.add(key);
            }

            // With no pending rides, the leftover counter keys are cleared as well.
            if (tree.size() == 0) {
                SharedPreferences.Editor editor = sp.edit();
                for (String key : keys) {
                    editor.remove(key);
                }
                editor.commit();

                Util.dlog("---- " + "SERVICO " + this.getClass().getName()
                        + "  NENHUM ID buscarProximoID");

                return false;
            }

            String[] array = tree.toArray(new String[tree.size()]);
            Arrays.sort(array);
            // For example, the key "FINALIZACAO_000000000001234" gives "000000000001234", and
            // parseLong turns that into "1234".
            solicitacaoID = array[array.length - 1].split("_")[1];

            // REMOVE OS ZEROS A ESQUERDA ADICIONADOS NA CHAVE
            solicitacaoID = String.valueOf(Long.parseLong(solicitacaoID));
            // The stored value is "taxista_lat_lng", so a taxista id or coordinate containing "_"
            // would shift these parts.
            String[] array_dados = ((String) map.get(array[array.length - 1]))
                    .split("_");
            taxistaID = array_dados[0];
            lat = array_dados[1];
            lng = array_dados[2];
            return true;
        } catch (Exception e) {
            Util.dlog("---- " + "SERVICO " + this.getClass().getName()
                    + "  EXCEPTION buscarProximoID");
            // Dropping the bad entry keeps the next call from picking it again.
            if (solicitacaoID != null)
                excluirIDFinalizado(solicitacaoID);
            return false;
        }
    }

    /**
     * Needs a non-empty taxista id, solicitacao id and latitude; longitude is not checked. A
     * repeat id overwrites its earlier entry.
     */
    public void adicionarDadosNaoFinalizados() {
        if (Util.ehVazio(taxistaID) || Util.ehVazio(solicitacaoID)
                || Util.ehVazio(lat)) {
            return;
        }

        SharedPreferences sp = this.getSharedPreferences(
                "SHARED_PREFS_FINALIZACAO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(prepararChaveSolicitacaoID(), taxistaID + "_" + lat
                + "_" + lng);
        Util.dlog("---- " + "SOLICITACAO ID = " + solicitacaoID
                + " ADICIONADA NA LISTA " + this.getClass().getName());
        editor.commit();
    }

    /**
     * For example, with a stored count of 39 this call writes 40; the next call finds 40 and
     * deletes the whole ride.
     */
    private void tratarTimeout(String solicitacaoID) {
        String chaveQtdErros = prepararChaveSolicitacaoID(
                solicitacaoID, PREFIXO_QTD_ERROS);

        SharedPreferences sp = this.getSharedPreferences(
                "SHARED_PREFS_FINALIZACAO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // A missing key counts as 0.
        Integer current = sp.getInt(chaveQtdErros, 0);
        if (current >= MAX_TIMEOUT_TIMES) {
            this.excluirIDFinalizado(solicitacaoID);
            Util.dlog("---- " + "SOLICITACAO ID = " + solicitacaoID
                    + " REMOVIDA DA LISTA DE TIMEOUT E DA PERSISTENCIA "
                    + this.getClass().getName());
        } else {
            current++;
            editor.putInt(chaveQtdErros, current);
            Util.dlog("---- " + "SOLICITACAO ID = " + solicitacaoID
                    + " NA LISTA DE TIMEOUT " + current + " VEZ(ES) "
                    + this.getClass().getName());
        }
        editor.commit();
    }

    private String prepararChaveSolicitacaoID() {
        return prepararChaveSolicitacaoID(solicitacaoID, PREFIXO);
    }

    private String prepararChaveSolicitacaoID(String solicitacaoID) {
        return prepararChaveSolicitacaoID(solicitacaoID, PREFIXO);
    }

    /**
     * Relies on Util.padLeft padding to 15 characters with '0'; buscarProximoID depends on that
     * padding when it sorts and strips zeros.
     */
    private String prepararChaveSolicitacaoID(String solicitacaoID,
                                              String prefixo) {
        return prefixo + Util.padLeft(solicitacaoID, 15, '0');
    }

    public class LocalBinder extends Binder {
        /**
         * Lets a client that binds to the service reach this instance directly.
         */
        TaxiFinalizacaoCorridaAndroidService getService() {
            return TaxiFinalizacaoCorridaAndroidService.this;
        }
    }

    @Override
    public void run() {
        String MSG_ENCERRAR = "---- ENCERRANDO SERVICO - STOPSELF";
        int timeout = 0;
        SE_CorridaFinalizada target = null;
        stop = false;

        long timeAccumulator = 0;
        // Starting at -1 makes the first pass poll right away, since -1 < 0.
        int timeWaiting = -1;

        try {
            Thread.sleep(4 * 1000);
        } catch (Exception e) {
            stop = true;
        }

        while (!stop) {
            // A pass runs only once the sleeps measured since the last pass exceed the target's
            // own wait.
            if (timeWaiting < timeAccumulator) {
                if (target == null) {
                    if (!buscarProximoID()) {
                        stop = true;
                        continue;
                    }

                    target = (SE_CorridaFinalizada) FactoryPollingService
                            .getInstance().getServiceCorridaFinalizada(
                                    this,
                                    solicitacaoID,
                                    taxistaID,
                                    lat, lng
                            );
                }

                timeWaiting = target.getTimeWaitingNextPolling();

                // If the target never reports running, the 51st execute brings the count to 510
                // and the next pass takes the else branch.
                if (timeout <= MAX_TRIES) {
                    if (!target.isRunning()) {
                        if (target.isDutyCompleted()) {
                            // The next pass starts on a new target, because buscarProximoID picks
                            // the next remaining entry.
                            excluirIDFinalizado(target.getSolicitacaoID());
                            // recomeca com o proximo ID pendente
                            target = null;
                            timeout = 0;
                            timeWaiting = -1;
                            timeAccumulator = 0;
                            continue;
                        }

                        target.execute();
                        timeout += 10;
                    } else
                        timeout += 3;
                } else {
                    // The ride stays stored unless its counter was already at MAX_TIMEOUT_TIMES,
                    // so a later start tries it again.
                    tratarTimeout(target.getSolicitacaoID());
                    stop = true;
                }

                timeAccumulator = 0;
            }

            // Sleep de 1 seg
            try {
                long currentMillis = System.currentTimeMillis();
                Thread.sleep(TIME_SLICE);
                // Uses real elapsed time rather than TIME_SLICE, so a longer sleep counts in full.
                timeAccumulator += System.currentTimeMillis() - currentMillis;
            } catch (InterruptedException exception) {
                stop = true;
            }
        }


        Util.dlog(MSG_ENCERRAR);

        stopSelf();
    }
}
