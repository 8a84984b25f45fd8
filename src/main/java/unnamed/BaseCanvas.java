package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that turns key and touch input into (game action, key type) pairs for
 * handleAction. Subclasses draw in renderContent.
 */
public abstract class BaseCanvas extends Canvas {

    // soft key swap
    public static boolean swapSoftKeys = false;

    // full screen mode
    public static boolean fullScreen = true;

    public static boolean visibleFlag = true;

    // new soft key values
    public static final int[] leftKeyCodes = {
        -6, -21,
        -202, 21
    };

    public static final int[] rightKeyCodes = {
        -7, -22,
        -203, 22
    };

    // fire key code
    public static final int[] fireKeyCodes = {
        -11
    };

    // secondary key(s)
    public static final int[] secondaryKeyCodes = {
        -8, -204
    };

    // key types passed to handleAction
    public static final int SOFT_KEY_1 = 1;
    public static final int SOFT_KEY_2 = 2;
    public static final int SOFT_KEY_3 = 3;
    public static final int SOFT_KEY_4 = 4;

    // rendered flag
    public boolean rendered = false;

    // visible flag
    public boolean visible = false;

    // screen dimensions
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public BaseCanvas() {
        // set full screen mode
        setFullScreenMode(true);

        // store screen dimensions
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    // "this" visibility cannot be changed manually,
    // use the Display.setCurrent(Displayable) instead.

    public final void showNotify() {
        // visibility changed
        visible = true;
    }

    public final void hideNotify() {
        // visibility changed
        visible = false;
    }

    /**
     * Screen size is re-read only when the height grows, which picks up full-screen mode taking
     * effect after the constructor has run.
     */
    public final void paint(Graphics g) {
        // check if full screen mode has changed
        if (getHeight() > screenHeight) {
            // update screen size
            screenWidth = getWidth();
            screenHeight = getHeight();
        }

        // render subclass
        renderContent(g, screenWidth, screenHeight);

        // set rendered flag
        rendered = true;
    }

    // must be overriden from subclass, contains
    // custom content rendering code.
    public abstract void renderContent(Graphics g, int width, int height);

    // optional override for update calls
    public void update() {
    }

    // action key event
    public void handleAction(int action, int type) {
    }

    // stops any scrolling motions
    public void stopScroll() {
    }

    public void onCanvasPressed(int x, int y) {
    }

    public void onCanvasReleased() {
    }

    // touch screen event
    public final void pointerPressed(int x, int y) {
        // check touch input screen zone
        if (y > screenHeight-20) {
            // A touch in the bottom 20-pixel strip acts as a soft key: the left half acts as key
            // type 1, and everything else, including x = 0, as type 2.
            if (x > 0 && x < (screenWidth >> 1)) {
                handleAction(0, SOFT_KEY_1);
            } else {
                handleAction(0, SOFT_KEY_2);
            }
        } else {
            // override with subclass
            onCanvasPressed(x, y);
        }
    }

    public final void pointerReleased(int x, int y) {
        // check touch input screen zone
        if (y > screenHeight-20) {
            if (x > 0 && x < (screenWidth >> 1)) {
            }

            // stop any scrolling
            stopScroll();
        } else {
            // override with subclass
            onCanvasReleased();
        }
    }

    // hardware key events
    public final void keyPressed(int code) {
        dispatchKey(code, true);
    }

    public final void keyReleased(int code) {
        dispatchKey(code, false);
    }

    // used by key events
    private final void dispatchKey(int code, boolean pressed) {
        // initial values
        int action = 0, type = 0;

        // default action
        try {
            // getGameAction may throw for codes it does not map; those codes get action 0.
            action = getGameAction(code);
        } catch (Exception e) {
            action = 0;
        }

        // hardcoded actions
        switch (code) {
            // Number keys 2, 4, 6, 8 and 5 are mapped directly, overriding whatever the device
            // maps them to.
            case KEY_NUM2:
                action = UP;
                break;

            case KEY_NUM4:
                action = LEFT;
                break;

            case KEY_NUM6:
                action = RIGHT;
                break;

            case KEY_NUM8:
                action = DOWN;
                break;

            case KEY_NUM5:
                action = FIRE;
                break;
        }

        // ignore action keys
        if (action == UP
                || action == DOWN
                || action == LEFT || action == RIGHT) {
        } else {
            // reset soft key type flag
            type = 0;

            // check for fire key type
            for (int i = 0; i < fireKeyCodes.length; ++i) {
                if (code == fireKeyCodes[i]) {
                    type = SOFT_KEY_3;
                }
            }

            // check for secondary key type
            for (int i = 0; i < secondaryKeyCodes.length; ++i) {
                if (code == secondaryKeyCodes[i]) {
                    type = SOFT_KEY_4;
                }
            }

            // check for soft key type
            for (int i = 0; i < leftKeyCodes.length; ++i) {
                if (code == leftKeyCodes[i]) {
                    type = swapSoftKeys ? SOFT_KEY_2 : SOFT_KEY_1;
                }
            }

            // check for soft key type
            for (int i = 0; i < rightKeyCodes.length; ++i) {
                if (code == rightKeyCodes[i]) {
                    type = swapSoftKeys ? SOFT_KEY_1 : SOFT_KEY_2;
                }
            }
        }

        // check pressed/released flag
        if (pressed) {
            handleAction(action, type);
        } else {
            stopScroll();
        }
    }

    // helper method
    public static final Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            // NOTE: image must have been packaged into application
            System.out.println("WARNING: Unable to load image: " + path);

            // image does not exist
            return null;
        }
    }

    // left software key
    public static final void drawLeftLabel(Graphics g,
                                           String s,
                                           BitmapFont bf) {
        // Baseline sits 1 pixel above the bottom edge, 3 pixels in from the left.
        bf.drawString(g, s, 3, screenHeight-bf.lineHeight-1);
    }

    // right software key
    public static final void drawRightLabel(Graphics g,
                                            String s,
                                            BitmapFont bf) {
        bf.drawString(g, s, screenWidth-3-bf.stringWidth(s),
                      screenHeight-bf.lineHeight-1);
    }
}
