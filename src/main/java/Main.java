/*
 * Starts the application and holds, in static fields, the display, icons and commands that the
 * other screens share. It also has two helpers that show modal alerts. The constructor fills these
 * fields before startApp runs, so any screen can read them. startApp then creates a FileBrowser.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Main extends MIDlet
{
    static Display display;
    static Main instance;

   /**
    * Row icons: bArrowImage marks rows as loaded and gArrowImage marks rows edited in the editors.
    */
   static Image bArrowImage;
   static Image gArrowImage;
   static Image backImage;
   static Image fileImage;
   static Image lngImage;
   static Image folderImage;
   static Image diskImage;
   static Image classImage;

    static String rootPath;


    static Command yesCommand;
    static Command cancelCommand;
    static Command saveCommand;
    static Command backCommand;
    static Command exitCommand;
    static Command decoderCommand;
    static Command resizeCommand;
    static Command aboutCommand;
    static Command helpCommand;
    static Command clearCommand;

    /**
     * The alert stays until it is dismissed, and then the display returns to the screen shown
     * before it.
     */
    public static void showError(String message){
        Alert alert = new Alert("Xato", message, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }

    /**
     * After dismissal the display moves to FileBrowser.fileList instead of the previous screen.
     */
    public static void showSaved(){
        Alert alert = new Alert("Malumot", "Fayl saqlanishga ulgurdi", null, AlertType.CONFIRMATION);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, FileBrowser.fileList);
    }

    public final void startApp()
    {
       // This runs again on each resume after a pause, creating a new FileBrowser each time.
       new FileBrowser();
    }

    public final void pauseApp() {
        notifyPaused();
    }

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public Main()
    {
            display = Display.getDisplay(this);
            instance = this;
            // Listeners compare commands by identity, so these instances must stay the ones added
            // to screens. Among commands of the same type, a lower priority number means higher
            // importance.
            yesCommand = new Command("Xa", Command.OK, 1);
            saveCommand = new Command("Saqlash", Command.SCREEN, 1);
            cancelCommand = new Command("Bekor", Command.SCREEN, 2);
            clearCommand = new Command("Tozalash", Command.SCREEN, 2);
            backCommand = new Command("Ortga", Command.SCREEN, 1);
            exitCommand = new Command("Chiqish", Command.SCREEN, 6);
            aboutCommand = new Command("Dastur xaqida", Command.SCREEN, 5);
            helpCommand = new Command("Yordam", Command.SCREEN, 4);
            resizeCommand = new Command("O'lchamlarni o'z-tir", Command.SCREEN, 3);
            decoderCommand = new Command("Fishlabs dekorderi", Command.SCREEN, 2);

            // rootPath keeps any value it already holds and otherwise falls back to "/".
            if(rootPath == null) rootPath = "/";
            // Images load in order, and an exception ends the block silently. Every field from the
            // failing image onward stays null, so rows appear without icons.
            try{
                bArrowImage = Image.createImage("/b_arrow.png");
                gArrowImage = Image.createImage("/g_arrow.png");
                backImage = Image.createImage("/back.png");
                fileImage = Image.createImage("/file.png");
                classImage = Image.createImage("/class.png");
                lngImage = Image.createImage("/lng.png");
                folderImage = Image.createImage("/folder.png");
                diskImage = Image.createImage("/disk.png");
            }catch(Exception e){}

    }

}
