/*
 * Runs the game on its own thread and handles its keys. run() calls tick() about once per frame
 * until state.quitting is set. dispatchKey() sends each mapped key to a handler chosen by
 * state.screen. Both paths read and change the shared GameState, mostly by switching screens with
 * setScreen() and playing sounds through GameCanvas. During play on screen 7, keys move a cursor
 * over a 9x9 grid and write a single value or a candidate list into each cell's slot array, and
 * conflict checks mark clashing values by negating them. A message is shown by setting busy with a
 * subState, and the next Fire or Back key resolves it.
 */
package game;

import java.util.Random;

public class GameLoop
extends Thread {
    /**
     * The shared model and the canvas. Both stay null until GameMidlet assigns them, which it does
     * before start(), and nearly every method dereferences them.
     */
    GameState state = null;
    GameCanvas canvas = null;
    /**
     * The single generator behind randomInt(). It is static, so every draw comes from one
     * sequence.
     */
    public static Random random = new Random();
    /**
     * Time of the last candidate blink toggle on screen 7. tick() compares the clock against it to
     * keep toggles at least 500 ms apart.
     */
    long blinkTime = 0L;
    /**
     * Counts blink toggles during tutorial 2 step 0. tick() acts when it reaches 3.
     */
    int hintBlinkCount = 0;
    /**
     * Time of the last animate() step on screen 11.
     */
    long animTime = 0L;
    /**
     * Counts ticks spent on screen 10. handleDifficulty() zeroes it on each Up or Down move.
     */
    long idleTicks = 0L;
    boolean paused = false;

    public void run() {
        long timeout = 0L;
        // Each pass ticks, may force a collection, then sleeps. The loop ends once quitting is
        // set, for example by quit() from the exit prompt.
        while (!this.state.quitting) {
            long tickStart = System.currentTimeMillis();
            this.tick();
            // When less than an eighth of the heap is free, pending repaints are flushed before a
            // collection is requested. For example, with totalMemory at 2,000,000 bytes the
            // threshold is 250,000 free bytes.
            if (Runtime.getRuntime().freeMemory() < Runtime.getRuntime().totalMemory() / 8L) {
                this.canvas.serviceRepaints();
                System.gc();
            }
            // Sleeps only for the rest of the frame. With frameInterval 200 and a 30 ms tick it
            // sleeps 170 ms, and a tick that overruns skips the sleep entirely.
            timeout = GameCanvas.frameInterval - (System.currentTimeMillis() - tickStart);
            if (timeout <= 0L) continue;
            try {
                GameLoop.sleep(timeout);
            }
            catch (Exception ignored) {}
        }
        // Reached only after quitting is set. quit() then asks the MIDlet to be destroyed.
        this.quit();
    }

    /**
     * Runs the timed work for the current screen once per loop pass. Screens not listed here have
     * no timed work.
     */
    public void tick() {
        switch (this.state.screen) {
            case 0: {
                // The splash screen 0 advances on time alone, and keys on it are ignored by
                // dispatchKey().
                this.checkIdleTimeout();
                break;
            }
            case 7: {
                // While a message is shown, the stage counter and the blinking both stop.
                if (this.state.busy) break;
                // elapsedTicks counts loop passes, not milliseconds, so its rate follows
                // GameCanvas.frameInterval.
                this.state.elapsedTicks += 1L;
                // Blinking runs only while a candidate value is picked. It toggles blinkFrame
                // between 0 and 1 at most every 500 ms.
                if (this.state.selectedNumber <= 0 || System.currentTimeMillis() - this.blinkTime < 500L) break;
                this.blinkTime = System.currentTimeMillis();
                this.state.blinkFrame = (this.state.blinkFrame + 1) % 2;
                // The hint below applies only in tutorial 2 at step 0.
                if (!this.state.inTutorial || this.state.tutorial != 2 || this.state.tutorialStep != 0) break;
                ++this.hintBlinkCount;
                // Fires on exactly the third toggle, at least 1 s after the first. The counter is
                // not reset here and the step moves past 0, so it fires once.
                if (this.hintBlinkCount != 3) break;
                // Advancing the step first keeps this hint from firing again. Setting busy with
                // subState 5 halts play until handleGameKeys() turns it into message 6. The text
                // embeds selectedNumber, so 7 gives "Find the missing Candidate 7, ...".
                ++this.state.tutorialStep;
                this.state.subState = 5;
                this.state.busy = true;
                this.state.hints[2][1] = new StringBuffer().append("Find the missing Candidate ").append(this.state.selectedNumber).append(", and fill it in the right place.").toString();
                break;
            }
            case 10: {
                // Only counted here. handleDifficulty() resets it.
                ++this.idleTicks;
                break;
            }
            case 11: {
                // Screen 11 steps its animation at most every 200 ms, and only while levelUp is
                // set.
                if (!this.state.levelUp || System.currentTimeMillis() - this.animTime < 200L) break;
                this.animate();
                this.animTime = System.currentTimeMillis();
                break;
            }
        }
    }

    /**
     * Steps the level-up animation once per call, and tick() spaces calls at least 200 ms apart.
     * Phase 0 waits until animTimer reaches 8, which is eight calls when starting from 0. After
     * that, phase 1 moves the icons on every call.
     */
    public void animate() {
        switch (this.state.levelUpPhase) {
            case 0: {
                ++this.state.animTimer;
                if (this.state.animTimer < 8) break;
                ++this.state.levelUpPhase;
                break;
            }
            case 1: {
                // Icon 0 loses 5 on both coordinates, icon 1 loses 10 on its second, and icon 2
                // gains 5 on its first and loses 5 on its second. levelUpPhase is not advanced
                // here, so this repeats on every later call.
                this.state.iconPositions[0][0] = this.state.iconPositions[0][0] - 5;
                this.state.iconPositions[0][1] = this.state.iconPositions[0][1] - 5;
                this.state.iconPositions[1][1] = this.state.iconPositions[1][1] - 10;
                this.state.iconPositions[2][0] = this.state.iconPositions[2][0] + 5;
                this.state.iconPositions[2][1] = this.state.iconPositions[2][1] - 5;
            }
        }
    }

    /**
     * A negative idleStart means the timer is not running. The first call stamps the current time,
     * and a call more than 1500 ms later moves to screen 1 with sound 1.
     */
    public void checkIdleTimeout() {
        if (this.state.idleStart < 0L) {
            this.state.idleStart = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - this.state.idleStart > 1500L) {
            // tick() calls this only on screen 0, so after the switch it no longer runs until
            // screen 0 is shown again.
            this.state.setScreen(1);
            this.canvas.playSound(1, 0);
        }
    }

    /**
     * Translates the raw code once with mapKey() and routes it by screen. Keys on screen 0 or on
     * any unlisted screen are ignored, and on screen 1 any key opens the main menu.
     */
    public void dispatchKey(int keyCode) {
        int key = this.canvas.mapKey(keyCode);
        switch (this.state.screen) {
            case 1: {
                this.state.setScreen(2);
                break;
            }
            case 2: {
                this.handleMainMenu(key);
                break;
            }
            case 3: {
                this.handleStageSelect(key);
                break;
            }
            case 4: {
                this.handleOptions(key);
                break;
            }
            case 5: 
            case 6: {
                this.handleHelp(key);
                break;
            }
            case 7: {
                this.handleGameKeys(key);
                break;
            }
            case 8: {
                this.handlePauseMenu(key);
                break;
            }
            case 9: {
                this.handleExitPrompt(key);
                break;
            }
            case 10: {
                this.handleDifficulty(key);
                break;
            }
            case 11: {
                this.handleFinish(key);
                break;
            }
            case 12: {
                this.handleBoard(key);
                break;
            }
            case 13: {
                this.handleSummary(key);
                break;
            }
            case 14: {
                this.handleSelection(key);
            }
        }
    }

    /**
     * Takes the absolute value of nextInt() and its remainder by bound. bound must not be zero,
     * since % by zero throws ArithmeticException. For example, nextInt() giving -25 with bound 12
     * yields 25 % 12 = 1.
     */
    public static int randomInt(int bound) {
        int value = Math.abs(random.nextInt());
        if (value < 0) {
            value = -value;
        }
        value %= bound;
        return value;
    }

    /**
     * From screen 11, any key moves on to screen 12.
     */
    public void handleFinish(int key) {
        this.state.setScreen(12);
    }

    /**
     * Screen 12 moves a marker at (offsets[0], offsets[1]) on a 4x4 grid, and Fire makes one draw.
     * After a draw, the next key of any kind ends the screen.
     */
    public void handleBoard(int key) {
        // Once a draw has happened, any key records resultCode 3 and returns to screen 3.
        if (this.state.rolling) {
            this.state.finished = true;
            this.state.resultCode = 3;
            this.state.setScreen(3);
            return;
        }
        if (key == GameCanvas.keyLeft || key == GameCanvas.keyNum4) {
            // Horizontal moves work only on rows 0 and 3, and vertical moves only on columns 0 and
            // 3, so a marker that starts on the border stays on it. For example, from (0,1) Left
            // and Right do nothing, and Up reaches (0,0). Both axes are clamped to 0..3.
            if (this.state.offsets[1] == 0 || this.state.offsets[1] == 3) {
                this.state.offsets[0] = this.state.offsets[0] - 1;
                if (this.state.offsets[0] < 0) {
                    this.state.offsets[0] = 0;
                }
            }
        } else if (key == GameCanvas.keyRight || key == GameCanvas.keyNum6) {
            if (this.state.offsets[1] == 0 || this.state.offsets[1] == 3) {
                this.state.offsets[0] = this.state.offsets[0] + 1;
                if (this.state.offsets[0] > 3) {
                    this.state.offsets[0] = 3;
                }
            }
        } else if (key == GameCanvas.keyUp || key == GameCanvas.keyNum2) {
            if (this.state.offsets[0] == 0 || this.state.offsets[0] == 3) {
                this.state.offsets[1] = this.state.offsets[1] - 1;
                if (this.state.offsets[1] < 0) {
                    this.state.offsets[1] = 0;
                }
            }
        } else if (key == GameCanvas.keyDown || key == GameCanvas.keyNum8) {
            if (this.state.offsets[0] == 0 || this.state.offsets[0] == 3) {
                this.state.offsets[1] = this.state.offsets[1] + 1;
                if (this.state.offsets[1] > 3) {
                    this.state.offsets[1] = 3;
                }
            }
        } else if (key == GameCanvas.keyFire || key == GameCanvas.keyNum5 || key == GameCanvas.keyLeftSoftkey || key == GameCanvas.keyGameFire) {
            // Picks 0..11. Only 6..11 add one to a count, through rewardSequence, so it needs at
            // least 12 entries holding valid itemCounts indices.
            this.state.pickIndex = GameLoop.randomInt(12);
            if (this.state.pickIndex > 5) {
                this.state.itemCounts[this.state.rewardSequence[this.state.pickIndex]] = this.state.itemCounts[this.state.rewardSequence[this.state.pickIndex]] + 1;
            }
            // rolling stays set until the next key, which then takes the branch at the top.
            this.state.rolling = true;
        }
    }

    /**
     * In-game menu (screen 8). menuChoice wraps within 0..2, and Back resumes play.
     */
    public void handlePauseMenu(int key) {
        if (key == GameCanvas.keyUp || key == GameCanvas.keyNum2) {
            this.state.menuChoice = this.state.menuChoice - 1;
            if (this.state.menuChoice < 0) {
                this.state.menuChoice = 2;
            }
            this.canvas.playSound(6, 1);
        } else if (key == GameCanvas.keyDown || key == GameCanvas.keyNum8) {
            this.state.menuChoice = this.state.menuChoice + 1;
            if (this.state.menuChoice > 2) {
                this.state.menuChoice = 0;
            }
            this.canvas.playSound(6, 1);
        } else if (key == GameCanvas.keyFire || key == GameCanvas.keyNum5 || key == GameCanvas.keyLeftSoftkey || key == GameCanvas.keyGameFire) {
            // Choice 0 resumes, 1 goes to the main menu and 2 goes to screen 9. On screen 9, Fire
            // quits and Back returns to returnScreen.
            switch (this.state.menuChoice) {
                case 0: {
                    this.state.setScreen(7);
                    break;
                }
                case 1: {
                    this.state.setScreen(2);
                    this.canvas.playSound(2, 1);
                    break;
                }
                case 2: {
                    this.state.setScreen(9);
                    this.canvas.playSound(2, 1);
                }
            }
        } else if (key == GameCanvas.keyRightSoftkey) {
            // Back resumes play just as choice 0 does.
            this.state.setScreen(7);
        }
    }

    /**
     * Screen 14 picks one of four items, with itemIndex wrapping within 0..3, so itemCounts needs
     * at least four entries. Fire commits only when the chosen item's count is positive, otherwise
     * the screen stays open. Back returns to play without committing.
     */
    public void handleSelection(int key) {
        if (key == GameCanvas.keyRightSoftkey) {
            this.state.setScreen(7);
        } else if (key == GameCanvas.keyFire || key == GameCanvas.keyLeftSoftkey || key == GameCanvas.keyGameFire) {
            if (this.state.itemCounts[this.state.itemIndex] > 0) {
                this.state.commitEntry();
                this.state.setScreen(7);
            }
        } else if (key == GameCanvas.keyNum4 || key == GameCanvas.keyLeft) {
            this.state.itemIndex = this.state.itemIndex - 1;
            if (this.state.itemIndex < 0) {
                this.state.itemIndex = 3;
            }
        } else if (key == GameCanvas.keyNum6 || key == GameCanvas.keyRight) {
            this.state.itemIndex = this.state.itemIndex + 1;
            if (this.state.itemIndex > 3) {
                this.state.itemIndex = 0;
            }
        }
    }

    /**
     * Input for screen 7. While busy, keys resolve the shown message by subState. Otherwise they
     * move the cursor, toggle note mode or enter digits.
     */
    public void handleGameKeys(int key) {
        // While a message is up, only Back and Fire keys act; every other key is dropped.
        if (this.state.busy) {
            if (key == GameCanvas.keyRightSoftkey || key == GameCanvas.keyFire || key == GameCanvas.keyLeftSoftkey || key == GameCanvas.keyGameFire) {
                // In a tutorial, the confirm keys first scroll a long message until scrollOffset
                // reaches lineCount - linesPerPage, which is 6 for 10 lines at 4 per page. Only
                // after that does a key clear busy.
                if (this.state.inTutorial && GameCanvas.scrollOffset < GameCanvas.lineCount - GameCanvas.linesPerPage) {
                    this.canvas.scrollDown();
                } else {
                    this.state.busy = false;
                }
                // In a tutorial, subState 0 chains into message 6 unless Back leaves to
                // returnScreen.
                if (this.state.subState == 0) {
                    if (key == GameCanvas.keyRightSoftkey) {
                        this.state.setScreen(this.state.returnScreen);
                    } else if (this.state.inTutorial) {
                        this.state.busy = true;
                        this.state.subState = 6;
                    }
                } else if (this.state.subState == 2) {
                    // Leads to screen 11, where tick() steps the level-up animation while levelUp
                    // is set.
                    this.state.setScreen(11);
                } else if (this.state.subState == 3) {
                    // Back only closes this prompt, while Fire opens the selection screen 14.
                    if (key == GameCanvas.keyFire || key == GameCanvas.keyLeftSoftkey || key == GameCanvas.keyGameFire) {
                        this.state.setScreen(14);
                    }
                } else if (this.state.subState == 1) {
                    // pendingCheck is only read and cleared here. The cell is emptied before the
                    // recheck so that peers which clashed only with the removed value lose their
                    // negative mark.
                    if (this.state.pendingCheck) {
                        this.clearCell();
                        this.checkAllConflicts();
                        this.state.pendingCheck = false;
                    }
                    this.canvas.playSound(4, 0);
                } else if (this.state.subState == 5) {
                    // busy stays true, so message 6 replaces message 5 without the key reaching
                    // play.
                    this.state.busy = true;
                    this.state.subState = 6;
                    return;
                }
            }
            return;
        }
        // Leaving note mode clears selectedNumber, which also stops the blinking in tick(). Every
        // other key in this branch ends note mode after acting, so note mode covers only the next
        // key.
        if (key == GameCanvas.keyStar) {
            this.state.noteMode = !this.state.noteMode;
            if (!this.state.noteMode) {
                this.state.selectedNumber = 0;
            }
        } else {
            if (key == GameCanvas.keyRightSoftkey) {
                this.state.setScreen(8);
                this.canvas.playSound(2, 1);
            } else if (key == GameCanvas.keyLeft) {
                // The cursor wraps within 0..8 on both axes, so Left from column 0 lands on column
                // 8.
                this.state.cursorCol = this.state.cursorCol - 1;
                if (this.state.cursorCol < 0) {
                    this.state.cursorCol = 8;
                }
                // Cursor moves refresh the view only at two tutorial steps: tutorial 0 step 0 and
                // tutorial 2 step 3.
                if (this.state.inTutorial && (this.state.tutorial == 0 && this.state.tutorialStep == 0 || this.state.tutorial == 2 && this.state.tutorialStep == 3)) {
                    this.state.updateView();
                }
            } else if (key == GameCanvas.keyRight) {
                this.state.cursorCol = this.state.cursorCol + 1;
                if (this.state.cursorCol > 8) {
                    this.state.cursorCol = 0;
                }
                if (this.state.inTutorial && (this.state.tutorial == 0 && this.state.tutorialStep == 0 || this.state.tutorial == 2 && this.state.tutorialStep == 3)) {
                    this.state.updateView();
                }
            } else if (key == GameCanvas.keyUp) {
                this.state.cursorRow = this.state.cursorRow - 1;
                if (this.state.cursorRow < 0) {
                    this.state.cursorRow = 8;
                }
                if (this.state.inTutorial && (this.state.tutorial == 0 && this.state.tutorialStep == 0 || this.state.tutorial == 2 && this.state.tutorialStep == 3)) {
                    this.state.updateView();
                }
            } else if (key == GameCanvas.keyDown) {
                this.state.cursorRow = this.state.cursorRow + 1;
                if (this.state.cursorRow > 8) {
                    this.state.cursorRow = 0;
                }
                if (this.state.inTutorial && (this.state.tutorial == 0 && this.state.tutorialStep == 0 || this.state.tutorial == 2 && this.state.tutorialStep == 3)) {
                    this.state.updateView();
                }
            } else if (GameState.givens[this.state.cursorRow][this.state.cursorCol] == 0 && (key == GameCanvas.keyFire || key == GameCanvas.keyLeftSoftkey || key == GameCanvas.keyGameFire)) {
                this.state.busy = true;
                this.canvas.playSound(5, 1);
                this.state.subState = 3;
            } else if (GameState.givens[this.state.cursorRow][this.state.cursorCol] == 0 && key == GameCanvas.keyNum0) {
                this.enterValue(0);
            } else if (key == GameCanvas.keyNum4) {
                this.enterValue(4);
            } else if (key == GameCanvas.keyNum1) {
                this.enterValue(1);
            } else if (key == GameCanvas.keyNum3) {
                this.enterValue(3);
            } else if (key == GameCanvas.keyNum5) {
                this.enterValue(5);
            } else if (key == GameCanvas.keyNum7) {
                this.enterValue(7);
            } else if (key == GameCanvas.keyNum9) {
                this.enterValue(9);
            } else if (key == GameCanvas.keyNum6) {
                this.enterValue(6);
            } else if (key == GameCanvas.keyNum2) {
                this.enterValue(2);
            } else if (key == GameCanvas.keyNum8) {
                this.enterValue(8);
            }
            this.state.noteMode = false;
        }
    }

    /**
     * True only when every non-given cell holds one value, with slot 1 empty, that is nonzero and
     * equal to solution. Given cells are skipped. The first cell with candidates, with no value or
     * with a different value returns false.
     */
    public boolean isSolved() {
        for (int i = 0; i < this.state.cells.length; ++i) {
            for (int j = 0; j < this.state.cells[i].length; ++j) {
                if (GameState.givens[i][j] != 0) continue;
                if (this.state.cells[i][j][1] == 0 && this.state.cells[i][j][0] != 0 && this.state.cells[i][j][0] == GameState.solution[i][j]) continue;
                return false;
            }
        }
        return true;
    }

    /**
     * Zeroes every slot of the cursor cell, which removes a single value or a whole candidate
     * list.
     */
    public void clearCell() {
        for (int i = this.state.cells[this.state.cursorRow][this.state.cursorCol].length - 1; i >= 0; --i) {
            this.state.cells[this.state.cursorRow][this.state.cursorCol][i] = 0;
        }
    }

    /**
     * In note mode the digit only becomes selectedNumber, the candidate that tick() blinks, and no
     * cell changes. Otherwise, on a non-given cell, 1..9 toggles the value through toggleNote(), 0
     * empties the cell, and the view is refreshed.
     */
    public void enterValue(int value) {
        if (this.state.noteMode) {
            this.state.selectedNumber = value;
            if (this.state.inTutorial) {
                this.state.updateView();
            }
        } else if (GameState.givens[this.state.cursorRow][this.state.cursorCol] == 0) {
            if (value > 0) {
                this.toggleNote(value);
            } else {
                this.clearCell();
            }
            this.state.updateView();
        }
    }

    /**
     * Edits the cursor cell's slot array. With options[3] at 1 the slots hold a packed candidate
     * list; otherwise only slot 0 carries a value.
     */
    public void toggleNote(int numVal) {
        boolean found = false;
        if (GameState.options[3] == 1) {
            // multiple candidates: remove the value if present (shifting the rest left), otherwise append it
            for (int i = 0; i < this.state.cells[this.state.cursorRow][this.state.cursorCol].length; ++i) {
                // Math.abs lets a value already negated as a conflict still match. For example,
                // [3,5,0,0] toggled with 5 becomes [3,0,0,0]: slot 1 matches, later slots shift
                // left, and the last slot is zeroed. Toggled with 7 it becomes [3,5,7,0], filling
                // the first empty slot. If every slot is full and the value is absent, nothing is
                // added.
                if (Math.abs(this.state.cells[this.state.cursorRow][this.state.cursorCol][i]) == numVal) {
                    found = true;
                    continue;
                }
                if (found) {
                    this.state.cells[this.state.cursorRow][this.state.cursorCol][i - 1] = this.state.cells[this.state.cursorRow][this.state.cursorCol][i];
                    continue;
                }
                if (this.state.cells[this.state.cursorRow][this.state.cursorCol][i] != 0) continue;
                this.state.cells[this.state.cursorRow][this.state.cursorCol][i] = numVal;
                return;
            }
            if (found) {
                this.state.cells[this.state.cursorRow][this.state.cursorCol][this.state.cells[this.state.cursorRow][this.state.cursorCol].length - 1] = 0;
            }
        } else {
            // Single-value mode. The same value again clears slot 0, a different one replaces it,
            // and every later slot is zeroed so leftover candidates are dropped. For example, slot
            // 0 holding 4 becomes 0 with 4, or 6 with 6.
            for (int i = 0; i < this.state.cells[this.state.cursorRow][this.state.cursorCol].length; ++i) {
                if (i == 0) {
                    if (Math.abs(this.state.cells[this.state.cursorRow][this.state.cursorCol][i]) == numVal) {
                        this.state.cells[this.state.cursorRow][this.state.cursorCol][i] = 0;
                        continue;
                    }
                    this.state.cells[this.state.cursorRow][this.state.cursorCol][i] = numVal;
                    continue;
                }
                this.state.cells[this.state.cursorRow][this.state.cursorCol][i] = 0;
            }
        }
    }

    /**
     * Rechecks every cell that shares a row, column or 3x3 box with the cursor, since a change at
     * the cursor can create or remove clashes there. Box membership compares index / 3. For
     * example, cursor (4,7) shares a box with (3,6), because 4/3 = 3/3 = 1 and 7/3 = 6/3 = 2.
     */
    public void checkAllConflicts() {
        for (int i = 0; i < this.state.cells.length; ++i) {
            for (int j = 0; j < this.state.cells[this.state.cursorRow].length; ++j) {
                // Cells holding a single value are checked, the cursor cell included.
                if (this.state.cells[i][j][1] == 0) {
                    if (i != this.state.cursorRow && j != this.state.cursorCol && (this.state.cursorRow / 3 != i / 3 || this.state.cursorCol / 3 != j / 3)) continue;
                    this.markConflicts(new int[]{i, j});
                    continue;
                }
                // Cells with more than one candidate are checked as well, except the cursor cell
                // itself.
                if (i == this.state.cursorRow && j == this.state.cursorCol || i != this.state.cursorRow && j != this.state.cursorCol && (this.state.cursorRow / 3 != i / 3 || this.state.cursorCol / 3 != j / 3)) continue;
                this.markConflicts(new int[]{i, j});
            }
        }
    }

    // a conflicting single value is stored negated; otherwise it is made positive again
    public void markConflicts(int[] cursor) {
        // Here cursor is the cell being checked, not necessarily the player's cursor. The scan
        // looks for another nonempty single-value cell in its row, column or box with the same
        // absolute value, so an already negated peer still counts.
        for (int i = 0; i < this.state.cells.length; ++i) {
            for (int j = 0; j < this.state.cells[this.state.cursorRow].length; ++j) {
                if (this.state.cells[i][j][1] != 0 || this.state.cells[i][j][0] == 0 || i == cursor[0] && j == cursor[1] || i != cursor[0] && j != cursor[1] && (cursor[0] / 3 != i / 3 || cursor[1] / 3 != j / 3) || Math.abs(this.state.cells[i][j][0]) != Math.abs(this.state.cells[cursor[0]][cursor[1]][0])) continue;
                // Only the checked cell's sign changes; each peer gets its own call from
                // checkAllConflicts(). The first match ends the scan. The message is raised only
                // for the player's own cell, and only when options[2] is 1.
                this.state.cells[cursor[0]][cursor[1]][0] = - Math.abs(this.state.cells[cursor[0]][cursor[1]][0]);
                if (cursor[0] == this.state.cursorRow && cursor[1] == this.state.cursorCol && GameState.options[2] == 1) {
                    this.state.busy = true;
                    this.state.subState = 1;
                    this.canvas.playSound(7, 1);
                }
                return;
            }
        }
        // No clash was found, so an earlier negative mark is removed. An empty slot stays 0.
        this.state.cells[cursor[0]][cursor[1]][0] = Math.abs(this.state.cells[cursor[0]][cursor[1]][0]);
    }

    /**
     * Screen 3 pickers. Left/Right keep scrollRow within minScroll..maxScroll using a two-entry
     * window scrollBase, with scrollStep 0..1 marking the spot in it. Stepping past the window
     * slides it by one, and each vertical move resets moveCount.
     */
    public void handleStageSelect(int key) {
        if (key == GameCanvas.keyLeft || key == GameCanvas.keyNum4) {
            this.state.scrollRow = this.state.scrollRow - 1;
            this.state.scrollStep = this.state.scrollStep - 1;
            GameState.moveCount = 0;
            if (this.state.scrollRow < this.state.minScroll) {
                this.state.scrollRow = this.state.minScroll;
                this.state.scrollStep = 0;
            } else {
                // clampScroll() runs only when the row stayed in range, and it runs before the
                // window test. At minScroll the step is pinned to 0 without sliding the window.
                // For example, Left with scrollBase [3,4] at step 0 gives [2,3], still at step 0.
                this.state.clampScroll();
                if (this.state.scrollStep < 0) {
                    this.state.scrollStep = 0;
                    this.state.scrollBase[1] = this.state.scrollBase[0];
                    this.state.scrollBase[0] = this.state.scrollBase[0] - 1;
                }
            }
            this.canvas.playSound(6, 1);
        } else if (key == GameCanvas.keyRight || key == GameCanvas.keyNum6) {
            this.state.scrollRow = this.state.scrollRow + 1;
            this.state.scrollStep = this.state.scrollStep + 1;
            GameState.moveCount = 0;
            if (this.state.scrollRow > this.state.maxScroll) {
                this.state.scrollRow = this.state.maxScroll;
                this.state.scrollStep = 1;
            } else {
                this.state.clampScroll();
                if (this.state.scrollStep > 1) {
                    this.state.scrollStep = 1;
                    this.state.scrollBase[0] = this.state.scrollBase[1];
                    this.state.scrollBase[1] = this.state.scrollBase[1] + 1;
                }
            }
            this.canvas.playSound(6, 1);
        } else if (key == GameCanvas.keyUp || key == GameCanvas.keyNum2) {
            // Up/Down keep levelPos within levelMin..levelMax using a three-entry window levels
            // with levelStep 0..2, and moveCount counts window slides. For example, levels [4,5,6]
            // at step 2 becomes [5,6,7] on Down, still at step 2, with moveCount +1.
            this.state.levelPos = this.state.levelPos - 1;
            this.state.levelStep = this.state.levelStep - 1;
            if (this.state.levelPos < this.state.levelMin) {
                this.state.levelPos = this.state.levelMin;
                this.state.levelStep = 0;
            } else if (this.state.levelStep < 0) {
                GameState.moveCount--;
                this.state.levelStep = 0;
                this.state.levels[2] = this.state.levels[1];
                this.state.levels[1] = this.state.levels[0];
                this.state.levels[0] = this.state.levels[0] - 1;
            }
            this.canvas.playSound(6, 1);
        } else if (key == GameCanvas.keyDown || key == GameCanvas.keyNum8) {
            this.state.levelPos = this.state.levelPos + 1;
            this.state.levelStep = this.state.levelStep + 1;
            if (this.state.levelPos > this.state.levelMax) {
                this.state.levelPos = this.state.levelMax;
                this.state.levelStep = 2;
            } else if (this.state.levelStep > 2) {
                GameState.moveCount++;
                this.state.levelStep = 2;
                this.state.levels[0] = this.state.levels[1];
                this.state.levels[1] = this.state.levels[2];
                this.state.levels[2] = this.state.levels[2] + 1;
            }
            this.canvas.playSound(6, 1);
        } else if (key == GameCanvas.keyFire || key == GameCanvas.keyNum5 || key == GameCanvas.keyLeftSoftkey || key == GameCanvas.keyGameFire) {
            // Fire opens play on screen 7, and Back returns to screen 10 with sound 3.
            this.state.setScreen(7);
        } else if (key == GameCanvas.keyRightSoftkey) {
            this.state.setScreen(10);
            this.canvas.playSound(3, 1);
        }
    }

    /**
     * Screen 10: subMenu wraps within 0..2, and each move zeroes idleTicks, which tick() counts up
     * while this screen is shown. Fire goes on to screen 3, and Back goes to screen 2.
     */
    public void handleDifficulty(int key) {
        if (key == GameCanvas.keyUp || key == GameCanvas.keyNum2) {
            this.state.subMenu = this.state.subMenu - 1;
            if (this.state.subMenu < 0) {
                this.state.subMenu = 2;
            }
            this.idleTicks = 0L;
            this.canvas.playSound(6, 1);
        } else if (key == GameCanvas.keyDown || key == GameCanvas.keyNum8) {
            this.state.subMenu = this.state.subMenu + 1;
            if (this.state.subMenu > 2) {
                this.state.subMenu = 0;
            }
            this.idleTicks = 0L;
            this.canvas.playSound(6, 1);
        } else if (key == GameCanvas.keyFire || key == GameCanvas.keyNum5 || key == GameCanvas.keyLeftSoftkey || key == GameCanvas.keyGameFire) {
            this.state.setScreen(3);
            this.canvas.playSound(2, 1);
        } else if (key == GameCanvas.keyRightSoftkey) {
            this.state.setScreen(2);
            this.canvas.playSound(3, 1);
        }
    }

    /**
     * Fire quits, and Back returns to returnScreen.
     */
    public void handleExitPrompt(int key) {
        if (key == GameCanvas.keyFire || key == GameCanvas.keyNum5 || key == GameCanvas.keyLeftSoftkey || key == GameCanvas.keyGameFire) {
            // quit() sets quitting, which also ends run()'s loop.
            this.quit();
        } else if (key == GameCanvas.keyRightSoftkey) {
            this.state.setScreen(this.state.returnScreen);
        }
    }

    /**
     * optionIndex wraps within 0..3. Left sets the current option to 1 and Right sets it to 0, except
     * for option 0, where the values are reversed. Fire keeps the changes with resultCode 1, and
     * Back reverts them via restoreOptions().
     */
    public void handleOptions(int key) {
        if (key == GameCanvas.keyUp || key == GameCanvas.keyNum2) {
            this.state.optionIndex = this.state.optionIndex - 1;
            if (this.state.optionIndex < 0) {
                this.state.optionIndex = 3;
            }
            this.canvas.playSound(6, 1);
        } else if (key == GameCanvas.keyDown || key == GameCanvas.keyNum8) {
            this.state.optionIndex = this.state.optionIndex + 1;
            if (this.state.optionIndex > 3) {
                this.state.optionIndex = 0;
            }
            this.canvas.playSound(6, 1);
        } else if (key == GameCanvas.keyLeft || key == GameCanvas.keyNum4) {
            if (this.state.optionIndex == 0) {
                // Two options are read elsewhere in this class. options[2] at 1 lets
                // markConflicts() show the conflict message, and options[3] at 1 makes
                // toggleNote() keep a candidate list. For example, Left on optionIndex 3 sets
                // options[3] to 1.
                GameState.options[this.state.optionIndex] = 0;
            } else {
                GameState.options[this.state.optionIndex] = 1;
            }
            this.canvas.playSound(6, 1);
        } else if (key == GameCanvas.keyRight || key == GameCanvas.keyNum6) {
            if (this.state.optionIndex == 0) {
                GameState.options[this.state.optionIndex] = 1;
            } else {
                GameState.options[this.state.optionIndex] = 0;
            }
            this.canvas.playSound(6, 1);
        } else if (key == GameCanvas.keyFire || key == GameCanvas.keyNum5 || key == GameCanvas.keyLeftSoftkey || key == GameCanvas.keyGameFire) {
            this.state.setScreen(2);
            this.canvas.playSound(2, 1);
            this.state.finished = true;
            // Only the Fire path sets finished with resultCode 1. Back leaves finished unchanged.
            this.state.resultCode = 1;
        } else if (key == GameCanvas.keyRightSoftkey) {
            this.state.setScreen(2);
            this.canvas.playSound(3, 1);
            this.state.restoreOptions();
        }
    }

    /**
     * Up/Down page through help, with moveCount following the page. Left/Right switch between help
     * screens 5 and 6.
     */
    public void handleHelp(int key) {
        if (key == GameCanvas.keyUp || key == GameCanvas.keyNum2) {
            this.canvas.previousPage();
            // moveCount is a static also zeroed by handleStageSelect(). Here it changes on every
            // page key, whatever previousPage() and nextPage() do.
            GameState.moveCount--;
        } else if (key == GameCanvas.keyDown || key == GameCanvas.keyNum8) {
            this.canvas.nextPage();
            GameState.moveCount++;
        } else if (key == GameCanvas.keyRightSoftkey || key == GameCanvas.keyFire || key == GameCanvas.keyNum5 || key == GameCanvas.keyLeftSoftkey || key == GameCanvas.keyGameFire) {
            this.state.setScreen(2);
            this.canvas.playSound(2, 1);
        } else if (key == GameCanvas.keyLeft || key == GameCanvas.keyRight || key == GameCanvas.keyNum4 || key == GameCanvas.keyNum6) {
            if (this.state.screen == 5) {
                this.state.setScreen(6);
            } else {
                this.state.setScreen(5);
            }
        }
    }

    /**
     * Main menu. page wraps within 0..5, Fire opens the screen for that page, and Back goes to
     * screen 9.
     */
    public void handleMainMenu(int key) {
        if (key == GameCanvas.keyUp || key == GameCanvas.keyNum2) {
            this.state.page = this.state.page - 1;
            if (this.state.page < 0) {
                this.state.page = 5;
            }
            this.canvas.playSound(6, 1);
        } else if (key == GameCanvas.keyDown || key == GameCanvas.keyNum8) {
            this.state.page = this.state.page + 1;
            if (this.state.page > 5) {
                this.state.page = 0;
            }
            this.canvas.playSound(6, 1);
        } else if (key == GameCanvas.keyFire || key == GameCanvas.keyNum5 || key == GameCanvas.keyLeftSoftkey || key == GameCanvas.keyGameFire) {
            // Pages map to screens: 0 to 10, 1 to 7, 2 to 5, 3 to 4, 4 to 13, and 5 to the exit
            // prompt 9.
            switch (this.state.page) {
                case 0: {
                    this.state.setScreen(10);
                    this.canvas.playSound(2, 1);
                    break;
                }
                case 1: {
                    // Continue starts a new stage when none is in progress.
                    if (this.state.isInProgress()) {
                        // Choice 1 is the only one here that plays no sound.
                        this.state.nothingToContinue = false;
                    } else {
                        this.state.nothingToContinue = true;
                    }
                    this.state.setScreen(7);
                    break;
                }
                case 2: {
                    this.state.setScreen(5);
                    this.canvas.playSound(2, 1);
                    break;
                }
                case 3: {
                    this.state.setScreen(4);
                    this.canvas.playSound(2, 1);
                    break;
                }
                case 4: {
                    this.state.setScreen(13);
                    this.canvas.playSound(2, 1);
                    break;
                }
                case 5: {
                    this.state.setScreen(9);
                    this.canvas.playSound(2, 1);
                }
            }
        } else if (key == GameCanvas.keyRightSoftkey) {
            this.state.setScreen(9);
            this.canvas.playSound(3, 1);
        }
    }

    /**
     * Screen 13 returns to the main menu on any confirm key or Back; other keys are ignored.
     */
    public void handleSummary(int key) {
        if (key == GameCanvas.keyRightSoftkey || key == GameCanvas.keyFire || key == GameCanvas.keyNum5 || key == GameCanvas.keyLeftSoftkey || key == GameCanvas.keyGameFire) {
            this.state.setScreen(2);
            this.canvas.playSound(2, 1);
        }
    }

    /**
     * Sets quitting first so run()'s loop stops, then asks the MIDlet to be destroyed. run() calls
     * this once more after its loop ends.
     */
    public void quit() {
        this.state.quitting = true;
        GameMidlet.exit();
    }
}
