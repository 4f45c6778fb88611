import java.util.Random;

public class CarPhysics {

	int car;
	int runSpeed;
	int curbDepth;
	int dataNum;
	int curSteerValue;
	int x;
	int steerDir;
	int powerLevel;
	int targetPower = 0;
	int targetX = 0;
	int wanderCount;
	int roadDelay;
	int dashValue;
	int pushValue;
	int rate;
	int moveCount;

	Random random;

	int inputDelay;

	public CarPhysics(int car) {
		this.car = car;
		curbDepth = 0;

		dataNum = 0;
		x = 0;

		rate = 4;
		moveCount = 1;
		reset();
	}

	public CarPhysics(int car, int curbDepth, int x) {
		this.car = car;
		this.curbDepth = curbDepth;
		this.x = x;
		carKind(car);

		updateCarSnaches();

		reset();
		random = new Random();
	}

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
		powerLevel = 0;
		runSpeed = 100;
		steerDir = 0;
		pushValue = 0;
		dashValue = 0;
	}

	public void progressRoad() {
		dataNum++;
		if (dataNum >= RaceScreen.mapData.size)
			dataNum = 0;
	}

	public void chipOther(int speed) {

		curbDepth += runSpeed - speed;

		if (curbDepth < 0) {
			runSpeed = speed + rate * 2;
			curbDepth = 0 + GameView.stageIndex * 10;
		}
		if (curbDepth > 2500 && runSpeed > speed - 15) {
			runSpeed -= 5;
		}

		this.updateCarSnaches();
	}

	private int getSnatchRate(int dSpeed) {
		int sp = (dSpeed >= 5 && dSpeed < 15) ? 2 : 1;
		sp = (dSpeed >= 15 && dSpeed < 30) ? 3 : sp;
		sp = (dSpeed >= 30 && dSpeed < 50) ? 4 : sp;
		sp = (dSpeed >= 50 && dSpeed < 75) ? 5 : sp;
		sp = (dSpeed >= 75) ? 6 : sp;
		return sp;
	}

	public void updateCarSnaches() {
		dataNum = (RaceScreen.cars[0].dataNum + curbDepth / 30) % RaceScreen.mapData.size;

		int curveValue = curbDepth / 30;

		curSteerValue = 115;
		for (; curveValue > 0; --curveValue)
			curSteerValue -= getSnatchRate(curSteerValue);
		for (; curveValue < 0; ++curveValue)
			curSteerValue += getSnatchRate(curSteerValue);

		curSteerValue = 120 - curSteerValue;
		if (dataNum >= RaceScreen.mapData.size)
			dataNum -= RaceScreen.mapData.size;
		if (dataNum < 0)
			dataNum += RaceScreen.mapData.size;
	}

	public void bending() {
		if (RaceScreen.mapData.valueAt(dataNum, 5) != 0) {
			if (RaceScreen.mapData.valueAt(dataNum, 5) < 0) {
				if (dashValue == 0)
					x -= RaceScreen.mapData.valueAt(dataNum, 5) - runSpeed / 50;
			} else if (dashValue == 0)
				x -= RaceScreen.mapData.valueAt(dataNum, 5) + runSpeed / 50;
		}
		roadEdgeSet();
	}

	public void laneChange(int linemove) {
		if (linemove == -1 && steerDir != 1) {
			targetPower = 4;
			drivePower();
			steerDir = -1;
		} else if (linemove == 1 && steerDir != -1) {
			targetPower = 4;
			drivePower();
			steerDir = 1;
		} else {
			Drive();
		}
	}

	public void carKindCarMove() {
		if (RaceScreen.mapData.valueAt(dataNum, 6) != 0) {
			if (RaceScreen.mapData.valueAt(dataNum, 6) > 0) {
				if (x < 40 && steerDir != -1) {
					acceleration2(40);
					drivePower();
					steerDir = 1;
				} else
					Drive();
			} else if (RaceScreen.mapData.valueAt(dataNum, 6) < 0) {
				if (x > -40 && steerDir != 1) {
					acceleration2(-40);
					drivePower();
					steerDir = -1;
				} else
					Drive();
			}
		} else {
			amaCarTornNeture();
		}
	}

	private void amaCarTornNeture() {
		if (x - 1 > targetX && steerDir != 1) {
			acceleration2(targetX);
			drivePower();
			steerDir = -1;
		} else if (x + 1 < targetX && steerDir != -1) {
			acceleration2(targetX);
			drivePower();
			steerDir = 1;
		} else {
			Drive();

			wanderCount += Math.abs(random.nextInt() % 4);
			if (wanderCount > 75) {
				randamXp(0);
			}
		}
	}

	public void randamXp(int side) {
		targetX = random.nextInt() % 35;
		if (side > 0) {
			targetX = Math.abs(targetX) * (-1);
		} else {
			targetX = Math.abs(targetX);
		}
		wanderCount = 0;
	}

	private void roadEdgeSet() {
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

	public void torrentRoad() {
		if (dashValue != 0) {
			if (dashValue < 0) {
				x -= Math.abs(dashValue / 2) + runSpeed / 60;
				dashValue++;
			}
			if (dashValue > 0) {
				x += dashValue / 2 + runSpeed / 60;
				dashValue--;
			}
			targetPower = 0;

			drivePower();
		}

		if (pushValue != 0) {
			if (pushValue < 0)
				pushValue++;
			if (pushValue > 0) {
				x += pushValue;
				runSpeed += 2 + rate;
				pushValue--;
			}
		}
	}

	private void drivePower() {
		if (powerLevel != targetPower) {
			if (powerLevel > targetPower) {
				if (inputDelay >= 5 - rate) {
					--powerLevel;
					inputDelay = 0;
				} else
					inputDelay++;
			} else if (powerLevel < targetPower) {
				if (inputDelay >= 5 - rate)
				{
					++powerLevel;
					inputDelay = 0;
				} else
					inputDelay++;
			}
		}
		if (dashValue == 0)
			driveVariation();
	}

	private void driveVariation() {
		if (powerLevel == 1)
			x += 1 * steerDir;
		else if (powerLevel == 2) {
			x += (1 + rate) * steerDir;
			runSpeed--;
		} else if (powerLevel == 3) {
			x += (2 + rate) * steerDir;
			runSpeed -= 3;
		} else if (powerLevel == 4) {
			x += (3 + rate) * steerDir;
			runSpeed -= 5;
		}
	}

	private void acceleration2(int goX) {
		if (goX > x) {
			if (goX - x < 5 && goX - x > 1)
				targetPower = 1;
			else
				if (goX - x < 15)
				targetPower = 2;
			else
				if (goX - x < 30)
				targetPower = 3;
			else
				if (goX - x < 60)
				targetPower = 4;
		}
		else
			if (x - goX < 5 && x - goX > 1)
			targetPower = 1;
		else
			if (x - goX < 15)
			targetPower = 2;
		else
			if (x - goX < 30)
			targetPower = 3;
		else
			if (x - goX < 60)
			targetPower = 4;
	}

	private void Drive() {
		if (powerLevel > 0) {
			if (inputDelay >= (5 - rate) / 2) {
				powerLevel--;
				inputDelay = 0;
			} else
				inputDelay++;
		} else {
			steerDir = 0;
			powerLevel = 0;
		}
	}

	public void acceleration() {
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
