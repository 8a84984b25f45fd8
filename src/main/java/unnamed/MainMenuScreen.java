/*
 * Draws a splash screen and then a two-item menu, with the state field choosing both what
 * renderContent draws and how handleAction reacts. loadResources must run before renderContent,
 * which reads the selector images' sizes, and unloadResources drops the images and font again.
 * update drives a blink flag that renderContent uses to flash the highlighted item, and choices go
 * to the main programme object given to the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.ixtalio.casinomachines.CasinoMachines;

/**
 * Main menu screen class...
 *
 */
 
public final class MainMenuScreen extends BaseCanvas
{
  /**
   * Also passed to selectGame on FIRE, so 1 and 2 double as the menu choice.
   */
  private int state = 0; // 0 = splash, 1 = start game, 2 = exit
  private boolean blinkOn = false;
  private int blinkCounter = 0;

  private Image splashImage;
  private Image selectorOnImage;
  private Image selectorOffImage;
	private BitmapFont font;  
  
  private CasinoMachines machine = null; // reference to main programme

  public MainMenuScreen(CasinoMachines machine)
  {
	this.machine = machine;
    state = 0;
  }

  public final void loadResources()
  {
		splashImage = loadImage("/splash.png");
    selectorOnImage = loadImage("/selector_on.png");
    selectorOffImage = loadImage("/selector_off.png");
    font = new BitmapFont("/fonts/komik");
  }

	public final void unloadResources()
	{
	  selectorOnImage = null;
	  selectorOffImage = null;
    splashImage = null;
		if (font != null) { font.dispose(); font = null; }
		System.gc();
	}

	/**
	 * Advances one blink cycle per call: counts 1 to 7 leave blinkOn true, 8 to 11 clear it, and
	 * reaching 11 resets the counter, so the highlight shows for 7 updates and hides for 4.
	 */
	public final void update()
	{    
	  blinkCounter ++;

	  if (blinkCounter >= 8)
	  {
	    blinkOn = false;
	    if (blinkCounter == 11) { blinkCounter = 0; }
	  }
	  else
	  {
	    blinkOn = true;
	  }
	}

  public final void renderContent(final Graphics graphics, final int w, final int h)
  {
    int widgetX = 0;
    int widgetY = 0;

    graphics.setColor(0x00000000);
    graphics.fillRect(0, 0, w, h);

    Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
    graphics.setFont(smallFont);
    graphics.setColor(0x00FFFFFF);
    graphics.drawString("Loading, please wait ...", (w - smallFont.stringWidth("Loading, please wait ...")) >> 1, (h - smallFont.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);	
	
    // Both images are centred, the width taken from the off image and the height from the on
    // image.
    widgetX = (w - selectorOffImage.getWidth()) >> 1;
    widgetY = (h - selectorOnImage.getHeight()) >> 1;
    
    if (state == 0)
    {            
      // splash screen
      if (selectorOnImage != null)
	  {
        graphics.drawImage(selectorOnImage, widgetX, widgetY, Graphics.TOP | Graphics.LEFT);
	  }
      if (splashImage != null)
	  {	  
	    graphics.drawImage(splashImage, widgetX, widgetY + 103, Graphics.TOP | Graphics.LEFT);
	  }

      // Drawn twice, first one pixel right and down, giving the label an offset copy behind it.
      if (font != null) { font.drawString(graphics, "Example Studio", 1 + ((w - font.stringWidth("Example Studio")) >> 1), h - font.lineHeight - 5 + 1); }
      if (font != null) { font.drawString(graphics, "Example Studio", (w - font.stringWidth("Example Studio")) >> 1, h - font.lineHeight - 5); }
    }
    else if (state == 1 || state == 2)
    {
      // menu items
      if (selectorOffImage != null)
	  {
        graphics.drawImage(selectorOffImage, widgetX, widgetY, Graphics.TOP | Graphics.LEFT);
	  }
	  
      // only show selected item if flashing
      if (state == 1)
	  {
        // The clip limits the lit image to the selected half: the top half of the image for Start
        // Game, the screen from its middle down for Exit.
        graphics.setClip(widgetX, widgetY, w, selectorOnImage.getHeight() >> 1);
 	  }
      else
      {
        graphics.setClip(widgetX, h >> 1, w, h >> 1);
	  }

      if (blinkOn && selectorOnImage != null)
	  {
        graphics.drawImage(selectorOnImage, widgetX, widgetY, Graphics.TOP | Graphics.LEFT);
	  }
	  
      // Reset so the labels and later drawing are not clipped.
      graphics.setClip(0, 0, w, h);			  
	  if (font != null) { drawLeftLabel(graphics, "Start Game", font); }
	  if (font != null) { drawRightLabel(graphics, "Exit", font); }
    }
  }
	  
  public final void showMenu()
  {
    state = 1;
  }	  

  public final void handleAction(int action, int command)
  {
    // Any input on the splash only moves to the menu.
    if (state == 0)
    {
      // move on from the splash to the menu
     state = 1;
    }
    else if (command == 1 || action == Canvas.FIRE)
    {
      machine.selectGame(state);
    }
    else if (command == 2)
    {
      machine.exitApp();
    }
    else if (action == Canvas.UP || action == Canvas.LEFT || action == Canvas.RIGHT || action == Canvas.DOWN)
    {	
		// With only two items, any direction key switches between them.
		state = state == 1 ? 2 : 1;
    }
  }
}
