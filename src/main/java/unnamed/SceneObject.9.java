package unnamed;

import com.ea.sdk.SDKMIDlet;

public final class SceneObject implements GameConstants {
	int kind;
	int id;
	int facing;
	int posX;
	int posY;
	int mode;
	static int counter2;
	byte[] byteData;
	short[] shortData;
	SceneObject parent2;
	SceneObject[] children;
	SceneObject attached;
	int adjustedX;
	int accum;

	private int cooldown;

	/**
	 * Types 1 and 3 take 8, types 0 and 2 take 4, and type 4 takes 1. Any other type falls back to
	 * 4.
	 */
	private static int typeSize(int type) {
		int size = 4;
		switch (type) {
		case 3:
		case 1:
			size = 8;
			break;

		case 0:
		case 2:
			size = 4;
			break;

		case 4:
			size = 1;
			break;
		}
		return size;
	}

	private void drawIndicators() {
		int i;
		if (byteData[0] == 1) {
			for (i = 0; i < GameEngine.lineOffset + 1; i++) {
				int frame = 110;
				// Frame 111 marks entries whose bit i is clear in the level's flag byte.
				if ((GameEngine.screenId == 10)
						&& ((GameEngine.flagBytes[GameEngine.currentLevel] & 1 << i) == 0)) {
					frame = 111;
				}
				if ((GameEngine.screenId == 7)
						&& ((GameEngine.flagBytes[parent2.accum] & 1 << i) == 0)) {
					frame = 111;
				}
				// The row offset is the entry's line minus the scroll position in shortData[1].
				// Only rows at least one line below the top get a marker.
				if (GameEngine.shortSmall[i] - shortData[1] >= 1) {
					GameEngine.actorSheet[4].drawFrame(frame, posX, posY
							+ (GameEngine.shortSmall[i] - shortData[1])
							* DisplayFactory.lineHeight() - 3, 0);
				}
			}
		}
		if (byteData[0] == 2) {
			for (i = 0; i < GameEngine.lineOffset + 1; i++) {
				int actorType = GameEngine.bossIds[i];
				int va;
				if (actorType == 158) {
					va = 4;
				} else {
					va = 18;
				}
				// Only rows whose pixel offset stays under the height in shortData[3] are drawn.
				if ((GameEngine.shortSmall[i] - shortData[1] >= 0)
						&& ((GameEngine.shortSmall[i] - shortData[1]) * DisplayFactory
								.lineHeight() < shortData[3])) {
					GameEngine.actorSheet[va].drawFrame(actorType, posX, posY
							+ (GameEngine.shortSmall[i] - shortData[1])
							* DisplayFactory.lineHeight() - 10, 0);
				}
			}
		}
	}

