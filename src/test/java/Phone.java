import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.microedition.lcdui.Alert;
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

    static void start() {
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
        startApp();
        return dir;
    }

    /** The host's startApp, as on resume after a pause; it shows the file list. */
    static void startApp() {
        onEventThread(() -> Main.instance.startApp());
        waitFor(FileBrowser.fileList);
    }

    private static Displayable current() {
        return Main.display.getCurrent();
    }

    /** Waits until the display shows the screen. */
    static Displayable waitFor(Displayable screen) {
        return waitUntil(shown -> shown == screen, title(screen));
    }

    /** Waits until the display shows a screen of that title. */
    static Displayable waitFor(String title) {
        return waitUntil(shown -> title.equals(title(shown)), title);
    }

    private static Displayable waitUntil(Predicate<Displayable> shown, String what) {
        try {
            for (int i = 0; i < 200 && !shown.test(current()); i++) Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (!shown.test(current())) throw new AssertionError("not shown: " + what + "; shown: " + title(current()));
        return current();
    }

    /** Waits for the alert of that title, dismisses it and gives its text. */
    static String dismiss(String title) {
        // Screens set after the alert would replace it through events queued behind it.
        onEventThread(() -> { });
        String text = ((Alert) waitFor(title)).getString();
        press(Alert.DISMISS_COMMAND);
        return text;
    }

    /** A soft key on the shown screen. */
    static void press(Command command) {
        Displayable screen = current();
        CommandListener listener;
        try {
            Method getter = Displayable.class.getDeclaredMethod("getCommandListener");
            getter.setAccessible(true);
            listener = (CommandListener) getter.invoke(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (listener == null) throw new AssertionError("no command listener on " + title(screen));
        onEventThread(() -> listener.commandAction(command, screen));
    }

    /** Runs the action on the host's event thread, where the phone runs its screens, and waits. */
    private static void onEventThread(Runnable action) {
        Throwable[] failure = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        Main.display.callSerially(() -> {
            try {
                action.run();
            } catch (Throwable e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(5, TimeUnit.SECONDS)) throw new AssertionError("the event thread is stuck");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    /** Selects the row of the shown list that reads text. */
    static void select(String text) {
        highlight(text);
        press(List.SELECT_COMMAND);
    }

    /** Moves the shown list's cursor to the row that reads text. */
    static void highlight(String text) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(text)) {
                list.setSelectedIndex(i, true);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + list.getTitle());
    }

    private static String title(Displayable screen) {
        return screen == null ? null : screen.getTitle();
    }
}
