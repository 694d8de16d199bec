/*
 * Lets the user view, add and edit a list of quick-response strings, stored as one JSON array in
 * the default shared preferences. loadResponses refills the shared responses list on create and on
 * each resume, using the stored value or a default string array when nothing is stored. The
 * adapter renders that same list. Tapping a row opens the edit dialog and the floating button
 * opens the add dialog. Each confirmed non-empty entry changes the list, calls saveResponses and
 * then refreshes the adapter. The menu hands deletion off to a separate activity.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.views.fab.FloatingActionButton;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 快速回复设置页
 */
public class QuickResponseSettingsActivity extends AppCompatActivity {

    private ListView responseList;
    /**
     * Backing list shared by the adapter, both dialogs and load/save. loadResponses clears and
     * refills it in place, so the adapter keeps pointing at the same list object.
     */
    ArrayList<String> responses = new ArrayList<>();
    ResponseAdapter adapter;
    /**
     * At most one of these is meant to be on screen: each show method dismisses the other dialog
     * before building its own.
     */
    MaterialDialog addDialog, editDialog;
    /**
     * These are set from the custom view of the most recently built dialog, and the button
     * callbacks read the text through these fields.
     */
    EditText editInput, addInput;

    /**
     * Counts and items come from the outer responses field rather than the list handed to super.
     * The resource id 0 is never used because getView inflates its own row layout.
     */
    final class ResponseAdapter extends ArrayAdapter<String> {

        public ResponseAdapter(Context context, List<String> objects) {
            super(context, 0, objects);
        }

