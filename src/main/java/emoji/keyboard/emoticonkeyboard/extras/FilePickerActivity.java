/*
 * Lists one folder at a time in a ListView, folders first and then accepted files, each group by
 * name. Tapping a folder moves into it and refills the shared file list in place; tapping a file
 * returns its absolute path and finishes. Back climbs toward the start folder and leaves the
 * activity from there, which reports the default cancelled result.
 */
package emoji.keyboard.emoticonkeyboard.extras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import emoji.keyboard.emoticonkeyboard.R;

/**
 * Browses folders from extra "file_path" (default: external storage) and picks a file whose
 * name ends with one of "accepted_file_extensions" (default: any). The path comes back with
 * RESULT_OK in extra "file_path". Back climbs a folder, and leaves at the start folder.
 */
public class FilePickerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * The adapter wraps this very list, so it is cleared and refilled rather than replaced, and
     * its positions match the ListView's positions.
     */
    private final List<File> mFiles = new ArrayList<>();
    private ArrayAdapter<File> mAdapter;
    private File mRootDirectory;
    private File mDirectory;
    private List<String> mExtensions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        String path = getIntent().getStringExtra("file_path");
        mRootDirectory = new File(path != null ? path : Environment.getExternalStorageDirectory().getPath());
        mDirectory = mRootDirectory;
        mExtensions = getIntent().getStringArrayListExtra("accepted_file_extensions");
        mAdapter = new ArrayAdapter<File>(this, R.layout.file_picker_list_item, R.id.file_picker_text, mFiles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The default view text would be the File's toString, its path, so the text is
                // replaced by the name and the icon shows file or folder.
                View view = super.getView(position, convertView, parent);
                File file = getItem(position);
                ((TextView) view.findViewById(R.id.file_picker_text)).setText(file.getName());
                ((ImageView) view.findViewById(R.id.file_picker_image))
                        .setImageResource(file.isFile() ? R.drawable.file : R.drawable.folder);
                return view;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        refreshFilesList();
    }

    private void refreshFilesList() {
        mFiles.clear();
        // listFiles gives null for an unreadable path or one that is not a folder, which leaves
        // the list empty.
        File[] files = mDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Hidden entries never show, and folders show regardless of the extension filter.
                if (!file.isHidden() && (file.isDirectory() || isAccepted(file.getName()))) {
                    mFiles.add(file);
                }
            }
            Collections.sort(mFiles, new Comparator<File>() {
                @Override
                public int compare(File first, File second) {
                    // Folders sort first, then names compare ignoring case: folder "B" comes
                    // before file "a.txt", and "a.txt" before "B.txt".
                    if (first.isDirectory() != second.isDirectory()) {
                        return first.isDirectory() ? -1 : 1;
                    }
                    return first.getName().compareToIgnoreCase(second.getName());
                }
            });
        }
        setTitle(mDirectory.getPath());
        // Needed because the list changed in place behind the adapter.
        mAdapter.notifyDataSetChanged();
    }

    private boolean isAccepted(String name) {
        if (mExtensions == null || mExtensions.isEmpty()) {
            return true;
        }
        for (String extension : mExtensions) {
            // A plain suffix test that ignores case: ".PNG" accepts "photo.png", and "png" with no
            // dot also accepts "xpng".
            if (name.toLowerCase().endsWith(extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = mFiles.get(position);
        if (file.isDirectory()) {
            mDirectory = file;
            refreshFilesList();
        } else {
            // The path goes back in the same "file_path" extra that the start folder came in.
            setResult(Activity.RESULT_OK, new Intent().putExtra("file_path", file.getAbsolutePath()));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Stops at the start folder or at the top of the file system: from /sdcard/a/b with start
        // /sdcard, Back goes to /sdcard/a, then /sdcard, then leaves.
        if (mDirectory.equals(mRootDirectory) || mDirectory.getParentFile() == null) {
            super.onBackPressed();
        } else {
            mDirectory = mDirectory.getParentFile();
            refreshFilesList();
        }
    }
}
