/*
 * Runs one seat of five-card video poker on a canvas, with a bet, a deal, holds, a draw, a payout
 * from the paytable and an optional double-or-nothing side game. The integer state field drives
 * all of it: handleAction moves between stages on key input, update advances timed card reveals,
 * popup animations and the easing counters once per tick, and renderContent draws whatever the
 * current stage needs. The controller deals through deal, drawReplacements and redealDoubleUp and
 * prices wins through getPayout, while this class reads the public hand, drawnHand and
 * winningIndex fields and the hints passed to setSuggestedHolds. loadImages must run before
 * renderContent, and startNewGame or loadState before the first bet. saveState and loadState keep
 * funds and statistics across sessions in one record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PokerScreen extends BaseCanvas {

    /**
     * Controller used to deal, draw replacements, redeal the double-up cards, price a hand through
     * getPayout and return to the main menu.
     */
    private GameController game = null;

    /**
     * Coins per hand, kept between 1 and 5; it also picks the highlighted paytable column at x =
     * paytableX + 79 + 24 * (bet - 1).
     */
    public int bet = 1;
    /**
     * Amount the win counter eases toward; resetRound sets it to 0, so the shown win counts back
     * down at the start of each round.
     */
    public int winTarget = 0;
    public int credits = 1000;
    /**
     * Shown counters that update moves toward winTarget and credits a step at a time, so changes
     * animate instead of jumping.
     */
    public int displayedWin = 0;
    public int displayedCredits = 1000;
    /**
     * Scales both the stake deducted (bet * multiplier) and every payout; resetRound puts it back
     * to Assets.defaultMultiplier.
     */
    public int multiplier = 0;
    // 0: waiting for bet, 1: dealing, 2: choosing holds, 3: drawing, 4: result shown,
    // 5: double-up offer, 6: double-up pick, 7: double-up won, 8: double-up lost, 9: win shown
    public int state = 0;

    /**
     * Offsets x, y, width, height of each bet button inside the button strip drawn at (5, 246);
     * index 0 steps the bet, 1 deals and 2 bets the maximum and deals.
     */
    private static final int[][] buttonRects = {{0, 0, 76, 43}, {77, 0, 76, 43}, {152, 0, 81, 43}};
    private Image buttonsOnImage;
    private Image buttonsOffImage;
    private Image paytableImage;
    private Image topPanelImage;
    private Image paytableHighlightImage;
    private Image paytableHighlight2Image;
    private int buttonFocus = 0;

    /**
     * Neither hand field is assigned in this class: hand holds the five cards for states 1 to 4
     * and 9, and in the double-up drawnHand holds the face-up card at index 0 and the four picks
     * at indices 1 to 4.
     */
    public PokerHand hand = null;
    public PokerHand drawnHand = null;
    public String infoText = "";
    public String rulesText = "";
    /**
     * Read by the hint popup as five groups of three characters, the first two of each group
     * parsed into a Card, so a non-empty code needs at least 14 characters.
     */
    public String handCode = "";
    /**
     * winningIndex comes from outside and is copied into resultIndex once all cards are revealed;
     * resultIndex picks the highlighted paytable row and the payout, and -1 means no winning hand.
     */
    private int resultIndex = -1;
    public int winningIndex = -1;
    private Image cardBaseImage;
    private Image cardBackImage;
    private Image holdImage;
    private Image cardBaseSelectedImage;
    private Image cardBackSelectedImage;
    private Image starImage;
    private Image cardNumsImage;
    private Image cardSuitsImage;
    private Image headsImage;
    private Image smallNumsImage;
    private Image smallSuitsImage;
    /**
     * Hold flags toggled by the player in state 2, compared one by one against suggestedHolds for
     * the perfect-play check; resetRound clears both arrays.
     */
    private boolean[] held = new boolean[5];
    private boolean[] suggestedHolds = new boolean[5];
    /**
     * Card under the cursor during holds, wrapping within 0 to 4.
     */
    private int cursor = 0;
    /**
     * Number of card slots already turned face up during a deal or draw; update raises it once
     * each revealDelayMs after nextRevealTime passes.
     */
    private int revealCount = 0;
    private long nextRevealTime = 0L;
    private int revealDelayMs = 125;
    private Image popupImage;
    private String topLine = "";
    private String middleLine = "";
    private String bottomLine = "";
    /**
     * Count of double-up picks this round; at collection 0 means pay the plain paytable amount,
     * anything else means pay the pot.
     */
    private int gambleCount = 0;
    /**
     * Which of the four face-down double-up cards is chosen, 0 to 3, matching drawnHand indices 1
     * to 4.
     */
    private int gambleCursor = 0;
    private int pot = 0;
    /**
     * popupState is 0 when no popup shows, popupShowing while one opens or stays open and
     * popupHiding while it shrinks away.
     */
    private int popupShowing = 1;
    private int popupHiding = 2;
    private int popupState = 0;
    /**
     * Popup kinds: hint and rules text, game statistics, the perfect-play question and the
     * insufficient-cash notice.
     */
    private int kindRules = 1;
    private int kindStats = 2;
    private int kindPerfect = 3;
    private int kindCash = 4;
    private int popupKind = kindRules;
    /**
     * The popup box grows or shrinks over popupSteps ticks; popupStep counts the ticks done, and
     * the content is drawn only once popupStep reaches popupSteps.
     */
    private int popupWidth = 0;
    private int popupHeight = 0;
    private int popupSteps = 0;
    private int popupStep = 0;
    public boolean active = false;
    private boolean menuOpen = false;
    private int menuIndex = 0;
    /**
     * Menu set 0 offers the hint and is opened only in the hold stage; set 1 drops the hint and is
     * used in the other stages.
     */
    private String[][] menuItems = {{"Show Hint", "Game Stats", "Main Menu"}, {"Game Stats", "Main Menu"}};
    private int menuSet = 0;
    private String perfectPlayText = "The cards you have chosen to hold are not the best play for this hand.\n\nAre you sure you want to continue and play these cards?";
    /**
     * Set when the player answers Yes to the perfect-play question and read by update after the
     * hide animation ends to carry out the draw.
     */
    private boolean confirmPerfect = false;
    private String cashText = "Sorry, you don't have enough cash to place that bet.\n\nYou will need to bet a smaller amount or start a new game.";
    /**
     * startTime stays at the moment the game began; roundStart is the base for the shown play time
     * and is pushed forward on load by the time spent away.
     */
    private long startTime = 0L;
    private long roundStart = 0L;
    private int handsPlayed = 0;
    private int winningHands = 0;
    /**
     * Highest resultIndex reached so far, used as an index into HandNames.handNames; -1 shows as
     * "n/a".
     */
    private int bestHand = -1;
    private int totalWon = 0;
    private int totalBet = 0;
    /**
     * gambleAttempts counts each double-up taken from the first offer, gambleWins each collection
     * after at least one pick; both feed the success rate.
     */
    private int gambleAttempts = 0;
    private int gambleWins = 0;

    /**
     * Leaves the screen inactive and without images; loadImages must run before the first render.
     */
    public PokerScreen(GameController game) {
        this.active = false;
        this.game = game;
    }

    /**
     * Loads every image renderContent and the card drawers use; drawing before this call would
     * pass null images to Graphics.
     */
    public final void loadImages() {
        this.buttonsOnImage = Assets.loadImage("/buttons_on.png");
        this.buttonsOffImage = Assets.loadImage("/buttons_off.png");
        this.holdImage = Assets.loadImage("/hold.png");
        this.smallNumsImage = Assets.loadImage("/cards/small/nums.png");
        this.smallSuitsImage = Assets.loadImage("/cards/small/suits.png");
        this.cardBaseImage = Assets.loadImage("/cards/card_base.png");
        this.cardBaseSelectedImage = Assets.loadImage("/cards/card_base_selected.png");
        this.cardBackImage = Assets.loadImage("/cards/card_back.png");
        this.cardBackSelectedImage = Assets.loadImage("/cards/card_back_selected.png");
        this.cardNumsImage = Assets.loadImage("/cards/nums.png");
        this.cardSuitsImage = Assets.loadImage("/cards/suits.png");
        this.headsImage = Assets.loadImage("/cards/heads.png");
        this.starImage = Assets.loadImage("/star.png");
        this.paytableImage = Assets.loadImage("/paytable.png");
        this.paytableHighlightImage = Assets.loadImage("/paytable_highlight.png");
        this.paytableHighlight2Image = Assets.loadImage("/paytable_highlight2.png");
        this.topPanelImage = Assets.loadImage("/toppanel.png");
        this.popupImage = Assets.loadImage("/popup.png");
    }

    /**
     * Drops the image references and asks the VM to collect them; loadImages must run again before
     * this screen is drawn.
     */
    public final void releaseImages() {
        this.buttonsOnImage = null;
        this.buttonsOffImage = null;
        this.holdImage = null;
        this.smallNumsImage = null;
        this.smallSuitsImage = null;
        this.cardBaseImage = null;
        this.cardBaseSelectedImage = null;
        this.cardBackImage = null;
        this.cardBackSelectedImage = null;
        this.cardNumsImage = null;
        this.cardSuitsImage = null;
        this.headsImage = null;
        this.starImage = null;
        this.paytableImage = null;
        this.paytableHighlightImage = null;
        this.paytableHighlight2Image = null;
        this.topPanelImage = null;
        this.popupImage = null;
        System.gc();
    }

    /**
     * Resets statistics, funds and the bet for a fresh session. resetRound copies the old credits
     * into displayedCredits, so displayedCredits is set again after credits takes the starting
     * amount, keeping the counter from easing up or down from the old balance.
     */
    public final void startNewGame() {
        this.startTime = System.currentTimeMillis();
        this.roundStart = this.startTime;
        this.handsPlayed = 0;
        this.winningHands = 0;
        this.bestHand = -1;
        this.totalWon = 0;
        this.totalBet = 0;
        this.gambleAttempts = 0;
        this.gambleWins = 0;
        this.resetRound();
        this.winTarget = 0;
        this.credits = Assets.startingCredits;
        this.multiplier = Assets.defaultMultiplier;
        this.displayedWin = 0;
        this.displayedCredits = this.credits;
        this.bet = 1;
    }

    /**
     * Starts a new betting round in state 0, clearing holds, hints, the result, the double-up pot
     * and the win counter while keeping credits and the bet.
     */
    private void resetRound() {
        this.active = true;
        this.state = 0;
        this.infoText = "";
        for(int i = 0; i < 5; ++i) {
            this.held[i] = false;
            this.suggestedHolds[i] = false;
        }
        this.resultIndex = -1;
        this.gambleCount = 0;
        this.pot = 0;
        this.winTarget = 0;
        this.displayedWin = 0;
        this.displayedCredits = this.credits;
        this.multiplier = Assets.defaultMultiplier;
    }

    /**
     * Draws in layers: background, top panel counters, paytable with the bet column and result row
     * lit, the five cards for the current state, the stage panel, any popup overlay, and last the
     * soft-key labels or the open menu so they stay on top.
     */
    public final void renderContent(Graphics g, int screenWidth, int screenHeight) {
        g.drawImage(Assets.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.topPanelImage, 2, 2, Graphics.TOP | Graphics.LEFT);
        Assets.digitFont.drawText(g, Integer.toString(this.displayedCredits), 21, 13);
        Assets.digitFont.drawText(g, Integer.toString(this.displayedWin), 107, 13);
        Assets.digitFont.drawText(g, Integer.toString(this.multiplier), 199, 13);
        int paytableX = (screenWidth - this.paytableImage.getWidth()) / 2;
        g.drawImage(this.paytableImage, paytableX, 42, Graphics.TOP | Graphics.LEFT);
        // Clipping to one 24-pixel column lets the highlight image light only the bet column; bet
        // 3 gives x = paytableX + 127.
        g.setClip(paytableX + 79 + 24 * (this.bet - 1), 42, 24, this.paytableImage.getHeight());
        g.drawImage(this.paytableHighlightImage, paytableX, 42, Graphics.TOP | Graphics.LEFT);
        if(this.resultIndex > -1) {
            // Paytable rows are 12 pixels high from y = 55 with index 8 on top, so resultIndex 8
            // lights y = 55 and resultIndex 0 lights y = 151.
            g.setClip(0, 55 + (8 - this.resultIndex) * 12, screenWidth, 12);
            g.drawImage(this.paytableHighlightImage, paytableX, 42, Graphics.TOP | Graphics.LEFT);
            // The cell where the result row meets the bet column gets the second highlight on top
            // of the lit row.
            g.setClip(paytableX + 79 + 24 * (this.bet - 1), 55 + (8 - this.resultIndex) * 12, 25, 12);
            g.drawImage(this.paytableHighlight2Image, paytableX, 42, Graphics.TOP | Graphics.LEFT);
        }
        // Restores the full clip so the later drawing is not cut to the last highlight cell.
        g.setClip(0, 0, screenWidth, screenHeight);
        for(int i = 0; i < 5; ++i) {
            // Cards sit 46 pixels apart starting at x = 7, giving left edges 7, 53, 99, 145 and
            // 191.
            int cardX = 7 + i * 46;
            if(this.state == 0) {
                g.drawImage(this.cardBackImage, cardX, 180, Graphics.TOP | Graphics.LEFT);
            } else if(this.state == 6) {
                if(i == 0) {
                    this.drawCard(g, this.drawnHand.getCard(0), cardX, 180, false);
                } else if(i - 1 == this.gambleCursor) {
                    g.drawImage(this.cardBackSelectedImage, cardX - 3, 177, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.cardBackImage, cardX, 180, Graphics.TOP | Graphics.LEFT);
                }
            } else if(this.state == 7 || this.state == 8) {
                if(i - 1 == this.gambleCursor) {
                    this.drawCard(g, this.drawnHand.getCard(i), cardX, 180, true);
                } else {
                    this.drawCard(g, this.drawnHand.getCard(i), cardX, 180, false);
                }
            } else {
                Card card = this.hand.getCard(i);
                // While dealing, slots from revealCount onward still show their backs.
                if(this.state == 1) {
                    if(i >= this.revealCount) {
                        g.drawImage(this.cardBackImage, cardX, 180, Graphics.TOP | Graphics.LEFT);
                        continue;
                    }
                } else {
                    if(this.state == 3) {
                        // While drawing, held cards stay face up the whole time and only unheld
                        // slots at or past revealCount show backs.
                        if(i >= this.revealCount && !this.held[i]) {
                            g.drawImage(this.cardBackImage, cardX, 180, Graphics.TOP | Graphics.LEFT);
                            continue;
                        }
                        this.drawCard(g, card, cardX, 180, false);
                        continue;
                    }
                    if(this.state == 2) {
                        // In the hold stage the cursor card is framed, a star marks hinted holds
                        // when Assets.showHints is on, and held cards get a badge centred at y =
                        // 239.
                        this.drawCard(g, card, cardX, 180, i == this.cursor);
                        if(this.suggestedHolds[i] && Assets.showHints) {
                            g.drawImage(this.starImage, cardX + 30, 173, Graphics.TOP | Graphics.LEFT);
                        }
                        if(this.held[i]) {
                            g.drawImage(this.holdImage, cardX + 7, 239 - this.holdImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                        }
                        continue;
                    }
                    // States 4, 5, 9 and 10 reach the plain face-up draw below; any other state
                    // draws nothing for this slot.
                    if(this.state != 4 && this.state != 5 && this.state != 9 && this.state != 10) {
                        continue;
                    }
                }
                this.drawCard(g, card, cardX, 180, false);
            }
        }
        // All four double-up states show the popup panel with the three message lines centred at y
        // = 95, 115 and 135.
        if(this.state == 5 || this.state == 6 || this.state == 7 || this.state == 8) {
            int popupX = (screenWidth - this.popupImage.getWidth()) / 2;
            g.drawImage(this.popupImage, popupX, 25, Graphics.TOP | Graphics.LEFT);
            Assets.smallFont.drawString(g, this.topLine, (screenWidth - Assets.smallFont.stringWidth(this.topLine)) / 2, 95);
            Assets.smallFont.drawString(g, this.middleLine, (screenWidth - Assets.smallFont.stringWidth(this.middleLine)) / 2, 115);
            Assets.smallFont.drawString(g, this.bottomLine, (screenWidth - Assets.smallFont.stringWidth(this.bottomLine)) / 2, 135);
        } else if(this.state == 0) {
            g.drawImage(this.buttonsOffImage, 5, 246, Graphics.TOP | Graphics.LEFT);
            // The lit strip is clipped to the focused button's rectangle, so only that button
            // looks pressed over the unlit strip.
            g.setClip(5 + buttonRects[this.buttonFocus][0], 246 + buttonRects[this.buttonFocus][1], buttonRects[this.buttonFocus][2], buttonRects[this.buttonFocus][3]);
            g.drawImage(this.buttonsOnImage, 5, 246, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, screenWidth, screenHeight);
        } else if(this.state == 9) {
            // In state 9 the win message sits in a 200 by 30 box centred across the screen at y =
            // 245.
            DrawUtil.drawBoxAnchored(g, (this.getWidth() - 200) / 2, 245, 200, 30, Graphics.TOP | Graphics.LEFT);
            Assets.thinFont.drawString(g, this.topLine, (screenWidth - Assets.thinFont.stringWidth(this.topLine)) / 2, 254);
        }
        // The popup overlay is drawn after the table so its mesh covers everything beneath it.
        if(this.popupState > 0) {
            this.drawOverlay(g);
        }
        // Labels follow the same priority as handleAction: an open menu first, then an open popup,
        // then the stage.
        if(this.menuOpen) {
            Assets.drawLeftText(g, this, "Select");
            Assets.drawRightText(g, this, "Cancel");
            int menuLineHeight = Assets.smallFont.lineHeight + 6;
            int menuWidth = 140;
            int menuX = screenWidth - menuWidth;
            // The menu hugs the bottom-right corner with one free line left for the soft-key
            // labels; with 3 items and a line height L it starts at screenHeight - 4L.
            int menuY = screenHeight - menuLineHeight * (this.menuItems[this.menuSet].length + 1);
            g.setColor(3042334);
            g.fillRect(menuX, menuY, menuWidth, menuLineHeight * this.menuItems[this.menuSet].length);
            g.setColor(5158195);
            g.fillRect(menuX, menuY + this.menuIndex * menuLineHeight, menuWidth, menuLineHeight);
            g.setColor(16777215);
            g.drawRect(menuX, menuY, menuWidth - 1, menuLineHeight * this.menuItems[this.menuSet].length);
            for(int idx = 0; idx < this.menuItems[this.menuSet].length; ++idx) {
                if(idx == this.menuIndex) {
                    Assets.smallFont.drawString(g, this.menuItems[this.menuSet][idx], menuX + 5, menuY + 4 + idx * menuLineHeight);
                } else {
                    Assets.disabledFont.drawString(g, this.menuItems[this.menuSet][idx], menuX + 5, menuY + 4 + idx * menuLineHeight);
                }
            }
        } else if(this.popupState == this.popupShowing) {
            // Only the perfect-play question takes Yes on the left key; the other popups close
            // with the right key, which handleAction treats as dismiss.
            if(this.popupKind == this.kindPerfect) {
                Assets.drawLeftText(g, this, "Yes");
                Assets.drawRightText(g, this, "No");
            } else {
                Assets.drawRightText(g, this, "OK");
            }
        } else if(this.state == 5 || this.state == 6 || this.state == 7 || this.state == 8) {
            if(this.state == 5 || this.state == 7) {
                Assets.drawLeftText(g, this, "Yes");
                Assets.drawRightText(g, this, "No");
            } else if(this.state == 6) {
                Assets.drawLeftText(g, this, "Select");
                Assets.drawRightText(g, this, "Options");
            } else if(this.state == 8) {
                Assets.drawLeftText(g, this, "Next Round");
                Assets.drawRightText(g, this, "Options");
            }
        } else if(this.state == 0) {
            Assets.drawLeftText(g, this, "Select");
            Assets.drawRightText(g, this, "Options");
        } else if(this.state == 2) {
            Assets.drawLeftText(g, this, "Draw");
            Assets.drawRightText(g, this, "Options");
        } else if(this.state == 4 || this.state == 9 || this.state == 10) {
            Assets.drawLeftText(g, this, "Next Round");
            Assets.drawRightText(g, this, "Options");
        }
    }

    /**
     * Tiles the mesh image over the whole canvas to dim the table, then draws the popup box either
     * mid-animation with no text or at full size with the content of popupKind.
     */
    private void drawOverlay(Graphics g) {
        for(int x = 0; x < this.getWidth(); x += Assets.meshImage.getWidth()) {
            for(int y = 0; y < this.getHeight(); y += Assets.meshImage.getHeight()) {
                g.drawImage(Assets.meshImage, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        if(this.popupStep < this.popupSteps) {
            if(this.popupState == this.popupShowing) {
                // Each tick adds an integer share of the full size: a 220 by 280 box over 5 steps
                // grows 44 by 56 per step, so step 3 draws 132 by 168.
                int w = this.popupStep * (this.popupWidth / this.popupSteps);
                int h = this.popupStep * (this.popupHeight / this.popupSteps);
                DrawUtil.drawAnchoredTiledBox(g, this.getWidth() / 2, this.getHeight() / 2, w, h, Graphics.HCENTER | Graphics.VCENTER, null);
            } else if(this.popupState == this.popupHiding) {
                // Hiding runs the same steps backwards, so step 1 of 5 still draws four fifths of
                // the box.
                int w = (this.popupSteps - this.popupStep) * (this.popupWidth / this.popupSteps);
                int h = (this.popupSteps - this.popupStep) * (this.popupHeight / this.popupSteps);
                DrawUtil.drawAnchoredTiledBox(g, this.getWidth() / 2, this.getHeight() / 2, w, h, Graphics.HCENTER | Graphics.VCENTER, null);
            }
        } else {
            DrawUtil.drawAnchoredTiledBox(g, this.getWidth() / 2, this.getHeight() / 2, this.popupWidth, this.popupHeight, Graphics.HCENTER | Graphics.VCENTER, null);
            int panelX = (this.getWidth() - this.popupWidth) / 2;
            int panelY = (this.getHeight() - this.popupHeight) / 2;
            int lineY = panelY + 10;
            int i;
            if(this.popupKind == this.kindRules) {
                // The hint popup stacks centred infoText wrapped to the screen width minus 40,
                // then the optional row of small cards, then rulesText wrapped to the box width
                // minus 30 and left-aligned 15 pixels inside the box.
                String[] lines = Assets.smallFont.wrapText(this.infoText, this.getWidth() - 40);
                for(i = 0; i < lines.length; ++i) {
                    Assets.smallFont.drawString(g, lines[i], (this.getWidth() - Assets.smallFont.stringWidth(lines[i])) / 2, lineY);
                    lineY += Assets.smallFont.lineHeight;
                }
                lineY += 10;
                if(this.handCode.length() > 0) {
                    // Five small cards 22 pixels apart span 110 pixels, so this centres the row.
                    int smallCardX = (this.getWidth() - 110) / 2;
                    for(int card = 0; card < 5; ++card) {
                        // Takes characters 0-1, 3-4, 6-7, 9-10 and 12-13 of handCode, skipping
                        // every third character.
                        String code = this.handCode.substring(card * 3, card * 3 + 2);
                        this.drawSmallCard(g, new Card(code), smallCardX + 22 * card, lineY);
                    }
                    lineY += 45;
                }
                String[] ruleLines = Assets.thinFont.wrapText(this.rulesText, this.popupWidth - 30);
                for(i = 0; i < ruleLines.length; ++i) {
                    Assets.thinFont.drawString(g, ruleLines[i], panelX + 15, lineY);
                    lineY += Assets.thinFont.lineHeight;
                }
            } else if(this.popupKind == this.kindStats) {
                // Play time counts from roundStart, which loadState shifts so time between
                // sessions is left out.
                String elapsed = formatDuration(System.currentTimeMillis() - this.roundStart);
                // Integer percent rounded down, so 3 wins out of 7 attempts shows 42; with no
                // attempts it shows 0 and avoids a division by zero.
                String successRate = Integer.toString(this.gambleAttempts == 0 ? 0 : this.gambleWins * 100 / this.gambleAttempts);
                String[] statsLines = {"Started: " + this.formatDate(this.startTime), "Play Time: " + elapsed, "", "Hands Played: " + this.handsPlayed, "Winnings Hands: " + this.winningHands, "Best Hand: " + (this.bestHand == -1 ? "n/a" : HandNames.handNames[this.bestHand]), "", "Total Bet: " + this.totalBet, "Total Winnings: " + this.totalWon, "", "Double or Nothing", "Success Rate: " + successRate + "%"};
                // The title plus the lines give the total height used to centre the block
                // vertically; the perfect-play and cash popups below use the same layout.
                int statsBoxHeight = Assets.smallFont.lineHeight + 8 + statsLines.length * Assets.thinFont.lineHeight;
                int statsStartY = (this.getHeight() - statsBoxHeight) / 2;
                Assets.smallFont.drawString(g, "Game Stats", (this.getWidth() - Assets.smallFont.stringWidth("Game Stats")) / 2, statsStartY);
                int statsLineY = statsStartY + (Assets.smallFont.lineHeight + 8);
                for(i = 0; i < statsLines.length; ++i) {
                    Assets.thinFont.drawString(g, statsLines[i], (this.getWidth() - Assets.thinFont.stringWidth(statsLines[i])) / 2, statsLineY);
                    statsLineY += Assets.thinFont.lineHeight;
                }
            } else if(this.popupKind == this.kindPerfect) {
                String[] perfectLines = Assets.thinFont.wrapText(this.perfectPlayText, this.popupWidth - 30);
                int perfectBoxHeight = Assets.smallFont.lineHeight + 8 + perfectLines.length * Assets.thinFont.lineHeight;
                int perfectStartY = (this.getHeight() - perfectBoxHeight) / 2;
                Assets.smallFont.drawString(g, "Perfect Play", (this.getWidth() - Assets.smallFont.stringWidth("Perfect Play")) / 2, perfectStartY);
                int perfectLineY = perfectStartY + (Assets.smallFont.lineHeight + 8);
                for(i = 0; i < perfectLines.length; ++i) {
                    Assets.thinFont.drawString(g, perfectLines[i], (this.getWidth() - Assets.thinFont.stringWidth(perfectLines[i])) / 2, perfectLineY);
                    perfectLineY += Assets.thinFont.lineHeight;
                }
            } else if(this.popupKind == this.kindCash) {
                String[] cashLines = Assets.thinFont.wrapText(this.cashText, this.popupWidth - 30);
                int cashBoxHeight = Assets.smallFont.lineHeight + 8 + cashLines.length * Assets.thinFont.lineHeight;
                int cashStartY = (this.getHeight() - cashBoxHeight) / 2;
                Assets.smallFont.drawString(g, "Insufficient Cash", (this.getWidth() - Assets.smallFont.stringWidth("Insufficient Cash")) / 2, cashStartY);
                int cashLineY = cashStartY + (Assets.smallFont.lineHeight + 8);
                for(i = 0; i < cashLines.length; ++i) {
                    Assets.thinFont.drawString(g, cashLines[i], (this.getWidth() - Assets.thinFont.stringWidth(cashLines[i])) / 2, cashLineY);
                    cashLineY += Assets.thinFont.lineHeight;
                }
            }
        }
    }

    /**
     * Draws a full-size card: the base, then the rank glyph from 14 by 16 cells in cardNumsImage
     * at column rank - 1, the suit from 27-pixel cells at column suit, and for ranks 11 and up a
     * face from 16 by 19 cells in headsImage at row rank - 11; each piece is clipped to its cell
     * and the full clip is restored at the end.
     */
    private void drawCard(Graphics g, Card card, int x, int y, boolean selected) {
        if(selected) {
            // The selected base is larger, so it is drawn 3 pixels up and left to keep the card
            // face in the same place.
            g.drawImage(this.cardBaseSelectedImage, x - 3, y - 3, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(this.cardBaseImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
        switch(card.suit) {
        case 0:
            g.setClip(x + 4, y + 5, 14, 16);
            // Suits 0 and 3 take the rank glyph from the second row of the strip (offset -16);
            // suits 1 and 2 take it from the first row.
            g.drawImage(this.cardNumsImage, x + 4 - 14 * (card.rank - 1), y + 5 - 16, Graphics.TOP | Graphics.LEFT);
            break;
        case 1:
            g.setClip(x + 4, y + 5, 14, 16);
            g.drawImage(this.cardNumsImage, x + 4 - 14 * (card.rank - 1), y + 5, Graphics.TOP | Graphics.LEFT);
            break;
        case 2:
            g.setClip(x + 4, y + 5, 14, 16);
            g.drawImage(this.cardNumsImage, x + 4 - 14 * (card.rank - 1), y + 5, Graphics.TOP | Graphics.LEFT);
            break;
        case 3:
            g.setClip(x + 4, y + 5, 14, 16);
            g.drawImage(this.cardNumsImage, x + 4 - 14 * (card.rank - 1), y + 5 - 16, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(x + 7, y + 25, 27, 27);
        g.drawImage(this.cardSuitsImage, x + 7 - 27 * card.suit, y + 25, Graphics.TOP | Graphics.LEFT);
        if(card.rank >= 11) {
            g.setClip(x + 24, y + 4, 16, 19);
            // Faces for suits 0 and 3 come from the first 16-pixel column of the heads strip,
            // faces for suits 1 and 2 from the second.
            if(card.suit == 0 || card.suit == 3) {
                g.drawImage(this.headsImage, x + 24, y + 4 - (card.rank - 11) * 19, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(this.headsImage, x + 24 - 16, y + 4 - (card.rank - 11) * 19, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, this.getWidth(), this.getHeight());
    }

    /**
     * Draws a 20 by 30 miniature card for the hint popup: a white face with black bottom and right
     * edges and grey top and left edges, the suit from 14-pixel cells and the rank from 9-pixel
     * cells, with suits 1 and 2 taking the rank from the second row.
     */
    private void drawSmallCard(Graphics g, Card card, int x, int y) {
        int suit = card.suit;
        int rank = card.rank - 1;
        g.setColor(16777215);
        g.fillRect(x, y, 20, 30);
        g.setColor(0);
        g.drawLine(x, y + 30, x + 20, y + 30);
        g.drawLine(x + 20, y, x + 20, y + 30);
        g.setColor(12632256);
        g.drawLine(x, y, x + 20, y);
        g.drawLine(x, y, x, y + 30);
        g.setClip(x + 4, y + 13, 14, 14);
        switch(suit) {
        case 0:
            g.drawImage(this.smallSuitsImage, x + 4, y + 13, Graphics.TOP | Graphics.LEFT);
            g.setClip(x + 3, y + 3, 9, 9);
            g.drawImage(this.smallNumsImage, x + 3 - rank * 9, y + 3, Graphics.TOP | Graphics.LEFT);
            break;
        case 1:
            g.drawImage(this.smallSuitsImage, x + 4 - 14, y + 13, Graphics.TOP | Graphics.LEFT);
            g.setClip(x + 3, y + 3, 9, 9);
            g.drawImage(this.smallNumsImage, x + 3 - rank * 9, y + 3 - 9, Graphics.TOP | Graphics.LEFT);
            break;
        case 2:
            g.drawImage(this.smallSuitsImage, x + 4 - 28, y + 13, Graphics.TOP | Graphics.LEFT);
            g.setClip(x + 3, y + 3, 9, 9);
            g.drawImage(this.smallNumsImage, x + 3 - rank * 9, y + 3 - 9, Graphics.TOP | Graphics.LEFT);
            break;
        case 3:
            g.drawImage(this.smallSuitsImage, x + 4 - 42, y + 13, Graphics.TOP | Graphics.LEFT);
            g.setClip(x + 3, y + 3, 9, 9);
            g.drawImage(this.smallNumsImage, x + 3 - rank * 9, y + 3, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, this.getWidth(), this.getHeight());
    }

    /**
     * Runs once per tick: advances the popup animation, eases the credit and win counters toward
     * their targets, and turns cards face up in the deal and draw stages.
     */
    public final void update() {
        if(this.popupStep < this.popupSteps) {
            ++this.popupStep;
            // When the hide animation ends after a Yes to the perfect-play question, the draw goes
            // ahead with the check skipped; popupState is cleared only after that call.
            if(this.popupStep == this.popupSteps && this.popupState == this.popupHiding) {
                if(this.popupKind == this.kindPerfect && this.confirmPerfect) {
                    this.placeBetOrDraw(true);
                }
                this.popupState = 0;
            }
        }
        if(this.displayedCredits < this.credits) {
            // Steps of 100, 10 or 1 by the size of the gap: going from 1000 to 1250 takes one step
            // to 1100, thirteen steps of 10 to 1230, then twenty steps of 1, so 34 ticks in all.
            if(this.credits - this.displayedCredits > 200) {
                this.displayedCredits += 100;
            } else if(this.credits - this.displayedCredits > 20) {
                this.displayedCredits += 10;
            } else {
                ++this.displayedCredits;
            }
        } else if(this.displayedCredits > this.credits) {
            if(this.displayedCredits - this.credits > 200) {
                this.displayedCredits -= 100;
            } else if(this.displayedCredits - this.credits > 20) {
                this.displayedCredits -= 10;
            } else {
                --this.displayedCredits;
            }
        }
        if(this.displayedWin < this.winTarget) {
            if(this.winTarget - this.displayedWin > 200) {
                this.displayedWin += 100;
            } else if(this.winTarget - this.displayedWin > 20) {
                this.displayedWin += 10;
            } else {
                ++this.displayedWin;
            }
        } else if(this.displayedWin > this.winTarget) {
            if(this.displayedWin - this.winTarget > 200) {
                this.displayedWin -= 100;
            } else if(this.displayedWin - this.winTarget > 20) {
                this.displayedWin -= 10;
            } else {
                --this.displayedWin;
            }
        }
        // Deal stage: one more card shows each delay; after the fifth the dealt hand's result
        // lights the paytable and the hold stage begins.
        if(this.state == 1) {
            if(this.revealCount < 5 && System.currentTimeMillis() > this.nextRevealTime) {
                ++this.revealCount;
                if(this.revealCount == 5) {
                    this.resultIndex = this.winningIndex;
                    this.state = 2;
                } else {
                    this.nextRevealTime = System.currentTimeMillis() + this.revealDelayMs;
                }
            }
        } else if(this.state == 3 && this.revealCount < 5 && System.currentTimeMillis() > this.nextRevealTime) {
            ++this.revealCount;
            while(this.held[this.revealCount - 1]) {
                ++this.revealCount;
                if(this.revealCount >= 5) {
                    break;
                }
            }
            if(this.revealCount >= 5) {
                this.state = 4;
                this.showResult();
            } else {
                this.nextRevealTime = System.currentTimeMillis() + this.revealDelayMs;
            }
        }
    }

    /**
     * action is a directional or fire game action and type a soft key; an open menu takes all
     * input, then an open popup, then the stage's soft keys, and last the stage's direction and
     * fire keys.
     */
    public final void handleAction(int action, int type) {
        int firstHigh;
        int secondHigh;
        // Soft keys 2 and 3 close the menu and soft key 1 runs the chosen item; the return keeps
        // the input from reaching the table below.
        if(this.menuOpen) {
            if(type == SOFT_KEY_2 || type == SOFT_KEY_3) {
                this.menuOpen = false;
            } else if(type == SOFT_KEY_1) {
                this.activateMenuItem();
            }
            if(action == UP) {
                if(this.menuIndex > 0) {
                    --this.menuIndex;
                } else {
                    this.menuIndex = this.menuItems[this.menuSet].length - 1;
                }
            } else if(action == DOWN) {
                if(this.menuIndex < this.menuItems[this.menuSet].length - 1) {
                    ++this.menuIndex;
                } else {
                    this.menuIndex = 0;
                }
            } else if(action == FIRE) {
                this.activateMenuItem();
            }
            return;
        }
        // The right key dismisses any popup with a 5-step shrink and clears the confirmation; the
        // left key only answers the perfect-play question, as Yes.
        if(this.popupState == this.popupShowing) {
            if(type == SOFT_KEY_2) {
                this.confirmPerfect = false;
                this.popupState = this.popupHiding;
                this.popupStep = 0;
                this.popupSteps = 5;
            } else if(type == SOFT_KEY_1 && this.popupKind == this.kindPerfect) {
                this.confirmPerfect = true;
                this.popupState = this.popupHiding;
                this.popupStep = 0;
                this.popupSteps = 5;
            }
            return;
        }
        // In the hold stage the left key draws, checking perfect play first, and the right key
        // opens the menu set that includes the hint.
        if(this.state == 2) {
            if(type == SOFT_KEY_1) {
                this.placeBetOrDraw(false);
                return;
            }
            if(type == SOFT_KEY_2) {
                this.menuIndex = 0;
                this.menuOpen = true;
                this.menuSet = 0;
                return;
            }
        } else if(this.state == 4 || this.state == 8 || this.state == 9 || this.state == 10) {
            if(type == SOFT_KEY_1) {
                this.resetRound();
                return;
            }
            if(type == SOFT_KEY_2) {
                this.menuIndex = 0;
                this.menuOpen = true;
                this.menuSet = 1;
                return;
            }
        } else if(this.state == 0) {
            if(type == SOFT_KEY_1) {
                if(this.buttonFocus == 0) {
                    // Stepping the bet wraps 5 back to 1; the focused max button sets 5 before
                    // dealing, and the middle button deals at the current bet.
                    this.bet = this.bet == 5 ? 1 : this.bet + 1;
                    Assets.playClip("coin");
                    return;
                }
                if(this.buttonFocus == 2) {
                    this.bet = 5;
                }
                this.placeBetOrDraw(false);
                return;
            }
            if(type == SOFT_KEY_2) {
                this.menuIndex = 0;
                this.menuOpen = true;
                this.menuSet = 1;
                return;
            }
        } else if(this.state == 6) {
            // Both ranks go through the ace-high remap before comparing. A higher pick keeps the
            // pot and offers to double it, a tie halves the pot (40 becomes 20 with a double back
            // to 40 offered), and a lower pick loses the pot.
            if(type == SOFT_KEY_1) {
                firstHigh = this.drawnHand.getCard(0).rank;
                secondHigh = this.drawnHand.getCard(this.gambleCursor + 1).rank;
                ++this.gambleCount;
                // aces rank highest in the double-up
                if(firstHigh == 1) {
                    firstHigh = 14;
                }
                if(secondHigh == 1) {
                    secondHigh = 14;
                }
                if(secondHigh > firstHigh) {
                    Assets.playClip("win_double");
                    this.state = 7;
                    this.topLine = "You've won $" + this.pot;
                    this.middleLine = "Double to $" + 2 * this.pot + "?";
                    this.bottomLine = "";
                    return;
                }
                if(secondHigh == firstHigh) {
                    this.state = 7;
                    this.pot /= 2;
                    this.topLine = "Tie wins $" + this.pot;
                    this.middleLine = "Double to $" + 2 * this.pot + "?";
                    this.bottomLine = "";
                    return;
                }
                Assets.playClip("lose_double");
                this.state = 8;
                this.topLine = "Better luck next time";
                this.middleLine = "";
                this.bottomLine = "";
                this.pot = 0;
                return;
            }
            if(type == SOFT_KEY_2) {
                this.menuIndex = 0;
                this.menuOpen = true;
                this.menuSet = 1;
                return;
            }
        } else if(this.state == 7 || this.state == 5) {
            if(type == SOFT_KEY_1) {
                if(this.state == 5) {
                    ++this.gambleAttempts;
                }
                this.game.redealDoubleUp();
                if(this.state == 7) {
                    this.pot *= 2;
                }
                this.state = 6;
                this.topLine = "Playing for $" + this.pot;
                this.middleLine = "Pick a higher card!";
                this.bottomLine = "";
                this.gambleCursor = 0;
            } else if(type == SOFT_KEY_2) {
                this.state = 4;
                if(this.gambleCount == 0) {
                    this.credits += this.game.getPayout(this.bet, this.resultIndex) * this.multiplier;
                    this.winTarget = this.game.getPayout(this.bet, this.resultIndex) * this.multiplier;
                } else {
                    ++this.gambleWins;
                    this.credits += this.pot;
                    this.winTarget = this.pot;
                }
                this.totalWon += this.winTarget;
            }
        }
        // Direction and fire keys repeat the soft-key choices: moving button focus in state 0,
        // moving the cursor and toggling holds in state 2, and choosing and picking a card in
        // state 6.
        if(this.state == 0) {
            if(action == LEFT) {
                this.buttonFocus = this.buttonFocus == 0 ? 2 : this.buttonFocus - 1;
            } else if(action == RIGHT) {
                this.buttonFocus = this.buttonFocus == 2 ? 0 : this.buttonFocus + 1;
            } else if(action == FIRE) {
                if(this.buttonFocus == 0) {
                    this.bet = this.bet == 5 ? 1 : this.bet + 1;
                    Assets.playClip("coin");
                } else if(this.buttonFocus == 2) {
                    this.bet = 5;
                    this.placeBetOrDraw(false);
                } else {
                    this.placeBetOrDraw(false);
                }
            }
        } else if(this.state == 2) {
            if(action == LEFT) {
                this.cursor = this.cursor == 0 ? 4 : this.cursor - 1;
            } else if(action == RIGHT) {
                this.cursor = this.cursor == 4 ? 0 : this.cursor + 1;
            } else if(action == FIRE) {
                // The sound tells the player whether the card is being released (low) or held
                // (high) before the flag flips.
                if(this.held[this.cursor]) {
                    Assets.playClipAs("woodblock_low.mid", "audio/midi");
                } else {
                    Assets.playClipAs("woodblock_high.mid", "audio/midi");
                }
                this.held[this.cursor] = !this.held[this.cursor];
            }
        } else if(this.state == 6) {
            if(action == LEFT) {
                // The pick cursor wraps across the four face-down cards, 0 to 3.
                this.gambleCursor = this.gambleCursor == 0 ? 3 : this.gambleCursor - 1;
            } else if(action == RIGHT) {
                this.gambleCursor = this.gambleCursor == 3 ? 0 : this.gambleCursor + 1;
            } else if(action == FIRE) {
                // Fire makes the same pick as the left soft key, with the same win, tie and loss
                // rules.
                firstHigh = this.drawnHand.getCard(0).rank;
                secondHigh = this.drawnHand.getCard(this.gambleCursor + 1).rank;
                ++this.gambleCount;
                // aces rank highest in the double-up
                if(firstHigh == 1) {
                    firstHigh = 14;
                }
                if(secondHigh == 1) {
                    secondHigh = 14;
                }
                if(secondHigh > firstHigh) {
                    Assets.playClip("win_double");
                    this.state = 7;
                    this.topLine = "You've won $" + this.pot;
                    this.middleLine = "Double to $" + 2 * this.pot + "?";
                    this.bottomLine = "";
                } else if(secondHigh == firstHigh) {
                    this.state = 7;
                    this.pot /= 2;
                    this.topLine = "Tie wins $" + this.pot;
                    this.middleLine = "Double to $" + 2 * this.pot + "?";
                    this.bottomLine = "";
                } else {
                    Assets.playClip("lose_double");
                    this.state = 8;
                    this.topLine = "Better luck next time";
                    this.middleLine = "";
                    this.bottomLine = "";
                    this.pot = 0;
                }
            }
        }
    }

    /**
     * Set 0 maps to hint, stats and main menu, and set 1 to stats and main menu. Both popups use a
     * 220 by 280 box, and with animation effects off the step jumps straight to the end so the
     * full popup shows at once. The menu closes after any choice.
     */
    private void activateMenuItem() {
        if(this.menuSet == 0) {
            if(this.menuIndex == 0) {
                this.popupState = this.popupShowing;
                this.popupKind = this.kindRules;
                this.popupStep = 0;
                this.popupSteps = 5;
                this.popupWidth = 220;
                this.popupHeight = 280;
                if(Settings.animEffectsOff) {
                    this.popupStep = this.popupSteps;
                }
            } else if(this.menuIndex == 1) {
                this.popupState = this.popupShowing;
                this.popupKind = this.kindStats;
                this.popupStep = 0;
                this.popupSteps = 5;
                this.popupWidth = 220;
                this.popupHeight = 280;
                if(Settings.animEffectsOff) {
                    this.popupStep = this.popupSteps;
                }
            } else if(this.menuIndex == 2) {
                this.game.startMenu();
            }
        } else if(this.menuSet == 1) {
            if(this.menuIndex == 0) {
                this.popupState = this.popupShowing;
                this.popupKind = this.kindStats;
                this.popupStep = 0;
                this.popupSteps = 5;
                this.popupWidth = 220;
                this.popupHeight = 280;
                if(Settings.animEffectsOff) {
                    this.popupStep = this.popupSteps;
                }
            } else if(this.menuIndex == 1) {
                this.game.startMenu();
            }
        }
        this.menuOpen = false;
    }

    /**
     * In state 0 it takes the stake and deals, or shows the cash popup when funds are short; in
     * state 2 it runs the perfect-play check unless forcePerfect is set, then draws replacements
     * and begins revealing them.
     */
    private void placeBetOrDraw(boolean forcePerfect) {
        if(this.state == 0) {
            // The stake is bet * multiplier; with bet 3 and multiplier 5 the player needs 15, so
            // 14 credits open the popup and nothing is deducted.
            if(this.credits < this.bet * this.multiplier) {
                this.popupState = this.popupShowing;
                this.popupKind = this.kindCash;
                this.popupStep = 0;
                this.popupSteps = 5;
                this.popupWidth = 200;
                this.popupHeight = 150;
                if(Settings.animEffectsOff) {
                    this.popupStep = this.popupSteps;
                }
                return;
            }
            this.credits -= this.bet * this.multiplier;
            this.totalBet += this.bet * this.multiplier;
            ++this.handsPlayed;
            // The stake and statistics are counted before the deal, and the reveal timer starts
            // one delay after it.
            this.game.deal();
            this.revealCount = 0;
            this.nextRevealTime = System.currentTimeMillis() + this.revealDelayMs;
            Assets.resetSound();
            Assets.playClip("start");
            this.state = 1;
        } else if(this.state == 2) {
            // Any slot where the player's hold differs from the hint opens the question; answering
            // Yes calls back here with forcePerfect true.
            if(!forcePerfect && Assets.perfectPlayCheck) {
                for(int idx = 0; idx < 5; ++idx) {
                    if(this.held[idx] != this.suggestedHolds[idx]) {
                        this.popupState = this.popupShowing;
                        this.popupKind = this.kindPerfect;
                        this.popupStep = 0;
                        this.popupSteps = 5;
                        this.popupWidth = 200;
                        this.popupHeight = 150;
                        if(Settings.animEffectsOff) {
                            this.popupStep = this.popupSteps;
                        }
                        return;
                    }
                }
            }
            this.game.drawReplacements();
            this.revealCount = 0;
            this.nextRevealTime = System.currentTimeMillis() + this.revealDelayMs;
            // Held slots at the front are skipped before revealing; if all five are held,
            // revealCount reaches 5, the loop stops before reading past the array, and the result
            // shows at once.
            while(this.held[this.revealCount]) {
                ++this.revealCount;
                if(this.revealCount == 5) {
                    break;
                }
            }
            if(this.revealCount >= 5) {
                this.state = 4;
                this.showResult();
            } else {
                this.state = 3;
            }
        }
    }

    /**
     * Scores the final hand: a negative index is a loss; otherwise the statistics update and the
     * win is either offered for the double-up (state 5, pot set to twice the payout) or paid at
     * once (state 9).
     */
    private void showResult() {
        Assets.log("Finished @ " + System.currentTimeMillis());
        this.resultIndex = this.winningIndex;
        if(this.resultIndex < 0) {
            Assets.playClip("lose");
        } else {
            // Results with index 3 or more play the big-win sound.
            if(this.resultIndex >= 3) {
                Assets.playClip("win_big");
            } else {
                Assets.playClip("win_small");
            }
            ++this.winningHands;
            if(this.bestHand < this.resultIndex) {
                this.bestHand = this.resultIndex;
            }
            if(Assets.doubleUpEnabled) {
                this.state = 5;
                // The pot starts at twice the payout, so a payout of 6 with multiplier 1 offers
                // "Double up to $12".
                this.pot = 2 * (this.game.getPayout(this.bet, this.resultIndex) * this.multiplier);
                this.topLine = HandNames.handNames[this.resultIndex];
                this.middleLine = "Wins $" + this.game.getPayout(this.bet, this.resultIndex) * this.multiplier;
                this.bottomLine = "Double up to $" + this.pot + "?";
            } else {
                this.topLine = HandNames.handNames[this.resultIndex] + " wins $" + this.game.getPayout(this.bet, this.resultIndex) * this.multiplier;
                this.credits += this.game.getPayout(this.bet, this.resultIndex) * this.multiplier;
                this.winTarget = this.game.getPayout(this.bet, this.resultIndex) * this.multiplier;
                this.totalWon += this.winTarget;
                this.state = 9;
            }
        }
    }

    /**
     * Lets other code read the hold flag of slot 0 to 4.
     */
    public final boolean isHeld(int index) {
        return this.held[index];
    }

    /**
     * Only sets flags, so repeated indices are harmless; clearing is left to resetRound.
     */
    public final void setSuggestedHolds(int[] indices) {
        for(int idx = 0; idx < indices.length; ++idx) {
            this.suggestedHolds[indices[idx]] = true;
        }
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds, so 3725000 becomes "1h 2m 5s".
     */
    private static String formatDuration(long millis) {
        long hours = millis / 3600000L;
        millis -= hours * 3600000L;
        long minutes = millis / 60000L;
        millis -= minutes * 60000L;
        long seconds = millis / 1000L;
        return hours + "h " + minutes + "m " + seconds + "s";
    }

    /**
     * Formats the local time as day, month name, year and a 12-hour time with am or pm, so 14:05
     * shows as 2:05pm and 00:30 as 12:30am.
     */
    private String formatDate(long millis) {
        Date date = new Date(millis);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String ampm = "";
        if(cal.get(Calendar.AM_PM) == Calendar.AM) {
            ampm = "am";
        } else if(cal.get(Calendar.AM_PM) == Calendar.PM) {
            ampm = "pm";
        }
        // Calendar.HOUR is 0 at twelve o'clock
        int hour = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR);
        // Calendar month is 0-based, which matches indexing MONTHS directly.
        return cal.get(Calendar.DAY_OF_MONTH) + " " + Assets.MONTHS[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR) + " " + hour + ":" + padTwo(cal.get(Calendar.MINUTE)) + ampm;
    }

    /**
     * Pads to two digits, so 7 becomes "07" and 42 stays "42".
     */
    private static String padTwo(int value) {
        return value < 10 ? "0" + Integer.toString(value) : Integer.toString(value);
    }

    /**
     * Writes 9 ints and 3 longs (60 bytes) in a fixed order that loadState must read back the same
     * way; the current time goes in so a later load can leave out the time spent away. Exceptions
     * are caught and dropped, so a failed save gives no signal.
     */
    public final void saveState() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(this.credits);
            dos.writeInt(this.bet);
            dos.writeLong(this.startTime);
            dos.writeLong(this.roundStart);
            dos.writeLong(System.currentTimeMillis());
            dos.writeInt(this.handsPlayed);
            dos.writeInt(this.winningHands);
            dos.writeInt(this.bestHand);
            dos.writeInt(this.totalWon);
            dos.writeInt(this.totalBet);
            dos.writeInt(this.gambleAttempts);
            dos.writeInt(this.gambleWins);
            RecordStorage.saveRecord(baos.toByteArray(), "game_state");
        } catch(Exception e) {
        }
    }

    /**
     * Reads the record in the same order saveState wrote it, then starts a fresh round and snaps
     * the shown credits to the loaded balance. If a read throws partway, the fields read before it
     * keep their new values.
     */
    public final void loadState() {
        try {
            if(RecordStorage.recordExists("game_state")) {
                byte[] data = RecordStorage.loadRecord("game_state");
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                this.credits = dis.readInt();
                this.bet = dis.readInt();
                this.startTime = dis.readLong();
                this.roundStart = dis.readLong();
                long savedTime = dis.readLong();
                // time spent outside the game does not count as play time
                long elapsedSinceSave = System.currentTimeMillis() - savedTime;
                // Resumed ten minutes after the save, roundStart moves forward 600000 ms, so the
                // shown play time continues from where it stopped.
                this.roundStart += elapsedSinceSave;
                this.handsPlayed = dis.readInt();
                this.winningHands = dis.readInt();
                this.bestHand = dis.readInt();
                this.totalWon = dis.readInt();
                this.totalBet = dis.readInt();
                this.gambleAttempts = dis.readInt();
                this.gambleWins = dis.readInt();
                this.resetRound();
                this.displayedCredits = this.credits;
            }
        } catch(Exception e) {
        }
    }

    /**
     * False only in the idle betting state and the finished states 8, 9 and 10; every other stage
     * counts as animating.
     */
    public final boolean isAnimating() {
        return !(this.state == 0 || this.state == 9 || this.state == 10 || this.state == 8);
    }

}
