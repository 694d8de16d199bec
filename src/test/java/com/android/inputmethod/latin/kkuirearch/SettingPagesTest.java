/*
 * Drives the Emoji, Layout and Sound pages of the setup activity under Robolectric and checks
 * three things: what each tap writes to the default preferences, which activities it starts, and
 * how a keyboard built afterwards reflects the stored values. Tests open a page with openPage,
 * switch pager tabs with showTab, and tap views through tap or tapCell. Each step is followed by
 * AppHost.settle so posted work runs before anything is asserted. Started intents are read from
 * the activity's shadow, and the art list is fetched from files under the temporary folder through
 * an HttpServer on port 7080.
 */
package com.android.inputmethod.latin.kkuirearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.inputmethod.latin.SoundManager;
import com.android.inputmethod.latin.kkuirearch.fragments.SoundSettingFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import emoji.keyboard.emoticonkeyboard.AppHost;
import emoji.keyboard.emoticonkeyboard.KeyboardHost;
import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.FilePickerActivity;
import emoji.keyboard.emoticonkeyboard.kbd.SoundVibrateSettings;
import emoji.keyboard.standin.StandInServer;

/** The Emoji, Layout and Sound drawer pages as the main screen shows them, and the keyboard following them. */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Default preferences of the test application: the store each page writes and each assertion
     * reads.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Launches the main screen and clicks every top-section item whose item_title text equals
     * title; items without that view are skipped, and a title that matches nothing clicks nothing.
     */
    private static KKEmojiSetupActivity openPage(String title) throws Exception {
        KKEmojiSetupActivity activity = AppHost.<KKEmojiSetupActivity>start(AppHost.launchIntent()).get();
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.top_section_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView itemTitle = (TextView) items.getChildAt(i).findViewById(R.id.item_title);
            if (itemTitle != null && title.contentEquals(itemTitle.getText())) {
                items.getChildAt(i).performClick();
            }
        }
        AppHost.settle(activity);
        // Drops the intents started while opening, so a test's getNextStartedActivity sees only
        // what its own taps start.
        Shadows.shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static void showTab(Activity activity, int tab) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Settles so work posted by the page switch runs before the tab's views are looked up.
        AppHost.settle(activity);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppHost.settle(activity);
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, the root included, or
     * null if there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tapCell(GridView grid, int position) {
        // Passes position as both position and id, and assumes child index equals adapter
        // position, which holds only while the grid is laid out and scrolled to the top.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** A6: the emoji style list writes the style or opens its plug-in's store page; the art page lists online packs. */
    @Test
    public void emojiStylesAndArtPacks() throws Exception {
        // The JSON the art page fetches, placed as host directory plus path; its single theme
        // makes the expected list count exactly one.
        File art = new File(data.getRoot(), "www.sample-host.example/online_art/art.php");
        art.getParentFile().mkdirs();
        Files.write(art.toPath(), ("{\"themes\":[{\"title\":\"Cute-Art\",\"package_name\":\"com.example.art\","
                + "\"icon\":\"http://www.sample-host.example:7080/art.png\"}]}").getBytes("UTF-8"));
        HttpServer server = StandInServer.serve(data.getRoot(), 7080);
        try {
            KKEmojiSetupActivity activity = openPage("Emoji");
            GridView styles = (GridView) activity.findViewById(R.id.emoji_gridview);
            // Cell 2 stores style "0"; cell 1 starts its plug-in's store page instead and leaves
            // the stored style as it was.
            tapCell(styles, 2);
            assertEquals("0", prefs.getString("kbd_emoji_style", null));
            tapCell(styles, 1);
            assertEquals("market://details?id=com.emojifamily.emoji.keyboard.font.twitteremoji",
                    Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
            assertEquals("0", prefs.getString("kbd_emoji_style", null));

            showTab(activity, 1);
            final RecyclerView packs = (RecyclerView) activity.findViewById(R.id.list);
            // The pack list fills asynchronously, so this polls until the one theme is there, then
            // lays out so child 0 exists.
            assertTrue(KeyboardHost.waitFor(() -> packs.getAdapter().getItemCount() == 1));
            AppHost.layout(activity);
            View pack = packs.getChildAt(0);
            assertEquals("Cute", ((TextView) pack.findViewById(R.id.name)).getText().toString());
            pack.performClick();
            assertEquals("market://details?id=com.example.art",
                    Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
            assertTrue(prefs.getString("pref_online_art_info_cache", "").contains("com.example.art"));
        } finally {
            // Stopped in finally so a failed assertion doesn't leave port 7080 bound.
            server.stop(0);
        }
    }

    /** A7: each layout page writes its setting; the emoji top row is edited; the keyboard's size follows. */
    @Test
    public void layoutPagesWriteTheirSettings() throws Exception {
        KKEmojiSetupActivity activity = openPage("Layout");
        tap(activity, R.id.show_emoji_indicator);
        assertEquals("2", prefs.getString("show_top_number_row_emoji", null));
        tap(activity, R.id.custom_top_emoji);
        Intent custom = Shadows.shadowOf(activity).getNextStartedActivity();
        // Built from the intent the Layout page started, so its extras reach the screen; layout
        // must run before the grid has a child 3.
        TopEmojiSettingActiviy topRow = Robolectric.buildActivity(TopEmojiSettingActiviy.class, custom).setup().get();
        AppHost.layout(topRow);
        GridView all = (GridView) topRow.findViewById(R.id.all_emoji_gridview);
        all.getChildAt(3).findViewById(R.id.click_view).performClick();
        // The row is stored as a JSON array of strings, hence the leading bracket and quote.
        assertTrue(prefs.getString("prefs_top_row_emojis", "").startsWith("[\""));

        tap(activity, R.id.relayout_left_button);
        assertEquals(1, prefs.getInt("keyboard_layout_style_id", 0));
        showTab(activity, 2);
        tap(activity, R.id.enable_indicator);
        assertTrue(prefs.getBoolean("show_bottom_arrows_row", false));
        showTab(activity, 3);
        tap(activity, R.id.resize_small_button);
        assertEquals(0.8f, prefs.getFloat("keyboard_layout_size", 0), 0.001f);

        // A keyboard built after the change uses the new size: the emoji view's inner height less
        // the suggestion strip equals the default height times 0.8, truncated by the cast, e.g. a
        // 250 px default gives 200.
        KeyboardHost keyboard = new KeyboardHost("");
        View emojiView = keyboard.inputView.findViewById(R.id.emoji_view);
        int keyboardHeight = emojiView.getMeasuredHeight() - emojiView.getPaddingTop() - emojiView.getPaddingBottom()
                - activity.getResources().getDimensionPixelSize(R.dimen.suggestions_strip_height);
        assertEquals((int) (activity.getResources().getDimensionPixelSize(R.dimen.config_default_keyboard_height) * 0.8f),
                keyboardHeight);
    }

    /** A8: the sound grid picks a scheme that the keyboard plays, a custom file is picked; reset restores vibration. */
    @Test
    public void soundPageAndVibrationSettings() throws Exception {
        KKEmojiSetupActivity activity = openPage("Sound");
        GridView sounds = (GridView) activity.findViewById(R.id.sound_gridview);
        tapCell(sounds, 3);
        assertEquals("Tick", prefs.getString("pref_key_sound_name", null));
        assertTrue(prefs.getBoolean("sound_on", false));

        KeyboardHost keyboard = new KeyboardHost("");
        // The new keyboard reads the stored scheme, so this press must play the tick resource,
        // seen through the shadow of SoundManager's soundPool, read by reflection because the
        // field isn't public.
        keyboard.ime.onPressKey(33, 0, true);
        Field pool = SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(Shadows.shadowOf((SoundPool) pool.get(SoundManager.getInstance())).wasResourcePlayed(R.raw.tick));

        // The picker is started for a result; the test builds it from that intent with file_path
        // set to the temporary folder, whose only file is click.ogg, so row 0 picks it.
        sounds.getChildAt(SoundSettingFragment.CUSTOMIZE_SOUND_POSITION).findViewById(R.id.select_file_indicator).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        File ogg = data.newFile("click.ogg");
        pick.intent.putExtra("file_path", data.getRoot().getPath());
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        ListView files = find(picker.getWindow().getDecorView(), ListView.class);
        files.performItemClick(null, 0, 0);
        // The picker's result goes back as RESULT_OK, and the setup page stores the file's full
        // path.
        Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        assertEquals(ogg.getPath(), prefs.getString("pref_key_custom_sound_path", null));

        SoundVibrateSettings settings = AppHost.<SoundVibrateSettings>start(new Intent(activity, SoundVibrateSettings.class)).get();
        PreferenceScreen list = settings.getPreferenceScreen();
        // Preferences are clicked by adapter position, so these steps rely on the screen's order:
        // 1 opens the duration dialog, 0 toggles vibration, 3 asks to reset.
        list.onItemClick(null, null, 1, 1);
        AlertDialog duration = (AlertDialog) ShadowDialog.getLatestDialog();
        // Sets the bar to 40, then calls the preference itself as the dialog's click listener with
        // the positive button; this saves 40 ms, which a new keyboard's key press then uses.
        find(duration.getWindow().getDecorView(), SeekBar.class).setProgress(40);
        ((DialogInterface.OnClickListener) settings.findPreference("pref_vibration_duration_settings"))
                .onClick(duration, DialogInterface.BUTTON_POSITIVE);
        assertEquals(40, prefs.getInt("pref_vibration_duration_settings", 0));
        new KeyboardHost("").ime.onPressKey(33, 0, true);
        assertEquals(40, Shadows.shadowOf(settings.getSystemService(android.os.Vibrator.class)).getMilliseconds());

        list.onItemClick(null, null, 0, 0);
        assertFalse(prefs.getBoolean("vibrate_on", true));
        list.onItemClick(null, null, 3, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reset applies through posted, possibly delayed, UI tasks, which must run before the
        // checkbox and summary are read.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertTrue(((CheckBoxPreference) settings.findPreference("vibrate_on")).isChecked());
        assertEquals("System default", settings.findPreference("pref_vibration_duration_settings").getSummary().toString());
    }
}
