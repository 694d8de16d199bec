/*
 * A ResearchTask over a JSON log file and a context whose isRetryable returns true in every case.
 */
package emoji.keyboard.emoticonkeyboard.research;

import android.content.Context;

import java.io.File;

public final class ResearchFileTask extends ResearchTask {
    public ResearchFileTask(final File logJsonFile, final Context context) {
        super(logJsonFile, context);
    }

    @Override
    public boolean isRetryable() {
        return true;
    }
}
