/*
 * Drives the slots and poker menus through the harness, with JAD attributes given to start, and
 * checks the Play More Games entry and the volume list. answerPlatformRequests sets what the next
 * platform request returns or throws, and requests lists the addresses that were asked for. Each
 * case asserts the screen, dialog and field values that the menus reach after each key press.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.SuiteHarness.*;

import java.util.Arrays;

import org.junit.Test;

/** The menus' Play More Games entry and volume list, which the JAD turns on. */
public class JadOptionsTest {
    /**
     * The attribute line that gives the more-games address; each Play More Games test passes it to
     * start and expects that address in requests.
     */
    static final String URL = "Sprite-GMG-URL: http://localhost:8123/more";

    @Test
    public void slotsPlayMoreGamesOpensTheUrlShowsTheErrorAndLeavesWhenAsked() throws Exception {
        // With IgnoreExitRequest false, the last request here leaves for the main menu; the next
        // test sets it true, and the slots screen stays.
        start(URL, "Sprite-GMG-Label: More Fun", "Sprite-GMG-IgnoreExitRequest: false");
        SlotMachineScreen menu = (SlotMachineScreen) openGame(1);
        paint();
        // Two DOWN presses are expected to put menuIndex on 3, the entry this test works with.
        press(DOWN, DOWN);
        assertEquals(3, menu.menuIndex);
        // A request answered FALSE records the address but keeps the same screen current.
        answerPlatformRequests(Boolean.FALSE);
        press(FIRE);
        assertEquals(Arrays.asList("http://localhost:8123/more"), requests);
        assertSame(menu, current());

        // A thrown exception makes the menu open dialog 4 instead. The 300 ms pause comes before
        // the paint, and after SOFT2 the test waits for overlayState to fall back to 0.
        answerPlatformRequests(new IllegalStateException("no network"));
        press(FIRE);
        assertEquals(4, get(menu, "dialog"));
        Thread.sleep(300);
        paint();
        press(SOFT2);
        waitFor(menu, "overlayState", 0);
        // DOWN and FIRE from entry 3 reach mode 2; SOFT2 and UP then return the cursor to 3 for
        // the last request.
        press(DOWN, FIRE);
        assertEquals(2, get(menu, "mode"));
        press(SOFT2, UP);
        assertEquals(3, menu.menuIndex);

        // Answered TRUE, the menu leaves: requests holds one address and the main menu is reached
        // in state 1.
        answerPlatformRequests(Boolean.TRUE);
        press(FIRE);
        assertEquals(1, requests.size());
        assertEquals(1, get(waitFor(MainMenuScreen.class), "state"));
    }

    /**
     * Here the request is answered TRUE, but the slots screen is still current 300 ms later
     * because the JAD sets IgnoreExitRequest true.
     */
    @Test
    public void slotsStayWhenTheJadIgnoresTheExitRequest() throws Exception {
        start(URL, "Sprite-GMG-IgnoreExitRequest: true");
        SlotMachineScreen menu = (SlotMachineScreen) openGame(1);
        press(DOWN, DOWN);
        answerPlatformRequests(Boolean.TRUE);
        press(FIRE);
        assertEquals(1, requests.size());
        Thread.sleep(300);
        assertSame(menu, current());
    }

    @Test
    public void pokerGetMoreGamesOpensTheUrlShowsTheErrorAndLeavesWhenAsked() throws Exception {
        start(URL, "Sprite-GMG-IgnoreExitRequest: false");
        GameScreen menu = (GameScreen) openGame(2);
        paint();
        press(DOWN, DOWN);
        assertEquals(3, menu.menuCursor);
        answerPlatformRequests(new IllegalStateException("no network"));
        press(FIRE);
        assertEquals(Arrays.asList("http://localhost:8123/more"), requests);
        assertEquals(4, get(menu, "dialogType"));
        Thread.sleep(300);
        // getRGB copies a 180 by 120 block whose corner is at 30, 100, with a scan length of 180,
        // so the array is exactly 180 * 120. The mask drops alpha, so only the 0x202020 colour
        // counts.
        int[] inside = new int[180 * 120];
        paint().getRGB(inside, 0, 180, 30, 100, 180, 120);
        boolean text = false;
        for (int pixel : inside) {
            text |= (pixel & 0xFFFFFF) == 0x202020;
        }
        assertTrue("the error text is drawn in the thin font", text);
        press(SOFT2);
        waitFor(menu, "dialogPhase", 0);
        press(DOWN, FIRE);
        assertEquals(2, get(menu, "state"));
        press(SOFT2, UP);

        answerPlatformRequests(Boolean.TRUE);
        press(FIRE);
        assertEquals(1, get(waitFor(MainMenuScreen.class), "state"));
    }

    @Test
    public void soundSettingsListTheVolumesWhenTheJadDeclaresVolumeSupport() throws Exception {
        // With volume support, the slots sound entry becomes a list. The expected values go from
        // sound on at 75, to off, to 25; RIGHT then raises it to 50, and LEFT moves soundIndex to
        // 3.
        start("Sprite-Volume-Support: true");
        SlotMachineScreen slots = (SlotMachineScreen) openGame(1);
        press(DOWN, FIRE);
        assertEquals(1, get(slots, "soundIndex"));
        assertTrue(Assets2.soundsOn);
        assertEquals(75, get(Assets2.soundPlayer, "volumeLevel"));
        press(FIRE);
        assertFalse(Assets2.soundsOn);
        press(FIRE);
        assertEquals(25, Assets2.volumeLevel);
        press(RIGHT);
        assertEquals(50, Assets2.volumeLevel);
        press(LEFT);
        assertEquals(3, get(slots, "soundIndex"));
        paint();
        press(UP, UP, FIRE);

        // On poker, the first setting reads selection 1 after two FIREs, and Assets holds 75 with
        // sound on once SOFT2 leaves the settings. Two more FIREs and SOFT2 give 0 and sound off.
        GameScreen poker = (GameScreen) openGame(2);
        press(DOWN, FIRE, FIRE);
        assertEquals(1, ((int[]) get(poker, "settingSelections"))[0]);
        paint();
        press(SOFT2);
        assertEquals(75, Assets.volumeLevel);
        assertTrue(Assets.soundsOn);
        press(FIRE, FIRE, SOFT2);
        assertEquals(0, Assets.volumeLevel);
        assertFalse(Assets.soundsOn);
    }
}
