// Stand-in for Baidu's speech recognizer (no registry serves it): there is no speech service here, so the text "heard" is the Java system property xcz.speech.text; without it the recognition ends in an error.
package com.baidu.aip.asrwakeup3.core.recog;

import android.content.Context;

import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;

import java.util.Map;

/**
 * start() reports ready; stop() ends the recording and reports the text (or the error), then the
 * end of a long-speech session when the parameters asked for one (vad.endpoint-timeout 0).
 * cancel() and release() end it without a result.
 */
public class MyRecognizer {
    public static final String SPEECH_TEXT_PROPERTY = "xcz.speech.text";
    private static final int ERROR_NO_SPEECH = 7001;

    private final MessageStatusRecogListener listener;
    private boolean listening;
    private boolean longSpeech;

    public MyRecognizer(Context context, MessageStatusRecogListener listener) {
        this.listener = listener;
    }

    public void start(Map<String, Object> params) {
        listening = true;
        longSpeech = Integer.valueOf(0).equals(params.get("vad.endpoint-timeout"));
        listener.onAsrReady();
    }

    public void stop() {
        if (!listening) {
            return;
        }
        listening = false;
        String text = System.getProperty(SPEECH_TEXT_PROPERTY);
        if (text == null) {
            listener.onAsrError(ERROR_NO_SPEECH, "No speech was recognised");
            return;
        }
        listener.onAsrFinalResult(text);
        if (longSpeech) {
            listener.onAsrLongFinish();
        }
    }

    public void cancel() {
        listening = false;
    }

    public void release() {
        listening = false;
    }
}
