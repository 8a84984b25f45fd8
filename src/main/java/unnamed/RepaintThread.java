package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Repaint Thread tries to handle repaints at particular times to minimize
 * the pauses in rendering and gameplay.
 */
public final class RepaintThread extends Thread {

	private Display display;
	private Displayable currentDisplayable = null;
	/**
	 * 40 ms allows at most 25 updates a second.
	 */
	private int frameDelayMs = 40;		// The number of milliseconds allowed to pass between each game logic update.
	private volatile boolean stopped = false;	// Set to true when the thread is stopped, causes the thread to terminate.
	private boolean throttled = false;	// When set, the frame timing is only recalculated once every framesPerCycle frames.

	private int frameCounter = 0;		// Counts down the frames until the frame timing is recalculated.
	private int framesPerCycle = 40;	// The number of frames between frame timing recalculations when throttled.
	private long sleepTimeMs = 0;		// The length of time to sleep in milliseconds. This is the rest of the time left in the frame delay.

	public static long lastFrameTime = 0;

	public RepaintThread( Display display ) {
		this.display = display;
	}

	/**
	 * Updates and repaints the current canvas until the thread is stopped.
	 */
	public final void run()
	{
		// Main run loop
		frameCounter = 0;

		// When throttled, lastFrameTime is only resampled on frames where frameCounter is 0;
		// otherwise it is resampled every frame.
		while( stopped == false )
		{
			try
			{
				// Draw Screen
				if ( throttled == false || frameCounter == 0 )
					lastFrameTime = System.currentTimeMillis();

				currentDisplayable = display.getCurrent();

				if ( currentDisplayable != null && currentDisplayable instanceof BaseCanvas )
				{
					if ( ((BaseCanvas)currentDisplayable).visible == false )
					{
						// The canvas isn't marked as visible, so tell it that it is being shown.
						((BaseCanvas)currentDisplayable).showNotify();
						// Set to 1 so that, when throttled, the next decrement brings it to 0 and
						// timing is recalculated on the following frame.
						frameCounter = 1;
					}

					// Update game logic before drawing
					((BaseCanvas)currentDisplayable).update();

					// Repaint the screen
					((BaseCanvas)currentDisplayable).rendered = false;
					((BaseCanvas)currentDisplayable).repaint();

					// serviceRepaints makes the pending paint happen before the wait below.
					if ( BaseCanvas.visibleFlag == false )
						((BaseCanvas)currentDisplayable).serviceRepaints();

					// Wait for up to 7 * 5ms for the rendering to finish
					for( int attempt = 0; attempt < 7; attempt++ )
						if ( ((BaseCanvas)currentDisplayable).rendered == true )
							break;
						else
							Thread.sleep( 5 );

					((BaseCanvas)currentDisplayable).rendered = true;

					// Optimise what should be skipped or not
					if ( throttled == true && frameCounter != 0 )
						frameCounter--;
					else
					{
						// Example: 15 ms spent updating and painting leaves 25 ms of sleep, while
						// 40 ms or more leaves none. While throttled, the sleep from the last
						// recalculation is reused.
						long frameDeltaTime = System.currentTimeMillis() - lastFrameTime;

						if ( frameDeltaTime < frameDelayMs )
							sleepTimeMs = frameDelayMs - frameDeltaTime;
						else
							sleepTimeMs = 0;

						frameCounter = framesPerCycle;
					}

					// Sleep for the rest of the frame delay
					try {
						Thread.sleep( sleepTimeMs );
					}
					catch ( Exception ex ) {}
				}
				else
				{
					try {
						// No canvas is current, wait for one frame delay
						Thread.sleep( frameDelayMs );
					}
					catch ( Exception ex ) {}
				}
			}
			catch ( Exception ex ) {
				// A frame that fails is reported and still takes its frame delay.
				ex.printStackTrace();
				try {
					Thread.sleep( frameDelayMs );
				}
				catch ( Exception e ) {}
			}
		}
	}

	/**
	 * Stops the repaint thread
	 */
	public final void stopRunning() {
		// run checks the flag once per loop, so the thread ends after its current frame.
		stopped = true;
	}
}
