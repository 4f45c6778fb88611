/*
 * Loads an image resource and wraps it in a Sprite in one of three ways: split into a grid of
 * equal frames, with explicit frame sizes, or as a single frame. Each method reuses the shared
 * sprite and image fields, prints any load error and returns null on failure.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteFactory {
    Sprite sprite;
    Image image;

    public Sprite createFrameSprite(String url, int cols, int rows) {
        try {
            // Resetting first makes a failed load return null rather than the sprite from the
            // previous call.
            sprite = null;
            image = Image.createImage(url);
            // Frame size uses integer division: a 96 by 32 image with 3 columns and 1 row gives 32
            // by 32 frames.
            sprite = new Sprite(image, image.getWidth() / cols, image.getHeight() / rows);
            image = null;
        } catch (Exception ex) {
            System.out.print("Make " + url + " Image Error MSG=");
            ex.printStackTrace();
        }
        return sprite;
    }

    public Sprite createSizedSprite(int width, int height, String url) {
        try {
            sprite = null;
            image = Image.createImage(url);
            int fw, fh;
            // A width or height of 0 or less falls back to the whole image along that side.
            if (width <= 0) fw = image.getWidth();
            else fw = width;
            if (height <= 0) fh = image.getHeight();
            else fh = height;
            sprite = new Sprite(image, fw, fh);
            image = null;
        } catch (Exception ex) {
            System.out.print("Make " + url + " Image Error MSG=");
            ex.printStackTrace();
        }
        return sprite;
    }


    public Sprite createSprite(String url) {
        try {
            sprite = null;
            image = Image.createImage(url);
            sprite = new Sprite(image);
            image = null;
        } catch (Exception ex) {
            System.out.println("Make " + url + " Image Error MSG=");
            ex.printStackTrace();
        }

        return sprite;

    }


}
