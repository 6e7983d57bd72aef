/*
 * Receives FCM token refreshes, stores the FirebaseInstanceId singleton in a static field that
 * getInstanceId() reads, and passes the new token, wrapped in FcmToken, to the MessageController.
 */
package br.com.belrenex.taxi.drivermachine;

import android.util.Log;

import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class TxmFirebaseInstanceIdService extends FirebaseInstanceIdService {
	
	public TxmFirebaseInstanceIdService() {
		super();
	}
	
	/**
	 * This stays null until onTokenRefresh has run once in this process.
	 */
	private static FirebaseInstanceId instanceId;
	public static FirebaseInstanceId getInstanceId() {
		return instanceId;
	}
	
    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("FCMDBG", "Refreshed token: " + token);
        instanceId = FirebaseInstanceId.getInstance();
        MessageController.getInstance(this).instanceIdFromFCMArrived(new TxmFirebaseMessagingService.FcmToken(token));
    }
    
}
