/*
 * Models a three-reel fruit machine with twenty stops per reel, a pay table built from symbol bit
 * masks, and player holds and nudges that are offered only outside casino mode. A round runs spin,
 * then winAmount to price the reels, then endRound, which may grant holds and nudges after a
 * losing, unheld result and copies the reels into the previous-position arrays. holdReel and
 * nudgeReel spend those grants before the next spin. reelPositions index rows of reelStrips and
 * reelSymbols cache the symbol at each position, so the two are updated together. serialize and
 * deserialize carry positions, holds and nudges, while high scores for each mode go through
 * RecordStorage.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class DoubleTroubleMachine extends SlotMachine {
    
    // Reel strips.
    private final int[][] reelStrips;

    /**
     * One bit per symbol index, so a mask accepts symbol s when mask & symbolBits[s] equals
     * symbolBits[s]; for example, index 11 maps to 2048.
     */
    private int[] symbolBits = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192};

    // Pay table.
    private final int[][] payTable;

    /**
     * Reel 0 starts at stop 7 (symbol 12), reel 1 at stop 6 (symbol 10) and reel 2 at stop 14
     * (symbol 11).
     */
    private static final int[] INITIAL_POSITIONS = {7,6,14};
    
    /**
     * reelSymbols[r] is kept equal to reelStrips[reelPositions[r]][r], and the prev arrays keep
     * the reels as they stood at the last endRound or resetRound.
     */
    private int[] reelSymbols = null;
    private int[] reelPositions = null;
    private int[] prevSymbols = null;
    private int[] prevPositions = null;
    /**
     * The 20 stops per reel, cubed, give 8000, so this constant must change if the strips change
     * length.
     */
    private final int TOTAL_COMBINATIONS = 8000;
    
    // Machine attributes.
    private boolean atCasino = true;
    /**
     * nudges and holds count the grants left this round, and held marks the reels that the next
     * spin leaves in place.
     */
    private int nudges = 0;
    private int holds = 0;
    private boolean[] held = new boolean[3];
    /**
     * Separate best scores for home and casino mode; getHighScore and setHighScore choose between
     * them.
     */
    public int homeHighScore = 0;
    public int casinoHighScore = 0;

    static {
        // Symbol list, indexed like symbolBits.
        String[] symbolTypes = {
                "Seven", 
                "Orange", 
                "Melon", 
                "Cherry", 
                "Plum", 
                "Bell", 
                "Horseshoe", 
                "Bar", 
                "Melon & Orange", 
                "Orange & Seven", 
                "Plum & Bar", 
                "Seven & Bar", 
                "Bell & Bar"};
    }

    /**
     * Each reelStrips row is one stop, with the symbol index for reels 0, 1 and 2 in its columns.
     * Each payTable row holds three masks, one per reel, then the payouts for pay levels 1, 2 and
     * 3. winAmount tries the rows from top to bottom, so a symbol found in several masks pays by
     * the first row it completes; index 11, for example, appears in both the Seven and Bar rows.
     * The cherry rows come last.
     */
    public DoubleTroubleMachine() {

        // Strips
        reelStrips = new int[][]{
                {1, 3, 5},
                {2, 4, 1},
                {4, 3, 4},
                {3, 9, 5},
                {4, 3, 1},
                {1, 5, 4},
                {0, 10, 5},
                {12, 5, 8},
                
                {1, 3, 5},
                {3, 1, 4},
                {7, 5, 6},
                {4, 8, 5},
                {1, 4, 4},
                {4, 5, 5},
                {2, 3, 11},
                {4, 7, 6},
                              
                {1, 1, 5},
                {4, 3, 8},
                {7, 5, 5},
                {4, 8, 6},
                
        };

        // Pay table.
        payTable = new int[][]{

                {
                        // Seven
                        symbolBits[0] | symbolBits[9] | symbolBits[11], 
                        symbolBits[0] | symbolBits[9] | symbolBits[11], 
                        symbolBits[0] | symbolBits[9] | symbolBits[11], 
                        200,
                        400,
                        1200,
                },
                {
                        // Bar
                        symbolBits[7] | symbolBits[10] | symbolBits[11] | symbolBits[12], 
                        symbolBits[7] | symbolBits[10] | symbolBits[11] | symbolBits[12], 
                        symbolBits[7] | symbolBits[10] | symbolBits[11] | symbolBits[12], 
                        100,
                        200,
                        300,
                },

                {
                        // Melon
                        symbolBits[2] | symbolBits[8], 
                        symbolBits[2] | symbolBits[8], 
                        symbolBits[2] | symbolBits[8], 
                        100,
                        200,
                        300,
                },
                {
                        //Melon & Bar
                        symbolBits[2] | symbolBits[8], 
                        symbolBits[2] | symbolBits[8], 
                        symbolBits[7] | symbolBits[10] | symbolBits[11] | symbolBits[12], 
                        100,
                        200,
                        300,
                },
                {
                        //Bell
                        symbolBits[5] | symbolBits[12],
                        symbolBits[5] | symbolBits[12], 
                        symbolBits[5] | symbolBits[12], 
                        18,
                        36,
                        72,
                },
                {
                        // Bell & Bar
                        symbolBits[5] | symbolBits[12], 
                        symbolBits[5] | symbolBits[12], 
                        symbolBits[7] | symbolBits[10] | symbolBits[11] | symbolBits[12], 
                        18,
                        36,
                        72,
                },
                {
                        //Plum
                        symbolBits[4] | symbolBits[10], 
                        symbolBits[4] | symbolBits[10], 
                        symbolBits[4] | symbolBits[10], 
                        14,
                        28,
                        56,
                },
                {
                        // Plum & Bar
                        symbolBits[4] | symbolBits[10], 
                        symbolBits[4] | symbolBits[10], 
                        symbolBits[7] | symbolBits[10] | symbolBits[11] | symbolBits[12], 
                        14,
                        28,
                        56,
                },
                {
                        //Orange
                        symbolBits[1] | symbolBits[8] | symbolBits[9], 
                        symbolBits[1] | symbolBits[8] | symbolBits[9], 
                        symbolBits[1] | symbolBits[8] | symbolBits[9], 
                        10,
                        20,
                        30,
                },
                {
                        //Orange & Bar
                        symbolBits[1] | symbolBits[8] | symbolBits[9], 
                        symbolBits[1] | symbolBits[8] | symbolBits[9], 
                        symbolBits[7] | symbolBits[10] | symbolBits[11] | symbolBits[12], 
                        10,
                        20,
                        30,
                },
                {                        
                        //Cherry, Cherry, any
                        symbolBits[3], 
                        symbolBits[3], 
                        16777215, 
                        5,
                        10,
                        15,
                },
                {                        
                        //Cherry, any, any
                        symbolBits[3], 
                        16777215, 
                        16777215, 
                        2,
                        4,
                        6,
                },
        };
        // These arrays must exist before resetRound fills them.
        reelSymbols = new int[3];
        reelPositions = new int[3];
        prevPositions = new int[3];
        prevSymbols = new int[3];
        held = new boolean[3];
        
        resetRound();
    }

    /**
     * Puts the reels back at INITIAL_POSITIONS with the previous snapshot equal to them, and
     * clears every hold and nudge.
     */
    public final void resetRound() {
        holds = 0;
        nudges = 0;
        for (int i = 0; i < 3; i++) {
            reelSymbols[i] = reelStrips[INITIAL_POSITIONS[i]][i];
            prevSymbols[i] = reelSymbols[i];
            reelPositions[i] = INITIAL_POSITIONS[i];
            prevPositions[i] = reelPositions[i];
            held[i] = false;
        }
    }

    /**
     * For each pay row, multiplies across the three reels the number of stops whose symbol that
     * reel's mask accepts, then weights the result by the level-1 payout. The Seven row, for
     * example, finds exactly one accepted stop on each reel (symbols 0, 9 and 11 in turn), so 1 x
     * 1 x 1 = 1 combination paying 200.
     */
    public final void printStats() {
        long[] payouts = new long[payTable.length];
        int winningSpins = 0;
        System.out.println("--- " + getName() + " stats ------------------------");
        System.out.println("\tTotal Combinations=" + TOTAL_COMBINATIONS);

        long totalPayout = 0;

        // Go through each row.
        for (int i = 0; i < payTable.length; i++) {
            long payout = 1;

            // Go through each reel.
            for (int j = 0; j < 3; j++) {
                long n = 0;

                // Go through each symbol on the strip.
                for (int k = 0; k < reelStrips.length; k++) {
                    int symbolBit = symbolBits[reelStrips[k][j]];

                    // A wild reel counts only symbols outside the first reel's mask, so the two
                    // cherry rows do not count the same spins. 16777215 has the low 24 bits set,
                    // so winAmount and endRound match any symbol against it.
                    if (payTable[i][j] == 16777215) {
                        // Wild card: counts symbols not matching the row's first reel.
                        int firstReelMask = payTable[i][0];

                        if ((firstReelMask & symbolBits[reelStrips[k][j]]) != symbolBits[reelStrips[k][j]]) {
                            n++;
                        }
                    } else if ((payTable[i][j] & symbolBit) == symbolBit) {
                        n++;
                    }
                }

                // A reel with no accepted stop makes the whole row zero.
                payout = payout * n;
            }

            payouts[i] = payout * payTable[i][3];
            winningSpins += payout;
            totalPayout += payouts[i];
            System.out.println("\tPayout " + i + " = " + payouts[i] + "/" + TOTAL_COMBINATIONS);
        }

        // Expresses the rate per ten thousand of the stake: a total of 7850 gives 7850 * 10000 /
        // 8000 = 9812, which prints as "0.9812".
        long payoutRate = totalPayout * 10000L / TOTAL_COMBINATIONS;
        if (payoutRate > 10000) {
            System.out.println("\tTotal Payout=" + payoutRate);
        } else {
            System.out.println("\tTotal Payout=0." + payoutRate);
        }
        // Integer division rounds down; for example, 1040 winning spins give 1040 * 100 / 8000 =
        // 13%.
        System.out.println("\tWinning spins: " + ((winningSpins * 100) / TOTAL_COMBINATIONS) + "%");
    }

    /**
     * Held reels keep their position. Each randomInt result is used as a stop index, so it must
     * fall between 0 and 19.
     */
    public final void spin() {
        seedRandom();

        if (!held[0]) {
            reelPositions[0] = randomInt(reelStrips.length);
        }
        if (!held[1]) {
            reelPositions[1] = randomInt(reelStrips.length);
        }
        if (!held[2]) {
            reelPositions[2] = randomInt(reelStrips.length);
        }

        // All three symbols are read again, so a held reel simply keeps its old symbol.
        reelSymbols[0] = reelStrips[reelPositions[0]][0];
        reelSymbols[1] = reelStrips[reelPositions[1]][1];
        reelSymbols[2] = reelStrips[reelPositions[2]][2];

    }

    /**
     * Reads the current reels, so it judges whatever the latest spin or nudge left showing.
     */
    public final void endRound() {
        //when spin pressed calculate hold and nudge availability
        //if losing hand and no reel held then give holds and nudges
        //if player has a paying hand, then no extra nudges or holds
        if (winAmount(1) != 0 || held[0] || held[1] || held[2]) {
            holds = 0;
            nudges = 0;
        } else {
            // A roll that awards nothing leaves none of the last spin's holds and nudges.
            holds = 0;
            nudges = 0;
            //check symbols and decide if player receives holds
            //check number of paying positions
            int chanceRange = 100;
            for (int i = 0; i < payTable.length; i++) {
                int matches = 0;
                if (payTable[i][0] != 16777215
                    && (payTable[i][0] & symbolBits[reelSymbols[0]]) == symbolBits[reelSymbols[0]]) {
                    matches++;
                }
                if (payTable[i][1] != 16777215
                    && (payTable[i][1] & symbolBits[reelSymbols[1]]) == symbolBits[reelSymbols[1]]) {
                    matches++;
                }
                if (payTable[i][2] != 16777215
                    && (payTable[i][2] & symbolBits[reelSymbols[2]]) == symbolBits[reelSymbols[2]]) {
                    matches++;
                }
                // A row with exactly two of three reels matching widens the random range below and
                // lowers the odds: 60 of 150 gives a hold 40% of the time, against 60% with 100. A
                // wildcard reel matches any symbol, so it makes no near miss.
                if (matches == 2) {
                    chanceRange = 150;
                }
            }
            // With a range of 100, draws 0 to 24 give two holds, 25 to 59 give one and the rest
            // give none. Each later if overwrites the one before it.
            int rand = randomInt(chanceRange);
            if (rand < 60) {
                holds = 1;
            }
            if (rand < 25) {
                holds = 2;
            }

            //give nudges
            rand = randomInt(chanceRange);
            // Draws 0 to 9 give three nudges, 10 to 19 give two and 20 to 39 give one.
            if (rand < 40) {
                nudges = 1;
            }
            if (rand < 20) {
                nudges = 2;
            }
            if (rand < 10) {
                nudges = 3;
            }
        }

        // Snapshots the reels for previousSymbolAt and clears every hold before the next spin.
        for (int i = 0; i < 3; i++) {
            prevPositions[i] = reelPositions[i];
            prevSymbols[i] = reelSymbols[i];
            held[i] = false;
        }
    }

    /**
     * Offsets read the stops above or below the payline; for example, position 19 with offset 1
     * wraps to 0, and position 0 with offset -2 wraps to 18.
     */
    public final int symbolAt(int reel, int offset) {
        int index = reelPositions[reel];
        if (offset == 0) {
            return reelStrips[index][reel];
        }
        // The index wraps only once, so offset must lie between minus and plus the strip length.
        if ((index += offset) >= reelStrips.length) {
            index -= reelStrips.length;
        } else if (index < 0) {
            index += reelStrips.length;
        }
        return reelStrips[index][reel];
    }

    /**
     * Same as symbolAt, but reads the positions saved at the end of the last round or moved by a
     * nudge.
     */
    public final int previousSymbolAt(int reel, int offset) {
        int index = prevPositions[reel];
        if (offset == 0) {
            return reelStrips[index][reel];
        }
        if ((index += offset) >= reelStrips.length) {
            index -= reelStrips.length;
        } else if (index < 0) {
            index += reelStrips.length;
        }
        return reelStrips[index][reel];
    }

    // Gets card value from pay table.
    public final int winAmount(int payLevel) {

        // Returns the payout from the first row whose three masks all accept the reels. Cherry,
        // Cherry, Bell (3, 3, 5) fails rows 0 to 9, matches row 10 through its wildcard, and pays
        // 10 at pay level 2. payLevel must be 1 to 3 to index a payout column, and the method
        // returns 0 when no row matches.
        for (int i = 0; i < payTable.length; i++) {
            if ((payTable[i][0] & symbolBits[reelSymbols[0]]) == symbolBits[reelSymbols[0]]
                && (payTable[i][1] & symbolBits[reelSymbols[1]]) == symbolBits[reelSymbols[1]]
                && (payTable[i][2] & symbolBits[reelSymbols[2]]) == symbolBits[reelSymbols[2]]) {
                return payTable[i][3 + (payLevel - 1)];
            }
        }
        return 0;
    }

    public final String getFolder() {
        return "/symbols/21";
    }

    public final String getName() {
        return "Double Trouble";
    }

    public final String getDescription() {
        return "An action packed machine that offers unique double symbols";
    }

    public final String getHints() {
        // The high score for the current mode is passed as text to TextStrings.fillPlaceholder.
        String message = TextStrings.fillPlaceholder(
                "Payout: 98.12%\n" +
                "Winning spins: 13%\n" +
                "Your Highest Winnings: $$0\n" +
                "\n" +
                "This machine features the lowest winning spin percentage but,"
                + " to make up for it, unique double symbols are offered. These"
                + " give you a greater chance of hitting the jackpot and make"
                + " this the highest paying machine.\n" +
                "\n",
                Integer.toString(getHighScore()));

        // This advice about holds and nudges is added only in home mode, where those features
        // exist.
        if (!atCasino) {
            message += "The ability and nudge and hold reels gives you a real advantage, if"
                    + " used wisely. It is best to only hold high paying symbols, to hold a"
                    + " low paying one will only reduce your chances of getting anything higher." +
                    "\n" +
                    "\n" +
                    "The way the machines are programmed means that the highest paying symbols"
                    + " are less likely to appear on the third reel than the first two, for"
                    + " this reason it is best to hold the highest symbols when they appear"
                    + " in the third reel."+
                    "\n" +
                    "\n" +
                    "Don't hold reels for the sake of it, as when a reel is held and the reels"
                    + " spun, you will not recieve any more holds for that spin!"+
                    "\n" +
                    "\n" +
                    "Nudges are a huge advantage but be careful not to nudge the reels to a lower"
                    + " payout when a higher one can also be made.";
        }

        String message2 = "Many machines will payout slightly more if the maximum number of"
                + " coins is played, so, if your budget allows, it is best to play the maximum"
                + " number of coins each spin."+
                "\n" +
                "\n" +
                "Contrary to popular belief, casino slot machines are infact totally random. So"
                + " just because the machine hasn't paid out for a time doesn't mean that a"
                + " jackpot is 'due'!"+
                "\n" +
                "\n" +
                "Each paying line has a particular probability of coming up and the machines"
                + " are programmed to payout at a rate of anything from 80% to 95%."+
                "\n";

        // The shared closing advice is appended in both modes.
        return message += message2;
    }

    /**
     * Holds and nudges are offered only when the machine is not in casino mode.
     */
    public final boolean hasHolds() {
        return !atCasino;
    }

    public final boolean hasNudges() {
        return !atCasino;
    }

    /**
     * The counters may still hold values in casino mode, but 0 is reported there.
     */
    public final int getHolds() {
        return atCasino ? 0 : holds;
    }

    public final int getNudges() {
        return atCasino ? 0 : nudges;
    }

    /**
     * Toggles a hold: releasing a held reel refunds one hold, and holding a reel spends one. With
     * no holds left, the reel stays free. Any held reel stops endRound from granting new holds or
     * nudges.
     */
    public final void holdReel(int reel) {
        if (held[reel]) {
            held[reel] = false;
            holds++;
        } else {
            if (holds>0){
                held[reel] = true;
                holds--;
            }
        }
    }

    public final boolean isHeld(int reel) {
        return held[reel];
    }

    /**
     * Steps the reel back one stop, wrapping position 0 to 19, and spends one nudge. It returns
     * false and changes nothing when no nudges are left.
     */
    public final boolean nudgeReel(int reel) {
        //when nudge pressed, check if nudge available before proceeding
        if (nudges>0){
            nudges--;
            int i = reelPositions[reel];
            if (--i < 0) {
                i += reelStrips.length;
            }
            reelPositions[reel] = i;
            reelSymbols[reel] = reelStrips[i][reel];
            // Moving prevPositions too lets previousSymbolAt show the nudged reel.
            prevPositions[reel] = i;
    	    return true;
        }
    	    return false;        
    }

    public final void setCasinoMode(boolean casino) {
        this.atCasino = casino;
    }

    public final void loadHighScores() {
        try {
            // Both records are read only when "hs_dt" exists. An exception is swallowed, and a
            // score read before the failure keeps its new value.
            if (RecordStorage.recordExists("hs_dt")) {
                homeHighScore = RecordStorage.bytesToInt(RecordStorage.loadRecord("hs_dt"));
                casinoHighScore = RecordStorage.bytesToInt(RecordStorage.loadRecord("hs_dt_casino"));
            }
        } catch (Exception e) {
        }
    }

    public final void saveHighScores() {
        try {
            // Write failures are ignored, so the stored scores may lag behind memory.
            RecordStorage.saveInt(homeHighScore, "hs_dt");
            RecordStorage.saveInt(casinoHighScore, "hs_dt_casino");
        } catch (Exception e) {
        }
    }

    public final int getHighScore() {
        return atCasino ? casinoHighScore : homeHighScore;
    }

    public final void setHighScore(int credits) {
        if (atCasino) {
            this.casinoHighScore = credits;
        } else {
            homeHighScore = credits;
        }
    }

    /**
     * Layout: for each reel, an int position, an int previous position and a boolean held, then
     * the nudges and holds ints. DataOutputStream writes 4-byte big-endian ints and 1-byte
     * booleans, giving 35 bytes.
     */
    public final byte[] serialize() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // Reels positions/holds.
            for (int i = 0; i < 3; i++) {
                dos.writeInt(reelPositions[i]);
                dos.writeInt(prevPositions[i]);
                dos.writeBoolean(held[i]);
            }

            dos.writeInt(nudges);
            dos.writeInt(holds);
        } catch (Exception e) {
        }

        return bos.toByteArray();
    }

    /**
     * Reads in the same order serialize writes. Symbols are not stored but rebuilt from the
     * positions, which must lie between 0 and 19. On short input, fields read before the exception
     * keep their new values, and the rest keep their old ones.
     */
    public final void deserialize(byte[] bytes) {
        if (bytes == null) {
            return;
        }

        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            // Reels positions/holds.
            for (int i = 0; i < 3; i++) {
                reelPositions[i] = dis.readInt();
                prevPositions[i] = dis.readInt();   
                held[i] = dis.readBoolean();
                reelSymbols[i] = symbolAt(i, 0);
                prevSymbols[i] = previousSymbolAt(i, 0);
            }
            nudges = dis.readInt();
            holds = dis.readInt();
        } catch (Exception e) {
        }
    }
}
