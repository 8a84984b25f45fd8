/*
 * Holds the reel strips, pay table and round state of a three-reel slot game and works out wins,
 * holds, nudges and payout statistics. spin draws a stop for each reel that is not held, and
 * winAmount scores the three visible symbols against the pay table by bitmask. endRound may grant
 * holds and nudges for the next spin, then saves the current stops as the previous ones. holdReel
 * and nudgeReel spend those grants between spins. serialize and deserialize keep the round state,
 * and each mode keeps its own high score through RecordStorage.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Three-reel slot with 20 stops per reel, so every stats figure is out of 20 × 20 × 20 = 8000
 * combinations. getHolds and getNudges report zero while atCasino is true.
 */
public final class Lucky777Machine
extends SlotMachine {

    // Symbol shown by each of the three reels at every stop
    private final int[][] reelStrips = {
        {
            3, 1, 3
        }
        , {
            2, 5, 1
        }
        , {
            5, 4, 5
        }
        , {
            1, 0, 2
        }
        , {
            5, 4, 4
        }
        , {
            4, 3, 1
        }
        , {
            0, 5, 3
        }
        , {
            3, 3, 4
        }
        , {
            4, 2, 3
        }
        , {
            1, 4, 5
        }
        , {
            2, 3, 1
        }
        , {
            5, 2, 7
        }
        , {
            4, 5, 4
        }
        , {
            3, 3, 3
        }
        , {
            1, 1, 0
        }
        , {
            5, 7, 4
        }
        , {
            2, 4, 5
        }
        , {
            3, 5, 4
        }
        , {
            7, 4, 5
        }
        , {
            1, 2, 4
        }

    };

    /**
     * Gives each symbol index its own bit, so a pay-table mask matches a symbol when mask & bit ==
     * bit, and one mask can match several symbols.
     */
    private int[] symbolBits = {
        1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096
    };

    /**
     * winAmount takes the first row that matches, so the three-of-a-kind row for symbolBits[1]
     * must stay above the two rows with wildcards that also start with symbolBits[1].
     */
    private final int[][] payTable = {
        // Symbol masks for reels 1-3 (16777215 matches any symbol),
        // then the payout for 1, 2 and 3 coins
        {
            symbolBits[0], symbolBits[0], symbolBits[0], 500, 1000, 2000
        }
        , {
            symbolBits[7], symbolBits[7], symbolBits[7], 100, 200, 300
        }
        , {
            symbolBits[2], symbolBits[2], symbolBits[2], 50, 100, 150
        }
        , {
            symbolBits[5], symbolBits[5], symbolBits[5], 20, 40, 60
        }
        , {
            symbolBits[3], symbolBits[3], symbolBits[3], 15, 30, 45
        }
        , {
            symbolBits[1], symbolBits[1], symbolBits[1], 10, 20, 30
        }
        , {
            symbolBits[1], symbolBits[1], 16777215, 5, 10, 15
        }
        , {
            symbolBits[1], 16777215, 16777215, 2, 4, 6
        }
        , {
            symbolBits[4], symbolBits[4], symbolBits[4], 1, 2, 3
        }

    };

    /**
     * Stop of each reel, a row index into reelStrips from 0 to 19.
     */
    private int[] stopPositions;
    /**
     * Symbol on each reel's payline, read from reelStrips at that reel's stop.
     */
    private int[] visibleSymbols;
    /**
     * Symbols and stops as they stood at the last endRound, before the next spin moves the reels.
     */
    private int[] previousSymbols = null;
    private int[] previousStops = null;
    /**
     * Stops each reel shows after resetRound.
     */
    private static final int[] initialStops = {
        6, 3, 14
    };
    /**
     * Starts true, so holds and nudges read as zero until setCasinoMode(false) is called.
     */
    private boolean atCasino = true;
    /**
     * Grants left for the coming spin; endRound sets them, and holdReel and nudgeReel spend them.
     */
    private int nudges = 0;
    private int holds = 0;
    /**
     * Reels that spin leaves where they are; holdReel sets them and endRound clears them.
     */
    private boolean[] held;
    /**
     * Separate best scores for each mode; getHighScore and setHighScore pick one by atCasino.
     */
    public int luckyHighScore = 0;
    public int casinoHighScore = 0;

    static {
        String[] symbolNames = {
            "Lucky Seven", "Cherry", "Double Bell", "Bell", "Clover", "Diamond", "Horseshoe", "Bar"
        };
    }

    public Lucky777Machine() {
        // The arrays must exist before resetRound fills them.
        visibleSymbols = new int[3];
        stopPositions = new int[3];
        previousStops = new int[3];
        previousSymbols = new int[3];
        held = new boolean[3];
        resetRound();
    }

    /**
     * Puts every reel back on its initial stop with no holds, nudges or held reels, and makes the
     * previous stops equal the current ones.
     */
    public final void resetRound() {
        holds = 0;
        nudges = 0;
        for (int reel = 0; reel < 3; reel++) {
            // Reel r shows row initialStops[r] of column r, so the three reels start on symbol 0
            // at rows 6, 3 and 14.
            visibleSymbols[reel] = reelStrips[initialStops[reel]][reel];
            previousSymbols[reel] = visibleSymbols[reel];
            stopPositions[reel] = initialStops[reel];
            previousStops[reel] = stopPositions[reel];
            held[reel] = false;
        }
    }

    public final void printStats() {
        int combos = 0;
        long totalPayout = 0L;
        long[] payouts = new long[payTable.length];

        System.out.println("--- " + getName() + " stats ------------------------");
        System.out.println("\tTotal Combinations=" + 8000);

        // For each pay line, the count of winning stop combinations is the product, over the
        // reels, of how many of the 20 stops match that reel's mask.
        for (int line = 0; line < payTable.length; line++) {
            long ways = 1;
            for (int reel = 0; reel < 3; reel++) {
                long matches = 0;
                for (int strip = 0; strip < reelStrips.length; strip++) {
                    int stripBit = symbolBits[reelStrips[strip][reel]];
                    // A wildcard reel counts only stops the line's first mask does not match, so
                    // combinations already counted by a line above are not counted again; when the
                    // second reel is also a wildcard, the third reel counts every stop.
                    if (payTable[line][reel] == 16777215) {
                        int firstSymbol = payTable[line][0];
                        if ((reel == 2) && (payTable[line][1] == 16777215)) {
                            matches++;
                        } else if ((firstSymbol & symbolBits[reelStrips[strip][
                                                   reel]]) != symbolBits[reelStrips[
                                                   strip][reel]]) {
                            matches++;
                        }
                    } else if ((payTable[line][reel] & stripBit) == stripBit) {
                        matches++;
                    }
                }
                ways = (ways * matches);
            }
            payouts[line] = (ways * payTable[line][3]);
            // combos sums the winning combinations over all lines for the percentage printed at
            // the end.
            combos += (int) ways;
            totalPayout += payouts[line];
            System.out.println("\tPayout " + line + " = " + payouts[line] + "/" + 8000);
        }

        // With 10000 meaning the whole stake returned, a total payout of 7180 out of 8000 gives
        // 8975.
        long payPercent = (totalPayout * 10000L) / 8000; // Payout ratio scaled by 10000
        if (payPercent > 10000L) {
            System.out.println("\tTotal Payout=" + payPercent);
        } else {
            System.out.println("\tTotal Payout=0." + payPercent);
        }

        // Integer division, so 1800 winning combinations print as 22%.
        System.out.println("\tWinning spins: " + (combos * 100) / 8000 + "%");
    }

    public final void spin() {
        // seedRandom and randomInt come from SlotMachine; each free reel gets a new stop drawn
        // with the strip count as the bound.
        seedRandom();
        if (!held[0]) {
            stopPositions[0] = randomInt(reelStrips.length);
        }
        if (!held[1]) {
            stopPositions[1] = randomInt(reelStrips.length);
        }
        if (!held[2]) {
            stopPositions[2] = randomInt(reelStrips.length);
        }
        // All three symbols are refreshed, held reels included, so visibleSymbols matches the
        // stops after a spin.
        visibleSymbols[0] = reelStrips[stopPositions[0]][0];
        visibleSymbols[1] = reelStrips[stopPositions[1]][1];
        visibleSymbols[2] = reelStrips[stopPositions[2]][2];
    }

    public final void endRound() {
        // Holds and nudges are offered only after a losing spin on which no reel was held;
        // winAmount(1) is enough to test this because every row pays more than zero for one coin.
        if ((winAmount(1) == 0) && (!held[0] && !held[1] && !held[2])) {
            // A roll that awards nothing leaves none of the last spin's holds and nudges.
            holds = 0;
            nudges = 0;
            int count = 0;
            int threshold = 100;
            for (int payline = 0; payline < payTable.length; payline++) {
                int matches = 0;
                // A near miss (two reels matching a line) makes holds and
                // nudges less likely. A wildcard reel matches any symbol, so it makes no near miss.
                if (payTable[payline][0] != 16777215
                    && (payTable[payline][0] & symbolBits[visibleSymbols[0]]) == symbolBits[
                    visibleSymbols[0]]) {
                    matches++;
                }
                if (payTable[payline][1] != 16777215
                    && (payTable[payline][1] & symbolBits[visibleSymbols[1]]) == symbolBits[
                    visibleSymbols[1]]) {
                    matches++;
                }
                if (payTable[payline][2] != 16777215
                    && (payTable[payline][2] & symbolBits[visibleSymbols[2]]) == symbolBits[
                    visibleSymbols[2]]) {
                    matches++;
                }
                // threshold rises to 150 if any line has exactly two fixed-symbol matches, and it
                // stays there for the rest of the loop.
                if (matches == 2) {
                    threshold = 150;
                }
            }
            // The cutoffs nest: a roll of 20 passes both tests and ends at two holds, a roll of 40
            // gives one, and 60 or more gives none.
            int roll = randomInt(threshold);
            if (roll < 60) {  // one hold
                holds = 1;
            }
            if (roll < 25) {  // two holds
                holds = 2;
            }

            // A fresh roll sets the nudges: under 10 gives three, 10 to 19 gives two, and 20 to 39
            // gives one.
            roll = randomInt(threshold);
            if (roll < 40) {  // one nudge
                nudges = 1;
            }
            if (roll < 20) {  // two nudges
                nudges = 2;
            }
            if (roll < 10) {  // three nudges
                nudges = 3;
            }
        } else {
            holds = 0;
            nudges = 0;
        }

        // The reels are released and the new positions saved as the previous ones, so
        // previousSymbolAt shows this result until the next endRound or nudge.
        for (int reel = 0; reel < 3; reel++) {
            previousStops[reel] = stopPositions[reel];
            previousSymbols[reel] = visibleSymbols[reel];
            held[reel] = false;
        }
    }

    /**
     * The offset is counted from the stop and wraps once around the 20 stops, so it must lie from
     * -20 to 20; stop 18 with offset 3 reads row 1.
     */
    public final int symbolAt(int reel, int offset) {
        int stop = stopPositions[reel];
        if (offset == 0) {
            return reelStrips[stop][reel];
        }
        int pos = (stop + offset);
        if (pos >= reelStrips.length) {
            pos -= reelStrips.length;
        } else if (pos < 0) {
            pos += reelStrips.length;
        }
        return reelStrips[pos][reel];
    }

    /**
     * Same lookup as symbolAt, but it starts from previousStops, which endRound saves and nudgeReel
     * updates.
     */
    public final int previousSymbolAt(int reel, int offset) {
        int stop = previousStops[reel];
        if (offset == 0) {
            return reelStrips[stop][reel];
        }
        int pos = (stop + offset);
        if (pos >= reelStrips.length) {
            pos -= reelStrips.length;
        } else if (pos < 0) {
            pos += reelStrips.length;
        }
        return reelStrips[pos][reel];
    }

    /**
     * Rows are tried top to bottom, and the first whose three masks all match pays column 3 + bet
     * - 1, so bet must be 1 to 3. Symbols 1, 1, 5 fail the three-of-a-kind row, match row 6 and
     * pay 10 for two coins.
     */
    public final int winAmount(int bet) {
        for (int line = 0; line < payTable.length; line++) {
            if (((payTable[line][0] & symbolBits[visibleSymbols[0]]) == symbolBits[
                visibleSymbols[0]])
                && ((payTable[line][1] & symbolBits[visibleSymbols[1]]) == symbolBits[
                visibleSymbols[1]])
                && ((payTable[line][2] & symbolBits[visibleSymbols[2]]) == symbolBits[
                visibleSymbols[2]])) {
                return payTable[line][3 + (bet - 1)];
            }
        }
        return 0;
    }

    public final String getFolder() {
        return "/symbols/juicy";
    }

    public final String getName() {
        return "Lucky 777";
    }

    public final String getDescription() {
        return "Feeling Lucky? Try your luck with this action packed slot machine";
    }

    public final String getHints() {
        // The current mode's high score is passed to fillPlaceholder as a string.
        String text = TextStrings.fillPlaceholder(
            "Total Payout: 89.75%\n" + "Winning Spins: 22%\n" + "Your Highest "
            + "Winnings: $$0\n\n"
            + "Although the 'Lucky 777' machine features the lowest total "
            + "payout it offers a 22% probability of winning on each spin. "
            + "So if you love non-stop action this is the machine for you.\n\n",
            Integer.toString(getHighScore()));

        String cash = "",
               help = "";
        // The hold and nudge advice is added only outside casino mode, where those features are
        // offered.
        if (!atCasino) {
            cash = "The ability and nudge and hold reels gives you a real "
                + "advantage, if used wisely. It is best to only hold high "
                + "paying symbols, to hold a low paying one will only reduce "
                + "your chances of getting anything higher.\n\n"

                + "The way the machines are programmed means that the "
                + "highest paying symbols are less likely to "
                + "appear on the third reel than the first two, for "
                + "this reason it is best to hold the highest symbols "
                + "when they appear in the third reel.\n\n"

                + "Don't hold reels for the sake of it, as when a reel "
                + "is held and the reels spun, you will not recieve any "
                + "more holds for that spin!\n\n"

                + "Nudges are a huge advantage but be careful not to nudge "
                + "the reels to a lower payout when a higher one can also be "
                + "made.";
        }

        help = text + cash
               + "Many machines will payout slightly more if the maximum "
               + "number of coins is played, so, if your budget allows, it "
               + "is best to play the maximum number of coins each spin."
               + "\n\nContrary to popular belief, casino slot machines are "
               + "infact totally random. So just because the machine hasn't "
               + "paid out for a time doesn't mean that a jackpot is 'due'!"
               + "\n\nEach paying line has a particular probability of coming "
               + "up and the machines are programmed to payout at a rate of "
               + "anything from 80% to 95%."
               + "\n";
        return help;
    }

    public final boolean hasHolds() {
        return !atCasino;
    }

    public final boolean hasNudges() {
        return !atCasino;
    }

    public final int getHolds() {
        return atCasino ? 0 : holds;
    }

    public final int getNudges() {
        return atCasino ? 0 : nudges;
    }

    /**
     * Toggles a hold: releasing a held reel gives its hold back, and a reel can be held only while
     * holds remain.
     */
    public final void holdReel(int reel) {
        if (held[reel]) {
            held[reel] = false;
            holds++;
        } else if (holds > 0) {
            held[reel] = true;
            holds--;
        }
    }

    public final boolean isHeld(int reel) {
        return held[reel];
    }

    /**
     * Moves reel back one stop, wrapping 0 to 19, and spends one nudge. previousStops follows, so
     * previousSymbolAt sees the nudged stop. Returns false and changes nothing when no nudges remain.
     */
    public final boolean nudgeReel(int reel) {
        if (nudges > 0) {
            nudges--;
            int pos = stopPositions[reel];
            if (--pos < 0) {
                pos += reelStrips.length;
            }
            stopPositions[reel] = pos;
            visibleSymbols[reel] = reelStrips[pos][reel];
            previousStops[reel] = pos;
            return true;
        }
        return false;
    }

    /**
     * Changes only what the getters report and which high score is used; the stored holds and
     * nudges are kept.
     */
    public final void setCasinoMode(boolean casino) {
        atCasino = casino;
    }

    /**
     * Scores are read only when the "hs_lucky" record exists. Any exception leaves the current values
     * in place.
     */
    public final void loadHighScores() {
        try {
            if (RecordStorage.recordExists("hs_lucky")) {
                luckyHighScore = RecordStorage.bytesToInt(RecordStorage.loadRecord(
                    "hs_lucky"));
                casinoHighScore = RecordStorage.bytesToInt(RecordStorage.
                    loadRecord("hs_lucky_casino"));
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Both scores are written each time, and a storage failure is ignored.
     */
    public final void saveHighScores() {
        try {
            RecordStorage.saveInt(luckyHighScore, "hs_lucky");
            RecordStorage.saveInt(casinoHighScore, "hs_lucky_casino");
        } catch (Exception exception) {
        }
    }

    public final int getHighScore() {
        return atCasino ? casinoHighScore : luckyHighScore;
    }

    public final void setHighScore(int value) {
        if (atCasino) {
            casinoHighScore = value;
        } else {
            luckyHighScore = value;
        }
    }

    /**
     * Layout: for each reel a 4-byte stop, a 4-byte previous stop and a 1-byte held flag, then
     * nudges and holds, 35 bytes in all.
     */
    public final byte[] serialize() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            for (int reel = 0; reel < 3; reel++) {
                out.writeInt(stopPositions[reel]);
                out.writeInt(previousStops[reel]);
                out.writeBoolean(held[reel]);
            }
            out.writeInt(nudges);
            out.writeInt(holds);
        } catch (Exception exception) {
        }
        return buffer.toByteArray();
    }

    // De-serialization of persistent data
    public final void deserialize(byte[] data) {
        // Null data leaves the state untouched. With short data, fields read before the end keep
        // their new values and the rest stay as they were. visibleSymbols and previousSymbols are
        // not stored but rebuilt from the stops.
        if (data == null) {
            return;
        }
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
        try {
            // Reads the fields in exactly the order serialize writes them.
            for (int reel = 0; reel < 3; reel++) {
                stopPositions[reel] = input.readInt();
                previousStops[reel] = input.readInt();
                held[reel] = input.readBoolean();
                visibleSymbols[reel] = symbolAt(reel, 0);
                previousSymbols[reel] = previousSymbolAt(reel, 0);
            }
            nudges = input.readInt();
            holds = input.readInt();
        } catch (Exception exception) {
        }
    }
}
