/*
 * Passes the TextToSpeech init result to the given SpeechManager, setting its ttsReady flag to
 * true on SUCCESS and false on any other status.
 */
package app.search;

import android.speech.tts.TextToSpeech;

public final class TtsInitListener implements TextToSpeech.OnInitListener {

    @Override
    public void onInit(int status) {
        speechManager.ttsReady.set(status == TextToSpeech.SUCCESS);
    }

    public final SpeechManager speechManager;

    public TtsInitListener(SpeechManager speechManager) {
        this.speechManager = speechManager;
    }
}
