/*
 * Checks the hand ranking, hold strategy, payout table and save and load of the video poker code,
 * partly on bare objects and partly through the running poker screen. Hands are built from
 * space-separated two-character codes such as Qh, each parsed by Card.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.SuiteHarness.*;

import org.junit.Test;

/** The hand ranks, hold strategy, payouts and saved game that the video poker jobs rest on. */
public class PokerRulesTest {

    /**
     * Each code is parsed into a Card and added in order, so position 0 holds the first code.
     */
    static PokerHand hand(String cards) {
        PokerHand hand = new PokerHand();
        for (String card : cards.split(" ")) {
            hand.addCard(new Card(card));
        }
        return hand;
    }

    /**
     * A fresh HandNames scores the hand; the values below run from -1, for no paying hand, up to
     * 8.
     */
    static int rank(String cards) {
        return new HandNames().evaluate(hand(cards));
    }

    @Test
    public void handsRankFromJacksOrBetterToRoyalFlush() {
        // A pair of tens gives -1 and a pair of jacks gives 0, so a pair must be jacks or higher.
        // The ace-low and ace-high straights and the ace-low straight flush rank like the others.
        assertEquals(-1, rank("Th Ts 2c 7d 9s"));
        assertEquals(-1, rank("Qh Kc Ad 2s 3h"));
        assertEquals(0, rank("Jh Js 2c 7d 9s"));
        assertEquals(0, rank("2c Ah 7d As 9s"));
        assertEquals(1, rank("4d 4s 9h 9s Qd"));
        assertEquals(2, rank("8c 8d 8h Ks 2d"));
        assertEquals(3, rank("9h Tc Jd Qs Kh"));
        assertEquals(3, rank("Ah 2c 3d 4s 5h"));
        assertEquals(3, rank("Qd Ah Tc Ks Jh"));
        assertEquals(4, rank("2h 9h 5h Jh Kh"));
        assertEquals(5, rank("6c 6d Qh 6s Qs"));
        assertEquals(6, rank("7c 7d 7h 7s 2d"));
        assertEquals(7, rank("5d 6d 7d 8d 9d"));
        assertEquals(7, rank("Ac 2c 3c 4c 5c"));
        assertEquals(8, rank("Ts Js Qs Ks As"));

        // Removing the only card through an equal but separate Card object leaves the hand empty.
        PokerHand one = hand("Ah");
        one.removeCard(new Card("Ah"));
        assertEquals(0, one.getCardCount());
    }

    @Test
    public void theStrategyHoldsTheCardsOfTheStrongestMatch() {
        HandNames strategy = new HandNames();
        // Empty holdExamples entries are skipped; every other example must produce strategy name i
        // and description i.
        for (int i = 0; i < HandNames.holdExamples.length; i++) {
            if (HandNames.holdExamples[i].length() > 0) {
                strategy.evaluate(hand(HandNames.holdExamples[i]));
                assertEquals(HandNames.strategyNames[i], strategy.getStrategy());
                assertEquals(HandNames.strategyDescriptions[i], strategy.getDescription());
            }
        }
        PokerHand royal = hand("7d Th Jh Qh Kh");
        strategy.evaluate(royal);
        // Hold positions are 0-based: the four hearts at positions 1 to 4 are held, and the 7d at
        // position 0 is not.
        assertArrayEquals(new int[] {1, 2, 3, 4}, strategy.getHoldPositions(royal));
        PokerHand suited = hand("3c 8s 5s Th Qh");
        strategy.evaluate(suited);
        assertArrayEquals(new int[] {3, 4}, strategy.getHoldPositions(suited));
        // Quads hold four positions and a made flush holds all five.
        PokerHand quads = hand("9c 2d 9h 9s 9d");
        strategy.evaluate(quads);
        assertEquals(HandNames.strategyNames[0], strategy.getStrategy());
        assertEquals(4, strategy.getHoldPositions(quads).length);
        PokerHand flush = hand("2h 5h Th Jh Qh");
        strategy.evaluate(flush);
        assertEquals(HandNames.strategyNames[2], strategy.getStrategy());
        assertEquals(5, strategy.getHoldPositions(flush).length);
        // This hand is expected to leave nothing to hold.
        strategy.evaluate(hand("3s 7c 4d 9d Th"));
        assertFalse(strategy.hasHoldCards());
    }

