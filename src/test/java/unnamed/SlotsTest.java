/*
 * Plays the slots game inside the suite by pressing keys as a player would, then reads private
 * fields by reflection to check menus, dialogs, cash, bets, holds and saved records. Every test
 * starts from slotsMenu, which wipes the record stores. The helpers are meant to be called in
 * order: carousel goes from the slots menu to the machine carousel, play loads a machine, and spin
 * or stopAt fixes the outcome of a spin. spin does this by installing a Script as the machine's
 * random source, and stopAt by rewriting the reel stops while the reels turn. Only restart keeps
 * the stores, which the continue and record tests depend on.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.SuiteHarness.*;

import java.util.Random;
import java.util.Scanner;

import org.junit.Test;

/** The slots game as a player runs it from the main menu. */
public class SlotsTest {

    /** Random numbers in a given order, over and over, so that a spin or a deal comes out as a test needs. */
    static final class Script extends Random {
        /**
         * Draws handed out in a cycle; with an empty array, nextInt throws ArithmeticException
         * from the modulo.
         */
        private final int[] values;
        /**
         * Counts the draws so far; the modulo wraps it, so Script(7, 3) yields 7, 3, 7, 3 and so
         * on.
         */
        private int next;

        Script(int... values) {
            this.values = values;
        }

        /**
         * Only the no-argument nextInt is scripted; Random's other methods still draw from the
         * inherited generator.
         */
        public int nextInt() {
            return values[next++ % values.length];
        }

        /**
         * Left empty so that reseeding the machine's source cannot disturb the scripted order.
         */
        public synchronized void setSeed(long seed) {
        }
    }

    /**
     * start wipes the record stores, so the menu never offers Continue here; game 1 is slots.
     */
    static SlotMachineScreen slotsMenu() throws Exception {
        start();
        return (SlotMachineScreen) openGame(1);
    }

    /** From the slots menu: New Game, the machine type, then the carousel. */
    static SlotScreen carousel(SlotMachineScreen menu, int machineType) throws Exception {
        // Puts the cursor straight on New Game wherever it was.
        menu.menuIndex = 0;
        press(FIRE);
        // Dialog 1 is the confirmation shown over an active session, and SOFT1 accepts it.
        if ((Integer) get(menu, "dialog") == 1) {
            press(SOFT1);
        }
        // Dialog 5 is the machine-type chooser; type 0 is already selected.
        assertEquals(5, get(menu, "dialog"));
        if (machineType == 1) {
            press(RIGHT);
        }
        // SOFT1 confirms the type, and screenMode 0 is the carousel.
        press(SOFT1);
        SlotScreen screen = (SlotScreen) waitFor(SlotScreen.class);
        assertEquals(0, screen.screenMode);
        return screen;
    }

    /** Chooses the machine at the index in the carousel and waits for it to load. */
    static SlotMachine play(SlotScreen screen, int index) throws Exception {
        // Each RIGHT moves one machine along the carousel.
        for (int i = 0; i < index; i++) {
            press(RIGHT);
        }
        press(FIRE);
        // screenMode 2 means the chosen machine is loaded and ready to spin.
        waitFor(screen, "screenMode", 2);
        return (SlotMachine) get(screen, "machine");
    }

    /** Spins with the first button and waits for the reels to settle. */
    static void spin(SlotScreen screen, Random script) throws Exception {
        set(get(screen, "machine"), "rng", script);
        // The script has to be in place before FIRE, so the spin draws its stops from it;
        // spinState 0 is idle again.
        press(FIRE);
        waitFor(screen, "spinState", 0);
    }

    /** Moves Lucky 777's reels to the stops, as if the spin had ended there. */
    static void stopAt(SlotMachine lucky, int... stops) throws Exception {
        // These are the machine's own arrays, changed in place, and only the first three stops are
        // read.
        int[] positions = (int[]) get(lucky, "stopPositions");
        int[] symbols = (int[]) get(lucky, "visibleSymbols");
        for (int reel = 0; reel < 3; reel++) {
            positions[reel] = stops[reel];
            // Read after the stop is set, so the visible symbol is the one at the new position.
            symbols[reel] = lucky.symbolAt(reel, 0);
        }
    }

    static GameMidlet slots() throws Exception {
        return (GameMidlet) get(midlet, "slotsScreen");
    }

