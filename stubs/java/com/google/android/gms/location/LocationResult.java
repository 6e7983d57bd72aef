// Stand-in for Google Play services location: LocationResult, the fixes carried by the Intent of a location update.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;

public final class LocationResult {

	static final String EXTRA = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

	private final ArrayList<Location> locations;

	LocationResult(ArrayList<Location> locations) {
		this.locations = locations;
	}

	public static boolean hasResult(Intent intent) {
		return intent != null && intent.hasExtra(EXTRA);
	}

	public static LocationResult extractResult(Intent intent) {
		if (!hasResult(intent)) {
			return null;
		}
		return new LocationResult(intent.<Location>getParcelableArrayListExtra(EXTRA));
	}

	public Location getLastLocation() {
		return locations.isEmpty() ? null : locations.get(locations.size() - 1);
	}

	/**
	 * Absent from the library: packs the fixes under EXTRA, which extractResult reads back.
	 */
	Intent toIntent() {
		return new Intent().putParcelableArrayListExtra(EXTRA, locations);
	}
}
