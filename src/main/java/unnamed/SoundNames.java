package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/** Audio playback manager for app */
public final class SoundNames implements Runnable, PlayerListener {
    public SlotScreen listener = null;

    /**
     * Last PlayerListener event string; "uninitialized" until the first event arrives.
     */
    private String playerState = "uninitialized";

    /**
     * Describe the player that currently exists; cleared whenever the player is discarded.
     */
    private String loadedLocator = "";
    private String loadedMime = "";

    /**
     * The request handed to the playback thread; set before killPlayer because it compares them
     * with the loaded ones.
     */
    private String pendingLocator = "";
    private String pendingMime = "audio/x-wav";

    /**
     * preloadOnly makes the next run prefetch without starting; it is cleared once the preload
     * completes, is refused or fails.
     */
    private boolean preloadOnly = false, gcOnStop = true;
    private Player player = null;
    private Thread playThread = null;

    /**
     * Kept within 0 to 100; applied when volumeEnabled is set, to a new player only when the
     * level is not 100.
     */
    private int volumeLevel = 100;
    public boolean volumeEnabled = false;

    /**
     * 0 or 1 leaves a new player's default; other values go to setLoopCount.
     */
    private int loopCount = 1;

    /**
     * When set, play and killPlayer refuse while the player is started or the device is
     * unavailable.
     */
    private boolean lockWhilePlaying = false;

    private boolean debugLogging = false;
    private String debugLog = "";
    private long startTime = 0;

    /**
     * Index matches the code passed to onSoundEvent, e.g. 5 is play aborted and 11 player closed.
     */
    public static final String[] EVENT_NAMES = {"Nothing",
        "Precache Sound Start", "Precache Sound End", "Play Sound Start",
        "Play Sound End", "Play Sound Aborted", "Kill Player Aborted",
        "Player Error", "Precache Sound Aborted", "Device Available",
        "Device Unavailable", "Player Closed"
    };

    /** Plays new audio file in background */
    public final synchronized boolean play(String fileName, String mimeType, int loops) {
        if (lockWhilePlaying && (playerState.equals("started") || playerState.equals("deviceUnavailable"))) {
            if (listener != null) {
                listener.onSoundEvent(5);
            }

            return false;
        }

        // A file that is already preloaded is not loaded again
        if (preloadOnly && fileName.equals(loadedLocator)) {
            preloadOnly = false;

            if (listener != null) {
                listener.onSoundEvent(2);
            }

            return true;
        }

        // Null when no device type or alias matches; reported as error 7.
        String compatibleType = findSupportedType(mimeType);

        if (compatibleType != null) {
            pendingLocator = fileName;
            pendingMime = compatibleType;
            loopCount = loops;

            // Not forced, so a player already holding the same file is kept and reused by run().
            killPlayer(false);
            // A new thread is started per request. run, play and killPlayer hold this object's
            // lock, so the threads take turns on the one player.
            playThread = new Thread(this);
            playThread.start();

            return true;
        } else {
            if (listener != null) {
                listener.onSoundEvent(7);
            }

            System.out.println("Unsupported mime-type: " + mimeType);

            return false;
        }
    }

    /** Pre-loads audio file */
    public final synchronized boolean preload(String fileName, String mimeType, int loops) {
        // Set before play so both play's shortcut and run() see it.
        preloadOnly = true;

        boolean didPlay = play(fileName, mimeType, loops);
        // A refused preload leaves nothing to prefetch, so the next play starts its sound.
        if (!didPlay) {
            preloadOnly = false;
        }

        return didPlay;
    }

    /** Halts audio and frees resources */
    public final boolean stop() {
        return killPlayer(true);
    }

    /** Frees resources acquired by manager */
    public final void dispose() {
        stop();
    }

