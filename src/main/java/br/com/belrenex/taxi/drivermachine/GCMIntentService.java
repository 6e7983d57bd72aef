/*
 * Intent service named "GCM Service" that supplies a single sender ID from resources; its
 * onHandleIntent leaves every intent unhandled.
 */
package br.com.belrenex.taxi.drivermachine;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.belrenex.taxi.drivermachine.obj.shared.RejeitarListSetupObj;

public class GCMIntentService extends IntentService
{
    public static final int NOTIFICATION_ID = 1;
    private RejeitarListSetupObj listaIdsRejeitados;

    public GCMIntentService(String name)
    {
        super(name);
    }

    /**
     * The no-argument constructor lets the system instantiate the service.
     */
    public GCMIntentService()
    {
        super("GCM Service");
    }

    public String[] getSenderIds(Context context)
    {
        return new String[] { context.getResources().getString(R.string.gcm_sender_id) };
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
    }
}
