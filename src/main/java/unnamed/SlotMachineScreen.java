/*
 * Draws and drives the slots title screen: a main menu or a help topic list under the title image,
 * with a modal dialog that can be laid over either. Key and pointer input arrive through
 * handleAction, onCanvasPressed and pointerDragged. Each tick, update advances the dialog's grow
 * or shrink animation, the help scroll and the bobbing hands. renderContent draws whatever the
 * shared mode, overlayState, dialog and animation fields describe. loadResources must run before
 * rendering. The sound choice is read and written through RecordStorage and applied to Assets2 by
 * applySoundSetting.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title screen of the slots game: main menu, help topics and the pop-up dialogs
 * (info, new game, machine type, exit and connection error).
 */
public final class SlotMachineScreen extends BaseCanvas {
    private Image titleImage;
    private GameMidlet midlet;
    /**
     * Five mesh frames indexed by meshFrame 0 to 4; they are loaded only while alpha effects are
     * on, otherwise rendering tiles Assets2.meshImage instead.
     */
    private Image[] meshAlphaFrames = new Image[5];

    /**
     * mode picks what is drawn under any dialog: 0 is the main menu and 2 is the help topic list.
     */
    private int MODE_MAIN = 0;
    private int MODE_HELP = 2;
    private int mode = MODE_MAIN;

    private int soundIndex = 0;

    /**
     * At most visibleLines help lines are drawn at once, starting at scrollOffset; scrollDirection
     * is -1, 0 or 1 and moves the offset by one line per update for as long as it stays set.
     */
    private int visibleLines = 18;
    private int scrollOffset = 0;
    private int scrollDirection = 0;
    private String helpLines[] = null;

    /**
     * menuIndex indexes the drawn menu array; when Platform.gmgEnabled, row 3 is the extra entry
     * and activateSelection shifts higher rows down by one.
     */
    public int menuIndex = 0;
    public int helpIndex = 0;

    /**
     * overlayState is 0 with no dialog, OVERLAY_OPENING while a dialog grows or stays shown, and
     * OVERLAY_CLOSING while it shrinks away.
     */
    private int OVERLAY_OPENING = 1;
    private int OVERLAY_CLOSING = 2;
    private int overlayState = 0;

    /**
     * Dialog codes run 0 to 5; an open overlay with DIALOG_NONE still shows a dialog, the about
     * text.
     */
    private int DIALOG_NONE = 0;
    private int DIALOG_NEW_GAME = DIALOG_NONE+1;
    private int DIALOG_HELP = DIALOG_NEW_GAME+1;
    private int DIALOG_EXIT = DIALOG_HELP+1;
    private int DIALOG_ERROR = DIALOG_EXIT+1;
    private int DIALOG_MACHINE_TYPE = DIALOG_ERROR+1;
    private int dialog = DIALOG_NONE;
    /**
     * Target dialog size, used both for the grow and shrink animation and for the final layout.
     */
    private int dialogWidth = 0;
    private int dialogHeight = 0;

    /**
     * animFrame counts up to animFrames; meshFrame -1 draws no mesh and 4 is the last mesh frame.
     */
    private int animFrames = 0;
    private int animFrame = 0;
    private int meshFrame = -1;

    private Image handLeftImage;
    private Image handRightImage;

    /**
     * handOffset swings between 0 and 6 pixels and pushes the machine type hands outward.
     */
    private int handOffset = 0;
    private boolean handMovingOut = true;

    /**
     * machineType is only ever 0 or 1 and indexes both TextStrings.gameStyles and
     * TextStrings.helpTexts.
     */
    private int machineType = 0;
    private String machineTypeLines[];

    /**
     * -1 means no drag is under way; only a press inside the help dialog sets it.
     */
    public int pointerStartY = -1;

    public SlotMachineScreen(GameMidlet m) {
        midlet = m;
    }

    public final void loadResources() {
        titleImage = Assets2.loadSlotImage("/title.png");
        handLeftImage = Assets2.loadSlotImage("/hand_small_left.png");
        handRightImage = Assets2.loadSlotImage("/hand_small_right.png");

        if (!Settings.alphaEffectsOff) {
            for(int i=0; i<5; i++) {
                meshAlphaFrames[i] = Assets2.loadImage("/mesh_alpha"+i+".png");
            }
        }

        // Wraps the description of the current machine type to 160 pixels; the machine type dialog
        // reads machineTypeLines.length, so this must run before that dialog is drawn.
        machineTypeLines = Assets2.komikThinFont.wrapText(TextStrings.helpTexts[machineType], 160);
    }

