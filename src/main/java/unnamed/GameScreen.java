/*
 * Runs the front-end canvas: a main menu, a settings list and a help topic list, chosen by state,
 * with a modal dialog layer drawn over them while dialogPhase is nonzero. BaseCanvas turns key and
 * pointer input into handleAction calls and key releases into stopScroll. update advances the
 * dialog's grow or shrink animation and the help text scroll one step per call, and renderContent
 * draws the result. Settings are kept as option indices in settingSelections; applySettings copies
 * them into Assets fields, and saveSettings and loadSettings keep them as ints in the "settings"
 * record. The images come from loadImages and are dropped by releaseImages, so loadImages has to
 * run again before the next paint.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One canvas hosts all three menu screens, so cursors, dialog fields and scroll state all live
 * here and carry over when state changes.
 */
public final class GameScreen extends BaseCanvas {

    // mesh overlay images
    private static final int NUM_MESH_IMAGES = 5;
    /**
     * renderContent tiles the mesh image in 48 by 64 steps from the origin until it passes the
     * width or height; on a 240 by 320 canvas that is 5 columns and 5 rows.
     */
    private static final int MESH_IMAGE_WIDTH = 48;
    private static final int MESH_IMAGE_HEIGHT = 64;

    /**
     * The controller is used to start, resume or exit a game, to ask whether its gameScreen is
     * active or animating, and, through its own midlet field, to make the store platformRequest.
     */
    private GameController midlet;

    // images
    private Image titleImage;
    /**
     * Thumb of the help scrollbar; its height is taken off the track length when the thumb
     * position is worked out.
     */
    private Image scrollerImage;

    /**
     * Indexed by meshFrame, 0 to 4; filled only when Settings.alphaEffectsOff is false, and only
     * read in that case too.
     */
    private Image [] meshImages = new Image [NUM_MESH_IMAGES];

    /**
     * -1 means no mesh frame is drawn; update steps it up to 4 while a dialog opens and back down
     * to -1 while it closes.
     */
    private int meshFrame = -1;

    // display states
    private int STATE_MENU = 0;
    /**
     * Compared with state; the names are instance fields, not constants, but are never reassigned
     * here.
     */
    private int STATE_SETTINGS = 1;
    private int STATE_HELP = 2;

    /**
     * Selects which screen renderContent draws and which branch of handleAction handles input.
     */
    private int state = STATE_MENU;

    // main menu
    private String [] menuItems = {
        "New Game", "Resume Game", "Settings", "Help", "About", "Exit"
    };

    /**
     * Shown instead of menuItems when Platform.gmgEnabled is set; the extra entry sits at
     * storeMenuIndex.
     */
    private String [] menuItemsWithStore = {
        "New Game", "Resume Game", "Settings", "Get More Games", "Help", "About", "Exit"
    };

    /**
     * Items below this index in the store menu are shifted down by one in activateSelection, so
     * both menus share the same switch cases.
     */
    private int storeMenuIndex = 3;

    // about text
    private static final String aboutText =
        "Ace Roller\nCasino Machines\n\nExample Studio\nVersion "
        + Settings.version
        + "\n\nFor more information visit www.studio.example or contact us on support@studio.example";

    // settings
    private String [] settingNames =
        {
            "Sound",
            "Card Strategy Hints",
            "Double or Nothing",
            "Perfect Play Warning",
            "Starting Cash",
            "Coin Value"
        };

    /**
     * For settings 1 to 5, row i lists the labels for setting i; settingSelections[i] picks the
     * label, and cycleSetting wraps back to 0 after the row's last entry.
     */
    private String [][]settingOptions =
        {
            {"On (loud)", "Off", "On (quiet)", "On (med)"},
            {"On", "Off"},
            {"On", "Off"},
            {"On", "Off"},
            {"$250", "$500", "$1,000", "$5,000", "$10,000"},
            {"$1", "$3", "$5", "$10", "$25", "$50", "$100", "$250"}
        };

    /**
     * Used for the sound row when Settings.volumeSupport is false, paired by index with
     * soundVolumes.
     */
    public final static String [] soundOptions =
    {"On (med)", "On (loud)","Off", "On (quiet)"};
    /**
     * Index 2 gives volume 0, which applySettings turns into soundsOn false; index 1, "On (loud)",
     * gives volume 75.
     */
    public final static int [] soundVolumes =
    {50, 75, 0, 25};

    /**
     * Used for the sound row when Settings.volumeSupport is true; index 0 means sound on.
     */
    public final static String [] onOffOptions =
    {"On", "Off"};

    /**
     * Indexed by settingCursor, so the hint always matches the highlighted row; it is wrapped
     * again on every paint.
     */
    private String [] settingHints =
        {// sound hint
            "This options turns the sound effects on or off.",
            // hints setting hint
            "If enabled, the best cards to hold will be highlighted "
            + "using a star when your hand is dealt.",
            // double or nothing setting hint
            "If enabled, you get the chance to double your money if you "
            + "get a winning hand. Changes will update the next round of "
            + "your game.",
            // perfect play warning
            "If enabled, a warning message will be displayed if you don't "
            + "make the recommended play for your hand.",
            // starting cash setting hint
            "This setting defines how much money you start with. Changes "
            + "will update the next game you play.",
            // coin value
            "This setting defines how much each coin is worth. Changes will "
            + "update the next round of your game."
        };

