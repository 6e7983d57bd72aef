/*
 * Exposes a user id and a boxed latitude and longitude through getters only. All three fields are
 * transient, so Java serialization of the object drops them.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class TaxiProximoObj extends DefaultObj {

	private static final long serialVersionUID = -1543722246444626057L;
	private transient String user_id;
	private transient Double latitude;
	private transient Double longitude;

	public String getUser_id() {
		return user_id;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}
}
