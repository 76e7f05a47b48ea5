package unnamed;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Test helper: runs the real MIDlet in MicroEmulator --headless inside the test's JVM, presses
 * keys as a user does and reads the game's state. The MIDlet's classes are loaded by the
 * emulator's own class loader, so the game's fields are read by reflection.
 */
public class Phone {
    /**
     * These are key codes for the emulated device. StartTest also passes '2', which arrives as the
     * plain digit code.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    MIDlet midlet;
    Class<?> game;

    /** Starts the MIDlet on empty record stores and waits until it shows the title screen. */
    static Phone start() throws Exception {
        Path stores = Paths.get(System.getProperty("user.home"), ".microemulator");
        if (Files.exists(stores)) {
            try (Stream<Path> files = Files.walk(stores)) {
                // Reverse order deletes children before their folder, because a folder that is not
                // empty is not deleted.
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        return restart();
    }

    /** Starts the MIDlet again, keeping the record stores, and waits for the title screen. */
    static Phone restart() throws Exception {
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        // Headless.main runs on its own thread, and as a daemon it does not keep the JVM alive.
        // "--rms file" keeps the record stores under user.home, so a restart sees the saves.
        Thread t = new Thread(() -> Headless.main(new String[] {"--headless", "--logCallLocation", "false",
                "--rms", "file", "--resizableDevice", "176", "208", "unnamed.RealFootball", "--propertiesjad", "RealFootball.jad"}));
        t.setDaemon(true);
        t.start();
        Phone p = new Phone();
        // The old MIDlet can still be current for a while. This waits up to 200 × 50 ms = 10 s for
        // a new RealFootball.
        for (int i = 0; i < 200 && (p.midlet == old || p.midlet == null || !p.midlet.getClass().getName().equals("unnamed.RealFootball")); i++) {
            Thread.sleep(50);
            p.midlet = MIDletBridge.getCurrentMIDlet();
        }
        // A Game loaded by the test's loader would be a separate class with separate statics.
        p.game = p.midlet.getClass().getClassLoader().loadClass("unnamed.Game");
        // menuScreen 209 is the title screen.
        p.waitFor("menuScreen", 209);
        // The title ignores keys for its first 15 frames.
        Thread.sleep(1500);
        return p;
    }

    Field field(String name) throws Exception {
        Field f = game.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A field of Game, static or of the running instance. */
    Object get(String name) throws Exception {
        // Field.get ignores its argument for a static field, so this reads static and instance
        // fields alike.
        return field(name).get(field("instance").get(null));
    }

    int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    void set(String name, Object value) throws Exception {
        field(name).set(field("instance").get(null), value);
    }

    /** Waits up to 20 seconds for an int field to take a value. */
    void waitFor(String name, int value) throws Exception {
        // The instance is still null while the game starts, so num is only read once it exists.
        for (int i = 0; i < 400 && (field("instance").get(null) == null || num(name) != value); i++) {
            Thread.sleep(50);
        }
        if (num(name) != value) {
            throw new AssertionError(name + " is " + num(name) + ", not " + value);
        }
    }

    /** Presses and releases keys, each held for three frames of 50 ms. */
    void press(int... codes) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        for (int code : codes) {
            display.keyPressed(code);
            Thread.sleep(150);
            display.keyReleased(code);
            Thread.sleep(150);
        }
    }

    /** The screen's ARGB pixels, 176 x 208. */
    static int[] screen() throws Exception {
        // The display is reached by reflection, so only its runtime class needs getDisplayImage
        // and getData.
        Object image = DeviceFactory.getDevice().getDeviceDisplay().getClass()
                .getMethod("getDisplayImage").invoke(DeviceFactory.getDevice().getDeviceDisplay());
        return (int[]) image.getClass().getMethod("getData").invoke(image);
    }
}
