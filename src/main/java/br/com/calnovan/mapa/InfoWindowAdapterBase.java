/*
 * Base for map info windows: subclasses build infoView, call getInfoWindow here to hand the marker
 * and view to the map wrapper layout, and return the view themselves. addViewTouchListener wires a
 * child view so a confirmed touch reports that view's tag through the callback.
 */
package br.com.calnovan.mapa;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

public abstract class InfoWindowAdapterBase implements GoogleMap.InfoWindowAdapter {
	protected View infoView;
    protected ICallback callback;
	protected Context context;
	protected MapWrapperLayout mapWrapper;

	public InfoWindowAdapterBase() {		
	}

    public InfoWindowAdapterBase(Context act, ICallback callback, MapWrapperLayout layoutMapa) {
        this.callback = callback;
        this.context = act;
        this.mapWrapper = layoutMapa;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Needs both a wrapper and a built view. Returning null here and from getInfoContents lets
        // the map use its default window.
        if (this.mapWrapper != null && this.infoView != null)
        	this.mapWrapper.setMarkerWithInfoWindow(marker, this.infoView);
    	return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
   
    /*
     * Este método Seta o listener de um view e qual o background desse view
     */
    protected void addViewTouchListener(View v, Marker m, Drawable bgDrawablePressed, Drawable bgDrawableNormal){
		// The touch listener gets both backgrounds. On a confirmed click, the callback receives a
		// null message and the view's tag cast to Serializable, or null when the tag is unset.
		OnInfoWindowElemTouchListener infoWindowListener = new OnInfoWindowElemTouchListener(v, bgDrawableNormal, bgDrawablePressed) {
			@Override
			protected void onClickConfirmed(View v, Marker marker) {				
				if (InfoWindowAdapterBase.this.callback != null)
					InfoWindowAdapterBase.this.callback.callback(null, (v.getTag() != null) ? (Serializable) v.getTag() : null);
			}
		};
		// A no-op click listener; the touch listener set below handles the click.
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Não implementado para as sobreescritas
			}
		});
		infoWindowListener.setMarker(m);
		v.setOnTouchListener(infoWindowListener);
    }
}
