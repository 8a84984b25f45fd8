/*
 * Pairs a label with an id; the SlotScreen argument is not stored.
 */
package unnamed;

/** Holds menu data */
public final class MenuEntry {
    public String label = "";
    public int id = 0;

    /** Constructor */
    public MenuEntry(SlotScreen from, String theLabel, int theID) {
        label = theLabel;
        id = theID;
    }
}
