package unnamed;

import java.util.Random;

/** Ancestor for machine components.
 *  Defines methods that each machine must implement.
 */
public abstract class SlotMachine {
    // Random number generator
    private Random rng = null;

    public abstract void resetRound();

    public abstract void clearHand();

    public abstract void endRound();

    public abstract int scoreBet(int a, int b);

    public abstract int payoutFor(int a, int b);

    public abstract int cardValue(int a);

    public abstract String getName();

    public abstract String getStatus();

    public abstract String getLabel();

    public abstract String getTitle();

    public abstract boolean isDoubled();

    public abstract boolean isEnabled();

    public abstract int getCredits();

    public abstract int getBet();

    public abstract void setBet(int amount);

    public abstract boolean canDeal(int a);

    public abstract boolean isHeld(int a);

    public abstract void setMuted(boolean setting);

    public abstract void saveState();

    public abstract int getWinnings();

    public abstract void addCredits(int credits);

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
