/*
 * Callback told whether the network is alive; the boxed Boolean can hold null.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM;

public interface INetworkStatusChangeReceiver {
    void networkStatusChangeCallback(Boolean isNetworkAlive);
}
