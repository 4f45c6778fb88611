/*
 * Runs a sound-choice screen as a blocking loop. start loads a centred background and a two-frame
 * pointer, and runLoop then updates and paints every frame until finished is set. updateSprites
 * reads MediaPlayer.playing to set GameView.volume and place the pointer, and pushes timer past
 * 50. paintFrame then runs a transition of closing white bands and a sliding turn image. Once that
 * image exists, the music and sound-effect players are opened, started and closed once. A key
 * press sets GameView.mode to 1 and ends the loop.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class MusicOptionCanvas extends GameCanvas {

    GameView app;
    Graphics graphics;
    /**
     * Marks the audio decision as made, so the player block in paintFrame does not run again.
     */
    boolean audioStarted = false;

    private boolean finished;
    private int frameDelay;
    private Sprite bgSprite;
    private Sprite pointSprite;
    private Sprite chinaSprite;
    private Sprite turnSprite;
    Sprite nextSprite;
    private int timer;
    /**
     * Inner edges of the top and bottom white bands; they start at 0 and the canvas height and
     * close toward the middle.
     */
    private int slideTop;
    private int slideBottom;


    Image buffer = null;
    Graphics bufferGraphics = null;



    /**
     * super(false) keeps key events delivered. Drawing uses the view's shared Graphics, and frames
     * are flushed on the view.
     */
    public MusicOptionCanvas(GameView app) {
        super(false);
        this.app = app;
        graphics = app.graphics;
        setFullScreenMode(true);
    }

    public void start() {
        finished = false;
        timer = 0;

        // 60 ms per frame until the band transition starts, which drops it to 20.
        frameDelay = 60;

        slideTop = 0;
        slideBottom = getHeight();

        try {

            bgSprite = new Sprite(Image.createImage("/music_bg.png"));
            // The pointer image is cut into 44x11 frames; updateSprites picks frame 0 or 1.
            pointSprite = new Sprite(Image.createImage("/music_point.png"),44, 11);

        } catch (Exception e) {}

        bgSprite.setPosition((getWidth() - bgSprite.getWidth())/2, (getHeight()-bgSprite.getHeight())/2);
        // The pointer sits 22 pixels in and 50 down from the background's corner; updateSprites
        // moves it to 64 down for the other choice.
        pointSprite.setPosition(bgSprite.getX()+22,bgSprite.getY()+50);

        // Blocks until a key press handled in animateTransition sets finished.
        runLoop();
    }

    public void runLoop() {

        while (!finished) {

            updateSprites();
            
            // Any view width other than 360 draws into a 640x360 buffer and shows it turned 90
            // degrees through ImageUtil.drawRotatedImage. Both paths flush once per frame.
            if(app.getWidth()!=360){
                
                graphics.setClip(0, 0, 640, 360);
                
                // 初始化 buffer (只需做一次)
                if(buffer == null) {
                    buffer = Image.createImage(640, 360);
                }
                bufferGraphics = buffer.getGraphics();
                
                paintFrame(bufferGraphics);
                
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, 640, 360);
                // draw the buffer rotated by 90 degrees
                ImageUtil.drawRotatedImage(graphics, 150, 0, 360, 360, 0, 0, buffer, 16);
                // Reset because drawRotatedImage leaves its own clip set.
                graphics.setClip(0, 0, 360, 360);                
            }else{
                paintFrame(graphics);
            }
            app.flushGraphics();
            

            try { Thread.sleep(frameDelay); } catch (InterruptedException e) {}
        }
    }

    private void paintFrame(Graphics graphics) {

        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, getWidth()+50, getHeight()+100);



        // updateSprites sets timer to 51 whenever the pointer is loaded, and nothing else changes
        // it after start. This branch therefore runs from the first frame.
        if (timer > 50) {

            // The rotated path passes the buffer's Graphics to the overload; the direct path draws
            // on the view's Graphics.
            if(app.getWidth()!=360){
                animateTransition(graphics);
            }else{
                animateTransition();
            }

            if (turnSprite != null) {

                // With volume 0, musicOn is cleared and audioStarted records the decision, so the
                // player block below never runs.
                if(GameView.volume==0&&!audioStarted){ // volume 0: audio stays off
                    GameView.musicOn = false;
                    audioStarted = true;
                }
                // try both players once; any failure turns music off
                if(GameView.musicOn&&!audioStarted){ 
                    // If either constructor throws, musicOn is cleared; a music player already
                    // built is still closed below.
                    try {
                        GameView.music = new MidiPlayer("/allpass.mid", "audio/midi");
                        GameView.soundEffect = new MidiPlayer("/action_0.wav", "audio/X-wav");
                    } catch(Exception ex){
                        GameView.musicOn = false;
                    }
                    
                    if(GameView.musicOn) {
                        GameView.music.setVolume(1);
                        GameView.music.setLoopCount(-1);
                        GameView.music.play();

                        try {
                            GameView.soundEffect.setVolume(1);
                            GameView.soundEffect.setLoopCount(-1);
                            GameView.soundEffect.play();
                            // A sound effect that is already finished right after play also counts
                            // as failure.
                            if(GameView.soundEffect.isFinished()){
                                GameView.musicOn = false;
                            }

                        } catch(Exception ex){
                            GameView.musicOn = false;
                        }

                        audioStarted = true;
                    }


                    // Both players are closed and cleared in the same frame they were started,
                    // whatever happened above. What lasts from this block is the value left in
                    // GameView.musicOn.
                    if(GameView.music != null) {
                        GameView.music.close();
                        GameView.music = null;
                    }

                    if(GameView.soundEffect != null) {
                        GameView.soundEffect.close();
                        GameView.soundEffect = null;
                    }

                }
                
                // The turn and next images are painted over the transition every frame once they
                // exist.
                turnSprite.paint(graphics);
                nextSprite.paint(graphics);
                graphics.setColor(0x999999);

            }
        }
    }

    /**
     * Works only while the pointer exists. When MediaPlayer.playing is true, it sets volume 60 and
     * shows frame 0 in the upper slot. It then drops the pointer and background and loads the
     * e7play_china image, so later calls do nothing. While playing is false, it sets volume 0 and
     * shows frame 1 in the lower slot, 14 pixels further down. Either way timer becomes 51.
     */
    private void updateSprites() {

        if(pointSprite!=null){

            if(MediaPlayer.playing){
                GameView.volume = 60;
                pointSprite.setFrame(0);
                pointSprite.setPosition(bgSprite.getX()+22,bgSprite.getY()+50);
                timer = 51;
                System.out.println("111111111111 ");
            }

            if(!MediaPlayer.playing){
                GameView.volume = 0;
                pointSprite.setFrame(1);
                pointSprite.setPosition(bgSprite.getX()+22,bgSprite.getY()+64);
                timer = 51;
            }

            if(MediaPlayer.playing && bgSprite!=null){
                pointSprite=null;
                bgSprite=null;
                timer = 51;
                System.out.println("33333333333 ");
                try {                    
                    chinaSprite = new Sprite(Image.createImage("/e7play_china.png"));
                    // Centred in the 360 square.
                    chinaSprite.setPosition((360-chinaSprite.getWidth())/2, (360-chinaSprite.getHeight())/2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                    
            }
            
        }

    }

    /**
     * Transition drawn on the view's Graphics. The overload below does the same steps on a given
     * Graphics, but ends the screen on any nonzero key instead of -7 only.
     */
    private void animateTransition() {

        // Bands grow 5 pixels per frame from each side. On a 360-high canvas, slideTop passes 190
        // after 38 frames, 10 beyond the middle, so the bands overlap before the turn image
        // appears.
        if (slideTop < (getHeight() / 2) + 10) {

            frameDelay = 20;

            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, getWidth(), slideTop); //top
            graphics.fillRect(0, slideBottom, getWidth(), getHeight()); //bottom

            slideTop += 5;
            slideBottom -= 5;

        } else {

            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, getWidth(), getHeight());

            if (turnSprite == null) {

                try {
                    turnSprite = new Sprite(Image.createImage("/turn.png"));

                    // turn starts at x 390, right of the 360-wide square.
                    turnSprite.setPosition(390, (360-turnSprite.getHeight())/2);
                    nextSprite = new Sprite(Image.createImage("/next.png"));

                    nextSprite.setPosition(3,360-nextSprite.getHeight()-3); // bottom-left corner
                } catch (Exception e) {}
            } else {

                // Moves 15 left per frame while right of centre, then 2 right while more than one
                // pixel left of it. A 100-wide image stops at 120 after 18 steps and comes back to
                // 130, the centre.
                if (turnSprite.getX() > (360-turnSprite.getWidth())/2) {
                    turnSprite.move(-15, 0);
                }else if(turnSprite.getX() < (360-turnSprite.getWidth())/2-1) {
                    turnSprite.move(2, 0);
                }
            }

            
            // Key code -7 ends the screen: any open players are closed, mode becomes 1, and the
            // loop stops after this frame.
            if (app.activeKey == -7){
                finished = true;
                
                if(GameView.music != null) {
                    GameView.music.close();
                    GameView.music = null;
                }

                if(GameView.soundEffect != null) {
                    GameView.soundEffect.close();
                    GameView.soundEffect = null;
                }
                GameView.mode = 1;
                System.gc();
            }


        }
    }

    private void animateTransition(Graphics graphics) {

        if (slideTop < (getHeight() / 2) + 10) {

            frameDelay = 20;

            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, getWidth(), slideTop); //top
            graphics.fillRect(0, slideBottom, getWidth(), getHeight()); //bottom

            slideTop += 5;
            slideBottom -= 5;

        } else {

            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, getWidth(), getHeight());

            if (turnSprite == null) {

                try {
                    turnSprite = new Sprite(Image.createImage("/turn.png"));
                    turnSprite.setPosition(390, (360-turnSprite.getHeight())/2);
                    nextSprite = new Sprite(Image.createImage("/next.png"));
                    nextSprite.setPosition(3,360-nextSprite.getHeight()-3); // bottom-left corner
                } catch (Exception e) {}
            } else {
                if (turnSprite.getX() > (360-turnSprite.getWidth())/2) {
                    turnSprite.move(-15, 0);
                }else if(turnSprite.getX() < (360-turnSprite.getWidth())/2-1) {
                    turnSprite.move(2, 0);
                }
            }

            // Here any nonzero GameView.activeKey ends the screen.
            if (GameView.activeKey != 0){
                finished = true;
                if(GameView.music != null) {
                    GameView.music.close();
                    GameView.music = null;
                }

                if(GameView.soundEffect != null) {
                    GameView.soundEffect.close();
                    GameView.soundEffect = null;
                }

                GameView.mode = 1;
                System.gc();
            }

        }
    }
}
