/*
 * Checks that the help and about forms each open from the file list and return to it, and that
 * exit ends the MIDlet. Tests run in name order, with prefixes a_, b_ and c_ placing exit last,
 * because the MIDlet is shared by the test JVM. Before each test an empty folder is opened so the
 * file list is shown.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 8 (Yordam), 9 (Dastur xaqida) and, last, 10 (Chiqish). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FormsTest {

    @Before
    public void showTheFileList() throws Exception {
        // An empty folder, only so that the file list is the shown screen.
        Phone.folder("forms");
    }

    @Test
    public void a_helpGoesBackToTheFileList() {
        showAndGoBack(Main.helpCommand, "Yordam");
    }

    @Test
    public void b_aboutGoesBackToTheFileList() {
        Form about = showAndGoBack(Main.aboutCommand, "Dastur haqida");
        // The first item of the about form starts with the name and version.
        assertTrue(((StringItem) about.get(0)).getText().startsWith("LangEditor v.1.0"));
    }

    @Test
    public void c_exitEndsTheMIDlet() {
        Phone.press(Main.exitCommand);
        // Once the MIDlet has ended, MicroEmulator holds no context for it.
        assertNull(MIDletBridge.getMIDletContext(Main.instance));
    }

    /** From the file list, the command shows the form, and Ortga on it returns to the list. */
    private static Form showAndGoBack(Command command, String title) {
        Phone.press(command);
        // The command must show a Form with that title.
        Form form = (Form) Phone.waitFor(title);
        Phone.press(Main.backCommand);
        Phone.waitFor(FileBrowser.fileList);
        return form;
    }
}
