package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageBuffer {
	Image image;

	public final void setImage(Object image) {
		this.image = (Image)image;
	}

	/**
	 * Each call wraps a new Graphics of the image.
	 */
	public final Painter createCanvas() {
		Painter canvas;
		(canvas = new Painter()).setGraphics(this.image.getGraphics());
		return canvas;
	}

	// the offset argument is not used; pixels are written from index 0
	public final Object getPixels(Object pixels, int offset, int scanLength, int x, int y, int width, int height) {
		this.image.getRGB((int[])pixels, 0, scanLength, x, y, width, height);
		return pixels;
	}
}