	private void paintScrollList(Painter g) {
		if (byteData[4] != 0) {
			return;
		}
		int anchor;
		// byteData[3] selects the alignment: 0 maps to anchor 4, 1 to anchor 8, and any other
		// value to 1. The highlight box below shifts by the full or half label width to match.
		anchor = byteData[3] == 0 ? 4 : byteData[3] == 1 ? 8 : 1;

		int hasLeftArrow = 0;
		int hasRightArrow = 0;
		for (int j = 0; j < children.length; j++) {
			// Entries with text id -1 or flag 0x4 are hidden. Visible rows above the window set
			// the up arrow, and rows below it set the down arrow, instead of being drawn.
			if ((children[j].shortData[0] == -1)
					|| ((children[j].byteData[0] & 4) != 0)) {
				continue;
			}
			if (children[j].posY < posY) {
				hasLeftArrow = 1;
			} else if (children[j].posY + DisplayFactory.lineHeight() > posY
					+ shortData[4]) {
				hasRightArrow = 1;
			} else {
				if (children[j].shortData[0] == j + 104)
					GameEngine.textBuffer = DisplayFactory
							.fontFor(j, 0, GameEngine.textBuffer);
				else {
					GameEngine.textBuffer = DisplayFactory
							.textFor(children[j].shortData[0], GameEngine.textBuffer);
				}
				DisplayFactory
						.drawText(GameEngine.textBuffer, children[j].posX,
								children[j].posY, 2 | anchor);
				if ((children[j].byteData[0] & 0x1) != 0) {
					GameEngine.textBuffer = DisplayFactory
							.textFor(97, GameEngine.textBuffer);
					DisplayFactory.drawText(GameEngine.textBuffer, children[j].posX
							+ shortData[3], children[j].posY, 10);
				} else if ((children[j].byteData[0] & 0x2) != 0) {
					GameEngine.textBuffer = DisplayFactory
							.textFor(98, GameEngine.textBuffer);
					DisplayFactory.drawText(GameEngine.textBuffer, children[j].posX
							+ shortData[3], children[j].posY, 10);
				}
			}
		}
		int labelWidth;
		GameEngine.textBuffer = DisplayFactory.textFor(children[accum].shortData[0], GameEngine.textBuffer);
		// The label width is at least 30. At exactly 30, right (posX + 5) lies left of left (posX
		// + 25), so only the corner frames draw and the lines are skipped. A width of 80 gives
		// lines from posX + 25 to posX + 55.
		if ((labelWidth = DisplayFactory.textWidth(GameEngine.textBuffer)) <= 30) {
			labelWidth = 30;
		}
		int left = children[accum].posX + 25;
		int top = children[accum].posY;
		int right = children[accum].posX + labelWidth - 25;
		int barY = children[accum].posY + DisplayFactory.lineHeight() + 5;
		if (byteData[3] == 2) {
			left -= labelWidth / 2;
			right -= labelWidth / 2;
		}
		if (byteData[3] == 1) {
			left -= labelWidth;
			right -= labelWidth;
		}
		if (byteData[2] == parent2.byteData[2]) {
			GameEngine.actorSheet[4].drawFrame(95, left, top, 0);
			GameEngine.actorSheet[4].drawFrame(95, left, barY, 2);
			GameEngine.actorSheet[4].drawFrame(95, right, top, 1);
			GameEngine.actorSheet[4].drawFrame(95, right, barY, 3);
			g.setColor(10665417);
			if (left < right) {
				g.drawLine(left, top - 1, right, top - 1);
				g.drawLine(left, barY, right, barY);
			}
		}
		if (GameEngine.screenId == 6) {
			if (hasLeftArrow != 0)
				GameEngine.actorSheet[17].drawFrame(9, posX - 14,
						posY + 5 - 4, 5);
			if (hasRightArrow != 0)
				GameEngine.actorSheet[17].drawFrame(9, posX - 14, posY
						+ shortData[4] - shortData[1] - 5, 4);
		} else {
			if (hasLeftArrow != 0)
				GameEngine.actorSheet[17].drawFrame(9, posX - 18,
						posY + 5 - 4, 5);
			if (hasRightArrow != 0)
				GameEngine.actorSheet[17].drawFrame(9, posX - 18, posY
						+ shortData[4] - shortData[1] - 5, 4);
		}
	}

	// Starts the countdown on first call, then counts down by 40 until it expires at -1.
	private void updateTimer(int amount) {
		// A mode of 0 means the timer has not started yet.
		if (mode == 0) {
			mode = TIMER_START + amount;
			return;
		}
		if (mode == -1) {
			return;
		}
		// Each call after the start removes 40. The result is clamped to -1, never 0, so an
		// expired timer cannot re-enter the mode == 0 start branch and restart.
		mode -= 40;
		if (mode <= 0)
			mode = -1;
	}

	private void updateLogic() {
		switch (kind) {
		case 45:
			for (int i = 0; (children != null) && (i < children.length); i++)
				children[i].update();
			break;
		case 46:
			if (byteData[2] != 1)
				break;
			advanceFrame();

			if (!isFinished() && (cooldown == byteData[5]))
				break;
			setSequence(byteData[5]);
			return;

		case 47:
			// Slides the items right by shortData[2] per update, clamped at adjustedX. Sliding
			// stops once the last item reaches it, and never happens while the list is hidden.
			if (byteData[4] == 0)
				if ((children.length <= 0)
						|| (children[(children.length - 1)].posX != adjustedX))
					for (int i = 0; i < children.length; i++) {
						children[i].posX += shortData[2];
						if (children[i].posX > adjustedX)
							children[i].posX = adjustedX;
					}
			break;
		}
	}

