/*
 * Ties the query field to three outputs. While the field is empty, the trending view shows, if it
 * has keywords. Once text is typed, each change goes to the shared SearchBoxManager, whose
 * onSuggestions callback refills the result list. Enter, a trending keyword or a spoken phrase
 * opens a web search in the search SDK's browser. The manager belongs to the application and
 * outlives this activity, so the activity registers as its callback in onCreate and unregisters in
 * onDestroy only if it is still registered. Voice input uses one lazily created SpeechRecognizer,
 * whose listener updates the voice dialog.
 */
package emoji.keyboard.searchbox;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miriria.umeng.GoogleAnalyticsApp;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.yahoo.mobile.client.share.search.settings.SearchSettings;
import com.yahoo.mobile.client.share.search.voice.VoiceDialog;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.searchbox.api.SuggestionCursor;
import emoji.keyboard.searchbox.ui.QueryTextView;
import emoji.keyboard.searchbox.ui.WebViewListener;
import emoji.keyboard.searchbox.ui.trending.TrendingSearchView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The search box: trending keywords while the query is empty, the matching messages, songs and
 * contacts while the user types, and a web search on submit or by voice.
 */
public class SearchActivity extends FragmentActivity implements TrendingSearchView.TrendingSearchListener,
        WebViewListener, SearchBoxManager.Callback, VoiceDialog.VoiceDialogListener {

    /**
     * The audio entry depends on the platform level: 33 and above use READ_MEDIA_AUDIO, older
     * levels READ_EXTERNAL_STORAGE. The choice is made once, when the class loads.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CONTACTS,
            Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    private SearchBoxManager manager;
    private QueryTextView queryTextView;
    private TrendingSearchView trendingView;
    private ListView resultsView;
    /**
     * Created with the activity, so it exists before any suggestion callback can arrive.
     */
    private final ResultAdapter adapter = new ResultAdapter();
    private VoiceDialog voiceDialog;
    /**
     * Made on the first microphone press, reused by later presses, and destroyed in onDestroy.
     */
    private SpeechRecognizer recognizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Either push flag counts as a push click, but only the tab-2 flag also records
        // push_to_search_tab2.
        if (intent.getBooleanExtra("from_search_push", false) || intent.getBooleanExtra("from_search_tab2_push", false)) {
            trackPushClick(intent.getStringExtra("body"));
        }
        if (intent.getBooleanExtra("from_search_tab2_push", false)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("push_to_search_tab2", true).apply();
        }
        setContentView(R.layout.search_activity);
        queryTextView = (QueryTextView) findViewById(R.id.search_query);
        trendingView = (TrendingSearchView) findViewById(R.id.search_trending);
        resultsView = (ListView) findViewById(R.id.search_results);

        // The application object is cast to the app's own class, which owns the manager shared
        // across activities.
        manager = ((GoogleAnalyticsApp) getApplication()).getSearchManager();
        // Assigning the field routes suggestions to this instance; an activity that registers
        // later replaces it.
        manager.callback = this;
        trendingView.setTrendingSearchListener(this);
        trendingView.setWebViewListener(this);
        resultsView.setAdapter(adapter);
        resultsView.setOnItemClickListener(adapter);
        queryTextView.addTextChangedListener(new QueryWatcher());
        queryTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // IME_ACTION_SEARCH covers the keyboard's search action, and the Enter check
                // covers editors that report only a key event. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(getQuery());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVoiceSearch();
            }
        });
        // A query extra is placed in the field with the cursor at its end. Since the watcher is
        // already attached, this change also sends the query to the manager.
        String query = intent.getStringExtra("query");
        if (!TextUtils.isEmpty(query)) {
            queryTextView.setText(query);
            queryTextView.setSelection(query.length());
        }
        // Called once here because the watcher runs only on a change, and the field may stay
        // empty.
        updateViews();
        queryTextView.showInputMethod();
        // The request is asynchronous, so onCreate finishes without waiting for the user's answer.
        requestMissingPermissions(PERMISSIONS);
    }

    @Override
    protected void onDestroy() {
        // The callback is cleared only if it still points here, so a newer activity that
        // registered since is not cut off.
        if (manager.callback == this) {
            manager.callback = null;
        }
        if (recognizer != null) {
            // destroy() releases the recognizer's connection to the recognition service.
            recognizer.destroy();
        }
        super.onDestroy();
    }

    private void requestMissingPermissions(String... permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // Example: with contacts already granted, only the other two are requested in one
            // dialog; with all granted, no dialog appears. Every request uses code 0.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 0);
        }
    }

    private void trackPushClick(String body) {
        if (!TextUtils.isEmpty(body)) {
            try {
                // The body extra is JSON. It is rebuilt into a push message so the push library
                // records the click; malformed JSON is only logged.
                UTrack.getInstance(this).trackMsgClick(new UMessage(new JSONObject(body)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String getQuery() {
        // The text is trimmed, so a field holding only spaces counts as empty and sends no query.
        return queryTextView.getText().toString().trim();
    }

    private void updateViews() {
        boolean empty = getQuery().isEmpty();
        // Example: an empty query with no keywords hides both views; any text shows only the
        // results list.
        trendingView.setVisibility(empty && !trendingView.keywords.isEmpty() ? View.VISIBLE : View.GONE);
        resultsView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the browser of the search SDK on the query's web search, with the engine the trending
     * service chose ("1", "2" or "3").
     */
    private void search(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        queryTextView.hideInputMethod();
        // When nothing is stored, the default "1" selects the first URL.
        String engine = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_search_engine", "1");
        String[] urls = getResources().getStringArray(R.array.search_engine_urls);
        // Example: engine "2" gives index 1. An unknown value gives -1, clamped to 0, the first
        // URL. The chosen pattern is filled with the query encoded by Uri.encode, so "a b" becomes
        // "a%20b".
        String url = String.format(urls[Math.max(0, "123".indexOf(engine))], Uri.encode(query));
        startActivity(SearchSettings.getPlugins().getBrowser().getIntent(this, url, null));
    }

    private void searchKeyword(String keyword) {
        // Setting the text first shows the keyword in the field and, through the watcher,
        // refreshes suggestions before the web search opens.
        queryTextView.setText(keyword);
        queryTextView.setSelection(keyword.length());
        search(keyword);
    }

    @Override
    public void onSuggestions(String query, List<SuggestionCursor> suggestions) {
        adapter.setSuggestions(suggestions);
    }

    @Override
    public void onKeywordShown(String rawQuery) {
        // A null keyword restores the default hint.
        queryTextView.setHint(rawQuery != null ? rawQuery : getString(R.string.search_hint));
    }

    @Override
    public void onRefreshStart() {
        // The new keywords arrive through onTrendingViewChanged.
    }

    @Override
    public void onKeywordClicked(String rawQuery) {
        if (rawQuery != null) {
            searchKeyword(rawQuery);
        }
    }

    @Override
    public void onTrendingViewChanged(TrendingSearchView view) {
        updateViews();
    }

    private void startVoiceSearch() {
        // Without microphone permission, only the request is made and this press ends; the user
        // taps again once permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestMissingPermissions(Manifest.permission.RECORD_AUDIO);
            return;
        }
        voiceDialog = new VoiceDialog(this, this);
        voiceDialog.show(getSupportFragmentManager(), VoiceDialog.TAG);
        // Listening starts at once, without waiting for a tap inside the dialog.
        onMicrophonePressed();
    }

    @Override
    public void onMicrophonePressed() {
        // Checked on every call, since the dialog can call this method again. With no recognition
        // service, a toast shows and nothing listens.
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            Toast.makeText(this, R.string.search_voice_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(this);
            recognizer.setRecognitionListener(new VoiceListener());
        }
        // Each call builds a fresh intent and starts listening again on the same recognizer.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        recognizer.startListening(intent);
    }

    @Override
    public void onDialogDismissed() {
        if (recognizer != null) {
            // cancel() stops listening so no result arrives for a dismissed dialog; the recognizer
            // itself is kept for the next press.
            recognizer.cancel();
        }
        voiceDialog = null;
    }

    private void setVoiceStatus(int textId) {
        // The dialog fragment's view is checked because setting status text needs its view, which
        // is null before it is created.
        if (voiceDialog != null && voiceDialog.getView() != null) {
            voiceDialog.setStatusText(getString(textId));
        }
    }

    private final class VoiceListener implements RecognitionListener {

        @Override
        public void onReadyForSpeech(Bundle params) {
            setVoiceStatus(R.string.search_voice_listening);
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            // Volume updates go to the dialog only while one is open; voiceDialog is set to null
            // on dismissal.
            if (voiceDialog != null) {
                voiceDialog.setVolumeLevel(rmsdB);
            }
        }

        @Override
        public void onError(int error) {
            setVoiceStatus(R.string.search_voice_error);
        }

        @Override
        public void onResults(Bundle results) {
            // Only the first recognition is used. A missing or empty list leaves the dialog open
            // and searches nothing.
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (texts != null && !texts.isEmpty()) {
                if (voiceDialog != null) {
                    voiceDialog.dismiss();
                }
                searchKeyword(texts.get(0));
            }
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }

    private final class QueryWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String query = getQuery();
            if (!query.isEmpty()) {
                // An empty query is not sent, so the last suggestions stay in the adapter while
                // updateViews hides the list.
                manager.query(query);
            }
            updateViews();
        }
    }

    /**
     * One row per suggestion of every source, each opening its item.
     */
    private final class ResultAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * The two lists run in parallel: entry i holds a cursor and a row inside it, flattening
         * every source's rows into one list.
         */
        private final List<SuggestionCursor> cursors = new ArrayList<SuggestionCursor>();
        private final List<Integer> positions = new ArrayList<Integer>();

        void setSuggestions(List<SuggestionCursor> suggestions) {
            cursors.clear();
            positions.clear();
            for (SuggestionCursor cursor : suggestions) {
                // Example: sources with 2 and 3 rows give positions 0,1,0,1,2, against the first
                // cursor twice and the second three times.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursors.add(cursor);
                    positions.add(i);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cursors.size();
        }

        @Override
        public SuggestionCursor getItem(int position) {
            SuggestionCursor cursor = cursors.get(position);
            // Several rows share one cursor, so the cursor is moved on every fetch. The returned
            // object reads the right row only until the next getItem call.
            cursor.setPosition(positions.get(position));
            return cursor;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row keeps its old contents, which is why every field below is set on
                // each call.
                convertView = getLayoutInflater().inflate(R.layout.search_result_item, parent, false);
            }
            SuggestionCursor cursor = getItem(position);
            ((TextView) convertView.findViewById(R.id.search_result_text1)).setText(cursor.getText1());
            TextView text2 = (TextView) convertView.findViewById(R.id.search_result_text2);
            text2.setText(cursor.getText2());
            // An empty second line is hidden, so single-line rows leave no gap.
            text2.setVisibility(TextUtils.isEmpty(cursor.getText2()) ? View.GONE : View.VISIBLE);
            ImageView icon = (ImageView) convertView.findViewById(R.id.search_result_icon);
            if (cursor.getIcon1() != null) {
                setIcon(icon, cursor.getIcon1());
            } else {
                // Without a row icon, the source's own icon is shown.
                icon.setImageDrawable(cursor.getSource().getIcon());
            }
            setIcon((ImageView) convertView.findViewById(R.id.search_result_tag), cursor.getIcon2());
            return convertView;
        }

        /**
         * The icon is a drawable resource id in decimal or a content URI.
         */
        private void setIcon(ImageView view, String icon) {
            // Visibility is set first, so a null icon hides the view and leaves its old image
            // untouched.
            view.setVisibility(icon == null ? View.GONE : View.VISIBLE);
            if (icon != null && TextUtils.isDigitsOnly(icon)) {
                view.setImageResource(Integer.parseInt(icon));
            } else if (icon != null) {
                view.setImageURI(Uri.parse(icon));
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SuggestionCursor cursor = getItem(position);
            // The intent opens the row's data URI with the row's action, aimed at the row's
            // component when it has one.
            Intent intent = new Intent(cursor.getIntentAction(), Uri.parse(cursor.getDataUri()));
            intent.setComponent(cursor.getComponent());
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // The source's own screen is not on this device: any app that takes the item opens it.
                if (intent.getComponent() != null) {
                    startActivity(intent.setComponent(null));
                }
            }
        }
    }
}
