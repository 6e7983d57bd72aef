/*
 * Gives an element of a map info window a pressed look and a click, since the map shows that
 * window only as a picture. ACTION_DOWN inside the view sets the pressed background, and ACTION_UP
 * inside schedules a check 150 ms later. A cancel, or any event outside the bounds, resets the
 * press. The check calls onClickConfirmed only if the press is still on, and each background
 * change re-shows the marker's window so the new look appears.
 */
package br.com.calnovan.mapa;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.google.android.gms.maps.model.Marker;

public abstract class OnInfoWindowElemTouchListener implements OnTouchListener {
	private final View view;
	private final Drawable bgDrawableNormal;
	private final Drawable bgDrawablePressed;
	private final Handler handler = new Handler();

	private Marker marker;
	private boolean pressed = false;

	public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
		this.view = view;
		this.bgDrawableNormal = bgDrawableNormal;
		this.bgDrawablePressed = bgDrawablePressed;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	@Override
	public boolean onTouch(View vv, MotionEvent event) {
		// Bounds are in the view's own coordinates; any event off the view, a move included, ends
		// the press and drops a pending click.
		if (0 <= event.getX() && event.getX() <= view.getWidth() && 0 <= event.getY() && event.getY() <= view.getHeight()) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					startPress();
					break;
				case MotionEvent.ACTION_UP:
					handler.postDelayed(confirmClickRunnable, 150);
					break;
				case MotionEvent.ACTION_CANCEL:
					endPress();
					break;
				default:
					break;
			}
		} else {
			endPress();
		}
		return false;
	}

	private void startPress() {
		// A second DOWN while pressed does nothing; a fresh press drops any confirmation still
		// pending.
		if (!pressed) {
			pressed = true;
			handler.removeCallbacks(confirmClickRunnable);
			trocarFundo(bgDrawablePressed);
		}
	}

	private boolean endPress() {
		if (pressed) {
			pressed = false;
			handler.removeCallbacks(confirmClickRunnable);
			trocarFundo(bgDrawableNormal);
			return true;
		}
		return false;
	}

	// O mapa só redesenha a janela (agora com o novo fundo) ao exibi-la de novo
	private void trocarFundo(Drawable fundo) {
		if (fundo != null) {
			view.setBackgroundDrawable(fundo);
			if (marker != null) {
				marker.showInfoWindow();
			}
		}
	}

	private final Runnable confirmClickRunnable = new Runnable() {
		public void run() {
			if (endPress()) {
				onClickConfirmed(view, marker);
			}
		}
	};

	protected abstract void onClickConfirmed(View v, Marker marker);
}
