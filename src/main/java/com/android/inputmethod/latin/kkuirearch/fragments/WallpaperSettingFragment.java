/*
 * Drives the keyboard wallpaper picker: a grid of tiles backed by a JSON file in app-private
 * storage. Tiles are the default look, a camera slot, an add-from-gallery tile, any built-in
 * drawables, user-cropped images and a delete-mode toggle. onCreateView loads the list and wires
 * the adapter and click listener. Each click edits the list, updates the shared preferences that
 * name the active wallpaper, refreshes the grid and rewrites the file. Picking and capturing
 * images run as two chained activity-result rounds, gallery or camera and then crop, before
 * onActivityResult stores the cropped file. mWallpaperList and mWallpaperBuffers are parallel
 * lists that every insert and removal changes together.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.utils.MediaUtils;
import com.android.inputmethod.latin.kkuirearch.views.TouchGridView;
import com.android.inputmethod.latin.settings.SettingsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miriria.billing.BillingUtils;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tile types are the GRID_TYPE_* ints kept in WallpaperItem.mGridType. The four request codes pair
 * up as gallery pick then crop (1001 to 1002) and camera then crop (1003 to 1004).
 */
public class WallpaperSettingFragment extends BaseFragment {
    private static final String TAG = "WallpaperSettingFragment";
    public static final int GRID_TYPE_DEFAULT = 0;
    public static final int GRID_TYPE_ADD = 1;
    public static final int GRID_TYPE_DELETE = 2;
    public static final int GRID_TYPE_WALLPAPER_BUILDIN = 3;
    public static final int GRID_TYPE_WALLPAPER = 4;
    public static final int GRID_TYPE_ADD_CAMERA = 5;
    public static final int MAX_WALLPAPER_LIST_PRIME_SIZE = 10;
    public final static int MAX_WALLPAPER_LIST_SIZE = 1;

    public static final int CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CROP = 1002;
    public static final int CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_PICK = 1001;
    public static final String PREF_KEY_USE_CUSTOM_WALLPAPER = "pref_key_use_custom_wallpaper";
    public static final String PREF_KEY_KEYBOARD_PORTRAILT_BG = "pref_key_keyboard_portrait_bg";
    public static final String BUILD_IN_WALLPAPER_URL_PREFIX = "kk_build_in_wallpaper_url:";

    public static final String WALLPAPER_LIST_FILE = "wallpaper_list_file";
    /**
     * While true, tapping a user image deletes it instead of applying it. Tapping the default, add
     * or built-in tiles, empty grid space or back only leaves this mode.
     */
    private boolean mIsInDeleteMode = false;
    private WallpaperGridViewAdapter mGridViewAdapter;
    private TouchGridView mGridView;
    /**
     * Target path of the crop in progress, set just before the crop activity starts and read when
     * its result arrives.
     */
    private String mCropImagePath = "";
    /**
     * Grid model in display order. It is persisted whole, including selection flags and the delete
     * tile.
     */
    private ArrayList<WallpaperItem> mWallpaperList = new ArrayList<WallpaperItem>();
    /**
     * Decoded preview per grid position, index-aligned with mWallpaperList. A null entry means not
     * yet decoded, and getView fills it lazily.
     */
    private ArrayList<Bitmap> mWallpaperBuffers = new ArrayList<Bitmap>();

    public final static int CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CAMERA = 1003;
    public final static int CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CAMERA_CROP = 1004;
    /**
     * Uri handed to the camera as its output target. It is replaced with a MediaStore Uri when the
     * shot has to be rotated.
     */
    private Uri mCaptureTempUri;
    /**
     * Empty file created before the camera starts, read back afterwards to check its EXIF
     * rotation.
     */
    private File mTempFile;

