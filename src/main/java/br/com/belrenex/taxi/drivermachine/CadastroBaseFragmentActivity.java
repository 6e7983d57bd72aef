/*
 * Lighter base for registration screens: it tracks pause state, resets loggedOut on each resume,
 * gets the connectivity object, and shows or hides the no-network header on network changes.
 * Unlike the driver base, it has no login check, broadcast receivers or analytics.
 */
package br.com.belrenex.taxi.drivermachine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import br.com.belrenex.taxi.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConnectivityObj;

public abstract class CadastroBaseFragmentActivity extends FragmentActivity implements INetworkStatusChangeReceiver {

	protected boolean loggedOut = false, isPaused = false;
	
	protected Handler h = null;
	
	protected ConnectivityObj connObj;
		
	private View layNoNet;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected void onStart() {
		super.onStart();
		// A new main-thread handler is made on every start, replacing any earlier one.
		this.h = new Handler(Looper.getMainLooper());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.isPaused = false;
		this.loggedOut = false;
		this.connObj = ConnectivityObj.getInstance(this, true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		this.isPaused = true;
	}

	@Override
	public void networkStatusChangeCallback(Boolean isConnected) {
		try {
			// Layouts without the header get null and are skipped; any exception, including from a
			// null isConnected, is ignored.
			this.layNoNet = this.findViewById(R.id.incHeaderNoNet);
			if (this.layNoNet != null) {
				if (isConnected)
					this.layNoNet.setVisibility(View.GONE);
				else
					this.layNoNet.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {			
		}
		
	}
	
}
