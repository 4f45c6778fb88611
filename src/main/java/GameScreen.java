/*
 * Runs the game's title menu on a GameCanvas. loadResources loads and places the menu sprites and
 * the background cars, starts title music if none exists yet, and then blocks inside gameLoop
 * until the menu ends. In each frame, updateState advances a state machine from key flags held on
 * the shared GameView: intro shutter, menu, volume, two full-screen pages, two exit dialogs and a
 * closing wipe. drawScreen then paints the matching picture, straight to the canvas when it is 360
 * pixels wide and otherwise through an off-screen 640x360 buffer, with a 30 ms sleep between
 * frames. Choosing item 5 ends in state 8, which releases the sprites, sets app.mode to 3 and
 * stops the loop.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class GameScreen extends GameCanvas
{

    GameView app;
    /**
     * Taken from the GameView, not from this canvas's getGraphics, so the direct path draws into
     * whatever surface the GameView supplies and frames are flushed through app.
     */
    Graphics graphics;
    boolean finished;
    /**
     * state: 0 intro shutter, 1 menu, 2 volume, 3 and 4 pages that step through subState 0-3, 5
     * closing wipe, 6 and 7 exit dialogs, 8 done. stateTimer counts frames in steps of 1 or pixels
     * in steps of 12, depending on the phase. menuIndex is the highlighted item, 0-5.
     */
    int frameDelay, pointerOffset, state, stateTimer, menuIndex, subState, originX, originY, areaWidth, areaHeight;
    /**
     * Per car: carDepths (0-9) picks both the horizontal lane and the painting order, and
     * carSpeeds (1-6) is the number of pixels moved up per frame.
     */
    int[] carDepths, carSpeeds;
    Sprite background, bar, playButton, logo, logo2, menuText, volumeBg, volumeBar, helpText, lastScreen, exitConfirm, yesButton, noButton, sureText, returnExitText,
                 pointer;
    Random random = new Random();
    Sprite end1, end2;
    Sprite[] cars;

    public GameScreen(GameView app)
    {
        // Passing false leaves normal key events delivered to the canvas instead of suppressing
        // them.
        super(false);
        this.app = app;
        graphics = app.graphics;
        setFullScreenMode(true);
    }

    public void loadResources()
    {
        int i;

        // Starts in the intro shutter with item 5 highlighted; the play-area values are copied
        // from the GameView once here.
        frameDelay = 30;
        state = 0;
        menuIndex = 5;
        stateTimer = 0;
        originX = app.originX;
        originY = app.originY;
        areaWidth = app.areaWidth;
        areaHeight = app.areaHeight;
        background = app.spriteLoader.createSprite("/menubg.png");
        bar = app.spriteLoader.createSprite("/bar.png");
        playButton = app.spriteLoader.createSprite("/e7play.png");
        // The bar is pinned to the play area's top-left corner, and the background begins at the
        // bar's right edge.
        bar.setPosition(originX, originY);
        background.setPosition(bar.getX() + bar.getWidth(), originY);
        playButton.setPosition(bar.getX(), bar.getY() + 2);
        logo = app.spriteLoader.createSprite("/logo.png");
        // The logo is right-aligned and vertically centred; logo2 sits just left of it with their
        // bottom edges aligned.
        logo.setPosition(originX + areaWidth - logo.getWidth(), originY + (areaHeight - logo.getHeight()) / 2);
        logo2 = app.spriteLoader.createSprite("/logo2.png");
        logo2.setPosition(logo.getX() - logo2.getWidth(), logo.getY() + logo.getHeight() - logo2.getHeight());
        menuText = app.spriteLoader.createFrameSprite("/menutxt.png", 6, 2);
        volumeBg = app.spriteLoader.createSprite("/volbg.png");
        volumeBar = app.spriteLoader.createFrameSprite("/volbar.png", 1, 6);
        volumeBg.setPosition(originX + (areaWidth - volumeBg.getWidth()) / 2, originY + (areaHeight - volumeBg.getHeight()) / 2);
        helpText = app.spriteLoader.createSprite("/helptxt.png");
        helpText.setPosition(originX + (areaWidth - helpText.getWidth()) / 2, originY + (areaHeight - helpText.getHeight()) / 2);
        lastScreen = app.spriteLoader.createSprite("/lastWap.png");
        lastScreen.setPosition(originX + (areaWidth - lastScreen.getWidth()) / 2, originY + (areaHeight - lastScreen.getHeight()) / 2);
        exitConfirm = app.spriteLoader.createSprite("/Exitsure.png");
        exitConfirm.setPosition(originX + (areaWidth - exitConfirm.getWidth()) / 2, originY + (areaHeight - exitConfirm.getHeight()) / 2);
        yesButton = app.spriteLoader.createSprite("/yes.png");
        yesButton.setPosition(originX, originY);
        noButton = app.spriteLoader.createSprite("/no.png");
        noButton.setPosition(originX, originY + areaHeight - noButton.getHeight());
        sureText = app.spriteLoader.createSprite("/sure.png");
        sureText.setPosition(originX, originY);
        returnExitText = app.spriteLoader.createSprite("/returnexit.png");
        returnExitText.setPosition(originX, originY + areaHeight - noButton.getHeight());
        pointer = app.spriteLoader.createSprite("/direct.png");
        // menuText has not been positioned yet, so its default position is used here; drawPointer
        // later slides the pointer onto the highlighted item.
        pointer.setPosition((logo2.getX() - menuText.getWidth()) + 80, menuText.getY() + menuText.getHeight() + bobOffset);
        end1 = app.spriteLoader.createSprite("/end1.png");
        end2 = app.spriteLoader.createSprite("/end2.png");
        end1.setPosition(originX + (areaWidth - end1.getWidth()) / 2, originY + (areaHeight - end1.getHeight()) / 2);
        end2.setPosition(end1.getX() - end2.getWidth(), originY + (areaHeight - end2.getHeight()) / 2);
        cars = new Sprite[6];
        carSpeeds = new int[6];
        carDepths = new int[6];
        for (i = 0; i < 6; i++)
        {
            // Loads the six car images bgcar0 to bgcar5, each given a random lane, speed and start
            // height below the area.
            cars[i] = app.spriteLoader.createSprite("/bgcar" + i + ".png");
            placeCar(i);
        }
        // Music lives on the GameView and is created only when absent, so a player that already
        // exists is left as it is.
        if (app.music == null)
        {
            app.music = new MidiPlayer("/title.mid", "audio/midi");
            app.music.setLoopCount(-1);
            app.music.setVolume(app.volume);
            app.music.play();
        }
        // gameLoop returns only after finished is set, so this call blocks its caller for the
        // whole life of the menu.
        gameLoop();
    }

    public void gameLoop()
    {
        while (!finished)
        {
            updateState();
            // State 8 is reached only after releaseResources has nulled the sprites, so no drawing
            // happens then.
            if (state < 8)
            {
                // A 360-wide screen is painted directly; drawScreen() flushes on its normal paths.
                if (app.getWidth() == 360)
                {
                    clearTopArea();
                    drawScreen();
                } else
                {
                    // render into an off-screen buffer, then copy a 360x360 part of it to the screen
                    graphics.setClip(0, 0, 640, 360);
                    // The buffer is created on the first buffered frame and reused afterwards,
                    // while its Graphics is fetched again each frame.
                    if (buffer == null)
                    {
                        buffer = Image.createImage(640, 360);
                    }
                    bufferGraphics = buffer.getGraphics();
                    clearTopArea(bufferGraphics);
                    drawScreen(bufferGraphics);
                    // The whole 640x360 target is blacked out first, so anything outside the
                    // copied square stays black.
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 640, 360);
                    ImageUtil.drawRotatedImage(graphics, 150, 0, 360, 360, 0, 0, buffer, Graphics.TOP);
                    graphics.setClip(0, 0, 360, 360);
                    app.flushGraphics();
                }
            }
            try
            {
                // The pause is a fixed 30 ms no matter how long the update and draw took; an
                // interrupt only ends the pause early.
                Thread.sleep(frameDelay);
            } catch (InterruptedException ie)
            {

            }
        }
    }

    /**
     * Math.abs(nextInt() % n) yields 0..n-1, because the remainder lies between -(n-1) and n-1.
     * For example, depth 4 and speed 3 put the car 28 px right of the bar's right edge, 0-99 px
     * below the area's bottom, and it then climbs 3 px per frame.
     */
    private void placeCar(int index)
    {
        carDepths[index] = Math.abs(random.nextInt() % 10);
        carSpeeds[index] = 1 + Math.abs(random.nextInt() % 6);
        cars[index].setPosition(bar.getX() + bar.getWidth() + (carDepths[index] * 7), originY + areaHeight + Math.abs(random.nextInt() % 100));
    }
    /**
     * bobOffset shifts the two pointer halves away from the menu text; bobUp gives its direction.
     */
    boolean bobUp;
    int bobOffset;

    public void updateState()
    {


// Runs in every state, before the state logic. The value rises by 2 and falls by 1, turning at 10
// and 0. Starting at 0 and falling, the first frame gives -1, then 1, 3, ..., 11, then 10 down to
// 0, so after that first frame it stays within 0-11.
if(bobUp){bobOffset+=2;}
else {bobOffset-=1;}
if(bobOffset>=10)bobUp=false;
else if(bobOffset<=0)bobUp=true;
        // The timer grows by 12 per frame while the shutter opens. The values 0, 12, ..., 360 all
        // fail the test, so the menu starts on the 32nd frame, when the timer reads 372.
        if (state == 0)
        {
            if (stateTimer > 360)
            {
                state = 1;
                stateTimer = 0;
            } else
            {
                stateTimer += 12;
            }
        }
        // The state blocks are separate ifs, so a block that changes state lets the new state's
        // block run in the same frame.
        if (state == 1)
        {
            // The pointer only slides while pointerOffset is positive, moving 3 px right for each
            // 5 taken off.
            if (pointerOffset > 0)
            {
                pointerOffset -= 5;
                pointer.move(3, 0);
            }
            // Other widths step with up/down and the 360-wide screen steps with right/left. Both
            // wrap around the six items, and each flag is cleared after use, so one press moves
            // one step.
            if (app.getWidth() != 360)
            {
                if (app.upKeyDown)
                {
                    menuIndex++;
                    if (menuIndex > 5)
                    {
                        menuIndex = 0;
                    }
                    app.upKeyDown = false;
                }

                if (app.downKeyDown)
                {
                    menuIndex--;
                    if (menuIndex < 0)
                    {
                        menuIndex = 5;
                    }
                    app.downKeyDown = false;
                }

            } else
            {
                if (app.rightKeyDown)
                {
                    menuIndex++;
                    if (menuIndex > 5)
                    {
                        menuIndex = 0;
                    }
                    app.rightKeyDown = false;
                }

                if (app.leftKeyDown)
                {
                    menuIndex--;
                    if (menuIndex < 0)
                    {
                        menuIndex = 5;
                    }
                    app.leftKeyDown = false;
                }

            }
            if (app.fireKeyDown)
            {
                // Item 0 opens the exit dialog, 1 and 2 open the pages in states 4 and 3 with
                // their sub-sequence reset, 3 opens the volume screen, 4 leaves through the
                // portal, and 5 starts the closing wipe.
                switch (menuIndex)
                {
                    case 0:
                        state = 6;
                        break;

                    case 1:
                        state = 4;
                        stateTimer = 0;
                        subState = 0;
                        break;

                    case 2:
                        state = 3;
                        stateTimer = 0;
                        subState = 0;
                        break;

                    case 3:
                        state = 2;
                        break;


                    case 4:
                        try
                        {
                            // The portal request is followed at once by exitApp; if the connection
                            // cannot be handled, the stack trace is printed and the app still
                            // exits.
                            Midlet.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
                        } catch (ConnectionNotFoundException ex)
                        {
                            ex.printStackTrace();
                        }
                        Midlet.instance.exitApp();
                        break;

                    case 5:
                        state = 5;
                        break;
                }
                // Cleared before the state blocks below run in this frame; otherwise the volume
                // screen, which leaves on fire, would see the same press and drop straight back to
                // the menu.
                app.fireKeyDown = false;
            }
        }


        if (state == 2)
        {
            // Volume moves in steps of 20 within 0-100 when it starts at a multiple of 20, and
            // fire returns to the menu.
            if (app.getWidth() != 360)
            {
                if (app.leftKeyDown)
                {
                    if (app.volume > 0)
                    {
                        app.volume -= 20;
                    }
                    app.leftKeyDown = false;
                }

                if (app.rightKeyDown)
                {
                    if (app.volume < 100)
                    {
                        app.volume += 20;
                    }
                    app.rightKeyDown = false;
                }

                if (app.fireKeyDown)
                {
                    state = 1;

                    app.fireKeyDown = false;
                }
                // The current volume is pushed to the player on every frame of this state, whether
                // or not it changed.
                app.music.setVolume(app.volume);
            } else
            {
                // On the 360-wide screen, up lowers the volume and down raises it.
                if (app.upKeyDown)
                {
                    if (app.volume > 0)
                    {
                        app.volume -= 20;
                    }
                    app.upKeyDown = false;
                }

                if (app.downKeyDown)
                {
                    if (app.volume < 100)
                    {
                        app.volume += 20;
                    }
                    app.downKeyDown = false;
                }

                if (app.fireKeyDown)
                {
                    state = 1;
                    app.fireKeyDown = false;
                }
                app.music.setVolume(app.volume);
            }
        }
        // subState 0 counts 12 frames of wipe over the menu, 1 opens the shutter in 12-pixel
        // steps, 2 waits for activeKey -7, and 3 counts 12 frames of wipe before returning to
        // state 0. Because the blocks are sequential ifs, each switch lets the next phase start in
        // the same frame.
        if (state == 3)
        {
            if (subState == 0)
            {
                if (stateTimer > 11)
                {
                    stateTimer = 0;
                    subState = 1;
                } else
                {
                    stateTimer++;
                }
            }
            if (subState == 1)
            {
                if (stateTimer > 360)
                {
                    stateTimer = 0;
                    subState = 2;
                } else
                {
                    stateTimer += 12;
                }
            }
            if (subState == 2)
            {
                // activeKey is reset to 0 on a match, so the same key is not seen again in a later
                // frame.
                if (app.activeKey == -7)
                {
                    app.activeKey = 0;
                    subState = 3;
                }
            }
            if (subState == 3)
            {
                if (stateTimer > 11)
                {
                    stateTimer = 0;
                    state = 0;
                    // Going back to state 0 replays the intro shutter, and this item stays
                    // highlighted when the menu returns.
                    menuIndex = 2;
                } else
                {
                    stateTimer++;
                }
            }
        }
        // The same four-phase sequence as state 3, but it shows helpText and returns with item 1
        // highlighted.
        if (state == 4)
        {
            if (subState == 0)
            {
                if (stateTimer > 11)
                {
                    stateTimer = 0;
                    subState = 1;
                } else
                {
                    stateTimer++;
                }
            }
            if (subState == 1)
            {
                if (stateTimer > 360)
                {
                    stateTimer = 0;
                    subState = 2;
                } else
                {
                    stateTimer += 12;
                }
            }
            if (subState == 2)
            {
                if (app.activeKey == -7)
                {
                    app.activeKey = 0;
                    subState = 3;
                }
            }
            if (subState == 3)
            {
                if (stateTimer > 11)
                {
                    stateTimer = 0;
                    state = 0;
                    menuIndex = 1;
                } else
                {
                    stateTimer++;
                }
            }
        }
        if (state == 5)
        {
            // The timer is not reset on entry from the menu; it is 0 there because the intro reset
            // it, so the wipe lasts 12 frames.
            if (stateTimer > 11)
            {
                state = 8;
                stateTimer = 0;
                // releaseResources sets finished, so gameLoop leaves after this frame without
                // drawing state 8.
                releaseResources();
                app.mode = 3;
            } else
            {
                stateTimer++;
            }
        }
        // -6 moves on to the final screen, and -7 returns to state 0, which replays the intro
        // shutter.
        if (state == 6)
        {
            if (app.activeKey == -6)
            {
                state = 7;
                app.activeKey = 0;
            }
            if (app.activeKey == -7)
            {
                state = 0;
                app.activeKey = 0;
            }
        }
        // -6 leaves through the portal request and -7 exits without it.
        if (state == 7)
        {
            if (app.activeKey == -6)
            {
                try
                {
                    Midlet.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
                } catch (ConnectionNotFoundException ex)
                {
                    ex.printStackTrace();
                }
                Midlet.instance.exitApp();
            }
            if (app.activeKey == -7)
            {
                Midlet.instance.exitApp();
            }
        }
    }

    /**
     * Paints one frame directly and flushes. The layers go in order: background, then the cars,
     * menu items, bar, play button and logo, then the state's own screen, and last the shutter or
     * wipe, so the transition covers everything beneath it.
     */
    public void drawScreen()
    {

        // While pendingAction is set, only a black screen with the centred pushanykey image is
        // drawn, and the image is loaded again on every such frame.
        if (app.pendingAction)
        {
            try
            {
                Image image = Image.createImage("/pushanykey.png");
                graphics.setColor(0);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            return;

        }

        // The dialog states paint over a black 240x320 fill and flush early, skipping the menu
        // scene and the transitions.
        if (state == 7)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xffffff);
            lastScreen.paint(graphics);
            sureText.paint(graphics);
            returnExitText.paint(graphics);
            app.flushGraphics();
            return;
        }
        if (state == 6)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xffffff);
            exitConfirm.paint(graphics);
            noButton.paint(graphics);
            yesButton.paint(graphics);
            app.flushGraphics();
            return;
        }
        background.paint(graphics);
        // The menu scene is drawn in every state except the page phases of states 3 and 4, so it
        // remains visible under the wipe in their subState 0.
        if ((state != 3 && state != 4) || ((state == 3) && (subState == 0)) || ((state == 4) && (subState == 0)))
        {
            // Cars move here, during drawing, so they advance only in frames where some branch
            // calls moveCars.
            moveCars();
            drawMenuItems();
            drawPlaceholder();
            bar.paint(graphics);
            playButton.paint(graphics);
            logo.paint(graphics);
        }

        if ((state == 4) && ((subState == 3) || (subState == 2) || (subState == 1)))
        {
            background.paint(graphics);
            moveCars();
            helpText.paint(graphics);
            bar.paint(graphics);
        }
        // In this direct version the state 3 page sits on a black fill, with no background or
        // cars.
        if ((state == 3) && ((subState == 3) || (subState == 2) || (subState == 1)))
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, app.getWidth(), app.getHeight());
            end1.paint(graphics);
            end2.paint(graphics);
            bar.paint(graphics);
        }
        if (state == 2)
        {
            volumeBg.paint(graphics);
            // Draws volume/20 + 1 bars, with frame i in row i: volume 60 gives bars 0-3, volume
            // 100 gives bars 0-5, and volume 0 still shows one bar.
            for (int i = 0; i <= app.volume / 20; i++)
            {
                volumeBar.setFrame(i);
                volumeBar.setPosition(volumeBg.getX() + 4, volumeBg.getY() + 40 + (i * volumeBar.getHeight()));
                volumeBar.paint(graphics);
            }
        }
        // Opening phases (state 0 and subState 1) get the shutter, and closing phases (state 5,
        // subState 0 and 3) get the wipe; both read stateTimer.
        if ((state == 0) || ((state == 3) && (subState == 1)) || ((state == 4) && (subState == 1)))
        {
            drawShutterBars();
        } else
        if ((state == 5) || ((state == 3) && ((subState == 0) || (subState == 3))) || ((state == 4) && ((subState == 0) || (subState == 3))))
        {
            drawWipe();
        }
        app.flushGraphics();
    }

    /**
     * Draws the same frame into the off-screen buffer g without flushing, and gameLoop copies the
     * result and flushes. Here the play button is not painted, and the state 3 page shows the
     * background and moving cars behind end1 and end2.
     */
    public void drawScreen(Graphics g)
    {
        if (app.pendingAction)
        {
            try
            {
                Image image = Image.createImage("/pushanykey.png");
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            return;

        }

        if (state == 7)
        {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            lastScreen.paint(g);
            sureText.paint(g);
            returnExitText.paint(g);
            return;
        }
        if (state == 6)
        {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            exitConfirm.paint(g);
            noButton.paint(g);
            yesButton.paint(g);
            return;
        }
        background.paint(g);
        if ((state != 3 && state != 4) || ((state == 3) && (subState == 0)) || ((state == 4) && (subState == 0)))
        {
            moveCars(g);
            drawMenuItems(g);
            drawPlaceholder(g);
            bar.paint(g);
            logo.paint(g);

        }

        if ((state == 3) && ((subState == 3) || (subState == 2) || (subState == 1)))
        {
            background.paint(g);
            moveCars(g);
            end1.paint(g);
            end2.paint(g);
            bar.paint(g);
        }
        if ((state == 4) && ((subState == 3) || (subState == 2) || (subState == 1)))
        {
            background.paint(g);
            moveCars(g);
            helpText.paint(g);
            bar.paint(g);
        }
        if (state == 2)
        {
            volumeBg.paint(g);
            for (int i = 0; i <= app.volume / 20; i++)
            {
                volumeBar.setFrame(i);
                volumeBar.setPosition(volumeBg.getX() + 4, volumeBg.getY() + 40 + (i * volumeBar.getHeight()));
                volumeBar.paint(g);
            }
        }
        if ((state == 0) || ((state == 3) && (subState == 1)) || ((state == 4) && (subState == 1)))
        {
            drawShutterBars(g);
        } else
        if ((state == 5) || ((state == 3) && ((subState == 0) || (subState == 3))) || ((state == 4) && ((subState == 0) || (subState == 3))))
        {
            drawWipe(g);
        }
    }

    /**
     * One menuText sprite is moved and repainted for each of the six items, using frame i for the
     * plain label and frame i+6 for the highlighted one. x steps left by one sprite width per
     * item: with pointerOffset 0, item 5 sits at logo2.x + 72 and item 4 one width further left.
     * drawPointer runs after setPosition because it reads the selected item's position.
     */
    private void drawMenuItems()
    {
        for (int i = 0; i < 6; i++)
        {
            menuText.setPosition((logo2.getX() - menuText.getWidth() * (5 - i) - 8) - pointerOffset + 80, originY + (areaHeight - menuText.getHeight()) / 2);
            if (i == menuIndex)
            {
                menuText.setFrame(i + 6);
                drawPointer();
            } else
            {
                menuText.setFrame(i);
            }
            menuText.paint(graphics);
        }
    }

    /**
     * The buffered twin of drawMenuItems(): same layout and frames, painted into g.
     */
    private void drawMenuItems(Graphics g)
    {
        for (int i = 0; i < 6; i++)
        {
            menuText.setPosition((logo2.getX() - menuText.getWidth() * (5 - i) - 8) - pointerOffset + 80, originY + (areaHeight - menuText.getHeight()) / 2);
            if (i == menuIndex)
            {
                menuText.setFrame(i + 6);
                drawPointer(g);
            } else
            {
                menuText.setFrame(i);
            }
            menuText.paint(g);
        }
    }

    /**
     * Cars are painted from depth 10 down to 0, so lower depths are painted last and appear in
     * front. A car that has climbed above y -100 is placed again, after being painted in this
     * frame.
     */
    private void moveCars()
    {
        int depth;

        for (depth = 10; depth >= 0; depth--)
        {
            for (int i = 0; i < 6; i++)
            {
                if (carDepths[i] == depth)
                {
                    cars[i].move(0, -carSpeeds[i]);
                    cars[i].paint(graphics);
                    if (cars[i].getY() < -100)
                    {
                        placeCar(i);
                    }
                }
            }

        }

    }

    /**
     * The buffered twin of moveCars(): it also moves the cars, so calling both versions in one
     * frame would move them twice.
     */
    private void moveCars(Graphics g)
    {
        int depth;

        for (depth = 10; depth >= 0; depth--)
        {
            for (int i = 0; i < 6; i++)
            {
                if (carDepths[i] == depth)
                {
                    cars[i].move(0, -carSpeeds[i]);
                    cars[i].paint(g);
                    if (cars[i].getY() < -100)
                    {
                        placeCar(i);
                    }
                }
            }

        }
    }

    private void drawPlaceholder()
    {
    }

    private void drawPlaceholder(Graphics g)
    {
    }

    /**
     * Eleven black columns, 36 px apart and 37 wide so neighbours overlap by a pixel, each 360
     * tall. Even columns are pushed down and odd ones up by stateTimer. At 0 they cover the
     * screen; at 120 even columns span y 120-479 and odd ones -120 to 239; from 360 on they are
     * off a 360-high area.
     */
    private void drawShutterBars()
    {
        graphics.setColor(0, 0, 0);
        for (int i = 0; i < 11; i++)
        {
            if (i % 2 == 0)
            {
                graphics.fillRect(i * 360 / 10, stateTimer, 37, 360);
            } else
            {
                graphics.fillRect(i * 360 / 10, -stateTimer, 37, 360);
            }
        }
    }

    private void drawShutterBars(Graphics g)
    {
        g.setColor(0, 0, 0);
        for (int i = 0; i < 11; i++)
        {
            if (i % 2 == 0)
            {
                g.fillRect(i * 360 / 10, stateTimer, 37, 360);
            } else
            {
                g.fillRect(i * 360 / 10, -stateTimer, 37, 360);
            }
        }
    }

    /**
     * Eleven black strips start at each 36 px column and widen with stateTimer, width =
     * timer*36/10 + 1. Timer 0 gives 1 px, 5 gives 19 and 10 gives 37, at which point the strips
     * meet and the screen is black.
     */
    private void drawWipe()
    {
        graphics.setColor(0, 0, 0);
        for (int i = 0; i < 11; i++)
        {
            graphics.fillRect(i * 360 / 10, 0, (stateTimer * 36) / 10 + 1, 360);
        }

    }

    private void drawWipe(Graphics g)
    {
        g.setColor(0, 0, 0);
        for (int i = 0; i < 11; i++)
        {
            g.fillRect(i * 360 / 10, 0, (stateTimer * 36) / 10 + 1, 360);
        }
    }

    /**
     * Moves the pointer 2 px per call toward the x that centres it over the current item and snaps
     * once within 2 px; for example 100 toward 110 goes 102, 104, 106, 108, 110. It is then
     * painted twice: unflipped above the item, raised by bobOffset, and flipped vertically below
     * it, lowered by bobOffset, so the two halves move apart and together.
     */
    private void drawPointer()
    {
        if (pointer.getX() + 2 < menuText.getX() + (menuText.getWidth() - pointer.getWidth()) / 2)
        {
            pointer.move(2, 0);
        } else
        if (pointer.getX() - 2 > menuText.getX() + (menuText.getWidth() - pointer.getWidth()) / 2)
        {
            pointer.move(-2, 0);
        } else
        {
            pointer.setPosition(menuText.getX() + (menuText.getWidth() - pointer.getWidth()) / 2, menuText.getY() + menuText.getHeight() + bobOffset);
        }
        pointer.setTransform(Sprite.TRANS_NONE);
        // setPosition follows each setTransform because a transform turns the sprite around its
        // reference pixel and can shift its top-left corner.
        pointer.setPosition(pointer.getX(), menuText.getY() - pointer.getHeight() - bobOffset);
        pointer.paint(graphics);
        pointer.setTransform(Sprite.TRANS_MIRROR_ROT180);
        pointer.setPosition(pointer.getX(), menuText.getY() + menuText.getHeight() + bobOffset);
        pointer.paint(graphics);
    }

    /**
     * The buffered twin of drawPointer(), painting into g.
     */
    private void drawPointer(Graphics g)
    {
        if (pointer.getX() + 2 < menuText.getX() + (menuText.getWidth() - pointer.getWidth()) / 2)
        {
            pointer.move(2, 0);
        } else
        if (pointer.getX() - 2 > menuText.getX() + (menuText.getWidth() - pointer.getWidth()) / 2)
        {
            pointer.move(-2, 0);
        } else
        {
            pointer.setPosition(menuText.getX() + (menuText.getWidth() - pointer.getWidth()) / 2, menuText.getY() + menuText.getHeight() + bobOffset);
        }
        pointer.setTransform(Sprite.TRANS_NONE);
        pointer.setPosition(pointer.getX(), menuText.getY() - pointer.getHeight() - bobOffset);
        pointer.paint(g);
        pointer.setTransform(Sprite.TRANS_MIRROR_ROT180);
        pointer.setPosition(pointer.getX(), menuText.getY() + menuText.getHeight() + bobOffset);
        pointer.paint(g);
    }

    /**
     * Fills black down to originY + 360 within a 360x360 clip, then narrows the clip to the play
     * area. The clip stays set, so everything drawn later in the frame is cut to that area.
     */
    private void clearTopArea()
    {
        graphics.setClip(0, 0, 360, 360);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 360, originY + 360);
        graphics.setClip(app.originX, app.originY, app.areaWidth, app.areaHeight);
    }

    /**
     * The buffered twin of clearTopArea(), applied to g.
     */
    private void clearTopArea(Graphics g)
    {
        g.setClip(0, 0, 360, 360);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 360, originY + 360);
        g.setClip(app.originX, app.originY, app.areaWidth, app.areaHeight);
    }
    // drops the menu sprites, ends the loop and stops the title music
    private void releaseResources()
    {
        background = null;
        bar = null;
        playButton = null;
        logo = null;
        logo2 = null;
        menuText = null;
        lastScreen = null;
        exitConfirm = null;
        yesButton = null;
        noButton = null;
        sureText = null;
        returnExitText = null;
        volumeBg = null;
        volumeBar = null;
        helpText = null;
        // Ends gameLoop after the current frame; the music player is then closed and removed from
        // the GameView.
        finished = true;
        if (app.music != null)
        {
            app.music.close();
            app.music = null;
        }
        System.gc();
    }
    /**
     * The off-screen 640x360 image for non-360 screens, created on first use and kept for the
     * following frames.
     */
    Image buffer = null;
    Graphics bufferGraphics = null;

}
