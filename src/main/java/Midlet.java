/*
 * Entry point that stores itself in a static instance and builds the game canvas on the first
 * start.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*
 * 게임의 시작 클래스 
 */

public class Midlet extends MIDlet {
    public static Midlet instance;
    private GameView gameView;

    public Midlet() {
        instance = this;
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        // startApp can run again after a pause, so the canvas is built only once.
        if (gameView == null) {
            gameView = new GameView(Display.getDisplay(this));
        }

        System.gc();
    }

    /**
     * Drops the score store reference, then destroys and notifies the platform.
     */
    public void exitApp() {
        if (GameView.scoreStore != null) {
            GameView.scoreStore = null;
        }

        try {
            destroyApp(true);
        } catch (Exception e2) {
        }
        notifyDestroyed();
    }

}
