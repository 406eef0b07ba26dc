// Stand-in for Baidu's speech demo module (no registry serves it): passes the recognizer's events to a Handler as status messages.
package com.baidu.aip.asrwakeup3.core.recog.listener;

import android.os.Handler;
import android.os.Message;

/**
 * Message codes in msg.what: 3 ready (recording has begun), 6 finished (arg2 1 with the text in
 * obj for a final result), 7 long speech finished, 8 error (code in arg1, text in obj).
 */
public class MessageStatusRecogListener {
    public static final int STATUS_READY = 3;
    public static final int STATUS_FINISHED = 6;
    public static final int STATUS_LONG_SPEECH_FINISHED = 7;
    public static final int STATUS_ERROR = 8;

    private final Handler handler;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    public void onAsrReady() {
        send(STATUS_READY, 0, 0, null);
    }

    public void onAsrFinalResult(String text) {
        send(STATUS_FINISHED, 0, 1, text);
    }

    public void onAsrLongFinish() {
        send(STATUS_LONG_SPEECH_FINISHED, 0, 0, null);
    }

    public void onAsrError(int errorCode, String errorMessage) {
        send(STATUS_ERROR, errorCode, 0, errorMessage);
    }

    private void send(int what, int arg1, int arg2, Object obj) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, arg1, arg2, obj));
        }
    }
}
