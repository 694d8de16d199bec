/*
 * Starts one screen of the app from the command line and reports what it shows. The activity comes
 * from start.activity, or from the manifest's launch intent when that property is empty. Extras in
 * start.extras are typed by AppHost.withExtras. After start the window is drawn to target/app.png,
 * relative to the working directory, and its visible texts are printed.
 */
package emoji.keyboard.emoticonkeyboard;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * "Start the app" (see README): the launcher activity as the launcher starts it, after the
 * Application. Saves a picture of its window to target/app.png and prints the window's visible
 * texts. Another screen: -Dstart.activity=full.class.Name [-Dstart.extras=key=value,...].
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String activityName = System.getProperty("start.activity", "");
        // A class name given by property is set directly on the intent, so any activity of the app
        // can be named, not only the launcher one.
        Intent intent = activityName.isEmpty() ? AppHost.launchIntent()
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), activityName);
        AppHost.withExtras(intent, System.getProperty("start.extras", ""));
        Activity activity = AppHost.start(intent).get();
        // With the NATIVE graphics mode the saved PNG holds rendered pixels.
        File png = AppHost.savePng(activity, new File("target/app.png"));
        System.out.println("Window: " + png.getAbsolutePath());
        System.out.println("Texts: " + AppHost.visibleTexts(activity.getWindow().getDecorView()));
    }
}
