/*
 * Abstract base for the driver's screens, adding location polling, push-message display,
 * route-distance display and floating overlay widgets on top of the footer activity it extends.
 * getGeoLocalizacao reschedules itself through the inherited handler. It retries after 2 s when a
 * newly seen position is invalid, otherwise after 10 s, and calls the refreshLocalizacao hook when
 * the position changes to a valid one. Resume and pause decide which floating widget runs: the
 * panic alert inside the app, the floating icon outside it. Both are started through
 * FloatingWidgetService under fixed IDs and stopped by looking those IDs up. calcularDistancia
 * fetches a route on a worker thread and posts the result back to render it.
 */
package br.com.belrenex.taxi.drivermachine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.servico.rota.BuscarRotaRunnable;
import br.com.belrenex.taxi.drivermachine.servico.rota.RotasObj;
import br.com.belrenex.taxi.drivermachine.taxista.DetalhesCorridaActivity;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;

public abstract class ControllerActivity extends FooterControllerActivity {
	/**
	 * Widget IDs passed to FloatingWidgetService and used again with getInstanceFromId to find and
	 * stop the same widget: 11 is the in-app panic alert, 10 the icon shown outside the app.
	 */
	public static int FLOATING_ALERT_WIDGET_ID = 11;
	public static int FLOATING_ICON_WIDGET_ID = 10;
	public static final long REPEAT_WAIT_LOCATION = 25000;

	/**
	 * Set when the overlay permission request is shown. If the next check still finds no
	 * permission, the floating preferences are turned off and this is cleared.
	 */
	private boolean requestingOverlayPermission;
	/**
	 * A single runnable instance, so removeCallbacks can cancel the pending location poll before a
	 * new one is posted.
	 */
	private Runnable geoLocRunnable = new Runnable() {
		@Override
		public void run() {
			getGeoLocalizacao();
		}
	};

