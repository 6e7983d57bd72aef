/*
 * Callbacks for four outcomes of starting TextToSpeech: ready, data needed, language unsupported,
 * failed.
 */
package br.com.belrenex.taxi.drivermachine.util.tts;

import android.speech.tts.TextToSpeech;

public interface TextToSpeechStartupListener {

	void onSuccessfulInit(TextToSpeech tts);

	void onRequireLanguageData();

	void onLanguageNotSupported();

	void onFailedToInit();
}
