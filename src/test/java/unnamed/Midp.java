package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Sets up MicroEmulator's device and record stores so MIDP classes work in a plain JVM. */
final class Midp {
    /**
     * The device and record-store hooks are global statics, so init runs once per JVM.
     */
    private static boolean ready;
    /** Set when the MIDlet tells the emulator it has ended. */
    static boolean destroyed;
    // key codes: NUM2/8/4/6 up/down/left/right, NUM5 fire, -6/-7 left/right soft key
    static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
            RIGHT = Canvas.KEY_NUM6, FIRE = Canvas.KEY_NUM5, OK = -6, BACK = -7;

    /** Presses and releases each key, one tick each. */
    static void press(GameEngine g, int... keys) {
        // One tick per key, so each press is seen by exactly one frame.
        for (int k : keys) {
            g.keyPressed(k);
            g.keyReleased(k);
            g.tick();
        }
    }

    static void repeat(GameEngine g, int key, int n) {
        for (int i = 0; i < n; i++)
            press(g, key);
    }

    /** Holds key down for n ticks. */
    static void hold(GameEngine g, int key, int n) {
        g.keyPressed(key);
        ticks(g, n);
        g.keyReleased(key);
    }

    /** Ticks until done holds; fails after max ticks. */
    static void until(GameEngine g, int max, BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // Checked before the tick, so at most max ticks run.
            if (i == max)
                throw new AssertionError("not reached in " + max + " ticks");
            g.tick();
        }
    }

    static void ticks(GameEngine g, int n) {
        for (int i = 0; i < n; i++)
            g.tick();
    }

    /** The game on its main menu, sound off (and auto fire when it was a first start). */
    static GameEngine menu() {
        GameEngine g = start();
        // Screen 12 shows only on a first start; BACK picks auto fire.
        if (GameEngine.screenId == 12)
            press(g, BACK);
        // DOWN and FIRE answer no to sound.
        press(g, DOWN, FIRE);
        return g;
    }

    /** A first start: the saved data is gone. */
    static GameEngine fresh() throws Exception {
        init();
        // listRecordStores returns null when no store exists, and deleting would then fail.
        if (RecordStore.listRecordStores() != null)
            RecordStore.deleteRecordStore("unnamed");
        return new GameEngine();
    }

    /** Puts bytes as archive id in the test classes' folder, where ByteStream finds them. */
    static ByteStream archive(int id, int... bytes) throws Exception {
        // Narrowed to bytes so that values such as 0xFF can be written.
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) bytes[i];
        // Written to the classes root, the parent of the package folder, under the id as its name.
        try (FileOutputStream out = new FileOutputStream(new File(Midp.class.getResource("Midp.class").toURI()).getParentFile().getParent() + "/" + id)) {
            out.write(b);
        }
        return new ByteStream(id);
    }

    /** The game as the MIDlet starts it: device, record stores, then the engine. */
    static GameEngine start() {
        init();
        return new GameEngine();
    }

    static synchronized void init() {
        if (ready)
            return;
        ready = true;
        final J2SEDeviceDisplay[] display = new J2SEDeviceDisplay[1];
        final J2SEFontManager fonts = new J2SEFontManager();
        final J2SEInputMethod input = new J2SEInputMethod();
        // Only the methods the device needs get answers; the others return false or null.
        EmulatorContext context = (EmulatorContext) Proxy.newProxyInstance(Midp.class.getClassLoader(),
                new Class[] { EmulatorContext.class }, (proxy, m, args) -> {
                    switch (m.getName()) {
                    case "getDeviceDisplay": return display[0];
                    case "getDeviceFontManager": return fonts;
                    case "getDeviceInputMethod": return input;
                    case "getResourceAsStream": return Midp.class.getResourceAsStream((String) args[0]);
                    // A boolean result can't be null, so it gets FALSE.
                    default: return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        display[0] = new J2SEDeviceDisplay(context);
        J2SEDevice device = new J2SEDevice();
        device.init(context);
        DeviceFactory.setDevice(device);
        // The stores live in memory for the whole JVM, so a new GameEngine sees what the last one
        // saved; this is what the restart tests rely on.
        final RecordStoreManager stores = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Midp.class.getClassLoader(),
                new Class[] { MicroEmulator.class }, (proxy, m, args) -> {
                    switch (m.getName()) {
                    case "getRecordStoreManager": return stores;
                    case "getResourceAsStream": return Midp.class.getResourceAsStream((String) args[0]);
                    case "checkPermission": return 1;
                    // Lets the tests see that the game ended.
                    case "notifyDestroyed": destroyed = true; return null;
                    default: return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }));
    }
}
