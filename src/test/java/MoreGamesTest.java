import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Job 9 in a JVM of its own: it ends the MIDlet
public class MoreGamesTest {

    @Test
    public void job09_moreGamesOpensThePortalThenExits() {
        ExitTest.start();
        // From the starting item, one left reaches more games; choosing it ends the MIDlet.
        MenuTest.choose(-3, 1);
        assertTrue(ExitTest.portalRequestedOnExit().contains("http://portal.example/gamecms/go/jpgd"));
    }
}
