package unnamed;

import java.util.Vector;

/** Represents a poker hand. */
public final class PokerHand {
    // Is the entire hand the same suit?
    public boolean sameSuit = true;

    // Is the hand a contiguous straight?
    public boolean straight = true;

    // Rank the straight starts from
    // (Ace for A2345)
    public int straightLow = -1;

    /**
     * Holds the cards in insertion order; indexes from getCard, indexOf and replaceCard(int) refer
     * to this list.
     */
    private Vector cards = null;        // list of Cards
    /**
     * Non-Aces are kept in ascending rank, and Aces follow at the end in the order they were
     * added; evaluate depends on this layout.
     */
    private Vector sortedCards = null;  // ordered Cards

    // Constructor
    public PokerHand() {
        cards = new Vector();
        sortedCards = new Vector();
    }

    // Reset the hand state
    public final void clear() {
        // straightLow keeps its last value until the next evaluate.
        sameSuit = true;
        straight = true;
        sortedCards.removeAllElements();
        cards.removeAllElements();
    }

    // Add a card to the hand
    public final void addCard(Card card) {
        boolean cardAdded = false;
        Card current;

        cards.addElement(card);

        // Don't sort Aces, they're special
        if (card.rank != 1) {
            // Add the card such that it is sorted by rank, Aces last
            for (int i = 0; i < sortedCards.size(); i++) {
                current = (Card) sortedCards.elementAt(i);
                // The card goes before the first card of equal or higher rank, or before the first
                // Ace. For example, adding 7 to [3 9 A] gives [3 7 9 A].
                if (current.rank >= card.rank || current.rank == 1) {
                    sortedCards.insertElementAt(card, i);
                    cardAdded = true;
                    break;
                }
            }
            if (!cardAdded) {
                sortedCards.addElement(card);
            }
        }
        else {
            sortedCards.addElement(card);
        }

        // Flags are recomputed after every change, so they always match the current cards.
        evaluate();
    }

    // Add copies of all sorted cards in the given hand into this hand
    public final void addAll(PokerHand hand) {
        for (int j = 0; j < hand.getCardCount(); j++) {
            // Copies are added in the source's sorted order, so this hand's insertion order
            // follows that sorted order.
            addCard(hand.getSortedCard(j).copy());
        }
    }

    // Evaluate the state of the hand
    private void evaluate() {

        // Evaluate if the entire hand is the same suit
        int lowestSuit = -1;
        // A hand of one card counts as same-suit and as a straight; toString hides both flags
        // below two cards.
        sameSuit = true;

        for (int i = 0; i < sortedCards.size(); i++) {
            Card current = (Card) sortedCards.elementAt(i);
            if (sameSuit) {
                // Set the base suit of the hand
                if (i == 0) {
                    lowestSuit = current.suit;
                }
                else {
                    if (current.suit != lowestSuit) {
                        sameSuit = false;
                    }
                }
            }
        }

        // Check for straight
        // If the lowest card is a King, an Ace is expected to follow it
        int expectedRank;

        // An empty hand, as removeCard can leave, has no lowest card: it keeps the flags of a
        // cleared hand and no straight start.
        if (sortedCards.isEmpty()) {
            straightLow = -1;
            straight = true;
            return;
        }
        Card lowestCard = (Card) sortedCards.firstElement();

        // Aces sort last, so a King can be lowest only when every other card is an Ace; K A then
        // reads as a straight.
        if (lowestCard.rank == 13) {
            expectedRank = 1;
        }
        else {
            expectedRank = lowestCard.rank + 1;
        }

        straightLow = -1;
        straight = true;

        // We're starting with the second card
        for (int i = 1; i < sortedCards.size(); i++) {
            Card current = (Card) sortedCards.elementAt(i);
            // For example, 10 J Q K A expects 11, 12, 13 and then 1 after the King wrap, so it is
            // a straight with straightLow 10.
            if (current.rank != expectedRank) {
                straight = false;
                break;
            }

            // Increment the expected next card rank
            if (expectedRank == 13) {
                expectedRank = 1;
            }
            else {
                expectedRank++;
            }
        }

        // We have a straight starting with the lowest card
        if (straight) {
            straightLow = lowestCard.rank;
        }

        // If we don't have a straight yet, and the highest card is an Ace, then we might still have a straight if the lowest card is 2 (A,2,3,4,5)
        if (!straight && ((Card)sortedCards.lastElement()).rank == 1) {
            // Minus the ace, the cards should start at 2
            expectedRank = 2;

            straight = true;
            // The loop stops before the final Ace; any earlier Aces fail the rank check.
            for (int i = 0; i < sortedCards.size() - 1; i++) {
                Card current = (Card) sortedCards.elementAt(i);
                if (current.rank != expectedRank) {
                    straight = false;
                    break;
                }

                // Increment the expected next card rank
                if (expectedRank == 13) {
                    expectedRank = 1;
                }
                else {
                    expectedRank++;
                }
            }

            // The straight starts from the Ace
            if (straight) {
                straightLow = 1;
            }
        }
    }

    // Get the specified Card
    public final Card getCard(int index) {
        try {
            return (Card) cards.elementAt(index);
        }
        catch (Exception ex) {
            System.out.println("Invalid card index " + index);
        }
        return null;
    }

