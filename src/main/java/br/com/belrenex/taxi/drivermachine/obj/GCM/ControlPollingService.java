/*
 * Runs a foreground service that keeps a status notification up while a loop works through the
 * executors from popularServicos. The loop runs each executor that is due or has been hit, then
 * drains any Runnables posted from other threads, then sleeps TIME_SLICE. It repeats until the
 * stop flag is set, which happens when the saved setup reports the driver as not logged in. Posted
 * work sits in a static list guarded by the class lock, so it is shared across instances. Location
 * retrieval is stopped once the loop exits.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.GCM.Polling.ServiceExecutor;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.belrenex.taxi.drivermachine.util.Util;
import br.com.belrenex.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class ControlPollingService extends PollingService {
	public static final int POLLING_SERVICE_ID = 104;

	/**
	 * Created lazily by post and always read or changed under the ControlPollingService.class
	 * lock.
	 */
	private static ArrayList<Runnable> scheduled;

	public class ControlePollingBinder extends Binder {
		ControlPollingService getService() {
			return ControlPollingService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ControlePollingBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(this);
	    // The notification text comes from the saved setup's status, turned into display text
	    // through StatusTaxiEnum.
	    startForeground(POLLING_SERVICE_ID, createNotification(StatusTaxiEnum.getText(taxiSetupObj.getStatus().getData(), this)));
	}

	private Notification createNotification(String status) {
		Intent mainTaxistaIntent = new Intent(this, MainTaxistaActivity.class);
        mainTaxistaIntent.putExtra("br.com.belrenex.drivermachine.MainTaxistaActivity", true);
        // NEW_TASK is required when starting an activity from a service. CLEAR_TASK and CLEAR_TOP
        // make a tap open MainTaxistaActivity on a fresh task.
        mainTaxistaIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainTaxistaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainTaxistaIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		int icon;
		// The checks run in order, so an executive taxi wins over moto taxi, and anything else
		// falls back to the plain taxi icon.
		if(Util.isTaxiExecutivo(this))
			icon = R.drawable.ic_carro_white_24;
		else if(Util.isMotoTaxi(this))
			icon = R.drawable.ic_moto_machine_white_24;
		else
			icon = R.drawable.ic_taxi_white_24;

		PendingIntent mainTaxistaPending =
				PendingIntent.getActivity(this, 0, mainTaxistaIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		return new NotificationCompat.Builder(this, Util.STATUS_CHANNEL_ID)
				.setSmallIcon(icon)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
				.setContentTitle(getString(R.string.app_name))
				.setContentText(status)
				.setAutoCancel(false)
				.setContentIntent(mainTaxistaPending)
				.build();
	}

	/**
	 * Reuses POLLING_SERVICE_ID, so notify replaces the foreground notification in place instead
	 * of adding a second one.
	 */
	public void updateNotification(String status){
		Notification notification = createNotification(status);

		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(POLLING_SERVICE_ID, notification);
	}


	@Override
	public void run() {

		stop = false;
		serviceArray = popularServicos();
		
		
		while(!stop){
			for (ServiceExecutor executor : serviceArray) {
				if(executor.isTimeToRun() || executor.isHitted()){
					TaxiSetupObj obj = TaxiSetupObj.carregar(ControlPollingService.this);
										
					// A null setup still lets the executor run. Setting stop does not break the
					// pass: the remaining executors are still checked, and posted Runnables are
					// still drained before the loop ends.
					if(obj != null && obj.getLogado() == false){
						stop = true;
					}else{
						executor.execute(); 
					}
				}
			}

			ArrayList<Runnable> executar = null;
			// The queue is copied and cleared under the lock so the Runnables run outside it, and
			// anything posted while they run waits for the next pass.
			synchronized (ControlPollingService.class) {
				if(scheduled != null && scheduled.size() > 0){
					executar = new ArrayList<Runnable>(scheduled);
					scheduled.clear();
				}
			}
			if(executar != null){
				for(Runnable runnable : executar){
					if(runnable != null){
						try{
							runnable.run();
						}catch (Throwable ex){
							Crashlytics.logException(ex);
						}
					}
				}
			}

			SystemClock.sleep(TIME_SLICE);
			
		}
        LocationGooglePlayRetriever.getInstance(this).stopRetrieval();
	}

	/**
	 * Queues work to run on the polling thread after its next executor pass; the Runnable is not
	 * run immediately.
	 */
	public void post(Runnable runnable){
		synchronized (ControlPollingService.class) {
			if(scheduled == null){
				scheduled = new ArrayList<Runnable>();
			}

			scheduled.add(runnable);
		}
	}

}
