import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Job 14 on a 360x360 screen: the sand of stage 3 and the landmines of stage 5
public class HazardTest {

    // both cars on the middle of the road, where the enemy lays the hazards
    static void middle(CarPhysics[] cars) {
        // x 0 is the middle of the road.
        cars[0].x = 0;
        cars[1].x = 0;
    }

    @Test
    public void job14_sandSlowsTheCarOnStage3AndALandmineStopsItOnStage5() {
        Game.launch(360);
        Game.answer(-7);
        // Marks stages 1 to 4 (indexes 0 to 3) cleared, so stage 5 is listed.
        for (int i = 0; i < 4; i++) {
            GameView.scoreStore.saveScore(1, i);
        }
        Game.toMenu();
        MenuTest.choose(-4, 0);
        // Two downs choose index 2, stage 3.
        RaceEndTest.race(2);
        assertEquals(2, GameView.stageIndex);
        // The cars are kept in the middle until the player's speed reads exactly 30.
        RaceTest.holdUntil("the sand", HazardTest::middle, () -> RaceTest.player().runSpeed == 30);
        // F2 opens the pause menu; the keys after it reach quit.
        Game.press(-7);
        MenuTest.choose(-3, 3);
        Game.press(-1);
        Game.press(-5);
        Game.waitFor("quit to the main menu", () -> GameView.mode == 2);
        Game.menuShows();
        MenuTest.choose(-4, 0);
        RaceEndTest.race(2);
        assertEquals(4, GameView.stageIndex);
        // The landmine brings the speed to 0; the next wait shows the car starting again.
        RaceTest.holdUntil("a landmine", HazardTest::middle, () -> RaceTest.player().runSpeed == 0);
        Game.waitFor("the car to move on", () -> RaceTest.player().runSpeed > 0);
    }
}
