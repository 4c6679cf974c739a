import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless host, on the 240x320 device with the record store
 * in memory, and reaches the classes that the host loaded for it by name.
 */
final class Host {
    /**
     * Set once. Later start calls in this JVM do nothing.
     */
    static MIDlet midlet;

    /**
     * Synchronized so that concurrent callers cannot launch two hosts.
     */
    static synchronized void start() {
        if (midlet == null) {
            Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "GameMIDlet"});
            // Polls instead of assuming the MIDlet is running when main returns. Only GameMIDlet
            // satisfies the check.
            until("the MIDlet runs", () -> MIDletBridge.getCurrentMIDlet() != null
                    && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMIDlet"));
            midlet = MIDletBridge.getCurrentMIDlet();
        }
    }

    static Class<?> type(String name) {
        try {
            // Looking the class up through the MIDlet's loader reaches the classes whose statics
            // the running game uses.
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        // Needed to read and write private fields.
        f.setAccessible(true);
        return f;
    }

    /** A field of an object, or a static field when target is a class name. */
    static Object get(Object target, String name) {
        try {
            // A String target always means a class name, so a String's own fields cannot be read
            // this way.
            return target instanceof String ? field(type((String) target), name).get(null)
                    : field(target.getClass(), name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int num(Object target, String name) {
        // Widens any numeric field, such as byte, short or int, to int.
        return ((Number) get(target, name)).intValue();
    }

    static void set(String cls, String name, Object value) {
        try {
            field(type(cls), name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method of an object, or a static method when target is a class name. */
    static Object call(Object target, String name, Object... args) {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        // Walks up the superclasses. The first match by name and argument count wins, and
        // parameter types are not checked, so equal-arity overloads are ambiguous.
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof String ? null : target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    static void until(String what, BooleanSupplier condition) {
        // Gives up after 30 seconds, polling every 10 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void frames(int n) {
        // Counts frames by GameUtils.tick, waiting until at least n more ticks have passed.
        int end = num("GameUtils", "tick") + n;
        until(n + " frames", () -> num("GameUtils", "tick") >= end);
    }

    /** Waits until no transition or loading screen swallows input. */
    static void settle() {
        until("the screen settles", () -> num("Assets", "event") == 0 && !(Boolean) get("Assets", "loading"));
        // Two extra frames let the settled state reach the loop before input is sent.
        frames(2);
    }

    /** Holds a key for the given frames, as the host sends it to the canvas. */
    static void hold(int code, int frames) {
        // Settling first keeps a transition or loading screen from swallowing the key.
        settle();
        Object canvas = get("Assets", "instance");
        call(canvas, "keyPressed", code);
        frames(frames);
        // The release waits for the given frames, so the loop sees the key held. Two more frames
        // let it process the release.
        call(canvas, "keyReleased", code);
        frames(2);
    }

    static void key(int code) {
        hold(code, 2);
    }

    static void touch(int x, int y) {
        settle();
        Object canvas = get("Assets", "instance");
        call(canvas, "pointerPressed", x, y);
        frames(2);
        call(canvas, "pointerReleased", x, y);
        frames(2);
    }

    static Object screen() {
        return get("Assets", "currentScreen");
    }

    static void untilScreen(String name) {
        until("screen " + name, () -> screen() != null && screen().getClass().getName().equals(name));
    }

    /** Starts the game and waits for the sound prompt's two buttons. */
    static void toSoundPrompt() {
        start();
        // The sound prompt is recognised by the two buttons it shows.
        until("the sound prompt", () -> ((Object[]) get("Assets", "buttons")).length == 2);
    }

    /** Int k of record store record id, as saveData wrote it. */
    static int recordInt(int id, int k) {
        byte[] b = (byte[]) call("GameUtils", "loadRecord", id);
        // Big-endian. The first byte keeps its sign, and the others are masked so negative bytes
        // do not sign-extend. For example, bytes 0, 0, 1, 2 give 258.
        return (b[4 * k] << 24) | ((b[4 * k + 1] & 255) << 16) | ((b[4 * k + 2] & 255) << 8) | (b[4 * k + 3] & 255);
    }

    /** Byte j of record 0, stored after its four ints. */
    static int recordByte(int j) {
        // Four 4-byte ints come first, so byte j is at 16 + j. The result is a signed byte.
        return ((byte[]) call("GameUtils", "loadRecord", 0))[16 + j];
    }

    /** The colour of one pixel of an image, without its alpha. */
    static int pixel(Image img, int x, int y) {
        int[] px = new int[1];
        img.getRGB(px, 0, 1, x, y, 1, 1);
        // Masking drops the alpha byte.
        return px[0] & 0xFFFFFF;
    }
}
