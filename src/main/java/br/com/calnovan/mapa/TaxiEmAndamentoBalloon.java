/*
 * Info window for a ride-in-progress marker: it inflates a fresh balloon layout on each call,
 * fills the title and snippet from the marker, and wires the detail button so a confirmed touch
 * reports the button's tag through the callback.
 */
package br.com.calnovan.mapa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.google.android.gms.maps.model.Marker;

public class TaxiEmAndamentoBalloon extends InfoWindowAdapterBase {

    public TaxiEmAndamentoBalloon(Context act, ICallback callback, MapWrapperLayout layoutMapa) {
        super(act, callback, layoutMapa);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Markers with an empty title get no custom window and fall through to the base's null
        // contents.
        if (Util.ehVazio(marker.getTitle()))
            return null;
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.infoView = inflater.inflate(R.layout.taxi_emandamento_balloon_overlay, null);
        
        TextView title = (TextView) this.infoView.findViewById(R.id.balloon_item_title);
        title.setText(marker.getTitle());
        TextView snippet = (TextView) this.infoView.findViewById(R.id.balloon_item_snippet);
        snippet.setText(marker.getSnippet());
        
        ImageButton btnDetalhe = (ImageButton) this.infoView.findViewById(R.id.btnDetalhe);
        // No pressed or normal backgrounds are passed for the button.
        this.addViewTouchListener(btnDetalhe, marker, null, null);
        // Must come after infoView is set, so the wrapper receives this new view rather than the
        // one built for an earlier marker.
        super.getInfoWindow(marker);
        
        return this.infoView;
    }
}
