package unnamed;

import static org.junit.Assert.*;
import static unnamed.SuiteHarness.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The suite as the host starts and ends it. */
public class SuiteTest {
    @Test
    public void splashThenAnyKeyOpensTheMainMenu() throws Exception {
        start();
        MainMenuScreen menu = (MainMenuScreen) current();
        paint();
        assertEquals(0, get(menu, "state"));
        press(RIGHT);
        assertEquals(1, get(menu, "state"));
        paint();
        press(DOWN);
        assertEquals(2, get(menu, "state"));
        paint();
    }

    @Test
    public void exitDestroysTheSuiteAndStopsTheRepaintThread() throws Exception {
        start();
        Thread repaint = (Thread) get(midlet, "soundThread");
        assertTrue(repaint.isAlive());
        press(FIRE, SOFT2);
        repaint.join(2000);
        assertFalse(repaint.isAlive());
        assertNull(get(midlet, "soundThread"));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void jadSettingsTakeEffectAndAbsentOnesKeepTheirDefaults() throws Exception {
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
        restart("Sprite-GMG-URL: disable", "Sprite-GMG-Label: Free Games ", "Sprite-Anim-Effects: false",
            "Sprite-GMG-IgnoreExitRequest: maybe", "Sprite-Volume-Support: yes");
        assertFalse(Platform.gmgEnabled);
        assertEquals("Free Games", Platform.gmgLabel);
        assertTrue(Settings.animEffectsOff);
        assertTrue(Platform.ignoreExitRequest);
        assertFalse(Settings.volumeSupport);
    }
}
