/*
 * Stand-in for MicroEmulator's Sprite, whose pixel collision reads the wrong
 * frame of a one-row or one-column image: only the members the game calls.
 * Found ahead of the MicroEmulator jar on the class path.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {

    public static final int TRANS_NONE = 0;
    public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_MIRROR_ROT270 = 4;
    public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT270 = 6;
    public static final int TRANS_MIRROR_ROT90 = 7;

    private final Image image;
    private final int frameWidth;
    private final int frameHeight;
    private int frame;
    private int transform;

    public Sprite(Image image) {
        this(image, image.getWidth(), image.getHeight());
    }

    // frames are numbered row by row
    public Sprite(Image image, int frameWidth, int frameHeight) {
        super(0, 0, frameWidth, frameHeight, true);
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public final int getFrame() {
        return frame;
    }

    public void nextFrame() {
        frame = (frame + 1) % getFrameSequenceLength();
    }

    public int getFrameSequenceLength() {
        return (image.getWidth() / frameWidth) * (image.getHeight() / frameHeight);
    }

    // the reference pixel, the frame's top-left, stays where it is on the screen
    public void setTransform(int transform) {
        int refX = getX() + refX(this.transform), refY = getY() + refY(this.transform);
        this.transform = transform;
        if ((transform & 4) != 0) {
            setSize(frameHeight, frameWidth);
        } else {
            setSize(frameWidth, frameHeight);
        }
        setPosition(refX - refX(transform), refY - refY(transform));
    }

    public final void paint(Graphics g) {
        if (isVisible()) {
            g.drawRegion(image, frameX(), frameY(), frameWidth, frameHeight, transform, getX(), getY(), Graphics.TOP | Graphics.LEFT);
        }
    }

    // both visible, the rectangles overlap and, at pixel level, a pixel of the overlap is opaque in both frames as drawn
    public final boolean collidesWith(Sprite other, boolean pixelLevel) {
        int left = Math.max(getX(), other.getX()), top = Math.max(getY(), other.getY());
        int right = Math.min(getX() + getWidth(), other.getX() + other.getWidth());
        int bottom = Math.min(getY() + getHeight(), other.getY() + other.getHeight());
        if (!isVisible() || !other.isVisible() || left >= right || top >= bottom) {
            return false;
        }
        if (!pixelLevel) {
            return true;
        }
        int[] mine = pixels(), theirs = other.pixels();
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (opaque(mine, x - getX(), y - getY()) && other.opaque(theirs, x - other.getX(), y - other.getY())) {
                    return true;
                }
            }
        }
        return false;
    }

    private int frameX() {
        return frame % (image.getWidth() / frameWidth) * frameWidth;
    }

    private int frameY() {
        return frame / (image.getWidth() / frameWidth) * frameHeight;
    }

    private int[] pixels() {
        int[] argb = new int[frameWidth * frameHeight];
        image.getRGB(argb, 0, frameWidth, frameX(), frameY(), frameWidth, frameHeight);
        return argb;
    }

    // whether the frame's pixel drawn at (x, y) of the sprite is opaque
    private boolean opaque(int[] argb, int x, int y) {
        int a = (transform & 4) != 0 ? y : x, b = (transform & 4) != 0 ? x : y;
        int frameX = (transform & 2) != 0 ? frameWidth - 1 - a : a;
        int frameY = (transform & 1) != 0 ? frameHeight - 1 - b : b;
        return (argb[frameY * frameWidth + frameX] >>> 24) != 0;
    }

    // where the reference pixel is drawn, from the sprite's top-left
    private int refX(int transform) {
        return (transform & 4) != 0 ? ((transform & 1) != 0 ? frameHeight - 1 : 0) : ((transform & 2) != 0 ? frameWidth - 1 : 0);
    }

    private int refY(int transform) {
        return (transform & 4) != 0 ? ((transform & 2) != 0 ? frameWidth - 1 : 0) : ((transform & 1) != 0 ? frameHeight - 1 : 0);
    }
}
