/*
 * Robolectric tests walk the main screen's Create theme page tab by tab, set a wallpaper, key
 * colour, font file, another app's font or a font size, then check both the preferences written
 * and how a freshly built KeyboardHost draws. openTab launches the activity, taps the drawer's
 * "Create theme" entry and the named tab by visible text, and drains the activities the launch
 * started; tapTile clicks grid tiles after a layout pass so their child views exist. Results of
 * the picker and crop screens are fed back by hand through the shadow activity.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.settings.SettingsHelper;

import emoji.keyboard.emoticonkeyboard.AppHost;
import emoji.keyboard.emoticonkeyboard.KeyboardHost;
import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.ColorPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The Create theme page as the main screen shows it, and the keyboard drawing with what it set. */
@RunWith(RobolectricTestRunner.class)
public class CreateThemeTest {
    /**
     * The app's default preferences, which the pages write and the assertions read.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static KKEmojiSetupActivity openTab(Intent intent, String tab) throws Exception {
        KKEmojiSetupActivity activity = AppHost.<KKEmojiSetupActivity>start(intent).get();
        AppHost.settle(activity);
        // An intent flagged from_FontApply is expected to open on the font page by itself, so no
        // navigation is done.
        if (intent.getBooleanExtra("from_FontApply", false)) {
            return activity;
        }
        tap(activity.findViewById(R.id.top_section_container), "Create theme");
        AppHost.settle(activity);
        tap(activity.findViewById(R.id.indicator_tab), tab);
        AppHost.settle(activity);
        // Each call removes one started intent; the loop stops once none is left, so later
        // getNextStartedActivity calls see only what the test caused.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the keyboard setup steps the main screen starts first
        }
        return activity;
    }

    /** Clicks the shown view whose text is text (or its clickable parent). */
    private static boolean tap(View view, String text) {
        // Depth-first search; only a shown TextView whose text equals text matches, and the first
        // match ends the search.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // Climbs to the nearest clickable ancestor; if a non-clickable view sits directly in a
            // list or grid, that list gets an item click at the view's position instead.
            while (!view.isClickable() && view.getParent() instanceof View) {
                if (view.getParent() instanceof AbsListView) {
                    AbsListView list = (AbsListView) view.getParent();
                    return list.performItemClick(view, list.getPositionForView(view), 0);
                }
                view = (View) view.getParent();
            }
            // Reached with the matching view when it is clickable, or with the topmost ancestor
            // when none is.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // No match anywhere below view.
        return false;
    }

    private static void tapTile(Activity activity, int gridId, int position) {
        AbsListView grid = (AbsListView) activity.findViewById(gridId);
        // Laying out first gives the grid child views; position is a child index, equal to the
        // adapter position only while the grid shows its first row, and it is passed as the row id
        // too.
        AppHost.layout(activity);
        grid.performItemClick(grid.getChildAt(position), position, position);
        // A second layout shows what the tap changed.
        AppHost.layout(activity);
    }

    private static void tapTile(Activity activity, int gridId, String name) {
        AbsListView grid = (AbsListView) activity.findViewById(gridId);
        AppHost.layout(activity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Picks the first child whose visible texts include name, then taps by that child
            // index.
            if (AppHost.visibleTexts(grid.getChildAt(i)).contains(name)) {
                tapTile(activity, gridId, i);
                return;
            }
        }
        throw new AssertionError("no tile " + name + " in " + AppHost.visibleTexts(grid));
    }

    /** A5 wallpaper: an image given to the picker is cropped, saved, listed, applied and drawn behind the keyboard. */
    @Test
    public void wallpaperIsPickedCroppedAppliedAndShownByTheKeyboard() throws Exception {
        KKEmojiSetupActivity activity = openTab(AppHost.launchIntent(), "Wallpaper");
        // Tile 2 is expected to start an image picker for a result.
        tapTile(activity, R.id.wallpaper_gridview, 2);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked image's content URI is handed back, which is expected to start a crop of that
        // same URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("content://media/external/images/media/7", crop.intent.getDataString());
        // The test writes the crop's output itself: a 12 by 5 PNG, so a keyboard background 12
        // pixels wide later proves this file is the one drawn.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(12, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // After the crop, the file lies in the wallpaper directory, custom wallpaper is on, its
        // path is stored and the key background colour is 0x00FFFFFF.
        assertEquals(new File(SettingsHelper.wallpaperDir), cropped.getParentFile());
        assertTrue(prefs.getBoolean("pref_key_use_custom_wallpaper", false));
        assertEquals(cropped.getPath(), prefs.getString("pref_key_keyboard_portrait_bg", null));
        assertEquals(0x00FFFFFF, prefs.getInt("pref_theme_keyboard_bg", 0));
        assertEquals(12, ((BitmapDrawable) new KeyboardHost("").inputView.getBackground()).getBitmap().getWidth());

        // Tapping tile 4 and then tile 2 again is expected to delete the cropped file and turn
        // custom wallpaper off.
        tapTile(activity, R.id.wallpaper_gridview, 4);
        tapTile(activity, R.id.wallpaper_gridview, 2);
        assertTrue(!cropped.exists());
        assertTrue(!prefs.getBoolean("pref_key_use_custom_wallpaper", true));
    }

