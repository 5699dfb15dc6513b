/*
 * Renders a repeating map of 40-pixel tiles into an off-screen canvas that works as a ring buffer,
 * then copies that canvas to the screen. scrollView compares the scroll position with the buffered
 * tiles. It redraws only the columns or rows that scrolled in, or the whole buffer when the jump
 * is too large or redrawPending is set. drawBackground then copies the wrapped canvas in up to
 * four clipped pieces. Each block of tiles drawn also gets the map's kind-37 objects and a
 * lighting pass that scales its pixels by an overlay built from the ambient color and the loaded
 * lights. All state is static; initialize, initBuffers, loadTileData and loadTileSheet must run
 * before drawing, and loadColorKeys before loadLight so light colors can find their palettes.
 */
package unnamed;

import java.io.IOException;

public final class MapRenderer implements MapLayout {
   private static ImageBuffer canvas;
   private static Painter bufferPainter;
   private static int viewWidth = MapLayout.SCREEN_WIDTH;
   private static int viewHeight = MapLayout.SCREEN_HEIGHT;
   /**
    * The buffer covers the view plus one spare tile, so a partly scrolled tile fits at each edge;
    * for a 240-pixel view, (240 + 39) / 40 + 1 = 7 tiles, a 280-pixel buffer.
    */
   private static int visibleTilesX = (viewWidth + 40 - 1) / 40 + 1;
   private static int visibleTilesY = (viewHeight + 40 - 1) / 40 + 1;
   private static int bufferWidth = visibleTilesX * 40;
   private static int bufferHeight = visibleTilesY * 40;
   /**
    * Top-left of the view in map pixels; drawTiles and renderBlock replace these briefly and
    * restore them before returning.
    */
   private static int scrollX;
   static int scrollY;
   /**
    * Set to force the next scrollView to rebuild the whole buffer; scrollView clears it.
    */
   static boolean redrawPending;
   /**
    * tileX and tileY are the map tile held at buffer tile (bufferTileX, bufferTileY), the ring
    * origin; buffer tiles before the origin hold the map tiles that follow the last one after it.
    */
   private static int tileX;
   private static int tileY;
   private static int bufferTileX;
   private static int bufferTileY;
   private static int[] mapArchiveId = {86};
   private static int[] landArchiveId = {87};
   private static TileLayer tileSheet;
   private static int paletteSize;
   /**
    * Maps a tile's first byte to a cell of tileSheet; a negative entry draws nothing.
    */
   private static short[] palette;
   /**
    * Two bytes per map cell, row by row: a palette index, where 255 is empty, and flags.
    */
   private static byte[] tileData;
   private static int mapWidth;
   private static int mapHeight;
   private static int mapArea;
   static int mapPixelHeight;
   /**
    * Scratch buffers for renderBlock, each 19200 ints, the largest block it lights at once.
    */
   private static int[] overlay;
   private static int[] pixels;
   private static int colorKeyCount;
   private static int[] colorKeys;
   private static byte[] shadeTable;
   /**
    * paletteTable and palettes hold the same scaled colors; only palettes is read when drawing
    * lights.
    */
   private static int[] paletteTable;
   private static int[][] palettes;
   private static short lightCount;
   /**
    * Six shorts per light: kind, cell, x, y, palette index, intensity; up to 128 lights.
    */
   private static short[] lights;
   private static int ambientLight;
   private static int lightOffsetX;
   private static int lightOffsetY;

   public static void initialize() {
      canvas = DisplayFactory.createImage(bufferWidth, bufferHeight);
      bufferPainter = canvas.createPainter();
   }

