/*
 * Plays video poker through the harness as key presses from the main menu. newGame, deal and
 * finishRound move through the menu and a round, while stack replaces the random source of both
 * dealers so that the dealt cards and the double-up cards are known. Poker states are compared as
 * raw numbers: deal expects 1 and then waits for 2, finishRound waits for 4, 5 or 9, and each
 * round is expected to start again at 0.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.SuiteHarness.*;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The video poker game as a player runs it from the main menu. */
public class PokerTest {

    /**
     * Each test starts a fresh suite and opens game 2, the poker menu.
     */
    static GameScreen pokerMenu() throws Exception {
        start();
        return (GameScreen) openGame(2);
    }

    /** New Game from the poker menu, confirmed when a game is active. */
    static PokerScreen newGame(GameScreen menu) throws Exception {
        // Presses UP until the cursor is on 0, where FIRE starts a new game; if that opens a
        // confirmation (dialogPhase 1), SOFT1 accepts it.
        while (menu.menuCursor != 0) {
            press(UP);
        }
        press(FIRE);
        if ((Integer) get(menu, "dialogPhase") == 1) {
            press(SOFT1);
        }
        return (PokerScreen) waitFor(PokerScreen.class);
    }

    /** Makes both decks deal their cards, after every shuffle, in an order that starts with the given ones. */
    static void stack(String hand, String doubleUp) throws Exception {
        // Both dealers are reached through the controller's fields, and each gets a Stacked source
        // tied to its own deck.
        Object controller = get(midlet, "videoPokerScreen");
        Object dealer = get(controller, "dealer"), doubleUpDealer = get(controller, "doubleUpDealer");
        set(dealer, "rng", new Stacked(dealer, hand));
        set(doubleUpDealer, "rng", new Stacked(doubleUpDealer, doubleUp));
    }

    /** Picks, at each step of a shuffle, the place in the deck of the next card of the order. */
    static final class Stacked extends Random {
        private final Object deck;
        /**
         * The full 52-card order: the given cards come first, then the rest by index suit * 13 +
         * rank - 1. next counts the cards asked for and wraps modulo 52, so the order repeats.
         */
        private final Card[] order = new Card[52];
        private int next;

        Stacked(Object deck, String first) {
            this.deck = deck;
            String[] cards = first.split(" ");
            boolean[] used = new boolean[52];
            for (int i = 0; i < cards.length; i++) {
                order[i] = new Card(cards[i]);
                // Marks the given cards so that the fill loop below does not list them again; for
                // example, a card of suit 1 and rank 11 takes index 24.
                used[order[i].suit * 13 + order[i].rank - 1] = true;
            }
            // index walks all 52 slots, while i only advances on unused ones, so with distinct
            // given cards the order ends holding 52 different cards.
            for (int index = 0, i = cards.length; i < 52; index++) {
                if (!used[index]) {
                    order[i++] = new Card(index % 13 + 1, index / 13);
                }
            }
        }

        /**
         * Instead of a random number, returns the position in the deck's current cards array of
         * the next wanted card, so the shuffle picks that card. Null slots are passed over; if the
         * card is absent, the search runs off the end of the array and the exception is rethrown
         * as IllegalStateException.
         */
        public int nextInt() {
            Card wanted = order[next++ % 52];
            try {
                Card[] cards = (Card[]) get(deck, "cards");
                for (int p = 0; ; p++) {
                    if (cards[p] != null && cards[p].matches(wanted)) {
                        return p;
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Left empty so that reseeding cannot change the order; Random's constructor also calls
         * setSeed, before this class's fields are set.
         */
        public synchronized void setSeed(long seed) {
        }
    }

    /**
     * Polls until the poker state is one of the given values.
     */
    static void waitForState(final PokerScreen poker, final Integer... states) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Arrays.asList(states).contains(poker.state);
            }
        });
    }

    /** Deals with the focused button and waits until the cards can be held. */
    static void deal(PokerScreen poker) throws Exception {
        // Deal is expected to set state 1 at once and state 2 later.
        press(FIRE);
        assertEquals(1, poker.state);
        waitForState(poker, 2);
    }

