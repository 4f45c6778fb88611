/*
 * Shows the all-clear screen over a menu background while a MIDI track loops, then waits for any
 * key. After construction, start loads the sprites, restarts the music and blocks in runLoop. Each
 * pass of runLoop calls update, which moves through three phases: black stripes slide off the
 * screen, the screen waits for a key, then black columns close over it. When the columns are
 * closed, update stops the music, sets GameView.mode to 2 and ends the loop.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

// SplashCanvas shows the all-clear screen and waits for a key press
public class SplashCanvas extends GameCanvas {
    
    
    //GameCanvas refs
    GameView gameView;
    Graphics graphics;
    
    /**
     * Set true only at the end of the wipe phase, which ends runLoop.
     */
    boolean finished;
    
    /**
     * Milliseconds runLoop sleeps after each frame.
     */
    int frameDelay;
    
    /**
     * In phase 0, how many pixels the stripes have moved (0 to 360 in steps of 12). In phase 2,
     * the wipe step (0 to 11).
     */
    int offset;
    
    // 0=stripes opening, 1=waiting for key, 2=wipe, 4=done
    int phase;
    
    Sprite allClearSprite;    
    Sprite menuBackgroundSprite;
    
    Image backBuffer = null;
    Graphics backBufferGraphics = null;

    public SplashCanvas(GameView game) {
        super(false);
        this.gameView = game;
        this.graphics = game.graphics;        
        setFullScreenMode(true);
    }
    
    public void start() {            
        allClearSprite = gameView.spriteLoader.createSprite("/allclear.png");
        // Centres the sprite in the 360 by 360 play area, the same way as the background below.
        allClearSprite.setPosition((360 - allClearSprite.getWidth()) / 2, (360 - allClearSprite.getHeight()) / 2);
        
        menuBackgroundSprite = gameView.spriteLoader.createSprite("/menubg.png");
        menuBackgroundSprite.setPosition((360 - menuBackgroundSprite.getWidth()) / 2, (360 - menuBackgroundSprite.getHeight()) / 2);
        
        // Stops any track still playing before GameView.music is replaced.
        if (GameView.music != null) {
            GameView.music.stop();
        }
        
        GameView.music = new MidiPlayer("/allpass.mid", "audio/midi");
        GameView.music.setLoopCount(-1); // loop
        GameView.music.setVolume(GameView.volume);
        GameView.music.play();
                
        // Blocks until update sets finished.
        runLoop();        
    }
    
    // loops until finished
    public void runLoop() {
      while (!finished) {
          update();
      
          // No frame is drawn once phase reaches 4.
          if (phase < 3) {
              if (gameView.getWidth() != 360) {                  
                  graphics.setClip(0, 0, 640, 360);

                  // The 640 by 360 buffer is created only once and reused on every later frame.
                  if (backBuffer == null) {
                      backBuffer = Image.createImage(640, 360);
                  }
                  backBufferGraphics = backBuffer.getGraphics();
                  paintTo(backBufferGraphics); // paints to buffer

                  graphics.setColor(0);
                  graphics.fillRect(0, 0, 640, 360);

                  ImageUtil.drawRotatedImage(graphics, 150, 0, 360, 360, 0, 0, backBuffer, Graphics.TOP);

                  // Puts the clip back to the 360 square after drawing the buffer.
                  graphics.setClip(0, 0, 360, 360);
                  gameView.flushGraphics();
              }
              else { 
                  renderFrame(); 
              }
          }             
          try {
              Thread.sleep(frameDelay);
          } catch (InterruptedException ex) { }
      }
  }
    
    // Finite State Machine for the all-clear screen
    public void update() {      
        // The phase checks are not chained with else, so a change can run on in the same call. For
        // example, phase 0 ends on the 31st call (offset 360), and that same call already checks
        // for a key in phase 1.
        if (phase == 0) { 
            // STRIPES OPENING
            if (offset < 360) {
                offset += 12;
            } else {
                phase = 1;
                offset = 0;
            }
        }
              
        if (phase == 1) { 
            // WAITING FOR KEY
            if (GameView.activeKey != 0) {                
                // Clears the key so that this press is used up here.
                GameView.activeKey = 0;
                offset = 0;
                phase = 2;
            }
        }        
        
        if (phase == 2) {
            // WIPE
            if (offset < 11) {
                offset += 1;
            } else {
                if (GameView.music != null) {
                    GameView.music.stop();
                    GameView.music = null;
                }
                phase = 4; // exit
                offset = 0;
                // Mode 2 is read by GameView once this loop returns.
                GameView.mode = 2;
                finished = true;
            }
        }                
    }

    public void renderFrame() {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 360, 360);
        
        // draw interface before overlays
        menuBackgroundSprite.paint(graphics);  
        allClearSprite.paint(graphics);
        
        if (phase == 0) {
            drawStripes(graphics);
        }
        
        if (phase == 2) {
            drawWipe(graphics); 
        }

        gameView.flushGraphics();
    }    
    
    public void paintTo(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 360, 360);
        
        // draw interface before overlays
        menuBackgroundSprite.paint(graphics);
        allClearSprite.paint(graphics);
        
        if (phase == 0) {
            drawStripes(graphics);
        }
        
        if (phase == 2) {
            drawWipe(graphics); 
        }
    }
    
    private void drawStripes(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        // Eleven 37-pixel stripes sit 36 pixels apart, so they overlap by one pixel. Even stripes
        // slide down and odd ones slide up, and at offset 360 all of them are off screen.
        for (int i = 0; i < 11; i++) {
            if (i % 2 == 0) {
                graphics.fillRect(i * 360 / 10, offset, 37, 360); 
            } else {
                graphics.fillRect(i * 360 / 10, -offset, 37, 360); 
            }            
        }   
    }
    
     private void drawWipe(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        for (int i = 0; i < 11; i++) {
            // Each column is offset*36/10 wide, so at offset 10 a column is 36 wide and meets the
            // next. At offset 11 a column is 39 wide and the screen is fully black.
            graphics.fillRect(i * 360 / 10, 0, offset * 36 / 10, 360);            
        }   
     }
}
