/*
 * Plays the game end to end at width 640: checks the menu bar and blank margin, opens and cancels
 * the exit confirmation, starts a race and steers, then paints the all-clear opening off-screen
 * and samples two pixels.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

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
        // Presses repeatedly until the race mode is set and its cars exist, since cars[0] is read
        // next.
        Game.pressUntil(-5, "the race", () -> GameView.mode == 4 && RaceScreen.cars != null);
        Game.view.keyPressed(-4);
        Game.waitFor("right to steer", () -> RaceScreen.cars[0].x > 20);
        Game.view.keyReleased(-4);
        // the all-clear screen's opening stripes go into the buffer that is shown rotated
        SplashCanvas allClear = new SplashCanvas(Game.view);
        allClear.allClearSprite = Game.view.spriteLoader.createSprite("/allclear.png");
        allClear.menuBackgroundSprite = Game.view.spriteLoader.createSprite("/menubg.png");
        allClear.offset = 120;
        Image buffer = Image.createImage(640, 360);
        allClear.paintTo(buffer.getGraphics());
        int[] rgb = new int[2];
        // With a scan length of 1, each call writes one pixel, (10, 300) into slot 0 and (50, 300)
        // into slot 1.
        buffer.getRGB(rgb, 0, 1, 10, 300, 1, 1);
        buffer.getRGB(rgb, 1, 1, 50, 300, 1, 1);
        // Masking drops the alpha byte, so only RGB is compared.
        assertEquals("a stripe", 0, rgb[0] & 0xffffff);
        assertEquals("uncovered", Game.MENU, rgb[1] & 0xffffff);
    }
}
