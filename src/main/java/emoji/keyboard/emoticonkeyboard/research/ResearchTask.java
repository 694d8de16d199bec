/*
 * Subclasses decide only whether a failed write should be retried. run() does all the work: it
 * appends every queued event to the file, then clears the queue, all while holding the lock on the
 * queue's list.
 */
package emoji.keyboard.emoticonkeyboard.research;

import android.content.Context;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** Work on one research log file; a retryable task is run again after a failure. */
public abstract class ResearchTask {
    protected final File file;
    protected final Context context;

    public ResearchTask(File file, Context context) {
        this.file = file;
        this.context = context;
    }

    public abstract boolean isRetryable();

    /**
     * Appends the queued events to the file, one JSON object a line, and empties the queue. After
     * a failed write a retryable task keeps the events queued for its next run; false is returned.
     */
    public boolean run(ResearchEventQueue queue) {
        // Holding the lock across both the write and the clear means an event added under the same
        // lock cannot be cleared without having been written.
        synchronized (queue.events) {
            // Opening with append set to true adds to the existing log instead of replacing it.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
                for (ResearchEvent event : queue.events) {
                    writer.write(event.toJson() + "\n");
                }
            } catch (IOException | JSONException e) {
                if (!isRetryable()) {
                    queue.events.clear();
                }
                return false;
            }
            queue.events.clear();
            return true;
        }
    }
}
