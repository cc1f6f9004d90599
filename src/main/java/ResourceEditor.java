/*
 * Edits the text of string constants in a Java class file. loadEntries walks the constant pool
 * once. It keeps every Utf8 entry by pool index in entries and the Utf8 indexes that String
 * constants point to in activeIndexes, then lists those texts. commandAction writes accepted edits
 * into entries. The save command runs rewriteFile, which copies the file to a .tmp file, recreates
 * the original from it with each Utf8 entry written from entries, copies the rest unchanged, and
 * deletes the copy.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public final class ResourceEditor implements CommandListener{

    private static ResourceEditor instance;

    private static List list;
    private static TextBox editBox;

    /**
     * fileSize and readSize are byte counts while rewriting, but loadEntries reuses readSize as
     * the count of String constants. available and chunk drive the block copies.
     */
    private static int fileSize, readSize, entryCount, available, chunk;

    private static FileConnection sourceFile, tempFile;
    private static DataInputStream input;
    private static DataOutputStream output;

    private static String[] entries;
    /**
     * buffer is sized to the whole file, but only its first bytes serve as scratch for tags and
     * fixed fields. copyBuffer holds one 2048-byte copy block.
     */
    private static byte[] buffer, copyBuffer, tempBuffer;

    /**
     * indexes has one slot per pool entry, which is enough for every String constant.
     * activeIndexes is its filled part, with one slot per list row.
     */
    private static int[] indexes, activeIndexes;

    private static Ticker ticker;

   
    private static void rewriteFile() {
        try {
            // The first pass copies the class file into a .tmp file beside it, replacing any
            // earlier one, so that the original can be recreated while reading from the copy.
            sourceFile = (FileConnection) Connector.open("file:///"+FileBrowser.currentDir+FileBrowser.selectedName, Connector.READ);
            tempFile = (FileConnection) Connector.open("file:///"+FileBrowser.currentDir+FileBrowser.selectedName+".tmp");
            if (tempFile.exists())tempFile.delete();
            tempFile.create();
            input = sourceFile.openDataInputStream();
            output = tempFile.openDataOutputStream();
            copyBuffer = new byte[2048];
            available = input.available();
            // Copies at least fileSize bytes even if available() reports fewer.
            if (fileSize > available) available = fileSize;
            while (available > 0) {
                chunk = Math.min(2048, available);
                input.readFully(copyBuffer, 0, chunk);
                output.write(copyBuffer, 0, chunk);
                available -= chunk;
            }
            input.close();
            output.close();
            sourceFile.close();
            tempFile.close();

            // In the second pass the original is deleted and recreated, then rebuilt from the
            // copy, whose size becomes fileSize.
            tempFile = (FileConnection) Connector.open("file:///"+FileBrowser.currentDir+FileBrowser.selectedName+".tmp", Connector.READ_WRITE);
            sourceFile = (FileConnection) Connector.open("file:///"+FileBrowser.currentDir+FileBrowser.selectedName);
            if (sourceFile.exists()) sourceFile.delete();
            sourceFile.create();
            input = tempFile.openDataInputStream();
            output = sourceFile.openDataOutputStream();
            fileSize = (int) tempFile.fileSize();
            buffer = new byte[fileSize];
            // In the class file layout these first 8 bytes are the magic number and version; they
            // pass through unchanged. Next comes the big-endian 2-byte constant pool count.
            input.read(buffer, 0, 8);
            output.write(buffer, 0, 8);
            input.read(buffer, 0, 2);
            output.write(buffer, 0, 2);
            entryCount = ((buffer[0] & 255) << 8) | (buffer[1] & 255);
            // Counts bytes consumed from the source: the 10 header bytes plus one tag byte per
            // slot. A count of 20 starts at 10 + 19 = 29. The second slot of a Long or Double has
            // no tag byte, so those add 8 - 1 = 7 below.
            readSize = entryCount + 9;

            // Pool indexes run from 1 to count - 1. Each entry's tag byte is copied first, then
            // its body: edited text for Utf8 and fixed-size fields for the other handled tags.
            for (int i = 1; i < entryCount; i++) {
                input.read(buffer, 0, 1);
                output.write(buffer, 0, 1);
                switch (buffer[0] & 255) {
                    case 0x0001:
                        // writeUTF emits the 2-byte length plus modified UTF-8, the same layout as
                        // the class file entry. The old text is read and skipped, and readSize
                        // adds its source length, not the new one.
                        if (entries[i] != null) {
                            output.writeUTF(entries[i]);
                            input.read(buffer, 0, 2);
                            tempBuffer = new byte[((buffer[0] & 255) << 8) | (buffer[1] & 255)];
                            input.readFully(tempBuffer);
                            readSize += tempBuffer.length + 2;
                        }
                        break;
                    // String constant: a 2-byte index to its Utf8 text, copied unchanged.
                    case 0x0008:
                        input.read(buffer, 0, 2);
                        output.write(buffer, 0, 2);
                        readSize += 2;
                        break;
                    // Long: 8 bytes spread over two pool slots, so i skips the second slot.
                    case 0x0005:
                        input.read(buffer, 0, 8);
                        output.write(buffer, 0, 8);
                        i++;
                        readSize += 7;
                        break;
                    // Integer, Float, field, method and interface method references: 4 bytes each.
                    case 0x0003:
                    case 0x0004:
                    case 0x0009:
                    case 0x000A:
                    case 0x000B:
                        input.read(buffer, 0, 4);
                        output.write(buffer, 0, 4);
                        readSize += 4;
                        break;
                    // Double: 8 bytes over two slots, like Long.
                    case 0x0006:
                        input.read(buffer, 0, 8);
                        output.write(buffer, 0, 8);
                        i++;
                        readSize += 7;
                        break;
                    // Class entry: a 2-byte index to its name.
                    case 0x0007:
                        input.read(buffer, 0, 2);
                        output.write(buffer, 0, 2);
                        readSize += 2;
                        break;
                    // NameAndType entry: two 2-byte indexes.
                    case 0x000C:
                        input.read(buffer, 0, 4);
                        output.write(buffer, 0, 4);
                        readSize += 4;
                        break;
                }
            }

            // The rest of the class after the pool, fileSize - readSize bytes, is copied as is.
            // readSize counts source bytes, so edited strings change the output size but not how
            // much is left to read.
            copyBuffer = new byte[2048];
            available = input.available();
            if (fileSize - readSize > available) available = fileSize - readSize;
            while (available > 0) {
                chunk = Math.min(2048, available);
                input.readFully(copyBuffer, 0, chunk);
                output.write(copyBuffer, 0, chunk);
                available -= chunk;
            }
            input.close();
            output.close();
            sourceFile.close();
            // The copy is deleted only after the rebuild completes; the catch block closes it
            // without deleting it.
            tempFile.delete();
            tempFile.close();
            Main.showSaved();
        } catch (Exception e) {
            try {
                if (output != null) output.close();
                input.close();
                sourceFile.close();
                if (tempFile != null) tempFile.close();
            } catch (IOException closeError) {
                throw rethrow(closeError);
            }
            Main.showError(e.toString());
        }

    }

    /**
     * Walks the pool the same way rewriteFile does, reading instead of copying. Nothing after the
     * pool is read, so no byte count is kept.
     */
    public static void loadEntries() {
        new ResourceEditor();
        try {
            sourceFile = (FileConnection) Connector.open("file:///"+FileBrowser.currentDir+FileBrowser.selectedName, Connector.READ);
            input = sourceFile.openDataInputStream();
            fileSize = (int) sourceFile.fileSize();
            buffer = new byte[fileSize];
            input.read(buffer, 0, 8);
            input.read(buffer, 0, 2);
            entryCount = ((buffer[0] & 255) << 8) | (buffer[1] & 255);
            // Both arrays are indexed like the pool. Slot 0 and the second slots of Long and
            // Double stay empty.
            entries = new String[entryCount];
            indexes = new int[entryCount];
            readSize = 0;

            for (int i = 1; i < entryCount; i++) {
                input.read(buffer, 0, 1);
                switch (buffer[0] & 255) {
                    case 0x0001:
                        entries[i] = input.readUTF();
                        break;
                    case 0x0008:
                        input.read(buffer, 0, 2);
                        // readSize is reused here as the number of String constants found. Each
                        // one stores the pool index of its text.
                        indexes[readSize++] = ((buffer[0] & 255) << 8) | (buffer[1] & 255);
                        break;
                    case 0x0005:
                        input.read(buffer, 0, 8);
                        i++;
                        break;
                    case 0x0003:
                    case 0x0004:
                    case 0x0009:
                    case 0x000A:
                    case 0x000B:
                        input.read(buffer, 0, 4);
                        break;
                    case 0x0006:
                        input.read(buffer, 0, 8);
                        i++;
                        break;
                    case 0x0007:
                        input.read(buffer, 0, 2);
                        break;
                    case 0x000C:
                        input.read(buffer, 0, 4);
                        break;
                }
            }

            // Trims indexes to the String constants found, so a class with none gives an empty
            // list.
            activeIndexes = new int[readSize];
            System.arraycopy(indexes, 0, activeIndexes, 0, readSize);
            input.close();
            sourceFile.close();
            list = new List("Kiritilganlar", List.IMPLICIT);
            list.addCommand(Main.saveCommand);
            list.addCommand(Main.cancelCommand);
            list.setCommandListener(instance);
            // Rows follow the order of the String constants in the pool.
            for (int i = 0; i < activeIndexes.length; i++) 
                list.append(entries[activeIndexes[i]], Main.bArrowImage);
            Main.display.setCurrent(list);
        } catch (Exception ex) {
            try {
                if (input != null) input.close();
                if (sourceFile != null) sourceFile.close();
            } catch (IOException closeError) {
                throw rethrow(closeError);
            }
            Main.showError(ex.toString());
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == Main.yesCommand){
            // The edit goes to the Utf8 entry by pool index. If several String constants share
            // that entry, they all get the new text on save, though only this row changes now.
            entries[activeIndexes[list.getSelectedIndex()]] = editBox.getString();
            list.set(list.getSelectedIndex(), editBox.getString(), Main.gArrowImage);
            Main.display.setCurrent(list);
        }
        if(command == List.SELECT_COMMAND){
            // Each selection builds a new TextBox capped at 5000 characters, with a ticker that
            // repeats the text.
            editBox = new TextBox("Qatorlarni o'z-tir "+(list.getSelectedIndex()+1), list.getString(list.getSelectedIndex()), 5000, TextField.ANY);
            ticker = new Ticker(editBox.getString());
            editBox.setTicker(ticker);
            editBox.addCommand(Main.yesCommand);
            editBox.addCommand(Main.backCommand);
            editBox.addCommand(Main.clearCommand);
            editBox.setCommandListener(this);
            Main.display.setCurrent(editBox);

        }
        if(command == Main.cancelCommand){
            Main.display.setCurrent(FileBrowser.fileList);
        }
        if(command == Main.backCommand){
            Main.display.setCurrent(list);
        }
        if(command == Main.saveCommand){
            rewriteFile();
        }
        if(command == Main.clearCommand){
            editBox.setString("");
        }
    }

    public ResourceEditor() {
        instance = this;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
