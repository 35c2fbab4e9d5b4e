import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** Starts the game: shows the canvas, which runs the frame loop. */
public class GameMidlet extends MIDlet
{
	GameCanvas mCanvas;
	/** A page to open once the game has quit (the buy link). */
	public String mGotoUrl;

	protected void startApp()
	{
		// startApp runs again on resume, but the canvas is made and started only once.
		if (mCanvas == null)
		{
			mCanvas = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(mCanvas);
			mCanvas.start();
		}
	}

	protected void pauseApp()
	{
		if (mCanvas != null)
			mCanvas.mPauseRequested = true;
	}

	protected void destroyApp(boolean unconditional)
	{
		if (mCanvas != null)
			mCanvas.stop();
	}
}
