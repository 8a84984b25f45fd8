package net.ixtalio.casinomachines;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameController;
import unnamed.GameMidlet;
import unnamed.LoadingScreen;
import unnamed.MainMenuScreen;
import unnamed.Platform;
import unnamed.RecordStorage;
import unnamed.RepaintThread;
import unnamed.Settings;

/** This class controls the transition between the main menu and the sub-games */
public class CasinoMachines extends MIDlet implements Runnable {
    /** <code>STATE_MAINMENU</code> identifies the main menu screen */
    private static final int STATE_MAINMENU = 0;
    /** <code>STATE_SLOTS</code> identifies the slot machine game */
    private static final int STATE_SLOTS = 1;
    /** <code>STATE_VIDEOPOKER</code> identifies the video poker game */
    private static final int STATE_VIDEOPOKER = 2;
    
    /** constant representing the current game state */
    private int state = STATE_MAINMENU;
    /** object representing the current display that items are rendered with */
    private Display display = null;
    /** general purpose background thread, started with the display and stopped on exit */
    private RepaintThread repaintThread = null;
    /** splash screen shown at application startup and between screen transitions */
    private LoadingScreen splashScreen = null;
    /** object representing the current slot machine game screen */
    private GameMidlet slotsScreen = null;
    /** object representing the current video poker game screen */
    private GameController videoPokerScreen = null;
    /** object representing the current main menu screen */
    private MainMenuScreen menuScreen = null;
    
    /** constructor method for the application */
    public CasinoMachines() {
    	// The display must exist before the repaint thread, which is given it, and before
    	// switchScreen shows the splash screen.
    	display = Display.getDisplay(this);
    	// Start the general purpose repaint thread
    	repaintThread = new RepaintThread(display);
		repaintThread.start();
		
		Platform.loadSettings(this);
		Settings.readAppProperties(this);
		
		// Start off with the loading screen
		splashScreen = new LoadingScreen();
		
		// Show main menu
		switchScreen(STATE_MAINMENU);
    }
    
    /** runs the next game screen in a background thread */
    public void run() {
    	// setCurrent does not take effect at once, so this thread polls until the splash screen is
    	// really current before heavy loading starts. Any exception while loading is swallowed,
    	// and the splash screen stays up.
    	try {
			// Pause until the loading screen displays
			while (display.getCurrent() != splashScreen) {
				Thread.sleep(10);
			}
			// -1 loads the same menu screen as STATE_MAINMENU and also opens its menu.
			if (state == STATE_MAINMENU || state == -1) {
				// Release memory from previous game screens
				if (videoPokerScreen != null) {
					videoPokerScreen.dispose();
					videoPokerScreen = null;
				}
				if (slotsScreen != null) {
					slotsScreen.dispose();
					slotsScreen = null;
				}
				menuScreen = new MainMenuScreen(this);
				menuScreen.loadResources();
				if (state == -1) {
					menuScreen.showMenu();
				}
				display.setCurrent(menuScreen);
			} else if (state == STATE_VIDEOPOKER) {					
				// menuScreen is only created by the main menu branch, so a game can only start
				// after the menu has loaded once. Its resources are freed before the game screen
				// is built.
				menuScreen.unloadResources();
				// The prefix is set before the game screen is constructed, so anything its
				// constructor does through RecordStorage already uses it.
				RecordStorage.setRecordPrefix("vp");
				videoPokerScreen = new GameController(this);	
			} else if (state == STATE_SLOTS) {					
				menuScreen.unloadResources();
				RecordStorage.setRecordPrefix("slots");
				slotsScreen = new GameMidlet(this);				
			}
    	} catch (Exception ex) {
    	}
	}
    
    /**
     * Method setting the current game state ready to be loaded in a seperate
     * thread with a loading screen being shown in the meantime. This allows the
     * repaintThread to be running to continue updates.
     * @param state The new state, either STATE_MAINMENU, STATE_SLOTS, STATE_VIDEOPOKER
     * or -1 for the main menu with its menu opened
     */    
    public final void switchScreen(int state) {
    	// The splash screen goes up before the state changes, and run() waits for it. Each call
    	// starts a new loading thread.
    	display.setCurrent(splashScreen);
    	this.state = state;
		Thread newScreen = new Thread(this);
    	newScreen.start();
	}
	
    /**
     * Switches to the selected game
     * @param game The selected game number
     */	    
    public final void selectGame(int game) {
		// Any value other than 1 selects video poker.
		if (game == 1) {
			//View slot machine game
			switchScreen(STATE_SLOTS);
		} else {
			//View video poker game
			switchScreen(STATE_VIDEOPOKER);
		}
	}	
	
	/** Returns to the main menu and opens its menu */
	public final void returnToMenu() {
		switchScreen(-1);
	}
    
    /**
     * Closes the application and calls the destroyApp method on completion
     */
    public final void exitApp() {
    	// notifyDestroyed does not make the platform call destroyApp, so cleanup runs first.
    	destroyApp(false);
    	notifyDestroyed();
    }
    
    /**
     * Signals that the Midlet must clean-up and stop the RepaintThread
     * @param unconditional Ignored
     */
    public void destroyApp(boolean unconditional) {
    	// Stop the repaint thread from running
    	if (repaintThread != null) {
    		// Nulling the field makes a second destroyApp call do nothing.
    		repaintThread.stopRunning();
    		repaintThread = null;
    	}
	}
    
	/**
	 * All setup happens in the constructor, so starting or resuming needs no work here.
	 */
	public void startApp() {
	}
	
	public void pauseApp() {
	}
}
