/*
 * Shows the device file system as a list, moves between folders and hands a chosen file to an
 * editor picked by its extension. The constructor must run first: it sets the start folder from
 * Main.rootPath, attaches the commands, fills the list and shows it. All state is static, so
 * currentDir and selectedName stay set after each command for the other classes called from here.
 * After each resize, decode or select action, the browsed folder is written back to Main.rootPath.
 */
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * Fayl qidiruvchi klass
 */
public final class FileBrowser implements CommandListener {

    /**
     * Fayl qidiruvchi klass obyekti
     */
    private static FileBrowser instance;
    /**
     * Fayl ro'yhati
     */
    static List fileList = new List(null, List.IMPLICIT);
    /**
     * Joriy qidirilayotgan papka
     */
    static String currentDir;
    /**
     * Tanlangan fayl nomi
     */
    static String selectedName;
    /**
     * Tanlangan fayl indeksi
     */
    private static int selectedIndex;
    /**
     * Joriy fayl uchun ulanish
     */
    private static FileConnection fileConnection;
    /**
     * Papkadagi fayllar ro'yhati
     */
    private static Enumeration entries;
    /**
     * Yordam ekrani uchun obyekt
     */
    private static Form helpForm;
    /**
     * Biz haqimizda -ekrani uchun obyekt
     */
    private static Form aboutForm;

    /**
     * Buyruklarni qayta ishlash metodi
     */
    public final void commandAction(Command cmd, Displayable d) {
        //O'lchamini o'zgartirishni tayyorlash
        if (cmd == Main.resizeCommand) {
            // Resizing only applies to plain files, because folder names end with "/" and ".." is
            // the parent link, so both are skipped.
            selectedIndex = fileList.getSelectedIndex();
            selectedName = fileList.getString(selectedIndex);
            if (!selectedName.endsWith("/") && !selectedName.equals("..")) {
                // A FileResizer object is made first, and its static form and fields are then
                // filled in from here.
                new FileResizer();
                FileResizer.form = new Form("Fayl haqida");
                FileResizer.form.addCommand(Main.yesCommand);
                FileResizer.form.addCommand(Main.backCommand);
                FileResizer.form.setCommandListener(FileResizer.instance);
                try {
                    FileResizer.file = (FileConnection) Connector.open("file:///" + currentDir + selectedName, Connector.READ_WRITE);
                    // The long size is narrowed to int and also becomes the starting value of the
                    // new-size field.
                    FileResizer.currentSize = (int) FileResizer.file.fileSize();
                    FileResizer.form.append("O'lcham: " + FileResizer.currentSize+" bayt");
                } catch (Exception ex) {
                    // When opening or sizing fails, this message takes the place of the size, and
                    // the field starts from whatever currentSize already held.
                    FileResizer.form.append("Fayl hajmini ko'rsatib bo'lmaydi");
                }
                //Ruhsat etilgan o'lchamni kiritish maydoni
                FileResizer.sizeField = new TextField("Yangi o'lcham", String.valueOf(FileResizer.currentSize), 200, TextField.NUMERIC);
                FileResizer.form.append(FileResizer.sizeField);
                //Ekran
                Main.display.setCurrent(FileResizer.form);
                // Keeps the shared root path in step with the folder being browsed.
                Main.rootPath = currentDir;
            }
        }

        //Fayl qiymatlarini teskaridan o'qish
        if (cmd == Main.decoderCommand) {
            selectedIndex = fileList.getSelectedIndex();
            selectedName = fileList.getString(selectedIndex);
            if (!selectedName.endsWith("/") && !selectedName.equals("..")) {
                // reverseFile takes no arguments; the chosen name and folder are left in the
                // static fields before the call.
                StringListEditor.reverseFile();
                Main.rootPath = currentDir;
            }
        }
        //Puxta tanlangan
        if (cmd == List.SELECT_COMMAND) {
            selectedIndex = fileList.getSelectedIndex();
            selectedName = fileList.getString(selectedIndex);
            if (selectedName.endsWith("/") || selectedName.equals("..")) {
                // At "/" the entries are root names such as "E:/", so choosing one replaces
                // currentDir with that root.
                if (currentDir.equals("/")) {
                    currentDir = selectedName;
                } else {
                    if (selectedName.equals("..")) {
                        // Searching backward from the character before the trailing slash finds
                        // the parent: "E:/data/" (length 8) searches from 6, finds '/' at 2 and
                        // yields "E:/"; "E:/" finds none and returns to "/".
                        selectedIndex = currentDir.lastIndexOf('/', currentDir.length() - 2);
                        if (selectedIndex != -1) {
                            currentDir = currentDir.substring(0, selectedIndex + 1);
                        } else {
                            currentDir = "/";
                        }
                    } else {
                        // Folder names end with "/", so currentDir keeps its trailing slash, which
                        // the parent search above relies on.
                        currentDir = currentDir + selectedName;
                    }
                }
                loadEntries();
            } else {
                // Each extension is tested separately; a file matching none of them does nothing.
                if (selectedName.endsWith(".lang")) {
                    StringListEditor.loadList();
                }
                if (selectedName.endsWith(".lng")) {
                    LanguageFile.loadLanguage();
                }
                if (selectedName.endsWith(".class")) {
                    ResourceEditor.loadEntries();
                }
            }
            Main.rootPath = currentDir;
        }
        // Returns from the help and about forms, whose listener is this object.
        if (cmd == Main.backCommand) {
            Main.display.setCurrent(fileList);
        }

        if (cmd == Main.exitCommand) {
            // Passes true, so the app is destroyed unconditionally.
            Main.instance.destroyApp(true);
        }
        //Biz haqimizda ekrani
        if (cmd == Main.aboutCommand) {
            // A new about form is built on every call rather than reused.
            aboutForm = new Form("Dastur haqida");
            aboutForm.append("LangEditor v.1.0"
                    + "\nAvtor: Anvar Karimov"
                    + "\ne-mail: author@mail.example"
                    + "\nhttp://langeditor.example"
                    + "\n(c) 2012,tarjimon SampleTranslator");
            aboutForm.addCommand(Main.backCommand);
            aboutForm.setCommandListener(this);
            Main.display.setCurrent(aboutForm);
        }
        //Yordam ekrani
        if (cmd == Main.helpCommand) {
            // A new help form is built each time, like the about form.
            helpForm = new Form("Yordam");
            helpForm.append("Ushbu dastur bazi o'yin va dasturlarni o'zgartirish uchun. Quyidagi ishlarni bajaraoladi:"
                    + "\n- O'zgartiruvchi .lng fayllarni Handy-Games uchun."
                    + "\n- O'zgartiruvchi tekst class-fayllarni."
                    + "\n- O'zgartiruvchi .lang fayllarni Fishlabs uchun."
                    + "\n- Qaytashifrlash Fishlabs fayllar uchun."
                    + "\n- O'zgartiruvchi fayl baytlarini kerakli o'lchamga tushirish "
                    + " agar shartli bo'lsa albatta va pak-fayllar bilan ishlash.");
                                        
            helpForm.addCommand(Main.backCommand);
            helpForm.setCommandListener(this);
            Main.display.setCurrent(helpForm);
        }

    }

