/*
 * Entry point that creates the model, canvas and loop, links them together, starts them once and
 * shows the canvas. Pausing during play moves to the pause menu, and exit() ends the MIDlet
 * through the static instance.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet
extends MIDlet {
    /**
     * Set by the constructor so that the static exit() can reach the running MIDlet.
     */
    public static GameMidlet instance;
    public GameCanvas canvas = new GameCanvas();
    public GameLoop loop = new GameLoop();
    public GameState state = new GameState();
    private boolean firstRun = true;

    public GameMidlet() {
        instance = this;
    }

    public void startApp() {
        // startApp() can run again after a pause, so the wiring happens only once, and a Thread
        // can be started only once.
        if (this.firstRun) {
            this.state.canvas = this.canvas;
            this.state.loop = this.loop;
            this.state.midlet = this;
            this.state.start();
            this.canvas.state = this.state;
            this.canvas.loop = this.loop;
            this.loop.state = this.state;
            this.loop.canvas = this.canvas;
            // All links are set before the thread starts, since tick() reads state and canvas on
            // its first pass.
            this.loop.start();
            this.firstRun = false;
            this.state.setScreen(0);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    public void pauseApp() {
        // A running stage goes to the pause menu, so its clock stops while the MIDlet is hidden.
        if (this.state.screen == 7) {
            this.state.setScreen(8);
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exit() {
        instance.notifyDestroyed();
    }
}