    public final void unloadResources() {
        titleImage = null;
        machineTypeLines = null;
        handRightImage = null;
        handLeftImage = null;

        if (!Settings.alphaEffectsOff) {
            for(int i=0; i<5; i++) {
                meshAlphaFrames[i] = null;
            }
        }

        // Asks for a collection once the image references have been dropped.
        System.gc();
    }

    public final void update() {
        // Example with animFrames 5: on opening, animFrame runs 1 to 5 over five ticks while
        // meshFrame climbs from -1 to 4. On closing, meshFrame falls toward -1, and on the tick
        // animFrame reaches 5 the overlay is cleared.
        if ((animFrame < animFrames)) {
            animFrame++;

            if (overlayState == OVERLAY_CLOSING) {
                if (meshFrame > -1) {
                    meshFrame--;
                }
            } else {
                if (meshFrame < 4) {
                    meshFrame++;
                }
            }

            if (animFrame == animFrames && overlayState == OVERLAY_CLOSING) {
                overlayState = 0;
                meshFrame = -1;
            }
        } else if (overlayState == OVERLAY_OPENING) {
            // A dialog opened with animations skipped starts at its last frame, as does the mesh.
            meshFrame = 4;
        }

        // Scrolling stops at the end of the text: with 30 lines and 18 visible, the offset halts
        // at 12. scrollDirection is only set while the help dialog is open, after helpLines has
        // been filled.
        if (scrollDirection == 1) {
            if (scrollOffset + visibleLines < helpLines.length) {
                scrollOffset++;
            }
        } else if (scrollDirection == -1) {
            if (scrollOffset > 0) {
                scrollOffset--;
            }
        }

        // Ping-pongs the offset 1, 2 … 6 and then back down to 0, one pixel per tick.
        if (handMovingOut) {
            handOffset++;

            if (handOffset == 6) {
                handMovingOut = false;
            }
        } else {
            handOffset--;

            if (handOffset == 0) {
                handMovingOut = true;
            }
        }
    }