    /** Performs audio processing on a background thread */
    public final synchronized void run() {
        try {
            if (preloadOnly) {
                if (listener != null) {
                    listener.onSoundEvent(1);
                }

                // A player already holding this file is not created again.
                if (!pendingLocator.equals(loadedLocator)) {
                    createPlayer();
                    // A failed creation has already been reported and left no player.
                    if (player == null) {
                        preloadOnly = false;
                        return;
                    }

                    // Realized before getControl so the VolumeControl is available.
                    player.realize();

                    if (volumeEnabled && volumeLevel != 100) {
                        System.out.println("Setting Volume to " + volumeLevel);
                        try {
                            VolumeControl vc = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");

                            vc.setLevel(volumeLevel);
                        } catch (Exception ve) {
                            System.out.println("Unable to set volume: " + ve.toString());
                        }
                    }

                    // Preload stops at prefetch; the player is never started here.
                    player.prefetch(); // Allocate resources for playback
                }

                preloadOnly = false;

                if (listener != null) {
                    listener.onSoundEvent(2);
                }
            } else {
                // New file: create, realize and start, then return.
                if (!pendingLocator.equals(loadedLocator)) {
                    createPlayer();
                    if (player == null) {
                        return;
                    }

                    player.realize();

                    if (volumeEnabled && volumeLevel != 100) {
                        System.out.println("Setting Volume to " + volumeLevel);
                        try {
                            VolumeControl vc = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");

                            vc.setLevel(volumeLevel);
                        } catch (Exception ve) {
                            System.out.println("Unable to set volume: " + ve.toString());
                        }
                    }

                    player.start();

                    return;
                }

                // Reused player: volume is applied again since it may have changed since creation,
                // full volume included.
                if (volumeEnabled) {
                    System.out.println("Setting Volume to " + volumeLevel);
                    try {
                        VolumeControl vc = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");

                        vc.setLevel(volumeLevel);
                    } catch (Exception ve) {
                        System.out.println("Unable to set volume: " + ve.toString());
                    }
                }

                if (loadedMime.equals("audio/midi") || loadedMime.equals("audio/mid")) {
                    try {
                        // MMAPI treats a negative time as zero, so this rewinds; failures are
                        // ignored.
                        player.setMediaTime(-1);
                    } catch (Exception e) {
                    }
                }

                try {
                    // The reused player takes this request's loop count; 0 and 1 both play once. A
                    // player that is still started keeps its own.
                    player.setLoopCount(loopCount == 0 ? 1 : loopCount);
                } catch (IllegalStateException e) {
                }

                player.start();
            }
        } catch (Exception e) {
            // Any failure reports error 7, ends a pending preload and discards the player.
            preloadOnly = false;
            if (listener != null) {
                listener.onSoundEvent(7);
            }

            System.out.println("SoundManager.run(): " + e.toString());

            // Discard Player if there is an error
            if (player != null) {
                try {
                    // MediaException from stop is ignored so deallocate and close still run.
                    player.stop();
                } catch (MediaException me) {
                }
                player.deallocate();
                player.close();
                player = null;
                // Cleared so the next request creates a new player, even for the same file.
                loadedLocator = "";
                loadedMime = "";

                if (gcOnStop) {
                    System.gc();
                }
            }
        }
    }

    /** Creates new player object */
    private void createPlayer() {
        try {
            if (debugLogging) {
                debugLog += "-- createPlayer --\n";
                debugLog += pendingLocator + "\n";
                debugLog += pendingMime + "\n";
                debugLog += "--------------------\n";
            }

            // Locator is a resource path read from the application JAR.
            player = Manager.createPlayer(getClass().getResourceAsStream(pendingLocator), pendingMime);
            // Registering this listener is what keeps playerState current.
            player.addPlayerListener(this);

            if (loopCount != 0 && loopCount != 1) {
                player.setLoopCount(loopCount);
            }

            // Updated only after creation succeeds; on failure the previous values stay.
            loadedLocator = pendingLocator;
            loadedMime = pendingMime;
        } catch (Exception e) {
            if (listener != null) {
                listener.onSoundEvent(7);
            }

            System.out.println("SoundManager.createPlayer(): " + e.toString());

            // Discard Player if there is an error
            if (player != null) {
                try {
                    player.stop();
                } catch (MediaException me) {
                }
                player.deallocate();
                player.close();
                player = null;

                if (gcOnStop) {
                    System.gc();
                }
            }
        }
    }

    /** Sends stop message to player to shutdown audio playback */
    private synchronized boolean killPlayer(boolean forced) {
        try {
            // Same lock as play, reported as code 6.
            if (lockWhilePlaying && (playerState.equals("started") || playerState.equals("deviceUnavailable"))) {
                if (listener != null) {
                    listener.onSoundEvent(6);
                }

                return false;
            }

            if (player == null) {
                return false;
            }

            // An unforced kill keeps a player holding the requested file; stop() always forces.
            if (pendingLocator.equals(loadedLocator) && !forced) {
                return false;
            }

            try {
                player.stop();
            } catch (MediaException me) {
            }
            player.deallocate();
            player.close();
            player = null;

            // Cleared so the next request creates a new player, even for the same file.
            loadedLocator = "";
            loadedMime = "";

            if (gcOnStop) {
                System.gc();
            }

            return true;
        } catch (Exception e) {
            System.out.println("SoundManager.killPlayer(): " + e.toString());

            return false;
        }
    }