    @Test
    public void exitSavesTheSoundSettingAndReturnsToTheOpenMainMenu() throws Exception {
        SlotMachineScreen menu = slotsMenu();
        paint();
        press(UP);
        assertEquals(5, menu.menuIndex);
        press(FIRE);
        MainMenuScreen main = (MainMenuScreen) waitFor(MainMenuScreen.class);
        assertEquals(1, get(main, "state"));
        assertTrue(RecordStorage.recordExists("slots_sound"));
        openGame(1);
        paint();
    }

    @Test
    public void menuSkipsContinueWhileNoSessionMatches() throws Exception {
        // With no saved session, DOWN from 0 jumps past Continue (1) to 2, and UP comes back to 0.
        // Four more DOWNs reach 5, the next wraps to 0, and two UPs go 5 then 4.
        SlotMachineScreen menu = slotsMenu();
        press(DOWN);
        assertEquals(2, menu.menuIndex);
        press(UP);
        assertEquals(0, menu.menuIndex);
        press(DOWN, DOWN, DOWN, DOWN);
        assertEquals(5, menu.menuIndex);
        press(DOWN);
        assertEquals(0, menu.menuIndex);
        press(UP, UP);
        assertEquals(4, menu.menuIndex);
    }

    @Test
    public void newGameAsksForTheMachineTypeAndConfirmsOverAnActiveSession() throws Exception {
        SlotMachineScreen menu = slotsMenu();
        press(FIRE);
        assertEquals(5, get(menu, "dialog"));
        assertArrayEquals(Assets2.komikThinFont.wrapText(TextStrings.helpTexts[0], 160),
            (String[]) get(menu, "machineTypeLines"));
        press(RIGHT);
        assertEquals(1, get(menu, "machineType"));
        assertArrayEquals(Assets2.komikThinFont.wrapText(TextStrings.helpTexts[1], 160),
            (String[]) get(menu, "machineTypeLines"));
        // The wait lets the dialog finish opening before it is painted.
        Thread.sleep(300);
        paint();
        // LEFT returns to type 0, and SOFT1 confirms it, which leaves casinoMachines false.
        press(LEFT, SOFT1);
        assertFalse(Assets2.casinoMachines);
        SlotScreen screen = (SlotScreen) waitFor(SlotScreen.class);
        play(screen, 0);
        press(FIRE);
        waitFor(screen, "spinState", 0);

        // SOFT1 opens the game menu, and UP then FIRE leaves for the slots menu, keeping the
        // session active.
        press(SOFT1, UP, FIRE);
        waitFor(SlotMachineScreen.class);
        menu.menuIndex = 0;
        press(FIRE);
        assertEquals(1, get(menu, "dialog"));
        // SOFT2 declines the confirmation; overlayState 2 closes the dialog, then 0 is idle.
        press(SOFT2);
        assertEquals(2, get(menu, "overlayState"));
        waitFor(menu, "overlayState", 0);
        press(FIRE, SOFT1);
        assertEquals(5, get(menu, "dialog"));
        // FIRE also confirms the type, here type 1. The new game resets cash to 100, where the
        // earlier spin had left 99.
        press(RIGHT, FIRE);
        assertTrue(Assets2.casinoMachines);
        waitFor(SlotScreen.class);
        waitFor(screen, "screenMode", 0);
        assertEquals(100, get(screen, "cashTarget"));
    }

    @Test
    public void carouselBrowsesTheMachinesWithTheirRecordForTheType() throws Exception {
        start();
        RecordStorage.setRecordPrefix("slots");
        RecordStorage.saveInt(250, "hs_lucky");
        RecordStorage.saveInt(0, "hs_lucky_casino");
        SlotMachineScreen menu = (SlotMachineScreen) openGame(1);
        SlotScreen screen = carousel(menu, 0);
        String[][] lines = (String[][]) get(screen, "winLines");
        assertEquals("Your Highest Winnings $250", lines[0][0]);
        assertEquals(Assets2.komikThinFont.wrapText(new ReelMachine().getDescription(), 200)[0], lines[1][0]);
        // Each step scrolls the carousel by one 240-pixel screen width.
        for (int index = 1; index <= 3; index++) {
            press(RIGHT);
            waitFor(screen, "scrollOffset", index * 240);
            paint();
        }
        // There are four machines, and the carousel stops at both ends instead of wrapping.
        press(RIGHT);
        assertEquals(3, get(screen, "machineIndex"));
        press(LEFT, LEFT, LEFT, LEFT);
        assertEquals(0, get(screen, "machineIndex"));
        press(SOFT2);
        waitFor(SlotMachineScreen.class);

        // With a zero record, type 1 has no winnings line, so the description comes first.
        screen = carousel(menu, 1);
        lines = (String[][]) get(screen, "winLines");
        assertEquals(Assets2.komikThinFont.wrapText(new Lucky777Machine().getDescription(), 200)[0], lines[0][0]);
        SlotMachine chosen = play(screen, 2);
        assertEquals("Double Trouble", chosen.getName());
        assertFalse(chosen.hasHolds());
        paint();
    }

