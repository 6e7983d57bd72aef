/*
 * Records push registration state in the saved configuration and reports the registration id to a
 * server. Each report is a GET with the id appended to the URL, sent on a new thread, after which
 * the configuration is saved. comunicacaoServidor sends the request up to five times until it gets
 * HTTP 200.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;

import java.net.URI;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GCMConfiguration {

	private static final String URL_GCM_REGISTRATION = "http://10.0.2.2:8080/webTest/GCM?regId=";
	private static final String URL_GCM_UNREGISTRATION = "http://10.0.2.2:8080/webTest/GCM?regId=";
	/**
	 * Holds the configuration loaded by the latest onRegistered or onUnregistered call; the
	 * background thread saves this shared field.
	 */
	private static ConfiguracaoObj conf;



    public static void onRegistered(final Context ctx, final String regId) {
        conf = ConfiguracaoObj.carregar(ctx);
        // The flag and the timestamp are set before the request is sent, and the request's result
        // does not change them.
        conf.getRegistroServidor().setGCMRegistroServidorOk(true);
		conf.getRegistroServidor().setUltimaTentativa(new Date());

        // chamar serviço para informar ao server o novo regId
        new Thread(new Runnable() {
			public void run() {
                comunicacaoServidor(URL_GCM_REGISTRATION + regId);

				conf.salvar(ctx);
			}
		}).start();
    }

    public static void onUnregistered(final Context ctx, final String regId) {
    	//recuperar configuração.
        conf = ConfiguracaoObj.carregar(ctx);
        conf.getRegistroServidor().setGCMRegistroServidorOk(false);
        conf.getRegistroServidor().setToken("");
        // chamar serviço para informar ao server o regId removido
        new Thread(new Runnable() {
    		public void run() {
    	        comunicacaoServidor(URL_GCM_UNREGISTRATION + regId);

				// On unregistration the timestamp is only written after the request finishes, just
				// before saving.
				conf.getRegistroServidor().setUltimaTentativa(new Date());
				conf.salvar(ctx);
    		}
    	}).start();
    }

	/**
	 * Returns true only when a response has status 200. For example, responses of 500, 500 and 200
	 * take three tries and give true, while five non-200 responses give false. Any exception stops
	 * the retries and gives false, and the connection manager is shut down in every case.
	 */
	private static boolean comunicacaoServidor(String url) {
		HttpClient httpclient = new DefaultHttpClient();

        try {
            int status = 0;
            URI uri = new URI(url);
            HttpGet httpGet = new HttpGet(uri);

            int tentativas=0;

            // até 5 tentativas enquanto o servidor não responder 200
            while (tentativas < 5 && status != 200) {
                HttpResponse response = httpclient.execute(httpGet);
                status = response.getStatusLine().getStatusCode();

                tentativas++;
            }
            
            if(status == 200){
            	return true;
            }
        } catch (Exception e) {
        } finally {
             httpclient.getConnectionManager().shutdown();
        }
        
        return false;
	}
}
