/*
 * Checks two commands on the highlighted file of a fresh folder: the decoder, which swaps the
 * first 17 bytes with the last 17 in mirror order and fails on a file too short, and the resize
 * form, which shows the size and writes the file at a new length. Each command ends in a "Malumot"
 * alert on success or an "Xato" alert with the exception text on failure. Running the decoder
 * twice must give back the original bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Jobs 6 (Fishlabs dekorderi) and 7 (O'lchamlarni o'z-tir). */
public class FileToolsTest {

    @Test
    public void decoderSwapsTheEndsInMirrorOrderAndFailsOnShortFiles() throws Exception {
        byte[] original = new byte[57];
        for (int i = 0; i < original.length; i++) original[i] = (byte) i;
        byte[] swapped = original.clone();
        // With 57 bytes, byte i trades places with byte 56 - i for i from 0 to 16, so byte 0
        // becomes 56 and bytes 17 to 39 stay as they are.
        for (int i = 0; i < 17; i++) {
            swapped[i] = (byte) (56 - i);
            swapped[56 - i] = (byte) i;
        }
        // Five bytes are too few for the swap, which should fail with an index error.
        File dir = Phone.folder("decoder", "data.bin", original, "short.bin", new byte[5]);
        File data = new File(dir, "data.bin");

        decode("data.bin");
        assertEquals("Fayl saqlanishga ulgurdi", Phone.dismiss("Malumot"));
        assertArrayEquals(swapped, Files.readAllBytes(data.toPath()));
        Phone.waitFor(FileBrowser.fileList);
        // The swap is its own inverse, so a second run restores the file.
        decode("data.bin");
        Phone.dismiss("Malumot");
        assertArrayEquals(original, Files.readAllBytes(data.toPath()));

        Phone.waitFor(FileBrowser.fileList);
        decode("short.bin");
        assertTrue(Phone.dismiss("Xato").contains("ArrayIndexOutOfBounds"));
    }

    @Test
    public void resizeGrowsWithZerosTruncatesAndRefusesAnEmptySize() throws Exception {
        byte[] ones = new byte[10];
        Arrays.fill(ones, (byte) 1);
        File file = new File(Phone.folder("resize", "data.bin", ones), "data.bin");

        // From 10 to 16 bytes the six new bytes are zeros, as Arrays.copyOf pads them.
        resize("10", "16");
        assertArrayEquals(Arrays.copyOf(ones, 16), Files.readAllBytes(file.toPath()));
        // Shrinking keeps the first 4 bytes and drops the rest.
        resize("16", "4");
        assertArrayEquals(Arrays.copyOf(ones, 4), Files.readAllBytes(file.toPath()));

        Phone.highlight("data.bin");
        Phone.press(Main.resizeCommand);
        Form form = (Form) Phone.waitFor("Fayl haqida");
        ((TextField) form.get(1)).setString("");
        Phone.press(Main.yesCommand);
        assertTrue(Phone.dismiss("Xato").contains("NumberFormatException"));
        // After the error the resize form stays shown, so Back is pressed on it.
        Phone.waitFor(form);
        Phone.press(Main.backCommand);
        Phone.waitFor(FileBrowser.fileList);
    }

    private static void decode(String name) {
        Phone.highlight(name);
        // The decoder acts on the highlighted row; no row is selected.
        Phone.press(Main.decoderCommand);
    }

    /** Opens the resize form on data.bin, checks the size shown, types the new one and saves. */
    private static void resize(String size, String newSize) {
        Phone.highlight("data.bin");
        Phone.press(Main.resizeCommand);
        Form form = (Form) Phone.waitFor("Fayl haqida");
        // Item 0 shows the current size in bytes and item 1 is the field for the new size.
        assertEquals("O'lcham: " + size + " bayt", ((StringItem) form.get(0)).getText());
        TextField field = (TextField) form.get(1);
        assertEquals("Yangi o'lcham", field.getLabel());
        field.setString(newSize);
        Phone.press(Main.yesCommand);
        assertEquals("Fayl saqlanishga ulgurdi", Phone.dismiss("Malumot"));
        Phone.waitFor(FileBrowser.fileList);
    }
}
