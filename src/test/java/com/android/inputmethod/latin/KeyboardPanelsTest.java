/*
 * Exercises the emoji container's tabs inside a keyboard host. The tests cover taps on emoji,
 * emoticon and symbol grids, recents kept in preferences or across hosts, and online art offers
 * fetched from a local HTTP server that reads a temporary folder. They also cover repeat keys
 * after a cancelled touch. find locates visible grids, tab clicks a tab and lays out the host, and
 * tapFirstCell taps a laid-out cell and idles the main looper before the checks.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.inputmethod.keyboard.EmojiContainerView;

import emoji.keyboard.emoticonkeyboard.AppHost;
import emoji.keyboard.emoticonkeyboard.KeyboardHost;
import emoji.keyboard.standin.StandInServer;
import emoji.keyboard.emoticonkeyboard.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The emoji container's panels, in the keyboard as the system starts it on an editor. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardPanelsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Visits each parent before its children, so get(0) is the first visible match in child order.
     * A view that is not VISIBLE hides its whole subtree, even visible descendants.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    static void tapFirstCell(KeyboardHost host) {
        GridView grid = find(host.inputView, GridView.class).get(0);
        // getChildAt counts only laid-out children, so this is the first cell on screen.
        View cell = grid.getChildAt(0);
        cell.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void tab(KeyboardHost host, int buttonId) {
        host.inputView.findViewById(buttonId).performClick();
        // Layout is needed after a tab switch because a GridView creates its cell views only when
        // laid out.
        host.layout();
    }

    @Test
    public void emojiTapTypesItAndKeepsItInRecents() {
        KeyboardHost host = new KeyboardHost("a");
        EmojiContainerView container = (EmojiContainerView) host.inputView.findViewById(R.id.emoji_container_view);
        assertEquals(View.VISIBLE, container.getVisibility());
        GridView grid = find(host.inputView, GridView.class).get(0);
        assertTrue(grid.getChildCount() > 0);
        String first = ((TextView) grid.getChildAt(0).findViewById(R.id.icon)).getText().toString();

        tapFirstCell(host);
        // The editor started with "a", and the emoji is expected after it.
        assertEquals("a" + first, host.text());

        KeyboardHost next = new KeyboardHost("");
        tab(next, R.id.emoji_btn);
        ((android.support.v4.view.ViewPager) next.inputView.findViewById(R.id.emoji_pager)).setCurrentItem(0);
        next.layout();
        tapFirstCell(next);
        assertEquals(first, next.text());
    }

    @Test
    public void emoticonTapTypesKaomojiAndKeepsRecents() {
        KeyboardHost host = new KeyboardHost("");
        tab(host, R.id.emoticon_btn);
        GridView grid = find(host.inputView, GridView.class).get(0);
        String first = ((TextView) grid.getChildAt(0).findViewById(R.id.emoticon)).getText().toString();
        tapFirstCell(host);
        assertEquals(first, host.text());
        // The tab is left and reopened before the saved recent list, prefs_recent_emoticons, is
        // checked.
        host.inputView.findViewById(R.id.emoji_btn).performClick();
        tab(host, R.id.emoticon_btn);
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(host.ime)
                .getString("prefs_recent_emoticons", "").contains(first));
    }

    @Test
    public void symbolTabTypesARecentSymbol() {
        // Recents are seeded as a comma-separated list before the host starts, so the first cell
        // must show the first entry.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefs_recent_symbols", "\u2605,\u2665").commit();
        KeyboardHost host = new KeyboardHost("");
        tab(host, R.id.symbol_btn);
        tapFirstCell(host);
        assertEquals("\u2605", host.text());
    }

    @Test
    public void artRefreshFetchesOnlineOffersIntoThePanel() throws Exception {
        // The file's path under the temporary root mirrors the host and path requested, and its
        // JSON lists three themes.
        File art = new File(data.getRoot(), "www.sample-host.example/online_art/art.php");
        art.getParentFile().mkdirs();
        Files.write(art.toPath(), ("{\"themes\":[{\"title\":\"Cute Art\",\"package_name\":\"com.example.art\"},"
                + "{\"title\":\"Love\",\"package_name\":\"com.example.love\"},"
                + "{\"title\":\"Party\",\"package_name\":\"com.example.party\"}]}").getBytes("UTF-8"));
        HttpServer server = StandInServer.serve(data.getRoot(), 7080);
        try {
            final KeyboardHost host = new KeyboardHost("");
            tab(host, R.id.art_btn);
            host.inputView.findViewById(R.id.add_btn).performClick();
            host.inputView.findViewById(R.id.refresh_btn).performClick();
            final GridView offers = (GridView) host.inputView.findViewById(R.id.online_art_gridview);
            // The offers arrive asynchronously, so the test waits until the grid shows.
            assertTrue(KeyboardHost.waitFor(() -> offers.getVisibility() == View.VISIBLE));
            assertEquals(3, offers.getAdapter().getCount());
            // Back and + reload the tabs; the offers show as tabs on the art board.
            for (int id : new int[] {R.id.back_to_artview, R.id.add_btn, R.id.back_to_artview}) {
                tab(host, id);
            }
            List<String> tabs = AppHost.visibleTexts(host.inputView.findViewById(R.id.indicator_tab));
            // A Greeting tab is expected before the three offers, with the first title shown as
            // Cute.
            assertEquals(Arrays.asList("Greeting", "Cute", "Love", "Party"), tabs);
        } finally {
            // Stopping with delay 0 frees the port at once, even after a failed assertion.
            server.stop(0);
        }
    }

    /** A touch the system cancels on a repeating key stops the repeats, as letting go does. */
    @Test
    public void cancelledTouchStopsRepeatingDeleteAndArrowKeys() throws Exception {
        KeyboardHost host = new KeyboardHost("abcdefghij");
        for (int id : new int[] {R.id.delete_btn, R.id.left_button}) {
            if (id == R.id.left_button) {
                // The arrow key is on the edit panel, which this input is expected to show, as in
                // the clipboard test.
                host.ime.onCodeInput(-28, -1, -1);
            }
            View key = host.inputView.findViewById(id);
            key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            // Each key acts once for its down event, and the cancel must end any repeat that this
            // started.
            key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        }
        // The sleep and the idle give any repeat still scheduled a chance to run. Ten characters
        // minus one delete leave 9, with the cursor at 9, and one left step moves it to 8.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals("abcdefghi", host.text());
        assertEquals(8, host.editor.getSelectionStart());
    }

    @Test
    public void deleteRemovesOneCharacterAndKeyboardButtonLeavesSidePanel() {
        KeyboardHost host = new KeyboardHost("ab\uD83D\uDE00");
        // The last two chars form one surrogate pair, and one delete input must remove both.
        host.ime.onCodeInput(-5, -1, -1);
        assertEquals("ab", host.text());
        // This input must show the clip panel, and the next one must bring back the emoji
        // container.
        host.ime.onCodeInput(-30, -1, -1);
        assertEquals(View.VISIBLE, host.inputView.findViewById(R.id.clip_board_view).getVisibility());
        host.ime.onCodeInput(-3, -1, -1);
        assertEquals(View.VISIBLE, host.inputView.findViewById(R.id.emoji_container_view).getVisibility());
    }
}