    @Test
    public void spinChargesTheBetAndPaysAWinWithTheLights() throws Exception {
        SlotScreen screen = carousel(slotsMenu(), 1);
        SlotMachine lucky = play(screen, 0);
        assertTrue(Assets2.soundsOn);
        press(FIRE);
        assertEquals(99, get(screen, "cashTarget"));
        stopAt(lucky, 6, 3, 14);
        waitFor(screen, "spinState", 4);
        assertEquals(599, get(screen, "cashTarget"));
        assertEquals(500, get(screen, "winTotal"));
        paint();
        waitFor(screen, "displayedCash", 599);
        waitFor(screen, "spinState", 0);

        // RIGHT moves to the bet control, and each FIRE raises the bet, going 2, 3, then wrapping
        // to 1.
        press(RIGHT, FIRE);
        assertEquals(2, get(screen, "bet"));
        press(FIRE, FIRE);
        assertEquals(1, get(screen, "bet"));
        // The next control to the right sets the bet to 3 and spins, charging 3 of 599 to leave
        // 596.
        press(RIGHT, FIRE);
        assertEquals(3, get(screen, "bet"));
        assertEquals(596, get(screen, "cashTarget"));
        waitFor(screen, "spinState", 0);
        assertEquals(596 + lucky.winAmount(3), get(screen, "cashTarget"));

        set(screen, "cashTarget", 2);
        // Cash of 2 is below the bet of 3, so the spin is refused with a message, and nothing is
        // charged.
        press(FIRE);
        assertEquals(Boolean.TRUE, get(screen, "showingMessage"));
        assertEquals("Sorry, you don't have enough money to place that bet",
            String.join(" ", (String[]) get(screen, "messageLines")));
        assertEquals(2, get(screen, "cashTarget"));
        Thread.sleep(300);
        paint();
        press(SOFT2);
        waitFor(screen, "showingMessage", false);
    }

    @Test
    public void holdsAndNudgesAfterALosingSpin() throws Exception {
        SlotScreen screen = carousel(slotsMenu(), 0);
        SlotMachine lucky = play(screen, 0);
        spin(screen, new Script(7, 3, 14, 10, 5));
        assertEquals(2, lucky.getHolds());
        assertEquals(3, lucky.getNudges());
        paint();

        // Holding reel 0 uses one hold.
        press(DOWN, FIRE);
        assertTrue(lucky.isHeld(0));
        assertEquals(1, lucky.getHolds());
        press(UP);
        // The held reel keeps stop 7 whatever the script says. The hold is then released, and this
        // spin awards nothing.
        spin(screen, new Script(0, 0));
        assertEquals(7, ((int[]) get(lucky, "stopPositions"))[0]);
        assertFalse(lucky.isHeld(0));
        assertEquals(0, lucky.getHolds());
        assertEquals(0, lucky.getNudges());

        spin(screen, new Script(7, 3, 14, 10, 5));
        // Two DOWNs reach selectedHold 3, where FIRE nudges (spinState 5) reel 0 from 7 to 6. That
        // makes the winning 6, 3, 14: three 1-unit spins from 100 leave 97, and the win adds 500.
        press(DOWN, DOWN);
        assertEquals(3, get(screen, "selectedHold"));
        press(FIRE);
        assertEquals(5, get(screen, "spinState"));
        waitFor(screen, "spinState", 4);
        assertEquals(97 + 500, get(screen, "cashTarget"));
        assertEquals(6, ((int[]) get(lucky, "stopPositions"))[0]);
    }

