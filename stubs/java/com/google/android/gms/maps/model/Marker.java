// Stand-in for Google Play services maps: Marker, made by GoogleMap.addMarker from its options.
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions opcoes;
	private boolean infoWindowShown;

	public Marker(MarkerOptions opcoes) {
		this.opcoes = opcoes;
	}

	public String getTitle() {
		return opcoes.title;
	}

	public String getSnippet() {
		return opcoes.snippet;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
