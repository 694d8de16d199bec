/*
 * Builds what the system would supply to a keyboard. That is a plain activity holding an EditText
 * with the given text and the caret at its end, an input connection from that editor, and a
 * LatinIME service started on that connection. The input view is placed in the same vertical
 * layout under the editor. It is laid out at full display width with free height, so its height is
 * what the keyboard asks for. Tests then wait on the main looper with waitFor and read the editor
 * back with text().
 */
package emoji.keyboard.emoticonkeyboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.LatinIME;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Does the system's part for the keyboard: creates the input method service, binds it to an editor,
 * and shows its input view, sized as a screen would lay it out.
 */
public final class KeyboardHost {
    public final LatinIME ime;
    public final EditText editor;
    public final View inputView;

    public KeyboardHost(String text) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(editor);
        activity.setContentView(screen);
        editor.setText(text);
        // Caret at the end, so typed text appends: for "ab" the selection is 2.
        editor.setSelection(text.length());
        editor.requestFocus();
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.packageName = activity.getPackageName();
        // The editor fills editorInfo in while building the connection, so the same object is
        // handed to the service below.
        InputConnection connection = editor.onCreateInputConnection(editorInfo);

        // Follows the system's order: bind the connection with startInput, create the input view,
        // then call onStartInputView.
        ime = Robolectric.buildService(LatinIME.class).create().get();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(connection, editorInfo);
        // The input view is shown in a window of its own, here the editor's activity below it.
        inputView = ime.onCreateInputView();
        screen.addView(inputView);
        ime.onStartInputView(editorInfo, false);
        layout();
    }

    public void layout() {
        ShadowLooper.idleMainLooper();
        int width = ime.getResources().getDisplayMetrics().widthPixels;
        // An UNSPECIFIED height lets the view take the height it wants; it is then laid out at
        // exactly its measured size.
        inputView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper run until done holds, for at most ten seconds. */
    public static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds with a 50 ms sleep make ten seconds. The condition is checked before
        // each round and once more on return, so a result arriving during the last sleep still
        // counts.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    public String text() {
        return editor.getText().toString();
    }

    /** Draws the input view into a PNG file. */
    public File savePng(File file) throws Exception {
        layout();
        // Math.max(1, ...) keeps the bitmap valid when the input view measured zero in either
        // direction, which createBitmap would reject.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, inputView.getWidth()), Math.max(1, inputView.getHeight()),
                Bitmap.Config.ARGB_8888);
        inputView.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
