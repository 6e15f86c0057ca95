package app.search;

import android.speech.tts.TextToSpeech;

public final class TtsInitListener implements TextToSpeech.OnInitListener {

    @Override
    public void onInit(int status) {
        speechHolder.ttsReady.set(status == TextToSpeech.SUCCESS);
    }

    public final SpeechManager speechHolder;

    public TtsInitListener(SpeechManager speechHolder) {
        this.speechHolder = speechHolder;
    }
}