    /**
     * Matches the starting cash labels by index; applySettings copies the chosen value into
     * Assets.startingCredits.
     */
    private int []cashOptions = {250,500,1000,5000,10000};

    /**
     * Matches the coin value labels by index; applySettings copies the chosen value into
     * Assets.defaultMultiplier.
     */
    private int []coinValues = {1,3,5,10,25,50,100,250};

    // setting hint panel dimensions & position
    private int panelWidth = 220;
    /**
     * The hint panel box sits at (10, 215) and is 220 by 75; its text is wrapped to 190 pixels and
     * drawn 15 pixels in from the left.
     */
    private int panelHeight = 75;
    private int panelY = 215;
    private int panelX = 10;

    // default option selections
    private int [] settingSelections = {
        0, // sound level
        0, // strategy hints
        0, // double or nothing
        1, // perfect play warning
        0, // starting cash ($250)
        0 // coin value ($1)
    };

    // help pane
    private int linesPerPage = 18;
    /**
     * Index of the first help line on screen; update keeps it between 0 and
     * wrappedHelpLines.length minus linesPerPage.
     */
    private int scrollOffset = 0;
    /**
     * -1, 0 or 1; set by UP or DOWN on a help dialog and cleared by stopScroll on key release, so
     * a held key scrolls one line per update call.
     */
    private int scrollDirection = 0;

    // help text
    private String [] helpTopics = {
        "Objective",
        "Betting",
        "How to Play",
        "Game Controls",
        "Poker Hands"
    };

    /**
     * Parallel to helpTopics and indexed by helpCursor; a text is wrapped only when its topic is
     * opened.
     */
    private String[] helpTexts =
        {// objective
            "Jacks or Better is a game of draw poker. The player receives five cards from the deck; they then choose which of the cards to keep or \"hold\". The un-held cards are then discarded and new ones dealt. The final 5 card hand is determined a winning hand if the player has a pair of Jacks or better.\n\nBefore the cards are dealt you must select how many coins you will bet on the next hand. One to five coins can be bet and the payout increases depending the size of the bet.\n\nThe payout table is displayed above the cards and shows how much will be payed out for each winning hand. The actual winnings will be the value shown on the payout table multiplied by the value of the coin, e.g. if the payout table shows 15 and the coin value is $5 then the actual payout will be $75.\n\nIf you recieve a winning hand you are also given the opportunity to play 'double or nothing', by winning each round you will double your winnings for that hand. However, if you lose you will lose all your winnings for that hand!",
            // betting
            "First select the number of coins to bet by selecting the 'Bet One' button to increment the bet by one coin, the current bet is shown as the highlighted column on the paytable.\n\nNext, select the 'Deal/Draw' button to deal the first five cards. Alternatively, select the 'Bet Max' button to automatically put down the maximum bet (5 coins) and deal the hand.",
            // how to play
            "Once the cards have been dealt you are given the chance to hold any number of cards by pressing left/right to select the cards, and fire to hold or un-hold the card.\n\nWhen you have chosen your cards, press 'Deal' to replace the un-held cards and get your final hand.\n\nEach time you receive a winning hand you have the option to play Double or Nothing to double or lose your earnings for that game.\nHere you are dealt one card face up and must pick a higher one one out of the remaining four that are face down. If the card you pick is higher then you have double that game's winnings and can play Double or Nothing again using your new winnings (until you lose).\nIf the card you pick is lower then you lose all your current winnings. If the same then it's a tie and you can play Double or Nothing again (until you lose).",
            // game controls
            "You control the game with the standard phone direction joystick.\nUse the direction left & right or 4 & 8 keys to scroll focus through the Bet One, Deal Draw and Bet Max game buttons. Use the left soft key or direction fire to select the focused game button.\n\nNext use the direction left & right or 4 & 8 keys to scroll focus through the dealt cards. Use the left soft key or direction fire to hold or un-hold the focused card.\n\nWhen you're ready use the left soft key to get your final hand. If you have a winning hand then you have the option play Double or Nothing, use the left or right soft keys to select Yes or No to this respectively.\n\nUse the right soft key at any point to open the Options submenu. Use the direction up & down or 2 & keys to scroll focus through the options which can include Show Hint, Game Stats or a return to the Main Menu. Use the left soft key or direction fire to choose the focused option or right soft key to Cancel the submenu and return to the game.",
            // poker hands (rankings)
            "The following list is from best to worst in terms of payout, so any hand on the list is better than any hand below it.\n\n1. Royal Flush\nAn Ace-High straight of one suit.\n\n2. Straight Flush\nA straight of entirely one suit\n\n3. Four-of-a-Kind\nFour cards of the same rank.\n\n4. Full House\nThree-of-a-kind and a pair\n\n5. Flush\nFive cards of the same suit.\n\n6. Straight\nFive cards of sequential rank. An Ace can be considered"
            + " high is the straight is 10,J,Q,K,A or low if the hand is A,2,3,4,5. \n\n7. Three-of-a-Kind\nThree cards of the same rank.\n\n8. Two Pair\n\nTwo cards of the same rank and another two cards of the same rank.\n\n9. Jacks or Better\nA pair or Jacks, Queens, Kings or Aces.\n\n"
        };