    /**
     * Reports whether a wallpaper other than the default is active; false when the key has never
     * been written.
     */
    public static boolean isCustomWallpaperEnable(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                PREF_KEY_USE_CUSTOM_WALLPAPER, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The wallpaper directory must exist before any captured or cropped PNG is written into
        // it. mkdir creates only the last path level.
        final File file = new File(SettingsHelper.wallpaperDir);
        if (!file.exists()) {
            file.mkdir();
        }
        // Loading comes before the adapter is built, because getCount reads the list size straight
        // away.
        getWallpaperListFromFile();

        View wallpaperView = inflater.inflate(R.layout.fragment_wallpaper_setting, container,
                false);
        mGridView = (TouchGridView) wallpaperView.findViewById(R.id.wallpaper_gridview);
        mGridViewAdapter = new WallpaperGridViewAdapter();
        mGridView.setAdapter(mGridViewAdapter);
        mGridView.setOnItemClickListener(new WallpaperItemClickListener());
        // Tapping grid space outside any tile leaves delete mode and redraws so the delete badges
        // disappear.
        mGridView.setOnNoItemClickListener(new TouchGridView.OnNoItemClickListener() {
            @Override
            public void onNoItemClick() {
                if (mIsInDeleteMode) {
                    mIsInDeleteMode = false;
                    mGridViewAdapter.notifyDataSetChanged();
                }
            }
        });
        return wallpaperView;
    }