   /**
    * Columns are handled before rows, so row strips use the updated tileX and bufferTileX.
    */
   static void scrollView() {
      int offset;
      int shift;
      if (!redrawPending) {
         // offset is the view's left edge relative to the buffer's first map column; negative
         // means the view moved left of the buffer.
         if ((offset = scrollX - tileX * 40) < 0) {
            // shift rounds the overhang up to whole tiles: offsets -1 and -40 give 1, -41 gives 2.
            // A shift that would replace every buffered column triggers a full redraw instead.
            if ((shift = (39 - offset) / 40) >= visibleTilesX) {
               redrawPending = true;
            } else {
               bufferTileX -= shift;
               tileX -= shift;
               // With 7 columns, bufferTileX 1, tileX 10 and shift 3: the origin becomes 5 holding
               // map column 7, so column 0 gets map column 9 and columns 5 and 6 get 7 and 8.
               if (bufferTileX < 0) {
                  int wrapped;
                  if ((wrapped = shift + bufferTileX) != 0) {
                     drawHorizontalStrip(0, wrapped, tileX - bufferTileX);
                  }

                  drawHorizontalStrip(bufferTileX += visibleTilesX, shift - wrapped, tileX);
               } else {
                  drawHorizontalStrip(bufferTileX, shift, tileX);
               }
            }
         } else if (offset > bufferWidth - viewWidth) {
            if ((shift = (offset - (bufferWidth - viewWidth) + 39) / 40) >= visibleTilesX) {
               redrawPending = true;
            } else {
               // With 7 columns, bufferTileX 5, tileX 10 and shift 3: columns 5 and 6 get map
               // columns 17 and 18, column 0 gets 19, and the origin becomes 1.
               if (bufferTileX + shift - visibleTilesX >= 0) {
                  drawHorizontalStrip(bufferTileX, visibleTilesX - bufferTileX, tileX + visibleTilesX);
                  if (bufferTileX + shift - visibleTilesX != 0) {
                     drawHorizontalStrip(0, bufferTileX + shift - visibleTilesX, tileX + visibleTilesX + visibleTilesX - bufferTileX);
                  }

                  bufferTileX += shift - visibleTilesX;
               } else {
                  drawHorizontalStrip(bufferTileX, shift, tileX + visibleTilesX);
                  bufferTileX += shift;
               }

               tileX += shift;
            }
         }
      }

      // Rows mirror the column logic above, drawing rows across the whole buffer width.
      if (!redrawPending) {
         if ((offset = scrollY - tileY * 40) < 0) {
            if ((shift = (39 - offset) / 40) >= visibleTilesY) {
               redrawPending = true;
            } else {
               bufferTileY -= shift;
               tileY -= shift;
               if (bufferTileY < 0) {
                  int wrapped;
                  if ((wrapped = shift + bufferTileY) != 0) {
                     drawVerticalStrip(0, wrapped, tileY - bufferTileY);
                  }

                  drawVerticalStrip(bufferTileY += visibleTilesY, shift - wrapped, tileY);
               } else {
                  drawVerticalStrip(bufferTileY, shift, tileY);
               }
            }
         } else if (offset > bufferHeight - viewHeight) {
            if ((shift = (offset - (bufferHeight - viewHeight) + 39) / 40) >= visibleTilesY) {
               redrawPending = true;
            } else {
               if (bufferTileY + shift - visibleTilesY >= 0) {
                  drawVerticalStrip(bufferTileY, visibleTilesY - bufferTileY, tileY + visibleTilesY);
                  if (bufferTileY + shift - visibleTilesY != 0) {
                     drawVerticalStrip(0, bufferTileY + shift - visibleTilesY, tileY + visibleTilesY + visibleTilesY - bufferTileY);
                  }

                  bufferTileY += shift - visibleTilesY;
               } else {
                  drawVerticalStrip(bufferTileY, shift, tileY + visibleTilesY);
                  bufferTileY += shift;
               }

               tileY += shift;
            }
         }
      }

      if (redrawPending) {
         redrawPending = false;
         // The start is clamped so the buffer does not run past the map's last column or row;
         // there is no lower clamp, and drawTile wraps a negative index.
         tileX = scrollX / 40;
         if (tileX > mapWidth - visibleTilesX) {
            tileX = mapWidth - visibleTilesX;
         }

         tileY = scrollY / 40;
         if (tileY > mapHeight - visibleTilesY) {
            tileY = mapHeight - visibleTilesY;
         }

         bufferTileX = 0;
         bufferTileY = 0;
         drawTiles(0, 0, visibleTilesX, visibleTilesY, tileX, tileY);
      }

   }

   /**
    * Buffer rows before bufferTileY hold the map rows after the wrap, so when that origin is not
    * zero the strip is drawn as two blocks.
    */
   private static void drawHorizontalStrip(int column, int columns, int mapColumn) {
      if (bufferTileY > 0) {
         drawTiles(column, 0, columns, bufferTileY, mapColumn, tileY + visibleTilesY - bufferTileY);
         drawTiles(column, bufferTileY, columns, visibleTilesY - bufferTileY, mapColumn, tileY);
      } else {
         drawTiles(column, 0, columns, visibleTilesY, mapColumn, tileY);
      }

   }

