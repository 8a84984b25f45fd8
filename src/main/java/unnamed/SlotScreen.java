/*
 * Runs the slot-machine screen: a sideways carousel for choosing a machine (screenMode 0), a
 * loading view (1) and the playing view (2), where spins, holds, nudges, a pop-up menu, the
 * paytable and message boxes are handled. update advances every timed animation once per tick and
 * moves spinState through its wait, bounce, reel-stop, win-light and nudge stages, and
 * renderContent draws whatever the current state needs. Key input goes through handleAction and
 * touches through onCanvasPressed, and both lead to performAction and activateMenuItem. Cash is
 * kept as a target that the on-screen figure counts toward, and a session is saved and restored as
 * one record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotScreen extends BaseCanvas {
	private GameMidlet game = null;
	private SlotMachine machine = null;
	/**
	 * symbolImages is used as a vertical strip of 30-pixel cells indexed by symbol number, and
	 * blurImage as a horizontal strip of 40-pixel frames, so these two sizes set the step used to
	 * pick a cell in each.
	 */
	private int symbolHeight = 30;
	private int symbolWidth = 40;
	private Image[] symbolImages = null;
	private Image blurImage;
	private Image reelFadeImage = null;
	private Image machineTopImage;
	private Image standardBaseImage;
	private Image altBaseImage;
	private Image paytableImage;
	private Image glowLeftImage;
	private Image glowRightImage;
	private Image glowTopImage;
	private Image standardButtonsOn;
	private Image standardButtonsGlow;
	private Image holdNudgeOn;
	private Image holdNudgeGlow;
	private Image holdImage;
	private Image nudgeCounterImage;
	private Image buttonTextImage;
	private Image[] bannerImages = null;
	private Image handLeftImage;
	private Image handRightImage;
	private Image arrowLeftImage;
	private Image arrowRightImage;
	private int arrowPulse = 0;
	private boolean arrowPulseUp = true;
	private BitmapFont captionFont;
	/**
	 * Each entry is x, y, width, height of one reel window. A 55-pixel window is taller than one
	 * 30-pixel symbol, so the middle row shows whole and the rows above and below show only
	 * partly.
	 */
	private static final int[][] reelRects = {{52, 111, 40, 55}, {100, 111, 40, 55}, {147, 111, 40, 55}};
	/**
	 * Each counter window is 9 by 9. The counter image is shifted left by count times 9 so that
	 * the cell for that count lands in the window. cashIconPos is the window used for the holds
	 * count.
	 */
	private static final int[] nudgeIconPos = {189, 219};
	private static final int[] cashIconPos = {189, 197};
	private static final int[] bannerPos = {45, 209};
	private static final int[] cashTextPos = {47, 64};
	private static final int[] coinsTextPos = {190, 64};
	private static final int[] standardButtonPos = {53, 167};
	/**
	 * The three buttons sit side by side and are indexed by selectedButton: 0 spins at the current
	 * bet, 1 changes the bet and 2 spins at the highest bet, as handleAction maps them.
	 */
	private static final int[][] buttonRects = {
			{standardButtonPos[0], standardButtonPos[1], 24, 16},
			{standardButtonPos[0] + 24, standardButtonPos[1], 30, 16},
			{standardButtonPos[0] + 54, standardButtonPos[1], 26, 16}
	};
	private static final int[] spinButtonRect = {144, 167, 46, 16};
	private static final int[] holdButtonPos = {47, 183};
	/**
	 * Indices 0 to 2 are the hold buttons in the top row and 3 to 5 the nudge buttons in the row
	 * below. selectedHold indexes this array, so stepping down a row adds 3.
	 */
	private static final int[][] holdButtonRects = {
			{holdButtonPos[0], holdButtonPos[1], 48, 29},
			{holdButtonPos[0] + 47, holdButtonPos[1], 48, 29},
			{holdButtonPos[0] + 94, holdButtonPos[1], 46, 29},
			{holdButtonPos[0], holdButtonPos[1] + 30, 48, 26},
			{holdButtonPos[0] + 47, holdButtonPos[1] + 30, 48, 26},
			{holdButtonPos[0] + 94, holdButtonPos[1] + 30, 46, 26}
	};
	private int selectedButton = 0;
	private int selectedHold = 0;
	private boolean holdSelectionActive = false;
	/**
	 * 0 idle, 1 waiting for the spin sound, 2 bounce before the reels move, 3 reels spinning and
	 * stopping, 4 win lights, 5 nudge slide. Key input and taps on the machine act only in state
	 * 0.
	 */
	private int spinState = 0;
	private long spinStartTime = 0;
	private int reelStopIndex = 0;
	private long stateStartTime = 0;
	/**
	 * Each value cycles 0 to 3 and picks the blur frame drawn for a spinning reel. The constructor
	 * starts them at 0, 1 and 2 so neighbouring reels show different frames.
	 */
	private int[] reelSymbolOffsets = new int[3];
	/**
	 * Set to 6 when a reel stops and counted down each tick, so the stopped reel dips and settles.
	 * drawReels turns the count into a pixel offset.
	 */
	private int[] reelBounce = new int[3];
	/**
	 * Offset in steps of 2 pixels applied to unheld reels in states 1 and 2. It falls to -2, then
	 * climbs to 4, which ends state 2.
	 */
	private int bounce = 0;
	private boolean bounceReturning = false;
	/**
	 * nudgeOffset is how far the nudged reel has slid, nudgeVelocity its step per tick; the slide
	 * ends with nudgeOffset at exactly symbolHeight, one symbol.
	 */
	private int nudgeOffset = 0;
	private int nudgeReel = 0;
	private int nudgeVelocity = 0;
	private int startingCash = 100;
	private int bet = 1;
	/**
	 * cashTarget is the real balance used for bet checks and saving. displayedCash is only the
	 * figure shown, which update moves toward cashTarget.
	 */
	private int cashTarget = startingCash;
	private int displayedCash = cashTarget;
	/**
	 * Bet charged for the spin now running. Payouts use this value, so pressing the bet button
	 * later does not change a pending win.
	 */
	private int lastBet = 1;
	/**
	 * Winnings added up since the session started or was restored. It is compared with the
	 * machine's high score after each settled spin and in commitWinnings.
	 */
	private int winTotal = 0;
	/**
	 * Machine type in force when the session began or was restored. canResume compares it with
	 * Assets2.casinoMachines.
	 */
	private boolean sessionCasinoMode = false;
	/**
	 * 0 is the carousel, 1 is loading the spin images, 2 is playing a machine. update,
	 * renderContent and input handling all branch on this.
	 */
	public int screenMode = 0;
	private Vector machines;
	private int machineIndex = 0;
	/**
	 * Horizontal scroll of the carousel in pixels. It settles on machineIndex * screenWidth, and
	 * each machine is drawn that far from its own page.
	 */
	private int scrollOffset = 0;
	private int scrollSpeed = 0;
	private boolean paytableOpen = false;
	private int paytableScroll = 0;
	private int paytableScrollDelta = 0;
	private long spinEffectStart = 0;
	/**
	 * Bit flags for the left, right and top glow images. Each frame in spinFrames ORs together the
	 * glows to show on that tick.
	 */
	private int flagLeft = 1;
	private int flagRight = 2;
	private int flagTop = 4;
	// glow light patterns played after a winning spin
	private int[][] spinFrames = {
			{flagLeft, flagLeft | flagRight, flagRight, 0, flagLeft, flagLeft | flagRight, flagRight, 0, flagLeft, flagLeft | flagRight, flagRight, 0, flagLeft, flagLeft | flagRight, flagRight, 0, flagTop, 0, flagTop, 0, flagTop, 0, flagTop, 0},
			{flagLeft | flagTop, flagLeft, flagLeft | flagTop, flagLeft, flagRight | flagTop, flagRight, flagRight | flagTop, flagRight, flagTop | flagLeft, flagTop | flagRight, flagTop | flagLeft, flagTop | flagRight, flagTop | flagLeft, flagTop | flagRight},
			{flagLeft, 0, 0, flagRight, 0, 0, flagTop, 0, 0, flagLeft, flagLeft, 0, 0, flagRight, flagRight, 0, 0, flagTop, flagTop, 0, flagLeft | flagRight | flagTop, 0, flagLeft | flagRight | flagTop, 0, flagLeft | flagRight | flagTop, 0, flagLeft | flagRight | flagTop, 0}
	};
	/**
	 * spinFrameSet picks a row of spinFrames at random for each win, and spinFrame steps through
	 * it once per tick, wrapping to 0.
	 */
	private int spinFrameSet = 0;
	private int spinFrame = 0;
	/**
	 * Flipped every tick while playing. The lit button images are drawn only when it is true,
	 * which makes them blink.
	 */
	private boolean buttonFlash = false;
	private Vector menuItems = new Vector();
	private boolean menuOpen = false;
	private int menuSelected = 0;
	/**
	 * Pop-up box animation modes: LOAD_FILL grows the box, LOAD_DRAIN shrinks it and then closes
	 * the pop-up. A loadMode of 0 draws nothing while progress is below loadMax.
	 */
	private int LOAD_FILL = 1;
	private int LOAD_DRAIN = 2;
	private int loadMode = 0;
	private int barWidth = 0;
	private int barHeight = 0;
	private int loadMax = 0;
	private int loadProgress = 0;
	/**
	 * Number of text lines that fit in the pop-up box. showHints and showMessage set it from the
	 * box and font sizes.
	 */
	private int visibleLines = 10;
	private int scrollLine = 0;
	private int scrollDir = 0;
	private String[] messageLines = null;
	private String[][] winLines = null;
	private boolean showingList = false;
	private boolean showingMessage = false;
	
	/**
	 * Registers this screen as the sound player's listener so sound events can reach onSoundEvent,
	 * which ends the wait of spin state 1.
	 */
	public SlotScreen(GameMidlet midlet) {
		Assets2.soundPlayer.listener = this;
		game = midlet;
		machines = new Vector();
		reelSymbolOffsets[0] = 0;
		reelSymbolOffsets[1] = 1;
		reelSymbolOffsets[2] = 2;
	}
	
	public void addMachine(SlotMachine newMachine) {
		machines.addElement(newMachine);
	}
	
	/**
	 * Machines must already be added, because the per-machine banner, symbol and text arrays are
	 * sized from machines.size(). Only one base image is loaded, chosen by Assets2.casinoMachines,
	 * and drawing skips whichever base is null.
	 */
	public void loadImages() {
		machineTopImage = Assets2.loadSlotImage("/machine_top.png");
		if(Assets2.casinoMachines) {
			standardBaseImage = Assets2.loadSlotImage("/machine_standard_base.png");
		}else {
			altBaseImage = Assets2.loadSlotImage("/machine_alt_base.png");
		}
		nudgeCounterImage = Assets2.loadSlotImage("/nudge_counter.png");
		handLeftImage = Assets2.loadSlotImage("/hand_left.png");
		handRightImage = Assets2.loadSlotImage("/hand_right.png");
		// Each machine gets its own banner and symbol strip so the carousel can show every machine
		// at once.
		bannerImages = new Image[machines.size()];
		symbolImages = new Image[machines.size()];
		winLines = new String[machines.size()][1];
		for(int i = 0; i < machines.size(); i++) {
			SlotMachine item = (SlotMachine) machines.elementAt(i);
			bannerImages[i] = Assets2.loadSlotImage(item.getFolder() + "/banner.png");
			symbolImages[i] = Assets2.loadSlotImage(item.getFolder() + "/symbols.png");
			if(item.getHighScore() > 0) {
				// Machines with a recorded high score show it above their description; the text is
				// wrapped 40 pixels narrower than the screen to fit the info box drawn 20 pixels
				// narrower.
				winLines[i] = Assets2.komikThinFont.wrapText(TextStrings.fillPlaceholders("Your Highest Winnings $$0\n\n$1", Integer.toString(item.getHighScore()), item.getDescription()), screenWidth - 40);
			}else {
				winLines[i] = Assets2.komikThinFont.wrapText(item.getDescription(), screenWidth - 40);
			}
		}
		if(Settings.alphaEffectsOff) {
			reelFadeImage = Assets2.loadSlotImage("/reelfade_8bit.png");
		}else {
			reelFadeImage = Assets2.loadSlotImage("/reelfade.png");
		}
		captionFont = new BitmapFont("/slots/fonts/komik_thin_red");
	}
	
	/**
	 * Needs machine to be set, since it loads that machine's blur and paytable strips. screenMode
	 * is 1 while loading so the loading view is drawn, and becomes 2 at the end.
	 */
	public void loadSpinImages() {
		screenMode = 1;
		winLines = null;
		for(int i = 0; i < machines.size(); i++) {
			// Only the chosen machine's banner and symbols are kept; the other entries are cleared
			// so their images can be collected before the spin images load.
			if(i != machineIndex) {
				bannerImages[i] = null;
				symbolImages[i] = null;
			}
		}
		handLeftImage = null;
		handRightImage = null;
		System.gc();
		arrowLeftImage = Assets2.loadSlotImage("/arrow_left.png");
		arrowRightImage = Assets2.loadSlotImage("/arrow_right.png");
		buttonTextImage = Assets2.loadSlotImage("/button_text.png");
		glowLeftImage = Assets2.loadSlotImage("/machine_glow_left.png");
		glowRightImage = Assets2.loadSlotImage("/machine_glow_right.png");
		glowTopImage = Assets2.loadSlotImage("/machine_glow_top.png");
		standardButtonsOn = Assets2.loadSlotImage("/standard_buttons_on.png");
		standardButtonsGlow = Assets2.loadSlotImage("/standard_buttons_glow.png");
		holdNudgeOn = Assets2.loadSlotImage("/hold_nudge_on.png");
		holdNudgeGlow = Assets2.loadSlotImage("/hold_nudge_glow.png");
		blurImage = Assets2.loadSlotImage(machine.getFolder() + "/blur.png");
		holdImage = Assets2.loadSlotImage("/hold.png");
		paytableImage = Assets2.loadSlotImage(machine.getFolder() + "/paytable.png");
		screenMode = 2;
	}
	
	/**
	 * Clears every image reference and disposes the caption font so the images can be collected.
	 * Calling loadImages again reloads what the carousel needs.
	 */
	public void releaseImages() {
		altBaseImage = null;
		standardBaseImage = null;
		machineTopImage = null;
		holdImage = null;
		nudgeCounterImage = null;
		glowTopImage = null;
		glowRightImage = null;
		glowLeftImage = null;
		holdNudgeGlow = null;
		holdNudgeOn = null;
		holdNudgeGlow = null;
		holdNudgeOn = null;
		standardButtonsGlow = null;
		standardButtonsOn = null;
		buttonTextImage = null;
		arrowRightImage = null;
		arrowLeftImage = null;
		handRightImage = null;
		handLeftImage = null;
		blurImage = null;
		// Banner and symbol entries are cleared only when a machine has been chosen; the loop uses
		// machines.size() as the bound for both arrays.
		try {
			if(machine != null) {
				for(int i = 0; i < machines.size(); i++) {
					if(bannerImages != null)
						bannerImages[i] = null;
					if(symbolImages != null)
						symbolImages[i] = null;
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		reelFadeImage = null;
		if(captionFont != null) {
			captionFont.dispose();
			captionFont = null;
		}
		System.gc();
	}
	
	/**
	 * Puts cash, bet, carousel position and all spin animation state back to their start values,
	 * and resets every machine's round for the current machine type.
	 */
	public void resetState() {
		bet = 1;
		lastBet = 1;
		cashTarget = startingCash;
		displayedCash = startingCash;
		paytableScroll = 0;
		paytableOpen = false;
		machineIndex = 0;
		scrollOffset = 0;
		scrollSpeed = 0;
		spinState = 0;
		spinStartTime = 0;
		reelStopIndex = 0;
		stateStartTime = 0;
		bounce = 0;
		bounceReturning = false;
		selectedButton = 0;
		selectedHold = 0;
		holdSelectionActive = false;
		winTotal = 0;
		for(int sm = 0; sm < machines.size(); sm++) {
			((SlotMachine) machines.elementAt(sm)).setCasinoMode(Assets2.casinoMachines);
			((SlotMachine) machines.elementAt(sm)).resetRound();
		}
		// Records the machine type this session uses so canResume can later tell whether it
		// changed.
		sessionCasinoMode = Assets2.casinoMachines;
		menuOpen = false;
	}
	
	/**
	 * True only while a machine screen is active and the machine type has not changed since the
	 * session was started or restored.
	 */
	public boolean canResume() {
		if(Assets2.casinoMachines == sessionCasinoMode && screenMode != 0) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * True for the loading and playing views, false on the carousel.
	 */
	public boolean isActive() {
		if(screenMode != 0) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Called once per tick. Animations shared by all views run first; the carousel then only
	 * scrolls, the loading view does nothing more, and the playing view runs the cash counter and
	 * the current spin state.
	 */
	@Override
	public void update() {
		// arrowPulse rises 0 to 6 and falls back to 0, one step per tick. The spin arrows move by
		// half of it, 0 to 3 pixels, and the carousel hands by all of it.
		if(arrowPulseUp) {
			arrowPulse++;
			if(arrowPulse == 6) {
				arrowPulseUp = false;
			}
		}else {
			arrowPulse--;
			if(arrowPulse == 0) {
				arrowPulseUp = true;
			}
		}
		// The pop-up box animation runs loadMax ticks. When a drain finishes, both pop-up flags
		// are cleared, which closes the box.
		if(loadProgress < loadMax) {
			loadProgress++;
			if(loadProgress == loadMax) {
				if(loadMode == LOAD_DRAIN) {
					showingList = false;
					showingMessage = false;
				}
			}
		}
		// Scrolls the paytable by paytableScrollDelta and clamps it between 0 (top edge at the
		// top) and screenHeight minus the image height (bottom edge at the bottom).
		if(paytableOpen) {
			if(paytableScrollDelta < 0) {
				if((paytableScroll + paytableImage.getHeight()) + paytableScrollDelta < screenHeight) {
					paytableScroll = screenHeight - paytableImage.getHeight();
				}else {
					paytableScroll += paytableScrollDelta;
				}
			}else if(paytableScrollDelta > 0) {
				if(paytableScroll + paytableScrollDelta > 0) {
					paytableScroll = 0;
				}else {
					paytableScroll += paytableScrollDelta;
				}
			}
		}
		// scrollDir stays set until stopScroll, so a held key scrolls one line per tick, stopping
		// at the first line or when the last visibleLines lines are showing.
		if(showingList) {
			if(scrollDir != 0) {
				if(scrollDir == -1) {
					if(scrollLine > 0) {
						scrollLine--;
					}
				}else if(messageLines.length - scrollLine > visibleLines) {
					scrollLine++;
				}
			}
		}
		// Moves scrollOffset toward the chosen machine's page by scrollSpeed and halves the speed
		// each tick, never below 1. With screenWidth 240 the steps are 120, 60, 30, 15, 7, 3, then
		// 1 per tick for the last 4 pixels.
		if(screenMode == 0) {
			int targetOffset = machineIndex * screenWidth;
			if(scrollOffset > targetOffset) {
				scrollOffset -= scrollSpeed;
				if(scrollOffset < targetOffset) {
					scrollOffset = targetOffset;
				}
				scrollSpeed >>= 1;
				if(scrollSpeed <= 0)
					scrollSpeed = 1;
				return;
			}else if(scrollOffset < targetOffset) {
				scrollOffset += scrollSpeed;
				if(scrollOffset > targetOffset) {
					scrollOffset = targetOffset;
				}
				scrollSpeed >>= 1;
				if(scrollSpeed <= 0)
					scrollSpeed = 1;
				return;
			}
			return;
		}else if(screenMode != 2) {
			return;
		}
		// Everything below runs only in the playing view.
		buttonFlash = !buttonFlash;
		int diff;
		// The shown cash steps by 100, 10 or 1 according to the gap. A gap of 125 goes 100, 10,
		// 10, then five steps of 1.
		if(displayedCash < cashTarget) {
			diff = cashTarget - displayedCash;
			if(diff > 100) {
				displayedCash += 100;
			}else if(diff > 10) {
				displayedCash += 10;
			}else {
				displayedCash++;
			}
		}else if(displayedCash > cashTarget) {
			diff = displayedCash - cashTarget;
			if(diff > 100) {
				displayedCash -= 100;
			}else if(diff > 10) {
				displayedCash -= 10;
			}else {
				displayedCash--;
			}
		}
		// Bounce before spinning: bounce goes 0, -1, -2, then back up to 4 over six more ticks,
		// and reaching 4 starts state 3.
		if(spinState == 2) {
			if(!bounceReturning) {
				bounce--;
				if(bounce == -2)
					bounceReturning = true;
			}else {
				bounce++;
				if(bounce == 4) {
					spinState = 3;
					return;
				}
			}
			return;
		}else if(spinState == 3) {
			long elapsedTime = System.currentTimeMillis() - spinStartTime;
			if(elapsedTime > 1800 && reelStopIndex == 0) {
				reelStopIndex = 1;
				reelBounce[0] = 6;
			}
			if(elapsedTime > 2300 && reelStopIndex == 1) {
				reelStopIndex = 2;
				reelBounce[1] = 6;
			}
			if(elapsedTime > 2800 && reelStopIndex == 2) {
				reelStopIndex = 3;
				reelBounce[2] = 6;
			}
			// At 3300 ms the spin settles: a win starts the light show of state 4, otherwise the
			// screen goes back to idle. Either way the round is ended, any winnings are added and
			// the high score raised if winTotal passes it.
			if(elapsedTime > 3300) {
				if(machine.winAmount(lastBet) > 0) {
					spinFrame = 0;
					spinFrameSet = Assets2.randomInt(spinFrames.length);
					spinEffectStart = System.currentTimeMillis();
					spinState = 4;
					machine.endRound();
					cashTarget += machine.winAmount(lastBet);
					winTotal += machine.winAmount(lastBet);
					if(machine.getHighScore() < winTotal) {
						machine.setHighScore(winTotal);
					}
					System.out.println("Finished spin - Winner");
				}else {
					spinState = 0;
					machine.endRound();
					cashTarget += machine.winAmount(lastBet);
					winTotal += machine.winAmount(lastBet);
					if(machine.getHighScore() < winTotal) {
						machine.setHighScore(winTotal);
					}
					System.out.println("Finished spin");
				}
			}
			// Advances each reel's blur frame every tick. A stopped reel draws its symbols
			// instead, so only moving reels show this.
			for(int i = 0; i < 3; i++) {
				reelSymbolOffsets[i] = reelSymbolOffsets[i] == 3 ? 0 : reelSymbolOffsets[i] + 1;
				if(reelBounce[i] > 0)
					reelBounce[i]--;
			}
			return;
		}else if(spinState == 1) {
			if(System.currentTimeMillis() - stateStartTime > 4000) {
				finishSpin(false);
			}
			return;
		}
		// The win lights run for 3500 ms, then the hold selection is closed and a selected bet
		// button moves back to the spin button.
		if(spinState == 4) {
			long elapsedTime = System.currentTimeMillis() - spinEffectStart;
			if(elapsedTime > 3500) {
				holdSelectionActive = false;
				if(selectedButton == 1) {
					selectedButton = 0;
				}
				spinState = 0;
				return;
			}else if(spinFrame == spinFrames[spinFrameSet].length - 1) {
				spinFrame = 0;
				return;
			}else {
				spinFrame++;
				return;
			}
		}else if(spinState == 5) {
			if(nudgeOffset < symbolHeight + 6 && nudgeVelocity > 0) {
				nudgeOffset += nudgeVelocity;
				nudgeVelocity /= 2;
				if(nudgeVelocity <= 4) {
					nudgeVelocity = 4;
				}
				return;
			}else {
				if(nudgeVelocity > 0) {
					nudgeVelocity = -4;
				}else {
					nudgeVelocity++;
					if(nudgeVelocity >= -2)
						nudgeVelocity = -2;
				}
				nudgeOffset += nudgeVelocity;
				// Once back at exactly one symbol, a winning line after the nudge plays the win
				// sound and starts the light show with the same payout steps as a settled spin;
				// otherwise the screen returns to idle.
				if(nudgeOffset <= symbolHeight) {
					nudgeOffset = symbolHeight;
					if(machine.winAmount(lastBet) > 0) {
						Assets2.playSound("win");
						spinFrame = 0;
						spinFrameSet = Assets2.randomInt(spinFrames.length);
						spinEffectStart = System.currentTimeMillis();
						spinState = 4;
						machine.endRound();
						cashTarget += machine.winAmount(lastBet);
						winTotal += machine.winAmount(lastBet);
						if(machine.getHighScore() < winTotal) {
							machine.setHighScore(winTotal);
						}
						System.out.println("Finished spin - Winner");
					}else {
						spinState = 0;
					}
				}
			}
			return;
		}
	}
	
	/**
	 * In the playing view the machine is always drawn first, and at most one overlay goes on top:
	 * a pop-up box, the menu, or the soft key labels when idle.
	 */
	public void renderContent(Graphics g, int width, int height) {
		if(screenMode == 2) {
			drawMachine(g, width, height);
			if(showingList || showingMessage) {
				drawMessage(g, machine.getName());
				return;
			}else if(menuOpen) {
				drawMenu(g);
				Assets2.drawLeftText(g, TextStrings.labelSelect);
				Assets2.drawRightText(g, TextStrings.labelCancel);
				return;
			}else if(spinState == 0) {
				if(paytableOpen) {
					Assets2.drawRightText(g, TextStrings.labelOk);
					return;
				}else {
					Assets2.drawLeftText(g, TextStrings.labelMenu);
					return;
				}
			}else {
				return;
			}
		}else if(screenMode == 1 || screenMode == 0) {
			drawMachines(g, width, height);
			return;
		}
	}
	
	/**
	 * The machine body and base are drawn in states 0, 1, 2 and 4 only. Hold-and-nudge machines
	 * use the alternate base, with the banner 40 pixels lower and the nudge and hold counters.
	 */
	private void drawMachine(Graphics g, int width, int height) {
		if(spinState == 0 || spinState == 1 || spinState == 2 || spinState == 4) {
			g.drawImage(machineTopImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			if(machine.hasHolds() && machine.hasNudges()) {
				if(altBaseImage != null)
					g.drawImage(altBaseImage, 0, machineTopImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				if(bannerImages[machineIndex] != null)
					g.drawImage(bannerImages[machineIndex], bannerPos[0], bannerPos[1] + 40, Graphics.TOP | Graphics.LEFT);
				// Each counter is drawn through a 9 by 9 clip with the strip shifted by count
				// times 9, so the cell for that count shows. The clip is reset to the full screen
				// afterwards.
				g.setClip(nudgeIconPos[0], nudgeIconPos[1], 9, 9);
				g.drawImage(nudgeCounterImage, nudgeIconPos[0] - (machine.getNudges() * 9), nudgeIconPos[1], Graphics.TOP | Graphics.LEFT);
				g.setClip(cashIconPos[0], cashIconPos[1], 9, 9);
				g.drawImage(nudgeCounterImage, cashIconPos[0] - (machine.getHolds() * 9), cashIconPos[1], Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, width, height);
			}else {
				if(standardBaseImage != null)
					g.drawImage(standardBaseImage, 0, machineTopImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				if(bannerImages[machineIndex] != null)
					g.drawImage(bannerImages[machineIndex], bannerPos[0], bannerPos[1], Graphics.TOP | Graphics.LEFT);
			}
			// During the win lights, the current frame's bits choose which glow images are drawn:
			// left at the left edge, right against the right edge, top at x 24.
			if(spinState == 4) {
				int pattern = spinFrames[spinFrameSet][spinFrame];
				if((pattern & flagLeft) == flagLeft) {
					g.drawImage(glowLeftImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				if((pattern & flagRight) == flagRight) {
					g.drawImage(glowRightImage, width - glowRightImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
				}
				if((pattern & flagTop) == flagTop) {
					g.drawImage(glowTopImage, 24, 0, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// Buttons are drawn while idle, while waiting for the sound, and during the downward half
		// of the bounce.
		if(spinState == 0 || spinState == 1 || (spinState == 2 && bounce <= 0)) {
			if(machine.hasHolds() && machine.hasNudges()) {
				for(int i = 0; i < 3; i++) {
					g.setClip(holdButtonRects[i][0], holdButtonRects[i][1], holdButtonRects[i][2], holdButtonRects[i][3]);
					// A hold button is lit while it is held, and blinks when holds remain. Each
					// draw uses the full image clipped to one button's rectangle.
					if((machine.getHolds() > 0 && buttonFlash) || machine.isHeld(i)) {
						g.drawImage(holdNudgeOn, holdButtonPos[0], holdButtonPos[1], Graphics.TOP | Graphics.LEFT);
					}
				}
				g.setClip(0, 0, width, height);
				if(machine.getNudges() > 0 && buttonFlash) {
					for(int i = 0; i < 3; i++) {
						g.setClip(holdButtonRects[i + 3][0], holdButtonRects[i + 3][1], holdButtonRects[i + 3][2], holdButtonRects[i + 3][3]);
						g.drawImage(holdNudgeOn, holdButtonPos[0], holdButtonPos[1], Graphics.TOP | Graphics.LEFT);
					}
				}
				g.setClip(0, 0, width, height);
				if(holdSelectionActive) {
					g.setClip(holdButtonRects[selectedHold][0], holdButtonRects[selectedHold][1], holdButtonRects[selectedHold][2], holdButtonRects[selectedHold][3]);
					g.drawImage(holdNudgeGlow, holdButtonPos[0], holdButtonPos[1], Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, width, height);
				}
			}
			if(buttonFlash)
				g.drawImage(standardButtonsOn, standardButtonPos[0], standardButtonPos[1], Graphics.TOP | Graphics.LEFT);
			// The glow marks the selected main button only when the hold grid is not in use. The
			// spin button label comes from a strip with one 16-pixel row per button, shifted by
			// selectedButton.
			if(!holdSelectionActive) {
				g.setClip(buttonRects[selectedButton][0], buttonRects[selectedButton][1], buttonRects[selectedButton][2], buttonRects[selectedButton][3]);
				g.drawImage(standardButtonsGlow, standardButtonPos[0], standardButtonPos[1], Graphics.TOP | Graphics.LEFT);
				g.setClip(spinButtonRect[0], spinButtonRect[1], spinButtonRect[2], spinButtonRect[3]);
				g.drawImage(buttonTextImage, spinButtonRect[0], spinButtonRect[1] - (spinButtonRect[3] * selectedButton), Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, width, height);
				g.drawImage(arrowLeftImage, spinButtonRect[0] - 8 - (arrowPulse >> 1), spinButtonRect[1] + 6, Graphics.TOP | Graphics.LEFT);
				g.drawImage(arrowRightImage, spinButtonRect[0] + spinButtonRect[2] + 3 + (arrowPulse >> 1), spinButtonRect[1] + 6, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Captions are hidden while the reels spin. The win caption is centred; otherwise cash is
		// shown on the left and the coin count right-aligned to coinsTextPos.
		if(spinState != 3) {
			if(spinState == 4) {
				String caption0 = "You Win $" + Integer.toString(machine.winAmount(lastBet));
				captionFont.drawString(g, caption0, (width - captionFont.stringWidth(caption0)) >> 1, cashTextPos[1]);
			}else {
				captionFont.drawString(g, "Cash $" + displayedCash, cashTextPos[0], cashTextPos[1]);
				if(bet > 1) {
					captionFont.drawString(g, bet + " " + "Coins", coinsTextPos[0] - captionFont.stringWidth(bet + " " + "Coins"), coinsTextPos[1]);
				}else {
					captionFont.drawString(g, bet + " " + "Coin", coinsTextPos[0] - captionFont.stringWidth(bet + " " + "Coin"), coinsTextPos[1]);
				}
			}
		}
		drawReels(g, width, height);
		g.setClip(0, 0, width, height);
		// Hold markers are centred over held reels only while idle.
		if(spinState == 0) {
			for(int i = 0; i < 3; i++) {
				if(machine.isHeld(i))
					g.drawImage(holdImage, reelRects[i][0] + ((symbolWidth - holdImage.getWidth()) >> 1), reelRects[i][1] + (reelRects[i][3] >> 1) - (holdImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
			}
		}
		if(paytableOpen) {
			drawPaytable(g, width, height);
		}
	}
	
	/**
	 * Draws the three reels, each as rows of the symbol strip clipped to the reel window, with the
	 * offset, symbols and blur chosen by spinState.
	 */
	private void drawReels(Graphics g, int width, int height) {
		// Top of the middle row. With the first window at y 111 and 55 tall and symbolHeight 30:
		// 111 + 27 - 15 = 123, so the rows start at 93, 123 and 153.
		int symbolOrigin = reelRects[0][1] + (reelRects[0][3] >> 1) - (symbolHeight >> 1);
		for(int i = 0; i < 3; i++) {
			int reelX = reelRects[i][0];
			int reelTop = reelRects[i][1];
			// The nudged reel draws four rows starting two symbols above the middle row and slides
			// down by nudgeOffset; at an offset of symbolHeight it lines up with the usual three
			// rows.
			if(spinState == 5) {
				if(i == nudgeReel) {
					int y = (symbolOrigin - (2 * symbolHeight)) + nudgeOffset;
					for(int j = 0; j < 4; j++) {
						// A row above the window is clipped from the window top and shortened by
						// the overhang, a row below is cut at the window bottom. For rows at 93
						// and 153 in a window from 111 to 166 this leaves 12 and 13 pixels.
						if(y < reelTop) {
							g.setClip(reelX, reelTop, symbolWidth, symbolHeight - (reelTop - y));
						}else if(y + symbolHeight > reelTop + reelRects[i][3]) {
							g.setClip(reelX, y, symbolWidth, (reelTop + reelRects[i][3]) - y);
						}else {
							g.setClip(reelX, y, symbolWidth, symbolHeight);
						}
						// The strip is drawn shifted up by the symbol number times symbolHeight,
						// so the clip shows that symbol. symbolAt is asked for rows -1, 0 and 1
						// around the middle.
						if(symbolImages[machineIndex] != null) {
							g.drawImage(symbolImages[machineIndex], reelX, y - (machine.symbolAt(i, -1 + j) * symbolHeight), Graphics.TOP | Graphics.LEFT);
						}
						y += symbolHeight;
					}
				}else {
					int y = symbolOrigin - symbolHeight;
					for(int j = 0; j < 3; j++) {
						if(y < reelTop) {
							g.setClip(reelX, reelTop, symbolWidth, symbolHeight - (reelTop - y));
						}else if(y + symbolHeight > reelTop + reelRects[i][3]) {
							g.setClip(reelX, y, symbolWidth, (reelTop + reelRects[i][3]) - y);
						}else {
							g.setClip(reelX, y, symbolWidth, symbolHeight);
						}
						if(symbolImages[machineIndex] != null) {
							g.drawImage(symbolImages[machineIndex], reelX, y - (machine.symbolAt(i, -1 + j) * symbolHeight), Graphics.TOP | Graphics.LEFT);
						}
						y += symbolHeight;
					}
				}
			}else if(spinState == 0 || spinState == 4 || (spinState == 3 && reelStopIndex >= i + 1)) {
				int y = 0;
				// reelBounce turns into a dip: counts 5, 4, 3, 2, 1, 0 give offsets 2, 4, 6, 4, 2,
				// 0 pixels. The count is set to 6 and lowered in the same tick, so 6 itself is not
				// drawn.
				if(reelBounce[i] > 3) {
					y += 2 * (6 - reelBounce[i]);
				}else {
					y += 2 * reelBounce[i];
				}
				y += symbolOrigin - symbolHeight;
				for(int j = 0; j < 3; j++) {
					if(y < reelTop) {
						g.setClip(reelX, reelTop, symbolWidth, symbolHeight - (reelTop - y));
					}else if(y + symbolHeight > reelTop + reelRects[i][3]) {
						g.setClip(reelX, y, symbolWidth, (reelTop + reelRects[i][3]) - y);
					}else {
						g.setClip(reelX, y, symbolWidth, symbolHeight);
					}
					if(symbolImages[machineIndex] != null) {
						g.drawImage(symbolImages[machineIndex], reelX, y - (machine.symbolAt(i, -1 + j) * symbolHeight), Graphics.TOP | Graphics.LEFT);
					}
					y += symbolHeight;
				}
			}else if(spinState == 2 || spinState == 1) {
				int y = bounce * 2;
				if(machine.isHeld(i))
					y = 0;
				y += symbolOrigin - symbolHeight;
				for(int j = 0; j < 3; j++) {
					if(y < reelTop) {
						g.setClip(reelX, reelTop, symbolWidth, symbolHeight - (reelTop - y));
					}else if(y + symbolHeight > reelTop + reelRects[i][3]) {
						g.setClip(reelX, y, symbolWidth, (reelTop + reelRects[i][3]) - y);
					}else {
						g.setClip(reelX, y, symbolWidth, symbolHeight);
					}
					if(symbolImages[machineIndex] != null) {
						// During the wait and the bounce, the reels show previousSymbolAt, not the
						// final result from symbolAt.
						g.drawImage(symbolImages[machineIndex], reelX, y - (machine.previousSymbolAt(i, -1 + j) * symbolHeight), Graphics.TOP | Graphics.LEFT);
					}
					y += symbolHeight;
				}
			}else {
				if(machine.isHeld(i)) {
					int y = symbolOrigin - symbolHeight;
					for(int j = 0; j < 3; j++) {
						if(y < reelTop) {
							g.setClip(reelX, reelTop, symbolWidth, symbolHeight - (reelTop - y));
						}else if(y + symbolHeight > reelTop + reelRects[i][3]) {
							g.setClip(reelX, y, symbolWidth, (reelTop + reelRects[i][3]) - y);
						}else {
							g.setClip(reelX, y, symbolWidth, symbolHeight);
						}
						if(symbolImages[machineIndex] != null) {
							g.drawImage(symbolImages[machineIndex], reelX, y - (machine.symbolAt(i, -1 + j) * symbolHeight), Graphics.TOP | Graphics.LEFT);
						}
						y += symbolHeight;
					}
				}else {
					g.setClip(reelX, reelRects[i][1], reelRects[i][2], reelRects[i][3]);
					g.drawImage(blurImage, reelRects[i][0] - (reelSymbolOffsets[i] * symbolWidth), reelRects[i][1], Graphics.TOP | Graphics.LEFT);
				}
			}
			g.setClip(0, 0, width, height);
			// The fade overlay is drawn over each reel window after the clip is reset.
			g.drawImage(reelFadeImage, reelRects[i][0], reelRects[i][1], Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * In screenMode 1 only the chosen machine is drawn at the origin, with the loading caption. In
	 * screenMode 0 every machine is drawn one screen width apart, shifted left by scrollOffset.
	 */
	private void drawMachines(Graphics g, int width, int height) {
		int prevReelX = 0;
		int prevReelTop = 0;
		int symbolOrigin = reelRects[0][1] + (reelRects[0][3] >> 1) - (symbolHeight >> 1);
		if(screenMode == 1) {
			g.drawImage(machineTopImage, prevReelX, prevReelTop, Graphics.TOP | Graphics.LEFT);
			if(machine.hasHolds() && machine.hasNudges()) {
				if(altBaseImage != null)
					g.drawImage(altBaseImage, prevReelX, machineTopImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				if(bannerImages[machineIndex] != null)
					g.drawImage(bannerImages[machineIndex], prevReelX + bannerPos[0], bannerPos[1] + 40 + prevReelTop, Graphics.TOP | Graphics.LEFT);
			}else {
				if(standardBaseImage != null)
					g.drawImage(standardBaseImage, prevReelX, machineTopImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				if(bannerImages[machineIndex] != null)
					g.drawImage(bannerImages[machineIndex], prevReelX + bannerPos[0], bannerPos[1] + prevReelTop, Graphics.TOP | Graphics.LEFT);
			}
			for(int i = 0; i < 3; i++) {
				int reelTop = reelRects[i][1];
				int y = symbolOrigin - symbolHeight;
				for(int j = 0; j < 3; j++) {
					if(y < reelTop) {
						g.setClip(prevReelX + reelRects[i][0], reelTop, symbolWidth, symbolHeight - (reelTop - y));
					}else if(y + symbolHeight > reelTop + reelRects[i][3]) {
						g.setClip(prevReelX + reelRects[i][0], y, symbolWidth, (reelTop + reelRects[i][3]) - y);
					}else {
						g.setClip(prevReelX + reelRects[i][0], y, symbolWidth, symbolHeight);
					}
					if(symbolImages[machineIndex] != null) {
						g.drawImage(symbolImages[machineIndex], prevReelX + reelRects[i][0], y - (machine.symbolAt(i, -1 + j) * symbolHeight), Graphics.TOP | Graphics.LEFT);
					}
					y += symbolHeight;
				}
				g.setClip(0, 0, width, height);
				g.drawImage(reelFadeImage, prevReelX + reelRects[i][0], reelRects[i][1], Graphics.TOP | Graphics.LEFT);
			}
			captionFont.drawString(g, "Loading ...", (width - captionFont.stringWidth("Loading ...")) / 2, cashTextPos[1]);
			return;
		}
		for(int i = 0; i < machines.size(); i++) {
			SlotMachine item = (SlotMachine) machines.elementAt(i);
			// Machine i's page starts at width * i - scrollOffset, so the settled machine sits at
			// 0 and its neighbours sit just off screen.
			prevReelX = (width * i) - scrollOffset;
			g.drawImage(machineTopImage, prevReelX, prevReelTop, Graphics.TOP | Graphics.LEFT);
			if(item.hasHolds() && item.hasNudges()) {
				if(altBaseImage != null)
					g.drawImage(altBaseImage, prevReelX, machineTopImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				if(bannerImages[i] != null)
					g.drawImage(bannerImages[i], prevReelX + bannerPos[0], bannerPos[1] + 40 + prevReelTop, Graphics.TOP | Graphics.LEFT);
			}else {
				if(standardBaseImage != null)
					g.drawImage(standardBaseImage, prevReelX, machineTopImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				if(bannerImages[i] != null)
					g.drawImage(bannerImages[i], prevReelX + bannerPos[0], bannerPos[1] + prevReelTop, Graphics.TOP | Graphics.LEFT);
			}
			for(int i0 = 0; i0 < 3; i0++) {
				int reelTop = reelRects[i0][1];
				int y = symbolOrigin - symbolHeight;
				for(int j = 0; j < 3; j++) {
					if(y < reelTop) {
						g.setClip(prevReelX + reelRects[i0][0], reelTop, symbolWidth, symbolHeight - (reelTop - y));
					}else if(y + symbolHeight > reelTop + reelRects[i0][3]) {
						g.setClip(prevReelX + reelRects[i0][0], y, symbolWidth, (reelTop + reelRects[i0][3]) - y);
					}else {
						g.setClip(prevReelX + reelRects[i0][0], y, symbolWidth, symbolHeight);
					}
					if(symbolImages[i] != null) {
						g.drawImage(symbolImages[i], prevReelX + reelRects[i0][0], y - (item.symbolAt(i0, -1 + j) * symbolHeight), Graphics.TOP | Graphics.LEFT);
					}
					y += symbolHeight;
				}
				g.setClip(0, 0, width, height);
				g.drawImage(reelFadeImage, prevReelX + reelRects[i0][0], reelRects[i0][1], Graphics.TOP | Graphics.LEFT);
			}
			g.setClip(0, 0, width, height);
			int infoBoxWidth = screenWidth - 20;
			int infoBoxX = (width - infoBoxWidth) >> 1;
			// The info box is drawn only when some part of this page's box is within the screen
			// horizontally.
			if(prevReelX + infoBoxX + infoBoxWidth >= 0 && prevReelX < width) {
				DrawUtil.drawBox(g, infoBoxX + prevReelX, 5, infoBoxWidth, 110);
				Assets2.komikFont.drawString(g, item.getName(), prevReelX + ((width - Assets2.komikFont.stringWidth(item.getName())) >> 1), 10);
				int infoTextY = 32;
				for(int i1 = 0; i1 < winLines[i].length; i1++) {
					Assets2.komikThinFont.drawString(g, winLines[i][i1], prevReelX + ((width - Assets2.komikThinFont.stringWidth(winLines[i][i1])) >> 1), infoTextY);
					infoTextY += Assets2.komikThinFont.lineHeight - 1;
				}
			}
			// The hands are pulsed by arrowPulse and shown only where the index allows a move that
			// way.
			if(machineIndex > 0 && handLeftImage != null) {
				g.drawImage(handLeftImage, 5 + arrowPulse, (height - handLeftImage.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
			}
			if(machineIndex < 3 && handRightImage != null) {
				g.drawImage(handRightImage, (width - 5) - arrowPulse - handRightImage.getWidth(), (height - handRightImage.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
			}
			Assets2.drawLeftText(g, TextStrings.labelSelect);
			Assets2.drawRightText(g, TextStrings.labelBack);
		}
	}
	
	/**
	 * A paytable that fits is centred over a tiled mesh background. A taller one is drawn at
	 * paytableScroll and scrolled by update.
	 */
	private void drawPaytable(Graphics g, int width, int height) {
		if(paytableImage != null) {
			if(paytableImage.getHeight() <= height) {
				for(int ptX = 0; ptX < width; ptX += 48) {
					for(int ptY = 0; ptY < height; ptY += 64) {
						g.drawImage(Assets2.meshImage, ptX, ptY, Graphics.TOP | Graphics.LEFT);
					}
				}
				g.drawImage(paytableImage, 0, (height - paytableImage.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
			}else {
				g.drawImage(paytableImage, 0, paytableScroll, Graphics.TOP | Graphics.LEFT);
			}
		}
		Assets2.drawRightText(g, TextStrings.labelOk);
	}
	
	/**
	 * Fills the screen with the mesh tile, then draws the menu box above the soft key line. Its
	 * geometry is repeated in onCanvasPressed, so both must change together.
	 */
	private void drawMenu(Graphics g) {
		for(int mx = 0; mx < screenWidth; mx += Assets2.meshImage.getWidth()) {
			for(int my = 0; my < screenHeight; my += Assets2.meshImage.getHeight()) {
				g.drawImage(Assets2.meshImage, mx, my, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Each row is the font line height plus 4 pixels; the box is drawn 150 pixels wide at x 3
		// and the selected row is filled brighter.
		int itemHeight = 4 + Assets2.komikFont.lineHeight;
		int menuHeight = itemHeight * menuItems.size();
		int menuY = (screenHeight - Assets2.komikFont.lineHeight - 4) - menuHeight;
		g.setColor(0x2E6C1E);
		g.fillRect(3, menuY, 150, menuHeight);
		g.setColor(0x4EB533);
		g.fillRect(3, menuY + menuSelected * itemHeight, 150, itemHeight);
		g.setColor(0xFFFFFF);
		g.drawRect(3, menuY, 149, menuHeight);
		for(int i =0; i < menuItems.size(); i++) {
			MenuEntry item = (MenuEntry) menuItems.elementAt(i);
			if(i == menuSelected) {
				Assets2.komikFont.drawString(g, item.label, 8, menuY + (itemHeight * i) + 2);
			}else {
				Assets2.komikDisabledFont.drawString(g, item.label, 8, menuY + (itemHeight * i) + 2);
			}
		}
	}
	
	/**
	 * While the box animation runs only the growing or shrinking box is drawn; when it is done the
	 * box is drawn at full size with the message or the scrolling hint list.
	 */
	private void drawMessage(Graphics g, String title) {
		for(int mx = 0; mx < screenWidth; mx += Assets2.meshImage.getWidth()) {
			for(int my = 0; my < screenHeight; my += Assets2.meshImage.getHeight()) {
				g.drawImage(Assets2.meshImage, mx, my, Graphics.TOP | Graphics.LEFT);
			}
		}
		if(loadProgress < loadMax) {
			if(loadMode == LOAD_FILL) {
				// Step size is barWidth / loadMax with integer division. With barWidth 210 and
				// loadMax 5 the box is 0, 42, 84, 126 and 168 wide before being drawn at full
				// size.
				int segmentWidth = loadProgress * (barWidth / loadMax);
				int segmentHeight = loadProgress * (barHeight / loadMax);
				DrawUtil.drawAnchoredTiledBox(g, screenWidth >> 1, (screenHeight - Assets2.komikFont.lineHeight) >> 1, segmentWidth, segmentHeight, Graphics.HCENTER | Graphics.VCENTER, null);
				return;
			}else {
				if(loadMode != LOAD_DRAIN) {
					return;
				}
				int segmentWidth = (loadMax - loadProgress) * (barWidth / loadMax);
				int segmentHeight = (loadMax - loadProgress) * (barHeight / loadMax);
				DrawUtil.drawAnchoredTiledBox(g, screenWidth >> 1, (screenHeight - Assets2.komikFont.lineHeight) >> 1, segmentWidth, segmentHeight, Graphics.HCENTER | Graphics.VCENTER, null);
				return;
			}
		}else {
			int listY;
			if(showingMessage) {
				DrawUtil.drawAnchoredTiledBox(g, (screenWidth - barWidth) >> 1, ((screenHeight - barHeight) - Assets2.komikFont.lineHeight) >> 1, barWidth, barHeight, Graphics.TOP | Graphics.LEFT, null);
				// A short message is centred vertically, using its line count and the thin font
				// height.
				listY = ((screenHeight - Assets2.komikFont.lineHeight) - (Assets2.komikThinFont.lineHeight * messageLines.length)) >> 1;
				if(messageLines != null) {
					for(int i = 0; i < messageLines.length; i++) {
						Assets2.komikThinFont.drawString(g, messageLines[i], (screenWidth - Assets2.komikThinFont.stringWidth(messageLines[i])) >> 1, listY);
						listY += Assets2.komikThinFont.lineHeight;
					}
				}
			}else if(showingList) {
				DrawUtil.drawAnchoredTiledBox(g, 15, 15, barWidth, barHeight, Graphics.TOP | Graphics.LEFT, null);
				Assets2.komikFont.drawString(g, title, 25, 25);
				listY = 25 + (2 * Assets2.komikFont.lineHeight);
				int scrollerY = listY;
				if(messageLines != null) {
					for(int i = 0; i < visibleLines && i + scrollLine < messageLines.length; i++) {
						Assets2.komikThinFont.drawString(g, messageLines[i + scrollLine], 25, scrollerY);
						scrollerY += Assets2.komikThinFont.lineHeight;
					}
				}
				// A scroll bar appears only when the list has more lines than fit.
				if(messageLines.length > visibleLines) {
					int scrollerHeight = Assets2.komikThinFont.lineHeight * visibleLines;
					g.setColor(0xFFFFFF);
					g.fillRect(15 + barWidth - 12, listY, 3, scrollerHeight);
					g.setColor(0x000000);
					g.drawRect(15 + barWidth - 12, listY, 2, scrollerHeight);
					int scrollerMax = scrollerHeight - 3 - Assets2.scrollerImage.getHeight();
					scrollerY = (scrollerMax * 10000) / (messageLines.length - visibleLines);
					scrollerY = (scrollerY * scrollLine) / 10000;
					if(messageLines.length - scrollLine <= visibleLines) {
						scrollerY = scrollerMax;
					}
					g.drawImage(Assets2.scrollerImage, (15 + barWidth) - 14, (listY + 2) + scrollerY, Graphics.TOP | Graphics.LEFT);
				}
			}
			Assets2.drawRightText(g, TextStrings.labelOk);
			return;
		}
	}
	
	/**
	 * Stops the held-key scrolling of the hint list and the paytable.
	 */
	public void stopScroll() {
		scrollDir = 0;
		paytableScrollDelta = 0;
	}
	
	/**
	 * Input routing goes by priority: popup, then paytable, then menu, then the machine, then the
	 * carousel. SOFT_KEY_1 and SOFT_KEY_2 are the two soft keys.
	 */
	public void handleAction(int action, int type) {
		if(showingList || showingMessage) {
			if(type == SOFT_KEY_2 || type == SOFT_KEY_1) {
				if(Settings.animEffectsOff) {
					showingList = false;
					showingMessage = false;
					return;
				}
				// With animations on, a soft key starts the shrink animation instead of closing at
				// once; update closes the box when it finishes.
				loadMode = LOAD_DRAIN;
				loadProgress = 0;
				loadMax = 5;
				return;
			}else if(action == UP || action == DOWN) {
				if(messageLines.length > visibleLines) {
					if(action == UP) {
						scrollDir = -1;
						return;
					}else if(action == DOWN) {
						scrollDir = 1;
						return;
					}
				}
			}
		}else if(paytableOpen) {
			// UP moves the paytable down by 10 pixels per tick and DOWN moves it up, until
			// stopScroll.
			if(action == UP) {
				paytableScrollDelta = 10;
				return;
			}else if(action == DOWN) {
				paytableScrollDelta = -10;
				return;
			}else if(type == SOFT_KEY_2 || type == SOFT_KEY_1) {
				paytableOpen = false;
			}
		}else if(menuOpen) {
			// UP and DOWN wrap around the menu. FIRE and the first soft key run the selected item
			// by its id.
			if(type == SOFT_KEY_2) {
				menuOpen = false;
			}else if(action == UP) {
				if(menuSelected == 0) {
					menuSelected = menuItems.size() - 1;
					return;
				}
				menuSelected--;
				return;
			}else if(action == DOWN) {
				if(menuSelected == menuItems.size() - 1) {
					menuSelected = 0;
					return;
				}
				menuSelected++;
				return;
			}else if(action == FIRE || type == SOFT_KEY_1) {
				activateMenuItem(((MenuEntry) menuItems.elementAt(menuSelected)).id);
			}
			return;
		}else if(screenMode == 2) {
			if(type == SOFT_KEY_1) {
				if(spinState == 0) {
					showMenu();
					return;
				}
			}else if(action == LEFT && spinState == 0) {
				if(holdSelectionActive) {
					if(selectedHold == 0) {
						selectedHold = 2;
						return;
					}
					if(selectedHold == 3) {
						selectedHold = 5;
						return;
					}
					selectedHold--;
					return;
				}
				if(selectedButton == 0) {
					selectedButton = 2;
					return;
				}
				selectedButton--;
				return;
			}else if(action == RIGHT && spinState == 0) {
				if(holdSelectionActive) {
					if(selectedHold == 2) {
						selectedHold = 0;
						return;
					}
					if(selectedHold == 5) {
						selectedHold = 3;
						return;
					}
					selectedHold++;
					return;
				}
				if(selectedButton == 2) {
					selectedButton = 0;
					return;
				}
				selectedButton++;
				return;
			}else if(action == FIRE && spinState == 0) {
				// Hold buttons 0 to 5 map to actions 3 to 8: holds are 3 to 5, nudges 6 to 8.
				if(holdSelectionActive) {
					switch(selectedHold) {
					case 0:
						performAction(3);
						return;
					case 1:
						performAction(4);
						return;
					case 2:
						performAction(5);
						return;
					case 3:
						performAction(6);
						return;
					case 4:
						performAction(7);
						return;
					case 5:
						performAction(8);
						return;
					default:
						return;
					}
				}
				if(selectedButton == 0) {
					performAction(0);
					return;
				}else if(selectedButton == 2) {
					performAction(2);
					return;
				}else if(selectedButton != 1) {
					return;
				}else {
					performAction(1);
					return;
				}
			}else if(action == DOWN && spinState == 0) {
				// DOWN moves from a hold to the nudge below it, or enters the hold grid when the
				// machine has holds and nudges and some remain or a reel is held. Coming from the
				// max bet button it starts on the middle hold.
				if(holdSelectionActive) {
					if(selectedHold < 3) {
						selectedHold += 3;
						return;
					}
					return;
				}
				if(machine.hasHolds() && machine.hasNudges()) {
					if(machine.getNudges() > 0 || machine.getHolds() > 0 || machine.isHeld(0) || machine.isHeld(1) || machine.isHeld(2)) {
						if(selectedButton == 2) {
							selectedHold = 1;
						}else {
							selectedHold = 0;
						}
						holdSelectionActive = true;
						return;
					}
					return;
				}
				return;
			}else if(action == UP && spinState == 0) {
				if(holdSelectionActive && selectedHold >= 3) {
					selectedHold -= 3;
					return;
				}
				if(selectedHold >= 1) {
					selectedButton = 2;
				}else {
					selectedButton = 0;
				}
				holdSelectionActive = false;
				return;
			}
		}else if(screenMode == 0) {
			if(type == SOFT_KEY_2) {
				game.showMenu();
				return;
			}else if(action == LEFT) {
				// Each move restarts the carousel scroll at half a screen width per tick; the
				// index stays within 0 and the last machine.
				scrollSpeed = screenWidth / 2;
				if(machineIndex > 0) {
					machineIndex--;
					return;
				}
				return;
			}else if(action == RIGHT) {
				scrollSpeed = screenWidth / 2;
				if(machineIndex < machines.size() - 1) {
					machineIndex++;
					return;
				}
				return;
			}else if(action == FIRE || type == SOFT_KEY_1) {
				// Choosing a machine stores it in machine, which loadSpinImages and all play code
				// use.
				machine = (SlotMachine) machines.elementAt(machineIndex);
				game.pauseGame();
			}
		}
	}
	
	/**
	 * Taps are ignored while a pop-up box shows. On the carousel the left and right 50 pixels
	 * scroll and a 50-pixel band in the middle chooses the machine.
	 */
	public void onCanvasPressed(int x, int y) {
		if(showingList || showingMessage) {
			return;
		}
		if(screenMode == 0) {
			if(x < 50) {
				scrollSpeed = screenWidth / 2;
				if(machineIndex > 0) {
					machineIndex--;
					return;
				}
				return;
			}else if(x > screenWidth - 50) {
				scrollSpeed = screenWidth / 2;
				if(machineIndex < machines.size() - 1) {
					machineIndex++;
					return;
				}
				return;
			}else if(x > (screenWidth / 2) - 25 && x < (screenWidth / 2) + 25) {
				machine = (SlotMachine) machines.elementAt(machineIndex);
				game.pauseGame();
				return;
			}
		}else if(screenMode == 2) {
			if(spinState != 0) {
				return;
			}
			if(menuOpen) {
				// Recomputes the drawMenu geometry to hit-test rows. A first tap selects a row and
				// a second tap on it runs it; the row index is used as the item id.
				int itemHeight = 4 + Assets2.komikFont.lineHeight;
				int menuHeight = itemHeight * menuItems.size();
				int menuY = (screenHeight - Assets2.komikFont.lineHeight - 4) - menuHeight;
				for(int i = 0; i < menuItems.size(); i++) {
					if(x >= 3 && x <= 153 && y >= menuY + (i * itemHeight) && y <= menuY + (i * itemHeight) + itemHeight) {
						if(menuSelected != i) {
							menuSelected = i;
							return;
						}else {
							activateMenuItem(i);
							return;
						}
					}
				}
				return;
			}
			for(int i = 0; i < 3; i++) {
				if(x >= buttonRects[i][0] && x <= buttonRects[i][0] + buttonRects[i][2] && y >= buttonRects[i][1] && y <= buttonRects[i][1] + buttonRects[i][3]) {
					// A tap on a button that is not yet selected only selects it; a tap on the
					// selected button runs its action.
					if(i != selectedButton || holdSelectionActive) {
						selectedButton = i;
						holdSelectionActive = false;
					}else if(i == 1) {
						performAction(1);
					}else if(i == 0) {
						performAction(0);
					}else if(i == 2) {
						performAction(2);
					}
				}
			}
			// Hold taps work only when holds remain or a reel is held, nudge taps only when nudges
			// remain; as with the main buttons, the first tap selects and a second runs.
			if(machine.hasHolds() && machine.hasNudges()) {
				for(int i = 0; i < 6; i++) {
					if(x >= holdButtonRects[i][0] && x <= holdButtonRects[i][0] + holdButtonRects[i][2] && y >= holdButtonRects[i][1] && y <= holdButtonRects[i][1] + holdButtonRects[i][3]) {
						if(i < 3) {
							if(machine.getHolds() > 0 || machine.isHeld(0) || machine.isHeld(1) || machine.isHeld(2)) {
								if(selectedHold == i && holdSelectionActive) {
									performAction(3 + i);
								}else {
									selectedHold = i;
									holdSelectionActive = true;
								}
							}
						}else if(machine.getNudges() > 0) {
							if(selectedHold == i && holdSelectionActive) {
								performAction(6 + (i - 3));
							}else {
								selectedHold = i;
								holdSelectionActive = true;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Action ids: 0 spin at the current bet, 1 change the bet, 2 spin at 3 coins, 3 to 5 toggle or
	 * set a hold through holdReel, 6 to 8 nudge a reel.
	 */
	private void performAction(int actionId) {
		switch(actionId) {
		case 0:
			// The bet is checked against cashTarget here but taken only in finishSpin. With sound
			// on, the spin waits in state 1 for a sound event or the timeout; with sound off it
			// goes straight to the bounce.
			if(cashTarget >= bet) {
				if(Assets2.soundsOn) {
					stateStartTime = System.currentTimeMillis();
					reelStopIndex = 0;
					bounce = 0;
					bounceReturning = false;
					spinState = 1;
					machine.spin();
					// The result is already decided by spin, so the matching spin sound can
					// be cached here.
					Assets2.cacheSound(machine.winAmount(bet) > 0 ? "spin_win" : "spin");
				}else {
					reelStopIndex = 0;
					bounce = 0;
					bounceReturning = false;
					spinState = 2;
					machine.spin();
					finishSpin(false);
				}
			}else {
				showMessage("Sorry, you don't have enough money to place that bet");
			}
			break;
		case 1:
			// The bet cycles 1, 2, 3, 1, with a sound for each coin count.
			bet = bet == 3 ? 1 : bet + 1;
			if(bet == 3) {
				Assets2.playSound("3coin");
			}else if(bet == 2) {
				Assets2.playSound("2coin");
			}else {
				Assets2.playSound("1coin");
			}
			break;
		case 2:
			// Max bet sets the bet to 3 before the cash check, so it stays at 3 even when the
			// check fails.
			bet = 3;
			if(cashTarget >= bet) {
				if(Assets2.soundsOn) {
					stateStartTime = System.currentTimeMillis();
					reelStopIndex = 0;
					bounce = 0;
					bounceReturning = false;
					spinState = 1;
					machine.spin();
					Assets2.cacheSound(machine.winAmount(bet) > 0 ? "spin_win" : "spin");
				}else {
					reelStopIndex = 0;
					bounce = 0;
					bounceReturning = false;
					spinState = 2;
					machine.spin();
					finishSpin(false);
				}
			}else {
				showMessage("Sorry, you don't have enough money to place that bet");
			}
			break;
		case 3:
			machine.holdReel(0);
			break;
		case 4:
			machine.holdReel(1);
			break;
		case 5:
			machine.holdReel(2);
			break;
		// The slide starts only when nudgeReel returns true. With symbolHeight 30 the first step
		// is 30 - 10 = 20 pixels.
		case 6:
			if(machine.nudgeReel(0)) {
				Assets2.playSound("nudge");
				nudgeOffset = 0;
				nudgeReel = 0;
				nudgeVelocity = symbolHeight - (symbolHeight / 3);
				spinState = 5;
				break;
			}
			break;
		case 7:
			if(machine.nudgeReel(1)) {
				Assets2.playSound("nudge");
				nudgeOffset = 0;
				nudgeReel = 1;
				nudgeVelocity = symbolHeight - (symbolHeight / 3);
				spinState = 5;
				break;
			}
			break;
		case 8:
			if(machine.nudgeReel(2)) {
				Assets2.playSound("nudge");
				nudgeOffset = 0;
				nudgeReel = 2;
				nudgeVelocity = symbolHeight - (symbolHeight / 3);
				spinState = 5;
				break;
			}
			break;
		}
	}
	
	/**
	 * Acts only while waiting in state 1. Event 2 starts the reels and plays the spin sound;
	 * events 7 and 8 start them without it.
	 */
	public void onSoundEvent(int event) {
		System.out.println("soundManagerEvent: " + SoundNames.EVENT_NAMES[event] + " @ " + System.currentTimeMillis());
		if(spinState != 1)
			return;
		if(event == 2) {
			finishSpin(true);
		}else if(event == 7 || event == 8) {
			finishSpin(false);
		}
	}
	
	/**
	 * Ends the wait: starts the bounce, stamps the time the reel stop schedule counts from, and
	 * takes the bet from the cash.
	 */
	private void finishSpin(boolean playSound) {
		spinState = 2;
		spinStartTime = System.currentTimeMillis();
		lastBet = bet;
		// cashTarget moves right away; the shown cash counts down to it over the next ticks.
		cashTarget -= lastBet;
		if(playSound) {
			if(machine.winAmount(bet) > 0) {
				Assets2.playSound("spin_win");
			}else {
				Assets2.playSound("spin");
			}
		}
	}
	
	private void commitWinnings() {
		// The record is saved only when this session's winnings reach it. A spin that beats the
		// record has already raised it to winTotal, so equal winnings are saved too.
		if(screenMode != 0 && machine != null && machine.getHighScore() <= winTotal) {
			machine.setHighScore(winTotal);
			machine.saveHighScores();
		}
	}
	
	/**
	 * Opens the scrolling hint list, sized almost to the full screen. With animations off the box
	 * appears at full size at once.
	 */
	private void showHints() {
		loadMode = LOAD_FILL;
		loadProgress = 0;
		loadMax = 5;
		if(Settings.animEffectsOff) {
			loadProgress = loadMax;
		}
		barWidth = screenWidth - 30;
		barHeight = (screenHeight - Assets2.komikFont.lineHeight) - 30;
		scrollLine = 0;
		// Lines that fit below the title: the box height minus a 20-pixel margin, the title line
		// and two thin-font lines, divided by the thin-font line height.
		visibleLines = ((barHeight - 20) - Assets2.komikFont.lineHeight) - (2 * Assets2.komikThinFont.lineHeight);
		visibleLines /= Assets2.komikThinFont.lineHeight;
		messageLines = Assets2.komikThinFont.wrapText(machine.getHints(), screenWidth - 60);
		showingList = true;
	}
	
	/**
	 * Opens a centred message box five thin-font lines tall, wrapped 60 pixels narrower than the
	 * screen.
	 */
	private void showMessage(String message) {
		loadMode = LOAD_FILL;
		loadProgress = 0;
		loadMax = 5;
		if(Settings.animEffectsOff) {
			loadProgress = loadMax;
		}
		barWidth = screenWidth - 30;
		barHeight = Assets2.komikThinFont.lineHeight * 5;
		scrollLine = 0;
		visibleLines = (barHeight - 20) / Assets2.komikThinFont.lineHeight;
		messageLines = Assets2.komikThinFont.wrapText(message, screenWidth - 60);
		showingMessage = true;
	}
	
	/**
	 * Rebuilds the four menu entries with ids 0 to 3 equal to their positions, which
	 * onCanvasPressed relies on, and selects the first.
	 */
	private void showMenu() {
		menuItems.removeAllElements();
		menuItems.addElement(new MenuEntry(this, TextStrings.menuItems[0], 0));
		menuItems.addElement(new MenuEntry(this, TextStrings.menuItems[1], 1));
		menuItems.addElement(new MenuEntry(this, TextStrings.menuItems[2], 2));
		menuItems.addElement(new MenuEntry(this, TextStrings.menuItems[3], 3));
		menuSelected = 0;
		menuOpen = true;
	}
	
	/**
	 * Closes the menu, then runs the item: 0 spins, 1 opens the paytable, 2 shows the hints, 3
	 * saves and returns to the main menu.
	 */
	private void activateMenuItem(int action) {
		menuOpen = false;
		switch(action) {
		case 0:
			performAction(0);
			break;
		case 1:
			paytableOpen = true;
			break;
		case 2:
			showHints();
			break;
		case 3:
			// The high score is committed before the session is saved and the screen leaves.
			commitWinnings();
			saveSession();
			game.showMenu();
			break;
		}
	}
	
	/**
	 * The record layout is machine type flag, machine index, cash, bet, win total, then the
	 * length-prefixed machine state. restoreSession reads the fields in the same order. Any write
	 * failure is ignored.
	 */
	private void saveSession() {
		// A session is saved only from the playing view, where machine is set.
		if(screenMode != 2)
			return;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeBoolean(sessionCasinoMode);
			dos.writeInt(machineIndex);
			dos.writeInt(cashTarget);
			dos.writeInt(bet);
			dos.writeInt(winTotal);
			byte[] state = machine.serialize();
			dos.writeInt(state.length);
			dos.write(state, 0, state.length);
			RecordStorage.saveRecord(baos.toByteArray(), "session_data");
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * Does nothing when no record exists or it cannot be read. Otherwise it reads the fields in
	 * the order saveSession wrote them and puts the screen straight into the idle playing view.
	 */
	public void restoreSession() {
		byte[] saveData = null;
		try {
			if(!RecordStorage.recordExists("session_data")) {
				return;
			}else {
				saveData = RecordStorage.loadRecord("session_data");
			}
		}catch(Exception e) {
			saveData = null;
		}
		if(saveData == null)
			return;
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(saveData));
		try {
			sessionCasinoMode = dis.readBoolean();
			// The saved machine type replaces the current one, so canResume holds after a restore.
			Assets2.casinoMachines = sessionCasinoMode;
			machineIndex= dis.readInt();
			machine = (SlotMachine) machines.elementAt(machineIndex);
			machine.setCasinoMode(Assets2.casinoMachines);
			cashTarget = dis.readInt();
			displayedCash = cashTarget;
			bet = dis.readInt();
			winTotal = dis.readInt();
			int length = dis.readInt();
			byte[] state = new byte[length];
			dis.read(state);
			machine.deserialize(state);
			// The shown cash was set equal to the saved cash, so no count-up runs on resume.
			screenMode = 2;
			spinState = 0;
		}catch(Exception e) {
			return;
		}
	}
}
