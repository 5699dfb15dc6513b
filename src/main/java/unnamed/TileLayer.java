/*
 * Holds one graphics set read from a ByteStream: tiles with source rectangles and sizes, cell
 * groups that place tiles at offsets with flip attributes, and frames of weighted points that each
 * name a group. load must run before loadFrames, which reads per-frame palettes and run-length
 * pixel data sized from the tile count. renderCells walks a group's elements, applies a flip or
 * axis-swap transform, then acts on the static renderMode: 0 draws through the static Painter, 4
 * blends pixels into the shared color table, 2 grows the shared bounds. The static painter, clip,
 * color and alpha tables, bounds and pointBuffer are shared by all instances and must be set
 * before the modes that read them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer implements GameConstants {
	/**
	 * Selects what renderCells does: 0 draws through painter, 4 blends pixels into colorTable, 2
	 * only accumulates bounds; other values do nothing.
	 */
	static int renderMode;
	/**
	 * Left, top, right, bottom of the last measured group, with right and bottom exclusive; shared
	 * by all instances and overwritten on each computeBounds call.
	 */
	static int[] bounds = new int[4];
	private static Painter painter;
	/**
	 * Maps a 3-bit flip attribute (1 horizontal, 2 vertical, 4 axis swap) to the transform code
	 * passed to painter.drawRegion.
	 */
	private static int[] transformOrder = {0, 2, 1, 3, 5, 7, 4, 6};
   /**
    * Bit 16 selects palette pixel tiles instead of sprite-sheet regions, bit 1 turns on per-tile
    * image caching, and clear drops bit 128.
    */
   int flags;
   private int tileCount;
   private short[] srcX;
   private short[] srcY;
   private short[] tileWidth;
   private short[] tileHeight;
   private int cellGroupCount;
   /**
    * Prefix sums of per-group element counts with cellGroupCount + 1 entries, so group g owns
    * elements from cellStart[g] up to cellStart[g + 1].
    */
   private short[] cellStart;
   private int elementCount;
   private short[] offsetX;
   private short[] offsetY;
   private int frameCount;
   /**
    * Prefix sums of per-frame point counts, laid out like cellStart.
    */
   private short[] frameStart;
   private int pointCount;
   private byte[] elemTile;
   private byte[] elemAttr;
   private byte[] pointX;
   private byte[] pointY;
   private byte[] pointTile;
   private byte[] pointWeight;
   private byte[] pointFlags;
   /**
    * Chooses the sprites entry, the palette and the imageCache row used when drawing.
    */
   private int frameIndex;
   ImageBuffer[] sprites;
   /**
    * Built images indexed by palette, then tile, filled lazily when flags bit 1 is set.
    */
   private ImageBuffer[][] imageCache;
   private int paletteMode;
   /**
    * Start of each tile's bytes in pixelData, plus a final entry holding the total length.
    */
   private int[] pixelOffsets;
   private byte[] pixelData;
   private int[][] palettes;
	private short[][] shortCache;
	private int paletteRef = -1;
	private byte[][] byteCache;
	private static int[] clipScratch = new int[4];
	private static int clipX;
	private static int clipY;
	private static int clipRight;
	private static int clipBottom;
	/**
	 * Destination pixel array for mode 4; colorTableOffset serves as its row stride.
	 */
	private static int[] colorTable;
	private static int colorTableOffset;
	private static int[] alphaTable;
	private static int alphaLimit;
	static int[] pointBuffer = new int[8];

	static void setPainter(Painter painter) {
		TileLayer.painter = painter;
	}

	TileLayer() {}

	/**
	 * Releases every loaded array and clears flag bit 128; the counts keep their values, so load
	 * must run again before drawing.
	 */
	final void clear() {
		this.byteCache = null;
		this.shortCache = null;
		this.sprites = null;
		this.imageCache = null;
		this.pixelOffsets = null;
		this.pixelData = null;
		this.palettes = null;
		this.srcX = null;
		this.srcY = null;
		this.tileWidth = null;
		this.tileHeight = null;
		this.cellStart = null;
		this.offsetX = null;
		this.offsetY = null;
		this.elemTile = null;
		this.frameStart = null;
		this.pointX = null;
		this.pointY = null;
		this.pointTile = null;
		this.pointWeight = null;
		this.pointFlags = null;
		this.elemAttr = null;
		this.flags &= -129;
	}

	/**
	 * Combines a transform into an element's flip attribute. When the attribute already swaps
	 * axes, a horizontal flip of the group flips the element vertically in its own frame and vice
	 * versa, and a swap toggles all three bits; e.g. attr 4 with transform 1 gives 6.
	 */
	private static int applyFlip(int attr, int transform) {
		if ((attr & 4) == 0) {
			return attr ^ transform;
		} else {
			if ((transform & 1) != 0) {
				attr ^= 2;
			}

			if ((transform & 2) != 0) {
				attr ^= 1;
			}

			if ((transform & 4) != 0) {
				attr ^= 7;
			}

			return attr;
		}
	}

	/**
	 * Draws the cell group named by a frame point's tile byte at the point's offset, with the
	 * point's flips combined with the caller's transform.
	 */
	final void drawCell(int frame, int point, int x, int y, int transform) {
		int index = this.frameStart[frame] + point;
		this.renderCells(this.pointTile[index] & 255, x + this.pointX[index], y + this.pointY[index], applyFlip(this.pointFlags[index], transform));
	}

	/**
	 * Positions a group so the anchor point of its transformed bounds lands at x, y. Bits 2 and 1
	 * pick right or horizontal centre, bits 32 and 16 bottom or vertical centre, otherwise left
	 * and top; e.g. bounds -8, -16, 8, 0 with anchor 1|32 give anchor 0, 0.
	 */
	final void drawAnchored(int group, int x, int y, int transform, int anchor) {
		this.computeBounds(group, 0, 0, transform);
		int anchorX;
		if ((anchor & 2) != 0) {
			anchorX = bounds[2];
		} else if ((anchor & 1) != 0) {
			anchorX = bounds[0] + bounds[2] >> 1;
		} else {
			anchorX = bounds[0];
		}

		int anchorY;
		if ((anchor & 32) != 0) {
			anchorY = bounds[3];
		} else if ((anchor & 16) != 0) {
			anchorY = bounds[1] + bounds[3] >> 1;
		} else {
			anchorY = bounds[1];
		}

		this.renderCells(group, x - anchorX, y - anchorY, transform);
	}

	/**
	 * Visits each element of a group, moving its offset and flips by transform, then draws it or
	 * adds it to bounds depending on renderMode.
	 */
	final void renderCells(int group, int x, int y, int transform) {
		int count = this.cellStart[group + 1] - this.cellStart[group];

		for(int index = 0; index < count; ++index) {
			int element = this.cellStart[group] + index;
			int dx = this.offsetX[element];
			int dy = this.offsetY[element];
			int tile = 255 & this.elemTile[element];
			int attr = 255 & this.elemAttr[element];
			// Mirrors each element's rectangle about the group origin, using its placed size,
			// which is swapped when its own attribute swaps axes. E.g. dx 3 with width 10 under a
			// horizontal flip becomes -13, so the span 3..13 moves to -13..-3.
			if ((transform & 7) != 0) {
				int width;
				int height;
				if ((attr & 4) == 0) {
					width = this.tileWidth[tile] & 0xFFFF;
					height = this.tileHeight[tile] & 0xFFFF;
				} else {
					width = this.tileHeight[tile] & 0xFFFF;
					height = this.tileWidth[tile] & 0xFFFF;
				}

				if ((transform & 1) != 0) {
					dx = -dx - width;
				}

				if ((transform & 2) != 0) {
					dy = -dy - height;
				}

				// The axis swap runs after the flips and maps the old vertical span onto x: the
				// new dx is -dy - height and the new dy is the old dx.
				if ((transform & 4) != 0) {
					int swap = dx;
					dx = -dy - height;
					dy = swap;
				}

				attr = applyFlip(attr, transform);
			}

			int drawY = y + dy;
			int drawX = x + dx;
			// no remap table is ever loaded, so paletteRef stays -1
			if (this.paletteRef >= 0) {
				tile = ((byte[])null)[tile] & 255;
			}

			if (renderMode == 0) {
				if ((this.flags & 16) == 0) {
					// Sprite-sheet path: cuts the tile's source rectangle out of the current
					// frame's image.
					ImageBuffer sprite = this.sprites[this.frameIndex];
					painter.drawRegion(sprite, this.srcX[tile] & 0xFFFF, this.srcY[tile] & 0xFFFF, this.tileWidth[tile] & 0xFFFF, this.tileHeight[tile] & 0xFFFF, transformOrder[attr], drawX, drawY, Graphics.TOP | Graphics.LEFT);
				} else {
					ImageBuffer cached = null;
					if (this.imageCache != null && this.imageCache[this.frameIndex] != null) {
						cached = this.imageCache[this.frameIndex][tile];
					}

					if (cached == null) {
						int width = this.tileWidth[tile] & 255;
						int height = this.tileHeight[tile] & 255;
						// Without caching the tile is rebuilt as RGB with its flips already
						// applied, so width and height trade places when attr swaps axes, and
						// drawRGB needs no transform.
						if ((this.flags & 1) == 0) {
							int[] rgb = this.renderFrameRgb(tile, attr);
							if ((attr & 4) == 0) {
								painter.drawRGB(rgb, 0, width, drawX, drawY, width, height, true);
							} else {
								painter.drawRGB(rgb, 0, height, drawX, drawY, height, width, true);
							}
							continue;
						}

						// The cache holds one row per palette, so frameIndex must be below
						// palettes.length; each image is built unflipped with transform 0 and
						// drawRegion applies attr at draw time.
						if (this.imageCache == null) {
							this.imageCache = new ImageBuffer[this.palettes.length][];
						}

						if (this.imageCache[this.frameIndex] == null) {
							this.imageCache[this.frameIndex] = new ImageBuffer[this.tileCount];
						}

						this.imageCache[this.frameIndex][tile] = new ImageBuffer();
						this.imageCache[this.frameIndex][tile].setImage(Image.createRGBImage(this.renderFrameRgb(tile, 0), this.tileWidth[tile] & 255, this.tileHeight[tile] & 255, true));
						cached = this.imageCache[this.frameIndex][tile];
					}

					painter.drawRegion(cached, 0, 0, this.tileWidth[tile] & 255, this.tileHeight[tile] & 255, transformOrder[attr], drawX, drawY, Graphics.TOP | Graphics.LEFT);
				}
			} else if (renderMode == 4) {
				int width = this.tileWidth[tile] & 0xFFFF;
				int height = this.tileHeight[tile] & 0xFFFF;
				// Mode 4 writes through drawPixels, which honours the shared clip and only changes
				// the target for paletteMode 50.
				if (this.palettes != null) {
					int[] palette = this.palettes[this.frameIndex];
					this.drawPixels(this.paletteMode, palette, this.pixelData, this.pixelOffsets[tile], width, height, colorTable, colorTableOffset, drawX, drawY, attr);
				}
			} else if (renderMode == 2) {
				int width = this.tileWidth[tile] & 0xFFFF;
				int height = this.tileHeight[tile] & 0xFFFF;
				// Bounds use the placed size, swapped for axis-swapped elements, and grow to
				// include each element.
				if ((attr & 4) != 0) {
					int swap = width;
					width = height;
					height = swap;
				}

				int[] rect = fillBounds(clipScratch, drawX, drawY, width, height);
				bounds[0] = Math.min(bounds[0], rect[0]);
				bounds[1] = Math.min(bounds[1], rect[1]);
				bounds[2] = Math.max(bounds[2], rect[2]);
				bounds[3] = Math.max(bounds[3], rect[3]);
			}
		}

	}

	/**
	 * Writes a rectangle as left, top, right, bottom with exclusive right and bottom; e.g. 5, 7,
	 * 10, 4 gives 5, 7, 15, 11.
	 */
	private static int[] fillBounds(int[] rect, int x, int y, int width, int height) {
		rect[0] = x;
		rect[1] = y;
		rect[2] = x + width;
		rect[3] = y + height;
		return rect;
	}

	// The clip always starts at 0,0; only width and height are used.
	static void setClip(int x, int y, int width, int height) {
		clipX = 0;
		clipY = 0;
		clipRight = width;
		clipBottom = height;
	}

	/**
	 * The offset becomes the row stride of the mode 4 destination.
	 */
	static void setColorTable(int[] table, int offset) {
		colorTable = table;
		colorTableOffset = offset;
	}

	/**
	 * Stores the blend table and turns alpha into a threshold: a palette low byte b blends with
	 * alphaTable[b - (255 - alpha)] only when that index is positive; e.g. alpha 64 and b 255 use
	 * entry 64.
	 */
	static void setAlphaTable(int[] table, int alpha) {
		alphaTable = table;
		alphaLimit = 255 - alpha;
	}

	/**
	 * Copies the clipped part of one run-length tile into dest, reading source pixels in order
	 * while destIndex moves by destStep per pixel and by destRowStep per source row, which yields
	 * each of the eight transforms. Only mode 50 changes dest; the other listed modes return at
	 * once.
	 */
	private void drawPixels(int mode, int[] palette, byte[] data, int dataOffset, int width, int height, int[] dest, int stride, int x, int y, int transform) {
		int left = Math.max(clipX, x);
		int top = Math.max(clipY, y);
		int endX;
		int endY;
		if ((transform & 4) != 0) {
			endX = x + height;
			endY = y + width;
		} else {
			endX = x + width;
			endY = y + height;
		}

		int right = Math.min(clipRight, endX);
		int bottom = Math.min(clipBottom, endY);
		int visibleWidth = right - left;
		int visibleHeight = bottom - top;
		// A tile lying wholly outside the clip writes nothing.
		if (visibleWidth > 0 && visibleHeight > 0) {
			int srcSkip = 0;
			int srcRowSkip = 0;
			int destIndex = 0;
			int rows = 0;
			int destRowStep = 0;
			int destStep = 0;
			// srcSkip counts source pixels before the first visible one and srcRowSkip those
			// between the visible runs of consecutive source rows. E.g. case 0 with x -2, width 10
			// and room on the right gives left 0, visibleWidth 8, srcSkip adding 2 and srcRowSkip
			// 2.
			switch(transform) {
			case 0:
				destIndex = top * stride + left;
				destRowStep = stride - visibleWidth;
				destStep = 1;
				srcSkip = (top - y) * width + (left - x);
				srcRowSkip = width - visibleWidth;
				rows = visibleHeight;
				break;
			case 1:
				destIndex = top * stride + left + visibleWidth - 1;
				destRowStep = stride + visibleWidth;
				destStep = -1;
				srcSkip = (top - y) * width + width - (left - x) - visibleWidth;
				srcRowSkip = width - visibleWidth;
				rows = visibleHeight;
				break;
			case 2:
				destIndex = (top + visibleHeight - 1) * stride + left;
				destRowStep = -stride - visibleWidth;
				destStep = 1;
				srcSkip = (height - (top - y) - visibleHeight) * width + (left - x);
				srcRowSkip = width - visibleWidth;
				rows = visibleHeight;
				break;
			case 3:
				destIndex = (top + visibleHeight - 1) * stride + left + visibleWidth - 1;
				destRowStep = -stride + visibleWidth;
				destStep = -1;
				srcSkip = (height - (top - y) - visibleHeight) * width + width - (left - x) - visibleWidth;
				srcRowSkip = width - visibleWidth;
				rows = visibleHeight;
				break;
			// Cases 4 to 7 swap axes: each source row becomes a destination column, so rows counts
			// visible columns and destStep moves by whole strides.
			case 4:
				destIndex = top * stride + left + visibleWidth - 1;
				destRowStep = -visibleHeight * stride - 1;
				destStep = stride;
				srcSkip = (height - (left - x) - visibleWidth) * width + (top - y);
				srcRowSkip = width - visibleHeight;
				rows = visibleWidth;
				break;
			case 5:
				destIndex = (top + visibleHeight - 1) * stride + left + visibleWidth - 1;
				destRowStep = visibleHeight * stride - 1;
				destStep = -stride;
				srcSkip = (height - (left - x) - visibleWidth) * width + width - (top - y) - visibleHeight;
				srcRowSkip = width - visibleHeight;
				rows = visibleWidth;
				break;
			case 6:
				destIndex = top * stride + left;
				destRowStep = -visibleHeight * stride + 1;
				destStep = stride;
				srcSkip = (left - x) * width + (top - y);
				srcRowSkip = width - visibleHeight;
				rows = visibleWidth;
				break;
			case 7:
				destIndex = (top + visibleHeight - 1) * stride + left;
				destRowStep = visibleHeight * stride + 1;
				destStep = -stride;
				srcSkip = (left - x) * width + width - (top - y) - visibleHeight;
				srcRowSkip = width - visibleHeight;
				rows = visibleWidth;
			}

			// Visible source pixels per row: visibleWidth for cases 0 to 3, visibleHeight for
			// cases 4 to 7.
			int runLength = width - srcRowSkip;
			switch(mode) {
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
				return;
			case 24:
				return;
			// A code byte with bit 128 set starts a run: the next byte is a palette index repeated
			// (code & 127) + 1 times; any other code is a single pixel's palette index.
			case 50: {
				// Run-length encoded pixels, added to the destination through the alpha table.
				int pos = dataOffset;
				int colorIndex = 0;
				// pixels left in the current run minus one, -1 when no run is open
				int runLeft = -1;

				// Skips srcSkip source pixels; a run crossing that boundary stays open, e.g. a
				// 5-pixel run with 2 left to skip leaves runLeft 2, so three pixels remain.
				while(srcSkip > 0) {
					int code = data[pos++] & 255;
					if ((code & 128) != 0) {
						colorIndex = data[pos++] & 255;
						int repeat = code & 127;
						int count = repeat + 1;
						if (count > srcSkip) {
							runLeft = repeat - srcSkip;
							srcSkip = 0;
							continue;
						}

						runLeft = -1;
						srcSkip -= count;
						continue;
					}

					runLeft = -1;
					--srcSkip;
				}

				int row = 0;

				while(true) {
					int remaining = runLength;
					// First finishes a run left open by the skip or by the previous row, then
					// decodes fresh codes until the row's visible pixels are done.
					if (runLeft >= 0) {
						int count = runLeft + 1;
						if (count > remaining) {
							runLeft -= remaining;
							count = remaining;
							remaining = 0;
						} else {
							remaining -= count;
							runLeft = -1;
						}

						int color = palette[colorIndex];
						// Palette entries with the top bit clear, such as the transparent key,
						// leave the destination untouched; for the others the low byte minus
						// alphaLimit picks the blend value.
						if (color > 0) {
							destIndex += count * destStep;
						} else {
							int alpha = (color & 255) - alphaLimit;
							if (alpha <= 0) {
								destIndex += count * destStep;
							} else {
								int add = alphaTable[alpha];

								while(count > 0) {
									// carry bits above each channel saturate it
									int sum = dest[destIndex] + add;
									// Channels sit 9 bits apart with one spare bit above each; a
									// set spare bit becomes a full channel mask after subtracting
									// the bit shifted down by 8, which clamps that channel at its
									// maximum.
									int carry = sum & 0x4020100;
									dest[destIndex] = (sum | (carry - (carry >> 8))) & 0x3fdfeff;
									--count;
									destIndex += destStep;
								}
							}
						}
					}

					while(remaining > 0) {
						int code = data[pos++] & 255;
						if ((code & 128) != 0) {
							colorIndex = data[pos++] & 255;
							int repeat = code & 127;
							int count = repeat + 1;
							if (count > remaining) {
								runLeft = repeat - remaining;
								count = remaining;
								remaining = 0;
							} else {
								remaining -= count;
								runLeft = -1;
							}

							int color = palette[colorIndex];
							if (color > 0) {
								destIndex += count * destStep;
								continue;
							}

							int alpha = (color & 255) - alphaLimit;
							if (alpha <= 0) {
								destIndex += count * destStep;
								continue;
							}

							int add = alphaTable[alpha];

							while(count > 0) {
								int sum = dest[destIndex] + add;
								int carry = sum & 0x4020100;
								// E.g. a channel holding 0xF0 plus 0x20 gives 0x110; its spare bit
								// 0x100 yields 0x100 - 0x1 = 0xFF, the OR sets the channel to
								// 0x1FF and the mask trims it to 0xFF.
								dest[destIndex] = (sum | (carry - (carry >> 8))) & 0x3fdfeff;
								--count;
								destIndex += destStep;
							}
							continue;
						}

						int color = palette[code];
						if (color < 0) {
							int alpha = (color & 255) - alphaLimit;
							if (alpha > 0) {
								int add = alphaTable[alpha];
								int sum = dest[destIndex] + add;
								int carry = sum & 0x4020100;
								dest[destIndex] = (sum | (carry - (carry >> 8))) & 0x3fdfeff;
							}
						}

						destIndex += destStep;
						runLeft = -1;
						--remaining;
					}

					// After the last row the decoder stops; otherwise dest moves to the start of
					// the next row.
					if (++row >= rows) {
						return;
					}

					destIndex += destRowStep;
					// An open run may cover the whole gap before the next row's visible pixels;
					// e.g. runLeft 5 (six pixels) with srcRowSkip 2 gives skip -4 and leaves
					// runLeft 3.
					int skip = srcRowSkip - (runLeft + 1);
					if (skip <= 0) {
						runLeft -= srcRowSkip;
						continue;
					}

					do {
						int code = data[pos++] & 255;
						if ((code & 128) != 0) {
							colorIndex = data[pos++] & 255;
							int repeat = code & 127;
							int count = repeat + 1;
							if (count > skip) {
								runLeft = repeat - skip;
								skip = 0;
							} else {
								runLeft = -1;
								skip -= count;
							}
						} else {
							runLeft = -1;
							--skip;
						}
					} while(skip > 0);
				}
			}
			default:
				break;
			}

		}
	}

	/**
	 * Reads tile, group and frame tables in a fixed order, skipping source positions when flags
	 * bit 16 is set, so flags must be set before loading. Group and frame sizes arrive as single
	 * bytes turned into prefix sums. Any exception stops reading and keeps the fields assigned so
	 * far.
	 */
	final void load(ByteStream stream) {
		try {
			// The leading byte is read and discarded.
			stream.read();
			this.tileCount = stream.readWord() & 0xFFFF;
			if ((this.flags & 16) == 0) {
				this.srcX = GameEngine.readShorts(stream, this.tileCount, null);
				this.srcY = GameEngine.readShorts(stream, this.tileCount, null);
			}

			this.tileWidth = GameEngine.readShorts(stream, this.tileCount, null);
			this.tileHeight = GameEngine.readShorts(stream, this.tileCount, null);
			this.cellGroupCount = stream.readWord() & 0xFFFF;
			this.cellStart = new short[this.cellGroupCount + 1];
			this.cellStart[0] = 0;
			int total = 0;

			// E.g. counts 3, 0, 2 give cellStart 0, 3, 3, 5; each group holds at most 255
			// elements.
			for(int group = 1; group <= this.cellGroupCount; ++group) {
				total += stream.read() & 255;
				this.cellStart[group] = (short)total;
			}

			this.elementCount = stream.readWord() & 0xFFFF;
			this.offsetX = GameEngine.readShorts(stream, this.elementCount, null);
			this.offsetY = GameEngine.readShorts(stream, this.elementCount, null);
			this.elemTile = GameEngine.readBytes(stream, this.elementCount, null);
			this.elemAttr = GameEngine.readBytes(stream, this.elementCount, null);
			this.frameCount = stream.readWord() & 0xFFFF;
			this.frameStart = new short[this.frameCount + 1];
			this.frameStart[0] = 0;
			total = 0;

			for(int frame = 1; frame <= this.frameCount; ++frame) {
				total += stream.read() & 255;
				this.frameStart[frame] = (short)total;
			}

			this.pointCount = stream.readWord() & 0xFFFF;
			this.pointX = GameEngine.readBytes(stream, this.pointCount, null);
			this.pointY = GameEngine.readBytes(stream, this.pointCount, null);
			this.pointTile = GameEngine.readBytes(stream, this.pointCount, null);
			this.pointWeight = GameEngine.readBytes(stream, this.pointCount, null);
			this.pointFlags = GameEngine.readBytes(stream, this.pointCount, null);
		} catch (Exception e) {
			// read errors are ignored
		}
	}

	/**
	 * Reads palettes and pixel data; pixelOffsets is sized from tileCount, so load must run first.
	 * Frame and color counts are one byte each, and an exception keeps the fields assigned so far.
	 */
	public final void loadFrames(ByteStream stream) {
		try {
			this.paletteMode = stream.read() & 255;
			int format = stream.read() & 255;
			int frames = stream.read() & 255;
			int colors = stream.read() & 255;
			this.palettes = new int[frames][];

			for(int frame = 0; frame < frames; ++frame) {
				this.palettes[frame] = new int[colors];
				// Format 5 is RGB565 widened to opaque ARGB and 129 is one int per color; other
				// formats leave the palette all zero.
				switch(format) {
				case 5: {
					short[] packed = GameEngine.readShorts(stream, colors, null);

					for(int index = 0; index < colors; ++index) {
						short value = packed[index];
						int color;
						if ((value & 0xffff) == 0xf81f) {
							// the RGB565 magenta key becomes fully transparent
							color = 0x00ff00ff;
						} else {
							// E.g. 0xF800 becomes 0xFFF80000: the top bits of each channel are
							// filled and the low bits stay zero.
							color = 0xff000000 | (value & 0xf800) << 8 | (value & 0x7e0) << 5 | (value & 0x1f) << 3;
						}

						this.palettes[frame][index] = color;
					}
					break;
				}
				case 129:
					for(int index = 0; index < colors; ++index) {
						this.palettes[frame][index] = stream.readIntValue();
					}
					break;
				default:
					break;
				}
			}

			this.pixelOffsets = new int[this.tileCount + 1];
			int total = 0;

			// Per-tile byte lengths become offsets; e.g. lengths 4, 6 give offsets 0, 4 and a
			// total of 10.
			for(int tile = 0; tile < this.tileCount; ++tile) {
				this.pixelOffsets[tile] = total;
				total += stream.readWord() & 0xFFFF;
			}

			this.pixelOffsets[this.tileCount] = total;
			this.pixelData = GameEngine.readBytes(stream, total, null);
		} catch (Exception e) {
			// read errors are ignored
		}
	}

	/**
	 * Measures a transformed group by running renderCells in bounds mode, then restores the
	 * previous mode; returns the shared bounds array, which the next call overwrites.
	 */
	final int[] computeBounds(int group, int x, int y, int transform) {
		// The extremes start inverted so the first tile sets them; a group with no tiles leaves
		// them inverted. fillBounds adds the last two to the first two, so the maximums start
		// at -1073741824.
		fillBounds(bounds, 1073741824, 1073741824, Integer.MIN_VALUE, Integer.MIN_VALUE);
		int savedMode = renderMode;
		renderMode = 2;
		this.renderCells(group, x, y, transform);
		renderMode = savedMode;
		return bounds;
	}

	/**
	 * Gathers the x, y offsets of group elements whose tile byte is 0 into pointBuffer as pairs,
	 * padding with 10000 up to eight entries; the buffer holds at most four pairs.
	 */
	final int[] collectVisiblePoints(int group, int x, int y, int transform) {
		int count = this.cellStart[group + 1] - this.cellStart[group];
		int filled = 0;

		for(int index = 0; index < count; ++index) {
			if (this.elemTile[this.cellStart[group] + index] == 0) {
				int element = this.cellStart[group] + index;
				pointBuffer[filled++] = this.offsetX[element];
				pointBuffer[filled++] = this.offsetY[element];
			}
		}

		while(filled < 8) {
			pointBuffer[filled++] = 10000;
		}

		return pointBuffer;
	}

	/**
	 * Number of points in a frame, taken from the frameStart prefix sums.
	 */
	final int getPointCount(int frame) {
		return this.frameStart[frame + 1] - this.frameStart[frame];
	}

	final int getPointWeight(int frame, int point) {
		return this.pointWeight[this.frameStart[frame] + point] & 255;
	}

	/**
	 * Total of a frame's point weights, 0 for a frame with no points.
	 */
	final int sumPointWeights(int frame) {
		int count = this.getPointCount(frame);
		int sum = 0;

		for(int point = 0; point < count; ++point) {
			sum += this.getPointWeight(frame, point);
		}

		return sum;
	}

	final int getPointTile(int frame, int point) {
		return this.pointTile[this.frameStart[frame] + point] & 255;
	}

	/**
	 * Builds a pixel array for one tile from the current frame's palette with transform applied;
	 * unwritten pixels stay 0. It resets the shared clip to the tile's output size, which later
	 * mode 4 draws keep until setClip is called again.
	 */
	private int[] renderFrameRgb(int tile, int transform) {
		int width = this.tileWidth[tile] & 255;
		int height = this.tileHeight[tile] & 255;
		int[] palette = this.palettes[this.frameIndex];
		int[] pixels = new int[width * height];
		int outWidth = width;
		int outHeight = height;
		if ((transform & 4) != 0) {
			outWidth = height;
			outHeight = width;
		}

		setClip(0, 0, outWidth, outHeight);
		this.drawPixels(this.paletteMode, palette, this.pixelData, this.pixelOffsets[tile], width, height, pixels, outWidth, 0, 0, transform);
		return pixels;
	}

	/**
	 * Selects the frame whose sprite image, palette and cache row later draws use.
	 */
	final void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}
}