   /**
    * Same split as drawHorizontalStrip, at the column origin bufferTileX.
    */
   private static void drawVerticalStrip(int row, int rows, int mapRow) {
      if (bufferTileX > 0) {
         drawTiles(0, row, bufferTileX, rows, tileX + visibleTilesX - bufferTileX, mapRow);
         drawTiles(bufferTileX, row, visibleTilesX - bufferTileX, rows, tileX, mapRow);
      } else {
         drawTiles(0, row, visibleTilesX, rows, tileX, mapRow);
      }

   }

   /**
    * Column, row and counts are in buffer tiles, and the map start in map tiles; each is
    * multiplied by 40 into pixels.
    */
   private static void drawTiles(int column, int row, int columns, int rows, int mapColumn, int mapRow) {
      int destX = column * 40;
      int destY = row * 40;
      int width = columns * 40;
      int height = rows * 40;
      int mapX = mapColumn * 40;
      int mapY = mapRow * 40;
      // The clip stops tiles and objects that reach past the block from painting over buffer tiles
      // that belong to other map positions.
      bufferPainter.setClip(destX, destY, width, height);
      int end;
      int index;
      if (columns == 1) {
         end = destY + height;
         index = mapColumn + mapRow * mapWidth;

         // Each row steps the index by mapWidth; drawTile wraps any index outside the map.
         for(int y = destY; y < end; index += mapWidth) {
            drawTile(index, destX, y);
            y += 40;
         }
      } else if (rows == 1) {
         end = destX + width;
         // A negative start is lifted by one map area; drawTile still wraps whatever lies beyond.
         if ((index = mapColumn + mapRow * mapWidth) < 0) {
            index += mapWidth * mapHeight;
         }

         for(int x = destX; x < end; ++index) {
            drawTile(index, x, destY);
            x += 40;
         }
      } else {
         int endX = destX + width;
         int endY = destY + height;
         int rowIndex = mapColumn + mapRow * mapWidth;

         for(int y = destY; y < endY; rowIndex += mapWidth) {
            int cellIndex = rowIndex;

            for(int x = destX; x < endX; ++cellIndex) {
               drawTile(cellIndex, x, y);
               x += 40;
            }

            y += 40;
         }
      }

      // These values place map pixel (mapX, mapY) at buffer pixel (destX, destY), so subtracting
      // them turns object positions into buffer coordinates.
      int savedScrollX = scrollX;
      int savedScrollY = scrollY;
      scrollX = mapX - destX;
      scrollY = mapY - destY;
      TileLayer.setPainter(bufferPainter);

      for(int i = 0; i < GameEngine.objectCount; ++i) {
         SceneObject object;
         if ((object = GameEngine.objects[i]).kind == 37) {
            // Positions are stored shifted left by 8; >> 8 gives map pixels.
            int objectX = (object.posX >> 8) - scrollX;
            // % can leave a negative value, and values within 200 pixels of the map's bottom move
            // up one map height: with a 2000-pixel map, 1850 becomes -150, so objects near the
            // seam show at the top.
            int objectY;

            // wrap the vertical position onto the repeating map
            for(objectY = ((object.posY >> 8) - scrollY) % mapPixelHeight; objectY > mapPixelHeight - 200; objectY -= mapPixelHeight) {
            }

            GameEngine.actorSheet[object.animation].setFrameIndex(object.byteData[1]);
            GameEngine.actorSheet[object.animation].renderCells(object.byteData[0], objectX, objectY, 0);
         }
      }

      // Restored before the light pass, which sets its own values.
      scrollX = savedScrollX;
      scrollY = savedScrollY;
      renderBlock(destX, destY, width, height, mapX, mapY);
   }

