package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/** Starts the suite in MicroEmulator in this JVM and presses its keys as a player does. */
public final class SuiteHarness {
    /**
     * Key codes the host's device passes for the soft keys, the fire key and the arrows.
     */
    public static final int SOFT1 = -6, SOFT2 = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    public static final String MIDLET = "net.ixtalio.casinomachines.CasinoMachines";

    public static MIDlet midlet;
    /** URLs the suite handed to platformRequest since answerPlatformRequests. */
    public static final List<String> requests = new ArrayList<String>();
    /** Record stores live in files under this id, so they outlast a restart in the same JVM. */
    private static final String STORES = "test" + System.nanoTime();

    /** Starts the suite with empty record stores and the given JAD lines ("Name: value"). */
    public static MIDlet start(String... jadLines) throws Exception {
        restart(jadLines);
        // listRecordStores gives null when there are no stores, hence the null check.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
        return midlet;
    }

    /** Starts the suite again, keeping the record stores, and waits for its splash screen. */
    public static MIDlet restart(String... jadLines) throws Exception {
        File jad = File.createTempFile("suite", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        // The MIDlet-1 entry is the name, an empty icon and the MIDlet class.
        out.write("MIDlet-1: Casino Machines, , " + MIDLET + "\nMIDlet-Name: Casino Machines\n"
                + "MIDlet-Vendor: Example Studio\n");
        for (String line : jadLines) {
            out.write(line + "\n");
        }
        out.close();
        // Must run before the host starts, or the suite's constructor cannot find its resources.
        currentFromConstruction();
        Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml",
            "--rms", "file", "--id", STORES,
            MIDLET, "--propertiesjad", jad.getPath()});
        midlet = MIDletBridge.getCurrentMIDlet();
        // State 0 of the main menu is the splash.
        waitFor(MainMenuScreen.class);
        return midlet;
    }

    /** From the splash or the main menu, opens slots (game 1) or video poker (game 2). */
    public static Displayable openGame(int game) throws Exception {
        MainMenuScreen menu = (MainMenuScreen) waitFor(MainMenuScreen.class);
        // From the splash, FIRE opens the menu with slots (state 1) selected, and DOWN moves to
        // game 2.
        if ((Integer) get(menu, "state") == 0) {
            press(FIRE);
        }
        if ((Integer) get(menu, "state") != game) {
            press(DOWN);
        }
        press(FIRE);
        return waitFor(game == 1 ? SlotMachineScreen.class : GameScreen.class);
    }

    /**
     * The host finds resources through the class of its current MIDlet, which it sets only at
     * startApp, while the suite starts loading from its constructor. The host is made to take a
     * suite as current when it registers it, at the start of its constructor.
     */
    @SuppressWarnings("unchecked")
    private static void currentFromConstruction() throws Exception {
        Map<Object, Object> contexts = (Map<Object, Object>) get(MIDletBridge.class, "midletContexts");
        // Already swapped in by an earlier start, so it is not wrapped again.
        if (contexts instanceof Registering) {
            return;
        }
        Registering registering = new Registering();
        // Keeps the contexts the host already holds.
        registering.putAll(contexts);
        set(MIDletBridge.class, "midletContexts", registering);
    }

    private static final class Registering extends WeakHashMap<Object, Object> {
        public Object put(Object key, Object value) {
            // Matched by class name. Other keys are stored unchanged.
            if (key.getClass().getName().equals(MIDLET)) {
                MIDletBridge.setCurrentMIDlet((MIDlet) key);
            }
            return super.put(key, value);
        }
    }

    public static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until a screen of the class is current and returns it. */
    public static Displayable waitFor(final Class<?> screen) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isInstance(current());
            }
        });
        return current();
    }

    /** Waits up to fifteen seconds for the condition. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 1500 checks 10 ms apart make fifteen seconds. Past that, the current screen is reported.
        for (int i = 0; i < 1500; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out on " + current());
    }

    /** Waits until the field of the target holds the value. */
    public static void waitFor(final Object target, final String field, final Object value) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The value must be boxed as the field is, since an Integer never equals a Long. A
                // null value throws.
                return value.equals(get(target, field));
            }
        });
    }

    /** Presses and releases each key through the host's display and waits until they are handled. */
    public static void press(int... keyCodes) throws Exception {
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        Display display = Display.getDisplay(midlet);
        for (int keyCode : keyCodes) {
            access.keyPressed(keyCode);
            access.keyReleased(keyCode);
            final CountDownLatch handled = new CountDownLatch(1);
            // Runs after the queued key events, so the latch marks them handled. After two seconds
            // it goes on regardless.
            display.callSerially(new Runnable() {
                public void run() {
                    handled.countDown();
                }
            });
            handled.await(2, TimeUnit.SECONDS);
        }
    }

    /** Holds a key down for the given time, as a player scrolling a list does. */
    public static void hold(int keyCode, long millis) throws Exception {
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        access.keyPressed(keyCode);
        Thread.sleep(millis);
        access.keyReleased(keyCode);
        // Gives the release time to be handled.
        Thread.sleep(50);
    }

    /** Paints the current screen into an image, as the host does. */
    public static Image paint() {
        // The size of the device's screen. The current screen must be a BaseCanvas.
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        ((BaseCanvas) current()).paint(g);
        return image;
    }

    /** Makes the host answer platformRequest with the value, or throw it when it is an exception. */
    public static void answerPlatformRequests(final Object answer) {
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        requests.clear();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
            SuiteHarness.class.getClassLoader(), new Class<?>[] {MicroEmulator.class},
            (proxy, method, args) -> {
                if (method.getName().equals("platformRequest")) {
                    requests.add((String) args[0]);
                    if (answer instanceof RuntimeException) {
                        throw (RuntimeException) answer;
                    }
                    return answer;
                }
                try {
                    return method.invoke(host, args);
                } catch (InvocationTargetException e) {
                    // Throws the host's own exception rather than the reflection wrapper.
                    throw e.getCause();
                }
            }));
    }

    public static Object get(Object target, String name) throws Exception {
        // A Class as target means a static field.
        return field(target, name).get(target instanceof Class ? null : target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        // Walks up to Object. The exception thrown is the one from the topmost class.
        for (Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass(); ; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
