/*
 * Simulates one car's lateral position, speed and distance along a looping track. Distance is held
 * relative to the car in slot 0 of RaceScreen.cars, and updateTrack turns it into a track segment
 * and a perspective depth. Steering goes through targetTurnLevel: steer (player input),
 * adjustToCurve or wander pick a target, approachTurnLevel steps turnLevel toward it after a
 * rate-dependent delay, and applyTurn converts the level into sideways movement and a speed loss.
 * applyCurvature pushes the car outward on curves, and keepOnRoad clamps x to roughly ±50.
 */
import java.util.Random;

public class CarPhysics {

	int car;
	int runSpeed;
	int distance;
	int trackIndex;
	int depth;
	int x;
	int steerDir;
	int turnLevel;
	int targetTurnLevel = 0;
	int targetX = 0;
	int wanderCount;
	int spriteIndex;
	int slideSteps;
	int pushSteps;
	int rate;
	int moveCount;

	Random random;

	int inputDelay;

	public CarPhysics(int car) {
		this.car = car;
		distance = 0;

		trackIndex = 0;
		x = 0;

		rate = 4;
		moveCount = 1;
		reset();
	}

	public CarPhysics(int car, int distance, int x) {
		this.car = car;
		this.distance = distance;
		this.x = x;
		carKind(car);

		updateTrack();

		reset();
		random = new Random();
	}

	/**
	 * Lower kinds get a higher rate. Rate shortens the steering delay (5 - rate calls) and widens
	 * each turn step. Unknown kinds leave rate and moveCount unchanged.
	 */
	private void carKind(int kind) {
		switch (kind) {
		case 0:
			rate = 3;
			moveCount = 1;
			break;
		case 1:
			rate = 2;
			moveCount = 2;
			break;
		case 2:
			rate = 2;
			moveCount = 3;
			break;
		case 3:
			rate = 1;
			moveCount = 5;
			break;
		case 4:
			rate = 1;
			moveCount = 7;
			break;
		default:
			break;
		}
	}

	public void reset() {
		turnLevel = 0;
		runSpeed = 100;
		steerDir = 0;
		pushSteps = 0;
		slideSteps = 0;
	}

	public void advanceTrack() {
		trackIndex++;
		if (trackIndex >= RaceScreen.mapData.size)
			trackIndex = 0;
	}

	public void advance(int speed) {

		// Distance changes by the speed difference against the reference speed, e.g. runSpeed 120
		// against 100 adds 20.
		distance += runSpeed - speed;

		// A car that falls behind is placed back at stageIndex * 10 and given a 2 * rate lead over
		// the reference speed.
		if (distance < 0) {
			runSpeed = speed + rate * 2;
			distance = 0 + GameView.stageIndex * 10;
		}
		// More than 2500 ahead, the car loses 5 per call until it is within 15 below the reference
		// speed.
		if (distance > 2500 && runSpeed > speed - 15) {
			runSpeed -= 5;
		}

		this.updateTrack();
	}

	/**
	 * Depth step per segment; it grows with position, so segments near the bottom of the view take
	 * bigger steps.
	 */
	private int weightFor(int position) {
		int weight = (position >= 5 && position < 15) ? 2 : 1;
		weight = (position >= 15 && position < 30) ? 3 : weight;
		weight = (position >= 30 && position < 50) ? 4 : weight;
		weight = (position >= 50 && position < 75) ? 5 : weight;
		weight = (position >= 75) ? 6 : weight;
		return weight;
	}

	public void updateTrack() {
		// Java's % can yield a negative index for negative distance; the wrap below corrects it.
		trackIndex = (RaceScreen.cars[0].trackIndex + distance / 30) % RaceScreen.mapData.size;

		int steps = distance / 30;

		// Walks from 115 by one weight per 30 distance units. For distance 60 there are 2 steps:
		// 115 - 6 = 109, then 109 - 6 = 103, giving depth 120 - 103 = 17.
		depth = 115;
		for (; steps > 0; --steps)
			depth -= weightFor(depth);
		for (; steps < 0; ++steps)
			depth += weightFor(depth);

		depth = 120 - depth;
		if (trackIndex >= RaceScreen.mapData.size)
			trackIndex -= RaceScreen.mapData.size;
		if (trackIndex < 0)
			trackIndex += RaceScreen.mapData.size;
	}

