/*
 * Static helpers used throughout the driver app, grouped by concern: value checks, settings
 * lookups, pt-BR number, currency and date formatting, fare and position math, plate masks,
 * dialogs, notifications and local broadcasts, and file, image and package checks. The class holds
 * no mutable state, and each call builds its own formatters, dialogs and builders, so the methods
 * can be called in any order. Settings come from the default SharedPreferences, with resource
 * strings as the fallback. The vehicle-type checks reload the driver configuration on every call.
 * Most date helpers chain getDateFromString into formatarData, so an empty or unparseable input
 * ends as null or an empty string rather than an exception.
 */
package br.com.belrenex.taxi.drivermachine.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import br.com.belrenex.taxi.drivermachine.BuildConfig;
import br.com.belrenex.taxi.drivermachine.ChooseActivity;
import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.GCM.ControlPollingService;
import br.com.belrenex.taxi.drivermachine.obj.GCM.MessageController;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.TipoBandeiraEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

public class Util {
	public static final String NOTIFICATION_CHANNEL_ID = "txm_notificacoes";
	public static final String STATUS_CHANNEL_ID = "txm_status";

	private static final String TAG = "drivermachine";
	/**
	 * Timestamp layout shared by getCurrentDate and getSQLDateTime, so a value written by one
	 * parses with the other; 24-hour clock, no time zone.
	 */
	private static final String FORMATO_SQL = "yyyy-MM-dd HH:mm:ss";

	// ---------------------------------------------------------
	// VALORES
	// ---------------------------------------------------------
	public static boolean ehVazio(Object valor) {
		// Null, an empty collection, a zero-length array of any element type, or anything whose
		// toString is blank after trim counts as empty, so a string of spaces is empty.
		if (valor == null)
			return true;
		if (valor instanceof Collection)
			return ((Collection<?>) valor).isEmpty();
		// Array.getLength also handles primitive arrays, which a cast to Object[] would not.
		if (valor.getClass().isArray())
			return Array.getLength(valor) == 0;
		return valor.toString().trim().length() == 0;
	}

	public static String getSafeString(String valor) {
		return valor == null ? "" : valor;
	}

	public static boolean getSafeBoolean(Boolean valor) {
		return valor != null && valor;
	}

