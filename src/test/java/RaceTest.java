import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 11 to 13, 17 and 19 on a 360x360 screen
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {
    static final int STAGE_0 = 0x3c8cc8, STAGE_1 = 0x5a8caa, CLEAR = 0xe6c828, PAUSE_MENU = 0xe6e6e6, BACK = 0xc82828, POWER_BAR = 0xe6781e;

    // the back button, the last part the opening stripes uncover
    static void stageSelectShows() {
        Game.waitFor("stage select", () -> GameView.mode == 3);
        Game.waitForColour("stage select", 20, 355, BACK);
    }

    static CarPhysics player() {
        return RaceScreen.cars[0];
    }

    // the cells of a track file as RaceScreen.loadMap reads them
    static int cellsIn(String track) throws Exception {
        DataInputStream in = new DataInputStream(RaceTest.class.getResourceAsStream(track));
        in.readInt();
        return in.readInt();
    }

    @Test
    public void job11_stageSelectListsClearedStagesAndTheFirstUnclearedOne() {
        Game.launch(360);
        Game.answer(-7);
        GameView.resources.saveScore(1, 0);
        Game.toMenu();
        MenuTest.choose(-4, 0);
        stageSelectShows();
        assertEquals("stage 1 in the middle", STAGE_0, Game.pixel(180, 180));
        assertEquals("stage 1 is marked cleared", CLEAR, Game.pixel(255, 150));
        Game.press(-2);
        Game.press(-2);
        Game.waitForColour("stage 2 in the middle", 180, 180, STAGE_1);
        assertEquals("stage 3 is not listed", 0x3c6496, Game.pixel(180, 280));
        Game.press(-7);
        Game.waitFor("the main menu", () -> GameView.mode == 2);
        Game.menuShows();
        MenuTest.choose(-4, 0);
        stageSelectShows();
        assertEquals("stage 1 chosen again", STAGE_0, Game.pixel(180, 180));
        Game.press(-2);
        Game.pressUntil(-5, "the race", () -> GameView.mode == 4 && RaceScreen.cars != null);
        assertEquals(1, GameView.stageIndex);
    }

    @Test
    public void job12_theRaceRunsOnTheStagesTrackAndTheCarAcceleratesAndSteers() throws Exception {
        assertEquals(cellsIn("/map_02.data"), RaceScreen.mapData.size);
        assertArrayEquals(new int[] {0x07, 0x1e, 0x2c}, RaceScreen.mapData.backColor);
        int start = player().runSpeed;
        Game.waitFor("the car to speed up", () -> player().runSpeed > start + 20);
        int track = player().dataNum;
        Game.waitFor("the car to move along the track", () -> player().dataNum != track);
        assertTrue(RaceScreen.rivals[0].distance != 0);
        Game.view.keyPressed(-1);
        Game.waitFor("up to steer the car one way", () -> player().x < -20);
        Game.view.keyReleased(-1);
        Game.view.keyPressed(-2);
        Game.waitFor("down to steer it the other way", () -> player().x > 20);
        Game.view.keyReleased(-2);
    }

    @Test
    public void job13_thePowerGaugeFillsOverTime() {
        Game.waitForColour("the gauge's lower rows filled", 333, 65, POWER_BAR);
    }

    @Test
    public void job17_f2PausesTheRaceAndQuitReturnsToTheMenu() {
        Game.press(-7);
        assertTrue(MidiPlayer.paused);
        int track = player().dataNum;
        Game.sleep(500);
        assertEquals("the race stands still", track, player().dataNum);
        Game.waitForColour("the pause menu", 100, 200, PAUSE_MENU);
        Game.press(-5);
        assertFalse("resume", MidiPlayer.paused);
        Game.waitFor("the race to go on", () -> player().dataNum != track);
        Game.press(-7);
        MenuTest.choose(-3, 1);
        Game.press(-2);
        Game.press(-5);
        assertEquals("volume", 20, GameView.frameRate);
        MenuTest.choose(-3, 1);
        Game.waitForColour("the help page", 150, 250, MenuTest.HELP);
        Game.press(-7);
        MenuTest.choose(-3, 1);
        Game.press(-1);
        Game.press(-5);
        Game.waitFor("quit to the main menu", () -> GameView.mode == 2);
        assertFalse(MidiPlayer.paused);
    }

    @Test
    public void job19_clearedStagesAreKeptInTheRecordStore() throws Exception {
        new ScoreStore().saveScore(1, 3);
        assertArrayEquals(new int[] {1, 0, 0, 1, 0}, new ScoreStore().loadScores());
        RecordStore store = RecordStore.openRecordStore("RaceScore", false);
        assertEquals(20, store.getRecord(1).length);
        store.closeRecordStore();
    }
}
