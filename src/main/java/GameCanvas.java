import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: runs the frame loop of the GameState it creates and turns keys and
 * pointer events into game input.
 */
public class GameCanvas extends Canvas implements Runnable
{
	public static int WIDTH, HEIGHT, WIDTH_2, HEIGHT_2;
	/** The height above the softkey bar. */
	public static int GAME_HEIGHT;
	public static final int SOFTKEY_BAR = 20;
	static final int FRAME_MS = 50;
	static final int KEY_LEFT_SOFT = -6;
	static final int KEY_RIGHT_SOFT = -7;

	public GameMidlet mMidlet;
	/** The digits typed, for the cheats on the credits screen. */
	public int cheatCode;
	GameState mState;
	Thread mThread;
	volatile boolean mRunning;
	volatile boolean mPauseRequested;
	volatile int mPendingKey = GameState.ACTION_NONE;
	volatile boolean mLeftSoftDown, mRightSoftDown;

	public GameCanvas(GameMidlet midlet)
	{
		mMidlet = midlet;
		setFullScreenMode(true);
		WIDTH = getWidth();
		HEIGHT = getHeight();
		WIDTH_2 = WIDTH / 2;
		HEIGHT_2 = HEIGHT / 2;
		GAME_HEIGHT = HEIGHT - SOFTKEY_BAR;
		mState = new GameState(this);
		mState.onInit();
	}

	void start()
	{
		mRunning = true;
		mThread = new Thread(this);
		mThread.start();
	}

	/** Ends the loop and the state. */
	void stop()
	{
		// A second stop does nothing, so both quit and destroyApp may call it.
		if (!mRunning)
			return;
		mRunning = false;
		// The loop thread must not join itself. Any other thread waits at most 2 s for the loop to
		// end.
		if (Thread.currentThread() != mThread && mThread != null)
		{
			try
			{
				mThread.join(2000);
			}
			catch (InterruptedException e)
			{
			}
		}
		// The state is ended only while it is still the current instance.
		if (GameState.getInstance() == mState)
			mState.onDestroy();
	}

	public void run()
	{
		while (mRunning)
		{
			long start = System.currentTimeMillis();
			frame();
			long left = FRAME_MS - (System.currentTimeMillis() - start);
			try
			{
				// Sleeps for the rest of the 50 ms frame, but at least 5 ms. A 47 ms frame sleeps
				// 5 ms, not 3.
				Thread.sleep(left > 5 ? left : 5);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/** One frame: input, update, paint, then the key is used up. */
	void frame()
	{
		// Pause requests are set by other threads and handled here, on the loop thread, between
		// frames.
		if (mPauseRequested)
		{
			mPauseRequested = false;
			mState.onPause();
		}
		// The key is taken and cleared, so each press is seen by one frame only.
		mState.keyClicked = mPendingKey;
		mPendingKey = GameState.ACTION_NONE;
		// Held softkeys are ORed in, so they never clear a press that is already set.
		mState.firePressed |= mLeftSoftDown;
		mState.backPressed |= mRightSoftDown;
		mState.onUpdate();
		// The update may have stopped the loop, for example by quitting. Nothing more is drawn
		// then.
		if (!mRunning)
			return;
		repaint();
		// Painting finishes before the key is cleared, so paint sees the same key as update.
		serviceRepaints();
		mState.keyClicked = GameState.ACTION_NONE;
	}

	protected void paint(Graphics g)
	{
		// The system may call paint before or after this state is current. Only the live state
		// draws.
		if (GameState.getInstance() == mState)
			mState.onPaint(g);
	}

	/** Quits the game, then opens mGotoUrl when one is set. */
	public void quit()
	{
		stop();
		if (mMidlet.mGotoUrl != null)
		{
			try
			{
				mMidlet.platformRequest(mMidlet.mGotoUrl);
			}
			catch (Exception e)
			{
				Tools.println("no browser");
			}
		}
		mMidlet.notifyDestroyed();
	}

	protected void hideNotify()
	{
		mPauseRequested = true;
	}

	/** With the P&Q profile the letters Q (A on French keyboards) and P are the softkeys. */
	static int softkeyOf(int keyCode)
	{
		if (Boxal.bInfPandQ)
		{
			// The key code is read as a character, and lower-casing accepts Q and q alike.
			char c = Character.toLowerCase((char) keyCode);
			if (c == (Boxal.frenchSoftkeys ? 'a' : 'q'))
				return KEY_LEFT_SOFT;
			if (c == 'p')
				return KEY_RIGHT_SOFT;
		}
		return keyCode;
	}

	/** Maps a key code to a GameState action. */
	int toAction(int keyCode)
	{
		// The number keys are mapped first, so 2, 4, 6, 8 and 5 steer even where the device gives
		// them no game action.
		switch (keyCode)
		{
		case KEY_LEFT_SOFT:
		case KEY_NUM5:
			return GameState.ACTION_FIRE;
		case KEY_RIGHT_SOFT:
			return GameState.ACTION_BACK;
		case KEY_NUM2:
			return GameState.ACTION_UP;
		case KEY_NUM4:
			return GameState.ACTION_LEFT;
		case KEY_NUM6:
			return GameState.ACTION_RIGHT;
		case KEY_NUM8:
			return GameState.ACTION_DOWN;
		}
		int action = 0;
		try
		{
			// getGameAction throws for codes that are no key. Those codes become ACTION_OTHER.
			action = getGameAction(keyCode);
		}
		catch (IllegalArgumentException e)
		{
		}
		switch (action)
		{
		case UP:
			return GameState.ACTION_UP;
		case DOWN:
			return GameState.ACTION_DOWN;
		case LEFT:
			return GameState.ACTION_LEFT;
		case RIGHT:
			return GameState.ACTION_RIGHT;
		case FIRE:
			return GameState.ACTION_FIRE;
		}
		return GameState.ACTION_OTHER;
	}

	/**
	 * Each press replaces a key that no frame has taken yet, so only the last press before a frame
	 * counts. Typing 1234567 leaves cheatCode 234567, and a leading 0 is lost.
	 */
	protected void keyPressed(int keyCode)
	{
		// the last six digits typed
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			cheatCode = (cheatCode * 10 + (keyCode - KEY_NUM0)) % 1000000;
		keyCode = softkeyOf(keyCode);
		if (keyCode == KEY_LEFT_SOFT)
			mLeftSoftDown = true;
		else if (keyCode == KEY_RIGHT_SOFT)
			mRightSoftDown = true;
		mPendingKey = toAction(keyCode);
	}

	protected void keyReleased(int keyCode)
	{
		// Any release clears both softkeys, whichever key was let go.
		mLeftSoftDown = false;
		mRightSoftDown = false;
	}

	protected void pointerPressed(int x, int y)
	{
		TouchScreen.getInstance().pointerPressed(x, y);
	}

	protected void pointerReleased(int x, int y)
	{
		TouchScreen.getInstance().pointerReleased(x, y);
	}
}
