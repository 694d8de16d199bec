/*
 * Finds SMS messages whose body contains the query text and returns them as an SmsResultCursor.
 * Each message gets the matching contact's name and photo when its address resolves through the
 * contacts phone filter. query opens the SMS cursor, readEntries copies every row into an SmsEntry
 * with one contact lookup per message, and query then closes the SMS cursor, so the result holds
 * no open cursor. When nothing matches, query returns null. The other overrides return fixed
 * values or defer to BaseSuggestClient, and all except getSourceType and querySuggestions log
 * their caller first.
 */
package emoji.keyboard.searchbox.sources.sms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony.Sms;
import android.text.TextUtils;
import android.util.Log;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.searchbox.BaseSuggestClient;
import emoji.keyboard.searchbox.SearchConfig;
import emoji.keyboard.searchbox.api.Source;
import emoji.keyboard.searchbox.api.SourceResult;
import emoji.keyboard.searchbox.api.SuggestionCursor;
import emoji.keyboard.searchbox.promoter.Promoter;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestion client that matches SMS message bodies.
 */
public final class SmsSuggestClient extends BaseSuggestClient {
    /**
     * Queried directly as a content URI string; it is public, so other classes can reach the same
     * provider.
     */
    public static final Uri smsUri               = Uri.parse("content://sms/");
    
    /**
     * readEntries looks up address, body, person, thread id and type by column name, so those five
     * must stay here; a missing name makes getColumnIndex return -1.
     */
    private static final String[] projection     = new String[] {
        Sms.THREAD_ID,
        Sms.ADDRESS,
        Sms.BODY,
        Sms.DATE,
        Sms.DATE_SENT,
        Sms.PERSON,
        Sms.PROTOCOL,
        Sms.READ,
        Sms.REPLY_PATH_PRESENT,
        Sms.SEEN,
        Sms.SERVICE_CENTER,
        Sms.STATUS,
        Sms.SUBJECT,
        Sms.TYPE,
    };
    /**
     * Single placeholder, which query fills with the text wrapped in %, giving a substring match
     * on the body.
     */
    private String selection                     = Sms.BODY + " LIKE ?";
    /**
     * Date order with no direction, so ascending: the oldest matching message comes first.
     */
    private String sortOrder                     = Sms.DATE;

    public SmsSuggestClient(final Context context, final Handler uiThreadHandler, final Promoter promoter) {
        super(context, uiThreadHandler, promoter);
    }

    @Override
    protected Intent createVoiceWebSearchIntent(Bundle appSearchData) {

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
        return "sms";
    }

    @Override
    public boolean isEnabledByDefault() {
        logCaller(Thread.currentThread().getStackTrace());
        return true;
    }

    @Override
    public String getSourceKey() {
        logCaller(Thread.currentThread().getStackTrace());
        return "sms";
    }

    @Override
    protected String getSourcePackage() {
        logCaller(Thread.currentThread().getStackTrace());
        return context.getApplicationContext().getPackageName();
    }

    @Override
    public int getQueryThreshold() {
        logCaller(Thread.currentThread().getStackTrace());
        return super.getQueryThreshold();
    }

    @Override
    public Drawable getIcon() {
        logCaller(Thread.currentThread().getStackTrace());
        return context.getResources().getDrawable(getIconResId());
    }