    /** Draws, collects any win and starts the next round. */
    static void finishRound(PokerScreen poker) throws Exception {
        // SOFT1 draws. In state 5, SOFT2 collects the win before SOFT1 starts the next round at
        // state 0.
        press(SOFT1);
        waitForState(poker, 4, 5, 9);
        if (poker.state == 5) {
            press(SOFT2);
        }
        press(SOFT1);
        assertEquals(0, poker.state);
    }

    /**
     * Joins the string forms of the five cards with spaces, in the same notation stack takes, so
     * that hands can be compared.
     */
    static String cards(PokerHand hand) {
        String text = "";
        for (int i = 0; i < 5; i++) {
            text += (i > 0 ? " " : "") + hand.getCard(i);
        }
        return text;
    }

    @Test
    public void exitSavesTheGameAndConfirmsWhileAHandIsUnderWay() throws Exception {
        GameScreen menu = pokerMenu();
        paint();
        PokerScreen poker = newGame(menu);
        press(RIGHT);
        deal(poker);
        // After a deal, SOFT2, DOWN, DOWN, FIRE returns to the poker menu. Two UPs put the cursor
        // on 5, whose FIRE opens dialogType 3. SOFT2 cancels that dialog; then FIRE and SOFT1
        // reach the main menu in state 1, with a game_state record written.
        press(SOFT2, DOWN, DOWN, FIRE);
        waitFor(GameScreen.class);
        press(UP, UP);
        assertEquals(5, menu.menuCursor);
        press(FIRE);
        assertEquals(3, get(menu, "dialogType"));
        Thread.sleep(300);
        paint();
        press(SOFT2);
        waitFor(menu, "dialogPhase", 0);
        press(FIRE, SOFT1);
        MainMenuScreen main = (MainMenuScreen) waitFor(MainMenuScreen.class);
        assertEquals(1, get(main, "state"));
        assertTrue(RecordStorage.recordExists("game_state"));
        openGame(2);
        paint();
    }

    @Test
    public void menuSkipsResumeWithoutAGameAndConfirmsANewOne() throws Exception {
        pokerMenu();
        press(UP, FIRE);
        GameScreen menu = (GameScreen) openGame(2);
        // Without a game, DOWN jumps from 0 to 2 and skips entry 1; once a game exists, the cursor
        // comes back to the menu on 1.
        press(DOWN);
        assertEquals(2, menu.menuCursor);
        press(UP);
        assertEquals(0, menu.menuCursor);
        press(FIRE);
        PokerScreen poker = (PokerScreen) waitFor(PokerScreen.class);
        assertEquals(250, poker.credits);
        poker.credits = 100;
        press(SOFT2, DOWN, FIRE);
        waitFor(GameScreen.class);
        assertEquals(1, menu.menuCursor);
        press(UP, FIRE);
        // New Game with a game in progress asks first (dialogType 1). SOFT2 keeps the credits at
        // 100; FIRE then SOFT1 resets the same PokerScreen to 250.
        assertEquals(1, get(menu, "dialogType"));
        press(SOFT2);
        waitFor(menu, "dialogPhase", 0);
        assertEquals(100, poker.credits);
        press(FIRE, SOFT1);
        waitFor(PokerScreen.class);
        assertEquals(250, poker.credits);
    }

    @Test
    public void betOneCyclesAndBetMaxDealsFiveUnlessTheCashIsShort() throws Exception {
        PokerScreen poker = newGame(pokerMenu());
        // From a bet of 1, four FIREs reach 5 and a fifth wraps back to 1.
        press(FIRE, FIRE, FIRE, FIRE);
        assertEquals(5, poker.bet);
        press(FIRE);
        assertEquals(1, poker.bet);
        press(RIGHT);
        deal(poker);
        assertEquals(249, poker.credits);
        finishRound(poker);
        int credits = poker.credits;
        // The second RIGHT and deal is expected to go at bet 5 and take five credits.
        press(RIGHT);
        deal(poker);
        assertEquals(5, poker.bet);
        assertEquals(credits - 5, poker.credits);
        finishRound(poker);

        // With 4 credits the deal is refused: the state stays 0, popup 4 shows, and no credits are
        // taken.
        poker.credits = 4;
        press(FIRE);
        assertEquals(0, poker.state);
        assertEquals(4, get(poker, "popupKind"));
        assertEquals(4, poker.credits);
        Thread.sleep(300);
        paint();
    }