    /** Finds a supported content type matching the given mime type or one of its variants */
    private static String findSupportedType(String mimeType) {
        // Only the input is normalised; device types are compared exactly and case-sensitively.
        mimeType = mimeType.toLowerCase().trim();

        // Null asks for types supported over any protocol.
        String[] types = Manager.getSupportedContentTypes(null);

        // Search for same type supported
        for (int c = 0; c < types.length; c++) {
            if (mimeType.equals(types[c])) {
                return types[c];
            }
        }

        // No exact match: returns the first device type, in device order, from the requested
        // format's alias family.
        for (int c = 0; c < types.length; c++) {
            if (mimeType.equals("audio/mpeg") || mimeType.equals("audio/mp3")) {
                if (types[c].equals("audio/mpeg") || types[c].equals("audio/x-mpeg")
                        || types[c].equals("audio/mpeg3") || types[c].equals("audio/x-mpeg3")
                        || types[c].equals("audio/mp3") || types[c].equals("audio/x-mp3")
                        || types[c].equals("audio/mpg") || types[c].equals("audio/x-mpg")) {
                    return types[c];
                }
            } else if (mimeType.equals("audio/x-wav") || mimeType.equals("audio/wav")) {
                if (types[c].equals("audio/wav") || types[c].equals("audio/x-wav")) {
                    return types[c];
                }
            } else if (mimeType.equals("audio/midi") || mimeType.equals("audio/mid")) {
                if (types[c].equals("audio/mid") || types[c].equals("audio/x-mid")
                        || types[c].equals("audio/midi") || types[c].equals("audio/x-midi")) {
                    return types[c];
                }
            } else if (mimeType.equals("audio/x-smaf") || mimeType.equals("audio/mmf")) {
                if (types[c].equals("audio/mmf") || types[c].equals("audio/x-mmf")
                        || types[c].equals("application/x-smaf") || types[c].equals("application/x-smaf-audio")
                        || types[c].equals("application/vnd.smaf")) {
                    return types[c];
                }
            } else if (mimeType.equals("application/x-smaf-audio") || mimeType.equals("application/x-smaf-phrase")) {
                if (types[c].equals("audio/mmf") || types[c].equals("audio/x-mmf")
                        || types[c].equals("audio/x-smaf")) {
                    return types[c];
                }
            } else if (mimeType.equals("audio/m4a") || mimeType.equals("audio/aac")) {
                if (types[c].equals("audio/aac") || types[c].equals("audio/m4a")
                        || types[c].equals("audio/mp4") || types[c].equals("audio/x-mp4")) {
                    return types[c];
                }
            }
        }

        return null;
    }

    /** Set playback volume */
    public final void setVolume(int vol) {
        // Clamped to 0 to 100, e.g. 150 becomes 100 and -5 becomes 0.
        if (vol > 100) {
            vol = 100;
        }
        if (vol < 0) {
            vol = 0;
        }

        volumeLevel = vol;
    }

    /** Listen for player state changes */
    public final void playerUpdate(Player player, String event, Object eventData) {
        // Raw string is kept; the lock checks compare it with "started" and "deviceUnavailable".
        playerState = event;

        if (debugLogging) {
            debugLog += event + " @ " + (System.currentTimeMillis() - startTime) + "ms\n";
        }

        // Translate event names to codes
        if (listener != null) {
            // Identity comparison relies on the player passing the PlayerListener constants; other
            // events send no code.
            if (event == PlayerListener.STARTED) {
                listener.onSoundEvent(3);
            } else if (event == PlayerListener.STOPPED || event == PlayerListener.END_OF_MEDIA) {
                listener.onSoundEvent(4);
            } else if (event == PlayerListener.ERROR) {
                listener.onSoundEvent(7);
            } else if (event == PlayerListener.CLOSED) {
                listener.onSoundEvent(11);
            } else if (event == PlayerListener.DEVICE_UNAVAILABLE) {
                listener.onSoundEvent(10);
            } else if (event == PlayerListener.DEVICE_AVAILABLE) {
                listener.onSoundEvent(9);
            }
        }
    }
}
