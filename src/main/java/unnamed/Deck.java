package unnamed;

import java.util.Random;

/** A deck of cards for card-based games */
public final class Deck {
    private Random rng = null;

    private Card cards[] = new Card[52];
    /**
     * Index of the next card to deal, 0 to 52.
     */
    private int nextCard = 0;

    /** Constructor */
    public Deck() {
        nextCard = 0;

        int i = 0;

        for (int si = 0; si < 4; si++) {
            for (int c = 0; c < 13; c++) {
                // Ranks 1 to 13 for suits 0 to 3, in suit order.
                cards[i++] = new Card(c + 1, si);
            }
        }
    }

    /** Shuffles cards into a random order */
    public final void shuffle() {
        Card shuffled[] = new Card[52];

        // Generate a random order for each card
        for (int c = 0; c < 52; c++) {
            // Retries until an unused slot is found; each taken slot is nulled, so the result is a
            // permutation of all 52.
            int p = randomIndex(52);
            while (cards[p] == null) {
                p = randomIndex(52);
            }

            shuffled[c] = new Card(cards[p].rank, cards[p].suit);

            cards[p] = null;
        }

        nextCard = 0;

        cards = shuffled;

        Assets.log("Shuffling deck ...");
    }

    /** Returns the next card */
    public final Card dealCard() {
        // After all 52 are dealt the deck reshuffles and dealing restarts at 0.
        if (nextCard == 52) {
            shuffle();
        }

        return cards[nextCard++];
    }

    /** Returns a random number between 0 and number */
    private int randomIndex(int number) {
        if (number == 0) {
            System.out.println("Sanity check " + number);

            return 0;
        } else {
            if (rng == null) {
                rng = new Random();
            }

            // Result is 0 to number-1; abs turns a negative remainder positive.
            return Math.abs(rng.nextInt() % number);
        }
    }
}
