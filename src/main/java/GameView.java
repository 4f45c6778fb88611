/*
 * Full-screen game canvas that keeps the display, music, random source and score store in static
 * fields, starts the game loop and turns key and touch input into shared state. mapKeyCode first
 * normalizes raw key codes. handleKey then looks each code up in one of four tables chosen by
 * keyMode, setting the static held flags and recording activeKey. Touches near the bottom corners
 * are replayed as key events. showNotify and hideNotify call resumeGame and pauseGame, and
 * together with keyPressed these make the first key after a resume unpause the music instead of
 * acting as input.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameView extends GameCanvas {
    /**
     * Set with actionArmed by resumeGame when music exists and mode is not 4; while both are true,
     * keyPressed swallows the next press to resume music and then clears both.
     */
    public static boolean pendingAction = false;
    public static boolean actionArmed = false;
    public static Display display;
    public Graphics graphics;
    /**
     * Holds the latest pressed key: a game action constant for the arrows and fire, the raw code
     * for the other two keys, and 0 when none is held.
     */
    public static int activeKey;
    public byte keyMode = 0;
    public static MidiPlayer music;
    public static MidiPlayer soundEffect;
    public static int volume;
    public static int stageIndex;
    /**
     * The value 4 is singled out: pauseGame then also sets MidiPlayer.pausedInGame, and resumeGame
     * leaves pendingAction unset so no key is swallowed.
     */
    public static int mode;
    public static boolean musicOn = true;
    public static boolean upKeyDown, downKeyDown, leftKeyDown, rightKeyDown, fireKeyDown;
    public static Random random;
    public SpriteFactory spriteLoader;
    public static ScoreStore scoreStore;
    public static int originX, originY, areaWidth, areaHeight;

    /**
     * The canvas is made current before its graphics are taken and the font is set. The game loop
     * starts last, after the sprite factory, score store and volume exist. A failure while
     * starting the loop is printed and swallowed, and the canvas stays shown.
     */
    public GameView(Display currentDisplay) {
        super(false);
        setFullScreenMode(true);
        random = new Random();
        this.keyMode = (byte) Integer.parseInt("0");
        if (Integer.parseInt("0") == 5) {
            musicOn = false;
        }
        display = currentDisplay;
        display.setCurrent(this);
        spriteLoader = new SpriteFactory();
        graphics = getGraphics();
        volume = 60;
        scoreStore = new ScoreStore();
        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        try {
            new GameLoop(this).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A release clears activeKey only when it matches, so letting go of an older key keeps the
     * newer one: press LEFT, press UP (activeKey = UP), release LEFT, and activeKey stays UP.
     */
    private void setActiveKey(boolean pressed, int keyCode) {
        if (pressed) {
            activeKey = keyCode;
        } else if (activeKey == keyCode) {
            activeKey = 0;
        }
    }

    public void resumeGame() {
        // Without a music player there is nothing to resume, so no key press is held back.
        if (music != null) {
            actionArmed = true;
            if (mode != 4) {
                pendingAction = true;
            }
        }
    }

    protected void showNotify() {
        resumeGame();
    }

    protected void hideNotify() {
        pauseGame();
    }

    /**
     * Clearing the held flags stops movement while hidden; MidiPlayer.paused is set even when no
     * music player exists.
     */
    public void pauseGame() {
        upKeyDown = false;
        downKeyDown = false;
        leftKeyDown = false;
        rightKeyDown = false;
        fireKeyDown = false;
        if (mode == 4) {
            MidiPlayer.pausedInGame = true;
        }

        MidiPlayer.paused = true;
        if (music != null) {
            music.pause();
        }
    }

    /**
     * Each table maps a negative code and its keypad digit (2, 4, 6, 8, 5) to the same held flag
     * and game action. Tables 1 and 2 rename -22 and -21 to -7 and -6, and table 3 swaps -6 and
     * -7, so activeKey shows one pair of codes whatever the mode. Unlisted codes are ignored, and
     * so is every key when keyMode is outside 0 to 3.
     */
    private void handleKey(int keyCode, boolean pressed) {
        switch (keyMode) {
            case 0:
                switch (keyCode) {
                    case -7:
                        setActiveKey(pressed, keyCode);
                        break;
                    case -6:
                        setActiveKey(pressed, keyCode);
                        break;
                    case -5:
                    case KEY_NUM5:
                        fireKeyDown = pressed;
                        setActiveKey(pressed, FIRE);
                        break;
                    case -4:
                    case KEY_NUM6:
                        rightKeyDown = pressed;
                        setActiveKey(pressed, RIGHT);
                        break;
                    case -3:
                    case KEY_NUM4:
                        leftKeyDown = pressed;
                        setActiveKey(pressed, LEFT);
                        break;
                    case -2:
                    case KEY_NUM8:
                        downKeyDown = pressed;
                        setActiveKey(pressed, DOWN);
                        break;
                    case -1:
                    case KEY_NUM2:
                        upKeyDown = pressed;
                        setActiveKey(pressed, UP);
                        break;
                }
                break;
            case 1:
                // Unlike table 0, here -6 means down, -5 means right and -20 is fire.
                switch (keyCode) {
                    case -22:
                        setActiveKey(pressed, -7);
                        break;
                    case -21:
                        setActiveKey(pressed, -6);
                        break;
                    case -20:
                    case KEY_NUM5:
                        fireKeyDown = pressed;
                        setActiveKey(pressed, FIRE);
                        break;
                    case -6:
                    case KEY_NUM8:
                        downKeyDown = pressed;
                        setActiveKey(pressed, DOWN);
                        break;
                    case -5:
                    case KEY_NUM6:
                        rightKeyDown = pressed;
                        setActiveKey(pressed, RIGHT);
                        break;
                    case -2:
                    case KEY_NUM4:
                        leftKeyDown = pressed;
                        setActiveKey(pressed, LEFT);
                        break;
                    case -1:
                    case KEY_NUM2:
                        upKeyDown = pressed;
                        setActiveKey(pressed, UP);
                        break;
                }
                break;
            case 2:
                switch (keyCode) {
                    case -22:
                        setActiveKey(pressed, -7);
                        break;
                    case -21:
                        setActiveKey(pressed, -6);
                        break;
                    case -5:
                    case KEY_NUM5:
                        fireKeyDown = pressed;
                        setActiveKey(pressed, FIRE);
                        break;
                    case -4:
                    case KEY_NUM6:
                        rightKeyDown = pressed;
                        setActiveKey(pressed, RIGHT);
                        break;
                    case -3:
                    case KEY_NUM4:
                        leftKeyDown = pressed;
                        setActiveKey(pressed, LEFT);
                        break;
                    case -2:
                    case KEY_NUM8:
                        downKeyDown = pressed;
                        setActiveKey(pressed, DOWN);
                        break;
                    case -1:
                    case KEY_NUM2:
                        upKeyDown = pressed;
                        setActiveKey(pressed, UP);
                        break;
                }
                break;
            case 3:
                switch (keyCode) {
                    case -7:
                        setActiveKey(pressed, -6);
                        break;
                    case -6:
                        setActiveKey(pressed, -7);
                        break;
                    case -5:
                    case KEY_NUM5:
                        fireKeyDown = pressed;
                        setActiveKey(pressed, FIRE);
                        break;
                    case -4:
                    case KEY_NUM6:
                        rightKeyDown = pressed;
                        setActiveKey(pressed, RIGHT);
                        break;
                    case -3:
                    case KEY_NUM4:
                        leftKeyDown = pressed;
                        setActiveKey(pressed, LEFT);
                        break;
                    case -2:
                    case KEY_NUM8:
                        downKeyDown = pressed;
                        setActiveKey(pressed, DOWN);
                        break;
                    case -1:
                    case KEY_NUM2:
                        upKeyDown = pressed;
                        setActiveKey(pressed, UP);
                        break;
                }
                break;
        }

    }

    protected void pointerPressed(int x, int y) {
        // Touches with y above 280 in the left strip (x 1 to 54) act as code -6, and those in the
        // right strip (x 186 to 239) act as -7. They go through keyPressed, so the mapping and the
        // resume check apply too.
        if (x > 0 && x < 55 && y > 280) {
            keyPressed(-6);
        } else if (x > 185 && x < 240 && y > 280) {
            keyPressed(-7);
        }
    }

    /**
     * Mirrors the zones of pointerPressed; a release outside both zones sends no key release.
     */
    protected void pointerReleased(int x, int y) {
        if (x > 0 && x < 55 && y > 280) {
            keyReleased(-6);
        } else if (x > 185 && x < 240 && y > 280) {
            keyReleased(-7);
        }
    }

    // Maps letter keys of QWERTY keyboards to the matching keypad codes.
    public int mapKeyCode(int keyCode) {
        // Any code not listed comes back unchanged, including negative codes and the keypad digits
        // themselves.
        switch (keyCode) {
            case 98:
                return KEY_NUM8;

            case 102:
                return KEY_NUM4;

            case 103:
                return KEY_NUM5;

            case 104:
                return KEY_NUM6;

            case 106:
                return KEY_POUND;

            case 109:
                return KEY_NUM0;

            case 110:
                return KEY_NUM9;

            case 114:
                return KEY_NUM1;

            case 116:
                return KEY_NUM2;

            case 117:
                return KEY_STAR;

            case 118:
                return KEY_NUM7;

            case 121:
                return KEY_NUM3;

            default:
                return keyCode;
        }
    }

    protected void keyPressed(int rawKeyCode) {
        int keyCode = this.mapKeyCode(rawKeyCode);

        // The first press after a resume only unpauses the music and never reaches handleKey; its
        // later release still reaches handleKey as a plain release.
        if (actionArmed && pendingAction) {
            if (music != null) {
                music.resume();
            }

            actionArmed = false;
            pendingAction = false;
        } else {
            this.handleKey(keyCode, true);
        }
    }

    /**
     * Releases skip the resume check and always reach handleKey.
     */
    protected void keyReleased(int rawKeyCode) {
        int keyCode = this.mapKeyCode(rawKeyCode);
        this.handleKey(keyCode, false);
    }

}
