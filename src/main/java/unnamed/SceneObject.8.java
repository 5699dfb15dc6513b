package unnamed;

public final class SceneObject implements MapLayout
{
	int kind;
	int id;
	int facing;
	int posX;
	int posY;
	int mode;
	static int counter2;
	byte[] byteData;	//	[0] = type
	//	[1] = alignment
	short[] shortData;
	SceneObject parent;
	SceneObject parent2;
	SceneObject[] children;
	SceneObject attached;
	byte cycle;
	static final int[] cycleSteps = {1,6,4,8};
	static private int[] flagIndex = {8};
	int adjustedX;
	int accum;
	static private int[] offsets = {30,-30,68,-68};
	private int ammo;
	int animation; // layer ref
	private int cooldown;
	private int angleBucket;
	private int counter;
	static private int[] pathPoints = {90,135, 160,150, 80,170, 160,125, 135,177, 115,136, 80,170};
	private boolean hasTextBody()
	{
		if (kind == 8 && (byteData[4] & 0xFF) != 46 && (byteData[4] & 0xFF) != 32)	//	46 = '.' | 32 = ' '
			return true;
		else
			return false;
	}
	public final boolean isInteractive()
	{
		// Kind 8 is interactive for any byteData[4] except a space. hasTextBody covers everything
		// but '.' and ' ', and '.' is added back here.
		if (hasTextBody()
	  || (kind == 8 && ((byteData[4] & 0xFF) == 46 ||	(byteData[4] & 0xFF) == 35))	//	35 = #
	  || kind == 28 || kind == 27 || kind == 18
	  || kind == 41 || kind == 36 || kind == 40)
			return true;
		else
			return false;
	}
	public final void setSequence(int sequence)
	{
		cooldown = sequence;
		angleBucket = 0;
		// counter holds the ticks left on the current point, loaded from its weight. A weight of 0
		// here leaves advanceFrame idle until the next setSequence.
		counter = GameEngine.actorSheet[animation].getPointWeight(cooldown, angleBucket);
		facing &= ~0x20;	//	not finished
	}
	/**
	 * Steps the current sequence by one tick. It is meant to be called once per frame.
	 */
	public final void advanceFrame()
	{
		// A zero counter means no sequence has started or a point has zero weight, so nothing
		// advances. 0x820 means a holding sequence (0x800) has already reached its end (0x20), so
		// it stays frozen on its last point.
		if (counter == 0 || (facing & 0x820) == 2080)
			return;
		// The finished bit is cleared on every live tick. For a looping sequence it is therefore
		// set only on the tick that wraps back to point 0.
		facing &= ~0x20;
		counter--;
		if (counter > 0)
			return;
		TileLayer layer = GameEngine.actorSheet[animation];
		angleBucket++;
		// Past the last point, a sequence with 0x800 stays on its final point and any other
		// restarts from point 0. Either way it is marked finished.
		if (angleBucket >= layer.getPointCount(cooldown))
		{
			if ((facing & 0x800) != 0)
				angleBucket--;
			else
				 angleBucket = 0;
			facing |= 0x20;	//	finished
		}
		counter = layer.getPointWeight(cooldown, angleBucket);
	}
	private boolean isFinished()
	{
		// A sequence that never started (counter 0) also counts as finished.
		if (counter == 0 || (facing & 0x20) != 0)
			return true;
		else
			return false;
	}
	public final void drawSprite(Painter painter)
	{
		// posX and posY are in 1/256 pixels. The low 3 bits of facing go to drawCell as its last
		// argument.
		TileLayer layer = GameEngine.actorSheet[animation];
		TileLayer.setPainter(painter);
		layer.drawCell(cooldown, angleBucket, posX >> 8,
																					 posY >> 8,
																					 facing & 7);
	}
	private static void drawPopup(Painter painter, int textId, boolean left)
	{
		// side is 1 when left is false. Side 0 mirrors every x against screenWidth, so the bracket
		// hangs from the right edge.
		int side = !left ? 1 : 0;
		GameEngine.currentFont = DisplayFactory.lookupText(textId, GameEngine.currentFont);
		int w = DisplayFactory.textWidth(GameEngine.currentFont), h = DisplayFactory.lineHeight(), x, y, x0, y0, x1, y1, x2, y2, x3, y3;
		// The text is centred 5 px in from its edge. With w 40 on side 1, x is 25.
		x = side != 0 ? w / 2 + 5 : MapLayout.screenWidth - (w / 2 + 5);
		y = MapLayout.screenHeight - h - 2;
		// The bracket is a rule from the screen edge to w+5, a 5 px diagonal down, then a line
		// straight down to the bottom. With w 40 it runs (0,y0) to (45,y0) to (50,y0+5) to
		// (50,screenHeight).
		x0 = 0; y0 = MapLayout.screenHeight - h - 5;
		x1 = w + 5; y1 = y0;
		x2 = x1 + 5; y2 = y1 + 5;
		x3 = x2; y3 = MapLayout.screenHeight;
		if (side == 0)
		{
			x0 = MapLayout.screenWidth;	x1 = MapLayout.screenWidth - x1;
			x2 = MapLayout.screenWidth - x2; x3 = MapLayout.screenWidth - x3;
		}
		DisplayFactory.drawText(GameEngine.currentFont, x, y, 3);
		painter.setColor(0x6898F8);
		painter.drawLine(x0, y0, x1, y1);
		painter.drawLine(x1, y1, x2, y2);
		painter.drawLine(x2, y2, x3, y3);
	}
	private void paintElement(Painter painter)
  {
    switch (kind)
    {
      case 45:
        // A shortData entry of -1 means no popup. The first popup is also skipped when byteData[2]
        // is 1 or 2.
        if (this.shortData[0] != -1)
          if (this.byteData[2] != 1 && this.byteData[2] != 2)
           drawPopup(painter, this.shortData[0], true);
        if (this.shortData[1] != -1)
          drawPopup(painter, this.shortData[1], false);
      break;
      case 46:
      {
        // Type 29 draws with titleImage. The check at the end of this block switches back to
        // bgImage, so the two checks must stay paired.
        if (this.byteData[0] == 29)
          DisplayFactory.useImage(GameEngine.titleImage);
        if (this.byteData[2] == 1)
        {
          // drawSprite works on sub-pixel coordinates
          this.posX <<= 8;
          this.posY <<= 8;
          drawSprite(painter);
          this.posX >>= 8;
          this.posY >>= 8;
        }
        if (this.byteData[2] == 2)
        {
          GameEngine.actorSheet[animation].computeBounds(this.byteData[4], 0, 0, 0);
          int h = TileLayer.bounds[3] - TileLayer.bounds[1];
          int w = TileLayer.bounds[2] - TileLayer.bounds[0];
          int x = GameEngine.computeX(this.byteData[1], this.posX, w);
          int y = GameEngine.computeY(this.byteData[1], this.posY, h);
          GameEngine.actorSheet[animation].renderCells(this.byteData[4], x, y, 0);
        }
        if (this.byteData[2] == 4)
        {
          GameEngine.currentFont = DisplayFactory.lookupText(this.shortData[0], GameEngine.currentFont);
          int h = DisplayFactory.lineHeight();
          int w = DisplayFactory.textWidth(GameEngine.currentFont);
          int x = GameEngine.computeX(this.byteData[1], this.posX, w);
          int y = GameEngine.computeY(this.byteData[1], this.posY, h);
          int alignFlag = alignmentAnchor(this.byteData[1]);
          DisplayFactory.drawText(GameEngine.currentFont, x, y, 2 | alignFlag);
        }
        if (this.byteData[0] == 29)
          DisplayFactory.useImage(GameEngine.bgImage);

        GameEngine.textBuffer.reset(0);
        if (this.byteData[0] == 1) // random number, refreshed every 40 frames
        {
          if (GameEngine.randomText == null)
          {
            GameEngine.randomText = new Text(10, GameEngine.currentFont.getFont());
            // Starting at 40 makes the first increment exceed 40, so a number appears on the very
            // first frame.
            GameEngine.randomTimer = 40;
          }
          DisplayFactory.useImage(GameEngine.selectImage);
          if (++GameEngine.randomTimer > 40)
          {
            GameEngine.randomTimer = 0;
            // The value is shown with one decimal. For example, 4567 is written as "456", ".",
            // "7", giving 456.7.
            int value = GameEngine.randomRange(1000, 9999);
            GameEngine.randomText.reset(0);
            GameEngine.randomText.append(value % 10000 / 10);
            GameEngine.randomText.append(".");
            GameEngine.randomText.append(value % 10);
          }
          int h = DisplayFactory.lineHeight();
          int w = DisplayFactory.textWidth(GameEngine.randomText);
          int x = GameEngine.computeX(this.byteData[1], this.posX, w);
          int y = GameEngine.computeY(this.byteData[1], this.posY, h);
          int alignFlag = alignmentAnchor(this.byteData[1]);
          DisplayFactory.drawText(GameEngine.randomText, x, y, 2 | alignFlag);
          DisplayFactory.useImage(GameEngine.bgImage);
        }
        if (this.byteData[0] == 3 && GameEngine.phase == 6)
        {
          // There are three stages per world. World 1, stage 2 gives 2 + 3 + 2 = 7.
          this.byteData[5] = (byte) (2 + GameEngine.worldIndex * 3 + GameEngine.stageIndex);
        }
        if (this.byteData[0] == 2)
        {
          GameEngine.textBuffer.reset(0);
          GameEngine.textBuffer.append(GameEngine.kills);
          int h = DisplayFactory.lineHeight();
          int w = DisplayFactory.textWidth(GameEngine.textBuffer);
          int x = GameEngine.computeX(this.byteData[1], this.posX, w);
          int y = GameEngine.computeY(this.byteData[1], this.posY, h);
          int alignFlag = alignmentAnchor(this.byteData[1]);
          DisplayFactory.drawText(GameEngine.textBuffer,
            x, y, 2 | alignFlag);
        }
        if (this.byteData[0] == 4) // stage progress icons
        {
          for (int i = 0; i < 3; i++)
          {
            int cleared = GameEngine.stagesCleared[GameEngine.worldIndex];
            // Cell 6 marks stages already cleared. Otherwise cell 5 appears once kills reach
            // (i+1)^2 minus cleared^2, else cell 8. With 1 stage cleared, the third icon needs 9 -
            // 1 = 8 kills.
            int cell = cleared > i ? 6
              : GameEngine.kills >= (i + 1) * (i + 1) - cleared * cleared ? 5 : 8;
            GameEngine.actorSheet[17].drawAnimated(cell, this.posX + i * 30, this.posY, 0, 0);
          }
          // The marker cell sits over the selected stage, 30 px per slot, nudged 2 px left and 3
          // px up.
          GameEngine.actorSheet[17].drawAnimated(20, this.posX + GameEngine.stageIndex * 30 - 2, this.posY - 3, 0, 0);
        }
        if (this.byteData[0] == 5) // amount still needed for the selected stage
        {
          // The target is the square of the 1-based stage. Stage index 2 with 1 stage cleared
          // needs 9 - 1 = 8, and the result is clamped at 0 below.
          int target = (GameEngine.stageIndex + 1) * (GameEngine.stageIndex + 1);
          int needed = target - GameEngine.stagesCleared[GameEngine.worldIndex] * GameEngine.stagesCleared[GameEngine.worldIndex];
          if (needed < 0)
            needed = 0;
          GameEngine.textBuffer.reset(0);
          GameEngine.textBuffer.append(needed);
          int h = DisplayFactory.lineHeight();
          int w = DisplayFactory.textWidth(GameEngine.textBuffer);
          int x = GameEngine.computeX(this.byteData[1], this.posX, w);
          int y = GameEngine.computeY(this.byteData[1], this.posY, h);
          int alignFlag = alignmentAnchor(this.byteData[1]);
          DisplayFactory.drawText(GameEngine.textBuffer, x, y, 2 | alignFlag);
        }
        if (this.byteData[0] == 6)
        {
          GameEngine.currentFont = DisplayFactory.lookupText(
            GameEngine.stageTitles[GameEngine.worldIndex * 3 + GameEngine.stageIndex], GameEngine.currentFont);
          int h = DisplayFactory.lineHeight();
          int w = DisplayFactory.textWidth(GameEngine.currentFont);
          int x = GameEngine.computeX(this.byteData[1], this.posX, w);
          int y = GameEngine.computeY(this.byteData[1], this.posY, h);
          int alignFlag = alignmentAnchor(this.byteData[1]);
          short[] s = DisplayFactory.encodeText(GameEngine.currentFont, null, 180, (short) 124);
          DisplayFactory.drawPacked(GameEngine.currentFont, s, 1, s[0], x, y, alignFlag);
        }
        if (this.byteData[0] == 8) // score with leading zeros
        {
          GameEngine.textBuffer.reset(0);
          GameEngine.textBuffer.append("0000000000");
          int value = this.parent2.mode;
          // Digits fill ten zeros from the right. An int has at most ten digits, so pos never
          // drops below 0, and zero or negative values leave all zeros.
          int pos = 10;
          for (; value > 0; value /= 10)
          {
            pos--;
            GameEngine.textBuffer.setCharAt(pos, new Integer(value % 10).toString().charAt(0));
          }
          DisplayFactory.useImage(GameEngine.titleImage);
          DisplayFactory.drawText(GameEngine.textBuffer, this.posX, this.posY, 3);
          DisplayFactory.useImage(GameEngine.bgImage);
        }
        if (this.byteData[0] == 9)
        {
          updateTimer(0);
          GameEngine.currentFont = DisplayFactory.lookupText(72, GameEngine.currentFont);
          DisplayFactory.drawText(GameEngine.currentFont, this.posX + this.mode + 1, this.posY, 0);
          // Once mode reaches -1, the score is folded into parent2.mode, keeping the larger, and
          // is drawn near the right edge.
          if (this.mode == -1)
          {
            if (this.parent2.mode < GameEngine.score)
              this.parent2.mode = GameEngine.score;
          }
          if (this.mode == -1)
          {
            GameEngine.textBuffer.reset(0);
            GameEngine.textBuffer.append(GameEngine.score);
            DisplayFactory.drawText(GameEngine.textBuffer, screenWidth - 40, this.posY, 10);
          }
        }
        if (this.byteData[0] == 11) // level-clear bonus
        {
          updateTimer(50);
          GameEngine.textBuffer.reset(0);
          GameEngine.currentFont = DisplayFactory.lookupText(279, GameEngine.currentFont);
          GameEngine.textBuffer.append(GameEngine.currentFont);
          GameEngine.textBuffer.append(" ");
          GameEngine.textBuffer.append(GameEngine.bonus);
          GameEngine.textBuffer.append(":");
          DisplayFactory.drawText(GameEngine.textBuffer, this.posX + this.mode + 1, this.posY, 0);
          if (this.mode == -1)
          {
            // The bonus scores 100000 less 10000 per unit of GameEngine.bonus. Bonus 3 adds 70000,
            // and a bonus above 10 subtracts.
            if (this.parent2.mode < GameEngine.score + 100000 - GameEngine.bonus * 10000)
              this.parent2.mode = GameEngine.score + 100000 - GameEngine.bonus * 10000;
          }
          if (this.mode == -1)
          {
            GameEngine.textBuffer.reset(0);
            GameEngine.textBuffer.append(100000 - GameEngine.bonus * 10000);
            DisplayFactory.drawText(GameEngine.textBuffer, screenWidth - 40, this.posY, 10);
          }
        }
        if (this.byteData[0] == 12)
        {
          GameEngine.textBuffer.reset(0);
          GameEngine.currentFont = DisplayFactory.lookupText(73, (Text) null);
          GameEngine.textBuffer.append(GameEngine.currentFont);
          GameEngine.textBuffer.append(":  ");
          GameEngine.textBuffer.append(GameEngine.score);
          DisplayFactory.drawText(GameEngine.textBuffer, posX, posY, 6);
        }
        if (this.byteData[0] == 15)
        {
          for (int i = 0; i < GameEngine.unlockedLevels.length; i++)
            if (GameEngine.unlockedLevels[i])
            {
              // The selected card (parent2.accum) gets no tint and is outlined in white below.
              // Cards are 60 px apart and are skipped when left of -35 or past screenWidth.
              if (i == this.parent2.accum)
                continue;
              int x = this.posX + i * 60;
              if (x < -35 || x > screenWidth)
                continue;
              GameEngine.drawStatic(painter, 0x440000AA, x, this.posY, 60, 80);
            }
            else
            {
              int x = this.posX + i * 60;
              if (x < -35 || x > screenWidth)
                continue;
              GameEngine.drawStatic(painter, 0xAA000000, x, this.posY, 60, 80);
            }
          painter.setColor(0xFFFFFF);
          painter.drawRect(this.posX + this.parent2.accum * 60, this.posY,
            60, 80);
        }
        if (this.byteData[0] == 16)
        {
          DisplayFactory.useImage(GameEngine.titleImage);
          // Later checks override earlier ones. accum 0-3 gives 23, 4-7 gives 24, 8-11 gives 25,
          // and 12 and up gives 302.
          int font = 23;
          if (this.parent2.accum > 3)
            font = 24;
          if (this.parent2.accum > 7)
            font = 25;
          if (this.parent2.accum > 11)
            font = 302;
          GameEngine.currentFont = DisplayFactory.lookupText(font, GameEngine.currentFont);
          DisplayFactory.drawText(GameEngine.currentFont, this.posX, this.posY, 1);
          DisplayFactory.useImage(GameEngine.bgImage);
        }
        if (this.byteData[0] == 17)
        {
          int n = 0;
          DisplayFactory.useImage(GameEngine.selectImage);
          // This counts bits 0-2 of the level's flag byte. The same bits 1, 2 and 4 drive types
          // 18-20 and 26-28.
          for (int i = 0; i < 3; i++)
            if ((GameEngine.flagBytes[GameEngine.levelIndex] & 1 << i) != 0)
            n++;
          GameEngine.textBuffer.reset(0);
          GameEngine.textBuffer.append(n);
          GameEngine.textBuffer.append(" ");
          GameEngine.currentFont = DisplayFactory.lookupText(276, GameEngine.currentFont);
          GameEngine.textBuffer.append(GameEngine.currentFont);
          DisplayFactory.drawText(GameEngine.textBuffer, this.posX, this.posY, 0);
          DisplayFactory.useImage(GameEngine.bgImage);
        }
        if (this.byteData[0] == 18 && (GameEngine.flagBytes[GameEngine.levelIndex] & 1) != 0)
        {
          this.byteData[4] = 53; // opened lock
        }
        if (this.byteData[0] == 19 && (GameEngine.flagBytes[GameEngine.levelIndex] & 2) != 0)
        {
          this.byteData[4] = 53; // opened lock
        }
        if (this.byteData[0] == 20 && (GameEngine.flagBytes[GameEngine.levelIndex] & 4) != 0)
        {
          this.byteData[4] = 53; // opened lock
        }
        if (this.byteData[0] == 21)
        {
          // The arrows hide at the ends of the range 0..6. Slots are 27 px apart, so the cursor
          // for accum 3 sits at posX + 12 + 81.
          if (this.parent2.accum > 0) // left arrow
            GameEngine.actorSheet[17].renderCells(9,
            this.posX - 8, this.posY + 10, 1);
          if (this.parent2.accum < 6) // right arrow
              GameEngine.actorSheet[17].renderCells(9,
               this.posX + 195, this.posY + 10, 0);
          int x = this.posX + 12;
          x += this.parent2.accum * 27;
          GameEngine.actorSheet[17].renderCells(9, x, this.posY + 25, 4);
          GameEngine.actorSheet[17].renderCells(9, x, this.posY - 5, 5);
          // digit choices
          for (int i = 0; i < 7; i++)
          {
            GameEngine.digitText.reset(1);
            GameEngine.digitText.setCharAt(0, DisplayFactory.lookupText(247, (Text) null).glyph(GameEngine.digitCodes[i]));
            DisplayFactory.drawText(GameEngine.digitText, this.posX + 9 + i * 27,
              this.posY + 2, 0);
          }
        }
        if (this.byteData[0] == 22)
        {
          // accum 12 lists the name table. Any other value shows one board, with the title text
          // cycling through 26..29 by accum % 4.
          if (this.parent2.accum == 12) // print scores
          {
            int y = this.posY + 25;
            int x = this.posX - 90;
            for (int i = 0; i < GameEngine.nameLabels.length; i++)
            {
              GameEngine.textBuffer.reset(0);
              GameEngine.textBuffer.append(i + 1);
              GameEngine.textBuffer.append(".");
              DisplayFactory.drawText(GameEngine.textBuffer, x, y, 4);

              GameEngine.textBuffer.reset(7);
              Text font2 = DisplayFactory.lookupText(247, (Text) null);
              for (int j = 0; j < 7; j++)
              {
                int code = GameEngine.nameCodes[i][j];
                char c = font2.glyph(code);
                GameEngine.textBuffer.setCharAt(j, c);
              }
              DisplayFactory.drawText(GameEngine.textBuffer, x + 20, y, 4);
              GameEngine.textBuffer.reset(0);
              GameEngine.textBuffer.append(GameEngine.nameLabels[i]);
              DisplayFactory.drawText(GameEngine.textBuffer, this.posX + 90, y, 8);
              y += 20;
            }
          }
          else
          {
            int font = 26 + this.parent2.accum % 4;
            GameEngine.currentFont = DisplayFactory.lookupText(font, GameEngine.currentFont);
            DisplayFactory.drawText(GameEngine.currentFont, this.posX, this.posY, 1);
            GameEngine.actorSheet[17].renderCells(9,
              this.posX - 40, this.posY + 8, 1);
            GameEngine.actorSheet[17].renderCells(9,
               this.posX + 40,this.posY + 8, 0);
            int y = this.posY + 25;
            int x = this.posX - 90;

            // Rows run from entry 4 down to 0, so entry 4 of each five-entry block is printed as
            // rank 1.
            for (int i = 4; i > -1; i--)
            {
                GameEngine.textBuffer.reset(0);
                GameEngine.textBuffer.append(5 - i);
                GameEngine.textBuffer.append(".");
                DisplayFactory.drawText(GameEngine.textBuffer, x, y, 4);

                GameEngine.textBuffer.reset(0);
                for (int j = 0; j < 7; j++)
                {
                  int code = GameEngine.scoreNames[this.parent2.accum * 5 + i][j];
                  Text font2 = DisplayFactory.lookupText(247, (Text) null);
                  GameEngine.textBuffer.append(new Character(font2.glyph(code)).toString());
                }
                DisplayFactory.drawText(GameEngine.textBuffer, x + 20, y, 4);
                GameEngine.textBuffer.reset(0);
                GameEngine.textBuffer.append(GameEngine.scoreValues[this.parent2.accum][i]);
                DisplayFactory.drawText(GameEngine.textBuffer, this.posX + 90, y, 8);
                y += 20;
            }
          }
        }
        if (this.byteData[0] == 23)
        {
          updateTimer(100);
          GameEngine.currentFont = DisplayFactory.lookupText(281, GameEngine.currentFont);
          short[] s = DisplayFactory.encodeText(GameEngine.currentFont, null, 160, (short) 124);
          DisplayFactory.drawPacked(GameEngine.currentFont, s, 1, s[0], this.posX + this.mode + 1, this.posY, 4);
          if (this.mode == -1)
          {
            // When facingRight is false, the score including the type-11 bonus is doubled and "x2"
            // is shown. Otherwise "0" is shown.
            if (!GameEngine.facingRight)
            {
              if (this.parent2.mode < 2 * (GameEngine.score + 100000 - GameEngine.bonus * 10000))
                this.parent2.mode = 2 * (GameEngine.score + 100000 - GameEngine.bonus * 10000);
            }
          }
          if (this.mode == -1)
          {
            GameEngine.textBuffer.reset(0);
            GameEngine.textBuffer.append(GameEngine.facingRight ? "0" : "x2");
            DisplayFactory.drawText(GameEngine.textBuffer, screenWidth - 40, this.posY, 10);
          }
        }
        if (this.byteData[0] == 25)
        {
          GameEngine.textBuffer.reset(0);
          DisplayFactory.useImage(GameEngine.titleImage);
          DisplayFactory.setPalette(10);
          GameEngine.currentFont = DisplayFactory.lookupText(303, GameEngine.currentFont);
          GameEngine.textBuffer.append(GameEngine.currentFont);
          GameEngine.textBuffer.append("|");
          GameEngine.currentFont = DisplayFactory.lookupText(304, GameEngine.currentFont);
          GameEngine.textBuffer.append(GameEngine.currentFont);
          short[] s = DisplayFactory.encodeText(GameEngine.textBuffer, null, 200, (short) 124);
          DisplayFactory.drawPacked(GameEngine.textBuffer, s, 1, s[0], this.posX,
            this.posY, 3);
          DisplayFactory.setPalette(0);
          DisplayFactory.useImage(GameEngine.bgImage);
          // sweep across the screen, stored in 1/256 pixels
          if (this.parent2.accum >> 8 <= screenWidth)
          {
            this.parent2.accum += 3000;
            painter.setColor(0x000000);
            painter.fillRect(this.parent2.accum >> 8, 0, screenWidth - (this.parent2.accum >> 8), 50);
            this.parent2.adjustedX = (this.parent2.adjustedX + 1) % 4;
            GameEngine.actorSheet[4].drawCell(37, this.parent2.adjustedX, this.parent2.accum >> 8, 12, 0);
            GameEngine.actorSheet[4].drawCell(37, this.parent2.adjustedX, this.parent2.accum >> 8, 35, 0);
          }
        }
        if (this.byteData[0] == 26
         || this.byteData[0] == 27
         || this.byteData[0] == 28)
        {
            Text word = this.byteData[0] == 26 ? GameEngine.labelStart
          : (this.byteData[0] == 27 ? GameEngine.labelLeft : GameEngine.labelRight);
            // Types 26, 27 and 28 check flag bits 1, 2 and 4, and delay their timer by 0, 50 and
            // 100.
            int index = this.byteData[0] == 26 ? 1
          : (this.byteData[0] == 27 ? 2 : 4);
            short[] s = DisplayFactory.encodeText(word, null, 160, (short) 124);
            updateTimer(50 * (this.byteData[0] - 26));
            DisplayFactory.drawPacked(word, s, 1, s[0], this.posX + this.mode + 20,
              this.posY - 20, 4);
            if (this.mode == -1)
              if ((GameEngine.flagBytes[GameEngine.levelIndex] & index) != 0)
              {
                GameEngine.actorSheet[17].drawCell( 14, this.cycle, this.posX, this.posY, 0);
                // The icon animation advances once per frame and then holds on its last point.
                this.cycle++;
                if (this.cycle == GameEngine.actorSheet[17].getPointCount(14))
                  this.cycle--;
              }
              else
              {
                GameEngine.actorSheet[17].renderCells( 54, this.posX, this.posY, 0);
              }
        }
        if (this.byteData[0] == 30)
        {
          DisplayFactory.useImage(GameEngine.titleImage);
          DisplayFactory.setPalette(0);
          DisplayFactory.drawPacked(GameEngine.packedText, GameEngine.packedLines, 1, GameEngine.packedLines[0],
            this.posX, this.posY, 3);
          DisplayFactory.useImage(GameEngine.bgImage);
        }
      }
      break;
      case 47:
      {
        if (this.byteData[2] == 0 && GameEngine.phase == 5)
        {
          boolean[] b = new boolean[3];
          b[0] = GameEngine.soundEnabled;
          b[1] = GameEngine.musicEnabled;
          b[2] = GameEngine.facingRight;
          int n = 0;
          for (int i = 0; i < 3; i++)
          {
            // Bits 0-1 of each of the first three children's byteData[0] show the option state: 1
            // for on, 2 for off. This needs at least three children.
            this.children[i].byteData[0] &= ~3;
            if (b[i])
              this.children[i].byteData[0] |= 1;
            else
              this.children[i].byteData[0] |= 2;
          }
        }
        paintScrollList(painter);
        
        if (this.byteData[4] == 0 && this.byteData[2] == 0
          && GameEngine.phase == 0)
        {
          int x0 = (this.children[this.accum].posX - 5),
              y1 = this.children[this.accum].posY + DisplayFactory.lineHeight();
          int x1 = x0 - 25 + 5, y0 = this.posY - 5;
          // pathPoints holds seven x,y pairs, and the leader line ends at the pair for accum % 7.
          int x2 = pathPoints[(this.accum % 7) * 2];
          int y2 = pathPoints[((this.accum % 7) * 2) + 1];
          painter.drawLine(x0, y1, x1, y1);
          painter.drawLine(x1, y1, x1, y0);
          painter.drawLine(x1, y0, x2, y2);
          GameEngine.actorSheet[4].renderCells(93, x2, y2, 0);
        }
      }
      break;
	  case 49:
	  {

        // This draws an outline with a 10 px cut top-right corner. shortData[0] is the width and
        // shortData[1] the height.
        int x1 = this.posX + this.shortData[0] - 10, x2 = posX + this.shortData[0];
        int y1 = this.posY + 10, y2 = posY + this.shortData[1];
        painter.setColor(0x444444);
        painter.drawLine(posX, posY, x1, posY);
        painter.drawLine(x1, posY, x2, y1);
        painter.drawLine(x2, y1, x2, y2);
        painter.drawLine(x2, y2, posX, y2);
        painter.drawLine(posX, y2, posX, posY);
      }
      break;
      case 50:
      {
        // The box is drawn only when its page, byteData[3], matches parent2.byteData[2].
        // shortData[0] of -1 means no text.
        if (this.shortData[0] == -1 || this.byteData[3] != this.parent2.byteData[2])
            return;
        boolean leftInd = false, rightInd = false;
        GameEngine.currentFont = DisplayFactory.lookupText(this.shortData[0], GameEngine.currentFont);
        if (this.byteData[1] != -1)
          DisplayFactory.setPalette(this.byteData[1]);
        // shortBuffer[0] is the line count, shortData[1] the first visible line and shortData[3]
        // the box height in pixels. When the remaining lines plus one fit the box, the view
        // scrolls back one line, clamped at 0, so it pulls up after the text shrinks.
        if ((GameEngine.shortBuffer[0] - shortData[1] + 1) * DisplayFactory.lineHeight()
          < this.shortData[3])
        {
          shortData[1]--;
          if (shortData[1] < 0)
            shortData[1] = 0;
        }
        int h;
        // The number of lines drawn is as many as fit, but no more than remain. With 10 lines,
        // first line 4, height 60 and 12 px lines, 5 lines are drawn, starting at shortBuffer
        // entry 5 because entry 0 is the count.
        if ((h = shortData[3] / DisplayFactory.lineHeight())
          > GameEngine.shortBuffer[0] - shortData[1])
           h = (GameEngine.shortBuffer[0] - shortData[1]);
        // Text 112, or a box with byteData[2] non-zero, draws the packed lines with textBuffer
        // instead of the looked-up text.
        DisplayFactory.drawPacked((shortData[0] != 112
       && byteData[2] == 0 ? GameEngine.currentFont: GameEngine.textBuffer),
          GameEngine.shortBuffer,
          1 + shortData[1], h,
          this.posX, this.posY, 4);
        // The upper arrow shows when lines are scrolled off above. The lower arrow shows when the
        // remaining lines exceed the box height: (10 - 4) * 12 = 72 > 60 shows it.
        if (shortData[1] > 0)
          leftInd = true;
        if ((GameEngine.shortBuffer[0] - shortData[1]) * DisplayFactory.lineHeight()
          > this.shortData[3])
          rightInd = true;
        // Text 242 moves both arrows 8 px right.
        if (shortData[0] == 242)
        {
          if (leftInd)
            GameEngine.actorSheet[17].renderCells(9,
              this.posX - 18 + 8, this.posY + 5, 5);
          if (rightInd)
            GameEngine.actorSheet[17].renderCells(9,
              this.posX - 18 + 8, this.posY + this.shortData[3], 4);
        }
        else
        {
          if (leftInd)
            GameEngine.actorSheet[17].renderCells(9,
               this.posX - 18, this.posY + 5, 5);
          if (rightInd)
            GameEngine.actorSheet[17].renderCells(9,
              this.posX - 18, this.posY + this.shortData[3], 4);
        }
        DisplayFactory.setPalette(0);

        drawIndicators();
      }
      break;
      case 51: //0x33
      // The panel is drawn only for the active page and when byteData[0] is 0.
      if (this.byteData[1] != this.parent2.byteData[2] || this.byteData[0] != 0)
        return;
      GameEngine.drawStatic(painter, 0xCC000000, this.posX, this.posY,
        this.shortData[0], this.shortData[1]);
      painter.setColor(0x999999);
      painter.drawRect(this.posX, this.posY, this.shortData[0], this.shortData[1]);
      if (this.shortData[2] != -1)
      {
        GameEngine.currentFont = DisplayFactory.lookupText(this.shortData[2], GameEngine.currentFont);
        // byteData[2] places the title: 0 at the left, 1 at the right, 2 centred, each 10 px in
        // from the edge.
        switch (this.byteData[2])
        {
          case 0:
            DisplayFactory.drawText(GameEngine.currentFont,
              this.posX + 10, this.posY + 10, 0);
          break;
          case 1:
            DisplayFactory.drawText(GameEngine.currentFont,
              this.posX + this.shortData[0] - 10, this.posY + 10, 8);
            return;
          case 2:
            DisplayFactory.drawText(GameEngine.currentFont,
              this.posX + this.shortData[0] / 2, this.posY + 10, 1);
            return;
		  default:
			  break;
        }
      }

      break;
      default:
        break;
    }
  }
}