    /**
     * Fayllar ro'yhatini yuklash uchun metod
     */
    private static void loadEntries() {
        try {
            // The list is emptied first so a folder change never shows old entries.
            fileList.deleteAll();
            if ("/".equals(currentDir)) {
                // At "/" the roots come from the registry and no ".." is added, so the root list
                // has no way up.
                entries = FileSystemRegistry.listRoots();
                fileList.setTitle("Disklar ro'yhati");
            } else {
                selectedName = "file:///" + currentDir;
                // The folder is opened read-only just to list it; the connection is closed once
                // the list is filled.
                fileConnection = (FileConnection) Connector.open(selectedName, Connector.READ);
                entries = fileConnection.list();
                // ".." always comes first in a folder, before its entries.
                fileList.append("..", Main.backImage);
                fileList.setTitle(currentDir);
            }
            while (entries.hasMoreElements()) {
                String entry = (String) entries.nextElement();
                // Roots get the disk icon; inside a folder the icon follows the name: folders,
                // ".class", ".lng" or ".lang", then all others.
                if ("/".equals(currentDir)) {
                    fileList.append(entry, Main.diskImage);
                } else {
                    if (entry.endsWith("/")) {
                        fileList.append(entry, Main.folderImage);
                    } else {
                        if (entry.endsWith(".class")) {
                            fileList.append(entry, Main.classImage);
                        } else {
                            if (entry.endsWith(".lng") || (entry.endsWith(".lang"))) {
                                fileList.append(entry, Main.lngImage);
                            } else {
                                fileList.append(entry, Main.fileImage);
                            }

                        }
                    }
                }
            }
            // The field may still hold a connection from an earlier folder when the root list was
            // just shown.
            if (fileConnection != null) {
                fileConnection.close();
            }
        } catch (Exception ex) {
            // Any failure, such as an unreadable folder, is reported after the folder's
            // connection is closed, and the list keeps whatever was appended before the error.
            try {
                // Closing is attempted here too, so a failed listing does not leave the folder
                // open.
                if (fileConnection != null) fileConnection.close();
            } catch (Exception closeError) {
                // The listing error below is the one shown.
            }
            // The list keeps what was appended before the error.
            Main.showError(ex.toString());
        }
    }

    /**
     * Konstruntor
     */
    public FileBrowser() {
        instance = this;
        // Browsing starts from the folder last saved in Main.rootPath.
        currentDir = Main.rootPath;
        fileList.addCommand(Main.decoderCommand);
        fileList.addCommand(Main.resizeCommand);
        fileList.addCommand(Main.helpCommand);
        fileList.addCommand(Main.aboutCommand);
        fileList.addCommand(Main.exitCommand);
        // The listener is attached before the first load so commands work as soon as the list is
        // shown.
        fileList.setCommandListener(instance);
        loadEntries();
        Main.display.setCurrent(fileList);
    }
}
