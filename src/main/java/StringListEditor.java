/*
 * Handles files of strings stored back to back in the writeUTF format. loadList reads the strings
 * into lines and shows them as a list, commandAction edits a selected line, and the save command
 * rewrites the file from lines. reverseFile is separate: it swaps bytes at mirrored positions from
 * both ends of a file, in place. Each time a file is opened, its path is built from
 * FileBrowser.currentDir and selectedName, and the list, edit box and lines are static, shared
 * across calls.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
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

public final class StringListEditor implements CommandListener{

    private static StringListEditor instance;

    private static List list;
    private static TextBox editBox;
    private static Ticker ticker;

    private static FileConnection file;
    private static DataInputStream input;
    private static DataOutputStream output;

    private static String[] lines;
    private static String[] rawLines;
    /**
     * reading is the loop flag, cleared at end of file, and lineCount counts the records read.
     * swapCount and fileSize belong to reverseFile.
     */
    private static int lineCount, reading, swapCount, fileSize;

    public static void reverseFile(){
        try {
            file =(FileConnection) Connector.open("file:///"+FileBrowser.currentDir+FileBrowser.selectedName, Connector.READ_WRITE);
            fileSize = (int) file.fileSize();
            byte[] buff = new byte[fileSize];
            input = file.openDataInputStream();
            input.readFully(buff, 0, fileSize);
            input.close();
            // The swap count grows with the file length. A 150-byte file gives 50 + 150 % 20 = 60
            // swaps.
            if(fileSize<100) swapCount = 10+fileSize%10;
            else if (fileSize<200) swapCount = 50+fileSize%20;
            else if (fileSize<300) swapCount = 80+fileSize%20;
            else swapCount = 100+fileSize%50;
            // Swaps byte i with byte fileSize - i - 1, so 60 swaps on 150 bytes trade bytes 0 to
            // 59 with bytes 149 down to 90. The count depends only on the length, which the
            // rewrite keeps, so running this again swaps the same pairs back.
            for(int i=0; i<swapCount; i++){
                byte tmp = buff[i];
                buff[i] = buff[fileSize-i-1];
                buff[fileSize-i-1] = tmp;
            }
            // The new bytes overwrite the old from the start. The length is the same, so every old
            // byte is replaced.
            output = file.openDataOutputStream();
            output.write(buff, 0, fileSize);
            output.close();
            file.close();
            Main.showSaved();
        } catch (Exception ex) {
            try {
                if(input != null) input.close();
                if(output != null) output.close();
                if(file != null) file.close();
            } catch (IOException closeError) {
                throw rethrow(closeError);
            }
            Main.showError(ex.toString());
        }
    }

    public static void loadList() {
        new StringListEditor();

        try{
            // At most 10000 records fit here. A longer file raises an exception that ends in an
            // error alert.
            rawLines = new String[10000];
            lineCount = 0;
            reading = 1;

            file = (FileConnection) Connector.open("file:///"+FileBrowser.currentDir+FileBrowser.selectedName, Connector.READ);
            input = file.openDataInputStream();

            // Records are read until an EOFException. Its handler ends the loop, closes the file
            // and copies the records into a lines array of exact size.
            while(reading != 0){
                try{
                    rawLines[lineCount] = input.readUTF();
                    lineCount++;
                    }catch(EOFException eof){
                        reading = 0;
                        input.close();
                        file.close();
                    lines = new String[lineCount];
                    for(int i=0; i<lineCount; i++)
                        lines[i] = rawLines[i];
                }
            }

            list = new List("Kiritilganlar", List.IMPLICIT);
            list.addCommand(Main.saveCommand);
            list.addCommand(Main.cancelCommand);
            list.setCommandListener(instance);
            // An empty file gives an empty list.
            for(int i=0; i < lines.length; i++)
                list.append(lines[i], Main.bArrowImage);

            Main.display.setCurrent(list);

        }catch(Exception ex){
            try {
                if(file != null){
                    if(input != null) input.close();
                    file.close();
                }
            } catch (IOException closeError) {
                throw rethrow(closeError);
            }
            Main.showError(ex.toString());
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if(command == Main.yesCommand){
               list.set(list.getSelectedIndex(), editBox.getString(), Main.gArrowImage);
               // Row index and lines index match because the rows were appended in lines order.
               lines[list.getSelectedIndex()] = editBox.getString();
               Main.display.setCurrent(list);
        }
        if(command == Main.saveCommand){
            try{

                // Saving deletes and recreates the file, then writes every line with writeUTF in
                // list order, so loadList can read the result back the same way.
                file = (FileConnection) Connector.open("file:///"+FileBrowser.currentDir+FileBrowser.selectedName);
                if(file.exists())file.delete();
                file.create();
                output = file.openDataOutputStream();
                for(int i=0; i < lines.length; i++){
                    output.writeUTF(lines[i]);
                }
                output.close();
                file.close();
                Main.showSaved();
            }catch(Exception e){
                // If a close fails, that error escapes unchecked and no alert is shown.
                try {
                    if(output != null) output.close();
                    file.close();
                } catch (IOException closeError) {
                    throw rethrow(closeError);
                }
                Main.showError(e.toString());
            }
        }
        if(command == Main.cancelCommand)
            Main.display.setCurrent(FileBrowser.fileList);
        if(command == Main.backCommand)
            Main.display.setCurrent(list);
        if(command == Main.clearCommand)
            editBox.setString("");
        if(command == List.SELECT_COMMAND){
            // Each selection builds a new TextBox holding the row's text, capped at 5000
            // characters, with a ticker that repeats it. Its Yes, Back and Clear commands come
            // back to this listener.
            editBox = new TextBox("Qatorlarni o'z-tir "+(list.getSelectedIndex()+1), list.getString(list.getSelectedIndex()), 5000, TextField.ANY);
            ticker = new Ticker(editBox.getString());
            editBox.setTicker(ticker);
            editBox.addCommand(Main.yesCommand);
            editBox.addCommand(Main.backCommand);
            editBox.addCommand(Main.clearCommand);
            editBox.setCommandListener(this);
            Main.display.setCurrent(editBox);
        }
    }

    public StringListEditor(){
        instance = this;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
