/*
 * Drives a keyboard host's clipboard and edit panels through clicks, touches and code inputs. Each
 * test checks the editor's text and selection and the static clip history LatinIME.mClipArray.
 * press and hold idle the main looper so that posted work lands before the next assertion. Each
 * test clears the history first because it is static and outlives a host.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import emoji.keyboard.emoticonkeyboard.KeyboardHost;
import emoji.keyboard.emoticonkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/** The clipboard and edit panels, in the keyboard as the system starts it on an editor. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardEditPanelsTest {

    static void press(KeyboardHost host, int buttonId) {
        host.inputView.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A repeating key: pressed and let go at once. */
    static void hold(KeyboardHost host, int buttonId) {
        View button = host.inputView.findViewById(buttonId);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    static void menu(KeyboardHost host, int slotId, int itemId) {
        // The long press opens a PopupMenu. The item is then chosen by calling its listener
        // through the Robolectric shadow, not by tapping the menu.
        host.inputView.findViewById(slotId).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void editPanelSelectsAndCopiesAWordWhichTheClipPanelKeepsAndPastes() {
        LatinIME.mClipArray.clear();
        KeyboardHost host = new KeyboardHost("hello world");
        // The assertion below requires this code input to show the edit panel.
        host.ime.onCodeInput(-28, -1, -1);
        assertEquals(View.VISIBLE, host.inputView.findViewById(R.id.edit_panel_view).getVisibility());
        press(host, R.id.select_button);
        // The cursor starts after "hello world" (11 characters) with select on, so five single
        // left steps stretch the selection back over "world", from 6 to 11.
        for (int i = 0; i < 5; i++) {
            hold(host, R.id.left_button);
        }
        // Min and max are used because the selection may be anchored at the end and run backwards.
        assertEquals("world", host.editor.getText().subSequence(
                Math.min(host.editor.getSelectionStart(), host.editor.getSelectionEnd()),
                Math.max(host.editor.getSelectionStart(), host.editor.getSelectionEnd())).toString());
        press(host, R.id.copy_button);
        press(host, R.id.end_button);
        assertEquals(11, host.editor.getSelectionStart());

        host.editor.getText().insert(0, "x");
        host.ime.onCodeInput(-3, -1, -1);
        // The copied word must appear as the newest clip, in the first slot.
        host.ime.onCodeInput(-30, -1, -1);
        assertEquals("world", ((TextView) host.inputView.findViewById(R.id.text_1)).getText().toString());
    }

    @Test
    public void clipPanelLocksClearsAndCommitsClips() {
        LatinIME.mClipArray.clear();
        KeyboardHost host = new KeyboardHost("");
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                host.ime.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The newer clip, drop, takes the first slot, and keep takes the second.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(null, "keep"));
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(null, "drop"));
        host.ime.onCodeInput(-30, -1, -1);
        assertEquals("drop", ((TextView) host.inputView.findViewById(R.id.text_1)).getText().toString());

        menu(host, R.id.text_2, R.id.lock);
        // Clearing must keep only the locked clip.
        host.inputView.findViewById(R.id.clear_clipboard_btn).performClick();
        assertEquals(1, LatinIME.mClipArray.size());
        assertTrue(LatinIME.mClipArray.get(0).locked);

        host.inputView.findViewById(R.id.text_1).performClick();
        // keep is now in the first slot, and tapping it commits it into the empty editor.
        assertEquals("keep", host.text());

        // Emptying the in-memory list and starting a new host makes the history reload, and the
        // lock must come back with it.
        LatinIME.mClipArray.clear();
        new KeyboardHost("");
        assertTrue("lock is saved with the history", LatinIME.mClipArray.get(0).locked);
    }
}
