import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/**
 * The test harness: the real MIDlet in MicroEmulator's headless host, once per test JVM, driven
 * through the screens' own command listeners as the phone's soft keys drive them.
 */
final class Phone {

    /** The memory card: JSR-75 roots c/ and e/ are folders here. */
    static final File CARD = new File(System.getProperty("user.home"), ".microemulator/filesystem");

    static synchronized void start() {
        if (Main.instance == null) {
            Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem",
                    "--appclassloader", "system", "--rms", "memory", "Main"});
            waitFor(FileBrowser.fileList);
        }
    }

    /** A fresh folder on root c/ holding the given files, shown in the file list. */
    static File folder(String name, Object... namesAndBytes) throws IOException {
        start();
        File dir = new File(CARD, "c/" + name);
        dir.mkdirs();
        for (int i = 0; i < namesAndBytes.length; i += 2)
            Files.write(new File(dir, (String) namesAndBytes[i]).toPath(), (byte[]) namesAndBytes[i + 1]);
        Main.rootPath = "c/" + name + "/";
        Main.instance.startApp();
        waitFor(FileBrowser.fileList);
        return dir;
    }

    static Displayable current() {
        return Main.display.getCurrent();
    }

    /** Waits until the display shows the screen. */
    static Displayable waitFor(Displayable screen) {
        for (int i = 0; i < 200 && current() != screen; i++) pause();
        if (current() != screen) throw new AssertionError("not shown: " + title(screen) + "; shown: " + title(current()));
        return screen;
    }

    /** Waits until the display shows a screen of that title. */
    static Displayable waitFor(String title) {
        for (int i = 0; i < 200 && !title.equals(title(current())); i++) pause();
        if (!title.equals(title(current()))) throw new AssertionError("not shown: " + title + "; shown: " + title(current()));
        return current();
    }

    /** A soft key on the shown screen. */
    static void press(Command command) {
        Displayable screen = current();
        try {
            Method getter = Displayable.class.getDeclaredMethod("getCommandListener");
            getter.setAccessible(true);
            ((CommandListener) getter.invoke(screen)).commandAction(command, screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Selects the row of the shown list that reads text. */
    static void select(String text) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(text)) {
                list.setSelectedIndex(i, true);
                press(List.SELECT_COMMAND);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + list.getTitle());
    }

    private static String title(Displayable screen) {
        return screen == null ? null : screen.getTitle();
    }

    private static void pause() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
