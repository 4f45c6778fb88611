/*
 * Shows the stage selection menu. init loads sprites, reads per-stage clear flags from the score
 * store, starts looping music and then blocks in loop until release sets finished. Each frame,
 * update advances the phase machine: 0 is a stripe intro, 1 takes input, 2 is a closing wipe, and
 * 3 releases resources. The paint methods advance tick. On displays not 360 wide, the paintTo
 * variants render into a 640x360 buffer that is copied to the screen. Otherwise paint draws
 * directly.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class StageSelectCanvas extends GameCanvas {
	GameView app;

	Graphics graphics;

	boolean finished;

	int frameDelay;

	Sprite menuBackground;

	Sprite bar;

	Sprite playButton;

	Sprite backButton;

	int tick;

	int phase;

	/**
	 * A value of 1 marks a cleared stage; a cleared badge is drawn for it.
	 */
	int[] clearFlags;

	int stageCount;

	Sprite[] stageImages;

	int selectedStage;

	Sprite clear;

	Sprite arrow;

	/**
	 * Arrow bounce offset in pixels, kept between 0 and about 10.
	 */
	int bobOffset;

	boolean bobUp;

	int originX, originY, areaWidth, areaHeight;

	private Image buffer = null;

	Graphics bufferGraphics = null;

	public StageSelectCanvas(GameView app) {
		super(false);
		this.app = app;
		graphics = app.graphics;
		setFullScreenMode(true);
		this.clearFlags = new int[5];

	}

	public void init() {
		frameDelay = 30;
		phase = 0;
		originX = GameView.originX;
		originY = GameView.originY;
		areaWidth = GameView.areaWidth;
		areaHeight = GameView.areaHeight;
		menuBackground = app.spriteLoader.createSprite("/menubg.png");
		bar = app.spriteLoader.createSprite("/bar.png");
		bar.setPosition(originX, originY);
		menuBackground.setPosition(bar.getX() + bar.getWidth(), originY
		        + (areaHeight - menuBackground.getHeight()) / 2);
		playButton = app.spriteLoader.createSprite("/e7play.png");
		playButton.setPosition(bar.getX(), bar.getY() + 2);
		backButton = app.spriteLoader.createSprite("/back.png");
		backButton.setPosition(
		        bar.getX() + (bar.getWidth() - backButton.getWidth()) / 2, originY
		                + areaHeight - backButton.getHeight());
		arrow = app.spriteLoader.createSprite("/direct.png");
		// This is the score store's own array, not a copy.
		this.clearFlags = GameView.scoreStore.loadScores();
		// stages up to and including the first uncleared one are selectable
		for (int i = 0; i < 5; ++i) {
			// Example: flags {1, 1, 0, 0, 0} give stageCount 3. All five cleared give 5.
			this.stageCount++;
			if (this.clearFlags[i] == 0) {
				break;
			}
		}
		// Selection starts at the stage last raced.
		this.selectedStage = GameView.stageIndex;
		stageImages = new Sprite[this.stageCount];
		for (int i = 0; i < stageCount; ++i) {
			stageImages[i] = app.spriteLoader.createSprite("/stage" + i + ".png");
			// Stages are centred horizontally and stacked downward at stage 0's height plus 40.
			// Stage 0 starts vertically centred.
			stageImages[i]
			        .setPosition(
			                originX + (areaWidth - stageImages[i].getWidth()) / 2,
			                originY
			                        + (areaHeight - stageImages[i].getHeight()) / 2
			                        + i
			                        * (stageImages[0].getHeight() + 40));
		}
		clear = app.spriteLoader.createSprite("/clear.png");
		GameView.music = new MidiPlayer("/selectcar.mid", "audio/midi");
		// A loop count of -1 repeats the music indefinitely.
		GameView.music.setLoopCount(-1);
		GameView.music
		        .setVolume(GameView.volume);
		GameView.music.play();
		loop();
	}

	public void loop() {
		while (!finished) {
			update();
			// Phase 3 draws nothing; finished is already set, so the loop ends.
			if (phase < 3) {
				if (app.getWidth() != 360) {
					// render off-screen and copy the centred square region
					graphics.setClip(0, 0, 640, 360);
					if ( buffer == null ) buffer = Image.createImage(640, 360);
					bufferGraphics = buffer.getGraphics();
					clearScreenTo(bufferGraphics);
					paintTo(bufferGraphics);

					graphics.setColor( 0 );
					graphics.fillRect( 0,0, 640, 360 );

					ImageUtil.drawRotatedImage(graphics, 150, 0, 360, 360, 0, 0, buffer, 0x00000010);

					// The clip is restored to the 360x360 square after the copy.
					graphics.setClip(0,0,360,360);
					app.flushGraphics();
				} else {
					clearScreen();
					paint();
				}
			}
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException ex) {

			}
		}
	}

	public void update() {
		if (phase == 0) {
			// tick advances by 12 per painted frame in phase 0, so the intro ends after 31 frames
			// (372 > 360).
			if (tick > 360) {
				phase = 1;
				tick = 0;
			}
		}

		if (phase == 1) {
			if (GameView.downKeyDown) {
				// Key flags are cleared once read, so each press moves the selection one stage.
				selectedStage++;
				if (selectedStage > stageCount - 1) {
					selectedStage = stageCount - 1;
				}
				GameView.downKeyDown = false;
			}
			if (GameView.upKeyDown) {
				selectedStage--;
				if (selectedStage < 0) {
					selectedStage = 0;
				}
				GameView.upKeyDown = false;
			}
			// Fire enters the race (mode 4) with the selected stage. Key code -7 returns to mode
			// 2.
			if (GameView.fireKeyDown) {
				phase = 2;
				GameView.mode = 4;
				GameView.stageIndex = selectedStage;
				GameView.fireKeyDown = false;
			}
			if (GameView.activeKey == -7) {
				phase = 2;
				GameView.activeKey = 0;
				GameView.mode = 2;
			}
			// The arrow rises 2 pixels per frame up to 10, then sinks 1 per frame back to 0.
			if (bobUp) {
				bobOffset += 2;
			} else {
				bobOffset--;
			}
			if (bobOffset >= 10) {
				bobUp = false;
			}
			if (bobOffset <= 0) {
				bobUp = true;
			}
		}
		if (phase == 2) {
			// tick is reset at phase 1 and then rises by 1 per wipe frame, so the wipe lasts 11
			// frames.
			if (tick > 10) {
				phase = 3;
				tick = 0;
				release();
			}
		}
	}

	public void paint() {
		menuBackground.paint(graphics);
		bar.paint(graphics);
		backButton.paint(graphics);
		drawStages();
		if (phase == 0) {
			drawStripes();
		}
		if (phase == 2) {
			drawWipe();
		}
		app.flushGraphics();
	}

	public void paintTo(Graphics g) {

		menuBackground.paint(g);
		bar.paint(g);
		backButton.paint(g);
		drawStagesTo(g);
		if (phase == 0) {
			drawStripesTo(g);
		}
		if (phase == 2) {
			drawWipeTo(g);
		}
	}

	private void drawStages() {
		// The stage column scrolls at most 8 pixels per frame until the selected stage's top
		// reaches (360 - height) / 2. An offset of 20, for example, moves 8, 8, then 4. Arrows
		// appear only once the stage is aligned.
		if (stageImages[selectedStage].getY() != (360 - stageImages[selectedStage].getHeight())
		        / 2) {
			int offset = (360 - stageImages[selectedStage].getHeight()) / 2
			        - stageImages[selectedStage].getY();

			if (offset < 8 && offset > -8) {
				scrollStages(offset);
			} else if (offset <= -8) {
				scrollStages(-8);
			} else if (offset >= 8) {
				scrollStages(8);
			}
		} else {
			drawArrows();
		}
		for (int i = 0; i < stageCount; ++i) {
			stageImages[i].paint(graphics);
			if (clearFlags[i] == 1) {
				// The badge sits at the stage's top-right corner, 10 pixels down.
				clear.setPosition(stageImages[i].getX()
				        + stageImages[i].getWidth()
				        - clear.getWidth(), stageImages[i].getY()
				        + 10);
				clear.paint(graphics);
			}
		}
	}

	private void drawStagesTo(Graphics g) {
		// Same scroll and drawing as drawStages, aimed at g. Scrolling happens while painting, so
		// only one of the two variants may run per frame.
		if (stageImages[selectedStage].getY() != (360 - stageImages[selectedStage].getHeight())
		        / 2) {
			int offset = (360 - stageImages[selectedStage].getHeight()) / 2
			        - stageImages[selectedStage].getY();

			if (offset < 8 && offset > -8) {
				scrollStages(offset);
			} else if (offset <= -8) {
				scrollStages(-8);
			} else if (offset >= 8) {
				scrollStages(8);
			}
		} else {
			drawArrowsTo(g);
		}
		for (int i = 0; i < stageCount; ++i) {
			stageImages[i].paint(g);
			if (clearFlags[i] == 1) {
				clear.setPosition(stageImages[i].getX()
				        + stageImages[i].getWidth()
				        - clear.getWidth(), stageImages[i].getY()
				        + 10);
				clear.paint(g);
			}
		}
	}

	private void drawArrows() {
		// An arrow above the stage is drawn unless it is the first stage. A mirrored arrow below
		// is drawn unless it is the last. Both move with bobOffset.
		if (selectedStage != 0) {
			arrow.setTransform(Sprite.TRANS_NONE);
			arrow.setPosition(stageImages[selectedStage].getX() + arrow.getWidth(), stageImages[selectedStage]
			        .getY()
			        - arrow.getHeight() - bobOffset);
			arrow.paint(graphics);
		}
		if (selectedStage != stageCount - 1) {
			arrow.setTransform(Sprite.TRANS_MIRROR_ROT180);
			arrow.setPosition(stageImages[selectedStage].getX() + arrow.getWidth(), stageImages[selectedStage]
			        .getY()
			        + stageImages[selectedStage].getHeight() + bobOffset);
			arrow.paint(graphics);
		}
	}

	private void drawArrowsTo(Graphics g) {
		if (selectedStage != 0) {
			arrow.setTransform(Sprite.TRANS_NONE);
			arrow.setPosition(stageImages[selectedStage].getX() + arrow.getWidth(), stageImages[selectedStage]
			        .getY()
			        - arrow.getHeight() - bobOffset);
			arrow.paint(g);
		}
		if (selectedStage != stageCount - 1) {
			arrow.setTransform(Sprite.TRANS_MIRROR_ROT180);
			arrow.setPosition(stageImages[selectedStage].getX() + arrow.getWidth(), stageImages[selectedStage]
			        .getY()
			        + stageImages[selectedStage].getHeight() + bobOffset);
			arrow.paint(g);
		}
	}

	private void scrollStages(int to) {
		// All stages move together so their spacing is kept.
		for (int i = 0; i < stageCount; ++i) {
			stageImages[i].move(0, to);
		}
	}

	private void drawStripes() {
		// Eleven 36-pixel columns, drawn 37 wide to avoid gaps. Even columns slide down by tick
		// and odd ones slide up, uncovering the menu.
		graphics.setColor(0, 0, 0);
		for (int i = 0; i < 11; ++i) {
			if (i % 2 == 0) {
				graphics.fillRect(i * 360 / 10, tick, 37, 360);
			} else {
				graphics.fillRect(i * 360 / 10, -tick, 37, 360);
			}

		}
		tick += 12;
	}

	private void drawWipe() {
		// Each column widens from 1 pixel by 3.6 per tick, reaching 37 at tick 10, which covers
		// the screen.
		graphics.setColor(0, 0, 0);
		for (int i = 0; i < 11; ++i) {
			graphics.fillRect(i * 360 / 10, 0, 36 * tick / 10 + 1, 360);
		}
		tick++;
	}

	private void drawStripesTo(Graphics g) {
		g.setColor(0, 0, 0);
		for (int i = 0; i < 11; ++i) {
			if (i % 2 == 0) {
				g.fillRect(i * 360 / 10, tick, 37, 360);
			} else {
				g.fillRect(i * 360 / 10, -tick, 37, 360);
			}

		}
		tick += 12;
	}

	private void drawWipeTo(Graphics g) {
		g.setColor(0, 0, 0);
		for (int i = 0; i < 11; ++i) {
			g.fillRect(i * 360 / 10, 0, 36 * tick / 10 + 1, 360);
		}
		tick++;
	}

	private void clearScreen() {
		// The whole 360 square is blacked out, then the clip narrows to the play area for the
		// sprites.
		graphics.setClip(0, 0, 360, 360);
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, 360, 360);
		graphics.setClip(GameView.originX, GameView.originY, GameView.areaWidth, GameView.areaHeight);
	}

	private void clearScreenTo(Graphics g) {
		g.setClip(0, 0, 360, 360);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 360, 360);
		g.setClip(GameView.originX, GameView.originY, GameView.areaWidth, GameView.areaHeight);
	}

	private void release() {

		menuBackground = null;
		bar = null;
		playButton = null;
		backButton = null;
		this.clearFlags = null;
		stageImages = null;
		arrow = null;
		finished = true;
		if (GameView.music != null) {
			GameView.music.close();
			GameView.music = null;
		}
		System.gc();
	}
}
