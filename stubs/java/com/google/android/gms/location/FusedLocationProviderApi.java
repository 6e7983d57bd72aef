// Stand-in for Google Play services location: the fused provider hands on the GPS fixes of Android's LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

	private final Map<PendingIntent, LocationListener> listeners = new HashMap<PendingIntent, LocationListener>();

	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public Location getLastLocation(GoogleApiClient client) {
		return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public LocationAvailability getLocationAvailability(GoogleApiClient client) {
		// Available here only when a last GPS fix exists, whatever the fused provider would
		// report.
		return new LocationAvailability(getLastLocation(client) != null);
	}

	public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final PendingIntent callbackIntent) {
		removeLocationUpdates(client, callbackIntent);
		final Context context = client.getContext();
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				ArrayList<Location> locations = new ArrayList<Location>();
				locations.add(location);
				try {
					callbackIntent.send(context, 0, new LocationResult(locations).toIntent());
				} catch (PendingIntent.CanceledException e) {
					Log.w("FusedLocation", "PendingIntent cancelled", e);
				}
			}
		};
		listeners.put(callbackIntent, listener);
		// Only request.fastestInterval is used, as the least time between GPS fixes. The request's
		// other settings play no part, unlike the fused provider, which weighs them.
		manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval, 0, listener, Looper.getMainLooper());
	}

	public synchronized void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
		LocationListener listener = listeners.remove(callbackIntent);
		if (listener != null) {
			manager(client).removeUpdates(listener);
		}
	}
}
