/*
 * UP from the first menu item wraps to Exit, FIRE opens the exit question (screen 9), and FIRE
 * there sets quitting and the emulator no longer runs this MIDlet.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends MidletTestCase {

    @Test
    public void exitQuestionFireQuitsTheMidlet() throws Exception {
        this.mainMenu();
        this.press(UP, FIRE);
        assertEquals(9, this.state.screen);
        this.press(FIRE);
        assertTrue(this.state.quitting);
        assertNotSame(this.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
