/*
 * Checks QueuedHandler's two modes. With isQueuing set, a message lands in its queue list and is
 * not processed. With the flag cleared, processMessage runs. Idling the main looper after each
 * send lets the handler deliver before the counts are read.
 */
package com.android.inputmethod.latin.kkuirearch.handler;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QueuedHandlerTest {
    private int processed;

    @Test
    public void queuesWhileQueuingAndProcessesOtherwise() {
        QueuedHandler handler = new QueuedHandler() {
            @Override
            public void processMessage() {
                processed++;
            }
        };
        handler.isQueuing = true;
        handler.sendEmptyMessage(7);
        ShadowLooper.idleMainLooper();
        assertEquals(0, processed);
        assertEquals(1, handler.queue.size());
        assertEquals(7, handler.queue.get(0).what);

        handler.isQueuing = false;
        handler.sendEmptyMessage(8);
        ShadowLooper.idleMainLooper();
        assertEquals(1, processed);
        // Clearing the flag alone does not drain the queue: message 7 stays queued, and 8 is
        // processed rather than queued.
        assertEquals(1, handler.queue.size());
    }
}
