/*
 * Hands touches to a marker's info window view, which the map only draws as a picture. The map
 * gets each event only if that view doesn't consume it.
 */
package br.com.calnovan.mapa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.Marker;

public class MapWrapperLayout extends RelativeLayout {
	private Marker marker;
	private View infoWindow;

	public MapWrapperLayout(Context context) {
		super(context);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	/*
	 * O mapa desenha a janela como imagem, acima do marcador, que o toque centraliza no mapa:
	 * o toque é repassado à view da janela nessa posição
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (marker != null && marker.isInfoWindowShown() && infoWindow != null) {
			// A view never laid out has width 0, so it is measured and laid out at its natural
			// size first.
			if (infoWindow.getWidth() == 0) {
				infoWindow.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				infoWindow.layout(0, 0, infoWindow.getMeasuredWidth(), infoWindow.getMeasuredHeight());
			}
			MotionEvent copyEv = MotionEvent.obtain(ev);
			// Puts the window centred just above the layout's centre. For example, a 400x600
			// layout and a 200x100 window give an offset of (-100, -200), so a touch at (150, 250)
			// lands at (50, 50) in the window.
			copyEv.offsetLocation(infoWindow.getWidth() / 2 - getWidth() / 2, infoWindow.getHeight() - getHeight() / 2);
			ret = infoWindow.dispatchTouchEvent(copyEv);
			copyEv.recycle();
		}
		return ret || super.dispatchTouchEvent(ev);
	}
}