    /** A5 colours: a key colour picked in the dialog switches custom colours on and the edit panel's keys take it. */
    @Test
    public void keyColourIsPickedAndTheKeyboardDrawsWithIt() throws Exception {
        KKEmojiSetupActivity activity = openTab(AppHost.launchIntent(), "Color");
        tapTile(activity, R.id.color_gridview, 2);
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // Values for the picker's SeekBars in the order they appear among its children: 255, 200,
        // 0, 0.
        int[] argb = {255, 200, 0, 0};
        // channel moves only on a SeekBar, so any other children in between take no value.
        for (int i = 0, channel = 0; i < dialog.colorPicker.getChildCount(); i++) {
            if (dialog.colorPicker.getChildAt(i) instanceof SeekBar) {
                ((SeekBar) dialog.colorPicker.getChildAt(i)).setProgress(argb[channel++]);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's message waits behind the layout's barrier until a frame runs.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        // Alpha 255 with red 200 and no green or blue equals Color.rgb(200, 0, 0).
        assertEquals(Color.rgb(200, 0, 0), prefs.getInt(ColorSettingFragment.PREF_KEY_TEXT_COLOR, 0));
        assertTrue(ColorSettingFragment.isCustomColorEnable(activity));

        KeyboardHost host = new KeyboardHost("");
        // Key code -28 goes through the IME before the image is saved and select_button is looked
        // up in the input view.
        host.ime.onCodeInput(-28, -1, -1);
        host.savePng(new File(activity.getCacheDir(), "edit.png"));
        assertEquals(Color.rgb(200, 0, 0), ((TextView) host.inputView.findViewById(R.id.select_button)).getCurrentTextColor());
    }

    /** The typeface the keyboard's edit panel draws its keys with. */
    private static android.graphics.Typeface editPanelTypeface() throws Exception {
        // A fresh keyboard each call, so the typeface reflects the preferences at that moment.
        KeyboardHost host = new KeyboardHost("");
        host.ime.onCodeInput(-28, -1, -1);
        host.savePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "edit.png"));
        return ((TextView) host.inputView.findViewById(R.id.select_button)).getTypeface();
    }

    /** A5 fonts: a .ttf on the SD card is picked, added to the font tiles and drawn by the keyboard's edit panel. */
    @Test
    public void fontFileIsPickedAppliedAndDrawnByTheKeyboard() throws Exception {
        // The bundled pacifico.ttf is copied to the external storage root as Sunny.ttf before the
        // baseline typeface is read.
        File font = new File(Environment.getExternalStorageDirectory(), "Sunny.ttf");
        font.getParentFile().mkdirs();
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open("fonts/pacifico.ttf")) {
            java.nio.file.Files.copy(in, font.toPath());
        }
        android.graphics.Typeface before = editPanelTypeface();
        KKEmojiSetupActivity activity = openTab(AppHost.launchIntent(), "Font");
        AbsListView tiles = (AbsListView) activity.findViewById(R.id.font_gridview);
        // The last font tile is expected to start the file picker for a result.
        tapTile(activity, R.id.font_gridview, tiles.getAdapter().getCount() - 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker runs as its own activity, built from the captured intent.
        Activity picker = AppHost.start(pick.intent).get();
        AppHost.settle(picker);
        // The pager fills its pages on a measure after its window is attached.
        picker.findViewById(R.id.viewpager).requestLayout();
        AppHost.layout(picker);
        ListView files = (ListView) picker.findViewById(android.R.id.list);
        // Rows are File items; the one equal to the copied font is clicked, which is expected to
        // show a confirm dialog.
        for (int i = 0; i < files.getCount(); i++) {
            if (font.equals(files.getItemAtPosition(i))) files.performItemClick(null, i, i);
        }
        ViewGroup confirm = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Pressing OK finishes the picker; its result code and intent are then passed back to the
        // main screen by hand.
        tap(confirm, picker.getString(R.string.dialog_ok));
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals(font.getAbsolutePath(), prefs.getString(FontSettingFragment.PREF_KEY_SELECT_FONT_FILE, null));
        AppHost.layout(activity);
        // The new tile is labelled with the file name without its extension.
        assertTrue(AppHost.visibleTexts(tiles).contains("Sunny"));
        assertTrue(!before.equals(editPanelTypeface()));
    }

    /** Y2 fonts: another app's broadcast imports its assets/fonts; the font page opens and applies one. */
    @Test
    public void otherAppsFontsAreImportedAndApplied() throws Exception {
        // Robolectric gives other packages no assets: this app's own assets/fonts stand for the sender's.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("emoji.keyboard.emoticonkeyboard.KAKA_FONTS_APPLY_INTENT")
                .putExtra("keyboard_fonts_apply_from", RuntimeEnvironment.getApplication().getPackageName()));
        // Idling delivers the broadcast, whose receiver is expected to start the main screen with
        // from_FontApply set.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("from_FontApply", false));

        KKEmojiSetupActivity activity = openTab(started, "Font");
        // If no tile shows "caviardreams", tapTile fails the test and lists the tile texts it saw.
        tapTile(activity, R.id.font_gridview, "caviardreams");
        String applied = prefs.getString("pref_key_use_app_font", "");
        // The applied font is stored as JSON text, which also serves as the assertion message.
        assertTrue(applied, applied.contains("\"type\":4") && applied.contains("fonts/caviardreams.ttf"));
    }

    /** A5 font size: a size tile writes its percentage. */
    @Test
    public void fontSizeIsSet() throws Exception {
        KKEmojiSetupActivity activity = openTab(AppHost.launchIntent(), "Font size");
        // Tile 2 is expected to store 125.
        tapTile(activity, R.id.font_size_gridview, 2);
        assertEquals(125, prefs.getInt("pref_key_font_size_portrait", 0));
    }
}
