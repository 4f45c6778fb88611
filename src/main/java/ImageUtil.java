/*
 * Runs a title screen as a blocking loop on the caller's thread, drawing through the GameView's
 * shared Graphics. start loads the sprites and fits a play area inside a 360-pixel square. It
 * publishes that area's origin and size in GameView's static fields, starts the title music and
 * enters runLoop. Each frame, updateAnimation advances phase from 0 to 4, using timer as the
 * per-phase counter. The frame is painted straight to the screen, or, when the view is not 360
 * wide, into a 640x360 buffer that drawRotatedImage turns by 90 degrees. Phase 4 frees the
 * sprites, sets GameView.mode to 2 and ends the loop.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class ImageUtil extends GameCanvas {

    /** Access view */
    GameView app;
    /** Graphics context of the view */
    Graphics graphics;

    /** Loop control variable */
    boolean finished;
    /** Duration of frames */
    int frameDelay,
            timer,
            phase,
            originX,
            originY,
            areaWidth,
            areaHeight;
    /** Background slide */
    Sprite background;
    /** Started screen */
    Sprite bar,
            headerSprite,
            startButton,
            logoSprite,
            logo2Sprite;

    /**
     * super(false) keeps key events delivered to this canvas. Drawing goes through the view's
     * Graphics rather than this canvas's own, so frames are flushed on the view.
     */
    public ImageUtil(GameView instance) {
        super(false);
        app = instance;
        graphics = instance.graphics;

        setFullScreenMode(true);
        // Only drops the static reference; no player is closed here, and start assigns a new one.
        GameView.music = null;
    }

    /**
     * Created on the first rotated frame and reused afterwards, while bufferGraphics is fetched
     * again every frame.
     */
    Image buffer = null;
    Graphics bufferGraphics = null;

    /**
     * Run the game
     */
    public void start() {
        phase = 0;

        frameDelay = 30;
        background = app.spriteLoader.createSprite("/background.png");
        bar = app.spriteLoader.createSprite("/bar.png");

        // Centres background plus bar horizontally when together they are narrower than 360. For
        // example, a 60-wide bar and a 280-wide background give originX (360 - 340) / 2 = 10 and
        // areaWidth 340. Otherwise the area starts at 0 and is clamped to 360.
        if (360 > background.getWidth() + bar.getWidth()) {
            GameView.originX = (360 - (background.getWidth() + bar.getWidth())) / 2;
            GameView.areaWidth = background.getWidth() + bar.getWidth();
        } else {
            GameView.originX = 0;
            GameView.areaWidth = 360;
        }

        // Same rule vertically, using the background height alone.
        if (360 > background.getHeight()) {
            GameView.originY = (360 - background.getHeight()) / 2;
            GameView.areaHeight = background.getHeight();
        } else {
            GameView.originY = 0;
            GameView.areaHeight = 360;
        }

        // Local copies used by the animation; clearBorder and fillBackdrop read the static values
        // instead.
        originX = GameView.originX;
        originY = GameView.originY;
        areaWidth = GameView.areaWidth;
        areaHeight = GameView.areaHeight;
        headerSprite = app.spriteLoader.createSprite("/e7play.png");
        startButton = app.spriteLoader.createFrameSprite("/start.png", 1, 2);
        // Layout: the bar sits at the area's left edge and the background directly to its right.
        // The header is 2 pixels below the bar's top. The two-frame start button is centred across
        // the bar and rests on the area's bottom edge.
        bar.setPosition(originX, originY);
        background.setPosition(bar.getX() + bar.getWidth(), originY);
        headerSprite.setPosition(bar.getX(), bar.getY() + 2);
        startButton.setPosition(bar.getX() + (bar.getWidth() - startButton.getWidth()) / 2, originY + areaHeight - startButton.getHeight());
        logoSprite = app.spriteLoader.createSprite("/logo.png");
        // The logo starts 20 pixels beyond the area's right edge and is brought in during phase 1.
        logoSprite.setPosition(originX + areaWidth + 20, originY + (areaHeight - logoSprite.getHeight()) / 2);
        logo2Sprite = app.spriteLoader.createSprite("/logo2.png");
        // logo2 starts with its top on the area's bottom edge and rises during phase 2.
        logo2Sprite.setPosition(bar.getX() + bar.getWidth() + 2, originY + areaHeight);

        GameView.music = new MidiPlayer("/title.mid", "audio/midi");
        GameView.music.setLoopCount(-1);
        GameView.music.setVolume(GameView.volume);
        GameView.music.play();
        // Does not return until phase 4 sets finished.
        runLoop();
    }

    /** Main loop */
    public void runLoop() {

        while (!finished) {

            updateAnimation();

            // Nothing is drawn once phase reaches 4, because releaseResources has already nulled
            // every sprite the paint methods use.
            if (phase < 4) {
                // Any view width other than 360 takes the rotated path.
                if (app.getWidth() != 360) {

                    graphics.setClip(0, 0, 640, 360);

                    // 初始化 buffer (只需做一次)
                    if (buffer == null) {
                        buffer = Image.createImage(640, 360);
                    }
                    // fillBackdrop blackens the buffer's 360 square and clips to the play area
                    // before paintFrame draws into it.
                    bufferGraphics = buffer.getGraphics();
                    fillBackdrop(bufferGraphics);
                    paintFrame(bufferGraphics);

                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 640, 360);
                    // draw the buffer rotated by 90 degrees
                    drawRotatedImage(graphics, 150, 0, 360, 360, 0, 0, buffer, 16);
                    // drawRotatedImage leaves its own clip set, so the clip is reset here before
                    // flushing.
                    graphics.setClip(0, 0, 360, 360);
                    app.flushGraphics();
                } else {
                    // clearBorder paints the whole square black and then clips to the play area.
                    // paintScreen's white fill therefore covers only the area, leaving a black
                    // border around it.
                    clearBorder();
                    paintScreen();
                }
            }

            try {
                // With frameDelay at 30 ms there are at most about 33 updates a second; an
                // interrupt just shortens one frame.
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Animation control
     */
    public void updateAnimation() {

        // Phase 0 moves the stripes 12 pixels per frame. After 30 frames timer reaches 360 and the
        // stripes have fully left the 360-high area. The next update switches to phase 1, whose
        // block then runs in that same call.
        if (phase == 0) { //Slide
            if (timer < 360) {
                timer += 12;
            } else {
                phase = 1;
                timer = 0;
            }
        }

        if (phase == 1) { // logo slide
            // First come eight quick steps, timer 0 to 7, each moving the logo left by width*4/3/7
            // with integer division. A 70-wide logo moves 13 per step, 104 in all, ending 84
            // pixels inside the area's right edge. It then creeps right 2 pixels a frame until it
            // sits 2 pixels from that edge, 6 frames in this example.
            if (timer <= 7) {
                logoSprite.move(-(logoSprite.getWidth() * 4 / 3 / 7), 0);
                timer++;
            } else {
                if (logoSprite.getX() < originX + areaWidth - logoSprite.getWidth() - 2) {
                    logoSprite.move(2, 0);
                } else {
                    phase = 2;
                }
            }
        }

        if (phase == 2) {
            // Phase 1 leaves timer at 8, so the first blink comes at 12. Resetting to 1 afterwards
            // makes later blinks come every 5 frames.
            timer++;

            // logo2 rises 4 pixels a frame until its bottom reaches the area's bottom edge.
            if (logo2Sprite.getY() > originY + areaHeight - logo2Sprite.getHeight()) {
                logo2Sprite.move(0, -4);
            }
            if (timer % 6 == 0) { //start 闪烁
                startButton.nextFrame();
                timer = 1;
            }

            // Key code -7 is consumed by zeroing activeKey, so the same press is not seen again.
            // Until it arrives, the start button keeps blinking.
            if (app.activeKey == -7) { // Start
                app.activeKey = 0;
                phase = 3;
                timer = 0;
            }

        }

        if (phase == 3) { //转场，线条向右扫过
            // Phase 3 draws the wipe with timer 1 to 11, then switches to phase 4 on the next
            // update.
            if (timer < 11) {
                timer++;
            } else {
                phase = 4;
                timer = 0;

                // releaseResources sets finished, so the while loop stops after this frame's sleep
                // without drawing again.
                releaseResources();
                GameView.mode = 2;
            }
        }
    }

    /**
     * Release resources
     */
    private void releaseResources() {

        // Dropping the sprite references lets their images be collected; System.gc only requests a
        // collection.
        background = null;
        bar = null;
        headerSprite = null;
        logoSprite = null;
        logo2Sprite = null;
        startButton = null;
        finished = true;
        System.gc();
    }

    /**
     * Draw background screen
     */
    public void paintScreen() {

        // Paints back to front: white square, background, bar, header, start button, logo, logo2,
        // then the phase overlay on top. The clip set by clearBorder keeps all of it inside the
        // play area.
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 360, 360);

        background.paint(graphics);
        bar.paint(graphics);
        headerSprite.paint(graphics);
        startButton.paint(graphics);
        logoSprite.paint(graphics);
        logo2Sprite.paint(graphics);

        // Phase 0 draws the retreating stripes; phase 3 draws the wipe.
        if (phase == 0 || phase == 4) {
            drawStripes();
        }

        if (phase == 3) {
            drawWipe();
        }

        app.flushGraphics();
    }

    /**
     * Same drawing as paintScreen but into the given Graphics (the rotation buffer) and without
     * flushing.
     */
    public void paintFrame(Graphics graphics) {

        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 360, 360);

        background.paint(graphics);
        bar.paint(graphics);
        headerSprite.paint(graphics);
        startButton.paint(graphics);
        logoSprite.paint(graphics);
        logo2Sprite.paint(graphics);

        if (phase == 0 || phase == 4) {
            paintStripes(graphics);
        }

        if (phase == 3) {
            paintWipe(graphics);
        }
    }

    private void clearBorder() {
        graphics.setClip(0, 0, 360, 360);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 360, 360);

        // The clip uses the static GameView values that start computed.
        graphics.setClip(GameView.originX, GameView.originY, GameView.areaWidth, GameView.areaHeight);
    }

    /**
     * Buffer counterpart of clearBorder, in buffer coordinates.
     */
    private void fillBackdrop(Graphics g) {
        g.setClip(0, 0, 360, 360);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 360, 360);

        g.setClip(GameView.originX, GameView.originY, GameView.areaWidth, GameView.areaHeight);
    }

    /**
     * Eleven 37-wide columns start every 36 pixels, so neighbours overlap by one pixel and column
     * 10 begins at 360. Even columns are pushed down and odd columns up by timer. At timer 0 they
     * cover the whole square, and at 360 every one is outside it. At timer 120, column 0 spans y
     * 120 to 480 and column 1 spans y -120 to 240.
     */
    private void paintStripes(Graphics g) {
        g.setColor(0, 0, 0);

        for (int i = 0; i < 11; i++) {
            if (i % 2 == 0) {
                g.fillRect(i * 360 / 10, timer, 37, 360);
            } else {
                g.fillRect(i * 360 / 10, -timer, 37, 360);
            }
        }
    }

    /**
     * Same stripes as paintStripes, drawn on the view's Graphics.
     */
    private void drawStripes() {
        graphics.setColor(0, 0, 0);
        for (int i = 0; i < 11; i++) {
            if (i % 2 == 0) {
                graphics.fillRect(i * 360 / 10, timer, 37, 360);
            } else {
                graphics.fillRect(i * 360 / 10, -timer, 37, 360);
            }
        }
    }

    /**
     * Each column fills from its left edge with width 36*timer/10+1. That gives 4 at timer 1 and
     * 37 at timer 10, where it meets the next column. At timer 11 it is 40, so the square is black
     * when phase 3 ends.
     */
    private void drawWipe() {
        graphics.setColor(0, 0, 0);
        for (int i = 0; i < 11; i++) {
            graphics.fillRect(i * 360 / 10, 0, (36 * timer / 10 + 1), 360);
        }
    }

    /**
     * Buffer counterpart of drawWipe.
     */
    private void paintWipe(Graphics g) {
        g.setColor(0, 0, 0);
        for (int i = 0; i < 11; i++) {
            g.fillRect(i * 360 / 10, 0, (36 * timer / 10 + 1), 360);
        }
    }

    // Draws a region of the image flipped or rotated through DirectGraphics
    public static void drawRotatedImage(Graphics graphics, int x, int y, int width, int height, int srcX, int srcY, Image image, int flip) {
        if (image == null || graphics == null) {
            return;
        }
        // Starts as the caller's code and is replaced in each listed case. Any other code, such as
        // 0, is passed through unchanged as the DirectGraphics manipulation.
        int transform = flip;
        
        int clipWidth = width; // 宽
        int clipHeight = height; // 高
        int offsetX = srcX; // 横向偏移
        int offsetY = srcY; // 纵向偏移
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // Each case maps the flip code to a DirectGraphics manipulation: 8192 and 16384 are its
        // horizontal and vertical flip flags, and 90, 180 and 270 are its rotations. Each case
        // also recomputes where the source region lies once the image is transformed. Quarter
        // turns swap width and height, and codes 3 and 4 both mean 180.
        switch (flip) {
            case 1: // horizontal flip
                transform = 8192;
                offsetX = image.getWidth() - srcX - width;
                break;
            case 2: // vertical flip
                transform = 16384;
                offsetY = image.getHeight() - srcY - height;
                break;
            case 3:
            case 4: // 180
                transform = 180;
                offsetX = image.getWidth() - srcX - width;
                offsetY = image.getHeight() - srcY - height;
                break;
            case 8: // 270
                clipWidth = height;
                clipHeight = width;
                transform = 270;
                offsetX = image.getHeight() - srcY - height;
                offsetY = srcX;
                break;
            // Take the callers' arguments: a 360x360 region at 0,0 of a 640x360 buffer. offsetX is
            // 0 and offsetY is 640 - 0 - 360 = 280. The rotated image, 360 wide and 640 tall, is
            // drawn at (150, -280), and the clip shows its rows 280 to 639.
            case 16: // 90
                clipWidth = height;
                clipHeight = width;
                transform = 90;
                offsetX = srcY;
                offsetY = image.getWidth() - srcX - width;
                break;
            default:
                break;
        }
        
        // The clip confines drawing to the destination rectangle, clipWidth by clipHeight at (x,
        // y), and stays set after return, so callers reset it.
        graphics.setClip(x, y, clipWidth, clipHeight);
        if (transform == 0) {
            directGraphics.drawImage(image, x - offsetX, y - offsetY, Graphics.LEFT | Graphics.TOP, transform);
        } else {
            directGraphics.drawImage(image, x - offsetX, y - offsetY, Graphics.LEFT | Graphics.TOP, transform);
        }
        graphics.setClip(x, y, clipWidth, clipHeight);
    }
    
    
}
