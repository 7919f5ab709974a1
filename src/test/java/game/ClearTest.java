/*
 * Drives the running MIDlet by key presses from a solved grid to the finish screen (11), the
 * reward board (12) and the records screen (13), and also calls clearStage and levelFor directly.
 * All tests share the GameState the harness started, so each scenario first writes the stage
 * records it needs.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class ClearTest extends MidletTestCase {

    /** Plays stage index to its clear message, with the given number of stages cleared before. */
    void clearStage(int index, int clearedBefore) throws Exception {
        for (int i = 0; i < GameState.STAGES; ++i) {
            // Prior clears are written as "1", so they count toward level and completion but not
            // toward averageTime.
            this.state.stageRecords[i] = i < clearedBefore ? "1" : "0";
        }
        // Matches levelIndex to the prior clears, so the finish screen compares against the right
        // level.
        this.state.levelIndex = this.state.levelFor(clearedBefore);
        // index / 40 is the stage's difficulty, so index 45 lies in difficulty 1.
        this.openStage(index / 40, index);
        this.press(FIRE);
        this.fillGrid();
    }

    /** Makes the reward board's next pick win (true) or lose (false). */
    void seedPick(boolean win) {
        long seed = 0L;
        // Tries seeds 0, 1, 2 and so on until a fresh Random's first nextInt, taken absolute and
        // modulo 12, is above 5 exactly when a win is wanted; indexes 6 to 11 of rewardSequence
        // are the item entries.
        while ((Math.abs(new Random(seed).nextInt()) % 12 > 5) != win) {
            ++seed;
        }
        GameLoop.random = new Random(seed);
    }

    @Test
    public void clearStopsTheClockAndOpensTheFinish() throws Exception {
        this.clearStage(45, 10);
        assertTrue(this.state.busy);
        assertEquals(2, this.state.subState);
        long ticks = this.state.elapsedTicks;
        // Half a second with no tick change shows that the clear stopped the clock.
        Thread.sleep(500L);
        assertEquals(ticks, this.state.elapsedTicks);
        this.press(FIRE);
        assertEquals(11, this.state.screen);
        assertFalse(this.state.treasureUsed);
        // 11 clears stay below the threshold of 30, so level 1 is kept.
        assertFalse(this.state.levelUp);
        // The ten prior "1" records hold no time, so the average is stage 45's own.
        assertEquals(this.state.recordSeconds(this.state.stageRecords[45]), this.state.averageSeconds);
    }

    @Test
    public void finishScreenRunsTheLevelUp() throws Exception {
        // 2 prior clears plus this one reach the threshold of 3, moving the level from 0 to 1.
        this.clearStage(5, 2);
        this.press(FIRE);
        assertTrue(this.state.levelUp);
        assertEquals(0, this.state.levelIndex);
        assertEquals(1, this.state.nextLevelIndex);
        // Waits up to 3 s for the level-up animation to move the middle icon.
        for (int i = 0; i < 150 && this.state.iconPositions[1][1] == 0; ++i) {
            Thread.sleep(20L);
        }
        assertEquals(1, this.state.levelUpPhase);
        assertTrue(this.state.iconPositions[1][1] < 0);
        this.digit(3);
        assertEquals(12, this.state.screen);
        // levelIndex catches up only when setScreen leaves screen 11.
        assertEquals(1, this.state.levelIndex);
    }

    @Test
    public void rewardBoardPicksThenSavesProgress() throws Exception {
        this.clearStage(6, 0);
        // With one clear there is no level up, so two FIREs go past the finish screen to the
        // board.
        this.press(FIRE, FIRE);
        assertEquals(12, this.state.screen);
        this.press(RIGHT, DOWN);
        assertArrayEquals(new int[]{1, 0}, this.state.offsets);
        this.press(LEFT, DOWN, DOWN);
        assertArrayEquals(new int[]{0, 2}, this.state.offsets);
        this.seedPick(true);
        int[] counts = (int[])this.state.itemCounts.clone();
        this.press(FIRE);
        assertTrue(this.state.rolling);
        int kind = this.state.rewardSequence[this.state.pickIndex];
        ++counts[kind];
        assertArrayEquals(counts, this.state.itemCounts);
        String record = this.state.stageRecords[6];
        this.press(FIRE);
        assertEquals(3, this.state.screen);
        // The progress save runs on the GameState thread, so the test polls record 2 until the won
        // kind's count is stored.
        for (int i = 0; i < 100 && GameCanvas.readRecordSafe("sudoku", 2)[kind] != counts[kind]; ++i) {
            Thread.sleep(20L);
        }
        // a restart reads them back
        this.state.stageRecords[6] = "0";
        // Wiping the in-memory values shows that load restores both from the store.
        this.state.itemCounts = new int[4];
        this.state.load();
        assertEquals(record, this.state.stageRecords[6]);
        assertArrayEquals(counts, this.state.itemCounts);
    }

    @Test
    public void recordsScreenShowsCompletionAndAverage() throws Exception {
        this.clearStage(30, 29);
        // "010" is 0 h 1 min 0 s, a timed record of 60 s beside stage 30's.
        this.state.stageRecords[0] = "010";
        this.press(FIRE, FIRE);
        this.mainMenu();
        this.press(UP, UP, FIRE);
        assertEquals(13, this.state.screen);
        // 30 of 120 stages cleared is 25 percent, and 30 clears reach level 2.
        assertEquals(25, this.state.completionPercent);
        assertEquals((60L + this.state.recordSeconds(this.state.stageRecords[30])) / 2L, this.state.averageSeconds);
        assertEquals("Skilled", this.state.levelNames[this.state.levelIndex]);
    }

    @Test
    public void bestCleanTimeIsKeptAndHelpedClearsNeverReplaceIt() throws Exception {
        this.state.stageIndex = 8;
        this.state.stageRecords[8] = "0";
        this.state.treasureUsed = true;
        this.state.clearStage();
        assertEquals("1", this.state.stageRecords[8]);
        this.state.treasureUsed = false;
        // At five ticks per second this is 3723 s, stored as 1, 2, 3.
        this.state.elapsedTicks = 5L * (3600 + 2 * 60 + 3);
        this.state.clearStage();
        String record = this.state.stageRecords[8];
        assertEquals(3, record.length());
        assertEquals(1, this.state.parseNumber(record.substring(0, 1)));
        assertEquals(2, this.state.parseNumber(record.substring(1, 2)));
        assertEquals(3, this.state.parseNumber(record.substring(2, 3)));
        // One second slower does not replace the record.
        this.state.elapsedTicks += 5L;
        this.state.clearStage();
        assertEquals(record, this.state.stageRecords[8]);
        this.state.treasureUsed = true;
        // A helped clear, however fast, leaves the stored time alone.
        this.state.elapsedTicks = 5L;
        this.state.clearStage();
        assertEquals(record, this.state.stageRecords[8]);
        this.state.treasureUsed = false;
        // 3599 s beats 3723 s and uses the largest minute and second values.
        this.state.elapsedTicks = 5L * (59 * 60 + 59);
        this.state.clearStage();
        assertEquals(59 * 60 + 59, this.state.recordSeconds(this.state.stageRecords[8]));
    }

    @Test
    public void levelChangesExactlyAtItsThreshold() {
        assertEquals(0, this.state.levelFor(2));
        assertEquals(1, this.state.levelFor(3));
        assertEquals(1, this.state.levelFor(29));
        assertEquals(2, this.state.levelFor(30));
        assertEquals(4, this.state.levelFor(GameState.STAGES));
    }

    @Test
    public void losingPickLeavesTheCounts() throws Exception {
        this.state.setScreen(12);
        this.seedPick(false);
        int[] counts = (int[])this.state.itemCounts.clone();
        this.press(FIRE);
        assertTrue(this.state.rolling);
        // A losing pick lands on 4, which adds to no count.
        assertEquals(4, this.state.rewardSequence[this.state.pickIndex]);
        assertArrayEquals(counts, this.state.itemCounts);
    }
}
