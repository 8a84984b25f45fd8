/*
 * Holds static settings for the extra-games link, the exit-request behaviour and the connection
 * error text, and loadSettings overrides the link settings from the MIDlet's application
 * properties; a property left out keeps its default.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class Platform
{
	public static String connectionErrorText = "Sorry, there was a connection problem.\n\nPlease check your network settings or contact your service provider.";
	
	// Play More Games
	public static boolean gmgEnabled = false;
	public static String gmgUrl = "http://www.games.example"; 
	public static String gmgLabel = "Play More Games";
	public static boolean ignoreExitRequest = false;
	
	public static void loadSettings(MIDlet app)
	{
		try
		{
			// Load settings from JAD
			String jadStr;
			
			jadStr = app.getAppProperty("Sprite-GMG-URL");
			if (jadStr != null)
			{
				jadStr = jadStr.trim();
				System.out.println("Sprite-GMG-URL: " + jadStr);
				// The value "disable" turns the link off; any other value turns it on and becomes
				// its address.
				if (jadStr.equals("disable"))
				{
					gmgEnabled = false;
				}
				else
				{
					gmgEnabled = true;
					gmgUrl = jadStr;
				}
			}
			
			jadStr = app.getAppProperty("Sprite-GMG-IgnoreExitRequest");
			if (jadStr != null)
			{
				jadStr = jadStr.toLowerCase();
				jadStr = jadStr.trim();
				System.out.println("Sprite-GMG-IgnoreExitRequest: " + jadStr);
				// Only "true" or "false", after lowercasing and trimming, change the flag; any
				// other value keeps it as it was.
				if (jadStr.equals("true"))
				{
					ignoreExitRequest = true;
				}
				else if (jadStr.equals("false"))
				{
					ignoreExitRequest = false;
				}
			}
			
			jadStr = app.getAppProperty("Sprite-GMG-Label");
			if (jadStr != null)
			{
				System.out.println("Sprite-GMG-Label: " + jadStr);
				gmgLabel = jadStr.trim();
			}
		}
		catch (Exception e)
		{
			// An exception stops the remaining properties from being read, leaving them at their
			// defaults.
			e.printStackTrace();
		}
	}
}
