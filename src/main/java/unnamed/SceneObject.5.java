package unnamed;

// A game object; paint() draws it according to its kind and state.
public final class SceneObject implements MapLayout {
    int kind;
    int subtype;
    int facing;
    int posX;
    int posY;
    int layer;
    int state;
    int frame;
    byte[] byteData;
    short[] shortData;
    int[] intData;
    SceneObject parent2;
    SceneObject[] children;
    SceneObject sibling;
    public static boolean globalFlag;
    static final int[] STEP_TABLE = {1, 6, 4, 8};
    private static int[] unitTable = {1};
    public static int[] sharedValues = new int[5];
    static int frameCounter = 0;
    static boolean autoTarget = true;
    static SceneObject leftArm;
    static SceneObject rightArm;
    private int animTick = 0;
    private int moveStep = 0;
    SceneObject linkedCell;
    /**
     * Sized 40*40 to match effectImage. It is static, so every object drawing the fade effect
     * shares it.
     */
    private static int[] pixelBuffer = new int[1600];
    private static OffscreenImage effectImage = Gfx.createImage(40, 40);
    int animation;
    private int cooldown;
    private int angleBucket;
    private int counter;

    /**
     * Positions are 8.8 fixed point, so >> 8 gives pixels: posX 5120 draws at x 20. Each kind
     * gives its own meaning to state and the data arrays. Kinds without a case draw nothing.
     */
    final void paint(Painter painter) {
        switch (this.kind) {

            case 3:
                if (this.state == 1 || this.state == 4 || this.state == 6)
                {
                    this.drawSprite(painter);
                    if (Game.hasShield()) {
                        TileLayer cellRenderer = Game.actorSheet[0];
                        cellRenderer.renderCells(15, this.posX >> 8, this.posY >> 8, 0);
                    }
                    if (Game.hasPower(7)) {
                        Game.actorSheet[4]
                            .drawCell(33, this.frame % 3, this.posX >> 8, (this.posY >> 8) - 15, 0);
                    }
                    Game.menuSprite.paint(painter);
                    Game.helperSprite.paint(painter);
                    if (Game.hasPower(11)) {
                        final int armLevel = Game.getPowerLevel(11);
                        // Power 11 at level 1 draws the left arm only, and level 2 draws both.
                        // Other levels draw neither.
                        if (armLevel == 1) {
                            SceneObject.leftArm.paint(painter);
                        } else if (armLevel == 2) {
                            SceneObject.leftArm.paint(painter);
                            SceneObject.rightArm.paint(painter);
                        }
                    }
                } else if (this.state == 2 && !this.isFinished()) {
                    this.drawSprite(painter);
                }
                break;

            case 10:
                if (this.state == 1 && this.state == 1) {
                    final int bagToolX = this.posX >> 8;
                    final int bagToolY = this.posY >> 8;
                    SceneObject owner = Game.getSpriteById(this.byteData[0] & 0xff);
                    if (owner.kind == 9) {
                        int toolFrame = owner.byteData[6];
                        // A -1 in the owner's byteData[6] means no tool cell, so the bag's own
                        // sprite is drawn instead. Nothing is drawn unless the owner is kind 9.
                        if (toolFrame != -1) {
                            Game.actorSheet[owner.animation].renderCells(toolFrame, bagToolX, bagToolY, 0);
                        } else {
                            this.drawSprite(painter);
                        }
                    }
                }
                break;

            case 5:
                if (this.state == 1) {
                    Game.actorSheet[this.animation].renderCells(
                        this.byteData[0], (this.posX >> 8) + Game.lives,
                        this.posY >> 8, 0);
                }
                break;

            case 105: {
                int x = this.posX;
                final int y = this.posY;
                if (this.state == 1) {
                    Game.drawCircle(x >> 8, y >> 8,
                        this.shortData[1], 142);
                }
                break;
            }

            case 8: {
                // The mask makes the id 0..255 so ids above 127, such as 146, 191 and 230, can
                // match. A raw byte of -110 reads as 146.
                int typeId = this.byteData[4] & 255;
                // States 1, 4 and 6 always draw the live sprite. In state 2, types 35, 46 and 146
                // keep it while frame is at most 40, and type 230 while frame is at most 90. After
                // that, state 2 falls to the branch below.
                if (this.state == 1 || this.state == 6
                    || this.state == 4
                    || ((this.state == 2)
                    && ((typeId == 35) || (typeId == 46)
                    || (typeId == 146))
                    && this.frame <= 40)
                    || (this.state == 2 && (typeId == 230) && this.frame <= 90)) {
                    if (typeId == 191) {
                        if (this.state != 1 && this.state != 6
                            && this.state != 4) {
                            break;
                        }
                        int tilt = 0;
                        switch (this.shortData[2]) {
                            case 0:
                                tilt = this.shortData[3];
                                break;
                            case 1: {
                                // Slope of a quadratic Bezier path through the three control values
                                final int duration = this.shortData[9];
                                final int elapsed = duration - this.shortData[0];
                                final int durationSquared = duration * duration;
                                final int twiceElapsed = elapsed << 1;
                                final int startWeight = twiceElapsed - (duration << 1) + 1;
                                // The three weights always sum to zero (2e-2d+1, 2(d-2e-1) and
                                // 2e+1), so equal control values give tilt 0. With duration 10 and
                                // elapsed 0 the weights are -19, 18 and 1. Only the sign of tilt
                                // is used below. shortData[9] must be nonzero, or the division
                                // throws ArithmeticException.
                                tilt = ((this.shortData[3] * startWeight + this.shortData[5] * ((duration - twiceElapsed - 1) << 1) + this.shortData[7] * (twiceElapsed + 1)) << 8) / durationSquared;
                                break;
                            }
                        }
                        int newDirection = 0;
                        this.counter++;
                        if (tilt < 0) {
                            if (this.angleBucket > 2 || this.angleBucket == 0) this.counter = 0;
                            newDirection = 2;
                        } else if (tilt > 0) {
                            if (this.angleBucket <= 2) this.counter = 0;
                            newDirection = 4;
                        }
                        // Buckets are 0 for level, 1-2 for negative and 3-4 for positive. Changing
                        // side resets counter, so the change frame and the next four show the
                        // in-between cell 1 or 3 before settling on 2 or 4.
                        if (this.counter < 5 && newDirection != 0) --newDirection;
                        this.angleBucket = newDirection;
                        int tint = this.byteData[2] & 255;
                        // A zero tint falls back to the value from a parent of kind 6.
                        if (tint == 0 && this.parent2 != null
                            && this.parent2.kind == 6) {
                            tint = this.parent2.byteData[0];
                        }
                        if (tint != 0)
                            Game.actorSheet[this.animation].setFrameIndex(1);
                        else Game.actorSheet[this.animation].setFrameIndex(0);
                        Game.actorSheet[16].renderCells(newDirection,
                            this.posX >> 8, this.posY >> 8, 0);
                    } else {
                        SceneObject activeObject = Game
                            .getSpriteById(typeId);
                        this.animation = activeObject.byteData[5];
                        int frame = this.byteData[11];
                        if (this.byteData[1] != 0)
                            Game.actorSheet[this.animation]
                                .setFrameIndex(1);
                        else Game.actorSheet[this.animation].setFrameIndex(activeObject.byteData[11]);
                        int colour;
                        if (typeId == 146) colour = 28;
                        else colour = 26;
                        // Bit 0 of the definition's byteData[9] selects the angle-bucket cell. Bit
                        // 1 adds a drawFrames call made before the main draw.
                        if ((activeObject.byteData[9] & 1) != 0) {
                            if ((activeObject.byteData[9] & 2) != 0) {
                                this.drawFrames(this.angleBucket, 27);
                            }
                            Game.actorSheet[this.animation].renderCells(this.angleBucket, this.posX >> 8, this.posY >> 8, this.facing);
                        } else if (frame != -1) {
                            if ((activeObject.byteData[9] & 2) != 0) {
                                this.drawFrames(frame, colour);
                            }
                            Game.actorSheet[this.animation].renderCells(frame, this.posX >> 8, this.posY >> 8, this.facing);
                        } else if (this.byteData[12] != -1) {
                            if ((activeObject.byteData[9] & 2) != 0) {
                                final int tile = (Game.actorSheet[this.animation].getPointTile(this.cooldown, this.angleBucket));
                                this.drawFrames(tile, colour);
                            }
                            this.drawSprite(painter);
                        }
                        // The frame index belongs to the sheet and is shared by every object drawn
                        // from it. It goes back to 0 here so the next draw from this sheet does
                        // not inherit index 1 or the definition's value.
                        Game.actorSheet[this.animation].setFrameIndex(0);
                        if (typeId == 46 && (this.state == 1 || this.state == 6)) {
                            final int maxHealth = activeObject.shortData[0];
                            drawGauge(maxHealth, this.shortData[12]);
                            // This requires children[0] to be set. Its definition is looked up
                            // through its own byteData[4].
                            final SceneObject child1 = this.children[0];
                            final SceneObject bossSprite = Game.getSpriteById(child1.byteData[4] & 255);
                            final int bossMaxHealth = bossSprite.shortData[0];
                            // Below 40% of the maximum the filled segments change colour. With a
                            // maximum of 200, values under 80 use cell 75.
                            boolean bool = (child1.shortData[12] < (bossMaxHealth * 4) / 10);
                            for (int segment = 0; segment < 10; segment++) {
                                int colourIndex;
                                if (bool) colourIndex = 75;
                                else colourIndex = 76;
                                // Segment k is empty once k tenths of the maximum reaches the
                                // current value. With a maximum of 200 and 50 left, segments 0-2
                                // are filled and 3-9 are empty. Segments are 6 pixels apart.
                                if ((segment * bossMaxHealth) / 10 >= child1.shortData[12]) {
                                    colourIndex = 77;
                                }
                                Game.actorSheet[4].renderCells(colourIndex, 11, 83 + segment * 6, 0);
                            }
                        }
                        if (typeId == 230 && (this.state == 1 || this.state == 6)) {
                            final int maxHealth = activeObject.shortData[0];
                            boolean bool = (this.shortData[12] < (maxHealth * 4) / 10);
                            Game.actorSheet[4].drawAnchored(103, 4, 20, 2, 32);
                            for (int segment = 0; segment < 10; segment++) {
                                int colourIndex;
                                if (bool) colourIndex = 35;
                                else colourIndex = 70;
                                if ((segment * maxHealth) / 10 >= this.shortData[12]) {
                                    colourIndex = 69;
                                }
                                Game.actorSheet[4].renderCells(colourIndex, 10, 23 + segment * 6, 0);
                            }
                        }
                    }
                } else if (this.state == 2 || this.state == 5) {
                    SceneObject definition = Game.getSpriteById(typeId);
                    // Type 32 draws byteData[11] from sheet 7 and skips the rest.
                    if (typeId == 32) {
                        Game.actorSheet[7].renderCells(this.byteData[11], this.posX >> 8, this.posY >> 8, 0);
                        break;
                    }
                    // In states 2 and 5 the angle cell is used only while animation is still the
                    // definition's default sheet. Otherwise drawSprite draws the object.
                    if (this.animation == definition.byteData[5] && (definition.byteData[9] & 1) != 0) {
                        if (this.byteData[1] != 0) {
                            Game.actorSheet[this.animation].setFrameIndex(1);
                        } else {
                            Game.actorSheet[this.animation].setFrameIndex(definition.byteData[11]);
                        }
                        Game.actorSheet[this.animation].renderCells(this.angleBucket, this.posX >> 8, this.posY >> 8, this.facing);
                        break;
                    }
                    this.drawSprite(painter);
                } else if (this.state == 7) {
                    // Ripples the current frame through an offscreen buffer while fading it out
                    if (this.frame < 30) {
                        Painter effectPainter = effectImage.getPainter();
                        effectPainter.setColor(-65281);
                        effectPainter.fillRect(0, 0, 40, 40);
                        TileLayer sheet = Game.actorSheet[this.animation];
                        TileLayer.setTarget(effectPainter);
                        sheet.drawCell(this.cooldown, this.angleBucket, 20, 20, 0);
                        effectImage.getPixels(pixelBuffer, 0, 40, 0, 0, 40, 40);
                        // The cell is drawn centred at (20,20), so the corner pixel still holds
                        // the fill colour as read back from the image. Every pixel equal to it is
                        // treated as background.
                        int background = pixelBuffer[0];
                        int phase = this.frame * 7;
                        int wave = 20;
                        for (int column = 2; column < 38; column++) {
                            int angle = wave + phase;
                            wave += 10;
                            // The phase advances 10 per column and 7 per frame, so the wave
                            // travels across columns 2..37 over time.
                            int shift = Game.sin(angle) * 7 >> 16;
                            int target = 280;
                            int source = (7 - shift) * 40;
                            for (int row = 7; row < 33; row++) {
                                if (shift >= 0) {
                                    // Columns are shifted in place from the top row down. Writes
                                    // land only on the current row or rows above it, while reads
                                    // come from the current row or rows below it, so no pixel is
                                    // read after it has been overwritten. Source rows run from
                                    // 7-shift to 32-shift, which stay inside the 40-row buffer
                                    // only while shift is within -7..7.
                                    pixelBuffer[column + source] = pixelBuffer[column + target];
                                } else {
                                    pixelBuffer[column + target] = pixelBuffer[column + source];
                                }
                                target += 40;
                                source += 40;
                            }
                        }
                        // Clearing these bits from an opaque alpha byte leaves 255 minus
                        // frame*175/30. Frame 0 stays at 255, frame 15 gives 168 and frame 29
                        // gives 86.
                        int alphaMask = -1 - (this.frame * 175 / 30 << 24);
                        for (int i = 0; i < 1600; i++) {
                            if (pixelBuffer[i] != background) {
                                pixelBuffer[i] &= alphaMask;
                            } else {
                                // 16711935 is 0x00FF00FF, whose alpha byte is zero, so background
                                // pixels become fully transparent.
                                pixelBuffer[i] = 16711935;
                            }
                        }
                        painter.drawImage(Gfx.createRgbImage(pixelBuffer, 40, 40, 256), this.posX >> 8, this.posY >> 8, 3);
                        // This restores the shared draw target redirected above. Without it, later
                        // cells would keep drawing into effectImage.
                        TileLayer.setTarget(painter);
                    }
                } else if (this.state == 8) {
                    this.drawSprite(painter);
                }
            }
            break;

            case 27:
                if (this.state == 1) {
                    this.drawSprite(painter);
                } else if (this.state == 2) {
                    Game.actorSheet[8]
                        .renderCells(this.shortData[0], this.posX >> 8, this.posY >> 8, 0);
                }
                break;

            case 103: {
                Gfx.setPainter(Game.bgImage);
                if (this.byteData[0] == 2) {
                    int labelWidth = (Gfx.textWidth((Gfx.printNumberText(114, (Text) null))));
                    Game.actorSheet[this.animation]
                        .drawCell(this.cooldown, this.angleBucket, (this.posX >> 8) + 2 + labelWidth, (this.posY >> 8) + 4, 0);
                    Gfx.setPainter(Game.bgImage);
                    Gfx.drawText(
                        (new Text(new StringBuffer().
                            append("").append(this.byteData[0]).
                            toString())),
                        16 + (this.posX >> 8) + labelWidth,
                        (this.posY >> 8) - 3, 1);
                } else if (this.byteData[0] > 0) {
                    Game.actorSheet[this.animation]
                        .drawCell(this.cooldown, this.angleBucket, (this.posX >> 8) + 2, (this.posY >> 8) + 4, 0);
                    Gfx.setPainter(Game.bgImage);
                    Gfx.drawText(
                        (new Text(new StringBuffer().
                            append("").append(this.byteData[0]).
                            toString())),
                        (16 + (this.posX >> 8)),
                        (this.posY >> 8) - 3, 1);
                }
            }
            break;

            case 24:
            case 32: {
                if (this.state != 1) return;
                for (int i = 0; i < this.children.length; i++) {
                    SceneObject sprite = this.children[i];
                    if (sprite.kind == 25) {
                        int frame = sprite.byteData[0];
                        int mode = sprite.byteData[1];
                        Game.actorSheet[sprite.animation].computeBounds(frame, sprite.posX >> 8, sprite.posY >> 8, mode);
                        // computeBounds writes the shared static TileLayer.bounds, so it must be
                        // read before the next computeBounds call. Children whose bounds[3] is
                        // below 0 or whose bounds[1] is past SCREEN_HEIGHT are skipped.
                        if (TileLayer.bounds[3] >= 0 && TileLayer.bounds[1] <= MapLayout.SCREEN_HEIGHT) Game.actorSheet[sprite.animation]
                            .renderCells(frame, sprite.posX >> 8, sprite.posY >> 8, mode);
                    }
                }
            }
            break;

            case 100: {
                if (!Game.hasPower(8)) {
                    // Without power 8 the object sinks 800 units per paint, which is 3.125 pixels.
                    this.posY += 800;
                    if (this.posY > MapLayout.SCREEN_HEIGHT << 8) {
                        // Shift binds looser than addition, so this parks the object at (10 +
                        // SCREEN_HEIGHT) << 8, 10 pixels below the screen. Every later paint then
                        // resets it here and returns without drawing.
                        this.posY = (10 + MapLayout.SCREEN_HEIGHT << 8);
                        return;
                    }
                }
                if (SceneObject.frameCounter <= 1) {
                    // frameCounter from -1 to 1 picks cell 38, below -1 picks cell 39, and above 1
                    // picks cell 40.
                    if (SceneObject.frameCounter >= -1) Game.actorSheet[this.animation]
                        .renderCells(38, this.posX >> 8, this.posY >> 8, 0);
                    else if (SceneObject.frameCounter < -1) Game.actorSheet[this.animation]
                        .renderCells(39, this.posX >> 8, this.posY >> 8, 0);
                } else if (SceneObject.frameCounter > 1) {
                    Game.actorSheet[this.animation].renderCells(40, this.posX >> 8, this.posY >> 8, 0);
                }
            }
            break;

            case 28: {
                if (this.state == 1) {
                    final int width = this.byteData[3] & 255;
                    painter.setClip(this.posX >> 8, 0, width, MapLayout.SCREEN_HEIGHT);
                    int scroll = this.byteData[7] & 255;
                    Game.actorSheet[4].computeBounds(67, 0, 0, 0);
                    int tileWidth = TileLayer.bounds[2];
                    Game.actorSheet[4].renderCells(67, (this.posX >> 8) + scroll, (this.posY >> 8) - 5, 0);
                    Game.actorSheet[4].renderCells(67, (this.posX >> 8) + scroll - tileWidth, (this.posY >> 8) - 5, 0);
                    // The cast wraps the offset from 255 back to 0, and the & 255 above reads it
                    // as 0..255. The second copy is one tile width further left, so the clipped
                    // strip stays covered as the first copy slides right.
                    this.byteData[7] = (byte) (scroll + 1);
                    painter.setClip(0, 0, MapLayout.SCREEN_WIDTH, MapLayout.SCREEN_HEIGHT);
                    this.drawSprite(painter);
                    // Draw the mirrored copy at the far edge
                    this.posX += width << 8;
                    this.facing = 1;
                    this.drawSprite(painter);
                    this.facing = 0;
                    this.posX -= width << 8;
                } else if (this.state == 2) {
                    final int width = this.byteData[3] & 255;
                    Game.actorSheet[8].renderCells(27, this.posX >> 8, this.posY >> 8, 0);
                    Game.actorSheet[8].renderCells(27, (this.posX >> 8) + width, this.posY >> 8, 1);
                }
                break;
            }

            case 34: {
                if (this.state == 1
                    || this.state == 4) this.drawSprite(painter);
                else if (this.state == 2) {
                    Game.actorSheet[8].computeBounds(89, 0, 0, 0);
                    int halfWidth = ((TileLayer.bounds[2] - TileLayer.bounds[0]) >> 1);
                    if (this.byteData[5] == 0) Game.actorSheet[8]
                        .renderCells(89, this.posX >> 8, this.posY >> 8, 0);
                    else Game.actorSheet[8]
                        .renderCells(89, this.posX >> 8, this.posY >> 8, 1);
                    int minX = 0;
                    int maxX = (this.posX >> 8) - halfWidth;
                    if (this.byteData[5] == 1) {
                        minX = (this.posX >> 8) + halfWidth;
                        maxX = MapLayout.SCREEN_WIDTH;
                    }
                    int baseY = (this.posY >> 8) - 133;
                    int spread = Game.cos(10);
                    for (int i = 0; i < 20; i++) {
                        int sparkX = Game.randomRange(minX, maxX);
                        int offsetY = (MapLayout.SCREEN_WIDTH - sparkX);
                        if (this.byteData[5] == 1) offsetY = sparkX;
                        offsetY = (Game.nextRandom((offsetY * spread) >> 16));
                        int sparkFrame = 36 + Game.nextRandom(5);
                        Game.actorSheet[4]
                            .renderCells(sparkFrame, sparkX, baseY + offsetY, 0);
                        Game.actorSheet[4]
                            .renderCells(sparkFrame, sparkX, baseY - offsetY, 0);
                    }
                } else if (this.state == 3) {
                    if (this.byteData[5] == 0) Game.actorSheet[8]
                        .renderCells(109, this.posX >> 8, this.posY >> 8, 0);
                    else Game.actorSheet[8]
                        .renderCells(109, this.posX >> 8, this.posY >> 8, 1);
                }
            }
            break;

            case 31:
                if (this.state == 2) Game.actorSheet[8]
                    .renderCells(79, this.posX >> 8, this.posY >> 8, this.facing & 7);
                else this.drawSprite(painter);
                break;

            case 106: {
                int rawX = this.posX;
                int rawY = this.posY;
                Gfx.setPainter(Game.bgImage);
                if (this.shortData[0] == -2) Gfx.drawText(Game.specialText,
                    rawX >> 8, rawY >> 8, 1);
                else Game.drawFrame(this.shortData[0], rawX >> 8,
                    rawY >> 8, 1);
            }
            break;

            case 15:
            case 16:
            case 17:
            case 20:
            case 21: {
                this.drawSprite(painter);
                final TileLayer arrowRenderer = Game.actorSheet[this.animation];
                // When the animation on sheet 21 reaches its last point, frame 113 is drawn on
                // titleImage. The painter goes back to bgImage before returning.
                if (this.animation == 21 && this.angleBucket >= arrowRenderer.getPointCount(this.cooldown) - 1) {
                    Gfx.setPainter(Game.titleImage);
                    Game.drawFrame(113, (MapLayout.SCREEN_WIDTH >> 1) + 20, (MapLayout.SCREEN_HEIGHT >> 1) - 25, 3);
                    Gfx.setPainter(Game.bgImage);
                    return;
                }
            }
            break;

            case 40:
                if (this.state == 1 || this.state == 6) Game.actorSheet[this.animation]
                    .drawCell(20, 0, this.posX >> 8, this.posY >> 8, 0);
                else if (this.state == 8 || this.state == 4 || this.state == 2) this.drawSprite(painter);
                break;

            case 39:
            case 22: {
                if (this.parent2.state != 2 && this.parent2.state != 3 && this.parent2.state != 0) {
                    if (this.linkedCell != null) {
                        int fromX = this.parent2.posX >> 8;
                        int fromY = (this.parent2.posY >> 8) - 30;
                        int toX = (this.linkedCell.posX >> 8) - 7;
                        int toY = this.linkedCell.posY >> 8;
                        int colour = 64;
                        if (this.kind == 39) {
                            colour = 9;
                            if (Game.altColours) {
                                colour = 172;
                            }
                        }
                        // Adding frame & 1 alternates between two neighbouring colour indices each
                        // frame, for example 64 and 65.
                        Game.drawBolt(fromX, fromY, toX, toY, toX + 15, toY, colour + (this.frame & 1), 5);
                    }
                }
            }
            break;

            case 104: {
                Game.actorSheet[4].computeBounds(
                        Game.actorSheet[4].getPointTile(this.shortData[5], 0), 0, 0, 0);
                int startX = this.posX >> 8;
                int startY = this.posY >> 8;
                int endX = this.shortData[3];
                int endY = this.shortData[4];
                int deltaX = Math.abs(startX - endX);
                int deltaY = Math.abs(startY - endY);
                int spacing = TileLayer.bounds[3] - TileLayer.bounds[1];
                // The frame is taken modulo this count, so the count must be nonzero.
                int framesPerTick = Game.actorSheet[4].getPointCount(this.shortData[5]);

                // Tiles are laid along the longer axis. The swap makes the loop start from the
                // smaller coordinate. endX and endY from shortData are pixels, not 8.8 units.
                if (deltaY > deltaX) {
                    int drawY = startY;
                    int drawHeight = deltaY;
                    if (endY < startY) {
                        drawY = endY;
                        startY = endY;
                    }
                    painter.setClip(startX - 5, drawY, 10, drawHeight);
                    // spacing must be positive, or this loop never ends. The clip keeps tiles
                    // within the segment between the two endpoints.
                    for (int y = startY; y <= startY + drawHeight; y += spacing) {
                        Game.actorSheet[4].drawCell(this.shortData[5], this.frame % framesPerTick, startX, y, 0);
                    }
                } else {
                    int drawX = startX;
                    int drawWidth = deltaX;
                    if (endX < startX) {
                        drawX = endX;
                        startX = endX;
                    }
                    painter.setClip(drawX, startY - 5, drawWidth, 10);
                    for (int x = startX; x <= startX + drawWidth; x += spacing) {
                        Game.actorSheet[4].drawCell(this.shortData[5], this.frame % framesPerTick, x, startY, 4);
                    }
                }
                painter.setClip(0, 0, MapLayout.SCREEN_WIDTH, MapLayout.SCREEN_HEIGHT);
            }
            break;

            case 36:
                if (this.state != 0) {
                    if (this.state == 1) {
                        // byteData[0] is a blink period in frames, and the > 0 test avoids a
                        // modulo by zero. With period 10, frames 0-5 show cell 88 and frames 6-9
                        // show cell 87.
                        if (this.byteData[0] > 0 && this.frame % this.byteData[0]
                            <= this.byteData[0] / 2) Game.actorSheet[4]
                            .renderCells(88, this.posX >> 8, this.posY >> 8, 0);
                        else Game.actorSheet[4]
                            .renderCells(87, this.posX >> 8, this.posY >> 8, 0);
                    } else if (this.state == 4) Game.actorSheet[4]
                        .renderCells(88, this.posX >> 8, this.posY >> 8, 0);
                    else if (this.state == 2) this.drawSprite(painter);
                    else if (this.state == 6) Game.actorSheet[4]
                        .renderCells(87, this.posX >> 8, this.posY >> 8, 0);
                }
                break;

            case 12: {
                TileLayer animRenderer = Game.actorSheet[this.animation];
                // Offsets are relative to the player and are added in 8.8 units before the shift.
                animRenderer.drawCell(this.cooldown, this.angleBucket,
                    (this.posX + Game.player.posX) >> 8,
                    (this.posY + Game.player.posY) >> 8,
                    this.facing & 7);
            }
            break;

            case 18: {
                if (this.state == 1 || this.state == 2) {
                    if (this.byteData[5] == 1 && this.frame % 3 == 0) {
                        Game.actorSheet[4].computeBounds(98, 0, 0, 0);
                        int spacing = TileLayer.bounds[3];
                        for (int k = 0; k < 10; k++) {
                            Game.actorSheet[4]
                                .drawCell(17, this.frame % 3,
                                    this.posX >> 8,
                                    ((this.posY >> 8) + k
                                        * spacing + 60),
                                    0);
                        }
                    }
                    if (this.byteData[5] == 2) {
                        Game.actorSheet[4].computeBounds(94, 0, 0, 0);
                        int spacing = TileLayer.bounds[3];
                        for (int k = 0; k < 10; k++) {
                            Game.actorSheet[4]
                                .drawCell(16, this.frame % 3,
                                    this.posX >> 8,
                                    ((this.posY >> 8) + k
                                        * spacing + 60),
                                    0);
                        }
                    }
                    this.drawFrames(0, 28);
                    // Index 1 applies to this draw only and is reset to 0 right after, for other
                    // users of sheet 13.
                    Game.actorSheet[13].setFrameIndex(1);
                    Game.actorSheet[13]
                        .renderCells(0, this.posX >> 8, this.posY >> 8, 0);
                    Game.actorSheet[13].setFrameIndex(0);
                    drawGauge(this.shortData[1], this.shortData[0]);
                }
            }
            break;

            case 19: {
                // Nothing is drawn while the owner is in state 0, 2, 3, 5 or 6.
                if (this.parent2.state != 2 && this.parent2.state != 3 && this.parent2.state != 0 && this.parent2.state != 6 && this.parent2.state != 5) {
                    if (!Game.enabled) {
                        boolean bool = false;
                        if (this.parent2.kind == 3) bool = true;
                        if ((!bool || SceneObject.autoTarget) && this.linkedCell != null) {
                            int fromX = this.parent2.posX >> 8;
                            int fromY = this.parent2.posY >> 8;
                            if (this.linkedCell.kind == 8) fromY -= 30;
                            int targetX = this.linkedCell.posX >> 8;
                            int targetY = this.linkedCell.posY >> 8;
                            int halfWidth = 0;
                            int beamY = targetY;
                            // Half width depends on the target kind: kind 8 uses its definition's
                            // byteData[3], kinds 36 and 40 use a fixed 3, and others use their own
                            // byteData[3].
                            if (this.linkedCell.kind == 8) {
                                SceneObject bossSprite = Game.getSpriteById(this.linkedCell.byteData[4] & 255);
                                halfWidth = bossSprite.byteData[3] >> 1;
                            } else if (this.linkedCell.kind == 36 || this.linkedCell.kind == 40) halfWidth = 3;
                            else halfWidth = this.linkedCell.byteData[3] >> 1;
                            int leftX = -halfWidth + targetX;
                            int width = 2 * halfWidth;
                            int beamX;
                            if (this.animTick < 256) {
                                int deltaX = targetX - fromX;
                                int deltaY = targetY - fromY;
                                // animTick is an 8.8 fraction of the way from source to target. At
                                // 128, a beam from x 10 to x 110 ends at x 60.
                                beamX = (fromX + ((deltaX * this.animTick) >> 8));
                                beamY = (fromY + ((deltaY * this.animTick) >> 8));
                            } else {
                                // From animTick 256 the end point sweeps across the target
                                // instead. moveStep 128 lands on the target's centre.
                                beamX = (leftX + ((width * this.moveStep) >> 8));


                                if (this.state == 2) {
                                    // Moving this object to the beam end makes drawSprite draw it
                                    // there. The position is overwritten on every paint.
                                    this.posX = (beamX) << 8;
                                    this.posY = (beamY) << 8;
                                    this.drawSprite(painter);
                                }
                            }
                            int beamType;
                            if (bool) {
                                beamType = Game.getSpriteById(this.parent2.byteData[9] & 255).byteData[7];
                            } else {
                                painter.setColor(65280);
                                SceneObject bossSprite = Game.getSpriteById(this.parent2.byteData[5] & 255);
                                beamType = bossSprite.byteData[7];
                                painter.drawLine(fromX, fromY, beamX, beamY);
                            }
                            int colour = 0;
                            switch (beamType) {
                                case 0:
                                    colour = 60;
                                    break;
                                case 1:
                                    colour = 180;
                                    break;
                                case 2:
                                    colour = 85;
                            }
                            if (bool) {
                                int distance = Game.approxDistance(
                                    (beamX - fromX),
                                    (beamY - fromY));
                                if (this.state == 3) {
                                    // In state 3 the static shrinks with frame, from full length
                                    // at frame 0 to zero at frame 5.
                                    Game.drawStatic(beamX, beamY, fromX, fromY, 2, 3, ((distance) * (5 - this.frame)) / 5);
                                } else if (this.state == 1) {
                                    Game.drawStatic(beamX, beamY,
                                        fromX, fromY, 0, 3,
                                        distance);
                                } else if (this.state == 2) {
                                    Game.drawStatic(beamX, beamY,
                                        fromX, fromY, 1, 3,
                                        distance);
                                }
                            } else
                                Game.drawDottedLine(fromX, fromY, beamX, beamY, colour + (this.frame & 1), 2);
                            // Chain on to the target's own linked object
                            if (bool && this.state == 2 && Game.hasPower(6)
                                && this.linkedCell.linkedCell != null) {
                                SceneObject linked = this.linkedCell.linkedCell;
                                int nextX = linked.posX >> 8;
                                int nextY = linked.posY >> 8;
                                int nextHalfWidth;
                                if (linked.kind == 8) {
                                    SceneObject bossSprite = Game.getSpriteById(linked.byteData[4] & 255);
                                    nextHalfWidth = bossSprite.byteData[3] >> 1;
                                } else if (linked.kind == 36 || linked.kind == 40) nextHalfWidth = 3;
                                else nextHalfWidth = linked.byteData[3] >> 1;
                                int chainX = -nextHalfWidth + nextX + (((nextHalfWidth << 1) * this.moveStep) >> 8);
                                int chainDistance = Game.approxDistance(chainX - beamX, nextY - beamY);
                                Game.drawStatic(chainX, nextY,
                                    beamX, beamY, 0, 3, chainDistance);
                                // The position moves again, to the chain's end point, so
                                // drawSprite draws there.
                                this.posX = chainX << 8;
                                this.posY = nextY << 8;
                                this.drawSprite(painter);
                            }
                        }
                    } else this.linkedCell = null;
                }
            }
            break;

            case 41: {
                if (this.state != 3) {
                    if (this.state == 1) {
                        this.drawFrames(0, 26);
                    }
                    if (this.state == 2) Game.actorSheet[12]
                        .renderCells(0, this.posX >> 8,
                            this.posY >> 8, 0);
                    else if (this.state != 0 && this.state != 7 || this.state == 7 && (this.byteData[8] == 1 || this.byteData[8] == 2)) {
                        this.drawSprite(painter);
                    }
                    if (this.state != 0) drawGauge(this.shortData[11], this.shortData[10]);
                }
            }
            break;

            case 42: {
                int playerX = Game.player.posX >> 8;
                int playerY = (Game.player.posY >> 8) - 20;
                this.drawReflection(false);
                this.drawReflection(true);
                int chainFrame;
                if ((this.frame & 1) == 0) chainFrame = 118;
                else chainFrame = 119;
                Game.actorSheet[4].computeBounds(chainFrame, 0, 0, 0);
                int linkHeight = TileLayer.bounds[3] - TileLayer.bounds[1] - 2;
                int linkIndex = 0;
                // Links step two pixels less than a link's height so neighbours overlap, and they
                // alternate draw modes 0 and 2. The loop runs until y passes -20 so the top of the
                // screen is covered. linkHeight must be positive.
                for (int linkY = playerY - 20; linkY > -20; linkY -= linkHeight) {
                    if ((linkIndex & 1) == 0) Game.actorSheet[4].renderCells(chainFrame, playerX, linkY, 0);
                    else Game.actorSheet[4].renderCells(chainFrame, playerX, linkY, 2);
                    linkIndex++;
                }
                Game.actorSheet[23].renderCells(10, playerX, playerY + 20, 0);
            }
            break;

            case 30:
            case 38:
            case 43:
                return;

            case 33:
                if (this.state == 1) {
                    this.drawSprite(painter);
                }
                break;

            case 35:
                if (this.frame <= 150 && this.frame / 10 % 2 != 1) {
                    // Blinking translucent overlay across the whole screen
                    Game.fillAlphaRect(painter, -54999 - (this.frame % 10 * 255 / 10 << 24), 0, 0,
                        MapLayout.SCREEN_WIDTH, MapLayout.SCREEN_HEIGHT);
                }
                break;

            case 37:
                Game.actorSheet[this.animation].renderCells(this.byteData[0], this.posX >> 8, this.posY >> 8, 0);
                break;

            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:

                this.paintElement(painter);
                break;
        }
    }

}
