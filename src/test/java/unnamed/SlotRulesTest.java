/*
 * Checks the four slot machines on bare objects: paytables, the holds and nudges given after a
 * spin, nudging, saving to bytes and restoring, and high score records. show writes symbols
 * straight into a machine's pay line array, and SlotsTest.Script replaces rng with fixed rolls, so
 * endRound and winAmount work on known input.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.SuiteHarness.*;

import org.junit.Test;

/** The machines' rules that the slots jobs rest on. */
public class SlotRulesTest {

    /**
     * m[0] to m[3] below rely on this order: FruitySlotMachine, ReelMachine, DoubleTroubleMachine,
     * Lucky777Machine.
     */
    static SlotMachine[] machines() {
        return new SlotMachine[] {new FruitySlotMachine(), new ReelMachine(), new DoubleTroubleMachine(),
            new Lucky777Machine()};
    }

    /** Puts the symbols on the machine's pay line, as a spin that stopped there would. */
    static void show(SlotMachine machine, int... symbols) throws Exception {
        // ReelMachine and DoubleTroubleMachine keep the line in reelSymbols and the others in
        // visibleSymbols; only the first three values are copied.
        String field = machine instanceof ReelMachine || machine instanceof DoubleTroubleMachine
            ? "reelSymbols" : "visibleSymbols";
        System.arraycopy(symbols, 0, (int[]) get(machine, field), 0, 3);
    }

    static void assertPays(SlotMachine machine, int[] symbols, int one, int two, int three) throws Exception {
        // Compares the wins for one, two and three coins at once, with the machine name as the
        // message.
        show(machine, symbols);
        assertArrayEquals(machine.getName(), new int[] {one, two, three},
            new int[] {machine.winAmount(1), machine.winAmount(2), machine.winAmount(3)});
    }

    /** A Nudge/Hold Red, White &amp; Blue machine after a spin that stopped on the symbols. */
    static ReelMachine ended(int[] symbols, int... rolls) throws Exception {
        ReelMachine machine = new ReelMachine();
        // Casino mode is off here; in the next test's last loop, casino mode gives no holds or
        // nudges.
        machine.setCasinoMode(false);
        show(machine, symbols);
        set(machine, "rng", new SlotsTest.Script(rolls));
        machine.endRound();
        return machine;
    }

    @Test
    public void eachMachinePaysItsPaytableForOneToThreeCoins() throws Exception {
        SlotMachine[] m = machines();
        // Most rows pay in proportion to the coins, such as 5000, 10000, 15000. The top lines of
        // ReelMachine (8000), DoubleTroubleMachine (1200) and Lucky777Machine (2000) pay extra at
        // three coins.
        assertPays(m[0], new int[] {3, 3, 3}, 5000, 10000, 15000);
        assertPays(m[0], new int[] {1, 1, 1}, 1000, 2000, 3000);
        assertPays(m[0], new int[] {5, 1, 1}, 10, 20, 30);
        assertPays(m[0], new int[] {1, 5, 2}, 2, 4, 6);
        assertPays(m[0], new int[] {0, 0, 0}, 0, 0, 0);
        assertPays(m[0], new int[] {2, 5, 4}, 0, 0, 0);

        assertPays(m[1], new int[] {4, 5, 6}, 2400, 4800, 8000);
        assertPays(m[1], new int[] {4, 4, 4}, 1200, 2400, 4000);
        assertPays(m[1], new int[] {5, 6, 4}, 80, 160, 240);
        // On ReelMachine, three 0 symbols still pay 1 per coin.
        assertPays(m[1], new int[] {0, 0, 0}, 1, 2, 3);
        assertPays(m[1], new int[] {0, 1, 5}, 0, 0, 0);

        assertPays(m[2], new int[] {11, 11, 11}, 200, 400, 1200);
        assertPays(m[2], new int[] {7, 10, 12}, 100, 200, 300);
        assertPays(m[2], new int[] {3, 3, 0}, 5, 10, 15);
        assertPays(m[2], new int[] {3, 0, 0}, 2, 4, 6);
        assertPays(m[2], new int[] {0, 1, 2}, 0, 0, 0);

        assertPays(m[3], new int[] {0, 0, 0}, 500, 1000, 2000);
        assertPays(m[3], new int[] {1, 1, 1}, 10, 20, 30);
        assertPays(m[3], new int[] {1, 1, 5}, 5, 10, 15);
        assertPays(m[3], new int[] {1, 5, 5}, 2, 4, 6);
        assertPays(m[3], new int[] {2, 3, 4}, 0, 0, 0);
    }

