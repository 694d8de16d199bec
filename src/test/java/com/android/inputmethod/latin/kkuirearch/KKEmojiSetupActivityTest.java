/*
 * Tests the setup screen's drawer navigation, its keyboard setup flow, the theme preview and the
 * premium upgrade link. Activities are started through AppHost or Robolectric, and the tests
 * follow each recorded intent into the next screen. enableKeyboard changes the input method
 * manager's shadow and the secure settings, and those are what the setup dialog checks. The looper
 * helpers settle the activity or run 16 ms frames, so posted and delayed work runs before each
 * assertion.
 */
package com.android.inputmethod.latin.kkuirearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.fragments.CreateThemeFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.SoundSettingFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.ThemeManagerFragment;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Collections;

import emoji.keyboard.emoticonkeyboard.AppHost;
import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogActivity;
import emoji.keyboard.emoticonkeyboard.kbd.SoundVibrateSettings;

@RunWith(RobolectricTestRunner.class)
public class KKEmojiSetupActivityTest {
    private static KKEmojiSetupActivity launch(Intent intent) throws Exception {
        KKEmojiSetupActivity activity = AppHost.<KKEmojiSetupActivity>start(intent).get();
        // 300 ms of looper time lets the launch's delayed work, such as starting the setup dialog,
        // run before the test reads intents.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static Object page(KKEmojiSetupActivity activity) {
        // Pending fragment work is settled first, so the fragment returned is the one now shown in
        // main_contents.
        AppHost.settle(activity);
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_contents);
    }

    /** Lets frames run, each 16 ms, so that posted and delayed messages are handled. */
    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Drawer items are matched by their exact title; a missing title fails the test instead of
     * tapping nothing.
     */
    private static void tapDrawerItem(Activity activity, String title) {
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.top_section_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView itemTitle = (TextView) items.getChildAt(i).findViewById(R.id.item_title);
            if (itemTitle != null && title.contentEquals(itemTitle.getText())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /**
     * Registers this package's LatinIME as enabled. When selected is true, the call also writes it
     * as the default input method. Setup counts as done only when both hold.
     */
    private static void enableKeyboard(boolean selected) {
        Context context = RuntimeEnvironment.getApplication();
        InputMethodInfo info = new InputMethodInfo(context.getPackageName(), "com.android.inputmethod.latin.LatinIME",
                "Keyboard", null);
        Shadows.shadowOf((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(info));
        if (selected) {
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
        }
    }

    /** A1: the drawer opens each page, launch extras route to a page's tab, back returns to Themes. */
    @Test
    public void drawerOpensPagesAndBackReturnsToThemes() throws Exception {
        KKEmojiSetupActivity activity = launch(AppHost.launchIntent());
        assertTrue(page(activity) instanceof ThemeManagerFragment);
        tapDrawerItem(activity, "Sound");
        assertTrue(page(activity) instanceof SoundSettingFragment);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        AppHost.settle(activity);
        // The first back only closes the open drawer and leaves the Sound page shown.
        activity.onBackPressed();
        AppHost.settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertTrue(page(activity) instanceof SoundSettingFragment);
        activity.onBackPressed();
        // A second back from a page other than Themes returns to Themes.
        assertTrue(page(activity) instanceof ThemeManagerFragment);
        tapDrawerItem(activity, "Advanced settings");
        assertEquals(SoundVibrateSettings.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tapDrawerItem(activity, activity.getString(R.string.about_title));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        // The About screen's version text contains the package's versionName.
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString()
                .contains(about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName));

        activity.onNewIntent(new Intent().putExtra("from_TopMenu_font", true));
        CreateThemeFragment createTheme = (CreateThemeFragment) page(activity);
        // The font extra routes to the create theme page with ItemNumber 2, the tab it should
        // open.
        assertEquals(2, createTheme.getArguments().getInt("ItemNumber"));
    }

    /** A2: without the keyboard enabled the setup steps come first; enabling and picking it closes them. */
    @Test
    public void keyboardSetupRunsUntilTheKeyboardIsEnabledAndPicked() throws Exception {
        KKEmojiSetupActivity activity = launch(AppHost.launchIntent());
        // Without the keyboard enabled, launch starts the setup dialog for a result with request
        // code 3001.
        ShadowActivity.IntentForResult setup = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(KeyboardSetupDialogActivity.class.getName(), setup.intent.getComponent().getClassName());
        assertEquals(3001, setup.requestCode);

        KeyboardSetupDialogActivity dialog = Robolectric.buildActivity(KeyboardSetupDialogActivity.class, setup.intent).setup().get();
        // The enable step sends the user to the system input method settings.
        dialog.findViewById(R.id.setup_enable).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, Shadows.shadowOf(dialog).getNextStartedActivity().getAction());
        enableKeyboard(true);
        // Setup is checked again when the dialog regains focus. With the keyboard enabled and
        // picked, the dialog finishes with RESULT_OK.
        dialog.onWindowFocusChanged(true);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(dialog).getResultCode());
    }

    /** A3: the preview asks for setup while the keyboard is off, and shows an editor dialog once it is on. */
    @Test
    public void themePreviewShowsAnEditorOnceTheKeyboardIsEnabled() throws Exception {
        KKEmojiSetupActivity activity = launch(AppHost.launchIntent());
        // This removes the setup intent recorded at launch, so the next intent read is the
        // preview's.
        Shadows.shadowOf(activity).getNextStartedActivityForResult();
        activity.showThemePreviewDialog();
        Intent setupIntent = Shadows.shadowOf(activity).getNextStartedActivity();
        // The preview goes through the setup screen with this extra, so setup opens the preview
        // once it is done.
        assertEquals("Preview", setupIntent.getStringExtra("startPreviewComponent"));
        // Once both setup steps are done, the setup screen shows the preview with the keyboard up.
        KeyboardSetupDialogActivity setup = Robolectric.buildActivity(KeyboardSetupDialogActivity.class, setupIntent).setup().get();
        enableKeyboard(true);
        setup.onWindowFocusChanged(true);
        MaterialDialog preview = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing() && preview.customView instanceof EditText);
        // The soft input shows after delayed work, so 20 frames are run before its visibility is
        // checked.
        frames(20);
        assertTrue(Shadows.shadowOf((InputMethodManager) setup.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        preview.dismiss();
        // Dismissing the preview finishes the setup screen after one more frame.
        frames(1);
        assertTrue(setup.isFinishing());

        // The keyboard stays enabled, and the default input method written earlier is left as it
        // is, so setup is already complete here.
        enableKeyboard(false);
        // With setup complete, the preview dialog shows at once instead of starting the setup
        // screen.
        activity.showThemePreviewDialog();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.customView instanceof EditText);
    }

    /** A11: Go premium's upgrade button opens the premium package's market page. */
    @Test
    public void premiumUpgradeOpensTheMarketPage() throws Exception {
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        premium.findViewById(R.id.upgrade).performClick();
        // The upgrade button opens the market page of the premium package.
        assertEquals("market://details?id=emoji.keyboard.emoticonkeyboard.premium",
                Shadows.shadowOf(premium).getNextStartedActivity().getDataString());
    }
}
