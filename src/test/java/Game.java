import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// Test helper: starts the game once in this JVM through MicroEmulator's headless launcher and drives it as a user would
public class Game {
    /**
     * Colours as 0xRRGGBB, matched against pixel(), which drops the alpha byte.
     */
    static final int MENU = 0x3c6496, LOGO = 0xe6c828;
    static GameView view;

    // starts the MIDlet on a width x 360 device, up to the sound prompt
    static void launch(int width) {
        // The system class loader lets the MIDlet share this JVM's classes, so the statics these
        // helpers read are the game's own.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "" + width, "360", "Midlet"});
        // audioPlayer is checked first because it is null until the game makes the prompt.
        waitFor("the sound prompt", () -> GameLoop.audioPlayer != null && GameView.display.getCurrent() == GameLoop.audioPlayer);
    }

    // answers the sound prompt with a soft key
    static void answer(int key) {
        GameLoop.audioPlayer.keyPressed(key);
        waitFor("the game canvas", () -> GameView.display.getCurrent() instanceof GameView);
        // Every later helper acts on this one canvas.
        view = (GameView) GameView.display.getCurrent();
    }

    // intro, then title, then the main menu
    static void toMenu() {
        // A single press can be lost while a screen opens, so the key is pressed until the mode
        // changes.
        pressUntil(-7, "the title", () -> GameView.mode == 1);
        pressUntil(-7, "the main menu", () -> GameView.mode == 2);
        menuShows();
    }

    // the logo, and the last point the opening stripes uncover
    static void menuShows() {
        waitFor("the main menu", () -> pixel(330, 180) == LOGO && pixel(240, 355) == MENU);
        // A short wait after the colours match, before the next key.
        sleep(300);
    }

    // presses the key until the condition holds, as a user does while a screen opens
    static void pressUntil(int key, String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            press(key);
        }
    }

    // holds the key until the game has taken it, or for a second where the screen does not take it
    static void press(int key) {
        view.keyPressed(key);
        long end = System.currentTimeMillis() + 1000;
        // The loop ends early once the game clears the key's flag. Keys that no flag tracks wait
        // the full second.
        while (held(view.mapKeyCode(key)) && System.currentTimeMillis() < end) {
            sleep(10);
        }
        view.keyReleased(key);
        // A gap between presses, so two presses are not taken as one.
        sleep(100);
    }

    /**
     * Each direction and fire answers to both its game key code and its keypad digit ('2', '4',
     * '5', '6', '8'). Any other key is compared with activeKey.
     */
    static boolean held(int keyCode) {
        switch (keyCode) {
            case -5:
            case 53:
                return GameView.fireKeyDown;
            case -4:
            case 54:
                return GameView.rightKeyDown;
            case -3:
            case 52:
                return GameView.leftKeyDown;
            case -2:
            case 56:
                return GameView.downKeyDown;
            case -1:
            case 50:
                return GameView.upKeyDown;
            default:
                return GameView.activeKey == keyCode;
        }
    }

    // the colour flushGraphics last put at the game's point (x, y) of its 360x360 area; a screen
    // of another width shows that area turned a quarter counter-clockwise, from x 150
    static int pixel(int x, int y) {
        // For example, on a 640-wide screen, pixel(330, 180) reads screenPixel(330, 29): 150 + 180
        // and 359 - 330.
        return view.getWidth() == 360 ? screenPixel(x, y) : screenPixel(150 + y, 359 - x);
    }

    static int screenPixel(int x, int y) {
        // Paints the canvas into an image of its own size, so no device screen is read.
        Image screen = Image.createImage(view.getWidth(), view.getHeight());
        view.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte.
        return rgb[0] & 0xffffff;
    }

    static void waitForColour(String what, int x, int y, int rgb) {
        waitFor(what, () -> pixel(x, y) == rgb);
        sleep(300);
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) {
        waitFor(what, 20, condition);
    }

    static void waitFor(String what, int seconds, Condition condition) {
        // Multiplied as a long, so a large number of seconds cannot overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(100);
        }
    }

    static void sleep(long ms) {
        try {
            // An interruption is ignored, and the sleep may end early.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
