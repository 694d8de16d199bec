/*
 * Checks that ResearchFileTask writes queued ResearchEvents to a file as JSON, and that
 * FeedbackLayout finishes its activity on a back press. The first test writes into a directory
 * that does not exist, so run returns false. The queue must still hold the event for the second
 * write into the files directory, which succeeds. Only after that is the queue empty.
 */
package emoji.keyboard.emoticonkeyboard.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ResearchEventQueueTest {
    @Test
    public void queuedEventsAreWrittenToTheFileAndKeptAfterAFailedWrite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResearchEventQueue queue = new ResearchEventQueue();
        queue.add(new ResearchEvent("tap"));
        assertFalse(new ResearchFileTask(new File(app.getFilesDir(), "missing/log.json"), app).run(queue));
        File log = new File(app.getFilesDir(), "log.json");
        assertTrue(new ResearchFileTask(log, app).run(queue));
        // The file begins with the event's JSON object, its name field first.
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").startsWith("{\"name\":\"tap\""));
        assertEquals(0, queue.events.size());
    }

    @Test
    public void feedbackLayoutHandsBackToItsActivity() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FeedbackLayout layout = new FeedbackLayout(activity);
        activity.setContentView(layout);
        layout.setActivity(activity);
        // A full back press, down then up, goes through the pre-IME path, which sees keys before
        // any keyboard does.
        layout.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        layout.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
