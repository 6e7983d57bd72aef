/*
 * A callback that receives each GPS reading as a GPSDataObj; it also extends Serializable.
 */
package br.com.belrenex.taxi.drivermachine.gps;

import java.io.Serializable;

public interface ICallbackLocalization extends Serializable {
	
	public void measurementTaken(GPSDataObj gpsDataObj);

}