    /**
     * Null until a help topic is opened; scrollDirection only becomes nonzero in a help dialog,
     * which is opened after this is set, so update never reads it while null.
     */
    private String[] wrappedHelpLines = null;

    // main menu cursor
    public int menuCursor = 0;

    // settings cursor
    public int settingCursor = 0;

    // help cursor
    public int helpCursor = 0;

    // dialog states
    private int DIALOG_OPENING = 1;
    /**
     * dialogPhase is 0 with no dialog, DIALOG_OPENING while the dialog grows and for as long as it
     * stays open, and DIALOG_CLOSING while it shrinks.
     */
    private int DIALOG_CLOSING = 2;
    /**
     * Any nonzero value makes renderContent draw the overlay and makes handleAction send input to
     * the dialog instead of the screen behind it.
     */
    private int dialogPhase = 0;

    /**
     * Dialog kinds, compared against dialogType to choose the text and soft key labels.
     */
    private int DIALOG_INFO = 0;
    private int DIALOG_CONFIRM_NEW = 1;
    private int DIALOG_HELP_TEXT = 2;
    private int DIALOG_CONFIRM_EXIT = 3;
    private int DIALOG_ERROR = 4;

    /**
     * Only read while dialogPhase is nonzero; it is set together with the phase whenever a dialog
     * opens.
     */
    private int dialogType = DIALOG_INFO;

    // dialog dimensions
    private int dialogWidth = 0;
    /**
     * Full dialog size in pixels; the animations scale the drawn box from these values.
     */
    private int dialogHeight = 0;

    // animation properties
    private int animationSteps = 0;
    /**
     * Counts from 0 up to animationSteps; the dialog text and labels are drawn only once the two
     * are equal.
     */
    private int animationStep = 0;

    /**
     * Only stores the controller; images and settings come from separate loadImages and
     * loadSettings calls.
     */
    public GameScreen(GameController midlet) {
        this.midlet = midlet;
    }

    /**
     * Mesh frames are skipped on low-memory devices; the dialog overlay then uses Assets.meshImage
     * instead.
     */
    public final void loadImages() {
        // title image
        titleImage = Assets.loadImage("/title.png");

        // scroller panel image
        scrollerImage = Assets.loadImage("/scroller.png");

        // mesh image
        if (!Settings.alphaEffectsOff) {
            // Loads the frames /mesh_alpha0.png to /mesh_alpha4.png in order, so meshFrame n draws
            // frame n.
            for (int i = 0; i < NUM_MESH_IMAGES; ++i) {
                meshImages[i] = Assets.loadImageAt("/mesh_alpha" + i + ".png");
            }
        }
    }

    /**
     * Drops the screen's image references so they can be collected; System.gc only asks for a
     * collection and does not force one.
     */
    public final void releaseImages() {
        titleImage = null;

        scrollerImage = null;

        // Tests the same flag as loadImages, so only slots that were filled are cleared.
        if (!Settings.alphaEffectsOff) {
            for (int i = 0; i < NUM_MESH_IMAGES; ++i){
                meshImages[i] = null;
            }
        }

        System.gc();
    }

    /**
     * Meant to be called once per tick. With the usual 5 steps, opening moves meshFrame from -1
     * through 0, 1, 2 and 3 to 4, and closing moves it from 4 back down to -1.
     */
    public final void update() {
        // update dialog animation
        if (animationStep < animationSteps) {
            ++animationStep;

            if (dialogPhase == DIALOG_CLOSING) {
                // animate mesh
                if (meshFrame > -1) {
                    --meshFrame;
                }
            } else {
                if (meshFrame < 4) {
                    ++meshFrame;
                }
            }

            // When the last closing step is taken, the phase returns to 0, so the overlay is gone
            // on the next paint and the screen behind takes keys again.
            if (animationStep == animationSteps
                    && dialogPhase == DIALOG_CLOSING) {
                dialogPhase = 0;
                meshFrame = -1;
            }
        } else if (dialogPhase == DIALOG_OPENING) {
            // A dialog opened with animations skipped starts at its last step, as does the mesh.
            meshFrame = 4;
        }

        // update scroll
        if (scrollDirection == 1) {
            // Stops once the last page is shown: with 30 wrapped lines and 18 per page,
            // scrollOffset stops at 12.
            if (scrollOffset+linesPerPage < wrappedHelpLines.length) {
                ++scrollOffset;
            }
        } else if (scrollDirection == -1) {
            if (scrollOffset > 0) {
                --scrollOffset;
            }
        }
    }

