// Stand-in for the maker's SDK base MIDlet, which is not available: only the members the game calls.
package com.ea.sdk;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class SDKMIDlet extends MIDlet {
    private static SDKMIDlet running;

    protected SDKMIDlet() {
        running = this;
    }

    /** Ends the application. */
    public static void c() {
        try {
            running.destroyApp(true);
        } catch (MIDletStateChangeException e) {
        }
        running.notifyDestroyed();
    }
}