	/**
	 * Any failure, including a null argument or text such as "12a", yields null instead of
	 * throwing; surrounding spaces are allowed, so " 42 " gives 42.
	 */
	public static Integer getSafeInteger(String valor) {
		try {
			return Integer.valueOf(valor.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Pads on the left until the length is reached but never truncates: padLeft(7, 2, '0') is
	 * "07", while padLeft(123, 2, '0') stays "123". A null valor becomes the text "null".
	 */
	public static String padLeft(Object valor, int tamanho, char caracter) {
		StringBuilder sb = new StringBuilder(String.valueOf(valor));
		while (sb.length() < tamanho)
			sb.insert(0, caracter);
		return sb.toString();
	}

	/**
	 * Appends valor only if it is absent. A duplicate returns the very same array; otherwise the
	 * result is a copy one element longer with valor last, so callers must use the returned array.
	 */
	public static String[] addend(String[] lista, String valor) {
		if (Arrays.asList(lista).contains(valor))
			return lista;
		String[] nova = Arrays.copyOf(lista, lista.length + 1);
		nova[lista.length] = valor;
		return nova;
	}

	public static void dlog(String mensagem) {
		Log.d(TAG, String.valueOf(mensagem));
	}

	// ---------------------------------------------------------
	// CONFIGURACOES
	// ---------------------------------------------------------
	public static String getURL(Context ctx) {
		// A value saved under "server_url" in the default preferences overrides the built-in
		// server_url resource.
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString("server_url", ctx.getString(R.string.server_url));
	}

	public static String getGeocodeURL(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString("geocode_url", ctx.getString(R.string.geocode_url));
	}

	public static String getAppKey(Context ctx) {
		return ctx.getString(R.string.app_key);
	}

	public static int getMaxCommRetries(Context ctx) {
		return 3;
	}

	public static String getBackendTag(Context ctx) {
		return null;
	}

	public static boolean getLoginCPF(Context ctx) {
		return false;
	}

	public static boolean getPermiteFakeGPS(Context ctx) {
		return false;
	}

	public static boolean getCalcularVelocidadeGPS(Context ctx) {
		return false;
	}

	public static String getValorConfirmacao(Context ctx) {
		return null;
	}

	public static String getAppVersionFormated(Context ctx) {
		return "Vers\u00e3o " + BuildConfig.VERSION_NAME;
	}

	public static boolean isMotoTaxi(Context ctx) {
		// Loads the driver configuration from storage on each call and compares its flag type to
		// the MOTOTAXI data value; calling equals on the enum side keeps a null stored type from
		// throwing.
		return TipoBandeiraEnum.MOTOTAXI.getData().equals(ConfiguracaoTaxistaSetupObj.carregar(ctx).getTipoBandeira());
	}

	public static boolean isTaxiExecutivo(Context ctx) {
		return TipoBandeiraEnum.EXECUTIVO.getData().equals(ConfiguracaoTaxistaSetupObj.carregar(ctx).getTipoBandeira());
	}

	/**
	 * Picks by device language only. English or Spanish text is used when the locale matches and
	 * that text is not blank; every other case, including a blank translation, falls back to pt.
	 */
	public static String getMessageFromIdioma(String pt, String en, String es) {
		String idioma = Locale.getDefault().getLanguage();
		if ("en".equals(idioma) && !ehVazio(en))
			return en;
		if ("es".equals(idioma) && !ehVazio(es))
			return es;
		return pt;
	}

	public static void initCrashlytics(Context ctx) {
		// Attaches the app key and version to later crash reports as custom keys.
		Crashlytics.setString("app_key", getAppKey(ctx));
		Crashlytics.setString("versao", BuildConfig.VERSION_NAME);
	}

	/**
	 * The value is optional; when it is null the event is sent without one.
	 */
	public static void logGAEvent(Tracker tracker, String categoria, String acao, String rotulo, Long valor) {
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(categoria).setAction(acao).setLabel(rotulo);
		if (valor != null)
			builder.setValue(valor);
		tracker.send(builder.build());
	}

	// ---------------------------------------------------------
	// FORMATOS (pt-BR)
	// ---------------------------------------------------------
	public static Locale getBrasilLocale() {
		return new Locale("pt", "BR");
	}

	public static String formatarMoeda(double valor, String sigla) {
		// Always two decimals with pt-BR separators: 1234.5 becomes "1.234,50". A non-blank sigla
		// is prefixed, followed by a space.
		String texto = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(getBrasilLocale())).format(valor);
		return ehVazio(sigla) ? texto : sigla + " " + texto;
	}

	/** Valor para o servidor: ponto decimal. */
	public static String formatValue(String valor) {
		// Only swaps commas for dots, so "12,50" becomes "12.50"; null passes through.
		return valor == null ? null : valor.replace(",", ".");
	}

	/** Km: abaixo de 1 km devolve os metros; o chamador acrescenta a unidade. */
	public static String formatarKilometragem(double km) {
		// Below 1 km the result is whole metres, rounded, so 0.4567 gives "457". From 1 km on it
		// has one decimal with pt-BR separators, so 12.34 gives "12,3".
		if (km < 1)
			return String.valueOf(Math.round(km * 1000));
		return new DecimalFormat("#,##0.0", new DecimalFormatSymbols(getBrasilLocale())).format(km);
	}

	public static String formataTempo(Context ctx, int segundos) {
		// Rounds to the nearest minute first, so 89 s gives 1 and 90 s gives 2. Under 60 minutes
		// the result is the count plus the min string; otherwise it is hours and zero-padded
		// minutes, e.g. 3690 s → 62 min → "1h02".
		long minutos = Math.round(segundos / 60.0);
		if (minutos < 60)
			return minutos + " " + ctx.getString(R.string.min);
		return (minutos / 60) + "h" + padLeft(minutos % 60, 2, '0');
	}

	public static String formataTempo(Context ctx, String segundos) {
		// Surrounding spaces are trimmed. Non-numeric text throws NumberFormatException and null
		// throws NullPointerException.
		return formataTempo(ctx, Integer.parseInt(segundos.trim()));
	}

	public static String formatTipoPagamento(String tipo, String empresa, Integer percDesconto, Context ctx) {
		String texto = getNomePagamento(tipo, empresa);
		// The discount suffix is added only when there is a payment name and a positive
		// percentage; 0 or null leaves the name alone.
		if (!ehVazio(texto) && percDesconto != null && percDesconto > 0)
			texto += " (" + ctx.getString(R.string.percentual_de_desconto, percDesconto) + ")";
		return texto;
	}

	/** Tira do aviso ao taxista o pagamento, que a tela ja mostra a parte. */
	public static String removePagamentoDeAlerta(String aviso, String tipo, String empresa) {
		String pagamento = getNomePagamento(tipo, empresa);
		if (ehVazio(aviso) || ehVazio(pagamento))
			return aviso;
		// replace removes every occurrence of the payment name. The regex then strips whitespace,
		// commas, semicolons, colons and hyphens left at either end, so with a payment name P the
		// notice "P; troco" becomes "troco".
		return aviso.replace(pagamento, "").replaceAll("^[\\s,;:-]+|[\\s,;:-]+$", "");
	}

	/** Nome do tipo de pagamento (aceita nome ou sigla), com a empresa quando corporativo. */
	private static String getNomePagamento(String tipo, String empresa) {
		if (ehVazio(tipo))
			return "";
		String nome = tipo;
		// tipo may be a sigla or already a name. The first enum whose sigla equals tipo supplies
		// its name; with no match, tipo is used as given.
		for (TipoPagamentoEnum t : TipoPagamentoEnum.values()) {
			if (t.getSigla().equals(tipo)) {
				nome = t.getData();
				break;
			}
		}
		// Voucher and both e-ticket kinds are treated as corporate, and they get " - empresa"
		// appended when a company is given.
		boolean corporativo = nome.equals(TipoPagamentoEnum.VOUCHER.getData()) || nome.equals(TipoPagamentoEnum.ETICKET.getData())
				|| nome.equals(TipoPagamentoEnum.E_TICKET.getData());
		return corporativo && !ehVazio(empresa) ? nome + " - " + empresa : nome;
	}

	// ---------------------------------------------------------
	// DATAS
	// ---------------------------------------------------------
	public static Date getDateFromString(String data, String formato) {
		if (ehVazio(data))
			return null;
		try {
			// A new formatter is created per call, since SimpleDateFormat is not thread-safe and
			// these static helpers may run on any thread. A ParseException yields null.
			return new SimpleDateFormat(formato, getBrasilLocale()).parse(data);
		} catch (ParseException e) {
			return null;
		}
	}

	private static String formatarData(Date data, String formato) {
		// Null formats to an empty string, so every display helper below shows nothing for a
		// missing or unparseable date.
		return data == null ? "" : new SimpleDateFormat(formato, getBrasilLocale()).format(data);
	}

	public static String getCurrentDate() {
		return formatarData(new Date(), FORMATO_SQL);
	}

	public static String formataDataHoraCorrentes() {
		return getCurrentDate();
	}

	public static String getCurrentTimeISO() {
		// Locale.US keeps ASCII digits, and the zone is forced to UTC to match the literal Z
		// suffix.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	public static String getStrData(Date data) {
		return formatarData(data, "dd/MM/yyyy");
	}

	public static String getSQLDate(Date data) {
		// Unlike the other formatters, null gives null here rather than an empty string.
		return data == null ? null : formatarData(data, "yyyy-MM-dd");
	}

	public static Date getSQLDate(String data) {
		return getDateFromString(data, "yyyy-MM-dd");
	}

	public static Date getSQLDateTime(String data) {
		return getDateFromString(data, FORMATO_SQL);
	}

	public static String getHoraFormatada(String dataHora) {
		// The input must match FORMATO_SQL; anything else ends as an empty string.
		return formatarData(getSQLDateTime(dataHora), "HH:mm");
	}

	public static String getDataHoraFormatada(String dataHora) {
		return formatarData(getSQLDateTime(dataHora), "dd/MM/yyyy HH:mm");
	}

	public static String getDataFormatada(String data) {
		return formatarData(getDateFromString(data, "yyyy-MM-dd"), "dd/MM/yyyy");
	}

	/** Minutos de data2 ate data1; sem datas validas, um valor maximo. */
	public static long getDateDiffMinutes(String data1, String data2) {
		Date d1 = getSQLDateTime(data1);
		Date d2 = getSQLDateTime(data2);
		// Missing or unparseable dates return Long.MAX_VALUE, so a check such as "more than N
		// minutes" comes out true for them.
		if (d1 == null || d2 == null)
			return Long.MAX_VALUE;
		// The result is positive when data1 is later. Integer division truncates toward zero, so
		// 90 s apart gives 1 and -90 s gives -1.
		return (d1.getTime() - d2.getTime()) / 60000L;
	}

	// ---------------------------------------------------------
	// CORRIDA E POSICAO
	// ---------------------------------------------------------
	/** Distancia em metros (haversine); parametros na ordem longitudes, depois latitudes. */
	public static double calcularDistanciaMetrosByLongLat(double lng1, double lng2, double lat1, double lat2) {
		// Haversine: a is the squared half-chord between the points, and 2·atan2(√a, √(1−a)) is
		// the central angle, scaled by the mean Earth radius of 6,371,000 m. One degree of
		// latitude along a meridian comes to about 111,195 m.
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000d * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	public static double calcularValorCorrida(double distanciaMetros, long minutos, long minutosParado, DetalhesCorridaJson.TarifaCategoria tarifa) {
		// Flag fall, plus distance in km times the per-km rate, plus moving and stopped minutes
		// times their rates, floored at the minimum fare. E.g. flag 5, 3000 m at 2 per km, 10 min
		// at 0.5 and no stopped time give 5 + 6 + 5 = 16, returned unless the minimum is higher.
		double valor = tarifa.getValor_bandeirada() + distanciaMetros / 1000d * tarifa.getValor_km()
				+ minutos * tarifa.getValor_minuto() + minutosParado * tarifa.getValor_minuto_parado();
		return Math.max(valor, tarifa.getValor_minimo());
	}

	public static double aplicarDesconto(double valor, Integer percDesconto) {
		if (percDesconto == null)
			return valor;
		// Rounds the discounted value to cents: 9.99 with 15% gives round(9.99 × 85) / 100 =
		// round(849.15) / 100 = 8.49. Null leaves valor unchanged.
		return Math.round(valor * (100 - percDesconto)) / 100d;
	}

	public static boolean invalidPosition(Double lng, Double lat) {
		// (0, 0) counts as invalid alongside the nulls, so a fix exactly there is treated as no
		// position.
		return lng == null || lat == null || (lng == 0 && lat == 0);
	}

	public static boolean invalidPosition(GPSDataObj gps) {
		return gps == null || invalidPosition(gps.getLongitude(), gps.getLatitude());
	}

	/** Ponto [lat, lng] dentro do poligono de vertices [lat, lng]. */
	public static boolean taxistaNaArea(double[][] vertices, double[] ponto) {
		if (vertices == null || ponto == null)
			return false;
		boolean dentro = false;
		// Even-odd ray casting: j trails i, so each pass tests the edge from vertices[j] to
		// vertices[i], including the closing edge from the last vertex to the first. An empty
		// array skips the loop and returns false.
		for (int i = 0, j = vertices.length - 1; i < vertices.length; j = i++) {
			double[] a = vertices[i];
			double[] b = vertices[j];
			// An edge counts when it straddles the point's first coordinate and its crossing lies
			// beyond the point's second coordinate. The straddle test guarantees a[0] != b[0], so
			// the division is never by zero. For the square (0,0),(0,2),(2,2),(2,0) and point
			// (1,1), only the edge from (0,2) to (2,2) counts, giving one flip, so the point is
			// inside.
			if ((a[0] > ponto[0]) != (b[0] > ponto[0])
					&& ponto[1] < (b[1] - a[1]) * (ponto[0] - a[0]) / (b[0] - a[0]) + a[1])
				dentro = !dentro;
		}
		return dentro;
	}

	// ---------------------------------------------------------
	// VALIDACOES E MASCARAS
	// ---------------------------------------------------------
	public static String apenasAlfanumericos(String valor) {
		// Drops everything but ASCII letters and digits, so accents and spaces go too: "abc-1d23"
		// becomes "abc1d23".
		return valor == null ? null : valor.replaceAll("[^A-Za-z0-9]", "");
	}

	public static String extractOnlyNumbers(String valor) {
		return valor == null ? null : valor.replaceAll("[^0-9]", "");
	}

	public static boolean ehNumeroValido(String valor) {
		// At least one digit is required, so an empty string is not a number.
		return valor != null && valor.matches("[0-9]+");
	}

	/** Telefone com DDD (e DDI opcional): 10 a 13 digitos. */
	public static boolean validarTelefone(String telefone) {
		// Digits only, with no spaces or symbols, so "(91) 9999-9999" fails until
		// extractOnlyNumbers removes the formatting.
		return telefone != null && telefone.matches("[0-9]{10,13}");
	}

	/**
	 * Quantos caracteres iniciais de str (so letras e digitos) cabem na mascara:
	 * 'A' letra, '9' digito, outros caracteres sao separadores.
	 */
	public static int alfanumericStringMatchesMask(String str, String mascara) {
		// n counts the matched characters of str and also indexes the next one to check.
		int n = 0;
		// Stops at the end of either string or at the first mismatch, so "ABC1234" against
		// "AAA-9999" gives 7 and "AB11234" gives 2.
		for (int i = 0; i < mascara.length() && n < str.length(); i++) {
			char m = mascara.charAt(i);
			char c = str.charAt(n);
			if (m == 'A') {
				if (!Character.isLetter(c))
					break;
			} else if (m == '9') {
				if (!Character.isDigit(c))
					break;
			} else {
				// A separator consumes a mask position but no character of str.
				continue;
			}
			n++;
		}
		return n;
	}

	/** Aplica os separadores da mascara a str, sem separador no fim. */
	public static String maskFormat(String str, String mascara) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		// Copies str characters into the letter and digit slots without checking their kind. It
		// stops once str is used up, so no separator trails: "ABC1234" with "AAA-9999" gives
		// "ABC-1234", and "ABC" gives "ABC".
		for (int i = 0; i < mascara.length() && n < str.length(); i++) {
			char m = mascara.charAt(i);
			sb.append(m == 'A' || m == '9' ? str.charAt(n++) : m);
		}
		return sb.toString();
	}

	public static boolean validarPlaca(String placa, String[] mascaras) {
		// With no masks, any non-blank plate is accepted.
		if (mascaras == null || mascaras.length == 0)
			return !ehVazio(placa);
		// Only uppercase letters and digits are compared, so "abc-1234" is checked as "ABC1234".
		String str = apenasAlfanumericos(placa).toUpperCase(getBrasilLocale());
		for (String mascara : mascaras) {
			int posicoes = apenasAlfanumericos(mascara).length();
			// Both the length and the match count must equal the mask's slot count, so a prefix
			// that fits is not enough.
			if (str.length() == posicoes && alfanumericStringMatchesMask(str, mascara) == posicoes)
				return true;
		}
		return false;
	}

	public static String formatarPlaca(String placa) {
		return apenasAlfanumericos(placa).toUpperCase(getBrasilLocale());
	}

	// ---------------------------------------------------------
	// DIALOGOS
	// ---------------------------------------------------------
	public static void showMessageAviso(Context ctx, int mensagem) {
		showMessageAviso(ctx, ctx.getString(mensagem), null);
	}

	public static void showMessageAviso(Context ctx, String mensagem) {
		showMessageAviso(ctx, mensagem, null);
	}

	public static void showMessageAviso(Context ctx, int mensagem, ICallback callback) {
		showMessageAviso(ctx, ctx.getString(mensagem), callback);
	}

	public static void showMessageAviso(Context ctx, String mensagem, ICallback callback) {
		mostrarMensagem(ctx, ctx.getString(R.string.aviso), 0, mensagem, callback, true);
	}

	public static void showMessage(Context ctx, int titulo, int icone, int mensagem, ICallback callback) {
		mostrarMensagem(ctx, ctx.getString(titulo), icone, ctx.getString(mensagem), callback, true);
	}

	public static void showAbortMessage(Context ctx, int mensagem, ICallback callback) {
		showAbortMessage(ctx, ctx.getString(mensagem), callback);
	}

	public static void showAbortMessage(Context ctx, String mensagem, ICallback callback) {
		// Abort messages use the alert icon and are not cancelable, so only OK closes them.
		mostrarMensagem(ctx, ctx.getString(R.string.aviso), android.R.drawable.ic_dialog_alert, mensagem, callback, false);
	}

	/** Dialogo com OK; o callback roda quando o usuario o fecha. Fora de uma Activity, um Toast. */
	private static void mostrarMensagem(final Context ctx, final String titulo, final int icone, final String mensagem, final ICallback callback, final boolean cancelavel) {
		// Dialogs and toasts must be built on the main thread. From any other thread the call
		// re-posts itself there and returns at once, so the callback runs later.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					mostrarMensagem(ctx, titulo, icone, mensagem, callback, cancelavel);
				}
			});
			return;
		}
		// Without an Activity no dialog can be shown. A long toast appears instead and the
		// callback fires immediately rather than on dismissal.
		if (!(ctx instanceof Activity)) {
			Toast.makeText(ctx.getApplicationContext(), mensagem, Toast.LENGTH_LONG).show();
			if (callback != null)
				callback.callback(null, null);
			return;
		}
		// A finishing Activity gets no dialog, and the callback never runs.
		if (((Activity) ctx).isFinishing())
			return;
		// OK has no click listener; the dismiss listener alone runs the callback. Closing by OK,
		// or by back or an outside touch when cancelable, therefore reports exactly once.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
				.setTitle(titulo)
				.setMessage(mensagem)
				.setCancelable(cancelavel)
				.setPositiveButton(R.string.ok, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (callback != null)
							callback.callback(null, null);
					}
				});
		// 0 means no icon, which the plain notice overloads pass.
		if (icone != 0)
			builder.setIcon(icone);
		builder.show();
	}

	/**
	 * The dialog is not cancelable. OK opens this package's store page through a market: URI; when
	 * no app handles it, the failure is logged and the callback still runs.
	 */
	public static void atualizacaoDialog(final Activity ctx, String mensagem, final ICallback callback) {
		new AlertDialog.Builder(ctx)
				.setTitle(R.string.aviso)
				.setMessage(mensagem)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName())));
						} catch (ActivityNotFoundException e) {
							dlog("Loja de aplicativos indisponivel");
						}
						if (callback != null)
							callback.callback(null, null);
					}
				})
				.show();
	}

	public static void showItemsDialog(Context ctx, String titulo, String[] itens, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(ctx).setTitle(titulo).setItems(itens, listener).show();
	}

	/**
	 * The per-tap selection listener is null, so taps are not reported. The ok listener receives
	 * the dialog, whose list view holds the checked position.
	 */
	public static void showSingleChoiceDialog(Context ctx, String titulo, String[] itens, int selecionado, DialogInterface.OnClickListener ok) {
		new AlertDialog.Builder(ctx)
				.setTitle(titulo)
				.setSingleChoiceItems(itens, selecionado, null)
				.setPositiveButton(R.string.ok, ok)
				.setNegativeButton(R.string.cancelar, null)
				.show();
	}

	/**
	 * marcados sets the initial checks, listener reports each toggle, and ok runs on confirm;
	 * there is no cancel button.
	 */
	public static void showMultiChoiceDialog(Context ctx, String titulo, String[] itens, boolean[] marcados,
			DialogInterface.OnMultiChoiceClickListener listener, DialogInterface.OnClickListener ok) {
		new AlertDialog.Builder(ctx)
				.setTitle(titulo)
				.setMultiChoiceItems(itens, marcados, listener)
				.setPositiveButton(R.string.ok, ok)
				.show();
	}

	public static boolean isRunning(Activity activity) {
		return !activity.isFinishing();
	}

	// ---------------------------------------------------------
	// NOTIFICACOES E BROADCASTS
	// ---------------------------------------------------------
	private static int getIconeNotificacao(Context ctx) {
		// Executive is checked before moto-taxi, and anything else gets the taxi icon; each check
		// reloads the driver configuration.
		if (isTaxiExecutivo(ctx))
			return R.drawable.ic_carro_white_24;
		if (isMotoTaxi(ctx))
			return R.drawable.ic_moto_machine_white_24;
		return R.drawable.ic_taxi_white_24;
	}

	public static void showNotification(Context ctx, String mensagem, int id) {
		showNotification(ctx, ctx.getString(R.string.app_name), mensagem, id);
	}

	public static void showNotification(Context ctx, String titulo, String mensagem, int id) {
		// id serves as both the PendingIntent request code and the notification id, so each id
		// keeps its own intent, and FLAG_UPDATE_CURRENT refreshes an existing one. A tap opens
		// ChooseActivity, and auto-cancel then removes the notification.
		PendingIntent intent = PendingIntent.getActivity(ctx, id, new Intent(ctx, ChooseActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the visible notification; hideNotification
		// removes it by that id.
		manager.notify(id, new NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID)
				.setSmallIcon(getIconeNotificacao(ctx))
				.setContentTitle(titulo)
				.setContentText(mensagem)
				.setTicker(mensagem)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setAutoCancel(true)
				.setContentIntent(intent)
				.build());
	}

	public static void hideNotification(Context ctx, int id) {
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	/** Atualiza o status do taxista na notificacao do servico de polling. */
	public static void showIconStatusBar(Context ctx, String status) {
		// Does nothing when the polling service is not running.
		ControlPollingService servico = MessageController.getInstance(ctx).getPollingService();
		if (servico != null)
			servico.updateNotification(status);
	}

	/** Devolve false quando nenhuma tela recebeu o pedido. */
	public static boolean sendBroadcastForceLogout(Context ctx, String mensagem) {
		// The action must match the receivers' filter exactly; the text travels in the "message"
		// extra.
		Intent intent = new Intent("br.com.belrenex.taxi.drivermachine.FORCE_LOGOUT_BROADCAST_ACTION");
		intent.putExtra("message", mensagem);
		return LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
	}

	public static void sendBroadcastTaxistasAtivos(Context ctx) {
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("br.com.belrenex.taxi.drivermachine.TAXISTAS_ATIVOS_BROADCAST_ACTION"));
	}

	// ---------------------------------------------------------
	// ARQUIVOS, IMAGENS E SISTEMA
	// ---------------------------------------------------------
	public static String readRawData(Context ctx, int id) {
		// The \A delimiter makes the whole stream a single token, so next() returns the full text;
		// an empty resource gives an empty string.
		Scanner scanner = new Scanner(ctx.getResources().openRawResource(id), "UTF-8").useDelimiter("\\A");
		String texto = scanner.hasNext() ? scanner.next() : "";
		scanner.close();
		return texto;
	}

	public static void appendToFile(String arquivo, String texto, Context ctx) {
		try {
			// MODE_APPEND opens the file in app-private storage and writes at its end, creating
			// the file if it is missing.
			FileOutputStream out = ctx.openFileOutput(arquivo, Context.MODE_APPEND);
			try {
				out.write(texto.getBytes("UTF-8"));
			} finally {
				// finally closes the stream even when the write fails.
				out.close();
			}
		} catch (IOException e) {
			// Errors are only logged; the caller is not told.
			dlog("Erro ao gravar " + arquivo + ": " + e);
		}
	}

	public static byte[] getJpegBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90 of 100, compressed in memory.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	public static Bitmap getBitmapFromBlob(byte[] bytes) {
		// decodeByteArray returns null for bytes that are not a decodable image.
		return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static boolean isWazeInstalled(Context ctx) {
		return isInstalado(ctx, "com.waze");
	}

	public static boolean isMapsInstalled(Context ctx) {
		return isInstalado(ctx, "com.google.android.apps.maps");
	}

	private static boolean isInstalado(Context ctx, String pacote) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which maps
			// to false.
			ctx.getPackageManager().getPackageInfo(pacote, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean verificarRoot(Context ctx) {
		// Returns true as soon as any listed su binary or superuser package path exists.
		for (String caminho : new String[] { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk" }) {
			if (new File(caminho).exists())
				return true;
		}
		return false;
	}
}