    @Test
    public void dealHoldAndDrawJudgeTheHandAndPayIt() throws Exception {
        PokerScreen poker = newGame(pokerMenu());
        // The stacked deal starts Jh Js 7d Jc 9s, so resultIndex is already 2 when the cards can
        // be held. revealCount below 5 right after the press shows that the cards appear over
        // time.
        stack("Jh Js 7d Jc 9s", "5c 9d 5h 2s Ad");
        press(RIGHT, FIRE);
        assertEquals(1, poker.state);
        assertTrue((Integer) get(poker, "revealCount") < 5);
        waitForState(poker, 2);
        assertEquals(2, get(poker, "resultIndex"));
        // FIRE and RIGHT hold positions 0, 1, 3 and 4, and a last FIRE releases 4, so positions 2
        // and 4 are redrawn into Ac and 2c while the three jacks stay.
        press(FIRE, RIGHT, FIRE, RIGHT, RIGHT, FIRE, RIGHT, FIRE);
        assertTrue(poker.isHeld(4));
        press(FIRE);
        assertFalse(poker.isHeld(4));
        paint();
        press(SOFT1);
        waitForState(poker, 5);
        assertEquals("Jh Js Ac Jc 2c", cards(poker.hand));
        assertEquals(2, get(poker, "resultIndex"));
        assertEquals("Wins $3", get(poker, "middleLine"));
        paint();
        // At bet 1 the three jacks pay 3: SOFT2 adds them to 249 and moves to state 4, and SOFT1
        // moves to state 0 with resultIndex back at -1.
        press(SOFT2);
        assertEquals(249 + 3, poker.credits);
        assertEquals(4, poker.state);
        press(SOFT1);
        assertEquals(0, poker.state);
        assertEquals(-1, get(poker, "resultIndex"));
    }

    @Test
    public void hintsStarTheStrategyCardsAndShowTheAdvice() throws Exception {
        PokerScreen poker = newGame(pokerMenu());
        stack("Jh Js 2c 7d 9s", "5c 9d 5h 2s Ad");
        press(RIGHT);
        deal(poker);
        assertTrue(Assets.showHints);
        // With hints on, the two jacks at positions 0 and 1 are the suggested holds.
        assertArrayEquals(new boolean[] {true, true, false, false, false}, (boolean[]) get(poker, "suggestedHolds"));
        paint();
        // SOFT2 then FIRE opens popup 1, whose rules text is strategy description 5; SOFT2 closes
        // it, and the hand is still in state 2.
        press(SOFT2, FIRE);
        assertEquals(1, get(poker, "popupKind"));
        assertEquals("High pair", poker.infoText);
        assertEquals("5d 9s Qh Qs Ac", poker.handCode);
        assertEquals(HandNames.strategyDescriptions[5], poker.rulesText);
        Thread.sleep(300);
        paint();
        press(SOFT2);
        waitFor(poker, "popupState", 0);
        assertEquals(2, poker.state);
    }

    @Test
    public void perfectPlayWarningStopsAnOtherDrawUntilConfirmed() throws Exception {
        GameScreen menu = pokerMenu();
        // DOWN and FIRE open the settings, three DOWNs and FIRE switch the perfect play check on,
        // and SOFT2 leaves.
        press(DOWN, FIRE, DOWN, DOWN, DOWN, FIRE, SOFT2);
        assertTrue(Assets.perfectPlayCheck);
        PokerScreen poker = newGame(menu);
        stack("Jh Js 2c 7d 9s", "5c 9d 5h 2s Ad");
        press(RIGHT);
        deal(poker);
        // Holding the jacks follows the strategy, so the draw goes through with no popup.
        press(FIRE, RIGHT, FIRE, SOFT1);
        assertEquals(0, get(poker, "popupState"));
        waitForState(poker, 5);
        press(SOFT2, SOFT1);

        // This deal repeats the stacked order. Drawing with nothing held opens popup 3, and SOFT2
        // cancels it with the hand still in state 2; asked again, SOFT1 confirms and the draw goes
        // ahead.
        deal(poker);
        press(SOFT1);
        assertEquals(3, get(poker, "popupKind"));
        assertEquals(1, get(poker, "popupState"));
        Thread.sleep(300);
        paint();
        press(SOFT2);
        waitFor(poker, "popupState", 0);
        assertEquals(2, poker.state);
        press(SOFT1);
        assertEquals(1, get(poker, "popupState"));
        press(SOFT1);
        waitForState(poker, 3, 4, 5);
        // With nothing held, all five cards are replaced by the cards that follow the stacked
        // five; 2c is passed over because it is one of them.
        assertEquals("Ac 3c 4c 5c 6c", cards(poker.hand));
    }