    @Test
    public void payoutsFollowTheBetAndTheCoinValue() throws Exception {
        start();
        openGame(2);
        GameController game = (GameController) get(midlet, "videoPokerScreen");
        // getPayout takes the bet first and the rank second. Rank 8 pays 1000 at four coins but
        // 4000 at five, a jump at the top bet, and bets or ranks out of range pay 0.
        assertEquals(1, game.getPayout(1, 0));
        assertEquals(4, game.getPayout(2, 1));
        assertEquals(75, game.getPayout(3, 6));
        assertEquals(1000, game.getPayout(4, 8));
        assertEquals(4000, game.getPayout(5, 8));
        assertEquals(0, game.getPayout(1, -1));
        assertEquals(0, game.getPayout(6, 0));
        assertEquals(0, game.getPayout(1, 9));

        // With a coin value of 5 and double up off, two FIREs raise the bet to 3, so 15 credits go
        // on the deal. Holding the two queens and drawing pays 3 coins times 5, which is 15, and
        // brings the credits back to 250.
        Assets.defaultMultiplier = 5;
        Assets.doubleUpEnabled = false;
        PokerScreen poker = PokerTest.newGame((GameScreen) current());
        PokerTest.stack("Qh Qs 2c 7d 9s", "5c 9d 5h 2s Ad");
        press(FIRE, FIRE, RIGHT);
        PokerTest.deal(poker);
        assertEquals(250 - 3 * 5, poker.credits);
        press(FIRE, RIGHT, FIRE, SOFT1);
        PokerTest.waitForState(poker, 9);
        assertEquals("Jacks or Better wins $15", get(poker, "topLine"));
        assertEquals(250, poker.credits);
    }

    @Test
    public void theSavedGameComesBackAtTheBetStage() throws Exception {
        start();
        openGame(2);
        // The live PokerScreen is filled with known values, saved in state 2, and then loaded into
        // a new PokerScreen.
        PokerScreen poker = ((GameController) get(midlet, "videoPokerScreen")).gameScreen;
        poker.credits = 1234;
        poker.bet = 4;
        poker.state = 2;
        set(poker, "handsPlayed", 7);
        set(poker, "winningHands", 3);
        set(poker, "bestHand", 5);
        set(poker, "totalWon", 90);
        set(poker, "totalBet", 28);
        set(poker, "gambleAttempts", 2);
        set(poker, "gambleWins", 1);
        set(poker, "startTime", 1000L);
        set(poker, "roundStart", 5000L);
        poker.saveState();
        // The roundStart check measures this 50 ms pause: the loaded value must be at least 5000 +
        // 50. The state comes back as 0 although 2 was saved, and the shown credits equal the
        // credits.
        Thread.sleep(50);

        PokerScreen loaded = new PokerScreen(null);
        loaded.loadState();
        assertEquals(1234, loaded.credits);
        assertEquals(1234, loaded.displayedCredits);
        assertEquals(4, loaded.bet);
        assertEquals(0, loaded.state);
        assertTrue(loaded.active);
        assertEquals(1000L, get(loaded, "startTime"));
        assertTrue((Long) get(loaded, "roundStart") >= 5050L);
        // Each statistic must match between the saved and the loaded screen.
        for (String field : new String[] {"handsPlayed", "winningHands", "bestHand", "totalWon", "totalBet",
            "gambleAttempts", "gambleWins"}) {
            assertEquals(field, get(poker, field), get(loaded, field));
        }
    }
}
