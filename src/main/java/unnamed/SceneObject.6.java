package unnamed;

public final class SceneObject implements MapLayout {

    int kind;
    int id;
    int mode;
    int state;
    int frame;
    byte[] byteData;
    SceneObject attached;

    private static int[] bufferA = new int[10 * MapLayout.SCREEN_HEIGHT];
    private static int[] bufferB = new int[10 * MapLayout.SCREEN_HEIGHT];

    private void drawReflection(boolean flip) {
        int col_count = 10;
        int row_count = 10;
        int gather_start = (GameEngine.player.x >> 8) - col_count * 2;
        if (flip) {
            // Both sides take a 10-column strip: with player.x >> 8 at 100, columns 80..89
            // normally and 110..119 when flipped.
            gather_start = (GameEngine.player.x >> 8) + col_count * 2 - col_count;
        }

        // Clip columns that would come from left of the screen
        int start_col = 0;
        if (gather_start < 0) {
            // start_col keeps each column's fade distance tied to its unclipped position.
            start_col = -gather_start;
            gather_start = 0;
            col_count -= start_col;
        }
        // Clip columns that would come from right of the screen
        if (gather_start + col_count > MapLayout.SCREEN_WIDTH) {
            col_count -= gather_start + col_count - MapLayout.SCREEN_WIDTH;
        }

        int cpos = (GameEngine.player.y >> 8) - row_count * 2;
        GameEngine.screenBuffer.readPixels(bufferA, 0, col_count, gather_start, 0, col_count, cpos);

        // Phase advances by 40 per frame.
        int wavePhase = (260 - frame) * 40;
        for (int col = start_col; col < col_count; col++) {
            // Glow strength fades with the column's distance from the source
            int distance = 20 - col;
            if (flip) {
                distance = col + 10;
            }
            // Fade weight in 1/256 steps: distance 20 gives 0 and distance 10 gives 128, so the
            // glow is strongest nearest the source.
            int intensity = 256 - (distance << 8) / 20;
            for (int row = 0; row < cpos; row++) {
                // Row stride is col_count, the same scan length readPixels and drawPixels use; the
                // buffers hold 10 columns for SCREEN_HEIGHT rows.
                int offset = col + row * col_count;
                int currentPixel = bufferA[offset];
                int r = currentPixel >> 16 & 0xff;
                int g = currentPixel >> 8 & 0xff;
                int b = currentPixel & 0xff;

                int ra = r;
                int ga = g;
                int ba = b;

                int waveScale = intensity * 100 >> 8;
                // Wave term depends on row and wavePhase, so the ripple travels as frame changes.
                int waveBoost = waveScale * ((GameEngine.cos((cpos - row) * 15 + wavePhase) >> 8) + 256 >> 1) >> 8;
                r += waveBoost;
                int glowBoost = intensity * 250 >> 8;
                r += glowBoost;
                // Blend back to the original colour over the last rows
                if (row > cpos - row_count) {
                    int edgeDistance = cpos - row;
                    int edgeBlend = row_count - edgeDistance;
                    // Weights always sum to row_count, so the divisor is never zero; at row cpos -
                    // 1 the result is 9/10 original colour.
                    r = (ra * edgeBlend + r * edgeDistance) / (edgeBlend + edgeDistance);
                    g = (ga * edgeBlend + g * edgeDistance) / (edgeBlend + edgeDistance);
                    b = (ba * edgeBlend + b * edgeDistance) / (edgeBlend + edgeDistance);
                }
                // Clamp before repacking, or a channel above 255 would carry into the bits of the
                // next channel.
                if (r > 255) {
                    r = 255;
                }
                if (g > 255) {
                    g = 255;
                }
                if (b > 255) {
                    b = 255;
                }
                bufferB[offset] = r << 16 | g << 8 | b;
            }

        }

        GameEngine.frameBuffer.drawPixels(bufferB, 0, col_count, gather_start, 0, col_count, cpos, false);
    }