    /**
     * Draws the background and title first, then the screen for the current state, then the dialog
     * layer on top when dialogPhase is nonzero.
     */
    public final void renderContent(Graphics g, int width, int height) {
        // background
        g.drawImage(Assets.background, 0, 0, Graphics.LEFT | Graphics.TOP);

        // game title
        g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        // Menu items start at y 110 and move down by the small font's line height plus 5; each
        // item is centred on its own width.
        if (state == STATE_MENU) {
            int x = 0;
            int y = 110;

            // The two loops differ only in the array they draw, which has to match the array
            // handleAction uses to wrap menuCursor.
            if (Platform.gmgEnabled) {
                for (int i = 0; i < menuItemsWithStore.length; ++i) {
                    // menu item
                    x = (width - (Assets.smallFont.stringWidth(menuItemsWithStore[i]))) / 2;

                    // The selected item is drawn twice, one pixel apart, so the later copy sits on
                    // an offset copy of itself; the other items use disabledFont.
                    if (i == menuCursor) {
                        Assets.smallFont.drawString(g, menuItemsWithStore[i], x+1, y+1);
                        Assets.smallFont.drawString(g, menuItemsWithStore[i], x, y);
                    } else {
                        Assets.disabledFont.drawString(g, menuItemsWithStore[i], x, y);
                    }

                    y += Assets.smallFont.lineHeight + 5;
                }
            } else {
                for (int i = 0; i < menuItems.length; ++i) {
                    // menu item
                    x = (width - (Assets.smallFont.stringWidth(menuItems[i]))) / 2;

                    if (i == menuCursor) {
                        Assets.smallFont.drawString(g, menuItems[i], x+1, y+1);
                        Assets.smallFont.drawString(g, menuItems[i], x, y);
                    } else {
                        Assets.disabledFont.drawString(g, menuItems[i], x, y);
                    }

                    y += Assets.smallFont.lineHeight + 5;
                }
            }

            // software key labels
            if (dialogPhase == 0) {
                // Labels are drawn only with no dialog, because an open dialog draws its own soft
                // key labels.
                Assets.drawLeftText(g, this, "Select");
            }
        } else if (state == STATE_HELP) {
            int x = 0;
            int y = 110;

            // help topics menu
            for (int i = 0; i < helpTopics.length; ++i) {
                // menu item
                x = (width - (Assets.smallFont.stringWidth(helpTopics[i]))) / 2;

                if (i == helpCursor) {
                    Assets.smallFont.drawString(g, helpTopics[i], x+1, y+1);
                    Assets.smallFont.drawString(g, helpTopics[i], x, y);
                } else {
                    Assets.disabledFont.drawString(g, helpTopics[i], x, y);
                }

                y += Assets.smallFont.lineHeight + 5;
            }

            // software key labels
            if (dialogPhase == 0) {
                Assets.drawLeftText(g, this, "Select");
                Assets.drawRightText(g, this, "Back");
            }
        } else if (state == STATE_SETTINGS) {
            int x = 0;
            // Settings rows start at y 90 and are spaced by line height plus 2, closer than the
            // menu, so all six rows fit above the hint panel.
            int y = 90;

            for (int i = 0; i < settingNames.length; ++i) {
                String opt;

                // The sound row's label comes from onOffOptions or soundOptions, depending on
                // Settings.volumeSupport, the same choice cycleSetting makes.
                if (i == 0) {
                    if (Settings.volumeSupport) {
                        opt = settingNames[i] + ": "
                              + onOffOptions[settingSelections[i]];
                    } else {
                        opt = settingNames[i] + ": "
                              + soundOptions[settingSelections[i]];
                    }
                } else {
                    opt = settingNames[i] + ": "
                          + settingOptions[i][settingSelections[i]];
                }

                // Each row is centred on the width of its full "name: value" string, so it shifts
                // sideways when its value changes.
                x = (width - (Assets.smallFont.stringWidth(opt)))/2;

                if (i == settingCursor) {
                    Assets.smallFont.drawString(g, opt, x+1, y+1);
                    Assets.smallFont.drawString(g, opt, x, y);
                } else {
                    Assets.disabledFont.drawString(g, opt, x, y);
                }

                y += Assets.smallFont.lineHeight + 2;
            }

            // draw info panel
            DrawUtil.drawBoxAnchored(g, panelX, panelY, panelWidth, panelHeight, Graphics.LEFT | Graphics.TOP);

            // Wraps 30 pixels narrower than the panel, leaving 15 pixels of margin on each side.
            String[] lines =
                Assets.thinFont.wrapText(settingHints[settingCursor], panelWidth-30);

            for (int line = 0; line < lines.length; ++line) {
                // Lines start 10 pixels below the panel top and are spaced by the thin font's line
                // height.
                Assets.thinFont.drawString(g, lines[line], panelX+15, panelY+10
                                           +(line*Assets.thinFont.lineHeight));
            }

            // software key labels
            if (dialogPhase == 0) {
                Assets.drawLeftText(g, this, "Change");
                Assets.drawRightText(g, this, "Back");
            }
        }

        // True for both DIALOG_OPENING and DIALOG_CLOSING, since DIALOG_OPENING - 1 is 0.
        if (dialogPhase > DIALOG_OPENING - 1) {
            // render mesh
            if (!Settings.alphaEffectsOff) {
                // A meshFrame of -1 draws no mesh; that happens on the first opening step and the
                // last closing step.
                if (meshFrame >= 0) {
                    for (int x = 0; x < width; x += MESH_IMAGE_WIDTH) {
                        for (int y = 0; y < height; y += MESH_IMAGE_HEIGHT) {
                            g.drawImage(meshImages[meshFrame], x, y, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
            } else {
                // Without alpha frames, the single Assets.meshImage is tiled at full strength for
                // the whole of the animation.
                for (int x = 0; x < width; x += MESH_IMAGE_WIDTH) {
                    for (int y = 0; y < height; y += MESH_IMAGE_HEIGHT) {
                        g.drawImage(Assets.meshImage, x, y, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }

            // While animating, only a growing or shrinking box is drawn, centred on the canvas;
            // text and labels wait until the last step.
            if (animationStep < animationSteps) {
                // draw panel opening animation
                if (dialogPhase == DIALOG_OPENING) {
                    // Sizes grow in whole steps of dialogWidth / animationSteps: for 200 by 140
                    // over 5 steps, step 2 gives 80 by 56.
                    int w = animationStep * (dialogWidth / animationSteps);
                    int h = animationStep * (dialogHeight / animationSteps);

                    DrawUtil.drawAnchoredTiledBox(g, getWidth()/2, getHeight()/2, w, h, Graphics.HCENTER | Graphics.VCENTER, null);
                } else if (dialogPhase == DIALOG_CLOSING) {
                    // Shrinks by the same steps in reverse: for 200 by 140, step 1 of closing
                    // gives 160 by 112.
                    int w = (animationSteps - animationStep) * (dialogWidth / animationSteps);
                    int h = (animationSteps - animationStep) * (dialogHeight / animationSteps);

                    DrawUtil.drawAnchoredTiledBox(g, getWidth()/2, getHeight()/2, w, h, Graphics.HCENTER | Graphics.VCENTER, null);
                }
            } else {
                // draw panel
                int px = (getWidth() - dialogWidth) / 2;
                // Top-left corner of the fully open, centred panel: on a 240-wide canvas a
                // 200-wide dialog gets px 20.
                int py = (getHeight() - dialogHeight) / 2;

                DrawUtil.drawAnchoredTiledBox(g, px, py, dialogWidth, dialogHeight, Graphics.LEFT | Graphics.TOP, null);

                // dialog text
                String[] str = null;

                // software key labels
                if (dialogType == DIALOG_INFO) {
                    // about description
                    str = Assets.thinFont.wrapText(aboutText, dialogWidth-16);

                    // ok button
                    Assets.drawRightText(g, this, "OK");
                } else if (dialogType == DIALOG_CONFIRM_NEW) {
                    // new game
                    str = Assets.thinFont.wrapText(
                              "Start New Game?\n\n"
                              +"Warning: This will reset any winnings you have obtained in your current game.",
                              dialogWidth-16);

                    // yes/no buttons
                    Assets.drawRightText(g, this, "No");
                    // Yes is on the left soft key, which reaches handleAction as SOFT_KEY_1 and
                    // carries out the confirmed action.
                    Assets.drawLeftText(g, this, "Yes");
                } else if (dialogType == DIALOG_ERROR) {
                    // error message
                    str = Assets.thinFont.wrapText(Platform.connectionErrorText,
                                            dialogWidth-16);

                    // ok button
                    Assets.drawRightText(g, this, "OK");
                } else if (dialogType == DIALOG_HELP_TEXT) {
                    // Help dialogs leave str null; their header and lines are drawn in the help
                    // branch below.
                    Assets.drawRightText(g, this, "Back");
                } else if (dialogType == DIALOG_CONFIRM_EXIT) {
                    // exit game
                    str = Assets.thinFont.wrapText("Are you sure you want to exit?\n\n"
                                                   +"Note. The money you have bet in your current round will be lost.",
                                                   dialogWidth-16);

                    // yes/no buttons
                    Assets.drawRightText(g, this, "No");
                    Assets.drawLeftText(g, this, "Yes");
                }

                // These four types are the ones that set str above, so str.length is read only
                // when str has been set.
                if (dialogType == DIALOG_INFO || dialogType == DIALOG_ERROR
                        || dialogType == DIALOG_CONFIRM_NEW
                        || dialogType == DIALOG_CONFIRM_EXIT) {
                    // draw dialog text
                    int yy = (getHeight()-(str.length*Assets.thinFont.lineHeight))/2;

                    // The text block is centred on the whole canvas, not on px and py; it lines up
                    // with the panel because the panel is centred too.
                    for (int i = 0; i < str.length; ++i) {
                        int xx = (getWidth() - Assets.thinFont.stringWidth(str[i]))/2;

                        Assets.thinFont.drawString(g, str[i], xx, yy);

                        yy += Assets.thinFont.lineHeight;
                    }
                } else if (dialogType == DIALOG_HELP_TEXT) {
                    // Help text starts 10 pixels inside the panel's top-left corner; the topic
                    // header is centred across the full canvas width.
                    int yy = py + 10;
                    int xx = px + 10;

                    // topic header
                    Assets.smallFont.drawCentered(g, helpTopics[helpCursor],
                                                 getWidth(), yy);

                    // The first text line starts below the header plus a 7-pixel gap, at py + 17 +
                    // the small font's line height.
                    yy += Assets.smallFont.lineHeight + 7;

                    // Draws at most linesPerPage lines from scrollOffset; the index check stops at
                    // the end of the text on a short last page.
                    for (int i = 0; i < linesPerPage; ++i) {
                        if ((i+scrollOffset) < wrappedHelpLines.length) {
                            Assets.thinFont.drawString(g,
                                                wrappedHelpLines[i+scrollOffset],
                                                xx, yy);
                            yy += Assets.thinFont.lineHeight;
                        }
                    }

                    // scrollbar
                    if (wrappedHelpLines.length > linesPerPage) {
                        // The track is exactly as tall as a full page of 18 text lines and is
                        // drawn only when the text is longer than one page.
                        int barHeight = Assets.thinFont.lineHeight * linesPerPage;

                        g.setColor(0xffffff);
                        // The 3-pixel white track sits 12 pixels in from the panel's right edge,
                        // level with the first text line.
                        g.fillRect(px + dialogWidth - 12, py + 17 + Assets.smallFont.lineHeight,
                                   3, barHeight);

                        g.setColor(0);
                        g.drawRect(px + dialogWidth - 12, py + 17 + Assets.smallFont.lineHeight,
                                   2, barHeight);

                        // Travel is the track height less the thumb height and a 3-pixel margin,
                        // and is how far the thumb can move down.
                        int offset = barHeight - 3 - scrollerImage.getHeight();

                        // Scaled by 10000 to keep the fraction in integer maths: with a travel of
                        // 200 and 30 lines there are 12 scrollable lines, 200*10000/12 is 166666,
                        // and at scrollOffset 6 that gives 999996/10000 = 99.
                        offset = (offset * 10000 / (wrappedHelpLines.length - linesPerPage))
                                 * scrollOffset / 10000;

                        // On the last page the thumb is set to the full travel so rounding cannot
                        // leave it short; in the example above, offset 12 would give 199 and
                        // becomes 200.
                        if (wrappedHelpLines.length - scrollOffset <= linesPerPage) {
                            offset = barHeight - 3 - scrollerImage.getHeight();
                        }

                        // The thumb is drawn 2 pixels left of the track and 2 pixels below the
                        // track's top.
                        g.drawImage(scrollerImage, px + dialogWidth - 14,
                                    py + 19 + Assets.smallFont.lineHeight
                                    + offset, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
        }
    }

    // stops help text scrolling
    public final void stopScroll() {
        // BaseCanvas calls this on every key release and on a release in the soft key strip, so
        // scrolling lasts only while a key is held.
        scrollDirection = 0;
    }

    /**
     * action is a game action such as UP or FIRE, or 0 from a touch; keyType is a SOFT_KEY_ value
     * or 0 for any other key.
     */
    public final void handleAction(int action, int keyType) {
        // A closing dialog takes no more keys, and neither does the screen behind it.
        if (dialogPhase == DIALOG_CLOSING) {
            return;
        }

        // check for dialog closing
        if (dialogPhase == DIALOG_OPENING) {
            // The right soft key closes every dialog kind with 5 steps; Settings.animEffectsOff is
            // not checked here, so closing always animates.
            if (keyType == SOFT_KEY_2) {
                 // start dialog closing anim
                 dialogPhase = DIALOG_CLOSING;
                 animationStep = 0; animationSteps = 5;
            } else if (keyType == SOFT_KEY_1) {
                 // Yes on the new game prompt clears the phase at once, with no closing animation,
                 // before the controller starts the game.
                 if (dialogType == DIALOG_CONFIRM_NEW) {
                     dialogPhase = 0;
                     midlet.startNewGame();
                 } else if (dialogType == DIALOG_CONFIRM_EXIT) {
                     midlet.exitGame();
                 }
            }

            // Whatever the key did above, the method returns here, so an open dialog keeps keys
            // away from the screen behind it; only a help dialog uses UP and DOWN.
            if (dialogType == DIALOG_HELP_TEXT) {
                // scroll help text
                if (action == UP) {
                    scrollDirection = -1;
                    return;
                } else if (action == DOWN) {
                    scrollDirection = 1;
                    return;
                } else {
                    return;
                }
            } else {
                return;
            }
        }

        // main menu
        if (state == STATE_MENU) {
            // A left soft key activates the item, and its game action is still checked below.
            if (keyType == SOFT_KEY_1) {
                activateSelection();
            }

            if (action == UP) {
                // Without an active game, Resume Game at index 1 is skipped: UP from Settings goes
                // to New Game and DOWN from New Game goes to Settings.
                if (menuCursor == 2 && !midlet.gameScreen.active) {
                    menuCursor = 0;
                    return;
                }

                // The cursor wraps at the length of whichever menu array is on screen.
                if (Platform.gmgEnabled) {
                    menuCursor = menuCursor == 0 ? (menuItemsWithStore.length-1) : menuCursor - 1;
                } else {
                    menuCursor = menuCursor == 0 ? (menuItems.length-1) : menuCursor - 1;
                }
            } else if (action == DOWN) {
                if (menuCursor == 0 && !midlet.gameScreen.active) {
                    menuCursor = 2;
                    return;
                }

                if (Platform.gmgEnabled) {
                    menuCursor = menuCursor == (menuItemsWithStore.length-1) ? 0 : menuCursor + 1;
                } else {
                    menuCursor = menuCursor == (menuItems.length-1) ? 0 : menuCursor + 1;
                }
            } else if (action == FIRE) {
                activateSelection();
            }
            // help menu
        } else if (state == STATE_HELP) {
            // The left soft key opens the highlighted topic; the right soft key goes back to the
            // main menu and leaves helpCursor as it is.
            if (keyType == SOFT_KEY_1) {
                activateSelection();
            } else if (keyType == SOFT_KEY_2) {
                state = STATE_MENU;
            }

            if (action == UP) {
                helpCursor = helpCursor == 0 ? helpTopics.length-1 : helpCursor - 1;
            } else if (action == DOWN) {
                helpCursor = helpCursor == helpTopics.length-1 ? 0 : helpCursor + 1;
            } else if (action == FIRE) {
                activateSelection();
            }
        } else if (state == STATE_SETTINGS) {
            // Checked before the game action, so a key with the SOFT_KEY_3 code leaves the screen
            // even if the device also maps it to FIRE.
            if (keyType == SOFT_KEY_1) {
                // change setting
                cycleSetting(settingCursor);
                return;
            } else if (keyType == SOFT_KEY_2
                       || keyType == SOFT_KEY_3) {
                // return to menu
                state = STATE_MENU;
                // The selections are applied before they are saved; if saving fails, the new
                // values stay in effect for this session.
                applySettings();
                saveSettings();
                return;
            }

            if (action == UP) {
                settingCursor = settingCursor == 0 ? settingNames.length-1 : settingCursor - 1;
            } else if (action == DOWN) {
                settingCursor = settingCursor == settingNames.length-1 ? 0 : settingCursor + 1;
            } else if (action == FIRE) {
                cycleSetting(settingCursor);
            }
        }
    }

    /**
     * Acts on the highlighted item of the current screen. Each dialog starts in the opening phase
     * with 5 steps, or already fully open when Settings.animEffectsOff is set.
     */
    private void activateSelection() {
        // item is the menu index; the store entry is handled first, and items below it are
        // renumbered to the plain menu's indices.
        if (state == STATE_MENU) {
            int item = menuCursor;

            if (Platform.gmgEnabled) {
                if (item == storeMenuIndex) {
                    // If the store request throws, an error dialog showing Platform.connectionErrorText
                    // is opened instead.
                    try {
                        // In MIDP, a true result means the application must exit before the
                        // request is served, so the game exits unless Platform.ignoreExitRequest
                        // is set.
                        if (midlet.midlet.
                                platformRequest(Platform.gmgUrl)) {
                            // close game if needed
                            if (!Platform.ignoreExitRequest) {
                                midlet.exitGame();
                            }
                        }
                    } catch (Exception e) {
                        // display error
                        dialogPhase = DIALOG_OPENING;
                        dialogType = DIALOG_ERROR;
                        animationStep = 0;
                        animationSteps = 5;

                        dialogWidth = 200;
                        dialogHeight = 140;

                        if (Settings.animEffectsOff) {
                            animationStep = animationSteps;
                        }
                    }

                    return;
                } else if (item > storeMenuIndex) {
                    // Example: with the store on, cursor 4 (Help) becomes item 3 and reaches the
                    // help case.
                    --item;
                }
            }

            // Cases 0 to 5 follow the order of menuItems: new game, resume, settings, help, about,
            // exit.
            switch (item) {
                // new game
                case 0:
                    // check if already an active game
                    if (midlet.gameScreen.active) {
                        // confirm replacing game
                        dialogPhase = DIALOG_OPENING;
                        // A confirmation is shown only when a game is in progress, since starting
                        // a new one resets it; otherwise the game starts at once.
                        dialogType = DIALOG_CONFIRM_NEW;
                        animationStep = 0;
                        animationSteps = 5;

                        dialogWidth = 200;
                        dialogHeight = 140;

                        if (Settings.animEffectsOff) {
                            animationStep = animationSteps;
                        }
                    } else {
                        // start new game
                        midlet.startNewGame();
                    }

                    break;
                    // resume game
                case 1:
                    // check if already an active game
                    if (midlet.gameScreen.active) {
                        // With no active game, Resume does nothing.
                        midlet.resumeGame();
                    }

                    break;
                    // settings
                case 2:
                    // Entering settings always highlights the first row.
                    settingCursor = 0;

                    state = STATE_SETTINGS;

                    break;
                    // help
                case 3:
                    // Entering help always highlights the first topic.
                    helpCursor = 0;

                    state = STATE_HELP;

                    break;
                    // about
                case 4:
                    // display about
                    dialogPhase = DIALOG_OPENING;
                    dialogType = DIALOG_INFO;
                    animationStep = 0;
                    animationSteps = 5;

                    dialogWidth = 200;
                    dialogHeight = 140;

                    if (Settings.animEffectsOff) {
                        animationStep = animationSteps;
                    }

                    break;
                    // exit game
                case 5:
                    // check if still animating
                    if (midlet.gameScreen.isAnimating()) {
                        // The exit prompt is shown only while the game screen reports it is
                        // animating; otherwise the game exits with no prompt.
                        dialogPhase = DIALOG_OPENING;
                        dialogType = DIALOG_CONFIRM_EXIT;
                        animationStep = 0;
                        animationSteps = 5;

                        dialogWidth = 200;
                        dialogHeight = 140;

                        if (Settings.animEffectsOff) {
                            animationStep = animationSteps;
                        }
                    } else {
                        midlet.exitGame();
                    }

                    break;
            }
        } else if (state == STATE_HELP) {
            // The help dialog is larger than the others, 220 by 280, and its text is wrapped to
            // 190 pixels.
            dialogWidth = 220;
            dialogHeight = 280;

            wrappedHelpLines =
                Assets.thinFont.wrapText(helpTexts[helpCursor],
                                         dialogWidth-30);

            // Each topic opens at its first line, whatever offset the last topic was left at.
            scrollOffset = 0;

            // display help text
            dialogPhase = DIALOG_OPENING;
            dialogType = DIALOG_HELP_TEXT;

            animationStep = 0;
            animationSteps = 5;

            if (Settings.animEffectsOff) {
                animationStep = animationSteps;
            }
        }
    }

    // cycles through setting value
    private void cycleSetting(int setting) {
        // Moves the selection one step and wraps to 0 after the last option: coin value at index 7
        // ($250) goes back to 0 ($1).
        if (setting == 0) {
            // simple sound on/off options
            if (Settings.volumeSupport) {
                // The sound row wraps after 2 options when volumes are not offered and after 4
                // when they are.
                if (settingSelections[setting] == onOffOptions.length-1) {
                    settingSelections[setting] = 0;
                } else {
                    ++settingSelections[setting];
                }

                return;
            } else {
                if (settingSelections[setting] == soundOptions.length-1) {
                    settingSelections[setting] = 0;
                } else {
                    ++settingSelections[setting];
                }

                return;
            }
        } else {
            // Settings 1 to 5 wrap at the length of their own row of settingOptions.
            if (settingSelections[setting] == settingOptions[setting].length-1) {
                settingSelections[setting] = 0;
            } else {
                ++settingSelections[setting];
            }
        }
    }

    // applies the current settings
    private void applySettings() {
        // hints
        Assets.showHints = settingSelections[1] == 0;

        // double or nothing
        Assets.doubleUpEnabled = settingSelections[2] == 0;

        // perfect play warning
        Assets.perfectPlayCheck = settingSelections[3] == 0;

        // starting cash
        Assets.startingCredits = cashOptions[settingSelections[4]];

        // coin value
        Assets.defaultMultiplier = coinValues[settingSelections[5]];

        // With volumeSupport set, the sound row is a plain on/off switch; otherwise its index
        // picks a volume from soundVolumes, which also sets Assets.volumeLevel and calls
        // Assets.setVolume.
        if (Settings.volumeSupport) {
            // sound enabled
            Assets.soundsOn = settingSelections[0] == 0;
        } else {
            // sound volume
            Assets.volumeLevel = soundVolumes[settingSelections[0]];

            // sound enabled
            Assets.soundsOn = !(Assets.volumeLevel == 0);

            Assets.setVolume(Assets.volumeLevel);
        }
    }

    // loads saved settings
    public final void loadSettings() {
        // With no record, the defaults in settingSelections are kept and still applied; if reading
        // throws partway, entries already read stay replaced and applySettings is skipped.
        try {
            // The record name has to match the one saveSettings writes.
            if (RecordStorage.recordExists("settings")) {
                DataInputStream stream = new
                DataInputStream(new ByteArrayInputStream(
                                    RecordStorage.loadRecord("settings")));

                // Reads the ints in the same order saveSettings writes them, one per setting.
                for (int i = 0 ; i < settingSelections.length; ++i) {
                    settingSelections[i] = stream.readInt();
                }
            }

            // apply settings
            applySettings();
            // file not found
        } catch (Exception e) {
        }
    }

    // saves current settings
    private void saveSettings() {
        // Writes the six selections as 4-byte big-endian ints, 24 bytes in all, and ignores any
        // failure.
        try {
            // save settings to storage
            ByteArrayOutputStream record = new
            ByteArrayOutputStream();

            DataOutputStream stream = new DataOutputStream(record);

            // The array order is the record layout, so adding or moving a setting changes what
            // older records load into.
            for (int i = 0 ; i < settingSelections.length; ++i) {
                stream.writeInt(settingSelections[i]);
            }

            // write save data
            RecordStorage.saveRecord(record.toByteArray(),"settings");
            // unable to save
        } catch (Exception e) {
        }
    }
}