    @Test
    public void doubleOrNothingDoublesHalvesOnATieLosesOrCollects() throws Exception {
        PokerScreen poker = newGame(pokerMenu());
        // The double-up deck is stacked as 5c 9d 5h 2s Ad; holding the jacks wins $1, which is
        // offered as a double to $2.
        stack("Jh Js 2c 7d 9s", "5c 9d 5h 2s Ad");
        press(RIGHT);
        deal(poker);
        press(FIRE, RIGHT, FIRE, SOFT1);
        waitForState(poker, 5);
        assertEquals("Double up to $2?", get(poker, "bottomLine"));
        press(SOFT1);
        assertEquals(6, poker.state);
        assertEquals("Playing for $2", get(poker, "topLine"));
        Thread.sleep(200);
        paint();
        press(FIRE);
        assertEquals(7, poker.state);
        assertEquals("You've won $2", get(poker, "topLine"));
        paint();
        // Each further SOFT1 plays again for the pot. The expected results are a tie kept at $2, a
        // win to $4, then a loss, with state 8, pot 0 and the credits left at 249.
        press(SOFT1, RIGHT, FIRE);
        assertEquals("Tie wins $2", get(poker, "topLine"));
        press(SOFT1, RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals("You've won $4", get(poker, "topLine"));
        press(SOFT1, RIGHT, RIGHT, FIRE);
        assertEquals(8, poker.state);
        assertEquals(0, get(poker, "pot"));
        assertEquals(249, poker.credits);
        press(SOFT1);

        // In a second round, after the hand wins, SOFT1 and FIRE win the double and SOFT2
        // collects. 248 gains 2, making two gambles and one win in all.
        deal(poker);
        press(LEFT, FIRE, RIGHT, FIRE, SOFT1);
        waitForState(poker, 5);
        press(SOFT1, FIRE, SOFT2);
        assertEquals(4, poker.state);
        assertEquals(248 + 2, poker.credits);
        assertEquals(2, get(poker, "gambleAttempts"));
        assertEquals(1, get(poker, "gambleWins"));
    }

    @Test
    public void optionsShowTheStatsAndMainMenuLeavesTheGameToResume() throws Exception {
        GameScreen menu = pokerMenu();
        PokerScreen poker = newGame(menu);
        stack("Jh Js 2c 7d 9s", "5c 9d 5h 2s Ad");
        press(RIGHT);
        deal(poker);
        // SOFT2, DOWN, FIRE opens stats popup 2 with one hand played. SOFT2, DOWN, DOWN, FIRE then
        // goes back to the menu with the cursor on 1, and FIRE resumes the same PokerScreen with
        // its state, credits and hand.
        press(SOFT2, DOWN, FIRE);
        assertEquals(2, get(poker, "popupKind"));
        assertEquals(1, get(poker, "handsPlayed"));
        Thread.sleep(300);
        paint();
        press(SOFT2);
        waitFor(poker, "popupState", 0);
        press(SOFT2, DOWN, DOWN, FIRE);
        waitFor(GameScreen.class);
        assertEquals(1, menu.menuCursor);
        press(FIRE);
        assertSame(poker, waitFor(PokerScreen.class));
        assertEquals(2, poker.state);
        assertEquals(249, poker.credits);
        assertEquals("Jh Js 2c 7d 9s", cards(poker.hand));
    }

    @Test
    public void settingsCycleApplyOnLeavingAndOutlastTheGame() throws Exception {
        GameScreen menu = pokerMenu();
        // The first FIRE changes setting 0, then DOWN and FIRE change each of settings 1 to 5.
        // showHints is still true before SOFT2 and false after it, once the settings are left.
        press(DOWN, FIRE);
        assertEquals(1, get(menu, "state"));
        press(FIRE);
        for (int setting = 1; setting < 6; setting++) {
            press(DOWN, FIRE);
        }
        assertTrue(Assets.showHints);
        paint();
        press(SOFT2);
        assertFalse(Assets.soundsOn);
        assertFalse(Assets.showHints);
        assertFalse(Assets.doubleUpEnabled);
        assertTrue(Assets.perfectPlayCheck);
        assertEquals(500, Assets.startingCredits);
        assertEquals(3, Assets.defaultMultiplier);

        press(UP, UP, FIRE);
        waitFor(MainMenuScreen.class);
        // Changes made to Assets directly after leaving do not last: reopening the menu sets
        // showHints back to false and the starting credits back to 500 from the saved selections.
        Assets.startingCredits = 250;
        Assets.showHints = true;
        menu = (GameScreen) openGame(2);
        assertArrayEquals(new int[] {1, 1, 1, 0, 1, 1}, (int[]) get(menu, "settingSelections"));
        assertFalse(Assets.showHints);
        PokerScreen poker = newGame(menu);
        assertEquals(500, poker.credits);
        press(RIGHT);
        deal(poker);
        // Three credits go on the deal, matching defaultMultiplier 3.
        assertEquals(497, poker.credits);
    }

    @Test
    public void helpTopicsScrollAndAboutShowsTheAboutText() throws Exception {
        GameScreen menu = pokerMenu();
        press(DOWN, DOWN, FIRE);
        assertEquals(2, get(menu, "state"));
        String[] texts = (String[]) get(menu, "helpTexts");
        // Each of the five help topics must be wrapped by thinFont at width 190, and any topic
        // longer than 18 lines must scroll after DOWN is held for 300 ms.
        for (int topic = 0; topic < 5; topic++) {
            assertEquals(topic, menu.helpCursor);
            press(FIRE);
            String[] lines = (String[]) get(menu, "wrappedHelpLines");
            assertArrayEquals(Assets.thinFont.wrapText(texts[topic], 190), lines);
            if (lines.length > 18) {
                hold(DOWN, 300);
                assertTrue((Integer) get(menu, "scrollOffset") > 0);
            }
            Thread.sleep(300);
            paint();
            press(SOFT2);
            waitFor(menu, "dialogPhase", 0);
            press(DOWN);
        }
        // SOFT2, DOWN, FIRE lands on entry 4, which opens dialog type 0 at phase 1.
        press(SOFT2, DOWN, FIRE);
        assertEquals(4, menu.menuCursor);
        assertEquals(0, get(menu, "dialogType"));
        assertEquals(1, get(menu, "dialogPhase"));
        Thread.sleep(300);
        paint();
    }

    @Test
    public void theGameOutlastsARestart() throws Exception {
        GameScreen menu = pokerMenu();
        PokerScreen poker = newGame(menu);
        stack("Jh Js 2c 7d 9s", "5c 9d 5h 2s Ad");
        // Bets 3, holds the jacks and finishes the round: the 3 won makes up the 3 bet, leaving
        // 250.
        press(FIRE, FIRE, RIGHT);
        deal(poker);
        press(FIRE, RIGHT, FIRE);
        finishRound(poker);
        assertEquals(250 - 3 + 3, poker.credits);
        press(SOFT2, DOWN, FIRE);
        waitFor(GameScreen.class);
        press(UP, UP, FIRE);
        waitFor(MainMenuScreen.class);
        press(SOFT2);

        // After the restart, entry 1 is offered again and brings back the credits, the bet and the
        // statistics, with the state at 0.
        restart();
        menu = (GameScreen) openGame(2);
        press(DOWN);
        assertEquals(1, menu.menuCursor);
        press(FIRE);
        poker = (PokerScreen) waitFor(PokerScreen.class);
        assertEquals(250, poker.credits);
        assertEquals(3, poker.bet);
        assertEquals(1, get(poker, "handsPlayed"));
        assertEquals(1, get(poker, "winningHands"));
        assertEquals(0, get(poker, "bestHand"));
        assertEquals(0, poker.state);
    }
}
