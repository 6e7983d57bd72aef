/*
 * Shows a splash image for three seconds and then sends the driver either to the main screen or to
 * the login screen. onCreate posts a delayed task and then loads the UF list while the delay runs.
 * When the task fires, go() reads the saved TaxiSetupObj to pick the next screen, and the splash
 * is closed in both cases.
 */
package br.com.belrenex.taxi.drivermachine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.taxista.LoginTaxistaActivity;
import br.com.belrenex.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.belrenex.taxi.drivermachine.util.EnderecoUtil;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;

public class SplashActivity extends Activity {

	private ImageView splashImage;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        splashImage = (ImageView) findViewById(R.id.imgSplash); 
        splashImage.setImageResource(R.drawable.splash);
        
        //Tempo de atraso para mostrar a tela de splash
        int secondsDelayed = 3;

        //Após 3 segundos, chama o método que iniciará o App
        new Handler().postDelayed(new Runnable() {
        	// The Handler was created on the main thread, so this runs there. If the user pressed
        	// back during the three seconds, isFinishing() is true and no next screen is opened.
        	public void run() {
        		// o usuario ja saiu da splash (voltar): nao segue
        		if (!isFinishing()) go();
        	}
        }, secondsDelayed * 1000); 
        
        // This runs right after the task is posted, so the UF list is loaded during the
        // three-second wait and not after it.
        inicializarDados();
    }

    private void inicializarDados() {    
    	EnderecoUtil.setListaUFs(this);
	}

	public void go(){
    	TaxiSetupObj taxiSetup = TaxiSetupObj.carregar(this);
    	// All three conditions must hold. For example, a driver who is logged in but has revoked a
    	// permission still gets logged out and sent to login.
    	if (taxiSetup.getLogado() && taxiSetup.getVeiculoConfirmado() && ManagerUtil.checkAppPermissions(this)){
    		Intent it = new Intent(this, MainTaxistaActivity.class);
    		it.putExtra("br.com.belrenex.drivermachine.MainTaxistaActivity", true);
    		startActivity(it);
    	} else {
    		// The session is cleared and the message controller is told the app is exiting before
    		// login opens, so the login screen starts with no stale state.
    		taxiSetup.doLogout(this);
    		MessageController.getInstance(this).sairApp();
    		startActivity(new Intent(this, LoginTaxistaActivity.class));    		
    	}		
    	// This removes the splash from the back stack, so pressing back on the next screen does
    	// not return here.
    	finish();
    }
    
}
