package emoji.keyboard.emoticonkeyboard.research;

import android.content.Context;

import java.io.File;

/** Work on one research log file; a retryable task is run again after a failure. */
public abstract class ResearchTask {
    protected final File file;
    protected final Context context;

    public ResearchTask(File file, Context context) {
        this.file = file;
        this.context = context;
    }

    public abstract boolean isRetryable();
}