	public void applyCurvature() {
		// Column 5 of the map row is curve push. A value v moves x against its sign by |v| +
		// runSpeed / 50, e.g. v = 3 at speed 100 gives x -= 5. Sliding cars are not pushed.
		if (RaceScreen.mapData.valueAt(trackIndex, 5) != 0) {
			if (RaceScreen.mapData.valueAt(trackIndex, 5) < 0) {
				if (slideSteps == 0)
					x -= RaceScreen.mapData.valueAt(trackIndex, 5) - runSpeed / 50;
			} else if (slideSteps == 0)
				x -= RaceScreen.mapData.valueAt(trackIndex, 5) + runSpeed / 50;
		}
		keepOnRoad();
	}

	/**
	 * A held opposite direction cannot flip directly. decreaseSteer must bring turnLevel to 0 and
	 * clear steerDir first.
	 */
	public void steer(int direction) {
		if (direction == -1 && steerDir != 1) {
			targetTurnLevel = 4;
			approachTurnLevel();
			steerDir = -1;
		} else if (direction == 1 && steerDir != -1) {
			targetTurnLevel = 4;
			approachTurnLevel();
			steerDir = 1;
		} else {
			decreaseSteer();
		}
	}

	/**
	 * Column 6 steers toward x = 40 when positive and x = -40 when negative. A zero value falls
	 * back to wandering.
	 */
	public void adjustToCurve() {
		if (RaceScreen.mapData.valueAt(trackIndex, 6) != 0) {
			if (RaceScreen.mapData.valueAt(trackIndex, 6) > 0) {
				if (x < 40 && steerDir != -1) {
					aimAt(40);
					approachTurnLevel();
					steerDir = 1;
				} else
					decreaseSteer();
			} else if (RaceScreen.mapData.valueAt(trackIndex, 6) < 0) {
				if (x > -40 && steerDir != 1) {
					aimAt(-40);
					approachTurnLevel();
					steerDir = -1;
				} else
					decreaseSteer();
			}
		} else {
			wander();
		}
	}

	private void wander() {
		// A one-unit dead zone stops the car oscillating around targetX.
		if (x - 1 > targetX && steerDir != 1) {
			aimAt(targetX);
			approachTurnLevel();
			steerDir = -1;
		} else if (x + 1 < targetX && steerDir != -1) {
			aimAt(targetX);
			approachTurnLevel();
			steerDir = 1;
		} else {
			decreaseSteer();

			// Adds 0 to 3 per settled call, so a new drift target comes after roughly 75 / 1.5
			// calls.
			wanderCount += Math.abs(random.nextInt() % 4);
			if (wanderCount > 75) {
				setDrift(0);
			}
		}
	}

	public void setDrift(int side) {
		// The % result lies in -34..34. side > 0 forces the left half, and anything else forces
		// the right half.
		targetX = random.nextInt() % 35;
		if (side > 0) {
			targetX = Math.abs(targetX) * (-1);
		} else {
			targetX = Math.abs(targetX);
		}
		wanderCount = 0;
	}

	private void keepOnRoad() {
		// Beyond ±45 the car loses 1 speed per call. At ±50 it also takes reduceSpeed and is
		// snapped back to ±40.
		if (x < -45 || x > 45)
			--runSpeed;
		if (x <= -50) {
			reduceSpeed();
			x = -40;
		}
		if (x >= 50) {
			reduceSpeed();
			x = 40;
		}
	}

	/**
	 * Penalty tiers: 120 becomes 105, 70 becomes 60, and anything under 60 drops straight to 10.
	 */
	private void reduceSpeed() {
		if (runSpeed >= 150)
			runSpeed -= 20;
		else if (runSpeed >= 100)
			runSpeed -= 15;
		else if (runSpeed >= 60)
			runSpeed -= 10;
		else
			runSpeed = 10;
	}

