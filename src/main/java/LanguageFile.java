/*
 * Loads a table of UTF-8 strings into a list, lets the user edit one entry at a time, and writes
 * the whole table back in the same layout. loadLanguage parses the file into entries and builds
 * the list. commandAction opens an edit box for the selected row and stores accepted text in both
 * the row and entries. The save command rebuilds the file from entries. The list, edit box and
 * entries are static and shared by these steps. Each time a file is opened, its path is built from
 * FileBrowser.currentDir and selectedName.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public final class LanguageFile implements CommandListener{
    
    private static LanguageFile instance;

    private static List list;
    private static TextBox editBox;
    private static Ticker ticker;

    /**
     * fileLength is only a size hint for the save buffer until saving recomputes it. version is
     * checked on load, and count is the number of strings read.
     */
    private static int fileLength, version, count;
    private static Vector entries;
    
    private static FileConnection file;
    private static DataInputStream input;
    private static DataOutputStream output;

    public static void loadLanguage() {
        new LanguageFile();
        try{
            file = (FileConnection) Connector.open("file:///"+FileBrowser.currentDir+FileBrowser.selectedName, Connector.READ);
            input = file.openDataInputStream();
            int segment;
            entries = new Vector();
            // Every number in the layout is two bytes, low byte first. The file holds the total
            // length, one version byte, the string count, count + 1 offsets, and then the string
            // bytes. Only differences between offsets are used, so the strings are read back to
            // back.
            fileLength = readShort(input);
            version = input.read();
            // Versions above 2 are refused, and saving always writes version 2.
            if(version > 2 ){
                input.close();
                file.close();
                Main.showError("Noto'g'ri .lng fayl");
                return;
            }
            count = readShort(input);
            // Offsets j and j + 1 bound string j, so count strings need count + 1 offsets. Offsets
            // 11, 15 and 23 give strings of 4 and 8 bytes.
            int[] addressArr = new int[count+1];
            for(int i=0; i<addressArr.length; i++)
                addressArr[i] = readShort(input);
            for(int j=0; j<addressArr.length-1; j++){
                segment = addressArr[j+1] - addressArr[j];
                entries.addElement(new String(readBytes(input, new byte[segment]), "UTF-8"));
            }
            input.close();
            file.close();
        }catch(Exception e){
            try {
                if(input != null) input.close();
                if(file != null) file.close();
            } catch (IOException closeError) {
                throw rethrow(closeError);
            }
            Main.showError(e.toString());
            return;
        }
        // Rows start with bArrowImage and switch to gArrowImage once edited.
        list = new List("Kiritilganlar", List.IMPLICIT);
        list.addCommand(Main.saveCommand);
        list.addCommand(Main.cancelCommand);
        list.setCommandListener(instance);
        for(int i=0; i<entries.size(); i++)
            list.append(entries.elementAt(i).toString(), Main.bArrowImage);
        Main.display.setCurrent(list);
    }
    public final void commandAction(Command command, Displayable displayable) {
        if(command == Main.yesCommand){
               // Row index and entries index match because the rows were appended in entries
               // order.
               list.set(list.getSelectedIndex(), editBox.getString(), Main.gArrowImage);
               entries.setElementAt(editBox.getString(), list.getSelectedIndex());
               Main.display.setCurrent(list);
        }
        if(command == Main.cancelCommand)
            Main.display.setCurrent(FileBrowser.fileList);
        if(command == Main.backCommand)
            Main.display.setCurrent(list);
        if(command == List.SELECT_COMMAND){
            // Each edit builds a new TextBox capped at 5000 characters, with a ticker that repeats
            // the current text.
            editBox = new TextBox("Qatorlarni o'z-tir "+(list.getSelectedIndex()+1), list.getString(list.getSelectedIndex()), 5000, TextField.ANY);
            ticker = new Ticker(editBox.getString());
            editBox.setTicker(ticker);
            editBox.addCommand(Main.yesCommand);
            editBox.addCommand(Main.backCommand);
            editBox.addCommand(Main.clearCommand);
            editBox.setCommandListener(this);
            Main.display.setCurrent(editBox);
        }
        if(command == Main.saveCommand){
            saveLanguage();
        }
        if(command == Main.clearCommand){
            editBox.setString("");
        }
    }
    /**
     * Reads two bytes with the low byte first, giving a value from 0 to 65535. The bytes 0x34 then
     * 0x12 give 0x1234.
     */
    private static int readShort(DataInputStream data) throws IOException {
        int low = data.read();
        int high = data.read();
        return (high & 255) << 8 | (low & 255);
    }
    private static byte[] readBytes(DataInputStream input, byte[] array) throws IOException {
        input.readFully(array);
        return array;
    }
    private static void saveLanguage(){
        try{
            file = (FileConnection) Connector.open("file:///"+FileBrowser.currentDir+FileBrowser.selectedName);
            // The old file is deleted and recreated, so the new content never mixes with old
            // bytes.
            if(file.exists())file.delete();
            file.create();
            output = file.openDataOutputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(fileLength);
            int size = entries.size();
            int[] addresses = new int[size+1];
            String s;
            byte[] bytesInString;
            // Offsets count from just after the length field: 1 for version, 2 for count, and 2
            // per offset. With 3 strings that is 1 + 2 + 8 = 11.
            addresses[0] = (size + 1) * 2 + 3;
            int textLength = 0;
            for(int i=0; i<size; i++){
                s = entries.elementAt(i).toString();
                bytesInString = s.getBytes("UTF-8");
                textLength += bytesInString.length;
                addresses[i+1] = addresses[i] + bytesInString.length;
                bytes.write(bytesInString);
            }
            bytes.close();
            // The length counts the whole file, including the length field itself. Three strings
            // of 4 bytes each give offsets 11, 15, 19 and 23 and a length of 11 + 2 + 12 = 25.
            fileLength = addresses[0] + 2 + textLength;
            writeShort(fileLength, output);
            output.write(2);
            writeShort(size, output);
            for(int i=0; i<addresses.length; i++)
                writeShort(addresses[i], output);
            output.write(bytes.toByteArray());
            output.close();
            file.close();
            Main.showSaved();
        }catch(Exception e){
            try {
                if(output != null) output.close();
                file.close();
            } catch (IOException closeError) {
                throw rethrow(closeError);
            }
            Main.showError(e.toString());
        }
    }
    /**
     * Writes the low byte and then the next byte, matching readShort. Any bits above 16 are
     * dropped.
     */
    private static void writeShort(int value, DataOutputStream data) throws IOException {
        data.write(value & 255);
        data.write(value >> 8 & 255);
    }
    public LanguageFile(){
        instance = this;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
