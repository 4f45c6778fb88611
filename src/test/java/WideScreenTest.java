import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 23 on a 640x360 screen: each screen is drawn rotated through the Nokia UI stand-in, and the arrow keys swap roles
public class WideScreenTest {
    static final int BAR = 0x28283c;

    @Test
    public void job23_screensAreDrawnRotatedAndTheArrowKeysSwapRoles() {
        Game.launch(640);
        Game.answer(-7);
        assertEquals(640, Game.view.getWidth());
        Game.toMenu();
        assertEquals("the menu's bar at the bottom", BAR, Game.screenPixel(300, 340));
        assertEquals("outside the game area", 0, Game.screenPixel(60, 180));
        Game.press(-4);
        MenuTest.choose(-1, 1);
        Game.waitForColour("the exit confirmation", 180, 180, MenuTest.EXIT_SURE);
        Game.press(-7);
        Game.menuShows();
        MenuTest.choose(-2, 1);
        RaceTest.stageSelectShows();
        assertEquals(RaceTest.STAGE_0, Game.pixel(180, 180));
        Game.pressUntil(-5, "the race", () -> GameView.mode == 4 && RaceScreen.cars != null);
        Game.view.keyPressed(-4);
        Game.waitFor("right to steer", () -> RaceScreen.cars[0].x > 20);
        Game.view.keyReleased(-4);
    }
}
