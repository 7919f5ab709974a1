package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless mode inside the test's JVM (one JVM per test class)
 * and presses keys on its canvas, as the phone does.
 */
public abstract class MidletTestCase {
    // MicroEmulator's key codes
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int STAR = 42;

    GameMidlet midlet;
    GameState state;

    @Before
    public void startMidlet() throws Exception {
        // The MIDlet starts once per JVM, and later tests in the class reuse the same instance and
        // its state.
        if (GameMidlet.instance == null) {
            Headless.main(new String[]{"--usesystemclassloader", "game.GameMidlet"});
        }
        // Waits up to 10 s for the state thread to finish loading.
        for (int i = 0; i < 500 && (GameMidlet.instance == null || !GameMidlet.instance.state.ready); ++i) {
            Thread.sleep(20L);
        }
        this.midlet = GameMidlet.instance;
        this.state = this.midlet.state;
    }

    void press(int... keys) {
        for (int i = 0; i < keys.length; ++i) {
            // Keys are handled on the calling thread, so the state changes before press returns;
            // only saves need polling.
            this.midlet.canvas.keyPressed(keys[i]);
        }
    }

    void digit(int d) {
        // Digit keys use the ASCII codes of '0' to '9'.
        this.press(48 + d);
    }

    void waitScreen(int screen) throws Exception {
        for (int i = 0; i < 250 && this.state.screen != screen; ++i) {
            Thread.sleep(20L);
        }
        assertEquals(screen, this.state.screen);
    }

    /** Main menu, from the title on the first call. */
    void mainMenu() throws Exception {
        if (this.state.screen <= 1) {
            this.waitScreen(1);
            this.press(FIRE);
        } else {
            this.state.setScreen(2);
        }
        this.waitScreen(2);
        while (this.state.page != 0) {
            this.press(UP);
        }
    }

    /** Main menu, New Game, the difficulty, then the stage list's row for stage index. */
    void openStage(int difficulty, int index) throws Exception {
        this.mainMenu();
        this.press(FIRE);
        while (this.state.subMenu != difficulty) {
            this.press(DOWN);
        }
        this.press(FIRE);
        // The list shows 20 stages a page, so stage index sits on page index / 20.
        while (this.state.scrollRow != index / 20) {
            this.press(RIGHT);
        }
        while (this.state.levelPos != index) {
            this.press(DOWN);
        }
        this.press(FIRE);
        assertEquals(7, this.state.screen);
        assertEquals(index, this.state.stageIndex);
    }

    /** Moves the cursor with the joystick. */
    void moveTo(int row, int col) {
        while (this.state.cursorRow != row) {
            this.press(this.state.cursorRow < row ? DOWN : UP);
        }
        while (this.state.cursorCol != col) {
            this.press(this.state.cursorCol < col ? RIGHT : LEFT);
        }
    }

    int[] firstOpenCell() {
        for (int k = 0; k < 81; ++k) {
            if (GameState.givens[k / 9][k % 9] == 0 && this.state.cells[k / 9][k % 9][0] == 0) {
                return new int[]{k / 9, k % 9};
            }
        }
        return null;
    }

    /** Types the solution into every open cell that is not yet right. */
    void fillGrid() {
        for (int k = 0; k < 81; ++k) {
            int r = k / 9;
            int c = k % 9;
            // Givens and cells already right are skipped, because typing the same number again
            // takes it back.
            if (GameState.givens[r][c] != 0 || this.state.cells[r][c][0] == GameState.solution[r][c]) continue;
            this.moveTo(r, c);
            this.digit(GameState.solution[r][c]);
        }
    }

    /** Draws the current screen as the canvas does, on blank square images in place of the art. */
    void draw(int size) throws Exception {
        // The canvas indexes up to 91 images, and blank ones let drawFrame run without the art.
        Image[] images = new Image[91];
        for (int i = 0; i < images.length; ++i) {
            images[i] = Image.createImage(size, size);
        }
        GameCanvas.images = images;
        this.midlet.canvas.drawFrame(Image.createImage(240, 260).getGraphics());
    }
}
