// Stand-in for Google Play services maps: LatLngBounds, the box around the points given to its Builder.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	private LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
	}

	public static final class Builder {
		private double sul = Double.POSITIVE_INFINITY, norte = Double.NEGATIVE_INFINITY;
		private double oeste = Double.POSITIVE_INFINITY, leste = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng ponto) {
			sul = Math.min(sul, ponto.latitude);
			norte = Math.max(norte, ponto.latitude);
			// Plain min and max: unlike the Maps library, a box crossing the 180° meridian is not
			// handled.
			oeste = Math.min(oeste, ponto.longitude);
			leste = Math.max(leste, ponto.longitude);
			return this;
		}

		public LatLngBounds build() {
			if (sul > norte) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(sul, oeste), new LatLng(norte, leste));
		}
	}
}