    @Test
    public void gameMenuSpinsShowsThePaytableAndTheHintAndReturnsToTheSlotsMenu() throws Exception {
        SlotMachineScreen menu = slotsMenu();
        SlotScreen screen = carousel(menu, 0);
        SlotMachine machine = play(screen, 1);
        press(SOFT1);
        assertEquals(Boolean.TRUE, get(screen, "menuOpen"));
        paint();
        press(FIRE);
        assertEquals(99, get(screen, "cashTarget"));
        waitFor(screen, "spinState", 0);

        press(SOFT1, DOWN, FIRE);
        assertEquals(Boolean.TRUE, get(screen, "paytableOpen"));
        // A 60 ms press has not yet scrolled to the bottom limit, 320 - 400 = -80 (screen height
        // minus paytable height). Longer holds reach -80 and then return to 0.
        hold(DOWN, 60);
        Thread.sleep(400);
        assertTrue((Integer) get(screen, "paytableScroll") > 320 - 400);
        hold(DOWN, 600);
        waitFor(screen, "paytableScroll", 320 - 400);
        paint();
        hold(UP, 600);
        waitFor(screen, "paytableScroll", 0);
        press(SOFT2);
        assertEquals(Boolean.FALSE, get(screen, "paytableOpen"));

        // The third game-menu item lists the machine's hints, wrapped to 180 pixels.
        press(SOFT1, DOWN, DOWN, FIRE);
        assertEquals(Boolean.TRUE, get(screen, "showingList"));
        assertArrayEquals(Assets2.komikThinFont.wrapText(machine.getHints(), 180), (String[]) get(screen, "messageLines"));
        hold(DOWN, 300);
        assertTrue((Integer) get(screen, "scrollLine") > 0);
        Thread.sleep(300);
        paint();
        press(SOFT2);
        waitFor(screen, "showingList", false);

        // Leaving through the game menu saves the session and this machine's record.
        press(SOFT1, UP, FIRE);
        waitFor(SlotMachineScreen.class);
        assertTrue(RecordStorage.recordExists("session_data"));
        assertTrue(RecordStorage.recordExists("hs_rwb"));
        paint();
    }

    @Test
    public void continueBringsBackTheSavedSessionAfterARestart() throws Exception {
        SlotMachineScreen menu = slotsMenu();
        SlotScreen screen = carousel(menu, 0);
        SlotMachine lucky = play(screen, 0);
        press(RIGHT, FIRE, FIRE, LEFT);
        spin(screen, new Script(7, 3, 14, 10, 5));
        press(SOFT1, UP, FIRE);
        waitFor(SlotMachineScreen.class);
        // A session now exists, so DOWN stops on Continue (1).
        press(DOWN);
        assertEquals(1, menu.menuIndex);
        press(FIRE);
        waitFor(SlotScreen.class);
        assertEquals(97, get(screen, "cashTarget"));

        press(SOFT1, UP, FIRE);
        waitFor(SlotMachineScreen.class);
        // From Continue, two UPs reach Exit (5 after wrapping), and SOFT2 on the main menu ends
        // the suite.
        press(UP, UP, FIRE);
        waitFor(MainMenuScreen.class);
        press(SOFT2);
        restart();
        menu = (SlotMachineScreen) openGame(1);
        // After a restart that keeps the stores, Continue restores cash, bet, machine, stops,
        // nudges and holds.
        press(DOWN, FIRE);
        screen = (SlotScreen) waitFor(SlotScreen.class);
        waitFor(screen, "screenMode", 2);
        assertEquals(97, get(screen, "cashTarget"));
        assertEquals(3, get(screen, "bet"));
        lucky = (SlotMachine) get(screen, "machine");
        assertEquals("Lucky 777", lucky.getName());
        assertArrayEquals(new int[] {7, 3, 14}, (int[]) get(lucky, "stopPositions"));
        assertEquals(3, lucky.getNudges());
        assertEquals(2, lucky.getHolds());
        paint();
    }

