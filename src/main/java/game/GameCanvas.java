/*
 * Draws every screen of a number-grid puzzle game on a canvas sized 240x260, and passes key
 * presses on to the game loop. Each frame, drawFrame picks a draw routine from state.screen. Every
 * routine reads the shared GameState and draws numbered entries of the inherited images array.
 * Before a screen is shown, loadScreen calls setResourceGroup for that screen's number to choose
 * its image ids, then preloads them, so a screen's images must be loaded before it is drawn. Some
 * draw routines also write state: drawGame sets the clock fields, drawFinish advances
 * levelUpPhase, and drawScrollBar sets scrollMax and clamps moveCount.
 */
package game;

import com.mg.SoundPlayer;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends com.mg.GameCanvas {
	/**
	 * Null until assigned from outside this class. drawFrame draws nothing while it is null or
	 * while state.ready is false.
	 */
	GameState state = null;

	/**
	 * Receives key codes through dispatchKey. drawDifficulty also reads its idleTicks counter to
	 * time its hint text.
	 */
	GameLoop loop = null;

	SoundPlayer sound;

	/**
	 * Sound resource paths. playSound's type argument indexes this array, so valid types are 0 to
	 * 7. loadResourcePaths fills it.
	 */
	String[] resourcePaths = new String[8];

	/**
	 * Image ids indexed by state.levelIndex or state.nextLevelIndex. They are drawn right-aligned
	 * on the finish panel. The table has five entries, so those indexes must stay within 0 to 4.
	 */
	int[] rightIconIds;

	/**
	 * One icon id per item slot. drawStageResults draws one icon for each itemCounts entry, so
	 * itemCounts must not be longer than this table.
	 */
	int[] itemIconIds;

	/**
	 * Image ids indexed by level. They are drawn as the level icon on the summary, finish, board
	 * and game dialog screens.
	 */
	int[] leftIconIds;

	/**
	 * The id list chosen by the last setResourceGroup call. It is static, so every instance shares
	 * it.
	 */
	public static int[] resourceIds;

	/**
	 * Indexed by the values in state.rewardSequence, and gives the tile image shown on the board
	 * while it is rolling.
	 */
	int[] tileIconIds;

	/**
	 * Time of the last dot step in drawLoading. Compared with the current time to space the steps
	 * 200 ms apart.
	 */
	long lastDotTime = 0;

	/**
	 * Number of dots after "Loading". It wraps at 4, so it is always 0 to 3.
	 */
	int dotCount = 0;

	/**
	 * The order matters: the icon tables must exist before loadScreen runs, because
	 * setResourceGroup reads leftIconIds and rightIconIds for some screens.
	 */
	public GameCanvas() {
		resizeCanvas(null, 240, 260);
		loadResourcePaths();
		initTables();
		setImageFiles(new String[] { "data://res.dat" });
	}

	/**
	 * Each frame, calls the draw routine for state.screen. Screens 5 and 6 share drawInfo, which
	 * chooses its text by screen number. Screen 14 draws the results panel over the game board. A
	 * number with no case draws nothing.
	 */
	public void drawFrame(Graphics g) {
		if (state == null || !state.ready) {
			return;
		}
		try {
			switch (state.screen) {
			case 0:
				drawSplash(g);
				break;
			case 1:
				drawTitle(g);
				break;
			case 2:
				drawMenu(g);
				break;
			case 3:
				drawStageSelect(g);
				break;
			case 4:
				drawOptions(g);
				break;
			case 5:
			case 6:
				drawInfo(g);
				break;
			case 7:
				drawGame(g);
				break;
			case 8:
				drawPauseMenu(g);
				break;
			case 9:
				drawExitPrompt(g);
				break;
			case 10:
				drawDifficulty(g);
				break;
			case 11:
				drawFinish(g);
				break;
			case 12:
				drawBoard(g);
				break;
			case 13:
				drawSummary(g);
				break;
			case 14:
				drawGame(g);
				drawStageResults(g);
				break;
			}
		} catch (Exception e) {
			// Any exception from a draw routine is printed and stops here, so it never leaves
			// drawFrame.
			e.printStackTrace();
		}
	}

	/**
	 * labelId is the image index of the softkey label. It is centred on the images[10] softkey
	 * background, 2 pixels in from the bottom corner.
	 */
	public void drawSoftKey(Graphics g, int labelId, boolean isLeftSoftKey) {
		if (isLeftSoftKey) {
			drawLeftSoftkey(g, images[10], null, false);
			// The label centre sits half the background's size in from the bottom-left corner,
			// plus 2 pixels. The right-hand branch mirrors this from screenWidth.
			this.drawImageAt(g, images[labelId], 2 + images[10].getWidth() / 2, screenHeight
					- 2 - images[10].getHeight() / 2, Graphics.HCENTER
					| Graphics.VCENTER);
		} else {
			drawRightSoftkey(g, images[10], null, false);
			this.drawImageAt(g, images[labelId], screenWidth - 2
					- images[10].getWidth() / 2, screenHeight - 2
					- images[10].getHeight() / 2, Graphics.HCENTER
					| Graphics.VCENTER);
		}
	}

	public void drawSplash(Graphics g) {
		g.setColor(colorWhite);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(images[42], screenWidth / 2, screenHeight / 2, Graphics.HCENTER
				| Graphics.VCENTER);
	}

	public void drawTitle(Graphics g) {
		g.drawImage(images[31], screenWidth / 2, screenHeight / 2, Graphics.HCENTER
				| Graphics.VCENTER);
		// blink the prompt
		if (System.currentTimeMillis() % 1500 < 750) {
			// Drawn only during the first 750 ms of each 1500 ms period, so the prompt shows and
			// hides in equal halves.
			drawOutlinedText(g, "Press Any Key", screenWidth / 2, screenHeight - 15,
					Graphics.HCENTER | Graphics.BOTTOM, colorBlack, colorYellow);
		}
	}

	/**
	 * Draws a panel with one icon and count per item slot, and puts a red frame around the slot at
	 * state.itemIndex. Below it go that item's name and description, with the description on the
	 * bottom text bar. Each slot is one icon width plus 2 wide, using the width of the first icon,
	 * so the icons are assumed to be the same size.
	 */
	public void drawStageResults(Graphics g) {
		int ct;
		g.drawImage(images[48], screenWidth / 2, screenHeight / 2, Graphics.HCENTER
				| Graphics.VCENTER);
		g.setColor(0);
		for (ct = 0; ct < state.itemCounts.length; ct++) {
			// Icons are bottom-anchored on the vertical centre line, starting 10 px in from the
			// panel's left edge. Their counts are drawn 5 px further right and 2 px below.
			g.drawImage(images[itemIconIds[ct]], screenWidth / 2
					- images[48].getWidth()
					/ 2
					+ 10
					+ ct
					* (images[itemIconIds[0]].getWidth() + 2), screenHeight / 2,
					Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("x " + state.itemCounts[ct], screenWidth / 2 - images[48].getWidth() / 2
					+ 15 + ct * (images[itemIconIds[0]].getWidth() + 2),
					screenHeight / 2 + 2, Graphics.LEFT | Graphics.TOP);
		}
		// The frame starts 1 px left of the selected icon and 1 px above it. Example with 20x20
		// icons and itemIndex 2: x is the panel left plus 9 plus 44, and w and h are 21. The four
		// 2-px strips then span 23x23 around the icon.
		int x = screenWidth / 2 - images[48].getWidth() / 2 + 9
				+ state.itemIndex * (images[itemIconIds[0]].getWidth() + 2);
		int y = screenHeight / 2 - 1 - images[itemIconIds[0]].getHeight();
		int w = 1 + images[itemIconIds[0]].getWidth();
		int h = 1 + images[itemIconIds[0]].getHeight();
		g.setColor(colorRed);
		g.fillRect(x, y, w + 2, 2);//top
		g.fillRect(x, y, 2, h + 2);//left
		g.fillRect(x + w, y, 2, h + 2);//right
		g.fillRect(x, y + h, w + 2, 2);//bottom
		g.drawString(state.itemNames[state.itemIndex], screenWidth / 2, (screenHeight / 2) + 15, Graphics.TOP
				| Graphics.HCENTER);
		// The bottom text bar sits at y 212. The description is drawn 2 px lower, at 214, in the
		// small font.
		g.drawImage(images[79], screenWidth / 2, 212, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0);
		g.setFont(fontSmall);
		g.drawString(state.itemDescriptions[state.itemIndex], 10, 214,
				Graphics.LEFT | Graphics.TOP);
		drawSoftKey(g, 19, true);
		drawSoftKey(g, 15, false);
	}

	public void drawMenu(Graphics g) {
		g.drawImage(images[4], screenWidth / 2, screenHeight / 2, Graphics.HCENTER
				| Graphics.VCENTER);
		g.drawImage(images[20], screenWidth / 2, 26, Graphics.HCENTER | Graphics.TOP);
		for (int ct = 0; ct < state.menuItems.length; ct++) {
			// The row equal to state.page uses images[40], the others use images[39]. Spacing
			// always comes from images[40]'s height. Example, height 20: row 2 starts at 33 + 22*2
			// = 77, and its label at 80.
			if (ct == state.page) {
				g.drawImage(images[40], screenWidth / 2, 33 + (2 + images[40].getHeight())
						* ct, Graphics.HCENTER | Graphics.TOP);
			} else {
				g.drawImage(images[39], screenWidth / 2, 33 + (2 + images[40].getHeight())
						* ct, Graphics.HCENTER | Graphics.TOP);
			}
			drawOutlinedText(g, state.menuItems[ct], screenWidth / 2, 33
					+ (2 + images[40].getHeight()) * ct + 3, Graphics.HCENTER
					| Graphics.TOP, colorBlack, colorWhite);
		}
		drawSoftKey(g, 19, true);
		drawSoftKey(g, 15, false);
	}

	/**
	 * Stacks, from the top: a header, a frame with the level icon 5 px below its top, and a panel
	 * holding three text lines placed 10, 30 and 50 px below the panel's top edge.
	 */
	public void drawSummary(Graphics g) {
		g.drawImage(images[4], screenWidth / 2, screenHeight / 2, Graphics.HCENTER
				| Graphics.VCENTER);
		g.drawImage(images[90], screenWidth / 2, 3, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(images[16], screenWidth / 2, 3 + 3 + images[90].getHeight(),
				Graphics.HCENTER | Graphics.TOP);
		g.drawImage(images[leftIconIds[state.levelIndex]], screenWidth / 2, 3 + 3
				+ images[90].getHeight() + 5, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(images[48], screenWidth / 2, 3 + 3 + images[90].getHeight()
				+ images[16].getHeight(), Graphics.HCENTER | Graphics.TOP);
		drawSoftKey(g, 19, true);
		drawSoftKey(g, 15, false);
		g.setColor(0);
		g.drawString("Completion:" + state.completionPercent + "%", screenWidth / 2
				- images[48].getWidth() / 2 + 10, 3 + 3
				+ images[90].getHeight() + images[16].getHeight() + 10,
				Graphics.LEFT | Graphics.TOP);
		// The cast applies to averageSeconds before the divisions. Example: 3725 seconds gives 1
		// hour, 2 minutes and 5 seconds, shown as 01:02:05 if formatTwoDigits pads to two digits.
		int avgHour = (int) state.averageSeconds / 3600;
		int avgMinute = (int) (state.averageSeconds % 3600) / 60;
		int avgSecond = (int) (state.averageSeconds % 60);
		g.drawString("AverageTime:" + state.formatTwoDigits(avgHour) + ":"
				+ state.formatTwoDigits(avgMinute) + ":" + state.formatTwoDigits(avgSecond),
				screenWidth / 2 - images[48].getWidth() / 2 + 10, 3 + 3
						+ images[90].getHeight() + images[16].getHeight() + 30,
				Graphics.LEFT | Graphics.TOP);
		g.drawString("Level:" + state.levelNames[state.levelIndex], screenWidth / 2
				- images[48].getWidth() / 2 + 10, 3 + 3
				+ images[90].getHeight() + images[16].getHeight() + 50,
				Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Shows the finish panel, the finish time, the average time and whether treasure was used.
	 * When state.levelUp is true, the icon area plays through levelUpPhase 0, 1 and 2. Phase 1
	 * moves itself on to phase 2, from inside this draw routine.
	 */
	public void drawFinish(Graphics g) {
		g.drawImage(images[4], screenWidth / 2, screenHeight / 2, Graphics.HCENTER
				| Graphics.VCENTER);
		g.drawImage(images[88], screenWidth / 2, 3, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(images[16], screenWidth / 2 - images[48].getWidth() / 2, 32,
				Graphics.TOP | Graphics.LEFT);
		g.drawImage(images[48], screenWidth / 2, 32 + images[16].getHeight(),
				Graphics.HCENTER | Graphics.TOP);
		g.drawImage(images[32], screenWidth / 2 + 5, 42, Graphics.LEFT | Graphics.TOP);
		if (!state.levelUp) {
			g.drawImage(images[leftIconIds[state.levelIndex]], screenWidth / 2
					- images[48].getWidth() / 2 + 7, 37, Graphics.TOP
					| Graphics.LEFT);
			g.drawImage(images[rightIconIds[state.levelIndex]], screenWidth / 2
					+ images[48].getWidth() / 2, 42, Graphics.TOP
					| Graphics.RIGHT);
		} else {
			switch (state.levelUpPhase) {
			case 0:
				// Alternates between the next and current level icons on each animTimer step.
				int[] iconIds2 = { leftIconIds[state.nextLevelIndex], leftIconIds[state.levelIndex] };
				// animTimer's parity picks the next level's icon on even steps and the current
				// level's icon on odd steps.
				g.drawImage(images[iconIds2[state.animTimer % 2]], screenWidth / 2
						- images[48].getWidth() / 2 + 7, 37, Graphics.TOP
						| Graphics.LEFT);
				g.drawImage(images[rightIconIds[state.nextLevelIndex]], screenWidth / 2
						+ images[48].getWidth() / 2, 42, Graphics.TOP
						| Graphics.RIGHT);
				break;
			case 1:
				g.drawImage(images[leftIconIds[state.levelIndex]], screenWidth / 2
						- images[48].getWidth() / 2 + 7, 37, Graphics.TOP
						| Graphics.LEFT);
				g.drawImage(images[rightIconIds[state.nextLevelIndex]], screenWidth / 2
						+ images[48].getWidth() / 2, 42, Graphics.TOP
						| Graphics.RIGHT);
				// Each iconPositions entry is a {dx, dy} offset from a base point 30 px inside the
				// panel's left edge, at y 86. The sparkle image is bottom-centred there.
				for(int ct=0;ct<state.iconPositions.length;ct++)
				{
					 g.drawImage(images[74], screenWidth / 2
								- images[48].getWidth() / 2 + 30+state.iconPositions[ct][0], 44+42+state.iconPositions[ct][1],
								 Graphics.BOTTOM| Graphics.HCENTER);
				}
				// next phase once the first sparkle has left the screen
				if (screenWidth / 2
						- images[48].getWidth() / 2 + 30+state.iconPositions[0][0]<0)
					state.levelUpPhase++;
				break;
			case 2:
				// Phase 2 adds images[33] beside the panel and shows both icons for
				// state.levelIndex.
				g.drawImage(images[leftIconIds[state.levelIndex]], screenWidth / 2
						- images[48].getWidth() / 2 + 7, 37, Graphics.TOP
						| Graphics.LEFT);
				g.drawImage(images[33], screenWidth / 2 + 5, 32 + images[16].getHeight(),
						Graphics.LEFT | Graphics.BOTTOM);
				g.drawImage(images[rightIconIds[state.levelIndex]], screenWidth / 2
						+ images[48].getWidth() / 2, 42, Graphics.TOP
						| Graphics.RIGHT);
				break;
			}
		}
		g.setColor(0);
		// The three text lines sit 20 px apart, at 41, 61 and 81 px below the top frame's height.
		g.drawString("FinishTime:" + state.formatTwoDigits(state.hours) + ":"
				+ state.formatTwoDigits(state.minutes) + ":" + state.formatTwoDigits(state.seconds), screenWidth / 2
				- images[48].getWidth() / 2 + 10, 41 + images[16].getHeight(),
				Graphics.LEFT | Graphics.TOP);
		int avgHour = (int) state.averageSeconds / 3600;
		int avgMinute = (int) (state.averageSeconds % 3600) / 60;
		int avgSecond = (int) (state.averageSeconds % 60);
		g.drawString("AverageTime:" + state.formatTwoDigits(avgHour) + ":"
				+ state.formatTwoDigits(avgMinute) + ":" + state.formatTwoDigits(avgSecond),
				screenWidth / 2 - images[48].getWidth() / 2 + 10, 61
						+ images[16].getHeight(), Graphics.LEFT
						| Graphics.TOP);
		// Chooses between the two messages using state.treasureUsed.
		String s = "NO Treasure used";
		if (state.treasureUsed) {
			s = "Treasure used";
		}
		g.drawString(s, screenWidth / 2 - images[48].getWidth() / 2 + 10, 81
				+ images[16].getHeight(), Graphics.LEFT | Graphics.TOP);
		drawSoftKey(g, 19, true);
		drawSoftKey(g, 15, false);
	}

	/**
	 * Draws a 4x4 grid but only its outer ring, which is 12 cells. ct picks the column and ct2 the
	 * row. The cell at state.offsets is highlighted. While state.rolling is true, that cell shows
	 * the reward tile for rewardSequence[pickIndex], and the reward's name goes on the bottom bar.
	 */
	public void drawBoard(Graphics g) {
		g.drawImage(images[4], screenWidth / 2, screenHeight / 2, Graphics.HCENTER
				| Graphics.VCENTER);
		g.drawImage(images[80], screenWidth / 2, 3, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(images[20], screenWidth / 2, 3 + 3 + images[80].getHeight(),
				Graphics.HCENTER | Graphics.TOP);
		g.drawImage(images[79], screenWidth / 2, 212, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(images[leftIconIds[state.levelIndex]], screenWidth / 2, 3 + 3
				+ images[80].getHeight() + images[20].getHeight() / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		// Cells start 7 px inside the frame and are spaced by their own size plus 3 px. Example:
		// 20-pixel cells put column 3 at x + 69.
		int x = screenWidth / 2 - images[20].getWidth() / 2 + 7;
		int y = 3 + 3 + images[80].getHeight() + 7;
		int space = 3;
		g.setColor(0);
		g.setFont(fontSmall);
		for (int ct = 0; ct < 4; ct++) {
			for (int ct2 = 0; ct2 < 4; ct2++) {
				// only the outer ring of the 4x4 grid is drawn
				if (!(ct == 0 || ct2 == 0 || ct == 3 || ct2 == 3)) {
					continue;
				}
				// offsets holds the column and row indexes of the highlighted cell.
				if (ct == state.offsets[0] && ct2 == state.offsets[1]) {
					if (!state.rolling) {
						g.drawImage(images[13], x + ct
								* (images[13].getWidth() + space), y + ct2
								* (images[13].getHeight() + space),
								Graphics.TOP | Graphics.LEFT);
					} else {
						// Uses images[13]'s size for spacing here, so the tile images must match
						// the cell size to stay aligned.
						g.drawImage(
								images[tileIconIds[state.rewardSequence[state.pickIndex]]],
								x + ct * (images[13].getWidth() + space),
								y + ct2 * (images[13].getHeight() + space),
								Graphics.TOP | Graphics.LEFT);
						g.drawString(state.rewardNames[state.rewardSequence[state.pickIndex]], 10, 214,
								Graphics.LEFT | Graphics.TOP);
						// images[76] is drawn only while pickIndex is below 6.
						if (state.pickIndex < 6) {
							g.drawImage(images[76], screenWidth / 2 + 10, 72,
									Graphics.TOP | Graphics.LEFT);
						}
					}
				} else {
					g.drawImage(images[12], x + ct
							* (images[12].getWidth() + space), y + ct2
							* (images[12].getHeight() + space),
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		drawSoftKey(g, 19, true);
		drawSoftKey(g, 15, false);
	}

	/**
	 * Three entries, 25 px apart. With screenHeight 260, they sit at y 95, 120 and 145. The marker
	 * for state.menuChoice goes 8 px above its entry's text.
	 */
	public void drawPauseMenu(Graphics g) {
		g.drawImage(images[59], screenWidth / 2, screenHeight / 2, Graphics.HCENTER
				| Graphics.VCENTER);
		g.setColor(colorWhite);
		for (int ct = 0; ct < 3; ct++) {
			g.drawString(state.pauseItems[ct], screenWidth / 2, screenHeight / 2 - 35 + 25 * ct,
					Graphics.HCENTER | Graphics.TOP);
			if (ct == state.menuChoice) {
				g.drawImage(images[18], screenWidth / 2, screenHeight / 2 - 43 + 25 * ct,
						Graphics.HCENTER | Graphics.TOP);
			}
		}
		drawSoftKey(g, 19, true);
		drawSoftKey(g, 15, false);
	}

	/**
	 * Draws the stage number, the grid of given and entered values, the cursor, the tip or
	 * tutorial text, the play clock and the softkeys. While state.busy is true, it also draws a
	 * dialog. It also writes state.hours, state.minutes and state.seconds.
	 */
	public void drawGame(Graphics g) {
		g.drawImage(images[4], screenWidth / 2, screenHeight / 2, Graphics.HCENTER
				| Graphics.VCENTER);
		g.drawImage(images[82], screenWidth / 2 - 17, 1, Graphics.RIGHT | Graphics.TOP);
		g.drawImage(images[83], screenWidth / 2 + 17, 1, Graphics.LEFT | Graphics.TOP);
		// stageIndex is 0-based, so the shown number is stageIndex + 1. Example: stageIndex 123
		// shows 124, with hundreds 1, tens 2 and ones 4.
		int hundreds = (state.stageIndex + 1) / 100;
		int tens = (state.stageIndex + 1) % 100 / 10;
		int ones = (state.stageIndex + 1) % 10;
		// stageIndex 99 or more means a number of at least 100, drawn as three digits. From 9 to
		// 98 the tens digit is right-anchored and the ones digit left-anchored at the centre.
		// Below 9, one digit is centred.
		if (state.stageIndex >= 99) {
			drawDigit(g, 84, hundreds, screenWidth / 2 - 17, 1, Graphics.TOP
					| Graphics.LEFT);
			drawDigit(g, 84, tens, screenWidth / 2 - (6 - 1), 1, Graphics.TOP
					| Graphics.LEFT);
			drawDigit(g, 84, ones, screenWidth / 2 + 7, 1, Graphics.TOP
					| Graphics.LEFT);
		} else if (state.stageIndex >= 9) {
			drawDigit(g, 84, tens, screenWidth / 2, 1, Graphics.TOP | Graphics.RIGHT);
			drawDigit(g, 84, ones, screenWidth / 2, 1, Graphics.TOP
					| Graphics.LEFT);
		} else {
			drawDigit(g, 84, ones, screenWidth / 2, 1, Graphics.TOP | Graphics.HCENTER);
		}
		int x = screenWidth / 2 - images[20].getWidth() / 2 + 6;
		int y = 31;
		int tw = images[6].getWidth();
		int th = images[6].getHeight();
		g.drawImage(images[20], screenWidth / 2
				- images[20].getWidth() / 2, 3 + 22, Graphics.LEFT
				| Graphics.TOP);
		g.drawImage(images[21], x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
		for (int ct = 0; ct < GameState.givens.length; ct++) {
			for (int ct2 = 0; ct2 < GameState.givens[ct].length; ct2++) {
				// highlight the cursor's row and column
				if (ct2 == state.cursorCol || ct == state.cursorRow) {
					g.setColor(0xf4df87);
					g.fillRect(x + ct2 * tw + 1, y + ct * th + 1, tw - 2,
							th - 2);
				}
				// A given value always draws its number. A negative first entry in cells selects
				// images[7] and strip 54/55, ahead of the cursor test. Otherwise cells off the
				// cursor's row and column use images[6] with strip 52/53, and cells on them use
				// images[8] with strip 57/58.
				if (GameState.givens[ct][ct2] != 0) {
					if (state.cells[ct][ct2][0] < 0) {
						g.drawImage(images[7], x + ct2 * tw, y + ct * th,
								Graphics.LEFT | Graphics.TOP);
						if (state.selectedNumber == GameState.givens[ct][ct2]) {
							int[] tmpID = { 54, 55 };
							// When the cell's value equals selectedNumber, blinkFrame picks
							// between two strips. blinkFrame must therefore be 0 or 1.
							drawLetter(g, tmpID[state.blinkFrame], GameState.givens[ct][ct2],
									x + ct2 * tw + 2, y + ct * th + 2,
									Graphics.LEFT | Graphics.TOP);
						} else {
							drawLetter(g, 54, GameState.givens[ct][ct2],
									x + ct2 * tw + 2, y + ct * th + 2,
									Graphics.LEFT | Graphics.TOP);
						}
					} else if (ct2 != state.cursorCol && ct != state.cursorRow) {
						g.drawImage(images[6], x + ct2 * tw, y + ct * th,
								Graphics.LEFT | Graphics.TOP);
						if (state.selectedNumber == GameState.givens[ct][ct2]) {
							int[] tmpID = { 52, 53 };
							drawLetter(g, tmpID[state.blinkFrame], GameState.givens[ct][ct2],
									x + ct2 * tw + 2, y + ct * th + 2,
									Graphics.LEFT | Graphics.TOP);
						} else {
							drawLetter(g, 52, GameState.givens[ct][ct2],
									x + ct2 * tw + 2, y + ct * th + 2,
									Graphics.LEFT | Graphics.TOP);
						}
					} else {
						g.drawImage(images[8], x + ct2 * tw, y + ct * th,
								Graphics.LEFT | Graphics.TOP);
						if (state.selectedNumber == GameState.givens[ct][ct2]) {
							int[] tmpID = { 57, 58 };
							drawLetter(g, tmpID[state.blinkFrame], GameState.givens[ct][ct2],
									x + ct2 * tw + 2, y + ct * th + 2,
									Graphics.LEFT | Graphics.TOP);
						} else {
							drawLetter(g, 57, GameState.givens[ct][ct2],
									x + ct2 * tw + 2, y + ct * th + 2,
									Graphics.LEFT | Graphics.TOP);
						}
					}
				} else if (state.cells[ct][ct2][0] != 0) {
					if (state.cells[ct][ct2][1] == 0) {
						if (state.cells[ct][ct2][0] < 0) {
							g.drawImage(images[7], x + ct2 * tw, y + ct * th,
									Graphics.LEFT | Graphics.TOP);
							if (state.selectedNumber == (-1 * state.cells[ct][ct2][0])) {
								int[] tmpID = { 54, 55 };
								drawLetter(g, tmpID[state.blinkFrame],
										-1 * state.cells[ct][ct2][0], x + ct2 * tw
												+ 2, y + ct * th + 2,
										Graphics.LEFT | Graphics.TOP);
							} else {
								drawLetter(g, 54, -1 * state.cells[ct][ct2][0], x
										+ ct2 * tw + 2, y + ct * th + 2,
										Graphics.LEFT | Graphics.TOP);
							}
						} else if (ct2 != state.cursorCol && ct != state.cursorRow) {
							g.drawImage(images[6], x + ct2 * tw, y + ct * th,
									Graphics.LEFT | Graphics.TOP);
							if (state.selectedNumber == state.cells[ct][ct2][0]) {
								int[] tmpID = { 51, 53 };
								drawLetter(g, tmpID[state.blinkFrame], state.cells[ct][ct2][0],
										x + ct2 * tw + 2, y + ct * th + 2,
										Graphics.LEFT | Graphics.TOP);
							} else {
								drawLetter(g, 51, state.cells[ct][ct2][0], x + ct2
										* tw + 2, y + ct * th + 2,
										Graphics.LEFT | Graphics.TOP);
							}
						} else {
							g.drawImage(images[8], x + ct2 * tw, y + ct * th,
									Graphics.LEFT | Graphics.TOP);
							if (state.selectedNumber == state.cells[ct][ct2][0]) {
								int[] tmpID = { 56, 58 };
								drawLetter(g, tmpID[state.blinkFrame], state.cells[ct][ct2][0],
										x + ct2 * tw + 2, y + ct * th + 2,
										Graphics.LEFT | Graphics.TOP);
							} else {
								drawLetter(g, 56, state.cells[ct][ct2][0], x + ct2
										* tw + 2, y + ct * th + 2,
										Graphics.LEFT | Graphics.TOP);
							}
						}
					} else {
						// several candidate numbers: small 3x2 layout
						for (int ct3 = 0; ct3 < state.cells[ct][ct2].length; ct3++) {
							if (state.cells[ct][ct2][ct3] != 0) {
								drawLetter(g, 69,
										Math.abs(state.cells[ct][ct2][ct3]), x + ct2
												* tw + (tw / 3 - 1)
												* (ct3 % 3) + 2, y + ct * th
												+ (th / 2 - 1) * (ct3 / 3) + 3,
										Graphics.LEFT | Graphics.TOP);
							}
						}
					}
				}
			}
		}
		// The cursor frame is drawn last, 2 px up and left of the cell, so it sits over the cell
		// images.
		g.drawImage(images[77], x + state.cursorCol * tw - 2, y + state.cursorRow * th - 2,
				Graphics.LEFT | Graphics.TOP);
		g.drawImage(images[78], screenWidth / 2, screenHeight - 2, Graphics.BOTTOM
				| Graphics.HCENTER);
		g.drawImage(images[79], screenWidth / 2, 212, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0);
		g.setFont(fontSmall);
		String hint = "";
		if (!state.inTutorial) {
			// state.seconds here is the value set by the previous call, because it is reassigned
			// below. The tip changes every 5 seconds and cycles through 5 tips, so tips needs at
			// least 5 entries.
			g.drawString(state.tips[state.seconds / 5 % 5], 10, 214,
					Graphics.LEFT | Graphics.TOP);
		} else {
			// The text width is the screen minus 10 px on each side. div is the number of those
			// widths the hint needs, rounded up by one, and each piece is shown for 3 seconds.
			int width = screenWidth - 10 - 10;
			int div = g.getFont().stringWidth(state.hints[state.tutorial][state.tutorialStep])
					/ width + 1;
			String[] hints = splitText(state.hints[state.tutorial][state.tutorialStep], div);
			g.drawString(hints[state.seconds / 3 % hints.length], 10, 214,
					Graphics.LEFT | Graphics.TOP);
		}
		// elapsed play time as hh:mm:ss
		state.hours = (int) (state.elapsedTicks / (1000 / frameInterval)) / 3600;
		state.minutes = (int) ((state.elapsedTicks / (1000 / frameInterval)) / 60) % 60;
		state.seconds = (int) (state.elapsedTicks / (1000 / frameInterval)) % 60;
		String txt = new StringBuffer().append(state.formatTwoDigits(state.hours)).append(":")
				.append(state.formatTwoDigits(state.minutes)).append(":").append(state.formatTwoDigits(state.seconds))
				.toString();
		g.setColor(0xffffff);
		g
				.drawString(txt, screenWidth / 2, screenHeight - 2 - images[78].getHeight() / 2
						+ g.getFont().getHeight() / 2, Graphics.BOTTOM
						| Graphics.HCENTER);
		// The game softkeys, 17 and 60, show only when no dialog is open and the screen is not 8
		// or 9. Otherwise the standard pair, 19 and 15, is used.
		if (!state.busy && state.screen != 8 && state.screen != 9) {
			drawSoftKey(g, 17, true);
			drawSoftKey(g, 60, false);
		} else {
			drawSoftKey(g, 19, true);
			drawSoftKey(g, 15, false);
		}
		if (state.busy) {
			g.drawImage(images[leftIconIds[state.levelIndex]], screenWidth, 22
					+ images[20].getHeight() + 15, Graphics.BOTTOM
					| Graphics.RIGHT);
			g.drawImage(images[9], 5, 22 + images[20].getHeight() + 15,
					Graphics.LEFT | Graphics.BOTTOM);
			g.setColor(0);
			// subState picks a dialogMessages entry. Sub-state 6 shows the current tutorial hint
			// instead, with a more-text marker while scrollOffset is below lineCount minus
			// linesPerPage.
			if (state.subState != 6) {
				drawText(g, state.dialogMessages[state.subState], 15, 22
						+ images[20].getHeight() + 15 - images[9].getHeight()
						+ 10, images[9].getWidth() - 20,
						images[9].getHeight() - 30, false);
			} else {
				drawText(g, state.hints[state.tutorial][state.tutorialStep], 15, 22
						+ images[20].getHeight() + 15 - images[9].getHeight()
						+ 10, images[9].getWidth() - 20,
						images[9].getHeight() - 30, false);
				if (scrollOffset < lineCount - linesPerPage) {
					g.drawImage(images[11], 47, 22 + images[20].getHeight()
							+ 10, Graphics.LEFT | Graphics.BOTTOM);
				}
			}
			// Sub-state 2 overlays images[29], plus images[28] if treasure was used and images[30]
			// if not.
			if (state.subState == 2) {
				g.drawImage(images[29], screenWidth / 2, screenHeight / 2 - 20, Graphics.HCENTER
						| Graphics.VCENTER);
				if (state.treasureUsed) {
					g.drawImage(images[28], screenWidth / 2, screenHeight / 2 - 20,
							Graphics.HCENTER | Graphics.VCENTER);
				} else {
					g.drawImage(images[30], screenWidth / 2, screenHeight / 2 - 20,
							Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
	}

	// splits the text into div pieces of about equal length
	public String[] splitText(String txt, int div) {
		// Each piece is length / div + 1 characters long, and the last piece takes the rest.
		// Example: 10 characters with div 3 gives pieces of 4, 4 and 2. div must be at least 1.
		int dis = txt.length() / div + 1;
		String[] s = new String[div];
		for (int ct = 0; ct < s.length; ct++) {
			if (ct == s.length - 1) {
				s[ct] = txt.substring(dis * ct);
			} else {
				s[ct] = txt.substring(dis * ct, dis * (ct + 1));
			}
		}
		return s;
	}

	public void drawDigit(Graphics g, int imageId, int digit, int x, int y,
			int anchor) {
		// The digit strip holds 10 equal glyphs, 0 to 9, side by side. digit picks the column.
		// Example: with a 100-pixel-wide strip, digit 7 starts at x=70.
		int dx = images[imageId].getWidth() / 10;
		int dy = images[imageId].getHeight();
		drawImageRegion(g, images[imageId], x, y, digit * dx, 0, dx, dy, anchor);
	}

	public void drawLetter(Graphics g, int imageId, int value, int x, int y,
			int anchor) {
		// The letter strip holds 9 glyphs for the values 1 to 9, so value is 1-based and 0 would
		// read before the strip.
		int dx = images[imageId].getWidth() / 9;
		int dy = images[imageId].getHeight();
		drawImageRegion(g, images[imageId], x, y, (value - 1) * dx, 0, dx, dy,
				anchor);
	}

	/**
	 * Shows two range labels, a marker at state.scrollStep, and three stage rows taken from
	 * state.levels, each with its record. Stages whose 0-based number is below 3 are labelled as
	 * tutorials.
	 */
	public void drawStageSelect(Graphics g) {
		g.drawImage(images[4], screenWidth / 2, screenHeight / 2, Graphics.HCENTER
				| Graphics.VCENTER);
		g.drawImage(images[25], screenWidth / 2, 32, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(images[85], screenWidth / 2, 3, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(images[41], 23 + state.scrollStep 
				* (images[41].getWidth() + 3), 34, Graphics.LEFT
				| Graphics.TOP);
		for (int ct = 0; ct < 2; ct++) {
			// pageRange returns a 0-based start and end. Both are shown 1-based.
			int[] value = state.pageRange(state.scrollBase[ct]);
			g.drawString(state.formatNumber(value[0] + 1) + "-"
					+ state.formatNumber(value[1] + 1), 23 + ct
					* (images[41].getWidth() + 3), 35, Graphics.LEFT
					| Graphics.TOP);
		}
		for (int ct = 0; ct < 3; ct++) {
			if (ct == state.levelStep) {
				g.drawImage(images[27], 11, 57
						+ (images[26].getHeight() + 3) * ct, Graphics.LEFT
						| Graphics.TOP);
			} else {
				g.drawImage(images[26], 11, 57
						+ (images[26].getHeight() + 3) * ct, Graphics.LEFT
						| Graphics.TOP);
			}
			g.setFont(fontSmall);
			String stageCaption = "Stage " + (state.levels[ct] + 1);
			if (state.levels[ct] < 3) {
				stageCaption += " (Tutorial)";
			}
			drawOutlinedText(g, stageCaption, screenWidth / 2, 54 + (
					images[26].getHeight() + 2) * ct + 3 + 8, Graphics.HCENTER
					| Graphics.TOP, colorBlack, colorWhite);
			// "0": no record, "1": record image, otherwise a finish time
			if (!state.stageRecords[state.levels[ct]].equals("0")) {
				if (state.stageRecords[state.levels[ct]].equals("1")) {
					g.drawImage(images[24], screenWidth / 2, 57 + (
							images[26].getHeight() + 2) * (ct + 1) + 3 - 7,
							Graphics.BOTTOM | Graphics.HCENTER);
				} else {
					g.drawImage(images[75], screenWidth / 2 - 5, 57 + (
							images[26].getHeight() + 2) * (ct + 1) + 3 - 7,
							Graphics.BOTTOM | Graphics.RIGHT);
					// Each of hours, minutes and seconds is read from a single character of the
					// record, at positions 0, 1 and 2. So "305" shows as 03:00:05, and the record
					// needs at least three characters.
					int[] value = new int[3];
					for (int ct2 = 0; ct2 < value.length; ct2++) {
						value[ct2] = state.parseNumber(state.stageRecords[state.levels[ct]].substring(
								ct2, ct2 + 1));
					}
					drawOutlinedText(g,
							new StringBuffer().append(state.formatTwoDigits(value[0])).append(
									":").append(state.formatTwoDigits(value[1])).append(":")
									.append(state.formatTwoDigits(value[2])).toString(),
							screenWidth / 2 + 5, 57 + (images[26].getHeight() + 2)
									* (ct + 1) + 3 - 7, Graphics.BOTTOM
									| Graphics.LEFT, colorBlack, colorWhite);
				}
			}
		}
		// With bLineBreak false, the bar takes its range from totalLines, and the cx, cy and str
		// arguments go unused.
		drawScrollBar(g, 0, 0, (images[26].getHeight()) * 3, 11
				+ images[26].getWidth() + 8, 57, null, false);
		drawSoftKey(g, 19, true);
		drawSoftKey(g, 15, false);
	}

	/**
	 * Shows three difficulty images with the one at state.subMenu highlighted. Below them, the
	 * hint text for that difficulty is shown piece by piece. subMenu must be 0 to 2.
	 */
	public void drawDifficulty(Graphics g) {
		g.drawImage(images[4], screenWidth / 2, screenHeight / 2, Graphics.HCENTER
				| Graphics.VCENTER);
		g.drawImage(images[87], screenWidth / 2, 3, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(images[20], screenWidth / 2, 3 + 3 + images[87].getHeight(),
				Graphics.HCENTER | Graphics.TOP);
		// the selected page uses the next (highlighted) image
		int[] iconId = { 49, 67, 63 };
		// The selected difficulty uses the next image index, the highlighted variant, for example
		// 49 becomes 50.
		iconId[state.subMenu]++;
		for (int ct = 0; ct < 3; ct++) {
			g.drawImage(images[iconId[ct]], screenWidth / 2, 3 + 3
					+ images[87].getHeight() + 20 + (20 + images[iconId[0]].getHeight())
					* ct, Graphics.HCENTER | Graphics.TOP);
		}
		g.drawImage(images[79], screenWidth / 2, 212, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0);
		g.setFont(fontSmall);
		int width = screenWidth - 10 - 10;
		int div = g.getFont().stringWidth(state.difficultyTexts[state.subMenu]) / width + 1;
		String[] hints = splitText(state.difficultyTexts[state.subMenu], div);
		// Converts loop ticks to seconds (ticks*frameInterval/1000), then shows each piece for 3
		// seconds. div equals the number of pieces, so the index stays within range.
		g.drawString(hints[(int) ((loop.idleTicks * frameInterval)/1000 / 3) % div],
				10, 214, Graphics.LEFT | Graphics.TOP);
		drawSoftKey(g, 19, true);
		drawSoftKey(g, 15, false);
	}

	/**
	 * Draws the shared background and frame. A header is added only for screens 4, 5 and 6; any
	 * other screen number gets none.
	 */
	public void drawBackdrop(Graphics g) {
		g.drawImage(images[4], screenWidth / 2, screenHeight / 2, Graphics.HCENTER
				| Graphics.VCENTER);
		g.drawImage(images[20], screenWidth / 2, 26, Graphics.HCENTER | Graphics.TOP);
		if (state.screen == 5) {
			g.drawImage(images[86], screenWidth / 2, 3, Graphics.HCENTER | Graphics.TOP);
		} else if (state.screen == 4) {
			g.drawImage(images[89], screenWidth / 2, 3, Graphics.HCENTER | Graphics.TOP);
		} else if (state.screen == 6) {
			g.drawImage(images[81], screenWidth / 2, 3, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Option 0 is drawn at the top as a name with two arrows. The other options are rows 25 px
	 * apart starting at y 105, with ON and OFF shown and the current value in white. The row at
	 * state.optionIndex has its name in white.
	 */
	public void drawOptions(Graphics g) {
		drawBackdrop(g);
		int y = 80;
		int keyTxtX = screenWidth / 2 - 15;
		int valTxtX = screenWidth / 2 + 20;
		int rowHeight = 25;
		if (state.optionIndex == 0) {
			g.setColor(0xffffff);
		} else {
			g.setColor(0xc0c0c0);
		}
		g.drawString(state.optionNames[0], screenWidth / 2, 34, Graphics.HCENTER
				| Graphics.TOP);
		int[] arrowId = { 70, 72 };
		// options[0] must be 0 or 1. It highlights the left or the right arrow.
		arrowId[GameState.options[0]]++;
		g.drawImage(images[arrowId[0]], screenWidth / 2 - 10, 56, Graphics.RIGHT | Graphics.TOP);
		g.drawImage(images[arrowId[1]], screenWidth / 2 + 10, 56, Graphics.LEFT | Graphics.TOP);
		for (int ct = 1; ct < state.optionNames.length; ct++) {
			if (state.optionIndex == ct) {
				g.setColor(0xffffff);
			} else {
				g.setColor(0xc0c0c0);
			}
			g.drawString(state.optionNames[ct], keyTxtX, y + ct * rowHeight, Graphics.RIGHT
					| Graphics.TOP);
			// Only the value 1 counts as ON. Any other value shows OFF highlighted.
			if (GameState.options[ct] == 1) {
				g.setColor(0xffffff);
				g.drawString("ON", valTxtX, y + ct * rowHeight, Graphics.LEFT
						| Graphics.TOP);
				g.setColor(0xc0c0c0);
				g.drawString("OFF", valTxtX + 30, y + ct * rowHeight,
						Graphics.LEFT | Graphics.TOP);
			} else {
				g.setColor(0xc0c0c0);
				g.drawString("ON", valTxtX, y + ct * rowHeight, Graphics.LEFT
						| Graphics.TOP);
				g.setColor(0xffffff);
				g.drawString("OFF", valTxtX + 30, y + ct * rowHeight,
						Graphics.LEFT | Graphics.TOP);
			}
		}
		drawSoftKey(g, 19, true);
		drawSoftKey(g, 15, false);
	}

	public void drawExitPrompt(Graphics g) {
		g.drawImage(images[65], screenWidth / 2, screenHeight / 2, Graphics.HCENTER
				| Graphics.VCENTER);
	}

	/**
	 * Screen 5 shows infoTexts[0], and every other screen that reaches here shows infoTexts[1].
	 */
	public void drawInfo(Graphics g) {
		drawBackdrop(g);
		g.drawImage(images[14], screenWidth / 2 + images[20].getWidth() / 2 - 15, 36,
				Graphics.HCENTER | Graphics.TOP);
		g.drawImage(images[11], screenWidth / 2 + images[20].getWidth() / 2 - 20,
				26 + images[20].getHeight() - 20, Graphics.HCENTER
						| Graphics.TOP);
		// The text box is centred, with 20 px margins inside the frame. Example: a 200-px frame
		// gives w = 160. h leaves 60 px of the frame's height unused.
		int x = screenWidth / 2 - images[20].getWidth() / 2 + 20;
		int y = 43;
		int w = (screenWidth / 2 - x) * 2;
		int h = images[20].getHeight() - 40 - 20;
		g.setColor(0xffffff);
		if (state.screen == 5) {
			drawText(g, state.infoTexts[0], x, y, w, h, false);
		} else {
			drawText(g, state.infoTexts[1], x, y, w, h, false);
		}
		drawSoftKey(g, 19, true);
		drawSoftKey(g, 15, false);
	}

	/**
	 * Draws the scroll thumb for a track of height h at (x, y). With bLineBreak true, scrollMax is
	 * set from wrapped lines only while it is -1, so it is computed once. Otherwise it is
	 * recomputed from totalLines on every call.
	 */
	private void drawScrollBar(Graphics g, int cx, int cy, int h, int x, int y,
			String str, boolean bLineBreak) {
		if (bLineBreak) {
			if (state.scrollMax == -1) {
				int height = cy / g.getFont().getHeight();
				String[] s = wrapText(g, str, cx);
				state.scrollMax = s.length - height;
				s = null;
			}
		} else {
			state.scrollMax = state.totalLines - state.pageLines - 2;
		}
		// Keeps moveCount within 0 to scrollMax before it positions the thumb.
		if (GameState.moveCount > state.scrollMax) {
			GameState.moveCount = state.scrollMax;
		} else if (GameState.moveCount < 0) {
			GameState.moveCount = 0;
		}
		// The thumb moves over the track height minus its own height. Example: h 90, thumb 10,
		// scrollMax 20 and moveCount 5 give a y offset of 80 * 5 / 20 = 20.
		int scrollHeight = h - images[66].getHeight();
		int moduleY = scrollHeight * GameState.moveCount / state.scrollMax;
		g.drawImage(images[66], x + 4, y + moduleY, Graphics.HCENTER
				| Graphics.TOP);
	}

	/**
	 * Creates the player and fills the eight paths indexed by playSound's type.
	 */
	public void loadResourcePaths() {
		sound = new SoundPlayer();
		resourcePaths[0] = "/4Win";
		resourcePaths[1] = "/1opening";
		resourcePaths[2] = "/2OK";
		resourcePaths[3] = "/3Cancel";
		resourcePaths[4] = "/5Game";
		resourcePaths[5] = "/6Hint";
		resourcePaths[6] = "/7Move";
		resourcePaths[7] = "/8Wrong";
	}

	/**
	 * type indexes resourcePaths, and loop is passed to the player unchanged.
	 */
	public void playSound(int type, int loop) {
		sound.play(resourcePaths[type], loop, 70 * GameState.options[0]);
	}

	public void stopSound() {
		sound.stop();
	}

	/**
	 * Static image-id tables for icons per level, per item and per reward tile. levelIndex and
	 * reward values must stay inside these lengths.
	 */
	private void initTables() {
		rightIconIds = new int[] { 34, 35, 36, 37, 38 };
		itemIconIds = new int[] { 1, 3, 23, 62 };
		leftIconIds = new int[] { 43, 44, 45, 46, 47 };
		tileIconIds = new int[] { 0, 2, 22, 61, 5 };
	}

	// selects the image ids needed by a screen
	private void setResourceGroup(int type) {
		// Each case number matches the screen number used by drawFrame. Cases 7, 11, 12 and 13
		// read the level fields from state, so state must be set first. A number outside 0 to 14
		// leaves resourceIds as it was, so the previous group is preloaded again.
		switch (type) {
		case 0:
			resourceIds = new int[] { 42 };
			break;
		case 1:
			resourceIds = new int[] { 31 };
			break;
		case 2:
			resourceIds = new int[] { 4, 10, 19, 15, 40, 39, 20 };
			break;
		case 3:
			resourceIds = new int[] { 4, 25, 75, 24, 10, 66, 19, 15, 41, 26,
					27, 85 };
			break;
		case 4:
			resourceIds = new int[] { 70, 71, 72, 73, 20, 4, 19, 15, 10, 48,  
					89};
			break;
		case 5:
			resourceIds = new int[] { 19, 15, 10, 14, 11, 20, 86, 4 };
			break;
		case 6:
			resourceIds = new int[] { 19, 15, 10, 14, 11, 20, 81, 4 };
			break;
		case 7:
			resourceIds = new int[] { 9, leftIconIds[state.levelIndex], 79, 7, 54, 8, 56, 57,
					6, 51, 52, 77, 20, 21, 84, 82, 83, 4, 17, 60, 69, 10, 28, 29,
					30, 16, 78, 19, 15, 11, 58, 53, 55 };
			break;
		case 8:
			resourceIds = new int[] { 59, 18, 19, 15, 10 };
			break;
		case 9:
			resourceIds = new int[] { 65 };
			break;
		case 10:
			resourceIds = new int[] { 4, 10, 87, 19, 15, 20, 49, 50, 64, 63,
					67, 68, 79 };
			break;
		case 11:
			resourceIds = new int[] { leftIconIds[state.levelIndex], 4, 33, 88, 16, 48, 19, 15,
					10, 32, rightIconIds[state.levelIndex], 74, leftIconIds[state.nextLevelIndex],
					rightIconIds[state.nextLevelIndex] };
			break;
		case 12:
			resourceIds = new int[] { 5, 0, 2, 22, 61, 19, 15, 10, leftIconIds[state.levelIndex], 
					13, 4, 79, 80, 20, 12, 76 };
			break;
		case 13:
			resourceIds = new int[] { leftIconIds[state.levelIndex], 19, 15, 10, 4, 90, 16, 48
			};
			break;
		case 14:
			resourceIds = new int[] { 48, 1, 3, 23, 62, 19, 15, 10, 7, 54, 8, 56,
					57, 6, 51, 52, 77, 20, 21, 79, 84, 82, 83, 4, 69, 78, 58,
					53, 55 };
			break;
		}
	}

	/**
	 * Chooses the screen's id list and preloads those images. Exceptions from preloading are
	 * ignored, so a failed load only shows later when a draw uses a missing image.
	 */
	public void loadScreen(int screenID) {
		setResourceGroup(screenID);
		try {
		if (resourceIds != null) {
			this.preloadImages(this.resourceIds);
		}} catch (Exception ex) {
		}
	}

	/**
	 * Draws a rounded box half the screen wide with a 1-px border, and "Loading" followed by 0 to
	 * 3 dots.
	 */
	public void drawLoading(Graphics g) throws Exception {
		int w = screenWidth / 2;
		int h = 30;
		g.setColor(0xe5c462);
		g.fillRoundRect(screenWidth / 2 - w / 2, screenHeight / 2 - h / 2, w, h, 10, 10);
		g.setColor(0xfbf9f2);
		g.fillRoundRect(screenWidth / 2 - w / 2 + 1, screenHeight / 2 - h / 2 + 1, w - 2, h - 2,
				10, 10);
		String loadInfo = "Loading";
		// One more dot every 200 ms; every frame shows the current count.
		if (System.currentTimeMillis() - lastDotTime > 200) {
			lastDotTime = System.currentTimeMillis();
			dotCount++;
			dotCount = dotCount % 4;
		}
		for (int ct = 0; ct < dotCount; ct++) {
			loadInfo += ".";
		}
		g.setFont(fontSmall);
		drawOutlinedText(g, loadInfo, screenWidth / 2, screenHeight / 2 - h / 2 + 2, Graphics.TOP
				| Graphics.HCENTER, 0x936100, 0xf4e1a6);
	}

	public void keyPressed(int keyCode) {
		// handlingKey drops any key that arrives while an earlier one is still being dispatched.
		// Keys are also ignored until state.ready is true.
		if (!state.handlingKey && state.ready) {
			state.handlingKey = true;
			try {
				// Exceptions are swallowed so that handlingKey is always reset afterwards. Without
				// that, one failure would block every later key.
				loop.dispatchKey(keyCode);
			} catch (Exception err) {
			}
			state.handlingKey = false;
		}
	}

	public void hideNotify() {
		// Pauses the app whenever the canvas is hidden.
		GameMidlet.instance.pauseApp();
	}
}
