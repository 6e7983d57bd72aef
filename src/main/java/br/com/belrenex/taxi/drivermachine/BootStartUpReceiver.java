/*
 * On any broadcast it receives, starts the message controller's services when the stored setup
 * says a driver is logged in, and otherwise does nothing.
 */
package br.com.belrenex.taxi.drivermachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;

public class BootStartUpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TaxiSetupObj t = TaxiSetupObj.carregar(context);
		if (t.getLogado())
			MessageController.getInstance(context).iniciarServicos();
	}

}