	public final void handleInput(int key, int event) {
		switch (kind) {
		case 47:
			if (byteData[4] == 0) {
				if ((byteData[2] == parent2.byteData[2]) && (key == 0)) {
					// Moves the selection up, skipping children flagged with 0x4 and clamping at
					// 0. If the new row is above the list top, every child scrolls down by
					// shortData[1].
					do {
						accum -= 1;
						if (accum < 0)
							accum = 0;
						else if (GameEngine.screenId == 6)
							GameEngine.powerTier = 0;
					} while ((children[accum].byteData[0] & 0x4) != 0);
					if (children[accum].posY < posY) {
						for (int j = 0; j < children.length; j++) {
							children[j].posY += shortData[1];
						}
					}
				}
				if ((byteData[2] == parent2.byteData[2]) && (key == 1)) {
					// Moves the selection down, skipping 0x4-flagged children and clamping at the
					// last index. Rows past the window bottom (posY + shortData[4]) scroll the
					// list up.
					do {
						accum += 1;
						if (accum >= children.length)
							accum = (children.length - 1);
						else if (GameEngine.screenId == 6)
							GameEngine.powerTier = 0;
					} while ((children[accum].byteData[0] & 0x4) != 0);
					if (children[accum].posY + DisplayFactory.lineHeight() > posY
							+ shortData[4]) {
						for (int j = 0; j < children.length; j++) {
							children[j].posY -= shortData[1];
						}
					}
				}
			}
			break;

		case 50:
			if (key == 0) {
				// The value has a floor of 0 and no upper clamp here.
				shortData[1] -= 1;
			}
			if (key == 1) {
				shortData[1] += 1;
			}
			if (shortData[1] < 0) {
				shortData[1] = 0;
			}
			break;
		}

		switch (event) {
		case 0:

			if ((kind == 45) && (key == 6)) {
				byteData[2] = 1;
				for (int j = 0; j < children.length; j++) {
					if (children[j].kind == 47) {
						children[j].byteData[4] = 0;
					}
				}
			}
			if ((key != 5) && (key != 4))
				break;
			if (kind != 47)
				break;
			// byteData[2] names a list group, and parent2.byteData[2] is the group that currently
			// takes input. Setting a list's byteData[4] to 1 stops it painting and sliding, so
			// switching groups always pairs the new parent value with byteData[4] updates.
			if ((byteData[2] == 1) && (parent2.byteData[2] == byteData[2])) {
				switch (accum) {
				case 0:
					SDKMIDlet.c();
					break;
				case 1:
					parent2.byteData[2] = 0;
					for (int j = 0; j < parent2.children.length; j++) {
						if ((parent2.children[j].kind == 47)
								&& (parent2.children[j].byteData[2] == 1)) {
							parent2.children[j].byteData[4] = 1;
						}
					}
					break;
				}
			} else if (parent2.byteData[2] == byteData[2]) {
				switch (accum) {
				case 0:
					GameEngine.showScreen(7, false);
					break;
				case 1:
					GameEngine.resumeLevel();
					break;
				case 2:
					// Screen 6 reads shortData[0] as its back action and shortData[1] as its
					// confirm action, so both must be set before showing it.
					GameEngine.screens[6].shortData[0] = 30;
					GameEngine.screens[6].shortData[1] = -1;
					GameEngine.showScreen(6, false);
					break;
				case 7:
					GameEngine.showScreen(2, false);
					break;
				case 8:
					GameEngine.showScreen(3, false);
					break;
				case 4:
					GameEngine.showScreen(4, false);
					break;
				case 6:
					GameEngine.showScreen(5, false);
					break;
				case 5:
					DisplayFactory.setMenuMode(2);
					GameEngine.overlay.reset();
					GameEngine.setState(17);
					break;
				case 3:
					GameEngine.showScreen(14, false);
				}
			}

			break;

		case 1:
			if ((key == 4) && (kind == 47)) {
				GameEngine.setSoundEnabled(accum == 0);
				GameEngine.showScreen(0, false);
			}
			break;

		case 2:
			if (key == 6)
				GameEngine.goBackScreen();
			break;
		case 3:
			if (key == 6)
				GameEngine.showScreen(0, false);
			break;

		case 4:
			if (key == 6) {
				GameEngine.goBackScreen();
			}
			if (key == 2) {
				GameEngine.menuIndex--;
				if (GameEngine.menuIndex < 0)
					GameEngine.menuIndex = 0;
			}
			if (key == 3) {
				GameEngine.menuIndex++;
				// menuIndex stays within 0..4, and menuColumn stays within 0..1.
				if (GameEngine.menuIndex > 4)
					GameEngine.menuIndex = 4;
			}

			if (key == 0) {
				GameEngine.menuColumn--;
				if (GameEngine.menuColumn < 0)
					GameEngine.menuColumn = 0;
			}
			if (key == 1) {
				GameEngine.menuColumn++;
				if (GameEngine.menuColumn > 1)
					GameEngine.menuColumn = 1;
			}
			break;

		case 9:
			if (((key != 5) && (key != 6) && (key != 4)) || (kind != 47))
				break;
			if ((byteData[2] == 1) && (parent2.byteData[2] == byteData[2])) {
				if (key == 6)
					break;
				parent2.byteData[2] = 0;
				for (int j = 0; j < parent2.children.length; j++) {
					if ((parent2.children[j].kind == 47)
							&& (parent2.children[j].byteData[2] == 1)) {
						parent2.children[j].byteData[4] = 1;
					}
				}
				if (accum != 0)
					break;
				GameEngine.startLevel(false);
			} else if (((key == 4) || (key == 6) || (key == 5))
					&& (parent2.byteData[2] == 0)) {
				if (key == 6) {
					GameEngine.goBackScreen();
					return;
				}
				switch (accum) {
				case 0:
					parent2.byteData[2] = 1;
					for (int j = 0; j < parent2.children.length; j++) {
						if (parent2.children[j].kind == 47) {
							parent2.children[j].byteData[4] = 0;
						}
					}
					break;
				case 1:
					GameEngine.showScreen(5, false);
					break;
				case 2:
					GameEngine.showScreen(4, false);
					break;
				case 3:
					GameEngine.showScreen(2, false);
					break;
				case 4:
					GameEngine.showScreen(0, false);
				}
			}

			break;

		case 5:
			if ((kind == 47) && (byteData[2] == 1)
					&& (byteData[2] == parent2.byteData[2])) {
				if ((key != 5) && (key != 4)) {
					break;
				}
				parent2.byteData[2] = 0;
				for (int j = 0; j < parent2.children.length; j++) {
					if ((parent2.children[j].kind == 47)
							&& (parent2.children[j].byteData[2] == 1)) {
						parent2.children[j].byteData[4] = 1;
					}
				}
				GameEngine.facingRight = (!GameEngine.facingRight);
				return;
			}

			if ((kind == 47) && (byteData[2] == 2)
					&& (byteData[2] == parent2.byteData[2])) {
				if ((key != 5) && (key != 4))
					break;
				parent2.byteData[2] = 0;
				for (int j = 0; j < parent2.children.length; j++) {
					if ((parent2.children[j].kind == 47)
							&& (parent2.children[j].byteData[2] == 2)) {
						parent2.children[j].byteData[4] = 1;
					}
				}
				if (accum == 0) {
					GameEngine.resetGameData();
					if (GameEngine.wasRecentlyPressed(9))
						GameEngine.showScreen(0, false);
				}
			} else if ((kind == 47) && (byteData[2] == 0)
					&& (byteData[2] == parent2.byteData[2])) {
				if (((key == 5) || (key == 4))) {
					switch (accum) {
					case 0:
						GameEngine.setSoundEnabled(!GameEngine.soundEnabled);
						// This runs after the toggle, so the sound plays only when sound has just
						// been switched on.
						if (GameEngine.soundEnabled)
							GameEngine.playSound(84);
						break;
					case 1:
						GameEngine.musicEnabled = (!GameEngine.musicEnabled);
						if (GameEngine.musicEnabled) {
							GameEngine.startMusic();
						}
						break;
					case 2:
						parent2.byteData[2] = 1;
						for (int j = 0; j < parent2.children.length; j++) {
							if ((parent2.children[j].kind == 47)
									&& (parent2.children[j].byteData[2] == 1)) {
								parent2.children[j].byteData[4] = 0;
							}
						}
						break;
					case 3:
						GameEngine.showScreen(15, false);
						break;
					case 4:
						parent2.byteData[2] = 2;
						for (int j = 0; j < parent2.children.length; j++) {
							if ((parent2.children[j].kind == 47)
									&& (parent2.children[j].byteData[2] == 2)) {
								parent2.children[j].byteData[4] = 0;
							}
						}
					}
				}
			}
			if ((key == 6) && (kind == 47)
					&& (byteData[2] == parent2.byteData[2])) {
				GameEngine.goBackScreen();
			}
			break;

		case 6:
			if ((kind == 45) && (key == 6)) {
				switch (shortData[0]) {
				case 30:
					GameEngine.goBackScreen();
					break;
				case 241:
					GameEngine.showScreen(9, false);
				}

			}

			if ((kind == 45) && (key == 5))
				switch (shortData[1]) {
				case 196: {
					GameEngine.showScreen(7, false);
					int savedLevel = GameEngine.currentLevel;
					GameEngine.currentLevel = GameEngine.screens[7].accum;
					GameEngine.loadHud();
					GameEngine.buildTable();
					GameEngine.currentLevel = savedLevel;
				}
				}

			if (kind == 47) {
				GameEngine.selectedSlot = ((byte) accum);
				if (key == 2)
					GameEngine.powerTier -= 1;
				if (key == 3) {
					GameEngine.powerTier += 1;
				}

				if (GameEngine.powerTier < 0)
					GameEngine.powerTier = 0;
				if (GameEngine.powerTier > 2)
					GameEngine.powerTier = 2;
				if ((key == 4) && (GameEngine.powerTier > GameEngine.levelStars[GameEngine.selectedSlot] - 1)) {
					// Buying tiers costs the gap between squared tier counts. For example, going
					// from 1 star to powerTier 2 (3 stars) needs toTier 9 minus fromTier 1, so 8
					// kills. The test kills + fromTier >= toTier is the same as kills >= that gap,
					// so kills never goes negative here.
					int toTier = (GameEngine.powerTier + 1) * (GameEngine.powerTier + 1);
					int fromTier = GameEngine.levelStars[GameEngine.selectedSlot]
							* GameEngine.levelStars[GameEngine.selectedSlot];
					if (GameEngine.kills + fromTier >= toTier) {
						GameEngine.kills -= toTier - fromTier;
						GameEngine.levelStars[GameEngine.selectedSlot] = GameEngine.powerTier + 1;
						GameEngine.playSound(85);
					}
				}
			}

			break;

		case 10:
			if (key != 5)
				break;
			GameEngine.showScreen(8, false);
			break;

		case 8:
			if ((key == 4) || (key == 5)) {
				// The base is 100000 minus 10000 per bonus step, so bonus 3 adds 70000. That sum
				// is added to the running score, and the whole score is then doubled when
				// facingRight is false.
				GameEngine.score += 100000 - 10000 * GameEngine.bonus;
				if (!GameEngine.facingRight)
					GameEngine.score <<= 1;
				if (GameEngine.isNewScore(GameEngine.currentLevel, GameEngine.score))
					GameEngine.showScreen(13, false);
				else {
					GameEngine.screens[6].shortData[0] = 241;
					GameEngine.screens[6].shortData[1] = 196;
					GameEngine.showScreen(6, false);
				}
				// The bound keeps currentLevel + 1 within index 11, the last level the browser
				// allows.
				if (GameEngine.currentLevel < 11) {
					GameEngine.nextLevel = GameEngine.currentLevel + 1;
					GameEngine.unlockedLevels[(GameEngine.currentLevel + 1)] = true;
					GameEngine.screens[7].accum = GameEngine.currentLevel + 1;
					for (int j = 0; j < GameEngine.screens[7].children.length; j++) {
						if ((GameEngine.screens[7].children[j].kind == 46)
								&& (GameEngine.screens[7].children[j].byteData[0] == 15)) {
							SceneObject levelIcon = GameEngine.screens[7].children[j];
							levelIcon.posX -= 60;
						}
					}
				}
			}
			break;

		case 16:
			if (key == 5) {
				GameEngine.showScreen(10, false);
			}
			break;

		case 7:
			if (key == 6)
				GameEngine.showScreen(0, false);
			if (((key == 4) || (key == 5)) && (kind == 46)
					&& (byteData[0] == 15)) {
				GameEngine.currentLevel = parent2.accum;
				GameEngine.startLevel(false);
			}
			if ((key == 2) && (kind == 46)) {
				parent2.accum -= 1;
				if (parent2.accum < 0) {
					parent2.accum += 1;
				} else {
					// The icon moves 60 pixels per level step. The unlock path in event 8 shifts
					// it by the same 60 to stay in step with accum.
					posX += 60;
					// The HUD and table are rebuilt for the previewed level by swapping
					// currentLevel temporarily. It must be restored afterwards so the played level
					// is unchanged.
					int savedLevel = GameEngine.currentLevel;
					GameEngine.currentLevel = parent2.accum;
					GameEngine.loadHud();
					GameEngine.buildTable();
					GameEngine.currentLevel = savedLevel;
				}
			}
			if ((key == 3) && (kind == 46)) {
				parent2.accum += 1;
				// Index 11 is the last level and is accepted without checking unlockedLevels. Any
				// other forward step is refused and undone if that level is locked.
				if ((parent2.accum > 11)
						|| ((parent2.accum < 11) && (!GameEngine.unlockedLevels[parent2.accum]))) {
					parent2.accum -= 1;
					return;
				}
				posX -= 60;
				int savedLevel = GameEngine.currentLevel;
				GameEngine.currentLevel = parent2.accum;
				GameEngine.loadHud();
				GameEngine.buildTable();
				GameEngine.currentLevel = savedLevel;
			}
			break;
		case 11:
			if (key == 6) {
				GameEngine.showScreen(0, false);
			}
			if (key == 5) {
				GameEngine.bossDefeated[GameEngine.currentLevel] = 0;
				GameEngine.startLevel(true);
			}
			break;
		case 12:
			if ((key != 5) && (key != 6))
				break;
			// Key 5 clears facingRight, and key 6 sets it.
			GameEngine.facingRight = key != 5;
			GameEngine.showScreen(1, false);
			return;
		case 13:
			if ((key == 4) || (key == 5)) {
				GameEngine.drawStatic(GameEngine.currentLevel, GameEngine.score);
				GameEngine.screens[6].shortData[0] = 241;
				GameEngine.screens[6].shortData[1] = 196;
				GameEngine.showScreen(6, false);
			}
			if (kind == 45) {
				accum += (key == 2 ? -1 : key == 3 ? 1 : 0);
				accum = (accum < 0 ? 0 : accum);
				accum = (accum >= 7 ? 6 : accum);
				GameEngine.upgrades[accum] += (key == 0 ? 1 : key == 1 ? -1 : 0);
				// The selection stays within 0..6. Each upgrade value wraps between 0 and the
				// entry count of text 247 minus 1.
				int max = DisplayFactory.textFor(247, (TextBuffer) null).size() - 1;
				if (GameEngine.upgrades[accum] > max)
					GameEngine.upgrades[accum] = 0;
				else if (GameEngine.upgrades[accum] < 0)
					GameEngine.upgrades[accum] = ((byte) max);
			}
			break;
		case 14:
			if (key == 6)
				GameEngine.goBackScreen();
			if (kind == 45) {
				accum += (key == 2 ? -1 : key == 3 ? 1 : 0);
				// Wraps the selection over 0..12. Moving left from 0 gives 12, and moving right
				// from 12 gives 13 % 13 = 0.
				accum = (accum < 0 ? 13 + accum : accum);
				accum %= 13;
			}
			break;
		case 15:
			if (key == 6)
				GameEngine.goBackScreen();
			if ((key != 5) && (key != 4))
				break;
			GameEngine.selectedIndex = accum;
			GameEngine.loadResources();
			GameEngine.loadHud();
		}
	}
}
