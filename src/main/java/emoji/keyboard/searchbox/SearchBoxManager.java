/*
 * Runs each typed query against the device's suggestion sources without blocking the UI thread.
 * query() drops this manager's queued tasks and posts a new one to a worker thread that every
 * manager shares. That task collects cursors from the SuggestionProvider and posts them to the
 * main thread, where the provider takes ownership of them before the callback is told. Tasks run
 * one at a time on the worker, so results reach the main thread in the order their queries ran.
 */
package emoji.keyboard.searchbox;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import emoji.keyboard.searchbox.api.Source;
import emoji.keyboard.searchbox.api.SuggestionCursor;
import emoji.keyboard.searchbox.promoter.Promoter;
import emoji.keyboard.searchbox.sources.music.MusicSuggestClient;
import emoji.keyboard.searchbox.sources.sms.ContactsSuggestClient;
import emoji.keyboard.searchbox.sources.sms.SmsSuggestClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the search box's queries: the sources on the device are asked on a worker thread, and
 * their suggestions are handed to the callback on the main thread.
 */
public class SearchBoxManager {

    private static final String TAG = SearchBoxManager.class.getSimpleName();
    /**
     * Row limit passed to every source and corpus. With two sources and one corpus, a query yields
     * at most three cursors, and each is asked for up to 20 rows.
     */
    private static final int MAX_RESULTS = 20;

    /**
     * Worker thread shared by the task runners.
     */
    private static HandlerThread sharedThread;

    public interface Callback {
        void onSuggestions(String query, List<SuggestionCursor> suggestions);
    }

    public Callback callback;
    /**
     * The search box keeps no history of past searches, so this stays null.
     */
    public SuggestionProvider historyProvider;
    public SuggestionProvider suggestionProvider;
    public TaskRunner taskRunner;
    private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    public SearchBoxManager(Context context) {
        suggestionProvider = new SuggestionProvider(context, uiThreadHandler);
        taskRunner = new TaskRunner(getSharedLooper());
    }

    /**
     * Starts the worker on first use. The method is synchronized so that managers built on
     * different threads still share one thread. After releaseShared, the next call starts a fresh
     * thread.
     */
    private static synchronized Looper getSharedLooper() {
        if (sharedThread == null) {
            sharedThread = new HandlerThread(TAG);
            sharedThread.start();
        }
        return sharedThread.getLooper();
    }

    public static synchronized void releaseShared() {
        if (sharedThread != null) {
            sharedThread.quit();
            sharedThread = null;
        }
    }

    /**
     * Asks for the suggestions of the query; the callback gets them unless a newer query came.
     */
    public void query(final String query) {
        final SuggestionProvider provider = suggestionProvider;
        // Removes only this runner's queued tasks. A query already running on the worker still
        // finishes and posts its result. Other managers' tasks on the shared thread are left
        // alone.
        taskRunner.stop();
        taskRunner.run(new Runnable() {
            @Override
            public void run() {
                final List<SuggestionCursor> suggestions = provider.query(query);
                // Publishing comes before the callback, so the cursors the callback got last time
                // are already closed here. A callback must not keep cursors past the next result.
                uiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        provider.publish(suggestions);
                        if (callback != null) {
                            callback.onSuggestions(query, suggestions);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs tasks one after another on the shared worker thread.
     */
    public static final class TaskRunner {
        private final Handler handler;

        TaskRunner(Looper looper) {
            handler = new Handler(looper);
        }

        public void run(Runnable task) {
            handler.post(task);
        }

        /**
         * Drops the tasks not yet started.
         */
        public void stop() {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Asks every enabled source and corpus, and owns the suggestions shown until the next ones.
     */
    public static final class SuggestionProvider {
        private final List<Source> sources = new ArrayList<Source>();
        private final List<SourceCorpus> corpora = new ArrayList<SourceCorpus>();
        private List<SuggestionCursor> published = new ArrayList<SuggestionCursor>();

        SuggestionProvider(Context context, Handler uiThreadHandler) {
            Promoter promoter = new Promoter();
            Source sms = new SmsSuggestClient(context, uiThreadHandler, promoter);
            sources.add(sms);
            sources.add(new MusicSuggestClient(context, uiThreadHandler, promoter));
            // The SMS source is also handed to the contacts corpus as its parent, and both sources
            // share one Promoter.
            corpora.add(new ContactsSuggestClient(context, new SearchConfig(), sms));
        }

        List<SuggestionCursor> query(String query) {
            List<SuggestionCursor> suggestions = new ArrayList<SuggestionCursor>();
            for (Source source : sources) {
                // A source is skipped when it is disabled or when the query is shorter than its
                // threshold, e.g. threshold 3 with query "ab". Corpora get no length check.
                if (source.isSearchEnabled() && query.length() >= source.getQueryThreshold()) {
                    // Each source gets its own try, so a permission the user has not granted drops
                    // only that source's rows.
                    try {
                        add(suggestions, source.querySuggestions(query, MAX_RESULTS, false));
                    } catch (SecurityException e) {
                        // The user has not granted the source's permission.
                        Log.w(TAG, e);
                    }
                }
            }
            for (SourceCorpus corpus : corpora) {
                if (corpus.isCorpusEnabled()) {
                    try {
                        add(suggestions, corpus.querySuggestions(query, MAX_RESULTS, false));
                    } catch (SecurityException e) {
                        Log.w(TAG, e);
                    }
                }
            }
            return suggestions;
        }

        private static void add(List<SuggestionCursor> suggestions, SuggestionCursor cursor) {
            // Null results are ignored and empty cursors are closed at once, since only cursors
            // added here are ever published and closed later.
            if (cursor != null && cursor.getCount() > 0) {
                suggestions.add(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }

        void publish(List<SuggestionCursor> suggestions) {
            close();
            published = suggestions;
        }

        public void close() {
            for (SuggestionCursor cursor : published) {
                cursor.close();
            }
            // A fresh list means a second close() finds nothing to close again.
            published = new ArrayList<SuggestionCursor>();
        }
    }
}
