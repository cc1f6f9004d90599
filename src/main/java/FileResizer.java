/*
 * Resizes the open file to the size typed into sizeField: it appends zero bytes to grow the file
 * or truncates it to shrink it, then closes it and reports through Main's alerts. The code reads
 * the shared statics file, currentSize and sizeField, so these must already hold the open
 * connection, its length and the input field before any command arrives. Both commands close the
 * connection, so each resize needs a freshly opened file.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class FileResizer implements CommandListener {

    static int currentSize;

    private static int newSize, sizeDelta;

    static FileResizer instance;
    static FileConnection file;
    private static OutputStream output;
    static TextField sizeField;
    static Form form;

    public final void commandAction(Command command, Displayable displayable) {
        // Back closes the connection before it returns to the file list. A close failure escapes
        // unchecked and skips the screen change.
        if(command == Main.backCommand){
            try {
                if(file != null) file.close();
            } catch (IOException closeError) {
                throw rethrow(closeError);
            }
            Main.display.setCurrent(FileBrowser.fileList);
        }
        if(command == Main.yesCommand){
            // An empty field is shown as an error and the form stays open for another size.
            try {
                newSize = Integer.parseInt(sizeField.getString());
            } catch (NumberFormatException e) {
                Main.showError(e.toString());
                return;
            }
            try {
                // Growing writes sizeDelta zeros starting at the old end, so going from 100 to 150
                // bytes appends 50 zeros at offset 100. Equal or smaller sizes go to truncate, so
                // an unchanged size leaves the file as it is.
                if(currentSize < newSize){
                    sizeDelta = newSize - currentSize;
                    ByteArrayOutputStream newBytes = new ByteArrayOutputStream(sizeDelta);
                    for(int i=0; i<sizeDelta; i++) newBytes.write(0);
                    byte[] appendBytes = newBytes.toByteArray();
                    newBytes.close();
                    output = file.openOutputStream(currentSize);
                    output.write(appendBytes);
                    output.close();
                    }else{
                 file.truncate(newSize);
                }
                file.close();
                Main.showSaved();
            } catch (Exception e) {
                // Any failure closes the connection first and then shows its message. If the close
                // itself fails, that error escapes unchecked instead and no alert is shown.
                try {
                    if(file != null) file.close();
                } catch (IOException closeError) {
                    throw rethrow(closeError);
                }
                   Main.showError(e.toString());
            }
        }
    }
   public FileResizer(){
        instance = this;
   }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
