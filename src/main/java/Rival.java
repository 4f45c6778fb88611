// Rival is a class for CPU cars
public class Rival {   

    int spriteIndex;

    // AI movement vars
    int timer;
    int speed;
    int depth;
    // derived from distance in updateTrack
    int distance;
    // position of car relative to player
    int sideOffset;
    // X offset from centre of track, affects speed
    int trackIndex;
    // index of car's current position in mapData
    int direction;
    // steering direction: -1, 0 or 1
    int steerCount;
    // steering strength, 0 to 2
    int extraSpeed;
    int slideSteps;
    // for slide
    int pushSteps;
    // for push along the track

    public Rival(int spriteIndex) {
	this.spriteIndex = spriteIndex;
        reset();
    }

    // resets timer, side offset and distance
    public void reset() {
	timer = 0;
	// Java's remainder keeps the sign of the random value, so the start offset is -39 to 39.
	sideOffset = GameView.random.nextInt() % 40;
	// The car restarts 1000 to 3499 ahead of the player.
	distance = 1000 + Math.abs(GameView.random.nextInt() % 2500);
        updateTrack();
    }

    // moves the car relative to the given speed
    public void advance(int targetSpeed) {
	if (targetSpeed < 80) {
	    // Distance grows when this car is faster than the target, minus one per call. Below a
	    // target of 80 the speed is held at 80.
	    distance += (speed - targetSpeed) - 1;
	    speed = 80;
	} else {
            distance += (speed - targetSpeed) - 1;
            // Speed lands 5 to 29 below the target speed.
            speed = (targetSpeed - Math.abs(GameView.random.nextInt() % 25)) - 5;
	}
        
        //far off the centre is moving slow
	if (sideOffset > 60 || sideOffset < -60) {
	    speed -= 15;
	}
	// A car that falls far behind the player respawns ahead.
	if (distance < -1000) {
	    reset();
        }

        updateTrack();
    }

    // AI update method
    public void updateTrack() {
        // start from the player car's position, this car's distance further on
        trackIndex = (RaceScreen.cars[0].trackIndex + distance / 30) % RaceScreen.mapData.size;

        // Division truncates toward zero, so distances from -29 to 29 give no steps.
        final int steps = (distance / 30);
	depth = 115;
	for (int i = steps; i > 0; i--) {
	    // Steps shrink as depth falls: 115, 109, 103. One step forward leaves 109, which becomes
	    // depth 11 below.
	    depth -= this.weightFor(depth);
        }
	for (int i = steps; i < 0; i++) {
            depth += this.weightFor(depth);
        }        
        depth = 120 - depth;
        
        // loop trackIndex
	if (trackIndex >= RaceScreen.mapData.size) {
	    trackIndex -= RaceScreen.mapData.size;
        }
        // A negative distance can leave the remainder negative, so it wraps back into range here.
        if (trackIndex < 0) {
	    trackIndex += RaceScreen.mapData.size;
        }
    }

    // step size for the given value, larger for larger values
    private int weightFor(int position) {
	// Values below 5, negative ones included, step by 1.
	int weight = 1;
	if (position >= 5 && position < 15) {
	    weight = 2;
	} else if (position >= 15 && position < 30) {
	    weight = 3;
	} else if (position >= 30 && position < 50) {
	    weight = 4;
	} else if (position >= 50 && position < 75) {
	    weight = 5;
	} else if (position >= 75) {
	    weight = 6;
	}
        return weight;
    }

    // steers along the track curve at trackIndex
    public void steer() {
	if (RaceScreen.mapData.valueAt(trackIndex, 5) != 0) {
            //turn to right
	    if (RaceScreen.mapData.valueAt(trackIndex, 5) > 0) {
	    	// A curve only steers the car while it is within 50 of centre.
	    	if (sideOffset > -50 && sideOffset < 50) {
                    // Steering the other way is unwound first before this car turns into the
                    // curve.
                    if (direction != -1) {
                        direction = 1;
                        increaseSteer();
                    } else {
                        decreaseSteer();
                    }
                }
            }
            //turn to left
            else if (RaceScreen.mapData.valueAt(trackIndex, 5) < 0) {
		if (sideOffset > -50 && sideOffset < 50) {
                    if (direction != 1) {
                        direction = -1;
                        increaseSteer();
                    } else {
                        decreaseSteer();
                    }
		}
            }
	} else {
	    decreaseSteer();
	}
    }

    // strengthens steering
    public void increaseSteer() {
        if (steerCount < 2) {
            steerCount++;
        }
    }

    public void decreaseSteer() {
        if (steerCount > 0) {
            steerCount--;
        } else {
            // Direction clears only once the strength is already zero.
            direction = 0;
        }
    }

    public void applySlide() {
        if (slideSteps != 0) {
            if (slideSteps < 0) {            
                // Each call moves the car by the remaining steps plus speed/50, and the steps
                // decay by one toward zero.
                sideOffset -= Math.abs(slideSteps) + speed/50;
               slideSteps += 1;
            }
            if (slideSteps > 0) {
                sideOffset += slideSteps + speed/50;
                slideSteps -= 1;
	    }
        }
        if (pushSteps != 0) {
            if (pushSteps < 0) {                
                // A negative push only decays and never moves the car.
                pushSteps += 1;
            }
            if (pushSteps > 0) {
                distance += pushSteps;
		pushSteps -= 1;
	    }
        }
        // Past 90 the offset snaps back to 80; values from 81 to 90 are kept.
        if (sideOffset > 90) { 
            sideOffset = 80;
        } else if (sideOffset < -90) { 
            sideOffset = -80; 
        }
    }  
}
