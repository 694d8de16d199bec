/*
 * Lets the user tick saved quick responses and delete them. The list is read from the
 * "pref_quick_response_list" preference as a Gson JSON string array, or from the
 * default_quick_response resource array when that preference is missing or empty. checkedStates is
 * a parallel list of flags: row taps toggle them and the adapter reads them to draw the
 * checkboxes. The delete button removes the ticked entries, writes the rest back as JSON and
 * closes; cancel and back close without writing.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuickResponseDeleteActivity extends AppCompatActivity {
    private ListView responseList;
    private ResponseAdapter responseAdapter;
    /**
     * Backing list shared with ResponseAdapter. Index i here pairs with index i in checkedStates.
     */
    private ArrayList<String> responses = new ArrayList<>();
    /**
     * Filled with one false per response after loading, so it matches responses in length.
     */
    private ArrayList<Boolean> checkedStates = new ArrayList<>();
    private Button deleteButton;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_quick_response);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.delete_response);
        }

        responses.clear();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String savedResponses = prefs.getString("pref_quick_response_list", null);
        // A null or empty preference means nothing has been saved yet, so the resource defaults
        // are shown instead.
        if (TextUtils.isEmpty(savedResponses)) {
            String[] defaultResponses = getResources().getStringArray(R.array.default_quick_response);
            List<String> defaultList = Arrays.asList(defaultResponses);
            responses.addAll(defaultList);
        } else {
            // TypeToken keeps the List<String> generic type that Gson needs. For example,
            // ["Hi","OK"] becomes a two-element list.
            Type type = new TypeToken<List<String>>() {}.getType();
            List<String> savedList = new Gson().fromJson(savedResponses, type);
            responses.addAll(savedList);
        }

        for (int i = 0; i < responses.size(); i++) {
            checkedStates.add(false);
        }

        responseList = (ListView) findViewById(R.id.response_list);
        responseAdapter = new ResponseAdapter(this, responses);
        responseList.setAdapter(responseAdapter);
        responseList.setOnItemClickListener(new ItemCheckListener());
        View footer = new View(this);
        responseList.addFooterView(footer);

        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteButton = (Button) findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks from the end so that removing index i does not shift indexes still to be
                // checked. With flags [true,false,true] it removes index 2, then index 0, leaving
                // the middle item.
                for (int i = responses.size() - 1; i >= 0; i--) {
                    if (checkedStates.get(i)) {
                        responses.remove(i);
                    }
                }
                // Runs even when nothing is ticked, so a list that came from the resource defaults
                // becomes the stored list.
                String jsonString = new Gson().toJson(responses);
                // apply writes asynchronously, so finish does not wait on disk.
                prefs.edit().putString("pref_quick_response_list", jsonString).apply();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page start and end events use the same string, so they pair up in onPause.
        MobclickAgent.onPageStart(getString(R.string.delete_response));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getString(R.string.delete_response));
        MobclickAgent.onPause(this);
    }

    /**
     * Reads the outer responses and checkedStates lists directly, so getCount and every row follow
     * the activity's state.
     */
    private final class ResponseAdapter extends ArrayAdapter<String> {
        public ResponseAdapter(Context context, List<String> responses) {
            super(context, 0, responses);
        }

        @Override
        public int getCount() {
            return responses.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String response = responses.get(position);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled convertView is reused as it is. The text and checkbox are reset on every
            // call, so no stale state carries over from an earlier row.
            View root = convertView;
            if (root == null) {
                root = layoutInflater.inflate(R.layout.quick_response_delete_list_item, null, false);
            }
            TextView responseView = (TextView) root.findViewById(R.id.response);
            responseView.setText(response);
            CheckBox checkBox = (CheckBox) root.findViewById(R.id.item_cb);
            checkBox.setChecked(checkedStates.get(position));
            return root;
        }
    }

    /**
     * Flips the flag at the tapped position and redraws all rows, so the checkbox shows the flag
     * on the next getView.
     */
    private final class ItemCheckListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            boolean isChecked = !checkedStates.get(position);
            checkedStates.set(position, isChecked);
            responseAdapter.notifyDataSetChanged();
        }
    }
}
