/*
 * Starts the keyboard for an editor holding the editor.text property, empty by default. It writes
 * the drawn input view to target/keyboard.png under the working directory. It prints the editor's
 * text in quotes, so leading or trailing spaces show.
 */
package emoji.keyboard.emoticonkeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * "Start the keyboard" (see README): the keyboard as the system starts it for an editor. Saves a
 * picture of its input view to target/keyboard.png and prints what the editor holds.
 * Run: mvn -B test -Dtest=KeyboardStart -Dsurefire.failIfNoSpecifiedTests=false [-Deditor.text=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardStart {
    @Test
    public void start() throws Exception {
        KeyboardHost host = new KeyboardHost(System.getProperty("editor.text", ""));
        File png = host.savePng(new File("target/keyboard.png"));
        System.out.println("Input view: " + png.getAbsolutePath());
        System.out.println("Editor: \"" + host.text() + "\"");
    }
}