    @Test
    public void recordsOutlastARestartForTheirMachineType() throws Exception {
        SlotMachineScreen menu = slotsMenu();
        SlotScreen screen = carousel(menu, 0);
        SlotMachine lucky = play(screen, 0);
        // The forced win of 500 becomes this machine's type 0 record, and it survives the restart;
        // type 1 still shows no winnings line.
        press(FIRE);
        stopAt(lucky, 6, 3, 14);
        waitFor(screen, "spinState", 4);
        assertEquals(500, lucky.getHighScore());
        waitFor(screen, "spinState", 0);
        press(SOFT1, UP, FIRE);
        waitFor(SlotMachineScreen.class);
        press(UP, FIRE);
        waitFor(MainMenuScreen.class);
        press(SOFT2);

        restart();
        menu = (SlotMachineScreen) openGame(1);
        screen = carousel(menu, 0);
        assertEquals("Your Highest Winnings $500", ((String[][]) get(screen, "winLines"))[0][0]);
        assertEquals("Your Highest Winnings $500", ((String[][]) get(screen, "winLines"))[0][0]);
        press(SOFT2);
        waitFor(SlotMachineScreen.class);
        screen = carousel(menu, 1);
        assertFalse(((String[][]) get(screen, "winLines"))[0][0].startsWith("Your Highest"));
    }

    @Test
    public void soundSettingCyclesIsSavedAndAnySpinGoesOnSilently() throws Exception {
        SlotMachineScreen menu = slotsMenu();
        press(DOWN, FIRE);
        assertEquals(1, get(menu, "soundIndex"));
        assertFalse(Assets2.soundsOn);
        press(RIGHT);
        assertEquals(0, get(menu, "soundIndex"));
        assertTrue(Assets2.soundsOn);
        press(LEFT);
        assertEquals(1, get(menu, "soundIndex"));
        paint();
        press(UP, UP, FIRE);
        waitFor(MainMenuScreen.class);
        // Sound is forced on before reopening, to show that the saved setting is applied again.
        Assets2.soundsOn = true;
        menu = (SlotMachineScreen) openGame(1);
        assertEquals(1, get(menu, "soundIndex"));
        assertFalse(Assets2.soundsOn);

        SlotScreen screen = carousel(menu, 0);
        play(screen, 0);
        press(FIRE);
        // A silent spin charges 1 and never pauses in spinState 1.
        assertNotEquals(1, get(screen, "spinState"));
        assertEquals(99, get(screen, "cashTarget"));
        waitFor(screen, "spinState", 0);
        press(SOFT1, UP, FIRE);
        waitFor(SlotMachineScreen.class);
        // The session now makes Continue available, so two DOWNs reach Sound, and FIRE turns it
        // back on.
        press(DOWN, DOWN, FIRE);
        assertTrue(Assets2.soundsOn);
        screen = carousel(menu, 0);
        play(screen, 0);
        press(FIRE);
        assertEquals(99, get(screen, "cashTarget"));
        assertTrue((Integer) get(screen, "spinState") >= 2);
        assertEquals(Boolean.FALSE, get(Assets2.soundPlayer, "preloadOnly"));
    }

    @Test
    public void helpTopicsOpenTheirTextsAndScroll() throws Exception {
        SlotMachineScreen menu = slotsMenu();
        // Two DOWNs skip Continue to reach Help (3), which puts the menu into mode 2.
        press(DOWN, DOWN, FIRE);
        assertEquals(2, get(menu, "mode"));
        for (int topic = 0; topic < 4; topic++) {
            assertEquals(topic, menu.helpIndex);
            press(FIRE);
            assertEquals(2, get(menu, "dialog"));
            String[] lines = (String[]) get(menu, "helpLines");
            assertTrue(lines.length > 5);
            // The \A delimiter makes Scanner read the whole resource, whose start must match the
            // first wrapped line.
            String text = new Scanner(getClass().getResourceAsStream("/slots/help/help" + topic + ".txt"))
                .useDelimiter("\\A").next();
            assertEquals(text.substring(0, 10), lines[0].substring(0, 10));
            // Only texts longer than 18 lines are scrolled.
            if (lines.length > 18) {
                hold(DOWN, 300);
                assertTrue((Integer) get(menu, "scrollOffset") > 0);
            }
            Thread.sleep(300);
            paint();
            press(SOFT2);
            waitFor(menu, "overlayState", 0);
            // DOWN selects the next topic, and the last SOFT2 leaves help for mode 0.
            press(DOWN);
        }
        press(SOFT2);
        assertEquals(0, get(menu, "mode"));
    }

    @Test
    public void aboutShowsTheAboutText() throws Exception {
        SlotMachineScreen menu = slotsMenu();
        // Three DOWNs skip Continue to reach About (4), which opens overlay 1 with dialog 0.
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(1, get(menu, "overlayState"));
        assertEquals(0, get(menu, "dialog"));
        Thread.sleep(300);
        paint();
        press(SOFT2);
        waitFor(menu, "overlayState", 0);
    }
}
