/*
 * Deprecated wakeful broadcast receiver whose onReceive ignores every broadcast it is given.
 */
package br.com.belrenex.taxi.drivermachine;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

@Deprecated
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
