/*
 * Checks the suite as a whole: the splash and main menu, the tiled-box drawing helper, shutdown
 * through Exit, and how JAD settings are read. Each test begins with start, so each has empty
 * record stores.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.SuiteHarness.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The suite as the host starts and ends it. */
public class SuiteTest {
    @Test
    public void splashThenAnyKeyOpensTheMainMenu() throws Exception {
        // The splash is state 0, and any key, here RIGHT, moves to state 1.
        start();
        MainMenuScreen menu = (MainMenuScreen) current();
        paint();
        assertEquals(0, get(menu, "state"));
        press(RIGHT);
        assertEquals(1, get(menu, "state"));
        paint();

        // Start lights the top half of a selector smaller than the screen, and Exit stays unlit.
        set(menu, "selectorOnImage", filled(200, 120));
        set(menu, "selectorOffImage", Image.createImage(200, 120));
        // Pixel (120, 130) is on Start's selector and (120, 190) on Exit's. The test waits because
        // the selector may take frames to light up, and the masks drop the alpha byte.
        final int[] rgb = new int[2];
        waitUntil(() -> {
            Image shot = paint();
            shot.getRGB(rgb, 0, 1, 120, 130, 1, 1);
            shot.getRGB(rgb, 1, 1, 120, 190, 1, 1);
            return (rgb[0] & 0xFFFFFF) == 0xFF0000;
        });
        assertEquals(0xFFFFFF, rgb[1] & 0xFFFFFF);
        // DOWN moves to state 2, the second game.
        press(DOWN);
        assertEquals(2, get(menu, "state"));
        paint();
    }

    /**
     * A solid red image, used as a selector or as a one-pixel tile.
     */
    static Image filled(int width, int height) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, width, height);
        return image;
    }

    @Test
    public void aTiledBoxFillsItsInsideUpToTheBorderAndKeepsToTheCallersClip() throws Exception {
        start();
        // A new mutable image starts white, so an unfilled pixel reads 0xFFFFFF.
        Image boxes = Image.createImage(40, 80);
        Graphics g = boxes.getGraphics();
        DrawUtil.drawAnchoredTiledBox(g, 0, 0, 40, 40, Graphics.TOP | Graphics.LEFT, filled(1, 1));
        g.setClip(0, 40, 40, 10);
        DrawUtil.drawAnchoredTiledBox(g, 0, 40, 40, 40, Graphics.TOP | Graphics.LEFT, filled(1, 1));
        int[] rgb = new int[3];
        // (36, 20) and (20, 36) lie inside the first box near its right and bottom edges, so both
        // must be filled. (20, 60) lies outside the 10-pixel clip of the second box, so it stays
        // white.
        boxes.getRGB(rgb, 0, 1, 36, 20, 1, 1);
        boxes.getRGB(rgb, 1, 1, 20, 36, 1, 1);
        boxes.getRGB(rgb, 2, 1, 20, 60, 1, 1);
        assertEquals(0xFF0000, rgb[0] & 0xFFFFFF);
        assertEquals(0xFF0000, rgb[1] & 0xFFFFFF);
        assertEquals(0xFFFFFF, rgb[2] & 0xFFFFFF);
    }

    @Test
    public void exitDestroysTheSuiteAndStopsTheRepaintThread() throws Exception {
        start();
        Thread repaint = (Thread) get(midlet, "repaintThread");
        assertTrue(repaint.isAlive());

        // A frame that fails still takes its frame delay.
        final int[] frames = {0};
        Displayable menu = current();
        // Replaces the current screen with one whose update always throws.
        Display.getDisplay(midlet).setCurrent(new BaseCanvas() {
            public void renderContent(Graphics g, int width, int height) {
            }

            public void update() {
                frames[0]++;
                throw new IllegalStateException("a failing frame");
            }
        });
        Thread.sleep(400);
        // Under 40 frames in 400 ms means each frame, even a failing one, still waits about 10 ms
        // or more.
        assertTrue(frames[0] > 0 && frames[0] < 40);
        Display.getDisplay(midlet).setCurrent(menu);
        waitFor(MainMenuScreen.class);
        // FIRE leaves the splash and SOFT2 chooses Exit. The repaint thread must end, its field
        // must be cleared, and the suite must no longer be current.
        press(FIRE, SOFT2);
        repaint.join(2000);
        assertFalse(repaint.isAlive());
        assertNull(get(midlet, "repaintThread"));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void jadSettingsTakeEffectAndAbsentOnesKeepTheirDefaults() throws Exception {
        // The URL is trimmed and TRUE is accepted in any case, while the absent label falls back
        // to "Play More Games".
        start("Sprite-GMG-URL:  http://localhost:8123/games ", "Sprite-GMG-IgnoreExitRequest: TRUE",
            "Sprite-Volume-Support: true", "Sprite-Alpha-Effects: false", "MIDlet-Version: 2.1.0");
        assertTrue(Platform.gmgEnabled);
        assertEquals("http://localhost:8123/games", Platform.gmgUrl);
        assertTrue(Platform.ignoreExitRequest);
        assertEquals("Play More Games", Platform.gmgLabel);
        assertFalse(Settings.volumeSupport);
        assertTrue(Settings.alphaEffectsOff);
        assertFalse(Settings.animEffectsOff);
        assertEquals("2.1.0", Settings.version);

        press(FIRE, SOFT2);
        // "disable" turns the games link off, the label is trimmed, and an unrecognised value such
        // as "maybe" leaves ignoreExitRequest true.
        restart("Sprite-GMG-URL: disable", "Sprite-GMG-Label: Free Games ", "Sprite-Anim-Effects: false",
            "Sprite-GMG-IgnoreExitRequest: maybe", "Sprite-Volume-Support: yes");
        assertFalse(Platform.gmgEnabled);
        assertEquals("Free Games", Platform.gmgLabel);
        assertTrue(Settings.animEffectsOff);
        assertTrue(Platform.ignoreExitRequest);
        assertFalse(Settings.volumeSupport);
    }
}