    @Override
    public Uri getIconUri() {
        logCaller(Thread.currentThread().getStackTrace());
        return Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + getIconResId());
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
        // Fixed component in another app's package; SmsResultCursor reports this through
        // getComponent for every row.
        return new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
    }

    @Override
    public CharSequence getLabel() {
        logCaller(Thread.currentThread().getStackTrace());
        return "sms";
    }

    @Override
    public CharSequence getHint() {
        logCaller(Thread.currentThread().getStackTrace());
        return "sms";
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
        // Fixed weight; config is not read.
        return 10000000;
    }

    @Override
    public Intent getDefaultIntent(Bundle appData) {
        logCaller(Thread.currentThread().getStackTrace());
        return new Intent(Intent.ACTION_MAIN);
    }

    @Override
    public String getSourceType() {
        return ("sms");

    }

    @Override
    public SourceResult query(String query, int maxResults) {
        logCaller(Thread.currentThread().getStackTrace());
        // res stays null unless at least one row was read, so callers get null rather than an
        // empty result.
        Cursor cursor = null;
        SmsResultCursor res = null;
        try {
            List<SmsEntry> entries;
            logCaller(Thread.currentThread().getStackTrace());
            // With query "hi" the argument is "%hi%"; a % or _ in the text also acts as a LIKE
            // wildcard.
            cursor  = context.getContentResolver().query(
                    smsUri,
                    projection, selection, new String[] {"%" + query + "%"}, sortOrder
            );
            // All rows are copied into SmsEntry objects here, before the finally block closes the
            // cursor.
            entries = readEntries(cursor);
            if (entries != null && entries.size() > 0) {
                res = new SmsResultCursor(this, query, entries);
            }
        } finally {
            // Runs even when readEntries throws, so the SMS cursor is released on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Returns null, not an empty list, for a null or empty cursor. Each row becomes one entry in
     * cursor order: its columns are copied, an icon is chosen by message type, the contact name
     * and photo are looked up from the address, and the intent action is set.
     */
    private List<SmsEntry> readEntries(Cursor cursor) {
        List<SmsEntry> entries = null;
        if (cursor != null && cursor.getCount() > 0) {
            entries = new ArrayList<SmsEntry>();
            while(cursor.moveToNext()) {
                SmsEntry entry = new SmsEntry();
                int columnIndex = cursor.getColumnIndex(Sms.ADDRESS);
                entry.address = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndex(Sms.BODY);
                entry.body = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndex(Sms.PERSON);
                entry.person = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndex(Sms.THREAD_ID);
                entry.threadId = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndex(Sms.TYPE);
                // Type is read as an int only to pick the icon; it is not stored on the entry.
                int type = cursor.getInt(columnIndex);
                // Icons are drawable resource ids kept as strings
                switch(type) {
                // Only inbox and sent rows get an icon; drafts, outbox and any other type leave
                // iconRes null.
                case Sms.MESSAGE_TYPE_INBOX:
                    entry.iconRes = "2130838066";
                    break;
                case Sms.MESSAGE_TYPE_SENT:
                    entry.iconRes = "2130838067";
                    break;
                default:
                    entry.iconRes = null;
                    break;
                }
                // Skips the contact lookup for a null or empty address, leaving displayName and
                // photoUri null so the cursor falls back to the address.
                if (!TextUtils.isEmpty(entry.address)) {
                    Cursor contactCursor = null;
                    try {
                        // Uri.encode escapes the address into one path segment, so "+1 555"
                        // becomes "%2B1%20555" and characters such as + or spaces stay part of the
                        // segment.
                        Uri contactUri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(entry.address));
                        // Local array that shadows the static SMS projection inside this block.
                        String[] projection = new String[] {
                                Phone.DISPLAY_NAME,
                                Phone.NUMBER,
                                Phone.PHOTO_URI,
                        };
                        contactCursor = context.getContentResolver().query(
                            contactUri, projection, null, null, null);
                        if (contactCursor != null) {
                            // Only the first contact row is used; with several matches and no sort
                            // order given, the provider decides which one comes first.
                            if (contactCursor.moveToFirst()) {
                                columnIndex = contactCursor.getColumnIndex(Phone.DISPLAY_NAME);
                                entry.displayName = contactCursor.getString(columnIndex);
                                columnIndex = contactCursor.getColumnIndex(Phone.PHOTO_URI);
                                entry.photoUri = contactCursor.getString(columnIndex);
                            }
                        }
                    } finally {
                        // Closed once per message, so a long result set does not leave a contact
                        // cursor open for each row.
                        if (contactCursor != null) contactCursor.close();
                    }
                }
                // Every entry gets SENDTO, which SmsResultCursor pairs with its smsto: data URI.
                entry.intentAction = Intent.ACTION_SENDTO;
                entries.add(entry);
            }
        }
        return entries;
    }

    @Override
    public SuggestionCursor queryRefine(String query, String extra) {
        logCaller(Thread.currentThread().getStackTrace());
        return null;
    }

    @Override
    public SuggestionCursor querySuggestions(final String query, final int queryLimit,
            final boolean isOnline) {
        // Returns null when nothing matched; queryLimit is passed as maxResults and isOnline is
        // not read.
        return query(query, queryLimit);
    }

    @Override
    public String getIntentAction() {
        logCaller(Thread.currentThread().getStackTrace());
        // The source-level action is MAIN, while each row carries SENDTO.
        return Intent.ACTION_MAIN;
    }

    /**
     * Logs under the tag SmsSuggestClient; a null description prints as the word null.
     */
    private static void logCaller(StackTraceElement[] stackTrace) {
        String traceDescription = describeCaller(stackTrace);
        Log.d("SmsSuggestClient", " log: " + traceDescription);
    }

    /**
     * Returns the first frame that is neither native nor in java.lang.Thread, formatted as [
     * file:method:line ], or null for a null array or when no frame qualifies.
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
