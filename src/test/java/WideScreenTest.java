import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 23 on a 640x360 screen: each screen is drawn rotated through the Nokia UI stand-in, and the arrow keys swap roles
public class WideScreenTest {
    static final int BAR = 0x28283c;

    // the screen point where the game's point (x, y) of its 360x360 area shows, turned a quarter counter-clockwise
    static int rotated(int x, int y) {
        return Game.pixel(150 + y, 359 - x);
    }

    @Test
    public void job23_screensAreDrawnRotatedAndTheArrowKeysSwapRoles() {
        Game.launch(640);
        Game.answer(-7);
        assertEquals(640, Game.view.getWidth());
        Game.toMenu();
        Game.waitFor("the rotated menu", () -> rotated(250, 300) == MenuTest.MENU && rotated(30, 180) == BAR);
        assertEquals("outside the game area", 0, Game.pixel(60, 180));
        Game.press(-4);
        MenuTest.choose(-1, 1);
        Game.waitFor("the rotated exit confirmation", () -> rotated(180, 180) == MenuTest.EXIT_SURE);
        Game.press(-7);
        Game.waitFor("the rotated menu", () -> rotated(250, 300) == MenuTest.MENU);
        Game.sleep(1500);
        MenuTest.choose(-2, 1);
        Game.waitFor("stage select", () -> GameView.mode == 3);
        Game.waitFor("the rotated stage list", () -> rotated(180, 180) == RaceTest.STAGE_0);
        Game.pressUntil(-5, "the race", () -> GameView.mode == 4 && RaceScreen.cars != null);
        Game.view.keyPressed(-4);
        Game.waitFor("right to steer", () -> RaceScreen.cars[0].x > 20);
        Game.view.keyReleased(-4);
    }
}
