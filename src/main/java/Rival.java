// Rival is a class for CPU cars
public class Rival {   

    int lane;

    // AI movement vars
    int timer;
    int speed;
    int angle;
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

    public Rival(int laneNum) {
	this.lane = laneNum;
        reset();
    }

    // resets timer, side offset and distance
    public void reset() {
	timer = 0;
	sideOffset = GameView.random.nextInt() % 40;
	distance = 1000 + Math.abs(GameView.random.nextInt() % 2500);
        updateTrack();
    }

    // moves the car relative to the given speed
    public void advance(int targetSpeed) {
	if (targetSpeed < 80) {
	    distance += (speed - targetSpeed) - 1;
	    speed = 80;
	} else {
            distance += (speed - targetSpeed) - 1;
            speed = (targetSpeed - Math.abs(GameView.random.nextInt() % 25)) - 5;
	}
        
        //far off the centre is moving slow
	if (sideOffset > 60 || sideOffset < -60) {
	    speed -= 15;
	}
	if (distance < -1000) {
	    reset();
        }

        updateTrack();
    }

    // AI update method
    public void updateTrack() {
        // start from the player car's position, this car's distance further on
        trackIndex = (RaceScreen.cars[0].dataNum + distance / 30) % RaceScreen.mapData.size;

        final int heightOffset = (distance / 30);
	angle = 115;
	for (int i = heightOffset; i > 0; i--) {
	    angle -= this.weightFor(angle);
        }
	for (int i = heightOffset; i < 0; i++) {
            angle += this.weightFor(angle);
        }        
        angle = 120 - angle;
        
        // loop trackIndex
	if (trackIndex >= RaceScreen.mapData.size) {
	    trackIndex -= RaceScreen.mapData.size;
        }
        if (trackIndex < 0) {
	    trackIndex += RaceScreen.mapData.size;
        }
    }

    // step size for the given value, larger for larger values
    private int weightFor(int angle) {
	int weight = 1;
	if (angle >= 5 && angle < 15) {
	    weight = 2;
	} else if (angle >= 15 && angle < 30) {
	    weight = 3;
	} else if (angle >= 30 && angle < 50) {
	    weight = 4;
	} else if (angle >= 50 && angle < 75) {
	    weight = 5;
	} else if (angle >= 75) {
	    weight = 6;
	}
        return weight;
    }

    // steers along the track curve at trackIndex
    public void steer() {
	if (RaceScreen.mapData.valueAt(trackIndex, 5) != 0) {
            //turn to right
	    if (RaceScreen.mapData.valueAt(trackIndex, 5) > 0) {
	    	if (sideOffset > -50 && sideOffset < 50) {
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
            direction = 0;
        }
    }

    public void applySlide() {
        if (slideSteps != 0) {
            if (slideSteps < 0) {            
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
                pushSteps += 1;
            }
            if (pushSteps > 0) {
                distance += pushSteps;
		pushSteps -= 1;
	    }
        }
        if (sideOffset > 90) { 
            sideOffset = 80;
        } else if (sideOffset < -90) { 
            sideOffset = -80; 
        }
    }  
}