    @Test
    public void holdsAndNudgesFollowALosingUnheldSpinLessOftenAfterANearMiss() throws Exception {
        ReelMachine machine = ended(new int[] {0, 1, 5}, 10, 5);
        assertEquals(2, machine.getHolds());
        assertEquals(3, machine.getNudges());
        machine = ended(new int[] {0, 1, 5}, 130, 130);
        assertEquals(1, machine.getHolds());
        assertEquals(1, machine.getNudges());
        machine = ended(new int[] {0, 0, 5}, 130, 130);
        assertEquals(0, machine.getHolds());
        assertEquals(0, machine.getNudges());
        machine = ended(new int[] {0, 0, 0}, 10, 5);
        assertEquals(0, machine.getHolds());
        assertEquals(0, machine.getNudges());

        // A second endRound on the same machine with a roll of 99 takes the earlier holds and
        // nudges to 0.
        machine = ended(new int[] {0, 1, 5}, 10, 5);
        set(machine, "rng", new SlotsTest.Script(99));
        machine.endRound();
        assertEquals(0, machine.getHolds());
        assertEquals(0, machine.getNudges());

        // A wildcard matches any symbol, so it makes no near miss on the machines whose lines have one.
        SlotMachine[] wild = {new FruitySlotMachine(), new DoubleTroubleMachine(), new Lucky777Machine()};
        // With rolls of 110 and 110, each row in nearMisses is expected to get 0 holds and each
        // row in misses 2; == tells the two rows apart by identity.
        int[][] nearMisses = {{2, 2, 4}, {0, 0, 2}, {2, 2, 4}};
        int[][] misses = {{0, 2, 3}, {0, 1, 2}, {2, 3, 4}};
        for (int i = 0; i < wild.length; i++) {
            wild[i].setCasinoMode(false);
            for (int[] symbols : new int[][] {nearMisses[i], misses[i]}) {
                show(wild[i], symbols);
                set(wild[i], "rng", new SlotsTest.Script(110, 110));
                wild[i].endRound();
                assertEquals(wild[i].getName(), symbols == misses[i] ? 2 : 0, wild[i].getHolds());
            }
        }

        machine = ended(new int[] {0, 1, 5}, 10, 5);
        // Holding reel 0 spends one of the two holds. The endRound after that held spin clears the
        // hold and gives no new holds or nudges.
        machine.holdReel(0);
        assertTrue(machine.isHeld(0));
        assertEquals(1, machine.getHolds());
        machine.endRound();
        assertFalse(machine.isHeld(0));
        assertEquals(0, machine.getHolds());
        assertEquals(0, machine.getNudges());

        for (SlotMachine casino : machines()) {
            casino.setCasinoMode(true);
            set(casino, "rng", new SlotsTest.Script(3, 4, 5, 10, 5));
            casino.spin();
            casino.endRound();
            assertFalse(casino.hasHolds() || casino.hasNudges());
            assertEquals(0, casino.getHolds() + casino.getNudges());
        }
    }

    @Test
    public void aNudgeSpendsOneAndMovesTheReelToTheNextSymbol() throws Exception {
        // On Lucky777Machine, one nudge moves reel 0 from stop 7 to 6, bringing symbol 0 onto the
        // line for a 500 win. With no nudges left, the next nudge returns false and reel 1 stays
        // at 3.
        Lucky777Machine lucky = new Lucky777Machine();
        set(lucky, "nudges", 1);
        SlotsTest.stopAt(lucky, 7, 3, 14);
        assertEquals(0, lucky.winAmount(1));
        assertTrue(lucky.nudgeReel(0));
        assertEquals(6, ((int[]) get(lucky, "stopPositions"))[0]);
        assertEquals(0, lucky.previousSymbolAt(0, 0));
        assertEquals(500, lucky.winAmount(1));
        assertFalse(lucky.nudgeReel(1));
        assertEquals(3, ((int[]) get(lucky, "stopPositions"))[1]);

        // FruitySlotMachine steps from position 7 to 4 in one nudge, and the symbol there is 0,
        // leaving 1 of the 2 nudges.
        FruitySlotMachine fruity = new FruitySlotMachine();
        set(fruity, "nudgesLeft", 2);
        ((int[]) get(fruity, "reelPositions"))[0] = 7;
        ((int[]) get(fruity, "visibleSymbols"))[0] = 2;
        assertTrue(fruity.nudgeReel(0));
        assertEquals(4, ((int[]) get(fruity, "reelPositions"))[0]);
        assertEquals(0, fruity.symbolAt(0, 0));
        assertEquals(0, fruity.previousSymbolAt(0, 0));
        assertEquals(1, fruity.getNudges());
    }

    @Test
    public void aMachineStateComesBackFromItsBytes() throws Exception {
        for (SlotMachine machine : machines()) {
            machine.setCasinoMode(false);
            set(machine, "rng", new SlotsTest.Script(5, 9, 13, 10, 5));
            machine.spin();
            machine.endRound();
            machine.holdReel(1);
            // A spun, ended and held machine is serialized; a new instance of the same class
            // restored from those bytes must serialize to the same bytes and agree on symbols,
            // holds, nudges and win.
            byte[] state = machine.serialize();

            SlotMachine copy = machine.getClass().newInstance();
            copy.setCasinoMode(false);
            copy.deserialize(state);
            assertArrayEquals(state, copy.serialize());
            for (int reel = 0; reel < 3; reel++) {
                assertEquals(machine.symbolAt(reel, -1), copy.symbolAt(reel, -1));
                assertEquals(machine.previousSymbolAt(reel, 1), copy.previousSymbolAt(reel, 1));
                assertEquals(machine.isHeld(reel), copy.isHeld(reel));
            }
            assertEquals(machine.getName(), machine.winAmount(1), copy.winAmount(1));
            assertEquals(machine.getHolds(), copy.getHolds());
            assertEquals(machine.getNudges(), copy.getNudges());
            // deserialize(null) leaves the restored state as it was.
            copy.deserialize(null);
            assertArrayEquals(state, copy.serialize());
        }
    }

    @Test
    public void recordsAreKeptForEachMachineType() throws Exception {
        start();
        // High scores are kept per casino mode, 300 outside it and 70 in it. Each is read back
        // after a fresh instance loads them; loadHighScores is called by reflection on the
        // concrete class.
        RecordStorage.setRecordPrefix("slots");
        for (SlotMachine machine : machines()) {
            machine.setCasinoMode(false);
            machine.setHighScore(300);
            machine.setCasinoMode(true);
            machine.setHighScore(70);
            machine.saveHighScores();

            SlotMachine loaded = machine.getClass().newInstance();
            loaded.getClass().getMethod("loadHighScores").invoke(loaded);
            loaded.setCasinoMode(false);
            assertEquals(machine.getName(), 300, loaded.getHighScore());
            loaded.setCasinoMode(true);
            assertEquals(machine.getName(), 70, loaded.getHighScore());
        }
    }
}
