/*
 * Jobs run in name order in one JVM. job01 launches the game and answers the prompt with -7, which
 * turns sound off, and job03 carries on from the intro that follows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 1 and 3 with sound turned off at the prompt
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void job01_gameThreadRunsOnceThePromptIsAnswered() {
        Game.launch(360);
        assertSame(GameView.display, Display.getDisplay(Midlet.instance));
        Game.sleep(500);
        // A volume still at 60 and mode 0 half a second on show that the game loop does not run
        // until the prompt is answered.
        assertEquals("no screen has run before the answer", 60, GameView.volume);
        assertEquals(0, GameView.mode);
        Game.answer(-7);
        assertSame(Game.view, GameView.display.getCurrent());
        Game.waitFor("the intro to run", () -> GameView.volume == 0);
    }

    @Test
    public void job03_soundOffKeepsTheVolumeAtZeroAndF2GoesToTheTitle() {
        assertFalse(MediaPlayer.playing);
        Game.sleep(1500);
        assertEquals(0, GameView.volume);
        assertFalse(GameView.musicOn);
        Game.pressUntil(-7, "the title", () -> GameView.mode == 1);
        assertEquals(0, GameView.volume);
        // started again once the prompt is answered, the game loop runs without a second prompt
        new GameLoop(Game.view).start();
        // Counts live threads with GameLoop.run on their stack; a count of two means the new loop
        // runs alongside the first.
        Game.waitFor("a second game loop", () -> Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals("GameLoop") && frame.getMethodName().equals("run"))).count() == 2);
    }
}
