/*
 * Walks the splash, title, main menu, help, options, new game and records screens by key presses
 * on the running MIDlet, checking screen numbers and the state each screen sets up. Option changes
 * are also checked against the record store that the GameState thread writes.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest extends MidletTestCase {

    @Test
    public void splashThenTitleThenAnyKeyToMenu() throws Exception {
        this.state.setScreen(0);
        long start = System.currentTimeMillis();
        this.waitScreen(1);
        // The title comes no sooner than one second after the splash.
        assertTrue(System.currentTimeMillis() - start >= 1000L);
        this.digit(7);
        assertEquals(2, this.state.screen);
        assertEquals(6, this.state.menuItems.length);
    }

    @Test
    public void plainImageListLoadsEachFile() throws Exception {
        GameCanvas.setImageFiles(new String[]{"file://blank.png", "file://blank.png"});
        // With a plain file list each entry becomes one image, and blank.png is 3 pixels wide.
        this.midlet.canvas.preloadImages(new int[]{1});
        assertEquals(2, GameCanvas.images.length);
        assertEquals(3, GameCanvas.images[1].getWidth());
        // Puts the data-file list back for later tests.
        GameCanvas.setImageFiles(new String[]{"data://res.dat"});
    }

    @Test
    public void menuWrapsAndBackAsksToExit() throws Exception {
        this.mainMenu();
        // UP from the first of six items wraps to index 5; two DOWNs then wrap through 0 to 1.
        this.press(UP);
        assertEquals(5, this.state.page);
        this.press(DOWN, DOWN);
        assertEquals(1, this.state.page);
        this.press(SOFT_RIGHT);
        assertEquals(9, this.state.screen);
        this.press(SOFT_RIGHT);
        assertEquals(2, this.state.screen);
    }

    @Test
    public void helpPagesScrollAndSwitch() throws Exception {
        this.mainMenu();
        this.press(DOWN, DOWN, FIRE);
        assertEquals(5, this.state.screen);
        // Drawing lays out the help text, which sets the line counts the scroll checks use.
        this.draw(100);
        assertTrue(GameCanvas.lineCount > GameCanvas.linesPerPage);
        // Key 8 scrolls down by one page of lines, and UP scrolls back.
        this.digit(8);
        assertEquals(GameCanvas.linesPerPage, GameCanvas.scrollOffset);
        this.press(UP);
        assertEquals(0, GameCanvas.scrollOffset);
        this.press(RIGHT);
        assertEquals(6, this.state.screen);
        this.press(LEFT);
        assertEquals(5, this.state.screen);
        this.press(SOFT_RIGHT);
        assertEquals(2, this.state.screen);
    }

    @Test
    public void optionsOkSavesAndBackReverts() throws Exception {
        this.mainMenu();
        this.press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(4, this.state.screen);
        // Three DOWNs reach Candidates, and LEFT turns it from 0 to 1.
        this.press(DOWN, DOWN, DOWN, LEFT);
        assertEquals(1, GameState.options[3]);
        this.press(SOFT_LEFT);
        assertEquals(2, this.state.screen);
        // The options save runs on the GameState thread, so the test waits for record 0 to hold
        // its four bytes.
        for (int i = 0; i < 100 && GameCanvas.readRecordSafe("sudoku", 0).length != 4; ++i) {
            Thread.sleep(20L);
        }
        Thread.sleep(100L);
        // a restart loads them from the record store
        GameState.options[3] = 0;
        this.state.load();
        assertEquals(1, GameState.options[3]);
        // saving again overwrites the record and adds none
        int records = RecordStore.openRecordStore("sudoku", false).getNumRecords();
        this.state.save(1);
        assertEquals(records, RecordStore.openRecordStore("sudoku", false).getNumRecords());

        this.press(FIRE);
        // Changes Candidates and Sound without confirming; SOFT_RIGHT then brings back the saved
        // values.
        this.press(RIGHT, UP, UP, UP, LEFT);
        assertEquals(0, GameState.options[3]);
        assertEquals(0, GameState.options[0]);
        this.press(SOFT_RIGHT);
        assertEquals(1, GameState.options[3]);
        assertEquals(1, GameState.options[0]);
    }

    @Test
    public void newGameChoosesDifficultyThenList() throws Exception {
        this.mainMenu();
        this.press(FIRE);
        assertEquals(10, this.state.screen);
        this.press(DOWN, DOWN);
        this.press(FIRE);
        assertEquals(3, this.state.screen);
        // Two DOWNs pick difficulty 2, whose list opens on page 4 at stage 80.
        assertEquals(80, this.state.levelPos);
        this.press(SOFT_RIGHT);
        assertEquals(10, this.state.screen);
        this.press(SOFT_RIGHT);
        assertEquals(2, this.state.screen);
    }

    @Test
    public void recordsOnFreshStore() throws Exception {
        this.mainMenu();
        // Two UPs from the first item wrap to Records, index 4.
        this.press(UP, UP, FIRE);
        assertEquals(13, this.state.screen);
        assertEquals(0, this.state.completionPercent);
        assertEquals(0L, this.state.averageSeconds);
        this.press(SOFT_RIGHT);
        assertEquals(2, this.state.screen);
    }
}
