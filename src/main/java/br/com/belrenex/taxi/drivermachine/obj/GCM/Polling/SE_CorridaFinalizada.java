/*
 * Drives the end-of-ride work for one solicitation as a chain of three numbered steps: step 0
 * reverse-geocodes the final coordinates and sends the destination address, step 1 fetches the
 * route from the backend, thins it and computes its length, and step 2 sends that distance.
 * callService dispatches on identificadorServico, and each step's asynchronous callback advances
 * the counter and calls callService again, so the steps run one after another until the counter
 * passes 2. A failed step is stored as its number in a string set in the SHARED_PREFS_FINALIZACAO
 * preferences, keyed by the solicitation ID, and an unsent distance is stored under a second key.
 * When execute finds stored failures, the run switches to recovery mode and reruns only the
 * recorded steps, clearing each record once its step succeeds.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM.Polling;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.mapa.ICallbackAddress;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.json.EnderecoDestinoObj;
import br.com.belrenex.taxi.drivermachine.obj.json.RegistroDistanciaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.TrajetoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.SharedPreferencesSet;
import br.com.belrenex.taxi.drivermachine.obj.telas.EnderecoObj;
import br.com.belrenex.taxi.drivermachine.servico.EnderecoDestinoTaxistaService;
import br.com.belrenex.taxi.drivermachine.servico.RegistroDistanciaService;
import br.com.belrenex.taxi.drivermachine.servico.TrajetoService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.servico.rota.BuscarDistanciaExecutor;
import br.com.belrenex.taxi.drivermachine.util.Util;
import br.com.belrenex.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * An instance is meant to be executed repeatedly: isRunning blocks overlapping runs, and
 * dutyCompleted stops further runs once a run ends with no stored failures.
 */
public class SE_CorridaFinalizada extends ServiceExecutor {

    /**
     * Prefix of the preferences key holding the set of failed step numbers for one solicitation,
     * for example {"0","2"}.
     */
    public final static String PREFIXO = "ERROFINALIZACAO_";
    /**
     * Prefix of the preferences key holding a computed distance that could not be sent, stored in
     * kilometres as text.
     */
    public final static String PREFIXO_DISTANCIA = "DERROFINALIZACAO_";

    /**
     * Step numbers already taken from the stored set during the current recovery run.
     * getProximoErroRegistrado skips these, so each recorded step is tried at most once per run,
     * and the default branch of callService resets this list to null.
     */
    private ArrayList<String> listaTentativasErros;
    /**
     * Minimum gap in meters between kept route points in retirarDadosRepetidos.
     */
    private static final int QTD_METERS_MINIMUM = 30;
    private static final int TIME_WAITING_UNTIL_NEXT_TRY = 60 * 1000;
    /**
     * True from execute until callService reaches its default branch; execute returns early while
     * it is set.
     */
    private boolean isRunning = false;
    /**
     * Set once per run in execute. True when stored failures exist, which makes callService take
     * step numbers from the stored set instead of counting up.
     */
    private boolean controleErro = false;
    /**
     * Current step: 0 is the address, 1 is route and distance, 2 is the distance upload, and any
     * other value ends the run. registraErro and excluirRegistroErro use it as the step number to
     * add or remove.
     */
    private int identificadorServico = 0;

    private String solicitacaoID;
    private String taxistaID;
    private String latitude;
    private String longitude;
    /**
     * Becomes true only when a run ends with no stored failures for this solicitation.
     */
    private boolean dutyCompleted = false;
    /**
     * Thinned route points handed to BuscarDistanciaExecutor.
     */
    private GPSDataObj[] listaCoordenadas;
    /**
     * Route length in kilometres from calcularDistancia; null until a calculation succeeds.
     */
    private Double distancia;

