/*
 * Runs one race stage on a 360-pixel square layout. init loads the stage's track bytes, sprites
 * and car objects, then blocks inside runLoop; each pass calls updateGame, redraws the whole scene
 * and sleeps for a delay that shrinks as speed rises. The x axis stands for depth: the horizon
 * sits at x=120 and the nearest point at x=0. The road's two edges are quadratic curves through
 * far, near and control Points, and every road, hazard and car draw samples them through
 * interpolateRail. The player (cars[0]) rams a target car (cars[1]) whose health bar is drawn
 * beside it. Driving that health below zero wins the stage, and the countdown reaching zero loses
 * it. The phase field steps through fade-in, racing, fade-out and teardown, and while
 * MidiPlayer.paused is set the pause menu takes over input.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class RaceScreen {
 DataInputStream mapStream;
 Random random;
 /**
  * Column of the horizon, and also the row span that interpolateRail divides by, so row 0 is the
  * far end and row 120 the near end.
  */
 int horizonX;
 /**
  * Road width in pixels at the near end; at 440 it is wider than the screen, so the near edges
  * start at y=-40 and y=400.
  */
 int roadNearWidth;
 int roadFarWidth;
 /**
  * While the player moves it cycles -6, -4, -2, 0, 2, 4; it sets the stripe offset in drawRoad and
  * calls advanceTrack twice per cycle.
  */
 int stripePhase;
 /**
  * Colour toggle shared by all drawRoadSegment calls in a frame; drawRoad seeds it and each
  * segment flips it once.
  */
 boolean stripeFlip;
 /**
  * Rows left in the current road segment before the next colour flip and road light.
  */
 int lightCountdown;
 /**
  * Pixels the near road edges shift per unit of the player's lateral x; loadSprites sets it to
  * (440-120)/100 = 3.
  */
 int perspectiveStep;
 public static TrackMap mapData;
 Graphics graphics;
 Sprite playerCar;
 Sprite[] npcCars;
 Sprite[][] otherCars;
 Sprite[] hitEffects;
 Sprite speedPlus;
 Sprite speedUp;
 /**
  * True while a boost drains the gauge and forces the player's runSpeed to 180.
  */
 boolean boostArmed;
 /**
  * Boost gauge from 0 to 300; drawPowerGauge fills and drains it, and hits on rivals add to it.
  */
 int boostCharge;
 /**
  * Player speed at the moment the boost was armed, restored when the boost ends or a collision
  * cancels it.
  */
 int savedSpeed;
 int laneSteps;
 Sprite[] roadLights;
 Sprite timeDigits;
 Sprite timeLabel;
 Sprite groundTile;
 Sprite farView;
 Sprite resultBanner;
 /**
  * Values 0 to 3 are explosion frames still to show; 4 means no explosion is running.
  */
 int explosionFrame;
 /**
  * Set to -1 while racing, 0 after the clock runs out and 1 after the target car is destroyed.
  */
 int raceResult;
 Sprite explosion;
 Sprite exitButton;
 /**
  * Vertical offset of the far-view backdrop; updateGame keeps it strictly between -320 and 320.
  */
 int scrollY;
 int idleTicks;
 public static CarPhysics[] cars;
 public static Rival[] rivals;
 /**
  * Index 0 is the far point, index 1 the near point and index 2 the curve's control point;
  * rightRail uses the same layout.
  */
 Point[] leftRail;
 Point[] rightRail;
 /**
  * Scratch points that receive each interpolateRail result; road, hazard and car drawing all
  * overwrite them in turn.
  */
 Point leftEdge;
 Point rightEdge;
 /**
  * Y that leftRail[2] eases toward, 4 pixels per tick, in updateGame.
  */
 int leftTarget;
 int rightTarget;
 /**
  * Output of interpolateRail; callers copy it into leftEdge or rightEdge before making the next
  * call.
  */
 int interpX;
 int interpY;
 /**
  * 1 is the fade-in, 2 racing, 3 the fade-out and 4 teardown; runLoop moves through them in that
  * order.
  */
 int phase;
 int phaseTimer;
 /**
  * 0 before any stage music, 1 once game1 plays, 2 once game2 plays; checkTimeout only ever raises
  * it.
  */
 int musicStage;
 /**
  * Frames left showing the wrecked player car after a landmine hit; the player cannot accelerate
  * while it is non-zero.
  */
 int crashTicks;
 int cameraX;
 int cameraY;
 int viewWidth;
 int viewHeight;
 /**
  * Counts loop passes between decrements of timeLeft.
  */
 int tickCounter;
 Sprite boomCar;
 GameView app;
 int stage;

 boolean finished;

 /**
  * Milliseconds runLoop sleeps each pass; updateGame derives it from the player's speed.
  */
 int frameDelay;
 /**
  * Stays 0 until init runs; the countdown only ticks once it is non-zero.
  */
 long startTime;
 /**
  * Countdown ticks left; drawTimer shows it as minutes and seconds, so 240 shows as 04:00.
  */
 int timeLeft;
 /**
  * Health of the target car, not of the player; the bar drawn beside cars[1] shows
  * health*58/maxHealth pixels.
  */
 int maxHealth;
 int health;
 /**
  * Frames the target marker stays visible at full health; it also drives the low-health blinking
  * of the bar.
  */
 int blinkTimer;

 Sprite yesNoDialog;
 /**
  * Which button of the quit dialog is highlighted; drawMenu picks the frames from it.
  */
 boolean yesSelected;



 /**
  * Sets starting values only; sprites, rails, cars and the map come from init, so no drawing or
  * update method may run before it.
  */
 public RaceScreen(GameView app)
 {
  tickCounter= 0;

  raceResult = -1;
  resultBanner = null;
  this.app = app;

  interpY = 0;
  interpX = 0;
  timeLeft = 240;
  finished = false;
  horizonX = 120;
  roadNearWidth = 440;
  roadFarWidth = 120;
  stripePhase = 0;
  stripeFlip = false;
  musicStage = 0;
  crashTicks = 0;
  scrollY = 0;
  graphics = app.graphics;
  // Starting at 4 means drawExplosion shows nothing until something resets it to 0.
  explosionFrame = 4;
  idleTicks = 0;
  vibrateEnabled = false;

  // Starts with item 3, resume, highlighted, and with the menu at its resting slide offset of 50.
  menuIndex = 3;
  menuSlide = 50;
  menuState = 0;
  frameDelay = 30;
  // The hazard starts off the road and must pass below -50 before updateGame makes its first spawn
  // roll.
  hazardX = -20;
  phase = 1;
  startTime = 0;
  blinkTimer = 60;
 }

 public void init()
 {
	 // Each draw path assumes this 360x360 clip; the wide path in runLoop widens it and then
	 // restores it.
	 graphics.setClip(0, 0, 360, 360);
	 if(Integer.parseInt("0") == 23)
	     vibrateEnabled = false;
	 // Read first because loadMap, setStageHealth and loadSprites all build their values or file
	 // names from stage.
	 stage = GameView.stageIndex;

  random = new Random();
  leftRail=new Point[3];
    leftRail[0] = new Point();
    leftRail[1] = new Point();
    leftRail[2] = new Point();
   rightRail=new Point[3];
   rightRail[0] = new Point();
   rightRail[1] = new Point();
   rightRail[2] = new Point();

    leftEdge = new Point();
    rightEdge = new Point();

  // With cameraX at 0 the far point is (120, 120) and the near point is (0, -40); the right rail
  // mirrors this at (120, 240) and (0, 400).
  leftRail[0].setPosition(cameraX + horizonX, 180 - roadFarWidth / 2);
  leftRail[1].setPosition(cameraX + 0, (360 - roadNearWidth) / 2);
  // railYAt gives 100 at x=105 for these points, so the control point starts at y=90; the right
  // rail's gives 260 + 10 = 270.
  leftRail[2].setPosition(cameraX + 105, railYAt(leftRail[0], leftRail[1], 105) - 10);
  leftTarget = leftRail[2].getY();
  rightRail[0].setPosition(horizonX, 180 + roadFarWidth / 2);
  rightRail[1].setPosition(0, (roadNearWidth + 360) / 2);
  rightRail[2].setPosition(105, railYAt(rightRail[0], rightRail[1], 105) + 10);
  rightTarget = rightRail[2].getY();
  // Must run before the first updateGame, which reads mapData every tick.
  loadMap();

  cars = new CarPhysics[2];
  cars[0] = new CarPhysics(0);
  cars[1] = new CarPhysics(stage, 2000, 30);
  rivals = new Rival[4];
  rivals[0] = new Rival(0);
  rivals[1] = new Rival(1);
  rivals[2] = new Rival(2);
  rivals[3] = new Rival(3);

    npcCars = new Sprite[6];
    otherCars = new Sprite[4][6];
    hitEffects = new Sprite[5];


  // A non-zero start time lets runLoop begin counting timeLeft down.
  startTime = System.currentTimeMillis();
  setStageHealth();
  loadSprites();
  gapBar = app.spriteLoader.createSprite("/gapbar.png");
  gapMarker = app.spriteLoader.createSprite("/target.png");
    // Pins the gap bar to the top right, leaving room for the marker, and starts the marker at the
    // bar's top.
    gapBar.setPosition(360 - gapBar.getWidth() - gapMarker.getWidth() * 2 / 3, 3);
    gapMarker.setPosition(gapBar.getX() + 1, 10);
  gapSelf = app.spriteLoader.createSprite("/gapself.png");
    gapSelf.setPosition(gapMarker.getX(), 0);

  powerBar = app.spriteLoader.createSizedSprite(0, 1, "/powerbar.png");
  powerBackground = app.spriteLoader.createSprite("/powerbg.png");
  powerImage = app.spriteLoader.createFrameSprite("/powerimg.png", 2, 1);

    powerImage.setPosition(gapBar.getX() - powerImage.getWidth(), 1);
 powerBackground.setPosition(gapBar.getX() - powerBackground.getWidth(), powerImage.getY() + powerImage.getHeight() * 3 / 5);

  explosion = app.spriteLoader.createFrameSprite("/carboom.png", 1, 4);
  // Only stages 2 to 4 get a hazard sprite, which matches updateGame only touching the hazard when
  // stage > 1.
  if(stage == 3 || stage == 2)
   hazard=app.spriteLoader.createFrameSprite("/sand.png", 1, 3);
  if(stage == 4)
   hazard=app.spriteLoader.createFrameSprite("/landmine.png", 1, 3);
  boomCar = app.spriteLoader.createSprite("/boomcar.png");
  // The sheet has 8 frames: 0 to 3 are the normal menu items and 4 to 7 their highlighted forms.
  pauseMenu=app.spriteLoader.createFrameSprite("/pausemenu.png", 4, 2);
  helpText=app.spriteLoader.createFrameSprite("/helptxt.png", 1, 1);
  arrow=app.spriteLoader.createSprite("/direct.png");
    arrow.setPosition(170 - pauseMenu.getWidth() - 30, pauseMenu.getY() + pauseMenu.getHeight() + bobOffset);
  volumeBg = app.spriteLoader.createSprite("/volbg.png");
  volumeBar = app.spriteLoader.createFrameSprite("/volbar.png",
                                                                                      1, 6);
  volumeBg.setPosition(cameraX + (viewWidth - volumeBg.getWidth()) / 2 + 170 + 50,
                                   cameraY + (viewHeight - volumeBg.getHeight()) / 2 + 150 + 50);
  yesNoDialog = app.spriteLoader.createFrameSprite("/yesno.png", 2, 2);



  // Blocks until the race is over and release has set finished.
  runLoop();
 }

 /**
  * Gives the target car more health in later stages, from 2000 at stage 0 to 5700 at stage 4; any
  * other stage leaves both fields as they are.
  */
 public void setStageHealth()
 {
  switch(stage)
  {
  case 0:
   maxHealth= 2000;
   health = 2000;
   break;
  case 1:
   maxHealth = 2900;
   health = 2900;
   break;
  case 2:
   maxHealth = 4000;
   health = 4000;
   break;
  case 3:
   maxHealth = 4900;
   health = 4900;
   break;
  case 4:
   maxHealth= 5700;
   health = 5700;
   break;
  default: break;
   }
 }


 /**
  * Loads every stage-dependent image by building file names from stage. Any exception is printed
  * and stops the loading, so sprites after the failing one stay unset.
  */
 public void loadSprites() {
  try {
      groundTile = app.spriteLoader.createSprite("/ground_0" + stage + ".png");
      farView = app.spriteLoader.createSprite("/farview_0" + stage + ".png");
      farView.setPosition(horizonX, 0);

      // Six scales of the target car, chosen per frame by spriteIndexAt from its depth; each has 5
      // frames indexed by turnLevel.
      npcCars[0] = app.spriteLoader.createFrameSprite("/npc_car" + stage + "_00.png", 5, 1);
      npcCars[1] = app.spriteLoader.createFrameSprite("/npc_car" + stage + "_01.png", 5, 1);
      npcCars[2] = app.spriteLoader.createFrameSprite("/npc_car" + stage + "_02.png", 5, 1);
   npcCars[3] = app.spriteLoader.createFrameSprite("/npc_car" + stage + "_03.png", 5, 1);
   npcCars[4] = app.spriteLoader.createFrameSprite("/npc_car" + stage + "_04.png", 5, 1);
   npcCars[5] = app.spriteLoader.createFrameSprite("/npc_car" + stage + "_05.png", 5, 1);

      // Five frames, chosen by cars[0].turnLevel in drawCars.
      playerCar = app.spriteLoader.createFrameSprite("/car_00.png", 5, 1);
      playerCar.setPosition(5, 100);

   // otherCars[rival][scale] holds four rivals, each with six depth scales and 3 frames that
   // steerCount selects.
   for(int carType = 0; carType < 4; carType++)
   {
       otherCars[carType][0] = app.spriteLoader.createFrameSprite("/other_car" + carType + "_00.png", 3, 1);
    otherCars[carType][1] = app.spriteLoader.createFrameSprite("/other_car" + carType + "_01.png", 3, 1);
    otherCars[carType][2] = app.spriteLoader.createFrameSprite("/other_car" + carType + "_02.png", 3, 1);
    otherCars[carType][3] = app.spriteLoader.createFrameSprite("/other_car" + carType + "_03.png", 3, 1);
    otherCars[carType][4] = app.spriteLoader.createFrameSprite("/other_car" + carType + "_04.png", 3, 1);
    otherCars[carType][5] = app.spriteLoader.createFrameSprite("/other_car" + carType + "_05.png", 3, 1);
   }

      // One light sprite per road segment; drawRoadSegment reaches it as roadLights[lightIndex -
      // 1].
      roadLights = new Sprite[6];
   for(int i = 0; i < 6; i++) {
       roadLights[i] = app.spriteLoader.createSprite("/roadlight_0" + i + ".png");
   }
      laneSteps = (340 - playerCar.getHeight()) / 100;
      perspectiveStep = (roadNearWidth - roadFarWidth) / 100;
   // Frames 0 to 9 are digits and frame 10 is the separator drawn between minutes and seconds.
   timeDigits = app.spriteLoader.createFrameSprite("/time_number.png", 1, 11);
   timeLabel = app.spriteLoader.createSprite("/time_txt.png");

   bloodBarBg = app.spriteLoader.createSprite("/bloodbarbg.png");
   targetCarMarker = app.spriteLoader.createSprite("/targetcar.png");
   // Slot 0 is the spark for player against target car; slots 1 to 4 belong to rivals 0 to 3 in
   // resolveRivalHit.
   for(int j = 0; j < 5; j++)
   {
       hitEffects[j] = app.spriteLoader.createFrameSprite("/hiteffect.png", 3, 1);
       hitEffects[j].setVisible(false);
      }
   if(Integer.parseInt("0") != 4)
   speedPlus = app.spriteLoader.createFrameSprite("/speedplus.png", 1, 2);
   speedUp = app.spriteLoader.createFrameSprite("/speedup_02.png", 1, 2);
   exitButton = app.spriteLoader.createSprite("/exit.png");


   exitButton.setPosition(0, 360 - exitButton.getHeight());


  } catch(Exception e)
     {
   e.printStackTrace();
  }
 }

 /**
  * Main loop of the screen. Each pass updates state, renders for the current phase, flushes, then
  * sleeps frameDelay. It ends when release sets finished during phase 4.
  */
 public void runLoop() {
  while(!finished) {

   if(phase <= 2)
   {

     // The clock only runs once init has started it, while the race is undecided and not paused.
     if(startTime != 0 && raceResult == -1 && !MidiPlayer.paused)
     {

     // The post-increment means the counter reaches 21 before resetting, so timeLeft drops once
     // every 22 passes.
     if(tickCounter++ > 20)
     {
      tickCounter = 0;
      timeLeft--;
     }

     checkTimeout();
    }
    updateGame();

    // A display not 360 wide renders the whole scene into a 640x360 offscreen image, then hands it
    // to ImageUtil.drawRotatedImage at x offset 150.
    if(app.getWidth() != 360)
    {
     graphics.setClip(0, 0, 640, 360);
     // The buffer is created once and reused on later frames.
     if(frameBuffer == null)
      frameBuffer = Image.createImage(640, 360);
     bufferGraphics = frameBuffer.getGraphics();

     drawScene(bufferGraphics);

     // The curtain opens 12 pixels per frame, so phase 1 lasts 30 frames before racing begins.
     if(phase == 1)
     {
      drawFadeIn(bufferGraphics);
               if(phaseTimer < 360)
                   phaseTimer +=12;
                  else
      {
       phase = 2;
       phaseTimer=0;
      }
     }

     // The screen is cleared to black before the buffer is drawn, so nothing from the last frame
     // shows around it.
     graphics.setColor(0x000000);
     graphics.fillRect(0,0,640,360);
     ImageUtil.drawRotatedImage(graphics, 150, 0, 360, 360, 0, 0, frameBuffer, Graphics.TOP);
     // Restores the square clip that the other drawing code assumes.
     graphics.setClip(0, 0, 360, 360);
    }
    else
    {
     drawScene();
     if(phase == 1)
     {
      drawFadeIn();
                 if(phaseTimer < 360)
                   phaseTimer +=12;
                  else
      {
       phase = 2;
       phaseTimer=0;
      }
     }
    }
    app.flushGraphics();

   } else if(phase == 3)
              {
    // The game keeps updating during the fade-out, so the cars go on slowing while the curtain
    // closes.
    updateGame();
    if(app.getWidth() != 360)
    {
     graphics.setClip(0, 0, 640, 360);
     if(frameBuffer == null)
      frameBuffer = Image.createImage(640, 360);
     bufferGraphics = frameBuffer.getGraphics();

     drawScene(bufferGraphics);

     drawFadeOut(bufferGraphics);

     graphics.setColor(0x000000);
     graphics.fillRect(0,0,640,360);
     ImageUtil.drawRotatedImage(graphics, 150, 0, 360, 360, 0, 0, frameBuffer, Graphics.TOP);
     graphics.setClip(0, 0, 360, 360);
    }
    else
    {
     drawScene();
     drawFadeOut();
    }
    app.flushGraphics();

    // phaseTimer runs from 0 to 11, so the fade-out draws 12 frames before teardown.
    if(phaseTimer < 11)
        phaseTimer++;
     else
    {
     phase = 4;

    }
              } else if(phase == 4) {
    // release sets finished, so the loop exits after this pass's sleep.
    release();

    // Winning stage 4 selects mode 5. Quitting from the pause menu leaves paused set and selects
    // mode 2, clearing the flag. Any other ending selects mode 3.
    if(stage == 4 && raceResult == 1)
        GameView.mode = 5;
    else
    {
        if(MidiPlayer.paused)
        {
            GameView.mode = 2;
            MidiPlayer.paused = false;
        }
        else
            GameView.mode = 3;
    }
   }
   try {
    // Values at or below 0, or at 999 and above, fall back to a 10 ms sleep; a boost at speed 180
    // gives 5 ms.
    if(frameDelay > 0 && frameDelay < 999)
        Thread.sleep(frameDelay);
       else
     Thread.sleep(10);
   } catch(InterruptedException e) {
   }
  }
 }

 /********************** Test for time over *********************/
 private void checkTimeout() {
  // Called once per unpaused racing pass; it ends the race on timeout and switches the stage music
  // as the clock falls.
  if(timeLeft <= 0) {
   // The null and -1 checks keep the lose banner and fail music to a single creation.
   if(resultBanner == null  && raceResult == -1) {
       resultBanner = app.spriteLoader.createSprite("/lose.png");
       // Starts just past the right edge; drawScene slides it left 5 pixels a frame until centred.
       resultBanner.setPosition(360,
                                       (360 - resultBanner.getHeight()) / 2);
          stopMusic();
          GameView.music = new MidiPlayer("/fail.mid", "audio/midi");
        playMusic(1);
   }
   raceResult = 0;
   timeLeft = 0;
  }

  // The under-60 check comes first but needs musicStage 1, so the music always passes through
  // game1 first. With timeLeft starting at 240, game1 starts on the first tick.
  if(timeLeft < 60 && musicStage == 1) {
   musicStage++;
         stopMusic();
         GameView.music = new MidiPlayer("/game2.mid", "audio/midi");
       playMusic(-1);
  } else
   if(timeLeft < 360 && musicStage == 0) {
       musicStage++;
          stopMusic();
          GameView.music = new MidiPlayer("/game1.mid", "audio/midi");
      playMusic(-1);
  }
 }

 /********************** Drawing scene *********************/

 Image frameBuffer=null;
 /**
  * Graphics of frameBuffer, fetched again each frame on the wide path.
  */
 Graphics bufferGraphics=null;
 /**
  * Paints one frame onto graphics in back-to-front order: backdrop, road, hazard, cars, HUD,
  * result overlay, then the pause menu. drawPowerGauge and drawExplosion also change game state,
  * so only one drawScene variant may run per frame.
  */
 private void drawScene() {


  // The map's background colour fills the screen first, then the ground tile is stacked at y = -h,
  // 0, h and 2h.
  graphics.setColor(mapData.backColor[0], mapData.backColor[1], mapData.backColor[2]);
  graphics.fillRect(0, 0, 360, 360);
  for(int i = -1; i < 3; i++)
  {

      groundTile.setPosition(0, groundTile.getHeight() * i);
   groundTile.paint(graphics);
  }

  // The far view is painted at scrollY and one height above and below. A fourth copy goes on the
  // side that the scroll offset has uncovered.
  farView.setPosition(farView.getX(), scrollY);
  farView.paint(graphics);
  farView.setPosition(farView.getX(), scrollY + farView.getHeight());
  farView.paint(graphics);
  farView.setPosition(farView.getX(), scrollY - farView.getHeight());
  farView.paint(graphics);
  if(scrollY < 0)
  {
      farView.setPosition(farView.getX(), scrollY + farView.getHeight() * 2);
      farView.paint(graphics);
  } else
  {
      farView.setPosition(farView.getX(), scrollY - farView.getHeight() * 2);
      farView.paint(graphics);
  }
  drawRoad();
  drawHazard();
  drawCars();
  drawPowerGauge();

  // Speed lines only show while a boost is armed and still has charge.
  if(boostCharge > 0 && boostArmed)
   drawBoostEffects();

  drawGapBar();
  drawTimer();

  exitButton.paint(graphics);

  // After the race ends, the banner waits for any explosion to finish before it slides in.
  if(raceResult != -1)
  {
   if(explosionFrame >= 4 && resultBanner.getX() > (360 - resultBanner.getWidth()) / 2)
    resultBanner.move(-5, 0);

   if(raceResult == 1)
   {
       // The wreck copies the target car's facing and stands at the target car's scaled sprite;
       // the player is repainted so it stays on top.
       if(cars[1].steerDir > 0)
           boomCar.setTransform(Sprite.TRANS_MIRROR_ROT180);
       else
           boomCar.setTransform(Sprite.TRANS_NONE);

    boomCar.setPosition(npcCars[cars[1].spriteIndex].getX(), npcCars[cars[1].spriteIndex].getY());
    boomCar.paint(graphics);
    drawExplosion();
    playerCar.paint(graphics);
   }
   resultBanner.paint(graphics);
  } else
   drawExplosion();

  // Drawn last so the pause menu covers the frozen race.
  if(MidiPlayer.paused)
      drawMenu(graphics);

   }

 /**
  * Same frame as drawScene() but painted onto the given Graphics for the wide path; any change
  * must be made to both versions.
  */
 private void drawScene(Graphics g) {


  g.setColor(mapData.backColor[0], mapData.backColor[1], mapData.backColor[2]);
  g.fillRect(0, 0, 360, 360);
  for(int i = -1; i < 3; i++)
  {

      groundTile.setPosition(0, groundTile.getHeight() * i);
   groundTile.paint(g);
  }

  farView.setPosition(farView.getX(), scrollY);
  farView.paint(g);
  farView.setPosition(farView.getX(), scrollY + farView.getHeight());
  farView.paint(g);
  farView.setPosition(farView.getX(), scrollY - farView.getHeight());
  farView.paint(g);
  if(scrollY < 0)
  {
      farView.setPosition(farView.getX(), scrollY + farView.getHeight() * 2);
      farView.paint(g);
  } else
  {
      farView.setPosition(farView.getX(), scrollY - farView.getHeight() * 2);
      farView.paint(g);
  }
  drawRoad(g);
  drawHazard(g);
  drawCars(g);
  drawPowerGauge(g);

  if(boostCharge > 0 && boostArmed)
   drawBoostEffects(g);

  drawGapBar(g);
  drawTimer(g);

  exitButton.paint(g);

  if(raceResult != -1)
  {
   if(explosionFrame >= 4 && resultBanner.getX() > (360 - resultBanner.getWidth()) / 2)
    resultBanner.move(-5, 0);

   if(raceResult == 1)
   {
       if(cars[1].steerDir > 0)
           boomCar.setTransform(Sprite.TRANS_MIRROR_ROT180);
       else
           boomCar.setTransform(Sprite.TRANS_NONE);

    boomCar.setPosition(npcCars[cars[1].spriteIndex].getX(), npcCars[cars[1].spriteIndex].getY());
    boomCar.paint(g);
    drawExplosion(g);
    playerCar.paint(g);
   }
   resultBanner.paint(g);
  } else
   drawExplosion(g);

  if(MidiPlayer.paused)
      drawMenu(g);

   }

 /**
  * Draws the pause menu and animates it. bobOffset rises 2 and falls 1 per frame between 0 and 10,
  * and menuSlide moves the item row and help text 5 pixels a frame toward 50 in state 0 or toward
  * -150 in state 1.
  */
 public void drawMenu(Graphics g)
 {
     if(bobUp)
         bobOffset += 2;
     else
         bobOffset--;
     if(bobOffset >= 10)
         bobUp = false;
     else if(bobOffset <= 0)
         bobUp = true;

     switch(menuState)
     {
  case 0:
      if(menuSlide < 50)
      {
       menuSlide += 5;
                        arrow.move(5, 0);
      }
      break;
  case 1:
      if(menuSlide > -150)
      {
       menuSlide -= 5;
                        arrow.move(-5, 0);
      }
      break;
     // volume runs 0 to 100 in steps of 20, so 1 to 6 bars are stacked; volume 60 gives bars with
     // frames 0 to 3.
     case 2:
      volumeBg.paint(g);
      for(int i = 0; i <= GameView.volume / 20; i++)
      {
                     volumeBar.setFrame(i);
       volumeBar.setPosition(volumeBg.getX() + 4,
                                       volumeBg.getY() + 40 + i *  volumeBar.getHeight());
       volumeBar.paint(g);
                    }
      break;
  // Two buttons are drawn from one sheet: with yes selected they use frames 0 and 3, otherwise 2
  // and 1.
  case 3:
      if(yesSelected)
          yesNoDialog.setFrame(0);
      else
          yesNoDialog.setFrame(2);
                        yesNoDialog.setPosition(200, 150);
   yesNoDialog.paint(g);
      if(yesSelected)
          yesNoDialog.setFrame(3);
      else
          yesNoDialog.setFrame(1);

                        yesNoDialog.setPosition(200, 210);
   yesNoDialog.paint(g);
      break;
  default:
      break;
     }

  // Items sit side by side, shifted by menuSlide. The arrow is drawn while pauseMenu still holds
  // the selected item's position, then the item is painted over it.
  for(int i = 0; i < 4; i++)
  {
      pauseMenu.setPosition(100 -
                    pauseMenu.getWidth() * (5 - i) - 8 + 70 + menuSlide,
                                                   cameraY + (viewHeight - pauseMenu.getHeight()) / 2 + 150 + 50);
                    if(i == menuIndex)
      {
       pauseMenu.setFrame(4 + i);

                        if(app.getWidth() != 360)
                        {
                            drawArrow(g);
                        }
                        else
         drawArrow();
      }
                    else
       pauseMenu.setFrame(i);
   pauseMenu.paint(g);

  }

        // Its x includes menuSlide, so the help page slides in as the item row slides out in state
        // 1.
        helpText.setPosition(100 - pauseMenu.getWidth() * 5 - 8 + 70 + menuSlide + 100 + 60 + 10 - 50 + 130,
                                  cameraY + (viewHeight - pauseMenu.getHeight()) / 2 + 150);
  helpText.paint(g);
 }

 /**
  * Glides the arrow 2 pixels a frame toward the centre of the current item, snapping once within 2
  * pixels. It then paints one upright copy above the item and one turned copy below, spaced by
  * bobOffset.
  */
 private void drawArrow()
 {
     if(arrow.getX() + 2 < pauseMenu.getX() + (pauseMenu.getWidth() - arrow.getWidth()) / 2)
         arrow.move(2, 0);
     else if(arrow.getX() - 2 > pauseMenu.getX() + (pauseMenu.getWidth() - arrow.getWidth()) / 2)
         arrow.move(-2, 0);
     else
         arrow.setPosition(pauseMenu.getX() + (pauseMenu.getWidth() - arrow.getWidth()) / 2,
                                                 pauseMenu.getY() + pauseMenu.getHeight() + bobOffset);
                // The above and below copies differ only in transform and y, so the transform must
                // be reset before each paint.
                arrow.setTransform(Sprite.TRANS_NONE);
      arrow.setPosition(arrow.getX(),
                         pauseMenu.getY() - arrow.getHeight() - bobOffset);
                arrow.paint(graphics);
                arrow.setTransform(Sprite.TRANS_MIRROR_ROT180);
   arrow.setPosition(arrow.getX(),
                         pauseMenu.getY() + pauseMenu.getHeight() + bobOffset);
                arrow.paint(graphics);
 }

 /**
  * Same as drawArrow() but paints onto g, which the wide path needs because its scene is in the
  * offscreen buffer.
  */
 private void drawArrow(Graphics g)
 {
     if(arrow.getX() + 2 < pauseMenu.getX() + (pauseMenu.getWidth() - arrow.getWidth()) / 2)
         arrow.move(2, 0);
     else if(arrow.getX() - 2 > pauseMenu.getX() + (pauseMenu.getWidth() - arrow.getWidth()) / 2)
         arrow.move(-2, 0);
     else
         arrow.setPosition(pauseMenu.getX() + (pauseMenu.getWidth() - arrow.getWidth()) / 2,
                                                 pauseMenu.getY() + pauseMenu.getHeight() + bobOffset);
                arrow.setTransform(Sprite.TRANS_NONE);
      arrow.setPosition(arrow.getX(),
                         pauseMenu.getY() - arrow.getHeight() - bobOffset);
                arrow.paint(g);
                arrow.setTransform(Sprite.TRANS_MIRROR_ROT180);
   arrow.setPosition(arrow.getX(),
                         pauseMenu.getY() + pauseMenu.getHeight() + bobOffset);
                arrow.paint(g);
 }


 /**
  * Draws the boost gauge and also advances the boost, so it must run exactly once per frame.
  */
 private void drawPowerGauge() {
  powerBackground.paint(graphics);
  // Draws boostCharge*frames/300 one-pixel bars rising from the bottom of the background; at a
  // charge of 150 half the bar frames show.
  for(int i = 0; i < boostCharge * powerBar.getFrameSequenceLength() / 300; i++) {
   powerBar.setFrame(powerBar.getFrameSequenceLength() - i - 1);
   powerBar.setPosition(powerBackground.getX(), powerBackground.getY() + powerBackground.getHeight() - i);
   powerBar.paint(graphics);
  }
  // At 299 or more the gauge icon animates to show that a boost can be armed.
  if(boostCharge >= 299)
   powerImage.nextFrame();
  else
   powerImage.setFrame(0);
  powerImage.paint(graphics);

  // Draining costs 5 per frame at a forced speed of 180. Arming at 295 leaves 294, which lasts 58
  // frames before the charge is at or below 5 and savedSpeed comes back.
  if(boostArmed && boostCharge > 0)
  {
   if(boostCharge <= 5)
   {
    boostCharge = 0;
                boostArmed = false;
                cars[0].runSpeed = savedSpeed;
   } else
   {
       // Returning while paused freezes the gauge but still draws it.
       if(MidiPlayer.paused)
           return;

    boostCharge -= 5;
                cars[0].runSpeed = 180;
   }
  } else
  {
   // Recharges only during a live race: 2 per frame up to 298, then 1, so filling from 0 to 300
   // takes 151 frames.
   if(boostCharge < 300 && raceResult == -1) {
       if(boostCharge < 298)
       {
           if(MidiPlayer.paused)
               return;

        boostCharge += 2;
       }
       else
           boostCharge++;
      }
  }
 }

 /**
  * Copy of drawPowerGauge() for the wide path; it changes the same state, so keep both in step.
  */
 private void drawPowerGauge(Graphics g) {
  powerBackground.paint(g);
  for(int i = 0; i < boostCharge * powerBar.getFrameSequenceLength() / 300; i++) {
   powerBar.setFrame(powerBar.getFrameSequenceLength() - i - 1);
   powerBar.setPosition(powerBackground.getX(), powerBackground.getY() + powerBackground.getHeight() - i);
   powerBar.paint(g);
  }
  if(boostCharge >= 299)
   powerImage.nextFrame();
  else
   powerImage.setFrame(0);
  powerImage.paint(g);

  if(boostArmed && boostCharge > 0)
  {
   if(boostCharge <= 5)
   {
    boostCharge = 0;
                boostArmed = false;
                cars[0].runSpeed = savedSpeed;
   } else
   {
       if(MidiPlayer.paused)
           return;

    boostCharge -= 5;
                cars[0].runSpeed = 180;
   }
  } else
  {
   if(boostCharge < 300 && raceResult == -1) {
       if(boostCharge < 298)
       {
           if(MidiPlayer.paused)
               return;

        boostCharge += 2;
       }
       else
           boostCharge++;
      }
  }
 }


 /**
  * Moves the marker down the gap bar in proportion to cars[1].distance over 8000; with a bar 80
  * pixels tall, 2000 puts it 20 pixels down. The marker is hidden at 8000 or more.
  */
 private void drawGapBar() {
  gapBar.paint(graphics);
  gapSelf.paint(graphics);
  if(cars[1].distance < 8000) {
      gapMarker.setPosition(gapMarker.getX(), gapBar.getY() + cars[1].distance *  gapBar.getHeight() / 8000);
   gapMarker.paint(graphics);
  }
 }

 private void drawGapBar(Graphics g) {
  gapBar.paint(g);
  gapSelf.paint(g);
  if(cars[1].distance < 8000) {
      gapMarker.setPosition(gapMarker.getX(), gapBar.getY() + cars[1].distance *  gapBar.getHeight() / 8000);
   gapMarker.paint(g);
  }
 }

 /**
  * Shows one of the four explosion frames per call and holds the player at speed 0 until the
  * animation ends.
  */
 private void drawExplosion() {
  if(explosionFrame < 4) {
   cars[0].runSpeed = 0;
   explosion.setFrame(explosionFrame);
   explosion.paint(graphics);
   explosionFrame++;
  }
 }

 private void drawExplosion(Graphics g) {
  if(explosionFrame < 4) {
   cars[0].runSpeed = 0;
   explosion.setFrame(explosionFrame);
   explosion.paint(g);
   explosionFrame++;
  }
 }



 /**
  * Prints timeLeft as a column of five glyphs stacked upward from the bottom right: minute tens,
  * minute units, separator, second tens and second units. At 135 the frames are 0, 2, 10, 1 and 5.
  */
 private void drawTimer()
 {
     timeLabel.setPosition(360 - timeLabel.getWidth() - 3,
                                360 - timeDigits.getHeight() * 13 / 3 - timeLabel.getHeight());
  timeLabel.paint(graphics);

  timeDigits.setFrame((timeLeft / 60) / 10);
    timeDigits.setPosition(360 - timeDigits.getWidth() - 3, 360 - timeDigits.getHeight() * 13 / 3);
  timeDigits.paint(graphics);

  // Not reduced mod 10; this matches the units digit only while timeLeft stays below 600.
  timeDigits.setFrame(timeLeft / 60);
    timeDigits.setPosition(360 - timeDigits.getWidth() - 3, 360 - timeDigits.getHeight() * 10 / 3);
  timeDigits.paint(graphics);

  timeDigits.setFrame(10);
    timeDigits.setPosition(360 - timeDigits.getWidth() - 3, 360 - timeDigits.getHeight() * 8 / 3);
  timeDigits.paint(graphics);

  timeDigits.setFrame((timeLeft % 60) / 10);
    timeDigits.setPosition(360 - timeDigits.getWidth() - 3, 360 - timeDigits.getHeight() * 2);
  timeDigits.paint(graphics);

  timeDigits.setFrame((timeLeft % 60) % 10);
    timeDigits.setPosition(360 - timeDigits.getWidth() - 3, 360 - timeDigits.getHeight());
  timeDigits.paint(graphics);
 }

 /**
  * Copy of drawTimer() painting onto g.
  */
 private void drawTimer(Graphics g)
 {
     timeLabel.setPosition(360 - timeLabel.getWidth() - 3,
                                360 - timeDigits.getHeight() * 13 / 3 - timeLabel.getHeight());
  timeLabel.paint(g);

  timeDigits.setFrame((timeLeft / 60) / 10);
    timeDigits.setPosition(360 - timeDigits.getWidth() - 3, 360 - timeDigits.getHeight() * 13 / 3);
  timeDigits.paint(g);

  timeDigits.setFrame(timeLeft / 60);
    timeDigits.setPosition(360 - timeDigits.getWidth() - 3, 360 - timeDigits.getHeight() * 10 / 3);
  timeDigits.paint(g);

  timeDigits.setFrame(10);
    timeDigits.setPosition(360 - timeDigits.getWidth() - 3, 360 - timeDigits.getHeight() * 8 / 3);
  timeDigits.paint(g);

  timeDigits.setFrame((timeLeft % 60) / 10);
    timeDigits.setPosition(360 - timeDigits.getWidth() - 3, 360 - timeDigits.getHeight() * 2);
  timeDigits.paint(g);

  timeDigits.setFrame((timeLeft % 60) % 10);
    timeDigits.setPosition(360 - timeDigits.getWidth() - 3, 360 - timeDigits.getHeight());
  timeDigits.paint(g);
 }

 /**
  * Advances one tick. While paused, only menu input runs. During the race the cars, rivals,
  * collisions and steering advance. After the result it slows to a stop and waits for a key. The
  * road geometry, hazard and frame delay are then updated.
  */
 private void updateGame() {
  if(MidiPlayer.paused)
  {
      updateMenu();
   return;
  }

  if(raceResult == -1) {
   // A landmine crash freezes the player's own acceleration and curve drift until crashTicks runs
   // out.
   if(crashTicks == 0) {
       cars[0].acceleration();
    cars[0].applyCurvature();
   }

   cars[1].acceleration();
   // The target car only follows the curve when it is not being knocked sideways by a collision.
   if(cars[1].slideSteps == 0)
       cars[1].adjustToCurve();

   cars[1].applyCurvature();
   cars[1].advance(cars[0].runSpeed);
   // Outside the pause menu, updateMenu reads steering and boost keys.
   updateMenu();

   for(int i = 0; i < 4; i++) {
    rivals[i].advance(cars[0].runSpeed);
    rivals[i].steer();
   }
   // The player against target check runs before the rival checks, so the target's sprite index
   // from the last draw is still current.
   checkPlayerCollision();
   updateRivals();
  } else {
   // Slows 15 per tick: from 100 it goes 85, 70, 55, 40, 25, 10 and then 0.
   if(cars[0].runSpeed > 15)
   {
       cars[0].runSpeed -= 15;
   }
      else
    cars[0].runSpeed = 0;
   cars[1].runSpeed = cars[0].runSpeed;
   // Any key leaves the result screen, but only once the banner has finished sliding to the
   // centre.
   if(GameView.activeKey != 0 && resultBanner.getX() <=
                                   ((360 - resultBanner.getWidth()) / 2) && phase < 3)
   {
       phase = 3;
    phaseTimer = 0;
   }
  }

  if(crashTicks != 0)
      cars[0].runSpeed = 0;

  if(cars[0].runSpeed > 0) {
   stripePhase += 2;
   // Resetting to -6 and passing 0 each call advanceTrack, so the track moves two cells per six
   // moving ticks.
   if(stripePhase > 5) {

    stripePhase = -6;
                cars[0].advanceTrack();
   } else
    if(stripePhase == 0)
        cars[0].advanceTrack();

   // Column 4 of the current track cell scrolls the backdrop: positive values move it up by 5 +
   // speed/30, negative values down by 5 + speed/10.
   if(mapData.valueAt(cars[0].trackIndex, 4) > 0)
    scrollY -= 5 + cars[0].runSpeed/30;
   else
    if(mapData.valueAt(cars[0].trackIndex, 4) < 0)
     scrollY += 5 + cars[0].runSpeed/10;

   // The sign from compareAt on column 5 raises or lowers both far rail points by 15 per tick.
   if(mapData.compareAt(cars[0].trackIndex, 5) > 0) {
    leftRail[0].moveY(15);
    rightRail[0].moveY(15);
   } else if(mapData.compareAt(cars[0].trackIndex, 5) < 0) {
    leftRail[0].moveY(-15);
    rightRail[0].moveY(-15);
   }
   // Wrapping by one backdrop period keeps scrollY within the tiling that drawScene paints.
   if(scrollY <= -320)
    scrollY += 320;
   else if(scrollY >= 320)
    scrollY -= 320;
  }

  // Near edges shift against the player's lateral x: at x = 10 the left edge moves to -40 - 30 =
  // -70 and the right to -70 + 440 = 370.
  leftRail[1].setY(((360 - roadNearWidth) / 2) -
          cars[0].x * perspectiveStep);
  rightRail[1].setY(leftRail[1].y + roadNearWidth);

  // Column 5 of the track cell bends the road by 40 pixels per unit, shifting both targets the
  // same way.
  leftTarget =
          railYAt(leftRail[0], leftRail[1], 105)
          - 5 - mapData.valueAt(cars[0].trackIndex, 5) * 40;
  rightTarget =
          railYAt(rightRail[0], rightRail[1], 105)
          + 5 - mapData.valueAt(cars[0].trackIndex, 5) * 40;
  // Only the left control point is compared; both move 4 pixels together and snap to their own
  // targets when close.
  if(leftRail[2].getY() != leftTarget) {
   if(leftRail[2].getY() - 4 > leftTarget)
   {
    leftRail[2].moveY(-4);
                rightRail[2].moveY(-4);
   }
   else if(leftRail[2].getY() + 4 < leftTarget)
   {
    leftRail[2].moveY(4);
                rightRail[2].moveY(4);
   }
   else
   {
    leftRail[2].setY(leftTarget);
                rightRail[2].setY(rightTarget);
   }
  }

  // Hazards appear only from stage 2 onward and only while the race is undecided.
  if(stage > 1 && raceResult == -1) {
   if(hazardX < -50)
   {
    // nextInt()%150 lies in -149..149. For stage 2 only 148 and 149 pass; stage 4 also admits 146
    // and 147.
    hazardRoll = random.nextInt()%150;
    if(hazardRoll > 149 - stage) {
     // A new hazard appears at the target car's depth, capped at 115, and in its lane.
     if(cars[1].depth > 120)
      hazardX = 115;
     else
      hazardX = cars[1].depth;
     hazardOffset = cars[1].x;
    }
   } else {
    // The hazard closes 5 pixels a tick below speed 100, or speed/20 above it.
    if(cars[0].runSpeed < 100)
        hazardX -= 5;
       else
        hazardX -= cars[0].runSpeed / 20;

    // A landmine explodes, resets the hazard and, unless boosting, wrecks the player for 15
    // frames. Sand only cuts speed to 30 when not boosting.
    if(hazard.collidesWith(playerCar, true))
    {
     if(stage == 4) {
      explosion.setPosition(hazard.getX(), hazard.getY());
      hazardX = -20;
      hazard.setPosition(-50, 0);
      explosionFrame = 0;
      if(!boostArmed)
      {
          crashTicks = 15;
       cars[0].runSpeed = 0;
      }

     } else
     {
      if(!boostArmed)
       cars[0].runSpeed = 30;
     }

    }
   }
  }

  // Higher speed means a shorter frame delay
  if(cars[0].runSpeed != 0)
      frameDelay = 185 - cars[0].runSpeed;
  else
      frameDelay = 30;

  // Four or more idle ticks force the 30 ms delay whatever the speed.
  if(idleTicks >= 4)
   frameDelay = 30;
 }


 /**
  * Handles all key input. While paused it drives the menu by menuState and returns. Otherwise it
  * steers, arms the boost and opens the menu on key -7. A 360-wide display steers with up and
  * down, and a wider one with left and right.
  */
 private void updateMenu()
 {

  if(MidiPlayer.paused)
  {
      // On the help page only key -7 leaves; clearing activeKey stops the same press from pausing
      // again.
      if(menuState == 1)
   {
       if(GameView.activeKey == -7)
       {
        menuState = 0;
        GameView.activeKey = 0;
       }
              return;
   } else if(menuState == 2)
                    {
       // Each volume press moves 20 within 0..100. The key flag is cleared so one press counts
       // once, and fire returns to the menu.
       if(app.getWidth() != 360)
       {
           if(GameView.leftKeyDown)
        {
         System.out.println("1111111");
      if(GameView.volume > 0)
       GameView.volume -= 20;
      GameView.leftKeyDown = false;
     }
     if(GameView.rightKeyDown)
     {
         System.out.println("22222222");
      if(GameView.volume < 100)
       GameView.volume += 20;
      GameView.rightKeyDown = false;
     }

     if(GameView.fireKeyDown)
     {
      menuState = 0;
      GameView.fireKeyDown = false;
     }
     // Applied every pass so the player hears the change at once.
     GameView.music.setVolume(GameView.volume);
       }
       else
       {

        if(GameView.upKeyDown)
        {
         System.out.println("1111111");
      if(GameView.volume > 0)
       GameView.volume -= 20;
      GameView.upKeyDown = false;
     }
     if(GameView.downKeyDown)
     {
         System.out.println("22222222");
      if(GameView.volume < 100)
       GameView.volume += 20;
      GameView.downKeyDown = false;
     }

     if(GameView.fireKeyDown)
     {
      menuState = 0;
      GameView.fireKeyDown = false;
     }
     GameView.music.setVolume(GameView.volume);
       }

      return;
  } else if(menuState == 3)
  {
   // Either direction key toggles the yes/no choice.
   if(app.getWidth() != 360)
   {
    if(GameView.leftKeyDown)
    {
           System.out.println("1111111");

     if(yesSelected)
      yesSelected = false;
     else
      yesSelected = true;
     GameView.leftKeyDown = false;
    }
    if(GameView.rightKeyDown)
    {
           System.out.println("22222222");
     if(yesSelected)
      yesSelected = false;
     else
      yesSelected = true;
     GameView.rightKeyDown = false;
    }

   }
   else
   {
       if(GameView.upKeyDown)
    {
           System.out.println("1111111");
     if(yesSelected)
      yesSelected = false;
     else
      yesSelected = true;
     GameView.upKeyDown = false;
    }
    if(GameView.downKeyDown)
    {
           System.out.println("22222222");
     if(yesSelected)
      yesSelected = false;
     else
      yesSelected = true;
     GameView.downKeyDown = false;
    }
   }

   // Yes starts the fade-out with paused still set, which runLoop later maps to mode 2; no returns
   // to the item row.
   if(GameView.fireKeyDown) {
    if(MidiPlayer.paused) {
     if(yesSelected) {
      phase = 3;
      phaseTimer = 0;
     } else {
      menuState = 0;
     }
    }
    GameView.fireKeyDown = false;
   }
   GameView.music.setVolume(GameView.volume);
   return;
  } else if(menuState == 0) {
            // Steps menuIndex through 0..3 with wrap-around.
            if(app.getWidth() != 360)
            {
                if(GameView.upKeyDown) {
       menuIndex++;
       if(menuIndex > 3)
           menuIndex = 0;
       GameView.upKeyDown = false;
      }
      if(GameView.downKeyDown) {
       menuIndex--;
       if(menuIndex < 0)
           menuIndex = 3;
       GameView.downKeyDown = false;
      }
            }
            else
            {
                if(GameView.rightKeyDown) {
       menuIndex++;
       if(menuIndex > 3)
           menuIndex = 0;
       GameView.rightKeyDown = false;
      }
      if(GameView.leftKeyDown) {
       menuIndex--;
       if(menuIndex < 0)
           menuIndex = 3;
       GameView.leftKeyDown = false;
      }
            }

  }
  // Only state 0 reaches here, since the other states return first. 0 opens the quit dialog, 1 and
  // 2 toggle help and volume, and 3 resumes the music.
  if(GameView.fireKeyDown) {
   switch(menuIndex)
   {
   case 0:  // quit confirmation
       menuState = 3;
    break;
   case 1:   // help page
       if(menuState != 1)
       {
        menuState = 1;
       } else
        menuState = 0;
    break;
   case 2:  // volume
       if(menuState != 2)
       {
        menuState = 2;
       } else
        menuState = 0;
    break;
   case 3:   // resume
       if(MidiPlayer.paused)
       {
        MidiPlayer.paused = false;
        if(GameView.music != null)
            GameView.music.play();
       }
    break;
   default:
    break;
   }
   GameView.fireKeyDown = false;
  }

  // Driving input is skipped while paused.
  return;
  }

  if(app.getWidth() != 360)
  {
      // Steering is locked while the player is being knocked sideways. A steer also nudges the
      // backdrop 1 pixel the opposite way.
      if(cars[0].slideSteps == 0)
      {
          if(GameView.leftKeyDown)
          {
              cars[0].steer(-1);
              scrollY++;
          }
          if(GameView.rightKeyDown)
          {
              cars[0].steer(1);
              scrollY--;
          }
          if(!GameView.leftKeyDown && !GameView.rightKeyDown)
              cars[0].steer(0);
      }
      if(GameView.fireKeyDown)
      {
          // Arming needs a nearly full gauge of 295. Taking 1 off keeps the recharge branch from
          // topping it up before the drain starts.
          if(boostCharge >= 295)
          {
              savedSpeed = cars[0].runSpeed;
              boostArmed = true;
              boostCharge--;
          }
          // Clearing activeKey stops the press from also ending the result screen or pausing.
          GameView.activeKey = 0;
      }
  }
  else
  {
      if(cars[0].slideSteps == 0)
      {
          if(GameView.upKeyDown)
          {
              cars[0].steer(-1);
              scrollY++;
          }
          if(GameView.downKeyDown)
          {
              cars[0].steer(1);
              scrollY--;
          }
          if(!GameView.upKeyDown && !GameView.downKeyDown)
              cars[0].steer(0);
      }
      if(GameView.fireKeyDown)
      {
          if(boostCharge >= 295)
          {
              savedSpeed = cars[0].runSpeed;
              boostArmed = true;
              boostCharge--;
          }
          GameView.activeKey = 0;
      }
  }

  // key code -7 opens the pause menu
  if(GameView.activeKey == -7)
  {
      // Stops the music; drawScene then shows the menu and updateGame routes input to it.
      MidiPlayer.paused = true;
      if(GameView.music != null)
          GameView.music.stop();
  }
 }

  Sprite pauseMenu;
  Sprite helpText;
  boolean vibrateEnabled;
  Sprite arrow;
  /**
   * Vertical bob of the menu arrow, 0 to 10 pixels.
   */
  int bobOffset;
  boolean bobUp;
  /**
   * Selected item: 0 quit, 1 help, 2 volume, 3 resume.
   */
  int menuIndex;
  /**
   * Horizontal offset of the item row: 50 at rest, -150 when the help page is showing.
   */
  int menuSlide;
  /**
   * 0 item row, 1 help page, 2 volume, 3 quit confirmation.
   */
  int menuState;
  Sprite volumeBg;
  Sprite volumeBar;
 /**
  * Resolves ramming between player and target car. A hit only counts when the target is at its
  * nearest scale (depth 35 or less) and the cooldown is clear. It knocks both cars apart, damages
  * the target and may end the race in a win.
  */
 private void checkPlayerCollision() {
  if(playerCar.collidesWith(npcCars[cars[1].spriteIndex], true)) {
      if(cars[1].spriteIndex >= 5 && collisionCooldown == 0)
   {
          // The flag keeps the result of vibrate, so a failed vibrate turns later vibration off.
          if(vibrateEnabled)
              vibrateEnabled = GameView.display.vibrate(300);

      // Lateral gap between centres; the nearest-scale sprite npcCars[5] is used, since only it
      // can collide here.
      int yOffset = playerCar.getY() - npcCars[5].getY() + (playerCar.getHeight() - npcCars[5].getHeight()) / 2;
      // A gap of 45 gives 3 slide steps each. Because it is over 30, rates 2 and 1 then move the
      // player to 5 and the target to 1.
      cars[0].slideSteps = Math.abs(yOffset) / 15;
      cars[1].slideSteps = Math.abs(yOffset) / 15;
      if(yOffset > 30) {

       cars[0].slideSteps += (cars[1].rate -
               cars[0].rate) * 2;
       cars[1].slideSteps += (cars[0].rate -
               cars[1].rate) * 2;
      } else
      if(cars[0].rate > cars[1].rate)
       cars[1].slideSteps += (cars[0].rate - cars[1].rate) * 2;
      else if(cars[0].rate < cars[1].rate)
       cars[0].slideSteps += (cars[1].rate -  cars[0].rate) * 2;

      // A hit within 15 pixels of depth pushes only the target, by 2; otherwise each car is pushed
      // by 5 plus the other's rate.
      if(Math.abs((playerCar.getX() + playerCar.getWidth() / 2) -
       (npcCars[5].getX() + npcCars[5].getWidth() / 2)) <= 15)
      {
           cars[0].pushSteps = 0;
        cars[1].pushSteps = 2;
      } else
      {

          cars[0].pushSteps = 5 + cars[1].rate;
       cars[1].pushSteps = 5 + cars[0].rate;
      }
      // Damage falls with lateral gap: at 20 pixels it is 80 + 28 = 108.
      health -= 100 -(Math.abs(playerCar.getY() - npcCars[5].getY()));
      health -= 30 -(Math.abs(playerCar.getY() - npcCars[5].getY())) / 10;
      // Ramming while boosting cancels the boost and costs the target the remaining charge plus
      // 100, leaving the gauge at 10.
      if(boostArmed) {
       boostArmed = false;
       cars[0].runSpeed = savedSpeed;
       health -= boostCharge + 100;
       boostCharge = 10;
      }
         // Health below zero wins once: banner, explosion and a stage-specific wreck are set up,
         // the win is saved and the next stage is unlocked up to stage 4.
         if(health < 0)
      {
          if(raceResult == -1)
          {
               if(resultBanner == null  && raceResult == -1) {
                   resultBanner = app.spriteLoader.createSprite("/win.png");
                   resultBanner.setPosition(360,
                                                                                             (360 - resultBanner.getHeight()) / 2);
                   // Centres the explosion vertically on the target car's current scaled sprite.
                   explosion.setPosition(npcCars[cars[1].spriteIndex].getX(),
                                              npcCars[cars[1].spriteIndex].getY() +
                                              (npcCars[cars[1].spriteIndex].getHeight() - explosion.getHeight()) / 2);
                   boomCar = app.spriteLoader.createSprite("/boomcar_0" +
                                                                  stage
                                              + ".png");
                   boomCar.setPosition(npcCars[cars[1].spriteIndex].getX(), npcCars[cars[1].spriteIndex].getY());
                   explosionFrame = 0;
               }
            raceResult = 1;
                     stopMusic();
                     GameView.music = new MidiPlayer("/pass.mid", "audio/midi");
                   playMusic(1);
                   GameView.scoreStore.saveScore(1, stage);
             if( GameView.stageIndex != 4)
             GameView.stageIndex++;
          }
          // Clamped so the health bar never gets a negative height.
          health = 0;
      }
      // Flipping one car's slide sends the two cars in opposite lateral directions.
      if(yOffset > 0)
       cars[1].slideSteps *= -1;
      else
       cars[0].slideSteps *= -1;
      // A target behind the player ends up 5 slower. Otherwise the player drops to 5 below the
      // target, the target gains 5 speed and 120 distance, and the player's push is reversed.
      if(cars[1].distance < 0) {
       cars[1].runSpeed = cars[0].runSpeed - 5;
       cars[1].pushSteps *= -1;
      } else {
       cars[0].runSpeed = cars[1].runSpeed - 5;
       cars[1].runSpeed += 5;
       cars[0].pushSteps *= -1;
       cars[1].distance += 120;
      }
      cars[1].setDrift(cars[0].x);
      // Six calls must pass before the next ram counts.
      collisionCooldown = 6;
      // Places the player's spark at the middle of the overlap of the two sprites.
      centerBetween(hitEffects[0], playerCar, npcCars[cars[1].spriteIndex]);
      System.gc();
     }
    }
  // Motion is applied every tick whether or not a hit happened, so slides and pushes play out over
  // the following frames.
  cars[0].applyMotion();
  cars[1].applyMotion();

  if(collisionCooldown > 0)
   collisionCooldown--;
 }

 /**
  * Resolves a rival touching either the player or the target car; effectIndex is the rival's
  * number, so its spark uses slot effectIndex + 1.
  */
 private void resolveRivalHit(int effectIndex, Rival rival, CarPhysics car, Sprite rivalCar, Sprite carSprite)
 {
  if(rivalCar.collidesWith(carSprite, true))
  {
   // Difference between vertical centres, which is the lateral gap on this sideways road.
   int yOffset = (rivalCar.getY() + rivalCar.getHeight() / 2) - (carSprite.getY() + carSprite.getHeight() / 2);
   rival.slideSteps = 5 + car.rate * 2;
   // The car slides 2 minus its rate, never below 0: rate 1 gives 1, rate 3 gives 0.
   car.slideSteps = 2;
   if(car.slideSteps < car.rate)
    car.slideSteps = 0;
   else
    car.slideSteps -= car.rate;
   if(Math.abs(rivalCar.getY() - carSprite.getY()) / 10 <= 12)
   {
    // Closer hits push harder: a 40-pixel offset gives (12 - 4)/2 = 4 steps each; beyond the range
    // both get 2.
    rival.pushSteps = (12 - Math.abs(yOffset) / 10) / 2;
        car.pushSteps = (12 - Math.abs(yOffset) / 10) / 2;
   } else
   {
    rival.pushSteps = 2;
        car.pushSteps = 2;
   }
   if(yOffset > 0)
    car.slideSteps *= -1;
   else
    rival.slideSteps *= -1;
   // A car behind the rival throws it 50 + 10*rate ahead and loses 5 speed; a car ahead drops the
   // rival back 75.
   if(car.distance < rival.distance) {
    rival.distance += 50 + 10 *  car.rate;
    car.pushSteps *= -1;
    car.runSpeed -= 5;
   } else
   {
    rival.distance -= 75;
    rival.pushSteps *= -1;

   }
   // Only the player's hits show a spark, vibrate and add 20 to the boost gauge, capped at 300.
   if(car != cars[1]) {
    centerBetween(hitEffects[effectIndex + 1], rivalCar, carSprite);
               if(vibrateEnabled)
               vibrateEnabled = GameView.display.vibrate(300);
       if(boostCharge < 275)
        boostCharge += 20;
       else
        boostCharge = 300;
   }
  }
 }

 /**
  * Knocks two rivals apart, but only on a pixel collision while the player is neither sliding nor
  * being pushed.
  */
 private void resolveRivalCollision(Rival rivalA, Rival rivalB, Sprite spriteA, Sprite spriteB)
 {
  if(Math.abs(spriteA.getX() - spriteA.getX()) < spriteA.getWidth() &&
                        Math.abs(spriteA.getY() - spriteA.getY()) < spriteA.getHeight())
  {
   if(spriteA.collidesWith(spriteB, false) && ((cars[0].slideSteps + cars[0].pushSteps) == 0))
   {
    // The gap is divided by 10 rather than 15, so rivals slide farther than the player does in
    // checkPlayerCollision.
    int yOffset = spriteA.getY() - spriteB.getY() + (spriteA.getHeight() -  spriteB.getHeight()) / 2;
    rivalA.slideSteps = Math.abs(yOffset)/10;
                rivalB.slideSteps = Math.abs(yOffset)/10;
    if(Math.abs(spriteA.getY() - spriteB.getY()) / 10 <= 12)
    {
     rivalA.pushSteps = (12 - Math.abs(yOffset) / 10) / 2;
         rivalB.pushSteps = (12 - Math.abs(yOffset) / 10) / 2;
    } else
    {
     rivalA.pushSteps = 0;
         rivalB.pushSteps = 0;
    }
    if(yOffset > 0)
     rivalB.slideSteps *= -1;
    else
     rivalA.slideSteps *= -1;
    // The rival behind drops to 20 below the other's speed and has its push reversed.
    if(rivalB.distance < rivalA.distance)
    {
     rivalB.speed = rivalA.speed - 20;
         rivalB.pushSteps *= -1;
    } else
    {
     rivalA.speed = rivalB.speed - 20;
         rivalA.pushSteps *= -1;
    }
   }
  }
 }


 /**
  * Checks only rivals near the front of the view, depth -35 to 120 and lateral -75 to 75. Each
  * pair is tested once, then each rival against the player and, when the target is nearer than
  * 115, against the target.
  */
 private void updateRivals() {
  for(int i = 0; i < 4; i++) {
   if(rivals[i].depth < 120 && rivals[i].depth > -35 &&
                                   rivals[i].sideOffset < 75 && rivals[i].sideOffset > -75) {
       for( int j = i + 1; j < 4; j++)
           resolveRivalCollision(rivals[i], rivals[j], otherCars[i][rivals[i].spriteIndex], otherCars[j][rivals[j].spriteIndex]);

    resolveRivalHit(i, rivals[i], cars[0], otherCars[i][rivals[i].spriteIndex], playerCar);
    if(cars[1].depth < 115)
     resolveRivalHit(i, rivals[i], cars[1], otherCars[i][rivals[i].spriteIndex], npcCars[cars[1].spriteIndex]);

    // Slides are applied only to rivals inside the window, so a rival that leaves it keeps any
    // slide left over.
    rivals[i].applySlide();
   }
  }
 }

 /**
  * Ticks left before another player-to-target ram can count.
  */
 private int collisionCooldown;


 /**
  * Shows target from frame 0, centred on the overlap of the two sprites. With first at y 100 and
  * second at y 120, both 40 high, the overlap runs 120 to 140 and its centre is 130.
  */
 private void centerBetween(Sprite target, Sprite first, Sprite second) {
  if(target != null)
   {
      target.setVisible(true);
      target.setFrame(0);
      int down;
      if(first.getY() + first.getHeight() < second.getY() + second.getHeight())
          down = first.getY() + first.getHeight();
       else
           down = second.getY() + second.getHeight();
      int top;
      if(first.getY() < second.getY())
          top = second.getY() + (down - second.getY()) / 2;
       else
           top = first.getY() + (down - first.getY()) / 2;

   // The y is set first with a placeholder x, and the x step keeps the y by reading it back.
   target.setPosition(0, top -  target.getHeight()/2);

   int right;
      if(first.getX() + first.getWidth() < second.getX() + second.getWidth())
          right = first.getX() +  first.getWidth();
           else
               right = second.getX() + second.getWidth();
      int left;
      if(first.getX() < second.getX())
          left = second.getX() + (right - second.getX()) / 2;
       else
           left = first.getX() + (right - first.getX()) / 2;

   target.setPosition(left - target.getWidth()/2, target.getY());

  }
 }


 /**
  * Y on the straight line through near and far at column x, used only with near.x = 0. At init the
  * left rail gives (120+40)*105/120 - 40 = 100.
  */
 private int railYAt(Point far, Point near, int x) {

  return (far.getY() - near.getY()) * (x - near.getX()) /  (far.getX() + near.getX()) + near.getY();
 }

 /**
  * Picks the stripe offset and starting colour from stripePhase, then draws six segments whose
  * stripe spacing grows toward the viewer. Phases -6, -4 and -2 map to 0, 2 and 4 starting dark;
  * phases 0, 2 and 4 start light.
  */
 private void drawRoad() {
  int laneBand = stripePhase;
  if(laneBand < 0) {
    if(laneBand == -6)
        laneBand = 0;
    else
        laneBand += 6;
   stripeFlip = false;
  } else {
      if(laneBand == 0)
      {
          laneBand = 0;
      }
   stripeFlip = true;
  }
  // In segment k the colour flips (laneBand+1)*k - 1 rows in. With laneBand 2 in segment 3, the 8
  // rows from 18 to 25 count down and row 26 flips and paints a light.
  lightCountdown = (laneBand + 1) * 1 - 1;
  // Segments cover rows 0-5, 6-17, 18-35, 36-59, 60-89 and 90-121. Each is long enough for exactly
  // one flip, since the countdown then resets to 100.
  drawRoadSegment(0, 6, 1);
  lightCountdown = (laneBand + 1) * 2 - 1;
  drawRoadSegment(6, 18, 2);
  lightCountdown = (laneBand + 1) * 3 - 1;
  drawRoadSegment(18, 36, 3);
  lightCountdown = (laneBand + 1) * 4 - 1;
  drawRoadSegment(36, 60, 4);
  lightCountdown = (laneBand + 1) * 5 - 1;
  drawRoadSegment(60, 90, 5);
  lightCountdown = (laneBand + 1) * 6 - 1;
  drawRoadSegment(90, horizonX + 2, 6);
 }

 /**
  * Copy of drawRoad() for the wide path.
  */
 private void drawRoad(Graphics g) {
  int laneBand = stripePhase;
  if(laneBand < 0) {
    if(laneBand == -6)
        laneBand = 0;
    else
        laneBand += 6;
   stripeFlip = false;
  } else {
      if(laneBand == 0)
      {
          laneBand = 0;
      }
   stripeFlip = true;
  }
  lightCountdown = (laneBand + 1) * 1 - 1;
  drawRoadSegment(0, 6, 1, g);
  lightCountdown = (laneBand + 1) * 2 - 1;
  drawRoadSegment(6, 18, 2, g);
  lightCountdown = (laneBand + 1) * 3 - 1;
  drawRoadSegment(18, 36, 3, g);
  lightCountdown = (laneBand + 1) * 4 - 1;
  drawRoadSegment(36, 60, 4, g);
  lightCountdown = (laneBand + 1) * 5 - 1;
  drawRoadSegment(60, 90, 5, g);
  lightCountdown = (laneBand + 1) * 6 - 1;
  drawRoadSegment(90, horizonX + 2, 6, g);
 }

 /**
  * Draws rows from segmentStart to segmentEnd, each a 2-pixel column at x = horizonX - row. Edges
  * come from both rail curves; only even rows are filled, which gives the 2-pixel width.
  */
 private void drawRoadSegment(int segmentStart, int segmentEnd, int lightIndex) {
  for(int row = segmentStart; row < segmentEnd; row++) {
   interpolateRail(leftRail[0], leftRail[1],
                                   leftRail[2], row, horizonX);
   leftEdge.setPosition(interpX, interpY);
   interpolateRail(rightRail[0], rightRail[1],
                                   rightRail[2], row, horizonX);
   rightEdge.setPosition(interpX, interpY);
   if(lightCountdown <= 0)
   {
    // The reset to 100 exceeds every segment's length, so each segment flips once and the next
    // drawRoad call sets a new count.
    lightCountdown = 100;
    stripeFlip = !stripeFlip;
    if(stripeFlip) {

        // Lights alternate sides: after a flip to light they stand turned above the left shoulder,
        // otherwise upright below the right one.
        roadLights[lightIndex - 1].setTransform(Sprite.TRANS_MIRROR_ROT180);

        roadLights[lightIndex -1].setPosition(horizonX - row, leftEdge.getY() -
                5 - 60 * row / horizonX);
     roadLights[lightIndex - 1].paint(graphics);
    } else {

        roadLights[lightIndex - 1].setTransform(Sprite.TRANS_NONE);

        roadLights[lightIndex -1].setPosition(horizonX - row, rightEdge.getY() + (5 + 60 * row / horizonX) - roadLights[lightIndex - 1].getHeight());
     roadLights[lightIndex - 1].paint(graphics);
    }
   }
   else
    lightCountdown--;

   if(stripeFlip)
    graphics.setColor(mapData.lightColor[0], mapData.lightColor[1],  mapData.lightColor[2]);
   else
    graphics.setColor(mapData.accentColor[0], mapData.accentColor[1], mapData.accentColor[2]);

   // Shoulder band, widened by 5 + 60*row/120 on each side. At row 60 with the starting rails it
   // spans y 30 to 330 around a road from 65 to 295.
   if(row % 2 == 0)
    graphics.fillRect(horizonX - row, leftEdge.getY() - 5 - 60 * row / horizonX, 2,
     (rightEdge.getY() - leftEdge.getY() + (5 + 60 * row / horizonX) * 2));

   if(stripeFlip)
    graphics.setColor(mapData.midColor[0], mapData.midColor[1], mapData.midColor[2]);
   else
    graphics.setColor(mapData.darkColor[0], mapData.darkColor[1],  mapData.darkColor[2]);

   // Road surface between the edges, drawn over the shoulder band.
   if(row % 2 == 0)
    graphics.fillRect(horizonX - row, leftEdge.getY(), 2, rightEdge.getY() - leftEdge.getY());

   // In dark bands the colour stays the road colour, so the centre mark shows only as white dashes
   // in light bands.
   if(stripeFlip)
    graphics.setColor(255, 255, 255);

   // Centre mark 8 + 16*row/120 pixels long: 8 at the horizon, 16 at row 60 (y 172 to 188).
   if(row % 2 == 0)
    graphics.fillRect(horizonX - row, (leftEdge.getY() + rightEdge.getY()) / 2 -
     (8 + 16 * row / horizonX) / 2, 2, (8 + 16 * row / horizonX));
  }
 }

 /**
  * Copy of drawRoadSegment() for the wide path.
  */
 private void drawRoadSegment(int segmentStart, int segmentEnd, int lightIndex, Graphics g) {
  for(int row = segmentStart; row < segmentEnd; row++) {
   interpolateRail(leftRail[0], leftRail[1],
                                   leftRail[2], row, horizonX);
   leftEdge.setPosition(interpX, interpY);
   interpolateRail(rightRail[0], rightRail[1],
                                   rightRail[2], row, horizonX);
   rightEdge.setPosition(interpX, interpY);
   if(lightCountdown <= 0)
   {
    lightCountdown = 100;
    stripeFlip = !stripeFlip;
    if(stripeFlip) {

      roadLights[lightIndex - 1].setTransform(Sprite.TRANS_MIRROR_ROT180);

      roadLights[lightIndex - 1].setPosition(horizonX - row,
              leftEdge.getY() - 5 - 60 * row / horizonX);
     roadLights[lightIndex - 1].paint(g);
    } else {

      roadLights[lightIndex - 1].setTransform(Sprite.TRANS_NONE);

      roadLights[lightIndex - 1].setPosition(horizonX - row,
              rightEdge.getY() + (5 + 60 * row / horizonX) -
              roadLights[lightIndex - 1].getHeight());
     roadLights[lightIndex - 1].paint(g);
    }
   }
   else
    lightCountdown--;

   if(stripeFlip)
    g.setColor(mapData.lightColor[0],
     mapData.lightColor[1], mapData.lightColor[2]);
   else
    g.setColor(mapData.accentColor[0],
     mapData.accentColor[1], mapData.accentColor[2]);

   if(row % 2 == 0)
    g.fillRect(horizonX - row,
     leftEdge.getY() - 5 - 60 * row / horizonX, 2,
     (rightEdge.getY() - leftEdge.getY() + (5 + 60 * row / horizonX) * 2));

   if(stripeFlip)
    g.setColor(mapData.midColor[0],
     mapData.midColor[1], mapData.midColor[2]);
   else
    g.setColor(mapData.darkColor[0],
     mapData.darkColor[1], mapData.darkColor[2]);

   if(row % 2 == 0)
    g.fillRect(horizonX - row, leftEdge.getY(), 2, rightEdge.getY() - leftEdge.getY());

   if(stripeFlip)
    g.setColor(255, 255, 255);

   if(row % 2 == 0)
    g.fillRect(horizonX - row, (leftEdge.getY() + rightEdge.getY()) / 2 - (8 + 16 * row / horizonX) / 2, 2, (8 + 16 * row / horizonX));
  }
 }

 /**
  * Draws the hazard once it is past x -10, on the road row for its depth. hazardOffset places it
  * across the road as cars do, and the frame switches at the depth scales.
  */
 private void drawHazard() {
  if(hazardX > -10)
  {
   interpolateRail(leftRail[0], leftRail[1],
                                   leftRail[2], 120 - hazardX, horizonX);
   leftEdge.setPosition(interpX, interpY);
   interpolateRail(rightRail[0], rightRail[1],
                                   rightRail[2], 120 - hazardX, horizonX);
   rightEdge.setPosition(interpX, interpY);
   // Same lateral formula as in drawCars: an offset of 0 centres the hazard between the edges.
   int obstacleY = leftEdge.y - hazard.getHeight() / 2 +(rightEdge.y - leftEdge.y) * (50 + hazardOffset) / 100;
   if(spriteIndexAt(120 - hazardX) == 5)
       hazard.setFrame(2);
      else if(spriteIndexAt(120 - hazardX) > 1)
          hazard.setFrame(1);
         else
       hazard.setFrame(0);
   hazard.setPosition(hazardX, obstacleY);
   hazard.paint(graphics);
  }
 }

 private void drawHazard(Graphics g) {
  if(hazardX > -10)
  {
   interpolateRail(leftRail[0], leftRail[1],
                                   leftRail[2], 120 - hazardX, horizonX);
   leftEdge.setPosition(interpX, interpY);
   interpolateRail(rightRail[0], rightRail[1],
                                   rightRail[2], 120 - hazardX, horizonX);
   rightEdge.setPosition(interpX, interpY);
   int obstacleY = leftEdge.y - hazard.getHeight() / 2 +(rightEdge.y - leftEdge.y) * (50 + hazardOffset) / 100;
   if(spriteIndexAt(120 - hazardX) == 5)
       hazard.setFrame(2);
      else if(spriteIndexAt(120 - hazardX) > 1)
          hazard.setFrame(1);
         else
       hazard.setFrame(0);
   hazard.setPosition(hazardX, obstacleY);
   hazard.paint(g);
  }
 }

 /**
  * Draws the rivals, then the target car and its marker or health bar, then the player and the hit
  * sparks. Each car's sprite scale and lateral y come from its depth and side offset on the rail
  * curves.
  */
 private void drawCars() {
  for(int rivalIndex = 0; rivalIndex < 4; rivalIndex++) {
   // Rivals are drawn from depth 120 down to -99, further than the collision window in
   // updateRivals.
   if(rivals[rivalIndex].depth <= 120 &&
                                   rivals[rivalIndex].depth > -100) {
    // Stores the scale index on the rival so that collision checks later use the sprite drawn this
    // frame.
    rivals[rivalIndex].spriteIndex = spriteIndexAt(120 - rivals[rivalIndex].depth);
    interpolateRail(leftRail[0], leftRail[1],
                                    leftRail[2], 120 - rivals[rivalIndex].depth, horizonX);
    leftEdge.setPosition(interpX, interpY);
    interpolateRail(rightRail[0], rightRail[1],
                                    rightRail[2], 120 - rivals[rivalIndex].depth, horizonX);
    rightEdge.setPosition(interpX, interpY);
    // At depth 60 the starting edges are 65 and 295, so side offset 0 puts the car's centre at 180
    // and offset 20 puts it at 226.
    int rivalY = leftEdge.y -
            otherCars[rivalIndex][rivals[rivalIndex].spriteIndex].getHeight() / 2 +
            (rightEdge.y - leftEdge.y) *
                    (50 + rivals[rivalIndex].sideOffset) / 100;
    // Direction 0 keeps the previous transform.
    if(rivals[rivalIndex].direction < 0)
        otherCars[rivalIndex][rivals[rivalIndex].spriteIndex].setTransform(Sprite.TRANS_NONE);
    else if(rivals[rivalIndex].direction > 0)
        otherCars[rivalIndex][rivals[rivalIndex].spriteIndex].setTransform(Sprite.TRANS_MIRROR_ROT180);

    otherCars[rivalIndex][rivals[rivalIndex].spriteIndex].setFrame(rivals[rivalIndex].steerCount);
    otherCars[rivalIndex][rivals[rivalIndex].spriteIndex].setPosition(rivals[rivalIndex].depth, rivalY);
    otherCars[rivalIndex][rivals[rivalIndex].spriteIndex].paint(graphics);

   }
  }
  // The target car is hidden once the race is won, since the wreck replaces it.
  if(cars[1].depth <= 120 && raceResult <= 0) {
   cars[1].spriteIndex = spriteIndexAt(120 - cars[1].depth);
   interpolateRail(leftRail[0], leftRail[1],
                                   leftRail[2], 120 - cars[1].depth, horizonX);
   leftEdge.setPosition(interpX, interpY);
   interpolateRail(rightRail[0], rightRail[1],
                                   rightRail[2], 120 - cars[1].depth, horizonX);
   rightEdge.setPosition(interpX, interpY);
   int enemyY = leftEdge.y - npcCars[cars[1].spriteIndex].getHeight() / 2
           + (rightEdge.y - leftEdge.y) * (50 + cars[1].x) / 100;
   if(cars[1].steerDir < 0)
       npcCars[cars[1].spriteIndex].setTransform(Sprite.TRANS_NONE);
   else if(cars[1].steerDir > 0)
       npcCars[cars[1].spriteIndex].setTransform(Sprite.TRANS_MIRROR_ROT180);

   npcCars[cars[1].spriteIndex].setFrame(cars[1].turnLevel);
   npcCars[cars[1].spriteIndex].setPosition(cars[1].depth, enemyY);
   npcCars[cars[1].spriteIndex].paint(graphics);
   // While the target is untouched and blinkTimer runs, a jittering marker shows which car to ram;
   // afterwards the health bar takes its place.
   if(health == maxHealth && blinkTimer > 0)
   {
    targetCarMarker.setPosition(npcCars[cars[1].spriteIndex].getX() +
                                          npcCars[cars[1].spriteIndex].getWidth() * 5 / 6 + markerPhase,
                                                   npcCars[cars[1].spriteIndex].getY() + (npcCars[cars[1].spriteIndex].getHeight() -
                    targetCarMarker.getHeight()) / 2);
    targetCarMarker.paint(graphics);
   }
   else
   {

       bloodBarBg.setPosition(npcCars[cars[1].spriteIndex].getX() +
                                      npcCars[cars[1].spriteIndex].getWidth(),
                                               npcCars[cars[1].spriteIndex].getY() + (npcCars[cars[1].spriteIndex].getHeight() -
                    bloodBarBg.getHeight()) / 2);
    bloodBarBg.paint(graphics);
    // Below 15 percent, the fill is skipped on odd blinkTimer values. For example 290 of 2000 is
    // 14 percent, which draws 8 pixels on the frames it shows.
    if((health * 100 / maxHealth) >= 15 || blinkTimer % 2 != 1)
    {
     graphics.setColor(0xff0000);
     graphics.fillRect(bloodBarBg.getX() + 2, bloodBarBg.getY() + 2, 5, (health * 58 / maxHealth));
    }
   }
   if(blinkTimer > 0)
       blinkTimer -= 1;
  }
  // Cycles 0, 1, 2 so the marker shifts by up to 2 pixels each frame.
  if(markerPhase == 2)
   markerPhase = 0;
  else if(markerPhase == 1)
   markerPhase = 2;
  else
   markerPhase = 1;

  interpolateRail(leftRail[0], leftRail[1],
                                  leftRail[2], 120 - cars[0].depth, horizonX);
  leftEdge.setPosition(interpX, interpY);
  interpolateRail(rightRail[0], rightRail[1],
                                  rightRail[2], 120 - cars[0].depth, horizonX);
  rightEdge.setPosition(interpX, interpY);
  int playerY = leftEdge.y -
          playerCar.getHeight() / 2 + (rightEdge.y - leftEdge.y)
          * (50 + cars[0].x) / 100;
  if(cars[0].steerDir < 0)
      playerCar.setTransform(Sprite.TRANS_NONE);
     else if(cars[0].steerDir > 0)
         playerCar.setTransform(Sprite.TRANS_MIRROR_ROT180);

  // During a crash the wreck sprite replaces the player and holds speed and turn at 0 until
  // crashTicks runs out.
  if(crashTicks == 0)
  {
      if(cars[0].turnLevel <= 4)
       playerCar.setFrame(cars[0].turnLevel);
   playerCar.setPosition(cars[0].depth, playerY);
   playerCar.paint(graphics);
  } else
  {
   boomCar.setPosition(cars[0].depth - 10, playerY - 3);
   boomCar.paint(graphics);
   cars[0].runSpeed = 0;
            cars[0].turnLevel = 0;
   crashTicks--;
  }

  // Each visible spark shows frames 0 to 2, one per frame, and hides after frame 2.
  for(int j = 0; j < 5; j++) {
   if(hitEffects[j].isVisible())
   {
    hitEffects[j].paint(graphics);
    if(hitEffects[j].getFrame() == 2)
     hitEffects[j].setVisible(false);
    else
     hitEffects[j].nextFrame();
   }
  }
 }

 /**
  * Copy of drawCars() painting onto g; it also changes spriteIndex, blinkTimer, markerPhase and
  * crashTicks, so only one version may run per frame.
  */
 private void drawCars(Graphics g) {
  for(int rivalIndex = 0; rivalIndex < 4; rivalIndex++) {
   if(rivals[rivalIndex].depth <= 120 &&
                                   rivals[rivalIndex].depth > -100) {
    rivals[rivalIndex].spriteIndex = spriteIndexAt(120 - rivals[rivalIndex].depth);
    interpolateRail(leftRail[0], leftRail[1],
                                    leftRail[2], 120 - rivals[rivalIndex].depth, horizonX);
    leftEdge.setPosition(interpX, interpY);
    interpolateRail(rightRail[0], rightRail[1],
                                    rightRail[2], 120 - rivals[rivalIndex].depth, horizonX);
    rightEdge.setPosition(interpX, interpY);
    int rivalY = leftEdge.y -
            otherCars[rivalIndex][rivals[rivalIndex].spriteIndex].getHeight() / 2 +
            (rightEdge.y - leftEdge.y) *
                    (50 + rivals[rivalIndex].sideOffset) / 100;
    if(rivals[rivalIndex].direction < 0)
        otherCars[rivalIndex][rivals[rivalIndex].spriteIndex].setTransform(Sprite.TRANS_NONE);
    else if(rivals[rivalIndex].direction > 0)
        otherCars[rivalIndex][rivals[rivalIndex].spriteIndex].setTransform(Sprite.TRANS_MIRROR_ROT180);

    otherCars[rivalIndex][rivals[rivalIndex].spriteIndex].setFrame(rivals[rivalIndex].steerCount);
    otherCars[rivalIndex][rivals[rivalIndex].spriteIndex].setPosition(rivals[rivalIndex].depth, rivalY);
    otherCars[rivalIndex][rivals[rivalIndex].spriteIndex].paint(g);

   }
  }
  if(cars[1].depth <= 120 && raceResult <= 0) {
   cars[1].spriteIndex = spriteIndexAt(120 - cars[1].depth);
   interpolateRail(leftRail[0], leftRail[1],
                                   leftRail[2], 120 - cars[1].depth, horizonX);
   leftEdge.setPosition(interpX, interpY);
   interpolateRail(rightRail[0], rightRail[1],
                                   rightRail[2], 120 - cars[1].depth, horizonX);
   rightEdge.setPosition(interpX, interpY);
   int enemyY = leftEdge.y - npcCars[cars[1].spriteIndex].getHeight() / 2
           + (rightEdge.y - leftEdge.y) * (50 + cars[1].x) / 100;
   if(cars[1].steerDir < 0)
       npcCars[cars[1].spriteIndex].setTransform(Sprite.TRANS_NONE);
   else if(cars[1].steerDir > 0)
       npcCars[cars[1].spriteIndex].setTransform(Sprite.TRANS_MIRROR_ROT180);

   npcCars[cars[1].spriteIndex].setFrame(cars[1].turnLevel);
   npcCars[cars[1].spriteIndex].setPosition(cars[1].depth, enemyY);
   npcCars[cars[1].spriteIndex].paint(g);
   if(health == maxHealth && blinkTimer > 0)
   {
    targetCarMarker.setPosition(npcCars[cars[1].spriteIndex].getX() +
                                          npcCars[cars[1].spriteIndex].getWidth() * 5 / 6 + markerPhase,
                                                   npcCars[cars[1].spriteIndex].getY() + (npcCars[cars[1].spriteIndex].getHeight() -
                    targetCarMarker.getHeight()) / 2);
    targetCarMarker.paint(g);
   }
   else
   {

       bloodBarBg.setPosition(npcCars[cars[1].spriteIndex].getX() +
                                      npcCars[cars[1].spriteIndex].getWidth(),
                                               npcCars[cars[1].spriteIndex].getY() + (npcCars[cars[1].spriteIndex].getHeight() -
                    bloodBarBg.getHeight()) / 2);
    bloodBarBg.paint(g);
    if((health * 100 / maxHealth) >= 15 || blinkTimer % 2 != 1)
    {
     g.setColor(0xff0000);
     g.fillRect(bloodBarBg.getX() + 2, bloodBarBg.getY() + 2, 5, (health * 58 / maxHealth));
    }
   }
   if(blinkTimer > 0)
       blinkTimer -= 1;
  }
  if(markerPhase == 2)
   markerPhase = 0;
  else if(markerPhase == 1)
   markerPhase = 2;
  else
   markerPhase = 1;

  interpolateRail(leftRail[0], leftRail[1],
                                  leftRail[2], 120 - cars[0].depth, horizonX);
  leftEdge.setPosition(interpX, interpY);
  interpolateRail(rightRail[0], rightRail[1],
                                  rightRail[2], 120 - cars[0].depth, horizonX);
  rightEdge.setPosition(interpX, interpY);
  int playerY = leftEdge.y -
          playerCar.getHeight() / 2 + (rightEdge.y - leftEdge.y)
          * (50 + cars[0].x) / 100;
  if(cars[0].steerDir < 0)
      playerCar.setTransform(Sprite.TRANS_NONE);
     else if(cars[0].steerDir > 0)
         playerCar.setTransform(Sprite.TRANS_MIRROR_ROT180);

  if(crashTicks == 0)
  {
      if(cars[0].turnLevel <= 4)
       playerCar.setFrame(cars[0].turnLevel);
   playerCar.setPosition(cars[0].depth, playerY);
   playerCar.paint(g);
  } else
  {
   boomCar.setPosition(cars[0].depth - 10, playerY - 3);
   boomCar.paint(g);
   cars[0].runSpeed = 0;
            cars[0].turnLevel = 0;
   crashTicks--;
  }

  for(int j = 0; j < 5; j++) {
   if(hitEffects[j].isVisible())
   {
    hitEffects[j].paint(g);
    if(hitEffects[j].getFrame() == 2)
     hitEffects[j].setVisible(false);
    else
     hitEffects[j].nextFrame();
   }
  }
 }

 /**
  * Maps a road row (0 far, 120 near) to one of six sprite scales: below 10 gives 0, then 10, 20,
  * 36, 60 and 85 start scales 1 to 5.
  */
 private int spriteIndexAt(int row) {
  int spriteIndex = 0;
  if(row >= 10 && row < 20)
      spriteIndex = 1;
     else if(row >= 20 && row < 36)
         spriteIndex = 2;
        else if(row >= 36 && row < 60)
            spriteIndex = 3;
           else if(row >= 60 && row < 85)
               spriteIndex = 4;
              else if(row >= 85)
                  spriteIndex = 5;

  return spriteIndex;
 }

 // Quadratic Bezier between far, near and the control point mid
 private void interpolateRail(Point far, Point near, Point mid, int row, int span) {

  // Quadratic Bezier weights that sum to span squared. At row 60 of 120 the weights are 3600, 3600
  // and 7200, so the starting left rail gives y = (120*3600 - 40*3600 + 90*7200)/14400 = 65.
  interpX = (far.getX() * square(span - row) + near.getX() * square(row) + mid.getX() * 2 * row * (span - row)) / square(span);
  interpY = (far.getY() * square(span - row) + near.getY() * square(row) + mid.getY() * 2 * row * (span - row)) / square(span);
 }

 /**
  * Overflows int only for values near 46341, far beyond the 0..120 rows used here.
  */
 private int square(int n) {
  return n * n;
 }

 Sprite gapBar;
 Sprite gapMarker;
 Sprite powerBar;
 Sprite powerBackground;
 Sprite powerImage;
 /**
  * Sand sprite on stages 2 and 3, landmine on stage 4.
  */
 Sprite hazard;
 /**
  * Lateral offset copied from the target car when the hazard spawns.
  */
 int hazardOffset;
 /**
  * Depth column of the hazard; below -50 it is inactive and waits for a spawn roll.
  */
 int hazardX;
 int hazardRoll;
 int markerPhase;
 Sprite gapSelf;

 Sprite bloodBarBg;
 Sprite targetCarMarker;

 /**
  * While boosting, draws streaks behind the player (only when turnLevel is 0 or 1) and a pair of
  * speedPlus bands along the left edge, stepping both animations each frame.
  */
 private void drawBoostEffects() {
  if(cars[0].turnLevel <= 1)
  {
   speedUp.nextFrame();

      speedUp.setTransform(Sprite.TRANS_NONE);
   speedUp.setPosition(playerCar.getX(), playerCar.getY() + playerCar.getHeight() / 2 - speedUp.getHeight() * 4 / 5);
   speedUp.paint(graphics);
            speedUp.setTransform(Sprite.TRANS_MIRROR_ROT180);
   speedUp.setPosition(playerCar.getX(), playerCar.getY() + playerCar.getHeight() / 2 - speedUp.getHeight() / 5);
   speedUp.paint(graphics);
  }
  // speedPlus is checked for null because loadSprites creates it under a condition.
  if(speedPlus != null)
  {
    speedPlus.nextFrame();

   speedPlus.setTransform(Sprite.TRANS_MIRROR_ROT180);
            speedPlus.setPosition(0, playerCar.getY() - speedPlus.getHeight() + 30);
   speedPlus.paint(graphics);
   speedPlus.setTransform(Sprite.TRANS_NONE);
            speedPlus.setPosition(0, playerCar.getY() + playerCar.getHeight() - 30);
   speedPlus.paint(graphics);
  }
 }

 /**
  * Copy of drawBoostEffects() painting onto g.
  */
 private void drawBoostEffects(Graphics g) {
  if(cars[0].turnLevel <= 1)
  {
   speedUp.nextFrame();

      speedUp.setTransform(Sprite.TRANS_NONE);
   speedUp.setPosition(playerCar.getX(), playerCar.getY() + playerCar.getHeight() / 2 - speedUp.getHeight() * 4 / 5);
   speedUp.paint(g);
            speedUp.setTransform(Sprite.TRANS_MIRROR_ROT180);
   speedUp.setPosition(playerCar.getX(), playerCar.getY() + playerCar.getHeight() / 2 - speedUp.getHeight() / 5);
   speedUp.paint(g);
  }
  if(speedPlus != null)
  {
    speedPlus.nextFrame();

   speedPlus.setTransform(Sprite.TRANS_MIRROR_ROT180);
            speedPlus.setPosition(0, playerCar.getY() - speedPlus.getHeight() + 30);
   speedPlus.paint(g);
   speedPlus.setTransform(Sprite.TRANS_NONE);
            speedPlus.setPosition(0, playerCar.getY() + playerCar.getHeight() - 30);
   speedPlus.paint(g);
  }
 }

 /**
  * Reads the stage's track file: the first int is skipped, the second goes to TrackMap with stage
  * + 1, then each group of four bytes becomes one cell until the stream is empty.
  */
 public void loadMap() {
  try
  {
   // Stage 0 reads map_01, so file numbers run one ahead of stage.
   InputStream dataStream = getClass().getResourceAsStream("/map_0" + (stage + 1) + ".data");
   if(dataStream == null)
       System.out.println("no data");
   else
       mapStream = new DataInputStream(dataStream);
  } catch(Exception e)
  {
      System.out.println("Open MapData Error");
  }
  // Errors here are caught and ignored, so a missing or short file leaves mapData as it was or
  // holds the cells read so far.
  try
  {
      mapStream.readInt();
   mapData = new TrackMap(mapStream.readInt(), stage + 1);
   while(mapStream.available() != 0)
   {
    mapData.addCell(mapStream.readByte(), mapStream.readByte(), mapStream.readByte(), mapStream.readByte());
   }
   mapStream.close();
  } catch(Exception e) {}
 }

 /**
  * Opening curtain made of 11 black columns 36 pixels apart and 37 wide. Even columns slide down
  * and odd ones up by phaseTimer, so they are gone at 360.
  */
 private void drawFadeIn() {
  graphics.setColor(0, 0, 0);
  for(int i = 0; i < 11; i++) {
   if(i % 2 == 0)
        graphics.fillRect(i * 360 / 10, phaseTimer, 37, 360);
       else
           graphics.fillRect(i * 360 / 10, -phaseTimer, 37, 360);
  }
 }

 /**
  * Closing curtain: the columns widen 36*phaseTimer/10 + 1 pixels, so 5 gives 19 and 10 gives 37,
  * enough to cover the 36-pixel spacing.
  */
 private void drawFadeOut() {
  graphics.setColor(0, 0, 0);
  for(int i = 0; i < 11; i++) {
      graphics.fillRect(i * 360 / 10, 0, 36 * phaseTimer / 10 + 1, 360);
  }
 }

 /**
  * Copy of drawFadeIn() painting onto g.
  */
 private void drawFadeIn(Graphics g) {
  g.setColor(0, 0, 0);
  for(int i = 0; i < 11; i++) {
   if(i % 2 == 0)
        g.fillRect(i * 360 / 10, phaseTimer, 37, 360);
       else
           g.fillRect(i * 360 / 10, -phaseTimer, 37, 360);
  }
 }

 /**
  * Copy of drawFadeOut() painting onto g.
  */
 private void drawFadeOut(Graphics g) {
  g.setColor(0, 0, 0);
  for(int i = 0; i < 11; i++) {
      g.fillRect(i * 360 / 10, 0, 36 * phaseTimer / 10 + 1, 360);
  }
 }

 /**
  * Drops the sprite, map and car references and stops the music. It must run last, since setting
  * finished ends runLoop and every draw method would fail on the cleared fields.
  */
 private void release()
 {
    bloodBarBg = null;
    targetCarMarker = null;
  mapStream= null;
  random= null;
  mapData= null;
    playerCar = null;
    npcCars = null;
    otherCars = null;
    hitEffects = null;
    speedPlus = null;
    roadLights = null;
    timeDigits = null;
    timeLabel = null;
    groundTile = null;
    farView = null;
    exitButton = null;

    cars = null;
    rivals = null;
    yesNoDialog = null;
    volumeBg = null;
    volumeBar = null;
      arrow = null;

    pauseMenu = null;
    helpText = null;

  finished = true;
  stopMusic();
   System.gc();
 }


  /**
   * Configures and starts GameView.music, which callers create just before; they pass 1 for the
   * result jingles and -1 for stage music.
   */
  private void playMusic(int loops) {

  GameView.music.setLoopCount(loops);
   GameView.music.setVolume(GameView.volume);
   GameView.music.play();
 }

 /**
  * Safe to call with no music set, so every music switch starts with it.
  */
 private void stopMusic() {
  if(GameView.music != null)
  {
   GameView.music.stop();
   GameView.music = null;
  }
 }

}
