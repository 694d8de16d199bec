/*
 * Searches the external audio media store for tracks whose title contains the query text and hands
 * the resulting cursor to a CursorSourceResult; querySuggestions takes the same path. The other
 * overrides return fixed values, mostly the string "music", or defer to BaseSuggestClient. Every
 * override except querySuggestions first passes its own stack trace to logCaller, which writes one
 * debug line naming a frame from that trace. Besides the inherited context, the only state read is
 * the projection, selection and sort fields that query uses.
 */
package emoji.keyboard.searchbox.sources.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.searchbox.BaseSuggestClient;
import emoji.keyboard.searchbox.CursorSourceResult;
import emoji.keyboard.searchbox.SearchConfig;
import emoji.keyboard.searchbox.api.Source;
import emoji.keyboard.searchbox.api.SourceResult;
import emoji.keyboard.searchbox.api.SuggestionCursor;
import emoji.keyboard.searchbox.promoter.Promoter;

/**
 * Suggestion client that matches music titles in the external media store.
 */
public final class MusicSuggestClient extends BaseSuggestClient {

    /**
     * Columns requested in query: row id, title, display name, MIME type, and the album and artist
     * name, id and key.
     */
    private String[] projection = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ALBUM_KEY,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ARTIST_KEY
    };
    /**
     * One placeholder, which query fills with the text wrapped in % on both sides, so the title
     * match is a substring match.
     */
    private String selection = MediaStore.Audio.Media.TITLE + " LIKE ?";
    /**
     * Title order with no direction given, so ascending.
     */
    private String sortOrder  = MediaStore.Audio.Media.TITLE;

    public MusicSuggestClient(final Context context, final Handler uiThreadHandler, final Promoter promoter) {
        super(context, uiThreadHandler, promoter);
    }

    @Override
    protected Intent createVoiceWebSearchIntent(Bundle appSearchData) {

        Log.d("MusicClient", "createVoiceWebSearchIntent ");
        logCaller(Thread.currentThread().getStackTrace());
        return super.createVoiceWebSearchIntent(appSearchData);
    }

    @Override
    public Source getRoot() {
        logCaller(Thread.currentThread().getStackTrace());
        return super.getRoot();
    }

    @Override
    public String getSourceId() {
        logCaller(Thread.currentThread().getStackTrace());
        return "music";
    }

    @Override
    public boolean isEnabledByDefault() {
        logCaller(Thread.currentThread().getStackTrace());
        return true;
    }

    @Override
    public String getSourceKey() {
        logCaller(Thread.currentThread().getStackTrace());
        return "music";
    }

    @Override
    protected String getSourcePackage() {
        logCaller(Thread.currentThread().getStackTrace());
        return "music";
    }

    @Override
    public int getQueryThreshold() {
        logCaller(Thread.currentThread().getStackTrace());
        return super.getQueryThreshold();
    }

    @Override
    public Drawable getIcon() {
        logCaller(Thread.currentThread().getStackTrace());
        // Same resource id that getIconUri puts into its URI, so both describe one image.
        return context.getResources().getDrawable(getIconResId());
    }

    @Override
    public Uri getIconUri() {
        logCaller(Thread.currentThread().getStackTrace());
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + getIconResId());
    }

    @Override
    public boolean isActive(int mode) {
        logCaller(Thread.currentThread().getStackTrace());
        return super.isActive(mode);
    }

    @Override
    public boolean isSearchEnabled() {
        logCaller(Thread.currentThread().getStackTrace());
        return super.isSearchEnabled();
    }

    @Override
    protected int getIconResId() {
        logCaller(Thread.currentThread().getStackTrace());
        return R.mipmap.search_app_icon;
    }

    @Override
    public ComponentName getComponentName() {
        logCaller(Thread.currentThread().getStackTrace());
        // Names this class inside the app's own package, not a component of another app.
        return new ComponentName(context, getClass());
    }

    @Override
    public CharSequence getLabel() {
        logCaller(Thread.currentThread().getStackTrace());
        return "music";
    }

    @Override
    public CharSequence getHint() {
        logCaller(Thread.currentThread().getStackTrace());
        return "music";
    }

    @Override
    public boolean isWebResult() {
        logCaller(Thread.currentThread().getStackTrace());
        return false;
    }

    @Override
    public boolean isLocal() {
        logCaller(Thread.currentThread().getStackTrace());
        return true;
    }

    @Override
    public int getRankingWeight(SearchConfig config) {
        logCaller(Thread.currentThread().getStackTrace());
        // Fixed weight; the config argument is not read.
        return 10000000;
    }

    @Override
    public Intent getDefaultIntent(Bundle appData) {
        logCaller(Thread.currentThread().getStackTrace());
        // Bare MAIN intent with no component, data or extras; appData does not feed into it.
        return new Intent(Intent.ACTION_MAIN);
    }

    @Override
    public String getSourceType() {
        logCaller(Thread.currentThread().getStackTrace());
        return "music";
    }

    @Override
    public SourceResult query(String query, int maxResults) {
        logCaller(Thread.currentThread().getStackTrace());
        
        // With query "love" the argument is "%love%", which matches any title containing love. A %
        // or _ inside the text also acts as a LIKE wildcard, and a null query becomes "%null%".
        // The last argument is a null cancellation signal.
        Cursor cursor  = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, new String[] {"%" + query + "%"}, sortOrder, null
        );
        // The cursor is not closed here and may be null if the provider returns none, so closing
        // it falls to whoever holds the result.
        return new CursorSourceResult(this, query, cursor);   
    }

    @Override
    public SuggestionCursor queryRefine(String query, String extra) {
        logCaller(Thread.currentThread().getStackTrace());
        // No refinement: always null.
        return null;
    }

    @Override
    public SuggestionCursor querySuggestions(final String query, final int queryLimit,
            final boolean isOnline) {
        // Compiles because SourceResult is a SuggestionCursor; queryLimit is passed as maxResults
        // and isOnline is not read.
        return query(query, queryLimit);
    }

    @Override
    public String getIntentAction() {
        logCaller(Thread.currentThread().getStackTrace());
        return "music";
    }

    /**
     * Logs under the tag MusicClient; when describeCaller returns null, the message ends in the
     * word null.
     */
    private static void logCaller(StackTraceElement[] stackTrace) {
        String traceDescription = describeCaller(stackTrace);
        Log.d("MusicClient", " log: " + traceDescription);
    }

    /**
     * Walks the trace from its first element and takes the first frame that is neither native nor
     * in java.lang.Thread, which skips the frames of getStackTrace itself. That frame is formatted
     * as [ file:method:line ]. Returns null for a null array or when no frame qualifies.
     */
    private static String describeCaller(StackTraceElement[] stackTrace) {
        String traceDescription = null;
        if (stackTrace != null) {
            for (StackTraceElement stackTraceElement : stackTrace) {
                if ((! stackTraceElement.isNativeMethod()) && (! stackTraceElement.getClassName().equals(
                        Thread.class.getName()))) {
                    traceDescription = "[ " + stackTraceElement.getFileName() +
                            ":" + stackTraceElement.getMethodName() + ":" + stackTraceElement.getLineNumber() + " ]";
                    break;
                }
            }
        }
        return traceDescription;
    }
}
