/*
 * Puts up a full-screen sound prompt on the MIDlet's display as soon as it is built, then waits
 * for one of two soft keys. The answer goes into the static playing flag, after which the game
 * canvas is made current and the game thread is started. The constructor also sets the static
 * READY flag when MMAPI lists the given content type as supported.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

// The sound prompt shown at start: the two soft keys answer it, then the game thread starts
public class MediaPlayer extends Canvas {
    public static boolean READY;
    public static boolean playing;
    private Display display;
    private Canvas game;
    private Thread thread;
    private int yesKey, noKey, width, height;

    public MediaPlayer(MIDlet midlet, Canvas game, Thread thread, int yesKey, int noKey,
            int width, int height, String contentType) {
        this.game = game;
        this.thread = thread;
        this.yesKey = yesKey;
        this.noKey = noKey;
        this.width = width;
        this.height = height;
        // A null protocol asks for the content types of every protocol; READY is only ever set to
        // true here and is never cleared.
        String[] types = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals(contentType)) {
                READY = true;
            }
        }
        setFullScreenMode(true);
        display = Display.getDisplay(midlet);
        display.setCurrent(this);
    }

    protected void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, height);
        g.setColor(255, 255, 255);
        g.drawString("Sound on?", width / 2, height / 2, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString("Yes", 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("No", width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    protected void keyPressed(int keyCode) {
        // Other keys are ignored, and so is a second answer while the started thread is still
        // alive.
        if (keyCode != yesKey && keyCode != noKey || thread.isAlive()) {
            return;
        }
        playing = keyCode == yesKey;
        display.setCurrent(game);
        thread.start();
    }
}