   /**
    * offsetX and offsetY are where buffer pixel 0 lands on screen, from the map tile at buffer
    * column and row 0, which is tileX - bufferTileX; both are zero or negative.
    */
   static void drawBackground(Painter target) {
      int offsetX = scrollX - (tileX - bufferTileX) * 40;
      int offsetY = scrollY - (tileY - bufferTileY) * 40;
      offsetX = -offsetX;
      offsetY = -offsetY;
      int restWidth;
      int splitWidth;
      int splitX;
      // When the buffer's right edge falls inside the view, a second copy fills the rest: with a
      // 280-pixel buffer, a 240-pixel view and offsetX -100, screen 0–179 shows buffer pixels
      // 100–279 and screen 180–239 shows buffer pixels 0–59.
      if ((restWidth = viewWidth - bufferWidth - offsetX) > 0) {
         splitWidth = bufferWidth + offsetX;
         splitX = offsetX + bufferWidth;
         int restHeight;
         int splitHeight;
         int splitY;
         // Both edges fall inside the view, so four clipped copies cover the four screen areas.
         if ((restHeight = viewHeight - bufferHeight - offsetY) > 0) {
            splitHeight = bufferHeight + offsetY;
            splitY = offsetY + bufferHeight;
            target.setClip(0, 0, splitWidth, splitHeight);
            target.drawImage(canvas, offsetX, offsetY, 0);
            target.setClip(0, splitY, splitWidth, restHeight);
            target.drawImage(canvas, offsetX, splitY, 0);
            target.setClip(splitX, 0, restWidth, viewHeight);
            target.drawImage(canvas, splitX, offsetY, 0);
            target.setClip(splitX, splitY, restWidth, restHeight);
            target.drawImage(canvas, splitX, splitY, 0);
            return;
         }

         target.setClip(0, 0, splitWidth, viewHeight);
         target.drawImage(canvas, offsetX, offsetY, 0);
         target.setClip(splitX, 0, restWidth, viewHeight);
         target.drawImage(canvas, splitX, offsetY, 0);
         return;
      }

      int restHeight;
      // Only the vertical edge falls inside the view, so two copies stacked vertically suffice.
      if ((restHeight = viewHeight - bufferHeight - offsetY) > 0) {
         int splitHeight = bufferHeight + offsetY;
         int splitY = offsetY + bufferHeight;
         target.setClip(0, 0, viewWidth, splitHeight);
         target.drawImage(canvas, offsetX, offsetY, 0);
         target.setClip(0, splitY, viewWidth, restHeight);
         target.drawImage(canvas, offsetX, splitY, 0);
         return;
      }

      target.setClip(0, 0, viewWidth, viewHeight);
      target.drawImage(canvas, offsetX, offsetY, 0);
   }

   static void releaseTileSheet() {
      // A second call does nothing.
      if (tileSheet != null) {
         tileSheet.clear();
         tileSheet = null;
      }

   }

   /**
    * Any failure while loading is ignored and leaves tileSheet partly set up; the id argument is
    * not used.
    */
   static void loadTileSheet(int id, int variant) {
      try {
         tileSheet = new TileLayer();
         ByteStream stream = new ByteStream(mapArchiveId[0]);
         tileSheet.load(stream);
         stream.close();
         // The new sheet goes with the land archive to GameEngine.loadActorSheet; a non-zero
         // variant then selects frame 1.
         GameEngine.loadActorSheet(tileSheet, landArchiveId[0], variant);
         if (variant != 0) {
            tileSheet.setFrameIndex(1);
         }

         TileLayer.setPainter(bufferPainter);
      } catch (Exception e) {
      }

   }

   /**
    * mapArea must be non-zero and tileSheet loaded before this runs, or the modulo and the draw
    * fail.
    */
   private static void drawTile(int index, int x, int y) {
      // With mapArea 100, index -130 becomes 70 and index 230 becomes 30.
      while(index < 0) {
         index += mapArea;
      }

      if (index >= mapArea) {
         index %= mapArea;
      }

      int offset;
      if ((offset = index << 1) >= 0 && offset < tileData.length) {
         int value;
         short cell;
         // Cells with index 255 or a negative palette entry are left undrawn.
         if ((value = tileData[offset] & 255) != 255 && (cell = palette[value]) >= 0) {
            int flags = tileData[offset + 1] & 255;
            int drawX = x;
            int drawY = y;
            // The anchor moves by one tile before renderCells gets the same flags: with flag 4
            // set, flag 1 moves it down and otherwise right; without flag 4, flag 1 moves it right
            // and flag 2 down.
            if ((flags & 4) != 0) {
               if ((flags & 1) != 0) {
                  drawY = y + 40;
               }

               if ((flags & 1) == 0) {
                  drawX = x + 40;
               }
            } else {
               if ((flags & 1) != 0) {
                  drawX = x + 40;
               }

               if ((flags & 2) != 0) {
                  drawY = y + 40;
               }
            }

            TileLayer.setPainter(bufferPainter);
            tileSheet.renderCells(cell, drawX, drawY, flags);
         }

      }
   }

