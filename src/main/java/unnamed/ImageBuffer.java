/*
 * Wraps an LCDUI Image given through setImage, handing out a Painter that draws onto it and
 * copying its ARGB pixels into a caller's int array.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageBuffer {
	Image image;

	public final void setImage(Object image) {
		this.image = (Image)image;
	}

	public final Painter createPainter() {
		Painter painter;
		(painter = new Painter()).setGraphics(this.image.getGraphics());
		return painter;
	}

	public final Object getPixels(Object pixels, int offset, int scanLength, int x, int y, int width, int height) {
		this.image.getRGB((int[])pixels, offset, scanLength, x, y, width, height);
		return pixels;
	}
}
