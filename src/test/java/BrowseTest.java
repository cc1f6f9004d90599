/*
 * Drives the real MIDlet through Phone to check that it starts on the root list, that selecting a
 * folder row descends into it and ".." climbs back up to the root list, and that a later startApp
 * reopens the last folder. Folder and file names are created under Phone.CARD, so the list
 * reflects the card as it is when a folder is opened.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** Jobs 1 (Start) and 2 (Browse). */
public class BrowseTest {

    @Test
    public void startsAtTheRootsBrowsesAndReopensTheLastFolder() throws Exception {
        Phone.start();
        List list = FileBrowser.fileList;
        assertEquals("Disklar ro'yhati", list.getTitle());
        assertRows(list, "c/", "e/");
        // These are created after the root list is already shown, so they only appear once c/ is
        // opened.
        new File(Phone.CARD, "c/games/sub").mkdirs();
        new File(Phone.CARD, "c/games/a.lng").createNewFile();

        Phone.select("c/");
        Phone.waitFor("c/");
        Phone.select("games/");
        Phone.waitFor("c/games/");
        // ".." comes first and the rest sort as "a.lng" before "sub/".
        assertRows(list, "..", "a.lng", "sub/");

        Phone.select("..");
        Phone.waitFor("c/");
        Phone.select("..");
        Phone.waitFor("Disklar ro'yhati");

        Phone.select("c/");
        Phone.waitFor("c/");
        // A resume must land in "c/" again, because currentDir still holds the last folder opened.
        Phone.startApp();
        Phone.waitFor("c/");
        assertEquals("c/", FileBrowser.currentDir);
    }

    /** The rows, each with its icon; ".." first, the others in any order. */
    private static void assertRows(List list, String... rows) {
        String[] shown = new String[list.size()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = list.getString(i);
            // The row text is the failure message, so a row without an icon is named.
            assertNotNull(shown[i], list.getImage(i));
        }
        // The sort starts at index 1, so the first row keeps its place; in the root list that row
        // is "c/", not "..".
        Arrays.sort(shown, 1, shown.length);
        assertArrayEquals(rows, shown);
    }
}
