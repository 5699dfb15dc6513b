/*
 * Creates one GameEngine the first time the MIDlet starts, runs it on its own thread and shows it.
 * Pause and destroy only set the engine's static pauseRequested and running flags.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;
import javax.microedition.lcdui.Display;

public class GameMIDlet extends SDKMIDlet {
    private GameEngine canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameEngine();
            canvas.setFullScreenMode(true);
            new Thread(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
        GameEngine.pauseRequested = true;
    }

    protected void destroyApp(boolean unconditional) {
        GameEngine.running = false;
    }
}
