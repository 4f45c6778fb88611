import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

// Job 10; it ends the MIDlet, as job 9 (MoreGamesTest) does, so each has a JVM of its own
public class ExitTest {
    /**
     * The same value as MenuTest.EXIT_SURE, so this screen is looked for at another point.
     */
    static final int LAST_SCREEN = 0x823caa;
    /**
     * Collects the text of every message the emulator reports.
     */
    static final Vector messages = new Vector();

    static void start() {
        Message.addListener((level, title, text, throwable) -> messages.addElement(text));
        Game.launch(360);
        // -7 answers no, so the game runs with sound off.
        Game.answer(-7);
        Game.toMenu();
    }

    // what the game asked the platform to open, once the MIDlet has exited
    static String portalRequestedOnExit() {
        // The current MIDlet is no longer the game's once it has exited.
        Game.waitFor("the MIDlet to exit", () -> MIDletBridge.getCurrentMIDlet() != Midlet.instance);
        // Gives the listener time to record the message that comes with the exit.
        Game.sleep(300);
        return messages.toString();
    }

    @Test
    public void job10_exitAsksFirstThenTheLastScreenOpensThePortalAndExits() {
        start();
        MenuTest.choose(-4, 1);
        Game.waitForColour("the exit confirmation", 180, 180, MenuTest.EXIT_SURE);
        // -7 declines the exit and goes back to the menu.
        Game.press(-7);
        Game.menuShows();
        MenuTest.choose(-4, 0);
        Game.waitForColour("the exit confirmation", 180, 180, MenuTest.EXIT_SURE);
        // -6 confirms the exit.
        Game.press(-6);
        Game.waitForColour("the last screen", 70, 110, LAST_SCREEN);
        // Only pressed: the key ends the MIDlet, so there is nothing to hold or release.
        Game.view.keyPressed(-6);
        assertTrue(portalRequestedOnExit().contains("http://portal.example/gamecms/go/jpgd"));
    }
}
