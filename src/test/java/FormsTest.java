import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 8 (Yordam), 9 (Dastur xaqida) and, last, 10 (Chiqish). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FormsTest {

    @Test
    public void a_helpGoesBackToTheFileList() throws Exception {
        Phone.folder("forms");
        Phone.press(Main.helpCommand);
        Phone.waitFor("Yordam");
        Phone.press(Main.backCommand);
        Phone.waitFor(FileBrowser.fileList);
    }

    @Test
    public void b_aboutGoesBackToTheFileList() throws Exception {
        Phone.folder("forms");
        Phone.press(Main.aboutCommand);
        Form about = (Form) Phone.waitFor("Dastur haqida");
        assertTrue(((StringItem) about.get(0)).getText().startsWith("LangEditor v.1.0"));
        Phone.press(Main.backCommand);
        Phone.waitFor(FileBrowser.fileList);
    }

    @Test
    public void c_exitEndsTheMIDlet() throws Exception {
        Phone.folder("forms");
        Phone.press(Main.exitCommand);
        assertNull(MIDletBridge.getMIDletContext(Main.instance));
    }
}
