package com.android.inputmethod.latin.kkuirearch.handler;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * A Handler that keeps copies of incoming messages in queue while isQueuing is true, and otherwise
 * calls processMessage.
 */
public abstract class QueuedHandler extends Handler {

    public final Vector<Message> queue = new Vector<Message>();
    public boolean isQueuing;

    // While queuing, incoming messages are copied and kept instead of being processed.
    @Override
    public final void handleMessage(Message msg) {
        if (isQueuing) {
            // The copy is needed because the looper recycles the original message once dispatch
            // returns.
            Message copy = new Message();
            copy.copyFrom(msg);
            queue.add(copy);
        } else {
            processMessage();
        }
    }

    public abstract void processMessage();
}
