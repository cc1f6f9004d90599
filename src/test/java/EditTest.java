/*
 * Checks the .lang, .lng and .class editors by building files in a fresh card folder, opening them
 * from the file list, rewriting rows through edit and save, and comparing the bytes on disk. Tests
 * run in name order, so the test starting with "a" runs before any editor has loaded a file. The
 * .lang file is built with writeUTF records; lng builds the .lng layout by hand; the .class case
 * uses the compiled bytes of Text and loads the edited class to check its literal. Load failures
 * must show an "Xato" alert and return to the file list.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 3 to 5: the .lang, .lng and .class editors. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EditTest {

    /** Runs first, before any editor has opened a file in this JVM. */
    @Test
    public void aFileGoneBeforeItsFirstLoadShowsTheError() throws Exception {
        // Both files exist when the list is read and are deleted just before selection, so the
        // first load fails on a missing file.
        File dir = Phone.folder("gone", "gone.lang", new byte[0], "Gone.class", new byte[0]);
        for (String name : new String[] {"gone.lang", "Gone.class"}) {
            new File(dir, name).delete();
            Phone.select(name);
            Phone.dismiss("Xato");
            Phone.waitFor(FileBrowser.fileList);
        }
    }

    @Test
    public void editsALangFile() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeUTF writes a two-byte big-endian length followed by the text, so the file is two
        // such records.
        DataOutputStream records = new DataOutputStream(bytes);
        records.writeUTF("Start");
        records.writeUTF("Exit");
        File dir = Phone.folder("lang", "text.lang", bytes.toByteArray());

        Phone.select("text.lang");
        Phone.waitFor("Kiritilganlar");
        Phone.select("Start");
        // The box title carries the 1-based row number; Back returns to the rows without a change.
        Phone.waitFor("Qatorlarni o'z-tir 1");
        Phone.press(Main.backCommand);
        Phone.waitFor("Kiritilganlar");
        edit("Exit", 2, "Chiqish");
        save();
        // The stream is reused to build the expected file, with the second record replaced.
        bytes.reset();
        records.writeUTF("Start");
        records.writeUTF("Chiqish");
        assertArrayEquals(bytes.toByteArray(), Files.readAllBytes(new File(dir, "text.lang").toPath()));

        Phone.select("text.lang");
        Phone.waitFor("Kiritilganlar");
        // Cancel on the rows leaves the editor without saving and shows the file list.
        Phone.press(Main.cancelCommand);
        Phone.waitFor(FileBrowser.fileList);
    }

    @Test
    public void editsALngFileAndRefusesVersionsAbove2AndCutFiles() throws Exception {
        // lng(1, "Start", "Exit") is 20 bytes: 11 of header and 9 of text, so cutting to 18 drops
        // the last two bytes of "Exit" while the header still says 20.
        byte[] cut = Arrays.copyOf(lng(1, "Start", "Exit"), 18);
        // new.lng declares version 3, which the editor must refuse.
        File dir = Phone.folder("lng", "menu.lng", lng(1, "Start", "Exit"), "new.lng", lng(3, "Start"), "cut.lng", cut);

        Phone.select("menu.lng");
        Phone.waitFor("Kiritilganlar");
        edit("Exit", 2, "Chiqish \u00e7");
        save();
        // A version 1 file is written back as version 2.
        assertArrayEquals(lng(2, "Start", "Chiqish \u00e7"), Files.readAllBytes(new File(dir, "menu.lng").toPath()));

        Phone.select("new.lng");
        assertEquals("Noto'g'ri .lng fayl", Phone.dismiss("Xato"));
        Phone.waitFor(FileBrowser.fileList);
        Phone.select("cut.lng");
        Phone.dismiss("Xato");
        Phone.waitFor(FileBrowser.fileList);
    }

    @Test
    public void editsTheStringLiteralsOfAClass() throws Exception {
        // The bytes of the nested Text class, as compiled onto the test classpath.
        byte[] original = Files.readAllBytes(Paths.get(getClass().getResource("EditTest$Text.class").toURI()));
        File dir = Phone.folder("class", "Text.class", original);

        Phone.select("Text.class");
        Phone.waitFor("Kiritilganlar");
        edit("Salom", 1, "Salom, dunyo!");
        // A directory in the temporary file's place makes the save fail, and the original file
        // must stay unchanged.
        File stale = new File(dir, "Text.class.tmp/x");
        stale.mkdirs();
        Phone.press(Main.saveCommand);
        Phone.dismiss("Xato");
        assertArrayEquals(original, Files.readAllBytes(new File(dir, "Text.class").toPath()));
        // After the error the editor returns to its rows with the edit still there.
        Phone.waitFor("Kiritilganlar");
        // The child goes first, since File.delete cannot remove a non-empty directory.
        stale.delete();
        stale.getParentFile().delete();
        save();
        assertFalse(new File(dir, "Text.class.tmp").exists());
        byte[] edited = Files.readAllBytes(new File(dir, "Text.class").toPath());
        // "Salom, dunyo!" has 13 characters and "Salom" 5, so the constant grows by 8 bytes and
        // nothing else changes size.
        assertEquals(original.length + 8, edited.length);
        // A new loader defines the edited bytes under the same class name, apart from the Text
        // already loaded by the test's loader; defineClass is protected, hence the subclass
        // method.
        Class<?> text = new ClassLoader() {
            Class<?> load() {
                return defineClass("EditTest$Text", edited, 0, edited.length);
            }
        }.load();
        // toString returns the literal, so it proves the edited constant is the one the code uses.
        assertEquals("Salom, dunyo!", text.newInstance().toString());
    }

    /** The class whose literal the .class editor rewrites. */
    public static class Text {
        @Override
        public String toString() {
            return "Salom";
        }
    }

    /** Selects the row, clears the box, types the text and puts it into the row with Xa. */
    private static void edit(String row, int number, String text) {
        Phone.select(row);
        TextBox box = (TextBox) Phone.waitFor("Qatorlarni o'z-tir " + number);
        assertEquals(row, box.getString());
        // Clear must empty the box before the new text is set.
        Phone.press(Main.clearCommand);
        assertEquals("", box.getString());
        box.setString(text);
        Phone.press(Main.yesCommand);
        List rows = (List) Phone.waitFor("Kiritilganlar");
        // Row numbers in titles start at 1 and list indexes at 0.
        assertEquals(text, rows.getString(number - 1));
        assertNotNull(rows.getImage(number - 1));
    }

    private static void save() {
        Phone.press(Main.saveCommand);
        // A successful save shows this "Malumot" alert and then the file list.
        assertEquals("Fayl saqlanishga ulgurdi", Phone.dismiss("Malumot"));
        Phone.waitFor(FileBrowser.fileList);
    }

    /** A .lng file: length of the whole file, version, count, offsets from byte 2, UTF-8 text. */
    private static byte[] lng(int version, String... texts) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // The first offset counts from byte 2 past the version byte, the two-byte count and n + 1
        // two-byte offsets; for two texts it is 3 + 2 * 3 = 9.
        int offset = 3 + 2 * (texts.length + 1);
        // Little-endian, and the whole file must fit in 1024 bytes.
        ByteBuffer file = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        // The length at byte 0 is a placeholder until the text is written.
        file.putShort((short) 0).put((byte) version).putShort((short) texts.length).putShort((short) offset);
        for (String t : texts) {
            byte[] utf8 = t.getBytes(StandardCharsets.UTF_8);
            text.write(utf8, 0, utf8.length);
            // Each entry is where its text ends, which is where the next one starts; for "Start"
            // and "Exit" they run 9, 14, 18.
            file.putShort((short) (offset += utf8.length));
        }
        // The absolute putShort writes the total length at byte 0 without moving the position.
        file.put(text.toByteArray()).putShort(0, (short) file.position());
        byte[] bytes = new byte[file.position()];
        file.rewind();
        file.get(bytes);
        return bytes;
    }
}
