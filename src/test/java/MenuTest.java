/*
 * The jobs run in name order in one JVM, each starting from the screen the job before left. job02
 * launches the game and answers yes, and every job from job04 on ends on the main menu. Colours
 * are RGB values compared with Game.pixel. Key codes follow Game.held: -1 up, -2 down, -3 left, -4
 * right and -5 fire, with -6 and -7 the soft keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 2, 4 to 8 and 20 to 22 with sound turned on, on a 360x360 screen
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static final int HELP = 0xdcdcb4, CREDITS = 0xc8b4dc, EXIT_SURE = 0x823caa,
            VOLUME_BAR = 0x28a046, VOLUME_BG = 0x5a5a5a, PUSH_ANY_KEY = 0xe6e6e6;

    /**
     * With times 0 this is a plain fire on the current item.
     */
    static void choose(int key, int times) {
        for (int i = 0; i < times; i++) {
            Game.press(key);
        }
        Game.press(-5);
    }

    @Test
    public void job02_yesTurnsSoundOn() {
        Game.launch(360);
        Game.answer(-6);
        assertTrue(MediaPlayer.playing);
        // With sound on, the intro leaves the volume at 60, whereas with sound off StartTest sees
        // it drop to 0.
        Game.waitFor("the intro", () -> GameView.volume == 60);
    }

    @Test
    public void job04_titleSlidesTheLogoInAndF2OpensTheMenu() {
        Game.pressUntil(-7, "the title", () -> GameView.mode == 1);
        // Read as soon as the title opens, the logo's point must not yet show its colour, so the
        // wait below proves that the logo slides in.
        assertNotEquals(Game.LOGO, Game.pixel(330, 180));
        Game.waitForColour("the logo", 330, 180, Game.LOGO);
        assertNotNull("title music", GameView.music);
        Game.pressUntil(-7, "the main menu", () -> GameView.mode == 2);
        Game.menuShows();
    }

    @Test
    public void job05_leftAndRightChooseAnItemAndFireOpensIt() {
        Game.press(-1);
        Game.press(-2);
        choose(-4, 1);
        Game.waitForColour("the exit confirmation after wrapping to item 0", 180, 180, EXIT_SURE);
        Game.press(-7);
        Game.menuShows();
        choose(-3, 1);
        RaceTest.stageSelectShows();
        Game.pressUntil(-7, "the main menu", () -> GameView.mode == 2);
        Game.menuShows();
    }

    @Test
    public void job06_helpSlidesInAndF2ReturnsToTheMenu() {
        choose(-3, 4);
        Game.waitForColour("the help page", 180, 180, HELP);
        Game.press(-7);
        Game.menuShows();
    }

    @Test
    public void job07_creditsShowAndF2ReturnsToTheMenu() {
        choose(-4, 1);
        Game.waitForColour("the credits", 180, 180, CREDITS);
        Game.press(-7);
        Game.menuShows();
    }

    @Test
    public void job08_volumeMovesInStepsOfTwentyWithinZeroToHundred() {
        choose(-4, 1);
        Game.waitForColour("the volume screen", 180, 140, VOLUME_BG);
        assertEquals(60, GameView.volume);
        // Down raises the volume by 20, so 60 plus three presses gives 100, the top.
        for (int i = 0; i < 3; i++) {
            Game.press(-2);
        }
        assertEquals(100, GameView.volume);
        assertEquals(VOLUME_BAR, Game.pixel(180, 220));
        // Six presses of up would take off 120, but the volume stops at 0 instead of going to -20.
        for (int i = 0; i < 6; i++) {
            Game.press(-1);
        }
        assertEquals(0, GameView.volume);
        Game.waitForColour("one bar left", 180, 220, VOLUME_BG);
        Game.press(-5);
        Game.menuShows();
    }

    @Test
    public void job20_hidingPausesTheMusicAndTheFirstKeyResumesIt() {
        Display display = Display.getDisplay(Midlet.instance);
        display.setCurrent(new Form("call"));
        // Making another displayable current hides the game canvas, and that is what pauses the
        // music.
        Game.waitFor("the pause", () -> MidiPlayer.paused);
        display.setCurrent(Game.view);
        Game.waitFor("the resume prompt", () -> GameView.pendingAction);
        Game.waitForColour("push any key", 180, 180, PUSH_ANY_KEY);
        assertEquals(0, Game.pixel(10, 10));
        Game.press(-4);
        assertFalse(GameView.pendingAction);
        assertFalse(MidiPlayer.paused);
        Game.menuShows();
        // Fire alone must reopen the volume screen, the item job08 left selected, which shows that
        // the -4 that cleared the prompt did not move the menu.
        choose(-3, 0);
        Game.waitForColour("the volume screen: the first key did not move the menu", 180, 140, VOLUME_BG);
        Game.press(-5);
        Game.menuShows();
    }

    @Test
    public void job21_tapsLowOnTheScreenActAsTheSoftKeys() {
        // A tap at (30, 300), low on the left, holds -6 until the pointer is released.
        Game.view.pointerPressed(30, 300);
        assertEquals(-6, GameView.activeKey);
        Game.view.pointerReleased(30, 300);
        assertEquals(0, GameView.activeKey);
        // The low tap at x 100 lies between the spots used here, at x 30 and x 200, and it sets no
        // key.
        Game.view.pointerPressed(100, 300);
        Game.view.pointerPressed(200, 200);
        assertEquals(0, GameView.activeKey);
        choose(-3, 2);
        Game.waitForColour("the help page", 180, 180, HELP);
        // Held for 150 ms, the tap at (200, 300) leaves the help page, just as -7 does in job06.
        Game.view.pointerPressed(200, 300);
        Game.sleep(150);
        Game.view.pointerReleased(200, 300);
        Game.menuShows();
    }

    @Test
    public void job22_qwertyLettersActAsTheKeypadDigitsTheyStandOn() {
        // Going by the moves asserted below, h moves right, f moves left and g fires; b is down,
        // which raises the volume from job08's 0 to 20, and t is up, which lowers it back.
        Game.press('h');
        Game.press('h');
        Game.press('f');
        Game.press('h');
        Game.press('g');
        Game.waitForColour("the volume screen", 180, 140, VOLUME_BG);
        Game.press('b');
        assertEquals(20, GameView.volume);
        Game.press('t');
        assertEquals(0, GameView.volume);
        Game.press('g');
        Game.menuShows();
    }
}
