/*
 * Browses external storage for folders and .ttf files and lets the user pick one as a keyboard
 * font. refreshFilesList rebuilds mFiles, the list shared with the adapter, from mDirectory: it
 * filters by extension, skips hidden entries and sorts directories first. Tapping a folder moves
 * into it. Tapping a file opens a dialog that previews text in that typeface, and confirming
 * returns a ThemeItem as the activity result and finishes the activity. Back presses walk up one
 * folder at a time until the starting root is reached.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.extras.ThemeItem;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FontPickerOnSDFragment extends ListFragment implements FragmentBackPressed {

    /**
     * Computed once when the class loads. It is both the starting folder and the upper limit for
     * back navigation.
     */
    private static final String DEFAULT_INITIAL_DIRECTORY = Environment.getExternalStorageDirectory().toString();

    protected FilePickerListAdapter mAdapter;
    protected File mDirectory;
    protected File mRootDirectory;
    /**
     * This same list instance backs the adapter. refreshFilesList clears and refills it in place,
     * so the adapter sees the changes; assigning a new list here would detach the adapter.
     */
    protected ArrayList<File> mFiles;

    /**
     * While false, refreshFilesList drops entries whose isHidden() is true.
     */
    protected boolean mShowHiddenFiles = false;

    protected String[] acceptedFileExtensions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mDirectory = new File(DEFAULT_INITIAL_DIRECTORY);
        this.mRootDirectory = new File(DEFAULT_INITIAL_DIRECTORY);
        this.mFiles = new ArrayList<>();

        // Matched with a case-sensitive endsWith, so "font.TTF" is excluded.
        acceptedFileExtensions = new String[] {".ttf"};

        this.mAdapter = new FilePickerListAdapter(getActivity(), this.mFiles);
        setListAdapter(this.mAdapter);
    }

    @Override
    public void onResume() {
        // The folder is re-read on every resume, so files added while the fragment was paused
        // appear.
        this.refreshFilesList();
        super.onResume();
        //友盟数据统计
        MobclickAgent.onPageStart(getString(R.string.font_picker_title_on_sdcard));
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟数据统计
        MobclickAgent.onPageEnd(getString(R.string.font_picker_title_on_sdcard));
    }

    protected void refreshFilesList() {
        this.mFiles.clear();

        // Set the extension file filter
        ExtensionFilenameFilter filter = new ExtensionFilenameFilter(this.acceptedFileExtensions);

        // Get the files in the directory
        File[] files = this.mDirectory.listFiles(filter);
        // listFiles returns null for an unreadable path or a non-directory. The list is then left
        // empty and the adapter still gets notified.
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.isHidden() && !this.mShowHiddenFiles) {
                    // Don't add the file
                    continue;
                }

                // Add the file to the list backing the adapter
                this.mFiles.add(f);
            }

            Collections.sort(this.mFiles, new FileComparator());
        }

        this.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter is an ArrayAdapter of File, so each item is the File itself.
        File file = (File) l.getItemAtPosition(position);

        if (file.isFile()) {
            final ThemeItem fontItem = new ThemeItem();
            fontItem.fontPath = file.getAbsolutePath();
            // Strips the extension for display; for example "MyFont.ttf" becomes "MyFont". replace
            // removes every occurrence of ".ttf", not only the last one.
            fontItem.name = file.getName().replace(".ttf", "");
            fontItem.type = FontSettingFragment.GRID_TYPE_FONT_FROM_FILE;
            MaterialDialog confirmDialog = new MaterialDialog
                    .MaterialDialogBuilder(getActivity())
                    .title(R.string.dialog_title_to_pick_font)
                    .titleStyle()
                    .customView(new TextView(getActivity()))
                    .positiveText(R.string.dialog_ok)
                    .positiveStyle()
                    .negativeText(R.string.dialog_cancel)
                    .accentColorRes(R.color.accent_color)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            Log.d("Test", fontItem.fontPath);
                            Intent intent = new Intent();
                            intent.putExtra("font_item", fontItem);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {

                        }
                    }).build();

            // customView is the TextView handed to the builder above, which is why this cast
            // holds.
            TextView textView = (TextView) confirmDialog.customView;
            textView.setText(R.string.font_preview_text);
            textView.setTextSize(20);
            textView.setTextColor(getResources().getColor(R.color.black_87_alpha));
            // createFromFile throws on a missing or invalid font file. The dialog still opens,
            // with the preview in the default typeface.
            try {
                Typeface type = Typeface.createFromFile(fontItem.fontPath);
                textView.setTypeface(type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            confirmDialog.show();
        } else {
            // Descends into the tapped folder. The previous folder is recovered later through
            // getParentFile in onBackPressed.
            this.mDirectory = file;
            this.refreshFilesList();
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onBackPressed() {
        // Stops at the starting root or at the top of the filesystem. Returning false leaves the
        // back press for the host to handle, and returning true means it was consumed here.
        if (this.mRootDirectory.getAbsolutePath().equals(this.mDirectory.getAbsolutePath()) ||
                this.mDirectory.getParentFile() == null) {

            // Do nothing
            return false;
        } else {
            // Go up a directory
            this.mDirectory = this.mDirectory.getParentFile();
            this.refreshFilesList();
            return true;
        }
    }

    private class ExtensionFilenameFilter implements FilenameFilter {

        private String[] mExtensions;

        public ExtensionFilenameFilter(String[] extensions) {
            super();
            this.mExtensions = extensions;
        }

        @Override
        public boolean accept(File dir, String filename) {
            // Folders are always accepted, whatever their name, so the user can navigate into
            // them.
            if (new File(dir, filename).isDirectory()) {
                // Accept all directory names
                return true;
            }
            // A null or empty extension list accepts every file.
            if(mExtensions != null && mExtensions.length > 0) {
                for (int i = 0; i < mExtensions.length; i++) {
                    if(filename.endsWith(mExtensions[i])) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
    }

    private class FileComparator implements Comparator<File> {

        @Override
        public int compare(File f1, File f2) {
            // Same reference short-circuit. After it, a folder always sorts before a file.
            if (f1 == f2) {
                return 0;
            }
            if (f1.isDirectory() && f2.isFile()) {
                // Show directories above files
                return -1;
            }
            if (f1.isFile() && f2.isDirectory()) {
                // Show files below directories
                return 1;
            }
            // Sort alphabetically by name
            return f1.getName().compareToIgnoreCase(f2.getName());
        }
    }

    private class FilePickerListAdapter extends ArrayAdapter<File> {

        /**
         * Keeps a direct reference to the list that is shared with the fragment, so getView reads
         * the refreshed contents.
         */
        private List<File> mObjects;

        public FilePickerListAdapter(Context context, List<File> objects) {
            super(context, R.layout.file_picker_list_item, android.R.id.text1, objects);
            this.mObjects = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;

            // Reuse the old view if we can
            if (convertView != null) {
                view = convertView;
            } else {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.file_picker_list_item, parent, false);
            }

            File object = this.mObjects.get(position);

            ImageView imageView = (ImageView) view.findViewById(R.id.file_picker_image);
            TextView textView = (TextView) view.findViewById(R.id.file_picker_text);
            textView.setSingleLine(true);
            textView.setText(object.getName());

            // Set the image for the list item
            if (object.isFile()) {
                imageView.setImageResource(R.drawable.file);
            } else {
                imageView.setImageResource(R.drawable.folder);
            }

            return view;
        }

    }
}