    public final void renderContent(Graphics g, int width, int height) {
        g.drawImage(Assets2.backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        g.drawImage(titleImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        if (mode == MODE_MAIN) {
            int drawMenuX = 0;
            // Rows start at y 110 and step by lineHeight+5; onCanvasPressed hit-tests the same
            // layout, so both places must change together.
            int drawMenuY = 110;

            if (Platform.gmgEnabled) {
                for (int i = 0; i < TextStrings.mainMenuWithPlayMore.length; i++) {
                    String text = TextStrings.mainMenuWithPlayMore[i];

                    // Row 2 carries the current sound option after its label, and row 3 shows
                    // Platform.gmgLabel in place of its array text.
                    if (i == 2) {
                        if (Settings.volumeSupport) {
                            text += " "+TextStrings.onOffOptions[soundIndex];
                        } else {
                            text += " "+TextStrings.soundOptions[soundIndex];
                        }
                    } else if (i == 3) {
                        text = Platform.gmgLabel;
                    }

                    // Centres the row: for a width of 240 and a text 100 pixels wide, x is 70.
                    drawMenuX = (width - Assets2.komikFont.stringWidth(text)) >> 1;

                    if (i == menuIndex) {
                        // Add a shadow
                        Assets2.komikFont.drawString(g, text, drawMenuX+1, drawMenuY+1);
                        Assets2.komikFont.drawString(g, text, drawMenuX, drawMenuY);
                    } else {
                        Assets2.komikDisabledFont.drawString(g, text, drawMenuX, drawMenuY);
                    }

                    drawMenuY += Assets2.komikFont.lineHeight+5;
                }
            } else {
                for (int i = 0; i < TextStrings.mainMenuItems.length; i++) {
                    String text = TextStrings.mainMenuItems[i];

                    if (i == 2) {
                        if (Settings.volumeSupport) {
                            text += " "+TextStrings.onOffOptions[soundIndex];
                        } else {
                            text += " "+TextStrings.soundOptions[soundIndex];
                        }
                    }

                    drawMenuX = (width - Assets2.komikFont.stringWidth(text)) >> 1;

                    if (i == menuIndex) {
                        // Add a shadow
                        Assets2.komikFont.drawString(g, text, drawMenuX+1, drawMenuY+1);
                        Assets2.komikFont.drawString(g, text, drawMenuX, drawMenuY);
                    } else {
                        Assets2.komikDisabledFont.drawString(g, text, drawMenuX, drawMenuY);
                    }

                    drawMenuY += Assets2.komikFont.lineHeight+5;
                }
            }

            // The select label is drawn only without a dialog, since each dialog draws its own
            // soft key labels.
            if (overlayState == 0) {
                Assets2.drawLeftText(g, TextStrings.labelSelect);
            }
        } else if (mode == MODE_HELP) {
            int drawMenuX = 0;
            int drawMenuY = 110;

            for (int i=0; i < TextStrings.helpTopics.length; i++) {
                String text = TextStrings.helpTopics[i];

                drawMenuX = (width - Assets2.komikFont.stringWidth(text)) >> 1;

                if (i == helpIndex) {
                    // Add a shadow
                    Assets2.komikFont.drawString(g, text, drawMenuX+1, drawMenuY+1);
                    Assets2.komikFont.drawString(g, text, drawMenuX, drawMenuY);
                } else {
                    Assets2.komikDisabledFont.drawString(g, text, drawMenuX, drawMenuY);
                }

                drawMenuY += Assets2.komikFont.lineHeight+5;
            }

            if (overlayState == 0) {
                Assets2.drawLeftText(g, TextStrings.labelSelect);
                Assets2.drawRightText(g, TextStrings.labelBack);
            }
        }

        // Tiles the mesh over the whole screen in 48 by 64 steps; with alpha effects on, the frame
        // follows meshFrame and nothing is drawn while it is -1.
        if (overlayState > 0) {
            if (!Settings.alphaEffectsOff) {
                if (meshFrame >= 0) {
                    for(int x=0; x < width; x+=48) {
                        for(int y=0; y < height; y+=64) {
                            g.drawImage(meshAlphaFrames[meshFrame], x, y, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
            } else {
                for(int x=0; x < width; x+=48) {
                    for(int y=0; y < height; y+=64) {
                        g.drawImage(Assets2.meshImage, x, y, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }


            // While animating, only the box is drawn and the method returns, so the text appears
            // once the box is full size. Each frame adds dialogWidth/animFrames: at 200 by 140 and
            // frame 3, the box is 120 by 84.
            if ((animFrame < animFrames)) {
                if (overlayState == OVERLAY_OPENING) {
                    DrawUtil.drawAnchoredTiledBox(g, width >> 1,
                        height >> 1,
                        animFrame * (dialogWidth/animFrames), animFrame * (dialogHeight/animFrames),
                        Graphics.HCENTER | Graphics.VCENTER, null);
                } else if (overlayState == OVERLAY_CLOSING) {
                    DrawUtil.drawAnchoredTiledBox(g, width >> 1,
                        height >> 1,
                        (animFrames-animFrame) * (dialogWidth/animFrames), (animFrames-animFrame) * (dialogHeight/animFrames),
                        Graphics.HCENTER | Graphics.VCENTER, null);
                }

                return;
            }

            // Top-left corner that centres the full-size box on the screen.
            int dialogX = (width - dialogWidth) >> 1;
            int dialogY = (height - dialogHeight) >> 1;

            DrawUtil.drawAnchoredTiledBox(g, dialogX, dialogY, dialogWidth, dialogHeight, Graphics.LEFT | Graphics.TOP, null);

            String lines[] = null;
            int dialogTextX = 0;
            int dialogTextY = 0;

            // Each text is wrapped to the box width less 16 pixels on every frame; the help and
            // machine type dialogs set only their soft key labels here and lay out their own text
            // below.
            if (dialog == DIALOG_NONE) {
                lines = Assets2.komikThinFont.wrapText(TextStrings.aboutText, dialogWidth-16);
                Assets2.drawRightText(g, TextStrings.labelOk);
            } else if (dialog == DIALOG_NEW_GAME) {
                lines = Assets2.komikThinFont.wrapText("Start New Game?\n\nWarning: This will reset any winnings you have obtained in your current game.", dialogWidth-16);
                Assets2.drawRightText(g, TextStrings.labelNo);
                Assets2.drawLeftText(g, TextStrings.labelYes);
            } else if (dialog == DIALOG_HELP) {
                Assets2.drawRightText(g, TextStrings.labelBack);
            } else if (dialog == DIALOG_EXIT) {
                lines = Assets2.komikThinFont.wrapText("Are you sure you want to exit?\n\nNote. Any bets still on the table (that cannot be removed) will be lost.", dialogWidth-16);
                Assets2.drawRightText(g, TextStrings.labelNo);
                Assets2.drawLeftText(g, TextStrings.labelYes);
            } else if (dialog == DIALOG_ERROR) {
                lines = Assets2.komikThinFont.wrapText("Sorry, there was a connection problem.\n\nPlease check your network settings or contact your service provider.", dialogWidth-16);
                Assets2.drawRightText(g, TextStrings.labelOk);
            } else if (dialog == DIALOG_MACHINE_TYPE) {
                Assets2.drawRightText(g, TextStrings.labelBack);
                Assets2.drawLeftText(g, TextStrings.labelSelect);
            }

            String text = null;

            if (dialog == DIALOG_MACHINE_TYPE) {
                // Heading 10 pixels below the box top, then the style name in the larger font,
                // with the description lines centred below it.
                dialogTextY = dialogY + 10;

                text = "Select Machine Type";

                dialogTextX = (width - Assets2.komikThinFont.stringWidth(text)) / 2;

                Assets2.komikThinFont.drawString(g, text, dialogTextX, dialogTextY);

                dialogTextY += Assets2.komikThinFont.lineHeight+10;

                text = TextStrings.gameStyles[machineType];

                dialogTextX = (width - Assets2.komikFont.stringWidth(text)) / 2;

                Assets2.komikFont.drawString(g, text, dialogTextX, dialogTextY);

                int handY = dialogTextY+1;
                int handLeftX = dialogTextX;
                int handRightX = dialogTextX;

                // Each hand sits 10 pixels outside an edge of the style name, then moves out by
                // handOffset so the pair bobs apart and together.
                handLeftX -= handLeftImage.getWidth() + 10;
                handRightX += Assets2.komikFont.stringWidth(TextStrings.gameStyles[machineType]) + 10;

                handLeftX -= handOffset;
                handRightX += handOffset;

                g.drawImage(handLeftImage, handLeftX, handY, Graphics.LEFT | Graphics.TOP);
                g.drawImage(handRightImage, handRightX, handY, Graphics.LEFT | Graphics.TOP);

                dialogTextY += Assets2.komikFont.lineHeight+10;

                for (int i=0; i<machineTypeLines.length; i++) {
                    text = machineTypeLines[i];

                    dialogTextX = (width - Assets2.komikThinFont.stringWidth(text)) / 2;

                    Assets2.komikThinFont.drawString(g, text, dialogTextX, dialogTextY);

                    dialogTextY += Assets2.komikThinFont.lineHeight;
                }
            } else if (dialog == DIALOG_HELP) {
                // The topic title is centred across the whole canvas, while body lines are
                // left-aligned 10 pixels inside the box.
                dialogTextY = dialogY + 10;
                dialogTextX = dialogX + 10;

                Assets2.komikFont.drawCentered(g, TextStrings.helpTopics[helpIndex], getWidth(), dialogTextY);

                dialogTextY += Assets2.komikFont.lineHeight+7;

                if (helpLines != null) {
                    // Draws up to visibleLines lines from scrollOffset, stopping early at the end
                    // of the text.
                    for (int i=0; i < visibleLines && i+scrollOffset < helpLines.length; i++) {
                        text = helpLines[i + scrollOffset];

                        Assets2.komikThinFont.drawString(g, text, dialogTextX, dialogTextY);

                        dialogTextY += Assets2.komikThinFont.lineHeight;
                    }
                }

                // A scrollbar is shown only when the text is longer than the visible window; its
                // track is exactly as tall as those lines.
                if (helpLines.length > visibleLines) {
                    int scrollbarHeight = visibleLines*Assets2.komikThinFont.lineHeight;
                    // Draw the scrollbar.
                    g.setColor(0xFFFFFF);
                    g.fillRect(dialogX+dialogWidth-12, dialogY+17+Assets2.komikFont.lineHeight, 3, scrollbarHeight);
                    g.setColor(0x000000);
                    g.drawRect(dialogX+dialogWidth-12, dialogY+17+Assets2.komikFont.lineHeight, 2, scrollbarHeight);

                    // maxY is how far the thumb can travel inside the track.
                    int maxY = scrollbarHeight-3-Assets2.scrollerImage.getHeight();
                    int drawScrollerY;

                    // Scales by 10000 to keep the fraction in integer math: with maxY 200, 30
                    // lines, 18 visible and offset 6, the thumb sits at 99. Once the offset
                    // reaches its end (30-12 is not above 18), the thumb is pinned at maxY.
                    if ((helpLines.length - scrollOffset) > (visibleLines)) {
                        drawScrollerY = (maxY*10000)/(helpLines.length-visibleLines)*scrollOffset/10000;
                    } else {
                        drawScrollerY = maxY;
                    }

                    g.drawImage(Assets2.scrollerImage, dialogX+dialogWidth-14, dialogY+19+Assets2.komikFont.lineHeight+ drawScrollerY, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                // Centres the whole block of lines vertically: y is (height minus lines times
                // lineHeight)/2, and each line is centred horizontally.
                dialogTextY = (height - (lines.length * Assets2.komikThinFont.lineHeight)) >> 1;

                for (int i=0; i<lines.length; i++) {
                    text = lines[i];

                    dialogTextX = (width - Assets2.komikThinFont.stringWidth(text)) >> 1;

                    Assets2.komikThinFont.drawString(g, text, dialogTextX, dialogTextY);

                    dialogTextY += Assets2.komikThinFont.lineHeight;
                }
            }
        }
    }

    public final void stopScroll() {
        // Clears the scroll so update stops moving the help text.
        scrollDirection = 0;
    }

    // action is a game action; type is SOFT_KEY_1 for the left soft key and SOFT_KEY_2 for the right.
    public final void handleAction(int action, int type) {
        // OVERLAY_OPENING stays set for as long as a dialog is showing, not just during its
        // animation. So it means "a dialog is on screen", and key input goes to the dialog instead
        // of the menu. A closing dialog takes no more keys, and neither does the menu behind it.
        if (overlayState == OVERLAY_CLOSING) {
            return;
        }
        if (overlayState == OVERLAY_OPENING) {
            // The right soft key closes any dialog: at once when animations are off, otherwise
            // through a five-frame shrink.
            if (type == SOFT_KEY_2) {
                if (Settings.animEffectsOff) {
                    overlayState = 0;
                    return;
                }

                overlayState = OVERLAY_CLOSING;

                animFrame = 0;
                animFrames = 5;
            } else if (type == SOFT_KEY_1) {
                // Confirming a new game goes straight to the machine type dialog, with the same
                // open state but the animation restarted so the box grows again.
                if (dialog == DIALOG_NEW_GAME) {
                    overlayState = OVERLAY_OPENING;

                    dialog = DIALOG_MACHINE_TYPE;
                    animFrame = 0;
                    animFrames = 5;
                    dialogWidth = 200;
                    dialogHeight = 140;

                    if (Settings.animEffectsOff) {
                        animFrame = animFrames;
                        return;
                    }
                } else if (dialog == DIALOG_MACHINE_TYPE) {
                    // The overlay is cleared before the game resumes, so the screen comes back
                    // without the dialog.
                    overlayState = 0;

                    // Machine type 1 turns on Assets2.casinoMachines and type 0 turns it off. This flag
                    // is set before the new game starts.
                    if (machineType == 1) {
                        Assets2.casinoMachines = true;
                    } else {
                        Assets2.casinoMachines = false;
                    }

                    midlet.resumeGame();
                } else if (dialog == DIALOG_EXIT) {
                    midlet.exitApp();
                }
            } else {
                // Other keys: in help, UP and DOWN start a scroll that lasts until stopScroll or
                // release; in machine type, LEFT and RIGHT flip between the two types and rewrap
                // the description, and FIRE confirms like the left soft key.
                if (dialog == DIALOG_HELP) {
                    if (action == Canvas.UP) {
                        scrollDirection = -1;
                    } else if (action == Canvas.DOWN) {
                        scrollDirection = 1;
                    }
                } else if (dialog == DIALOG_MACHINE_TYPE) {
                    if (action == Canvas.LEFT) {
                        machineType = (machineType == 0) ? 1 : 0;
                        machineTypeLines = Assets2.komikThinFont.wrapText(TextStrings.helpTexts[machineType], 160);
                    } else if (action == Canvas.FIRE) {
                        overlayState = 0;

                        if (machineType == 1) {
                            Assets2.casinoMachines = true;
                        } else {
                            Assets2.casinoMachines = false;
                        }

                        midlet.resumeGame();
                    } else if (action == Canvas.RIGHT) {
                        machineType = (machineType == 0) ? 1 : 0;
                        machineTypeLines = Assets2.komikThinFont.wrapText(TextStrings.helpTexts[machineType], 160);
                    }
                }
            }
        } else {
            if (mode == MODE_MAIN) {
                if (type == SOFT_KEY_1) {
                    activateSelection();
                } else {
                    if (action == Canvas.UP) {
                        // While canResume is false, menu navigation jumps between items 0 and
                        // 2 and skips item 1 (Continue).
                        if (menuIndex == 2 && !midlet.slotScreen.canResume()) {
                            menuIndex = 0;

                            return;
                        }

                        // Wraps at the ends: with six items, UP on row 0 goes to row 5.
                        if (Platform.gmgEnabled) {
                            menuIndex = (menuIndex == 0) ? TextStrings.mainMenuWithPlayMore.length - 1
                                                        : menuIndex - 1;
                        } else {
                            menuIndex = (menuIndex == 0) ? TextStrings.mainMenuItems.length - 1
                                                        : menuIndex - 1;
                        }
                    } else if (action == Canvas.DOWN) {
                        if (menuIndex == 0 && !midlet.slotScreen.canResume()) {
                            menuIndex = 2;

                            return;
                        }

                        if (Platform.gmgEnabled) {
                            menuIndex = (menuIndex == TextStrings.mainMenuWithPlayMore.length - 1) ? 0
                                                                              : menuIndex + 1;
                        } else {
                            menuIndex = (menuIndex == TextStrings.mainMenuItems.length - 1) ? 0
                                                                              : menuIndex + 1;
                        }
                    } else if (action == Canvas.LEFT) {
                        // LEFT steps the sound option backward with wraparound; RIGHT reaches
                        // activateSelection, which steps it forward.
                        if (menuIndex == 2) {
                            if (Settings.volumeSupport) {
                                if (soundIndex == 0) {
                                    soundIndex = TextStrings.onOffOptions.length-1;
                                } else {
                                    soundIndex--;
                                }
                            } else {
                                if (soundIndex == 0) {
                                    soundIndex = TextStrings.soundOptions.length-1;
                                } else {
                                    soundIndex--;
                                }
                            }
                            applySoundSetting();
                        }
                    } else if (action == Canvas.RIGHT) {
                        if (menuIndex == 2) {
                            activateSelection();
                        }
                    }  else if (action == Canvas.FIRE) {
                        activateSelection();
                    }
                }
            } else if (mode == MODE_HELP) {
                // In help mode the right soft key returns to the main menu, and the left soft key
                // or FIRE opens the selected topic.
                if (type == SOFT_KEY_1) {
                    activateSelection();
                } else {
                    if (type == SOFT_KEY_2) {
                        mode = MODE_MAIN;
                    } else if (action == Canvas.UP) {
                        helpIndex = (helpIndex == 0) ? TextStrings.helpTopics.length-1
                                                         : helpIndex - 1;
                    } else if (action == Canvas.DOWN) {
                        helpIndex = (helpIndex == TextStrings.helpTopics.length-1) ? 0
                                                           : helpIndex + 1;
                    }  else if (action == Canvas.FIRE) {
                        activateSelection();
                    }
                }
            }
        }
    }

    private void activateSelection() {
        if (mode == MODE_MAIN) {
            int option = menuIndex;

            // Row 3 opens Platform.gmgUrl; rows above it drop by one so the switch cases keep the
            // plain menu order, e.g. row 4 becomes case 3 (How to play).
            if (Platform.gmgEnabled) {
                if (option == 3) {
                    // Open the in-phone 'store'.
                    try {
                        // In MIDP, platformRequest returns true when the MIDlet must exit before
                        // the request can be carried out.
                        boolean exitApp = midlet.midlet.platformRequest(Platform.gmgUrl);

                        if (exitApp && !Platform.ignoreExitRequest) {
                            midlet.exitApp();
                        }
                    } catch (Exception ce) {
                        overlayState = OVERLAY_OPENING;

                        dialog = DIALOG_ERROR;
                        animFrame = 0;
                        animFrames = 5;
                        dialogWidth = 200;
                        dialogHeight = 140;

                        if (Settings.animEffectsOff) {
                            animFrame = animFrames;
                        }
                    }

                    return;
                } else if (option > 3) {
                    option--;
                }
            }

            switch(option) {
                case 0: // New Game
                    // With a game in progress, the player first confirms the loss of winnings;
                    // otherwise the machine type choice opens directly.
                    if (midlet.slotScreen.isActive()) {
                        overlayState = OVERLAY_OPENING;

                        dialog = DIALOG_NEW_GAME;
                        animFrame = 0;
                        animFrames = 5;
                        dialogWidth = 200;
                        dialogHeight = 140;

                        if (Settings.animEffectsOff) {
                            animFrame = animFrames;
                            return;
                        }
                    } else {
                        overlayState = OVERLAY_OPENING;

                        dialog = DIALOG_MACHINE_TYPE;
                        animFrame = 0;
                        animFrames = 5;
                        dialogWidth = 200;
                        dialogHeight = 140;

                        if (Settings.animEffectsOff) {
                            animFrame = animFrames;
                            return;
                        }
                    }
                    break;
                case 1: // Continue
                    // Continue does nothing while no game can be resumed.
                    if (midlet.slotScreen.canResume()) {
                        midlet.showGame();
                    }
                    break;
                case 2: // Sound
                    // Steps the sound option forward with wraparound and applies it at once.
                    if (Settings.volumeSupport) {
                        if (soundIndex == TextStrings.onOffOptions.length-1) {
                            soundIndex = 0;
                        } else {
                            soundIndex++;
                        }
                    } else {
                        if (soundIndex == TextStrings.soundOptions.length-1) {
                            soundIndex = 0;
                        } else {
                            soundIndex++;
                        }
                    }

                    applySoundSetting();

                    break;
                case 3: // How to play
                    // Each visit to help starts on the first topic.
                    helpIndex = 0;
                    mode = MODE_HELP;
                    break;
                case 4: // About
                    overlayState = OVERLAY_OPENING;

                    dialog = DIALOG_NONE;
                    animFrame = 0;
                    animFrames = 5;
                    dialogWidth = 200;
                    dialogHeight = 140;

                    if (Settings.animEffectsOff) {
                        animFrame = animFrames;
                        return;
                    }
                    break;
                case 5: // Quit
                    midlet.exitApp();
                    break;
            }
        } else if (mode == MODE_HELP) {
            // Help topics use a larger 220 by 280 box. loadText adds "/slots", so topic n is read
            // from "/slots/help/help" plus n plus ".txt", then wrapped 30 pixels narrower than the
            // box to leave room for the scrollbar.
            dialogWidth = 220;
            dialogHeight = 280;

            String helpText = loadText("/help/help"+helpIndex+".txt");

            helpLines = Assets2.komikThinFont.wrapText(helpText+"\n", dialogWidth-30);

            // A newly opened topic starts at the top with no scroll pending.
            scrollOffset = 0;
            scrollDirection = 0;

            overlayState = OVERLAY_OPENING;
            dialog = DIALOG_HELP;
            animFrame = 0;
            animFrames = 5;

            if (Settings.animEffectsOff) {
                animFrame = animFrames;
                return;
            }
        }
    }

    private void applySoundSetting() {
        if (Settings.volumeSupport) {
            // With the on and off choices only "On" plays sound. Otherwise a volume of zero mutes,
            // and any other value becomes the volume level.
            Assets2.soundsOn = soundIndex == 0;
        } else {
            // A zero entry only mutes, so the previous volumeLevel is kept until a nonzero entry
            // is chosen.
            if (TextStrings.soundVolumes[soundIndex] == 0) {
                Assets2.soundsOn = false;
            } else {
                Assets2.soundsOn = true;
                Assets2.volumeLevel = TextStrings.soundVolumes[soundIndex];
                Assets2.setSoundVolume(Assets2.volumeLevel);
            }
        }
    }

    public final void loadSettings() {
        try {
            // Reads the stored option index when present; the setting is applied either way, so
            // with no record the default index 0 takes effect. Any exception is dropped, leaving
            // soundIndex as it was.
            if (RecordStorage.recordExists("slots_sound")) {
                soundIndex = RecordStorage.bytesToInt(RecordStorage.loadRecord("slots_sound"));
            }

            applySoundSetting();
        } catch (Exception ex) {
        }
    }

    public final void saveSettings() {
        try {
            // Stores the option index under the same "slots_sound" key that loadSettings reads;
            // failures are ignored.
            RecordStorage.saveInt(soundIndex, "slots_sound");
        } catch (Exception ex) {
        }
    }

    private String loadText(String file) {
        // A null name yields an empty string.
        if (file == null) {
            return "";
        }

        StringBuffer fileText = new StringBuffer();

        try {
            int ch;
            InputStream is = null;

            // Reads the resource one byte at a time and casts each byte to a char, so only
            // single-byte characters come through as written. A missing resource returns an empty
            // string, and on an error the text read so far is returned.
            if ((is = (getClass().getResourceAsStream("/slots"+file))) != null) {
                while((ch = is.read()) != -1) { // read till eof
                    fileText.append((char)ch );
                }
            is.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        return fileText.toString();
    }

    public final void onCanvasPressed(int pointerX, int pointerY) {
        // OVERLAY_OPENING means a dialog is on screen. In help, a press records the
        // drag start, and in machine type any tap toggles the type.
        if (overlayState == OVERLAY_OPENING) {
            if (dialog == DIALOG_HELP) {
                pointerStartY = pointerY;
                return;
            } else if (dialog == DIALOG_MACHINE_TYPE) {
                machineType = (machineType == 0) ? 1 : 0;
                machineTypeLines = Assets2.komikThinFont.wrapText(TextStrings.helpTexts[machineType], 160);
            }
        } else if (mode == MODE_MAIN) {
            // Row i is hit from 5 pixels above its top to 5 below its bottom. With lineHeight 20,
            // row 0 spans 105 to 135 and row 1 spans 130 to 160; the shared 130 to 135 band goes
            // to row 0 because the loop returns at the first match.
            int drawMenuY = 110;

            for (int i = 0; i < TextStrings.mainMenuItems.length; i++) {
                if (pointerY >= drawMenuY-5 && pointerY <= drawMenuY+Assets2.komikFont.lineHeight+5) {
                    // Tapping the selected row activates it, and tapping another row only selects
                    // it; the Continue row cannot be selected while no game can be resumed.
                    if (i == menuIndex) {
                        activateSelection();
                    } else if (i == 1 && !midlet.slotScreen.canResume()) {
                        return;
                    } else {
                        menuIndex = i;
                    }
                    return;
                }

                drawMenuY += Assets2.komikFont.lineHeight+5;
            }
        } else if (mode == MODE_HELP) {
            int drawMenuY = 110;

            for (int i=0; i < TextStrings.helpTopics.length; i++) {
                if (pointerY >= drawMenuY-5 && pointerY <= drawMenuY+Assets2.komikFont.lineHeight+5) {
                    if (i == helpIndex) {
                        activateSelection();
                    } else {
                        helpIndex = i;
                    }
                    return;
                }

                drawMenuY += Assets2.komikFont.lineHeight+5;
            }
        }
    }

    public final void onCanvasReleased() {
        // Releasing the pointer ends both the drag and any scroll it started.
        scrollDirection = 0;
        pointerStartY = -1;
    }

    public final void pointerDragged(int x, int y) {
        if (pointerStartY == -1) {
            return;
        }

        // The distance is measured from the press point, not the last drag point, so once past 5
        // pixels the scroll continues on every update until release.
        if (y-pointerStartY > 5) {
            scrollDirection = 1;
        } else if (y-pointerStartY < -5) {
            scrollDirection = -1;
        }
    }
}