    @Override
    public void onPageSelected() {
        // A missing background key means nothing has been chosen yet. The first tile, the default
        // after a fresh load, is then marked selected and saved.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(
                PREF_KEY_KEYBOARD_PORTRAILT_BG, null) == null) {
            setSelectedItem(0);
            saveWallpaperListToFile();
        }
        if (mGridViewAdapter != null) {
            mGridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One grid tile. mUrl holds a file path for user images, a prefixed drawable reference for
     * built-ins, or "" for tiles with no image. mDirty tells getView to decode the camera slot
     * again after a new capture.
     */
    final class WallpaperItem {
        public int mGridType;
        public boolean mIsSelected;
        public boolean mDirty;
        public String mUrl = "";
        public String mName = "";
    }

    final class WallpaperGridViewAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return mWallpaperList.size();
        }

        @Override
        public final Object getItem(int position) {
            // Returns the position rather than the item; callers read mWallpaperList directly.
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            final WallpaperItem item = mWallpaperList.get(position);
            ImageView preview;
            ImageView selectedIndicator;
            ImageView deleteIndicator;
            ImageView buyIndicator;

            // Recycled views keep the previous tile's indicator state, so both badges are reset to
            // GONE below before each type sets its own.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.griditem_wallpaper_setting, null);
            }
            preview = (ImageView) view.findViewById(R.id.wallpaper_preview);
            selectedIndicator = (ImageView) view.findViewById(R.id.selected_indicator);
            deleteIndicator = (ImageView) view.findViewById(R.id.delete_indicator);
            buyIndicator = (ImageView) view.findViewById(R.id.buy_indicator);
            deleteIndicator.setVisibility(View.GONE);
            buyIndicator.setVisibility(View.GONE);


            if (item.mGridType == GRID_TYPE_DEFAULT) {
                preview.setImageResource(R.drawable.wallpaper_setting_default);
            } else if (item.mGridType == GRID_TYPE_ADD) {
                preview.setImageResource(R.drawable.icon_add);
                if (getCustomizedWallpaperCount() > 0) {
                    getActivity();
                    BillingUtils.checkPurchase();
                }
            } else if (item.mGridType == GRID_TYPE_ADD_CAMERA) {
                // An empty mUrl means no photo has been taken yet, so the camera icon is shown.
                // Otherwise the captured file is previewed from the cache.
                if ((item.mUrl == null) || item.mUrl.equals("")) {
                    preview.setImageResource(R.drawable.icon_camera);
                } else {
                    Bitmap b = mWallpaperBuffers.get(position);
                    // mDirty forces a new decode when a capture has replaced the file at the same
                    // slot, even though a bitmap is cached.
                    if (item.mDirty || (b == null)) {
                        b = MediaUtils.decodeSampledFile(item.mUrl, 720, 640);
                        mWallpaperBuffers.set(position, b);
                        item.mDirty = false;
                    } else {
                        if (mIsInDeleteMode) {
                            deleteIndicator.setVisibility(View.VISIBLE);
                        }
                    }
                    preview.setImageBitmap(b);
                }
            } else if (item.mGridType == GRID_TYPE_DELETE) {
                preview.setImageResource(R.drawable.icon_delete);
            } else if (item.mGridType == GRID_TYPE_WALLPAPER_BUILDIN) {
                // The URL has the form BUILD_IN_WALLPAPER_URL_PREFIX plus a drawable name. For
                // "kk_build_in_wallpaper_url:foo", split(":") gives ["kk_build_in_wallpaper_url",
                // "foo"], and "foo" is resolved as a drawable identifier in this package.
                String urlParts[] = item.mUrl.split(":");
                String drawableName = urlParts[1];
                Resources res = getActivity().getResources();
                int imageResource = res.getIdentifier(drawableName, "drawable", getActivity().getPackageName());
                Bitmap b = mWallpaperBuffers.get(position);
                if (b == null) {
                    b = MediaUtils.decodeSampledResource(res, imageResource, 720, 640);
                    mWallpaperBuffers.set(position, b);
                }
                preview.setImageBitmap(b);
            } else if (item.mGridType == GRID_TYPE_WALLPAPER) {
                // User images are decoded from their file once, with bounds 720 and 640, and the
                // bitmap is cached at this position.
                Bitmap b = mWallpaperBuffers.get(position);
                if (b == null) {
                    b = MediaUtils.decodeSampledFile(item.mUrl, 720, 640);
                    mWallpaperBuffers.set(position, b);
                }
                preview.setImageBitmap(b);
                if (mIsInDeleteMode) {
                    deleteIndicator.setVisibility(View.VISIBLE);

                }
            }
            // The check mark follows mIsSelected, which setSelectedItem keeps true on at most one
            // item.
            if (item.mIsSelected) {
                selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                selectedIndicator.setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(R.id.name)).setText(item.mName);
            return view;
        }

    }

    final class WallpaperItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(final AdapterView<?> adapterView, final View view,
                final int position, final long id) {
            final SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            final WallpaperItem item = mWallpaperList.get(position);
            // Choosing the default turns custom wallpaper off but leaves the stored background
            // path alone; the boolean alone decides whether it is used.
            if (item.mGridType == GRID_TYPE_DEFAULT) {
                if (mIsInDeleteMode) {
                    mIsInDeleteMode = false;
                    mGridViewAdapter.notifyDataSetChanged();
                } else {
                    setSelectedItem(position);
                    prefs.edit().putBoolean(PREF_KEY_USE_CUSTOM_WALLPAPER, false).commit();
                    mGridViewAdapter.notifyDataSetChanged();
                    saveWallpaperListToFile();
                }
            } else if (item.mGridType == GRID_TYPE_ADD) {
                if (mIsInDeleteMode) {
                    mIsInDeleteMode = false;
                    mGridViewAdapter.notifyDataSetChanged();
                } else {
                    if (getCustomizedWallpaperCount() > 0) {
                        getActivity();
                        BillingUtils.checkPurchase();
                    }
                    // Only GRID_TYPE_WALLPAPER items count toward the limit of 10; the camera slot
                    // and built-ins do not.
                    if (getCustomizedWallpaperCount() >= MAX_WALLPAPER_LIST_PRIME_SIZE) {
                        Toast.makeText(getActivity(), R.string.wallpaper_max_size_warning, Toast.LENGTH_SHORT).show();
                    } else {
                        // The gallery result goes through the parent fragment and returns as
                        // CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_PICK, which then starts the crop.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        getParentFragment().startActivityForResult(intent,
                                CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_PICK);
                    }
                }
            } else if (item.mGridType == GRID_TYPE_ADD_CAMERA) {
                if ((item.mUrl == null) || (item.mUrl.equals(""))) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                    // Appends the file name straight to wallpaperDir, so that path must end with a
                    // separator, e.g. "<dir>/1712345678901.png".
                    String path = SettingsHelper.wallpaperDir
                            + System.currentTimeMillis() + ".png";
                    mTempFile = new File(path);
                    try {
                        mTempFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A file Uri as EXTRA_OUTPUT makes the camera write the full image into
                    // mTempFile instead of returning a thumbnail.
                    mCaptureTempUri = Uri.fromFile(mTempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureTempUri);
                    getParentFragment().startActivityForResult(intent,
                            CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CAMERA);
                } else {
                    if (mIsInDeleteMode) {
                        // Deleting the selected photo moves the selection to index 0 and switches
                        // custom wallpaper off, so the keyboard does not point at a removed file.
                        if (item.mIsSelected) {
                            setSelectedItem(0);
                            prefs.edit().putBoolean(PREF_KEY_USE_CUSTOM_WALLPAPER, false).commit();
                        }
                        // The camera slot itself stays in the grid; only its URL is cleared, which
                        // turns it back into a capture button. Its file is deleted after the list
                        // is saved.
                        final String file2Delete = item.mUrl;
                        item.mUrl = "";
                        showOrHideDeleteItem();
                        mGridViewAdapter.notifyDataSetChanged();
                        saveWallpaperListToFile();
                        final File wallpaperFile = new File(file2Delete);
                        if(wallpaperFile.exists()) {
                            wallpaperFile.delete();
                        }
                    }
                    else {
                        setSelectedItem(position);
                        setWallpaper(item.mUrl);
                        mGridViewAdapter.notifyDataSetChanged();
                        saveWallpaperListToFile();
                    }
                }
            }

            else if (item.mGridType == GRID_TYPE_DELETE) {
                // The delete tile toggles delete mode, but only enters it when
                // isRemoveableWallpaperAvaiable finds something that can be removed.
                if (mIsInDeleteMode) {
                    mIsInDeleteMode = false;
                } else {
                    if (isRemoveableWallpaperAvaiable()) {
                        mIsInDeleteMode = true;
                    }
                }
                mGridViewAdapter.notifyDataSetChanged();
            } else if (item.mGridType == GRID_TYPE_WALLPAPER_BUILDIN) {
                if (mIsInDeleteMode) {
                    mIsInDeleteMode = false;
                    mGridViewAdapter.notifyDataSetChanged();
                } else {
                    // Built-ins are applied inline with the same four preference writes as
                    // setWallpaper, and the same fixed int goes to both theme colour keys.
                    prefs.edit().putString(PREF_KEY_KEYBOARD_PORTRAILT_BG, item.mUrl).commit();
                    prefs.edit().putBoolean(PREF_KEY_USE_CUSTOM_WALLPAPER, true).commit();
                    setSelectedItem(position);
                    prefs.edit().putInt("pref_theme_keyboard_bg", 0x00FFFFFF).commit();
                    prefs.edit().putInt("pref_theme_suggest_bkcolor", 0x00FFFFFF).commit();
                    mGridViewAdapter.notifyDataSetChanged();
                    saveWallpaperListToFile();
                }
            } else if (item.mGridType == GRID_TYPE_WALLPAPER) {
                // The item is removed from both parallel lists at the same index, so they stay
                // aligned. The delete tile is then dropped if nothing removable remains.
                if (mIsInDeleteMode) {
                    if (item.mIsSelected) {
                        setSelectedItem(0);
                        prefs.edit().putBoolean(PREF_KEY_USE_CUSTOM_WALLPAPER, false).commit();
                    }
                    mWallpaperList.remove(position);
                    mWallpaperBuffers.remove(position);
                    showOrHideDeleteItem();
                    mGridViewAdapter.notifyDataSetChanged();
                    saveWallpaperListToFile();
                    // The old position's item reference is still held, so its file can be deleted
                    // after the list is saved without it.
                    File file = new File(item.mUrl);
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    prefs.edit().putString(PREF_KEY_KEYBOARD_PORTRAILT_BG, item.mUrl).commit();
                    prefs.edit().putBoolean(PREF_KEY_USE_CUSTOM_WALLPAPER, true).commit();
                    setSelectedItem(position);
                    prefs.edit().putInt("pref_theme_keyboard_bg", 0x00FFFFFF).commit();
                    prefs.edit().putInt("pref_theme_suggest_bkcolor", 0x00FFFFFF).commit();
                    mGridViewAdapter.notifyDataSetChanged();
                    saveWallpaperListToFile();
                }
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result does nothing and is not passed to super. position starts at 1 and is
        // used as is only when the camera-crop search finds no camera slot.
        if (resultCode != Activity.RESULT_CANCELED) {
            WallpaperItem target = null;
            int position = 1;
            switch (requestCode) {
                case CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_PICK:
                    if (data != null) {
                        final Uri uri = data.getData();
                        // A new timestamped PNG path is chosen for every crop, so earlier crops
                        // are never overwritten.
                        mCropImagePath = SettingsHelper.wallpaperDir
                                + System.currentTimeMillis() + ".png";

                        // set scale
                        final int[] metrics = MediaUtils.getStripDimensions(getActivity());
                        final int width = metrics[0];
                        final int height = metrics[1];
                        // The strip dimensions serve as both the aspect ratio and the output size,
                        // so the crop matches the keyboard area.
                        startPhotoZoom(uri, width, height, width, height,
                                CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CROP, mCropImagePath);
                    }
                    break;
                case CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CAMERA:
                    mCropImagePath = SettingsHelper.wallpaperDir
                            + System.currentTimeMillis() + ".png";

                    // set scale
                    final int[] metrics = MediaUtils.getStripDimensions(getActivity());
                    final int width = metrics[0];
                    final int height = metrics[1];
                    // A 90 or 270 degree EXIF rotation means the raw file would be cropped
                    // sideways. The bitmap is rotated and put into MediaStore, and that content
                    // Uri becomes the crop source. Other rotations crop the original file Uri.
                    if(mTempFile != null) {
                        int rotation = MediaUtils.getExifRotation(mTempFile.getAbsolutePath());
                        if(rotation == 90 || rotation == 270) {
                            Bitmap bitmap = BitmapFactory.decodeFile(mTempFile.getAbsolutePath());
                            bitmap = MediaUtils.rotateBitmap(rotation, bitmap);
                            try {
                                String insertedUri = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
                                if(insertedUri != null)
                                    mCaptureTempUri = Uri.parse(insertedUri);
                            } catch(NullPointerException e) {
                                Log.d("MediaStore", "MediaStore\ufe55Failed to insert image");
                                e.printStackTrace();
                            }
                        }

                    }
                    startPhotoZoom(mCaptureTempUri, width, height, width, height,
                            CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CAMERA_CROP,
                            mCropImagePath);
                    break;

                case CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CAMERA_CROP:
                    if (data != null) {
                        target = new WallpaperItem();
                        // The camera crop does not add a tile. It fills the first
                        // GRID_TYPE_ADD_CAMERA slot with the new path and marks it dirty so
                        // getView decodes it again.
                        for(int i = 0; i < mWallpaperList.size(); i++) {
                            WallpaperItem item = mWallpaperList.get(i);
                            if(item.mGridType == GRID_TYPE_ADD_CAMERA){
                                item.mUrl = mCropImagePath;
                                item.mDirty = true;
                                item.mIsSelected = true;
                                target = item;
                                position = i;
                                break;
                            }
                        }
                        // The selected item and the preferences are updated before
                        // showOrHideDeleteItem, so a first photo also brings up the delete tile.
                        setSelectedItem(position);
                        setWallpaper(target.mUrl);
                        showOrHideDeleteItem();
                        mGridViewAdapter.notifyDataSetChanged();
                        saveWallpaperListToFile();
                    }
                    break;
                case CODE_MAIN_KEYBOARD_PORTRAIT_BACKGROUND_CROP:
                    if (data != null) {
                        target = new WallpaperItem();
                        target.mGridType = GRID_TYPE_WALLPAPER;
                        target.mIsSelected = true;
                        target.mUrl = mCropImagePath;
                        // Inserting at the add tile's index places the new image just before it.
                        // For [default, camera, add, delete], position is 2 and add shifts to 3; a
                        // null buffer entry keeps the cache aligned.
                        position = getAppendWallpaperPostion();
                        mWallpaperList.add(position, target);
                        mWallpaperBuffers.add(position, null);
                        setSelectedItem(position);
                        setWallpaper(target.mUrl);
                        showOrHideDeleteItem();
                        mGridViewAdapter.notifyDataSetChanged();
                        saveWallpaperListToFile();
                    }
                    break;
            }

            // super receives only non-cancelled results, after this fragment has handled them.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Applies an image: enables custom wallpaper, stores its path, and writes the same fixed int
     * to both theme colour keys. Each write is committed on its own.
     */
    private void setWallpaper(String imagePath) {
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putBoolean(PREF_KEY_USE_CUSTOM_WALLPAPER, true).commit();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putString(PREF_KEY_KEYBOARD_PORTRAILT_BG, imagePath).commit();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putInt("pref_theme_keyboard_bg", 0x00FFFFFF).commit();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putInt("pref_theme_suggest_bkcolor", 0x00FFFFFF).commit();
    }

    /**
     * Marks only the index as selected and clears every other item. An out-of-range or negative
     * index changes nothing.
     */
    private void setSelectedItem(int index) {
        if ((mWallpaperList != null) && !mWallpaperList.isEmpty() && index < mWallpaperList.size()) {
            for (int i = 0; i < mWallpaperList.size(); i++) {
                final WallpaperItem item = mWallpaperList.get(i);
                if (i == index) {
                    item.mIsSelected = true;
                } else {
                    item.mIsSelected = false;
                }
            }
        }
    }

    /**
     * Matches by URL, ignoring case. The built-in tiles all have an empty URL, so any saved item
     * with "" makes every one of them count as present.
     */
    private boolean isWallpaperItemInList(final WallpaperItem item) {
        boolean result = false;
        if ((mWallpaperList != null) && !mWallpaperList.isEmpty() && (item != null)) {
            for (int i = 0; i < mWallpaperList.size(); i++) {
                final WallpaperItem tmp = mWallpaperList.get(i);
                if (tmp.mUrl.equalsIgnoreCase(item.mUrl)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * True when at least one user image exists, or the camera slot holds a photo. This controls
     * both delete mode and whether the delete tile is shown.
     */
    private boolean isRemoveableWallpaperAvaiable() {
        boolean result = false;
        if ((mWallpaperList != null) && !mWallpaperList.isEmpty()) {
            for (int i = 0; i < mWallpaperList.size(); i++) {
                final WallpaperItem item = mWallpaperList.get(i);
                if ((item.mGridType == GRID_TYPE_WALLPAPER) ||
                        (item.mGridType == GRID_TYPE_ADD_CAMERA && item.mUrl != null && !item.mUrl.equals(""))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Counts only gallery-added images, not the camera slot or built-ins.
     */
    private int getCustomizedWallpaperCount() {
        int count = 0;
        if ((mWallpaperList != null) && !mWallpaperList.isEmpty()) {
            for (int i = 0; i < mWallpaperList.size(); i++) {
                final WallpaperItem item = mWallpaperList.get(i);
                if (item.mGridType == GRID_TYPE_WALLPAPER) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the index of the add tile, or 0 when there is none or the list is empty.
     */
    private int getAppendWallpaperPostion() {
        int position = 0;
        if ((mWallpaperList != null) && !mWallpaperList.isEmpty()) {
            for (int i = 0; i < mWallpaperList.size(); i++) {
                final WallpaperItem item = mWallpaperList.get(i);
                if (item.mGridType == GRID_TYPE_ADD) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Rebuilds the list from the saved JSON, then inserts at index 1 any built-in tile whose URL
     * is not already present, and allocates an empty cache for every position.
     */
    private void getWallpaperListFromFile() {
        final Gson gson = new Gson();
        try {
            final FileInputStream inputStream = getActivity().openFileInput(WALLPAPER_LIST_FILE);
            final StringBuffer fileContent = new StringBuffer("");
            // The file is read in 10240-byte chunks, and each chunk is turned into a String before
            // being appended.
            final byte[] buffer = new byte[10240];
            int read = 0;
            while ((read = inputStream.read(buffer)) != -1) {
                fileContent.append(new String(buffer, 0, read));
            }
            // Gson replaces the list object entirely, so the field no longer refers to the
            // ArrayList created at construction.
            mWallpaperList = gson.fromJson(
                    fileContent.toString(),
                    new TypeToken<List<WallpaperItem>>() {
                    }.getType());
            final ArrayList<WallpaperItem> buildinWallpaperList = getBuildinWallpaperList();
            WallpaperItem item;
            for (int i = 0; i < buildinWallpaperList.size(); i++) {
                item = buildinWallpaperList.get(i);
                if (!isWallpaperItemInList(item)) {
                    mWallpaperList.add(1, item);
                }
            }
            // The cache is rebuilt with one null per item, so bitmaps are decoded again on the
            // next bind.
            mWallpaperBuffers.clear();
            for (int i = 0; i < mWallpaperList.size(); i++) {
                mWallpaperBuffers.add(null);
            }
            showOrHideDeleteItem();
        } catch (final Exception e) {
            // Any failure, including a missing file on first launch, falls back to the three fixed
            // tiles (default, camera, add) with the default selected.
            mWallpaperList.clear();
            mWallpaperList.addAll(getBuildinWallpaperList());
            mWallpaperBuffers.clear();
            for (int i = 0; i < mWallpaperList.size(); i++) {
                mWallpaperBuffers.add(null);
            }
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the whole list file in app-private storage. Write errors are only printed, so the
     * in-memory list and the file can then differ.
     */
    private void saveWallpaperListToFile() {
        final Gson gson = new Gson();
        // Transient state such as delete mode is not part of the list, so only tile data and
        // selection reach disk.
        final String strWallpaperList = gson.toJson(mWallpaperList);
        try {
            final FileOutputStream outputStream = getActivity().openFileOutput(WALLPAPER_LIST_FILE,
                    Context.MODE_PRIVATE);
            outputStream.write(strWallpaperList.getBytes());
            outputStream.close();
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the fixed tiles in order: default (selected), camera, add. Their order sets the
     * default grid layout and the index-0 default that the selection code relies on.
     */
    private ArrayList<WallpaperItem> getBuildinWallpaperList() {
        ArrayList<WallpaperItem> wallpperList = new ArrayList<WallpaperItem>();
        WallpaperItem defaultItem = new WallpaperItem();
        defaultItem.mGridType = GRID_TYPE_DEFAULT;
        defaultItem.mIsSelected = true;
        defaultItem.mUrl = "";
        defaultItem.mName = getString(R.string.wallpaper_default);

        WallpaperItem cameraItem = new WallpaperItem();
        cameraItem.mGridType = GRID_TYPE_ADD_CAMERA;
        cameraItem.mIsSelected = false;
        cameraItem.mUrl = "";
        cameraItem.mName = getString(R.string.wallpaper_add_camera);

        WallpaperItem addItem = new WallpaperItem();
        addItem.mGridType = GRID_TYPE_ADD;
        addItem.mIsSelected = false;
        addItem.mUrl = "";
        addItem.mName = getString(R.string.wallpaper_add);

        wallpperList.add(defaultItem);
        wallpperList.add(cameraItem);
        wallpperList.add(addItem);
        return wallpperList;
    }

    /**
     * Keeps at most one delete tile, appended at the end while something is removable. Otherwise
     * it removes the tile and leaves delete mode. Both lists change at the same index.
     */
    private void showOrHideDeleteItem() {
        if ((mWallpaperList != null) && !mWallpaperList.isEmpty()) {
            if (isRemoveableWallpaperAvaiable()) {
                boolean avaiable = false;
                for (int i = 0; i < mWallpaperList.size(); i++) {
                    final WallpaperItem item = mWallpaperList.get(i);
                    if (item.mGridType == GRID_TYPE_DELETE) {
                        avaiable = true;
                        break;
                    }
                }
                // The delete tile is added only if no existing one was found, so repeated calls do
                // not duplicate it.
                if (!avaiable) {
                    final WallpaperItem deleteItem = new WallpaperItem();
                    deleteItem.mGridType = GRID_TYPE_DELETE;
                    deleteItem.mIsSelected = false;
                    deleteItem.mUrl = "";
                    deleteItem.mName = getString(R.string.wallpaper_delete);
                    mWallpaperList.add(deleteItem);
                    mWallpaperBuffers.add(null);
                }
            } else {
                // With nothing left to delete, delete mode is cleared so the grid does not stay
                // stuck in a mode with no targets.
                mIsInDeleteMode = false;
                for (int i = 0; i < mWallpaperList.size(); i++) {
                    final WallpaperItem item = mWallpaperList.get(i);
                    if (item.mGridType == GRID_TYPE_DELETE) {
                        mWallpaperList.remove(i);
                        mWallpaperBuffers.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Starts the system crop activity on uri. outputX and outputY set the aspect ratio, previewX
     * and previewY set the pixel size, and the PNG is written to filePath.
     */
    private void startPhotoZoom(final Uri uri, final int outputX, final int outputY,
            final int previewX, final int previewY,
            final int requestCode, final String filePath) {
        final Uri outPutUri = Uri.fromFile(new File(filePath));
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true
        intent.putExtra("crop", "true");
        // Passing the same width and height as the aspect values makes the crop box keep the
        // target's shape. For example, 1080 by 600 gives a 9:5 box.
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", previewX);
        intent.putExtra("outputY", previewY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // return-data false keeps the bitmap out of the result intent; the image is read from the
        // EXTRA_OUTPUT file instead.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

        getParentFragment().startActivityForResult(intent, requestCode);
    }

    /**
     * The first back press only leaves delete mode and consumes the event; later presses go to the
     * base class.
     */
    @Override
    public boolean onBackPressed() {
        if (mIsInDeleteMode) {
            mIsInDeleteMode = false;
            mGridViewAdapter.notifyDataSetChanged();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Every cached preview bitmap is recycled when the fragment is destroyed, since they are
     * decoded outside the view system.
     */
    @Override
    public void onDestroy() {
        final int bufferSize = mWallpaperBuffers.size();
        for (int i = 0; i < bufferSize; i++) {
            final Bitmap b = mWallpaperBuffers.get(i);
            if (b != null) {
                b.recycle();
            }
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Reports the start of the wallpaper tab page to the analytics agent, paired with the end call
     * in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.wallpaper_tab));
    }

    /**
     * Closes the analytics page span that onResume opened, using the same tab name.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.wallpaper_tab));
    }
}