    /**
     * latitude and longitude are kept as text. They are parsed with Double.valueOf in step 0 and
     * sent trimmed as the destination coordinates.
     */
    public SE_CorridaFinalizada(Context context, String solicitacaoID, String taxistaID, String latitude, String longitude) {
        super(context);
        identificadorServico = 0;
        this.solicitacaoID = solicitacaoID;
        this.taxistaID = taxistaID;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getSolicitacaoID() {
        return solicitacaoID;
    }

    public boolean isDutyCompleted() {
        return dutyCompleted;
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public int getTimeWaitingNextPolling() {
        return TIME_WAITING_UNTIL_NEXT_TRY;
    }   //aguarda 1 minuto até a proxima tentativa

    @Override
    public void execute() {
        //se já está em execução ou se já finalizou
        if (isRunning || isDutyCompleted())
            return;

        // isRunning is set before any step starts, so a second execute call during the
        // asynchronous chain returns at the guard above.
        isRunning = true;
        // The counter is reset so a normal run starts at the address step; in recovery mode
        // callService overrides it straight away.
        identificadorServico = 0;
        super.execute();

        controleErro = verificarErro();
        if (controleErro) {
            Util.dlog("---- " + this.getClass().getName() + " - SOLICITACAO ID = " + solicitacaoID + " INICIANDO TRABALHOS DE FINALIZACAO CONTROLANDO ERRO ANTERIOR -------");
        } else {
            Util.dlog("---- " + this.getClass().getName() + " - SOLICITACAO ID = " + solicitacaoID + " INICIANDO TRABALHOS DE FINALIZACAO SEM ERRO ANTERIOR -------");
        }
        callService();
    }

    /**
     * Each step must end by advancing identificadorServico and calling this method again, either
     * from its callback or directly when the request cannot be started. A step that does neither
     * leaves isRunning true, and execute keeps returning early.
     */
    private void callService() {

        //identifica se possui o id e usa como identificador
        if (controleErro)
            identificadorServico = getProximoErroRegistrado();

        switch (identificadorServico) {
            case 0:
                enviarEnderecoDestino();
                break;
            case 1:
                buscarTrajetoCalcularDistancia();
                break;
            case 2:
                enviarDistancia();
                break;
            default:
                // With no stored failures left the solicitation is done; otherwise the pending
                // steps wait for the next execute call.
                dutyCompleted = !verificarErro();
                if (dutyCompleted) {
                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - TUDO OK");
                } else {
                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - FICARAM PENDENCIAS PARA O PROXIMO CICLO DE EXECUÇÃO");
                }
                // Cleared so that the next run may try every stored step again.
                listaTentativasErros = null;
                isRunning = false;
                break;
        }
    }

    /**
     * Step 0. The reverse geocoding callback either hands off to the send, whose service callback
     * advances the chain, or records the failure and advances at once. A bad coordinate string
     * makes Double.valueOf throw, which lands in the catch and is handled the same way.
     */
    private void enviarEnderecoDestino() {
        final EnderecoDestinoTaxistaService enderecoDestinoService = new EnderecoDestinoTaxistaService(context, new ICallback() {
            @Override
            public void callback(String requestID, Serializable result) {
                // A null result, or one that reports failure, records step 0. Success in recovery
                // mode removes the step 0 record. Either way the chain moves on.
                if (result != null) {
                    if (!((DefaultObj) result).isSuccess()) {
                        Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 2 - ENVIANDO ENDEREÇO - ERRO");
                        registraErro();
                    } else {
                        Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 2 - ENVIANDO ENDEREÇO - OK");
                        if (controleErro)
                            excluirRegistroErro();
                    }
                } else {
                    registraErro();
                }
                identificadorServico++;
                callService();
            }
        });

        // Both the address lookup and the later send are posted to the main looper through this
        // handler.
        final Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {

                LocationGooglePlayRetriever instance = LocationGooglePlayRetriever.getInstance(context);
                try {
                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 1 - BUSCANDO ENDERECO LOC. REVERSA - INICIANDO - LAT:" + latitude + " - LNG:" + longitude);
                    // The object from EnderecoObj.getInstance() is flagged before the lookup. In
                    // the callback, the flag on the returned address only changes which log line
                    // is written, and it is cleared before the address is used.
                    EnderecoObj.getInstance().setFinishing(true);
                    instance.getEndereco(context, Double.valueOf(latitude), Double.valueOf(longitude), new ICallbackAddress() {
                        @Override
                        public void callback(final EnderecoObj endereco) {
                            if ((endereco != null) && !Util.ehVazio(endereco.getEndereco())) {
                                if (!endereco.isFinishing()) {
                                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 1 - BUSCANDO ENDERECO LOC. REVERSA - ERRO CONTORNADO");
                                } else {
                                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 1 - BUSCANDO ENDERECO LOC. REVERSA - OK - " + endereco.getEndereco());
                                }

                                endereco.setFinishing(false);
                                final EnderecoDestinoObj obj = new EnderecoDestinoObj();
                                obj.setUser_id(confObj.getRegistroServidor().getToken());
                                obj.setId(solicitacaoID);
                                obj.setEndereco_destino(endereco.getEndereco().trim());
                                obj.setComplemento_destino(endereco.getComplemento().trim());
                                obj.setBairro_destino(endereco.getBairro().trim());
                                obj.setCidade_destino(endereco.getCidade().trim());

                                // A missing state value makes trim throw, so the state is sent as
                                // an empty string instead.
                                try {
                                    obj.setUf_destino(endereco.getUf().trim());
                                } catch (Exception e) {
                                    obj.setUf_destino("");
                                }

                                if (endereco.getCep() == null) {
                                    obj.setCep_destino("");
                                }
                                else {
                                    obj.setCep_destino(endereco.getCep().trim());
                                }

                                obj.setLat_destino(latitude.trim());
                                obj.setLng_destino(longitude.trim());

                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 2 - ENVIANDO ENDEREÇO - INICIANDO");
                                        // A false return from enviar is treated as a failed step
                                        // here: the failure is recorded and the chain is advanced
                                        // directly.
                                        if (!enderecoDestinoService.enviar(obj)) {
                                            registraErro();
                                            identificadorServico++;
                                            callService();
                                        }
                                    }
                                });
                            } else {
                                Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 1 - BUSCANDO ENDERECO LOC. REVERSA - ERRO");
                                registraErro();
                                identificadorServico++;
                                callService();
                            }
                        }
                    });
                } catch (Exception e) {
                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 1 - BUSCANDO ENDERECO LOC. REVERSA - ERRO INESPERADO");
                    registraErro();
                    identificadorServico++;
                    callService();
                }
            }
        });
    }

    /**
     * Step 2. The distance comes from buscarDistanciaCalculada, which prefers a value saved by an
     * earlier failed upload over the one computed in this run. When the upload fails, the distance
     * is saved so a later recovery run can resend it without recomputing the route.
     */
    private void enviarDistancia() {
        RegistroDistanciaService service = new RegistroDistanciaService(context, new ICallback() {
            @Override
            public void callback(String requestID, Serializable result) {
                if (result != null) {
                    if (((RegistroDistanciaObj) result).isSuccess()) {
                        Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 5 - ENVIANDO DISTANCIA CALCULADA AO BACKEND - OK");

                        // In recovery mode both the step 2 record and the saved distance are
                        // dropped.
                        if (controleErro) {
                            excluirRegistroErro();
                            excluirRegistroDistancia();
                        }

                    } else {
                        Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 5 - ENVIANDO DISTANCIA CALCULADA AO BACKEND - ERRO");
                        registrarDistanciaCalculada();
                        registraErro();
                    }
                } else {
                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 5 - ENVIANDO DISTANCIA CALCULADA AO BACKEND - ERRO");
                    registrarDistanciaCalculada();
                    registraErro();
                }

                identificadorServico++;
                callService();
            }
        });

        service.setShowProgress(false);

        distancia = buscarDistanciaCalculada();
        // With no distance at all there is nothing to send. In recovery mode the step 2 record and
        // the saved distance are dropped, and callService, which in that mode picks the next
        // stored step itself, takes over. In a normal run step 2 is recorded as failed.
        if (distancia == null) {
            if (controleErro) {
                excluirRegistroErro();
                excluirRegistroDistancia();
                identificadorServico--;
                callService();
            } else {
                registraErro();
                identificadorServico++;
                callService();
            }
            return;
        }

        RegistroDistanciaObj obj = new RegistroDistanciaObj();
        obj.setUser_id(confObj.getRegistroServidor().getToken());
        obj.setDistancia(String.valueOf(distancia));
        obj.setTaxista_id(taxistaID);
        obj.setId(solicitacaoID);
        Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 5 - ENVIANDO DISTANCIA CALCULADA AO BACKEND - INICIANDO");
        // Same handling as an unsuccessful callback, but the chain is advanced here.
        if (!service.enviar(obj)) {
            Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 5 - ENVIANDO DISTANCIA CALCULADA AO BACKEND - ERRO");
            registrarDistanciaCalculada();
            registraErro();
            identificadorServico++;
            callService();
        }
    }

    /**
     * Each input pair is [longitude, latitude]. A point is dropped when it lies under
     * QTD_METERS_MINIMUM meters from the last kept point, measured with
     * Util.calcularDistanciaMetrosByLongLat. The first two points are always kept because of the i
     * > 1 test. Example: for A, then B 10 m from A, C 10 m from B and D 40 m from B, the result is
     * A, B, D. An empty input gives an empty array.
     */
    private GPSDataObj[] retirarDadosRepetidos(final Double[][] coordenadas) {
        final ArrayList<GPSDataObj> list = new ArrayList<>();

        Double[] anterior = null;
        for (int i = 0; i < coordenadas.length; i++) {
            Double[] atual = coordenadas[i];

            Double lng = atual[0];
            Double lat = atual[1];

            if (anterior != null) {
                final double latAnterior = anterior[1];
                final double lngAnterior = anterior[0];
                final double distanciaMetros = Util.calcularDistanciaMetrosByLongLat(lngAnterior, lng, latAnterior, lat);
                if ((distanciaMetros < QTD_METERS_MINIMUM) && (i > 1))
                    continue;
            }

            list.add(new GPSDataObj(lng, lat));
            // Only kept points become the reference, so short moves are thinned rather than lost.
            // In a straight line of points 10 m apart after B, the point 30 m past B is the next
            // one kept.
            anterior = atual;

        }

        Util.dlog("---- " + this.getClass().getName() + " - SOLICITACAO ID = " + solicitacaoID + " TRAJETO COM " + list.size() + " PONTOS");
        return list.toArray(new GPSDataObj[list.size()]);
    }

    /**
     * Step 1 works in two stages: the backend route request, then calcularDistancia. On success
     * this callback does not advance the chain; calcularDistancia's callback does.
     */
    private void buscarTrajetoCalcularDistancia() {

        final TrajetoService service = new TrajetoService(context, new ICallback() {
            @Override
            public void callback(String requestID, Serializable result) {

                if (result != null) {
                    TrajetoObj obj = (TrajetoObj) result;
                    if (obj.isSuccess()) {
                        Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 3 - RECUPERANDO TRAJETO DO BACKEND - OK");
                        listaCoordenadas = retirarDadosRepetidos(obj.getResponse());
                        calcularDistancia();
                    } else {
                        Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 3 - RECUPERANDO TRAJETO DO BACKEND - ERRO");
                        registraErro();
                        identificadorServico++;
                        callService();
                    }
                } else {
                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 3 - RECUPERANDO TRAJETO DO BACKEND - ERRO");
                    registraErro();
                    identificadorServico++;
                    callService();
                }
            }
        });

        service.setShowProgress(false);

        TrajetoObj obj = new TrajetoObj();
        obj.setUser_id(confObj.getRegistroServidor().getToken());
        obj.setId(solicitacaoID);
        Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 3 - RECUPERANDO TRAJETO DO BACKEND - INICIANDO");
        if (!service.enviar(obj)) {
            Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 3 - RECUPERANDO TRAJETO DO BACKEND - ERRO");
            registraErro();
            identificadorServico++;
            callService();
        }
    }

    /**
     * The executor runs on a new thread. Its result is taken as whole meters and stored in
     * kilometres, so 12345 becomes 12.345. Success in recovery mode removes the step 1 record; a
     * null result records step 1 as failed.
     */
    private void calcularDistancia() {
        BuscarDistanciaExecutor executor = new BuscarDistanciaExecutor(listaCoordenadas, context, new ICallback() {
            @Override
            public void callback(String requestID, Serializable result) {
                if (result != null) {
                    int metros = ((Integer) result).intValue();
                    distancia = Double.valueOf(metros);
                    distancia = distancia / 1000;
                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 4 - CALCULANDO DISTANCIA NO GOOGLE - OK - " + String.valueOf(distancia) + " Km");
                    if (controleErro)
                        excluirRegistroErro();
                } else {
                    Util.dlog("------------- SOL. ID " + solicitacaoID + " - FINALIZANDO CORRIDA - PASSO 4 - CALCULANDO DISTANCIA NO GOOGLE - ERRO");
                    registraErro();
                }
                identificadorServico++;
                callService();
            }
        });

        Thread t = new Thread(executor);
        t.start();
    }

    /**
     * True when the stored set for this solicitation exists and holds at least one entry. An empty
     * set yields false because the loop never returns.
     */
    private boolean verificarErro() {
        return getProximoErroRegistrado(true).intValue() >= 0;
    }

    private Integer getProximoErroRegistrado() {
        return getProximoErroRegistrado(false);
    }

    /**
     * Reads the stored step set; a missing key, or any exception while reading or casting it,
     * gives -1. With apenasVerificar it returns 1 for any entry without touching
     * listaTentativasErros. Otherwise it returns the first entry in TreeSet order that is not yet
     * in listaTentativasErros and marks it as tried. The stored entries come only from steps 0 to
     * 2, so string order matches step order.
     */
    private Integer getProximoErroRegistrado(boolean apenasVerificar) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS_FINALIZACAO", Context.MODE_PRIVATE);
        TreeSet<String> list;
        try {
            list = (TreeSet<String>) SharedPreferencesSet.getStringSet(sharedPreferences, prepararChaveSolicitacaoID(), null);
            if (list == null) {
                Util.dlog("---- " + this.getClass().getName() + " - NENHUM REGISTRO ERRO IDENTIFICADOR PARA RECUPERAR");
                return -1;
            }
        } catch (Exception e) {
            Util.dlog("---- PROTEÇÃO ACIONADA - NENHUM REGISTRO ERRO IDENTIFICADOR PARA RECUPERAR");
            return -1;
        }

        if (listaTentativasErros == null)
            listaTentativasErros = new ArrayList<>();

        for (String identificador : list) {

            if (apenasVerificar) {
                Util.dlog("---- " + this.getClass().getName() + " - VERIFICADO QUE TEM ERRO PARA RECUPERAR");
                return 1;
            }

            if (!listaTentativasErros.contains(identificador)) {
                Util.dlog("---- " + this.getClass().getName() + " - REGISTRO ERRO IDENTIFICADOR RECUPERADO: " + identificador);
                listaTentativasErros.add(identificador);
                return Integer.valueOf(identificador);
            }
        }

        Util.dlog("---- " + this.getClass().getName() + " - NENHUM REGISTRO ERRO IDENTIFICADOR PARA RECUPERAR");
        return -1;
    }

    /**
     * The ID goes through Integer.parseInt, so "42" and "042" share a key, and a non-numeric ID
     * throws NumberFormatException. The number is then formatted by Util.padLeft with width 15 and
     * pad character '0'.
     */
    private String prepararChaveSolicitacaoID(final String prefixo) {
        return prefixo + Util.padLeft(Integer.parseInt(solicitacaoID), 15, '0');
    }

    private String prepararChaveSolicitacaoID() {
        return prepararChaveSolicitacaoID(SE_CorridaFinalizada.PREFIXO);
    }

    /**
     * Removes the current step number by rebuilding the set without that entry. For example,
     * {"0","2"} at step 0 becomes {"2"}. When nothing is left the key itself is removed, so
     * verificarErro then sees no record.
     */
    private void excluirRegistroErro() {
        final String chaveSolicitacaoID = prepararChaveSolicitacaoID();

        final SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS_FINALIZACAO", Context.MODE_PRIVATE);
        TreeSet<String> list;

        try {
            list = (TreeSet<String>) SharedPreferencesSet.getStringSet(sharedPreferences, chaveSolicitacaoID, null);
            if (list == null) {
                Util.dlog("---- " + this.getClass().getName() + " - NENHUM REGISTRO ERRO IDENTIFICADOR PARA EXCLUIR");
                return;
            }
        } catch (Exception e) {
            Util.dlog("---- PROTEÇÃO ACIONADA - NENHUM REGISTRO ERRO IDENTIFICADOR PARA EXCLUIR");
            return;
        }

        String stringIdentificadorServico = String.valueOf(identificadorServico);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        TreeSet<String> updatedList = new TreeSet<>();

        for (String identificador : list) {

            if (!stringIdentificadorServico.equals(identificador)) {
                updatedList.add(identificador);
            }
        }

        if (updatedList.size() > 0) {
            SharedPreferencesSet.putStringSet(editor, chaveSolicitacaoID, updatedList);
            Util.dlog("---- " + this.getClass().getName() + " - REGISTRO ERRO IDENTIFICADOR EXCLUIDO: " + identificadorServico + " --- SOBRARAM: " + updatedList.size());
        } else {
            Util.dlog("---- " + this.getClass().getName() + " - REGISTRO ERRO IDENTIFICADOR EXCLUIDO COMPLETAMENTE: " + chaveSolicitacaoID);
            editor.remove(chaveSolicitacaoID);
        }
        editor.commit();
    }

    /**
     * Adds the current step number to the stored set, starting a new set when the key is missing
     * or unreadable. Recording the same step twice leaves one entry.
     */
    private void registraErro() {
        final String chaveSolicitacaoID = prepararChaveSolicitacaoID();

        final SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS_FINALIZACAO", Context.MODE_PRIVATE);
        TreeSet<String> list;

        try {
            list = (TreeSet<String>) SharedPreferencesSet.getStringSet(sharedPreferences, chaveSolicitacaoID, null);
            if (list == null) {
                list = new TreeSet<>();
            }
        } catch (Exception e) {
            list = new TreeSet<>();
        }

        list.add(String.valueOf(identificadorServico));
        Util.dlog("---- " + this.getClass().getName() + " - REGISTRO ERRO IDENTIFICADOR ADICIONADO: " + identificadorServico);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        SharedPreferencesSet.putStringSet(editor, chaveSolicitacaoID, list);
        // commit writes synchronously, so a following read in the same chain already sees the
        // change.
        editor.commit();
    }

    /**
     * Saves the distance only when one exists. Its key uses PREFIXO_DISTANCIA, so it is stored
     * next to the step set, not inside it.
     */
    private void registrarDistanciaCalculada() {
        if (distancia == null) {
            return;
        }
        final String chaveDistancia = prepararChaveSolicitacaoID(PREFIXO_DISTANCIA);
        final SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFS_FINALIZACAO", Context.MODE_PRIVATE).edit();
        Util.dlog("---- " + this.getClass().getName() + " - REGISTRO DISTANCIA ERRO ADICIONADO: " + distancia);
        editor.putString(chaveDistancia, String.valueOf(distancia));
        editor.commit();
    }

    /**
     * Called together with removing the step 2 record, so a saved distance does not outlive its
     * pending upload.
     */
    private void excluirRegistroDistancia() {
        final String chaveDistancia = prepararChaveSolicitacaoID(PREFIXO_DISTANCIA);
        final SharedPreferences.Editor editor = context.getSharedPreferences("SHARED_PREFS_FINALIZACAO", Context.MODE_PRIVATE).edit();
        Util.dlog("---- " + this.getClass().getName() + " - REGISTRO DISTANCIA ERRO EXCLUIDO: " + chaveDistancia);
        editor.remove(chaveDistancia);
        editor.commit();
    }

    /**
     * A saved value wins over the in-memory one. When nothing is saved, or the saved text does not
     * parse, the in-memory distancia is returned, which may be null.
     */
    private Double buscarDistanciaCalculada() {
        final String chaveDistancia = prepararChaveSolicitacaoID(PREFIXO_DISTANCIA);
        final SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS_FINALIZACAO", Context.MODE_PRIVATE);
        String gravado = sharedPreferences.getString(chaveDistancia, null);

        if (Util.ehVazio(gravado)) {
            Util.dlog("---- " + this.getClass().getName() + " - DISTANCIA NORMAL: " + distancia);
            return distancia;
        }

        try {
            Util.dlog("---- " + this.getClass().getName() + " - DISTANCIA GRAVADA POR ERRO: " + gravado);
            return Double.valueOf(gravado);
        } catch (Exception e) {
            return distancia;
        }
    }
}
