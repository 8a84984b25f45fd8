/*
 * Keeps the app's global settings and shared resources as statics: fonts, the background and mesh
 * images, and the sound manager. loadAssets creates them and unloadAssets disposes and clears
 * them. The draw helpers use smallFont, so they need loadAssets first. Sounds go through playClip
 * or playClipAs to playFile, which does nothing unless soundsOn is true and adds soundPath to the
 * name. resetSound and setVolume dereference sound, so they need a sound manager to exist.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Holds global settings */
public final class Assets {
    // Month names used for display in certain cases
    public static String[] MONTHS = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun",
        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    public static boolean logEnabled = true;

    public static boolean musicEnabled = true;
    public static boolean sfxEnabled = true;

    public static boolean fastMode = false;

    public static int volumeLevel = 100;
    public static int loopCount = 1;

    public static boolean soundsOn = false;
    public static int defaultVolume = 100;

    // Game settings: GameScreen applies them, PokerScreen plays by them
    public static boolean showHints = true;
    public static boolean doubleUpEnabled = true;
    public static boolean perfectPlayCheck = false;
    public static int startingCredits = 250;
    public static int defaultMultiplier = 1;

    public static SoundNames sound = null;

    public static String audioExtension = "amr";
    public static String audioMime = "audio/amr";
    public static String soundPath = "/videopoker/sounds/";

    // Image assets
    public static BitmapFont smallFont, disabledFont, thinFont, tinyFont;
    public static BitmapFont2 digitFont;
    public static Image background, meshImage;

    /** Loads app assets */
    public static void loadAssets() {
        // An existing sound manager is kept, so a repeated loadAssets does not replace it, while
        // the fonts and images are created again on every call.
        if (sound == null) {
            sound = new SoundNames();
        }

        smallFont = new BitmapFont("/fonts/komik");
        disabledFont = new BitmapFont("/fonts/komik_disabled");
        thinFont = new BitmapFont("/fonts/komik_thin");
        tinyFont = new BitmapFont("/fonts/bwmini");
        digitFont = new BitmapFont2("/videopoker/fonts/digits2");

        background = loadImage("/bg.png");

        // The flag is read at call time, so Settings.readAppProperties must run before this for
        // the JAD choice to take effect.
        if (Settings.alphaEffectsOff) {
            // loadImageAt takes the path as given, without the "/videopoker" prefix that loadImage
            // adds for the background.
            meshImage = loadImageAt("/mesh.png");
        } else {
            meshImage = loadImageAt("/mesh_alpha4.png");
        }
    }

    /** Frees app assets */
    public static void unloadAssets() {
        if (sound != null) {
            sound.dispose();
        }
        sound = null;

        if (smallFont != null) {
            smallFont.dispose();
        }
        smallFont = null;
        if (disabledFont != null) {
            disabledFont.dispose();
        }
        disabledFont = null;
        if (thinFont != null) {
            thinFont.dispose();
        }
        thinFont = null;
        if (tinyFont != null) {
            tinyFont.dispose();
        }
        tinyFont = null;
        if (digitFont != null) {
            // The digit font is freed with release rather than dispose.
            digitFont.release();
        }
        digitFont = null;

        // Images have no dispose step; dropping the references lets the System.gc call below
        // reclaim them.
        background = null;
        meshImage = null;

        System.gc();
    }

    /** Loads image by path (relative to game directory) */
    public static Image loadImage(String filename) {
        Image theImg = null;

        try {
            // "/bg.png" becomes "/videopoker/bg.png". If loading fails, the failure is logged and
            // null is returned, so callers get null instead of an exception.
            theImg = Image.createImage("/videopoker" + filename);
        } catch (Exception e) {
            log("Unable to load image: " + filename);
        }

        return theImg;
    }

    /** Loads image from provided path */
    public static Image loadImageAt(String path) {
        Image theImg = null;

        try {
            theImg = Image.createImage(path);
        } catch (Exception e) {
            log("Unable to load image: " + path);
        }

        return theImg;
    }

    /** Draws status message */
    public static void drawLeftText(Graphics g, Canvas screen, String statusText) {
        // The text sits 3 pixels from the left, and y is the screen height minus the font's
        // lineHeight minus 1; for example 320 - 12 - 1 = 307.
        smallFont.drawString(g, statusText, 3,
                screen.getHeight() - smallFont.lineHeight - 1);
    }

    /** Draw status text */
    public static void drawRightText(Graphics g, Canvas screen, String statusText) {
        // The text is right-aligned with a 3 pixel margin; for a 240 pixel wide screen and text 50
        // pixels wide, x = 240 - 3 - 50 = 187.
        smallFont.drawString(g, statusText,
                screen.getWidth() - 3 - smallFont.stringWidth(statusText),
                screen.getHeight() - smallFont.lineHeight - 1);

    }

    /** Plays named sound with standard file extension once */
    public static void playClip(String clipName) {
        // "spin" becomes "spin.amr" with type "audio/amr", and playFile then plays
        // "/videopoker/sounds/spin.amr" once.
        playFile(clipName + "." + audioExtension, audioMime, 1);
    }

    /** Plays named sound with provided file extension */
    public static void playClipAs(String clipName, String mime) {
        // The name is passed through unchanged, so it must already include its file extension.
        playFile(clipName, mime, 1);
    }

    /** Plays sound file n times */
    private static void playFile(String soundName, String mime, int loops) {
        // Only soundsOn is checked here, and it starts false, so nothing plays until it is set;
        // musicEnabled and sfxEnabled are not consulted.
        if (!soundsOn) {
            return;
        }

        // Any exception from playback, including the NullPointerException from a null sound
        // manager, is caught and only printed.
        try {
            System.out.println("Playing " + soundPath + soundName + " (" + mime + ")");

            sound.play(soundPath + soundName, mime, loops);
        } catch (Exception e) {
            System.out.println("Unable to play " + soundName);
        }
    }

    /** Re-initialize sound manager */
    public static void resetSound() {
        // The old manager is stopped before its reference is dropped, so its player is released
        // first.
        sound.stop();
        sound = null;
        System.gc();

        sound = new SoundNames();
        // A new SoundNames starts with volumeEnabled false; this call turns it back on unless
        // defaultVolume is 0.
        setVolume(defaultVolume);
    }

    /** Set the level to play audio at */
    public static void setVolume(int vol) {
        // A level of 0 turns volume control off instead of passing 0 on, and the previous level
        // stays stored. Other values are clamped to the range 0 to 100 by SoundNames.setVolume.
        if (vol == 0) {
            sound.volumeEnabled = false;
        } else {
            sound.volumeEnabled = true;
            sound.setVolume(vol);
        }
    }

    /** Writes a message to the console */
    public static void log(String msg) {
        // Only this helper checks logEnabled; playFile prints directly.
        if (logEnabled) {
            System.out.println(msg);
        }
    }
}
