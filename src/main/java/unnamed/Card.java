/*
 * Models a playing card as an integer rank and a suit number 0 to 3, with rank 1 for ace, 11 to 13
 * for J, Q and K, and 0 when no rank is known. A card is built from two numbers or from two
 * characters such as "Th", and toString turns it back into text through RANK_NAMES and a
 * one-letter suit.
 */
package unnamed;

public final class Card {

    /**
     * Indexed by rank: index 0 gives "N/A", 1 gives "A", 10 gives "10" and 13 gives "K".
     */
    public static final String[] RANK_NAMES;
    public int rank = 0;
    public int suit = 0;

    static {
        RANK_NAMES = new String[]{
            "N/A",
            "A",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "10",
            "J",
            "Q",
            "K"
        };
    }

    /**
     * Nothing is checked here, so toString later needs rank 0 to 13.
     */
    public Card(int rank, int suit) {
        this.rank = rank;
        this.suit = suit;
    }

    // Creates new card instance from string representation (eg. Th).
    public Card(String rankSuit) {
        // Any other length leaves rank 0 and suit 0, which prints as "N/Ac".
        if (rankSuit.length() == 2) {
            char r = rankSuit.toLowerCase().charAt(0);
            char s = rankSuit.toLowerCase().charAt(1);

            // Suit: 0 clubs, 1 diamonds, 2 hearts, 3 spades.
            suit = 2;
            // Because suit starts at 2, both 'h' and any unrecognised letter give hearts.
            if (s == 'c') {
                suit = 0;
            } else if (s == 'd') {
                suit = 1;
            } else if (s == 's') {
                suit = 3;
            }

            // Rank.
            if (r == 't') {
                rank = 10;
                return;
            }
            if (r == 'j') {
                rank = 11;
                return;
            }
            if (r == 'q') {
                rank = 12;
                return;
            }
            if (r == 'k') {
                rank = 13;
                return;
            }
            if (r == 'a') {
                rank = 1;
                return;
            }

            // Must be numeric.
            if (!Character.isDigit(r)) {
                // A character that is neither a letter code nor a digit leaves rank 0, shown as
                // N/A.
                return;
            }

            // '2' to '9' give ranks 2 to 9, '1' gives 1 (the same as 'a'), and '0' gives 0.
            rank = Character.digit(r, 10);
        }
    }

    public final String toString() {
        // A rank outside 0 to 13 throws ArrayIndexOutOfBoundsException, and a suit outside 0 to 3
        // adds no letter; for example, Card(12, 2) prints "Qh".
        String message = RANK_NAMES[rank];
        switch (suit) {
            case 0:
                message += 'c';
                break;

            case 1:
                message += 'd';
                break;

            case 2:
                message += 'h';
                break;

            case 3:
                message += 's';
                break;
        }

        return message;
    }

    /**
     * Compares only rank and suit, and a null argument throws NullPointerException.
     */
    public final boolean matches(Card card) {
        return (rank == card.rank && suit == card.suit);
    }

    public final Card copy() {
        return new Card(rank, suit);
    }
}