	public void applyMotion() {
		if (slideSteps != 0) {
			if (slideSteps < 0) {
				// Example: slideSteps -6 at speed 120 gives x -= 3 + 2. The count moves one step
				// toward zero per call.
				x -= Math.abs(slideSteps / 2) + runSpeed / 60;
				slideSteps++;
			}
			if (slideSteps > 0) {
				x += slideSteps / 2 + runSpeed / 60;
				slideSteps--;
			}
			// Steering is unwound while sliding.
			targetTurnLevel = 0;

			approachTurnLevel();
		}

		// A positive push shifts x by a shrinking amount and adds 2 + rate speed each step. A
		// negative count only runs down to zero.
		if (pushSteps != 0) {
			if (pushSteps < 0)
				pushSteps++;
			if (pushSteps > 0) {
				x += pushSteps;
				runSpeed += 2 + rate;
				pushSteps--;
			}
		}
	}

	private void approachTurnLevel() {
		if (turnLevel != targetTurnLevel) {
			if (turnLevel > targetTurnLevel) {
				// One level change needs inputDelay to reach 5 - rate. With rate 3 that means
				// every third call.
				if (inputDelay >= 5 - rate) {
					--turnLevel;
					inputDelay = 0;
				} else
					inputDelay++;
			} else if (turnLevel < targetTurnLevel) {
				if (inputDelay >= 5 - rate)
				{
					++turnLevel;
					inputDelay = 0;
				} else
					inputDelay++;
			}
		}
		if (slideSteps == 0)
			applyTurn();
	}

	private void applyTurn() {
		// At level 4 with rate 2, x moves 5 units in steerDir and speed drops by 5. Level 0 does
		// nothing.
		if (turnLevel == 1)
			x += 1 * steerDir;
		else if (turnLevel == 2) {
			x += (1 + rate) * steerDir;
			runSpeed--;
		} else if (turnLevel == 3) {
			x += (2 + rate) * steerDir;
			runSpeed -= 3;
		} else if (turnLevel == 4) {
			x += (3 + rate) * steerDir;
			runSpeed -= 5;
		}
	}

	private void aimAt(int goX) {
		// Gap bands: 2..4 gives level 1, any other gap under 15 (including 0 and 1) gives 2, under
		// 30 gives 3, and under 60 gives 4. A gap of 60 or more leaves the target as it was.
		if (goX > x) {
			if (goX - x < 5 && goX - x > 1)
				targetTurnLevel = 1;
			else
				if (goX - x < 15)
				targetTurnLevel = 2;
			else
				if (goX - x < 30)
				targetTurnLevel = 3;
			else
				if (goX - x < 60)
				targetTurnLevel = 4;
		}
		else
			if (x - goX < 5 && x - goX > 1)
			targetTurnLevel = 1;
		else
			if (x - goX < 15)
			targetTurnLevel = 2;
		else
			if (x - goX < 30)
			targetTurnLevel = 3;
		else
			if (x - goX < 60)
			targetTurnLevel = 4;
	}

	private void decreaseSteer() {
		if (turnLevel > 0) {
			// Unwinding uses half the turn-up delay. Once the level is 0, the following call
			// clears steerDir.
			if (inputDelay >= (5 - rate) / 2) {
				turnLevel--;
				inputDelay = 0;
			} else
				inputDelay++;
		} else {
			steerDir = 0;
			turnLevel = 0;
		}
	}

	public void acceleration() {
		// Gains taper with speed. At 150 or more there is no gain, and below 15 the speed is
		// lifted straight to 15.
		if (runSpeed < 15)
			runSpeed = 15;
		else if (runSpeed < 40)
			runSpeed += 4;
		else if (runSpeed < 70)
			runSpeed += 5;
		else if (runSpeed < 100)
			runSpeed += 3;
		else if (runSpeed < 130)
			runSpeed += 2;
		else if (runSpeed < 150)
			runSpeed += 1;

	}

}
