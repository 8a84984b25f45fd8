/*
 * Holds the game's shared static resources and helpers. loadAssets creates the sound player once
 * and loads four bitmap fonts and three images, and unloadAssets disposes of the fonts and player
 * and clears every reference. The text helpers draw with komikFont. Sound requests pass through
 * soundPlayer only while soundsOn is true, which setSoundVolume switches. All state is static, so
 * loadAssets must run before drawing text or setting the volume.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Assets2 {
    /**
     * Gates only the log helper; the sound messages below print whether or not it is set.
     */
    public static boolean debugEnabled = true;    
    public static boolean casinoMachines = true;
    
    public static boolean soundsOn = false;
    public static int volumeLevel = 100;
    
    /**
     * Created by loadAssets and set back to null by unloadAssets; setSoundVolume uses it without a
     * null check, so loadAssets has to come first.
     */
    public static SoundNames soundPlayer = null;   
    
  public static String soundExtension = "amr";
  public static String soundMimeType = "audio/amr";        
   public static String soundPath = "/slots/sounds/";    
    
    // Assets
    
    static public BitmapFont komikFont, komikDisabledFont, komikThinFont, bwMiniFont;
    static public Image backgroundImage;
    static public Image meshImage;
    static public Image scrollerImage;

    // Utilities
    private static Random random = new Random();        
    public static int randomInt(int limit) {
        // A zero limit would make the remainder throw ArithmeticException, so it logs and returns
        // 0 instead.
        if (limit == 0) {
            log("Sanity check " + limit);
            return 0;
        }

        // The remainder keeps the sign of nextInt, and abs folds it into 0 to |limit|-1; e.g.
        // nextInt -7 with limit 5 gives -2, then 2.
        return Math.abs(random.nextInt() % limit);
    }
        
    
    // Load game assets
    public static void loadAssets() {
        // The player is only created when absent, so a second call keeps the same player while
        // fonts and images are reloaded.
        if (soundPlayer == null) {
             soundPlayer = new SoundNames();
        }
        
        // Core assets to load
        komikFont = new BitmapFont("/fonts/komik");
        komikDisabledFont = new BitmapFont("/fonts/komik_disabled");
        komikThinFont = new BitmapFont("/fonts/komik_thin");
        bwMiniFont = new BitmapFont("/fonts/bwmini");
        
        // loadSlotImage prefixes "/slots", so this reads "/slots/bg.png"; a failed load leaves the
        // field null.
        backgroundImage = loadSlotImage("/bg.png");
        scrollerImage = loadSlotImage("/scroller.png");
              
        // Settings.alphaEffectsOff chooses between the two mesh images.
        if (Settings.alphaEffectsOff) {
             meshImage = loadImage("/mesh.png");
        } else {
             meshImage = loadImage("/mesh_alpha4.png");
        }       
    }
    
    // Clean up
    public static void unloadAssets() {
        if (soundPlayer != null) {
            soundPlayer.dispose();
        }
        soundPlayer = null;
        
        if (komikFont != null) {
            komikFont.dispose();
        }
        komikFont = null;
            
        if (komikDisabledFont != null) {
            komikDisabledFont.dispose();
        }
        komikDisabledFont = null;    
        
        if (komikThinFont != null) {
            komikThinFont.dispose();
        }
        komikThinFont = null;                    
        
        if (bwMiniFont != null) {
            bwMiniFont.dispose();
        }
        bwMiniFont = null;          

        backgroundImage = null;
        meshImage = null;
        scrollerImage = null;
        
        // Every asset reference has just been cleared, so this asks the VM to reclaim their memory
        // now.
        System.gc();
    }
        
    // Logs
    private static void log(String message) {
        if (debugEnabled) {
            System.out.println(message);
        }
    }

    // Load Slot Machine Image
    public static Image loadSlotImage(String imagename) {
        Image image = null;
        
        try {
            // Any failure, such as a missing resource, is caught and logged, and null is returned.
            image = Image.createImage("/slots"+imagename);
        } 
        catch (Exception ex) {
            log("Unable to load image: " + imagename);
        }     
         
        return image;
    } 

    // Load other image
    public static Image loadImage(String imagename) {
        Image image = null;
        
        try {
            image = Image.createImage(imagename);
        } 
        catch (Exception ex) {
            log("Unable to load image: " + imagename);
        }              
        
        return image;        
    }       
        
    // Draw things
    public static void drawLeftText(Graphics g, String text) {
        // The y position is screenHeight minus lineHeight minus 1, which keeps one line of text
        // just above the bottom edge.
        komikFont.drawString(g, text, 3, BaseCanvas.screenHeight - komikFont.lineHeight - 1);
    }
    
    public static void drawRightText(Graphics g, String text) {
        // Subtracting the text width right-aligns the string 3 pixels from the edge; e.g. screen
        // width 240 and text width 50 give x 187.
        komikFont.drawString(g, text, BaseCanvas.screenWidth - 3 - komikFont.stringWidth(text), BaseCanvas.screenHeight - komikFont.lineHeight - 1);
    }
    
    // Play sound
    public static void playSound(String soundName) {
        // For example, "win" becomes "win.amr" and plays once from "/slots/sounds/win.amr" as
        // "audio/amr".
        playSoundFile(soundName + "." + soundExtension, soundMimeType, 1);
    }
    
    // Play a sound file from jar
    private static void playSoundFile(String soundname, String mimetype, int loop) {
        // soundsOn is the mute switch, and setSoundVolume sets it; while it is false, nothing
        // reaches the player.
        if (!soundsOn) {
            return;
        }

        try {
            System.out.println("Playing " + soundPath + soundname + " (" + mimetype + ") @ " + System.currentTimeMillis());
            // Playback failures are caught and printed, so a bad sound file does not stop the
            // caller.
            soundPlayer.play(soundPath + soundname, mimetype, loop);
        } 
        catch (Exception e) {
            System.out.println("Unable to play " + soundname);
        }
    }  
    
    public static void cacheSound(String soundName) {
        cacheSoundFile(soundName + "." + soundExtension, soundMimeType, 1);
    }
    
    private static void cacheSoundFile(String soundname, String mimetype, int loop) {
        // Caching is also gated by soundsOn, so sounds cached before setSoundVolume turns sound on
        // are not preloaded.
        if (!soundsOn) {
            return;
        }

        try {
            soundPlayer.preload(soundPath + soundname, mimetype, loop);
        }
        catch (Exception e) {
            System.out.println("Unable to cache " + soundname);
        }
    }
    
    public static void setSoundVolume(int volume) {

        // Zero turns off both this class's flag and the player's; any other value, negative
        // included, turns sound on and passes the value to the player.
        if (volume == 0) {
            soundsOn = false;  
            soundPlayer.volumeEnabled = false;
        }
        else {
            soundsOn = true;
            soundPlayer.volumeEnabled = true;
            soundPlayer.setVolume(volume);
        }        
    }
}
