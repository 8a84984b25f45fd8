/*
 * Reads JAD properties into static flags, keeping each default when a property is absent or has
 * another value. Values are trimmed before comparing. Exactly "false" turns off the alpha or
 * animation effects. MIDlet-Version replaces the version string.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/** Loads settings from JAD file */
public final class Settings {
    public static String version = "1.0.0";
    public static boolean alphaEffectsOff = false;
    public static boolean animEffectsOff = false;
    /** True keeps the sound choice to on and off; Sprite-Volume-Support: true shows volumes. */
    public static boolean volumeSupport = true;

    /** Checks for special settings in the JAD file */
    public static void readAppProperties(MIDlet midlet) {
        try {
            String volumeProperty;
            if ((volumeProperty = midlet.getAppProperty("Sprite-Volume-Support")) != null) {
                // A value of "true" sets volumeSupport false, the inverse of the property's
                // wording.
                if ((volumeProperty = volumeProperty.trim()).equals("true")) {
                    volumeSupport = false;
                }
            }

            String fxProperty;

            if ((fxProperty = midlet.getAppProperty("Sprite-Alpha-Effects")) != null) {
                if ((fxProperty = fxProperty.trim()).equals("false")) {
                    alphaEffectsOff = true;
                }
            }

            if ((fxProperty = midlet.getAppProperty("Sprite-Anim-Effects")) != null) {
                if ((fxProperty = fxProperty.trim()).equals("false")) {
                    animEffectsOff = true;
                }
            }

            String versionProperty;
            if ((versionProperty = midlet.getAppProperty("MIDlet-Version")) != null) {
                version = versionProperty.trim();
            }
        } catch (Exception e) {
            // An exception stops the reading, so any flags set before it keep their new values and
            // the rest keep their defaults.
            e.printStackTrace();
        }
    }
}
