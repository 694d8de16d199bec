/*
 * Each helper does one step a device would do for an activity: find the launch intent, type extras
 * onto it, start the activity, lay its window out at the display's size, let animation frames
 * pass, draw it to a PNG, and collect its shown texts. They are called in that order, as AppStart
 * does. Every step that measures or draws idles the main looper around its work, so posted work
 * lands before and after the pass. The choreographer is paused for the whole process once start
 * has run.
 */
package emoji.keyboard.emoticonkeyboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Does the system's part for the app: the Application is created from the manifest before a test
 * runs; this starts an activity for an intent (by default the manifest's launcher intent), lays
 * its window out at the screen's size, draws it and reads its visible texts.
 */
public final class AppHost {
    /**
     * Only static helpers; no instances.
     */
    private AppHost() {
    }

    /** The intent the launcher sends: MAIN/LAUNCHER of the manifest's launcher activity. */
    public static Intent launchIntent() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package manager returns null when no activity declares MAIN/LAUNCHER, and failing
        // here names that cause before start reads a null component.
        if (intent == null) {
            throw new IllegalStateException("The manifest names no MAIN/LAUNCHER activity");
        }
        return intent;
    }

    /**
     * Creates, starts and resumes the activity the intent names, and shows its window. Animation
     * frames wait for the clock, as on a screen: a repeating animation (the pulsing preview
     * button) would otherwise keep the idle main looper busy for ever.
     */
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws ClassNotFoundException {
        ShadowChoreographer.setPaused(true);
        @SuppressWarnings("unchecked")
        Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and visible in order.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        layout(controller.get());
        return controller;
    }

    /** Puts the extras "key=value,..." into the intent: true/false and whole numbers are typed. */
    public static Intent withExtras(Intent intent, String extras) {
        // An empty string splits into one empty piece, which the equals <= 0 check skips, so empty
        // extras change nothing. Pieces without '=' or with an empty key are skipped as well. Only
        // the first '=' splits, so "a=b=c" gives key a and value "b=c".
        for (String pair : extras.split(",")) {
            int equals = pair.indexOf('=');
            if (equals <= 0) {
                continue;
            }
            String key = pair.substring(0, equals);
            String value = pair.substring(equals + 1);
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    /**
     * Idles first so already posted work lands before the pass, then measures the decor view at
     * the display's exact width and height and idles again for work the layout posted.
     */
    public static void layout(Activity activity) {
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, width, height);
        ShadowLooper.idleMainLooper();
    }

    /** Lets a second of frames pass, each drawn, so that animated views (a sliding drawer) settle. */
    public static void settle(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // One bitmap sized from the current layout is reused for every frame. The window must
        // already be laid out, because createBitmap throws on a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms each make 960 ms, about one second at sixty frames per second.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            window.draw(canvas);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File savePng(Activity activity, File file) throws Exception {
        // Lays the window out again first, so the bitmap matches any size change since start.
        layout(activity);
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The file needs a parent directory in its path: for a bare name such as "app.png",
        // getParentFile returns null.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect on lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The texts of the shown text views in the view's tree, in drawing order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole from its root.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; buttons and edit fields count, being TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth-first in index order, which gives the drawing order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
