// Stand-in for Google Play services maps: BitmapDescriptor, keeps the drawable it names.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