    /**
     * Draws the engine state.
     *
     * @param painter target to draw on
     */
    final void drawState(Painter painter) {

        // Only states 1 and 4 draw anything.
        if (state != 1 && state != 4) {
            return;
        }

        DisplayFactory.setBackdrop(GameEngine.bgImage);

        // byteData[0] picks the layout and byteData[1] indexes the id tables; other values draw
        // only the backdrop.
        switch (byteData[0]) {
            case 0: {
                int languageId = GameEngine.soundIds[byteData[1]];
                GameEngine.actorSheet[22].setFrame(languageId, 0, 0, 0);
                int y1 = TileLayer.bounds[3];
                GameEngine.actorSheet[22].drawFrame(languageId, 0, 0, 0);
                DisplayFactory.drawImage(GameEngine.headerText, 0, y1, 0);

                GameEngine.actorSheet[22].drawFrame(3, 34, 8, 0);
                int height = 15 + (GameEngine.lineBreaks[0]) * DisplayFactory.lineHeight();
                DisplayFactory.drawGlyphs(GameEngine.bodyText, GameEngine.lineBreaks, 1, GameEngine.lineBreaks[0], 50, 15, 0);
                // Closing frame sits 10 pixels below the text block, sized by the line count in
                // lineBreaks[0].
                GameEngine.actorSheet[22].drawFrame(3, 34, height + 10, 2);
            } break;
            case 1: {
                int map = GameEngine.soundIdsAlt[byteData[1]];
                GameEngine.actorSheet[22].setFrame(map, MapLayout.SCREEN_WIDTH >> 1, MapLayout.SCREEN_HEIGHT >> 1, 0);
                int languageHeight = TileLayer.bounds[3] - TileLayer.bounds[1];
                int listHeight = languageHeight + DisplayFactory.lineHeight();
                // Subtraction binds before the shift, so this centres the list vertically.
                int listY = MapLayout.SCREEN_HEIGHT - listHeight >> 1;
                GameEngine.drawStatic(painter, 1962934272, 0, listY - 18, MapLayout.SCREEN_WIDTH, listHeight + 38);

                GameEngine.actorSheet[22].drawFrame(map, 0, listY, 0);
                DisplayFactory.drawImage(GameEngine.headerText, 30, listY + languageHeight, 0);
                DisplayFactory.drawGlyphs(GameEngine.bodyText, GameEngine.lineBreaks, 1, GameEngine.lineBreaks[0], 94, MapLayout.SCREEN_HEIGHT >> 1, 2);
            } break;
            case 3: {
                GameEngine.actorSheet[17].setFrame(53, 0, 0, 0);

                int widthd = TileLayer.bounds[2] - TileLayer.bounds[0];
                int heightd = TileLayer.bounds[3] - TileLayer.bounds[1];
                int listHeight = GameEngine.lineBreaks[0] * DisplayFactory.lineHeight() + 10;
                int panelHeight = listHeight + 30;
                int listY = Viewport.height - panelHeight + 30;
                GameEngine.drawStatic(painter, 1962934272, 20, Viewport.height - panelHeight, Viewport.width, panelHeight);
                int iconY = Viewport.height - panelHeight + (heightd / 2);
                int labelWidth = DisplayFactory.measureText(GameEngine.titleText);
                // Centres half the icon width plus the label width across the screen.
                int iconX = (MapLayout.SCREEN_WIDTH - (widthd >> 1) - labelWidth) >> 1;
                GameEngine.actorSheet[17].drawFrame(53, iconX, iconY, 0);

                DisplayFactory.drawImage(GameEngine.titleText, iconX + (widthd >> 1), iconY - (heightd >> 2), 0);
                DisplayFactory.drawGlyphs(GameEngine.bodyText, GameEngine.lineBreaks, 1, GameEngine.lineBreaks[0], 30, listY, 0);
            } break;
            default:
                break;
        }
    }

}
