/*
 * Forwards each drawing call unchanged to the MIDP Graphics last given to setGraphics, passing an
 * ImageBuffer's image field where an image is needed. setGraphics must run before any draw call,
 * since every drawing method reads g.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Draws on a MIDP Graphics; DisplayFactory reads g for text. */
public final class Painter {
    Graphics g;

    public final void setGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * The transform and anchor are MIDP constants, passed through as given.
     */
    public final void drawRegion(ImageBuffer src, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        g.drawRegion(src.image, sx, sy, w, h, transform, x, y, anchor);
    }

    /**
     * With alpha false, the array's alpha bytes are ignored and every pixel is drawn opaque.
     */
    public final void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
        g.drawRGB(rgb, offset, scan, x, y, w, h, alpha);
    }

    public final void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    // anchor 0 is TOP|LEFT in MIDP
    public final void drawImage(ImageBuffer img, int x, int y, int anchor) {
        g.drawImage(img.image, x, y, anchor);
    }

    public final void setColor(int rgb) {
        g.setColor(rgb);
    }

    public final void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public final void drawLine(int x0, int y0, int x1, int y1) {
        g.drawLine(x0, y0, x1, y1);
    }

    public final void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }
}
