/*
 * Drives the game with key presses and checks GameState after each step. The tests cover the stage
 * data, scrolling in the stage list, number entry and the clock, givens, clashes, treasure items,
 * pausing and continuing. Each play test opens a stage and closes its opening message with Fire.
 * It then acts on cells that it finds through the static givens and solution arrays.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends MidletTestCase {

    @Test
    public void stageDataAreValidSudokusEasyToHard() {
        // Given counts per difficulty group: i / 40 puts stages 0–39, 40–79 and 80–119 into slots
        // 0, 1 and 2.
        int[] givenCount = new int[3];
        for (int i = 0; i < GameState.STAGES; ++i) {
            // Loads stage i so that the static solution and givens arrays describe it.
            this.state.startStage(i);
            // 9 rows, 9 columns, 9 boxes
            for (int k = 0; k < 27; ++k) {
                int seen = 0;
                for (int m = 0; m < 9; ++m) {
                    // Units 0–8 are rows, 9–17 columns and 18–26 boxes; for a box, (k - 18) / 3 *
                    // 3 gives its top row and m / 3 steps down. E.g. k = 22, m = 5 gives r = 3 + 1
                    // = 4 and c = 3 + 2 = 5, a cell of the centre box.
                    int r = k < 9 ? k : k < 18 ? m : (k - 18) / 3 * 3 + m / 3;
                    int c = k < 9 ? m : k < 18 ? k - 9 : (k - 18) % 3 * 3 + m % 3;
                    int v = GameState.solution[r][c];
                    // Each given is either empty (0) or equal to the solution digit.
                    assertTrue(GameState.givens[r][c] == 0 || GameState.givens[r][c] == v);
                    // Counted only on the row pass, so each cell adds once.
                    givenCount[i / 40] += k < 9 && GameState.givens[r][c] != 0 ? 1 : 0;
                    seen |= 1 << v;
                }
                // 0x3FE has bits 1 to 9 set; nine cells set all nine bits only if each digit
                // appears exactly once, and a 0 would set bit 0.
                assertEquals(0x3FE, seen);
            }
        }
        // Each later group has strictly fewer givens, so the stages run from easy to hard.
        assertTrue(givenCount[0] > givenCount[1] && givenCount[1] > givenCount[2]);
    }

    @Test
    public void stageListMovesThroughPagesAndRows() throws Exception {
        this.mainMenu();
        // Two Fire presses from the main menu open the stage list, screen 3.
        this.press(FIRE, FIRE);
        assertEquals(3, this.state.screen);
        // After two RIGHT presses the visible levels start at 40.
        this.press(RIGHT, RIGHT);
        assertEquals(2, this.state.scrollRow);
        assertArrayEquals(new int[]{1, 2}, this.state.scrollBase);
        assertArrayEquals(new int[]{40, 41, 42}, this.state.levels);
        // Three LEFT presses from row 2 stop at 0, so paging clamps at the first page.
        this.press(LEFT, LEFT, LEFT);
        assertEquals(0, this.state.scrollRow);
        assertArrayEquals(new int[]{0, 1}, this.state.scrollBase);
        // Four DOWN presses put levelPos at 4; the three-row window ends at levelPos, and
        // moveCount holds its first row, 2.
        this.press(DOWN, DOWN, DOWN, DOWN);
        assertEquals(4, this.state.levelPos);
        assertArrayEquals(new int[]{2, 3, 4}, this.state.levels);
        assertEquals(2, GameState.moveCount);
        // Thirty more presses would reach 34, but levelPos stops at 19; the window and moveCount
        // follow to 17.
        for (int i = 0; i < 30; ++i) {
            this.press(DOWN);
        }
        assertEquals(19, this.state.levelPos);
        assertArrayEquals(new int[]{17, 18, 19}, this.state.levels);
        assertEquals(17, GameState.moveCount);
        // Soft right leaves the list for screen 10.
        this.press(SOFT_RIGHT);
        assertEquals(10, this.state.screen);
    }

    @Test
    public void playEntersNumbersAndRunsTheClock() throws Exception {
        this.openStage(0, 10);
        // A fresh stage opens with a message up, which Fire closes.
        assertTrue(this.state.busy);
        this.press(FIRE);
        assertFalse(this.state.busy);
        int[] cell = this.firstOpenCell();
        int v = GameState.solution[cell[0]][cell[1]];
        this.moveTo(cell[0], cell[1]);
        this.digit(v);
        assertEquals(v, this.state.cells[cell[0]][cell[1]][0]);
        // Entering the digit that the cell already holds empties it.
        this.digit(v);
        assertEquals(0, this.state.cells[cell[0]][cell[1]][0]);
        this.digit(v);
        // Digit 0 clears a filled cell.
        this.digit(0);
        assertEquals(0, this.state.cells[cell[0]][cell[1]][0]);
        long ticks = this.state.elapsedTicks;
        // The clock advances by itself while the stage runs, so the count grows during the sleep.
        Thread.sleep(700L);
        assertTrue(this.state.elapsedTicks > ticks);

        // After STAR, a digit sets selectedNumber instead of writing the cell.
        this.press(STAR);
        this.digit(v);
        assertEquals(v, this.state.selectedNumber);
        assertEquals(0, this.state.cells[cell[0]][cell[1]][0]);

        // With options[3] set, a second, different digit goes into slot 1 while slot 0 keeps the
        // first; v % 9 + 1 is always another digit from 1 to 9, e.g. 9 gives 1.
        GameState.options[3] = 1;
        this.digit(v);
        this.digit(v % 9 + 1);
        assertEquals(v, this.state.cells[cell[0]][cell[1]][0]);
        assertEquals(v % 9 + 1, this.state.cells[cell[0]][cell[1]][1]);
        // options is static, so it is reset for the tests that follow.
        GameState.options[3] = 0;
    }

    @Test
    public void givenCellsRefuseEntries() throws Exception {
        this.openStage(0, 11);
        this.press(FIRE);
        int k = 0;
        // Scans row-major, with k / 9 the row and k % 9 the column, for the first given.
        while (GameState.givens[k / 9][k % 9] == 0) {
            ++k;
        }
        this.moveTo(k / 9, k % 9);
        int given = GameState.givens[k / 9][k % 9];
        // A different digit, a clear and Fire must all leave the given unchanged and raise no
        // message.
        this.digit(given % 9 + 1);
        this.digit(0);
        this.press(FIRE);
        assertEquals(given, this.state.cells[k / 9][k % 9][0]);
        assertFalse(this.state.busy);
    }

    @Test
    public void clashMarksBothCellsUntilMended() throws Exception {
        this.openStage(0, 12);
        this.press(FIRE);
        int[] cell = this.firstOpenCell();
        int col = 0;
        // Takes the first given in the open cell's row; its digit differs from that cell's
        // solution, so entering it is sure to clash.
        while (GameState.givens[cell[0]][col] == 0) {
            ++col;
        }
        int given = GameState.givens[cell[0]][col];
        this.moveTo(cell[0], cell[1]);
        this.digit(given);
        // A clash is stored as the negated digit in both the entered cell and the given it
        // repeats, and message subState 1 is shown.
        assertEquals(-given, this.state.cells[cell[0]][cell[1]][0]);
        assertEquals(-given, this.state.cells[cell[0]][col][0]);
        assertTrue(this.state.busy);
        assertEquals(1, this.state.subState);
        this.press(FIRE);
        // Entering the right digit mends the clash: the cell takes the digit and the given turns
        // positive again.
        this.digit(GameState.solution[cell[0]][cell[1]]);
        assertEquals(GameState.solution[cell[0]][cell[1]], this.state.cells[cell[0]][cell[1]][0]);
        assertEquals(given, this.state.cells[cell[0]][col][0]);
    }

    @Test
    public void treasureFillsARowAndCountsFall() throws Exception {
        // Each of the four item kinds starts with one.
        assertArrayEquals(new int[]{1, 1, 1, 1}, this.state.itemCounts);
        this.openStage(0, 13);
        this.press(FIRE);
        int[] cell = this.firstOpenCell();
        this.moveTo(cell[0], cell[1]);
        // Fire on an open cell gives subState 3, and a second Fire opens item screen 14.
        this.press(FIRE);
        assertEquals(3, this.state.subState);
        this.press(FIRE);
        assertEquals(14, this.state.screen);
        // RIGHT then Fire picks the second kind: its count drops to 0 and the cursor's row fills
        // from the solution.
        this.press(RIGHT, FIRE);
        assertEquals(7, this.state.screen);
        assertArrayEquals(new int[]{1, 0, 1, 1}, this.state.itemCounts);
        assertTrue(this.state.treasureUsed);
        for (int c = 0; c < 9; ++c) {
            assertEquals(GameState.solution[cell[0]][c], this.state.cells[cell[0]][c][0]);
        }
        // a kind with none left is refused
        this.press(FIRE, FIRE, RIGHT, FIRE);
        assertEquals(14, this.state.screen);
        assertArrayEquals(new int[]{1, 0, 1, 1}, this.state.itemCounts);
        // Soft right backs out of the item screen to play.
        this.press(SOFT_RIGHT);
        assertEquals(7, this.state.screen);
    }

    @Test
    public void pauseMenuStopsTheClock() throws Exception {
        this.openStage(0, 14);
        // Fire closes the opening message, then soft right opens pause screen 8.
        this.press(FIRE, SOFT_RIGHT);
        assertEquals(8, this.state.screen);
        long ticks = this.state.elapsedTicks;
        Thread.sleep(500L);
        // While the stage is paused the tick count does not move.
        assertEquals(ticks, this.state.elapsedTicks);
        // The third pause entry opens screen 9, whose soft right returns to the pause menu; Fire
        // there resumes play, screen 7.
        this.press(DOWN, DOWN, FIRE);
        assertEquals(9, this.state.screen);
        this.press(SOFT_RIGHT);
        assertEquals(8, this.state.screen);
        this.press(FIRE);
        assertEquals(7, this.state.screen);
        // hiding the canvas pauses a running stage
        this.midlet.canvas.hideNotify();
        assertEquals(8, this.state.screen);
    }

    @Test
    public void continueResumesTheStageOrStartsOne() throws Exception {
        this.openStage(0, 15);
        this.press(FIRE);
        int[] cell = this.firstOpenCell();
        this.moveTo(cell[0], cell[1]);
        this.digit(GameState.solution[cell[0]][cell[1]]);
        // Soft right, down and Fire leave the stage for screen 2; there, down and Fire continue
        // the stage with the entered digit kept and no message up.
        this.press(SOFT_RIGHT, DOWN, FIRE);
        assertEquals(2, this.state.screen);
        this.press(DOWN, FIRE);
        assertEquals(7, this.state.screen);
        assertFalse(this.state.busy);
        assertEquals(GameState.solution[cell[0]][cell[1]], this.state.cells[cell[0]][cell[1]][0]);

        // After the grid is filled, continue does not resume it: stageIndex is 15, and the cell
        // and subState start fresh.
        this.fillGrid();
        this.mainMenu();
        this.press(DOWN, FIRE);
        assertEquals(15, this.state.stageIndex);
        assertEquals(0, this.state.cells[cell[0]][cell[1]][0]);
        assertEquals(0, this.state.subState);
    }
}
