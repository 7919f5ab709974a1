/*
 * Plays the tutorial stages step by step; each step needs one action, such as a cursor move, a
 * right number or a star-mode candidate. After the action the game shows a "well done" message
 * (subState 5) and then the next step's hint (subState 6). The helpers close these messages with
 * Fire and fill the grid, which ends the stage with the clear message. A wrong number raises a
 * message, and closing it wipes the cell.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest extends MidletTestCase {

    /** A done step shows "well done", then the next step's hint; both close with Fire. */
    void stepDone(int step) {
        assertEquals(step, this.state.tutorialStep);
        assertTrue(this.state.busy);
        assertEquals(5, this.state.subState);
        this.press(FIRE);
        assertEquals(6, this.state.subState);
        this.closeHint();
    }

    /** Fire scrolls a hint longer than the message box, then closes it. */
    void closeHint() {
        while (this.state.busy) {
            this.press(FIRE);
        }
    }

    /**
     * Enters the solution digit in the first open cell, which counts as a right number.
     */
    void enterRightNumber() {
        int[] cell = this.firstOpenCell();
        this.moveTo(cell[0], cell[1]);
        this.digit(GameState.solution[cell[0]][cell[1]]);
    }

    /**
     * A full grid shows the clear message as subState 2.
     */
    void fillToClear() {
        this.fillGrid();
        assertEquals(2, this.state.subState);
        assertTrue(this.state.busy);
    }

    @Test
    public void tutorialOneMoveThenNumberThenFill() throws Exception {
        this.openStage(0, 0);
        // Stage 0 here runs as tutorial 0, with its first hint not yet shown.
        assertTrue(this.state.inTutorial);
        assertEquals(0, this.state.tutorial);
        assertEquals(0, this.state.subState);
        this.press(FIRE);
        assertEquals(6, this.state.subState);
        // a long hint scrolls before it closes
        this.draw(60);
        // The hint overflows the box, so Fire scrolls it (scrollOffset above 0) instead of closing
        // it.
        this.press(FIRE);
        assertTrue(this.state.busy);
        assertTrue(GameCanvas.scrollOffset > 0);
        this.closeHint();
        // In tutorial one, a cursor move finishes step 0.
        this.press(RIGHT);
        this.stepDone(1);
        this.enterRightNumber();
        this.stepDone(2);
        this.fillToClear();
    }

    @Test
    public void tutorialTwoNumbersThenFill() throws Exception {
        this.openStage(0, 1);
        this.press(FIRE);
        this.closeHint();
        this.enterRightNumber();
        this.stepDone(1);
        this.enterRightNumber();
        this.stepDone(2);
        this.fillToClear();
    }

    @Test
    public void tutorialThreeStarThenNumbersThenMoveThenFill() throws Exception {
        this.openStage(0, 2);
        this.press(FIRE);
        this.closeHint();
        // Star mode with 4 marks candidate 4; the step may advance later, so the loop waits up to
        // 150 × 20 ms = 3 s for tutorialStep to leave 0.
        this.press(STAR);
        this.digit(4);
        for (int i = 0; i < 150 && this.state.tutorialStep == 0; ++i) {
            Thread.sleep(20L);
        }
        // The next hint names the candidate that was picked.
        assertTrue(this.state.hints[2][1].indexOf("Candidate 4") > 0);
        this.stepDone(1);
        this.enterRightNumber();
        this.stepDone(2);
        this.enterRightNumber();
        this.stepDone(3);
        // Step 3 ends with a cursor move down.
        this.press(DOWN);
        this.stepDone(4);
        this.fillToClear();
    }

    @Test
    public void wrongNumberIsWipedWhenTheMessageCloses() throws Exception {
        this.openStage(0, 0);
        this.press(FIRE);
        this.closeHint();
        this.press(RIGHT);
        this.stepDone(1);
        int[] cell = this.firstOpenCell();
        this.moveTo(cell[0], cell[1]);
        // solution % 9 + 1 never equals the solution, so this is a wrong number, and it raises
        // message subState 1.
        this.digit(GameState.solution[cell[0]][cell[1]] % 9 + 1);
        assertTrue(this.state.busy);
        assertEquals(1, this.state.subState);
        this.press(FIRE);
        // Closing the message clears all six values of the cell and keeps the step at 1; no cell
        // stays negative, so no clash mark remains.
        assertArrayEquals(new int[6], this.state.cells[cell[0]][cell[1]]);
        assertEquals(1, this.state.tutorialStep);
        for (int k = 0; k < 81; ++k) {
            assertTrue(this.state.cells[k / 9][k % 9][0] >= 0);
        }
    }
}
