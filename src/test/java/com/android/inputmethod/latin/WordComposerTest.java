/*
 * Uses WordComposer and FileInfo directly, with no keyboard service around them. The first test
 * builds a word from a key press, a letter and a code point above the basic plane, then checks
 * case, deletion by whole code point and cursor moves. The second checks that FileInfo copies a
 * file's time and length and gives null for a directory.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;

/** The library-like parts with no caller yet, through their own public calls. */
public class WordComposerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void composesTouchesDeletesWholeCodePointsAndMovesTheCursor() {
        WordComposer composer = new WordComposer();
        Keyboard keyboard = new Keyboard(Arrays.asList(new Key('H', 100, 20, 45, 60)));
        composer.addKeyPress('H', keyboard);
        // The recorded x is 122, which is 100 + 45 / 2 in integer arithmetic, so a key press is
        // placed at the middle of that span.
        assertEquals(122, composer.pointers.xCoordinates.values[0]);
        composer.add('i', -1, -1);
        composer.add(0x1F600, -1, -1);
        // The code at position 0 is lower case even though 'H' was added, while typedWord keeps
        // the capital.
        assertEquals('h', composer.getCodeAt(0));
        assertFalse(composer.hasMultipleUpperCase());

        // 0x1F600 takes two chars, and one deleteLast removes both, leaving "Hi".
        composer.deleteLast();
        assertEquals("Hi", composer.typedWord.toString());
        assertTrue(composer.moveCursorBy(-1));
        assertTrue(composer.isCursorNotAtEnd());
        // Moving 5 back from position 1 would pass the start, so the move is refused and returns
        // false.
        assertFalse(composer.moveCursorBy(-5));
    }

    @Test
    public void fileInfoKeepsTheFilesTimeAndLength() throws Exception {
        File file = folder.newFile("dict");
        java.nio.file.Files.write(file.toPath(), new byte[7]);
        file.setLastModified(1500000000000L);
        FileInfo info = FileInfo.fromFile(file);
        assertEquals(1500000000000L, info.lastModified);
        assertEquals(7, info.length);
        // A directory gives null rather than a FileInfo.
        assertEquals(null, FileInfo.fromFile(folder.getRoot()));
    }
}
