/*
 * Drives screen changes for the slot machine app. Each navigation method calls switchState with a
 * state number (1, 3, 4 or 5). switchState shows loadingScreen, except for state 5, and starts a
 * thread that runs run. run waits until the loading screen is showing, then does the work for the
 * current state. State 0 loads the assets, the menu screen, four machines and the slot screen. The
 * other states swap resources between the menu screen and the slot screen and show one of them.
 * The constructor starts state 0, which must finish before any other state.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import net.ixtalio.casinomachines.CasinoMachines;

/** Screen navigation/controller for applet */
public final class GameMidlet implements Runnable {
    public Display display;
    public CasinoMachines midlet = null;

    public LoadingScreen loadingScreen;
    public SlotMachineScreen menuScreen;
    public SlotScreen slotScreen;

    public FruitySlotMachine fruityMachine;
    public ReelMachine reelMachine;
    public DoubleTroubleMachine doubleTroubleMachine;
    public Lucky777Machine lucky777Machine;

    /**
     * The background thread reads this field, so switchState assigns it before starting that
     * thread.
     */
    public int currentState = 0;

    /** Constructor */
    public GameMidlet(CasinoMachines theMIDlet) {
        midlet = theMIDlet;
        display = Display.getDisplay(midlet);

        loadingScreen = new LoadingScreen();

        // Construction starts loading at once, on a background thread.
        switchState(0);
    }

    /**
     * Dereferences slotScreen and menuScreen unchecked, so it is only valid once state 0 has
     * finished loading.
     */
    public final void dispose() {
        // This uses Assets2, not Assets.
        Assets2.unloadAssets();

        slotScreen.releaseImages();
        slotScreen = null;
        menuScreen.unloadResources();
        menuScreen = null;

        fruityMachine = null;
        reelMachine = null;
        doubleTroubleMachine = null;
        lucky777Machine = null;

        loadingScreen = null;

        System.gc();
    }

    /** Updates the display to match the changed screen state */
    private void switchState(int newState) {
        // For state 5 the current screen stays visible while the spin images load.
        if (newState != 5) {
            display.setCurrent(loadingScreen);
        }

        currentState = newState;
        Thread bg = new Thread(this);
        bg.start();
    }

    /** Changes to new screen on a background thread so that the UI is not locked */
    public final void run() {
        try {
            // setCurrent may not take effect at once, so this polls every 10 ms until the loading
            // screen is current before heavy loading starts. State 5 skips the wait because it
            // never shows the loading screen.
            while (currentState != 5 &&
                    display.getCurrent() != loadingScreen) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            }

            // State 0 must complete first: it creates menuScreen and slotScreen, which every
            // other branch uses. Exceptions are swallowed below, leaving the loading screen up.
            if (currentState == 0) {
                Assets2.loadAssets();
                menuScreen = new SlotMachineScreen(this);
                menuScreen.loadSettings();

                fruityMachine = new FruitySlotMachine();
                fruityMachine.loadHighScores();
                fruityMachine.printStats();

                reelMachine = new ReelMachine();
                reelMachine.loadHighScores();
                reelMachine.printStats();

                doubleTroubleMachine = new DoubleTroubleMachine();
                doubleTroubleMachine.loadHighScores();
                doubleTroubleMachine.printStats();

                lucky777Machine = new Lucky777Machine();
                lucky777Machine.loadHighScores();
                lucky777Machine.printStats();

                slotScreen = new SlotScreen(this);
                slotScreen.addMachine(lucky777Machine);
                slotScreen.addMachine(reelMachine);
                slotScreen.addMachine(doubleTroubleMachine);
                slotScreen.addMachine(fruityMachine);

                // The session is restored only after all four machines are added to the slot
                // screen.
                slotScreen.restoreSession();

                menuScreen.loadResources();

                display.setCurrent(menuScreen);
            } else if (currentState == 1) {
                // Slot images are freed and collected before the menu resources load, so both sets
                // are not held at the same time.
                slotScreen.releaseImages();
                System.gc();

                menuScreen.loadResources();

                display.setCurrent(menuScreen);

            } else if (currentState == 4) {
                menuScreen.unloadResources();
                System.gc();

                // Unlike state 3, state 4 resets the slot screen and sets screenMode to 0 before
                // loading images, and it does not load the spin images.
                slotScreen.resetState();

                slotScreen.screenMode = 0;

                slotScreen.loadImages();

                display.setCurrent(slotScreen);
            } else if (currentState == 3) {
                menuScreen.unloadResources();
                System.gc();

                slotScreen.loadImages();
                slotScreen.loadSpinImages();

                display.setCurrent(slotScreen);
            } else if (currentState == 5) {
                // Loads only the spin images and leaves the display unchanged.
                slotScreen.loadSpinImages();
            }
        } catch (Exception e) {
        }
    }

    public final void resumeGame() {
        switchState(4);
    }

    public final void pauseGame() {
        switchState(5);
    }

    public final void showGame() {
        switchState(3);
    }

    public final void showMenu() {
        switchState(1);
    }

    public final void exitApp() {
        // Settings are saved before control returns to the midlet, which requires menuScreen to
        // exist.
        menuScreen.saveSettings();

        midlet.returnToMenu();
    }
}