	protected boolean exibirFloatingIcon = true;
	protected ProgressBar progressBar;
	protected TextView txtPrevisaoDistancia;
	protected GPSDataObj gpsDataObj;
	protected Runnable floatingWidgetRunnable;
	ConfiguracaoTaxistaSetupObj configObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		configObj = ConfiguracaoTaxistaSetupObj.carregar(this);
	}
	
	protected void getGeoLocalizacao() {
		boolean reagendar = false;
		UltimaPosicaoSetupObj posicao = UltimaPosicaoSetupObj.carregarForceSharedPrefs(this);

		GPSDataObj novoGPSData = new GPSDataObj(posicao.getLng(), posicao.getLat());
		// GPSDataObj equality decides whether the position changed. An unchanged position skips
		// both the refresh and the 2 s retry and falls through to the 10 s schedule.
		if ((novoGPSData == null) || (!novoGPSData.equals(gpsDataObj))) {
			gpsDataObj = novoGPSData;

			if (isGeoLocValid(gpsDataObj)) {
				refreshLocalizacao();
			} else {
				// Toast failures are ignored so the retry below is still scheduled.
				try {
					Toast.makeText(this, R.string.localizando, Toast.LENGTH_SHORT).show();
				} catch (Exception x) {
				}

				reagendar = true;
				// Removing first keeps at most one pending poll.
				handler.removeCallbacks(geoLocRunnable);
				handler.postDelayed(geoLocRunnable, 2000);
			}
		}

		// agenda para 10s se nao reagendou acima
		if (!reagendar) {
			handler.removeCallbacks(geoLocRunnable);
			handler.postDelayed(geoLocRunnable, 10000);
		}
	}

	/**
	 * False for null or for any coordinates that Util.invalidPosition rejects.
	 */
	protected boolean isGeoLocValid(GPSDataObj gpsDataObj) {
		if (gpsDataObj == null) return false;

		return (!Util.invalidPosition(gpsDataObj.getLongitude(), gpsDataObj.getLatitude()));

	}

	/**
	 * Empty hook that subclasses override to react to a new valid position.
	 */
	protected void refreshLocalizacao() {
	}

	protected void createGpsDisabledAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.gps_desligado).setTitle(R.string.aviso).setCancelable(true)
				.setIcon(android.R.drawable.ic_dialog_alert);

		builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Dismissing the GPS alert also closes the screen.
				finish();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set before the logout check, so the flag is raised even when the rest of resume is
		// skipped.
		isControllerActivity = true;
		
		if (loggedOut) {
			return;
		}

		ManagerUtil.unlockPhone(getWindow());

		Intent it = getIntent();
		String mensagem = it.getStringExtra("br.com.belrenex.drivermachine.message_chat_push");
		// A chat message comes from the launch intent or, failing that, from shared preferences.
		// Whichever is found is consumed so it is shown once.
		if (Util.ehVazio(mensagem)) {
			// Alguma mensagem salva na preferencia compartilhada?
			SharedPreferences prefs = getSharedPreferences("SHARED_PREFS", MODE_PRIVATE);
			mensagem = prefs.getString("PUSH_MESSAGE_KEY", "");
			if (!Util.ehVazio(mensagem)) {
				// Remover mensagem salva
				prefs.edit().remove("PUSH_MESSAGE_KEY").commit();
			}
		} else {
			// Clearing the extra and storing the intent back stops the same message from showing
			// again on the next resume.
			it.putExtra("br.com.belrenex.drivermachine.message_chat_push", "");
			setIntent(it);
		}

		Util.hideNotification(ControllerActivity.this, 18);

		if (!Util.ehVazio(mensagem)) {
			Util.showMessageAviso(this, mensagem);
		}

		// Built once and reposted 500 ms after every resume. It removes the outside-app icon and,
		// if the activity is not paused by then, shows or removes the panic alert according to
		// verificarExibicaoFloatingWidget.
		if (floatingWidgetRunnable == null) { // evita instanciar multiplas vezes...
			floatingWidgetRunnable = new Runnable() {
				@Override
				public void run() {
					removerFloatingIcon();
					if (!isPaused) {
						if (verificarExibicaoFloatingWidget()) {
							exibirFloatingAlertNoApp();
						} else {
							removerFloatingAlert();
						}
					}
				}
			};
		}
		handler.postDelayed(floatingWidgetRunnable, 500);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops location polling while paused.
		handler.removeCallbacks(geoLocRunnable);

		// Leaving while logged in with widgets allowed shows the outside-app icon; otherwise both
		// widgets are stopped.
		if (taxiObj.getLogado() && exibirFloatingIcon && verificarExibicaoFloatingWidget()) {
			exibirFloatingIconForaDoApp();
		} else {
			removerFloatingIcon();
			removerFloatingAlert();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mc = null;
	}

	protected void acompanharSolicitacao() {
		startActivity(new Intent(this, DetalhesCorridaActivity.class));
	}

	protected void calcularDistancia(Double latitude, Double longitude) {
		// Zero coordinates are treated as missing, like null, and no route is requested.
		if ((latitude == null) || (longitude == null) || (latitude == 0) || (longitude == 0)) {
			return;
		}

		UltimaPosicaoSetupObj posicao = UltimaPosicaoSetupObj.carregarForceSharedPrefs(this);
		GPSDataObj origem = new GPSDataObj(posicao.getLng(), posicao.getLat());
		GPSDataObj destino = new GPSDataObj(longitude, latitude);

		if ((progressBar == null) && (findViewById(R.id.progressBar) != null)) {
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
		}

		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}

		// The callback runs off the UI thread, so view updates are posted to the handler.
		// Exceptions while posting are ignored.
		BuscarRotaRunnable runnable = new BuscarRotaRunnable(origem, destino, this, new ICallback() {
			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				try {
					handler.post(new Runnable() {
						public void run() {
							if (progressBar != null) {
								progressBar.setVisibility(View.INVISIBLE);
							}
							// Only a non-null response with an empty error message and error code
							// 0 is stored and shown.
							if ((resposta != null) && (Util.ehVazio(msgErro))) {
								RotasObj rotas = (RotasObj) resposta;
								if (rotas.getCodErro() == 0) {
									gravarDistanciaTempo(rotas);
									apresentarDistancia(Double.valueOf(rotas.getDistanciaMinima()),
											Double.valueOf(rotas.getDistanciaMaxima()));
								}
							}
						}

						private void gravarDistanciaTempo(RotasObj rotas) {
							// Route distances are in meters; they are averaged, then converted to
							// km: minimum 1500 and maximum 2500 give 2.0. Durations are averaged
							// unchanged, so 300 and 500 give 400.0. Both are stored as strings.
							Double medKM = (rotas.getDistanciaMinima() + rotas.getDistanciaMaxima()) / 2.0;
							medKM /= 1000.0;

							Double medSec = (rotas.getDuracaoMaxima() + rotas.getDuracaoMinima()) / 2.0;

							SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(ControllerActivity.this);
							solicitacaoSetupObj.setKm(String.valueOf(medKM));
							solicitacaoSetupObj.setSec(String.valueOf(medSec));
							solicitacaoSetupObj.salvarDistancias(ControllerActivity.this);
						}
					});
				} catch (Exception x) {
				}
			}
		});

		new Thread(runnable).start();
	}

	/**
	 * Takes kilometers. Up to 0.01 the distance row is hidden; below 1 it shows rounded meters, so
	 * 0.456 gives "456 m". Otherwise it shows two decimals, so 3.14159 gives "3.14 Km". The
	 * decimal separator follows the default locale.
	 */
	protected void apresentarDistanciaKm(Double distancia) {
		if (txtPrevisaoDistancia == null) {
			txtPrevisaoDistancia = (TextView) findViewById(R.id.txtPrevisaoDistancia);
		}

		if ((distancia == null) || (distancia <= 0.01)) {
			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.GONE);
		} else {
			if (txtPrevisaoDistancia != null) {
				if (distancia < 1.0) {
					Double distMetros = distancia * 1000.0;
					txtPrevisaoDistancia.setText(String.format("%.0f m", distMetros));
				} else {
					txtPrevisaoDistancia.setText(String.format("%.2f Km", distancia));
				}
			}
			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Formats like apresentarDistanciaKm and adds the time in parentheses when it exceeds 0.01.
	 * The time is truncated to an int before Util.formataTempo formats it.
	 */
	protected void apresentarDistanciaTempo(Double distancia, Double tempo) {
		if (txtPrevisaoDistancia == null) {
			txtPrevisaoDistancia = (TextView) findViewById(R.id.txtPrevisaoDistancia);
		}

		String txt = "";
		if ((distancia == null) || (distancia <= 0.01)) {
			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.GONE);
		} else {
			if (txtPrevisaoDistancia != null) {
				if (distancia < 1.0) {
					Double distMetros = distancia * 1000.0;
					txt = String.format("%.0f m", distMetros);
				} else {
					txt = String.format("%.2f Km", distancia);
				}
			}

			if ((tempo != null) && (tempo > 0.01)) {
				txt += " (" + Util.formataTempo(this, tempo.intValue()) + ")";
			}

			if (txtPrevisaoDistancia != null) {
				txtPrevisaoDistancia.setText(txt);
			}
			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes meters. Zero hides the row. Otherwise the value is converted to kilometers for
	 * Util.formatarKilometragem and gets the meter or kilometer suffix by the 1000 m threshold.
	 * The maximum is added as a range only when it is larger: 1200 and 1800 give two km values
	 * joined by " - ".
	 */
	protected void apresentarDistancia(double distancia, double distanciaMaxima) {
		if ((progressBar == null) && (findViewById(R.id.progressBar) != null)) {
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			progressBar.setVisibility(View.INVISIBLE);
		}
		if ((txtPrevisaoDistancia == null) && (findViewById(R.id.txtPrevisaoDistancia) != null)) {
			txtPrevisaoDistancia = (TextView) findViewById(R.id.txtPrevisaoDistancia);
		}

		if (distancia == 0) {
			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.GONE);
		} else {
			String txt = Util.formatarKilometragem(distancia * 1e-3);
			if (distancia < 1e3) {
				txt += getResources().getString(R.string.passageiro_m);
			} else {
				txt += getResources().getString(R.string.passageiro_km);
			}

			if (distancia < distanciaMaxima) {
				String txtMaxima = Util.formatarKilometragem(distanciaMaxima * 1e-3);
				if (distanciaMaxima < 1e3) {
					txt += " - " + txtMaxima + getResources().getString(R.string.passageiro_m);
				} else {
					txt += " - " + txtMaxima + getResources().getString(R.string.passageiro_km);
				}
			}

			txtPrevisaoDistancia.setText(txt);
			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true only when this screen allows widgets, at least one floating preference is on
	 * and overlay permission is granted. Without permission, the first call asks for it. A later
	 * call still lacking it explains what could not be shown, turns the preferences off and resets
	 * the request flag.
	 */
	protected boolean verificarExibicaoFloatingWidget() {
		PreferencesObj prefs = PreferencesObj.getInstance(this);
		if (exibirFloatingIcon && (prefs.isExibirFloatingAlert() || prefs.isExibirFloatingWidget())) {
			if (!ManagerUtil.hasSystemOverlayPermission(this)) {
				if (!requestingOverlayPermission) {
					requestingOverlayPermission = true;
					// The request text mentions the panic button only when the configuration shows
					// it.
					if (configObj.getExibe_botao_panico()) {
						ManagerUtil.checkSystemOverlayPermission(this,
								"Habilite a op\u00e7\u00e3o \"Permitir sobreposi\u00e7\u00e3o a outros apps\" na tela a seguir para habilitar o bot\u00e3o de p\u00e2nico e o \u00edcone flutuante");
					} else {
						ManagerUtil.checkSystemOverlayPermission(this,
								"Habilite a op\u00e7\u00e3o \"Permitir sobreposi\u00e7\u00e3o a outros apps\" na tela a seguir para habilitar o \u00edcone flutuante");
					}

					return false;
				} else {
					if (configObj.getExibe_botao_panico()) {
						Util.showMessageAviso(this,
								"N\u00e3o foi poss\u00edvel exibir os seguintes itens:\n- Bot\u00e3o de p\u00e2nico\n- \u00cdcone flutuante\n\nPara habilita-los, marque no menu de personaliza\u00e7\u00f5es.");
					} else {
						Util.showMessageAviso(this,
								"N\u00e3o foi poss\u00edvel exibir o seguinte item:\n- \u00cdcone flutuante\n\nPara habilit\u00e1-lo, marque no menu de personaliza\u00e7\u00f5es.");
					}

					prefs.setFloatingWidgetPrefs(false);
					requestingOverlayPermission = false;
					return false;
				}
			}
			return true;
		}
		return false;
	}

	protected void exibirFloatingAlertNoApp() {
		PreferencesObj prefs = PreferencesObj.getInstance(this);
		if (prefs.isExibirFloatingAlert() && configObj.getExibe_botao_panico() && exibirFloatingIcon) {
			// Starts only when no widget with the alert ID exists yet, so repeated resumes do not
			// start a second one. A tap runs the panic toast action, a long press the panic
			// action.
			if (FloatingWidgetService.getInstanceFromId(FLOATING_ALERT_WIDGET_ID) == null) {
				Intent intent = new Intent(this, FloatingWidgetService.class);
				intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ID, FLOATING_ALERT_WIDGET_ID);
				intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_FOREGROUND, R.drawable.warning_icon);
				intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ON_CLICK_ACTION, FloatingWidgetService.FloatingWidgetActionEnum.TOAST_PANICO.getData());
				intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ON_LONG_CLICK_ACTION, FloatingWidgetService.FloatingWidgetActionEnum.PANICO.getData());
				intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_SHOW_DISMISS_ACTION, false);
				startService(intent);
			}
		} else {
			removerFloatingAlert();
		}
	}

	protected void exibirFloatingIconForaDoApp() {
		final PreferencesObj prefs = PreferencesObj.getInstance(this);

		// Before Android M, overlay permission is granted at install, so only newer versions need
		// the runtime check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ManagerUtil.hasSystemOverlayPermission(this)) {
			// The checks run 300 ms after the call, with the background and controller flags as
			// they stand then. The icon starts only if the app is in the background and its
			// preference is on.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (!isControllerActivity || isBackground) {
						removerFloatingAlert();
					}
					if (prefs.isExibirFloatingWidget() && isBackground) {
						Intent intent = new Intent(ControllerActivity.this, FloatingWidgetService.class);
						intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ID, FLOATING_ICON_WIDGET_ID);
						intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ON_CLICK_ACTION, FloatingWidgetService.FloatingWidgetActionEnum.BRING_APP_TO_FOREGROUND.getData());
						// A long press on the icon raises panic only when the panic button is
						// configured and the alert preference is on.
						if (configObj.getExibe_botao_panico() && prefs.isExibirFloatingAlert()) {
							intent.putExtra(FloatingWidgetService.INTENT_FLOATING_WIDGET_ON_LONG_CLICK_ACTION, FloatingWidgetService.FloatingWidgetActionEnum.PANICO.getData());
						}
						startService(intent);
					}
				}
			}, 300);
		}
	}

	/**
	 * Stops the widget registered under the alert ID if the service has one; otherwise does
	 * nothing. removerFloatingIcon does the same for the icon ID.
	 */
	protected void removerFloatingAlert() {
		FloatingWidgetService.FloatingWidget floatingWidget = FloatingWidgetService.getInstanceFromId(FLOATING_ALERT_WIDGET_ID);
		if (floatingWidget != null) {
			floatingWidget.doStop();
		}
	}

	protected void removerFloatingIcon() {
		FloatingWidgetService.FloatingWidget floatingWidget = FloatingWidgetService.getInstanceFromId(FLOATING_ICON_WIDGET_ID);
		if (floatingWidget != null) {
			floatingWidget.doStop();
		}
	}
}
