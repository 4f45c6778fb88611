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

	int[] clearFlags;

	int stageCount;

	Sprite[] stageimg;

	int selNo;

	Sprite clear;

	Sprite arrow;

	int arrowOffset;

	boolean yLong;

	int teX, teY, teWidth, teHeight;

	private Image buffer = null;

	Graphics g = null;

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
		teX = GameView.originX;
		teY = GameView.originY;
		teWidth = GameView.areaWidth;
		teHeight = GameView.areaHeight;
		menuBackground = app.spriteLoader.createSprite("/menubg.png");
		bar = app.spriteLoader.createSprite("/bar.png");
		bar.setPosition(teX, teY);
		menuBackground.setPosition(bar.getX() + bar.getWidth(), teY
		        + (teHeight - menuBackground.getHeight()) / 2);
		playButton = app.spriteLoader.createSprite("/e7play.png");
		playButton.setPosition(bar.getX(), bar.getY() + 2);
		backButton = app.spriteLoader.createSprite("/back.png");
		backButton.setPosition(
		        bar.getX() + (bar.getWidth() - backButton.getWidth()) / 2, teY
		                + teHeight - backButton.getHeight());
		arrow = app.spriteLoader.createSprite("/direct.png");
		this.clearFlags = GameView.scoreStore.loadScores();
		// stages up to and including the first uncleared one are selectable
		for (int i = 0; i < 5; ++i) {
			this.stageCount++;
			if (this.clearFlags[i] == 0) {
				break;
			}
		}
		this.selNo = GameView.stageIndex;
		stageimg = new Sprite[this.stageCount];
		for (int i = 0; i < stageCount; ++i) {
			stageimg[i] = app.spriteLoader.createSprite("/stage" + i + ".png");
			stageimg[i]
			        .setPosition(
			                teX + (teWidth - stageimg[i].getWidth()) / 2,
			                teY
			                        + (teHeight - stageimg[i].getHeight()) / 2
			                        + i
			                        * (stageimg[0].getHeight() + 40));
		}
		clear = app.spriteLoader.createSprite("/clear.png");
		GameView.music = new MidiPlayer("/selectcar.mid", "audio/midi");
		GameView.music.setLoopCount(-1);
		GameView.music
		        .setVolume(GameView.volume);
		GameView.music.play();
		loop();
	}

	public void loop() {
		while (!finished) {
			update();
			if (phase < 3) {
				if (app.getWidth() != 360) {
					// render off-screen and copy the centred square region
					graphics.setClip(0, 0, 640, 360);
					if ( buffer == null ) buffer = Image.createImage(640, 360);
					g = buffer.getGraphics();
					clearScreenTo(g);
					paintTo(g);

					graphics.setColor( 0 );
					graphics.fillRect( 0,0, 640, 360 );

					ImageUtil.drawRotatedImage(graphics, 150, 0, 360, 360, 0, 0, buffer, 0x00000010);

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
			if (tick > 360) {
				phase = 1;
				tick = 0;
			}
		}

		if (phase == 1) {
			if (GameView.downKeyDown) {
				selNo++;
				if (selNo > stageCount - 1) {
					selNo = stageCount - 1;
				}
				GameView.downKeyDown = false;
			}
			if (GameView.upKeyDown) {
				selNo--;
				if (selNo < 0) {
					selNo = 0;
				}
				GameView.upKeyDown = false;
			}
			if (GameView.fireKeyDown) {
				phase = 2;
				GameView.mode = 4;
				GameView.stageIndex = selNo;
				GameView.fireKeyDown = false;
			}
			if (GameView.activeKey == -7) {
				phase = 2;
				GameView.activeKey = 0;
				GameView.mode = 2;
			}
			if (yLong) {
				arrowOffset += 2;
			} else {
				arrowOffset--;
			}
			if (arrowOffset >= 10) {
				yLong = false;
			}
			if (arrowOffset <= 0) {
				yLong = true;
			}
		}
		if (phase == 2) {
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
		if (stageimg[selNo].getY() != (360 - stageimg[selNo].getHeight())
		        / 2) {
			int x = (360 - stageimg[selNo].getHeight()) / 2
			        - stageimg[selNo].getY();

			if (x < 8 && x > -8) {
				scrollStages(x);
			} else if (x <= -8) {
				scrollStages(-8);
			} else if (x >= 8) {
				scrollStages(8);
			}
		} else {
			drawArrows();
		}
		for (int i = 0; i < stageCount; ++i) {
			stageimg[i].paint(graphics);
			if (clearFlags[i] == 1) {
				clear.setPosition(stageimg[i].getX()
				        + stageimg[i].getWidth()
				        - clear.getWidth(), stageimg[i].getY()
				        + 10);
				clear.paint(graphics);
			}
		}
	}

	private void drawStagesTo(Graphics g) {
		if (stageimg[selNo].getY() != (360 - stageimg[selNo].getHeight())
		        / 2) {
			int x = (360 - stageimg[selNo].getHeight()) / 2
			        - stageimg[selNo].getY();

			if (x < 8 && x > -8) {
				scrollStages(x);
			} else if (x <= -8) {
				scrollStages(-8);
			} else if (x >= 8) {
				scrollStages(8);
			}
		} else {
			drawArrowsTo(g);
		}
		for (int i = 0; i < stageCount; ++i) {
			stageimg[i].paint(g);
			if (clearFlags[i] == 1) {
				clear.setPosition(stageimg[i].getX()
				        + stageimg[i].getWidth()
				        - clear.getWidth(), stageimg[i].getY()
				        + 10);
				clear.paint(g);
			}
		}
	}

	private void drawArrows() {
		if (selNo != 0) {
			arrow.setTransform(Sprite.TRANS_NONE);
			arrow.setPosition(stageimg[selNo].getX() + arrow.getWidth(), stageimg[selNo]
			        .getY()
			        - arrow.getHeight() - arrowOffset);
			arrow.paint(graphics);
		}
		if (selNo != stageCount - 1) {
			arrow.setTransform(Sprite.TRANS_MIRROR_ROT180);
			arrow.setPosition(stageimg[selNo].getX() + arrow.getWidth(), stageimg[selNo]
			        .getY()
			        + stageimg[selNo].getHeight() + arrowOffset);
			arrow.paint(graphics);
		}
	}

	private void drawArrowsTo(Graphics g) {
		if (selNo != 0) {
			arrow.setTransform(Sprite.TRANS_NONE);
			arrow.setPosition(stageimg[selNo].getX() + arrow.getWidth(), stageimg[selNo]
			        .getY()
			        - arrow.getHeight() - arrowOffset);
			arrow.paint(g);
		}
		if (selNo != stageCount - 1) {
			arrow.setTransform(Sprite.TRANS_MIRROR_ROT180);
			arrow.setPosition(stageimg[selNo].getX() + arrow.getWidth(), stageimg[selNo]
			        .getY()
			        + stageimg[selNo].getHeight() + arrowOffset);
			arrow.paint(g);
		}
	}

	private void scrollStages(int to) {
		for (int i = 0; i < stageCount; ++i) {
			stageimg[i].move(0, to);
		}
	}

	private void drawStripes() {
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
		stageimg = null;
		arrow = null;
		finished = true;
		if (GameView.music != null) {
			GameView.music.close();
			GameView.music = null;
		}
		System.gc();
	}
}
