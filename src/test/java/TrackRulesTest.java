/*
 * Checks TrackMap, CarPhysics and Rival directly, without launching the game. Before each test a
 * 12-cell track is built into RaceScreen's shared fields, with a player car and an empty enemy
 * slot. GameView.random is seeded with 7, so the values the rivals draw repeat from run to run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

// The rules the race rests on: TrackMap, CarPhysics and Rival, on a small track of the game's own TrackMap
public class TrackRulesTest {

    @Before
    public void track() {
        // straight, then a curve one way, then back to straight
        int[] levels = {0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 0, 0};
        RaceScreen.mapData = new TrackMap(levels.length, 1);
        for (int i = 0; i < levels.length; i++) {
            RaceScreen.mapData.addCell(levels[i], 0, 0, 0);
        }
        RaceScreen.cars = new CarPhysics[] {new CarPhysics(0), null};
        GameView.random = new Random(7);
    }

    @Test
    public void trackIndexesWrapAroundTheLoopAndSlopesFollowTheLevels() {
        TrackMap map = RaceScreen.mapData;
        // Indexes wrap modulo 12: 10 + 3 = 13 gives 1, and 1 - 3 = -2 gives 10. Likewise 11 - 6
        // lands on cell 5, which has level 2.
        assertEquals(1, map.wrapIndex(10, 3));
        assertEquals(10, map.wrapIndex(1, -3));
        assertEquals(2, map.valueAt(11, -6));
        // Going by these checks, compareAt gives 1 where the level rises into the next cell (4 to
        // 5), -1 where it falls (9 to 10), and 0 on the flat start.
        assertEquals(1, map.compareAt(4, 0));
        assertEquals(-1, map.compareAt(9, 0));
        assertEquals(0, map.compareAt(0, 0));
        assertEquals(0x24, map.backColor[0]);
    }

    @Test
    public void accelerationStepsDownAsTheCarGetsFasterAndStopsAt150() {
        CarPhysics car = RaceScreen.cars[0];
        // Each step adds less as speed grows: 5 gains 10, 15 gains 4, 120 gains 2, and 150 gains
        // nothing.
        car.runSpeed = 5;
        car.acceleration();
        assertEquals(15, car.runSpeed);
        car.acceleration();
        assertEquals(19, car.runSpeed);
        car.runSpeed = 120;
        car.acceleration();
        assertEquals(122, car.runSpeed);
        car.runSpeed = 150;
        car.acceleration();
        assertEquals(150, car.runSpeed);
    }

    @Test
    public void curvesPushTheCarOutwardAndTheRoadEdgeSlowsAndHoldsIt() {
        CarPhysics car = RaceScreen.cars[0];
        car.trackIndex = 0;
        car.runSpeed = 100;
        // From cell 0, cell 5 is the first cell of the curve, and at speed 100 it pushes x by -4.
        car.applyCurvature();
        assertEquals("the curve five cells ahead pushes", -4, car.x);
        car.x = -43;
        car.applyCurvature();
        assertEquals(-47, car.x);
        assertEquals("past the edge the car loses speed", 99, car.runSpeed);
        car.x = -49;
        car.runSpeed = 120;
        car.applyCurvature();
        assertEquals("off the road it is set back on the edge", -40, car.x);
        assertEquals(104, car.runSpeed);
    }

    @Test
    public void steeringBuildsUpTheTurnLevelAndMovesTheCarAcrossTheRoad() {
        CarPhysics car = RaceScreen.cars[0];
        for (int i = 0; i < 20; i++) {
            // Twenty calls in one direction hold turnLevel at 4 rather than 20.
            car.steer(1);
        }
        assertEquals(1, car.steerDir);
        assertEquals(4, car.turnLevel);
        assertTrue(car.x > 20);
        for (int i = 0; i < 20; i++) {
            car.steer(0);
        }
        assertEquals("letting go settles the car", 0, car.steerDir);
        assertEquals(0, car.turnLevel);
    }

    @Test
    public void theEnemyCarFallingBehindIsPutAheadAgainAndTheTrackLoops() {
        CarPhysics enemy = new CarPhysics(2, 10, 30);
        enemy.runSpeed = 100;
        // A step of 130 brings distance to 0 and raises speed from 100 to 134.
        enemy.advance(130);
        assertEquals(0, enemy.distance);
        assertEquals(134, enemy.runSpeed);
        enemy.trackIndex = 11;
        enemy.advanceTrack();
        assertEquals(0, enemy.trackIndex);
    }

    @Test
    public void trafficKeepsAMinimumSpeedAndIsRecycledOnceFarBehind() {
        Rival rival = new Rival(0);
        rival.speed = 100;
        rival.distance = 0;
        rival.advance(50);
        assertEquals(49, rival.distance);
        assertEquals(80, rival.speed);
        rival.distance = -1001;
        rival.speed = 0;
        // Far behind at -1001, the car is placed ahead again, at a distance drawn from the seeded
        // random.
        rival.advance(100);
        assertTrue(rival.distance >= 1000 && rival.distance < 3500);
    }

    @Test
    public void trafficSteersIntoCurvesAndSlidesBackOntoTheRoad() {
        Rival rival = new Rival(1);
        rival.sideOffset = 0;
        rival.trackIndex = 0;
        for (int i = 0; i < 3; i++) {
            rival.steer();
        }
        assertEquals(1, rival.direction);
        assertEquals(2, rival.steerCount);
        rival.trackIndex = 6;
        rival.steer();
        assertEquals(1, rival.steerCount);
        rival.sideOffset = 88;
        rival.slideSteps = 3;
        // At 88 the car is off the road, so it goes back to 80 and spends one of its slide steps.
        rival.applySlide();
        assertEquals("slid off the road, it is set back", 80, rival.sideOffset);
        assertEquals(2, rival.slideSteps);
    }

    @Test
    public void carsAheadOfThePlayerFollowTheCurveWhereTheyAre() {
        // the player on cell 10, where the road five cells on is straight; three cells ahead it curves
        RaceScreen.cars[0].trackIndex = 10;
        Rival rival = new Rival(2);
        rival.sideOffset = 0;
        rival.distance = 90;
        // Steering and the curve's push are taken where the rival and the enemy are, 90 ahead of
        // the player, and not from the player's cell. Both get the same direction 1 and -4 that a
        // car on cell 0 gets.
        rival.updateTrack();
        rival.steer();
        assertEquals(1, rival.direction);
        CarPhysics enemy = new CarPhysics(2, 90, 0);
        enemy.applyCurvature();
        assertEquals(-4, enemy.x);
    }
}
