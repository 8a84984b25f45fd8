package unnamed;

import java.util.Random;

/** Ancestor for machine components.
 *  Defines methods that each machine must implement.
 */
public abstract class SlotMachine {
    // Random number generator
    private Random rng = null;

    public abstract void resetRound();

    public abstract void spin();

    public abstract void endRound();

    public abstract int symbolAt(int reel, int offset);

    public abstract int previousSymbolAt(int reel, int offset);

    public abstract int winAmount(int bet);

    public abstract String getName();

    public abstract String getDescription();

    public abstract String getHints();

    public abstract String getFolder();

    public abstract boolean hasHolds();

    public abstract boolean hasNudges();

    public abstract int getHolds();

    public abstract int getNudges();

    public abstract void holdReel(int reel);

    public abstract boolean nudgeReel(int reel);

    public abstract boolean isHeld(int reel);

    public abstract void setCasinoMode(boolean casino);

    public abstract void saveHighScores();

    public abstract int getHighScore();

    public abstract void setHighScore(int score);

    /** Saves game state to byte array */
    public abstract byte[] serialize();

    public abstract void deserialize(byte[] packedBytes);

    /** Creates the random number generator, or reseeds it with the current time */
    public final void seedRandom() {
        // The first call creates the generator; later calls reseed it with the current time.
        if (rng == null) {
            rng = new Random();
        } else {
            rng.setSeed(System.currentTimeMillis());
        }
    }

    /** Returns a random number between 0 and specified number */
    public final int randomInt(int size) {
        // Created lazily so randomInt works without a prior seedRandom.
        if (rng == null) {
            rng = new Random();
        }

        // Size 0 returns 0 instead of dividing by zero.
        if (size == 0) {
            return 0;
        } else {
            // Result is 0 to size-1; abs turns a negative remainder positive, e.g. -7 % 5 = -2
            // gives 2.
            return Math.abs(rng.nextInt() % size);
        }
    }
}
