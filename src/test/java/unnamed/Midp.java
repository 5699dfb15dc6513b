package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.util.MemoryRecordStoreManager;

/** Sets up MicroEmulator's device and record stores so MIDP classes work in a plain JVM. */
final class Midp {
    private static boolean ready;

    /** Puts bytes on the class path as archive id, where ByteStream finds them. */
    static ByteStream archive(int id, int... bytes) throws Exception {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) bytes[i];
        try (FileOutputStream out = new FileOutputStream(new File(Midp.class.getResource("/1").toURI()).getParentFile() + "/" + id)) {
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
        EmulatorContext context = (EmulatorContext) Proxy.newProxyInstance(Midp.class.getClassLoader(),
                new Class[] { EmulatorContext.class }, (proxy, m, args) -> {
                    switch (m.getName()) {
                    case "getDeviceDisplay": return display[0];
                    case "getDeviceFontManager": return fonts;
                    case "getResourceAsStream": return Midp.class.getResourceAsStream((String) args[0]);
                    default: return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        display[0] = new J2SEDeviceDisplay(context);
        J2SEDevice device = new J2SEDevice();
        device.init(context);
        DeviceFactory.setDevice(device);
        final RecordStoreManager stores = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Midp.class.getClassLoader(),
                new Class[] { MicroEmulator.class }, (proxy, m, args) -> {
                    switch (m.getName()) {
                    case "getRecordStoreManager": return stores;
                    case "getResourceAsStream": return Midp.class.getResourceAsStream((String) args[0]);
                    case "checkPermission": return 1;
                    default: return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }));
    }
}
