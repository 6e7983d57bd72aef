/*
 * Handles FCM token changes and incoming pushes. onNewToken saves the token in the
 * server-registration record of ConfiguracaoObj, marks that registration as done, stamps the
 * attempt time and the app version, saves the record, and forwards the token to MessageController.
 * onMessageReceived parses the payload, decides through a chain of checks whether to show it, and
 * if so hands it on the main thread to one MessageController handler chosen by push type.
 */
package br.com.belrenex.taxi.drivermachine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.belrenex.taxi.drivermachine.obj.GCM.PushObjFactory;
import br.com.belrenex.taxi.drivermachine.obj.GCM.PushPayloadObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.RejeitarListSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

public class TxmFirebaseMessagingService extends FirebaseMessagingService {

	public static final int NOTIFICATION_ID = 1;
	
	public String push_token;
	/**
	 * This is reassigned from the shared instance on every message, so it always holds the current
	 * rejection list.
	 */
	private RejeitarListSetupObj listaIdsRejeitados;
	
	@Override
	public void onNewToken(String token) {		
		super.onNewToken(token);
		this.push_token = token;
		
		ConfiguracaoObj configuracaoObj = ConfiguracaoObj.carregar(this);
		configuracaoObj.getRegistroServidor().setToken(token);
		configuracaoObj.getRegistroServidor().setGCMRegistroServidorOk(true);
		configuracaoObj.getRegistroServidor().setUltimaTentativa(new Date());
		configuracaoObj.setVersion(ManagerUtil.getAppVersionCode(this));
		configuracaoObj.salvar(this);
		
		MessageController.getInstance(this).instanceIdFromFCMArrived(new FcmToken(token));
	}
	
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d("FCMDBG", "From: " + message.getFrom());
        final PushPayloadObj pobj = PushObjFactory.createPushObj(message);
        
        // Setup is loaded fresh for each message, so the login check uses the state saved when the
        // push arrives. The Runnable reads the same object later.
        final TaxiSetupObj taxiSetup = TaxiSetupObj.carregar(getApplicationContext());

        listaIdsRejeitados = RejeitarListSetupObj.getInstance();

        /*
            VERIFICAÇÕES DE EXIBIÇÃO DE PUSH
         */

        boolean isToExibe = true;

        // Verifica a validade do push
        if (PushObjFactory.pushIsExpired(pobj)){
            isToExibe = false;
        } // Mensagem TXMWA sempre é exibida
        else if (PushObjFactory.isTXMWAMessagePush(pobj)){
            isToExibe = true;
        } // o taxista está logado, exibe push
        else if (taxiSetup.getLogado()) {
        	// Push de ponto de apoio é sempre exibido;
        	// demais pushes só se a solicitação não tiver sido rejeitada
            if (PushObjFactory.isPontoApoioPush(pobj)) {
                isToExibe = true;
            } else if (listaIdsRejeitados.isSolicitacaoIDRejected(pobj.getId())) {
                isToExibe = false;
            }
        } // o taxista NÃO está logado, diferente de messageAlert e de logSolicitacao NÃO exibe push
        else if (!PushObjFactory.isMessageAlert(pobj) && !PushObjFactory.isLogSolicitacaoPush(pobj)) {
            isToExibe = false;
        }

        // Example: a valid ride push that is neither an alert nor a log request is dropped while
        // logged out. While logged in, the same push is shown unless its id is in the rejected
        // list.
        if (isToExibe) {
            // onMessageReceived runs off the main thread; posting to the main looper makes every
            // MessageController handler below run on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    // The first matching type wins. An update-configuration push only gets here if
                    // it passed the checks above, so while logged out it is dropped unless it is
                    // also an alert or a log request.
                    if (PushObjFactory.isTXMWAMessagePush(pobj)) {
                        MessageController.getInstance(getApplicationContext())
                                .notificationMessageFromGCMArrived(getApplicationContext(), pobj, taxiSetup.getLogado());
                    } else if (PushObjFactory.isMessageAlert(pobj)) {
                        MessageController.getInstance(getApplicationContext())
                                .notificationMessageAlertArrived(getApplicationContext(), pobj);
                    } else if (PushObjFactory.isLogSolicitacaoPush(pobj)) {
                        MessageController.getInstance(getApplicationContext())
                                .notificationLogRequestArrived(getApplicationContext(), pobj);
                    } else if (PushObjFactory.isUpdateConfiguracao(pobj)) {
                        MessageController.getInstance(getApplicationContext())
                                .notificationUpdateConfiguracao(getApplicationContext(), pobj);
                    } else {
                        MessageController.getInstance(getApplicationContext())
                                .notificationFromGCMArrived(getApplicationContext(), pobj);
                    }
                }
            });
        }
    }

    /**
     * Wraps a token for MessageController.instanceIdFromFCMArrived. The field has package access,
     * so code outside this package cannot read it directly.
     */
    public static class FcmToken {
        String token;
        public FcmToken(String token) {
            this.token = token;
        }
    }
    
}
