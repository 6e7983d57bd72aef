package br.com.belrenex.taxi.drivermachine.servico.rota;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BuscarRotaRunnable implements Runnable {
    private static final String URL_BASICA = "https://maps.googleapis.com/maps/api/directions/json?";
    /**
     * Constantes utilizadas para passar a configuração para o Google Directions API
     */
    private static String URL_ORIGEM = "origin=";
    private static String URL_DESTINO = "&destination=";
    private static String URL_CHAVE = "&key=";
    private static String URL_SUFIXO = "&mode=driving&alternatives=false&units=metric&sensor=false";
    private static String URL_WAYPOINTS = "&waypoints=";
    private ICallback callback;
    private GPSDataObj origem;
    private GPSDataObj destino;
    private GPSDataObj[] waypoints;
    private RotasObj rotas;
    private Context context;

    /**
     * Construtor para o objeto que vai fazer a busca da rota no Google Directions API
     *
     * @param origem   posição da origem do trajeto
     * @param destino  posição do destino do trajeto
     * @param context  contexto da aplicação
     * @param callback controllerCallback chamada para função a ser executada ao final do processamento
     */
    public BuscarRotaRunnable(GPSDataObj origem, GPSDataObj destino, Context context, ICallback callback) {
        // Waypoints stay null here, so run() builds a URL without the waypoints parameter.
        this.origem = origem;
        this.destino = destino;
        this.callback = callback;
        this.context = context;
    }

    /**
     * Construtor para o objeto que vai fazer a busca da rota no Google Directions API
     *
     * @param origem    posição da origem do trajeto
     * @param destino   posição do destino do trajeto
     * @param waypoints array contendo os waypoints do trajeto
     * @param context   contexto da aplicação
     * @param callback  controllerCallback chamada para função a ser executada ao final do processamento
     */
    public BuscarRotaRunnable(GPSDataObj origem, GPSDataObj destino, GPSDataObj[] waypoints, Context context, ICallback callback) {
        this.origem = origem;
        this.destino = destino;
        this.callback = callback;
        this.waypoints = waypoints;
        this.context = context;
    }

    /**
     * Faz a chamada ao Google Directions API e repassa a rota obtida ao callback
     * (null se a thread foi interrompida durante a leitura)
     */
    @Override
    public void run() {
        String url = URL_BASICA + URL_ORIGEM + origem.getLatitudeString() + "," + origem.getLongitudeString()
                + URL_DESTINO
                + destino.getLatitudeString() + "," + destino.getLongitudeString();

        // A null array and an empty array both omit the waypoints parameter. The suffix always
        // goes last.
        if (waypoints == null || waypoints.length == 0) {
            url += URL_SUFIXO;
        } else {
            url += URL_WAYPOINTS + transformWayPoints() + URL_SUFIXO;
        }

        Util.dlog(url);

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        boolean finalizar = false;

        // A new RotasObj on every run keeps the error flag from an earlier run from carrying over.
        rotas = new RotasObj();

        StringBuilder data = null;
        try {
            URL theUrl = new URL(url);
            urlConnection = (HttpURLConnection) theUrl.openConnection();
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            data = new StringBuilder(8192);
            String linha;

            // The interrupt is checked once per line. The line read in that same pass is still
            // appended before the loop stops. Thread.interrupted() also clears the thread's
            // interrupt flag.
            while ((linha = reader.readLine()) != null && !finalizar) {
                finalizar = Thread.interrupted();
                data.append(linha);
            }
        } catch (Exception ex) {
            // Any failure only sets the error flag. The callback still receives rotas.
            rotas.setErro(true);
        } finally {
            try {
                if (reader != null) reader.close();
                if (urlConnection != null) urlConnection.disconnect();

                // data is null only when an exception occurred before it was built, and then the
                // error flag is set. So this check also protects toString. Exceptions from
                // calcularRota are discarded.
                if (!rotas.isErro() && !finalizar) {
                    rotas.calcularRota(data.toString());
                }
            } catch (Exception ex) {
            }
        }

        try {
            // An interrupted run passes null instead of a partial route. Exceptions thrown by the
            // callback are swallowed.
            if (!finalizar) {
                callback.callback(null, rotas);
            } else {
                callback.callback(null, null);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Joins the points as "lat1,lng1|lat2,lng2". The "|" goes only between entries.
     */
    private String transformWayPoints() {
        StringBuilder sb = new StringBuilder();
        for (GPSDataObj obj : waypoints) {
            if (sb.length() > 0) {
                sb.append("|");
            }
            sb.append(obj.getLatitudeString());
            sb.append(",");
            sb.append(obj.getLongitudeString());
        }

        return sb.toString();
    }
}