   static void releaseTileData() {
      palette = null;
      tileData = null;
   }

   /**
    * Layout: a header byte that is returned, a count byte and that many palette words, width and
    * height bytes, then two bytes per cell. Any exception returns 0 and may leave the earlier
    * fields already replaced.
    */
   static int loadTileData(int archiveId) {
      try {
         ByteStream stream;
         int header = (stream = new ByteStream(archiveId)).read();
         palette = new short[paletteSize = stream.read() & 255];

         for(int i = 0; i < paletteSize; ++i) {
            palette[i] = stream.readWord();
         }

         // Width and height are each 0–255; 30 by 50 gives mapArea 1500, 3000 tile bytes and
         // mapPixelHeight 2000.
         mapWidth = stream.read() & 255;
         mapHeight = stream.read() & 255;
         mapArea = mapWidth * mapHeight;
         mapPixelHeight = mapHeight * 40;
         tileData = GameEngine.readBytes(stream, mapArea << 1, new byte[mapArea << 1]);
         stream.close();
         return header;
      } catch (Exception e) {
         return 0;
      }
   }

   static void initBuffers() {
      pixels = new int[19200];
      overlay = new int[19200];
      shadeTable = new byte[4096];

      for(int row = 0; row < 64; ++row) {
         for(int column = 0; column < 64; ++column) {
            int index = (row << 6) + column;
            int shade;
            // The shade equals row × column / 36, capped at 63, so a light value of 36 leaves a
            // color unchanged: color 30 with light 36 gives 30, with light 72 gives 60.
            if ((shade = row * column * 7 / 252) > 63) {
               shade = 63;
            }

            shadeTable[index] = (byte)shade;
         }
      }

      // 24 color keys, 24 × 256 palette entries and 128 × 6 light shorts match the limits used in
      // loading.
      colorKeys = new int[24];
      paletteTable = new int[6144];
      palettes = new int[24][256];
      lightCount = 0;
      lights = new short[768];
      ambientLight = 39398550;
   }

   public static void loadColorKeys(ByteStream stream) throws IOException {
      colorKeyCount = 0;

      // The whole stream is read as keys; colors are stored blue, green, red. Duplicate keys are
      // dropped and at most 24 are kept.
      int length = stream.available();
      for(int i = 0; i < length; i += 3) {
         int blue = stream.read() & 255;
         int green = stream.read() & 255;
         int red = stream.read() & 255;
         int key = red << 16 | green << 8 | blue;

         int index;
         for(index = 0; index < colorKeyCount && colorKeys[index] != key; ++index) {
         }

         if (index == colorKeyCount && colorKeyCount < 24) {
            colorKeys[index] = key;
            ++colorKeyCount;
         }
      }

      // Each key color becomes 256 levels packed as three 9-bit channels: red 200 at level 128
      // gives 200 × 128 / 255 = 100.
      for(int i = 0; i < colorKeyCount; ++i) {
         int red = colorKeys[i] >> 16 & 255;
         int green = colorKeys[i] >> 8 & 255;
         int blue = colorKeys[i] & 255;
         int base = i << 8;

         // each key color scaled over 256 intensity levels
         for(int level = 0; level < 256; ++level) {
            int scaledRed = red * level / 255;
            int scaledGreen = green * level / 255;
            int scaledBlue = blue * level / 255;
            paletteTable[base + level] = scaledRed << 18 | scaledGreen << 9 | scaledBlue;
            palettes[i][level] = scaledRed << 18 | scaledGreen << 9 | scaledBlue;
         }
      }

   }

   static void resetLights() {
      lightCount = 0;
      ambientLight = 39398550;
   }

   /**
    * Reads six words: the second and third are offsets added to every light position, the sixth is
    * the ambient color, and the rest are skipped.
    */
   static void loadHeader(ByteStream stream) throws IOException {
      stream.readWord();
      lightOffsetX = stream.readWord();
      lightOffsetY = stream.readWord();
      stream.readWord();
      stream.readWord();
      short color;
      // expand the 5-bit channels into the 9-bit-per-channel layout
      ambientLight = ((color = stream.readWord()) >> 10 & 31) << 3 << 18 | (color >> 5 & 31) << 3 << 9 | (color & 31) << 3;
   }