        @Override
        public int getCount() {
            return responses.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String response = responses.get(position);
            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row view is reused as is; only its text is rebound for the new position.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.quick_response_setting_list_item, null, false);
            }
            TextView responseTV = (TextView) convertView.findViewById(R.id.response);
            responseTV.setText(response);
            return convertView;
        }
    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position is passed on as the index into responses to edit.
            showEditDialog(position);
        }
    }

    void showAddDialog() {
        // Closing a visible edit dialog first keeps only one input dialog on screen.
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
        }
        final InputMethodManager imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        addDialog = new MaterialDialog.MaterialDialogBuilder(this)
                .title(R.string.add_response)
                .customView(R.layout.text_in_preview_dialog)
                .positiveText(R.string.dialog_ok)
                .negativeText(R.string.dialog_cancel)
                .noAutoDismiss()
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public final void onPositive(MaterialDialog dialog) {
                        String response = addInput.getText().toString();
                        // Empty text shows a toast and adds nothing, but the dialog still closes
                        // below.
                        if (TextUtils.isEmpty(response)) {
                            Toast toast = Toast.makeText(QuickResponseSettingsActivity.this,
                                    R.string.response_cannot_be_null, Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            // New responses go to the top of the list; the list is saved before
                            // the view is told to redraw.
                            responses.add(0, response);
                            saveResponses();
                            adapter.notifyDataSetChanged();
                        }
                        addDialog.dismiss();
                        // Besides hiding the keyboard through the dialog's window token, the
                        // activity window is set to keep it hidden, so it does not pop back up
                        // after the dialog closes.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams
                                .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        imm.hideSoftInputFromWindow(dialog.customView.getWindowToken(), 0);
                    }

                    @Override
                    public final void onNegative(MaterialDialog dialog) {
                        addDialog.dismiss();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams
                                .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        imm.hideSoftInputFromWindow(dialog.customView.getWindowToken(), 0);
                    }
                })
                .build();
        // The custom layout's root view is cast straight to the EditText.
        addInput = (EditText) addDialog.customView;
        WindowManager.LayoutParams wmlp = addDialog.getWindow().getAttributes();
        // The dialog is anchored at the top so it sits clear of the soft keyboard.
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        addDialog.show();
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // The keyboard is requested 100 ms after show, once the dialog window is up, and is forced
        // visible on the input field.
        addInput.postDelayed(new Runnable() {
            @Override
            public final void run() {
                addDialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                imm.showSoftInput(addInput, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    void showEditDialog(final int position) {
        // Mirrors showAddDialog: the add dialog is closed first so the two dialogs never overlap.
        if (addDialog != null && addDialog.isShowing()) {
            addDialog.dismiss();
        }
        final InputMethodManager imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        editDialog = new MaterialDialog.MaterialDialogBuilder(this)
                .title(R.string.edit_response)
                .customView(R.layout.text_in_preview_dialog)
                .positiveText(R.string.dialog_ok)
                .negativeText(R.string.dialog_cancel)
                .noAutoDismiss()
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public final void onPositive(MaterialDialog dialog) {
                        String response = editInput.getText().toString();
                        if (TextUtils.isEmpty(response)) {
                            Toast toast = Toast.makeText(QuickResponseSettingsActivity.this,
                                    R.string.response_cannot_be_null, Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            // The entry at the position captured when the dialog opened is
                            // replaced in place, keeping the list order.
                            responses.set(position, response);
                            saveResponses();
                            adapter.notifyDataSetChanged();
                        }
                        editDialog.dismiss();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams
                                .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        imm.hideSoftInputFromWindow(dialog.customView.getWindowToken(), 0);
                    }

                    @Override
                    public final void onNegative(MaterialDialog dialog) {
                        editDialog.dismiss();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams
                                .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        imm.hideSoftInputFromWindow(dialog.customView.getWindowToken(), 0);
                    }
                })
                .build();
        editInput = (EditText) editDialog.customView;
        WindowManager.LayoutParams wmlp = editDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        editDialog.show();
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // The field is prefilled with the existing response so the user edits it rather than
        // retyping it.
        String responseText = responses.get(position);
        editInput.setText(responseText);
        editInput.postDelayed(new Runnable() {
            @Override
            public final void run() {
                editDialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                imm.showSoftInput(editInput, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    void saveResponses() {
        Gson gson = new Gson();
        // The whole list is written as a JSON array under one key; apply() queues the write
        // without blocking the UI thread.
        String json = gson.toJson(responses);
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putString("pref_quick_response_list", json).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_response_settings_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.quick_response_title);
        }
        // Sets the new-feature hint flag to true every time this screen is created.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("quick_response_new_hint", true).apply();
        loadResponses();
        responseList = (ListView) findViewById(R.id.response_list);
        adapter = new ResponseAdapter(this, responses);
        // An invisible empty footer is added before setAdapter, the order ListView needs for
        // footers on older platform versions.
        View foorView = new View(this);
        foorView.setVisibility(View.GONE);
        responseList.addFooterView(foorView);
        responseList.setAdapter(adapter);
        responseList.setOnItemClickListener(new ItemClickListener());

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                showAddDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading from preferences on every resume picks up changes saved while this screen was
        // in the background.
        loadResponses();
        adapter.notifyDataSetChanged();
        // Analytics page tracking, paired with the onPageEnd and onPause calls in onPause.
        MobclickAgent.onPageStart(getString(R.string.quick_response_title));
        MobclickAgent.onResume(this);
    }

    private void loadResponses() {
        responses.clear();
        String string = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("pref_quick_response_list", null);
        // A missing or empty stored value falls back to the default array. A saved empty list is
        // the text "[]", which is not empty, so it loads as zero responses rather than the
        // defaults.
        if (TextUtils.isEmpty(string)) {
            List<String> defaultResponses =
                    Arrays.asList(getResources().getStringArray(R.array.default_quick_response));
            responses.addAll(defaultResponses);
        } else {
            // The TypeToken gives Gson the generic List<String> type, which a plain class literal
            // cannot express.
            List<String> responsesFromSettings = (new Gson()).fromJson(string,
                    new TypeToken<List<String>>() {
                    }.getType());
            responses.addAll(responsesFromSettings);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.quick_response_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_delete:
                Intent intent = new Intent(this, QuickResponseDeleteActivity.class);
                startActivity(intent);
                break;
            default:
                // Unhandled items, such as the toolbar's home item, go to the superclass, and its
                // result is returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page and session started in onResume.
        MobclickAgent.onPageEnd(getString(R.string.quick_response_title));
        MobclickAgent.onPause(this);
    }
}
