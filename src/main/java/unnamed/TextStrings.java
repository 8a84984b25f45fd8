package unnamed;

/**
 * Text shown by the game
 */
public final class TextStrings {
	
	/**
	 * Main screen
	 */
	public static String labelSelect = "Select";
	
	/**
	 * Play screen
	 */
	public static String labelMenu = "Menu";
	public static String labelBack = "Back";
	public static String labelOk = "OK";
	
	public static String labelYes = "Yes";
	public static String labelNo = "No";
	public static String labelContinue = "Continue";
	
	public static String labelCancel = "Cancel";
	public static String labelOptions = "Options";
	
	public static String menuItems[] = { "Spin", "Payout Table", "Hint", "Main Menu"};
	public static final String[] mainMenuItems = {"New Game", "Resume Game", "Sound:", "Help", "About", "Exit"};

	public static final String aboutText = "Ace Roller\nCasino Machines\n\nExample Studio Ltd.\nVersion " + Settings.version + "\n\nFor more information visit www.studio.example or contact us on support@studio.example";
	/**
	 * The same as mainMenuItems with "Play More Games" inserted at index 3, so Help, About and
	 * Exit each move up one index.
	 */
	public static final String[] mainMenuWithPlayMore = {"New Game", "Resume Game", "Sound:", "Play More Games", "Help", "About", "Exit"};
	public static final String[] soundOptions = {"On (med)", "On (loud)", "Off", "On (quiet)"};
	/**
	 * Parallel to soundOptions: "On (med)" is 50 and "Off" is 0. Keep both arrays in the same
	 * order.
	 */
	public static final int[] soundVolumes = {50, 75, 0, 25};
	
	public static final String[] onOffOptions = {"On", "Off"};
	public static final String[] helpTopics = {"Objective", "Controls", "Machine Controls", "Hints"};
	public static final String[] gameStyles = {"Nudge/Hold", "Casino"};

	public static final String helpTexts[] = {
		"Play using nudge and hold options to increase your chances.",
		"Play using authentic casino style slot machines."
	};
	
	/**
	 * Fills a place holder of a string with the given string value
	 *
	 * @param original The main string containing the placeholder marker to be replaced ($0)
	 * @param item0 The string to place at the $0
	 * @return A modified version of the original but with the first $0 replaced.
	 */
	public static String fillPlaceholder( String original, String item0 ) {
		return replaceFirst( original, "$0", item0 );
	}
	
	/**
	 * Fills place holders of strings with given string values
	 *
	 * @param original The main string containing the placeholder markers to be replaced ($0, $1)
	 * @param item0 The string to place at the $0
     * @param item1 The string to place at the $1
	 * @return A modified version of the original but with the first $0 and the first $1 replaced.
	 */
	public static String fillPlaceholders( String original, String item0, String item1 ) {
		// $0 is filled first, so a "$1" inside item0 that lands before the original marker is
		// replaced instead of it.
		return replaceFirst( replaceFirst( original, "$0", item0 ), "$1", item1 );
	}
	
	/**
	 * Replaces the first occurrence of a plain text (non regexp) string
	 */
	private static String replaceFirst( String original, String find, String replace ) {
		int startIndex;
		
		// indexOf treats find as plain text, so "$" needs no escaping. Only the first occurrence
		// changes.
		if ( (startIndex = original.indexOf( find )) >= 0 )
		{
			StringBuffer sb = new StringBuffer( original.substring( 0, startIndex ) );
			
			// A null replacement just deletes the marker.
			if ( replace != null )
				sb.append( replace );
			
			sb.append( original.substring( startIndex + find.length() ) );
			
			return sb.toString();
		}
		
		// Without the marker, the original string comes back unchanged.
		return original;
	}
}
