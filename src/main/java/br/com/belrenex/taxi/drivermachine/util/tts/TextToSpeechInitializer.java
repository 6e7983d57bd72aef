/*
 * Starts a text-to-speech engine for a locale and reports the outcome through one listener call.
 * The constructor begins asynchronous engine setup. When setup completes, inicializado shuts the
 * engine down on failure, missing language data or an unsupported language. Otherwise it sets the
 * language and hands the engine to onSuccessfulInit.
 */
package br.com.belrenex.taxi.drivermachine.util.tts;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TextToSpeechInitializer {

	private final Context context;
	private final Locale locale;
	private final TextToSpeechStartupListener listener;
	private TextToSpeech tts;

	public TextToSpeechInitializer(Context context, Locale locale, String engine, TextToSpeechStartupListener listener) {
		this.context = context;
		this.locale = locale;
		this.listener = listener;
		this.tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				inicializado(status);
			}
		}, engine);
	}

	private void inicializado(int status) {
		if (status != TextToSpeech.SUCCESS) {
			if (tts != null) {
				tts.shutdown();
			}
			listener.onFailedToInit();
			return;
		}
		switch (tts.isLanguageAvailable(locale)) {
			case TextToSpeech.LANG_MISSING_DATA:
				tts.shutdown();
				listener.onRequireLanguageData();
				break;
			case TextToSpeech.LANG_NOT_SUPPORTED:
				tts.shutdown();
				listener.onLanguageNotSupported();
				break;
			default:
				tts.setLanguage(locale);
				listener.onSuccessfulInit(tts);
		}
	}

	public void installLanguageData() {
		Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		// NEW_TASK lets the installer start from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
