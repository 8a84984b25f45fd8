/*
 * Runs screen changes on a background thread behind a splash screen and deals the poker hands.
 * Each change records an action, shows the splash and starts a thread. That thread's run waits
 * until the splash is current, then loads or releases images and switches screens. The deal
 * methods fill a main hand and a double-up hand from two decks. They pass the hands, the evaluated
 * hand index and the strategy texts to the poker screen.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import net.ixtalio.casinomachines.CasinoMachines;

/**
	Main controller: switches between the splash, menu and game screens
	and deals the hands for the poker game.
*/
public final class GameController implements Runnable {

	public Display display;
	/**
	 * Selects run's branch: 0 first load, 1 new game, 2 resume, 3 back to menu.
	 */
	private int pendingAction = 0;

	// Payout per coins bet (rows) and winning hand index (columns)
	private int[][] multipliers = {
		{
			1,   2,    3,    4,    6,  9,   25,  50,  250,
		},
		{
			2,   4,    6,    8,   12, 18,   50, 100,  500,
		},
		{
			3,   6,    9,   12,   18, 27,   75, 150,  750,
		},
		{
			4,   8,    12,   16,  24, 36,  100, 200, 1000,
		},
		{
			5,   10,    15,   20,  30, 45,  125, 250, 4000,
		},
	};
	public PokerScreen gameScreen;
	private Deck dealer, doubleUpDealer;
	private PokerHand hand, doubleUpHand;
	private HandNames strategy;
	private GameScreen menuScreen;
	private LoadingScreen splashScreen;
	public CasinoMachines midlet = null;

	/**
		Initializes the splash screen and starts the background thread.
	*/
	public GameController(CasinoMachines midlet) {
		this.midlet = midlet;
		display = Display.getDisplay(this.midlet);
		splashScreen = new LoadingScreen();
		display.setCurrent(splashScreen);
		pendingAction = 0;
		// run blocks until the splash is current, so the thread may start right after setCurrent.
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Calls releaseImages on both screens, so it may only run after the first load in run has
	 * built them.
	 */
	public final void dispose() {
		Assets.unloadAssets();
		gameScreen.releaseImages();
		gameScreen = null;
		menuScreen.releaseImages();
		menuScreen = null;
		strategy = null;
		dealer = null;
		doubleUpDealer = null;
		hand = null;
		doubleUpHand = null;
		splashScreen = null;
		System.gc();
	}

	/**
		Handles loading of graphics and game screens or cleaning up.
	*/
	public final void run() {

		// setCurrent may take effect later, so loading waits here until the splash is really
		// showing.
		while (!(display.getCurrent() == splashScreen)) {
			try {
				Thread.sleep(10);
			} catch (Exception exception) {
			}
		}
		if (pendingAction == 0) {
			Assets.loadAssets();
			dealer = new Deck();
			doubleUpDealer = new Deck();
			strategy = new HandNames();

			menuScreen = new GameScreen(this);
			menuScreen.loadSettings();
			gameScreen = new PokerScreen(this);
			gameScreen.loadState();
			gameScreen.hand = hand;
			// Only the menu's images are loaded here; the game screen loads its own when a game is
			// started or resumed.
			menuScreen.loadImages();

			display.setCurrent(menuScreen);
		} else if (pendingAction == 1 || pendingAction == 2) {
			// Menu images are freed before the game's images load, so the two sets are not held
			// together during this switch.
			menuScreen.releaseImages();
			System.gc();
			if (pendingAction == 1) {
				gameScreen.startNewGame();
			}
			gameScreen.loadImages();
			menuScreen.menuCursor = 1;
			display.setCurrent(gameScreen);
		} else if (pendingAction == 3) {
			gameScreen.releaseImages();
			System.gc();
			menuScreen.loadImages();
			display.setCurrent(menuScreen);
		}
	}

	public final void deal() {
		// Both decks are shuffled on every deal, and the double-up hand comes from its own deck,
		// apart from the main hand's cards.
		dealer.shuffle();
		doubleUpDealer.shuffle();

		hand = new PokerHand();
		doubleUpHand = new PokerHand();
		for (int i = 0; i < 5; i++) {
			hand.addCard(dealer.dealCard());
			doubleUpHand.addCard(doubleUpDealer.dealCard());
		}
		Assets.log("\n" + hand.toString());
		// The evaluated index becomes the column for getPayout, which treats -1 as no win.
		int handValue = strategy.evaluate(hand);
		gameScreen.drawnHand = doubleUpHand;
		gameScreen.hand = hand;
		gameScreen.winningIndex = handValue;
		gameScreen.infoText =  strategy.getStrategy();
		gameScreen.rulesText = strategy.getDescription();
		gameScreen.handCode = strategy.getHoldExample();

		if (strategy.hasHoldCards()) {
			gameScreen.setSuggestedHolds(strategy.getHoldPositions(hand));
		}
	}

	public final void drawReplacements() {
		for (int i = 0; i < 5; i++) {
			if (!gameScreen.isHeld(i)) {
				// Replacements come from the deck that deal shuffled, so deal must come first in
				// each round.
				hand.replaceCard(i, dealer.dealCard());
			}
		}
		Assets.log("\n" + hand.toString());
		int handValue = strategy.evaluate(hand);
		gameScreen.winningIndex = handValue;
	}

	public final void redealDoubleUp() {
		Assets.log("Redealing double up");
		doubleUpDealer.shuffle();
		doubleUpHand = new PokerHand();
		for (int i = 0; i < 5; i++) {
			doubleUpHand.addCard(doubleUpDealer.dealCard());
		}
		Assets.log("Double Up=" + doubleUpHand.toString());
		gameScreen.drawnHand = doubleUpHand;
	}

	public final int getPayout(int bet, int index) {
		try {
			// A bet outside 1 to 5 or an index outside 0 to 8 lands in the catch and pays 0; bet 3
			// with index 6 pays multipliers[2][6] = 75.
			if (index == -1) {
				return 0;
			}
			return multipliers[bet - 1][index];
		} catch (Exception exception) {
		}
		return 0;
	}

	public final void startNewGame() {
		startAction(1);
	}

	public final void resumeGame() {
		startAction(2);
	}

	public final void startMenu() {
		startAction(3);
	}

	/**
	 * gameScreen stays null until the first load finishes, so nothing is saved before then, nor
	 * while no game has been started.
	 */
	public final void exitGame() {
		if (gameScreen != null && gameScreen.active) {
			gameScreen.saveState();
		}
		midlet.returnToMenu();
	}

	// Displays the splash screen while loading the game
	private void startAction(int action) {
		display.setCurrent(splashScreen);
		// pendingAction is set before the thread starts, so run reads this action.
		pendingAction = action;
		Thread thread = new Thread(this);
		thread.start();
	}
}
