/*
 * Shares one ConnectivityObj holding the last known online state and at most one listener. Every
 * getInstance call re-checks the device through ManagerUtil.isDeviceOnline and stores the result
 * through setConnected. setConnected forwards the value to the registered client each time, even
 * when it has not changed.
 */
package br.com.belrenex.taxi.drivermachine.obj.shared;

import android.content.Context;

import br.com.belrenex.taxi.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;

public class ConnectivityObj {
	private static ConnectivityObj instance;
	private Boolean connected;
	private INetworkStatusChangeReceiver client = null;
	
	private ConnectivityObj() {		
	}
	
	public static synchronized ConnectivityObj getInstance(Context ctx) {
		return ConnectivityObj.getInstance(ctx, false);
	}
	
	public static synchronized ConnectivityObj getInstance(Context ctx, boolean autoregister) {
		if (ConnectivityObj.instance == null) {
			ConnectivityObj.instance = new ConnectivityObj();
		}
		
		// With autoregister set, a context that implements INetworkStatusChangeReceiver replaces
		// any earlier client before the refresh below, so it receives this call's status.
		if (autoregister == true && ctx instanceof INetworkStatusChangeReceiver) {
			ConnectivityObj.instance.registerListener((INetworkStatusChangeReceiver)ctx);
		}
		
		ConnectivityObj.instance.setConnected(ManagerUtil.isDeviceOnline(ctx));
		
		return ConnectivityObj.instance;
	}
	
	/**
	 * Seta o objeto que responderá às notificações de mudanças no status da rede:
	 * estava offline, está online ou vice-versa
	 */
	public void registerListener(INetworkStatusChangeReceiver client) {
		this.client = client;
	}
	
	public Boolean getConnected() {
		return connected;
	}

	public void setConnected(Boolean connected) {
		this.connected = connected;
		if (client != null) {
			client.networkStatusChangeCallback(connected);	
		}		
	}
	
	
}
