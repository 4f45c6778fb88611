/*
 * The jobs run in name order on one launched game. job11 launches it with sound off, marks stage 1
 * cleared and starts the stage 2 race; jobs 12, 13 and 17 then drive that race, and job17 ends on
 * the main menu. job19 only checks the record store. During a race the tests reach into
 * RaceScreen's shared cars and rivals, and holdUntil keeps overwriting their fields so that the
 * game's own updates cannot undo a set-up before its result shows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.function.Consumer;

import javax.microedition.lcdui.Image;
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

    // sets the race's cars every few milliseconds, as the race goes on, until the condition holds (looked at every 100)
    static void holdUntil(String what, Consumer<CarPhysics[]> state, Game.Condition condition) {
        long end = System.currentTimeMillis() + 120000;
        // The condition is tested only when i is a multiple of 20, that is once per 20 rounds of
        // about 5 ms. It is also tested at i = 0, so a condition that holds from the start returns
        // before any state is set.
        for (int i = 0; i % 20 != 0 || !condition.holds(); i++) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            CarPhysics[] cars = RaceScreen.cars;
            if (cars != null) {
                state.accept(cars);
            }
            Game.sleep(5);
        }
    }

    // the enemy car right beside the player's, as a driver closing in on it would have it
    static void ram(CarPhysics[] cars) {
        cars[1].distance = 0;
        // Matching x as well as distance puts the enemy in the player's lane, so the two cars
        // collide.
        cars[1].x = cars[0].x;
    }

    // the height of the enemy's red health bar on the screen, 0 where it is not shown
    static int healthBar() {
        Image screen = Image.createImage(360, 360);
        Game.view.paint(screen.getGraphics());
        int[] rgb = new int[360 * 360];
        screen.getRGB(rgb, 0, 360, 0, 0, 360, 360);
        int longest = 0;
        for (int x = 0; x < 360; x++) {
            // Scans each column from the top and keeps the longest unbroken run of pure red
            // 0xff0000. At full health this run is 58 pixels, so a height between 0 and 58 means a
            // hit has shown on the bar.
            for (int y = 0, run = 0; y < 360; y++) {
                run = (rgb[y * 360 + x] & 0xffffff) == 0xff0000 ? run + 1 : 0;
                longest = Math.max(longest, run);
            }
        }
        return longest;
    }

    // the cells of a track file as RaceScreen.loadMap reads them
    static int cellsIn(String track) throws Exception {
        DataInputStream in = new DataInputStream(RaceTest.class.getResourceAsStream(track));
        // The first int is skipped; the second is the cell count.
        in.readInt();
        return in.readInt();
    }

    @Test
    public void job11_stageSelectListsClearedStagesAndTheFirstUnclearedOne() {
        Game.launch(360);
        Game.answer(-7);
        // Saving stage index 0 as cleared makes stage 2 the first uncleared stage, so the list
        // holds just two entries.
        GameView.scoreStore.saveScore(1, 0);
        Game.toMenu();
        MenuTest.choose(-4, 0);
        stageSelectShows();
        assertEquals("stage 1 in the middle", STAGE_0, Game.pixel(180, 180));
        assertEquals("stage 1 is marked cleared", CLEAR, Game.pixel(255, 150));
        Game.press(-2);
        // The second down press cannot go past stage 2, and the stage 3 spot still shows the menu
        // background colour, Game.MENU.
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
        // Stage index 1 runs on map_02.data, whose second int must match the loaded cell count.
        assertEquals(cellsIn("/map_02.data"), RaceScreen.mapData.size);
        assertArrayEquals(new int[] {0x07, 0x1e, 0x2c}, RaceScreen.mapData.backColor);
        int start = player().runSpeed;
        Game.waitFor("the car to speed up", () -> player().runSpeed > start + 20);
        int track = player().trackIndex;
        Game.waitFor("the car to move along the track", () -> player().trackIndex != track);
        assertTrue(RaceScreen.rivals[0].distance != 0);
        Game.view.keyPressed(-1);
        Game.waitFor("up to steer the car one way", () -> player().x < -20);
        Game.view.keyReleased(-1);
        Game.view.keyPressed(-2);
        Game.waitFor("down to steer it the other way", () -> player().x > 20);
        Game.view.keyReleased(-2);
        CarPhysics[] cars = RaceScreen.cars;
        // Keeping the first traffic car level with the player's until it starts sliding forces a
        // collision. The same cars array afterwards shows that the hit did not restart the race.
        holdUntil("a traffic car to hit the player's", all -> {
            RaceScreen.rivals[0].distance = 0;
            RaceScreen.rivals[0].sideOffset = all[0].x;
        }, () -> RaceScreen.rivals[0].slideSteps != 0);
        int after = player().trackIndex;
        Game.waitFor("the race to go on past the hit", () -> player().trackIndex != after);
        assertSame("the race did not start over", cars, RaceScreen.cars);
    }

    @Test
    public void job13_theGaugeFillsAndFireBoostsThenRammingTheEnemySpendsIt() {
        Game.waitForColour("the gauge's lower rows filled", 333, 65, POWER_BAR);
        Game.view.keyPressed(-5);
        // Fire is held so the car boosts, and the enemy is moved alongside only at speed 180, so
        // the hit that lowers the bar is a boosted one.
        holdUntil("a hit while boosting at 180, once the gauge is full", cars -> {
            if (cars[0].runSpeed == 180) {
                ram(cars);
            }
        }, () -> healthBar() > 0 && healthBar() < 58);
        Game.view.keyReleased(-5);
        // a plain hit takes at most 130 of stage 2's 2900, under 3 of the bar's 58 pixels
        assertTrue("the gauge spent as damage: " + healthBar(), healthBar() <= 53);
    }

    @Test
    public void job17_f2PausesTheRaceAndQuitReturnsToTheMenu() {
        Game.press(-7);
        // -7 pauses the music together with the race, and the track position stays put for half a
        // second.
        assertTrue(MidiPlayer.paused);
        int track = player().trackIndex;
        Game.sleep(500);
        assertEquals("the race stands still", track, player().trackIndex);
        Game.waitForColour("the pause menu", 100, 200, PAUSE_MENU);
        Game.press(-5);
        assertFalse("resume", MidiPlayer.paused);
        Game.waitFor("the race to go on", () -> player().trackIndex != track);
        Game.press(-7);
        MenuTest.choose(-3, 1);
        // Down then fire on the pause menu's volume screen sets 20, one step up from the 0 that
        // sound off left.
        Game.press(-2);
        Game.press(-5);
        assertEquals("volume", 20, GameView.volume);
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
        // A fresh ScoreStore reads what another one wrote, so clears are kept in the record store.
        // Stage index 0 from job11 and index 3 from this save give {1, 0, 0, 1, 0}.
        new ScoreStore().saveScore(1, 3);
        assertArrayEquals(new int[] {1, 0, 0, 1, 0}, new ScoreStore().loadScores());
        RecordStore store = RecordStore.openRecordStore("RaceScore", false);
        assertEquals(20, store.getRecord(1).length);
        store.closeRecordStore();
    }
}
