import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 15, 16 and 18 on a 360x360 screen: a race won, a race lost, and the last stage won
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceEndTest {
    /**
     * ALL_CLEAR has the same value as Game.LOGO.
     */
    static final int WIN = 0x28a046, LOSE = 0xc82828, ALL_CLEAR = 0xe6c828;

    // fire on stage select, after moving down to the stage
    static void race(int downs) {
        RaceTest.stageSelectShows();
        for (int i = 0; i < downs; i++) {
            Game.press(-2);
        }
        // cars stays null until the race is set up, so fire is pressed until it exists.
        Game.pressUntil(-5, "the race", () -> GameView.mode == 4 && RaceScreen.cars != null);
    }

    // a key pressed and let go, as a player taps it
    static void tap() {
        // Unlike Game.press, this does not wait for the game to take the key.
        Game.view.keyPressed(-5);
        Game.sleep(100);
        Game.view.keyReleased(-5);
    }

    @Test
    public void job15_eachHitLowersTheEnemysHealthBarAndAtZeroTheStageIsWon() {
        Game.launch(360);
        Game.answer(-7);
        Game.toMenu();
        MenuTest.choose(-4, 0);
        race(0);
        // The bar is 58 pixels when full, and 0 means it is not shown. A value between them is the
        // first hit.
        RaceTest.holdUntil("a hit", RaceTest::ram, () -> RaceTest.healthBar() > 0 && RaceTest.healthBar() < 58);
        int bar = RaceTest.healthBar();
        RaceTest.holdUntil("another hit", RaceTest::ram, () -> RaceTest.healthBar() < bar);
        RaceTest.holdUntil("the win banner in the middle", RaceTest::ram, () -> Game.pixel(82, 180) == WIN);
        // A new ScoreStore reads the record store afresh, so the win was written.
        assertEquals("stage 1 cleared", 1, new ScoreStore().loadScores()[0]);
        assertEquals("stage 2 next", 1, GameView.stageIndex);
        tap();
        RaceTest.stageSelectShows();
        assertEquals("stage 2 listed and chosen", RaceTest.STAGE_1, Game.pixel(180, 180));
    }

    @Test
    public void job16_whenTheTimeRunsOutTheRaceIsLost() {
        race(0);
        // flat out, the frames and so the race's clock run fastest; the enemy stays far ahead
        RaceTest.holdUntil("the lose banner", cars -> {
            // 184 is above the 150 at which acceleration stops; it is set again every few
            // milliseconds.
            cars[0].runSpeed = 184;
            cars[1].distance = 8000;
        }, () -> Game.pixel(82, 180) == LOSE);
        // Index 1 is stage 2.
        assertEquals("stage 2 not cleared", 0, new ScoreStore().loadScores()[1]);
        tap();
        RaceTest.stageSelectShows();
        // After a loss the choice stays on the lost stage.
        assertEquals(1, GameView.stageIndex);
    }

    @Test
    public void job18_winningStage5ShowsTheAllClearScreen() {
        // Stages 2 to 4 are marked cleared, and stage 1 was won in job15, so stage 5 is listed.
        for (int i = 1; i < 4; i++) {
            GameView.scoreStore.saveScore(1, i);
        }
        Game.pressUntil(-7, "the main menu", () -> GameView.mode == 2);
        Game.menuShows();
        MenuTest.choose(-4, 0);
        // Three downs choose index 4, stage 5.
        race(3);
        assertEquals(4, GameView.stageIndex);
        RaceTest.holdUntil("the win banner in the middle", RaceTest::ram, () -> Game.pixel(82, 180) == WIN);
        tap();
        Game.waitForColour("the all-clear screen", 180, 180, ALL_CLEAR);
        // Mode 5 is the all-clear screen.
        assertEquals(5, GameView.mode);
        assertEquals("stage 5 cleared", 1, new ScoreStore().loadScores()[4]);
        tap();
        Game.menuShows();
    }
}