    // Get the specified sorted card
    public final Card getSortedCard(int index) {
        try {
            return (Card)(sortedCards.elementAt(index));
        }
        catch (Exception ex) {
            System.out.println("Invalid card index " + index);
        }

        return null;
    }

    // Get the lowest sorted card
    public final Card getLowestCard() {
        return (Card)(sortedCards.firstElement());
    }

    // Remove the first found instance of the specified Card
    public final void removeCard(Card removeCard) {
        Card check = null;

        // Remove from the primary list
        for (int i = 0; i < cards.size(); i++) {
            check = (Card) cards.elementAt(i);
            if (check.matches(removeCard)) {
                // Only the first match is removed from each list, and the two lists are searched
                // independently.
                cards.removeElementAt(i);
                break;
            }
        }

        // Remove from the sorted list
        for (int i = 0; i < sortedCards.size(); i++) {
            check = (Card) sortedCards.elementAt(i);
            if (check.matches(removeCard)) {
                sortedCards.removeElementAt(i);
                break;
            }
        }

        evaluate();
    }

    // Replace the specified card
    public final void replaceCard(int oldIndex, Card newCard) {
        // An out-of-range index is silently ignored and the hand is left unchanged.
        try {
            Card oldCard = (Card) cards.elementAt(oldIndex);
            replaceCard(oldCard, newCard);
        }
        catch (Exception ex) {
        }
    }

    // Replace the specified card with a new one
    private void replaceCard(Card oldCard, Card newCard) {
        Card check = null;

        // Replace in the primary list
        for (int i = 0; i < cards.size(); i++) {
            check = (Card) cards.elementAt(i);
            if (check.matches(oldCard)) {
                // The new card takes the old card's position, so insertion order is kept.
                cards.setElementAt(newCard, i);
                break;
            }
        }

        // Replace in the sorted list
        for (int i = 0; i < sortedCards.size(); i++) {
            check = (Card) sortedCards.elementAt(i);
            if (check.matches(oldCard)) {
                // The old card is taken out and the new card re-inserted by rank, to keep the
                // sorted order.
                sortedCards.removeElementAt(i);
                break;
            }
        }

        // Don't sort card if it's an ace, they are a special case
        if (newCard.rank != 1) {
            // Add to the sorted list by rank, Aces last
            boolean cardAdded = false;
            for (int i = 0; i < sortedCards.size(); i++) {
                Card current = (Card) sortedCards.elementAt(i);
                if (current.rank >= newCard.rank || current.rank == 1) {
                    sortedCards.insertElementAt(newCard, i);
                    cardAdded = true;
                    break;
                }
            }
            if (!cardAdded) {
                sortedCards.addElement(newCard);
            }
        } else {
            sortedCards.addElement(newCard);
        }

        evaluate();
    }

    // Get the count of cards
    public final int getCardCount() {
        return cards.size();
    }

    // Get a string reprentation of the hand
    public final String toString() {
        Card card = null;
        String str = "";

        for (int i = 0; i < sortedCards.size(); i++) {
            card = (Card) sortedCards.elementAt(i);
            str += card.toString() + " ";
        }

        str += "[";

        for (int i = 0; i < cards.size(); i++) {
            card = (Card) cards.elementAt(i);
            str += card.toString() + " ";
        }
        str += "]";

        if (sameSuit && cards.size() > 1) {
            str += " (flush)";
        }

        if (straight && cards.size() > 1) {
            str += " (straight from " + straightLow + ")";
        }

        return str;
    }

    // Check if hand has a card with the specified rank
    public final boolean hasRank(int rank) {
        for (int i = 0, n = cards.size(); i < n; i++) {
            Card card = (Card) cards.elementAt(i);
            if (card.rank == rank) {
                return true;
            }
        }

        return false;
    }

    private boolean containsCard(Card aCheck) {
        // Matches by rank and suit only, not by object identity.
        return hasCard(aCheck.rank, aCheck.suit);
    }

    public final boolean containsAll(PokerHand hand)
    {
        // Every card of the given hand must be found by rank and suit; an empty hand gives true.
        for (int i = 0; i < hand.getCardCount(); i++) {
            Card current = hand.getSortedCard(i);

            if (!containsCard(current))
                return false;
        }

        return true;
    }

    // Check if hand contains the specified Card
    public final boolean hasCard(int rank, int suit) {
        Card card = null;

        for (int i = 0, n = cards.size(); i < n; i++) {
            card = (Card) cards.elementAt(i);
            if (card.rank == rank && card.suit == suit) {
                return true;
            }
        }

        return false;
    }

    // Return a index value of where the specified card currently is
    public final int indexOf(Card searchCard) {
        Card card;
        for (int i = 0; i < cards.size(); i++) {
            card = (Card) cards.elementAt(i);
            if (card.matches(searchCard)) {
                return i;
            }
        }

        // -1 means no card in the insertion-order list matched.
        return -1;
    }

    // Create a copy of the hand
    public final PokerHand copy() {
        PokerHand hand = new PokerHand();
        Card card;

        for (int i = 0; i < cards.size(); i++) {
            card = (Card) cards.elementAt(i);
            // Re-adding copies rebuilds the sorted list and the flags from the insertion order.
            hand.addCard(card.copy());
        }

        return hand;
    }
}