   /**
    * The whole 14-byte record is always read, so the stream stays aligned even after 128 lights
    * are stored and later ones are dropped.
    */
   static void loadLight(ByteStream stream) throws IOException {
      short kind = stream.readWord();
      short x = stream.readWord();
      short y = stream.readWord();
      stream.readWord();
      short cell = stream.readWord();
      int red = stream.read() & 255;
      int green = stream.read() & 255;
      int blue = stream.read() & 255;
      int intensity = stream.read() & 255;
      if (lightCount < 128) {
         int key = red << 16 | green << 8 | blue;

         int index;
         for(index = 0; index < colorKeyCount && colorKeys[index] != key; ++index) {
         }

         // A color with no matching key uses palette 0.
         if (index == colorKeyCount) {
            index = 0;
         }

         int offset = lightCount * 6;
         lights[offset] = kind;
         lights[offset + 1] = cell;
         lights[offset + 2] = x;
         lights[offset + 3] = y;
         lights[offset + 4] = (short)index;
         lights[offset + 5] = (short)intensity;
         ++lightCount;
      }

   }

   /**
    * Builds the light overlay for one buffer block, then multiplies the block's pixels by it and
    * writes them back.
    */
   private static void renderBlock(int destX, int destY, int width, int height, int mapX, int mapY) {
      // halve the block until it fits the 19200-pixel buffers
      if (width * height > 19200) {
         // Only the width halves: a 280 × 120 block (33600 pixels) becomes two 140 × 120 blocks of
         // 16800.
         renderBlock(destX, destY, width >> 1, height, mapX, mapY);
         renderBlock(destX + (width >> 1), destY, width >> 1, height, mapX + (width >> 1), mapY);
      } else {
         TileLayer.setColorTable(pixels, width);
         TileLayer.setClip(0, 0, width, height);
         int savedMode = TileLayer.renderMode;
         int savedScrollX = scrollX;
         int savedScrollY = scrollY;
         // The light render mode and the block's map origin apply only while lights are drawn, and
         // are restored before the canvas is read back.
         TileLayer.renderMode = 4;
         scrollX = mapX;
         scrollY = mapY;
         // The overlay starts at the ambient color everywhere; each light is drawn into it with
         // its palette and intensity.
         GameEngine.fillArray(overlay, ambientLight);
         TileLayer.setColorTable(overlay, width);
         TileLayer lightSheet = GameEngine.actorSheet[20];
         int entry = 0;

         for(int offset = 0; entry < lightCount; offset += 6) {
            short cell = lights[offset + 1];
            // Light positions are made relative to the block and shifted by the header offsets; y
            // wraps like object positions, without the modulo.
            int x = lights[offset + 2] - mapX + lightOffsetX;
            int y;

            for(y = lights[offset + 3] - mapY + lightOffsetY; y > mapPixelHeight - 200; y -= mapPixelHeight) {
            }

            TileLayer.setAlphaTable(palettes[lights[offset + 4] & 0xFFFF], lights[offset + 5] & 0xFFFF);
            lightSheet.renderCells(cell, x, y, 0);
            ++entry;
         }

         TileLayer.renderMode = savedMode;
         scrollX = savedScrollX;
         scrollY = savedScrollY;
         // Reads the block's drawn pixels back from the canvas for shading.
         canvas.getPixels(pixels, 0, width, destX, destY, width, height);
         int[] target = pixels;
         int[] light = overlay;
         int count = width * height;

         // scale every drawn pixel by the light overlay, channel by channel
         for(int i = 0; i < count; ++i) {
            int color;
            // Pixels of value 0 are left as they are.
            if ((color = target[i]) != 0) {
               int lightColor = light[i];
               // Each channel's top six bits (bits 18, 10 and 2 upward) index shadeTable together
               // with bits 2–7 of the matching 9-bit light channel, and the result goes back into
               // the same position.
               target[i] = shadeTable[((color >> 18 & 63) << 6) + (lightColor >> 20 & 63)] << 18
                       | shadeTable[((color >> 10 & 63) << 6) + (lightColor >> 11 & 63)] << 10
                       | shadeTable[((color >> 2 & 63) << 6) + (lightColor >> 2 & 63)] << 2;
            }
         }

         bufferPainter.drawRGB(pixels, 0, width, destX, destY, width, height, false);
      }
   }
}
