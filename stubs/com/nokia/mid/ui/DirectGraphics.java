/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves:
 * only the member the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /**
     * Draws the whole image at (x, y) by the anchor, after the manipulation:
     * 0, 90, 180 or 270 degrees counter-clockwise, 8192 (flip horizontal)
     * or 16384 (flip vertical).
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
